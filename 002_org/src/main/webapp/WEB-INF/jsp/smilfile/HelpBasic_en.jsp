<h4>SMIL File</h4>
<p>A SMIL file lists the streams of one presentation, such as the renditions of an adaptive bitrate stream, with their bitrates, sizes and languages.</p>
