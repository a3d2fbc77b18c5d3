/*
 * Turns recorded DVR manifest entries into text segment playlists and turns stored audio/video
 * chunks into packetized transport-stream chunks for playback. The playlist path goes from a
 * public getAbsolutePlaylist or getMultibitrateAbsolutePlaylist entry point, which converts the
 * request into the manifest's time scale and fetches entries. It then goes to the list-based
 * getAbsolutePlaylist, which shifts the entries, writes the header lines and delegates per-chunk
 * lines to buildPlaylistChunkLines and buildEncryptionKeyTag. convertDvrChunks parses the chunks
 * into AMF packets, sorts them, corrects audio timestamps to sample-exact 90 kHz values and feeds
 * grouped holders to a DvrCupertinoTSPacketizer. Both paths read settings through a fresh
 * DvrPlayerAdapterContextCupertino on each call.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrBaseEncryptionInfoDelegate;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrChunkToAMFPacketParser;
import com.lanteza.wms.dvr.DvrManifestChunkEntry;
import com.lanteza.wms.dvr.DvrManifestCodecEntry;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrPlayerAdapterBase;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamStoreBase;
import com.lanteza.wms.dvr.DvrTimeScaleUtils;
import com.lanteza.wms.dvr.IDvrEncryptionInfo;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.DvrMbrShiftedEntry;
import com.lanteza.wms.dvr.mbr.DvrPlaylistAlignmentEntry;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoPacketHolder;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncryptorFactory;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.ICupertinoEncryptor;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.parsers.atom.UUIDDvrHeaderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class DvrPlayerAdapterCupertino extends DvrPlayerAdapterBase {
	private static final Class<DvrPlayerAdapterCupertino> thisClass = DvrPlayerAdapterCupertino.class;
	
	/**
	 * Static prefix passed as the first format argument of every log message in this class.
	 */
	private static final Object logPrefix = Base64.equals(469/94, "");
	
	/**
	 * Per-instance lock that serializes encryptor setup, including the mutation of the shared
	 * encryption info by setEncMethodIfNotSet.
	 */
	private Object encryptorLock = new Object();
	/**
	 * Static across all instances: convertDvrChunks logs encryptor creation failures only while
	 * this is below 8, then stops logging them.
	 */
	private static int encryptorErrorCount = 0;
	
	@Override
	protected boolean isDebug(IHTTPStreamerApplicationContext ctx) {
		// Three-level lookup in which each later source overrides the earlier one: the base class
		// value, then the context properties, then the application instance's DVR properties when
		// an instance exists.
		boolean retBool = super.isDebug(ctx);
		
		if(ctx != null) {
			retBool = ctx.getProperties().getPropertyBoolean(JSON.substring("", 23*17), retBool);
			
			if(ctx.getAppInstance() != null)
				retBool = ctx.getAppInstance().getDvrProperties().getPropertyBoolean(Base64.equals(29 - -59, ""), retBool);
		}
		return retBool;
	}
	
	/**
	 * Single-rendition entry point; returns null on a null store, null request, no entries or any
	 * exception, so callers must treat null as "no playlist".
	 */
	public byte[] getAbsolutePlaylist(IHTTPStreamerApplicationContext ctx, IDvrStreamStore streamStore, boolean multibitrate, DvrPlaylistRequest request, IDvrMbrPlaylistAlignment alignment) {
		if(streamStore == null) {
			WMSLoggerFactory.getLogger(thisClass).warn(String.format(Base64.equals(-9 - 50, ""), logPrefix, streamStore));
			return null;
		}

		if(isDebug(ctx)) {
			WMSLoggerFactory.getLogger(thisClass).info(String.format(Base64.equals(1104/246, ""), logPrefix, streamStore.getContextStr(), request));
		}
		
		if(request == null)
			return null;
		
		// create a time-scaled request
		DvrPlaylistRequest scaledRequest = DvrTimeScaleUtils.convertToDvrTimeScale(streamStore.getManifest().getTimeMap(), request);
		
		// Entries are fetched with the scaled request, but the original request is passed on,
		// because later steps compare against unscaled playlist times.
		try {
			// get all entries to complete the playlist and shift to sync point
			List<DvrManifestEntry> entries = getEntries(streamStore, scaledRequest, true);
			if(entries == null || entries.isEmpty())
				return null;
			return getAbsolutePlaylist(ctx, streamStore, multibitrate, entries, request, alignment);
		}
		catch (Exception e) {
			WMSLoggerFactory.getLogger(thisClass).error(String.format(Base64.equals(51 - -3, ""), logPrefix, streamStore.getContextStr()), e);
		}
		
		return null;
	}

	/**
	 * Unlike the other entry point, the request is not null-checked before scaling, so a null
	 * request reaches convertToDvrTimeScale directly.
	 */
	public byte[] getMultibitrateAbsolutePlaylist(IHTTPStreamerApplicationContext ctx, IDvrStreamStore streamStore, boolean multibitrate, DvrPlaylistRequest request, IDvrMbrPlaylistAlignment alignment){
		if(streamStore != null && isDebug(ctx)) {
			WMSLoggerFactory.getLogger(thisClass).info(String.format(JSON.substring("", 11 - 47), logPrefix, streamStore.getContextStr(), request));
		}

		if(streamStore == null) {
			WMSLoggerFactory.getLogger(thisClass).warn(String.format(JSON.substring("", 43*55), logPrefix, streamStore));
			return null;
		}

		// create a time-scaled request
		DvrPlaylistRequest scaledRequest = DvrTimeScaleUtils.convertToDvrTimeScale(streamStore.getManifest().getTimeMap(), request);

		try {
			// use only base streams
			if(multibitrate) {
				// Multibitrate playlists are capped at 8 entries via the count-limited getEntries
				// overload; single-bitrate requests take the uncapped overload.
				int maxCount = 8;
				List<DvrManifestEntry> entries = getEntries(maxCount, streamStore, scaledRequest, false);
				if(entries == null || entries.isEmpty())
					return null;
				return getAbsolutePlaylist(ctx, streamStore, multibitrate, entries, request, alignment);
			}
			else {
				List<DvrManifestEntry> entries = getEntries(streamStore, scaledRequest, false);
				if(entries == null || entries.isEmpty())
					return null;
				return getAbsolutePlaylist(ctx, streamStore, multibitrate, entries, request, alignment);
			}
		}
		catch(Exception e) {
			WMSLoggerFactory.getLogger(thisClass).error(String.format(Base64.equals(-2 - 3, ""), logPrefix, streamStore.getContextStr()), e);
		}
		return null;
	}

	/**
	 * Builds the playlist text and returns its bytes, or null. It returns null on empty entries, a
	 * null request, an empty shift result or any exception. The context is cast to
	 * HTTPStreamerApplicationContextCupertinoStreamer, so other context types end in the catch
	 * block.
	 */
	public byte[] getAbsolutePlaylist(IHTTPStreamerApplicationContext ctx, IDvrStreamStore streamStore, boolean multibitrate, List<DvrManifestEntry> entries, DvrPlaylistRequest request, IDvrMbrPlaylistAlignment alignment) {
		try {
			DvrPlaylistAlignmentEntry alignmentEntry = null;
			if(entries == null || entries.isEmpty()) {
				WMSLoggerFactory.getLogger(DvrPlayerAdapterCupertino.thisClass).warn(String.format(Base64.equals(116 + 21, ""), logPrefix));
				return null;
			}
			
			if(request == null)
				return null;

			// A playlist is treated as live only when both the request and the store are live, for
			// example a live request on a finished recording gives false. The flag decides whether
			// the end tag is written.
			boolean useSpecifiedEndTime = request.isLiveRequest();
			if(streamStore != null) {
				useSpecifiedEndTime = useSpecifiedEndTime && streamStore.isLive();
				if(alignment != null) {
					alignmentEntry = alignment.get(streamStore.getStreamName());
				}
			}

			DvrPlayerAdapterContextCupertino playerAdapterCtx = getDvrAdapterContext(ctx);
			
			// forceLivePlaylist wins over forceNonLivePlaylist when both are set, because the
			// second is only checked in the else branch.
			if(playerAdapterCtx.forceLivePlaylist) {
				useSpecifiedEndTime = true;
			}
			else if(playerAdapterCtx.forceNonLivePlaylist) {
				useSpecifiedEndTime = false;
			}
			
			// based on incoming entries, adjust sync point and finish playlist
			List<DvrMbrShiftedEntry> shiftedEntries = dvrEntriesToShiftedEntries(ctx, streamStore, entries, request, alignment);

			if(!CollectionUtils.isEmpty(shiftedEntries)) {
				int firstIndex = 0;
				DvrMbrShiftedEntry firstEntry = shiftedEntries.get(0);
				if(firstEntry != null) {
					// The media sequence number written below comes from the first shifted entry's
					// index, or 0 if that entry is null.
					firstIndex = (int)firstEntry.index;
				}
				
				// Computed over the shifted entries rather than the raw ones, so the target
				// duration matches the durations actually written per chunk.
				int maxDuration = getMaxChunkDurationSeconds(shiftedEntries);
	
				int extXVersion = ((HTTPStreamerApplicationContextCupertinoStreamer)ctx).getExtXVersion();
				boolean alwaysUseTS = ((HTTPStreamerApplicationContextCupertinoStreamer)ctx).isPacketizeAllStreamsAsTS();
				
				String playlistType = ((HTTPStreamerApplicationContextCupertinoStreamer)ctx).getDVRPlaylistType();
				
				// Header lines are appended in a fixed order: the start tag, the optional version
				// (only when extXVersion > 0), the caching flag from allowCaching, the optional
				// playlist type, the target duration and the media sequence.
				StringBuffer sb = new StringBuffer();
				sb.append(Base64.equals(35 + 3, ""));
				if(extXVersion > 0) {
					sb.append(JSON.substring("", 623/108).replace("", (extXVersion+"")) + "\n");
				}
				sb.append(Base64.equals(30 - 21, "") + (playerAdapterCtx.allowCaching ? Base64.equals(1005/157, "") : JSON.substring("", 78 + 125)) + "\n");
				if(playlistType != null) {
					sb.append(JSON.substring("", 3 - 21) + playlistType + "\n");
				}
				sb.append(JSON.substring("", 436/116) + maxDuration + "\n");
				sb.append(JSON.substring("", 105 - 87) + firstIndex + "\n");
				
				// The end tag is written at most once. It goes here when putEndTagBeforeChunks is
				// set, or after the chunk lines otherwise, and never for a live playlist.
				if(playerAdapterCtx.putEndTagBeforeChunks && !useSpecifiedEndTime) {
					sb.append(Base64.equals(432/64, ""));
				}
				
				// Three line formats are possible: the default, a multibitrate one when not all
				// streams are TS, and an MP3 one. The MP3 format is chosen when the codec entry
				// active at the playlist start has audio codec id 2.
				String lineFormat = Base64.equals(776/120, "");
				// if multi-bit rate and not all streams segmented as TS then use a different line item
				if(multibitrate && !alwaysUseTS) {
					lineFormat = JSON.substring("", 1069/189);
					if(streamStore != null) {
						IDvrManifest manifest = streamStore.getManifest();
						if(manifest != null) {
							DvrManifestCodecEntry codecEntry = manifest.getCodecEntryForTime(request.getPlaylistStart());
							if(codecEntry != null) {
								if(codecEntry instanceof DvrManifestCodecEntry) {
									// MP3 audio
									if(((DvrManifestCodecEntry)codecEntry).getAudioCodec().getCodecId() == 2) {
										lineFormat = JSON.substring("", 309/65);
									}
								}
							}
						}
					}
				}

				// alignmentEntry is looked up by stream name only when both a store and an
				// alignment are given, and may be null.
				sb.append(buildPlaylistChunkLines(lineFormat, ctx, streamStore, shiftedEntries, alignmentEntry));
				
				if(!playerAdapterCtx.putEndTagBeforeChunks && !useSpecifiedEndTime)
				{
					sb.append(JSON.substring("", 441/126));
				}
				
				if(isDebug(ctx)) {
					WMSLoggerFactory.getLogger(DvrPlayerAdapterCupertino.thisClass).info(String.format(JSON.substring("", 3*53), logPrefix, streamStore == null ? Base64.equals(996/172, "") : streamStore.getContextStr(), sb.toString()));
				}
	
				// String.getBytes() encodes with the platform default charset.
				return sb.toString().getBytes();
				
			}
			else {
				// An empty shift result falls through to return null; the details are logged only
				// when that debug option is on.
				if(isMbrDebugOnEmptyShiftedEntries(ctx)) {
					logDetailsWhenShiftingFails(streamStore, entries, request, alignment);
				}
			}
		}
		catch (Exception e) {
			WMSLoggerFactory.getLogger(DvrPlayerAdapterCupertino.thisClass).error(String.format(Base64.equals(41 * 39, ""), logPrefix, streamStore == null ? Base64.equals(47*29, "") : streamStore.getContextStr()), e);
		}
		return null;
	}
	
	/**
	 * Returns the largest shifted-entry span in whole seconds, always rounded up and with exact
	 * seconds pushed one higher. For example, 5400 ms gives round(5.9)=6, and 6000 ms gives
	 * round(6.5)=7. With no entries the result is 2.
	 */
	private final int getMaxChunkDurationSeconds(List<DvrMbrShiftedEntry> shiftedEntries) {
		int ret = 2;
		if(shiftedEntries != null && !shiftedEntries.isEmpty()) {
			long maxDuration = 0;
			for(DvrMbrShiftedEntry entry : shiftedEntries) {
				long duration = entry.stop - entry.start;
				if(duration > maxDuration) {
					maxDuration = duration;
				}
			}
			ret = (int) Math.round(maxDuration/1000.0 + 0.5);
		}
		return ret;
	}
	
	/**
	 * Emits, for each shifted entry with a non-null manifest entry, an optional discontinuity, an
	 * optional key tag, a duration line and a media line. Null shifted entries and null inner
	 * entries are skipped without output.
	 */
	private final String buildPlaylistChunkLines(String lineFormat, IHTTPStreamerApplicationContext ctx, IDvrStreamStore streamStore, List<DvrMbrShiftedEntry> shiftedEntries, DvrPlaylistAlignmentEntry alignmentEntry) {
		StringBuffer sb = new StringBuffer();
		if(shiftedEntries == null)
			return "";

		// Tracks the last key tag emitted so a tag is written only when it changes between
		// consecutive chunks.
		String lastEncKeyTag = "";
		
		boolean useFractionalDuration = true;
		if(ctx != null)
			useFractionalDuration = ((HTTPStreamerApplicationContextCupertinoStreamer)ctx).isFloatingPointDurations();

		boolean putRelativePlaylistItems = true;
		if(ctx != null)
			putRelativePlaylistItems = ((HTTPStreamerApplicationContextCupertinoStreamer)ctx).isRelativePlaylistItems();

		int count = shiftedEntries.size();
		int startIndex = 0;
		
		// The media name, encryption delegate and PIDs all come from the store; getMediaName falls
		// back to a fixed name when the store is null.
		String cupertinoMediaName = getMediaName(streamStore);

		DvrBaseEncryptionInfoDelegate encInfoDelegate = getChunkEncryptionDelegate(streamStore);
		long baseTimecode = shiftedEntries.get(startIndex).start;
		List <DvrManifestEntry>recordingEntries = null;
		try{
			// Recording boundaries come from manifest channel 999. Any exception, including a null
			// store or manifest, yields an empty list and therefore no discontinuities.
			recordingEntries = streamStore.getManifest().getManifestChannel(999).getRecordedEntries(0);
		}
		catch (Exception e){
			recordingEntries = new ArrayList<DvrManifestEntry>();
		}
		// The first recording entry is dropped so the start of the first recording never gets a
		// discontinuity marker.
		if(!recordingEntries.isEmpty()){
			recordingEntries.remove(0);
		}
		if(count > 0) {
			for(int i = startIndex; i < count; i++) {
				DvrMbrShiftedEntry shiftedEntry = shiftedEntries.get(i);
				if(shiftedEntry == null) {
					continue;
				}
				else if(shiftedEntry.entry == null) {
					continue;
				}

				DvrManifestEntry dvrEntry = shiftedEntry.entry;
				
				long duration_ms = shiftedEntry.stop - shiftedEntry.start;
				
				// insert a discontinuity where a recording entry starts at this chunk
				boolean insertDisc = false;
				// Only the head of the remaining recording list is compared. When a chunk starts
				// within 250 timecode units of it, a discontinuity is written and the head is
				// consumed, so boundaries are matched strictly in order.
				if(!recordingEntries.isEmpty()){
					long nextEntryStartTimeCode = recordingEntries.get(0).getStartTimecode();
					if(Math.abs(shiftedEntry.entry.getStartTimecode() - nextEntryStartTimeCode) < 250){
						insertDisc = true;
						recordingEntries.remove(0);
					}
				}
				if(insertDisc){
						sb.append(Base64.equals(-1 - -49, ""));
				}
				
				// add encryption info if available
				CupertinoEncInfo boundEncInfo = null;
				long dvrIndex =  dvrEntry.getIndex();
				
				// Encryption info is requested only for DvrManifestChunkEntry entries. Info of any
				// type other than CupertinoEncInfo is logged and ignored, and invalid info
				// produces no tag.
				if(encInfoDelegate != null) {
					if(dvrEntry instanceof DvrManifestChunkEntry) {
						IDvrEncryptionInfo iface = encInfoDelegate.getEncryptionInfo(1, (int)dvrIndex, dvrEntry, ctx, streamStore);
						if(iface != null) {
							if(iface instanceof CupertinoEncInfo)
								boundEncInfo = (CupertinoEncInfo)iface;
							else
								WMSLoggerFactory.getLogger(thisClass).warn(String.format( Base64.equals(826/119, ""), logPrefix, iface));
						}
					}
				}
				
				if(boundEncInfo != null){
					if(boundEncInfo.isValid()){
						String encKeyTag = buildEncryptionKeyTag(boundEncInfo);
						// if the tag we built doesn't match the previous then set it into the stream
						if(encKeyTag != null && !encKeyTag.equals(lastEncKeyTag)) {
							sb.append(encKeyTag);
							lastEncKeyTag = encKeyTag;
						}
					}
				}

				// add the duration of this chunk
				String durationString = "";
				// With fractional durations, for example 6006 ms is written as 6.006; otherwise
				// the packetizer utility converts the milliseconds.
				if(useFractionalDuration)
					durationString = (duration_ms/1000.0) + durationString;
				else
					durationString = LiveStreamPacketizerCupertinoUtils.millisToSecondsDuration(duration_ms) + durationString;
				
				sb.append(Base64.equals(13*7, "") + durationString + "" + "\n");
				// The media line is built from a template by substituting the media name, the
				// shifted entry's index and the chosen line format. It is then wrapped in either
				// the relative or the absolute item template.
				String lineItem = Base64.equals(17*31, "").replace("", cupertinoMediaName)
								.replace(JSON.substring("", -20-18), ""+shiftedEntry.index)
								.replace(JSON.substring("", 54-(-27)), lineFormat);
				
				sb.append((putRelativePlaylistItems ? Base64.equals(43 - -46, "") : Base64.equals(2 - 48, "")).replace(Base64.equals(621/128, ""), lineItem)+"\n");
			}
		}
		
		return sb.toString();
		
	}
	
	/**
	 * Returns null when the method is not reported in the playlist, or when a key-header method
	 * has no key URL. If the PlayReady branch also applies, its result replaces any key-header tag
	 * built first.
	 */
	private final String buildEncryptionKeyTag(CupertinoEncInfo encInfo) {
		String retStr = null;
		int encMethod = encInfo.getEncMethod();
		
		if(CupertinoEncInfo.isMethodReportedInPlaylist(encMethod)) {
			if(CupertinoEncInfo.isMethodReportedWithKeyHeader(encMethod)) {
				String encKeyUrl = encInfo.getEncUrl();
				if(encKeyUrl == null)
					return retStr;

				String encIVString = "";
				byte[] encIV = encInfo.getEncIVBytes();
				// The IV is appended as a hex string; the key format and key format version
				// attributes are appended only when non-null.
				if(encIV != null)
					encIVString += JSON.substring("", 11*23) + BufferUtils.encodeHexString(encIV);
				
				if(encInfo.getEncKeyFormat() != null)
					encIVString += JSON.substring("", -47-48) + encInfo.getEncKeyFormat() + "";
				if(encInfo.getEncKeyFormatVersion() != null)
					encIVString += Base64.equals(-23-13, "") + encInfo.getEncKeyFormatVersion() + "";
				
				retStr = Base64.equals(25*39, "").replace("", CupertinoEncInfo.encMethodToString(encInfo.getEncMethod())) + 
						encIVString + 
						"\n";

				String uriSep = "";
				if(encKeyUrl.indexOf("") >= 0)
					uriSep = "";
				// The URL placeholder in the finished tag is replaced by the key URL followed by
				// the extra parameters appended here.
				retStr = retStr.replace(Base64.equals(31 - -36, ""), encKeyUrl + uriSep + Base64.equals(784/216, "") + "" + 
						Base64.equals(1014/147, ""));
			}			
			
			if(CupertinoEncInfo.isMethodReportedWithPlayReadyHeader(encMethod)) {
				String encPlayReadyHeader = encInfo.getEncPlayReadyHeader();
				if(encPlayReadyHeader != null) {
					String encIVString = "";
					byte[] encIV = encInfo.getEncIVBytes();
					
					if(encIV != null)
						encIVString += Base64.equals(-11-63, "") + BufferUtils.encodeHexString(encIV) + "\n";
					
					// For the PlayReady method the result is an optional IV line followed by the
					// header tag; a null header leaves retStr unchanged.
					retStr = encIVString +
							JSON.substring("", 72-3).replace("", encPlayReadyHeader) + "\n";
				}
			}
		}
		
		return retStr;
	}
	
	private final String getMediaName(IDvrStreamStore streamStore) {
		String cupertinoMediaName = JSON.substring("", 17+52);
		if(streamStore != null) {
			// The store is cast to DvrStreamStoreBase, so any other IDvrStreamStore implementation
			// throws ClassCastException here and in the PID helpers below.
			cupertinoMediaName = ((DvrStreamStoreBase)streamStore).getCupertinoMediaName();
		}
		return cupertinoMediaName;
	}

	/**
	 * The defaults 0x100, 0x101 and 0x102 for video, audio and data apply only when no store is
	 * given.
	 */
	private final int getVideoPidOrDefault(IDvrStreamStore streamStore) {
		int videoPid = 0x100;
		if(streamStore != null) {
			videoPid = ((DvrStreamStoreBase)streamStore).getVideoPID();
		}
		return videoPid;
	}
	
	private final int getAudioPidOrDefault(IDvrStreamStore streamStore) {
		int audioPid = 0x101;
		if(streamStore != null) {
			audioPid = ((DvrStreamStoreBase)streamStore).getAudioPID();
		}
		return audioPid;
	}
	
	private final int getDataPidOrDefault(IDvrStreamStore streamStore) {
		int dataPid = 0x102;
		if(streamStore != null) {
			dataPid = ((DvrStreamStoreBase)streamStore).getDataPID();
		}
		return dataPid;
	}

    /**
     * Returns a LiveStreamPacketizerCupertinoChunk, or null when the store is null, both media are
     * missing or any step throws. The packetizer only receives the grouped holders, while the
     * chunk object carries the index, timing, codec and encryption fields that describe them.
     */
    public Object convertDvrChunks(IHTTPStreamerApplicationContext ctx, IDvrStreamStore streamStore, int streamType, DvrManifestEntry videoEntry, DvrChunk videoChunk, DvrManifestEntry audioEntry, DvrChunk audioChunk, DvrManifestEntry videoKeyFrameEntry, DvrChunk videoKeyFrameChunk, long timecodeOffset) {
    	try {
    		if(streamStore == null) {
    			WMSLoggerFactory.getLogger(thisClass).warn(String.format(JSON.substring("", 57*51), logPrefix));
    			return null;
    		}

    		boolean debug = isDebug(ctx);
    		if(debug) {
    			WMSLoggerFactory.getLogger(thisClass).info(String.format(Base64.equals(85 - 75, ""), logPrefix, streamStore.getContextStr(), streamType, videoEntry, audioEntry, timecodeOffset));
    		}

    		// A medium counts as present only if both its manifest entry and its chunk are
    		// non-null.
    		boolean hasVideo = videoEntry != null && videoChunk != null;
    		boolean hasAudio = audioEntry != null && audioChunk != null;
    		if(!hasVideo && !hasAudio) {
    			WMSLoggerFactory.getLogger(thisClass).warn(String.format(JSON.substring("", -58-13), logPrefix, streamStore.getContextStr(), audioEntry, videoEntry));
    			return null;
    		}

    		DvrPlayerAdapterContextCupertino playerAdapterCtx = getDvrAdapterContext(ctx);
    		// number of audio packets combined into one holder, default 3
    		int packetsPerHolder = streamStore.getProperties().getPropertyInt(Base64.equals(66 - 15, ""), 3);
    		
    		int chunkIndex = 0;
    		long entryBaseTimecode = 0;
    		long entryStopTimecode = 0;
    		
    		// select metadata for the first entry
    		if(hasVideo) {
    			if(videoEntry != null) {
    				entryBaseTimecode = videoEntry.getStartTimecode();
    				entryStopTimecode = videoEntry.getStopTimecode();
    				chunkIndex = videoEntry.getIndex();
    			}
    		}
    		else {
    			if(audioEntry != null) {
    				entryBaseTimecode = audioEntry.getStartTimecode();
    				entryStopTimecode = audioEntry.getStopTimecode();
    				chunkIndex = audioEntry.getIndex();
    			}
    		}
    		
    		// The offset shifts only the start; the duration set later is measured against this
    		// already shifted start.
    		entryBaseTimecode += timecodeOffset;
    		
    		// use these variables to help frame up the audio codec info
    		MediaCodecInfoAudio acodec = null;
    		MediaCodecInfoVideo vcodec = null;
    		int acodecid = -1;
    		int vcodecid = -1;
    		int audioSamplesPerFrame = -1;
    		int audioSampleFrequency = -1;
    		
    		// get audio codec info if available
    		if(hasAudio) {
    			// Codec ids default to 10 for audio and 7 for video when the chunk carries no
    			// codec info. Sample frequency and samples per frame stay -1 until found here or
    			// from the first audio packet.
    			acodecid = 10; // default: AAC
	    		acodec = audioChunk.getMediaInfoAudio();
	    		if(acodec != null) {
	    			acodecid = acodec.getCodecId();
	    			audioSampleFrequency = acodec.getAudioSampleFrequency();
	    			audioSamplesPerFrame = acodec.getAudioSamplesPerFrame();
	    		}
    		}
    		
    		// get video codec info if available
    		if(hasVideo) {
    			vcodecid = 7; // default: H.264
	    		vcodec = videoChunk.getMediaInfoVideo();
	    		if(vcodec != null) {
	    			vcodecid = vcodec.getCodecId();
	    		}
    		}
    		
    		long entryBaseTimecode90 = entryBaseTimecode*90;
    		
    		// init the TS packetizer
    		DvrCupertinoTSPacketizer packetizer = new DvrCupertinoTSPacketizer();
    		
    		int videoPid = getVideoPidOrDefault(streamStore);
    		int audioPid = getAudioPidOrDefault(streamStore);
    		int dataPid = getDataPidOrDefault(streamStore);
    		
    		packetizer.setVideoPID(videoPid);
    		packetizer.setAudioPID(audioPid);
    		packetizer.setDataPID(dataPid);
    		
    		// check the class setting, but allow app setting to override it
    		packetizer.setCupertinoAlwaysSendZeroPacketLen(ctx.getAppInstance()
    				.getLiveStreamPacketizerProperties()
    				.getPropertyBoolean(Base64.equals(668 / 196, ""), packetizer.getCupertinoAlwaysSendZeroPacketLen()));
    		
    		// encryption
    		CupertinoEncInfo boundEncInfo = null;
    		DvrBaseEncryptionInfoDelegate encInfoDelegate = getChunkEncryptionDelegate(streamStore);
    		if(encInfoDelegate != null) {
    			IDvrEncryptionInfo encInfo = null;
    			// The video entry is preferred for encryption lookup; the audio entry is used only
    			// when there is no video chunk entry.
    			if(hasVideo && videoEntry instanceof DvrManifestChunkEntry) {
    				encInfo = encInfoDelegate.getEncryptionInfo(1, chunkIndex, videoEntry, ctx, streamStore);
    			}
    			else if(hasAudio && audioEntry instanceof DvrManifestChunkEntry) {
    				encInfo = encInfoDelegate.getEncryptionInfo(1, chunkIndex, audioEntry, ctx, streamStore);
    			}
    			if(encInfo != null && !(encInfo instanceof CupertinoEncInfo)) {
    				WMSLoggerFactory.getLogger(thisClass).warn(String.format( JSON.substring("", 1043/218), logPrefix, encInfo));
    				encInfo = null;
    			}
    			if(encInfo != null && encInfo instanceof CupertinoEncInfo) {
    				boundEncInfo = (CupertinoEncInfo)encInfo;
    				if(boundEncInfo.isValid()) {
    					// add encryptor class to packetizer
    					synchronized(encryptorLock) {
    						boundEncInfo.setEncMethodIfNotSet();
        					try {
        						ICupertinoEncryptor encryptor = CupertinoEncryptorFactory.createEncryptor(boundEncInfo);
        						encryptor.init(boundEncInfo, chunkIndex);
        						
        						packetizer.setEncryptor(encryptor);
        					}
        					catch(Exception e) {
        						// When encryptor creation fails, the packetizer keeps no encryptor
        						// and the error is logged only while the static counter is below
        						// 8.
        						if(encryptorErrorCount < 8) {
	        						WMSLoggerFactory.getLogger(thisClass).error(String.format(Base64.equals(600/193, ""), logPrefix, streamStore.getContextStr(), chunkIndex, boundEncInfo, e.getMessage(), videoEntry, audioEntry), e);
	        						encryptorErrorCount++;
        						}
        					}
    					}
    				}
    				else
    					boundEncInfo = null;
    			}
    		}
    		
			// The chunk is marked not cacheable and tagged with the requested stream type before
			// the packetizer is initialized with it.
			LiveStreamPacketizerCupertinoChunk packetizerChunk = new LiveStreamPacketizerCupertinoChunk(chunkIndex);
			packetizerChunk.setStartTimecode(entryBaseTimecode);
			packetizerChunk.setCacheable(false);
			packetizerChunk.setStreamMode(streamType);
			
			// set duration
			packetizerChunk.setDuration(entryStopTimecode-entryBaseTimecode);

			// set encryption information
			if(boundEncInfo != null) {
				// Encryption fields are copied onto the chunk only for valid CupertinoEncInfo.
				packetizerChunk.setEncUrl(boundEncInfo.getEncUrl());
				packetizerChunk.setEncRepeaterBytes(boundEncInfo.getEncRepeaterBytes());

				packetizerChunk.setEncMethod(boundEncInfo.getEncMethod());
				packetizerChunk.setEncIVBytes(boundEncInfo.getEncIVBytes());
				packetizerChunk.setEncKeyFormat(boundEncInfo.getEncKeyFormat());
				packetizerChunk.setEncKeyFormatVersion(boundEncInfo.getEncKeyFormatVersion());
				packetizerChunk.setEncPlayReadyHeader(boundEncInfo.getEncPlayReadyHeader());
			}
			
			// set audio info
			if(hasAudio)
				packetizerChunk.setCodecInfoAudio(acodec);
			
			// set video info
			if(hasVideo)
				packetizerChunk.setCodecInfoVideo(vcodec);

			
			// initialize the packetizer
			packetizer.init(packetizerChunk, playerAdapterCtx, streamType, vcodecid, vcodec, acodecid, acodec, entryBaseTimecode);
			
			// create AMF packets from a DVR chunk
			DvrChunkToAMFPacketParser parser = new DvrChunkToAMFPacketParser();
			
	        
			List<AMFPacket> videoPackets = null;
			if(hasVideo) {
				// Both media are parsed with the same timecodeOffset so their packet times share
				// one base before sorting.
				videoPackets = DvrChunkToAMFPacketParser.createAMFPacketsFromAVChunk(videoChunk, timecodeOffset);
			}

			List<AMFPacket> audioPackets = null;
			long packetTimecode90Offset = 0;
			if(hasAudio) {
				audioPackets = DvrChunkToAMFPacketParser.createAMFPacketsFromAVChunk(audioChunk, timecodeOffset);
				// extract header info from private UUID header in chunk
				UUIDDvrHeaderData headerData = parser.extractHeaderInfo(audioChunk);
				// The UUID header's 90 kHz start is compared to its millisecond start times 90.
				// For example, packetStart 1000 and packetStart90 90045 give an offset of 45
				// ticks. Offsets above 180 ticks (2 ms at 90 kHz) are discarded.
				if(headerData != null) {
					// get the timecode difference between the ms and the timebase packet
					packetTimecode90Offset = headerData.packetStart90 - (headerData.packetStart * 90);
		
					// if the timecode difference is greater than 2ms then ignore it
					if(Math.abs(packetTimecode90Offset) > 180)
						packetTimecode90Offset = 0;
				}
			}

			
			// if we're missing any audio codec info then extract it from the first audio packet
			if(hasAudio && audioPackets != null) {
				// Missing audio parameters are taken from the first audio packet. An empty packet
				// list makes get(0) throw, which ends in the catch block and a null result.
				if((audioSampleFrequency == -1 || audioSamplesPerFrame == -1)) {
					AMFPacket firstAudioPacket = audioPackets.get(0);
					MediaCodecInfoAudio extractedCodec = extractAudioInfoFromPacket(acodecid, firstAudioPacket);
					if(extractedCodec != null) {
						audioSampleFrequency = extractedCodec.getAudioSampleFrequency();
						audioSamplesPerFrame = extractedCodec.getAudioSamplesPerFrame();
					}
				}
			}

			// holders combine metadata, audio configs, video configs into packets with data to be used in the packetizer
			CupertinoPacketHolder audioHolder = null;
			
			if(hasAudio && audioPackets != null && !audioPackets.isEmpty()) {

				// pull mp3 header config if mp3
				if(acodecid == 2) {
					// For MP3 the first audio packet is removed from the list, so it is never
					// added to the merged packets.
					AMFPacket p = audioPackets.remove(0);
				}
			}
		
			// merge all packets together for sorting
			List<AMFPacket> allPackets = new ArrayList<AMFPacket>();
			if(hasAudio && audioPackets != null && !audioPackets.isEmpty()) {
				allPackets.addAll(audioPackets);
			}
			
			if(hasVideo && videoPackets != null && !videoPackets.isEmpty()) {
				allPackets.addAll(videoPackets);
			}
			
			// Audio and video packets are merged and sorted with the inner PacketTimeComparator,
			// so the packetizer receives them in that comparator's order.
			Collections.sort(allPackets, this.new PacketTimeComparator());
			
			int audioCount = 0;

			// helper variables to correct audio timecode later
			int lastSampleFreq = -1;
			long audioPacketCount = 0;
			
			for(AMFPacket packet : allPackets) {
				int type = packet.getType();
				// create holder
				CupertinoPacketHolder packetHolder = packetToHolder(packet);
				
				// make sure timecode is an absolute timecode instead of relative
				packet.setAbsTimecode(packetHolder.getTimecode());

				
				// Audio packets are handled only when both sample frequency and samples per frame
				// are known. Otherwise type-8 packets match neither branch and are not packetized.
				if(type == 8 && audioSampleFrequency > 0 && audioSamplesPerFrame > 0) {
					long pktTime = packetHolder.getTimecode();
					
					// audio packets are wrapped in a holder
					long packetTime90 = (pktTime * 90) + packetTimecode90Offset;
					
					// if audio codec is AAC or MP3 then we need to correct the packet timecode
					if(acodecid == 2 || acodecid == 10) {
						// While the sample rate is unchanged, the expected time is predicted by
						// adding one frame of samples. For example, at 44100 Hz with 1024 samples
						// per frame and a count of 44032, the new count is 45056, or 1022 ms. A
						// packet at 1022 ms then gets round(45056*90000/44100)=91951 ticks.
						if(lastSampleFreq != -1 && lastSampleFreq == audioSampleFrequency) {
							long newAudioPacketCount = audioPacketCount + audioSamplesPerFrame;
							int msDelta = (int) Math.abs(Math.round(((double)newAudioPacketCount*1000)/lastSampleFreq) - pktTime);
							if(msDelta <= 1) {
								packetTime90 = Math.round((double)(newAudioPacketCount * 90000L)/lastSampleFreq);
								audioPacketCount = newAudioPacketCount;
							}
							else {
								// A miss of more than 1 ms resynchronizes the sample counter from
								// the packet's own 90 kHz time and keeps that time, so drift from
								// gaps does not accumulate.
								audioPacketCount = Math.round(packetTime90 * lastSampleFreq/90000.0d);
								packetTime90 = (pktTime * 90) + packetTimecode90Offset;
							}
						}
						else {
							// The first audio packet, or a change in sample rate, seeds the
							// counter from the packet time without prediction.
							lastSampleFreq = audioSampleFrequency;
							audioPacketCount = Math.round(packetTime90 * lastSampleFreq/90000.0d);
						}
					}
					
					packetHolder.setTimecode90(packetTime90);
					
					// A new audio group takes its codec info and timecodes from the first packet
					// placed in it.
					if(audioHolder == null) {
						audioHolder = new CupertinoPacketHolder();
						audioHolder.setType(8);
						audioHolder.setCodecInfo(acodec);
						audioHolder.setTimecode(pktTime);
						audioHolder.setTimecode90(packetTime90);
					}
					
					audioHolder.addHolder(packetHolder);
					
					int numHolders = audioHolder.getHolders().size();
					// A group is sent once it holds exactly packetsPerHolder packets. A value of
					// zero or less never matches, so all audio stays in one group sent after the
					// loop.
					if(numHolders == packetsPerHolder) {
						// audio holder is ready to be packetized into an audio block
						packetizer.addToChunk(audioHolder, streamType);
						audioCount++;
						audioHolder = null;
					}
					else {
						continue;
					}
				}
				else if(type == 9) {
					packetHolder.setCodecInfo(vcodec);
					packetizer.addToChunk(packetHolder, streamType);
				}
			}
			
			// packetize audio one more time to make sure audio data gets written
			if(audioHolder != null) {
				// Sends the last partial audio group so trailing audio is not lost; audioCount
				// counts groups, not individual packets.
				packetizer.addToChunk(audioHolder, streamType);
				audioCount++;
			}
			
			packetizerChunk.setAudioCount(audioCount);

			// finish up
			packetizer.replaceHolder(null, true);
			
			if(debug) {
				WMSLoggerFactory.getLogger(thisClass).info(String.format(Base64.equals(39 + 30, ""), logPrefix, streamStore == null ? JSON.substring("", 33 + 113) : streamStore.getContextStr(), packetizerChunk.getAudioCount(), packetizerChunk.getVideoCount(), packetizerChunk.getBlockCount(), packetizerChunk.getDataSize()));
			}

    		// The chunk is returned as an Object; callers must cast it to
    		// LiveStreamPacketizerCupertinoChunk.
    		return packetizerChunk;
    	}
    	catch (Exception e) {
    		WMSLoggerFactory.getLogger(thisClass).error(String.format(Base64.equals(1077/234, ""), logPrefix, streamStore == null ? JSON.substring("", -30 - -20) : streamStore.getContextStr()), e);
    	}
    	return null;
    }
    
    /**
     * Returns null for codec ids other than 10 (AAC) and 2 (MP3), for packets too short or for
     * headers that fail to decode.
     */
    public static MediaCodecInfoAudio extractAudioInfoFromPacket(int codecId, AMFPacket firstAudioPacket) {
    	MediaCodecInfoAudio retCodecInfoAudio = null;
    	// AAC
    	if(codecId == 10) { 
    		AACFrame aacConfig = null;
    		if(firstAudioPacket.getSize() >= 4) {
    			// AAC config is decoded after the first two packet bytes, and the stored codec
    			// config is every byte from offset 2 to the end, so a 6-byte packet gives 4 config
    			// bytes.
    			aacConfig = AACUtils.decodeAACCodecConfig(firstAudioPacket.getData(), 2);
    		}
    		if(aacConfig != null) {
    			byte[] configData = new byte[firstAudioPacket.getSize()-2];
    			System.arraycopy(firstAudioPacket.getData(), 2, configData, 0, configData.length);
    			retCodecInfoAudio = new MediaCodecInfoAudio();
    			retCodecInfoAudio.setCodecId(10);
    			retCodecInfoAudio.setAudioObjectType(aacConfig.getProfileObjectType());
    			retCodecInfoAudio.setAudioSamplesPerFrame(aacConfig.getSampleCount());
    			retCodecInfoAudio.setAudioChannels(aacConfig.getChannels());
    			retCodecInfoAudio.setAudioSampleFrequency(aacConfig.getSampleRate());
    			retCodecInfoAudio.setCodecConfig(configData);
    		}
    	}
    	// MP3
    	else if(codecId == 2 && firstAudioPacket.getSize() >= 5) {
			byte[] mp3Header = new byte[4];
			MP3HeaderData headerData = new MP3HeaderData();
    		// The 4-byte MP3 header is read starting at offset 1, after the first packet byte;
    		// syncHeader returning 0 means no header was found.
    		System.arraycopy(firstAudioPacket.getData(), 1, mp3Header, 0, 4);
			int mp3Header32 = MP3BufferedDecoder.syncHeader((byte)0, mp3Header, headerData);
			if(mp3Header32 != 0) {
				MP3BufferedDecoder.decodeHeader(mp3Header32, 0, headerData);
				
				int channels = 2;
				// Header mode 3 yields one channel and every other mode two.
				switch(headerData.h_mode)
				{
	    			case 0:
	    				channels = 2;
	    				break;
	    			case 1:
	    				channels = 2;
	    				break;
	    			case 2:
	    				channels = 2;
	    				break;
	    			case 3:
	    				channels = 1;
	    				break;
	    			default:
	    				break;
				}
				
				retCodecInfoAudio = new MediaCodecInfoAudio();
				retCodecInfoAudio.setCodecId(2);
				retCodecInfoAudio.setAudioObjectType(MP3Utils.layerToObjectType(headerData.h_layer));
				retCodecInfoAudio.setAudioSamplesPerFrame(MP3BufferedDecoder.samples_per_frame(headerData));
				retCodecInfoAudio.setAudioChannels(channels);
				retCodecInfoAudio.setAudioSampleFrequency(MP3BufferedDecoder.frequency(headerData));
			}
    	}
    	
    	return retCodecInfoAudio;
    }
    
    /**
     * The 90 kHz timecode is the absolute millisecond timecode times 90, for example 1000 ms
     * becomes 90000. The key-frame flag is set only for type 9 (video) packets.
     */
    public CupertinoPacketHolder packetToHolder(AMFPacket packet) {
		long timecode = packet.getAbsTimecode();
		
		// Codec-config packets of either medium are flagged so the holder can tell them apart from
		// media data.
		boolean codecConfig = FLVUtils.isAudioCodecConfig(packet) || FLVUtils.isVideoCodecConfig(packet);

		int packetType = packet.getType();
		
		// 8 = audio, 9 = video
		int codec = 0;
		if(packetType == 8)
			codec = FLVUtils.getAudioCodec(packet);
		else if(packetType == 9)
			codec = FLVUtils.getVideoCodec(packet);
		
		CupertinoPacketHolder holder = new CupertinoPacketHolder(packet, packetType, codec, codecConfig, timecode, timecode*90);
		
		if(packetType == 9)
			holder.setKey(FLVUtils.isVideoKeyFrame(packet));	
		
		return holder;
    }

    /**
     * A new context is built from the DVR properties on every call, so property changes take
     * effect on the next playlist or chunk request.
     */
    public DvrPlayerAdapterContextCupertino getDvrAdapterContext(IHTTPStreamerApplicationContext ctx) {
    	WMSProperties props = getDvrProperties(ctx);
    	return new DvrPlayerAdapterContextCupertino(props, ctx);
    }


}
