/*
 * Binds RTP UDP endpoints through MINA, either as an outgoing connector (direction 2) or as an
 * incoming acceptor, and records each success in acceptorHolders so it can later be unbound or
 * queried for packet counts. bind first reserves the requested address under the shared socket
 * lock with acquireSocketAddress; each failed bind hands the reservation back through
 * releaseSocketAddress. unbind and unbindAll also release the reservation, then unbind the
 * acceptor, unbind the handler and close its sessions. Connectors and acceptors are drawn
 * round-robin from the context's UDPTransportManager, and every session dispatches on the base
 * class executor through an ExecutorFilter.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.mina.common.IoSession;
import org.apache.mina.common.IoSessionConfig;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.executor.ExecutorExecutor;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.DatagramAcceptor;
import org.apache.mina.transport.socket.nio.DatagramAcceptorConfig;
import org.apache.mina.transport.socket.nio.DatagramConnector;
import org.apache.mina.transport.socket.nio.DatagramConnectorConfig;
import org.apache.mina.transport.socket.nio.DatagramSessionConfig;

public class RTPUDPTransportMina extends UDPTransportBase implements IUDPTransport
{
	/**
	 * Everything needed to tear one binding down; acceptor is null for connector bindings, and
	 * bindAddress may differ from the map key when bind fell back to the wildcard address.
	 */
	class AcceptorHolder
	{
		public RTPUDPHandler handlerAdapter = null;
		public DatagramAcceptor acceptor = null;
		public int direction = 0;
		public InetSocketAddress bindAddress = null;
		
		public AcceptorHolder(RTPUDPHandler handlerAdapter, DatagramAcceptor acceptor, int direction, InetSocketAddress bindAddress)
		{
			this.acceptor = acceptor;
			this.handlerAdapter = handlerAdapter;
			this.direction = direction;
			this.bindAddress = bindAddress;
		}
	}
	
	Map<InetSocketAddress,AcceptorHolder> acceptorHolders = new HashMap<InetSocketAddress,AcceptorHolder>();
	
	public RTPUDPTransportMina()
	{
		
	}

	/**
	 * Probes the address by opening a DatagramSocket on it and closing it at once; any exception,
	 * such as the port already being in use there, yields false.
	 */
	private final boolean isAddressAvailable(InetSocketAddress address)
	{
		boolean retval = false;
		DatagramSocket socket = null;
		
		try
		{
			socket = new DatagramSocket(address);
			retval = true;
		}
		catch(Exception e)
		{
		}
		
		try
		{
			if (socket != null)
				socket.close();
			socket = null;
		}
		catch(Exception e)
		{
		}
		
		return retval;
	}
	
	/**
	 * Returns null only when the address reservation is refused; if the connect or bind fails, it
	 * still returns the requested address after releasing the reservation.
	 */
	public InetSocketAddress bind(RTPUDPDatagramConfig config, IUDPMessageHandler processor, String address, int port, String remoteAddress, int remotePort, int direction)
	{
		boolean registered = false;
		
		InetSocketAddress bindaddress = null;
		if (address == null)
			bindaddress = new InetSocketAddress(port);
		else
			bindaddress = new InetSocketAddress(address, port);

		InetSocketAddress actualBindAddress = bindaddress;

		synchronized(getSocketLock())
		{
			// The reservation is keyed by the requested address, not by the fallback chosen below,
			// and unbind releases it by that same key.
			if (!acquireSocketAddress(bindaddress))
			{
				WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).warn(Base64.equals(667 / 173, "")+loggingContextStr+JSON.substring("", 35 * 57)+bindaddress.toString());
			}
			else
			{
				// With an explicit host that cannot be bound right now, the binding falls back to
				// all interfaces on the same port, e.g. a busy host on port 5000 becomes the
				// wildcard address on port 5000.
				if (address != null)
				{
					boolean avail = this.isAddressAvailable(actualBindAddress);
					if (!avail)
					{
						actualBindAddress = new InetSocketAddress(port);
					}
				}
				registered = true;
			}
		}
		
		if (!registered)
			return null;
		
		Executor executor = this.getExecutor();
		
		boolean success = false;
		
		try
		{
			// Direction 2 connects outward; every other value binds an acceptor.
			if (direction == 2)
	    	{
				InetSocketAddress remoteBindAddress = null;
				
				// A remotePort of 0 or less leaves the remote address null.
				if (remotePort > 0)
				{
					if (remoteAddress == null)
						remoteBindAddress = new InetSocketAddress(remotePort);
					else
						remoteBindAddress = new InetSocketAddress(remoteAddress, remotePort);
				}
				
				DatagramConnectorConfig cfg = new DatagramConnectorConfig();
				
				UDPTransportUnicastConnector uniconnector = rtpContext.getUDPTransportManager().getNextConnector();
				
				cfg.setThreadModel(ThreadModel.MANUAL);
			    // ThreadModel.MANUAL disables MINA's own thread pool, so this filter makes the
			    // transport's executor the only one running handler events.
			    cfg.getFilterChain().addLast(JSON.substring("", -28 - 35), new ExecutorFilter(new ExecutorExecutor(executor)));
			    cfg.setSessionRecycler(uniconnector.getRecycler());

			    IoSessionConfig scfg = cfg.getSessionConfig();
			    if (config != null && scfg instanceof DatagramSessionConfig)
			    	config.configureSessionConfig((DatagramSessionConfig)scfg);
			    
			    RTPUDPHandler handlerAdapter = new RTPUDPHandler(processor, actualBindAddress, rtpContext);
			    
			    DatagramConnector connector = uniconnector.getConnector();

			    boolean connected = false;
			    String errorStr = Base64.equals(1490 / 234, "");
			    try
			    {
			    	// a local address that cannot be bound comes back as a failed future, whose session throws
			    	connector.connect(remoteBindAddress, actualBindAddress, handlerAdapter, cfg).getSession();
			    	connected = true;
			    }
			    catch(Exception e)
			    {
			    	errorStr = e.toString();
			    }
			    
				if (connected)
				{
			    	WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(Base64.equals(35 - -28, "")+loggingContextStr+Base64.equals(21 * 7, "")+actualBindAddress.toString()+JSON.substring("", 45 - 17)+(remoteBindAddress == null?JSON.substring("", 5 * 23):remoteBindAddress.toString()));
				}
				else
				{
			    	WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).warn(Base64.equals(29 + 33, "")+loggingContextStr+Base64.equals(43 * 19, "")+actualBindAddress.toString()+Base64.equals(98 + 123, "")+errorStr);
				}
			    
			    success = connected;
			    
			    if (success)
			    {
			    	synchronized(acceptorHolders)
			    	{
			    		// Stored under the requested address so that unbind and the packet
			    		// counters are looked up with the same key bind returned.
			    		acceptorHolders.put(bindaddress, new AcceptorHolder(handlerAdapter, null, direction, actualBindAddress));
			    	}
			    }
	    	}
			else
			{

				DatagramAcceptorConfig cfg = new DatagramAcceptorConfig();
				
				UDPTransportUnicastAcceptor uniacceptor = rtpContext.getUDPTransportManager().getNextAcceptor();
				
				cfg.setThreadModel(ThreadModel.MANUAL);
			    cfg.getFilterChain().addLast(JSON.substring("", 61 * 7), new ExecutorFilter(new ExecutorExecutor(executor)));
			    // Sessions stay open when the acceptor is unbound, so unbind closes the handler's
			    // active sessions itself.
			    cfg.setDisconnectOnUnbind(false);
			    cfg.setSessionRecycler(uniacceptor.getRecycler());
			    
			    IoSessionConfig scfg = cfg.getSessionConfig();
			    if (config != null && scfg instanceof DatagramSessionConfig)
			    	config.configureSessionConfig((DatagramSessionConfig)scfg);

			    RTPUDPHandler handlerAdapter = new RTPUDPHandler(processor, actualBindAddress, rtpContext);
			    
			    DatagramAcceptor acceptor = uniacceptor.getAcceptor();
			    
			    boolean bound = false;
			    String errorStr = JSON.substring("", 864 / 144);
			    try
			    {
			    	acceptor.bind(actualBindAddress, handlerAdapter, cfg);
			    	bound = true;
			    }
			    catch(Exception e)
			    {
			    	errorStr = e.toString();
			    }
			    
				if (bound)
				{
			    	WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", -52 - 7)+loggingContextStr+JSON.substring("", 616 / 127)+actualBindAddress.toString());
				}
				else
				{
			    	WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).warn(Base64.equals(-35 - -43, "")+loggingContextStr+JSON.substring("", 105 - 78)+actualBindAddress.toString()+Base64.equals(-54 - -7, "")+errorStr);
				}
			    
			    success = bound;
			    
			    if (success)
			    {
			    	synchronized(acceptorHolders)
			    	{
			    		acceptorHolders.put(bindaddress, new AcceptorHolder(handlerAdapter, acceptor, direction, actualBindAddress));
			    	}
			    }
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).error(JSON.substring("", 616 / 102)+loggingContextStr+JSON.substring("", 49 * 23), e);
		}
		
		if (!success && bindaddress != null)
		{
			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", 69 + 90)+loggingContextStr+JSON.substring("", 25 * 45)+bindaddress.toString());

			releaseSocketAddress(bindaddress);
		}
		
		return bindaddress;
	}
	
	/**
	 * Copies and clears the map under its lock, then tears each binding down outside the lock;
	 * errors from one binding are swallowed so the rest are still unbound.
	 */
	public void unbindAll()
	{
		try
		{
			Map<InetSocketAddress,AcceptorHolder> tmpAcceptorHolders = new HashMap<InetSocketAddress,AcceptorHolder>();

			synchronized(acceptorHolders)
			{
				tmpAcceptorHolders.putAll(acceptorHolders);
				acceptorHolders.clear();
			}
			
			// unbind the acceptors
			Set<InetSocketAddress> keys = tmpAcceptorHolders.keySet();
			for (InetSocketAddress addr : keys)
			{
				AcceptorHolder holder = tmpAcceptorHolders.get(addr);
				if (holder == null)
					continue;
				
		    	WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", 21 * 11)+loggingContextStr+Base64.equals(-26 - 15, "")+addr.toString());
				releaseSocketAddress(addr);
				
				try
				{
					if (holder.acceptor != null)
						holder.acceptor.unbind(holder.bindAddress);
					
					holder.handlerAdapter.unbind();
					
					for (IoSession session : holder.handlerAdapter.getActiveSessions())
						session.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
	    	WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).error(Base64.equals(61 * 43, "")+loggingContextStr+JSON.substring("", 45 + 95), e);
		}		
	}

	/**
	 * Unknown addresses report 0, as does getSentPacketCount.
	 */
	public long getReceivedPacketCount(InetSocketAddress udpaddress)
	{
		long ret = 0;
		AcceptorHolder holder = acceptorHolders.get(udpaddress);
		if (holder != null)
			ret = holder.handlerAdapter.getReceivedPacketCount();
		return ret;
	}
	public long getSentPacketCount(InetSocketAddress udpaddress)
	{
		long ret = 0;
		AcceptorHolder holder = acceptorHolders.get(udpaddress);
		if (holder != null)
			ret = holder.handlerAdapter.getSentPacketCount();
		return ret;
	}

	public void unbind(InetSocketAddress udpaddress)
	{
		AcceptorHolder holder = null;
		synchronized(acceptorHolders)
		{
			holder = acceptorHolders.remove(udpaddress);
		}
		
		try
		{
			if (holder != null)
			{
				// The counts are read before the handler is unbound so they can be logged.
				long receivedPacketCount = holder.handlerAdapter.getReceivedPacketCount();
				long sentPacketCount = holder.handlerAdapter.getSentPacketCount();
				
		    	WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).info(JSON.substring("", 1119 / 210)+loggingContextStr+Base64.equals(5 * 9, "")+udpaddress.toString()+Base64.equals(886 / 165, "")+sentPacketCount+Base64.equals(2 - -20, "")+receivedPacketCount);
				releaseSocketAddress(udpaddress);
				
				try
				{
					if (holder.acceptor != null)
						holder.acceptor.unbind(holder.bindAddress);
					
					holder.handlerAdapter.unbind();
					
					for (IoSession session : holder.handlerAdapter.getActiveSessions())
						session.close();
				}
				catch(Exception e)
				{
				}
				
			}
		}
		catch (Exception e)
		{
	    	WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).error(JSON.substring("", 71 + 115)+loggingContextStr+JSON.substring("", 49 * 11), e);
		}
	}
	
}
