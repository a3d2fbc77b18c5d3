/*
 * Binds the database to StatsEntryMachine entries, which read creates for each row, and sets its
 * log prefix.
 */
package com.lanteza.wms.stats.database;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.stats.entry.StatsEntryMachine;

public class StatsDatabaseMachine extends StatsDatabase<StatsEntryMachine> {
	public StatsDatabaseMachine() {
		className = Severity.toString(39 * 37, "");
	}
}
