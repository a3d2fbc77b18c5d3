/*
 * Checks that HTTPDvrByteReader keeps a response header whole when it arrives in two separate
 * writes. A one-shot server thread reads the request, writes the status line, waits, writes the
 * rest of the header, then reads until the client closes. The Reader subclass exposes one connect,
 * send and close cycle and returns the answer decoded as ISO-8859-1, so each byte maps to one
 * character.
 */
package com.lanteza.wms.dvr.impl;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

// The header names the reader looks for are hidden strings (""), so no Content-Length is read and an
// answer ends where its header ends.
public class HTTPDvrByteReaderTest
{
	private ServerSocket serverSocket = null;

	private static class Reader extends HTTPDvrByteReader
	{
		public Reader(String host, int port)
		{
			super(host, port);
		}

		/**
		 * connect must come before sendRequest, and close runs in finally so the socket is
		 * released even when sendRequest throws.
		 */
		public String answer(String request) throws IOException
		{
			connect();
			try
			{
				SendResult result = sendRequest(request.getBytes("ISO-8859-1"), 0, false);
				return new String(result.buffer, "ISO-8859-1");
			}
			finally
			{
				close();
			}
		}
	}

	@After
	public void stopServer() throws IOException
	{
		if (serverSocket != null)
			serverSocket.close();
	}

	@Test
	public void headerArrivingInTwoReadsIsKeptWhole() throws Exception
	{
		final String first = "HTTP/1.1 200 OK\r\n";
		final String second = "Server: test\r\n\r\n";
		serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread server = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Socket socket = serverSocket.accept();
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					in.read(new byte[4096]);
					out.write(first.getBytes("ISO-8859-1"));
					out.flush();
					// The pause makes it likely that the two parts reach the reader as two
					// separate reads.
					Thread.sleep(200);
					out.write(second.getBytes("ISO-8859-1"));
					out.flush();
					// Reading until end of stream keeps the server's side open until the reader
					// closes its socket.
					while (in.read() >= 0)
						;
					socket.close();
				}
				catch (Exception e)
				{
				}
			}
		};
		server.setDaemon(true);
		server.start();

		Reader reader = new Reader("127.0.0.1", serverSocket.getLocalPort());
		// The expected answer is the two parts joined, with nothing after the blank line that ends
		// the header.
		assertEquals(first + second, reader.answer("GET /chunk HTTP/1.1\r\n\r\n"));
	}
}
