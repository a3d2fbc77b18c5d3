/*
 * Resolves a playlist index or timecode requested against one rendition of a multi-bitrate DVR
 * group to a store and a position that actually hold recorded data. The constructor orders the
 * stores by bitrate and registers this object as a recording listener on each. It also reads the
 * gap sizes, debug flags and time scale from the application's DVR properties. Per-stream
 * alignment entries sit in two maps, one by stream name and one by bitrate, guarded by the object
 * monitor. Each lookup first checks whether the alignment is stale, then tries the requested
 * stream's own entry. Failing that, it searches lower bitrates nearest-first and then higher ones;
 * subclasses supply the rebuild through recalculateAlignment.
 */
package com.lanteza.wms.dvr.mbr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrChannelManifest;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrConstants;
import com.lanteza.wms.dvr.IDvrRecordingListener;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.TimeMapRecord;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class DvrMbrPlaylistAlignmentBase implements IDvrRecordingListener, IDvrMbrPlaylistAlignment
{
    private final static Class<DvrMbrPlaylistAlignmentBase> logClass = DvrMbrPlaylistAlignmentBase.class;

    /**
     * Defaults, replaced by property values in the constructor; getMinimumGapSize returns one or
     * the other depending on timeScale.
     */
    protected int   minimumPacketTimeGapSize  = 100;
    protected int   minimumUtcTimeGapSize     = 750;

    /**
     * Both maps are filled together by add. A second entry with the same name, or the same
     * bitrate, replaces the earlier one in that map only, so the two maps can differ in size.
     */
    protected final HashMap<String, DvrPlaylistAlignmentEntry>  streamMap      = new HashMap<String, DvrPlaylistAlignmentEntry>();
    /**
     * Keyed by bitrate, so iterating values() visits entries from lowest to highest bitrate, which
     * the before/after searches depend on.
     */
    protected final TreeMap<Long, DvrPlaylistAlignmentEntry>    sortedMap      = new TreeMap<Long, DvrPlaylistAlignmentEntry>();
    /**
     * Bitrate to store, built once in the constructor; the bitrate set queries read from this map,
     * not from sortedMap.
     */
    protected TreeMap<Long, IDvrStreamStore>                    orderedStores  = new TreeMap<Long, IDvrStreamStore>();
 
    /**
     * Manifest channel passed to every store lookup; the constructor switches it to 8 as soon as
     * any store in the set reports no video.
     */
    protected int                       alignmentType  = 9;
    protected IDvrConstants.DvrTimeScale timeScale     = IDvrConstants.DvrTimeScale.PACKET_TIME;
    protected String                    id;
    
    protected boolean                   doDebug                     = false;
    protected boolean                   doAlignmentResolutionDebug  = false;
    
    protected WMSProperties             properties     = new WMSProperties();
    
    /**
     * bitrates and alignSet are paired by position, so alignSet must have at least as many
     * elements as bitrates or get throws IndexOutOfBoundsException. A repeated bitrate keeps only
     * the last store paired with it.
     */
    public DvrMbrPlaylistAlignmentBase(List<Long> bitrates, List<IDvrStreamStore> alignSet)
    {
        int n = 0;
        for (Long br : bitrates)
            orderedStores.put(br, alignSet.get(n++));

        // The id is computed from the stores in ascending bitrate order, not in the order they
        // were passed.
        id = DvrMbrAlignmentManager.getInstance().determineId(orderedStores.values());
        
        // Registering here is what lets timeReset trigger recalculateHighwater when any store in
        // the group resets its time.
        for (IDvrStreamStore store : alignSet)
            store.getDvrManager().addDvrRecordingListener(this);
        
        IApplicationInstance appInstance = null;
        // The first store that returns a non-null application instance supplies the properties; if
        // none does, the field defaults stay in force.
        for (IDvrStreamStore store : alignSet)
        {
            if (appInstance == null)
                appInstance = store.getAppInstance();
            
            if (!store.hasVideo())
                alignmentType = 8;
        }
        
        if (appInstance != null)
        {
            WMSProperties applicationProps = appInstance.getDvrProperties();
            properties.putAll(applicationProps);            
        }
        
        minimumPacketTimeGapSize = properties.getPropertyInt(JSON.substring("", 1517 / 249), minimumPacketTimeGapSize);
        minimumUtcTimeGapSize    = properties.getPropertyInt(JSON.substring("", 15 * 57), minimumUtcTimeGapSize);
        
        // The fallback here is the value doDebug holds at this point, which is still its
        // initializer, false.
        doAlignmentResolutionDebug = properties.getPropertyBoolean(JSON.substring("", -20 - 14), doDebug);
        doDebug = properties.getPropertyBoolean(JSON.substring("", 31 + 111), doDebug);
        
        // A forced UTC setting overrides the scale that DvrMbrUtils would pick from the stores.
        boolean forceUtcTime = properties.getPropertyBoolean(JSON.substring("", 1010 / 243), false);
        if (forceUtcTime)
            timeScale = IDvrConstants.DvrTimeScale.UTC_TIME;
        else
            timeScale = DvrMbrUtils.chooseAlignmentTimeScale(alignSet);
    }
    
    @Override
    public WMSProperties getProperties()
    {
        return properties;
    }
    
    @Override
    public synchronized void add(DvrPlaylistAlignmentEntry entry)
    {
        streamMap.put(entry.getStreamName(), entry);
        sortedMap.put(entry.getBitRate(), entry);
    }
    
    @Override
    public synchronized DvrPlaylistAlignmentEntry get(String streamName)
    {
        return streamMap.get(streamName);
    }
    
    @Override
    public synchronized int size()
    {
        return streamMap.size();
    }

    /**
     * Returns the entries with lower bitrates than the store's own, in ascending order, stopping
     * at the match. If the stream name is not in sortedMap, every entry is returned.
     */
    public synchronized List<DvrPlaylistAlignmentEntry> getAlignmentsBefore(IDvrStreamStore store)
    {
        List<DvrPlaylistAlignmentEntry> alignments = new ArrayList<DvrPlaylistAlignmentEntry>();
        for(DvrPlaylistAlignmentEntry ae : sortedMap.values())
        {
            if (ae.getStreamName().equals(store.getStreamName()))
                break;

            alignments.add(ae);
        }

        return alignments;
    }
    
    /**
     * Returns the entries after the store's own in bitrate order. If the stream name is not found,
     * the list is empty.
     */
    public synchronized List<DvrPlaylistAlignmentEntry> getAlignmentsAfter(IDvrStreamStore store)
    {
        boolean foundStore = false;
        List<DvrPlaylistAlignmentEntry> alignments = new ArrayList<DvrPlaylistAlignmentEntry>();
        for(DvrPlaylistAlignmentEntry ae : sortedMap.values())
        {
            if (ae.getStreamName().equals(store.getStreamName()))
            {
                foundStore = true;
                continue;
            }

            if (foundStore)
                alignments.add(ae);
        }

        return alignments;
    }
    
    @Override
    public long getPlaylistIndexByStoreIndex(IDvrStreamStore store, long storeIndex)
    {
        if (doDebug)
        {
            // Holding the monitor keeps a concurrent add from changing sortedMap while it is
            // iterated for logging.
            synchronized(this)
            {
                WMSLoggerFactory.getLogger(logClass).info(String.format(
                        Base64.equals(-60 - -7, ""),
                        store.getStreamName(),
                        storeIndex));

                // log all stores in MBR group with first/last manifest entries
                for(DvrPlaylistAlignmentEntry ae : sortedMap.values())
                {
                    logStoreManifest(ae.getStore());
                    WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", 18 - 48) + ae);
                }
            }
        }

        return get(store.getStreamName()).getPlaylistIndex(storeIndex);
    }
    
    // get aligned entry for playlist index
    // map store/index to aligned store/index
    @Override
    public DvrMbrAlignedEntry getAlignedEntryByIndex(IDvrStreamStore store, long playlistIndex)
    {
        // Without an entry for the stream, the result carries a null aligned store, the unchanged
        // playlist index and a delta of 0.
        long                        delta         = 0;
        long                        newIndex      = playlistIndex;
        IDvrStreamStore             newStore      = null;
        
        if (doDebug)
        {
            synchronized(this)
            {
                WMSLoggerFactory.getLogger(logClass).info(String.format(
                        JSON.substring("", 741 / 206),
                        store.getStreamName(),
                        playlistIndex));

                // log all stores in MBR group with first/last manifest entries
                for(DvrPlaylistAlignmentEntry ae : sortedMap.values())
                {
                    logStoreManifest(ae.getStore());
                    WMSLoggerFactory.getLogger(logClass).info(Base64.equals(-14 - -1, "") + ae);
                }
            }
        }
        
        // Rebuilds first if the index lies past what some entry knows, so the lookups below see
        // current data.
        recalculateIfIndexMissing(playlistIndex);
        
        // look for matching alignment entry
        boolean hadAlternativeAlignment = false;
        DvrPlaylistAlignmentEntry ae = get(store.getStreamName());
        
        if (ae != null)
        {
            newIndex = playlistIndex;
            // An alternative means the requesting store's own entry should not serve this index,
            // so the mapping step is skipped and another bitrate is searched.
            hadAlternativeAlignment = ae.hasAlternative(playlistIndex);
            if (!hadAlternativeAlignment)
            {
                newIndex   = ae.getStoreIndex(playlistIndex);
                delta      = ae.getStoreDelta(playlistIndex);
                newStore   = store;
                
                // A negative store index is returned as is, with the requesting store, without
                // consulting the manifest.
                if (newIndex >= 0)
                {
                    DvrManifestEntry mfe = newStore.getRecordedEntryByIndex(alignmentType, (int)newIndex);
                    // The entry maps the index, but the store has no recorded segment there. The
                    // alignment is treated as stale, partially recalculated, and the search falls
                    // through to other bitrates.
                    if (mfe == null)
                    {
                        if (doDebug)
                            WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(-43 - 62, ""), playlistIndex,  store.getStreamName(), newIndex));
                        
                        recalculateAlignment(false);
                        hadAlternativeAlignment = true;
                        
                        newIndex = -1L;
                        delta    = 0;
                        newStore = null;
                    }
                }
            }
            
            if (hadAlternativeAlignment)
            {
                // Searches lower bitrates nearest-first, then higher ones ascending. For stores at
                // 300, 800 and 1500, a request on 800 tries 300 and then 1500; a request on 1500
                // tries 800 and then 300.
                DvrPlaylistAlignmentEntry aae = findEntryByIndex(store, playlistIndex);
                if (aae != null)
                {
                    newStore  = aae.getStore();
                    newIndex  = aae.getStoreIndex(playlistIndex);
                    delta     = aae.getStoreDelta(playlistIndex);

                    DvrManifestEntry mfe = newStore.getRecordedEntryByIndex(alignmentType, (int)newIndex);
                    
                    if (doDebug)
                        WMSLoggerFactory.getLogger(logClass).info(String.format(
                                Base64.equals(15 * 47, ""),
                                playlistIndex,
                                newStore,
                                newIndex,
                                delta,
                                mfe));

                    // Even the other store lacks the segment, so the result is cleared to no
                    // store, index -1 and delta 0.
                    if (mfe == null)
                    {
                        newIndex = -1L;
                        newStore = null;
                        delta    = 0;
                    }
                }
                else if (doDebug)
                    WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(91 - 36, ""), store, playlistIndex));
            }
        }
        
        // The result pairs the original store and index with the resolved store, index and delta.
        DvrMbrAlignedEntry ntt = new DvrMbrAlignedEntry(store, playlistIndex, newStore, newIndex, delta);
        
        if (doAlignmentResolutionDebug || doDebug)
            WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(370 / 97, ""), store.getStreamName(), playlistIndex, ntt));
        
        return ntt;
    }

    // get aligned entry for playlist time
    // map store/time to aligned store/time
    @Override
    public DvrMbrAlignedEntry getAlignedEntryByTime(IDvrStreamStore store, long playlistTimecode)
    {
        // The delta in the result is computed at the end as playlistTimecode minus newTimecode, so
        // it stays 0 while no adjustment is made.
        long                        newTimecode      = playlistTimecode;
        int                         newIndex         = -1;
        IDvrStreamStore             newStore         = null;
        
        if (doDebug)
        {
            synchronized(this)
            {
                WMSLoggerFactory.getLogger(logClass).info(String.format(
                        JSON.substring("", 19 * 47),
                        store.getStreamName(),
                        playlistTimecode));

                // log all stores in MBR group with first/last manifest entries
                for(DvrPlaylistAlignmentEntry ae : sortedMap.values())
                {
                    logStoreManifest(ae.getStore());
                    WMSLoggerFactory.getLogger(logClass).info(JSON.substring("", 818 / 145) + ae);
                }
            }
        }
        
        // Unlike the index path, staleness here is judged by the full and partial rebuild tests,
        // not by an index range.
        recalculateHighwater();
        
        boolean hadAlternativeAlignment = false;
        DvrPlaylistAlignmentEntry ae = get(store.getStreamName());
        if (ae != null)
        {
            newTimecode = playlistTimecode;
            hadAlternativeAlignment = ae.hasAlternativeByTime(playlistTimecode);
            if (!hadAlternativeAlignment)
            {
                newTimecode = ae.getStoreAdjustedTime(playlistTimecode);
                newStore    = store;
                
                DvrManifestEntry mfe = newStore.getRecordedEntryByTime(alignmentType, newTimecode);
                if (mfe == null)
                {
                    // Accepts the nearest segment start if it lies within 500 of the adjusted
                    // time. With an adjusted time of 10000, a start at 10320 is used (difference
                    // 320), while one at 10600 is not.
                    long tt = newStore.getClosestStartTime(alignmentType, newTimecode);
                    if (Math.abs(tt-newTimecode) < 500)
                        mfe = newStore.getRecordedEntryByTime(alignmentType, tt);
                }
                
                if (mfe != null)
                    newIndex  = mfe.getIndex();
                else
                {
                    if (doDebug)
                        WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(57 * 51, ""), playlistTimecode,  store.getStreamName(), newTimecode));
                    
                    // Same stale-alignment handling as the index path: recalculate partially, then
                    // search the other bitrates.
                    recalculateAlignment(false);
                    hadAlternativeAlignment = true;
                    
                    newIndex = -1;
                    newStore = null;
                }
            }
            
            if (hadAlternativeAlignment)
            {
                // Same search order as findEntryByIndex, nearest lower bitrate first.
                DvrPlaylistAlignmentEntry aae = findEntryByTime(store, playlistTimecode);
                if (aae != null)
                {
                    newTimecode = aae.getStoreAdjustedTime(playlistTimecode);
                    newStore    = aae.getStore();

                    DvrManifestEntry mfe = newStore.getRecordedEntryByTime(alignmentType, newTimecode);
                    if (mfe == null)
                    {
                        newIndex = -1;
                        newStore = null;
                    }
                    else
                        newIndex  = mfe.getIndex();
                    
                    if (doDebug)
                        WMSLoggerFactory.getLogger(logClass).info(String.format(
                                Base64.equals(63 * 55, ""),
                                playlistTimecode,
                                newStore,
                                newTimecode,
                                mfe));
                }
                else if (doDebug)
                    WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(96 + 1, ""), store, playlistTimecode));
            }
        }
        
        // With a playlist time of 60000 adjusted to 59200, the delta is 800.
        DvrMbrAlignedEntry ntt = new DvrMbrAlignedEntry(store, playlistTimecode, newStore, newIndex, playlistTimecode-newTimecode);
        
        if (doAlignmentResolutionDebug || doDebug)
            WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(94 + 94, ""), store.getStreamName(), playlistTimecode, ntt));
        
        return ntt;
    }
    
    /**
     * Only logs when doDebug is set, and reads manifest channel 9 for the first and last recorded
     * entries.
     */
    private final void logStoreManifest(IDvrStreamStore store)
    {
        if (doDebug)
        {
            DvrChannelManifest manifest = store.getManifest().getManifestChannel(9);
            DvrManifestEntry   firstEntry = manifest.getFirstEntry();
            DvrManifestEntry   lastEntry  = manifest.getLastRecordedEntry();
            WMSLoggerFactory.getLogger(logClass).info(String.format(
                    Base64.equals(6 - -7, ""),
                    store.getStreamName(),
                    firstEntry.getIndex(),
                    lastEntry.getIndex(),
                    firstEntry,
                    lastEntry
                    ));
        }        
    }
    
    /**
     * Copies the entries under the lock and tests them outside it, so a concurrent add cannot
     * disturb the loop. A group of one entry never triggers a rebuild. With last indexes 120 and
     * 118 and a request for 119, the second entry triggers a partial rebuild unless it already has
     * 119.
     */
    private final void recalculateIfIndexMissing(long index)
    {
        boolean performRecalculation = false;
        boolean perfectAlignedMatch = false;
        DvrPlaylistAlignmentEntry aligments[];
        
        synchronized(this)
        {
            aligments = sortedMap.values().toArray(new DvrPlaylistAlignmentEntry[0]);
        }
        
        if (aligments.length > 1)
        {
            for(DvrPlaylistAlignmentEntry ae : aligments)
            {
                // if requested index is higher than highest known entry, and ae does not have entry, we need to recalculate
                if (index > ae.getLastPlaylistIndex() && !ae.hasEntry(index))
                {
                    performRecalculation = true;
                    break;
                }
            }
        }

        if (performRecalculation)
            recalculateAlignment(perfectAlignedMatch);
    }

    /**
     * A full rebuild takes precedence over a partial one; if neither test passes, nothing is
     * recalculated.
     */
    @Override
    public void recalculateHighwater()
    {
        if (needsFullRebuild())
            recalculateAlignment(true);
        else if(needsRecalculated())
            recalculateAlignment(false);
    }

    public abstract void recalculateAlignment(boolean alignToMatchingEntries);
    
    /**
     * Returns false for fewer than two entries. The gap and large-delta flags accumulate across
     * entries, so a gap in one entry and a delta above 500 in another also return true.
     * Separately, any pair whose deltas differ by more than 100 returns true; deltas 40 and 180
     * differ by 140 and trigger it, while 40 and 120 do not.
     */
    public boolean needsRecalculated()
    {
        boolean foundGap = false;
        boolean foundLargeDelta = false;
        
        DvrPlaylistAlignmentEntry[] aligments = null;
        synchronized(this)
        {
            aligments = sortedMap.values().toArray(new DvrPlaylistAlignmentEntry[0]);
            if (aligments.length <= 1)
                return false;
        }
        
        for(int i=0;i<aligments.length;i++)
        {
            DvrPlaylistAlignmentEntry ae1 = aligments[i];
            
            if (ae1.endedOnGap())
                foundGap = true;
            
            long largeDelta = ae1.getDeltaSinceLastAlignment(alignmentType);
            if (Math.abs(largeDelta)>500)
                foundLargeDelta = true;

            if (foundGap && foundLargeDelta)
                return true;
            
            for(int j=i+1;j<aligments.length;j++)
            {
                DvrPlaylistAlignmentEntry ae2 = aligments[j];

                long d2 = ae2.getDeltaSinceLastAlignment(alignmentType);
                if (Math.abs(largeDelta-d2)>100)
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * An empty group never needs a rebuild, and a single entry needs one only when it has no store
     * items. With several entries, the answer is true as soon as one entry's last aligned store
     * index no longer resolves in its manifest channel. Exceptions during that lookup count as
     * still valid.
     */
    public boolean needsFullRebuild()
    {
        DvrPlaylistAlignmentEntry[] aligments = null;
        
        synchronized(this)
        {
            aligments = sortedMap.values().toArray(new DvrPlaylistAlignmentEntry[0]);
        
            if (aligments.length < 1)
                return false;

            if (aligments.length == 1)
            {
                if (aligments[0].getStoreItems().isEmpty())
                    return true;
                
                return false;
            }
        }
        
        for(DvrPlaylistAlignmentEntry ae1 : aligments)
        {
            long lastAlignmentForStore = ae1.getLastAlignmentStoreIndex();
            try
            {
                DvrManifestEntry mfe = ae1.getStore().getManifest().getManifestChannel(alignmentType).getRecordedEntryByIndex((int)lastAlignmentForStore);
                if (mfe != null)
                    continue;
                
                return true;
            }
            catch(Exception e)
            {
                continue;
            }
        }
        
        return false;
    }
    
    /**
     * Reversing the lower-bitrate list makes the nearest lower bitrate the first one tried; higher
     * bitrates are tried only if none of those has the index.
     */
    private final DvrPlaylistAlignmentEntry findEntryByIndex(IDvrStreamStore store, long index)
    {
        DvrPlaylistAlignmentEntry aae = null;
        
        List<DvrPlaylistAlignmentEntry> alignments = getAlignmentsBefore(store);
        if (!alignments.isEmpty())
        {
            Collections.reverse(alignments);
            aae = findEntryByIndex(index, alignments);
        }
        
        if (aae == null)
        {
            alignments = getAlignmentsAfter(store);
            if (!alignments.isEmpty())
                aae = findEntryByIndex(index, alignments);
        }
        
        return aae;
    }
    
    /**
     * Time-based counterpart of findEntryByIndex, with the same nearest-lower-first order.
     */
    private final DvrPlaylistAlignmentEntry findEntryByTime(IDvrStreamStore store, long playlistTimecode)
    {
        DvrPlaylistAlignmentEntry aae = null;
        
        List<DvrPlaylistAlignmentEntry> alignments = getAlignmentsBefore(store);
        if (!alignments.isEmpty())
        {
            Collections.reverse(alignments);
            aae = findEntryByTime(playlistTimecode, alignments);
        }
        
        if (aae == null)
        {
            alignments = getAlignmentsAfter(store);
            if (!alignments.isEmpty())
                aae = findEntryByTime(playlistTimecode, alignments);
        }
        
        return aae;
    }
    
    /**
     * Returns the first entry in list order that has the timecode, or null if none has it.
     */
    private final DvrPlaylistAlignmentEntry findEntryByTime(long playlistTimecode, List<DvrPlaylistAlignmentEntry> alignments)
    {
        DvrPlaylistAlignmentEntry aae = null;
        for(DvrPlaylistAlignmentEntry ae : alignments)
        {
            if (ae.hasEntryByTime(playlistTimecode))
            {
                aae = ae;
                break;
            }
        }
        
        return aae;
    }

    /**
     * Returns the first entry in list order that has the index, or null if none has it.
     */
    private final DvrPlaylistAlignmentEntry findEntryByIndex(long index, List<DvrPlaylistAlignmentEntry> alignments)
    {
        DvrPlaylistAlignmentEntry aae = null;
        for(DvrPlaylistAlignmentEntry ae : alignments)
        {
            if (ae.hasEntry(index))
            {
                aae = ae;
                break;
            }
        }
        
        return aae;
    }
    
    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public int getAlignmentType()
    {
        return alignmentType;
    }
    
    /**
     * keySet is a view backed by orderedStores, so the lock covers only obtaining it, not later
     * iteration.
     */
    @Override
    public synchronized Set<Long> getBitRates()
    {
        return orderedStores.keySet();
    }
    
    /**
     * headMap excludes the given bitrate and the result is a copy. With stores at 300, 800 and
     * 1500, asking for 800 gives {300}, and asking for an absent 1000 gives {300, 800}.
     */
    @Override
    public synchronized Set<Long> getLowerBitRates(Long bitrate)
    {
        Set<Long> lower = orderedStores.headMap(bitrate).keySet();
        TreeSet<Long> ntt = new TreeSet<Long>();
        ntt.addAll(lower);
        return ntt;
    }
    
    /**
     * tailMap includes the given bitrate, so it is removed from the copy. Asking for 800 with
     * stores at 300, 800 and 1500 gives {1500}.
     */
    @Override
    public synchronized Set<Long> getHigherBitRates(Long bitrate)
    {
        Set<Long> higher = orderedStores.tailMap(bitrate).keySet();
        TreeSet<Long> ntt = new TreeSet<Long>();
        ntt.addAll(higher);
        ntt.remove(bitrate);
        return ntt;
    }
    
    @Override
    public synchronized IDvrStreamStore getStore(Long bitrate)
    {
        return orderedStores.get(bitrate);
    }
    
    @Override
    public synchronized DvrPlaylistAlignmentEntry getAlignmentByBitrate(Long bitrate)
    {
        return sortedMap.get(bitrate);
    }
    
    @Override
    public IDvrConstants.DvrTimeScale getTimeScale()
    {
        return timeScale;
    }
    
    public void setTimeScale(IDvrConstants.DvrTimeScale ts)
    {
        timeScale = ts;
    }
    
    /**
     * The gap threshold follows the active time scale, so changing timeScale through setTimeScale
     * also changes this result.
     */
    @Override
    public int getMinimumGapSize()
    {
        return timeScale == IDvrConstants.DvrTimeScale.UTC_TIME ? minimumUtcTimeGapSize : minimumPacketTimeGapSize; 
    }
    
    /* IDvrRecordingListener interface */
    @Override
    public void timeReset(IDvrStreamStore store, long oldPacketTime, long newPacketTime, TimeMapRecord timeMapRecord)
    {
        recalculateHighwater();
    }

    @Override
    public void recordingReset(IDvrStreamStore store)
    {
    }

    @Override
    public void recordingStopped(IDvrStreamStore store)
    {
    }

    @Override
    public void recordingStarted(IDvrStreamStore store)
    {
    }

    @Override
    public void recordingResumed(IDvrStreamStore store)
    {
    }

    @Override
    public void recordingPaused(IDvrStreamStore store)
    {
    }
}
