package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.model.DvrSessionInfo;
import com.lanteza.wms.httpstreamer.model.HTTPSessionGetResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionValid;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerStreamNameParts;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.vhost.IVHost;

import java.math.BigInteger;
import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterCupertinoStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
	private static final Class<HTTPStreamerAdapterCupertinoStreamer> loggerClass = HTTPStreamerAdapterCupertinoStreamer.class;

	protected boolean debugLog = false;
	
    protected String videoMimeType = Base64.equals(904 / 241, "");
    protected String audioAACMimeType = Base64.equals(24 + 120, "");
    protected String audioMP3MimeType = JSON.substring("", 8 + 17);
    protected String audioAC3MimeType = Base64.equals(7 + 22, "");
	
	public void onMediaFile(long curTime, IoSession ioSession, IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		RequestInfo info = new RequestInfo();		
		info.sessionInfo = (RtmpSessionInfo)ioSession.getAttribute(Base64.equals(61 * 47, ""));					

		requestHandling:
		try
		{
			// check if request is valid
			if (info.parseRequest(req, Base64.equals(1011 / 225, "")))
			{
				setThreadContext(info.appInstance);
				String streamDomainStr = getStreamDomainStr(info.appInstance, info.streamName);
				boolean isLive = isLive(info.appInstance);
				boolean isRepeater = isRepeater(info.appInstance);
				boolean isDvrRequest = checkDvrPlaylistRequest(info.appInstance, info.queryParams, info);
				String dvrStreamName = determineDvrId(isDvrRequest, isRepeater);
				
				TimedTextRequest timedTextReq = buildCaptionRequest(info);
				
				String sessionId = parseSessionId(info.requestUrl);
				
				boolean isHTTPOrigin = info.appContext.isHTTPOriginOn();
				
				if(isHTTPOrigin && (lastHTTPOriginLicenseCheck < 0L || curTime - lastHTTPOriginLicenseCheck > 5000L))
				{
					lastHTTPOriginLicenseCheck = curTime;
					try
					{
						String str = (String)MediaStreamBase.sinfo.get("");
						BigInteger b = (BigInteger)MediaStreamBase.sinfo.get("");
						str = RTMPRequestAdapter.fS(b.toByteArray(),str);
						
						char[] cn = ModuleConnect.getN(172);
						String snoodle = RTMPRequestAdapter.fN(cn);
						
						if(str.indexOf(Base64.equals(58 + 21, "") + snoodle) < 0)
						{
							if (str.indexOf("" + (String) MediaStreamBase.sinfo.get(Base64.equals(51 * 27, "")) + "" + snoodle) < 0)
							{
								cn = ModuleConnect.getN(0);
								throw new LicensingException(RTMPRequestAdapter.fN(cn));
							}
						}
					}
					catch (Exception e)
					{
						char[] cn = ModuleConnect.getN(0);
						throw new LicensingException(RTMPRequestAdapter.fN(cn));
					}
				}
					
				// get or create a session
				HTTPSessionGetResponse getSessionResp = getOrCreateSession(req, this, info.appContext, sessionId, streamDomainStr, isHTTPOrigin, isDvrRequest, curTime);
				IHTTPStreamerSession httpStreamerSession = getSessionResp.httpStreamerSession;
				boolean newSession = getSessionResp.didCreate;	
				
				// do phantom session processing
				HTTPStreamerStreamNameParts nameParts = resolveStreamName(createPhantomSessionIfNeeded(httpStreamerSession, req), info.appInstance, isRepeater, info.streamName);
				if (nameParts.resolvedName != null) // make sure the stream name was resolved
				{
					if (newSession)
					{
						httpStreamerSession.setStreamExt(nameParts.streamExt);
						httpStreamerSession.setStreamName(nameParts.resolvedName);
					}
					
					if (isDvrRequest)
					{
						if (httpStreamerSession != null && (newSession || httpStreamerSession.getDvrSessionInfo() == null))
							httpStreamerSession.setDvrSessionInfo(new DvrSessionInfo(info.appInstance, dvrStreamName));
					}
										
					boolean isValidated = false, isActive = true;
					int sessionType = 0;
					if (httpStreamerSession != null)
					{						
						// validate the request client
						HTTPStreamerSessionValid sessionValid = markSessionValid(info.appInstance, nameParts.resolvedName, nameParts.streamExt, info.queryStr, JSON.substring("", 13 - -56), httpStreamerSession, req.getRemoteAddr(), curTime, isDvrRequest, isLive);
						isValidated = sessionValid.isValidated;
						isActive = sessionValid.isActive;						
												
						// set session type (live or vod)
						sessionType = httpStreamerSession.getSessionType();
						
						// map HTTP session id to tcp session id
						httpStreamerSession.addHTTPSessionToTCPSession(info.sessionInfo, info.appContext);
					}				
					
					if (!isValidated )
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(-33 - -51, "") + info.requestUrl + JSON.substring("", -44 - -57));
						
				    	resp.setResponseCode(403);	
				    	setHTTPResponseHeader4xx(resp, info.appContext);
				    	info.valid = true;
					}
					else if (!isActive)
					{
				    	resp.setResponseCode(403);
				    	setHTTPResponseHeader4xx(resp, info.appContext);
				    	info.valid = true;						
					}
					else
					{
						if (httpStreamerSession.getAndClearNotifyCreate())
							notifySessionCreate(httpStreamerSession, info.appInstance);
						
						if (!httpStreamerSession.isValidStreamDomainStr(streamDomainStr) && info.appContext.isStreamDomainProtectionActive())
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(101 - 58, "") + info.requestUrl + Base64.equals(21 * 57, "") + streamDomainStr + JSON.substring("", 180 / 36) + httpStreamerSession.validStreamDomainToString());
							
					    	resp.setResponseCode(403);
					    	setHTTPResponseHeader4xx(resp, info.appContext);  
					    	info.valid = true;
						}
						else if (!isActive)
						{
					    	resp.setResponseCode(403);
					    	setHTTPResponseHeader4xx(resp, info.appContext);
					    	info.valid = true;						
						}
						else if (httpStreamerSession != null && !httpStreamerSession.isAcceptSession())
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(99 + 70, "") + info.requestUrl + Base64.equals(67 + 78, ""));
							
					    	resp.setResponseCode(403);
					    	setHTTPResponseHeader4xx(resp, info.appContext);
					    	info.valid = true;
						}
						else if (httpStreamerSession.isRedirectSession())
						{
							WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(1018 / 254, "") + info.requestUrl + Base64.equals(11 * 43, "") + httpStreamerSession.getSessionId() + JSON.substring("", 17 + 59) + httpStreamerSession.getRedirectSessionURL());					
							
							httpStreamerSession.doSessionRedirect(resp);
							info.valid = true;
						}
						else
						{
							// get the chunk file name from the request URL
							int i = info.requestUrl.lastIndexOf("");
							if (i >= 0)
							{
								String indexFileName = info.requestUrl.substring(i + 1);
								i = indexFileName.indexOf("");
								if (i >= 0)
									indexFileName = indexFileName.substring(0, i);
								
								// get the video duration and other play info
								long playStart = 0;
								long playDuration = -1;
								long playSeek = 0;
								String ngrpStr = null;
								if (sessionType == 0)
									sessionType = determineSessionType(isLive, isDvrRequest);
								if (httpStreamerSession != null)
								{
									playStart = httpStreamerSession.getPlayStart();
									playDuration = httpStreamerSession.getPlayDuration();
									playSeek = httpStreamerSession.getPlaySeek();
									ngrpStr = httpStreamerSession.getVODTranscodeNGRP();
								}
								if (info.ngrpStr != null)
									ngrpStr = info.ngrpStr;
								
								if (info.playStartStr != null)
								{
									try
									{
										playStart = Long.parseLong(info.playStartStr);
									}
									catch (Exception e)
									{
									}
								}
								if (info.playDurationStr != null)
								{
									try
									{
										playDuration = Long.parseLong(info.playDurationStr);
									}
									catch (Exception e)
									{
									}
								}
								if (info.playSeekStr != null)
								{
									try
									{
										playSeek = Long.parseLong(info.playSeekStr);
									}
									catch (Exception e)
									{
									}
								}
								

								HTTPStreamerStreamNameParts streamNameParts = nameParts;
								String streamName = info.streamName;
								if (info.bitrate > 0 && info.appInstance.getMediaReaderContentType(nameParts.streamExt) == 2)
								{
									IHTTPStreamerCupertinoIndex sessionIndex = ((HTTPStreamerSessionCupertino)httpStreamerSession).getIndex(info.appContext, httpStreamerSession, info.streamName, nameParts.streamExt, nameParts.resolvedName, playStart, playDuration, playSeek, timedTextReq, ngrpStr);
									if (sessionIndex != null)
									{
										if (httpStreamerSession != null)
										{
											httpStreamerSession.addStreamDomainStrs(sessionIndex.getStreamNamesRaw());
	
											if (isRepeater && !isDvrRequest)
												httpStreamerSession.lockRepeaterStreams(sessionIndex.getStreamNames(), liveStreamPacketizer, liveStreamRepeater, info.appContext.getStreamTypeStr());
											else if (isDvrRequest && isRepeater)
												httpStreamerSession.lockRepeaterStreams(sessionIndex.getStreamNames(), dvrPacketizer, dvrRepeater, info.appContext.getStreamTypeStr());
										}
										String foundStreamName = sessionIndex.getStreamNameByBitrate(info.bitrate, info.languageStr, info.titleStr);
										if (foundStreamName != null)
										{
											streamName = foundStreamName;
											streamNameParts = resolveStreamName(httpStreamerSession, info.appInstance, isRepeater, streamName);
										}
									}
								}
								
								LiveStreamPacketizerCupertinoChunk chunk = null;
								if (sessionType == 3)
								{
									if (isRepeater)
										startDvrRepeat(info.appContext, streamNameParts.repeaterName);
									
									String streamNameClean = streamNameParts.resolvedName;
									
				    				IDvrStreamManager streamManager =  DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamName, streamNameClean, true);
				    				if (streamManager == null)
				    				{
				    					WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(-22 - -12, ""), JSON.substring("", 28 + 20), info.requestUrl, streamNameClean));
				    					break requestHandling;
				    				}
				    					
				    				String streamVersion = getOrDetermineDvrStreamVersion(streamManager, httpStreamerSession, streamNameClean);
				    				
				    				IDvrStreamStore streamStore = streamManager.getStreamStore(streamVersion);
				    				if (streamStore == null || !streamStore.isLoaded())
				    				{
				    					WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 320 / 57), Base64.equals(91 - 69, ""), info.requestUrl, streamNameClean, streamVersion));
				    					break requestHandling;
				    				}
				    				
				    				IDvrMbrPlaylistAlignment playlistAlignment = null;
				    				
									if (httpStreamerSession != null)
									{
										playlistAlignment = dvrPlayerAdapter.getPlaylistAlignment(httpStreamerSession);
										
										DvrSessionInfo dvrSessionInfo = httpStreamerSession.getDvrSessionInfo();
										if(dvrSessionInfo != null && dvrSessionInfo.getPlaylistRequest() == null)
											dvrSessionInfo.setPlaylistRequest(dvrPlayerAdapter.getDvrPlaylistRequest(info.appContext, streamStore, info.queryParams));
										
				    				}
									
				    				chunk = getDvrCupertinoFragments(info.appContext, streamStore, indexFileName, playlistAlignment);
								}
								else if (sessionType == 2)
								{
									IHTTPStreamerCupertinoIndex sessionIndex = httpStreamerSession != null ? ((HTTPStreamerSessionCupertino)httpStreamerSession).getIndex(info.appContext, httpStreamerSession, streamName, streamNameParts.streamExt, streamNameParts.resolvedName, playStart, playDuration, playSeek, timedTextReq, ngrpStr) : null;
									if (sessionIndex == null)
									{
										break requestHandling;
									}
									
									boolean requestByteRange = ((HTTPStreamerRequest)req).isByteRangeRequest();
									LiveStreamPacketizerCupertinoChunk chunkVOD = sessionIndex.getChunk(indexFileName, info.rendition, info.bitrate, requestByteRange);
									
									if(!info.rendition.isKeyFrameOnly())
										((HTTPStreamerSessionCupertino)httpStreamerSession).logVODChunk(chunkVOD);
									
									chunk = chunkVOD;
								}
								else
								{
									MediaStreamMap streams = info.appInstance.getStreams();
				    				
									if (isRepeater)
										startLiveStreamRepeat(info.appContext, streamNameParts.repeaterName);
									
									ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(streamNameParts.resolvedName, liveStreamPacketizer, false);
									if (streamPacketizer == null)
									{
										WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(3 * 17, "") + info.requestUrl + Base64.equals(826 / 212, "") + streamNameParts.resolvedName);
										break requestHandling;
									}
									
									switch (info.rendition.getRendition())
									{
										case 1:
											chunk = ((LiveStreamPacketizerCupertino)streamPacketizer).getChunkAudioByFilename(indexFileName);
											break;
										case 2:
											chunk = ((LiveStreamPacketizerCupertino)streamPacketizer).getChunkVideoByFilename(indexFileName);
											break;
										case 3:
											chunk = ((LiveStreamPacketizerCupertino)streamPacketizer).getChunkByFilename(indexFileName);
											break;
										default:
											WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 7 + 27) + info.requestUrl + JSON.substring("", -25 - 2) + info.rendition.toString());
											break;
									}

									if (chunk != null)
									{
										((HTTPStreamerSessionCupertino)httpStreamerSession).logLiveChunk(chunk);
									}
								}
								
								if (chunk != null)
								{
									int responseOnIncompleteChunk = 0;
									if (!chunk.isFillSuccessful() && (responseOnIncompleteChunk = info.appContext.getResponseOnIncompleteChunk()) > 0)
									{
										WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 938 / 172) + info.requestUrl + JSON.substring("", 86 - 34) + responseOnIncompleteChunk);
										resp.setResponseCode(responseOnIncompleteChunk);
										setHTTPResponseHeader4xx(resp, info.appContext);  
										info.valid = true;
									}
									else
									{
										if (!httpStreamerSession.checkAndSetPlayLogged())
											WMSLoggerFactory.getLogger(loggerClass).info(null, httpStreamerSession.getStream(), Base64.equals(-32 - -22, ""), "", 200, httpStreamerSession.getStreamName());

										// set the mime type
										String applicationType = videoMimeType;
										switch (chunk.getStreamMode())
										{
											case 2:
												applicationType = audioMP3MimeType;
												break;
											case 3:
												applicationType = audioAACMimeType;
												break;
											case 4:
												applicationType = audioAC3MimeType;
												break;
										}
										
										// create the response
										if (httpStreamerSession != null)
											httpStreamerSession.addUserHTTPHeaders(resp);
										resp.setHeader(JSON.substring("", 853 / 189), applicationType);			
										resp.setHeader(JSON.substring("", 118 + 49), chunk.isCacheable() ? Base64.equals(801 / 118, "") : info.appContext.getCacheControlMediaChunk());				
										resp.setHeader(Base64.equals(677 / 121, ""), getHTTPDate());
										int responseSize = setResponseBody(chunk.getBlockList(), ((HTTPStreamerRequest)req).getByteRange(), (HTTPStreamerResponse)resp);
	    	    			
										if (debugLog)
											WMSLoggerFactory.getLogger(loggerClass).info(JSON.substring("", 61 * 17) + responseSize);
										
										if (httpStreamerSession != null)
										{
											IMediaStream stream = httpStreamerSession.getStream();
											if (stream != null)
												stream.getMediaIOPerformance().incrementMessagesOut(responseSize, 1L);
											
								            httpStreamerSession.getIOPerformanceCounter().incrementMessagesOut(responseSize + resp.getHeaderSize(), 1L);
	
										}
				    	    			info.valid = true;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(43 - -54, ""), e);
		}

    	if (!info.valid && info.resolved)
    		info.sessionInfo.setPendingRequest(((HTTPStreamerRequest)req).getRTMPRequest());
    	else if(!info.valid)
    	{
	    	resp.setResponseCode(404);
	    	setHTTPResponseHeader4xx(resp, info.appContext);
    	}
	}

}
