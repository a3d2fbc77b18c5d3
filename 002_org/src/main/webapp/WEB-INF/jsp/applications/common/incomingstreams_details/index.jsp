<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="Incoming Stream ${formData.streamName}"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:set var="streamQuery" value="vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}&appType=${wmsutil:urlEncode(appType)}&appSection=incomingstreams&instanceName=${wmsutil:urlEncode(formData.instanceName)}&returnPage=appconfig.incomingstreams.details"/>
	<p><a href="javascript:loadAjaxMainContent('applications/${appType}/incomingstreams/view.htm','${appQuery}')"><i class="fa fa-arrow-left"></i> Return to Incoming Streams</a></p>
	<p>
		<wmsform:button page="appconfig.incomingstreams" obj="reset" onClick="javascript:postAJAXForm('streams/appconfig.incomingstreams.details/resetStream.htm','${streamQuery}&streamName=${wmsutil:urlEncode(formData.streamName)}')" icon="fa fa-refresh" cssClass="btn btn-default"/>
		<wmsform:button page="appconfig.incomingstreams" obj="disconnect" onClick="javascript:postAJAXForm('streams/appconfig.incomingstreams.details/disconnectStream.htm','${streamQuery}&streamName=${wmsutil:urlEncode(formData.streamName)}&parentPage=incomingstreams')" icon="fa fa-times" cssClass="btn btn-default"/>
		<c:choose>
			<c:when test="${formData.recordingSet}">
				<wmsform:button page="appconfig.incomingstreams" obj="splitRecording" onClick="javascript:postAJAXForm('recorder/appconfig.incomingstreams.details/splitRecording.htm','${streamQuery}&recorder=${wmsutil:urlEncode(formData.recorderName)}')" icon="fa fa-scissors" cssClass="btn btn-default"/>
				<wmsform:button page="appconfig.incomingstreams" obj="stopRecording" onClick="javascript:postAJAXForm('recorder/appconfig.incomingstreams.details/stopRecording.htm','${streamQuery}&recorder=${wmsutil:urlEncode(formData.recorderName)}&parentPage=incomingstreams')" icon="fa fa-stop" cssClass="btn btn-default"/>
			</c:when>
			<c:otherwise>
				<wmsform:button page="appconfig.incomingstreams" obj="startRecording" onClick="javascript:loadAjaxMainContent('applications/${appType}/incomingstreams_details/startRecordingDialog.htm','${appQuery}&instance=${wmsutil:urlEncode(formData.instanceName)}&stream=${wmsutil:urlEncode(formData.streamName)}&returnPage=appconfig.incomingstreams.details')" icon="fa fa-circle" cssClass="btn btn-default"/>
			</c:otherwise>
		</c:choose>
	</p>
	<wmsform:viewproperty page="appconfig.incomingstreams" obj="instanceName"/>
	<wmsform:viewproperty page="appconfig.incomingstreams" obj="streamName"/>
	<wmsform:viewproperty page="appconfig.incomingstreams" obj="streamState"/>
	<wmsform:viewproperty page="appconfig.incomingstreams" obj="sourceIp"/>
	<wmsform:viewproperty page="appconfig.incomingstreams" obj="errorString" showEmptyString="-None-"/>
	<c:if test="${formData.recordingSet}">
		<h4>Recording</h4>
		<wmsform:viewproperty page="appconfig.incomingstreams" obj="recorderName"/>
		<wmsform:viewproperty page="appconfig.incomingstreams" obj="recorderInfo"/>
		<wmsform:viewproperty page="appconfig.incomingstreams" obj="segmentationType"/>
		<wmsform:viewproperty page="appconfig.incomingstreams" obj="outputPath"/>
		<wmsform:viewproperty page="appconfig.incomingstreams" obj="currentFile"/>
		<wmsform:viewproperty page="appconfig.incomingstreams" obj="currentDuration"/>
		<wmsform:viewproperty page="appconfig.incomingstreams" obj="currentSize"/>
		<wmsform:viewproperty page="appconfig.incomingstreams" obj="recordingStartTime"/>
	</c:if>
</div>
