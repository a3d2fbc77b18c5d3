<div class="alert alert-warning">
	<h4>Central configuration</h4>
	<p>This server takes its configuration from a central configuration and cannot be set up here.</p>
</div>
