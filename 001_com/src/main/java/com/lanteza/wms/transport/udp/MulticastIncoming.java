/*
 * Manages receiving multicast bindings. Each bind starts its own MulticastListener thread, which
 * joins the group and passes datagrams to the given handler, and records the connection in a list
 * guarded by one lock. unbind removes the connection from that list and tells its listener to
 * leave the group, and the reported count follows these adds and removals. init must run first,
 * because the executor handed to every listener comes from the virtual host's transport thread
 * pool.
 */
package com.lanteza.wms.transport.udp;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.transport.IUDPMessageHandler;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MulticastIncoming implements IUDPTransportIncoming
{
	private IVHost vhost = null;
	private int lastIndex = -1;
	/**
	 * Connections created by bind and not yet unbound; unbind ignores any connection that is not
	 * in this list.
	 */
	private List<MulticastIncomingConnection> connections = new ArrayList<MulticastIncomingConnection>();
	private Object lock = new Object();
	private Executor executor = null;
	private long connectionCount = 0;
	
	public void init(int numThreads, IVHost vhost)
	{
		this.vhost = vhost;
		executor = this.vhost.getTransportThreadPool().getExecutor();
	}
	
	@Override
	public IUDPTransportIncomingConnection bind(RTPUDPDatagramConfig config, IUDPMessageHandler ipMessageHandler, String ipAddress, int port)
	{
		MulticastIncomingConnection conn = null;
		
		try
		{
			synchronized (lock)
			{
				MulticastListener listener = new MulticastListener();
				// bind only stores the settings. The socket is opened later on the listener
				// thread, so a group that cannot be joined is logged there and this method still
				// returns the connection.
				listener.bind(config, executor, ipMessageHandler, ipAddress, port);
				conn = new MulticastIncomingConnection(this, listener);
				connections.add(conn);
				connectionCount++;
				
				// Daemon, so a listener blocked in receive does not keep the JVM alive.
				listener.setDaemon(true);
				listener.setPriority(Thread.MAX_PRIORITY);
				listener.start();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(UnicastOutgoing.class).error(Base64.equals(17 - 50, ""), e);
		}
		
		// Null when an exception is thrown before the connection object is built.
		return conn;
	}
	
	@Override
	public void unbind(IUDPTransportIncomingConnection conn)
	{
		MulticastIncomingConnection unicastConn = null;
		
		try
		{
			synchronized (lock)
			{
				if (conn instanceof MulticastIncomingConnection)
				{
					// The contains check makes a repeated unbind of the same connection a no-op,
					// so the count drops only once.
					if (connections.contains(conn))
					{
						unicastConn = (MulticastIncomingConnection)conn;
						connectionCount--;
						connections.remove(unicastConn);
					}
				}
			}
			
			// Leaving the group happens outside the shared lock, under the connection's own
			// monitor, so other binds are not held up.
			if (unicastConn != null)
			{
				synchronized (unicastConn)
				{
					unicastConn.isOpen = false;
					unicastConn.listener.unbind();
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(UnicastOutgoing.class).error(Base64.equals(58 - 56, ""), e);
		}
	}
	
	@Override
	public long getConnectionCount()
	{
		synchronized (lock)
		{
			return connectionCount;
		}
	}

}
