<div class="row">
	<div class="col-md-12">${text}</div>
</div>
