/*
 * A single object drains a pending queue for all its connections; the queue and the running flag
 * are guarded by the object's own lock.
 */
package com.lanteza.wms.transport.udp;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.LinkedList;
import java.util.concurrent.Executor;

// sends queued datagrams for its connections on the executor, in the order they were queued
public class UDPSender implements Runnable
{
	class Message
	{
		IUDPSender sender;
		byte[] buffer;

		Message(IUDPSender sender, byte[] buffer)
		{
			this.sender = sender;
			this.buffer = buffer;
		}
	}

	private Executor executor = null;
	private LinkedList<Message> pending = new LinkedList<Message>();
	private boolean running = false;

	public UDPSender(Executor executor)
	{
		this.executor = executor;
	}

	public void handleMessage(IUDPSender sender, byte[] buffer, int offset, int length)
	{
		// The bytes are copied so the caller may reuse its buffer as soon as this returns.
		byte[] copy = new byte[length];
		System.arraycopy(buffer, offset, copy, 0, length);
		synchronized(this)
		{
			pending.add(new Message(sender, copy));
			// If a drain is already running, it picks this message up. With no executor, the
			// caller drains on its own thread and sends other senders' messages too.
			if (running)
				return;
			running = true;
		}

		if (executor == null)
			run();
		else
			executor.execute(this);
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
					// The flag is cleared under the same lock as the empty poll, so a message
					// queued meanwhile is either seen here or starts a new drain.
					running = false;
					return;
				}
			}

			try
			{
				message.sender.handleSendMessage(message.buffer, 0, message.buffer.length);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(UDPSender.class).error("UDPSender.run: ", e);
			}
		}
	}
}
