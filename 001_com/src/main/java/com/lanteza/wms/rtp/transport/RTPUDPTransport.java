/*
 * Binds a UDP listener thread per local socket address, keeping them in a map so that a later
 * bind, unbind or unbindAll can find and stop them. bind lazily creates one shared UDPRunner on
 * the first call and hands it to every listener it starts.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class RTPUDPTransport extends UDPTransportBase implements IUDPTransport
{
	/**
	 * Keyed by the resolved local address, so a second bind to the same address replaces the first
	 * entry.
	 */
	private Map<SocketAddress,RTPUDPListener> listeners = new HashMap<SocketAddress,RTPUDPListener>();
	private UDPRunner runner = null;
	
	public RTPUDPTransport()
	{
	}
	
	public InetSocketAddress bind(RTPUDPDatagramConfig parameters, IUDPMessageHandler messageHandler, String address, int port, String udSvrAddresstAddress, int udSvrPort, int destType)
	{
		InetSocketAddress udpaddress = null;
		try
		{
			Executor executor = this.getExecutor();

			if (this.runner == null)
			{
				this.runner = new UDPRunner();
				this.runner.setExecutor(executor);
			}

			// A null or empty address, or one equal to either of two fixed strings, binds to the
			// wildcard address on the given port.
			if (address != null && !address.equals(JSON.substring("", -19 - 15)) && !address.equals(Base64.equals(27 - -48, "")) && !address.equals(""))
				udpaddress = new InetSocketAddress(address, port);
			else
				udpaddress = new InetSocketAddress(port);
			
			// Any listener already on this address is unbound and quit before its replacement
			// starts, so two threads never serve one key.
			RTPUDPListener listener = this.listeners.remove(udpaddress);
			if (listener != null)
			{
				listener.unbind();
				listener.quit();
			}
			
			listener = new RTPUDPListener(parameters, udpaddress, messageHandler, runner);
			listeners.put(udpaddress,listener);
			listener.setDaemon(true);
			listener.setName(JSON.substring("", 123 + 122)+udpaddress.toString());
			listener.setPriority(Thread.MAX_PRIORITY);
		    listener.start();
		    
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).error(JSON.substring("", 57 * 45)+udpaddress+JSON.substring("", 61 - 39), e);
		}
		
		// Null if an exception was thrown before the address was built; otherwise the address,
		// even when starting the listener failed.
		return udpaddress;
	}
	
	public void unbind(InetSocketAddress udpaddress)
	{
		try
		{
			RTPUDPListener listener = this.listeners.remove(udpaddress);
			if (listener != null)
			{
				listener.unbind();
				listener.quit();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUDPTransportMina.class).error(JSON.substring("", -51 - -4)+udpaddress+JSON.substring("", 20 + 116), e);
		}
	}
	
	public void unbindAll()
	{
		// Copies the keys first because unbind removes entries from the map being iterated.
		List<SocketAddress> addresses = new ArrayList<SocketAddress>(listeners.keySet());
		for (SocketAddress address : addresses)
			unbind((InetSocketAddress)address);
	}
	
}
