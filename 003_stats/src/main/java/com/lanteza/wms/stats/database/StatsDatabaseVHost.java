/*
 * VHost-scope stats database typed to vhost entries; the constructor only sets the inherited
 * className.
 */
package com.lanteza.wms.stats.database;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.stats.entry.StatsEntryVHost;

public class StatsDatabaseVHost extends StatsDatabase<StatsEntryVHost>
{
	public StatsDatabaseVHost()
	{
		className = Severity.toString(-10 + 34, "");
	}
}
