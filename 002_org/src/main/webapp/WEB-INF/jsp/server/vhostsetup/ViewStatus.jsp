<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div>
	<div class="row">
		<div class="col-md-12">
			<happ><c:out value="${empty vhostName ? vhost : vhostName}"/> &gt; Monitoring</happ><br>
			<small class="text-muted">Virtual host statistics</small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${not statsEnabled}">
			<div class="alert alert-info">Monitoring is turned off for this server. Turn on statistics in the server setup to monitor it.</div>
		</c:when>
		<c:when test="${not empty error}">
			<div class="alert alert-warning"><c:out value="${error}"/></div>
		</c:when>
		<c:otherwise>
			<table class="table table-striped" style="width:auto">
				<tr><th>Uptime (seconds)</th><td><c:out value="${vhost.uptime}"/></td></tr>
				<tr><th>Total connections</th><td><c:out value="${vhost.totalConnections}"/></td></tr>
				<tr><th>Bytes in</th><td><c:out value="${vhost.bytesIn}"/></td></tr>
				<tr><th>Bytes out</th><td><c:out value="${vhost.bytesOut}"/></td></tr>
				<c:forEach items="${vhost.connectionCount}" var="count">
					<tr><th><c:out value="${count.key}"/> connections</th><td><c:out value="${count.value}"/></td></tr>
				</c:forEach>
			</table>
			<script>var seriesData = ${series};</script>
		</c:otherwise>
	</c:choose>
</div>
