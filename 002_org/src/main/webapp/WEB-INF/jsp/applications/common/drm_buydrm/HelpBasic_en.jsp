<h4>BuyDRM</h4>
<p>Protects the application's Apple HLS, Smooth and MPEG-DASH streams with keys from BuyDRM; the stream map gives the key, content and media IDs of each stream.</p>
