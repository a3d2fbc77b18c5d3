<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="serverPerformance.threadPoolSizes"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Performance Tuning &gt; Server Thread Pools</happ><br>
			<small class="text-muted">Handler and transport thread pools of the server</small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/performance/threadpoolsizes/edit.htm">
				<form:hidden path="vhost"/>
				<form:hidden path="version"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/performance/threadpoolsizes/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/performance/threadpoolsizes/view.htm','')"/></p>
				<wmsform:editpropertyautotune page="serverPerformance.threadPoolSizes" obj="handlerThreadPool" cssClass="form-control" cssSize="col-md-3 field-radioinput"/>
				<wmsform:editpropertyautotune page="serverPerformance.threadPoolSizes" obj="transportThreadPool" cssClass="form-control" cssSize="col-md-3 field-radioinput"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('server/performance/threadpoolsizes/edit.htm','')"/>
			<wmsform:button page="serverPerformance" obj="restartServer" onClick="javascript:restartServerShow()" icon="fa fa-refresh" cssClass="btn btn-default"/></p>
			<wmsform:viewproperty page="serverPerformance.threadPoolSizes" obj="handlerThreadPool"/>
			<wmsform:viewproperty page="serverPerformance.threadPoolSizes" obj="transportThreadPool"/>
			<wmsdialog:restartserver page="serverPerformance" returnPage="serverPerformance.threadPoolSizes"/>
		</c:otherwise>
	</c:choose>
</div>
