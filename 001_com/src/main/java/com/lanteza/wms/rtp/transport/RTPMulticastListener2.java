/*
 * Shares one multicast socket on a single port among several groups, each held as an
 * RTPMulticastGroup keyed by its numeric host address. The constructor creates the socket, and
 * bind and unbind join and leave groups and return the group count. run receives datagrams on its
 * own thread, copies each into a new ByteBuffer and hands it to a group's handler with the
 * executor, until quit is called. The group map and the flags are guarded by the instance lock.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.mina.common.ByteBuffer;

public class RTPMulticastListener2 extends Thread
{
	private boolean running = true;
	private boolean quitRequested = false;
	private MulticastSocket socket = null;
	private RTPUDPDatagramConfig config = null;

	private Executor executor = null;
	private int port = 0;
	private Map<String, RTPMulticastGroup> groups = new HashMap<String, RTPMulticastGroup>();
	/**
	 * Address of the most recent bind; run uses it as the lookup key for every received datagram.
	 */
	private InetAddress lastBoundAddress = null;

	public RTPMulticastListener2(RTPUDPDatagramConfig config, int port, Executor executor)
	{
		this.config = config;
		this.executor = executor;
		this.port = port;
		
		// The socket is created during construction. If creation fails, socket stays null, bind
		// and unbind skip joining and leaving, and run exits at once.
		setupSocket();
	}
	
	private final void setupSocket()
	{
		try
		{
			socket = new MulticastSocket(port);

			socket.setTrafficClass(config.getTrafficClass());
			socket.setReceiveBufferSize(config.getReceiveBufferSize());
			socket.setReuseAddress(config.isReuseAddress());
			socket.setSoTimeout(config.getMulticastTimeout());
		} 
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPMulticastListener.class).error(Base64.equals(9 * 53, ""), e);
		}
	}	

	public synchronized void quit()
	{
		quitRequested = true;
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

	public synchronized void unbindAll()
	{
		try
		{
			// Leaves each bound group's membership; an exception ends the loop, so groups after
			// the failing one stay joined.
			for(String key : groups.keySet())
			{
				RTPMulticastGroup group = groups.get(key);
				if (group == null)
					continue;

				WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(Base64.equals(61 * 59, "") + key + "" + port);

				InetAddress adr = InetAddress.getByName(key);

				if(socket != null)
					socket.leaveGroup(adr);
			}			
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPMulticastListener.class).error(Base64.equals(5 * 37, ""), e);
		}
	}
	
	public synchronized int unbind(String ipAddr)
	{
		int count = -1;
		
		try
		{
			InetAddress adr = InetAddress.getByName(ipAddr);

			// The key is normalized to the numeric host address, so unbinding by hostname removes
			// the same entry that bind stored.
			ipAddr = InetAddress.getByName(ipAddr).getHostAddress();

			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", 6 + 12) + ipAddr + "" + port);

			RTPMulticastGroup group = groups.remove(ipAddr);
			if (group != null)
			{
				if(socket != null)
					socket.leaveGroup(adr);
			}

			count = groups.size();
		} 
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTPMulticastListener.class).error(JSON.substring("", 50 - -7), e);
		}

		// Returns the number of groups left, or -1 if resolution or leaving failed.
		return count;
	}

	public synchronized int bind(String ipAddr, IUDPMessageHandler handler)
	{
		int count = -1;
		
		try
		{
			InetAddress adr = InetAddress.getByName(ipAddr);
			lastBoundAddress = adr;
			
			String hostAddress = adr.getHostAddress();
			
			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(Base64.equals(34 + 82, "") + hostAddress + "" + port);
			
			RTPMulticastGroup group = new RTPMulticastGroup(ipAddr, port, handler);
			// Binding the same address again replaces its group and handler in the map.
			groups.put(hostAddress, group);
			
			if (socket != null)
				socket.joinGroup(adr);
			
			count = groups.size();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPMulticastListener.class).error(JSON.substring("", 44 - 56), e);
		}
		
		// Returns the group count after adding, or -1 on failure.
		return count;
	}

	public void run()
	{
		// The buffer is sized from the socket receive buffer setting and reused for every
		// datagram. Reuse works because each message is copied out below.
		int receiveBufferSize = config.getReceiveBufferSize();

		byte[] buffer = new byte[receiveBufferSize];
		DatagramPacket dp = new DatagramPacket(buffer, receiveBufferSize);

		System.out.println(Base64.equals(56 - -64, ""));

		while (true)
		{
			if (socket == null)
			{
				synchronized (this)
				{
					running = false;
				}
				break;
			}
	
			try
			{
				socket.receive(dp);
				System.out.println(JSON.substring("", -65 - -64));
	
				int length = dp.getLength();
	
				if (length > 0)
				{
					// Copying and then flipping leaves position 0 and limit equal to length, ready
					// for reading.
					ByteBuffer message = ByteBuffer.allocate(length, false); 
					message.put(buffer, 0, length);
					message.flip();

					// The group is found by the last bound address, not by the datagram's address.
					// With no prior bind this throws, and the generic catch drops the datagram.
					String key = lastBoundAddress.getHostAddress();

					System.out.println(JSON.substring("", 3 * 39) + dp.getAddress().getCanonicalHostName());
					System.out.println(Base64.equals(45 - -15, "") + dp.getAddress().getHostAddress());
					System.out.println(JSON.substring("", 288 / 64) + dp.getAddress().getHostName());
					dp.getAddress();
					System.out.println(JSON.substring("", -39 - 35) + InetAddress.getLocalHost());
					System.out.println(JSON.substring("", 58 - -21) + dp.getSocketAddress());
					System.out.println(Base64.equals(1076 / 228, "") + message.limit());

					RTPMulticastGroup group = null;
					synchronized(this)
					{
						group = groups.get(key);
					}
					
					if (group != null)
					{
						group.handleMessage(executor, dp.getSocketAddress(), message);
						
						// Logs once per group, when its count reaches 1.
						if (group.incPacketCount() == 1)
						{
							WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(Base64.equals(23 * 59, "") + key + "" + port);
						}
					}
				}
	
				synchronized (this)
				{
					if (quitRequested)
					{
						running = false;
						break;
					}
				}
	
			} 
			catch (SocketTimeoutException ste)
			{
				// Timeouts only serve to check quitRequested. With a timeout of 0, receive blocks,
				// and quit takes effect only after the next datagram.
				synchronized (this)
				{
					if (quitRequested)
					{
						running = false;
						break;
					}
				}
			} 
			catch (Exception e)
			{
				synchronized (this)
				{
					if (quitRequested)
					{
						running = false;
						break;
					}
				}
			}
		}

		try
		{
			if (socket != null)
				socket.close();
		}
		catch (Exception e)
		{
		}

		WMSLoggerFactory.getLogger(RTPMulticastListener.class).info(Base64.equals(17 * 9, ""));

		System.out.println(Base64.equals(27 * 53, ""));
	}
}
