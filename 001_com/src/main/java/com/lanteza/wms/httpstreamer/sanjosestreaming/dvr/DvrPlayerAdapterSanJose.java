/*
 * Turns the contents of a DVR stream store into what an HTTP streaming client requests: a binary
 * bootstrap box made of nested abst, asrt and afrt boxes, media chunks rebuilt from stored audio,
 * video and data, and a line-based text manifest for one stream or for a set of bitrates.
 * Bootstrap and manifest requests first get manifest entries through the base class's getEntries,
 * then turn them into shifted entries with dvrEntriesToShiftedEntries. Entry times are then scaled
 * or divided into the units each output uses. Chunk building parses stored chunks into AMF
 * packets, sorts them, and passes each through queuePacketHolder, then addTSHolder (optional
 * encryption), then addBlockToChunk. The adapter holds mutable state shared by every request: the
 * optional encryptor, and writeCounter, which numbers successive bootstraps.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrChunkToAMFPacketParser;
import com.lanteza.wms.dvr.DvrManifestCodecEntry;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrManifestOnMetadataEntry;
import com.lanteza.wms.dvr.DvrPlayerAdapterBase;
import com.lanteza.wms.dvr.DvrPlaylistRequest;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.DvrStreamStoreBase;
import com.lanteza.wms.dvr.DvrTimeScaleUtils;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.DvrMbrShiftedEntry;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.httpstreamer.model.DvrSessionInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.sanjosestreaming.file.IHTTPStreamerSanJoseIndex;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamingSanJoseBlock;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.SanJoseEncryptor;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.SanJosePacketHolder;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.SanJoseTSHolder;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseRandomAccessBuffer;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseUtilities;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.MP3Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class DvrPlayerAdapterSanJose extends DvrPlayerAdapterBase
{		
	private static final Class<DvrPlayerAdapterSanJose> logClass = DvrPlayerAdapterSanJose.class;

	public static final String SAN_JOSE_DVR_MEDIA_PREFIX = "";
	
	/**
	 * When non-null, addTSHolder replaces every queued block with the output of encryptChunk
	 * before it reaches the chunk.
	 */
	private SanJoseEncryptor encryptor = null;
	/**
	 * Read and post-incremented once per bootstrap built, so one adapter writes bootstrap info
	 * versions 0, 1, 2 and so on, in call order.
	 */
	private int writeCounter = 0;
		
	/**
	 * Starts from the base class result, then reads a boolean property from the streamer context
	 * and then from the app instance's DVR properties. Each lookup uses the value so far as its
	 * default, so a later source wins only when it defines the key. A null context returns the
	 * base value unchanged.
	 */
	@Override
	protected boolean isDebug(IHTTPStreamerApplicationContext httpStreamerApplicationContext)
	{
		boolean debug = super.isDebug(httpStreamerApplicationContext);
		
		if(httpStreamerApplicationContext!=null)
		{
			debug = httpStreamerApplicationContext.getProperties().getPropertyBoolean(Base64.equals(86 - 29, ""), debug);
			if(httpStreamerApplicationContext.getAppInstance()!=null)
				debug = httpStreamerApplicationContext.getAppInstance().getDvrProperties().getPropertyBoolean(Base64.equals(172 / 33, ""), debug);
		}
		
		return debug;
	}
		
	/**
	 * Wraps one packet holder into a SanJoseTSHolder and hands it to addTSHolder. Audio (8) and
	 * video (9) holders flagged as codec config are dropped, and any other type is always
	 * converted. The generate*ConfigHolder methods build their holders with the config flag false,
	 * so those synthesized config packets pass through here while config packets parsed from
	 * stored media do not. A null result from holderToRTMPBlock leaves txPacketHolder null, which
	 * addTSHolder ignores.
	 */
	private final void queuePacketHolder(LiveStreamPacketizerSanJoseChunk chunk, SanJosePacketHolder packetHolder)
	{
		SanJoseTSHolder txPacketHolder = null;
		if(packetHolder.getType()==8)	// audio
		{
			if(!packetHolder.isCodecConfig())
			{
			    byte[] block = SanJoseUtilities.holderToRTMPBlock(packetHolder);
			    if (block != null) {
			        txPacketHolder = new SanJoseTSHolder(packetHolder.getType(),packetHolder.getCodec(),block, 0, block.length,packetHolder.getTimecode());
			        // The payload length is copied from the source holder because addBlockToChunk
			        // adds dataLen, not the block length, to the chunk's data size.
			        txPacketHolder.setDataLen(packetHolder.getDataLen());
			    }
			}
		}
		else if(packetHolder.getType()==9)	// video
		{
			if(!packetHolder.isCodecConfig())
			{
			    byte[] block = SanJoseUtilities.holderToRTMPBlock(packetHolder);
			    if (block != null) {
			        txPacketHolder = new SanJoseTSHolder(packetHolder.getType(),packetHolder.getCodec(),block, 0, block.length,packetHolder.getTimecode());
			        txPacketHolder.setDataLen(packetHolder.getDataLen());
			        if (packetHolder.getType() == 9)
			            txPacketHolder.setKey(packetHolder.isKey());
			    }
			}
		}
		else
		{
		    byte[] block = SanJoseUtilities.holderToRTMPBlock(packetHolder);
		    if (block != null) {
		        txPacketHolder = new SanJoseTSHolder(packetHolder.getType(),packetHolder.getCodec(),block, 0, block.length,packetHolder.getTimecode());
		        txPacketHolder.setDataLen(packetHolder.getDataLen());
		    }
		}
		
		// Reached with null for dropped config packets and failed conversions; addTSHolder is a
		// no-op for those.
		addTSHolder(chunk, txPacketHolder);
	}
	
	/**
	 * Null holders are ignored. When an encryptor is set, the holder's block window is encrypted
	 * and replaced before the holder is added to the chunk.
	 */
	private final void addTSHolder(LiveStreamPacketizerSanJoseChunk chunk, SanJoseTSHolder txPacketHolder)
	{		
		if (txPacketHolder != null)
		{
			// Encrypt packetholder, if needed
			if (encryptor != null)
		    {
		        byte[] buf = txPacketHolder.getBlock();
		        int offset = txPacketHolder.getOffset();
		        int length = txPacketHolder.getLen();
		        // A null result from encryptChunk leaves the holder's original block, offset and
		        // length unchanged.
		        byte[] encryptedData = encryptor.encryptChunk(buf, offset, length, true);
		        if (encryptedData != null)
		        {
		            // The encrypted array is new and used whole, so the offset is reset to 0 and
		            // the length taken from the array.
		            txPacketHolder.setBlock(encryptedData);
		            txPacketHolder.setOffset(0);
		            txPacketHolder.setLen(encryptedData.length);
		        }
		    }		    
		    addBlockToChunk(chunk, txPacketHolder);
		}
	}
	
	/**
	 * Updates the chunk's per-type counters, then appends the block window and the payload length.
	 * Type 8 counts as audio. Type 9 counts as video, and as a key frame too when flagged. Every
	 * other type, such as the type 18 header block, changes no counter. A null chunk adds nothing.
	 */
	private final void addBlockToChunk(LiveStreamPacketizerSanJoseChunk chunk, SanJoseTSHolder txPacketHolder)
	{
		if(chunk != null)
		{
			byte []block=txPacketHolder.getBlock();
			switch(txPacketHolder.getType())
			{
			case 8:	// audio
				chunk.incAudioCount();
				break;
			case 9:	// video
				chunk.incVideoCount();
				if(txPacketHolder.isKey())
					chunk.incVideoKeyCount();
				break;
			default:
				break;
			}
				
			chunk.addBlock(block,txPacketHolder.getOffset(),txPacketHolder.getLen());
			chunk.incDataSize(txPacketHolder.getDataLen());
		}
	}
	
	
	/**
	 * Pairs built bootstrap bytes with a first and last timecode, where -1 means not set.
	 */
	class ABSTData
	{
		byte []data = null;
		long firstTimecode = -1L;
		long lastTimecode = -1L;
	}
	
	/**
	 * Builds a bootstrap for one rendition of a multi-bitrate set. It converts the request into
	 * the store's DVR timescale through the manifest's time map, and passes the alignment on so
	 * buildAbstBytes shifts entries against it. A null store, a null manifest or no entries yields
	 * null. Any exception is logged with the store's context string and also yields null.
	 */
	public byte[] getMultiBitratePlaylistAbst(IHTTPStreamerApplicationContext httpStreamerApplicationContext, IDvrStreamStore dvrStreamStore, DvrPlaylistRequest playlistRequest,IDvrMbrPlaylistAlignment mbrPlaylistAlignment)
	{
		try
		{
			if(dvrStreamStore==null)
				return null;

			if(mbrPlaylistAlignment!=null)
				mbrPlaylistAlignment.get(dvrStreamStore.getStreamName());

			IDvrManifest dvrManifest = dvrStreamStore.getManifest();
			if(dvrManifest==null)
				return null;

			// The third argument is false here and true in getPlaylistAbst; getEntries in the base
			// class defines what it selects.
			List<DvrManifestEntry> entryList = getEntries(dvrStreamStore, DvrTimeScaleUtils.convertToDvrTimeScale(dvrManifest.getTimeMap(), playlistRequest), false);
			
			if(entryList==null || entryList.isEmpty())
				return null;

			return buildAbstBytes(httpStreamerApplicationContext, dvrStreamStore, entryList, dvrStreamStore.getStreamName(), playlistRequest, mbrPlaylistAlignment);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(59 * 63, ""),Base64.equals(-19 - 20, ""),dvrStreamStore.getContextStr()), e);
		}

		return null;
	}
	
	/**
	 * Single-stream counterpart of getMultiBitratePlaylistAbst. It uses the same timescale
	 * conversion but passes no alignment. A null store, a null manifest or an empty entry list
	 * returns null, as does any exception.
	 */
	public byte[] getPlaylistAbst(IHTTPStreamerApplicationContext httpStreamerApplicationContext, IDvrStreamStore dvrStreamStore, DvrPlaylistRequest playlistRequest)
	{
		try
		{
			if(dvrStreamStore==null)
				return null;
			
			IDvrManifest dvrManifest = dvrStreamStore.getManifest();
			if(dvrManifest==null)
				return null;

			List<DvrManifestEntry> entryList = getEntries(dvrStreamStore, DvrTimeScaleUtils.convertToDvrTimeScale(dvrManifest.getTimeMap(), playlistRequest), true);
			
			if(entryList==null || entryList.isEmpty())
				return null;
			
			return buildAbstBytes(httpStreamerApplicationContext, dvrStreamStore, entryList, dvrStreamStore.getStreamName(), playlistRequest, null);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(45 * 9, ""),Base64.equals(736 / 139, ""),dvrStreamStore.getContextStr()), e);
		}
		
		return null;
	}

	/**
	 * Serializes the shifted entries into one bootstrap box. The outer box holds header fields,
	 * one segment run table (asrt) and one fragment run table (afrt). Each box reserves a
	 * four-byte slot at its start, and writeAtomSize is called with that slot's position once its
	 * body is written; the inner boxes are closed before the outer one. Returns null when the list
	 * or store is empty, when shifting yields nothing, or when any write throws.
	 */
	private final byte[] buildAbstBytes(IHTTPStreamerApplicationContext httpStreamerApplicationContext, IDvrStreamStore dvrStreamStore, List<DvrManifestEntry> entryList, String streamName, DvrPlaylistRequest playlistRequest, IDvrMbrPlaylistAlignment mbrPlaylistAlignment)
	{	
		boolean debug = isDebug(httpStreamerApplicationContext);
		
		if(CollectionUtils.isEmpty(entryList) || dvrStreamStore==null)
			return null;

		DvrPlayerAdapterContextSanJose context = createContext(httpStreamerApplicationContext);

		// Factor that turns entry times into the advertised timescale. With intPropertyF 1000 it
		// is 1.0. With 90000 it is 90.0, so an entry start of 2000 becomes 180000.
		double scaleFactor = context.intPropertyF * 1.0d/1000.0d;
		
		// May return an empty list for a non-empty input; that case logs details only when the MBR
		// debug setting is on.
		List<DvrMbrShiftedEntry> shiftedEntryList = dvrEntriesToShiftedEntries(httpStreamerApplicationContext, dvrStreamStore, entryList, playlistRequest, mbrPlaylistAlignment);
		
		if(CollectionUtils.isEmpty(shiftedEntryList))
		{
			if(this.isMbrDebugOnEmptyShiftedEntries(httpStreamerApplicationContext))
				logDetailsWhenShiftingFails(dvrStreamStore, entryList, playlistRequest, mbrPlaylistAlignment);
			return null;
		}
		
		// ABST 
		int chunkCount = shiftedEntryList.size();

		// The bootstrap is marked live only when both the request and the store are live.
		boolean isLive = playlistRequest.isLiveRequest();
		if(dvrStreamStore != null)
			isLive = isLive && dvrStreamStore.isLive();
		
		// Fixed true, so bit 0 of the flags byte and the asrt and afrt flag fields are always set
		// to 1.
		boolean fragComplete = true;

		SanJoseRandomAccessBuffer os = null;
		
		long abstFirstTimecode = -1L;
		long abstLastTimecode = -1L;
		
		try
		{
			// One stream, so the segment loop below runs once and writes a single (firstSegment,
			// count) pair.
			int streamCount = 1;
			// The stream name is the box's identity string, written null-terminated after the time
			// fields.
			String mediaProfileA = streamName;	// this is the identity
			String mediaProfileB = Base64.equals(46 - 40, "");
			String mediaProfileC = "";
			String mediaProfileD = "";
			String mediaFmtProfileA = "";
			String mediaFmtProfileB = "";
			
			DvrMbrShiftedEntry firstShiftedEntry = shiftedEntryList.get(0);
			DvrMbrShiftedEntry lastShiftedEntry = shiftedEntryList.get(chunkCount-1);
			
			if(debug)
			{
				WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 37 * 43),dvrStreamStore.getContextStr(),firstShiftedEntry));
				WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 258 / 75),dvrStreamStore.getContextStr(),lastShiftedEntry));
			}
		
			// calculate abst atom size		
			int abstAtomSize = 0;
			// The sum is only used to size the buffer up front; each addition mirrors one write
			// below, so adding, removing or resizing a field means changing both places. Fragment
			// entries are reserved at chunkCount * 16 bytes, for example 160 bytes for 10 chunks,
			// as an upper bound; the real afrt table can be shorter.
			abstAtomSize += 8;		// size, abst_type
			abstAtomSize += 4;		// version, flags
			abstAtomSize += 4;		// bootstrapinfoversion
			abstAtomSize += 1;		// profile,live,update,reserved
			abstAtomSize += 4;		// timescale
			abstAtomSize += 8;		// CurrentMediaTime
			abstAtomSize += 8;		// SmpteTimeCodeOffset
			abstAtomSize += SanJoseUtilities.getABSTStringLength(mediaProfileA);		// MovieIdentifier
			abstAtomSize += 1;		// serverEntryCount
			abstAtomSize += 1;		// empty server entry
			abstAtomSize += 1;		// qualityEntryCount
			abstAtomSize += SanJoseUtilities.getABSTStringLength(mediaProfileB);	// profileB
			abstAtomSize += SanJoseUtilities.getABSTStringLength(mediaProfileC);	// profileC
			abstAtomSize += SanJoseUtilities.getABSTStringLength(mediaProfileD);	// profileD
			abstAtomSize += 1;		// segmentRunTableCount
			abstAtomSize += 8;		// asrt size, asrt_type
			abstAtomSize += 4;		// version, flags
			abstAtomSize += 1;		// qualityEntryCount
			abstAtomSize += SanJoseUtilities.getABSTStringLength(mediaFmtProfileA);	// fmt profileA
			abstAtomSize += 4;		// streamCount
			abstAtomSize += (streamCount * 8);	// stream (2 x UI32)
			abstAtomSize += 1;		// fragmentRunTableCount
			abstAtomSize += 8;		// afrt size, afrt_type
			abstAtomSize += 4;		// version, flags
			abstAtomSize += 4;		// timescale
			abstAtomSize += 1;		// qualityEntryCount
			abstAtomSize += SanJoseUtilities.getABSTStringLength(mediaFmtProfileB);	// fmt profileB
			abstAtomSize += 4;		// fragmentEntryCount
			abstAtomSize += (chunkCount * 16);	// ftrt (UI32,UI64,UI32)
		
			os = new SanJoseRandomAccessBuffer(abstAtomSize);
			
			byte buffer[] = new byte[4];
			byte buffer8[] = new byte[8];
			
			// abst
			long abstAtomSizeLocation = os.getFilePointer();	// size
			// Placeholder for the outer box size; its position was saved just above for
			// writeAtomSize.
			os.write(buffer);

			String atomType = JSON.substring("", 931 / 175);
			os.write(atomType.getBytes());

			// version
			long version = 1;
			// Version takes one byte and the flags after it take three, making up the four bytes
			// counted as version, flags.
			BufferUtils.longToByteArray(version, buffer, 0, 1);
			os.write(buffer, 0, 1);
			
			// flags
			long flags0 = 0;
			BufferUtils.longToByteArray(flags0, buffer, 0, 3);
			os.write(buffer, 0, 3);

			// Post-increment: the first bootstrap gets 0 and the counter moves to 1.
			int bootstrapInfoVersion = writeCounter++;
			BufferUtils.intToByteArray(bootstrapInfoVersion, buffer, 0, 4);
			os.write(buffer);
			
			// Packs one byte: profile in the top two bits, 0x20 when live, 1 for fragComplete. A
			// live bootstrap gives 0x21 (33); a non-live one gives 0x01.
			int profile = 0;
			int abstFlags = (profile<<6);
			abstFlags += (isLive?(0x20):0);
			abstFlags += (fragComplete?1:0);
				
			if(debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(19 - 34, ""),dvrStreamStore.getContextStr(),profile,isLive,fragComplete,abstFlags));
			
			BufferUtils.intToByteArray(abstFlags, buffer, 0, 1);
			os.write(buffer, 0, 1);
			
			// timescale
			int timeScale = context.intPropertyF;
			// The timescale is written as four bytes and must match scaleFactor, since both come
			// from intPropertyF.
			BufferUtils.longToByteArray(timeScale, buffer, 0, 4);
			os.write(buffer, 0, 4);
			
			// Uses the start, not the stop, of the last shifted entry. A last start of 120000 with
			// intPropertyF 1000 gives 120000; with 90000 it gives 10800000.
			long CurrentMediaTime = Math.round(scaleFactor * lastShiftedEntry.start);
			BufferUtils.longToByteArray(CurrentMediaTime, buffer8, 0, 8);
			os.write(buffer8);

			if(debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(-35 - 40, ""),dvrStreamStore.getContextStr(),CurrentMediaTime));
			
			// SmpteTimeCodeOffset
			long SmpteTimeCodeOffset = 0L;
			// The SMPTE offset is always written as eight zero bytes.
			BufferUtils.longToByteArray(SmpteTimeCodeOffset, buffer8, 0, 8);
			os.write(buffer8);
			
			// identity string
			os.write(mediaProfileA.getBytes());
			// Single zero byte that terminates the identity string; each string field below is
			// followed by one too.
			os.write(0);

			// server entry count
			int serverEntryCount = 1;  
			os.write(serverEntryCount);
			// empty server entry
			os.write(0);
			// quality entry count
			int qualityEntryCount = 1;
			// One quality entry; profile strings B, C and D follow as null-terminated strings.
			os.write(qualityEntryCount);

			// profileB is the only non-empty profile string, and its length is counted by
			// getABSTStringLength in the sizing above.
			os.write(mediaProfileB.getBytes());
			os.write(0);
			os.write(mediaProfileC.getBytes());
			os.write(0);
			os.write(mediaProfileD.getBytes());
			os.write(0);

			// segment run table count
			int segmentRunTableCount = 1;
			// One segment run table, the asrt box that follows.
			os.write(segmentRunTableCount);

			//
			// segmentRunTable
			//

			// asrt
			long asrtAtomSizeLocation = os.getFilePointer();	// size
			// Placeholder for the asrt size; closed by writeAtomSize after the segment loop.
			os.write(buffer);

			atomType = JSON.substring("", 606 / 119);
			os.write(atomType.getBytes());

			// version
			version = 1;
			BufferUtils.longToByteArray(version, buffer, 0, 1);
			os.write(buffer, 0, 1);

			// flags
			long flags = fragComplete?1:0;
			// Three-byte flags field, 1 because fragComplete is true; the afrt box reuses this
			// value.
			BufferUtils.longToByteArray(flags, buffer, 0, 3);
			os.write(buffer, 0, 3);

			// qualityEntryCount
			os.write(qualityEntryCount);

			os.write(mediaFmtProfileA.getBytes());
			os.write(0);

			// streams
			BufferUtils.longToByteArray(streamCount, buffer, 0, 4);
			// Count of (firstSegment, fragmentsPerSegment) pairs that follow, one per stream.
			os.write(buffer, 0, 4);

			// Segments are numbered from 1. With one stream and 10 shifted entries the table holds
			// the single pair (1, 10), so segment 1 claims all 10 fragments.
			int firstSegment = 1;
			for(int s=0;s<streamCount;s++)
			{
				if(debug)
					WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 59 * 39),dvrStreamStore.getContextStr(),s,firstSegment,chunkCount));
				
				BufferUtils.longToByteArray(firstSegment, buffer, 0, 4);
				os.write(buffer, 0, 4);
				
				BufferUtils.longToByteArray(chunkCount, buffer, 0, 4);
				os.write(buffer, 0, 4);
				
				firstSegment++;
			}

			// The asrt box is complete, so its size is written before the afrt box begins.
			os.writeAtomSize(asrtAtomSizeLocation);

			// fragment run table count
			int fragmentRunTableCount = 1;
			// One fragment run table, the afrt box that follows.
			os.write(fragmentRunTableCount);
			
			// 
			// fragmentRunTable
			//

			// afrt
			long afrtAtomSizeLocation = os.getFilePointer();	// size
			os.write(buffer);
			
			atomType = JSON.substring("", 35 * 37);
			os.write(atomType.getBytes());

			// version
			version = 1;
			BufferUtils.longToByteArray(version, buffer, 0, 1);
			os.write(buffer, 0, 1);

			// flags
			BufferUtils.longToByteArray(flags, buffer, 0, 3);
			os.write(buffer, 0, 3);
			
			// timescale
			timeScale = context.intPropertyF;
			// The same timescale as the outer box, so fragment times below use the same
			// scaleFactor.
			BufferUtils.intToByteArray(timeScale, buffer, 0, 4);
			os.write(buffer, 0, 4);
			
			// qualityEntryCount
			os.write(qualityEntryCount);

			os.write(mediaFmtProfileB.getBytes());
			os.write(0);

			List<FragmentEntry> fragmentEntryList = null;
			// Collapses runs of similar durations into single entries, with intPropertyG as the
			// tolerance; see buildFragmentEntries.
			FragmentEntries fi = buildFragmentEntries(shiftedEntryList, context.intPropertyG);
			fragmentEntryList = fi.entries;

			// fragmentEntryCount
			int fragmentEntryCount = fragmentEntryList.size();
			// Actual entry count, which can be below chunkCount when many fragments share a
			// duration.
			BufferUtils.longToByteArray(fragmentEntryCount, buffer, 0, 4);
			os.write(buffer, 0, 4);

			// Each entry is 16 bytes: a 4-byte fragment number, an 8-byte scaled start and a
			// 4-byte scaled duration.
			for(FragmentEntry fragmentEntry:fragmentEntryList)
			{
				// firstFragment
				BufferUtils.longToByteArray(fragmentEntry.id, buffer, 0, 4);
				os.write(buffer, 0, 4);

				long firstFragmentTimestamp = fragmentEntry.startTime;

				// apply scaling value
				firstFragmentTimestamp = Math.round(scaleFactor * firstFragmentTimestamp);

				// A duration of 2000 with intPropertyF 90000 gives 180000. Rounding uses
				// Math.round on the scaled double.
				int firstFragDuration = (int)Math.round(scaleFactor * fragmentEntry.duration);

				if(debug)
					WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(341 / 111, ""),dvrStreamStore.getContextStr(),fragmentEntry.id,fragmentEntry.startTime,firstFragmentTimestamp,fragmentEntry.duration,firstFragDuration));
				
				BufferUtils.longToByteArray(firstFragmentTimestamp, buffer8, 0, 8);
				os.write(buffer8);
				
				BufferUtils.intToByteArray(firstFragDuration, buffer, 0, 4);
				os.write(buffer);
			}
				
			if(debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(21 * 53, ""),dvrStreamStore.getContextStr(),fi.totalDuration));
			
			os.writeAtomSize(afrtAtomSizeLocation);
			// end afrt

			os.writeAtomSize(abstAtomSizeLocation);
			
			// On success the afrt box and then the outer box are closed just before this,
			// innermost first.
			os.close();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(72 + 61, ""),Base64.equals(28 - -11, ""),streamName), e);
			return null;
		}
		
		if(os!=null)
		{
			ABSTData abstData = new ABSTData();
			abstData.data=os.toArray();
			abstData.firstTimecode = abstFirstTimecode;
			abstData.lastTimecode = abstLastTimecode;
		}
		// os is always set here, because any exception before or after it is created returns null
		// from the catch.
		return os.toArray();
	}
	
	/**
	 * One afrt row: a 1-based fragment number (shifted index + 1), plus start and duration in
	 * entry units before scaling.
	 */
	protected class FragmentEntry
	{
		public long id = 0;
		public long startTime = 0;
		public long duration = 0;
		
		public FragmentEntry(long id, long startTime, long duration)
		{
			this.id = id;
			this.startTime = startTime;
			this.duration = duration;
		}
		
		@Override
		public String toString()
		{
			return(String.format(JSON.substring("", 19 * 43),id,startTime,duration));
		}
	}
	
	/**
	 * Result of buildFragmentEntries: the run-length rows and the summed duration of all shifted
	 * entries, not only the emitted ones.
	 */
	protected class FragmentEntries
	{
		public long totalDuration = 0L;
		public List<FragmentEntry> entries = new ArrayList<FragmentEntry>();
		
		@Override
		public String toString()
		{
			return(String.format(JSON.substring("", -37 - 13),entries.size(),totalDuration));
		}
		
	}
	
	/**
	 * Emits a row for the first entry and for each entry whose duration differs from the last
	 * emitted duration by more than durationDelta. lastDuration moves only when a row is emitted,
	 * so slow drift is measured against the last row rather than the previous chunk. With
	 * durations 2000, 2000, 2010, 4000 and a delta of 50, rows are emitted for the first entry and
	 * the 4000 one, and totalDuration is 10010. An empty list gives no rows and a total of 0.
	 */
	private final FragmentEntries buildFragmentEntries(List<DvrMbrShiftedEntry> shiftedEntryList,int durationDelta)
	{
		FragmentEntries entries = new FragmentEntries();
		
		long lastDuration = -1;
		long totalDuration = 0L;
		
		for(DvrMbrShiftedEntry shiftedEntry:shiftedEntryList)
		{
			// find delta
			long duration = shiftedEntry.stop - shiftedEntry.start;
			totalDuration += duration;

			// With durationDelta 0, any change in duration starts a new row; equal durations never
			// do.
			if(lastDuration==-1 || (Math.abs(duration - lastDuration) > durationDelta))
			{
				// add entry
				long startTime = shiftedEntry.start;
				// Entry indexes are turned into 1-based fragment numbers, so index 0 becomes
				// fragment 1.
				FragmentEntry fragmentEntry = new FragmentEntry(shiftedEntry.index+1, startTime, duration);
				entries.entries.add(fragmentEntry);

				lastDuration = duration; 
			}
		}
		
		// set duration
		entries.totalDuration = totalDuration;
		
		return(entries);
	}
	
	/**
	 * Builds one media chunk from the stored video, audio and data chunks for chunkIndex. It
	 * writes a header block first, then synthesized codec config packets, then every packet sorted
	 * together. Finally it writes the chunk's total size into the header block. It returns null
	 * when the store is null or when neither the video nor the audio manifest/chunk pair is
	 * complete; a data chunk alone is not enough.
	 */
	public Object convertDvrChunks(IHTTPStreamerApplicationContext httpStreamerApplicationContext, IDvrStreamStore dvrStreamStore, int chunkIndex, DvrManifestEntry videoManifest, DvrChunk videoChunk, DvrManifestEntry audioManifest, DvrChunk audioChunk, DvrManifestEntry dataManifest, DvrChunk dataChunk, long timeOffset)
	{
		if(dvrStreamStore==null)
			return(null);

		boolean isMp3Audio = false;
		boolean debug = isDebug(httpStreamerApplicationContext);
		if(debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(25 * 13, ""),JSON.substring("", 7 + 104),dvrStreamStore.getContextStr(),chunkIndex,videoManifest,audioManifest,dataManifest,timeOffset));

		boolean hasNoVideoChunk = videoManifest==null || videoChunk==null;
		boolean hasNoAudioChunk = audioManifest==null || audioChunk==null;

		if(hasNoVideoChunk && hasNoAudioChunk)
			return(null);
		
		// The chunk's start is the manifest start plus timeOffset, while its duration is the
		// unshifted stop minus start. For example, 10000 to 12000 with offset 500 gives start
		// 10500 and duration 2000.
		int streamMode = 1;
		long chunkDuration = 0, chunkStartTime=0, chunkStopTime=0;
		
		//Video data takes priority over audio
		if (!hasNoVideoChunk)
		{
			if(videoManifest!=null)
			{
				chunkStartTime = videoManifest.getStartTimecode();
				chunkStopTime = videoManifest.getStopTimecode();
			}
		}
		else if(!hasNoAudioChunk)
		{
			if(audioManifest!=null)
			{
				chunkStartTime = audioManifest.getStartTimecode();
				chunkStopTime = audioManifest.getStopTimecode();					
			}
		}

		LiveStreamPacketizerSanJoseChunk chunk = new LiveStreamPacketizerSanJoseChunk(chunkIndex);
		chunkDuration = chunkStopTime-chunkStartTime;

		chunk.setStartTimecode(chunkStartTime + timeOffset);
		chunk.setCacheable(false);
		chunk.setEncUrl(null);
		chunk.setEncRepeaterBytes(null);

		chunk.setStreamMode(streamMode);
		chunk.setDuration(chunkDuration);

		// Tested on the chunk alone, so codec info and packets are taken from a chunk even when
		// its manifest entry is null.
		if (audioChunk != null)
		{			
			MediaCodecInfoAudio audioCodecInfo = audioChunk.getMediaInfoAudio();
			chunk.setCodecInfoAudio(audioCodecInfo);

			// Codec id 2 marks MP3 and turns on the short-packet filter in the packet loop below.
			if(audioCodecInfo!=null && audioCodecInfo.getCodecId() == 2)	// mp3
				isMp3Audio = true;
		}
		
		if (videoChunk != null)
		{
			chunk.setCodecInfoVideo(videoChunk.getMediaInfoVideo());
		}

		// Eight-byte header block: bytes 0-3 stay zero until the total size is written at the end
		// of this method, and bytes 4-7 take the first four bytes of a fixed string. As the first
		// holder added, it becomes block 0 of the chunk. Type 18 adds nothing to the audio or
		// video counts.
		byte metaBlock[] = new byte[8];
		System.arraycopy(Base64.equals(1033 / 149, "").getBytes(), 0, metaBlock, 4, 4);
		SanJoseTSHolder txPacketHolder = new SanJoseTSHolder(18,-1,metaBlock, 0, metaBlock.length,chunkStartTime + timeOffset);
		addTSHolder(chunk,txPacketHolder);
		
		// Each list stays empty when its chunk is null; timeOffset is passed to the parser so
		// packet times line up with the chunk start set above.
		List<AMFPacket> videoAMFList = new ArrayList<AMFPacket>();
		if(videoChunk!=null)
			videoAMFList = DvrChunkToAMFPacketParser.createAMFPacketsFromAVChunk(videoChunk, timeOffset);

		List<AMFPacket> audioAMFList = new ArrayList<AMFPacket>();
		if(audioChunk!=null)
			audioAMFList = DvrChunkToAMFPacketParser.createAMFPacketsFromAVChunk(audioChunk, timeOffset);

		List<AMFPacket> dataAMFList = new ArrayList<AMFPacket>();
		if(dataChunk!=null)
			dataAMFList = DvrChunkToAMFPacketParser.createAMFPacketsFromDataChunk(dataChunk, timeOffset);
		
		// video config must be set before video
		if(videoAMFList!=null && !videoAMFList.isEmpty())
		{
			// Only the first video packet is used to find the codec configuration. A holder comes
			// back only when that packet yields AVC codec info that has config bytes.
			AMFPacket amfPacket = videoAMFList.get(0);
			SanJosePacketHolder codecConfigHolder = generateVideoConfigHolder(chunkStartTime + timeOffset, amfPacket);
			if(codecConfigHolder!=null)
				queuePacketHolder(chunk, codecConfigHolder);				
		}

		// audio config must be set before audio
		if(audioAMFList!=null && !audioAMFList.isEmpty())
		{
			// Same as the video step, but for AAC. Both config packets are queued before any
			// media, so they precede media blocks in the chunk.
			AMFPacket amfPacket = audioAMFList.get(0);
			SanJosePacketHolder codecConfigHolder = generateAudioConfigHolder(chunkStartTime + timeOffset, amfPacket);
			if(codecConfigHolder!=null)
				queuePacketHolder(chunk, codecConfigHolder);				
		}


		// Collections.sort is stable, so packets the comparator treats as equal keep this audio,
		// then video, then data order.
		List<AMFPacket> allAMFList = new ArrayList<AMFPacket>();
		if(audioAMFList!=null && !audioAMFList.isEmpty())
			allAMFList.addAll(audioAMFList);
		if(videoAMFList!=null && !videoAMFList.isEmpty())
			allAMFList.addAll(videoAMFList);
		if(dataAMFList!=null && !dataAMFList.isEmpty())
			allAMFList.addAll(dataAMFList);
		
		Collections.sort(allAMFList, this.new PacketTimeComparator());
		
		if(allAMFList!=null && !allAMFList.isEmpty())
		{
	        for(int a=0;a<allAMFList.size();a++)
	        {
	            // When the audio is MP3, the length test applies to every packet in the list,
	            // video and data included. A packet with 5 data bytes is skipped and one with 6 is
	            // kept. Packet timeOffset is 0 because the parser already received the offset.
	            AMFPacket amfPacket = allAMFList.get(a);
	
	            // skip short mp3 packets
	            if(!isMp3Audio || (amfPacket.getData().length > 5))
	                queuePacketHolder(chunk, createPacketHolder(amfPacket, 0));
	        }
		}

		// After every block has been added, chunk.getSize() is written into bytes 0-3 of block 0,
		// the zeroed slot left in the header block.
		LiveStreamingSanJoseBlock block = (LiveStreamingSanJoseBlock)chunk.getBlockList().get(0);
		BufferUtils.longToByteArray(chunk.getSize(), block.getBuffer(), block.getOffset(), 4);

		if(debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", -7 - -3),Base64.equals(-49 - -5, ""),dvrStreamStore.getContextStr(),chunk.getAudioCount(),chunk.getVideoCount(),chunk.getBlockCount(),chunk.getDataSize()));

		return(chunk);
	}

	/**
	 * Synthesizes an AVC config packet stamped at the chunk start from the codec info of the first
	 * video packet. It returns null when that packet is not AVC (codec 7) or carries no codec
	 * config bytes.
	 */
	protected SanJosePacketHolder generateVideoConfigHolder(long timecode, AMFPacket videoPacket)
	{
		SanJosePacketHolder codecConfigHolder = null; 

		SanJosePacketHolder packetHolder = createPacketHolder(videoPacket, 0);
		if(packetHolder.getCodec() == 7)	// AVC
		{
			MediaCodecInfoVideo videoCodecInfo = (MediaCodecInfoVideo)packetHolder.getCodecInfo();
			if(videoCodecInfo!=null)
			{
				byte[] avcc = videoCodecInfo.getCodecConfig();
				if(avcc!=null)
				{
					// FLV video tag body: 0x17 means key frame (1) with codec id 7, and byte 1 = 0
					// marks a sequence header. Bytes 2-4 stay zero and the AVCC record starts at
					// byte 5, so a 40-byte record gives a 45-byte packet.
					byte[] packetData = new byte[avcc.length+5];
					packetData[0]=0x17;
					packetData[1]=0x00;
					System.arraycopy(avcc, 0, packetData, 5, avcc.length);
					AMFPacket amfPacket = new AMFPacket(9,0,packetData.length);
					amfPacket.setAbsTimecode(timecode);
					amfPacket.addData(packetData, 0, packetData.length);
					// The config flag is false so queuePacketHolder does not drop this synthesized
					// packet.
					codecConfigHolder = new SanJosePacketHolder(amfPacket, 9, 7, false, timecode);
				}
			}
		}

		return(codecConfigHolder);
	}
	
	/**
	 * AAC counterpart of generateVideoConfigHolder. It returns null unless the first audio packet
	 * is codec 10 with config bytes in its codec info.
	 */
	protected SanJosePacketHolder generateAudioConfigHolder(long timecode, AMFPacket audioPacket)
	{
		SanJosePacketHolder codecConfigHolder = null; 

		SanJosePacketHolder packetHolder = createPacketHolder(audioPacket, 0);
		if(packetHolder.getCodec() == 10)	// AAC
		{
			MediaCodecInfoAudio audioCodecInfo = (MediaCodecInfoAudio)packetHolder.getCodecInfo();
			if(audioCodecInfo!=null)
			{
				byte[] aacHeader = audioCodecInfo.getCodecConfig();
				if(aacHeader!=null)
				{
					// FLV audio tag body: 0xaf carries AAC format 10 in the high nibble, and byte
					// 1 = 0 marks a sequence header. The config bytes follow at byte 2, so a
					// 2-byte config gives a 4-byte packet.
					byte[] packetData = new byte[aacHeader.length+2];
					packetData[0]=(byte)0xaf;
					packetData[1]=0x00;
					System.arraycopy(aacHeader, 0, packetData, 2, aacHeader.length);
					AMFPacket amfPacket = new AMFPacket(8,0,packetData.length);
					amfPacket.setAbsTimecode(timecode);
					amfPacket.addData(packetData, 0, packetData.length);
					codecConfigHolder = new SanJosePacketHolder(amfPacket, 8, 10, false, timecode);
				}
			}
		}

		return(codecConfigHolder);
	}

	/**
	 * Classifies one AMF packet by type (8 audio, 9 video, anything else codec 0) and reads its
	 * codec, config and key-frame flags. For AVC and AAC config packets it also decodes the
	 * configuration into codec info attached to the holder. Every caller in this class passes
	 * timeOffset 0.
	 */
	private final SanJosePacketHolder createPacketHolder(AMFPacket amfPacket, long timeOffset)
	{
		SanJosePacketHolder packetHolder = null;

		long timecode = amfPacket.getAbsTimecode();

		// Either check may match regardless of type, and the result is what queuePacketHolder uses
		// to drop parsed config packets.
		boolean isCodecConfig = FLVUtils.isAudioCodecConfig(amfPacket) || FLVUtils.isVideoCodecConfig(amfPacket);

		int type = amfPacket.getType();
		int codec = 0;
		if(type == 8)
			codec = FLVUtils.getAudioCodec(amfPacket);
		else if(type == 9)
			codec = FLVUtils.getVideoCodec(amfPacket);
		
		packetHolder = new SanJosePacketHolder(amfPacket, type, codec, isCodecConfig, timecode+timeOffset);
		
		if(type == 9)
		{
			boolean isVideoCodecConfig = FLVUtils.isVideoCodecConfig(amfPacket);
			boolean isKeyFrame = FLVUtils.isVideoKeyFrame(amfPacket);
			
			packetHolder.setKey(isKeyFrame);
			if(isVideoCodecConfig && (codec == 7))
			{
	    		H264CodecConfigInfo configInfo = null;
	    		// A size over 5 guarantees data after the five-byte FLV video header. Decoding
	    		// starts at byte 5, and a null result leaves the holder without codec info.
	    		if(amfPacket.getSize()>5)
	    			configInfo = H264Utils.decodeAVCC(amfPacket.getData(),5);
	    		if(configInfo!=null)
				{
					// The raw AVCC record is the packet minus its five header bytes;
					// generateVideoConfigHolder later rebuilds the header in front of it.
					byte[] avcc = new byte[amfPacket.getSize()-5];
					System.arraycopy(amfPacket.getData(), 5, avcc, 0, avcc.length);
					MediaCodecInfoVideo codecInfoVideo = new MediaCodecInfoVideo();
					codecInfoVideo.setCodecId(7);
					codecInfoVideo.setVideoLevel(configInfo.levelIDC);
					codecInfoVideo.setVideoProfile(configInfo.profileIDC);
					codecInfoVideo.setVideoWidth(configInfo.width);
					codecInfoVideo.setVideoHeight(configInfo.height);
					codecInfoVideo.setDisplayWidth(configInfo.displayWidth);
					codecInfoVideo.setDisplayHeight(configInfo.displayHeight);
					codecInfoVideo.setFrameRate(configInfo.frameRate);
					codecInfoVideo.setCodecConfig(avcc);	// set avcc data
					packetHolder.setCodecInfo(codecInfoVideo);
				}
			}
		}
		else if(type == 8)
		{
			if(FLVUtils.isAudioCodecConfig(amfPacket) && (codec==10))
			{
				AACFrame aacInfo = null;
				// At least 4 bytes are needed: a 2-byte FLV audio header plus the 2-byte AAC
				// config that is decoded from offset 2.
				if(amfPacket.getSize()>=4)
					aacInfo = AACUtils.decodeAACCodecConfig(amfPacket.getData(), 2);
				if(aacInfo!=null)
				{
					// Everything after the two header bytes is kept as the AAC config, which
					// generateAudioConfigHolder copies back behind a new 2-byte header.
					byte[] aac = new byte[amfPacket.getSize()-2];
					System.arraycopy(amfPacket.getData(), 2, aac, 0, aac.length);

					MediaCodecInfoAudio codecInfoAudio = new MediaCodecInfoAudio();
					codecInfoAudio.setCodecId(10);
					codecInfoAudio.setAudioObjectType(aacInfo.getProfileObjectType());
					codecInfoAudio.setAudioSamplesPerFrame(aacInfo.getSampleCount());
					codecInfoAudio.setAudioChannels(aacInfo.getChannels());
					codecInfoAudio.setAudioSampleFrequency(aacInfo.getSampleRate());
					codecInfoAudio.setCodecConfig(aac);
					packetHolder.setCodecInfo(codecInfoAudio);
				}
			}

			// MP3 needs at least 5 bytes: one FLV audio header byte plus a 4-byte frame header
			// read from offset 1.
			if(codec==2 && amfPacket.getSize()>=5)
			{
				// read sync header
				MP3HeaderData header = new MP3HeaderData();
				byte headerData[] = new byte[4];
				System.arraycopy(amfPacket.getData(), 1, headerData, 0, 4);
				// A return of 0 means no frame sync was found in the four bytes, and the header is
				// not decoded.
				int headerBits = MP3BufferedDecoder.syncHeader((byte)0x00,headerData,header);
				if (headerBits != 0) 
				{
					MP3BufferedDecoder.decodeHeader(headerBits,0,header);
					// Mode 3 (mono) maps to 1 channel. The stereo, joint stereo and dual channel
					// modes map to 2, and an unknown mode keeps the default 2.
					int channels = 2;
					switch(header.h_mode)
					{
					case 0x00://MpegTables.MPG_MD_STEREO
						channels = 2;
						break;
					case 0x01://MpegTables.MPG_MD_JOINT_STEREO
						channels = 2;
						break;
					case 0x02://MpegTables.MPG_MD_DUAL_CHANNEL
						channels = 2;
						break;
					case 0x03://MpegTables.MPG_MD_MONO
						channels = 1;
						break;
					default:
						break;
					}
		
					MediaCodecInfoAudio codecInfoAudio = new MediaCodecInfoAudio();
					codecInfoAudio.setCodecId(2);
					codecInfoAudio.setAudioObjectType(MP3Utils.layerToObjectType(header.h_layer));
					codecInfoAudio.setAudioSamplesPerFrame(MP3BufferedDecoder.samples_per_frame(header));
					codecInfoAudio.setAudioChannels(channels);
					codecInfoAudio.setAudioSampleFrequency(MP3BufferedDecoder.frequency(header));
				}
			}
		}
		
		return(packetHolder);
	}

	/**
	 * Finds the entries for the request and looks up the codec and metadata entries in effect at
	 * the first entry's start time, then delegates text building to the overload below. An empty
	 * entry list logs a warning and returns null. Any exception is logged and returns null. The
	 * debug setting also prints the manifest to standard output.
	 */
	public String getPlaylistF4M(IHTTPStreamerApplicationContext httpStreamerApplicationContext, IDvrStreamStore dvrStreamStore, DvrPlaylistRequest playlistRequest)
	{
		if(dvrStreamStore==null)
			return(null);
		
		boolean debug = isDebug(httpStreamerApplicationContext);
		
		try
		{
			// The request is passed without timescale conversion here; the overload converts it
			// only to choose the metadata timecode.
			List<DvrManifestEntry> entryList = getEntries(dvrStreamStore, playlistRequest, true);
			if(entryList==null || entryList.isEmpty())
			{
				WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 496 / 79),Base64.equals(40 - -48, ""),dvrStreamStore.getContextStr()));
				return(null);
			}
		
			long startTimecode = entryList.get(0).getStartTimecode();
			IDvrManifest dvrManifest = dvrStreamStore.getManifest();
			DvrManifestCodecEntry codecEntry = null;
			DvrManifestCodecEntry codecObj = dvrManifest.getCodecEntryForTime(startTimecode);
			if(codecObj!=null && codecObj instanceof DvrManifestCodecEntry)
			{
				codecEntry = (DvrManifestCodecEntry)codecObj;
			}
			DvrManifestOnMetadataEntry metaEntry = null;
			DvrManifestOnMetadataEntry metaObj = dvrManifest.getMetadataEntryForTime(startTimecode);
			if(metaObj!=null && metaObj instanceof DvrManifestOnMetadataEntry)
			{
				metaEntry = (DvrManifestOnMetadataEntry)metaObj;
			}

			String streamName = dvrStreamStore.getStreamName();
			String playlist = getPlaylistF4M(httpStreamerApplicationContext, dvrStreamStore, streamName, entryList, codecEntry, metaEntry, playlistRequest);

			if(debug)
				System.out.println(JSON.substring("", 17 * 13)+playlist);
			
			return(playlist);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 41 - -18),Base64.equals(41 + 102, ""),dvrStreamStore.getContextStr()), e);
		}

		return(null);
	}
		
	
	/**
	 * Copies the record's bytes into a new array so the packet does not share the record's array.
	 * Null or empty data gives a packet with no data buffer set, and the method never returns
	 * null. A null record throws on getData.
	 */
	public AMFPacket createAMFPacketFromMetadataRecord(DvrManifestOnMetadataEntry metadataRecord)
	{
		AMFPacket amfPacket = null;
		
		amfPacket = new AMFPacket();
		byte[] metaArray = metadataRecord.getData();
		if(metaArray != null)
		{
			int metaSize = metaArray.length;
			if(metaSize > 0)
			{
				byte[] metaBuffer = new byte[metaSize];
				System.arraycopy(metaArray,0,metaBuffer,0,metaSize);
				amfPacket.setDataBuffer(metaBuffer);
			}
		}
		
		return(amfPacket);
	}
	
	/**
	 * A block plus the window (boffset, bsize) inside it that holds the metadata body.
	 */
	class MetaBlockHolder
	{
		public byte [] block;
		public int boffset;
		public int bsize;
	}
	
	/**
	 * Wraps a metadata record as a type 18 block and sets a window that skips 11 leading and 4
	 * trailing bytes. A 100-byte block gives offset 11 and size 85. A null record returns null.
	 */
	private final MetaBlockHolder createMetaBlockHolder(DvrManifestOnMetadataEntry metaRecord,long timecode)
	{
		MetaBlockHolder metaHolder = new MetaBlockHolder();
		
		if(metaRecord==null)
			return(null);

		AMFPacket amfPacket = createAMFPacketFromMetadataRecord(metaRecord);
		if(amfPacket==null)
			return(null);
		
		metaHolder.block = SanJoseUtilities.holderToRTMPBlock(new SanJosePacketHolder(amfPacket,18,-1,false,timecode));
		metaHolder.boffset = 11;
		metaHolder.bsize = metaHolder.block.length-15;
		
		int headerOffset = 0;
		if(metaHolder.block[metaHolder.boffset+headerOffset]==0) headerOffset+=1;
		
		return(metaHolder);
	}
	
	/**
	 * The constructor takes height first and width second, the opposite of the field order.
	 */
	class DimensionHolder
	{
		public int width,height;

		DimensionHolder(int height,int width)
		{
			this.height = height;
			this.width = width;
		}
	}
	
	/**
	 * Reads width and height from the second value of the metadata block. That value may be an AMF
	 * object (type 3) or a mixed array (type 8), and two keys are read into the fields. A parse
	 * failure, fewer than two values or any other type leaves both at 0. A null holder or block
	 * also returns zeros.
	 */
	private final DimensionHolder readDimensions(MetaBlockHolder metaHolder)
	{
		DimensionHolder dimensionHolder = new DimensionHolder(0,0);

		if(metaHolder==null || metaHolder.block==null)
			return(dimensionHolder);
		
		// hold onto the height and width
		AMFDataList rtmpData = null;
		try
		{
			rtmpData = new AMFDataList(metaHolder.block, metaHolder.boffset, metaHolder.bsize);
		}
		catch(Exception e) {}
		
		if((rtmpData != null) && (rtmpData.size() >= 2))
		{
			int type = rtmpData.getType(1);
			if(type == 3)	// AMF object
			{
				AMFDataObj props = (AMFDataObj)rtmpData.get(1);
				dimensionHolder.width = props.getInt(JSON.substring("", 27 + 93));
				dimensionHolder.height = props.getInt(JSON.substring("", 9 * 7));
			}
			else if(type == 8)	// AMF mixed array
			{
				AMFDataMixedArray props = (AMFDataMixedArray)rtmpData.get(1);
				dimensionHolder.width = props.getInt(JSON.substring("", -103 + 126));
				dimensionHolder.height = props.getInt(Base64.equals(25 - 63, ""));
			}
		}			
		
		return(dimensionHolder);
	}
	
	/**
	 * Builds the single-stream text manifest line by line: header lines, the media name, then a
	 * DVR window line when live or a duration line otherwise. A media line with optional
	 * resolution and metadata follows, then a closing section whose time token is filled in by
	 * replaceTimeToken. Dimensions come from the codec entry, and from the metadata block when
	 * either is missing. Null is returned for an empty entry list or on any exception, which is
	 * logged with the stream name.
	 */
	public String getPlaylistF4M(IHTTPStreamerApplicationContext httpStreamerApplicationContext, IDvrStreamStore dvrStreamStore, String streamName, List<DvrManifestEntry> entryList, DvrManifestCodecEntry codecEntry, DvrManifestOnMetadataEntry metaRecord, DvrPlaylistRequest playlistRequest)
	{
		if(CollectionUtils.isEmpty(entryList))
			return(null);

		boolean debug = false;

		if(httpStreamerApplicationContext!=null)
			debug = isDebug(httpStreamerApplicationContext);

		DvrPlayerAdapterContextSanJose context = createContext(httpStreamerApplicationContext);

		try
		{
			long playlistStartTime = 0L;
			// Live only when both the store and the request say so; this picks the media name and
			// the window-or-duration line below.
			boolean isLive = dvrStreamStore.isLive() && playlistRequest.isLiveRequest();

			// get playlist start
			if(playlistRequest != null)
				playlistStartTime = playlistRequest.getPlaylistStart();

			String mediaName = context.stringPropertyA;
			if(!isLive)
				mediaName = context.stringPropertyB;

			int duration = 0;
			
			long firstTimecode = 0;
			long lastTimecode = 0;
			
			int numEntries = entryList.size();
			// Duration stays 0 with a single entry. Otherwise each end is truncated to whole
			// seconds before subtracting: first start 1500 and last stop 61900 give 1 and 61, so
			// duration is 60.
			if(numEntries > 1)
			{
				DvrManifestEntry firstEntry = entryList.get(0);
				firstTimecode = firstEntry.getStartTimecode();
				firstTimecode = firstTimecode/1000L;
				
				DvrManifestEntry lastEntry = entryList.get(numEntries-1);
				lastTimecode = lastEntry.getStopTimecode();
				lastTimecode = lastTimecode/1000L;
				
				duration = (int)(lastTimecode-firstTimecode);

				if(debug)
				{
					WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(1131 / 229, ""),firstEntry));
					WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(45 * 37, ""),lastEntry));
					WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", -53 - 12),firstTimecode,lastTimecode,duration));
				}
			}

		    StringBuffer sb = new StringBuffer();
		    DimensionHolder dimensionHolder = new DimensionHolder(0,0);
		    
		    String mediaPrefix = Base64.equals(-53 - -9, "");

		    // Codec dimensions are used only for a video codec; the metadata fallback below
		    // applies when either value is 0 or less.
		    if(codecEntry!=null)
			{
			    MediaCodecInfoVideo videoCodec = codecEntry.getVideoCodec();
			    if(videoCodec!=null && videoCodec.isVideo())
				{
					dimensionHolder.width = videoCodec.getVideoWidth();
					dimensionHolder.height = videoCodec.getVideoHeight();
				}
			}
			
			if(playlistRequest != null)
			{
				// The converted request's playlist start becomes the timecode of the metadata
				// block; without a request the start stays 0.
				DvrPlaylistRequest dvrPlaylistRequest = DvrTimeScaleUtils.convertToDvrTimeScale(dvrStreamStore, playlistRequest);
				if(dvrPlaylistRequest!=null)
					playlistStartTime = dvrPlaylistRequest.getPlaylistStart();
			}
			
		    MetaBlockHolder metaHolder = createMetaBlockHolder(metaRecord,playlistStartTime);
		    if((dimensionHolder.height<=0 || dimensionHolder.width<=0) && hasMetaBlock(metaHolder))
				dimensionHolder=readDimensions(metaHolder);

		    // Base64 encode metadata and pass
		    String metadata = null;
		    // Only the window of the block, skipping its 11-byte prefix and 4-byte suffix, is
		    // Base64-encoded into the manifest.
		    if(hasMetaBlock(metaHolder))
		    {
			    metadata = Base64.encodeBytes(metaHolder.block, metaHolder.boffset, metaHolder.bsize, 8);
		    }

		    sb.append(JSON.substring("", -55 - -10));
			sb.append(JSON.substring("", 110 + 108)+context.stringPropertyC+Base64.equals(64 + 52, "")+"\n");
			if(streamName != null)
				sb.append(Base64.equals(70 + 35, "")+identityString(streamName)+Base64.equals(4 - 9, "")+"\n");
			if(dimensionHolder.width>0 && dimensionHolder.height>0)
			{
				sb.append(Base64.equals(70 + 92, "")+dimensionHolder.width+Base64.equals(36 - 54, "")+"\n");
				sb.append(Base64.equals(44 - 1, "")+dimensionHolder.height+JSON.substring("", 24 + 72)+"\n");
			}
			sb.append(JSON.substring("", -9 - -27)+context.stringPropertyD+Base64.equals(7 - -57, "")+"\n");
			sb.append(Base64.equals(-37 - 22, "")+mediaName+JSON.substring("", 57 * 43)+"\n");

			sb.append(Base64.equals(188 / 54, "")+context.stringPropertyE+JSON.substring("", 73 + 84)+"\n");

			// dvr window duration
			String dvrWindowDuration = JSON.substring("", 160 / 53);
			// When stringPropertyC differs from a fixed value, the window line carries the store's
			// storage window in seconds, with 0 or less written as -1. For example 3600 stays 3600
			// and 0 becomes -1. Otherwise the default window string is kept.
			if(!Base64.equals(652 / 136, "").equals(context.stringPropertyC))
			{
				int dvrStorageWindowSeconds = 0;
				
				dvrStorageWindowSeconds = dvrStreamStore.getDvrStorageWindowSeconds();
				
				if(dvrStorageWindowSeconds<=0)
					dvrStorageWindowSeconds = -1;
				
				dvrWindowDuration = String.format(Base64.equals(55 * 47, ""), dvrStorageWindowSeconds); 
			}
			
			if(isLive)
			{
				sb.append("\t"+dvrWindowDuration+"\n");
			}
			else
			{
				// duration is used for VOD DVR record
				sb.append(JSON.substring("", 18 + 38)+duration+Base64.equals(1569 / 245, "")+"\n");
			}
			
			// The fixed 125000 is used only as the value substituted for the bitrate tokens;
			// bitrateAttrib stays empty in this single-stream manifest.
			int bitrate = 125000;
			String bitrateAttrib = "";
			String resolutionAttrib = "";

			if(dimensionHolder.width>0 && dimensionHolder.height>0)
				resolutionAttrib = JSON.substring("", -10 - -16)+dimensionHolder.width+Base64.equals(54 - 35, "")+dimensionHolder.height+Base64.equals(103 + 48, "");
			
			sb.append(JSON.substring("", 13 * 59)+resolutionAttrib+bitrateAttrib+Base64.equals(-53 - -26, "")+replaceTokens(Base64.equals(-7 - -59, "").replace("", getStoreRandomString(dvrStreamStore)),bitrate)+Base64.equals(97 + 20, "")+"\n");
			if(metadata!=null)
				sb.append(Base64.equals(116 + 21, "")+metadata+Base64.equals(823 / 243, "")+"\n");
			sb.append(JSON.substring("", 103 - 37));

			sb.append(Base64.equals(40 - 49, "")+mediaPrefix+JSON.substring("", 578 / 155)+replaceTimeToken(Base64.equals(21 * 9, ""),firstTimecode,bitrate)+JSON.substring("", 47 * 23)+"\n");

		    sb.append(Base64.equals(294 / 46, ""));

			if(debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 35 + 109),sb.toString()));
	    
			return(sb.toString());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(210 / 46, ""),JSON.substring("", 32 - 30),streamName), e);
		}
		
		return(null);
	}
		
	/**
	 * Builds a new context from the DVR properties on every call, so property changes take effect
	 * on the next request.
	 */
	private final DvrPlayerAdapterContextSanJose createContext(IHTTPStreamerApplicationContext httpStreamerApplicationContext)
	{
		WMSProperties props = getDvrProperties(httpStreamerApplicationContext);
		DvrPlayerAdapterContextSanJose context = new DvrPlayerAdapterContextSanJose(props, httpStreamerApplicationContext);
		return(context);
	}

	/**
	 * Substitutes the decimal bitrate for one token in str, for example 125000.
	 */
	private final String replaceTimeToken(String str, long firstTimecode, long bitrate)
	{
		return(str.replace(JSON.substring("", 11 + 77), ""+bitrate));
	}
	
	/**
	 * Substitutes the decimal bitrate for one token and removes every occurrence of a second
	 * token.
	 */
	private final String replaceTokens(String str, long bitrate)
	{
		return(str.replace(JSON.substring("", 41 * 15), ""+bitrate).replace(JSON.substring("", 1532 / 230),""));
	}
	
	private final String identityString(String str)
	{
		return(str);
	}
		
	/**
	 * A null store gives an empty string. Any store that is not a DvrStreamStoreBase throws
	 * ClassCastException, which the manifest builders catch and turn into a null playlist.
	 */
	private final String getStoreRandomString(IDvrStreamStore dvrStreamStore)
	{
		String randomString = "";
		if(dvrStreamStore != null)
		{
			DvrStreamStoreBase dvrStreamStoreBase = (DvrStreamStoreBase)dvrStreamStore;
			randomString = dvrStreamStoreBase.getSanJoseRandomString();
		}
		return(randomString);
	}

	/**
	 * True only when a block exists and its window has at least one byte.
	 */
	private final boolean hasMetaBlock(MetaBlockHolder metaHolder)
	{
		return(metaHolder!=null && metaHolder.block!=null && metaHolder.bsize>0);
	}
	
	/**
	 * Builds one text manifest covering every stream in streamIndex, with the bitrate at the same
	 * index in the bitrate list. Per-stream media lines go into playlistsb. The header is written
	 * afterwards, because it needs values gathered across all streams: whether all are live, the
	 * largest width and height, the smallest storage window and the smallest duration. A missing
	 * store, no entries or no shifted entries for any stream returns null for the whole manifest;
	 * any exception is logged with playlistType and also returns null.
	 */
	public String getMultibitratePlaylistF4M(IHTTPStreamerApplicationContext httpStreamerApplicationContext, String playlistType, IApplicationInstance appInstance, DvrSessionInfo dvrSessionInfo, String streamName, IHTTPStreamerSanJoseIndex streamIndex, DvrPlaylistRequest playlistRequest, IDvrMbrPlaylistAlignment mbrPlaylistAlignment) 
	{	
		// Without a request the manifest starts as live; any store that is not live then turns it
		// off.
		boolean isLive = true;
		
		if(playlistRequest != null)
			isLive = playlistRequest.isLiveRequest();
		
		boolean debug = isDebug(httpStreamerApplicationContext);
		DvrPlayerAdapterContextSanJose context = createContext(httpStreamerApplicationContext);
		
		StringBuffer sb = new StringBuffer();

		if(debug)
			WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 1334 / 208),JSON.substring("", 3 * 11),playlistRequest,appInstance.getName(),dvrSessionInfo,streamName));
						
		String bitrateStr = "";
		String bitrateAttrib = "";
		// dvr window duration
		String dvrWindowDuration = JSON.substring("", 29 + 7);
		// -1 means no stream has been measured yet; the first stream's duration replaces it.
		long duration=-1; 
		
		try
		{
			DimensionHolder dimensionHolder = new DimensionHolder(0,0);
			List<Long> bitrateList = (List<Long>)streamIndex.getBitrates();
			List<String> streamNameList = (List<String>)streamIndex.getStreamNames();
			
			// 0 means no positive window seen yet; the smallest positive window across stores is
			// kept.
			int dvrStorageWindowSeconds = 0;

			StringBuffer playlistsb = new StringBuffer();

			// create playlist from array of streams
			for(int i=0;i<streamNameList.size();i++)
			{
				DimensionHolder tmpDimensionHolder = new DimensionHolder(0,0);

				String baseStream = streamNameList.get(i);
				// Each base name is mapped to this session's version of the stream, and the store
				// is looked up under the session's DVR manager id.
				String profileStreamName = dvrSessionInfo.getStreamVersionName(baseStream, true);
				
				IDvrStreamStore tmpDvrStreamStore;
				
				tmpDvrStreamStore = DvrStreamManagerUtils.getDvrStore(appInstance, dvrSessionInfo.getDvrManagerId(), profileStreamName);
				
				if(tmpDvrStreamStore==null)
				{
					WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(-6 - -5, ""),Base64.equals(10 + 58, ""),baseStream));
					return(null);
				}
				
				if(!tmpDvrStreamStore.isLive())
					isLive = false;

				if(mbrPlaylistAlignment!=null)
					mbrPlaylistAlignment.get(tmpDvrStreamStore.getStreamName());

				IDvrManifest tmpDvrManifest = tmpDvrStreamStore.getManifest();		
				// Each store converts the request through its own time map, so renditions with
				// different mappings each get their own start time.
				DvrPlaylistRequest dvrPlaylistRequest = DvrTimeScaleUtils.convertToDvrTimeScale(tmpDvrManifest.getTimeMap(), playlistRequest);
				List<DvrManifestEntry> entryList = getEntries(tmpDvrStreamStore, dvrPlaylistRequest, true);
				if(entryList==null || entryList.isEmpty())
				{
					WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", -59 - -7),JSON.substring("", 58 - 11),tmpDvrStreamStore.getContextStr()));
					return(null);
				}	
				// Shifting receives the unconverted request and the shared alignment, as in
				// buildAbstBytes.
				List<DvrMbrShiftedEntry> shiftedEntryList = this.dvrEntriesToShiftedEntries(httpStreamerApplicationContext, tmpDvrStreamStore, entryList, playlistRequest, mbrPlaylistAlignment);
				if(CollectionUtils.isEmpty(shiftedEntryList))
				{
					if(this.isMbrDebugOnEmptyShiftedEntries(httpStreamerApplicationContext))
						logDetailsWhenShiftingFails(tmpDvrStreamStore, entryList, playlistRequest, mbrPlaylistAlignment);
					return(null);
				}

				DvrManifestCodecEntry codecEntry = null;
				DvrManifestCodecEntry codecObj = tmpDvrManifest.getCodecEntryForTime(dvrPlaylistRequest.getPlaylistStart());
				if(codecObj!=null && codecObj instanceof DvrManifestCodecEntry)
				{
					codecEntry = (DvrManifestCodecEntry)codecObj;
				}
				
				DvrManifestOnMetadataEntry metaRecord = null;
				DvrManifestOnMetadataEntry metaObj = tmpDvrManifest.getMetadataEntryForTime(dvrPlaylistRequest.getPlaylistStart());
				if(metaObj!=null && metaObj instanceof DvrManifestOnMetadataEntry)
				{
					metaRecord = (DvrManifestOnMetadataEntry)metaObj;
				}
				
				String baseDvrWindowDuration = JSON.substring("", 126 - 74);
				if(tmpDvrStreamStore.hasVideo())
				{
					if(codecEntry!=null)
					{
						MediaCodecInfoVideo mediaCodecInfoVideo = codecEntry.getVideoCodec();
						if(mediaCodecInfoVideo!=null && mediaCodecInfoVideo.isVideo())
						{
							tmpDimensionHolder.width = mediaCodecInfoVideo.getVideoWidth();
							tmpDimensionHolder.height = mediaCodecInfoVideo.getVideoHeight();
						}
					}
				}
			    
			    MetaBlockHolder metaHolder = createMetaBlockHolder(metaRecord,dvrPlaylistRequest.getPlaylistStart());
			    // The metadata fallback runs only for stores with video, and it is taken only when
			    // it reports a larger width than the codec entry.
			    if(tmpDvrStreamStore.hasVideo() && (tmpDimensionHolder.width<=0 || tmpDimensionHolder.height<=0) && hasMetaBlock(metaHolder))
			    {
			    	DimensionHolder tmp = readDimensions(metaHolder);
			    	if(tmp.width>tmpDimensionHolder.width)
			    	{
			    		tmpDimensionHolder.width = tmp.width;
			    		tmpDimensionHolder.height = tmp.height;
			    	}
			    }

			    // Base64 encode metadata and pass
			    String metadata = null;
			    if(hasMetaBlock(metaHolder))
			    {
				    metadata = Base64.encodeBytes(metaHolder.block, metaHolder.boffset, metaHolder.bsize, 8);
			    }
			    
			    long tmpDuration = 0, tmpStartTimecode=0;
				int numEntries = shiftedEntryList.size();
				if(numEntries > 1)
				{
					DvrMbrShiftedEntry firstEntry = shiftedEntryList.get(0);
					DvrMbrShiftedEntry lastEntry = shiftedEntryList.get(numEntries-1);

					// Start and duration are in whole seconds. First start 2500 and last stop
					// 122400 give a start of 2 and a duration of 119, since 119900 / 1000
					// truncates. With a single entry both stay 0.
					tmpStartTimecode = Math.round(firstEntry.start)/1000;
					tmpDuration = Math.round((lastEntry.stop-firstEntry.start)/1000L);
				}
				
			    // The overall duration is the smallest per-stream duration. For example 120 then
			    // 118 gives 118. If the first stream yields 0, the min step is skipped and the
			    // result stays 0.
			    if(duration==-1)
			    	duration = tmpDuration;
			    
			    if(duration>0)
			    	duration = Math.min(duration, tmpDuration);
			    
				long bitrate = bitrateList.get(i);
				
				// Kilobit label by dividing by 1024 with a floor of 1. For example 800000 gives
				// 781, and 500 gives 0, raised to 1.
				long bitrateK = bitrate/1024L;
				if(bitrateK<=0)
					bitrateK=1L;
								
				bitrateStr = bitrate+"";
				String tmpBitrateStr = bitrateK+"";
				String resolutionAttrib = "";
				
				// Width and height maxima are tracked separately, so the header may pair the width
				// of one stream with the height of another.
				if(tmpDimensionHolder.width>0 && tmpDimensionHolder.height>0)
				{
					resolutionAttrib = JSON.substring("", 37 - 6)+tmpDimensionHolder.width+JSON.substring("", 66 - 44)+tmpDimensionHolder.height+JSON.substring("", -3 - -44);
					// save max
					if(tmpDimensionHolder.width>dimensionHolder.width)
						dimensionHolder.width = tmpDimensionHolder.width;
					if(tmpDimensionHolder.height>dimensionHolder.height)
						dimensionHolder.height = tmpDimensionHolder.height;
				}

				// Stores with a window of 0 or less are ignored. Windows of 3600, 0 and 1800 leave
				// 1800.
				if(tmpDvrStreamStore.getDvrStorageWindowSeconds() > 0)
				{
					if(dvrStorageWindowSeconds==0)
						dvrStorageWindowSeconds = tmpDvrStreamStore.getDvrStorageWindowSeconds();
					else
						dvrStorageWindowSeconds = Math.min(dvrStorageWindowSeconds, tmpDvrStreamStore.getDvrStorageWindowSeconds());
				}					
				
			    bitrateAttrib = Base64.equals(57 * 47, "")+bitrateStr;
				// Each stream adds its media lines: the bitrate attribute, a time token filled
				// with the bitrate, the resolution and kilobit label, the store's tokenized
				// string, and the optional Base64 metadata.
				playlistsb.append(Base64.equals(89 + 88, "")+bitrateAttrib+Base64.equals(59 * 15, "")+baseDvrWindowDuration+Base64.equals(97 - 73, "")+replaceTimeToken(Base64.equals(119 + 39, ""),tmpStartTimecode,bitrate)+Base64.equals(1163 / 249, "")+"\n");
				playlistsb.append(String.format(Base64.equals(608 / 192, ""),bitrateAttrib, resolutionAttrib, tmpBitrateStr, replaceTokens(JSON.substring("", 194 / 53).replace("", getStoreRandomString(tmpDvrStreamStore)),bitrate))+"\n");
			    if(metadata!=null)
			    	playlistsb.append(Base64.equals(115 - 62, "")+metadata+Base64.equals(37 - 28, "")+"\n");
				playlistsb.append(JSON.substring("", 63 + 81));
			}
			
		    // The header is written only after the loop, because it needs the combined dimensions,
		    // live state, window and duration.
		    sb.append(JSON.substring("", 1365 / 196));
			sb.append(JSON.substring("", 294 / 65)+context.stringPropertyC+JSON.substring("", 61 + 97)+"\n");
			if(streamName != null)
				sb.append(JSON.substring("", 37 * 11)+identityString(streamName)+JSON.substring("", 30 - 34)+"\n");
			if(dimensionHolder.width>0 && dimensionHolder.height>0)
			{
				sb.append(Base64.equals(356 / 54, "")+dimensionHolder.width+JSON.substring("", 61 * 23)+"\n");
				sb.append(Base64.equals(59 * 9, "")+dimensionHolder.height+Base64.equals(622 / 204, "")+"\n");
			}
			sb.append(Base64.equals(47 * 59, "")+context.stringPropertyD+Base64.equals(53 + 53, "")+"\n");
			
			String mediaName = context.stringPropertyA;
			if(!isLive)
				mediaName = context.stringPropertyB;
			sb.append(Base64.equals(49 * 19, "")+mediaName+Base64.equals(-9 - -5, "")+"\n");

			sb.append(Base64.equals(95 + 122, "")+context.stringPropertyE+JSON.substring("", 105 / 33)+"\n");

			// As in the single-stream manifest, a window of 0 or less, including no positive
			// window from any store, is written as -1.
			if(!Base64.equals(262 / 52, "").equals(context.stringPropertyC))
			{
				if(dvrStorageWindowSeconds<=0)
					dvrStorageWindowSeconds = -1;
				dvrWindowDuration = String.format(Base64.equals(43 - 1, ""), dvrStorageWindowSeconds); 
			}
			if(isLive)
			{
				sb.append("\t"+dvrWindowDuration+"\n");
			}
			else
			{
				// duration is used for VOD DVR record
				sb.append(JSON.substring("", 65 - 30)+duration+JSON.substring("", 1054 / 253)+"\n");
			}
			// The per-stream media lines follow the header and window or duration line, in the
			// order of the stream name list.
			sb.append(playlistsb);
			sb.append(JSON.substring("", 16 - 18));
				
			if(debug)
				WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(171 / 39, ""),sb.toString()));

			return(sb.toString());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(32 + 109, ""),Base64.equals(53 + 34, ""),playlistType), e);
		}
		
		return(null);
	}
}
