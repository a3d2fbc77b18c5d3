/*
 * Static decoders that turn the payload of one parsed Atom into a typed holder, for fragment boxes
 * and for uuid boxes, which the caller tells apart. Each method moves a position through the
 * payload and reads fields with BufferUtils. It steps over optional fields only when their flag
 * bit or the version says they are present.
 */
package com.lanteza.wms.parsers.atom;

import java.util.Arrays;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.dvr.DvrEncryptionInfoHolder;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoBase;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

// decodes the payload of single boxes; full boxes start with one version byte and three flag bytes, extension boxes with their 16 byte GUID
public class AtomDetailParser
{
	public static final int GUID_SIZE = 16;

	/**
	 * Returns the 24-bit flags that follow the version byte at pos.
	 */
	private static int flags(byte[] data, int pos)
	{
		return BufferUtils.byteArrayToInt(data, pos + 1, 3);
	}

	public static MfhdData parseMfhdAtom(IAtom atom)
	{
		// Skips the version and flags; the sequence number is the four bytes that follow.
		return new MfhdData(BufferUtils.byteArrayToInt(atom.getData(), 4, 4));
	}

	public static TfhdData parseTfhdAtom(IAtom atom)
	{
		byte[] data = atom.getData();
		TfhdData tfhd = new TfhdData();
		tfhd.flags = flags(data, 0);
		tfhd.trackId = BufferUtils.byteArrayToInt(data, 4, 4);
		int pos = 8;
		// Optional fields follow the track id in a fixed order, and each is present only if its
		// flag bit is set. Example: flags 0x18 put the default duration at 8 and the default size
		// at 12.
		if ((tfhd.flags & 0x01) != 0)
		{
			tfhd.baseDataOffset = BufferUtils.byteArrayToLong(data, pos, 8);
			pos += 8;
		}
		if ((tfhd.flags & 0x02) != 0)
		{
			tfhd.sampleDescriptionIndex = BufferUtils.byteArrayToInt(data, pos, 4);
			pos += 4;
		}
		if ((tfhd.flags & 0x08) != 0)
		{
			tfhd.defaultSampleDuration = BufferUtils.byteArrayToInt(data, pos, 4);
			pos += 4;
		}
		if ((tfhd.flags & 0x10) != 0)
		{
			tfhd.defaultSampleSize = BufferUtils.byteArrayToInt(data, pos, 4);
			pos += 4;
		}
		if ((tfhd.flags & 0x20) != 0)
			tfhd.defaultSampleFlags = BufferUtils.byteArrayToInt(data, pos, 4);
		return tfhd;
	}

	public static TrunData parseTrunAtom(IAtom atom)
	{
		byte[] data = atom.getData();
		TrunData trun = new TrunData();
		int version = data[0] & 0xff;
		trun.flags = flags(data, 0);
		int count = BufferUtils.byteArrayToInt(data, 4, 4);
		int pos = 8;
		// The data offset and the first sample flags come before the records, each only when its
		// bit is set.
		if ((trun.flags & 0x001) != 0)
		{
			trun.dataOffset = BufferUtils.byteArrayToInt(data, pos, 4);
			pos += 4;
		}
		if ((trun.flags & 0x004) != 0)
		{
			trun.firstSampleFlags = BufferUtils.byteArrayToInt(data, pos, 4);
			pos += 4;
		}
		// Each record holds only the fields whose bit is set, so with flags 0x300 a record is 8
		// bytes: duration, then size. The loop also stops once pos reaches the end of the payload.
		for (int i = 0; i < count && pos < data.length; i++)
		{
			TrunDataRecord record = new TrunDataRecord();
			if ((trun.flags & 0x100) != 0)
			{
				record.duration = BufferUtils.byteArrayToLong(data, pos, 4);
				pos += 4;
			}
			if ((trun.flags & 0x200) != 0)
			{
				record.size = BufferUtils.byteArrayToInt(data, pos, 4);
				pos += 4;
			}
			if ((trun.flags & 0x400) != 0)
			{
				record.flags = BufferUtils.byteArrayToInt(data, pos, 4);
				pos += 4;
			}
			if ((trun.flags & 0x800) != 0)
			{
				record.ctts = version == 0 ? BufferUtils.byteArrayToLong(data, pos, 4) : BufferUtils.byteArrayToInt(data, pos, 4);
				pos += 4;
			}
			trun.records.add(record);
		}
		return trun;
	}

	public static SdtpData parseSdtpAtom(IAtom atom)
	{
		byte[] data = atom.getData();
		// Drops the version and flags; what remains is one byte per sample.
		return new SdtpData(Arrays.copyOfRange(data, 4, data.length));
	}

	public static UUIDDurationData parseUUIDDurationAtom(IAtom atom)
	{
		byte[] data = atom.getData();
		// A uuid payload starts with its 16-byte GUID, so the version byte sits at 16 and the
		// fields start at 20.
		int version = data[GUID_SIZE] & 0xff;
		int pos = GUID_SIZE + 4;
		// Version 1 uses 8-byte times and other versions 4-byte times, so the duration sits at 28
		// for version 1 and at 24 for version 0.
		int len = version == 1 ? 8 : 4;
		long startTime = BufferUtils.byteArrayToLong(data, pos, len);
		long duration = BufferUtils.byteArrayToLong(data, pos + len, len);
		return new UUIDDurationData(startTime, duration);
	}

