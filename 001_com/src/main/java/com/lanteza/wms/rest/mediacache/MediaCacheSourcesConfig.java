/*
 * Lists the configured media cache sources as name and URI pairs and handles POST requests that
 * create a source. loadObject rebuilds the list from a freshly loaded MediaCacheConfig. post hands
 * the request body to a new MediaCacheSourceConfig and copies that object's status and any error
 * XML onto this resource's response.
 */
package com.lanteza.wms.rest.mediacache;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("MediaCacheSources")
@WMSConfig(restLocation="/v1/{server}/mediacache/sources", restVerbs="GET,POST", xmlFilename="MediaCache.xml")
public class MediaCacheSourcesConfig extends ConfigBase
{
	@JsonProperty("sources")
	@XStreamImplicit(itemFieldName="Sources")
	private List<ShortObject> sources = new ArrayList<ShortObject>();

	public MediaCacheSourcesConfig()
	{
		super();
	}

	public List<ShortObject> getSources()
	{
		return sources;
	}

	public void setSources(List<ShortObject> sources)
	{
		this.sources = sources;
	}

    public boolean isValid(ConstraintValidatorContext context) {
        boolean ret = super.isValid(context);
        return ret;
    }
    
	@Override
	public boolean hasWarnings() {
		return false;
	}

	/**
	 * Clears the list before refilling it, so repeated calls do not pile up entries. Each URI is
	 * restURI plus "/" plus the name; for example, ".../sources" and "s1" give ".../sources/s1".
	 * Reports true in every case.
	 */
	@Override
	public boolean loadObject()
	{
		MediaCacheConfig mediaCache = new MediaCacheConfig();
		mediaCache.loadObject();
		
		sources.clear();
		for(MediaCacheSourceConfig source : mediaCache.mediaCacheSources)
		{
			sources.add(new ShortObject(source.name, restURI + "/" + source.name));
		}
		
		return true;
	}	
	
	/**
	 * The response status comes from the delegate. When the delegate recorded an exception, its
	 * XML replaces the response entity.
	 */
	@Override
	public Representation post(Representation entity) {
		
		MediaCacheSourceConfig source = new MediaCacheSourceConfig();
		Representation ret = source.post(entity, getRequest());
		setStatus(source.getStatus());
		
		if (source.currentException != null) {
			getResponse().setEntity(source.currentException.getXML(), MediaType.APPLICATION_XML);
		}
		return ret;
	}
	
	public static MediaCacheSourcesConfig getObjectFromREST(WMSClientSecurity security)
	{
		return (MediaCacheSourcesConfig) getObjectFromREST(getUrl(MediaCacheSourcesConfig.class),MediaCacheSourcesConfig.class,security);
	}



}
