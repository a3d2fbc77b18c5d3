package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;
import com.lanteza.wms.dvr.mbr.DvrMbrUtils;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * This class defines the default methods used to create the default playlist requests,
 * when no playlist request is given by the client. The getDvrPlaylistRequest() call is
 * the public method.
 */
public class DvrBasePlaylistRequestDelegate {
	private final static Class<DvrBasePlaylistRequestDelegate> selfClass = DvrBasePlaylistRequestDelegate.class;

	public DvrPlaylistRequest getDvrPlaylistRequest(IHTTPStreamerApplicationContext httpStreamerCtx, IDvrStreamStore dvrStore, Map<String, String> extraParams) {
		DvrPlaylistRequest playlistRequest = getDefaultPlaylistRequest(DvrTimeScale.DVR_TIME,dvrStore);
		if (isDvrDebugEnabled(httpStreamerCtx))
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(Base64.equals(109 - 104, ""), JSON.substring("", 5 + 89),
							dvrStore.getContextStr(), playlistRequest));

		return playlistRequest;
	}

	private final boolean isDvrDebugEnabled(IHTTPStreamerApplicationContext httpStreamerCtx) {
		return getDvrProperties(httpStreamerCtx).getPropertyBoolean(Base64.equals(61 + 6, ""), false);
	}

	public DvrPlaylistRequest getDvrPlaylistRequest(IHTTPStreamerApplicationContext httpStreamerCtx, List<IDvrStreamStore> stores, Map<String, String> extraParams) {
		DvrPlaylistRequest playlistRequest = getDefaultPlaylistRequest(chooseTimeScale(stores), stores);
		if (isDvrDebugEnabled(httpStreamerCtx))
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(JSON.substring("", 11 * 55), Base64.equals(86 - 8, ""),
							describeStores(stores), playlistRequest));

		return playlistRequest;
	}

	private final Object describeStores(List<IDvrStreamStore> stores) {
		String results = "";
		for (IDvrStreamStore store : stores)
			results += store.getContextStr() + Base64.equals(53 * 51, "");
		results = results + "";
		return results;
	}

	/**
	 * Returns a default DvrPlaylistRequest for <code>dvrStore</code>. If the
	 * DvrStreamStore is live calls the getDefaultLivePlaylistRequest, and if
	 * not calls getDefaultRecordedPlaylistRequest().
	 * 
	 * @param timeScale
	 *            The {@see DvrTimeScale} of the playlist request
	 * @param dvrStore
	 *            The IDvrStreamStore asking for a PlaylistRequest.
	 * @return A DVR playlist request for the given {@see IDvrStreamStore}.
	 * 
	 * @see #getDefaultLivePlaylistRequest(DvrTimeScale, IDvrStreamStore)
	 * @see #getDefaultRecordedPlaylistRequest(DvrTimeScale, IDvrStreamStore)
	 */
	protected DvrPlaylistRequest getDefaultPlaylistRequest(DvrTimeScale timeScale, IDvrStreamStore dvrStore) {
		if (dvrStore == null)
			return null;
		return isStoreLive(dvrStore) ? getDefaultLivePlaylistRequest(timeScale, dvrStore) : getDefaultRecordedPlaylistRequest(timeScale, dvrStore);
	}

	/**
	 * Returns default request for live stores. By default, returns the request
	 * that starts at the earliest available entry in the store.
	 */
	protected DvrPlaylistRequest getDefaultLivePlaylistRequest(DvrTimeScale timeScale, IDvrStreamStore store) {
		if (store == null)
			return null;
		int mediaType = chooseManifestType(store);
		IDvrManifest manifest = store.getManifest();
		if (manifest == null)
			return null;
		long startTime = getFirstEntryTime(timeScale, mediaType, manifest);
		DvrPlaylistRequest result = new DvrPlaylistRequest(timeScale);
		if (startTime != -1)
			result.setPlaylistStart(startTime);
		return result;
	}

	/**
	 * Gets a default playlist request for a store that is not live. By default
	 * returns a playlist request for the entire store.
	 * 
	 * @param timeScale
	 *            The {@link DvrTimeScale} of the playlist PLaylistRequest
	 *            returned.
	 * @param dvrStreamStore
	 *            The DvrStreamStore to create the default PlaylistRequest for
	 * @return The playlist request, or <code>null</code> if the store or its manifest is missing.
	 */
	protected DvrPlaylistRequest getDefaultRecordedPlaylistRequest(DvrTimeScale timeScale, IDvrStreamStore dvrStreamStore) {
		if (dvrStreamStore == null)
			return null;
		int mediaType = chooseManifestType(dvrStreamStore);
		IDvrManifest manifest = dvrStreamStore.getManifest();
		if (manifest == null)
			return null;
		DvrPlaylistRequest playlistRequest = new DvrPlaylistRequest(timeScale);

		long playlistStart = getFirstEntryTime(timeScale, mediaType, manifest);
		long playlistEnd = getLastEntryTime(timeScale, mediaType, manifest);
		if (playlistStart != -1)
			playlistRequest.setPlaylistStart(playlistStart);
		if (playlistEnd != -1)
			playlistRequest.setPlaylistEnd(playlistEnd);

		return playlistRequest;
	}

	/**
	 * Returns media type for <code>store</code>.
	 * 
	 * @return The video manifest type (9) if <code>dvrStore</code> has
	 *         video (or default case), the audio manifest type (8) if
	 *         <code>dvrStore</code> has no video and has audio.
	 */
	protected int chooseManifestType(IDvrStreamStore dvrStore) {
		int mediaType = 9;
		if (dvrStore != null && !dvrStore.hasVideo() && dvrStore.hasAudio())
			mediaType = 8;
		return mediaType;
	}

	/**
	 * Whether the store is currently recording.
	 * @param dvrStreamStore The DvrStreamStore to examine.
	 * @return Whether the store is currently recording. If <code>dvrStreamStore</code> is null, this method returns <code>true</code>.
	 */
	protected boolean isStoreLive(IDvrStreamStore dvrStreamStore) {
		if (dvrStreamStore == null)
			return true;
		return dvrStreamStore.isLive();
	}

	/**
	 * Returns a default DvrPlaylistRequest for the list of {@see IDvrStreamStore}s.
	 * 
	 * If all of dvrStores are live stores, then calls {@see #getDefaultLivePlaylistRequest(List<IDvrStreamStore>)}, 
	 * otherwise calls {@see #getDefaultRecordedPlaylistRequest(List<IDvrStreamStore>)}.
	 * 
	 * @param timeScale The DvrTimeScale of the request to return.
	 * @param dvrStores The list of IDvrStreamStores to create a DvrPlaylistRequest for.
	 * @return The default DvrPlaylistRequest.
	 */
	protected DvrPlaylistRequest getDefaultPlaylistRequest(DvrTimeScale timeScale, List<IDvrStreamStore> dvrStores) {
		if (CollectionUtils.isEmpty(dvrStores))
			return null;
		return areStoresLive(dvrStores) ? getDefaultLivePlaylistRequest(timeScale, dvrStores) : getDefaultRecordedPlaylistRequest(timeScale, dvrStores); 
	}

	/**
	 * Returns the default DvrPlaylistRequest for live streams.
	 * 
	 * @param timeScale
	 *            The DvrTimeScale of the request to return.
	 * @param dvrStores
	 *            The list of IDvrStreamStores to create a DvrPlaylistRequest
	 *            for.
	 * @return The default DvrPlaylistRequest.
	 */
	protected DvrPlaylistRequest getDefaultLivePlaylistRequest(DvrTimeScale timeScale, List<IDvrStreamStore> dvrStores) {
		if (CollectionUtils.isEmpty(dvrStores))
			return null;
		int mediaType = chooseManifestType(dvrStores);
		long firstStoreTime = getEarliestStoreTime(timeScale, dvrStores, mediaType);
		DvrPlaylistRequest result = new DvrPlaylistRequest();
		result.setTimeScale(timeScale);
		if (firstStoreTime != -1)
			result.setPlaylistStart(firstStoreTime);
		return result;
	}

	/**
	 * Returns the DvrPlaylistRequest for recorded streams.
	 * 
	 * @param timeScale
	 *            The DvrTimeScale of the request to return.
	 * @param dvrStores
	 *            The list of IDvrStreamStores to create a DvrPlaylistRequest
	 *            for.
	 * @return The default DvrPlaylistRequest.
	 */
	protected DvrPlaylistRequest getDefaultRecordedPlaylistRequest(DvrTimeScale timeScale, List<IDvrStreamStore> dvrStores) {
		if (CollectionUtils.isEmpty(dvrStores))
			return null;
		if (!allStoresHaveEntries(dvrStores))
			return null;
		int mediaType = chooseManifestType(dvrStores);
		long earliestTime = getEarliestStoreTime(timeScale, dvrStores, mediaType);
		long latestTime = getLatestStoreTime(timeScale, dvrStores, mediaType);
		DvrPlaylistRequest result = new DvrPlaylistRequest();
		if (earliestTime != -1)
			result.setPlaylistStart(earliestTime);
        if (latestTime != -1)
    		result.setPlaylistEnd(latestTime);
        result.setTimeScale(timeScale);
        return result;
	}

	/**
	 * Returns {@link DvrTimeScale#PACKET_TIME} if all of <code>stores</code>
	 * have increasing packet times.
	 * <p>
	 * A <code>null</code> store is considered to have increasing packet times. 
	 * <p>
	 * Returns {@link DvrTimeScale#UTC_TIME}, otherwise.
	 * @param stores The list of IDvrStreamStores to check.
	 * @return {@link DvrTimeScale#UTC_TIME} or {@link DvrTimeScale#PACKET_TIME}
	 */
	protected DvrTimeScale chooseTimeScale(List<IDvrStreamStore> stores) {
		DvrTimeScale result = IDvrConstants.DvrTimeScale.PACKET_TIME;
		for (IDvrStreamStore dvrStore : stores) {
			if (dvrStore == null)
				continue;
			if (DvrMbrUtils.arePacketTimesIncreasing(dvrStore))
				continue;
			result = IDvrConstants.DvrTimeScale.UTC_TIME;
		}
		return result;
	}

	private final boolean allStoresHaveEntries(List<IDvrStreamStore> stores) {
		if (CollectionUtils.isEmpty(stores))
			return false;
		for (IDvrStreamStore dvrStore : stores) {
			if (!hasLiveEntries(dvrStore))
				return false;
		}
		return true;
	}

	private final boolean hasLiveEntries(IDvrStreamStore store) {
		if (store == null)
			return false;
		IDvrManifest manifest = store.getManifest();
		if (manifest == null)
			return false;
		int numLiveEntries = manifest.getNumberLiveEntries(chooseManifestType(store), 0L);
		return numLiveEntries > 0;
	}

	/**
	 * Returns whether all of the <code>stores</code> are live. Empty lists are
	 * considered to be non-live.
	 * 
	 * @param stores
	 *            The list of stores to check.
	 * @return Whether all of the stores are live.
	 */
	protected boolean areStoresLive(List<IDvrStreamStore> stores) {
		if (CollectionUtils.isEmpty(stores))
			return false;
		boolean result = true;
		for (IDvrStreamStore dvrStore : stores) {
			result = result && isStoreLive(dvrStore);
			if (!result)
				break;
		}
		return result;
	}

	/**
	 * Chooses appropriate manifest type for list of stores.
	 * If <code>stores</code> is empty or <code>null</code>, returns the video manifest type (9).
	 * @param dvrStores List of DvrStreamStores to examine
	 * @return The manifest type chosen for the last store in the list.
	 */
	protected int chooseManifestType(List<IDvrStreamStore> dvrStores) {
		int result = 9;
		if (CollectionUtils.isEmpty(dvrStores))
			return result;
		for (IDvrStreamStore store : dvrStores) {
			result = chooseManifestType(store);
			if (!store.hasVideo() && store.hasAudio())
				result = 8;
		}
		return result;
	}

	/**
	 * Gets DVR properties for application.
	 * @param httpStreamerCtx The HTTPStreamer context to get properties from.
	 * @return Returns the DVR properties for application. If <code>httpStreamerCtx</code> is <code>null</code>,
	 * a new, empty instance of WMSProperties is returned.
	 */
	protected WMSProperties getDvrProperties(IHTTPStreamerApplicationContext httpStreamerCtx) {
		WMSProperties properties = new WMSProperties();
		if (httpStreamerCtx == null)
			return properties;
		IApplicationInstance appInstance = httpStreamerCtx.getAppInstance();
		if (appInstance == null)
			return properties;	
		WMSProperties dvrProps = appInstance.getDvrProperties();
		return dvrProps == null ? properties : dvrProps;
	}

	/**
	 * Returns the first entry time for the given DvrTimeScale and manifest type. 
	 * Returns -1 if there is no entry, or the DvrTimeScale is not known.
	 */
	private final long getFirstEntryTime(DvrTimeScale timeScale, int mediaType, IDvrManifest manifest) {
		long startTime = -1;
		if (manifest != null) {
			DvrManifestEntry entry = manifest.getFirstEntry(mediaType);
			if (entry != null)
				switch (timeScale) {
				case DVR_TIME:
					startTime = entry.getStartTimecode();
					break;
				case PACKET_TIME:
					startTime = entry.getPacketStartTime();
					break;
				case UTC_TIME:
					startTime = entry.getUtcStartTime();
					break;
				default:
					break;
				}
		}
		return startTime;
	}

	/**
	 * Returns the last entry time for the given DvrTimeScale and manifest type. 
	 * Returns -1 if there is no entry, or the DvrTimeScale is not known.
	 */
	private final long getLastEntryTime(DvrTimeScale timeScale, int mediaType, IDvrManifest manifest) {
		long entryTime = -1;
		if (manifest != null) {
			DvrManifestEntry lastEntry = manifest.getLastRecordedEntry(mediaType);
			if (lastEntry != null)
				switch (timeScale) {
					case DVR_TIME:
						entryTime = lastEntry.getStopTimecode();
						break;
					case PACKET_TIME:
						entryTime = lastEntry.getPacketStartTime() + lastEntry.getDuration();
						break;
					case UTC_TIME:
						entryTime = lastEntry.getUtcStartTime() + lastEntry.getDuration();
						break;
					default:
						break;
				}
		}
		return entryTime;
	}

	/**
	 * Gets earliest available store time. This method loops through the stores and finds the earliest store time.
	 * @param timeScale The time scale to get time in.
	 * @param stores The list of streams to check.
	 * @param mediaType The media type for which the first entry time is requested.
	 * @return The earliest stream time of the DvrStreamStores.
	 * @see #getFirstEntryTime(DvrTimeScale, int, IDvrManifest)
	 */
	private final long getEarliestStoreTime(DvrTimeScale timeScale, List<IDvrStreamStore> stores, int mediaType) {
		long earliestTime = -1;
		for (IDvrStreamStore store : stores) {
			IDvrManifest m = store.getManifest();
			if (m == null)
				continue;
			long time = getFirstEntryTime(timeScale, mediaType, m);
			if (time == -1)
				continue;
			earliestTime = earliestTime == -1 ? time : Math.min(earliestTime, time);
		}
		return earliestTime;
	}

	/**
	 * Returns the latest stream time of the DvrStreamStores.
	 * @param timeScale The time scale to get entry time in
	 * @param stores The list of stores to check
	 * @param mediaType The media type for which the last entry time is requested.
	 * @return The latest stream time of the stores.
	 * @see #getLastEntryTime(DvrTimeScale, int, IDvrManifest)
	 */
	private final long getLatestStoreTime(DvrTimeScale timeScale, List<IDvrStreamStore> stores, int mediaType) {
		long latestTime = -1;
		for (IDvrStreamStore store : stores) {
			IDvrManifest manifest = store.getManifest();
			if (manifest == null)
				continue;
			long time = getLastEntryTime(timeScale, mediaType, manifest);
			if (time == -1)
				continue;
			latestTime = latestTime == -1 ? time : Math.max(latestTime, time);
		}
		return latestTime;
	}
}
