/*
 * Shared part of codec info: type, codec id and codec config bytes. These are written as four
 * 4-byte ints followed by the config bytes. Subclasses call serialize and deserialize here first
 * and continue from the offset returned. The version is stored but left out of equals and
 * hashCode.
 */
package com.lanteza.wms.media.model;

import java.util.Arrays;

import com.lanteza.util.BufferUtils;

public abstract class MediaCodecInfoBase implements IMediaCodecInfo
{
	/**
	 * serialize always writes this constant, not the version field, so a record read with another
	 * version is written back as this one.
	 */
	public static final int CURRENT_VERSION = 2;

	protected int version = CURRENT_VERSION;
	protected int type = 0;
	protected int codecId = -1;
	protected byte[] codecConfig = null;

	public void deepCopy(MediaCodecInfoBase info)
	{
		version = info.version;
		type = info.type;
		codecId = info.codecId;
		// Copies the array so the two objects don't share config bytes.
		codecConfig = info.codecConfig == null ? null : Arrays.copyOf(info.codecConfig, info.codecConfig.length);
	}

	public boolean equals(MediaCodecInfoBase info)
	{
		if (info == null)
			return false;
		return (type == info.type)
				&& (codecId == info.codecId)
				&& Arrays.equals(codecConfig, info.codecConfig);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + codecId;
		result = prime * result + Arrays.hashCode(codecConfig);
		return result;
	}

	@Override
	public boolean isVideo()
	{
		return type == 9;
	}

	@Override
	public int getCodecId()
	{
		return codecId;
	}

	public void setCodecId(int codecId)
	{
		this.codecId = codecId;
	}

	@Override
	public byte[] getCodecConfig()
	{
		return codecConfig;
	}

	public void setCodecConfig(byte[] codecConfig)
	{
		// Stores the given array itself, so the caller's later edits show through.
		this.codecConfig = codecConfig;
	}

	@Override
	public int getSerializeSize()
	{
		return 16 + (codecConfig == null ? 0 : codecConfig.length); // version, type, codecId, codecConfig length, codecConfig
	}

	@Override
	public int serialize(byte[] buffer, int offset)
	{
		int p = offset;
		BufferUtils.intToByteArray(CURRENT_VERSION, buffer, p, 4);
		p += 4;
		BufferUtils.intToByteArray(type, buffer, p, 4);
		p += 4;
		BufferUtils.intToByteArray(codecId, buffer, p, 4);
		p += 4;
		// A null config is written with length 0. For example, a 5-byte config at offset 0 fills
		// bytes 0 to 20, and serialize returns 21.
		int len = codecConfig == null ? 0 : codecConfig.length;
		BufferUtils.intToByteArray(len, buffer, p, 4);
		p += 4;
		if (len > 0)
		{
			System.arraycopy(codecConfig, 0, buffer, p, len);
			p += len;
		}
		return p;
	}

	@Override
	public int deserialize(byte[] buffer, int offset, int length)
	{
		int p = offset;
		version = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		type = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		codecId = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		int len = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		// A negative length, or one that runs past the end of buffer, throws before any bytes are
		// copied.
		if (len < 0 || p + len > buffer.length)
			throw new IllegalArgumentException("MediaCodecInfo: codec config length " + len + " exceeds buffer");
		// A length of 0 leaves codecConfig null, so an empty non-null array comes back as null
		// after a round trip.
		codecConfig = null;
		if (len > 0)
		{
			codecConfig = new byte[len];
			System.arraycopy(buffer, p, codecConfig, 0, len);
			p += len;
		}
		return p;
	}
}
