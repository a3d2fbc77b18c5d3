/*
 * Writes characters to a text file named by basePath and mediaName through one FileWriter kept
 * behind fileLock. init builds the File, and setAppend decides before open whether existing
 * content is kept. The char and String write methods delegate to the writer while it is open.
 * Their failures are logged and swallowed even though the methods declare IOException.
 */
package com.lanteza.io;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DirectTextFileWriter implements ITextWriter 
{
    private static final Class<DirectTextFileWriter> loggerClass = DirectTextFileWriter.class;

	protected IApplicationInstance appInstance;
	protected IMediaStream stream;
	protected String basePath;
	protected String mediaName;
	protected File file;
	protected String fullPath;

	protected Object fileLock = new Object();
	protected FileWriter fileWriter = null;
	/**
	 * Read only by open, so changing it affects the next open, not the writer already in use.
	 */
	protected boolean append = false;
	
	public DirectTextFileWriter()
	{
	}

	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName)
	{
		this.appInstance = appInstance;
		this.stream = stream;
		this.basePath = basePath;
		this.mediaName = mediaName;
		
		file = new File(basePath, mediaName);
		fullPath = file.getAbsolutePath();
	}

	public void open() throws IOException
	{
		synchronized (fileLock)
		{
			if (fileWriter != null)
				close();
			
			// With append false the file is created or truncated to empty; with true, new text
			// goes after the existing content.
			fileWriter = new FileWriter(file.getAbsolutePath(), append);
		}
	}

	/**
	 * Closing flushes any characters the FileWriter still buffers, so text may not reach the file
	 * before this.
	 */
	public void close() throws IOException 
	{
		synchronized (fileLock)
		{
			if (fileWriter!=null)
				fileWriter.close();
			fileWriter = null;
		}
	}

	public boolean isOpen()
	{
		boolean isOpen = false;
		synchronized (fileLock)
		{
			isOpen = (fileWriter!=null);
		}
		return isOpen;
	}

	public String getBasePath()
	{
		return basePath;
	}

	public String getMediaName()
	{
		return mediaName;
	}

    public boolean exists()
    {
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
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(33 * 59, ""), e);
		}
		
		return 0L;
    }

    public long length()
    {
		try
		{
	    	return file.length();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", -6 - -12), e);
		}
    	
    	return 0L;
    }

	public String getPath()
	{
		return fullPath;
	}

	public void write(byte[] buffer, int offset, int length)
	{		
	}

	public boolean isAppend()
	{
		return append;
	}

	public void setAppend(boolean append)
	{
		this.append = append;
	}

	public void write(char[] cbuf) throws IOException
	{
		// A null array throws NullPointerException here, before any locking.
		write(cbuf, 0, cbuf.length);
	}

	public void write(char[] cbuf, int off, int len) throws IOException
	{
		try
		{
			synchronized (fileLock)
			{
				// Writes while closed are silently dropped.
				if (fileWriter != null)
				{
					fileWriter.write(cbuf, off, len);
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions from the writer, IOException included, stop here and are not rethrown.
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 59 * 7), e);
		}
	}

	public void write(String str) throws IOException
	{
		// Writes the whole string; a null str fails on length() before any locking.
		write(str, 0, str.length());
	}

	public void write(String str, int off, int len) throws IOException
	{
		try
		{
			synchronized (fileLock)
			{
				if (fileWriter != null)
				{
					fileWriter.write(str, off, len);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(-50 - -51, ""), e);
		}
	}
}
