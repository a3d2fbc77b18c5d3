<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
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
<wmsform:setpagetitle page="streamFiles" appName="${appName}"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ><c:out value="${empty appName ? 'Virtual Host' : appName}"/> Stream Files</happ><br>
			<small class="text-muted"><c:out value="${vhost}"/></small>
		</div>
	</div>
	<hr>
	<p><wmsform:buttonadd onClick="javascript:addStreamFileShow()"/></p>
	<table class="table table-striped">
		<tr><th>Name</th><th></th></tr>
		<c:forEach items="${formData.streamFiles}" var="streamFile">
			<tr>
				<td><a href="javascript:loadAjaxMainContent('${scope}/streamfile/view.htm','vhost=${wmsutil:urlEncode(vhost)}${appQuery}&streamFile=${wmsutil:urlEncode(streamFile)}')"><c:out value="${streamFile}"/></a></td>
				<td><a href="javascript:loadAjaxMainContent('server/vhost/streamfile/delete.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}&appType=${wmsutil:urlEncode(appType)}&streamFileName=${wmsutil:urlEncode(streamFile)}')"><i class="fa fa-trash-o"></i> Delete</a></td>
			</tr>
		</c:forEach>
	</table>
	<wmsdialog:addstreamfile page="streamFiles"/>
</div>
