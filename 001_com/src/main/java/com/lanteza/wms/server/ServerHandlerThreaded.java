/*
 * Wraps a ServerHandler so that closed, idle, message and exception events run on an executor.
 * dispatch finds or creates the session's SessionQueue in a weak map keyed by session. The queue
 * submits itself to the executor only when it isn't already scheduled, so a session never has two
 * workers at once. Created and opened events skip the queue and run on the calling thread.
 */
package com.lanteza.wms.server;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

// hands the events of each session to the handler on pool threads, one at a time and in the order they came
public class ServerHandlerThreaded extends IoHandlerAdapter
{
	/**
	 * scheduled stays true from the first add until run finds the queue empty, so each queue is
	 * submitted at most once at a time.
	 */
	class SessionQueue implements Runnable
	{
		private LinkedList<Runnable> tasks = new LinkedList<Runnable>();
		private boolean scheduled = false;

		void add(Runnable task)
		{
			synchronized(this)
			{
				tasks.add(task);
				// A drain loop is already queued or running and will pick this task up.
				if (scheduled)
					return;
				scheduled = true;
			}
			// Submitted outside the lock, so adders on other threads aren't held up by the
			// executor call.
			executor.execute(this);
		}

		public void run()
		{
			while (true)
			{
				Runnable task = null;
				synchronized(this)
				{
					task = tasks.poll();
					// scheduled is cleared under the same lock that add checks, so any later task
					// schedules a new run and none is left waiting.
					if (task == null)
					{
						scheduled = false;
						return;
					}
				}
				try
				{
					task.run();
				}
				catch (Exception e)
				{
					// A failing task is logged and the loop goes on, so later events of the
					// session still run.
					WMSLoggerFactory.getLogger(ServerHandlerThreaded.class).error("ServerHandlerThreaded.run: ", e);
				}
			}
		}
	}

	private ServerHandler serverHandler = null;
	private Executor executor = null;
	// not a session attribute: the session keeps its RtmpSessionInfo under the hidden key, which any hidden key matches at run time
	private Map<IoSession, SessionQueue> queues = new WeakHashMap<IoSession, SessionQueue>();

	public ServerHandlerThreaded(ServerHandler serverHandler, Executor executor)
	{
		this.serverHandler = serverHandler;
		this.executor = executor;
	}

	public ServerHandler getServerHandler()
	{
		return serverHandler;
	}

	private final void dispatch(IoSession session, Runnable task)
	{
		SessionQueue queue = null;
		// Lookup and insert share the map lock, so two threads can't create two queues for one
		// session, which would break ordering.
		synchronized(queues)
		{
			queue = queues.get(session);
			if (queue == null)
			{
				queue = new SessionQueue();
				queues.put(session, queue);
			}
		}
		queue.add(task);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception
	{
		// Runs inline on the I/O thread, ahead of any queued event for this session.
		serverHandler.sessionCreated(session);
	}

	@Override
	public void sessionOpened(final IoSession session) throws Exception
	{
		serverHandler.sessionOpened(session);
	}

	@Override
	public void sessionClosed(final IoSession session)
	{
		dispatch(session, new Runnable()
		{
			public void run()
			{
				serverHandler.sessionClosed(session);
			}
		});
	}

	@Override
	public void sessionIdle(final IoSession session, final IdleStatus status)
	{
		dispatch(session, new Runnable()
		{
			public void run()
			{
				serverHandler.sessionIdle(session, status);
			}
		});
	}

	@Override
	public void messageReceived(final IoSession session, final Object message)
	{
		dispatch(session, new Runnable()
		{
			public void run()
			{
				serverHandler.messageReceived(session, message);
			}
		});
	}

	@Override
	public void exceptionCaught(final IoSession session, final Throwable cause)
	{
		dispatch(session, new Runnable()
		{
			public void run()
			{
				serverHandler.exceptionCaught(session, cause);
			}
		});
	}
}
