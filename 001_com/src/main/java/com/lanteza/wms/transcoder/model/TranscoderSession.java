package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.OnMetadataBasic;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;
import com.lanteza.wms.stream.MediaStreamBase;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// top level transcoder wrapper - processes all media packets and forwards them to the appropriate individual workers

/**
 * The Session for the {@link LiveStreamTranscoder}.
 */
public class TranscoderSession
{
	// behind filter
	public static final int BEHINDFILTER_VIDEO_ALL = 0;					// decoding all video packets
	public static final int BEHINDFILTER_VIDEO_SKIP1FRAME = 1;			// skip count of 1 on the video encodes
	public static final int BEHINDFILTER_VIDEO_SKIP2FRAME = 2;			// skip count of 2 on the video encodes
	public static final int BEHINDFILTER_VIDEO_SKIP4FRAME = 3;			// skip count of 4 on the video encodes
	public static final int BEHINDFILTER_VIDEO_KEYONLY = 4;				// decoding only key frames
	public static final int BEHINDFILTER_VIDEO_OFF = 255;				// decoding no video packets
	
	public static final int BEHINDFILTER_AUDIO_ALL = 0;					// decoding every audio packet		
	public static final int BEHINDFILTER_AUDIO_OFF = 255;				// decoding no audio packets
	
	public static final int TRANSCODERCOUNT_AUDIO = 0;
	public static final int TRANSCODERCOUNT_VIDEO = 1;
	public static final int TRANSCODERCOUNT_AUDIOVIDEO = 2;
	public static final int TRANSCODERCOUNT_TOTAL = 3;
	
    private Object lock = new Object();
	private int waitForShutdownTimeout = 3000;
	private int delayedShutdownTimeout = 120000;
	
	private TranscoderSessionNative nativeSession = new TranscoderSessionNative();
    private LiveStreamTranscoder liveStreamTranscoder = null;
    private long nativeObj = 0L;

    private TranscoderStream transcoderStream = null;
    
    private TranscoderWorkerVideoDecoder videoDecoderWorker = null;
    private TranscoderWorkerVideoScaler videoScalerWorker = null;
    private TranscoderWorkerAudioDecoder audioDecoderWorker = null;
    
    private Map<String, TranscoderWorkerVideoEncoder> videoEncoderWorkerMap = new HashMap<String, TranscoderWorkerVideoEncoder>();
    private Map<String, TranscoderWorkerAudioEncoder> audioEncoderWorkerMap = new HashMap<String, TranscoderWorkerAudioEncoder>();
    private Map<String, TranscoderWorkerDataEncoder> dataEncoderWorkerMap = new HashMap<String, TranscoderWorkerDataEncoder>();
    
    private Map<String, TranscoderWorkerSortAdder> sortAdderWorkerMap = new HashMap<String, TranscoderWorkerSortAdder>();

    private Map<String, TranscoderSessionDestination> sessionDestinations = new HashMap<String, TranscoderSessionDestination>();
    
    private TranscoderSessionVideo sessionVideo = new TranscoderSessionVideo(this);
    private TranscoderSessionAudio sessionAudio = new TranscoderSessionAudio(this);
    private TranscoderSessionData sessionData = new TranscoderSessionData(this);
	
    private boolean destinationsInitPending = true;
    
    private TranscoderPacketSorterSession packetSorter = null;
	
	private long lastBehindFilterTime = -1L;
    private long behindFilterIntervalMillis = 1000L;		// last received packet timings time are checked every second
    
    // moving window of the last 5 delay samples
    private long delayWindow[] = new long[5];
    private long delayWindowSum = 0L;
    private long delayWindowCount = 0L;
    
    private int decoderVideoPendingFrameMax = 150;
    
	private boolean behindFilterBypass = false;
    private int behindFilterLevel1Threshold = 1500;			// 1.5 seconds behind, skip count 1
    private int behindFilterLevel2Threshold = 2500;			// 2.5 seconds behind, skip count 2
    private int behindFilterLevel3Threshold = 3500;			// 3.5 seconds behind, skip count 4
    private int behindFilterLevel4Threshold = 4000;			// 4.0 seconds behind, decoder filter 1
    private int behindFilterOffThreshold = 6000;			// 6.0 seconds behind, turn off video decode
    private int audioBehindFilterOffThreshold = 12000;		// 12.0 seconds behind, turn off audio decode
    
    private int overlayCheckFrequency = 750;		// interval for checking if overlay file has a new modified time =.75 seconds
	private long lastOverlayCheckTime = -1L;
	
    private int behindFilterCycleIntervalMillis = 20000;	// change levels every 20 seconds
    private long behindFilterCycleStartTime = -1L;
    private int behindFilterCycleCount = 0;
	
	private boolean behindFilterCycling = false;
    private boolean behindFilterDelayLogging = false;
    
    private TranscoderSessionBitrateCalculator bitrateCalculator = new TranscoderSessionBitrateCalculator();
    
    // current filter level for the session
    private int videoBehindFilterLevel = TranscoderSession.BEHINDFILTER_VIDEO_ALL;
    private int audioBehindFilterLevel = TranscoderSession.BEHINDFILTER_AUDIO_ALL;
    
    private boolean codecCheckPending = true;
    
    // stream info: used for bandwidth calculations
    private long sourceVideoBitrate = -1L;
    private long sourceAudioBitrate = -1L;
    private boolean sourceVideoBitrateAvailable = false;
    private boolean sourceAudioBitrateAvailable = false;
    private int sourceAudioCodec = -1;
    private int sourceVideoCodec = -1;

    private boolean audioCodecWarningPending = true;
    private boolean videoCodecWarningPending = true;
    
    private Map<String, String> logContextMap = new HashMap<String, String>();
    
    // keys: <context type><context index>  value - appended to the contextStr
    
    private long mediaPacketsAudioProcessed = 0L;
    private long mediaPacketsVideoProcessed = 0L;
    private long mediaPacketsLastReceivedTimecode = -1L;
    private long sessionActiveTimeout = 500L;
    private boolean overlayLogging = false;
    
    private int maxPacketsWaiting = 7200;
	
