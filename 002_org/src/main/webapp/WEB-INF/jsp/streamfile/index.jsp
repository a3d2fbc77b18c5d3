<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="requestUri" value="${requestScope['javax.servlet.forward.request_uri']}"/>
<c:choose>
	<c:when test="${empty appName}">
		<c:set var="scope" value="server/vhost"/>
		<c:set var="appQuery" value=""/>
	</c:when>
	<c:otherwise>
		<c:set var="scope" value="applications/${appType}"/>
		<c:set var="appQuery" value="&appName=${wmsutil:urlEncode(appName)}"/>
	</c:otherwise>
</c:choose>
<c:set var="streamFileQuery" value="vhost=${wmsutil:urlEncode(vhost)}${appQuery}&streamFile=${wmsutil:urlEncode(streamName)}"/>
<wmsform:setpagetitle page="streamFiles.StreamFile" appName="${streamName}"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Stream File <c:out value="${streamName}"/></happ><br>
			<small class="text-muted"><c:out value="${empty appName ? vhost : appName}"/></small>
		</div>
	</div>
	<p><a href="javascript:loadAjaxMainContent('${scope}/streamfiles/view.htm','vhost=${wmsutil:urlEncode(vhost)}${appQuery}')"><i class="fa fa-arrow-left"></i> Return to Stream Files</a></p>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<form:form commandName="formDataAdv" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/vhost/streamfile/edit_adv.htm?appType=${wmsutil:urlEncode(appType)}">
				<form:hidden path="version"/>
				<form:hidden path="vhost"/>
				<form:hidden path="appName"/>
				<form:hidden path="streamName"/>
				<form:hidden path="advSection"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/vhost/streamfile/edit_adv.htm','appType=${wmsutil:urlEncode(appType)}')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('${scope}/streamfile/view.htm','${streamFileQuery}')"/></p>
				<wmstable:editadvanced page="streamFiles.StreamFileAdv" appType="streamfile" appSection="main"/>
			</form:form>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/vhost/streamfile/edit.htm?appType=${wmsutil:urlEncode(appType)}">
				<form:hidden path="version"/>
				<form:hidden path="action"/>
				<form:hidden path="vhost"/>
				<form:hidden path="appName"/>
				<form:hidden path="streamName"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/vhost/streamfile/edit.htm','appType=${wmsutil:urlEncode(appType)}')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('${scope}/streamfile/view.htm','${streamFileQuery}')"/></p>
				<wmsform:editproperty page="streamFiles.StreamFile" obj="uri" required="true" cssClass="form-control"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('${scope}/streamfile/edit.htm','${streamFileQuery}&action=edit')"/></p>
			<wmsform:viewproperty page="streamFiles.StreamFile" obj="streamName"/>
			<wmsform:viewproperty page="streamFiles.StreamFile" obj="uri"/>
			<wmstable:editadvanced page="streamFiles.StreamFileAdv" appType="streamfile" appSection="main"/>
		</c:otherwise>
	</c:choose>
</div>
