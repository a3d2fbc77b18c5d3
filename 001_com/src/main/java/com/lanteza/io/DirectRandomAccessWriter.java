/*
 * Writes bytes into a media file that the media stream resolves, keeping one random-access handle
 * behind randomFileLock for open, close, seek, pointer queries and writes. init must run before
 * open and before exists, length or lastModified, because it sets the File they use. Errors in
 * seek, write and the metadata queries are logged and swallowed; only open and close throw
 * IOException.
 */
package com.lanteza.io;

import com.lanteza.util.Base64;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DirectRandomAccessWriter implements IRandomAccessWriter2 
{
    private static final Class<DirectRandomAccessWriter> loggerClass = DirectRandomAccessWriter.class;
	
	protected String basePath = "";
	protected String mediaName = "";
	protected String mediaExtension = "";
	protected String fullPath = "";
	protected File file = null;
	protected RandomAccessFile randomFile = null;
	protected Object randomFileLock = new Object();
	protected int direction = 1;
	protected boolean sentSeekError = false;

	protected IOPerformanceCounter streamIOPerformanceCounter = null;
	protected IOPerformanceCounter clientIOPerformanceCounter = null;

	public DirectRandomAccessWriter()
	{
	}

    public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName, String mediaExtension)
    {
    	this.basePath = basePath;

    	this.mediaName = mediaName;
    	this.mediaExtension = mediaExtension;

    	// The stream looks up the target from the name, extension and query string; basePath is
    	// kept only for getBasePath.
    	file = stream.getStreamFileForRead(mediaName, mediaExtension, stream.getQueryStr());
    	fullPath = file.getAbsolutePath();
    }
    
	public long getFilePointer()
	{
		try
		{
			synchronized (randomFileLock)
			{
				if (randomFile != null)
				{
					return randomFile.getFilePointer();
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(40 - -23, ""), e);
		}
		
		return 0;
	}

	public void seek(long pos) 
	{
		try
		{
			// Negative positions clamp to 0, and with no open handle the call does nothing.
			if (pos < 0)
				pos = 0;
			synchronized (randomFileLock)
			{
				if (randomFile != null)
				{
					randomFile.seek(pos);
				}
			}
		}
		catch (Exception e)
		{
			// Report a seek error, with the media name, only once
			if (sentSeekError == false)
			{
				// The flag is never cleared by open or close, so one logged failure silences every
				// later one on this object.
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 913 / 158)+
														mediaName+
														JSON.substring("", -6 - -2), e);
				sentSeekError = true;
			}
		}
	}

	/**
	 * Writes at the current file pointer. With no handle open the bytes are dropped, and an I/O
	 * failure is only logged, so the caller cannot tell that a write failed.
	 */
	public void write(byte[] buffer, int offset, int len)
	{
		try
		{
			synchronized (randomFileLock)
			{
				if (randomFile != null)
				{
					randomFile.write(buffer, offset, len);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 33 - -38), e);
		}
	}

	public void open() throws IOException
	{
		synchronized (randomFileLock)
		{
			// Reopening closes the previous handle first; the monitor is re-entrant, so close can
			// take randomFileLock again.
			if (randomFile != null)
				close();
			
			randomFile = new WowzaRandomAccessFile(new File(fullPath), JSON.substring("", 62 - -28));
		}
	}

	public void close() throws IOException
	{
		synchronized (randomFileLock)
		{
			if (randomFile != null)
				randomFile.close();
			randomFile = null;
		}
	}

	public boolean isOpen()
	{
		boolean isOpen = false;
		synchronized (randomFileLock)
		{
			isOpen = (randomFile != null);
		}
		return isOpen;
	}
    
    public int getDirecton()
    {
    	return direction;
    }
    
    public void setDirecton(int direction)
    {
    	this.direction = direction;
    }
    
    public String getBasePath()
    {
    	return basePath;
    }
    
    public String getMediaName()
    {
    	return mediaName;
    }
    
    public String getMediaExtension()
    {
    	return mediaExtension;
    }
    
    public boolean exists()
    {
    	// Queries the File from init rather than the handle, so it answers while closed.
    	return file.exists();
    }

    public long lastModified()
    {
		try
		{
			return file.lastModified();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 19 * 9), e);
		}
		
		// Returned only after a logged failure.
		return 0;
    }
    
    public long length()
    {
		try
		{
			return file.length();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", -37 + 78), e);
		}
    	
    	return 0;
    }
    
	public String getPath()
	{
		return fullPath;
	}

	public void setClientIOTracker(IOPerformanceCounter clientIOPerformanceCounter)
	{
		this.clientIOPerformanceCounter = clientIOPerformanceCounter;
	}
	
	public void setStreamIOTracker(IOPerformanceCounter streamIOPerformanceCounter)
	{
		this.streamIOPerformanceCounter = streamIOPerformanceCounter;
	}
	
}
