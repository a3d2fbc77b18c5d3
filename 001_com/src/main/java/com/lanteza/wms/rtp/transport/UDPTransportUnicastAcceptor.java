/*
 * Creates a MINA DatagramAcceptor that runs on the virtual host's transport thread pool executor
 * when one is available and uses the no-argument constructor otherwise. Each instance also gets
 * its own expiring session recycler.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.ThreadPool;

import java.util.concurrent.Executor;

import org.apache.mina.common.ExpiringSessionRecycler;
import org.apache.mina.common.IoSessionRecycler;
import org.apache.mina.transport.socket.nio.DatagramAcceptor;

public class UDPTransportUnicastAcceptor
{
	private DatagramAcceptor acceptor = null;
	private IoSessionRecycler recycler = new ExpiringSessionRecycler();

	public static UDPTransportUnicastAcceptor newInstance(IVHost vhost)
	{
		UDPTransportUnicastAcceptor unicastAcceptor = new UDPTransportUnicastAcceptor();
		Executor executor = null;
		// A null host, or a host without a transport pool, is accepted and yields the no-argument
		// acceptor.
		ThreadPool threadPool = vhost == null ? null : vhost.getTransportThreadPool();
		if (threadPool != null)
			executor = threadPool.getExecutor();
		unicastAcceptor.acceptor = executor == null ? new DatagramAcceptor() : new DatagramAcceptor(executor);
		return unicastAcceptor;
	}

	public DatagramAcceptor getAcceptor()
	{
		return acceptor;
	}

	public IoSessionRecycler getRecycler()
	{
		return recycler;
	}
}
