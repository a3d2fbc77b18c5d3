/*
 * Relays packets from a live stream of the application instance to a Publisher, re-timing them so
 * the output starts at timeOffset. The constructor records the newest packet's seq and timecode.
 * Each play call, after a one-time start-point choice on the first call, sends the packets whose
 * seq follows lastSeq. sendPacket subtracts lastTimecode and adds timeOffset; it sends stream
 * metadata once, and codec config once before the first video packet and once before the first
 * audio packet. play keeps returning true until the duration elapses or, when stopIfStreamMissing
 * is set, the source stream is absent.
 */
package com.lanteza.wms.stream.publish;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;
import com.lanteza.wms.stream.MediaStreamMap;

import java.util.ArrayList;
import java.util.List;

public class PublishingProviderLive extends PublishingProviderBase implements IPublishingProvider
{
    /**
     * Added to every outgoing timecode after lastTimecode is subtracted, so the first packet sent
     * goes out at this value.
     */
    private long timeOffset = 0;

    private String streamName = null;
    private boolean firstPlay = true;
    /**
     * Seq of the last packet handed on; play computes where to resume by assuming the seq numbers
     * in the play-packet list are consecutive.
     */
    private long lastSeq = -1;
    /**
     * Base timecode subtracted in sendPacket; it is set on the first play call and not moved per
     * packet, so packets older than it are dropped.
     */
    private long lastTimecode = -1;
    /**
     * Wall-clock ms of the first play call that found packets, unless already set through
     * setRealTimeStartTime.
     */
    private long realTimeStart = -1;
    /**
     * While true, play skips video packets until a key frame arrives; audio and data still pass.
     * It is set again when the live buffer has dropped packets past lastSeq.
     */
    private boolean awaitingKeyFrame = true;
    private boolean debugEnabled = false;

    /**
     * While true, the next video packet is preceded by the stream's codec config; cleared after
     * the first try, so config is sent at most once.
     */
    private boolean videoConfigSent = true;
    /**
     * Same as videoConfigSent, for the audio codec config.
     */
    private boolean audioConfigSent = true;

    /**
     * Play length in ms counted from startWallTime; 0 means no limit.
     */
    private long duration = 0;

    /**
     * Value play returns; once false it is never set back to true.
     */
    private boolean playing = true;
    private long startWallTime = -1;

    /**
     * Metadata is sent with the first packet that sendPacket does not drop, then this is cleared.
     */
    private boolean metadataPending = true;

    /**
     * When true, the first play call walks back from the live edge to an earlier video key frame
     * instead of starting at the stream's last key frame.
     */
    private boolean startOnPreviousKeyFrame = false;
    /**
     * Most ms of video the walk-back may cover before giving up on finding a key frame.
     */
    private long startOnPreviousBufferTime = 4100;
    /**
     * Ms of video between the chosen start key frame and the live edge at first play; later calls
     * hold back that much video so the delay stays constant.
     */
    private long keyFrameLead = 0;
    
    private boolean stopIfStreamMissing = true;

    /**
     * debugEnabled is set only after both early returns, so it stays false when the stream is
     * absent or has no packets, and lastSeq and lastTimecode then stay -1.
     */
    public PublishingProviderLive(Publisher publisher, long timeOffset, String streamName)
    {
        this.timeOffset = timeOffset;
        this.streamName = streamName;
        
        IMediaStream inputStream = publisher.getAppInstance().getStreams().getStream(this.streamName);
        if (inputStream == null)
        	return;
        
        List<AMFPacket> packetList = inputStream.getPlayPackets();
        if (packetList.size() == 0)
        	return;
        
        AMFPacket lastPacket = packetList.get(packetList.size() - 1);
        
        lastSeq = lastPacket.getSeq();
        lastTimecode = lastPacket.getAbsTimecode();
        debugEnabled = WMSLoggerFactory.getLogger(PublishingProviderLive.class).isDebugEnabled();
    }

    @Override
    public void close()
    {
    }

