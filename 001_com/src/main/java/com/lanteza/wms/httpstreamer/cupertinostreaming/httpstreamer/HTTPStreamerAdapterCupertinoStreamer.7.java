package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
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
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.vhost.IVHost;

import java.math.BigInteger;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterCupertinoStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory {

	private static final Class<HTTPStreamerAdapterCupertinoStreamer> loggerClass = HTTPStreamerAdapterCupertinoStreamer.class;

	protected String ngrpQueryParameter = JSON.substring("", 33 + 24);

	public void onSubtitleChunk(long lastHTTPOriginLicenseCheck, IoSession ioSession, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse) {

		RequestInfo info = new RequestInfo();
		info.sessionInfo = (RtmpSessionInfo) ioSession.getAttribute(Base64.equals(13 * 53, ""));

		handleRequest: {
			try {
				if (info.parseRequest(httpRequest, Base64.equals(35 * 39, ""))) {
					setThreadContext(info.appInstance);
					String streamDomainStr = getStreamDomainStr(info.appInstance, info.streamName);
					boolean isLive = isLive(info.appInstance);
					boolean isRepeater = isRepeater(info.appInstance);
					boolean isDvr = isDvr(info.appInstance, info.queryParams);
					String dvrInstanceName = determineDvrId(isDvr, isRepeater);

					TimedTextRequest captionRequest = buildCaptionRequest(info);

					String sessionId = parseSessionId(info.requestUrl);

					boolean isHttpOriginOn = info.appContext.isHTTPOriginOn();

					// periodic license check while HTTP origin mode is on
					if (isHttpOriginOn && (super.lastHTTPOriginLicenseCheck < 0L || (lastHTTPOriginLicenseCheck - super.lastHTTPOriginLicenseCheck) > 5000L)) {
						super.lastHTTPOriginLicenseCheck = lastHTTPOriginLicenseCheck;

						try {
							String licenseKey = (String) MediaStreamBase.sinfo.get("");
							String licenseDomain = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), licenseKey);
							if (licenseDomain.indexOf(Base64.equals(-61 - 12, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0
									&& licenseDomain.indexOf("" + (String) MediaStreamBase.sinfo.get(JSON.substring("", 12 - -29)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0) {
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
						} catch (Exception e) {
							throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
						}
					}

					HTTPSessionGetResponse sessionResponse = getOrCreateSession(httpRequest, this, info.appContext, sessionId, streamDomainStr, isHttpOriginOn, isDvr, lastHTTPOriginLicenseCheck);
					IHTTPStreamerSession httpSession = sessionResponse.httpStreamerSession;
					boolean sessionCreated = sessionResponse.didCreate;

					HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(createPhantomSessionIfNeeded(httpSession, httpRequest), info.appInstance, isRepeater, info.streamName);
					String streamName = streamNameParts.resolvedName;
					if (streamName != null) {

						if (sessionCreated) {
							httpSession.setStreamExt(streamNameParts.streamExt);
							httpSession.setStreamName(streamName);
						}

						if (isDvr && httpSession != null && (sessionCreated || httpSession.getDvrSessionInfo() == null))
							httpSession.setDvrSessionInfo(new DvrSessionInfo(info.appInstance, dvrInstanceName));

						boolean isAcceptSession = true;
						boolean validated = false;
						int sessionType = 0;
						if (httpSession != null) {
							HTTPStreamerSessionValid httpStreamerSessionValid = markSessionValid(info.appInstance, streamName, streamNameParts.streamExt, info.queryStr, JSON.substring("", 7 * 39), httpSession, httpRequest.getRemoteAddr(), lastHTTPOriginLicenseCheck, isDvr, isLive);
							validated = httpStreamerSessionValid.isValidated;
							isAcceptSession = httpStreamerSessionValid.isActive;

							sessionType = httpSession.getSessionType();
							httpSession.addHTTPSessionToTCPSession(info.sessionInfo, info.appContext);
						}

						if (!validated) {
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(-7 - 57, "") + info.requestUrl + JSON.substring("", 398 / 113));
							httpResponse.setResponseCode(403);
							setHTTPResponseHeader4xx(httpResponse, info.appContext);
							info.valid = true;
						} else if (!isAcceptSession) {
							httpResponse.setResponseCode(403);
							setHTTPResponseHeader4xx(httpResponse, info.appContext);
							info.valid = true;
						} else {
							if (httpSession.getAndClearNotifyCreate()) {
								notifySessionCreate(httpSession, info.appInstance);
							}

							if (!httpSession.isValidStreamDomainStr(streamDomainStr) && info.appContext.isStreamDomainProtectionActive()) {
								WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 965 / 157) + info.requestUrl + Base64.equals(106 + 48, "") + streamDomainStr + Base64.equals(15 * 21, "") + httpSession.validStreamDomainToString());
								httpResponse.setResponseCode(403);
								setHTTPResponseHeader4xx(httpResponse, info.appContext);
								info.valid = true;
							} else if (isAcceptSession) {
								if (httpSession != null && !httpSession.isAcceptSession()) {
									WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 17 * 41) + info.requestUrl + Base64.equals(121 / 39, ""));
									httpResponse.setResponseCode(403);
									setHTTPResponseHeader4xx(httpResponse, info.appContext);
									info.valid = true;
								} else if (httpSession.isRedirectSession()) {
									WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(1362 / 223, "") + info.requestUrl + JSON.substring("", 70 - 2) + httpSession.getSessionId() + Base64.equals(45 - 34, "") + httpSession.getRedirectSessionURL());
									httpSession.doSessionRedirect(httpResponse);
									info.valid = true;
								} else {
									int tagIdx = info.requestUrl.lastIndexOf("");
									if (tagIdx >= 0) {
										String segmentFile = info.requestUrl.substring(tagIdx + 1);
										int extIdx = segmentFile.indexOf("");
										if (extIdx >= 0) {
											segmentFile = segmentFile.substring(0, extIdx);
										}

										if (sessionType == 0) {
											sessionType = determineSessionType(isLive, isDvr);
										}

										// pick up any start/end params
										long startTime = httpSession == null ? 0L : httpSession.getPlayStart();
										long endTime = httpSession == null ? -1L : httpSession.getPlayDuration();
										long startAtEndOffset = httpSession == null ? 0L : httpSession.getPlaySeek();
										String ngrp = httpSession == null ? null : httpSession.getVODTranscodeNGRP();

										String ngrpStr = info.queryParams.get(ngrpQueryParameter);
										if (ngrpStr != null) {
											ngrp = ngrpStr;
										}

										HTTPStreamerStreamNameParts resolvedParts = streamNameParts;
										String resolvedStreamName = info.streamName;

										// multi-bitrate content: pick the rendition matching the requested bitrate
										if (info.bitrate > 0L && info.appInstance.getMediaReaderContentType(streamNameParts.streamExt) == 2) {
											IHTTPStreamerCupertinoIndex cupIndex = ((HTTPStreamerSessionCupertino) httpSession).getIndex(info.appContext, httpSession, info.streamName, streamNameParts.streamExt, streamNameParts.resolvedName, startTime, endTime, startAtEndOffset, captionRequest, ngrp);
											if (cupIndex != null) {
												if (httpSession != null) {
													httpSession.addStreamDomainStrs(cupIndex.getStreamNamesRaw());
													if (isRepeater && !isDvr) {
														httpSession.lockRepeaterStreams(cupIndex.getStreamNames(), super.liveStreamPacketizer, super.liveStreamRepeater, info.appContext.getStreamTypeStr());
													} else if (isDvr && isRepeater) {
														httpSession.lockRepeaterStreams(cupIndex.getStreamNames(), super.dvrPacketizer, super.dvrRepeater, info.appContext.getStreamTypeStr());
													}
												}

												String streamNameByBitrate = cupIndex.getStreamNameByBitrate(info.bitrate, info.languageStr, info.titleStr);
												if (streamNameByBitrate != null) {
													resolvedStreamName = streamNameByBitrate;
													resolvedParts = resolveStreamName(httpSession, info.appInstance, isRepeater, resolvedStreamName);
												}
											}
										}

										String sessionIdFromParts = parseSessionIdFromParts(info.requestUrl);
										String chunkFile = "";

										if (sessionType != 3) {
											if (sessionType == 2) {
												IHTTPStreamerCupertinoIndex index = httpSession == null ? null : ((HTTPStreamerSessionCupertino) httpSession).getIndex(info.appContext, httpSession, resolvedStreamName, resolvedParts.streamExt, resolvedParts.resolvedName, startTime, endTime, startAtEndOffset, captionRequest, ngrp);
												if (index == null) {
													break handleRequest;
												}

												chunkFile = index.getSubtitleChunk(segmentFile, sessionIdFromParts, ((HTTPStreamerRequest) httpRequest).isByteRangeRequest());
											} else {
												MediaStreamMap streams = info.appInstance.getStreams();
												if (isRepeater) {
													startLiveStreamRepeat(info.appContext, resolvedParts.repeaterName);
												}

												ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(resolvedParts.resolvedName, super.liveStreamPacketizer, false);
												if (streamPacketizer == null) {
													if (isRepeater) {
														info.resolved = true;
													} else {
														WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 598 / 148) + info.requestUrl + JSON.substring("", 42 + 22) + streamName);
													}
												} else {
													chunkFile = ((LiveStreamPacketizerCupertino) streamPacketizer).getSubtitleChunk(segmentFile, sessionIdFromParts, ((HTTPStreamerRequest) httpRequest).isByteRangeRequest());
												}
											}
										}

										String body = "";

										if (!StringUtils.isEmpty(chunkFile)) {
											body = body + chunkFile;
										}

										if (httpSession != null) {
											httpSession.addUserHTTPHeaders(httpResponse);
										}

										httpResponse.setHeader(Base64.equals(1557 / 230, ""), "");
										httpResponse.setHeader(JSON.substring("", 10 - 40), info.appContext.getCacheControlPlaylist());
										httpResponse.setHeader(Base64.equals(597 / 148, ""), getHTTPDate());
										byte[] streamContent = body.getBytes(JSON.substring("", 17 - 42));

										if (streamContent != null) {
											setResponseBody(streamContent, ((HTTPStreamerRequest) httpRequest).getByteRange(), (HTTPStreamerResponse) httpResponse);
											if (!httpRequest.isHeadRequest() && streamContent != null && httpSession != null) {
												httpSession.getIOPerformanceCounter().incrementMessagesOut(streamContent.length + httpResponse.getHeaderSize(), 1L);
											}
										}
										info.valid = true;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 1024 / 191), e);
			}
		}

		if (!info.valid) {
			if (info.resolved) {
				info.sessionInfo.setPendingRequest(((HTTPStreamerRequest) httpRequest).getRTMPRequest());
			} else {
				httpResponse.setResponseCode(404);
				setHTTPResponseHeader4xx(httpResponse, info.appContext);
			}
		}
	}

}
