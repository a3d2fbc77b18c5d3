<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="requestUri" value="${requestScope['javax.servlet.forward.request_uri']}"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Media Cache Store <c:out value="${storeName}"/></happ><br>
			<small class="text-muted">A store in which the media cache keeps its files</small>
		</div>
	</div>
	<p><a href="javascript:returnMediaCache()"><i class="fa fa-arrow-left"></i> Return to Media Cache</a></p>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<form:form commandName="formDataAdv" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/mediacachestore/edit_adv.htm?storeName=${wmsutil:urlEncode(storeName)}">
				<form:hidden path="advSection"/>
				<form:hidden path="version"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/mediacachestore/edit_adv.htm','storeName=${wmsutil:urlEncode(storeName)}')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/mediacachestore/view.htm','storeName=${wmsutil:urlEncode(storeName)}')"/></p>
				<wmstable:editcustom page="mediacachestoreAdv" appType="mediacachestore" appSection="main"/>
				<wmstable:editadvanced page="mediacachestoreAdv" appType="mediacachestore" appSection="main"/>
				<wmsdialog:addadvanced page="mediacachestoreAdv"/>
			</form:form>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/mediacachestore/edit.htm">
				<jsp:include page="EditBasic.jsp"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:button page="mediacache" obj="restartServer" onClick="javascript:restartServerShow()" icon="fa fa-refresh" cssClass="btn btn-default"/></p>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
			<wmstable:viewcustom page="mediacachestoreAdv" appType="mediacachestore"/>
			<wmstable:editadvanced page="mediacachestoreAdv" appType="mediacachestore" appSection="main"/>
			<wmsdialog:restartserver page="mediacache" returnPage="mediaCacheStore.${storeName}"/>
		</c:otherwise>
	</c:choose>
</div>
<script>
function returnMediaCache()
{
	loadAjaxMainContent('server/mediacache/view.htm', '');
}
</script>
