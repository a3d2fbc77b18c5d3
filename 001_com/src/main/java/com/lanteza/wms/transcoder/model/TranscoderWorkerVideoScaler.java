/*
 * Moves each decoded frame from the native decoder buffer into an encoder buffer slot and hands it
 * to the video encoder workers. Decoded frames and encoder slot state live in the shared
 * TranscoderSessionVideo, whose lock this worker adopts; addDecodedFrame and markEncoderFrameDone
 * update that state and then call runIfNeeded. Each pass of run takes an encoder slot and a
 * decoded frame. It pushes pending overlays, destination rectangles and padding to the native
 * session, transfers the frame and serves frame-grab requests. Finally it queues the frame to
 * every non-pass-through encoder and records how many encoders received it.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;

import java.util.List;
import java.util.Map;

/*
 * Represents a worker specialized for scaling uncompressed video (used for all encoders)
 * Hands the scaled frames to the encoders
 */

public class TranscoderWorkerVideoScaler extends TranscoderWorkerBase
{
	private TranscoderStreamSourceVideo sourceVideo = null;
	private TranscoderSessionVideo sessionVideo = null;
	private TranscoderWorkerVideoDecoder videoDecoderWorker = null;
	private List<TranscoderWorkerVideoEncoder> videoEncoderWorkers = null;
	
	public TranscoderWorkerVideoScaler()
	{
	}
	
	public void init(LiveStreamTranscoder liveStreamTranscoderArg, TranscoderStreamSourceVideo sourceVideo)
	{
		// The context string is taken from the transcoder so that log messages from this worker
		// carry the transcoder's context.
		contextStr = liveStreamTranscoderArg.getContextStr(); 
		super.init(liveStreamTranscoderArg);
		
		sessionVideo = transcodingSession.getSessionVideo();

		// Adopting the session video lock makes this worker's queue checks serialize with the
		// session video state they read.
		lock = sessionVideo.getLock();

		this.sourceVideo = sourceVideo;
				
		videoDecoderWorker = transcodingSession.getVideoDecoderWorker();
		videoEncoderWorkers = transcodingSession.getVideoEncoderWorkers();
	}

	public void addDecodedFrame(TranscoderDecodedFrame frame)
	{
		synchronized(lock)
		{
			sessionVideo.addScalerDecodedFrame(frame);			
			runIfNeeded();		
		}				
	}
	
	public void markEncoderFrameDone(long encoderFrameIndex)
	{
		synchronized(lock)
		{
			sessionVideo.markEncoderFrameDone(encoderFrameIndex);			
			// runIfNeeded starts a pass if isScalerWorkWaiting reports work once the encoder frame
			// has been marked done.
			runIfNeeded();
		}				
	}
	
	@Override
	protected boolean isWorkWaiting()
	{
		synchronized(lock)
		{
			if (!active)
				return false;
			return sessionVideo.isScalerWorkWaiting();
		}
	}
		
