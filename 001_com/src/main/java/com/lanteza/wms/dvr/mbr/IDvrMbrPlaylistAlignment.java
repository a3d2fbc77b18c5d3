/*
 * Contract for a multi-bitrate playlist alignment: entries keyed by stream name, lookups that map
 * a store index or timecode to the store and index holding that content, and bitrate queries that
 * reach the stores of lower or higher bitrates.
 */
package com.lanteza.wms.dvr.mbr;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.IDvrConstants;
import com.lanteza.wms.dvr.IDvrStreamStore;

import java.util.Set;

public interface IDvrMbrPlaylistAlignment
{
	public String getId();
	public WMSProperties getProperties();
	public void add(DvrPlaylistAlignmentEntry entry);
	public DvrPlaylistAlignmentEntry get(String streamName);
	public int size();
	public long getPlaylistIndexByStoreIndex(IDvrStreamStore store, long storeIndex);
	public DvrMbrAlignedEntry getAlignedEntryByIndex(IDvrStreamStore store, long playlistIndex);
	public DvrMbrAlignedEntry getAlignedEntryByTime(IDvrStreamStore store, long playlistTimecode);
	public void recalculateHighwater();
	public int getAlignmentType();
	public Set<Long> getBitRates();
	public Set<Long> getLowerBitRates(Long bitrate);
	public Set<Long> getHigherBitRates(Long bitrate);
	public IDvrStreamStore getStore(Long bitrate);
	public DvrPlaylistAlignmentEntry getAlignmentByBitrate(Long bitrate);
	public IDvrConstants.DvrTimeScale getTimeScale();
	public int getMinimumGapSize();
}
