<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div class="row">
	<div class="col-md-12">
		<c:choose>
			<c:when test="${response.success}">
				<div class="alert alert-success"><c:out value="${response.message}"/></div>
			</c:when>
			<c:otherwise>
				<div class="alert alert-danger"><strong>Error:</strong> <c:out value="${empty error ? response.message : error}"/></div>
			</c:otherwise>
		</c:choose>
	</div>
</div>
