<h4>Verimatrix DRM</h4>
<p>Protects the application's Apple HLS and Smooth streams with keys from a Verimatrix key server; the stream map names the resource used for each stream.</p>
