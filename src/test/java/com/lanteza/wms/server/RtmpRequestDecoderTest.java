/*
 * Drives a fresh RTMP session from raw bytes: each read is decoded, given the client's id and
 * served, and the tests check the handshake answer, a handshake split over reads, a connect that
 * follows the handshake, and a tunnel header decoded without a URI. open has to follow the first
 * decode, which sets the session's protocol, and it creates the client whose id later requests
 * carry. Every decode uses a fresh decoder over a proxy connection that yields the shared session
 * info.
 */
package com.lanteza.wms.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanteza.util.FasterByteArrayOutputStream;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.request.RequestConnectHandshake;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.IVHostNotify;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostSingleton;
import com.lanteza.wms.vhost.VHostWorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new RTMP session as ServerHandler serves it behind its license check: the decoder's messages go
 * to RTMPRequestAdapter on a worker thread of the virtual host.
 */
public class RtmpRequestDecoderTest
{
	private static IVHost vhost = null;

	@BeforeClass
	public static void startServer()
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		Server.getInstance().startServer();
		vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		// the response buffer class the virtual host's config names (its name is hidden in the code)
		((VHost)vhost).setByteArrayOutputStreamBaseClassPath(FasterByteArrayOutputStream.class.getName());
	}

	@AfterClass
	public static void stopServer()
	{
		Server.getInstance().stopServer();
	}

	private static IoSession session(final RtmpSessionInfo info)
	{
		// Only getAttribute with the session info key returns the given info; every other call
		// returns null, so a call with a primitive return type would throw NullPointerException.
		return (IoSession)Proxy.newProxyInstance(IoSession.class.getClassLoader(), new Class[] {IoSession.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				if (method.getName().equals("getAttribute") && ServerHandler.WMSSESSIONINFO.equals(args[0]))
					return info;
				return null;
			}
		});
	}

	private static RtmpRequestMessage decode(IoSession session, byte[] data) throws Exception
	{
		RtmpRequestDecoder decoder = new RtmpRequestDecoder();
		ByteBuffer in = ByteBuffer.wrap(data);
		// decodable must report OK before decode runs, and decode must then write exactly one
		// message; if either check fails, the test stops there.
		assertEquals(MessageDecoderResult.OK, decoder.decodable(session, in));
		final List<Object> messages = new ArrayList<Object>();
		decoder.decode(session, in, new ProtocolDecoderOutput()
		{
			public void write(Object message)
			{
				messages.add(message);
			}

			public void flush()
			{
			}
		});
		assertEquals(1, messages.size());
		return (RtmpRequestMessage)messages.get(0);
	}

	private static RtmpResponseMessage serve(final RtmpRequestMessage request) throws Exception
	{
		final RtmpResponseMessage response = new RtmpResponseMessage(IVHost.VHOST_DEFAULT);
		request.setVHostName(IVHost.VHOST_DEFAULT);
		Thread worker = new VHostWorkerThread(new Runnable()
		{
			public void run()
			{
				RTMPRequestAdapter.service(request, response);
			}
		}, vhost);
		worker.start();
		// join waits at most five seconds, and the response is returned even if the worker has not
		// finished by then.
		worker.join(5000);
		return response;
	}

	private static byte[] body(RtmpResponseMessage response)
	{
		// The cast holds because startServer set the vhost's output stream class to
		// FasterByteArrayOutputStream.
		return ((IFasterByteArrayOutputStream)response.getOutputStream()).toByteArray();
	}

	private static Client open(RtmpSessionInfo info) throws Exception
	{
		// A type 1 request with client id -1 is served to create the client, and the id from its
		// response is stored in the session info so later requests reach that client.
		RtmpRequestMessage open = new RtmpRequestMessage(info, IVHost.VHOST_DEFAULT, info.getProtocol(), false);
		open.setType(1);
		open.setClientId(-1);
		info.setClientId(serve(open).getClientId());
		return (Client)vhost.getClient(info.getClientId());
	}

	private static byte[] c0c1()
	{
		// One version byte of 3 and 1536 further bytes, as in the RTMP C0 and C1 blocks. Bytes 1
		// to 8 stay zero and the rest count up from 9, wrapping at 256, so an echo can be checked
		// byte for byte.
		byte[] data = new byte[1537];
		data[0] = 3;
		for (int i = 9; i < data.length; i++)
			data[i] = (byte)i;
		return data;
	}

	private static RtmpResponseMessage send(RtmpSessionInfo info, byte[] data) throws Exception
	{
		RtmpRequestMessage request = decode(session(info), data);
		request.setClientId(info.getClientId());
		return serve(request);
	}

	@Test
	public void newRtmpSessionsHandshakeIsAnswered() throws Exception
	{
		RtmpSessionInfo info = new RtmpSessionInfo(false, "127.0.0.1");
		byte[] c0c1 = c0c1();

		RtmpRequestMessage request = decode(session(info), c0c1);
		// Decoding the first block records protocol 1 on the session info and delivers all 1537
		// bytes as one message.
		assertEquals(1, info.getProtocol());
		assertEquals(c0c1.length, request.getContentLength());
		Client client = open(info);
		request.setClientId(info.getClientId());
		byte[] answer = body(serve(request));

		assertEquals(1, client.getHandshake());
		// The expected answer is the version byte, the server's handshake block, then the client's
		// 1536 bytes echoed back, which the last assertion compares with c0c1 bytes 1 to 1536.
		assertEquals(1 + RequestConnectHandshake.clientHandshakeRTMPFMS3.length + 1536, answer.length);
		assertEquals(3, answer[0]);
		assertArrayEquals(Arrays.copyOfRange(c0c1, 1, 1537), Arrays.copyOfRange(answer, answer.length - 1536, answer.length));
	}

	@Test
	public void handshakeSplitOverReadsIsAnsweredWhenComplete() throws Exception
	{
		RtmpSessionInfo info = new RtmpSessionInfo(false, "127.0.0.1");
		// Three bytes are not enough to decide, so the decoder asks for more and the protocol
		// stays 0.
		assertEquals(MessageDecoderResult.NEED_DATA, new RtmpRequestDecoder().decodable(session(info), ByteBuffer.wrap(new byte[] {3, 0, 0})));
		assertEquals(0, info.getProtocol());
		byte[] c0c1 = c0c1();
		decode(session(info), Arrays.copyOf(c0c1, 4));
		Client client = open(info);

		// The first 1000 of the 1537 bytes get an empty answer and leave the handshake at 0; the
		// remaining 537 bytes complete it.
		assertEquals(0, body(send(info, Arrays.copyOfRange(c0c1, 0, 1000))).length);
		assertEquals(0, client.getHandshake());
		byte[] answer = body(send(info, Arrays.copyOfRange(c0c1, 1000, c0c1.length)));

		assertEquals(1, client.getHandshake());
		assertArrayEquals(Arrays.copyOfRange(c0c1, 1, 1537), Arrays.copyOfRange(answer, answer.length - 1536, answer.length));
	}

	// the vhost's listeners are told of the connect that the chunk stream carries (under the command word the
	// server takes for it, a hidden string); the connection itself stops at the hidden words of its URI, before
	// any reply
	@Test
	public void connectAfterTheHandshakeIsReadButDoesNotConnect() throws Exception
	{
		RtmpSessionInfo info = new RtmpSessionInfo(false, "127.0.0.1");
		byte[] c0c1 = c0c1();
		decode(session(info), c0c1);
		Client client = open(info);
		send(info, c0c1);

		AMFDataObj connectObj = new AMFDataObj();
		connectObj.put("app", "live");
		connectObj.put("tcUrl", "rtmp://localhost/live");
		ResponseFunction connect = new ResponseFunction((IClient)null);
		connect.setForceAMF0(true);
		connect.createDefaultMessage("", 1.0);
		connect.setBody(2, connectObj);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The client's 1536-byte reply block comes next: its first four bytes, 0x1234, become the
		// client's timebase, and 1532 zeros fill the rest.
		out.write(new byte[] {0, 0, 0x12, 0x34});
		out.write(new byte[1532]);
		// The connect command follows the reply block in the same read, AMF0 encoded, with 1.0 as
		// its transaction number and the app and tcUrl object as its third value.
		connect.write(out, 128);
		final List<Object> told = new ArrayList<Object>();
		IVHostNotify listener = new IVHostNotify()
		{
			public void onVHostClientConnect(IVHost vhost, IClient client, RequestFunction function, AMFDataList params)
			{
				told.add(client);
				told.add(params.getString(0) + " " + params.getDouble(1) + " " + params.getObject(2).getString("app") + " " + params.getObject(2).getString("tcUrl"));
			}

			public void onVHostCreate(IVHost vhost)
			{
			}

			public void onVHostInit(IVHost vhost)
			{
			}

			public void onVHostShutdownStart(IVHost vhost)
			{
			}

			public void onVHostShutdownComplete(IVHost vhost)
			{
			}
		};
		VHostSingleton.addVHostListener(listener);
		RtmpResponseMessage response = null;
		try
		{
			response = send(info, out.toByteArray());
		}
		finally
		{
			VHostSingleton.removeApplicationListener(listener);
		}

		// Reading the reply and the connect moves the client to handshake 3, and the listener sees
		// the transaction number and the object's app and tcUrl. Yet the client stays unconnected
		// and no bytes are answered.
		assertEquals(3, client.getHandshake());
		assertEquals(0x1234, client.getTimebase());
		assertEquals(Arrays.asList(client, " 1.0 live rtmp://localhost/live"), told);
		assertFalse(client.isConnected());
		assertEquals(0, body(response).length);
	}

	@Test
	public void tunnelHeaderWithoutUriIsDecodedAsOneWithAnEmptyUri()
	{
		// Decoding an empty URI gives the reference type; a null URI must yield the same type,
		// along with protocol 3.
		RtmpRequestMessage withEmptyUri = new RtmpRequestMessage();
		withEmptyUri.decodeHeader(null, withEmptyUri, null, null, null, "");
		RtmpRequestMessage withoutUri = new RtmpRequestMessage();

		withoutUri.decodeHeader(null, withoutUri, null, null, null, null);

		assertEquals(3, withoutUri.getProtocol());
		assertEquals(withEmptyUri.getType(), withoutUri.getType());
	}
}
