/*
 * Holds the advanced media cache settings stored in MediaCache.xml and served at the
 * mediacache/adv REST location, which also accepts POST. Every field is left out of XStream output
 * and is tagged instead as an advanced setting in the "mediaCache" section, with an xpath to its
 * node. subConstructor registers a single path for undocumented properties. Two static fetchers
 * return an instance, and one of them can append a query string to the URL.
 */
package com.lanteza.wms.rest.mediacache;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.ArrayList;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("MediaCacheAdv")
@WMSConfig(restLocation = "/v1/{server}/mediacache/adv", restVerbs = "GET,PUT,POST", xmlFilename = "MediaCache.xml")
public class MediaCacheConfigAdv extends ConfigBaseAdv
{

	/**
	 * Excluded from XStream. Its value is carried as the advanced setting gcFrequency and is bound
	 * to the GCFrequency node.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mediaCache", name="gcFrequency")
	@WMSXMLVariable(xpath="/Root/MediaCache/GCFrequency/text()")
	protected int gcFrequency;
	
	/**
	 * Like the other flags, it is read from its own text node. There is no getter or setter for it
	 * here.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mediaCache", name="onStartReloadCache")
	@WMSXMLVariable(xpath="/Root/MediaCache/OnStartReloadCache/text()")
	protected boolean onStartReloadCache;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mediaCache", name="onStartReloadCacheVerifySource")
	@WMSXMLVariable(xpath="/Root/MediaCache/OnStartReloadCacheVerifySource/text()")
	protected boolean onStartReloadCacheVerifySource;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mediaCache", name="addFileExtensionIfNeeded")
	@WMSXMLVariable(xpath="/Root/MediaCache/AddFileExtensionIfNeeded/text()")
	protected boolean addFileExtensionIfNeeded;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mediaCache", name="urlEscapeStreamNameSpaces")
	@WMSXMLVariable(xpath="/Root/MediaCache/URLEscapeStreamNameSpaces/text()")
	protected boolean urlEscapeStreamNameSpaces;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mediaCache", name="urlEscapeStreamNameAll")
	@WMSXMLVariable(xpath="/Root/MediaCache/URLEscapeStreamNameAll/text()")
	protected boolean urlEscapeStreamNameAll;
	
	public MediaCacheConfigAdv()
	{
		super();
		initUrl();
	}
	
	@Override
	protected void subConstructor(boolean template)
	{
		// The base setup runs first. The next lines then replace the undocumented-path list with a
		// new one holding exactly one entry.
		super.subConstructor(template);
		pathsForUndocumentedProperties = new ArrayList<String>();
		// The path is built at runtime by Utils.valueOf from the literal, with a second argument
		// that evaluates to 1175.
		String undocumentedPath = Utils.valueOf("8Jvuo3P{{i`Abgmc", 47*25);
		pathsForUndocumentedProperties.add(undocumentedPath);
	}

	public int getGcFrequency()
	{
		return gcFrequency;
	}
	
	public void setGcFrequency(int gcFrequency)
	{
		this.gcFrequency = gcFrequency;
	}

	public boolean isAddFileExtensionIfNeeded()
	{
		return addFileExtensionIfNeeded;
	}

	public void setAddFileExtensionIfNeeded(boolean addFileExtensionIfNeeded)
	{
		this.addFileExtensionIfNeeded = addFileExtensionIfNeeded;
	}

	public boolean isUrlEscapeStreamNameSpaces() 
	{
		return urlEscapeStreamNameSpaces;
	}

	public void setUrlEscapeStreamNameSpaces(boolean urlEscapeStreamNameSpaces)
	{
		this.urlEscapeStreamNameSpaces = urlEscapeStreamNameSpaces;
	}

	public boolean isUrlEscapeStreamNameAll()
	{
		return urlEscapeStreamNameAll;
	}

	public void setUrlEscapeStreamNameAll(boolean urlEscapeStreamNameAll)
	{
		this.urlEscapeStreamNameAll = urlEscapeStreamNameAll;
	}

	@Override
	public boolean hasWarnings()
	{
		// Defers to the base class, unlike MediaCacheConfig, whose hasWarnings is fixed at false.
		return super.hasWarnings();
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	public static MediaCacheConfigAdv getObjectFromREST(WMSClientSecurity clientSecurity)
	{
		return (MediaCacheConfigAdv) getObjectFromREST(getUrl(MediaCacheConfigAdv.class), MediaCacheConfigAdv.class, clientSecurity);
	}
	
	public static MediaCacheConfigAdv getObjectFromREST(String query, WMSClientSecurity clientSecurity)
	{
		String restConfigUrl = getUrl(MediaCacheConfigAdv.class);
		// The query is appended after "?" only when it is non-null and non-empty. For example,
		// "a=1" yields the base URL followed by "?a=1", while null or "" leaves the base URL
		// unchanged.
		if(query!=null && !query.isEmpty())
			restConfigUrl+="?"+query;
		return (MediaCacheConfigAdv) getObjectFromREST(restConfigUrl, MediaCacheConfigAdv.class, clientSecurity);
	}
}
