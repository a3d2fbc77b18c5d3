<h4>Media Cache Tuning</h4>
<p>The number of threads that write to and read ahead from the media cache stores, and how much data may wait to be written or read. Automatic values follow the server's processors and memory.</p>
