/*
 * Queues each received message and lets a single drain loop deliver them. handleMessage enqueues
 * and starts a drain only when none is running, on the executor if one is set and on the caller's
 * thread otherwise.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.concurrent.Executor;

import org.apache.mina.common.ByteBuffer;

// hands received datagrams to their handler on the executor, one at a time and in arrival order
public class UDPRunner implements Runnable
{
	class Message
	{
		SocketAddress from;
		IUDPMessageHandler handler;
		ByteBuffer buffer;

		Message(SocketAddress from, IUDPMessageHandler handler, ByteBuffer buffer)
		{
			this.from = from;
			this.handler = handler;
			this.buffer = buffer;
		}
	}

	private Executor executor = null;
	private LinkedList<Message> pending = new LinkedList<Message>();
	private boolean running = false;

	public synchronized void setExecutor(Executor executor)
	{
		this.executor = executor;
	}

	public void handleMessage(SocketAddress from, IUDPMessageHandler handler, ByteBuffer buffer)
	{
		Executor runExecutor = null;
		synchronized(this)
		{
			pending.add(new Message(from, handler, buffer));
			// A drain already in progress will poll this message, so no second drain is started.
			if (running)
				return;
			running = true;
			runExecutor = executor;
		}

		if (runExecutor == null)
			run();
		else
			runExecutor.execute(this);
	}

	@Override
	public void run()
	{
		while (true)
		{
			Message message = null;
			synchronized(this)
			{
				message = pending.poll();
				if (message == null)
				{
					// Cleared under the same lock as the add above, so a message queued after the
					// empty poll starts a fresh drain instead of being stranded.
					running = false;
					return;
				}
			}

			try
			{
				message.handler.handleMessage(message.from, message.buffer);
			}
			catch (Exception e)
			{
				// A failing handler is logged and the loop moves on to the next message.
				WMSLoggerFactory.getLogger(UDPRunner.class).error("UDPRunner.run: ", e);
			}
		}
	}
}
