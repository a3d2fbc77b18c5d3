package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.StreamTestServer;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// an HLS playlist request handed to the Apple HLS streamer, as far as it runs: the server itself routes no
// HTTP request here (its protocol test is a hidden prefix, RtmpRequestMessage.decodeHeader, and an adapter's
// request filters are hidden wildcards), and the request's URL is read from headers that a hidden charset
// name leaves empty (HTTPRequest.parseHeaders), so the streamer answers that it found nothing
public class HTTPStreamerAdapterCupertinoStreamerTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static StreamTestServer server;

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
		server.definePacketizer("hls", LiveStreamPacketizerCupertino.class, HTTPStreamerApplicationContextCupertinoStreamer.class);
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	// the streamer as the vhost's config loader sets it up
	private static HTTPStreamerAdapterCupertinoStreamer adapter()
	{
		HTTPStreamerItem item = new HTTPStreamerItem("cupertinostreaming", HTTPStreamerAdapterCupertinoStreamer.class.getName());
		item.setApplicationContextClass(HTTPStreamerApplicationContextCupertinoStreamer.class.getName());
		item.setLiveStreamPacketizer("hls");
		HTTPStreamerAdapterCupertinoStreamer adapter = new HTTPStreamerAdapterCupertinoStreamer();
		adapter.setID("cupertino");
		adapter.setHTTPStreamerItem(item);
		adapter.setVHost(server.vhost);
		adapter.setProperties(item.getProperties());
		server.vhost.putHTTPStreamerAdapter("cupertino", adapter);
		adapter.init();
		return adapter;
	}

	private static IoSession session(final RtmpSessionInfo sessionInfo)
	{
		return (IoSession)Proxy.newProxyInstance(IoSession.class.getClassLoader(), new Class<?>[] { IoSession.class }, (proxy, method, args) ->
		{
			if (method.getName().equals("getAttribute"))
				return sessionInfo;
			Class<?> type = method.getReturnType();
			if (type == boolean.class)
				return false;
			if (type == long.class || type == int.class)
				return 0;
			return null;
		});
	}

	@Test
	public void aPlaylistRequestThatTheStreamerCannotReadIsNotFound() throws Exception
	{
		server.publish(server.appInstance("hls"), "myStream");
		HTTPStreamerAdapterCupertinoStreamer adapter = adapter();
		String path = server.appName + "/hls/myStream/playlist.m3u8";
		byte[] header = ("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		RtmpSessionInfo sessionInfo = new RtmpSessionInfo(false, "127.0.0.1");
		RtmpRequestMessage request = new RtmpRequestMessage(sessionInfo, server.vhost.getName(), 37, false);
		request.setBody(ByteBuffer.wrap(header));
		request.setHeaderLength(header.length);
		request.setContentLength(0);
		request.setPath(path);
		request.setMethod("GET");
		request.setVHost(server.vhost);
		RtmpResponseMessage response = new RtmpResponseMessage(server.vhost.getName());

		adapter.service(session(sessionInfo), request, response);

		assertEquals(404, response.getResponseCode());
		assertNull(sessionInfo.getAndClearPendingRequest());
		assertEquals(0, server.vhost.getHTTPStreamerContext().getSessions().getSessions().size());
	}
}
