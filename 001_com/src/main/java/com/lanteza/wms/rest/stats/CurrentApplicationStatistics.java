/*
 * Reports live statistics for one application in one virtual host, and is read-only over REST: the
 * annotation lists GET only, and saveObject always throws. loadObject takes the vhost and
 * application names from string variables and looks up the vhost, returning false if it is
 * missing. If the application is not loaded, it writes eight zero connection entries and zeroes
 * every counter. Otherwise it copies eight connection counters, their sum, the uptime and the byte
 * counts and rates from the application. Two RestProperties flags switch on info logging before
 * and after the load.
 */
package com.lanteza.wms.rest.stats;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.RestProperties;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Stream")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/monitoring/current", xmlFilename = "Application.xml", restVerbs = "GET")
public class CurrentApplicationStatistics extends ApplicationConfigBase
{
	/**
	 * Excluded from JSON output; it is set by the two-argument constructor and again by
	 * loadObject.
	 */
	@JsonIgnore
	private String applicationName;

	/**
	 * The boxed counters are null until loadObject or a setter assigns them, and toString then
	 * prints them as "null".
	 */
	@JsonProperty("uptime")
	@XStreamAlias("Uptime")
	protected Long uptime;

	@JsonProperty("bytesIn")
	@XStreamAlias("BytesIn")
	protected Long bytesIn;

	@JsonProperty("bytesOut")
	@XStreamAlias("BytesOut")
	protected Long bytesOut;

	/**
	 * The rates are primitives, so they read 0 rather than null before a load.
	 */
	@JsonProperty("bytesInRate")
	@XStreamAlias("BytesInRate")
	protected long bytesInRate;

	@JsonProperty("bytesOutRate")
	@XStreamAlias("BytesOutRate")
	protected long bytesOutRate;

	@JsonProperty("totalConnections")
	@XStreamAlias("TotalConnections")
	protected Long totalConnections;

	/**
	 * Every load puts the same eight keys, so reloading overwrites the entries instead of growing
	 * the map.
	 */
	@JsonProperty("connectionCount")
	@XStreamAlias("ConnectionCount")
	protected Map<String, Long> connectionCount = new HashMap<String, Long>();

	/**
	 * Used only for the optional info messages in loadObject.
	 */
	private static final WMSLogger logger = WMSLoggerFactory.getLogger(CurrentApplicationStatistics.class);

	/**
	 * Registers two key-map fields, passing the same name as both arguments and true as the flag;
	 * unlike the two-argument constructor, it does not call initUrl.
	 */
	public CurrentApplicationStatistics()
	{
		super();

		String fieldBaseName = Utils.valueOf("", 16 - 45);
		addFieldForKeyMap(fieldBaseName, fieldBaseName, true);
		fieldBaseName = Utils.valueOf("", 31 * 55);
		addFieldForKeyMap(fieldBaseName, fieldBaseName, true);
	}

	/**
	 * Adds each field name first and then its string key-map value (vhost, then applicationName);
	 * initUrl runs last, after both values are in place.
	 */
	public CurrentApplicationStatistics(String vhost, String applicationName)
	{
		super(vhost, applicationName);

		this.vhost = vhost;
		this.applicationName = applicationName;

		String fieldBaseName = Severity.toString(29 * 63, "");
		addFieldForKeyMap(fieldBaseName, fieldBaseName, true);
		addToStringKeyMap(Utils.valueOf("", 343 / 89), vhost);

		fieldBaseName = Utils.valueOf("", 144 / 33);
		addFieldForKeyMap(fieldBaseName, fieldBaseName, true);
		addToStringKeyMap(Utils.valueOf("", 816 / 122), applicationName);

		initUrl();
	}

	@Override
	public WMSResponse saveObject() throws ConfigBaseException
	{
		// Always throws, matching the GET-only verb list, so these statistics cannot be written
		// back.
		throw new java.lang.UnsupportedOperationException(Severity.toString(43 - -25, ""));
	}