    @Override
    public boolean play(Publisher publisher)
    {
        boolean ret = false;
        MediaStreamMap streamMap = publisher.getAppInstance().getStreams();

        long currentTime = System.currentTimeMillis();
        if (startWallTime < 0)
            startWallTime = currentTime;

        // Example: duration 60000 and the first call at T, so a call at T+60000 or later stops
        // playback.
        if (duration > 0 && currentTime - startWallTime >= duration)
        {
            playing = false;
        }
        else
        {

            IMediaStream inputStream = streamMap.getStream(streamName);
            
            if (inputStream == null)
            {
                // With stopIfStreamMissing false, a missing stream returns true and the next call
                // tries again.
                if (stopIfStreamMissing)
                {
                    playing = false;
                }
            }

            else
            {
                List<AMFPacket> packetList = inputStream.getPlayPackets();
                
                if (packetList.size() > 0)
                {
                    if (realTimeStart < 0)
                        realTimeStart = currentTime;

                    int i;
                    if (firstPlay)
                    {
                        // Default start: lastPacket is the newest packet and startKeyFrame is the
                        // stream's last key frame, sent separately below.
                        AMFPacket lastPacket = packetList.get(packetList.size() - 1);
                        AMFPacket startKeyFrame = inputStream.getLastKeyFrame();
                        if (startOnPreviousKeyFrame)
                        {
                        	// walk back through the video packets to a key frame within the buffer time
                        	long lastTimecode = -1;
                        	long buffer = 0;
                        	// Only video packets (type 9) count. Gaps between neighbours are added
                        	// to buffer, negative gaps count as 0 and gaps over 1500 ms as 33 ms.
                        	// If buffer reaches startOnPreviousBufferTime first, the default start
                        	// is kept.
                        	for (i = packetList.size() - 1; i >= 0; i--)
                            {
                                AMFPacket tempPacket = packetList.get(i);
                                if (tempPacket != null && tempPacket.getType() == 9)
                                {
        	                		long timecode = tempPacket.getAbsTimecode();

        	                		if (lastTimecode >= 0)
        	                		{
        	                			long tcDelta = lastTimecode - timecode;
        	                			if (tcDelta < 0)
        	                				tcDelta = 0;
        	                			if (tcDelta > 1500)	// timecode jump: count as one frame
        	                				tcDelta = 33;
        	                			buffer += tcDelta;
        	                				
        	                			if (buffer >= this.startOnPreviousBufferTime)
        	                				break;
        	                		}
	                        		
        	                		lastTimecode = timecode;
        	                		
        	                		// The first key frame found on the way back becomes the start
        	                		// point, and startKeyFrame is cleared so it is not also
        	                		// injected. The forward loop sums the same clamped gaps up to
        	                		// the newest video packet to get keyFrameLead, e.g. key frame
        	                		// at 10000 and 33 ms frames up to 12000 gives a lead of about
        	                		// 2000.
        	                		if (FLVUtils.isVideoKeyFrame(tempPacket))
        	                		{
        	                			lastPacket = tempPacket;
        	                			startKeyFrame = null;
        	                			timecode = lastPacket.getAbsTimecode();
        	                			long lastKFTimecode = timecode;
        	                			lastTimecode = timecode;
        	                			for (int j = i + 1; j < packetList.size(); j++)
        	                            {
        	                				tempPacket = packetList.get(j);
        	                                if (tempPacket != null && tempPacket.getType() == 9)
        	                                {
        	                                	timecode = tempPacket.getAbsTimecode();
        	                                	long tcDelta = timecode - lastTimecode;
        	                                	if (tcDelta < 0)
        	                                		tcDelta = 0;
        	                                	if (tcDelta > 1500)	// timecode jump: count as one frame
        	                                		tcDelta = 33;
        	                                	lastKFTimecode += tcDelta;
                                		
        	                                	lastTimecode = timecode;
        	                                }
        	                            }
        	                			
        	                			keyFrameLead = lastKFTimecode - lastPacket.getAbsTimecode(); 
                        				break;
        	                		}
                                }
                            }
                        }
                        
                        if (lastPacket != null)
                        {
                            // Seq minus one makes the catch-up loop below send the chosen packet
                            // itself. lastTimecode becomes the base, so that packet goes out at
                            // timeOffset.
                            lastSeq = lastPacket.getSeq() - 1;
                            lastTimecode = lastPacket.getAbsTimecode();
                        }

                        // The null packet makes sendPacket emit empty audio, after the metadata.
                        // The key frame is stamped with lastTimecode rather than its own timecode,
                        // so both go out at offset 0.
                        if (startKeyFrame != null)
                        {
                            sendPacket(inputStream, publisher, null, lastTimecode);
                            sendPacket(inputStream, publisher, startKeyFrame, lastTimecode);
                        }

                        firstPlay = false;
                    }

                    AMFPacket lastPacket = packetList.get(packetList.size() - 1);

                    if (lastPacket.getSeq() != lastSeq)
                    {
                        WMSLoggerFactory.getLogger(PublishingProviderLive.class).debug(JSON.substring("", 908/137) + packetList.size() + "" + lastPacket.getSeq() + "" + lastSeq);
                        // Example: 100 packets, newest seq 500, lastSeq 495 gives fromIndex 95, so
                        // indices 95 to 99 are sent. A negative result means packets were lost
                        // from the buffer, so sending restarts at index 0 and waits for a key
                        // frame.
                        int fromIndex = (int) (packetList.size() - (lastPacket.getSeq() - lastSeq));
                        if (fromIndex < 0)
                        {
                            awaitingKeyFrame = true;
                            fromIndex = 0;
                        }

                        int lastIndex = packetList.size();
                        // Walks back from the newest video packet with the same gap clamping and
                        // lowers lastIndex while less than keyFrameLead-1 ms of video has been
                        // counted. Those newest packets stay unsent, and because lastSeq does not
                        // pass them they go out on a later call.
                        if (keyFrameLead > 0)
                        {
                        	long buffer = 0;
                        	long lastTimecode = -1;
                        	for (i = packetList.size() - 1; i >= 0; i--)
                            {
                                AMFPacket tempPacket = packetList.get(i);
                                if (tempPacket != null && tempPacket.getType() == 9)
                                {
        	                		long timecode = tempPacket.getAbsTimecode();
        	                		
        	                		if (lastTimecode >= 0)
        	                		{
        	                			long tcDelta = lastTimecode - timecode;
        	                			if (tcDelta < 0)
        	                				tcDelta = 0;
        	                			if (tcDelta > 1500)	// timecode jump: count as one frame
        	                				tcDelta = 33;
        	                			buffer += tcDelta;
        	                			
        	                			if (buffer >= keyFrameLead-1)
        	                				break;
        	                			else
        	                				lastIndex = i + 1;
        	                		}
	                        		
        	                		lastTimecode = timecode;
        	                		
                                }
                            }
                        }

                        for (i = fromIndex; i < lastIndex; i++)
                        {
                            AMFPacket tempPacket = packetList.get(i);
                            // Non-key video is skipped without advancing lastSeq, so it is
                            // examined again on the next call.
                            if (awaitingKeyFrame && tempPacket.getType() == 9)
                            {
                                if (FLVUtils.isVideoKeyFrame(tempPacket))
                                    awaitingKeyFrame = false;
                                else
                                    continue;
                            }
                            sendPacket(inputStream, publisher, tempPacket, -1);
                            lastSeq = tempPacket.getSeq();
                        }
                    }
                }
            }
        }
        ret = playing;

        return ret;
    }

