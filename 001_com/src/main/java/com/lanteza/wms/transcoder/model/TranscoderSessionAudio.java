/*
 * Keeps the audio side of one transcoder session: a bounded FIFO of incoming packets, decoder
 * frame counters, per-frame encoder completion counts and the named encode sessions. Every
 * accessor of mutable state takes the same lock object, which getLock exposes so callers can group
 * several calls atomically. Packets enter through addPacket and leave through popPacket in arrival
 * order. decoderSentFrames rises as frames are handed out, and decoderCurrentFrame rises as
 * encoders finish them. The gap between the two, capped by decoderTotalFrames, decides whether
 * more decoding may start.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TranscoderSessionAudio
{
	/**
	 * AUDIO_SEND_ALL is the initial decoderFilter value; this class only stores the filter and
	 * never interprets either constant.
	 */
	public static final int AUDIO_SEND_ALL = 0;
	public static final int AUDIO_SEND_NONE = 255;
	
	/**
	 * Tracks how many encoders (pendingCount) still have to report a given frame before that frame
	 * counts as finished.
	 */
	class EncoderFrameHolder
	{
		long frameNumber = 0;
		int pendingCount = 0;
	}
	
	/**
	 * Shared monitor for all state below; handed out by getLock.
	 */
	private Object lock = new Object();
	private int encoderCount = 0;
	private int passThroughCount = 0;
	
	private MediaCodecInfoAudio codecInfo = null; 
	private int decoderChannels = 0;
	private int decoderSampleRate = 0;
	private List<TranscoderAMFPacketHolder> packetQueue = new LinkedList<TranscoderAMFPacketHolder>();
	/**
	 * decoderSentFrames minus decoderCurrentFrame is the number of frames in flight, and it is
	 * compared with decoderTotalFrames. The default of 1 allows one frame in flight at a time.
	 */
	private long decoderCurrentFrame = 0;
	private long decoderSentFrames = 0;
	private long decoderTotalFrames = 1;
	private int decoderCodec = -1;
	private int decoderFilter = TranscoderSessionAudio.AUDIO_SEND_ALL;
	
	private TranscoderSession transcoderSession = null;
	private Map<Long, EncoderFrameHolder> encoderFrames = new HashMap<Long, EncoderFrameHolder>();
	/**
	 * Remembers whether the queue is currently overflowing, so each log message is written once
	 * per transition rather than once per packet.
	 */
	private boolean droppingPackets = false;
	private Map<String, TranscoderSessionAudioEncode> encodeSessions = new HashMap<String, TranscoderSessionAudioEncode>();

	public TranscoderSessionAudio(TranscoderSession transcoderSession)
	{
		this.transcoderSession = transcoderSession;
	}

	/**
	 * A second call with the same id replaces the earlier session in the map. The object is built
	 * outside the lock because it touches no shared state.
	 */
	public TranscoderSessionAudioEncode addEncodeSession(String transSessionId)
	{
		TranscoderSessionAudioEncode encodeSession = new TranscoderSessionAudioEncode(transSessionId);
		
		synchronized(lock)
		{
			encodeSessions.put(transSessionId, encodeSession);
		}
		
		return encodeSession;
	}

	public TranscoderSessionAudioEncode getEncode(String transSessionId)
	{
		TranscoderSessionAudioEncode encodeSession = null;
		synchronized(lock)
		{
			encodeSession = encodeSessions.get(transSessionId);
		}
		
		return encodeSession;
	}
	
	/**
	 * Returns a snapshot copy so callers can iterate without holding the lock or seeing later
	 * additions.
	 */
	public List<TranscoderSessionAudioEncode> getEncodes()
	{
		List<TranscoderSessionAudioEncode> list = new ArrayList<TranscoderSessionAudioEncode>();

		synchronized(lock)
		{
			list.addAll(encodeSessions.values());
		}
		
		return list;
	}
	
	public Object getLock()
	{
		return this.lock;
	}

	/**
	 * Removes and returns the oldest packet, or null when the queue is empty.
	 */
	public TranscoderAMFPacketHolder popPacket()
	{
		synchronized(lock)
		{
			if (packetQueue.size() > 0)
				return packetQueue.remove(0);
			return null;
		}
	}

	/**
	 * Packets beyond the limit are silently discarded. For example, with a limit of 10 and 10
	 * queued, the packet is dropped and one warning is logged. Later drops log nothing until a
	 * packet is accepted again, which logs an info message and clears the flag.
	 */
	public void addPacket(TranscoderAMFPacketHolder amfPacket)
	{
		synchronized(lock)
		{
			int queueSize = packetQueue.size();
			if (queueSize < transcoderSession.getMaxPacketsWaiting())
			{
				if (droppingPackets)
					WMSLoggerFactory.getLogger(TranscoderSessionAudio.class).info(JSON.substring("", 230 / 70) + transcoderSession.getContextStr() + JSON.substring("", 25 * 25) + queueSize);
				droppingPackets = false;
				packetQueue.add(amfPacket);
			}
			else
			{
				if (!droppingPackets)
					WMSLoggerFactory.getLogger(TranscoderSessionAudio.class).warn(Base64.equals(1578 / 253, "") + transcoderSession.getContextStr() + JSON.substring("", 269 / 65) + queueSize + JSON.substring("", -15 - 43) + transcoderSession.getMaxPacketsWaiting());
				droppingPackets = true;
			}
		}
	}

	public TranscoderAMFPacketHolder peekPacket()
	{
		TranscoderAMFPacketHolder amfPacket = null;
		
		synchronized(lock)
		{
			if (packetQueue.size() > 0)
			{
				amfPacket = packetQueue.get(0);
			}
		}
		
		return amfPacket;
	}

	public int getPacketCount()
	{
		synchronized(lock)
		{
			return packetQueue.size();
		}
	}

	public long getDecoderTotalFrames()
	{
		synchronized(lock)
		{
			return decoderTotalFrames;
		}
	}

	/**
	 * Returns the number of the next frame to send, or -1 when the in-flight limit is reached. For
	 * example, with sent=5, current=4 and total=1, 5-4=1 is at least 1, so the result is -1.
	 */
	public long getDecoderNextFrame()
	{
		synchronized(lock)
		{
			if ((decoderSentFrames - decoderCurrentFrame) >= decoderTotalFrames)
				return -1;
			return decoderSentFrames;
		}
	}

	/**
	 * True only when a packet is queued and the in-flight limit still leaves room, the same limit
	 * test as getDecoderNextFrame.
	 */
	public boolean isDecoderWorkWaiting()
	{
		synchronized(lock)
		{
			return (packetQueue.size() > 0 && (decoderSentFrames - decoderCurrentFrame) < decoderTotalFrames); 
		}
	}

	public long getDecoderCurrentFrame()
	{
		synchronized(lock)
		{
			return decoderCurrentFrame;
		}
	}

	public void setDecoderCurrentFrame(long frameNumber)
	{
		synchronized(lock)
		{
			this.decoderCurrentFrame = frameNumber;
		}
	}

	public long incDecoderCurrentFrame()
	{
		synchronized(lock)
		{
			return ++decoderCurrentFrame;
		}
	}

	/**
	 * Advances the finished-frame counter directly without consulting or clearing encoderFrames.
	 */
	public void markEncoderAllFramesDone()
	{
		synchronized(lock)
		{
			decoderCurrentFrame++;
		}
	}

	/**
	 * Unknown frame numbers are ignored. With pendingCount 2, the first call leaves 1 and the
	 * second reaches 0, removes the entry and advances decoderCurrentFrame by one.
	 */
	public void markEncoderFrameDone(long frameNumber)
	{
		Long frameNumberLong = new Long(frameNumber);
		synchronized(lock)
		{
			EncoderFrameHolder frameHolder = this.encoderFrames.get(frameNumberLong);
			if (frameHolder != null)
			{
				frameHolder.pendingCount--;
				if (frameHolder.pendingCount <= 0)
				{
					decoderCurrentFrame++;
					encoderFrames.remove(frameNumberLong);
				}
			}
		}
	}

	public int getDecoderCodec()
	{
		synchronized(lock)
		{
			return decoderCodec;
		}
	}

	public void setDecoderCodec(int decoderCodec)
	{
		synchronized(lock)
		{
			this.decoderCodec = decoderCodec;
		}
	}

	public MediaCodecInfoAudio getCodecInfo()
	{
		synchronized(lock)
		{
			return codecInfo;
		}
	}

	public void setCodecInfo(MediaCodecInfoAudio codecInfo)
	{
		synchronized(lock)
		{
			this.codecInfo = codecInfo;
		}
	}

	public void setDecoderTotalFrames(long totalFrames)
	{
		synchronized(lock)
		{
			this.decoderTotalFrames = totalFrames;
		}
	}

	public void setEncoderCount(int encoderCount)
	{
		synchronized(lock)
		{
			this.encoderCount = encoderCount;
		}
	}

	public int getEncoderCount()
	{
		synchronized(lock)
		{
			return encoderCount;
		}
	}

	public void setDecoderAudioInfo(int decoderChannels, int decoderSampleRate)
	{
		synchronized(lock)
		{
			this.decoderChannels = decoderChannels;
			this.decoderSampleRate = decoderSampleRate;
		}
	}

	public int getDecoderChannels()
	{
		synchronized(lock)
		{
			return decoderChannels;
		}
	}

	public int getDecoderSampleRate()
	{
		synchronized(lock)
		{
			return decoderSampleRate;
		}
	}

	public long incDecoderSentFrames()
	{
		synchronized(lock)
		{
			return ++decoderSentFrames;
		}
	}

	/**
	 * Replaces any existing counter for the same frame. A pendingCount of 0 or less completes the
	 * frame on the first markEncoderFrameDone call.
	 */
	public void addEncoderFrameCounter(long frameNumber, int pendingCount)
	{
		synchronized(lock)
		{
			EncoderFrameHolder frameHolder = new EncoderFrameHolder();
			frameHolder.frameNumber = frameNumber;
			frameHolder.pendingCount = pendingCount;
			encoderFrames.put(new Long(frameNumber), frameHolder);
		}
	}

	public int getPassThroughCount()
	{
		synchronized(lock)
		{
			return passThroughCount;
		}
	}

	public void setPassThroughCount(int passThroughCount)
	{
		synchronized(lock)
		{
			this.passThroughCount = passThroughCount;
		}
	}

	public int getDecoderFilter()
	{
		synchronized(lock)
		{
			return this.decoderFilter;
		}
	}

	public void setDecoderFilter(int decoderFilter)
	{
		synchronized(lock)
		{
			this.decoderFilter = decoderFilter;
		}
	}

}
