<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="vhostPerformance.threadPoolSizes"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Virtual Host Performance Tuning &gt; Thread Pools</happ><br>
			<small class="text-muted"><c:out value="${vhost}"/></small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/vhostperformance/threadpoolsizes/edit.htm">
				<form:hidden path="vhost"/>
				<form:hidden path="version"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/vhostperformance/threadpoolsizes/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/vhostperformance/threadpoolsizes/view.htm','vhost=${wmsutil:urlEncode(vhost)}')"/></p>
				<wmsform:editpropertyautotune page="vhostPerformance.threadPoolSizes" obj="handlerThreadPoolSize" cssClass="form-control" cssSize="col-md-3 field-radioinput"/>
				<wmsform:editpropertyautotune page="vhostPerformance.threadPoolSizes" obj="transportThreadPoolSize" cssClass="form-control" cssSize="col-md-3 field-radioinput"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<form:form commandName="formData" method="post" id="defaultForm">
				<form:hidden path="vhost"/>
			</form:form>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('server/vhostperformance/threadpoolsizes/edit.htm','vhost=${wmsutil:urlEncode(vhost)}')"/>
			<wmsform:button page="vhostPerformance" obj="restartVHost" onClick="javascript:postAJAXForm('vhost/restart.htm','returnPage=vhostPerformance.threadPoolSizes')" icon="fa fa-refresh" cssClass="btn btn-default"/></p>
			<wmsform:viewproperty page="vhostPerformance.threadPoolSizes" obj="handlerThreadPoolSize"/>
			<wmsform:viewproperty page="vhostPerformance.threadPoolSizes" obj="transportThreadPoolSize"/>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
		</c:otherwise>
	</c:choose>
</div>
