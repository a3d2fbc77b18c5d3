<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="serverPerformance.mediaCacheTuning"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Performance Tuning &gt; Media Cache</happ><br>
			<small class="text-muted">Thread pools and pending sizes of the media cache</small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/performance/mediacachetuning/edit.htm">
				<form:hidden path="version"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/performance/mediacachetuning/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/performance/mediacachetuning/view.htm','')"/></p>
				<wmsform:editpropertyautotune page="serverPerformance.mediaCacheTuning" obj="writerThreadPool" cssClass="form-control" cssSize="col-md-3 field-radioinput"/>
				<wmsform:editpropertyautotune page="serverPerformance.mediaCacheTuning" obj="readAheadThreadPool" cssClass="form-control" cssSize="col-md-3 field-radioinput"/>
				<wmsform:editpropertyautotune page="serverPerformance.mediaCacheTuning" obj="maxPendingWriteSize" cssClass="form-control" cssSize="col-md-3 field-radioinput"/>
				<wmsform:editpropertyautotune page="serverPerformance.mediaCacheTuning" obj="maxPendingReadAheadSize" cssClass="form-control" cssSize="col-md-3 field-radioinput"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:button page="serverPerformance" obj="restartServer" onClick="javascript:restartServerShow()" icon="fa fa-refresh" cssClass="btn btn-default"/></p>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
			<wmsdialog:restartserver page="serverPerformance" returnPage="serverPerformance.mediaCacheTuning"/>
		</c:otherwise>
	</c:choose>
</div>
