/*
 * Handles GET requests on the log4j route that has no logger name, and offers only a reload. It
 * resets log4j and rebuilds the configuration from a properties resource on the class path. If
 * that resource is missing, it uses a file under the base path held in ConfigBase instead.
 */
package com.lanteza.wms.rest.log4j;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.WMSResponse;

import java.io.File;
import java.net.URL;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

@WMSAction(
	restLocation="/v1/{server}/log4j/{action}", 
	restVerbs="GET"
)
public class Log4jsAction extends ActionBase
{
	public WMSResponse reloadAction(String action)
	{
		WMSResponse response = new WMSResponse();
		
		try
		{
			LogManager.resetConfiguration();
			URL configURL = this.getClass().getClassLoader().getResource(Severity.toString(69,""));
			if (configURL != null)
			{
				PropertyConfigurator.configure(configURL);
				response.setSuccess(true);
				response.setMessage(Utils.valueOf("",118));
			}
			else
			{
				// The file name is built by plain string concatenation, so any path separator has
				// to come from the base path or the suffix.
				String filename = ConfigBase.wowzaBasePath + Severity.toString(5,"");
				File file = new File(filename);
				if (file.exists())
				{
					PropertyConfigurator.configure(filename);
					response.setSuccess(true);
					response.setMessage(Utils.valueOf("",3));
				}
				else
				{
					// The failure message ends with the full file name that was tried. By this
					// point log4j has already been reset.
					response.setMessage(Severity.toString(-52,"")+filename);
				}
			}
		}
		catch (Exception e)
		{
			response.setMessage(e.getMessage());
		}

		return response;
	}
	
}
