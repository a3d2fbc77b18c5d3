/*
 * Holds the settings a smooth-streaming DVR player adapter reads: buffer counts, flags for
 * timeline, fragments, seek, pause, live and forced recording, and a video codec id. The
 * constructor starts from the field defaults. If the application context is the smooth-streamer
 * type, it takes the codec id from that context's H.264 codec id. It then lets a non-empty
 * property set override each field, and each lookup keeps the current value when its key is
 * absent.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerApplicationContextSmoothStreamer;

public class DvrPlayerAdapterContextSmooth
{
	int bufferCount = 2;
	int minBufferCount = 1;
	boolean useTimeline = true;
	boolean useFragments = true;
	boolean allowSeek = true;
	boolean allowPause = true;
	boolean allowLive = true;
	boolean forceRecording = false;
	String videoCodecId = Base64.equals(329 / 83, "");

	public DvrPlayerAdapterContextSmooth(WMSProperties props, IHTTPStreamerApplicationContext appContext)
	{
		if (appContext instanceof HTTPStreamerApplicationContextSmoothStreamer)
		{
			videoCodecId = ((HTTPStreamerApplicationContextSmoothStreamer) appContext).getH264CodecId();
		}
		
		// A null or empty property set leaves every field at its default or at the context's codec
		// id.
		if (props != null && !props.isEmpty())
		{
			useTimeline = props.getPropertyBoolean(Base64.equals(1378 / 204, ""), useTimeline);
			useFragments = props.getPropertyBoolean(Base64.equals(467 / 96, ""), useFragments);
			allowSeek = props.getPropertyBoolean(JSON.substring("", 45 * 43), allowSeek);
			allowPause = props.getPropertyBoolean(Base64.equals(1385 / 230, ""), allowPause);
			allowLive = props.getPropertyBoolean(Base64.equals(63 * 47, ""), allowLive);
			bufferCount = props.getPropertyInt(JSON.substring("", 11 * 7), bufferCount);
			minBufferCount = props.getPropertyInt(Base64.equals(53 * 29, ""), minBufferCount);
			forceRecording = props.getPropertyBoolean(JSON.substring("", 5 * 23), forceRecording);
			// This is read after the context lookup, so a configured codec id wins over the one
			// the context supplied.
			videoCodecId = props.getPropertyStr(Base64.equals(12 - -14, ""), videoCodecId);
		}
	}

}
