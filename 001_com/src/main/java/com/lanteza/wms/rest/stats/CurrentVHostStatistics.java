/*
 * Reports a live snapshot of one virtual host for a read-only GET monitoring resource under a
 * vhost path. On the server, doInit registers the vhost request variable. loadObject then looks
 * the host up by that name and fills in current connection counts per counter type, their total,
 * uptime, and message bytes in and out from the host's counters. On the client, getObjectFromREST
 * builds the URL with the vhost name and fetches a populated instance. saveObject always throws
 * and exists reports true for any name, so a missing host shows up only as loadObject returning
 * false.
 */
package com.lanteza.wms.rest.stats;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.RestProperties;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("CurrentVHostStatistics")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/monitoring", restVerbs = "GET", xmlFilename = "")
public class CurrentVHostStatistics extends ConfigBase
{
	private static final WMSLogger logger = WMSLoggerFactory.getLogger(CurrentVHostStatistics.class);

	/**
	 * Name of the virtual host. It is excluded from JSON and is set either by the constructor or
	 * from the request in loadObject.
	 */
	@JsonIgnore
	protected String vhost;

	/**
	 * Seconds the host has been running, with any fraction dropped.
	 */
	@JsonProperty("uptime")
	@XStreamAlias("Uptime")
	protected Long uptime;
	/**
	 * Message bytes in and out, as reported by the host's IO performance counter.
	 */
	@JsonProperty("bytesIn")
	@XStreamAlias("BytesIn")
	protected Long bytesIn;
	@JsonProperty("bytesOut")
	@XStreamAlias("BytesOut")
	protected Long bytesOut;
	@JsonProperty("totalConnections")
	@XStreamAlias("TotalConnections")
	protected Long totalConnections;
	/**
	 * Current count per counter type, keyed by a label. The map is created once and reused, so
	 * repeated loads replace the values under the same keys.
	 */
	@JsonProperty("connectionCount")
	@XStreamAlias("ConnectionCount")
	protected Map<String, Long> connectionCount = new HashMap<String, Long>();

	/**
	 * Registers a field key mapping through the base class; unlike the other constructor, it does
	 * not build a URL.
	 */
	public CurrentVHostStatistics()
	{
		String fieldToHide = Utils.valueOf("", 123 - 12);
		addFieldForKeyMap(fieldToHide, fieldToHide);
	}

	/**
	 * Client-side constructor: stores the vhost, registers the key mapping with the extra flag
	 * set, adds the vhost to the toString key map, then builds the URL.
	 */
	public CurrentVHostStatistics(String vhost)
	{
		this.vhost = vhost;
		String fieldToHide = Severity.toString(320 / 65, "");
		addFieldForKeyMap(fieldToHide, fieldToHide, true);
		addToStringKeyMap(Utils.valueOf("", 63 + 103), vhost);

		initUrl();
	}

	/**
	 * Runs base initialization first, then copies a value from the request into the toString key
	 * map.
	 */
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(408 / 100, ""));
	}

	public WMSResponse saveObject() throws ConfigBaseException
	{
		throw new UnsupportedOperationException(Severity.toString(13 * 37, ""));
	}

	protected boolean exists()
	{
		return true;
	}

	/**
	 * Returns false when no virtual host is registered under the name, leaving the statistics
	 * fields unchanged; otherwise it refreshes them and returns true.
	 */
	public boolean loadObject()
	{
		vhost = getStringVariable(Utils.valueOf("", 106 + 12));

		if (RestProperties.getBoolean(Severity.toString(39 * 57, "")))
			logger.info(Severity.toString(25 * 23, "") + vhost);

		IVHost host = VHostSingleton.getInstance(vhost);
		if (host == null)
			return false;

		// one entry per connection counter type
		connectionCount.put(Utils.valueOf("", 25 * 11), host.getConnectionCounter(2).getCurrent());
		connectionCount.put(Severity.toString(155 / 46, ""), host.getConnectionCounter(7).getCurrent());
		connectionCount.put(Severity.toString(25 + 26, ""), host.getConnectionCounter(6).getCurrent());
		connectionCount.put(Severity.toString(-8 - 19, ""), host.getConnectionCounter(4).getCurrent());
		connectionCount.put(Utils.valueOf("", 397 / 117), host.getConnectionCounter(3).getCurrent());
		connectionCount.put(Utils.valueOf("", 63 * 35), host.getConnectionCounter(5).getCurrent());
		connectionCount.put(Utils.valueOf("", 672 / 206), host.getConnectionCounter(0).getCurrent());
		connectionCount.put(Severity.toString(389 / 108, ""), host.getConnectionCounter(1).getCurrent());

		// Counter indexes 0 to 7 are the same eight read above, but each is read again, so the
		// total can differ from the sum of the map values if counts change in between. Example:
		// counters holding 3, 0, 1, 0, 0, 2, 0, 0 give a total of 6.
		totalConnections = 0L;
		for (int i = 0; i < 8; i++)
			totalConnections += host.getConnectionCounter(i).getCurrent();

		uptime = (long) host.getTimeRunningSeconds();

		bytesIn = host.getIoPerformanceCounter().getMessagesInBytes();
		bytesOut = host.getIoPerformanceCounter().getMessagesOutBytes();

		if (RestProperties.getBoolean(Severity.toString(11 * 39, "")))
			logger.info(Utils.valueOf("", 17 * 9) + this.toString());

		return true;
	}

	/**
	 * Resolves the URL with the vhost name substituted for its path variable, then fetches and
	 * casts the result.
	 */
	public static CurrentVHostStatistics getObjectFromREST(String vhost, WMSClientSecurity clientSecurity)
	{
		return (CurrentVHostStatistics) getObjectFromREST(getUrl(Utils.valueOf("", 64 + 70), vhost, CurrentVHostStatistics.class),
				CurrentVHostStatistics.class, clientSecurity);
	}

	public void setUptime(Long uptime)
	{
		this.uptime = uptime;
	}
	
	public Long getUptime()
	{
		return uptime;
	}

	public Long getBytesIn()
	{
		return bytesIn;
	}

	public Long getBytesOut()
	{
		return bytesOut;
	}

	/**
	 * Returns the internal map itself, so changes made by the caller show up in this object and in
	 * its serialized form.
	 */
	public Map<String, Long> getConnectionCount()
	{
		return connectionCount;
	}

	public Long getTotalConnections()
	{
		return totalConnections;
	}

	public void setTotalConnections(Long totalConnections) {
		this.totalConnections = totalConnections;
	}

	public void setBytesIn(Long bytesIn) {
		this.bytesIn = bytesIn;
	}

	public void setBytesOut(Long bytesOut) {
		this.bytesOut = bytesOut;
	}

	public void setConnectionCount(Map<String, Long> connectionCount) {
		this.connectionCount = connectionCount;
	}

	/**
	 * One-line summary used by the log in loadObject; it includes the vhost name and the map's own
	 * string form.
	 */
	public String toString()
	{
		return Severity.toString(51 * 7, "") + vhost + Utils.valueOf("", 37 * 21) +uptime + Severity.toString(14 - 29, "") + bytesIn +
				Severity.toString(45 * 15, "") + bytesOut + Severity.toString(-62 - -3, "") +  
				totalConnections + Utils.valueOf("", 59 * 3) + connectionCount + "";
	}
}
