/*
 * Holds the media cache settings that are read and written through the mediacache REST location
 * and mapped onto MediaCache.xml. Four tuning values are bound to XML nodes by xpath and kept as
 * text. Each has an auto-value twin that loadObject fills from the server tuning handler, and the
 * twins have getters but no setters. Store and source entries are held as lists, each keyed by its
 * Name node. The constructor runs initUrl, and the static getObjectFromREST fetches and casts an
 * instance using the URL registered for this class.
 */
package com.lanteza.wms.rest.mediacache;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerTuningHandler;

import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Mediacache configuration MediaCache.xml
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Mediacache")
@WMSConfig(restLocation = "/v1/{server}/mediacache", restVerbs = "GET,PUT", xmlFilename = "MediaCache.xml")
public class MediaCacheConfig extends ConfigBase
{

	/**
	 * Kept as the raw text of the PoolSize node under WriterThreadPool. It is paired with
	 * writerThreadPoolSizeAutoValue below.
	 */
	@JsonProperty("writerThreadPoolSize")
	@XStreamAlias("WriterThreadPoolSize")
	@WMSXMLVariable(xpath="/Root/MediaCache/WriterThreadPool/PoolSize/text()")
	protected String writerThreadPoolSize;
	
	/**
	 * Carries no WMSXMLVariable binding, so it is not tied to an XML node. It is still named for
	 * JSON and XStream, and only loadObject assigns it.
	 */
	@JsonProperty("writerThreadPoolSizeAutoValue")
	@XStreamAlias("WriterThreadPoolSizeAutoValue")
	protected String writerThreadPoolSizeAutoValue;

	@JsonProperty("readAheadThreadPoolSize")
	@XStreamAlias("ReadAheadThreadPoolSize")
	@WMSXMLVariable(xpath="/Root/MediaCache/ReadAheadThreadPool/PoolSize/text()")
	protected String readAheadThreadPoolSize;

	@JsonProperty("readAheadThreadPoolSizeAutoValue")
	@XStreamAlias("ReadAheadThreadPoolSizeAutoValue")
	protected String readAheadThreadPoolSizeAutoValue;

	@JsonProperty("maxPendingWriteRequestSize")
	@XStreamAlias("MaxPendingWriteRequestSize")
	@WMSXMLVariable(xpath="/Root/MediaCache/MaxPendingWriteRequestSize/text()")
	protected String maxPendingWriteRequestSize;

	@JsonProperty("maxPendingWriteRequestSizeAutoValue")
	@XStreamAlias("MaxPendingWriteRequestSizeAutoValue")
	protected String maxPendingWriteRequestSizeAutoValue;

	@JsonProperty("maxPendingReadAheadRequestSize")
	@XStreamAlias("MaxPendingReadAheadRequestSize")
	@WMSXMLVariable(xpath="/Root/MediaCache/MaxPendingReadAheadRequestSize/text()")
	protected String maxPendingReadAheadRequestSize;

	@JsonProperty("maxPendingReadAheadRequestSizeAutoValue")
	@XStreamAlias("MaxPendingReadAheadRequestSizeAutoValue")
	protected String maxPendingReadAheadRequestSizeAutoValue;

	/**
	 * One entry per MediaCacheStore under MediaCacheStores, matched by its Name node and exposed
	 * under the key "name".
	 */
	@JsonProperty("stores")
	@XStreamAlias("Stores")
	@WMSXMLList(xpath="/Root/MediaCacheStores", keyxpath="/MediaCacheStore/Name", keyName="name")
	protected List<MediaCacheStoreConfig> mediaCacheStores;
	
	/**
	 * Same keyed-list mapping as the stores, but over MediaCacheSource entries under
	 * MediaCacheSources.
	 */
	@JsonProperty("sources")
	@XStreamAlias("Sources")
	@WMSXMLList(xpath="/Root/MediaCacheSources", keyxpath="/MediaCacheSource/Name", keyName="name")
	protected List<MediaCacheSourceConfig> mediaCacheSources;
	
	public MediaCacheConfig()
	{
		super();
		initUrl();
	}

	public String getWriterThreadPoolSize()
	{
		return writerThreadPoolSize;
	}

