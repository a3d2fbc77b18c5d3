/*
 * Owns a growable set of idle worker threads and a map from each registered client to its worker.
 * start creates missing workers, and halt stops and forgets them all. Clients registered before
 * start or after halt are ignored, not queued. Listener callbacks run outside the lock on a copy
 * of the list, so a callback may add or remove listeners.
 */
package com.lanteza.wms.util;

import com.lanteza.util.NoMBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A virtual host's idle worker threads. Each idle client is given to one worker, in turn, and is
 * called from it every poll period until it is unregistered.
 */
public class IdleWorkersUtil
{
	private int workerCount = 1;
	private int pollFreq = 100;
	private int minimumWaitTime = 5;
	private List<IdleWorkerUtil> workers = new ArrayList<IdleWorkerUtil>();
	private Map<IIdleNotify, IdleWorkerUtil> clientWorkers = new HashMap<IIdleNotify, IdleWorkerUtil>();
	private List<IIdleWorkerNotify> listeners = new ArrayList<IIdleWorkerNotify>();
	private int nextWorker = 0;

	/**
	 * These settings reach only workers that a later start creates, and running workers keep
	 * theirs; a count below 1 becomes 1.
	 */
	public synchronized void setWorkerCount(int workerCount)
	{
		this.workerCount = Math.max(1, workerCount);
	}

	public synchronized void setPollFreq(int pollFreq)
	{
		this.pollFreq = pollFreq;
	}

	public synchronized void setMinimumWaitTime(int minimumWaitTime)
	{
		this.minimumWaitTime = minimumWaitTime;
	}

	public void start()
	{
		List<IdleWorkerUtil> created = new ArrayList<IdleWorkerUtil>();
		synchronized (this)
		{
			// Creation begins at the current size, so a second start adds workers up to a raised
			// count and never removes any.
			for (int i = workers.size(); i < workerCount; i++)
			{
				IdleWorkerUtil worker = new IdleWorkerUtil(i, pollFreq, 0);
				worker.setMinimumWaitTime(minimumWaitTime);
				worker.setDaemon(true);
				worker.start();
				workers.add(worker);
				created.add(worker);
			}
		}
		for (IdleWorkerUtil worker : created)
		{
			for (IIdleWorkerNotify listener : getListeners())
				listener.onIdleWorkerCreate(worker);
		}
	}

	public void halt()
	{
		List<IdleWorkerUtil> halted;
		synchronized (this)
		{
			halted = new ArrayList<IdleWorkerUtil>(workers);
			workers.clear();
			clientWorkers.clear();
		}
		for (IdleWorkerUtil worker : halted)
		{
			worker.halt();
			for (IIdleWorkerNotify listener : getListeners())
				listener.onIdleWorkerDestroy(worker);
		}
	}

	@NoMBean
	public synchronized void registerIdleClient(IIdleNotify idleClient)
	{
		// A client that is already registered is ignored, so it never sits on two workers.
		if (workers.isEmpty() || clientWorkers.containsKey(idleClient))
			return;
		// Round robin: with three workers, successive new clients go to workers 0, 1, 2, 0.
		IdleWorkerUtil worker = workers.get(nextWorker++ % workers.size());
		worker.registerIdleClient(idleClient);
		clientWorkers.put(idleClient, worker);
	}

	@NoMBean
	public synchronized void unregisterIdleClient(IIdleNotify idleClient)
	{
		IdleWorkerUtil worker = clientWorkers.remove(idleClient);
		if (worker != null)
			worker.unregisterIdleClient(idleClient);
	}

	public synchronized void addIdleWorkerListener(IIdleWorkerNotify listener)
	{
		listeners.add(listener);
	}

	public synchronized void removeIdleWorkerListener(IIdleWorkerNotify listener)
	{
		listeners.remove(listener);
	}

	private synchronized List<IIdleWorkerNotify> getListeners()
	{
		return new ArrayList<IIdleWorkerNotify>(listeners);
	}
}
