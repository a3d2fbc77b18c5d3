/*
 * Tests that a WMSLogger writes each record through log4j appenders and also reports it to the
 * server-wide log notifier with its event, category, status and duration. capture attaches a
 * recording appender to the logger under test and installs a notifier on the static
 * Server.logNotifier. After each test, restore clears the notifier, detaches the appender and
 * resets the logger's level. This keeps state held in static fields and in the log4j logger
 * hierarchy from leaking into the next test.
 */
package com.lanteza.wms.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

// The record's fields (date, level, event, category ...) go to the log4j MDC under hidden keys, and the
// hidden date pattern stops that step (WMSLogger.putLogValues), so the tests read what the log notifier
// and the appenders get.
public class WMSLoggerTest
{
	/**
	 * One "LEVEL message" entry for each event the appender receives.
	 */
	private final List<String> written = new ArrayList<String>();
	/**
	 * One space-separated line for each notifier call: level, message, event, category, status,
	 * duration.
	 */
	private final List<String> notified = new ArrayList<String>();

	/**
	 * Keeps only the level and rendered message; requiresLayout returns false, so it needs no
	 * layout.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton()
	{
		@Override
		protected void append(LoggingEvent event)
		{
			written.add(event.getLevel() + " " + event.getRenderedMessage());
		}

		@Override
		public void close()
		{
		}

		@Override
		public boolean requiresLayout()
		{
			return false;
		}
	};

	/**
	 * The logger the appender was added to, so restore can detach it; it stays null if a test
	 * never called capture.
	 */
	private Logger logged = null;

	// the appender and the log notifier take what the logger writes
	private <T extends Logger> T capture(T appenderHolder)
	{
		logged = appenderHolder;
		logged.addAppender(appender);
		// The notifier is static, so it is replaced for the whole server until restore sets it
		// back to null.
		Server.logNotifier = new ILogNotify()
		{
			@Override
			public void onLog(Level level, String message, IMediaStream stream, String event, String category, int status, String duration)
			{
				notified.add(level + " " + message + " " + event + " " + category + " " + status + " " + duration);
			}
		};
		// Returns its argument typed as the caller's logger class, so the caller can keep using
		// it.
		return appenderHolder;
	}

	@After
	public void restore()
	{
		Server.logNotifier = null;
		if (logged != null)
		{
			logged.removeAppender(appender);
			// A null level makes the logger inherit from its parent again, undoing the setLevel
			// calls in the tests.
			logged.setLevel(null);
		}
	}

	@Test
	public void recordGoesThroughLog4jWithItsEventValuesToTheNotifier()
	{
		WMSLogger logger = capture(WMSLoggerFactory.getLogger(WMSLoggerTest.class));
		logger.info("stream published", "publish", "stream", 200, "1.5");
		logger.error("stream lost", "unpublish", "stream");
		logger.warn("slow disk");

		assertEquals("[INFO stream published, ERROR stream lost, WARN slow disk]", written.toString());
		assertEquals("INFO stream published publish stream 200 1.5", notified.get(0));
		// An error given no status reports 500 and a null duration.
		assertEquals("ERROR stream lost unpublish stream 500 null", notified.get(1));
		// A warn given no event or category ends with event "comment", status 200 and a null
		// duration.
		assertTrue(notified.get(2), notified.get(2).endsWith(" comment 200 null"));
	}

	@Test
	public void disabledLevelWritesNothingAndNotifiesNoOne()
	{
		WMSLogger logger = capture(WMSLoggerFactory.getLogger(WMSLoggerTest.class));
		// Under WARN, the info and debug calls reach neither the appender nor the notifier.
		logger.setLevel(Level.WARN);
		logger.info("hidden", "connect", "session");
		logger.debug("hidden");
		logger.error("shown");

		assertEquals("[ERROR shown]", written.toString());
		// Only the error call reaches the notifier, so it is gated by the same level as the
		// appender.
		assertEquals(1, notified.size());
	}

	@Test
	public void loggerOverAPlainLog4jLoggerWritesThroughItAndKeepsItsLevel()
	{
		Logger plain = Logger.getLogger("com.lanteza.wms.logging.plain");
		capture(plain);
		// The level is set on the plain log4j logger before the WMSLogger of the same name is
		// fetched.
		plain.setLevel(Level.WARN);
		WMSLogger logger = WMSLogger.getLogger("com.lanteza.wms.logging.plain");
		logger.info("below the plain level");
		logger.warn("to the plain appenders");

		assertEquals("[WARN to the plain appenders]", written.toString());
	}

	@Test
	public void exceptionIsAppendedToTheMessageOnOneLine()
	{
		WMSLogger logger = capture(WMSLoggerFactory.getLogger(WMSLoggerTest.class));
		logger.error("write failed", new IOException("disk full"));

		String message = written.get(0);
		assertTrue(message, message.startsWith("ERROR write failed"));
		assertTrue(message, message.contains("java.io.IOException: disk full at com.lanteza.wms.logging.WMSLoggerTest"));
		// The stack trace is joined onto the message line with no newline.
		assertEquals(-1, message.indexOf('\n'));
		// The notifier gets the exception text too.
		assertTrue(notified.get(0).contains("disk full"));
	}
}
