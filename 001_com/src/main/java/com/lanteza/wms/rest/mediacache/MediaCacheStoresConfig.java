/*
 * Lists the media cache stores as a REST collection backed by MediaCache.xml and routes creation
 * of a store to MediaCacheStoreConfig. loadObject reads a fresh MediaCacheConfig and rebuilds the
 * list as name-and-link pairs under this resource's restURI. post hands the request entity to a
 * new MediaCacheStoreConfig and copies its status, and any exception XML, back onto this response.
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
@XStreamAlias("MediaCacheStores")
@WMSConfig(xmlFilename = "MediaCache.xml", restLocation = "/v1/{server}/mediacache/stores", restVerbs = "GET,POST")
public class MediaCacheStoresConfig extends ConfigBase
{
	/**
	 * Serialized to JSON as stores and by XStream as repeated Stores elements with no wrapper
	 * element.
	 */
	@JsonProperty("stores")
	@XStreamImplicit(itemFieldName = "Stores")
	private List<ShortObject> stores;

	public MediaCacheStoresConfig()
	{
		super();
		stores = new ArrayList<ShortObject>();
	}

	// -- getters & setters --

	public List<ShortObject> getStores()
	{
		return stores;
	}

	public void setStores(List<ShortObject> stores)
	{
		this.stores = stores;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	@Override
	public boolean hasWarnings()
	{
		// Reports no warnings whatever the state.
		return false;
	}

	@Override
	public boolean loadObject()
	{
		MediaCacheConfig mediaCacheConfig = new MediaCacheConfig();
		mediaCacheConfig.loadObject();

		// Clearing first stops repeated loads from piling up duplicates; each link is restURI, a
		// slash and the store name, so store a under restURI /x/stores yields /x/stores/a.
		stores.clear();
		for (MediaCacheStoreConfig config : mediaCacheConfig.mediaCacheStores)
		{
			ShortObject so = new ShortObject(config.name, restURI + "/" + config.name);
			stores.add(so);
		}

		return true;
	}// loadObject()

	@Override
	public Representation post(Representation entity)
	{
		MediaCacheStoreConfig mediasStore = new MediaCacheStoreConfig();
		Representation ret = mediasStore.post(entity,getRequest());
		setStatus(mediasStore.getStatus());

		// When the delegate recorded an exception its XML becomes the response entity, but the
		// delegate's return value is still what post returns.
		if (mediasStore.currentException != null)
			getResponse().setEntity(mediasStore.currentException.getXML(), MediaType.APPLICATION_XML);

		return ret;
	}/* post() */

	// -- static methods

	public static MediaCacheStoresConfig getObjectFromREST(WMSClientSecurity clientSecurity)
	{
		String url = ConfigBase.getUrl(MediaCacheStoresConfig.class);
		MediaCacheStoresConfig obj = (MediaCacheStoresConfig) getObjectFromREST(url, MediaCacheStoresConfig.class, clientSecurity);
		return obj;
	}
}/* MediaCacheStoresConfig */
