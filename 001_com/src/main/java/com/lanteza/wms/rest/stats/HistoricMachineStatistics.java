/*
 * Serves historic monitoring data for the whole machine as a read-only GET resource. Its REST
 * location has no placeholders, so getObjectFromREST passes only the class to getUrl before
 * appending the encoded time window. getDatabase reaches the machine statistics store through the
 * StatsManager singleton and hands it back opened. saveObject always throws.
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
import com.lanteza.wms.stats.entry.StatsEntryMachine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.joda.time.DateTime;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("HistoricMachineStatistics")
@WMSConfig(restLocation = "/v1/machine/monitoring/historic", restVerbs = "GET", xmlFilename = "Application.xml")
public class HistoricMachineStatistics extends HistoricalStatistics<StatsEntryMachine> {
	private static final WMSLogger LOGGER = WMSLoggerFactory.getLogger(HistoricMachineStatistics.class);

	@Override
	public WMSResponse saveObject() throws ConfigBase.ConfigBaseException {
		throw new UnsupportedOperationException(Severity.toString(-1, ""));
	}

	/**
	 * Returns the fetched instance, or a new empty one if encoding a time bound fails; null times
	 * throw NullPointerException from toString, which is not caught here.
	 */
	public static HistoricMachineStatistics getObjectFromREST(DateTime startTime, DateTime endTime, WMSClientSecurity security){

		// Request details are logged only when this RestProperties flag is true.
		if(RestProperties.getBoolean(Severity.toString(9, ""))){
			LOGGER.info(String.format(Utils.valueOf("", -72), startTime, endTime));
		}
		// No path values are passed because the mapped restLocation contains no placeholders.
		String url = getUrl( HistoricMachineStatistics.class);

		try {
			// Both bounds are formatted with DATE_FORMATTER and then URL-encoded; an unsupported
			// charset name leads to the catch block below.
			String strStartTime = URLEncoder.encode(startTime.toString(DATE_FORMATTER), Severity.toString(4, ""));
			String strEndTime = URLEncoder.encode(endTime.toString(DATE_FORMATTER), Severity.toString(95, ""));
			// Appends start and end time, each paired with a label string, through one format
			// string.
			url += String.format(Utils.valueOf("", 143), Severity.toString(1, ""), strStartTime, Severity.toString(99 + 24, ""), strEndTime);

			return (HistoricMachineStatistics) getObjectFromREST(url, HistoricMachineStatistics.class, security);
		} catch (UnsupportedEncodingException e) {
			WMSLogger log = WMSLogger.getLogger(HistoricServerStatistics.class);
			log.warn(Utils.valueOf("", 124), e);
		}

		// Fallback after an encoding failure, so the caller never receives null from this method.
		return new HistoricMachineStatistics();
	}

	/**
	 * Needs no vhost or application because machineGetDatabase takes no arguments; any missing
	 * link in the StatsManager chain logs a warning and returns null.
	 */
	@Override
	public IStatsDatabase<StatsEntryMachine> getDatabase() {
		IStatsManager statsMgr = StatsManager.getInstance();

		if(statsMgr==null){
			LOGGER.warn(Severity.toString(287, ""));
			return null;
		}
		IStatsDatabaseManager statsDatabaseMgr = statsMgr.getStatsDatabaseManager();
		if(statsDatabaseMgr==null){
			LOGGER.warn(Severity.toString(-45, ""));
			return null;
		}
		IStatsDatabase<StatsEntryMachine> statsDatabase = statsDatabaseMgr.machineGetDatabase();
		if(statsDatabase==null){
			LOGGER.warn(Utils.valueOf("", 93));
			return null;
		}

		// The database is opened before it is returned, so callers use it directly.
		statsDatabase.open();

		return statsDatabase;
	}
}
