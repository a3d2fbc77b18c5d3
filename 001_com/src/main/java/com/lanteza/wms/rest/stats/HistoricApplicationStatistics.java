/*
 * Serves historic monitoring data for one application within a virtual host as a read-only GET
 * resource. The static getObjectFromREST puts the vhost and appName values into the mapped REST
 * location, appends the encoded time window, and fetches the result through the inherited lookup.
 * getDatabase reaches the local statistics store for the same pair through the StatsManager
 * singleton. saveObject always throws, so writing back is refused.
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
import com.lanteza.wms.stats.IStatsManager;
import com.lanteza.wms.stats.StatsManager;
import com.lanteza.wms.stats.database.IStatsDatabase;
import com.lanteza.wms.stats.database.IStatsDatabaseManager;
import com.lanteza.wms.stats.entry.StatsEntryApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.joda.time.DateTime;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Stream")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/monitoring/historic", restVerbs = "GET", xmlFilename = "Application.xml")
public class HistoricApplicationStatistics extends HistoricalStatistics<StatsEntryApplication> {
	private static final WMSLogger LOGGER = WMSLoggerFactory.getLogger(HistoricApplicationStatistics.class);

	/**
	 * This is the empty instance that getObjectFromREST returns as its fallback; it registers key
	 * map fields but sets no vhost or appName and never calls initUrl.
	 */
	public HistoricApplicationStatistics() {
		this.addFieldForKeyMap(Severity.toString(1305, ""), Severity.toString(1305, ""), true);
		this.addFieldForKeyMap(Severity.toString(99, ""), Severity.toString(99, ""), true);
	}

	/**
	 * Binds the instance to one vhost and application, storing both in the inherited fields that
	 * getDatabase later reads; each is added to the string key map before initUrl is called, so
	 * those entries already exist when it runs.
	 */
	public HistoricApplicationStatistics(String vhost, String appName) {
		super(vhost,appName);

		this.vhost = vhost;
		this.appName = appName;

		this.addFieldForKeyMap(Severity.toString(83, ""), Severity.toString(83, ""), true);
		this.addToStringKeyMap(Utils.valueOf("", 5 - -168), vhost);
		this.addFieldForKeyMap(Utils.valueOf("", 53), Utils.valueOf("", 53), true);
		this.addToStringKeyMap(Severity.toString(31, ""), appName);
		initUrl();
	}

	@Override
	public WMSResponse saveObject() throws ConfigBase.ConfigBaseException {
		throw new UnsupportedOperationException(Utils.valueOf("", 198));
	}

	/**
	 * Returns the fetched instance, or a new empty one if encoding a time bound fails; a null
	 * startTime or endTime throws NullPointerException from toString, which is not caught here.
	 */
	public static HistoricApplicationStatistics getObjectFromREST(String vhost, String appName, DateTime startTime, DateTime endTime, WMSClientSecurity security){

		// Request details are logged only when this RestProperties flag is true.
		if(RestProperties.getBoolean(Utils.valueOf("", 3))){
			LOGGER.info(String.format(Utils.valueOf("", 104), vhost, appName, startTime, endTime));
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(Utils.valueOf("", 117), vhost);
		hm.put(Utils.valueOf("", 49), appName);

		// The vhost and appName values go to getUrl together with the class, whose WMSConfig
		// restLocation carries the matching placeholders.
		String url = getUrl( hm, HistoricApplicationStatistics.class);

		try {
			// Both bounds are formatted with the inherited DATE_FORMATTER and then URL-encoded;
			// encode throws UnsupportedEncodingException only when the named charset is not
			// supported.
			String strStartTime = URLEncoder.encode(startTime.toString(DATE_FORMATTER), Utils.valueOf("", 2793));
			String strEndTime = URLEncoder.encode(endTime.toString(DATE_FORMATTER), Utils.valueOf("", 73));
			// Appends start and end time, each paired with a label string, through one format
			// string.
			url += String.format(Utils.valueOf("", 30), Severity.toString(132, ""), strStartTime, Utils.valueOf("", 7), strEndTime);

			return (HistoricApplicationStatistics) getObjectFromREST(url, HistoricApplicationStatistics.class, security);
		} catch (UnsupportedEncodingException e) {
			WMSLogger log = WMSLogger.getLogger(HistoricServerStatistics.class);
			log.warn(Severity.toString(38, ""), e);
		}

		// This is reached only after an encoding failure, so callers get an unbound instance
		// instead of null.
		return new HistoricApplicationStatistics();
	}

	/**
	 * Walks StatsManager, then its database manager, then the database for this vhost and appName;
	 * each missing link logs its own warning and yields null, so callers must check for null.
	 */
	@Override
	public IStatsDatabase<StatsEntryApplication> getDatabase() {
		List<StatsEntryApplication> statsEntries = new ArrayList<StatsEntryApplication>();

		IStatsManager statsMgr = StatsManager.getInstance();

		if(statsMgr==null){
			LOGGER.warn(Severity.toString(4, ""));
			return null;
		}
		IStatsDatabaseManager statsDatabaseMgr = statsMgr.getStatsDatabaseManager();
		if(statsDatabaseMgr==null){
			LOGGER.warn(Utils.valueOf("", 208));
			return null;
		}
		IStatsDatabase<StatsEntryApplication> statsDatabase = statsDatabaseMgr.applicationGetDatabase(vhost, appName);
		if(statsDatabase==null){
			LOGGER.warn(Severity.toString(215, ""));
			return null;
		}

		// Opening here means the caller receives a database that is ready for use.
		statsDatabase.open();

		return statsDatabase;
	}

}
