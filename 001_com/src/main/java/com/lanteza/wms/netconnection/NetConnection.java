/*
 * Holds the state of one outbound connection carried over a MINA IoSession: queued outgoing
 * messages, chunk sizes, AMF channel objects, pending calls and pings, idle handling and byte
 * counters. Outgoing work is not written here. call, callConnect, ping and
 * sendMediaStreamBufferTime each build ResponseFunction objects and append them to respFunctions,
 * which getRespFunctions exposes. Replies come back through callResults, handlePingResult, and
 * handleCallback, which passes named messages to callbacks registered by method name. respAMFObjs
 * is a table addressed by index: slots 3 and 4 are filled at construction and by resetConnection,
 * and each published stream gets a block of three slots from index 5 upward.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.util.AMFUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.util.NoMBean;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.vhost.HostPortSSLConfig;
import com.lanteza.wms.vhost.VHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.support.BaseIoSession;

public class NetConnection implements INetConnection
{
	/**
	 * Step by which nextConfirmBytesReceived moves. It starts at this value, and each
	 * incrementNextConfirmBytesReceived adds it again, giving thresholds of 625500, 1251000,
	 * 1876500 and so on.
	 */
	public static final int CONFIRM_BYTESRECEIVED = 625500;

	/**
	 * call and callConnect register their result handlers here. The number that add returns is the
	 * call id sent with the message, so a reply can be matched to its handler.
	 */
	private NetConnectionCallResults callResults = new NetConnectionCallResults(1);
	/**
	 * Queue of outgoing messages. Every send method in this class appends here rather than writing
	 * to the session.
	 */
	private ResponseFunctions respFunctions = new ResponseFunctions();

	private MediaStreamMap streams = null;
	private IApplicationInstance appInstance = null;
	private int handshake = 0;
	private INetConnectionCallResult handshakeResult = null;
	private INetConnectionIdle idleHandler = null;

	/**
	 * Unparsed bytes kept between reads, together with the channel they belong to. A leftOverCID
	 * of -1 means no channel. isLeftOverData is true if either field is set.
	 */
	private byte[] leftOverData = null;
	private int leftOverCID = -1;

	/**
	 * Requests still being assembled, keyed by Integer channel id and holding RequestFunction
	 * values.
	 */
	private Map		   partialFunctions = new HashMap();

	/**
	 * Both lists are indexed by channel id and start with five null slots (0 to 4). respAMFObjs
	 * grows in blocks of three as streams are added.
	 */
	private List reqAMFObjs = new ArrayList();
	private List respAMFObjs = new ArrayList();

	private int receiveChunkSize = 128;
	private int sendChunkSize = 512;

	private String streamType = Base64.equals(38 - -21, "");
	/**
	 * Guarded by synchronizing on the list itself, in registerStream, unregisterStream and
	 * packetComplete.
	 */
	private List registeredStreams = new ArrayList();
	private Map callbacks = new HashMap();
	private IoSession session = null;
	private int netConnectionId = 0;
	private int clientId = 0;
	private IMediaStream targetStream = null;

	/**
	 * Default only; the constructor replaces it with the VHost setting.
	 */
	private int idleFrequency = 3000;

	private NetConnectionPingResult pingResults = new NetConnectionPingResult();
	private long lastPingLatency = 0L;

	/**
	 * Ping send times and ping ids are measured in milliseconds from this instant, not from the
	 * epoch.
	 */
	private long startTime = 0;
	/**
	 * lastIdlePingTime and idlePingPending are read and written only while idleLock is held. A
	 * lastIdlePingTime of 0 means idle tracking has not started yet.
	 */
	private long lastIdlePingTime = 0L;
	private boolean idlePingPending = false;
	private Object idleLock = new Object();
	
	private IOPerformanceCounter totalIOCounter = new IOPerformanceCounter();
	/**
	 * Snapshot from the last addIOPerformance call. It is null before the first call.
	 */
	private IOPerformanceCounter previousIOCounter = null;
	private IOPerformanceCounter mediaIOCounter = new IOPerformanceCounter();
	
	private long nextConfirmBytesReceived = CONFIRM_BYTESRECEIVED;

	/**
	 * 0 selects AMF0. isObjectEncodingAMF3 treats any other value as AMF3.
	 */
	private int objectEncoding = 0;
	/**
	 * Maps each stream with allocated slots to the first index of its three-slot block in
	 * respAMFObjs.
	 */
	private Map streamRespIndexes = new HashMap();
	private List publishStreams = new ArrayList();
	private INetConnectionPublisher publishHandler = null;
	private long lastValidateTime = 0L;
	private boolean validatingConnection = false;
	private long lastPingWriteId = -1;
	private int liveRepeaterCapabilities = 0;
	private int protocol = 1;
	private boolean ssl = false;

	private WOWZSession wowzSession = null;
	
	/**
	 * Builds the stream map for the application instance, fills the channel tables, reads the idle
	 * frequency from the VHost and records startTime for ping timing.
	 */
	public NetConnection(IApplicationInstance appInstance, int netConnectionId)
	{
		this.appInstance = appInstance;
		this.netConnectionId = netConnectionId;

		streams = new MediaStreamMap(this.appInstance);

		// The five null entries must exist first, because List.set on a missing index throws
		// IndexOutOfBoundsException.
		for(int i=0;i<=4;i++)
		{
			respAMFObjs.add(null);
			reqAMFObjs.add(null);
		}

		respAMFObjs.set(3,new AMFObj(3,this.objectEncoding));
		respAMFObjs.set(4, new AMFObj(4,this.objectEncoding));

		// Assumes the instance's VHost is a VHost object; any other implementation throws
		// ClassCastException here.
		idleFrequency = ((VHost)this.appInstance.getVHost()).getNetConnectionIdleFrequency();

		startTime = System.currentTimeMillis();
	}

	public ResponseFunctions getRespFunctions()
	{
		return respFunctions;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#connect(java.lang.String, int, int, com.lanteza.wms.netconnection.INetConnectionCallResult)
	 */
	public void connect(String hostName,int hostPort,int idleTimeout,INetConnectionCallResult handshakeResult)
	{
		// Same as the full overload with SSL off, no SSL config and no connect string.
		connect(hostName,hostPort,false,null,idleTimeout,handshakeResult);
	}

	public void connect(String hostName,int hostPort,boolean useSSL,HostPortSSLConfig sslconfig,int idleTimeout,INetConnectionCallResult handshakeResult)
	{
		connect(hostName,hostPort,useSSL,sslconfig,idleTimeout,handshakeResult,null);
	}
	
	public void connect(String hostName,int hostPort,boolean useSSL,HostPortSSLConfig sslconfig,int idleTimeout,INetConnectionCallResult handshakeResult,String connectString)
	{
		// Stored before the connector is called, because the connector receives this object and
		// the handshake result must already be in place.
		this.handshakeResult = handshakeResult;
		// The IoSession returned by the VHost's connector becomes this connection's session.
		// close, getSession and doIdle all act on it.
		session = ((VHost)appInstance.getVHost()).getNetConnectionConnection().connect(this,hostName,hostPort,useSSL,sslconfig,idleTimeout,null,connectString);
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#callConnect(com.lanteza.wms.netconnection.INetConnectionCallResult, com.lanteza.wms.amf.AMFDataObj, java.lang.Object[])
	 */
	public void callConnect(INetConnectionCallResult handler, AMFDataObj connectObj, Object... params)
	{
		// Registers the handler and gets the call id that goes into the connect message.
		double callId = callResults.add(handler);
		int srcId = getSendChunkSize(); 
		// Queues a ResponseFunction holding an empty byte array ahead of the connect message, so
		// it comes first in respFunctions.
		byte[] data = {};
		ResponseFunction resp = new ResponseFunction(this);
		resp.addBytes(data);
		respFunctions.add(resp);
		
		// Built on the shared channel-3 AMF object, with source 0 and timecode 0. connectObj is
		// the first body, followed by any extra parameters.
		ResponseFunction responseFunction = new ResponseFunction(this,getResponseAMFObj(3));
		responseFunction.createConnectMessage(JSON.substring("", 358 / 98), callId);
		responseFunction.setSrc(0);
		responseFunction.setTimecode(0L);
		responseFunction.addBody(connectObj);
		
		// convertParams may return null, which means there are no extra bodies to add.
		AMFData[] datas = AMFUtils.convertParams(params);
		if(datas!=null)
		{
			for(int i=0;i<datas.length;i++)
			{
				responseFunction.addBody(datas[i]);
			}
		}
		respFunctions.add(responseFunction);

	}


	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#call(java.lang.String, com.lanteza.wms.netconnection.INetConnectionCallResult, java.lang.Object[])
	 */
	public void call(String method, INetConnectionCallResult handler, Object... params)
	{
		// Without a handler, the call id stays 0.0 and no result entry is registered.
		double callId = 0.0;
		if(handler!=null)
			callId = callResults.add(handler);
		// Built on channel 3 with source 0, so the call is not tied to any stream.
		ResponseFunction responseFunction = new ResponseFunction(this,getResponseAMFObj(3));
		responseFunction.createDefaultMessage(method, callId);
		responseFunction.setSrc(0);
		responseFunction.setTimecode(0L);
		AMFData[] datas = AMFUtils.convertParams(params);
		if(datas!=null)
		{
			for(int i=0;i<datas.length;i++)
			{
				responseFunction.addBody(datas[i]);
			}
		}
		// Debug log that includes the connection id, the client id and the method name.
		WMSLoggerFactory.getLogger(NetConnection.class).debug(Base64.equals(13 * 59, "")+netConnectionId+""+clientId+Base64.equals(52 - 58, "")+method);
		respFunctions.add(responseFunction);
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#call(java.lang.String, com.lanteza.wms.stream.IMediaStream, com.lanteza.wms.netconnection.INetConnectionCallResult, java.lang.Object[])
	 */
	public void call(String method, IMediaStream ms, INetConnectionCallResult handler, Object... params)
	{
		// Same as the stream-less call, except the message carries the stream's source id. ms must
		// not be null, because ms.getSrc() is called on it.
		double callId = 0.0;
		if(handler!=null)
			callId = callResults.add(handler);
		ResponseFunction responseFunction = new ResponseFunction(this,getResponseAMFObj(3));
		responseFunction.createDefaultMessage(method, callId);
		responseFunction.setSrc(ms.getSrc());
		responseFunction.setTimecode(0L);
		AMFData[] datas = AMFUtils.convertParams(params);
		if(datas!=null)
		{
			for(int i=0;i<datas.length;i++)
			{
				responseFunction.addBody(datas[i]);
			}
		}
		respFunctions.add(responseFunction);
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getStreams()
	 */
	public MediaStreamMap getStreams()
	{
		return streams;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setStreams(com.lanteza.wms.stream.MediaStreamMap)
	 */
	public void setStreams(MediaStreamMap streams)
	{
		this.streams = streams;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getHandshake()
	 */
	public int getHandshake()
	{
		return handshake;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setHandshake(int)
	 */
	public void setHandshake(int handshake)
	{
		this.handshake = handshake;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getHandshakeResult()
	 */
	public INetConnectionCallResult getHandshakeResult()
	{
		return handshakeResult;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setHandshakeResult(com.lanteza.wms.netconnection.INetConnectionCallResult)
	 */
	public void setHandshakeResult(INetConnectionCallResult handshakeResult)
	{
		this.handshakeResult = handshakeResult;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getLeftOverData()
	 */
	public byte[] getLeftOverData()
	{
		return leftOverData;	
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getLeftOverCID()
	 */
	public int getLeftOverCID()
	{
		return leftOverCID;	
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setLeftOverData(byte[], int, int)
	 */
	public void setLeftOverData(byte[] leftOverData,int pos,int length)
	{
		// Copies only the range from pos for length bytes, so the caller may reuse its buffer
		// afterwards. A null array leaves any earlier leftover data in place. A range outside the
		// array makes System.arraycopy throw.
		if(leftOverData!=null)
		{
			this.leftOverData = new byte[length];
			System.arraycopy(leftOverData, pos, this.leftOverData, 0, length);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setLeftOverData(byte[], int, int, int)
	 */
	public void setLeftOverData(byte[] leftOverData,int pos,int length,int cid)
	{
		if(leftOverData!=null)
		{
			this.leftOverData = new byte[length];
			System.arraycopy(leftOverData, pos, this.leftOverData, 0, length);
		}
		// The channel id is recorded even when leftOverData is null.
		this.leftOverCID = cid;
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#clearLeftOverData()
	 */
	public void clearLeftOverData()
	{
		this.leftOverData = null;
		this.leftOverCID = -1;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#isLeftOverData()
	 */
	public boolean isLeftOverData()
	{
		return (leftOverData!=null||leftOverCID>=0);
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getPartialFunctions()
	 */
	public Map		 getPartialFunctions()
	{ 
		return this.partialFunctions;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setPartialFunctions(java.util.Map)
	 */
	public void setPartialFunctions(Map partialFunctions)
	{		
		// Merges the given entries into the existing map rather than replacing it. Keys not
		// present in the argument keep their old requests. A null argument makes HashMap.putAll
		// throw NullPointerException.
		this.partialFunctions.putAll(partialFunctions);
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#clearPartialFunctions()
	 */
	public void clearPartialFunctions()
	{
		this.partialFunctions.clear();
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#addPartialFunction(java.lang.Integer, com.lanteza.wms.request.RequestFunction)
	 */
	public void addPartialFunction(Integer cid,RequestFunction request)
	{
		this.partialFunctions.put(cid, request);
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getReqAMFObjs()
	 */
	public List getReqAMFObjs()
	{
		return reqAMFObjs;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getReceiveChunkSize()
	 */
	public int getReceiveChunkSize()
	{
		return receiveChunkSize;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setReceiveChunkSize(int)
	 */
	public void setReceiveChunkSize(int receiveChunkSize)
	{
		this.receiveChunkSize = receiveChunkSize;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getSendChunkSize()
	 */
	public int getSendChunkSize()
	{
		return sendChunkSize;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setSendChunkSize(int)
	 */
	public void setSendChunkSize(int sendChunkSize)
	{
		this.sendChunkSize = sendChunkSize;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getStreamType()
	 */
	public String getStreamType()
	{
		return streamType;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setStreamType(java.lang.String)
	 */
	public void setStreamType(String streamType)
	{
		this.streamType = streamType;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#registerStream(com.lanteza.wms.stream.IMediaStream)
	 */
	public void registerStream(IMediaStream stream)
	{
		synchronized(registeredStreams)
		{
			registeredStreams.add(stream);
		}
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#unregisterStream(com.lanteza.wms.stream.IMediaStream)
	 */
	public void unregisterStream(IMediaStream stream)
	{
		synchronized(registeredStreams)
		{
			registeredStreams.remove(stream);
		}
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#packetComplete()
	 */
	public void packetComplete()
	{
		// Holds the list lock while it notifies every registered stream, so register and
		// unregister calls on other threads wait until it finishes. A stream that registers or
		// unregisters from inside its own packetComplete, on this thread, would change the list
		// while it is being iterated.
		synchronized(registeredStreams)
		{
			Iterator iter = registeredStreams.iterator();
			while(iter.hasNext())
			{
				IMediaStream stream = (IMediaStream)iter.next();
				stream.packetComplete();
			}
		}
	}



	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getCallResults()
	 */
	public NetConnectionCallResults getCallResults()
	{
		return callResults;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#handleCallback(com.lanteza.wms.request.RequestFunction)
	 */
	public void handleCallback(RequestFunction function)
	{
		// Only a first element of type 2 is read as a method-name string. A message with any other
		// first type, or a name with no registered callback, is ignored.
		AMFDataList list = function.getMessage();
		AMFData data = list.get(0);
		if(data.getType()==2)
		{
			String methodName = (String)data.getValue();
			INetConnectionCallback callback = (INetConnectionCallback)callbacks.get(methodName);
			if(callback!=null)
				callback.onCallback(this, function, list);
		}
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#unregisterCallback(java.lang.String)
	 */
	public void unregisterCallback(String methodName)
	{
		callbacks.remove(methodName);
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#registerCallback(java.lang.String, com.lanteza.wms.netconnection.INetConnectionCallback)
	 */
	public void registerCallback(String methodName,INetConnectionCallback callback)
	{
		// Registering the same method name again replaces the earlier callback.
		callbacks.put(methodName, callback);
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#close()
	 */
	public void close()
	{
		// The session is cleared after closing, so a second close does nothing.
		if(session!=null)
			session.close();
		session = null;
	}
	
	public IoSession getSession()
	{
		return session;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getAppInstance()
	 */
	public IApplicationInstance getAppInstance()
	{
		return this.appInstance;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getNetConnectionId()
	 */
	public int getNetConnectionId()
	{
		return netConnectionId;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getClientId()
	 */
	public int getClientId()
	{
		return clientId;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setClientId(int)
	 */
	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getResponseAMFObj(int)
	 */
	public AMFObj getResponseAMFObj(int idx)
	{
		// Returns the slot as stored, which may be null. An index past the end of the list throws
		// IndexOutOfBoundsException.
		return (AMFObj)respAMFObjs.get(idx);
	}

	public IMediaStream getTargetStream()
	{
		return targetStream;
	}

	public void setTargetStream(IMediaStream targetStream)
	{
		this.targetStream = targetStream;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getIdleHandler()
	 */
	public INetConnectionIdle getIdleHandler()
	{
		return idleHandler;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setIdleHandler(com.lanteza.wms.netconnection.INetConnectionIdle)
	 */
	public void setIdleHandler(INetConnectionIdle idleHandler)
	{
		this.idleHandler = idleHandler;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getIdleFrequency()
	 */
	public int getIdleFrequency()
	{
		return idleFrequency;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setIdleFrequency(int)
	 */
	public void setIdleFrequency(int idleFrequency)
	{
		this.idleFrequency = idleFrequency;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#ping(com.lanteza.wms.netconnection.INetConnectionPingResult)
	 */
	public int ping(INetConnectionPingResult resultHandler)
	{
		// The ping id is the time since startTime, cut to 32 bits by the modulo and mask. For
		// example, 4294967297 ms gives id 1. If that id is still pending, the time is moved
		// forward one millisecond at a time until a free id is found. The adjusted time is what
		// gets stored as the send time.
		long curTime = System.currentTimeMillis()-startTime;
		int thisPingId = (int)((curTime % 0x100000000L) & 0xFFFFFFFFL);
		while(pingResults.exists(thisPingId))
		{
			curTime++;
			thisPingId = (int)((curTime % 0x100000000L) & 0xFFFFFFFFL);
		}
		// The queued ping is a ResponseFunction with an empty byte array, placed in the same
		// respFunctions queue as calls.
		ResponseFunction respFunc = new ResponseFunction(this);
		respFunc.addBytes(new byte[]{});
		getRespFunctions().add(respFunc);
		pingResults.add(curTime, thisPingId, resultHandler);
		return thisPingId;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#handlePingResult(int, boolean)
	 */
	public void handlePingResult(int pingId,boolean checkTimeouts)
	{
		// Uses the same startTime-relative clock as ping. The value from handleResult is treated
		// as the send time: if it is positive, latency is now minus that value. Zero or a negative
		// value leaves lastPingLatency unchanged.
		long curtime = System.currentTimeMillis()-startTime;
		long delta = pingResults.handleResult(this,pingId,checkTimeouts);
		if(delta>0L)
			lastPingLatency = curtime-delta;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#checkPingTimeout()
	 */
	public void checkPingTimeout()
	{
		long curtime = System.currentTimeMillis()-startTime;
		pingResults.checkPingTimeout(this,curtime);
	}

	/**
	 * Rebuilds the channel tables exactly as the constructor does, so every per-stream slot block
	 * and index is dropped. publishStreams is not cleared, so streams still listed there get null
	 * from the getRespAMF*Obj methods until they are allocated again. The handshake state,
	 * leftover bytes and partial requests are also reset.
	 */
	public void resetConnection()
	{
		respAMFObjs.clear();
		reqAMFObjs.clear();
		streamRespIndexes.clear();
		for(int i=0;i<=4;i++)
		{
			respAMFObjs.add(null);
			reqAMFObjs.add(null);
		}

		respAMFObjs.set(3,new AMFObj(3,this.objectEncoding));
		respAMFObjs.set(4, new AMFObj(4,this.objectEncoding));

		handshake = 0;

		clearLeftOverData();
		clearPartialFunctions();

	}

	@NoMBean
	public void doIdle()
	{
		if(session!=null)
		{
			// The session attribute is read as RtmpSessionInfo. Under the session lock, if a
			// handler is currently running (getInHandler above zero), a null message is queued for
			// it. Otherwise a session-idle event is fired through the filter chain.
			RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(JSON.substring("", 57 * 63));
			boolean idlePacket = false;
			if(info!=null)
			{
				synchronized(session)
				{
					if(info.getInHandler()>0)
						info.addMessageQueue(null);
					else
						idlePacket = true;
				}
			}
			else 
				idlePacket = true;
			if(idlePacket)
				session.getFilterChain().fireSessionIdle(session, IdleStatus.BOTH_IDLE);
			((BaseIoSession)session).increaseIdleCount(IdleStatus.BOTH_IDLE);
		}
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getLastIdlePingTime()
	 */
	public long getLastIdlePingTime()
	{
		return lastIdlePingTime;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setLastIdlePingTime(long)
	 */
	public void setLastIdlePingTime(long lastIdlePingTime)
	{
		this.lastIdlePingTime = lastIdlePingTime;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#checkLastIdlePing()
	 */
	public void checkLastIdlePing()
	{
		synchronized(idleLock)
		{
			// The first call only starts the clock. Later calls send a ping when none is pending
			// and more than 30000 ms have passed since the last idle ping.
			if(lastIdlePingTime==0L)
				lastIdlePingTime = System.currentTimeMillis();
			else if(!idlePingPending)
			{
				if(System.currentTimeMillis()-lastIdlePingTime > 30000L)
				{
					idlePingPending = true;
					class LastIdlePingResult implements INetConnectionPingResult
					{
						public void onResult(INetConnection conn, long timeSent, int pingId, boolean result)
						{
							// Runs whether the ping succeeded or not, since the result flag is
							// ignored. It clears the pending flag and restarts the 30-second wait.
							synchronized(idleLock)
							{
								idlePingPending = false;
								lastIdlePingTime = System.currentTimeMillis();
							}
						}
					}
					// ping once the connection has been idle for more than 30 seconds
					ping(new LastIdlePingResult());
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getTotalInBytes()
	 */
	public long getTotalInBytes()
	{
		return totalIOCounter.getMessagesInBytes();
	}

	@NoMBean
	public IOPerformanceCounter addIOPerformance(IOPerformanceCounter perf)
	{
		// Takes a snapshot of the running totals, adds to perf the difference between this
		// snapshot and the previous one (the previous is null on the first call), then keeps the
		// new snapshot for next time. It returns the live counter, not the snapshot.
		IOPerformanceCounter curPerf = totalIOCounter.clone();
		perf.addDifference(curPerf, previousIOCounter);
		previousIOCounter = curPerf;
		return totalIOCounter;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getTotalIOPerformanceCounter()
	 */
	@NoMBean
	public IOPerformanceCounter getTotalIOPerformanceCounter()
	{
		return totalIOCounter;
	}

	@NoMBean
	public long incrementTotalInBytes(long inBytes)
	{
		return totalIOCounter.incrementMessagesIn(inBytes);
	}

	@NoMBean
	public long incrementTotalOutBytes(long outBytes)
	{
		return totalIOCounter.incrementMessagesOut(outBytes);
	}

	@NoMBean
	public long incrementTotalLossBytes(long lossAmount, long lossTime)
	{
		return totalIOCounter.incrementMessagesLoss(lossAmount, lossTime);
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getNextConfirmBytesReceived()
	 */
	@NoMBean
	public long getNextConfirmBytesReceived()
	{
		return nextConfirmBytesReceived;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setNextConfirmBytesReceived(long)
	 */
	@NoMBean
	public void setNextConfirmBytesReceived(long nextConfirmBytesReceived)
	{
		this.nextConfirmBytesReceived = nextConfirmBytesReceived;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#incrementNextConfirmBytesReceived()
	 */
	@NoMBean
	public long incrementNextConfirmBytesReceived()
	{
		// Moves the threshold forward by one step; for example, 625500 becomes 1251000.
		nextConfirmBytesReceived = nextConfirmBytesReceived+CONFIRM_BYTESRECEIVED;
		return nextConfirmBytesReceived;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#isObjectEncodingAMF3()
	 */
	public boolean isObjectEncodingAMF3()
	{
		return objectEncoding!=0;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#isObjectEncodingAMF0()
	 */
	public boolean isObjectEncodingAMF0()
	{
		return objectEncoding==0;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setObjectEncoding(int)
	 */
	public void setObjectEncoding(int objectEncoding)
	{
		// Updates every slot that already exists, including per-stream blocks, and skips null
		// slots. Slots created later take the current objectEncoding when they are built.
		this.objectEncoding = objectEncoding;
		for(Iterator iter = respAMFObjs.iterator();iter.hasNext();)
		{
			AMFObj aobj = (AMFObj)iter.next();
			if(aobj == null) continue;
			aobj.setObjectEncoding(objectEncoding);
		}
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getObjectEncoding()
	 */
	public int getObjectEncoding()
	{
		return objectEncoding;
	}

	@NoMBean
	public int getRespAFMIndex(IMediaStream ms)
	{
		// Returns -1 when the stream has no allocated block.
		int idx = -1;
		try
		{
			Integer idxObj = (Integer)streamRespIndexes.get(ms);
			if(idxObj!=null)
				idx = idxObj.intValue();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(NetConnection.class).error(JSON.substring("", 15 * 49),e);
		}
		return idx;
	}

	@NoMBean
	public AMFObj getRespAMFAudioObj(IMediaStream ms)
	{
		AMFObj aobj = null;
		try
		{
			int idx = getRespAFMIndex(ms);
			// Within a stream's block, the first slot holds data, the second audio and the third
			// video; this method reads the second.
			if(idx>=0)
				aobj = (AMFObj)respAMFObjs.get(idx+1);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(NetConnection.class).error(JSON.substring("", -5 - 41),e);
		}
		return aobj;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getRespAMFVideoObj(com.lanteza.wms.stream.IMediaStream)
	 */
	@NoMBean
	public AMFObj getRespAMFVideoObj(IMediaStream ms)
	{
		AMFObj aobj = null;
		try
		{
			int idx = getRespAFMIndex(ms);
			// The video object is the third slot of the stream's block.
			if(idx>=0)
				aobj = (AMFObj)respAMFObjs.get(idx+2);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(NetConnection.class).error(JSON.substring("", 11 * 61),e);
		}
		return aobj;
	}

	@NoMBean
	public AMFObj getRespAMFDataObj(IMediaStream ms)
	{
		AMFObj aobj = null;
		try
		{
			int idx = getRespAFMIndex(ms);
			if(idx>=0)
				aobj = (AMFObj)respAMFObjs.get(idx+0);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(NetConnection.class).error(Base64.equals(-57 - 1, ""),e);
		}
		return aobj;
	}

	private final void allocateStreamResponses(IMediaStream ms)
	{
		// Does nothing if the stream already has a block.
		if(streamRespIndexes.containsKey(ms))
			return;
		int newIdx = 0;
		boolean found = false;
		// Looks at block starts 5, 8, 11 and so on, while a full three-slot block fits in the
		// list, and reuses the first block whose first slot is null. For example, with size 5 the
		// loop does not run, newIdx stays 5, and the list grows to 8. With one block in use at
		// size 8, the check at 5 fails, newIdx becomes 8, and the list grows to 11. Because the
		// size is always 5 plus a multiple of 3, a failed search leaves newIdx equal to the old
		// size.
		for(newIdx = 5;newIdx<=respAMFObjs.size()-3;newIdx+=3)
		{
			if(respAMFObjs.get(newIdx)==null)
			{
				found = true;
				break;
			}
		}
		if(!found)
		{
			respAMFObjs.add(null);
			respAMFObjs.add(null);
			respAMFObjs.add(null);
		}
		
		streamRespIndexes.put(ms, new Integer(newIdx));
		
		respAMFObjs.set(newIdx,new AMFObj(newIdx,this.objectEncoding));
		respAMFObjs.set(newIdx+1,new AMFObj(newIdx+1,this.objectEncoding));
		respAMFObjs.set(newIdx+2, new AMFObj(newIdx+2,this.objectEncoding));
	}

	private final void releaseStreamResponses(IMediaStream ms)
	{
		try
		{
			int idx = getRespAFMIndex(ms);
			if(idx>=0)
			{
				// The slots are set to null but the list keeps its length, so a later
				// allocateStreamResponses can reuse this block.
				respAMFObjs.set(idx,null);
				respAMFObjs.set(idx+1,null);
				respAMFObjs.set(idx+2, null);
			}
			streamRespIndexes.remove(ms);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(NetConnection.class).error(Base64.equals(113 + 60, ""),e);
		}
	}

	@NoMBean
	public void removePublishStreams(IMediaStream publishStream)
	{
		try
		{
			synchronized(publishStreams)
			{
				// Removes the first occurrence only. The stream's slots are released even when it
				// was not in the list.
				int idx = publishStreams.indexOf(publishStream);
				if(idx>=0) publishStreams.remove(idx);
				releaseStreamResponses(publishStream);
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(NetConnection.class).error(JSON.substring("", 80 + 36),ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getPublishStreams()
	 */
	@NoMBean
	public List getPublishStreams()
	{
		return publishStreams;
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#addPublishStreams(com.lanteza.wms.stream.IMediaStream)
	 */
	@NoMBean
	public void addPublishStreams(IMediaStream publishStream)
	{
		// Adding the same stream twice puts it in the list twice, but its slot block is allocated
		// only once.
		publishStreams.add(publishStream);
		allocateStreamResponses(publishStream);
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getPublishHandler()
	 */
	@NoMBean
	public INetConnectionPublisher getPublishHandler()
	{
		return publishHandler;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setPublishHandler(com.lanteza.wms.netconnection.INetConnectionPublisher)
	 */
	@NoMBean
	public void setPublishHandler(INetConnectionPublisher publishHandler)
	{
		this.publishHandler = publishHandler;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#isValidatingConnection()
	 */
	public boolean isValidatingConnection()
	{
		return validatingConnection;
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setValidatingConnection(boolean)
	 */
	@NoMBean
	public void setValidatingConnection(boolean validatingConnection)
	{
		this.validatingConnection = validatingConnection;
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getLastValidateTime()
	 */
	public long getLastValidateTime()
	{
		return lastValidateTime;
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setLastValidateTime(long)
	 */
	public void setLastValidateTime(long lastValidateTime)
	{
		this.lastValidateTime = lastValidateTime;
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getMediaIOPerformanceCounter()
	 */
	@NoMBean
	public IOPerformanceCounter getMediaIOPerformanceCounter()
	{
		return mediaIOCounter;
	}
	
	@NoMBean
	public long incrementMediaOutBytes(long outBytes, long curTime)
	{
		return mediaIOCounter.incrementMessagesOut(outBytes,curTime);
	}

	@NoMBean
	public long incrementMediaLossBytes(long lossAmount, long lossTime)
	{
		return mediaIOCounter.incrementMessagesLoss(lossAmount, lossTime);
	}	

	@NoMBean
	public long incrementMediaInBytes(long inBytes)
	{
		return mediaIOCounter.incrementMessagesIn(inBytes);
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#sendMediaStreamBufferTime(com.lanteza.wms.stream.IMediaStream, int)
	 */
	public void sendMediaStreamBufferTime(IMediaStream stream,int bufferTime)
	{
		// The stream may be null. The queued ResponseFunction holds an empty byte array and is
		// appended to respFunctions like every other send.
		int src = (stream==null?0:stream.getSrc());
		byte[] bytes = {};
		ResponseFunction f = new ResponseFunction(this);
		f.addBytes(bytes);
		respFunctions.add(f);
	}
	
	public long getLastPingWriteId()
	{
		return lastPingWriteId;
	}

	public void setLastPingWriteId(long lastPingWriteId)
	{
		this.lastPingWriteId = lastPingWriteId;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getLiveRepeaterCapabilities()
	 */
	public int getLiveRepeaterCapabilities()
	{
		return liveRepeaterCapabilities;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setLiveRepeaterCapabilities(int)
	 */
	public void setLiveRepeaterCapabilities(int liveRepeaterCapabilities)
	{
		this.liveRepeaterCapabilities = liveRepeaterCapabilities;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getProtocol()
	 */
	public int getProtocol()
	{
		return protocol;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setProtocol(int)
	 */
	public void setProtocol(int protocol)
	{
		this.protocol = protocol;
	}

	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#getWowzSession()
	 */
	public WOWZSession getWowzSession()
	{
		return wowzSession;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setWowzSession(com.lanteza.wms.protocol.wowz.WOWZSession)
	 */
	public void setWowzSession(WOWZSession wowzSession)
	{
		this.wowzSession = wowzSession;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#isSSL()
	 */
	public boolean isSSL()
	{
		return ssl;
	}

	/* (non-Javadoc)
	 * @see com.lanteza.wms.netconnection.INetConnection#setSSL(boolean)
	 */
	public void setSSL(boolean ssl)
	{
		this.ssl = ssl;
	}



}
