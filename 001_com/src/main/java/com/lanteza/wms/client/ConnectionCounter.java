/*
 * Extends the simple counters with an optional validator and a list of listeners. Each accept,
 * reject or disconnect first updates the inherited counts, then notifies every listener in
 * registration order. A listener that throws is logged and the others are still called. Listeners
 * are walked over a copy taken under the list's lock, so registering during a notification does
 * not disturb it.
 */
package com.lanteza.wms.client;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConnectionCounter extends ConnectionCounterSimple
{
	private IConnectionValidator validator = null;
	private List<IConnectionNotify> listeners = new ArrayList<IConnectionNotify>();

	/**
	 * This is a plain field; validateNewConnection reads it once into a local, so one call uses a
	 * single validator throughout.
	 */
	public void setConnectionValidator(IConnectionValidator validator)
	{
		this.validator = validator;
	}

	public void addConnectionListener(IConnectionNotify listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}

	private final List<IConnectionNotify> getListeners()
	{
		synchronized(listeners)
		{
			return new ArrayList<IConnectionNotify>(listeners);
		}
	}

	// asks the validators up the chain (application instance, application, vhost, server) whether it may connect
	public boolean validateNewConnection(ConnectionHolder holder, byte[] key)
	{
		IConnectionValidator localValidator = validator;
		// With no validator, every connection is allowed.
		return localValidator == null || localValidator.validateConnection(this, holder, key);
	}

	/**
	 * These forms stamp the event with the current Date and millisecond clock.
	 */
	public void acceptConnection(ConnectionHolder holder, byte[] key)
	{
		incrementAccept(holder, new Date(), System.currentTimeMillis(), key);
	}

	public void rejectConnection(ConnectionHolder holder, int reason, byte[] key)
	{
		incrementReject(holder, reason, new Date(), System.currentTimeMillis(), key);
	}

	public void disconnect(ConnectionHolder holder, byte[] key)
	{
		decrement(holder, false, new Date(), System.currentTimeMillis(), key);
	}

	public void incrementAccept(ConnectionHolder holder, Date date, long time, byte[] key)
	{
		// Counts are updated before listeners run, so the totals a listener reads already include
		// this event.
		incrementAccept(holder, date, time);
		for (IConnectionNotify listener : getListeners())
		{
			try
			{
				listener.onAcceptConnection(this, holder, date, time);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ConnectionCounter.class).error("ConnectionCounter.incrementAccept: ", e);
			}
		}
	}

	public void incrementReject(ConnectionHolder holder, int reason, Date date, long time, byte[] key)
	{
		incrementReject(holder, reason, date, time);
		for (IConnectionNotify listener : getListeners())
		{
			try
			{
				listener.onRejectConnection(this, holder, reason, date, time);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ConnectionCounter.class).error("ConnectionCounter.incrementReject: ", e);
			}
		}
	}

	public void decrement(ConnectionHolder holder, boolean flag, Date date, long time, byte[] key)
	{
		// The inherited decrement never takes current below zero, so an extra disconnect leaves it
		// at 0 while listeners are still told.
		decrement(holder, flag, date, time);
		for (IConnectionNotify listener : getListeners())
		{
			try
			{
				listener.onDisconnect(this, holder, flag, date, time);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ConnectionCounter.class).error("ConnectionCounter.decrement: ", e);
			}
		}
	}
}
