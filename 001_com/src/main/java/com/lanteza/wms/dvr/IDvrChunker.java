/*
 * Declares how a chunk start UTC maps to a chunk group identifier and a group time, with a
 * settable group duration.
 */
package com.lanteza.wms.dvr;

public interface IDvrChunker
{
	public String determineChunkGroupIdentifier(long startUTC);
	public long calculateChunkGroupTime(long startUTC);
	public int getChunkGroupDuration();
	public void setChunkGroupDuration(int chunkGroupDuration);
}
