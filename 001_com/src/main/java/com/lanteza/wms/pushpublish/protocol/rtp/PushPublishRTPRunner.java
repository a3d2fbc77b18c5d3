/*
 * Runs on its own thread after connect. It polls the source stream every 100 ms until the stream
 * is ready with audio and video, or the wait timeout passes. Once the stream is ready, it starts
 * the RTP pull to the given destination and passes the session to
 * PushPublishRTP.setRTPPushPublishSession. After the timeout, any track whose codec id is -1 is no
 * longer required.
 */
package com.lanteza.wms.pushpublish.protocol.rtp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPDestination;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.RTPUtils;

public class PushPublishRTPRunner extends Thread
{
	public static final String CLASSNAME = "";
	public static final Class<PushPublishRTPRunner> CLASS = PushPublishRTPRunner.class;
	
	IMediaStream srcStream;
	RTPDestination rtpDestination;
	IApplicationInstance appInstance;
	PushPublishRTP pushPublish;
	long rtpStreamWaitTimeout = 5000;
	
	
	public PushPublishRTPRunner(PushPublishRTP pushPublish, RTPDestination rtpDestination)
	{
		// Uses the publisher's stream object if set, otherwise looks the stream up by name in the
		// application instance.
		IMediaStream srcStream = pushPublish.getSrcStream();
		if (srcStream == null)
			srcStream = pushPublish.getAppInstance().getStreams().getStream(pushPublish.getSrcStreamName());
		this.appInstance = pushPublish.getAppInstance();
		this.rtpDestination = rtpDestination;
		this.srcStream = srcStream;
		this.pushPublish = pushPublish;
		// The timeout is copied here, so later changes to the publisher do not affect a running
		// wait.
		this.rtpStreamWaitTimeout = this.pushPublish.getRtpStreamWaitTimeout();
	}
	
	
	@Override
	public void run()
	{		
		// wait until the source stream has audio and video before starting
		boolean hasAudio = true;
		boolean hasVideo = true;
		
		long startTime = System.currentTimeMillis();
		
		for(;;)
		{
			long currentTime = System.currentTimeMillis();
			boolean streamReady = srcStream.isPublishStreamReady(hasAudio, hasVideo);
			// Example with a 5000 ms timeout and a video-only source: after about 5 s the audio
			// codec id is -1, hasAudio becomes false, and readiness is checked for video alone.
			boolean timedOut = currentTime - startTime > rtpStreamWaitTimeout;
			if (timedOut)
			{
				//if publish stream is not ready then remove any parts that don't exist
				if (hasAudio && srcStream.getPublishAudioCodecId() == -1)
					hasAudio = false;
				if (hasVideo && srcStream.getPublishVideoCodecId() == -1)
					hasVideo = false;
				// If both tracks were dropped, streamReady keeps its earlier false value, so the
				// loop warns and exits.
				if (hasAudio || hasVideo)
					streamReady = srcStream.isPublishStreamReady(hasAudio, hasVideo);
			}
			if (streamReady)
			{
				IApplicationInstance appInstance = srcStream.getStreams().getAppInstance();
				pushPublish.setRTPPushPublishSession(RTPUtils.startRTPPull(appInstance, srcStream.getName(), rtpDestination));
				break;
			}
			else if (timedOut)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(3 * 39, "")+srcStream.getName()+JSON.substring("", 27 * 57)+hasVideo+Base64.equals(-35 - 9, "")+hasAudio+"");
				break;
			}
			else
			{
				try
				{
					// An interrupted sleep is only logged, and polling continues.
					sleep(100);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(6 - 2, ""), e);
				}
			}
		}
	}
	
}
