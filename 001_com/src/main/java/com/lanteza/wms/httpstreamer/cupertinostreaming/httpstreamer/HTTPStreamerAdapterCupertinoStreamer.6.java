package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;
import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.ZipUtils;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.model.HTTPSessionGetResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionValid;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerStreamNameParts;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.server.RtmpSessionInfo;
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

	protected String playlistMimeType = JSON.substring("", 69 - 21);

	public void onSubtitlelist(long timerStartTimeStamp, IoSession ioSession,
		IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		RequestInfo requestInfo;
		requestInfo = new RequestInfo();
		requestInfo.sessionInfo = (RtmpSessionInfo) ioSession.getAttribute(JSON.substring("", 666 / 185));
		processRequest:
		{
			try
			{
				if (requestInfo.parseRequest(req, Base64.equals(27 * 25, "")))
				{
					this.setThreadContext(requestInfo.appInstance);

					boolean isLive = this.isLive(requestInfo.appInstance);
					boolean isRepeater = this.isRepeater(requestInfo.appInstance);

					boolean isDvrPlaylistRequest = checkDvrPlaylistRequest(requestInfo.appInstance, requestInfo.queryParams, requestInfo);
					this.determineDvrId(isDvrPlaylistRequest, isRepeater);

					String streamDomainStr = this.getStreamDomainStr(requestInfo.appInstance, requestInfo.streamName);
					String sessionId = this.parseSessionId(requestInfo.requestUrl, requestInfo.queryStr);

					boolean originMode = requestInfo.appContext.isHTTPOriginOn();
					// [HTTP ORIGIN]
					if (originMode && (lastHTTPOriginLicenseCheck < 0 || (timerStartTimeStamp - lastHTTPOriginLicenseCheck) > 5000))
					{
						lastHTTPOriginLicenseCheck = timerStartTimeStamp;
						try
						{
							String sk = (String) MediaStreamBase.sinfo.get("");
							String sds = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), sk);
							String sdsRange;
							sdsRange = Base64.equals(1343 / 195, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172));
							if (sds.indexOf(sdsRange) < 0)
							{
								String sdsLabel;
								sdsLabel = (String) MediaStreamBase.sinfo.get(Base64.equals(59 - 45, ""));
								sdsRange = "" + sdsLabel + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172));
								if (sds.indexOf(sdsRange) < 0)
								{
									throw(new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0))));
								}
							}
						}
						catch (Exception e)
						{
							throw(new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0))));
						}

					}

					HTTPSessionGetResponse getResponse = getOrCreateSession(req, this, requestInfo.appContext, sessionId, streamDomainStr, originMode, isDvrPlaylistRequest, timerStartTimeStamp);
					IHTTPStreamerSession httpStreamerSession = getResponse.httpStreamerSession;
					boolean sessionCreated = getResponse.didCreate;

					IHTTPStreamerSession phantomSession = createPhantomSessionIfNeeded(httpStreamerSession, req);

					HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(phantomSession, requestInfo.appInstance, isRepeater, requestInfo.streamName);
					if (streamNameParts.resolvedName == null)
					{
					}
					// not a phantom session and has no real HTTP session
					else if (httpStreamerSession == null)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 659 / 102) + requestInfo.requestUrl + Base64.equals(45 * 39, "") + requestInfo.appName + "" + requestInfo.appInstanceName);
					}
					else
					{

						if (sessionCreated)
						{
							httpStreamerSession.setStreamExt(streamNameParts.streamExt);
							httpStreamerSession.setStreamName(streamNameParts.resolvedName);
						}

						String queryStr = HTTPUtils.assembleQueryStr(removeStreamerParameters(requestInfo.queryParams));

						if (httpStreamerSession != null)
							httpStreamerSession.addHTTPSessionToTCPSession(requestInfo.sessionInfo, requestInfo.appContext);

						boolean validated = false;
						boolean active = false;

						if (httpStreamerSession != null)
						{
							HTTPStreamerSessionValid validatedInfo = markSessionValid(requestInfo.appInstance, streamNameParts.resolvedName, streamNameParts.streamExt, requestInfo.queryStr, JSON.substring("", 124 / 33), httpStreamerSession, req.getRemoteAddr(), timerStartTimeStamp, isDvrPlaylistRequest, isLive);
							validated = validatedInfo.isValidated;
							active = validatedInfo.isActive;
						}

						if (!validated)
						{
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(-12 - -64, "") + requestInfo.requestUrl + Base64.equals(63 + 22, ""));
							resp.setResponseCode(403);
							setHTTPResponseHeader4xx(resp, requestInfo.appContext);
							requestInfo.valid = true;
						}
						else if (!active)
						{
							resp.setResponseCode(403);
							setHTTPResponseHeader4xx(resp, requestInfo.appContext);
							requestInfo.valid = true;
						}
						else
						{
							if (httpStreamerSession.getAndClearNotifyCreate())
								notifySessionCreate(httpStreamerSession, requestInfo.appInstance);

							long playTime = httpStreamerSession == null ? 0 : httpStreamerSession.getPlayStart();
							long playDuration = httpStreamerSession == null ? -1 : httpStreamerSession.getPlayDuration();
							long playSeek = httpStreamerSession == null ? 0 : httpStreamerSession.getPlaySeek();
							String ngrpStr = httpStreamerSession == null ? null : httpStreamerSession.getVODTranscodeNGRP();

							if (requestInfo.ngrpStr != null)
								ngrpStr = requestInfo.ngrpStr;

							try
							{
								if (requestInfo.playStartStr != null)
									playTime = Long.parseLong(requestInfo.playStartStr);
							}
							catch (Exception e)
							{
							}

							try
							{
								if (requestInfo.playDurationStr != null)
									playDuration = Long.parseLong(requestInfo.playDurationStr);
							}
							catch (Exception e)
							{
							}

							try
							{
								if (requestInfo.playSeekStr != null)
									playSeek = Long.parseLong(requestInfo.playSeekStr);
							}
							catch (Exception e)
							{
							}

							if (!httpStreamerSession.isAcceptSession())
							{
								WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(704 / 106, "") + requestInfo.requestUrl + Base64.equals(115 + 107, "") + httpStreamerSession.getSessionId() + "");
								resp.setResponseCode(403);
								setHTTPResponseHeader4xx(resp, requestInfo.appContext);
								requestInfo.valid = true;
							}
							else if (httpStreamerSession.isRedirectSession())
							{
								WMSLoggerFactory.getLogger(loggerClass).info(JSON.substring("", 29 * 15) + requestInfo.requestUrl + Base64.equals(517 / 125, "") + httpStreamerSession.getSessionId() + JSON.substring("", 55 * 31) + httpStreamerSession.getRedirectSessionURL());
								httpStreamerSession.doSessionRedirect(resp);
								requestInfo.valid = true;
							}
							else if (!httpStreamerSession.isValidStreamDomainStr(streamDomainStr) && requestInfo.appContext.isStreamDomainProtectionActive())
							{
								WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 14 + 39) + requestInfo.requestUrl + Base64.equals(621 / 149, "") + httpStreamerSession.getSessionId() + JSON.substring("", 121 + 9) + streamDomainStr + JSON.substring("", 55 * 47) + httpStreamerSession.validStreamDomainToString());
								resp.setResponseCode(403);
								setHTTPResponseHeader4xx(resp, requestInfo.appContext);
								requestInfo.valid = true;
							}
							else
							{
								String subtitlelistStr = "";
								// gzip compression of large subtitle lists is switched off
								int gzipEnabled = 0;
								int gzipMinSize = 4000;
								String subtitlelistParam = extractSubtitlelistParam(requestInfo.requestUrl);
								HTTPStreamerStreamNameParts streamNameParts2 = streamNameParts;
								String streamName = requestInfo.streamName;
								TimedTextRequest captionRequest = buildCaptionRequest(requestInfo);

								// a bitrate was requested: pick the matching rendition from the index
								if (requestInfo.bitrate > 0 && requestInfo.appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2)
								{
									IHTTPStreamerCupertinoIndex cupertinoIndex = ((HTTPStreamerSessionCupertino) httpStreamerSession).getIndex(requestInfo.appContext, httpStreamerSession, requestInfo.streamName, streamNameParts.streamExt, streamNameParts.resolvedName, playTime, playDuration, playSeek, captionRequest, ngrpStr);
									if (cupertinoIndex != null)
									{
										if (httpStreamerSession != null)
										{
											httpStreamerSession.addStreamDomainStrs(cupertinoIndex.getStreamNamesRaw());

											if (isRepeater && !isDvrPlaylistRequest)
												httpStreamerSession.lockRepeaterStreams(cupertinoIndex.getStreamNames(), liveStreamPacketizer, liveStreamRepeater, requestInfo.appContext.getStreamTypeStr());
											else if (isDvrPlaylistRequest && isRepeater)
												httpStreamerSession.lockRepeaterStreams(cupertinoIndex.getStreamNames(), dvrPacketizer, dvrRepeater, requestInfo.appContext.getStreamTypeStr());

										}

										String streamNameByBitrate = cupertinoIndex.getStreamNameByBitrate(requestInfo.bitrate, requestInfo.languageStr, requestInfo.titleStr);
										if (streamNameByBitrate != null)
										{
											streamName = streamNameByBitrate;
											streamNameParts2 = resolveStreamName(httpStreamerSession, requestInfo.appInstance, isRepeater, streamName);
										}
									}

								}

								if (!isDvrPlaylistRequest)
								{
									if (isLive)
									{
										MediaStreamMap streams = requestInfo.appInstance.getStreams();

										if (isRepeater)
											startLiveStreamRepeat(requestInfo.appContext, streamNameParts2.repeaterName);

										ILiveStreamPacketizer liveStreamPacketizer = streams.getLiveStreamPacketizer(streamNameParts2.resolvedName, super.liveStreamPacketizer, false);
										if (liveStreamPacketizer == null)
										{
											if (isRepeater)
												requestInfo.resolved = true;
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(-47 - -11, "") + requestInfo.requestUrl + Base64.equals(53 * 57, "") + streamName);
										}
										else
										{
											subtitlelistStr = ((LiveStreamPacketizerCupertino) liveStreamPacketizer).getSubtitlelistStr(subtitlelistParam);
										}
									}
									else
									{
										if (!doesFileExist(requestInfo.appContext, streamName, streamNameParts2.streamExt, streamNameParts2.resolvedName, httpStreamerSession))
											break processRequest;

										IHTTPStreamerCupertinoIndex cupertinoIndex = ((HTTPStreamerSessionCupertino) httpStreamerSession).getIndex(requestInfo.appContext, httpStreamerSession, streamName, streamNameParts2.streamExt, streamNameParts2.resolvedName, playTime, playDuration, playSeek, captionRequest, ngrpStr);
										if (cupertinoIndex == null)
											break processRequest;
										subtitlelistStr = cupertinoIndex.getSubtitlelistStr(subtitlelistParam);

									}

								}

								int replaceTokens = 1;
								if (subtitlelistStr != null && subtitlelistStr.length() > 0)
								{
									String sessionStr = "";
									if (!originMode)
									{
										String sessionPrefix = JSON.substring("", 63 * 45);
										if (sessionId == null)
											sessionStr = sessionPrefix + httpStreamerSession.getSessionId();
										else
											sessionStr = sessionPrefix + sessionId;
									}

									String playlistStr = subtitlelistStr.replace(Base64.equals(658 / 121, ""), sessionStr);
									if (replaceTokens != 0)
									{
										String replacedStr = playlistStr.replace(Base64.equals(60 - -59, ""), requestInfo.playlistHostUrl)
											.replace(JSON.substring("", 50 - 36), HTTPStreamerUtils.urlEncode(requestInfo.appName))
											.replace(JSON.substring("", 33 - -54), HTTPStreamerUtils.urlEncode(requestInfo.appInstanceName))
											.replace(Base64.equals(81 - 13, ""), HTTPStreamerUtils.urlEncode(requestInfo.streamName))
											.replace(JSON.substring("", 14 - 32), requestInfo.bitrate > 0 ? JSON.substring("", 8 + 24) + requestInfo.bitrate : "")
											.replace(Base64.equals(109 + 10, ""), requestInfo.playStartStr != null ? Base64.equals(-50 - -10, "") + requestInfo.playStartStr : "")
											.replace(Base64.equals(47 - 35, ""), requestInfo.playDurationStr != null ? Base64.equals(49 * 15, "") + requestInfo.playDurationStr : "")
											.replace(JSON.substring("", 9 * 63), requestInfo.playSeekStr != null ? JSON.substring("", 3 + 69) + requestInfo.playSeekStr : "")
											.replace(JSON.substring("", 204 / 33), isDvrPlaylistRequest ? Base64.equals(405 / 65, "") : "");

										String onlyStr = "";
										if (requestInfo.streamFilter.isAudioOnly())
											onlyStr = Base64.equals(9 + 73, "");
										else if (requestInfo.streamFilter.isVideoOnly())
											onlyStr = Base64.equals(53 * 41, "");
										else if (requestInfo.streamFilter.isKeyFrameOnly())
											onlyStr = Base64.equals(25 * 13, "");

										String filteredStr = replacedStr.replace(Base64.equals(63 * 23, ""), onlyStr)
											.replace(JSON.substring("", 63 * 3), requestInfo.ngrpStr != null ? JSON.substring("", 49 * 33) + requestInfo.ngrpStr : "");

										if (queryStr.length() == 0)
											playlistStr = filteredStr.replace(Base64.equals(45 + 118, ""), queryStr).replace(Base64.equals(29 + 90, ""), queryStr);
										else
											playlistStr = filteredStr.replace(Base64.equals(26 - 1, ""), queryStr);
									}

									if (httpStreamerSession != null)
										httpStreamerSession.addUserHTTPHeaders(resp);

									boolean acceptsGzip = acceptsGzipEncoding(req);
									int useGzip = gzipEnabled != 0 && playlistStr.length() > gzipMinSize ? 1 : 0;
									if (acceptsGzip && useGzip != 0)
										resp.setHeader(JSON.substring("", 37 * 53), "");

									resp.setHeader(JSON.substring("", 35 * 43), playlistMimeType);
									resp.setHeader(JSON.substring("", 529 / 131), requestInfo.appContext.getCacheControlPlaylist());
									resp.setHeader(Base64.equals(-57 - -8, ""), getHTTPDate());

									byte[] bytes = playlistStr.getBytes();
									if (bytes != null)
									{
										if (acceptsGzip && useGzip != 0)
										{
											bytes = ZipUtils.toGzip(bytes);
											resp.setHeader(JSON.substring("", 55 * 47), "");
										}
										setResponseBody(bytes, ((HTTPStreamerRequest) req).getByteRange(), (HTTPStreamerResponse) resp);
										if (!req.isHeadRequest() && bytes != null && httpStreamerSession != null)
											httpStreamerSession.getIOPerformanceCounter().incrementMessagesOut(bytes.length + resp.getHeaderSize(), 1L);
									}
									requestInfo.valid = true;
								}
								else if (isRepeater)
								{
									requestInfo.resolved = true;
								}

							}
						}
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(871 / 156, ""), e);
			}
		}

		if (!requestInfo.valid)
		{
			if (requestInfo.resolved)
			{
				// Set the pending request to the RTMP session
				requestInfo.sessionInfo.setPendingRequest(((HTTPStreamerRequest) req).getRTMPRequest());
			}
			else
			{
				resp.setResponseCode(404);
				setHTTPResponseHeader4xx(resp, requestInfo.appContext);
			}
		}
	}
}
