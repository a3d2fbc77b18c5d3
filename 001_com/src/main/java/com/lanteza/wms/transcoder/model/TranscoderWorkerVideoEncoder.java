/*
 * Encodes one transcoder destination's video and delivers the encoded packets downstream. `init`
 * reads the destination's settings and registers its frame size with the shared video session.
 * `setupEncoder` then builds a native encoder through a chain of native calls, where each step
 * runs only if the previous one returned status 0. Decoded frames and pass-through packets are
 * queued under the session video lock, and `run` drains that queue: it decides per frame whether
 * to encode, submits the frame to the native encoder and collects the encoded packets. Each packet
 * gets an FLV-style video tag header and goes either to the packet sorter session or straight to
 * the destination's Publisher. A codec config packet is sent first whenever the destination asks
 * for one.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.amf.IAMFPacketExtraData;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264SEIMessage;
import com.lanteza.wms.media.h264.H264SEIMessages;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigInfo;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.webm.WebMUtils;
import com.lanteza.wms.rtp.depacketizer.RTPPacketCodecConfigInfo;
import com.lanteza.wms.stream.publish.Publisher;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TranscoderWorkerVideoEncoder extends TranscoderWorkerBase
{
	private String name = null;
	private TranscoderStreamDestinationVideo streamDestination = null;	
	private TranscoderSessionVideo sessionVideo = null;
	private TranscoderSessionDestination sessionDestination = null;
	private TranscoderVideoFrameSize frameSize = null;
	private TranscoderWorkerVideoScaler videoScaler = null;
	
	/**
	 * Buffer index of this destination's registered frame size; stays -1 until `setupEncoder`
	 * finds the frame size holder, and is passed to every native buffer call.
	 */
	private long encoderFrameIndex = -1;
	/**
	 * Native encoder handle; stays -1 unless `videoEncoderAdd` succeeds, so later native calls on
	 * a failed setup receive -1.
	 */
	private long encoderHandle = -1;
	/**
	 * Passed unchanged to `videoEncoderSetDefaults`; nothing in this class changes it from 0.
	 */
	private long defaultsFlags = 0;
	private long profileId = 0;
	/**
	 * FIFO of work items. Each holder carries either a decoded frame (`encoderNextFrame`) or a
	 * pass-through `AMFPacket` (`packet`). It is only touched while holding `lock`.
	 */
	private List<TranscoderEncodeFrameHolder> frameQueue = new LinkedList<TranscoderEncodeFrameHolder>();
    private boolean passThrough = false;
    private boolean disabled = false;
    private int codecId = -1;
    /**
     * Destination-configured number of frames to drop between encoded frames. It also divides the
     * encoder frame rate in `setupEncoder` and `sendVP8CodecConfig`.
     */
    private int skipFrameCount = 0;
    private TranscoderSessionVideoEncode sessionVideoEncode = null;
    private long lastFrame = -1;
    /**
     * When `keyFrameFollowSource` is false, `run` forces a key frame on every
     * `keyFrameInterval`-th counted frame and suppresses key frames otherwise.
     */
    private boolean keyFrameFollowSource = true;
    private int keyFrameInterval = 60;
	private ITranscoderWorkerSorterSender sorterSender = null;
	/**
	 * Byte length of the NAL unit length prefix in encoded H.264/H.265 packets. It starts at 4 and
	 * is replaced by the value decoded from each codec config; `sendH264Frame` uses it to parse
	 * and rewrite SEI messages.
	 */
	private int nalUnitLen = 4;
	private TranscoderStreamSourceVideo sourceVideo = null;
	
	/**
	 * Log-once flags, where true means the next occurrence is logged. `addFrameFailed` and
	 * `getFrameFailed` are reset to true after a successful native call, so each run of
	 * consecutive failures logs only once. `cea608Warned` is never reset.
	 */
	private boolean cea608Warned = true;
	private boolean addFrameFailed = true;
	private boolean getFrameFailed = true;

	
	/**
	 * Must run before `setupEncoder`. It resolves this destination's session objects by
	 * destination name, and `setupEncoder` and `run` later dereference them.
	 */
	public void init(LiveStreamTranscoder liveStreamTranscoder, TranscoderStreamDestinationVideo streamDestination)
	{
		// Context string used as a prefix in this worker's log messages: the transcoder context
		// followed by the destination name.
		contextStr = liveStreamTranscoder.getContextStr() + "" + streamDestination.getDestination().getName();
		super.init(liveStreamTranscoder);
		
		name = streamDestination.getDestination().getName();

		TranscoderStreamSource source = liveStreamTranscoder.getTranscodingStream().getSource();
		sessionVideo = transcodingSession.getSessionVideo();
		sourceVideo = source.getVideo();
		sessionDestination = transcodingSession.getSessionDestination(name);
		sorterSender = transcodingSession.getSortAdderWorker(name);
		
		// The worker's lock is the session video's lock, so queue access here is serialized with
		// every other user of that same lock object.
		lock = sessionVideo.getLock();
        passThrough = streamDestination.isPassThrough();
        disabled = streamDestination.isDisable();
	
        // Only destinations that actually encode register a frame size. For pass-through or
        // disabled destinations `frameSize` stays null.
        if (!passThrough && !disabled)
        {
        	
        	// This local shadows the `codecId` field and only feeds the frame size constructor;
        	// the field itself is set further down from the raw destination codec.
        	int codecId = TranscoderStreamUtils.codecIdToFrameSizeRound(streamDestination.getCodec());
        	frameSize = new TranscoderVideoFrameSize(streamDestination.getFrameSizeWidth(), streamDestination.getFrameSizeHeight(), streamDestination.getFrameSizeFitMode(), streamDestination.getCrop(), streamDestination.getSrcRect(), streamDestination.getFourcc(), codecId);
    		sessionVideo.addEncoderFrameSize(frameSize);
        }
		  
		this.streamDestination = streamDestination;  
		
		videoScaler = transcodingSession.getVideoScalerWorker();
        profileId = TranscoderStreamUtils.videoProfileToId(streamDestination.getProfile());
        codecId = streamDestination.getCodec();
        skipFrameCount = streamDestination.getSkipFrameCount();
        
        // Looked up once by destination name. `setupEncoder`, `logEncoderInfo` and `run` all
        // dereference it without a null check.
        sessionVideoEncode = sessionVideo.getEncode(name);

        keyFrameFollowSource = streamDestination.isKeyFrameIntervalFollowSource();
        keyFrameInterval = streamDestination.getKeyFrameIntervalInterval();
	}

	public boolean isPassThrough() 
	{
		return passThrough;
	}

	/**
	 * Writes the decoded source dimensions and frame rate into the shared session under the lock.
	 * `setupEncoder` and `sendVP8CodecConfig` read the frame rate back from `sessionVideo` to
	 * derive the encoder rate.
	 */
	public void setSourceVideoParams(int width, int height, double frameRate)
	{
		synchronized (lock)
		{
			sessionVideo.setDecoderWidth(width);
	        sessionVideo.setDecoderHeight(height);
	        sessionVideo.setDecoderFrameRate(frameRate);
		}
	}
	
	/**
	 * The configuration order is: add encoder, defaults, frame rate, bitrate, frame size,
	 * key-frame-follow, GPU id, optional custom parameters, apply, optional parameter dump,
	 * initialize. A non-zero status logs the codec and status and abandons the remaining steps.
	 * Failing the custom-parameter step is the one exception: it only logs, and apply still runs.
	 */
	public void setupEncoder()
	{	
		long status = 0;
		
		try
		{
	
			// Re-checks the destination itself rather than the `passThrough` and `disabled` fields
			// copied in `init`.
			if (!streamDestination.isPassThrough() && !streamDestination.isDisable()) 
	        {
				// Looks up the holder for the frame size registered in `init`. A null result only
				// logs, and setup is then reported as done without creating an encoder.
				TranscoderVideoFrameSizeHolder frameSizeHolder = sessionVideo.getEncoderFrameSize(this.frameSize);
				if (frameSizeHolder == null)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",49+117) + this.getContextStr() + Base64.equals(41*23,"") + this.frameSize.toString());
				}
				else
				{
				
					encoderFrameIndex = frameSizeHolder.getFrameIndex();
					streamDestination.setFrameSizeIndex(encoderFrameIndex);
	
			        int[] crop = streamDestination.getCrop();
			        int[] srcRect = streamDestination.getSrcRect();
	
			        // Encoder rate is the decoder rate divided by (skipFrameCount + 1). For
			        // example, 30 fps with skipFrameCount 2 gives 30/3 = 10 fps.
			        double encoderFrameRate = sessionVideo.getDecoderFrameRate();
			        if (skipFrameCount > 0)
			        	encoderFrameRate = encoderFrameRate/(skipFrameCount+1);
			        
			        // Crop takes precedence over the source rectangle; when both are set, only the
			        // crop reaches the native buffer. Both arrays are copied as exactly four
			        // values, so a shorter array throws and lands in the outer catch.
			        if (crop != null)
			        {
			        	long[] lcrop = new long[4];
			        	for(int i=0;i<4;i++)
			        		lcrop[i] = crop[i];
			        	nativeSession.videoEncoderBufferSetCrop(nativeObj, encoderFrameIndex, lcrop);
			        }
			        else if (srcRect != null)
			        {
			        	long[] lsrcRect = new long[4];
			        	for(int i=0;i<4;i++)
			        		lsrcRect[i] = srcRect[i];
			        	nativeSession.videoEncoderBufferSetSourceRect(nativeObj, encoderFrameIndex, lsrcRect);
			        }
	
					// The native add call returns the new handle through this reference object;
					// its value is read only when the status is 0.
					TranscoderLongByReference encoderHandleRef = new TranscoderLongByReference();
					status = nativeSession.videoEncoderAdd(nativeObj, streamDestination.getCodec(), streamDestination.getImplementation(), encoderHandleRef);
	
					if (status != 0) 
					{
						WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + Base64.equals(39*43,"") + this.getContextStr() + Base64.equals(25*21,"") + FLVUtils.videoCodecToString(streamDestination.getCodec()));
					}
					else 
					{				
						encoderHandle = encoderHandleRef.value;
	
				        // Maps a key built from the new encoder handle to the destination name in
				        // the session's log context map.
				        transcodingSession.addLogContextMap("" + Base64.equals(11+39,"") + encoderHandle, name);
				        
						doNativeLogging();
						
				        status = nativeSession.videoEncoderSetDefaults(nativeObj, encoderHandle, profileId, defaultsFlags);
						doNativeLogging();
	
						if (status != 0) 
						{ 
							WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",33*63) + this.getContextStr() + Base64.equals(914/231,"") + FLVUtils.videoCodecToString(streamDestination.getCodec()) + JSON.substring("",25*39) + status);
						}
						else 
						{
							status = nativeSession.videoEncoderSetFrameRate(nativeObj, encoderHandle, encoderFrameRate);
							doNativeLogging();
							
							if (status != 0) 
							{
								WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",55+24) + this.getContextStr() + Base64.equals(50-47,"") + FLVUtils.videoCodecToString(streamDestination.getCodec()) + Base64.equals(31*21,"") + status);
							}
							else 
							{
								status = nativeSession.videoEncoderSetBitrate(nativeObj, encoderHandle, streamDestination.getBitrate());
								doNativeLogging();
								
								if (status != 0) 
								{
									WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",53*55) + this.getContextStr() + Base64.equals(26-(-7),"") + FLVUtils.videoCodecToString(streamDestination.getCodec()) + Base64.equals(15*59,"") + status);
								}
								else 
								{
								    status = nativeSession.videoEncoderSetFrameSize(nativeObj, encoderHandle, frameSizeHolder.getActualWidth(), frameSizeHolder.getActualHeight());
								    doNativeLogging();
								    if (status != 0) 
								    {						            	
										WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",31-(-28)) + this.getContextStr() + JSON.substring("",1242/222) + FLVUtils.videoCodecToString(streamDestination.getCodec()) + JSON.substring("",51-13) + status);
								    }
								    else 
								    {
								    	status = nativeSession.videoEncoderSetKeyFrameFollow(nativeObj, encoderHandle, streamDestination.isKeyFrameIntervalFollowSource()?1:0);
								    	doNativeLogging();
								    	if (status != 0) 
								    	{						            	
											WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + Base64.equals(9*21,"") + this.getContextStr() + JSON.substring("",774/139) + FLVUtils.videoCodecToString(streamDestination.getCodec()) + Base64.equals(47*23,"") + status);
								    	}  
								    	else
								    	{   
									    	status = nativeSession.videoEncoderSetGPUID(nativeObj, encoderHandle, streamDestination.getGPUID());
									    	doNativeLogging();
									    	if (status != 0) 
									    	{						            	
												WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",25*55) + this.getContextStr() + Base64.equals(11*7,"") + FLVUtils.videoCodecToString(streamDestination.getCodec()) + Base64.equals(963/183,"") + status);
									    	}  
									    	else
									    	{	
									    		// Custom encoding parameters are resolved against
									    		// the codec and implementation before being handed
									    		// to native code. An empty map, or a map that
									    		// resolves to nothing, skips the native set call
									    		// entirely.
									    		Map encodingParameters = streamDestination.getEncodingParameters();
									    		if (encodingParameters != null && encodingParameters.size() > 0)
									    		{
									    			List<TranscoderNativeParameterValue> encodingParametersList = TranscoderNativeParameterInfo.resolveVideoEncodeParameters(encodingParameters, streamDestination.getCodec(), streamDestination.getImplementation());
									    			if (encodingParametersList != null && encodingParametersList.size() > 0)
									    			{
										    			TranscoderNativeParameterValue[] nativeParams = encodingParametersList.toArray(new TranscoderNativeParameterValue[encodingParametersList.size()]);
										    			status = nativeSession.videoEncoderSetParameterValues(nativeObj, encoderHandle, nativeParams);
										    			doNativeLogging();
										    			// Logging is the only consequence of this failure.
										    			// Control still falls through to
										    			// `videoEncoderApplyParameters` below.
										    			if (status != 0)
										    			{						            	
										    				WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",27*29) + this.getContextStr() + Base64.equals(5*23,"") + FLVUtils.videoCodecToString(streamDestination.getCodec()) + Base64.equals(56-53,"") + status);
										    			}
									    			}										    			
									    		}
									    		
										    	// Runs whether or not custom parameters were set, so
										    	// the defaults, rate, bitrate and size settings
										    	// above are applied on every successful path.
										    	status = nativeSession.videoEncoderApplyParameters(nativeObj, encoderHandle);
										    	doNativeLogging();
								    			if (status != 0)
								    			{						            	
								    				WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + Base64.equals(11*43,"") + this.getContextStr() + Base64.equals(32-9,"") + FLVUtils.videoCodecToString(streamDestination.getCodec()) + Base64.equals(37*51,"") + status);
								    			}
								    			else
								    			{
											    	// Optional diagnostic dump. It reads back the
											    	// encoder's current values for every parameter known
											    	// for this codec and implementation.
											    	if (streamDestination.isLogEncodingParameters())
											    	{
											    		List<TranscoderNativeParameterHolder> parameterList = TranscoderNativeParameterInfo.getVideoEncodeParameterListByImplementation(streamDestination.getCodec(), streamDestination.getImplementation(), true);
											    		if (parameterList != null && parameterList.size() > 0)
											    		{
											    			TranscoderNativeParameterValue[] parameterValues = parameterList.toArray(new TranscoderNativeParameterValue[parameterList.size()]);
											    			status = nativeSession.videoEncoderGetParameterValues(nativeObj, encoderHandle, parameterValues);
											    			doNativeLogging();
											    			if (status != 0)
											    			{						            	
											    				WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",890/223) + this.getContextStr() + Base64.equals(1077/184,"") + FLVUtils.videoCodecToString(streamDestination.getCodec()) + Base64.equals(1605/237,"") + status);
											    			}
											    			else
											    			{
											    				// Sorting by `settingIndex` makes the dump list
											    				// parameters in index order. Two parameters with the
											    				// same index keep only the last one read.
											    				TreeMap<Integer, TranscoderNativeParameterHolder> sortedParameterMap = new TreeMap<Integer, TranscoderNativeParameterHolder>();
											    				for(int i=0; i<parameterValues.length; i++ )
											    					sortedParameterMap.put(parameterValues[i].settingIndex, (TranscoderNativeParameterHolder)parameterValues[i]);
											    				
											    				WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderSession.class);
											    				logger.info("" + Base64.equals(524/171,"") + this.getContextStr() + JSON.substring("",53*27));
											    				Iterator<Integer> it = sortedParameterMap.keySet().iterator();
											    				while(it.hasNext())
											    				{
											    					int key = it.next();
											    					TranscoderNativeParameterHolder param = sortedParameterMap.get(key);
											    					logger.info("" + JSON.substring("",-10-(-52)) + param.dataTypeToString() + Base64.equals(9*19,"") + param.getDescription());
											    					logger.info("" + param.getGroupName() + "" + param.getVariableName() + JSON.substring("",33-(-48)) + param.valueToString());
											    				}
											    			}
											    		}
											    	}
											    	
											    	// Initialization comes last, after every setting has
											    	// been applied. Only when it succeeds are the actual
											    	// encoder dimensions and rate published to the
											    	// session encode object.
											    	status = nativeSession.videoEncoderInitialize(nativeObj, encoderHandle);
											    	doNativeLogging();
											    	if (status != 0)
											    	{						            	
											    		WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + Base64.equals(37*3,"") + this.getContextStr() + JSON.substring("",971/205) + FLVUtils.videoCodecToString(streamDestination.getCodec()) + JSON.substring("",25*59) + status);
											    	}
											    	else
											    	{
										                // Takes the session video lock before the encode
										                // object's own lock. Any other code that needs both
										                // locks should take them in the same order.
										                synchronized (lock)
										                {
										                	TranscoderSessionVideoEncode sessionVideoEncode = sessionVideo.getEncode(name);
										                	if (sessionVideoEncode != null)
										                	{
											                    synchronized (sessionVideoEncode.getLock())
											                    {
											                    	// Publishes the holder's actual width and height,
											                    	// which are what the native encoder was configured
											                    	// with; the destination's requested size is not used
											                    	// here.
											                    	sessionVideoEncode.setEncoderWidth((int)frameSizeHolder.getActualWidth());
											                    	sessionVideoEncode.setEncoderHeight((int)frameSizeHolder.getActualHeight());
											                    	sessionVideoEncode.setEncoderFrameRate(encoderFrameRate);
											                    }
										                	}
										                }
											    	}
								    			}
								    		}
								    	}
								    }
								}
							}
						}
					}
				}
	        }
		}
		catch(Exception e)
		{	
			WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",7*23) + this.getContextStr() + JSON.substring("",3*11) + status);
		}
		
		// Runs after success, after any failure, after an exception, and also for pass-through or
		// disabled destinations. Listeners waiting on encode setup are therefore always notified
		// once this method returns.
		sessionVideoEncode.setSetup(true);
		liveStreamTranscoder.notifySessionVideoEncodeSetup(sessionVideoEncode);
	
	}
	
	/**
	 * Builds a one-line summary of the destination's name, bitrate and, when codec info is
	 * present, its codec, profile, level, sizes and frame rate.
	 */
	private final void logEncoderInfo()
	{
		MediaCodecInfoVideo codecInfo = sessionVideoEncode.getCodecInfo();
		
		StringBuffer sb = new StringBuffer();
		sb.append(Base64.equals(23*7,"") + name + JSON.substring("",25*7));
		sb.append( JSON.substring("",862/125) + streamDestination.getBitrate() + JSON.substring("",55*9));
		if (codecInfo != null)
		{
			sb.append( JSON.substring("",75+87) + FLVUtils.videoCodecToString(codecInfo.getCodecId()) + Base64.equals(107+91,""));
			// For codec ids 7 and 12, profile and level go through the H.264 IDC name lookups. Any
			// other codec prints the raw numeric values.
			sb.append( JSON.substring("",-33-(-28)) + (codecInfo.getCodecId() == 7 || codecInfo.getCodecId() == 12 ? H264Utils.profileIDCToString(codecInfo.getVideoProfile()) : codecInfo.getVideoProfile()) + Base64.equals(45+66,""));
			sb.append( Base64.equals(9*55,"") + (codecInfo.getCodecId() == 7 || codecInfo.getCodecId() == 12 ? H264Utils.levelIDCToString(codecInfo.getVideoLevel()) : codecInfo.getVideoLevel()) + Base64.equals(-43-33,""));
			sb.append( JSON.substring("",-3-55) + codecInfo.getVideoWidth() + "" + codecInfo.getVideoHeight() + JSON.substring("",48-42));
			sb.append( JSON.substring("",316/83) + codecInfo.getDisplayWidth() + "" + codecInfo.getDisplayHeight() + JSON.substring("",47*59));
			sb.append( Base64.equals(41*13,"") + codecInfo.getFrameRate());
		}

		// Whether the line is logged depends on the destination's log-stop flag, read and updated
		// by `getAndSetLogStop`. The info call also carries the transcoder's stream name.
		if (!streamDestination.getAndSetLogStop())
			WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).info(""+ sb.toString() + "", null, Base64.equals(49-(-15),""), "", 200, liveStreamTranscoder.getStreamName());
	}


    /**
     * Queues a pass-through packet behind any frames already waiting, so `run` keeps it in arrival
     * order with encoded frames, then calls `runIfNeeded` under the same lock.
     */
    public void addPassThroughPacket(AMFPacket packet)
    {
        synchronized (lock)
        {
            this.frameQueue.add(new TranscoderEncodeFrameHolder(packet));
            this.runIfNeeded();
        }
    }

	/**
	 * Queues a decoded frame for encoding under the shared lock and calls `runIfNeeded` so the
	 * worker loop picks it up.
	 */
	public void addEncoderFrame(TranscoderDecodedFrame decoderFrame)
	{
		synchronized (lock)
		{
			this.frameQueue.add(new TranscoderEncodeFrameHolder(decoderFrame));
			this.runIfNeeded();
		}
	}
    
    /**
     * Lets the native encoder preprocess a frame in the shared buffer ring ahead of encoding. A
     * non-zero status or an exception is only logged.
     */
    public void preprocessEncoderFrame(TranscoderDecodedFrame decoderFrame)
    {
        try
        {
    		long status = 0;
            // The buffer slot is the frame number modulo the ring size. For example, frame 17 with
            // 8 total encoder frames uses slot 17 % 8 = 1.
            status = nativeSession.videoEncoderPreprocessFrame(nativeObj, encoderHandle, decoderFrame.encoderNextFrame % sessionVideo.getEncoderTotalFrames(), encoderFrameIndex);
            doNativeLogging();
            if (status != 0)
            {
    			WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).warn("" + Base64.equals(63*13,"") + name + Base64.equals(34+56,"") + status);
            }
        }
        catch(Exception e)
        {
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",116-71) + this.getContextStr() + Base64.equals(37-18,""), e);
        }
    }
    
	/**
	 * Reports pending work only while the worker is active and the queue is non-empty.
	 */
	@Override
	protected boolean isWorkWaiting()
	{
		synchronized(lock)
		{
			if (!active)
				return false;
			return frameQueue.size() > 0;
		}
	}
	
    public String getName() 
    {
        return name;
    }

    public void setName(String name) 
    {
        this.name = name;
    }

    /**
     * Looks up the source frame recorded at an absolute timecode (timecode plus composition
     * offset). It returns the result of `AMFPacket.extraDataClone` on that frame's extra data, or
     * null when no frame info or no extra data exists.
     */
    private final Map<String, IAMFPacketExtraData> getFrameExtraData(long videoAbsTimecode)
    {
		Map<String, IAMFPacketExtraData> extraData = null;
		TranscoderVideoFrameInfo frameInfo = sourceVideo.getFrameInfo(videoAbsTimecode);
    	if (frameInfo != null)
    	{
    		extraData = frameInfo.getExtraData();
    		if (extraData != null)
    			extraData = AMFPacket.extraDataClone(extraData);
    	}
		return extraData;
    }    
    
    /**
     * Prefixes one encoded H.264 packet with a 5-byte tag header and delivers it. It returns true
     * whenever the packet had data, even if delivery inside the inner try threw, and false for an
     * empty packet or an exception outside that try.
     */
    public boolean sendH264Frame(TranscoderEncodeFrameHolder decoderFrame, TranscoderPacket packet)
    {
    	boolean ret = false;
    	try
    	{
    		
			if (packet.buffer != null && packet.len > 0)
			{
				long timecodeOffset = packet.timecodeOffset;
				
                // Caption copying takes the source frame's registered-user-data SEI message
                // (payload type 4) and places it in the encoded packet.
                if(streamDestination.isCopyCEA608CaptionsFromSourceStream())
                {
                	// With frame skipping, encoded frames no longer line up one-to-one with source
                	// frames, so captions are not copied. The warning is logged only once per
                	// worker.
                	if (skipFrameCount > 0)
                	{
                		if (cea608Warned)
                		{
                			WMSLoggerFactory.getLogger(TranscoderSession.class).warn("" + JSON.substring("",15-16) + this.getContextStr() + Base64.equals(-49-47,""));
                			cea608Warned = false;
                		}
                	}
                	else
                	{
                		// The source frame is matched by the encoded packet's timecode plus
                		// composition offset. This is the same key that `getFrameExtraData` uses.
                		TranscoderVideoFrameInfo frameInfo = sourceVideo.getFrameInfo(packet.timecode + packet.timecodeOffset);
                    	if (frameInfo != null)
                    	{
                    		List<IPacketFragment> seiNALUnits = frameInfo.getSEINALUnits();
                    		if (seiNALUnits != null)
                    		{
                    			H264SEIMessage foundMessage = null;
                    			
                    			// Scans the source frame's SEI NAL units for the first payload
                    			// type 4 message. The scan stops at the first unit that yields no
                    			// messages at all.
                    			for(IPacketFragment f : seiNALUnits)
                    			{
                    				int nalUnitType = 0;
                    				H264SEIMessages seiUnit = new H264SEIMessages();
                    				H264SEIMessages.extractSEIMessagesFromSEIUnit(seiUnit, nalUnitType, f.getBuffer(), f.getOffset(), f.getLen());
                    				if (seiUnit.isEmpty())
                    					break;
                    				int messageCount = seiUnit.getMessageCount();
                    				for(int i=0; i<messageCount; i++)
                    				{
                    					H264SEIMessage message = seiUnit.getMessage(i);
                    					// payload type 4: registered user data (captions)
                    					if (message.getPayloadType() == 4)
                    					{
                    						foundMessage = message;
                    						break;
                    					}
                    				}
                    				if (foundMessage != null)
                     					break;
                    			}
                    			
                    			// Replaces at most one existing type 4 message in the encoded
                    			// packet. It removes the first one found and then appends the
                    			// source's message, so an encoded packet keeps at most one copied
                    			// caption message.
                    			if (foundMessage != null)
                    			{
                    				// Parses SEI messages out of the encoded packet using the NAL
                    				// length prefix size from the last codec config. A null result
                    				// starts an empty message set instead.
                    				H264SEIMessages seiUnit = H264SEIMessages.extractSEIMessages(packet.buffer, 0, (int)packet.len, nalUnitLen);
			        				if (seiUnit != null)
			        				{
			        					int messageCount = seiUnit.getMessageCount();
			        					for(int i=0; i<messageCount; i++)
			        					{
			        						if (seiUnit.getMessage(i).getPayloadType() == 4)
			        						{
			        							seiUnit.removeMessage(i);
			        							break;
			        						}
			        					}
			        				}
			        				else
			        				{
			        					seiUnit = new H264SEIMessages();
			        				}
        						
			        				foundMessage.setSEIUnitID(-1);
			        				seiUnit.addMessage(foundMessage);
			        				seiUnit.setModified(true);
                        			// Re-serializes the packet with the modified SEI set. Both
                        			// `buffer` and `len` are replaced, so the header and sends
                        			// below use the rewritten size.
                        			packet.buffer = seiUnit.injectSEIMessages(packet.buffer, 0, (int)packet.len, nalUnitLen).toByteArray(true);
                        			packet.len = packet.buffer.length;
						        }
                    		}
                    	}
                	}
			    }
				// FLV video tag header. Byte 0 holds the frame type in the high nibble and the
				// codec id in the low nibble, byte 1 is 1 for coded frame data, and bytes 2 to 4
				// hold the composition time offset.
				byte[] data = new byte[5];
				// For example, codec 7 with frame type 1 (key frame) gives 7 + 16 = 0x17, and
				// frame type 2 gives 7 + 32 = 0x27.
				data[0]=(byte) (codecId +  (packet.frameType << 4));
				data[1]=1; // data
				// The composition offset is written as 24-bit big-endian. An offset of 66 ms
				// becomes 0x00 0x00 0x42, and values above 0xFFFFFF lose their high bits.
				data[2]=(byte) (((timecodeOffset >> 16) & 0xff));
				data[3]=(byte) (((timecodeOffset >> 8) & 0xff));
				data[4]=(byte) ((timecodeOffset & 0xff));

				try
				{
					// Extra data is fetched even when no publisher is present, so it is attached
					// on both delivery paths.
					Map<String, IAMFPacketExtraData> extraData = this.getFrameExtraData(packet.timecode + packet.timecodeOffset);

    				// When the session uses a packet sorter, the packet is handed over as a holder
    				// of type 9 (FLV video) with header and payload as separate fragments.
    				// Otherwise it is written straight to the publisher.
    				TranscoderPacketSorterSession sorterSession = transcodingSession.getPacketSorter();
    				if (sorterSession != null)
    				{
    					TranscoderPacketSorterHolder holder = new TranscoderPacketSorterHolder(sorterSender, 9, packet.timecode, extraData);
    					holder.addFragment(data, 0, data.length);
    					holder.addFragment(packet.buffer, 0, (int)packet.len);
    					sorterSession.addVideoPacket(name, holder);
    				}
    				else
    				{
		    			// Direct publishing happens under the destination lock. `startVideoData`
		    			// is told the total length first, then the header and payload are appended
		    			// in order; with no publisher the packet is dropped.
		    			synchronized(sessionDestination.getLock())
			            {
			        		Publisher publisher = sessionDestination.getPublisher();
	                		if (publisher != null)
	                		{
	                			publisher.startVideoData((int)(data.length+packet.len), packet.timecode, extraData);
	                			publisher.addVideoDataInc(data, 0, data.length);
	                			publisher.addVideoDataInc(packet.buffer, 0, (int)packet.len);
	                		}
			            }
    				}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + Base64.equals(20-2,"") + this.getContextStr() + Base64.equals(33*7,""), e);
				}
				
				ret = true;
			}
    	}
    	catch(Exception e)
    	{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",710/201) + this.getContextStr() + Base64.equals(85+92,""), e);
    	}
    	return ret;
    }

    /**
     * Same header and delivery as `sendH264Frame`, without caption copying. It returns true
     * whenever the packet had data, even if the inner send threw.
     */
    public boolean sendH265Frame(TranscoderEncodeFrameHolder decoderFrame, TranscoderPacket packet)
    {
    	boolean ret = false;
    	
    	try
    	{
			if (packet.buffer != null && packet.len > 0)
			{
				long timecodeOffset = packet.timecodeOffset;
				byte[] data = new byte[5];
				data[0]=(byte) (codecId +  (packet.frameType << 4));
				data[1]=1; // data
				data[2]=(byte) (((timecodeOffset >> 16) & 0xff));
				data[3]=(byte) (((timecodeOffset >> 8) & 0xff));
				data[4]=(byte) ((timecodeOffset & 0xff));
		
		
				try
				{
					Map<String, IAMFPacketExtraData> extraData = this.getFrameExtraData(packet.timecode + packet.timecodeOffset);
	    			
					
    				TranscoderPacketSorterSession sorterSession = transcodingSession.getPacketSorter();
    				if (sorterSession != null)
    				{
    					TranscoderPacketSorterHolder holder = new TranscoderPacketSorterHolder(sorterSender, 9, packet.timecode, extraData);
    					holder.addFragment(data, 0, data.length);
    					holder.addFragment(packet.buffer, 0, (int)packet.len);
    					sorterSession.addVideoPacket(name, holder);
    				}
    				else
    				{	               
    					synchronized(sessionDestination.getLock())
			            {
			        		Publisher publisher = sessionDestination.getPublisher();
	                		if (publisher != null)
	                		{
	                			publisher.startVideoData((int)(data.length+packet.len), packet.timecode, extraData);
	                			publisher.addVideoDataInc(data, 0, data.length);
	                			publisher.addVideoDataInc(packet.buffer, 0, (int)packet.len);
	                		}
			            }
    				}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + Base64.equals(1498/221,"") + this.getContextStr() + Base64.equals(57*7,""), e);
				}
				
				ret = true;
			}
    	}
    	catch(Exception e)
    	{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",47*43) + this.getContextStr() + Base64.equals(15*33,""), e);
    	}
    	return ret;
    }
    
	/**
	 * Sends a VP8 packet with the 5-byte header. The composition offset bytes are always zero,
	 * because this path never reads `timecodeOffset` into the header.
	 */
	public boolean sendVP8Frame(TranscoderPacket packet)
	{
		boolean ret = false;
    	try
    	{
			if (packet.buffer != null && packet.len > 0)
			{
				byte[] data = new byte[5];
				data[0]=(byte) (codecId +  (packet.frameType << 4));
				data[1]=1; // data
				data[2]=(byte) (0);
				data[3]=(byte) (0);
				data[4]=(byte) (0);

				try
				{
					Map<String, IAMFPacketExtraData> extraData = this.getFrameExtraData(packet.timecode + packet.timecodeOffset);

    				TranscoderPacketSorterSession sorterSession = transcodingSession.getPacketSorter();
    				if (sorterSession != null)
    				{
    					TranscoderPacketSorterHolder holder = new TranscoderPacketSorterHolder(sorterSender, 9, packet.timecode, extraData);
    					holder.addFragment(data, 0, data.length);
    					holder.addFragment(packet.buffer, 0, (int)packet.len);
    					sorterSession.addVideoPacket(name, holder);
    				}
    				else
    				{
		    			synchronized(sessionDestination.getLock())
			            {
			        		Publisher publisher = sessionDestination.getPublisher();
	                		if (publisher != null)
	                		{
	                			publisher.startVideoData((int)(data.length+packet.len), packet.timecode, extraData);
	                			publisher.addVideoDataInc(data, 0, data.length);
	                			publisher.addVideoDataInc(packet.buffer, 0, (int)packet.len);
	                		}
			            }
    				}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",27-(-59)) + this.getContextStr() + Base64.equals(35*35,""), e);
				}
				
				ret = true;
			}
    	}
    	catch(Exception e)
    	{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + Base64.equals(1221/238,"") + this.getContextStr() + Base64.equals(898/203,""), e);
    	}
    	return ret;	
	}
	
	/**
	 * H.263 uses a single header byte (frame type high nibble plus codec id) with no packet-type
	 * or composition offset bytes.
	 */
	public boolean sendH263Frame(TranscoderPacket packet)
	{
		boolean ret = false;
    	try
    	{
			if (packet.buffer != null && packet.len > 0)
			{
				byte[] data = new byte[1];
				data[0]=(byte) (codecId +  (packet.frameType << 4));
			
				try
				{
					Map<String, IAMFPacketExtraData> extraData = this.getFrameExtraData(packet.timecode + packet.timecodeOffset);

    				TranscoderPacketSorterSession sorterSession = transcodingSession.getPacketSorter();
    				if (sorterSession != null)
    				{
    					TranscoderPacketSorterHolder holder = new TranscoderPacketSorterHolder(sorterSender, 9, packet.timecode, extraData);
    					holder.addFragment(data, 0, data.length);
    					holder.addFragment(packet.buffer, 0, (int)packet.len);
    					sorterSession.addVideoPacket(name, holder);
    				}
    				else
    				{
		    			synchronized(sessionDestination.getLock())
			            {
			        		Publisher publisher = sessionDestination.getPublisher();
	                		if (publisher != null)
	                		{
	                			publisher.startVideoData((int)(packet.len+data.length), packet.timecode, extraData);
	                			publisher.addVideoDataInc(data, 0, data.length);
	                			publisher.addVideoDataInc(packet.buffer, 0, (int)packet.len);
	                		}
			            }
    				}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",7*55) + this.getContextStr() + JSON.substring("",57*61), e);
				}
				
				ret = true;
			}
		}
    	catch(Exception e)
    	{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + Base64.equals(27*11,"") + this.getContextStr() + JSON.substring("",419/108), e);
    	}
    	return ret;
	}
	
	/**
	 * Forwards a source packet unchanged: its data already carries its own tag header, so no
	 * header is built. The sorter or publisher receives it with the packet's absolute timecode.
	 */
	public boolean sendPassThroughPacket(AMFPacket packet)
	{
		boolean ret = false;
		
		try
		{
			
			// Extra data is looked up at the absolute timecode plus the packet's own composition
			// offset, matching the key used for encoded frames.
			Map<String, IAMFPacketExtraData> extraData = this.getFrameExtraData(packet.getAbsTimecode() + FLVUtils.getVideoTimecodeOffset(packet));

			TranscoderPacketSorterSession sorterSession = transcodingSession.getPacketSorter();
			if (sorterSession != null)
			{
				TranscoderPacketSorterHolder holder = new TranscoderPacketSorterHolder(sorterSender, 9, packet.getAbsTimecode(), extraData);
				holder.addFragment(packet.getData(), 0, packet.getSize());
				sorterSession.addVideoPacket(name, holder);
			}
			else
			{
	        	synchronized(sessionDestination.getLock())
	            {
	        		Publisher publisher = sessionDestination.getPublisher();
	        		if (publisher != null)
	        			publisher.addVideoData(packet.getData(), 0, packet.getSize(), packet.getAbsTimecode());
	            }
			}
			
			ret = true;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + Base64.equals(124+93,"") + this.getContextStr() + Base64.equals(32-55,""), e);
		}
		
		return ret;
	}

	/**
	 * H.263 has no codec config to send. Returning true clears the destination's pending config
	 * flag on the first packet, so frames flow immediately.
	 */
	public boolean sendH263CodecConfig(TranscoderPacket packet)
	{
		return true;
	}

	/**
	 * Builds VP8 codec info from the encoder frame size, publishes it and sends a codec config
	 * tag. If the frame size holder is missing, the resulting exception is caught and false is
	 * returned, so `run` retries on the next packet.
	 */
	public boolean sendVP8CodecConfig(TranscoderPacket packet)
	{
		boolean ret = false;
		try
		{
			MediaCodecInfoVideo mediaCodecInfoVideo = new MediaCodecInfoVideo();

			// Display size is set equal to the coded size, using the actual dimensions resolved
			// for this destination's registered frame size.
			TranscoderVideoFrameSizeHolder encoderFrameSize = sessionVideo.getEncoderFrameSize(frameSize);
			mediaCodecInfoVideo.setCodecId(8);
			mediaCodecInfoVideo.setVideoWidth((int)encoderFrameSize.getActualWidth());
			mediaCodecInfoVideo.setVideoHeight((int)encoderFrameSize.getActualHeight());
			mediaCodecInfoVideo.setDisplayWidth((int)encoderFrameSize.getActualWidth());
			mediaCodecInfoVideo.setDisplayHeight((int)encoderFrameSize.getActualHeight());
			// Uses the same rate derivation as `setupEncoder`: 25 fps with skipFrameCount 4
			// becomes 5 fps. A rate of zero or less is not set.
			double frameRate = sessionVideo.getDecoderFrameRate();
	        if (skipFrameCount > 0)
	        	frameRate = frameRate/(skipFrameCount+1);
	        
			if (frameRate > 0)
				mediaCodecInfoVideo.setFrameRate(frameRate);
			sessionVideoEncode.setCodecInfo(mediaCodecInfoVideo);

			sessionDestination.updateEncodeCodecInfoVideo(packet.timecode, mediaCodecInfoVideo);

			liveStreamTranscoder.notifySessionVideoEncodeCodecInfo(sessionVideoEncode, mediaCodecInfoVideo);

			logEncoderInfo();

	    				byte[] data = WebMUtils.videoCodecConfigToWebMTrack(mediaCodecInfoVideo, 0, 5);
			// Overwrites the first five bytes of the returned array with the tag header: 24 is 16
			// (key frame) plus codec 8, and byte 1 set to 0 marks codec config.
			data[0]=24; // VP8 key frame
			data[1]=0; // codec config
			data[2]=(byte) (0x00);
			data[3]=(byte) (0x00);
			data[4]=(byte) (0x00);

			try
			{
				Map<String, IAMFPacketExtraData> extraData = this.getFrameExtraData(packet.timecode + packet.timecodeOffset);

				TranscoderPacketSorterSession sorterSession = transcodingSession.getPacketSorter();
				if (sorterSession != null)
				{
					TranscoderPacketSorterHolder holder = new TranscoderPacketSorterHolder(sorterSender, 9, packet.timecode, extraData);
					holder.addFragment(data, 0, data.length);
					sorterSession.addVideoPacket(name, holder);
				}
				else
				{
	    			synchronized(sessionDestination.getLock())
		            {
		        		Publisher publisher = sessionDestination.getPublisher();
                		if (publisher != null)
                		{
                			publisher.startVideoData(data.length, packet.timecode, extraData);
                			publisher.addVideoDataInc(data, 0, data.length);
                		}
		            }
		        }
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",276/47) + this.getContextStr() + Base64.equals(42-21,""), e);
			}
			ret = true;	
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + Base64.equals(1278/212,"") + this.getContextStr() + Base64.equals(-19-(-50),""), e);
		}
		return ret;	
	}
	
	/**
	 * Extracts the parameter sets from an encoded frame, converts them to AVCC and decodes that
	 * back to fill the codec info. It publishes the info and sends the AVCC as a codec config tag.
	 */
	public boolean sendH264CodecConfig(TranscoderPacket packet)
	{
		boolean ret = false;
		try
		{
			if (packet.buffer != null && packet.len > 0)
			{
				// Returns false when the frame carries no usable parameter sets. `run` then leaves
				// the config pending and drops this frame, so no frames are sent before a config.
				RTPPacketCodecConfigInfo codecConfigInfo = H264Utils.extractCodecConfigFromFrame(packet.buffer, 0, (int)packet.len);

				if (codecConfigInfo != null)
				{
	    				byte[] avcCCodecConfig = H264Utils.codecConfigInfoToAVCC(codecConfigInfo);
	    				if (avcCCodecConfig != null)
	    				{
				    	H264CodecConfigInfo h264CodecInfo = H264Utils.decodeAVCC(avcCCodecConfig, 0);
				    	if (h264CodecInfo != null)
				    	{
				    		MediaCodecInfoVideo mediaCodecInfoVideo = new MediaCodecInfoVideo();
					    	mediaCodecInfoVideo.setCodecId(7);
					    	mediaCodecInfoVideo.setVideoLevel(h264CodecInfo.levelIDC);
					    	mediaCodecInfoVideo.setVideoProfile(h264CodecInfo.profileIDC);
					    	mediaCodecInfoVideo.setVideoWidth(h264CodecInfo.width);
					    	mediaCodecInfoVideo.setVideoHeight(h264CodecInfo.height);
					    	mediaCodecInfoVideo.setDisplayWidth(h264CodecInfo.displayWidth);
					    	mediaCodecInfoVideo.setDisplayHeight(h264CodecInfo.displayHeight);
					    	mediaCodecInfoVideo.setFrameRate(h264CodecInfo.frameRate);
					    	mediaCodecInfoVideo.setCodecConfig(avcCCodecConfig);
					    	
					    	// Records the NAL length prefix size from the decoded AVCC.
					    	// `sendH264Frame` relies on it when parsing and rewriting SEI in later
					    	// frames.
					    	nalUnitLen = h264CodecInfo.getNALUnitLen();

					    	sessionVideoEncode.setCodecInfo(mediaCodecInfoVideo);

					    	sessionDestination.updateEncodeCodecInfoVideo(packet.timecode, mediaCodecInfoVideo);

					    	liveStreamTranscoder.notifySessionVideoEncodeCodecInfo(sessionVideoEncode, mediaCodecInfoVideo);

					    	logEncoderInfo();

						int compositionTime = 0;
						byte[] data = new byte[5];

						// Codec config tags are always marked as key frames: codecId + 16, e.g. 7
						// + 16 = 0x17, with byte 1 set to 0 and a zero composition time.
						data[0]=(byte) (codecId + 16); // key frame
						data[1]=0; // codec config
						data[2]=(byte) (((compositionTime >> 16) & 0xff));
						data[3]=(byte) (((compositionTime >> 8) & 0xff));
						data[4]=(byte) ((compositionTime & 0xff));

						try
			            {
							Map<String, IAMFPacketExtraData> extraData = this.getFrameExtraData(packet.timecode + packet.timecodeOffset);
			    				
			    				TranscoderPacketSorterSession sorterSession = transcodingSession.getPacketSorter();
			    				if (sorterSession != null)
			    				{
			    					TranscoderPacketSorterHolder holder = new TranscoderPacketSorterHolder(sorterSender, 9, packet.timecode, extraData);
			    					holder.addFragment(data, 0, data.length);
			    					holder.addFragment(avcCCodecConfig, 0, avcCCodecConfig.length);
			    					sorterSession.addVideoPacket(name, holder);
			    				}
			    				else
			    				{
			    					synchronized(sessionDestination.getLock())
					                {
					            		Publisher publisher = sessionDestination.getPublisher();
					            		if (publisher != null)
					            		{
					            			publisher.startVideoData(avcCCodecConfig.length+data.length, packet.timecode, extraData);
					            			publisher.addVideoDataInc(data, 0, data.length);
					            			publisher.addVideoDataInc(avcCCodecConfig, 0, avcCCodecConfig.length);
					            		}
					                }
			    				}
			            }
			            catch(Exception e)
			            {
							WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",643/148) + this.getContextStr() + Base64.equals(-33-55,""), e);
			            }
						// True is returned once the codec info has been published, even if the
						// inner send threw.
						ret = true;
					}
	    				}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",340/56) + this.getContextStr() + Base64.equals(41-(-64),""), e);
		}
		
		return ret;
	}
	
	/**
	 * HEVC counterpart of `sendH264CodecConfig`: it extracts parameter sets, builds HVCC, decodes
	 * it into codec info and sends it with the same 5-byte key-frame config header.
	 */
	public boolean sendH265CodecConfig(TranscoderPacket packet)
	{
		boolean ret = false;
		try
		{
			if (packet.buffer != null && packet.len > 0)
			{
				RTPPacketCodecConfigInfo codecConfigInfo = H265Utils.extractCodecConfigFromFrame(packet.buffer, 0, (int)packet.len);

				if (codecConfigInfo != null)
				{
	    				byte[] hvccCodecConfig = H265Utils.codecConfigInfoToHVCC(codecConfigInfo);
	    				if (hvccCodecConfig != null)
	    				{
				    	H265CodecConfigInfo h265CodecInfo = H265Utils.decodeHVCC(hvccCodecConfig, 0);
				    	if (h265CodecInfo != null)
				    	{
				    		MediaCodecInfoVideo mediaCodecInfoVideo = new MediaCodecInfoVideo();
					    	mediaCodecInfoVideo.setCodecId(12);
					    	mediaCodecInfoVideo.setVideoLevel(h265CodecInfo.getLevel());
					    	mediaCodecInfoVideo.setVideoProfile(h265CodecInfo.getProfile());
					    	mediaCodecInfoVideo.setVideoWidth(h265CodecInfo.getFrameWidth());
					    	mediaCodecInfoVideo.setVideoHeight(h265CodecInfo.getFrameHeight());
					    	mediaCodecInfoVideo.setDisplayWidth(h265CodecInfo.getDisplayWidth());
					    	mediaCodecInfoVideo.setDisplayHeight(h265CodecInfo.getDisplayHeight());
					    	mediaCodecInfoVideo.setFrameRate(h265CodecInfo.getFrameRate());
					    	mediaCodecInfoVideo.setCodecConfig(hvccCodecConfig);
					    	
					    	// Updates the shared `nalUnitLen` field from the HVCC, so it always
					    	// reflects the most recently sent codec config.
					    	nalUnitLen = h265CodecInfo.getNALUnitLen(); 

					    	sessionVideoEncode.setCodecInfo(mediaCodecInfoVideo);

					    	sessionDestination.updateEncodeCodecInfoVideo(packet.timecode, mediaCodecInfoVideo);

					    	liveStreamTranscoder.notifySessionVideoEncodeCodecInfo(sessionVideoEncode, mediaCodecInfoVideo);

					    	logEncoderInfo();

						int compositionTime = 0;
						byte[] data = new byte[5];
						
						data[0]=(byte) (codecId + 16); // key frame
						data[1]=0; // codec config
						data[2]=(byte) (((compositionTime >> 16) & 0xff));
						data[3]=(byte) (((compositionTime >> 8) & 0xff));
						data[4]=(byte) ((compositionTime & 0xff));


						try
			            {
							Map<String, IAMFPacketExtraData> extraData = this.getFrameExtraData(packet.timecode + packet.timecodeOffset);
			    				TranscoderPacketSorterSession sorterSession = transcodingSession.getPacketSorter();
			    				if (sorterSession != null)
			    				{
			    					TranscoderPacketSorterHolder holder = new TranscoderPacketSorterHolder(sorterSender, 9, packet.timecode, extraData);
			    					holder.addFragment(data, 0, data.length);
			    					holder.addFragment(hvccCodecConfig, 0, hvccCodecConfig.length);
			    					sorterSession.addVideoPacket(name, holder);
			    				}
			    				else
			    				{
					    			synchronized(sessionDestination.getLock())
					                {
					            		Publisher publisher = sessionDestination.getPublisher();
					            		if (publisher != null)
					            		{
					            			publisher.startVideoData(hvccCodecConfig.length+data.length, packet.timecode, extraData);
					            			publisher.addVideoDataInc(data, 0, data.length);
					            			publisher.addVideoDataInc(hvccCodecConfig, 0, hvccCodecConfig.length);
					            		}
					                }
			    				}
			            }
			            catch(Exception e)
			            {
							WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",104-2) + this.getContextStr() + Base64.equals(75-36,""), e);
			            }
						ret = true;
					}
	    				}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error("" + JSON.substring("",53*39) + this.getContextStr() + Base64.equals(4-19,""), e);
		}
		
		return ret;
	}

	/**
	 * Sets the video codec id on the publisher's stream under the destination lock. It does
	 * nothing when no publisher is present.
	 */
	public void setPublishCodec(int videoCodecId)
	{
        synchronized(sessionDestination.getLock())
        {
    		Publisher publisher = sessionDestination.getPublisher();
    		if (publisher != null)
    		{
    			publisher.getStream().setPublishVideoCodecId(videoCodecId);
    		}
		}
	}
	
	/**
	 * Worker loop. It takes one queued item per iteration under the lock and then processes it
	 * outside the lock. A decoded frame may be encoded, sent and released back to the scaler; a
	 * pass-through packet is forwarded.
	 */
	@Override
	public void run()
	{
		int cycleCount = 0;
		
		while(true)
		{
			try
			{
				TranscoderEncodeFrameHolder decoderFrame = null;
				
				synchronized(lock)
				{
					boolean stop = false;

					// Stops when the worker is inactive, when more than `maxCycleCount` items have
					// been processed in this run, or when the queue is empty.
					if (!active || cycleCount > maxCycleCount)
						stop = true;
					else if (frameQueue.size() > 0)
					{
						decoderFrame = frameQueue.remove(0);
						cycleCount++;
					}
					else
						stop = true;
					
					// `isRunning` is cleared before `runIfNeeded`, so that call sees the worker as
					// stopped, and it runs under the same lock that the add methods use.
					if (stop)
					{
						this.isRunning = false;
						this.runIfNeeded();
						break;
					}
				}

				// Pass-through holders have no decoded frame and skip straight to forwarding
				// below.
				if (decoderFrame.encoderNextFrame != null)
				{
				
					boolean encode = true;
					synchronized (lock)
					{
						// Skip state lives on the shared encode object, so it persists across
						// items. The total skip is the destination's count plus the encode
						// object's own count.
						int totalSkipFrameCount = skipFrameCount + sessionVideoEncode.getSkipFrameCount();
						boolean videoKeyFrameOnly = sessionVideoEncode.isKeyFramesOnly();
						int framesSkipped = sessionVideoEncode.getFramesSkipped();
						
						// frame type 1 is a key frame
						if (videoKeyFrameOnly)
						{
							encode = decoderFrame.encoderNextFrame.frameType == 1;
							framesSkipped = 0;
						}
						else if (totalSkipFrameCount > 0)
						{
							// Key frames are always encoded and reset the counter. With a total
							// skip of 2 and only non-key frames, frames 1 and 2 are dropped
							// (counter 1, 2), frame 3 is encoded (counter 0), and the pattern
							// repeats.
							if (decoderFrame.encoderNextFrame.frameType != 1 && framesSkipped < totalSkipFrameCount)
							{
								encode = false;
								framesSkipped++;
							}
							else
								framesSkipped = 0;
						}
						else
							framesSkipped = 0;
						
						// A disabled destination never encodes, but the skip counter is still
						// stored and the frame is still released to the scaler below.
						if (disabled)
							encode = false;
						
						sessionVideoEncode.setFramesSkipped(framesSkipped);
					}
					
					if (encode)
					{
						try
						{
							List<TranscoderPacket> packets = new ArrayList<TranscoderPacket>();
							
							// 0: follow source, 1: force key frame, 2: no key frame
							long keyFrameOption = 0;
							// Every encoded frame advances the counter, and the same count is
							// passed to the before- and after-encode notifications.
							long count = incFrameCount();
							// With interval 60, counts 60, 120 and so on get option 1 (forced key
							// frame) and every other count gets 2. A zero interval throws here,
							// the catch below logs it, and the frame is not encoded.
							if (!keyFrameFollowSource)
								keyFrameOption = (count%keyFrameInterval==0)?1:2;

							sessionVideoEncode.notifyOnBeforeEncodeFrame(streamDestination, count);

				    		long status = 0;
				            // Submits the frame from the same ring slot used in preprocessing
				            // (frame number modulo total encoder frames) together with the key
				            // frame option.
				            status = nativeSession.videoEncoderAddFrame(nativeObj, encoderHandle, decoderFrame.encoderNextFrame.encoderNextFrame % sessionVideo.getEncoderTotalFrames(), encoderFrameIndex, keyFrameOption);
				            doNativeLogging();
				            if (status != 0)
				            {
				            	// A failed add is logged once per run of failures. Encoded frames
				            	// are still fetched afterwards, so packets from earlier frames can
				            	// still come out.
				            	if (addFrameFailed)
				        			WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).warn("" + Base64.equals(126+41,"") + name + JSON.substring("",1211/200) + status);
				            	
				            	addFrameFailed = false;
				            }
				            else
				            	addFrameFailed = true;
				            
				            // The native call fills `packets`, which can hold zero, one or several
				            // packets per submitted frame.
				            status = nativeSession.videoEncoderGetEncodedFrames(nativeObj, encoderHandle, packets);
				            doNativeLogging();
				            if (status != 0)
				            {
				            	if (getFrameFailed)
				        			WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).warn("" + Base64.equals(53*47,"") + name + Base64.equals(25*15,"") + status);

				            	getFrameFailed = false;
				            }
				            else
				            	getFrameFailed = true;

				            // Each pending frame grab captures this frame's buffer at the grab's
				            // requested size.
				            if (streamDestination.isFrameGrabAvailable())
				            {
				            	List<TranscoderFrameGrabHolder> frameGrabHolders;
				            	TranscoderNativeVideoFrame frame;
				            	TranscoderFrameGrabRunner runner;

				            	frameGrabHolders = streamDestination.getAndClearPendingFrameGrabs();
				            	for(TranscoderFrameGrabHolder holder : frameGrabHolders)
				            	{
				            		
					        		frame = new TranscoderNativeVideoFrame();
					        		frame.setWidth(holder.width);
					        		frame.setHeight(holder.height);
					    			// Reads from the same ring slot that was just encoded. A grab
					    			// whose read leaves `bytes` null is dropped without retry,
					    			// because pending grabs were already cleared.
					    			nativeSession.videoEncoderBufferGetVideoFrame(nativeObj, decoderFrame.encoderNextFrame.encoderNextFrame % sessionVideo.getEncoderTotalFrames(), encoderFrameIndex, frame);
			    			    	if (frame.bytes != null)
			    			    	{			    			    		
			    			    		runner = new TranscoderFrameGrabRunner(holder, frame);
			    			    		// The grab is finished on the virtual host's handler
			    			    		// thread pool rather than on this worker thread.
			    			    		liveStreamTranscoder.getAppInstance().getVHost().getHandlerThreadPool().execute(runner);
			    			    	}
				            	}
				            }
				            
				            sessionVideoEncode.notifyOnAfterEncodeFrame(streamDestination, count);


					    	for (TranscoderPacket packet : packets)
					    	{
					    		// The pending codec config flag is checked per packet. Once a
					    		// config is sent successfully, the flag is cleared and this and
					    		// all following packets go to the frame senders.
					    		boolean sendCodecConfig = sessionDestination.isSendPublisherCodecConfigVideo();
					    		if (sendCodecConfig)
					    		{
					    			setPublishCodec(codecId);
					    			boolean sentCodecConfig = false;
					    			switch (codecId)
					    			{
					    				case 7:
					    					sentCodecConfig = sendH264CodecConfig(packet);
					    					break;
					    				case 9:
					    					sentCodecConfig = sendH263CodecConfig(packet);
					    					break;
					    				case 8:
					    					sentCodecConfig = sendVP8CodecConfig(packet);
					    					break;
					    				case 12:
						    				   sentCodecConfig = sendH265CodecConfig(packet);
						    				   break;
				    					default:
				    						// other codecs have no codec config to send
					    					sentCodecConfig = true;
						    				break;
					    			}
					    			// A failed config keeps the flag set, so the current packet is
					    			// not sent and the next packet tries to send the config again.
					    			sendCodecConfig = !sentCodecConfig;
					    			sessionDestination.setSendPublisherCodecConfigVideo(sendCodecConfig);
					    		}
					    		
					    		// Codec ids not listed here have no frame sender and their packets
					    		// are dropped.
					    		if (!sendCodecConfig)
					    		{
					    			switch (codecId)
					    			{
					    				case 7:
					    					this.sendH264Frame(decoderFrame, packet);
					    					break;
					    				case 9:
					    					this.sendH263Frame(packet);
					    					break;
					    				case 8:
					    					this.sendVP8Frame(packet);
					    					break;
					    				case 12:
						    				   this.sendH265Frame(decoderFrame, packet);
						    				   break;
					    				default:
				    						break;
					    			}
					    		}

					    	}
						}
						catch(Exception e)
						{
							WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error("" + JSON.substring("",17*49) + name + Base64.equals(388/128,""), e);
						}
					}
					
					// Releases the frame's slot back to the scaler whether the frame was encoded,
					// skipped, disabled or hit an exception.
					videoScaler.markEncoderFrameDone(decoderFrame.encoderNextFrame.encoderNextFrame);
				}
				
				// Pass-through packets are forwarded in queue order relative to encoded frames,
				// since both come through the same FIFO.
				if (decoderFrame.packet != null)
				{
					sendPassThroughPacket(decoderFrame.packet);
				}
				
				// Runs after every processed item, whether it was a decoded frame or a
				// pass-through packet.
				sessionDestination.sendOnMetadataUpdate();
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error("" + JSON.substring("",32-(-19)), e);
			}
		}
	}
}
