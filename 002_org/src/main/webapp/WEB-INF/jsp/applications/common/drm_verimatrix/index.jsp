<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="DRM > Verimatrix"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<%@ include file="/WEB-INF/jsp/applications/common/DRMEditAdv.jspf" %>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/drm_verimatrix/edit.htm">
				<%@ include file="/WEB-INF/jsp/applications/common/AppFormFields.jspf" %>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/drm_verimatrix/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/drm_verimatrix/view.htm','${appQuery}')"/></p>
				<wmsform:editpropertycheckbox page="appconfig.drm_verimatrix" obj="verimatrixEnabled"/>
				<wmsform:editpropertycheckbox page="appconfig.drm_verimatrix" obj="drmVerimatrixProtectCupertinoStreaming"/>
				<wmsform:editproperty page="appconfig.drm_verimatrix" obj="drmVerimatrixCupertinoKeyServerIpAddress" cssClass="form-control"/>
				<wmsform:editproperty page="appconfig.drm_verimatrix" obj="drmVerimatrixCupertinoKeyServerPort" cssClass="form-control" cssSize="col-md-2"/>
				<c:if test="${appType == 'vod'}">
					<wmsform:editpropertycheckbox page="appconfig.drm_verimatrix" obj="drmVerimatrixCupertinoVODPerSessionKeys"/>
				</c:if>
				<wmsform:editpropertycheckbox page="appconfig.drm_verimatrix" obj="drmVerimatrixProtectSmoothStreaming"/>
				<wmsform:editproperty page="appconfig.drm_verimatrix" obj="drmVerimatrixSmoothKeyServerIpAddress" cssClass="form-control"/>
				<wmsform:editproperty page="appconfig.drm_verimatrix" obj="drmVerimatrixSmoothKeyServerPort" cssClass="form-control" cssSize="col-md-2"/>
				<h4>Stream map</h4>
				<table class="table table-striped">
					<tr><th>Stream name</th><th>Resource ID</th><th>Position count</th><th>Key interval</th><th>Remove</th></tr>
					<c:forEach items="${formData.verimatrixStreamMapList}" varStatus="status">
						<tr>
							<td><form:input path="verimatrixStreamMapList[${status.index}].streamName" cssClass="form-control"/></td>
							<td><form:input path="verimatrixStreamMapList[${status.index}].resID" cssClass="form-control"/></td>
							<td><form:input path="verimatrixStreamMapList[${status.index}].posCount" cssClass="form-control"/></td>
							<td><form:input path="verimatrixStreamMapList[${status.index}].keyInterval" cssClass="form-control"/></td>
							<td><form:checkbox path="verimatrixStreamMapList[${status.index}].removed"/><form:hidden path="verimatrixStreamMapList[${status.index}].order"/></td>
						</tr>
					</c:forEach>
				</table>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('applications/${appType}/drm_verimatrix/edit.htm','${appQuery}')"/></p>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
			<wmstable:viewcustom page="appconfigAdv" appType="${appType}"/>
			<wmstable:editadvanced page="appconfigAdv" appType="${appType}" appSection="drm_verimatrix"/>
		</c:otherwise>
	</c:choose>
</div>
