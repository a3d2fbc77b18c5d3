<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div>
	<div class="row">
		<div class="col-md-12">
			<happ><c:out value="${appName}"/> &gt; Test Players</happ><br>
			<small class="text-muted"><c:out value="${config.uiAppType}"/></small>
		</div>
	</div>
	<hr>
	<table class="table table-striped" style="width:auto">
		<tr><th>Stream</th><td><c:out value="${streamName}"/></td></tr>
		<tr><th>Instance</th><td><c:out value="${instanceName}"/></td></tr>
		<tr><th>RTMP</th><td><c:out value="${config.adobeRTMP}"/></td></tr>
		<tr><th>Apple HLS</th><td><c:out value="${config.appleHLS}"/></td></tr>
		<tr><th>Smooth Streaming</th><td><c:out value="${config.msSmooth}"/></td></tr>
		<tr><th>Adobe HDS</th><td><c:out value="${config.adobeHDS}"/></td></tr>
		<tr><th>MPEG-DASH</th><td><c:out value="${config.mpegDash}"/></td></tr>
		<tr><th>RTSP/RTP</th><td><c:out value="${config.rtspRTP}"/></td></tr>
		<tr><th>nDVR</th><td><c:out value="${ndvrEnabled}"/></td></tr>
		<tr><th>DRM</th><td><c:out value="${drmEnabled}"/></td></tr>
	</table>
</div>
