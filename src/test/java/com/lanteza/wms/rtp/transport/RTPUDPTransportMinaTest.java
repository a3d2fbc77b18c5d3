/*
 * Checks that a failed bind does not block a later bind of the same local port: for each direction
 * the transport first binds a port that another socket holds, then binds it again after that
 * socket closes and expects a result.
 */
package com.lanteza.wms.rtp.transport;

import static org.junit.Assert.assertNotNull;

import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.vhost.IVHost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.SocketAddress;

import org.junit.Test;

public class RTPUDPTransportMinaTest
{
	private static final IUDPMessageHandler HANDLER = new IUDPMessageHandler()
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
	};

	// a virtual host that has only its UDP transport manager
	private static RTPUDPTransportMina transport()
	{
		final UDPTransportManager manager = new UDPTransportManager();
		IVHost vhost = (IVHost)Proxy.newProxyInstance(IVHost.class.getClassLoader(), new Class[] {IVHost.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				return method.getName().equals("getUDPTransportManager") ? manager : null;
			}
		});
		RTPUDPTransportMina transport = new RTPUDPTransportMina();
		transport.setRTPContext(new RTPContext(vhost));
		return transport;
	}

	@Test
	public void aPortThatCouldNotBeBoundCanBeBoundOnceItIsFree() throws Exception
	{
		// Directions 1 and 2 run the same steps, each on a fresh transport.
		for (int direction = 1; direction <= 2; direction++)
		{
			RTPUDPTransportMina transport = transport();
			DatagramSocket other = new DatagramSocket(0);
			int port = other.getLocalPort();
			// This first bind targets a port that other still holds, and its result is not
			// checked.
			transport.bind(null, HANDLER, null, port, "127.0.0.1", 9, direction);
			other.close();
			try
			{
				assertNotNull("direction " + direction, transport.bind(null, HANDLER, null, port, "127.0.0.1", 9, direction));
			}
			finally
			{
				transport.unbindAll();
			}
		}
	}
}
