<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="DRM > EZDRM"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<%@ include file="/WEB-INF/jsp/applications/common/DRMEditAdv.jspf" %>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/drm_ezdrm/edit.htm">
				<%@ include file="/WEB-INF/jsp/applications/common/AppFormFields.jspf" %>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/drm_ezdrm/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/drm_ezdrm/view.htm','${appQuery}')"/></p>
				<wmsform:editpropertycheckbox page="appconfig.drm_ezdrm" obj="ezDRMEnabled"/>
				<wmsform:editproperty page="appconfig.drm_ezdrm" obj="drmEZDRMUsername" cssClass="form-control"/>
				<wmsform:editproperty page="appconfig.drm_ezdrm" obj="drmEZDRMPassword" cssClass="form-control"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><a href="javascript:loadAjaxMainContent('applications/${appType}/drm/view.htm','${appQuery}')"><i class="fa fa-arrow-left"></i> Return to DRM Main</a></p>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('applications/${appType}/drm_ezdrm/edit.htm','${appQuery}')"/></p>
			<wmsform:viewpropertycheckbox page="appconfig.drm_ezdrm" obj="ezDRMEnabled"/>
			<wmsform:viewproperty page="appconfig.drm_ezdrm" obj="drmEZDRMUsername" showEmptyString="-Not Set-"/>
			<wmstable:viewcustom page="appconfigAdv" appType="${appType}"/>
			<wmstable:editadvanced page="appconfigAdv" appType="${appType}" appSection="drm_ezdrm"/>
		</c:otherwise>
	</c:choose>
</div>
