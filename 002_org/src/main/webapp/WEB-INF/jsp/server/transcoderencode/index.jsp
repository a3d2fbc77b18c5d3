<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:choose>
	<c:when test="${empty appName}">
		<c:set var="scope" value="server"/>
		<c:set var="appQuery" value=""/>
	</c:when>
	<c:otherwise>
		<c:set var="scope" value="applications/${appType}"/>
		<c:set var="appQuery" value="&appName=${wmsutil:urlEncode(appName)}"/>
	</c:otherwise>
</c:choose>
<c:set var="templateQuery" value="vhost=${wmsutil:urlEncode(vhost)}${appQuery}&templateName=${wmsutil:urlEncode(templateName)}"/>
<wmsform:setpagetitle page="transcoder.template.encode" appName="${encodeName}"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Transcoder Template <c:out value="${templateDisplayName}"/> &gt; Encode <c:out value="${encodeName}"/></happ><br>
			<small class="text-muted"><c:out value="${empty appName ? vhost : appName}"/></small>
		</div>
	</div>
	<p><a href="javascript:loadAjaxMainContent('${scope}/transcodertemplate/view.htm','${templateQuery}')"><i class="fa fa-arrow-left"></i> Return to Template</a></p>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/transcoderencode/edit.htm?appType=${wmsutil:urlEncode(appType)}">
				<p><strong>*</strong> = Required field</p>
				<form:hidden path="version"/>
				<form:hidden path="action"/>
				<form:hidden path="vhost"/>
				<form:hidden path="appName"/>
				<form:hidden path="templateName"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/transcoderencode/edit.htm','appType=${wmsutil:urlEncode(appType)}')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('${scope}/transcodertemplate/view.htm','${templateQuery}')"/></p>
				<c:choose>
					<c:when test="${formData.action == 'new'}">
						<wmsform:editproperty page="transcoder.template.encode" obj="encodeName" required="true" cssClass="form-control" cssSize="col-md-6"/>
					</c:when>
					<c:otherwise>
						<form:hidden path="encodeName"/>
					</c:otherwise>
				</c:choose>
				<wmsform:editpropertycheckbox page="transcoder.template.encode" obj="enable"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="streamName" required="true" cssClass="form-control"/>
				<wmsform:editpropertytextarea page="transcoder.template.encode" obj="description" cssClass="form-control" autocapitalize="sentences"/>
				<h4>Video</h4>
				<wmsform:editpropertydropdown page="transcoder.template.encode" obj="videoCodec" cssSize="col-md-4"/>
				<wmsform:editpropertydropdown page="transcoder.template.encode" obj="implementation" cssSize="col-md-4"/>
				<wmsform:editpropertydropdown page="transcoder.template.encode" obj="GPUIDList" getLocalString="true" cssSize="col-md-4"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="GPUID" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="width" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="height" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="transcoder.template.encode" obj="fitMode" cssSize="col-md-4"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="cropTop" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="cropBottom" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="cropLeft" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="cropRight" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="videoBitrate" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="transcoder.template.encode" obj="profile" cssSize="col-md-4"/>
				<wmsform:editpropertydropdown page="transcoder.template.encode" obj="followSource" getLocalString="true" cssSize="col-md-4"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="interval" cssClass="form-control" cssSize="col-md-2"/>
				<h4>Audio</h4>
				<wmsform:editpropertydropdown page="transcoder.template.encode" obj="audioCodec" cssSize="col-md-4"/>
				<wmsform:editproperty page="transcoder.template.encode" obj="audioBitrate" cssClass="form-control" cssSize="col-md-2"/>
				<hr>
				<wmstable:editoverlays page="transcoder.template.encode"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<c:set var="encodeQuery" value="${templateQuery}&encodeName=${wmsutil:urlEncode(encodeName)}"/>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('${scope}/transcoderencode/edit.htm','${encodeQuery}&action=edit')"/>
			<c:choose>
				<c:when test="${encodeEnabled}">
					<wmsform:button page="transcoder.template.encode" obj="disable" onClick="javascript:loadAjaxMainContent('${scope}/transcoderencode/disable.htm','${encodeQuery}')" icon="fa fa-stop" cssClass="btn btn-default"/>
				</c:when>
				<c:otherwise>
					<wmsform:button page="transcoder.template.encode" obj="enable" onClick="javascript:loadAjaxMainContent('${scope}/transcoderencode/enable.htm','${encodeQuery}')" icon="fa fa-play" cssClass="btn btn-default"/>
				</c:otherwise>
			</c:choose></p>
			<wmsform:viewpropertycheckbox page="transcoder.template.encode" obj="enable"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="streamName"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="description" showEmptyString="-Not Set-"/>
			<h4>Video</h4>
			<wmsform:viewproperty page="transcoder.template.encode" obj="videoCodec"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="implementation"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="GPUIDList"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="width"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="height"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="fitMode"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="videoBitrate"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="profile"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="followSource"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="interval"/>
			<h4>Audio</h4>
			<wmsform:viewproperty page="transcoder.template.encode" obj="audioCodec"/>
			<wmsform:viewproperty page="transcoder.template.encode" obj="audioBitrate"/>
			<h4>Overlays</h4>
			<table class="table table-striped">
				<tr><th>Name</th><th>Image</th></tr>
				<c:forEach items="${formData.overlaysList}" var="overlay" varStatus="status">
					<tr>
						<td><a href="javascript:overlayShow(${status.index},false)"><c:out value="${overlay.overlayName}"/></a></td>
						<td class="breakall"><c:out value="${overlay.imagePath}"/></td>
					</tr>
				</c:forEach>
			</table>
			<script>
			var tblDataOverlay = [];
			<c:forEach items="${formData.overlaysList}" var="overlay">
			tblDataOverlay.push({overlayName: "${wmsutil:escapeHtml(overlay.overlayName)}", imagePath: "${wmsutil:escapeHtml(overlay.imagePath)}", checkForUpdates: ${overlay.checkForUpdates}, opacity: "${overlay.opacity}", width: "${wmsutil:escapeHtml(overlay.width)}", height: "${wmsutil:escapeHtml(overlay.height)}", align: "${wmsutil:escapeHtml(overlay.align)}"});
			</c:forEach>
			</script>
			<wmsdialog:viewoverlay page="transcoder.template.overlay"/>
		</c:otherwise>
	</c:choose>
</div>
