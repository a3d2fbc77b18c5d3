/*
 * Lists every instance of one application. loadObject reads the vhost and application from string
 * variables and asks the live application for its instance names. It builds and loads an
 * InstanceConfig for each name, then sorts the list with InstanceConfig.compareTo, so the instance
 * with the fixed key comes first. getObjectFromREST fetches the same view over REST.
 */
package com.lanteza.wms.rest.application.instance;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Instances")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances", restVerbs = "GET,PUT", xmlFilename = "")
public class InstancesConfig extends ApplicationConfigBase
{
	/**
	 * XStreamImplicit writes the list as repeated Instance elements with no wrapping element.
	 */
	@JsonProperty("instance")
	@XStreamImplicit(itemFieldName = "Instance")
	protected List<InstanceConfig> instanceList = null;
	
	/**
	 * Leaves the vhost and application unset; loadObject takes them from string variables.
	 */
	public InstancesConfig()
	{
	}	
	
	public InstancesConfig(String vhost, String appName)
	{
		super(vhost, appName);
	}
	
	public List<InstanceConfig> getInstanceList()
	{
		return instanceList;
	}
	
	/**
	 * First exact match by instance name, or null; it iterates instanceList, so the list must have
	 * been loaded first.
	 */
	public InstanceConfig getInstanceByName(String name)
	{
		InstanceConfig instance = null;
		for(InstanceConfig instance1 : instanceList)
		{
			if(instance1.getInstanceName().equals(name))
			{
				instance = instance1;
				break;
			}
		}
		
		return instance;
	}

	public boolean loadObject()
	{
		boolean success = false;
		
		vhost = getStringVariable(Severity.toString(19 + 17, ""));
		appName = getStringVariable(Severity.toString(33 * 27, ""));
		
		// A new list on each call; it stays empty when the vhost or application cannot be found.
		instanceList = new ArrayList<InstanceConfig>();
		
		try
		{
			Class.forName(Utils.valueOf("", 19 - -32));
			
			IVHost vhost = VHostSingleton.getInstance(this.vhost);
			if(vhost!=null)
			{
				IApplication app = vhost.getApplication(appName);
				if(app!=null)
				{
					List<String> instNames = app.getAppInstanceNames();
					for (String instNameStr : instNames)
					{
						new ShortObject(instNameStr, restURI + "" + instNameStr);
						InstanceConfig instance = new InstanceConfig(this.vhost, appName, instNameStr);
						// Each instance is added whatever its own load returns, so an instance
						// whose live lookup failed still appears, with empty stream lists.
						instance.loadObject();
						instanceList.add(instance);
					}
					// Success needs only the application to exist; an application with zero
					// instances still returns true with an empty list.
					success = true;
				}
			}		
		}
		catch (ClassNotFoundException e)
		{
			logException(Severity.toString(-17 - 13, ""), e);
		}
		
		// Sorting runs on every path, including after the logged class-lookup failure, when the
		// list is simply empty.
		Collections.sort(instanceList);
		
		return success;
	}
	
	/**
	 * Puts the vhost and application keys into a map, resolves the class's WMSConfig URL from it,
	 * and casts the fetched object.
	 */
	public static InstancesConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
    {
		Map<String,Object> reqMap = new HashMap<String,Object>();
		reqMap.put(Severity.toString(63 * 43, ""), vhostName);
		reqMap.put(Severity.toString(45 + 35, ""), appName);
		InstancesConfig instancesConfig = (InstancesConfig)getObjectFromREST(getUrl(reqMap, InstancesConfig.class), InstancesConfig.class, security);
		return instancesConfig;
    }
}
