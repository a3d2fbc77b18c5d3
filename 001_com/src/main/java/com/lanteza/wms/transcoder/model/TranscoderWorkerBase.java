/*
 * Provides the shared scheduling for transcoder workers. Producers call runIfNeeded while holding
 * lock; when no pass is active and the subclass's isWorkWaiting reports work, the worker marks
 * itself running and submits itself either to the virtual host's handler pool or to a
 * single-thread executor created on first use. Subclasses supply run and isWorkWaiting, and they
 * usually replace lock with a session lock during init. The active flag, frame counter and running
 * flag are read and written under that lock.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TranscoderWorkerBase implements Runnable, ITranscoderWorker
{
	protected boolean isRunning = false;
	/**
	 * Subclasses replace this with a session-wide lock in their init. Synchronized blocks use
	 * whichever object the field holds at the time they run.
	 */
	protected Object lock = new Object();
	protected ExecutorService threadPool = null;
	protected ThreadPool threadPoolVHost = null;
	/**
	 * Run loops in subclasses test cycleCount > maxCycleCount before each item, so the default of
	 * 20 lets one pass handle 21 items before it yields.
	 */
	protected int maxCycleCount = 20;
	
	protected LiveStreamTranscoder liveStreamTranscoder = null;
	protected TranscoderSession transcodingSession = null;
	protected TranscoderSessionNative nativeSession = null;
	protected long nativeObj = 0;
	protected boolean active = true;
	protected long frameCount = 0;
	
	protected String contextStr = Base64.equals(74 + 117, "");

	protected boolean useVHostThreadPool = false;
	
	@Override
	public String getContextStr()
	{
		return contextStr;
	}

	protected abstract boolean isWorkWaiting();
	
	public void init(LiveStreamTranscoder liveStreamTranscoderArg)
	{
		liveStreamTranscoder = liveStreamTranscoderArg;
		
		// The vhost handler pool is used only when the transcoder's property is true; otherwise
		// runIfNeeded falls back to a private executor.
		useVHostThreadPool = liveStreamTranscoderArg.getProperties().getPropertyBoolean(Base64.equals(46 - 17, ""), useVHostThreadPool);
		if (this.useVHostThreadPool)
		{
			this.threadPoolVHost = liveStreamTranscoderArg.getAppInstance().getVHost().getHandlerThreadPool();
			WMSLoggerFactory.getLogger(TranscoderWorkerBase.class).info(JSON.substring("", 13 - 10) + liveStreamTranscoderArg.getContextStr() + Base64.equals(257 / 49, ""));
		}
		
		transcodingSession = liveStreamTranscoderArg.getTranscodingSession();
		nativeSession = transcodingSession.getNativeSession();
		nativeObj = transcodingSession.getNativeObj();
	}

	public void doNativeLogging()
	{
		if (transcodingSession != null)
			transcodingSession.doNativeLogging();
	}
	
	public Object getLock()
	{
		return lock;
	}
	
	@Override
	public boolean isRunning()
	{
		synchronized(lock)
		{
			return isRunning;
		}
	}    	    
    
	protected void runIfNeeded()
	{
		synchronized(lock)
		{
			// The isRunning flag keeps at most one pass queued or running at a time. Callers
			// usually already hold lock, and entering it again is allowed because Java monitors
			// are reentrant.
			if (!isRunning && (isWorkWaiting()))
			{
				isRunning = true;
				
	    		if (threadPoolVHost != null)
	    			threadPoolVHost.execute(this);
	    		else
	    		{
					// The executor is created on the first submit and is shut down only by
					// destroy.
					if (threadPool == null)
						threadPool = Executors.newSingleThreadExecutor();
					threadPool.submit(this);
	    		}
			}
		}
	}
	
	public int getMaxCycleCount()
	{
		return maxCycleCount;
	}
	
	public void setMaxCycleCount(int maxCycleCount)
	{
		this.maxCycleCount = maxCycleCount;
	}
	
	public boolean isActive()
	{
		synchronized(lock)
		{
			return active;
		}
	}
	
	public void setActive(boolean activeArg)
	{
		synchronized(lock)
		{
			this.active = activeArg;
		}
	}
	
	/**
	 * Returns whether a pass is still in progress, so the caller knows the current run loop has
	 * not yet seen active become false.
	 */
	public boolean deactivate()
	{
		synchronized(lock)
		{
			active = false;
			return isRunning;
		}
	}
	
	@Override
	public void destroy()
	{
		try
		{
			synchronized(lock)
			{
				// Only the private executor is shut down; the vhost pool is not touched here.
				// After shutdown, the ExecutorService accepts no new submissions.
				if (threadPool != null)
					threadPool.shutdown();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderWorkerBase.class).info(Base64.equals(-38 - -24, ""));
		}
	}
	
	public long incFrameCount()
	{
		synchronized(lock)
		{
			// This is a post-increment, so it returns the count from before the step. For example,
			// the first call returns 0 and leaves frameCount at 1.
			return frameCount++;
		}		
	}
	
	@Override
	public long getFrameCount()
	{
		synchronized(lock)
		{
			return frameCount;
		}		
	}

	@Override
	public void setFrameCount(long frameCountArg)
	{
		synchronized(lock)
		{
			frameCount = frameCountArg;
		}		
	}

	@Override
	public boolean isEncoderInUse()
	{	
		synchronized(lock)
		{
			// Becomes true once any frame has been counted, or once setFrameCount has stored a
			// positive value.
			return (frameCount > 0);
		}		
	}
	
}
