package com.lanteza.wms.drm.module.ezdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EZDRMUtilsTest
{
	private static final String ANSWER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<KeyResponse xmlns=\"urn:keys\"><keyId>{0A1B2C3D-4E5F-6071-8293-A4B5C6D7E8F9}</keyId>"
			+ "<contentKey>ABEiM0RVZneImaq7zN3u/w==</contentKey><keyChecksum>q83vEjRWeJA=</keyChecksum>"
			+ "<licenseURL>http://localhost/license</licenseURL></KeyResponse>";

	private HttpServer keyServer;
	private String serviceUrl;

	@Before
	public void startKeyServer() throws Exception
	{
		keyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		keyServer.createContext("/keys", (HttpExchange exchange) ->
		{
			String expected = "Basic " + Base64.getEncoder().encodeToString("account:secret".getBytes(StandardCharsets.UTF_8));
			byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
			if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
				exchange.sendResponseHeaders(401, -1);
			else
			{
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		keyServer.start();
		serviceUrl = "http://127.0.0.1:" + keyServer.getAddress().getPort() + "/keys?contentId=myStream";
	}

	@After
	public void stopKeyServer()
	{
		keyServer.stop(0);
	}

	@Test
	public void theKeyOfTheServiceIsFetchedWithTheAccount()
	{
		try
		{
			new ModuleDRMEZDRM();
			fail("DRM module created without a licence");
		}
		catch (Exception refused)
		{
		}

		EZDRMKeyResponse key = EZDRMUtils.keyRequest(serviceUrl, "account", "secret", 2000);

		assertEquals("{0A1B2C3D-4E5F-6071-8293-A4B5C6D7E8F9}", key.keyId);
		assertEquals("ABEiM0RVZneImaq7zN3u/w==", key.contentKey);
		assertEquals("q83vEjRWeJA=", key.keyChecksum);
		assertEquals("http://localhost/license", key.licenseURL);
	}

	@Test
	public void aRefusedAccountOrAnUnreachableServiceGivesNoKey()
	{
		assertNull(EZDRMUtils.keyRequest(serviceUrl, "account", "wrong", 2000));
		keyServer.stop(0);
		assertNull(EZDRMUtils.keyRequest(serviceUrl, "account", "secret", 2000));
	}
}