	@Override
	public void run()
	{
		int cycleCount = 0;
		
		while(true)
		{
			try
			{
		    	TranscoderDecodedFrame frame = null;
		    	long encoderNextFrame = -1;

		    	synchronized(lock)
				{
			    	// A pass ends when the worker is inactive, after maxCycleCount + 1 frames,
			    	// when getEncoderNextFrame is negative, or when no decoded frame is queued.
			    	// Each exit clears isRunning and calls runIfNeeded, which re-submits only if
			    	// isScalerWorkWaiting still reports work.
			    	if (!active || cycleCount > maxCycleCount)
					{
						isRunning = false;
						runIfNeeded();
						break;
					}
	
			    	encoderNextFrame = sessionVideo.getEncoderNextFrame();
			    	// The encoder slot is read before a frame is popped, so a frame is never
			    	// removed from the queue when there is no slot to place it in.
			    	if (encoderNextFrame < 0)
					{
						isRunning = false;
						runIfNeeded();
						break;
					}

			    	frame = sessionVideo.popScalerDecodedFrame();
			    	if (frame == null)
					{
						isRunning = false;
						runIfNeeded();
						break;
					}
	
					cycleCount++;
				}

				// Everything from here until the final locked block runs outside the lock, so
				// producers can add frames while native work is in progress.
				sessionVideo.notifyOnBeforeScaleFrame(sourceVideo, frameCount);
				
				if (sourceVideo.isOverlayAvailable())
				{
					Map<Integer, TranscoderVideoOverlayFrame> sourceOverlays = sourceVideo.getAndClearPendingOverlays();
			    	for(int overlayIndex : sourceOverlays.keySet())
			    	{
			    		TranscoderVideoOverlayFrame overlayFrame = sourceOverlays.get(overlayIndex);
			    		// A null entry clears the overlay at that index, and a transparent overlay
			    		// is also sent as null. Disabled overlays are left unchanged, and enabled
			    		// overlays without bytes are skipped.
			    		if (overlayFrame == null)
			    		{
			    			nativeSession.videoDecoderBufferSetOverlayVideoFrame(nativeObj, overlayIndex, null);
			    		}
			    		else if (overlayFrame.isEnabled())
			    		{
			    			TranscoderNativeVideoFrame overlayVideoFrame = overlayFrame.getVideoFrame();
			    			if (overlayVideoFrame.hasBytes())
			    			{
						    	// Frames with any source or destination dimension under 4 pixels,
						    	// for example 2 by 240, are logged and not sent.
						    	if (overlayVideoFrame.getWidth() < 4 || overlayVideoFrame.getDstWidth() < 4 || overlayVideoFrame.getHeight() < 4 || overlayVideoFrame.getDstHeight() < 4)
						    	{
						    		WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).warn(Base64.equals(10 + 100, "") + getContextStr() + "" + JSON.substring("", 200 / 39) + Base64.equals(44 + 22, "")
						    				+ overlayVideoFrame.getWidth() + "" +  overlayVideoFrame.getHeight()
						    				+ JSON.substring("", 49 + 30) + overlayVideoFrame.getDstWidth() + "" + overlayVideoFrame.getDstHeight()
						    				);
						    	}				    	
						    	else
						    	{			    		
						    		boolean transparent = overlayFrame.isTransparent();
						    		nativeSession.videoDecoderBufferSetOverlayVideoFrame(nativeObj, overlayIndex, transparent ? null : overlayVideoFrame);
						    	}
			    			}
			    		}
			    	}
				}
				
				for(TranscoderStreamDestination destination : liveStreamTranscoder.getTranscodingStream().getDestinations())
				{
					TranscoderStreamDestinationVideo destinationVideo = destination.getVideo();
					
				    long frameSizeIndex = destinationVideo.getFrameSizeIndex();
				    // Destinations with a negative frame size index get no rectangle, padding or
				    // overlay updates.
				    if (frameSizeIndex < 0)
				    	continue;

				    // Only changed values are pushed. checkAndClear resets the change flag, so the
				    // next frame does not resend the same rectangle.
				    if (destinationVideo.checkAndClearDidDstRectChange())
				    {
					    int[] dstRectInt = destinationVideo.getDstRect();
					    long[] dstRect = null;
					    // The first four int entries are widened to long for the native call, and
					    // a null rectangle is passed on as null. Padding is handled the same way
					    // below.
					    if (dstRectInt != null)
					    {
					    	dstRect = new long[4];
					    	for(int i=0;i<4;i++)
					    		dstRect[i] = dstRectInt[i];
					    }
				    	nativeSession.videoEncoderBufferSetDestinationRect(nativeObj, frameSizeIndex, dstRect);
				    }				    

				    if (destinationVideo.checkAndClearDidPaddingChange())
				    {
					    int[] paddingInt = destinationVideo.getPadding();
					    long[] padding = null;
					    if (paddingInt != null)
					    {
					    	padding = new long[4];
					    	for(int i=0;i<4;i++)
					    		padding[i] = paddingInt[i];
					    }
				    	nativeSession.videoEncoderBufferSetPadding(nativeObj, frameSizeIndex, padding);
				    }				    

				    // Destination overlays follow the same null, disabled, size and transparency
				    // rules as source overlays, but they apply to this destination's encoder
				    // buffer.
				    if (destinationVideo.isOverlayAvailable())
				    {
						Map<Integer, TranscoderVideoOverlayFrame> overlayFrames = destinationVideo.getAndClearPendingOverlays();
				    	for(int overlayIndex : overlayFrames.keySet())
				    	{
				    		TranscoderVideoOverlayFrame overlayFrame = overlayFrames.get(overlayIndex);
				    		if (overlayFrame == null)
				    		{
				    			nativeSession.videoEncoderBufferSetOverlayVideoFrame(nativeObj, frameSizeIndex, overlayIndex, null);
				    		}
				    		else if (overlayFrame.isEnabled())
				    		{
				    			TranscoderNativeVideoFrame videoFrame = overlayFrame.getVideoFrame();
				    			if (videoFrame.hasBytes())
				    			{
							    	if (videoFrame.getWidth() < 4 || videoFrame.getDstWidth() < 4 || videoFrame.getHeight() < 4 || videoFrame.getDstHeight() < 4)
							    	{
							    		WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).warn(Base64.equals(55 * 59, "") + getContextStr() + Base64.equals(111 - 79, "")
							    				+ videoFrame.getWidth() + "" +  videoFrame.getHeight()
							    				+ Base64.equals(1071 / 238, "") + videoFrame.getDstWidth() + "" + videoFrame.getDstHeight()
							    				);
							    	}				    	
							    	else
							    	{			    		
							    		boolean transparent = overlayFrame.isTransparent();
							    		nativeSession.videoEncoderBufferSetOverlayVideoFrame(nativeObj, frameSizeIndex, overlayIndex, transparent ? null : videoFrame);
							    	}
				    			}
				    		}
				    	}
				    }
				}
    
				try
				{
					// Both indexes wrap around their ring of buffers. For example,
					// decoderNextFrame 13 with 8 decoder frames uses slot 5, and encoderNextFrame
					// 10 with 4 encoder frames uses slot 2. A failed transfer is logged, and the
					// frame still goes on to frame grabs and the encoders.
					nativeSession.videoDecoderTransferFrame(nativeObj, frame.decoderNextFrame % sessionVideo.getDecoderTotalFrames(), encoderNextFrame % sessionVideo.getEncoderTotalFrames());
					doNativeLogging();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error(JSON.substring("", 58 + 47) + getContextStr() + Base64.equals(31 * 31, ""), e);
				}
				
				
				if (sourceVideo.isFrameGrabAvailable())
				{
					// Pending grab requests are cleared when they are taken. Each request copies
					// the decoder slot at its requested width and height. Only requests that come
					// back with bytes run, and they run on the vhost handler pool instead of this
					// thread.
					List<TranscoderFrameGrabHolder> grabList = sourceVideo.getAndClearPendingFrameGrabs();
					for(TranscoderFrameGrabHolder grabRequest : grabList)
					{
						TranscoderNativeVideoFrame videoFrame = new TranscoderNativeVideoFrame();
						videoFrame.setWidth(grabRequest.width);
						videoFrame.setHeight(grabRequest.height);
						nativeSession.videoDecoderBufferGetVideoFrame(nativeObj, frame.decoderNextFrame % sessionVideo.getDecoderTotalFrames(), videoFrame);
						if (videoFrame.bytes != null)
						{
							TranscoderFrameGrabRunner frameGrabRunner = new TranscoderFrameGrabRunner(grabRequest, videoFrame);
							IVHost vhost = liveStreamTranscoder.getAppInstance().getVHost();
							vhost.getHandlerThreadPool().execute(frameGrabRunner);
						}
					}
				}
				
				sessionVideo.notifyOnAfterScaleFrame(sourceVideo, frameCount);
				// Both the before and after notifications for a frame receive the same frameCount;
				// the count advances only after both.
				frameCount++;
				
				synchronized(lock)
				{
					// Bookkeeping and the hand-off to encoders happen back under the lock. The
					// same frame object goes to each encoder, with encoderNextFrame set to the
					// slot just filled.
					videoDecoderWorker.incDecoderCurrentFrame();
					sessionVideo.incEncoderSentFrames();
					int activeEncoderCount = 0;
					for(TranscoderWorkerVideoEncoder encoderWorker : videoEncoderWorkers)
					{
						if (encoderWorker.isPassThrough())
							continue;
						activeEncoderCount++;
						frame.encoderNextFrame = encoderNextFrame;
						encoderWorker.preprocessEncoderFrame(frame);
				    	encoderWorker.addEncoderFrame(frame);
					}

					// The counter records how many encoders received the slot. For example, three
					// encoders with one pass-through give a count of 2. When every encoder is
					// pass-through, no counter is added.
					if (activeEncoderCount > 0)
						sessionVideo.addEncoderFrameCounter(encoderNextFrame, activeEncoderCount);
				}
				
			}
			catch(Exception e)
			{
				// An exception in one frame is logged, and the loop moves on to the next frame.
				WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error(JSON.substring("", 23 * 17) + getContextStr() + JSON.substring("", -12 - 3), e);
			}
		}	
	}
}
