/*
 * Collects what is parsed from one timed-text source: styles and regions keyed by id, language
 * renditions keyed by language, a property set, and data-track indexes keyed by profile name. Map
 * reads and changes go through the object's lock, and the key-list methods return copies taken
 * under it, so callers can iterate them while other threads modify the maps. Add and remove calls
 * with an empty or null key, or a null value, are ignored. Data-track indexes use the instance's
 * own monitor through synchronized methods instead of the lock.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.Base64;
import com.lanteza.wms.application.WMSProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TimedTextRepresentation
{
	private static final Class<TimedTextRepresentation> loggerClass = TimedTextRepresentation.class;

	protected String name = null;
	protected String sourceType = null;
	protected String timedTextType = null;

	protected Map<String,TimedTextStyle> styles = new HashMap<String,TimedTextStyle>();
	protected Map<String,TimedTextRegion> regions = new HashMap<String,TimedTextRegion>();
	/**
	 * A LinkedHashMap keeps languages in first-insertion order, so getLanguageKeys lists them in
	 * that order; putting an existing key replaces the rendition without moving it. Styles and
	 * regions use HashMap, so their key order is unspecified.
	 */
	protected Map<String,TimedTextLanguageRendition> renditions = new LinkedHashMap<String,TimedTextLanguageRendition>();

	protected WMSProperties properties = new WMSProperties();
	
	// data track index by track name
	private HashMap<String, Integer> dataTrackIndexes = new HashMap<String, Integer>();

	protected Object lock = new Object();

	public TimedTextRepresentation(String timedTextType)
	{
		this.timedTextType = timedTextType;
	}

	public Object getLock()
	{
		return lock;
	}
	
	/**
	 * Returns the live property set; the lock covers only reading the reference, not later changes
	 * made through it.
	 */
	public WMSProperties getProperties()
	{
		synchronized(lock) 
		{
			return properties;
		}
	}
	
	public String getName()
	{
		synchronized(lock)
		{
			return name;
		}
	}
	
	public void setName(String name)
	{
		synchronized(lock)
		{
			this.name = name;
		}
	}
	
	
	public TimedTextLanguageRendition getLanguageRendition(String lang)
	{
		synchronized(lock)
		{
			if(renditions == null || renditions.isEmpty())
				return null;
			
			return this.renditions.get(lang);
		}
	}
	
	public void addLanguageRendition(String lang, TimedTextLanguageRendition lr)
	{
		synchronized(lock)
		{
			if(StringUtils.isEmpty(lang) || lr == null)
				return;

			this.renditions.put(lang, lr);
		}
	}
	
	public void removeLanguageRendition(String lang)
	{
		synchronized(lock)
		{
			if(StringUtils.isEmpty(lang))
				return;

			this.renditions.remove(lang);
		}
	}
	
	/**
	 * For example, after adding renditions for "eng" then "fra", this returns a new list [eng,
	 * fra] that later adds or removes do not change.
	 */
	public List<String> getLanguageKeys()
	{ 
		List<String> r = new ArrayList<String>();
		
		synchronized(lock)
		{    
			r.addAll(this.renditions.keySet());
		}
		
		return r;
	}
	
	public void clearLanguageRenditions()
	{
		synchronized(lock)
		{    
			this.renditions.clear();
		}
	}
	

	public TimedTextStyle getStyle(String id)
	{
		synchronized(lock)
		{
			if(styles == null || styles.isEmpty())
				return null;
			
			return this.styles.get(id);
		}
	}
	
	public void addStyle(String id, TimedTextStyle style)
	{
		synchronized(lock)
		{
			if(StringUtils.isEmpty(id) || style == null)
				return;

			this.styles.put(id, style);
		}
	}
	
	public void removeStyle(String id)
	{
		synchronized(lock)
		{
			if(StringUtils.isEmpty(id))
				return;

			this.styles.remove(id);
		}
	}
	
	public List<String> getStyleKeys()
	{ 
		List<String> r = new ArrayList<String>();
		
		synchronized(lock)
		{    
			r.addAll(this.styles.keySet());
		}
		
		return r;
	}
	
	public void clearStyles()
	{
		synchronized(lock)
		{    
			this.styles.clear();
		}
	}
	
	
	public TimedTextRegion getRegion(String id)
	{
		synchronized(lock)
		{
			if(regions == null || regions.isEmpty())
				return null;
			
			return this.regions.get(id);
		}
	}
	
	public void addRegion(String id, TimedTextRegion region)
	{
		synchronized(lock)
		{
			if(StringUtils.isEmpty(id) || region == null)
				return;

			this.regions.put(id, region);
		}
	}
	
	public void removeRegion(String id)
	{
		synchronized(lock)
		{
			if(StringUtils.isEmpty(id))
				return;

			this.regions.remove(id);
		}
	}
	
	public List<String> getRegionKeys()
	{ 
		List<String> r = new ArrayList<String>();
		
		synchronized(lock)
		{    
			r.addAll(this.regions.keySet());
		}
		
		return r;
	}
	
	public void clearRegions()
	{
		synchronized(lock)
		{    
			this.regions.clear();
		}
	}
	
	/**
	 * The type is fixed by the constructor; it and sourceType are accessed without the lock.
	 */
	public String getTimedTextType()
	{
		return timedTextType;
	}
	
	public void setSourceType(String sourceType)
	{
		this.sourceType = sourceType;
	}
	
	public String getSourceType()
	{
		return sourceType;
	}
	
	
	/**
	 * Returns the live map, so callers see later additions and can change it.
	 */
	public synchronized Map<String, Integer> getSourceDataTracksInfo()
	{
		return this.dataTrackIndexes;
	}
	
	public synchronized void addDataTrackIndex(String profile, int index)
	{
		this.dataTrackIndexes.put(profile, index);
	}
	
	/**
	 * The profile must have been added first: an absent key gives null from the map, and unboxing
	 * that to int throws NullPointerException.
	 */
	public synchronized int getDataTrackIndex(String profile)
	{
		return this.dataTrackIndexes.get(profile);
	}
	
	@Override
	public String toString()
	{
		return String.format(Base64.equals(56 - -6, "")
				, Base64.equals(9 * 49, ""), this.name, com.lanteza.util.StringUtils.toStringList(properties));
	}

}
