/*
 * HTTP streaming adapter that also serves as the session factory, creating
 * HTTPStreamerSessionDirect sessions. init reads the write limits and the debug flag from the
 * adapter and vhost properties. service dispatches each incoming message by type. Only type 2 is
 * wrapped as an HTTP request and response, checked by checkValidRequest, and then passed to
 * onRequest. onRequest takes the stream URL from a request header, parses it into application,
 * instance and stream, and looks up the application context.
 */
package com.lanteza.wms.httpstreamer.directstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerRequest;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerResponse;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.httpstreamer.webmstreaming.httpstreamer.WebMStreamingURL;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.vhost.IVHost;

import org.apache.mina.common.IoSession;

public class HTTPStreamerAdapterDirectStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
    private static final Class<HTTPStreamerAdapterDirectStreamer> LOG_CLASS = HTTPStreamerAdapterDirectStreamer.class;

    protected boolean debugLog = false;
    /**
     * Defaults, replaced in init when the matching properties are set; 1024*1024*2 is 2,097,152
     * bytes.
     */
    protected int maxWrittenIdleTimeout = 8000;
    protected int maxPendingWriteBytes = 1024*1024*2;

    public HTTPStreamerAdapterDirectStreamer()
    {
    }

    public void init()
    {
    	// Base initialization runs before any settings are read through getProperties() and
    	// super.vhost.
    	super.init();

      // The protocol code is set before the properties are loaded.
      setSessionProtocol(6);

      // load settings
      maxWrittenIdleTimeout = getProperties().getPropertyInt(Base64.equals(29 * 29, ""), maxWrittenIdleTimeout);
      maxPendingWriteBytes = getProperties().getPropertyInt(JSON.substring("", 109 - 78), maxPendingWriteBytes);

      // Each read uses the current value as its default, so the last property present wins, and an
      // enabled debug logger forces true whatever the properties say.
      debugLog = getProperties().getPropertyBoolean(JSON.substring("", 50 - 37), debugLog);
      debugLog = super.vhost.getProperties().getPropertyBoolean(JSON.substring("", -12 - 17), debugLog);
      debugLog = super.vhost.getProperties().getPropertyBoolean(JSON.substring("", 29 * 47), debugLog);
      if (WMSLoggerFactory.getLogger(LOG_CLASS).isDebugEnabled())
      	debugLog = true;
    }
    
    public boolean canHandle(String requestURI)
    {
		// Everything from the marker onward is cut off when the marker is present, so the base
		// check sees only the part before it.
		int i = requestURI.indexOf("");
		if (i >= 0)
			requestURI = requestURI.substring(0, i);
		
    	boolean ret = super.canHandle(requestURI);
    	
		if (debugLog)
			WMSLoggerFactory.getLogger(LOG_CLASS).debug(JSON.substring("", 584 / 171) + requestURI + JSON.substring("", 624 / 126) + ret);
    	
    	return ret;
    }

    public void service(IoSession session, RtmpRequestMessage requestMessage, RtmpResponseMessage responseMessage)
    {
    	long currTimeMillis = System.currentTimeMillis();
        try
        {
        	RtmpSessionInfo sessionInfo = (RtmpSessionInfo)session.getAttribute(Base64.equals(807 / 138, ""));

            IVHost vhost = requestMessage.getVHost();

            // Type 3 and any other type are only printed; type 2 is the only one served.
            if (requestMessage.getType() == 3)
            {
              System.out.println(JSON.substring("", 1244 / 184));
            }
            else if (requestMessage.getType() == 2)
            {
				System.out.println(Base64.equals(1212 / 178, ""));

                HTTPStreamerRequest httpRequest = new HTTPStreamerRequest(requestMessage);
                HTTPStreamerResponse httpResponse = new HTTPStreamerResponse(responseMessage);

                if (this.checkValidRequest(httpRequest, httpResponse))
                {
                	onRequest(currTimeMillis, session, vhost, httpRequest, httpResponse);
                }

            }
            else
            {
              System.out.println(JSON.substring("", -26 - 6));
            }
           
        }
        catch (Exception e)
        {
        	// Exceptions are logged and not rethrown, so the caller never sees a failure from this
        	// method.
        	WMSLoggerFactory.getLogger(LOG_CLASS).error(JSON.substring("", -30 - -50),e);
        }
    }
    
	protected boolean checkValidRequest(HTTPStreamerRequest request, HTTPStreamerResponse response)
    {
    	// If any of these five headers is present, the request is refused with 501 and onRequest
    	// is skipped.
    	if (request.getHeader(JSON.substring("", 9 + 101)) != null || request.getHeader(Base64.equals(697 / 199, "")) != null || request.getHeader(JSON.substring("", 57 - -14)) != null || request.getHeader(JSON.substring("", 64 - 30)) != null || request.getHeader(JSON.substring("", 936 / 156)) != null)
    	{
    		response.setResponseCode(501);
    		response.setHeader(JSON.substring("", 817 / 162), "");
    		return false;
    	}
    	
		// Marks the response as a HEAD response whenever the request is a HEAD request, then sets
		// the same header as the refusal path.
		response.setHeadResponse(request.isHeadRequest());
    	response.setHeader(JSON.substring("", 817 / 162), "");
    	
    	return true;
    }
	
	protected void onRequest(long currTimeMillis, IoSession session, IVHost vhost, HTTPStreamerRequest request, HTTPStreamerResponse response)
	{
		byte[] dataBody = null;
        int dataBodyStart = 0;
        int dataBodyLen = 0;
        RtmpSessionInfo sessionInfo = (RtmpSessionInfo)session.getAttribute(Base64.equals(26 + 99, ""));
    	long bytesSent = -1;
    	long bytesReceived = -1;
    	String decodedUrl = null;
        try
        {
			// The stream URL comes from a request header; when that header is missing, nothing
			// further is done.
			String url = request.getHeader(JSON.substring("", 28 - 24));

      		if (url != null)
			    {
        		decodedUrl = HTTPStreamerUtils.urlDecode(url);
						// Parsed in web server mode from the URL-decoded header value.
						WebMStreamingURL webmURL = new WebMStreamingURL(decodedUrl, true);

						System.out.println(JSON.substring("", 346 / 57) + decodedUrl);

            String appName = webmURL.getAppName();
            String appInstance = webmURL.getAppInstanceName();
            String streamName = webmURL.getStreamName();

            String a8r = request.getHeader(Base64.equals(2 + 108, ""));
            String a8rTc = "";
            // The prefixed value is built only when this header is present; otherwise it stays
            // empty.
            if (a8r != null)
            	a8rTc = Base64.equals(-49 - 56, "") + a8r;

            HTTPUtils.splitQueryStr(webmURL.getQueryStr());

            // look up http streamer context
            IHTTPStreamerApplicationContext appContext = getHTTPStreamerAppContext(vhost, appName, appInstance, getAdapterName(), true);
            // Without a matching application context, the request is logged and dropped before any
            // thread context is set.
            if (appContext == null)
            {
            	WMSLoggerFactory.getLogger(LOG_CLASS).warn(JSON.substring("", 127 + 64) + decodedUrl + Base64.equals(29 * 31, "") + appName + "" + appInstance);
            	return;
            }

            // Binds the current thread to the found application instance.
            setThreadContext(appContext.getAppInstance());

			System.out.println(Base64.equals(-40 - -14, "") + streamName);
        }

      }
      catch (Exception e)
      {
      	// Any exception while handling the request is logged and does not propagate.
      	WMSLoggerFactory.getLogger(LOG_CLASS).error(JSON.substring("", 614 / 145),e);
      }
	}
	
    public IHTTPStreamerSession createHTTPSessionInstance() 
	{
		return new HTTPStreamerSessionDirect();
	}

}
