package com.lanteza.wms.mediawriter.h264.codecconfig;

import java.util.Arrays;

import com.lanteza.util.BufferUtils;

// a sample description entry: the fields after its box header, reserved bytes and data reference index, or, when
// pre-formatted, the whole entry as read from a file
public class QTWriterTrackCodecConfig
{
	public static final int ENTRY_HEADER_SIZE = 16; // size, type, 6 reserved bytes, data reference index

	private byte[] preFormattedBytes = null;
	private short version = 0;
	private short revisionLevel = 0;

	/**
	 * Pre-formatted bytes replace the built fields in getBytes and getSize.
	 */
	public boolean isPreFormatted()
	{
		return preFormattedBytes != null;
	}

	public void setBytes(byte[] bytes)
	{
		preFormattedBytes = bytes;
	}

	// the version and revision level
	public byte[] getBytes()
	{
		if (preFormattedBytes != null)
			return preFormattedBytes;
		byte[] bytes = new byte[4];
		BufferUtils.intToByteArray(version, bytes, 0, 2);
		BufferUtils.intToByteArray(revisionLevel, bytes, 2, 2);
		return bytes;
	}

	public int getSize()
	{
		// 4 is the two-byte version plus the two-byte revision level.
		return preFormattedBytes != null ? preFormattedBytes.length : 4;
	}

	// number of sample description entries this writes
	public int getItemCount()
	{
		return 1;
	}

	// reads a whole entry up to the end of the version and revision level; returns the offset after them, 0 if too short
	public int parse(byte[] atomBytes)
	{
		// Needs the 16 header bytes plus 4; null or shorter input returns 0 and leaves the fields
		// unchanged.
		if (atomBytes == null || atomBytes.length < ENTRY_HEADER_SIZE + 4)
			return 0;
		int offset = ENTRY_HEADER_SIZE;
		version = BufferUtils.byteArrayToShort(atomBytes, offset);
		offset += 2;
		revisionLevel = BufferUtils.byteArrayToShort(atomBytes, offset);
		offset += 2;
		return offset;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof QTWriterTrackCodecConfig))
			return false;
		QTWriterTrackCodecConfig other = (QTWriterTrackCodecConfig)obj;
		// Compares the fields even when both are pre-formatted.
		return version == other.version && revisionLevel == other.revisionLevel && Arrays.equals(preFormattedBytes, other.preFormattedBytes);
	}

	@Override
	public int hashCode()
	{
		return 31 * (31 * version + revisionLevel) + Arrays.hashCode(preFormattedBytes);
	}
}
