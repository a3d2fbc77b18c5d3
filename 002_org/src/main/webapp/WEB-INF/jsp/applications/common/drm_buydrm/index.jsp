<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="DRM > BuyDRM"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<%@ include file="/WEB-INF/jsp/applications/common/DRMEditAdv.jspf" %>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/drm_buydrm/edit.htm">
				<%@ include file="/WEB-INF/jsp/applications/common/AppFormFields.jspf" %>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/drm_buydrm/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/drm_buydrm/view.htm','${appQuery}')"/></p>
				<wmsform:editpropertycheckbox page="appconfig.drm_buydrm" obj="buyDRMEnabled"/>
				<wmsform:editproperty page="appconfig.drm_buydrm" obj="drmBuyDRMUserKey" cssClass="form-control"/>
				<wmsform:editpropertycheckbox page="appconfig.drm_buydrm" obj="drmBuyDRMProtectCupertinoStreaming"/>
				<wmsform:editpropertycheckbox page="appconfig.drm_buydrm" obj="drmBuyDRMProtectSmoothStreaming"/>
				<wmsform:editpropertycheckbox page="appconfig.drm_buydrm" obj="drmBuyDRMProtectMpegDashStreaming"/>
				<h4>Stream map <wmsform:buttonadd onClick="javascript:streamMapShow(-1)"/></h4>
				<table class="table table-striped">
					<tr><th>Stream name</th><th>Key ID</th><th>Content ID</th><th>Media ID</th><th>Remove</th></tr>
					<c:forEach items="${formData.buyDRMStreamMapList}" varStatus="status">
						<tr>
							<td><form:input path="buyDRMStreamMapList[${status.index}].streamName" cssClass="form-control"/></td>
							<td><form:input path="buyDRMStreamMapList[${status.index}].keyID" cssClass="form-control"/></td>
							<td><form:input path="buyDRMStreamMapList[${status.index}].contentID" cssClass="form-control"/></td>
							<td><form:input path="buyDRMStreamMapList[${status.index}].mediaID" cssClass="form-control"/></td>
							<td><form:checkbox path="buyDRMStreamMapList[${status.index}].removed"/><form:hidden path="buyDRMStreamMapList[${status.index}].order"/></td>
						</tr>
					</c:forEach>
					<tbody id="newStreamMaps"></tbody>
				</table>
			</form:form>
			<script>
			var tblDataStreamMap = [];
			var tblIdxStreamMap = ${fn:length(formData.buyDRMStreamMapList)};
			function isValidStreamName(name)
			{
				return !/[\\*?"<>|]/.test(name);
			}
			function updateTableStreamMap()
			{
				var body = document.getElementById('newStreamMaps');
				body.innerHTML = '';
				for (var i = 0; i < tblDataStreamMap.length; i++)
				{
					var item = tblDataStreamMap[i];
					var row = body.insertRow();
					var fields = ['streamName', 'keyID', 'contentID', 'mediaID', 'order'];
					for (var f = 0; f < fields.length; f++)
					{
						var input = document.createElement('input');
						input.type = fields[f] == 'order' ? 'hidden' : 'text';
						input.className = 'form-control';
						input.name = 'buyDRMStreamMapList[' + item.orgIdx + '].' + fields[f];
						input.value = item[fields[f]];
						row.insertCell().appendChild(input);
					}
				}
			}
			</script>
			<wmsdialog:buydrmstreammap page="appconfig.drm_buydrm"/>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('applications/${appType}/drm_buydrm/edit.htm','${appQuery}')"/></p>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
			<wmstable:viewcustom page="appconfigAdv" appType="${appType}"/>
			<wmstable:editadvanced page="appconfigAdv" appType="${appType}" appSection="drm_buydrm"/>
		</c:otherwise>
	</c:choose>
</div>
