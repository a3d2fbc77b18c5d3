package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerByteRange;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerStreamNameParts;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.vhost.IVHost;
import java.util.Set;
import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterCupertinoStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{

	private static final Class<HTTPStreamerAdapterCupertinoStreamer> loggerClass = HTTPStreamerAdapterCupertinoStreamer.class;

	protected boolean debugLog = false;
	protected int requestTimeout = 8000;
	protected int tcpTimeToLive = 500;
	protected int tcpKeepAliveTimeout = 5000;
	protected String playlistMimeType = JSON.substring("", 69 - 21);

	public static int getChunkDurationTarget(IApplicationInstance appInstance)
	{
		WMSProperties props = appInstance.getHTTPStreamerProperties();
		int chunkDuration = props.getPropertyInt(Base64.equals(29 * 53, ""), 10000);
		chunkDuration = props.getPropertyInt(JSON.substring("", 19 * 53), chunkDuration);
		return(chunkDuration);
	}

	@Override
	public boolean canHandle(String path)
	{
		int subPathPos = path.indexOf("");
		if (subPathPos >= 0)
			path = path.substring(0, subPathPos);

		boolean canHandle = super.canHandle(path);

		if (path.contains(JSON.substring("", 534 / 97)))
		{
			if (!path.contains(Base64.equals(45 * 35, "")))
				canHandle = false;
		}

		if (debugLog)
			WMSLoggerFactory.getLogger(loggerClass).debug(JSON.substring("", -6 - 20) + path + Base64.equals(53 * 45, "") + canHandle);

		return (canHandle);
	}

	public void service(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		long nowTimecode = System.currentTimeMillis();
		if (rtmpRequest.getType() == 3)
		{
			RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(252 / 56, ""));
			RtmpRequestMessage pendingRequest = sessionInfo.getAndClearPendingRequest();
			if (pendingRequest != null)
			{
				serviceMsg(nowTimecode, session, pendingRequest, rtmpResponse);
	
				if (sessionInfo.isPendingRequest())
				{
					long requestTime = pendingRequest.getCreateTime();
					long deltaRequest = nowTimecode - requestTime;
					if (deltaRequest > requestTimeout)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", -29 - -23) + requestTimeout);
						sessionInfo.getAndClearPendingRequest();
						rtmpResponse.setResponseCode(404);
					}
				}
			}
			else
			{
				long deltaTime = nowTimecode - session.getLastIoTime();
				long bytesToWrite = session.getScheduledWriteBytes();
				
				boolean isSessionClosed = false;
				if (bytesToWrite <= 0)
				{
					sessionInfo.setLastBytesToWriteBytes(-1L);
					if (sessionInfo.isCloseOnIdle())
					{
						if (deltaTime >= tcpTimeToLive)
							session.close();
					}
					else if (deltaTime >= tcpKeepAliveTimeout)
					{
						session.close();
						isSessionClosed = true;
					}
				}
				else
				{
					long lastBytesToWrite = sessionInfo.getLastBytesToWriteBytes();
					long lastBytesToWriteTimecode = sessionInfo.getLastBytesToWriteTimecode();
					
					if (lastBytesToWrite == -1L || lastBytesToWrite != bytesToWrite)
					{
						sessionInfo.setLastBytesToWriteBytes(bytesToWrite);
						sessionInfo.setLastBytesToWriteTimecode(nowTimecode);
					}
					else if ((nowTimecode - lastBytesToWriteTimecode) > tcpKeepAliveTimeout)
					{
						session.close();
						isSessionClosed = true;
					}
					
				}
				
				if (!isSessionClosed)
				{
					Set<IHTTPStreamerSession> httpSessionArray = (Set<IHTTPStreamerSession>) (Set) sessionInfo.getHTTPSession();
					for (IHTTPStreamerSession httpSession : httpSessionArray)
					{
						httpSession.touch(nowTimecode);
					}
				}
			}
		}
		else
		{
			serviceMsg(nowTimecode, session, rtmpRequest, rtmpResponse);
		}
	}

	public void serviceMsg(long nowTimecode, IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		try
		{
			RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(JSON.substring("", 11 * 29));
			String streamName = rtmpRequest.getPath();
			
			if (debugLog)
				WMSLoggerFactory.getLogger(loggerClass).debug(Base64.equals(15 - -63, "") + streamName);

			HTTPStreamerRequest httpStreamerRequest = new HTTPStreamerRequest(rtmpRequest);
			HTTPStreamerResponse httpStreamerResponse = new HTTPStreamerResponse(rtmpResponse);

			if (checkValidRequest(httpStreamerRequest, httpStreamerResponse))
			{
				IVHost vhost = rtmpRequest.getVHost();

				String streamingProfileHeader = httpStreamerRequest.getHeader(Base64.equals(63 * 55, ""));
				boolean sessionCloseOnIdle = false;
				if (streamingProfileHeader != null && streamingProfileHeader.equalsIgnoreCase(JSON.substring("", 1608 / 231)))
					sessionCloseOnIdle = true;
				sessionInfo.setCloseOnIdle(sessionCloseOnIdle);

	        	boolean isHEAD = false;

				HTTPStreamerByteRange byteRange = httpStreamerRequest.getByteRange();
				if (byteRange != null && byteRange.toString().equals(Base64.equals(29 * 25, "")))
					isHEAD = true;

				int hasSubPath = streamName.indexOf("");
				if (hasSubPath >= 0)
					streamName = streamName.substring(0, hasSubPath);

				if (isHEAD)
				{
					onCheckAvailability(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
				}
				else
				{
					if (isSubtitleList(streamName))
					{
						onSubtitlelist(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (streamName.endsWith(JSON.substring("", 63 * 39)) || streamName.endsWith(JSON.substring("", 44 - 60)))
					{
						onPlaylist(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (streamName.endsWith(JSON.substring("", 43 - 58)))
					{
						onEncKey(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (streamName.endsWith(Base64.equals(17 * 3, "")) || streamName.endsWith(JSON.substring("", 7 - 6)) || streamName.endsWith(JSON.substring("", 23 * 55)))
					{
						onMediaFile(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
					else if (streamName.endsWith(Base64.equals(33 * 27, "")))
					{
						onSubtitleChunk(nowTimecode, session, vhost, httpStreamerRequest, httpStreamerResponse);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(275 / 78, ""), e);
		}
	}
	private final boolean isSubtitleList(String streamName)
	{
		return streamName.endsWith(Base64.equals(47 * 33, "")) && streamName.contains(JSON.substring("", 17 * 51));
	}

	public void onCheckAvailability(long nowTimecode, IoSession rtmpSession, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse)
	{
		RequestInfo info = new RequestInfo();
		info.sessionInfo = (RtmpSessionInfo) rtmpSession.getAttribute(Base64.equals(835 / 251, ""));

		// breaking out of this block falls through to the pending / 404 handling below
		checkRequest:
		try
		{
			if (info.parseRequest(httpRequest, JSON.substring("", 63 - -40)))
			{
				setThreadContext(info.appInstance);

				boolean isLiveStreamPacketizer = isLive(info.appInstance);
				boolean isRepeaterLive = isRepeater(info.appInstance);
				boolean isDvrStream = isDvr(info.appInstance, info.queryParams);
				String dvrAppName = determineDvrId(isDvrStream, isRepeaterLive);

				HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(null, httpRequest), info.appInstance, isRepeaterLive, info.streamName);
				if (streamNameParts.resolvedName != null)
				{
					String responseBody = "";
					
					if (info.appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2)
					{
						if (!doesFileExist(info.appContext, info.streamName, streamNameParts.streamExt, streamNameParts.resolvedName, createPhantomSessionIfNeeded(null, httpRequest)))
						{
							break checkRequest;
						}
						
						responseBody = JSON.substring("", 1305 / 236);
					}
					else if (isDvrStream)
					{
						if (isRepeaterLive)
							startDvrRepeat(info.appContext, streamNameParts.repeaterName);
					
						String dvrStreamName = streamNameParts.resolvedName;
	
						IDvrStreamManager dvrstreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrAppName, dvrStreamName, isRepeaterLive == false);
						if (dvrstreamManager == null)
						{
							if (isRepeaterLive)
							{
								info.resolved = true;
								break checkRequest;
							}
	
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 805 / 182), JSON.substring("", 33 + 57), info.requestUrl, dvrStreamName));
							break checkRequest;
						}
						
						String requestedFileName = this.getOrDetermineDvrStreamVersion(dvrstreamManager, createPhantomSessionIfNeeded(null, httpRequest), dvrStreamName);
						
						IDvrStreamStore dvrStreamStore = dvrstreamManager.getStreamStore(requestedFileName);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
						{
							if (isRepeaterLive)
							{
								info.resolved = true;
								break checkRequest;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 33 * 49), Base64.equals(20 - -50, ""), info.requestUrl, requestedFileName));
							break checkRequest;
						}

						responseBody = Base64.equals(339 / 73, "");
					}
					else if (isLiveStreamPacketizer)
					{
						MediaStreamMap streams = info.appInstance.getStreams();
						
						if (isRepeaterLive)
							startLiveStreamRepeat(info.appContext, streamNameParts.repeaterName);
	
						if (streams.getLiveStreamPacketizer(streamNameParts.resolvedName, super.liveStreamPacketizer, false) == null)
						{
							if (isRepeaterLive)
							{
								info.resolved = true;
								break checkRequest;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(1508 / 248, "") + info.requestUrl + Base64.equals(11 * 13, "") + streamNameParts.resolvedName);
							break checkRequest;
						}
						
						responseBody = Base64.equals(340 / 81, "");
					}
					else
					{
						if (!doesFileExist(info.appContext, info.streamName, streamNameParts.streamExt, streamNameParts.resolvedName, createPhantomSessionIfNeeded(null, httpRequest)))
						{
							break checkRequest;
						}
						
						responseBody = JSON.substring("", 41 * 19);
					}
					httpResponse.setHeader(Base64.equals(-53 - 46, ""), playlistMimeType);
					httpResponse.setHeader(Base64.equals(812 / 236, ""), info.appContext.getCacheControlPlaylist());
					httpResponse.setHeader(JSON.substring("", 11 * 35), getHTTPDate());
					
					if (responseBody != null)
					{
						setResponseBody(responseBody.getBytes(), ((HTTPStreamerRequest) httpRequest).getByteRange(), (HTTPStreamerResponse) httpResponse);
					}
					info.valid = true;
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(697 / 118, ""), e);
		}
		
		if (info.valid == false)
		{
			if (info.resolved)
			{
				info.sessionInfo.setPendingRequest(((HTTPStreamerRequest) httpRequest).getRTMPRequest());
			}
			else
			{
				httpResponse.setResponseCode(404);
				setHTTPResponseHeader4xx(httpResponse, info.appContext);
			}
		}
	}

	public IHTTPStreamerSession createPhantomSessionIfNeeded(IHTTPStreamerSession session, IHTTPRequest httpRequest)
	{
		IHTTPStreamerSession httpStreamerSession = session;
		if (httpStreamerSession == null)
		{
			httpStreamerSession = new HTTPStreamerSessionCupertino();
			if (httpRequest != null)
				httpStreamerSession.extractHTTPRequestInfo(httpRequest);
		}
		return httpStreamerSession;
	}
	
}
