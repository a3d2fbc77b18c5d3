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
			<happ>Media Cache Source <c:out value="${sourceName}"/></happ><br>
			<small class="text-muted">A source from which the media cache reads media</small>
		</div>
	</div>
	<p><a href="javascript:returnMediaCache()"><i class="fa fa-arrow-left"></i> Return to Media Cache</a></p>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<form:form commandName="formDataAdv" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/mediacachesource/edit_adv.htm?sourceName=${wmsutil:urlEncode(sourceName)}">
				<form:hidden path="advSection"/>
				<form:hidden path="version"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/mediacachesource/edit_adv.htm','sourceName=${wmsutil:urlEncode(sourceName)}')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/mediacachesource/view.htm','sourceName=${wmsutil:urlEncode(sourceName)}')"/></p>
				<wmstable:editcustom page="mediacachesourceAdv" appType="mediacachesource" appSection="main"/>
				<wmstable:editadvanced page="mediacachesourceAdv" appType="mediacachesource" appSection="main"/>
				<wmsdialog:addadvanced page="mediacachesourceAdv"/>
			</form:form>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/mediacachesource/edit.htm">
				<p><strong>*</strong> = Required field</p>
				<form:hidden path="version"/>
				<form:hidden path="action"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/mediacachesource/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:returnMediaCache()"/></p>
				<c:choose>
					<c:when test="${formData.action == 'new'}">
						<wmsform:editproperty page="mediaCache.source" obj="sourceName" required="true" cssClass="form-control" cssSize="col-md-6"/>
					</c:when>
					<c:otherwise>
						<form:hidden path="sourceName"/>
					</c:otherwise>
				</c:choose>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="sourceType" required="true"/>
				<wmsform:editpropertytextarea page="mediaCache.source" obj="description" cssClass="form-control" autocapitalize="sentences"/>
				<wmsform:editproperty page="mediaCache.source" obj="prefix" required="true" cssClass="form-control"/>
				<wmsform:editproperty page="mediaCache.source" obj="basePath" required="true" cssClass="form-control"/>
				<wmsform:editpropertycheckbox page="mediaCache.source" obj="useS3BucketName"/>
				<wmsform:editproperty page="mediaCache.source" obj="awsAccessKeyID" cssClass="form-control"/>
				<wmsform:editproperty page="mediaCache.source" obj="awsSecretAccessKey" cssClass="form-control"/>
				<label class="control-label">Minimum time to live (days, hours, minutes, seconds)</label>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="minTTLDays" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="minTTLHours" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="minTTLMinutes" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="minTTLSeconds" cssSize="col-md-2"/>
				<label class="control-label">Maximum time to live (days, hours, minutes, seconds)</label>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="maxTTLDays" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="maxTTLHours" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="maxTTLMinutes" cssSize="col-md-2"/>
				<wmsform:editpropertydropdown page="mediaCache.source" obj="maxTTLSeconds" cssSize="col-md-2"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:button page="mediacache" obj="restartServer" onClick="javascript:restartServerShow()" icon="fa fa-refresh" cssClass="btn btn-default"/></p>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
			<wmstable:viewcustom page="mediacachesourceAdv" appType="mediacachesource"/>
			<wmstable:editadvanced page="mediacachesourceAdv" appType="mediacachesource" appSection="main"/>
			<wmsdialog:restartserver page="mediacache" returnPage="mediaCacheSource.${sourceName}"/>
		</c:otherwise>
	</c:choose>
</div>
<script>
function returnMediaCache()
{
	loadAjaxMainContent('server/mediacache/view.htm', '');
}
</script>
