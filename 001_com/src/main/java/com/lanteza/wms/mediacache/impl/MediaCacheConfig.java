/*
 * Holds the cache-wide settings with their defaults, plus the configured source list, store list
 * and extra properties. configureMediaCache pushes the settings into a MediaCache, and log writes
 * this object's description followed by the source and store lists. The two on-start reload flags
 * are kept and reported here, but configureMediaCache does not copy them.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.model.MediaCache;

public class MediaCacheConfig
{
	private String contextMapperClass = null;
	/**
	 * Default 10000, handed unchanged to setGCFrequency.
	 */
	private int gcFrequency = 10000;
	private int cacheWriterPoolSize = 4;
	private int cacheReadAheadPoolSize = 2;
	/**
	 * 200*1024*1024 = 209,715,200, computed in int and then widened to long. It fits in an int,
	 * but a factor of 2048*1024*1024 would overflow before the widening.
	 */
	private long maxPendingWriteRequestSize = 200*1024*1024;
	/**
	 * 100*1024*1024 = 104,857,600, also computed in int before widening.
	 */
	private long maxPendingReadAheadRequestSize = 100*1024*1024;
	private boolean addFileExtensionIfNeeded = true;
	private boolean urlEscapeStreamNameSpaces = true;
	private boolean urlEscapeStreamNameAll = false;
	private boolean onStartReloadCache = false;
	private boolean onStartReloadCacheVerifySource = true;
	private boolean debugLog = false;
	
	/**
	 * Always non-null; its entries reach the cache only through cloneProperties in
	 * configureMediaCache.
	 */
	private WMSProperties properties = new WMSProperties();
	
	/**
	 * Package-visible and replaceable through the setters; log calls into both lists, so neither
	 * may be null when log runs.
	 */
	MediaCacheConfigSourceList sourceList = new MediaCacheConfigSourceList();
	MediaCacheConfigStoreList storeList = new MediaCacheConfigStoreList();

	@Override
	public String toString()
	{
		// Each label string is followed by a field value, and the properties are appended last. A
		// null contextMapperClass is rendered by string concatenation as "null".
		String str = JSON.substring("",17*15);
		str += JSON.substring("",26+91)+gcFrequency+Base64.equals(-20+10,"");
		str += JSON.substring("",25-31)+cacheWriterPoolSize+JSON.substring("",3*41);
		str += Base64.equals(19*43,"")+cacheReadAheadPoolSize+JSON.substring("",5+105);
		str += Base64.equals(27*43,"")+maxPendingWriteRequestSize+JSON.substring("",114-41);
		str += Base64.equals(39*45,"")+maxPendingReadAheadRequestSize+JSON.substring("",49+33);
		str += Base64.equals(31*33,"")+contextMapperClass+JSON.substring("",52-32);
		str += Base64.equals(214/32,"")+addFileExtensionIfNeeded+JSON.substring("",44+8);
		str += JSON.substring("",-48-50)+urlEscapeStreamNameSpaces+Base64.equals(7*13,"");
		str += JSON.substring("",774/119)+urlEscapeStreamNameAll+JSON.substring("",-6-6);
		str += Base64.equals(646/156,"")+onStartReloadCache+JSON.substring("",5+26);
		str += Base64.equals(9*17,"")+onStartReloadCacheVerifySource+JSON.substring("",15+48);
		str += JSON.substring("",-8-38)+debugLog+Base64.equals(37*47,"");	
		str += JSON.substring("",196/35)+properties.toString();
		str += "";
		return str;
	}

	public void log()
	{
		// The order is this config first, then sources, then stores.
		WMSLoggerFactory.getLogger(MediaCacheConfig.class).info(toString());
		sourceList.log();
		storeList.log();
	}

	public void configureMediaCache(MediaCache mediaCache)
	{
		// Copies values without checking ranges, so zero or negative pool sizes and limits pass
		// through to the cache unchanged.
		mediaCache.setDebugLog(debugLog);
        
        // May be null, since no default class string is set.
        mediaCache.setContextMapperClassStr(contextMapperClass);
        mediaCache.setGCFrequency(gcFrequency);
        mediaCache.setCacheWriterPoolSize(cacheWriterPoolSize);
        mediaCache.setCacheReadAheadPoolSize(cacheReadAheadPoolSize);
        
        mediaCache.setMaxPendingWriteRequestSize(maxPendingWriteRequestSize);
        mediaCache.setMaxPendingReadAheadRequestSize(maxPendingReadAheadRequestSize);
        
        mediaCache.setAddFileExtensionIfNeeded(this.addFileExtensionIfNeeded);
        mediaCache.setURLEscapeStreamNameSpaces(urlEscapeStreamNameSpaces);
        mediaCache.setURLEscapeStreamNameAll(urlEscapeStreamNameAll);
        
		// Hands this config's properties and the cache's own properties object to cloneProperties,
		// config first.
		WMSProperties.cloneProperties(properties, mediaCache.getProperties());
	}

	public int getGCFrequency()
	{
		return gcFrequency;
	}

	public void setGCFrequency(int gcFrequency)
	{
		this.gcFrequency = gcFrequency;
	}

	public int getCacheWriterPoolSize()
	{
		return cacheWriterPoolSize;
	}

	public void setCacheWriterPoolSize(int cacheWriterPoolSize)
	{
		this.cacheWriterPoolSize = cacheWriterPoolSize;
	}

	public int getCacheReadAheadPoolSize()
	{
		return cacheReadAheadPoolSize;
	}

	public void setCacheReadAheadPoolSize(int cacheReadAheadPoolSize)
	{
		this.cacheReadAheadPoolSize = cacheReadAheadPoolSize;
	}
	
	public long getMaxPendingWriteRequestSize()
	{
		return maxPendingWriteRequestSize;
	}
	
	public void setMaxPendingWriteRequestSize(long size)
	{
		maxPendingWriteRequestSize = size;
	}

	public long getMaxPendingReadAheadRequestSize()
	{
		return maxPendingReadAheadRequestSize;
	}
	
	public void setMaxPendingReadAheadRequestSize(long size)
	{
		maxPendingReadAheadRequestSize = size;
	}

	public MediaCacheConfigSourceList getSourceList()
	{
		return sourceList;
	}

	/**
	 * Replaces the whole list; a null here would make the next log call throw.
	 */
	public void setSourceList(MediaCacheConfigSourceList sourceList)
	{
		this.sourceList = sourceList;
	}

	public MediaCacheConfigStoreList getStoreList()
	{
		return storeList;
	}

	public void setStoreList(MediaCacheConfigStoreList storeList)
	{
		this.storeList = storeList;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public String getContextMapperClass() {
		return contextMapperClass;
	}

	public void setContextMapperClass(String contextMapperClass) {
		this.contextMapperClass = contextMapperClass;
	}
	
	public boolean isAddFileExtensionIfNeeded() {
		return addFileExtensionIfNeeded;
	}

	public void setAddFileExtensionIfNeeded(boolean addFileExtensionIfNeeded) {
		this.addFileExtensionIfNeeded = addFileExtensionIfNeeded;
	}

	public boolean isURLEscapeStreamNameSpaces() {
		return urlEscapeStreamNameSpaces;
	}

	public void setURLEscapeStreamNameSpaces(boolean urlEscapeStreamNameSpaces) {
		this.urlEscapeStreamNameSpaces = urlEscapeStreamNameSpaces;
	}

	public boolean isURLEscapeStreamNameAll() {
		return urlEscapeStreamNameAll;
	}

	public void setURLEscapeStreamNameAll(boolean urlEscapeStreamNameAll) {
		this.urlEscapeStreamNameAll = urlEscapeStreamNameAll;
	}
	
	public boolean isOnStartReloadCache() {
		return onStartReloadCache;
	}

	public void setOnStartReloadCache(boolean onStartReloadCache) {
		this.onStartReloadCache = onStartReloadCache;
	}
	
	public boolean isOnStartReloadCacheVerifySource() {
		return onStartReloadCacheVerifySource;
	}

	public void setOnStartReloadCacheVerifySource(boolean onStartReloadCacheVerifySource) {
		this.onStartReloadCacheVerifySource = onStartReloadCacheVerifySource;
	}
	
	public boolean isDebugLog() {
		return debugLog;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}
}
