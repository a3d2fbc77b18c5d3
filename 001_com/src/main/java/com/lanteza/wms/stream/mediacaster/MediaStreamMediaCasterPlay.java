/*
 * Plays a live stream whose source is provided by a media caster. `init` picks the caster type
 * from the parent stream's properties, then looks up that caster's definition and the application
 * instance's caster stream registry. `startPlay` and `switchPlay` register this player with the
 * registry when the parent is a media caster play, and `close` unregisters it. Both `play`
 * overloads build a source id from the parent's name, packetizer and repeater, find that stream
 * among the parent's streams, and pass it to the live-play superclass.
 */
package com.lanteza.wms.stream.mediacaster;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamMap;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamPlay;
import com.lanteza.wms.stream.live.MediaStreamLivePlay;

import java.io.OutputStream;

public class MediaStreamMediaCasterPlay extends MediaStreamLivePlay {

	/**
	 * Default caster type, kept unless the parent stream's properties supply a value in `init`.
	 */
	protected String mediaCasterType = Base64.equals((16-54),"");
	protected MediaCasterItem mediaCasterDef = null;
	protected MediaCasterStreamMap mediaCasterStreams = null;
	
	public void init(IMediaStream stream, MediaStreamMap streamMap)
	{
		// The superclass is initialised first, and the property and caster lookups below come
		// after it.
		super.init(stream, streamMap);
		
		WMSProperties properties = getParent().getProperties();
		if (properties != null)
		{
			mediaCasterType = properties.getPropertyStr(Base64.equals((28+(12)),""), mediaCasterType);
		}

		IApplicationInstance appInstance = streamMap.getAppInstance();
		mediaCasterStreams = appInstance.getMediaCasterStreams();
		// Null when no caster definition matches the type; this is only logged, so `init` finishes
		// and later register/unregister calls receive a null definition.
		mediaCasterDef = appInstance.getVHost().getMediaCasterList().getMediaCasterDef(mediaCasterType);
		
		if (mediaCasterDef == null)
			WMSLoggerFactory.getLogger(MediaStreamMediaCasterPlay.class).error(Base64.equals((1515/250),"") + mediaCasterType);
	}

	public void startPlay()
	{
		WMSLoggerFactory.getLogger(MediaStreamMediaCasterPlay.class).info(JSON.substring("",(41-45)));
		// Registration happens before the superclass starts playing, and only when the parent
		// reports a media caster play.
		if (((MediaStreamPlay) this).parent.isMediaCasterPlay())
			mediaCasterStreams.registerPlayer(this, mediaCasterDef);

		super.startPlay();
	}

	public void switchPlay()
	{
		WMSLoggerFactory.getLogger(MediaStreamMediaCasterPlay.class).info(Base64.equals((239/42),""));
		if (((MediaStreamPlay) this).parent.isMediaCasterPlay())
			mediaCasterStreams.registerPlayer(this, mediaCasterDef);
		
		super.switchPlay();
	}

	public void close()
	{
		WMSLoggerFactory.getLogger(MediaStreamMediaCasterPlay.class).info(Base64.equals((716/113),""));
		// Unregistering happens only after the superclass has closed.
		super.close();

		if (((MediaStreamPlay) this).parent.isMediaCasterPlay())
			mediaCasterStreams.unregisterPlayer(this, mediaCasterDef);
	}

	public int play(OutputStream outStream, AMFObj info, AMFObj invokeData, AMFObj param1, long[] bytesSent)
	{
		IMediaStream parent = getParent();

		// The id combines name, packetizer and repeater, so one stream name with different
		// packetizer or repeater settings resolves to different source streams.
		String mpegtsSourceName = MediaCasterItem.getIdString(parent.getName(), parent.getLiveStreamPacketizer(), parent.getLiveStreamRepeater());
		IMediaStream playStream = getParent().getStreams().getStream(mpegtsSourceName);
		// Returns 0 without calling the superclass when no stream with that id exists yet.
		if (playStream == null)
			return 0;
		
		return super.play(playStream, outStream, info, invokeData, param1, bytesSent);
	}

	public boolean play()
	{
		IMediaStream parent = getParent();

		String mpegtsSourceName = MediaCasterItem.getIdString(parent.getName(), parent.getLiveStreamPacketizer(), parent.getLiveStreamRepeater());
		IMediaStream playStream = getParent().getStreams().getStream(mpegtsSourceName);
		// Returns false without delegating when the source stream is not found.
		if (playStream == null)
			return false;
		
		return super.play(playStream);	
	}

}
