package com.lanteza.wms.webapp.startupstreams;

import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.vhost.startupstreams.StartupStreamConfig;
import com.lanteza.wms.webapp.AdminUIHelper;
import com.lanteza.wms.webapp.ControllerBase;

import org.restlet.resource.ResourceException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;

/**
 * The virtual host's startup streams: streams the server starts pulling when it starts.
 */
@Controller
public class StartupStreamsController extends ControllerBase
{
	/**
	 * Adds a startup stream that plays streamName into the application instance through the
	 * given media caster type. The response reports a duplicate as a 409 failure.
	 */
	public static WMSResponse addToStartupStreams(String vhost, String appName, String appInstance, String streamName, String mediaCasterType, ModelMap model)
	{
		StartupStreamConfig config = new StartupStreamConfig(vhost, appName, appInstance, streamName);
		config.setMediaCasterType(mediaCasterType);
		WMSResponse resp;
		try
		{
			resp = config.postObjectToREST(AdminUIHelper.getClientSecurity());
		}
		catch (ResourceException e)
		{
			resp = new WMSResponse();
			resp.success = false;
			resp.message = e.getMessage();
		}
		// The response is put in the model under "response" whether the call succeeded or failed.
		model.put("response", resp);
		return resp;
	}
}
