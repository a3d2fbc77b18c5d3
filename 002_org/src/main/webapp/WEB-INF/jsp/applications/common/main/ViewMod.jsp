<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div class="col-md-12">
	<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('applications/${appType}/main/edit_mod.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}')"/></p>
	<table class="table table-striped">
		<tr><th>Order</th><th>Name</th><th>Description</th><th>Class</th></tr>
		<c:forEach items="${formDataMod.modules}" var="module">
			<tr>
				<td><c:out value="${module.order}"/></td>
				<td class="breakall"><c:out value="${module.name}"/></td>
				<td><c:out value="${module.description}"/></td>
				<td class="breakall"><c:out value="${module.className}"/></td>
			</tr>
		</c:forEach>
	</table>
</div>
