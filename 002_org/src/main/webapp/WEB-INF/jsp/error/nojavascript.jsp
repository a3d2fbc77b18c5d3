<div class="alert alert-danger">
	<h4>JavaScript is turned off</h4>
	<p>The manager needs JavaScript. Turn it on in the browser and sign in again.</p>
</div>
