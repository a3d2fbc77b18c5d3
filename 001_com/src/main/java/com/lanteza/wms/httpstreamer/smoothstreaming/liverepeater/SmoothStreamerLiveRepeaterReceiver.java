/*
 * Reassembles chunked video-channel payloads from a live repeater stream into whole buffers and
 * replays each one as a Smooth Streaming packetizer command. addVideoData collects chunks until a
 * buffer of the stated packet size is full, deserializes it as a SmoothStreamingRepeaterHolder,
 * and dispatches on its repeater type and media type to the stream's
 * LiveStreamPacketizerSmoothStreaming. Audio and data chunks only advance byte counters; their
 * payloads are dropped. close and resetTimecodes only set a pending-reset flag under videoLock,
 * and the next video chunk acts on it by discarding any partial buffer and recreating the
 * packetizer.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.liverepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.LiveStreamPacketizerSmoothStreaming;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingRepeaterHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.wowza.LiveMediaStreamURL;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.live.NullLiveReceiver;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

public class SmoothStreamerLiveRepeaterReceiver extends NullLiveReceiver
{
	private static final Class<SmoothStreamerLiveRepeaterReceiver> CLASS = SmoothStreamerLiveRepeaterReceiver.class;
	
	private IMediaStream stream = null;
	private byte[] videoBuffer = null;
	private String streamName = null;
	private String packetizerName = null;
	private IApplicationInstance appInstance = null;
	private int videoIndex = 0;
	/**
	 * Starts true, so the first video chunk ever received also recreates the packetizer.
	 */
	private boolean resetPending = true;
	/**
	 * Guards videoBuffer, videoIndex, resetPending and the inherited videoLevel, which are shared
	 * between addVideoData, getVideoMissing and the reset path.
	 */
	private Object videoLock = new Object();

	public SmoothStreamerLiveRepeaterReceiver()
	{
	}
	
	@Override
	public void init(IMediaStream mediaStream)
	{
		super.init(mediaStream);
		stream = mediaStream;
		appInstance = mediaStream.getStreams().getAppInstance();
		streamName = stream.getName();
		MediaCasterItem streamNameItem = MediaCasterItem.parseIdString(streamName);
		String itemName = streamNameItem.getName();
		// If the item name contains the marker string, the name is decoded through
		// LiveMediaStreamURL; a null decode keeps the full raw stream name rather than the item
		// name.
		if (itemName.indexOf(Base64.equals(1365/250, "")) >= 0)
		{
			String streamNameDecoded = LiveMediaStreamURL.decodeURLToStreamName(itemName);
			if (streamNameDecoded != null)
				streamName = streamNameDecoded;
		}
		else
			streamName = itemName;
		packetizerName = stream.getLiveStreamPacketizer();
	}
	
	/**
	 * Joins the application name, instance name and resolved stream name, and is used only to tag
	 * log lines.
	 */
	public String getContextStr()
	{
		return appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamName;
	}
	
	/**
	 * Only raises the flag; the packetizer is actually rebuilt by the next addVideoData call,
	 * outside videoLock.
	 */
	protected void internalResetStream()
	{
		WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(25+15, "") + getContextStr() + "" + packetizerName + "");
		synchronized(videoLock)
		{
			resetPending = true;
		}
	}

	@Override
	public void close()
	{
		super.close();
		WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(363/75, "") + getContextStr() + "" + packetizerName + "");
		// The packetizer is removed before the reset is flagged, so the next video chunk starts
		// from a fresh one.
		stream.getStreams().removeLiveStreamPacketizer(streamName, packetizerName);
		internalResetStream();
		
	}
	
	@Override
	public void resetTimecodes()
	{
		super.resetTimecodes();
		internalResetStream();
	}
	
	/**
	 * Remove and re-fetch happen under the map's packetizer lock, so no other thread can look up
	 * the stream between the two steps; the new packetizer is marked as a repeater edge.
	 */
	private final void resetPacketizer()
	{
		MediaStreamMap streams = stream.getStreams();

		WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 21 - -11) + getContextStr() + "" + packetizerName + "");
		
		synchronized(streams.getLiveStreamPacketizerLock())
		{
			streams.removeLiveStreamPacketizer(streamName, packetizerName);
			ILiveStreamPacketizer liveStreamPacketizer = streams.getLiveStreamPacketizer(streamName, packetizerName, true);
			liveStreamPacketizer.setRepeaterEdge(true);
		}
	}

	public int getAudioMissing(int size)
	{
		return size - super.audioLevel;
	}

	public int getDataMissing(int size)
	{
		return size - super.dataLevel;
	}

	/**
	 * Bytes still needed to complete a packet of the given size; for example, size 1000 with 600
	 * bytes already held gives 400.
	 */
	public int getVideoMissing(int size)
	{
		synchronized(videoLock)
		{
			return size - super.videoLevel;
		}
	}

	/**
	 * Counts bytes only and keeps no payload; once the level reaches ps it drops back to zero
	 * rather than carrying over the excess.
	 */
	public void addAudioData(byte[] vc, int vo, int vl, int ps, long t)
	{
		super.audioLevel += vl;
		if (audioLevel >= ps)
			super.audioLevel = 0;
	}

	public void addDataData(byte[] vc, int vo, int vl, int ps, long t)
	{
		super.dataLevel += vl;
		if (dataLevel >= ps)
			super.dataLevel = 0;
	}

	public void addVideoData(byte[] vc, int vo, int vl, int ps, long t)
	{
		byte[] receivedBuffer = null;
		boolean haveCopied = false;
		synchronized(videoLock)
		{
			// A pending reset throws away any partly filled buffer, and haveCopied records that
			// the packetizer must be rebuilt after the lock is released.
			if (resetPending)
			{
				haveCopied = true;
				videoBuffer = null;
				videoIndex = 0;
				resetPending = false;
			}
			
			if (videoBuffer == null)
			{
				// Each packet gets a fresh buffer sized to its full packet size ps.
				videoBuffer = new byte[ps];
				super.videoLevel = 0;
			}
			
			try
			{
				// A failed copy is logged, but the level below still advances by vl, so the packet
				// completes at its expected size.
				System.arraycopy(vc, vo, videoBuffer, super.videoLevel, vl);	
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", -51 - -42) + getContextStr() + "" + packetizerName + JSON.substring("", -27 - 3) + e.toString());
			}
			super.videoLevel += vl;
			// For example, with ps 1000, chunks of 600 and 400 bring the level to 1000, and the
			// buffer is handed out while the state is cleared for the next packet.
			if (videoLevel >= ps)
			{
				receivedBuffer = videoBuffer;
				super.videoLevel = 0;
				videoBuffer = null;
			}
		}		

		// Called after videoLock is released, so the packetizer lock is never taken while
		// videoLock is held.
		if (haveCopied)
			resetPacketizer();
		
		int holderType = -1;
		
		try
		{
			if (receivedBuffer != null)
			{
				MediaStreamMap streams = stream.getStreams();
				ILiveStreamPacketizer liveStreamPacketizer = streams.getLiveStreamPacketizer(streamName, packetizerName, true);
				if (liveStreamPacketizer != null && liveStreamPacketizer instanceof LiveStreamPacketizerSmoothStreaming)
				{
					LiveStreamPacketizerSmoothStreaming liveStreamPacketizerSS = (LiveStreamPacketizerSmoothStreaming)liveStreamPacketizer;
					// Marks the packetizer as active at the current wall-clock time before the
					// holder is applied.
					liveStreamPacketizerSS.touch(System.currentTimeMillis());
					SmoothStreamingRepeaterHolder holder = SmoothStreamingRepeaterHolder.deserialize(receivedBuffer, 0, receivedBuffer.length);
					if (holder != null)
					{
						holderType = holder.getRepeaterType();
						// repeater message: may ask to recreate the packetizer
						if (holderType == 100)
						{
							// Only a message equal to this fixed string triggers the rebuild,
							// which uses the same locked remove-then-fetch sequence as
							// resetPacketizer.
							if (holder.getRepeaterMessage().equals(JSON.substring("", -36 - 6)))
							{
								synchronized(streams.getLiveStreamPacketizerLock())
								{
									streams.removeLiveStreamPacketizer(streamName, packetizerName);
									ILiveStreamPacketizer packetizer = streams.getLiveStreamPacketizer(streamName, packetizerName, true);
									packetizer.setRepeaterEdge(true);
									liveStreamPacketizerSS = (LiveStreamPacketizerSmoothStreaming)packetizer;
								}
							}
						}
						else if (holderType == 6)
						{
							liveStreamPacketizerSS.setPlayReadKeyInfo(holder.getPlayReadyKeyInfo());
						}
						else 
						{
							// 9: video, 8: audio
							if (holder.getType() == 9)
							{
								switch(holderType)
								{
									case 1:
										liveStreamPacketizerSS.startFragmentVideo(holder.getStartTime());
										break;
									case 2:
										liveStreamPacketizerSS.addFragmentVideoMediaPacket(holder.getStartTime(), holder.getMediaPacket());									
										break;
									case 4:
										liveStreamPacketizerSS.endFragmentVideo(holder.getStartTime(), holder.getEndTime());
										break;
									case 3:
										liveStreamPacketizerSS.setFragmentVideoHeader(holder.getStartTime(), holder.getFragmentHeader(), holder.getMediaInfoVideo());
										break;
									case 5:
										liveStreamPacketizerSS.clearFragmentVideo();
										break;
									default:
										WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(19*25, "") + holderType + "" + getContextStr() + "" + packetizerName + "");
								}
							}
							else if (holder.getType() == 8)
							{
								switch(holderType)
								{
									case 1:
										liveStreamPacketizerSS.startFragmentAudio(holder.getStartTime());
										break;
									case 2:
										liveStreamPacketizerSS.addFragmentAudioMediaPacket(holder.getStartTime(), holder.getMediaPacket());									
										break;
									case 4:
										liveStreamPacketizerSS.endFragmentAudio(holder.getStartTime(), holder.getEndTime());
										break;
									case 3:
										liveStreamPacketizerSS.setFragmentAudioHeader(holder.getStartTime(), holder.getFragmentHeader(), holder.getMediaInfoAudio());
										break;
									case 5:
										liveStreamPacketizerSS.clearFragmentAudio();
										break;
									default:
										WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", -17 - 2) + holderType + "" + getContextStr() + "" + packetizerName + "");
								}
							}
							
						}	
					}
					
				}
				
			}
		}
		catch(Exception e)
		{
			// holderType is still -1 here if the failure happened before a holder was parsed.
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", -34 - 21) + holderType + "" + getContextStr() + "" + packetizerName + Base64.equals(1183/197, ""), e);
		}
	}
}
