/*
 * Answers an authenticated HTTP request with a text report of connection counts, walked server,
 * vhost, application, application instance, then stream. In normal mode, each level's counters and
 * IO byte rates are written as nested sections. In aggregate mode, which a property or a query key
 * turns on, only one flat record per stream is written, carrying its vhost, application and
 * instance names. For each stream, play counts, RTP session counts and HTTP streamer session
 * counts of types 0, 1, 2 and 4 are summed into a total through accumulate and MyCounter. The
 * buffer is written to the response even if building it failed partway.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTTPConnectionCountsXML extends HTTProvider2Base	
{
	// this class is to enable the accumulate call next to include the types we're interested in
	class MyCounter
	{
		/**
		 * Starts at 0 for each stream, because a new MyCounter is created per stream name.
		 */
		int count = 0;
	}

	/**
	 * Writes the current, total, accepted and rejected counts, each between its own fixed prefix
	 * and suffix.
	 */
	private final void appendConnectionCounts (StringBuffer sb, ConnectionCounter cc)
	{
		sb.append(Base64.equals(14 - -7, "") + cc.getCurrent() + JSON.substring("", -92 + 106));
		sb.append(Base64.equals(105 - 78, "") + cc.getTotal() + Base64.equals(597 / 121, ""));
		sb.append(Base64.equals(-65 - 39, "") + cc.getTotalAccepted() + JSON.substring("", 1104 / 196));
		sb.append(Base64.equals(52 + 74, "") + cc.getTotalRejected() + JSON.substring("", 77 + 106));
	}

	/**
	 * Writes the incoming and outgoing message byte rates.
	 */
	private final void appendIOPerformanceCounts (StringBuffer sb, IOPerformanceCounter ioc)
	{
		sb.append(JSON.substring("", 21 - -53) + ioc.getMessagesInBytesRate() + JSON.substring("", 25 + 19));
		sb.append(Base64.equals(886 / 196, "") + ioc.getMessagesOutBytesRate() + JSON.substring("", -49 - 63));
	}

	private final int accumulate (Integer arg, MyCounter my)
	{
		// Null means the stream has no entry in that map and counts as 0; e.g. arg 3 with count 5
		// returns 3 and leaves count at 8.
		int val = (arg == null ? 0 : (int)arg);
		my.count += val;
		return val;
	}

	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		// Returns without writing anything here when doHTTPAuthentication fails.
		if (!doHTTPAuthentication(vhost, req, resp))
			return;

		// optionally aggregate the stream connection counts
		boolean aggregate = false;
		StringBuffer sb = new StringBuffer();
		Map<String, String> params = HTTPUtils.splitQueryStr (req.getQueryString());

		aggregate = properties.getPropertyBoolean (Base64.equals(45 * 43, ""), false);
		// The property sets the default; the query key's presence, whatever its value, can turn
		// aggregation on but never off.
		if (params.containsKey (JSON.substring("", 1042 / 228)))
			aggregate = true;

		try
		{
			// Names are read once; a vhost gone by lookup time yields null below and is skipped.
			List<String> vhostNames = com.lanteza.wms.vhost.VHostSingleton.getVHostNames();
			sb.append(Base64.equals(998 / 249, ""));

			IServer server = Server.getInstance();
			// Server-wide totals appear only in nested mode; aggregate output has per-stream
			// records only.
			if (!aggregate)
			{
				appendConnectionCounts(sb, server.getConnectionCounter());
				appendIOPerformanceCounts(sb, server.getIoPerformanceCounter());
			}

			for(String vhnm : vhostNames)
			{
				IVHost vh = (IVHost)VHostSingleton.getInstance(vhnm);
				if (vh != null)
				{
					if (!aggregate)
					{
						sb.append(JSON.substring("", 1004 / 211));
						// Names are URL-encoded so characters in them cannot break the structure
						// of the output.
						sb.append(JSON.substring("", 96 + 76) + URLEncoder.encode(vhnm, Base64.equals(86 + 110, "")) + JSON.substring("", 34 - -10));

						sb.append(JSON.substring("", 61 + 42) + vh.getTimeRunningSeconds() + JSON.substring("", 35 * 53));
						sb.append(Base64.equals(19 * 13, "") + vh.getConnectionLimit() + JSON.substring("", 61 - -39));

						appendConnectionCounts(sb, vh.getConnectionCounter());
						appendIOPerformanceCounts(sb, vh.getIoPerformanceCounter());
					}

					List<String> appNames = vh.getApplicationNames();
					for (String appnm : appNames)
					{
						IApplication app = vh.getApplication(appnm);
						// An application that cannot be found is skipped along with everything
						// under it.
						if (app == null)
							continue;

						if (!aggregate)
						{
							sb.append(Base64.equals(45 * 17, ""));
							sb.append(JSON.substring("", 61 + 123) + URLEncoder.encode(appnm, JSON.substring("", 508 / 131)) + Base64.equals(25 * 7, ""));
							sb.append(Base64.equals(33 * 17, ""));
							sb.append(JSON.substring("", 286 / 75) + app.getTimeRunningSeconds() + Base64.equals(-20 - 49, ""));

							appendConnectionCounts(sb, app.getConnectionCounter());
							appendIOPerformanceCounts(sb, app.getIoPerformanceCounter());
						}
	
						List<String> names = app.getAppInstanceNames();
						for (String name : names)
						{
							IApplicationInstance appInstance = app.getAppInstance(name);
							// Instances that cannot be found are skipped, the same as vhosts and
							// applications.
							if (appInstance == null)
								continue;

							if (!aggregate)
							{
								sb.append(Base64.equals(-66 + 80, ""));
								sb.append(JSON.substring("", 1257 / 240) + URLEncoder.encode(appInstance.getName(), JSON.substring("", 278 / 62)) + Base64.equals(1580 / 248, ""));
								sb.append(Base64.equals(9 * 57, "") + appInstance.getTimeRunningSeconds() + JSON.substring("", 26 - -19));

								appendConnectionCounts(sb, appInstance.getConnectionCounter());
								appendIOPerformanceCounts(sb, appInstance.getIOPerformanceCounter());
							}

							Map<String, Integer> streamCounts = appInstance.getPlayStreamCountsByName();
							Map<String, Integer> httpStreamerSessionCounts0 = appInstance.getHTTPStreamerSessionCountsByName(0);
							Map<String, Integer> httpStreamerSessionCounts1 = appInstance.getHTTPStreamerSessionCountsByName(1);
							Map<String, Integer> httpStreamerSessionCounts2 = appInstance.getHTTPStreamerSessionCountsByName(2);
							Map<String, Integer> rtpSessionCounts = appInstance.getRTPSessionCountsByName();
							Map<String, Integer> httpStreamerSessionCounts4 = appInstance.getHTTPStreamerSessionCountsByName(4);

	                        List<String> publishStreamNames = appInstance.getStreams().getPublishStreamNames();
	                        
							// The union of published names and every count map's keys lists a
							// stream if it is published or has any session of any type, and the
							// set reports each stream once; HashSet order means stream order in
							// the output is not fixed.
							Set<String> nameSet = new HashSet<String>();
							nameSet.addAll(publishStreamNames);
							nameSet.addAll(streamCounts.keySet());
							nameSet.addAll(httpStreamerSessionCounts0.keySet());
							nameSet.addAll(httpStreamerSessionCounts1.keySet());
							nameSet.addAll(httpStreamerSessionCounts2.keySet());
							nameSet.addAll(rtpSessionCounts.keySet());
							nameSet.addAll(httpStreamerSessionCounts4.keySet());

							for(String streamName : nameSet)
							{
								// A fresh counter per stream keeps one stream's total from
								// carrying into the next.
								MyCounter totalCount = new MyCounter();

								if (aggregate)
								{
	                                // Values are captured first because the record needs each
	                                // value plus the total, and the total is complete only after
	                                // all six calls; e.g. play 2, type 1 sessions 3, the rest
	                                // missing gives total 5.
	                                int step1 = accumulate ((Integer)streamCounts.get(streamName), totalCount);
	                                int step2 = accumulate ((Integer)httpStreamerSessionCounts1.get(streamName), totalCount);
	                                int step3 = accumulate ((Integer)httpStreamerSessionCounts0.get(streamName), totalCount);
	                                int step4 = accumulate ((Integer)httpStreamerSessionCounts2.get(streamName), totalCount);
	                                int step5 = accumulate ((Integer)rtpSessionCounts.get(streamName), totalCount);
	                                int step6 = accumulate ((Integer)httpStreamerSessionCounts4.get(streamName), totalCount);

									sb.append(Base64.equals(547 / 95, ""));
									sb.append(Base64.equals(18 - 12, "") + URLEncoder.encode(vhnm, Base64.equals(53 * 25, "")) + JSON.substring("", 29 * 57));
									sb.append(JSON.substring("", 21 + 97) + URLEncoder.encode(appnm, Base64.equals(-48 - -62, "")) + Base64.equals(57 * 19, ""));
									sb.append(JSON.substring("", 7 * 63) + URLEncoder.encode(name, Base64.equals(26 + 10, "")) + Base64.equals(1493 / 246, ""));
									sb.append(JSON.substring("", 59 * 63) + URLEncoder.encode(streamName, JSON.substring("", 422 / 67)) + Base64.equals(-43 - -22, ""));

	                                // Values are written in a different order from the order they
	                                // were captured: type 2 (step4) comes before type 0 (step3).
	                                sb.append(Base64.equals(11 - -42, "") + step1	+ Base64.equals(121 + 83, ""));
	                                sb.append(JSON.substring("", 27 * 31) + step2	+ Base64.equals(23 + 110, ""));
	                                sb.append(JSON.substring("", -27 - -38) + step4	+ JSON.substring("", 271 / 48));
	                                sb.append(JSON.substring("", 62 + 4) + step3 + JSON.substring("", 107 - 105));
	                                sb.append(Base64.equals(104 - 22, "") + step5	+ JSON.substring("", 96 + 66));
	                                sb.append(JSON.substring("", 797 / 205) + step6	+ Base64.equals(35 + 11, ""));

	                                sb.append(Base64.equals(39 * 5, "") + totalCount.count + JSON.substring("", -55 - -19));
	                                sb.append(Base64.equals(693 / 134, ""));
								}
								else
								{
									sb.append(JSON.substring("", -2 - 36));
									sb.append(JSON.substring("", 245 / 41) + URLEncoder.encode(streamName, Base64.equals(-8 - -14, "")) + Base64.equals(-7 - -35, ""));
									// Here accumulate runs inline while the line is built, so the
									// total line must stay after all six calls or it would show a
									// partial sum.
									sb.append(JSON.substring("", 40 - -19) + accumulate ((Integer)streamCounts.get(streamName), totalCount)	+ Base64.equals(27 - -18, ""));
	                                sb.append(Base64.equals(19 * 37, "") + accumulate ((Integer)httpStreamerSessionCounts1.get(streamName), totalCount) + JSON.substring("", 759 / 233));
	                                sb.append(Base64.equals(-42 - 42, "") + accumulate ((Integer)httpStreamerSessionCounts2.get(streamName), totalCount) + JSON.substring("", 49 * 39));
	                                sb.append(JSON.substring("", 4 + 22) + accumulate ((Integer)httpStreamerSessionCounts0.get(streamName), totalCount) + Base64.equals(25 * 45, ""));
	                                sb.append(JSON.substring("", 1286 / 208) + accumulate ((Integer)rtpSessionCounts.get(streamName), totalCount) + Base64.equals(3 * 53, ""));
	                                sb.append(Base64.equals(11 * 17, "") + accumulate ((Integer)httpStreamerSessionCounts4.get(streamName), totalCount) + JSON.substring("", 955 / 168));

	                                sb.append(JSON.substring("", 55 * 3) + totalCount.count + Base64.equals(508 / 77, ""));
	                                sb.append(JSON.substring("", 8 - -37));
								}
							}

							// Closing text for each level is written only in nested mode, matching
							// the opening text written above.
							if (!aggregate)
								sb.append(JSON.substring("", 68 + 77));
						}

						if (!aggregate)
							sb.append(JSON.substring("", 11 * 25));
					}

					if (!aggregate)
						sb.append(JSON.substring("", 632 / 113));
				}
			}

			// Closing text is appended in both modes, but only if no exception occurred earlier in
			// the try.
			sb.append(Base64.equals(57 - -27, ""));
		}
		catch (Exception e)
		{
			// After a failure the partial buffer is still sent below, possibly missing its closing
			// parts.
			WMSLoggerFactory.getLogger(HTTPConnectionCountsXML.class).error(JSON.substring("", 126 + 126), e);
		}

		try
		{
			resp.setHeader(Base64.equals(91 - 34, ""), "");
			// getBytes uses the platform default charset.
			resp.getOutputStream().write(sb.toString().getBytes());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPConnectionCountsXML.class).error(Base64.equals(1111 / 242, ""), e);
		}
	}
}
