<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="nDVR"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<form:form commandName="formDataAdv" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/ndvr/edit_adv.htm">
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/ndvr/edit_adv.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/ndvr/view.htm','${appQuery}')"/></p>
				<jsp:include page="/WEB-INF/jsp/applications/common/ndvr/EditAdv.jsp"/>
				<wmsdialog:addadvanced page="appconfigAdv"/>
			</form:form>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/${appType}/ndvr/edit.htm">
				<%@ include file="/WEB-INF/jsp/applications/common/AppFormFields.jspf" %>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/ndvr/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/ndvr/view.htm','${appQuery}')"/></p>
				<wmsform:editpropertycheckbox page="appconfig.ndvr" obj="enablenDVR"/>
				<wmsform:editproperty page="appconfig.ndvr" obj="storageDir" cssClass="form-control"/>
				<wmsform:editpropertydropdown page="appconfig.ndvr" obj="archiveMethod"/>
				<wmsform:editpropertycheckbox page="appconfig.ndvr" obj="startRecordingOnStartup"/>
				<wmsform:editpropertydropdown page="appconfig.ndvr" obj="recordingWindow" getLocalString="true"/>
				<wmsform:editpropertydropdown page="appconfig.ndvr" obj="recordingWindowHours" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="appconfig.ndvr" obj="recordingWindowMinutes" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="appconfig.ndvr" obj="recordingWindowSeconds" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="appconfig.ndvr" obj="streamingInfo" getLocalString="true"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('applications/${appType}/ndvr/edit.htm','${appQuery}')"/>
			<c:choose>
				<c:when test="${formData.enablenDVR}">
					<wmsform:button page="appconfig.ndvr" obj="disableDVR" onClick="javascript:loadAjaxMainContent('applications/${appType}/ndvr/disableDVR.htm','${appQuery}')" icon="fa fa-stop" cssClass="btn btn-default"/>
				</c:when>
				<c:otherwise>
					<wmsform:button page="appconfig.ndvr" obj="enableDVR" onClick="javascript:loadAjaxMainContent('applications/${appType}/ndvr/enableDVR.htm','${appQuery}')" icon="fa fa-play" cssClass="btn btn-default"/>
				</c:otherwise>
			</c:choose></p>
			<wmsform:viewpropertycheckbox page="appconfig.ndvr" obj="enablenDVR"/>
			<wmsform:viewproperty page="appconfig.ndvr" obj="licenseType"/>
			<wmsform:viewproperty page="appconfig.ndvr" obj="storageDir"/>
			<wmsform:viewproperty page="appconfig.ndvr" obj="archiveMethod"/>
			<wmsform:viewpropertycheckbox page="appconfig.ndvr" obj="startRecordingOnStartup"/>
			<wmsform:viewproperty page="appconfig.ndvr" obj="recordingWindow"/>
			<wmsform:viewproperty page="appconfig.ndvr" obj="recordingWindowTotal"/>
			<wmsform:viewproperty page="appconfig.ndvr" obj="streamingInfo"/>
			<wmstable:viewcustom page="appconfigAdv" appType="${appType}"/>
			<wmstable:editadvanced page="appconfigAdv" appType="${appType}" appSection="ndvr"/>
		</c:otherwise>
	</c:choose>
</div>
