<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>License Key Not Valid</happ><br>
			<small class="text-muted">The server has no valid license key. Enter a license key to use the server.</small>
		</div>
	</div>
	<hr>
	<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/serversetup/invalidLicense.htm">
		<form:hidden path="version"/>
		<wmsform:editpropertytextarea page="serversetup" obj="licenseKey" cssClass="form-control"/>
		<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/serversetup/invalidLicense.htm','')"/></p>
	</form:form>
</div>
