<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<wmsform:setpagetitle page="mediacache"/>
<div>
	<div class="row">
		<wmsform:pageerror/>
		<wmsform:pagewarning/>
		<wmsform:pageinformation/>
	</div>
	<div class="row">
		<div class="col-md-12">
			<happ>Media Cache</happ><br>
			<small class="text-muted">Stores and sources of the server's media cache</small>
		</div>
	</div>
	<hr>
	<c:choose>
		<c:when test="${mode == 'edit'}">
			<form:form commandName="formDataAdv" method="post" id="defaultForm" action="${pageContext.request.contextPath}/server/mediacache/edit_adv.htm">
				<form:hidden path="advSection"/>
				<form:hidden path="version"/>
				<p><wmsform:buttonsave onClick="javascript:postAJAXForm('server/mediacache/edit_adv.htm','')"/>
				<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('server/mediacache/view.htm','')"/></p>
				<wmstable:editcustom page="mediacacheAdv" appType="mediacache" appSection="main"/>
				<wmstable:editadvanced page="mediacacheAdv" appType="mediacache" appSection="main"/>
				<wmsdialog:addadvanced page="mediacacheAdv"/>
			</form:form>
		</c:when>
		<c:otherwise>
			<p>
				<c:choose>
					<c:when test="${formData.mediaCacheEnabled}">
						Media cache enabled
						<wmsform:button page="mediacache" obj="disable" onClick="javascript:loadAjaxMainContent('server/mediacache/disable.htm','')" icon="fa fa-stop" cssClass="btn btn-default"/>
					</c:when>
					<c:otherwise>
						Media cache disabled
						<wmsform:button page="mediacache" obj="enable" onClick="javascript:loadAjaxMainContent('server/mediacache/enable.htm','')" icon="fa fa-play" cssClass="btn btn-default"/>
					</c:otherwise>
				</c:choose>
				<wmsform:button page="mediacache" obj="restartServer" onClick="javascript:restartServerShow()" icon="fa fa-refresh" cssClass="btn btn-default"/>
			</p>
			<h4>Stores <wmsform:buttonadd onClick="javascript:loadAjaxMainContent('server/mediacachestore/edit.htm','storeName=&action=new')"/></h4>
			<table class="table table-striped">
				<tr><th>Name</th><th>Path</th><th>Maximum size</th><th>Description</th><th></th></tr>
				<c:forEach items="${formData.stores}" var="store">
					<tr>
						<td><a href="javascript:loadAjaxMainContent('server/mediacachestore/view.htm','storeName=${wmsutil:urlEncode(store.name)}')"><c:out value="${store.name}"/></a></td>
						<td class="breakall"><c:out value="${store.path}"/></td>
						<td><c:out value="${store.maxSize}"/></td>
						<td><c:out value="${store.description}"/></td>
						<td><a href="javascript:loadAjaxMainContent('server/mediacache/deletestore.htm','storeName=${wmsutil:urlEncode(store.name)}')"><i class="fa fa-trash-o"></i> Delete</a></td>
					</tr>
				</c:forEach>
			</table>
			<h4>Sources <wmsform:buttonadd onClick="javascript:loadAjaxMainContent('server/mediacachesource/edit.htm','sourceName=&action=new')"/></h4>
			<table class="table table-striped">
				<tr><th>Name</th><th>Type</th><th>Prefix</th><th>Base path</th><th>Description</th><th></th></tr>
				<c:forEach items="${formData.sources}" var="source">
					<tr>
						<td><a href="javascript:loadAjaxMainContent('server/mediacachesource/view.htm','sourceName=${wmsutil:urlEncode(source.name)}')"><c:out value="${source.name}"/></a></td>
						<td><c:out value="${source.type}"/></td>
						<td class="breakall"><c:out value="${source.prefix}"/></td>
						<td class="breakall"><c:out value="${source.basePath}"/></td>
						<td><c:out value="${source.description}"/></td>
						<td><a href="javascript:loadAjaxMainContent('server/mediacache/deletesource.htm','sourceName=${wmsutil:urlEncode(source.name)}')"><i class="fa fa-trash-o"></i> Delete</a></td>
					</tr>
				</c:forEach>
			</table>
			<wmstable:viewcustom page="mediacacheAdv" appType="mediacache"/>
			<wmstable:editadvanced page="mediacacheAdv" appType="mediacache" appSection="main"/>
			<wmsdialog:restartserver page="mediacache" returnPage="mediaCache"/>
		</c:otherwise>
	</c:choose>
</div>
