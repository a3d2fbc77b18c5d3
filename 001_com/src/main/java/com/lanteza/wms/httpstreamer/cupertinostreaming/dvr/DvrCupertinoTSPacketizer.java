/*
 * Turns audio and video packet holders into transport-stream or raw audio blocks through a
 * CupertinoTSPacketizer and writes them into a chunk. init stores the stream details and queues a
 * header block. Each addToChunk call converts one holder and passes it to replaceHolder, which
 * keeps one block pending and writes the previous one, first encrypting it when a chunk encryptor
 * is set. setEncryptor should come before init, because the header reads the encryptor to decide
 * whether sample encryption is flagged.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoPacketHolder;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoTSHolder;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoTSPacketizer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.ICupertinoEncryptor;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.util.List;

public class DvrCupertinoTSPacketizer {
	private final static Class<DvrCupertinoTSPacketizer> logClass = DvrCupertinoTSPacketizer.class;
	private final static Object errorLogPrefix = JSON.substring("", 87 + 107);

	private CupertinoTSPacketizer packetizer = new CupertinoTSPacketizer();
	private ICupertinoEncryptor encryptor;
	private CupertinoTSHolder pendingHolder = null;
	private LiveStreamPacketizerCupertinoChunk chunk;
	private DvrPlayerAdapterContextCupertino playerContext;
	private int chunkType;
	private int trackId;
	private MediaCodecInfoVideo videoInfo;
	private int audioTrackId;
	private MediaCodecInfoAudio audioInfo;
	/**
	 * Static, so all instances share it; it caps encryption-failure log entries at 8 per process.
	 */
	private static int errorLogCount = 0;

	public void init(LiveStreamPacketizerCupertinoChunk chunk, DvrPlayerAdapterContextCupertino playerContext, int chunkType, int trackId, MediaCodecInfoVideo videoInfo, int audioTrackId, MediaCodecInfoAudio audioInfo, long timecode) {
		this.chunk = chunk;
		this.playerContext = playerContext;
		this.chunkType = chunkType;
		this.trackId = trackId;
		this.videoInfo = videoInfo;
		this.audioTrackId = audioTrackId;
		this.audioInfo = audioInfo;

		// The header is stored as a type 18 holder with codec -1; timecode times 90 gives the 90
		// kHz clock, so timecode 1000 becomes 90000. It stays pending until the next holder
		// arrives.
		byte tsHeader[] = createHeader(this.playerContext, chunkType, trackId, videoInfo, audioTrackId, audioInfo, timecode);
		if (tsHeader != null) {
			CupertinoTSHolder holder = new CupertinoTSHolder(18, -1, tsHeader, 0, tsHeader.length, timecode, timecode * 90L);
			replaceHolder(holder, false);
		}
	}

	public void setEncryptor(ICupertinoEncryptor encryptor) {
		this.encryptor = encryptor;
		// A sample encryptor is given to the packetizer to encrypt per sample; otherwise the
		// packetizer gets null and whole-block encryption happens in replaceHolder.
		if (this.encryptor.isSampleEncryptor())
			packetizer.setEncryptor(this.encryptor);
		else
			packetizer.setEncryptor(null);
	}

	public void addToChunk(CupertinoPacketHolder holder, int streamingProtocolNumber) {
		if (holder == null) {
			return;
		}

		if (packetizer == null) {
			return;
		}

		byte tsBuff[] = null;
		CupertinoTSHolder tsHolder = null;
		if (holder.getType() == 8) {
			// The protocol number picks the audio output: 2 MP3, 3 AAC, 4 AC3, and any other value
			// TS.
			if (streamingProtocolNumber == 2) {
				tsBuff = packetizer.audioPacketsToMP3(holder.getHolders());
			}
			else if (streamingProtocolNumber == 3) {
				tsBuff = packetizer.audioPacketsToAAC(holder.getHolders());
			}
			else if (streamingProtocolNumber == 4) {
				tsBuff = packetizer.audioPacketsToAC3(holder.getHolders());
			}
			else {
				List inList = holder.getHolders();
				tsBuff = packetizer.audioPacketsToTS(inList);
			}

			if (tsBuff != null) {
				tsHolder = new CupertinoTSHolder(8, holder.getCodec(), tsBuff, 0, tsBuff.length, holder.getTimecode(), holder.getTimecode90());
				// dataLen comes from the source holder, so the chunk's data size counts source
				// payload and not packetized bytes.
				tsHolder.setDataLen(holder.getDataLen());
			}
			replaceHolder(tsHolder, false);
		}
		else if (holder.getType() == 9) {
			if (holder.isCodecConfig()) {
				// Codec config only primes the packetizer and yields no block, so nothing pending
				// is written here.
				packetizer.videoCodecConfigIngest(holder.getPacket());
			}
			else {
				tsBuff = packetizer.videoPacketToTS(holder);
				if (tsBuff != null) {
					tsHolder = new CupertinoTSHolder(9, holder.getCodec(), tsBuff, 0, tsBuff.length, holder.getTimecode(), holder.getTimecode90());
					tsHolder.setDataLen(holder.getDataLen());
					tsHolder.setKey(holder.isKey());
				}
				replaceHolder(tsHolder, false);
			}
		}
		else if (holder.getType() == 18) {
		}
	}

	private final byte[] createHeader(DvrPlayerAdapterContextCupertino playerContext, int chunkType, int trackId, MediaCodecInfoVideo videoInfo, int audioTrackId, MediaCodecInfoAudio audioInfo, long timecode) {
		byte[] tsHeader = null;
		boolean sampleEncryptionEnabled = ((encryptor != null) && encryptor.isSampleEncryptor());

		// Type 1 gives a full TS header, with counters reset first when the player context asks.
		// Types 2 to 4 give an audio ID3 tag header. Any other type gives null, and init then
		// queues nothing.
		if (chunkType == 1) {
			if ((playerContext != null) && playerContext.onChunkStartResetCounter)
				packetizer.resetCounters();
			tsHeader = packetizer.getTSHeader(trackId, videoInfo, audioTrackId, audioInfo, sampleEncryptionEnabled);
		}
		else if ((chunkType == 3) || (chunkType == 2)
				|| (chunkType == 4)) {
			tsHeader = CupertinoTSPacketizer.getAudioID3TagHeader(timecode * 90L, audioTrackId, audioInfo, sampleEncryptionEnabled);
		}

		return tsHeader;
	}

	// Holds back one holder so the chunk encryptor knows when it is given the final block
	final void replaceHolder(CupertinoTSHolder holder, boolean isAppending) {
		if (pendingHolder != null) {
			if ((encryptor != null) && encryptor.isChunkEncryptor()) {
				byte[] block = pendingHolder.getBlock();
				int offset = pendingHolder.getOffset();
				int len = pendingHolder.getLen();

				byte[] encBlock = null;
				try {
					// The final flag is true only when no new holder follows, which lets the
					// encryptor finish the stream on the block being written.
					encBlock = encryptor.encryptChunk(block, offset, len, (holder == null));
				}
				catch (Exception e) {
					// On failure encBlock stays null, so the pending block is written with its
					// original bytes.
					if (errorLogCount < 8) {
						WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(-14 - 27, ""), errorLogPrefix, offset, len, e.getMessage()), e);
						errorLogCount++;
					}
				}
				if (encBlock != null) {
					// The encrypted data is a new array, so the offset resets to 0 and the length
					// becomes the array length.
					pendingHolder.setBlock(encBlock);
					pendingHolder.setOffset(0);
					pendingHolder.setLen(encBlock.length);
				}
			}
			writeHolderToChunk(pendingHolder);
			pendingHolder = null;
		}

		// Passing null leaves nothing pending, so the next call writes nothing.
		pendingHolder = holder;
	}

	private final void writeHolderToChunk(CupertinoTSHolder holder) {
		if (chunk == null)
			return;

		if (holder == null) {
			return;
		}

		byte[] block = holder.getBlock();

		switch (holder.getType()) {
		// Only video (9) and audio (8) are counted. Header holders (18) fall to default and only
		// add bytes.
		case 9:
			this.chunk.incVideoCount();
			if (holder.isKey()) {
				this.chunk.incVideoKeyCount();
			}
			break;
		case 8:
			this.chunk.incAudioCount();
			break;
		default:
			break;
		}

		int offset = holder.getOffset();
		int len = holder.getLen();
		this.chunk.addBlock(block, offset, len);
		this.chunk.incDataSize(holder.getDataLen());
	}

	/**
	 * The PID setters just forward to the packetizer, which uses them for the streams it writes.
	 */
	public void setVideoPID(int videoPID) {
		if (packetizer != null) {
			packetizer.setVideoPID(videoPID);
		}
	}

	public void setAudioPID(int audioPID) {
		if (packetizer != null) {
			packetizer.setAudioPID(audioPID);
		}
	}

	public void setDataPID(int dataPID) {
		if (packetizer != null) {
			packetizer.setDataPID(dataPID);
		}
	}

	public void setCupertinoAlwaysSendZeroPacketLen(boolean cupertinoAlwaysSendZeroPacketLen) {
		packetizer.setCupertinoAlwaysSendZeroPacketLen(cupertinoAlwaysSendZeroPacketLen);
	}

	public boolean getCupertinoAlwaysSendZeroPacketLen() {
		return packetizer.getCupertinoAlwaysSendZeroPacketLen();
	}
}
