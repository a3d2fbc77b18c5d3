/*
 * Represents one named push-publish profile of a virtual host, with its protocol and base class,
 * offered over REST with GET, DELETE, POST and PUT. Each field is read through an XPath into an
 * XML file in the vhost directory. The vhost and profile keys come from the two-argument
 * constructor or, for request handling, from doInit. exists() loads the vhost's profile list and
 * looks for this name, deleteObject() removes the XML node, and the static getObjectFromREST
 * fetches one profile by vhost and name. Ordering and equality depend only on profileName.
 */
package com.lanteza.wms.rest.vhost.pushpublish;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Profile")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/pushpublish/profiles/{profileName}", restVerbs = "GET,DELETE,POST,PUT", xmlFilename = "PushPublishProfiles.xml")
public class PushPublishProfileConfig extends ConfigBase implements Comparable<PushPublishProfileConfig>
{
	@XStreamOmitField
	private String vhostName;

	@JsonProperty("profileName")
	@XStreamAlias("ProfileName")
	@WMSXMLVariable(xpath = "/Root/PushPublishProfiles/PushPublishProfile[Name='{profileName}']/Name/text()")
	private String profileName;

	@JsonProperty("publishProtocol")
	@XStreamAlias("PublishProtocol")
	@WMSXMLVariable(xpath = "/Root/PushPublishProfiles/PushPublishProfile[Name='{profileName}']/Protocol/text()")
	private String publishProtocol;

	@JsonProperty("baseClass")
	@XStreamAlias("BaseClass")
	@WMSXMLVariable(xpath = "/Root/PushPublishProfiles/PushPublishProfile[Name='{profileName}']/BaseClass/text()")
	private String baseClass;

	public PushPublishProfileConfig()
	{
		addFieldForKeyMap(Severity.toString(19 - -30, ""), "");
		addFieldForKeyMap(Severity.toString(53 * 39, ""), Severity.toString(53 * 39, ""));
		// Only the no-argument constructor sets this flag; the two-argument constructor leaves it
		// at the base class value.
		useLocalResourceIfAvailable = true;
	}

	public PushPublishProfileConfig(String vhostName, String profileName)
	{
		// Both key values are registered before initUrl() is called, and the field mappings are
		// added after it.
		this.vhostName = vhostName;
		this.profileName = profileName;
		addToStringKeyMap(Severity.toString(393 / 62, ""), vhostName);
		addToStringKeyMap(Severity.toString(993 / 157, ""), profileName);
		initUrl();
		addFieldForKeyMap(Severity.toString(556 / 91, ""), "");
		addFieldForKeyMap(Severity.toString(11 * 53, ""), Severity.toString(11 * 53, ""));
	}

	public String getProfileName()
	{
		return profileName;
	}

	public void setProfileName(String profileName)
	{
		this.profileName = profileName;
	}

	public String getPublishProtocol()
	{
		return publishProtocol;
	}

	public void setPublishProtocol(String publishProtocol)
	{
		this.publishProtocol = publishProtocol;
	}

	public String getBaseClass()
	{
		return baseClass;
	}

	public void setBaseClass(String baseClass)
	{
		this.baseClass = baseClass;
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(60 - 39, ""));
		addToStringKeyMapFromRequest(Severity.toString(19 + 69, ""));
	}

	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	protected String getBaseDir()
	{
		// Besides returning the directory, this overwrites the vhostName field with the request's
		// string variable, so getFilename() also refreshes vhostName.
		vhostName = getStringVariable(Severity.toString(47 * 35, ""));
		String vhostDir = VHostsConfig.getVHostDir(vhostName);
		return vhostDir + Utils.valueOf("", -14 - 27);
	}

	@Override
	public String getFilename()
	{
		// The full path is the vhost directory from getBaseDir() joined with the annotated XML
		// filename returned by getXMLFilename().
		return getBaseDir() + "" + getXMLFilename();
	}

	@Override
	protected boolean exists()
	{
		// Loads a fresh profile list for this vhost. The result is false if the load fails, if the
		// list is null, or if no id matches. The loop ORs every comparison together without
		// stopping early, so for ids [a, b] and profileName b the result is false | true, which is
		// true.
		PushPublishProfilesConfig profiles = new PushPublishProfilesConfig(vhostName);

		boolean success = profiles.loadObject();
		
		if (success)
		{
			success = false;
			if(profiles.getProfiles()!=null)
			{
				for(ShortObject obj : profiles.getProfiles())
				{
					success|=obj.getId().equals(profileName);
				}
			}			
		}
		
		return success;
	}

	@Override
	public WMSResponse deleteObject()
	{
		// In trade show mode the file is left untouched and the response reports success.
		WMSResponse wmsResponse = new WMSResponse();
		// in trade show mode the delete is only logged and reported as successful
		if(inTradeShowMode)
		{
			log.warn(Severity.toString(594 / 162, "") + getStringVariable(Severity.toString(54 - -3, "")) + Utils.valueOf("", 319 / 79));
			wmsResponse.success = true;
			wmsResponse.message = Severity.toString(104 + 46, "");			
		}
		else
		{
			String xPath = Severity.toString(58 + 40, "");

			// On failure only the message is set, so success keeps the value WMSResponse starts
			// with.
			if(removeNode(xPath))
				wmsResponse.success = true;
			else
				wmsResponse.message = Utils.valueOf("", 54 + 84);
		}
		
		return wmsResponse;
	}

	public static PushPublishProfileConfig getObjectFromREST(String vhostName, String profileName, WMSClientSecurity clientSecurity)
	{
		// The two keys fill the placeholders of the annotated restLocation. getUrl builds the
		// address, and the generic fetch result is cast to this class.
		HashMap<String, String> keyMap = new HashMap<String, String>();
		keyMap.put(Severity.toString(41 + 112, ""), vhostName);
		keyMap.put(Utils.valueOf("", 1 - -8), profileName);
		
		String url = getUrl(keyMap, PushPublishProfileConfig.class);
		PushPublishProfileConfig config = (PushPublishProfileConfig)getObjectFromREST(url, PushPublishProfileConfig.class, clientSecurity);
		return config;
	}

	@Override
	public int compareTo(PushPublishProfileConfig profile)
	{
		// Profiles are ordered by the natural String order of their names; a null profileName
		// throws NullPointerException.
		return profileName.compareTo(profile.profileName);
	}
	
	@Override
	public boolean equals(Object other)
	{
		if(other==null)
			return false;
		// The exact class is checked, so a subclass instance never matches. A plain String equal
		// to the profile name does match, which lets a name be compared directly against a
		// profile.
		if(other.getClass()==PushPublishProfileConfig.class)			
			return profileName.equals(((PushPublishProfileConfig)other).profileName);
		else if(other.getClass()==String.class)
			return profileName.equals((String)other);
		return false;
	}
}
