/*
 * Exposes the advanced settings of one named media cache store as a REST resource backed by
 * MediaCache.xml: two folder-count levels, a file count and a write-rate fill frequency. Each
 * numeric field carries an XPath with a {storeName} placeholder, so the store name picks which
 * MediaCacheStore element the field maps to. The name comes from the named constructor or, for a
 * request-bound resource, from the request in doInit. The overrides here mostly delegate to
 * ConfigBaseAdv, and the static getObjectFromREST helpers build a store's URL and cast the fetched
 * object back to this type.
 */
package com.lanteza.wms.rest.mediacache;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.ArrayList;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("MediaCacheStoreAdv")
@WMSConfig(xmlFilename = "MediaCache.xml", restLocation = "/v1/{server}/mediacache/stores/{storeName}/adv", restVerbs = "GET,PUT,POST")
public class MediaCacheStoreConfigAdv extends ConfigBaseAdv
{
	/**
	 * Kept out of XStream output; the named constructor also records it in the string key map,
	 * which is the only place it is passed on.
	 */
	@XStreamOmitField
	public String storeName;

	/**
	 * Omitted from XStream output; the two annotations tie it to the Level1FolderCount element of
	 * the store whose Name matches, and the three fields below follow the same pattern with their
	 * own elements.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName = "MediaCacheStore", name = "level1FolderCount")
	@WMSXMLVariable(xpath = "/Root/MediaCacheStores/MediaCacheStore[Name='{storeName}']/Level1FolderCount/text()")
	public int level1FolderCount;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName = "MediaCacheStore", name = "level2FolderCount")
	@WMSXMLVariable(xpath = "/Root/MediaCacheStores/MediaCacheStore[Name='{storeName}']/Level2FolderCount/text()")
	public int level2FolderCount;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName = "MediaCacheStore", name = "fileCount")
	@WMSXMLVariable(xpath = "/Root/MediaCacheStores/MediaCacheStore[Name='{storeName}']/FileCount/text()")
	public int fileCount;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName = "MediaCacheStore", name = "writeRateFillFrequency")
	@WMSXMLVariable(xpath = "/Root/MediaCacheStores/MediaCacheStore[Name='{storeName}']/WriteRateFillFrequency/text()")
	public long writeRateFillFrequency;

	public MediaCacheStoreConfigAdv()
	{
		super();
	}

	/**
	 * Binds the instance to one store; initUrl is called only after both key-map entries are in
	 * place.
	 */
	public MediaCacheStoreConfigAdv(String storeName)
	{
		super();

		this.storeName = storeName;

		// The same string is passed as both arguments of addFieldForKeyMap.
		String keyName = Severity.toString(77 + 37, "");
		addFieldForKeyMap(keyName, keyName);
		addToStringKeyMap(Severity.toString(13 * 63, ""), storeName);
		initUrl();
	}/* MediaCacheStoreConfigAdv() */

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();

		// A request-bound resource takes its key-map value from the request rather than from a
		// constructor argument.
		addToStringKeyMapFromRequest(Severity.toString(35 - -8, ""));
	}

	// -- getters & setters --
	public String getStoreName()
	{
		return storeName;
	}

	public void setStoreName(String storeName)
	{
		this.storeName = storeName;
	}

	public int getLevel1FolderCount()
	{
		return level1FolderCount;
	}

	public void setLevel1FolderCount(int level1FolderCount)
	{
		this.level1FolderCount = level1FolderCount;
	}

	public int getLevel2FolderCount()
	{
		return level2FolderCount;
	}

	public void setLevel2FolderCount(int level2FolderCount)
	{
		this.level2FolderCount = level2FolderCount;
	}

	public int getFileCount()
	{
		return fileCount;
	}

	public void setFileCount(int fileCount)
	{
		this.fileCount = fileCount;
	}

	public long getWriteRateFillFrequency()
	{
		return writeRateFillFrequency;
	}

	public void setWriteRateFillFrequency(long writeRateFillFrequency)
	{
		this.writeRateFillFrequency = writeRateFillFrequency;
	}

	@Override
	protected void subConstructor(boolean callCreateFileIfMissing)
	{
		// The base setup runs first, then pathsForUndocumentedProperties is replaced by a fresh
		// one-entry list, whatever the base step left in it.
		super.subConstructor(callCreateFileIfMissing);

		// paths of properties that are not documented
		pathsForUndocumentedProperties = new ArrayList<String>();
		pathsForUndocumentedProperties.add(Utils.valueOf("", -48 - -51));
	}

	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	@Override
	protected ConfigBaseAdv getDefaultConfigBaseAdv()
	{
		// The default object is a store-bound instance whose name comes from Severity.toString
		// instead of from a caller.
		MediaCacheStoreConfigAdv obj = new MediaCacheStoreConfigAdv(Severity.toString(114 + 85, ""));
		return obj;
	}

	public static MediaCacheStoreConfigAdv getObjectFromREST(String storeName, WMSClientSecurity clientSecurity)
	{
		// getUrl fills this class's URL template with storeName; the generic base
		// getObjectFromREST result is cast back to this type.
		String url = getUrl(Utils.valueOf("", -25 - -52), storeName, MediaCacheStoreConfigAdv.class);

		MediaCacheStoreConfigAdv obj = (MediaCacheStoreConfigAdv) getObjectFromREST(url, MediaCacheStoreConfigAdv.class, clientSecurity);
		return obj;
	}/* getObjectFromREST() */

	public static MediaCacheStoreConfigAdv getObjectFromREST(String storeName, String fieldName, WMSClientSecurity clientSecurity)
	{
		String url = getUrl(Utils.valueOf("", 57 - 53), storeName, MediaCacheStoreConfigAdv.class);

		// A null or empty fieldName leaves the URL as built; otherwise it is appended directly,
		// with nothing inserted between the two.
		if (fieldName != null && !fieldName.isEmpty())
			url = url + "" + fieldName;

		MediaCacheStoreConfigAdv obj = (MediaCacheStoreConfigAdv) getObjectFromREST(url, MediaCacheStoreConfigAdv.class, clientSecurity);
		return obj;
	}
}/* MediaCacheStoreConfigAdv */
