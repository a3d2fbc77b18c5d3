<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="Publishers"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<p>Encoders publish to this application at:</p>
	<wmsform:viewproperty page="appconfig.publishers" obj="hostServer"/>
	<wmsform:viewproperty page="appconfig.publishers" obj="hostPort"/>
	<wmsform:viewproperty page="appconfig.publishers" obj="uiAppName"/>
</div>
