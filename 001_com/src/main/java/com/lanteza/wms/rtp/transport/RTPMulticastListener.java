/*
 * Runs one multicast group endpoint on its own thread, either receiving datagrams (mode 1) or
 * sending queued ones (mode 2). bind stores the configuration and must come before start. run then
 * creates and configures the socket, joins the group, opens a transport session with the handler,
 * loops, and finally closes the session and socket. Other threads call write to queue outgoing
 * data and unbind to leave the group and stop the loop; quitRequested and running are guarded by
 * the instance lock, and the queue by its own lock.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.common.ByteBuffer;

public class RTPMulticastListener extends Thread
{
	/**
	 * One queued outgoing datagram: len bytes of buffer starting at offset.
	 */
	class SendMessage
	{
		public byte[] buffer = null;
		public int offset = 0;
		public int len = 0;
		public SocketAddress destination = null;
	}
	
	private boolean running = true;
	private boolean quitRequested = false;
	private MulticastSocket socket = null;
	private RTPUDPDatagramConfig config = null;
	private IUDPMessageHandler handler = null;

	private String address = null;
	private int port = 0;
	/**
	 * The counters are atomic because the loop thread updates them while other threads read them,
	 * and unbind also logs them.
	 */
	private AtomicLong receivedCount = new AtomicLong();
	private AtomicLong sentCount = new AtomicLong();
	
	/**
	 * The TTL is applied only in setupSocket, so changing it after the thread has started has no
	 * effect on the socket.
	 */
	private int timeToLive = 63;

	private List<SendMessage> pendingMessages = new ArrayList<SendMessage>();

	private UDPRunner udpRunner = new UDPRunner();

	// 1 = listen, 2 = send
	private int mode = 1;

	private InetAddress groupAddress = null;
	private InetAddress interfaceAddress = null;
	private String loggingContextStr = "";
	
	public synchronized boolean isRunning()
	{
		return running;
	}
	
	public long getReceivedPacketCount()
	{
		return receivedCount.get();
	}
	
	public long getSentPacketCount()
	{
		return sentCount.get();
	}
	
	/**
	 * Leaving the group does not stop the loop by itself. The finally block sets quitRequested
	 * even if leaving fails, and the loop sees the flag after its next receive, timeout or wait.
	 */
	public synchronized void unbind()
	{
		try
		{
			if (socket != null)
			{
				socket.leaveGroup(InetAddress.getByName(address));
			}
			
			long receivedPacketCount = receivedCount.get();
			long sentPacketCount = sentCount.get();
			
			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", 16 - 11) + loggingContextStr + JSON.substring("", -9 - 42) + address + "" + port + JSON.substring("", 21 + 92) + sentPacketCount + JSON.substring("", 88 - 79) + receivedPacketCount);
		} 
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPMulticastListener.class).error(Base64.equals(4 + 84, ""), e);
		}
		finally
		{
			quitRequested = true;
		}
	}
	
	public int getTimeToLive()
	{
		return timeToLive;
	}

	public void setTimeToLive(int timeToLive)
	{
		this.timeToLive = timeToLive;
	}

	/**
	 * Only records the parameters; no socket exists until run starts on the thread.
	 */
	public synchronized void bind(RTPUDPDatagramConfig config, Executor executor, IUDPMessageHandler handler, String address, int port, int mode)
	{
		try
		{
			this.config = config;
			this.handler = handler;
			this.address = address;
			this.port = port;
			this.mode = mode;
			
			udpRunner.setExecutor(executor);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPMulticastListener.class).error(JSON.substring("", 104 + 26), e);
		}
	}
	
	private final void setupSocket()
	{
		try
		{
			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", 43 * 37) + loggingContextStr + Base64.equals(50 + 108, "") + address + "" + port);

			groupAddress = InetAddress.getByName(address);

			// Socket choice: mode 2 uses an unbound socket on an ephemeral port. Otherwise the
			// socket binds to the group address and port when the config asks for that, falling
			// back to the wildcard address on the port. Creation failures are swallowed, so socket
			// may stay null.
			socket = null;
			if(mode == 2)
			{
				if (socket == null)
				{
					try
					{
						socket = new MulticastSocket();
					}   
					catch (Exception e)
					{
					}
				}				
			}
			else
			{

				if (config.isMulticastBindToAddress() && socket == null)
				{
					try
					{
						socket = new MulticastSocket(new InetSocketAddress(groupAddress, port));
					}   
					catch (Exception e)
					{
					}
				}
				
				if (socket == null)
				{
					try
					{
						socket = new MulticastSocket(port);
					}   
					catch (Exception e)
					{
					}
				}
			}

			// With no socket this throws a NullPointerException, which the outer catch logs, and
			// the join is skipped.
			socket.setTrafficClass(config.getTrafficClass());
			socket.setReceiveBufferSize(config.getReceiveBufferSize());
			socket.setReuseAddress(config.isReuseAddress());
			// The multicast timeout bounds each receive, which lets the receive loop poll for quit
			// and for queued sends. A value of 0 makes receive wait indefinitely.
			socket.setSoTimeout(config.getMulticastTimeout());
			socket.setTimeToLive(timeToLive);

			if(interfaceAddress != null)
			{
				WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(Base64.equals(107 + 1, "") + interfaceAddress.toString());
				socket.setInterface(interfaceAddress);
			}
			
			String multicastInterfaceAddress = config.getMulticastInterfaceAddress();
			// A configured interface address selects the network interface used for the join;
			// otherwise the plain group join is used.
			if(multicastInterfaceAddress != null)
			{
				NetworkInterface netIf = NetworkInterface.getByInetAddress(InetAddress.getByName(multicastInterfaceAddress));
				
				InetSocketAddress multicastAddress = new InetSocketAddress(groupAddress, port);
				
				WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).debug(Base64.equals(31 * 3, "") + multicastAddress.toString() + "" + netIf.toString());
				
				socket.joinGroup(multicastAddress, netIf);
			} 
			else 
			{
				WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).debug(Base64.equals(45 + 69, "") + groupAddress.toString());
				socket.joinGroup(groupAddress);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPMulticastListener.class).error(JSON.substring("", 427 / 94), e);
		}
	}

	public void write(byte[] buffer, int offset, int len, SocketAddress destination)
	{
		SendMessage sm = new SendMessage();
		sm.buffer = buffer;
		sm.offset = offset;
		sm.len = len;
		sm.destination = destination;
		// notify wakes the sending loop early from its one-second wait.
		synchronized(pendingMessages)
		{
			pendingMessages.add(sm);
			pendingMessages.notify();
		}
	}

	private final void sendQueuedMessages()
	{
		List<SendMessage> pendingMessagesTmp = null;

		// The queue is swapped out under the lock and sent outside it, so writers are not blocked
		// during socket I/O.
		synchronized(pendingMessages)
		{
			if (pendingMessages.size() > 0)
			{
				pendingMessagesTmp = new ArrayList<SendMessage>();
				pendingMessagesTmp.addAll(pendingMessages);
				pendingMessages.clear();
			}
		}

		if (pendingMessagesTmp == null)
			return;

		for(SendMessage pm : pendingMessagesTmp)
		{
			try
			{
				// The count is taken before sending, so failed sends are included in sentCount.
				sentCount.incrementAndGet();

				// Each datagram goes to the group address and the port given to bind.
				DatagramPacket dp = new DatagramPacket(pm.buffer, pm.offset, pm.len, groupAddress, port);
				
				socket.send(dp);
			}
			catch (Exception e)
			{
			}	
		}
	}

	public void run()
	{
		setupSocket();
		
		// sessionOpened is called even when socket creation failed, and sessionClosed is then
		// called on the way out.
		RTPMulticastTransportSession rtpUDPTransportSession = new RTPMulticastTransportSession();
		rtpUDPTransportSession.init(this);

		handler.sessionOpened(rtpUDPTransportSession);

		if (socket != null)
		{
			if (mode == 2)
			{
				while (true)
				{
					try
					{      
						// wait for messages
						synchronized(pendingMessages)
						{
							// Waits up to 1000 ms or until write notifies, then sends whatever is
							// queued.
							if (pendingMessages.size() <= 0)
								pendingMessages.wait(1000);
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
					
					sendQueuedMessages();
		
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
			else
			{
				
				int receiveBufferSize = config.getDatagramMaximumPacketSize(); 

				while (true)
				{
					try
					{
						// A fresh array is used for each datagram because ByteBuffer.wrap shares
						// the array with the message handed to udpRunner. Reusing one array would
						// overwrite data that may still be in use.
						byte[] buffer = new byte[receiveBufferSize];
						DatagramPacket dp = new DatagramPacket(buffer, receiveBufferSize);
	
						socket.receive(dp);
						
						int length = dp.getLength();
	
						if (length > 0)
						{
							ByteBuffer message = ByteBuffer.wrap(buffer, 0, length);
							udpRunner.handleMessage(dp.getSocketAddress(), handler, message);
	
							// Logs only when the first datagram arrives.
							if (receivedCount.incrementAndGet() == 1)
							{
								WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", 39 - -41) + address + "" + port);
							}
						}
	
						sendQueuedMessages();
	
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
						// On a timeout, queued messages still go out, so a listening endpoint can
						// send while no data arrives.
						sendQueuedMessages();
	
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
			}
		}
		else
		{
			synchronized (this)
			{
				running = false;
			}
		}

		try
		{
			if (rtpUDPTransportSession != null)
				handler.sessionClosed(rtpUDPTransportSession);

			rtpUDPTransportSession = null;
			
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (Exception e)
		{
		}

		WMSLoggerFactory.getLogger(RTPMulticastListener.class).info(Base64.equals(45 * 45, ""));
	}

	public InetAddress getInterfaceAddress()
	{
		return interfaceAddress;
	}

	public void setInterfaceAddress(InetAddress interfaceAddress)
	{
		this.interfaceAddress = interfaceAddress;
	}

	public String getLoggingContextStr()
	{
		return loggingContextStr;
	}

	public void setLoggingContextStr(String loggingContextStr)
	{
		this.loggingContextStr = loggingContextStr;
	}	
}
