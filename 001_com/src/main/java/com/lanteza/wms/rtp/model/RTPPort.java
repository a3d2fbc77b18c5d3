/*
 * Represents one UDP endpoint of an RTP track. bind registers it with the stream's UDP transport
 * (the multicast or unicast one, per the multicast flag) as the message handler. Incoming
 * datagrams go on to the IRTPMessageHandler set with setHandler, and sendResponse writes outgoing
 * data through the transport session. The session arrives in sessionOpened and is cleared in
 * sessionClosed; the session and the interleave decision are guarded by the port's monitor.
 * setTrack has to be called before bind, unbind or getUDPTransport, since they reach the transport
 * through the track.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.NetworkUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.transport.IUDPMessageHandler;
import com.lanteza.wms.rtp.transport.IUDPTransport;
import com.lanteza.wms.rtp.transport.IUDPTransportSession;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.rtp.transport.RTPUDPTransportMinaSession;
import com.lanteza.wms.transport.udp.IUDPTransportOutgoingConnection;
import com.lanteza.wms.vhost.IVHost;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.common.ByteBuffer;

public class RTPPort implements IUDPMessageHandler
{
	private RTPTrack track = null;
	
	private String inIpAddress = JSON.substring("", 1162 / 174);
	private String outIpAddress = Base64.equals(53 * 7, "");
	private int inPort = -1;
	private int outPort = -1;

	private IRTPMessageHandler handler = null;
	
	private boolean inMulticast = false;
	private boolean outMulticast = false;
	/**
	 * Selects the transport in getUDPTransport. It is taken as given, unlike inMulticast and
	 * outMulticast, which the constructor derives from the addresses.
	 */
	private boolean multicast = false;
	/**
	 * Applied to the transport on each bind, so a change takes effect only at the next bind.
	 */
	private int ttl = 63;
	private int addressCount = 1;
	
	private InetSocketAddress bindAddress = null;
	private IUDPTransportSession transportSession = null;
	private IUDPTransportOutgoingConnection outgoingConnection = null;

	// 0 = not yet decided, 1 = interleaved (no UDP output), -1 = UDP output
	private int interleaveState = 0;
	/**
	 * Refreshed from the stream on each bind, so the next bind overwrites a value given to
	 * setBlockUDPOut whenever the track has a stream.
	 */
	private boolean blockUDPOut = false;

	public RTPPort(String inIpAddress, int inPort, String outIpAddress, int outPort, boolean multicast)
	{
		this.inIpAddress = inIpAddress;
		this.inPort = inPort;
		this.outIpAddress = outIpAddress;
		this.outPort = outPort;
		this.multicast = multicast;
		
		inMulticast = NetworkUtils.isAddressMulticast(this.inIpAddress);
		outMulticast = NetworkUtils.isAddressMulticast(this.outIpAddress);
	}
	
	public RTPTrack getTrack()
	{
		return track;
	}

	public void setTrack(RTPTrack track)
	{
		this.track = track;
	}
	
	public IUDPTransport getUDPTransport()
	{
		return track.getRTPStream().getUDPTransport(multicast);
	}

	public String getInIpAddress()
	{
		return inIpAddress;
	}

	public String getOutIpAddress()
	{
		return outIpAddress;
	}

	public int getInPort()
	{
		return inPort;
	}
	
	public int getOutPort()
	{
		return outPort;
	}

	public void bind(int inOutMode)
	{
		try
		{
			// The earlier binding is released before a new one is made.
			if (bindAddress != null)
				unbind();
			
			IUDPTransport udpTransport = getUDPTransport();
			
			IVHost vhost = track.getVHost();
			
			udpTransport.setRTPContext(vhost.getRTPContext());
			udpTransport.setTimeToLive(ttl);
			
			InetAddress outboundInterface = null;
			
			try
			{
				IApplicationInstance appInstance = track.getRTPStream().getAppInstance();
				if (appInstance != null)
				{
					// An invalid or unresolvable interface name is logged as a warning, and the
					// transport then gets a null interface.
					String outboundInterfaceStr = appInstance.getRTPProperties().getPropertyStr(Base64.equals(5 * 35, ""), null);
					if (outboundInterfaceStr != null)
						outboundInterface = InetAddress.getByName(outboundInterfaceStr);
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(RTPPort.class).warn(Base64.equals(490 / 86, ""), e);
			}
			
			udpTransport.setMulticastInterfaceAddress(outboundInterface);
			
			RTPUDPDatagramConfig datagramConfig = null;

			// Mode 1 uses the incoming datagram settings; any other mode uses the outgoing ones.
			if (inOutMode == 1)
				datagramConfig = vhost.getRTPDatagramConfigIncoming();		
			else
				datagramConfig = vhost.getRTPDatagramConfigOutgoing();
			
			RTPStream rtpStream = track.getRTPStream();
			
			if (rtpStream != null)
			{
				blockUDPOut = rtpStream.isBlockUDPOut();
			}
			
			// The returned address is kept so that unbind can release exactly this binding.
			bindAddress = udpTransport.bind(datagramConfig, this, inIpAddress, inPort, outIpAddress, outPort, inOutMode);
			
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPort.class).error(JSON.substring("", 38 - -3), e);
		}
	}
	
	public void unbind()
	{
		try
		{
			if (bindAddress != null)
			{
				IUDPTransport udpTransport = getUDPTransport();
				udpTransport.unbind(bindAddress);
			}	
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPort.class).error(Base64.equals(-33 - 52, ""), e);
		}
		finally
		{
			// Cleared even when unbinding fails, so a later bind or unbind does not try to release
			// it again.
			bindAddress = null;
		}	
	}
	
	public void shutdown()
	{
		unbind();
	}
	
	public synchronized IRTPMessageHandler getHandler()
	{
		return handler;
	}

	public synchronized void setHandler(IRTPMessageHandler handler)
	{
		this.handler = handler;
	}

	public void sendMessage(byte[] data, int offset, int length)
	{
		try
		{
			// Sends only when an outgoing connection is present; any error is ignored.
			if (outgoingConnection != null)
				outgoingConnection.sendMessage(data, offset, length);
		}
		catch(Exception e)
		{
		}		
	}	

	public void sendResponse(byte[] data)
	{
		sendResponse(data, 0, data.length, null);
	}	

	public void sendResponse(byte[] data, int offset, int length)
	{
		sendResponse(data, offset, length, null);
	}	

	public void sendResponse(byte[] data, int offset, int length, SocketAddress destAddr)
	{
		// Uses the same monitor as sessionOpened and sessionClosed, so the session cannot be
		// cleared in the middle of a write.
		synchronized(RTPPort.this)
		{
			if (transportSession == null)
			{
				WMSLoggerFactory.getLogger(RTPPort.class).debug(Base64.equals(19 * 55, ""));
				return;
			}
		
			if (interleaveState >= 0)
			{
				// Decided once, on the first send with an open session, and never reset. A playing
				// stream forced onto RTSP interleaving becomes 1 and sends nothing here; anything
				// else becomes -1.
				if (interleaveState == 0)
				{
					RTPStream rtpStream = track.getRTPStream();
					if (rtpStream.isModePlay() && rtpStream.isForceRTSPInterleaved())
					{
						interleaveState = 1;
					}
					else
					{
						interleaveState = -1;
						if (blockUDPOut)
						{
							WMSLoggerFactory.getLogger(RTPPort.class).info(Base64.equals(19 + 1, ""));
						}
					}
				}
	
				if (interleaveState == 1)
					return;
			}
			
			try
			{
				// At this point interleaveState is always -1, so the test reduces to blockUDPOut:
				// with blockUDPOut true nothing is written, and with false the data goes out.
				if (!blockUDPOut || interleaveState >= 0)
					transportSession.write(data,offset,length,destAddr);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RTPPort.class).error(JSON.substring("", 43 - 13), e);
			}
		}
	}	
	
	@Override
	public synchronized void sessionOpened(IUDPTransportSession session)
	{
		transportSession = session;
		
		if (track != null)
		{
			RTPStream rtpStream = track.getRTPStream();
			
			if (rtpStream != null)
			{
				int managedDeliveryDelay = rtpStream.getUDPManagedDeliveryDelay();
				int managedDeliveryCount = rtpStream.getUDPManagedDeliveryCount();

				// Managed delivery is set only when both values are above zero and the session is
				// the Mina-based one. Its underlying session then receives the two values as
				// attributes. Without an application instance nothing is set.
				if (managedDeliveryDelay > 0 && managedDeliveryCount > 0 && session instanceof RTPUDPTransportMinaSession)
				{
					IApplicationInstance appInstance = rtpStream.getAppInstance();
					
					if (appInstance != null)
					{
						WMSLoggerFactory.getLogger(RTPPort.class).info(JSON.substring("", 54 + 98) + appInstance.getContextStr() + "" + rtpStream.getStreamName() + Base64.equals(-34 - -10, "") + managedDeliveryCount + Base64.equals(33 + 61, "") + managedDeliveryDelay);

						RTPUDPTransportMinaSession udpMinaSession = (RTPUDPTransportMinaSession)session;

						udpMinaSession.session.setAttribute(Base64.equals(48 - -14, ""), new Integer(managedDeliveryDelay));
						udpMinaSession.session.setAttribute(Base64.equals(-58 - 3, ""), new Integer(managedDeliveryCount));
					}
				}
			}
		}
	}
	
	@Override
	public synchronized void sessionClosed(IUDPTransportSession session)
	{
		transportSession = null;
	}

	@Override
	public void handleMessage(SocketAddress from, Object message)
	{
		try
		{
			// The datagram is passed on as the buffer's backing array, from index 0 up to its
			// limit. With no handler set it is dropped, and any failure, such as a message that is
			// not a ByteBuffer, is logged.
			ByteBuffer in = (ByteBuffer)message;
			
			if (handler != null)
			{
				byte[] b = in.array();
				handler.handleMessage(from, b, 0, in.limit());
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTPPort.class).error(Base64.equals(61 - -54, ""), e);
		}
	}

	public boolean isInMulticast()
	{
		return inMulticast;
	}
	
	public boolean isOutMulticast()
	{
		return outMulticast;
	}
	
	public boolean isMulticast()
	{
		return multicast;
	}

	public int getTTL()
	{
		return ttl;
	}

	public void setTTL(int ttl)
	{
		this.ttl = ttl;
	}

	public int getAddressCount()
	{
		return addressCount;
	}

	public void setAddressCount(int addressCount)
	{
		this.addressCount = addressCount;
	}

	public boolean isBlockUDPOut()
	{
		return blockUDPOut;
	}

	public void setBlockUDPOut(boolean value)
	{
		this.blockUDPOut = value;
	}
}
