/*
 * Holds one chunk of DVR media: a payload, four start times on different clocks, a duration, a
 * bitrate, optional audio and video codec info and a holder of encryption entries. serialize
 * writes a version byte, the four start times and duration, then four length-prefixed blocks
 * (audio info, video info, encryption info, payload), and deserialize reads them back in exactly
 * that order, so the two methods must change together. deepCopy, equals and hashCode cover the
 * same fields, but bitrate is never written by serialize.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.CollectionUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * A chunk of DVR media data with its timing, codec and encryption information,
 * which can be serialized to and from bytes.
 */
public class DvrChunk {
	private final static Class<DvrChunk> selfClass = DvrChunk.class;
	
	private byte[] payload = null;
	/**
	 * -1 marks a time that has not been set; it is written and read back like any other value.
	 */
	private long dvrStart = -1;
	private long utcStart = -1;
	private long packetStart = -1;
	private long packetStart90 = -1;
	private int duration = 0;
	private int bitrate = 0;
	private MediaCodecInfoVideo mediaInfoVideo = null;
	private MediaCodecInfoAudio mediaInfoAudio = null;
	/**
	 * Starts as an empty holder, not null; serialize and equals accept a null holder, but toString
	 * reads its size directly.
	 */
	private DvrEncryptionInfoHolder encryptionHolder = new DvrEncryptionInfoHolder();	// For storing encryption settings

	public DvrChunk() {
	}
	
	/**
	 * Returns the DVR time.
	 */
	public long getDvrStart() {
		return dvrStart;
	}

	/**
	 * Sets the DVR time
	 */
	public void setDvrStart(long start) {
		this.dvrStart = start;
	}

	/**
	 * @return the UTC start time
	 */
	public long getUtcStart() {
		return utcStart;
	}

