/*
 * Counts holders (lockCount) and players under one lock and creates the caster reflectively from
 * the definition's class name when first needed. idleStartTime is set when both counts reach zero
 * and cleared when either rises, and doWatchdog compares it with the keep alive time. Calls into
 * the caster and listener notifications happen after lock is released. Once shutdown or
 * setValid(false) marks the item invalid, no new caster is created and doWatchdog reports the item
 * for removal.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStreamPlay;

import java.util.HashSet;
import java.util.Set;

// one stream pulled by a media caster: the caster is created on first acquire or player and
// shut down once nobody holds or plays it for the definition's keep alive time
public class MediaCasterStreamItem
{
	private long uniqueId = 0;
	private String mediaCasterId = null;
	private String streamExt = null;
	private String streamPacketizer = null;
	private String streamRepeater = null;
	private MediaCasterItem mediaCasterDef = null;
	private MediaCasterStreamMap mediaCasterStreamMap = null;

	/**
	 * Created lazily by startMediaCaster and cleared only by shutdown.
	 */
	private IMediaCaster mediaCaster = null;
	/**
	 * The number of acquire calls not yet released; release never takes it below 0.
	 */
	private int lockCount = 0;
	private Set<IMediaStreamPlay> players = new HashSet<IMediaStreamPlay>();
	private boolean valid = true;
	/**
	 * -1 means no idle period is being timed, which holds at first and whenever a holder or player
	 * arrives. A new item that nobody ever acquires, plays or acquire-and-releases therefore never
	 * expires in doWatchdog.
	 */
	private long idleStartTime = -1;
	private Object lock = new Object();

	public MediaCasterStreamItem(long uniqueId)
	{
		this.uniqueId = uniqueId;
	}

	public void init(String mediaCasterId, String streamExt, MediaCasterItem mediaCasterDef, MediaCasterStreamMap mediaCasterStreamMap, String streamPacketizer, String streamRepeater)
	{
		this.mediaCasterId = mediaCasterId;
		this.streamExt = streamExt;
		this.mediaCasterDef = mediaCasterDef;
		this.mediaCasterStreamMap = mediaCasterStreamMap;
		this.streamPacketizer = streamPacketizer;
		this.streamRepeater = streamRepeater;
	}

	private IApplicationInstance getAppInstance()
	{
		return mediaCasterStreamMap == null ? null : mediaCasterStreamMap.getApplicationInstance();
	}

	private IMediaCaster startMediaCaster()
	{
		IMediaCaster newCaster = null;
		synchronized(lock)
		{
			// Returns whatever caster exists, possibly null, when one is already there, the item
			// is invalid or there is no definition, so concurrent callers never create a second
			// caster.
			if (mediaCaster != null || !valid || mediaCasterDef == null)
				return mediaCaster;

			try
			{
				// Class.forName and newInstance need an accessible no-argument constructor; any
				// failure, including one thrown by init, is logged and leaves no caster.
				newCaster = (IMediaCaster)Class.forName(mediaCasterDef.getBaseClass()).newInstance();
				// Assigned before init; if init throws, the catch below clears the field again.
				mediaCaster = newCaster;
				newCaster.init(this, mediaCasterDef, getAppInstance(), mediaCasterId, streamExt);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(MediaCasterStreamItem.class).error("MediaCasterStreamItem.startMediaCaster[" + mediaCasterId + "]: " + mediaCasterDef.getBaseClass(), e);
				mediaCaster = null;
				return null;
			}
		}

		// Only the thread that created the caster reaches this point, so listeners hear of each
		// creation once, after lock is released.
		IApplicationInstance appInstance = getAppInstance();
		if (appInstance instanceof ApplicationInstance)
			((ApplicationInstance)appInstance).notifyMediaCasterCreate(newCaster);
		return newCaster;
	}

	/**
	 * Every caller holds lock. The idle clock starts only when no holder and no player remain;
	 * otherwise idleStartTime is left as it is.
	 */
	private void markIdle()
	{
		if (lockCount <= 0 && players.isEmpty())
			idleStartTime = System.currentTimeMillis();
	}

	public void acquire()
	{
		synchronized(lock)
		{
			lockCount++;
			// Any idle period being timed is cancelled, so a held item cannot expire.
			idleStartTime = -1;
		}
		// The caster is started outside lock; startMediaCaster takes lock itself.
		startMediaCaster();
	}

	// starts the caster for one use without holding it: the keep alive time runs from now
	public void acquireAndRelease()
	{
		startMediaCaster();
		synchronized(lock)
		{
			// If another holder or player still uses the item, markIdle does nothing and the item
			// stays in use.
			markIdle();
		}
	}

	public void release()
	{
		synchronized(lock)
		{
			// An extra release is ignored, so the count never goes negative.
			if (lockCount > 0)
				lockCount--;
			markIdle();
		}
	}

	public void registerPlayer(IMediaStreamPlay player)
	{
		synchronized(lock)
		{
			// Because players is a set, registering the same player twice counts once, but the
			// caster's registerPlayer and the listeners are still called again.
			players.add(player);
			idleStartTime = -1;
		}

		IMediaCaster caster = startMediaCaster();
		// When no caster can be started (invalid item, no definition, failed creation) the player
		// is recorded, but neither the caster nor the listeners are told.
		if (caster != null)
		{
			caster.registerPlayer(player);
			IApplicationInstance appInstance = getAppInstance();
			if (appInstance instanceof ApplicationInstance)
				((ApplicationInstance)appInstance).notifyMediaCasterRegisterPlayer(caster, player);
		}
	}

	public void unregisterPlayer(IMediaStreamPlay player)
	{
		IMediaCaster caster = null;
		synchronized(lock)
		{
			// An unknown player returns at once, so the caster and listeners hear only of players
			// this item holds.
			if (!players.remove(player))
				return;
			markIdle();
			caster = mediaCaster;
		}

		if (caster != null)
		{
			caster.unregisterPlayer(player);
			IApplicationInstance appInstance = getAppInstance();
			if (appInstance instanceof ApplicationInstance)
				((ApplicationInstance)appInstance).notifyMediaCasterUnRegisterPlayer(caster, player);
		}
	}

	public void reset()
	{
		// Passes the reset on to the current caster and does nothing when none exists.
		IMediaCaster caster = getMediaCaster();
		if (caster != null)
			caster.forceReset();
	}

	// true once the item is no longer valid and may be dropped from its map
	public boolean doWatchdog()
	{
		IMediaCaster caster = null;
		boolean expired = false;
		synchronized(lock)
		{
			// An already invalid item is reported for removal without touching its caster.
			if (!valid)
				return true;

			caster = mediaCaster;
			if (idleStartTime >= 0 && lockCount <= 0 && players.isEmpty())
			{
				// Keep alive is in seconds. With the default of 2, an item idle since 10000
				// expires on the first watchdog run after 12000, that is more than 2000 ms later.
				// Without a definition, any positive idle time expires it.
				long keepAlive = mediaCasterDef == null ? 0 : mediaCasterDef.getKeepAliveTime() * 1000L;
				expired = (System.currentTimeMillis() - idleStartTime) > keepAlive;
			}
		}

		if (expired)
		{
			// Shutdown runs outside lock and marks the item invalid, so later watchdog calls
			// return true at once.
			shutdown(false);
			return true;
		}

		// Only an item that is still live passes the watchdog on to its caster, and the caster's
		// result is not used here.
		if (caster != null)
			caster.doWatchdog();
		return false;
	}

	public void shutdown(boolean normalShutdown)
	{
		IMediaCaster caster = null;
		synchronized(lock)
		{
			// The item is invalidated under lock before the caster is detached, so a concurrent
			// startMediaCaster cannot create a replacement.
			valid = false;
			caster = mediaCaster;
			mediaCaster = null;
			// Players are dropped without calling unregisterPlayer on the caster, and lockCount is
			// left as it is.
			players.clear();
		}

		// Shutting down twice, or before any caster existed, only marks the item invalid.
		if (caster == null)
			return;

		// A failing caster shutdown is logged, and the destroy notification below is still sent.
		try
		{
			caster.shutdown(normalShutdown);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaCasterStreamItem.class).error("MediaCasterStreamItem.shutdown[" + mediaCasterId + "]: ", e);
		}

		IApplicationInstance appInstance = getAppInstance();
		if (appInstance instanceof ApplicationInstance)
			((ApplicationInstance)appInstance).notifyMediaCasterDestroy(caster);
	}

	public IMediaCaster getMediaCaster()
	{
		synchronized(lock)
		{
			return mediaCaster;
		}
	}

	public long getUniqueId()
	{
		return uniqueId;
	}

	public String getMediaCasterId()
	{
		return mediaCasterId;
	}

	public String getStreamExt()
	{
		return streamExt;
	}

	public String getLiveStreamPacketizer()
	{
		return streamPacketizer;
	}

	public String getLiveStreamRepeater()
	{
		return streamRepeater;
	}

	public int getLockCount()
	{
		synchronized(lock)
		{
			return lockCount;
		}
	}

	public int getPlayerCount()
	{
		synchronized(lock)
		{
			return players.size();
		}
	}

	public boolean isValid()
	{
		synchronized(lock)
		{
			return valid;
		}
	}

	/**
	 * setValid(true) after shutdown lets startMediaCaster create a fresh caster on the next
	 * acquire or player registration.
	 */
	public void setValid(boolean valid)
	{
		synchronized(lock)
		{
			this.valid = valid;
		}
	}
}
