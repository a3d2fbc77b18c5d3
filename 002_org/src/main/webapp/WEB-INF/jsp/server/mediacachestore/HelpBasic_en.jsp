<h4>Media Cache Store</h4>
<p>A store is a folder on this machine where the media cache keeps the media it reads from its sources, up to the maximum size given.</p>