	public void setWriterThreadPoolSize(String writerThreadPoolSize)
	{
		this.writerThreadPoolSize = writerThreadPoolSize;
	}

	public String getReadAheadThreadPoolSize()
	{
		return readAheadThreadPoolSize;
	}

	public void setReadAheadThreadPoolSize(String readAheadThreadPoolSize)
	{
		this.readAheadThreadPoolSize = readAheadThreadPoolSize;
	}

	public List<MediaCacheSourceConfig> getMediaCacheSources() {
		return mediaCacheSources;
	}

	public void setMediaCacheSources(List<MediaCacheSourceConfig> mediaCacheSources) {
		this.mediaCacheSources = mediaCacheSources;
	}
	
	public List<MediaCacheStoreConfig> getMediaCacheStores() {
		return mediaCacheStores;
	}

	public void setMediaCacheStores(List<MediaCacheStoreConfig> mediaCacheStores) {
		this.mediaCacheStores = mediaCacheStores;
	}

	public String getMaxPendingWriteRequestSize() {
		return maxPendingWriteRequestSize;
	}

	public void setMaxPendingWriteRequestSize(String maxPendingWriteRequestSize) {
		this.maxPendingWriteRequestSize = maxPendingWriteRequestSize;
	}

	public String getMaxPendingReadAheadRequestSize() {
		return maxPendingReadAheadRequestSize;
	}

	public void setMaxPendingReadAheadRequestSize(String maxPendingReadAheadRequestSize) {
		this.maxPendingReadAheadRequestSize = maxPendingReadAheadRequestSize;
	}

	public String getWriterThreadPoolSizeAutoValue() {
		return writerThreadPoolSizeAutoValue;
	}

	public String getReadAheadThreadPoolSizeAutoValue() {
		return readAheadThreadPoolSizeAutoValue;
	}

	public String getMaxPendingWriteRequestSizeAutoValue() {
		return maxPendingWriteRequestSizeAutoValue;
	}

	public String getMaxPendingReadAheadRequestSizeAutoValue() {
		return maxPendingReadAheadRequestSizeAutoValue;
	}

	/**
	 * Adds no checks of its own, so validation is whatever the base class enforces.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	/**
	 * Always reports no warnings, whatever the field values are.
	 */
	@Override
	public boolean hasWarnings()
	{
		return false;
	}
	
	/**
	 * Fills in the suggested auto values from the server tuning handler when that class is available.
	 */
	@Override
	public boolean loadObject() {		
		try
		{
			// This lookup gates the whole block. If the class named by the decoded string cannot
			// be loaded, ClassNotFoundException skips all four assignments, and the auto values
			// keep their prior content (null on a fresh object).
			Class.forName(Severity.toString(-29 - -61, "cno-sjq}i'}f\u007f#}jbgwa:Fsen|hOiswq'\t#- )#5"));
			
			// Each suggestion is turned into text by concatenating it with an empty string. For
			// example, a suggested writer count of 4 becomes "4".
			ServerTuningHandler tuningHandler = Server.getInstance().getTuningHandler();
			writerThreadPoolSizeAutoValue = tuningHandler.getSuggestedMediaCacheThreadsWriterCount()+"";
			readAheadThreadPoolSizeAutoValue = tuningHandler.getSuggestedMediaCacheThreadsReadAheadCount()+"";
			maxPendingWriteRequestSizeAutoValue = tuningHandler.getSuggestedMediaCacheMaxPendingWriterRequestSize()+"";
			maxPendingReadAheadRequestSizeAutoValue = tuningHandler.getSuggestedMediaCacheMaxPendingReadAheadRequestSize()+"";
		}
		catch (ClassNotFoundException e) {}
		
		// The base load runs whether or not the tuning block succeeded, and its result is what
		// this method returns.
		return super.loadObject();
	}
	
	public static MediaCacheConfig getObjectFromREST(WMSClientSecurity clientSecurity)
	{
		// Resolves the URL registered for this class and casts the generic result back to
		// MediaCacheConfig.
		return (MediaCacheConfig) getObjectFromREST(getUrl(MediaCacheConfig.class), MediaCacheConfig.class, clientSecurity);
	}
}
