/*
 * Creates sending multicast connections and spreads them across a fixed array of shared UDPSender
 * instances. connect picks a sender slot, opens a MulticastSocket joined to the group, and wraps
 * socket, sender and slot index in a MulticastOutgoingConnection. disconnect lowers the slot and
 * total counts and closes the socket. The slot array, connection list and counts change only under
 * one lock. init must run first, because it sizes the array and supplies the executor each sender
 * is built with.
 */
package com.lanteza.wms.transport.udp;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.vhost.IVHost;

import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MulticastOutgoing implements IUDPTransportOutgoing
{
	// connections a sender takes before the next sender is used
	public static int MINCONNECTIONS = 20;
	
	/**
	 * Pairs a shared sender with the number of open connections assigned to it.
	 */
	class ConnectorHolder 
	{
		public int 			count = 0;
		public UDPSender	sender = null;
		
		public ConnectorHolder(UDPSender sender)
		{
			this.sender = sender;
		}
	}

	private int connectorCount = -1;
	private IVHost vhost = null;
	private Executor executor = null;
	private ConnectorHolder[] connectors = null;
	private List<MulticastOutgoingConnection> connections = new ArrayList<MulticastOutgoingConnection>();
	private Object lock = new Object();
	private long connectionCount = 0;
	
	public void init(int numThreads, IVHost vhost)
	{
		// The number of sender slots equals numThreads, so no more senders than that are created.
		this.connectorCount = numThreads;
		connectors = new ConnectorHolder[connectorCount];
		this.vhost = vhost;
		executor = this.vhost.getTransportThreadPool().getExecutor();
	}
	
	/**
	 * Returns the first slot that is empty, creating its sender lazily, or that has fewer than
	 * MINCONNECTIONS connections. Only when every slot holds at least MINCONNECTIONS does the
	 * least loaded slot win, with the earliest slot taken on ties. Example with slots at 20 and
	 * 25: slot 0 sets the lowest count to 20, slot 1 is not lower, so 0 is returned.
	 */
	private final int findConnectorIndex()
	{
		int connectorIndex = 0, lowestCount = Integer.MAX_VALUE;
		
		for(int i = 0; i < connectors.length; i++)
		{
			if (connectors[i] == null)
			{
				connectors[i] = new ConnectorHolder(new UDPSender(executor));
				connectorIndex = i;
				break;
			}
			else if (connectors[i].count < MINCONNECTIONS)
			{
				connectorIndex = i;
				break;
			}
			else if (connectors[i].count < lowestCount)
			{
				lowestCount = connectors[i].count;
				connectorIndex = i;
			}
		}
		
		return connectorIndex;
	}
	
	@Override
	public IUDPTransportOutgoingConnection connect(RTPUDPDatagramConfig config, String ipAddress, int port)
	{
		MulticastOutgoingConnection conn = null;
		MulticastSocket socket = null;
		
		try
		{
			synchronized (lock)
			{
				int connectorIndex = findConnectorIndex();
				
				ConnectorHolder connector = connectors[connectorIndex];
				
				// The socket binds to the same port it sends to and joins the group, taking buffer
				// sizes, traffic class and reuse settings from the configuration.
				InetAddress multicastGroup = InetAddress.getByName(ipAddress);
				socket = new MulticastSocket(port);
				socket.setTrafficClass(config.getTrafficClass());
				socket.setReceiveBufferSize(config.getReceiveBufferSize());
				socket.setSendBufferSize(config.getSendBufferSize());
				socket.setReuseAddress(config.isReuseAddress());
				socket.setSoTimeout(config.getMulticastTimeout());
				socket.joinGroup(multicastGroup);
			
				conn = new MulticastOutgoingConnection(this, socket, connector.sender, connectorIndex);
				
				connections.add(conn);
				
				// Counts rise only after the connection is built, so a failure leaves the slot
				// count unchanged; a sender created for an empty slot stays in place.
				connector.count++;
				connectionCount++;
			}
		}
        catch (Exception e)
        {
			WMSLoggerFactory.getLogger(MulticastOutgoing.class).error(JSON.substring("", 27 * 3), e);
        }
		
		// On any failure the partly configured socket is closed and null is returned.
		if (conn == null)
		{
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (Exception e)
				{
				}
				socket = null;
			}
			conn = null;
		}
		
		return conn;
	}
	
	@Override
	public void disconnect(IUDPTransportOutgoingConnection conn)
	{
		MulticastOutgoingConnection unicastConn = null;
		MulticastSocket socket = null;

		try
		{
			synchronized (lock)
			{
				if (conn instanceof MulticastOutgoingConnection)
				{
					// Unknown or already removed connections are ignored, so a second disconnect
					// does not lower the counts again.
					if (connections.contains(conn))
					{
						unicastConn = (MulticastOutgoingConnection)conn;
						int connectorIndex = unicastConn.connectorIndex;
						connectors[connectorIndex].count--;
						connectionCount--;
						
						socket = unicastConn.socket;
						connections.remove(unicastConn);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MulticastOutgoing.class).error(JSON.substring("", 63 * 15), e);
		}
		
		if (unicastConn != null)
		{
			// The socket is closed outside the shared lock but under the connection's monitor, so
			// a synchronized send already in progress finishes before isOpen turns false.
			synchronized (unicastConn)
			{
				unicastConn.isOpen = false;
				if (socket != null)
				{
					try
					{
						socket.close();
					}
					catch (Exception e)
					{
					}
					socket = null;
				}
			}
		}
	}
	

	@Override
	public long getConnectionCount()
	{
		synchronized (lock)
		{
			return connectionCount;
		}
	}

}
