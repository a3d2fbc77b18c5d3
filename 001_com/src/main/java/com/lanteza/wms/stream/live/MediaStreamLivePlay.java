/*
 * Plays a live stream by forwarding each play, naming, seek, pause, reset and lifecycle call to
 * one ILivePlayer. init creates a LivePlayer bound to this object and must run before anything
 * else, since the forwarding methods use the player field without a null check.
 * initLiveStreamRepeating may later replace that player with one built from the player class of
 * the repeater definition.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamPlay;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.vhost.IVHost;

import java.io.OutputStream;

public class MediaStreamLivePlay extends MediaStreamPlay
{
	protected ILivePlayer livePlayer = null;

	public void init(IMediaStream stream, MediaStreamMap streamMap)
	{
		// Sets parent and streams first; initLiveStreamRepeating reads both when it builds a
		// repeater player.
		super.init(stream, streamMap);
		livePlayer = new LivePlayer(this);
		livePlayer.init(stream, streamMap);
	}

	// a repeater definition with its own player class replaces the live player
	public void initLiveStreamRepeating(String liveStreamPacketizer, String liveStreamRepeater)
	{
		IVHost vhost = streams == null ? null : streams.getVHost();
		// Without a vhost or repeater name nothing changes; the same holds below for an unknown
		// definition or an empty player class.
		if (vhost == null || liveStreamRepeater == null)
			return;

		LiveStreamPacketizerItem repeaterItem = vhost.getLiveStreamPacketizerList().getLiveStreamPacketizerDef(liveStreamRepeater);
		String playerClass = repeaterItem == null ? null : repeaterItem.getLiveRepeaterPlayerClass();
		if (playerClass == null || playerClass.length() == 0)
			return;

		try
		{
			// The class needs a public no-argument constructor and must implement ILivePlayer; any
			// failure is logged and the current player stays.
			ILivePlayer repeaterPlayer = (ILivePlayer)Class.forName(playerClass).newInstance();
			// The new player gets init before the swap, so the field is only ever assigned a
			// player that has been initialised.
			repeaterPlayer.init(parent, streams);
			ILivePlayer oldPlayer = livePlayer;
			livePlayer = repeaterPlayer;
			// The replaced player is closed only after the field points at the new one.
			if (oldPlayer != null)
				oldPlayer.close();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamLivePlay.class).error("MediaStreamLivePlay.initLiveStreamRepeating: " + playerClass, e);
		}
	}

	public int play(IMediaStream playStream, OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		// Each play form returns whatever the current player returns; after a repeater swap these
		// calls go to the new player.
		return livePlayer.play(playStream, outStream, audioHeaderObj, videoHeaderObj, dataHeaderObj, packetCounts);
	}

	public int play(OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		return livePlayer.play(outStream, audioHeaderObj, videoHeaderObj, dataHeaderObj, packetCounts);
	}

	public boolean play(IMediaStream playStream)
	{
		return livePlayer.play(playStream);
	}

	public boolean play()
	{
		return livePlayer.play();
	}

	public void setBufferTime(int bufferTime)
	{
		// Keeps the value in the base class field and also passes it to the current player.
		super.setBufferTime(bufferTime);
		livePlayer.setBufferTime(bufferTime);
	}

	public void setName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
		livePlayer.setName(name, altName, streamExt, queryStr, playStart, playLen, playTransition);
	}

	public void switchName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
		livePlayer.switchName(name, altName, streamExt, queryStr, playStart, playLen, playTransition);
	}

	public void stopName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
		livePlayer.stopName(name, altName, streamExt, queryStr, playStart, playLen, playTransition);
	}

	public void seek(int location)
	{
		livePlayer.seek(location);
	}

	public void pause(int playState, long location)
	{
		livePlayer.pause(playState, location);
	}

	public void pauseRaw(int playState, long location)
	{
		livePlayer.pauseRaw(playState, location);
	}

	public void reset(boolean startPlaying)
	{
		livePlayer.reset(startPlaying);
	}

	public void resetNoLookup()
	{
		livePlayer.resetNoLookup();
	}

	public void interruptPlay()
	{
		livePlayer.interruptPlay();
	}

	public void startPlay()
	{
		livePlayer.startPlay();
	}

	public void switchPlay()
	{
		livePlayer.switchPlay();
	}

	public void close()
	{
		// Closes only the player; parent and streams are kept.
		livePlayer.close();
	}

	public void shutdown()
	{
		livePlayer.shutdown();
	}

	public void updateLoggingValues()
	{
		livePlayer.updateLoggingValues();
	}

	public double length()
	{
		return livePlayer.length();
	}

	public long size()
	{
		return livePlayer.size();
	}
}
