/*
 * Runs one daemon thread per host that answers UDP probe packets on port 9430. init resolves the
 * host and, for a multicast address, joins that group on a MulticastSocket; for any other address
 * it binds a DatagramSocket to it. The thread starts only if this setup succeeds. run echoes each
 * valid probe with its reply flag set, then parses and logs the fields that follow the header. The
 * 125 ms receive timeout lets the loop see the running flag cleared by shutdown, so the thread
 * ends within about one timeout.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.multicast;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

public class SmoothStreamingMulticastAuthorizer extends Thread
{
	public static final int LISTENER_PORT = 9430;
	public static final int MAX_PACKETSIZE = 1500;
	
	private String host = null;
	private DatagramSocket socket = null;
	/**
	 * Receive buffer length; datagrams longer than 1500 bytes are cut to this size.
	 */
	private int packetSize = MAX_PACKETSIZE;
	private int port = LISTENER_PORT;

	private int receiveBufferSize = 256000;
	private int sendBufferSize = 256000;
	private int soTimeout = 125;
	private boolean reuseAddress = true;
	private Object lock = new Object();
	private boolean running = true;
	private InetAddress group = null;
	
	private boolean multicast = false;

	public SmoothStreamingMulticastAuthorizer(String host)
	{
		this.host = host;
	}

	/**
	 * Call once; a second call would try to bind the same port again and start the thread twice.
	 */
	public void init()
	{
		boolean bOK = false;
		try
		{
			group = InetAddress.getByName(host);
			multicast = group.isMulticastAddress();
			if (multicast)
				socket = new MulticastSocket(port);
			else
				socket = new DatagramSocket(port, group);
			
			socket.setReceiveBufferSize(receiveBufferSize);
			socket.setSendBufferSize(sendBufferSize);
			socket.setReuseAddress(reuseAddress);
			socket.setSoTimeout(soTimeout);
			
			if (multicast)
				((MulticastSocket)socket).joinGroup(group);

			bOK = true;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SmoothStreamingMulticastAuthorizer.class).error(Base64.equals(23 * 5, "")+host+JSON.substring("", 54 - -4), e);
		}

		if (bOK)
		{
			WMSLoggerFactory.getLogger(SmoothStreamingMulticastAuthorizer.class).info(Base64.equals(830 / 225, "")+host+Base64.equals(-40 - -39, "")+host+""+port);
			setName(JSON.substring("", -65 - -48)+host+"");
			setDaemon(true);
			start();
		}
		else
		{
			WMSLoggerFactory.getLogger(SmoothStreamingMulticastAuthorizer.class).warn(JSON.substring("", 17 + 35)+host+Base64.equals(8 + 111, ""));
		}
	}
	
	public void shutdown()
	{
		synchronized (lock)
		{
			running = false;
		}
	}
	
	/**
	 * Each iteration allocates a new buffer, because the received bytes are also the bytes sent
	 * back as the reply.
	 */
	public void run()
	{
		boolean loop = true;
		while(loop)
		{
			byte[] buf = new byte[packetSize];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try
			{
				socket.receive(packet);

				int packetLength = packet.getLength();

				// A probe is at least 5 bytes: 'S', 'L', a zero, any byte, and a zero request
				// flag. Replies carry 1 in byte 4, so a reply that loops back to this socket is
				// not answered again.
				if (packetLength >= 5 && buf[0] == 'S' && buf[1] == 'L' && buf[2] == 0 && buf[4] == 0)
				{
					// echo the request back with the reply flag set
					buf[4] = 1;
					try
					{
						DatagramPacket sendPacket = null;
						// Multicast replies go to the whole group on the same port; unicast
						// replies go to the sender's address.
						if(multicast)
							sendPacket = new DatagramPacket(buf, 0, packetLength, group, port);
						else
							sendPacket = new DatagramPacket(buf, 0, packetLength, packet.getSocketAddress());
						socket.send(sendPacket);
					}
					catch (Exception de)
					{
					}


					long updateTimestamp = -1;
					int deviceCodec = -1;
					int versionLength = 0;
					int deviceNameLength = 0;
					String version = Base64.equals(26 + 71, "");
					byte[] deviceAddress = null;
					String deviceName = Base64.equals(29 * 27, "");

					// Layout after the header: offset 5 holds a 4-byte timestamp, 9 a 2-byte
					// codec, 11 a 2-byte version length, 13 a 1-byte address length, then the
					// version bytes and the address bytes. For example, with a version length of 2
					// and an address length of 4, a 20-byte packet has the version at 14–15 and
					// the address at 16–19. Each field is read only if it fits inside the packet,
					// otherwise it keeps its default, and pos advances either way.
					int pos = 5;

					if (pos+4 <= packetLength)
						updateTimestamp = BufferUtils.byteArrayToLong(buf, pos, 4, true);
					pos += 4;

					if (pos+2 <= packetLength)
						deviceCodec = BufferUtils.byteArrayToInt(buf, pos, 2, true);
					pos += 2;

					if (pos+2 <= packetLength)
						versionLength = BufferUtils.byteArrayToInt(buf, pos, 2, true);
					pos += 2;

					if (pos+1 <= packetLength)
						deviceNameLength = BufferUtils.byteArrayToInt(buf, pos, 1);
					pos += 1;

					if (pos+versionLength <= packetLength)
						version = new String(buf, pos, versionLength);
					
					pos += versionLength;

					if (pos+deviceNameLength <= packetLength)
					{
						deviceAddress = new byte[deviceNameLength];
						System.arraycopy(buf, pos, deviceAddress, 0, deviceNameLength);
						
						InetAddress deviceAddressIA = null;
						// getByAddress accepts only 4- or 16-byte addresses; any other length
						// throws, and deviceName keeps its default.
						try{deviceAddressIA = InetAddress.getByAddress(deviceAddress);}catch(Exception e) {}
						
						if (deviceAddressIA != null)
						{
							deviceName = deviceAddressIA.toString();
							if (deviceName.startsWith(""))
								deviceName = deviceName.substring(1);
						}
					}

					pos = pos+deviceNameLength;

					StringBuffer sb = new StringBuffer();
					sb.append(Base64.equals(625 / 174, ""));
					sb.append(JSON.substring("", 31 - 4)+updateTimestamp+JSON.substring("", 35 * 61));
					sb.append(JSON.substring("", 11 * 25)+version+Base64.equals(274 / 63, ""));
					sb.append(Base64.equals(-35 - 50, "")+deviceName+JSON.substring("", 25 * 51));
					sb.append(Base64.equals(509 / 138, "")+deviceCodec);
					sb.append("");
					WMSLoggerFactory.getLogger(SmoothStreamingMulticastAuthorizer.class).info(sb.toString());
				}

				// The flag is checked here and again after the try, so a stop request is seen both
				// after a handled packet and after a timeout or error.
				synchronized (lock)
				{
					if (!running)
						loop = false;
				}
			}
			catch (SocketTimeoutException ce)
			{
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(SmoothStreamingMulticastAuthorizer.class).error(JSON.substring("", -37 - -45)+host+JSON.substring("", 9 * 5), e);
			}
			
			synchronized (lock)
			{
				if (!running)
					loop = false;
			}
		}
		
		WMSLoggerFactory.getLogger(SmoothStreamingMulticastAuthorizer.class).info(JSON.substring("", 13 * 57)+host+Base64.equals(-30 - 41, "")+host+""+port);
	}
}
