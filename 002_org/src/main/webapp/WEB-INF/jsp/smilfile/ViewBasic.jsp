<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div class="col-md-12 main-content">
	<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('${empty appType ? 'server/vhost' : 'applications/'}${appType}/smilfile/edit.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}&smilFile=${wmsutil:urlEncode(smilName)}&action=edit')"/></p>
	<wmsform:viewproperty page="smilFiles.SMILFile" obj="smilName"/>
	<wmsform:viewproperty page="smilFiles.SMILFile" obj="title" showEmptyString="-Not Set-"/>
	<wmstable:viewsmilfilestreams page="smilFiles.SMILFile"/>
</div>
