/*
 * Tests that build a raw GET request for a path on a fresh host port, hand it with an empty
 * response to HTTPRequestAdapter.service, and compare the text gathered from the response body
 * with values from the running server. One StreamTestServer, started in a temporary folder before
 * the first test and stopped after the last, supplies the vhost that every request carries and the
 * connection counters the expected text is built from. Each test registers its providers on its
 * own new HostPort, so providers added in one test do not answer in another.
 */
package com.lanteza.wms.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.StreamTestServer;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.nio.charset.StandardCharsets;

import org.apache.mina.common.ByteBuffer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// HTTP requests on a host port handed to its HTTP providers. The request's headers are read with a hidden
// charset name (HTTPRequest.parseHeaders), so they stay empty; a response bound to the vhost takes its body
// buffer from a class of hidden name (VHost.getOutputStream gives none), so the responses here are bound to
// no vhost and get the plain buffer
public class HTTPRequestAdapterTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shared by all tests and both helpers; request reads its vhost and the serverinfo test reads
	 * its counters.
	 */
	private static StreamTestServer server;

	@BeforeClass
	public static void start()
	{
		server = new StreamTestServer(folder.getRoot());
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
	}

	// a provider as the vhost's config loader sets it up on a host port
	private static IHTTPProvider2 provider(HostPort hostPort, IHTTPProvider2 provider, String requestFilters)
	{
		// The filter string is set before the provider joins the host port, and init runs last,
		// once both are in place; the tests pass "*" or an empty string.
		provider.setRequestFilters(requestFilters);
		hostPort.addHttpProvider(provider);
		provider.init();
		return provider;
	}

	private static RtmpResponseMessage request(HostPort hostPort, String path)
	{
		// CRLF ends each header line and the empty line ends the header; US-ASCII gives one byte a
		// character, so header.length is both the buffer size and the header length set below.
		byte[] header = ("GET /" + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		RtmpRequestMessage request = new RtmpRequestMessage();
		request.setBody(ByteBuffer.wrap(header));
		// The header fills the whole buffer and the content length is 0, so the request has no
		// body.
		request.setHeaderLength(header.length);
		request.setContentLength(0);
		// The path is stored without the leading slash that the request line carries.
		request.setPath(path);
		request.setHostPort(hostPort);
		request.setVHost(server.vhost);
		RtmpResponseMessage response = new RtmpResponseMessage("unbound");
		// The response is read as soon as service returns, so its body buffers are expected to be
		// filled by then.
		HTTPRequestAdapter.service(request, response);
		return response;
	}

	private static String body(RtmpResponseMessage response)
	{
		StringBuilder body = new StringBuilder();
		// Each buffer is drained from its position to its limit, which moves the position, so
		// calling body twice on one response gives an empty second result.
		for (ByteBuffer buffer : response.getBodyList())
		{
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			body.append(new String(bytes, StandardCharsets.UTF_8));
		}
		return body.toString();
	}

	@Test
	public void theFirstProviderThatCanHandleThePathAnswers()
	{
		HostPort hostPort = new HostPort();
		// An empty filter is passed here while the other two providers take "*".
		provider(hostPort, new HTTPConnectionCountsXML(), "");
		provider(hostPort, new HTTPServerVersion(), "*");
		provider(hostPort, new HTTPServerInfoXML(), "*");

		RtmpResponseMessage response = request(hostPort, "version");

		// The product name, a space, then version and build number with no separator between them.
		String serverName = MediaStreamBase.serverProductName + " " + ReleaseInfo.getVersion() + ReleaseInfo.getBuildNumber();
		assertEquals(serverName + serverName, body(response));
	}

	@Test
	public void theServerInfoProviderReportsTheVHostAndItsCounts()
	{
		HostPort hostPort = new HostPort();
		provider(hostPort, new HTTPServerInfoXML(), "*");

		String body = body(request(hostPort, "serverinfo"));

		ConnectionCounter counter = server.vhost.getConnectionCounter();
		// The report opens with the default vhost's name.
		assertTrue(body, body.startsWith(IVHost.VHOST_DEFAULT));
		String counts = "" + counter.getCurrent() + counter.getTotal() + counter.getTotalAccepted() + counter.getTotalRejected();
		// The report ends with the connection limit followed by current, total, accepted and
		// rejected counts run together: a limit of 0 with counts 1, 5, 5 and 0 gives the ending
		// "01550".
		assertTrue(body, body.endsWith(server.vhost.getConnectionLimit() + counts));
	}

	@Test
	public void theConnectionCountsProviderStartsWithTheServersCounts()
	{
		HostPort hostPort = new HostPort();
		provider(hostPort, new HTTPConnectionCountsXML(), "*");

		String body = body(request(hostPort, "connectioncounts"));

		// These counts come from the Server singleton, not from the vhost as in the serverinfo
		// test.
		ConnectionCounter counter = Server.getInstance().getConnectionCounter();
		String counts = "" + counter.getCurrent() + counter.getTotal() + counter.getTotalAccepted() + counter.getTotalRejected();
		assertTrue(body, body.startsWith(counts));
	}
}
