<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div class="alert alert-danger">
	<h4>Unsupported REST API version</h4>
	<p>The server answers with REST API version <c:out value="${apiVersion}"/>; this manager works with version 1.</p>
</div>
