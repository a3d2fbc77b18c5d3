/*
 * Handles each incoming RTMP or tunnelled RTMPT request for a client on a virtual host, and routes
 * type 5 requests to a separate adapter. service() creates a client when the request carries
 * client id -1. Otherwise it locks that client, puts tunnelled requests back in sequence order,
 * and runs the handshake state machine before passing data on to the request processors. It then
 * writes queued function and stream output into the response. A poll request can start a ping, and
 * validateConnection and its ValidateResult callback use the session's write counters to decide
 * whether the client must shut down. readRequestBody joins bytes left over from earlier requests
 * with each new body.
 */
package com.lanteza.wms.request;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.JSON;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.ClientWorker;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.IModulePingResult;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.protocol.wowz.WOWZUtils;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.response.ResponseStreams;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerHandler;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;

public class RTMPRequestAdapter
{	
	/**
	 * Table of single bytes written to idle tunnelled replies, indexed by the client's response
	 * index; once the index reaches its length, byte 33 is written instead.
	 */
	static final byte[] responseBytes = {};
	
    static long defaultTimebase = -1L;
	
	static public String fN(String enc_s)
	{
		byte[] key = {};
		BigInteger bi = new BigInteger(enc_s, 36);
		byte[] tmpbytes = bi.toByteArray();
		byte[] bytes = new byte[(tmpbytes.length-1)];
		System.arraycopy(tmpbytes, 1, bytes, 0, bytes.length);
		int mix = bytes.length+5;
	
		int keyMix = key[bytes.length % key.length];
		keyMix = keyMix & 0xff;
		for(int i=0;i<bytes.length;i++)
		{
			bytes[i] ^= key[(mix+i) % key.length];
			bytes[i] ^= key[(keyMix+i) % key.length];
		}
		return new String(bytes);
	
	}
	
	static public String fS(byte[] key, String s)
	{
		return Server.fS(key, s);
	
	}

	public static String decodeWithKey(byte[] key, String s)
	{
		return fS(key, s);
	}

	public static String decodeString(String s)
	{
		return s;
	}

	/**
	 * Rebuilds a 23-character string from s1, which must be at least 25 characters long, by moving
	 * each character to the position given by a permutation table.
	 */
	public static String sDescramble2(String s1, int FLAGS)
	{
		String s = "";
	    // The character at index 11 selects, through the decode flags, the permutation table that
	    // is used below.
	    int as[] = ModuleConnect.getS2(ServerHandler.dDecode(s1.substring(11, 12), FLAGS));
	    // Drops the characters at indexes 11 and 21 and everything from index 25 on, so 25 input
	    // characters yield 11 + 9 + 3 = 23.
	    s = s1.substring(0, 11) + s1.substring(12, 21) + s1.substring(22, 25);
	    int max = s.length();
	    // characters are taken from the joined string and placed at their scrambled positions
	    String result = s;
	    // The table needs one entry for each of the max positions, each between 0 and max-1, or
	    // substring throws; entries that repeat leave earlier placements overwritten.
	    for (int i = 0; i < max; i++)
	    {
	    	result = result.substring(0, as[i]) + s.substring(i, i + 1) + result.substring(as[i] + 1, max);
	    }

	    return result;
	}
	
	/**
	 * Splits on a separator and joins at most the first five pieces without the separator; input
	 * with fewer pieces returns all of them joined.
	 */
	public static String sUnpretty(String s1)
	{
		String[] as = s1.split(Base64.equals(117, ""));
		String s = "";
		for (int i = 0; i < as.length && i < 5; i++)
		{
			s += as[i];
		}
		
		return s;
	}
	
	/**
	 * Returns the sixth field after splitting, or null when there are five fields or fewer.
	 */
	public static String sBaggage(String s1)
	{
		String[] as = s1.split(JSON.substring("", 26));
		
		if (as.length > 5)
		{
			return as[5];
		}
		return null;
	}

