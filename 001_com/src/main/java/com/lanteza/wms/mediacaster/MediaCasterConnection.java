/*
 * Builds one MINA SocketConnector per instance, lazily on the first connect, and reuses it for
 * every later connection. connect blocks until the attempt finishes and returns the new session,
 * or null on failure.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.ThreadPool;

import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

// a virtual host's outgoing TCP connections for media casters (SHOUTcast, RTSP pull)
public class MediaCasterConnection
{
	private IVHost vhost = null;
	private SocketConnector connector = null;
	/**
	 * Guards the lazy creation of connector, so concurrent first calls build only one.
	 */
	private Object lock = new Object();

	public MediaCasterConnection(IVHost vhost)
	{
		this.vhost = vhost;
	}

	private SocketConnector getConnector()
	{
		synchronized(lock)
		{
			if (connector == null)
			{
				ThreadPool threadPool = vhost.getThreadPool();
				// Without a vhost thread pool or executor, the connector comes from its
				// no-argument constructor; otherwise it runs processorCount I/O processors on the
				// vhost executor.
				Executor executor = threadPool == null ? null : threadPool.getExecutor();
				// At least one processor, even if the setting is zero or negative.
				int processorCount = Math.max(1, vhost.getMediaCasterSettings().getMediaCasterProcessorCount());
				connector = executor == null ? new SocketConnector() : new SocketConnector(processorCount, executor);
			}
			return connector;
		}
	}

	public IoSession connect(IoHandler handler, String host, int port, int connectTimeout)
	{
		return connect(handler, host, port, connectTimeout, null);
	}

	// connectTimeout in milliseconds; null when the connection could not be made
	public IoSession connect(IoHandler handler, String host, int port, int connectTimeout, String bindIpAddress)
	{
		SocketConnectorConfig config = new SocketConnectorConfig();
		// The host and port settings are applied first, and the connect timeout set next replaces
		// any timeout they put in the config.
		vhost.getMediaCasterSettings().getMediaCasterHostPortConfig().configureSocketConnector(config);
		// The caller passes milliseconds but the config takes whole seconds: 10000 becomes 10,
		// 2500 becomes 2, and anything below 2000 becomes 1.
		config.setConnectTimeout(Math.max(1, connectTimeout / 1000));

		ConnectFuture future = null;
		// A non-empty bindIpAddress binds the local side to that address with port 0, so the
		// system picks the local port.
		if (bindIpAddress != null && bindIpAddress.length() > 0)
			future = getConnector().connect(new InetSocketAddress(host, port), new InetSocketAddress(bindIpAddress, 0), handler, config);
		else
			future = getConnector().connect(new InetSocketAddress(host, port), handler, config);

		// join waits for the attempt to end, so the calling thread blocks for up to the connect
		// timeout.
		future.join();
		if (!future.isConnected())
		{
			WMSLoggerFactory.getLogger(MediaCasterConnection.class).warn("MediaCasterConnection.connect: could not connect to " + host + ":" + port);
			// A failed connect is logged and reported as null, so callers must check the result.
			return null;
		}
		return future.getSession();
	}
}
