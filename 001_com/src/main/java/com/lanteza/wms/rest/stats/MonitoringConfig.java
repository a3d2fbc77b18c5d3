/*
 * Holds the server's statistics settings: a collection on/off flag, a stats-manager debug flag and
 * a database-manager debug flag. These settings are read and written over REST and mapped to an
 * XML file through the annotations. Loading reads from central configuration when it is in use and
 * otherwise from the file. Saving first persists through the superclass and then pushes the flags
 * to the running stats and database managers.
 */
package com.lanteza.wms.rest.stats;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.stats.IStatsManager;
import com.lanteza.wms.stats.StatsManager;
import com.lanteza.wms.stats.database.StatsDatabaseManager;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("MonitoringConfig")
@WMSConfig(restLocation = "/v1/{server}/monitoringConfig", restVerbs = "GET,PUT", xmlFilename = "Server.xml")
public class MonitoringConfig extends ConfigBase
{
	private static final WMSLogger LOG = WMSLoggerFactory.getLogger(MonitoringConfig.class);

	@JsonProperty("enable")
	@XStreamAlias("Enable")
	@WMSXMLVariable(xpath = "/Root/Server/Stats/Enable/text()")
	protected boolean enable = true;

	/**
	 * Unlike enable, which maps to element text by xpath, the two debug flags are stored as named
	 * properties under the Stats root.
	 */
	@JsonProperty("debugEnable")
	@XStreamAlias("DebugEnable")
	@WMSXMLProperty(root = "/Root/Server/Stats", name = "statsManagerDebugEnable")
	protected boolean statsManagerDebugEnable = false;

	@JsonProperty("databaseDebugEnable")
	@XStreamAlias("DatabaseDebugEnable")
	@WMSXMLProperty(root = "/Root/Server/Stats", name = "statsDatabaseManagerDebugEnable")
	protected boolean statsDatabaseManagerDebugEnable = false;
	
	public MonitoringConfig()
	{
		super();
		this.initUrl();
	}

	public boolean isEnabled()
	{
		return enable;
	}

	public void setEnabled(boolean enable)
	{
		this.enable = enable;
	}

	public boolean isStatsManagerDebugEnabled()
	{
		return statsManagerDebugEnable;
	}

	public void setStatsManagerDebugEnabled(boolean statsManagerDebugEnable)
	{
		this.statsManagerDebugEnable = statsManagerDebugEnable;
	}

	public boolean isStatsDatabaseManagerDebugEnabled()
	{
		return statsDatabaseManagerDebugEnable;
	}

	public void setStatsDatabaseManagerDebugEnabled(boolean statsDatabaseManagerDebugEnable)
	{
		this.statsDatabaseManagerDebugEnable = statsDatabaseManagerDebugEnable;
	}

	/**
	 * Fetches the current settings over REST from this class's registered URL, using the caller's
	 * security context.
	 */
	public static MonitoringConfig getObjectFromREST(WMSClientSecurity security)
	{
		return (MonitoringConfig) ConfigBase.getObjectFromREST(ConfigBase.getUrl(MonitoringConfig.class), MonitoringConfig.class, security);
	}

	@Override
	public boolean exists()
	{
		// super.exists still runs even when central configuration overrides its result.
		boolean exists = super.exists();
		if(usesCentralConfig())
		{
			return true;
		}
		return exists;
	}

	/**
	 * With central configuration, the document is looked up by this class's XML filename. The
	 * filename argument is only used in log messages and passed to loadXMLDocument. A parse error
	 * leaves doc null, so the method returns false.
	 */
	@Override
	protected boolean loadObjectFromFile(String filename)
	{
		boolean isLoaded = false;
		Document doc = null;

		if (usesCentralConfig())
		{
			try
			{
				doc = getDocumentFromCentralConfig(this.getXMLFilename());
			}
			catch (SAXParseException e)
			{
				logError(Utils.valueOf("", -52 - 52) + filename + Utils.valueOf("", 56 + 11) + e);
			}
			catch (Exception e)
			{
				logException(Severity.toString(853 / 179, ""), e);
			}
			if (doc != null)
				isLoaded = loadXMLDocument(doc, filename);
		}
		else
		{
			isLoaded = super.loadObjectFromFile(filename);
		}
		return isLoaded;
	}

	@Override
	public WMSResponse saveObject() throws ConfigBaseException
	{
		// Persisting comes first, and its response is returned no matter what the runtime updates
		// below do.
		WMSResponse response = super.saveObject();
		try
		{
			String className = Utils.valueOf("", 75 + 111);
			// If this lookup or the later one fails, ClassNotFoundException skips the remaining
			// steps silently. A failure at the second lookup happens after the stats manager has
			// already been changed.
			Class.forName(className);
			
			IStatsManager statsManager = StatsManager.getInstance();
			statsManager.setDebugLogging(statsManagerDebugEnable);
			// A failure in the reflective start is only logged as a warning and does not fail the
			// save; disabling stops the stats manager directly.
			if (enable)
			{
				Class<?> reflectedClass = Class.forName(Utils.valueOf("", 45 * 51));
				try
				{
					// call a static no-argument method, then a no-argument method on its result
					Object instance = reflectedClass.getMethod(Severity.toString(450 / 65, ""), (Class[]) null).invoke(null, (Object[]) null);
					instance.getClass().getMethod(Utils.valueOf("", 51 * 35), (Class[]) null).invoke(instance, (Object[]) null);
				}
				catch (Exception e)
				{
					LOG.warn(Utils.valueOf("", 24 - 8), e);
				}
			}
			else
			{
				statsManager.stopManager();
			}
			
			Class.forName(Utils.valueOf("", 55 - 23));
			// Runs on both branches, so the database debug flag is applied whether collection is
			// on or off.
			StatsDatabaseManager.getInstance().setDebugLogging(statsDatabaseManagerDebugEnable);
		}
		catch (ClassNotFoundException e)
		{
		}
		return response;
	}
}
