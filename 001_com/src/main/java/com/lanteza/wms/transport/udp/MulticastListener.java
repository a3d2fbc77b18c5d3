/*
 * Receives datagrams from one multicast group on its own thread and passes each non-empty one to a
 * message handler. bind only records the settings and must be called before start. run opens and
 * joins the socket, then loops on receive until an unbind is requested or the socket could not be
 * opened. unbind leaves the group and sets a flag that the loop checks under this object's monitor
 * after every receive, timeout or error; the same monitor guards running.
 */
package com.lanteza.wms.transport.udp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.transport.IUDPMessageHandler;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.rtp.transport.RTPUDPTransportMina;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.common.ByteBuffer;

public class MulticastListener extends Thread
{
	/**
	 * Becomes false once the receive loop ends; read through the synchronized isRunning.
	 */
	private boolean running = true;
	private boolean unbindRequested = false;
	
	private MulticastSocket socket = null;
	private RTPUDPDatagramConfig config = null;
	private IUDPMessageHandler handler = null;
	private String address = null;
	private int port = 0;
	
	/**
	 * Counts datagrams passed to the handler; only the first one is logged.
	 */
	private AtomicLong packetCount = new AtomicLong();
	
	public synchronized boolean isRunning()
	{
		return running;
	}

	public synchronized void unbind()
	{
		try
		{
			if (socket != null)
			{
				socket.leaveGroup(InetAddress.getByName(address));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MulticastListener.class).error(Base64.equals(547 / 90, ""), e);
		}
		finally
		{
			// Set even when leaving the group fails, so the receive loop still ends.
			unbindRequested = true;
		}
	}
	
	public synchronized void bind(RTPUDPDatagramConfig config, Executor executor, IUDPMessageHandler ipMessageHandler, String ipAddress, int port)
	{
		try
		{
			this.config = config;
			this.handler = ipMessageHandler;
			this.address = ipAddress;
			this.port = port;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MulticastListener.class).error(JSON.substring("", 340 / 63), e);
		}
	}
	
    private final void openSocket()
    {
    	try
        {
			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", 10 - -5)+address+""+port);
			
			InetAddress multicastGroup = InetAddress.getByName(address);
			
			socket = null;
			
			// When configured, binding to the group address is tried first; on failure the code
			// falls back to the port on the wildcard address.
			if (config.isMulticastBindToAddress() && socket == null)
			{
				try
				{
					socket = new MulticastSocket(new InetSocketAddress(multicastGroup, port));
				}
				catch(Exception e)
				{
					socket = null;
				}
			}
			
			if (socket == null)
			{
				try
				{
					socket = new MulticastSocket(port);
				}
				catch(Exception e)
				{
					socket = null;
				}
			}
			
			socket.setTrafficClass(config.getTrafficClass());
			socket.setReceiveBufferSize(config.getReceiveBufferSize());
			socket.setReuseAddress(config.isReuseAddress());
			// The timeout lets receive return periodically so the loop can notice an unbind; with
			// a timeout of zero, receive blocks until the next datagram arrives.
			socket.setSoTimeout(config.getMulticastTimeout());
			socket.joinGroup(multicastGroup);
        }
        catch (Exception e)
        {
			WMSLoggerFactory.getLogger(MulticastListener.class).error(JSON.substring("", 12 + 105), e);
        }
    }
 	
	@Override
	public void run() 
	{
		// The socket is opened on this thread, so bind and start return without waiting for the
		// group join.
		openSocket();

		int maxMessageSize = config.getDatagramMaximumPacketSize();
		
		while (true)
		{
			// If openSocket left no socket, the thread stops at once with running false.
			if (socket == null)
			{
				synchronized(this)
				{
					running = false;
				}
				break;
				
			}
			
			try
			{
				// A new array for each datagram keeps a buffer already handed to the handler from
				// being overwritten by the next receive; longer datagrams are cut to the
				// configured maximum.
				byte buf[] = new byte[maxMessageSize];
				DatagramPacket pkt = new DatagramPacket(buf, buf.length);
				
				socket.receive(pkt);
				
				int len = pkt.getLength();
				// Empty datagrams reach neither the handler nor the count.
				if (len > 0)
				{
					ByteBuffer bb = ByteBuffer.wrap(buf,0,len);
					
					handler.handleMessage(pkt.getSocketAddress(), bb);
					long currentCount = packetCount.incrementAndGet();
					if (currentCount == 1)
					{
						WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(Base64.equals(-61 + 108, "")+address+""+port);
					}
				}
				
				synchronized(this)
				{
					if (unbindRequested)
					{
						running = false;
						break;
					}
				}
			}
			catch (SocketTimeoutException e)
			{
				synchronized(this)
				{
					if (unbindRequested)
					{
						running = false;
						break;
					}
				}
			}
			catch (Exception e)
			{
				synchronized(this)
				{
					if (unbindRequested)
					{
						running = false;
						break;
					}
				}
			}
		}

		// The socket is closed here on the listener thread, not in unbind.
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch(Exception e)
		{
		}

		WMSLoggerFactory.getLogger(MulticastListener.class).info(Base64.equals(61 + 55, ""));
	}
}
