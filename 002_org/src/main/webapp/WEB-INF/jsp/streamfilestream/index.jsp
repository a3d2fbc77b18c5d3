<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="formDataAdv" value="${formData}" scope="request"/>
<wmsform:setpagetitle page="streamFiles.StreamFile" appName="${streamName}"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Stream File <c:out value="${streamName}"/> &gt; Properties</happ><br>
			<small class="text-muted"><c:out value="${empty appName ? vhost : appName}"/></small>
		</div>
	</div>
	<hr>
	<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/vhost/streamfile/edit_adv.htm?appType=${wmsutil:urlEncode(appType)}">
		<form:hidden path="version"/>
		<form:hidden path="vhost"/>
		<form:hidden path="appName"/>
		<form:hidden path="streamName"/>
		<form:hidden path="advSection"/>
		<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/vhost/streamfile/edit_adv.htm','appType=${wmsutil:urlEncode(appType)}')"/>
		<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('${empty appName ? 'server/vhost' : 'applications/'}${appType}/streamfile/view.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}&streamFile=${wmsutil:urlEncode(streamName)}')"/></p>
		<wmstable:editadvanced page="streamFiles.StreamFileAdv" appType="streamfile" appSection="main"/>
	</form:form>
</div>
