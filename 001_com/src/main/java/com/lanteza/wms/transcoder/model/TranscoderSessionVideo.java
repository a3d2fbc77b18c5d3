/*
 * Holds the shared state of one video transcoding pass. It keeps a bounded queue of incoming
 * packets for the decoder, a queue of decoded frames waiting for the scaler, and per-frame
 * countdowns of how many encoders still owe work on each frame. It also keeps the per-filter
 * encode sessions, keyed by filter string. Decoder and encoder progress are each tracked by a sent
 * counter, a completed counter and a total that caps how many frames may be in flight, and the
 * next-frame and work-waiting methods read these to decide whether a worker may start. Every
 * accessor guards this state with one monitor, exposed through getLock; listeners are kept under
 * their own monitor and called on a snapshot.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.ICodecConfigInfoVideo;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TranscoderSessionVideo 
{
	/**
	 * Decoder filter modes compared by setDecoderFilter: moving from VIDEO_SEND_KEY or
	 * VIDEO_SEND_NONE back to VIDEO_SEND_ALL forces a wait for the next key frame.
	 */
	public static final int VIDEO_SEND_ALL = 0;
	public static final int VIDEO_SEND_KEY = 1;
	public static final int VIDEO_SEND_NONE = 255;
	
	/**
	 * Per-frame countdown: pendingCount starts at the number of encoders that must finish
	 * frameNumber, and the frame counts as done when it reaches zero.
	 */
	class EncoderFrameHolder
	{
		long frameNumber = 0;
		int pendingCount = 0;
	}
	
	// synch objects
	private Object lock = new Object();
	private int encoderCount = 0;
	private int passThroughCount = 0;
	private MediaCodecInfoVideo codecInfo = null;
	private ICodecConfigInfoVideo decoderConfigInfo = null;
	/**
	 * Incoming packets in arrival order, capped in addPacket by the session's maximum; peekPacket
	 * and popPacket read from the head.
	 */
	private List<TranscoderAMFPacketHolder> packets = new LinkedList<TranscoderAMFPacketHolder>();
	/**
	 * Counts as pending decoder work in isDecoderWorkWaiting even when the packet queue is empty.
	 */
	private boolean packetInProcess = false;
	/**
	 * Decoder window: decoderSentFrames counts frames handed out, decoderCurrentFrame counts
	 * frames finished, and decoderTotalFrames is the most that may be outstanding; starting at 1
	 * allows one frame in flight until it is changed.
	 */
	private long decoderCurrentFrame = 0;
	private long decoderSentFrames = 0;
	private long decoderTotalFrames = 1;
	private int decoderCodec = -1;
	/**
	 * Decoded frames waiting for the scaler, oldest first.
	 */
	private List<TranscoderDecodedFrame> scalerDecodedFrames = new LinkedList<TranscoderDecodedFrame>();
	/**
	 * Keyed by frame number; an entry lives from addEncoderFrameCounter until its countdown
	 * reaches zero in markEncoderFrameDone.
	 */
	private Map<Long, EncoderFrameHolder> encoderFrameHolders = new HashMap<Long, EncoderFrameHolder>();
	/**
	 * Encoder window, read the same way as the decoder window above.
	 */
	private long encoderCurrentFrame = 0;
	private long encoderSentFrames = 0;
	private long encoderTotalFrames = 1;
	
	private int decoderWidth = 0;
	private int decoderHeight = 0;
	private double decoderFrameRate = 0;
	private int decoderFilter = 0;
	private boolean waitForKeyFrame = true;
	private boolean lastDecodeKeyFrame = true;
	/**
	 * Remembers whether the last addPacket call dropped a packet, so each switch between full and
	 * not full is logged once.
	 */
	private boolean packetQueueFull = false;

	private TranscoderSession session = null;
	private Map<TranscoderVideoFrameSize, TranscoderVideoFrameSizeHolder> encoderFrameSizeHolders = new HashMap<TranscoderVideoFrameSize, TranscoderVideoFrameSizeHolder>();
	private Map<String, TranscoderSessionVideoEncode> encodeSessions = new HashMap<String, TranscoderSessionVideoEncode>();
	/**
	 * Guarded by its own monitor rather than lock, so registering a listener never waits on frame
	 * bookkeeping.
	 */
	private Set<ITranscoderVideoDecoderNotify> frameListeners = new HashSet<ITranscoderVideoDecoderNotify>();

	public TranscoderSessionVideo(TranscoderSession session)
	{
		this.session = session;
	}
	
	public void addFrameListener(ITranscoderVideoDecoderNotify frameListener)
	{
		synchronized(frameListeners)
		{
			frameListeners.add(frameListener);
		}
	}

	public boolean removeFrameListener(ITranscoderVideoDecoderNotify frameListener)
	{
		synchronized(frameListeners)
		{
			return frameListeners.remove(frameListener);
		}			
	}

	/**
	 * Returns a snapshot so callbacks run without the listener monitor held, or null when no
	 * listener is registered so the notify methods skip the loop.
	 */
	private final List<ITranscoderVideoDecoderNotify> copyFrameListeners()
	{
		List<ITranscoderVideoDecoderNotify> copy = null;
		synchronized(frameListeners)
		{
			if (frameListeners.size() > 0)
			{
				copy = new ArrayList<ITranscoderVideoDecoderNotify>();
				copy.addAll(frameListeners);
			}
		}			
		return copy;
	}

	/**
	 * A listener may add or remove listeners during its callback because it runs on the snapshot;
	 * an exception from one listener is logged and the remaining listeners are still called.
	 */
	public void notifyOnBeforeDecodeFrame(TranscoderStreamSourceVideo streamSource, long frameCount)
	{
		List<ITranscoderVideoDecoderNotify> copy = copyFrameListeners();
		if (copy != null)
		{		
			for(ITranscoderVideoDecoderNotify listener : copy)
			{
				try
				{
					listener.onBeforeDecodeFrame(this, streamSource, frameCount);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionVideo.class).error(Base64.equals(61 + 118, ""), e);
				}
			}
		}		
	}

	/**
	 * Same snapshot-and-isolate pattern as notifyOnBeforeDecodeFrame.
	 */
	public void notifyOnAfterDecodeFrame(TranscoderStreamSourceVideo streamSource, long frameCount)
	{
		List<ITranscoderVideoDecoderNotify> copy = copyFrameListeners();
		if (copy != null)
		{		
			for(ITranscoderVideoDecoderNotify listener : copy)
			{
				try
				{
					listener.onAfterDecodeFrame(this, streamSource, frameCount);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionVideo.class).error(Base64.equals(59 * 43, ""), e);
				}
			}
		}		
	}

	/**
	 * Same snapshot-and-isolate pattern as notifyOnBeforeDecodeFrame.
	 */
	public void notifyOnBeforeScaleFrame(TranscoderStreamSourceVideo streamSource, long frameCount)
	{
		List<ITranscoderVideoDecoderNotify> copy = copyFrameListeners();
		if (copy != null)
		{		
			for(ITranscoderVideoDecoderNotify listener : copy)
			{
				try
				{
					listener.onBeforeScaleFrame(this, streamSource, frameCount);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionVideo.class).error(JSON.substring("", 1174 / 245), e);
				}
			}
		}		
	}

	/**
	 * Same snapshot-and-isolate pattern as notifyOnBeforeDecodeFrame.
	 */
	public void notifyOnAfterScaleFrame(TranscoderStreamSourceVideo streamSource, long frameCount)
	{
		List<ITranscoderVideoDecoderNotify> copy = copyFrameListeners();
		if (copy != null)
		{		
			for(ITranscoderVideoDecoderNotify listener : copy)
			{
				try
				{
					listener.onAfterScaleFrame(this, streamSource, frameCount);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionVideo.class).error(Base64.equals(1013 / 197, ""), e);
				}
			}
		}		
	}
	
	public TranscoderSessionVideoEncode addEncodeSession(String filter)
	{
		// A second call with the same filter replaces the earlier session, which getEncode and
		// getEncodes then no longer return.
		TranscoderSessionVideoEncode encode = new TranscoderSessionVideoEncode(filter);
		synchronized(lock)
		{
			encodeSessions.put(filter, encode);
		}
		return encode;
	}
	
	public TranscoderSessionVideoEncode getEncode(String filter)
	{
		synchronized(lock)
		{
			return encodeSessions.get(filter);
		}
	}
	
	public List<TranscoderSessionVideoEncode> getEncodes()
	{
		// Returns a new list, so callers can iterate it without holding lock.
		List<TranscoderSessionVideoEncode> res = new ArrayList<TranscoderSessionVideoEncode>();
		synchronized(lock)
		{
			res.addAll(encodeSessions.values());
		}
		return res;
	}
	
	public Object getLock()
	{
		// The same monitor guards every accessor here, so a caller can hold it to make several
		// calls, such as a read followed by an update, atomic.
		return lock;
	}

	public void addEncoderFrameCounter(long currentFrame, int encoderCount)
	{
		// Calling this again for the same frame replaces the holder and resets its countdown to
		// encoderCount.
		synchronized(lock)
		{
			EncoderFrameHolder holder = new EncoderFrameHolder();
			holder.frameNumber = currentFrame;
			holder.pendingCount = encoderCount;
			encoderFrameHolders.put(new Long(currentFrame), holder);
		}
	}
	
	public void markEncoderAllFramesDone()
	{
		// Advances decoderCurrentFrame by one, which frees one slot in the decoder window read by
		// getDecoderNextFrame and isDecoderWorkWaiting.
		synchronized(lock)
		{
			decoderCurrentFrame ++;
		}
	}

	/**
	 * With a pending count of 3, the third call for a frame brings it to 0, advances
	 * encoderCurrentFrame by one and removes the holder; a call for an unregistered or already
	 * completed frame changes nothing.
	 */
	public void markEncoderFrameDone(long currentFrame)
	{
		Long currentFrameObj = new Long(currentFrame);
		synchronized(lock)
		{
			EncoderFrameHolder holder = encoderFrameHolders.get(currentFrameObj);
			if (holder != null)
			{
				holder.pendingCount--;
				if (holder.pendingCount <= 0)
				{
					encoderCurrentFrame++;
					encoderFrameHolders.remove(currentFrameObj);
				}
			}
		}
	}

	public TranscoderDecodedFrame popScalerDecodedFrame()
	{
		TranscoderDecodedFrame frame = null;
		// Takes the oldest decoded frame, or returns null when none is queued.
		synchronized(lock)
		{
			if (scalerDecodedFrames.size() > 0)
				frame = scalerDecodedFrames.remove(0);
		}
		return frame;
	}
	
	public void addScalerDecodedFrame(TranscoderDecodedFrame frame)
	{
		synchronized(lock)
		{
			scalerDecodedFrames.add(frame);
		}
	}

	// encoder - framesize
	public List<TranscoderVideoFrameSizeHolder> getEncoderFrameSizes()
	{
		List<TranscoderVideoFrameSizeHolder> res = new ArrayList<TranscoderVideoFrameSizeHolder>();
		synchronized(lock)
		{
			res.addAll(encoderFrameSizeHolders.values());
		}
		return res;
	}
	
	public TranscoderVideoFrameSizeHolder getEncoderFrameSize(TranscoderVideoFrameSize frameSize)
	{
		synchronized(lock)
		{
			return encoderFrameSizeHolders.get(frameSize);
		}
	}

	public void addEncoderFrameSize(TranscoderVideoFrameSize frameSize)
	{
		synchronized(lock)
		{
			// A repeated frame size replaces the existing holder with a fresh one.
			TranscoderVideoFrameSizeHolder encoderFrameSizeHolder = new TranscoderVideoFrameSizeHolder(frameSize);
			encoderFrameSizeHolders.put(frameSize, encoderFrameSizeHolder);
		}
	}
	
	// session details
	public long getDecoderNextFrame()
	{
		// Returns the frame number to decode next, or -1 when the window is full; it only reads
		// the counters, so the caller advances decoderSentFrames. With total 1, sent 5 and current
		// 4 the gap is 1, so -1; once current reaches 5 the gap is 0 and 5 is returned.
		synchronized(lock)
		{
			if (((decoderSentFrames - decoderCurrentFrame) >= decoderTotalFrames))
				return -1;
			else
				return decoderSentFrames;
		}
	}
	
	public long getEncoderNextFrame()
	{
		// Same window rule as getDecoderNextFrame, applied to the encoder counters.
		synchronized(lock)
		{
			if (((encoderSentFrames - encoderCurrentFrame) >= encoderTotalFrames))
				return -1;
			else
				return encoderSentFrames;
		}
	}

	public boolean isScalerWorkWaiting()
	{
		synchronized(lock)
		{
			// True only when a decoded frame is queued and the encoder window has room, using the
			// same gap test as getEncoderNextFrame.
			return scalerDecodedFrames.size() > 0 && ((encoderSentFrames - encoderCurrentFrame) < encoderTotalFrames);
		}		
	}
	
	public boolean isDecoderWorkWaiting()
	{
		synchronized(lock)
		{
			// True when there is a packet queued or one in process, and the decoder window has
			// room.
			return (packetInProcess || packets.size() > 0) && ((decoderSentFrames - decoderCurrentFrame) < decoderTotalFrames);
		}		
	}

	// packet send queue
	public void addPacket(TranscoderAMFPacketHolder packet)
	{
		synchronized(lock)
		{
			// When the queue already holds getMaxPacketsWaiting packets, the new packet is
			// dropped. With a maximum of 3 and 3 queued the packet is discarded, and the warning
			// is logged only on the first drop; the info line is logged only on the first packet
			// accepted after drops.
			int count = packets.size();
			if (count < session.getMaxPacketsWaiting())
			{
				if (packetQueueFull)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionVideo.class).info(JSON.substring("", 37 * 25) + session.getContextStr() + JSON.substring("", 54 - -6) + count);
				}
				
				packetQueueFull = false;
				packets.add(packet);
			}
			else
			{
				if (!packetQueueFull)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionVideo.class).warn(Base64.equals(-27 + 50, "") + session.getContextStr() + Base64.equals(37 - 21, "") + count + JSON.substring("", 5 - 4) + session.getMaxPacketsWaiting());
				}
				packetQueueFull = true;
			}
		}
	}
	
	public TranscoderAMFPacketHolder peekPacket()
	{
		synchronized(lock)
		{
			// Returns the head without removing it, or null when the queue is empty.
			if (packets.size() > 0)
				return packets.get(0);
			else
				return null;
		}
	}
	
	public TranscoderAMFPacketHolder popPacket()
	{
		synchronized(lock)
		{
			if (packets.size() > 0)
				return packets.remove(0);
			else
				return null;
		}
	}
	
	public int getPacketCount()
	{
		synchronized(lock)
		{
			return packets.size();
		}
	}
	
	// get/set
	public long getDecoderCurrentFrame()
	{
		synchronized(lock)
		{
			return decoderCurrentFrame;
		}
	}

	public void setDecoderCurrentFrame(long decoderCurrentFrame)
	{
		synchronized(lock)
		{
			this.decoderCurrentFrame = decoderCurrentFrame;
		}
	}

	public long incDecoderCurrentFrame()
	{
		synchronized(lock)
		{
			// Returns the incremented value, read under the same lock hold.
			decoderCurrentFrame++;
			return decoderCurrentFrame;
		}
	}

	public long getDecoderSentFrames()
	{
		synchronized(lock)
		{
			return decoderSentFrames;
		}
	}
	
	public void setDecoderSentFrames(long decoderSentFrames)
	{
		synchronized(lock)
		{
			this.decoderSentFrames = decoderSentFrames;
		}
	}

	public long incDecoderSentFrames()
	{
		synchronized(lock)
		{
			decoderSentFrames++;
			return decoderSentFrames;
		}
	}

	public long getDecoderTotalFrames()
	{
		synchronized(lock)
		{
			return decoderTotalFrames;
		}
	}
	
	public void setDecoderTotalFrames(long decoderTotalFrames)
	{
		synchronized(lock)
		{
			this.decoderTotalFrames = decoderTotalFrames;
		}
	}
	
	public int getEncoderCount()
	{
		synchronized(lock)
		{
			return encoderCount;
		}
	}
	
	public void setEncoderCount(int encoderCount)
	{
		synchronized(lock)
		{
			this.encoderCount = encoderCount;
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
	
	public long getEncoderCurrentFrame()
	{
		synchronized(lock)
		{
			return encoderCurrentFrame;
		}
	}

	public void setEncoderCurrentFrame(long encoderCurrentFrame)
	{
		synchronized(lock)
		{
			this.encoderCurrentFrame = encoderCurrentFrame;
		}
	}

	public long incEncoderCurrentFrame()
	{
		synchronized(lock)
		{
			encoderCurrentFrame++;
			return encoderCurrentFrame;
		}
	}
	
	public long getEncoderSentFrames()
	{
		synchronized(lock)
		{
			return encoderSentFrames;
		}
	}
	
	public void setEncoderSentFrames(long encoderSentFrames)
	{
		synchronized(lock)
		{
			this.encoderSentFrames = encoderSentFrames;
		}
	}
	
	public long incEncoderSentFrames()
	{
		synchronized(lock)
		{
			encoderSentFrames++;
			return encoderSentFrames;
		}
	}
	
	public long getEncoderTotalFrames()
	{
		synchronized(lock)
		{
			return encoderTotalFrames;
		}
	}
	
	public void setEncoderTotalFrames(long encoderTotalFrames)
	{
		synchronized(lock)
		{
			this.encoderTotalFrames = encoderTotalFrames;
		}
	}

	public ICodecConfigInfoVideo getDecoderConfigInfo()
	{
		synchronized(lock)
		{
			return decoderConfigInfo;
		}
	}
	
	public void setDecoderConfigInfo(ICodecConfigInfoVideo decoderConfigInfo)
	{
		synchronized(lock)
		{
			this.decoderConfigInfo = decoderConfigInfo;
		}
	}

	public boolean isPacketInProcess()
	{
		synchronized(lock)
		{
			return packetInProcess;
		}
	}

	public void setPacketInProcess(boolean packetInProcess)
	{
		synchronized(lock)
		{
			this.packetInProcess = packetInProcess;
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
	
	public int getDecoderWidth()
	{
		synchronized(lock)
		{
			return decoderWidth;
		}
	}
	
	public void setDecoderWidth(int decoderWidth)
	{
		synchronized(lock)
		{
			this.decoderWidth = decoderWidth;
		}
	}
	
	public int getDecoderHeight()
	{
		synchronized(lock)
		{
			return decoderHeight;
		}
	}
	
	public void setDecoderHeight(int decoderHeight)
	{
		synchronized(lock)
		{
			this.decoderHeight = decoderHeight;
		}
	}
	
	public double getDecoderFrameRate()
	{
		synchronized(lock)
		{
			return decoderFrameRate;
		}
	}
	
	public void setDecoderFrameRate(double decoderFrameRate)
	{
		synchronized(lock)
		{
			this.decoderFrameRate = decoderFrameRate;
		}
	}

	public boolean isWaitForKeyFrame()
	{
		synchronized(lock)
		{
			// setDecoderFilter can also set this flag to true.
			return waitForKeyFrame;
		}
	}
	
	public void setWaitForKeyFrame(boolean waitForKeyFrame)
	{
		synchronized(lock)
		{
			this.waitForKeyFrame = waitForKeyFrame;
		}
	}

	public int getDecoderFilter()
	{
		synchronized(lock)
		{
			return decoderFilter;
		}
	}
	
	public void setDecoderFilter(int decoderFilter)
	{
		synchronized(lock)
		{
			// Only a switch to VIDEO_SEND_ALL from key-only or none raises waitForKeyFrame; every
			// other transition leaves it as it was.
			if (decoderFilter == VIDEO_SEND_ALL && (this.decoderFilter == VIDEO_SEND_KEY || this.decoderFilter == VIDEO_SEND_NONE))
	    	{
	    		waitForKeyFrame = true;
	    	}
			this.decoderFilter = decoderFilter;
		}
	}
	
	public boolean isLastDecodeKeyFrame()
	{
		synchronized(lock)
		{
			return lastDecodeKeyFrame;
		}
	}
		
	public void setLastDecodeKeyFrame(boolean lastKeyFrame)
	{
		synchronized(lock)
		{
			this.lastDecodeKeyFrame = lastKeyFrame;
		}
	}
	
	public MediaCodecInfoVideo getCodecInfo()
	{
		synchronized(lock)
		{
			return codecInfo;
		}
	}
	
	public void setCodecInfo(MediaCodecInfoVideo codecInfo)
	{
		synchronized(lock)
		{
			this.codecInfo = codecInfo;
		}
	}
}
