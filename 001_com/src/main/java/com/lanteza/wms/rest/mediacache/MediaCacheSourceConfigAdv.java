/*
 * Exposes the advanced settings of one media cache source as a REST and XML configuration bean.
 * Each field is tied by annotation to a location in MediaCache.xml, under the source element whose
 * Name matches {sourceName}. XStream skips every field and Jackson auto-detection is turned off.
 * The name-taking constructor and doInit fill the key maps that resolve that placeholder. The
 * static getObjectFromREST helpers build the resource URL and fetch a populated instance.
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
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.ArrayList;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("MediaCacheSourceAdv")
@WMSConfig(restLocation="/v1/{server}/mediacache/sources/{sourceName}/adv", restVerbs="GET,PUT,POST", xmlFilename="MediaCache.xml")
public class MediaCacheSourceConfigAdv extends ConfigBaseAdv
{
	/**
	 * Fills the {sourceName} placeholder in every XPath below. getDefaultConfigBaseAdv and
	 * getDefalutXMLFilename call equals on it, so it must be set before either runs.
	 */
	@XStreamOmitField
	@WMSXMLVariable(xpath="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']/Name/text()")
	public String sourceName;
	
	/**
	 * Read from the source's Type element. getDefaultConfigBaseAdv calls equals on it whenever the
	 * sourceName test fails, so a null type throws there.
	 */
	@XStreamOmitField
	@WMSXMLVariable(xpath="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']/Type/text()")
	public String type;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCacheSource", name="defaultBlockSize")
	@WMSXMLVariable(xpath="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']/DefaultBlockSize/text()")
	public String defaultBlockSize;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCacheSource", name="readAhead")
	@WMSXMLVariable(xpath="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']/ReadAhead/text()")
	public boolean readAhead;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCacheSource", name="readAheadThreshold")
	@WMSXMLVariable(xpath="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']/ReadAheadThreshold/text()")
	public int readAheadThreshold;
	
	/**
	 * From here on, the fields use a property name under the source element instead of a direct
	 * text XPath. Their advanced-setting section is FileSource or HTTPSource rather than
	 * MediaCacheSource.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="FileSource", name="fileReadRetries")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="fileReadRetries")
	public int fileReadRetries;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="httpReadTimeout")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="httpReadTimeout")
	public int httpReadTimeout;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="maxPoolSize")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="maxPoolSize")
	public int maxPoolSize;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="httpConnectionTimeout")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="httpConnectionTimeout")
	public int httpConnectionTimeout;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="httpReadRetries")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="httpReadRetries")
	public int httpReadRetries;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="httpSendBufferSize")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="httpSendBufferSize")
	public int httpSendBufferSize;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="httpReceiveBufferSize")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="httpReceiveBufferSize")
	public int httpReceiveBufferSize;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="closeConnectOnBadContentLength")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="closeConnectOnBadContentLength")
	public boolean closeConnectOnBadContentLength;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="proxyHost")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="proxyHost")
	public String proxyHost;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="proxyPort")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="proxyPort")
	public int proxyPort;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPSource", name="requestFullURL")
	@WMSXMLProperty(root="/Root/MediaCacheSources/MediaCacheSource[Name='{sourceName}']", name="requestFullURL")
	public boolean requestFullURL;
	
	
	/**
	 * Leaves sourceName null, so it must be supplied through setSourceName or the request key map
	 * before name-dependent methods are called.
	 */
	public MediaCacheSourceConfigAdv()
	{
		super();
	}
	
	/**
	 * Both key-map entries are registered before initUrl, which runs last.
	 */
	public MediaCacheSourceConfigAdv(String sourceName)
	{
		super();
		this.sourceName = sourceName;
		String keyName = Severity.toString(6 - 63, "");
		addFieldForKeyMap(keyName, keyName);
		addToStringKeyMap(Severity.toString(-11 - 46, ""), sourceName);
		initUrl();
	}
	
    /**
     * The base initialisation runs first, then a key value is copied from the incoming request
     * into the string key map.
     */
    @Override
    protected void doInit() throws ResourceException
    {
        super.doInit();
        // pull values from the REST request
        addToStringKeyMapFromRequest(Severity.toString(1190 / 191, ""));
    }
	
	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	/**
	 * Assigns a fresh list on each call, so any paths added earlier are dropped and exactly one
	 * entry remains.
	 */
	@Override
	protected void subConstructor(boolean includeOptionals)
	{
		super.subConstructor(includeOptionals);
		pathsForUndocumentedProperties = new ArrayList<String>();
		pathsForUndocumentedProperties.add(Severity.toString(92 - 25, ""));
	}

	
    public boolean hasWarnings() {
		return super.hasWarnings();
    }

    public boolean isValid(ConstraintValidatorContext context) {
        boolean ret = super.isValid(context);
        return ret;
    }
    
    /**
     * Starts from the superclass default and may replace it with a new instance built from a
     * looked-up name. The sourceName test is checked first, then three type tests in order, and
     * the first match wins. If nothing matches, the superclass value is returned unchanged.
     */
    protected ConfigBaseAdv getDefaultConfigBaseAdv()
    {
    	ConfigBaseAdv ret = super.getDefaultConfigBaseAdv();
    	
        if (sourceName.equals(Utils.valueOf("", 842 / 151)))
        	ret = new MediaCacheSourceConfigAdv(Utils.valueOf("", 7 * 7));
        else if (type.equals(Utils.valueOf("", 27 * 59)))
        	ret = new MediaCacheSourceConfigAdv(Utils.valueOf("", 92 + 57));
        else if (type.equals(Utils.valueOf("", 31 * 31)))
        	ret = new MediaCacheSourceConfigAdv(Utils.valueOf("", 45 + 31));
        else if (type.equals(Severity.toString(942 / 196, "")))
        	ret = new MediaCacheSourceConfigAdv(Utils.valueOf("", 54 + 79));
    	
    	return ret;
    }
	
    /**
     * Only one specific sourceName keeps the inherited filename; every other source gets a fixed
     * looked-up filename.
     */
    protected String getDefalutXMLFilename()
	{
		if (sourceName.equals(Utils.valueOf("", -60 - 29)))
			return super.getDefalutXMLFilename();
		return Severity.toString(15 + 9, "");
	}

	public static MediaCacheSourceConfigAdv getObjectFromREST(String sourceName, WMSClientSecurity security)
	{
		return (MediaCacheSourceConfigAdv) getObjectFromREST(getUrl(Utils.valueOf("", 33 * 33), sourceName, MediaCacheSourceConfigAdv.class),MediaCacheSourceConfigAdv.class,security);
	}

	/**
	 * connectionName is appended to the URL with no separator added. Null or empty leaves the URL
	 * as built.
	 */
	public static MediaCacheSourceConfigAdv getObjectFromREST(String sourceName, String connectionName, WMSClientSecurity security)
	{
		String url = getUrl(Severity.toString(-53 - 12, ""), sourceName, MediaCacheSourceConfigAdv.class);
		if (connectionName != null && connectionName.isEmpty() == false)
			url += connectionName;
		return (MediaCacheSourceConfigAdv) getObjectFromREST(url,MediaCacheSourceConfigAdv.class,security);
	}




}
