/*
 * Keeps one level of a file-backed statistics store as a fixed-size ring buffer of rows. Each row
 * has a 4-byte time and, in each of tableCount data tables, fieldCount fields of bytesPerField
 * bytes. On disk a level is a set of nested atoms: a header, a time table, a sparse time index
 * with one entry every timeIndexFactor physical rows, then one data atom per table. readLevel
 * walks these atoms to record their offsets, and writeLevelEmpty lays them out zero-filled.
 * Logical row 0 is the oldest and maps to a physical slot through ringStart; writeRow and
 * deleteRows rewrite the header at headerOffset so the counters on disk follow memory.
 */
package com.lanteza.wms.stats.database.file;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

public class StatsFileDatabaseLevel implements IStatsFileDatabaseLevel {

	/**
	 * Owning database, used to convert between seconds and stored time units, to validate seconds
	 * and for its path in log lines.
	 */
	protected StatsFileDatabase database = null;
	/**
	 * Shared reader/writer for the file; every read and write here seeks first, so code must not
	 * rely on the file pointer left by an earlier call.
	 */
	protected StatsFileDatabaseStorageContext storageContext = null;

	/**
	 * The fields from version through lastWriteTime form the header and are read and written in
	 * exactly this declaration order by readHeader and writeHeaderData.
	 */
	private int version = 0;
	private int flags = 0;
	protected int levelIndex = 0;
	private int rowCountMax = 0;
	private int fieldCount = 0;
	private int tableCount = 0;
	private int bytesPerField = 3;
	private int timeIncrement = 0;
	/**
	 * Physical slot holding logical row 0; it only moves once the ring is full, advancing by one
	 * on each further write.
	 */
	private int ringStart = 0;
	private int rowCountCurrent = 0;
	/**
	 * One time-index entry is written for every timeIndexFactor physical slots.
	 */
	private int timeIndexFactor = 10;
	/**
	 * Time of the newest row in database units; writeRow refuses any time not strictly after it,
	 * and deleteRows sets it to -1 when no rows remain.
	 */
	private long lastWriteTime = 0;

	/**
	 * Zero bytes written after the header fields, counted in getSizeHeader so the header atom size
	 * matches what writeHeader emits.
	 */
	private int headerPadding = 40;
	/**
	 * File position of the header fields (just past their atom header), recorded by readHeader and
	 * sought back to each time the header is rewritten.
	 */
	private long headerOffset = 0;
	private long tableTimeOffset = 0;
	private long tableTimeIndexOffset = 0;
	private long tableDataOffsets[] = null;

	/**
	 * Reusable buffers; timeCache is an in-memory copy of the whole time table at 4 bytes per
	 * physical slot and is recreated on demand by loadTimeCache.
	 */
	private byte[] rowBuffer = null;
	private byte[] headerBuffer = null;
	private byte[] timeCache = null;
	private byte[] timeIndexCache = null;

	/**
	 * Static and false, so logDebug returns at once, though callers still build their message
	 * strings before the call.
	 */
	private static boolean debugEnabled = false;

	public StatsFileDatabaseLevel()
	{
	}

	@Override
	public int getLevelIndex()
	{
		return levelIndex;
	}

	/**
	 * Releases the cached buffers; each is recreated lazily, the header buffer by readHeader or
	 * writeHeaderData and the time cache by loadTimeCache.
	 */
	@Override
	public void dropIndexData()
	{
		headerBuffer = null;
		rowBuffer = null;
		timeCache = null;
		timeIndexCache = null;
	}

	/**
	 * Binary search over logical rows 0..rowCountCurrent-1, reading each time through the ring
	 * mapping; it relies on times rising with logical row, which writeRow keeps by rejecting
	 * non-increasing times. Like Arrays.binarySearch it returns the logical row on a match, else
	 * -(insertion point + 1); for times 10, 20, 30 and a search for 25, low ends at 2 and it
	 * returns -3.
	 */
	private final int findRow(long dbTime)
	{
		int low = 0;
		int high = (rowCountCurrent-1);

		while (low <= high)
		{
			// The unsigned shift halves the sum without going negative if low+high overflows.
			int mid = (low+high)>>>1;
			long value = readTime(toPhysicalRow(mid));
			if (value < dbTime)
			{
				low = mid+1;
			}
			else if (value <= dbTime)
			{
				// The lower case was ruled out above, so value equals dbTime here.
				return mid;
			}
			else
			{
				high = mid-1;
			}
		}
		return -(low+1);
	}

