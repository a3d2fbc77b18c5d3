<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div>
	<div class="row">
		<div class="col-md-12">
			<happ><c:out value="${serverName}"/> Server Monitoring</happ><br>
			<small class="text-muted">Server and machine statistics</small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${not statsEnabled}">
			<div class="alert alert-info">Monitoring is turned off for this server. Turn on statistics in the server setup to monitor it.</div>
		</c:when>
		<c:otherwise>
			<table class="table table-striped" style="width:auto">
				<tr><th>Server uptime (seconds)</th><td><c:out value="${machine.serverUptime}"/></td></tr>
				<tr><th>Connections</th><td><c:out value="${machine.connectionCount}"/></td></tr>
				<tr><th>CPU idle (%)</th><td><c:out value="${machine.cpuIdle}"/></td></tr>
				<tr><th>CPU user (%)</th><td><c:out value="${machine.cpuUser}"/></td></tr>
				<tr><th>CPU system (%)</th><td><c:out value="${machine.cpuSystem}"/></td></tr>
				<tr><th>Memory free</th><td><c:out value="${machine.memoryFree}"/></td></tr>
				<tr><th>Memory used</th><td><c:out value="${machine.memoryUsed}"/></td></tr>
				<tr><th>Heap free</th><td><c:out value="${machine.heapFree}"/></td></tr>
				<tr><th>Heap used</th><td><c:out value="${machine.heapUsed}"/></td></tr>
				<tr><th>Disk free</th><td><c:out value="${machine.diskFree}"/></td></tr>
				<tr><th>Disk used</th><td><c:out value="${machine.diskUsed}"/></td></tr>
			</table>
			<script>var seriesData = ${series};</script>
		</c:otherwise>
	</c:choose>
</div>
