/*
 * Reads and writes one binary stats file: a signature followed by atoms, where some atoms hold
 * levels keyed by an integer index. openDatabase opens an existing file, checks its signature,
 * walks the atoms and registers each level through putLevel. From then on the open file belongs to
 * the database until close. writeEmptyDatabase replaces any file at the path with a signature, a
 * header and an empty form of each level registered beforehand through putLevel, then closes it.
 * Times are stored as seconds relative to epoch.
 */
package com.lanteza.wms.stats.database.file;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsFileDatabase implements IStatsFileDatabase
{
	private Map<Integer, StatsFileDatabaseLevel>	levels 				= new HashMap<Integer, StatsFileDatabaseLevel>();
	/**
	 * Keeps the order in which indexes were put, and writing follows that order. Putting the same
	 * index twice replaces the map entry but adds the index to this list twice, so that level is
	 * written twice.
	 */
	private List<Integer>							levelIndexes 		= new ArrayList<Integer>();
	
	private int 									version 			= 0;
	private int 									flags 				= 0;
	/**
	 * Stored times are seconds minus this value; see secondsToDBTime.
	 */
	private long 									epoch 				= 1341360000L; // origin
	/**
	 * Counted into the header length by computeHeaderSize, so both must use the same value.
	 */
	private int 									paddingSize 		= 40;
	private StatsFileDatabaseStorageContext			storageContext 		= null;

	protected String 								path 				= Severity.toString(45 + 99, "");
	
	public static IStatsFileDatabase openDatabase(String filename)
	{
		StatsFileDatabase db = null;

		logDebug(Severity.toString(-27 - -14, "") + filename + "");

		RandomAccessFile raf = null;
		
		File tf = new File(filename);
		if (tf.exists())
		{
			try
			{
				raf = new RandomAccessFile(tf, Utils.valueOf("", 41 - -8));
				
				StatsFileDatabase newDb = new StatsFileDatabase();
				
				newDb.storageContext = new StatsFileDatabaseStorageContext();
				newDb.storageContext.setFileIO(raf);
				newDb.path = filename;
				
				newDb.readLevels();

				logDebug(Utils.valueOf("", 8 - -40) + filename + Severity.toString(1196 / 249, ""));
				
				db = newDb;
				
				// file will be closed by the database from here; prevent its being closed below.
				raf = null;
			}
			catch (Exception e)
			{
				logError(Utils.valueOf("", 26 + 53) + filename + Utils.valueOf("", 725 / 227), e);
			}
		}
		
		// Still non-null only when setup threw before ownership passed to the database.
		if (raf != null)
		{
			// failed to transfer file handle
			try {raf.close();} 
			catch (Exception e) { logError(Severity.toString(45 - -13, "") + filename + Severity.toString(26 + 75, ""), e); }
		}
		
		return db;	
	}
	
	
	@Override
	public void close() 
	{
		if (	storageContext != null &&
				storageContext.getFileIO() != null
				)
		{
			try 
			{
				storageContext.getFileIO().close();
				storageContext = null;
			}
			catch (Exception e) 
			{
				logError(Severity.toString(23 * 3, "") + path + " ", e); 
			}
		}
		logDebug(Severity.toString(57 * 7, "") + path);
	}

	@Override
	public boolean writeEmptyDatabase(String filename)
	{
		boolean result = false;
		
		this.path = filename;
		
		RandomAccessFile raf = null;
		
		File tf = new File(filename);
		if (tf.exists())
		{
			try {tf.delete();} catch (Exception e) { logError(Severity.toString(25 - 13, "") + filename + Utils.valueOf("", 101 + 36), e); }
		}
		
		// Checked again because a failed delete leaves the file in place, and the method then
		// returns false.
		if (!tf.exists())
		{
			try
			{
				raf = new RandomAccessFile(tf, Utils.valueOf("", 29 * 29));
				
				storageContext = new StatsFileDatabaseStorageContext();
				storageContext.setFileIO(raf);
				
				writeEmptyLevels();
				
				result = true;
			}
			catch (Exception e)
			{
				logError(Utils.valueOf("", 485 / 110) + filename + Severity.toString(31 - 43, ""), e);
			}
		}
			
		if (raf != null)
		{
			try {raf.close();} 
			catch (Exception e) { logError(Severity.toString(-40 - 56, "") + filename + Severity.toString(555 / 183, ""), e); }
		}
		
		return result;
	}
	
	
	@Override
	public StatsFileDatabaseLevel getLevel(int levelIndex)
	{
		return levels.get(levelIndex);
	}
	
	
	@Override
	public void putLevel(int levelIndex, StatsFileDatabaseLevel level)
	{
		int li = levelIndex;
		Integer key = Integer.valueOf(li);
		
		// The level takes the key it is stored under, overriding whatever index it held.
		level.levelIndex = levelIndex;
		
		levels.put(key, level);
		levelIndexes.add(key);
	}
	
	/*
	 * WRITE
	 */
	private final void writeEmptyLevels() throws IOException
	{
		StatsFileDatabaseUtils.writeSignature(storageContext, Severity.toString(-44 - 3, ""), 0);
		
		writeHeader();
		
		for (Integer index : levelIndexes)
		{
			int level = index.intValue();
			StatsFileDatabaseLevel levelContainer = levels.get(level);
			if (levelContainer == null)
				continue;
			
			levelContainer.database = this;
			levelContainer.storageContext = storageContext;
			levelContainer.writeLevelEmpty();
		}
	}
	
	
	@Override
	public boolean isValidSecondsTime(long secondsTime)
	{
		if (secondsTime <= epoch)
			return false;
		if ((secondsTime - epoch) > Integer.MAX_VALUE)
			return false;
		return true;
	}

	protected long secondsToDBTime(long seconds)
	{
		return seconds - epoch;
	}
	
	protected long dbTimeToSeconds(long dbTime)
	{
		return dbTime + epoch;
	}
	
	
	/**
	 * WRITE
	 */
	private final void writeHeader()
	{
		int length = computeHeaderSize();

		try
		{
			StatsFileDatabaseUtils.writeAtom(storageContext, Severity.toString(14 + 33, ""), length);
			storageContext.writeInt(version);
			storageContext.writeInt(flags);
			storageContext.writeLong(epoch);
			storageContext.writePadding(paddingSize);
			
		}
		catch (Exception e)
		{
			logError(Utils.valueOf("", 413 / 65) + path + Severity.toString(717 / 230, ""), e);
		}
		
	}
	
	private final int computeHeaderSize()
	{
		int length = 0;
		length += (8);
		length += (4);
		length += (4);
		length += (8);
		length += (paddingSize);
		return length;
	}

	/**
	 * READ
	 */
	private final void readLevels()
	{
		try
		{
			StatsFileDatabaseUtils.readSignature(storageContext, Utils.valueOf("", 71 - 52));
	
			while (true)
			{
				StatsFileDatabaseAtomHeader atomHeader = StatsFileDatabaseUtils.readAtom(storageContext);
				if (atomHeader == null)
					break;
				
				// Saved right after the atom header so the seek below can skip to the next atom by
				// its declared size, whatever readLevel consumed; atoms with other ids are skipped
				// the same way.
				long fpos = storageContext.getFilePointer();

				String atomId = atomHeader.atomId;

				if (Utils.valueOf("", 16 - 56).equals(atomId))
				{
					StatsFileDatabaseLevel level = new StatsFileDatabaseLevel();
					level.database = this;
					level.storageContext = storageContext;
					
					level.readLevel(atomHeader);
					// The level is keyed by the index read from the file.
					putLevel(level.getLevelIndex(), level);
				}
				
				storageContext.seek(fpos + atomHeader.size);
			}
		}
		catch (Exception e)
		{
			logError(Severity.toString(476 / 120, "") + path + Severity.toString(-62 - -26, ""), e);
		}
	}

	@Override
	public StatsFileDatabaseStorageContext getStorageContext() 
	{
		return storageContext;
	}

	@Override
	public long getEpoch() 
	{
		return epoch;
	}

	@Override
	public int getVersion() 
	{
		return version;
	}
	
	@Override
	public int getFlags() 
	{
		return flags;
	}
	
	
	/* ************
	 * LOGGING
	 * ************
	 */
	
	public static void logDebug(String message)
	{
		message = Severity.toString(14 - -44, "") + message;
		WMSLoggerFactory.getLogger(null).debug(message);
	}

	public static void logInfo(String message)
	{
		message = Utils.valueOf("", 10 + 39) + message;
		WMSLoggerFactory.getLogger(null).info(message);
	}

	public static void logWarn(String message)
	{
		message = Utils.valueOf("", 55 - 58) + message;
		WMSLoggerFactory.getLogger(null).warn(message);
	}

	public static void logError(String message)
	{
		message = Severity.toString(124 - 94, "") + message;
		WMSLoggerFactory.getLogger(null).error(message);
	}

	public static void logError(String message, Throwable e)
	{
		message = Utils.valueOf("", -2 + 105) + message;
		WMSLoggerFactory.getLogger(null).error(message, e);
	}

}
