/*
 * Holds one source's settings with their defaults: block size, time-to-live bounds, read-ahead
 * behaviour, pass-through, naming and class strings, and extra properties.
 * configureMediaCacheSource copies all of them into a MediaCacheSourceBasic, and toString lists
 * them with labels for logging.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;

public class MediaCacheConfigSourceItem
{
	/**
	 * 256*1024 = 262,144.
	 */
	private int defaultBlockSize = 256*1024; //256k
	/**
	 * 1000*60*20 = 1,200,000. The trailing comment reads this as 20 minutes, so the unit is
	 * milliseconds.
	 */
	private long maxTimeToLive = 1000*60*20; //20min
	/**
	 * 1000*60 = 60,000 milliseconds; nothing here checks that it stays below maxTimeToLive.
	 */
	private long minTimeToLive = 1000*60;    //1min
	private boolean readAhead = true;
	/**
	 * Read as a percentage by the trailing comment; no range check keeps it within 0 to 100.
	 */
	private int readAheadThreshold = 50; //50%

	private boolean passThru = false;

	/**
	 * The name, base path and prefix default to empty strings, while readerClass and baseClass
	 * default to null; all are passed on as they are.
	 */
	private String name = "";
	private String basePath = "";
	private String prefix = "";
	private String readerClass = null;
	private String baseClass = null;
	
	private WMSProperties properties = new WMSProperties();

	/**
	 * Each label string is followed by a field value; null class strings appear as "null".
	 */
	public String toString()
	{
		String str = Base64.equals(49+3,"");
		str += JSON.substring("",38-18)+name+Base64.equals(55*21,"");
		str += JSON.substring("",45*11)+basePath+Base64.equals(576/164,"");
		str += JSON.substring("",61-15)+prefix+Base64.equals(55*61,"");
		str += JSON.substring("",213/50)+baseClass+Base64.equals(80+14,"");
		str += JSON.substring("",1004/159)+readerClass+Base64.equals(37*17,"");
		
		str += Base64.equals(-44-44,"")+defaultBlockSize+JSON.substring("",-17-61);
		str += Base64.equals(378/103,"")+maxTimeToLive+JSON.substring("",9+20);
		str += JSON.substring("",931/215)+minTimeToLive+JSON.substring("",14+18);
		str += JSON.substring("",572/83)+readAhead+JSON.substring("",5*35);
		str += JSON.substring("",47-11)+readAheadThreshold+Base64.equals(-4-11,"");

		str += Base64.equals(107+42,"")+passThru+Base64.equals(518/107,"");
		str += JSON.substring("",706/175)+properties.toString();
		
		str += "";
		return str;
	}

	/**
	 * Copies without validation. basePath lands in setSourcePath, and the properties are handed to
	 * cloneProperties last.
	 */
	public void configureMediaCacheSource(MediaCacheSourceBasic mediaSource)
	{
		mediaSource.setName(name);
		mediaSource.setSourcePath(basePath);
		mediaSource.setPrefix(prefix);
		mediaSource.setBaseClass(baseClass);
		mediaSource.setReaderClass(readerClass);

		mediaSource.setDefaultBlockSize(defaultBlockSize);
		mediaSource.setMaxTimeToLive(maxTimeToLive);
		mediaSource.setMinTimeToLive(minTimeToLive);
		mediaSource.setReadAhead(readAhead);
		mediaSource.setReadAheadThreshold(readAheadThreshold);
		mediaSource.setPassThru(passThru);

		WMSProperties.cloneProperties(properties, mediaSource.getProperties());
	}

	public int getDefaultBlockSize()
	{
		return defaultBlockSize;
	}

	public void setDefaultBlockSize(int defaultBlockSize)
	{
		this.defaultBlockSize = defaultBlockSize;
	}

	public long getMaxTimeToLive()
	{
		return maxTimeToLive;
	}

	public void setMaxTimeToLive(long maxTimeToLive)
	{
		this.maxTimeToLive = maxTimeToLive;
	}

	public long getMinTimeToLive()
	{
		return minTimeToLive;
	}

	public void setMinTimeToLive(long minTimeToLive)
	{
		this.minTimeToLive = minTimeToLive;
	}

	public boolean isReadAhead()
	{
		return readAhead;
	}

	public void setReadAhead(boolean readAhead)
	{
		this.readAhead = readAhead;
	}

	public int getReadAheadThreshold()
	{
		return readAheadThreshold;
	}

	public void setReadAheadThreshold(int readAheadThreshold)
	{
		this.readAheadThreshold = readAheadThreshold;
	}
	
	public boolean isPassThru()
	{
		return passThru;
	}

	public void setPassThru(boolean passThru)
	{
		this.passThru = passThru;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * The parameter is named base but is stored as the prefix.
	 */
	public void setPrefix(String base)
	{
		this.prefix = base;
	}

	public String getBasePath()
	{
		return basePath;
	}

	public void setBasePath(String basePath)
	{
		this.basePath = basePath;
	}

	public String getReaderClass() {
		return readerClass;
	}

	public void setReaderClass(String readerClass) {
		this.readerClass = readerClass;
	}

	public String getBaseClass() {
		return baseClass;
	}

	public void setBaseClass(String baseClass) {
		this.baseClass = baseClass;
	}

}