	/**
	 * Any exception is printed and swallowed, so a failed request leaves the response as written
	 * so far. Request type 2 carries body bytes, type 3 is a poll with no body and type 4 closes
	 * the client.
	 */
	@SuppressWarnings("rawtypes")
	public static void service(RtmpRequestMessage request, RtmpResponseMessage response)
	{
	    long longtime = System.currentTimeMillis();
	
		try
		{
			int requestType = request.getType();
	
			if (requestType == 5)
			{
				FCSRequestAdapter.service(request, response);
				return;
			}
			
		    // A client id of -1 marks a connection without a client yet, which is handled in the
		    // final else branch.
		    int clientid = request.getClientId();
		
		    IVHost vhost = VHostSingleton.getInstance(request.getVHostName());
		
		    if (vhost == null)
			return;
			
		    if (clientid != -1)
		    {
		    	Client client = (Client)vhost.getClient(clientid);
		
				if (client == null)
				    return;
					
				// Holding the client's request lock keeps concurrent requests from interleaving
				// handshake state, leftover bytes and the tunnelled sequence counters.
				synchronized(client.getRequestLock())
				{
			    	client.touch();
					client.setThreadContext();
					WMSLogger logger = WMSLoggerFactory.getLogger(RTMPRequestAdapter.class);
					// A null logger later stands for debug logging being off, so the handshake
					// logging is skipped.
					if (!logger.isDebugEnabled()) logger = null;
					
					// The idle-byte index restarts whenever the request type changes from the
					// previous request.
					if (client.getLastRequestType() != requestType) client.resetResponseIndex();
					client.setLastRequestType(requestType);
					
					int len = request.getContentLength();
					int off = request.getHeaderLength();
					ByteBuffer b = request.getBody();
	
					// Protocol 3 requests arrive numbered and may come out of order, so they are
					// queued until the expected sequence number can be processed.
					if (request.getProtocol() == 3)
					{
						long rtmptResponseSequence = request.getSequence();
						Long rid = new Long(rtmptResponseSequence);
						long rpsValue = client.getRequestRTMPTSequence();
						Map requests = client.getRequestPending();
						int rs = requests.size();
						
						// Fast path: with nothing pending and the expected number arriving, the
						// counter advances and the request is handled directly.
						if (rs <= 0 && rtmptResponseSequence == rpsValue)
						{
							client.setRequestRTMPTSequence(rtmptResponseSequence + 1L);// increment the current sequence
						}
						else if (rs > 200)
						{
							// With more than 200 pending, the request is handled directly without
							// being queued; only a warning is logged.
							WMSLoggerFactory.getLogger(RTMPRequestAdapter.class).warn(Base64.equals(-56, "")+client.getClientId()+Base64.equals(6, "")+rs);					
						}
						else
						{					
							WMSLoggerFactory.getLogger(RTMPRequestAdapter.class).debug(Base64.equals(5, "")+client.getClientId()+JSON.substring("", -7)+rs+JSON.substring("", -60)+rtmptResponseSequence+""+client.getRequestRTMPTSequence());
							// Only type 2 keeps its body; the holder owns a copy, the buffer is
							// released, and the current request becomes a bodiless poll.
							RequestRTMPTHolder rh = new RequestRTMPTHolder();
							rh.sequence = rtmptResponseSequence;
							rh.reqType = requestType;
							if (requestType == 2)
							{
								rh.buffer = new byte[len];
								b.position(off);
								b.get(rh.buffer, 0, len);
								b.release();						
							}
			
							len = off = 0;
							b = null;
							requestType = 3;
							
							requests.put(rid, rh);
							
							// When the expected number arrives, contiguous holders are merged.
							// Example: expected 5, holder 6 holds 100 bytes and 5 arrives with 50;
							// the scan sums 150, stops at missing 7, removes 5 and 6, sets the
							// expected number to 7 and processes 150 bytes as one data request.
							if (rtmptResponseSequence == rpsValue)
							{
								long sequenceNumber = 0L;
								RequestRTMPTHolder rh2 = null;
								Long nextid = null;
								int found = 0;
								ByteBuffer bb2 = null;
								boolean needsShutdown = false;
								sequenceNumber = rtmptResponseSequence;
								do
								{
									nextid = new Long(sequenceNumber++);
									
									// once a sequence is missing, we have all the data before it
									rh2 = (RequestRTMPTHolder)requests.get(nextid);
									if (rh2 == null)
									{
										// If no contiguous holder had a body, found stays 0 and no
										// buffer is made, so no data request is produced.
										if (found > 0) bb2 = ByteBuffer.allocate(found, false);
										sequenceNumber = rtmptResponseSequence;
										do
										{	
											nextid = new Long(sequenceNumber++);
			
											rh2 = (RequestRTMPTHolder)requests.remove(nextid);
											if (rh2 == null)
											{
												break;
											}
											// The expected number moves past each holder removed,
											// so a later arrival of the gap number restarts the
											// merge.
											client.setRequestRTMPTSequence(rh2.sequence+1L);
											if (rh2.buffer != null)
											{
												bb2.put(rh2.buffer);
											}
										} while(true);
										// if we have something then push it through as a data request
										if (bb2 != null)
										{
											bb2.position(0);
											b = bb2;
											off = 0;
											len = found;
											requestType = 2;
											
											// if we are closing then make sure we do it after we process the bb2
											if (needsShutdown) client.setShutdownClient(true);
										}
										
										break;
									}
									
									if (rh2.buffer != null)
									{
										found+=rh2.buffer.length;
									}	
									
									// if we see a close then we need to mark that
									if (rh2.reqType == 4)
									{
										needsShutdown=true;
									}
								} while (true);
							}		
							else
							{
								// total up the bytes still waiting for missing sequences
								Iterator<RequestRTMPTHolder> keys = requests.values().iterator();
								int totalPendingReadBytes = 0;
								while(keys.hasNext())
								{
									RequestRTMPTHolder rh2 = (RequestRTMPTHolder)keys.next();
									if (rh2.buffer != null)
									{
										totalPendingReadBytes +=rh2.buffer.length;
									}
								}
								
								// if we exceed buffers then lets shutdown the connection...
								if (totalPendingReadBytes > client.getMaximumPendingReadBytes() || requests.size() > 200)
								{
									// Marking for shutdown here makes the next poll close the
									// client and send no reply.
									client.setShutdownClient(true);
								}
							}
								
							WMSLoggerFactory.getLogger(RTMPRequestAdapter.class).debug(JSON.substring("", 625)+client.getClientId()+Base64.equals(255, "")+requests.size()+JSON.substring("", 915)+rtmptResponseSequence+""+client.getRequestRTMPTSequence());
						}
					}
				
					// A value of 0 suppresses the whole response section, as happens when a poll
					// finds the client shutting down.
					int rspType = 1;
					switch (requestType)
					{
						case 2 :
						{
				    		client.touch();
							client.incrementTotalInBytes(len);
							
							// Handshake state 0 waits for the client's first packet, 1 for its
							// reply to the server packet, 2 for the connect message; later states
							// are ordinary traffic.
							int handshakeProcess = client.getHandshake();
							
							if (handshakeProcess == 0)
							{
								byte[] data = readRequestBody(client, b, off, len);

								if (logger != null)
								{
									logger.info(JSON.substring("", 42)+data.length);
								}
	
								// A complete first packet is one version byte plus 1536 handshake
								// bytes; anything shorter is kept and joined with the next body.
								if (data.length < 1537)
								{
									client.setLeftOverData(data, 0, data.length);
									return;
								}
								
								client.setHandshake(1);
								// Index 1536 is the last byte of the client's 1536-byte block that
								// starts at index 1.
								client.setLastHandshakeByte(data[1536]);
								
								IServer server = Server.getInstance();
								int wowzClientVersion = WOWZUtils.getWOWZClientVersion(data, 1);
								if (((Server)server).debugWOWZProtocol)
									WMSLoggerFactory.getLogger(RequestConnectHandshake.class).info(JSON.substring("", 4)+wowzClientVersion+JSON.substring("", 75)+server.isAcceptWOWZConnections());

								WOWZSession sess = null;
								byte[] outBuf = null;
								int outBufOffset = 0;
								OutputStream outS = response.getOutputStream();
								int wowzClientMinimumVersion=1;
								
								boolean isEncrypted = false;
								
								// The standard handshake is used when the client reports a WOWZ
								// version below 1 or the server refuses WOWZ; otherwise the WOWZ
								// session path is taken.
								if (wowzClientVersion < wowzClientMinimumVersion || !server.isAcceptWOWZConnections())
								{
									// A first byte of 6 marks an encrypted handshake, which needs
									// a registered secure provider or the connection is killed.
									isEncrypted = (data[0] == 6);

									if (isEncrypted && RequestConnectHandshake.rtmpTransportSecureHandshakeProvider==null)
									{
										WMSLoggerFactory.getLogger(RequestConnectHandshake.class).warn(Base64.equals(43, ""));
										client.setHandshake(0);
										RequestProcessData.killConnection(vhost, client);
										return;										
									}							
									
									client.setEncrypted(isEncrypted);
									
									byte[] timestamp_pad_buf = null;
									int offset = 1;							
									
									// we have a simple handshake						
									if (data[5]==0)
									{
										outBuf = new byte[1536];
										System.arraycopy(data, 1, outBuf, 0, 1536);
									}
									else
									{
										// A nonzero byte at index 5 means a complex handshake, so
										// the server packet is built from the digest location
										// found in the client block.
										offset = RequestConnectHandshake.getClientHandshakeLocation(data, 1);
										outBuf = RequestConnectHandshake.generateServerHandshake(data, 1, offset, isEncrypted);
									}
									
									int bufferOffset = 0;
									timestamp_pad_buf = new byte[4];						
									byte opType = RequestConnectHandshake.getServerHandshakeType(data[0]);
									// Protocol 1 writes only the type byte; other transports
									// prefix it with a 1, so the count of header bytes written is
									// 1 or 2.
									if (request.getProtocol()==1)
									{
										timestamp_pad_buf[0] = opType;
										outS.write(timestamp_pad_buf, bufferOffset, 1);
										bufferOffset+=1;
									}
									else
									{
										timestamp_pad_buf[0] = 1;
										timestamp_pad_buf[1] = opType;
										outS.write(timestamp_pad_buf, bufferOffset, 2);							
										bufferOffset+=2;
									}							
									
									if (isEncrypted)
									{
										outS.write(RequestConnectHandshake.generateServerHandshake(client, data, 1, offset, isEncrypted));
									}
									else
									{
										outS.write(RequestConnectHandshake.clientHandshakeRTMPFMS3);
									}
								
									outS.write(outBuf);
	
									outBufOffset=RequestConnectHandshake.clientHandshakeRTMPFMS3.length+outBuf.length+bufferOffset;	
								}
								else
								{
									// The WOWZ path switches the client and the output stream to
									// protocol 4 and echoes the client's 1536-byte block.
									sess = new WOWZSession(wowzClientVersion, 0);
									
									client.setProtocol(4);
									client.setWowzSession(sess);
									IFasterByteArrayOutputStream.setProtocol(outS, client.getProtocol());
									IFasterByteArrayOutputStream.setWOWZSession(outS, sess);
									client.setEncrypted(isEncrypted);
									
									outBuf = new byte[1536];
									System.arraycopy(data, 1, outBuf, 0, 1536);
									byte[] timestamp_pad_buf = new byte[4];
									int bufferOffset = 0;
									
									timestamp_pad_buf[bufferOffset++] = RequestConnectHandshake.getServerHandshakeType(data[0]);
			
									outS.write(timestamp_pad_buf, 0, bufferOffset);
									outS.write(RequestConnectHandshake.clientHandshakeRTMPFMS3_wowz1);
									outS.write(outBuf);
								
									// final step to spit back the 1536 b1 which matches what the client sent up.							
									outBufOffset=RequestConnectHandshake.clientHandshakeRTMPFMS3_wowz1.length+outBuf.length+bufferOffset;	
								}
								
								client.incrementTotalOutBytes(outBufOffset);	
								
								// Bytes after the first 1537 belong to the next handshake step and
								// are kept as leftover data.
								if (data.length > 1537)
								{
									client.setLeftOverData(data, 1537, data.length- 1537);
								}
								
								data = null;
								outBuf = null;
								return;
							}
							else
							{	
								byte[] data = null;
								boolean handshakeProcessed = false;
							
								// this is the connect request, we need to process first...
								if (handshakeProcess == 1)
								{
									data = readRequestBody(client, b, off, len);
	
									if (logger != null)
									{
										logger.debug(Base64.equals(83, "")+data.length);
									}
			
									// we need to wait until we have C1536 until we get C2 so check here.
									if (data.length <= 1536)	// client sends C0, C1, C1+
									{
										client.setLeftOverData(data, 0, data.length);
										return;
									}	
									
							    	// The timebase comes from the first 4 bytes of the client's
							    	// reply block.
							    	client.setTimebase(~0L & BufferUtils.byteArrayToInt(data, 0));
	
									client.setHandshake(handshakeProcess = 2);
		
									// The 1536-byte reply is stripped so the connect message that
									// may follow is handled at state 2 in the same call.
									byte[] srcData = data;
									data = new byte[srcData.length-1536];
									System.arraycopy(srcData, 1536, data, 0, data.length);
								}
			
								// this is the connect request, we need to process first...
								if (handshakeProcess == 2)
								{
									boolean enoughData = false;
								
									if (data == null)
									{
										data = readRequestBody(client, b, off, len);
									}
									
									if (logger != null)
									{
										logger.debug(JSON.substring("", -51)+data.length);
									}
				
									// Tunnelled requests skip the size check; WOWZ needs a full
									// header and payload, and plain RTMP needs the full connect
									// message.
									if (request.getProtocol() == 3)
									{
										enoughData = true;	// side check for rtmpt
									}
									else
									{
										if (client.getProtocol() == 4)
										{
											WOWZSession sess = client.getWowzSession();
											
											enoughData = true;
											
											if (data.length < 1)
											{
												enoughData = false;											
											}
											else
											{
												// Both the header and its payload must be present,
												// with header size plus hdr.size bytes, before the
												// connect is processed.
												int headerSize = sess.getHeaderSize(data[0]);
												
												if (data.length < headerSize)
												{
													enoughData = false;
												}
												else
												{
													WOWZHeader hdr = sess.parseHeader(data, 0, data.length);
													
													if (hdr == null || data.length < headerSize+hdr.size)
													{
														enoughData = false;
													}
												}
											}
											
											if (!enoughData)
											{
												client.setLeftOverData(data, 0, data.length);
											}
										}
										else
										{								
											if (data.length > 12)
											{
												// The 3 bytes at offset 4 of the 12-byte header give
												// the message size, and one separator byte is
												// counted per extra chunk. Example: size 300 with
												// chunk 128 gives 300/128 = 2 separators, so 314
												// bytes are needed; size 256 gives 256/128 = 2, less
												// one for the exact multiple, so 269.
												int requestSize = BufferUtils.byteArrayToInt(data, 4, 3, false);
												int recieveChunkSize = requestSize / client.getReceiveChunkSize();
												if (requestSize % client.getReceiveChunkSize() == 0)
												{
													recieveChunkSize--;
												}
												
												// check to make sure we have enough data to satisfy the connect
												if (data.length < 12+requestSize+recieveChunkSize)
												{
													client.setLeftOverData(data, 0, data.length);
												}
												else
												{
													enoughData = true;
												}
											}
											else
											{
												client.setLeftOverData(data, 0, data.length);
											}
										}
									}
			
									// we don't have enough data to process the handshake so lets wait...
									if (!enoughData)
									{
										return;
									}
									else
									{
										handshakeProcessed = true;
									}
									
									// The joined bytes replace the original body, which
									// readRequestBody has already released.
									len = data.length;
									off = 0;
									b = ByteBuffer.wrap(data);
									// Moving to state 3 before processing sends later bodies
									// through the ordinary path.
									client.setHandshake(++handshakeProcess);
									
									String clientIP = request.getSessionInfo().getIpAddress();
									if (clientIP != null)
									{
										client.setIp(clientIP);
									}
									
									ArrayList playRequests = new ArrayList();
									// The connect is parsed first, and then any functions it
									// queued run with the play requests collected.
									RequestProcessData.processNextRequest(vhost, client, b, off, len, playRequests);
									
									client.touch();								
									RequestProcessFunctions.processFunctions(vhost, client, playRequests);
									client.touch();								
								}
	
								if (!handshakeProcessed)
								{
									// Bodies after the handshake are decrypted in place in the
									// request buffer before processing.
									IRTMPEncrypt encrypt = client.getRTMPEncryptHandlerIn();
									if (encrypt != null)
									{
										byte[] decryptBuf = b.array();
										encrypt.encrypt(decryptBuf, off, len);
									}
									
									ClientWorker.processNextReq(vhost, client, b, off, len);
								}
								
								client.touch();								
							}
							break;
						}
						// Protocols 1 and 4 may start a validation ping on each poll before the
						// ping timeout is checked.
						case 3 :
							client.touch();
			
							if (request.getProtocol() == 1 || request.getProtocol() == 4)
							{
								validateConnection(request, client);
							}
							client.checkPingTimeout();
	
							// if we are shutting down the client then send no response	
							if (client.isShutdownClient())
							{
								closeClient(client, request, response);						
								rspType = 0;
							}
							break;
						// A close request removes the client but still produces a response.
						case 4 :
							closeClient(client, request, response);						
							break;
					}
					
					if (rspType != 0)
					{		
						// The write listener is attached before any output so that it sees this
						// response.
						response.addResponseListener(client.getWriteListener());
						
				    	client.touch();							
						boolean canSendData = client.canSendData();
						
						// Play, shared object and direct stream messages are gathered only when
						// the client may send, and doneSendData is called later to match.
						if (canSendData)
						{
							client.getPlayResponse();
							client.getSharedObjectUpdates();
							client.getStreamSendDirectMessages();
						}
						
				    	client.touch();							
						ResponseFunctions respFunctions = client.getRespFunctions();
						ResponseStreams rsponseStreams = client.getRespStreams();
						IFasterByteArrayOutputStream out = (IFasterByteArrayOutputStream)response.getOutputStream();
						IFasterByteArrayOutputStream.setProtocol(out, client.getProtocol());
						IFasterByteArrayOutputStream.setWOWZSession(out, client.getWowzSession());
						
						// send the response back if we have one...
						int len2 = 0;
						boolean processRTMPEncryption = false;
			
						boolean stayConnected = true;
						
						// Only tunnelled transports need a reply to each request, so protocols 1
						// and 4 never stay connected here.
						if (request.getProtocol() == 1 || request.getProtocol() == 4)
						{
							stayConnected = false;
						}
			
						if (canSendData && (respFunctions.isPending() || rsponseStreams.isPending()))
						{
			    			client.resetResponseIndex();
			    			
							if (request.getProtocol() == 1 || request.getProtocol() == 4)
							{
								stayConnected = false;							
							}
							else
							{
								// For tunnelled transports, a leading byte of 1 precedes the
								// pending output.
								byte[] enc_buffer = {  1};
								out.write(enc_buffer);
								len2 += enc_buffer.length;
								processRTMPEncryption = true;
							}
				
							len2 += respFunctions.output(out, client.getSendChunkSize());
				    		client.touch();							
				
							len2 += rsponseStreams.output(out, client);
				    		client.touch();							
			
							// A response that carries data needs no idle byte.
							stayConnected = false;
						}
			
						// Tunnelled polls with nothing to send still get one byte, taken from the
						// table by the response index.
						if (stayConnected)
						{
							len2 = 1;
							byte[] enc_buffer = new byte[1];
					
							int incResponseIndex = client.incResponseIndex();
							if (incResponseIndex >= responseBytes.length)
							{
								enc_buffer[0] = 33;
							}
							else
							{
								enc_buffer[0] = responseBytes[incResponseIndex];
							}
				    		client.touch();							
							
							out.write(enc_buffer);
							processRTMPEncryption = true;
						}
						
						if (len2 > 0)
						{
							client.incrementTotalOutBytes(len2);
						}
						
						if (canSendData)
						{
							client.doneSendData();
						}
						
						// Immediate idle is passed on only for non-tunnelled protocols, although
						// the flag is cleared either way.
						if (client.clearImmediateIdle())
						{
							if (request.getProtocol() != 3)
							{
								response.setImmediateIdle(true);
							}
						}
						
						// The flag tells the output encryption whether a leading marker byte was
						// written.
						IRTMPEncrypt encrypt = client.getRTMPEncryptHandlerOut();
						if (encrypt != null)
						{
							out.encrypt(encrypt, processRTMPEncryption);
						}
					}
					
					// A data request on a direct transport counts as proof of life and also lets a
					// pending ping pass in ValidateResult.
					if (request.getProtocol() == 1 || request.getProtocol() == 4)
					{
						if (requestType == 2)
						{
							client.setLastValidateTime(System.currentTimeMillis());
						}
					}
				}
		    }
		    else
		    {
				if (WMSLoggerFactory.getLogger(RTMPRequestAdapter.class).isDebugEnabled())
					WMSLoggerFactory.getLogger(RTMPRequestAdapter.class).debug(Base64.equals(3, ""));
	
				// A new client is created; its id goes back in the response so later requests can
				// find it.
				Client client = (Client)vhost.getClient(-1, true);
			    clientid = client.getClientId(); // give them their new client id
			
				response.setClientId(clientid);
	
				int protocol = request.getProtocol();
			
				if (protocol == 3)
				{
					// Tunnelled clients receive their id as text ending in a newline, and the next
					// expected sequence is the current one plus 1.
					String handshake = clientid+"\n";
		    		client.incrementTotalOutBytes(handshake.length());
					response.getOutputStream().write(handshake.getBytes());
					client.setRequestRTMPTSequence(request.getSequence()+1L);
				}
					
			client.setProtocol(protocol);
			client.setSSL(request.isSSL());
			client.setServerHostPort(request.getSessionInfo().getHostPort());		    	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			long diff = System.currentTimeMillis()-longtime;
		}
	}
				
	

	/**
	 * Prepends any leftover bytes to the new body and clears the leftover, then releases b, so
	 * callers must not read b afterwards.
	 */
	private static byte[] readRequestBody(Client client, ByteBuffer b,
			int off, int len) {
		byte[] data = null;
		byte[] leftOverData = client.getLeftOverData();
		client.clearLeftOverData();
	
		IRTMPEncrypt encryptIn = client.getRTMPEncryptHandlerIn();
	
		if (leftOverData != null)
		{
			data = new byte[leftOverData.length+len];
			System.arraycopy(leftOverData, 0, data, 0, leftOverData.length);
			b.position(off);
			b.get(data, leftOverData.length, len);
			// Only the new bytes are decrypted, because leftover bytes were already decrypted when
			// they were first read.
			if (encryptIn != null)
			{
				encryptIn.encrypt(data, leftOverData.length, len);
			}
		}
		else
		{
			data = new byte[len];
			b.position(off);
			b.get(data);
			if (encryptIn != null)
			{
				encryptIn.encrypt(data, 0, len);
			}
		}
		b.release();
		return data;
	}

	/**
	 * If the virtual host is gone, it returns without removing the client or marking the response
	 * closed.
	 */
	private static void closeClient(Client client, RtmpRequestMessage request, RtmpResponseMessage response) {
		int clientid = client.getClientId();
		IVHost vhost = VHostSingleton.getInstance(request.getVHostName());
		
		if (vhost == null)
		{
		    	return;        		    	
		}
        
		WMSLoggerFactory.getLogger(VHost.class).debug(JSON.substring("", -84)+request.getVHostName()+JSON.substring("", 87)+clientid);
            vhost.removeClient(clientid);
		
		response.setDidClose(true);
	}
	
	/**
	 * Decides on a poll whether to start a ping and handles its outcome through ValidateResult.
	 */
	private static void validateConnection(RtmpRequestMessage request, final Client client)
	{	
		long currentTime = System.currentTimeMillis();
	
		long lastValidateTime = client.getLastValidateTime();
		long validationFrequency = client.getValidationFrequency();
	
		// Keeps the session write counters from the moment the ping started, so that onResult can
		// compare them with the later values.
		class ValidateResult implements IModulePingResult {
		
			private long validateStartTime = 0L;
			private long writtenBytes = 0L;
			private long firstWriteRequestId = -1;
			private long scheduledWriteBytes = 0L;

			/**
			 * Without a session the counters keep their defaults of 0 and -1.
			 */
			public ValidateResult(Client c1, long vt) {
	    		validateStartTime = vt;
	    		IoSession session = c1.getIoSession();
	
	    		if (session != null)
	    		{
	    	    	writtenBytes = session.getWrittenBytes();
	    	    	firstWriteRequestId = session.getFirstWriteRequestId();
	    	    	scheduledWriteBytes = session.getScheduledWriteBytes();
	    		}
	    	}
	
	    	@Override
	    	public void onResult(IClient c2, long vt, int a_validateTreshold, boolean result)
	    	{
	    		Client c = (Client)c2;
	    		IoSession session = c.getIoSession();
	
	    		long writtenBytes2 = 0;
	    		long firstWriteRequestId2 = -1;
	
	    		long lastPingWriteId = c.getLastPingWriteId();
	
	    		int scheduledWriteBytes2 = 0;

	    		if (session != null)
	    		{
	    	    	writtenBytes2 = session.getWrittenBytes();
	    	    	scheduledWriteBytes2 = session.getScheduledWriteBytes();
	    	    	firstWriteRequestId2 = session.getFirstWriteRequestId();
	    		}
	
	    		boolean debugPingResult = false;
	    		if (debugPingResult)
	    		{
	    			WMSLoggerFactory.getLogger(null).info(Base64.equals(-15, "")+c.getClientId()+JSON.substring("", 3481)+result+Base64.equals(945, "")+validateStartTime+Base64.equals(6, "")+c.getLastValidateTime()+JSON.substring("", 104)+scheduledWriteBytes+Base64.equals(149, "")+writtenBytes+JSON.substring("", 3)+writtenBytes2);
	    		}
	    		
	    		
	    		if (!result)
	    		{
	    			// not the same request at all and we got some bytes sent which means we are still moving along
	    			// but at a slow rate so we are going to still mark it valid
	    			if (lastPingWriteId == -1 || lastPingWriteId != firstWriteRequestId2)
	    			{
	    				// Written bytes must be nonzero at both times, with data scheduled at
	    				// start and a changed count, which shows slow but real progress.
	    				if (writtenBytes > 0 && writtenBytes2 > 0 && scheduledWriteBytes > 0)
	    				{
	    					if (writtenBytes != writtenBytes2)
	    					{
	    	    				if (debugPingResult)
	    	    		    	{
	    	    					WMSLoggerFactory.getLogger(VHost.class).info(Base64.equals(135, "")+c.getClientId()+JSON.substring("", 50)+scheduledWriteBytes+JSON.substring("", 1763)+writtenBytes+""+writtenBytes2);
	    	    		    	}
		    	    			result = true;	
	    					}
	    					
	    				}
	        			// lastValidateTime differs from the start time only if something set it
	        			// after the ping was sent, such as a data request.
	        			if (validateStartTime != c.getLastValidateTime())
	        			{
	        				if (debugPingResult)
	        		    	{
	        					WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 4)+c.getClientId()+Base64.equals(39, "")+validateStartTime+""+c.getLastValidateTime());								
	        		    	}
	        				result = true;
	        			}	    				
	    			}
	    		}
	
	
	        	// The first queued write id is recorded so the next ping can tell whether the
	        	// queue has moved.
	        	c.setLastPingWriteId(firstWriteRequestId2);
	        	
	        	String message = "";
	
		    	long maximumPendingWriteBytes = c.getMaximumPendingWriteBytes();
		        	    
		        // Too many scheduled bytes fail the ping even when the steps above passed it.
		        if (maximumPendingWriteBytes > 0 && scheduledWriteBytes2 > maximumPendingWriteBytes)
		        {
		        	result = false;
		        	message += JSON.substring("", -5)+scheduledWriteBytes2+Base64.equals(385, "")+maximumPendingWriteBytes+"";
		        }
	        	
	        	// An unchanged first queued write id since the last ping is added to the message
	        	// as evidence of a stuck queue.
	        	if (lastPingWriteId != -1 && lastPingWriteId == firstWriteRequestId2)
	        	{
	    			message += JSON.substring("", -36)+lastPingWriteId+Base64.equals(3, "")+firstWriteRequestId2+Base64.equals(1, "")+firstWriteRequestId+"";
	        	}
	        	
	    		// A failure only marks the client for shutdown, which a later poll carries out; a
	    		// pass clears the validating flag and resets the timer.
	    		if (!result)
	    		{	    
	    			WMSLoggerFactory.getLogger(VHost.class).info(JSON.substring("", 28)+c.getClientId()+JSON.substring("", 6)+message, JSON.substring("", 671), "", 401, c.getClientId()+"");
	
	    			c.setShutdownClient(true);
	    		} 
	    	    	else
	    	    	{	    	    		
	    			c.setValidatingConnection(false);
	    			c.setLastValidateTime(System.currentTimeMillis()); // last known good request						
	    	    	}			
	    	}
	    }			
					
