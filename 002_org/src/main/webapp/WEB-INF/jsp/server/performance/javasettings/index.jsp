<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="serverPerformance.javaSettings"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Performance Tuning &gt; Java Settings</happ><br>
			<small class="text-muted">Java heap size and garbage collection of the server</small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/performance/javasettings/edit.htm">
				<form:hidden path="version"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/performance/javasettings/edit.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/performance/javasettings/view.htm','')"/></p>
				<wmsform:editproperty page="serverPerformance.javaSettings" obj="javaHeapSize" required="true" cssClass="form-control" cssSize="col-md-4"/>
				<p class="help-block">Current: <c:out value="${formData.javaHeapSizeCurrent}"/></p>
				<wmsform:editproperty page="serverPerformance.javaSettings" obj="javaGarbageCollection" cssClass="form-control"/>
				<p class="help-block">Current: <c:out value="${formData.javaGarbageCollectionCurrent}"/></p>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:button page="serverPerformance" obj="restartServer" onClick="javascript:restartServerShow()" icon="fa fa-refresh" cssClass="btn btn-default"/></p>
			<div class="row">
				<jsp:include page="ViewBasic.jsp"/>
			</div>
			<wmsdialog:restartserver page="serverPerformance" returnPage="serverPerformance.javaSettings"/>
		</c:otherwise>
	</c:choose>
</div>
