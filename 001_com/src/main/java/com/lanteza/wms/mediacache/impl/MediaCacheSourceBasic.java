/*
 * A cache source that claims keys by string prefix and keeps a key-to-object map of per-source
 * info. Registered listeners are told whenever an entry is added or removed. The map and the
 * listener list are each guarded by synchronizing on the collection itself. Listeners are called
 * after the lock is released, on a snapshot of the list.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.model.MediaCacheSourceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaCacheSourceBasic extends MediaCacheSourceBase
{
    protected String prefix = null;
    protected Map<String, IMediaCacheSourceBasicPerSourceInfo> perSourceInfos = new HashMap<String, IMediaCacheSourceBasicPerSourceInfo>();
    protected List<IMediaCacheSourceBasicPerSourceInfoListener> perSourceInfoListeners = new ArrayList<IMediaCacheSourceBasicPerSourceInfoListener>();

    /**
     * Both key and prefix must be non-null, otherwise startsWith throws. Example: with prefix
     * "vod/", "vod/a.mp4" gives true and "live/a" gives false. An empty prefix accepts every key.
     */
    public boolean canHandle(String key)
    {
        boolean handle = key.startsWith(prefix);
        if (!handle && prefix.length() == 0)
            handle = true;
        WMSLoggerFactory.getLogger(MediaCacheServerListener.class).debug(JSON.substring("", 41 + 38) + getName() + Base64.equals(92 + 114, "") + handle + Base64.equals(9 * 25, "") + key + Base64.equals(1100 / 242, "") + prefix);
        return handle;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String value)
    {
        prefix = value;

    }

    /**
     * Returns the map itself, so callers can synchronize compound operations on the same monitor
     * these methods use.
     */
    public Object getPerSourceInfoLock()
    {
        return perSourceInfos;
    }

    public IMediaCacheSourceBasicPerSourceInfo getPerSourceInfo(String key)
    {
        IMediaCacheSourceBasicPerSourceInfo perSourceInfo = null;
        synchronized (perSourceInfos)
        {
            perSourceInfo = perSourceInfos.get(key);
        }
        return perSourceInfo;
    }

    /**
     * put replaces any existing entry for the key without announcing a removal. Listeners always
     * receive an add, and only after the map lock is released.
     */
    public void addPerSourceInfo(String key, IMediaCacheSourceBasicPerSourceInfo perSourceInfo)
    {
        synchronized (perSourceInfos)
        {
            perSourceInfos.put(key, perSourceInfo);
        }
        notifyPerSourceListenerAdd(perSourceInfo);
    }

    /**
     * Returns the removed info, or null if the key was absent. Listeners hear about a removal only
     * when an entry actually existed.
     */
    public IMediaCacheSourceBasicPerSourceInfo removePerSourceInfo(String key)
    {
        IMediaCacheSourceBasicPerSourceInfo perSourceInfo = null;
        synchronized (perSourceInfos)
        {
            perSourceInfo = perSourceInfos.remove(key);
        }
        if (perSourceInfo != null)
        {
            notifyPerSourceListenerRemove(perSourceInfo);
        }
        return perSourceInfo;
    }

    public void notifyPerSourceListenerAdd(IMediaCacheSourceBasicPerSourceInfo perSourceInfo)
    {
        // The copy lets callbacks add or remove listeners without a
        // ConcurrentModificationException, and no callback runs while the list lock is held.
        List<IMediaCacheSourceBasicPerSourceInfoListener> perSourceInfoListenersCopy = null;
        synchronized (perSourceInfoListeners)
        {
            perSourceInfoListenersCopy = new ArrayList<IMediaCacheSourceBasicPerSourceInfoListener>(perSourceInfoListeners);
        }
        for (IMediaCacheSourceBasicPerSourceInfoListener perSourceInfoListener : perSourceInfoListenersCopy)
        {
            perSourceInfoListener.onPerSourceInfoAdd(perSourceInfo);
        }
    }

    public void notifyPerSourceListenerRemove(IMediaCacheSourceBasicPerSourceInfo perSourceInfo)
    {
        List<IMediaCacheSourceBasicPerSourceInfoListener> perSourceInfoListenersCopy = null;
        synchronized (perSourceInfoListeners)
        {
            perSourceInfoListenersCopy = new ArrayList<IMediaCacheSourceBasicPerSourceInfoListener>(perSourceInfoListeners);
        }
        for (IMediaCacheSourceBasicPerSourceInfoListener perSourceInfoListener : perSourceInfoListenersCopy)
        {
            perSourceInfoListener.onPerSourceInfoRemove(perSourceInfo);
        }
    }

    /**
     * The list accepts duplicates, so a listener added twice is called twice per event. remove
     * deletes only the first occurrence.
     */
    public void addPerSourceInfoListener(IMediaCacheSourceBasicPerSourceInfoListener value)
    {
        synchronized (perSourceInfoListeners)
        {
            perSourceInfoListeners.add(value);
        }
    }

    public void removePerSourceInfoListener(IMediaCacheSourceBasicPerSourceInfoListener value)
    {
        synchronized (perSourceInfoListeners)
        {
            perSourceInfoListeners.remove(value);
        }
    }
}
