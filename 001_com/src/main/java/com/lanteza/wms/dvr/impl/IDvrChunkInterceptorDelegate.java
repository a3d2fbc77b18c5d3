/*
 * Hook that is first initialized with a store and then asked for each chunk, given the video,
 * audio and data durations and packets, whether that chunk should be stored.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.dvr.DvrPacketHolder;
import com.lanteza.wms.dvr.IDvrStreamStore;

public interface IDvrChunkInterceptorDelegate
{
	public void init(IDvrStreamStore store);
	public boolean shouldStoreChunk(int videoDuration, DvrPacketHolder videoPackets, int audioDuration, DvrPacketHolder audioPackets, int dataDuration, DvrPacketHolder dataPackets);
}
