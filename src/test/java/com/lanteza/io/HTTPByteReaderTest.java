package com.lanteza.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

// The request lines and the header separators and names the readers write and look for are hidden
// strings (""), so the server below answers whatever arrives, and neither the status nor Content-Length
// of an answer is read: a reader finds where the header ends, never the body.
public class HTTPByteReaderTest
{
	private ServerSocket serverSocket = null;
	private final AtomicInteger connections = new AtomicInteger();
	private final AtomicInteger requests = new AtomicInteger();

	// answers each request on a connection with the response, and hangs up after it when asked to
	private int serve(final String response, final boolean hangUp) throws IOException
	{
		serverSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						final Socket socket = serverSocket.accept();
						connections.incrementAndGet();
						new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									InputStream in = socket.getInputStream();
									OutputStream out = socket.getOutputStream();
									byte[] buffer = new byte[4096];
									while (in.read(buffer) > 0)
									{
										requests.incrementAndGet();
										out.write(response.getBytes("ISO-8859-1"));
										out.flush();
										if (hangUp)
											break;
									}
									socket.close();
								}
								catch (IOException e)
								{
								}
							}
						}.start();
					}
				}
				catch (IOException e)
				{
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	@After
	public void stopServer() throws IOException
	{
		if (serverSocket != null)
			serverSocket.close();
	}

	@Test
	public void headIsAnsweredOverOneKeptConnection() throws Exception
	{
		int port = serve("HTTP/1.1 206 Partial Content\r\nContent-Length: 4\r\n\r\nabcd", false);
		HTTPByteReader reader = new HTTPByteReader("127.0.0.1", port);
		try
		{
			assertNotNull(reader.head("/media/sample.mp4"));
			assertNotNull(reader.head("/media/sample.mp4"));
			assertTrue(reader.isOpen());
			assertEquals(1, connections.get());
			assertEquals(2, requests.get());
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	public void readerReconnectsAfterItsMaximumUses() throws Exception
	{
		int port = serve("HTTP/1.1 200 OK\r\n\r\n", false);
		HTTPByteReader reader = new HTTPByteReader("127.0.0.1", port);
		reader.setMaxUsesBeforeReconnect(2);
		try
		{
			for (int i = 0; i < 3; i++)
				assertNotNull(reader.head("/a"));
			assertEquals(2, connections.get());
		}
		finally
		{
			reader.close();
		}
	}

	@Test
	public void answerCutBeforeTheHeaderEndIsRetriedThenGivesNothing() throws Exception
	{
		int port = serve("HTTP/1.1 200 OK\r\n", true);
		HTTPByteReader reader = new HTTPByteReader("127.0.0.1", port);
		reader.setMaxRetries(2);
		assertNull(reader.head("/a"));
		assertFalse(reader.isOpen());
		assertEquals(2, connections.get());
	}

	@Test(expected = IOException.class)
	public void randomAccessFileOpenFailsWithoutServer() throws Exception
	{
		int port = serve("", true);
		stopServer();
		new HTTPRandomAccessFile().open("http://127.0.0.1:" + port + "/sample.mp4");
	}

	@Test
	public void randomAccessFileHeaderEndsAtTheFirstBlankLine() throws Exception
	{
		int port = serve("HTTP/1.1 206 Partial Content\r\n\r\nab\r\n\r\ncd", false);
		HTTPRandomAccessFile file = new HTTPRandomAccessFile();
		try
		{
			file.open("http://127.0.0.1:" + port + "/sample.mp4");
		}
		catch (IOException e)
		{
			// the status is not read (see above), so open refuses the answer, but the connection stays
		}
		try
		{
			assertEquals(32, file.readDirect(new byte[64], 0, 8)[0]);
		}
		finally
		{
			file.close();
		}
	}
}
