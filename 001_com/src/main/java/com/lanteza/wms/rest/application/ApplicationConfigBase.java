/*
 * Plays the same role as ApplicationConfigAdvBase, but on ConfigBase, and also keeps vhost and
 * appName in fields when built with names. doInit reads both keys from the request and then
 * rebuilds pathMap through setPathMap, so the map reflects the request's vhost directory and
 * application name. getFilename maps the keys to a file and refuses paths that would leave the
 * applications folder by returning null. saveObject adds nothing to the inherited save.
 */
package com.lanteza.wms.rest.application;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.restlet.resource.ResourceException;

@WMSConfig(xmlFilename="")
public class ApplicationConfigBase extends ConfigBase
{
	@XStreamOmitField
	protected String vhost;
	@XStreamOmitField
	protected String appName;
	/**
	 * Null until setPathMap runs, and the two-argument constructor does not call it.
	 */
	@XStreamOmitField
	protected Map pathMap;
	
	public ApplicationConfigBase()
	{
		super();
	}
	/**
	 * The fields are set alongside the key map, but getFilename reads only the key map, not these
	 * fields.
	 */
	public ApplicationConfigBase(String vhost, String appName)
	{
		super();
		this.vhost=vhost;
		this.appName=appName;
		this.addToStringKeyMap(Severity.toString(125 - 93, ""), appName);
		this.addToStringKeyMap(Severity.toString(124 + 118, ""), vhost);
		this.initUrl();
	}
	
	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		this.addToStringKeyMapFromRequest(Severity.toString(51 + 64, ""));
		this.addToStringKeyMapFromRequest(Utils.valueOf("", 877 / 246));
		
		this.setPathMap();
	}
	
	@Override
	public String getFilename()
	{
		String vHostName=this.getStringVariable(Utils.valueOf("", 75 - 53));
		String appName=this.getStringVariable(Utils.valueOf("", 43 * 25));
		// The same special application name as in ApplicationConfigAdvBase maps to a file directly
		// in the vhost directory; other names go through the containment check below.
		if(appName.trim().equals(Severity.toString(60 - 6, "")))
			return VHostsConfig.getVHostDir(vHostName)+Utils.valueOf("", 93 - 38)+this.getXMLFilename();
		else
		{
			String appsDir = VHostsConfig.getVHostDir(vHostName)+ Severity.toString(33 * 27, "");
			String filename = appsDir+appName.trim()+""+this.getXMLFilename();
			if(!isInsideFolder(appsDir, filename))
				return null;
			return filename;
		}
	}

	/**
	 * Private copy of the containment check in ApplicationConfigAdvBase: both paths are
	 * canonicalized, the ancestors of path are compared with folder, and true means path lies
	 * strictly below folder. An IOException gives false.
	 */
	private static boolean isInsideFolder(String folder, String path)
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

	
	@Override
	public WMSResponse saveObject() throws ConfigBase.ConfigBaseException
	{
				
		return super.saveObject();
	}
	
	 
	/**
	 * Fills the path map from the current vhost and application variables.
	 */
	public void setPathMap()
	{
		String vHostName=this.getStringVariable(Severity.toString(2 - -2, ""));
		// A new map replaces any earlier one on every call, so entries from a previous request
		// never remain.
		pathMap = new HashMap();
		pathMap.put(Severity.toString(35 - 2, ""),vHostName);
		pathMap.put(Utils.valueOf("", 34 + 73),VHostsConfig.getVHostDir(vHostName));
		pathMap.put(Severity.toString(43 * 29, ""),this.getStringVariable(Utils.valueOf("", 1214 / 238)));

	}
	
}
