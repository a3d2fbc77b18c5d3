<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<form:form commandName="formData" method="post" id="defaultDialogForm" action="${pageContext.request.contextPath}/server/transcodertemplate/edit_streamnamegroup.htm?appType=${wmsutil:urlEncode(appType)}">
	<wmsform:pageerror/>
	<form:hidden path="version"/>
	<form:hidden path="action"/>
	<form:hidden path="vhost"/>
	<form:hidden path="appName"/>
	<form:hidden path="templateName"/>
	<fieldset class="form-modal">
		<c:choose>
			<c:when test="${formData.action == 'new'}">
				<wmsform:editproperty page="transcoder.template.streamNameGroup" obj="groupName" required="true" cssClass="form-control"/>
			</c:when>
			<c:otherwise>
				<form:hidden path="groupName"/>
				<wmsform:viewproperty page="transcoder.template.streamNameGroup" obj="groupName" cssClassTitle="control-label"/>
			</c:otherwise>
		</c:choose>
		<wmsform:editproperty page="transcoder.template.streamNameGroup" obj="streamName" required="true" cssClass="form-control"/>
		<div class="row">
			<div class="col-md-5">
				<label class="control-label" for="memberOptions">Encodes</label>
				<select id="memberOptions" class="form-control" multiple="multiple" size="8">
					<c:forEach items="${formData.encodes}" var="encode">
						<option><c:out value="${encode}"/></option>
					</c:forEach>
				</select>
			</div>
			<div class="col-md-2">
				<p><a class="btn btn-default" href="javascript:addEncode()">Add</a></p>
				<p><a class="btn btn-default" href="javascript:addAudioOnlyEncode()">Add audio only</a></p>
				<p><a class="btn btn-default" href="javascript:addVideoOnlyEncode()">Add video only</a></p>
				<p><a class="btn btn-default" href="javascript:removeEncode()">Remove</a></p>
				<p><a class="btn btn-default" href="javascript:upEncode()">Up</a> <a class="btn btn-default" href="javascript:downEncode()">Down</a></p>
			</div>
			<div class="col-md-5">
				<label class="control-label" for="members">Members</label>
				<form:select path="members" id="members" cssClass="form-control" multiple="multiple" size="8" items="${formData.members}"/>
			</div>
		</div>
	</fieldset>
</form:form>
<c:if test="${closeDialog}">
	<script>streamNameGroupCloseWithRefresh();</script>
</c:if>
