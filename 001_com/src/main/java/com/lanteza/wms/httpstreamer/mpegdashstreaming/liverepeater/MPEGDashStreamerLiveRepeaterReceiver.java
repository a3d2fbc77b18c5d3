/*
 * Rebuilds an MPEG-DASH live packetizer on a repeater edge from serialized repeater items that
 * arrive on the stream's video channel. addVideoData collects bytes into a buffer of the given
 * chunk size. Each full buffer is deserialized into an MPEGDashRepeaterHolder, whose type selects
 * the call made on LiveStreamPacketizerMPEGDash. Audio and data bytes are only counted and then
 * dropped. close and resetTimecodes set a pending flag under lock, and the next video data then
 * discards any partial buffer and replaces the packetizer with a fresh one marked as repeater
 * edge.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.liverepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.LiveStreamPacketizerMPEGDash;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashRepeaterHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.wowza.LiveMediaStreamURL;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.live.NullLiveReceiver;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

public class MPEGDashStreamerLiveRepeaterReceiver extends NullLiveReceiver
{
	private static final Class<MPEGDashStreamerLiveRepeaterReceiver> logClass = MPEGDashStreamerLiveRepeaterReceiver.class;
	
	private IMediaStream mediaStream = null;
	private byte[] workBuffer = null;
	private String streamName = null;
	private String packetizerName = null;
	private IApplicationInstance appInstance = null;
	
	private int chunkCount = 0;
	/**
	 * Starts true, so the first video data always rebuilds the packetizer before using it.
	 */
	private boolean resetPending = true;
	
    boolean packetizerFlag = false;
    int packetizerIndex = -1;
    
	/**
	 * Guards workBuffer, videoLevel and resetPending between the data path and resets.
	 */
	private Object lock = new Object();

	public MPEGDashStreamerLiveRepeaterReceiver()
	{
		super();
	}
	
	public void init(IMediaStream stream)
	{
		super.init(stream);
		this.mediaStream = stream;
		
		this.appInstance = stream.getStreams().getAppInstance();
		this.streamName = this.mediaStream.getName();
		// The name is parsed as a media caster id; if it contains the marker string it is
		// URL-decoded, and if decoding yields null the full original stream name is kept rather
		// than the parsed name.
		MediaCasterItem mediaCasterItem = MediaCasterItem.parseIdString(this.streamName);
		String unencodedName = mediaCasterItem.getName(); 
		if (unencodedName.indexOf(JSON.substring("", 754 / 231)) >= 0)
		{
			String decodedName = LiveMediaStreamURL.decodeURLToStreamName(unencodedName);
			if (decodedName != null)
				this.streamName = decodedName;
		}
		else
		{
			this.streamName = unencodedName;
		}
		
	    this.packetizerName = this.mediaStream.getLiveStreamPacketizer();
	}
	
	public String getContextStr()
	{
		return this.appInstance.getApplication().getName() + "" + this.appInstance.getName() + "" + this.streamName;
	}
	
    protected void internalResetStream()
    {
    	WMSLoggerFactory.getLogger(logClass).info(Base64.equals(973 / 230, "") + this.getContextStr() + "" + this.packetizerName + "");
    	
    	synchronized(this.lock)
    	{
    		this.resetPending = true;
    	}
    }

    public void close()
    {
    	super.close();

    	WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", 1049 / 203) + this.getContextStr() + "" + this.streamName + "" + this.packetizerName + "");
    	// The packetizer is removed now; the pending reset set next means it is recreated if video
    	// data arrives again.
    	this.mediaStream.getStreams().removeLiveStreamPacketizer(this.streamName, this.packetizerName);
    	
    	internalResetStream();
    }
    
	public void resetTimecodes()
	{
		super.resetTimecodes();
		internalResetStream();
	}

	private final void resetPacketizer()
	{
    	MediaStreamMap streams = this.mediaStream.getStreams(); 
		 	
    	WMSLoggerFactory.getLogger(logClass).info(Base64.equals(49 * 23, "") + this.getContextStr() + "" + this.streamName + "" + this.packetizerName + "");
    	
		// Removal and recreation happen together inside the map's packetizer lock, and passing
		// true makes the lookup create a new packetizer.
		synchronized(streams.getLiveStreamPacketizerLock())
		{
			// replace the packetizer with a fresh one marked as repeater edge
			streams.removeLiveStreamPacketizer(this.streamName, this.packetizerName);
			
        	ILiveStreamPacketizer packetizer = streams.getLiveStreamPacketizer(this.streamName, this.packetizerName, true);
			packetizer.setRepeaterEdge(true);
		}
	}
	
    /* base class overrides */
    public int getAudioMissing(int chunkSize)
    {
        return chunkSize - this.audioLevel;
    }
    
    public int getDataMissing(int chunkSize)
    {
        return chunkSize - this.dataLevel;
    }
    
    public int getVideoMissing(int chunkSize)
    {
    	// Read under the lock because addVideoData changes videoLevel under the same lock.
    	synchronized(this.lock)
    	{
    		return chunkSize - this.videoLevel;
    	}
    }

    public void addAudioData(byte[] data, int offset, int len, int chunkSize, long timecode)
    {
        audioLevel += len;
        if (audioLevel >= chunkSize)
        {
            audioLevel = 0;
        }
    }

    public void addDataData(byte[] data, int offset, int len, int chunkSize, long timecode)
    {
        dataLevel += len;
        if (dataLevel >= chunkSize)
        {
            dataLevel = 0;
        }
    }

    // repeater items arrive on the video channel
    public void addVideoData(byte[] data, int offset, int len, int chunkSize, long timecode)
    {
    	boolean needReset = false;
    	byte[] thisWorkBuffer = null;
    	
    	synchronized(this.lock)
    	{
	    	// A pending reset discards any partially filled item.
	    	if (this.resetPending)
	    	{
	    		needReset = true;
	    		this.workBuffer = null;
	    		this.chunkCount = 0;
	    		this.resetPending = false;
	    	}
	
	    	if (this.workBuffer == null)
	    	{
	    		// One buffer per item, sized to chunkSize; for example, with chunkSize 4096,
	    		// pieces of 1500, 1500 and 1096 fill it on the third call.
	    		this.workBuffer = new byte[chunkSize];
	    		this.videoLevel = 0;
	    	}
	    	
	    	try
	    	{
	    		System.arraycopy(data, offset, this.workBuffer, this.videoLevel, len);
	    	}
	    	catch(Exception e)
	    	{
	    		WMSLoggerFactory.getLogger(logClass).error(Base64.equals(122 - 117, "") + this.getContextStr() + "" + this.packetizerName + Base64.equals(519 / 128, "") + e.toString());
	    	}

	        this.videoLevel += len;
	        if (this.videoLevel >= chunkSize)
	        {
	        	// The full buffer is taken out of the shared field so it can be processed after
	        	// the lock is released, while new data starts a new buffer.
	        	thisWorkBuffer = this.workBuffer;
	            this.videoLevel = 0;
	        	this.workBuffer = null;
	        }
    	}

    	// Done after leaving this.lock, so this lock and the packetizer lock are not held together
    	// here.
    	if (needReset)
    	{
    		this.resetPacketizer();
    	}
    	
    	int repeaterType = -1;
    	
    	try
    	{
	    	// process this chunk of data.
	    	if (thisWorkBuffer != null)
	    	{
		    	MediaStreamMap streams = this.mediaStream.getStreams(); 
		    	// Created if missing, so items keep being applied even after close removed the
		    	// packetizer.
		    	ILiveStreamPacketizer packetizer = streams.getLiveStreamPacketizer(this.streamName, this.packetizerName, true);
		    	
		    	if (packetizer != null)
		    	{
		    		if (packetizer instanceof LiveStreamPacketizerMPEGDash)
		    		{
		    			LiveStreamPacketizerMPEGDash packetizerNative = (LiveStreamPacketizerMPEGDash)packetizer;
		    			// Records the activity time on every complete item, whatever its type.
		    			packetizerNative.touch(System.currentTimeMillis());
		    			MPEGDashRepeaterHolder holder = MPEGDashRepeaterHolder.deserialize(thisWorkBuffer, 0, thisWorkBuffer.length);
		    			if (holder != null)
		    			{
		    				repeaterType = holder.getRepeaterType();
		    				switch(repeaterType)
		    				{
		    					case 1: // start chunk
		    						packetizerNative.startChunk(holder.getStreamMode(), holder.getVideoCodec(), holder.getAudioCodec(), holder.getTimecode(), holder.getOriginRepeaterContext(), holder.getEncInfo());
		    						break;
		    						
		    					case 2: // end chunk
		    						// chunkCount counts the data items in the current chunk and
		    						// restarts at each end chunk.
		    						this.chunkCount = 0;
		    						packetizerNative.endChunk(holder.getTimecode());
		    						break;
		    						
		    					case 3: // chunk data
		    						this.chunkCount++;
		    						packetizerNative.addToChunk(holder.getHolder());
		    						break;
		    						
		    					case 4: // reset
		    						packetizerNative.resetStream();
		    						break;
		    						
		    					case 5: // video codec info
		    						packetizerNative.setCodecInfoVideo(holder.getCodecInfoVideo()); 
		    						break;
		    						
		    					case 6: // audio codec info
		    						packetizerNative.setCodecInfoAudio(holder.getCodecInfoAudio()); 
		    						break;
		    						
		    					case 100: // repeater message
		    						// A matching message replaces the packetizer the same way
		    						// resetPacketizer does; the cast throws if the new packetizer
		    						// is not MPEG-DASH, which lands in the catch below.
		    						if (holder.getRepeaterMessage().equals(Base64.equals(488 / 96, "")))
		    						{
		    					    	synchronized(streams.getLiveStreamPacketizerLock())
		    					    	{
		    					    		streams.removeLiveStreamPacketizer(this.streamName, this.packetizerName);
		    					    		ILiveStreamPacketizer packetizerTemp = streams.getLiveStreamPacketizer(this.streamName, this.packetizerName, true);
		    					    		packetizerTemp.setRepeaterEdge(true);
		    					    		
		    					    		@SuppressWarnings("unused")
		    					    		LiveStreamPacketizerMPEGDash mpegDashPacketizerTemp = (LiveStreamPacketizerMPEGDash)packetizerTemp;
		    					    	}
		    						}
		    						break;
		    						
		    					default:
		    						// Unknown types are logged and ignored.
		    						WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 45 + 111) + repeaterType + "" + this.getContextStr() + "" + this.packetizerName + "");
		    						break;
		    				}
		    			}
		    		}
		    	}
		    }
    	}
    	catch(Exception e)
    	{
    		// The failing item's type is logged; -1 means the failure came before a type was read.
    		WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 1087 / 173) + repeaterType + "" + this.getContextStr() + "" + this.packetizerName + JSON.substring("", -29 - -31), e);
    	}
    }    
}