    /**
     * A non-negative absTimecode overrides the packet's own timecode, which also lets the null
     * packet carry a time.
     */
    private final void sendPacket(IMediaStream inputStream, Publisher publisher, AMFPacket inPacket, long absTimecode)
    {
        long inTimecode = 0;
        if (absTimecode < 0)
        {
            inTimecode = inPacket.getAbsTimecode();
        }
        else
        {
            inTimecode = absTimecode;
        }
        // Example: lastTimecode 10000, packet at 10500 and timeOffset 2000 gives output timecode
        // 2500; a packet before 10000 is dropped before any metadata is sent.
        long offset = inTimecode - lastTimecode;
        if (offset < 0)
        {
            return;
        }

        long timecode = offset + timeOffset;
        // sendOnMetadata comes from PublishingProviderBase. The flag is cleared even when sending
        // fails, so metadata is tried only once.
        if (metadataPending)
        {
            if (sendOnMetadata)
            {
                try
                {
                    IMediaStreamMetaDataProvider metaDataProvider = inputStream.getMetaDataProvider();
                    if (metaDataProvider != null)
                    {
                        List<AMFPacket> metaDataList = new ArrayList<AMFPacket>();
                        metaDataProvider.onStreamStart(metaDataList, absTimecode);
                        // Null, empty or data-less entries from the provider are skipped; each
                        // remaining one is sent as a data packet at the current timecode.
                        for (AMFPacket metaDataPacket : metaDataList)
                        {
                            if (metaDataPacket == null)
                            {
                                continue;
                            }
                            if (metaDataPacket.getSize() <= 0)
                            {
                                continue;
                            }

                            byte[] bytes = metaDataPacket.getData();
                            if (bytes == null)
                            {
                                continue;
                            }

                            if (debugEnabled)
                            	WMSLoggerFactory.getLogger(PublishingProviderLive.class).info(Base64.equals(107 + 32, "") + timecode);
                            publisher.addDataData(bytes, bytes.length, timecode);
                        }
                    }
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(PublishingProviderLive.class).error(JSON.substring("", -51 -37), e);
                }
            }
            metadataPending = false;
        }

        // A null packet produces a zero-length audio packet at the computed timecode.
        if (inPacket == null)
        {
        	if (debugEnabled)
        		WMSLoggerFactory.getLogger(PublishingProviderLive.class).debug(Base64.equals(-25 - -40, "") + timecode + JSON.substring("", 35 + 37));

            // send silence
            publisher.addAudioData(new byte[0], 0, timecode);
        }
        else
        {
            // 8, 9 and 18 are the FLV audio, video and script-data tag types; 15 is routed as data
            // with 18, and any other type is dropped.
            switch (inPacket.getType())
            {
            	case 9:
	                if (debugEnabled)
	                	WMSLoggerFactory.getLogger(PublishingProviderLive.class).debug(Base64.equals(114 - 91, "") + (FLVUtils.isVideoKeyFrame(inPacket) ? "" : "") + "" + timecode + "" + inPacket.getSeq());
	
	                if (videoConfigSent)
	                {
	                    // Config is looked up for the packet's own timecode and sent at the same
	                    // output timecode just before it.
	                    AMFPacket videoConfigPacket = inputStream.getVideoCodecConfigPacket(inPacket.getAbsTimecode());
	                    if (videoConfigPacket != null)
	                    {
	                        publisher.addVideoData(videoConfigPacket.getData(), videoConfigPacket.getSize(), timecode);
	                    }
	                    videoConfigSent = false;
	                }
	
	                publisher.addVideoData(inPacket.getData(), inPacket.getSize(), timecode);
	                break;
	                
	            case 8:
	            	if (debugEnabled)
	            		WMSLoggerFactory.getLogger(PublishingProviderLive.class).debug(JSON.substring("", 4 + 33) + timecode + "" + inPacket.getSeq());
	                {
		                if (audioConfigSent)
		                {
		                    AMFPacket audioConfigPacket = inputStream.getAudioCodecConfigPacket(inPacket.getAbsTimecode());
		                    if (audioConfigPacket != null)
		                    {
		                        publisher.addAudioData(audioConfigPacket.getData(), audioConfigPacket.getSize(), timecode);
		                    }
		                    audioConfigSent = false;
		                }
		
		                publisher.addAudioData(inPacket.getData(), inPacket.getSize(), timecode);
	                }
	                break;
	            
	            case 15:
	            case 18:
	            	if (debugEnabled)
	            		WMSLoggerFactory.getLogger(PublishingProviderLive.class).debug(JSON.substring("", 200/47) + timecode + "" + inPacket.getSeq());
	                publisher.addDataData(inPacket.getData(), inPacket.getSize(), timecode);
	                break;
	            
            }
        }
    }

