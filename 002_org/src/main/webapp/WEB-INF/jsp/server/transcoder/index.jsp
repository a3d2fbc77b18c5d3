<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="transcoder"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Transcoder</happ><br>
			<small class="text-muted">Transcoder templates of the virtual host <c:out value="${vhost}"/></small>
		</div>
	</div>
	<hr>
	<wmsform:viewpropertycheckbox page="transcoder" obj="available"/>
	<wmsform:viewpropertycheckbox page="transcoder" obj="licensed"/>
	<wmsform:viewproperty page="transcoder" obj="licenses"/>
	<wmsform:viewproperty page="transcoder" obj="licensesInUse"/>
	<h4>Templates</h4>
	<table class="table table-striped">
		<tr><th>Name</th><th></th></tr>
		<c:forEach items="${formData.templates}" var="template">
			<tr>
				<td><a href="javascript:loadAjaxMainContent('server/transcodertemplate/view.htm','vhost=${wmsutil:urlEncode(vhost)}&templateName=${wmsutil:urlEncode(template)}')"><c:out value="${template}"/></a></td>
				<td><a href="javascript:deleteTemplateName='${wmsutil:escapeHtml(template)}';deleteTemplateDisplayName=deleteTemplateName;deleteTranscoderTemplateShow()"><i class="fa fa-trash-o"></i> Delete</a></td>
			</tr>
		</c:forEach>
	</table>
	<form id="defaultForm" method="post" action="${pageContext.request.contextPath}/transcoder/new.htm">
		<input type="hidden" name="vhost" value="${wmsutil:escapeHtml(vhost)}">
		<input type="hidden" name="appName" value="">
		<input type="hidden" name="appType" value="">
		<label class="control-label" for="dstTemplate">New template name</label>
		<input type="text" id="dstTemplate" name="dstTemplate" class="form-control">
		<p><wmsform:buttonadd onClick="javascript:postAJAXForm('transcoder/new.htm','')"/></p>
	</form>
	<wmsdialog:deletetranscodertemplate page="transcoder"/>
</div>
