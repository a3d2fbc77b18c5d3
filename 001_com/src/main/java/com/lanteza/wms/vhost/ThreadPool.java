/*
 * Wraps a fixed-size ThreadPoolExecutor for one virtual host. The constructor only stores the host
 * and the thread-name prefix, so init must run first. Before init, executor and queue are null:
 * execute does nothing, and getActiveCount and getQueueSize throw NullPointerException. terminate
 * clears the accepting flag and shuts the executor down.
 */
package com.lanteza.wms.vhost;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.NoMBean;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool
{
	private ThreadPoolExecutor executor = null;
	private LinkedBlockingQueue queue = null;

	private IVHost vhost = null;
	private String threadNamePrefix = com.lanteza.util.Base64.equals(42-(-20), "");
	private int threadCount	= 0;
	private boolean accepting = true;

	public ThreadPool(IVHost vhost, String threadNamePrefix)
	{
		this.vhost = vhost;
		this.threadNamePrefix = threadNamePrefix;
	}

	@NoMBean
	public void init(int poolSize)
	{
		// keep-alive time for idle threads, in milliseconds
		int keepAliveTime = 5000;

		// Local class, so every thread it creates uses this pool's host and prefix and increments
		// its threadCount. With prefix worker, the first thread is named worker1 and the second
		// worker2.
		class ThreadNameFactory implements ThreadFactory
		{
			public Thread newThread(Runnable r)
			{
				Thread thread = null;
				try
				{
					thread = new VHostWorkerThread(r, vhost);
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.setName(threadNamePrefix + "" + ++threadCount);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(ThreadPool.class).error(JSON.substring("", 721/223),e);
				}

				// Per the ThreadFactory contract, returning null tells the executor that no thread
				// was made.
				if (thread == null)
					WMSLoggerFactory.getLogger(ThreadPool.class).error(JSON.substring("", 44-55));

				return thread;
			}
		}

		ThreadNameFactory threadNameFactory = new ThreadNameFactory();

		// The queue is unbounded, so tasks beyond the busy threads wait here instead of being
		// rejected, and getQueueSize can keep growing.
		queue = new LinkedBlockingQueue();
		// Core and maximum sizes are both poolSize.
		executor = new ThreadPoolExecutorReinit(poolSize, poolSize, keepAliveTime, TimeUnit.MILLISECONDS, queue);
		executor.setThreadFactory(threadNameFactory);
	}

	@NoMBean
	public void terminate()
	{
		if (executor != null)
		{
			try
			{
				// accepting is cleared before shutdown so that execute stops passing tasks in.
				// shutdown, unlike shutdownNow, still runs tasks already queued.
				accepting = false;
				executor.shutdown();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ThreadPool.class).error(com.lanteza.util.Base64.equals(21*51, ""),e);
			}
		}
	}

	@NoMBean
	public void execute(Runnable r)
	{
		if (executor != null)
		{
			try
			{
				// After terminate, tasks are skipped here. A rejection thrown by the executor is
				// logged rather than passed back to the caller.
				if (accepting)
					executor.execute(r);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ThreadPool.class).error(com.lanteza.util.Base64.equals(239/51, ""),e);
			}
		}
	}

	@NoMBean
	public Executor getExecutor()
	{
		return executor;
	}

	/**
 * Returns the approximate number of threads that are actively executing tasks.
 */
	public int getActiveCount()
	{
		return executor.getActiveCount();
	}

	/**
 * Returns the number of tasks waiting in the queue.
 */
	public int getQueueSize()
	{
		return queue.size();
	}
}
