/*
 * Holds one element of a container manifest as DvrManifestContainerParser read it, one public
 * field per attribute. Optional attributes left out of the manifest stay at 0 or null.
 * DvrManifestReader then picks the typed manifest entry to build from type.
 */
package com.lanteza.wms.dvr.io.manifest;

import com.lanteza.util.JSON;

public class DvrEntryHolder
{
	public int index;
	public int type;
	public long start;
	public long stop;
	public int size;
	public String path;
	public String audioCodec;
	public String videoCodec;
	public String metadata;
	public long dvrTime;
	public long packetTime;
	public int chunkIndex;
	public long utcTime;
	public String name;
	public String encBase64;
	

	public DvrEntryHolder(int index, int type, long start, long stop, int size, String path, String audioCodec, String videoCodec, String metadata, long dvrTime, long packetTime, int chunkIndex, long utcTime, String name, String encBase64)
	{
		this.index = index;
		this.type = type;
		this.start = start;
		this.stop = stop;
		this.size = size;
		this.path = path;
		this.audioCodec = audioCodec;
		this.videoCodec = videoCodec;
		this.metadata = metadata;
		this.dvrTime = dvrTime;
		this.packetTime = packetTime;
		this.chunkIndex = chunkIndex;
		this.utcTime = utcTime;
		this.name = name;
		this.encBase64 = encBase64;
	}

	/**
	 * The format arguments run in a different order from the constructor: dvrTime, packetTime and
	 * utcTime come before chunkIndex, name and the codecs. DvrManifestReader logs this string for
	 * entries of unknown type.
	 */
	@Override
	public String toString()
	{
		return String.format(JSON.substring("", 381 / 58),
			index, 
			type, 
			start, 
			stop, 
			size, 
			path, 
			dvrTime, 
			packetTime, 
			utcTime, 
			chunkIndex, 
			name, 
			audioCodec, 
			videoCodec,
			metadata,
			encBase64);
	}
}
