<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="newApplication"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Add Application</happ><br>
			<small class="text-muted">A new application of the chosen type</small>
		</div>
	</div>
	<hr>
	<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/applications/new.htm">
		<p><strong>*</strong> = Required field</p>
		<label class="control-label" for="vhost">Virtual host *</label>
		<input type="text" id="vhost" name="vhost" class="form-control" value="_defaultVHost_">
		<label class="control-label" for="uiAppName">Application name *</label>
		<form:input path="uiAppName" id="uiAppName" cssClass="form-control"/>
		<form:errors path="name" cssClass="help-block" element="span"/>
		<label class="control-label" for="description">Description</label>
		<form:textarea path="description" id="description" cssClass="form-control"/>
		<label class="control-label">Application type *</label>
		<div class="radio"><label><input type="radio" name="appType" value="live" checked> Live</label></div>
		<div class="radio"><label><input type="radio" name="appType" value="vod"> Video on demand</label></div>
		<div class="radio"><label><input type="radio" name="appType" value="liveedge"> Live edge</label></div>
		<div class="radio"><label><input type="radio" name="appType" value="vodedge"> Video on demand edge</label></div>
		<c:if test="${HttpOriginAvailable}">
			<div class="radio"><label><input type="radio" name="appType" value="livehttporigin"> Live HTTP origin</label></div>
			<div class="radio"><label><input type="radio" name="appType" value="vodhttporigin"> Video on demand HTTP origin</label></div>
		</c:if>
		<label class="control-label" for="primaryURL">Primary origin URL (live edge)</label>
		<input type="text" id="primaryURL" name="primaryURL" class="form-control" value="">
		<p><wmsform:buttonadd onClick="javascript:postAJAXForm('applications/new.htm','')"/></p>
	</form:form>
</div>
