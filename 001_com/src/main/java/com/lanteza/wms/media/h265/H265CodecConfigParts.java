/*
 * Gathers parameter set units. The first VPS and the first SPS win and later ones are dropped,
 * while every PPS is kept in arrival order, duplicates included.
 */
package com.lanteza.wms.media.h265;

import java.util.ArrayList;
import java.util.List;

public class H265CodecConfigParts
{
	public byte[] vps = null;
	public byte[] sps = null;
	public List<byte[]> ppss = new ArrayList<byte[]>();

	public void addVPS(byte[] nal)
	{
		if (vps == null)
			vps = nal;
	}

	public void addSPS(byte[] nal)
	{
		if (sps == null)
			sps = nal;
	}

	public void addPPS(byte[] nal)
	{
		ppss.add(nal);
	}
}
