<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<p><strong>*</strong> = Required field</p>
<fieldset>
	<form:hidden path="version"/>
	<form:hidden path="action"/>
	<form:hidden path="vhost"/>
	<form:hidden path="appName"/>
	<form:hidden path="smilName"/>
	<c:forEach items="${formData.streams}" varStatus="status">
		<form:hidden path="streams[${status.index}].orgIdx"/>
		<form:hidden path="streams[${status.index}].removed"/>
	</c:forEach>
	<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/vhost/smilfile/edit.htm','appType=${wmsutil:urlEncode(appType)}')"/>
	<wmsform:buttoncancel onClick="javascript:returnSMILFiles()"/></p>
	<wmsform:editproperty page="smilFiles.SMILFile" obj="title" cssClass="form-control"/>
</fieldset>
