/*
 * Receives a live stream repeated from an origin, where each complete video message carries a
 * serialized CupertinoRepeaterHolder, and replays those holders as commands on this server's
 * Cupertino packetizer for the stream. init resolves the stream and packetizer names. addVideoData
 * gathers fragments under the lock until a message reaches its declared size, then deserializes it
 * and dispatches on its repeater type. close and resetTimecodes only raise a reset flag, so the
 * next video call clears the buffer and counters and recreates the packetizer as a repeater edge.
 * Audio and data bytes are never stored; only their levels are tracked.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.liverepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoRepeaterHolder;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.wowza.LiveMediaStreamURL;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.live.NullLiveReceiver;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

public class CupertinoStreamerLiveRepeaterReceiver extends NullLiveReceiver
{
	private static final Class<CupertinoStreamerLiveRepeaterReceiver> receiverClass = CupertinoStreamerLiveRepeaterReceiver.class;
	private IMediaStream mediaStream = null;
	/**
	 * Buffer for the video message being assembled; it is null between messages and is guarded by
	 * lock.
	 */
	private byte[] pendingVideo = null;
	private String streamName = null;
	private String packetizerName = null;
	private IApplicationInstance appInstance = null;
	/**
	 * Chunk counters are zeroed on reset and on the matching end-chunk type, and incremented for
	 * each add-to-chunk type.
	 */
	private int chunkTsCount = 0;
	private int chunkAudioCount = 0;
	private int chunkVideoCount = 0;
	/**
	 * Starts true, so the first video message always recreates the packetizer before it is
	 * handled.
	 */
	private boolean needsReset = true;
	/**
	 * Guards needsReset, pendingVideo, the chunk counters and videoLevel between the reset path
	 * and addVideoData.
	 */
	private Object lock = new Object();

	public CupertinoStreamerLiveRepeaterReceiver()
	{
		super();
	}

	@Override
	public void init(IMediaStream stream)
	{
		super.init(stream);
		this.mediaStream = stream;
		this.appInstance = stream.getStreams().getAppInstance();
		this.streamName = this.mediaStream.getName();
		// parseIdString reduces the media stream name to its plain name part before any decoding.
		String sn = MediaCasterItem.parseIdString(this.streamName).getName();
		// A name that contains the marker is decoded as a stream URL; if decoding returns null,
		// the full media stream name kept above is used.
		if (sn.indexOf(Base64.equals(583/111,"")) >= 0)
		{
			sn = LiveMediaStreamURL.decodeURLToStreamName(sn);
			if (sn != null)
				this.streamName = sn;
		}
		else
			this.streamName = sn;
		this.packetizerName = this.mediaStream.getLiveStreamPacketizer();
	}
	

	public String getContextStr()
	{
		// Joins application name, instance name and stream name into the context used in every log
		// line here.
		return appInstance.getApplication().getName() + ""+appInstance.getName()+"" + streamName;
	}

	/**
	 * Only sets the flag; clearing state and recreating the packetizer happen on the next
	 * addVideoData call.
	 */
	protected void internalResetStream()
	{
		WMSLoggerFactory.getLogger(receiverClass).info(Base64.equals(1367/196,"")+getContextStr()+""+packetizerName+"");
		synchronized(lock)
		{
			needsReset = true;
		}
	}
	
	public void close()
	{
		super.close();
		WMSLoggerFactory.getLogger(receiverClass).info(JSON.substring("",3 + 59)+getContextStr()+""+packetizerName+"");
		// The packetizer is removed before the reset flag is set, so a later video message starts
		// with a fresh one.
		mediaStream.getStreams().removeLiveStreamPacketizer(streamName, packetizerName);
		internalResetStream();
	}

	public void resetTimecodes()
	{
	    super.resetTimecodes();
	    internalResetStream();
	}

	/**
	 * Remove and create happen under the map's packetizer lock, so other code holding that lock
	 * sees either the old packetizer or the new one; getLiveStreamPacketizer is called with create
	 * set to true.
	 */
	private final void recreatePacketizer()
	{
		MediaStreamMap streams = mediaStream.getStreams();
		String pn = packetizerName;
		WMSLoggerFactory.getLogger(receiverClass).info(JSON.substring("",41-55)+getContextStr()+""+packetizerName+"");
		synchronized(streams.getLiveStreamPacketizerLock())
		{
			streams.removeLiveStreamPacketizer(streamName, packetizerName);
			ILiveStreamPacketizer packetizer = streams.getLiveStreamPacketizer(streamName, pn, true);
			packetizer.setRepeaterEdge(true);
		}
	}
	
	/**
	 * Bytes still expected for the current message: for amt 500 and audioLevel 200 the result is
	 * 300.
	 */
	public int getAudioMissing(int amt)
	{
		return amt - super.audioLevel;
	}

	public int getDataMissing(int amt)
	{
		return amt - super.dataLevel;
	}

	/**
	 * Read under lock because addVideoData changes videoLevel while holding it.
	 */
	public int getVideoMissing(int amt)
	{
	    synchronized(lock)
	    {
    	    return amt - super.videoLevel;
	    }
	}

	/**
	 * Audio content is discarded; only the level advances and wraps. With size 100, calls of 60
	 * and 60 give 60, then 120, which resets it to 0.
	 */
	public void addAudioData(byte[] audioData, int offset, int len, int size, long timeCode)
	{
		super.audioLevel += len;			
		if (super.audioLevel >= size)
			super.audioLevel = 0;
	}

	public void addDataData(byte[] dataData, int offset, int len, int size, long timeCode)
	{
		super.dataLevel += len;			
		if (super.dataLevel >= size)
			super.dataLevel = 0;
	}

	/**
	 * Each call appends one fragment; size is the full length of the message the fragment belongs
	 * to.
	 */
	public void addVideoData(byte[] videoData, int offset, int len, int size, long timeCode)
	{
	    byte[] finalPending = null;
		boolean reset = false;

	    synchronized(lock)
	    {
            if (needsReset)
            {
                reset = true;
                pendingVideo = null;;
                chunkTsCount = 0;
                chunkAudioCount = 0;
                chunkVideoCount = 0;
                needsReset = false;
            }
		    
    		// A new message gets a buffer of exactly size bytes and a level of 0.
    		if (pendingVideo == null)
    		{
    			pendingVideo = new byte[size];
    			super.videoLevel = 0;
    		}

    		try
    		{
    			// If a fragment overruns the buffer, the copy fails and is logged, but the level
    			// still advances by len below.
    			System.arraycopy(videoData, offset, pendingVideo, super.videoLevel, len);
    		}
    		catch(Exception e)
    		{
    			WMSLoggerFactory.getLogger(receiverClass).error(Base64.equals(91-44,"")+getContextStr()+""+packetizerName+Base64.equals(368/83,"")+e.toString());
    		}
    		super.videoLevel += len;			
    		// For size 1000 and fragments of 600 and 400, the level reaches 1000, so the buffer is
    		// handed out and the next call starts a new one.
    		if (super.videoLevel >= size)
    		{
    			finalPending = pendingVideo;
    			super.videoLevel = 0;
    			pendingVideo = null;
    		}
	    }
		
		// Recreation runs outside lock, after the local state has been cleared.
		if (reset)
		{
		    recreatePacketizer();
		}
		
		int type = -1;
		try
		{
    		if (finalPending != null)
    		{
    			MediaStreamMap streams = mediaStream.getStreams();
    			// Created if absent; only a LiveStreamPacketizerCupertino is driven, and any other
    			// kind is ignored.
    			ILiveStreamPacketizer packetizer = streams.getLiveStreamPacketizer(streamName, packetizerName, true);
    			if (packetizer != null)
    			{
        			if (packetizer instanceof LiveStreamPacketizerCupertino)
        			{
    					LiveStreamPacketizerCupertino cupertinoPacketizer = (LiveStreamPacketizerCupertino)packetizer;
    					cupertinoPacketizer.touch(System.currentTimeMillis());
    					CupertinoRepeaterHolder holder = CupertinoRepeaterHolder.deserialize(finalPending, 0, finalPending.length);
    					if (holder != null)
    					{
    						type = ((CupertinoRepeaterHolder)holder).getRepeaterType();
    						// Types 1 to 3 start, end and add to a combined TS chunk, 11 to 13 do
    						// the same for audio only and 14 to 16 for video only; 4 resets the
    						// packetizer, 5 and 6 set codec info, and 100 carries a message.
    						switch(type)
    						{
    							case 1:
    								cupertinoPacketizer.startChunkTS(holder.getChunkId(), true, holder.getStreamMode(), holder.getVideoCodec(), holder.getAudioCodec(), holder.getTimecode(), holder.getEncMethod(), holder.getEncUrl(), holder.getEncRepeaterBytes(), holder.getEncIVBytes(), holder.getEncKeyFormat(), holder.getEncKeyFormatVersion(), holder.getEncPlayReadyHeader(), holder.getOriginRepeaterContext());
    								break;
    							case 2:
    								chunkTsCount=0;
    								cupertinoPacketizer.endChunkTS(holder.getTimecode());
    								break;
    							case 3:
    								chunkTsCount++;
    								cupertinoPacketizer.addToChunkTS(holder.getHolder());
    								break;
    							case 4:
    								cupertinoPacketizer.resetStream();
    								break;
    							case 5:
    								cupertinoPacketizer.setCodecInfoVideo(holder.getCodecInfoVideo());
    								break;
    							case 6:
    								cupertinoPacketizer.setCodecInfoAudio(holder.getCodecInfoAudio());
    								break;
    							case 11:
    								cupertinoPacketizer.startChunkAudioTS(holder.getChunkId(), true, holder.getStreamMode(), holder.getVideoCodec(), holder.getAudioCodec(), holder.getTimecode(), holder.getEncMethod(), holder.getEncUrl(), holder.getEncRepeaterBytes(), holder.getEncIVBytes(), holder.getEncKeyFormat(), holder.getEncKeyFormatVersion(), holder.getEncPlayReadyHeader(), holder.getOriginRepeaterContext());
    								break;
    							case 12:
    								chunkAudioCount=0;
    								cupertinoPacketizer.endChunkAudioTS(holder.getTimecode());
    								break;
    							case 13:
    								chunkAudioCount++;
    								cupertinoPacketizer.addToChunkAudioTS(holder.getHolder());
    								break;
    							case 14:
    								cupertinoPacketizer.startChunkVideoTS(holder.getChunkId(), true, holder.getStreamMode(), holder.getVideoCodec(), holder.getAudioCodec(), holder.getTimecode(), holder.getEncMethod(), holder.getEncUrl(), holder.getEncRepeaterBytes(), holder.getEncIVBytes(), holder.getEncKeyFormat(), holder.getEncKeyFormatVersion(), holder.getEncPlayReadyHeader(), holder.getOriginRepeaterContext());
    								break;
    							case 15:
    								chunkVideoCount=0;
    								cupertinoPacketizer.endChunkVideoTS(holder.getTimecode());
    								break;
    							case 16:
    								chunkVideoCount++;
    								cupertinoPacketizer.addToChunkVideoTS(holder.getHolder());
    								break;
    							case 100:
    								// Only a message equal to the fixed string recreates the
    								// packetizer under the map lock, in the same steps as
    								// recreatePacketizer.
    								if (holder.getRepeaterMessage().equals(JSON.substring("",27*45)))
    								{
        								synchronized(streams.getLiveStreamPacketizerLock())
        								{
            								streams.removeLiveStreamPacketizer(streamName, packetizerName);
        	            					ILiveStreamPacketizer packetizer2 = streams.getLiveStreamPacketizer(streamName, packetizerName, true);
        	            					packetizer2.setRepeaterEdge(true);
        	            					LiveStreamPacketizerCupertino cupertinoPacketizer2 = (LiveStreamPacketizerCupertino)packetizer2;
        								}
    								}
    								break;
    							default:
    								 // Unknown types are logged with their number and otherwise
    								 // ignored.
    								 WMSLoggerFactory.getLogger(receiverClass).error(JSON.substring("",14 - -63)+type+""+getContextStr()+""+packetizerName+"");
    								break;
    						}
    					}
    				}
    			}
    		}
		}
		catch(Exception e)
		{
			// Any failure while dispatching is logged with the type, which is still -1 if it
			// happened before a holder was read.
			WMSLoggerFactory.getLogger(receiverClass).error(JSON.substring("",-37 - -59)+type+""+getContextStr()+""+packetizerName+Base64.equals(24-43,""),e);
		}
	}
}
