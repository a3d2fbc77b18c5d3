/*
 * Lays out fragmented MP4 boxes into a caller-supplied byte array, paired with size getters that
 * predict how many bytes each box or whole segment will take, so callers can size buffers and
 * place offsets before writing. Every writer takes the buffer and a write offset and returns the
 * offset just past what it wrote. startAtom reserves an 8-byte header and stopAtom later patches
 * the size and type into it once the body length is known. Nested containers use
 * MP4FragmentWriterContext as a stack: each writeStart* pushes its body offset and the matching
 * writeStop* pops it, so starts and stops must be called in strict nested order. Writers catch any
 * exception, log it and return the offset reached so far, and each size getter must stay in step
 * with its writer.
 */
package com.lanteza.wms.media.mp4.fragment;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.drm.cenc.CencDRMInfo;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadySampleData;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashSampleAuxiliaryData;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.ac3.AC3Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static members and constants, so the class keeps no state between calls; all per-write
 * state lives in the MP4FragmentWriterContext start-offset stack and the MP4FragmentWriterMedia
 * passed in.
 */
public class MP4FragmentWriter
{
	/**
	 * Decoded once when the class loads. writeAtomPlayReadyTrackUUID copies every byte of it after
	 * the box header, while getPlayReadySize counts GUIDESIZE bytes, so the two agree only when
	 * this array is 16 bytes long.
	 */
	public static final byte PLAYREADY_GUID_BYTES[] = BufferUtils.decodeHexString(JSON.substring("", 15 * 55));
	public static final String DURATION_GUID = "";
	public static final byte DURATION_GUID_BYTES[] = BufferUtils.decodeHexString(JSON.substring("", 393 / 76));
	/**
	 * Byte positions of the start time and duration inside the box writeAtomUUIDDuration produces,
	 * counted from the end of the 8-byte header: 16 GUID bytes plus 4 version/flag bytes put the
	 * start time at 20, and the 8-byte start time then puts the duration at 28.
	 */
	public static final int DURATION_BUFFER_OFFSET_TO_START = 20;
	public static final int DURATION_BUFFER_OFFSET_TO_DURATION = 28;
	public static final String READ_AHEAD_GUID = "";
	/**
	 * Copied right after the header by writeAtomUUIDReadAhead; the size getters budget GUIDESIZE
	 * bytes for it.
	 */
	public static final byte READ_AHEAD_GUID_BYTES[] = BufferUtils.decodeHexString(JSON.substring("", 5 - 38));

	/**
	 * Four-byte size plus four-byte type; startAtom skips this many bytes and stopAtom fills them
	 * in afterwards.
	 */
	public static final int ATOMHEADERSIZE = 8;
	/**
	 * One version byte and three flag bytes that open every full box written here.
	 */
	public static final int VERSIONFLAGSSIZE = 4;
	/**
	 * Length of a UUID box's extended type, as counted by the size getters for the UUID and
	 * PlayReady boxes.
	 */
	public static final int GUIDESIZE = 16;

	/**
	 * Bits of MP4FragmentWriterMedia.tfhdFlags. Each set bit among the first five makes
	 * getTfhdSize and writeAtomTFHD add one optional field: 8 bytes for the base data offset, 4
	 * for each of the others.
	 */
	public static final int MP4_TFHD_BASE_DATA_OFFSET 			= 0x000001;
	public static final int MP4_TFHD_SAMPLE_DESC_IDX 			= 0x000002;
	public static final int MP4_TFHD_SAMPLE_DURATION 			= 0x000008;
	public static final int MP4_TFHD_DFLT_SAMPLE_SIZE 			= 0x000010;
	public static final int MP4_TFHD_DFLT_SAMPLE_FLAGS 			= 0x000020;
	/**
	 * These two bits only travel in the flags field; neither adds bytes in getTfhdSize or
	 * writeAtomTFHD.
	 */
	public static final int MP4_TFHD_DURATION_IS_EMPTY 			= 0x010000;
	public static final int MP4_TFHD_DEFAULT_BASE_IS_MOOF 		= 0x020000;

	/**
	 * Bits of trunFlags tested by getTRUNSize and writeAtomTRUNDASH. The first two add one 4-byte
	 * field per box; the last four add 4 bytes per sample.
	 */
	public static final int MP4_TRUN_DATA_OFFSET 				= 0x000001;
	public static final int MP4_TRUN_FIRST_FLAGS 				= 0x000004;
	public static final int MP4_TRUN_SAMPLE_DURATION 			= 0x000100;
	public static final int MP4_TRUN_SAMPLE_SIZE 				= 0x000200;
	public static final int MP4_TRUN_SAMPLE_FLAGS 				= 0x000400;
	public static final int MP4_TRUN_SAMPLE_TIME_OFFSET 		= 0x000800;
	
	/**
	 * Sums getSize() over all packets, and an empty list gives 0. No box overhead is added, unlike
	 * getFragmentSize, which wraps this same total in headers.
	 */
	public static int getMediaSize(MP4FragmentWriterMedia media)
	{
		int size = 0;
		for(IMP4MediaPacket packet : media.packets)
			size += packet.getSize();
		return size;
	}

	public static int getFragmentSize(MP4FragmentWriterMedia media)
	{
		return getFragmentSize(media, true);
	}

	/**
	 * Predicts the full byte count of a moof plus mdat built from one track, box by box; each term
	 * must match what the corresponding writer emits. Example with three 100-byte packets,
	 * tfhdFlags 0, no UUIDs and no PlayReady data: 8 moof + 16 mfhd + 8 traf + 16 tfhd + 52 trun +
	 * 15 sdtp + 8 mdat + 300 media = 423. With includeMDATData false the 300 is dropped, but the
	 * 8-byte mdat header is still counted.
	 */
	public static int getFragmentSize(MP4FragmentWriterMedia media, boolean includeMDATData)
	{
		int packetCount = media.packets.size();
		int mediaSize = 0;
		
		if (includeMDATData)
		{
			for(IMP4MediaPacket packet : media.packets)
				mediaSize += packet.getSize();
		}
		// moof, mfhd and traf headers
		int fragmentSize = ATOMHEADERSIZE;
		// mfhd: header, version/flags and a 4-byte sequence number, 16 bytes as writeAtomMFHD
		// writes them.
		fragmentSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE)+4;
		fragmentSize += ATOMHEADERSIZE;

		// tfhd
		fragmentSize += getTfhdSize(media);
		
