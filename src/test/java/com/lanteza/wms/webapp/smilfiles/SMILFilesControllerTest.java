/*
 * Opens a SMIL file for editing while the REST URLs lead to a closed loopback port, so loading
 * fails. Both the vhost-level and the application-level getSmilFileEdit must then return the
 * WMSResponse view.
 */
package com.lanteza.wms.webapp.smilfiles;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.vhost.FreePorts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.ui.ModelMap;

public class SMILFilesControllerTest
{
	// No REST server: the REST URLs point at a loopback port that nothing listens on.
	@Before
	public void pointAtNoRESTServer() throws Exception
	{
		// The port is free when it is chosen, and nothing here binds it afterwards.
		ConfigBase.urlHostPort = "http://127.0.0.1:" + FreePorts.port();
	}

	@After
	public void resetRESTURL()
	{
		ConfigBase.urlHostPort = null;
	}

	@Test
	public void editOfAFileThatFailsToLoadShowsTheErrorView()
	{
		ModelMap model = new ModelMap();
		assertEquals("WMSResponse", new SMILFilesController().getSmilFileEdit("_defaultVHost_", "abc", "edit", model));
		model = new ModelMap();
		assertEquals("WMSResponse", new SMILFilesController().getSmilFileEdit("_defaultVHost_", "live", "abc", "live", "edit", model));
	}
}