	@Override
	public boolean findTime(long seconds, StatsFileDatabaseTime statsFileDatabaseTime)
	{
		// The out-parameter is reset to -1/-1 first so a false result always leaves it in that
		// state.
		boolean result = false;

		statsFileDatabaseTime.row = -1;
		statsFileDatabaseTime.time = -1;

		if (rowCountCurrent > 0)
		{
			// Seconds the database rejects return false with no row found.
			if (!database.isValidSecondsTime(seconds))
				return result;

			long dbTime = database.secondsToDBTime(seconds);

			// Loads the whole time table once so the binary search below reads from memory instead
			// of seeking for every probe.
			loadTimeCache();

			long lastTime = readTime(toPhysicalRow(rowCountCurrent-1));

			// if the requested time matches the last row in the db then just return the last row
			if (dbTime == lastTime)
			{
				statsFileDatabaseTime.row = rowCountCurrent-1;
				statsFileDatabaseTime.time = database.dbTimeToSeconds(lastTime);
				result = true;
			}
			// if the requested time is after the last row then we're done
			else if (dbTime > lastTime)
			{
				return result;
			}

			int row = findRow(dbTime);

			// A miss becomes its insertion point, the first row later than the request: times 10,
			// 20, 30 and a request for 25 give -3, so row 2 and time 30. Because dbTime is not
			// after lastTime here, that point is always an existing row.
			statsFileDatabaseTime.row = (row < 0 ? -row-1 : row);
			statsFileDatabaseTime.time = database.dbTimeToSeconds(readTime(toPhysicalRow(statsFileDatabaseTime.row)));

			logDebug(Utils.valueOf("", 15 * 43) + seconds + Severity.toString(-24 - 4, "") + levelIndex + Severity.toString(-16 - -30, "") + statsFileDatabaseTime.row + Utils.valueOf("", 15 * 37) + statsFileDatabaseTime.time + " " + database.path);

			result = true;
		}

		return result;
	}

	/**
	 * Reports row 0 and the time stored at physical slot 0, or false with -1/-1 when the level is
	 * empty.
	 */
	@Override
	public boolean getFirstTime(StatsFileDatabaseTime statsFileDatabaseTime)
	{
		boolean result = false;

		statsFileDatabaseTime.row = -1;
		statsFileDatabaseTime.time = -1;

		if (rowCountCurrent > 0)
		{
			statsFileDatabaseTime.row = 0;
			statsFileDatabaseTime.time = database.dbTimeToSeconds(readTime(statsFileDatabaseTime.row));
			logDebug(Utils.valueOf("", 115 - 79) + levelIndex + Severity.toString(59 * 37, "") + statsFileDatabaseTime.row + Utils.valueOf("", 35 * 5) + statsFileDatabaseTime.time + " " + database.path);
			result = true;
		}

		return result;
	}

	@Override
	public long getLastWriteTime()
	{
		// lastWriteTime is converted as it stands, including the -1 that deleteRows leaves after
		// removing every row.
		long seconds = database.dbTimeToSeconds(lastWriteTime);
		logDebug(Utils.valueOf("", 121 + 53) + levelIndex + Severity.toString(14 - 36, "") + seconds + " " + database.path);

		return seconds;
	}

	@Override
	public boolean deleteRowsAll()
	{
		return deleteRows(0);
	}

	/**
	 * Keeps the first rows logical rows (the oldest) and drops the newer ones, only when the level
	 * is non-empty and rows is below the current count; zero empties the level. Table and time
	 * bytes stay on disk and the next writeRow overwrites them. For 5 rows, deleteRows(3) keeps
	 * logical rows 0 to 2 and sets lastWriteTime to row 2's time, so later writes after that time
	 * are accepted again.
	 */
	@Override
	public boolean deleteRows(int rows)
	{
		boolean result = false;
		if (rowCountCurrent > 0 && rows < rowCountCurrent)
		{
			rowCountCurrent = rows;

			if (rowCountCurrent <= 0)
				this.lastWriteTime = -1;
			else
				this.lastWriteTime = readTime(toPhysicalRow(rowCountCurrent-1));

			// Seeks back to the header and persists the new count and lastWriteTime.
			storageContext.seek(getHeaderOffset());
			writeHeaderData();

			logDebug(Utils.valueOf("", 55 - 5) + rows + Utils.valueOf("", 54 + 63) + levelIndex + " " + database.path);

			result = true;
		}

		return result;
	}

