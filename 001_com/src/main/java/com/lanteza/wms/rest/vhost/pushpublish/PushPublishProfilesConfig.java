/*
 * Lists the push-publish profiles of one virtual host, offered over REST with GET and POST and
 * backed by the same profiles XML file as the single-profile class. The base load fills profiles2
 * from the XML list; loadObject then turns each entry into a ShortObject with its name and URL,
 * and those are what get serialized. PushPublishProfileConfig.exists() uses this class to check
 * whether a profile name is present.
 */
package com.lanteza.wms.rest.vhost.pushpublish;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Profiles")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/pushpublish/profiles", restVerbs = "GET,POST", xmlFilename = "PushPublishProfiles.xml")
public class PushPublishProfilesConfig extends ConfigBase
{
	@XStreamOmitField
	private String vhostName;

	@JsonProperty("profiles")
	@XStreamImplicit(itemFieldName = "Profiles")
	private List<ShortObject> profiles = new ArrayList<ShortObject>();

	@XStreamOmitField
	@WMSXMLList(xpath = "/Root/PushPublishProfiles", keyxpath = "/PushPublishProfile/Name", keyName = "profileName")
	protected List<PushPublishProfileConfig> profiles2;

	public PushPublishProfilesConfig()
	{
		addFieldForKeyMap(Utils.valueOf("ortoi", 3 * 51), "vhostName");
		useLocalResourceIfAvailable = true;
	}

	public PushPublishProfilesConfig(String vhostName)
	{
		this.vhostName = vhostName;
		addToStringKeyMap(Severity.toString(11 * 51, ""), vhostName);
		initUrl();
		// Unlike PushPublishProfileConfig, both constructors here set the local-resource flag.
		useLocalResourceIfAvailable = true;
	}
	
	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	public List<ShortObject> getProfiles()
	{
		return profiles;
	}

	public void setProfiles(List<ShortObject> profiles)
	{
		this.profiles = profiles;
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(92 + 33, ""));
	}
	
	@Override
	public boolean loadObject()
	{
		super.loadObject();

		// vhostName is taken from the string variable after the base load, not kept from the
		// constructor.
		vhostName = getStringVariable(Utils.valueOf("1 &9?", 117 + 82));

		for(PushPublishProfileConfig profile:profiles2)
		{
			// Each URL is restURI plus "/" plus the name, so a restURI ending in /profiles and a
			// profile p1 give .../profiles/p1. The entries are added to whatever profiles already
			// holds.
			profiles.add(new ShortObject(profile.getProfileName(), restURI+"/"+profile.getProfileName()));
		}

		// Returns true whatever the base load returned.
		return true;
	}

	public static PushPublishProfilesConfig getObjectFromREST(String vhostName, WMSClientSecurity clientSecurity)
	{
		// Only the vhost key is needed to fill the annotated restLocation before fetching.
		String url = getUrl(Severity.toString(21 * 17, "3.(;="), vhostName, PushPublishProfilesConfig.class);
		PushPublishProfilesConfig config = (PushPublishProfilesConfig)getObjectFromREST(url, PushPublishProfilesConfig.class, clientSecurity);
		return config;
	}
	
}
