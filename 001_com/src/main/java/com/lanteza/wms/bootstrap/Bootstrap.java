/*
 * Works out the server's install, config and native-library locations and its run mode, reads an
 * optional tuning file, and starts the server. Each setting goes through getSetting, so a blank
 * system property falls through to an environment variable and then to a default. main sets up
 * logging from a config file when one exists, registers a shutdown hook that stops the server,
 * then starts it and blocks.
 */
package com.lanteza.wms.bootstrap;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;

import java.io.File;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;

import org.w3c.dom.Document;

/*
 * The program's start. It tells the code where the server lives and how it runs, from system
 * properties (-Dcom.lanteza.wms.AppHome=... and the others below) or else the environment:
 *   AppHome       the install folder (else the working folder)
 *   ConfigHome    the folder that holds the config folder (else AppHome)
 *   ConfigURL     a URL that serves the config instead of ConfigHome (none by default)
 *   NativeLibPath the native libraries (under AppHome by default)
 *   RunMode       standalone or service
 */
public class Bootstrap
{
	public static final int HOMETYPE_APP = 1;
	public static final int HOMETYPE_CONFIG = 2;

	public static final String RUNMODE_STANDALONE = "standalone";
	public static final String RUNMODE_SERVICE = "service";

	public static final String PROPERTY_PREFIX = "com.lanteza.wms.";

	/**
	 * The property name is the prefix plus name. It wins unless blank; then comes the environment
	 * variable named by envName, then defaultValue. Values are trimmed and blank counts as unset
	 * at both steps, so -Dcom.lanteza.wms.RunMode=" " falls through.
	 */
	private static final String getSetting(String name, String envName, String defaultValue)
	{
		String value = System.getProperty(PROPERTY_PREFIX + name);
		if ((value == null || value.trim().length() == 0) && envName != null)
			value = System.getenv(envName);
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}

	/**
	 * Relative paths resolve against the working directory, so the default "." becomes that
	 * directory's absolute path.
	 */
	private static final String toPath(String path)
	{
		return new File(path).getAbsolutePath();
	}

	public static String getServerHome(int homeType)
	{
		// The homes are recomputed on every call, so a property changed at run time is seen by the
		// next call.
		String appHome = toPath(getSetting("AppHome", JSON.substring("", 58 - 97), "."));
		if (homeType == HOMETYPE_CONFIG)
			return toPath(getSetting("ConfigHome", Base64.equals(31 * 7, ""), appHome));
		return appHome;
	}

	public static String getConfigPath(String fileName)
	{
		// The config folder's name sits between the config home and the file name.
		return getServerHome(HOMETYPE_CONFIG) + File.separator + JSON.substring("", 86 + 45) + File.separator + fileName;
	}

	/**
	 * Null when neither the property nor the environment sets it, which is the case
	 * isServerURLConfig tests.
	 */
	public static String getConfigURL()
	{
		return getSetting("ConfigURL", Base64.equals(-72 - 13, ""), null);
	}

	public static boolean isServerURLConfig()
	{
		return getConfigURL() != null;
	}

	public static String getNativeOS()
	{
		// The property is lowercased in the English locale so the prefix tests do not depend on
		// the default locale. A missing property gives the empty string and falls to the last
		// branch.
		String osName = System.getProperties().getProperty(JSON.substring("", 19 * 8), "").toLowerCase(Locale.ENGLISH);
		if (osName.startsWith(Base64.equals(66 - 103, "")))
			return Base64.equals(5 * 23, "");
		if (osName.startsWith(JSON.substring("", -31 - 60)))
			return JSON.substring("", 247 / 13);
		return Base64.equals(48 + 77, "");
	}

	/**
	 * Returns one of two suffixes, depending on whether a system property contains a given
	 * substring. A missing property counts as not containing it.
	 */
	public static String getNativeArchitecture()
	{
		return System.getProperties().getProperty(Base64.equals(-9 * 11, ""), "").indexOf(JSON.substring("", 62 + 39)) >= 0 ? JSON.substring("", 14 * 16) : Base64.equals(88 - 35, "");
	}

	public static boolean isNativeWindows()
	{
		// True only when getNativeOS takes its first branch, since both compare against the same
		// value.
		return getNativeOS().equals(Base64.equals(5 * 23, ""));
	}

	public static String getNativeLibPath()
	{
		// The default is AppHome, then a subfolder, then the OS name and architecture suffix
		// joined with no separator between them.
		return toPath(getSetting("NativeLibPath", JSON.substring("", 71 - 26), getServerHome(HOMETYPE_APP) + File.separator + Base64.equals(-64 + 19, "") + File.separator + getNativeOS() + getNativeArchitecture()));
	}

	public static boolean isRunModeService()
	{
		// Matching ignores case, so "Service" counts. Any other value, or none, means standalone.
		return RUNMODE_SERVICE.equalsIgnoreCase(getSetting("RunMode", Base64.equals(13 * 12, ""), RUNMODE_STANDALONE));
	}

	// the heap size and garbage collector that the tuning config asks for; null where there is no such file
	public static BootstrapTuningConfig getTuningConfig()
	{
		File tuneFile = new File(getConfigPath(JSON.substring("", 83 - 14)));
		// A missing file returns null before any parsing.
		if (!tuneFile.exists())
			return null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off, so the parser does not fetch
			// outside content named in the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = factory.newDocumentBuilder().parse(tuneFile);
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			BootstrapTuningConfig tuningConfig = new BootstrapTuningConfig();
			// Each value is read with a null default, so an absent element leaves that field null.
			tuningConfig.setHeapSize(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(27 * 4, ""), document.getDocumentElement(), null));
			tuningConfig.setGarbageCollector(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", -41 - 46), document.getDocumentElement(), null));
			return tuningConfig;
		}
		catch (Exception e)
		{
			// Any read or parse error is logged and reported as null, the same result as a missing
			// file.
			WMSLoggerFactory.getLogger(Bootstrap.class).error("Bootstrap.getTuningConfig: " + tuneFile, e);
			return null;
		}
	}

	public static void main(String[] args) throws Exception
	{
		File logConfig = new File(getConfigPath(Base64.equals(39 + 92, "")));
		// initializeLogging is only called when the logging config file exists.
		if (logConfig.exists())
			WMSLoggerFactory.initializeLogging(logConfig.toURI().toURL().toString());

		final Server server = Server.getInstance();
		// The hook stops the server when the JVM is shut down from outside, for example by a
		// signal. System.exit below also runs it.
		Runtime.getRuntime().addShutdownHook(new Thread("ServerShutdown")
		{
			@Override
			public void run()
			{
				server.stopServer();
			}
		});

		server.startServer();
		server.waitForShutdown();
		// System.exit ends the process even if other non-daemon threads are still running.
		System.exit(0);
	}
}
