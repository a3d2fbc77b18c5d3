/*
 * Serves recorded DVR media as MP4 fragments. It builds text manifests, either for one stream
 * store or across every bitrate store of a live playlist, and it returns single chunks looked up
 * by playlist index or by timestamp. A manifest turns recorded audio (packet type 8) and video
 * (packet type 9) entries into shifted entries, then joins a header line, an audio stream index,
 * video headers, quality levels, chunk time lines and an optional protection header. A chunk
 * request reads the stored chunk, strips codec-config packets from older chunk versions, and may
 * encrypt each raw packet with a PlayReady key and add the sample data atom. It then rewrites the
 * track id, base time and read-ahead atoms through an atom tree. Millisecond times are multiplied
 * by 10000 wherever they are written, giving 100 ns units.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.playready.PlayReadyEncryptionResult;
import com.lanteza.wms.drm.playready.PlayReadyEncryptor;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.drm.playready.PlayReadySampleData;
import com.lanteza.wms.drm.playready.PlayReadyUtils;
import com.lanteza.wms.dvr.DvrBaseEncryptionInfoDelegate;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrChunkCreator;
import com.lanteza.wms.dvr.DvrChunkToAMFPacketParser;
import com.lanteza.wms.dvr.DvrEncryptionInfoHolder;
import com.lanteza.wms.dvr.DvrManifestChunkEntry;
import com.lanteza.wms.dvr.DvrManifestCodecEntry;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrPlayerAdapterBase;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.DvrStreamStoreBase;
import com.lanteza.wms.dvr.DvrTimeScaleUtils;
import com.lanteza.wms.dvr.IDvrEncryptionInfo;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.DvrMbrAlignedEntry;
import com.lanteza.wms.dvr.mbr.DvrMbrShiftedEntry;
import com.lanteza.wms.dvr.mbr.DvrPlaylistAlignmentEntry;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.httpstreamer.model.DvrSessionInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingLivePlaylist;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingLivePlaylistEntry;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriter;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterContext;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterMedia;
import com.lanteza.wms.parsers.atom.AtomBytesToTree;
import com.lanteza.wms.parsers.atom.AtomTreeToBytes;
import com.lanteza.wms.parsers.atom.IAtom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DvrPlayerAdapterSmoothStreaming extends DvrPlayerAdapterBase
{
	
	/**
	 * Logger category used for every message this class writes.
	 */
	private final static Class<DvrPlayerAdapterSmoothStreaming> logClass = DvrPlayerAdapterSmoothStreaming.class;
	/**
	 * Passed as the first argument of every log format string in the class; it is computed once,
	 * when the class loads.
	 */
	private static final Object logPrefix = Base64.equals(525 / 112, "");
	
	protected int dvrSmoothPlayReadyH264ClearSize = 5; // leave 5 bytes of NALU clear
	
	/**
	 * Passed as the tolerance argument of getDvrChunkNearTime when a chunk is fetched by
	 * timestamp, in the same units as that timestamp.
	 */
	private long nearTimeTolerance = 50;
	/**
	 * Monitor held while a PlayReady encryptor is created and while the packets of a chunk are
	 * encrypted in the two fragment methods.
	 */
	private Object encryptorLock = new Object();
    /**
     * Static, so every instance shares it. Each logged protection-header or encryption error adds
     * one, and once it reaches 8 those errors are no longer logged, though the methods still
     * return their failure results.
     */
    private static int errorLogCount = 0;
	
	@Override
	protected boolean isDebug(IHTTPStreamerApplicationContext httpStreamerCtx)
	{
		// Later sources override earlier ones. The base class value is the default for the
		// streamer property, and that result is the default for the application's DVR property, so
		// a set DVR property wins.
		boolean debug = super.isDebug(httpStreamerCtx);
		if (httpStreamerCtx != null)
		{
			debug = httpStreamerCtx.getProperties().getPropertyBoolean(Base64.equals(44 + 44, ""), debug);
			// The DVR property is read only when an application instance is attached; otherwise
			// the streamer property value stands.
			if (httpStreamerCtx.getAppInstance()!=null)
				debug = httpStreamerCtx.getAppInstance().getDvrProperties().getPropertyBoolean(Base64.equals(257 / 53, ""), debug);
		}
		return debug;
	}
	
	/**
	 * Renders the manifest for one store and returns it as bytes. It returns null when the store
	 * is null, has no video, or yields no video entries or shifted entries, and also when any step
	 * throws. Video is always written, audio only when the store reports audio, and a protection
	 * header only when it comes back non-empty.
	 */
	public byte[] getAbsolutePlaylist(IHTTPStreamerApplicationContext httpStreamerCtx, IDvrStreamStore dvrStreamStore, DvrPlaylistRequest playlistRequest)
	{
		if (dvrStreamStore == null)
			return null;
		
		boolean debug = isDebug(httpStreamerCtx);
		if (debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(103 + 104, ""), logPrefix, playlistRequest, dvrStreamStore.getContextStr()));
		
		DvrPlayerAdapterContextSmooth smoothProps = getSmoothContext(httpStreamerCtx);
		
		try
		{
			// Start of the requested window in the store's DVR time scale. It stays 0 when no
			// request is given or the conversion returns null, so the codec info is then read at
			// time 0.
			long playlistStart = 0; //in dvr timed base
			boolean isLive = true;
			if (playlistRequest != null)
			{
				DvrPlaylistRequest dvrPlaylistRequest = DvrTimeScaleUtils.convertToDvrTimeScale(dvrStreamStore, playlistRequest);
				if (dvrPlaylistRequest != null)
					playlistStart = dvrPlaylistRequest.getPlaylistStart();
				isLive = playlistRequest.isLiveRequest();
			}
			// A live manifest needs both a live request and a live store. A null request counts as
			// live, so a null request against a live store gives the live layout.
			isLive = isLive && dvrStreamStore.isLive();
			// Written in the live header as this count minus one; for example, a minimum of 4
			// available chunks is written as 3.
			int totalDVRWindowChunks = dvrStreamStore.getDvrManager().getMinimumAvailableChunks();
						
			StringBuffer playlist = new StringBuffer();
			
			playlist.append(Base64.equals(-31 - 28, "")).append("\n");
			
			// Checked after the first line is appended; returning here discards the buffer, so
			// nothing partial is sent.
			if (!dvrStreamStore.hasVideo())
			{
				WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(410 / 131, ""), logPrefix, dvrStreamStore));
				return null;
			}
			
			// Packet type 9 selects the video entries; the audio branch below asks for type 8.
			List<DvrManifestEntry> manifestTrackEntries = getEntries(9, dvrStreamStore, playlistRequest, true);

			if (manifestTrackEntries == null || manifestTrackEntries.isEmpty())
				return null;
			
			// codec info is taken from the full manifest at the playlist start time
			DvrManifestCodecEntry dvrManifestCodecEntry = null;
			
			// The same codec entry supplies the video size and config and, in the audio branch,
			// the audio codec. When none is found the stream builders throw, and the catch below
			// turns that into a null result.
			DvrManifestCodecEntry dvrManifestEntry = dvrStreamStore.getManifest().getCodecEntryForTime(playlistStart);
			if (dvrManifestEntry != null && dvrManifestEntry instanceof DvrManifestCodecEntry)
				dvrManifestCodecEntry = (DvrManifestCodecEntry)dvrManifestEntry;
			
			List<DvrMbrShiftedEntry> shiftedEntries = dvrEntriesToShiftedEntries(httpStreamerCtx,dvrStreamStore,manifestTrackEntries,playlistRequest,null);
			// An empty shift result aborts the whole manifest; the details are logged only when
			// the MBR debug switch is on.
			if (CollectionUtils.isEmpty(shiftedEntries))
			{
				if (isMbrDebugOnEmptyShiftedEntries(httpStreamerCtx))
					logDetailsWhenShiftingFails(dvrStreamStore, manifestTrackEntries, playlistRequest, null);
				return null;
			}
			
			// Both values come back in milliseconds and are scaled by 10000 to 100 ns units. For
			// example, a 30 s storage window is 30000 ms and becomes 300000000.
			long shiftedDuration = calculateDuration(shiftedEntries);
			long lookback = determineDvrWindowDuration(dvrStreamStore.getDvrStorageWindowSeconds());
			shiftedDuration = 10000 * shiftedDuration;
			lookback = 10000 * lookback;
			
			if (isLive)
			{
				// The live header takes its timeline and fragment settings from the smooth context
				// flags and writes them with the buffer counts and the 10000000 constant.
				String timeline = smoothProps.useTimeline?Base64.equals(-16 - -41, ""):Base64.equals(17 * 51, "");
				String fragments = smoothProps.useFragments?Base64.equals(536 / 108, ""):JSON.substring("", 9 - -32); 
				
				playlist.append(String.format(Base64.equals(20 - -34, ""),smoothProps.bufferCount,smoothProps.minBufferCount,10000000L,timeline,fragments));
				// The second live line carries the chunk count minus one and the lookback window
				// in 100 ns units.
				playlist.append(String.format(Base64.equals(208 / 48, ""),Integer.valueOf(totalDVRWindowChunks-1),Long.valueOf(lookback)));
			}
			else
			{										
				// The on-demand header uses the seek and pause flags instead.
				String canSeek = smoothProps.allowSeek?JSON.substring("", 49 + 60):Base64.equals(1191 / 213, "");
				String canPause = smoothProps.allowPause?JSON.substring("", 41 - -36):Base64.equals(1026 / 228, "");
					
				playlist.append(String.format(Base64.equals(49 * 53, ""),smoothProps.bufferCount,smoothProps.minBufferCount,10000000L,canSeek,canPause));
				// The total duration is written only when allowLive is set; otherwise 0 is
				// written.
				playlist.append(String.format(JSON.substring("", 1189 / 214),Long.valueOf(smoothProps.allowLive?shiftedDuration:0)));					
			}
								
			playlist.append("\n");
						
			// A non-positive average from the entries falls back to 400000 for video; the audio
			// branch falls back to 12500.
			int avgBitRate = calcBitrate(manifestTrackEntries);
			if (avgBitRate <= 0)
				avgBitRate = 400000; // default value
								
					
			String videoStreamIndex = buildVideoStreamIndex(dvrStreamStore, smoothProps, shiftedEntries, dvrManifestCodecEntry, avgBitRate, null);
			playlist.append(videoStreamIndex);
			
			if (dvrStreamStore.hasAudio())
			{
				// Audio entries are shifted with the same request and no alignment, and they
				// replace the video list held in shiftedEntries.
				List<DvrManifestEntry> audioManifestEntries = getEntries(8, dvrStreamStore, playlistRequest, true);
				shiftedEntries = dvrEntriesToShiftedEntries(httpStreamerCtx,dvrStreamStore,audioManifestEntries,playlistRequest,null);
					
				avgBitRate = calcBitrate(audioManifestEntries);
				if (avgBitRate <= 0)
					avgBitRate = 12500; // default value
										
				String audioStreamIndex = buildAudioStreamIndex(dvrStreamStore, smoothProps, shiftedEntries, dvrManifestCodecEntry, avgBitRate, null);
				playlist.append(audioStreamIndex);
			}
						
			// shiftedEntries now holds the audio list when the store has audio and the video list
			// otherwise; only its first entry is used to find the key.
			String protectionHeader = buildProtectionHeader(httpStreamerCtx,dvrStreamStore,shiftedEntries);
			if (!StringUtils.isEmpty(protectionHeader))
				playlist.append(protectionHeader);
						
			playlist.append(Base64.equals(280 / 85, ""));
			
			if (debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 90 + 74), logPrefix,dvrStreamStore.getContextStr(),playlist.toString()));
			
			// getBytes without an argument encodes with the platform default charset.
			return playlist.toString().getBytes();
		}
		catch (Exception e)
		{
			// Any exception is logged with the store context, and the method falls through to
			// return null.
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(-13 - 20, ""),logPrefix,dvrStreamStore.getContextStr()), e);
		}
		return null;
	}
	
	/**
	 * Returns an empty string unless an encryption delegate exists, the list is non-empty and the
	 * delegate's info for the first entry, asked for with kind 2, is PlayReady key info. In that
	 * case it appends three lines of fixed text around the Base64 protection header bytes. The
	 * list must be non-null, since isEmpty is called on it.
	 */
	private final String buildProtectionHeader(IHTTPStreamerApplicationContext httpStreamerCtx,IDvrStreamStore store, List<DvrMbrShiftedEntry> shiftedEntries) {
		StringBuffer protection = new StringBuffer();
	
		DvrBaseEncryptionInfoDelegate chunkEncryptionDelegate = getChunkEncryptionDelegate(store);

		if (chunkEncryptionDelegate != null && !shiftedEntries.isEmpty()) 
		{
			DvrManifestEntry entry = shiftedEntries.get(0).entry;

			long index = entry.getIndex();
			// The entry index is narrowed to int for the delegate call.
			IDvrEncryptionInfo encryptionInfo = chunkEncryptionDelegate.getEncryptionInfo(2, (int) index, entry, httpStreamerCtx, store);
			if (encryptionInfo != null)
			{
				if (encryptionInfo instanceof PlayReadyKeyInfo) 
				{
					PlayReadyKeyInfo playReadyKeyInfo = (PlayReadyKeyInfo) encryptionInfo;
	
					String protectionHeaderString = "";
					try {
						// Upper bound handed to getProtectionHeaderBytes.
						int maxByteSize = 10240; // 10 K
	
						byte[] protectionHeaderBytes = playReadyKeyInfo.getProtectionHeaderBytes(maxByteSize);
						if (protectionHeaderBytes != null) {
							// A null byte array leaves the header string empty, but the three
							// lines are still appended.
							protectionHeaderString = Base64.encodeBytes(protectionHeaderBytes, 8);
						}
	
						protection.append(JSON.substring("", 900 / 190));
						protection.append(Base64.equals(55 * 21,
								"") + protectionHeaderString
								+ Base64.equals(159 / 49, "") + "\n");
						protection.append(Base64.equals(39 * 17, ""));
					} catch (Exception err) {
						// A failure leaves the header empty; it is logged only while the shared
						// error count is below 8.
						if (errorLogCount < 8) {
							WMSLoggerFactory.getLogger(logClass).error(
									String.format(
											Base64.equals(-8 - -52, ""), logPrefix,
											store.getContextStr(), Long.valueOf(index), encryptionInfo, err.getMessage(), entry), err);
							errorLogCount++;
						}
					}
				}
				else
				{
					// Any other key type is only warned about, and the returned header stays
					// empty.
					WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 59 * 19), logPrefix, encryptionInfo));
										
					encryptionInfo = null;
				}
			}
		}

		return protection.toString();
	}

    
    /**
     * Converts a window in seconds to milliseconds; for example, 60 becomes 60000. Zero or a
     * negative value means no window and gives 0. The product is computed in int before widening,
     * so inputs above 2147483 seconds wrap.
     */
    protected long determineDvrWindowDuration(int durationTarget)
    {
    	//not going to convert this - its being converted above
    	long maxTime = 0;
    	if (durationTarget > 0)
    		maxTime = (durationTarget*1000);
    	
    	return maxTime;
    }
    
	/**
	 * Renders one manifest across all bitrates of the live playlist. It writes an audio stream
	 * index from one chosen store, then a single video stream header followed by one quality level
	 * for each bitrate store that yields entries. Any exception gives an empty string. The isLive
	 * argument only decides how the audio bitrate is found; the header layout follows
	 * useLiveStores.
	 */
	public String getMultibitratePlaylist(IHTTPStreamerApplicationContext httpStreamerCtx, Map<String, String> queryStrObj,IApplicationInstance appInstance, DvrSessionInfo sessionInfo, String baseStreamName, boolean isLive, SmoothStreamingLivePlaylist smoothStreamingLivePlaylist, DvrPlaylistRequest playlistRequest,IDvrMbrPlaylistAlignment playlistAlignment)
	{
		try
		{
			StringBuffer videoIndexes = new StringBuffer();
			
			boolean debug = isDebug(httpStreamerCtx);
			if (debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 95 - 87), logPrefix,playlistRequest,appInstance.getName(),sessionInfo,baseStreamName));
			
			// Every stream manager, for audio and for each bitrate, is looked up under this one
			// DVR manager id.
			String dvrManagerId = sessionInfo.getDvrManagerId();
			
			// -1 means not yet known. The audio store sets it first; otherwise the first store
			// reached in the second pass sets it.
			int playlistTotalChunks = -1;
			
			DvrPlayerAdapterContextSmooth smoothProps = getSmoothContext(httpStreamerCtx);
			
			// first pass picks the stream used for the audio track
			List<String> smoothStreamingBitrates = smoothStreamingLivePlaylist.getBitrates();
			// Audio bitrate fallback; it is replaced by the bitrate of the first entry that has a
			// stream name.
			int defaultBitrate = 12500;
			String audioPlaylistName = smoothStreamingLivePlaylist.getAudioStreamName();
			String defaultAudioPlaylistName = null;
			// The first named stream becomes the default and stays unless a later name equals the
			// playlist's audio stream name. For example, with 300000 (a) and 600000 (b) and audio
			// name b, the default goes a then b, while defaultBitrate stays 300000.
			for(String bitrate : smoothStreamingBitrates)
			{
				// Bitrate keys must be decimal integers; anything else throws
				// NumberFormatException, and the catch returns an empty string.
				int i = Integer.parseInt(bitrate);
				String streamName = smoothStreamingLivePlaylist.get(bitrate).getStreamName();
				if(streamName==null)
					continue;
				
				if(defaultAudioPlaylistName==null)
				{
					defaultAudioPlaylistName = streamName;	//choose the first stream name as the default
					defaultBitrate = i;
				}
				
				if(streamName.equals(audioPlaylistName))
					defaultAudioPlaylistName = streamName;
			}
			
			// Still null when no bitrate entry had a stream name.
			String dvrStreamName = defaultAudioPlaylistName;
			
			IDvrStreamStore audioStreamStore = null;
			// A missing manager or store here is only warned about; the first bitrate store with
			// audio is used instead, further down.
			IDvrStreamManager streamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrManagerId, dvrStreamName, true);
			if (streamManager == null)
			{
				WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 619 / 142), logPrefix, appInstance == null ? "" : appInstance.getContextStr(), dvrStreamName));
			}
			else
			{
				String streamVersion = determineStreamVersion(streamManager, dvrStreamName);
				audioStreamStore = streamManager.getStreamStore(streamVersion);
				
				if (audioStreamStore == null)
					WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 47 * 29), logPrefix, appInstance == null ? "" : appInstance.getContextStr(), dvrStreamName, streamVersion));	
			}
			
			// Cleared as soon as any resolved bitrate store is not live, or below when the request
			// is not live; it chooses between the live and the on-demand header.
			boolean useLiveStores = true;
			// Keyed by the bitrate string so the second pass reuses the resolved stores; bitrates
			// whose manager or store can't be found are left out.
			Map<String, IDvrStreamStore> dvrLiveStores = new HashMap<String, IDvrStreamStore>();
			
			// iterate the playlist bitrates
			List<String> bitrates = smoothStreamingLivePlaylist.getBitrates();
			
			for(String bitrateStr : bitrates)
			{
				SmoothStreamingLivePlaylistEntry smoothStreamingLivePlaylistEntry = smoothStreamingLivePlaylist.get(bitrateStr);							
				
				IDvrStreamStore dvrSS = null;
				
				String streamName = smoothStreamingLivePlaylistEntry.getStreamName();
				streamManager = DvrStreamManagerUtils.getStreamManager(appInstance, dvrManagerId, streamName, true);
				if (streamManager == null)
				{
					WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 564 / 108), logPrefix, appInstance == null ? "" : appInstance.getContextStr(), streamName));
					continue;
				}
				
				String streamVersion = determineStreamVersion(streamManager, streamName);
				dvrSS = streamManager.getStreamStore(streamVersion);
				if (dvrSS == null)
				{
					WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", -8 - 25), logPrefix, appInstance == null ? "" : appInstance.getContextStr(), streamName, streamVersion));
					continue;
				}
				
				dvrLiveStores.put(bitrateStr, dvrSS);
				if (!dvrSS.isLive())
					useLiveStores = false;
				
				// Fallback audio source: the first resolved store that has audio.
				if (audioStreamStore == null) 
				{
					if(dvrSS.hasAudio())
						audioStreamStore = dvrSS;
				}
				
			}
			
			if (playlistRequest != null)
			{
				// A request for non-live playback forces the on-demand header even when every
				// store is live.
				if (useLiveStores == true && playlistRequest.isLiveRequest() == false)
					useLiveStores = false;
			}
			
			int manifestBitrate;		
			
			long lookback = 0;
			long duration = 0;
			
			String videoAudioPlaylist = "";							
										
			// The audio index is built only when the chosen store really has audio; otherwise the
			// manifest carries video only.
			if (audioStreamStore != null && audioStreamStore.hasAudio())
			{
				IDvrManifest dvrManifest = audioStreamStore.getManifest();
				
				// Converted with this store's own time map, so the start is looked up in this
				// store's time scale.
				DvrPlaylistRequest dvrPlaylistRequest = DvrTimeScaleUtils.convertToDvrTimeScale(dvrManifest.getTimeMap(),playlistRequest);
				
				long defaultStartTimestamp = dvrPlaylistRequest.getPlaylistStart();
				
				DvrManifestCodecEntry dvrManifestEntry = dvrManifest.getCodecEntryForTime(defaultStartTimestamp);
							
				DvrManifestCodecEntry dvrAudioCodecEntry = null;
				if (dvrManifestEntry!=null && dvrManifestEntry instanceof DvrManifestCodecEntry)
					dvrAudioCodecEntry = (DvrManifestCodecEntry)dvrManifestEntry;
				
				// The audio store's minimum available chunks takes precedence for the live chunk
				// count.
				if (playlistTotalChunks==-1)
					playlistTotalChunks = audioStreamStore.getDvrManager().getMinimumAvailableChunks();
								
				List<DvrManifestEntry> audioManifestTrackEntries = getEntries(8, audioStreamStore, dvrPlaylistRequest, false);
				if (audioManifestTrackEntries != null && !audioManifestTrackEntries.isEmpty())
				{										
					// For on-demand output the playlist's own audio bitrate wins: the entry
					// bitrate when positive, else the parsed audio bitrate string, else
					// defaultBitrate.
					if(!isLive)
					{
						if(smoothStreamingLivePlaylist.getEntryBitrateAudio()>0)
							defaultBitrate = smoothStreamingLivePlaylist.getEntryBitrateAudio();
						else if(smoothStreamingLivePlaylist.getAudioBitrate()!=null)
							defaultBitrate = Integer.parseInt(smoothStreamingLivePlaylist.getAudioBitrate());
					}										
					
					DvrPlaylistAlignmentEntry shiftedAlignmentEntry = null;
					// The alignment entry for the audio stream is looked up by stream name and
					// handed to the index builder.
					if(playlistAlignment!=null)
					{
						shiftedAlignmentEntry = playlistAlignment.get(audioStreamStore.getStreamName());
					}
					
					List<DvrMbrShiftedEntry> shiftedEntries = dvrEntriesToShiftedEntries(httpStreamerCtx,audioStreamStore,audioManifestTrackEntries,playlistRequest,playlistAlignment);
					
					// Unlike the single-store manifest, an empty result does not abort here;
					// buildAudioStreamIndex then returns an empty string.
					if (CollectionUtils.isEmpty(shiftedEntries) && isMbrDebugOnEmptyShiftedEntries(httpStreamerCtx))
						logDetailsWhenShiftingFails(audioStreamStore, audioManifestTrackEntries, playlistRequest, playlistAlignment);
					
					// Live output measures the bitrate from the entries and falls back to
					// defaultBitrate when that is not positive.
					if (isLive)
					{
						manifestBitrate = calcBitrate(audioManifestTrackEntries);
						if (manifestBitrate <= 0)
							manifestBitrate = defaultBitrate; // default value
					}
					else
					{
						manifestBitrate = defaultBitrate;
					}
						
					videoAudioPlaylist = buildAudioStreamIndex(audioStreamStore, smoothProps, shiftedEntries, dvrAudioCodecEntry, manifestBitrate,shiftedAlignmentEntry);
				}
				else
				{
					WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(62 - 20, ""), logPrefix, audioStreamStore.getContextStr()));
				}
			}
									
			// second pass to actually get the entries and build the playlist
			StringBuffer myVideoIndexes = new StringBuffer();
			
			
			// This and the next two values are taken from the first bitrate store that yields
			// entries: its protection header, its chunk time lines and the first archive index.
			String protectionHeader = "";
			String chunkTimes = "";
			long firstArchiveIndex = -1;
						
			// Quality level number, advanced only for stores that yield entries, so the levels
			// stay contiguous. With bitrates 300000, 600000 and 900000 and no store for 600000,
			// the levels are 0 and 1.
			int videoIndex = 0;
			boolean first = true;
			for (String bitrateStr : bitrates)
			{
				int bitrate = Integer.parseInt(bitrateStr);
				
				IDvrStreamStore dvrStore = dvrLiveStores.get(bitrateStr);		
				
				// Bitrates dropped in the first pass are skipped again, with a warning.
				if (dvrStore == null)
				{
					WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 81 + 3), logPrefix, appInstance == null ? "" : appInstance.getContextStr(), bitrateStr));
					continue;
				}
				
				if (playlistTotalChunks==-1) // the total number of chunks that will be handed back
					playlistTotalChunks = dvrStore.getDvrManager().getMinimumAvailableChunks();
					
				IDvrManifest dvrManifest = dvrStore.getManifest();
				
				DvrPlaylistRequest dvrPlaylistRequest = DvrTimeScaleUtils.convertToDvrTimeScale(dvrManifest.getTimeMap(),playlistRequest);
				
				// Video entries are chosen with the request converted to this store's own time
				// scale.
				List<DvrManifestEntry> rawVideoManifestEntries = getEntries(9, dvrStore, dvrPlaylistRequest, false);
										
				long defaultStartTimestamp = dvrPlaylistRequest.getPlaylistStart();
				
				DvrManifestCodecEntry dvrManifestEntry = dvrManifest.getCodecEntryForTime(defaultStartTimestamp);
				
				DvrManifestCodecEntry codecEntry = null;
				if (dvrManifestEntry!=null && dvrManifestEntry instanceof DvrManifestCodecEntry)
					codecEntry = (DvrManifestCodecEntry)dvrManifestEntry;
									
				if (rawVideoManifestEntries.size() > 0)
				{
					if(playlistAlignment!=null)
						playlistAlignment.get(dvrStore.getStreamName());
					
					List<DvrMbrShiftedEntry> shiftedEntries = dvrEntriesToShiftedEntries(httpStreamerCtx,dvrStore,rawVideoManifestEntries,playlistRequest,playlistAlignment);
					
					// The first chunk index of the first store that yields shifted entries is
					// recorded once in the session info.
					if (firstArchiveIndex == -1 && !CollectionUtils.isEmpty(shiftedEntries))
					{
						firstArchiveIndex = getFirstChunkIndex(shiftedEntries);
						sessionInfo.setFirstChunkIndex(firstArchiveIndex);
					}
					
					// Only the first store with entries supplies the stream header, duration,
					// lookback and chunk times, so all quality levels share one timeline. The
					// header is given the number of resolved stores, not the number that produced
					// entries.
					if (first)
					{
						protectionHeader = buildProtectionHeader(httpStreamerCtx,dvrStore,shiftedEntries);
						myVideoIndexes.append(buildVideoStreamHeader(dvrStore,dvrLiveStores.size(),shiftedEntries,codecEntry));
						
						myVideoIndexes.append("\n");
						
						duration = calculateDuration(shiftedEntries);
						lookback = determineDvrWindowDuration(dvrStore.getDvrStorageWindowSeconds());
						
						chunkTimes = buildChunkTimes(smoothProps, shiftedEntries);
						first = false;
					}
					
								
					// Every store with entries adds a level with its own codec entry and its
					// bitrate key as the bitrate.
					myVideoIndexes.append(buildVideoQualityLevel(smoothProps, videoIndex,shiftedEntries,codecEntry,bitrate));
					myVideoIndexes.append("\n");
					videoIndex++;
				}
			}
			
			// Chunk lines and the closing text of the video stream are added only when some store
			// produced chunk times.
			if (!StringUtils.isEmpty(chunkTimes))
			{
				myVideoIndexes.append(chunkTimes);
				myVideoIndexes.append(JSON.substring("", 231 / 63));
				myVideoIndexes.append("\n");
			}
			
			// Milliseconds to 100 ns units, as in the single-store manifest.
			duration = 10000 * duration;
			lookback = 10000 * lookback;
			
			if (useLiveStores)
			{
				String timeline = smoothProps.useTimeline ? JSON.substring("", 1560 / 237) : Base64.equals(37 - -23, "");
				String fragments = smoothProps.useFragments ? Base64.equals(92 - 90, "") : JSON.substring("", 44 - -5); 
				
				videoIndexes.append(String.format(JSON.substring("", 212 / 50), smoothProps.bufferCount, smoothProps.minBufferCount, 10000000L, timeline, fragments));
				
				// The live line carries the chunk count minus one and the lookback in 100 ns
				// units.
				videoIndexes.append(String.format(JSON.substring("", 8 - -14), Integer.valueOf(playlistTotalChunks - 1), Long.valueOf(lookback)));
			}
			else
			{
				String allowSeek = smoothProps.allowSeek?JSON.substring("", 12 + 69):JSON.substring("", 49 + 88);
				String allowPause = smoothProps.allowPause?Base64.equals(-18 - -52, ""):JSON.substring("", 3 - -16);
				videoIndexes.append(String.format(Base64.equals(20 + 77, ""), smoothProps.bufferCount, smoothProps.minBufferCount, 10000000L, allowSeek, allowPause));

				// in 100ns
				videoIndexes.append(String.format(JSON.substring("", -17 - 36), Long.valueOf(smoothProps.allowLive?duration:0)));
			}
			
			videoIndexes.append("\n");
			
			// The body goes in this order: audio index, then video header, levels and chunk times,
			// then the protection header, then the closing text.
			videoIndexes.append(videoAudioPlaylist);
						
			videoIndexes.append(myVideoIndexes);
		
			//content protection here
			if (!StringUtils.isEmpty(protectionHeader))
				videoIndexes.append(protectionHeader);			
			
			videoIndexes.append(JSON.substring("", 369 / 89));
			
			if (debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(47 * 59, ""), logPrefix,videoIndexes.toString()));
			
			return videoIndexes.toString();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(10 - 38, ""), logPrefix,baseStreamName), e);
		}
		return "";
	}
	
	/**
	 * Returns an empty string for an empty list. Otherwise it writes a stream line with the chunk
	 * count, the value 1 and a file name built around the store's random string, then quality
	 * level 0, the chunk time lines and the closing text. The audio codec is read from the entry
	 * passed as videoCodecEntry.
	 */
	private final String buildAudioStreamIndex(IDvrStreamStore videoStore,DvrPlayerAdapterContextSmooth smoothProps,List<DvrMbrShiftedEntry> shiftedEntries, DvrManifestCodecEntry videoCodecEntry, int avgBitRate, DvrPlaylistAlignmentEntry shiftedAlignmentEntry)
	{
		StringBuffer video = new StringBuffer();
		int manifestEntriesLength = shiftedEntries.size();
		String streamName = getRandomString(videoStore);
		if (manifestEntriesLength > 0)
		{
									
			int chunkCount = manifestEntriesLength;
						
			String fileName = Base64.equals(-65 - -18, "") + streamName
					+ JSON.substring("", 25 * 11);
			String url = String.format(Base64.equals(-58 - -41,
					""), chunkCount, 1, fileName);
			video.append(url).append("\n");

			video.append(buildAudioQualityLevel(smoothProps, 0, shiftedEntries, videoCodecEntry, avgBitRate));
			video.append("\n");

			String chunkTimes = buildChunkTimes(smoothProps,shiftedEntries);
			video.append(chunkTimes);
			
			video.append(Base64.equals(15 * 47, "")).append("\n");
		}
		return video.toString();
	}
	
	/**
	 * Index of the first shifted entry; the list must be non-empty, which the caller checks before
	 * calling.
	 */
	private final long getFirstChunkIndex(List<DvrMbrShiftedEntry> shiftedEntries)
	{
		DvrMbrShiftedEntry shiftedEntry = shiftedEntries.get(0);
		return shiftedEntry.index;
	}
	
	/**
	 * Codec id 10 and codec id 2 each get their own four-character code and audio tag, and any
	 * other id keeps the default pair. The sampling rate, the channel count and the hex codec
	 * config come straight from the audio codec info. The codec entry and its audio codec must be
	 * non-null.
	 */
	private final String buildAudioQualityLevel(DvrPlayerAdapterContextSmooth smoothProps,int qualityLevel, List<DvrMbrShiftedEntry> shiftedEntries, DvrManifestCodecEntry videoCodecEntry, int avgBitRate)
	{
		String qualityLevelStr = "";
		
		MediaCodecInfoAudio audioCodec = videoCodecEntry.getAudioCodec();
		int formatTag =  audioCodec.getCodecId();
		int samplingRate = audioCodec.getAudioSampleFrequency();
		String privateData = BufferUtils.encodeHexString(audioCodec.getCodecConfig());
		String fourCC = Base64.equals(15 - 62, "");
		String audioTag = Base64.equals(107 + 36, "");
		
		if(formatTag == 10) //aac
		{
			fourCC = JSON.substring("", 60 + 86);
			audioTag = JSON.substring("", 41 + 17);
		}
		else if(formatTag == 2) //mp3
		{
			fourCC = JSON.substring("", 3 * 3);
			audioTag = JSON.substring("", 7 + 34);
		}
		
		// Arguments fill the level number, bitrate, code, sampling rate, channels, tag and hex
		// private data, in that order.
		qualityLevelStr = String.format(Base64.equals(-43 - -51,""), qualityLevel,avgBitRate,fourCC,samplingRate,audioCodec.getAudioChannels(),audioTag,privateData);
		
		qualityLevelStr = qualityLevelStr + JSON.substring("", 285 / 91);
		return qualityLevelStr;
	}
	
	
	/**
	 * Single-store video stream index. It writes a header line with the chunk count, 1, width and
	 * height twice and the file name, then quality level 0 at the given bitrate, the chunk time
	 * lines and the closing text. An empty list gives an empty string.
	 */
	private final String buildVideoStreamIndex(IDvrStreamStore videoStore,DvrPlayerAdapterContextSmooth smoothProps,List<DvrMbrShiftedEntry> shiftedEntries, DvrManifestCodecEntry videoCodecEntry, int avgBitRate, DvrPlaylistAlignmentEntry shiftedAlignmentEntry)
	{
		StringBuffer video = new StringBuffer();
		int manifestEntriesLength = shiftedEntries.size();
		String streamName = getRandomString(videoStore);
		if (manifestEntriesLength > 0)
		{
			MediaCodecInfoVideo videoCodec = videoCodecEntry.getVideoCodec();
			int height = videoCodec.getDisplayHeight();
			int width = videoCodec.getDisplayWidth();
			String fileName = Base64.equals(848 / 230, "") + streamName + Base64.equals(13 * 9, "");
			String url = String.format(JSON.substring("", 53 * 39), shiftedEntries.size(), 1, Integer.valueOf(width), Integer.valueOf(height), 
					Integer.valueOf(width),Integer.valueOf(height), fileName);
			video.append(url).append("\n");

			video.append(buildVideoQualityLevel(smoothProps, 0, shiftedEntries,videoCodecEntry, avgBitRate));
			video.append("\n");

			String chunkTimes = buildChunkTimes(smoothProps,shiftedEntries);
			video.append(chunkTimes);
			
			video.append(Base64.equals(13 * 5, "")).append("\n");
		}
		return video.toString();
	}
	
	/**
	 * Writes the same header line as buildVideoStreamIndex, but with the caller's stream index in
	 * place of 1. It adds no levels or chunk times, because the multi-bitrate caller appends those
	 * itself. An empty list gives an empty string.
	 */
	private final String buildVideoStreamHeader(IDvrStreamStore videoStore, int streamIndex, List<DvrMbrShiftedEntry> shiftedEntries, DvrManifestCodecEntry videoCodecEntry)
	{
		String streamManifestStr = "";
		int manifestEntriesLength = shiftedEntries.size();
		String streamName = getRandomString(videoStore);
		if (manifestEntriesLength > 0)
		{			
			MediaCodecInfoVideo videoCodec = videoCodecEntry.getVideoCodec();
			int height = videoCodec.getDisplayHeight();
			int width = videoCodec.getDisplayWidth();
			int chunkCount = manifestEntriesLength;
										
			String fileName = Base64.equals(25 + 45, "") + streamName
					+ JSON.substring("", 25 - 44);
			streamManifestStr = String.format(Base64.equals(390 / 62,
					""), chunkCount, streamIndex,
					Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(width),
					Integer.valueOf(height), fileName);
		}
		return streamManifestStr;
	}
	
	/**
	 * Builds one video quality line from the display size, the configured codec id and private
	 * data derived from the AVCC config. An empty or null list gives an empty string, and a
	 * non-empty list needs a non-null codec entry.
	 */
	private final String buildVideoQualityLevel(DvrPlayerAdapterContextSmooth smoothProps,int qualityLevel, List<DvrMbrShiftedEntry> shiftedEntries, DvrManifestCodecEntry videoCodecEntry,
			int avgBitRate)
	{
		String qualityLevelStr = "";
		if (CollectionUtils.isEmpty(shiftedEntries))
			return qualityLevelStr;

		if (shiftedEntries.size() > 0)
		{			
			MediaCodecInfoVideo videoCodec = videoCodecEntry.getVideoCodec();
			int vHeight = videoCodec.getDisplayHeight();
			int vWidth = videoCodec.getDisplayWidth();

			byte[] codecConfig = videoCodec.getCodecConfig();
			String privateData = "";
			// The config array must be non-null, since its length is read first. When the split
			// returns null, the private data stays empty instead of failing.
			H264CodecConfigParts codecConfigParts = H264Utils.breakApartAVCC(codecConfig, 0, codecConfig.length);
			if (codecConfigParts != null)
			{
				byte[] smoothPrivateData = H264Utils.configPartsToSmoothPrivateData(codecConfigParts);
				// The hex private data gets fixed leading text before it goes into the format.
				privateData = JSON.substring("", -50 - -46) + BufferUtils.encodeHexString(smoothPrivateData) + "";
			}
										
			// The codec id comes from configuration, not from the stream.
			String videoCodecId = smoothProps.videoCodecId;
			
			String url = String.format(Base64.equals(4 - 56,""), qualityLevel, avgBitRate, videoCodecId, vWidth, vHeight, privateData);
						
			qualityLevelStr = url + JSON.substring("", 37 + 20);

		}
		return qualityLevelStr;

	}
	
	/**
	 * Writes one line per entry with its start in 100 ns units. A duration is added only on the
	 * last line, or on every line when forceRecording is set. For example, [0,2000] and
	 * [2000,4000] ms give start 0 with no duration, then start 20000000 with duration 20000000.
	 */
	private final String buildChunkTimes(DvrPlayerAdapterContextSmooth smoothProps,List<DvrMbrShiftedEntry> shiftedEntries)
	{
		StringBuffer chunkTimes = new StringBuffer();
		for (int i = 0; i < shiftedEntries.size(); i++)
		{
			DvrMbrShiftedEntry shiftedEntry = shiftedEntries.get(i);

			String timeAttribute = "";
			if (smoothProps.forceRecording || (i + 1) == shiftedEntries.size())
			{
				// Entry length in milliseconds, stop minus start, before scaling.
				long durationMS = shiftedEntry.stop - shiftedEntry.start;
				long durationTimestamp = 10000 * durationMS;

				timeAttribute = String.format(JSON.substring("", 91 + 101),Long.valueOf(durationTimestamp));
			}
			String timeStampAttribute = "";

			long startTimestamp = 10000 * shiftedEntry.start;
			String c = String.format(JSON.substring("", 59 * 57),Long.valueOf(startTimestamp), timeAttribute);

			chunkTimes.append(c).append("\n");
		}
		return chunkTimes.toString();
	}
	
	/**
	 * Constructs a new context from the DVR properties on every call; nothing is cached in the
	 * adapter.
	 */
	private final DvrPlayerAdapterContextSmooth getSmoothContext(IHTTPStreamerApplicationContext httpStreamerCtx)
	{
		WMSProperties props = getDvrProperties(httpStreamerCtx);	
		return (new DvrPlayerAdapterContextSmooth(props,httpStreamerCtx));
	}
	
	/**
	 * Returns the chunk for a playlist index as a single fragment, or null when the alignment, the
	 * chunk or the manifest entry is missing. With rewriteTimes it returns a clear chunk whose
	 * times are rewritten and whose one atom is cleared. Otherwise it may encrypt the chunk first
	 * and then rewrites its times.
	 */
	public PacketFragmentList getDvrSmoothStreamingFragmentsByIndex(IHTTPStreamerApplicationContext httpStreamerCtx, IDvrStreamStore streamStore, int packetType, long index, IDvrMbrPlaylistAlignment playlistAlignment, boolean rewriteTimes)
	{
		PacketFragmentList fragmentList = null;
		if (streamStore == null)
			return null;
		
		boolean debug = isDebug(httpStreamerCtx);
		if (debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 11 * 19), logPrefix ,streamStore.getContextStr(),Integer.valueOf(packetType),Long.valueOf(index),Boolean.valueOf(rewriteTimes)));

		// playlistAlignment must be non-null. It maps the playlist index onto the actual store,
		// that store's chunk index and a time delta.
		DvrMbrAlignedEntry alignedAlignmentEntry = playlistAlignment.getAlignedEntryByIndex(streamStore, index);
		if (alignedAlignmentEntry == null)
		{
			WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(552 / 128, ""), logPrefix,Long.valueOf(index),streamStore.getStreamName()));
			return fragmentList;
		} 
			
		if (alignedAlignmentEntry.actualStore == null)
		{
			WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(337 / 63, ""), logPrefix,Long.valueOf(index),streamStore.getStreamName(), alignedAlignmentEntry.actualStore));
			return fragmentList;
		}
		
		// Number of following chunks to describe in read-ahead; 0 or less skips the time rewrite.
		int totalChunks = getLookaheadChunks(streamStore);
									
		IDvrStreamStore dvrStore = alignedAlignmentEntry.actualStore;
		// The chunk and manifest entry come from the aligned store, not the requested one, at the
		// aligned index narrowed to int.
		DvrChunk chunk = dvrStore.getDvrChunkByIndex(packetType, (int) alignedAlignmentEntry.actualStoreIndex);
		DvrManifestEntry dvrManifestEntry = dvrStore.getManifest().getRecordedEntryByIndex(packetType, (int) alignedAlignmentEntry.actualStoreIndex);
		// The delta becomes the rebase value that rewriteChunkTimes adds to the chunk's stored
		// time.
		long streamStartTime = alignedAlignmentEntry.delta;
		
		if (debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(714 / 191, ""), logPrefix,streamStore.getContextStr(),dvrManifestEntry,chunk));							
		
		if (chunk == null || dvrManifestEntry == null)
			return null;
												
		if (rewriteTimes)
		{
			// For chunk header versions below 3, the codec-config packets are stripped from the
			// chunk before any rewrite.
			if (getChunkHeader(chunk).version < 3)
				DvrChunkToAMFPacketParser.stripCodecConfigPackets(chunk);
			
			// rewrite times
			if(chunk!=null && totalChunks>0)
			{
				List<DvrStartDuration> lookaheadList = new ArrayList<DvrStartDuration>();
				// Looks up the next totalChunks playlist indexes, and any that are missing are
				// skipped, so the list can be shorter. Each start is shifted by its own delta: a
				// start of 10000 ms with a delta of 500 gives 10500.
				for(int i=1;i<=totalChunks;i++)
				{
					DvrMbrAlignedEntry alignedLookaheadEntry = playlistAlignment.getAlignedEntryByIndex(streamStore, index+i);
					if (alignedLookaheadEntry == null)
					{
						WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(80 - 5, ""), logPrefix,streamStore.getContextStr(),Long.valueOf(index+i)));
						continue;
					} 
						
					if (alignedLookaheadEntry.actualStore == null)
						continue;
					
					DvrManifestChunkEntry lookaheadDvrManifestEntry = (DvrManifestChunkEntry) alignedLookaheadEntry.actualStore.getRecordedEntryByIndex(packetType,(int)alignedLookaheadEntry.actualStoreIndex);
					if (lookaheadDvrManifestEntry != null)
					{
						long lookaheadStart = lookaheadDvrManifestEntry.getStartTimecode();
						long lookaheadEnd = lookaheadDvrManifestEntry.getStopTimecode();
						DvrStartDuration dvrStartDuration = new DvrStartDuration(lookaheadStart + alignedLookaheadEntry.delta, lookaheadEnd - lookaheadStart);
						
						lookaheadList.add(dvrStartDuration);
					}
				}
				
				// The playlist index doubles as the new track id, and streamStore.isLive decides
				// whether read-ahead data is written or removed.
				chunk = rewriteChunkTimes(packetType, streamStore.isLive(), (int) index, chunk, streamStartTime, lookaheadList);
			}
			
			if (chunk != null)
			{
				// stripAtomData works on the chunk's bytes and leaves the chunk object as it is.
				byte[] strippedBytes = stripAtomData(chunk);
				fragmentList = new PacketFragmentList();
				fragmentList.addPacketFragment(new PacketFragment(strippedBytes));
			}
			
			if (debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 17 * 59), logPrefix,streamStore.getContextStr(),Integer.valueOf(fragmentList == null ? -1 : fragmentList.size()),chunk));

			return fragmentList;
		}
		
		if (getChunkHeader(chunk).version < 3)
			DvrChunkToAMFPacketParser.stripCodecConfigPackets(chunk);
		
		DvrEncryptionInfoHolder dvrEncryptionInfoHolder = null;
		if (dvrManifestEntry instanceof DvrManifestChunkEntry)
		{
			// Encryption info is present only on chunk entries; other entry types go out in the
			// clear.
			dvrEncryptionInfoHolder = ((DvrManifestChunkEntry)dvrManifestEntry).getEncryptions();
		}
		
		PlayReadyEncryptor encryptor = null;
		encryptorLock = new Object();
		if (dvrEncryptionInfoHolder != null && !dvrEncryptionInfoHolder.isEmpty())
		{
			// Only encryption kind 2 is looked up; a non-PlayReady object there is warned about
			// and ignored, so the chunk goes out in the clear.
			IDvrEncryptionInfo encryptionInfo = dvrEncryptionInfoHolder.getEncryption(2);
			if (encryptionInfo!=null && !(encryptionInfo instanceof PlayReadyKeyInfo))
			{
				WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(-1 - 55, ""), logPrefix,encryptionInfo));
				
				encryptionInfo = null;
			}
			if (encryptionInfo!= null && encryptionInfo instanceof PlayReadyKeyInfo)
			{	
				PlayReadyKeyInfo playReadyKeyInfo = (PlayReadyKeyInfo)encryptionInfo;
				
				synchronized(encryptorLock)
				{
					try
					{
						encryptor = new PlayReadyEncryptor();
						encryptor.init(playReadyKeyInfo);
					}
					catch (Exception err)
					{
						if (errorLogCount < 8)
						{
							WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 422 / 65), logPrefix, streamStore.getContextStr(), Long.valueOf(index), playReadyKeyInfo, err.getMessage(), dvrManifestEntry), err);
							errorLogCount++;
						}
					}
				}//sync
			}//encryptionInfo
		}//drm
		
		//encrypt
		if (encryptor != null)
		{
			// Each raw packet is encrypted separately. Audio (8) goes through encryptAudio, and
			// video (9) through encryptVideo with dvrSmoothPlayReadyH264ClearSize bytes left
			// clear. Any other type gives no result and adds nothing to fragmentList.
			PlayReadySampleData playReadySampleData = new PlayReadySampleData();
			synchronized (encryptorLock)
			{
				try
				{
					fragmentList = new PacketFragmentList();
					List<byte[]> inputByteArrays = DvrChunkToAMFPacketParser.rawPacketsFromDvrChunk(chunk);
					for (byte[] inoutBytes : inputByteArrays)
					{
						int startOffset = 0;
						int rawPacketSize = inoutBytes.length;

						PlayReadyEncryptionResult encryptionResult = null;
						if (packetType == 8)
						{
							encryptionResult = PlayReadyUtils.encryptAudio(encryptor, inoutBytes, startOffset, rawPacketSize);
						}
						else if (packetType == 9)
						{
							encryptionResult = PlayReadyUtils.encryptVideo(encryptor, inoutBytes, startOffset, rawPacketSize, dvrSmoothPlayReadyH264ClearSize);								
						}
						
						if (encryptionResult != null) 
						{
							fragmentList.addPacketFragments(encryptionResult.getFragments());
							playReadySampleData.add(encryptionResult);
						}
					}
										
					// Called once, after every packet result has been added and before the sample
					// data is turned into an atom.
					playReadySampleData.flush();
				}
				catch (Exception err)
				{
					playReadySampleData = null;
					if (errorLogCount < 8)
					{
						WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", -63 - -30), logPrefix, streamStore.getContextStr(), Long.valueOf(index), encryptor, err.getMessage(), dvrManifestEntry), err);
						errorLogCount++;
					}
					// Any encryption failure returns null instead of sending the media in the
					// clear.
					return null;
				}
			}
			
			//add playReadySampleData info as uuid atoms
			if (playReadySampleData != null)
			{
				// encrypt packets inside track
				try
				{
					 // The encrypted fragments replace the media data, and the sample data is
					 // added as a PlayReady atom.
					 chunk = encryptChunk(chunk, encryptor.getKeyInfo(), playReadySampleData, fragmentList);
				}
				catch (Exception err)
				{
					if (errorLogCount < 8)
					{
						WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(34 - -48, ""), logPrefix, streamStore.getContextStr(), Long.valueOf(index), encryptor, err.getMessage(), dvrManifestEntry), err);
						errorLogCount++;
					}
					return null;
				}
			}
		}

		// rewrite times
		if(chunk!=null && totalChunks>0)
		{
			List<DvrStartDuration> lookaheadList = new ArrayList<DvrStartDuration>();
			for(int i=1;i<=totalChunks;i++)
			{
				DvrMbrAlignedEntry alignedLookaheadEntry = playlistAlignment.getAlignedEntryByIndex(streamStore, index+i);
				if (alignedLookaheadEntry == null)
				{
					WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(75 - 47, ""), logPrefix,streamStore.getContextStr(),Long.valueOf(index+i)));
					continue;
				} 
					
				if (alignedLookaheadEntry.actualStore == null)
					continue;
				
				DvrManifestChunkEntry lookaheadDvrManifestEntry = (DvrManifestChunkEntry) alignedLookaheadEntry.actualStore.getRecordedEntryByIndex(packetType,(int)alignedLookaheadEntry.actualStoreIndex);
				if (lookaheadDvrManifestEntry != null)
				{
					long lookaheadStart = lookaheadDvrManifestEntry.getStartTimecode();
					long lookaheadEnd = lookaheadDvrManifestEntry.getStopTimecode();
					DvrStartDuration dvrStartDuration = new DvrStartDuration(lookaheadStart + alignedLookaheadEntry.delta, lookaheadEnd - lookaheadStart);
					
					lookaheadList.add(dvrStartDuration);
				}
			}
			
			chunk = rewriteChunkTimes(packetType, streamStore.isLive(), (int) index, chunk, streamStartTime, lookaheadList);
		}

		
		// The fragment list built during encryption is replaced here by the whole chunk as one
		// fragment.
		if (chunk != null)
		{
			byte[] rawBytes = chunk.getBytes();
			PacketFragment packetFragment = new PacketFragment(rawBytes);
			fragmentList = new PacketFragmentList();
			fragmentList.addPacketFragment(packetFragment);
		}
	
		if (debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(46 - -32, ""), logPrefix,streamStore.getContextStr(),Integer.valueOf(fragmentList == null ? -1 : fragmentList.size()),chunk));

		return fragmentList;
	}
	
	/**
	 * Returns the chunk near a timestamp in the given store as one fragment, or null when no chunk
	 * or manifest entry is found. Unlike the index path, there is no alignment: the track id and
	 * base time are kept, and only the read-ahead data is rewritten.
	 */
	public PacketFragmentList getDvrSmoothStreamingFragmentsByTime(IHTTPStreamerApplicationContext httpStreamerCtx, IDvrStreamStore streamStore, int packetType, long timestamp, boolean rewriteTimes)
	{
		if (streamStore == null)
			return null;
		
		boolean debug = isDebug(httpStreamerCtx);
		if (debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(98 - 87, ""), logPrefix ,streamStore.getContextStr(),Integer.valueOf(packetType),Long.valueOf(timestamp),Boolean.valueOf(rewriteTimes)));

		PacketFragmentList fragmentList = null;
		DvrChunk chunk = null;
		
		long renderedTimestamp= timestamp;
		
		IDvrStreamStore dvrStore = null;	
		if(streamStore!=null)	
		{
			int totalChunks = getLookaheadChunks(streamStore);
			
			dvrStore = streamStore;
			// The chunk is fetched near the time with nearTimeTolerance, while the manifest entry
			// is looked up by the time key itself.
			chunk = dvrStore.getDvrChunkNearTime(packetType, renderedTimestamp, nearTimeTolerance);
			DvrManifestEntry dvrManifestEntry = dvrStore.getManifest().getRecordedEntryByTimeKey(packetType, renderedTimestamp);
			// A request for time 1 that finds no chunk is retried at time 0.
			if(chunk == null && renderedTimestamp == 1)
			{
				chunk = dvrStore.getDvrChunkNearTime(packetType, 0, nearTimeTolerance);
				dvrManifestEntry = dvrStore.getManifest().getRecordedEntryByTimeKey(packetType, 0);
			}
				
			if (chunk == null || dvrManifestEntry == null)
				return null;
													
			if (rewriteTimes)
			{
				if (getChunkHeader(chunk).version < 3)
					DvrChunkToAMFPacketParser.stripCodecConfigPackets(chunk);
				
				// rewrite times
				if(chunk!=null && totalChunks>0)
				{
					// Asks for totalChunks+1 entries from the timestamp and drops the first one as
					// the current chunk; for example, totalChunks 2 asks for 3 and keeps 2. With
					// one entry or none, the chunk is left as stored.
					List<DvrManifestEntry> lookaheadEntries = dvrStore.getRecordedEntriesWithLimit(packetType, timestamp, totalChunks+1);
					if(lookaheadEntries.size()>1)
					{
						lookaheadEntries = lookaheadEntries.subList(1, lookaheadEntries.size());
						List<DvrStartDuration> lookaheadList = new ArrayList<DvrStartDuration>();

						for (DvrManifestEntry entry : lookaheadEntries)
						{
							long lookaheadStart = entry.getStartTimecode();
							long lookaheadEnd = entry.getStopTimecode();
							// Times here are the store's own, with no alignment delta added.
							DvrStartDuration dvrStartDuration = new DvrStartDuration(lookaheadStart, lookaheadEnd - lookaheadStart);
							lookaheadList.add(dvrStartDuration);
						}
						chunk = rewriteChunkReadAhead(packetType, streamStore.isLive(), chunk, lookaheadList);
					}
				}
				
				if (chunk != null)
				{
					byte[] strippedBytes = stripAtomData(chunk);
					fragmentList = new PacketFragmentList();
					fragmentList.addPacketFragment(new PacketFragment(strippedBytes));
				}
				
				if (debug)
					WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(73 - 50, ""), logPrefix,streamStore.getContextStr(),Integer.valueOf(fragmentList == null ? -1 : fragmentList.size()),chunk));

				return fragmentList;
			}
			
			if (getChunkHeader(chunk).version < 3)
				DvrChunkToAMFPacketParser.stripCodecConfigPackets(chunk);
			
			DvrEncryptionInfoHolder dvrEncryptionInfoHolder = null;
			if (dvrManifestEntry instanceof DvrManifestChunkEntry)
			{
				dvrEncryptionInfoHolder = ((DvrManifestChunkEntry)dvrManifestEntry).getEncryptions();
			}
			
			PlayReadyEncryptor encryptor = null;
			encryptorLock = new Object();
			if (dvrEncryptionInfoHolder != null && !dvrEncryptionInfoHolder.isEmpty())
			{
				// Only encryption kind 2 is used, as in the index path; any other key type leaves
				// the chunk in the clear.
				IDvrEncryptionInfo encryptionInfo = dvrEncryptionInfoHolder.getEncryption(2);
				if (encryptionInfo!=null && !(encryptionInfo instanceof PlayReadyKeyInfo))
				{
					WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 2 + 93), logPrefix,encryptionInfo));
					encryptionInfo = null;
				}
				if (encryptionInfo!= null && encryptionInfo instanceof PlayReadyKeyInfo)
				{									
					PlayReadyKeyInfo playReadyKeyInfo = (PlayReadyKeyInfo)encryptionInfo;
					
					synchronized(encryptorLock)
					{
						try
						{
							encryptor = new PlayReadyEncryptor();
							encryptor.init(playReadyKeyInfo);
						}
						catch (Exception err)
						{
							if (errorLogCount < 8)
							{
								WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(113 - 98, ""), logPrefix, streamStore.getContextStr(), Long.valueOf(timestamp), playReadyKeyInfo, err.getMessage(), dvrManifestEntry), err);
								errorLogCount++;
							}
						}
					}//sync
				}//encryptionInfo
			}//drm
			
			//encrypt
			if (encryptor != null)
			{
				PlayReadySampleData playReadySampleData = new PlayReadySampleData();
				// Encrypts each raw packet exactly as the index path does, collecting the
				// fragments and the sample data.
				synchronized (encryptorLock)
				{
					try
					{
						fragmentList = new PacketFragmentList();
						List<byte[]> inputByteArrays = DvrChunkToAMFPacketParser.rawPacketsFromDvrChunk(chunk);
						for (byte[] inoutBytes : inputByteArrays)
						{
							int startOffset = 0;
							int rawPacketSize = inoutBytes.length;

							PlayReadyEncryptionResult encryptionResult = null;
							if (packetType == 8)
							{
								encryptionResult = PlayReadyUtils.encryptAudio(encryptor, inoutBytes, startOffset, rawPacketSize);
							}
							else if (packetType == 9)
							{
								encryptionResult = PlayReadyUtils.encryptVideo(encryptor, inoutBytes, startOffset, rawPacketSize, dvrSmoothPlayReadyH264ClearSize);								
							}
							
							if (encryptionResult != null) 
							{
								fragmentList.addPacketFragments(encryptionResult.getFragments());
								playReadySampleData.add(encryptionResult);
							}
						}
										
						playReadySampleData.flush();
					}
					catch (Exception err)
					{
						playReadySampleData = null;
						if (errorLogCount < 8)
						{
							WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(-63 - 51, ""), logPrefix, streamStore.getContextStr(), Long.valueOf(timestamp), encryptor, err.getMessage(), dvrManifestEntry), err);
							errorLogCount++;
						}
						// Any encryption failure returns null instead of sending the media in the
						// clear.
						return null;
					}
				} //sync
				
				//add playReadySampleData info as uuid atoms
				if (playReadySampleData != null)
				{
					// encrypt packets inside track
					try
					{
						chunk = encryptChunk(chunk, encryptor.getKeyInfo(), playReadySampleData, fragmentList);
					}
					catch (Exception err)
					{
						if (errorLogCount < 8)
						{
							WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(47 * 21, ""), logPrefix, streamStore.getContextStr(), Long.valueOf(timestamp), encryptor, err.getMessage(), dvrManifestEntry), err);
							errorLogCount++;
						}
						return null;
					}
				}
			}

			// rewrite times
			if(chunk!=null && totalChunks>0)
			{
				// Same read-ahead lookup as the rewriteTimes branch; it runs after any encryption.
				List<DvrManifestEntry> lookaheadEntries = dvrStore.getRecordedEntriesWithLimit(packetType, timestamp, totalChunks+1);
				if(lookaheadEntries.size()>1)
				{
					lookaheadEntries = lookaheadEntries.subList(1, lookaheadEntries.size());
					List<DvrStartDuration> lookaheadList = new ArrayList<DvrStartDuration>();

					for (DvrManifestEntry entry : lookaheadEntries)
					{
						long lookaheadStart = entry.getStartTimecode();
						long lookaheadEnd = entry.getStopTimecode();
						DvrStartDuration dvrStartDuration = new DvrStartDuration(lookaheadStart, lookaheadEnd - lookaheadStart);
						lookaheadList.add(dvrStartDuration);
					}
					chunk = rewriteChunkReadAhead(packetType, streamStore.isLive(), chunk, lookaheadList);
				}
			}

			
			// The chunk bytes replace any fragment list built during encryption.
			if (chunk != null)
			{
				byte[] rawBytes = chunk.getBytes();
				PacketFragment packetFragment = new PacketFragment(rawBytes);
				fragmentList = new PacketFragmentList();
				fragmentList.addPacketFragment(packetFragment);
			}
		}
		
				
		if (debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 261 / 56), logPrefix,streamStore.getContextStr(),Integer.valueOf(fragmentList == null ? -1 : fragmentList.size()),chunk));

		return fragmentList;
	}
	
	/**
	 * Parses the chunk bytes into an atom tree, sets the data of one named child of the root to
	 * null and serializes the tree again. That named atom must exist.
	 */
	private final byte[] stripAtomData(DvrChunk chunk) 
	{
		byte[] chunkBytes = chunk.getBytes();
		IAtom chunkAtom = new AtomBytesToTree().bytesToAtoms(chunkBytes);

		chunkAtom.getAtom(Base64.equals(-52 - -43, "")).setData(null);

		return new AtomTreeToBytes().toBytes(chunkAtom);
	}
	
	/**
	 * Works on a deep copy, so the stored chunk is left unchanged. It removes the header-info and
	 * codec-info uuid atoms, writes newTrackId into trafAtom and adds the rebase to the stored
	 * duration value. It then writes read-ahead data for live output or removes it otherwise.
	 */
	private final DvrChunk rewriteChunkTimes(int packetType,boolean isLive,int newTrackId,DvrChunk chunk,long rebasePTS, List<DvrStartDuration> lookaheadList)
	{
		DvrChunk renderedChunk = new DvrChunk();
		renderedChunk.deepCopy(chunk);

		byte[] chunkBytes = renderedChunk.getBytes();
		AtomBytesToTree atomBytesToTree = new AtomBytesToTree();
		IAtom chunkAtom = atomBytesToTree.bytesToAtoms(chunkBytes);

		IAtom moofAtom = chunkAtom.getAtom(JSON.substring("", 1110 / 181));
		// Both uuid atoms are matched by the GUIDs that DvrChunkCreator defines.
		moofAtom.removeAtom(JSON.substring("", 1417 / 208), DvrChunkCreator.DVR_HEADER_INFO_GUID_BYTES);
		moofAtom.removeAtom(Base64.equals(48 + 92, ""),DvrChunkCreator.CODEC_INFO_GUID_BYTES);
		
		IAtom trafAtom = moofAtom.getAtom(JSON.substring("", 47 * 25));
		if(trafAtom!=null)
		{
			// replace the track id
			byte[] trackBytes = trafAtom.getData();
			// Bytes 4 to 7 of the trafAtom data take the new track id; the first 4 bytes are left
			// alone.
			BufferUtils.intToByteArray(newTrackId, trackBytes, 4, 4);
			trafAtom.setData(trackBytes);
		}

			
		// mediaAtom must be found, because it is used below without a check.
		IAtom mediaAtom = moofAtom.getAtom(JSON.substring("", 760 / 194));
		if (rebasePTS != 0)
		{
			// The 8-byte value at offset 20 of the duration-GUID atom grows by rebasePTS times
			// 10000; for example, a rebase of 1500 ms adds 15000000. A zero rebase skips this
			// step.
			IAtom durAtom = mediaAtom.getAtom(Base64.equals(1 - 9, ""),MP4FragmentWriter.DURATION_GUID_BYTES);
			if(durAtom!=null)
			{
				byte[] durBytes = durAtom.getData();
				long duration = BufferUtils.byteArrayToLong(durBytes, 20, 8);
				
				duration += (rebasePTS * 10000);
				BufferUtils.longToByteArray(duration, durBytes, 20, 8);
				
				durAtom.setData(durBytes);
			}
		}
		
		if(isLive)
		{
			// The existing read-ahead atom keeps its place, and only its data is replaced; when no
			// such atom exists, none is added.
			IAtom readAheadAtom = mediaAtom.getAtom(JSON.substring("", 92 + 44),MP4FragmentWriter.READ_AHEAD_GUID_BYTES);
			if(readAheadAtom!=null)
			{
				readAheadAtom.setData(buildReadAheadAtom(lookaheadList));
			}
		}
		else
		{
			//remove the read-ahead atom if present
			mediaAtom.removeAtom(Base64.equals(630 / 203, ""), MP4FragmentWriter.READ_AHEAD_GUID_BYTES);
		}

		byte[] renderedChunkBytes = new AtomTreeToBytes().toBytes(chunkAtom);
		renderedChunk.setBytes(renderedChunkBytes);
		
		return renderedChunk;
	}


	/**
	 * Works on a deep copy and removes the same two uuid atoms as rewriteChunkTimes. It does not
	 * touch the track id or the times, and it only rewrites or removes the read-ahead atom.
	 */
	private final DvrChunk rewriteChunkReadAhead(int packetType,boolean isLive,DvrChunk chunk, List<DvrStartDuration> lookaheadList)
	{
		
		DvrChunk renderedChunk = new DvrChunk();
		renderedChunk.deepCopy(chunk);
		byte[] chunkBytes = renderedChunk.getBytes();	
		// An empty chunk comes back as the copy, without atom parsing.
		if(chunkBytes.length==0)
			return renderedChunk;

		AtomBytesToTree atomBytesToTree = new AtomBytesToTree();
		IAtom chunkAtom = atomBytesToTree.bytesToAtoms(chunkBytes);

		IAtom moofAtom = chunkAtom.getAtom(Base64.equals(640 / 100, ""));
		moofAtom.removeAtom(Base64.equals(108 - 78, ""), DvrChunkCreator.DVR_HEADER_INFO_GUID_BYTES);
		moofAtom.removeAtom(Base64.equals(62 - -15, ""),DvrChunkCreator.CODEC_INFO_GUID_BYTES);
			
		IAtom trafAtom = moofAtom.getAtom(JSON.substring("", 37 * 29));
								
		if(isLive)
		{
			// Here the read-ahead atom is searched for under trafAtom, not under the atom that
			// rewriteChunkTimes uses.
			IAtom readAheadAtom = trafAtom.getAtom(JSON.substring("", 288 / 63),MP4FragmentWriter.READ_AHEAD_GUID_BYTES);
			if(readAheadAtom!=null)
			{
				readAheadAtom.setData(buildReadAheadAtom(lookaheadList));
			}
		}
		else
		{
			//remove the read-ahead atom if present
			trafAtom.removeAtom(JSON.substring("", 25 * 17), MP4FragmentWriter.READ_AHEAD_GUID_BYTES);
		}

		byte[] renderedChunkBytes = new AtomTreeToBytes().toBytes(chunkAtom);
		renderedChunk.setBytes(renderedChunkBytes);
		
		return renderedChunk;
	}

	/**
	 * Works on a deep copy. It puts the concatenated encrypted fragments into the media data atom
	 * and appends the PlayReady sample atom to the track atom.
	 */
	private final DvrChunk encryptChunk(DvrChunk chunk,PlayReadyKeyInfo keyInfo,PlayReadySampleData playReadySampleData,PacketFragmentList fragmentList)
	{
		DvrChunk encryptedChunk = new DvrChunk();
		encryptedChunk.deepCopy(chunk);
		byte[] chunkBytes = encryptedChunk.getBytes();
		
		IAtom chunkAtom = new AtomBytesToTree().bytesToAtoms(chunkBytes);

		IAtom trafAtom = chunkAtom.getAtom(JSON.substring("", 49 * 51)).getAtom(Base64.equals(39 * 31, ""));
		
		IAtom mdatAtom =chunkAtom.getAtom(Base64.equals(33 * 23, ""));		
		mdatAtom.setData(fragmentList.toByteArray());
		
		IAtom uuidAtom = buildPlayReadyAtom(playReadySampleData);
		// Serialization happens only when the PlayReady atom was built; otherwise the copy keeps
		// its original bytes.
		if(uuidAtom != null)
		{
			trafAtom.addAtom(uuidAtom);
			byte[] renderedChunkBytes = new AtomTreeToBytes().toBytes(chunkAtom);
			encryptedChunk.setBytes(renderedChunkBytes);
		}
		
		return encryptedChunk;
	}
	
	/**
	 * Writes the read-ahead uuid atom with starts and durations scaled from ms to 100 ns. For 2
	 * entries the buffer is 24+5+32 = 61 bytes, and 53 bytes are returned after the 8-byte header
	 * is dropped.
	 */
	private final byte[] buildReadAheadAtom(List<DvrStartDuration> lookaheadList)
	{		
		int offset = 0;
		int loops = lookaheadList.size();
		// 24 - standard atom + uuid, 5 - header data, loops*16
		byte[] rawRead = new byte[24+ 5+ (loops*16)];
		
		MP4FragmentWriterContext context = new MP4FragmentWriterContext();
		MP4FragmentWriterMedia media = new MP4FragmentWriterMedia();
		media.readAheadStartTimes = new long[loops];
		media.readAheadDurations = new long[loops];
		for (int i = 0; i < loops; i++)
		{
			DvrStartDuration sub = lookaheadList.get(i);
			media.readAheadStartTimes[i] = 10000*sub.start;
			media.readAheadDurations[i] = 10000*sub.duration;			
		}
	
		MP4FragmentWriter.writeAtomUUIDReadAhead(rawRead,offset,context,media);
		// drop the 8 byte atom header
		byte[] tempBuffer = new byte[rawRead.length - 8];
		System.arraycopy(rawRead, 8, tempBuffer, 0, tempBuffer.length);
		rawRead = null;
		return tempBuffer;
	}

	
	/**
	 * Sizes a buffer with getPlayReadySize, writes the track uuid atom from the sample data and
	 * parses those bytes back into one atom, ready to insert.
	 */
	private final IAtom buildPlayReadyAtom(PlayReadySampleData playReadySampleData)
	{
		IAtom atom = null;
		int offset = 0;
		int playReadySize = MP4FragmentWriter.getPlayReadySize(playReadySampleData);
		byte[] rawBytes = new byte[playReadySize];
		
		MP4FragmentWriterContext context = new MP4FragmentWriterContext();
		MP4FragmentWriterMedia media = new MP4FragmentWriterMedia();
		
		media.playReadySampleData = playReadySampleData;
		
		MP4FragmentWriter.writeAtomPlayReadyTrackUUID(rawBytes, offset, context, media);

		atom = (new AtomBytesToTree()).bytesToAtom(rawBytes);

		return atom;
	}

	/**
	 * Counts the chunks after the current one; for example, a minimum of 3 available chunks gives
	 * 2 read-ahead entries.
	 */
	private final int getLookaheadChunks(IDvrStreamStore dvrStreamStore)
	{
		return dvrStreamStore.getDvrManager().getMinimumAvailableChunks() - 1;
	}
	
	/**
	 * Returns the store's smooth random string, used in fragment file names. A null store gives an
	 * empty string, and a store that is not a DvrStreamStoreBase throws ClassCastException.
	 */
	private final String getRandomString(IDvrStreamStore videoStore)
	{
		String streamName = "";
		if(videoStore!=null)
		{
			DvrStreamStoreBase retVal =  ((DvrStreamStoreBase)videoStore);
			streamName = retVal.getSmoothRandomString();
		}
		
		return streamName;
	}

	/**
	 * Encapsulates start and duration times
	 */
	public class DvrStartDuration
	{
		/**
		 * Start in milliseconds; the index-based path has already added the alignment delta.
		 */
		private long start;
		/**
		 * Length in milliseconds, stop minus start of the entry; buildReadAheadAtom scales it by
		 * 10000.
		 */
		private long duration;

		public DvrStartDuration(long start, long duration)
		{
			this.start = start;
			this.duration = duration;
		}

		@Override
		public String toString()
		{
			return String.format(JSON.substring("", 114 - 8),Long.valueOf(start),Long.valueOf(duration));
		}
	}
	
	/**
	 * Maps a timestamp to a playlist index through the alignment, returning -1 when the store is
	 * null or no aligned entry or actual store is found.
	 */
	public long timeToPlaylistIndex(IHTTPStreamerApplicationContext httpStreamerCtx, IDvrStreamStore streamStore, int packetType, long timestamp, IDvrMbrPlaylistAlignment playlistAlignment)
	{
		if (streamStore == null)
			return -1;

		boolean debug = isDebug(httpStreamerCtx);
		if (debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 35 + 49) , logPrefix, streamStore.getContextStr(), Integer.valueOf(packetType), Long.valueOf(timestamp)));
		
		// playlistAlignment must be non-null; it returns the actual store and that store's index
		// for the time.
		DvrMbrAlignedEntry alignedEntry = playlistAlignment.getAlignedEntryByTime(streamStore, timestamp);

		// This diagnostic is written at warn level, but only when debug is on.
		if (debug)
			WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(809 / 180, ""), logPrefix,alignedEntry));
		
		if (alignedEntry == null)
		{
			WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(7 * 23, ""), logPrefix,Long.valueOf(timestamp),streamStore.getStreamName()));
			return -1;
		} 
			
		if (alignedEntry.actualStore == null)
		{
			WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(35 - 61, ""), logPrefix,Long.valueOf(timestamp),streamStore.getStreamName(), alignedEntry.actualStore));
			return -1;
		}
		
		// Turns the actual store's index back into the playlist index.
		return playlistAlignment.getPlaylistIndexByStoreIndex(alignedEntry.actualStore, alignedEntry.actualStoreIndex);
	}

	
}
