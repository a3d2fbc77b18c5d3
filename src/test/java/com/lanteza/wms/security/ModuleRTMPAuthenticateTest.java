package com.lanteza.wms.security;

import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.request.RTMPTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The module on an application whose secure token key is set: the key's property name is hidden,
 * empty at run time, as are the names of the module's other settings.
 */
public class ModuleRTMPAuthenticateTest
{
	private static IApplicationInstance appInstance = null;

	@BeforeClass
	public static void startServer()
	{
		appInstance = RTMPTestServer.start();
	}

	@AfterClass
	public static void stopServer()
	{
		RTMPTestServer.stop();
	}

	@Test
	public void playOfAClientThatWasGivenNoSecureTokenIsRefused()
	{
		appInstance.getProperties().setProperty("", "key");
		ModuleRTMPAuthenticate module = new ModuleRTMPAuthenticate();
		module.onAppStart(appInstance);
		try
		{
			// a client that took the authentication path: no token was handed to it
			Client client = RTMPTestServer.connectedClient(appInstance);

			module.play(client, null, null);

			assertTrue(client.isShutdownClient());
		}
		finally
		{
			module.onAppStop(appInstance);
			appInstance.getProperties().remove("");
		}
	}
}
