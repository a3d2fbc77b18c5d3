/*
 * Tests ConfigBase, the base of the REST API's config objects. getObject reads JSON or XML into
 * the named class, and fixXStream sets the element names XML is written with. callValidation
 * gathers bean validation errors and the WMSValid annotations' range, length and pattern checks
 * into one exception keyed by field name. Saving a document goes through formatXml.
 */
package com.lanteza.wms.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanteza.wms.rest.application.ApplicationConfig;
import com.lanteza.wms.rest.mediacache.MediaCacheConfig;
import com.lanteza.wms.rest.server.ServerConfig;
import com.lanteza.wms.rest.vhosts.HostPortConfig;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.restlet.data.MediaType;
import org.restlet.ext.jackson.JacksonRepresentation;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.StringRepresentation;
import org.w3c.dom.Document;

public class ConfigBaseTest
{
	/**
	 * Holds one field per annotation check, with defaults that all pass. threads is a String, so
	 * WMSValidInt is also checked against text that must parse as a number.
	 */
	public static class RangedConfig extends ConfigBase
	{
		@WMSValidInt(min = 1, max = 65535)
		protected int port = 1935;

		@WMSValidInt(min = 1)
		protected String threads = "4";

		@WMSValidString(min = 1, max = 8, regexp = "[a-z]*")
		protected String name = "live";
	}

	/**
	 * Returns null when validation passes, otherwise the exception that carries the errors map.
	 */
	private static ConfigBase.ConfigBaseException errorsOf(ConfigBase config)
	{
		try
		{
			config.callValidation();
			return null;
		}
		catch (ConfigBase.ConfigBaseException e)
		{
			return e;
		}
	}

	@Test
	public void configGoesOutAsJsonAndXmlAndComesBackEqual() throws Exception
	{
		HostPortConfig hostPort = new HostPortConfig();
		hostPort.setName("Default SSL Streaming");
		hostPort.setPort("443");
		hostPort.setIpAddress("*");
		hostPort.setSslEnable(true);
		// A list field is included, so both formats must carry a collection.
		hostPort.setSsl(new ArrayList<String>(Arrays.asList("TLS_AES_128_GCM_SHA256", "TLS_AES_256_GCM_SHA384")));

		String json = new JacksonRepresentation<ConfigBase>(hostPort).getText();
		ConfigBase fromJson = ConfigBase.getObject(new StringRepresentation(json, MediaType.APPLICATION_JSON), HostPortConfig.class);
		assertEquals("443", ((HostPortConfig)fromJson).getPort());
		assertTrue(hostPort.equals(fromJson));

		XstreamRepresentation<ConfigBase> xml = new XstreamRepresentation<ConfigBase>(hostPort);
		// Applied before getText, which then writes the HostPort and Port element names checked
		// below.
		ConfigBase.fixXStream(xml.getXstream());
		String text = xml.getText();
		assertTrue(text, text.startsWith("<HostPort>") && text.contains("<Port>443</Port>"));
		ConfigBase fromXml = ConfigBase.getObject(new StringRepresentation(text, MediaType.APPLICATION_XML), HostPortConfig.class);
		assertTrue(hostPort.equals(fromXml));

		hostPort.setPort("1935");
		// Changing only the port breaks equality, so equals compares field values.
		assertTrue(!hostPort.equals(fromXml));
	}

	@Test
	public void mediaCacheThreadPoolSizesComeBackFromXml() throws Exception
	{
		String text = "<Mediacache><WriterThreadPoolSize>4</WriterThreadPoolSize><ReadAheadThreadPoolSize>8</ReadAheadThreadPoolSize></Mediacache>";
		MediaCacheConfig fromXml = (MediaCacheConfig)ConfigBase.getObject(new StringRepresentation(text, MediaType.APPLICATION_XML), MediaCacheConfig.class);
		assertEquals("4", fromXml.getWriterThreadPoolSize());
		assertEquals("8", fromXml.getReadAheadThreadPoolSize());
	}

	@Test
	public void onlyConfigTypesAndJsonOrXmlAreRead() throws Exception
	{
		// A media type other than JSON or XML yields null rather than an exception.
		assertNull(ConfigBase.getObject(new StringRepresentation("name=x", MediaType.TEXT_PLAIN), HostPortConfig.class));
		try
		{
			// XML that names a class outside the config types is refused by XStream with
			// ForbiddenClassException.
			ConfigBase.getObject(new StringRepresentation("<java.lang.ProcessBuilder><command><string>true</string></command></java.lang.ProcessBuilder>", MediaType.APPLICATION_XML), HostPortConfig.class);
			fail();
		}
		catch (ForbiddenClassException e)
		{
		}
	}

	@Test
	public void beanValidationReportsFieldAndObjectRules()
	{
		ServerConfig server = new ServerConfig();
		// A bean validation failure is keyed by the field name, with its message as the value.
		assertEquals("may not be null", errorsOf(server).errors.get("ipAddress"));

		ApplicationConfig application = new ApplicationConfig();
		// A fresh ApplicationConfig has exactly one error, and setting the name clears it.
		assertEquals(1, errorsOf(application).errors.size());
		application.setName("live");
		assertNull(errorsOf(application));
	}

	@Test
	public void validAnnotationsCheckRangesLengthsAndPatterns()
	{
		RangedConfig config = new RangedConfig();
		assertNull(errorsOf(config));

		config.port = 0;
		config.threads = "many";
		config.name = "Live";
		ConfigBase.ConfigBaseException e = errorsOf(config);
		// A range failure reports the bound that was broken: port 0 and the non-numeric threads
		// both give the minimum 1.
		assertEquals("1", e.errors.get("port"));
		assertEquals("1", e.errors.get("threads"));
		// Live is within the length bounds but breaks the lowercase pattern.
		assertTrue(e.errors.containsKey("name"));

		config = new RangedConfig();
		config.port = 65536;
		config.name = "";
		e = errorsOf(config);
		// Above the range the maximum comes back, so 65536 gives 65535.
		assertEquals("65535", e.errors.get("port"));
		// An empty name fails the minimum length and reports 1.
		assertEquals("1", e.errors.get("name"));
	}

	@Test
	public void savingRunsTheSerializerAndStopsAtTheLineFormatting() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("Root"));
		File file = new File(System.getProperty("java.io.tmpdir"), "ConfigBaseTest.xml");
		try
		{
			new RangedConfig().saveDocumenttoFile(doc, file.getPath());
			fail();
		}
		catch (IllegalArgumentException e)
		{
			// The exception has to come from formatXml, which shows that saving reached that step.
			assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("formatXml")));
		}
		// No file is left behind when saving throws.
		assertTrue(!file.exists());
	}
}
