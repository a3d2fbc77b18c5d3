<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="Playback Security"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/securityplayback/edit.htm">
				<%@ include file="/WEB-INF/jsp/applications/common/AppFormFields.jspf" %>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/securityplayback/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/securityplayback/view.htm','${appQuery}')"/></p>
				<wmsform:editpropertycheckbox page="appconfig.securityplayback" obj="requireSecureRTMPConnection"/>
				<wmsform:editproperty page="appconfig.securityplayback" obj="sharedSecret" cssClass="form-control"/>
				<wmsform:editpropertydropdown page="appconfig.securityplayback" obj="restrictedPlaybackIp" getLocalString="true"/>
				<wmsform:editpropertytextarea page="appconfig.securityplayback" obj="restrictedPlaybackIpList" cssClass="form-control"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
		</c:otherwise>
	</c:choose>
</div>
