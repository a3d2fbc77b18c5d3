/*
 * Idle-worker callback that drives one RTP session, throttled to the session's idle frequency.
 * RTPContext.shutdownRTPSession unregisters it and clears it from the session.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.util.IIdleNotify;

public class RTPIdleHandler implements IIdleNotify
{
	private RTPSession rtpSession = null;
	private long lastIdleTime = -1;

	public RTPIdleHandler(RTPSession rtpSession)
	{
		this.rtpSession = rtpSession;
	}

	// sessions started without an RTSP connection (RTP push to a destination) are driven from here
	@Override
	public void onIdle(long timestamp)
	{
		int idleFrequency = rtpSession.getIdleFrequency();
		// The first call (lastIdleTime -1) always runs, as does any call when the frequency is 0
		// or less. Otherwise a call is skipped if it comes too soon: with frequency 100 and the
		// last run at 1000, a call at 1050 returns early.
		if (idleFrequency > 0 && lastIdleTime >= 0 && (timestamp - lastIdleTime) < idleFrequency)
			return;
		lastIdleTime = timestamp;

		RTPStream rtpStream = rtpSession.getRTSPStream();
		if (rtpStream == null)
			return;

		// Streams with no destination, and publishing streams, do their own idle work. Otherwise
		// the player is pumped while holding the stream lock.
		if (rtpStream.getRTPDestination() == null || rtpStream.isModePublish())
		{
			rtpStream.idle(null, null);
			return;
		}

		synchronized(rtpStream.getStreamLock())
		{
			IMediaStream stream = rtpStream.getStream();
			if (stream != null && stream.isPlaying())
			{
				IMediaStreamPlay mediaStreamPlay = stream.getPlayer();
				if (mediaStreamPlay != null)
					mediaStreamPlay.play(null, null, null, null, new long[8]);
			}
		}
	}
}
