/*
 * Describes a data track by type, subtype, name and language, all set once in the constructor,
 * plus a list of quality levels that grows through addQualityLevel.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A data (text) track that a data track handler adds to the Smooth Streaming manifest.
 */
public class SmoothStreamingDataTrack
{
	private String type = null;
	private String subType = null;
	private String name = null;
	private String language = null;
	private List<SmoothStreamingDataTrackQualityLevel> qualityLevels = new ArrayList<SmoothStreamingDataTrackQualityLevel>();

	public SmoothStreamingDataTrack(String type, String subType, String name, String language)
	{
		this.type = type;
		this.subType = subType;
		this.name = name;
		this.language = language;
	}

	public String getType()
	{
		return type;
	}

	public String getSubType()
	{
		return subType;
	}

	public String getName()
	{
		return name;
	}

	public String getLanguage()
	{
		return language;
	}

	public List<SmoothStreamingDataTrackQualityLevel> getQualityLevels()
	{
		// Returns the live list, not a copy, so changes made by the caller show up in the track.
		return qualityLevels;
	}

	public void addQualityLevel(SmoothStreamingDataTrackQualityLevel qualityLevel)
	{
		// Appends in call order; a level added twice is kept twice.
		qualityLevels.add(qualityLevel);
	}
}
