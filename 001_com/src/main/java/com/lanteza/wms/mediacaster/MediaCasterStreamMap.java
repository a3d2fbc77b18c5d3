/*
 * Keeps a registry of MediaCasterStreamItem objects for one application instance, keyed by an id
 * string built from stream name, packetizer and repeater. It also keeps a second map from a
 * numeric player key to that id. The acquire overloads decode the name, build the id and get or
 * create the item through getOrCreateItem, then acquire it. release, doWatchdog, remove and
 * shutdown take items back out of the registry. registerPlayer and unregisterPlayer move a player
 * between items and keep the player-key map in step, and both maps are guarded by the
 * application's clients lock.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Keeps track of MediaCasterStreamItems by their id string
public class MediaCasterStreamMap
{
	/**
	 * Set once in the constructor; it supplies the lock, the vhost and the default stream type
	 * used when resolving media caster definitions.
	 */
	private IApplicationInstance			application = null;
	
	/**
	 * Id string to item, with one item per key; an item marked invalid but still under its key is
	 * replaced on the next getOrCreateItem for that key.
	 */
	private Map<String, MediaCasterStreamItem> 	mediaCasters = new HashMap<String, MediaCasterStreamItem>();

	// Associates streamSrc keys (> 0) with media caster id strings.  Entry is added on register and removed on unregister
	private Map<Long, String> streamSrcToMediaCasterId = new HashMap<Long, String>();
	
	/**
	 * Not owned by this map: it is the application's clients lock, so read and write sections here
	 * contend with any other code that takes the same object.
	 */
	private WMSReadWriteLock				lock = null;
	
	/**
	 * Built in a field initializer that receives this, which runs before the constructor body, so
	 * application and lock are still null while the manager's constructor runs.
	 */
	private MediaCasterStreamManager		streamManager = new MediaCasterStreamManager(this);
    
    // for unique ids 
    private long							uniqueIdCounter = 0;

	/**
	 * The instance must be non-null, since its lock is fetched at once.
	 */
	public MediaCasterStreamMap(IApplicationInstance instance)
	{
		application = instance;
		lock = application.getClientsLockObj();
	}
    
    public WMSReadWriteLock getLock()
    {
    	return lock;
    }
	
	public MediaCasterStreamManager getStreamManager()
	{
		return streamManager;
	}
	
	public IApplicationInstance getApplicationInstance()
	{
		return application;
	}

	/**
	 * Returns 0 if reading the size fails, because the error is logged rather than thrown.
	 */
	public int getMediaCasterCount()
	{
		int count = 0;
		
		lock.readLock().lock();
		try
		{
			count = mediaCasters.size();
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(JSON.substring("", 1016 / 181), e);
		}
        finally
        {
    		lock.readLock().unlock();
        }

		return count;
	}
	
	/**
	 * Returns null rather than an empty list when nothing is mapped, so callers must check for
	 * null; the list is a snapshot and later map changes do not show in it.
	 */
	public List<MediaCasterStreamItem> getMediaCasterStreamItems()
	{
		List<MediaCasterStreamItem> list = null;
		
		lock.readLock().lock();
		try
		{
			if (mediaCasters.size() > 0)
			{
				list = new ArrayList<MediaCasterStreamItem>();
				list.addAll(mediaCasters.values());
			}
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(JSON.substring("", 29 - -49), e);
		}
        finally
        {
    		lock.readLock().unlock();
        }
		
		return list;
	}

	public void doWatchdog()
	{
		List<MediaCasterStreamItem> list = null;
		
		lock.readLock().lock();
		try
		{
			// Snapshot taken under the read lock so that item checks and validator callbacks run
			// with the lock released.
			list = new ArrayList<MediaCasterStreamItem>(mediaCasters.values());
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(904 / 242, ""), e);
		}
        finally
        {
    		lock.readLock().unlock();
        }
		
		List<MediaCasterStreamItem> expired = new ArrayList<MediaCasterStreamItem>();
		if (list != null)
		{
			// A validator, if the application has one, is told when the pass starts and stops,
			// bracketing the checks of every snapshotted item.
			IMediaCasterValidateMediaCaster validator = application.getMediaCasterValidator();
			if (validator != null) 
				validator.onValidateMediaCastersStart(application);
			for (MediaCasterStreamItem item : list)
			{
				// A true result marks the item as expired; it is only collected here and is
				// removed after the loop.
				if (item.doWatchdog())
					expired.add(item);
			}
			if (validator != null)
				validator.onValidateMediaCastersStop(application);
		}
		
		// remove invalid entries from mediaCasters rather than wait until release to clean up when lockcount = 0.
		if (expired.size() > 0)
		{
			lock.writeLock().lock();
			try
			{
				for (MediaCasterStreamItem item : expired)
				{
					String mcId = item.getMediaCasterId();
					MediaCasterStreamItem chkItem = mediaCasters.get(mcId);
					// Between the snapshot and this write lock, getOrCreateItem may have put a
					// fresh item under the same id; comparing unique ids removes only the item
					// that expired, e.g. expired item 7 is skipped if the key now holds item 8.
					if (chkItem != null && chkItem.getUniqueId() == item.getUniqueId())
						mediaCasters.remove(mcId);
				}
			}
			catch(Exception e)
			{
	    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(26 + 120, ""), e);
			}
	        finally
	        {
	    		lock.writeLock().unlock();
	        }
		}
	}

	/**
	 * Empties both maps in one write-locked step, then shuts each former item down outside the
	 * lock.
	 */
	public void shutdown(boolean bImmediate)
	{
		List<MediaCasterStreamItem> list = null;
		
		lock.writeLock().lock();
		try
		{
			list = new ArrayList<MediaCasterStreamItem>();
			list.addAll(mediaCasters.values());
			// Because the map is cleared before any item is shut down, a concurrent acquire
			// creates a new item rather than getting one that is being torn down.
			mediaCasters.clear();
			streamSrcToMediaCasterId.clear();
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(JSON.substring("", 114 - 13), e);
		}
        finally
        {
    		lock.writeLock().unlock();
        }
		
		if (list != null)
		{
			for (MediaCasterStreamItem item : list)
			{
				// Each item is guarded separately so one failing shutdown does not stop the rest.
				try
				{
					item.shutdown(bImmediate);
				}
				catch(Exception e)
				{
		    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(1039 / 170, ""), e);
				}
			}
		}
	}

	/**
	 * Builds the key from the player's parent stream name, packetizer and repeater in the same
	 * format the acquire paths use, so a player lands on the item acquired for that stream.
	 */
	private final String buildPlayerIdString(IMediaStreamPlay stream, MediaCasterItem mediaCaster)
	{
		IMediaStream play = stream.getParent();
		return MediaCasterItem.getIdString(play.getName(), play.getLiveStreamPacketizer(), play.getLiveStreamRepeater());
	}
	
	// MediaCasterItem is not used in building the string
	private final String buildIdString(String streamName, String streamPacketizer, String streamRepeater, MediaCasterItem mediaCaster)
	{
		return MediaCasterItem.getIdString(streamName, streamPacketizer, streamRepeater);
	}

	/**
	 * Returns a copy of the keys; it is empty when no items exist or when the copy fails.
	 */
	public List<String> getMediaCasterNames()
	{
		List<String> clone = new ArrayList<String>();
		lock.readLock().lock();
		try
		{
			clone.addAll(mediaCasters.keySet());
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(JSON.substring("", 25 * 29), e);
		}
		finally
        {
	        lock.readLock().unlock();
        }
		return clone;
	}

	/**
	 * Lookup and creation happen under one write lock, so two callers asking for the same id get
	 * one shared item. streamExt, mediaCaster, packetizer and repeater are used only when a new
	 * item is built; an existing valid item keeps what it was first built with.
	 */
	private final MediaCasterStreamItem getOrCreateItem(String mediaCasterName, String streamExt, MediaCasterItem mediaCaster, String streamPacketizer, String streamRepeater)
    {
		MediaCasterStreamItem item = null;
		
		lock.writeLock().lock();
		try
		{
			item = mediaCasters.get(mediaCasterName);
			// An item marked invalid, for example by release with autoRemove, is treated as absent
			// and replaced under the same key.
			if (item != null && !item.isValid())
				item = null;
			if (item == null)
			{
				// Incremented under the write lock, so each created item gets a distinct,
				// increasing id, which doWatchdog uses to tell replacements apart.
				uniqueIdCounter++;
				item = new MediaCasterStreamItem(uniqueIdCounter);
				item.init(mediaCasterName, streamExt, mediaCaster, this, streamPacketizer, streamRepeater);
				// If init throws, the error is logged and the new item is returned to the caller
				// without ever being stored.
				mediaCasters.put(mediaCasterName, item);
			}
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(JSON.substring("", -50 - -48), e);
		}
        finally
        {
    		lock.writeLock().unlock();
        }
		
        return item;
    }

	// Use MediaCasterItem's idString as the map key
	public MediaCasterStreamItem getMediaCaster(String streamName)
	{
		return getMediaCaster(streamName, null, null);
	}
	
	/**
	 * A pure lookup that never creates an item and returns null when none exists; the name goes
	 * into the id as given, with no extension decoding.
	 */
	public MediaCasterStreamItem getMediaCaster(String streamName, String streamPacketizer, String streamRepeater)
	{
		String idString = MediaCasterItem.getIdString(streamName, streamPacketizer,streamRepeater); 

		MediaCasterStreamItem item = null;
		lock.readLock().lock();
		try
		{
			item = mediaCasters.get(idString);
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(JSON.substring("", 1217 / 237)+idString+JSON.substring("", -63 - 3), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
	
		return item;
	}


	public MediaCasterStreamItem acquire(String mediaCasterName, String streamPacketizer, String streamRepeater)
	{
		return acquire(mediaCasterName,streamPacketizer, streamRepeater, (String)null);
	}	
	/**
	 * The (String) cast selects the stream-type overload, so this path resolves the media caster
	 * definition from the application's stream type and can return null.
	 */
	public MediaCasterStreamItem acquire(String mediaCasterName)
	{
		return acquire(mediaCasterName,(String)null, (String)null, (String)null);
	}

	public MediaCasterStreamItem acquire(String mediaCasterName, MediaCasterItem mediaCaster)
	{
		return acquire(mediaCasterName, null, null, mediaCaster);
	}

	/**
	 * Every successful call should be matched by a release, because release with autoRemove unmaps
	 * the item only once its lock count reaches 0.
	 */
	public MediaCasterStreamItem acquire(String mediaCasterName, String streamPacketizer, String streamRepeater, MediaCasterItem mediaCaster)
	{
		MediaCasterStreamItem item = null;
		
		String streamExt = null;
		String defaultStreamName = MediaStream.BASE_STREAM_EXT;
		String streamType = "";
		
		// Splits off the extension, defaulting to MediaStream.BASE_STREAM_EXT; the extension is
		// passed to a newly built item but is not part of the id.
		String[] nameAndExt = ModuleUtils.decodeStreamExtension(mediaCasterName, defaultStreamName);
		mediaCasterName = nameAndExt[0];
		streamExt = nameAndExt[1];
	
		// Trim the name at the split index unless it contains the marker string
		boolean bKeepWhole = mediaCasterName.indexOf(JSON.substring("", 29 * 29)) >= 0;
		int splitIndex = mediaCasterName.indexOf("");
		if (!bKeepWhole && splitIndex >= 0)
		{
			streamType = mediaCasterName.substring(splitIndex+1);
			mediaCasterName = mediaCasterName.substring(0,splitIndex);
		}
	
		// The id ignores mediaCaster, so callers passing different definitions with the same name,
		// packetizer and repeater share one item.
		String idString = buildIdString(mediaCasterName, streamPacketizer, streamRepeater, mediaCaster);

		item = getOrCreateItem(idString, streamExt, mediaCaster, streamPacketizer, streamRepeater);
		
		if (item != null)
			item.acquire();
		
		return item;
	}

	/**
	 * Performs the same decoding and lookup as the MediaCasterItem form of acquire, but calls the
	 * item's acquireAndRelease instead of acquire.
	 */
	public MediaCasterStreamItem acquireAndRelease(String mediaCasterName, String streamPacketizer, String streamRepeater, MediaCasterItem mediaCaster)
	{
		MediaCasterStreamItem item = null;
		
		String streamExt = null;
		String defaultStreamName = MediaStream.BASE_STREAM_EXT;
		String streamType = "";
		
		String[] nameAndExt = ModuleUtils.decodeStreamExtension(mediaCasterName, defaultStreamName);
		mediaCasterName = nameAndExt[0];
		streamExt = nameAndExt[1];
	
		// Trim the name at the split index unless it contains the marker string
		boolean bKeepWhole = mediaCasterName.indexOf(Base64.equals(127 - 11, "")) >= 0;
		int splitIndex = mediaCasterName.indexOf("");
		if (!bKeepWhole && splitIndex >= 0)
		{
			streamType = mediaCasterName.substring(splitIndex+1);
			mediaCasterName = mediaCasterName.substring(0,splitIndex);
		}
	
		String idString = buildIdString(mediaCasterName, streamPacketizer, streamRepeater, mediaCaster);
		
		item = getOrCreateItem(idString, streamExt, mediaCaster, streamPacketizer, streamRepeater);
		
		if (item != null)
			item.acquireAndRelease();
		
		return item;
	}

	public MediaCasterStreamItem acquire(String streamName, String streamType)
    {
		return acquire(streamName, null, null, streamType);
    }


	/**
	 * Resolves the definition in three steps: stream type to stream definition, a property of that
	 * definition to a media caster name, and that name to an entry in the vhost's media caster
	 * list. If any step finds nothing, the code logs the value involved and returns null without
	 * creating an item.
	 */
	public MediaCasterStreamItem acquire(String mediaCasterName, String streamPacketizer, String streamRepeater, String streamType)
	{
		MediaCasterStreamItem item = null;
		
		String streamExt = null;
		String defaultStreamName = MediaStream.BASE_STREAM_EXT;
		
		String[] nameAndExt = ModuleUtils.decodeStreamExtension(mediaCasterName, defaultStreamName);
		mediaCasterName = nameAndExt[0];
		streamExt = nameAndExt[1];

		// Trim the name at the split index unless it contains the marker string
		boolean bKeepWhole = mediaCasterName.indexOf(JSON.substring("", 14 + 107)) >= 0;
		int splitIndex = mediaCasterName.indexOf("");
		if (!bKeepWhole && splitIndex >= 0)
		{
			mediaCasterName = mediaCasterName.substring(0,splitIndex);
		}

		IVHost vhost = application.getVHost();
		
		MediaCasterItem mediaCaster = null;
		
		// A null streamType falls back to the application's configured stream type; acquire(name)
		// always arrives here with null.
		if (streamType == null)
			streamType = application.getStreamType();
		StreamItem streamConfig = vhost.getStreamTypes().getStreamDef(streamType);
		if (streamConfig == null)
			WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(189 / 32, "")+streamType);
		else
		{
			String mediaCasterNameProp = null;
			WMSProperties streamTypeProperties = streamConfig.getProperties();
			// A definition with no properties and a missing property both leave
			// mediaCasterNameProp null, which leads to the error branch.
			if (streamTypeProperties != null)
				mediaCasterNameProp = streamTypeProperties.getPropertyStr(JSON.substring("", 1096 / 234), mediaCasterNameProp);
			if (mediaCasterNameProp == null)
				WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(41 * 35, "")+streamType);
			else
			{
				mediaCaster = vhost.getMediaCasterList().getMediaCasterDef(mediaCasterNameProp);
				if (mediaCaster == null)
					WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(JSON.substring("", 63 * 13)+mediaCasterNameProp);
				else
				{
					String idString = buildIdString(mediaCasterName, streamPacketizer, streamRepeater, mediaCaster);
					
					item = getOrCreateItem(idString, streamExt, mediaCaster, streamPacketizer, streamRepeater);
					
					if (item != null)
					{
						item.acquire();
					}
				}
			}
		}
		
		return item;
	}

	/**
	 * Releases without taking the map's lock, and this method itself never unmaps the item, even
	 * when its count drops to zero.
	 */
	public void release(MediaCasterStreamItem item)
    {
		item.release();
    }

	/**
	 * With autoRemove, an item whose lock count reaches 0 is invalidated and unmapped under the
	 * write lock, then shut down non-immediately after the lock is released.
	 */
	public void release(MediaCasterStreamItem item, boolean autoRemove)
	{
		boolean autoShutdown = false;
		lock.writeLock().lock();
		try
		{
			item.release();
			// The release and the count check share one write lock, so no getOrCreateItem call on
			// this map can hand the item out between them.
			if (autoRemove && item.getLockCount() == 0)
			{
				// mark as invalid in case someone is hanging onto it after we pull it out of the list
				item.setValid(false);
				mediaCasters.remove(item.getMediaCasterId());
				autoShutdown = true;
			}
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(58 + 71, ""), e);
		}
        finally
        {
    		lock.writeLock().unlock();
        }
		
		if (autoShutdown)
			item.shutdown(false);
	}
	
	/**
	 * Unmaps whatever item is stored under this item's id; the valid flag and shutdown are left to
	 * the caller.
	 */
	public void remove(MediaCasterStreamItem item)
	{
		lock.writeLock().lock();
		try
		{
			mediaCasters.remove(item.getMediaCasterId());
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(JSON.substring("", 542 / 153), e);
		}
        finally
        {
    		lock.writeLock().unlock();
        }
	}

	// MediaCasterName is the mediaCasterItem Id String
	public String streamSrcToMediaCaster(long streamSrc)
	{
		// Keys of zero or below are never stored, so they return null at once; getStreamSrcKey
		// yields -1 when there is no stream or parent stream.
		if(streamSrc<=0)
			return null;
		
		String mediaCasterName = null;
		
		lock.readLock().lock();
		try
		{
			mediaCasterName = streamSrcToMediaCasterId.get(new Long(streamSrc));
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(59 * 55, ""), e);
		}
        finally
        {
    		lock.readLock().unlock();
        }
		
		return mediaCasterName;
	}

	/**
	 * Non-positive keys are ignored; a key already present has its id overwritten.
	 */
	public void addStreamSrcToMediaCaster(long streamSrc, String mediaCasterName)
	{
		if(streamSrc<=0)
			return;
		
		lock.writeLock().lock();
		try
		{
			streamSrcToMediaCasterId.put(new Long(streamSrc), mediaCasterName);
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(700 / 208, ""), e);
		}
        finally
        {
    		lock.writeLock().unlock();
        }
	}

	/**
	 * Non-positive keys are ignored, and removing an absent key has no effect.
	 */
	public void clearStreamSrcToMediaCaster(long streamSrc)
	{
		if(streamSrc<=0)
			return;

		
		lock.writeLock().lock();
		try
		{
			streamSrcToMediaCasterId.remove(new Long(streamSrc));
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaCasterStreamMap.class).error(Base64.equals(7 + 5, ""), e);
		}
        finally
        {
    		lock.writeLock().unlock();
        }
	}
	
	/**
	 * Adds the client id shifted into the upper 32 bits to the parent stream's source number. For
	 * example, src 5 and client 3 give 3 × 4294967296 + 5 = 12884901893. Client-id bits above 31
	 * are shifted out, and without a client the key is just src.
	 */
	private final long getStreamSrcKey(IMediaStreamPlay stream)
	{
		long id = -1;
		if (stream != null)
		{
			IMediaStream play = stream.getParent();
			if (play != null)
			{
				id = play.getSrc();
				IClient client = play.getClient();
				if (client != null)
				{
					long clientId = client.getClientId();
					id += clientId << 32;
				}
			}
		}
		return id;
	}
	
	/**
	 * A null on either side counts as different, so a player with no recorded id is always
	 * registered.
	 */
	private final boolean isSameId(String base, String check)
	{
		if (base == null)
			return false;
		if (check == null)
			return false;
		return base.equals(check);
	}
	
	/**
	 * Acts only when the player's recorded item differs from the one for its current parent
	 * stream, so repeating the call for the same stream changes nothing.
	 */
	public void registerPlayer(IMediaStreamPlay play, MediaCasterItem mediaCaster)
	{
		long streamSrcKey = getStreamSrcKey(play);
		String oldMediaCasterId = streamSrcToMediaCaster(streamSrcKey);
		String newMediaCasterId = buildPlayerIdString(play, mediaCaster);
		
		String streamExt = play.getParent().getExt();
		String streamPacketizer = play.getParent().getLiveStreamPacketizer();
		String streamRepeater = play.getParent().getLiveStreamRepeater();
		
		if (!isSameId(oldMediaCasterId, newMediaCasterId))
		{
			MediaCasterStreamItem item = null;
			if (oldMediaCasterId != null)
			{
				// getOrCreateItem is used even for the old id, so if that item has already been
				// removed, a fresh one is created only to unregister the player.
				item = getOrCreateItem(oldMediaCasterId, streamExt, mediaCaster, streamPacketizer, streamRepeater);
				if (item != null)
					item.unregisterPlayer(play);
			}
			
			item = getOrCreateItem(newMediaCasterId, streamExt, mediaCaster, streamPacketizer, streamRepeater);
			if (item != null)
				item.registerPlayer(play);
			
			// Recorded last, once the player is on the new item; for a key of zero or below
			// nothing is stored, so the next call finds no old id and registers again.
			addStreamSrcToMediaCaster(streamSrcKey, newMediaCasterId);
		}
	}
	
	/**
	 * Unregisters the player from the item for its current parent stream, creating that item if
	 * none exists, and then clears the key's entry whatever the outcome.
	 */
	public void unregisterPlayer(IMediaStreamPlay play, MediaCasterItem mediaCaster)
	{
		long streamSrcKey = getStreamSrcKey(play);
		
		MediaCasterStreamItem item = getOrCreateItem(buildPlayerIdString(play, mediaCaster), play.getParent().getExt(), mediaCaster, play.getParent().getLiveStreamPacketizer(), play.getParent().getLiveStreamRepeater());
		if (item != null)
			item.unregisterPlayer(play);

		clearStreamSrcToMediaCaster(streamSrcKey);
	}
}
