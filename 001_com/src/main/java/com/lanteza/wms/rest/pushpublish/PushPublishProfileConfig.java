/*
 * Represents one push-publish profile of a virtual host as a configuration resource that is served
 * over REST and stored in an XML file under the virtual host's directory. The three
 * XPath-annotated fields map the profile's name, protocol and base class to the profile entry
 * whose Name equals the profileName key. Key values are set either by the two-argument
 * constructor, which then calls initUrl, or by doInit from request variables. exists() checks
 * membership through the list class PushPublishProfilesConfig, and deleteObject removes the node
 * unless trade-show mode is on. Equality and ordering use profileName alone.
 */
package com.lanteza.wms.rest.pushpublish;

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
import java.util.Iterator;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@XStreamAlias("Profile")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/pushpublish/profiles/{profileName}", restVerbs="GET,DELETE,POST,PUT", xmlFilename="PushPublishProfiles.xml")
@JsonAutoDetect(JsonMethod.NONE)
public class PushPublishProfileConfig extends ConfigBase implements Comparable<PushPublishProfileConfig> {
	

    /**
     * Kept out of XStream output; getBaseDir overwrites it from a request variable, so it need not
     * be set by a setter before the file is resolved.
     */
    @XStreamOmitField
    private String vhostName = null;

    /**
     * The {profileName} placeholder in each XPath selects the entry whose Name equals this key,
     * and the same key drives equals and compareTo.
     */
    @JsonProperty("profileName")
    @XStreamAlias("ProfileName")
    @WMSXMLVariable(xpath = "/Root/PushPublishProfiles/PushPublishProfile[Name='{profileName}']/Name/text()")
    private String profileName = null;

    @JsonProperty("publishProtocol")
    @XStreamAlias("PublishProtocol")
    @WMSXMLVariable(xpath = "/Root/PushPublishProfiles/PushPublishProfile[Name='{profileName}']/Protocol/text()")
    private String publishProtocol = null;

    @JsonProperty("baseClass")
    @XStreamAlias("BaseClass")
    @WMSXMLVariable(xpath = "/Root/PushPublishProfiles/PushPublishProfile[Name='{profileName}']/BaseClass/text()")
    private String baseClass = null;
    
    /**
     * Creates an instance with vhostName and profileName still null; the key values are then taken
     * from the request in doInit.
     */
    public PushPublishProfileConfig()
    {
    	super();
        addFieldForKeyMap(Severity.toString(12,""), "");
        String asb = Utils.valueOf("",-2);
        // The same string is used as both the field name and the value of this key-map entry.
        addFieldForKeyMap(asb, asb);    

        useLocalResourceIfAvailable = true;
    }
    
    /**
     * Builds an instance for a known virtual host and profile; both key-map entries are added
     * before initUrl runs, so the URL it builds can draw on them.
     */
    public PushPublishProfileConfig(String vhostName, String profileName)
    {
    	super();
        this.vhostName = vhostName;
        this.profileName = profileName;

        addToStringKeyMap(Utils.valueOf("",1749), vhostName);
        addToStringKeyMap(Severity.toString(1911,""), profileName);  

        initUrl();
                        
        //set lookup field to grab the correct instance
        addFieldForKeyMap(Severity.toString(190,""), "");
        String asb = Severity.toString(68,"");
        addFieldForKeyMap(asb, asb);    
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

    /**
     * After the base setup, two values are copied from the request variables into the string key
     * map.
     */
    @Override
    protected void doInit() throws ResourceException
    {
    	super.doInit();
        addToStringKeyMapFromRequest(Utils.valueOf("",-79));
        addToStringKeyMapFromRequest(Utils.valueOf("",66));
    }

    public String getVhostName() 
    {
		return vhostName;
	}

	public void setVhostName(String vhostName) 
	{
		this.vhostName = vhostName;
	}

    /**
     * Has a side effect: vhostName is replaced by the request's string variable before the
     * directory is looked up, so later calls such as exists() see that value.
     */
    protected String getBaseDir()
    {
    	vhostName = getStringVariable(Utils.valueOf("",1647));
    	return VHostsConfig.getVHostDir(vhostName)+Utils.valueOf("",319);
    }
    
    @Override
    public String getFilename() 
    {
       	 // The result is the base directory followed directly by getXMLFilename(); no separator is
       	 // added here.
       	 return getBaseDir()+""+getXMLFilename();
    }

	/**
	 * Loads the full profile list for vhostName and returns true only if loading succeeds and at
	 * least one ShortObject id equals profileName. For example, ids [a, b] with profileName b give
	 * false, then true. A null list leaves the result false.
	 */
	@Override
    protected boolean exists()
    {
    	PushPublishProfilesConfig profileConfig = new PushPublishProfilesConfig(vhostName);
        boolean objectExists = profileConfig.loadObject();
        if(objectExists)
        {
        	// The flag is reset so that a successful load counts only if a matching id is also
        	// found.
        	objectExists=false;
        	if(profileConfig.getProfiles()!=null)
        	{
        		Iterator<ShortObject> privateProfiles = profileConfig.getProfiles().iterator();
	            while(privateProfiles.hasNext())
	            {
	            	ShortObject profile = privateProfiles.next();
	            	objectExists |= profile.getId().equals(profileName);;
	            }
        	}
        }
        return objectExists;
    }    

    public WMSResponse deleteObject()
    {
        WMSResponse response = new WMSResponse();

        // In trade-show mode nothing is removed, but the response still reports success with a
        // message, and a warning is logged.
        if (inTradeShowMode)
        {
        	log.warn(Severity.toString(-103,"")+getStringVariable(Severity.toString(3,""))+Utils.valueOf("",93));
            response.success=true;
            response.message=Severity.toString(2301,"");
            return response;
        }
        // success is set only when removeNode returns true; otherwise only the message is set.
        if (removeNode(Severity.toString(31,"")))
            response.success=true;

        else
            response.message=Severity.toString(29,"");

        return response;

    }

    /**
     * Builds the resource URL from the two keys and fetches it with the given security settings,
     * casting the generic result back to this class.
     */
    public static PushPublishProfileConfig getObjectFromREST(String vhostName, String profileName, WMSClientSecurity security)
    {
        HashMap<String,String> initParams = new HashMap<String,String>();
        initParams.put(Utils.valueOf("",111), vhostName);
        initParams.put(Severity.toString(-12,""), profileName);

        return (PushPublishProfileConfig) getObjectFromREST(getUrl(initParams, PushPublishProfileConfig.class), PushPublishProfileConfig.class, security);
    }

	@Override
	public int compareTo(PushPublishProfileConfig obj)
	{
		// Orders profiles by String.compareTo on profileName, which is case-sensitive and
		// lexicographic.
		return this.profileName.compareTo(obj.profileName);
	}
	/**
	 * Equal to another instance of exactly this class, or to a String, when the profile names
	 * match; subclasses never match because the classes are compared exactly.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
			return false;
		if(obj.getClass() == PushPublishProfileConfig.class)
			return this.profileName.equals(((PushPublishProfileConfig)obj).profileName);
		else if(obj.getClass() == String.class)
			return this.profileName.equals(((String)obj));
		return false;
	}

}
