<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="Incoming Streams"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:forEach items="${formData.instanceList}" var="instance">
		<c:set var="instanceQuery" value="vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}&appType=${wmsutil:urlEncode(appType)}&appSection=incomingstreams&instanceName=${wmsutil:urlEncode(instance.instanceName)}&returnPage=incomingstreams"/>
		<h4>Instance <c:out value="${instance.instanceName}"/></h4>
		<table class="table table-striped">
			<tr><th>Stream</th><th>State</th><th>Source</th><th></th></tr>
			<c:forEach items="${instance.streamList}" var="stream">
				<tr>
					<td><a href="javascript:loadAjaxMainContent('applications/${appType}/incomingstreams_details/view.htm','${appQuery}&instance=${wmsutil:urlEncode(instance.instanceName)}&stream=${wmsutil:urlEncode(stream.streamName)}')"><c:out value="${stream.streamName}"/></a></td>
					<td><c:out value="${stream.streamState}"/></td>
					<td><c:out value="${stream.sourceIp}"/></td>
					<td>
						<a href="javascript:postAJAXForm('streams/appconfig.incomingstreams/resetStream.htm','${instanceQuery}&streamName=${wmsutil:urlEncode(stream.streamName)}')"><i class="fa fa-refresh"></i> Reset</a>
						<a href="javascript:postAJAXForm('streams/appconfig.incomingstreams/disconnectStream.htm','${instanceQuery}&streamName=${wmsutil:urlEncode(stream.streamName)}&parentPage=incomingstreams')"><i class="fa fa-times"></i> Disconnect</a>
					</td>
				</tr>
			</c:forEach>
		</table>
		<c:if test="${not empty instance.groupList}">
			<table class="table table-striped">
				<tr><th>Stream group</th><th>Transcoder</th><th></th></tr>
				<c:forEach items="${instance.groupList}" var="group">
					<tr>
						<td><c:out value="${group.groupName}"/></td>
						<td><c:out value="${group.transcodeResult}"/></td>
						<td>
							<a href="javascript:disconnectStreamGroupShow('${wmsutil:escapeHtml(appName)}','${wmsutil:escapeHtml(instance.instanceName)}','${wmsutil:escapeHtml(group.groupName)}')"><i class="fa fa-times"></i> Disconnect</a>
							<a href="javascript:removeStreamGroupShow('${wmsutil:escapeHtml(appName)}','${wmsutil:escapeHtml(instance.instanceName)}','${wmsutil:escapeHtml(group.groupName)}')"><i class="fa fa-trash-o"></i> Remove</a>
						</td>
					</tr>
				</c:forEach>
			</table>
		</c:if>
		<c:if test="${not empty instance.recorderList}">
			<table class="table table-striped">
				<tr><th>Recorder</th><th></th></tr>
				<c:forEach items="${instance.recorderList}" var="recorder">
					<tr>
						<td><c:out value="${recorder.recorderName}"/></td>
						<td>
							<a href="javascript:postAJAXForm('recorder/appconfig.incomingstreams/splitRecording.htm','${instanceQuery}&recorder=${wmsutil:urlEncode(recorder.recorderName)}')"><i class="fa fa-scissors"></i> Split</a>
							<a href="javascript:postAJAXForm('recorder/appconfig.incomingstreams/stopRecording.htm','${instanceQuery}&recorder=${wmsutil:urlEncode(recorder.recorderName)}&parentPage=incomingstreams')"><i class="fa fa-stop"></i> Stop</a>
						</td>
					</tr>
				</c:forEach>
			</table>
		</c:if>
	</c:forEach>
	<wmsdialog:disconnectstreamgroup page="appconfig.incomingstreams"/>
	<wmsdialog:removestreamgroup page="appconfig.incomingstreams"/>
</div>
