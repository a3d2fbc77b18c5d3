package com.lanteza.wms.stats.database.file;

public interface IStatsFileDatabaseLevel
{
	public int getLevelIndex();

	public void dropIndexData();

	public boolean findTime(long seconds, StatsFileDatabaseTime statsFileDatabaseTime);

	public boolean getFirstTime(StatsFileDatabaseTime statsFileDatabaseTime);

	public boolean getLastTime(StatsFileDatabaseTime statsFileDatabaseTime);

	public boolean getTime(int row, StatsFileDatabaseTime statsFileDatabaseTime);

	public int getTimes(int startRow, int count, long times[]);

	public long getLastWriteTime();

	public boolean deleteRowsAll();

	public boolean deleteRows(int rows);

	public int getRowStorageSize();

	public boolean readRows(int tableIndex, int logicalRow, int rows, byte[] buf, int bufOffset);

	public boolean writeRow(long seconds, int[] values);

	public boolean writeRow(long seconds, int[][] values);

	public int getRowCountMax();

	public void setRowCountMax(int rowCountMax);

	public int getFieldCount();

	public void setFieldCount(int fieldCount);

	public int getTableCount();

	public void setTableCount(int tableCount);

	public int getBytesPerField();

	public void setBytesPerField(int bytesPerField);

	public int getTimeIncrement();

	public void setTimeIncrement(int timeIncrement);

	public int getTimeIndexFactor();

	public void setTimeIndexFactor(int timeIndexFactor);

	public int getRowCountCurrent();

	public int getVersion();

	public int getFlags();
}
