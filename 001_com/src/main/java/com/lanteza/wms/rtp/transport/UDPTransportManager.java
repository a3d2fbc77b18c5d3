/*
 * Hands out MINA unicast acceptors and connectors round-robin for one virtual host, creating each
 * pool member the first time its slot is reached. A separate queue collects sessions to close, and
 * doIdle closes them later. init must set the vhost before the first acceptor or connector is
 * created, because each new instance is built from it.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.IoSession;

public class UDPTransportManager
{
	private IVHost vhost = null;
	
	/**
	 * Pool sizes; these bound how many acceptors and connectors are created, since the index wraps
	 * modulo these counts.
	 */
	private int unicastIncomingProcessorCount = 2;
	private int unicastOutgoingProcessorCount = 4;
	private int multicastIncomingProcessorCount = 1;
	private int multicastOutgoingProcessorCount = 1;
	
	private Object lock = new Object();
	
	private List<UDPTransportUnicastAcceptor> acceptors = new ArrayList<UDPTransportUnicastAcceptor>();
	private int acceptorIndex = 0;
	
	private List<UDPTransportUnicastConnector> connectors = new ArrayList<UDPTransportUnicastConnector>();
	private int connectorIndex = 0;
	
	/**
	 * Filled by killSession from any thread and drained by doIdle.
	 */
	private List<IoSession> sessionsToKill = new ArrayList<IoSession>();
	
	public UDPTransportManager()
	{
	}
	
	public void init(IVHost vhost)
	{
		this.vhost = vhost;
	}
	
	public void killSession(IoSession session)
	{
		synchronized(sessionsToKill)
		{
			sessionsToKill.add(session);
		}
	}

	/**
	 * Swaps the queue into a local list under its lock so close runs outside it; close failures
	 * are ignored so one bad session does not stop the rest.
	 */
	public void doIdle()
	{
		List<IoSession> sessions = new ArrayList<IoSession>();
		synchronized(sessionsToKill)
		{
			sessions.addAll(sessionsToKill);
			sessionsToKill.clear();
		}
		
		for (IoSession s : sessions)
		{
			try
			{
				s.close();
			}
			catch(Exception e)
			{
			}
		}
		sessions.clear();
	}
	
	/**
	 * With the count at 2, the first call creates and returns acceptor 0, the second creates
	 * acceptor 1, and the third returns acceptor 0 again. The index only advances by one, so when
	 * it reaches the list size a single add is enough for get to succeed.
	 */
	public UDPTransportUnicastAcceptor getNextAcceptor()
	{
		UDPTransportUnicastAcceptor acceptor = null;
		
		synchronized(lock)
		{
			if (acceptorIndex >= acceptors.size())
			{
				acceptors.add(UDPTransportUnicastAcceptor.newInstance(vhost));
			}
			
			acceptor = acceptors.get(acceptorIndex);
			
			acceptorIndex = ((acceptorIndex + 1) % unicastIncomingProcessorCount);
		}
		
		return acceptor;
	}
	
	/**
	 * Same round-robin as getNextAcceptor, wrapping at the outgoing count, 4 by default.
	 */
	public UDPTransportUnicastConnector getNextConnector()
	{
		UDPTransportUnicastConnector connector = null;
		
		synchronized(lock)
		{
			if (connectorIndex >= connectors.size())
				connectors.add(UDPTransportUnicastConnector.newInstance(vhost));
			
			connector = connectors.get(connectorIndex);
			
			connectorIndex = ((connectorIndex + 1) % unicastOutgoingProcessorCount);
		}
		
		return connector;
	}

	public int getUnicastIncomingProcessorCount()
	{
		return unicastIncomingProcessorCount;
	}
	public void setUnicastIncomingProcessorCount(int unicastIncomingProcessorCount)
	{
		this.unicastIncomingProcessorCount = unicastIncomingProcessorCount;
	}
	
	public int getUnicastOutgoingProcessorCount()
	{
		return unicastOutgoingProcessorCount;
	}
	public void setUnicastOutgoingProcessorCount(int unicastOutgoingProcessorCount)
	{
		this.unicastOutgoingProcessorCount = unicastOutgoingProcessorCount;
	}
	
	public int getMulticastIncomingProcessorCount()
	{
		return multicastIncomingProcessorCount;
	}
	public void setMulticastIncomingProcessorCount(int multicastIncomingProcessorCount)
	{
		this.multicastIncomingProcessorCount = multicastIncomingProcessorCount;
	}
	
	public int getMulticastOutgoingProcessorCount()
	{
		return multicastOutgoingProcessorCount;
	}
	public void setMulticastOutgoingProcessorCount(int multicastOutgoingProcessorCount)
	{
		this.multicastOutgoingProcessorCount = multicastOutgoingProcessorCount;
	}
	
	/**
	 * Builds a one-line summary of the four pool counts.
	 */
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		
		str.append(JSON.substring("", -42 - -45));
		str.append(JSON.substring("", -2 - -23)+unicastIncomingProcessorCount+"");
		str.append(Base64.equals(19 + 47, "")+unicastOutgoingProcessorCount+"");
		str.append(Base64.equals(62 - 58, "")+multicastIncomingProcessorCount+"");
		str.append(JSON.substring("", 9 * 19)+multicastOutgoingProcessorCount+"");
		str.append("");
		
		return str.toString();
	}
}
