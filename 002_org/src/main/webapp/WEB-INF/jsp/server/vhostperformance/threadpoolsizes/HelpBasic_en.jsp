<h4>Thread Pools</h4>
<p>The handler and transport thread pools of this virtual host. A pool that uses the server settings takes its size from the server's thread pools.</p>
