<h4>Playback Security</h4>
<p>Which clients may play the application's streams: secure RTMP connections only, a shared secret for secure tokens, and the IP addresses allowed or blocked.</p>