	@Override
	public boolean getLastTime(StatsFileDatabaseTime statsFileDatabaseTime)
	{
		boolean result = false;

		statsFileDatabaseTime.row = -1;
		statsFileDatabaseTime.time = -1;

		// Picks the physical slot of the newest row: rowCountCurrent-1 while the ring is not full,
		// otherwise the slot just before ringStart, wrapping to rowCountMax-1 when ringStart is 0.
		// The slot number itself is reported as the row.
		if (rowCountCurrent > 0)
		{
			if (rowCountCurrent < rowCountMax)
			{
				statsFileDatabaseTime.row = rowCountCurrent-1;
			}
			else if (ringStart == 0)
			{
				statsFileDatabaseTime.row = rowCountMax-1;
			}
			else
			{
				statsFileDatabaseTime.row = ringStart-1;
			}

			statsFileDatabaseTime.time = database.dbTimeToSeconds(readTime(statsFileDatabaseTime.row));
			logDebug(Utils.valueOf("", 25 * 19) + levelIndex + Severity.toString(478 / 74, "") + statsFileDatabaseTime.time + " " + database.path);
			result = true;
		}

		return result;
	}

	@Override
	public boolean getTime(int row, StatsFileDatabaseTime statsFileDatabaseTime)
	{
		boolean result = false;

		statsFileDatabaseTime.row = -1;
		statsFileDatabaseTime.time = -1;

		if (rowCountCurrent > 0)
		{
			// Rows at or past the current count return false with -1/-1; the accepted row is then
			// passed to readTime as a slot number.
			if (row >= rowCountCurrent)
				return result;

			statsFileDatabaseTime.row = row;
			statsFileDatabaseTime.time = database.dbTimeToSeconds(readTime(statsFileDatabaseTime.row));
			logDebug(Utils.valueOf("", 57 * 55) + row + Utils.valueOf("", -4 - 38) + levelIndex + Utils.valueOf("", 572 / 167) + statsFileDatabaseTime.row + Severity.toString(49 * 33, "") + statsFileDatabaseTime.time + " " + database.path);
			result = true;
		}

		return result;
	}

	/**
	 * Copies the times of logical rows startRow onward into times[0..] as seconds and returns how
	 * many were copied. A negative count, or one reaching the end, is clamped to the rows left:
	 * with 10 rows, startRow 7 and count 5 it copies 3. It returns 0 without touching times when
	 * the clamped count is not positive or times is too short.
	 */
	@Override
	public int getTimes(int startRow, int count, long times[])
	{
		int resultRows = 0;

		if (startRow >= rowCountCurrent)
			return resultRows;

		if (count < 0 || startRow+count >= rowCountCurrent)
			count = rowCountCurrent - startRow;

		if (count <= 0 || count > times.length)
			return resultRows;

		loadTimeCache();

		for(int row=0; row < count; row++)
		{
			int logicalRow = startRow+row;
			int physicalRow = toPhysicalRow(logicalRow);
			long dbTime = readTime(physicalRow);

			times[row] = database.dbTimeToSeconds(dbTime);
			if (row == 0)
				logDebug(Severity.toString(52 - 45, "") + startRow + Utils.valueOf("", 567 / 123) + count + Severity.toString(37 * 47, "") + levelIndex + Utils.valueOf("", 1241 / 234) + physicalRow + Severity.toString(10 + 34, "") + dbTime + Severity.toString(41 * 33, "") + times[row] + " " + database.path);
			resultRows++;
		}

		return resultRows;
	}

	/**
	 * Reads the 4-byte time of a physical slot, from timeCache when loaded (both position helpers
	 * compute slot * 4) or else by seeking into the time table; a failed file read is logged and
	 * gives -1.
	 */
	private final long readTime(int row)
	{
		long result = -1;
		if (timeCache != null)
		{
			int offset = (int)timeIndexEntryPosition(row, false);
			result = BufferUtils.byteArrayToLong(timeCache, offset, 4);
		}
		else
		{
			try
			{
				storageContext.seek(timeEntryOffset(row));
				result = storageContext.readLong(4);
			}
			catch(Exception ex)
			{
				logError(Severity.toString(2 + 89, "") + row + Severity.toString(89 + 119, "") + levelIndex + " " + database.path, ex);
			}
		}

		return result;
	}

