/*
 * Represents the full list of media casters from MediaCasters.xml; each element under
 * /Root/MediaCasters becomes a MediaCasterConfig keyed by its Name. After the inherited load, the
 * list is sorted with MediaCasterConfig.compareTo, so callers see casters ordered by name ignoring
 * case. exists always returns true.
 */
package com.lanteza.wms.rest.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLList;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("MediaCasters")
@WMSConfig(restLocation = "/v1/{server}/server/mediacasters",
		   restVerbs = "GET",
		   xmlFilename = "MediaCasters.xml")
public class MediaCastersConfig extends ConfigBase
{

	/**
	 * Implicit collection: each MediaCaster element sits directly inside MediaCasters, with no
	 * wrapper element for the list.
	 */
	@JsonProperty("mediaCasters")
	@XStreamImplicit(itemFieldName = "MediaCaster")
    @WMSXMLList(xpath = "/Root/MediaCasters", keyxpath = "/MediaCaster/Name", keyName = "mediacastername")
	protected List<MediaCasterConfig> mediaCastersList;

	public List<MediaCasterConfig> getMediaCastersList()
	{
		return mediaCastersList;
	}

    public MediaCastersConfig()
    {
    	useLocalResourceIfAvailable = true;
    }

	@Override
	protected boolean exists()
	{
		// we always return this object
		return true;
	}
	
	/**
	 * Sorting runs after the superclass load. A null list is left as it is, and every entry needs
	 * a non-null name because compareTo dereferences it.
	 */
	@Override
	public boolean loadObject()
	{
		boolean retVal = super.loadObject();
		if (mediaCastersList != null)
			Collections.sort(mediaCastersList);
		
		return retVal;
	}

	public static MediaCastersConfig getObjectFromREST(WMSClientSecurity security)
	{
		return (MediaCastersConfig) getObjectFromREST(getUrl(MediaCastersConfig.class), MediaCastersConfig.class, security);
	}

	
}
