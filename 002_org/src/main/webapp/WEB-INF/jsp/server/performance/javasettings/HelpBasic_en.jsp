<h4>Java Settings</h4>
<p>The Java heap size and the garbage collection options the server starts with. Changes take effect when the server restarts.</p>
