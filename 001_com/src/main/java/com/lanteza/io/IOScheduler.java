package com.lanteza.io;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pool of threads that a virtual host's file reads ahead run on.
 */
public class IOScheduler
{
	private ExecutorService executor = null;

	public synchronized void init(int poolSize)
	{
		final AtomicInteger threadCount = new AtomicInteger();
		// At least one thread, even when the pool size given is zero or less.
		executor = Executors.newFixedThreadPool(Math.max(1, poolSize), new ThreadFactory()
		{
			public Thread newThread(Runnable runnable)
			{
				Thread thread = new Thread(runnable, "IOScheduler-" + threadCount.incrementAndGet());
				// Daemon threads, so reads still queued never keep the JVM from exiting.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * Runs the task on the pool. Before init() or after terminate() it runs in the caller's thread.
	 */
	public void executeRaw(Runnable task)
	{
		ExecutorService current;
		synchronized (this)
		{
			// Only the reference is read under the lock, so the task runs without holding it and a
			// slow read cannot hold up init() or terminate().
			current = executor;
		}
		if (current == null || current.isShutdown())
		{
			task.run();
			return;
		}
		try
		{
			current.execute(task);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(IOScheduler.class).error("IOScheduler.executeRaw: ", e);
		}
	}

	public synchronized void terminate()
	{
		if (executor != null)
			executor.shutdownNow();
		executor = null;
	}
}
