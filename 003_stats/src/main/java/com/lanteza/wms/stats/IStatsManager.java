package com.lanteza.wms.stats;

import com.lanteza.wms.server.IServer;
import com.lanteza.wms.stats.database.IStatsDatabase;
import com.lanteza.wms.stats.database.IStatsDatabaseManager;

public interface IStatsManager
{
	public void startManager(IServer server);

	public void stopManager();

	public void setStatsDatabaseManager(IStatsDatabaseManager statsDatabaseManager);

	public IStatsDatabaseManager getStatsDatabaseManager();

	public void rollup(IStatsDatabase<?> statsDatabase);

	public void setDebugLogging(boolean debugLogging);

	public boolean isEnabled();
}
