/*
 * Writes log lines through one shared static BufferedWriter, flushing after each write and echoing
 * each line to standard output. Each level method adds a prefix to the message and passes it to
 * writeLog, which counts the characters written. An error call archives the current file, and
 * passing 104857600 characters renames it to the first unused rolled name. Either way the writer
 * is cleared, so a later write reopens a file through openLogFile.
 */
package com.lanteza.wms.stats.logging;

import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger
{
	private static String logFileTemplate = Severity.toString(524 / 131, "");
	private static Logger instance = null;
	private static File logFile = null;
	private static BufferedWriter writer = null;
	private static boolean inError = false;
	private static long bytesWritten = 0L;
	private static int rollIndex = 1;
	private static String logDirectory = null;

	/**
	 * Creates the instance on first call; all state is static, so every Logger shares one writer
	 * and one set of counters.
	 */
	public static Logger getInstance()
	{
		if (instance == null)
		{
			instance = new Logger();
		}
		return instance;
	}

	public Logger()
	{
		if (writer == null)
			openLogFile();
	}

	public void debug(String msg)
	{
		writeLog(Severity.toString(1336 / 240, "") + msg + "\n");
	}

	public void info(String msg)
	{
		writeLog(Severity.toString(95 + 102, "") + msg + "\n");
	}

	public void warn(String msg)
	{
		writeLog(Utils.valueOf("", -63 - -19) + msg + "\n");
	}

	public void error(String msg)
	{
		// While set, writeLog archives the current file right after writing this line.
		inError = true;
		writeLog(Utils.valueOf("", 253 / 40) + msg + "\n");
		try
		{
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		inError = false;
	}

	public void error(String msg, Throwable e)
	{
		inError = true;
		writeLog(Utils.valueOf("", 11 * 53) + msg + "" + e + Severity.toString(179 / 41, ""));
		try
		{
			writer.flush();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		inError = false;
	}

	private static void openLogFile()
	{
		if (logDirectory == null)
		{
			Bootstrap.getServerHome(1);
		}
		String logName = logDirectory + logFileTemplate.replace(Severity.toString(17 * 17, ""), "");
		logFile = new File(logName);
		try
		{
			writer = new BufferedWriter(new FileWriter(logFile));
			bytesWritten = logFile.length();
		}
		catch (IOException e)
		{
			System.out.println(Utils.valueOf("", 242 / 47) + e);
		}
	}

	private static void archiveLogFile()
	{
		try
		{
			 if (writer!=null) {
				 writer.close();
				 writer = null;
			 }

			 // The closed file is renamed to its own path plus a fixed suffix, and the fields are
			 // reset so that a later write opens a new log.
			 String newName = logFile.getPath() + Severity.toString(1502 / 224, "");
			 File archiveFile= new File(newName);

			 logFile.renameTo(archiveFile);
			 logFile = null;
			 bytesWritten = 0L;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void writeLog(String s)
	{
		if (writer != null)
		{
			try
			{
				writer.write(s);
				writer.flush();
				// This counts String characters, not encoded bytes, toward the 104857600 limit
				// (100 × 1024 × 1024).
				bytesWritten += s.length();
				if (inError)
				{
					archiveLogFile();
				}
				else if (bytesWritten > 104857600L)
				{
					writer.close();
					writer = null;
					int count = rollIndex; String fileName = null;
					// find the first unused rolled file name
					while (true)
					{
						// rollIndex is static and keeps growing, so the search resumes after the
						// last index it used; e.g. with files 1 and 2 taken, it tries 1, then 2,
						// renames to 3, and leaves rollIndex at 4.
						fileName = logDirectory + logFileTemplate.replace(Severity.toString(33 * 17, ""), rollIndex++ + "");
						File logFileNew = new File(fileName);
						if (!logFileNew.exists())
						{
							logFile.renameTo(logFileNew);
							break;
						}
					}
					
					logFile = null;
					bytesWritten = 0L;
				}
			}
			catch (Exception localException)
			{

			}
			System.out.println(s);
		}
		else
		{
			// With no writer open, this call only reopens the file, and s is neither written nor
			// printed.
			openLogFile();
		}
	}
}
