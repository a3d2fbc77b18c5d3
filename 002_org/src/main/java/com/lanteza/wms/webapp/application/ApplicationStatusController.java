/*
 * Serves an application's monitoring page and two JSON endpoints behind it. The page checks the
 * server's statistics setting first. When statistics are on, it embeds the current metrics and an
 * hour of history as a JSON string. The endpoints return the same two models for the page to poll
 * or reload, and @ResponseBody writes them as the response.
 */
package com.lanteza.wms.webapp.application;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stats.utils.StatsUtilsDateTime;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.server.ServerModel;

import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.restlet.resource.ResourceException;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The monitoring tab of an application: its current statistics, polled as app.jsdata, and the
 * history charts, loaded as historical.jsdata.
 */
@Controller
public class ApplicationStatusController extends ControllerBase
{
	/**
	 * Spring makes one controller instance by default, so this mapper serves every request; here
	 * it only serializes.
	 */
	private ObjectMapper om = new ObjectMapper();

	@RequestMapping(method = RequestMethod.GET, value = "/application/monitoring/monitor.htm", params = { "vhost", "appName" })
	public String getMonitoring(@RequestParam String vhost, @RequestParam String appName, ModelMap model)
	{
		String retVal = "applications/monitoring/ViewStatus";

		ServerModel server = new ServerModel(vhost);
		server.loadUIData();
		model.put("statsEnabled", server.isStatsEnabled());
		model.put("vhost", vhost);
		model.put("appName", appName);
		// With statistics off, the view gets just the flag and the names, and no metrics are
		// requested.
		if (!server.isStatsEnabled())
			return retVal;

		try
		{
			CurrentApplicationMetricsModel current = new CurrentApplicationMetricsModel(vhost, appName);
			current.loadData(getClientSecurity());
			model.put("app", current.getAppStats());
			DateTime now = new DateTime();
			// The history comes from calling the JSON handler directly, so its end is moved back
			// 10 seconds like any other request.
			model.put("series", om.writeValueAsString(getHistoricalStatistics(vhost, appName, now.minusHours(1), now)));
		}
		catch (ResourceException e)
		{
			WMSLoggerFactory.getLogger(ApplicationStatusController.class).warn(String.format("Error retrieving statistics for application %s/%s", vhost, appName), e);
			// A 404 from the statistics service is shown as the application not running; any other
			// status shows the exception's message. The page view is still returned.
			model.put("error", e.getStatus() != null && e.getStatus().getCode() == 404 ? "Application not running" : e.getMessage());
		}
		catch (Exception ex)
		{
			// Any other failure replaces the page with the view that GetErrorMsg returns.
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/monitoring/app.jsdata", params = { "vhost", "appName" }, produces = "application/json; charset=utf-8")
	@ResponseBody
	public CurrentApplicationMetricsModel getCurrentStatistics(@RequestParam String vhost, @RequestParam String appName)
	{
		CurrentApplicationMetricsModel current = new CurrentApplicationMetricsModel(vhost, appName);
		current.loadData(getClientSecurity());
		return current;
	}

	/**
	 * The statistics of the period; without a start it is the last hour, and the end is moved
	 * back 10 seconds so the last interval is complete.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/monitoring/historical.jsdata", params = { "vhost", "appName" }, produces = "application/json; charset=utf-8")
	@ResponseBody
	public HistoricApplicationMetricsModel getHistoricalStatistics(@RequestParam String vhost, @RequestParam String appName,
			@RequestParam(required = false) @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssZ") DateTime periodStart,
			@RequestParam(required = false) @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssZ") DateTime periodEnd)
	{
		HistoricApplicationMetricsModel historic = new HistoricApplicationMetricsModel(vhost, appName);
		// Defaults use a UTC now as StatsUtilsDateTime normalizes it, while getMonitoring passes
		// times in the default zone.
		DateTime now = StatsUtilsDateTime.getNormalizedToSeconds(new DateTime(DateTimeZone.UTC));
		historic.setPeriodStart(periodStart != null ? periodStart : now.minusHours(1));
		// The shift applies to a given end too. With no start or end and a now of 12:30:00, the
		// start is 11:30:00 and the end 12:29:50.
		historic.setPeriodEnd(periodEnd != null ? periodEnd.minusSeconds(10) : now.minusSeconds(10));
		historic.loadData(getClientSecurity());
		return historic;
	}
}
