/*
 * Routes UDP binds either to a MINA unicast delegate transport or, for type 1, to a shared
 * UDPPortSharingManager, and records each bound address under a unique string key. The record says
 * which path the address took, so unbind and unbindAll send each address back to the same path.
 * The delegate is created once, on first need, and copies this transport's context. init must
 * provide the port sharing manager before bind, since bind reads it on every call.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.NetworkUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.transport.udp.UDPPortSharingManager;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class UDPTransportShared extends UDPTransportBase implements IUDPTransport
{
	/**
	 * Records which path served an address, so unbinding goes to the same one.
	 */
	class AddressHolder
	{
		InetSocketAddress address;
		boolean multicast = false;
		
		AddressHolder(InetSocketAddress address, boolean multicast)
		{
			this.address = address;
			this.multicast = multicast;
		}
	}
	
	private boolean multicast = false;
	private UDPPortSharingManager portSharingManager = null;
	private IUDPTransport delegateTransport = null;
	
	private Map<String,AddressHolder> addressHolders = new HashMap<String,AddressHolder>();

	private Object lock = new Object();
	
	public UDPTransportShared()
	{}
	
	public void init(UDPPortSharingManager portSharingManager, boolean multicast)
	{
		this.portSharingManager = portSharingManager;
		this.multicast = multicast;
	}
	
	/**
	 * When the multicast field is true, the delegate created is an RTPMulticastTransport;
	 * otherwise it is an RTPUDPTransportMina. It is created only once, under lock.
	 */
	private final IUDPTransport getDelegateTransport()
	{
		IUDPTransport transport = null;
		synchronized(lock)
		{
			if (delegateTransport == null)
			{
				if (multicast)
					delegateTransport = new RTPMulticastTransport();
				else
					delegateTransport = new RTPUDPTransportMina();
				delegateTransport.copyContext(this);
			}
			
			transport = delegateTransport;
		}
		
		return transport;
	}
	
	public InetSocketAddress bind(RTPUDPDatagramConfig config, IUDPMessageHandler messageHandler, String address, int port, String remoteAddress, int remotePort, int type)
	{
		InetSocketAddress newAddress = null;
		if (address == null)
			newAddress = new InetSocketAddress(port);
		else
			newAddress = new InetSocketAddress(address, port);

		// This local value depends only on type and shadows the multicast field, which instead
		// picks the delegate's class.
		boolean multicast = type == 1;
		   
		WMSLoggerFactory.getLogger(UDPTransportShared.class).debug(Base64.equals(-63 - -27, "")+getLoggingContextStr()+JSON.substring("", 41 * 5)+port+Base64.equals(8 + 28, "")+(type==1)+Base64.equals(408 / 80, "")+portSharingManager.isPortAutoAssigned(port)+JSON.substring("", 1 - -37)+multicast);
				
		IUDPTransport delegateTransport = null;
		
		String key = NetworkUtils.socketAddressToUniqueStr(newAddress);
		synchronized(lock)
		{
			// Calling getDelegateTransport while holding lock is possible because Java monitors
			// are reentrant.
			if (!multicast)
				delegateTransport = getDelegateTransport();
			
			// A second bind to the same address overwrites the earlier record.
			addressHolders.put(key, new AddressHolder(newAddress, multicast));
		}
		
		Executor executor = this.getExecutor();
		
		if (delegateTransport != null)
		{
			delegateTransport.bind(config, messageHandler, address, port, remoteAddress, remotePort, type);
		}
		else
		{
			portSharingManager.bind(this, newAddress, messageHandler, executor, config);
		}
	
		// Returns the requested address whatever the delegate's bind returned, and never null.
		return newAddress;
	}
		
	protected void unbind(AddressHolder addressHolder, IUDPTransport delegateTransport)
	{
		if (addressHolder != null)
		{
			// For a non-multicast holder the caller must pass a delegate; both callers fetch one
			// in that case.
			if (!addressHolder.multicast)
				delegateTransport.unbind(addressHolder.address);
			else
				portSharingManager.unbind(this, addressHolder.address);
		}
	}
	
	public void unbind(InetSocketAddress address)
	{
		IUDPTransport delegateTransport = null;
		
		String key = NetworkUtils.socketAddressToUniqueStr(address);
		AddressHolder foundAddressHolder = null;
		synchronized(lock)
		{
			foundAddressHolder = addressHolders.remove(key);
			if (foundAddressHolder != null && !foundAddressHolder.multicast)
				delegateTransport = getDelegateTransport();
		}
		
		unbind(foundAddressHolder, delegateTransport);
	}
	
	public void unbindAll()
	{
		List<AddressHolder> tmpHolders = new ArrayList<AddressHolder>();
		
		IUDPTransport delegateTransport = null;
		
		// The delegate is fetched only if at least one non-multicast holder exists, because
		// multicast holders go to the port sharing manager and never use it.
		synchronized(lock)
		{
			for (AddressHolder h : addressHolders.values())
			{
				if (h == null)
					continue;
				
				if (!h.multicast)
					delegateTransport = getDelegateTransport();
				
				tmpHolders.add(h);
			}
			
			addressHolders.clear();
		}
		
		for (AddressHolder h : tmpHolders)
		{
			unbind(h, delegateTransport);
		}
		
	}

	public boolean isMulticast()
	{
		return multicast;
	}
	public void setMulticast(boolean multicast)
	{
		this.multicast = multicast;
	}
}
