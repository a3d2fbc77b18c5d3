/*
 * Checks the REST location that overlay configurations are fetched from. The shared URL host and
 * port are pointed at a local server that accepts one connection and records its request line. The
 * 404 answer ends the call, and any ResourceException from it is ignored. Only the path in the
 * recorded line is checked, and the original host and port are restored after each test.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import static org.junit.Assert.assertTrue;

import com.lanteza.wms.rest.ConfigBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.restlet.resource.ResourceException;

// The URL's keys are hidden strings (""), so a name takes the place of each gap between two characters of the
// URL; only empty names leave the location's text as it is.
public class TranscoderOverlayDecodeConfigTest
{
	private final String hostPort = ConfigBase.urlHostPort;

	private ServerSocket serverSocket = null;

	/**
	 * The field is volatile because the server thread writes it and the test thread reads it once
	 * the call has returned.
	 */
	private volatile String requestLine = null;

	@After
	public void restore() throws Exception
	{
		ConfigBase.urlHostPort = hostPort;
		if (serverSocket != null)
			serverSocket.close();
	}

	// A server that keeps the request line of one call and answers it 404.
	private void startServer() throws Exception
	{
		serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ConfigBase.urlHostPort = "http://127.0.0.1:" + serverSocket.getLocalPort();
		Thread server = new Thread()
		{
			@Override
			public void run()
			{
				try (Socket socket = serverSocket.accept())
				{
					requestLine = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
					// The answer has an empty body and Connection: close, so the call ends instead
					// of waiting for more data.
					socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				}
				catch (Exception e)
				{
				}
			}
		};
		// The daemon flag keeps a thread that never got a connection from holding the JVM open.
		// Closing the socket in restore ends a pending accept with an exception, which run
		// ignores.
		server.setDaemon(true);
		server.start();
	}

	@Test
	public void aDecodeOverlayIsFetchedFromTheDecodeOverlaysLocation() throws Exception
	{
		startServer();
		try
		{
			TranscoderOverlayDecodeConfig.getObjectFromREST("", "", "", null);
		}
		catch (ResourceException e)
		{
		}
		// The request line is passed as the failure message so a failure shows what was actually
		// asked for. The braced placeholders must appear there as written.
		assertTrue(requestLine, requestLine.contains("/transcoder/templates/{templateName}/decode/overlays/{overlayName}"));
	}

	@Test
	public void anEncodeOverlayIsFetchedFromTheEncodeOverlaysLocation() throws Exception
	{
		startServer();
		try
		{
			TranscoderOverlayEncodeConfig.getObjectFromREST("", "", "", "", null);
		}
		catch (ResourceException e)
		{
		}
		assertTrue(requestLine, requestLine.contains("/transcoder/templates/{templateName}/encodes/{encodeName}/overlays/{overlayName}"));
	}
}
