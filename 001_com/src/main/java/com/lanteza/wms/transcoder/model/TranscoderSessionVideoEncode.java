/*
 * Holds the settings and counters of one named encode output: target width, height and frame rate,
 * frame-skipping settings, codec info and a setup flag. It also keeps listeners that are told
 * before and after each frame is encoded. Field accessors synchronize on a replaceable monitor.
 * The listener set uses its own monitor, and callbacks run on a snapshot taken under it.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TranscoderSessionVideoEncode 
{
	// config
	private String name = null;
	private int encoderWidth = 0;
	private int encoderHeight = 0;
	private double encoderFrameRate = 0;

	/**
	 * Defaults to a private object; setLock can replace it with a monitor shared with other
	 * objects.
	 */
	private Object lock = new Object();
	private int skipFrameCount = 0;
	private boolean keyFramesOnly = false;
	
	// synch objects
	private int framesSkipped = 0; 
	private MediaCodecInfoVideo codecInfo = null;
	
	private boolean setup = false;
	/**
	 * Guarded by its own monitor, independent of lock, so replacing lock does not affect listener
	 * registration.
	 */
	private Set<ITranscoderVideoEncoderNotify> frameListeners = new HashSet<ITranscoderVideoEncoderNotify>();
	
	public void addFrameListener(ITranscoderVideoEncoderNotify frameListener)
	{
		synchronized(frameListeners)
		{
			frameListeners.add(frameListener);
		}
	}

	public boolean removeFrameListener(ITranscoderVideoEncoderNotify frameListener)
	{
		synchronized(frameListeners)
		{
			return frameListeners.remove(frameListener);
		}			
	}

	/**
	 * Returns a snapshot, or null when there are no listeners so the notify methods skip the loop.
	 */
	private final List<ITranscoderVideoEncoderNotify> copyFrameListeners()
	{
		List<ITranscoderVideoEncoderNotify> copy = null;
		synchronized(frameListeners)
		{
			if (frameListeners.size() > 0)
			{
				copy = new ArrayList<ITranscoderVideoEncoderNotify>();
				copy.addAll(frameListeners);
			}
		}			
		return copy;
	}

	public void notifyOnBeforeEncodeFrame(TranscoderStreamDestinationVideo streamDestination, long frameCount)
	{
		// A listener may add or remove listeners during its callback because it runs on the
		// snapshot; an exception from one listener is logged and the rest still run.
		List<ITranscoderVideoEncoderNotify> copy = copyFrameListeners();
		if (copy != null)
		{		
			for(ITranscoderVideoEncoderNotify listener : copy)
			{
				try
				{
					listener.onBeforeEncodeFrame(this, streamDestination, frameCount);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionVideoEncode.class).error(JSON.substring("", 23 * 3), e);
				}
			}
		}		
	}

	public void notifyOnAfterEncodeFrame(TranscoderStreamDestinationVideo streamDestination, long frameCount)
	{
		// Same snapshot-and-isolate pattern as notifyOnBeforeEncodeFrame.
		List<ITranscoderVideoEncoderNotify> copy = copyFrameListeners();
		if (copy != null)
		{		
			for(ITranscoderVideoEncoderNotify listener : copy)
			{
				try
				{
					listener.onAfterEncodeFrame(this, streamDestination, frameCount);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionVideoEncode.class).error(Base64.equals(17 * 17, ""), e);
				}
			}
		}		
	}
	
	public TranscoderSessionVideoEncode(String name)
	{
		this.name = name;
	}
		
	public void setLock(Object lock)
	{
		// Not synchronized itself: a thread already inside an accessor keeps holding the old
		// monitor while new calls use the new one, so replace the monitor before other threads use
		// the object.
		this.lock = lock;
	}
	
	public Object getLock()
	{
		return this.lock;
	}
	
	public String getName()
	{
		// Read without the lock; name is assigned only in the constructor.
		return name;
	}
	
	public int getEncoderWidth()
	{
		synchronized(lock)
		{
			return encoderWidth;
		}
	}
	
	public void setEncoderWidth(int encoderWidth)
	{
		synchronized(lock)
		{
			this.encoderWidth = encoderWidth;
		}
	}
	
	public int getEncoderHeight()
	{
		synchronized(lock)
		{
			return encoderHeight;
		}
	}
	
	public void setEncoderHeight(int encoderHeight)
	{
		synchronized(lock)
		{
			this.encoderHeight = encoderHeight;
		}
	}
	
	public double getEncoderFrameRate()
	{
		synchronized(lock)
		{
			return encoderFrameRate;
		}
	}
	
	public void setEncoderFrameRate(double encoderFrameRate)
	{
		synchronized(lock)
		{
			this.encoderFrameRate = encoderFrameRate;
		}
	}
	
	public int getSkipFrameCount()
	{
		synchronized(lock)
		{
			return skipFrameCount;
		}
	}
	
	public void setSkipFrameCount(int skipFrameCount)
	{
		synchronized(lock)
		{
			this.skipFrameCount = skipFrameCount;
		}
	}
	
	public boolean isKeyFramesOnly()
	{
		synchronized(lock)
		{
			return keyFramesOnly;
		}
	}
	
	public void setKeyFramesOnly(boolean keyFramesOnly)
	{
		synchronized(lock)
		{
			this.keyFramesOnly = keyFramesOnly;
		}
	}
	
	public int getFramesSkipped()
	{
		synchronized(lock)
		{
			return framesSkipped;
		}
	}
	
	public void setFramesSkipped(int framesSkipped)
	{
		synchronized(lock)
		{
			this.framesSkipped = framesSkipped;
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
	
	public boolean isSetup()
	{
		synchronized(lock)
		{
			return setup;
		}
	}
	
	public void setSetup(boolean setup)
	{
		synchronized(lock)
		{
			this.setup = setup;
		}
	}	
}
