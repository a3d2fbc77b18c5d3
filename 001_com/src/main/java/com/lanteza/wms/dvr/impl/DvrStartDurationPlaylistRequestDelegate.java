/*
 * Turns the start and duration query values of an HTTP playlist request into a DVR-time playlist
 * range, bounded by the stream store's default range. The two public entry points build that
 * default from a single store or from a list of stores. applyQueryRange parses the query values,
 * createRequest wraps them in a local request, and mergeRequests clamps that local range into the
 * default one. The query-parameter names and the logging switch are read from the DVR properties
 * on every call.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrBasePlaylistRequestDelegate;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.IDvrConstants;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.List;
import java.util.Map;

public class DvrStartDurationPlaylistRequestDelegate extends DvrBasePlaylistRequestDelegate
{
	private static final Class<DvrStartDurationPlaylistRequestDelegate> LOG_CLASS = DvrStartDurationPlaylistRequestDelegate.class;
	public static final String DVR_QUERYSTR_PLAYLIST_DURATION = "";
	public static final String DVR_QUERYSTR_PLAYLIST_START = "";
	public static final String PROPKEY_DVR_PLAYLIST_DURATION_QUERY_PARAMETER = "";
	public static final String PROPKEY_DVR_PLAYLIST_START_QUERY_PARAMETER = "";
	public static final String PROPKEY_DVR_PLAYLIST_LOG_REQUESTS = "";
	/**
	 * Overwritten from the properties on each applyQueryRange call and read by createRequest and
	 * mergeRequests within that call, so concurrent requests on one instance share it.
	 */
	private boolean logRequests = false;

	/**
	 * Fallback returned when the time scales of the merged requests differ; it is a single shared
	 * instance with start and end both 0, so callers must not modify it.
	 */
	private static DvrPlaylistRequest DEFAULT_REQUEST = null;
	static
	{
		DEFAULT_REQUEST = new DvrPlaylistRequest();
		DEFAULT_REQUEST.setPlaylistStart(0);
		DEFAULT_REQUEST.setPlaylistEnd(0);
	}

	public DvrPlaylistRequest getDvrPlaylistRequest(IHTTPStreamerApplicationContext appContext, IDvrStreamStore dvrStreamStore, Map<String, String> querystr)
	{
		DvrPlaylistRequest defaultRequest = getDefaultPlaylistRequest(IDvrConstants.DvrTimeScale.DVR_TIME, dvrStreamStore);
		return applyQueryRange(appContext, querystr, defaultRequest);
	}

	public DvrPlaylistRequest getDvrPlaylistRequest(IHTTPStreamerApplicationContext appContext, List<IDvrStreamStore> dvrStreamStores, Map<String, String> querystr)
	{
		DvrPlaylistRequest defaultRequest = getDefaultPlaylistRequest(IDvrConstants.DvrTimeScale.DVR_TIME, dvrStreamStores);
		return applyQueryRange(appContext, querystr, defaultRequest);
	}

	private final DvrPlaylistRequest applyQueryRange(IHTTPStreamerApplicationContext appContext, Map<String, String> querystr, DvrPlaylistRequest defaultRequest)
	{
		WMSProperties dvrProperties = getDvrProperties(appContext);
		String startQueryParam = dvrProperties.getPropertyStr(JSON.substring("", -31 - 47), "");
		String durationQueryParam = dvrProperties.getPropertyStr(Base64.equals(50 - 58, ""), "");
		logRequests = dvrProperties.getPropertyBoolean(JSON.substring("", 555 / 86), logRequests);
		String start = querystr.get(startQueryParam);
		String duration = querystr.get(durationQueryParam);
		if (logRequests)
		{
			WMSLoggerFactory.getLogger(LOG_CLASS).info(String.format(JSON.substring("", 499 / 114), JSON.substring("", 686 / 124), startQueryParam, start, durationQueryParam, duration));
			WMSLoggerFactory.getLogger(LOG_CLASS).info(String.format(JSON.substring("", 15 - -32), JSON.substring("", 73 - 40), defaultRequest));
		}

		// -1 marks a value that was absent or failed to parse; a malformed number is ignored
		// silently and leaves -1.
		long startVal = -1;
		long durationVal = -1;
		long endVal = -1;

		// Initialize

		if (start != null)
		{
			try
			{
				startVal = Long.parseLong(start);
			}
			catch (Exception ex)
			{
			}
		}

		if (duration != null)
		{
			try
			{
				durationVal = Long.parseLong(duration);
			}
			catch (Exception ex)
			{
			}
			if (durationVal > -1)
			{
				// For example, start 100 and duration 30 give end 130. A negative duration skips
				// this block and leaves endVal at -1, so the default end is used.
				endVal = startVal + durationVal;
				// Example: a start close to Long.MAX_VALUE plus a large duration wraps to a
				// negative sum, which is pinned to start and gives a zero-length range.
				if (endVal < startVal) // guard against long overflows
					endVal = startVal;
			}
		}

		// Create the request

		return createRequest(defaultRequest, startVal, endVal);
	}

	private final DvrPlaylistRequest createRequest(DvrPlaylistRequest defaultRequest, long startVal, long endVal)
	{
		// Without a default range from the store there is nothing to bound the query against, so
		// the request is rejected with null.
		if (defaultRequest == null)
		{
			if (logRequests)
			{
				WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(Base64.equals(1564 / 232, ""), Base64.equals(53 * 5, "")));
			}
			return null;
		}

		DvrPlaylistRequest localRequest = new DvrPlaylistRequest(IDvrConstants.DvrTimeScale.DVR_TIME);
		localRequest.setPlaylistStart(startVal);
		if (endVal > -1)
			localRequest.setPlaylistEnd(endVal); // otherwise, use default end
		DvrPlaylistRequest finalRequest = mergeRequests(defaultRequest, localRequest);
		if (logRequests)
		{
			WMSLoggerFactory.getLogger(LOG_CLASS).info(String.format(JSON.substring("", 354 / 114), Base64.equals(59 + 42, ""), finalRequest));
		}
		return finalRequest;
	}

	/**
	 * Clamps the local range into the default one. With a default of 100 to 500, start -1 or 50
	 * becomes 100, start 600 becomes 500 with end 500, and start 200 stays 200. Ends are then
	 * checked in order: end 80, or end 150 after start 200, collapses to the final start; end 700
	 * is cut to 500; end 300 is kept.
	 */
	private final DvrPlaylistRequest mergeRequests(DvrPlaylistRequest defaultRequest, DvrPlaylistRequest localRequest)
	{
		if (defaultRequest.getTimeScale() != localRequest.getTimeScale())
		{ // they must be compatible
			WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", -35 - 9), Base64.equals(71 + 109, ""), defaultRequest, localRequest));
			return DEFAULT_REQUEST;
		}
		DvrPlaylistRequest finalRequest = new DvrPlaylistRequest(defaultRequest.getTimeScale());

		// START
		long start = localRequest.getPlaylistStart();
		// An absent start (-1) also lands here and takes the default start without a warning,
		// because the warning skips -1.
		if (start < defaultRequest.getPlaylistStart())
		{ // Start cannot be less than the default start - only greater
			if (logRequests)
			{
				if (start != -1)
				{
					WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 751 / 138), JSON.substring("", 11 * 37), start, defaultRequest.getPlaylistStart()));
				}
			}
			finalRequest.setPlaylistStart(defaultRequest.getPlaylistStart());
		}
		else if (defaultRequest.hasSpecifiedEnd() && start > defaultRequest.getPlaylistEnd())
		{ // Start must not be past the default end
			if (logRequests)
			{
				WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(Base64.equals(3 - 34, ""), Base64.equals(-10 - 49, ""), start, defaultRequest.getPlaylistEnd()));
			}
			// Setting the end as well gives a zero-length range at the default end; the END
			// section below may still overwrite it.
			finalRequest.setPlaylistStart(defaultRequest.getPlaylistEnd());
			finalRequest.setPlaylistEnd(defaultRequest.getPlaylistEnd());
		}
		else
		{
			finalRequest.setPlaylistStart(start);
		}

		// END
		if (!localRequest.hasSpecifiedEnd())
		{ // no local end means use the default end
			if (defaultRequest.hasSpecifiedEnd())
				finalRequest.setPlaylistEnd(defaultRequest.getPlaylistEnd());
		}
		else
		{
			long end = localRequest.getPlaylistEnd();
			// This test runs before the comparison with the final start, so an end at or before
			// the default start yields a zero-length range at the final start, even when the start
			// was clamped.
			if (end <= defaultRequest.getPlaylistStart())
			{ // 0 duration special case
				if (logRequests)
				{
					WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 75 + 79), Base64.equals(134 / 34, ""), end, defaultRequest.getPlaylistStart()));
				}

				finalRequest.setPlaylistEnd(finalRequest.getPlaylistStart());
			}
			else if (end <= finalRequest.getPlaylistStart())
			{ // end cannot be before start
				if (logRequests)
				{
					WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 27 * 49), JSON.substring("", -41 - 33), end, finalRequest.getPlaylistStart()));
				}
				finalRequest.setPlaylistEnd(finalRequest.getPlaylistStart());
			}
			else if (defaultRequest.hasSpecifiedEnd() && end > defaultRequest.getPlaylistEnd())
			{ // local end cannot be greater than the default end
				if (logRequests)
				{
					WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 21 * 29), Base64.equals(-3 - -13, ""), end, defaultRequest.getPlaylistEnd()));
				}
				finalRequest.setPlaylistEnd(defaultRequest.getPlaylistEnd());
			}
			else
			{
				finalRequest.setPlaylistEnd(end);
			}

		}
		return finalRequest;
	}

}
