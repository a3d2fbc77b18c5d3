<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<c:set var="sectionTitle" value="DRM"/>
<div>
	<%@ include file="/WEB-INF/jsp/applications/common/AppHeader.jspf" %>
	<wmsform:viewproperty page="appconfig.drm" obj="licenseType"/>
	<wmsform:viewpropertycheckbox page="appconfig.drm" obj="DRMEnabled"/>
	<table class="table table-striped">
		<tr><th>DRM</th><th>Enabled</th><th></th></tr>
		<tr>
			<td><a href="javascript:loadAjaxMainContent('applications/${appType}/drm_buydrm/view.htm','${appQuery}')">BuyDRM</a></td>
			<td><c:out value="${formData.buyDRMEnabled}"/></td>
			<td><c:if test="${formData.buyDRMEnabled}"><a href="javascript:loadAjaxMainContent('applications/${appType}/drm/disableDRM_BuyDRM.htm','${appQuery}')">Disable</a></c:if></td>
		</tr>
		<tr>
			<td><a href="javascript:loadAjaxMainContent('applications/${appType}/drm_ezdrm/view.htm','${appQuery}')">EZDRM</a></td>
			<td><c:out value="${formData.ezDRMEnabled}"/></td>
			<td><c:if test="${formData.ezDRMEnabled}"><a href="javascript:loadAjaxMainContent('applications/${appType}/drm/disableDRM_EZDRM.htm','${appQuery}')">Disable</a></c:if></td>
		</tr>
		<tr>
			<td><a href="javascript:loadAjaxMainContent('applications/${appType}/drm_verimatrix/view.htm','${appQuery}')">Verimatrix</a></td>
			<td><c:out value="${formData.verimatrixEnabled}"/></td>
			<td><c:if test="${formData.verimatrixEnabled}"><a href="javascript:loadAjaxMainContent('applications/${appType}/drm/disableDRM_Verimatrix.htm','${appQuery}')">Disable</a></c:if></td>
		</tr>
	</table>
</div>
