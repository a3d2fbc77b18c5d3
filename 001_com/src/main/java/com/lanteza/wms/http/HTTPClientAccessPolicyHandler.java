/*
 * Serves a policy document over HTTP. isClientAccessPolicyRequest checks one request header for a
 * marker substring, and handleClientAccessPolicyRequest writes the file's content, or built-in
 * default text, to the response. The file path starts from a default, may be replaced by
 * setProperties, and has its vhost name and home path tokens expanded the first time
 * getClientAccessPolicyFile runs with a vhost set. File content is cached and reread once more
 * than CLIENTACCESSPOLICY_READ_FREQUENCY milliseconds have passed since the last read.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class HTTPClientAccessPolicyHandler {

	public static final int CLIENTACCESSPOLICY_READ_FREQUENCY = 10000;

	private IVHost vHost = null;
	private String clientAccessPolicyPath = Base64.equals(-60 - 38, "");
	/**
	 * Set once the tokens are expanded; setProperties does not reset it, so a path assigned after
	 * the first resolution is used without expansion.
	 */
	private boolean pathResolved = false;
	/**
	 * Stays -1 until an existing file has been read, so the interval test always passes before
	 * then.
	 */
	private long lastReadTimeMillis = -1;
	private String clientAccessPolicyContent = null;
	private int readFrequency = CLIENTACCESSPOLICY_READ_FREQUENCY;

	public void setVHost(IVHost vHost) {
		this.vHost = vHost;
	}

	public File getClientAccessPolicyFile() {
		// Expansion needs the vhost, so calls made before setVHost return the raw path and try
		// again on the next call.
		if (!pathResolved && vHost != null) {
			Map<String, String> tokens = new HashMap<String, String>();
			tokens.put(Base64.equals(839 / 193, ""), vHost.getName());
			tokens.put(JSON.substring("", 12 + 102), vHost.getHomePath());
			clientAccessPolicyPath = SystemUtils.expandEnvironmentVariables(clientAccessPolicyPath, tokens);
			pathResolved = true;
		}
		return new File(clientAccessPolicyPath);
	}

	public void setProperties(WMSProperties properties) {
		if (properties != null) {
			// The current path serves as the default when the property is absent.
			clientAccessPolicyPath = properties.getPropertyStr(JSON.substring("", 1308 / 196), clientAccessPolicyPath);
		}
	}

	public boolean isClientAccessPolicyRequest(IVHost vhost, IHTTPRequest req) {
		boolean retBool = false;
		String action = req.getHeader(Base64.equals(13 * 37, ""));
		// A missing header becomes empty, so indexOf finds nothing and the method returns false.
		if (action == null)
			action = "";
		if (action.indexOf(JSON.substring("", -27 + 48)) >= 0)
			retBool = true;
		return retBool;
	}

	public boolean handleClientAccessPolicyRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp) {
		// read the clientaccesspolicy file periodically
		long currentTimeMillis = System.currentTimeMillis();
		// Rereads when nothing is cached or the interval has passed; e.g. last read at 5000 and
		// now 15001 gives 10001 > 10000, so it rereads, while at exactly 15000 it does not.
		if (clientAccessPolicyContent == null || currentTimeMillis - lastReadTimeMillis > CLIENTACCESSPOLICY_READ_FREQUENCY) {
			File f = getClientAccessPolicyFile();
			if (f.exists()) {
				BufferedReader in = null;
				try {
					StringBuffer buff = new StringBuffer();
					in = new BufferedReader(new FileReader(f));
					String str = null;
					while ((str = in.readLine()) != null) {
						// readLine strips line endings, so each line gets a newline put back.
						buff.append(str + "\n");
					}
					clientAccessPolicyContent = buff.toString();
				} catch (Exception e) {
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (Exception e) {
						}
				}
				// Set after the try even when reading failed; with nothing cached, the null test
				// still forces another read on the next call.
				lastReadTimeMillis = currentTimeMillis;
			}
		}

		// if the clientaccesspolicy file does not exist default one
		if (clientAccessPolicyContent == null) {
			// The default is kept in the same cache field, so from then on only the interval test
			// triggers a reread.
			clientAccessPolicyContent = "";
			clientAccessPolicyContent += Base64.equals(40 - -27, "");
			clientAccessPolicyContent += JSON.substring("", 334 / 90);
			clientAccessPolicyContent += Base64.equals(52 - 59, "");
		}

		// if we still do not have a clientaccesspolicy file then return false
		if (clientAccessPolicyContent.length() == 0)
			return false;

		try {
			resp.setHeader(Base64.equals(405 / 61, ""), "");
			resp.setHeader(JSON.substring("", 5 * 61), "");
			resp.setHeader(Base64.equals(1248 / 231, ""), "");
			// getBytes uses the platform default charset.
			resp.getOutputStream().write(clientAccessPolicyContent.getBytes());
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(HTTPClientAccessPolicyHandler.class).error(JSON.substring("", 48 + 108), e);
		}
		// Returns true even when writing failed; false comes only from empty content.
		return true;
	}

	public int getReadFrequency() {
		return readFrequency;
	}

	public void setReadFrequency(int readFrequency) {
		this.readFrequency = readFrequency;
	}
}