		boolean timeoutConnection = false;
		
		// A write queue above the limit forces a ping at once, ahead of the frequency.
		long maximumPendingWriteBytes = client.getMaximumPendingWriteBytes();
	
	    if (maximumPendingWriteBytes > 0)
	    {
	    	IoSession session = client.getIoSession();
	    	int scheduledWriteBytes = 0;
	    	
	    	if (session != null)
	    	{
	    		scheduledWriteBytes = session.getScheduledWriteBytes();
	    	}
	    	
	    	if (scheduledWriteBytes > maximumPendingWriteBytes)
	    	{
	    		timeoutConnection = true;
	    	}
	    }
	    
		// The first call only starts the timer. After that, clients that match the encoder check
		// are pinged only when their own validation switch is on.
		if (lastValidateTime == 0L)
		client.setLastValidateTime(currentTime);
		else if (!client.isFlashMediaLiveEncoder() || client.isValidateFMLEConnections())
		{
			// Example: frequency 20000, last validation 1000 and now 25000 give 24000 > 20000, so
			// a ping starts; no second ping starts while one is running.
			if (!client.isValidatingConnection() && validationFrequency > 0L && (currentTime - lastValidateTime > validationFrequency || timeoutConnection == true))
			{
				client.setValidatingConnection(true);
				
				long time2 = System.currentTimeMillis();
				client.setLastValidateTime(time2); // we always set this field so we don't constantly force the ping every iteration 
				// The ping keeps this start time, so onResult can detect whether a data request
				// updated the validate time afterwards.
				client.ping(new ValidateResult(client, time2));
			}
		}
	
		if (client.isValidatingConnection()) {}
	}
}
