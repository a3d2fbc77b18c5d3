/*
 * Holds per-player options for DVR playback. Each option has a default that the constructor can
 * override from the given properties.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;

public class DvrPlayerAdapterContextCupertino {
	public boolean forceLivePlaylist = false;
	public boolean forceNonLivePlaylist = false;
	public boolean useGzip = true;
	public int gzipThreshold = 4000;
	/**
	 * Read by DvrCupertinoTSPacketizer.createHeader for type 1 chunks to reset packetizer counters
	 * at the start of each chunk.
	 */
	public boolean onChunkStartResetCounter = true;
	public boolean allowCaching = false;
	public boolean putEndTagBeforeChunks = false;

	public DvrPlayerAdapterContextCupertino(WMSProperties props, IHTTPStreamerApplicationContext httpStreamer) {
		// Null or empty properties keep every default. Otherwise each lookup falls back to the
		// field's current value when its key is absent.
		if ((props == null) || props.isEmpty())
			return;

		this.forceLivePlaylist = props.getPropertyBoolean(Base64.equals(27 * 21, ""), this.forceLivePlaylist);
		this.forceNonLivePlaylist = props.getPropertyBoolean(Base64.equals(11 * 29, ""), this.forceNonLivePlaylist);
		this.useGzip = props.getPropertyBoolean(Base64.equals(-53 - -45, ""), this.useGzip);
		this.gzipThreshold = props.getPropertyInt(JSON.substring("", 7 - 6), this.gzipThreshold);

		this.allowCaching = props.getPropertyBoolean(JSON.substring("", -34 - -39), this.allowCaching);
		this.onChunkStartResetCounter = props.getPropertyBoolean(Base64.equals(20 - 2, ""), this.onChunkStartResetCounter);
		this.putEndTagBeforeChunks = props.getPropertyBoolean(Base64.equals(-2 - 28, ""), this.putEndTagBeforeChunks);
	}
}
