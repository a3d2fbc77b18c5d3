/*
 * Serves historic monitoring data at server level as a read-only GET resource. getObjectFromREST
 * builds the URL from the class alone, appends the encoded time window, and fetches the result
 * through the inherited lookup. getDatabase walks the StatsManager singleton to the server
 * statistics store and returns it opened. saveObject always throws.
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
import com.lanteza.wms.stats.entry.StatsEntryServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.joda.time.DateTime;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("HistoricServerStatistics")
@WMSConfig(restLocation = "/v1/{server}/monitoring/historic", restVerbs = "GET", xmlFilename = "Application.xml")
public class HistoricServerStatistics extends HistoricalStatistics<StatsEntryServer> {
	private static final WMSLogger LOGGER = WMSLoggerFactory.getLogger(HistoricServerStatistics.class);

	@Override
	public WMSResponse saveObject() throws ConfigBase.ConfigBaseException {
		throw new UnsupportedOperationException(Utils.valueOf("", 5));
	}

	/**
	 * Returns the fetched instance, or a new empty one when encoding a time bound fails; null
	 * times throw NullPointerException from toString, which is not caught here.
	 */
	public static HistoricServerStatistics getObjectFromREST(DateTime startTime, DateTime endTime, WMSClientSecurity security){

		// Request details are logged only when this RestProperties flag is true.
		if(RestProperties.getBoolean(Utils.valueOf("", -103))){
			LOGGER.info(String.format(Utils.valueOf("", 5), startTime, endTime));
		}
		// Only the class is passed, with no vhost or application values.
		String url = getUrl( HistoricServerStatistics.class);

		try {
			// Both bounds are formatted with DATE_FORMATTER before URL encoding; encode fails only
			// for an unsupported charset name.
			String strStartTime = URLEncoder.encode(startTime.toString(DATE_FORMATTER), Severity.toString(1275, ""));
			String strEndTime = URLEncoder.encode(endTime.toString(DATE_FORMATTER), Utils.valueOf("", 957));
			// Appends start and end time, each paired with a label string, through one format
			// string.
			url += String.format(Severity.toString(-83, ""), Utils.valueOf("", 137), strStartTime, Utils.valueOf("", 133), strEndTime);

			return (HistoricServerStatistics) getObjectFromREST(url, HistoricServerStatistics.class, security);
		} catch (UnsupportedEncodingException e) {
			WMSLogger log = WMSLogger.getLogger(HistoricServerStatistics.class);
			log.warn(Utils.valueOf("", 33), e);
		}

		// Fallback after an encoding failure; callers get an empty instance, never null.
		return new HistoricServerStatistics();
	}

	/**
	 * Each missing link (manager, database manager, server database) logs a warning and returns
	 * null, so callers must check for null; on success the database is opened before it is
	 * returned.
	 */
	@Override
	public IStatsDatabase<StatsEntryServer> getDatabase() {
		IStatsManager statsMgr = StatsManager.getInstance();

		if(statsMgr==null){
			LOGGER.warn(Severity.toString(-49, ""));
			return null;
		}
		IStatsDatabaseManager statsDatabaseMgr = statsMgr.getStatsDatabaseManager();
		if(statsDatabaseMgr==null){
			LOGGER.warn(Severity.toString(109, ""));
			return null;
		}
		IStatsDatabase<StatsEntryServer> statsDatabase = statsDatabaseMgr.serverGetDatabase();
		if(statsDatabase==null){
			LOGGER.warn(Utils.valueOf("", -82));
			return null;
		}

		statsDatabase.open();

		return statsDatabase;
	}
}
