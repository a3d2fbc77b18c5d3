/*
 * Lists the virtual hosts over REST, with GET only, and keeps a static map from each host name to
 * its configuration directory, read from VHosts.xml with environment variables expanded.
 * loadObject loads each host's own VHostConfig and adds a short summary entry for each host that
 * loads. getVHostDir uses the same static map to find per-host files, and the tune config calls it
 * for this.
 */
package com.lanteza.wms.rest.vhosts;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.application.ApplicationsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation="/v1/{server}/vhosts", 
restVerbs="GET",
xmlFilename="VHosts.xml")
@XStreamAlias("Vhosts")
public class VHostsConfig extends ConfigBase
{
	/**
	 * The summary list that is serialized. With XStreamImplicit, its entries appear as repeated
	 * Vhost elements, with no wrapping list element.
	 */
	@JsonProperty("vhosts")
	@XStreamImplicit(itemFieldName="Vhost")
	private List<VHostShortObject> vhosts=new ArrayList<VHostShortObject>();

	/**
	 * Filled by the base loading from the XML list under the VHosts element, one entry per host
	 * keyed by name; it is left out of XStream output.
	 */
	@XStreamOmitField
	@WMSXMLList(xpath="/Root/VHosts",keyxpath="/VHost/Name",keyName="vhost")
	protected List<VHostInVHosts> vHostInVHosts;

	/**
	 * Shared by all instances and stays null until the first load.
	 */
	@XStreamOmitField
	private static HashMap<String, String> vHostDirs=null;
	
	public VHostsConfig()
	{
	}
	
	public List<VHostShortObject> getVhosts2()
	{
		return vhosts;
	}

	public void setVhosts2(List<VHostShortObject> vhosts)
	{
		this.vhosts=vhosts;
	}

	@Override
	public boolean loadObject()
	{
		// The base load runs first, so vHostInVHosts is filled before anything below reads it.
		super.loadObject();
		
		boolean result=true;
		
		// The list is cleared first, so loading the same object again does not duplicate entries.
		vhosts.clear();
		
		if (vHostDirs==null)
			loadVHostDirs();

		Set<String> vhostNames=vHostDirs.keySet();
		
		for (String vhostName : vhostNames)
		{
			VHostConfig vhostConfig=new VHostConfig(vhostName);
			// Each host config is loaded as the same user as this listing.
			vhostConfig.setUser(user);
			boolean tmp=vhostConfig.loadObject();
			// A host whose config fails to load is left out of the list, yet the method still
			// returns true.
			if (tmp)
				vhosts.add(new VHostShortObject(vhostName, vhostConfig.getTestPlayerIPAddress(), vhostConfig.getTestPlayerPort(), vhostConfig.getTestPlayerSSLEnable(), restURI+"/"+vhostName));
		}
		
		return result;
	}
	
	/**
	 * Builds a new map on every call, so hosts that are no longer in the file disappear from the
	 * cache.
	 */
	private static void loadVHostDirs()
	{
		// assigned before loading so the nested loadObject call does not recurse back here
		vHostDirs=new HashMap<String, String>();
		VHostsConfig vhostsConfig=new VHostsConfig();
		vhostsConfig.loadObject();
		if (vhostsConfig.vHostInVHosts!=null)
		{
			for(VHostInVHosts vhost : vhostsConfig.vHostInVHosts)
			{
				String configDir=SystemUtils.expandEnvironmentVariables(vhost.configDir);
				vHostDirs.put(vhost.name, configDir);
			}
		}
	}


	/**
	 * When the name is missing, the file is read again, so a host added since the last load can
	 * still be found; a host that stays unknown re-reads the file on each call.
	 */
	public static String getVHostDir(String vhostName)
	{
		String result=null;
		
		if (vHostDirs==null || !vHostDirs.containsKey(vhostName))
			loadVHostDirs();
		
		if (vHostDirs.containsKey(vhostName))
			result=vHostDirs.get(vhostName);
		
		return result;
	}
	
	public static VHostsConfig getObjectFromREST(WMSClientSecurity security)
	{
		return (VHostsConfig)getObjectFromREST(getUrl(VHostsConfig.class), VHostsConfig.class, security);
	}

	public static void initApplicationInfoCache()
	{
		VHostsConfig vhostsConfig=new VHostsConfig();
		// Loading first ensures vHostDirs is not null before keySet is called on it.
		vhostsConfig.loadObject();
		
		Set<String> vhostNames=vHostDirs.keySet();
		
		for (String vhostName : vhostNames)
			ApplicationsConfig.initApplicationInfoCache(vhostName);
	}

	/**
	 * Maps one VHost entry of VHosts.xml; the {vhost} placeholder in each XPath selects the entry
	 * whose Name matches the value registered under the key.
	 */
	@JsonAutoDetect(JsonMethod.NONE)
	@WMSConfig(restLocation="", 
	restVerbs="",
	xmlFilename="VHosts.xml")
	public static class VHostInVHosts extends ConfigBase
	{
		@JsonProperty("name")
		@XStreamAlias("Name")
		@WMSXMLVariable(xpath="/Root/VHosts/VHost[Name='{vhost}']/Name/text()")
		public String name;

		@JsonProperty("configDir")
		@XStreamAlias("ConfigDir")
		@WMSXMLVariable(xpath="/Root/VHosts/VHost[Name='{vhost}']/ConfigDir/text()")
		public String configDir;
		
		@JsonProperty("connectionLimit")
		@XStreamAlias("ConnectionLimit")
		@WMSXMLVariable(xpath="/Root/VHosts/VHost[Name='{vhost}']/ConnectionLimit/text()")
		public int connectionLimit;
		
		public VHostInVHosts()
		{
		}

		public VHostInVHosts(String vhostName)
		{
			// Registers the host name in the string key map under the key from Severity.toString.
			addToStringKeyMap(Severity.toString(-63 - 46, ""), vhostName);
		}
	}

}
