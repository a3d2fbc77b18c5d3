<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="appconfig" appName="${appName}"/>
<div class="col-md-8 main-content">
	<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('applications/${appType}/main/edit.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}')"/></p>
	<wmsform:viewproperty page="appconfig.main" obj="description" showEmptyString="-Not Set-"/>
	<wmsform:viewproperty page="appconfig.main" obj="uiAppType"/>
	<wmsform:viewpropertycheckbox page="appconfig.main" obj="adobeRTMP"/>
	<wmsform:viewpropertycheckbox page="appconfig.main" obj="appleHLS"/>
	<wmsform:viewpropertycheckbox page="appconfig.main" obj="msSmooth"/>
	<wmsform:viewpropertycheckbox page="appconfig.main" obj="adobeHDS"/>
	<wmsform:viewpropertycheckbox page="appconfig.main" obj="mpegDash"/>
	<wmsform:viewpropertycheckbox page="appconfig.main" obj="rtspRTP"/>
	<c:if test="${appType == 'live' or appType == 'liveedge'}">
		<wmsform:viewpropertycheckbox page="appconfig.main" obj="lowLatency"/>
	</c:if>
	<c:if test="${appType == 'live' or appType == 'livehttporigin'}">
		<wmsform:viewpropertycheckbox page="appconfig.main" obj="recordAllStreams"/>
	</c:if>
	<c:if test="${appType == 'liveedge'}">
		<wmsform:viewproperty page="appconfig.main" obj="primaryOriginURL"/>
		<wmsform:viewproperty page="appconfig.main" obj="secondaryOriginURL" showEmptyString="-Not Set-"/>
	</c:if>
	<c:if test="${appType == 'vodedge'}">
		<wmsform:viewproperty page="appconfig.main" obj="mediaCacheSources"/>
		<wmsform:viewproperty page="appconfig.main" obj="mediaCacheSourcesList"/>
	</c:if>
	<wmsform:viewproperty page="appconfig.main" obj="storageDir"/>
	<wmsform:viewproperty page="appconfig.main" obj="numberOfConnections" showEmptyString="Not Limited"/>
</div>
<div id="HelpBasic" class="col-md-4 right-rail well-help pull-right">
	<jsp:include page="HelpBasic_${formData.currentLocale}.jsp"/>
</div>
