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
<wmsform:setpagetitle page="smilFiles" appName="${appName}"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ><c:out value="${empty appName ? 'Virtual Host' : appName}"/> SMIL Files</happ><br>
			<small class="text-muted"><c:out value="${vhost}"/></small>
		</div>
	</div>
	<hr>
	<table class="table table-striped">
		<tr><th>Name</th><th></th></tr>
		<c:forEach items="${formData.smilFiles}" var="smilFile">
			<tr>
				<td><a href="javascript:loadAjaxMainContent('${scope}/smilfile/view.htm','vhost=${wmsutil:urlEncode(vhost)}${appQuery}&smilFile=${wmsutil:urlEncode(smilFile)}')"><c:out value="${smilFile}"/></a></td>
				<td><a href="javascript:loadAjaxMainContent('server/vhost/smilfile/delete.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}&appType=${wmsutil:urlEncode(appType)}&smilFileName=${wmsutil:urlEncode(smilFile)}')"><i class="fa fa-trash-o"></i> Delete</a></td>
			</tr>
		</c:forEach>
	</table>
	<form id="defaultForm" method="post" action="${pageContext.request.contextPath}/server/vhost/smilfile/new.htm">
		<input type="hidden" name="vhost" value="${wmsutil:escapeHtml(vhost)}">
		<input type="hidden" name="appName" value="${wmsutil:escapeHtml(appName)}">
		<input type="hidden" name="appType" value="${wmsutil:escapeHtml(appType)}">
		<label class="control-label" for="smilName">New SMIL file name</label>
		<input type="text" id="smilName" name="smilName" class="form-control">
		<label class="control-label" for="title">Title</label>
		<input type="text" id="title" name="title" class="form-control">
		<p><wmsform:buttonadd onClick="javascript:postAJAXForm('server/vhost/smilfile/new.htm','')"/></p>
	</form>
</div>
