/*
 * Creates a MINA DatagramConnector that runs on the virtual host's transport thread pool executor
 * when one is available and uses the no-argument constructor otherwise. Each instance also gets
 * its own expiring session recycler.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.ThreadPool;

import java.util.concurrent.Executor;

import org.apache.mina.common.ExpiringSessionRecycler;
import org.apache.mina.common.IoSessionRecycler;
import org.apache.mina.transport.socket.nio.DatagramConnector;

public class UDPTransportUnicastConnector
{
	private DatagramConnector connector = null;
	private IoSessionRecycler recycler = new ExpiringSessionRecycler();

	public static UDPTransportUnicastConnector newInstance(IVHost vhost)
	{
		UDPTransportUnicastConnector unicastConnector = new UDPTransportUnicastConnector();
		Executor executor = null;
		// A null host, or a host without a transport pool, is accepted and yields the no-argument
		// connector.
		ThreadPool threadPool = vhost == null ? null : vhost.getTransportThreadPool();
		if (threadPool != null)
			executor = threadPool.getExecutor();
		unicastConnector.connector = executor == null ? new DatagramConnector() : new DatagramConnector(executor);
		return unicastConnector;
	}

	public DatagramConnector getConnector()
	{
		return connector;
	}

	public IoSessionRecycler getRecycler()
	{
		return recycler;
	}
}
