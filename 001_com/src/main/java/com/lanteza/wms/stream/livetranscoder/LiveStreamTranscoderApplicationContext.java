/*
 * Holds transcoder settings for one application instance: a template name and the template and
 * profile directories, each an empty string until set.
 */
package com.lanteza.wms.stream.livetranscoder;

import com.lanteza.wms.application.IApplicationInstance;

public class LiveStreamTranscoderApplicationContext
{
	private IApplicationInstance appInstance = null;
	private String templateName = "";
	private String templateDir = "";
	private String profileDir = "";

	/**
	 * appInstance is fixed here and read only by toString, where a null instance shows as an empty
	 * string.
	 */
	public LiveStreamTranscoderApplicationContext(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public String getTemplateDir()
	{
		return templateDir;
	}

	public void setTemplateDir(String templateDir)
	{
		this.templateDir = templateDir;
	}

	public String getProfileDir()
	{
		return profileDir;
	}

	public void setProfileDir(String profileDir)
	{
		this.profileDir = profileDir;
	}

	@Override
	public String toString()
	{
		return "LiveStreamTranscoderApplicationContext[" + (appInstance == null ? "" : appInstance.getContextStr()) + " templateName:" + templateName + " templateDir:" + templateDir + " profileDir:" + profileDir + "]";
	}
}
