/*
 * Static helpers for aligning multiple stores. chooseAlignmentTimeScale picks the timeline scale:
 * packet time, unless any store's time map has packet timecodes that fail to strictly increase, in
 * which case UTC time. The earliest-store and earliest-entry lookups read each entry's time on the
 * chosen scale and use -1 to mean that no time is available.
 */
package com.lanteza.wms.dvr.mbr;

import com.lanteza.util.CollectionUtils;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrConstants;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.IDvrTimeMap;
import com.lanteza.wms.dvr.TimeMapRecord;

import java.util.List;

public class DvrMbrUtils
{
	/**
	 * Null stores are skipped; an empty list, or all stores increasing, gives PACKET_TIME.
	 */
	public static IDvrConstants.DvrTimeScale chooseAlignmentTimeScale(List<IDvrStreamStore> dvrStores)
	{
		IDvrConstants.DvrTimeScale alignTimeScale=IDvrConstants.DvrTimeScale.PACKET_TIME;
		
		// if all of the stores' packet times are increasing then we can rely on them to build the timeline
		// otherwise use utc times
		for(IDvrStreamStore store:dvrStores)
		{
			if (store == null)
				continue;
			
			if(!DvrMbrUtils.arePacketTimesIncreasing(store))
			{
				alignTimeScale=IDvrConstants.DvrTimeScale.UTC_TIME;
			}
		}		
		
		return alignTimeScale;
	}
	
	/**
	 * Stores with no usable start time (-1) are skipped. On equal times the first store in the
	 * list is kept, and null is returned when no store qualifies.
	 */
	public static IDvrStreamStore getEarliestStore(IDvrConstants.DvrTimeScale alignmentTimeScale, List<IDvrStreamStore> storeList)
	{
		long earliestTime = -1;
		IDvrStreamStore earliestStore=null;
		
		for(IDvrStreamStore store:storeList)
		{
			if (store == null)
				continue;
			
			long startTime = getEarliestStartTime(alignmentTimeScale, store);
			if(startTime == -1)
				continue;
			
			if (earliestStore == null || startTime < earliestTime)
			{
				earliestStore=store;
				earliestTime=startTime;
			}
		}
		
		return earliestStore;
	}
	
	public static long getEarliestStartTime(IDvrConstants.DvrTimeScale alignmentTimeScale, IDvrStreamStore store)
	{
		DvrManifestEntry earliestEntry = getEarliestEntry(alignmentTimeScale, store);
		if (earliestEntry == null)
			return -1;
		
		return getEntryTime(alignmentTimeScale, earliestEntry);
	}
	
	/**
	 * Compares the first type-8 entry (checked only when the manifest has audio) with the first
	 * type-9 entry (only when it has video). The video entry replaces the audio entry only when
	 * strictly earlier, so on equal times the audio entry is returned.
	 */
	public static DvrManifestEntry getEarliestEntry(IDvrConstants.DvrTimeScale alignmentTimeScale, IDvrStreamStore store)
	{
		long startTime=-1;
		long earliestStartTime = -1;
		DvrManifestEntry earliestEntry=null;
		
		if (store == null)
			return null;
		
		IDvrManifest manifest = store.getManifest();
		if (manifest == null)
			return null;
		
		if(manifest.hasAudio())
		{
			DvrManifestEntry audioEntry = manifest.getFirstEntry(8);
			if(audioEntry != null)
			{
				startTime = getEntryTime(alignmentTimeScale, audioEntry);
				if(startTime != -1)
				{
					earliestStartTime=startTime;
					earliestEntry=audioEntry;
				}
			}	
		}
		
		if(manifest.hasVideo())
		{
			DvrManifestEntry videoEntry = manifest.getFirstEntry(9);
			if (videoEntry != null)
			{
				startTime = getEntryTime(alignmentTimeScale, videoEntry);
				if(startTime != -1 && (earliestEntry == null || startTime < earliestStartTime))
				{
					earliestStartTime=startTime;
					earliestEntry=videoEntry;
				}
			}
		}
			
		return earliestEntry;
	}
	
	/**
	 * Returns -1 for a null entry, and also for any scale not listed in the switch.
	 */
	private static long getEntryTime(IDvrConstants.DvrTimeScale alignmentTimeScale, DvrManifestEntry entry)
	{
		if (entry == null)
			return -1;
		
		long entryTime = -1;
		switch(alignmentTimeScale)
		{
			case PACKET_TIME:
				entryTime = entry.getPacketStartTime();
				break;
			case DVR_TIME:
				entryTime = entry.getStartTimecode();
				break;
			case UTC_TIME:
				entryTime = entry.getUtcStartTime();
				break;
		}
		
		return entryTime;
	}
	
	/**
	 * A null store, manifest or time map counts as increasing, so it never forces UTC time.
	 */
	public static boolean arePacketTimesIncreasing(IDvrStreamStore store)
	{
		if (store == null)
			return true;
		
		IDvrManifest manifest = store.getManifest();
		if (manifest == null)
			return true;
		
		IDvrTimeMap timeMap = manifest.getTimeMap();
		
		return isTimeMapIncreasing(timeMap);
	}

	/**
	 * Requires strictly increasing packet timecodes: 100, 200, 300 passes, but 100, 200, 200
	 * fails. Lists with fewer than two records pass.
	 */
	private static boolean isTimeMapIncreasing(IDvrTimeMap timeMap)
	{
		if (timeMap == null)
			return true;
		
		List<TimeMapRecord> recordList = timeMap.getTimeMap();
		if (CollectionUtils.isEmpty(recordList))
			return true;
		
		int cnt = recordList.size();
		if (cnt < 2)
			return true;
		
		long packetTime, previousTime;
		previousTime = recordList.get(0).packetTimecode;
		for(int i=1; i<cnt; i++)
		{
			packetTime=recordList.get(i).packetTimecode;
			if (packetTime <= previousTime)
				return false;
			
			previousTime = packetTime;
		}
		
		return true;
	}

}
