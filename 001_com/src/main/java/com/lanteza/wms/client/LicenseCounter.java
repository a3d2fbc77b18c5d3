/*
 * Counts the licenses in use for one license type and tells registered listeners of each accept,
 * reject and disconnect. A caller asks validateNewConnection, which defers to the optional
 * validator, then calls acceptConnection or rejectConnection; disconnect later releases the slot.
 * Each of these marks the LicenseHolder valid or invalid, adjusts current under the object's lock
 * where it counts, and notifies a snapshot of the listeners, logging and skipping any listener
 * that throws so the rest still hear the event.
 */
package com.lanteza.wms.client;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseCounter
{
	private int licenseType = 0;
	private long current = 0;
	private ILicenseValidator validator = null;
	private List<ILicenseNotify> listeners = new ArrayList<ILicenseNotify>();

	public LicenseCounter(int licenseType)
	{
		this.licenseType = licenseType;
	}

	public int getLicenseType()
	{
		return licenseType;
	}

	public void setLicenseValidator(ILicenseValidator validator)
	{
		this.validator = validator;
	}

	public void addLicenseListener(ILicenseNotify listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}

	/**
	 * Copies under the list's lock so callbacks run without holding it and a listener added
	 * meanwhile cannot disturb the iteration.
	 */
	private final List<ILicenseNotify> getListeners()
	{
		synchronized(listeners)
		{
			return new ArrayList<ILicenseNotify>(listeners);
		}
	}

	// asks the validators up the chain (application instance, application, vhost, server) for a license slot
	public boolean validateNewConnection(LicenseHolder holder, byte[] key)
	{
		ILicenseValidator localValidator = validator;
		// With no validator set, every request passes.
		return localValidator == null || localValidator.validateLicense(this, holder, key);
	}

	public void acceptConnection(LicenseHolder holder, byte[] key)
	{
		holder.setValid(true);
		incrementAccept(holder, new Date(), System.currentTimeMillis(), key);
	}

	public void rejectConnection(LicenseHolder holder, int reason, byte[] key)
	{
		holder.setValid(false);
		incrementReject(holder, reason, new Date(), System.currentTimeMillis(), key);
	}

	public void disconnect(LicenseHolder holder, byte[] key)
	{
		holder.setValid(false);
		decrement(holder, false, new Date(), System.currentTimeMillis(), key);
	}

	public void incrementAccept(LicenseHolder holder, Date date, long time, byte[] key)
	{
		synchronized(this)
		{
			current++;
		}
		for (ILicenseNotify listener : getListeners())
		{
			try
			{
				listener.onAcceptLicense(this, holder, date, time);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(LicenseCounter.class).error("LicenseCounter.incrementAccept: ", e);
			}
		}
	}

	/**
	 * Only notifies: a rejected holder never took a slot, so current is left alone.
	 */
	public void incrementReject(LicenseHolder holder, int reason, Date date, long time, byte[] key)
	{
		for (ILicenseNotify listener : getListeners())
		{
			try
			{
				listener.onRejectLicense(this, holder, reason, date, time);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(LicenseCounter.class).error("LicenseCounter.incrementReject: ", e);
			}
		}
	}

	public void decrement(LicenseHolder holder, boolean flag, Date date, long time, byte[] key)
	{
		synchronized(this)
		{
			// Floored at zero so an extra disconnect cannot drive the count negative.
			if (current > 0)
				current--;
		}
		for (ILicenseNotify listener : getListeners())
		{
			try
			{
				listener.onDisconnect(this, holder, flag, date, time);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(LicenseCounter.class).error("LicenseCounter.decrement: ", e);
			}
		}
	}

	public synchronized long getCurrent()
	{
		return current;
	}
}
