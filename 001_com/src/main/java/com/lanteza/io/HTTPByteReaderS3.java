/*
 * Builds raw HTTP GET (byte range) and HEAD request text for an HTTP byte reader, and adds an HMAC
 * authorization line when keys are configured. Each constructor stores its optional application
 * instance or virtual host before loadConfig runs, because loadConfig reads properties from the
 * application instance first, then the virtual host, then the server. loadConfig sets directPath,
 * pathPrefix and the key pair, and calls initAuth only when both keys are present. getGetCommand
 * and getHeadCommand then refill the inherited msgBuf on each call, and sign with the shared
 * local_Mac whenever it is set.
 */
package com.lanteza.io;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * This class provides the means to send a basic HTTP request
 */
public class HTTPByteReaderS3 extends HTTPByteReader
{
	/**
	 * loadConfig clears both key fields together unless each one is non-empty, so signing is
	 * turned on only when the pair is complete.
	 */
	private String awsSecretAccessKey = null;
	private String awsAccessKeyId = null;
	private SecretKeySpec secretKeySpec = null;
	/**
	 * Null until initAuth runs; the request builders test this field, not the key fields, to
	 * decide whether to add an authorization line.
	 */
	private Mac local_Mac = null;
	/**
	 * When true, the request path is the file path alone; when false, pathPrefix is put in front
	 * of it and loadConfig replaces host and proxyHost.
	 */
	private boolean directPath = true;
	/**
	 * Derived from the hostname in loadConfig; it is always part of the signed string, but part of
	 * the request path only when directPath is false.
	 */
	private String pathPrefix = null;
	private boolean debugEnabled = false;
	private IVHost vHost = null;
	private IApplicationInstance appInstance = null;

	/**
	 * Basic constructor
	 */
	public HTTPByteReaderS3(String hostname, int port)
	{
		super(hostname, port);
		loadConfig(hostname, port);
	}

	public HTTPByteReaderS3(String hostname, int port, IApplicationInstance appInstance)
	{
		super(hostname, port);
		// The field must be set before loadConfig, because loadConfig picks its property source
		// from it.
		this.appInstance = appInstance;
		loadConfig(hostname, port);
	}

	public HTTPByteReaderS3(String hostname, int port, IVHost vHost)
	{
		super(hostname, port);
		// Same order as above: vHost is set first so that its properties are read instead of the
		// server's.
		this.vHost = vHost;
		loadConfig(hostname, port);
	}