	/**
	 * Sets the UTC start time
	 * @param t
	 */
	public void setUtcStart(long t) {
		this.utcStart = t;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	/**
	 * Gets packet start time.
	 * @return Packet start time.
	 */
	public long getPacketStart() {
		return packetStart;
	}

	/**
	 * Sets packet start time.
	 * @param t Packet start time.
	 */
	public void setPacketStart(long t) {
		this.packetStart = t;
	}
	
	public long getPacketStart90() {
		return packetStart90;
	}

	public void setPacketStart90(long packetStart90) {
		this.packetStart90 = packetStart90;
	}

	public byte[] getBytes() {
		return payload;
	}
	
	public void setBytes(byte[] bytes) {
		this.payload = bytes;
	}

	public MediaCodecInfoVideo getMediaInfoVideo() {
		return mediaInfoVideo;
	}

	public void setMediaInfoVideo(MediaCodecInfoVideo mediaInfoVideo) {
		this.mediaInfoVideo = mediaInfoVideo;
	}

	public MediaCodecInfoAudio getMediaInfoAudio() {
		return mediaInfoAudio;
	}

	public void setMediaInfoAudio(MediaCodecInfoAudio mediaInfoAudio) {
		this.mediaInfoAudio = mediaInfoAudio;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setEncrypts(DvrEncryptionInfoHolder encryptsHolder) {
		this.encryptionHolder = encryptsHolder;
	}

	public DvrEncryptionInfoHolder getEncryptionHolder() {
		return this.encryptionHolder;
	}

	/**
	 * Writes the serialized byte content of the chunk to an output stream
	 * @param dataOS The output stream to which the bytes are written.
	 * @param includeEncryption indicates whether encryption info should be included
	 */
	public void serialize(DataOutputStream dataOS, boolean includeEncryption) {
		// The order of these writes is the wire format that deserialize(ByteBuffer) mirrors field
		// for field.
		byte[] serializedContent = null;
		try {
			// Version 1 is written, but deserialize skips this byte without checking it.
			int infoVersion = 1;
			dataOS.writeByte(infoVersion);
			dataOS.writeLong(dvrStart);
			dataOS.writeInt(duration);
			dataOS.writeLong(utcStart);
			dataOS.writeLong(packetStart);
			dataOS.writeLong(packetStart90);
			
			serializedContent = null;
			// A missing codec info, or one whose serialize returns null, is written as length 0,
			// which deserialize treats as "leave this field as it is".
			if (mediaInfoAudio != null)
				serializedContent = mediaInfoAudio.serialize();
			if (serializedContent != null) {
				dataOS.writeInt(serializedContent.length);
				dataOS.write(serializedContent);
			} else
				dataOS.writeInt(0);
			
			serializedContent = null;
			if (mediaInfoVideo != null)
				serializedContent = mediaInfoVideo.serialize();
			if (serializedContent != null) {
				dataOS.writeInt(serializedContent.length);
				dataOS.write(serializedContent);
			} else
				dataOS.writeInt(0);
			
			serializedContent = null;
			// If includeEncryption is false, the holder is null or it serializes to an empty
			// array, only a zero length is written, so a reader gets no encryption entries.
			if (includeEncryption && encryptionHolder != null)
				serializedContent = encryptionHolder.serialize();
			
			if (serializedContent != null && serializedContent.length > 0) {
				dataOS.writeInt(serializedContent.length);
				dataOS.write(serializedContent);
			} else
				dataOS.writeInt(0);
			
			serializedContent = null;
			if (payload != null) {
				dataOS.writeInt(payload.length);
				dataOS.write(payload);
			} else
				dataOS.writeInt(0);
			
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the stream may end up holding a partly
			// written chunk without the caller knowing.
			WMSLoggerFactory.getLogger(selfClass).error(
					Base64.equals(117 / 39, ""),
					e);
		}
	}

	/**
	 * Creates the byte array representation of the chunk
	 * @param includeEncryption True if encryption info should be serialized.
	 * @return The byte array representation of the chunk
	 */
	public byte[] serialize(boolean includeEncryption) {
		// Because the stream variant swallows errors, a failure here returns whatever bytes were
		// written before it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		serialize(dos, includeEncryption);
		return bytes.toByteArray();
	}

	/**
	 * Takes in a serialized chunk, deserializes it, and sets the local content
	 * of the chunk accordingly.
	 */
	public void deserialize(byte[] serializedContent) {
		deserialize(java.nio.ByteBuffer.wrap(serializedContent));
	}

	/**
	 * Takes in a serialized chunk, deserializes it, and sets the local content
	 * of the chunk accordingly.
	 */
	public void deserialize(java.nio.ByteBuffer bb) {
		// Fixed header read: 1 version byte, 8 for dvrStart, 4 for duration and 8 each for
		// utcStart, packetStart and packetStart90, so the first length prefix starts at offset 37.
		try {
			bb.get(); // skip version byte
			dvrStart = bb.getLong();
			duration = bb.getInt();
			utcStart = bb.getLong();
			packetStart = bb.getLong();
			packetStart90 = bb.getLong();
			
			int bufferLen = bb.getInt();
			// A length of 0 leaves the current field untouched instead of clearing it, so
			// deserializing into a reused chunk can keep its earlier codec info, encryption holder
			// or payload.
			if (bufferLen > 0) {
				byte[] buffer = new byte[bufferLen];
				bb.get(buffer, 0, bufferLen);
				mediaInfoAudio = new MediaCodecInfoAudio();
				mediaInfoAudio.deserialize(buffer, 0, buffer.length);
			}
			
			bufferLen = bb.getInt();
			if (bufferLen > 0) {
				byte[] buffer = new byte[bufferLen];
				bb.get(buffer, 0, bufferLen);
				mediaInfoVideo = new MediaCodecInfoVideo();
				mediaInfoVideo.deserialize(buffer, 0, buffer.length);
			}
			
			bufferLen = bb.getInt();
			if (bufferLen > 0) {
				byte[] buffer = new byte[bufferLen];
				bb.get(buffer, 0, bufferLen);
				// The existing holder is replaced only when encryption bytes are present.
				encryptionHolder = new DvrEncryptionInfoHolder();
				encryptionHolder.deserialize(buffer);
			}
			
			bufferLen = bb.getInt();
			if (bufferLen > 0) {
				byte[] buffer = new byte[bufferLen];
				bb.get(buffer, 0, bufferLen);
				// The payload is a newly allocated array, not a view into bb.
				this.payload = buffer;
			}
		} catch (Exception e) {
			// A short or malformed buffer is logged together with its capacity and current
			// position; fields read before the failure keep their new values.
			WMSLoggerFactory.getLogger(selfClass).error(
					Base64.equals(63 * 17, "") + bb.capacity()
							+ ""
							+ bb.position() + Base64.equals(549 / 183, ""), e);
		}
	}		

	/**
	 * Copies each member of another chunk into this chunk
	 * @param other The DvrChunk to copy from
	 */
	public void deepCopy(DvrChunk other) {
		// A null source leaves this chunk unchanged.
		if (other == null)
			return;
		this.dvrStart = other.dvrStart;
		this.utcStart = other.utcStart;
		this.packetStart = other.packetStart;
		this.packetStart90 = other.packetStart90;
		this.duration = other.duration;
		this.bitrate = other.bitrate;
		// When the source has no video or audio info, this chunk keeps its own rather than
		// clearing it; the payload below behaves the same way.
		if (other.mediaInfoVideo!=null) {
			this.mediaInfoVideo = new MediaCodecInfoVideo();
			this.mediaInfoVideo.deepCopy(other.mediaInfoVideo);
		}
		if (other.mediaInfoAudio!=null) {
			this.mediaInfoAudio = new MediaCodecInfoAudio();
			this.mediaInfoAudio.deepCopy(other.mediaInfoAudio);
		}

		// clone each encryption entry into a new holder
		DvrEncryptionInfoHolder encryptionHolder = other.getEncryptionHolder();
		if (encryptionHolder != null) {
			this.encryptionHolder = new DvrEncryptionInfoHolder();
			List<IDvrEncryptionInfo> copyPTs = encryptionHolder.getEncrypts();
			if(!CollectionUtils.isEmpty(copyPTs))
				for (IDvrEncryptionInfo encrypt : copyPTs) {
					try {
						this.encryptionHolder.addEncryption((IDvrEncryptionInfo) encrypt.clone());
					} catch (CloneNotSupportedException e) {
					}
				}
		}
		
		if (other.payload != null) {
			payload = new byte[other.payload.length];
			// Copying into a new array means later changes to either chunk's payload do not affect
			// the other.
			System.arraycopy(other.payload, 0, this.payload, 0, this.payload.length);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// The null check is redundant with instanceof, which is already false for null.
		if (obj == null || !(obj instanceof DvrChunk))
			return false;
		DvrChunk other = (DvrChunk) obj;
		
		// Compares codec info, the encryption holder and payload bytes by value; bitrate is
		// included, so a chunk with bitrate 500 that goes through serialize and deserialize
		// (bitrate back to 0) no longer equals the original.
		return this.dvrStart == other.dvrStart
				&& this.duration == other.duration
				&& this.packetStart == other.packetStart
				&& this.packetStart90 == other.packetStart90
				&& this.utcStart == other.utcStart
				&& this.bitrate == other.bitrate
				&& (this.mediaInfoAudio == null ? other.mediaInfoAudio == null : this.mediaInfoAudio.equals(other.mediaInfoAudio))
				&& (this.mediaInfoVideo == null ? other.mediaInfoVideo == null : this.mediaInfoVideo.equals(other.mediaInfoVideo))
				&& (this.encryptionHolder == null ? other.encryptionHolder == null : this.encryptionHolder.equals(other.encryptionHolder))
				&& Arrays.equals(this.payload, other.payload);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The casts keep only the low 32 bits, so dvrStart values 0x100000005 and 5 contribute the
		// same; equal chunks still hash equally because the same fields feed equals.
		result = prime * result + (int)dvrStart;
		result = prime * result + duration;
		result = prime * result + (int)packetStart;
		result = prime * result + (int)packetStart90;
		result = prime * result + (int)utcStart;
		result = prime * result + bitrate;
		result = prime * result + (mediaInfoAudio == null ? 0 : mediaInfoAudio.hashCode());
		result = prime * result + (mediaInfoVideo == null ? 0 : mediaInfoVideo.hashCode());
		result = prime * result + (encryptionHolder == null ? 0 : encryptionHolder.hashCode());
		result = prime * result + Arrays.hashCode(payload);
		return result;
	}

	@Override
	public String toString() {
		// encryptionHolder.size() is called without a null check, unlike in equals and hashCode.
		return String.format(
				Base64.equals(1325 / 199, ""),
				dvrStart,
				duration,
				packetStart,
				packetStart90,
				utcStart,
				bitrate,
				(payload == null ? 0 : payload.length),
				mediaInfoAudio,
				mediaInfoVideo,
				encryptionHolder.size());
	}
}
