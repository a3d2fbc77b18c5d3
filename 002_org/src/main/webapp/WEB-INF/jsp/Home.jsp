<!DOCTYPE html>
<html>
<head>
	<meta charset="utf-8">
	<title>Acme Media Server Manager</title>
</head>
<body>
	<nav>
		<strong>Acme Media Server Manager</strong>
		<ul>
			<li><a href="javascript:loadAjaxMainContent('home/main.htm','')">Home</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/serversetup/view.htm','vhost=_defaultVHost_')">Server Setup</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/about/view.htm','')">About</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/monitoring/view.htm','')">Server Monitoring</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/performance/javasettings/view.htm','')">Java Settings</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/performance/mediacachetuning/view.htm','')">Media Cache Tuning</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/performance/threadpoolsizes/view.htm','')">Server Thread Pools</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/mediacache/view.htm','')">Media Cache</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/vhostsetup/view.htm','vhost=_defaultVHost_')">Virtual Host Setup</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/vhost/monitor.htm','vhost=_defaultVHost_')">Virtual Host Monitoring</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/vhostperformance/view.htm','vhost=_defaultVHost_')">Virtual Host Performance</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/vhostperformance/threadpoolsizes/view.htm','vhost=_defaultVHost_')">Virtual Host Thread Pools</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/vhostperformance/ports/view.htm','vhost=_defaultVHost_')">Virtual Host Ports</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/transcoder/view.htm','vhost=_defaultVHost_')">Transcoder</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/vhost/streamfiles/view.htm','vhost=_defaultVHost_')">Stream Files</a></li>
			<li><a href="javascript:loadAjaxMainContent('server/vhost/smilfiles/view.htm','vhost=_defaultVHost_')">SMIL Files</a></li>
			<li><a href="javascript:loadAjaxMainContent('applications/new.htm','new')">Add Application</a></li>
		</ul>
	</nav>
	<div id="mainContent"></div>
<script>
function pageUrl(page, query)
{
	return query ? page + (page.indexOf('?') < 0 ? '?' : '&') + query : page;
}

function sendTo(dst, method, page, query, form)
{
	var request = new XMLHttpRequest();
	request.open(method, pageUrl(page, query));
	request.onload = function() {
		document.getElementById(dst).innerHTML = request.responseText;
	};
	request.send(form ? new URLSearchParams(new FormData(form)) : null);
}

function loadAjaxMainContent(page, query)
{
	sendTo('mainContent', 'GET', page, query, null);
}

function postAJAXForm(page, query)
{
	sendTo('mainContent', 'POST', page, query, document.getElementById('defaultForm'));
}

function postAJAXFormDstFormName(page, query, dst, formName)
{
	sendTo(dst, 'POST', page, query, document.getElementById(formName));
}

loadAjaxMainContent('home/main.htm', '');
</script>
</body>
</html>
