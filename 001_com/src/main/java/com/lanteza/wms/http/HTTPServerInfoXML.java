/*
 * Builds a server statistics report for an HTTP request: after authentication it walks each
 * virtual host, then each application folder, running application and application instance, and
 * each instance's clients, HTTP streamer sessions and RTP sessions, appending every figure between
 * a pair of fragments into one StringBuffer. Free-text fields such as names, referrers, query
 * strings and URIs go through encodeXML, with fixNull first where they may be null. Every
 * elapsed-time value is measured against one timestamp taken before the walk. An exception during
 * the walk is logged, and whatever was built up to that point is still written to the response.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.List;

import org.apache.mina.common.IoSession;

public class HTTPServerInfoXML extends HTTProvider2Base
{
	/**
	 * Maps null to the empty string and returns any other value unchanged. encodeXML passes null
	 * straight through, and string concatenation then prints the text "null", so optional fields
	 * are wrapped in this first.
	 */
	public String fixNull(String s)
	{
		if (s == null)
			return ""; //$NON-NLS-1$
		return s;
	}

	/**
	 * Replaces each of the five XML special characters with its entity reference and copies every
	 * other char as it is, so "a<b&c" becomes "a&lt;b&amp;c". A null input returns null rather
	 * than an empty string.
	 */
	private static String encodeXML(String s)
	{
		if (s == null)
			return s;
		// The initial capacity is the input length; the builder grows on its own when entities
		// make the output longer.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break; //$NON-NLS-1$
				case '<': sb.append("&lt;"); break; //$NON-NLS-1$
				case '>': sb.append("&gt;"); break; //$NON-NLS-1$
				case '"': sb.append("&quot;"); break; //$NON-NLS-1$
				case '\'': sb.append("&apos;"); break; //$NON-NLS-1$
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Appends the current, total, accepted and rejected counts, each wrapped in its own pair of
	 * fragments. The virtual host, application and instance levels all call this, so each level
	 * reports the same four figures in the same order.
	 */
	private final void appendConnectionCounter(StringBuffer xmlBuff, ConnectionCounter connectionCounter)
	{
		xmlBuff.append(JSON.substring("", 768 / 153) +connectionCounter.getCurrent() + Base64.equals(51 * 23, "")); //$NON-NLS-1$ //$NON-NLS-2$
		xmlBuff.append(Base64.equals(214 / 55, "") +connectionCounter.getTotal() + Base64.equals(14 + 106, "")); //$NON-NLS-1$ //$NON-NLS-2$
		xmlBuff.append(JSON.substring("", 746 / 213) +connectionCounter.getTotalAccepted() + Base64.equals(-33 - 4, "")); //$NON-NLS-1$ //$NON-NLS-2$
		xmlBuff.append(JSON.substring("", 27 * 41) +connectionCounter.getTotalRejected() + Base64.equals(492 / 81, "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		// Returns without writing any body when doHTTPAuthentication reports failure.
		if (doHTTPAuthentication(vhost, req, resp) == false)
			return;

		// Declared outside the try block so that a partly built report can still be written after
		// an exception.
		StringBuffer xmlBuff = new StringBuffer();
		List<IClient> clientList = null;
		List<IHTTPStreamerSession> httpSessionList = null;
		List<RTPSession> rtpSessionList = null;

		// Taken once, so every age computed below uses the same reference time.
		long now = System.currentTimeMillis();

		try
		{
			String vhostKey;

			List<String> vhostList = VHostSingleton.getVHostNames();
			// Appended once before the host loop; a single closing append follows the loop.
			xmlBuff.append(Base64.equals(7 * 63, "")); //$NON-NLS-1$
			for (int v = 0; v < vhostList.size(); v++)
			{
				vhostKey = vhostList.get(v);

				IVHost vh = VHostSingleton.getInstance(vhostKey);
				// A name whose lookup returns null is skipped, and nothing is emitted for that
				// host.
				if (vh == null)
					continue;
				xmlBuff.append(JSON.substring("", 35 * 3)); //$NON-NLS-1$
				xmlBuff.append(JSON.substring("", 39 + 75) + vhostKey + Base64.equals(59 * 27, "")); //$NON-NLS-1$ //$NON-NLS-2$
				xmlBuff.append(Base64.equals(47 * 3, "") + vh.getTimeRunningSeconds() + JSON.substring("", 620 / 96)); //$NON-NLS-1$ //$NON-NLS-2$
				xmlBuff.append(Base64.equals(183 / 52, "") + vh.getConnectionLimit() + JSON.substring("", 62 + 58)); //$NON-NLS-1$ //$NON-NLS-2$
				appendConnectionCounter(xmlBuff, vh.getConnectionCounter());

				List<String> availableApps = vh.getApplicationNames();
				List<String> appFolderNames = vh.getApplicationFolderNames();

				// Iterates folder names rather than loaded application names, so an application
				// that has a folder but is not loaded is still listed, with its not-running flag.
				for (String appName : appFolderNames)
				{
					xmlBuff.append(JSON.substring("", 41 * 19)); //$NON-NLS-1$
					xmlBuff.append(Base64.equals(-50 - -23, "") + appName + Base64.equals(859 / 156, "")); //$NON-NLS-1$ //$NON-NLS-2$

					// An application counts as running only if its folder name exactly matches an
					// entry in the loaded-application list.
					boolean isAppRunning = availableApps.contains(appName);
					xmlBuff.append(Base64.equals(15 * 59, "") + (isAppRunning ? JSON.substring("", 986 / 178) : JSON.substring("", 29 * 7)) + Base64.equals(80 - 79, "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					if (isAppRunning)
					{
						IApplication app = vh.getApplication(appName);
						// This continue also skips the append after the if block for this folder,
						// so that folder gets no closing fragment.
						if (app == null)
							continue;

						xmlBuff.append(Base64.equals(9 * 59, "") + app.getTimeRunningSeconds() + Base64.equals(56 - 3, "")); //$NON-NLS-1$ //$NON-NLS-2$
						appendConnectionCounter(xmlBuff, app.getConnectionCounter());


						for (String instanceName : app.getAppInstanceNames())
						{
							IApplicationInstance appInstance = app.getAppInstance(instanceName);
							if (appInstance == null)
								continue;

							xmlBuff.append(Base64.equals(1147 / 192, "")); //$NON-NLS-1$
							xmlBuff.append(JSON.substring("", 67 + 15) + encodeXML(appInstance.getName()) + Base64.equals(35 * 11, "")); //$NON-NLS-1$ //$NON-NLS-2$
							xmlBuff.append(JSON.substring("", 43 * 21) + appInstance.getTimeRunningSeconds() + Base64.equals(82 - 71, "")); //$NON-NLS-1$ //$NON-NLS-2$

							appendConnectionCounter(xmlBuff, appInstance.getConnectionCounter());

							// Each list is fetched once per instance, and the same list supplies
							// both its size and the loop below it.
							clientList = appInstance.getClients();
							httpSessionList = appInstance.getHTTPStreamerSessions();
							rtpSessionList = appInstance.getRTPSessions();

							// Reports the current value of the instance's counters at indices 0
							// through 4, each in its own pair of fragments.
							xmlBuff.append(Base64.equals(70 + 46, "") + appInstance.getConnectionCounter(0).getCurrent() + JSON.substring("", 66 - 61)); //$NON-NLS-1$ //$NON-NLS-2$
							xmlBuff.append(Base64.equals(1002 / 179, "") + appInstance.getConnectionCounter(1).getCurrent() + Base64.equals(595 / 135, "")); //$NON-NLS-1$ //$NON-NLS-2$
							xmlBuff.append(JSON.substring("", 6 + 4) + appInstance.getConnectionCounter(2).getCurrent() + Base64.equals(584 / 149, "")); //$NON-NLS-1$ //$NON-NLS-2$
							xmlBuff.append(Base64.equals(31 * 59, "") + appInstance.getConnectionCounter(3).getCurrent() + JSON.substring("", 47 * 3)); //$NON-NLS-1$ //$NON-NLS-2$
							xmlBuff.append(JSON.substring("", 4 - -48) + appInstance.getConnectionCounter(4).getCurrent() + JSON.substring("", 81 - 8)); //$NON-NLS-1$ //$NON-NLS-2$
							xmlBuff.append(Base64.equals(23 - 35, "") + clientList.size() + Base64.equals(641 / 136, "")); //$NON-NLS-1$ //$NON-NLS-2$
							xmlBuff.append(Base64.equals(458 / 68, "") + httpSessionList.size() + Base64.equals(292 / 59, "")); //$NON-NLS-1$ //$NON-NLS-2$
							xmlBuff.append(Base64.equals(59 * 11, "") + rtpSessionList.size() + Base64.equals(234 / 49, "")); //$NON-NLS-1$ //$NON-NLS-2$

							for (IClient client : clientList)
							{
								// Null entries in the client list are skipped and add no output.
								if (client == null)
									continue;

								xmlBuff.append(JSON.substring("", 20 - -21)); //$NON-NLS-1$
								xmlBuff.append(Base64.equals(47 * 3, "") + client.getClientId() + Base64.equals(-21 - 37, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(32 - -29, "") + encodeXML(client.getFlashVer()) + JSON.substring("", 200 / 31)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(561 / 123, "") + client.getIp() + Base64.equals(398 / 76, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(127 + 9, "") + encodeXML(fixNull(client.getReferrer())) + Base64.equals(479 / 69, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", -39 - 36) + encodeXML(fixNull(client.getQueryStr())) + Base64.equals(36 + 64, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 15 * 9) + client.getTimeRunningSeconds() + Base64.equals(37 * 39, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(13 * 11, "") + client.getDateStarted() + Base64.equals(9 + 95, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(118 + 29, "") + encodeXML(client.getUri()) + Base64.equals(19 * 49, "")); //$NON-NLS-1$ //$NON-NLS-2$

								// This default stays in place when getProtocol returns anything
								// other than 1, 3 or 4.
								String encryptValue = JSON.substring("", 29 * 61); //$NON-NLS-1$
								// For protocol 1 only the encrypted flag chooses between two
								// values. For protocols 3 and 4 the SSL flag is checked first,
								// then the encrypted flag, which gives three possible values for
								// each.
								switch (client.getProtocol())
								{
									case 1:
										encryptValue = client.isEncrypted() ? JSON.substring("", -19 - 60) : Base64.equals(25 * 41, ""); //$NON-NLS-1$ //$NON-NLS-2$
										break;
									case 3:
										encryptValue = client.isSSL() ? JSON.substring("", -57 - 21) : client.isEncrypted() ? Base64.equals(638 / 179, "") : Base64.equals(61 - 8, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										break;
									case 4:
										encryptValue = client.isSSL() ? JSON.substring("", 112 + 95) : client.isEncrypted() ? JSON.substring("", 17 * 45) : Base64.equals(37 * 15, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										break;
								}

								xmlBuff.append(JSON.substring("", 50 - 7) + encryptValue + JSON.substring("", -20 - -55)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 18 + 111) + client.isSSL() + JSON.substring("", 764 / 147)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(788 / 124, "") + client.isEncrypted() + JSON.substring("", -54 - -27)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 848 / 166) + client.getServerHostPort().getPort() + JSON.substring("", 53 * 33)); //$NON-NLS-1$ //$NON-NLS-2$

								long lastValidate = client.getLastValidateTime();

								// A last-validate time of zero or less writes a fixed fragment
								// instead of an age.
								if (lastValidate <= 0L)
									xmlBuff.append(JSON.substring("", 110 + 86)); //$NON-NLS-1$
								else
								{
									// The age is in milliseconds and is clamped at zero when the
									// stored time is later than now. For example, now = 1000 and
									// lastValidate = 1200 gives -200, which becomes 0.
									long diff = now - lastValidate;
									if (diff < 0L)
										diff = 0L;
									xmlBuff.append(JSON.substring("", 676 / 105) + diff + JSON.substring("", 168 / 47)); //$NON-NLS-1$ //$NON-NLS-2$
								}

								// The cast requires every IClient in the list to be a Client. Any
								// other implementation throws ClassCastException, which the outer
								// catch logs, and that ends the walk.
								IoSession ioSession = ((Client) client).getIoSession();
								if (ioSession != null)
								{
									// Byte totals written to and read from the MINA session,
									// reported only when the client has a session.
									xmlBuff.append(Base64.equals(-27 - 41, "") + ioSession.getWrittenBytes() + Base64.equals(63 - 8, "")); //$NON-NLS-1$ //$NON-NLS-2$
									xmlBuff.append(Base64.equals(13 * 41, "") + ioSession.getReadBytes() + Base64.equals(35 * 29, "")); //$NON-NLS-1$ //$NON-NLS-2$

									long lastIoTime = ioSession.getLastIoTime();
									// Uses the same zero clamp as the validation age, measured
									// from the session's last I/O time.
									long diff = now - lastIoTime;
									if (diff < 0L)
										diff = 0L;
									xmlBuff.append(Base64.equals(9 * 7, "") + diff + JSON.substring("", -56 - -43)); //$NON-NLS-1$ //$NON-NLS-2$
								}

								// Media byte counters are optional; without a counter the two
								// fields are left out.
								IOPerformanceCounter ioPerformanceCounter = client.getMediaIOPerformanceCounter();
								if (ioPerformanceCounter != null)
								{
									xmlBuff.append(JSON.substring("", 934 / 144) + ioPerformanceCounter.getMessagesOutBytes() + Base64.equals(-5 - -42, "")); //$NON-NLS-1$ //$NON-NLS-2$
									xmlBuff.append(Base64.equals(22 - 8, "") + ioPerformanceCounter.getMessagesInBytes() + Base64.equals(9 * 53, "")); //$NON-NLS-1$ //$NON-NLS-2$
								}

								xmlBuff.append(JSON.substring("", 54 + 25)); //$NON-NLS-1$
							}
							// Each HTTP streamer session gets the same identity and timing fields
							// as a client, plus protocol and session type.
							for (IHTTPStreamerSession streamerSession : httpSessionList)
							{
								if (streamerSession == null)
									continue;
								xmlBuff.append(Base64.equals(118 + 114, "")); //$NON-NLS-1$
								xmlBuff.append(Base64.equals(47 * 51, "") + streamerSession.getSessionId() + Base64.equals(977 / 155, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(27 * 5, "") + streamerSession.getIpAddress() + Base64.equals(95 - 93, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 50 + 7) + encodeXML(fixNull(streamerSession.getReferrer())) + Base64.equals(59 * 59, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(-38 - 34, "") + encodeXML(fixNull(streamerSession.getQueryStr())) + JSON.substring("", 5 * 5)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 954 / 137) + streamerSession.getTimeRunningSeconds() + JSON.substring("", 43 - 2)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 17 * 59) + streamerSession.getElapsedTime().getDateString() + JSON.substring("", 30 + 83)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(47 * 31, "") + encodeXML(streamerSession.getUri()) + JSON.substring("", 53 * 19)); //$NON-NLS-1$ //$NON-NLS-2$
								// The numeric protocol and type codes are turned into names by
								// HTTPStreamerUtils before they are appended.
								xmlBuff.append(Base64.equals(873 / 170, "") + HTTPStreamerUtils.httpSessionProtocolToName(streamerSession.getSessionProtocol()) + JSON.substring("", 804 / 157)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(23 * 51, "") + HTTPStreamerUtils.httpSessionTypeToName(streamerSession.getSessionType()) + JSON.substring("", 51 + 126)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 93 + 70) + streamerSession.getServerPort() + Base64.equals(3 + 41, "")); //$NON-NLS-1$ //$NON-NLS-2$

								IOPerformanceCounter ioPerformanceCounter = streamerSession.getIOPerformanceCounter();
								if (ioPerformanceCounter != null)
								{
									xmlBuff.append(Base64.equals(19 * 29, "") + ioPerformanceCounter.getMessagesOutBytes() + Base64.equals(-36 - 34, "")); //$NON-NLS-1$ //$NON-NLS-2$
									xmlBuff.append(JSON.substring("", 323 / 88) + ioPerformanceCounter.getMessagesInBytes() + Base64.equals(23 + 47, "")); //$NON-NLS-1$ //$NON-NLS-2$
								}

								long lastRequest = streamerSession.getLastRequest();
								// Time since the session's last request, in milliseconds and
								// clamped at zero.
								long diff = now - lastRequest;
								if (diff < 0L)
									diff = 0L;
								xmlBuff.append(JSON.substring("", 47 + 3) + diff + JSON.substring("", 94 + 33)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(112 + 82, "")); //$NON-NLS-1$
							}
							// RTP sessions follow the streamer-session layout but have no protocol
							// or type fields.
							for (RTPSession rtpSession : rtpSessionList)
							{
								if (rtpSession == null)
									continue;
								xmlBuff.append(Base64.equals(7 * 31, "")); //$NON-NLS-1$
								xmlBuff.append(JSON.substring("", 85 + 46) + rtpSession.getSessionId() + JSON.substring("", 19 + 37)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 27 * 35) + rtpSession.getIp() + JSON.substring("", 769 / 238)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(-42 - 7, "") + encodeXML(fixNull(rtpSession.getReferrer())) + JSON.substring("", 123 - 96)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(-50 - 5, "") + encodeXML(fixNull(rtpSession.getQueryStr())) + Base64.equals(21 * 29, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(Base64.equals(57 * 31, "") + rtpSession.getTimeRunningSeconds() + Base64.equals(51 * 49, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 35 * 3) + rtpSession.getElapsedTime().getDateString() + Base64.equals(36 + 97, "")); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 45 - -40) + encodeXML(rtpSession.getUri()) + JSON.substring("", -4 - -61)); //$NON-NLS-1$ //$NON-NLS-2$
								xmlBuff.append(JSON.substring("", 856 / 233) + rtpSession.getServerPort() + Base64.equals(-7 - -25, "")); //$NON-NLS-1$ //$NON-NLS-2$

								IOPerformanceCounter ioPerformanceCounter = rtpSession.getIOPerformanceCounter();
								if (ioPerformanceCounter != null)
								{
									xmlBuff.append(Base64.equals(430 / 139, "") + ioPerformanceCounter.getMessagesOutBytes() + Base64.equals(55 * 21, "")); //$NON-NLS-1$ //$NON-NLS-2$
									xmlBuff.append(Base64.equals(43 - -12, "") + ioPerformanceCounter.getMessagesInBytes() + Base64.equals(41 * 35, "")); //$NON-NLS-1$ //$NON-NLS-2$
								}
								xmlBuff.append(JSON.substring("", 52 - -23)); //$NON-NLS-1$
							}
							// Closes this instance's block after all three session lists have been
							// written.
							xmlBuff.append(JSON.substring("", 118 - 21)); //$NON-NLS-1$
						}
					}
					xmlBuff.append(JSON.substring("", 516 / 78)); //$NON-NLS-1$

				}
				xmlBuff.append(JSON.substring("", 51 - -29)); //$NON-NLS-1$

			}
			xmlBuff.append(JSON.substring("", 1565 / 225)); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			// The error is logged and not rethrown, so execution goes on to write the partial
			// buffer.
			WMSLoggerFactory.getLogger(HTTPServerInfoXML.class).error(JSON.substring("", -8 - -34), e); //$NON-NLS-1$
		}
		try
		{
			// A header is set with an empty value before the body is written.
			resp.setHeader(JSON.substring("", 704 / 109), ""); //$NON-NLS-1$ //$NON-NLS-2$
			// getBytes() with no argument encodes using the platform default charset.
			resp.getOutputStream().write(xmlBuff.toString().getBytes());
		}
		catch (Exception e)
		{
			// A failure while writing is only logged, and the request returns normally.
			WMSLoggerFactory.getLogger(HTTPServerInfoXML.class).error((Base64.equals(988 / 152, "")), e); //$NON-NLS-1$
		}
	}

}
