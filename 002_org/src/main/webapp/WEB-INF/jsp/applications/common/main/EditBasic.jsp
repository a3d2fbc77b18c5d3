<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<p><strong>*</strong> = Required field</p>
<fieldset>
	<form:hidden path="vhost"/>
	<form:hidden path="uiAppName"/>
	<form:hidden path="appType"/>
	<form:hidden path="section"/>
	<form:hidden path="version"/>
	<form:hidden path="action"/>
	<p><wmsform:buttonsave onClick="javascript:postAJAXForm('applications/${appType}/main/edit.htm','')"/>
	<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/main/view.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}')"/></p>
	<wmsform:editpropertytextarea page="appconfig.main" obj="description" cssClass="form-control" autocapitalize="sentences"/>
	<label class="control-label">Playback types</label>
	<wmsform:editpropertycheckbox page="appconfig.main" obj="adobeRTMP"/>
	<wmsform:editpropertycheckbox page="appconfig.main" obj="appleHLS"/>
	<wmsform:editpropertycheckbox page="appconfig.main" obj="msSmooth"/>
	<wmsform:editpropertycheckbox page="appconfig.main" obj="adobeHDS"/>
	<wmsform:editpropertycheckbox page="appconfig.main" obj="mpegDash"/>
	<wmsform:editpropertycheckbox page="appconfig.main" obj="rtspRTP"/>
	<c:if test="${appType == 'live' or appType == 'liveedge'}">
		<wmsform:editpropertycheckbox page="appconfig.main" obj="lowLatency"/>
	</c:if>
	<c:if test="${appType == 'live' or appType == 'livehttporigin'}">
		<wmsform:editpropertycheckbox page="appconfig.main" obj="recordAllStreams"/>
	</c:if>
	<c:if test="${appType == 'liveedge'}">
		<wmsform:editproperty page="appconfig.main" obj="primaryOriginURL" required="true" cssClass="form-control"/>
		<wmsform:editproperty page="appconfig.main" obj="secondaryOriginURL" cssClass="form-control"/>
	</c:if>
	<c:if test="${appType == 'vodedge'}">
		<wmsform:editpropertydropdown page="appconfig.main" obj="mediaCacheSources" getLocalString="true"/>
		<form:select path="mediaCacheSourcesList" cssClass="form-control" multiple="multiple" items="${formData.mediaCacheSourcesListOptions}"/>
	</c:if>
	<label class="control-label">Content directory</label>
	<div class="radio"><label><form:radiobutton path="storageDirOption" value="1"/> Default</label></div>
	<div class="radio"><label><form:radiobutton path="storageDirOption" value="2"/> Application-specific</label></div>
	<div class="radio"><label><form:radiobutton path="storageDirOption" value="3"/> This directory:</label></div>
	<wmsform:editproperty page="appconfig.main" obj="storageDir" cssClass="form-control"/>
	<wmsform:editpropertycheckboxtextbox page="appconfig.main" obj="limitConnections" txtObj="numberOfConnections" cssClass="form-control" cssSize="col-md-2"/>
</fieldset>
