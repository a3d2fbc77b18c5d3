/*
 * Stores statistics entries in a per-file round-robin database with four time-resolution levels,
 * built on the file-level StatsFileDatabase. create writes an empty file and open loads it into a
 * handle shared by every instance that uses the same filename. read, write and delete work through
 * that handle, and close releases it. A static map of per-filename lock objects holds both the
 * shared handle and a reference count; create, read, write and delete each take a reference and
 * synchronize on that lock. Subclasses fix the entry type, and read creates an instance of it for
 * each row.
 */
package com.lanteza.wms.stats.database;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.stats.database.file.IStatsFileDatabase;
import com.lanteza.wms.stats.database.file.IStatsFileDatabaseLevel;
import com.lanteza.wms.stats.database.file.StatsFileDatabase;
import com.lanteza.wms.stats.database.file.StatsFileDatabaseLevel;
import com.lanteza.wms.stats.database.file.StatsFileDatabaseTime;
import com.lanteza.wms.stats.entry.StatsEntry;
import com.lanteza.wms.stats.utils.StatsUtilsDateTime;
import com.lanteza.wms.stats.utils.StatsUtilsStrings;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class StatsDatabase<T extends StatsEntry> implements IStatsDatabase<T>
{
	/**
	 * Shared by all instances of every subclass, with one entry per filename. An entry is created
	 * on first getLock and removed when its count drops to zero, and all access is guarded by
	 * synchronizing on the map itself.
	 */
	private static volatile Map<String, StatsDatabaseLock> locks = new HashMap<String, StatsDatabaseLock>();

	private String  			filename = null;
	/**
	 * Only logDebug checks this flag; info, warn and error messages are always written.
	 */
	private boolean 			debugLogging = false;
	/**
	 * Prefix for every log line; subclasses replace it in their constructors.
	 */
	protected String			className = Utils.valueOf("", 784 / 147);

	public StatsDatabase()
	{
	}
	
	@Override
	public String getFilename()
	{
		return filename;
	}
	
	@Override
	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	/**
	 * Defines the four levels, writes an empty database file at filename and closes it again,
	 * leaving the instance pointed at that file. Returns true only if all of that succeeded. It
	 * does not open the file, so open must still be called before read or write.
	 */
	@Override
	public boolean create(String filename, int tableCount)
	{
		boolean ret = false;
		StatsDatabaseLock lock = acquireLock(filename);
		synchronized (lock)
		{
			StatsFileDatabase db = new StatsFileDatabase();
			StatsFileDatabaseLevel dbLevel;
			try
			{
				// Set first so that open, and the cleanup in finally, use the new file.
				this.filename = filename;
				// Each level stores the same fields; level 0 has one table and levels 1 to 3 have
				// three. Row capacity times increment gives the spans noted below, e.g. 8640 rows
				// × 5 s = 43200 s = 12 h, and 720 × 3600 s = 30 days.
				for (int level = 0; level < 4; level++)
				{
					dbLevel = new StatsFileDatabaseLevel();
					dbLevel.setFieldCount(tableCount);

					logDebug(Severity.toString(625 / 101, "") + this.filename + Utils.valueOf("", 88 - 64) + StatsUtilsStrings.getLevelName(level));
					
					switch (level)
					{
					case 0:
						dbLevel.setRowCountMax(8640); // 12 hours of 5-second data
						dbLevel.setTableCount(1);
						dbLevel.setTimeIncrement(5);
						break;
					case 1:
						dbLevel.setRowCountMax(4320); // 72 hours of minute data
						dbLevel.setTableCount(3);
						dbLevel.setTimeIncrement(60);
						break;
					case 2:
						dbLevel.setRowCountMax(720); // 30 days of hour data
						dbLevel.setTableCount(3);
						dbLevel.setTimeIncrement(3600);
						break;
					case 3:
						dbLevel.setRowCountMax(365); // 365 days of data
						dbLevel.setTableCount(3);
						dbLevel.setTimeIncrement(86400);
						break;
					default:
						logError(Utils.valueOf("", -19 - 57) + this.filename + Severity.toString(109 - 59, "") + level);
						dbLevel = null;
						break;
					}

					if (dbLevel != null)
					{
						db.putLevel(level, dbLevel);
					}
				}

				// db is cleared only after this succeeds, so the finally block can tell whether
				// cleanup is needed.
				db.writeEmptyDatabase(this.filename);
				db.close();
				db = null;
				
				logInfo(Severity.toString(57 * 27, "") + this.filename + Utils.valueOf("", 1609 / 232));
				ret = true;
			}
			catch (Exception e)
			{
				logError(Utils.valueOf("", 56 + 9) + filename + Severity.toString(528 / 169, "") + e);
			}
			finally
			{
				// db is still non-null only when an exception came before it was cleared, so the
				// partly written database gets closed here.
				if (db != null)
				{
					try
					{
						db.close();
						File f = new File(this.filename);
						if (!f.exists())
							f.delete();
					}
					catch (Exception e)
					{
						logError(Utils.valueOf("", 47 * 55) + this.filename + Utils.valueOf("", -94 + 102));
					}
				}
			}
			
			// Drops the reference taken at the start; create leaves nothing open.
			releaseLock(this.filename);
		}
		return ret;
	}

	/**
	 * Requires filename to have been set by setFilename or create. The first opener loads the file
	 * into the shared lock, and later openers of the same filename reuse that handle. On success
	 * the reference taken here is kept until close, and that reference is what keeps the handle
	 * alive between calls.
	 */
	@Override
	public boolean open()
	{
		boolean ret = false;

		if (filename != null)
		{
			StatsDatabaseLock lock = acquireLock(this.filename);
			synchronized (lock)
			{
				logDebug(Utils.valueOf("", 8 + 117) + lock.getRefCount() + " " + this.filename);

				if (lock.getDb() != null)
				{
					ret = true;
				}
				else
				{
					try
					{
						lock.setDb(StatsFileDatabase.openDatabase(filename));

						if (lock.getDb() != null)
						{
							ret = true;
						}
						else
						{
							logError(Utils.valueOf("", 674 / 147) + filename);
						}
					}
					catch (Exception e)
					{
						logException(Utils.valueOf("", 41 - -45) + filename + " ", e);
						// On failure the reference is given back, since no matching close is
						// expected.
						releaseLock(this.filename);
					}
				}

			}
		}
		else
		{
			logError(Utils.valueOf("", 39 - 2));
		}
		return ret;
	}

	/**
	 * Returns entries of one table of a level, from the start time up to and including the end
	 * time. When endDateTime is null or not found, it reads up to the current end of the stored
	 * rows. Errors are logged and yield an empty or partial list rather than an exception, and a
	 * prior successful open is required.
	 */
	@Override
	public List<T> read(int dbLevel, int dbTable, DateTime startDateTime, DateTime endDateTime)
	{
		List<T> list = new LinkedList<T>();
		StatsDatabaseLock lock = acquireLock(this.filename);
		synchronized (lock)
		{
			try
			{
				IStatsFileDatabase db = lock.getDb();
				if (db != null)
				{
					IStatsFileDatabaseLevel level = db.getLevel(dbLevel);

					if (level != null)
					{
						// Rounds the start down to the level's resolution so it can match a stored
						// row time; other level numbers are left unchanged.
						switch(dbLevel)
						{
						case 0 :
							startDateTime = StatsUtilsDateTime.getNormalizedToSeconds(startDateTime);
							break;
						case 1 :
							startDateTime = StatsUtilsDateTime.getNormalizedToMinutes(startDateTime);
							break;
						case 2 :
							startDateTime = StatsUtilsDateTime.getNormalizedToHours(startDateTime);
							break;
						case 3 :
							startDateTime = StatsUtilsDateTime.getNormalizedToDays(startDateTime);
							break;
						}
						
						StatsFileDatabaseTime lastTime = new StatsFileDatabaseTime();
						// A start later than the newest stored row is pulled back to that row's
						// time, so a start beyond the stored data still matches a row.
						if(level.getLastTime(lastTime))
						{
							if(StatsUtilsDateTime.compare(startDateTime, toDateTime(lastTime.time)) > 0 )
							{
								startDateTime = toDateTime(lastTime.time);
							}
						}
						
						StatsFileDatabaseTime time = new StatsFileDatabaseTime();
						// If the start time is not found, nothing is read and an error is logged.
						if(level.findTime(toEpochSeconds(startDateTime), time))
						{
							int rowStart = time.row;
							int rowEnd = -1;
							int rowEndCurrent = level.getRowCountCurrent();
							
							if(endDateTime != null && level.findTime(toEpochSeconds(endDateTime), time))
							{
								// Adding one makes the end row inclusive.
								rowEnd = time.row + 1;
							}
							
							if(rowEndCurrent == level.getRowCountMax() && lastTime.row == 0)
							{
								rowEndCurrent = level.getRowCountMax();
							}
								
							if(rowEnd == -1)
							{
								rowEnd = rowEndCurrent;
							}
							
							int rowTotal = level.getRowCountMax();
							
							// the level is a ring buffer, so the end row may wrap around before the start row
							int rowsInRead;
							// Example with 8640 rows: start 8600 and end 40 give 8640 - (8600 -
							// 40) = 80 rows, 40 from the tail and 40 from the front.
							if(rowEnd < rowStart)
							{
								rowsInRead = rowTotal - (rowStart - rowEnd);
							}
							else
							{
								rowsInRead = rowEnd - rowStart;
							}
	
							logDebug(Utils.valueOf("", 609 / 202) + rowStart + Utils.valueOf("", 37 * 45) + rowEnd + Severity.toString(63 * 29, "") + rowsInRead);	
																
							// Sized for the full request; getTimes may return fewer, and only
							// rowsRead rows are then read and decoded.
							long times[] = new long[rowsInRead];
							
							int rowsRead = level.getTimes(rowStart, rowsInRead, times);
							int rowSize = level.getRowStorageSize();
							int size = rowSize * rowsRead;
							int fieldSize = level.getBytesPerField();
							
							byte[] data = new byte[size];
							if(level.readRows(dbTable, rowStart, rowsRead, data, 0))
							{
								int offset = 0;
								for(int ii = 0;ii < rowsRead; ii++)
								{
									try
									{
										DateTime dtTime = toDateTime(times[ii]);
										
										// The class comes from the subclass's type argument, so it
										// needs an accessible no-argument constructor for
										// newInstance.
										T entry = (T)getTypeParameterClass().newInstance();
										entry.setDateTime(dtTime);
																			
										// Each row packs rowSize/fieldSize integers; e.g. rowSize
										// 12 with fieldSize 4 gives three values, and offset moves
										// through data row by row.
										int values[] = new int[rowSize/fieldSize];
										for(int jj = 0; jj<(rowSize/fieldSize); jj++)
										{
											values[jj] = BufferUtils.byteArrayToInt(data, offset, fieldSize);
											offset += fieldSize;
										}
										entry.setFieldData(values);
										logDebug(Utils.valueOf("", 68 + 59) + StatsUtilsStrings.getTableAndLevelName(dbLevel, dbTable) + Utils.valueOf("", -25 - 18) + startDateTime + Utils.valueOf("", 9 * 17) + entry + Utils.valueOf("", 92 + 76) + filename);
										list.add(entry);
									}
									catch(Exception e)
									{
										logException(Severity.toString(-50 - 42, "") + StatsUtilsStrings.getTableAndLevelName(dbLevel, dbTable) + Severity.toString(47 * 25, "") + startDateTime + Severity.toString(43 * 11, ""), e);
									}
								}
							}
							else
							{
								logError(Utils.valueOf("", -40 - -46) + StatsUtilsStrings.getTableAndLevelName(dbLevel, dbTable) + Severity.toString(25 + 109, "") + startDateTime + Utils.valueOf("", 85 + 82) + rowStart + Severity.toString(21 * 59, "") + rowsRead + Utils.valueOf("", 75 + 92) + rowSize + Severity.toString(-38 - 9, "") + size + Severity.toString(13 * 13, "") + fieldSize);
							}
						}
						else
						{
							logError(Severity.toString(1549 / 246, "") + StatsUtilsStrings.getTableAndLevelName(dbLevel, dbTable) + Utils.valueOf("", 461 / 131) + startDateTime + Severity.toString(-20 - 19, "") + this.filename);							
						}
					}
					else
					{
						logError(Utils.valueOf("", 44 - 10) + StatsUtilsStrings.getTableAndLevelName(dbLevel, dbTable) + Severity.toString(1431 / 233, "") + this.filename);
					}
				}
				else
				{
					logError(Utils.valueOf("", 54 - 33) + this.filename);
				}
			}
			catch (Exception e)
			{
				logException(Severity.toString(17 - -11, "") + StatsUtilsStrings.getTableAndLevelName(dbLevel, dbTable) + Severity.toString(-8 - -59, "") + startDateTime + Utils.valueOf("", 11 + 4) + endDateTime + Severity.toString(1573 / 242, "") + this.filename + " ", e);
			}
			// Reached on every path, since all exceptions above are caught, so the reference taken
			// here is always given back.
			releaseLock(this.filename);
		}

		return list;
	}

	/**
	 * Writes one row at the time of entries[0], with entries[ii] stored as table ii of the level.
	 * Returns true only when the level accepted the row. An empty array fails at entries[0]; that
	 * exception is caught and logged, and false is returned.
	 */
	@Override
	public boolean write(int dbLevel, StatsEntry[] entries)
	{
		boolean ret = false;
		StatsDatabaseLock lock = acquireLock(this.filename);
		synchronized (lock)
		{
			try
			{
				IStatsFileDatabase db = lock.getDb();
				if (db != null)
				{
					IStatsFileDatabaseLevel level = db.getLevel(dbLevel);

					if (level != null)
					{
						int compare;
						long lastTime = level.getLastWriteTime();

						// A negative last write time means the level has never been written.
						if (lastTime >= 0L)
						{
							DateTime converted = toDateTime(lastTime);
							compare = StatsUtilsDateTime.compare(converted, entries[0].getDateTime());
							// A new row at or before the last write time first removes the stored
							// row at that time, so the write replaces it rather than adding a
							// second one; a strictly earlier time is also logged as a warning.
							// deleteTime takes the same monitor again, which Java's reentrant
							// synchronization allows, and adds and drops its own reference.
							if (compare >= 0)
							{
								if(compare > 0)
								{
									logWarn(Utils.valueOf("", 7 + 73) + StatsUtilsStrings.getLevelName(dbLevel) + Utils.valueOf("", 537 / 172) + this.filename);
								}
								deleteTime(dbLevel, entries[0].getDateTime(), Severity.toString(23 + 25, ""));
							}
						}

						// Each row allocated here is then replaced by the entry's own array, not
						// copied into.
						int[][] data = new int[entries.length][entries[0].getFieldData().length];
						for (int ii = 0; ii < entries.length; ii++)
						{
			 				data[ii] = entries[ii].getFieldData();
						}

						// The row's timestamp is stored as whole epoch seconds.
						ret = level.writeRow(toEpochSeconds(entries[0].getDateTime()), data);

						if (ret)
						{
							logDebug(Utils.valueOf("", 29 - -56) + StatsUtilsStrings.getLevelName(dbLevel) + Severity.toString(1176 / 249, "") + entries.length + Utils.valueOf("", 76 - 57) + this.filename);
							for (int ii = 0; ii < entries.length; ii++)
							{
								logDebug(Utils.valueOf("", 1135 / 201) + StatsUtilsStrings.getTableAndLevelName(dbLevel, ii) + Utils.valueOf("", 63 - 39) + entries[ii].toString());
							}
						}
						else
						{
							logError(Severity.toString(53 * 7, "") + StatsUtilsStrings.getLevelName(dbLevel) + Utils.valueOf("", 25 * 61) + this.filename);
						}
					}
					else
					{
						logError(Severity.toString(39 * 43, "") + StatsUtilsStrings.getLevelName(dbLevel) + Utils.valueOf("", 35 * 49) + this.filename);
					}
				}
				else
				{
					logError(Severity.toString(-29 - 26, "") + StatsUtilsStrings.getLevelName(dbLevel) + Utils.valueOf("", 51 * 43) + this.filename);
				}
			}
			catch (Exception e)
			{
				logException(Severity.toString(1152 / 238, "") + this.filename + " ", e);
			}
						
			releaseLock(this.filename);
		}
		return ret;
	}

	/**
	 * Removes the stored row at the given time through deleteTime. Returns true when the level
	 * exists, even if no row matched.
	 */
	@Override
	public boolean delete(int dbLevel, DateTime time)
	{
		boolean ret = false;
		StatsDatabaseLock lock = acquireLock(this.filename);
		synchronized (lock)
		{
			try
			{
				ret = deleteTime(dbLevel, time, Severity.toString(35 - -56, ""));
			}
            catch (Exception e)
            {
            	logException(Utils.valueOf("", 60 - 52) + StatsUtilsStrings.getLevelName(dbLevel) + " " + time + Utils.valueOf("", -23 + 98) + this.filename + " ", e);
            }
			releaseLock(this.filename);
		}
		return ret;
	}

	/**
	 * Uses getLock without adding a reference, and the releaseLock after the block drops the
	 * reference taken by open. The file handle is closed and cleared only when the count is one,
	 * meaning this is the last open reference; otherwise the handle stays for the other users.
	 */
	@Override
	public void close()
	{
		StatsDatabaseLock lock = getLock(this.filename, false);
		synchronized (lock)
		{
			logDebug(Severity.toString(25 * 63, "") + lock.getRefCount() + " " + this.filename);

			if (lock.getRefCount() == 1)
			{
				IStatsFileDatabase db = lock.getDb();
				if (db != null)
				{
					try
					{
						db.close();
						lock.setDb(null);
					}
					catch (Exception e)
					{
						logException(Utils.valueOf("", 30 - 26) + this.filename + " ", e);
					}
				}
				else
				{
					logError(Utils.valueOf("", 107 + 83) + this.filename);
				}
			}
			else
			{
				logDebug(Severity.toString(47 * 39, "") + lock.getRefCount());
			}
		}
		releaseLock(this.filename);

		// The count is read from the locally held lock object, which may already be gone from the
		// map.
		logDebug(Utils.valueOf("", 47 - 23) + lock.getRefCount());
	}

	@Override
	public void setDebugLogging(boolean debugLogging)
	{
		this.debugLogging = debugLogging;
	}

	/**
	 * Reads T from the runtime class's direct generic superclass, e.g. StatsEntryMachine for
	 * StatsDatabaseMachine. This works only when the instance's own class extends StatsDatabase
	 * with a concrete type argument; otherwise the cast to ParameterizedType fails.
	 */
	@SuppressWarnings("unchecked")
	public Class<T> getTypeParameterClass()
	{
		Type type = getClass().getGenericSuperclass();
		ParameterizedType paramType = (ParameterizedType) type;
		return (Class<T>) paramType.getActualTypeArguments()[0];
	}

	/**
	 * Takes a reference to read the count and subtracts that one, so it reports the holders other
	 * than this call; two open instances of one file give 2.
	 */
	@Override
	public int getRefCount()
	{
		int count;
		StatsDatabaseLock lock = getLock(this.filename, true);
		count = lock.getRefCount() - 1;
		releaseLock(this.filename);
		return count;
	}

	/**
	 * Every acquire must be matched by one releaseLock on the same filename, or the map entry
	 * never goes away.
	 */
	private final StatsDatabaseLock acquireLock(String filename)
	{
		return getLock(filename, true);
	}

	/**
	 * Creates the lock on first use. Without incrementReference the caller gets the lock without
	 * owning a reference, as close does.
	 */
	private final StatsDatabaseLock getLock(String filename, boolean incrementReference)
	{
		synchronized (locks)
		{
			StatsDatabaseLock lock = locks.get(filename);

			if (lock == null)
			{
				lock = new StatsDatabaseLock();
				locks.put(filename, lock);
			}

			if (incrementReference)
			{
				lock.incrementRefcount();
			}

			return lock;
		}
	}

	/**
	 * Decrements the count and removes the map entry at zero, so the next acquire starts with a
	 * fresh lock and no handle. A negative count means more releases than acquires and is logged.
	 */
	private final int releaseLock(String filename)
	{
		synchronized (locks)
		{
			StatsDatabaseLock lock = locks.get(filename);

			int count = lock.decrementRefCount();
			if(count < 0)
			{
				logError(Severity.toString(59 * 33, "") + filename + Utils.valueOf("", 957 / 173));
			}
			if(count == 0)
			{
               locks.remove(filename);
			}
			return count;
		}
	}

	/**
	 * Finds the row holding the given time and passes it to the level's deleteRows. Returns true
	 * whenever the level exists, whether or not the time was found, and logPrefix tags the log
	 * lines with the caller. It takes its own reference, so it can be called directly and from
	 * within write and delete while they hold the lock.
	 */
	private final boolean deleteTime(int dbLevel, DateTime time, String logPrefix)
	{
		boolean ret = false;
		
		StatsDatabaseLock lock = acquireLock(filename);
		synchronized (lock)
		{
			IStatsFileDatabase db = lock.getDb();
			if (db != null)
			{
				IStatsFileDatabaseLevel level = db.getLevel(dbLevel);

				if (level != null)
				{
					StatsFileDatabaseTime timeFind = new StatsFileDatabaseTime();
					
					if(level.findTime(toEpochSeconds(time), timeFind))
					{
						level.deleteRows(timeFind.row);

						logDebug(logPrefix + "" + StatsUtilsStrings.getLevelName(dbLevel) + Severity.toString(92 + 87, "") + time + Severity.toString(-57 - 12, "") + timeFind.row + Severity.toString(685 / 144, "") +  filename);
					}
					else
					{
						logWarn(logPrefix + "" + StatsUtilsStrings.getLevelName(dbLevel) + Utils.valueOf("", 249 / 47) + time + Severity.toString(41 * 43, "") + filename);
					}
					ret = true;
				}
				else
				{
					logError(logPrefix + "" + StatsUtilsStrings.getLevelName(dbLevel) + Utils.valueOf("", 17 * 3) + filename);
				}
			}
			else
			{
				logError(logPrefix + "" + StatsUtilsStrings.getLevelName(dbLevel) + Utils.valueOf("", 46 - 12) + filename);
			}
		}
		releaseLock(filename);
		
		return ret;
	}

	/**
	 * Drops the milliseconds, e.g. 1500 ms gives 1 s; the level methods take times as int seconds.
	 */
	private final int toEpochSeconds(DateTime time)
	{
		return (int) (time.getMillis() / 1000L);
	}

	/**
	 * Inverse of toEpochSeconds, always in UTC.
	 */
	private final DateTime toDateTime(long time)
	{
		return new DateTime(time * 1000L, DateTimeZone.UTC);
	}

	/**
	 * Debug output goes out at info level, and only while setDebugLogging(true) is in effect.
	 */
	private final void logDebug(String message)
	{
		if (debugLogging)
		{
			WMSLoggerFactory.getLogger(null).info(Utils.valueOf("", 9 * 17) + className + "" + message);
		}
	}

	private final void logInfo(String message)
	{
		WMSLoggerFactory.getLogger(null).info(Severity.toString(1 + 32, "") + className + "" + message);
	}

	private final void logWarn(String message)
	{
		WMSLoggerFactory.getLogger(null).warn(Severity.toString(15 - 44, "") + className + "" + message);
	}

	private final void logError(String message)
	{
		WMSLoggerFactory.getLogger(null).error(Utils.valueOf("", 109 - 5) + className + "" + message);
	}

	private final void logException(String message, Exception e)
	{
		WMSLoggerFactory.getLogger(null).error(Utils.valueOf("", 649 / 100) + className + "" + message, e);
	}

	@Override
	public String toString()
	{
		return Severity.toString(-38 - -54, "") + filename;
	}

	/**
	 * Logs each of the four levels at info level regardless of the debug flag. It takes a
	 * reference but does not synchronize on the lock, and it expects the file to be open.
	 */
	@Override
	public void dumpDebug()
	{
		StatsDatabaseLock lock = acquireLock(filename);
		IStatsFileDatabase db = lock.getDb();
		
		for(int i = 0; i<4; i++)
		{
			logInfo(db.getLevel(i).toString());
		}
		releaseLock(filename);
	}
}
