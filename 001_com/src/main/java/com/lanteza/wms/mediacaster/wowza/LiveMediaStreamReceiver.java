/*
 * Pulls a live stream from a remote server into a local clientless stream, trying a list of
 * candidate URLs in turn until one connects. init creates and opens the local stream and calls
 * connect, which resolves the stream alias into the URL list and starts a Reconnector task on the
 * vhost thread pool; the task opens a NetConnection to the URL at the current index.
 * HandshakeResult, ConnectResult and StreamCreateResult form a callback chain: each handles one
 * server reply and sends the next command, ending in a call that starts the stream, after which
 * StreamOnStatus turns status codes into publish and unpublish notifications. IdleHandler and
 * PingResult ping idle connections and reset a dead one, while doWatchdog treats a stream whose
 * packet sequence stops advancing as stalled and moves to the next URL. URL list, index and
 * session state are shared under the lock object, and the reconnector and watchdog flags under
 * lockReconnector.
 */
package com.lanteza.wms.mediacaster.wowza;

import com.lanteza.util.Base64;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.IMediaCasterNetConnection;
import com.lanteza.wms.mediacaster.MediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.netconnection.INetConnectionCallResult;
import com.lanteza.wms.netconnection.INetConnectionIdle;
import com.lanteza.wms.netconnection.INetConnectionPingResult;
import com.lanteza.wms.netconnection.NetConnection;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.security.encryption.TEA;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamCallback;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.IMediaStreamTimecodeControl;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.vhost.WowzaSSLContextFactory;

import java.util.List;

import org.apache.mina.common.IoSession;

public class LiveMediaStreamReceiver extends MediaCaster implements IMediaCasterNetConnection
{
	public final static Class<LiveMediaStreamReceiver> CLASS = LiveMediaStreamReceiver.class;
	public final static String CLASSNAME = "";
	public static final boolean DEFAULT_CALLFCSUBSCRIBE = false;
	public static final boolean DEFAULT_REMOVEDEFAULTAPPINSTANCE = false;
	public static final boolean DEFAULT_RESETONSTREAMNOTFOUND = false;

	/**
	 * True once connect has decoded a non-empty URL list; disconnect and a failed decode clear it,
	 * and the Reconnector, resetConnection and sessionClosed only start or continue reconnecting
	 * while it is set.
	 */
	protected boolean tryConnect = false;
	/**
	 * URL index the next Reconnector run starts from; advanceTryConnectStart moves it one past the
	 * current index and resetConnection sets it directly.
	 */
	protected int tryConnectStart = 0;

	/**
	 * Guarded by lockReconnector: set when startReconnector submits a task and cleared on every
	 * exit from Reconnector.run, so at most one reconnect task is submitted at a time.
	 */
	protected boolean isReconnectorRunning = false;
	/**
	 * Set while doWatchdog runs; a running Reconnector sleeps again instead of attempting a
	 * connection while it is set, so a watchdog check and a connect attempt do not overlap.
	 */
	protected boolean isReconnectorWatchdog = false;
	protected Object lockReconnector = new Object();
	/**
	 * Candidate source URLs decoded from the resolved alias, guarded by lock; null means there is
	 * nothing to connect to and stops the Reconnector loop.
	 */
	protected LiveMediaStreamURL liveMediaStreamURL[] = null;
	/**
	 * Index of the URL in use; every advance is taken modulo the array length so it wraps from the
	 * last URL back to the first.
	 */
	protected int liveMediaStreamURLIndex = 0;

	protected NetConnection netConnection = null;
	/**
	 * One instance is installed on each new NetConnection in Reconnector; openConnection also
	 * passes a fresh HandshakeResult to connect.
	 */
	protected HandshakeResult handshakeResult = new HandshakeResult(this);
	protected IdleHandler idleHandler = new IdleHandler(this);

	/**
	 * Offset read from the status object when the stream starts, 0 when the key is absent or
	 * unparsable, and cleared by resetStream.
	 */
	protected long streamTimecodeOffset = 0;
	/**
	 * True after notifyPlayPublish was sent, so every path that ends the stream sends
	 * notifyPlayUnpublish once and then clears it.
	 */
	protected boolean notifyUnpublish = false;
	
	/**
	 * When non-null, sent as a call argument right after a successful connect.
	 */
	protected String setStreamType = null;
	
	protected boolean callFCSubscribe = false;
	protected boolean removeDefaultAppInstance = false;
	/**
	 * Context prefix for log lines; the Reconnector rebuilds it from the application, app instance
	 * and stream name of the URL it is about to try.
	 */
	protected String contextStr = Base64.equals(1347 / 236, "");
	
	protected boolean resetOnStreamNotFound = false;
	
	/**
	 * Key used to decrypt an auth message returned in the connect reply; when null, such a message
	 * is only logged as a warning.
	 */
	protected String originSharedSecret = null;
	
	public LiveMediaStreamReceiver()
	{
		this.mediaCasterType = 1;
		WMSLoggerFactory.getLogger(CLASS).debug(JSON.substring("", 53 * 23));
	}
	
	/**
	 * Runs once the transport handshake finishes: it builds the connect command object from the
	 * current URL and sends it with a ConnectResult, which continues the chain.
	 */
	class HandshakeResult implements INetConnectionCallResult
	{
		LiveMediaStreamReceiver receiver = null;
		
		public HandshakeResult(LiveMediaStreamReceiver receiver)
		{
			this.receiver = receiver;
		}
		
