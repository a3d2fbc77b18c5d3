/*
 * Pushes a local source stream to a remote RTMP server over an outgoing NetConnection,
 * reconnecting with back-off whenever the link drops or stops validating. A Reconnector task
 * builds each attempt; HandshakeResult then starts callConnect, ConnectResult (or the
 * challenge-login callbacks) sends the optional stream commands and the stream-creation call,
 * StreamCreateResult sends the named call on the new stream, and StreamOnStatus finally adds that
 * stream to the session's publish list. Once the stream is on that list, the connection drives
 * PublishHandler.play, which copies packets from the source stream. Session bookkeeping, counters,
 * timecodes and reconnect flags are shared across these callbacks and are guarded by the single
 * lock object. IdleHandler and PingResult check the link and call resetConnection on failure,
 * while disconnect either closes at once or sends close commands and waits for a status code or a
 * timeout.
 */
package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MD5DigestUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.netconnection.INetConnectionCallResult;
import com.lanteza.wms.netconnection.INetConnectionCallback;
import com.lanteza.wms.netconnection.INetConnectionIdle;
import com.lanteza.wms.netconnection.INetConnectionPingResult;
import com.lanteza.wms.netconnection.INetConnectionPublisher;
import com.lanteza.wms.netconnection.NetConnection;
import com.lanteza.wms.pushpublish.model.IPushPublishSession;
import com.lanteza.wms.pushpublish.model.PushPublishBase;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.security.encryption.TEA;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamCallback;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.util.StreamUtils;
import com.lanteza.wms.vhost.IVHost;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.IoSession;

public class PushPublishRTMP extends PushPublishBase
{
	/**
	 * Class handle used as the logger key by almost every log call in this class and its inner
	 * classes.
	 */
	public static final Class<PushPublishRTMP> CLASS = PushPublishRTMP.class;
    public static final String CLASSNAME = "";

    public static final String CURRENTFMLEVERSION="";
    public static final String CURRENTFLASHVERSION="";
	
    /**
     * Gates the verbose info-level logs; setDebugLog forces it on whenever pushPublishStreamDebug
     * is set, so it cannot be turned off while stream debugging is active.
     */
    protected boolean rtmpDebugLog = false;
    /**
     * Holds a millisecond timestamp, not a count: sendPackets uses it to emit its statistics log
     * at most once every 30 seconds, and -1 means the interval has not started yet.
     */
    protected long debugLogLastPacketCount = -1;
    /**
     * Enables one log line per sent or skipped packet in PublishHandler; this is much noisier than
     * rtmpDebugLog.
     */
    protected boolean debugPackets = false;
    /**
     * The three session structures are always updated together by addSession and removeSession
     * under lock. sessionOrder keeps insertion order and its last entry is the current session;
     * the two maps look a holder up by NetConnection or by IoSession.
     */
    protected Map<INetConnection, PushPublishRTMPNetConnectionSession> netconnectToSessionHolder = new HashMap<INetConnection, PushPublishRTMPNetConnectionSession>();
    protected Map<IoSession, PushPublishRTMPNetConnectionSession> ioSessionToSessionHolder = new HashMap<IoSession, PushPublishRTMPNetConnectionSession>();
    protected List<PushPublishRTMPNetConnectionSession> sessionOrder = new ArrayList<PushPublishRTMPNetConnectionSession>();
	
	/**
	 * Guarded by its own monitor rather than lock; notifications iterate a copy taken from
	 * getLocalListeners.
	 */
	protected List<IPushPublishRTMPNotify> listeners = new ArrayList<IPushPublishRTMPNotify>();

    /**
     * Target stream name sent in the stream commands and in the call on the created stream; it is
     * also part of every log context string.
     */
    protected String dstStreamName = null;
    /**
     * Joined with dstAppInstanceName to form the application path in callConnect and
     * getContextStr.
     */
    protected String dstApplicationName = JSON.substring("", -20 - 27);
    /**
     * Left out of the application path when removeDefaultAppInstance is set and this name equals a
     * fixed default value.
     */
    protected String dstAppInstanceName = JSON.substring("", 61 * 13);
    
    /**
     * Monitor shared by the outer class and all inner handlers; internalConnect and the
     * Reconnector's attempt run while holding it.
     */
    protected Object lock = new Object();
    
    /**
     * Optional second argument of the call made on the created stream; when null, only the stream
     * name is sent.
     */
    protected String howToPublish = null;
	
    /**
     * sendFCPublish and sendFCAnnounce each add an extra command before stream creation, and on
     * the challenge-login path sendFCPublish delays stream creation until that command's reply
     * arrives.
     */
    protected boolean sendFCPublish=false;
    protected boolean sendFCAnnounce=false;
    
    /**
     * When true, an extra call carrying dstStreamName is sent before the other stream commands on
     * both connect paths.
     */
    protected boolean sendReleaseStream=true;
    /**
     * Selects the graceful disconnect mode: close commands are sent first, and the session is
     * closed later by StreamOnStatus or IdleHandler.
     */
    protected boolean sendStreamCloseCommands=false;
    protected boolean sendOnMetadata=true;
    /**
     * When true, metadata and data packets go through convertOnMetadataToSetDataFrame before
     * sending.
     */
    protected boolean onMetadataToSetDataFrame=true;
	/**
	 * With originalTimecodeThreshold at 0, true keeps the source timecodes unchanged; false
	 * rebases them on timecodeOffset.
	 */
	protected boolean sendOriginalTimecodes = true;
    /**
     * Number of consecutive packets with a negative rebased timecode that triggers a warning and,
     * if resetOnTimecodeOutOfOrder is set, a reconnect.
     */
    protected int timecodesOutOfOrderThreshold = 30;

    /**
     * Cleared only by disconnectLastSession; once false, sessionClosed, resetConnection and the
     * Reconnector stop trying to connect.
     */
    protected boolean tryConnect = true;
    /**
     * Set before a Reconnector is scheduled and cleared when it ends, so that only one reconnect
     * task runs at a time.
     */
    protected boolean isReconnectorRunning = false;

    /**
     * Query string added to the application path in callConnect, ahead of any query passed to
     * callConnect itself.
     */
    protected String connectionQueryStr = "";
    protected String connectionFlashVersion = Base64.equals(62 - -8, "");
    protected String connectionSwfURL = Base64.equals(1360 / 236, "");
    protected String connectionPageURL = "";   

    /**
     * Key used in ConnectResult to TEA-decrypt the token that the server returns in its connect
     * reply.
     */
    protected String secureTokenSharedSecret="";

    /**
     * A non-null user name switches to the challenge-login path. HandshakeResult then registers
     * the challenge callbacks, callConnect adds extra arguments, and ConnectResult leaves stream
     * setup to ClientLoginResult.
     */
    protected String akamaiUserName=null;
    protected String akamaiPassword=null;
    /**
     * Origin address and port are sent as connect arguments and are overwritten when the server
     * calls SetOriginConnectionInfoResult.
     */
    protected String akamaiOriginIp=null;
    protected Integer akamaiOriginPort=null;
    
    /**
     * Minimum milliseconds between link validations in IdleHandler; zero or less turns validation
     * off.
     */
    protected long validationFrequency=25000;
    /**
     * Connect timeout in milliseconds, passed unchanged to NetConnection.connect.
     */
    protected int connectionTimeout=4000;
    /**
     * Start time of the latest connect attempt, used by getReconnectDelay; -1 means no previous
     * attempt, so no wait is applied.
     */
    protected long connectLastAttempt = -1;
    protected long connectLastSuccess = -1;
    
    /**
     * One-shot flag: it is set again by each Reconnector run and cleared after the first metadata
     * packet is sent on the new connection.
     */
    protected boolean doSendOnMetaData = true;
	protected boolean removeDefaultAppInstance = false;
	protected boolean resetOnTimecodeOutOfOrder = true;
	
    /**
     * Set by disconnect in graceful mode and -1 otherwise. Once set, play stops sending,
     * IdleHandler stops validating and closes after streamCloseWaitTime, and StreamOnStatus closes
     * on the matching status code.
     */
    protected long sendStreamCloseCommandsSendTime = -1;
    /**
     * Milliseconds IdleHandler waits after the close commands before it forces
     * disconnectLastSession.
     */
    protected int streamCloseWaitTime = 5000;
    
    /**
     * Read and write times of the IoSession recorded at the last validation; IdleHandler compares
     * newer times against them to detect traffic in both directions.
     */
    protected long lastIdleReadTime = -1;
    protected long lastIdleWriteTime = -1;
    
    /**
     * Statistics are written under lock by PublishHandler and reset to zero or -1 at the start of
     * each Reconnector run; the last timecodes are the rebased values actually sent.
     */
    protected long totalPacketsSent=0;
    protected long lastVideoTC=-1;
    protected long lastAudioTC=-1;
    protected long lastDataTC=-1;
    
    protected long packetsSentAudio=0;
    protected long packetsSentVideo=0;
    protected long packetsSentData=0;

    /**
     * Wait-on-metadata settings used by checkWaitOnMetadata. The wait applies only while
     * waitOnMetadataAvailable and sendOnMetadata are true and at least one of the video or audio
     * flags is set.
     */
    protected boolean waitOnMetadataAvailable = true;
    protected boolean waitOnMetadataVideo = true;
    protected boolean waitOnMetadataVideoDatarate = false;
    protected boolean waitOnMetadataAudio = true;
    protected boolean waitOnMetadataAudioDatarate = false;
    protected long waitOnMetadataTimeout = 6000;
    /**
     * Once true it stays true until resetWaitOnMetadataState, so the metadata check passes at most
     * once per connection.
     */
    protected boolean waitOnMetadataReady = false;
    /**
     * Time of the first metadata check on this connection; -1 means the timeout clock has not
     * started.
     */
    protected long waitOnMetadataStartime = -1;
    
    /**
     * Milliseconds of buffered audio or video to replay when sending starts; 0 starts at the
     * newest packet.
     */
    protected long srcStreamBufferSize = 0;
    
    /**
     * Local address to bind the outgoing socket to; null lets the connection choose.
     */
    protected String bindAddress = null;

    /**
     * Optional hook that may rewrite the connect query string and is shown every connect reply.
     */
    protected IPushPublishRTMPAuthProvider rtmpAuthProvider = null;
    
    /**
     * Extra entries copied into the connect object after the defaults, so an entry with the same
     * key replaces the default value.
     */
    protected Map<String, AMFData> connectMetaData = new HashMap<String, AMFData>();

    protected boolean isSSL = false;

