/*
 * Wraps one MINA datagram session that sends outgoing UDP packets to a single destination, as the
 * non-multicast form of UDPTransportOutgoingConnectionBase. The constructor records the owning
 * parent, the connector and its index, the RTP handler and the pending connect future. sendMessage
 * later takes the session out of that future and writes to it. Data is written only while the
 * inherited isOpen flag is set and the session exists and is connected; otherwise it is dropped
 * without any error.
 */
package com.lanteza.wms.transport.udp;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.transport.RTPUDPHandler;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;
import org.apache.mina.transport.socket.nio.DatagramConnector;

public class UnicastOutgoingConnection extends UDPTransportOutgoingConnectionBase
{
	public DatagramConnector connector = null;
	public RTPUDPHandler handlerAdapter = null;
	public ConnectFuture connectFuture = null;
	public int connectorIndex = -1;
	
	public UnicastOutgoingConnection(IUDPTransportOutgoing parent, DatagramConnector connector, int connectorIndex, RTPUDPHandler handlerAdapter, ConnectFuture connectFuture)
	{
		this.parent = parent;
		this.connector = connector;
		this.connectorIndex = connectorIndex;
		this.handlerAdapter = handlerAdapter;
		this.connectFuture = connectFuture;
		// Marks this connection as unicast for any code that checks the inherited multicast flag.
		this.isMulticast = false;
	}

	
	public DatagramConnector getConnector()
	{
		return connector;
	}

	
	public void setConnector(DatagramConnector connector)
	{
		this.connector = connector;
	}

	
	public RTPUDPHandler getHandlerAdapter()
	{
		return handlerAdapter;
	}

	
	public void setHandlerAdapter(RTPUDPHandler handlerAdapter)
	{
		this.handlerAdapter = handlerAdapter;
	}

	
	public ConnectFuture getConnectFuture()
	{
		return connectFuture;
	}

	
	public void setConnectFuture(ConnectFuture connectFuture)
	{
		this.connectFuture = connectFuture;
	}

	
	public int getConnectorIndex()
	{
		return connectorIndex;
	}

	
	public void setConnectorIndex(int connectorIndex)
	{
		this.connectorIndex = connectorIndex;
	}
	
	@Override
	public synchronized void sendMessage(byte[] data, int offset, int length)
	{
		try
		{
			if (isOpen && connectFuture != null)
			{
				// The session may not exist yet if the connect has not finished; a null or
				// disconnected session means the packet is skipped, not queued.
				IoSession session = connectFuture.getSession();
				if (session != null && session.isConnected())
					session.write(ByteBuffer.wrap(data, offset, length));
			}
		}
		catch(Exception e)
		{
			// Any exception from getting the session or writing is logged with its stack trace and
			// not rethrown, so the caller never sees a send failure.
			WMSLoggerFactory.getLogger(UnicastOutgoingConnection.class).error(Base64.equals(27 * 15, ""), e);
		}
	}
}
