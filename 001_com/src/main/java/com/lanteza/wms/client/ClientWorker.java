/*
 * Drains a client's queued request data on one thread, parsing each buffer into functions and
 * running them, until getNextRequestData returns null. running is set through setRunning by
 * whoever schedules the worker, and it is cleared along with the thread when run ends, whether the
 * queue emptied or an exception stopped it.
 */
package com.lanteza.wms.client;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestData;
import com.lanteza.wms.request.RequestProcessData;
import com.lanteza.wms.request.RequestProcessFunctions;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.ByteBuffer;

public class ClientWorker implements Runnable
{
	private Client client = null;
	private boolean running = false;
	private Thread thread = null;

	public ClientWorker(Client client)
	{
		this.client = client;
	}

	/**
	 * Parses first, then runs the parsed functions. touch is called after parsing and again after
	 * the functions have run.
	 */
	public static void processNextReq(IVHost vhost, Client client, ByteBuffer data, int offset, int len)
	{
		List functions = new ArrayList();
		RequestProcessData.processNextRequest(vhost, client, data, offset, len, functions);
		client.touch();
		RequestProcessFunctions.processFunctions(vhost, client, functions);
		client.touch();
	}

	public void run()
	{
		// Recorded so getThread can report which thread is draining this client while run is
		// active.
		thread = Thread.currentThread();
		try
		{
			while (true)
			{
				RequestData requestData = client.getNextRequestData();
				if (requestData == null)
					break;
				processNextReq(client.getVHost(), client, requestData.getBuffer(), 0, requestData.getBufferBytes());
			}
		}
		catch (Exception e)
		{
			// Any exception ends the loop for this run of the worker.
			WMSLoggerFactory.getLogger(ClientWorker.class).error("ClientWorker.run: " + client.getClientId(), e);
		}
		finally
		{
			// thread and running are cleared together under the lock, which is the lock isRunning
			// and getThread read them under.
			synchronized(this)
			{
				thread = null;
				running = false;
			}
		}
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

	public synchronized void setRunning(boolean running)
	{
		this.running = running;
	}

	public synchronized Thread getThread()
	{
		return thread;
	}
}
