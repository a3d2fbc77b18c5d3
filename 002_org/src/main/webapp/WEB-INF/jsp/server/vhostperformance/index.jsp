<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="vhostPerformance"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Virtual Host Performance Tuning</happ><br>
			<small class="text-muted"><c:out value="${vhost}"/></small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/vhostperformance/edit.htm">
				<jsp:include page="EditBasic.jsp"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<form:form commandName="formData" method="post" id="defaultForm">
				<form:hidden path="vhost"/>
			</form:form>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('server/vhostperformance/edit.htm','vhost=${wmsutil:urlEncode(vhost)}')"/>
			<wmsform:button page="vhostPerformance" obj="restartVHost" onClick="javascript:postAJAXForm('vhost/restart.htm','returnPage=vhostPerformance')" icon="fa fa-refresh" cssClass="btn btn-default"/></p>
			<wmsform:viewproperty page="vhostPerformance" obj="netConnectionsProcessorCount"/>
			<wmsform:viewproperty page="vhostPerformance" obj="mediaCasterProcessorCount"/>
			<wmsform:viewproperty page="vhostPerformance" obj="idleWorkerCount"/>
			<wmsform:viewproperty page="vhostPerformance" obj="unicastIncomingProcessorCount"/>
			<wmsform:viewproperty page="vhostPerformance" obj="unicastOutgoingProcessorCount"/>
			<wmsform:viewproperty page="vhostPerformance" obj="multicastIncomingProcessorCount"/>
			<wmsform:viewproperty page="vhostPerformance" obj="multicastOutgoingProcessorCount"/>
			<wmsform:viewproperty page="vhostPerformance" obj="clientIdleFrequency"/>
			<wmsform:viewproperty page="vhostPerformance" obj="rtpIdleFrequency"/>
		</c:otherwise>
	</c:choose>
</div>
