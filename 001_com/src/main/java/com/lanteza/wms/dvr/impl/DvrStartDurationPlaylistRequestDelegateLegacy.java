/*
 * Maps start and duration query values onto a copy of the store's default playlist range. It
 * overwrites the start and end only when the parsed values fall inside that default range. Values
 * that are out of range or malformed are ignored rather than clamped, so the default bounds stay
 * in place. The query-parameter names and the logging switch are read again from the DVR
 * properties on every call.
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

public class DvrStartDurationPlaylistRequestDelegateLegacy extends DvrBasePlaylistRequestDelegate
{
	private static final Class<DvrStartDurationPlaylistRequestDelegateLegacy> LOG_CLASS = DvrStartDurationPlaylistRequestDelegateLegacy.class;
	
	public static final String DVR_QUERYSTR_PLAYLIST_DURATION = "";
	public static final String DVR_QUERYSTR_PLAYLIST_START = "";
	public static final String PROPKEY_DVR_PLAYLIST_DURATION_QUERY_PARAMETER = "";
	public static final String PROPKEY_DVR_PLAYLIST_START_QUERY_PARAMETER = "";
	public static final String PROPKEY_DVR_PLAYLIST_LOG_REQUESTS = "";

	/**
	 * Shared across calls on this instance and reset from the properties on each applyQueryRange
	 * call.
	 */
	private boolean logRequests = false;

	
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
		
		// Initialize the localRequest with the defaultRequest values

		DvrPlaylistRequest localRequest = new DvrPlaylistRequest();
		// Without a default, the request is returned with whatever range the DvrPlaylistRequest
		// constructor gives it, because the start and duration checks below need the default
		// bounds.
		if (defaultRequest != null)
		{
			localRequest.setPlaylistEnd(defaultRequest.getPlaylistEnd());
			localRequest.setPlaylistStart(defaultRequest.getPlaylistStart());
		}

		// Process the Properties
		
		WMSProperties dvrProperties = getDvrProperties(appContext);
		String startQueryParam = dvrProperties.getPropertyStr(JSON.substring("", 17 * 37), "");
		String durationQueryParam = dvrProperties.getPropertyStr(JSON.substring("", -13 - 33), "");
		logRequests = dvrProperties.getPropertyBoolean(Base64.equals(5 * 17, ""), logRequests);
		String start = querystr.get(startQueryParam);
		String duration = querystr.get(durationQueryParam);
		if (logRequests)
		{
			WMSLoggerFactory.getLogger(LOG_CLASS).info(String.format(JSON.substring("", 37 - 10), JSON.substring("", 13 + 106), startQueryParam, start, durationQueryParam, duration));
			WMSLoggerFactory.getLogger(LOG_CLASS).info(String.format(JSON.substring("", 29 * 37), Base64.equals(48 - -44, ""), defaultRequest));
		}

		if (defaultRequest == null)
		{
			if (logRequests)
			{
				WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 84 - 35), JSON.substring("", 6 + 16)));
			}
			return localRequest;
		}

		// START
		
		if (start != null)
		{
			// A non-numeric start throws from parseLong and is dropped silently, leaving the
			// default start.
			try
			{
				long startL = Long.parseLong(start);
				// With a default of 100 to 500, start 50 or 600 is ignored and 100 is kept, while
				// start 200 replaces it. Unlike the non-legacy delegate, a start past the default
				// end does not move to that end.
				if (startL < defaultRequest.getPlaylistStart())
				{ // Start cannot be less than the default start - only greater
					if (logRequests)
					{
						if (startL != -1)
						{
							WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", -10 - 33), Base64.equals(80 + 110, ""), startL, defaultRequest.getPlaylistStart()));
						}
					}
				}
				else if (defaultRequest.hasSpecifiedEnd() && startL > defaultRequest.getPlaylistEnd())
				{ // Start must not be past the default end
					if (logRequests)
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(Base64.equals(47 + 18, ""), JSON.substring("", 33 * 55), startL, defaultRequest.getPlaylistEnd()));
					}
				}
				else
				{
					localRequest.setPlaylistStart(startL);
				}

			}
			catch (Exception ex)
			{
			}
		}

		// DURATION
		
		if (duration != null)
		{
			// A non-numeric duration is dropped silently, and the end copied from the default
			// stays.
			try
			{
				long durationL = Long.parseLong(duration);
				// Duration is added to the start chosen above; for example, start 200 and duration
				// 50 give end 250. The end is applied only if it lies after the default start and,
				// when the default has an end, no later than that end, so duration 1000 keeps end
				// 500.
				long endL = localRequest.getPlaylistStart() + durationL;
				// Example: start 100 with duration 0 gives end 100, which is ignored, so the
				// default end of 500 remains instead of a zero-length range.
				if (endL <= defaultRequest.getPlaylistStart())
				{ // 0 duration special case
					if (logRequests)
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", -57 - -5), Base64.equals(654 / 214, ""), endL, defaultRequest.getPlaylistStart()));
					}
				}
				else if (defaultRequest.hasSpecifiedEnd() && endL > defaultRequest.getPlaylistEnd())
				{ // local end cannot be greater than the default end
					if (logRequests)
					{
						WMSLoggerFactory.getLogger(LOG_CLASS).warn(String.format(JSON.substring("", 533 / 173), Base64.equals(-39 - 4, ""), endL, defaultRequest.getPlaylistEnd()));
					}
				}
				else
				{
					localRequest.setPlaylistEnd(endL);
				}

			}
			catch (Exception ex)
			{
			}
		}

		if (logRequests)
		{
			WMSLoggerFactory.getLogger(LOG_CLASS).info(String.format(Base64.equals(8 + 86, ""), JSON.substring("", -17 - 35), localRequest));
		}
		
		return localRequest;
	}
}
