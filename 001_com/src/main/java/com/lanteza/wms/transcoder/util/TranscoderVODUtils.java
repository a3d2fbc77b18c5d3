package com.lanteza.wms.transcoder.util;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderFactory;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderItem;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderList;
import com.lanteza.wms.transcoder.model.LiveStreamTranscoder;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

public class TranscoderVODUtils
{
	private final static Class<TranscoderVODUtils> selfClass = TranscoderVODUtils.class;

	// transcoder type of the transcoder behind a VOD session: its template only, no live workers
	public static final int TRANSCODER_TYPE_VOD = 2;

	/**
	 * Creates the VOD transcoder session of an HTTP session: the first transcoder of the stream's list that the
	 * virtual host defines, that is on for the stream and whose template loads. Null when there is none.
	 */
	public static TranscoderVODSession createTranscoderVODSession(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		IMediaStream stream = httpSession.getStream();
		// No stream, or a stream with no transcoder list, gives no session.
		String transcoderNames = stream == null ? null : stream.getLiveStreamTranscoderList();
		if (transcoderNames == null)
			return null;

		try
		{
			LiveStreamTranscoderList defs = appInstance.getVHost().getLiveStreamTranscoderList();
			// Names are comma separated and trimmed. A name the virtual host lacks, or one the
			// control does not turn on for this stream, is skipped.
			for(String name : transcoderNames.split(","))
			{
				name = name.trim();
				LiveStreamTranscoderItem def = defs.getLiveStreamTranscoderDef(name);
				if (def == null || !appInstance.getLiveStreamTranscoderControl().isLiveStreamTranscode(name, stream))
					continue;

				// If no transcoder is available, no later name can succeed either, so the search
				// stops.
				if (!LiveStreamTranscoder.isTranscoderAvailable(false))
					return null;

				ILiveStreamTranscoder transcoder = LiveStreamTranscoderFactory.createInstance(stream, def, TRANSCODER_TYPE_VOD);
				if (transcoder == null)
					continue;

				// A transcoder whose template did not load is shut down and its destroy is
				// notified before the next name is tried, so it is not left behind.
				if (!transcoder.isTemplateLoaded())
				{
					transcoder.shutdown(stream);
					appInstance.notifyLiveStreamTranscoderDestroy(transcoder, stream);
					continue;
				}

				TranscoderVODSession vodSession = new TranscoderVODSession();
				vodSession.init(appInstance, httpSession, transcoder);
				return vodSession;
			}
		}
		catch(Exception e)
		{
			// Any exception is logged and ends the search with null.
			WMSLoggerFactory.getLogger(selfClass).error("TranscoderVODUtils.createTranscoderVODSession: " + appInstance.getContextStr(), e);
		}
		return null;
	}
}