	// maps a logical row to its slot in the ring buffer
	private final int toPhysicalRow(int logicalRow)
	{
		// Logical rows at or past the current count map to -1; otherwise with rowCountMax 100 and
		// ringStart 98, logical row 3 maps to slot 1.
		if (logicalRow >= rowCountCurrent)
			return -1;

		return (logicalRow + ringStart) % rowCountMax;
	}

	/**
	 * Reads the entire time table, 4 * rowCountMax bytes from tableTimeOffset, only when no cache
	 * exists, and returns true only when it allocated one; read errors are logged.
	 */
	private final boolean loadTimeCache()
	{
		boolean result = false;

		if (timeCache == null)
		{
			timeCache = new byte[4 * rowCountMax];
			try
			{
				storageContext.seek(timeEntryOffset(0));
				storageContext.read(this.timeCache);
			}
			catch (Exception ex)
			{
				logError(Severity.toString(-2 - -19, "") + levelIndex + " " + database.path, ex);
			}

			result = true;
		}

		return result;
	}

	/**
	 * writeRow calls this after changing a time entry, so the next lookup reloads from the file.
	 */
	private final void clearTimeCache()
	{
		timeCache = null;
	}

	private final void clearTimeIndexCache()
	{
		timeIndexCache = null;
	}

	/**
	 * Sizes the table offset array from tableCount, so it must run after tableCount is known and
	 * before readTableData records any offset.
	 */
	protected void init()
	{
		tableDataOffsets = new long[tableCount];
	}

	@Override
	public int getRowStorageSize()
	{
		// Bytes per row in one table, for example 10 fields * 3 bytes = 30.
		return fieldCount * bytesPerField;
	}

	/**
	 * Expects the storage positioned at the header fields, as readLevel leaves it after the header
	 * atom, and records that spot as headerOffset. It decodes eleven 4-byte ints and one 8-byte
	 * time, 52 bytes in all; on an error it logs, and the fields read so far keep their new
	 * values.
	 */
	protected void readHeader()
	{
		headerOffset = storageContext.getFilePointer();

		try
		{
			int pos = 0;

			if (headerBuffer == null)
				headerBuffer = new byte[getSizeHeaderFields()];

			storageContext.read(headerBuffer, 0, headerBuffer.length);

			this.version = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.flags = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.levelIndex = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.rowCountMax = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.fieldCount = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.tableCount = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.bytesPerField = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.timeIncrement = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.ringStart = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.rowCountCurrent = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.timeIndexFactor = BufferUtils.byteArrayToInt(headerBuffer, pos, 4);
			pos += 4;

			this.lastWriteTime = BufferUtils.byteArrayToLong(headerBuffer, pos, 8);
			pos += 8;

			// Reallocates tableDataOffsets, so the header atom has to be read before any data atom
			// or the offsets recorded for them would be replaced.
			this.init();
		}
		catch(Exception ex)
		{
			logError(Utils.valueOf("", -42 - 47) + levelIndex + " " + database.path, ex);
		}
	}

