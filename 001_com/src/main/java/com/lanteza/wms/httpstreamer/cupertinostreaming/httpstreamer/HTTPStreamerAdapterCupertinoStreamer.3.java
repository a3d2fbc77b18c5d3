package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.util.ArrayUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.ZipUtils;
import com.lanteza.wms.dvr.DvrManifestCodecEntry;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.DvrTimeScaleUtils;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.DvrMbrAlignmentManager;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.cupertinostreaming.dvr.DvrPlayerAdapterContextCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.dvr.DvrPlayerAdapterCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.HTTPStreamerCupertinoTranscoderVODDestinationIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.DvrSessionInfo;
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
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.timedtext.cea608.ITimedTextProviderCEA608;
import com.lanteza.wms.timedtext.live.model.ILiveTimedTextProvider;
import com.lanteza.wms.timedtext.model.TimedTextLanguageUtils;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;
import com.lanteza.wms.vhost.IVHost;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterCupertinoStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
	private static final Class<HTTPStreamerAdapterCupertinoStreamer> loggerClass = HTTPStreamerAdapterCupertinoStreamer.class;
	protected String playlistMimeType = JSON.substring("", 69 - 21);

	public void onPlaylist(long timestamp, IoSession ioSession, IVHost vhost, IHTTPRequest httpRequest, IHTTPResponse httpResponse)
	{
		RequestInfo info = new RequestInfo();
		info.sessionInfo = (RtmpSessionInfo)ioSession.getAttribute(JSON.substring("", -54 - -12));
		process:
		{
			try
			{
				if(info.parseRequest(httpRequest, JSON.substring("", -34 - -36)))
				{
					setThreadContext(info.appInstance);

					String streamDomainStr = getStreamDomainStr(info.appInstance, info.streamName);

					String sessionId = parseSessionId(info.requestUrl, info.queryStr);

					IHTTPStreamerSession httpSession = null;
					boolean didSessionCreate = false;
					boolean isHTTPOriginLicenseOK = info.appContext.isHTTPOriginOn();
					if(isHTTPOriginLicenseOK)
					{
						if (lastHTTPOriginLicenseCheck < 0L || (timestamp - lastHTTPOriginLicenseCheck) > 5000L)
						{
							lastHTTPOriginLicenseCheck = timestamp;
							try
							{
								boolean foundKey = false;
								String seed = (String)MediaStreamBase.sinfo.get("");
								byte[] license = ((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray();
								String licInfo = RTMPRequestAdapter.fS(license, seed);
								if (licInfo.indexOf(Base64.equals(57 + 34, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) >= 0)
									foundKey = true;
								else if (licInfo.indexOf("" + (String)MediaStreamBase.sinfo.get(Base64.equals(87 + 2, "")) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) >= 0)
									foundKey = true;
								if(!foundKey)
									throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
							catch (Exception x)
							{
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
						}
					}

					boolean hasQualifier = !info.espace.isChunkList();
					boolean isLive = isLive(info.appInstance);
					boolean isRepeater = isRepeater(info.appInstance);

					boolean isDvr = checkDvrPlaylistRequest(info.appInstance, info.queryParams, info);
					String dvrStreamId = determineDvrId(isDvr, isRepeater);

					HTTPSessionGetResponse response = getOrCreateSession(httpRequest, this, info.appContext, sessionId,
							streamDomainStr, isHTTPOriginLicenseOK, isDvr, timestamp);
					httpSession = response.httpStreamerSession;
					didSessionCreate = response.didCreate;

					DvrPlaylistRequest dvrPlaylistRequest = null;
					IDvrMbrPlaylistAlignment dvrPlaylistAlignment = null;
					IDvrStreamStore dvrStreamStore = null;

					TimedTextRequest timedTextRequest = buildCaptionRequest(info);

					HTTPStreamerStreamNameParts ctsNameParts = resolveStreamName(createPhantomSessionIfNeeded(httpSession, httpRequest), info.appInstance, isRepeater, info.streamName);

					if (ctsNameParts.resolvedName == null)
						break process;

					if(httpSession==null)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(28 + 76, "") + info.requestUrl
								+ JSON.substring("", 782 / 167) + info.appName + ""
								+ info.appInstanceName);
						break process;
					}

					if(isDvr && isRepeater)
					{
						if (info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
						{
							IHTTPStreamerCupertinoIndex idx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, 0, 0, 0, timedTextRequest, null);
							if (idx != null)
							{
								List<String> streamNames = idx.getStreamNames();
								for (int i = 0; i < streamNames.size(); i++)
								{
									String streamName = streamNames.get(i);
									HTTPStreamerStreamNameParts ctsNamePartsTmp = resolveStreamName(createPhantomSessionIfNeeded(null, httpRequest), info.appInstance, isRepeater, streamName);
									if (ctsNamePartsTmp.resolvedName == null)
										break;
									if(isRepeater)
										startDvrRepeat(info.appContext, ctsNamePartsTmp.repeaterName);
								}
							}
						}
						else
						{
							if (ctsNameParts.resolvedName == null)
								break process;
							if(isRepeater)
								startDvrRepeat(info.appContext, ctsNameParts.repeaterName);
						}
					}

					if(isDvr)
					{
						if(!didSessionCreate)
						{
							if(httpSession!=null)
							{
								DvrSessionInfo dvrSessionInfo = httpSession.getDvrSessionInfo();
								if(dvrSessionInfo!=null)
								{
									dvrPlaylistRequest = dvrSessionInfo.getPlaylistRequest();
									dvrPlaylistAlignment = super.dvrPlayerAdapter.getPlaylistAlignment(httpSession);
								}
							}
						}
						else if (info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
						{
							if (doesFileExist(info.appContext, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, httpSession))
							{
								IHTTPStreamerCupertinoIndex idx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, 0, 0, 0, timedTextRequest, null);

								List<IDvrStreamStore> sourceDvrStreamStoreList = new ArrayList<>();
								List<Long> bitrateList = new ArrayList<>();
								if (idx != null)
								{
									List<Long> bitrates = idx.getStreamBitrates();
									List<String> streamNames = idx.getStreamNames();
									for (int i = 0; i < streamNames.size(); i++)
									{
										String streamName = streamNames.get(i);
										long bitrateTube = bitrates.get(i);

										IDvrStreamManager dvrStreamManagerTmp = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, true);
										if (dvrStreamManagerTmp == null)
										{
											if (isRepeater)
											{
												info.resolved = true;
											}
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(55 - 19, ""), JSON.substring("", 27 + 108), info.requestUrl, streamName));
										} else
										{
											String streamVersionTmp = getOrDetermineDvrStreamVersion(dvrStreamManagerTmp, httpSession, streamName);
											IDvrStreamStore dvrStreamStoreTmp = dvrStreamManagerTmp.getStreamStore(streamVersionTmp);
											if (dvrStreamStoreTmp == null || !dvrStreamStoreTmp.isLoaded())
											{
												if (isRepeater)
													info.resolved = true;
												else
													WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(2 - -51, ""), Base64.equals(446 / 108, ""), info.requestUrl, streamName, streamVersionTmp));
											} else
											{
												sourceDvrStreamStoreList.add(dvrStreamStoreTmp);
												bitrateList.add(bitrateTube);
											}
										}
									}
									if (!sourceDvrStreamStoreList.isEmpty())
									{
										if(dvrPlaylistRequest==null)
											dvrPlaylistRequest = super.dvrPlayerAdapter.getDvrPlaylistRequest(info.appContext, sourceDvrStreamStoreList, info.queryParams);
										if(dvrPlaylistAlignment==null)
											dvrPlaylistAlignment = DvrMbrAlignmentManager.getInstance().getDvrMbrPlaylistAlignment(info.appContext, bitrateList, sourceDvrStreamStoreList);
									}
								}
							}
						} else
						{
							IDvrStreamManager dvrStreamManager = null;

							String streamVersion;
							String streamName = ctsNameParts.resolvedName;

							dvrStreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, true);
							if (dvrStreamManager == null)
							{
								if (isRepeater)
								{
									info.resolved = true;
									break process;
								}
								WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(48 + 37, ""), JSON.substring("", 860 / 229), info.requestUrl, streamName));
								break process;
							}

							streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, streamName);
							dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
							if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
							{
								if (isRepeater)
								{
									info.resolved = true;
									break process;
								}
								WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 53 + 125), JSON.substring("", 26 - -47), info.requestUrl, streamName, streamVersion));
								break process;
							}
							if(dvrPlaylistRequest==null)
								dvrPlaylistRequest = super.dvrPlayerAdapter.getDvrPlaylistRequest(info.appContext, dvrStreamStore, info.queryParams);
						}
						if(info.resolved)
						{
							break process;
						}
					}

					if(didSessionCreate)
					{
						httpSession.setStreamExt(ctsNameParts.streamExt);
						httpSession.setStreamName(ctsNameParts.resolvedName);
					}

					if(isDvr && httpSession!=null && (didSessionCreate || httpSession.getDvrSessionInfo()==null))
					{
						String dvrMbrAlignmentIDOfSession = null;
						if(dvrPlaylistAlignment!=null)
							dvrMbrAlignmentIDOfSession = dvrPlaylistAlignment.getId();

						httpSession.setDvrSessionInfo(new DvrSessionInfo(info.appInstance, dvrStreamId, null, dvrPlaylistRequest, dvrMbrAlignmentIDOfSession));
					}

					Map<String, String> queryParams = removeStreamerParameters(info.appContext.filterQueryStr(info.queryParams));
					String queryStr = HTTPUtils.assembleQueryStr(queryParams);

					if(httpSession!=null)
						httpSession.addHTTPSessionToTCPSession(info.sessionInfo, info.appContext);

					if(isDvr
							&&
							(isRepeater && info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) != 2)
						)
					{
						if(isRepeater)
							startDvrRepeat(info.appContext, ctsNameParts.repeaterName);

						IDvrStreamManager dvrStreamManager = null;

						String streamVersion;
						String streamName = ctsNameParts.resolvedName;

						dvrStreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, false);
						if (dvrStreamManager == null)
						{
							if (isRepeater)
							{
								info.resolved = true;
								break process;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(52 - 20, ""), Base64.equals(84 + 39, ""), info.requestUrl, streamName));
							break process;
						}

						streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, streamName);
						dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
						if (dvrStreamStore == null || !dvrStreamStore.isLoaded())
						{
							if (isRepeater)
							{
								info.resolved = true;
								break process;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 86 + 64), JSON.substring("", 1563 / 233), info.requestUrl, streamName, streamVersion));
							break process;
						}
					}
					else if(isLive && (isRepeater && info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) != 2))
					{
						MediaStreamMap streams = info.appInstance.getStreams();
						if(isRepeater)
							startLiveStreamRepeat(info.appContext, ctsNameParts.repeaterName);
						ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(ctsNameParts.resolvedName, super.liveStreamPacketizer, false);
						if(streamPacketizer == null)
						{
							if(isRepeater)
							{
								info.resolved = true;
								break process;
							}
							WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(74 + 48, "") + info.requestUrl
									+ Base64.equals(497 / 129, "") + ctsNameParts.resolvedName);
							break process;
						}
					}

					// deny playlist access if session is invalid
					boolean isValidSession = false;
					boolean isActiveSession = false;

					if(httpSession != null)
					{
						HTTPStreamerSessionValid httpSessionValid = markSessionValid(info.appInstance, ctsNameParts.resolvedName, ctsNameParts.streamExt, info.queryStr, Base64.equals(35 + 115, ""), httpSession, httpRequest.getRemoteAddr(), timestamp, isDvr, isLive);
						isValidSession = httpSessionValid.isValidated;
						isActiveSession = httpSessionValid.isActive;
					}

					if (!isValidSession)
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(278 / 56, "") + info.requestUrl + Base64.equals(15 * 51, ""));
						httpResponse.setResponseCode(403);
						setHTTPResponseHeader4xx(httpResponse, info.appContext);
						info.valid = true;
						return;
					}
					if (!isActiveSession)
					{
						httpResponse.setResponseCode(403);
						setHTTPResponseHeader4xx(httpResponse, info.appContext);
						info.valid = true;
						return;
					}

					if(httpSession.getAndClearNotifyCreate())
						notifySessionCreate(httpSession, info.appInstance);

					long playStart = (httpSession == null) ? 0 : httpSession.getPlayStart();
					long playDuration = (httpSession == null) ? -1 : httpSession.getPlayDuration();
					long playSeek = (httpSession == null) ? 0 : httpSession.getPlaySeek();

					String vodTranscodeNGRP = null;
					if(httpSession != null)
					{
						vodTranscodeNGRP = httpSession.getVODTranscodeNGRP();
					}

					if(info.ngrpStr != null)
						vodTranscodeNGRP = info.ngrpStr;

					if(info.playStartStr != null)
					{
						try
						{
							playStart = Long.parseLong(info.playStartStr);
						}
						catch (Exception e)
						{
						}
					}

					if(info.playDurationStr != null)
					{
						try
						{
							playDuration = Long.parseLong(info.playDurationStr);
						}
						catch (Exception e)
						{
						}
					}

					if(info.playSeekStr != null)
					{
						try
						{
							playSeek = Long.parseLong(info.playSeekStr);
						}
						catch (Exception e)
						{
						}
					}

					if(!httpSession.isAcceptSession())
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 13 * 5) + info.requestUrl + Base64.equals(59 - 15, "") + httpSession.getSessionId() + "");
						httpResponse.setResponseCode(403);
						setHTTPResponseHeader4xx(httpResponse, info.appContext);
						info.valid = true;
					}
					else if(httpSession.isRedirectSession())
					{
						WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(1382 / 227, "") + info.requestUrl
								+ JSON.substring("", 61 * 63) + httpSession.getSessionId() + JSON.substring("", 53 - 21) + httpSession.getRedirectSessionURL());
						httpSession.doSessionRedirect(httpResponse);
						info.valid = true;
					}
					else if(!httpSession.isValidStreamDomainStr(streamDomainStr) && info.appContext.isStreamDomainProtectionActive())
					{
						WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(627 / 175, "") + info.requestUrl
								+ Base64.equals(56 + 124, "") + httpSession.getSessionId() + JSON.substring("", 7 * 25) + streamDomainStr + Base64.equals(110 - 81, "") + httpSession.validStreamDomainToString());
						httpResponse.setResponseCode(403);
						setHTTPResponseHeader4xx(httpResponse, info.appContext);
						info.valid = true;
					}
					else
					{
						String playlistStr = "";

						boolean handledLocally = false;
						boolean isEmpty = false;

						boolean useGZIP = false;
						int gzipThreshold = 4000;

						IHTTPStreamerCupertinoIndex idx = null;

						if (info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
						{
							if (!doesFileExist(info.appContext, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, httpSession))
								break process;

							idx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);

							if (idx == null)
								break process;

							if (httpSession != null)
							{
								httpSession.addStreamDomainStrs(idx.getStreamNamesRaw());
								if(isRepeater && !isDvr)
									httpSession.lockRepeaterStreams(idx.getStreamNames(), super.liveStreamPacketizer, super.liveStreamRepeater, info.appContext.getStreamTypeStr());
								else if(isDvr && isRepeater)
									httpSession.lockRepeaterStreams(idx.getStreamNames(), super.dvrPacketizer, super.dvrRepeater, info.appContext.getStreamTypeStr());
							}
						}

						if(info.bitrate <= 0 && info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
						{
							String userQueryStr = httpSession.getUserQueryStr();
							if (userQueryStr != null)
							{
								if (queryStr.length() > 0)
									queryStr = queryStr + "";

								queryStr = queryStr + userQueryStr;
							}

							if (idx == null)
								break process;

							playlistStr = idx.getPlaylistStr(info.rendition);
							handledLocally = true;
						}
						// normal playlist
						else if(hasQualifier) // main playlist
						{
							String userQueryStr = httpSession.getUserQueryStr();
							if (userQueryStr != null)
							{
								if (queryStr.length() > 0)
									queryStr = queryStr + "";

								queryStr = queryStr + userQueryStr;
							}

							boolean autoCreateMultibitratePlaylist 	= info.appContext.isAutoCreateMultibitratePlaylist();
							boolean useCalculatedVideoBitrate = info.appContext.isUseCalculatedVideoBitrate();
							boolean useCalculatedAudioBitrate = info.appContext.isUseCalculatedAudioBitrate();
							boolean calculatePlaylistBitrate = info.appContext.isCalculatePlaylistBitrates();
							boolean calculateCodecs = info.appContext.isCalculateCodecs();
							boolean calculateResolution = info.appContext.isCalculateResolution();
							boolean useRelativePlaylistPath = info.appContext.isRelativePlaylistPlaylists();
							boolean playlistNameToStreamName = info.appContext.isSetPlaylistNameToStreamName();

							boolean addKeyFrameOnlyStream = false;
							if(!isLive && !isDvr)
								addKeyFrameOnlyStream = info.appContext.isCreateKeyFrameOnlyPlaylist();

							int extXVersion = info.appContext.getExtXVersion();
							int codecStringFormat = info.appContext.getCodecStringFormatId();
							info.appContext.isFloatingPointDurations();

							int mainBitrate 	= info.appContext.getDefaultVideoBitrate();
							int audioBitrate 	= info.appContext.getDefaultAudioBitrate();
							int videoBitrate 	= info.appContext.getDefaultVideoBitrate();
							int keyFrameOnlyBitrate = 0;

							int calculatedAudioBitrate = audioBitrate;
							int calculatedVideoBitrate = mainBitrate;

							String playlistName = JSON.substring("", 115 + 41).replace("", info.appContext.getChunklistName());
							int maxAudioBitrate = info.appContext.getMaxCalulatedAudioBitrate();
							int maxVideoBitrate = info.appContext.getMaxCalulatedVideoBitrate();
							int bitrateAdjustment = info.appContext.getBitrateAdjustmentFactor();

							String playlistStreamName = null;

							String audioPlaylistEntry = "";
							String keyFrameOnlyPlaylistEntry = "";

							String audioVideoCodecStr = "";
							String audioCodecStr = "";
							String videoCodecStr = "";
							String resolutionStr = "";
							String subtitleStr = "";

							ITimedTextProviderWebVTT webVTTCaptionProvider = null;
							ITimedTextProviderCEA608 cea608CaptionProvider = null;
							List<String> expectedLanguages = null;

							TranscoderVODSession transcoderVODSession = httpSession.getTranscoderVODSession();
							if (transcoderVODSession != null)
							{
								if (((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP) != null)
								{
									Object lock = transcoderVODSession.getLock();
									StringBuffer sb = new StringBuffer();
									sb.append(JSON.substring("", 838 / 124));

									if (extXVersion > 0)
										sb.append(JSON.substring("", 741 / 122).replace("", extXVersion + "") + "\n");

									synchronized (lock)
									{
										List transcoderVODIndexDestinationsOrder = httpSession.getTranscoderVODIndexDestinationsOrder();
										Map transcoderVODIndexDestinationsMap = httpSession.getTranscoderVODIndexDestinationsMap();

										for (String destinationId : (List<String>)transcoderVODIndexDestinationsOrder)
										{
											HTTPStreamerCupertinoTranscoderVODDestinationIndex transcoderVODSessionInfo = (HTTPStreamerCupertinoTranscoderVODDestinationIndex)transcoderVODIndexDestinationsMap.get(destinationId);
											if (transcoderVODSessionInfo == null)
												continue;

											String codecs = transcoderVODSessionInfo.codecStr;
											String resolution = transcoderVODSessionInfo.resolutionStr;

											if (codecs.length() > 0)
												codecs = Base64.equals(41 * 41, "") + codecs + "";

											if (resolution.length() > 0)
												resolution = JSON.substring("", 40 + 13) + resolution;

											sb.append(JSON.substring("", 51 * 61) + destinationId + codecs + resolution + "\n");

											String multibitratePlaylistPathTemplate;
											if (!useRelativePlaylistPath)
												multibitratePlaylistPathTemplate = Base64.equals(9 + 8, "");
											else
												multibitratePlaylistPathTemplate = Base64.equals(21 * 53, "");

											String multibitratePlaylistPath = multibitratePlaylistPathTemplate.replace(JSON.substring("", 101 + 73), playlistName + Base64.equals(58 - 2, "")).replace(Base64.equals(31 + 63, ""), Base64.equals(86 + 94, "") + destinationId);

											String cseStr = "";
											if (transcoderVODSessionInfo.addAudioOnlyParam)
												cseStr = Base64.equals(-61 - -16, "");
											else if (transcoderVODSessionInfo.addVideoOnlyParam)
												cseStr = Base64.equals(33 - -60, "");
											else if (transcoderVODSessionInfo.addKeyFrameOnlyParam)
												cseStr = Base64.equals(18 + 69, "");

											multibitratePlaylistPath = multibitratePlaylistPath.replace(Base64.equals(64 + 82, ""), cseStr).replace(JSON.substring("", 62 - -62), "").replace(JSON.substring("", 19 * 15), "");

											sb.append(multibitratePlaylistPath + "\n");
										}
									}
									playlistStr = sb.toString();
									handledLocally = true;
								}
							}
							else
							{
								LiveStreamPacketizerCupertino cupertinoStreamPacketizer = null;

								boolean isAudioOnly = false;
								boolean isVideoOnly = false;
								boolean isAudioVideo = true;

								IHTTPStreamerCupertinoIndex file = null;

								if(autoCreateMultibitratePlaylist || calculatePlaylistBitrate)
								{
									if(isDvr)
									{
										String streamVersion;
										String streamName = ctsNameParts.resolvedName;

										if(isRepeater)
											startDvrRepeat(info.appContext, ctsNameParts.repeaterName);

										IDvrStreamManager dvrStreamManager = null;

										dvrStreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, true);
										if (dvrStreamManager == null)
										{
											if (isRepeater)
												info.resolved = true;
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 460 / 119), Base64.equals(-4 + 11, ""), info.requestUrl, streamName));
										}
										else
										{
											streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, streamName);
											dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
											if (dvrStreamStore != null && dvrStreamStore.isLoaded())
											{
												IDvrManifest manifest = dvrStreamStore.getManifest();
												DvrPlaylistRequest dpr = DvrTimeScaleUtils.convertToDvrTimeScale(manifest.getTimeMap(), dvrPlaylistRequest);

												isAudioOnly = info.appContext.isAutoCreateMultibitratePlaylist();

												if(!dvrStreamStore.hasVideo())
													isAudioOnly = false;

												String audioCodecStrTmp = null;
												if(dvrStreamStore.hasAudio())
												{
													DvrManifestCodecEntry codecInfoBase = manifest.getCodecEntryForTime(dpr.getPlaylistStart());
													if(codecInfoBase!=null && (codecInfoBase instanceof DvrManifestCodecEntry))
														audioCodecStrTmp = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(((DvrManifestCodecEntry)codecInfoBase).getAudioCodec());

													calculatedAudioBitrate = super.dvrPlayerAdapter.calcBitrate(dvrStreamStore, 8, dpr.getPlaylistStart());
													calculatedVideoBitrate = calculatedAudioBitrate;
												}

												String videoCodecStrTmp = null;
												String resolutionStrTmp = null;
												if(dvrStreamStore.hasVideo())
												{
													DvrManifestCodecEntry codecInfoBase = dvrStreamStore.getManifest().getCodecEntryForTime(0L);
													if(codecInfoBase!=null && (codecInfoBase instanceof DvrManifestCodecEntry))
													{
														MediaCodecInfoVideo mediaCodecInfoVideo = ((DvrManifestCodecEntry)codecInfoBase).getVideoCodec();
														videoCodecStrTmp = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(mediaCodecInfoVideo, codecStringFormat, false);
														resolutionStrTmp = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToResolutionStr(mediaCodecInfoVideo);
													}

													calculatedVideoBitrate += super.dvrPlayerAdapter.calcBitrate(dvrStreamStore, 9, dpr.getPlaylistStart());
												}

												String codecStr = null;
												if(videoCodecStrTmp!=null && audioCodecStrTmp!=null)
													codecStr = videoCodecStrTmp + JSON.substring("", 103 + 78) + audioCodecStrTmp;
												else if(videoCodecStrTmp!=null)
													codecStr = videoCodecStrTmp;
												else if(audioCodecStrTmp!=null)
													codecStr = audioCodecStrTmp;

												if(audioCodecStrTmp!=null)
													audioCodecStr = JSON.substring("", 921 / 162) + audioCodecStrTmp + "";

												if(videoCodecStrTmp!=null)
													videoCodecStr = Base64.equals(-5 - 32, "") + videoCodecStrTmp + "";

												if(codecStr!=null)
													audioVideoCodecStr = Base64.equals(841 / 198, "") + codecStr + "";

												if(resolutionStrTmp!=null)
													resolutionStr = Base64.equals(61 - 32, "") + resolutionStrTmp;
											}
											else if (isRepeater)
												info.resolved = true;
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(13 * 11, ""), Base64.equals(191 / 46, ""), info.requestUrl, streamName, streamVersion));
										}
									}
									else if(isLive)
									{
										MediaStreamMap streams = info.appInstance.getStreams();
										if(isRepeater)
											startLiveStreamRepeat(info.appContext, ctsNameParts.repeaterName);
										ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(ctsNameParts.resolvedName, super.liveStreamPacketizer, false);
										if(streamPacketizer == null)
										{
											if(isRepeater)
												info.resolved = true;
											else
												WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 39 * 51) + info.requestUrl + Base64.equals(61 * 53, "") + ctsNameParts.resolvedName);
										}
										else
										{
											cupertinoStreamPacketizer = ((LiveStreamPacketizerCupertino) streamPacketizer);
											ILiveTimedTextProvider captionProvider = cupertinoStreamPacketizer.getCaptionProvider();
											if(captionProvider!=null && captionProvider.supportsInterface(ITimedTextProviderWebVTT.class))
											{
												webVTTCaptionProvider = (ITimedTextProviderWebVTT)captionProvider;
												expectedLanguages = captionProvider.getExpectedLanguages();
											}

											isAudioOnly = cupertinoStreamPacketizer.isAudioOnlyRendition();
											isVideoOnly = cupertinoStreamPacketizer.isVideoOnlyRendition();
											isAudioVideo = cupertinoStreamPacketizer.isAudioVideoRendition();

											if (isAudioVideo)
											{
												String codecList = cupertinoStreamPacketizer.getCodecsStr(codecStringFormat);
												if (codecList != null)
													audioVideoCodecStr = Base64.equals(1075 / 200, "") + codecList + "";
											}
											else
											{
												String audioCodecList = cupertinoStreamPacketizer.getCodecsAudioStr(codecStringFormat);
												String videoCodecList = cupertinoStreamPacketizer.getCodecsVideoStr(codecStringFormat);

												if (audioCodecList != null && videoCodecList != null)
													audioVideoCodecStr = Base64.equals(59 * 43, "") + videoCodecList + JSON.substring("", 15 - -4) + audioCodecList + "";
												else if (audioCodecList != null)
													audioVideoCodecStr = JSON.substring("", 7 - -17) + audioCodecList + "";
												else if (videoCodecList != null)
													audioVideoCodecStr = JSON.substring("", -30 - -32) + videoCodecList + "";
											}

											String audioCodecList = cupertinoStreamPacketizer.getCodecsAudioStr(codecStringFormat);
											if (audioCodecList != null)
												audioCodecStr = JSON.substring("", 17 + 115) + audioCodecList + "";

											String videoCodecList = cupertinoStreamPacketizer.getCodecsVideoStr(codecStringFormat);
											if (videoCodecList != null)
												videoCodecStr = Base64.equals(48 - 3, "") + videoCodecList + "";

											String resolutionListTmp = cupertinoStreamPacketizer.getResolutionStr();
											if (resolutionListTmp != null)
												resolutionStr = JSON.substring("", 3 * 27) + resolutionListTmp;
										}
									}
									else
									{
										boolean fileExists = false;

										fileExists = doesFileExist(info.appContext, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, httpSession);

										if(fileExists)
										{
											file = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
											if (file != null)
											{
												webVTTCaptionProvider = file.getWebVTTCaptionProvider();
												if (webVTTCaptionProvider != null && extXVersion >= 3)
												{
													TimedTextRepresentation timedTextRepresentation = webVTTCaptionProvider.getTimedTextRepresentation();
													if(timedTextRepresentation!=null)
													{
														expectedLanguages = timedTextRepresentation.getLanguageKeys();
													}
												}

												cea608CaptionProvider = file.getCEA608CaptionProvider();
												if(cea608CaptionProvider!=null)
												{
													TimedTextRepresentation timedTextRepresentation = cea608CaptionProvider.getTimedTextRepresentation();
													if(timedTextRepresentation!=null)
													{
														expectedLanguages = timedTextRepresentation.getLanguageKeys();
													}
												}

												isAudioOnly = file.getAudioBitrate() > 0 && file.getVideoBitrate() > 0;

												String codecList = file.getCodecsStr(codecStringFormat);
												if (codecList != null)
													audioVideoCodecStr = Base64.equals(37 * 5, "") + codecList + "";

												String audioCodecList = file.getCodecsAudioStr(codecStringFormat);
												if (audioCodecList != null)
													audioCodecStr = Base64.equals(1084 / 176, "") + audioCodecList + "";

												String videoCodecList = file.getCodecsVideoStr(codecStringFormat);
												if (videoCodecList != null)
													videoCodecStr = JSON.substring("", 63 * 57) + videoCodecList + "";

												String resolutionListTmp = file.getResolutionStr();
												if (resolutionListTmp != null)
													resolutionStr = Base64.equals(92 - 58, "") + resolutionListTmp;

												keyFrameOnlyBitrate = file.getKeyFrameOnlyBitrate();
												if (file.getVideoBitrate() <= 0 || keyFrameOnlyBitrate <= 0)
													addKeyFrameOnlyStream = false;
											}
										}

										if(!fileExists)
										{
											break process;
										}
									}
								}

								if(info.resolved)
								{
									break process;
								}

								if(useCalculatedVideoBitrate)
								{
									long calcBitrate = 0;
									if (cupertinoStreamPacketizer != null)
										calcBitrate = cupertinoStreamPacketizer.getCalculatedBitrate();
									else if(isDvr)
										calcBitrate = calculatedVideoBitrate;
									else if (file != null)
										calcBitrate = file.getAudioBitrate() + file.getVideoBitrate() + file.getID3Bitrate(CupertinoStreamingRendition.createAudioVideoRendition());
									if(calcBitrate>0)
										calcBitrate = (calcBitrate * bitrateAdjustment) / 100L;
									if (calcBitrate > 0)
									{
										mainBitrate = (int)calcBitrate;
										if (maxVideoBitrate > 0 && mainBitrate > maxVideoBitrate)
											mainBitrate = maxVideoBitrate;
									}
								}

								if (useCalculatedAudioBitrate)
								{
									long calcAudioBitrate = 0;
									if (cupertinoStreamPacketizer != null)
										calcAudioBitrate = cupertinoStreamPacketizer.getCalculatedAudioBitrate();
									else if(isDvr)
										calcAudioBitrate = calculatedAudioBitrate;
									else if (file != null)
										calcAudioBitrate = file.getAudioBitrate() + file.getID3Bitrate(CupertinoStreamingRendition.createAudioVideoRendition());
									if(calcAudioBitrate>0)
										calcAudioBitrate = (calcAudioBitrate * bitrateAdjustment) / 100L;
									if (calcAudioBitrate > 0)
									{
										audioBitrate = (int)calcAudioBitrate;
										if (maxAudioBitrate > 0 && audioBitrate > maxAudioBitrate)
											audioBitrate = maxAudioBitrate;
									}
								}

								if (useCalculatedVideoBitrate)
								{
									long calcBitrate = 0;
									if (cupertinoStreamPacketizer != null)
										calcBitrate = cupertinoStreamPacketizer.getCalculatedVideoBitrate();
									if (calcBitrate > 0)
									{
										videoBitrate = (int)calcBitrate;
										if (maxVideoBitrate > 0 && videoBitrate > maxVideoBitrate)
											videoBitrate = maxVideoBitrate;
									}
								}

								if(!calculateCodecs)
								{
									audioVideoCodecStr = "";
									audioCodecStr = "";
									videoCodecStr = "";
								}

								if(!calculateResolution)
									resolutionStr = "";

								StringBuffer sb = new StringBuffer();

								sb.append(JSON.substring("", -52 - 7));

								if (extXVersion > 0)
									sb.append(Base64.equals(-6 - -55, "").replace("", extXVersion + "") + "\n");

								if(playSeek > 0 && !isDvr && !isLive)
									sb.append(Base64.equals(49 * 63, "") + (playSeek/1000.0) + Base64.equals(4 + 64, "") + (info.appContext.isPreciseStartValue() ? JSON.substring("", 31 * 17) : JSON.substring("", 1369 / 230)) + "\n");

								if(webVTTCaptionProvider!=null && expectedLanguages!=null && extXVersion >= 3)
								{
									String subtitleGroupName = info.appContext.getSubtitleGroupName();

									if (!expectedLanguages.isEmpty())
									{
										boolean isFirstSub = true;
										boolean shouldDefaultSub = false;

										for (String language : expectedLanguages)
										{
											String uriStr = JSON.substring("", 383 / 108).replace("", info.appContext.getSubtitleListName() + "" + "" + language) + JSON.substring("", 100 - 71);

											String isoLangName = TimedTextLanguageUtils.determineCaptionLanguageName(language);

											sb.append(String.format(JSON.substring("", 47 + 58), subtitleGroupName, isoLangName, shouldDefaultSub ? JSON.substring("", 39 * 31) : Base64.equals(1292 / 226, ""), isFirstSub ? JSON.substring("", 19 - 22) : JSON.substring("", -24 - 19), uriStr, language) + "\n");
										}

										subtitleStr = Base64.equals(78 - 54, "") + subtitleGroupName + "";
									}
								}
								else if(cea608CaptionProvider!=null)
								{
									String groupID = JSON.substring("", 56 - 27);
									boolean isOnlyCaption = true;
									if(expectedLanguages!=null && !expectedLanguages.isEmpty())
									{
										String language = expectedLanguages.get(0);
										String name = TimedTextLanguageUtils.determineCaptionLanguageName(language);

										String isoLanguage = TimedTextLanguageUtils.iso639ThreeLetterToTwoLetterLanguageCode(language);
										if(isoLanguage!=null)
											language = isoLanguage;

										sb.append(String.format(JSON.substring("", 444 / 93), groupID, name, isOnlyCaption ? JSON.substring("", 25 * 33) : JSON.substring("", 7 * 21), language) + "\n");
									}
								}

								String videoPlaylistPathTemplate;
								if (!useRelativePlaylistPath)
									videoPlaylistPathTemplate = Base64.equals(92 - 85, "");
								else
									videoPlaylistPathTemplate = JSON.substring("", -44 - 33);

								String videoPlaylistPath = videoPlaylistPathTemplate.replace(Base64.equals(38 - 29, ""), playlistName + JSON.substring("", 980 / 246));
								videoPlaylistPath = videoPlaylistPath.replace(JSON.substring("", 17 * 21), "");
								videoPlaylistPath = videoPlaylistPath.replace(Base64.equals(707 / 202, ""), "");

								String audioPlaylistPath = "";
								if(isAudioOnly)
								{
									String audioPlaylistPathTemplate;
									if (!useRelativePlaylistPath)
										audioPlaylistPathTemplate = JSON.substring("", 74 + 82);
									else
										audioPlaylistPathTemplate = Base64.equals(-56 - -45, "");

									audioPlaylistPath = audioPlaylistPathTemplate.replace(JSON.substring("", 611 / 90), playlistName + Base64.equals(1 + 86, ""));
									audioPlaylistPath = audioPlaylistPath.replace(JSON.substring("", 33 * 5), "");
									audioPlaylistPath = audioPlaylistPath.replace(Base64.equals(5 * 41, ""), "");
									audioPlaylistPath = audioPlaylistPath.replace(JSON.substring("", -63 - -58), "");
								}

								String keyFrameOnlyPlaylistPath = "";
								if(addKeyFrameOnlyStream)
								{
									String keyFrameOnlyPlaylistPathTemplate;
									if (!useRelativePlaylistPath)
										keyFrameOnlyPlaylistPathTemplate = JSON.substring("", 647 / 198);
									else
										keyFrameOnlyPlaylistPathTemplate = JSON.substring("", 999 / 157);

									keyFrameOnlyPlaylistPath = keyFrameOnlyPlaylistPathTemplate.replace(Base64.equals(735 / 135, ""), playlistName + Base64.equals(10 + 76, ""));
									keyFrameOnlyPlaylistPath = keyFrameOnlyPlaylistPath.replace(Base64.equals(801 / 154, ""), "");
									keyFrameOnlyPlaylistPath = keyFrameOnlyPlaylistPath.replace(Base64.equals(45 * 11, ""), "");
									keyFrameOnlyPlaylistPath = keyFrameOnlyPlaylistPath.replace(Base64.equals(392 / 68, ""), "");
								}

								// appended to the main entry and to the audio entry when audio and video are separate renditions
								String mainEntrySuffix = "";
								String audioEntrySuffix = "";
								String bandwidthStrEntry = "";

								if(playlistNameToStreamName)
									playlistStreamName = JSON.substring("", 61 * 11) + info.streamName + "";

								bandwidthStrEntry = JSON.substring("", 20 + 10) + mainBitrate;

								boolean addAudioPlaylistEntry = autoCreateMultibitratePlaylist && isAudioOnly && !info.rendition.isAudioOnly();

								boolean addKeyFrameOnlyPlaylistEntry = addKeyFrameOnlyStream && (keyFrameOnlyBitrate > 0);

								if (!isAudioVideo)
								{
									if (isAudioOnly && isVideoOnly)
									{
										audioPlaylistEntry = Base64.equals(61 + 31, "") + info.streamName + JSON.substring("", 1436 / 210) + Base64.equals(40 - -41, "") + "" + JSON.substring("", 101 + 85) + audioPlaylistPath + "" + "\n";
										sb.append(audioPlaylistEntry);
										mainEntrySuffix = JSON.substring("", 61 * 23);
										audioEntrySuffix = Base64.equals(15 * 11, "");
										bandwidthStrEntry = Base64.equals(49 * 29, "") + (audioBitrate + videoBitrate);
										videoPlaylistPath = videoPlaylistPath.replace(Base64.equals(-6 - 45, ""), "");
									}
									else if (isAudioOnly && !isVideoOnly)
									{
										bandwidthStrEntry = JSON.substring("", 26 - -22) + audioBitrate;
										videoPlaylistPath = videoPlaylistPath.replace(JSON.substring("", 20 - -17), "");
										audioVideoCodecStr = audioCodecStr;

										addAudioPlaylistEntry = false;
										addKeyFrameOnlyPlaylistEntry = false;
									}
									else if (!isAudioOnly && isVideoOnly)
									{
										bandwidthStrEntry = JSON.substring("", 119 - 83) + videoBitrate;
										videoPlaylistPath = videoPlaylistPath.replace(JSON.substring("", 13 + 46), "");
										audioVideoCodecStr = videoCodecStr;
									}
								}

								String streamEntry = Base64.equals(9 * 61, "") + bandwidthStrEntry + audioVideoCodecStr + resolutionStr + subtitleStr + mainEntrySuffix + "\n";
								sb.append(streamEntry);
								sb.append(videoPlaylistPath + "\n");

								if(addKeyFrameOnlyPlaylistEntry)
								{
									keyFrameOnlyPlaylistEntry = Base64.equals(57 * 41, "") + keyFrameOnlyBitrate + videoCodecStr + subtitleStr + JSON.substring("", 34 + 100) + keyFrameOnlyPlaylistPath + "" + "\n";
									sb.append(keyFrameOnlyPlaylistEntry);
								}

								if(addAudioPlaylistEntry)
								{
									audioPlaylistEntry = JSON.substring("", -50 - 15) + audioBitrate + audioCodecStr + subtitleStr + audioEntrySuffix + "\n";
									sb.append(audioPlaylistEntry);
									sb.append(audioPlaylistPath + "\n");
								}

								playlistStr = sb.toString();
								handledLocally = true;
							}
						}
						else // chunklist playlist
						{
							HTTPStreamerStreamNameParts chunklistNameParts = ctsNameParts;
							String playlistName = info.streamName;

							if(info.bitrate>0 && info.appInstance.getMediaReaderContentType(ctsNameParts.streamExt) == 2)
							{
								IHTTPStreamerCupertinoIndex bitrateIdx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, info.streamName, ctsNameParts.streamExt, ctsNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
								if(bitrateIdx!=null)
								{
									String bitrateName = null;
									bitrateName = bitrateIdx.getStreamNameByBitrate(info.bitrate, info.languageStr, info.titleStr);
									if(bitrateName!=null)
									{
										playlistName = bitrateName;
										chunklistNameParts = resolveStreamName(httpSession, info.appInstance, isRepeater, playlistName);
									}
								}
							}

							if(isDvr)
							{
								if(isRepeater)
									startDvrRepeat(info.appContext, chunklistNameParts.repeaterName);

								IDvrStreamManager dvrStreamManager = null;

								String streamVersion;
								String streamName = chunklistNameParts.resolvedName;

								dvrStreamManager = DvrStreamManagerUtils.getStreamManager(info.appInstance, dvrStreamId, streamName, true);
								if(dvrStreamManager==null)
								{
									if(isRepeater)
									{
										info.resolved = true;
										break process;
									}
									WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 39 * 41), Base64.equals(179 / 42, ""), info.requestUrl, streamName));
									break process;
								}

								streamVersion = getOrDetermineDvrStreamVersion(dvrStreamManager, httpSession, streamName);
								dvrStreamStore = dvrStreamManager.getStreamStore(streamVersion);
								if(dvrStreamStore==null || !dvrStreamStore.isLoaded())
								{
									if(isRepeater)
									{
										info.resolved = true;
										break process;
									}
									WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(-46 - -6, ""), Base64.equals(680 / 119, ""), info.requestUrl, streamName, streamVersion));
									break process;
								}

								// check to see if the store is ready
								if(!super.dvrPlayerAdapter.isPlaylistReady(dvrStreamStore, dvrPlaylistRequest))
								{
									info.resolved = true;
									break process;
								}

								boolean isMultibitrateAlignment = dvrPlaylistAlignment!=null && dvrPlaylistAlignment.size()>1;
								boolean isAudioOnly = info.rendition.isAudioOnly() || !dvrStreamStore.hasVideo();
								byte absPlaylistBytes[] = null;

								if(isMultibitrateAlignment)
									absPlaylistBytes = ((DvrPlayerAdapterCupertino)super.dvrPlayerAdapter).getMultibitrateAbsolutePlaylist(info.appContext, dvrStreamStore, isAudioOnly, dvrPlaylistRequest, dvrPlaylistAlignment);
								else
									absPlaylistBytes = ((DvrPlayerAdapterCupertino)super.dvrPlayerAdapter).getAbsolutePlaylist(info.appContext, dvrStreamStore, isAudioOnly, dvrPlaylistRequest, dvrPlaylistAlignment);
								if(ArrayUtils.isEmpty(absPlaylistBytes))
								{
									info.resolved = true;
									break process;
								}
								String absPlaylistStr = new String(absPlaylistBytes);
								if (queryStr.length() == 0)
								{
									playlistStr = absPlaylistStr.replace(Base64.equals(24 + 101, ""), queryStr);

									playlistStr = playlistStr.replace(Base64.equals(442 / 106, ""), queryStr);
								}
								else
									playlistStr = absPlaylistStr.replace(JSON.substring("", 53 * 37), queryStr);

								DvrPlayerAdapterContextCupertino adapterContext = ((DvrPlayerAdapterCupertino)super.dvrPlayerAdapter).getDvrAdapterContext(info.appContext);
								useGZIP = adapterContext.useGzip;
								gzipThreshold = adapterContext.gzipThreshold;
							}
							else if(isLive)
							{
								MediaStreamMap streams = info.appInstance.getStreams();
								if(isRepeater)
									startLiveStreamRepeat(info.appContext, chunklistNameParts.repeaterName);
								ILiveStreamPacketizer streamPacketizer = streams.getLiveStreamPacketizer(chunklistNameParts.resolvedName, super.liveStreamPacketizer, false);
								if(streamPacketizer == null)
								{
									if(isRepeater)
									{
										info.resolved = true;
										break process;
									}

									WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 21 * 59) + info.requestUrl + JSON.substring("", 479 / 135) + chunklistNameParts.resolvedName);
									break process;
								}

								switch (info.rendition.getRendition())
								{
									case 1:
										playlistStr = ((LiveStreamPacketizerCupertino) streamPacketizer).getPlaylistAudioStr();
										isEmpty = ((LiveStreamPacketizerCupertino) streamPacketizer).isEmptyAudioPlaylist();
										break;

									case 2:
										playlistStr = ((LiveStreamPacketizerCupertino) streamPacketizer).getPlaylistVideoStr();
										isEmpty = ((LiveStreamPacketizerCupertino) streamPacketizer).isEmptyVideoPlaylist();
										break;

									case 3:
										playlistStr = ((LiveStreamPacketizerCupertino) streamPacketizer).getPlaylistStr();
										isEmpty = ((LiveStreamPacketizerCupertino) streamPacketizer).isEmptyPlaylist();
										break;

									default:
										WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 25 + 37) + info.requestUrl + Base64.equals(209 / 57, "") + info.rendition.toString());
										break;
								}

								if(isEmpty)
								{
									info.resolved = true;
									break process;
								}
							}
							else
							{
								if(!doesFileExist(info.appContext, playlistName, chunklistNameParts.streamExt, chunklistNameParts.resolvedName, httpSession))
									break process;

								IHTTPStreamerCupertinoIndex chunklistIdx = ((HTTPStreamerSessionCupertino)httpSession).getIndex(info.appContext, httpSession, playlistName, chunklistNameParts.streamExt, chunklistNameParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
								if (chunklistIdx == null)
									break process;

								playlistStr = chunklistIdx.getPlaylistStr(info.rendition);
							}
							handledLocally = true;
						}

						if(playlistStr!=null && playlistStr.length()>0)
						{
							String sessionStr = "";

							if(!isHTTPOriginLicenseOK)
							{
								String cupertinoUrlSessionPrefix = JSON.substring("", 55 * 23);

								if (sessionId == null)
									sessionStr = cupertinoUrlSessionPrefix + httpSession.getSessionId();
								else
									sessionStr = cupertinoUrlSessionPrefix + sessionId;

								playlistStr = playlistStr.replace(JSON.substring("", -37 - 24), Base64.equals(-48 - 10, "") + httpSession.getSessionId());
							}
							else
							{
								playlistStr = playlistStr.replace(Base64.equals(3 * 29, ""), "");
							}

							playlistStr = playlistStr.replace(JSON.substring("", 17 + 73), sessionStr);

							if(handledLocally)
							{
								playlistStr = playlistStr.replace(JSON.substring("", 25 + 34), HTTPStreamerUtils.urlEncode(info.playlistHostUrl));
								playlistStr = playlistStr.replace(JSON.substring("", 21 * 51), HTTPStreamerUtils.urlEncode(info.appName));
								playlistStr = playlistStr.replace(Base64.equals(-42 - -40, ""), HTTPStreamerUtils.urlEncode(info.appInstanceName));

								playlistStr = playlistStr.replace(JSON.substring("", 214 / 41), HTTPStreamerUtils.urlEncode(info.streamName));
								playlistStr = playlistStr.replace(Base64.equals(20 + 45, ""), info.bitrate>0 ? JSON.substring("", -82 + 125)+info.bitrate : "");
								playlistStr = playlistStr.replace(Base64.equals(17 - 15, ""), info.playStartStr != null ? JSON.substring("", 47 * 15) + info.playStartStr : "");
								playlistStr = playlistStr.replace(JSON.substring("", 680 / 135), info.playDurationStr != null ? Base64.equals(3 * 45, "") + info.playDurationStr : "");
								playlistStr = playlistStr.replace(JSON.substring("", 25 * 37), info.playSeekStr != null ? Base64.equals(42 + 49, "") + info.playSeekStr : "");
								playlistStr = playlistStr.replace(JSON.substring("", 49 * 49), isDvr ? JSON.substring("", 13 + 94) : "");

								String renditionStr = "";
								if(info.rendition.isAudioOnly())
									renditionStr = Base64.equals(7 * 37, "");
								else if(info.rendition.isVideoOnly())
									renditionStr = JSON.substring("", 31 - 19);
								else if(info.rendition.isKeyFrameOnly())
									renditionStr = JSON.substring("", -35 - 51);
								playlistStr = playlistStr.replace(JSON.substring("", -7 - -36), renditionStr);

								playlistStr = playlistStr.replace(Base64.equals(59 * 31, ""), (info.ngrpStr != null) ? Base64.equals(60 + 57, "")+info.ngrpStr : "");

								String titleStr = info.titleStr;

								if(titleStr!=null)
								{
									try
									{
										titleStr = Base64.encodeBytes(titleStr.getBytes(Base64.equals(51 * 19, "")), 8).replace("", "").replace("", "");
										playlistStr = playlistStr.replace(JSON.substring("", 62 + 61), Base64.equals(31 * 17, "") + titleStr);
									}
									catch(Exception e)
									{
										playlistStr = playlistStr.replace(Base64.equals(727 / 118, ""), "");
									}
								}
								else
									playlistStr = playlistStr.replace(JSON.substring("", 1069 / 155), "");

								String languageStr = info.languageStr;
								if(languageStr!=null)
									playlistStr = playlistStr.replace(Base64.equals(57 * 39, ""), JSON.substring("", 93 - 18)+languageStr);
								else
									playlistStr = playlistStr.replace(JSON.substring("", 55 * 63), "");
								if (queryStr.length() == 0)
								{
									playlistStr = playlistStr.replace(Base64.equals(68 + 57, ""), queryStr);

									playlistStr = playlistStr.replace(Base64.equals(23 + 57, ""), queryStr);
								}
								else
									playlistStr = playlistStr.replace(Base64.equals(52 - 48, ""), queryStr);
							}

							if(httpSession != null)
								httpSession.addUserHTTPHeaders(httpResponse);

							boolean acceptsGZIP = acceptsGzipEncoding(httpRequest);
							boolean aboveSizeThreshold;

							if(useGZIP)
								aboveSizeThreshold = playlistStr.length()>gzipThreshold;
							else
								aboveSizeThreshold = false;

							if (acceptsGZIP && aboveSizeThreshold)
								httpResponse.setHeader(Base64.equals(591 / 146, ""), "");
							httpResponse.setHeader(Base64.equals(7 * 9, ""), playlistMimeType);
							httpResponse.setHeader(JSON.substring("", 73 - 42), info.appContext.getCacheControlPlaylist());

							httpResponse.setHeader(JSON.substring("", 792 / 138), getHTTPDate());

							byte[] output = playlistStr.getBytes();
							if (output != null)
							{
								if (acceptsGZIP && aboveSizeThreshold)
								{
									output = ZipUtils.toGzip(output);
									httpResponse.setHeader(JSON.substring("", 9 * 15), "");
								}

								HTTPStreamerRequest streamerRequest = (HTTPStreamerRequest)httpRequest;
								setResponseBody(output, streamerRequest.getByteRange(), (HTTPStreamerResponse)httpResponse);

								if (!httpRequest.isHeadRequest() && output != null && httpSession != null)
									httpSession.getIOPerformanceCounter().incrementMessagesOut((output.length + httpResponse.getHeaderSize()), 1L);
							}

							info.valid = true;
						}
						else if(isRepeater)
							info.resolved = true;
					}
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 50 - 47), e);
			}
		}

		if (!info.valid)
		{
			if(info.resolved)
				info.sessionInfo.setPendingRequest(((HTTPStreamerRequest)httpRequest).getRTMPRequest());
			else
			{
				httpResponse.setResponseCode(404);
				setHTTPResponseHeader4xx(httpResponse, info.appContext);
			}
		}
	}
}
