<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<form:hidden path="vhost"/>
<form:hidden path="uiAppName"/>
<form:hidden path="appType"/>
<form:hidden path="section"/>
<form:hidden path="version"/>
<p><wmsform:buttonsave onClick="javascript:postAJAXFormDstFormName('applications/${appType}/main/edit_mod.htm','','mainContent','defaultFormMod')"/>
<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/main/view.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}')"/></p>
<table class="table table-striped">
	<tr><th>Order</th><th>Name</th><th>Description</th><th>Class</th><th>Removed</th></tr>
	<c:forEach items="${formDataMod.modules}" varStatus="status">
		<tr>
			<td><form:input path="modules[${status.index}].order" cssClass="form-control"/></td>
			<td><form:input path="modules[${status.index}].name" cssClass="form-control"/></td>
			<td><form:input path="modules[${status.index}].description" cssClass="form-control"/></td>
			<td><form:input path="modules[${status.index}].className" cssClass="form-control"/></td>
			<td><form:checkbox path="modules[${status.index}].removed"/></td>
		</tr>
	</c:forEach>
</table>
