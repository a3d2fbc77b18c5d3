/*
 * Codec info that round-trips through a byte buffer. serialize and deserialize return the offset
 * just past the bytes they handled.
 */
package com.lanteza.wms.media.model;

public interface IMediaCodecInfo
{
	public boolean isVideo();
	public int getCodecId();
	public byte[] getCodecConfig();
	public int getSerializeSize();
	public int serialize(byte[] buffer, int offset);
	public int deserialize(byte[] buffer, int offset, int length);
	public String toCodecsStr();
}
