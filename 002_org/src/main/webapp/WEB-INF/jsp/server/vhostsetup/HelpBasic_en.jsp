<h4>Virtual Host Setup</h4>
<p>A virtual host groups applications with their own configuration folder, host ports and connection limits.</p>
