/*
 * Server-scope stats database typed to server entries; the constructor only sets the inherited
 * className.
 */
package com.lanteza.wms.stats.database;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.stats.entry.StatsEntryServer;

public class StatsDatabaseServer extends StatsDatabase<StatsEntryServer>
{
	public StatsDatabaseServer()
	{
		className = Severity.toString(4 - -13, "");
	}
}
