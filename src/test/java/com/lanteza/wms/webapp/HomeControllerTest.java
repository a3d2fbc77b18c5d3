package com.lanteza.wms.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.RESTInfoConfig;
import com.lanteza.wms.rest.restserver.RESTConfig;
import com.lanteza.wms.rest.restserver.RESTServer;
import com.lanteza.wms.rest.restserver.RESTServerTest;
import com.lanteza.wms.webapp.server.PerformanceController;
import com.lanteza.wms.webapp.server.ServerStatusController;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.restlet.resource.ResourceException;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.ui.ModelMap;

/**
 * Each test runs against a real or a canned REST API and leaves the static REST URL, base path and
 * security context as it found them, since later tests share them.
 */
public class HomeControllerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RESTServer restServer;

	/**
	 * Saved before any test runs, so the teardown can put back a base path that a test changed.
	 */
	private final String basePath = ConfigBase.wowzaBasePath;

	// The REST API as the server runs it: turned on at a free port, digest authentication, admin/secret in its password file.
	@Before
	public void startRESTServer() throws Exception
	{
		// An assertion status only takes effect for a class not yet initialised, so this must come
		// before the server starts.
		getClass().getClassLoader().setClassAssertionStatus("com.lanteza.wms.rest.restserver.ResetletApplication", false);
		RESTConfig config = RESTServerTest.enabledConfig(folder.newFile());
		restServer = new RESTServer(null, config);
		restServer.start();
		// The client's own server URL prefix is cut by a hidden string, so the REST URLs carry the host and port.
		ConfigBase.urlHostPort = "http://127.0.0.1:" + config.getPort();
	}

	@After
	public void stopRESTServer() throws Exception
	{
		// Cleared so that later tests in this JVM do not reach the stopped server.
		ConfigBase.urlHostPort = null;
		ConfigBase.wowzaBasePath = basePath;
		// The context is held per thread, so a token left here would sign in the next test on this
		// thread.
		SecurityContextHolder.clearContext();
		restServer.stop();
	}

	/**
	 * The three-argument constructor makes the token authenticated, so a false later means the
	 * code under test signed it out.
	 */
	private static Authentication signIn(String user, String password)
	{
		Authentication auth = new UsernamePasswordAuthenticationToken(user, password, Arrays.asList(new SimpleGrantedAuthority("ROLE_ADMIN")));
		SecurityContextHolder.getContext().setAuthentication(auth);
		return auth;
	}

	// A REST API on a free port of 127.0.0.1 that answers every call with the given status.
	private static HttpServer answering(int status) throws IOException
	{
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		// The caller must stop the server, and the teardown resets the URL.
		ConfigBase.urlHostPort = "http://127.0.0.1:" + server.getAddress().getPort();
		return server;
	}

	/**
	 * The HTTP status the REST call is refused with. fail() throws, so the return only satisfies
	 * the compiler.
	 */
	private static int restInfoStatus()
	{
		try
		{
			RESTInfoConfig.getObjectFromREST(AdminUIHelper.getClientSecurity());
			fail();
			return 0;
		}
		catch (ResourceException e)
		{
			return e.getStatus().getCode();
		}
	}

	// the REST API's digest hash algorithm is named by a hidden string, so it refuses even the right password
	@Test
	public void refusedCredentialsSignTheUserOut()
	{
		Authentication auth = signIn("admin", "secret");
		assertEquals("Home", new HomeController().initializeForm(new ModelMap()));
		assertFalse(auth.isAuthenticated());
		assertEquals(401, restInfoStatus());
	}

	// the REST API answers 403 only past its authentication, so that signs the user in and another error does not
	@Test
	public void onlyAForbiddingRESTAPISignsTheUserIn() throws Exception
	{
		RESTAuthenticationProvider provider = new RESTAuthenticationProvider();
		HttpServer server = answering(500);
		try
		{
			provider.authenticate(new UsernamePasswordAuthenticationToken("admin", "secret"));
			fail();
		}
		catch (AuthenticationServiceException e)
		{
		}
		finally
		{
			server.stop(0);
		}
		server = answering(403);
		try
		{
			assertTrue(provider.authenticate(new UsernamePasswordAuthenticationToken("admin", "secret")).isAuthenticated());
		}
		finally
		{
			server.stop(0);
		}
	}

	// a screen whose REST calls are refused still shows its page, without what it could not load
	@Test
	public void refusedScreenKeepsItsPage()
	{
		signIn("admin", "secret");
		ModelMap model = new ModelMap();
		assertEquals("server/monitoring/index", new ServerStatusController().getMonitoringHome(model));
		assertEquals(false, model.get("statsEnabled"));
	}

	// a form whose settings the REST API refuses shows the error, not the form with its defaults
	@Test
	public void refusedFormShowsTheError()
	{
		signIn("admin", "secret");
		ModelMap model = new ModelMap();
		assertEquals("WMSResponse", new PerformanceController().viewJavaSettings(model));
		assertFalse(model.containsKey("formData"));
	}
}
