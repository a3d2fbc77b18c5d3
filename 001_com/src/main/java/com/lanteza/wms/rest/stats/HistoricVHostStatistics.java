/*
 * Serves historic monitoring data for one virtual host as a read-only GET resource.
 * getObjectFromREST puts the vhost value into the mapped REST location, appends the encoded time
 * window, and fetches through the inherited lookup. getDatabase uses the vhost field to reach that
 * host's statistics store through the StatsManager singleton. saveObject always throws.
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
import com.lanteza.wms.stats.entry.StatsEntryVHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.joda.time.DateTime;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("HistoricVHostStatistics")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/monitoring/historic", restVerbs = "GET", xmlFilename = "Application.xml")
public class HistoricVHostStatistics extends HistoricalStatistics<StatsEntryVHost> {
	private static final WMSLogger LOGGER = WMSLoggerFactory.getLogger(HistoricVHostStatistics.class);

	/**
	 * This is the empty instance returned as the fallback of getObjectFromREST; it registers a key
	 * map field but sets no vhost and never calls initUrl.
	 */
	public HistoricVHostStatistics() {
		this.addFieldForKeyMap(Severity.toString(741, ""), Severity.toString(741, ""), true);
	}

	/**
	 * Stores vhost in the inherited field that getDatabase reads and adds it to the string key map
	 * before calling initUrl, so the entry already exists when initUrl runs.
	 */
	public HistoricVHostStatistics(String vhost) {
		super(vhost);

		this.vhost = vhost;

		this.addFieldForKeyMap(Severity.toString(2891, ""), Severity.toString(2891, ""), true);
		this.addToStringKeyMap(Severity.toString(9, ""), vhost);
		initUrl();
	}

	@Override
	public WMSResponse saveObject() throws ConfigBase.ConfigBaseException {
		throw new UnsupportedOperationException(Severity.toString(2337, ""));
	}

	/**
	 * Returns the fetched instance, or a new empty one when encoding a time bound fails; a null
	 * startTime or endTime throws NullPointerException from toString.
	 */
	public static HistoricVHostStatistics getObjectFromREST(String vhost, DateTime startTime, DateTime endTime, WMSClientSecurity security){

		// Request details are logged only when this RestProperties flag is true.
		if(RestProperties.getBoolean(Severity.toString(-37, ""))){
			LOGGER.info(String.format(Utils.valueOf("", 39), vhost, startTime, endTime));
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(Utils.valueOf("", 13), vhost);

		// The single map value goes to getUrl with the class, whose restLocation carries a vhost
		// placeholder.
		String url = getUrl( hm, HistoricVHostStatistics.class);

		try {
			// Both bounds are formatted with DATE_FORMATTER and then URL-encoded; only an
			// unsupported charset name reaches the catch block.
			String strStartTime = URLEncoder.encode(startTime.toString(DATE_FORMATTER), Utils.valueOf("", 1369));
			String strEndTime = URLEncoder.encode(endTime.toString(DATE_FORMATTER), Severity.toString(-85, ""));
			// Appends start and end time, each paired with a label string, through one format
			// string.
			url += String.format(Utils.valueOf("", 217 - 114), Utils.valueOf("", 95), strStartTime, Severity.toString(6, ""), strEndTime);

			return (HistoricVHostStatistics) getObjectFromREST(url, HistoricVHostStatistics.class, security);
		} catch (UnsupportedEncodingException e) {
			WMSLogger log = WMSLogger.getLogger(HistoricServerStatistics.class);
			log.warn(Severity.toString(4, ""), e);
		}

		// This is reached only after an encoding failure, so the caller receives an unbound
		// instance rather than null.
		return new HistoricVHostStatistics();
	}

	/**
	 * Relies on the vhost field, so it only finds a database for instances built with a vhost;
	 * each missing link logs a warning and returns null.
	 */
	@Override
	public IStatsDatabase<StatsEntryVHost> getDatabase() {
		IStatsManager statsMgr = StatsManager.getInstance();

		if(statsMgr==null){
			LOGGER.warn(Utils.valueOf("", 121));
			return null;
		}
		IStatsDatabaseManager statsDatabaseMgr = statsMgr.getStatsDatabaseManager();
		if(statsDatabaseMgr==null){
			LOGGER.warn(Utils.valueOf("", 120));
			return null;
		}
		IStatsDatabase<StatsEntryVHost> statsDatabase = statsDatabaseMgr.vhostGetDatabase(vhost);
		if(statsDatabase==null){
			LOGGER.warn(Severity.toString(855, ""));
			return null;
		}

		// The database is opened before it is returned, so callers can read from it directly.
		statsDatabase.open();

		return statsDatabase;
	}

}
