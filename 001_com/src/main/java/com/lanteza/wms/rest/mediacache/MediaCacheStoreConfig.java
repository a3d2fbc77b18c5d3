/*
 * Represents one media cache store, with its name, description, path, size and write-rate values,
 * each bound to an element of the MediaCacheStore whose Name matches {name}. isValid and exists
 * both load a fresh MediaCacheConfig and scan its stores. One checks that no other store uses the
 * same path; the other checks that a store with this name is present. deleteObject removes the
 * store's node, and compareTo orders stores by name.
 */
package com.lanteza.wms.rest.mediacache;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.server.Server;

import java.io.File;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("MediaCacheStore")
@WMSConfig(restLocation="/v1/{server}/mediacache/stores/{name}", restVerbs="GET,POST,PUT,DELETE", xmlFilename="MediaCache.xml")
public class MediaCacheStoreConfig extends ConfigBase implements Comparable<MediaCacheStoreConfig>
{
	/**
	 * Resolves the {name} placeholder. compareTo, isValid and exists read it directly.
	 */
	@JsonProperty("name")
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath="/Root/MediaCacheStores/MediaCacheStore[Name='{name}']/Name/text()")
	public String name;

	@JsonProperty("description")
	@XStreamAlias("Description")
	@WMSXMLVariable(xpath="/Root/MediaCacheStores/MediaCacheStore[Name='{name}']/Description/text()")
	public String description;
	
	@JsonProperty("path")
	@XStreamAlias("Path")
	@WMSXMLVariable(xpath="/Root/MediaCacheStores/MediaCacheStore[Name='{name}']/Path/text()")	
	public String path;

	/**
	 * Size and rate values are kept as strings, so this class does no numeric parsing or range
	 * checking.
	 */
	@JsonProperty("maxSize")
	@XStreamAlias("MaxSize")
	@WMSXMLVariable(xpath="/Root/MediaCacheStores/MediaCacheStore[Name='{name}']/MaxSize/text()")	
	public String maxSize;

	@JsonProperty("writeRate")
	@XStreamAlias("WriteRate")
	@WMSXMLVariable(xpath="/Root/MediaCacheStores/MediaCacheStore[Name='{name}']/WriteRate/text()")	
	public String writeRate;

	@JsonProperty("writeRateMaxBucketSize")
	@XStreamAlias("WriteRateMaxBucketSize")
	@WMSXMLVariable(xpath="/Root/MediaCacheStores/MediaCacheStore[Name='{name}']/WriteRateMaxBucketSize/text()")	
	public String writeRateMaxBucketSize;

	
	
	public MediaCacheStoreConfig()
	{
		super();
		String keyName = Severity.toString(895 / 223, "");
		addFieldForKeyMap(keyName,keyName);
	}

	/**
	 * The name is added to the string key map before initUrl. The field key map entry is added
	 * afterwards.
	 */
	public MediaCacheStoreConfig(String name)
	{
		super();
		this.name = name;
		addToStringKeyMap(Utils.valueOf("", 1026 / 192), name);
		initUrl();
		String keyName = Utils.valueOf("", 63 + 36);
		addFieldForKeyMap(keyName,keyName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWriteRate() {
		return writeRate;
	}

	public void setWriteRate(String writeRate) {
		this.writeRate = writeRate;
	}

	public String getWriteRateMaxBucketSize() {
		return writeRateMaxBucketSize;
	}

	public void setWriteRateMaxBucketSize(String writeRateMaxBucketSize) {
		this.writeRateMaxBucketSize = writeRateMaxBucketSize;
	}

	public String getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(String maxSize) {
		this.maxSize = maxSize;
	}


    @Override
    protected void doInit() throws ResourceException
    {
        super.doInit();
        // pull values from the REST request
        addToStringKeyMapFromRequest(Severity.toString(57 * 45, ""));
        String keyName = Severity.toString(1538 / 244, "");
        addFieldForKeyMap(keyName,keyName);
    }
    
    /**
     * Begins with the inherited result. If the class lookup throws ClassNotFoundException, the
     * store scan is skipped and only that result is returned. Any store with a different name but
     * an equal path adds an error and fails validation. For example, existing store A at /cache
     * makes new store B at /cache invalid, while A compared with itself is not flagged.
     */
    public boolean isValid(ConstraintValidatorContext context) {
        boolean ret = super.isValid(context);
        try {
	        Class.forName(Severity.toString(25 + 65, ""));
	        
	        Server.getInstance();
			
			MediaCacheConfig serverCache = new MediaCacheConfig();
			if (serverCache.loadObject())
			{
				if (serverCache.getMediaCacheStores() != null)
				{
					for(MediaCacheStoreConfig serverCacheStore : serverCache.getMediaCacheStores())
					{
						if (serverCacheStore.name.equals(name) == false && serverCacheStore.path.equals(path))
						{
					        addErrorMessage(context, Utils.valueOf("", 48 + 109),"");
					        ret = false;
						}
					}
				}
			}
        }
        catch(ClassNotFoundException e) {
        	
        }

        
        return ret;
    }

    @Override
	public boolean hasWarnings() {
		return false;
	}

	   
    /**
     * Both checks must pass. The configuration file must exist, and any exception from getFilename
     * counts as absent. Then a store with this exact name must be found. If loading fails, the
     * result is false even when the file exists.
     */
    @Override
    protected boolean exists()
    {
        boolean ret = false;
        
        String filename;
		try {
			filename = getFilename();
	        File tmp = new File(filename);
	        ret = tmp.exists();
		} catch (Exception e) {
		}

        if (ret)
        {
        	ret = false;
    		MediaCacheConfig mediaCache = new MediaCacheConfig();
    		if (mediaCache.loadObject())
    		{
    			for(MediaCacheStoreConfig cacheStore : mediaCache.getMediaCacheStores())
    			{
    				if (cacheStore.name.equals(name))
    				{
    					ret = true;
    				}
    			}
    		}
        }
        
        return ret;
    	
    }   
    
    
    public static MediaCacheStoreConfig getObjectFromREST(String name, WMSClientSecurity security)
	{
		return (MediaCacheStoreConfig) getObjectFromREST(getUrl(Severity.toString(229 / 43, ""), name, MediaCacheStoreConfig.class),MediaCacheStoreConfig.class,security);
	}


	/**
	 * Ordering is String.compareTo on name, which is case sensitive; a null name on either side
	 * throws.
	 */
	@Override
	public int compareTo(MediaCacheStoreConfig other) {
		return name.compareTo(other.name);
	}
	
	/**
	 * In trade-show mode the store is left untouched: a warning is logged and success is reported.
	 * Otherwise success depends on removeNode, and a failure leaves success false with a message
	 * set.
	 */
	public WMSResponse deleteObject()
	{
		WMSResponse ret = new WMSResponse();
		
		if (inTradeShowMode)
		{
			log.warn(Severity.toString(652 / 160, "") + getStringVariable(Severity.toString(59 * 61, "")) + Utils.valueOf("", 15 - -58));
			ret.success = true;
			ret.message = Severity.toString(118 + 44, "");
			return ret;
		}
		
		
		String xpath = Severity.toString(31 * 27, "");
		
		if (removeNode(xpath))
			ret.success = true;
		else
			ret.message = Utils.valueOf("", 33 * 15);
		
		return ret;
	}




}
