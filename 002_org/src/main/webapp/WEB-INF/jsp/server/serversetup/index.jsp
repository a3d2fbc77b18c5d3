<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="requestUri" value="${requestScope['javax.servlet.forward.request_uri']}"/>
<wmsform:setpagetitle page="serversetup"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Server Setup</happ><br>
			<small class="text-muted"><c:out value="${formData.name}"/></small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_adv.htm')}">
			<form:form commandName="formDataAdv" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/serversetup/edit_adv.htm">
				<form:hidden path="vhost"/>
				<form:hidden path="advSection"/>
				<form:hidden path="version"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/serversetup/edit_adv.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/serversetup/view.htm','vhost=${wmsutil:urlEncode(vhost)}')"/></p>
				<wmstable:editcustom page="serversetupAdv" appType="server" appSection="main"/>
				<wmstable:editadvanced page="serversetupAdv" appType="server" appSection="main"/>
				<wmsdialog:addadvanced page="serversetupAdv"/>
			</form:form>
		</c:when>
		<c:when test="${mode == 'edit' and fn:endsWith(requestUri, 'edit_listeners.htm')}">
			<form:form commandName="formDataListeners" method="post" id="defaultFormListenerns" action="${pageContext.request.contextPath}/server/serversetup/edit_listeners.htm">
				<form:hidden path="vhost"/>
				<form:hidden path="version"/>
				<wmstable:editserverlisteners page="serversetup"/>
			</form:form>
		</c:when>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/serversetup/edit.htm">
				<jsp:include page="EditBasic.jsp"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('server/serversetup/edit.htm','vhost=${wmsutil:urlEncode(vhost)}')"/>
			<wmsform:button page="serversetup" obj="restartServer" onClick="javascript:restartServerShow()" icon="fa fa-refresh" cssClass="btn btn-default"/>
			<wmsform:button page="serversetup" obj="stopServer" onClick="javascript:stopServerShow()" icon="fa fa-stop" cssClass="btn btn-default"/></p>
			<wmsform:viewproperty page="serversetup" obj="name"/>
			<wmsform:viewproperty page="serversetup" obj="description" showEmptyString="-Not Set-"/>
			<wmsform:viewproperty page="serversetup" obj="defaultStreamPrefix"/>
			<wmsform:viewpropertycheckbox page="serversetup" obj="statsEnabled"/>
			<wmsform:viewpropertycheckbox page="serversetup" obj="rtpDataPortSharing"/>
			<wmsform:viewproperty page="serversetup" obj="rtpDataPortSharingPort"/>
			<wmstable:viewserverlisteners page="serversetup"/>
			<wmstable:viewcustom page="serversetupAdv" appType="server"/>
			<wmstable:editadvanced page="serversetupAdv" appType="server" appSection="main"/>
			<wmsdialog:restartserver page="serversetup" returnPage="serverSetup"/>
			<wmsdialog:stopserver page="serversetup"/>
		</c:otherwise>
	</c:choose>
</div>
