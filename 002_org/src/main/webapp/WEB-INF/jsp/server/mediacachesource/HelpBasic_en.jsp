<h4>Media Cache Source</h4>
<p>A source names where the media cache reads media from: a prefix that stream names start with, the base path or address it maps to, and how long the cached media stays current.</p>
