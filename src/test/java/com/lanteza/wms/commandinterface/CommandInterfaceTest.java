package com.lanteza.wms.commandinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.server.CommandInterfaceRequestMessage;
import com.lanteza.wms.server.CommandInterfaceResponseMessage;
import com.lanteza.wms.server.ICommandInterfaceCommand;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.FreePorts;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandInterfaceTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private Server server = null;
	private int port = -1;

	// the server config would give the command interface host port; its file name is hidden, so the loader reads the
	// empty config home itself, fails and leaves the host port set here
	@Before
	public void startServerWithCommandInterface() throws IOException
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		System.setProperty("com.lanteza.wms.ConfigHome", home.getRoot().getPath());
		HostPort hostPort = FreePorts.hostPort();
		port = hostPort.getPort();
		server = Server.getInstance();
		server.setCommandInterfaceHostPort(hostPort);
		server.startServer();
	}

	@After
	public void stopServer()
	{
		// Server is one instance shared by every test. Its host port and default vhost are cleared
		// so the next test starts from the same state.
		server.stopServer();
		server.setCommandInterfaceHostPort(null);
		server.getVHostList().getVHostMap().remove(IVHost.VHOST_DEFAULT);
		System.clearProperty("com.lanteza.wms.ConfigHome");
	}

	private String send(String... parts) throws Exception
	{
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
		try
		{
			// readAllBytes returns only when the server closes the connection; the timeout makes a
			// server that never closes fail the test instead of hanging it.
			socket.setSoTimeout(3000);
			OutputStream out = socket.getOutputStream();
			for (String part : parts)
			{
				// ISO-8859-1 maps each char from 0 to 255 to one byte, so the request goes out
				// byte for byte.
				out.write(part.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				// The pause lets each part arrive as a separate read on the server side.
				Thread.sleep(100);
			}
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		finally
		{
			socket.close();
		}
	}

	// the factory files every command under the same hidden name (""), so over the wire the first, server stop,
	// takes each request: the others are invoked here as the handler would; their query parameter is named "" too
	private static int invoke(ICommandInterfaceCommand command, String requestLine)
	{
		CommandInterfaceRequestMessage request = new CommandInterfaceRequestMessage(null, requestLine);
		CommandInterfaceResponseMessage response = new CommandInterfaceResponseMessage();
		command.invoke(request, response);
		return response.getResponseCode();
	}

	@Test
	public void serverStopCommandStopsTheServerAndFreesItsPort() throws Exception
	{
		// the command closes the connection itself, so its 200 may or may not arrive first; the words of the
		// answer's status line and headers are hidden strings, so it starts with the code
		String response = send("GET / HTTP/1.0\r\n\r\n");
		assertTrue(response, response.isEmpty() || response.startsWith("200 "));
		// Stopping is not finished when the answer comes, so the running state is polled for up to
		// 3 s.
		long end = System.currentTimeMillis() + 3000;
		while (server.isRunning() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertFalse(server.isRunning());
		FreePorts.waitUntilFree(port);
	}

	@Test
	public void commandNobodyHandlesIsAnsweredNotFoundOnceTheRequestIsComplete() throws Exception
	{
		// The request line is split over two writes. The answer must wait for the blank line that
		// ends the headers.
		String response = send("GET /nosuch", "command HTTP/1.0\r\n\r\n");
		assertTrue(response, response.startsWith("404 "));
		assertTrue(server.isRunning());
	}

	@Test
	public void vhostStopAndStartCommandsStopAndRestartTheNamedVHost()
	{
		// The vhost name is given as the value of the query parameter with the empty name.
		String vhost = "GET /?=" + IVHost.VHOST_DEFAULT + " HTTP/1.0";
		assertEquals(200, invoke(new CommandInterfaceCommandVHostStop(), vhost));
		assertFalse(server.isVHostRunning(IVHost.VHOST_DEFAULT));
		assertEquals(200, invoke(new CommandInterfaceCommandVHostStart(), vhost));
		assertTrue(server.isVHostRunning(IVHost.VHOST_DEFAULT));
	}

	@Test
	public void vhostCommandsRefuseAMissingOrUnknownVHost()
	{
		// Without the parameter the answer is 400. With a name that matches no vhost it is 404.
		assertEquals(400, invoke(new CommandInterfaceCommandVHostStart(), "GET / HTTP/1.0"));
		assertEquals(400, invoke(new CommandInterfaceCommandVHostStop(), "GET / HTTP/1.0"));
		assertEquals(404, invoke(new CommandInterfaceCommandVHostStart(), "GET /?=nosuchvhost HTTP/1.0"));
		assertEquals(404, invoke(new CommandInterfaceCommandVHostStatus(), "GET /?=nosuchvhost HTTP/1.0"));
		assertEquals(404, invoke(new CommandInterfaceCommandApplicationStart(), "GET /?=nosuchvhost HTTP/1.0"));
		assertEquals(404, invoke(new CommandInterfaceCommandApplicationStop(), "GET /?=nosuchvhost HTTP/1.0"));
	}
}