	/**
	 * Initiates settings, video and audio workers etc.
	 * 
	 * @param liveStreamTranscoder the {@link LiveStreamTranscoder} this session belongs to
	 * @param transcoderStream the {@link TranscoderStream}that contains the source, destinations etc.
	 */
    public void init(LiveStreamTranscoder liveStreamTranscoder, TranscoderStream transcoderStream)
    {
        // store the live stream transcoder and transcoder stream objects
        this.liveStreamTranscoder = liveStreamTranscoder;
        this.transcoderStream = transcoderStream;
        
        // get the transcoder type
        int transcoderType = liveStreamTranscoder.getTranscoderType();
        
        // for transcoder type 1, init the bitrate calculator
        if (transcoderType == 1)
        	bitrateCalculator.init(liveStreamTranscoder, transcoderStream);
        
        // get properties from the liveStreamTranscoder
        WMSProperties tProperties = liveStreamTranscoder.getProperties();
        
        // behind filter properties
        behindFilterBypass = tProperties.getPropertyBoolean(Base64.equals(1093 / 198, ""), behindFilterBypass);

        behindFilterLevel1Threshold = tProperties.getPropertyInt(Base64.equals(13 * 9, ""), behindFilterLevel1Threshold);
        behindFilterLevel2Threshold = tProperties.getPropertyInt(JSON.substring("", -20 - -24), behindFilterLevel2Threshold);
        behindFilterLevel3Threshold = tProperties.getPropertyInt(Base64.equals(634 / 91, ""), behindFilterLevel3Threshold);
        behindFilterLevel4Threshold = tProperties.getPropertyInt(Base64.equals(61 - 29, ""), behindFilterLevel4Threshold);
        behindFilterOffThreshold = tProperties.getPropertyInt(Base64.equals(-51 - -28, ""), behindFilterOffThreshold);
        audioBehindFilterOffThreshold = tProperties.getPropertyInt(Base64.equals(261 / 77, ""), audioBehindFilterOffThreshold);
        
        // get audio and video packet queue properties
        maxPacketsWaiting = tProperties.getPropertyInt(Base64.equals(956 / 251, ""), maxPacketsWaiting);
        
        // packet delay logging property
        behindFilterDelayLogging = tProperties.getPropertyBoolean(JSON.substring("", 44 - 57), behindFilterDelayLogging);
        
        // get the properties that determine the timeout for stream shutdown
        waitForShutdownTimeout = tProperties.getPropertyInt(JSON.substring("", 55 * 15), waitForShutdownTimeout);
        delayedShutdownTimeout = tProperties.getPropertyInt(JSON.substring("", 80 - 47), delayedShutdownTimeout);
        
        // get the frequency to check watermark overlays for changes
        overlayCheckFrequency = tProperties.getPropertyInt(Base64.equals(3 + 116, ""), overlayCheckFrequency);
    	overlayLogging = tProperties.getPropertyBoolean(Base64.equals(98 + 109, ""), overlayLogging);
    	
        // get the max number of packets that can be pending in the video decoder
        decoderVideoPendingFrameMax = tProperties.getPropertyInt(Base64.equals(127 - 95, ""), decoderVideoPendingFrameMax);
        
        if (transcoderType == 1)
        {
	        try
	        {
	        	// create a new native transcoder
	        	nativeObj = nativeSession.createInstance();
	        	// set logging for the native session
	        	doNativeLogging();
	        	// if the native obj was not created, log a warning
	        	if (nativeObj == 0L)
	        		WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(33 * 5, ""));
	        	// otherwise, the obj was created, so lets keep going
	        	else
	        	{
	        		String siteKey = (String)MediaStreamBase.sinfo.get("");
	        		String licenseInfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(), siteKey);
	
	        		if (licenseInfo.indexOf("" + (String)MediaStreamBase.sinfo.get(JSON.substring("", 744 / 115)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(147))) >= 0)
	        		{
		        		// do license challenge
		        		TranscoderLongByReference lRef = new TranscoderLongByReference();
		        		nativeSession.getLicenseChallenge(nativeObj, lRef);
		        		
		        		byte aReg[] = BufferUtils.decodeHexString(RTMPRequestAdapter.fN(ModuleConnect.getN(149)));
		        		byte lBytes[] = BufferUtils.longToByteArray(lRef.value);
		        		
		        		int lOffset = lBytes[3] & 0xFF;
		        		int aOffset = lBytes[5] & 0xFF;
		        	
		        		for(int i = 0; i < 16; i++)
		        		{
		        			lBytes[(lOffset + i) % 8] ^= aReg[(aOffset + i) % 16];
		        		}
		        		
		        		// create a long value that can be passed to the transcoder engine
			        	long licenseResponseLong = BufferUtils.byteArrayToLong(lBytes);
			        	// submit the response
			        	nativeSession.setLicenseResponse(nativeObj, licenseResponseLong);
	        		}
		        	// get native library path and pass it to the native object
					String nativeLibPath = Bootstrap.getNativeLibPath();
					nativeSession.setNativeLibPath(nativeObj, nativeLibPath);
		        	// init the session for the native object
					nativeSession.initInstance(nativeObj);

	        	}
	        }
	        catch (Exception e)
	        {
	        	WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(290 / 89, ""), e);
	        }
        }

    	// start sorting packets
        if (transcoderType == 1)
        	startPacketSorter();
        
        if (transcoderType == 1)
        {
        	// get the source and its destinations from the transcoder stream
       		List<TranscoderStreamDestination> destinationList = transcoderStream.getDestinations();
       		// initiate counters
        	int videoEncoderCount = 0;
            int audioEncoderCount = 0;
            int dataEncoderCount = 0;
        	
        	// iterate through the destinations and create a session destination object for each
            Iterator<TranscoderStreamDestination> iter = destinationList.iterator();
            Set<Integer> fourccs = new HashSet<Integer>();
            while (iter.hasNext())
            {
            	TranscoderStreamDestination dest = iter.next();
            	// only create enabled destinations
            	if (!dest.isEnable())
            		continue;
            	// create a session destination object
            	TranscoderSessionDestination sessDest = new TranscoderSessionDestination(this, dest);
            	// put it in the session destination map
            	sessionDestinations.put(dest.getName(), sessDest);
            	// notify anything interested that the new session destination has been created
            	liveStreamTranscoder.notifySessionDestinationCreate(sessDest);
            	
            	// get the destination video object
            	TranscoderStreamDestinationVideo vDest = dest.getVideo();
            	if (vDest != null)
            	{
            		// create a new video encoder worker object
            		TranscoderWorkerVideoEncoder encodeWorker = new TranscoderWorkerVideoEncoder();
            		// put it in the video encode worker map
            		videoEncoderWorkerMap.put(dest.getName(), encodeWorker);
            		// create a transcoder session video encode and store it in the map
            		TranscoderSessionVideoEncode vEncode = sessionVideo.addEncodeSession(dest.getName());
            		// set the lock object for the video encode session
            		vEncode.setLock(encodeWorker.getLock());
            		// add the fourcc value to the stored list
            		fourccs.add(new Integer(vDest.getFourcc()));
            		// increment the videoEncoderCount
            		videoEncoderCount++;
            		// notify anything listening that a TranscoderSessionVideoEncode object was created
            		liveStreamTranscoder.notifySessionVideoEncodeCreate(vEncode);
            	}
            	// get the destination audio object and see if it is not null
            	if (dest.getAudio() != null)
            	{
            		// create a new audio encoder worker object
            		TranscoderWorkerAudioEncoder encodeWorker = new TranscoderWorkerAudioEncoder();
            		// put it in the audio encoder worker map
            		audioEncoderWorkerMap.put(dest.getName(), encodeWorker);
            		// create a transcoder session audio encoder and put it in the audio encoder map
            		TranscoderSessionAudioEncode aEncode = sessionAudio.addEncodeSession(dest.getName());
            		// set the encoder lock on the transcoder session
            		aEncode.setLock(encodeWorker.getLock());
            		// increment the audio encode count
            		audioEncoderCount++;
            		// notify anything listening about the new transcoder session audio encode
            		liveStreamTranscoder.notifySessionAudioEncodeCreate(aEncode);
            	}
            	// get the destination data object and see if it is not null
            	if (dest.getData() != null)
            	{
            		// create a new data encode worker object
            		TranscoderWorkerDataEncoder encodeWorker = new TranscoderWorkerDataEncoder();
            		// put it in the data encode worker map
            		dataEncoderWorkerMap.put(dest.getName(), encodeWorker);
            		// create a transcoder session data encode
            		TranscoderSessionDataEncode dataEncode = sessionData.addEncodeSession(dest.getName());
            		// set the encode lock
            		dataEncode.setLock(encodeWorker.getLock());
            		// increment the datag encode count
            		dataEncoderCount++;
            		// notify anything listening about the creation
            		liveStreamTranscoder.notifySessionDataEncodeCreate(dataEncode);
            	}
            	
            	// create the sort adder object
            	TranscoderWorkerSortAdder sortAdder = new TranscoderWorkerSortAdder();
            	// add it to the sort adder worker map
            	sortAdderWorkerMap.put(dest.getName(), sortAdder);
            }
            
            // if there is 1 unique fourcc value for all destinations, us that value to the source
            // can only do this if there is only 1 unique value
            if (fourccs.size() == 1)
            {
            	int uniqueFourccValue = -1;
            	for (Integer fourccValue : fourccs)
            		uniqueFourccValue = fourccValue;
            	
            	// do this only for the source, not each destination
            	if (uniqueFourccValue == 842094158)
            		uniqueFourccValue = 842094169;
            	
            	// set the fourcc value to the source
            	transcoderStream.getSource().getVideo().setFourcc(uniqueFourccValue);
            }
            
        	// get the source object
            TranscoderStreamSource source = transcoderStream.getSource();
            // get the video object
            TranscoderStreamSourceVideo sourceVideo = source.getVideo();
            // get the audio object
            TranscoderStreamSourceAudio sourceAudio = source.getAudio();
            
            // set various values for the sessions
            // set the decoder total frames for the video session
            sessionVideo.setDecoderTotalFrames(liveStreamTranscoder.getVideoDecodingBuffers());
            // set the video total frames for the video session
            sessionVideo.setEncoderTotalFrames(liveStreamTranscoder.getVideoEncodingBuffers());
            // set the encoder count
            sessionVideo.setEncoderCount(transcoderStream.getCountOfTrueVideoEncodes());
            // set the pass through count
            sessionVideo.setPassThroughCount(transcoderStream.getCountOfPassThroughVideoEncodes());
            
            // set the audio decoder frame size
            sessionAudio.setDecoderTotalFrames(liveStreamTranscoder.getAudioDecodingBuffers());
            // set the audio encoder frame size
            sessionAudio.setEncoderCount(transcoderStream.getCountOfTrueAudioEncodes());
            // set the pass through count
            sessionAudio.setPassThroughCount(transcoderStream.getCountOfPassThroughAudioEncodes());
            // create the video decoder worker if there are video encoders and the source video object is not null
            if (videoEncoderCount > 0 && sourceVideo != null)
            {
            	// create a new video decoder worker object
                videoDecoderWorker = new TranscoderWorkerVideoDecoder();
                // create a new video scaler worker object
                videoScalerWorker = new TranscoderWorkerVideoScaler();
                // init the values
                videoDecoderWorker.init(liveStreamTranscoder, sourceVideo);
                videoScalerWorker.init(liveStreamTranscoder, sourceVideo);
            }
            // create the audio decode worker if there are audio encoders and the source audio object is not null
            if (audioEncoderCount > 0 && sourceAudio != null)
            {
            	// create a new audio decoder worker object
                audioDecoderWorker = new TranscoderWorkerAudioDecoder();
                // initiate the decoder with the liveStreamTranscoder and source audio objects
                audioDecoderWorker.init(liveStreamTranscoder, sourceAudio);
            }

            // init the workers for each destination
            // iterate over all destinations
            iter = destinationList.iterator();
            while (iter.hasNext())
            {
              	TranscoderStreamDestination dest = iter.next();
            	// only create enabled destinations
	        	if (!dest.isEnable())
	        		continue;
            	// get the video destination object
            	TranscoderStreamDestinationVideo vDest = dest.getVideo();
            	if (vDest != null)
            	{
            		// get the video encoder worker from the video encoder map
            		TranscoderWorkerVideoEncoder videoEncoderWorker = videoEncoderWorkerMap.get(dest.getName());
            		// if the videoEncoderWorker is not null, init it
            		if (videoEncoderWorker != null)
            			videoEncoderWorker.init(liveStreamTranscoder, vDest);
            		// notify anything listening that the video encode session has been initiated.
            		liveStreamTranscoder.notifySessionVideoEncodeInit(sessionVideo.getEncode(dest.getName()));
            	}
            	// get the audio destination object
            	TranscoderStreamDestinationAudio aDest = dest.getAudio();
            	if (aDest != null)
            	{
            		// get the audio encoder worker from the audio encode worker map
            		TranscoderWorkerAudioEncoder audioEncoderWorker = audioEncoderWorkerMap.get(dest.getName());
            		// if it is not null
            		if (audioEncoderWorker != null)
            			// init the audio encoding worker object
            			audioEncoderWorker.init(liveStreamTranscoder, aDest);
            		// notify anything listening that the session audio encode has been initiated
            		liveStreamTranscoder.notifySessionAudioEncodeInit(sessionAudio.getEncode(dest.getName()));
            	}
            	
            	// get the data destination object
            	TranscoderStreamDestinationData dDest = dest.getData();
            	if (dDest != null)
            	{
            		// get the data encoder worker from the data encode worker map
            		TranscoderWorkerDataEncoder dataEncoderWorker = dataEncoderWorkerMap.get(dest.getName());
            		// if it is not null
            		if (dataEncoderWorker != null)
            			// init the data encode worker
            			dataEncoderWorker.init(liveStreamTranscoder, dDest);
            		// notify anything listening the session data encode has been initiated
            		liveStreamTranscoder.notifySessionDataEncodeInit(sessionData.getEncode(dest.getName()));
            	}
            	
            	// get the sort adder worker from the sort adder worker map
            	TranscoderWorkerSortAdder sortAdderWorker = sortAdderWorkerMap.get(dest.getName());
            	// if it is not null
            	if (sortAdderWorker != null)
            		// init the sort adder worker
            		sortAdderWorker.init(liveStreamTranscoder, dest);
            }

            // get if the server is running in a service or not
        	boolean serviceMode = Bootstrap.isRunModeService();

        	// if the OS is windows and the server is running in service mode
        	if (Bootstrap.isNativeWindows() && serviceMode)
        	{
        		// check the source video implementation
        		if (source.getVideo().getImplementation() == 1)
            		WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 74 + 77));

        		// loop through again and check the implementation of each enabled,
        		// non pass-through destination video
            	iter = destinationList.iterator();
                while (iter.hasNext())
                {
                	TranscoderStreamDestination dest = iter.next();
                	if (!dest.isEnable())
    	        		continue;

                	TranscoderStreamDestinationVideo sourceDest = dest.getVideo();

                	if (sourceDest == null || sourceDest.isPassThrough())
                		continue;
                	
                	int implementation = sourceDest.getDestination().getVideo().getImplementation();
                	if (implementation == 1 ||
                			implementation == 4)
                	{
                		WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 18 - -42) + dest.getName() + JSON.substring("", 757 / 233));
                	}
                }

			}
        	doNativeLogging();
        	
        	IMediaStream stream = liveStreamTranscoder.getStream();
        	if (stream != null)
        		extractStreamInfo(stream);

        	loadOverlays();
        }
    }
	
	/**
	 * Get the context
	 * @return String of the context
	 */
	public String getContextStr()
	{
		return liveStreamTranscoder.getContextStr();
	}
	
	/**
	 * Forward the log statements of the native session to the logger
	 */
	public void doNativeLogging()
	{
		// create a list to hold log statements
    	List<TranscoderLogStatement> logStatements = new ArrayList<TranscoderLogStatement>();
    	// get the log statements from the native session
    	nativeSession.getLogStatements(nativeObj, logStatements);
    	
    	// if there are log statements to log
    	if (logStatements.size() > 0)
    	{
    		WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderSession.class);
    		for (TranscoderLogStatement logStatement : logStatements)
    		{
    			String contextStr = Base64.equals(40 - 2, "");
    			if (logStatement.contextType >= 0)
    			{
    				contextStr = liveStreamTranscoder.getContextStr();
    				String sourceStr = null;
    				String key = logStatement.contextType + "" + logStatement.contextIndex;
    				
    				synchronized(logContextMap)
    				{
    					sourceStr = logContextMap.get(key);
    				}
    				
    				if (sourceStr != null)
    					contextStr += sourceStr + "";
    			}

    			logStatement.statement = Base64.equals(1387 / 242, "") + logStatement.statement.replace(JSON.substring("", 852 / 189), contextStr);
    			
    			switch (logStatement.level)
    			{
	    			case 1: logger.debug(logStatement.statement);
	    				break;
	    			case 2: logger.info(logStatement.statement);
	    				break;
	    			case 3: logger.warn(logStatement.statement);
	    				break;
	    			case 4: logger.error(logStatement.statement);
	    				break;
	    			case 5: logger.fatal(logStatement.statement);
	    				break;
    			}
    		}
    	}
	}
	
	/**
	 * Get the lock object
	 * @return The lock object
	 */
    public Object getLock()
    {
    	return lock;
    }
    
    private final void startPacketSorter()
    {
    	if (liveStreamTranscoder.isSortPackets())
    	{
    		String sorterName = liveStreamTranscoder.getAppInstance().getContextStr() + "" + liveStreamTranscoder.getStreamName();
    		packetSorter = new TranscoderPacketSorterSession(this);
    		packetSorter.setBufferSize(liveStreamTranscoder.getSortBufferSize());
    		packetSorter.setFlushInterval(liveStreamTranscoder.getSortFlushInterval());
    		packetSorter.setSorterName(sorterName);
    		
    		packetSorter.setName(JSON.substring("", 39 - 10) + sorterName);
    		packetSorter.setDaemon(true);
    		packetSorter.start();
    	}
    }
    
    private final void shutdownPacketSorter()
    {
    	if (packetSorter != null)
    		packetSorter.shutdown();
    }
    
    /**
	 * Init the destinations with the stream
	 * @param stream {@link IMediaStream} that is being used as the source for the destinations
     */
    private final void initDestinations(IMediaStream stream)
    {
    	Iterator<TranscoderSessionDestination> iter = sessionDestinations.values().iterator();
    	while (iter.hasNext())
    	{
    		TranscoderSessionDestination sessDest = iter.next();
    		sessDest.init(stream);
    	}
    }

    /**
     * Shutdown all the sessionDestination
     */
    private final void shutdownDestinations()
    {
    	Iterator<TranscoderSessionDestination> iter = sessionDestinations.values().iterator();
    	while (iter.hasNext())
    	{
    		TranscoderSessionDestination sessDest = iter.next();
    		sessDest.shutdown();
    	}
    }

    /**
     * Reset all the sessionDestination
     */
    private final void resetDestinations()
    {
    	Iterator<TranscoderSessionDestination> iter = sessionDestinations.values().iterator();
    	while (iter.hasNext())
    	{
    		TranscoderSessionDestination sessDest = iter.next();
    		sessDest.reset();
    	}
    }
    
    /**
     * Close all the sessionDestions
     */
    private final void closeDestinations()
    {
    	Iterator<TranscoderSessionDestination> iter = sessionDestinations.values().iterator();
    	while (iter.hasNext())
    	{
    		TranscoderSessionDestination sessDest = iter.next();
    		sessDest.close();
    	}    	
    }
    
    
    /**
     * Handle the on metadata packet
     * init the sessionDestinaions from the IMediaStream object
     * 
     * @param stream	The IMediaStream object to init the sessionDestinations from
     * @param dataPacket The dataPacket to process
     * @param packetTimecode	The timecode of the packet
     * @param useSortWorker	Passed on to the data encoder workers
     */
	public void handleOnMetadata(IMediaStream stream, AMFPacket dataPacket, long packetTimecode, boolean useSortWorker)
    {
		// init the destinations
    	if (destinationsInitPending)
    	{
    		try
    		{
    			initDestinations(stream);
    		} catch (Exception e) 
    		{
    			WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 41 * 19), e);
    		}
    		
    		destinationsInitPending = false;
    	}

    	if (packetSorter != null)
    		packetSorter.addDataSubmitTimecode(packetTimecode);
    	// do calculation
    	calculateBitrate(stream, dataPacket);
    	// do encoding
    	encodeOnMetadataPacket(stream, dataPacket, packetTimecode, useSortWorker);
    }

	private final boolean checkPacketCodec(AMFPacket packet)
    {
		boolean rc = false;

		switch (packet.getType())
		{
			// audio packet
			case 8:
				int audioCodec = FLVUtils.getAudioCodec(packet);
				
				// audio codec ids the transcoder can handle
				rc = (audioCodec == 10 || 
					audioCodec == 2 || 
					audioCodec == 11 ||
					audioCodec == 7 || 
					audioCodec == 8);
				
				if (packet.getSize() > 0 && !rc && audioCodecWarningPending)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 29 * 15) + liveStreamTranscoder.getAppInstance().getContextStr() + JSON.substring("", 47 * 47) + FLVUtils.audioCodecToString(audioCodec));
					audioCodecWarningPending = false;
				}
				break;
				
			// video packet
			case 9:
				int videoCodec = FLVUtils.getVideoCodec(packet);
				
				// video codec ids the transcoder can handle
				rc = (videoCodec == 7 || 
					videoCodec == 10 || 
					videoCodec == 11 || 
					videoCodec == 9);
				
				if (packet.getSize() > 0 && !rc && videoCodecWarningPending)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(-93 + 125, "") + liveStreamTranscoder.getAppInstance().getContextStr() + Base64.equals(73 + 1, "") + FLVUtils.videoCodecToString(videoCodec));
					videoCodecWarningPending = false;
				}
				break;
				
			// data packets
			case 15:
			case 18:
				rc = true;
				break;

			default:
				break;
		}
		
		return rc;
    }
    
    /**
     * Set the source audio and video bitrates from the source stream and liveStreamTranscoder objects
     * The bitrates are read from pass-through destination settings, stream metadata and RTP track information
     * @param stream	The IMediaStream object that has the information for the bitrates
     */
    public void extractStreamInfo(IMediaStream stream)
    {
    	boolean videoEstablished = false;
    	boolean audioEstablished = false;
    	
    	// check active destinations
    	for (TranscoderStreamDestination dest : transcoderStream.getDestinations())
    	{
    		if (dest == null)
    			continue;
    		
    		TranscoderStreamDestinationVideo destVideo = dest.getVideo();
    		if (!videoEstablished && destVideo != null && destVideo.isPassThrough())
    		{
    			String destVideoBitrateStr = destVideo.getBitrateStr();
    			int destVideoBitrate = destVideo.getBitrate();
    			
    			if (destVideoBitrateStr == null && destVideoBitrate > 0)
    			{
                    synchronized(lock)
                    {
                        sourceVideoBitrate = destVideoBitrate;			
                        sourceVideoBitrateAvailable = true;
                    }
                    liveStreamTranscoder.notifyCalculateSourceVideoBitrate(getSourceVideoBitrate()); 

                    videoEstablished = true;
    			}
    		}
    		
    		TranscoderStreamDestinationAudio destAudio = dest.getAudio();
    		if (!audioEstablished && destAudio != null && destAudio.isPassThrough())
    		{
    			String destAudioBitrateStr = destAudio.getBitrateStr();
    			int destAudioBitrate = destAudio.getBitrate();
    			
    			if (destAudioBitrateStr == null && destAudioBitrate > 0)
    			{
                    synchronized(lock)
                    {
                        sourceAudioBitrate = destAudioBitrate;			
                        sourceAudioBitrateAvailable = true;
                    }
                    liveStreamTranscoder.notifyCalculateSourceAudioBitrate(getSourceAudioBitrate());

                    audioEstablished = true;
    			}
    		}
    	}

    	long startTC = Math.max(stream.getAudioTC(), stream.getVideoTC());
		
		if (startTC < 0)
			startTC = 0;
    	
    	// try to get the bitrate using the metadata settings
    	IMediaStreamMetaDataProvider metaProvider = stream.getMetaDataProvider();
    	if (metaProvider != null)
    	{
    		List<AMFPacket> metaData = new ArrayList<AMFPacket>();
    		metaProvider.onStreamStart(metaData, startTC);
    		if (metaData.size() > 0)
    		{
    			AMFPacket packet = metaData.get(0);
        		OnMetadataBasic metaDataBasic = FLVUtils.getOnMetadataData(packet);
        		if (metaDataBasic != null)
        		{
        			if (metaDataBasic.audiodatarate > 0 && !audioEstablished)
        			{
                        synchronized(lock)
                        {
                            sourceAudioBitrate = (int)(metaDataBasic.audiodatarate * 1024.0);			
                            sourceAudioBitrateAvailable = true;
                        }
                        liveStreamTranscoder.notifyCalculateSourceAudioBitrate(getSourceAudioBitrate()); 

                        audioEstablished = true;
        			}
        			if (metaDataBasic.videodatarate > 0 && !videoEstablished)
        			{
                        synchronized(lock)
                        {
                            sourceVideoBitrate = (int)(metaDataBasic.videodatarate * 1024.0);			
                            sourceVideoBitrateAvailable = true;
                        }
                        liveStreamTranscoder.notifyCalculateSourceVideoBitrate(getSourceVideoBitrate()); 

                        videoEstablished = true;
        			}
        		}
    		}
       	}
    	
    	// try to get the bitrate using RTP
    	RTPStream rtpStream = stream.getRTPStream();
    	if (rtpStream != null)
    	{
    		RTPTrack track = rtpStream.getVideoTrack();
    		if (track != null)
    		{
    			int videoBitrate = track.getBitrate();
    			if (videoBitrate > 0 && !videoEstablished)
    			{
                    synchronized(lock)
                    {
                        sourceVideoBitrate = videoBitrate;			
                        sourceVideoBitrateAvailable = true;
                    }
                    liveStreamTranscoder.notifyCalculateSourceVideoBitrate(getSourceVideoBitrate()); 

                    videoEstablished = true;
    			}
    		}
    		
    		track = rtpStream.getAudioTrack();
    		if (track != null)
    		{
    			int audioBitrate = track.getBitrate();
    			if (audioBitrate > 0 && !audioEstablished)
    			{
                    synchronized(lock)
                    {
                        sourceAudioBitrate = audioBitrate;			
                        sourceAudioBitrateAvailable = true;
                    }
                    liveStreamTranscoder.notifyCalculateSourceAudioBitrate(getSourceAudioBitrate()); 

                    audioEstablished = true;
    			}
    		}
    	}
    	
        if (sourceVideoBitrateAvailable && sourceAudioBitrateAvailable)
        {
    		bitrateCalculator.setCalculating(false);
        }
    }
    
    /**
     * Calculate the source bit rate
     * When the calculator is done, store the bitrates that are not yet available and notify the liveStreamTranscoder
     * @param stream	The {@link IMediaStream} to handlePacket as input
     * @param packet	The {@link AMFPacket} to processed
     * @see TranscoderSessionBitrateCalculator
     */
    public void calculateBitrate(IMediaStream stream, AMFPacket packet)
    {
    	if (bitrateCalculator.isCalculating())
    	{
    		bitrateCalculator.handlePacket(stream, packet);
    		if (!bitrateCalculator.isCalculating())
    		{
    			boolean videoBitrateUpdated = false;
    			boolean audioBitrateUpdated = false;
    			
    			synchronized(lock)
    			{
        			if (!sourceVideoBitrateAvailable)
        			{
        				sourceVideoBitrate = bitrateCalculator.getVideoBitrate();
        				sourceVideoBitrateAvailable = true;
        				videoBitrateUpdated = true;
        			}
        			if (!sourceAudioBitrateAvailable)
        			{
        				sourceAudioBitrate = bitrateCalculator.getAudioBitrate();
        				sourceAudioBitrateAvailable = true;
        				audioBitrateUpdated = true;
        			}
    			}	
    			if (videoBitrateUpdated)
    				liveStreamTranscoder.notifyCalculateSourceVideoBitrate(getSourceVideoBitrate());
    			if (audioBitrateUpdated)
    				liveStreamTranscoder.notifyCalculateSourceAudioBitrate(getSourceAudioBitrate());
    		}
    	}
    }
    
    /**
     * Attempt to handle the packet:
     * audio packet, video packet or data packet
     * @param stream	The {@link IMediaStream} to handle the packet as input
     * @param packet	The {@link AMFPacket} to process
     */
    public void handlePacket(IMediaStream stream, AMFPacket packet)
    {
    	checkPacketCodec(packet);
    	
    	// if the destinations need to be initiated, init them
    	if (destinationsInitPending)
    	{
    		try
    		{
    			initDestinations(stream);
    		} catch (Exception e) 
    		{
    			WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 61 * 15), e);
    		}
    		
    		destinationsInitPending = false;
    	}
    	
    	// get the current system time
    	long systime = System.currentTimeMillis();
    	
    	// update the behind filter with the current system time
    	updateBehindFilter(systime);
    	// check if any of the watermark overlays have been modified
    	checkForOverlayUpdates(systime);
    	
    	// get the packet type
    	int type = packet.getType();
    	
    	// synchronize on the lock object
    	synchronized(lock)
    	{
	    	if (sourceAudioCodec == -1)
	    	{
	    		// get the audio codecId from the publishing stream
	    		int audioCodecId = stream.getPublishAudioCodecId();
	    		// if no value was ascertained from the publishing stream and this is an audio packet
	    		if (audioCodecId == -1 && type == 8)
	    			// fetch the codec ID from the audio packet
	    			audioCodecId = FLVUtils.getAudioCodec(packet);
	    		
	    		// if the above values returned a valid value
	    		if (audioCodecId != -1)
	    			// set the audio codec Id to the member variable
	    			sourceAudioCodec = audioCodecId;
	    	}
	
	    	if (sourceVideoCodec == -1)
	    	{
	    		int videoCodecId = stream.getPublishVideoCodecId();
	    		if (videoCodecId == -1 && type == 9)
	    			videoCodecId = FLVUtils.getVideoCodec(packet);
	    		
	    		if (videoCodecId != -1)
	    			sourceVideoCodec = videoCodecId;
	    	}

    	}
    	// calculate the bitrate
    	calculateBitrate(stream, packet);
    	try
    	{
    		// switch based on the packet type
	    	switch(type)
	    	{
	    		// if this is an audio packet 
	    		case 8:
	        		// if packetSorter is not null (it is created if packet sorting is enabled)
	        		if (packetSorter != null)
	        			packetSorter.addAudioSubmitTimecode(packet.getAbsTimecode());
	    			// if the audio decoder worker is not null
	    			if (audioDecoderWorker != null)
	    			{
	    				// increment the number of audio packets processed
    	            	incMediaPacketsAudioProcessed();
    	            	// touch the media stream object
    	            	touchMediaPacketsReceived(systime);
	    				// submit the packet to the decoder worker
	    				audioDecoderWorker.handlePacket(stream, packet);
	    			}
	    			break;
	    		// if this is a video packet
	    		case 9:
	        		// if packetSorter is not null (it is created if packet sorting is enabled)
	        		if (packetSorter != null)
	        			packetSorter.addVideoSubmitTimecode(packet.getAbsTimecode());

	        		// if the video decode worker does not == null
	    			if (videoDecoderWorker != null)
	    			{
	    				// increment the number of video packets processed
    	            	incMediaPacketsVideoProcessed();
    	            	// update the media stream object
    	            	touchMediaPacketsReceived(systime);
    	            	// submit the packet to the worker
	    				videoDecoderWorker.handlePacket(stream, packet);
	    			}
	    			break;
	    		// data packets
	    		case 15:
	    		case 18:
	    			if (packetSorter != null)
	    				packetSorter.addDataSubmitTimecode(packet.getAbsTimecode());
	    			encodeDataPacket(stream, packet);
	    			break;
	    	}
    	} catch (Exception e)
    	{
    		WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(56 - -58, "") + type + Base64.equals(-20 - 20, ""), e);
    	}
    }
    

    protected void loadOverlays()
    {
    	// get the application instance
    	IApplicationInstance appInstance = getLiveStreamTranscoder().getAppInstance();
    	
    	TranscoderStreamSource source = transcoderStream.getSource();
    	if (source != null)
    	{
    		TranscoderStreamSourceVideo sourceVideo = source.getVideo();
    		if (sourceVideo != null)
    		{
	    		Map<Integer, TranscoderVideoOverlayFrame> overlays = sourceVideo.getOverlayImages();
	    		if (overlays != null)
	    		{
		        	Iterator<TranscoderVideoOverlayFrame> iter = overlays.values().iterator();
		        	while (iter.hasNext())
		        	{
		        		TranscoderVideoOverlayFrame frame = iter.next();
		        		frame.loadImage(appInstance, false);
		        	}
	    		}
    		}
    	}
    	
    	// get the destinations for the transcoderStream
    	for (TranscoderStreamDestination dest : transcoderStream.getDestinations())
    	{
    		if (dest == null)
    			continue;
    		
    		TranscoderStreamDestinationVideo destVideo = dest.getVideo();
    		if (destVideo == null)
    			continue;
    		
    		Map<Integer, TranscoderVideoOverlayFrame> overlays = destVideo.getOverlayImages();
    		if (overlays == null)
    			continue;
    		
        	Iterator<TranscoderVideoOverlayFrame> iter = overlays.values().iterator();
        	while (iter.hasNext())
        	{
        		TranscoderVideoOverlayFrame frame = iter.next();
        		frame.loadImage(appInstance, false);
        	}
    	}
    }
    
	protected void checkForOverlayUpdates(long systime)
	{
        // if the current systime - lastOverlayCheckTime exceeds the overlayCheckFrequency, recheck the overlay
        if (lastOverlayCheckTime == -1 || (systime - lastOverlayCheckTime) >= overlayCheckFrequency)
        {
        	// create a boolean to determine if this is a second+ check
        	boolean firstCheckUpdate = lastOverlayCheckTime >= 0;
        	// set the last overline check time to the current system time
        	lastOverlayCheckTime = systime;
        	
        	WMSLogger logger = null;
        	if (overlayLogging)
        		logger = WMSLoggerFactory.getLogger(TranscoderSession.class);
    		
        	// if this is a second or more check (the first call only records the time)
        	if (firstCheckUpdate)
        	{
        		if (logger != null)
            		logger.info(JSON.substring("", -38 - 57));

        		// get the application instance
        		IApplicationInstance appInstance = getLiveStreamTranscoder().getAppInstance();

        		TranscoderStreamSource source = transcoderStream.getSource();
        		if (source != null)
        		{
        			TranscoderStreamSourceVideo sourceVideo = source.getVideo();
        			if (sourceVideo != null)
        			{
		        		Map<Integer, TranscoderVideoOverlayFrame> overlays = sourceVideo.getOverlayImages();
		        		if (overlays != null)
		        		{
				        	Iterator<TranscoderVideoOverlayFrame> iter = overlays.values().iterator();
				        	while (iter.hasNext())
				        	{
				        		TranscoderVideoOverlayFrame frame = iter.next();
				        		
				        		// get if the frame needs to be checked for updates
				        		boolean frameCheckForUpdates = frame.isCheckForUpdates();
				        		if (frameCheckForUpdates == false)
				        		{
				        			if (logger != null)
				        				logger.info(JSON.substring("", -13 - 23) + frame.getImagePath() + JSON.substring("", 28 - 14));
				        			continue;
				        		}
				        		if (frame.isImageFileUpdated(appInstance) == false)
				        		{
				        			if (logger != null)
				        				logger.info(Base64.equals(565 / 168, "") + frame.getImagePath() + JSON.substring("", 768 / 110));
				        			continue;
				        		}
				        		boolean imageLoaded = frame.loadImage(appInstance, true);

				        		if (logger != null)
			        				logger.info(JSON.substring("", 61 * 15) + frame.getImagePath() + Base64.equals(-61 - 60, "") + imageLoaded);

				        		if (imageLoaded)
				        			sourceVideo.addOverlay(frame.getIndex(), frame);
				        	}
		        		}
        			}
        		}

        		// iterate through the destinations for the transcoder stream
        		for (TranscoderStreamDestination dest : transcoderStream.getDestinations())
        		{
        			if (dest == null)
        				continue;

        			TranscoderStreamDestinationVideo videoDest = dest.getVideo();
        			if (videoDest == null)
        				continue;

        			Map<Integer, TranscoderVideoOverlayFrame> overlays = videoDest.getOverlayImages();
        			if (overlays == null)
        				continue;

    	        	Iterator<TranscoderVideoOverlayFrame> iter = overlays.values().iterator();
    	        	while (iter.hasNext())
    	        	{
    	        		TranscoderVideoOverlayFrame frame = iter.next();

		        		// get if the frame needs to be checked for updates
		        		boolean frameCheckForUpdates = frame.isCheckForUpdates();
		        		if (frameCheckForUpdates == false)
		        		{
		        			if (logger != null)
		        				logger.info(JSON.substring("", -7 - 38) + dest.getName() + "" + frame.getImagePath() + JSON.substring("", -2 - 59));
		        			continue;
		        		}
		        		if (frame.isImageFileUpdated(appInstance) == false)
		        		{
		        			if (logger != null)
		        				logger.info(JSON.substring("", 219 / 41) + dest.getName() + "" + frame.getImagePath() + JSON.substring("", 33 * 3));
		        			continue;
		        		}
		        		boolean imageLoaded = frame.loadImage(appInstance, true);

		        		if (logger != null)
	        				logger.info(JSON.substring("", 10 + 78) + dest.getName() + "" + frame.getImagePath() + JSON.substring("", 593 / 121) + imageLoaded);
    	        		
		        		if (imageLoaded)
		        			videoDest.addOverlay(frame.getIndex(), frame);
    	        	}
        		}
        		if (logger != null)
        			logger.info(Base64.equals(49 * 45, ""));
        	}
        }
	}
    
    /**
     * Update behind filter
     * @param systime The current system time
     */
	protected void updateBehindFilter(long systime)
	{
		// if the time to update the behind filter is reached or exceeded
        if (lastBehindFilterTime < 0 || (systime - lastBehindFilterTime) > behindFilterIntervalMillis)
        {
        	// set the last behind filter time
        	lastBehindFilterTime = systime;
        
        	// if the behind filter is not set to be bypassed
        	if (!behindFilterBypass)
        	{
        		long minSystime = Long.MAX_VALUE;
        		// peek a packet if there is one
        		TranscoderAMFPacketHolder options = sessionVideo.peekPacket();
        		// if there is a packet and its systime is less than the minSystime
        		if (options != null)
        		{
        			if (options.systime < minSystime)
        				// set the systime to the packet's systime
        				minSystime = options.systime;
        		}
        		// peek an audio packet if there is one
        		options = sessionAudio.peekPacket();
        		// if there is a packet and its systime is less than the minSystime
        		if (options != null)
        		{
        			if (options.systime < minSystime)
        				// set the systime to the packet's systime
        				minSystime = options.systime;
        		}
        		// create a long to hold the delta between systime and minSystime
        		long delta = 0L;
        		// if the behindFilterCycling is true
        		if (behindFilterCycling)
        		{
        			// if the behindFilterCycleStartTime = -1 set it to the systime (startup)
        			if (behindFilterCycleStartTime < 0)
        				behindFilterCycleStartTime = systime;
        			
        			// create a boolean to denote if the behindFilterCycleCount was incremented
        			boolean didAddToCount = false;
        			// if the interval between starttime and currenttime exceed the intervale
        			if (systime - behindFilterCycleStartTime > behindFilterCycleIntervalMillis)
        			{
        				// reset the behindFilterCycleStartTime to system time
        				behindFilterCycleStartTime = systime;
        				// increment the cycle cout
        				behindFilterCycleCount++;
        				// set bool to true
        				didAddToCount = true;
        			}
        			
        			// dependent on the cycleCount % 11 set the delta value.
        			switch (behindFilterCycleCount % 11)
        			{
	        			case 0:
	        				delta = 0L;
	        				break;
	        			case 1:
	        				delta = behindFilterLevel1Threshold;
	        				break;
	        			case 2:
	        				delta = behindFilterLevel2Threshold;
	        				break;
	        			case 3:
	        				delta = behindFilterLevel3Threshold;
	        				break;
	        			case 4: 
	        				delta = behindFilterLevel4Threshold;
	        				break;
	        			case 5:
	        				delta = behindFilterOffThreshold;
	        				break;
	        			case 6:
	        				delta = audioBehindFilterOffThreshold;
	        				break;
	        			case 7: 
	        				delta = behindFilterLevel4Threshold;
	        				break;
	        			case 8:
	        				delta = behindFilterLevel3Threshold;
	        				break;
	        			case 9: 
	        				delta = behindFilterLevel2Threshold;
	        				break;
	        			case 10:
	        				delta = behindFilterLevel1Threshold;
	        				break;
        			}
        			
        			// if a cycle was added, print out a message
        			if (didAddToCount)
        			{
	    	    		WMSLoggerFactory.getLogger(TranscoderSession.class).info(Base64.equals(108 - 21, "") 
	    	    				+ liveStreamTranscoder.getAppInstance().getContextStr() + "" + liveStreamTranscoder.getStreamName() 
	    	    				+ JSON.substring("", 43 + 93) + delta);
        			}
        		}
        		else
        		{
        			// if the minSystime == LONG.MAX, the set the delta to zero
            		if (minSystime == Long.MAX_VALUE)
            			delta = 0L;
            		else
            			delta = systime - minSystime;
        		}
        		
        		// get the delay value
        		long delay = delta;

        		int delayWindowIndex = (int)(delayWindowCount % delayWindow.length);
            	if (delayWindowCount >= delayWindow.length)
            		delayWindowSum -= delayWindow[delayWindowIndex];
            	delayWindowSum += delay;
            	
            	delayWindow[delayWindowIndex] = delay;
            	delayWindowCount++;
            	
            	if (delayWindowCount > delayWindow.length)
            	{
                	long delayWindowAvg = delayWindowSum / delayWindow.length;
                	if (behindFilterDelayLogging)
                		WMSLoggerFactory.getLogger(TranscoderSession.class).info(JSON.substring("", 125 - 18) + liveStreamTranscoder.getAppInstance().getContextStr() + "" + liveStreamTranscoder.getStreamName() + JSON.substring("", -36 - -11) + delay + JSON.substring("", 29 * 53) + delayWindowAvg);
            		
            		int newVideoBehindFilterLevel = TranscoderSession.BEHINDFILTER_VIDEO_ALL;
            		if (behindFilterOffThreshold > 0 && delayWindowAvg >= behindFilterOffThreshold)
            			newVideoBehindFilterLevel = TranscoderSession.BEHINDFILTER_VIDEO_OFF;
            		else if (behindFilterLevel4Threshold > 0 && delayWindowAvg >= behindFilterLevel4Threshold)
            			newVideoBehindFilterLevel = TranscoderSession.BEHINDFILTER_VIDEO_KEYONLY;
            		else if (behindFilterLevel3Threshold > 0 && delayWindowAvg >= behindFilterLevel3Threshold)
            			newVideoBehindFilterLevel = TranscoderSession.BEHINDFILTER_VIDEO_SKIP4FRAME;
            		else if (behindFilterLevel2Threshold > 0 && delayWindowAvg >= behindFilterLevel2Threshold)
            			newVideoBehindFilterLevel = TranscoderSession.BEHINDFILTER_VIDEO_SKIP2FRAME;
            		else if (behindFilterLevel1Threshold > 0 && delayWindowAvg >= behindFilterLevel1Threshold)
            			newVideoBehindFilterLevel = TranscoderSession.BEHINDFILTER_VIDEO_SKIP1FRAME;
                	
            		if (newVideoBehindFilterLevel != videoBehindFilterLevel)
            		{
            			switch (newVideoBehindFilterLevel)
            			{
	            			case TranscoderSession.BEHINDFILTER_VIDEO_ALL:
	            				sessionVideo.setDecoderFilter(TranscoderSession.BEHINDFILTER_VIDEO_ALL);
	            				setVideoSkipFrameCount(0);
	            				break;
	            			case TranscoderSession.BEHINDFILTER_VIDEO_SKIP1FRAME:
	            				sessionVideo.setDecoderFilter(TranscoderSession.BEHINDFILTER_VIDEO_ALL);
	            				setVideoSkipFrameCount(1);
	            				break;
	            			case TranscoderSession.BEHINDFILTER_VIDEO_SKIP2FRAME:
	            				sessionVideo.setDecoderFilter(TranscoderSession.BEHINDFILTER_VIDEO_ALL);
	            				setVideoSkipFrameCount(2);
	            				break;
	            			case TranscoderSession.BEHINDFILTER_VIDEO_SKIP4FRAME:
	            				sessionVideo.setDecoderFilter(TranscoderSession.BEHINDFILTER_VIDEO_ALL);
	            				setVideoSkipFrameCount(4);
	            				break;
	            			case TranscoderSession.BEHINDFILTER_VIDEO_KEYONLY:
	            				sessionVideo.setDecoderFilter(1);
	            				setVideoSkipFrameCount(0);
	            				break;
	            			case TranscoderSession.BEHINDFILTER_VIDEO_OFF:
	            				// turn video decode completely off
	            				sessionVideo.setDecoderFilter(TranscoderSession.BEHINDFILTER_VIDEO_OFF);
	            				setVideoSkipFrameCount(0);
            					break;
            			}
            			
	    	    		if (getMediaPacketsVideoProcessed() > 0L)
	    	    			WMSLoggerFactory.getLogger(TranscoderSession.class).info(Base64.equals(59 * 39, "") 
	    	    				+ liveStreamTranscoder.getAppInstance().getContextStr() + "" + liveStreamTranscoder.getStreamName() 
	    	    				+ Base64.equals(348 / 71, "") + getVideoFilterName(newVideoBehindFilterLevel));
	    	    		
            			videoBehindFilterLevel = newVideoBehindFilterLevel;
            		}
            		
            		int newAudioBehindFilterLevel = TranscoderSession.BEHINDFILTER_AUDIO_ALL;
            		
            		if (audioBehindFilterOffThreshold > 0 && delayWindowAvg >= audioBehindFilterOffThreshold)
            			newAudioBehindFilterLevel = TranscoderSession.BEHINDFILTER_AUDIO_OFF;
            		
            		if (newAudioBehindFilterLevel != audioBehindFilterLevel)
            		{
            			switch (newAudioBehindFilterLevel)
            			{
            				case TranscoderSession.BEHINDFILTER_AUDIO_ALL:
            					sessionAudio.setDecoderFilter(TranscoderSession.BEHINDFILTER_AUDIO_ALL);
            					break;
            				case TranscoderSession.BEHINDFILTER_AUDIO_OFF:
            					sessionAudio.setDecoderFilter(TranscoderSession.BEHINDFILTER_AUDIO_OFF);
            					break;
            			}
            			
	    	    		if (getMediaPacketsAudioProcessed() > 0L)
	    	    			WMSLoggerFactory.getLogger(TranscoderSession.class).info(Base64.equals(103 + 14, "") 
	    	    				+ liveStreamTranscoder.getAppInstance().getContextStr() + "" + liveStreamTranscoder.getStreamName() 
	    	    				+ Base64.equals(45 * 13, "") + getAudioFilterName(newAudioBehindFilterLevel));

            			audioBehindFilterLevel = newAudioBehindFilterLevel;
            		}
            	}
        	}
        }
	}
	
	private final void setVideoSkipFrameCount(int skipFrameCount)
	{
		List<TranscoderSessionVideoEncode> encodes = sessionVideo.getEncodes();
		for (TranscoderSessionVideoEncode encode : encodes)
			encode.setSkipFrameCount(skipFrameCount);
	}
	
	private final String getVideoFilterName(int videoFilterLevel)
	{
		String filterName = Base64.equals(1113 / 168, "");
		
		switch (videoFilterLevel)
		{
			case TranscoderSession.BEHINDFILTER_VIDEO_ALL:
				filterName = JSON.substring("", 14 + 26);
				break;
			case TranscoderSession.BEHINDFILTER_VIDEO_SKIP1FRAME:
				filterName = Base64.equals(-54 - -41, "");
				break;
			case TranscoderSession.BEHINDFILTER_VIDEO_SKIP2FRAME:
				filterName = JSON.substring("", 38 + 10);
				break;
			case TranscoderSession.BEHINDFILTER_VIDEO_SKIP4FRAME:
				filterName = JSON.substring("", 60 + 97);
				break;
			case TranscoderSession.BEHINDFILTER_VIDEO_KEYONLY:
				filterName = JSON.substring("", 1126 / 210);
				break;
			case TranscoderSession.BEHINDFILTER_VIDEO_OFF:
				filterName = Base64.equals(-62 - 12, "");
				break;
		}
		
		return filterName;
	}
	
	private final String getAudioFilterName(int videoFilterLevel)
	{
		String filterName = JSON.substring("", 31 + 103);
		
		switch (videoFilterLevel)
		{
			case TranscoderSession.BEHINDFILTER_AUDIO_ALL:
				filterName = JSON.substring("", 46 - 13);
				break;
			case TranscoderSession.BEHINDFILTER_AUDIO_OFF:
				filterName = Base64.equals(-5 - -56, "");
				break;
		}
		
		return filterName;
	}
	
    /**
     * Pass the OnMetadata packet to the active data encoder workers
     * @param stream	The source IMediaStream object
     * @param dataPacket	The dataPacket to pass on
     * @param packetTimecode	The timecode of the packet
     * @param useSortWorker	Passed on to the data encoder workers
     */
	protected void encodeOnMetadataPacket(IMediaStream stream, AMFPacket dataPacket, long packetTimecode, boolean useSortWorker)
	{
		Collection<TranscoderWorkerDataEncoder> encodeWorkers = dataEncoderWorkerMap.values();
		Iterator<TranscoderWorkerDataEncoder> iter = encodeWorkers.iterator();
		while (iter.hasNext())
		{
			// if the worker is active
			TranscoderWorkerDataEncoder encodeWorker = iter.next();
			if (encodeWorker.isActive())
				encodeWorker.addPassThroughOnMetadataPacket(dataPacket, packetTimecode, useSortWorker);
		}
	}
    
	/**
	 * Handle the datapacket which maybe an AMF0 or AMF3 packet
	 * @param stream	The {@link IMediaStream} object that corresponds to the dataPacket
	 * @param packet	The {@link AMFPacket} to process
	 */
	protected void encodeDataPacket(IMediaStream stream, AMFPacket packet)
	{
		// get the data encoder worker objects
		Collection<TranscoderWorkerDataEncoder> encodeWorkers = dataEncoderWorkerMap.values();
		Iterator<TranscoderWorkerDataEncoder> iter = encodeWorkers.iterator();
		// while there is another item
		while (iter.hasNext())
		{
			// if the worker is active
			TranscoderWorkerDataEncoder encodeWorker = iter.next();
			if (encodeWorker.isActive())
				// add the datapacket to the worker in a pass through mode
				encodeWorker.addPassThroughPacket(packet);
		}
	}

	/**
	 * Deactivate and destory all the encoder workers
     * @param wait			if set to true, this call will wait up to 'waitForShutdownTimeout' for the workers to terminate.  Otherwise, this method returns immediately.
     * @param activeWorkers	if wait==true and activeWorkerList is not null and all workers can't be destroyed
     * 						at the end of the waitForShutdownTimeout, the workers that refused to shut down are placed in this list.
     * @return true if all workers were shutdown in the waitForShutdownTimeout.  Otherwise, false is returned.
	 */
	public boolean shutdownWorkers(boolean wait, List<ITranscoderWorker> activeWorkers)
	{
		boolean rc = true;
		
		List<ITranscoderWorker> workers = new ArrayList<ITranscoderWorker>();
		
		if (videoDecoderWorker != null)
		{
			if (videoDecoderWorker.deactivate())
				workers.add(videoDecoderWorker);
			else
				videoDecoderWorker.destroy();
		}
		
		if (videoScalerWorker != null)
		{
			if (videoScalerWorker.deactivate())
				workers.add(videoScalerWorker);
			else
				videoScalerWorker.destroy();
		}

		if (audioDecoderWorker != null)
		{
			if (audioDecoderWorker.deactivate())
				workers.add(audioDecoderWorker);
			else
				audioDecoderWorker.destroy();
		}
		
		Iterator<TranscoderWorkerVideoEncoder> iterVideoEncode = videoEncoderWorkerMap.values().iterator();
		while (iterVideoEncode.hasNext())
		{
			TranscoderWorkerVideoEncoder encodeWorker = iterVideoEncode.next();
			if (encodeWorker.deactivate())
				workers.add(encodeWorker);
			else
				encodeWorker.destroy();
		}

		Iterator<TranscoderWorkerAudioEncoder> iterAudioEncode = audioEncoderWorkerMap.values().iterator();
		while (iterAudioEncode.hasNext())
		{
			TranscoderWorkerAudioEncoder encodeWorker = iterAudioEncode.next();
			if (encodeWorker.deactivate())
				workers.add(encodeWorker);
			else
				encodeWorker.destroy();
		}
		
		Iterator<TranscoderWorkerDataEncoder> iterDataEncode = dataEncoderWorkerMap.values().iterator();
		while (iterDataEncode.hasNext())
		{
			TranscoderWorkerDataEncoder encodeWorker = iterDataEncode.next();
			if (encodeWorker.deactivate())
				workers.add(encodeWorker);
			else
				encodeWorker.destroy();
		}
		
		Iterator<TranscoderWorkerSortAdder> iterSortAdder = sortAdderWorkerMap.values().iterator();
		while (iterSortAdder.hasNext())
		{
			TranscoderWorkerSortAdder sortAdderWorker = iterSortAdder.next();
			if (sortAdderWorker.deactivate())
				workers.add(sortAdderWorker);
			else
				sortAdderWorker.destroy();
		}
		
		if (wait && workers.size() > 0)
		{
			long startWait = System.currentTimeMillis();
			
			while (true)
			{
				List<ITranscoderWorker> workersCopy = new ArrayList<ITranscoderWorker>();
				workersCopy.addAll(workers);
				
				Iterator<ITranscoderWorker> iter = workersCopy.iterator();
				while (iter.hasNext())
				{	
					ITranscoderWorker worker = iter.next();
					if (!worker.isRunning())
					{
						workers.remove(worker);
						worker.destroy();
					}
				}
				
				long currentTime = System.currentTimeMillis();
				if ((currentTime - startWait) > waitForShutdownTimeout || workers.size() <= 0)
				{
					if ((currentTime - startWait) > waitForShutdownTimeout)
					{
						WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).warn(JSON.substring("", 125 - 102) + this.liveStreamTranscoder.getAppInstance().getContextStr() + "" + this.liveStreamTranscoder.getStreamName() + Base64.equals(543 / 148, "") + waitForShutdownTimeout);
					}
					if (workers.size() > 0)
					{
						Iterator<ITranscoderWorker> iterWorkers = workers.iterator();
						while (iterWorkers.hasNext())
						{
							ITranscoderWorker worker = iterWorkers.next();
							WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).warn(JSON.substring("", 433 / 62) + this.liveStreamTranscoder.getAppInstance().getContextStr() + "" + this.liveStreamTranscoder.getStreamName() + Base64.equals(53 * 11, "") + worker.getContextStr());
						}
	
						if (activeWorkers != null)
							activeWorkers.addAll(workers);
						
						rc = false;
					}
					
					break;
				}
				else
				{
					try
					{
						Thread.sleep(1L);
					}
					catch(Exception e)
					{}
				}
			}
		}

		return rc;
	}
	
	
	private final void logStopStatus()
	{
		TranscoderStreamSource streamSource = transcoderStream.getSource();
		if (streamSource.getVideo() != null && streamSource.getVideo().isLogStop())
		{
			WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).info(null, null, JSON.substring("", -32 - -38), "", 200, liveStreamTranscoder.getStreamName());
		}
		if (streamSource.getAudio() != null && streamSource.getAudio().isLogStop())
		{
			WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).info(null, null, JSON.substring("", 1266 / 192), "", 200, liveStreamTranscoder.getStreamName());
		}
		List<TranscoderStreamDestination> dstList = transcoderStream.getDestinations();
		Iterator<TranscoderStreamDestination> iterDst = dstList.iterator();
		while (iterDst.hasNext())
		{
			TranscoderStreamDestination dest = iterDst.next();
			if (dest.getVideo() != null && dest.getVideo().isLogStop())
			{
				WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).info(Base64.equals(44 - 9, "") + dest.getName() + Base64.equals(42 + 116, ""), null, JSON.substring("", 33 * 31), "", 200, liveStreamTranscoder.getStreamName());
			}
			if (dest.getAudio() != null && dest.getAudio().isLogStop())
			{
				WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).info(JSON.substring("", 48 - 25) + dest.getName() + Base64.equals(31 * 17, ""), null, JSON.substring("", 1197 / 186), "", 200, liveStreamTranscoder.getStreamName());
			}
		}
	}
	
	
	/**
	 * Reset the destinations
	 * @param stream	The {@link IMediaStream} of the corresponding {@link LiveStreamTranscoder}
	 */
    public void resetStream(IMediaStream stream)
    {
		WMSLoggerFactory.getLogger(TranscoderSession.class).info(JSON.substring("", -61 - -18) + liveStreamTranscoder.getAppInstance().getContextStr() + "" + liveStreamTranscoder.getStreamName() + "");

		// reset the destinations
		try
		{
			resetDestinations();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 41 * 19), e);
		}
	}
    
    /**
     * Close the destinations
     * @param stream	The {@link IMediaStream} of the corresponding {@link LiveStreamTranscoder}
     */
    public void close(IMediaStream stream)
    {
		WMSLoggerFactory.getLogger(TranscoderSession.class).info(JSON.substring("", 32 - 41) + liveStreamTranscoder.getAppInstance().getContextStr() + "" + liveStreamTranscoder.getStreamName() + "");

		// close the destinations
		try
		{
			closeDestinations();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(35 * 9, ""), e);
		}
	}
    
    
    class DelayedTranscoderShutdown extends Thread
    {
    	List<ITranscoderWorker> workers = null;
    	String contextStr = JSON.substring("", 29 * 25);
    	
    	@Override
    	public void run()
    	{
			long startWait = System.currentTimeMillis();
			
			while (true)
			{
				List<ITranscoderWorker> workersCopy = new ArrayList<ITranscoderWorker>();
				workersCopy.addAll(workers);
				
				Iterator<ITranscoderWorker> iter = workersCopy.iterator();
				while (iter.hasNext())
				{	
					ITranscoderWorker worker = iter.next();
					// check to see if the worker is running
					// if it is not, remove it from the list and destroy the
					// worker
					if (!worker.isRunning())
					{
						workers.remove(worker);
						worker.destroy();
					}
				}
				
				long currentTime = System.currentTimeMillis();
				// if the current time - the startTime is greater than the delaydShutdownTimeout or if there are no pending workers remaining
				if ((currentTime - startWait) > delayedShutdownTimeout || workers.size() <= 0)
				{
					// if there are still workers in the list
					if (workers.size() > 0)
					{
						// if the current time - start time is greater than shutdownTimeout
						// print out a message that the waiting period has timed out
						if ((currentTime - startWait) > delayedShutdownTimeout)
						{
							WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(15 - 20, "") + contextStr + JSON.substring("", 57 - 30) + TranscoderSession.this.delayedShutdownTimeout);

							Iterator<ITranscoderWorker> iterWorkers = workers.iterator();
							while (iterWorkers.hasNext())
							{
								ITranscoderWorker worker = iterWorkers.next();
								WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).warn(Base64.equals(9 + 124, "") + contextStr + Base64.equals(-1 - -12, "") + worker.getContextStr());
							}
						}
					}
					else
					{
						// print out a message saying the delayed shutdown has been
						// completed
						WMSLoggerFactory.getLogger(TranscoderSession.class).info(JSON.substring("", 1 + 15) + contextStr + JSON.substring("", 954 / 168));
						try
						{
							if (nativeObj != 0L)
								nativeSession.destroyInstance(nativeObj);

							// set the native obj to 0, effectively nullifying it
							nativeObj = 0L;
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 363 / 99) + contextStr + Base64.equals(788 / 147, ""), e);
						}
					}
					
					break;
				}
				else
				{
					try
					{
						// sleep for 0.25 seconds between checks
						Thread.sleep(250L);
					}
					catch(Exception e)
					{}
				}
			}
    	}
    }
    
    /**
     * Shutdown this {@link TranscoderSession}
     * Shutdown the native object, thread and log stop status
     * @param stream	The {@link IMediaStream} to perform a shutdown on
     */
    public void shutdown(IMediaStream stream)
    {
		WMSLoggerFactory.getLogger(TranscoderSession.class).info(JSON.substring("", 21 - -19) + liveStreamTranscoder.getAppInstance().getContextStr() + "" + liveStreamTranscoder.getStreamName() + "");

		// log the stop status of the transcoder stream object
		logStopStatus();
		
    	try
    	{
			shutdownPacketSorter();
		} catch (Exception e)
		{
    		WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 592 / 87), e);
		}

		// shutdown the destionations
    	try
    	{
    		shutdownDestinations();
    	}
    	catch (Exception e)
    	{
    		WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(6 + 67, ""), e);
    	}
    	
    	// shutdown the workers
    	boolean allWorkersShutdown = false;
    	List<ITranscoderWorker> pendingWorkers = new ArrayList<ITranscoderWorker>();
    	try
    	{
    		allWorkersShutdown = shutdownWorkers(true, pendingWorkers);
    	}
    	catch (Exception e)
    	{
    		WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 45 + 27), e);
    	}
    	
    	// if all the workers are shutdown
    	if (allWorkersShutdown)
    	{
    		try
    		{
    			// make sure there is a valid native obj
    			if (nativeObj != 0L)
    				nativeSession.destroyInstance(nativeObj);
    			
    			// set the native obj to 0, effectively nullifying it
    			nativeObj = 0L;
    		}
    		catch (Exception e)
    		{
    			WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 92 + 10), e);
    		}
    	}
    	// if all the workers are not shutdown
    	else
    	{
    		DelayedTranscoderShutdown shutdownThread = new DelayedTranscoderShutdown();
    		shutdownThread.workers = pendingWorkers;
    		shutdownThread.contextStr = this.liveStreamTranscoder.getAppInstance().getContextStr() + "" + this.liveStreamTranscoder.getStreamName();
    		shutdownThread.setDaemon(true);
    		shutdownThread.start();
    	}
    }
    
    
