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
<wmsform:setpagetitle page="transcoder.template" appName="${templateDisplayName}"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Transcoder Template <c:out value="${templateDisplayName}"/></happ><br>
			<small class="text-muted"><c:out value="${empty appName ? vhost : appName}"/></small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultDecodeForm" action="${pageContext.request.contextPath}/server/transcodertemplate/edit_decode.htm">
				<jsp:include page="EditDecode.jsp"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('${scope}/transcodertemplate/edit_decode.htm','${templateQuery}')"/></p>
			<wmsform:viewproperty page="transcoder.template" obj="description" showEmptyString="-Not Set-"/>
			<wmsform:viewproperty page="transcoder.template" obj="implementation"/>
			<wmsform:viewpropertycheckbox page="transcoder.template" obj="sourceDeInterlaced"/>
			<h4>Overlays</h4>
			<table class="table table-striped">
				<tr><th>Name</th><th>Image</th></tr>
				<c:forEach items="${formData.overlaysList}" var="overlay" varStatus="status">
					<tr>
						<td><a href="javascript:overlayShow(${status.index},true)"><c:out value="${overlay.overlayName}"/></a></td>
						<td class="breakall"><c:out value="${overlay.imagePath}"/></td>
					</tr>
				</c:forEach>
			</table>
			<h4>Encodes <wmsform:buttonadd onClick="javascript:loadAjaxMainContent('${scope}/transcoderencode/edit.htm','${templateQuery}&encodeName=&action=new')"/></h4>
			<table class="table table-striped">
				<tr><th>Name</th><th>Enabled</th><th>Stream name</th><th>Description</th><th></th></tr>
				<c:forEach items="${formData.encodesList}" var="encode">
					<c:set var="encodeQuery" value="${templateQuery}&encodeName=${wmsutil:urlEncode(encode.encodeName)}"/>
					<tr>
						<td><a href="javascript:loadAjaxMainContent('${scope}/transcoderencode/view.htm','${encodeQuery}')"><c:out value="${encode.encodeName}"/></a></td>
						<td>
							<c:choose>
								<c:when test="${encode.enable}"><a href="javascript:loadAjaxMainContent('${scope}/transcoderencode/disable.htm','${encodeQuery}')">Yes</a></c:when>
								<c:otherwise><a href="javascript:loadAjaxMainContent('${scope}/transcoderencode/enable.htm','${encodeQuery}')">No</a></c:otherwise>
							</c:choose>
						</td>
						<td class="breakall"><c:out value="${encode.streamName}"/></td>
						<td><c:out value="${encode.description}"/></td>
						<td>
							<a href="javascript:copyEncodeName='${wmsutil:escapeHtml(encode.encodeName)}';copyEncodeDisplayName=copyEncodeName;copyTranscoderEncodeShow()"><i class="fa fa-copy"></i> Copy</a>
							<a href="javascript:deleteEncode='${wmsutil:escapeHtml(encode.encodeName)}';deleteEncodeShow()"><i class="fa fa-trash-o"></i> Delete</a>
						</td>
					</tr>
				</c:forEach>
			</table>
			<h4>Stream Name Groups <wmsform:buttonadd onClick="javascript:loadAjaxMainContent('${scope}/transcoderstreamnamegroup/edit.htm','${templateQuery}&streamNameGroup=[new]&action=new')"/></h4>
			<table class="table table-striped">
				<tr><th>Name</th><th>Stream name</th><th>Description</th><th></th></tr>
				<c:forEach items="${formData.streamNameGroupsList}" var="group">
					<c:set var="groupQuery" value="${templateQuery}&streamNameGroup=${wmsutil:urlEncode(group.groupName)}"/>
					<tr>
						<td><a href="javascript:loadAjaxMainContent('${scope}/transcoderstreamnamegroup/view.htm','${groupQuery}')"><c:out value="${group.groupName}"/></a></td>
						<td class="breakall"><c:out value="${group.streamName}"/></td>
						<td><c:out value="${group.description}"/></td>
						<td>
							<a href="javascript:loadAjaxMainContent('${scope}/transcoderstreamnamegroup/edit.htm','${groupQuery}&action=edit')"><i class="fa fa-pencil"></i> Edit</a>
							<a href="javascript:deleteStreamNameGroup='${wmsutil:escapeHtml(group.groupName)}';deleteStreamNameGroupShow()"><i class="fa fa-trash-o"></i> Delete</a>
						</td>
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
			<wmsdialog:copytranscoderencode page="transcoder.template"/>
			<wmsdialog:deletetranscoderencode page="transcoder.template"/>
			<wmsdialog:deletestreamnamegroup page="transcoder.template"/>
		</c:otherwise>
	</c:choose>
</div>
<script>
function showTemplate(templateName)
{
	loadAjaxMainContent('${scope}/transcodertemplate/view.htm', 'vhost=${wmsutil:urlEncode(vhost)}${appQuery}&templateName=' + encodeURIComponent(templateName));
}
</script>
