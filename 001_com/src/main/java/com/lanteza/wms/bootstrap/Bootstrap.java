package com.lanteza.wms.bootstrap;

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
 *   AppHome       the install folder (WMS_HOME, else the working folder)
 *   ConfigHome    the folder that holds conf/ (WMS_CONFIG_HOME, else AppHome)
 *   ConfigURL     a URL that serves the config instead of ConfigHome (none by default)
 *   NativeLibPath the native libraries (AppHome/lib-native/<os><architecture>)
 *   RunMode       standalone or service
 */
public class Bootstrap
{
	public static final int HOMETYPE_APP = 1;
	public static final int HOMETYPE_CONFIG = 2;

	public static final String RUNMODE_STANDALONE = "standalone";
	public static final String RUNMODE_SERVICE = "service";

	public static final String PROPERTY_PREFIX = "com.lanteza.wms.";

	private static final String getSetting(String name, String envName, String defaultValue)
	{
		String value = System.getProperty(PROPERTY_PREFIX + name);
		if ((value == null || value.trim().length() == 0) && envName != null)
			value = System.getenv(envName);
		return value == null || value.trim().length() == 0 ? defaultValue : value.trim();
	}

	private static final String toPath(String path)
	{
		return new File(path).getAbsolutePath();
	}

	public static String getServerHome(int homeType)
	{
		String appHome = toPath(getSetting("AppHome", "WMS_HOME", "."));
		if (homeType == HOMETYPE_CONFIG)
			return toPath(getSetting("ConfigHome", "WMS_CONFIG_HOME", appHome));
		return appHome;
	}

	public static String getConfigPath(String fileName)
	{
		return getServerHome(HOMETYPE_CONFIG) + File.separator + "conf" + File.separator + fileName;
	}

	public static String getConfigURL()
	{
		return getSetting("ConfigURL", "WMS_CONFIG_URL", null);
	}

	public static boolean isServerURLConfig()
	{
		return getConfigURL() != null;
	}

	public static String getNativeOS()
	{
		String osName = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
		if (osName.startsWith("windows"))
			return "win";
		if (osName.startsWith("mac"))
			return "osx";
		return "linux";
	}

	public static String getNativeArchitecture()
	{
		return System.getProperty("os.arch", "").indexOf("64") >= 0 ? "64" : "32";
	}

	public static boolean isNativeWindows()
	{
		return getNativeOS().equals("win");
	}

	public static String getNativeLibPath()
	{
		return toPath(getSetting("NativeLibPath", "WMS_NATIVE_LIB_PATH", getServerHome(HOMETYPE_APP) + File.separator + "lib-native" + File.separator + getNativeOS() + getNativeArchitecture()));
	}

	public static boolean isRunModeService()
	{
		return RUNMODE_SERVICE.equalsIgnoreCase(getSetting("RunMode", "WMS_RUN_MODE", RUNMODE_STANDALONE));
	}

	// the HeapSize and GarbageCollector that conf/Tune.xml asks for; null where there is no such file
	public static BootstrapTuningConfig getTuningConfig()
	{
		File tuneFile = new File(getConfigPath("Tune.xml"));
		if (!tuneFile.exists())
			return null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = factory.newDocumentBuilder().parse(tuneFile);
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			BootstrapTuningConfig tuningConfig = new BootstrapTuningConfig();
			tuningConfig.setHeapSize(XMLUtils.getXMLPropertyStr(xpath, "/Root/Tune/HeapSize", document.getDocumentElement(), null));
			tuningConfig.setGarbageCollector(XMLUtils.getXMLPropertyStr(xpath, "/Root/Tune/GarbageCollector", document.getDocumentElement(), null));
			return tuningConfig;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(Bootstrap.class).error("Bootstrap.getTuningConfig: " + tuneFile, e);
			return null;
		}
	}

	public static void main(String[] args) throws Exception
	{
		File logConfig = new File(getConfigPath("log4j.properties"));
		if (logConfig.exists())
			WMSLoggerFactory.initializeLogging(logConfig.toURI().toURL().toString());

		final Server server = Server.getInstance();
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
		System.exit(0);
	}
}
