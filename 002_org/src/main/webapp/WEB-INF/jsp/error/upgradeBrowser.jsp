<div class="alert alert-danger">
	<h4>Browser not supported</h4>
	<p>This browser is too old for the manager. Upgrade it and sign in again.</p>
</div>