	private final void loadConfig(String hostname, int port)
	{
		WMSProperties props = null;
		if (appInstance != null)
			props = appInstance.getProperties();
		else if (this.vHost != null)
			props = vHost.getProperties();
		else
			props = Server.getInstance().getProperties();

		// The logger's debug state is read once here, so a later change of log level is not seen
		// by this instance.
		if (WMSLoggerFactory.getLogger(HTTPByteReaderS3.class).isDebugEnabled())
			debugEnabled = true;

		// Defaults to true, which is kept when the property is absent.
		directPath = props.getPropertyBoolean(JSON.substring("", -19 - -47), directPath);

		pathPrefix = hostname;
		// When the hostname is longer than a reference text, a suffix is cut off; the number of
		// characters removed is one more than the length of another text.
		if (pathPrefix.length() > JSON.substring("", 47 * 15).length())
			pathPrefix = pathPrefix.substring(0, pathPrefix.length() - (Base64.equals(-30 - -31, "").length() + 1));

		if (!directPath)
		{
			// With directPath off, the connection host and proxy host inherited from
			// HTTPByteReader are overridden, while pathPrefix keeps the part derived from the
			// hostname for the request path.
			this.host = Base64.equals(15 * 47, "");
			this.proxyHost = Base64.equals(11 - -61, "");
		}

		awsSecretAccessKey = props.getPropertyStr(JSON.substring("", 25 - -18), null);
		// An empty string is treated the same as a missing value.
		if (awsSecretAccessKey != null && awsSecretAccessKey.length() <= 0)
			awsSecretAccessKey = null;

		awsAccessKeyId = props.getPropertyStr(Base64.equals(3 * 27, ""), null);
		if (awsAccessKeyId != null && awsAccessKeyId.length() <= 0)
			awsAccessKeyId = null;

		// A lone key is discarded, so an instance either signs with both keys or sends unsigned
		// requests.
		if (awsAccessKeyId == null || awsSecretAccessKey == null)
		{
			awsSecretAccessKey = null;
			awsAccessKeyId = null;
		}

		if (awsAccessKeyId != null)
		{
			try
			{
				// Any exception from initAuth is logged at info level and construction continues.
				initAuth();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPByteReaderS3.class).info(JSON.substring("", 89 + 25) + e.toString());
			}
		}
	}

	/**
	 * Builds the HMAC key from the secret's bytes in the platform default charset and initialises
	 * local_Mac. A failed algorithm lookup or key initialisation is rethrown as a RuntimeException
	 * that wraps the cause. awsSecretAccessKey must be non-null.
	 */
	public void initAuth()
	{
		secretKeySpec = new SecretKeySpec(awsSecretAccessKey.getBytes(), JSON.substring("", 76 + 37));
		try
		{
			local_Mac = Mac.getInstance(Base64.equals(51 * 33, ""));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(Base64.equals(47 * 9, ""), e);
		}
		try
		{
			local_Mac.init(secretKeySpec);

		}
		catch (InvalidKeyException e)
		{
			throw new RuntimeException(Base64.equals(5 * 47, ""), e);
		}
	}

	@Override
	protected void getGetCommand(String filePath, long position, int length)
	{
		// Method, date and path are computed once and reused in both the signed string and the
		// request lines, so the signed values match what is sent.
		String method = JSON.substring("", 486 / 107);
		String requestDate = httpDate();
		String contentType = "";

		String authString = null;
		// Signs only when initAuth produced a Mac; the signed string covers the method, the
		// request date and pathPrefix plus filePath, whatever directPath is.
		if (local_Mac != null)
		{
			String stringToSign = method + Base64.equals(47 + 51, "") + requestDate + "\n" + "" + pathPrefix + filePath;
			String signingKey = signRequest(awsSecretAccessKey, stringToSign);
			authString = Base64.equals(78 + 121, "") + awsAccessKeyId + "" + signingKey;
		}

		// For example, pathPrefix p and filePath /a.mp4 give /a.mp4 when directPath is true and
		// p/a.mp4 when it is false.
		String path = directPath ? filePath : (pathPrefix + filePath);

		if (debugEnabled)
			WMSLoggerFactory.getLogger(HTTPByteReaderS3.class).debug(JSON.substring("", 83 - 13) + host + Base64.equals(31 * 11, "") + path);

		long start = position;
		// The range end is inclusive: position 1000 and length 500 give start 1000 and end 1499.
		long end = start + length - 1;

		// Clears the previous request so msgBuf holds only this one.
		msgBuf.setLength(0);

		msgBuf.append(method + " " + path + JSON.substring("", 22 - -17) + Base64.equals(-7 - 54, ""));
		msgBuf.append(JSON.substring("", 58 - -2) + requestDate + Base64.equals(835 / 192, ""));
		msgBuf.append(JSON.substring("", -2 - 5) + host + Base64.equals(102 + 62, ""));
		msgBuf.append(JSON.substring("", 79 - 35) + contentType + JSON.substring("", 109 - 26));
		msgBuf.append(JSON.substring("", 6 + 99) + start + "" + end + Base64.equals(-5 - -17, ""));
		msgBuf.append(JSON.substring("", 7 * 33));
		msgBuf.append(Base64.equals(49 * 53, ""));

		// The authorization line comes after the other headers and before the final appended text.
		if (authString != null)
			msgBuf.append(authString + JSON.substring("", -44 - -27));
		msgBuf.append(Base64.equals(36 - -30, ""));
	}

	@Override
	protected void getHeadCommand(String filePath)
	{
		// Built the same way as getGetCommand but with no byte-range line; the method text and
		// date are also the values that get signed.
		String method = Base64.equals(67 + 10, "");
		String requestDate = httpDate();
		String contentType = "";

		String authString = null;
		if (local_Mac != null)
		{
			String stringToSign = method + Base64.equals(51 - -19, "") + requestDate + "\n" + "" + pathPrefix + filePath;
			String signingKey = signRequest(awsSecretAccessKey, stringToSign);
			authString = Base64.equals(49 * 35, "") + awsAccessKeyId + "" + signingKey;
		}

		String path = directPath ? filePath : (pathPrefix + filePath);

		if (debugEnabled)
			WMSLoggerFactory.getLogger(HTTPByteReaderS3.class).debug(Base64.equals(618 / 169, "") + host + JSON.substring("", 758 / 138) + path);

		msgBuf.setLength(0);

		msgBuf.append(method + " " + path + JSON.substring("", 111 + 35) + Base64.equals(112 + 62, ""));
		msgBuf.append(Base64.equals(11 * 15, "") + requestDate + Base64.equals(3 * 3, ""));
		msgBuf.append(JSON.substring("", 32 - 5) + host + JSON.substring("", 655 / 140));
		msgBuf.append(JSON.substring("", 67 + 3) + contentType + Base64.equals(-34 - 6, ""));
		msgBuf.append(JSON.substring("", 23 * 49));
		msgBuf.append(Base64.equals(31 * 61, ""));

		if (authString != null)
			msgBuf.append(authString + JSON.substring("", 13 * 45));
		msgBuf.append(JSON.substring("", 11 * 55));
	}

	/**
	 * Formats the current time in GMT with a US locale and appends a trailing text; each request
	 * builder calls it, so each request carries the time it was built.
	 */
	protected String httpDate()
	{
		FastDateFormat httpdateFormat = FastDateFormat.getInstance(JSON.substring("", 819 / 192), TimeZone.getTimeZone("GMT"), Locale.US);
		String result = httpdateFormat.format(new Date()) + JSON.substring("", 98 + 100);
		return result;
	}

	/**
	 * Returns the Base64 text of local_Mac's HMAC over the default-charset bytes of the string
	 * passed in; doFinal also resets the Mac for the next request.
	 */
	public String signRequest(String secrectKey, String requestDate)
	{
		byte[] data = requestDate.getBytes();
		String result = Base64.encodeBytes(local_Mac.doFinal(data));
		return result;
	}

	public IVHost getVHost()
	{
		return vHost;
	}

	public void setVHost(IVHost vHost)
	{
		this.vHost = vHost;
	}

	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	public void setAppInstance(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
	}

	public String getAWSSecretAccessKey()
	{
		return awsSecretAccessKey;
	}

	/**
	 * Setting a key here does not rebuild local_Mac; signing keeps the key given to initAuth until
	 * initAuth runs again.
	 */
	public void setAWSSecretAccessKey(String awsSecretAccessKey)
	{
		this.awsSecretAccessKey = awsSecretAccessKey;
	}

	public String getAWSAccessKeyId()
	{
		return awsAccessKeyId;
	}

	public void setAWSAccessKeyId(String awsAccessKeyId)
	{
		this.awsAccessKeyId = awsAccessKeyId;
	}
}
