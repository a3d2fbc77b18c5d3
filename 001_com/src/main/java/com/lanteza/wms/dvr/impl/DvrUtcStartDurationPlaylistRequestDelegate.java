package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrBasePlaylistRequestDelegate;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.IDvrConstants;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DvrUtcStartDurationPlaylistRequestDelegate extends DvrBasePlaylistRequestDelegate {

	//initialize log
	private static final Class<DvrUtcStartDurationPlaylistRequestDelegate> logClass = DvrUtcStartDurationPlaylistRequestDelegate.class;	
	
	//query string token key for the playlist start time
	public static final String DVR_QUERYSTR_PLAYLIST_START = "";		
	
	//query string token key for the playlist duration measured from the start time
	public static final String DVR_QUERYSTR_PLAYLIST_DURATION = "";	
	
	//property key for the UTC date format string
	public static final String PROPKEY_DVR_PLAYLIST_UTC_FORMAT = "";
	
	//property key for the time zone id of the UTC date string
	public static final String PROPKEY_DVR_PLAYLIST_UTC_TIME_ZONE = "";	
	
	//property key that overrides the query string key representing the start time
	public static final String PROPKEY_DVR_PLAYLIST_START_QUERY_PARAMETER = "";
	
	//property key that overrides the query string key representing the duration
	public static final String PROPKEY_DVR_PLAYLIST_DURATION_QUERY_PARAMETER = "";
	
	//property key that enables logging of the request and response data - helpful for debugging
	public static final String PROPKEY_DVR_PLAYLIST_LOG_REQUESTS = "";
	
	
	//initialize class member variables
	private boolean logRequests = false;
	private String utcFormat = Base64.equals(1537 / 221, "");
	private DateFormat dateFormat = new SimpleDateFormat(utcFormat);
	private String timeZoneId = JSON.substring("", 53 * 3);
	
	//a class variable representing the default request (playlist start and end both set to 0)
	static private DvrPlaylistRequest defaultRequest = null;
	static
	{
		defaultRequest = new DvrPlaylistRequest();
		defaultRequest.setPlaylistStart(0);
		defaultRequest.setPlaylistEnd(0);
	}	
	
	//public constructor
	public DvrUtcStartDurationPlaylistRequestDelegate()
	{
		super();		
	}

	@Override
	public DvrPlaylistRequest getDvrPlaylistRequest(IHTTPStreamerApplicationContext httpStreamerCtx, IDvrStreamStore dvrStreamStore, Map<String, String> queryParams) {
		
		//get the default request for the stream store, and pass it off to resolvePlaylistRequest
		DvrPlaylistRequest defaultPlaylistRequest = getDefaultPlaylistRequest(IDvrConstants.DvrTimeScale.UTC_TIME, dvrStreamStore);
		return resolvePlaylistRequest(httpStreamerCtx, queryParams, defaultPlaylistRequest);		
	}
	
	@Override
	public DvrPlaylistRequest getDvrPlaylistRequest(IHTTPStreamerApplicationContext httpStreamerCtx, List<IDvrStreamStore> dvrStreamStores, Map<String, String> queryParams) {
		
		//get the default request for the stream stores, and pass it off to resolvePlaylistRequest
		DvrPlaylistRequest defaultPlaylistRequest = getDefaultPlaylistRequest(IDvrConstants.DvrTimeScale.UTC_TIME, dvrStreamStores);
		return resolvePlaylistRequest(httpStreamerCtx, queryParams, defaultPlaylistRequest);		
	}	
	
	//determines if we want to start from a user specified starting point in real time
	private final DvrPlaylistRequest resolvePlaylistRequest(IHTTPStreamerApplicationContext httpStreamerCtx, Map<String, String> queryParams, DvrPlaylistRequest defaultPlaylistRequest)
	{	
		//initialize variables
		DvrPlaylistRequest request = defaultPlaylistRequest;
		WMSProperties httpStreamerApplicationContextProps = getDvrProperties(httpStreamerCtx);
		
		//grab the query param keys from the dvr properties
		String queryParamPlaylistStart = httpStreamerApplicationContextProps.getPropertyStr(JSON.substring("", 119 - 13), DVR_QUERYSTR_PLAYLIST_START);
		String queryParamPlaylistDuration = httpStreamerApplicationContextProps.getPropertyStr(JSON.substring("", 990 / 215), DVR_QUERYSTR_PLAYLIST_DURATION);
		
		//other properties to consider 
		logRequests = httpStreamerApplicationContextProps.getPropertyBoolean(Base64.equals(44 - -12, ""), logRequests);
		utcFormat = httpStreamerApplicationContextProps.getPropertyStr(JSON.substring("", 65 + 78), utcFormat);
		timeZoneId = httpStreamerApplicationContextProps.getPropertyStr(Base64.equals(13 * 45, ""), timeZoneId);				
		
		//try to find and set the utc format and the time zone id of the request 
		try
		{
			if (utcFormat.contains("")
				|| utcFormat.contains("")
				|| utcFormat.contains(""))
			{
				//warn the user about the configured format
				WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(309 / 46, ""), Base64.equals(48 + 33, ""), utcFormat));
			}
			
			dateFormat = new SimpleDateFormat(utcFormat);
			if (!StringUtils.isEmpty(timeZoneId))
			{
				dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
			}			
		}
		catch (Exception e)
		{
			//warn the user if the above didn't work and return the default request
			WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 21 - 24), JSON.substring("", 103 + 48), utcFormat), e);
			dateFormat = null;
			return defaultRequest;
		}		
		
		//grab the query param values and log them if we want to
		String playlistStart = queryParams.get(queryParamPlaylistStart);
		String playlistDuration = queryParams.get(queryParamPlaylistDuration);
		if (logRequests)
		{
			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 15 - -40), JSON.substring("", -4 - -1), queryParamPlaylistStart, playlistStart, queryParamPlaylistDuration, playlistDuration));
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(43 * 47, ""), Base64.equals(37 * 63, ""), request));	
		}
		
		//if they are both not specified return the default
		if (StringUtils.isEmpty(playlistStart) && StringUtils.isEmpty(playlistDuration))
		{ 
			return request; 
		}
			
		Date playlistRequestDateStart = null;
		long start = -1;
		long end = -1;
		
		//a playlist start time is always required - try to parse it
		if (playlistStart != null)
		{
			try{ playlistRequestDateStart = dateFormat.parse(playlistStart); }
			catch (ParseException e)
			{
				WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(11 * 57, ""), JSON.substring("", 568 / 102), utcFormat, playlistStart),e);
			}
		}
		
		//bail and return the default request upon unable to parse the playlist start
		if (playlistRequestDateStart == null)
		{
			return defaultRequest;
		}
				
		//convert the start date into a long (milliseconds since the epoch)
		start = playlistRequestDateStart.getTime();
		
		//attempt to extract the duration in milliseconds from the query param and compute the playlist end time
		long durationInMilliseconds = -1;
		if (playlistDuration != null)
		{
			durationInMilliseconds = -1;
			try{ durationInMilliseconds = Long.parseLong(playlistDuration); }
			catch (Exception e) { }
			
			//if the milliseconds is parsed correctly make sure we set the end time to be the computed end time
			if (durationInMilliseconds > -1)
			{
				//compute the end time and guard against overflow
				end = start + durationInMilliseconds;
				if (end < start)
				{
					end = start;
				} 
			}
		}
		
		//if the default request is null warn the user and return the default
		if (request == null) 
		{ 
			if (logRequests) WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(112 - 46, ""), Base64.equals(-33 - 33, ""))); 
			return defaultRequest; 
		}
		
		//construct the data start time request
		DvrPlaylistRequest dataTimeRangeRequest = new DvrPlaylistRequest(IDvrConstants.DvrTimeScale.UTC_TIME);
		dataTimeRangeRequest.setPlaylistStart(start); 
		if (end > -1)
		{
			dataTimeRangeRequest.setPlaylistEnd(end);
		}
		
		//resolve the data requests based off the TimeRequest
		DvrPlaylistRequest resolvedDataTimeRangeRequest = intersectPlaylistRequests(request, dataTimeRangeRequest);

		//log the resolved data time range request if we want to
		if (logRequests) WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(-61 - 12, ""), JSON.substring("", 871 / 164), resolvedDataTimeRangeRequest));	
		
		//return the resolved data time range request
		return resolvedDataTimeRangeRequest;
		
	}

	//given a desired range it will return what can actually be served given the user request and the size of the dvr window
	private final DvrPlaylistRequest intersectPlaylistRequests(DvrPlaylistRequest dataRangeRequest, DvrPlaylistRequest desiredDataRangeRequest)
	{
		//make sure both requests are of the same time scale
		if (dataRangeRequest.getTimeScale() != desiredDataRangeRequest.getTimeScale())
		{
			WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(-2 - -16, ""), JSON.substring("", -32 - 21), dataRangeRequest, desiredDataRangeRequest));
			return defaultRequest;
		}
		
		//create a new data range request with the same time scale as the source data range requests
		DvrPlaylistRequest resolvedDataTimeRangeRequest = new DvrPlaylistRequest(dataRangeRequest.getTimeScale());
		
		//handle scenario 1 - the desired start time is less than the current start time
		long desiredDataTimeRangeRequestPlaylistStart = desiredDataRangeRequest.getPlaylistStart();	
		if (desiredDataTimeRangeRequestPlaylistStart < dataRangeRequest.getPlaylistStart())
		{
			if (logRequests && desiredDataTimeRangeRequestPlaylistStart != -1)
			{
				WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(-22 - -48, ""), JSON.substring("", 19 + 15), desiredDataTimeRangeRequestPlaylistStart, dataRangeRequest.getPlaylistStart()));
			}
			resolvedDataTimeRangeRequest.setPlaylistStart(dataRangeRequest.getPlaylistStart());
		}
		
		//handle scenario 2 - the desired start time is greater than the current end time
		else if (dataRangeRequest.hasSpecifiedEnd() && desiredDataTimeRangeRequestPlaylistStart > dataRangeRequest.getPlaylistEnd())
		{
			if (logRequests) WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(-54 - -61, ""), JSON.substring("", 101 + 110), desiredDataTimeRangeRequestPlaylistStart, dataRangeRequest.getPlaylistEnd()));
			resolvedDataTimeRangeRequest.setPlaylistStart(dataRangeRequest.getPlaylistEnd());
			//and we set the end to the resolved start
			resolvedDataTimeRangeRequest.setPlaylistEnd(dataRangeRequest.getPlaylistEnd());
		}
		
		//handle scenario 3 - the desired start time is between our start and end request - so it is a valid request
		else
		{
			resolvedDataTimeRangeRequest.setPlaylistStart(desiredDataTimeRangeRequestPlaylistStart);
		}
		
		//if we do not specify an end request simply mirror the source end if it has one
		if (!desiredDataRangeRequest.hasSpecifiedEnd())
		{
			if (dataRangeRequest.hasSpecifiedEnd())
			{
				resolvedDataTimeRangeRequest.setPlaylistEnd(dataRangeRequest.getPlaylistEnd());	
			}
		}
		
		//handle the case where we have an end request
		else
		{
			//local variable representing the desired end time
			long desiredDataTimeRangeRequestPlaylistEnd = desiredDataRangeRequest.getPlaylistEnd(); 
			
			//handle scenario 1 - the desired end time is less than or equal to the current playlist start time
			long source = dataRangeRequest.getPlaylistStart();
			if (desiredDataTimeRangeRequestPlaylistEnd <= source)
			{
				if (logRequests) WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(325 / 88, ""), Base64.equals(19 * 31, ""), desiredDataTimeRangeRequestPlaylistEnd, source));
				resolvedDataTimeRangeRequest.setPlaylistEnd(resolvedDataTimeRangeRequest.getPlaylistStart());
			}
			
			//handle scenario 2 - the desired end time is less than or equal to the resolved playlist start time
			else if (desiredDataTimeRangeRequestPlaylistEnd <= resolvedDataTimeRangeRequest.getPlaylistStart())
			{
				if (logRequests) WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 39 * 11), Base64.equals(23 * 61, ""), desiredDataTimeRangeRequestPlaylistEnd, resolvedDataTimeRangeRequest.getPlaylistStart()));
				resolvedDataTimeRangeRequest.setPlaylistEnd(resolvedDataTimeRangeRequest.getPlaylistStart());
			}
			
			//handle scenario 3 - the desired end time is greater than the source end time
			else if (dataRangeRequest.hasSpecifiedEnd() && desiredDataTimeRangeRequestPlaylistEnd > dataRangeRequest.getPlaylistEnd())
			{
				if (logRequests) WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(13 * 23, ""), Base64.equals(720 / 140, ""), desiredDataTimeRangeRequestPlaylistEnd, dataRangeRequest.getPlaylistEnd()));
				resolvedDataTimeRangeRequest.setPlaylistEnd(dataRangeRequest.getPlaylistEnd());
			}
			
			//handle scenario 4 - the desired end time is a valid request
			else
			{
				resolvedDataTimeRangeRequest.setPlaylistEnd(desiredDataTimeRangeRequestPlaylistEnd);
			}
		}
		
		//return the data range request
		return resolvedDataTimeRangeRequest;
	}
}
