<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:choose>
	<c:when test="${empty appName}">
		<c:set var="scope" value="server/vhost"/>
	</c:when>
	<c:otherwise>
		<c:set var="scope" value="applications/${appType}"/>
	</c:otherwise>
</c:choose>
<c:set var="smilQuery" value="vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}&smilFile=${wmsutil:urlEncode(smilName)}"/>
<wmsform:setpagetitle page="smilFiles.SMILFile.stream" appName="${smilStreamName}"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ><c:out value="${smilName}"/> &gt; <c:out value="${streamType}"/> stream <c:out value="${smilStreamName}"/></happ><br>
			<small class="text-muted"><c:out value="${empty appName ? vhost : appName}"/></small>
		</div>
	</div>
	<p><a href="javascript:loadAjaxMainContent('${scope}/smilfile/view.htm','${smilQuery}')"><i class="fa fa-arrow-left"></i> Return to SMIL File</a></p>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<c:set var="savePage" value="${formData.action == 'new' ? 'server/vhost/smilfile/stream/add.htm' : 'server/vhost/smilfile/stream/edit.htm'}"/>
			<form:form commandName="formData" method="post" id="defaultForm" action="${pageContext.request.contextPath}/${savePage}?appType=${wmsutil:urlEncode(appType)}">
				<form:hidden path="version"/>
				<form:hidden path="action"/>
				<form:hidden path="vhost"/>
				<form:hidden path="appName"/>
				<form:hidden path="smilName"/>
				<form:hidden path="idx"/>
				<form:hidden path="type"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('${savePage}','appType=${wmsutil:urlEncode(appType)}')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('${scope}/smilfile/view.htm','${smilQuery}')"/></p>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="src" required="true" cssClass="form-control"/>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="streamLang" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="systemBitrate" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="videoBitrate" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="videoWidth" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="videoHeight" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="videoCodec" cssClass="form-control" cssSize="col-md-4"/>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="audioBitrate" cssClass="form-control" cssSize="col-md-2"/>
				<wmsform:editproperty page="smilFiles.SMILFile.stream" obj="audioCodec" cssClass="form-control" cssSize="col-md-4"/>
				<wmsform:editpropertycheckbox page="smilFiles.SMILFile.stream" obj="audioOnly"/>
				<wmsform:editpropertycheckbox page="smilFiles.SMILFile.stream" obj="wowzaCaptionStream"/>
				<wmsform:editpropertydropdown page="smilFiles.SMILFile.stream" obj="wowzaCaptionIngestType" cssSize="col-md-4"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p><wmsform:buttonedit onClick="javascript:loadAjaxMainContent('${scope}/smilfile/stream/edit.htm','${smilQuery}&idx=${idx}&smilType=${wmsutil:urlEncode(streamType)}&action=edit')"/></p>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="type"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="src"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="streamLang" showEmptyString="-Not Set-"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="systemBitrate"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="videoBitrate"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="videoWidth"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="videoHeight"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="videoCodec"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="audioBitrate"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="audioCodec"/>
			<wmsform:viewpropertycheckbox page="smilFiles.SMILFile.stream" obj="audioOnly"/>
			<wmsform:viewpropertycheckbox page="smilFiles.SMILFile.stream" obj="wowzaCaptionStream"/>
			<wmsform:viewproperty page="smilFiles.SMILFile.stream" obj="wowzaCaptionIngestType"/>
		</c:otherwise>
	</c:choose>
</div>