    @Override
    public boolean seek(long absTimecode)
    {
        return false;
    }

    @Override
    public boolean seek(long absTimecode, int requestSegment)
    {
        return false;
    }

    public long getDuration()
    {
        return duration;
    }

    @Override
    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    /**
     * Overrides the wall-clock start that play would otherwise take from its first call with
     * packets.
     */
    @Override
    public void setRealTimeStartTime(long realTimeStart)
    {
        this.realTimeStart = realTimeStart;
    }

    public boolean isStartOnPreviousKeyFrame()
    {
        return startOnPreviousKeyFrame;
    }

    public void setStartOnPreviousKeyFrame(boolean startOnPreviousKeyFrame)
    {
        this.startOnPreviousKeyFrame = startOnPreviousKeyFrame;
    }

	/**
	 * Ms of video the first-call walk-back may cover; see startOnPreviousKeyFrame.
	 */
	public long getStartOnPreviousBufferTime()
	{
		return startOnPreviousBufferTime;
	}

	public void setStartOnPreviousBufferTime(long startOnPreviousBufferTime)
	{
		this.startOnPreviousBufferTime = startOnPreviousBufferTime;
	}

	public boolean isStopIfStreamMissing()
	{
		return stopIfStreamMissing;
	}

	public void setStopIfStreamMissing(boolean stopIfStreamMissing)
	{
		this.stopIfStreamMissing = stopIfStreamMissing;
	}
	
}
