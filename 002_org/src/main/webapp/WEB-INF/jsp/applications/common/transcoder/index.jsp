<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="Transcoder"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<form:form commandName="formDataAdv" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/transcoder/edit_adv.htm">
				<%@ include file="/WEB-INF/jsp/applications/common/AppFormFields.jspf" %>
				<form:hidden path="advSection"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/transcoder/edit_adv.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/transcoder/view.htm','${appQuery}')"/></p>
				<wmstable:editcustom page="appconfigAdv" appType="${appType}" appSection="transcoder"/>
				<wmstable:editadvanced page="appconfigAdv" appType="${appType}" appSection="transcoder"/>
				<wmsdialog:addadvanced page="appconfigAdv"/>
			</form:form>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/transcoder/edit.htm">
				<%@ include file="/WEB-INF/jsp/applications/common/AppFormFields.jspf" %>
				<form:hidden path="enableTranscoder"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/transcoder/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/transcoder/view.htm','${appQuery}')"/></p>
				<wmsform:editproperty page="appconfig.transcoder" obj="transcoderTemplateDir" cssClass="form-control"/>
				<wmsform:editpropertycheckbox page="appconfig.transcoder" obj="matchTemplate"/>
				<wmsform:editpropertydropdown page="appconfig.transcoder" obj="fallbackTemplate"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('applications/${appType}/transcoder/edit.htm','${appQuery}')"/>
			<c:choose>
				<c:when test="${formData.enableTranscoder}">
					<wmsform:button page="appconfig.transcoder" obj="disableTranscoder" onClick="javascript:loadAjaxMainContent('applications/${appType}/transcoder/disableTranscoder.htm','${appQuery}')" icon="fa fa-stop" cssClass="btn btn-default"/>
				</c:when>
				<c:otherwise>
					<wmsform:button page="appconfig.transcoder" obj="enableTranscoder" onClick="javascript:loadAjaxMainContent('applications/${appType}/transcoder/enableTranscoder.htm','${appQuery}')" icon="fa fa-play" cssClass="btn btn-default"/>
				</c:otherwise>
			</c:choose></p>
			<wmsform:viewpropertycheckbox page="appconfig.transcoder" obj="enableTranscoder"/>
			<wmsform:viewpropertycheckbox page="appconfig.transcoder" obj="licensed"/>
			<wmsform:viewproperty page="appconfig.transcoder" obj="transcoderTemplateDir"/>
			<wmsform:viewpropertycheckbox page="appconfig.transcoder" obj="matchTemplate"/>
			<wmsform:viewproperty page="appconfig.transcoder" obj="fallbackTemplate" showEmptyString="-Not Set-"/>
			<h4>Templates</h4>
			<table class="table table-striped">
				<tr><th>Name</th><th></th></tr>
				<c:forEach items="${formData.templates}" var="template">
					<tr>
						<td><a href="javascript:loadAjaxMainContent('applications/${appType}/transcodertemplate/view.htm','${appQuery}&templateName=${wmsutil:urlEncode(template)}')"><c:out value="${template}"/></a></td>
						<td><a href="javascript:deleteTemplateName='${wmsutil:escapeHtml(template)}';deleteTemplateDisplayName=deleteTemplateName;deleteTranscoderTemplateShow()"><i class="fa fa-trash-o"></i> Delete</a></td>
					</tr>
				</c:forEach>
			</table>
			<form id="defaultForm" method="post" action="${pageContext.request.contextPath}/transcoder/new.htm">
				<input type="hidden" name="vhost" value="${wmsutil:escapeHtml(vhost)}">
				<input type="hidden" name="appName" value="${wmsutil:escapeHtml(appName)}">
				<input type="hidden" name="appType" value="${wmsutil:escapeHtml(appType)}">
				<label class="control-label" for="dstTemplate">New template name</label>
				<input type="text" id="dstTemplate" name="dstTemplate" class="form-control">
				<p><wmsform:buttonadd onClick="javascript:postAJAXForm('transcoder/new.htm','')"/></p>
			</form>
			<wmstable:viewcustom page="appconfigAdv" appType="${appType}"/>
			<wmstable:editadvanced page="appconfigAdv" appType="${appType}" appSection="transcoder"/>
			<wmsdialog:deletetranscodertemplate page="appconfig.transcoder"/>
		</c:otherwise>
	</c:choose>
</div>
