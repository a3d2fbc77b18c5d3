/*
 * Starts RESTServer on a free local port and probes one API URL with HttpURLConnection to pin how
 * requests are refused by digest, basic authentication and address lists. It also checks how
 * starting the server sets the base path of the API's files. Each test points the static
 * ConfigBase.wowzaBasePath at its own file or folder. The saved value is put back after every
 * test, because the field is shared by the whole class.
 */
package com.lanteza.wms.rest.restserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.FreePorts;

import java.io.File;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

public class RESTServerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by enabledConfig() for the current test's server and used by open.
	 */
	private int port;

	/**
	 * Read at construction, before any test changes it, so that restoreBasePath can put it back.
	 */
	private final String basePath = ConfigBase.wowzaBasePath;

	// The program runs without -ea: with assertions on, the class scan's assert on a hidden ("") name always fails.
	@BeforeClass
	public static void assertionsOffAsTheProgramRuns()
	{
		RESTServerTest.class.getClassLoader().setClassAssertionStatus(ResetletApplication.class.getName(), false);
	}

	// A RESTConfig as a PUT of /config/restconfig hands it in, turned on at a free port of this machine, with admin/secret
	// in the password file. The password file's name is hidden (""), so it is the base path itself.
	public static RESTConfig enabledConfig(File passwords) throws Exception
	{
		// A single user line that starts with the name admin and the password secret.
		Files.write(passwords.toPath(), "admin secret admin\n".getBytes(StandardCharsets.UTF_8));
		ConfigBase.wowzaBasePath = passwords.getAbsolutePath();
		// A free port is asked for on each call, so each server gets its own.
		String json = "{\"enable\":true,\"ipAddress\":\"127.0.0.1\",\"port\":" + FreePorts.port() + "}";
		return (RESTConfig)ConfigBase.getObject(new StringRepresentation(json, MediaType.APPLICATION_JSON), RESTConfig.class);
	}

	private RESTConfig enabledConfig() throws Exception
	{
		RESTConfig config = enabledConfig(folder.newFile());
		port = config.getPort();
		return config;
	}

	@After
	public void restoreBasePath()
	{
		ConfigBase.wowzaBasePath = basePath;
	}

	/**
	 * Either sends a fixed Authorization header or sets an Authenticator, which HttpURLConnection
	 * asks for credentials when the server answers with a challenge. Both are null for a request
	 * without credentials.
	 */
	private HttpURLConnection open(final String user, final String password, String authorization) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/v2/servers/_defaultServer_").openConnection();
		if (authorization != null)
			connection.setRequestProperty("Authorization", authorization);
		if (user != null)
		{
			connection.setAuthenticator(new Authenticator()
			{
				@Override
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(user, password.toCharArray());
				}
			});
		}
		return connection;
	}

	private static String body(HttpURLConnection connection) throws Exception
	{
		// Error responses carry their body on the error stream, and an empty string comes back
		// when there is none.
		InputStream in = connection.getErrorStream();
		return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String basic(String user, String password)
	{
		// The Basic scheme: user and password joined by a colon, then Base64-encoded.
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	// The server hands the REST server it starts its config home as the base path of the API's files.
	@Test
	public void serverTurnedOnStartsItsRESTServerOnTheConfigHome() throws Exception
	{
		String configHome = folder.newFolder().getAbsolutePath();
		// Cleared first, so the assertion can only pass if starting the server sets the path.
		ConfigBase.wowzaBasePath = null;
		System.setProperty("com.lanteza.wms.ConfigHome", configHome);
		Server server = Server.getInstance();
		server.setRestServerEnabled(true);
		server.startServer();
		try
		{
			assertEquals(configHome, ConfigBase.wowzaBasePath);
		}
		finally
		{
			// Stopped and reset in finally, so a failure does not leave the REST server on for
			// later tests.
			server.stopServer();
			server.setRestServerEnabled(false);
			System.clearProperty("com.lanteza.wms.ConfigHome");
		}
	}

	// the digest's hash algorithm is named by a hidden string, so the server computes no hash and even the
	// right password is refused; a nonce the server did not make is called stale
	@Test
	public void digestRefusesEveryCredential() throws Exception
	{
		RESTServer restServer = new RESTServer(null, enabledConfig());
		restServer.start();
		try
		{
			// Even the right password gets 401: the Authenticator answers the challenge and the
			// server still refuses.
			assertEquals(401, open("admin", "secret", null).getResponseCode());
			// A nonce the server never issued, sent directly in a Digest header.
			String oldNonce = Base64.getEncoder().encodeToString("1000:0".getBytes(StandardCharsets.UTF_8));
			HttpURLConnection stale = open(null, null, "Digest username=\"admin\", realm=\"\", nonce=\"" + oldNonce + "\", uri=\"/v2/servers/_defaultServer_\", response=\"0\"");
			assertEquals(401, stale.getResponseCode());
			String challenge = stale.getHeaderField("WWW-Authenticate");
			// The new challenge marks the nonce stale.
			assertTrue(challenge, challenge.contains("stale=true"));
		}
		finally
		{
			restServer.stop();
		}
	}

	@Test
	public void basicAuthenticationLetsOnlyTheRightPasswordOn() throws Exception
	{
		RESTConfig config = enabledConfig();
		// Digest is off and basic is on, so the Authorization header alone decides authentication.
		config.digestEnabled = false;
		config.basicAuthEnabled = true;
		RESTServer restServer = new RESTServer(null, config);
		restServer.start();
		try
		{
			assertEquals(401, open(null, null, basic("admin", "wrong")).getResponseCode());
			// The right password passes authentication, yet the request still ends in 403, so only
			// 401 marks a wrong password.
			assertEquals(403, open(null, null, basic("admin", "secret")).getResponseCode());
		}
		finally
		{
			restServer.stop();
		}
	}

	@Test
	public void addressListsRefuseBeforeTheLicenceCheck() throws Exception
	{
		RESTConfig config = enabledConfig();
		config.digestEnabled = false;
		config.ipWhiteList = Arrays.asList("10.0.0.1");
		RESTServer restServer = new RESTServer(null, config);
		restServer.start();
		try
		{
			HttpURLConnection connection = open(null, null, null);
			assertEquals(403, connection.getResponseCode());
			assertEquals("403 127.0.0.1", body(connection));
		}
		finally
		{
			restServer.stop();
		}

		config = enabledConfig();
		config.digestEnabled = false;
		// A fresh config and port, where the black list names the local address and gives the same
		// refusal.
		config.ipBlackList = Arrays.asList("127.0.0.1");
		restServer = new RESTServer(null, config);
		restServer.start();
		try
		{
			HttpURLConnection connection = open(null, null, null);
			assertEquals(403, connection.getResponseCode());
			assertEquals("403 127.0.0.1", body(connection));
		}
		finally
		{
			restServer.stop();
		}
	}
}
