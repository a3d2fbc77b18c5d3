<%@ include file="/WEB-INF/jsp/taglibs.jsp" %>
<form:hidden path="vhost"/>
<form:hidden path="uiAppName"/>
<form:hidden path="appType"/>
<form:hidden path="section"/>
<form:hidden path="advSection"/>
<p><wmsform:buttonsave onClick="javascript:postAJAXFormDstFormName('applications/${appType}/main/edit_adv.htm','','mainContent','defaultFormAdv')"/>
<wmsform:buttoncancel onClick="javascript:loadAjaxMainContent('applications/${appType}/main/view.htm','vhost=${wmsutil:urlEncode(vhost)}&appName=${wmsutil:urlEncode(appName)}')"/></p>
<wmstable:editcustom page="appconfigAdv" appType="${appType}" appSection="main"/>
<wmstable:editadvanced page="appconfigAdv" appType="${appType}" appSection="main"/>
<wmsdialog:addadvanced page="appconfigAdv"/>
