/*
 * Reads characters from a text file named by basePath and mediaName, keeping one FileReader behind
 * fileLock. init builds the File, open creates the reader, read and ready delegate to it, and
 * close releases it. exists, length and lastModified query the File and need only init.
 */
package com.lanteza.io;

import com.lanteza.util.Base64;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DirectTextFileReader implements ITextReader 
{
    private static final Class<DirectTextFileReader> loggerClass = DirectTextFileReader.class;

	protected IApplicationInstance appInstance;
	protected IMediaStream stream;
	protected String basePath;
	protected String mediaName;
	protected File file;
	protected String fullPath;

	protected Object fileLock = new Object();
	protected FileReader fileReader = null;
	
	public DirectTextFileReader()
	{
	}
	
	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName)
	{
		this.appInstance = appInstance;
		this.stream = stream;
		this.basePath = basePath;
		this.mediaName = mediaName;
		
		// The path is joined directly from basePath and mediaName, without any lookup through the
		// stream.
		file = new File(basePath, mediaName);
		fullPath = file.getAbsolutePath();
	}
	
	public void open() throws IOException
	{
		synchronized (fileLock)
		{
			if (fileReader != null)
				close();
			
			// Throws FileNotFoundException if the file is missing; the bytes are decoded with the
			// platform default charset.
			fileReader = new FileReader(file);
		}
	}

	public int read(char[] buf, int off, int len) throws IOException 
	{
		synchronized (fileLock)
		{
			// A closed reader yields 0, while end of file yields -1 from FileReader, so callers
			// can tell the two apart.
			if (fileReader==null)
				return 0;
			return fileReader.read(buf, off, len);
		}
	}

	public boolean ready() throws IOException 
	{
		synchronized (fileLock)
		{
			// Reports false while closed instead of throwing.
			if (fileReader==null)
				return false;
			return fileReader.ready();
		}
	}

	public void close() throws IOException 
	{
		synchronized (fileLock)
		{
			if (fileReader!=null)
				fileReader.close();
			fileReader = null;
		}
	}

	public boolean isOpen()
	{
		boolean isOpen = false;
		synchronized (fileLock)
		{
			isOpen = (fileReader!=null);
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
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(123 + 79, ""), e);
		}
		
		// Returned only after a logged failure.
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
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(-24 - 58, ""), e);
		}
    	
    	return 0L;
    }

	public String getPath()
	{
		return fullPath;
	}

}
