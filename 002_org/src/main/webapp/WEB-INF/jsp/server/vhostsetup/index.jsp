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
			<happ>Virtual Host Setup</happ><br>
			<small class="text-muted"><c:out value="${vhost}"/></small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<form:form commandName="formDataAdv" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/vhostsetup/edit_adv.htm">
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/vhostsetup/edit_adv.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/vhostsetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')"/></p>
				<jsp:include page="EditAdv.jsp"/>
			</form:form>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/vhostsetup/edit.htm">
				<jsp:include page="EditBasic.jsp"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<form:form commandName="formData" method="post" id="defaultForm">
				<form:hidden path="vhost"/>
			</form:form>
			<p>
				<c:choose>
					<c:when test="${running}">
						<wmsform:button page="vhostsetup" obj="stopVHost" onClick="javascript:stopVHostShow()" icon="fa fa-stop" cssClass="btn btn-default"/>
					</c:when>
					<c:otherwise>
						<wmsform:button page="vhostsetup" obj="startVHost" onClick="javascript:startVHostShow()" icon="fa fa-play" cssClass="btn btn-default"/>
					</c:otherwise>
				</c:choose>
			</p>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
			<wmstable:viewcustom page="vhostsetupAdv" appType="vhost"/>
			<wmstable:editadvanced page="vhostsetupAdv" appType="vhost" appSection="main"/>
			<wmsdialog:startvhost page="vhostsetup" vhost="${vhost}"/>
			<wmsdialog:stopvhost page="vhostsetup" vhost="${vhost}"/>
		</c:otherwise>
	</c:choose>
</div>