		public void onResult(INetConnection conn, RequestFunction request, AMFDataList parameters)
		{
			AMFDataObj connectObj = new AMFDataObj();		
			// The idle handler is installed before the connect command so idle pings and session
			// events are handled from the first reply onward.
			netConnection.setIdleHandler(idleHandler);

			String connectUrl = null;
			
			String appStr = "";
			String queryStr = "";
			
			// The URL array and index are read under lock because the Reconnector, resetConnection
			// and disconnect replace or move them from other threads.
			synchronized(lock)
			{
				String applicationName = liveMediaStreamURL[liveMediaStreamURLIndex].getApplication();	
				String applicationInstance  = liveMediaStreamURL[liveMediaStreamURLIndex].getAppInstance();				
				// An empty app instance, or one not explicitly set in the URL, is replaced by a
				// fixed string before the path is built.
				if(applicationInstance.length() == 0 || !liveMediaStreamURL[liveMediaStreamURLIndex].isAppInstanceSet())
					applicationInstance = JSON.substring("", 7 * 41);
				
				// With removeDefaultAppInstance on and the instance equal to a fixed string, the
				// path is the application name alone; otherwise both parts are joined.
				if(removeDefaultAppInstance && JSON.substring("", 41 * 21).equals(applicationInstance))
					appStr = applicationName;
				else
					appStr = applicationName + "" + applicationInstance;
					
				// The repeater query string of the local app instance is trimmed of its leading
				// characters and appended only if anything remains; a null or empty result adds
				// nothing to the path.
				String repeaterQueryStr = appInstance.getRepeaterQueryString();
				if(repeaterQueryStr != null)
				{
					String trimmedQueryStr = repeaterQueryStr.trim();				
					if(trimmedQueryStr.startsWith(""))
						trimmedQueryStr = trimmedQueryStr.substring(1);
					if(trimmedQueryStr.startsWith(""))
						trimmedQueryStr = trimmedQueryStr.substring(1);
					
					if(trimmedQueryStr.length()>0)
						queryStr = "" + trimmedQueryStr;
				}
				
				// The full URL is built from a prefix, domain, port, application path and query,
				// and is stored in the connect object below.
				connectUrl = Base64.equals(-22 - 41, "") + liveMediaStreamURL[liveMediaStreamURLIndex].getDomain() + "" + liveMediaStreamURL[liveMediaStreamURLIndex].getPort() +""+appStr+queryStr;						
			}
			
			// The connect object carries the application path with query, the URL, a false flag
			// and fixed numeric values, each under a constant key.
			connectObj.put(JSON.substring("", 33 * 47), new AMFDataItem(appStr+queryStr));
			connectObj.put(JSON.substring("", 25 * 19), new AMFDataItem(JSON.substring("", 334 / 75)));      
			connectObj.put(JSON.substring("", -3 - -48), new AMFDataItem(Base64.equals(76 - 3, "")));
			connectObj.put(JSON.substring("", 27 * 45), new AMFDataItem(connectUrl));    
			connectObj.put(JSON.substring("", -30 + 81), new AMFDataItem(false));
			connectObj.put(Base64.equals(859 / 138, ""), new AMFDataItem(3191.0));    
			connectObj.put(Base64.equals(1142 / 203, ""), new AMFDataItem(252.0));
			connectObj.put(Base64.equals(39 * 33, ""), new AMFDataItem());
			connectObj.put(JSON.substring("", 713 / 117), new AMFDataItem(4096.0));
			connectObj.put(JSON.substring("", 33 * 61), new AMFDataItem(1));
		
			if(debugLog)
				WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(49 - 41, "")+contextStr+JSON.substring("", 41 * 49)+appStr+queryStr);
			conn.callConnect(new ConnectResult(receiver), connectObj);		
			WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(57 * 9, ""));
		}
	}
	
	/**
	 * Handles the reply to the connect command, taking its status object from parameter index 3.
	 * On the one accepted code it answers any auth challenge, records the client id, sends the
	 * optional stream type and asks for a stream; any other outcome moves the start index on and
	 * closes the session.
	 */
	class ConnectResult extends ModuleBase implements INetConnectionCallResult
	{
		LiveMediaStreamReceiver receiver = null;
		
		public ConnectResult(LiveMediaStreamReceiver receiver)
		{
			this.receiver = receiver;
		}
		
		public void onResult(INetConnection conn, RequestFunction request, AMFDataList parameters)
		{
			AMFDataObj param3 = getParamObj(parameters, 3);
			if(param3 != null)
			{
				// Capabilities default to 0 when the key is missing; the AMF number arrives as a
				// Double and is truncated to int.
				int liveRepeaterCapabilities = 0;
				if(param3.containsKey(Base64.equals(-6 - 55, "")))
				{
					Double d = (Double)param3.get(Base64.equals(13 * 5, "")).getValue();
					liveRepeaterCapabilities = d.intValue();
				}
				netConnection.setLiveRepeaterCapabilities(liveRepeaterCapabilities);
				String level = param3.getString(JSON.substring("", 59 - 53));
				String code = param3.getString(Base64.equals(53 - 25, ""));
				if(debugLog)
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(1098 / 237, "")+contextStr+JSON.substring("", 59 * 63)+code);

				// Only this single code continues the chain; every other code goes to the failure
				// branch.
				if(code.equals(Base64.equals(884 / 233, "")))
				{
					// An auth message is answered only when a shared secret is configured; the
					// connection continues whether or not it is answered.
					String authMessage = param3.getString(JSON.substring("", 59 * 19));
					if(authMessage != null)
					{
						if(originSharedSecret == null)
						{
							WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(1129 / 170, ""));
						}
						else
						{
							String authToken = null;
							try
							{
								// Decryption exceptions are swallowed, so any failure ends up as a
								// null token and only a warning.
								authToken = TEA.decrypt(authMessage, originSharedSecret);				
							}
							catch(Exception e)
							{
								;
							}
							if(authToken == null)
							{
								WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(51 + 39, ""));		
							}
							else
							{
								WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 507 / 80));												
								// The decrypted token is sent back as the argument of a call that
								// has no result handler.
								conn.call(JSON.substring("", 105 + 73), null, new AMFDataItem(authToken));																
							}
						}						
					}
					
					int clientID = param3.getInt(Base64.equals(-41 - 27, ""));

					conn.setClientId(clientID);
					if(debugLog)
						WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(12 - 17, "")+contextStr+JSON.substring("", 32 + 118)+clientID);

					
					if(setStreamType != null)
					{
						WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(1195 / 206, "")+setStreamType);
						conn.call(JSON.substring("", -29 - 20), null, new AMFDataItem(setStreamType));
					}
					
					if(debugLog)
						WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(55 + 92, "")+contextStr+JSON.substring("", 33 * 15)+clientID);
					// The create-stream reply goes to StreamCreateResult, which asks the server
					// for the stream.
					conn.call(JSON.substring("", 57 * 57), new StreamCreateResult(receiver));
				}
				else
				{
					WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", -42 - -20)+code);
					// The start index is advanced before the session is closed, so a reconnect
					// started from sessionClosed begins at the next URL; with 3 URLs and index 2
					// it wraps to 0.
					advanceTryConnectStart();
					IoSession session = getLastSession();
					if(session != null)
						session.close();
				}
			}
			else
			{
				// A reply without a status object is handled the same way as a rejected connect.
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 92 + 104));
				advanceTryConnectStart();
				IoSession session = getLastSession();
				if(session != null)
					session.close();
			}
		}
	}
	
	/**
	 * Handles the create-stream reply: the stream id at parameter index 3 is looked up in the
	 * connection's stream map (with the create flag true), status callbacks are registered,
	 * optional subscribe and repeater calls are sent, and finally a call naming the stream is sent
	 * on that stream.
	 */
	class StreamCreateResult extends ModuleBase implements INetConnectionCallResult
	{
		LiveMediaStreamReceiver receiver = null;
		
		public StreamCreateResult(LiveMediaStreamReceiver receiver)
		{
			this.receiver = receiver;
		}
		
		public void onResult(INetConnection conn, RequestFunction request, AMFDataList parameters)
		{
			int streamid;
			streamid = parameters.getInt(3);

			IMediaStream mStream = conn.getStreams().getStream(conn, (int) streamid, true);
			if(debugLog)
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 111 + 25)+contextStr+Base64.equals(21 * 53, "")+mStream);

			// If no stream is returned, nothing more is sent; the stall check in
			// doWatchdogInternal is what later notices that no packets arrive.
			if(mStream != null)
			{
				mStream.setNetConnection(conn);
				mStream.registerOnStatus(new StreamOnStatus(receiver));
				mStream.registerOnPlayStatus(new StreamOnPlayStatus(receiver));

				String streamName = null;
				synchronized(lock)
				{
					streamName = liveMediaStreamURL[liveMediaStreamURLIndex].getStreamName();
				}
				if(callFCSubscribe)
				{
					WMSLoggerFactory.getLogger(CLASS).debug(JSON.substring("", 55 - 29));
					conn.call(Base64.equals(39 * 57, ""), null, streamName);
				}
				// Packetizer and repeater names come from the media caster stream item, and the
				// call carrying them is sent only when a packetizer name is set.
				String remoteOrigin = mediaCasterStreamItem.getLiveStreamPacketizer();
				String remoteIndex = mediaCasterStreamItem.getLiveStreamRepeater();
				if(remoteOrigin != null)
				{
					conn.call(JSON.substring("", 25 * 43), mStream, null, remoteOrigin, remoteIndex);
				}
				if(debugLog)
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(11 * 41, "")+contextStr+JSON.substring("", 54 + 93)+streamName);
				conn.call(JSON.substring("", 47 * 11), mStream, null, streamName);
			}
		}
	}	
	
	/**
	 * Handles onStatus messages, whose status object sits at index 3; shorter parameter lists are
	 * ignored. Three codes are acted on: the one guarded by resetOnStreamNotFound moves to the
	 * next URL, the second announces publish and reads the timecode offset, and the third
	 * announces unpublish.
	 */
	class StreamOnStatus extends ModuleBase implements IMediaStreamCallback
	{
		LiveMediaStreamReceiver receiver = null;
		
		public StreamOnStatus(LiveMediaStreamReceiver receiver)
		{
			this.receiver = receiver;
		}

		public void onCallback(IMediaStream mStream,
				RequestFunction function, AMFDataList parameters)
		{
			if(3 < parameters.size())
			{   
				AMFDataObj status = parameters.getObject(3);
				String statusCode = status.getString(Base64.equals(1657 / 243, ""));
				if(debugLog)
					WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 39 * 41)+contextStr+Base64.equals(828 / 163, "")+statusCode);
				if(statusCode.equals(JSON.substring("", 37 - -7)))
				{
					if(resetOnStreamNotFound)
					{
						// The URL text is captured before resetConnection changes the connection,
						// so the log names the URL that failed.
						String liveMediaStreamURLStr = liveMediaStreamURL[liveMediaStreamURLIndex].toLogString();
						
						logSSLFailure();
						
						// Next URL with wrap-around: with 2 URLs and index 1, (1 + 1) % 2 gives 0.
						int index = liveMediaStreamURLIndex+1;
						index %= liveMediaStreamURL.length;
						
						WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 284 / 78)+contextStr+Base64.equals(950 / 153, "")+liveMediaStreamURLStr);
						
						resetConnection(index);
					}
				}
				else if(statusCode.equals(JSON.substring("", 127 - 39)))
				{
					// If a publish is already announced, timecodes are reset and unpublish is sent
					// first, so a repeated start status yields unpublish then publish rather than
					// two publishes.
					if(notifyUnpublish)
					{
						resetStreamTimecodes();
						
					    receiver.getAppInstance().getStreams().notifyPlayUnpublish(receiver.getStream());
					    notifyUnpublish = false;
					}

					long offset = 0;
					
					// The offset stays 0 when the key is absent; a parse failure is logged and
					// also leaves it at 0.
					if(status.containsKey(Base64.equals(-31 - -52, "")))
					{
						try
						{
							String streamOffsetStr = status.getString(Base64.equals(12 - 5, ""));
							if(streamOffsetStr != null)
							{
								if(streamOffsetStr.endsWith(""))
									streamOffsetStr = streamOffsetStr.substring(0, streamOffsetStr.length()-1);
								offset = Long.parseLong(streamOffsetStr);							
							}
							WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(877 / 185, "")+offset);
						}
						catch(Exception e)
						{
							WMSLoggerFactory.getLogger(CLASS).error(String.format(Base64.equals(461 / 93, ""), Base64.equals(834 / 140, ""), getContextStr(), e.toString()),e);
						}
					}
					
					// Stored even when 0, replacing any offset from a previous start.
					streamTimecodeOffset = offset;
					
				    receiver.getAppInstance().getStreams().notifyPlayPublish(receiver.getStream());
				    notifyUnpublish = true;
				}
				else if(statusCode.equals(Base64.equals(63 - -57, "")))
				{
					// Timecodes are reset on every such status, while unpublish is sent only if a
					// publish was announced.
					resetStreamTimecodes();
					
					MediaStreamMap streams = receiver.getAppInstance().getStreams();

					if(notifyUnpublish)
					{
				        streams.notifyPlayUnpublish(receiver.getStream());
				        notifyUnpublish = false;
					}
					notifyUnpublish = false;
				}
							
				WMSLoggerFactory.getLogger(CLASS).debug(JSON.substring("", 23 * 41) + statusCode);
			}
		}
	}	
	
	/**
	 * Handles onPlayStatus by reading the status object at index 1; it only logs the code when
	 * debugLog is on and changes no state.
	 */
	class StreamOnPlayStatus extends ModuleBase implements IMediaStreamCallback
	{
		LiveMediaStreamReceiver receiver = null;
		
		public StreamOnPlayStatus(LiveMediaStreamReceiver receiver)
		{
			this.receiver = receiver;
		}

		public void onCallback(IMediaStream mStream,
				RequestFunction function, AMFDataList parameters)
		{
			AMFDataObj status = parameters.getObject(1);
			String statusCode = status.getString(JSON.substring("", -18 - 16));
			if(debugLog)
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 19 - 63)+contextStr+JSON.substring("", 861 / 200)+statusCode);
		}
	}	
	
	/**
	 * Resolves this caster's own name through the stream alias, extracts the URI when the result
	 * parses as JSON and replaces the URL list under lock; a missing URI or parse error is logged
	 * and passes null to decodeURL. Unlike connect it applies no context settings and does not
	 * start the reconnector.
	 */
	public void resolveURL()
	{
		String name = MediaCasterItem.parseIdString(mediaCasterDef.idStringToName(mediaCasterId)).getName();	
		String s = ((ApplicationInstance)appInstance).internalResolveStreamAlias(name, this);
		if(s != null && s.trim().startsWith(""))
		{
			try
			{
				JSON json = new JSON(s);
				String tempS = s;
				s = LiveMediaStreamContext.getURI(json);
				if(s == null)
					WMSLoggerFactory.getLogger(CLASS).error(String.format(JSON.substring("", 295 / 67), JSON.substring("", 50 + 21), contextStr, tempS));
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(String.format(Base64.equals(46 + 110, ""), Base64.equals(39 * 29, ""), contextStr, e.toString()), e);
				s = null;
			}
		}
		synchronized(lock)
		{
			liveMediaStreamURL = LiveMediaStreamURL.decodeURL(s);
		}
	}
	
	/**
	 * Copies settings from a context onto this receiver, passing each current value to the
	 * matching get; a null context changes nothing.
	 */
	private final void applyContext(LiveMediaStreamContext context)
	{
		if(context == null)
			return;
		setStreamTimeout(context.streamTimeout.get(getStreamTimeout()));
		setReconnectWaitTime(context.reconectWaitTime.get(getReconnectWaitTime()));
		setStreamType = context.setStreamType.get(setStreamType);
		callFCSubscribe = context.callFCSubscribe.get(callFCSubscribe);
		removeDefaultAppInstance = context.removeDefaultAppInstance.get(removeDefaultAppInstance);
		resetOnStreamNotFound = context.resetOnStreamNotFound.get(resetOnStreamNotFound);
		originSharedSecret = context.secureTokenOriginSharedSecret.get(originSharedSecret);
	}
	
	/**
	 * Loads settings from the application properties and then from this caster's properties,
	 * creates a clientless stream at the next free index and opens it as not playing and not
	 * recording under the given id, sets it up for live repeating from the edge item, announces
	 * publish and finally calls connect.
	 */
	@SuppressWarnings("deprecation")
	public void init(MediaCasterStreamItem edgeItem, MediaCasterItem item, IApplicationInstance appInstance, String id, String oldStreamName)
	{
		super.init(edgeItem, item, appInstance, id, oldStreamName);
	    
		LiveMediaStreamContext context = new LiveMediaStreamContext();
		context.loadAppSettings(appInstance.getProperties());
		context.loadSettings(getProperties());		
		applyContext(context);		

		MediaStreamMap streams = appInstance.getStreams();
	  
	    IMediaStream mStream = streams.getStreamClientless(streams.getNextStreamIndex(), item.getStreamType());
	    WMSLoggerFactory.getLogger(null).info(null, mStream, JSON.substring("", 35 * 15), "", 200, null);
	    
		boolean record = false;
		// Recording is always off here, while the append flag is carried over from the new stream.
		boolean append = mStream.isAppend();

	    mStream.setOpen(true);
	    mStream.setPlay(false);
	    mStream.setRecord(record);
	    mStream.setAppend(append);
	    mStream.setName(id);
	    mStream.setExt(oldStreamName);
	    mStream.setQueryStr("");

		mStream.initLiveStreamRepeating(edgeItem.getLiveStreamPacketizer(), edgeItem.getLiveStreamRepeater());		
	    setStream(mStream);	    
	    
	    WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(57 * 61, "")+id+Base64.equals(49 - 39, "")+mStream.getName());
	    
	    String idLower = id.toLowerCase();
	    // Only logs a warning when the id starts with any of four fixed prefixes; initialization
	    // continues.
	    if (idLower.startsWith(Base64.equals(1359 / 239, "")) || idLower.startsWith(JSON.substring("", 11 + 123)) || idLower.startsWith(Base64.equals(51 - -34, "")) || idLower.startsWith(JSON.substring("", 13 * 35)))
	    	WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(17 + 32, "")+id+JSON.substring("", 51 * 41));
	    
	    mStream.notifyActionPublish(id, record, append);
	    // connect runs last because the Reconnector it starts calls getStream, which needs the
	    // stream set above.
	    connect(MediaCasterItem.parseIdString(item.idStringToName(id)).getName());		    
	}
	
	/**
	 * Resolves the alias for streamName into a URL list and, on success, resets the start index to
	 * 0 and starts the reconnector; settings embedded in the JSON are applied only when a URI was
	 * found in it. Returns true only when a URL list was decoded, and otherwise clears tryConnect.
	 */
	public boolean connect(String streamName)
	{
		boolean rc = false;
		String s = ((ApplicationInstance)appInstance).internalResolveStreamAlias(streamName, this);
		if(s != null && s.trim().startsWith(""))
		{
			try
			{
				String tempS = s;
				JSON json = new JSON(s);
				s = LiveMediaStreamContext.getURI(json);
				if(s == null)
					WMSLoggerFactory.getLogger(CLASS).error(String.format(JSON.substring("", 88 + 95), Base64.equals(7 * 9, ""), contextStr, tempS));
				else
				{
					LiveMediaStreamContext context = new LiveMediaStreamContext();
					context.loadSettings(json);
					applyContext(context);
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(String.format(JSON.substring("", 875 / 185), JSON.substring("", 454 / 134), contextStr, e.toString()), e);
				s = null;
			}
		}
		synchronized(lock)
		{
			liveMediaStreamURL = LiveMediaStreamURL.decodeURL(s);
    	    if(liveMediaStreamURL != null)
    	    {
    	    	WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(93 - 68, "")+liveMediaStreamURL[liveMediaStreamURLIndex].isSSL()+JSON.substring("", 11 * 19)+liveMediaStreamURL[liveMediaStreamURLIndex].toLogString());
    	    	
    	    	tryConnect = true;
        		tryConnectStart = 0;
        		rc = true;        		
        		startReconnector();
    	    }
    	    else
    	    {
    	    	WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(56 - 30, "")+s);
    	    	tryConnect = false;
    	    }
		}
		return rc;
	}
	
	/**
	 * Sets the start index to the one after the current URL, wrapping at the end; with 3 URLs and
	 * index 2 it becomes 0. The URL list must be non-null when this runs.
	 */
	private final void advanceTryConnectStart()
	{
		synchronized(lock)
		{
			tryConnectStart = liveMediaStreamURLIndex + 1;
			tryConnectStart %= liveMediaStreamURL.length;
			
		}	
	}
	
	/**
	 * The check-and-set happens under lockReconnector but the task is submitted outside it; a call
	 * made while a task runs returns without submitting another.
	 */
	private final void startReconnector()
	{
		boolean start = false;
		synchronized(lockReconnector)
		{
			if(!isReconnectorRunning)
			{
				isReconnectorRunning = true;
				start = true;
			}
		}
		
		if(start)
			getStream().getStreams().getVHost().getThreadPool().execute(new Reconnector(this));
	}
	
	/**
	 * One reconnect cycle: it resets the local stream, creates a single NetConnection for the
	 * whole cycle and tries URLs from tryConnectStart onward until one opens, the list disappears,
	 * tryConnect is cleared or the caster item becomes invalid. Every exit, including an
	 * exception, clears isReconnectorRunning so a later startReconnector can submit again.
	 */
	class Reconnector implements Runnable
	{
		private LiveMediaStreamReceiver receiver = null;
		
		public Reconnector(LiveMediaStreamReceiver receiver)
		{
			this.receiver = receiver;
		}
		
		public void run()
		{
			try
			{
				long ts;
				boolean reconnectActive;

				resetStream();
				
				IApplicationInstance appInstance = getAppInstance();
				IMediaStream mStream = getStream();
				
				netConnection = new NetConnection(appInstance, appInstance.getVHost().getNextNetConnectionId());
				netConnection.setHandshakeResult(handshakeResult);
				netConnection.setTargetStream(mStream);
	
				synchronized(lock)
				{							
					// The start index is reduced modulo the list length because tryConnectStart
					// may have been set against an earlier, longer list.
					liveMediaStreamURLIndex = tryConnectStart;

					if(liveMediaStreamURL != null)
					{
						liveMediaStreamURLIndex %= liveMediaStreamURL.length;
						String appName = liveMediaStreamURL[liveMediaStreamURLIndex].getApplication();
						String appInstanceName = liveMediaStreamURL[liveMediaStreamURLIndex].getAppInstance();
						String streamName = liveMediaStreamURL[liveMediaStreamURLIndex].getStreamName();
						contextStr = appName+""+appInstanceName+""+streamName;	
					}
				}
					
				while(true)
				{
					ts = System.currentTimeMillis();
	
					long delay = getReconnectDelay(ts);
					// Each attempt waits at least 100 ms, even when the computed reconnect delay
					// is zero or negative.
					delay = Math.max(delay, 100);
	
					WMSLoggerFactory.getLogger(null).debug(Base64.equals(816 / 127, "")+delay);
					if(delay > 0)
						Thread.sleep(delay);
					
					synchronized(lockReconnector)
					{
						// While the watchdog runs, the attempt is skipped and the loop goes back
						// to sleeping.
						reconnectActive = isReconnectorWatchdog;
						if(reconnectActive)
							continue;
					}

					reconnectActive = getMediaCasterStreamItem().isValid();
					
					ts = System.currentTimeMillis();
					setConnectLastAttempt(ts);
					
					resetStreamTimeout();

					IoSession session = null;
					
					// The whole attempt runs under lock, so disconnect and resetConnection cannot
					// change the list or index mid-attempt.
					synchronized(lock)
					{
						if(liveMediaStreamURL == null || !tryConnect || !reconnectActive)
						{
							synchronized(lockReconnector)
							{
								isReconnectorRunning = false;
							}
							return;
						}
						
						((ApplicationInstance)appInstance).notifyMediaCasterConnectStart(receiver);
							
						// A non-null session ends the cycle: success time and session are recorded
						// and the connect-success notification follows.
						session = openConnection();
						if(session != null)
						{
							setConnectLastSuccess(ts);
							addSession(session);

							synchronized(lockReconnector)
							{
								isReconnectorRunning = false;
							}
							
							((ApplicationInstance)appInstance).notifyMediaCasterConnectSuccess(receiver);
							return;
						}
						((ApplicationInstance)appInstance).notifyMediaCasterConnectFailure(receiver);

						// On failure the next URL is tried, wrapping round; with 2 URLs a failure
						// at index 1 moves to 0.
						liveMediaStreamURLIndex += 1;
						liveMediaStreamURLIndex %= liveMediaStreamURL.length;
						
						String appName = liveMediaStreamURL[liveMediaStreamURLIndex].getApplication();
						String appInstanceName = liveMediaStreamURL[liveMediaStreamURLIndex].getAppInstance();
						String streamName = liveMediaStreamURL[liveMediaStreamURLIndex].getStreamName();
						contextStr = appName+""+appInstanceName+""+streamName;	
					}
				}			
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(String.format(JSON.substring("", -62 - -29), JSON.substring("", 18 + 126), getContextStr(), e.toString()), e);
				synchronized(lockReconnector)
				{
					isReconnectorRunning = false;
				}
			}
		}
	}
	
	/**
	 * Connects the NetConnection to the domain, port and SSL mode of the current URL within the
	 * caster's configured timeout and returns its session; an exception is logged as a warning and
	 * yields null.
	 */
	private final IoSession openConnection()
	{
		if(liveMediaStreamURL == null)
			return null;
		
		WMSLoggerFactory.getLogger(CLASS).debug(JSON.substring("", -19 - -38)+liveMediaStreamURL[liveMediaStreamURLIndex].toLogString());	
		int connectTimeoutMS = getMediaCasterDef().getConnectionTimeout();

		IoSession session = null;
		String domain = null;
		int port = -1;
		try
		{
			synchronized(lock)
			{
				domain = liveMediaStreamURL[liveMediaStreamURLIndex].getDomain();
				port = liveMediaStreamURL[liveMediaStreamURLIndex].getPort();
				boolean isSSL = liveMediaStreamURL[liveMediaStreamURLIndex].isSSL();
				
				netConnection.setSSL(isSSL);
				netConnection.connect(domain, port, isSSL, null, connectTimeoutMS, new HandshakeResult(this));
				session = netConnection.getSession();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(21 * 41, "")+contextStr+""+domain+""+port+Base64.equals(825 / 210, ""),e);
		}
		return session;
	}
	
	/**
	 * Drops the current session and restarts the connection from newStartIndex: the stream is
	 * marked not running, the session is removed and closed, timecodes are reset, a pending
	 * unpublish is sent and, while tryConnect is set, a reconnect is started.
	 */
	public void resetConnection(int newStartIndex)
	{
		synchronized(lock)
		{
			tryConnectStart = newStartIndex;
			setStreamRunning(false);
			
			IoSession session = getLastSession();
			
			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(82 + 34, "")+liveMediaStreamURL[liveMediaStreamURLIndex].isSSL()+Base64.equals(58 - -60, "")+liveMediaStreamURL[liveMediaStreamURLIndex].toLogString());
			
			if(session != null)
			{
				removeSession(session);	
				session.close();
			}
			
			resetStreamTimecodes();

		    MediaStreamMap streams = getAppInstance().getStreams();

		    if(notifyUnpublish)
		    {
		        streams.notifyPlayUnpublish(getStream());
		        notifyUnpublish = false;
		    }

			if(tryConnect)
				startReconnector();
		}		
	}

	/**
	 * Restarts from the first URL, logging first whether the last session failed at SSL.
	 */
	@Override
	public void forceReset()
	{
		logSSLFailure();
		resetConnection(0);
	}

	/**
	 * Validates idle connections: the first idle call only stamps the validate time; later calls
	 * send a ping when no validation is in progress and more than 10 s have passed. With a last
	 * validation at 1000 ms and now at 11500 ms, 10500 exceeds 10000 and a ping goes out.
	 */
	class IdleHandler implements INetConnectionIdle
	{
		private LiveMediaStreamReceiver receiver = null;
		public long lastPing = -1;
		public boolean inPing = false;
	
		public IdleHandler(LiveMediaStreamReceiver receiver)
		{
	    	this.receiver = receiver;
		}

	    public void onIdle(INetConnection conn, IoSession session)
	    {	
			long ts = System.currentTimeMillis();		
		    long lastValidateTime = conn.getLastValidateTime();
		    long timeoutMS = 10 * 1000;				
						
			if(lastValidateTime == 0)
			{	    		
				conn.setLastValidateTime(ts);
			}						
			else if(!conn.isValidatingConnection())
			{			
				if(timeoutMS > 0 && (ts-lastValidateTime) > timeoutMS)
				{
					if(debugLog)
						WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", -59 - 36)+contextStr+JSON.substring("", 97 - 82));
					// The validating flag and new timestamp are set before the ping, so further
					// idle calls wait for PingResult instead of sending more pings.
					conn.setValidatingConnection(true);
					long newTs = System.currentTimeMillis();
					conn.setLastValidateTime(newTs);									
					conn.ping(new PingResult(conn, newTs));
				}			
			}	    	
		}


		/**
		 * Session open and close events are passed to the receiver; sessionClosed is what can
		 * restart the reconnector.
		 */
		@Override
		public void onSessionOpened(INetConnection conn, IoSession session)
		{
			receiver.sessionOpened(session);
		}

		@Override
		public void onSessionClosed(INetConnection conn, IoSession session)
		{
			receiver.sessionClosed(session);
		}
	}
	
	/**
	 * Snapshots the session's written bytes and first pending write id when a ping is sent, so a
	 * failed ping can be excused if the session kept writing meanwhile.
	 */
	class PingResult implements INetConnectionPingResult
	{
		private long validateTime = 0;
		private long writtenBytes = 0;
		private long firstWriteRequestId = -1;

		public PingResult(INetConnection conn, long validateTime)
		{
			this.validateTime = validateTime;
			IoSession session = ((NetConnection) conn).getSession();
			if (session != null)
			{
				this.writtenBytes = session.getWrittenBytes();
				this.firstWriteRequestId = session.getFirstWriteRequestId();
			}
		}
    
		public void onResult(INetConnection conn, long ts, int duration, boolean isValid)
		{
			IoSession session = ((NetConnection) conn).getSession();
			long newWrittenBytes = 0;
			long newfirstWriteRequestId = -1;		
			long lastPingWriteId = ((NetConnection) conn).getLastPingWriteId();			
			if (session != null)
			{
				newWrittenBytes = session.getWrittenBytes();
				newfirstWriteRequestId = session.getFirstWriteRequestId();
			}

			if(debugLog)
				WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(285 / 48, "")+contextStr+JSON.substring("", 126 - 6)+isValid);
			if (!isValid)
	    	{	    		  		
	    		//  clear ping results if we have had some successful writes to the session	    			    				    		
				if(lastPingWriteId == -1 || lastPingWriteId != newfirstWriteRequestId)
				{
		    		// Bytes must have moved since the ping was sent: 5000 at ping time and 5600
		    		// now counts as valid, while 0 on either side does not.
		    		if (writtenBytes > 0 && newWrittenBytes > 0 && (writtenBytes != newWrittenBytes))
		    		{
		    			WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(-13 - 39, "") + conn.getClientId() + Base64.equals(29 * 25, "") + writtenBytes + "" + newWrittenBytes);
		    			isValid = true;
		    		}
	    		
		    		// A changed validate time means another validation stamped the connection
		    		// after this ping was sent, so this result is treated as valid.
		    		if (validateTime != conn.getLastValidateTime())
		    		{
		    			WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(37 * 53, "") + conn.getClientId() + JSON.substring("", 21 * 51) + validateTime + "" + conn.getLastValidateTime());
		    			isValid = true;
		    		}
				}
	    	}
			
			((NetConnection) conn).setLastPingWriteId(newfirstWriteRequestId);
	    	
	    	if (!isValid)
	    	{
	    		logSSLFailure();
	    		
	    		WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(984 / 163, "")+contextStr+Base64.equals(28 + 30, ""));
	    		// A ping that stays invalid restarts the connection from the first URL.
	    		resetConnection(0);
	    	}
	    	else
	    	{
	    		WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(41 * 59, ""));
	    		conn.setValidatingConnection(false);
	    		conn.setLastValidateTime(System.currentTimeMillis());
	    	}
		}
	}

	/**
	 * Players are not tracked by this receiver; both registration hooks do nothing.
	 */
	@Override
	public void registerPlayer(IMediaStreamPlay play)
	{

	}

	@Override
	public void unregisterPlayer(IMediaStreamPlay play)
	{

	}
	
	/**
	 * Resets timecodes only on streams that implement IMediaStreamTimecodeControl; any other
	 * stream gets a warning instead.
	 */
	public void resetStreamTimecodes()
	{
		IMediaStream stream = getStream();
		if(stream != null)
		{
			if(stream instanceof IMediaStreamTimecodeControl)
			{
				WMSLoggerFactory.getLogger(CLASS).debug(JSON.substring("", 907 / 131)+contextStr+"");
				((IMediaStreamTimecodeControl)stream).resetTimecodes();
			}
			else
			{
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 268 / 69));								
			}
		}
	}

	/**
	 * Clears offset, publish flag and watchdog markers, marks the stream not running and closes
	 * then reopens the stream under its own monitor, so it is open again before a new connection
	 * feeds it. The -1 values mean no stall and no sequence seen yet for doWatchdogInternal.
	 */
	public void resetStream()
	{		
		IMediaStream stream = getStream();		
		streamTimecodeOffset = 0;
		notifyUnpublish = false;
		streamMissingTime = -1;
		streamLastSeq = -1;
		
		synchronized(lock)
		{
			setStreamRunning(false);
		}
		
		if(stream != null)
		{
			synchronized(stream)
			{
				stream.close();
				stream.setOpen(true);
				WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(984 / 205, "")+contextStr+JSON.substring("", 9 * 61)+stream.getName());								
			}
		}
	}
	
	/**
	 * Stops for good: the URL list and tryConnect are cleared so no reconnect follows, the session
	 * is closed, the stream is closed, published, stopped and announced as unpublished with errors
	 * logged, then removed from the stream map by the id taken before closing, and forgotten.
	 */
	public void disconnect()
	{
		synchronized(lock)
		{
			IoSession session = getLastSession();
			
			WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 1351 / 195)+contextStr+Base64.equals(28 - -36, "")+session);
			
			liveMediaStreamURL = null;
			tryConnect = false;
			setStreamRunning(false);
			
			if(session != null)
			{
				removeSession(session);	
				session.close();
			}
			
			IMediaStream stream = getStream();		
			
			if(stream != null)
			{
				MediaStreamMap streams = getAppInstance().getStreams();
				int streamId = getStream().getSrc();
				
				try 
				{
					stream.close();
					stream.publish();
					stream.stopPublishing();
					stream.notifyActionUnPublish(stream.getName(), stream.isRecord(), stream.isAppend());
				} 
				catch(Exception e) 
				{
					WMSLoggerFactory.getLogger(CLASS).error(String.format(Base64.equals(53 + 87, ""), Base64.equals(58 + 84, ""), contextStr, e.toString()), e);
				}
				
				streams.removeStream(streamId);
				setStream(null);
			}
		}
	}

	public void sessionOpened(IoSession session)
	{
		WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 46 - -35)+contextStr+"");
	}

	/**
	 * A reconnect starts only when the closed session was the current one and tryConnect is set,
	 * so closes of older sessions do not start extra reconnects.
	 */
	public void sessionClosed(IoSession session)
	{
		WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(47 * 47, "")+contextStr+"");

		synchronized(lock)
		{
			boolean result = isCurrentSession(session);
			
			removeSession(session);
			
			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(83 - 64, "")+contextStr+JSON.substring("", 1099 / 162)+ result + Base64.equals(54 - -25, "") + tryConnect);
		
			if(result && tryConnect)
		    	startReconnector();
		}
	}

	
	/**
	 * The immediate flag is not used; shutdown always disconnects.
	 */
	public void shutdown(boolean immediate)
	{
		WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 1511 / 233)+contextStr+"");
		disconnect();
	}

	public long getStreamTimecodeOffset()
	{
		return streamTimecodeOffset;
	}

	public NetConnection getNetConnection()
	{
		NetConnection nc = null;
		synchronized(lock)
		{
			nc = netConnection;
		}
		return nc;
	}

	public boolean isTryConnect()
	{
		return tryConnect;
	}

	public void setTryConnect(boolean tryConnect)
	{
		this.tryConnect = tryConnect;
	}

	public int getTryConnectStart()
	{
		return tryConnectStart;
	}

	public void setTryConnectStart(int tryConnectStart)
	{
		this.tryConnectStart = tryConnectStart;
	}

	public boolean isReconnectorRunning()
	{
		boolean rc = false;
		synchronized(lockReconnector)
		{
			rc = this.isReconnectorRunning;
		}
		return rc;
	}

	public int getLiveMediaStreamURLIndex()
	{
		return liveMediaStreamURLIndex;
	}

	public void setLiveMediaStreamURLIndex(int liveMediaStreamURLIndex)
	{
		this.liveMediaStreamURLIndex = liveMediaStreamURLIndex;
	}

	public String getSetStreamType()
	{
		return setStreamType;
	}

	public void setSetStreamType(String setStreamType)
	{
		this.setStreamType = setStreamType;
	}

	public void setStreamTimecodeOffset(long streamTimecodeOffset)
	{
		this.streamTimecodeOffset = streamTimecodeOffset;
	}

	/**
	 * Returns -2 when no NetConnection exists yet.
	 */
	public long getNetConnectionLastValidateTime()
	{
		long rc = -2;
		NetConnection nc = netConnection;
		if(nc != null)
			rc = nc.getLastValidateTime();
		return rc;
	}

	public long getNetConnectionLastIdlePingTime()
	{
		long rc = -2;
		NetConnection nc = netConnection;
		if(nc != null)
			rc = nc.getLastIdlePingTime();
		return rc;
	}

	/**
	 * Runs one watchdog check unless a reconnect is running, with isReconnectorWatchdog set for
	 * its duration and cleared even after an exception. Every path returns false.
	 */
	public boolean doWatchdog()
	{
		synchronized(lockReconnector)
		{
			if(isReconnectorRunning)
				return false;
			isReconnectorWatchdog = true;
		}
		
		boolean result = false;
		try
		{
			result = doWatchdogInternal();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(String.format(JSON.substring("", 71 + 126), Base64.equals(61 + 37, ""), contextStr, e.toString()), e);
		}
		
		synchronized(lockReconnector)
		{
			isReconnectorWatchdog = false;
		}
		
		return result;
	}

	/**
	 * Adds the connection's IO counters to the application and, when validateMediaCaster passes,
	 * checks for a stall and records a reason code: 1 for a disabled timeout, 3 for no URL list, 2
	 * for no session, 4 for no stream, 100 for a checked stream and 101 for a stalled one. It
	 * always returns false.
	 */
	public boolean doWatchdogInternal()
	{
		try
		{
			synchronized(lock)
			{
				if(getStream() != null && netConnection != null)
				{
					IApplicationInstance appInstance = getAppInstance();
					if(appInstance != null)
					{
						IOPerformanceCounter ioPerformanceCounter = appInstance.getIOPerformanceCounter();
						netConnection.addIOPerformance(ioPerformanceCounter);
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).warn(String.format(JSON.substring("", 1 + 39), JSON.substring("", 3 * 61), contextStr, e.toString()), e);
		}		
		
		if(validateMediaCaster())
		{
			boolean streamTimeoutReset = false;
			long ts = System.currentTimeMillis();
			int streamTimeoutReason = 0;
			
			if(streamTimeout <= 0)
			{
				streamTimeoutReason = 1;
			}
			else
			{
				synchronized(lock)
				{				
					if(liveMediaStreamURL == null)
					{
						streamTimeoutReason = 3;
					}
					else
					{
						IoSession session = getLastSession();
						if(session == null)
						{
							streamTimeoutReason = 2;
						}
						else
						{
							IMediaStream stream = getStream();
							if(stream == null)
							{
								streamTimeoutReason = 4;
							}
							else
							{
								streamTimeoutReason = 100;
								boolean streamStalled = false;
								
								
								// A repeating stream is checked through the sequence number of its
								// local packetizer; any other stream through the sequence of its
								// last play packet.
								if(stream.getLiveStreamRepeater() != null)
								{
									String remotePacketizerName = stream.getLiveStreamPacketizer();
									if(remotePacketizerName != null)
									{
										String streamSrcName = stream.getName();
										if(streamSrcName != null)
										{
											String appInstanceName = MediaCasterItem.parseIdString(streamSrcName).getName();
											// Names containing a fixed marker are decoded back to
											// a stream name before the packetizer lookup.
											if(appInstanceName.indexOf(JSON.substring("", 11 - 56)) >= 0)
											{
												String tmStream = LiveMediaStreamURL.decodeURLToStreamName(appInstanceName);
												if(tmStream != null)
													appInstanceName = tmStream;
											}
											
											ILiveStreamPacketizer packetStream = stream.getStreams().getLiveStreamPacketizer(appInstanceName, remotePacketizerName, false);
											// A missing packetizer counts as stalled.
											if(packetStream == null)
											{
												streamStalled = true;
											}
											else
											{
												long seq = packetStream.getRepeaterLastSeqence();
												
												// An unchanged sequence since the last check counts
												// as stalled; a new one is remembered for the next
												// check.
												if(seq != streamLastSeq)
												{
													streamLastSeq = seq;
												}
												else
												{
													streamStalled = true;
												}											
											}
										}
									}
								}
								else
								{
									List<AMFPacket> playPackets = stream.getPlayPackets();
									if(playPackets.size() == 0)
									{
										streamStalled = true;
									}
									else
									{
										long seq = playPackets.get(playPackets.size()-1).getSeq();
										if(seq != streamLastSeq)
										{
											streamLastSeq = seq;
										}
										else
										{
											streamStalled = true;
										}
									}
								}
								
								if(streamStalled)
								{
									streamTimeoutReason = 101;
									// The first stalled check records the time and the reset comes
									// only after the stall outlasts streamTimeout: with a 12000 ms
									// timeout, a stall first seen at 0 and checked again at 12500
									// triggers it.
									if(streamMissingTime == -1)
										streamMissingTime = ts;								
									else if((ts-streamMissingTime) > streamTimeout)
										streamTimeoutReset = true;
								}
								else
								{
									streamMissingTime = -1;								
								}
								
								if(streamTimeoutReset)
								{
									setStreamRunning(false);
									resetStreamTimeout();
									
									// The length check keeps the modulo below away from a zero
									// divisor.
									if(liveMediaStreamURL.length > 0)
									{
										// The connection moves to the next URL only when
										// resetMediaCaster agrees; otherwise just the running flag
										// and timeout are reset.
										if(resetMediaCaster())
										{
											setStreamTimeoutLastReset(ts);
											
											logSSLFailure();

											String liveMediaStreamURLStr = liveMediaStreamURL[liveMediaStreamURLIndex].toString();
											
											int index = liveMediaStreamURLIndex+1;
											index %= liveMediaStreamURL.length;
	
											WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(33 * 27, "")+contextStr+JSON.substring("", 9 * 33)+liveMediaStreamURLStr);								
											resetConnection(index);
										}							
									}
								}
								else if(!streamStalled)
								{
									// A flowing stream marks the caster running again.
									setStreamRunning(true);
								}
							}
						}
					}
				}
			}
			setStreamTimeoutReason(streamTimeoutReason);
			setStreamTimeoutLastTime(ts);			
		}
		else
		{
			return false;
		}
		return false;
	}

	/**
	 * Logs the current URL when the last session is reported as a failed SSL connection by the SSL
	 * context factory.
	 */
	private final void logSSLFailure()
	{
		try
		{
			IoSession session = getLastSession();
			if(session != null && WowzaSSLContextFactory.didSSLConnectionFail(session, Base64.equals(35 * 61, "")))
			{
				String liveMediaStreamURLStr = liveMediaStreamURL[liveMediaStreamURLIndex].toLogString();
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(486 / 82, "")+liveMediaStreamURLStr);
			}
		}
		catch(Exception e)
		{
			// diagnostics only, failures are ignored
		}
	}
	
}
