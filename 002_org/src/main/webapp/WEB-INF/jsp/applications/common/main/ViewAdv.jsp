<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<div class="col-md-12">
	<wmstable:viewcustom page="appconfigAdv" appType="${appType}"/>
	<wmstable:editadvanced page="appconfigAdv" appType="${appType}" appSection="main"/>
</div>
