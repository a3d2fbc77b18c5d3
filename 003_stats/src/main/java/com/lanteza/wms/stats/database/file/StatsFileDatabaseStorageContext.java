/*
 * Wraps one RandomAccessFile and keeps running totals of the traffic through it: reads add to
 * readSize and readCount, and writes add to writeSize and writeCount. setFileIO must supply the
 * file before seek, skip, reads or writes do anything useful. Until then getFilePointer returns 0.
 * The fixed-size methods stage values in the shared 8-byte tmp array, which StatsFileDatabaseUtils
 * also uses for headers. Most methods catch every exception, log it and return 0 or their nominal
 * size. The read and write overloads instead pass IOException on to the caller.
 */
package com.lanteza.wms.stats.database.file;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class StatsFileDatabaseStorageContext
{
    /**
     * Shared by all instances and never written here, so it stays all zeros; writePadding writes
     * slices of it.
     */
    private static byte[] paddingBuffer = new byte[5 * 1024];
    /**
     * Public so StatsFileDatabaseUtils can stage headers in it. Its 8-byte length caps every vsize
     * argument at 8.
     */
    public byte[] tmp = new byte[8];
	private RandomAccessFile fileIO = null;
	/**
	 * These are int totals, so byte counts past Integer.MAX_VALUE wrap negative.
	 */
	private int readSize = 0;
	private int readCount = 0;
	private int writeSize = 0;
	private int writeCount = 0;

	public StatsFileDatabaseStorageContext()
	{
	}

	public long getFilePointer()
	{
		try
		{
			if(fileIO == null)
				return 0;
			return fileIO.getFilePointer();
		}
		catch (Exception e)
		{
			logError(Utils.valueOf("", 0x4f + 0x5c), e);
		}
		return 0;
	}

	public void seek(long pos)
	{
		try
		{
			// With no file set this throws NullPointerException, which is caught and logged like
			// an I/O failure.
			fileIO.seek(pos);
		}
		catch (Exception e)
		{
			logError(Severity.toString(-5 -28, ""), e);
		}
	}

	public int readInt()
	{
		int tmpval = 0;

		try
		{
			// RandomAccessFile.readInt reads 4 big-endian bytes. At end of file it throws
			// EOFException, which is logged, and the method returns 0 with the counters unchanged.
			tmpval = fileIO.readInt();
			readSize += 4;
			readCount += 1;
		}
		catch(Exception e)
		{
			logError(Utils.valueOf("", 0x61 + 0x31), e);
		}

		return tmpval;
	}

	/**
	 * Reads vsize bytes, at most 8, into tmp and converts them with BufferUtils.byteArrayToLong.
	 * On any exception it returns 0.
	 */
	public long readLong(int vsize)
	{
		long tmpval = 0;
		
		try
		{
			int read = fileIO.read(tmp, 0, vsize);
			tmpval = BufferUtils.byteArrayToLong(tmp, 0, vsize);
			readSize += vsize;
			readCount += 1;
		}
		catch(Exception e)
		{
			logError(Utils.valueOf("", 0x63 - 0x2c), e);
		}

		return tmpval;
	}

	public long readLong()
	{
		long tmpval = 0;

		try
		{
			tmpval = fileIO.readLong();
			readSize += 8;
			readCount += 1;
		}
		catch(Exception e)
		{
			logError(Utils.valueOf("", 0x0d * 0x0f), e);
		}

		return tmpval;
	}
	
	/**
	 * Moves the pointer by seeking rather than reading, and returns the distance actually moved:
	 * from 100 with skipBy 16 it seeks to 116 and returns 16. RandomAccessFile allows seeking past
	 * the end, and a target below zero throws, so that case returns 0.
	 */
	public int skip(int skipBy)
	{
		int canSkipBy = 0;

		try
		{
			long filePointer = getFilePointer();
			fileIO.seek(filePointer + skipBy);
			canSkipBy = (int) (getFilePointer() - filePointer);
		}
		catch(Exception e)
		{
			logError(Utils.valueOf("", 0x03 - 0x07), e);
		}

		return canSkipBy;
	}
	
	public void readRow(byte[] buffer, int off, int len)
	{
        try
        {
    		fileIO.read(buffer, off, len);
    		readSize += buffer.length;
    		readCount += 1;
        }
        catch(Exception e)
        {
			logError(Utils.valueOf("", 0x0d -0x30), e);
        }
	}

	public int writeRow(byte values[])
	{
        try
        {
		    fileIO.write(values, 0, values.length);
		    writeSize += values.length;
		    writeCount += 1;
        }
		catch(Exception e)
        {
			logError(Severity.toString(362 / 116, ""), e);
        }

        return values.length;
	}

	/**
	 * Fills the first vsize bytes of tmp from value and writes them. It returns vsize whether or
	 * not the write succeeded.
	 */
	public int writeField(long value, int vsize)
	{
	    BufferUtils.longToByteArray(value, tmp, 0, vsize);
		try
		{
			fileIO.write(tmp, 0, vsize);
			writeSize += vsize;
			writeCount += 1;
		}
		catch(Exception e)
		{
			logError(Utils.valueOf("", -0x07 - -0x0a), e);
		}
	    
	    return vsize;
	}

	public int writeInt(int value)
	{
	    BufferUtils.intToByteArray(value, tmp, 0, 4);
		try
		{
			fileIO.write(tmp, 0, 4);
			writeSize += 4;
			writeCount += 1;
		}
		catch(Exception e)
		{
			logError(Utils.valueOf("", 0x07 * 0x27), e);
		}

	    return 4;
	}
	
	public int writeLong(long value)
	{
	    BufferUtils.longToByteArray(value, tmp, 0, 8);
		try
		{
			fileIO.write(tmp, 0, 8);
			writeSize += 8;
			writeCount += 1;
		}
		catch(Exception e)
		{
			logError(Severity.toString(0x29 * 0x1f, ""), e);
		}

	    return 8;
	}
	
	/**
	 * Writes size zero bytes in chunks no larger than paddingBuffer: 12000 becomes 5120, 5120 and
	 * 1760, adding 3 to writeCount. The do-while means size 0 still issues and counts one empty
	 * write. It returns the requested size even after a failure.
	 */
	public int writePadding(int size)
	{
		int totalSize = size;
		try
		{
			do
			{
				// This local shadows the field, which is why the field is updated through
				// this.writeSize.
				int writeSize = size;
				if (writeSize > paddingBuffer.length)
					writeSize = paddingBuffer.length;
				fileIO.write(paddingBuffer, 0, writeSize);
				this.writeSize += writeSize;
				writeCount += 1;
				size -= writeSize;
			} while (size > 0);
		}
		catch (Exception e)
		{
			logError(Utils.valueOf("", 0x49f / 0x0f7), e);
		}
		return totalSize;
	}

	public int read(byte b[]) throws IOException 
	{
		return read(b, 0, b.length);
	}

	public int read(byte b[], int off, int len) throws IOException 
	{
		int totalBytesRead = 0;
		if (fileIO != null)
		{
			totalBytesRead = fileIO.read(b, off, len);
			readCount += 1;
			readSize += len;			
		}
		return totalBytesRead;
	}

	public void write(byte b[]) throws IOException 
	{
		write(b, 0, b.length);
	}
    
	public void write(byte b[],int off, int len) throws IOException 
	{
		if (fileIO != null)
		{
			fileIO.write(b, off, len);
			writeSize += len;
			writeCount += 1;
		}
	}

	public RandomAccessFile getFileIO()
	{
		return fileIO;
	}

	public void setFileIO(RandomAccessFile fileIO)
	{
		this.fileIO = fileIO;
	}

	public int getReadSize()
	{
		return readSize;
	}

	public int getReadCount()
	{
		return readCount;
	}

	public int getWriteSize()
	{
		return writeSize;
	}

	public int getWriteCount()
	{
		return writeCount;
	}
	
	public static void logDebug(String message)
	{
		String fullmessage = Utils.valueOf("", 0x1bd / 0x47) + message;
		WMSLoggerFactory.getLogger(null).info(message);
	}

	public static void logInfo(String message)
	{
		String fullmessage = Utils.valueOf("", 0x51c / 0xc6) + message;
		WMSLoggerFactory.getLogger(null).info(message);
	}

	public static void logWarn(String message)
	{
		String fullmessage = Utils.valueOf("", 0x2c9 / 0xd5) + message;
		WMSLoggerFactory.getLogger(null).warn(message);
	}

	public static void logError(String message)
	{
		String fullmessage = Utils.valueOf("", 0x2d + 0x71) + message;
		WMSLoggerFactory.getLogger(null).error(message);
	}

	public static void logError(String message, Throwable e)
	{
		String fullmessage = Utils.valueOf("", 0x27 * 0x03) + message;
		WMSLoggerFactory.getLogger(null).error(message, e);
	}
}
