/*
 * Holds a push publisher's settings and applies them. init stores the source, then feeds the
 * profile map and then the stream map through load. load consumes the keys this class handles and
 * hands each other key to a matching public setter found by reflection. Because stream settings
 * load last, a key set in both maps ends with its stream value. resetConnection is disconnect
 * followed by connect.
 */
package com.lanteza.wms.pushpublish.model;

import com.lanteza.util.Base64;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.PushPublishUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

// what every push publisher shares: its source stream, destination, debug flags and the profile
// and stream map settings, which are handed to the implementation's setters by name
public abstract class PushPublishBase implements IPushPublish
{
	public class SendingPerformance
	{
		private IOPerformanceCounter counter = new IOPerformanceCounter();

		/**
		 * Each call counts one outgoing message of the given byte count.
		 */
		public void incrementBytesOut(long bytes)
		{
			counter.incrementMessagesOut(bytes, 1);
		}
	}

	public static final int DEFAULT_RECONNECTWAITTIME = 3000;

	protected IApplicationInstance appInstance = null;
	protected IMediaStream srcStream = null;
	protected String srcStreamName = null;
	protected String dstStreamName = null;
	protected String hostname = "";
	/**
	 * Stays -1 until a port is loaded; -1 is also stored for a port given as text that is not an
	 * integer.
	 */
	protected int port = -1;
	protected InetAddress inetAddr = null;
	protected int pushPublishType = 0;
	protected int reconnectWaitTime = DEFAULT_RECONNECTWAITTIME;
	protected boolean sendOriginalTimecodes = false;
	protected long originalTimecodeThreshold = 0;
	protected boolean pushPublishStreamDebug = false;
	protected boolean debugLog = false;
	protected WMSProperties properties = new WMSProperties();
	protected SendingPerformance sendingPerfomance = new SendingPerformance();

	public void init(IApplicationInstance appInstance, String srcStreamName, IMediaStream srcStream, HashMap<String, String> profileProperties, HashMap<String, String> streamProperties, boolean debugLog)
	{
		this.appInstance = appInstance;
		this.srcStreamName = srcStreamName;
		this.srcStream = srcStream;
		// The destination name defaults to the source name until a map sets it.
		setDstStreamName(srcStreamName);
		this.pushPublishStreamDebug = debugLog;
		setDebugLog(debugLog);

		// Stream entries go in after profile entries, so they win for any key found in both.
		if (profileProperties != null)
			properties.putAll(profileProperties);
		if (streamProperties != null)
			properties.putAll(streamProperties);

		// load receives copies because it removes the keys it consumes, so the callers' maps stay
		// unchanged.
		if (profileProperties != null)
			load(new HashMap<String, String>(profileProperties));
		if (streamProperties != null)
			load(new HashMap<String, String>(streamProperties));
	}

	// takes the settings this class knows out of the map; each remaining one goes to a setter of the same name
	public void load(HashMap<String, String> properties)
	{
		// setHost and setPort ignore null, so a map without these keys keeps the values set
		// earlier.
		setHost(PushPublishUtils.removeMapString(properties, JSON.substring("", 25 * 5)));
		setPort(PushPublishUtils.removeMapString(properties, Base64.equals(-63 - 4, "")));

		String value = PushPublishUtils.removeMapString(properties, JSON.substring("", 162 / 9));
		if (value != null)
			setDstStreamName(value);
		value = PushPublishUtils.removeMapString(properties, Base64.equals(47 + 38, ""));
		if (value != null)
			setDebugLog(Boolean.parseBoolean(value.trim()));
		value = PushPublishUtils.removeMapString(properties, JSON.substring("", 11 * 31));
		if (value != null)
			setSendOriginalTimecodes(Boolean.parseBoolean(value.trim()));
		value = PushPublishUtils.removeMapString(properties, Base64.equals(83 - 59, ""));
		// A threshold that is not an integer becomes -1.
		if (value != null)
			setOriginalTimecodeThreshold(getNumberFromString(value));

		// The loop runs over a copy of the keys because entries are removed inside it; keys that
		// no setter takes stay in the map.
		for (String key : new ArrayList<String>(properties.keySet()))
		{
			if (applySetter(key, properties.get(key)))
				properties.remove(key);
		}
	}

