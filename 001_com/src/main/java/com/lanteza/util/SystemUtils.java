package com.lanteza.util;

import java.security.Security;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SystemUtils
{
	/**
	 * These are read once, when the class loads; later changes to the JVM defaults do not show
	 * here.
	 */
	public static TimeZone defaultTimeZone = TimeZone.getDefault();
	public static Locale defaultLocale = Locale.getDefault();
	public static TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");
	private static final long NTPEPOCHOFFSET = 2208988800L;

	public static String expandEnvironmentVariables(String value)
	{
		return expandEnvironmentVariables(value, null);
	}

	/**
	 * Replaces each ${name} by the map's value for name, else the system property, else the
	 * environment variable of that name. A name that none of them holds is left as it is.
	 */
	public static String expandEnvironmentVariables(String value, Map<?, ?> values)
	{
		if (value == null || value.indexOf("${") < 0)
			return value;
		Matcher matcher = VARIABLE.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (matcher.find())
		{
			String name = matcher.group(1);
			Object replacement = values == null ? null : values.get(name);
			if (replacement == null)
				replacement = System.getProperty(name);
			if (replacement == null)
				replacement = System.getenv(name);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement == null ? matcher.group() : replacement.toString()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Milliseconds since 1970 as a 64-bit NTP timestamp: seconds since 1900 in the high word, the
	 * fraction of a second in the low word.
	 */
	public static long toNTPTime(long millis)
	{
		long seconds = millis / 1000 + NTPEPOCHOFFSET;
		long fraction = ((millis % 1000) << 32) / 1000;
		return (seconds << 32) | fraction;
	}

	/**
	 * Registers the Bouncy Castle security provider, once.
	 */
	public static synchronized void addBouncyCastleSecurityProvider() throws Exception
	{
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}
}
