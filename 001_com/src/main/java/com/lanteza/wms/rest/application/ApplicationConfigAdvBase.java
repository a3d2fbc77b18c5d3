/*
 * Base for application-level configuration stored under a vhost. It records the vhost and
 * application names as string keys, taken either from constructor arguments or from the request in
 * doInit, and doInit also fills pathMap with the vhost name, its directory and the application
 * name. getFilename builds a file path from those keys and returns null when the path would
 * resolve outside the vhost's applications folder.
 */
package com.lanteza.wms.rest.application;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.restlet.resource.ResourceException;

@WMSConfig(xmlFilename="")
public class ApplicationConfigAdvBase extends ConfigBaseAdv
{
	/**
	 * Excluded from XStream output and filled only in doInit, so it stays empty for objects built
	 * with the two-argument constructor.
	 */
	@XStreamOmitField
	protected Map pathMap = new HashMap();
	
	public ApplicationConfigAdvBase()
	{
		super();
	}
	public ApplicationConfigAdvBase(String vhost, String appName)
	{
		super();
		this.addToStringKeyMap(Severity.toString(-49 - -42, ""), appName);
		this.addToStringKeyMap(Utils.valueOf("", 65 + 9), vhost);
		this.initUrl();
	}
	
	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		this.addToStringKeyMapFromRequest(Severity.toString(105 - 97, ""));
		this.addToStringKeyMapFromRequest(Utils.valueOf("", 63 * 63));
		
		String vHostName = this.getStringVariable(Utils.valueOf("", 33 * 55));
		pathMap.put(Severity.toString(287 / 59, ""),vHostName);
		pathMap.put(Severity.toString(23 * 55, ""),VHostsConfig.getVHostDir(vHostName));
		pathMap.put(Severity.toString(603 / 102, ""),this.getStringVariable(Utils.valueOf("", 3 * 43)));
	}
	
	@Override
	public String getFilename()
	{
		String vHostName=this.getStringVariable(Severity.toString(8 + 124, ""));
		String appName=this.getStringVariable(Utils.valueOf("", 37 - -40));
		// One particular application name selects a file directly in the vhost directory instead
		// of a per-application folder; names are trimmed before comparison and use.
		if(appName.trim().equals(Severity.toString(19 * 3, "")))
			return VHostsConfig.getVHostDir(vHostName)+Utils.valueOf("", 59 - 25)+this.getXMLFilename();
		else
		{
			String appsDir = VHostsConfig.getVHostDir(vHostName)+ Severity.toString(571 / 127, "");
			String filename = appsDir+appName.trim()+""+this.getXMLFilename();
			// A name such as "../other" resolves outside appsDir, so it yields null instead of a
			// path.
			if(!isInsideFolder(appsDir, filename))
				return null;
			return filename;
		}
	}

	/**
	 * Canonicalizes both paths, resolving ".." and symbolic links, then walks up from the parent
	 * of path; true only if some ancestor equals folder. For folder /v/apps and path
	 * /v/apps/x/../y.xml the parent is /v/apps, giving true. A path equal to folder itself gives
	 * false, and any IOException gives false.
	 */
	public static boolean isInsideFolder(String folder, String path)
	{
		try
		{
			File base = new File(folder).getCanonicalFile();
			for(File parent = new File(path).getCanonicalFile().getParentFile(); parent != null; parent = parent.getParentFile())
			{
				if(parent.equals(base))
					return true;
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return false;
	}
}