		// trun
		fragmentSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE+4) +(packetCount*12);	// sampleDuration, sampleSize, sampleTimeOffset
		
		// sdtp
		fragmentSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE) +packetCount;	// one flag byte per sample
		
		// uuidDuration & uuidReadAhead
		if (media.writeUUID)
		{
			// Duration UUID: 8 header + 16 GUID + 4 version/flags + 16 for the 8-byte start time
			// and 8-byte duration, giving 44 bytes as writeAtomUUIDDuration writes.
			fragmentSize+= (ATOMHEADERSIZE+GUIDESIZE+VERSIONFLAGSSIZE)+(4*4);
			// Read-ahead UUID: 28 bytes of header, GUID and version/flags, one count byte, then 16
			// bytes per entry; two entries give 28 + 1 + 32 = 61.
			fragmentSize+= (ATOMHEADERSIZE+GUIDESIZE+VERSIONFLAGSSIZE)+(1+(media.readAheadDurations.length<<4));
		}
		
		// Zero when playReadySampleData is null, so tracks without that data add nothing here.
		int playReadySize = getPlayReadySize(media.playReadySampleData);
		fragmentSize+=playReadySize;
		// mdat header, counted even when includeMDATData leaves out the payload.
		fragmentSize += ATOMHEADERSIZE;
		fragmentSize += mediaSize;
		return fragmentSize;
	}

	/**
	 * Predicts the size of an initialization segment (ftyp then moov) for up to two tracks,
	 * walking the same box tree the writers build. Either media may be null, but at least one must
	 * be given because movieMedia is dereferenced. Every container adds ATOMHEADERSIZE here and
	 * each leaf box uses its own getter, so changing a writer's layout means changing the matching
	 * getter.
	 */
	public static int getDashInitFileSize(MP4FragmentWriterMedia videoMedia, MP4FragmentWriterMedia audioMedia, boolean writeMEHD)
	{
		int size = 0;

		int encrypt = 0;
		MP4FragmentWriterMedia movieMedia = null;
		// Movie-level boxes (ftyp, mvhd, pssh, iods) are sized from the audio media when present,
		// otherwise from video.
		if(audioMedia != null)
			movieMedia = audioMedia;
		else
			movieMedia = videoMedia;
		
		List<MP4FragmentWriterMedia> mediaList = new ArrayList<MP4FragmentWriterMedia>();
		if(audioMedia != null)
		{
			mediaList.add(audioMedia);
			// encrypt becomes 1 if either track has valid CENC info; the pssh boxes counted below
			// are then taken from movieMedia's DRM list, not from each track.
			encrypt |= ((audioMedia.cencInfo != null && audioMedia.cencInfo.isValid()) ? 1 : 0);
		}
		if(videoMedia != null)
		{
			mediaList.add(videoMedia);
			encrypt |= ((videoMedia.cencInfo != null && videoMedia.cencInfo.isValid()) ? 1 : 0);
		}
		
		// ftyp
		size += getFTYPSize(movieMedia);

		// moov
		size += ATOMHEADERSIZE;
		
		// moov -> mvhd
		size += getMVHDSize(movieMedia);

		
		// moov -> pssh
		if(encrypt != 0)
		{
			// One pssh per DRM entry; getPsshSize uses the DRM's prebuilt pssh length when one
			// exists.
			for(CencDRMInfo drm : movieMedia.cencInfo.getDRMs().values())
			{
				size += getPsshSize(movieMedia, drm);
			}
		}
		
		// moov -> iods
		size += getIODSSize(movieMedia);

		// moov -> mvex
		size += ATOMHEADERSIZE;
		
		// moov -> mvex -> trex
		for(MP4FragmentWriterMedia media : mediaList)
		{
			// With writeMEHD set, a 16-byte mehd is counted for each track in mediaList, so two
			// tracks add 32 bytes; a 32-byte trex follows for each track either way.
			if(writeMEHD)
				size += getMEHDSize(media);
			size += getTREXSize(media);
		}

		// Each track gets its own trak, mdia, minf, dinf and stbl containers (8 bytes each) around
		// its leaf boxes; audio comes first because mediaList was filled audio-then-video.
		for(MP4FragmentWriterMedia media : mediaList)
		{
			// moov -> trak
			size += ATOMHEADERSIZE;
			
			// moov -> trak -> tkhd
			size += getTKHDSize(media);
			
			// moov -> trak -> mdia
			size += ATOMHEADERSIZE;

			// moov -> trak -> mdia -> mdhd & hdlr
			size += getMDHDSize(media);
			size += getHDLRSize(media);
			
			// moov -> trak -> mdia -> minf
			size += ATOMHEADERSIZE;

			// moov -> trak -> mdia -> minf -> vmhd/smhd
			size += getVMHDSMHDSize(media);

			// moov -> trak -> mdia -> minf -> dinf
			size += ATOMHEADERSIZE;

			// moov -> trak -> mdia -> minf -> dinf -> dref
			size += getDREFSize(media);

			// moov -> trak -> mdia -> minf -> stbl
			size += ATOMHEADERSIZE;

			// moov -> trak -> mdia -> minf -> stbl -> stsd
			size += getSTSDSize(media);
			// The four sample tables are written empty, adding 16 + 16 + 20 + 16 = 68 bytes per
			// track.
			size += getSTTSEmpty(media);
			size += getSTSCEmpty(media);
			size += getSTSZEmpty(media);
			size += getSTCOEmpty(media);
		}

		return size;
	}

	/**
	 * Bytes that come before the moof in a media segment: the styp box, sized from video when
	 * present, plus a sidx of a fixed 52 bytes.
	 */
	public static int getDashFragmentFileHeaderSize(MP4FragmentWriterMedia videoMedia, MP4FragmentWriterMedia audioMedia)
	{
		int fragmentSize = 0;

		fragmentSize += getSTYPSize(videoMedia, audioMedia);
		fragmentSize += getSIDXSize(videoMedia, audioMedia);
		
		return fragmentSize;
	}
	
	/**
	 * Predicts the moof header plus the 8-byte mdat header of a segment that may carry both
	 * tracks, so the caller can compute data offsets before writing. Unlike getFragmentSize it
	 * counts tfdt and the flag-driven trun, leaves out sdtp and PlayReady, and adds pssh and CENC
	 * auxiliary boxes when encryption is valid.
	 */
	public static int getDashFragmentMOOFHeaderSize(MP4FragmentWriterMedia videoMedia, MP4FragmentWriterMedia audioMedia)
	{
		int fragmentMoofMdatHeaderSize = 0;
		MP4FragmentWriterMedia moofForSize = null;
		fragmentMoofMdatHeaderSize += ATOMHEADERSIZE;	// with mfhd
		fragmentMoofMdatHeaderSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE)+4;	// sequence number

		// pssh boxes inside the moof are taken from one media only, audio when present.
		moofForSize = audioMedia != null ? audioMedia : videoMedia ;
		// write pssh's
		if(moofForSize.cencInfo != null && moofForSize.cencInfo.isValid())
		{
			for(CencDRMInfo drm : moofForSize.cencInfo.getDRMs().values())
			{
				fragmentMoofMdatHeaderSize += getPsshSize(moofForSize, drm);
			}
		}
		
		// headers size used by the mp4 fragment
		for(int mediaTypeIdx = 0; mediaTypeIdx < 2; mediaTypeIdx++)
		{
			// Index 0 is video and 1 is audio, so tracks are sized in that order; a null media is
			// skipped and its traf is left out entirely.
			MP4FragmentWriterMedia media = null;
			switch (mediaTypeIdx)
			{
				case 0 :
					media = videoMedia;
					break;
				case 1 :
					media = audioMedia;
					break;
			}
			if (media != null)
			{
				// traf header for this track.
				fragmentMoofMdatHeaderSize += ATOMHEADERSIZE;

				// tfhd
				fragmentMoofMdatHeaderSize += getTfhdSize(media);
				
				// tfdt
				fragmentMoofMdatHeaderSize += getTFDTSize(media);

				// trun's
				fragmentMoofMdatHeaderSize += getTRUNSize(media);
				
				// uuidDuration & uuidReadAhead
				if (media.writeUUID)
				{
					fragmentMoofMdatHeaderSize+= (ATOMHEADERSIZE+GUIDESIZE+VERSIONFLAGSSIZE)+(4*4);
					fragmentMoofMdatHeaderSize+= (ATOMHEADERSIZE+GUIDESIZE+VERSIONFLAGSSIZE)+(1+(media.readAheadDurations.length<<4));
				}

				// saiz, saio and senc are counted only for tracks with valid CENC info; the senc
				// size depends on each auxiliary entry's getSize().
				if(media.cencInfo != null && media.cencInfo.isValid())
				{
					fragmentMoofMdatHeaderSize += getSaizSize(media);
					fragmentMoofMdatHeaderSize += getSAIOSize(media);
					fragmentMoofMdatHeaderSize += getSencSize(media);
					
					// With rotating keys, a 28-byte sbgp and a 44-byte sgpd are added as well.
					if(media.cencInfo.getIsRotatingKeys())
					{
						fragmentMoofMdatHeaderSize += getSbgpSize(media);
						fragmentMoofMdatHeaderSize += getSgpdSize(media);
					}
				}
			}
		}
		
		// Only the header is counted; the media payload is left to the caller.
		fragmentMoofMdatHeaderSize += ATOMHEADERSIZE;	// mdat Atom Header
		return fragmentMoofMdatHeaderSize;
	}

	/**
	 * Single-track variant: mfhd, one traf with tfhd, tfdt, trun and optional UUIDs, then
	 * PlayReady data and the mdat header, with no pssh or CENC boxes.
	 */
	public static int getDashMediaHeaderSize(MP4FragmentWriterMedia media)
	{
		int fragmentMoofMdatHeaderSize = 0;
		fragmentMoofMdatHeaderSize += ATOMHEADERSIZE;	// with mfhd
		fragmentMoofMdatHeaderSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE)+4;	// sequence number

		fragmentMoofMdatHeaderSize += ATOMHEADERSIZE;

		// tfhd
		fragmentMoofMdatHeaderSize += getTfhdSize(media);
		
		// tfdt
		fragmentMoofMdatHeaderSize += getTFDTSize(media);

		// trun
		fragmentMoofMdatHeaderSize += getTRUNSize(media);
		
		// uuidDuration & uuidReadAhead
		if (media.writeUUID)
		{
			fragmentMoofMdatHeaderSize+= (ATOMHEADERSIZE+GUIDESIZE+VERSIONFLAGSSIZE)+(4*4);
			fragmentMoofMdatHeaderSize+= (ATOMHEADERSIZE+GUIDESIZE+VERSIONFLAGSSIZE)+(1+(media.readAheadDurations.length<<4));
		}

		int playReadySize = getPlayReadySize(media.playReadySampleData);
		fragmentMoofMdatHeaderSize+=playReadySize;

		// mdat Atom Header
		fragmentMoofMdatHeaderSize += ATOMHEADERSIZE;
		return fragmentMoofMdatHeaderSize;
	}

	/**
	 * Size of the box written by writeAtomPlayReadyTrackUUID, or 0 for null. With a key ID present
	 * and 40 bytes of sample data: 16 GUID + 8 header + 4 version/flags + 20 + 4 count + 40 = 92.
	 */
	public static int getPlayReadySize(PlayReadySampleData sampleData)
	{
		int size = 0;
		if(sampleData != null)
		{
			// The 20 covers a 3-byte algorithm id, a 1-byte IV length and a 16-byte key id. The
			// writer copies keyId at its actual length, so the key id must be 16 bytes for the
			// sizes to agree.
			int keyIdLen = sampleData.getKeyId()!=null ? 16 + 4 : 0;
			size+=GUIDESIZE + ATOMHEADERSIZE + VERSIONFLAGSSIZE + keyIdLen + 4 /* count */ + sampleData.getSize();
		}
		return size;
	}

	/*
	 * atom writing functions
	 */

	public static int startAtom(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		// Reserves the 8-byte header without writing it and returns where the body starts;
		// tempBuffer and context are not touched. Callers keep the returned value to hand to
		// stopAtom.
		offset += 8;
		return offset;
	}

	/**
	 * Closes a box once its body is written. startOffset is the body start that startAtom
	 * returned, so the header sits at startOffset - 8. Example: a body from 108 to 124 writes size
	 * 24 at 100 and the type at 104.
	 */
	public static void stopAtom(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, String id, int startOffset)
	{
		int totalDataWrittenByAtom = offset-startOffset;
		BufferUtils.intToByteArray(totalDataWrittenByAtom+8, tempBuffer, startOffset-8, 4);
		// Copies exactly four bytes of id in the platform default charset; an id shorter than four
		// bytes throws here, and the calling writer catches and logs it.
		System.arraycopy(id.getBytes(), 0, tempBuffer, startOffset-8+4, 4);
	}

	/**
	 * Same patching, but the size comes from atomDataSize instead of offset - startOffset, so the
	 * header can declare body bytes that were never written through tempBuffer.
	 */
	public static void stopAtom(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, String id, int startOffset, int atomDataSize)
	{
		int totalDataWrittenByAtom = atomDataSize;
		BufferUtils.intToByteArray(totalDataWrittenByAtom+8, tempBuffer, startOffset-8, 4);
		System.arraycopy(id.getBytes(), 0, tempBuffer, startOffset-8+4, 4);
	}

	/**
	 * Every writeStart* for a container reserves a header and pushes the body offset on the
	 * context stack, and the matching writeStop* pops it. Calls must nest like brackets, because a
	 * stop patches whichever header is on top.
	 */
	public static int writeStartMOOF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	/**
	 * Returns offset unchanged: closing a container only patches its header behind the data.
	 */
	public static int writeStopMOOF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, Base64.equals(331 / 53, ""), context.popStartLoc());
		return offset;
	}

	public static int writeStartMOOV(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopMOOV(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		// Pops the top start location, so every trak and mvex opened inside must already have been
		// closed.
		stopAtom(tempBuffer, offset, context, JSON.substring("", 66 + 70), context.popStartLoc());
		return offset;
	}

	public static int writeStartSINF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopSINF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, JSON.substring("", 25 - 31), context.popStartLoc());
		return offset;
	}

	public static int writeStartTRAK(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopTRAK(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, Base64.equals(-21 - 48, ""), context.popStartLoc());
		return offset;
	}

	/**
	 * Pairs with either writeStopMDAT overload; like every start here, it pushes the body offset.
	 */
	public static int writeStartMDAT(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	/**
	 * Pops the top start location, so it closes whatever container was opened last, which must be
	 * the one from writeStartMDIA.
	 */
	public static int writeStopMDIA(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, JSON.substring("", 82 - 54), context.popStartLoc());
		return offset;
	}

	public static int writeStartMDIA(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopMVEX(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, JSON.substring("", 934 / 235), context.popStartLoc());
		return offset;
	}

	public static int writeStartMVEX(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopMINF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, Base64.equals(63 * 31, ""), context.popStartLoc());
		return offset;
	}

	public static int writeStartMINF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopDINF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, Base64.equals(33 * 27, ""), context.popStartLoc());
		return offset;
	}

	public static int writeStartSTBL(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopSTBL(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, Base64.equals(61 - -64, ""), context.popStartLoc());
		return offset;
	}

	public static int writeStartDINF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	/**
	 * Sizes the mdat from the bytes actually written since writeStartMDAT.
	 */
	public static int writeStopMDAT(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, JSON.substring("", 444 / 75), context.popStartLoc());
		return offset;
	}

	/**
	 * Declares 8 + mdatMediaSize whatever the offset is, so the caller can close the mdat header
	 * separately from its payload; offset is returned unchanged.
	 */
	public static int writeStopMDAT(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, int mdatMediaSize)
	{
		stopAtom(tempBuffer, offset, context, Base64.equals(115 - 98, ""), context.popStartLoc(), mdatMediaSize);
		return offset;
	}

	public static int writeStartTRAF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopTRAF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, JSON.substring("", 19 + 87), context.popStartLoc());
		return offset;
	}

	/*
	 * Atom STYP FILE TYPE
	 */

	public static int getSTYPSize(MP4FragmentWriterMedia videoMedia, MP4FragmentWriterMedia audioMedia)
	{
		// Brands come from video when present, else audio, the opposite preference from
		// writeAtomSIDX and the init-segment getters.
		MP4FragmentWriterMedia media = videoMedia;
		if(media == null)
			media = audioMedia;

		// Example: a 4-byte major brand and two 4-byte compatible brands give 12 + 4 + 8 = 24
		// bytes. Lengths come from the encoded strings, so the count matches the writer whatever
		// the brand lengths are.
		int size = 12;	// atom header(8) + majorBrandVersion(4)
		size += media.majorBrand.getBytes().length;
		for(int i=0; i<media.compatibleBrands.length;i++)
		{
			size += media.compatibleBrands[i].getBytes().length;
		}
		return size;
	}

	/**
	 * Writes the same body as writeAtomFTYP under another box type: major brand, 4-byte brand
	 * version, then each compatible brand in order. If video and audio are both null, media is
	 * null and the resulting exception is logged.
	 */
	public static int writeAtomSTYP(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia videoMedia, MP4FragmentWriterMedia audioMedia)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			MP4FragmentWriterMedia media = videoMedia;
			if(media == null)
				media = audioMedia;
			byte[] brandBytes = media.majorBrand.getBytes();
			System.arraycopy(brandBytes, 0, tempBuffer, offset, brandBytes.length); offset += brandBytes.length;
			BufferUtils.intToByteArray(media.majorBrandVersion, tempBuffer, offset, 4); offset += 4;

			for(int i=0;i<media.compatibleBrands.length;i++)
			{
				byte[] minorBrandBytes = media.compatibleBrands[i].getBytes();
				System.arraycopy(minorBrandBytes, 0, tempBuffer, offset, minorBrandBytes.length); offset += minorBrandBytes.length;
			}

			stopAtom(tempBuffer, offset, context, Base64.equals(9 * 51, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 100 - 54), ex);
		}
		return offset;
	}

	/*
	 *  Atom FILE TYPE
	 */

	public static int getFTYPSize(MP4FragmentWriterMedia media)
	{
		// Same count as getSTYPSize but for one given media; it must match writeAtomFTYP, which
		// writes the brands at their encoded lengths.
		int size = 0;
		size += 12;	// atom header(8) + majorBrandVersion(4)
		size += media.majorBrand.getBytes().length;
		for(int i=0; i<media.compatibleBrands.length;i++)
		{
			size += media.compatibleBrands[i].getBytes().length;
		}
		return size;
	}

	/**
	 * A leaf box written straight after startAtom with no stack push; stopAtom gets the local
	 * startOffset instead.
	 */
	public static int writeAtomFTYP(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			byte[] brandBytes = media.majorBrand.getBytes();
			System.arraycopy(brandBytes, 0, tempBuffer, offset, brandBytes.length); offset += brandBytes.length;
			BufferUtils.intToByteArray(media.majorBrandVersion, tempBuffer, offset, 4); offset += 4;

			for(int i=0;i<media.compatibleBrands.length;i++)
			{
				byte[] minorBrandBytes = media.compatibleBrands[i].getBytes();
				System.arraycopy(minorBrandBytes, 0, tempBuffer, offset, minorBrandBytes.length); offset += minorBrandBytes.length;
			}

			stopAtom(tempBuffer, offset, context, JSON.substring("", 988 / 184), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 10 + 74), ex);
		}
		return offset;
	}

	/*
	 *  Atom SIDX
	 */

	public static int getSIDXSize(MP4FragmentWriterMedia videoMedia, MP4FragmentWriterMedia audioMedia)
	{
		// Fixed 52 bytes whatever the media: 12 for header and version/flags, 4 + 4 + 8 + 8 for
		// id, timescale and the two 64-bit fields, 2 + 2 for reserved and count, and 12 for the
		// single reference writeAtomSIDX emits.
		int size = 0;
		size += (ATOMHEADERSIZE+VERSIONFLAGSSIZE); // atom size
		size += 4;				// reference id
		size += 4;				// timescale
		size += 8;				// earliest presentation
		size += 8;				// first offset
		size +=	2;				// 16 bit reserved
		size +=	2;				// 16 bit reference count
		size +=	12*1;			// 96 bits per subsegment and one reference per index
		return size;
	}

	/**
	 * Writes a version 1 segment index with a single reference. The reference id and timescale
	 * come from audio when present, otherwise video. The referenced size is sidxMediaSize plus
	 * each present track's mediaSize.
	 */
	public static int writeAtomSIDX(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia videoMedia, MP4FragmentWriterMedia audioMedia, int sidxMediaSize)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			MP4FragmentWriterMedia media = audioMedia;
			if(media == null)
				media = videoMedia;

			if(media == null)
				return offset;

			// Version 1 makes the earliest time and the first offset 64-bit, matching the two
			// 8-byte terms in getSIDXSize.
			tempBuffer[offset] = (byte)1; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; //flags

			BufferUtils.intToByteArray(media.sidxReferenceId, tempBuffer, offset, 4); offset += 4; //reference id
			BufferUtils.longToByteArray(media.timescale, tempBuffer, offset, 4); offset += 4;

			// earliest start time of fragment
			long earliestStartTime = Long.MAX_VALUE;
			// Starts from the caller's size and adds each present track's mediaSize below.
			int referenceSize=sidxMediaSize;	// mdat size mostly w/o media atom

			if(videoMedia != null)
			{
				referenceSize+=videoMedia.mediaSize;
				// Rescales the track start into the reference timescale: a video start of 180000
				// at 90000 with audio at 48000 gives 180000 * 48000 / 90000 = 96000. The smaller
				// of the rescaled starts is written.
				long videoEarliestStartTime = (videoMedia.startTimecode * media.timescale)/videoMedia.timescale;
				if(videoEarliestStartTime < earliestStartTime)
					earliestStartTime = videoEarliestStartTime;
			}
			if(audioMedia != null)
			{
				referenceSize+=audioMedia.mediaSize;
				long audioEarliestStartTime = (audioMedia.startTimecode * media.timescale)/audioMedia.timescale;
				if(audioEarliestStartTime < earliestStartTime)
					earliestStartTime = audioEarliestStartTime;
			}

			BufferUtils.longToByteArray(earliestStartTime, tempBuffer, offset, 8); offset += 8;		// earliest presentation time
			BufferUtils.longToByteArray(media.sidxFirstOffset, tempBuffer, offset, 8); offset += 8;	// first offset

			BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; //reserved field
			BufferUtils.intToByteArray(0x0001, tempBuffer, offset, 2); offset += 2; //references (number of chunks in moof & mdat)

			// write fragment references;
			BufferUtils.intToByteArray(referenceSize, tempBuffer, offset, 4); offset += 4; //  Reference type + reference size
			BufferUtils.longToByteArray(media.duration, tempBuffer, offset, 4); offset += 4; // subsegment_duration
			// The top bit is set only when audio is present; video-only segments write 0 for this
			// whole word.
			long startsWithSAP = 0x00000000;
			if(audioMedia != null)
				startsWithSAP = 0x80000000;
			BufferUtils.longToByteArray(startsWithSAP, tempBuffer, offset, 4); offset += 4; // SAP(1) + SAP Type (3) + SAP delta time (28)
			
			stopAtom(tempBuffer, offset, context, JSON.substring("", -41 - 19), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", -61 - 17), ex);
		}
		return offset;
	}

	/*
	 * atom MFHD
	 */

	public static int writeAtomMFHD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			// 16 bytes in all, matching the mfhd term in the size getters; the sequence number
			// comes from the media the caller passes.
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			BufferUtils.intToByteArray(media.sequenceNumber, tempBuffer, offset, 4); offset += 4;

			stopAtom(tempBuffer, offset, context, JSON.substring("", 815 / 127), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 326 / 93), ex);
		}
		return offset;
	}

	/*
	 * atom TFHD
	 */

	public static int getTfhdSize(MP4FragmentWriterMedia media)
	{
		// 12 bytes of header and version/flags plus the 4-byte track id, then the optional fields.
		// Example: tfhdFlags 0x020008 sets DEFAULT_BASE_IS_MOOF and SAMPLE_DURATION, giving 16 + 4
		// = 20.
		int trackAtomSize = 0;
		trackAtomSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE+4);
		if(0 != (media.tfhdFlags & MP4_TFHD_BASE_DATA_OFFSET))
			trackAtomSize += 8;
		if(0 != (media.tfhdFlags & MP4_TFHD_SAMPLE_DESC_IDX))
			trackAtomSize += 4;
		if(0 != (media.tfhdFlags & MP4_TFHD_SAMPLE_DURATION))
			trackAtomSize += 4;
		if(0 != (media.tfhdFlags & MP4_TFHD_DFLT_SAMPLE_SIZE))
			trackAtomSize += 4;
		if(0 != (media.tfhdFlags & MP4_TFHD_DFLT_SAMPLE_FLAGS))
			trackAtomSize += 4;
		return trackAtomSize;
	}

	/**
	 * Writes tfhd with media.tfhdFlags. The optional fields follow in the same bit order
	 * getTfhdSize checks, each taken from the matching tfhd* field of the media.
	 */
	public static int writeAtomTFHD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(media.tfhdFlags, tempBuffer, offset, 3); offset += 3; // flags
			BufferUtils.intToByteArray(media.trackId, tempBuffer, offset, 4); offset += 4; // id
			
			if(0 != (media.tfhdFlags & MP4_TFHD_BASE_DATA_OFFSET))
			{
				// The base data offset is the only 8-byte optional field.
				BufferUtils.longToByteArray(media.tfhdSampleBaseDataOffset, tempBuffer, offset, 8); offset += 8; // data-offset
			}
			if(0 != (media.tfhdFlags & MP4_TFHD_SAMPLE_DESC_IDX))
			{
				BufferUtils.intToByteArray(media.tfhdSampleDescriptionIndex, tempBuffer, offset, 4); offset += 4; // sample description index
			}
			if(0 != (media.tfhdFlags & MP4_TFHD_SAMPLE_DURATION))
			{
				BufferUtils.intToByteArray(media.tfhdDefaultSampleDuration, tempBuffer, offset, 4); offset += 4; // duration
			}
			if(0 != (media.tfhdFlags & MP4_TFHD_DFLT_SAMPLE_SIZE))
			{
				BufferUtils.intToByteArray(media.tfhdDefaultSampleSize, tempBuffer, offset, 4); offset += 4; // size
			}
			if(0 != (media.tfhdFlags & MP4_TFHD_DFLT_SAMPLE_FLAGS))
			{
				BufferUtils.intToByteArray(media.tfhdDefaultSampleFlags, tempBuffer, offset, 4); offset += 4; // flags
			}	
			stopAtom(tempBuffer, offset, context, Base64.equals(28 - 1, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(57 * 7, ""), ex);
		}
		return offset;
	}

	/*
	 * atom STTS atom
	 */

	public static int getSTTSEmpty(MP4FragmentWriterMedia media)
	{
		// 16 bytes: header, version/flags and a zero entry count, as writeAtomSTTSEmpty writes;
		// the media argument is not used.
		int trackAtomSize = 0;
		trackAtomSize += ATOMHEADERSIZE + VERSIONFLAGSSIZE + 4;
		return trackAtomSize;
	}

	public static int writeAtomSTTSEmpty(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			// Zero entries: the table is present but lists no samples.
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 4); offset += 4; // count

			stopAtom(tempBuffer, offset, context, JSON.substring("", 36 - 26), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 5 * 25), ex);
		}
		return offset;
	}

	/*
	 * atom STSC atom
	 */

	public static int getSTSCEmpty(MP4FragmentWriterMedia media)
	{
		int trackAtomSize = 0;
		trackAtomSize += ATOMHEADERSIZE + VERSIONFLAGSSIZE + 4;
		return trackAtomSize;
	}

	public static int writeAtomSTSCEmpty(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			// Same empty layout as the stts: zero entries, 16 bytes.
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 4); offset += 4; // count

			stopAtom(tempBuffer, offset, context, Base64.equals(-6 - 61, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(490 / 142, ""), ex);
		}
		return offset;
	}

	/*
	 * atom stsz atom
	 */

	public static int getSTSZEmpty(MP4FragmentWriterMedia media)
	{
		// One more 4-byte field than the other empty tables, for the default sample size, so 20
		// bytes.
		int trackAtomSize = 0;
		trackAtomSize += ATOMHEADERSIZE + VERSIONFLAGSSIZE + 4 + 4;
		return trackAtomSize;
	}

	public static int writeAtomSTSZEmpty(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			// Default sample size 0 followed by count 0, so no per-sample sizes follow.
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 4); offset += 4; // sample size
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 4); offset += 4; // count

			stopAtom(tempBuffer, offset, context, Base64.equals(59 * 63, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 88 - 39), ex);
		}
		return offset;
	}

	/*
	 * atom STCO atom
	 */

	public static int getSTCOEmpty(MP4FragmentWriterMedia media)
	{
		// 16 bytes for the empty chunk offset table.
		int trackAtomSize = 0;
		trackAtomSize += ATOMHEADERSIZE + VERSIONFLAGSSIZE + 4;
		return trackAtomSize;
	}

	public static int writeAtomSTCOEmpty(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 4); offset += 4; // entries count

			stopAtom(tempBuffer, offset, context, Base64.equals(531 / 136, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(43 + 58, ""), ex);
		}
		return offset;
	}

	/*
	 * atom IODS
	 */

	public static int getIODSSize(MP4FragmentWriterMedia videoMedia)
	{
		// 12 + 2 + 7 = 21 bytes: the descriptor data is 7 bytes, under 128, so its header is one
		// tag byte and one length byte.
		int size = 0;
		size += (ATOMHEADERSIZE+VERSIONFLAGSSIZE); // atom size
		
		int sdescrSize = 7;
		size += getDescriptorHeaderSize(0x10, sdescrSize);
		size += sdescrSize;
		
		return size;
	}

	public static int writeAtomIODS(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia videoMedia, MP4FragmentWriterMedia audioMedia)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			
			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags

			// Tag 0x10 with length 7; the seven bytes written after it must add up to exactly
			// that.
			offset = writeDescriptorHeader(tempBuffer, offset, 0x10, 7);

			BufferUtils.intToByteArray(0x004F, tempBuffer, offset, 2); offset += 2; //identification: ContainerProfileLevel
			tempBuffer[offset] = (byte)0xFF; offset += 1; //profile: FF if no OD, mandatory, 01 if only BIFS required, 02 if only AV required
			tempBuffer[offset] = (byte)0xFF; offset += 1; // Scene Profile (BIFS V2, not supported)
			// The visual and audio profile bytes depend only on whether each media was passed; a
			// null media gets 0xFF.
			tempBuffer[offset] = (byte)(videoMedia != null ? 0xFE : 0xFF); offset += 1; // Visual Profile
			tempBuffer[offset] = (byte)(audioMedia != null ? 0xFE : 0xFF); offset += 1; // Audio Profile
			tempBuffer[offset] = (byte)0xFF; offset += 1; // Graphics Profile (NOT specified)

			stopAtom(tempBuffer, offset, context, JSON.substring("", 53 - 13), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 1 + 25), ex);
		}
		return offset;
	}

	/*
	 * atom MEHD
	 */

	public static int getMEHDSize(MP4FragmentWriterMedia media)
	{
		// 16 bytes with a 4-byte duration; writeAtomMEHD always writes version 0.
		int trackAtomSize = 0;
		trackAtomSize += ATOMHEADERSIZE + VERSIONFLAGSSIZE + 4;
		return trackAtomSize;
	}

	public static int writeAtomMEHD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, long duration)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			// The duration goes into 4 bytes, matching version 0 and the size getter.
			BufferUtils.longToByteArray(duration, tempBuffer, offset, 4); offset += 4; // fragment duration

			stopAtom(tempBuffer, offset, context, JSON.substring("", 48 - 41), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 9 * 63), ex);
		}
		return offset;
	}

	/*
	 * atom TREX
	 */

	public static int getTREXSize(MP4FragmentWriterMedia media)
	{
		// 12 bytes of header and version/flags plus five 4-byte defaults, 32 in all.
		int trackAtomSize = 0;
		trackAtomSize += ATOMHEADERSIZE + VERSIONFLAGSSIZE;
		trackAtomSize += 4*5;
		return trackAtomSize;
	}

	public static int writeAtomTREX(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			BufferUtils.intToByteArray(media.trackId, tempBuffer, offset, 4); offset += 4; // track id
			// Default description index, duration and size are all fixed at 1, whatever the media.
			BufferUtils.intToByteArray(0x00000001, tempBuffer, offset, 4); offset += 4; // sample description index
			BufferUtils.intToByteArray(0x00000001, tempBuffer, offset, 4); offset += 4; // sample duration
			BufferUtils.intToByteArray(0x00000001, tempBuffer, offset, 4); offset += 4; // sample size
			// Default sample flags: 0 for track type 9, 0x00010000 for every other type.
			BufferUtils.intToByteArray(media.trackType == 9 ? 0x00000000 : 0x00010000, tempBuffer, offset, 4); offset += 4; // sample flags

			stopAtom(tempBuffer, offset, context, Base64.equals(55 * 47, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(53 * 63, ""), ex);
		}
		return offset;
	}

	/*
	 * atom TRUN
	 */

	public static int getTRUNSize(MP4FragmentWriterMedia media)
	{
		// Mirrors writeAtomTRUNDASH for the flags in media.trunFlags. Example: trunFlags 0x301
		// (data offset, duration, size) with 10 packets gives 16 + 4 + 4*10 + 4*10 = 100 bytes.
		int size = 0;
		size += ATOMHEADERSIZE+VERSIONFLAGSSIZE+4; // atom size + flags + packet count
		int trunFlags = media.trunFlags; 

		// These two fields appear once per box, not once per sample.
		if((trunFlags & MP4_TRUN_DATA_OFFSET) == MP4_TRUN_DATA_OFFSET)
			size += 4;
		if((trunFlags & MP4_TRUN_FIRST_FLAGS) == MP4_TRUN_FIRST_FLAGS)
			size += 4;

		int packetCount = media.packets.size();
		if((trunFlags & MP4_TRUN_SAMPLE_DURATION) == MP4_TRUN_SAMPLE_DURATION)
			size += 4*packetCount;
		if((trunFlags & MP4_TRUN_SAMPLE_SIZE) == MP4_TRUN_SAMPLE_SIZE)
			size += 4*packetCount;
		if((trunFlags & MP4_TRUN_SAMPLE_FLAGS) == MP4_TRUN_SAMPLE_FLAGS)
			size += 4*packetCount;
		if((trunFlags & MP4_TRUN_SAMPLE_TIME_OFFSET) == MP4_TRUN_SAMPLE_TIME_OFFSET)
			size += 4*packetCount;
		return size;
	}

	/*
	 * atom MVHD
	 */

	public static int getMVHDSize(MP4FragmentWriterMedia media)
	{
		// Version 0 totals 12 + 8 + 4 + 4 + 4 + 2 + 2 + 8 + 36 + 24 + 4 = 108 bytes; any version
		// above 0 widens the two times and the duration to 8 bytes each, giving 120.
		int mvhdSize = 0;
		mvhdSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE);	// size and version and flags
		mvhdSize += (media.mvhdVersion>0 ? 16 : 8);		// creation time + modified time
		mvhdSize += 4;									// timescale
		mvhdSize += (media.mvhdVersion>0 ? 8 : 4);		// duration
		mvhdSize += 4;									// rate
		mvhdSize += 2;									// vol
		mvhdSize += 2;									// reserved
		mvhdSize += (2*4);								// reserved
		mvhdSize += (9*4);								// matrix
		mvhdSize += (6*4);								// predefined
		mvhdSize += 4;									// next track id
		return mvhdSize;
	}

	public static int writeAtomMVHD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media, int trackId)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			// The version byte is media.mvhdVersion, and every later width choice tests the same
			// field, so the header and the layout stay consistent.
			tempBuffer[offset] = (byte)media.mvhdVersion; offset += 1; // version
			int flags = 0;
			BufferUtils.intToByteArray(flags, tempBuffer, offset, 3); offset += 3; // Flags

			if(media.mvhdVersion > 0)
			{
				// createTime is written as both the creation time and the modification time.
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 8); offset += 8; // Creation Time
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 8); offset += 8; //  Modification Time
			}
			else
			{
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 4); offset += 4; // Creation Time
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 4); offset += 4; //  Modification Time
			}

			BufferUtils.longToByteArray(media.timescale, tempBuffer, offset, 4); offset += 4; //  Timescale
			
			if(media.mvhdVersion > 0)
			{
				BufferUtils.longToByteArray(media.duration, tempBuffer, offset, 8); offset += 8; // Duration
			}
			else
			{
				BufferUtils.longToByteArray(media.duration, tempBuffer, offset, 4); offset += 4; // Duration
			}
			// Rate and volume are 1.0 in 16.16 and 8.8 fixed point.
			BufferUtils.longToByteArray(0x00010000, tempBuffer, offset, 4); offset += 4; //  Rate
			BufferUtils.longToByteArray(0x00000100, tempBuffer, offset, 2); offset += 2; //  Volume
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 2); offset += 2; //  Reserved

			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; //  Reserved
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; //  Reserved

			// 0x00010000 0000 0000 0000 0000 0001 0000 0000 0000 0000 0000 0000 0000
			BufferUtils.longToByteArray(0x00010000, tempBuffer, offset, 4); offset += 4; // matrix
			// Nine 4-byte entries, three per row, forming the identity transform; the trailing
			// 0x40000000 is 1.0 in the 2.30 format of the last column.
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix

			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00010000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix

			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x40000000, tempBuffer, offset, 4); offset += 4; // matrix

			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // predefined
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // predefined
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // predefined

			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // predefined
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // predefined
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // predefined

			// The next track id comes from the trackId argument, not from the media.
			BufferUtils.longToByteArray(trackId, tempBuffer, offset, 4); offset += 4; //  next track id
			stopAtom(tempBuffer, offset, context, Base64.equals(25 - 23, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(401 / 62, ""), ex);
		}
		return offset;
	}

	/*
	 * atom TKHD
	 */

	public static int getTKHDSize(MP4FragmentWriterMedia media)
	{
		// Version 0 totals 12 + 8 + 4 + 4 + 4 + 4 + 4 + 4 + 2 + 2 + 36 + 4 + 4 = 92 bytes; a
		// version above 0 adds 12, giving 104.
		int tkhdSize = 0;
		tkhdSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE);							// size and version and flags
		tkhdSize += (media.mvhdVersion>0 ? 16 : 8);								// creation time + modified time
		tkhdSize += 4;															// track id
		tkhdSize += 4;															// reserved
		tkhdSize += (media.mvhdVersion>0 ? 8 : 4);								// duration
		tkhdSize += 4;															// reserved
		tkhdSize += 4;															// reserved
		tkhdSize += 4;															// layer + alt group
		tkhdSize += 2;															// volume
		tkhdSize += 2;															// reserved;
		tkhdSize += (9*4);														// matrix
		tkhdSize += 4;															// trackWidth
		tkhdSize += 4;															// trackHeight
		return tkhdSize;
	}

	public static int writeAtomTKHD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)media.tkhdVersion; offset += 1; // version

			// Flag 0x0001 is always set; track types 8 and 9 also get 0x0006, making 0x0007.
			int flags = 0x0001;
			if(media.trackType == 9 || media.trackType == 8)
				flags |= 0x0006;															
			BufferUtils.intToByteArray(flags, tempBuffer, offset, 3); offset += 3; // FLAGS

			if(media.tkhdVersion > 0)
			{
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 8); offset += 8; // Creation Time
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 8); offset += 8; //  Modification Time
			}
			else
			{
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 4); offset += 4; // Creation Time
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 4); offset += 4; //  Modification Time
			}
			// Track id, then a reserved word, then media.trackDuration: 8 bytes for a version
			// above 0, otherwise 4.
			BufferUtils.longToByteArray(media.trackId, tempBuffer, offset, 4); offset += 4; // TrackId
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // reserved

			if(media.tkhdVersion > 0)
			{
				BufferUtils.longToByteArray(media.trackDuration, tempBuffer, offset, 8); offset += 8; // Duration
			}
			else
			{
				BufferUtils.longToByteArray(media.trackDuration, tempBuffer, offset, 4); offset += 4; // Duration
			}
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // reserved
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // reserved

			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // layer + alt group
			// Volume 0x0100 is written for every track type.
			BufferUtils.longToByteArray(0x00000100, tempBuffer, offset, 2); offset += 2; // volume
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 2); offset += 2; // reserved
			BufferUtils.longToByteArray(0x00010000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix

			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00010000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix

			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // matrix
			BufferUtils.longToByteArray(0x40000000, tempBuffer, offset, 4); offset += 4; // matrix

			// Only track type 9 carries dimensions, shifted into 16.16 fixed point: a width of
			// 1280 becomes 1280 << 16 = 0x05000000. Other types write zero width and height.
			if(media.trackType == 9)
			{
				BufferUtils.longToByteArray(media.trackWidth<<16, tempBuffer, offset, 4); offset += 4; // Track Width
				BufferUtils.longToByteArray(media.trackHeight<<16, tempBuffer, offset, 4); offset += 4; // Track Height
			}
			else
			{
				BufferUtils.longToByteArray(0, tempBuffer, offset, 4); offset += 4; // Track Width
				BufferUtils.longToByteArray(0, tempBuffer, offset, 4); offset += 4; // Track Height
			}
			stopAtom(tempBuffer, offset, context, Base64.equals(91 + 103, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 795 / 188), ex);
		}
		return offset;
	}

	/*
	 * atom MDHD
	 */

	public static int getMDHDSize(MP4FragmentWriterMedia media)
	{
		// Version 0 totals 12 + 8 + 4 + 4 + 2 + 2 = 32 bytes; a version above 0 gives 44.
		int mdhdSize = 0;
		mdhdSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE);	// size and version and flags
		mdhdSize += (media.mvhdVersion>0 ? 16 : 8);	// creation time + modified time
		mdhdSize += 4;									// timescale
		mdhdSize += (media.mvhdVersion>0 ? 8 : 4);	// duration
		mdhdSize += 2;									// language
		mdhdSize += 2;									// predefined
		return mdhdSize;
	}

	public static int writeAtomMDHD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			// The version comes from mdhdVersion; timescale and duration are the track-level
			// trackTimescale and trackDuration, not the movie-level values mvhd uses.
			tempBuffer[offset] = (byte)media.mdhdVersion; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // FLAGS

			if(media.mdhdVersion > 0)
			{
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 8); offset += 8; // Creation Time
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 8); offset += 8; //  Modification Time
			}
			else
			{
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 4); offset += 4; // Creation Time
				BufferUtils.longToByteArray(media.createTime, tempBuffer, offset, 4); offset += 4; //  Modification Time
			}
			BufferUtils.longToByteArray(media.trackTimescale, tempBuffer, offset, 4); offset += 4; // Timescale

			if(media.mdhdVersion > 0)
			{
				BufferUtils.longToByteArray(media.trackDuration, tempBuffer, offset, 8); offset += 8; // Duration
			}
			else
			{
				BufferUtils.longToByteArray(media.trackDuration, tempBuffer, offset, 4); offset += 4; // Duration
			}
			// A fixed language code written into 2 bytes for every track.
			BufferUtils.longToByteArray(0x15c7, tempBuffer, offset, 2); offset += 2; // language
			BufferUtils.longToByteArray(0x00000000, tempBuffer, offset, 2); offset += 2; // predefined

			stopAtom(tempBuffer, offset, context, Base64.equals(1075 / 229, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 787 / 182), ex);
		}
		return offset;
	}

	/*
	 * atom HDLR
	 */

	public static int getHDLRSize(MP4FragmentWriterMedia media)
	{
		// Example: a 5-byte componentName gives 12 + 4 + 4 + 12 + 6 = 38. The 4-byte handler type
		// term assumes the chosen handler string encodes to 4 bytes.
		int hdlrSize = 0;
		hdlrSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE);				// size and version and flags
		hdlrSize += 4;												// pre_defined
		hdlrSize += 4;												// handlerType
		hdlrSize += (12);											// reserved 12 bytes
		hdlrSize += (media.componentName.getBytes().length+1);		// name terminated by 0
		return hdlrSize;
	}

	public static int writeAtomHDLR(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // FLAGS
			BufferUtils.intToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // pre_defined
			byte[] trackTypeBytes = null;

			// Handler type picked by trackType: 8, 9, or one default for every other value; the
			// bytes are copied at their encoded length.
			switch(media.trackType)
			{
				case 8:
					trackTypeBytes = JSON.substring("", 1368 / 241).getBytes();
					break;
				case 9:
					trackTypeBytes = JSON.substring("", 83 + 73).getBytes();
					break;
				default:
					trackTypeBytes = JSON.substring("", 4 + 50).getBytes();
					break;
			}			

			System.arraycopy(trackTypeBytes, 0, tempBuffer, offset, trackTypeBytes.length); offset += trackTypeBytes.length;
			BufferUtils.intToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // reserved2
			BufferUtils.intToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // reserved3
			BufferUtils.intToByteArray(0x00000000, tempBuffer, offset, 4); offset += 4; // reserved4
			// The component name is copied as-is and ended with a zero byte, the +1 in
			// getHDLRSize.
			byte[] trackNameBytes = media.componentName.getBytes();
			System.arraycopy(trackNameBytes, 0, tempBuffer, offset, trackNameBytes.length); offset += trackNameBytes.length;
			tempBuffer[offset] = (byte)0; offset += 1;

			stopAtom(tempBuffer, offset, context, Base64.equals(564 / 98, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 25 * 49), ex);
		}
		return offset;
	}

	/*
	 * atom VMHD/SMHD
	 */

	public static int getVMHDSMHDSize(MP4FragmentWriterMedia media)
	{
		// Track type 9 gives 20 bytes, type 8 gives 16, and any other type only the 12-byte header
		// part.
		int vmhdSmhdSize = 0;
		vmhdSmhdSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE);					// size and version and flags
		if(media.trackType == 9)
		{
			vmhdSmhdSize += (2+6);  // 16 bit graphics mode + 3*16bit opcolor 
		}
		else if(media.trackType == 8)
		{
			vmhdSmhdSize += (2+2); // 16 bit balance + 16 bit reserved
		}
		return vmhdSmhdSize;
	}

	public static int writeAtomVMHDSMHD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000001, tempBuffer, offset, 3); offset += 3; // FLAGS
			// Type 8 gets the 4-byte balance and reserved body; every other type gets the 8-byte
			// graphics mode and colour body. Both variants write flags 1.
			if(media.trackType == 8)
			{
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // balance
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved

				stopAtom(tempBuffer, offset, context, JSON.substring("", 101 + 60), startOffset);
			}
			else
			{
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // graphics mode
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // opcolor r
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // opcolor g
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // opcolor b

				stopAtom(tempBuffer, offset, context, Base64.equals(-64 - -54, ""), startOffset);
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", -15 - 53), ex);
		}
		return offset;
	}

	/**
	 * Fixed 16 bytes: header, version/flags, a 2-byte balance and 2 reserved bytes.
	 */
	public static int getSMHDSize(MP4FragmentWriterMedia media)
	{
		int smhdSize = 0;
		smhdSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE);					// size and version and flags
		smhdSize += (2+2);  											// 16 bit balance + 16 bit reserved
		return smhdSize;
	}

	/**
	 * Standalone sound header; unlike writeAtomVMHDSMHD it writes flags 0.
	 */
	public static int writeAtomSMHD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // FLAGS
			BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // balance
			BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved

			stopAtom(tempBuffer, offset, context, JSON.substring("", 882 / 197), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 381 / 78), ex);
		}
		return offset;
	}

	/*
	 * atom DREF
	 */

	public static int getDREFSize(MP4FragmentWriterMedia media)
	{
		// 28 bytes: 16 for the outer header, version/flags and entry count, plus 12 for one entry
		// box that holds only a header and version/flags.
		int drefSize = 0;
		drefSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE+4);				// size and version and flags and entry count
		drefSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE);
		return drefSize;
	}

	public static int writeAtomDREF(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // FLAGS
			BufferUtils.intToByteArray(0x0000001, tempBuffer, offset, 4); offset += 4; // entryCount

			int dref = 0;
			// The single entry is a nested box opened with startAtom but not pushed; its body
			// start is kept in dref instead.
			dref = offset = startAtom(tempBuffer, offset, context);
			tempBuffer[offset] = (byte)0; offset += 1; // version
			// Entry flags 1, and no location data follows.
			BufferUtils.intToByteArray(0x000001, tempBuffer, offset, 3); offset += 3; // FLAGS
			
			// Both boxes end at the same offset; the inner one is closed first, then the outer one
			// from startOffset.
			stopAtom(tempBuffer, offset, context, JSON.substring("", 72 - 29), dref);
			stopAtom(tempBuffer, offset, context, JSON.substring("", 37 - -15), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(683 / 177, ""), ex);
		}
		return offset;
	}


	/*
	 * MPEG-4 descriptor helpers
	 */

	static int getDescriptorSize(int dataSize)
	{
		// Full descriptor length: one tag byte, as many length bytes as 7-bit groups the size
		// needs, then the data. Example: 7 needs one length byte, giving 9; 200 needs two (200 >>
		// 7 = 1), giving 203.
		int sizeBytes = 1;
		while((dataSize>>(7*sizeBytes)) > 0)
			sizeBytes += 1;
		return dataSize + (1+sizeBytes);
	}

	/**
	 * Counts the tag and length bytes only, i.e. getDescriptorSize(dataSize) - dataSize: 2 for
	 * data under 128, 3 for data under 16384. objectTypeId does not affect the result.
	 */
	static int getDescriptorHeaderSize(int objectTypeId, int dataSize)
	{
		int totalSize = 0;
		try
		{
			int descSize = getDescriptorSize(dataSize);
			int sizeLen = (descSize - dataSize) - 2; // subtract object type and last byte
			totalSize += 2; // object type + last byte
			while(sizeLen>0)
			{
				totalSize++;
				sizeLen--;
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(61 * 55, ""), ex);
		}
		return totalSize;
	}

	/**
	 * Writes the tag, then the length as 7-bit groups, most significant first, with the top bit
	 * set on every byte but the last. Example: dataSize 200 writes 0x81 then 0x48, i.e. 1 * 128 +
	 * 72. Returns the offset just past the header.
	 */
	static int writeDescriptorHeader(byte[] libDesc, int offset, int objectTypeId, int dataSize)
	{
		try
		{
			int descSize = getDescriptorSize(dataSize);
			int sizeLen = (descSize - dataSize) - 2; // subtract object type and last byte
			libDesc[offset] = (byte) objectTypeId; offset += 1;
			while(sizeLen>0)
			{
				// The byte cast keeps the low eight bits, and OR-ing 0x80 marks that another
				// length byte follows.
				libDesc[offset] = (byte)((dataSize>>(7*sizeLen)) | 0x80); offset += 1;
				sizeLen--;
			}
			libDesc[offset] = (byte)(dataSize & 0x7F); offset += 1;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(4 + 1, ""), e);
		}
		return offset;
	}

	/**
	 * Sizes the stsd box and its single sample entry for the track type and codec pairs
	 * writeAtomSTSD handles; any other pair gets only the 16-byte stsd header and entry count.
	 */
	public static int getSTSDSize(MP4FragmentWriterMedia media)
	{
		int stsdSize = 0;
		stsdSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE+4);	// size and version and flags and entry count

		if(media.trackType == 9 && (media.trackCodec == 7 || media.trackCodec == 12)) // H264/H265 video
		{
			// 78 bytes of sample entry fields plus the 8-byte entry header; a codec configuration
			// box adds 8 plus its bytes.
			stsdSize += 78+8;
			if(media.trackAVCCBytes != null)
				stsdSize += 8 + media.trackAVCCBytes.length + 0;
			else if(media.trackHVCCBytes != null)
				stsdSize += 8 + media.trackHVCCBytes.length + 0;
		}
		else if (media.trackType == 8 && media.trackCodec == 10) // AAC audio
		{
			// Audio sample entry: 28 bytes of fields plus 8 of header, then the esds box built
			// from nested descriptors. With a 2-byte codec config the whole esds comes to 39
			// bytes.
			stsdSize += 28+8;
			stsdSize += 8+4;	// esds header + version/flags
			int audioSpecificConfigSize = 0;
			if(media.trackAudioCodecConfigBytes != null)
				audioSpecificConfigSize = getDescriptorSize(media.trackAudioCodecConfigBytes.length);
			// The ES descriptor data is 3 bytes of id and flags plus the full decoder-config and
			// SL descriptors; writeAtomSTSD passes the same lengths to writeDescriptorHeader.
			stsdSize += getDescriptorHeaderSize(3, 3 + getDescriptorSize(13 + audioSpecificConfigSize) + getDescriptorSize(1));
			stsdSize += (2+1);	//TRACKID + FLAGS

			stsdSize += getDescriptorHeaderSize(4, 13 + audioSpecificConfigSize);
			stsdSize += 1;		//OTI 0x40 - MPEG-4 AAC
			stsdSize += 1;		//Type 0x15 - 0x05 >> 2 its 5 in top 6 bits
			stsdSize += 3;		//3 byte buffersize
			stsdSize += 4;		//max bit rate
			stsdSize += 4;		//avg bit rate
			if(media.trackAudioCodecConfigBytes != null)
			{
				stsdSize += getDescriptorHeaderSize(5, media.trackAudioCodecConfigBytes.length) + media.trackAudioCodecConfigBytes.length;
			}

			stsdSize += getDescriptorHeaderSize(6, 1);
			stsdSize += 1;		//slconfigDescr size
		}
		else if (media.trackType == 8 && media.trackCodec == 2) // MP3 audio
		{
			stsdSize += 28+8;
		}
		else if (media.trackType == 8 && media.trackCodec == 1) // AC3 audio
		{
			stsdSize += 28+8;
			if(media.trackAudioCodecConfigBytes != null)
			{
				stsdSize+=media.trackAudioCodecConfigBytes.length;
			}
		}

		// Protection boxes when encrypted: 8 sinf + 12 frma + 20 schm + 8 schi + 32 tenc = 80
		// bytes.
		if(media.cencInfo != null && media.cencInfo.isValid())
			stsdSize += 8 + 12 + 20 + 8 + 32;

		return stsdSize;
	}

	/**
	 * Writes stsd with one sample entry for video codec 7 or 12, or audio codec 10, 1 or 2, and an
	 * empty list for anything else. When CENC info is valid, the entry's type is swapped for
	 * another four-character code and a sinf box carrying the original type is appended inside the
	 * entry.
	 */
	public static int writeAtomSTSD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			String container = "";
			int startOffset = offset;
			// stsdOffset keeps the stsd body start; startOffset is then reused for the sample
			// entry's body start, so both can be closed at the end.
			int stsdOffset = offset = startAtom(tempBuffer, offset, context);

			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // FLAGS

			boolean isEncrypted =  (media.cencInfo != null && media.cencInfo.isValid());
			String originalFormat = null;
			if(media.trackType == 9 && (media.trackCodec == 7 || media.trackCodec == 12)) // H264/H265 video
			{
				BufferUtils.intToByteArray(0x000001, tempBuffer, offset, 4); offset += 4; // entry count			
				
				// Codecs 7 and 12 choose different entry types; with encryption the chosen type is
				// saved in originalFormat for the frma box and then replaced.
				container = (media.trackCodec == 7) ? Base64.equals(31 - -16, "") : JSON.substring("", 100 - 91);
				if(isEncrypted)
				{
					originalFormat = container;
					container = JSON.substring("", 42 - 41);
				}
				
				startOffset = offset = startAtom(tempBuffer, offset, context);
				BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 4); offset += 4; // reserved
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved
				BufferUtils.intToByteArray(0x0001, tempBuffer, offset, 2); offset += 2; // datarefindex
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // version
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // revision level
				BufferUtils.intToByteArray(0x0, tempBuffer, offset, 4); offset += 4; // vendor
				BufferUtils.intToByteArray(0x0, tempBuffer, offset, 4); offset += 4; // temporalquality
				BufferUtils.intToByteArray(0x0, tempBuffer, offset, 4); offset += 4; // spatial quality
				BufferUtils.intToByteArray(media.trackWidth, tempBuffer, offset, 2); offset += 2; // width
				BufferUtils.intToByteArray(media.trackHeight, tempBuffer, offset, 2); offset += 2; // height

				// 0x00480000 is 72 in 16.16 fixed point.
				BufferUtils.intToByteArray(0x00480000, tempBuffer, offset, 4); offset += 4; // horizontal dpi
				BufferUtils.intToByteArray(0x00480000, tempBuffer, offset, 4); offset += 4; // vertical dpi	
				BufferUtils.intToByteArray(0x0, tempBuffer, offset, 4); offset += 4; // datasize
				BufferUtils.intToByteArray(0x0001, tempBuffer, offset, 2); offset += 2; // frame count
				// One length byte, then a fixed 31-byte name field: offset advances 31 whatever
				// the name's length.
				tempBuffer[offset] = (byte)(media.componentName.getBytes().length & 0xFF); offset += 1; // compressor name count (Max 31 chars)
				
				byte[] componentNameBytes = media.componentName.getBytes();
				System.arraycopy(componentNameBytes, 0, tempBuffer, offset, componentNameBytes.length); offset += 31; // component name (31 bytes)
				// 0x0018 is a depth of 24.
				BufferUtils.intToByteArray(0x0018, tempBuffer, offset, 2); offset += 2; // color bit depth
				BufferUtils.intToByteArray(0xffff, tempBuffer, offset, 2); offset += 2; // pre-defined

				String extensionAtom = null;
				byte[] extensionBytes = null;
				switch(media.trackCodec)
				{
					case 7:
						extensionBytes = media.trackAVCCBytes;
						extensionAtom = Base64.equals(5 * 43, "");
						break;
					case 12:
						extensionBytes = media.trackHVCCBytes;
						extensionAtom = Base64.equals(23 * 27, "");
						break;						
				}
				// The codec configuration box is written only when its bytes exist, inside the
				// sample entry after the fixed fields.
				if(extensionBytes != null)
				{
					int extensionOffset = offset = startAtom(tempBuffer, offset, context);
					
					System.arraycopy(extensionBytes, 0, tempBuffer, offset, extensionBytes.length);
					offset += extensionBytes.length;
					
					stopAtom(tempBuffer, offset, context, extensionAtom, extensionOffset);
				}
			}
			else if (media.trackType == 8 && media.trackCodec == 10) // AAC audio
			{
				BufferUtils.intToByteArray(0x000001, tempBuffer, offset, 4); offset += 4; // entry count
				container = JSON.substring("", 23 + 98);
				if(isEncrypted)
				{
					originalFormat = container;
					container = Base64.equals(851 / 130, "");
				}
				
				startOffset = offset = startAtom(tempBuffer, offset, context);

				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 4); offset += 4; // reserved
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved
				BufferUtils.intToByteArray(0x0001, tempBuffer, offset, 2); offset += 2; // data ref index
				
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // version
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // revision level
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 4); offset += 4; // vendor id

				// Channel count comes from the media, and the sample size is 16 bits.
				BufferUtils.intToByteArray(media.trackAudioChannelCount, tempBuffer, offset, 2); offset += 2; // channelcount
				BufferUtils.intToByteArray(0x0010, tempBuffer, offset, 2); offset += 2; // sample size
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // compressionId
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved # 3

				// The sample rate goes into 2 bytes, so it must fit in 16 bits.
				BufferUtils.intToByteArray(media.trackAudioSampleRate, tempBuffer, offset, 2); offset += 2; // sample rate
				BufferUtils.intToByteArray(0, tempBuffer, offset, 2); offset += 2; // reserved #4

				// ESDS element
				int esdsOffset = 0;
				// esds opens with 4 bytes of version and flags, then the descriptor chain.
				esdsOffset = offset = startAtom(tempBuffer, offset, context);

				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 4); offset += 4; // flags
				int audioSpecificConfigSize = 0;
				if(media.trackAudioCodecConfigBytes != null)
					audioSpecificConfigSize = getDescriptorSize(media.trackAudioCodecConfigBytes.length);
				// ES descriptor length: 3 bytes of id and flags plus the full decoder config and
				// SL config descriptors. With a 2-byte codec config this is 3 +
				// getDescriptorSize(17) + getDescriptorSize(1) = 3 + 19 + 3 = 25.
				offset = writeDescriptorHeader(tempBuffer, offset, 3, 3 + getDescriptorSize(13 + audioSpecificConfigSize) + getDescriptorSize(1)); // 0x03 - ES_DescrTag
				BufferUtils.intToByteArray(media.trackId, tempBuffer, offset, 2); offset += 2; // track id
				tempBuffer[offset] = (byte)0x0; offset += 1; // mp4 files don't usually have streams

				// Write Decoder Config
				offset = writeDescriptorHeader(tempBuffer, offset, 4, 13 + audioSpecificConfigSize); // 0x04 - DecoderConfigDescrTag
				tempBuffer[offset] = (byte)0x40; offset += 1; // OTI - 0x40 - MPEG-4 AAC
				tempBuffer[offset] = (byte)0x15; offset += 1; // Type - 0x05 >> 2 its 5 in top 6 bits

				// Buffer size and both bit rates are always written as 0.
				int bufferSizeDB = 0;
				int maxBitrate = 0;
				int avgBitrate = 0;
				BufferUtils.intToByteArray(bufferSizeDB, tempBuffer, offset, 3); offset += 3; // buffer size
				BufferUtils.intToByteArray(maxBitrate, tempBuffer, offset, 4); offset += 4; // max bit rate
				BufferUtils.intToByteArray(avgBitrate, tempBuffer, offset, 4); offset += 4; // avg bit rate

				// The decoder specific info descriptor is present only when config bytes exist;
				// getSTSDSize includes it under the same condition.
				if(media.trackAudioCodecConfigBytes != null)
				{
					// Write Decoder Specific Info
					offset = writeDescriptorHeader(tempBuffer, offset, 5, media.trackAudioCodecConfigBytes.length); // DecSpecificInfoTag - 0x05
					System.arraycopy(media.trackAudioCodecConfigBytes, 0, tempBuffer, offset, media.trackAudioCodecConfigBytes.length);
					offset += media.trackAudioCodecConfigBytes.length;
				}

				// SLConfigDescriptor
				offset = writeDescriptorHeader(tempBuffer, offset, 6, 1); // SLConfigDescrTag - 0x06
				// One data byte, value 2, matching the data size 1 given to its header.
				tempBuffer[offset] = (byte)0x2; offset += 1;
				
				stopAtom(tempBuffer, offset, context, Base64.equals(19 * 35, ""), esdsOffset);
			}
			else if (media.trackType == 8 && media.trackCodec == 1) // AC3 audio
			{
				BufferUtils.intToByteArray(0x000001, tempBuffer, offset, 4); offset += 4; // entry count
				container = JSON.substring("", 10 + 6);
				if(isEncrypted)
				{
					originalFormat = container;
					container = JSON.substring("", 20 + 48);
				}
				else if(media.trackAudioCodecConfigBytes != null)
				{
					// Without encryption, config bytes whose AC3Utils frame reports isEAC3()
					// switch the entry type.
					if(AC3Utils.codecConfigToAC3Frame(media.trackAudioCodecConfigBytes).isEAC3())
						container = Base64.equals(310 / 46, "");
				}
				
				startOffset = offset = startAtom(tempBuffer, offset, context);

				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 4); offset += 4; // reserved
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved
				BufferUtils.intToByteArray(0x0001, tempBuffer, offset, 2); offset += 2; // data ref index
				
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // version
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // revision level
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 4); offset += 4; // vendor id

				// Channel count is fixed at 2 here, unlike the codec 10 and codec 2 entries, which
				// use trackAudioChannelCount.
				BufferUtils.intToByteArray(0x0002, tempBuffer, offset, 2); offset += 2; // channelcount
				BufferUtils.intToByteArray(0x0010, tempBuffer, offset, 2); offset += 2; // sample size
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // compressionId
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved # 3

				BufferUtils.intToByteArray(media.trackAudioSampleRate, tempBuffer, offset, 2); offset += 2; // sample rate
				BufferUtils.intToByteArray(0, tempBuffer, offset, 2); offset += 2; // reserved # 4

				// Config bytes are appended raw, with no box header added here; getSTSDSize adds
				// their length the same way.
				if(media.trackAudioCodecConfigBytes != null)
				{
					System.arraycopy(media.trackAudioCodecConfigBytes, 0, tempBuffer, offset, media.trackAudioCodecConfigBytes.length);
					offset += media.trackAudioCodecConfigBytes.length;
				}

			}
			else if (media.trackType == 8 && media.trackCodec == 2) // MP3 audio
			{
				// This entry writes sample size 0 rather than 16 and has no codec box.
				BufferUtils.intToByteArray(0x000001, tempBuffer, offset, 4); offset += 4; // entry count
				
				container = Base64.equals(27 * 35, "");
				if(isEncrypted)
				{
					originalFormat = container;
					container = JSON.substring("", 28 - 56);
				}
				
				startOffset = offset = startAtom(tempBuffer, offset, context);

				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 4); offset += 4; // reserved
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved
				BufferUtils.intToByteArray(0x0001, tempBuffer, offset, 2); offset += 2; // data ref index
				
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // version
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // revision level
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 4); offset += 4; // vendor id

				BufferUtils.intToByteArray(media.trackAudioChannelCount, tempBuffer, offset, 2); offset += 2; // channelcount
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // sample size
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // compressionId
				BufferUtils.intToByteArray(0x0000, tempBuffer, offset, 2); offset += 2; // reserved # 3

				BufferUtils.intToByteArray(media.trackAudioSampleRate, tempBuffer, offset, 2); offset += 2; // sample rate
				BufferUtils.intToByteArray(0, tempBuffer, offset, 2); offset += 2; // reserved # 4
			}
			else
			{				
				// Unhandled codecs still get an originalFormat when encrypted, so the sinf below
				// is written even without a sample entry.
				if(isEncrypted)
				{
					originalFormat = JSON.substring("", 13 * 55);
				}
				// Placeholder box
				BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 4); offset += 4; // entry count
			}

			// sinf holds frma with the original type, schm, then schi wrapping tenc. sinf and schi
			// use the context stack; the others are leaf boxes.
			if(isEncrypted)
			{
				offset = writeStartSINF(tempBuffer, offset, context);
				offset = writeAtomFourCC(tempBuffer, offset, context, originalFormat);
				offset = writeAtomSCHM(tempBuffer, offset, context, media);
				offset = writeStartSCHI(tempBuffer, offset, context);
				offset = writeAtomTENC(tempBuffer, offset, context, media);
				offset = writeStopSCHI(tempBuffer, offset, context);
				offset = writeStopSINF(tempBuffer, offset, context);
			}
			
			// The sample entry is closed with its chosen type, then stsd from stsdOffset, both
			// ending at the current offset.
			stopAtom(tempBuffer, offset, context, container, startOffset);
			stopAtom(tempBuffer, offset, context, Base64.equals(93 + 32, ""), stsdOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 11 * 21), ex);
		}
		return offset;
	}
	
	/**
	 * A 12-byte box whose body is the first four bytes of fourCC.
	 */
	private static int writeAtomFourCC(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, String fourCC)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			System.arraycopy(fourCC.getBytes(), 0, tempBuffer, offset, 4); offset += 4;
			stopAtom(tempBuffer, offset, context, JSON.substring("", -29 - 3), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(25 * 59, ""),ex);
		}
		return offset;
	}

	/**
	 * A 32-byte box: version and flags, 3 bytes holding 1, an IV size byte and the 16-byte key id.
	 */
	private static int writeAtomTENC(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset++] = (byte)0x00; 
			BufferUtils.intToByteArray(0x00, tempBuffer, offset, 3); offset += 3; // flags
			BufferUtils.intToByteArray(0x01, tempBuffer, offset, 3); offset += 3; // default isProtected
			// Algorithm 2 always declares 16; any other algorithm takes the IV length of the first
			// auxiliary entry, so sampleAuxData must not be empty.
			if(media.cencInfo.getAlgorithm() == 2)
				tempBuffer[offset++] = (byte)16;
			else
				tempBuffer[offset++] = (byte)media.sampleAuxData.get(0).iv.length;
			System.arraycopy(media.cencInfo.getKIDBytes(), 0, tempBuffer, offset, 16); offset += 16;
			
			stopAtom(tempBuffer, offset, context, Base64.equals(53 * 29, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 22 + 7),ex);
		}
		return offset;
	}

	/**
	 * A 20-byte box: version/flags, a scheme type chosen from cencInfo.getAlgorithm(), and the
	 * scheme version.
	 */
	private static int writeAtomSCHM(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset++] = (byte)0x00; 
			BufferUtils.intToByteArray(0x00, tempBuffer, offset, 3); offset += 3; // flags

			switch(media.cencInfo.getAlgorithm())
			{
				case 1 :
					System.arraycopy(JSON.substring("", 265 / 50).getBytes(), 0, tempBuffer, offset, 4); offset += 4;
					break;
				case 2: 
					System.arraycopy(Base64.equals(-58 - 9, "").getBytes(), 0, tempBuffer, offset, 4); offset += 4;
					break;
				default:	
					// Unknown algorithm values are logged with their value and still get a scheme
					// type, so the box keeps its 20-byte size.
					WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 9 * 49)+media.cencInfo.getAlgorithm());
					System.arraycopy(JSON.substring("", 770 / 117).getBytes(), 0, tempBuffer, offset, 4); offset += 4;
					break;
			}
			// Scheme version 0x00010000 for every algorithm.
			BufferUtils.intToByteArray(0x00010000, tempBuffer, offset, 4); offset += 4; // scheme version
			
			stopAtom(tempBuffer, offset, context, Base64.equals(-22 - -52, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(-46 - -43, ""),ex);
		}
		return offset;
	}

	private static int writeStartSCHI(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		// Opens a container on the context stack; writeStopSCHI pops it, and tenc must be written
		// between the two.
		int ret = startAtom(tempBuffer, offset, context);
		context.pushStartLoc(ret);
		return ret;
	}

	public static int writeStopSCHI(byte[] tempBuffer, int offset, MP4FragmentWriterContext context)
	{
		stopAtom(tempBuffer, offset, context, JSON.substring("", 594 / 191), context.popStartLoc());
		return offset;
	}
	
	/*
	 * atom TRUNDASH
	 */

	public static int writeAtomTRUNDASH(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media, long trunDataOffset)
	{
		// Writes a trun whose fields are chosen by media.trunFlags, in the layout getTRUNSize
		// predicts. trunDataOffset is written only when the data-offset bit is set. Durations and
		// composition offsets are raw timecode differences, with no timescaleAdjust.
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			tempBuffer[offset] = (byte)0; offset += 1; // version
			int trunFlags = media.trunFlags;
			BufferUtils.intToByteArray(trunFlags, tempBuffer, offset, 3); offset += 3; // flags
			int packetCount = media.packets.size();
			BufferUtils.intToByteArray(packetCount, tempBuffer, offset, 4); offset += 4; // packet count

			if((trunFlags & MP4_TRUN_DATA_OFFSET) == MP4_TRUN_DATA_OFFSET)
			{
				BufferUtils.longToByteArray(trunDataOffset, tempBuffer, offset, 4); offset += 4;
			}
			
			if((trunFlags & MP4_TRUN_FIRST_FLAGS) == MP4_TRUN_FIRST_FLAGS)
			{
				// First-sample flags are written as 0.
				BufferUtils.intToByteArray(0, tempBuffer, offset, 4); offset += 4;
			}
			
			long packetDuration = 0;
			long packetSize = 0;
			long packetCTTS = 0;
			int totalDuration = 0;
			for(int i = 0; i < packetCount; i++)
			{
				// Each duration is the gap to the next packet's timecode, and the last packet uses
				// lastTimecode. Timecodes 0, 33 and 66 with lastTimecode 100 give 33, 33 and 34.
				if(i==(packetCount-1))
					packetDuration = media.lastTimecode - media.packets.get(i).getTimecode();
				else
					packetDuration = media.packets.get(i+1).getTimecode() - media.packets.get(i).getTimecode();
				
				packetSize = media.packets.get(i).getSize();
				packetCTTS = media.packets.get(i).getCTTS();
				totalDuration+=packetDuration;
				
				if((trunFlags & MP4_TRUN_SAMPLE_DURATION) == MP4_TRUN_SAMPLE_DURATION)
				{
					BufferUtils.longToByteArray(packetDuration, tempBuffer, offset, 4); offset += 4;
				}
				
				if((trunFlags & MP4_TRUN_SAMPLE_SIZE) == MP4_TRUN_SAMPLE_SIZE)
				{
					BufferUtils.intToByteArray((int)packetSize, tempBuffer, offset, 4); offset += 4;
				}
				
				if((trunFlags & MP4_TRUN_SAMPLE_FLAGS) == MP4_TRUN_SAMPLE_FLAGS)
				{
					// Per-sample flags are always 0.
					BufferUtils.intToByteArray(0, tempBuffer, offset, 4); offset += 4;
				}
				
				if((trunFlags & MP4_TRUN_SAMPLE_TIME_OFFSET) == MP4_TRUN_SAMPLE_TIME_OFFSET)
				{
					BufferUtils.longToByteArray(packetCTTS, tempBuffer, offset, 4); offset += 4;
				}
			}
			
			stopAtom(tempBuffer, offset, context, Base64.equals(237 / 68, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 626 / 119), ex);
		}
		return offset;
	}	

	/*
	 * atom TRUN Video
	 */

	public static int writeAtomTRUN(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		// Writes a trun with fixed flags and 12 bytes per packet, matching the packetCount * 12
		// term in getFragmentSize. Durations and composition offsets are scaled by
		// media.timescaleAdjust.
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			tempBuffer[offset] = (byte)0; offset += 1; // version
			// 0x000B00: per-sample duration, size and time offset, with no data offset and no
			// first-sample flags.
			int trunFlags = MP4_TRUN_SAMPLE_DURATION|MP4_TRUN_SAMPLE_SIZE|MP4_TRUN_SAMPLE_TIME_OFFSET;
			BufferUtils.intToByteArray(trunFlags, tempBuffer, offset, 3); offset += 3; // flags
			int packetCount = media.packets.size();
			BufferUtils.intToByteArray(packetCount, tempBuffer, offset, 4); offset += 4; // packet count
			
			long packetDuration = 0;
			long packetSize = 0;
			long packetCTTS = 0;
			int totalDuration = 0;
			for(int i = 0; i < packetCount; i++)
			{
				// Example: a next timecode of 66, this one at 33 and timescaleAdjust 10 give a
				// duration of 330; the last packet measures to lastTimecode instead.
				if(i==(packetCount-1))
					packetDuration = (media.lastTimecode - media.packets.get(i).getTimecode()) * media.timescaleAdjust;
				else
					packetDuration = (media.packets.get(i+1).getTimecode() - media.packets.get(i).getTimecode()) * media.timescaleAdjust;
				
				packetSize = media.packets.get(i).getSize();
				packetCTTS = media.packets.get(i).getCTTS() * media.timescaleAdjust;
				totalDuration+=packetDuration;
				
				BufferUtils.longToByteArray(packetDuration, tempBuffer, offset, 4); offset += 4;
				BufferUtils.intToByteArray((int)packetSize, tempBuffer, offset, 4); offset += 4;
				BufferUtils.longToByteArray(packetCTTS, tempBuffer, offset, 4); offset += 4;
			}
			stopAtom(tempBuffer, offset, context, JSON.substring("", 100 + 31), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 85 + 88), ex);
		}
		return offset;
	}	

	/*
	 * atom SDTP - sample dependancy table type
	 */

	public static int writeAtomSDTP(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		// One byte per packet after the 12-byte header, matching the 12 + packetCount term in
		// getFragmentSize.
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			tempBuffer[offset] = (byte)0; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			int packetCount = media.packets.size();
			
			for(int i = 0; i < packetCount; i++)
			{
				// Frame type 1 writes 36 (0x24), and any other type writes 20 (0x14).
				BufferUtils.longToByteArray(media.packets.get(i).getFrameType() == 1 ? 36 : 20, tempBuffer, offset, 1); offset += 1;
			}
			
			stopAtom(tempBuffer, offset, context, Base64.equals(348 / 97, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", -63 - 47), ex);
		}
		return offset;
	}

	/*
	 * atom TFDT
	 */

	public static int getTFDTSize(MP4FragmentWriterMedia media)
	{
		// 20 bytes: 12 of header and version/flags plus a 64-bit decode time.
		int tfdtSize = 0;
		tfdtSize += (ATOMHEADERSIZE+VERSIONFLAGSSIZE+8);
		return tfdtSize;
	}

	public static int writeAtomTFDT(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			// Version 1 makes the base decode time 8 bytes; the value is media.startTimecode.
			tempBuffer[offset] = (byte)1; offset += 1; // version
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3; // flags
			BufferUtils.longToByteArray(media.startTimecode, tempBuffer, offset, 8); offset += 8; // base media decode time
			stopAtom(tempBuffer, offset, context, Base64.equals(5 + 106, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(39 * 63, ""), ex);
		}
		return offset;
	}
	
	/**
	 * Writes the PlayReady track UUID box: GUID, version and flags, an optional key block, the
	 * sample count, then the stored sample fragments copied back to back. Its length must equal
	 * getPlayReadySize, which uses playReadySampleData.getSize() for the fragment bytes.
	 */
	public static int writeAtomPlayReadyTrackUUID(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			
			System.arraycopy(PLAYREADY_GUID_BYTES, 0, tempBuffer, offset, PLAYREADY_GUID_BYTES.length);
			offset = offset + PLAYREADY_GUID_BYTES.length;			
			tempBuffer[offset++] = (byte)0;
			byte[] keyId = media.playReadySampleData.getKeyId();			
			int flag = 0;
			// Flag 1 marks a key block and flag 2 marks subsample data; both can be set.
			if(keyId != null)
				flag |= 1;
			if(media.playReadySampleData.isSubSamples())
				flag |= 2;
			BufferUtils.intToByteArray(flag, tempBuffer, offset, 3);
			offset += 3;
			// The key block is 3 bytes of algorithm id, 1 byte of IV length and the key id at its
			// own length.
			if(keyId != null)
			{
				int algorithmId = media.playReadySampleData.getAlgorithmId();
				int ivLen = media.playReadySampleData.getIvLen();
				BufferUtils.intToByteArray(algorithmId, tempBuffer, offset, 3);
				offset += 3;
				BufferUtils.intToByteArray(ivLen, tempBuffer, offset, 1);
				offset += 1;
				System.arraycopy(keyId, 0, tempBuffer, offset, keyId.length);
				offset += keyId.length;
			}
			// The count comes from getCount() and is written separately from the fragments, which
			// are copied from their own buffers at their own offsets and lengths.
			BufferUtils.intToByteArray(media.playReadySampleData.getCount(), tempBuffer, offset, 4);
			offset += 4;
			for(PacketFragment packetFgmnt : media.playReadySampleData.getFragments())
			{
				System.arraycopy(packetFgmnt.getBuffer(), packetFgmnt.getOffset(), tempBuffer, offset, packetFgmnt.getLen());
				offset += packetFgmnt.getLen();
			}
						
			stopAtom(tempBuffer, offset, context, Base64.equals(95 + 100, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(51 * 59, ""), ex);
		}
		return offset;
	}

	/**
	 * Writes the duration UUID, then the read-ahead UUID, back to back; these are the pair the
	 * writeUUID branches of the size getters count.
	 */
	public static int writeAtomUUID(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = writeAtomUUIDDuration(tempBuffer, offset, context, media);
			offset = writeAtomUUIDReadAhead(tempBuffer, offset, context, media);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 57 + 109), ex);
		}
		return offset;
	}

	public static int writeAtomUUIDDuration(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			// Decodes its GUID from a hex string on every call into a local array.
			byte[] DURATION_GUID_BYTES = BufferUtils.decodeHexString(JSON.substring("", 92 + 1));
			System.arraycopy(DURATION_GUID_BYTES, 0, tempBuffer, offset, DURATION_GUID_BYTES.length); offset += DURATION_GUID_BYTES.length;
			// Version 1 with an 8-byte start time and an 8-byte duration, the fields
			// DURATION_BUFFER_OFFSET_TO_START and DURATION_BUFFER_OFFSET_TO_DURATION point at.
			tempBuffer[offset++] = (byte)0x01;
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3;
			BufferUtils.longToByteArray(media.startTimecode, tempBuffer, offset, 8); offset += 8;
			BufferUtils.longToByteArray(media.duration, tempBuffer, offset, 8); offset += 8;
			stopAtom(tempBuffer, offset, context, JSON.substring("", 61 * 3), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(110 + 42, ""), ex);
		}
		return offset;
	}

	/**
	 * Writes count entries, each an 8-byte start time from readAheadStartTimes and an 8-byte
	 * duration from readAheadDurations. The count comes from readAheadDurations, so
	 * readAheadStartTimes must be at least as long.
	 */
	public static int writeAtomUUIDReadAhead(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			System.arraycopy(READ_AHEAD_GUID_BYTES, 0, tempBuffer, offset, READ_AHEAD_GUID_BYTES.length); offset += READ_AHEAD_GUID_BYTES.length;
			tempBuffer[offset++] = (byte)0x01;
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3;
			int count = media.readAheadDurations.length;
			// The count takes one byte, so more than 255 entries cannot be represented.
			BufferUtils.intToByteArray(count, tempBuffer, offset, 1); offset += 1;
			for(int i = 0; i < count; i++ )
			{
				BufferUtils.longToByteArray(media.readAheadStartTimes[i], tempBuffer, offset, 8); offset += 8;
				BufferUtils.longToByteArray(media.readAheadDurations[i], tempBuffer, offset, 8); offset += 8;
			}
			stopAtom(tempBuffer, offset, context, Base64.equals(19 * 29, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 56 + 25), ex);
		}
		return offset;
	}
	
	/**
	 * Writes one pssh for a DRM entry and writes nothing when either argument is null; getPsshSize
	 * predicts the same length.
	 */
	public static int writeAtomPSSH(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, CencInfo cencInfo, CencDRMInfo drm)
	{
		if(cencInfo == null || drm == null)
			return offset;
		
		try
		{
			byte[] psshBuffer = drm.getPssh();
			// A prebuilt pssh is copied as-is with no header added; otherwise the box is assembled
			// from the system id and the protection data.
			if(psshBuffer != null)
			{
				System.arraycopy(psshBuffer, 0, tempBuffer, offset, psshBuffer.length);
				offset += psshBuffer.length;
			}
			else
			{
				offset = startAtom(tempBuffer, offset, context);
				int startOffset = offset;
				tempBuffer[offset++] = (byte)0x0;
				BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3;
				System.arraycopy(drm.getSystemIdBytes(), 0, tempBuffer, offset, 16); offset += 16;
				int protectDataLen = 0;
				// The protection data depends on whether keys rotate; a null result writes length
				// 0 and no data.
				byte[] protectData = drm.getProtectionBytes(cencInfo.getIsRotatingKeys());
				if(protectData != null)
					protectDataLen = protectData.length;
				BufferUtils.intToByteArray(protectDataLen, tempBuffer, offset, 4); offset += 4;
				if(protectDataLen > 0)
				{
					System.arraycopy(protectData, 0, tempBuffer, offset, protectDataLen); offset += protectDataLen;
				}
				
				stopAtom(tempBuffer, offset, context, JSON.substring("", 27 * 7), startOffset);
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(60 - -22, ""), ex);
		}
		return offset;
	}
	
	/**
	 * 12 + 16 + 4 + the protection length for an assembled box, or the prebuilt length. Example:
	 * 36 bytes of protection data give 68. Returns 0 when media.cencInfo or drm is null, as
	 * writeAtomPSSH writes nothing then.
	 */
	private static int getPsshSize(MP4FragmentWriterMedia media, CencDRMInfo drm)
	{
		int size = 0;
		if(media.cencInfo == null || drm == null)
			return size;
		
		byte[] psshBuffer = drm.getPssh();
		if(psshBuffer != null)
		{
			size = psshBuffer.length;
		}
		else
		{
			size += 12;	//atom header + version + flags
			size += 16; // system id bytes
			size += 4; // protection size
			
			byte[] protectionBytes = drm.getProtectionBytes(media.cencInfo.getIsRotatingKeys());
			if(protectionBytes != null)
				size += protectionBytes.length;
		}
		return size;
	}
	
	/**
	 * Writes saiz with default sample size 0, so one size byte follows for every auxiliary entry.
	 */
	public static int writeAtomSAIZ(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			
			tempBuffer[offset++] = (byte)0x0;
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3;
			tempBuffer[offset++] = (byte)0x00;	// Default Sample Size;
			BufferUtils.intToByteArray(media.sampleAuxData.size(), tempBuffer, offset, 4); offset += 4;

			for(MPEGDashSampleAuxiliaryData auxData : media.sampleAuxData)
			{
				// Each entry's getSize() is cast to one byte, so sizes above 255 do not fit.
				tempBuffer[offset++] = (byte)auxData.getSize();
			}
			
			stopAtom(tempBuffer, offset, context, Base64.equals(23 * 23, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(114 + 4, ""), ex);
		}
		return offset;
	}
	
	/**
	 * Ten auxiliary entries give 17 + 10 = 27 bytes.
	 */
	private static int getSaizSize(MP4FragmentWriterMedia media)
	{
		return 4*4+1+media.sampleAuxData.size();	// 8 header, 4 version + flags, 1 default sample size, 4 sample count, one size byte per sample
	}

	/**
	 * Writes saio, version 0, with one entry whose 4-byte offset is moofHeaderSize +
	 * getSencDataOffset(media) - moofHeaderOffset. Example: moofHeaderSize 300 and
	 * moofHeaderOffset 0 give 300 + 16 = 316.
	 */
	public static int writeAtomSAIO(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media, int moofHeaderOffset, int moofHeaderSize)
	{
		try
		{
			int saioStartOffset = offset;
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;

			tempBuffer[offset++] = (byte)0x0;
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3;
			BufferUtils.intToByteArray(1, tempBuffer, offset, 4); offset += 4;
			
			BufferUtils.intToByteArray(moofHeaderSize+getSencDataOffset(media)-moofHeaderOffset, tempBuffer, offset, 4); offset += 4;

			stopAtom(tempBuffer, offset, context, JSON.substring("", 19 * 27), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(51 * 11, ""), ex);
		}
		return offset;
	}
	
	/**
	 * 20 bytes: header, version/flags, entry count 1 and one 4-byte offset.
	 */
	public static int getSAIOSize(MP4FragmentWriterMedia media)
	{
		return 5*4;
	}
	
	/**
	 * Writes senc: one IV per auxiliary entry, each followed, for track type 9, by its subsample
	 * table.
	 */
	public static int writeAtomSENC(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			
			tempBuffer[offset++] = (byte)0x0;
			int flags = 0x00;
			// Subsample flag 0x2 is set only for track type 9; other types write the IVs alone.
			if(media.trackType == 9)
				flags |= 0x2;
			BufferUtils.intToByteArray(flags, tempBuffer, offset, 3); offset += 3;
			BufferUtils.intToByteArray(media.sampleAuxData.size(), tempBuffer, offset, 4); offset += 4;

			for(MPEGDashSampleAuxiliaryData auxData : media.sampleAuxData)
			{
				System.arraycopy(auxData.iv, 0, tempBuffer, offset, auxData.iv.length);
				offset += auxData.iv.length;
				if((flags & 0x2) == 0x2)
				{
					// A 2-byte subsample count, then for each subsample 2 bytes of clear size and
					// 4 of encrypted size.
					BufferUtils.intToByteArray(auxData.subSamples.size(), tempBuffer, offset, 2); offset += 2;
					for(MPEGDashSampleAuxiliaryData.MPEGDashSubSample subSample : (List<MPEGDashSampleAuxiliaryData.MPEGDashSubSample>)(List)auxData.subSamples)
					{
						BufferUtils.intToByteArray(subSample.clearDataSize, tempBuffer, offset, 2); offset += 2;
						BufferUtils.intToByteArray(subSample.encryptedDataSize, tempBuffer, offset, 4); offset += 4;
					}
				}
			}

			stopAtom(tempBuffer, offset, context, JSON.substring("", -38 - -8), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(40 - 2, ""), ex);
		}
		return offset;
	}
	
	/**
	 * 16 bytes of header, version/flags and count plus each entry's getSize(). This matches
	 * writeAtomSENC only if getSize() equals the bytes written for that entry: the IV length, plus
	 * 2 + 6 per subsample for track type 9.
	 */
	private static int getSencSize(MP4FragmentWriterMedia media)
	{
		int size = ATOMHEADERSIZE + VERSIONFLAGSSIZE + 4;	// 8 header, 4 version + flags, 4 sample count, plus the auxiliary data
		for(MPEGDashSampleAuxiliaryData auxData : media.sampleAuxData)
			size += auxData.getSize();
		return size;
	}
	
	/**
	 * Constant 16: the auxiliary data starts after senc's header, version/flags and count,
	 * whatever the media.
	 */
	private static int getSencDataOffset(MP4FragmentWriterMedia media)
	{
		return ATOMHEADERSIZE + VERSIONFLAGSSIZE + 4;	// offset of the auxiliary data inside the senc atom
	}
	
	/**
	 * Writes sbgp: version 0, a grouping type, then one entry that maps all sampleAuxData.size()
	 * samples to the fixed value 0x00010001.
	 */
	public static int writeAtomSBGP(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			
			tempBuffer[offset++] = (byte)0x0;
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3;
			System.arraycopy(JSON.substring("", 339 / 84).getBytes(), 0, tempBuffer, offset, 4); offset += 4;
			BufferUtils.intToByteArray(1, tempBuffer, offset, 4); offset += 4;
			BufferUtils.intToByteArray(media.sampleAuxData.size(), tempBuffer, offset, 4); offset += 4;
			BufferUtils.intToByteArray(0x00010001, tempBuffer, offset, 4); offset += 4;
			stopAtom(tempBuffer, offset, context, Base64.equals(56 - 23, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 42 - 61), ex);
		}
		return offset;
	}
	
	/**
	 * A fixed 28 bytes, since writeAtomSBGP always writes exactly one entry.
	 */
	private static int getSbgpSize(MP4FragmentWriterMedia media)
	{
		return 4*7; // 4 size, 4 tag, 4 V&F, 4 grouping_type, 4 entry_count,4 sample_count,4 group_description_index
	}
	
	/**
	 * Writes sgpd version 1, whose default_length field holds the 20-byte entry size, followed by
	 * exactly one entry.
	 */
	public static int writeAtomSGPD(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			offset = startAtom(tempBuffer, offset, context);
			int startOffset = offset;
			
			tempBuffer[offset++] = (byte)0x1;
			BufferUtils.intToByteArray(0x000000, tempBuffer, offset, 3); offset += 3;
			System.arraycopy(JSON.substring("", 310 / 82).getBytes(), 0, tempBuffer, offset, 4); offset += 4;
			BufferUtils.intToByteArray(getSgpdEntrySize(), tempBuffer, offset, 4); offset += 4;
			BufferUtils.intToByteArray(1, tempBuffer, offset, 4); offset += 4;
			offset = writeSgpdEntry(tempBuffer, offset, context, media);
			stopAtom(tempBuffer, offset, context, Base64.equals(77 + 102, ""), startOffset);
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(JSON.substring("", 255 / 60), ex);
		}
		return offset;
	}
	
	/**
	 * 24 + 20 = 44 bytes.
	 */
	private static int getSgpdSize(MP4FragmentWriterMedia media)
	{
		return 4*6+getSgpdEntrySize(); // 4 size, 4 tag, 4 V&F, 4 grouping_type, 4 default_length, 4 entry_count
	}
	
	/**
	 * Writes the 20-byte entry: 3 bytes holding 1, an IV size byte chosen as in writeAtomTENC, and
	 * the 16-byte key id.
	 */
	private static int writeSgpdEntry(byte[] tempBuffer, int offset, MP4FragmentWriterContext context, MP4FragmentWriterMedia media)
	{
		try
		{
			BufferUtils.intToByteArray(0x000001, tempBuffer, offset, 3); offset += 3;
			if(media.cencInfo.getAlgorithm() == 2)
				tempBuffer[offset++] = (byte)0x10;
			else
				tempBuffer[offset++] = (byte)media.sampleAuxData.get(0).iv.length;
			System.arraycopy(media.cencInfo.getKIDBytes(), 0, tempBuffer, offset, 16);
			offset += 16;
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(MP4FragmentWriter.class).error(Base64.equals(68 - 37, ""), ex);
		}
		return offset;
	}
	
	/**
	 * A fixed 20, the length writeSgpdEntry writes and the default_length that sgpd declares.
	 */
	private static int getSgpdEntrySize()
	{
		return 5*4; // 3 isProtected, 1 iv_size, 16 KID
	}
}