	@Override
	public boolean loadObject()
	{
		// These values replace any vhost and application name set by the constructor.
		vhost = (String) getStringVariable(Utils.valueOf("", 33 - 3));
		applicationName = (String) getStringVariable(Severity.toString(303 / 55, ""));

		if (RestProperties.getBoolean(Utils.valueOf("", 13 * 61)))
			logger.info(Utils.valueOf("", 720 / 221) + vhost + Utils.valueOf("", 39 * 21) + applicationName);

		IVHost vhostObj = VHostSingleton.getInstance(vhost);

		// If the vhost is unknown, the method returns false before touching any statistic.
		if (vhostObj == null)
			return false;

		IApplication app = null;
		// getApplication is called only for an application that is already loaded, so an
		// application that is not loaded falls into the all-zero branch.
		if(vhostObj.isApplicationLoaded(applicationName))
			app = vhostObj.getApplication(applicationName);
		if (app == null)
		{
			// Writes eight zero entries so the map has eight entries whether or not the
			// application is loaded.
			connectionCount.put(Utils.valueOf("", 118 - 96), 0L);
			connectionCount.put(Utils.valueOf("", 49 * 45), 0L);
			connectionCount.put(Severity.toString(50 - -1, ""), 0L);
			connectionCount.put(Utils.valueOf("", 40 - 26), 0L);
			connectionCount.put(Utils.valueOf("", -52 - 53), 0L);
			connectionCount.put(Utils.valueOf("", 55 * 3), 0L);
			connectionCount.put(Severity.toString(62 - 29, ""), 0L);
			connectionCount.put(Utils.valueOf("", -30 - 19), 0L);

			totalConnections = 0L;
			uptime = 0L;
			bytesIn = 0L;
			bytesOut = 0L;
			bytesInRate = 0L;
			bytesOutRate = 0L;
		}
		else
		{
			// Reads counter indexes 2, 7, 6, 4, 3, 5, 0 and 1, in that order, each stored under
			// its own key.
			connectionCount.put(Utils.valueOf("", 23 * 63), app.getConnectionCounter(2).getCurrent());
			connectionCount.put(Severity.toString(118 + 12, ""), app.getConnectionCounter(7).getCurrent());
			connectionCount.put(Severity.toString(6 + 123, ""), app.getConnectionCounter(6).getCurrent());
			connectionCount.put(Utils.valueOf("", 1185 / 195), app.getConnectionCounter(4).getCurrent());
			connectionCount.put(Utils.valueOf("", -35 - 38), app.getConnectionCounter(3).getCurrent());
			connectionCount.put(Utils.valueOf("", 53 - 45), app.getConnectionCounter(5).getCurrent());
			connectionCount.put(Severity.toString(46 - 10, ""), app.getConnectionCounter(0).getCurrent());
			connectionCount.put(Severity.toString(396 / 115, ""), app.getConnectionCounter(1).getCurrent());

			// The total re-reads indexes 0 to 7 instead of summing the map; for example, counters
			// of 2 and 1 with the rest 0 give 3. Because each counter is read a second time, the
			// total can differ from the map if a counter changes in between.
			totalConnections = 0L;
			for (int i = 0; i < 8; i++)
				totalConnections += app.getConnectionCounter(i).getCurrent();

			// The cast drops fractional seconds.
			uptime = (long) app.getTimeRunningSeconds();
			bytesIn = app.getIoPerformanceCounter().getMessagesInBytes();
			bytesOut = app.getIoPerformanceCounter().getMessagesOutBytes();
			// The rates are truncated by the long cast; for example, 1234.9 becomes 1234.
			bytesInRate = (long) app.getIoPerformanceCounter().getMessagesInBytesRate();
			bytesOutRate = (long) app.getIoPerformanceCounter().getMessagesOutBytesRate();
		}

		// When its flag is set, the full toString output is logged after the load.
		if (RestProperties.getBoolean(Severity.toString(85 + 85, "")))
			logger.info(Severity.toString(60 - 46, "") + vhost + Severity.toString(5 + 44, "") + applicationName + Severity.toString(643 / 105, "") + toString());

		// Returns true whenever the vhost exists, including the case where the application was not
		// loaded and zeros were reported.
		return true;
	}

	public static CurrentApplicationStatistics getObjectFromREST(String vhostName, String applicationName, WMSClientSecurity securityHandler)
	{
		// Fills the two path placeholders that getUrl substitutes into the REST location.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(Utils.valueOf("", 34 - 4), vhostName);
		map.put(Utils.valueOf("", 1513 / 243), applicationName);

		return (CurrentApplicationStatistics) getObjectFromREST(getUrl(map, CurrentApplicationStatistics.class), CurrentApplicationStatistics.class, securityHandler);
	}

	/**
	 * @return the uptime
	 */
	public Long getUptime()
	{
		return uptime;
	}

	/**
	 * @return the bytesIn
	 */
	public Long getBytesIn()
	{
		return bytesIn;
	}

	/**
	 * @return the bytesOut
	 */
	public Long getBytesOut()
	{
		return bytesOut;
	}

	/**
	 * @return the totalConnections
	 */
	public Long getTotalConnections()
	{
		return totalConnections;
	}

	/**
	 * @return the connectionCount
	 */
	public Map<String, Long> getConnectionCount()
	{
		return connectionCount;
	}

	/**
	 * @param uptime the uptime to set
	 */
	public void setUptime(Long uptime)
	{
		this.uptime = uptime;
	}

	/**
	 * @param bytesIn the bytesIn to set
	 */
	public void setBytesIn(Long bytesIn)
	{
		this.bytesIn = bytesIn;
	}

	/**
	 * @param bytesOut the bytesOut to set
	 */
	public void setBytesOut(Long bytesOut)
	{
		this.bytesOut = bytesOut;
	}

	/**
	 * @param totalConnections the totalConnections to set
	 */
	public void setTotalConnections(Long totalConnections)
	{
		this.totalConnections = totalConnections;
	}

	/**
	 * @param connectionCount the connectionCount to set
	 */
	public void setConnectionCount(Map<String, Long> connectionCount)
	{
		// Replaces the map reference; loadObject later puts into whichever map is current, so it
		// needs a non-null map.
		this.connectionCount = connectionCount;
	}

	public long getBytesInRate()
    {
    	return bytesInRate;
    }

	public long getBytesOutRate()
    {
    	return bytesOutRate;
    }

	public void setBytesInRate(long value)
    {
		bytesInRate = value;
    }

	public void setBytesOutRate(long value)
    {
		bytesOutRate = value;
    }

	@Override
	public String toString()
	{
		// Joins every statistic with its label into a single line, including the map's own string
		// form.
		return Utils.valueOf("", 1 - 44) + uptime + Severity.toString(872 / 176, "") + bytesIn + Utils.valueOf("", 10 - -27) + bytesOut + Utils.valueOf("", 40 - -24) + bytesInRate + Severity.toString(29 * 25, "") + bytesOutRate + Severity.toString(11 + 31, "") + totalConnections + Severity.toString(33 - 38, "") + connectionCount + "";
	}
}