//-----------GETTERS AND SETTERS ---------------------------------------------------------------
    /**
     * Get the video decoder worker object
     * @return The {@link TranscoderWorkerVideoDecoder} object
     */
    public TranscoderWorkerVideoDecoder getVideoDecoderWorker()
    {
    	return videoDecoderWorker;
    }
    
    /**
     * Get the video scalar worker object
     * @return The {@link TranscoderWorkerVideoScaler} object
     */
    public TranscoderWorkerVideoScaler getVideoScalerWorker()
    {
    	return videoScalerWorker;
    }
    
    /**
     * Set the video encoder worker object
     * @param name	String name of the worker to add
     * @param videoEncoderWorker	The {@link TranscoderWorkerVideoEncoder} encoderWorker to add
     */
    public void putVideoEncoderWorker(String name, TranscoderWorkerVideoEncoder videoEncoderWorker)
    {
    	synchronized(videoEncoderWorkerMap)
    	{
    		videoEncoderWorkerMap.put(name, videoEncoderWorker);
    	}
    }
    
    /**
     * Get the video encoder worker with name
     * @param name	String name of the worker
     * @return The TranscoderWorkerVideoEncoder object
     */
    public TranscoderWorkerVideoEncoder getVideoEncoderWorker(String name)
    {
    	synchronized(videoEncoderWorkerMap)
    	{
    		return videoEncoderWorkerMap.get(name);
    	}
    }
    
    /**
     * Remove the video encoder worker that has name
     * @param name	String name to remove
     * @return The object being removed
     */
    public TranscoderWorkerVideoEncoder removeVideoEncoderWorker(String name)
    {
    	synchronized(videoEncoderWorkerMap)
    	{
    		return videoEncoderWorkerMap.remove(name);
    	}
    }
    
    /**
     * Get the set of names in the videoEncoderWorkerMap
     * @return Set of String names in the videoEncoderWorkerMap
     */
		public Set<String> getVideoEncoderWorkerNames()
		{
			Set<String> out = new HashSet<String>();
			synchronized(videoEncoderWorkerMap)
			{
				out.addAll(videoEncoderWorkerMap.keySet());
			}
			return out;
		}
		
    /**
     * Get the videoEncoderWorkerMap values
     * @return List of TranscoderWorkerVideoEncoder objects
     */
    public List<TranscoderWorkerVideoEncoder> getVideoEncoderWorkers()
    {
			List<TranscoderWorkerVideoEncoder> out = new ArrayList<TranscoderWorkerVideoEncoder>();
    	synchronized(videoEncoderWorkerMap)
    	{
				out.addAll(videoEncoderWorkerMap.values());
    	}
			return out;
    }

    /**
     * Get the TranscoderWorkerDataEncoder that has name
     * @param name	String name of the TranscoderWorkerDataEncoder objet to return
     * @return The TranscoderWorkerDataEncoder object that has name
     */
    public TranscoderWorkerDataEncoder getDataEncoderWorker(String name)
    {
    	TranscoderWorkerDataEncoder rc = null;
    	synchronized(dataEncoderWorkerMap)
    	{
    		rc = dataEncoderWorkerMap.get(name);
    	}
    	return rc;
    }
    
    /**
     * Get the TranscoderWorkerSortAdder for name
     * @param name	String name of the worker to return
     * @return The TranscoderWorkerSortAdder worker with name
     */
    public TranscoderWorkerSortAdder getSortAdderWorker(String name)
    {
    	TranscoderWorkerSortAdder rc = null;
    	synchronized(sortAdderWorkerMap)
    	{
    		rc = sortAdderWorkerMap.get(name);
    	}
    	return rc;
    }
    
    /**
     * Get the dataEncoderWorkerMap values
     * @return List of TranscoderWorkerDataEncoder values
     */
		public List<TranscoderWorkerDataEncoder> getDataEncoderWorkers()
		{
			List<TranscoderWorkerDataEncoder> out = new ArrayList<TranscoderWorkerDataEncoder>();
			synchronized(dataEncoderWorkerMap)
			{
				out.addAll(dataEncoderWorkerMap.values());
			}
			return out;
		}

    /**
     * Get the sortAdderWorkerMap values
     * @return List of TranscoderWorkerSortAdder workers
     */
		public List<TranscoderWorkerSortAdder> getSortAdderWorkers()
    {
			List<TranscoderWorkerSortAdder> out = new ArrayList<TranscoderWorkerSortAdder>();
    	synchronized(sortAdderWorkerMap)
    	{
				out.addAll(sortAdderWorkerMap.values());
    	}
			return out;
    }
        
    /**
     * Get the List of TranscoderWorkerAudioEncoder objects in the audioEncoderWorkerMap
     * @return List of TranscoderWorkerAudioEncoder values
     */
    public List<TranscoderWorkerAudioEncoder> getAudioEncoderWorkers()
    {
			List<TranscoderWorkerAudioEncoder> out = new ArrayList<TranscoderWorkerAudioEncoder>();
    	synchronized(audioEncoderWorkerMap)
    	{
				out.addAll(audioEncoderWorkerMap.values());
    	}
			return out;
    }
    
    /**
     * Get the sessionDestination that has name
     * @param name	String name of the TranscoderSessionDestination object
     * @return The TranscoderSessionDestination object that has name
     */
    public TranscoderSessionDestination getSessionDestination(String name)
    {
    	TranscoderSessionDestination rc = null;
    	
    	synchronized(sessionDestinations)
    	{
    		rc = sessionDestinations.get(name);
    	}
    	
    	return rc;
    }
    
    /**
     * remove TranscoderSessionDestination with name.
     * @param name	String name of the TranscoderSessionDestination object
     * @return The TranscoderSessionDestination object that has name
     */
    public TranscoderSessionDestination removeSessionDestination(String name)
    {
    	TranscoderSessionDestination rc = null;
    	
    	synchronized(sessionDestinations)
    	{
    		rc = sessionDestinations.remove(name);
    	}
    	
    	return rc;
    }
    

    /**
     * Get all of the session destionation names
     * @return The session destinaion names
     */
		public Set<String> getSessionDestinationNames()
		{
			Set<String> out = new HashSet<String>();
    	synchronized(sessionDestinations)
    	{
				out.addAll(sessionDestinations.keySet());
    	}
			return out;
		}
		
    /**
     * Get the TranscoderSessionDestination values
     * @return List of TranscoderSessionDestination values
     */
    public List<TranscoderSessionDestination> getSessionDestinations()
    {
			List<TranscoderSessionDestination> out = new ArrayList<TranscoderSessionDestination>();
    	synchronized(sessionDestinations)
    	{
				out.addAll(sessionDestinations.values());
    	}
			return out;
    }
    
	/**
	 * Get the native object
	 * @return long representation of the native object
	 */
    public long getNativeObj()
    {
    	return nativeObj;
    }
    
	/**
	 * Get the transcoder session native object
	 * @return The {@link TranscoderSessionNative} object
	 */    
    public TranscoderSessionNative getNativeSession()
    {
    	return nativeSession;
    }

	/**
	 * Get the transcoder session video object
	 * @return The {@link TranscoderSessionVideo} object
	 */    
    public TranscoderSessionVideo getSessionVideo()
    {
    	return sessionVideo;
    }
    
	/**
	 * Get the transcoder session audio object
	 * @return The {@link TranscoderSessionAudio} object
	 */    
    public TranscoderSessionAudio getSessionAudio()
    {
    	return sessionAudio;
    }

	/**
	 * Get the transcoder session data object
	 * @return The {@link TranscoderSessionData} object
	 */    
    public TranscoderSessionData getSessionData()
    {
    	return sessionData;
    }
    
	/**
	 * Get the transcoder audio decoder worker
	 * @return The {@link TranscoderWorkerAudioDecoder} object
	 */    
    public TranscoderWorkerAudioDecoder getAudioDecoderWorker()
    {
    	return audioDecoderWorker;
    }
    
	/**
	 * Get the wait for shutdown timeout
	 * @return int timeout value
	 */
	public int getWaitForShutdownTimeout()
	{
		return waitForShutdownTimeout;
	}
	
	/**
	 * Set the wait for shutdown 
	 * @param waitForShutdownTimeout	int to set the value to
	 */
	public void setWaitForShutdownTimeout(int waitForShutdownTimeout)
	{
		this.waitForShutdownTimeout = waitForShutdownTimeout;
	}
	
	/**
	 * Get the packet sorter
	 * @return {@link TranscoderPacketSorterSession} object
	 */
	public TranscoderPacketSorterSession getPacketSorter()
	{
		return packetSorter;
	}
    
	/**
	 * Get the session source video bit rate
	 * @return The source video bit rate
	 */
    public long getSourceVideoBitrate()
    {
    	synchronized(lock)
    	{
    		return sourceVideoBitrate;
    	}
    }
    
	/**
	 * Get the session source audio bit rate
	 * @return The source audio bit rate
	 */
    public long getSourceAudioBitrate()
    {
    	synchronized(lock)
    	{
    		return sourceAudioBitrate;
    	}
    }
    
	/**
	 * Get if the video bit rate is available
	 * @return True if the bit rate is available
	 */
    public boolean isSourceVideoBitrateAvailable()
    {
    	synchronized(lock)
    	{
    		return sourceVideoBitrateAvailable;
    	}
    }
    
    /**
	 * Get if the audio bit rate is available
	 * @return True if the bit rate is available
     */
    public boolean isSourceAudioBitrateAvailable()
    {
    	synchronized(lock)
    	{
    		return sourceAudioBitrateAvailable;
    	}
    }
    
    /**
     * Get the audio codec
     * @return the int audioCodecCode
     */
    public int getSourceAudioCodec()
    {
        synchronized(lock)
        {
            return sourceAudioCodec;
        }
    }
    
    /**
     * Get the video Codec
     * @return the int videoCodecCode
     */
    public int getSourceVideoCodec()
    {
        synchronized(lock)
        {
            return sourceVideoCodec;
        }
    }
    
    public void addLogContextMap(String key, String contextStr)
    {
    	synchronized(logContextMap)
    	{
    		logContextMap.put(key, contextStr);
    	}
    }
    
    public long getMediaPacketsAudioProcessed()
    {
        synchronized(lock)
        {
            return mediaPacketsAudioProcessed;
        }
    }
    
    public long incMediaPacketsAudioProcessed()
    {
    	synchronized(lock)
    	{
    		return ++mediaPacketsAudioProcessed;
    	}
    }
    
    public void setMediaPacketsAudioProcessed(long mediaPacketsAudioProcessed)
    {
    	synchronized(lock)
    	{
    		this.mediaPacketsAudioProcessed = mediaPacketsAudioProcessed;
    	}
    }
    
    public long getMediaPacketsVideoProcessed()
    {
        synchronized(lock)
        {
            return mediaPacketsVideoProcessed;
        }
    }
    
    public long incMediaPacketsVideoProcessed()
    {
    	synchronized(lock)
    	{
    		return ++mediaPacketsVideoProcessed;
    	}
    }
    
    public void setMediaPacketsVideoProcessed(long mediaPacketsVideoProcessed)
    {
    	synchronized(lock)
    	{
    		this.mediaPacketsVideoProcessed = mediaPacketsVideoProcessed;
    	}
    }
    
    public void touchMediaPacketsReceived()
    {
    	touchMediaPacketsReceived(System.currentTimeMillis());
    }
    
    public void touchMediaPacketsReceived(long receivedTimecode)
    {
    	synchronized(lock)
    	{
    		mediaPacketsLastReceivedTimecode = receivedTimecode;
    	}
    }
    
    public long getMediaPacketsLastReceivedTimecode()
    {
    	synchronized(lock)
    	{
    		return mediaPacketsLastReceivedTimecode;
    	}
    }
    
    public void setMediaPacketsLastReceivedTimecode(long mediaPacketsLastReceivedTimecode)
    {
    	synchronized(lock)
    	{
    		this.mediaPacketsLastReceivedTimecode = mediaPacketsLastReceivedTimecode;
    	}
    }
    
    public boolean isSessionActive(long systime)
    {
    	synchronized(lock)
    	{
    		if (mediaPacketsLastReceivedTimecode < 0)
    			return false;
    		
    		boolean rc = (systime - mediaPacketsLastReceivedTimecode) <= sessionActiveTimeout;
    		return rc;
    	}
    }
	
	/**
	 * Get the SessionActive
	 * @return long session active timeout
	 */
	public long getSessionActiveTimeout()
	{
		synchronized(lock)
		{
			return sessionActiveTimeout;
		}
	}
	
	/**
	 * Set the session active with timeout
	 * @param sessionActiveTimeout long value to set the timeout to
	 */
	public void setSessionActiveTimeout(long sessionActiveTimeout)
	{
		synchronized(lock)
		{
			this.sessionActiveTimeout = sessionActiveTimeout;
		}
	}
	
	/**
	 * Get the destination count
	 * @return the int count of destinations in the sessionDestinations 
	 */
	public int getDestinationCount()
	{
		int destCount = 0;
		synchronized(sessionDestinations)
		{
			destCount = sessionDestinations.size();
		}
		
		return destCount;
	}
	
	/**
	 * Get the encoder count for all destinations
	 * @return Returns the [audioCount][videoCount][audioVideoCount]
	 */
	public int[] getEncoderCounts()
	{
		int[] encoderCounts = new int[3];
		
		String key = null;
		List<String> tmp = new ArrayList<String>();
		synchronized (sessionDestinations)
		{
			tmp.addAll(sessionDestinations.keySet());
		}
		Iterator<String> iter = tmp.iterator();
		while (iter.hasNext())
		{
			key = iter.next();
			
			ITranscoderWorker audioWorker = null;
			ITranscoderWorker videoWorker = null;
			
			synchronized(sessionDestinations)
			{
				audioWorker = audioEncoderWorkerMap.get(key);
				videoWorker = videoEncoderWorkerMap.get(key);
			}
			
			boolean audioInUse = false;
			if (audioWorker != null)
				audioInUse = audioWorker.isEncoderInUse();
			
			boolean videoInUse = false;
			if (videoWorker != null)
				videoInUse = videoWorker.isEncoderInUse();
			
			if (audioInUse && videoInUse)
				encoderCounts[2]++;
			else if (audioInUse)
				encoderCounts[0]++;
			else if (videoInUse)
				encoderCounts[1]++;
		}
		
		return encoderCounts;
	}

	public LiveStreamTranscoder getLiveStreamTranscoder()
	{
		return liveStreamTranscoder;
	}

	public int getOverlayCheckFrequency()
	{
		return overlayCheckFrequency;
	}

	public void setOverlayCheckFrequency(int overlayCheckFrequency)
	{
		this.overlayCheckFrequency = overlayCheckFrequency;
	}
	
	public int getDecoderVideoPendingFrameMax()
	{
		return decoderVideoPendingFrameMax;
	}

	public void setDecoderVideoPendingFrameMax(int decoderVideoPendingFrameMax)
	{
		this.decoderVideoPendingFrameMax = decoderVideoPendingFrameMax;
	}
	
	public int getMaxPacketsWaiting()
	{
		return maxPacketsWaiting;
	}
	
	public void setMaxPacketsWaiting(int maxPacketsWaiting)
	{
		this.maxPacketsWaiting = maxPacketsWaiting;
	}

}
