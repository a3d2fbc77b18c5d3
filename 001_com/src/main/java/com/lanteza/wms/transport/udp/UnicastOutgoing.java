/*
 * Sends unicast UDP through a fixed set of MINA datagram connectors. The connectors are created by
 * init, which must run before connect. connect picks the connector with the fewest live
 * connections, waits for the session, and registers the connection. disconnect unregisters it,
 * lowers the counters and closes its session. One lock guards the connection list and both
 * counters.
 */
package com.lanteza.wms.transport.udp;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.transport.IUDPMessageHandler;
import com.lanteza.wms.rtp.transport.IUDPTransportSession;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.rtp.transport.RTPUDPHandler;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.ThreadPool;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.IoSessionConfig;
import org.apache.mina.transport.socket.nio.DatagramConnector;
import org.apache.mina.transport.socket.nio.DatagramConnectorConfig;
import org.apache.mina.transport.socket.nio.DatagramSessionConfig;

public class UnicastOutgoing implements IUDPTransportOutgoing
{
	// outgoing connections only send; what comes back on them is dropped
	class SendOnlyHandler implements IUDPMessageHandler
	{
		public void sessionOpened(IUDPTransportSession session)
		{
		}

		public void sessionClosed(IUDPTransportSession session)
		{
		}

		public void handleMessage(SocketAddress from, Object message)
		{
		}
	}

	/**
	 * There is one connector per requested thread, at least one; connectorCounts holds the live
	 * connections of each connector at the same index.
	 */
	private DatagramConnector[] connectors = null;
	private int[] connectorCounts = null;
	private List<UnicastOutgoingConnection> connections = new ArrayList<UnicastOutgoingConnection>();
	private Object lock = new Object();
	private long connectionCount = 0;

	public void init(int numThreads, IVHost vhost)
	{
		int count = Math.max(numThreads, 1);
		connectors = new DatagramConnector[count];
		connectorCounts = new int[count];
		ThreadPool threadPool = vhost == null ? null : vhost.getTransportThreadPool();
		// With no virtual host or no transport pool, connectors use the no-argument constructor
		// instead of a shared executor.
		Executor executor = threadPool == null ? null : threadPool.getExecutor();
		for (int i = 0; i < count; i++)
			connectors[i] = executor == null ? new DatagramConnector() : new DatagramConnector(executor);
	}

	@Override
	public IUDPTransportOutgoingConnection connect(RTPUDPDatagramConfig config, String ipAddress, int port)
	{
		UnicastOutgoingConnection conn = null;
		try
		{
			int connectorIndex = 0;
			synchronized (lock)
			{
				// Least-loaded pick: with counts [2, 1, 1], index 1 wins, because only a strictly
				// smaller count replaces the current choice. The count is raised before
				// connecting, so concurrent calls spread out.
				for (int i = 1; i < connectors.length; i++)
				{
					if (connectorCounts[i] < connectorCounts[connectorIndex])
						connectorIndex = i;
				}
				connectorCounts[connectorIndex]++;
			}

			DatagramConnectorConfig cfg = new DatagramConnectorConfig();
			IoSessionConfig sessionConfig = cfg.getSessionConfig();
			if (config != null && sessionConfig instanceof DatagramSessionConfig)
				config.configureSessionConfig((DatagramSessionConfig)sessionConfig);

			RTPUDPHandler handlerAdapter = new RTPUDPHandler(new SendOnlyHandler(), null, null);
			ConnectFuture connectFuture = connectors[connectorIndex].connect(new InetSocketAddress(ipAddress, port), handlerAdapter, cfg);
			// Blocks until the connect completes, so the session exists before the connection is
			// handed out.
			connectFuture.join();

			conn = new UnicastOutgoingConnection(this, connectors[connectorIndex], connectorIndex, handlerAdapter, connectFuture);
			synchronized (lock)
			{
				connections.add(conn);
				connectionCount++;
			}
		}
		catch (Exception e)
		{
			// Any failure, including a connect before init, is logged, and null is returned.
			WMSLoggerFactory.getLogger(UnicastOutgoing.class).error("UnicastOutgoing.connect[" + ipAddress + ":" + port + "]: ", e);
		}
		return conn;
	}

	@Override
	public void disconnect(IUDPTransportOutgoingConnection conn)
	{
		UnicastOutgoingConnection unicastConn = null;
		synchronized (lock)
		{
			// Only a connection still in the list is counted down, so disconnecting the same one
			// twice changes nothing the second time.
			if (conn instanceof UnicastOutgoingConnection && connections.remove(conn))
			{
				unicastConn = (UnicastOutgoingConnection)conn;
				connectorCounts[unicastConn.getConnectorIndex()]--;
				connectionCount--;
			}
		}

		if (unicastConn != null)
		{
			synchronized (unicastConn)
			{
				unicastConn.isOpen = false;
				IoSession session = unicastConn.getConnectFuture() == null ? null : unicastConn.getConnectFuture().getSession();
				if (session != null)
					session.close();
			}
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
