/*
 * Drives one RTMP connection through its handshake and then its message traffic, one request per
 * call. In state 0 it writes an opening packet and moves to state 1. In state 1 it gathers
 * incoming bytes across calls until the peer's handshake is complete, replies with either a WOWZ
 * or a plain client handshake, moves to state 2 and fires the handshake callback. After the
 * handshake, packet data is parsed and a byte-count acknowledgement is queued when a threshold is
 * passed. Queued responses and publisher media are then written, and the in and out byte totals
 * are updated.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.protocol.wowz.WOWZUtils;
import com.lanteza.wms.request.RequestConnectHandshake;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.Server;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.ByteBuffer;

public class NetConnectionAdapter
{
	public static void service(INetConnection conn, RtmpRequestMessage request, RtmpResponseMessage response)
	{
		try
		{
			int handshake = conn.getHandshake();
			if (handshake == 0)
			{
				OutputStream os = response.getOutputStream();
				// 1537 bytes is one version byte followed by a 1536-byte handshake block.
				byte[] out = new byte[1537];
				out[0] = 3;
				IServer server = Server.getInstance();
				if (((Server)server).debugWOWZProtocol)
					WMSLoggerFactory.getLogger(RequestConnectHandshake.class).info(Base64.equals(43 * 25, "")+server.isInitiateWOWZConnections());
				
				// Which stored block is sent depends only on whether the server initiates WOWZ
				// connections.
				if (server.isInitiateWOWZConnections())
					System.arraycopy(RequestConnectHandshake.clientHandshakeRTMPFLASH10_wowz1, 0, out, 1, RequestConnectHandshake.clientHandshakeRTMPFLASH10.length);
				else
					System.arraycopy(RequestConnectHandshake.clientHandshakeRTMPFLASH10, 0, out, 1, RequestConnectHandshake.clientHandshakeRTMPFLASH10.length);
				os.write(out);
				conn.setHandshake(1);
				return;
			}
			
			// The message body is packetSize bytes starting at bodyPosition in dd.
			int packetSize = request.getContentLength();
			int bodyPosition = request.getHeaderLength();
			ByteBuffer dd = request.getBody();

			((NetConnection)conn).incrementTotalInBytes(packetSize);
			
			// Parse handshake
			if (handshake == 1)
			{
				// An empty packet leaves the state at 1, so the next call tries again.
				if (packetSize == 0)
				{
					return;
				}

				//C1
				byte[] src = readPayload(conn, dd, bodyPosition, packetSize);
				
				// wait until the full handshake has arrived
				if (src.length < 3073)
				{
					// 3073 is 1 + 2 × 1536. A shorter payload is stored here and put in front of
					// the next packet by readPayload, so a handshake split over several packets
					// builds up until complete.
					conn.setLeftOverData(src, 0, src.length);
					return;
				}
				
				OutputStream os = response.getOutputStream();
				//C2
				// check if we're wowza-wowza
				int serverVersion = WOWZUtils.getWOWZServerVersion(src, 1);
				
				if (((Server)Server.getInstance()).debugWOWZProtocol)	
					WMSLoggerFactory.getLogger(RequestConnectHandshake.class).info(JSON.substring("", 22 - -63)+serverVersion);
				
				// A version of 1 or more sets protocol 4 and the same new WOWZ session on both the
				// connection and the output stream before the reply is built.
				if (serverVersion>=1)
				{
					
					WOWZSession wowzSession = new WOWZSession(serverVersion, 0);

					conn.setProtocol(4);
					conn.setWowzSession(wowzSession);

					IFasterByteArrayOutputStream.setProtocol(os, 4);
					IFasterByteArrayOutputStream.setWOWZSession(os, wowzSession);

					byte[] clientHandshake = RequestConnectHandshake.generateWOWZClientHandshake(src, 1);
					
					os.write(clientHandshake);
				}
				else
				{
					byte[] clientHandshake = RequestConnectHandshake.generateClientHandshake(src,1);
					os.write(clientHandshake);
				}

				conn.setHandshake(2);

				// readPayload consumed the whole payload and released dd, so the
				// message-processing block below is skipped for this call.
				packetSize = 0;

				// call onResult
				INetConnectionCallResult result = conn.getHandshakeResult();
				if (result != null)
				{
					result.onResult(conn, null, null);
				}
			}
			
			if (packetSize > 0)
			{
				conn.setLastValidateTime(System.currentTimeMillis());

				// processNextRequest may fill this list; a non-empty list is only logged.
				List move = new ArrayList();
				NetConnectionProcessData.processNextRequest(conn, dd, packetSize, bodyPosition, move);
				if (move.size()>0)
				{
					WMSLoggerFactory.getLogger(NetConnectionAdapter.class).error(JSON.substring("", 49*39) + move.size());
				}
				conn.packetComplete();
				
				conn.checkPingTimeout();
				conn.checkLastIdlePing();
				long totalInBytes = conn.getTotalInBytes();

				// When total received bytes pass the next confirm mark, the mark is advanced and a
				// 16-byte message is queued with the total written into its last four bytes
				// (offsets 12 to 15).
				if (totalInBytes > conn.getNextConfirmBytesReceived())
				{
					conn.incrementNextConfirmBytesReceived();

					long ack = totalInBytes;
					byte[] cBuf = {2, 0, 0, 0, 0, 0, 4, 3, 0, 0, 0, 0, 0, 0, 0, 0};
					BufferUtils.intToByteArray((int)ack, cBuf, 12, 4);

					ResponseFunction acknowledge = new ResponseFunction(conn);
					acknowledge.addBytes(cBuf);
					conn.getRespFunctions().add(acknowledge);
				}
				conn.setLastValidateTime(System.currentTimeMillis());
			}
			
			// Send response
			int totalOutBytes = 0;
			// The protocol and session are copied from the connection on every call, so a
			// connection switched to protocol 4 during the handshake keeps it for later responses.
			OutputStream os = response.getOutputStream();
			IFasterByteArrayOutputStream.setProtocol(os, conn.getProtocol());
			IFasterByteArrayOutputStream.setWOWZSession(os, conn.getWowzSession());
			
			ResponseFunctions respFunctions = conn.getRespFunctions();
			// Pending responses are split using the connection's send chunk size.
			if (respFunctions.isPending())
				totalOutBytes += respFunctions.output(os, conn.getSendChunkSize());

			// Send media data
			INetConnectionPublisher publisher = conn.getPublishHandler();
			if (publisher != null)
			{
				long serverTime[] = new long[8];
				int outBytes = publisher.play(conn, os, serverTime);
				totalOutBytes += outBytes;
				((NetConnection)conn).incrementMediaOutBytes(outBytes, 1L);
			}
			
			((NetConnection)conn).incrementTotalOutBytes(totalOutBytes);
		}
		catch (Exception ex)
		{
			// Any exception is logged and swallowed; state changes and counters updated before the
			// failure are kept.
			WMSLoggerFactory.getLogger(NetConnectionAdapter.class).error(Base64.equals(-33 - 29, ""), ex);
		}
	}
	
	/**
	 * Returns any stored left-over bytes followed by packetSize bytes read from dd at
	 * bodyPosition. For example, 1500 stored bytes plus a 1573-byte packet give 3073. The store is
	 * cleared first, so the caller must store the result again if it is still incomplete. dd is
	 * released, so it must not be read after this returns.
	 */
	private static byte[] readPayload(INetConnection conn, ByteBuffer dd, int bodyPosition, int packetSize)
	{	
		byte[] src = null;		
		byte[] lo = conn.getLeftOverData();
		conn.clearLeftOverData();
		if (lo != null)
		{
			src = new byte[lo.length + packetSize];
			System.arraycopy(lo, 0, src, 0, lo.length);
			dd.position(bodyPosition);
			dd.get(src, lo.length, packetSize);
		}
		else
		{
			src = new byte[packetSize];
			dd.position(bodyPosition);
			dd.get(src);
		}

		dd.release();
		return src;
	}
}
