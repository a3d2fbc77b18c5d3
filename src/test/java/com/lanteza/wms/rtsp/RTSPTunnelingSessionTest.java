package com.lanteza.wms.rtsp;

import static org.junit.Assert.assertEquals;

import com.lanteza.util.Base64;
import com.lanteza.wms.rtp.RTPTestServer;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.IVHostRTSPRequestValidator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RTSPTunnelingSessionTest
{
	private static final byte[] OPTIONS = "OPTIONS rtsp://localhost/live/cam RTSP/1.0\r\nCSeq: 1\r\n\r\n".getBytes();

	private static IVHost vhost;

	@BeforeClass
	public static void startServer()
	{
		vhost = RTPTestServer.start();
	}

	@AfterClass
	public static void stopServer()
	{
		RTPTestServer.stop();
	}

	// a connection whose attribute is the given session info
	private static IoSession session(final RtmpSessionInfo sessionInfo)
	{
		return (IoSession)Proxy.newProxyInstance(IoSession.class.getClassLoader(), new Class[] {IoSession.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				if (method.getName().equals("getAttribute"))
					return sessionInfo;
				if (method.getName().equals("hashCode"))
					return System.identityHashCode(proxy);
				if (method.getName().equals("equals"))
					return proxy == args[0];
				return null;
			}
		});
	}

	// one chunk of a tunneled POST body after its first, as the POST connection's read hands it on
	private static void post(RTSPTunnelingSession tunnel, IoSession postSession, String chunk)
	{
		RtmpRequestMessage request = new RtmpRequestMessage(new RtmpSessionInfo(false, "127.0.0.1"), vhost.getName(), 0, false);
		request.setVHost(vhost);
		request.setBody(ByteBuffer.wrap(chunk.getBytes()));
		request.setContentLength(chunk.length());
		tunnel.handleMessage(postSession, request, new RtmpResponseMessage(vhost.getName()), false);
	}

	@Test
	public void base64CharactersShortOfAQuadWaitForTheRestOfTheRequest()
	{
		final List<RTSPRequestMessage> requests = new ArrayList<RTSPRequestMessage>();
		IVHostRTSPRequestValidator validator = vhost.getRTSPRequestValidator();
		vhost.setRTSPRequestValidator(new IVHostRTSPRequestValidator()
		{
			public boolean validateRTSPRequest(RTSPRequestMessage requestMessage)
			{
				requests.add(requestMessage);
				return true;
			}
		});
		try
		{
			RTSPTunnelingSession tunnel = new RTSPTunnelingSession(vhost.getRTPContext(), "tunnel");
			tunnel.setResponseSession(session(new RtmpSessionInfo(false, "127.0.0.1")));
			IoSession postSession = session(null);
			String encoded = Base64.encodeBytes(OPTIONS);

			post(tunnel, postSession, encoded.substring(0, 2));
			assertEquals(0, requests.size());
			post(tunnel, postSession, encoded.substring(2));
			assertEquals(1, requests.size());
		}
		finally
		{
			vhost.setRTSPRequestValidator(validator);
		}
	}
}