	/**
	 * Writes at the current position, so callers seek to headerOffset first or, in writeHeader,
	 * sit just after the atom header; the encoding order must stay identical to readHeader.
	 */
	protected void writeHeaderData()
	{
		try
		{
			int pos = 0;

			if (headerBuffer == null)
				headerBuffer = new byte[getSizeHeaderFields()];

			BufferUtils.intToByteArray(version, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(flags, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(levelIndex, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(rowCountMax, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(fieldCount, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(tableCount, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(bytesPerField, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(timeIncrement, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(ringStart, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(rowCountCurrent, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.intToByteArray(timeIndexFactor, headerBuffer, pos, 4);
			pos += 4;

			BufferUtils.longToByteArray(lastWriteTime, headerBuffer, pos, 8);
			pos += 8;

			storageContext.write(headerBuffer, 0, pos);

		}
		catch (Exception ex)
		{
			logError(Utils.valueOf("", 17 * 49) + levelIndex + " " + database.path, ex);
		}
	}

	/**
	 * Writes the header atom: an 8-byte atom header, the 52 field bytes and the padding, matching
	 * getSizeHeader.
	 */
	protected void writeHeader()
	{
		int headerSize = getSizeHeader();
		try
		{
			StatsFileDatabaseUtils.writeAtom(this.storageContext, Severity.toString(34 - 27, ""), headerSize);
			writeHeaderData();
			storageContext.writePadding(this.headerPadding);
		}
		catch (Exception ex)
		{
			logError(Severity.toString(-32 - 54, "") + levelIndex + " " + database.path, ex);
		}
	}

	public static int getSizeHeaderFields()
	{
		int size = 0;
		// The per-field byte counts add up to 52 and must match both the read and write sequences.
		size += 4; // version
		size += 4; // flags
		size += 4; // levelIndex
		size += 4; // rowCountMax
		size += 4; // fieldCount
		size += 4; // tableCount
		size += 4; // bytesPerField
		size += 4; // timeIncrement
		size += 4; // ringStart
		size += 4; // rowCountCurrent
		size += 4; // timeIndexFactor
		size += 8; // lastWriteTime
		return size;
	}

	/**
	 * With the default padding this is 8 + 52 + 40 = 100 bytes.
	 */
	protected int getSizeHeader()
	{
		int size = 0;
		size += 8; // atom
		size += getSizeHeaderFields();
		size += this.headerPadding;
		return size;
    }

	/**
	 * Only notes where the time index starts; its contents are not read.
	 */
	protected void readTableTimeIndex()
	{
		this.tableTimeIndexOffset = storageContext.getFilePointer();
	}

	/**
	 * Writes an atom header followed by zero bytes filling the rest of the time index atom.
	 */
	protected void writeEmptyTableTimeIndex()
	{
		int timeIndexTableSize = getSizeTableTimeIndex();
		try
		{
			StatsFileDatabaseUtils.writeAtom(this.storageContext, Severity.toString(28 - -57, ""), timeIndexTableSize);
			storageContext.writePadding(timeIndexTableSize - 8);
		}
		catch (Exception ex)
		{
			logError(Severity.toString(-57 - -11, "") + levelIndex + " " + database.path, ex);
		}
	}

	/**
	 * One 4-byte entry per timeIndexFactor slots plus one; 1000 rows with factor 10 give 101
	 * entries, so 8 + 404 = 412 bytes.
	 */
	protected int getSizeTableTimeIndex()
	{
		int size = 0;
		size += 8; // atom
		size += 4 * (rowCountMax/timeIndexFactor + 1);
		return size;
	}

	protected void readTableTime()
	{
		this.tableTimeOffset = storageContext.getFilePointer();
	}

	protected void writeEmptyTableTime()
	{
		int tableTimeSize = getSizeTableTime();
		try
		{
			StatsFileDatabaseUtils.writeAtom(this.storageContext, Severity.toString(109 - 8, ""), tableTimeSize);
			storageContext.writePadding(tableTimeSize - 8);
		}
		catch (Exception ex)
		{
			logError(Utils.valueOf("", 20 - 33) + levelIndex + " " + database.path, ex);
		}
	}

	/**
	 * One 4-byte time per physical slot; 1000 rows need 8 + 4000 = 4008 bytes.
	 */
	protected int getSizeTableTime()
	{
		int size = 0;
		size += 8; // atom
		size += 4 * rowCountMax;
		return size;
	}

	/**
	 * Records where a data table starts; index is the order in which data atoms appear in the
	 * level.
	 */
	protected void readTableData(int index)
	{
		this.tableDataOffsets[index] = storageContext.getFilePointer();
	}

	protected void writeEmptyTableData()
	{
		int tableDataSize = getSizeTableData();
		try
		{
			StatsFileDatabaseUtils.writeAtom(this.storageContext, Severity.toString(35 * 41, ""), tableDataSize);
			storageContext.writePadding(tableDataSize - 8);
		}
		catch (Exception ex)
		{
			logError(Severity.toString(-29 - -59, "") + levelIndex + " " + database.path, ex);
		}
	}

	/**
	 * 1000 rows of 10 fields at 3 bytes give 8 + 30000 = 30008 bytes per table.
	 */
	protected int getSizeTableData()
	{
		int size = 0;
		size += 8; // atom
		size += (rowCountMax * fieldCount * bytesPerField);
		return size;
	}

	/**
	 * Writes the level atom and its children in the order readLevel expects, the header before any
	 * data table, so offsets are found again when the file is reopened.
	 */
	protected void writeLevelEmpty()
	{
		int levelSize = getSize();

		StatsFileDatabaseUtils.writeAtom(this.storageContext, Utils.valueOf("", -7 - 55), levelSize);
		writeHeader();
		writeEmptyTableTime();
		writeEmptyTableTimeIndex();
		for(int i = 0; i < tableCount; i++)
		{
			writeEmptyTableData();
		}
	}

	/**
	 * Full level size including its own atom header; with the examples above and two tables, 8 +
	 * 100 + 4008 + 412 + 2 * 30008 = 64544 bytes.
	 */
	protected int getSize()
	{
		int size = 0;

		size += 8; // atom
		size += getSizeHeader();
		size += getSizeTableTime();
		size += getSizeTableTimeIndex();
		size += tableCount * getSizeTableData();

		return size;
	}

	/**
	 * Expects the storage positioned just past the level atom header and reads child atoms one by
	 * one, recording where each known kind begins. After each child it seeks past that child's
	 * data, so unknown atoms are skipped, and it stops once the bytes consumed reach header.size
	 * or no further atom can be read. The local tableCount counts data atoms as they appear; every
	 * path returns 0.
	 */
	protected long readLevel(StatsFileDatabaseAtomHeader header)
	{
		long startOffset = this.storageContext.getFilePointer();
		int tableCount = 0;

		while(true)
		{
			StatsFileDatabaseAtomHeader dataAtomHeader = StatsFileDatabaseUtils.readAtom(this.storageContext);
			if (dataAtomHeader == null)
			{
				return 0;
			}

			long atomDataOffset = this.storageContext.getFilePointer();

			if (Severity.toString(38 - 7, "").equals(dataAtomHeader.atomId))
				readHeader();
			else if (Utils.valueOf("", 917 / 221).equals(dataAtomHeader.atomId))
				readTableTime();
			else if (Utils.valueOf("", 787 / 113).equals(dataAtomHeader.atomId))
				readTableTimeIndex();
			else if (Utils.valueOf("", 11 - 43).equals(dataAtomHeader.atomId))
				readTableData(tableCount++);

			// skip to the next sibling atom
			this.storageContext.seek(atomDataOffset+dataAtomHeader.size);

			// stop at the end of the level atom
			if ((this.storageContext.getFilePointer() - startOffset) >= header.size)
			{
				break;
			}
		}

		return 0;
	}

	private final long getHeaderOffset() { return this.headerOffset; }

	/**
	 * File offset of a physical row in one table: the table start plus row times the row size.
	 */
	private final long tableRowOffset(int tableIndex, int physicalRow)
	{
		return tableRowPosition(tableIndex, physicalRow, true);
	}

	private final long tableRowPosition(int tableIndex, int phyicalRow, boolean offsetFlag)
	{
		long basePos = (offsetFlag ? this.tableDataOffsets[tableIndex] : 0);
		return basePos + (phyicalRow * bytesPerField * fieldCount);
	}

	private final long timeEntryOffset(int physicalRow)
	{
		return timeEntryPosition(physicalRow, true);
	}

	/**
	 * Each time entry is 4 bytes, so the shift by 2 gives row * 4.
	 */
	private final long timeEntryPosition(int rowTime, boolean offsetFlag)
	{
		long basePos = (offsetFlag ?  this.tableTimeOffset : 0);
		return basePos + (rowTime << 2);
	}

	/**
	 * writeRow passes the index entry number, physicalRow / timeIndexFactor, not a slot.
	 */
	private final long timeIndexEntryOffset(int physicalRow)
	{
		return timeIndexEntryPosition(physicalRow, true);
	}

	private final long timeIndexEntryPosition(int physicalRow, boolean offsetFlag)
	{
		long basePos = (offsetFlag ? this.tableTimeIndexOffset : 0);
		return basePos + (physicalRow << 2);
	}

	/**
	 * Copies raw row bytes of one table into buf at bufOffset, starting at a logical row; a
	 * negative rows means all rows from there to the newest. It returns false without reading when
	 * the table or start row is out of range or buf is too short.
	 */
	@Override
	public boolean readRows(int tableIndex, int logicalRow, int rows, byte[] buf, int bufOffset)
	{
		boolean result = false;

		if (tableIndex < tableCount && logicalRow >= 0 && logicalRow < rowCountCurrent)
		{
			if (rows < 0)
			{
				rows = rowCountCurrent - logicalRow;
			}

			int rowSizeBytes = (fieldCount * bytesPerField);
			int requestSize = rows * rowSizeBytes;

			if (bufOffset + requestSize <= buf.length)
			{
				logDebug(Utils.valueOf("", 35 * 9) + logicalRow + Severity.toString(79 + 42, "") + rows + Utils.valueOf("", 27 - -10) + levelIndex);

				int rowsRemaining = rows;
				int rowOffset = bufOffset;
				int physicalRow = toPhysicalRow(logicalRow);

				// if the number of rows to read goes over a ring buffer boundary then
				// split the read into a read from the physical row to the end of the buffer
				// and a second read from the start of the buffer for the remaining rows
				if (physicalRow + rows >= rowCountMax)
				{
					long startPos = tableRowOffset(tableIndex, physicalRow);
					int rowCount1 = (rowCountMax - physicalRow);

					storageContext.seek(startPos);
					storageContext.readRow(buf, rowOffset, rowSizeBytes * rowCount1);
					rowOffset += (rowSizeBytes * (rowCountMax - physicalRow));

					physicalRow = 0;
					rowsRemaining = rows - rowCount1;
				}

				long startPos = tableRowOffset(tableIndex, physicalRow);
				storageContext.seek(startPos);
				storageContext.readRow(buf, rowOffset, rowSizeBytes * rowsRemaining);
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean writeRow(long seconds, int[] values)
	{
		// Wraps the values as a single table, so the length check in the main writeRow passes only
		// when tableCount is 1.
		int[][] tableValues = new int[1][];
		tableValues[0] = values;
		return writeRow(seconds, tableValues);
	}

	/**
	 * Appends a row at the slot after the newest, refusing a non-positive time, a time not after
	 * lastWriteTime, or a values array whose length differs from tableCount. Per table it encodes
	 * bytesPerField bytes per field, writes zero for missing fields and ignores extra ones; then
	 * it writes the time entry, any index entry, the counters and finally the header. An exception
	 * before the header rewrite leaves the header's counts on disk as they were.
	 */
	@Override
	public boolean writeRow(long seconds, int[][] values)
	{
		boolean result = false;

		long dbTime = database.secondsToDBTime(seconds);

		if (dbTime <= 0)
			return result;

		if (dbTime <= lastWriteTime)
			return result;

		if (tableCount != values.length)
			return result;

		if (this.rowBuffer == null)
			rowBuffer = new byte[fieldCount * bytesPerField];

		logDebug(Utils.valueOf("", 53 * 33) + seconds + Utils.valueOf("", 101 - 80) + levelIndex);

		// When full this is the oldest slot: with 100 slots and ringStart 5, (5 + 100) % 100 = 5
		// is overwritten.
		int physicalRow = (ringStart+rowCountCurrent)%rowCountMax;
		for(int tableIndex=0; tableIndex < values.length; tableIndex++)
		{
			int[] tableValues = values[tableIndex];
			int offset = 0;
			for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
			{
				if (fieldIndex < tableValues.length)
					BufferUtils.intToByteArray(tableValues[fieldIndex], rowBuffer, offset, bytesPerField);
				else
					BufferUtils.intToByteArray(0, rowBuffer, offset, bytesPerField);
				offset += bytesPerField;
			}
			long fileOffset = tableRowOffset(tableIndex, physicalRow);
			storageContext.seek(fileOffset);
			storageContext.writeRow(rowBuffer);
		}

		// The time entry is about to change, so the cached copy is dropped first.
		clearTimeCache();

		long fileOffset = timeEntryOffset(physicalRow);
		storageContext.seek(fileOffset);
		storageContext.writeField(dbTime,4);
		lastWriteTime = dbTime;

		// Only every timeIndexFactor-th slot gets an index entry; with factor 10, slot 30 writes
		// entry 3.
		if ((physicalRow % timeIndexFactor) == 0)
		{
			int rowTimeIndex = physicalRow / timeIndexFactor;
			clearTimeIndexCache();
			fileOffset = timeIndexEntryOffset(rowTimeIndex);
			storageContext.seek(fileOffset);
			storageContext.writeField(dbTime,4);
		}

		rowCountCurrent++;

		// Once full, the count stays at the maximum and ringStart moves up one so logical row 0 is
		// the next-oldest row.
		if (rowCountCurrent > rowCountMax)
		{
			rowCountCurrent = rowCountMax;
			ringStart = (++ringStart % rowCountMax);
		}

		storageContext.seek(getHeaderOffset());
		writeHeaderData();

		result = true;

		return result;
	}

	@Override
	public int getRowCountMax() { return this.rowCountMax; }

	/**
	 * The setters change memory only; sizes derive from them, so they must be set before
	 * writeLevelEmpty and are persisted only when the header is written.
	 */
	@Override
	public void setRowCountMax(int rowCountMax) { this.rowCountMax = rowCountMax; }

	@Override
	public int getFieldCount() { return this.fieldCount; }

	@Override
	public void setFieldCount(int fieldCount) { this.fieldCount = fieldCount; }

	@Override
	public int getTableCount() { return this.tableCount; }

	@Override
	public void setTableCount(int tableCount) { this.tableCount = tableCount; }

	@Override
	public int getBytesPerField() { return this.bytesPerField; }

	@Override
	public void setBytesPerField(int bytesPerField) { this.bytesPerField = bytesPerField; }

	@Override
	public int getTimeIncrement() { return this.timeIncrement; }

	@Override
	public void setTimeIncrement(int timeIncrement) { this.timeIncrement = timeIncrement; }

	@Override
	public int getTimeIndexFactor() { return this.timeIndexFactor; }

	@Override
	public void setTimeIndexFactor(int timeIndexFactor) { this.timeIndexFactor = timeIndexFactor; }

	@Override
	public int getRowCountCurrent() { return this.rowCountCurrent; }

	@Override
	public int getVersion() { return this.version; }

	@Override
	public int getFlags() { return this.flags; }

	/**
	 * Returns immediately unless debugEnabled is set; the text is passed to the logger at debug
	 * level.
	 */
	public static void logDebug(String s)
	{
		if (!debugEnabled)
			return;

		String msg = Utils.valueOf("", 704 / 179) + s;
		WMSLoggerFactory.getLogger(null).debug(s);
	}

	/**
	 * Each helper passes the given text to the logger obtained with a null argument, at its own
	 * level.
	 */
	public static void logInfo(String s)
	{
		String msg = Utils.valueOf("", 84 + 121) + s;
		WMSLoggerFactory.getLogger(null).info(s);
	}

	public static void logWarn(String s)
	{
		String msg = Utils.valueOf("", 45 - 23) + s;
		WMSLoggerFactory.getLogger(null).warn(s);
	}

	public static void logError(String s)
	{
		String msg = Severity.toString(70 + 77, "") + s;
		WMSLoggerFactory.getLogger(null).error(s);
	}

	/**
	 * Also passes the throwable on, so the logger can record the exception with the message.
	 */
	public static void logError(String s, Throwable t)
	{
		String msg = Severity.toString(39 - -14, "") + s;
		WMSLoggerFactory.getLogger(null).error(s, t);
	}

	@Override
	public String toString()
	{
		String str = Severity.toString(39 - 25, "") + this.database.path+"\n";
		switch(this.levelIndex)
		{
			case 0:
				str += Utils.valueOf("", 410 / 110);
				break;
			case 1:
				str += Utils.valueOf("", 29 * 3);
				break;
			case 2:
				str += Severity.toString(47 * 31, "");
				break;
			case 3:
				str += Severity.toString(2 + 3, "");
				break;
			default:
				str += Utils.valueOf("", 57 * 37) + this.levelIndex + Severity.toString(263 / 63, "");
				break;
		}

		str += Utils.valueOf("", 966 / 202) + this.rowCountMax+"\n";
		str += Utils.valueOf("", 59 + 36) + this.fieldCount+"\n";
		str += Utils.valueOf("", 8 - -22) + this.tableCount+"\n";
		str += Utils.valueOf("", -62 - -39) + this.bytesPerField+"\n";
		str += Utils.valueOf("", 25 * 5) + this.timeIncrement+"\n";
		str += Utils.valueOf("", -21 - 49) + this.ringStart+"\n";
		str += Severity.toString(9 * 61, "") + this.rowCountCurrent+"\n";
		str += Severity.toString(787 / 134, "") + this.timeIndexFactor+"\n";
		str += Utils.valueOf("", 53 * 23) + this.lastWriteTime+"\n";

		return str;
	}
}
