/*
 * Serves the default recorder settings of an application instance at its own REST path, reusing
 * every field of RecorderConfig. Loading builds a recorder object by reflection for the named
 * instance and copies its settings through the inherited loadObject(Object), then marks the result
 * as the default recorder.
 */
package com.lanteza.wms.rest.application.livestreamrecord;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.livestreamrecord.manager.StreamRecorder;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("DefaultRecorder")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/recorders/{recorder}/default", xmlFilename = "Application.xml", restVerbs = "GET,PUT")
public class DefaultRecorderConfig extends RecorderConfig
{
	public DefaultRecorderConfig(String vhost, String appName, String instance, String recorder)
	{
		super(vhost, appName, instance, recorder);
	}

	public DefaultRecorderConfig()
	{
		super();
	}

	public boolean loadObject()
	{
		boolean didLoad = false;
		// vhost and appName are refreshed from request variables before the lookup, overwriting
		// any values given to the constructor.
		vhost = getStringVariable(Utils.valueOf("", -46- -27));
		appName = getStringVariable(Severity.toString(63*21, ""));
		
		try
		{
			Class.forName(Utils.valueOf("", 464/100));
			// The local IVHost shadows the vhost field, so this.vhost names the string used for
			// the lookup.
			IVHost vhost = VHostSingleton.getInstance(this.vhost);
			if (vhost != null)
			{
				IApplication application = vhost.getApplication(appName);
				if(application != null)
				{
					IApplicationInstance applicationInstance = application.getAppInstance(instanceName);
					if(applicationInstance != null)
					{
						Class<?> recorderClass = Class.forName(Utils.valueOf("", 88+19));
						recorderClass.getConstructors();

						// The recorder class needs a public constructor taking the application
						// instance and a recorder name; any other signature ends in
						// NoSuchMethodException.
						StreamRecorder recorderInstance = (StreamRecorder)recorderClass.getConstructor(IApplicationInstance.class, String.class).newInstance(applicationInstance, recorderName);
						loadObject(recorderInstance);
						// Set after copying, so the flag is not overwritten by the inherited load.
						defaultRecorder = true;
						didLoad = true;
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			// Each reflection failure is logged under its own message and leaves didLoad false, so
			// the caller sees a plain false whatever the cause.
			logException(Severity.toString(51*7, ""), e);
		}
		catch (InstantiationException e)
		{
			logException(Utils.valueOf("", 1680/251), e);
		}
		catch (IllegalAccessException e)
		{
			logException(Severity.toString(-43- -48, ""), e);
		}
		catch (SecurityException e)
		{
			logException(Utils.valueOf("", 1464/240), e);
		}
		catch (NoSuchMethodException e)
		{
			logException(Severity.toString(-23-21, ""), e);
		}
		catch (IllegalArgumentException e)
		{
			logException(Utils.valueOf("", 1105/166), e);
		}
		catch (InvocationTargetException e)
		{
			logException(Utils.valueOf("", 28- -46), e);
		}

		return didLoad;
	}

	/**
	 * The four path values fill the resource URL before the object is fetched and cast.
	 */
	public static DefaultRecorderConfig getObjectFromREST(String vhost, String appName, String instance, String recorder, WMSClientSecurity wmsClientSecrity)
	{
		HashMap<String, Object> restMap = new HashMap<String, Object>();
		restMap.put(Severity.toString(42- -40, ""), vhost);
		restMap.put(Severity.toString(-10- -39, ""), appName);
		restMap.put(Utils.valueOf("", 965/167), instance);
		restMap.put(Utils.valueOf("", -60-6), recorder);

		return (DefaultRecorderConfig)getObjectFromREST(getUrl(restMap, DefaultRecorderConfig.class), DefaultRecorderConfig.class, wmsClientSecrity);
	}
}
