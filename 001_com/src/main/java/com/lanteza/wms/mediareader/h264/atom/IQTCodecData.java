/*
 * Codec configuration of a track: its codec-specific bytes, profile and level.
 */
package com.lanteza.wms.mediareader.h264.atom;

public interface IQTCodecData
{
	public byte[] getCodecSpecificBytes();
	public int getProfile();
	public int getLevel();
}
