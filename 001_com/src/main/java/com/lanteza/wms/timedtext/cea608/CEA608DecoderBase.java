/*
 * Holds what every CEA-608 decoder of a stream shares: the CEA608ToTimedTextConverter that parses
 * the data, the listeners that receive its results, and the logging settings. The decoder
 * registers itself as the parser's error handler, so parser warnings and errors come back here and
 * are logged under a single message limit. notifyCaptionsAdded and notifyXDSAdded pass decoded
 * captions and XDS commands to every listener, and the setters forward the field, XDS and verbose
 * switches to the parser.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the CEA-608 byte pairs of a stream to a CEA608ToTimedTextConverter and hands the decoded
 * captions and XDS packets to the registered listeners.
 */
public abstract class CEA608DecoderBase implements ICEA608Decoder, ICEA608TimedTextParserErrorHandler
{
	private static final Class<CEA608DecoderBase> logClass = CEA608DecoderBase.class;

	protected IMediaStream stream = null;
	protected CEA608ToTimedTextConverter parser = new CEA608ToTimedTextConverter();
	protected long lastCaptionDTS = 0;
	protected int idleTimeToFlushDecoder = 250;
	protected boolean log608AsRaw = false;
	protected boolean log608AsSCC = false;
	protected int maximumWarnMessages = 20;
	/**
	 * Warnings and errors share this counter, and nothing here resets it.
	 */
	protected int numLogMessages = 0;

	/**
	 * Guarded by its own monitor; notification works on a copy of it.
	 */
	private List<ICEA608CaptionListener> captionListeners = new ArrayList<ICEA608CaptionListener>();

	public CEA608DecoderBase(IMediaStream stream)
	{
		this.stream = stream;
		// Registering itself here routes the parser's messages into handleParserWarning and
		// handleParserError.
		parser.setParserErrorHandler(this);
		if (stream != null)
			parser.setContextStr(stream.getContextStr());
	}

	@Override
	public IMediaStream getStream()
	{
		return stream;
	}

	public void addCaptionListener(ICEA608CaptionListener listener)
	{
		synchronized (captionListeners)
		{
			captionListeners.add(listener);
		}
	}

	protected void notifyCaptionsAdded(ArrayList<TimedTextEntry> captions)
	{
		// Notification iterates a copy, so listeners added during a call do not disturb it.
		for (ICEA608CaptionListener listener : getCaptionListeners())
		{
			try
			{
				listener.onCaptionsAdded(this, captions);
			}
			catch (Exception e)
			{
				// An exception from one listener is logged and the remaining listeners still get
				// the captions.
				WMSLoggerFactory.getLogger(logClass).error("CEA608DecoderBase.notifyCaptionsAdded: " + listener, e);
			}
		}
	}

	protected void notifyXDSAdded(ArrayList<XDSCommand> xdsCommands)
	{
		for (ICEA608CaptionListener listener : getCaptionListeners())
		{
			try
			{
				listener.onXDSAdded(this, xdsCommands);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(logClass).error("CEA608DecoderBase.notifyXDSAdded: " + listener, e);
			}
		}
	}

	private final List<ICEA608CaptionListener> getCaptionListeners()
	{
		synchronized (captionListeners)
		{
			return new ArrayList<ICEA608CaptionListener>(captionListeners);
		}
	}

	// parser messages are logged until maximumWarnMessages of them have been (no limit when it is 0 or less)
	@Override
	public void handleParserWarning(CEA608ToTimedTextConverter converter, String message)
	{
		// With the default limit of 20, messages 1 to 20 are logged and the 21st and later are
		// dropped; a limit of 0 logs everything.
		if (maximumWarnMessages > 0 && numLogMessages >= maximumWarnMessages)
			return;
		numLogMessages++;
		WMSLoggerFactory.getLogger(logClass).warn(getContextStr() + message);
	}

	@Override
	public void handleParserError(CEA608ToTimedTextConverter converter, String message)
	{
		if (maximumWarnMessages > 0 && numLogMessages >= maximumWarnMessages)
			return;
		numLogMessages++;
		WMSLoggerFactory.getLogger(logClass).error(getContextStr() + message);
	}

	private final String getContextStr()
	{
		// The ": " separator is added only when there is a stream.
		return stream == null ? "" : stream.getContextStr() + ": ";
	}

	public void setEnableField1(boolean enable)
	{
		// Field 1 is index 0 in the parser.
		parser.setFieldEnabled((short)0, enable);
	}

	public void setEnableField2(boolean enable)
	{
		// Field 2 is index 1 in the parser.
		parser.setFieldEnabled((short)1, enable);
	}

	public void setXDSParsingEnabled(boolean xdsParsingEnabled)
	{
		parser.setXDSParsingEnabled(xdsParsingEnabled);
	}

	public void setVerboseLogging(boolean verboseLogging)
	{
		parser.setDebugVerboseParsing(verboseLogging);
	}

	public void setIdleTimeToFlushDecoder(int idleTimeToFlushDecoder)
	{
		this.idleTimeToFlushDecoder = idleTimeToFlushDecoder;
	}

	public void setLog608AsRaw(boolean log608AsRaw)
	{
		this.log608AsRaw = log608AsRaw;
	}

	public void setLog608AsSCC(boolean log608AsSCC)
	{
		this.log608AsSCC = log608AsSCC;
	}

	public void setMaximumWarnMessages(int maximumWarnMessages)
	{
		// A value of 0 or less removes the limit on logged parser messages.
		this.maximumWarnMessages = maximumWarnMessages;
	}
}
