<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="vhostPerformance.ports"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Virtual Host Performance Tuning &gt; Host Ports</happ><br>
			<small class="text-muted"><c:out value="${vhost}"/></small>
		</div>
	</div>
	<hr>
	<form:form commandName="formData" method="post" id="defaultForm">
		<form:hidden path="vhost"/>
	</form:form>
	<p><wmsform:button page="vhostPerformance" obj="restartVHost" onClick="javascript:postAJAXForm('vhost/restart.htm','returnPage=vhostPerformance.ports')" icon="fa fa-refresh" cssClass="btn btn-default"/></p>
	<wmstable:viewhostports page="vhostsetup"/>
</div>
