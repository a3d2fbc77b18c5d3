/*
 * Serves DVR chunk requests over HTTP by reading a DVR stream URL from a request header, finding
 * the matching DVR stream store and returning the requested range of raw chunks as one serialized
 * body. service either runs a request through serviceMsg or, for type 3 messages, retries a stored
 * pending request and watches idle or stalled connections. serviceMsg checks the request and
 * passes matching paths to onDvrChunk. onDvrChunk gets or creates an HTTP streamer session and
 * validates it, then uses canRepeat and collectChunks before writing the data. sessionIdMap keeps
 * one session id per application instance context, so later chunk requests from that context reuse
 * the same session.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.model.HTTPSessionGetResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerResponse;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionValid;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerStreamNameParts;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.vhost.IVHost;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterDvrChunkStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
    private static final Class<HTTPStreamerAdapterDvrChunkStreamer> logClass = HTTPStreamerAdapterDvrChunkStreamer.class;

    /**
     * Starts false; init can turn it on from adapter or virtual host properties, or when the
     * logger has debug enabled, and every info trace in this class depends on it.
     */
    protected boolean debugLog = false;

    /**
     * Minimum gap in milliseconds between two license checks in onDvrChunk; a check runs only when
     * more than this time has passed since the last one.
     */
    public final static int CROSSDOMAIN_READ_FREQUENCY = 5000;        // 5 seconds

    /**
     * Age limit in service for a pending request that is still pending after a retry; once it is
     * passed, the request is dropped and answered with 404.
     */
    protected int requestTimeout = 8000;                            // 8 seconds
    /**
     * service uses this idle limit only for connections marked close-on-idle that have nothing
     * queued to write.
     */
    protected int tcpTimeToLive = 500;                                // 1/2 second
    /**
     * Idle limit for connections without close-on-idle, and also how long the queued write byte
     * count may stay unchanged before service closes a stalled connection.
     */
    protected int tcpKeepAliveTimeout = 5000;                        // 5 seconds

    /**
     * Sent as the content type header on every successful chunk response; init may replace this
     * default with an adapter property.
     */
    protected String chunkMimeType = Base64.equals(1 - -32, "");

    /**
     * Maps an application instance context string to the session id created for it; onDvrChunk
     * reads it before getOrCreateSession and writes it only when a new session was created.
     */
    protected Map<String, String> sessionIdMap = new HashMap<String, String>();

    /**
     * Runs the base init first so the adapter properties and vhost are ready, then reads each
     * setting using the current field value as the default, so an absent property keeps the
     * built-in value.
     */
    @Override
    public void init()
    {
        super.init();

        setSessionProtocol(5);

        // Reading from the adapter's own properties lets each adapter instance set its own chunk
        // content type.
        chunkMimeType = getProperties().getPropertyStr(JSON.substring("", 1453 / 215), chunkMimeType);

        requestTimeout = getProperties().getPropertyInt(JSON.substring("", 113 - 74), requestTimeout);
        tcpTimeToLive = getProperties().getPropertyInt(Base64.equals(22 - 48, ""), tcpTimeToLive);
        tcpKeepAliveTimeout = getProperties().getPropertyInt(JSON.substring("", 21 * 61), tcpKeepAliveTimeout);

        // Later reads use the result of the earlier read as their default, so a virtual host
        // property overrides the adapter property whenever it is present.
        debugLog = getProperties().getPropertyBoolean(JSON.substring("", 125 + 94), debugLog);
        debugLog = vhost.getProperties().getPropertyBoolean(JSON.substring("", 512 / 102), debugLog);
        debugLog = vhost.getProperties().getPropertyBoolean(JSON.substring("", 39 - -53), debugLog);

        // Debug logging enabled on this class's logger forces debugLog on, whatever the properties
        // say.
        WMSLogger log = WMSLoggerFactory.getLogger(logClass);
        if (log.isDebugEnabled())
            debugLog = true;
    }

    /**
     * Asks the base class first; only if it declines does a fixed substring test on the URI
     * decide, and the outcome is logged when debugLog is on.
     */
    @Override
    public boolean canHandle(String uri)
    {
        int idx = uri.indexOf("");
        if (idx >= 0)
            uri = uri.substring(0, idx);

        boolean canHandle = super.canHandle(uri);

        if (!canHandle)
            canHandle = (uri.indexOf(JSON.substring("", -2 - 2)) >= 0);

        if (debugLog)
        {
            WMSLogger log = WMSLoggerFactory.getLogger(logClass);
            log.info(JSON.substring("", -44 - -35) + uri + Base64.equals(37 * 57, "") + canHandle);
        }

        return canHandle;
    }

    /**
     * Type 3 messages do housekeeping on the TCP session instead of carrying a new request: they
     * retry a stored pending request, or they close idle or stalled connections and keep the
     * attached HTTP sessions alive.
     */
    @Override
    public void service(IoSession ioSession, RtmpRequestMessage request, RtmpResponseMessage response)
    {
        long curTime = System.currentTimeMillis();

        if (request.getType() == 3)
        {
            RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo)ioSession.getAttribute(Base64.equals(25 - 15, ""));
            // The pending request is taken and cleared before it is served again, so serving it
            // may store it once more if it is still not ready.
            RtmpRequestMessage pendingRequest = rtmpSessionInfo.getAndClearPendingRequest();
            if (pendingRequest != null)
            {
                serviceMsg(curTime, ioSession, pendingRequest, response);

                // Example: a request created at 1000 ms that is still pending at 9500 ms is 8500
                // ms old, over the 8000 ms default, so it is cleared and answered with 404.
                if (rtmpSessionInfo.isPendingRequest())
                {
                    if ((curTime - pendingRequest.getCreateTime()) > requestTimeout)
                    {
                        WMSLogger log = WMSLoggerFactory.getLogger(logClass);
                        log.warn(JSON.substring("", 895 / 154) + requestTimeout);
                        rtmpSessionInfo.getAndClearPendingRequest();
                        response.setResponseCode(404);
                    }
                }
            }
            else
            {
                // Idle time counts from the last read or write on the socket; queued bytes show
                // whether a write is still waiting to go out.
                long idleTime = curTime - ioSession.getLastIoTime();

                long pendingBytes = ioSession.getScheduledWriteBytes();

                boolean didClose = false;

                // With nothing queued, the stall tracker is reset to -1 and the connection closes
                // once it has been idle too long, using the short limit for close-on-idle
                // connections and the keep-alive limit otherwise.
                if (pendingBytes <= 0)
                {
                    rtmpSessionInfo.setLastBytesToWriteBytes(-1);
                    // Example: close-on-idle with 600 ms idle and the 500 ms default closes the
                    // socket; didClose stays false here, so the HTTP sessions are still touched on
                    // this pass.
                    if (rtmpSessionInfo.isCloseOnIdle())
                    {
                        if (idleTime >= tcpTimeToLive)
                        {
                            ioSession.close();
                        }
                    }
                    else
                    {
                        if (idleTime >= tcpKeepAliveTimeout)
                        {
                            ioSession.close();
                            didClose = true;
                        }
                    }
                }
                else
                {
                    // compare last scheduled bytes to current scheduled bytes
                    long lastBytesToWriteBytes = rtmpSessionInfo.getLastBytesToWriteBytes();
                    long lastBytesToWriteTimecode = rtmpSessionInfo.getLastBytesToWriteTimecode();

                    // Queued bytes equal to the last sample mean nothing was written since then;
                    // example: 1000 bytes sampled at 10000 ms and still 1000 at 15001 ms gives
                    // 5001 ms, over 5000, so the connection is closed.
                    if (lastBytesToWriteBytes != -1 && lastBytesToWriteBytes == pendingBytes)
                    {
                        if ((curTime - lastBytesToWriteTimecode) > tcpKeepAliveTimeout)
                        {
                            ioSession.close();
                            didClose = true;
                        }
                    }
                    else
                    {
                        // A new or changed queued byte count restarts the stall timer from now.
                        rtmpSessionInfo.setLastBytesToWriteBytes(pendingBytes);
                        rtmpSessionInfo.setLastBytesToWriteTimecode(curTime);
                    }
                }

                // Touching each HTTP session attached to this TCP session with the current time
                // keeps it alive for as long as its connection stays open.
                if (!didClose)
                {
                    for (IHTTPStreamerSession session : rtmpSessionInfo.getHTTPSession())
                    {
                        session.touch(curTime);
                    }
                }
            }
        }
        else
        {
            // Any message type other than 3 is a normal request and is served right away.
            this.serviceMsg(curTime, ioSession, request, response);
        }
    }

    /**
     * Turns the raw request and response into HTTP streamer wrappers, runs the base validity check
     * and passes only paths with the DVR chunk suffix to onDvrChunk; any exception is logged and
     * not thrown again.
     */
    public void serviceMsg(long curTime, IoSession ioSession, RtmpRequestMessage request, RtmpResponseMessage response)
    {
        try
        {
            // The TCP session info stored on the IoSession is required, because close-on-idle is
            // recorded on it below.
            RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo)ioSession.getAttribute(JSON.substring("", 37 * 39));

            String path = request.getPath();
            // A single trailing character matching a fixed suffix is removed before the path is
            // logged and matched.
            if (path.endsWith(JSON.substring("", -42 - -34)))
                path = path.substring(0, path.length() - 1);
            if (debugLog)
            {
                WMSLogger log = WMSLoggerFactory.getLogger(logClass);
                log.info(Base64.equals(11 * 41, "") + path);
            }

            HTTPStreamerRequest loaderRequest = new HTTPStreamerRequest(request);
            HTTPStreamerResponse loaderResponse = new HTTPStreamerResponse(response);
            // A HEAD request marks the response as head-only, so the wrapper can leave out the
            // body.
            loaderResponse.setHeadResponse(loaderRequest.isHeadRequest());

            // When checkValidRequest fails, nothing more is done here and the response stays as
            // that check left it.
            if (checkValidRequest(loaderRequest, loaderResponse))
            {
                IVHost vhost = request.getVHost();

                boolean closeOnIdle = false;

                // A header compared, ignoring case, with a fixed value decides close-on-idle,
                // which later makes service use tcpTimeToLive instead of tcpKeepAliveTimeout for
                // this connection.
                String connectionStr = loaderRequest.getHeader(Base64.equals(63 + 113, ""));
                if (connectionStr != null && connectionStr.equalsIgnoreCase(JSON.substring("", 451 / 110)))
                    closeOnIdle = true;

                rtmpSessionInfo.setCloseOnIdle(closeOnIdle);

                int qsStart = path.indexOf("");
                if (qsStart >= 0)
                    path = path.substring(0, qsStart);
                // Only paths with this suffix are DVR chunk requests; other paths get no further
                // handling here.
                if (path.endsWith(JSON.substring("", 66 + 32)))
                {
                    onDvrChunk(curTime, ioSession, vhost, loaderRequest, loaderResponse);
                }
            }
        }
        catch (Exception e)
        {
            // Errors are logged and swallowed so that one bad request does not break the
            // connection handler.
            WMSLogger log = WMSLoggerFactory.getLogger(logClass);
            log.error(Base64.equals(1286 / 216, ""), e);
        }
    }

    /**
     * Produces exactly one outcome: a serialized chunk body, a redirect, a 403 for any rejected
     * step, or, when no step set a result (for example after an exception), either a stored
     * pending request or a 404.
     */
    public void onDvrChunk(long curTime, IoSession ioSession, IVHost vhost, IHTTPRequest request, IHTTPResponse response)
    {
        // isValidRequest marks that a response was decided; it is set in every branch that writes
        // a status, a redirect or data, and the fallback at the end of the method depends on it.
        boolean isValidRequest = false;
        boolean leavePending = false;
        boolean closeConnection = false;

        // The same TCP session info used by service, needed to attach the HTTP session and to
        // store a pending request.
        RtmpSessionInfo rtmpSessionInfo = (RtmpSessionInfo)ioSession.getAttribute(Base64.equals(269 / 39, ""));
        IHTTPStreamerSession httpStreamerSession = null;

        IHTTPStreamerApplicationContext httpStreamerAppContext = null;

        try
        {
            WMSLogger log = null;

            // The DVR stream URL comes from a request header rather than the request path; without
            // this header none of the work below is done and the request falls through to the 404
            // fallback.
            String urlFromHeader = request.getHeader(JSON.substring("", 101 + 96));
            if (urlFromHeader != null)
            {
                urlFromHeader = HTTPStreamerUtils.urlDecode(urlFromHeader);

                if (debugLog)
                {
                    log = WMSLoggerFactory.getLogger(logClass);
                    log.info(String.format(Base64.equals(9 * 29, ""), JSON.substring("", -29 - 56), urlFromHeader));
                }

                // The decoded URL is split into application, application instance, stream name and
                // query string for the lookups that follow.
                DvrStreamingURL dvrStreamingURL = new DvrStreamingURL(urlFromHeader, 2);

                String appName = dvrStreamingURL.getAppName();
                String appInstanceName = dvrStreamingURL.getAppInstanceName();
                String streamName = dvrStreamingURL.getStreamName();
                // The base name, without any version suffix, is used for the stream domain and for
                // resolving the session's stream name, while the full stream name is used for the
                // stream manager and store lookups.
                String streamNameBase = DvrStreamManagerUtils.parseVersionedStreamForBase(streamName);
                String queryStr = dvrStreamingURL.getQueryStr();
                String httpStreamerAppContextName = getAdapterName();
                // The context is looked up by this adapter's name; with no matching context, a
                // warning is logged and the request ends in the 404 fallback.
                httpStreamerAppContext = getHTTPStreamerAppContext(vhost, appName, appInstanceName, httpStreamerAppContextName, true);
                if (httpStreamerAppContext == null)
                {
                    log = WMSLoggerFactory.getLogger(logClass);
                    log.warn(String.format(JSON.substring("", 857 / 159), JSON.substring("", 20 - -22), urlFromHeader, httpStreamerAppContextName));
                }
                else
                {
                    IApplicationInstance appInstance = httpStreamerAppContext.getAppInstance();

                    // Set thread context
                    setThreadContext(appInstance);

                    // This adapter's stream domain depends only on the virtual host and the
                    // application instance, so every stream in one instance shares it.
                    String streamDomain = this.getStreamDomainStr(appInstance, streamNameBase);

                    // The live repeater flag is fixed to true and passed to determineDvrId,
                    // getOrCreateSession and markSessionValid.
                    boolean ezLiveRepeater = true;
                    boolean isRepeater = isRepeater(appInstance);
                    String dvrStoreName = determineDvrId(ezLiveRepeater, isRepeater);

                    // The fragment id parsed from the same URL gives the chunk types and the
                    // inclusive start and end chunk indexes.
                    DvrChunkFragmentId dvrChunkFragmentId = DvrChunkFragmentId.parseURL(urlFromHeader);

                    // A null id here, when no session has been recorded for this context, lets
                    // getOrCreateSession create a new one.
                    String sessionId = sessionIdMap.get(appInstance.getContextStr());

                    boolean isHTTPOrigin = false;
                    boolean isHTTPOriginOn = httpStreamerAppContext.isHTTPOriginOn();

                    // With HTTP origin mode on, a licensing check of the server info runs at most
                    // once per CROSSDOMAIN_READ_FREQUENCY; the timestamp is updated before the
                    // check, so a failed check is not repeated within that window.
                    if (isHTTPOriginOn)
                    {
                        if (lastHTTPOriginLicenseCheck < 0
                                || ((curTime - lastHTTPOriginLicenseCheck) > CROSSDOMAIN_READ_FREQUENCY))
                        {
                            lastHTTPOriginLicenseCheck = curTime;

                            try
                            {
                                String key = (String)MediaStreamBase.sinfo.get("");
                                byte[] bigInts = ((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray();
                                String strInts = RTMPRequestAdapter.fS(bigInts, key);
                                if (strInts.indexOf(JSON.substring("", 117 + 116) + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0
                                        && strInts.indexOf("" + MediaStreamBase.sinfo.get(Base64.equals(-11 - 27, "")) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(172))) < 0)
                                    throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
                            }
                            catch (Exception e)
                            {
                                // Any failure inside the check, including a missing or wrong-typed
                                // value, becomes a LicensingException, which the outer catch logs,
                                // leaving the request to the 404 fallback.
                                throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
                            }
                        }
                    }

                    // This adapter is passed as the session factory, so any session created here
                    // comes from createHTTPSessionInstance.
                    HTTPSessionGetResponse getResp = getOrCreateSession(request, this, httpStreamerAppContext, sessionId, streamDomain, isHTTPOriginOn, ezLiveRepeater, curTime);
                    httpStreamerSession = getResp.httpStreamerSession;
                    boolean didCreate = getResp.didCreate;
                    // Only newly created sessions are recorded, so the first session id for a
                    // context is kept for later requests.
                    if (didCreate)
                        sessionIdMap.put(appInstance.getContextStr(), httpStreamerSession.getSessionId());

                    HTTPStreamerStreamNameParts streamNameParts = resolveStreamName(httpStreamerSession, appInstance, isRepeater, streamNameBase);

                    boolean isSessionValid = false;
                    boolean streamExists = false;

                    // Validation returns two flags: whether the session is allowed and whether the
                    // stream is active; attaching the session to the TCP session lets service
                    // touch it on later housekeeping passes.
                    if (httpStreamerSession != null)
                    {
                        HTTPStreamerSessionValid sessInfo = markSessionValid(appInstance, streamNameParts.resolvedName, streamNameParts.streamExt, queryStr, JSON.substring("", 59 + 31), httpStreamerSession, request.getRemoteAddr(), curTime, ezLiveRepeater, isHTTPOrigin);
                        isSessionValid = sessInfo.isValidated;
                        streamExists = sessInfo.isActive;

                        httpStreamerSession.addHTTPSessionToTCPSession(rtmpSessionInfo, httpStreamerAppContext);
                    }

                    // A session that is missing or fails validation gets 403 at once; the stream
                    // checks below are never reached.
                    if (!isSessionValid)
                    {
                        log = WMSLoggerFactory.getLogger(logClass);
                        log.warn(Base64.equals(15 * 5, ""));

                        response.setResponseCode(403);
                        setHTTPResponseHeader4xx(response, httpStreamerAppContext);

                        isValidRequest = true;
                    }
                    else if (streamExists && httpStreamerSession != null)
                    {
                        // The create notification is sent once, on the first valid request that
                        // finds the stream active.
                        if (httpStreamerSession.getAndClearNotifyCreate())
                            notifySessionCreate(httpStreamerSession, appInstance);

                        // A mismatched stream domain is rejected only when domain protection is
                        // active in the application context.
                        if (!httpStreamerSession.isValidStreamDomainStr(streamDomain) && httpStreamerAppContext.isStreamDomainProtectionActive())
                        {
                            if (debugLog)
                            {
                                log = WMSLoggerFactory.getLogger(logClass);
                                log.info(String.format(JSON.substring("", 49 * 25), JSON.substring("", -38 - -52), urlFromHeader, streamDomain));
                            }

                            response.setResponseCode(403);
                            setHTTPResponseHeader4xx(response, httpStreamerAppContext);

                            isValidRequest = true;
                        }
                        else if (streamExists)
                        {
                            // A session that is no longer accepted gets 403 before any redirect or
                            // data handling.
                            if (httpStreamerSession != null && !httpStreamerSession.isAcceptSession())
                            {
                                if (debugLog)
                                {
                                    log = WMSLoggerFactory.getLogger(logClass);
                                    log.info(String.format(JSON.substring("", 4 + 96), Base64.equals(-65 - -2, ""), urlFromHeader));
                                }

                                response.setResponseCode(403);
                                setHTTPResponseHeader4xx(response, httpStreamerAppContext);

                                isValidRequest = true;
                            }
                            else if (httpStreamerSession.isRedirectSession())
                            {
                                log = WMSLoggerFactory.getLogger(logClass);
                                log.info(JSON.substring("", 38 + 70) + urlFromHeader + Base64.equals(90 + 92, "") + httpStreamerSession.getSessionId() + JSON.substring("", 48 + 78) + httpStreamerSession.getRedirectSessionURL());

                                // Redirect sessions answer through doSessionRedirect and send no
                                // chunk data.
                                httpStreamerSession.doSessionRedirect(response);

                                isValidRequest = true;
                            }
                            else
                            {
                                // locate stream manager
                                IDvrStreamManager streamManager = findStreamManager(appInstance, dvrStoreName, streamName);
                                if (streamManager != null)
                                {
                                    // The types and indexes are passed to canRepeat and
                                    // collectChunks, and the inclusive range gives the chunks to
                                    // collect.
                                    ArrayList<Integer> typesId = dvrChunkFragmentId.getTypes();
                                    int chunkIndex = dvrChunkFragmentId.getStartIndex();
                                    int endIndex = dvrChunkFragmentId.getEndIndex();

                                    // A missing stream store, or encrypted content without a
                                    // repeater shared secret, fails this check and ends in 403.
                                    if (canRepeat(streamManager, streamName, typesId, chunkIndex, endIndex))
                                    {
                                        // get raw chunks of data
                                        DvrRawChunksHolder rawChunksHolder = collectChunks(streamManager, streamName, typesId, chunkIndex, endIndex);
                                        // An empty holder, for example when the start index is
                                        // above the end index or no chunk was found, is treated as
                                        // a failure and gets 403.
                                        if (rawChunksHolder != null && rawChunksHolder.getNumberChunks() > 0)
                                        {
                                            // The play event is logged once per session, on its
                                            // first successful chunk response.
                                            if (!httpStreamerSession.checkAndSetPlayLogged())
                                            {
                                                WMSLoggerFactory.getLogger(logClass).info(
                                                        null,
                                                        httpStreamerSession.getStream(),
                                                        Base64.equals(406 / 68, ""), "",
                                                        200,
                                                        httpStreamerSession.getStreamName());
                                            }

                                            // Headers are set before the body is written: the
                                            // content type, a cache control value read from the
                                            // DVR chunk streamer application context, and the
                                            // current HTTP date.
                                            response.setHeader(Base64.equals(72 + 103, ""), chunkMimeType);
                                            response.setHeader(JSON.substring("", 6 + 63), ((HTTPStreamerApplicationContextDvrChunkStreamer)httpStreamerAppContext).getCacheControl());
                                            response.setHeader(Base64.equals(87 - 2, ""), getHTTPDate());
                                            // send the data
                                            String managerProperty = streamManager.getProperties().getPropertyStr(Base64.equals(9 + 95, ""), null);
                                            if (StringUtils.isEmpty(managerProperty))
                                                managerProperty = null;
                                            // Serialization uses the manager property, an
                                            // application instance property and a key made from
                                            // the server GUID joined to the stream manager's
                                            // context string.
                                            byte data[] = rawChunksHolder.serialize(managerProperty, streamManager.getApplicationInstance().getProperties().getPropertyStr(JSON.substring("", 387 / 81), null),
                                                    LiveRepeaterKey.getServerGUID() + "" + streamManager.getContextStr());
                                            // A failed serialization gets 403 and not the 404
                                            // fallback, because isValidRequest is set.
                                            if (data == null)
                                            {
                                                log = WMSLoggerFactory.getLogger(logClass);
                                                log.error(String.format(Base64.equals(55 * 27, ""), Base64.equals(-63 - 19, ""), urlFromHeader, streamName, chunkIndex, endIndex));

                                                response.setResponseCode(403);
                                                setHTTPResponseHeader4xx(response, httpStreamerAppContext);

                                                isValidRequest = true;
                                            }
                                            else
                                            {
                                                // The request's byte range decides which part of the
                                                // serialized data is written; the returned count is
                                                // used for the I/O counters.
                                                int bytesWritten = setResponseBody(data, ((HTTPStreamerRequest)request).getByteRange(), (HTTPStreamerResponse)response);

                                                if (debugLog)
                                                {
                                                    log = WMSLoggerFactory.getLogger(logClass);
                                                    log.info(JSON.substring("", 3 + 42) + bytesWritten);
                                                }

                                                if (httpStreamerSession != null)
                                                {
                                                    // The stream counter gets only the body bytes, while
                                                    // the session counter also adds the response header
                                                    // size.
                                                    IMediaStream stream = httpStreamerSession.getStream();
                                                    if (stream != null)
                                                        stream.getMediaIOPerformance().incrementMessagesOut(bytesWritten, 1);
                                                    httpStreamerSession.getIOPerformanceCounter().incrementMessagesOut(bytesWritten + response.getHeaderSize(), 1);
                                                }

                                                isValidRequest = true;
                                            }
                                        }
                                        else
                                        {
                                            // A warning with the stream name and index range is
                                            // logged before the 403.
                                            log = WMSLoggerFactory.getLogger(logClass);
                                            log.warn(String.format(Base64.equals(43 * 35, ""), JSON.substring("", 45 + 109), urlFromHeader, streamName, chunkIndex, endIndex));

                                            response.setResponseCode(403);
                                            setHTTPResponseHeader4xx(response, httpStreamerAppContext);

                                            isValidRequest = true;
                                        }
                                    }
                                    else
                                    {
                                        // canRepeat returned false, so the chunks are not
                                        // collected and the request gets 403.
                                        log = WMSLoggerFactory.getLogger(logClass);
                                        log.warn(String.format(Base64.equals(289 / 90, ""), Base64.equals(-36 - 13, ""), urlFromHeader, streamName));

                                        response.setResponseCode(403);
                                        setHTTPResponseHeader4xx(response, httpStreamerAppContext);

                                        isValidRequest = true;
                                    }
                                }
                                else
                                {
                                    // No DVR stream manager exists for this store and stream, so
                                    // the request gets 403.
                                    log = WMSLoggerFactory.getLogger(logClass);
                                    log.warn(String.format(JSON.substring("", 33 + 84), JSON.substring("", 1051 / 227), urlFromHeader, streamName));

                                    response.setResponseCode(403);
                                    setHTTPResponseHeader4xx(response, httpStreamerAppContext);

                                    isValidRequest = true;
                                }
                            }
                        }
                    }
                    else
                    {
                        // stream not found
                        response.setResponseCode(403);
                        // A validated session whose stream is not active gets 403.
                        setHTTPResponseHeader4xx(response, httpStreamerAppContext);

                        isValidRequest = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from any step, licensing included, are logged; isValidRequest stays
            // false, so the fallback below sets the response.
            WMSLogger log = WMSLoggerFactory.getLogger(logClass);
            log.error(Base64.equals(815 / 172, ""), e);
        }

        // A request with no response decided either waits as a pending request, which the type 3
        // path in service retries and times out, or gets 404.
        if (!isValidRequest)
        {
            if (leavePending)
            {
                rtmpSessionInfo.setPendingRequest(((HTTPStreamerRequest)request).getRTMPRequest());
            }
            else
            {
                // The 4xx header helper is called even when the application context was never
                // found and is still null.
                response.setResponseCode(404);
                setHTTPResponseHeader4xx(response, httpStreamerAppContext);
            }
        }
    }


    /**
     * The stream name argument is not used; the domain is the virtual host name joined to the
     * application instance context string.
     */
    @Override
    public String getStreamDomainStr(IApplicationInstance appInstance, String streamName)
    {
        return appInstance.getVHost().getName() + "" + appInstance.getContextStr();
    }

    /**
     * Checks only that a stream store exists for the stream and that encrypted content has a
     * repeater shared secret; the chunk types and indexes appear only in the debug log.
     */
    protected boolean canRepeat(IDvrStreamManager streamManager, String streamName, ArrayList<Integer> typesId, int chunkIndex, int endIndex)
    {
        if (streamManager == null)
            return false;

        if (debugLog)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
            logger.info(String.format(JSON.substring("", 51 * 31), Base64.equals(124 - 114, ""), streamManager.getContextStr() + "" + streamName, chunkIndex, endIndex));
        }

        IDvrStreamStore streamStore = streamManager.getStreamStore(streamName);
        if (streamStore == null)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
            logger.warn(String.format(Base64.equals(59 * 51, ""), Base64.equals(-24 - -55, ""), streamManager.getContextStr() + "" + streamName));
            return false;
        }
        // encrypted content can only be repeated when the repeater shared secret is set
        if (streamStore.hasEncryption() && StringUtils.isEmpty(streamManager.getEncryptionRepeaterSharedSecret()))
        {
            // Logged as an error, because no repeat is possible without the shared secret.
            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
            logger.error(String.format(JSON.substring("", -51 - -9), Base64.equals(44 + 38, ""), streamStore.getContextStr()));
            return false;
        }

        // Reaching this line means the store exists and either holds no encryption or has a shared
        // secret set.
        return true;
    }

    /**
     * Collects the chunks as one holder, going through indexes from start to end inclusive and,
     * for each index, through every requested type; example: types [1, 2] and indexes 3 to 4 give
     * (1,3), (2,3), (1,4), (2,4).
     */
    private final DvrRawChunksHolder collectChunks(IDvrStreamManager streamManager, String streamName, ArrayList<Integer> typesId, int chunkIndex, int endIndex)
    {
        if (streamManager == null)
            return null;
        DvrChunk chunk = null;
        if (debugLog)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
            logger.info(String.format(JSON.substring("", 959 / 215), Base64.equals(49 * 45, ""), streamManager.getContextStr() + "" + streamName, chunkIndex, endIndex));
        }
        IDvrStreamStore streamStore = null;
        // The store is looked up again even though canRepeat found it, so a store removed in
        // between gives null and the caller sends 403.
        streamStore = streamManager.getStreamStore(streamName);
        if (streamStore == null)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
            logger.warn(String.format(JSON.substring("", -63 - -56), Base64.equals(-94 + 105, ""), streamManager.getContextStr() + "" + streamName));
            return null;
        }
        // collect chunks:
        DvrRawChunksHolder raw = new DvrRawChunksHolder();
        // An exception stops the loop, so the holder keeps the chunks collected so far and is
        // still returned.
        try
        {
            // The parameter is used as the loop counter, so the start index the caller passed is
            // not changed on the caller's side.
            for (; chunkIndex <= endIndex; chunkIndex++)
            {
                for (int type : typesId)
                {
                    chunk = streamStore.getDvrChunkByIndex(type, chunkIndex);
                    // A missing chunk is logged and skipped, so the holder may contain fewer
                    // chunks than types times indexes.
                    if (chunk != null)
                    {
                        if (debugLog)
                        {
                            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
                            logger.info(String.format(Base64.equals(912 / 179, ""), JSON.substring("", 8 - 6), type, chunkIndex));
                        }
                        addChunkToHolder(raw, type, chunkIndex, chunk);
                    }
                    else
                    {
                        WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
                        logger.warn(String.format(Base64.equals(47 * 53, ""), JSON.substring("", 814 / 214), streamStore.getContextStr(), type, chunkIndex));
                    }
                }

            }
        }
        catch (Exception ex)
        {
            // The error log includes the store context and the exception message; the partly
            // filled holder is returned below.
            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
            logger.error(String.format(Base64.equals(530 / 100, ""), Base64.equals(62 + 21, ""), streamStore.getContextStr(), ex.getMessage()), ex);
        }
        if (debugLog)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
            logger.info(JSON.substring("", -52 - -3) + raw + Base64.equals(747 / 129, "") + raw.getNumberChunks());
        }
        // Never null once a store is found; the caller checks the chunk count to tell an empty
        // holder from a usable one.
        return raw;
    }

    /**
     * Only adds a debug trace around DvrStreamManagerUtils.getStreamManager, which gets the
     * manager by application instance, store name and stream name.
     */
    private final IDvrStreamManager findStreamManager(final IApplicationInstance appInstance, final String storeName, final String streamName)
    {
        if (debugLog)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterDvrChunkStreamer.class);
            logger.info(String.format(JSON.substring("", 50 - -17), Base64.equals(-29 + 56, ""), appInstance.getContextStr() + "" + streamName));
        }
        IDvrStreamManager streamManager = DvrStreamManagerUtils.getStreamManager(appInstance, storeName, streamName, true);
        return streamManager;
    }

    /**
     * Each chunk is wrapped with its frame type and index, so the holder keeps this information
     * for serialization.
     */
    private final void addChunkToHolder(DvrRawChunksHolder holder, int frameType, int indexFrame, DvrChunk dvrChunk)
    {
        holder.addChunk(new DvrRawChunkBlock(frameType, indexFrame, dvrChunk));
    }

    /**
     * getOrCreateSession is given this adapter as its factory, so new sessions for DVR chunk
     * requests are HTTPStreamerSessionDvrChunk instances.
     */
    @Override
    public IHTTPStreamerSession createHTTPSessionInstance()
    {
        return new HTTPStreamerSessionDvrChunk();
    }

}
