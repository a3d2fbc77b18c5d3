package com.lanteza.wms.mediacaster;

// a media caster id string taken apart: the stream name and the live stream packetizer and repeater it names
public class MediaCasterStreamId extends MediaCasterItem
{
	private String liveStreamPacketizer = null;
	private String liveStreamRepeater = null;

	/**
	 * Only the name and the two parts are set. The base class stays null.
	 */
	public MediaCasterStreamId(String streamName, String liveStreamPacketizer, String liveStreamRepeater)
	{
		super(streamName, null);
		this.liveStreamPacketizer = liveStreamPacketizer;
		this.liveStreamRepeater = liveStreamRepeater;
	}

	public String getLiveStreamPacketizer()
	{
		return liveStreamPacketizer;
	}

	public String getLiveStreamRepeater()
	{
		return liveStreamRepeater;
	}
}
