/*
 * Lists the push-publish profiles of one virtual host as a REST resource backed by the same XML
 * file as the single-profile class. The WMSXMLList annotation maps profiles2 to entries under
 * /Root/PushPublishProfiles, keyed by each PushPublishProfile Name as profileName. loadObject
 * turns each entry into a name-and-URI ShortObject in profileList, which is what JSON exposes and
 * what PushPublishProfileConfig.exists scans. Keys come from the constructor or from doInit.
 */
package com.lanteza.wms.rest.pushpublish;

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
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@XStreamAlias("Profiles")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/pushpublish/profiles", restVerbs="GET,POST", xmlFilename="PushPublishProfiles.xml")
@JsonAutoDetect(JsonMethod.NONE)
public class PushPublishProfilesConfig extends ConfigBase 
{
    @XStreamOmitField
    private String vhostName = null;

    /**
     * The list exposed to clients: it appears as "profiles" in JSON and as implicit "Profiles"
     * items in XStream.
     */
    @JsonProperty("profiles")
    @XStreamImplicit(itemFieldName = "Profiles")
    private List<ShortObject> profileList = new ArrayList<ShortObject>();

	/**
	 * Holds the full profile configurations read from XML; it is omitted from XStream output and
	 * is read only by loadObject.
	 */
	@XStreamOmitField
    @WMSXMLList(xpath = "/Root/PushPublishProfiles", keyxpath = "/PushPublishProfile/Name", keyName = "profileName")
    protected List<PushPublishProfileConfig> profiles2;
    
    public PushPublishProfilesConfig()
    {
    	super();
        addFieldForKeyMap(Severity.toString(12,""), "vhostName");
        useLocalResourceIfAvailable = true;
    }
    /**
     * Builds an instance for one virtual host; the key-map entry is added before initUrl runs.
     */
    public PushPublishProfilesConfig(String vhostName)
    {
    	super();
        this.vhostName = vhostName;
        addToStringKeyMap(Severity.toString(6,"pogz~"), vhostName);
        initUrl();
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
		return profileList;
	}
	public void setProfiles(List<ShortObject> profileList) 
	{
		this.profileList = profileList;
	}

	@Override
    protected void doInit() throws ResourceException
    {
    	super.doInit();
        addToStringKeyMapFromRequest(Utils.valueOf("",14));
    }

	/**
	 * Runs the base load, refreshes vhostName from the request variables, then adds one
	 * ShortObject per profile. For a profile "p1" under a restURI ending in "/profiles", the entry
	 * is id "p1" with URI ".../profiles/p1". This method always returns true.
	 */
	@Override
    public boolean loadObject()
    {
    	super.loadObject();
    	
		vhostName = getStringVariable(Utils.valueOf("pogz~",6));

		Iterator<PushPublishProfileConfig> privateProfiles = profiles2.iterator();
    	while(privateProfiles.hasNext())
    	{
        	PushPublishProfileConfig profile = privateProfiles.next();
        	profileList.add(new ShortObject(profile.getProfileName(),restURI+"/"+profile.getProfileName()));
    	}

        return true;
    }	

	/**
	 * Builds the list URL for the given virtual host and fetches it with the supplied security,
	 * casting the generic result.
	 */
	public static PushPublishProfilesConfig getObjectFromREST(String vhostName, WMSClientSecurity security)
	{
		return (PushPublishProfilesConfig)getObjectFromREST(getUrl(Severity.toString(78,""),vhostName, PushPublishProfilesConfig.class), PushPublishProfilesConfig.class, security);
	}


}
