/*
 * Binds the database to StatsEntryApplication, which read creates for each row, and sets its log
 * prefix.
 */
package com.lanteza.wms.stats.database;

import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.stats.entry.StatsEntryApplication;

public class StatsDatabaseApplication extends StatsDatabase<StatsEntryApplication> {
	public StatsDatabaseApplication() {
		className = Utils.valueOf("", 617 / 108);
	}
}
