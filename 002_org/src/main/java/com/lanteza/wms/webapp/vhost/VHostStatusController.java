/*
 * Spring MVC controller for the vhost monitoring page and its JSON data endpoints.
 * getMonitoringHome loads the server settings and, only when statistics are enabled, merges the
 * attributes built by getVHostModel into the view model. getVHostModel fetches current statistics
 * over REST and embeds a day of history, built by getVHostStatisticsAsJSON and serialized with the
 * shared ObjectMapper, as a JSON string. getVHostStatisticsAsJSON doubles as a public endpoint and
 * as that internal helper.
 */
package com.lanteza.wms.webapp.vhost;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.rest.stats.CurrentVHostStatistics;
import com.lanteza.wms.stats.utils.StatsUtilsDateTime;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.server.HistoricVHostMetricsModel;
import com.lanteza.wms.webapp.server.ServerModel;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class VHostStatusController extends ControllerBase 
{

	/**
	 * One mapper per controller instance, reused by getVHostModel on every request to turn the
	 * historic metrics model into the "series" string.
	 */
	private ObjectMapper om = new ObjectMapper();
	private ObjectWriter writer = om.writer();
	
	@RequestMapping(method = RequestMethod.GET, value="/server/vhost/monitor.htm", params="vhost")
	public String getMonitoringHome(@RequestParam String vhost, ModelMap model) {
		
		String retVal = "server/vhostsetup/ViewStatus";
		
		ServerModel server = new ServerModel(vhost);
		server.loadUIData();
		model.put("statsEnabled", server.isStatsEnabled());
		model.put("vhost", vhost);
		
		// With statistics disabled the view gets only statsEnabled and vhost, and no REST calls
		// are made.
		if (!server.isStatsEnabled())
			return retVal;
		
		try {
			model.addAllAttributes(getVHostModel(vhost));
		} catch(Exception ex) {
			// Any exception from building the model replaces the status view with the view name
			// GetErrorMsg returns.
			return GetErrorMsg(ex, model);
		}
		
		return retVal;
	}
	
	@RequestMapping(method = RequestMethod.GET, value="/server/vhost/vhost.jsdata", params="vhost", produces = { "application/json; charset=utf-8" })
	public @ResponseBody Map getServerStatisticsAsJSON(@RequestParam String vhost) {
		ModelMap model = new ModelMap();
		try {
			model.put("vhost", CurrentVHostStatistics.getObjectFromREST(vhost, getClientSecurity()));
		} catch(Exception ex) {
			// Any failure yields an empty JSON object instead of an error status, so the client
			// cannot tell a missing vhost from other errors.
			return Collections.EMPTY_MAP;
		}
		
		return model;
	}
	
	private ModelMap getVHostModel(String vhost) throws JsonGenerationException, JsonMappingException, IOException
	{
		ModelMap model = new ModelMap();
		
		try {
			model.put("vhost", CurrentVHostStatistics.getObjectFromREST(vhost, getClientSecurity()));
			model.put("vhostName", vhost);
			// The two DateTime arguments are passed as periodStart then periodEnd, so start is one
			// day earlier and end is now, minus 10 seconds.
			model.put("series", om.writeValueAsString(getVHostStatisticsAsJSON(vhost, new DateTime().minusDays(1), new DateTime())));
		} catch(ResourceException e) {
			WMSLogger.getLogger(getClass()).warn(String.format("Error retrieving statistics for vhost %s: %s", vhost, e.getStatus().getCode()), e);
			// A 404 from the REST call becomes the plain text "VHost not available"; any other
			// status object is put into the model as it is.
			if (e.getStatus() != null && e.getStatus().getCode() != Status.CLIENT_ERROR_NOT_FOUND.getCode())
				model.put("error", e.getStatus());
			else
				model.put("error", "VHost not available");
		}
		
		return model;
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/server/vhost/historical.jsdata", produces = { "application/json; charset=utf-8" })
	public @ResponseBody HistoricVHostMetricsModel getVHostStatisticsAsJSON(
			@RequestParam String vhost,
			@RequestParam(required=false) @DateTimeFormat(pattern="yyyy-MM-dd'T'HH:mm:ssZ") DateTime periodStart,
			@RequestParam(required=false) @DateTimeFormat(pattern="yyyy-MM-dd'T'HH:mm:ssZ") DateTime periodEnd) 
					throws JsonGenerationException, JsonMappingException, IOException
	{
		HistoricVHostMetricsModel model = new HistoricVHostMetricsModel(vhost);
		// now is taken in UTC and normalized by StatsUtilsDateTime, so both defaults below are
		// derived from the same instant.
		DateTime now = StatsUtilsDateTime.getNormalizedToSeconds(new DateTime(DateTimeZone.UTC));

		// Without parameters the window is the last hour: for now = 12:00:00, start is 11:00:00
		// and end is 11:59:50.
		if (periodStart != null)
			model.setPeriodStart(periodStart);
		else
			model.setPeriodStart(now.minusHours(1));
		// The 10-second offset is applied to a caller-supplied end as well, so periodEnd=12:00:00
		// is stored as 11:59:50.
		if (periodEnd != null)
			model.setPeriodEnd(periodEnd.minusSeconds(10));
		else
			model.setPeriodEnd(now.minusSeconds(10));
		
		// loadData runs only after both bounds are set, because the query window comes from them.
		model.loadData(getClientSecurity());
		
		return model;
	}
}