    /**
     * Sets the publisher type to 1 and then checks a value decoded from MediaStreamBase.sinfo for
     * one of two marker strings. If neither marker is present, or any step throws, it raises
     * LicensingException, so a failed check never yields an instance.
     */
    public PushPublishRTMP() throws LicensingException
    {
        this.pushPublishType = 1;
        
        // license check
        try
        {
            String magic = (String)MediaStreamBase.sinfo.get("");
            BigInteger si = (BigInteger)MediaStreamBase.sinfo.get("");
            String dec = RTMPRequestAdapter.fS(si.toByteArray(), magic);

            if (dec.indexOf(JSON.substring("", -54 - 29)+RTMPRequestAdapter.fN(ModuleConnect.getN(131))) < 0
               && dec.indexOf(""+(String)MediaStreamBase.sinfo.get(JSON.substring("", -36 - -63))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(131))) < 0)
            {
                String lMsg = RTMPRequestAdapter.fN(ModuleConnect.getN(0));
                throw new LicensingException(lMsg);
            }
        }
        catch (Exception e)
        {
            String lMsg = RTMPRequestAdapter.fN(ModuleConnect.getN(0));
            throw new LicensingException(lMsg);
        }
    }

	/**
	 * Returns the connection of the newest session, or null when no session is registered.
	 */
	public INetConnection getNetConnection()
	{
		synchronized(lock)
		{
			PushPublishRTMPNetConnectionSession session = getLastSession();
			if (session != null)
				return session.netConnection;
			return null;
		}
	}

	public Object getLock()
    {
    	return lock;
    }
    
    
	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public String getHowToPublish()
	{
		return howToPublish;
	}

	public void setHowToPublish(String howToPublish)
	{
		this.howToPublish = howToPublish;
	}

	public boolean isSendFCPublish()
	{
		return sendFCPublish;
	}

	public void setSendFCPublish(boolean sendFCPublish)
	{
		this.sendFCPublish = sendFCPublish;
	}

	public boolean isSendReleaseStream()
	{
		return sendReleaseStream;
	}

	public void setSendReleaseStream(boolean sendReleaseStream)
	{
		this.sendReleaseStream = sendReleaseStream;
	}

	/**
	 * Builds a debug string with each session's position in sessionOrder and the hash of its
	 * IoSession; only the add and remove logs use it.
	 */
	public String getSessionListDebug()
	{
		String retStr = "";
		synchronized(lock)
		{
			int i=0;
			for(PushPublishRTMPNetConnectionSession session : sessionOrder)
			{
				retStr+=""+i+JSON.substring("", -66 - 4)+session.session.hashCode()+" ";
				i++;
			}
		}
		return retStr+"";
	}

	/**
	 * Uses identity comparison against the newest session's IoSession; it returns false when no
	 * session is registered.
	 */
	public boolean isCurrentSession(IoSession session)
	{
		synchronized(lock)
		{
			PushPublishRTMPNetConnectionSession sessionHolder = getLastSession();
			if (sessionHolder != null)
				return sessionHolder.session == session;
			return false;
		}
	}
	
	/**
	 * Returns the newest session, which is the current one. The lock is re-entrant, so callers
	 * that already hold it can call this safely.
	 */
	public PushPublishRTMPNetConnectionSession getLastSession()
	{
		synchronized(lock)
		{
			if (sessionOrder.size() > 0)
				return sessionOrder.get(sessionOrder.size() - 1);
		}
		return null;
	}

    /**
     * Registers the holder in the order list and in both maps; a holder is added only after its
     * IoSession has been set, so the IoSession key is not null.
     */
    public void addSession(PushPublishRTMPNetConnectionSession sessionHolder)
    {
    	synchronized(lock)
    	{
			sessionOrder.add(sessionHolder);
			netconnectToSessionHolder.put(sessionHolder.netConnection, sessionHolder);
			ioSessionToSessionHolder.put(sessionHolder.session, sessionHolder);
			if (rtmpDebugLog)
				WMSLoggerFactory.getLogger(PushPublishRTMP.class).info(JSON.substring("", 120 + 32)+getContextStr()+JSON.substring("", 518 / 80)+getSessionListDebug());
    	}
    }

	/**
	 * Reverses addSession. Removing a holder that was never added leaves all three structures
	 * unchanged, which closeSession relies on after a failed connect.
	 */
	public void removeSession(PushPublishRTMPNetConnectionSession sessionHolder)
	{
		synchronized(lock)
		{
			sessionOrder.remove(sessionHolder);
			netconnectToSessionHolder.remove(sessionHolder.netConnection);
			ioSessionToSessionHolder.remove(sessionHolder.session);
			if (rtmpDebugLog)
				WMSLoggerFactory.getLogger(PushPublishRTMP.class).info(JSON.substring("", 63 * 35)+getContextStr()+JSON.substring("", 61 * 5)+getSessionListDebug());
		}
	}
	
	public PushPublishRTMPNetConnectionSession getSessionHolderBySession(IoSession session)
	{
		synchronized(lock)
		{
			return ioSessionToSessionHolder.get(session);
		}
	}

	public PushPublishRTMPNetConnectionSession getSessionHolderByNetConnection(INetConnection netConnection)
	{
		synchronized(lock)
		{
			return netconnectToSessionHolder.get(netConnection);
		}
	}

	/**
	 * Called through IdleHandler.onSessionOpened; it only logs, and session registration happens
	 * in the Reconnector.
	 */
	public void sessionOpened(IoSession session)
    {
		if (pushPublishStreamDebug)
			WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 7 + 109)+getContextStr()+Base64.equals(3 + 45, ""));
    }

	/**
	 * Stops each stream that was added by StreamOnStatus, detaches it from the connection when
	 * there is one, and then clears the list so that a repeated call does nothing.
	 */
	private final void stopPublishing(PushPublishRTMPNetConnectionSession session)
	{
		INetConnection netConnection = session.netConnection;
		for(IMediaStream publishStream : session.streamsToPublish)
		{
			publishStream.stopPublishing();
			if (netConnection != null)
				netConnection.removePublishStreams(publishStream);
		}
		session.streamsToPublish.clear();
	}

	/**
	 * Accepts null. The three steps each have their own try block, so a failure while closing
	 * still removes the holder and still sends the destroy notification to listeners. Everything
	 * except the final log runs under lock.
	 */
	private final void closeSession(PushPublishRTMPNetConnectionSession session)
    {
    	synchronized(lock)
		{
    		if (session != null)
    		{
				try
            	{
					stopPublishing(session);
            		if (session.netConnection != null)
            			session.netConnection.close();
            	}
            	catch(Exception e)
            	{
    				WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 448 / 148)+getContextStr()+JSON.substring("", 689 / 215), e);
    				if (pushPublishStreamDebug)
    					e.printStackTrace();
            	}
				try
				{
					removeSession(session);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(21 * 17, "")+getContextStr()+Base64.equals(8 + 15, ""), e);
				}
				try
				{
					notifyPushPublisherSessionDestroy(session);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 71 + 111)+getContextStr()+Base64.equals(-38 - 22, ""), e);
				}
    		}
        }
    	if (pushPublishStreamDebug)
			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(80 - 8, "")+getContextStr()+Base64.equals(81 - 65, ""));
    }
	
	/**
	 * Takes isCurrent before closeSession, because closeSession removes the holder from
	 * sessionOrder and the check would then always fail. Only the loss of the current session
	 * leads to a reconnect; closing an older session does not.
	 */
	public void sessionClosed(IoSession session)
    {
        if (pushPublishStreamDebug)
        	WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(1118 / 180, "")+getContextStr()+"");
        boolean isCurrent = isCurrentSession(session);
        closeSession(getSessionHolderBySession(session));
        
        synchronized(lock)
        {
	        if (pushPublishStreamDebug)
	        	WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(16 + 46, "")+getContextStr()+JSON.substring("", 34 - -11)+isCurrent+JSON.substring("", -17 - -42)+tryConnect);
	        if (isCurrent && tryConnect)
	            tryToConnect();
        }
    }
    
	
    /**
     * Schedules a Reconnector on the vhost thread pool only if none is running, reconnecting is
     * still allowed, and the vhost is not shutting down. The running flag is set before execute,
     * so a second caller that gets the lock cannot schedule a second task.
     */
    protected void tryToConnect()
    {
    	synchronized(lock)
    	{    	
	    	IVHost vhost = appInstance.getVHost();
	    	if (!isReconnectorRunning && tryConnect && !vhost.isShuttingDown())
	    	{
	    		isReconnectorRunning = true;
	    		vhost.getThreadPool().execute(new Reconnector());
	    	}
    	}
    }
    
    @Override
    public void resetConnection()
    {
    	resetConnection(false);
    }
    
    /**
     * Closes the current session and, if reconnecting is still allowed, schedules a new attempt.
     * resetDelay true clears connectLastAttempt, so getReconnectDelay returns 0 and the next
     * attempt starts without waiting.
     */
    public void resetConnection(boolean resetDelay)
    {    	
    	synchronized(lock)
    	{
    		PushPublishRTMPNetConnectionSession session = getLastSession();
    		if (pushPublishStreamDebug)
    		{
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 250 / 41)+getContextStr()+JSON.substring("", 53 + 54)+session);
    		}
    		if (session != null)
    			closeSession(session);
        
			if (tryConnect)
				{
				if (resetDelay)
					connectLastAttempt = -1;
				tryToConnect();
				}
    	}
    }

	/**
	 * Builds the prefix used in log messages from host, port, application, instance and stream;
	 * the instance is left out under the same condition that callConnect uses.
	 */
	@Override
	public String getContextStr()
	{
		if (removeDefaultAppInstance && dstAppInstanceName.equals(Base64.equals(-47 - -57, "")))
			return Base64.equals(73 - 12, "")+hostname+""+port+""+dstApplicationName+""+dstStreamName;
		return Base64.equals(1200 / 199, "")+hostname+""+port+""+dstApplicationName+""+dstAppInstanceName+""+dstStreamName;
	}

    /**
     * On a successful lookup it returns the hostname itself, so connect resolves the name again.
     * On UnknownHostException it falls back to the inetAddr kept from an earlier success, if that
     * address answers within 5000 ms. Any other failure returns null.
     */
    protected String resolveHostName()
    {
    	String newIP = null;
        try
        {
    	    inetAddr = InetAddress.getByName(hostname);
    	    if (inetAddr != null)
    	    {
    		    newIP = hostname;
                if (pushPublishStreamDebug)
                    WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 944 / 174)+getContextStr()+Base64.equals(11 + 46, "")+hostname+JSON.substring("", 24 - 14)+inetAddr.getHostAddress()+"");
    	    }
	    }
	    catch (UnknownHostException e)
	    {
            if (pushPublishStreamDebug)
                WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 125 - 49)+getContextStr()+Base64.equals(105 + 112, ""), e);
	    	// inetAddr is assigned only when getByName succeeds, so this fallback uses an address
	    	// from a previous call.
	    	if (inetAddr != null)
		    	try
		    	{
		    		if (inetAddr.isReachable(5000))
		    		{
		    			newIP = inetAddr.getHostAddress();
		        		if (pushPublishStreamDebug)
		        			WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", -5 - -11)+getContextStr()+Base64.equals(17 * 31, "")+newIP+Base64.equals(72 + 80, ""));
		    		}
		    		else
		    		{
		        		if (pushPublishStreamDebug)
		        			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(1428 / 233, "")+getContextStr()+JSON.substring("", 61 * 27));
		    		}
		    	}
		    	catch(Exception e2)
		    	{
		            if (pushPublishStreamDebug)
		            	WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(118 + 100, "")+getContextStr()+JSON.substring("", 43 * 15), e2);
		    	}
	    }
	    catch(Exception e1)
	    {
            WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 617 / 136)+getContextStr()+Base64.equals(441 / 129, ""), e1);
	    }
	    return newIP;
    }
    
	/**
	 * Runs the resolve-and-connect step under lock and returns the IoSession of the connection. It
	 * returns null when the host cannot be resolved or connect throws, and the Reconnector treats
	 * null as a failed attempt.
	 */
	protected IoSession internalConnect(PushPublishRTMPNetConnectionSession session)
	{
		if (pushPublishStreamDebug)
			WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 57 - 2)+getContextStr()+(bindAddress==null ? "" : Base64.equals(86 + 30, "")+bindAddress));
		IoSession newSession = null;
    	try
    	{
			NetConnection netConnection = (NetConnection)session.getNetConnection();
			synchronized(lock)
			{
				netConnection.setSSL(this.isSSL);
				String newIP = resolveHostName();
				if (newIP != null)
				{
					if (pushPublishStreamDebug)
						WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", -7 - -13)+getContextStr()+Base64.equals(59 - 56, "")+newIP+"");
					// The HandshakeResult passed here continues the setup with callConnect once
					// the transport handshake completes.
					netConnection.connect(newIP, port, this.isSSL, null, connectionTimeout, new HandshakeResult(session), bindAddress);
					newSession = netConnection.getSession();
				}
				else
					WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 63 * 57)+getContextStr()+Base64.equals(8 + 25, "")+hostname);
			}
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", -65 - -7)+getContextStr()+JSON.substring("", 810 / 154), e);
		}
		return newSession;
	}
	
    public String getConnectionQueryStr()
    {
    	return connectionQueryStr;
    }

    public void setConnectionQueryStr(String connectionQueryStr)
    {
    	this.connectionQueryStr = connectionQueryStr;
    }
    
	/**
	 * Only logs and schedules a Reconnector; the connection itself is opened asynchronously.
	 */
	@Override
	public void connect()
	{
        WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(-37 - -11, "")+getContextStr()+"");
		tryToConnect();
	}
	
	/**
	 * Builds the connect object and sends it, with ConnectResult handling the reply. A null
	 * queryStr is treated as empty.
	 */
	protected void callConnect(PushPublishRTMPNetConnectionSession session, String queryStr)
    {
        AMFDataObj connectObj = new AMFDataObj();
        String appStr = dstApplicationName+""+dstAppInstanceName;
        if (removeDefaultAppInstance && JSON.substring("", 6 - 14).equals(dstAppInstanceName))
        	appStr = dstApplicationName;
        if (queryStr == null)
        	queryStr = "";
        
        // The query is built from connectionQueryStr first and queryStr second; rtmpAuthProvider
        // then gets the combined string and may return a different one.
        String connectQueryStr = "";
        if (connectionQueryStr.length() > 0)
        {
        	if (connectQueryStr.length() > 0)
        		connectQueryStr += "";
        	connectQueryStr += connectionQueryStr;
        }
        if (queryStr.length() > 0)
        {
        	if (connectQueryStr.length() > 0)
        		connectQueryStr += "";
        	connectQueryStr += queryStr;
        }
        if (rtmpAuthProvider != null)
        {
        	connectQueryStr = rtmpAuthProvider.addAuthQueryString(connectQueryStr);
        }
        if (connectQueryStr.length() > 0)
        	connectQueryStr = ""+connectQueryStr;

        // The application path with query is used for one entry and, prefixed with the host and
        // port, for another; the remaining entries are fixed values or the configured connection
        // strings.
        connectObj.put(JSON.substring("", -66 - 17),  new AMFDataItem(appStr+connectQueryStr));
        connectObj.put(JSON.substring("", 15 * 59), new AMFDataItem(connectionFlashVersion));
        connectObj.put(Base64.equals(35 + 102, ""),        new AMFDataItem(connectionSwfURL));
        connectObj.put(JSON.substring("", 19 * 49),  new AMFDataItem(Base64.equals(111 + 11, "")+hostname+""+port+""+appStr+connectQueryStr));
        connectObj.put(JSON.substring("", 33 * 5), new AMFDataItem(false));
        connectObj.put(JSON.substring("", 36 - -37),          new AMFDataItem(3191.0));
        connectObj.put(Base64.equals(107 + 32, ""),         new AMFDataItem(252.0));
        connectObj.put(Base64.equals(11 * 55, ""),          new AMFDataItem(connectionPageURL));
        connectObj.put(Base64.equals(59 * 49, ""),          new AMFDataItem(4096.0));
        
        // These entries are added after the defaults, so any key already used above is overwritten
        // by the configured value.
        for (String key : connectMetaData.keySet())
        {
        	connectObj.put(key, connectMetaData.get(key));
        }
        
        if (rtmpDebugLog)
        	WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 51 - -38)+getContextStr()+JSON.substring("", 108 + 7)+appStr+connectQueryStr+"\n"+connectObj.toString());

        // On the challenge-login path four extra connect arguments are sent: the session key
        // without a hash, the application name, the origin address, and the origin port (null when
        // unset).
        if (akamaiUserName != null)
        	session.getNetConnection().callConnect(new ConnectResult(session), connectObj, new Object[]{getAkamaiSessionKey(null), dstApplicationName, akamaiOriginIp, (akamaiOriginPort==null?null:Integer.valueOf(akamaiOriginPort.intValue()))});
        else
        	session.getNetConnection().callConnect(new ConnectResult(session), connectObj, new Object[0]);    	
    }

	/**
	 * Builds the login key from the origin address, when one is known, and the user name; hashStr
	 * is appended when it is not null. callConnect passes null, and SetChallengeResult passes the
	 * user name from the challenge.
	 */
	public String getAkamaiSessionKey(String hashStr)
	{
		String retVal = "";
		if (akamaiOriginIp != null)
			retVal = Base64.equals(71 - 14, "")+akamaiOriginIp+""+akamaiUserName;
		else
			retVal = JSON.substring("", 989 / 203)+akamaiUserName;
		if (hashStr != null)
			retVal+=""+hashStr;
		
		return retVal;
	}
	
	/**
	 * This getter and setConnectionFlashVerion are alternate spellings that read and write the
	 * same field as the correctly spelled pair.
	 */
	public String getConnectionFlashVerion()
	{
		return connectionFlashVersion;
	}

	public String getConnectionFlashVersion()
	{
		return connectionFlashVersion;
	}

	public void setConnectionFlashVersion(String connectionFlashVersion)
	{
		this.connectionFlashVersion = connectionFlashVersion;
	}
	

	public void setConnectionFlashVerion(String connectionFlashVersion)
	{
		this.connectionFlashVersion = connectionFlashVersion;
	}

	public String getConnectionSwfURL()
	{
		return connectionSwfURL;
	}

	public void setConnectionSwfURL(String connectionSwfURL)
	{
		this.connectionSwfURL = connectionSwfURL;
	}

	public String getConnectionPageURL()
	{
		return connectionPageURL;
	}

	public void setConnectionPageURL(String connectionPageURL)
	{
		this.connectionPageURL = connectionPageURL;
	}

	public String getSecureTokenSharedSecret()
	{
		return secureTokenSharedSecret;
	}

	public void setSecureTokenSharedSecret(String secureTokenSharedSecret)
	{
		this.secureTokenSharedSecret = secureTokenSharedSecret;
	}

	public String getAkamaiUserName()
	{
		return akamaiUserName;
	}

	public void setAkamaiUserName(String akamaiUserName)
	{
		this.akamaiUserName = akamaiUserName;
	}

	public String getAkamaiPassword()
	{
		return akamaiPassword;
	}

	public void setAkamaiPassword(String akamaiPassword)
	{
		this.akamaiPassword = akamaiPassword;
	}

	public String getAkamaiOriginIp()
	{
		return akamaiOriginIp;
	}

	public void setAkamaiOriginIp(String akamaiOriginIp)
	{
		this.akamaiOriginIp = akamaiOriginIp;
	}

	/**
	 * Returns -1 while no port has been set; after any call to the setter the value can no longer
	 * become unset.
	 */
	public int getAkamaiOriginPort()
	{
		return (akamaiOriginPort == null ? -1 : akamaiOriginPort.intValue());
	}

	public void setAkamaiOriginPort(int akamaiOriginPort)
	{
		this.akamaiOriginPort = new Integer(akamaiOriginPort);
	}

	public boolean isSendFCAnnounce()
	{
		return sendFCAnnounce;
	}

	public void setSendFCAnnounce(boolean sendFCAnnounce)
	{
		this.sendFCAnnounce = sendFCAnnounce;
	}

	public long getValidationFrequency()
	{
		return validationFrequency;
	}

	public void setValidationFrequency(long validationFrequency)
	{
		this.validationFrequency = validationFrequency;
	}

	/**
	 * Listener changes lock only the listener list, so they can be made from inside a callback
	 * without deadlocking on lock.
	 */
	public void addListener(IPushPublishRTMPNotify listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}

	public boolean removeListener(IPushPublishRTMPNotify listener)
	{
		synchronized(listeners)
		{
			return listeners.remove(listener);
		}
	}
	
	/**
	 * Takes a snapshot, so callbacks run without holding the listener monitor and changes made
	 * during dispatch do not disturb the loop.
	 */
	protected List<IPushPublishRTMPNotify> getLocalListeners()
	{
		List<IPushPublishRTMPNotify> localListeners = new ArrayList<IPushPublishRTMPNotify>();
		synchronized(listeners)
		{
			localListeners.addAll(listeners);
		}
		return localListeners;
	}
	
	/**
	 * Each notify method runs the matching callback on every listener in registration order; an
	 * exception thrown by a listener stops the loop and propagates to the caller.
	 */
	protected void notifyConnectStart(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onConnectStart(session);
	}
	
	protected void notifyConnectSuccess(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onConnectSuccess(session);			
	}
	
	protected void notifyConnectFailure(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onConnectFailure(session);						
	}
	
	protected void notifyHandshakeResult(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onHandshakeResult(session, request, params);			
	}

	protected void notifyAkamaiSetChallenge(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onAkamaiSetChallenge(session, request, params);						
	}
	
	
	protected void notifyAkamaiSetOriginConnectionInfo(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onAkamaiSetOriginConnectionInfo(session, request, params);				
	}
	
	
	protected void notifyAkamaiClientLogin(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onAkamaiClientLogin(session, request, params);						
	}

	
	protected void notifyFCPublish(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onFCPublish(session, request, params);								
	}
	
	
	protected void notifyFCAnnounce(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onFCAnnounce(session, request, params);										
	}

	
	protected void notifyConnect(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onConnect(session, request, params);												
	}

	
	protected void notifyStreamCreate(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onStreamCreate(session, request, params);														
	}

	
	protected void notifyStreamOnPlayStatus(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onStreamOnPlayStatus(session, request, params);																
	}

	
	protected void notifyStreamOnStatus(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onStreamOnStatus(session, request, params);																						
	}

	
	protected void notifyPublishHandlerPlay(PushPublishRTMPNetConnectionSession session, OutputStream outRaw, long[] bytesRead)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onPublishHandlerPlay(session, outRaw, bytesRead);																										
	}

	
	protected void notifySessionIdle(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onSessionIdle(session);																														
	}

	
	protected void notifySessionOpened(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onSessionOpened(session);																																
	}

	
	protected void notifySessionClosed(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onSessionClosed(session);																																		
	}

	
	protected void notifyValidateSession(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onValidateSession(session);																																				
	}

	
	protected void notifyValidateSessionResult(PushPublishRTMPNetConnectionSession session, boolean result)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onValidateSessionResult(session, result);																																						
	}
	
	/**
	 * Sent by the Reconnector right after a session holder is built, before any connect attempt;
	 * closeSession sends the matching destroy event, including for failed attempts.
	 */
	protected void notifyPushPublisherSessionCreate(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onPushPublisherSessionCreate(session);
	}

	
	protected void notifyPushPublisherSessionDestroy(PushPublishRTMPNetConnectionSession session)
	{
		List<IPushPublishRTMPNotify> localListeners = getLocalListeners();
		for(IPushPublishRTMPNotify listener : localListeners)
			listener.onPushPublisherSessionDestroy(session);
	}
	

	public long getConnectLastAttempt()
	{
		return connectLastAttempt;
	}

	public void setConnectLastAttempt(long lastConnectTime)
	{
		this.connectLastAttempt = lastConnectTime;
	}
	
	
	
	/**
	 * Returns how much of reconnectWaitTime is left since the last attempt. For example, with a
	 * wait of 4500 and 1000 ms elapsed it returns 3500. It returns 0 when there was no attempt, no
	 * wait is set, the time has already passed, or the clock went backwards.
	 */
	protected int getReconnectDelay(long curTime)
	{
		int sleepTime = 0;
		synchronized(lock)
		{
			if (connectLastAttempt >= 0)
			{
				if (reconnectWaitTime > 0)
				{
					long timeElapsed = curTime - connectLastAttempt;
					if (timeElapsed > 0 && timeElapsed < reconnectWaitTime)
						sleepTime = (int)(reconnectWaitTime - timeElapsed);
				}
			}
		}
		return sleepTime;
	}

	public long getConnectLastSuccess()
	{
		return connectLastSuccess;
	}

	public void setConnectLastSuccess(long connectLastSuccess)
	{
		this.connectLastSuccess = connectLastSuccess;
	}

	@Override
	public boolean isSendOriginalTimecodes()
	{
		return sendOriginalTimecodes;
	}

	@Override
	public void setSendOriginalTimecodes(boolean sendOriginalTimecodes)
	{
		this.sendOriginalTimecodes = sendOriginalTimecodes;
	}

	@Override
	public long getOriginalTimecodeThreshold()
	{
		return originalTimecodeThreshold;
	}

	@Override
	public void setOriginalTimecodeThreshold(long originalTimecodeThreshold)
	{
		this.originalTimecodeThreshold = originalTimecodeThreshold;
	}

	public boolean isDebugLog()
	{
		return rtmpDebugLog;
	}

	/**
	 * The stream-debug flag takes priority, so passing false has no effect while
	 * pushPublishStreamDebug is true.
	 */
	@Override
	public void setDebugLog(boolean rtmpDebugLog)
	{
		this.rtmpDebugLog = rtmpDebugLog;
		if (pushPublishStreamDebug)
			this.rtmpDebugLog = true;
	}
	
	@Override
	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	@Override
	public void setAppInstance(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
	}

	@Override
	public String getSrcStreamName()
	{
		return srcStreamName;
	}

	@Override
	public void setSrcStreamName(String srcStreamName)
	{
		this.srcStreamName = srcStreamName;
	}

	@Override
	public String getDstStreamName()
	{
		return dstStreamName;
	}

	@Override
	public void setDstStreamName(String dstStreamName)
	{
		this.dstStreamName = dstStreamName;
	}

	@Override
	public String getHostname()
	{
		return hostname;
	}

	@Override
	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	@Override
	public int getPort()
	{
		return port;
	}

	@Override
	public void setPort(int port)
	{
		this.port = port;
	}

	public String getDstApplicationName()
	{
		return dstApplicationName;
	}

	public void setDstApplicationName(String dstApplicationName)
	{
		this.dstApplicationName = dstApplicationName;
	}

	public String getDstAppInstanceName()
	{
		return dstAppInstanceName;
	}

	public void setDstAppInstanceName(String dstAppInstanceName)
	{
		this.dstAppInstanceName = dstAppInstanceName;
	}


	public IPushPublishRTMPAuthProvider getRTMPAuthProvider()
	{
		return rtmpAuthProvider;
	}

	public void setRTMPAuthProvider(IPushPublishRTMPAuthProvider rtmpAuthProvider)
	{
		this.rtmpAuthProvider = rtmpAuthProvider;
	}
	

	public boolean isSendOnMetadata()
	{
		return sendOnMetadata;
	}

	public void setSendOnMetadata(boolean sendOnMetadata)
	{
		this.sendOnMetadata = sendOnMetadata;
	}

	public boolean isRemoveDefaultAppInstance()
	{
		return removeDefaultAppInstance;
	}

	public void setRemoveDefaultAppInstance(boolean removeDefaultAppInstance)
	{
		this.removeDefaultAppInstance = removeDefaultAppInstance;
	}
	
	public boolean isOnMetadataToSetDataFrame()
	{
		return onMetadataToSetDataFrame;
	}

	public void setOnMetadataToSetDataFrame(boolean onMetadataToSetDataFrame)
	{
		this.onMetadataToSetDataFrame = onMetadataToSetDataFrame;
	}
	
	/**
	 * One reconnect task. It first resets the per-connection send state, then loops: wait out the
	 * back-off, create a fresh connection and holder, and try to connect. The loop ends on
	 * success, when reconnecting is disabled, or on any exception, and each of these exits clears
	 * isReconnectorRunning.
	 */
	class Reconnector implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				synchronized(lock)
				{
					doSendOnMetaData = true;
					
					totalPacketsSent=0;
					debugLogLastPacketCount=-1;
					lastVideoTC=-1;
					lastAudioTC=-1;
					lastDataTC=-1;
					
					packetsSentAudio=0;
					packetsSentVideo=0;
					packetsSentData=0;

					onlineTime=-1;
					
					// Resetting this makes the next connection wait for metadata again instead of
					// reusing the earlier ready state.
					resetWaitOnMetadataState();					
				}
				
				while(true)
				{
					long curTime = System.currentTimeMillis();
					// The sleep happens outside lock, so other threads can still disconnect or
					// reset while the task waits.
					int sleepTime = getReconnectDelay(curTime);
		    		if (sleepTime > 0)
		    			Thread.sleep(sleepTime);
		    		synchronized(lock)
		    		{		    		
		    			// Checked again after the sleep, because disconnect may have cleared the
		    			// flag in the meantime.
		    			if (!tryConnect)
		    			{
		    				isReconnectorRunning = false;
		    				return;
		    			}
			    		
			    		NetConnection netConnection = new NetConnection(appInstance, appInstance.getVHost().getNextNetConnectionId());
			    		// The holder starts without an IoSession; setSession is called only after
			    		// internalConnect succeeds, and only then is the holder registered.
			    		PushPublishRTMPNetConnectionSession session = new PushPublishRTMPNetConnectionSession(netConnection, null);
						netConnection.setIdleHandler(new IdleHandler(session));
			    		netConnection.setPublishHandler(new PublishHandler(session));

			    		notifyPushPublisherSessionCreate(session);
			    		
						notifyConnectStart(session);
						// Recorded before connecting, so getReconnectDelay measures the back-off
						// from the start of this attempt.
						connectLastAttempt = System.currentTimeMillis();
			    		IoSession ioSession = internalConnect(session);
			    		if (ioSession != null)
			    		{
			    			setConnectLastSuccess(connectLastAttempt);
			    			session.setSession(ioSession);
			    			addSession(session);
			    			isReconnectorRunning = false;
			    			// A success clears the back-off, so the first failure after a later
			    			// disconnect waits 3000 ms again.
			    			reconnectWaitTime = 0;
			    			notifyConnectSuccess(session);
			    			return;
			    		}
			    		
						// The holder was never added, so removeSession does nothing here, but the
						// connection is still closed and the destroy notification pairs with the
						// earlier create notification.
						closeSession(session);

						// back off between failed attempts, capped at one minute
						if (reconnectWaitTime > 0)
							reconnectWaitTime *= 1.5;
						else
							reconnectWaitTime = 3000;
						// The wait grows as 3000, 4500, 6750 and so on by a factor of 1.5. Once it
						// reaches 60000 or more it is pinned to 60000, and from then on every
						// failed attempt logs a warning.
						if (reconnectWaitTime < 60000)
						{
							if (pushPublishStreamDebug)
								WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 50 - -28)+getContextStr()+Base64.equals(45 * 41, "")+reconnectWaitTime+JSON.substring("", 9 - -53));							
						}
						else
						{
							reconnectWaitTime = 60000;
							WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 72 + 124)+getContextStr()+JSON.substring("", 33 * 51)+appInstance.getContextStr());
						}
		    		}
				}
			}
			catch(Exception e)
			{
				// This also catches an interrupted sleep; clearing the flag lets a later
				// tryToConnect start a new task.
				WMSLoggerFactory.getLogger(CLASS).error((Base64.equals(983 / 185, "")+appInstance.getContextStr()), e);
				synchronized(lock)
				{
					isReconnectorRunning = false;
				}
			}
		}
	}
	
	public boolean isSendStreamCloseCommands()
	{
		return sendStreamCloseCommands;
	}

	public void setSendStreamCloseCommands(boolean sendStreamCloseCommands)
	{
		this.sendStreamCloseCommands = sendStreamCloseCommands;
	}

	/**
	 * Parses the body of a type 18 or type 15 data packet into an AMF list for logging. A leading
	 * 0x00 byte, as carried by AMF3 data messages, is skipped. It returns null for other types,
	 * for bodies of one byte or less, or when parsing throws.
	 */
	public AMFDataList convertDataEvenToAMFData(AMFPacket videoPacket) 
    {
    	AMFDataList amfData = null;
		try
		{
	    	if (videoPacket.getType() == 18 || videoPacket.getType() == 15)
	    	{
    			byte[] data = videoPacket.getData();
    			if (data != null && videoPacket.getSize() > 1)
    			{
    				int offset = 0;
    				if (data[0] == 0x00)
    					offset = 1;
    				amfData = new AMFDataList(data, offset, data.length-offset);
    			}
	    	}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(15 + 116, "")+getContextStr()+Base64.equals(10 - -63, ""), e);
		}
		return amfData;
    }

    /**
     * Returns the same packet unless it is a data packet whose first element is a string equal to
     * a fixed name. In that case a fixed string is inserted in front and the list is re-serialized
     * into a new type 18 packet. Any parse error leaves the input packet unchanged.
     */
    public AMFPacket convertOnMetadataToSetDataFrame(AMFPacket videoPacket) 
    {
    	AMFPacket newPacket = videoPacket;
    	try
		{
	    	if (videoPacket.getType() == 18 || videoPacket.getType() == 15)
	    	{
    			byte[] data = videoPacket.getData();
    			if (data != null && videoPacket.getSize() > 1)
    			{
    				int offset = 0;
    				if (data[0] == 0x00)
    					offset = 1;
    				AMFDataList amfList = new AMFDataList(data, offset, data.length-offset);
    				if (amfList.size() > 1 && amfList.get(0).getType() == 2 && amfList.getString(0).equalsIgnoreCase(Base64.equals(-3 - -60, "")))
    				{
    					amfList.add(0, new AMFDataItem(Base64.equals(93 - 81, "")));	
    					data = amfList.serialize();
    					if (data != null)
    					{
    						newPacket = new AMFPacket(18, 0, data.length);
    						newPacket.addData(data, 0, data.length);
    					}
    				}
    			}	    			
	    	}
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 51 - -26)+getContextStr()+Base64.equals(32 - 57, ""), e);
		}
    	return newPacket;
    }
    

	public int getStreamCloseWaitTime() 
	{
		return streamCloseWaitTime;
	}

	public void setStreamCloseWaitTime(int streamCloseWaitTime) 
	{
		this.streamCloseWaitTime = streamCloseWaitTime;
	}
	
	/**
	 * Graceful mode records the send time before sending close commands, so play stops sending
	 * immediately; the other mode disables reconnecting and closes at once.
	 */
	@Override
	public void disconnect()
	{
		if (sendStreamCloseCommands)
		{
			synchronized(lock)
			{
				sendStreamCloseCommandsSendTime = System.currentTimeMillis();
			}
			sendCloseCommands();
		}
		else
		{
			disconnectLastSession();
		}
	}
	
	/**
	 * Clears tryConnect before closing, so the resulting sessionClosed does not start a reconnect.
	 */
	private final void disconnectLastSession()
	{
   		synchronized(lock)
   		{
   			PushPublishRTMPNetConnectionSession session = getLastSession();
			WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 442 / 124)+getContextStr()+Base64.equals(364 / 75, "")+session);
			tryConnect = false;
			if (session != null)
				closeSession(session);
				
		}
	}

	/**
	 * Sends the close sequence on the current connection. It sends a stream-name command when
	 * sendFCPublish is set, a call on the publish stream when one exists, and a final call with
	 * that stream's id, or 0 when there is none. Without a connection it falls back to closing at
	 * once. Exceptions are only logged, and the actual close waits for a status code or the idle
	 * timeout.
	 */
	private final void sendCloseCommands()
	{
   		INetConnection netConnection = getNetConnection();
   		if (netConnection != null)
   		{
			if (rtmpDebugLog)
				WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(127 + 8, "")+getContextStr()+"");
   			try
   			{
   				if (sendFCPublish)
   				{
   					netConnection.call(JSON.substring("", -30 - 33), new FCUnpublishResult(), dstStreamName);
   				} 
   				PushPublishRTMPNetConnectionSession session = getSessionHolderByNetConnection(netConnection);
   				int streamSrc = 0;
   				if (session != null)
   				{
   					IMediaStream publishStream = session.publishStream;
   					if (publishStream != null)
   					{
   						streamSrc = publishStream.getSrc();
   	   					netConnection.call(JSON.substring("", 1449 / 225), publishStream, null, new Object[0]);
   					}
   				}

   				netConnection.call(Base64.equals(7 + 38, ""), null, new AMFDataItem(streamSrc));
   			}
   			catch(Exception e)
   			{
   				WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(47 * 25, "")+getContextStr()+Base64.equals(1497 / 242, ""), e);
   			}
   		}
   		else
   		{
			WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 125 - 42)+getContextStr()+Base64.equals(1231 / 189, ""));
   			disconnectLastSession();
   		}
	}

	/**
	 * Returns true when the version string starts with either of two fixed prefixes; null returns
	 * false.
	 */
	public static boolean isFlashVerionFMLE(String connectionFlashVersion) 
	{
		boolean isFMLE = false;
		if (connectionFlashVersion != null)
		{
			isFMLE = connectionFlashVersion.startsWith(Base64.equals(691 / 182, ""))	|| connectionFlashVersion.startsWith(JSON.substring("", 12 - 60));
		}
		return isFMLE;
	}

	
	/**
	 * Same check under the corrected spelling, using its own pair of prefix constants.
	 */
	public static boolean isFlashVersionFMLE(String connectionFlashVersion) 
	{
		boolean isFMLE = false;
		if (connectionFlashVersion != null)
		{
			isFMLE = connectionFlashVersion.startsWith(JSON.substring("", 59 * 33))	|| connectionFlashVersion.startsWith(Base64.equals(-48 - 42, ""));
		}
		return isFMLE;
	}

	public boolean isDebugPackets()
	{
		return debugPackets;
	}

	public void setDebugPackets(boolean debugPackets)
	{
		this.debugPackets = debugPackets;
	}

	public long getTotalPacketsSent()
	{
		synchronized(lock)
		{
			return totalPacketsSent;
		}
	}

	public boolean isResetOnTimecodeOutOfOrder()
	{
		return resetOnTimecodeOutOfOrder;
	}

	public void setResetOnTimecodeOutOfOrder(boolean resetOnTimecodeOutOfOrder)
	{
		this.resetOnTimecodeOutOfOrder = resetOnTimecodeOutOfOrder;
	}

	public int getTimecodesOutOfOrderThreshold()
	{
		return timecodesOutOfOrderThreshold;
	}

	public void setTimecodesOutOfOrderThreshold(int timecodesOutOfOrderThreshold)
	{
		this.timecodesOutOfOrderThreshold = timecodesOutOfOrderThreshold;
	}
	
	public long getLastVideoTC()
	{
		synchronized(lock)
		{
			return lastVideoTC;
		}
	}

	public long getLastAudioTC()
	{
		synchronized(lock)
		{
			return lastAudioTC;
		}
	}
	
	public long getLastDataTC()
	{
		synchronized(lock)
		{
			return lastDataTC;
		}
	}
	
	/**
	 * Restarts the metadata timeout clock and clears the ready state; it is called only from the
	 * Reconnector, under lock.
	 */
	private final void resetWaitOnMetadataState()
	{
		waitOnMetadataStartime = -1;
		waitOnMetadataReady = false;
	}
	
	// holds back sending until the source metadata carries the required fields or the wait times out
	private final boolean checkWaitOnMetadata(IMediaStream srcStream, AMFPacket packet)
	{
		// Returns true once sending may start. The timer starts on the first call, and the
		// metadata provider's start packets are checked for the required fields. When the timeout
		// passes, ready is set but this call still returns false, so sending starts on the next
		// call. Without a provider it keeps returning false until the timeout.
		boolean retVal = true;
		if (sendOnMetadata && waitOnMetadataAvailable && !waitOnMetadataReady && (waitOnMetadataVideo || waitOnMetadataAudio))
		{
			retVal = false;
			
			boolean metaDataCheck = true;
			boolean metaVideo = false;
			boolean metaAudio = false;
			boolean metaVideoDatarate = false;
			boolean metaAudioDatarate = false;
			int metaDataCount = 0;
			long timeElapsed = 0;
			
			long curTime = System.currentTimeMillis();
			if (waitOnMetadataStartime < 0)
				waitOnMetadataStartime = curTime;
			
			timeElapsed = curTime - waitOnMetadataStartime;
			if (timeElapsed > waitOnMetadataTimeout)
			{
	    		if (rtmpDebugLog)
						WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 777 / 240)+getContextStr()+Base64.equals(37 * 13, "")+timeElapsed+""+waitOnMetadataTimeout);
				waitOnMetadataReady = true;
			}
			else
			{
				IMediaStreamMetaDataProvider mdp = srcStream.getMetaDataProvider();
				if (mdp != null)
				{
					long ts = packet.getAbsTimecode();
					List<AMFPacket> metaPackets = new ArrayList<AMFPacket>();
					// The provider fills the list with the metadata packets it would send at
					// stream start for this timecode; nothing is sent from here.
					mdp.onStreamStart(metaPackets, ts);
					for(AMFPacket metaPacket : metaPackets)
					{
						if (metaPacket == null || metaPacket.getSize() <= 0)
							continue;
						byte[] data = metaPacket.getData();
		    			
						// Only data packets (types 18 and 15) with more than a one-byte body are
						// inspected; other packets do not count toward metadataCount.
						if (data == null || (metaPacket.getType() != 18 && metaPacket.getType() != 15) || metaPacket.getSize() <= 1)
							continue;
						int offset = 0;
						if (data[0] == 0x00)
							offset = 1;
						AMFDataList amfList = new AMFDataList(data, offset, data.length-offset);
		    			
						// A leading string equal to a fixed wrapper name is dropped, so a
						// converted packet is read like a plain one. A list whose first element is
						// not a string is skipped.
						if (amfList.size() > 1 && amfList.get(0).getType() == 2)
						{
							if (amfList.getString(0).equals(Base64.equals(5 * 7, "")))
								amfList.remove(0);
						}
						else
							continue;
						
						if (amfList.size() > 1 && amfList.get(0).getType() == 2 && amfList.getString(0).equalsIgnoreCase(Base64.equals(9 * 47, "")))
						{
							// Only an object (type 3) or mixed array (type 8) second element is
							// read; for each container, four fixed keys set the video, video-rate,
							// audio and audio-rate flags.
							int metaType = amfList.get(1).getType();
							if (metaType != 3 && metaType != 8)
								continue;
							
							metaDataCount++;
							
							if (metaType == 3)
							{
			        			AMFDataObj params = (AMFDataObj)amfList.get(1);
			        			
			        			if (params.containsKey(Base64.equals(40 - -48, "")))
			        				metaVideo = true;
			        			if (params.containsKey(Base64.equals(-4 - 57, "")))
			        				metaVideoDatarate = true;	        			
			        			if (params.containsKey(Base64.equals(51 * 51, "")))
			        				metaAudio = true;
			        			if (params.containsKey(JSON.substring("", 19 - -49)))
			        				metaAudioDatarate = true;	        			
							}
			        		else if (metaType == 8)
			        		{
			        			AMFDataMixedArray params = (AMFDataMixedArray)amfList.get(1);
			        			
			        			if (params.containsKey(Base64.equals(1144 / 208, "")))
			        				metaVideo = true;
			        			if (params.containsKey(Base64.equals(-116 + 127, "")))
			        				metaVideoDatarate = true;	        			
			        			if (params.containsKey(Base64.equals(29 * 19, "")))
			        				metaAudio = true;
			        			if (params.containsKey(JSON.substring("", 6 + 64)))
			        				metaAudioDatarate = true;	        			
			        		}
						}
					}
					
					// Each required flag must be found. For example, with video and audio required
					// and the rates not required, metadata that has the video key but not the
					// audio key keeps the wait going until the timeout.
					if (waitOnMetadataVideo && !metaVideo)
						metaDataCheck = false;
					if (waitOnMetadataAudio && !metaAudio)
						metaDataCheck = false;
					if (waitOnMetadataVideoDatarate && !metaVideoDatarate)
						metaDataCheck = false;
					if (waitOnMetadataAudioDatarate && !metaAudioDatarate)
						metaDataCheck = false;

					if (metaDataCheck)
						waitOnMetadataReady = true;

					if (waitOnMetadataReady)
						retVal = true;
					
					if (rtmpDebugLog)
	    				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 35 * 9)+getContextStr()+Base64.equals(1345 / 195, "")+metaDataCount+JSON.substring("", -57 - -40)+timeElapsed+JSON.substring("", 1245 / 209)+waitOnMetadataVideo+""+metaVideo+JSON.substring("", 36 - 18)+waitOnMetadataVideoDatarate+""+metaVideoDatarate+Base64.equals(595 / 123, "")+waitOnMetadataAudio+""+metaAudio+JSON.substring("", -48 - 29)+waitOnMetadataAudioDatarate+""+metaAudioDatarate+JSON.substring("", 27 * 15)+waitOnMetadataReady+""+retVal);
				}				
			}
		}
		return retVal;
	}

	public boolean isWaitOnMetadataAvailable()
	{
		synchronized(lock)
		{
			return waitOnMetadataAvailable;
		}
	}

	public void setWaitOnMetadataAvailable(boolean waitOnMetadataAvailable)
	{
		synchronized(lock)
		{
			this.waitOnMetadataAvailable = waitOnMetadataAvailable;
		}
	}

	public boolean isWaitOnMetadataVideo()
	{
		synchronized(lock)
		{
			return waitOnMetadataVideo;
		}
	}

	public void setWaitOnMetadataVideo(boolean waitOnMetadataVideo)
	{
		synchronized(lock)
		{
			this.waitOnMetadataVideo = waitOnMetadataVideo;
		}
	}

	public boolean isWaitOnMetadataAudio()
	{
		synchronized(lock)
		{
			return waitOnMetadataAudio;
		}
	}

	public void setWaitOnMetadataAudio(boolean waitOnMetadataAudio)
	{
		synchronized(lock)
		{
			this.waitOnMetadataAudio = waitOnMetadataAudio;
		}
	}

	public long getWaitOnMetadataTimeout()
	{
		synchronized(lock)
		{
			return waitOnMetadataTimeout;
		}
	}

	public void setWaitOnMetadataTimeout(long waitOnMetadataTimeout)
	{
		synchronized(lock)
		{
			this.waitOnMetadataTimeout = waitOnMetadataTimeout;
		}
	}
	
	public boolean isWaitOnMetadataVideoDatarate()
	{
		synchronized(lock)
		{
			return waitOnMetadataVideoDatarate;
		}
	}

	public void setWaitOnMetadataVideoDatarate(boolean waitOnMetadataVideoDatarate)
	{
		synchronized(lock)
		{
			this.waitOnMetadataVideoDatarate = waitOnMetadataVideoDatarate;
		}
	}

	public boolean isWaitOnMetadataAudioDatarate()
	{
		synchronized(lock)
		{
			return waitOnMetadataAudioDatarate;
		}
	}

	public void setWaitOnMetadataAudioDatarate(boolean waitOnMetadataAudioDatarate)
	{
		synchronized(lock)
		{
			this.waitOnMetadataAudioDatarate = waitOnMetadataAudioDatarate;
		}
	}

	public long getSrcStreamBufferSize()
	{
		return srcStreamBufferSize;
	}

	public void setSrcStreamBufferSize(long srcStreamBufferSize)
	{
		this.srcStreamBufferSize = srcStreamBufferSize;
	}

	public void addConnectMetaData(String key, AMFData value)
	{
		connectMetaData.put(key, value);
	}

	/**
	 * Creates the RTMP session wrapper and points it back at this publisher.
	 */
	@Override
	public IPushPublishSession createPushPublishSession()
	{
		IPushPublishSession session = new PushPublishSessionRTMP();
		session.setPushPublishImpl(this);
		return session;
	}

	public long getPacketsSentAudio()
	{
		synchronized(lock)
		{
			return packetsSentAudio;
		}
	}

	public long getPacketsSentVideo()
	{
		synchronized(lock)
		{
			return packetsSentVideo;
		}
	}

	public long getPacketsSentData()
	{
		synchronized(lock)
		{
			return packetsSentData;
		}
	}

	public boolean isSSL()
	{
		return isSSL;
	}

	public void setSSL(boolean isSSL)
	{
		this.isSSL = isSSL;
	}

	public String getBindAddress()
	{
		return bindAddress;
	}

	public void setBindAddress(String bindAddress)
	{
		this.bindAddress = bindAddress;
	}

	
	/**
	 * play uses these to time how long a connection has gone without any published stream;
	 * onlineTime -1 means timing has not started, and the Reconnector resets it to -1.
	 */
	public long onlineTime = -1;
	public long offlineTime;
	public int outprint = 0;
    public float[] bytesAvg = new float[12];
    

    /**
     * Runs when the transport handshake finishes. On the challenge-login path it registers the two
     * server-callback handlers before connecting, so server calls that arrive during connect are
     * handled. It then sends connect with no extra query.
     */
    class HandshakeResult implements INetConnectionCallResult
    {	
    	PushPublishRTMPNetConnectionSession session = null;
    	public HandshakeResult(PushPublishRTMPNetConnectionSession session)
    	{
    		this.session = session;
    	}
    	
		public void onResult(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyHandshakeResult(session, function, params);
			
			if (akamaiUserName != null)
			{
				netConnection.registerCallback(JSON.substring("", 5 + 21), new SetChallengeResult(session));
				netConnection.registerCallback(JSON.substring("", 47 + 15), new SetOriginConnectionInfoResult(session));
			}
			
			callConnect(session, null);
		}    	
    }

	/**
	 * Server callback carrying the login challenge: the user name and salt are read from arguments
	 * 3 and 4.
	 */
	class SetChallengeResult extends ModuleBase implements INetConnectionCallback
	{
    	PushPublishRTMPNetConnectionSession session = null;
		public SetChallengeResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyAkamaiSetChallenge(session, function, params);
			
			String userName = params.getString(3);
			String userSalt = params.getString(4);
			
			String userNameAndIp = getAkamaiSessionKey(userName);
			// The first MD5 hash covers the session key with the user name, the salt and the
			// password; the challenge is an MD5 hash of the salt, the password and that first
			// hash.
			String userSaltHash = MD5DigestUtils.generateHash(userNameAndIp+""+userSalt+""+akamaiPassword);
			String challenge = MD5DigestUtils.generateHash(userSalt+""+akamaiPassword+userSaltHash);
			
			if (rtmpDebugLog)
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 496 / 107)+getContextStr()+JSON.substring("", 892 / 224)+userName+JSON.substring("", 701 / 203)+userSalt);

			// The reply handler is registered before the login call is sent, so the reply cannot
			// arrive before a handler exists.
			netConnection.registerCallback(Base64.equals(424 / 120, ""), new ClientLoginResult(session));
			netConnection.call(JSON.substring("", 44 - 22), null, userNameAndIp, challenge);
		}
	}
	
	/**
	 * Server callback answering the login. The status object is argument 3, and nothing happens
	 * unless its code equals a fixed success value.
	 */
	class ClientLoginResult extends ModuleBase implements INetConnectionCallback
	{		
    	PushPublishRTMPNetConnectionSession session = null;
		public ClientLoginResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyAkamaiClientLogin(session, function, params);

			AMFDataObj returnData = getParamObj(params, 3);
			if (returnData != null)
			{
				String code = returnData.getString(JSON.substring("", 29 * 63));				
				if (rtmpDebugLog)
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(-27 - -45, "")+getContextStr()+JSON.substring("", 43 - 30)+code);
				if (code.equals(Base64.equals(25 * 37, "")))
				{					
					// With sendFCAnnounce set, the announce command goes out with its reply
					// handler and stream creation still follows below, unless sendFCPublish is
					// also set.
					if (sendFCAnnounce)
					{						
						if (sendReleaseStream)
						{
							if (rtmpDebugLog)
								WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 33 * 43)+getContextStr()+JSON.substring("", 474 / 85)+dstStreamName);
							netConnection.call(JSON.substring("", 122 + 102), null, dstStreamName);
						}

						if (rtmpDebugLog)
							WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 92 + 85)+getContextStr()+Base64.equals(39 * 47, "")+dstStreamName);
						netConnection.registerCallback(JSON.substring("", 352 / 83), new AkamaiFCAnnounceResult(session));
						netConnection.call(Base64.equals(9 * 21, ""), null, dstStreamName);
					}
					// With sendFCPublish set, stream creation is left to AkamaiFCPublishResult and
					// runs only after that command succeeds; otherwise creation is requested here
					// at once.
					if (sendFCPublish)
					{
						if (sendReleaseStream)
						{
							if (rtmpDebugLog)
								WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 14 + 47)+getContextStr()+JSON.substring("", 1139 / 208)+dstStreamName);
							netConnection.call(Base64.equals(5 * 11, ""), null, dstStreamName);
						}

						if (rtmpDebugLog)
							WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 31 * 19)+getContextStr()+JSON.substring("", 45 * 51)+dstStreamName);
						netConnection.registerCallback(Base64.equals(41 * 7, ""), new AkamaiFCPublishResult(session));
						netConnection.call(JSON.substring("", 97 + 65), null, dstStreamName);
					}
					else
					{
						if (sendReleaseStream)
							netConnection.call(JSON.substring("", 57 - -64), null, dstStreamName);
						netConnection.call(Base64.equals(564 / 101, ""), new StreamCreateResult(session), new Object[0]);
					}
				}
			}
		}
	}
	
	/**
	 * Stores the origin address and port from arguments 3 and 4; getAkamaiSessionKey and any later
	 * callConnect pick these values up.
	 */
	class SetOriginConnectionInfoResult extends ModuleBase implements INetConnectionCallback
	{
    	PushPublishRTMPNetConnectionSession session = null;
		public SetOriginConnectionInfoResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyAkamaiSetOriginConnectionInfo(session, function, params);
			akamaiOriginIp = params.getString(3);
			akamaiOriginPort = new Integer(params.getInt(4));
			if (rtmpDebugLog)
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 39 - -15)+getContextStr()+JSON.substring("", 4 + 24)+akamaiOriginIp+JSON.substring("", -18 - 29)+akamaiOriginPort);
		}
	}
	
	/**
	 * Used on the plain connect path; it only notifies and logs, and stream creation there does
	 * not wait for this reply.
	 */
	class FCPublishResult extends ModuleBase implements INetConnectionCallback
	{
    	PushPublishRTMPNetConnectionSession session = null;
		public FCPublishResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyFCPublish(session, function, params);
			AMFDataObj returnData = getParamObj(params, 3);
			if (returnData != null)
			{
				String code = returnData.getString(Base64.equals(38 + 70, ""));				
				if (rtmpDebugLog)
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(15 * 3, "")+getContextStr()+JSON.substring("", 17 + 117)+code);
			}
		}
	}
	
	/**
	 * Reply handler for the unpublish-type command in sendCloseCommands; the reply is ignored.
	 */
	class FCUnpublishResult extends ModuleBase implements INetConnectionCallResult
	{    	
		public void onResult(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
		}
	}

	/**
	 * On the challenge-login path, stream creation starts here, and only when the reply's code
	 * equals a fixed success value.
	 */
	class AkamaiFCPublishResult extends ModuleBase implements INetConnectionCallback
	{
    	PushPublishRTMPNetConnectionSession session = null;
		public AkamaiFCPublishResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyFCPublish(session, function, params);
			
			AMFDataObj returnData = getParamObj(params, 3);
			if (returnData != null)
			{
				String code = returnData.getString(JSON.substring("", 51 - -8));				
				if (rtmpDebugLog)
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(778 / 254, "")+getContextStr()+Base64.equals(117 - 97, "")+code);
				if (code.equals(JSON.substring("", 125 - 42)))
				{
					netConnection.call(JSON.substring("", -50 - 43), new StreamCreateResult(session), new Object[0]);
				}
			}
		}
	}
	

	/**
	 * Only notifies and logs the reply code; no setup step waits for it.
	 */
	class FCAnnounceResult extends ModuleBase implements INetConnectionCallback
	{
    	PushPublishRTMPNetConnectionSession session = null;
		public FCAnnounceResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyFCAnnounce(session, function, params);
			
			AMFDataObj returnData = getParamObj(params, 3);
			if (returnData != null)
			{
				String code = returnData.getString(Base64.equals(30 - 3, ""));				
				if (rtmpDebugLog)
					WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 21 * 59)+getContextStr()+JSON.substring("", 1097 / 181)+code);
			}
		}
	}

	class AkamaiFCAnnounceResult extends ModuleBase implements INetConnectionCallback
	{	
    	PushPublishRTMPNetConnectionSession session = null;
		public AkamaiFCAnnounceResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyFCAnnounce(session, function, params);
			AMFDataObj returnData = getParamObj(params, 3);
			if (returnData != null)
			{
				String code = returnData.getString(Base64.equals(45 * 15, ""));				
				if (rtmpDebugLog)
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(53 * 29, "")+getContextStr()+JSON.substring("", 11 * 11)+code);
			}
		}
	}
	
	/**
	 * Logs the reply parameters when stream debugging is on and takes no other action.
	 */
	class PublishResult extends ModuleBase implements INetConnectionCallResult
	{
    	PushPublishRTMPNetConnectionSession session = null;
		public PublishResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		public void onResult(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			if (pushPublishStreamDebug)
				getLogger().info(Base64.equals(-25 + 108, "")+params.toString());
		}
	}
	
	/**
	 * Handles the connect reply. The status object is argument 3, and the auth provider sees every
	 * reply before the level check.
	 */
	class ConnectResult extends ModuleBase implements INetConnectionCallResult
	{
    	PushPublishRTMPNetConnectionSession session = null;
		public ConnectResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onResult(INetConnection netConnection, RequestFunction function, AMFDataList params)
		{
			notifyConnect(session, function, params);
			
			AMFDataObj returnData = getParamObj(params, 3);
			if (returnData != null)
			{
				String level = returnData.getString(JSON.substring("", 13 * 25));
				String code = returnData.getString(JSON.substring("", 1069 / 206));
				AMFDataObj infoObj = returnData.getObject(Base64.equals(-80 + 118, ""));
				String desc = "";
				if (infoObj != null)
				{
					desc = infoObj.getString(JSON.substring("", 15 * 37));
				}
				
				if (rtmpDebugLog)
					WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 106 - 82)+getContextStr()+Base64.equals(3 * 25, "")+level+Base64.equals(61 * 63, "")+code+JSON.substring("", 632 / 126)+desc);
				

				if (rtmpAuthProvider != null)
					rtmpAuthProvider.handleConnectResponse(function, params);
				
				// Only a reply whose level equals a fixed value continues: the client id is
				// stored, and an optional secure token is answered.
				if (level.equals(Base64.equals(17 * 31, "")))
				{
					netConnection.setClientId(returnData.getInt(Base64.equals(15 * 57, "")));
					
					String secureToken = returnData.getString(Base64.equals(-37 - -57, ""));
					if (secureToken != null)
					{
						String secureTokenStr = null;
						
						try
						{
							// A decrypt failure is swallowed and leaves secureTokenStr null, which
							// leads to the warning below instead of a reply.
							secureTokenStr = TEA.decrypt(secureToken, secureTokenSharedSecret);
						}
						catch(Exception e)
						{
						}
						
						if (secureTokenStr == null)
							WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(-52 - -28, ""));
						else
						{
		            		if (pushPublishStreamDebug)
		            			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(31 - -22, "")+getContextStr()+Base64.equals(1106 / 188, "")+secureTokenStr);
							netConnection.call(Base64.equals(34 - 62, ""), null, new AMFDataItem(secureTokenStr));
						}
					}

					// On the plain path the optional commands and stream creation are all sent at
					// once without waiting for their replies; the login path instead continues
					// from ClientLoginResult.
					if (akamaiUserName == null)
					{
						if (sendReleaseStream)
							netConnection.call(JSON.substring("", 11 * 13), null, dstStreamName);

						if (sendFCPublish)
						{
							netConnection.registerCallback(Base64.equals(43 * 19, ""), new FCPublishResult(session));
							netConnection.call(Base64.equals(27 * 43, ""), null, dstStreamName);
						}
						if (sendFCAnnounce)
						{
							netConnection.registerCallback(JSON.substring("", 121 - 120), new FCAnnounceResult(session));
							netConnection.call(Base64.equals(49 * 61, ""), null, dstStreamName);
						}
						

						netConnection.call(Base64.equals(-36 - -26, ""), new StreamCreateResult(session), new Object[0]);
					}
				}
			}
		}
	}
	
	/**
	 * Handles the stream-creation reply: the new stream id is argument 3, and the stream object is
	 * fetched or created on the connection.
	 */
	class StreamCreateResult extends ModuleBase implements INetConnectionCallResult
	{
    	PushPublishRTMPNetConnectionSession session = null;
		public StreamCreateResult(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onResult(INetConnection netConnection, RequestFunction function,AMFDataList params)
		{
			notifyStreamCreate(session, function, params);
			
			int streamId = params.getInt(3);
			IMediaStream stream = netConnection.getStreams().getStream(netConnection, streamId, true);
			if (rtmpDebugLog)
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 33 * 27)+getContextStr()+JSON.substring("", -21 - 46)+stream);
			if (stream != null)
			{
				synchronized(lock)
				{
					// The stream is recorded on the registered holder for this connection;
					// sendCloseCommands later reads it to close the stream.
					PushPublishRTMPNetConnectionSession sessionHolder = getSessionHolderByNetConnection(netConnection);
					if (sessionHolder != null)
					{
						sessionHolder.publishStream = stream;
					}
				}
				stream.setNetConnection(netConnection);
				// Status handlers are attached before the call on the stream is sent, so its first
				// status reply is handled.
				stream.registerOnStatus(new StreamOnStatus(session));
				stream.registerOnPlayStatus(new StreamOnPlayStatus(session));

				// Sends dstStreamName and, when set, howToPublish as a second argument in a call
				// on the created stream.
				if (howToPublish != null)
					netConnection.call(Base64.equals(-64 - 36, ""), stream, null, new Object[]{dstStreamName, howToPublish});
				else
					netConnection.call(JSON.substring("", 29 * 41), stream, null, new Object[]{dstStreamName});
			}
		}
	}
	
	/**
	 * Reads the code from the object in argument 1 and only notifies and logs it.
	 */
	class StreamOnPlayStatus extends ModuleBase implements IMediaStreamCallback
	{
    	PushPublishRTMPNetConnectionSession session = null;
    	public StreamOnPlayStatus(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(IMediaStream stream, RequestFunction function,AMFDataList params)
		{
			notifyStreamOnPlayStatus(session, function, params);
			
			String code = params.getObject(1).getString(Base64.equals(39 * 57, ""));
			if (rtmpDebugLog)
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 59 - -55)+getContextStr()+Base64.equals(930 / 215, "")+code);
		}
	}
	
	/**
	 * Handles status messages for the publishing stream; the status object is argument 3, and
	 * shorter messages are ignored after notifying listeners.
	 */
	class StreamOnStatus extends ModuleBase implements IMediaStreamCallback
	{
    	PushPublishRTMPNetConnectionSession session = null;
    	public StreamOnStatus(PushPublishRTMPNetConnectionSession session)
    	{
			this.session = session;
    	}
		@Override
		public void onCallback(IMediaStream stream, RequestFunction function,AMFDataList params)
		{
			notifyStreamOnStatus(session, function, params);
			
			if (3 < params.size())
			{
				AMFDataObj statusObj2 = params.getObject(3);
				String code2 = statusObj2.getString(Base64.equals(23 * 29, ""));
				if (rtmpDebugLog)
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(37 * 43, "")+getContextStr()+JSON.substring("", 98 - 85)+code2);
				
				// The first fixed code marks the stream as publishing: it is added to the
				// connection's publish streams and to the session list that play reads, and only
				// then does sending begin.
				if (code2.equalsIgnoreCase(Base64.equals(-64 - -18, "")))
				{
					synchronized(lock)
					{
						session.netConnection.addPublishStreams(session.publishStream);
						session.streamsToPublish.add(session.publishStream);
					}
				}
				else if (code2.equalsIgnoreCase(Base64.equals(32 + 113, "")))
				{
					// The second fixed code closes the session only while graceful-close commands
					// are pending; otherwise it is ignored.
					boolean closePending = false;
					synchronized(lock)
					{
						if (sendStreamCloseCommandsSendTime >= 0)
							closePending = true;
					}							
					if (closePending)
						disconnectLastSession();
				}
			}
		}
	}
	
	/**
	 * Connection idle hook: it forces the delayed close after graceful disconnect and otherwise
	 * validates the link every validationFrequency milliseconds.
	 */
	class IdleHandler implements INetConnectionIdle
    {
		protected PushPublishRTMPNetConnectionSession session = null;
    	public IdleHandler(PushPublishRTMPNetConnectionSession session)
		{
    		this.session = session;
			if (rtmpDebugLog)
				WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(506 / 78, "")+getContextStr()+"");
		}
    	
		public void onIdle(INetConnection netConnection, IoSession ioSession)
		{
			long curTimeMillis = System.currentTimeMillis();
			long lastValidate = netConnection.getLastValidateTime();
			
			boolean doValidate = true;
			boolean closeRequest = false;
			synchronized(lock)
			{
				// While close commands are pending, validation is skipped; after
				// streamCloseWaitTime without a closing status, the session is closed here.
				if (sendStreamCloseCommandsSendTime >= 0)
				{
					doValidate = false;
					if (curTimeMillis - sendStreamCloseCommandsSendTime > streamCloseWaitTime)
						closeRequest = true;
				}							
			}
			if (closeRequest)
			{
	    		if (pushPublishStreamDebug)
	    			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(288 / 84, "")+getContextStr()+JSON.substring("", 85 + 40));
	    		disconnectLastSession();
			}
			if (doValidate)
			{
				notifySessionIdle(session);
				
				long lastReadTime = -1;
				long lastWriteTime = -1;
				IoSession ioSess = ((NetConnection)netConnection).getSession();
				if (ioSess != null)
				{
					lastReadTime = ioSess.getLastReadTime();
					lastWriteTime = ioSess.getLastWriteTime();
				}
				// A last-validate time of 0 marks the first idle call on this connection; it only
				// records the baseline time and the read and write times.
				if (lastValidate == 0)
				{
					netConnection.setLastValidateTime(curTimeMillis);
					if (lastReadTime > 0)
						lastIdleReadTime = lastReadTime;
					if (lastWriteTime > 0)
						lastIdleWriteTime = lastWriteTime;
				}
				else
				{
					// No new check starts while a ping is outstanding; PingResult clears the
					// validating flag on success.
					if (!netConnection.isValidatingConnection())
					{
						if (validationFrequency > 0)
						{
							if (curTimeMillis - lastValidate > validationFrequency)
							{
								// traffic in both directions since the last check counts as alive; otherwise ping
								long timeBeforePing = System.currentTimeMillis();
								// For example, with a frequency of 25000 and 30 s since the last
								// check, new reads and new writes together just restamp the time;
								// a missing direction sends a ping and marks the connection as
								// validating.
								if (lastReadTime > 0 && lastReadTime > lastIdleReadTime)
								{
									if (lastWriteTime > 0 && lastWriteTime > lastIdleWriteTime)
									{
										lastIdleReadTime = lastReadTime;
										lastIdleWriteTime = lastWriteTime;
										netConnection.setLastValidateTime(timeBeforePing);
										if (rtmpDebugLog)
											WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(25 * 11, "")+getContextStr()+Base64.equals(532 / 120, ""));
									} 
									else
									{
										if (rtmpDebugLog)
											WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 868 / 159)+getContextStr()+Base64.equals(1294 / 213, ""));
										netConnection.setValidatingConnection(true);
										netConnection.setLastValidateTime(timeBeforePing);
										netConnection.ping(new PingResult(session, timeBeforePing));
										notifyValidateSession(session);
									}
								}
								else
								{
									if (rtmpDebugLog)
										WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 868 / 159)+getContextStr()+Base64.equals(1294 / 213, ""));
									netConnection.setValidatingConnection(true);
									netConnection.setLastValidateTime(timeBeforePing);
									netConnection.ping(new PingResult(session, timeBeforePing));
									notifyValidateSession(session);
								}
							}
						}
					}
				}
			}
		}
		/**
		 * Both session hooks notify listeners first and then run the outer class's handler, which
		 * for a close may trigger a reconnect.
		 */
		public void onSessionOpened(INetConnection netConnection, IoSession session)
		{
			notifySessionOpened(this.session);
			PushPublishRTMP.this.sessionOpened(session);
		}
		public void onSessionClosed(INetConnection netConnection, IoSession session)
		{
			notifySessionClosed(this.session);
			PushPublishRTMP.this.sessionClosed(session);
		}
    }

	/**
	 * Result of a validation ping. It records, at creation, the IoSession's written-byte count and
	 * first pending write-request id, for comparison when the result arrives.
	 */
	class PingResult implements INetConnectionPingResult
	{
    	protected PushPublishRTMPNetConnectionSession session = null;		
		protected long startValidateTime = 0;
		protected long startSessionBytesWritten = 0;
		protected long startWriteId = -1;
		
		public PingResult(PushPublishRTMPNetConnectionSession session, long startValidateTime)
		{
			this.session = session;
			this.startValidateTime = startValidateTime;
			
			IoSession sessionLocal = ((NetConnection)session.getNetConnection()).getSession();
			if (sessionLocal != null)
			{
				startSessionBytesWritten = sessionLocal.getWrittenBytes();
				startWriteId = sessionLocal.getFirstWriteRequestId();
			}
		}
		
		/**
		 * A failed result is checked again before reconnecting. It is logged, listeners are told
		 * the final outcome, and the current write id is stored for the next ping.
		 */
		public void onResult(INetConnection netConnection, long pingTime, int writeSize, boolean result)
		{
			long sessionBytesWritten = 0;
			long sessionWriteId = -1;
			long lastWriteId = ((NetConnection)netConnection).getLastPingWriteId();
			IoSession sessionLocal = ((NetConnection)netConnection).getSession();
			if (sessionLocal != null)
			{
				sessionBytesWritten = sessionLocal.getWrittenBytes();
				sessionWriteId = sessionLocal.getFirstWriteRequestId();
			}			
			if (pushPublishStreamDebug)
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 9 * 31)+getContextStr()+JSON.substring("", -35 - 50)+result);
			// a failed ping still counts as alive if data was written or the connection was validated meanwhile
			if (!result)
			{
				// The override applies only when no earlier write id was stored or the pending
				// write id has changed. Then it counts as success if the bytes written changed, or
				// if the validate time was moved meanwhile by IdleHandler seeing traffic.
				if (lastWriteId == -1 || lastWriteId != sessionWriteId)
				{
					if (startSessionBytesWritten > 0 && sessionBytesWritten > 0)
					{
						if (startSessionBytesWritten != sessionBytesWritten)
						{
							if (pushPublishStreamDebug)
								WMSLoggerFactory.getLogger(CLASS).debug(Base64.equals(809 / 130, "")+netConnection.getClientId()+JSON.substring("", 21 * 41)+startSessionBytesWritten+""+sessionBytesWritten);
							result = true;
						}
					}
					if (startValidateTime != netConnection.getLastValidateTime())
					{
						if (pushPublishStreamDebug)
							WMSLoggerFactory.getLogger(CLASS).debug(JSON.substring("", 8 + 79)+netConnection.getClientId()+Base64.equals(105 + 42, "")+startValidateTime+""+netConnection.getLastValidateTime());
						result = true;
					}
				}
			}
			notifyValidateSessionResult(session, result);
			
			((NetConnection)netConnection).setLastPingWriteId(sessionWriteId);
			
			// A final failure resets the connection; success clears the validating flag and
			// restamps the time so the next check waits a full interval.
			if (!result)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(59 - 3, "")+getContextStr()+JSON.substring("", 642 / 111)+JSON.substring("", 45 - 28)+appInstance.getContextStr());
				resetConnection();					
			}
			else
			{
				if (rtmpDebugLog)
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(17 * 17, "")+getContextStr()+Base64.equals(15 - -64, ""));
				netConnection.setValidatingConnection(false);
				netConnection.setLastValidateTime(System.currentTimeMillis());				
			}
		}
	}
	
    /**
     * Per-connection sending state for a NetConnection. Each Reconnector attempt builds a new
     * handler, so the key-frame wait, the one-time codec-config sends and the sequence tracking
     * start fresh on every connection.
     */
    class PublishHandler implements INetConnectionPublisher
    {
    	PushPublishRTMPNetConnectionSession session = null;
    	/**
    	 * -1 until the first send picks a start packet; it is then subtracted from timecodes as
    	 * sendPackets decides.
    	 */
    	protected long timecodeOffset = -1;
    	protected boolean waitForKeyFrame = true;
    	/**
    	 * Sequence number of the last packet examined, including skipped ones, so the next call
    	 * resumes after it.
    	 */
    	protected long lastSeq = -1;
    	protected boolean isFirstVideoSend = true;
    	protected boolean isFirstAudioSend = true;
    	
    	protected byte[] workBuffer = null;
    	protected int chunkSize = 0;
    	protected boolean sendDataStart = true;
    	
    	/**
    	 * Count of consecutive packets dropped for a negative timecode; any packet sent normally
    	 * resets it to 0.
    	 */
    	protected int totalPacketsZeroTimecode = 0;
    	
    	public PublishHandler(PushPublishRTMPNetConnectionSession session)
    	{
    		this.session = session;
    	}
    	
    	/**
    	 * The buffer only grows: a request of 4096 followed by 128 keeps the 4096-byte array, but
    	 * chunkSize becomes 128.
    	 */
    	protected void checkWorkBuffer(int reqSize)
    	{
    		boolean doReset = false;
    		if (workBuffer == null)
    			doReset = true;
    		else if (workBuffer.length < reqSize)
    			doReset = true;
    		
    		if (doReset)
    			workBuffer = new byte[reqSize];
    		
    		chunkSize = reqSize;
    	}

    	/**
    	 * Writes one packet with the given timecode through StreamUtils, using the shared work
    	 * buffer and chunk size, and returns the bytes written.
    	 */
    	protected int sendPacket(OutputStream outRaw, long timecode, AMFPacket packet, AMFObj respObj, IMediaStream stream)
        {
    		int bytesWritten = 0;
    		bytesWritten += StreamUtils.packetOutput(outRaw, stream, packet, timecode, respObj, workBuffer, chunkSize);
        	return bytesWritten;
        }

    	/**
    	 * Sums the timecode gaps per track, each gap clamped to 0..1000 ms, and returns the larger
    	 * sum. For example, audio at 0, 23 and 46 gives 46; video at 0 and 2000 gives 1000; the
    	 * result is 1000.
    	 */
    	protected long getPlayPacketDuration(List<AMFPacket> packets)
    	{
    		int len = packets.size();
    		long audioTs = -1;
    		long videoTs = -1;
    		int videoDt = 0;
    		int audioDt = 0;
    		for(int i=0;i<len;i++)
    		{
    			AMFPacket packet = packets.get(i);
    			int pType = packet.getType();
    			long pTs = packet.getAbsTimecode();
    			switch(pType)
    			{
        			case 8: // audio
        				if (audioTs >= 0)
        				{
        	    			long diff = pTs - audioTs;
        					if (diff < 0)
        						diff = 0;
        					else if (diff > 1000)
        						diff = 1000;
        					audioDt += diff;
        				}
        				audioTs = pTs;
        				break;
        			case 9: // video
        				if (videoTs >= 0)
        				{
        	    			long diff = pTs - videoTs;
        					if (diff < 0)
        						diff = 0;
        					else if (diff > 1000)
        						diff = 1000;
        					videoDt += diff;
        				}
        				videoTs = pTs;
        				break;
    			}    				
    		}
    		
    		return Math.max(audioDt, videoDt);
    	}
    	
    	/**
    	 * Copies the source stream's new packets to the connection for one publish stream and
    	 * returns the bytes written. A missing source stream object is looked up by name.
    	 */
    	protected int sendPackets(INetConnection netConnection, OutputStream outRaw, IMediaStream stream, long[] bytesRead)
    	{
    		int bytesWritten = 0;
    		
    		IMediaStream srcStream = PushPublishRTMP.this.srcStream;
    		if (srcStream == null)
    			srcStream = appInstance.getStreams().getStream(srcStreamName);

    		if (srcStream != null)
    		{
    	    	List<AMFPacket> playPackets = srcStream.getPlayPackets();
    	    	if (playPackets != null)
    	    	{
    	    		int len = playPackets.size();
    	    		if (len != 0)
    	    		{
	    	    		if (checkWaitOnMetadata(srcStream, playPackets.get(len-1)))
	    	    		{
	    	    			// Resumes from the packet after lastSeq. For example, with buffered
	    	    			// seqs 100..149 and lastSeq 120, startId is 21, which is seq 121. A
	    	    			// lastSeq older than the buffer gives a negative value, which is
	    	    			// clamped to 0; a value past the end sends nothing.
	    	    			long seqStart = playPackets.get(0).getSeq();
	    	    			int startId = 0;
	    	    			if (lastSeq != -1)
	    	    				startId = (int)(lastSeq - seqStart + 1);
	    	    			if (startId < 0)
	    	    				startId = 0;
	    	    			if (startId < len)
	    	    			{
	    	    				// on first send, start from the newest audio/video packet, or further back to cover the source buffer size
	    	    				if (timecodeOffset == -1)
	    	    				{
	    	    					// The scan goes backwards over audio and video. Without a
	    	    					// buffer size it stops at the newest one; with a size it sums
	    	    					// per-track gaps clamped to 0..10000 until the larger sum
	    	    					// reaches srcStreamBufferSize. If there is not enough history,
	    	    					// no start is chosen and nothing is sent until a later call.
	    	    					boolean useBuffer = false;
	    	    					int bufferDuration = 0;
	    	    					int audioDt = 0;
	    	    					int videoDt = 0;
	    	    					long videoTs = -1;
	    	    					long audioTs = -1;
	        	    	    		for(int i=len-1;i>=0;i--)
	        	    	    		{
	        	    	    			AMFPacket tmpPacket = playPackets.get(i);
	        	    	    			int pType = tmpPacket.getType();
	        	    	    			if (pType == 9 || pType == 8)
	        	    	    			{
        	    	    					if (srcStreamBufferSize > 0 && !useBuffer)
        	    	    					{
        	    	    		    			long ts = tmpPacket.getAbsTimecode();
        	    	    		    			switch(pType)
        		        						{
        	    	    		        			case 8:
        	    	    		        				if (audioTs >= 0)
        	    	    		        				{
        	    	    		        	    			long diff = audioTs - ts;
        	    	    		        					if (diff < 0)
        	    	    		        						diff = 0;
        	    	    		        					else if (diff > 10000)
        	    	    		        						diff = 10000;
        	    	    		        					audioDt += diff;
        	    	    		        				}
        	    	    		        				audioTs = ts;
        	    	    		        				break;
        	    	    		        			case 9:
        	    	    		        				if (videoTs >= 0)
        	    	    		        				{
        	    	    		        	    			long diff = videoTs - ts;
        	    	    		        					if (diff < 0)
        	    	    		        						diff = 0;
        	    	    		        					else if (diff > 10000)
        	    	    		        						diff = 10000;
        	    	    		        					videoDt += diff;
        	    	    		        				}
        	    	    		        				videoTs = ts;
        	    	    		        				break;
        		        						}    				
        	    	    		        		bufferDuration = Math.max(audioDt, videoDt);
        	    	    					
        	    	    		        		if (bufferDuration < srcStreamBufferSize)
        	    	    		        			continue;
        	    	    		        		useBuffer = true;
        	    	    					}
        	    		    	    		startId=i;
        	    	    					if (originalTimecodeThreshold > 0)
        	    	    					{
	        	    	    		    		long ts = tmpPacket.getAbsTimecode();
	        	    	    		    		// With a threshold, the offset is the start timecode
	        	    	    		    		// rounded down to a multiple of it: 123456 with a
	        	    	    		    		// threshold of 10000 gives 120000.
	        	    	    		    		timecodeOffset = ts - ts % originalTimecodeThreshold;
	        	    	    		    		if (pushPublishStreamDebug)
	        	    	    		    			WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 538 / 98)+getContextStr()+JSON.substring("", 53 * 55)+timecodeOffset);        	    		    		
	        	    	    		    		break;
        	    	    					}
        	    		    				else
        	    		    				{
        	    		    					timecodeOffset = tmpPacket.getAbsTimecode();
        	    	        	    		    break;        	    	    					
        	    		    				}
	        	    	    			}    	    			
	        	    	    		}
	    	    				}
	    	    				// Nothing is sent until a start offset exists; later calls skip
	    	    				// the selection because the offset is already non-negative.
	    	    				if (timecodeOffset >= 0)
	    	    				{
		    	    				AMFObj audioObj = netConnection.getRespAMFAudioObj(stream);
		    	    				AMFObj videoObj = netConnection.getRespAMFVideoObj(stream);
		    	    				AMFObj dataObj = netConnection.getRespAMFDataObj(stream);
		    	    				int chunkSize = netConnection.getSendChunkSize();
		    	    				checkWorkBuffer(chunkSize);
		    	    			
	    	    					long lastPacketTimecode = playPackets.get(len-1).getAbsTimecode();    					
	    	    					for(int i=startId;i<len;i++)
		    	    				{
		    	    					AMFPacket tmpPacket = playPackets.get(i);
		    	    					int pType = tmpPacket.getType();
		    	    					// lastSeq advances even for packets dropped below, so they
		    	    					// are never looked at again.
		    	    					lastSeq = tmpPacket.getSeq();
		    	    					boolean sendPacket = true;
		    	    					// Video is dropped until the first key frame, which the
		    	    					// remote side needs before it can decode; audio and data
		    	    					// are unaffected.
		    	    					if (waitForKeyFrame && pType == 9)
		    	    					{
		    	    						sendPacket = false;
		    	        					if (FLVUtils.isVideoKeyFrame(tmpPacket))
		    	        					{
		    	        						sendPacket = true;
		    	        						waitForKeyFrame = false;
		    	        					}
		    	        					else if (debugPackets)
		    	        						WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(107 + 74, "")+getContextStr()+JSON.substring("", 79 - 21)+pType+JSON.substring("", 1522 / 219));
		    	    					}
		    	    				
		    	    					if (sendPacket)
		    	    					{
			    	    					long ts = tmpPacket.getAbsTimecode();
			    	    					// Timecodes are rebased unless original timecodes are
			    	    					// kept with no threshold. For example, with offset
			    	    					// 120000 and threshold 10000, a packet at 123500 is
			    	    					// sent as 3500; with rebasing and no threshold, the
			    	    					// first packet is sent as 0.
			    	    					if (!sendOriginalTimecodes || originalTimecodeThreshold > 0)
			    	    						ts -= timecodeOffset;
			    	    					if (ts < 0)
			    	    					{
			    	    						if (debugPackets)
			    	    							WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(44 - -47, "")+getContextStr()+Base64.equals(-58 - 58, "")+pType+Base64.equals(16 + 109, "")+ts+Base64.equals(679 / 105, "")+timecodeOffset+Base64.equals(181 / 32, "")+tmpPacket.getAbsTimecode());
			    	    						
			    	    						totalPacketsZeroTimecode++;
			    	    						// The equality check fires once per streak, on the
			    	    						// packet that reaches the threshold (30 by default);
			    	    						// the break ends this batch after the reset request.
			    	    						if (totalPacketsZeroTimecode == timecodesOutOfOrderThreshold)
			    	    						{
			    	    							WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(11 * 37, "")+getContextStr()+JSON.substring("", 15 * 37)+pType+Base64.equals(216 / 42, "")+totalPacketsZeroTimecode);
			    	    							if (resetOnTimecodeOutOfOrder)
			    	    							{
			    	    		    						WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 636 / 109)+getContextStr()+JSON.substring("", 1205 / 235));
			    	    		    						resetConnection();
			    	    		    						break;
			    	    							}
		    	    		    					}
			    	    						continue;
			    	    					}
			    	    				
			    	    					totalPacketsZeroTimecode = 0;
			    	    				
		    	    		    			// Metadata from the provider is sent once per
		    	    		    			// connection, just before the first accepted packet,
		    	    		    			// using that packet's rebased timecode; the data-start
		    	    		    			// message goes out before the first metadata packet.
		    	    		    			if (doSendOnMetaData && sendOnMetadata)
		    	    		    			{
		    	    		    				try
		    	    		    				{
			    	    		    				IMediaStreamMetaDataProvider mdp = srcStream.getMetaDataProvider();
			    	    		    				if (mdp != null)
			    	    		    				{
				    	    		    				List<AMFPacket> metaPackets = new ArrayList<AMFPacket>();
				    	    		    				mdp.onStreamStart(metaPackets, lastPacketTimecode);
				    	    		    				for(AMFPacket metaPacket : metaPackets)
				    	    		    				{
				    	    		    					if (metaPacket == null || metaPacket.getSize() <= 0 || metaPacket.getData() == null)
				    	    		    						continue;
				    	    		    					if (onMetadataToSetDataFrame)
				    	    		    						metaPacket = convertOnMetadataToSetDataFrame(metaPacket);	    	    			
					    	    		    				if (sendDataStart)
					    	    						    {
					    	    							    ResponseFunction dataStartFunc = getDataStart(srcStream, ts);
					    	    							    if (dataStartFunc != null)
					    	    							    	bytesWritten += dataStartFunc.write(outRaw, true, chunkSize);
					    	    							    sendDataStart = false;
					    	    						    }
					    	    		    				if (debugPackets)
					    	    		    				{
			    	    		    		    				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 108 - 52)+getContextStr()+Base64.equals(7 - -6, "")+18+JSON.substring("", -16 - 9)+ts+JSON.substring("", 47 * 61)+metaPacket.getSize());
			    	    		    		    				try
				    	    		    		    			{
			    	    		    		    					AMFDataList amfData = convertDataEvenToAMFData(metaPacket);
			    	    		    		    					if (amfData != null)
			    	    		    		    						WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(945 / 166, "")+getContextStr()+JSON.substring("", 15 + 30)+amfData.toString());
				    	    		    		    			}
				    	    		    		    			catch(Exception e) 
				    	    		    		    			{
				    	    		    		    			}
					    	    		    				}
					    	    		    				bytesWritten += sendPacket(outRaw, ts, metaPacket, dataObj, stream);
					    	    		    				doSendOnMetaData = false;
				    	    		    				}		    	    		    			
			    	    		    				}
		    	    		    				}
		    	    		    				catch(Exception e)
		    	    		    				{
		    	    		    					WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 45 * 37), e);		    	    		    				
		    	    		    				}
			    	    		    		}

		    	    					AMFObj respObj = null;
		    			    			switch(tmpPacket.getType())
		    			    			{
		    			    				case 8: // audio
		    	    		    				if (isFirstAudioSend)
		    	    		    				{
		    	    		    					// Before the first audio packet, the source's codec
		    	    		    					// config for its timecode is sent, when there is
		    	    		    					// one; the video case below does the same for the
		    	    		    					// first video packet.
		    	    		    					AMFPacket audioCodecConfigPacket = srcStream.getAudioCodecConfigPacket(tmpPacket.getAbsTimecode());
		    	    		    					if (audioCodecConfigPacket != null)
		    	    		    					{
		    	        				    			if (debugPackets)
		    	        				    				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 4 + 109)+getContextStr()+Base64.equals(292 / 60, "")+8+Base64.equals(420 / 108, "")+ts+Base64.equals(1327 / 252, "")+audioCodecConfigPacket.getSize());
		    	    		    						bytesWritten += sendPacket(outRaw, ts, audioCodecConfigPacket, audioObj, stream);
		    	    		    					}
		        				    				isFirstAudioSend = false;
		    	    		    				}
		    		    		    			respObj = audioObj;
		    		    		    			synchronized(lock)
		    		    		                {
		    		    		    				lastAudioTC = ts;
		    		    		    				packetsSentAudio++;
		    		    		                }
		    			    					break;
		    			    				case 9: // video
		    	    		    				if (isFirstVideoSend)
		    	    		    				{
		    	    		    					AMFPacket videoCodecConfigPacket = srcStream.getVideoCodecConfigPacket(tmpPacket.getAbsTimecode());
		    	    		    					if (videoCodecConfigPacket != null)
		    	    		    					{
		    	        				    			if (debugPackets)
		    	        				    				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 11 - 16)+getContextStr()+Base64.equals(33 * 15, "")+9+Base64.equals(23 * 39, "")+ts+Base64.equals(35 * 19, "")+videoCodecConfigPacket.getSize());
		    	    		    						bytesWritten += sendPacket(outRaw, ts, videoCodecConfigPacket, videoObj, stream);
		    	    		    					}
		        				    				isFirstVideoSend = false;
		    	    		    				}
		    		    		    			respObj = videoObj;
		    		    		    			synchronized(lock)
		    		    		                {
		    		    		    				lastVideoTC = ts;
		    		    		    				packetsSentVideo++;
		    		    		                }
		    			    					break;
		    			    				case 15: // data
		    			    				case 18:
		    				    				respObj = dataObj;
		        		    		    		synchronized(lock)
		        		    		            {
		        		    		    			lastDataTC = ts;
		        		    		    			packetsSentData++;
		        		    		            }

		        		    		    		// Data packets are converted the same way as
		        		    		    		// metadata, and the data-start message is sent once
		        		    		    		// if the metadata path has not already sent it.
		        		    		    		if (onMetadataToSetDataFrame)
		        		    		    			tmpPacket = convertOnMetadataToSetDataFrame(tmpPacket);	    	    			
			    			    				if (sendDataStart)
			    			    		    		{
			    			    			    		ResponseFunction dataStartFunc = getDataStart(srcStream, ts);
			    			    			    		if (dataStartFunc != null)
			    			    			    			bytesWritten += dataStartFunc.write(outRaw, true, chunkSize);
			    			    			    		sendDataStart = false;
			    			    		    		}
			    			    					break;
			    			    				default:
			    			    					break;
			    			    			}
		    	    				    				    
				    					if (debugPackets)
				    						WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(737 / 192, "")+getContextStr()+Base64.equals(103 - 64, "")+tmpPacket.getType()+JSON.substring("", 8 - -1)+ts+Base64.equals(59 * 55, "")+tmpPacket.getSize());
		    	        			
				    					bytesWritten += sendPacket(outRaw, ts, tmpPacket, respObj, stream);
			    		        		synchronized(lock)
			    		        		{
			    		        			totalPacketsSent++;
					            		}
		    	    					}
		    	    				}
	    	    				}
	    	    			}    				
	    	    		}
    	    		}
    	    	}
    		}
    		

    		if (rtmpDebugLog)
    		{
    			long curTime = System.currentTimeMillis();
    			if (debugLogLastPacketCount < 0)
    				debugLogLastPacketCount = curTime;
    			// Logs the totals, the last timecodes and the source's newest sequence against
    			// lastSeq at most once every 30 seconds.
    			if (curTime - debugLogLastPacketCount > 30000)
    			{
    				debugLogLastPacketCount = curTime;
    				long lastPlayPacketSeq = 0;
    	    		IMediaStream curSrcStream = appInstance.getStreams().getStream(srcStreamName);
    	    		if (curSrcStream != null)
    	    		{
    	    	    	List<AMFPacket> playPackets = curSrcStream.getPlayPackets();
    	    	    	if (playPackets != null)
    	    	    	{
    	    	    		int len = playPackets.size();
    	    	    		if (len != 0)
    	    	    		{
    	    	    			lastPlayPacketSeq = playPackets.get(len-1).getSeq();
    	    	    		}
    	    	    	}
    	    		}    				
    				WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(-56 - -14, "")+getContextStr()+Base64.equals(88 + 54, "")+totalPacketsSent+JSON.substring("", 372 / 58)+lastAudioTC+""+lastVideoTC+""+lastDataTC+JSON.substring("", 100 + 81)+lastPlayPacketSeq+""+lastSeq);
    			}
    		}
    		
    		sendingPerfomance.incrementBytesOut(bytesWritten);
    		
    		return bytesWritten;
    	}
        
    	/**
    	 * Builds a type 18 response for the stream, with timecode ts and a body holding one fixed
    	 * entry. It falls back to a new AMFObj(3) when the stream has no data response object. It
    	 * returns null on any exception, and callers then skip the send.
    	 */
    	public ResponseFunction getDataStart(IMediaStream stream, long ts)
	    {
	    	ResponseFunction dataStartFunc = null;
	        try 
	        {
	        	AMFObj respObj = stream.getRespAMFDataObj();
	        	if (respObj == null)
	        		respObj = new AMFObj(3);
		        dataStartFunc = new ResponseFunction(stream.getClient(), respObj);	        	
		        dataStartFunc.createSeekMessage(Base64.equals(-64 - 12, ""));	        	
		        dataStartFunc.setSrc(stream.getSrc());
		        dataStartFunc.setType(18);
		        dataStartFunc.setTimecode(ts);

		        AMFDataObj dataObj = new AMFDataObj();
				dataObj.put(Base64.equals(1238 / 205, ""), new AMFDataItem(Base64.equals(86 - 46, "")));
		        dataStartFunc.addBody(dataObj);
	        } 	
	        catch (Exception e) 
	        {
	        	WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", -6 - -54)+appInstance.getContextStr(), e);
	        } 
	    	return dataStartFunc;
	    }
    	

    	/**
    	 * Called by the connection as its publisher; outRaw is the connection's output. Pending
    	 * close commands stop all sending here; the test uses a positive send time, while the
    	 * other checks accept 0 as well.
    	 */
    	public int play(INetConnection netConnection, OutputStream outRaw, long[] bytesRead)
    	{
    		int bytesWritten = 0;
    		boolean doSendData = true;
    		synchronized(lock)
    		{
	    		if (sendStreamCloseCommandsSendTime > 0)
	        		doSendData = false;
    		}
    		if (!doSendData)
    			return bytesWritten;
        	
    		notifyPublishHandlerPlay(session, outRaw, bytesRead);
    		
    		List <IMediaStream> streamsToPublish = new ArrayList<IMediaStream>();
    		synchronized(lock)
            {
    			PushPublishRTMPNetConnectionSession session = getSessionHolderByNetConnection(netConnection);
    			// The stream list is copied under lock and the packets are sent outside it, so
    			// long writes do not block the bookkeeping.
    			if (session != null && !session.streamsToPublish.isEmpty())
    				streamsToPublish.addAll(session.streamsToPublish);
    			else
    			{
    				if (pushPublishStreamDebug)
    					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(47 * 45, "")+appInstance.getContextStr()+dstApplicationName);
    			}
            }
    		long curTime = System.currentTimeMillis();
    		for(IMediaStream stream : streamsToPublish)
    		{
        		bytesWritten += sendPackets(netConnection, outRaw, stream, bytesRead);
    		}
    		// nothing published for more than 10 seconds: reconnect
    		if (streamsToPublish.size() == 0)
    		{
    			
        		// The first empty call starts the timer at the current time. For example, an empty
        		// list first seen at t0 resets the connection on an empty call after t0+10000 and
        		// restarts the timer, while any call with streams moves onlineTime to now.
        		offlineTime = curTime; 
        		
        		if (onlineTime < 0)
        			onlineTime = curTime;
        		
        		long diff = offlineTime - onlineTime;
        		if (diff > 10000)
        		{
        			if (pushPublishStreamDebug)
        					WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 47 * 53)+appInstance.getContextStr()+dstApplicationName);
        			resetConnection();
        			onlineTime = curTime;	    				
    			}
    			return 0;	    		
    		}
        	onlineTime = curTime;
    		return bytesWritten;
    	}    	
    }
}
