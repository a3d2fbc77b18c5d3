<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="Sources Security"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/securitypub/edit.htm">
				<%@ include file="/WEB-INF/jsp/applications/common/AppFormFields.jspf" %>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/securitypub/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/${appSection}/view.htm','${appQuery}')"/></p>
				<wmsform:editpropertydropdown page="appconfig.securitypublishing" obj="rtmpPublishing" getLocalString="true"/>
				<wmsform:editpropertydropdown page="appconfig.securitypublishing" obj="rtspPublishing" getLocalString="true"/>
				<wmsform:editproperty page="appconfig.securitypublishing" obj="flashVersionString" cssClass="form-control"/>
				<wmsform:editpropertycheckbox page="appconfig.securitypublishing" obj="requireSecureRTMPConnection"/>
				<wmsform:editpropertydropdown page="appconfig.securitypublishing" obj="restrictedPublishIp" getLocalString="true"/>
				<wmsform:editpropertytextarea page="appconfig.securitypublishing" obj="restrictedPublishIpList" cssClass="form-control"/>
				<wmsform:editpropertycheckbox page="appconfig.securitypublishing" obj="blockDuplicateStreamNames"/>
				<wmsform:editproperty page="appconfig.securitypublishing" obj="originSharedSecret" cssClass="form-control"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('applications/${appType}/${appSection}/edit.htm','${appQuery}')"/></p>
			<wmsform:viewproperty page="appconfig.securitypublishing" obj="rtmpPublishing"/>
			<wmsform:viewproperty page="appconfig.securitypublishing" obj="rtspPublishing"/>
			<wmsform:viewproperty page="appconfig.securitypublishing" obj="flashVersionString" showEmptyString="-Not Set-"/>
			<wmsform:viewpropertycheckbox page="appconfig.securitypublishing" obj="requireSecureRTMPConnection"/>
			<wmsform:viewproperty page="appconfig.securitypublishing" obj="restrictedPublishIp"/>
			<wmsform:viewproperty page="appconfig.securitypublishing" obj="restrictedPublishIpList"/>
			<wmsform:viewpropertycheckbox page="appconfig.securitypublishing" obj="blockDuplicateStreamNames"/>
			<wmsform:viewproperty page="appconfig.securitypublishing" obj="originSharedSecret" showEmptyString="-Not Set-"/>
		</c:otherwise>
	</c:choose>
</div>
