<h4>Application Setup</h4>
<p>The playback types an application offers, where it keeps its content and recordings, and how many clients may connect to it at once.</p>
