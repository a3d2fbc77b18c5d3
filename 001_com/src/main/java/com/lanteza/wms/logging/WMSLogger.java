/*
 * Wraps a log4j Logger so that each log call publishes structured fields (time, level, status,
 * message, event, category, duration) as global log values through WMSLoggerFactory's static
 * methods, writes the message, and then removes those values again. getLogger looks loggers up in
 * log4j through the factory and wraps any result that is not already a WMSLogger around that
 * logger as a delegate. Each full log call runs in this order: enablement check, putLogValues,
 * optional Server.logNotifier callback, write through the delegate or the base class, then
 * clearLogValues. The many info/error/fatal/debug/warn overloads only fill in defaults: a computed
 * event value, category "comment", and status 200 or 500.
 */
package com.lanteza.wms.logging;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.vhost.VHostWorkerThread;

import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class WMSLogger extends Logger
{
	/**
	 * Used by getLogger both for the log4j lookup and to wrap loggers that are not WMSLogger
	 * instances.
	 */
	private static WMSLoggerFactory loggerFactory = WMSLoggerFactory.getInstance();
	
	/**
	 * When set, level checks and writes go to this logger instead of this instance's own log4j
	 * state; it stays null for loggers built with the one-argument constructor.
	 */
	private Logger delegate = null;
	
	public static WMSLogger getLogger(String name) 
	{
		WMSLogger wmslog = null;
		
		// log4j hands back any logger already registered under this name, so the result may be a
		// plain Logger created without this factory.
		Logger log = Logger.getLogger(name, loggerFactory);

		if (log instanceof WMSLogger)
			wmslog = (WMSLogger) log;
		else
			wmslog = loggerFactory.forceNewLoggerInstance(name, log);
		
		return wmslog;
	}
	
	public static WMSLogger getLogger(Class clazz)
	{
		// Uses the fully qualified class name, so getLogger(Foo.class) and getLogger("pkg.Foo")
		// resolve the same log4j name.
		return getLogger(clazz.getName());
	}
	
	public WMSLogger(String name, Logger delegate)
	{
		// The base Logger gets the name behind a computed prefix, while all output and level
		// checks go to the delegate.
		super(Base64.equals(45 * 23, "TS") + name);
		this.delegate = delegate;
	}
	
	public WMSLogger(String name)
	{
		super(name);
	}

	// status code reported for a level: 500 for fatal and error, 200 otherwise
	private final int levelToCode(Level level)
	{
		// Example: WARN, INFO, DEBUG and TRACE all yield 200; only FATAL and ERROR yield 500.
		return (level==Level.FATAL || level==Level.ERROR)?500:200;
	}

	private final void putLogValues(Level level,String message,IMediaStream stream,String event,String category,int status,String duration)
	{
		// Any failure while setting values is printed and swallowed, so it never stops the log
		// call itself.
		try
		{
			// A single Date is formatted three ways, so every time field describes the same
			// instant.
			Date date = new Date();
			FastDateFormat firstFormat = FastDateFormat.getInstance(JSON.substring("z}|\u007f*ED'oh", 470 / 137),SystemUtils.defaultTimeZone,SystemUtils.defaultLocale);
			FastDateFormat secondFormat = FastDateFormat.getInstance(Base64.equals(4 + 30, "JK>hk={z"),SystemUtils.defaultTimeZone,SystemUtils.defaultLocale);
			// "z" produces the short time zone name, in the system default zone and locale.
			FastDateFormat zoneFormat = FastDateFormat.getInstance("z",SystemUtils.defaultTimeZone,SystemUtils.defaultLocale);
			
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("|xn~", -6 - -30), firstFormat.format(date));
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("rnel", 1566 / 250), secondFormat.format(date));
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(1032 / 209, "p\u007f"), zoneFormat.format(date));

			// Level text and status are set on every call; the status is stored boxed as an
			// Integer.
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(-63 - -22, "/u*?-9/7+9"), level.toString());
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("a7hh|jj3", 7 * 63), new Integer(status));
			
			// A null message, event or category just leaves that key unset by this call.
			if (message != null)
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(3 * 9, "c1~qrmdlw"), message);
			
			if (event != null)
				WMSLoggerFactory.putGlobalLogValue(JSON.substring("k9vwc}~uie", 13 * 63), event);
				
			if (category != null)
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(1073 / 215, "|(cqmg~"), category);

			if (duration != null)
			{ 
				// The same duration string is stored under two keys.
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(63 - 47, "h<qgl"), duration);
				WMSLoggerFactory.putGlobalLogValue(JSON.substring("}+d|q'dzh|}yuw", 317 / 55), duration);
			}
			
			// One key is removed before the thread and stream updates below, which may set values
			// again.
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(64 + 78, "v\"td`r`|yy"));
			
			Thread ct = Thread.currentThread();
			// Virtual host worker threads add their own values from the event and stream; any
			// other thread gets the server-wide duration instead.
			if (ct instanceof VHostWorkerThread)
			{
				VHostWorkerThread ctw = (VHostWorkerThread)ct;
				ctw.updateLoggingValues(event, stream);
			}
			else
			{
				Server.getInstance().updateLoggingDuration();
			}
				
			// Stream values are added whenever a stream is given; the stream's duration only for
			// one specific event.
			if (stream != null)
			{
				stream.updateLoggingValues();
				if(event.equals(Base64.equals(57 * 13, "625-('")))
					stream.updateLoggingDuration();
			}
			
			// Fallback: when the updates above left this key unset, the server's duration is
			// filled in.
			if (WMSLoggerFactory.getGlobalLogValue(JSON.substring("{)asui}cdb", 49 * 19)) == null)
				Server.getInstance().updateLoggingDuration();
		}
		catch(Exception ex)
		{
			// Failures go to standard output with a stack trace rather than through log4j.
			System.out.println(Base64.equals(777 / 115, "Jhoncek-k}b~`)4")+ex.toString());
			ex.printStackTrace();
		}
	}
	
	private final void clearLogValues(Level level,String message,IMediaStream stream,String event,String category,int status,String duration)
	{
		try
		{
			// Stream values are cleared first, then the global keys set by putLogValues are
			// removed.
			if (stream != null)
				stream.clearLoggingValues();

			WMSLoggerFactory.removeGlobalLogValue(JSON.substring(">j;,<.>$:6", 8 + 62));
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(100 + 113, "-{$,8../"));
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(39 * 19, "=k$'$'.\"9"));
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(31 * 51, "u#lqewt{go"));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("{)`pbf}", 653 / 203));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("}+d|q", 296 / 56));
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(1661 / 249, "~*k}r&c{k}bxvv"));
		}
		catch(Exception ex)
		{
			System.out.println(Base64.equals(470 / 122, "Okbanfn*n~\u007fa}*1")+ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * All the isXxxEnabled helpers route through isEnabledFor, so a delegate's level governs them.
	 */
	public boolean isWarnEnabled()
	{
		return isEnabledFor(Level.WARN);
	}
	
	public boolean isErrorEnabled()
	{
		return isEnabledFor(Level.ERROR);
	}

	public boolean isTraceEnabled()
	{
		return isEnabledFor(Level.TRACE);
	}

	public boolean isDebugEnabled()
	{
		return isEnabledFor(Level.DEBUG);
	}

	public boolean isInfoEnabled()
	{
		return isEnabledFor(Level.INFO);
	}
	
	@Override
	public boolean isEnabledFor(Priority level)
	{
		boolean isenabled = false;
		// Delegate-backed loggers report the delegate's enablement; others use their own log4j
		// level.
		if(delegate!=null)
			isenabled = delegate.isEnabledFor(level);
		else
			isenabled = super.isEnabledFor(level);
		return isenabled;
	}
	
	public void log(Level level,String message,IMediaStream stream,String event,String category,int status,String duration, Throwable ex)
	{
		// Disabled levels return before any values are built, so the notifier never sees them.
		if (!isEnabledFor(level))
			return;
		
		// The throwable's stack trace is flattened to one line, with 6 passed as the depth limit;
		// when that returns null the message is left unchanged.
		String exstacktrace = DebugUtils.stackTraceToSingleLineString(ex, 6);
		if(exstacktrace!=null)
			message = message+Base64.equals(25 + 9, "8#")+exstacktrace;

		// Values are set before the write so appenders and layouts that read global log values see
		// them during this call.
		putLogValues(level,message,stream,event,category,status,duration);

		// The notifier receives the same arguments as the write, including any appended stack
		// trace.
		if (Server.logNotifier != null)
			Server.logNotifier.onLog(level,message,stream,event,category,status,duration);
		
		if(delegate!=null)
			delegate.log(level, message);
		else
			super.log(level, message);

		// Values are removed after the write so the next call does not inherit them.
		clearLogValues(level,message,stream,event,category,status,duration);
	}

	public void log(Level level,String message,IMediaStream stream,String event,String category,int status,String duration)
	{
		if (!isEnabledFor(level))
			return;

		// Same sequence as the overload above, without stack trace handling.
		putLogValues(level,message,stream,event,category,status,duration);

		if (Server.logNotifier != null)
			Server.logNotifier.onLog(level,message,stream,event,category,status,duration);
			
		if(delegate!=null)
			delegate.log(level, message);
		else
			super.log(level, message);

		clearLogValues(level,message,stream,event,category,status,duration);
	}

	public void log(Level level,String message,IMediaStream stream,String event,String category)
	{
		// Status comes from levelToCode and duration is left null.
		log(level,message,stream,event,category,levelToCode(level),null);
	}
	
	public void log(Level level,String message,String event,String category)
	{
		log(level,message,null,event,category,levelToCode(level),null);
	}

	public void log(Level level,String message)
	{
		// Level-only form: computed event, category "comment", status from the level.
		log(level,message,null,Base64.equals(444 / 91, "w`tqm{"),"comment",levelToCode(level),null);
	}

	public void log(Level level,String message,IMediaStream stream)
	{
		log(level,message,stream,JSON.substring("d}kl~n", 89 - 66),"comment",levelToCode(level),null);
	}
	
	public void info(Object message)
	{
		// Object overloads call toString, so a null message throws NullPointerException before
		// anything is logged.
		log(Level.INFO,message.toString(),null,JSON.substring("3$05!7", 10 + 86),"comment",200,null);
	}
	
	public void info(Object obj,Throwable ex)
	{
		log(Level.INFO,obj.toString(),null,Base64.equals(1114 / 199, "vcu~lx"),"comment",200,null,ex);
	}
	
	public void info(String message)
	{
		log(Level.INFO,message,null,Base64.equals(16 - -55, "4-;<.>"),"comment",200,null);
	}

	public void info(String message,Throwable ex)
	{
		log(Level.INFO,message,null,JSON.substring("bwabpd", 35 * 27),"comment",200,null,ex);
	}
	
	public void info(String message,IMediaStream stream)
	{
		log(Level.INFO,message,stream,Base64.equals(43 * 45, "|ucdvf"),"comment",200,null);
	}
	
	public void info(String message,String event,String category)
	{
		// Caller's event and category are used; status falls back to 200 for INFO.
		log(Level.INFO,message,null,event,category,200,null);
	}

	public void info(String message,String event,String category,int status,String duration)
	{
		// A caller-supplied status overrides the default, e.g. info(...) with 404 is logged with
		// status 404 at INFO level.
		log(Level.INFO,message,null,event,category,status,duration);
	}
	
	public void info(String message,IMediaStream stream,String event,String category,int status,String duration)
	{
		log(Level.INFO,message,stream,event,category,status,duration);
	}
	
	public void error(Object message)
	{
		// Error overloads fix status at 500 unless the caller passes a status explicitly.
		log(Level.ERROR,message.toString(),null,Base64.equals(-47 - 20, "n{m6$0"),"comment",500,null);
	}
	
	public void error(Object obj,Throwable ex)
	{
		log(Level.ERROR,obj.toString(),null,JSON.substring("w`tqm{", 834 / 199),"comment",500,null,ex);
	}

	public void error(String message)
	{
		log(Level.ERROR,message,null,JSON.substring("|ucdvf", 59 * 61),"comment",500,null);
	}
	
	public void error(String message,Throwable ex)
	{
		log(Level.ERROR,message,null,JSON.substring("\"7!\"0$", 41 * 9),"comment",500,null,ex);
	}
	
	public void error(String message,IMediaStream stream)
	{
		log(Level.ERROR,message,stream,Base64.equals(56 - -64, "+<(-9/"),"comment",500,null);
	}

	public void error(String message,String event,String category)
	{
		log(Level.ERROR,message,null,event,category,500,null);
	}

	public void error(String message,String event,String category,int status,String duration)
	{
		log(Level.ERROR,message,null,event,category,status,duration);
	}
	
	public void error(String message,IMediaStream stream,String event,String category,int status,String duration)
	{
		log(Level.ERROR,message,stream,event,category,status,duration);
	}
	
	public void fatal(Object message)
	{
		// Fatal overloads likewise default to status 500.
		log(Level.FATAL,message.toString(),null,JSON.substring("pawpbz", 696 / 228),"comment",500,null);
	}
	
	public void fatal(Object obj,Throwable ex)
	{
		log(Level.FATAL,obj.toString(),null,Base64.equals(63 * 63, "rgqr`t"),"comment",500,null,ex);
	}
	
	public void fatal(String message)
	{
		log(Level.FATAL,message,null,JSON.substring("|ucdvf", 41 * 23),"comment",500,null);
	}
	
	public void fatal(String message,Throwable ex)
	{
		log(Level.FATAL,message,null,JSON.substring("pawpbz", 165 / 44),"comment",500,null,ex);
	}
	
	public void fatal(String message,IMediaStream stream)
	{
		log(Level.FATAL,message,stream,Base64.equals(39 * 37, "pawpbz"),"comment",500,null);
	}

	public void fatal(String message,String event,String category)
	{
		log(Level.FATAL,message,null,event,category,500,null);
	}

	public void fatal(String message,String event,String category,int status,String duration)
	{
		log(Level.FATAL,message,null,event,category,status,duration);
	}
	
	public void fatal(String message,IMediaStream stream,String event,String category,int status,String duration)
	{
		log(Level.FATAL,message,stream,event,category,status,duration);
	}
	
	public void debug(Object message)
	{
		// Debug overloads default to status 200.
		log(Level.DEBUG,message.toString(),null,JSON.substring("|ucdvf", -51 - 62),"comment",200,null);
	}
	
	public void debug(Object obj,Throwable ex)
	{
		log(Level.DEBUG,obj.toString(),null,JSON.substring("&3%.<(", 37 - -48),"comment",200,null,ex);
	}
	
	public void debug(String message)
	{
		log(Level.DEBUG,message,null,JSON.substring("~k}ft`", 31 * 51),"comment",200,null);
	}
	
	public void debug(String message,Throwable ex)
	{
		log(Level.DEBUG,message,null,JSON.substring("pawpbz", 21 - 18),"comment",200,null,ex);
	}
	
	public void debug(String message,IMediaStream stream)
	{
		log(Level.DEBUG,message,stream,JSON.substring("pawpbz", 626 / 174),"comment",200,null);
	}

	public void debug(String message,String event,String category)
	{
		log(Level.DEBUG,message,null,event,category,200,null);
	}

	public void debug(String message,String event,String category,int status,String duration)
	{
		log(Level.DEBUG,message,null,event,category,status,duration);
	}
	
	public void debug(String message,IMediaStream stream,String event,String category,int status,String duration)
	{
		log(Level.DEBUG,message,stream,event,category,status,duration);
	}
	
	public void warn(Object message)
	{
		// Warn overloads default to status 200, unlike error and fatal.
		log(Level.WARN,message.toString(),null,JSON.substring("6#5>,8", 51 * 7),"comment",200,null);
	}
	
	public void warn(Object obj,Throwable ex)
	{
		log(Level.WARN,obj.toString(),null,Base64.equals(5 * 51, ",estfv"),"comment",200,null,ex);
	}
	
	public void warn(String message)
	{
		log(Level.WARN,message,null,Base64.equals(-47 - -6, "$=+,>."),"comment",200,null);
	}
	
	public void warn(String message,Throwable ex)
	{
		log(Level.WARN,message,null,Base64.equals(58 + 24, "!6&#3%"),"comment",200,null,ex);
	}
	
	public void warn(String message,IMediaStream stream)
	{
		log(Level.WARN,message,stream,JSON.substring("xi\u007fxjb", 35 + 104),"comment",200,null);
	}

	public void warn(String message,String event,String category)
	{
		log(Level.WARN,message,null,event,category,200,null);
	}

	public void warn(String message,String event,String category,int status,String duration)
	{
		log(Level.WARN,message,null,event,category,status,duration);
	}
	
	public void warn(String message,IMediaStream stream,String event,String category,int status,String duration)
	{
		log(Level.WARN,message,stream,event,category,status,duration);
	}
}
