/*
 * Holds the editable URI of one stream file and moves it between the form and a REST configuration
 * object. The constructor or loadRESTObjects picks an application-level or virtual-host-level
 * config by whether appName is non-empty. loadUIData copies the config's URI into the form field,
 * and commitUIData writes the trimmed field back. setFieldsToSave marks "uri" in both the model's
 * save list and the config. isValid only requires the URI once that list exists, so a save must
 * call commitUIData and setFieldsToSave before validation.
 */
package com.lanteza.wms.webapp.streamfiles;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.streamfiles.StreamFileAppConfig;
import com.lanteza.wms.rest.vhost.streamfiles.StreamFileConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

/**
 * Form model of one stream file (name.stream), the URI of a source the server can pull. A
 * non-empty application name selects the application's stream files, otherwise the virtual
 * host's.
 */
public class StreamFileModel extends ModelBase
{
	protected String vhost;
	protected String appName;
	protected String appType;
	protected String streamName;
	protected String uri;

	/**
	 * Null after the no-argument constructor; commitUIData and setFieldsToSave dereference it, so
	 * the four-argument constructor or loadRESTObjects must have set it first.
	 */
	@Valid
	protected StreamFileConfig streamFileConfig = null;

	public StreamFileModel()
	{
	}

	public StreamFileModel(String vhost, String appName, String appType, String streamName)
	{
		this.vhost = vhost;
		this.appName = appName;
		this.appType = appType;
		this.streamName = streamName;
		// A null or empty appName both fall to the virtual host branch; an appName such as "live"
		// gives a StreamFileAppConfig.
		if (appName != null && !appName.isEmpty())
			streamFileConfig = new StreamFileAppConfig(vhost, appName, streamName);
		else
			streamFileConfig = new StreamFileConfig(vhost, streamName);
	}

	public String getVhost()
	{
		return vhost;
	}

	public void setVhost(String vhost)
	{
		this.vhost = vhost;
	}

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getAppType()
	{
		return appType;
	}

	public void setAppType(String appType)
	{
		this.appType = appType;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean retVal)
	{
		// Checked only when "uri" is in the save list; a null, empty or whitespace-only URI such
		// as "  " fails as required, and the base class still runs with retVal false.
		if (saveFieldList != null && saveFieldList.contains("uri") && (uri == null || uri.trim().isEmpty()))
		{
			addErrorMessage(context, "uri", "{common.required}");
			retVal = false;
		}
		return super.isValid(context, retVal);
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(streamFileConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		if (appName != null && !appName.isEmpty())
			streamFileConfig = StreamFileAppConfig.getObjectFromREST(vhost, appName, streamName, getClientSecurity());
		else
			streamFileConfig = StreamFileConfig.getObjectFromREST(vhost, streamName, getClientSecurity());
		return streamFileConfig != null;
	}

	@Override
	public long getDataVersion()
	{
		return parseVersion(streamFileConfig);
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		if (streamFileConfig != null)
			uri = streamFileConfig.getUri();
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		// A value with surrounding spaces is stored without them; a null field stays null.
		streamFileConfig.setUri(uri == null ? null : uri.trim());
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("uri");
		streamFileConfig.addToSaveFieldList("uri");
	}
}
