package com.lanteza.util;

import java.util.LinkedList;

/**
 * A pool of at most maxSize instances that the factory creates on demand. acquire() waits while
 * all of them are in use.
 */
public class GenericPool<T>
{
	private IGenericPoolFactory<T> factory = null;
	private int maxSize = 0;
	private LinkedList<T> idle = new LinkedList<T>();
	private int activeCount = 0;
	private int waitingCount = 0;

	public GenericPool(IGenericPoolFactory<T> factory, int maxSize)
	{
		this.factory = factory;
		this.maxSize = maxSize;
	}

	public synchronized T acquire() throws InterruptedException
	{
		waitingCount++;
		try
		{
			// This waits only when no instance is idle and the pool is full. A maxSize of 0 or
			// less means there is no limit.
			while (idle.isEmpty() && maxSize > 0 && activeCount + idle.size() >= maxSize)
				wait();
		}
		finally
		{
			// This is in finally so that an interrupted wait does not leave waitingCount too high.
			waitingCount--;
		}
		T instance = idle.isEmpty() ? factory.createInstance() : idle.removeFirst();
		activeCount++;
		return instance;
	}

	public synchronized void release(T instance)
	{
		activeCount--;
		// Releasing null frees a slot without returning an instance, so a later acquire creates a
		// new one.
		if (instance != null)
			idle.addLast(instance);
		// This wakes one waiter, since exactly one slot or instance has come free.
		notify();
	}

	public synchronized int getActiveCount()
	{
		return activeCount;
	}

	public synchronized int getWaitingCount()
	{
		return waitingCount;
	}

	public int getMaxSize()
	{
		return maxSize;
	}
}