	public static UUIDReadAheadData parseUUIDReadAheadAtom(IAtom atom)
	{
		byte[] data = atom.getData();
		int version = data[GUID_SIZE] & 0xff;
		int pos = GUID_SIZE + 4;
		// One count byte comes before the pairs, so with version 0 the pairs start at 21 and take
		// 8 bytes each.
		int count = data[pos++] & 0xff;
		int len = version == 1 ? 8 : 4;
		long[] startTimes = new long[count];
		long[] durations = new long[count];
		// A pair that does not fit ends the loop, and its slots and all later ones stay 0.
		// Example: count 3, version 0 and a 37-byte payload fill only two pairs.
		for (int i = 0; i < count && pos + 2 * len <= data.length; i++)
		{
			startTimes[i] = BufferUtils.byteArrayToLong(data, pos, len);
			pos += len;
			durations[i] = BufferUtils.byteArrayToLong(data, pos, len);
			pos += len;
		}
		return new UUIDReadAheadData(startTimes, durations);
	}

	public static UUIDCodecInfoData parseUUIDCodecAtom(IAtom atom)
	{
		byte[] data = atom.getData();
		int pos = GUID_SIZE + 4;
		// Fixed layout after the GUID and version: a 2-byte type at 20, a 4-byte codec at 22, a
		// 2-byte info size at 26, and the info from 28.
		int type = BufferUtils.byteArrayToInt(data, pos, 2);
		pos += 2;
		int codec = BufferUtils.byteArrayToInt(data, pos, 4);
		pos += 4;
		int size = BufferUtils.byteArrayToInt(data, pos, 2);
		pos += 2;

		MediaCodecInfoBase codecInfo = null;
		// codecInfo stays null when the size is 0, when the info runs past the payload, or when
		// the type is neither 9 (video) nor 8 (audio).
		if (size > 0 && pos + size <= data.length)
		{
			if (type == 9)
				codecInfo = new MediaCodecInfoVideo();
			else if (type == 8)
				codecInfo = new MediaCodecInfoAudio();
			if (codecInfo != null)
			{
				byte[] infoBytes = Arrays.copyOfRange(data, pos, pos + size);
				codecInfo.deserialize(infoBytes, 0, infoBytes.length);
			}
		}
		return new UUIDCodecInfoData(type, codec, codecInfo);
	}

	public static UUIDDvrHeaderData parseUUIDDvrHeader(IAtom atom)
	{
		byte[] data = atom.getData();
		int version = data[GUID_SIZE] & 0xff;
		int pos = GUID_SIZE + 4;
		long dvrStart = BufferUtils.byteArrayToLong(data, pos, 8);
		pos += 8;
		long realStart = BufferUtils.byteArrayToLong(data, pos, 8);
		pos += 8;
		long packetStart = BufferUtils.byteArrayToLong(data, pos, 8);
		pos += 8;
		long packetStart90 = -1;
		// Version 3 and later add a fourth 8-byte value. Older versions report -1 here, and their
		// later fields sit 8 bytes earlier.
		if (version >= 3)
		{
			packetStart90 = BufferUtils.byteArrayToLong(data, pos, 8);
			pos += 8;
		}
		int duration = BufferUtils.byteArrayToInt(data, pos, 4);
		pos += 4;
		int bitrate = BufferUtils.byteArrayToInt(data, pos, 4);
		pos += 4;

		DvrEncryptionInfoHolder encrypts = null;
		// The encryption block is optional: a 4-byte length followed by that many bytes, read only
		// if both fit. Example: version 2 has its length at 52 and its bytes from 56; version 3
		// has them at 60 and 64.
		if (pos + 4 <= data.length)
		{
			int encSize = BufferUtils.byteArrayToInt(data, pos, 4);
			pos += 4;
			if (encSize > 0 && pos + encSize <= data.length)
			{
				encrypts = new DvrEncryptionInfoHolder();
				encrypts.deserialize(Arrays.copyOfRange(data, pos, pos + encSize));
			}
		}
		return new UUIDDvrHeaderData(version, dvrStart, realStart, packetStart, packetStart90, duration, bitrate, encrypts);
	}

	public static UUIDMetadataData parseUUIDMetadataAtom(IAtom atom)
	{
		byte[] data = atom.getData();
		// With a payload shorter than 20 bytes, the min yields an empty array instead of failing.
		return new UUIDMetadataData(Arrays.copyOfRange(data, Math.min(data.length, GUID_SIZE + 4), data.length));
	}

	public static UUIDPlayReadyData parseUUIDPlayreadyAtom(IAtom atom)
	{
		byte[] data = atom.getData();
		int pos = GUID_SIZE;
		int flags = flags(data, pos);
		pos += 4;
		int algorithmId = 0;
		int ivLen = 0;
		// Flag bit 1 adds a 3-byte algorithm id, a 1-byte IV length and 16 more bytes that are
		// skipped, which moves the sample count from 20 to 40.
		if ((flags & 1) != 0)
		{
			algorithmId = BufferUtils.byteArrayToInt(data, pos, 3);
			ivLen = data[pos + 3] & 0xff;
			pos += 4 + 16;
		}
		int count = BufferUtils.byteArrayToInt(data, pos, 4);
		pos += 4;
		// The samples are everything after the count; the min keeps copyOfRange from failing when
		// pos lies past the end.
		byte[] samples = Arrays.copyOfRange(data, Math.min(pos, data.length), data.length);
		return new UUIDPlayReadyData(count, flags, algorithmId, ivLen, BufferUtils.doCRC32(0, samples, 0, samples.length), samples);
	}
}
