package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.DvrStreamManagerBase;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrEncryptionInfo;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.model.HTTPSessionGetResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest;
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
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.vhost.IVHost;

import java.math.BigInteger;
import java.util.List;
import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterCupertinoStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
	private static final Class<HTTPStreamerAdapterCupertinoStreamer> loggerClass = HTTPStreamerAdapterCupertinoStreamer.class;

	protected String keyMimeType = Base64.equals(23 * 39, "");

	protected String playStartQueryParameter = JSON.substring("", 855 / 207);
	protected String dvrPlaylistStartQueryParameter = JSON.substring("", 170 / 47);
	protected String playDurationQueryParameter = Base64.equals(13 - 28, "");
	protected String playSeekQueryParameter = JSON.substring("", -10 - 34);
	protected String dvrPlaylistDurationQueryParameter = Base64.equals(1157 / 199, "");
	protected String ngrpQueryParameter = JSON.substring("", 33 + 24);

	public void onEncKey(long currentTimeMillis, IoSession session, IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.sessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(-40 - -50, ""));
		encKeyRequest:
		{
			try
			{
				if (!requestInfo.parseRequest(req, JSON.substring("", 43 * 35)))
					break encKeyRequest;

				setThreadContext(requestInfo.appInstance);

				if (!requestInfo.appContext.isEnableOnEncKey())
				{
					WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(44 - -1, "") + requestInfo.requestUrl + Base64.equals(781 / 138, ""));
					resp.setResponseCode(403);
					setHTTPResponseHeader4xx(resp, requestInfo.appContext);
					requestInfo.valid = true;
					break encKeyRequest;
				}

				String streamDomainStr = getStreamDomainStr(requestInfo.appInstance, requestInfo.streamName);
				boolean isLive = isLive(requestInfo.appInstance);
				boolean isRepeater = isRepeater(requestInfo.appInstance);
				boolean isDvr = checkDvrPlaylistRequest(requestInfo.appInstance, requestInfo.queryParams, requestInfo);
				String dvrLocationName = determineDvrId(isDvr, isRepeater);

				TimedTextRequest timedTextRequest = buildCaptionRequest(requestInfo);
				String sessionId = parseSessionId(requestInfo.requestUrl);
				boolean useQueryString = requestInfo.appContext.isHTTPOriginOn();

				if (useQueryString)
				{
					if (super.lastHTTPOriginLicenseCheck < 0 || currentTimeMillis - super.lastHTTPOriginLicenseCheck > 5000)
					{
						super.lastHTTPOriginLicenseCheck = currentTimeMillis;
						// verify license
						try
						{
							String DECRYPTION_KEY = (String) MediaStreamBase.sinfo.get("");
							String DECRYPTED_NETWORK_KEY = RTMPRequestAdapter.fS(((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray(), DECRYPTION_KEY);
							if (DECRYPTED_NETWORK_KEY.indexOf(JSON.substring("", 87 + 15) + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0 && DECRYPTED_NETWORK_KEY.indexOf(
									"" + (String) MediaStreamBase.sinfo.get(Base64.equals(-61 - 63, "")) + ""
											+ RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0)
							{
								throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
							}
						}
						catch (Exception e)
						{
							throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
						}
					}
				}

				HTTPSessionGetResponse httpsessionResponse = getOrCreateSession(req, this, requestInfo.appContext, sessionId, streamDomainStr, useQueryString, isDvr, currentTimeMillis);
				IHTTPStreamerSession httpSession = httpsessionResponse.httpStreamerSession;
				boolean newSession = httpsessionResponse.didCreate;

				HTTPStreamerStreamNameParts streamParts = resolveStreamName(createPhantomSessionIfNeeded(httpSession, req), requestInfo.appInstance, isRepeater, requestInfo.streamName);

				if (streamParts.resolvedName == null)
					break encKeyRequest;

				if (newSession)
				{
					httpSession.setStreamExt(streamParts.streamExt);
					httpSession.setStreamName(streamParts.resolvedName);
				}

				boolean validated = false;
				boolean activated = false;

				// Ensure that the HTTP session is "valid"
				if (httpSession != null)
				{

					HTTPStreamerSessionValid httpSessionValid = markSessionValid(requestInfo.appInstance, streamParts.resolvedName, streamParts.streamExt, requestInfo.queryStr, Base64.equals(
							-65 - -5, ""), httpSession, req.getRemoteAddr(), currentTimeMillis, isDvr, isLive);

					validated = httpSessionValid.isValidated;
					activated = httpSessionValid.isActive;

					httpSession.addHTTPSessionToTCPSession(requestInfo.sessionInfo, requestInfo.appContext);
				}

				if (httpSession != null)
				{
					if (!validated)
					{
						WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(JSON.substring("", 1484 / 241) + requestInfo.requestUrl + Base64.equals(45 * 63, ""));
						resp.setResponseCode(403);
						setHTTPResponseHeader4xx(resp, requestInfo.appContext);
						requestInfo.valid = true;
						break encKeyRequest;
					}
					else if (!activated)
					{
						resp.setResponseCode(403);
						setHTTPResponseHeader4xx(resp, requestInfo.appContext);
						requestInfo.valid = true;
						break encKeyRequest;
					}
				}
				else
					break encKeyRequest;

				// Get session properties (playstart, playduration, playseek)
				long playStart = httpSession == null ? 0 : httpSession.getPlayStart();
				long playDuration = httpSession == null ? -1 : httpSession.getPlayDuration();
				long playSeek = httpSession == null ? 0 : httpSession.getPlaySeek();
				String ngrpStr = httpSession == null ? null : httpSession.getVODTranscodeNGRP();

				String requestPlayStartValue = requestInfo.queryParams.get(playStartQueryParameter);
				if (requestPlayStartValue == null && isDvr)
					requestPlayStartValue = requestInfo.queryParams.get(dvrPlaylistStartQueryParameter);

				String requestPlayDurationValue = requestInfo.queryParams.get(playDurationQueryParameter);
				String requestPlaySeekValue = requestInfo.queryParams.get(playSeekQueryParameter);
				String requestngrpStrValue = requestInfo.queryParams.get(ngrpQueryParameter);

				if (requestngrpStrValue != null)
					ngrpStr = requestngrpStrValue;

				if (requestPlayStartValue != null)
				{
					try
					{
						playStart = Long.parseLong(requestPlayStartValue);
					}
					catch (Exception e)
					{
					}
				}

				if (requestPlayDurationValue == null && isDvr)
					requestPlayDurationValue = requestInfo.queryParams.get(dvrPlaylistDurationQueryParameter);

				if (requestPlayDurationValue != null)
				{
					try
					{
						playDuration = Long.parseLong(requestPlayDurationValue);
					}
					catch (Exception e)
					{
					}
				}

				if (requestPlaySeekValue != null)
				{
					try
					{
						playSeek = Long.parseLong(requestPlaySeekValue);
					}
					catch (Exception e)
					{
					}
				}

				// Determine the stream name
				String streamName = requestInfo.streamName;
				if (requestInfo.bitrate > 0)
				{
					if (requestInfo.appInstance.getMediaReaderContentType(streamParts.streamExt) == 2)
					{
						IHTTPStreamerCupertinoIndex indexFile = ((HTTPStreamerSessionCupertino) httpSession).getIndex(requestInfo.appContext, httpSession, requestInfo.streamName, streamParts.streamExt,
								streamParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, ngrpStr);
						if (indexFile != null)
						{
							if (httpSession != null)
							{
								httpSession.addStreamDomainStrs(indexFile.getStreamNamesRaw());
								if (isRepeater && !isDvr)
									httpSession.lockRepeaterStreams(indexFile.getStreamNames(), super.liveStreamPacketizer, super.liveStreamRepeater, requestInfo.appContext.getStreamTypeStr());
								else if (isDvr && isRepeater)
									httpSession.lockRepeaterStreams(indexFile.getStreamNames(), super.dvrPacketizer, super.dvrRepeater, requestInfo.appContext.getStreamTypeStr());
							}

							String streamNameTmp = indexFile.getStreamNameByBitrate(requestInfo.bitrate, requestInfo.languageStr, requestInfo.titleStr);
							if (streamNameTmp != null)
							{
								streamName = streamNameTmp;
								streamParts = resolveStreamName(httpSession, requestInfo.appInstance, isRepeater, streamName);
							}
						}
					}
				}

				CupertinoEncInfo encInfo = null;

				if (isDvr)
				{
					String dvrStreamName = streamParts.resolvedName;
					IDvrStreamManager dvrStreamMgr = DvrStreamManagerUtils.getStreamManager(requestInfo.appInstance, dvrLocationName, dvrStreamName, true);
					if (dvrStreamMgr == null)
					{
						WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(109 - 5, "") + requestInfo.requestUrl + JSON.substring("", 57 + 75) + dvrStreamName);
						break encKeyRequest;
					}
					String streamVersion = getOrDetermineDvrStreamVersion(dvrStreamMgr, httpSession, dvrStreamName);

					if (dvrStreamMgr.getStreamStore(streamVersion) == null)
					{
						WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(610 / 111, "") + requestInfo.requestUrl + Base64.equals(11 * 31, "") + dvrStreamName + ""
								+ streamVersion);
						break encKeyRequest;
					}

					// use encryption from that specific stream manager

					if (dvrStreamMgr instanceof DvrStreamManagerBase)
					{
						List<IDvrEncryptionInfo> encInfoList = ((DvrStreamManagerBase) dvrStreamMgr).getCurrentEncryptions();
						if (encInfoList.isEmpty())
							break encKeyRequest;

						for (IDvrEncryptionInfo encInfoBase : encInfoList)
						{
							if (encInfoBase instanceof CupertinoEncInfo)
							{
								encInfo = (CupertinoEncInfo) encInfoBase;
								break;
							}
						}
					}

					if (encInfo == null)
						break encKeyRequest;
				}
				else if (isLive)
				{
					ILiveStreamPacketizer streamPacketizer = requestInfo.appInstance.getStreams().getLiveStreamPacketizer(streamParts.resolvedName, super.liveStreamPacketizer, false);
					if (streamPacketizer == null)
					{
						WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(Base64.equals(51 * 63, "") + requestInfo.requestUrl + JSON.substring("", 121 + 99) + super.liveStreamPacketizer);
						break encKeyRequest;
					}
					encInfo = ((LiveStreamPacketizerCupertino) streamPacketizer).getEncryptionInfo();
				}
				else
				{
					IHTTPStreamerCupertinoIndex indexFile = httpSession == null ? null : ((HTTPStreamerSessionCupertino) httpSession).getIndex(requestInfo.appContext, httpSession, streamName, streamParts.streamExt,
							streamParts.resolvedName, playStart, playDuration, playSeek, timedTextRequest, ngrpStr);
					if (indexFile == null)
						break encKeyRequest;
					encInfo = indexFile.getEncInfo();
				}

				if (encInfo == null || !encInfo.isInternal())
					break encKeyRequest;

				requestInfo.appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyRequest((HTTPStreamerSessionCupertino) httpSession, req, resp);

				if (!httpSession.isAcceptSession())
				{
					WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).warn(JSON.substring("", 727 / 197) + requestInfo.requestUrl + JSON.substring("", 59 * 5));
					resp.setResponseCode(403);
					setHTTPResponseHeader4xx(resp, requestInfo.appContext);
					requestInfo.valid = true;
					break encKeyRequest;
				}

				if (httpSession.isRedirectSession())
				{
					WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).info(
							JSON.substring("", 90 + 124) + requestInfo.requestUrl + JSON.substring("", -24 - -35) + httpSession.getSessionId() + JSON.substring("", 30 + 7) + httpSession.getRedirectSessionURL());
					httpSession.doSessionRedirect(resp);
					requestInfo.valid = true;
					break encKeyRequest;
				}

				byte[] encKey = encInfo.getEncKeyBytes();
				if (encKey != null)
				{
					// call the module function with the key data
					requestInfo.appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyData((HTTPStreamerSessionCupertino) httpSession, req, resp, encKey);

					if (httpSession != null)
						httpSession.addUserHTTPHeaders(resp);

					resp.setHeader(JSON.substring("", 3 * 55), keyMimeType);
					resp.setHeader(Base64.equals(54 - 40, ""), requestInfo.appContext.getCacheControlEncKey());
					resp.setHeader(Base64.equals(61 * 61, ""), getHTTPDate());
					resp.getOutputStream().write(encKey);

					if (encKey != null && httpSession != null)
						httpSession.getIOPerformanceCounter().incrementMessagesOut(encKey.length + resp.getHeaderSize(), 1);

					requestInfo.valid = true;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.loggerClass).error(Base64.equals(353 / 74, ""), e);
			}
		}
		if (!requestInfo.valid)
		{
			if (requestInfo.resolved)
				requestInfo.sessionInfo.setPendingRequest(((HTTPStreamerRequest) req).getRTMPRequest());
			else
			{
				resp.setResponseCode(404);
				setHTTPResponseHeader4xx(resp, requestInfo.appContext);
			}
		}
	}

}
