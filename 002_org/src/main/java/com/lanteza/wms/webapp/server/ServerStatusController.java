/*
 * Serves the server monitoring page and two JSON endpoints, one for current and one for historic
 * server metrics. The page handler first asks ServerModel whether statistics are enabled. Only if
 * they are does it load current metrics and the last hour of history, writing the history into the
 * page as a JSON string through the shared ObjectWriter. The JSON endpoints return the metric
 * models for Spring to serialize.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.stats.utils.StatsUtilsDateTime;
import com.lanteza.wms.webapp.ControllerBase;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ServerStatusController extends ControllerBase {

	private ObjectMapper om = new ObjectMapper();
	private ObjectWriter writer = om.writer();

	/*
	 *	Monitoring
	 */
	
	@RequestMapping(method = RequestMethod.GET, value = "/server/monitoring/view.htm")
	public String getMonitoringHome(ModelMap model) 
	{
		String retVal = "server/monitoring/index";
		
		
		// The model is used here only to read the statistics flag; when the flag is off, the page
		// is shown without metrics.
		ServerModel server = new ServerModel(null);
		server.loadUIData();
									
		model.put("statsEnabled", server.isStatsEnabled());
		if (!server.isStatsEnabled())
		{
			return retVal;
		}
		
		try 
		{
			CurrentMetricsModel ssm = new CurrentMetricsModel();
			ssm.loadData(getClientSecurity());
						
			model.put("machine", ssm.getMachineMetrics());
			model.put("serverName", ssm.getServerName());
			DateTime now = new DateTime();
			// The last hour is embedded as a JSON string so the page has history without a second
			// request; the called method moves the end back 10 seconds.
			model.put("series", writer.writeValueAsString(getServerStatisticsAsJSON(now.minusHours(1), now)));
			
		} catch (Exception ex) 
		{
			// Any failure while loading or serializing metrics returns the error view from
			// GetErrorMsg instead.
			return GetErrorMsg(ex, model);
		}

		return retVal;		
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/monitoring/server.jsdata", produces = "application/json; charset=utf-8")
	@ResponseBody
	public CurrentMetricsModel getServerStatisticsAsJSON() throws JsonGenerationException, JsonMappingException, IOException 
	{
        CurrentMetricsModel model = new CurrentMetricsModel();
        model.loadData(getClientSecurity());
		return model;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/monitoring/historical.jsdata", produces = "application/json; charset=utf-8")
	@ResponseBody
	public HistoricServerMetricsModel getServerStatisticsAsJSON(
			@RequestParam(required = false) @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssZ") DateTime periodStart,
			@RequestParam(required = false) @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ssZ") DateTime periodEnd) throws JsonGenerationException, JsonMappingException, IOException 
	{
		HistoricServerMetricsModel model = new HistoricServerMetricsModel();
    	// UTC time truncated to whole seconds, used for either bound that is missing.
    	DateTime now = StatsUtilsDateTime.getNormalizedToSeconds(new DateTime(DateTimeZone.UTC));
		if (periodStart != null)
			model.setPeriodStart(periodStart);
		else
			model.setPeriodStart(now.minusHours(1));
		    		
		
		// The end is always moved 10 seconds earlier; with no parameters at 12:00:00, the range is
		// 11:00:00 to 11:59:50.
		if (periodEnd != null)
			model.setPeriodEnd(periodEnd.minusSeconds(10));
		else
			model.setPeriodEnd(now.minusSeconds(10));
		
		model.loadData(getClientSecurity());

		return model;
	}
}