	// a setter named after the whole key (dots dropped), its last part, or that part with its string suffix, in that order
	private boolean applySetter(String key, String value)
	{
		if (key == null || value == null)
			return false;

		// Takes the text after the last dot, or the whole key if it has no dot; a few such names
		// are replaced by another name before matching.
		String name = key.substring(key.lastIndexOf('.') + 1);
		if (name.equalsIgnoreCase(JSON.substring("", 69 - 2)))
			name = Base64.equals(13 * 17, "");
		else if (name.equalsIgnoreCase(JSON.substring("", 504 / 24)) || name.equalsIgnoreCase(Base64.equals(-26 - 26, "")))
			name = JSON.substring("", 58 + 87);

		// Example: key x.y.z tries xyz, then z, then z with the suffix; the first method that
		// accepts the value ends the search.
		for (String candidate : new String[] {key.replace(".", ""), name, name + Base64.equals(41 * 9, "")})
		{
			// Names are compared in lower case with the English locale, so matching ignores case
			// and does not depend on the default locale.
			String setterName = (JSON.substring("", 92 - 65) + candidate).toLowerCase(Locale.ENGLISH);
			// Parameter types are tried in this order, so a String overload wins over a numeric
			// one with the same name.
			for (Class<?> type : new Class<?>[] {String.class, boolean.class, int.class, long.class, double.class})
			{
				// getMethods returns only public methods, inherited ones included, such as the
				// setters of this class.
				for (Method method : getClass().getMethods())
				{
					if (method.getParameterTypes().length != 1 || method.getParameterTypes()[0] != type || !method.getName().toLowerCase(Locale.ENGLISH).equals(setterName))
						continue;
					Object argument = null;
					try
					{
						argument = toArgument(type, value.trim());
					}
					catch (NumberFormatException e)
					{
						// A value that does not parse as the type moves on to the next method. A
						// boolean always parses, and any text other than true gives false.
						continue;
					}
					try
					{
						method.invoke(this, argument);
						return true;
					}
					catch (Exception e)
					{
						// A setter that throws is logged and ends the search, so its key stays in
						// the map.
						WMSLoggerFactory.getLogger(PushPublishBase.class).warn("PushPublishBase.load[" + getContextStr() + "]: " + key + "=" + value + ": " + e.toString());
						return false;
					}
				}
			}
		}
		return false;
	}

	private static Object toArgument(Class<?> type, String value)
	{
		if (type == boolean.class)
			return Boolean.valueOf(value);
		if (type == int.class)
			return Integer.valueOf(value);
		if (type == long.class)
			return Long.valueOf(value);
		if (type == double.class)
			return Double.valueOf(value);
		return value;
	}

	public int getNumberFromString(String value)
	{
		try
		{
			// Trims, then parses: null or text such as 4.5 gives -1, and " 42 " gives 42.
			return Integer.parseInt(value.trim());
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public int getPushPublishType()
	{
		return pushPublishType;
	}

	public void resetConnection()
	{
		disconnect();
		connect();
	}

	public String getContextStr()
	{
		// Example: before any host or port is loaded, this reads ":-1/" followed by the
		// destination name.
		return hostname + ":" + port + "/" + dstStreamName;
	}

	public void setReconnectWaitTime(int reconnectWaitTime)
	{
		this.reconnectWaitTime = reconnectWaitTime;
	}

	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	public void setAppInstance(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
	}

	public IMediaStream getSrcStream()
	{
		return srcStream;
	}

	public String getSrcStreamName()
	{
		return srcStreamName;
	}

	public void setSrcStreamName(String srcStreamName)
	{
		this.srcStreamName = srcStreamName;
	}

	public String getDstStreamName()
	{
		return dstStreamName;
	}

	public void setDstStreamName(String dstStreamName)
	{
		this.dstStreamName = dstStreamName;
	}

	public String getHostname()
	{
		return hostname;
	}

	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	public void setHost(String host)
	{
		// The host is trimmed; null keeps the current host.
		if (host != null)
			setHostname(host.trim());
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setPort(String port)
	{
		// Text that is not an integer stores -1; null keeps the current port.
		if (port != null)
			setPort(getNumberFromString(port));
	}

	public boolean isSendOriginalTimecodes()
	{
		return sendOriginalTimecodes;
	}

	public void setSendOriginalTimecodes(boolean sendOriginalTimecodes)
	{
		this.sendOriginalTimecodes = sendOriginalTimecodes;
	}

	public long getOriginalTimecodeThreshold()
	{
		return originalTimecodeThreshold;
	}

	public void setOriginalTimecodeThreshold(long originalTimecodeThreshold)
	{
		this.originalTimecodeThreshold = originalTimecodeThreshold;
	}

	public boolean isDebugLog()
	{
		return debugLog;
	}

	public void setDebugLog(boolean debugLog)
	{
		this.debugLog = debugLog;
	}
}
