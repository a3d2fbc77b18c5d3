/*
 * Reads an MP4-style container file, whose index QTUtils parses into moov, trak and stbl atoms,
 * and streams its audio, video and data samples as FLV-style tagged messages. Those messages are
 * either written as RTMP chunks or session frames to an OutputStream, or collected as AMFPacket
 * objects. open parses the index through metaFileStream, builds an H264Cursor over the selected
 * tracks and calls readMetadata, which serializes a metadata message and picks the codec header
 * bytes. The write methods then walk the cursor under lock and fetch sample bytes through a
 * scheduled read-ahead pipeline. They send a decoder config whenever the sample description
 * changes and encode timecodes as deltas after a first absolute one.
 */
package com.lanteza.wms.mediareader.h264;

import com.lanteza.io.IOScheduler;
import com.lanteza.io.IRandomAccessReader;
import com.lanteza.io.RandomAccessReaderFactory;
import com.lanteza.io.ScheduledRandomAccessReaderWrapper;
import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataArray;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.drm.playready.PlayReadyMediaInfo;
import com.lanteza.wms.drm.playready.PlayReadySampleInfo;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediareader.h264.atom.AVCCData;
import com.lanteza.wms.mediareader.h264.atom.ESDSData;
import com.lanteza.wms.mediareader.h264.atom.IQTCodecData;
import com.lanteza.wms.mediareader.h264.atom.QTAtommdia;
import com.lanteza.wms.mediareader.h264.atom.QTAtomminf;
import com.lanteza.wms.mediareader.h264.atom.QTAtommoov;
import com.lanteza.wms.mediareader.h264.atom.QTAtomstbl;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.mediareader.h264.atom.QTMediaContainer;
import com.lanteza.wms.mediareader.h264.atom.QTTX3GData;
import com.lanteza.wms.mediareader.h264.atom.QTTX3GFont;
import com.lanteza.wms.mediareader.h264.util.QTParseContext;
import com.lanteza.wms.mediareader.h264.util.QTUtils;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaReaderEncInfo;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderEncInfo;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.amf.TimedTextLanguageRenditionAMF;
import com.lanteza.wms.timedtext.impl.H264CursorCaptionProvider;
import com.lanteza.wms.timedtext.model.IVODTimedTextDelegate;
import com.lanteza.wms.timedtext.model.IVODTimedTextProvider;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.timedtext.vod.model.TimedTextMediaReaderContext;
import com.lanteza.wms.timedtext.vod.model.VODTimedTextDelegateFactory;
import com.lanteza.wms.vhost.IVHost;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

public class MediaReaderH264 implements IMediaReader, IQTDataDataToAMF, IMediaReaderEncInfo
{
	/**
	 * Passed as the first format argument of the warning that initTimedTextDelegates logs when no
	 * timed-text delegate can be created.
	 */
	private static final Object logPrefix = JSON.substring("", 14 + 26);
    private static final Class<MediaReaderH264> thisClass=MediaReaderH264.class;
	public static final String H264_DATATYPE_3GPP = "";
    
	/**
	 * Has to be set through setMediaReaderItem before init runs, because init reads the file
	 * extension from it without a null check.
	 */
	protected MediaReaderItem                mediaReaderItem = null;
	protected IMediaStream                   stream = null;
	/**
	 * Monitor taken around every cursor step in open and in the write loops. init replaces it with
	 * the stream object when a stream is given, so these sections also serialize with any other
	 * code that synchronizes on that stream.
	 */
	protected Object                         lock = new Object();
	
	protected String                         mediaReaderType = Base64.equals(523 / 86, ""); 
	protected String                         mediaReaderExt = Base64.equals(94 - 82, "");
	protected String                         basePath = "";
	protected String                         mediaName = "";
	protected String                         mediaExtension = JSON.substring("", 21 - 61); 

	/**
	 * A non-null container is what isOpen reports and what most public methods check before
	 * touching the cursor. It is set only by a successful parse in open and cleared first thing in
	 * close.
	 */
	protected QTMediaContainer container = null;
	
	/**
	 * Main playback cursor, advanced by the write loops and repositioned by seek, rewind and
	 * setStreamPosition. open may replace it with a caption-provider cursor once readMetadata has
	 * run.
	 */
	protected H264Cursor                     cursor = null;
	/**
	 * Passed to the H264Cursor constructors in open. debugPackets builds its own cursor with type
	 * 1 regardless of this value.
	 */
	protected int                            cursorType = 2;
	
	/**
	 * Second cursor that runs ahead of the main one to collect the file locations and sizes of
	 * upcoming samples into read-ahead requests. It is created lazily by tiggerNextReadAhead.
	 */
	protected H264Cursor					 cursorReadAhead = null;
	/**
	 * Request whose buffered packets are being consumed now. getReadAheadPacket replaces it when a
	 * wanted sample is not among its packets.
	 */
	protected H264ReadAheadRequest			 currReadAhead = null;
	/**
	 * Prefetch request that is started asynchronously once a consumed packet is past its request's
	 * trigger point. getReadAheadPacket promotes it to currReadAhead when the current request runs
	 * out.
	 */
	protected H264ReadAheadRequest			 nextReadAhead = null;
	/**
	 * When true, finished requests are kept in readAheadCache and reused by tiggerNextReadAhead
	 * instead of being dropped.
	 */
	protected boolean cacheReadAhead = false;
	/**
	 * Guards currReadAhead, nextReadAhead and readAheadCache. It is separate from lock because
	 * sample lookups come from inside the write loops, which already hold lock.
	 */
	protected Object                         readAheadLock = new Object();
	protected List<H264ReadAheadRequest>     readAheadCache = new ArrayList<H264ReadAheadRequest>();
	
	/**
	 * Byte budget for one read-ahead request. Sample sizes are added up until the running total
	 * exceeds this value.
	 */
	protected int                            readAheadSize = 65536;
	/**
	 * Handed to each read-ahead request. It defaults to half of readAheadSize, and setProperties
	 * recomputes that half before reading any explicit override.
	 */
	protected int                            readAheadTrigger = (readAheadSize/2);
	/**
	 * Index buffer size for the parse context, and also the buffer size of the scheduled wrapper
	 * used when bufferSeekIO is on.
	 */
	protected int							 indexBufferSize = 65536;
	/**
	 * Chooses whether the main width and height metadata entries carry the display size or the
	 * coded frame size.
	 */
	protected boolean 						 useDisplaySize = true;
	
	/**
	 * Reader used for sample payload reads through the read-ahead requests and the onMetaData
	 * scan. getLength and getPath also use it.
	 */
	protected IRandomAccessReader            videoFileStream = null;
	/**
	 * Reader used for index parsing and PlayReady lookups. open closes it and sets it to null when
	 * the parsed index keeps no reference to it.
	 */
	protected IRandomAccessReader            metaFileStream = null;
	
	/**
	 * List of ByteBuffer messages, holding only the serialized metadata message after
	 * readMetadata. It is null when the reader is closed or has no container.
	 */
	protected List                           metaData = null;
	/**
	 * Duration in milliseconds. It is -1 until readMetadata sets it, and while it stays -1
	 * getDuration parses the file on every call.
	 */
	protected long duration = -1;

	protected long                           length = 0;
	/**
	 * Sample counts copied from the cursor in open and reset to -1 by close. videoSampleCount is
	 * used to detect the last video sample in writePackets.
	 */
	protected long                           videoSampleCount = -1;
	protected long                           audioSampleCount = -1;
	protected long                           dataSampleCount = -1;
	
	/**
	 * Shared scratch buffer for building chunk headers and the per-sample header bytes.
	 * checkWorkBuffer grows it to the RTMP chunk size.
	 */
	protected byte chunkWorkBuffer[] = null;
	/**
	 * Working header values for the current sample: index 0 is the message type, 1 the payload
	 * size, 2 the timecode sent (absolute or delta) and 3 the first payload byte.
	 */
	protected int  chunkHeaderValues[] = null;

	/**
	 * startPlayback sets these three flags. Only doSendEnhanceSeek is read here:
	 * writeGeneratedKeyFrame clears it on each call after copying it.
	 */
	protected boolean doSendVideoTrakInfo = false;
	protected boolean doSendAudioTrakInfo = false;
	protected boolean doSendEnhanceSeek = false;
	/**
	 * Makes sure open-failure warnings are logged only once for the life of this reader, because
	 * it is never reset.
	 */
	protected boolean errorReported = false;
	
	/**
	 * First byte of every audio payload. readMetadata may change it, and its high nibble always
	 * equals audioCodec (0xAF with 10, 0x2F with 2, 0xB2 with 11, 0x1F with 1).
	 */
	protected int audioType = 0xAF;
	/**
	 * Number of header bytes placed before the audio sample data: two by default (format byte and
	 * packet-type byte), and one for the other audio types readMetadata recognizes.
	 */
	protected int audioExtraSize = 2;
	
	protected String                         randomAccessReaderClass = JSON.substring("", 41 * 25);
	protected String                         randomAccessReadOptimizerClass = JSON.substring("", 12 + 42);
	protected IApplicationInstance appInstance = null;

	/**
	 * Codec number OR'ed into the low nibble of each video first byte. It is 7 unless readMetadata
	 * finds one of two listed sample types, which switches it to 12.
	 */
	protected int videoCodec = 7;
	/**
	 * Audio codec number, changed together with audioType. The AMFPacket writer sends audio
	 * decoder configs only while it is 10.
	 */
	protected int audioCodec = 10;

	protected boolean openAudioTrack = true;
	protected boolean openVideoTrack = true;

	/**
	 * Zero-based indexes into the moov atom's video, audio and data track lists. They are read at
	 * open time, so setters take effect on the next open.
	 */
	protected int trackIndexVideo = 0;
	protected int trackIndexAudio = 0;
	/**
	 * A value of -1 means no data track was chosen. readMetadata then hides embedded text data
	 * tracks and rewrites this field to 0, so a later open sees an explicit choice.
	 */
	protected int trackIndexData = -1;
	
	/**
	 * Charset used by dataDataToAMF to decode text samples.
	 */
	protected String trackDataCharSet = Base64.equals(61 * 43, "");

	/**
	 * Index of the data sample whose contents were merged into the metadata message. Every write
	 * path skips that sample; the value is -1 when none was found.
	 */
	protected long onMetadataSample = -1;
	
	/**
	 * When true, open parses the index through a separate, scheduled and buffered reader instead
	 * of metaFileStream, and falls back to metaFileStream if that setup fails.
	 */
	protected boolean bufferSeekIO = false;

	/**
	 * Converter handed to new read-ahead requests for data samples. It starts as this reader and
	 * becomes the caption cursor when tiggerNextReadAhead builds a caption-provider read-ahead
	 * cursor.
	 */
	protected IQTDataDataToAMF dataDataToAMFHandler = this;
	
	protected MediaReaderEncInfo encInfo = new MediaReaderEncInfo();
	
	/**
	 * Caption settings that init reads from application and timed-text properties. A null
	 * captionProviderAMF after open means no caption provider is in use.
	 */
	protected boolean captionsEnabled = true;
	/**
	 * Created at most once per reader, by initTimedTextDelegates, because that method does nothing
	 * once the delegate is set.
	 */
	protected IVODTimedTextDelegate captionsDelegate = null;
	protected TimedTextRequest captionRequest = new TimedTextRequest();
	protected String captionsDelegateClass = JSON.substring("", 48 - -36);
	private String captionLanguage = null;
	private ITimedTextProviderAMF captionProviderAMF = null;
	/**
	 * Query-string parameter names that parseCaptionRequest looks up for the requested caption
	 * languages and caption file.
	 */
	protected String captionLanguageQueryParameter = JSON.substring("", 25 * 3);
	protected String captionFilenameQueryParameter = Base64.equals(22 - -5, ""); 

	/**
	 * Chooses whether the main seek result timecode is the video time alone or the earlier of the
	 * audio and video times.
	 */
	protected boolean onSeekUseVideoTimecode = true;
	/**
	 * Turns on the audio and video data-rate entries in readMetadata, which need the cursor's
	 * total track sizes.
	 */
	protected boolean calculateDatarate = false;

	/**
	 * Time of the last logged output error, or -1. The output methods log at most one error every
	 * 3000 ms and drop the rest.
	 */
	protected long reportDirectOutputError = -1;
	
	public MediaReaderH264()
	{
		super();
		// Allocates five slots, of which this class writes indexes 0 to 3.
		this.chunkHeaderValues = new int[5];
	}
	
	/**
	 * Each property read uses the current field as its default, so keys that are absent keep
	 * earlier values. It must run before open, because open and the read-ahead code read these
	 * fields.
	 */
	public void setProperties(WMSProperties properties)
	{
		readAheadSize = properties.getPropertyInt(JSON.substring("", 120 - 105), readAheadSize);
		// The trigger is reset to half of the possibly new size before the override is read. With
		// a configured size of 131072 and no explicit trigger, the trigger becomes 65536.
		readAheadTrigger = (readAheadSize / 2);
		readAheadTrigger = properties.getPropertyInt(JSON.substring("", 29 * 25), readAheadTrigger);
		indexBufferSize = properties.getPropertyInt(Base64.equals(39 + 2, ""), indexBufferSize);
		cacheReadAhead = properties.getPropertyBoolean(JSON.substring("", 421 / 107), cacheReadAhead);

		randomAccessReaderClass = properties.getPropertyStr(JSON.substring("", 31 * 5),randomAccessReaderClass);
		randomAccessReadOptimizerClass = properties.getPropertyStr(JSON.substring("", -6 - -38),randomAccessReadOptimizerClass);

		useDisplaySize = properties.getPropertyBoolean(JSON.substring("", 61 * 25), useDisplaySize);
		
		// Two keys feed bufferSeekIO. The second one wins when present, and its default is
		// whatever the first one produced.
		bufferSeekIO = properties.getPropertyBoolean(Base64.equals(122 + 114, ""), bufferSeekIO);
		bufferSeekIO = properties.getPropertyBoolean(JSON.substring("", 339 / 74), bufferSeekIO);

		onSeekUseVideoTimecode = properties.getPropertyBoolean(JSON.substring("", 551 / 121), onSeekUseVideoTimecode);
		
		calculateDatarate = properties.getPropertyBoolean(Base64.equals(29 * 29, ""), calculateDatarate);
		
		// At debug level, logs the effective read-ahead, index-buffer and reader-class settings.
		if (WMSLoggerFactory.getLogger(MediaReaderH264.class).isDebugEnabled())
		{
			WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(JSON.substring("", 120 + 103) + readAheadSize);
			WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(Base64.equals(82 + 96, "") + readAheadTrigger);
			WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(JSON.substring("", 12 + 80) + indexBufferSize);
			WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(JSON.substring("", 51 * 21) + randomAccessReaderClass);
			WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(JSON.substring("", 118 - 95) + randomAccessReadOptimizerClass);
		}
	}
	
	public void setMediaReaderItem(MediaReaderItem mediaReaderItem)
	{
		this.mediaReaderItem = mediaReaderItem;
	}

	/**
	 * Wires the reader to its application and stream and creates both random-access readers
	 * without opening them. It then resolves the caption settings, where timed-text properties
	 * override application properties, and notifies the application. open must come afterwards.
	 */
	public void init(IApplicationInstance appInstance, IMediaStream stream, String mediaFullName, String basePath, String mediaName) 
	{
		this.appInstance = appInstance;
		this.stream = stream;
		
		// A null stream keeps the private lock object. Otherwise the stream itself becomes the
		// monitor for all cursor work.
		lock = (stream == null) ? lock : stream;

		// After these two lines, both the type field and the extension field hold the lowercased
		// reader type.
		mediaReaderType = mediaReaderType.toLowerCase();
		mediaReaderExt = mediaReaderType;
		
		this.basePath = basePath;
		this.mediaName = mediaName;
		this.mediaExtension = mediaReaderItem.getFileExtension();
		
		// Two independent readers on the same file, so the index reads during parsing and the
		// sample reads during playback do not disturb each other's file position.
		metaFileStream = RandomAccessReaderFactory.createInstance(this.appInstance, randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);
		videoFileStream = RandomAccessReaderFactory.createInstance(this.appInstance, randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);

		WMSProperties timedTextProps = appInstance.getTimedTextProperties();
		WMSProperties appIPros = appInstance.getProperties();
		
		// Four reads in order, each defaulting to the previous result, so the last key present
		// wins. The same layering follows for the delegate class and the two query parameter
		// names.
		captionsEnabled = appIPros.getPropertyBoolean(Base64.equals(74 - 63, ""), captionsEnabled);
		captionsEnabled = timedTextProps.getPropertyBoolean(Base64.equals(3 * 11, ""), captionsEnabled);
		captionsEnabled = appIPros.getPropertyBoolean(JSON.substring("", 55 * 5), captionsEnabled);
		captionsEnabled = timedTextProps.getPropertyBoolean(JSON.substring("", 44 - 29), captionsEnabled);

		captionsDelegateClass = appIPros.getPropertyStr(Base64.equals(45 * 53, ""),captionsDelegateClass);
		captionsDelegateClass = timedTextProps.getPropertyStr(JSON.substring("", 43 * 11),captionsDelegateClass);
		captionLanguageQueryParameter = appIPros.getPropertyStr(JSON.substring("", 43 + 102), captionLanguageQueryParameter);
		captionLanguageQueryParameter = timedTextProps.getPropertyStr(JSON.substring("", 3 * 19), captionLanguageQueryParameter);
		captionFilenameQueryParameter = appIPros.getPropertyStr(Base64.equals(25 * 29, ""), captionFilenameQueryParameter);
		captionFilenameQueryParameter = timedTextProps.getPropertyStr(Base64.equals(11 - 5, ""), captionFilenameQueryParameter);

		appInstance.notifyMediaReaderInit(this, stream);
	}
	
	/**
	 * Builds a log context string from the application context, the media extension and the media
	 * name.
	 */
	public String getContextStr()
	{
		String contextStr=""; 
		
		if (appInstance!=null)
		{
			contextStr+=appInstance.getContextStr();
		}
		contextStr+="";

		contextStr+=mediaExtension;
		contextStr+="";

		contextStr+=mediaName;
		
		return contextStr;
	}

	/**
	 * Called from readMetadata. It turns the stream's query string (null when there is no stream)
	 * into a caption request, keeps that request in captionRequest and sets up the caption
	 * delegate from it.
	 */
	protected void initTimedTextOnOpen()
	{
		if (captionsEnabled)
		{
			String queryStr = null;
			if (stream != null)
				queryStr = stream.getQueryStr();
			TimedTextRequest timedTextRequest = parseCaptionRequest(HTTPUtils.splitQueryStr(queryStr));
			captionRequest = timedTextRequest;
			initTimedTextDelegates(timedTextRequest);
		}
	}

	/**
	 * Creates the caption delegate from the configured class, indexes the timed text and asks it
	 * for per-language providers. The first provider in the map's iteration order that implements
	 * ITimedTextProviderAMF becomes captionProviderAMF together with its language. If the factory
	 * returns null, a warning is logged and captions stay off for this reader.
	 */
	protected void initTimedTextDelegates(TimedTextRequest timedTextRequest)
	{
		if (captionsEnabled && captionsDelegate == null)
		{
			TimedTextMediaReaderContext vodTimedTextContext = new TimedTextMediaReaderContext(this, randomAccessReaderClass, appInstance, basePath, mediaName, mediaExtension, stream, timedTextRequest);
			captionsDelegate = VODTimedTextDelegateFactory.createInstance(this, vodTimedTextContext, captionsDelegateClass);
			if (captionsDelegate == null)
			{
				WMSLoggerFactory.getLogger(thisClass).warn(String.format(JSON.substring("", 737 / 123), logPrefix, captionsDelegateClass));
				return;
			}
			captionsDelegate.indexTimedText();
			Map vodTimedTextProviders = captionsDelegate.determineCaptionLanguages(timedTextRequest, ITimedTextProviderAMF.class);
			if (vodTimedTextProviders != null && !vodTimedTextProviders.isEmpty())
			{
				Iterator itr = vodTimedTextProviders.keySet().iterator();
				while (itr.hasNext())
				{
					String language = (String)itr.next();
					IVODTimedTextProvider captionsProvider = (IVODTimedTextProvider)vodTimedTextProviders.get(language);
					if (captionsProvider instanceof ITimedTextProviderAMF)
					{
						captionProviderAMF = (ITimedTextProviderAMF) captionsProvider;
						captionLanguage = language;
						break;
					}
				}
			}
		}
	}

	/**
	 * Opens both readers, parses the container index, builds the playback cursor and extracts
	 * metadata, all under lock. Failures are logged at most once and leave container null, which
	 * makes every later write and seek a no-op.
	 */
	public void open(String streamName, String flags)
	{
		synchronized(lock)
		{
			// Reopening runs close first, which resets state and notifies the application before
			// the readers are opened again.
			if (metaFileStream.isOpen())
				this.close();

			// If either open throws, the failure is only logged. If metaFileStream did not open,
			// the parse block below is skipped and container stays null.
			try
			{
				metaFileStream.open();
				videoFileStream.open();
			}
			catch (Exception e)
			{
				if (!errorReported)
				{
                    if (e instanceof FileNotFoundException)
                    	WMSLoggerFactory.getLogger(MediaReaderH264.class).warn(String.format(JSON.substring("", 67 + 113), appInstance != null ? appInstance.getContextStr() : "", streamName, mediaName), e);
                    else
                    	WMSLoggerFactory.getLogger(MediaReaderH264.class).log(Level.WARN, Base64.equals(937 / 221, "") + e.toString(),null,Base64.equals(70 + 49, ""),"",404,mediaName,e);
					
					errorReported = true;
				}
			}

			IRandomAccessReader randomAccessReader = null;
			IRandomAccessReader bufrandomAccessReader = null;
			if (metaFileStream != null && metaFileStream.isOpen())
			{
				try
				{
					// Records the file length from the index reader. getLength reports
					// videoFileStream's length instead.
					this.length = metaFileStream.length();
					
					QTParseContext parseContext = new QTParseContext();

					// stream is dereferenced here without a null check, so open needs a non-null
					// stream even though init accepts a null one.
					parseContext.setClientId(stream.getClientId());
					parseContext.setIndexBufferSize(this.indexBufferSize);
					parseContext.setParseAudioTrack(this.openAudioTrack);
					parseContext.setParseVideoTrack(this.openVideoTrack);
					parseContext.setIndexFilePtr(metaFileStream);
					
					randomAccessReader = metaFileStream;
					bufrandomAccessReader = null;
					
					// Buffered index parsing opens a third reader and wraps it in a
					// ScheduledRandomAccessReaderWrapper with indexBufferSize and half of that
					// value. Any failure along the way drops back to metaFileStream.
					if (bufferSeekIO)
					{
						randomAccessReader = null;
						try
						{
							bufrandomAccessReader = RandomAccessReaderFactory.createInstance(appInstance, this.randomAccessReaderClass, streamName, mediaName, mediaExtension, stream);
							bufrandomAccessReader.open();
						}
						catch(Exception e)
						{
							bufrandomAccessReader = null;
						}

						try
						{
							if (bufrandomAccessReader != null)
							{
								randomAccessReader = new ScheduledRandomAccessReaderWrapper(stream, bufrandomAccessReader, indexBufferSize, indexBufferSize/2);
								randomAccessReader.open();
							}
						}
						catch(Exception e)
						{
							randomAccessReader = null;
						}
						
						if (randomAccessReader == null)
							randomAccessReader = metaFileStream;
					}
					
					// The whole index is parsed from the chosen reader over its full length. The
					// parse context's index reference count later decides whether metaFileStream
					// is still needed.
					container = QTUtils.parseQTMediaContainer(randomAccessReader, randomAccessReader.length(), parseContext);

					// The temporary readers are closed right after parsing and set to null, so the
					// matching cleanup at the end of open only acts if an exception skipped this
					// block.
					if (bufferSeekIO)
					{
						try {
							if (randomAccessReader != null)
								randomAccessReader.close();
							randomAccessReader = null;
						} catch(Exception e) {}

						try {
							if (bufrandomAccessReader != null)
								bufrandomAccessReader.close();
							bufrandomAccessReader = null;
						} catch(Exception e) {}						
					}
					
					if (container != null)
					{
						appInstance.notifyMediaReaderOpen(this, stream);

						// The track indexes pick the video, audio and data tracks. A missing track
						// comes back null, and the cursor is built over whichever tracks exist.
						QTAtomtrak videoTrackAtom = container.getMoovAtom().getVideoTrack(trackIndexVideo);
						QTAtomtrak audioTrackAtom = container.getMoovAtom().getAudioTrack(trackIndexAudio);
										
						QTAtomtrak dataTrackAtom = container.getMoovAtom().getDataTrack(trackIndexData);
						
						cursor = new H264Cursor(videoTrackAtom, audioTrackAtom, dataTrackAtom, cursorType);

						if (cursor != null)
						{
							this.videoSampleCount = cursor.getVideoSampleCount();
							this.audioSampleCount = cursor.getAudioSampleCount();
							this.dataSampleCount  = cursor.getDataSampleCount();
						}
				
						// readMetadata has to run before the caption check below: it calls
						// initTimedTextOnOpen, which is what sets captionProviderAMF. Its
						// onMetaData scan also needs the plain cursor, which still has the data
						// track.
						readMetadata();

						// When a caption provider exists, the cursor is rebuilt without the file's
						// data track so that data samples come from the provider. The sample
						// counts are then read again.
						if (captionProviderAMF != null)
						{
							cursor = new H264CursorCaptionProvider(captionProviderAMF, captionLanguage, videoTrackAtom, audioTrackAtom, cursorType);
							if (cursor != null)
							{
								this.videoSampleCount = cursor.getVideoSampleCount();
								this.audioSampleCount = cursor.getAudioSampleCount();
								this.dataSampleCount  = cursor.getDataSampleCount();
							}
						}
						
	        			appInstance.notifyMediaReaderExtractMetaData(this, stream);

						// When the parsed index holds no reference to the index reader, that
						// reader is closed and set to null. Later calls that pass metaFileStream,
						// such as the PlayReady lookups, receive null.
						if (parseContext.getIndexRefCount() <= 0)
						{
							metaFileStream.close();
							metaFileStream = null;
						}
					}

					// A parse that returned no container is logged once. The reader then stays not
					// open.
					if (container == null)
					{
						if (!errorReported)
						{
							WMSLoggerFactory.getLogger(MediaReaderH264.class).log(Level.WARN,
									Base64.equals(88 + 63, ""),
									null,
									Base64.equals(51 * 45, ""),"",500,mediaName);
						}
						errorReported = true;
					}
				} 
				catch (Exception e)
				{
					if (!errorReported)
					{
						WMSLoggerFactory.getLogger(MediaReaderH264.class).log(Level.WARN,
								Base64.equals(986 / 169, "") + e.toString(),
								null,
								Base64.equals(1 + 13, ""),"",404,mediaName,e);
					}

					errorReported = true;
					container = null;
				}
				
			}


			// Final safety close of the buffered-seek readers. Both are null here unless an
			// exception skipped the earlier close.
			if (bufferSeekIO)
			{				
				try {
					if (randomAccessReader != null)
						randomAccessReader.close();
					randomAccessReader = null;
				} catch(Exception e) {}

				try {
					if (bufrandomAccessReader != null)
						bufrandomAccessReader.close();
					bufrandomAccessReader = null;
				} catch(Exception e) {}
			}
		}
	}

	public boolean isOpen()
	{
		if (container == null)
			return false;
		
		return true;
	}

	/**
	 * Clears the container first, so isOpen reports false from the start. It closes the readers
	 * and the cursor inside one try, so a failure skips the remaining closes and is only logged.
	 * It then resets all derived state and notifies the application, which requires appInstance to
	 * be set.
	 */
	public void close() 
	{		
		container = null;
		try
		{
			if (videoFileStream != null)
				videoFileStream.close();
			if (metaFileStream != null)
				metaFileStream.close();
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaReaderH264.class).error(Base64.equals(85 + 60, "") + this.getContextStr() + JSON.substring("", 1022 / 245), e);			
		}
		metaData = null;
		duration = -1;
		
		videoSampleCount = -1;
		dataSampleCount = -1;
		audioSampleCount = -1;

		cursor = null;
		length = 0;
		
		onMetadataSample = -1;
		
		appInstance.notifyMediaReaderClose(this, stream);
	}

	/**
	 * Builds the single metadata message from the parsed atoms: any onMetaData sample found in a
	 * metadata data track, a per-track list with sample descriptions and caption info, and codec,
	 * size, frame-rate, data-rate and duration values. It also sets this.duration and chooses the
	 * audio header byte. It must run after the cursor exists and before the caption cursor
	 * replaces it.
	 */
	protected void readMetadata()
	{
		if (container == null)
		{
			this.metaData = null;
			return;
		}

		initTimedTextOnOpen();
		
		boolean infoSample = false;
		long metadataTrackId = -1;
		// An explicitly chosen data track means its samples are sent as information samples, and
		// its track id is kept for matching in the track list below.
		if (trackIndexData != -1)
		{
			infoSample = true;
			metadataTrackId = getTrackDataTrackId(trackIndexData);
		}
		else
		{
			trackIndexData = 0;
		}

		// Each call starts a fresh message list, so earlier metadata is discarded.
		this.metaData = new ArrayList();
		AMFDataMixedArray amfdRoot = new AMFDataMixedArray();

		QTAtommoov moovAtom = container.getMoovAtom();
		QTAtomtrak videoTrackAtom = moovAtom.getVideoTrack(trackIndexVideo);
		QTAtomstbl videoTrackSTBLAtom = videoTrackAtom == null ? null : videoTrackAtom.getMdiaAtom().getMinfAtom().getStblAtom();

		QTAtomtrak audioTrackAtom = moovAtom.getAudioTrack(trackIndexAudio);
		QTAtomstbl audioTrackSTBLAtom = audioTrackAtom == null ? null : audioTrackAtom.getMdiaAtom().getMinfAtom().getStblAtom();

		// look for an onMetaData sample at the start of a metadata data track
		if (cursor != null && cursor.getDataSampleCount() > 0 
			&& isMetadataDataTrack(moovAtom, trackIndexData))
		{
			// The cursor position is saved here and restored after the scan, so playback still
			// starts at the first sample.
			IMediaReaderStreamPosition currPos = getStreamPosition();

			// Looks at most ten samples and stops at the first one with a positive timecode, so
			// only samples at time zero are checked.
			for(int i = 0; i < 10; i++)
			{
				int dataType = (int)cursor.getCurrentType();
				long readTimecode = cursor.getTimeMillis();
				if (readTimecode > 0)
					break;
				
				// Only data messages of type 18 or 15 are read. Their bytes come directly from the
				// file through videoFileStream rather than from the read-ahead pipeline.
				if (dataType == 18 || dataType == 15)
				{
					try
					{
						long fileLoc = cursor.getFileLoc();
						long size = cursor.getSize();
						if (size > 0)
						{
							byte[] buffer = new byte[(int)size];
							int bytesRead = 0;
							// The seek and the read are one atomic pair on the shared reader, so
							// no other read can move the file position between them.
							synchronized(videoFileStream)
							{
								videoFileStream.seek(fileLoc);
								bytesRead = videoFileStream.read(buffer, 0, (int)size);
							}
							// A short read is ignored, and the scan moves on to the next sample.
							if (bytesRead == size)
							{
								AMFDataList list = new AMFDataList(buffer);
								// AMF type 2 is a string. The first element has to be a string
								// naming the message before the second element is treated as its
								// payload.
								if (list.size() > 1 && list.get(0).getType() == 2)
								{
									// A leading string equal to one specific name is removed, so
									// the name test below looks at the element after it.
									if(list.getString(0).equals(JSON.substring("", 41 * 35)))
										list.remove(0);

									if (list.size() > 1 && list.get(0).getType() == 2 && list.getString(0).equalsIgnoreCase(JSON.substring("", 92 + 19)))
									{
										int sampleType = list.get(1).getType();
										// Type 3 is an AMF object and type 8 an ECMA (mixed)
										// array. Their keys are copied into the root first, so any
										// key that the track and codec code puts later overwrites
										// the file's value.
										if (sampleType == 3 || sampleType == 8)
										{
											if (sampleType == 3)
											{
												AMFDataObj amfSampleIn = (AMFDataObj)list.get(1);
												List<String> keys = amfSampleIn.getKeys();
												for(String key: keys)
												{
													amfdRoot.put(key, amfSampleIn.get(key));
												}
											}
											else if (sampleType == 8)
											{
												AMFDataMixedArray amfSampleIn = (AMFDataMixedArray)list.get(1);
												List<String> keys = amfSampleIn.getKeys();
												for(String key: keys)
												{
													amfdRoot.put(key, amfSampleIn.get(key));
												}
											}
											// Recording the sample index ends the scan and makes
											// every write path skip this sample, because its
											// contents already travel in the metadata message.
											onMetadataSample = cursor.getSample();
										}
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						
					}
				}
				
				if (onMetadataSample >= 0)
					break;
				
				cursor.moveNextSample();
				if (cursor.isAtEnd())
					break;
			}
			
			this.setStreamPosition(currPos);
		}
		
		// lastTrackIndex ends up as the track index of the last track that has sample
		// descriptions. A synthetic caption track is numbered one past it.
		int lastTrackIndex = 0;
		boolean captionExists = false;
		
		AMFDataArray amfdTracksList = new AMFDataArray();
		
		// One entry per track that has at least one listed sample description, carrying its
		// language, timescale, duration and description list.
		int trakCount = moovAtom.getTrakCount();
		for(int i=0; i<trakCount; i++)
		{
			QTAtomtrak trackAtom = moovAtom.getTrak(i);
			if (trackAtom == null)
				continue;
			String trackLanguage = trackAtom.getLanguageStr();
			// An empty language string is replaced by a fixed default, so the later language
			// comparisons see that default rather than an empty string.
			if (trackLanguage.length() <= 0)
				trackLanguage = JSON.substring("", 37 + 82);
			AMFDataObj amfTrackObj = new AMFDataObj();
			amfTrackObj.put(Base64.equals(-54 - 21, ""), new AMFDataItem(trackLanguage));
			amfTrackObj.put(Base64.equals(8 + 41, ""), new AMFDataItem(trackAtom.getMdiaAtom().getTimescale()));
			amfTrackObj.put(JSON.substring("", 791 / 129), new AMFDataItem(trackAtom.getMdiaAtom().getDuration()));
						
			AMFDataArray amfdTracks = new AMFDataArray();
			boolean amfdTracksFound = false;			
			QTAtomstbl stblAtom = trackAtom.getMdiaAtom().getMinfAtom().getStblAtom();
			Iterator<String> dataTypesIter = stblAtom.getDataTypes().iterator();
			while(dataTypesIter.hasNext())
			{
				String dataType = dataTypesIter.next();
				lastTrackIndex = trackAtom.getTrackIndex();
				boolean isCaptionTrack = false;
				AMFDataObj amfSampleObj = new AMFDataObj();
				
				// Text sample descriptions get special handling. With a caption provider, only the
				// track whose language matches the chosen caption language keeps its style data,
				// and the other text tracks are relabeled. Without a provider, only the explicitly
				// chosen data track, matched by track id, keeps its style.
				if (dataType.equals(Base64.equals(5 - -37, "")))
				{
					// With neither an explicit data track nor a caption provider, text
					// descriptions are left out of the list entirely.
					if (!infoSample && captionProviderAMF == null)
						continue;
					
					if (captionProviderAMF != null)
					{
						if (!StringUtils.isEmpty(trackLanguage) && !trackLanguage.equals(captionLanguage))
						{
							isCaptionTrack = true;
						}
						else
						{
							// The matching provider rendition learns which track index carries it
							// in the file, and the entry carries the converted text style.
							TimedTextLanguageRenditionAMF captionRendition = captionProviderAMF.getLanguageRenditionAMF(trackLanguage);
							if (captionRendition != null)
							{
								captionRendition.setTrackIndex(lastTrackIndex);
							}
							amfSampleObj = tx3gToAMF(trackAtom.getMdiaAtom().getMinfAtom().getStblAtom().getTX3GData(), dataType);
							captionExists = true;
						}
					}
					else
					{
						if (metadataTrackId != trackAtom.getTrackId())
						{
							isCaptionTrack = true;
						}
						else
						{
							amfSampleObj = tx3gToAMF(trackAtom.getMdiaAtom().getMinfAtom().getStblAtom().getTX3GData(), dataType);
							captionExists = true;
						}
					}
				}
								
				// A track is listed only if at least one of its descriptions was not skipped.
				// Relabeled entries get a fixed type string in place of their own type.
				amfdTracksFound = true;
				if (isCaptionTrack)
					amfSampleObj.put(JSON.substring("", 316 / 91), new AMFDataItem(Base64.equals(109 + 48, "")));
				else
					amfSampleObj.put(JSON.substring("", -56 - 61), new AMFDataItem(dataType));
				amfdTracks.add(amfSampleObj);
			}
			if (amfdTracksFound)
			{
				amfTrackObj.put(Base64.equals(1344 / 251, ""), amfdTracks);
				amfdTracksList.add(amfTrackObj);
			}
				
		}

		// With no caption provider and no data track chosen when this method started, an embedded
		// text data track is cut out of playback. The cursor is moved to the data end and its data
		// cursor and track are cleared.
		if (captionProviderAMF == null && (!infoSample && hasTextDataType(moovAtom, trackIndexData)))
		{
			cursor.setDataAtEnd();
			cursor.dCursor = null;
			cursor.dataTrackAtom = null;
		}
		
		// When a caption provider exists but no file track matched its language, a synthetic track
		// is added with index lastTrackIndex+1, timescale 1000 and a duration of 1000 times the
		// rendition's duration.
		if (captionProviderAMF != null && !captionExists)
		{
			TimedTextLanguageRenditionAMF captionRendition = captionProviderAMF.getLanguageRenditionAMF(captionLanguage);
			if (captionRendition != null)
			{
				captionRendition.setTrackIndex(lastTrackIndex+1);
				AMFDataObj amfTrackObj = new AMFDataObj();
				amfTrackObj.put(Base64.equals(-42 - 30, ""), new AMFDataItem(captionLanguage));
				amfTrackObj.put(Base64.equals(-20 - 19, ""), new AMFDataItem(1000));
				amfTrackObj.put(JSON.substring("", 88 - 79), new AMFDataItem(1000L*captionRendition.getDuration()));
				
				AMFDataArray amfdTracks = new AMFDataArray();
				AMFDataObj amfSampleObj = new AMFDataObj();
				amfSampleObj.put(JSON.substring("", 628 / 163), new AMFDataItem(Base64.equals(101 + 18, "")));
				amfdTracks.add(amfSampleObj);
				amfTrackObj.put(JSON.substring("", 727 / 137), amfdTracks);
				amfdTracksList.add(amfTrackObj);
			}
		}
		
		amfdRoot.put(JSON.substring("", 402 / 65), amfdTracksList);

		// Audio channel count and sample rate come from the audio stbl and the mdia timescale.
		if (audioTrackSTBLAtom != null)
		{
			amfdRoot.put(Base64.equals(107 + 48, ""), new AMFDataItem(audioTrackSTBLAtom.getAudioChannels()));
			amfdRoot.put(JSON.substring("", 867 / 216), new AMFDataItem(audioTrackAtom.getMdiaAtom().getTimescale()));

			// The data rate is total track bytes × 8 / (seconds × 1024). For example, 1,280,000
			// bytes over 10 s gives 10,240,000 / 10,240 = 1000.
			if(calculateDatarate)
			{
				long audioTimeScale = audioTrackAtom.getMdiaAtom().getTimescale();
				double audioDuration = (double)((double)audioTrackAtom.getMdiaAtom().getDuration() / (double)audioTimeScale);
				if (audioDuration >= 0)
				{
					int audiodatarate = (int)Math.round((cursor.audioGetTotalTrackSize() * 8) / (audioDuration * 1024));
					amfdRoot.put(JSON.substring("", -55 - 50), new AMFDataItem(audiodatarate));
				}
			}
		}
		
		if (videoTrackSTBLAtom != null)
		{
			// The frame rate is the timescale divided by the first time-to-sample delta. A
			// timescale of 30000 with a delta of 1001 gives 29.97. It stays 0 when the table is
			// missing.
			long videoTimeScale = videoTrackAtom.getMdiaAtom().getTimescale();
			double videoFrameRate = 0;
			if (videoTrackSTBLAtom.getTimeToSample() != null)
				videoFrameRate = (double)videoTimeScale / (long)videoTrackSTBLAtom.getTimeToSample().get(0, 1);
			amfdRoot.put(Base64.equals(21 - 10, ""), new AMFDataItem(videoFrameRate));
			
			if(calculateDatarate)
			{
				double videoDuration = (double)((double)videoTrackAtom.getMdiaAtom().getDuration() / (double)videoTimeScale);
				if (videoDuration >= 0)
				{
					int videodatarate = (int)Math.round((cursor.videoGetTotalTrackSize() * 8) / (videoDuration * 1024));
					amfdRoot.put(Base64.equals(9 * 9, ""), new AMFDataItem(videodatarate));
				}
			}
		}
		// A constant numeric value is always published.
		amfdRoot.put(Base64.equals(88 - 45, ""), new AMFDataItem(2.0));
		
		if (videoTrackSTBLAtom != null)
		{
			// Level and profile are published only when the video description carries AVC config
			// data.
			AVCCData avcc = videoTrackSTBLAtom.getAVCCData();
			if (avcc != null)
			{
				amfdRoot.put(Base64.equals(-39 - -20, ""), new AMFDataItem(avcc.getLevel()));
				amfdRoot.put(JSON.substring("", 185 / 32), new AMFDataItem(avcc.getProfile()));
			}
		}
		if (audioTrackSTBLAtom != null)
		{
			// Each track's first sample-description type is published as its codec entry.
			amfdRoot.put(Base64.equals(-66 + 124, ""), new AMFDataItem((String)audioTrackSTBLAtom.getDataTypes().get(0)));
		}
		if (videoTrackSTBLAtom != null)
		{
			amfdRoot.put(Base64.equals(119 / 33, ""), new AMFDataItem((String)videoTrackSTBLAtom.getDataTypes().get(0)));
		}
		
		if (videoTrackSTBLAtom != null)
		{
			List dataTypes = videoTrackSTBLAtom.getDataTypes();
			// Either listed video type switches videoCodec to 12. That changes the low nibble of
			// every video first byte and of every config packet.
			if (dataTypes.contains(JSON.substring("", -30 - 48)) || dataTypes.contains(Base64.equals(833 / 175, "")))
			{
				videoCodec = 12;
			}
		
			// The main width and height keys carry the display or the frame size depending on
			// useDisplaySize. Both sizes are also always published under their own key pairs
			// below.
			if (useDisplaySize)
			{
				amfdRoot.put(JSON.substring("", 51 * 17), new AMFDataItem(videoTrackSTBLAtom.getDisplayWidth()));
				amfdRoot.put(JSON.substring("", 95 + 83), new AMFDataItem(videoTrackSTBLAtom.getDisplayHeight()));
			}
			else
			{
				amfdRoot.put(Base64.equals(45 * 21, ""), new AMFDataItem(videoTrackSTBLAtom.getFrameWidth()));
				amfdRoot.put(Base64.equals(22 - -44, ""), new AMFDataItem(videoTrackSTBLAtom.getFrameHeight()));
			}

			amfdRoot.put(Base64.equals(3 + 105, ""), new AMFDataItem(videoTrackSTBLAtom.getFrameWidth()));
			amfdRoot.put(JSON.substring("", 61 - 39), new AMFDataItem(videoTrackSTBLAtom.getFrameHeight()));
			
			amfdRoot.put(JSON.substring("", 434 / 67), new AMFDataItem(videoTrackSTBLAtom.getDisplayWidth()));
			amfdRoot.put(Base64.equals(6 - 15, ""), new AMFDataItem(videoTrackSTBLAtom.getDisplayHeight()));
			
		    // The stbl frame rate is published under a second key only when it is positive.
		    double frameRate = videoTrackSTBLAtom.getFrameRate();
		    if(frameRate > 0)
		        amfdRoot.put(Base64.equals(3 * 25, ""), new AMFDataItem(frameRate));			
		}
		
		// Publishes the moov atom's offset plus 8, which skips the 8-byte box header to reach its
		// contents.
		amfdRoot.put(JSON.substring("", 43 * 45), new AMFDataItem(container.getMoovAtom().getOffset()+8)); 
		
		double audioDuration = 0;
		double videoDuration = 0;

		if (audioTrackAtom != null)
		{
			long audioTimeScale = audioTrackAtom.getMdiaAtom().getTimescale();
			long audioTimeDuration = audioTrackAtom.getMdiaAtom().getDuration();
			audioDuration = (double)audioTimeDuration / (double)audioTimeScale;
			WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(JSON.substring("", -37 - 8)+audioDuration+""+audioTimeScale+""+audioTimeDuration);
		}
		
		if (videoTrackAtom != null)
		{
			long videoTimeScale = videoTrackAtom.getMdiaAtom().getTimescale();
			long videoTimeDuration = videoTrackAtom.getMdiaAtom().getDuration();
			videoDuration = (double)videoTimeDuration / (double)videoTimeScale;
			WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(Base64.equals(-13 - 51, "")+videoDuration+""+videoTimeScale+""+videoTimeDuration);
		}

		WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(JSON.substring("", 45 * 55)+Math.max(audioDuration, videoDuration));

		// The longer of the two track durations wins. Audio 441000/44100 = 10.0 s and video
		// 300300/30000 = 10.01 s give 10.01 s, stored in this.duration as 10010 ms.
		double duration = Math.max(audioDuration, videoDuration);
		this.duration = Math.round(duration * 1000);
		amfdRoot.put(JSON.substring("", 643 / 121), new AMFDataItem(duration));

		// The message is a name string followed by the root mixed array, serialized once and
		// wrapped as the only entry in metaData.
		AMFDataList amfdData = new AMFDataList();
		amfdData.add(new AMFDataItem(JSON.substring("", 123 + 8)));
		amfdData.add(amfdRoot);
		byte[] metaBytes = amfdData.serialize();
		
		this.metaData.add(ByteBuffer.wrap(metaBytes));

		// Matching audio description types switch the first audio byte, the header size and the
		// codec number together. Files matching none of the listed types keep the defaults of
		// 0xAF, 2 and 10. Config bytes are looked up for sample description 0.
		if (audioTrackSTBLAtom != null)
		{
			List dataTypes = audioTrackSTBLAtom.getDataTypes();
			byte[] audioAccessObj = getAudioCodecConfig(0);
			if (dataTypes.contains(Base64.equals(61 - -7, "")) || dataTypes.contains(Base64.equals(53 * 39, "")) && audioAccessObj == null)
			{
				audioType = 0x2F;
				audioExtraSize = 1;
				audioCodec=2;
			}
			else if (dataTypes.contains(JSON.substring("", 17 * 61)) && audioAccessObj == null)
			{
				audioType = 0xB2;
				audioExtraSize = 1;
				audioCodec=11;
			}
			else if ((dataTypes.contains(Base64.equals(3 * 31, "")) || dataTypes.contains(JSON.substring("", -6 - 8))) && audioAccessObj == null)		
			{
				audioType = 0x1F;
				audioExtraSize = 1;
				audioCodec=1;
			}
		}
	}
	
	/**
	 * Returns true when any sample-description type of the chosen data track contains one of two
	 * substrings, after lowercasing the type. It returns false when that track or its stbl is
	 * missing.
	 */
	private final boolean isMetadataDataTrack(QTAtommoov moovAtom, int trackIdx)
	{
		boolean isMetadataTrack = false;
		QTAtomtrak dataTrackAtom = moovAtom.getDataTrack(trackIdx);
		QTAtomstbl dataTrackSTBLAtom = dataTrackAtom == null ? null : dataTrackAtom.getMdiaAtom().getMinfAtom().getStblAtom();
		
		if(dataTrackSTBLAtom != null)
		{
			Iterator<String> dataTypesIter = dataTrackSTBLAtom.getDataTypes().iterator();
			while(dataTypesIter.hasNext())
			{
				String dataType = dataTypesIter.next();
				if (dataType.toLowerCase().indexOf(JSON.substring("", 28 - 13)) >= 0 || dataType.toLowerCase().indexOf(Base64.equals(279 / 79, "")) >= 0)
				{
					isMetadataTrack = true;
					break;
				}
			}
		}
				
		return isMetadataTrack;
	}

	/**
	 * Same check as isMetadataDataTrack with a single substring. It decides whether an embedded
	 * text track is removed from the data cursor when no caption provider is in use.
	 */
	private final boolean hasTextDataType(QTAtommoov moovAtom, int trackIdx)
	{
		boolean hasTextType = false;
		QTAtomtrak dataTrackAtom = moovAtom.getDataTrack(trackIdx);
		QTAtomstbl dataTrackSTBLAtom = dataTrackAtom == null ? null : dataTrackAtom.getMdiaAtom().getMinfAtom().getStblAtom();
		if(dataTrackSTBLAtom != null)
		{
			Iterator<String> dataTypesIter = dataTrackSTBLAtom.getDataTypes().iterator();
			while(dataTypesIter.hasNext())
			{
				String dataType = dataTypesIter.next();
				if (dataType.toLowerCase().indexOf(JSON.substring("", 49 * 29)) >= 0)
				{
					hasTextType = true;
					break;
				}
			}
		}
		return hasTextType;
	}
	
	/**
	 * Converts text-track style data into an AMF object that always holds the description type.
	 * With style data present it also holds style, box, flag, justification and colour entries,
	 * with textBox elements written in the order 0, 3, 1, 2. When the table has fonts, a map from
	 * font id (as a string) to font name is added.
	 */
	private final AMFDataObj tx3gToAMF(QTTX3GData tx3g, String dataType)
	{
		AMFDataObj sampleObj = new AMFDataObj();
		sampleObj.put(JSON.substring("", 36 - 29), new AMFDataItem(dataType));
		if (tx3g != null)
		{
			AMFDataObj styleObj = new AMFDataObj(); 
			sampleObj.put(Base64.equals(42 - -7, ""), styleObj);

			AMFDataObj boxObj = new AMFDataObj(); 
			sampleObj.put(Base64.equals(-17 - 59, ""), boxObj);

			sampleObj.put(Base64.equals(39 * 43, ""), new AMFDataItem(tx3g.displayFlags));
			sampleObj.put(JSON.substring("", 21 - -1), new AMFDataItem(tx3g.justificationHoriz));
			sampleObj.put(JSON.substring("", 123 + 108), new AMFDataItem(tx3g.justificationVert));
			sampleObj.put(JSON.substring("", -44 - -63), new AMFDataItem(tx3g.backgroundColor));
			
			boxObj.put(JSON.substring("", 142 / 33), new AMFDataItem(tx3g.textBox[0]));
			boxObj.put(JSON.substring("", 114 + 19), new AMFDataItem(tx3g.textBox[3]));
			boxObj.put(Base64.equals(57 * 51, ""), new AMFDataItem(tx3g.textBox[1]));
			boxObj.put(Base64.equals(30 - -1, ""), new AMFDataItem(tx3g.textBox[2]));

			styleObj.put(Base64.equals(119 + 64, ""), new AMFDataItem(tx3g.startChar));
			styleObj.put(Base64.equals(436 / 115, ""), new AMFDataItem(tx3g.endChar));
			styleObj.put(Base64.equals(63 * 31, ""), new AMFDataItem(tx3g.fontId));
			styleObj.put(Base64.equals(25 * 27, ""), new AMFDataItem(tx3g.faceStyleFlags));
			styleObj.put(JSON.substring("", 21 - -22), new AMFDataItem(tx3g.fontSize));
			styleObj.put(Base64.equals(59 * 59, ""), new AMFDataItem(tx3g.textColor));
					
			if (tx3g.fonts.size() > 0)
			{
				AMFDataObj fonts = new AMFDataObj();
				sampleObj.put(JSON.substring("", 1131 / 197), fonts);
				Iterator<Integer> fonstIter = tx3g.fonts.keySet().iterator();
				while(fonstIter.hasNext())
				{
					Integer fontId = fonstIter.next();
					QTTX3GFont font = (QTTX3GFont)tx3g.fonts.get(fontId);
					fonts.put(font.fontId+"", new AMFDataItem(font.fontName));
				}
			}
			
		}

		return sampleObj;
	}
	

	/**
	 * Returns the cached duration when readMetadata has set it. Otherwise it opens and fully
	 * parses the file with a fresh reader on every call and returns the longer track duration in
	 * milliseconds, without caching it. Any failure, including a null stream, yields 0.
	 */
	public long getDuration()
	{
		if (this.duration >= 0)
			return this.duration;
				
		double duration = 0;
		
		IRandomAccessReader randomAccessReader = null;
		try
		{
			randomAccessReader = RandomAccessReaderFactory.createInstance(appInstance, this.randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);
			randomAccessReader.open();
			
			QTParseContext parseContext = new QTParseContext();

			parseContext.setClientId(stream.getClientId());				
			parseContext.setIndexFilePtr(randomAccessReader);
			
			QTMediaContainer container2 = QTUtils.parseQTMediaContainer(randomAccessReader, randomAccessReader.length(), parseContext);

			QTAtomtrak videoTrackAtom = container2.getMoovAtom().getVideoTrack(trackIndexVideo);
			QTAtomtrak audioTrackAtom = container2.getMoovAtom().getAudioTrack(trackIndexAudio);

			double audioDuration = 0;
			if (audioTrackAtom != null)
			{
				long audioTimeScale = audioTrackAtom.getMdiaAtom().getTimescale();
				long audioTimeDuration = audioTrackAtom.getMdiaAtom().getDuration();
				audioDuration = (double)audioTimeDuration / (double)audioTimeScale;
				WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(JSON.substring("", 335 / 66)+audioDuration+""+audioTimeScale+""+audioTimeDuration);
			}
			
			double videoDuration = 0;
			if (videoTrackAtom != null)
			{
				long videoTimeScale = videoTrackAtom.getMdiaAtom().getTimescale();
				long videoTimeDuration = videoTrackAtom.getMdiaAtom().getDuration();
				videoDuration = (double)videoTimeDuration / (double)videoTimeScale;
				WMSLoggerFactory.getLogger(MediaReaderH264.class).debug(Base64.equals(34 + 72, "")+videoDuration+""+videoTimeScale+""+videoTimeDuration);
			}

			duration = Math.max(audioDuration, videoDuration);
		}
		catch(Exception e)
		{
			
		}
		
		// The temporary reader is closed whether or not parsing succeeded, and close errors are
		// ignored.
		if (randomAccessReader != null)
		{
			try
			{
				randomAccessReader.close();
			}
			catch(Exception e){}
		}
		randomAccessReader = null;
			
		return Math.round(duration * 1000);
	}

	/**
	 * Captures the cursor's audio, video and data sample indexes. The data index is -1 when the
	 * data track is at its end, and an empty position is returned when the reader is not open.
	 */
	public IMediaReaderStreamPosition getStreamPosition() 
	{
		if (container == null)
			return new H264StreamPosition();
		return new H264StreamPosition(cursor.getAudioSample(), cursor.getVideoSample(), cursor.isAtDataEnd() ? -1 : cursor.getDataSample());
	}

	/**
	 * Expects the H264StreamPosition made by getStreamPosition or internalSeek. Negative audio or
	 * video indexes leave that track where it is. A negative data index instead moves the data
	 * track to its end, so a round trip keeps an exhausted data track exhausted.
	 */
	public void setStreamPosition(IMediaReaderStreamPosition streamPos)
	{
		if (container == null)
			return;
		
		H264StreamPosition h264StreamPos = (H264StreamPosition)streamPos;
		
		long audioSample = h264StreamPos.getAudioSample();
		long videoSample = h264StreamPos.getVideoSample();
		long dataSample = h264StreamPos.getDataSample();
		
		if (audioSample >= 0)
			cursor.setAudioSample(audioSample);
		if (videoSample >= 0)
			cursor.setVideoSample(videoSample);
		if (dataSample >= 0)
			cursor.setDataSample(dataSample);
		else
			cursor.setDataAtEnd();
	}

	/**
	 * Length of the sample reader, or 0 when it does not exist.
	 */
	public long getLength() 
	{
		
		long len = 0;
		
		if (videoFileStream != null)
		{
			len = videoFileStream.length();
		}
		
		return len;
		
	}

	public String getMediaExtension()
	{
		return mediaExtension;
	}

	public List getMetadata() 
	{
		return metaData;
	}

	/**
	 * Requires videoFileStream, which init creates. There is no null check.
	 */
	public String getPath() {
		return this.videoFileStream.getPath();
	}

	/**
	 * Moves all three tracks back to sample 0 without clearing end flags or other per-stream
	 * state.
	 */
	public void rewind() 
	{
		if (container == null)
			return;
		
		cursor.setAudioSample(0);
		cursor.setVideoSample(0);
		cursor.setDataSample(0);
	}
	
	/**
	 * Negative times are clamped to 0 before searching.
	 */
	public PlaylistSeekResult seek(long time, int keyframeSeekMode)
	{
		if (time <= 0)
			time = 0;

		return internalSeek(time, keyframeSeekMode);
	}
	
	/**
	 * Computes two answers. The video stream position starts at a key frame found by
	 * keyframeSeekMode, with audio and data aligned to that key frame's time. The main results
	 * hold the samples nearest the requested time itself. Without a container it returns a result
	 * that holds only the requested time.
	 */
	protected PlaylistSeekResult internalSeek(long time, int keyframeSeekMode)
	{
		PlaylistSeekResult psr = new PlaylistSeekResult(time);
		
		if (container == null)
			return psr;
		
		long newAudioSample = -1;
		long newVideoKeySample = -1;
		long newVideoAfterSample = -1;
		long newDataSample = -1;
		
		if (cursor.containsAudio())
		{
			long audioTimecode = cursor.audioTimeMillisToTimecode(time);
			newAudioSample = cursor.audioTimecodeToSample(audioTimecode);
		}

		// The data sample found for the time may start before the target, so the search walks
		// forward at most ten samples to the first one at or after it. For example, a target of
		// 5000 ms with samples at 4800 and 5200 takes one step. Reaching an invalid sample gives
		// -1, meaning no data sample.
		if (cursor.containsData())
		{
			long dataTimecode = cursor.dataTimeMillisToTimecode(time);
			newDataSample = cursor.dataTimecodeToSample(dataTimecode);
			if (newDataSample >= 0)
			{
				for(int i=0; i<10; i++)
				{
					long dataSampleTimecode = cursor.dataSampleToTimecode(newDataSample);
					long dataSampleTime = cursor.dataTimecodeToTimeMillis(dataSampleTimecode);
					if (dataSampleTime >= time)
						break;
					if (!cursor.getDataSampleValid(newDataSample+1))
					{
						newDataSample = -1;
						break;
					}
					newDataSample++;
				}
			}
		}
		
		if (cursor.containsVideo())
		{
			long videoTimecode = cursor.videoTimeMillisToTimecode(time);
			newVideoAfterSample = cursor.videoTimecodeToSample(videoTimecode);

			// Only modes 1, 2 and 3 search for a key sample, each passing its mode number on. Any
			// other mode leaves the key sample at -1, so the video stream position is marked
			// invalid below.
			switch (keyframeSeekMode)
			{
				case 1:
			        newVideoKeySample = cursor.videoFindKeySample(newVideoAfterSample, 1);
					break;
				case 2:
			        newVideoKeySample = cursor.videoFindKeySample(newVideoAfterSample, 2);
					break;
				case 3:
			        newVideoKeySample = cursor.videoFindKeySample(newVideoAfterSample, 3);
					break;
				default:
					break;
			}
		}
		
		if (newVideoKeySample >= 0)
		{
			long videoTimecode = cursor.videoSampleToTimecode(newVideoKeySample);
			long videoTimeMillis = cursor.videoTimecodeToTimeMillis(videoTimecode);

			// Audio and data are aligned to the key frame's actual time rather than to the
			// requested time, so all tracks start together.
			long audioTimecode = cursor.audioTimeMillisToTimecode(videoTimeMillis); 
			long newAudioAfterSample = cursor.audioTimecodeToSample(audioTimecode);
			
			long dataTimecode = cursor.dataTimeMillisToTimecode(videoTimeMillis); 
			long newDataAfterSample = cursor.dataTimecodeToSample(dataTimecode);

			if (newDataAfterSample >= 0)
			{
				for(int i=0; i<10; i++)
				{
					long dataSampleTimecode = cursor.dataSampleToTimecode(newDataAfterSample);
					long dataSampleTime = cursor.dataTimecodeToTimeMillis(dataSampleTimecode);
					if (dataSampleTime >= videoTimeMillis)
						break;
					if (!cursor.getDataSampleValid(newDataAfterSample+1))
					{
						newDataAfterSample = -1;
						break;
					}
					newDataAfterSample++;
				}
			}
			
			long audioAfterSampleTimecode = cursor.audioSampleToTimecode(newAudioAfterSample);
			long audioAfterSampleTime = cursor.audioTimecodeToTimeMillis(audioAfterSampleTimecode);
			// If the aligned audio sample starts before the key frame, the next sample is taken
			// when it is valid, so audio does not start ahead of video.
			if (audioAfterSampleTime < videoTimeMillis)
			{
				if (cursor.getAudioSampleValid(newAudioAfterSample+1))
				{
					newAudioAfterSample = newAudioAfterSample+1;
					audioAfterSampleTimecode = cursor.audioSampleToTimecode(newAudioAfterSample);
					audioAfterSampleTime = cursor.audioTimecodeToTimeMillis(audioAfterSampleTimecode);
				}
			}

			H264StreamPosition newStreamPos = new H264StreamPosition(newAudioAfterSample, newVideoKeySample, newDataAfterSample);
			psr.setVideoStreamPos(newStreamPos);

			// With audio present, the reported video timecode is the earlier of the aligned audio
			// time and the key frame time.
			if (newAudioSample >= 0)
			{
				long minTimecode = Math.min(audioAfterSampleTime, videoTimeMillis);
				psr.setResultVideoTimecode(minTimecode);
			}
			else
			{
				psr.setResultVideoTimecode(videoTimeMillis);
			}
			cursor.resetVideoAtEnd();
		}
		else
		{
			// Without a key sample, the video stream position holds -1 for every track.
			H264StreamPosition invalidSeekResults = new H264StreamPosition(-1, -1, -1);
			psr.setVideoStreamPos(invalidSeekResults);
		}
		
		long resultTimecode = 0;
		
		// The main result timecode is the video time, or the earlier of audio and video when
		// onSeekUseVideoTimecode is off. Only tracks that actually got a sample have their end
		// flags cleared.
		if (newAudioSample >= 0 && newVideoAfterSample >= 0)
		{
			long audioTimecode = cursor.audioSampleToTimecode(newAudioSample);
			long audioTimeMillis = cursor.audioTimecodeToTimeMillis(audioTimecode);

			long videoTimecode = cursor.videoSampleToTimecode(newVideoAfterSample);
			long videoTimeMillis = cursor.videoTimecodeToTimeMillis(videoTimecode);
			
			if (onSeekUseVideoTimecode)
				resultTimecode = videoTimeMillis;
			else
				resultTimecode = Math.min(audioTimeMillis, videoTimeMillis);
			
			cursor.resetAudioAtEnd();
			cursor.resetVideoAtEnd();
		}
		else if (newVideoAfterSample >= 0)
		{
			long videoTimecode = cursor.videoSampleToTimecode(newVideoAfterSample);
			long videoTimeMillis = cursor.videoTimecodeToTimeMillis(videoTimecode);
			resultTimecode = videoTimeMillis;
			cursor.resetVideoAtEnd();
		}
		else if (newAudioSample >= 0)
		{
			long audioTimecode = cursor.audioSampleToTimecode(newAudioSample);
			long audioTimeMillis = cursor.audioTimecodeToTimeMillis(audioTimecode);
			resultTimecode = audioTimeMillis;
			cursor.resetAudioAtEnd();
		}
		
		if (newDataSample >= 0)
		{
			cursor.resetDataAtEnd();
		}
		
		// The exact-time samples become the main stream position. The search timecode is stored as
		// requested after clamping.
		H264StreamPosition newStreamPos = new H264StreamPosition(newAudioSample, newVideoAfterSample, newDataSample);
		psr.setResults(newStreamPos, resultTimecode, 8, 1);
		psr.setResultTimecode(resultTimecode);
		psr.setSearchTimecode(time);
		
		return psr;
	}
	
	/**
	 * Grows the shared scratch buffer only when it is missing or too short, and never shrinks it.
	 * A new allocation discards the old contents. The headers written into it take up to 12 bytes.
	 */
	protected void checkWorkBuffer(int size)
	{
		boolean allocNew = false;
		if (this.chunkWorkBuffer == null)
			allocNew = true;
		else if (this.chunkWorkBuffer.length < size)
			allocNew = true;

		if (allocNew)
		{
			this.chunkWorkBuffer = new byte[size];
		}
	}
	
	/**
	 * Arms the track-info and enhanced-seek flags for the next playback start.
	 */
	public void startPlayback() 
	{
		doSendVideoTrakInfo = true;
		doSendAudioTrakInfo = true;
		doSendEnhanceSeek = true;
	}
	
	/**
	 * Requires a client on the stream. It passes an empty version array to testFlashVersion and
	 * treats any non-negative result as support, so a stream with no client is never capable.
	 */
	protected boolean isEnhancedSeekCapable(IMediaStream stream)
	{
		boolean enhancedSeekCapable = false; 
		
		IClient client = stream.getClient();
		if (client != null)
		{
			int flashVer[] = new int[]{};
			int r = client.testFlashVersion(flashVer);
			if (r >= 0)
				enhancedSeekCapable = true;
		}
		
		return enhancedSeekCapable;
	}

	/**
	 * Prefers the sample description recorded in the read-ahead packet, because the read-ahead
	 * cursor captured it when the request was built, and falls back to the main cursor. The lookup
	 * can start or wait for file I/O.
	 */
	protected long getSampleDesc(H264Cursor cursor, long sample, int type)
	{
		long sampleDesc = 0;

		H264ReadAheadPacket packet = getReadAheadPacket(type, sample);
		if (packet != null)
			sampleDesc = packet.getSampleDesc();
		else
			sampleDesc = cursor.getSampleDesc();

		return sampleDesc;
	}
	
	/**
	 * Sends the video frames needed to show a seek target before normal playback. Here the
	 * parameter cursor is the PlaylistCursor, while this.cursor is the H264Cursor being read. With
	 * seek target 4 it sends every video frame up to the seek-start sample, otherwise only one
	 * frame. All frames share the forced timecode, and enhanced-seek commands bracket them when
	 * the client supports them.
	 */
	public int writeGeneratedKeyFrame(IMediaStream stream, OutputStream outStream, AMFObj amfObjAudio, AMFObj amfObjVideo, AMFObj amfObjData, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, FastPlaySettings fastPlay, boolean forceZeroTC)
	{
		if (container == null)
			return 0;
		
		int totalSize = 0;
		int returnCnt = 0;
		
		// The enhanced-seek flag is one-shot: it is consumed here whether or not any command is
		// sent.
		boolean sendSeekFrame = doSendEnhanceSeek;
		doSendEnhanceSeek = false;

		// A null seek-start position gives -1, which with seek target 4 ends the loop after the
		// first video sample.
		long seekStartVideoSample = cursor.getSeekStartStreamPos() == null ? -1 : ((H264StreamPosition)cursor.getSeekStartStreamPos()).getVideoSample();
		int seekTarget = cursor.getSeekTarget();
		long forceVideoTC = cursor.getForceVideoTC();
		// The forced video timecode is read once and cleared on the playlist cursor, so a later
		// write does not reuse it.
		cursor.setForceVideoTC(-1);

		boolean sendSeekFrameByStreamPos = control.isWriteGeneratedKeyFrameSendSeekFrame();
		
		boolean enhancedSeekCapable = isEnhancedSeekCapable(stream);
		
		int rtmpChunkSize = cursor.getWriteControl().getChunkSize();
		checkWorkBuffer(rtmpChunkSize);

		videoFileStream.setDirecton(1);
		boolean isFirstVideo = true;
		long lastFilePos = 0;
		long lastFileSize = 0;
		boolean sendEnhancedSeekSent = false;
		
		while(true)
		{
			synchronized(lock)
			{
				if (cursor.isBreakLoop() == true)
					break;

				if (this.cursor.isAtEnd() == false)
				{
					long sampleTC = this.cursor.getTimeMillis();
					chunkHeaderValues[2] = (int)sampleTC;
					chunkHeaderValues[0] = (int)this.cursor.getCurrentType();
					chunkHeaderValues[3] = getFirstByte(this.cursor);

					long sample = this.cursor.getSample();
					long sampleDesc = getSampleDesc(this.cursor, sample, chunkHeaderValues[0]);
							
					int chunkSize = 0;
					long keyFrameFilePos = 0;
					
					long tc = (long)chunkHeaderValues[2] & 0xffffffffL;
					// Only video samples produce output. Other sample types are passed over but
					// still advance the cursor, and they do not count toward returnCnt.
					switch(chunkHeaderValues[0])					
					{
						case 9:
						{
	                    	if (!stream.isReceiveVideo())
	                    		break;
	                    	
	                    	boolean sendAbsVideoTC = cursor.isSendAbsVideoTC();
	                    	// The first frame carries the absolute forced timecode plus the start
	                    	// offset, and later frames send a delta of 0, so every generated frame
	                    	// shows at the same time.
	                    	if (sendAbsVideoTC)
	                    	{
	                    		chunkHeaderValues[2] = (int)(forceVideoTC+cursor.getStartTCOffset());
								tc = forceVideoTC;
	                    		cursor.setSendAbsVideoTC(false);
	                    	}
	                    	else
	                    	{
	                    		chunkHeaderValues[2] = 0;
	                    	}
	                    	cursor.setLastVideoTC(forceVideoTC);
	                    	cursor.incVideoPacketCount();

	                    	long fixedTC = tc;
	                    	if (forceZeroTC)
	                    		chunkHeaderValues[2] = 0;

	                    	if (isFirstVideo)
	                        {
	                        	// Command 0 goes out once, just before the first generated frame,
	                        	// with the same timecode as that frame.
	                        	if (enhancedSeekCapable && sendSeekFrame)
                        		{
		                        	totalSize += writeEnhancedCmd(0x50 | videoCodec, 0, chunkHeaderValues[2], sendAbsVideoTC, stream, outStream, amfObjVideo, data, rtmpChunkSize);
	                    		}
	
	                    		isFirstVideo = false;
	                        }                         
	
	                        // A new sample description triggers its decoder config unless the
	                        // cursor already holds the same bytes. If the config was sent, the
	                        // frame that follows drops to a zero delta.
	                        if (sampleDesc != cursor.getVideoSampleDesc())
	                        {
	                			byte[] videoDecoderConfig = getVideoCodecConfig(sampleDesc);
	                			if (!cursor.compareAndSetVideoCodecConfig(videoDecoderConfig))
	                			{
	                				int sentSize = sendVideoTrakData(chunkHeaderValues[2], sendAbsVideoTC, stream, outStream, amfObjVideo, cursor, control, results, data, forceZeroTC, videoDecoderConfig);

	                				if (sentSize > 0)
	                				{
		                                sendAbsVideoTC = false;
		                                chunkHeaderValues[2] = 0;
	                				}
	                			}
	                            cursor.setVideoSampleDesc(sampleDesc);
	                        }                             
	
	                    	boolean skipData = false;
	                    	
	                        // The composition offset is computed from the sample time minus the
	                        // forced time. A sample at 4200 ms with a forced time of 4000 ms and a
	                        // CTTS of 80 ms sends 280 ms.
	                        int outSize = directOutput(chunkHeaderValues,  sample, sendAbsVideoTC, stream.getSrc(), outStream, amfObjVideo, chunkWorkBuffer, rtmpChunkSize, this.cursor, skipData, sampleTC-forceVideoTC);
	                        totalSize += outSize;
	                        
	                        results.incVideoPackets();
	                        results.setLastTC(forceVideoTC);

	                        data[2] += outSize;
	                        data[3]++;
	                        returnCnt++;
	                        break;
						}
						default:
							break;
					}

					this.cursor.moveNextSample();
					
					// With seek target 4, the loop stops after passing the seek-start sample. When
					// the stream position decides the seek frame, command 1 is sent once on
					// reaching that sample.
					if (seekTarget == 4)
					{
						long videoSample = this.cursor.getVideoSample();
						if (sendSeekFrameByStreamPos)
						{
							if (videoSample == seekStartVideoSample && isFirstVideo == false)
							{
		                		if (enhancedSeekCapable && sendSeekFrame && !sendEnhancedSeekSent)
								{
		    			        	totalSize += writeEnhancedCmd(0x50 | videoCodec, 1, 0, false, stream, outStream, amfObjVideo, data, rtmpChunkSize);
		    			        	sendEnhancedSeekSent = true;
								}
							}
							
							if (videoSample > seekStartVideoSample)
								break;
						}
						else if (videoSample >= seekStartVideoSample)
							break;
					}
					else
					{
						// Without seek target 4, one video frame is enough.
						if (returnCnt > 0)
						{
							break;
						}
					}
				}
				else
				{
					results.setHitEnd(true);
					break;
				}
			}
		}

		// If any frame was sent and command 1 has not gone out yet, it is sent here, so a started
		// command sequence is always closed.
		if (isFirstVideo == false)
		{
    		if (enhancedSeekCapable && sendSeekFrame && !sendEnhancedSeekSent)
			{
    			totalSize += writeEnhancedCmd(0x50 | videoCodec, 1, 0, false, stream, outStream, amfObjVideo, data, rtmpChunkSize);
	        	sendEnhancedSeekSent=true;
			}
		}

		results.setTotalSize(totalSize);
		return totalSize;
	}

	/**
	 * For audio this returns audioType. For video it returns 16 for a key frame or 32 otherwise,
	 * OR'ed with videoCodec (0x17 or 0x27 when the codec is 7). Data types and unknown types
	 * return 0.
	 */
	public byte getFirstByte(H264Cursor cursor)
	{
		byte firstByte = 0;

		switch((int)cursor.getCurrentType())
		{
		case 8:
		{
			firstByte = (byte)audioType;
			break;					
		}
		case 9:
		{
			int frameType = cursor.isKeyFrame() ? 16 : 32;
			firstByte = (byte)(frameType | videoCodec);
			break;
		}
		case 15:
		case 18:
		{
			firstByte = 0;
			break;
		}
		default:
			break;
		}
		
		return firstByte;
	}
	
	/**
	 * Sends a two-byte video message made of the flag byte and the low byte of cmd, counted as a
	 * video packet. With no client nothing is sent, and errors are logged and give 0.
	 */
	protected int writeEnhancedCmd(int flags, int cmd, int timecode, boolean sendAbsTC, IMediaStream stream, OutputStream outStream, AMFObj amfObj, long[] data, int rtmpChunkSize)
	{
		int cnt = 0;

		IClient client = stream.getClient();		
		if (client == null)
			return cnt;
		
		try
		{
			int chunkHeaderValues[] = new int[5];
			chunkHeaderValues[1] = 0;
			chunkHeaderValues[2] = timecode;
			chunkHeaderValues[0] = 9;
			
			byte cmdData[] = new byte[2];
			cmdData[0] = (byte)flags;
			cmdData[1] = (byte)(cmd & 0xff);

			chunkHeaderValues[1] = 2;
			int c = directOutputBuf(chunkHeaderValues, sendAbsTC, stream.getSrc(), outStream, amfObj, chunkWorkBuffer, rtmpChunkSize, cmdData);
			cnt += c;
			data[2] += c;
			data[3]++;
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaReaderH264.class).error(JSON.substring("", 61 * 3) + this.getContextStr() + JSON.substring("", 666 / 119), e);
		}
		
		return cnt;
	}

	/**
	 * Only type 9 produces output: a five-byte video message with a key-frame nibble and
	 * videoCodec, packet-type byte 2 and a zero composition time. Any other type returns 0.
	 */
	public int sendZeroLengthPacket(int type, int timecode, boolean sendAbsTC, IMediaStream stream, OutputStream outStream, AMFObj amfObj, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, boolean forceZeroTC)
	{
		int cnt=0;
				
		switch(type)
		{
		case 9:
		{
			int rtmpChunkSize = cursor.getWriteControl().getChunkSize();
			checkWorkBuffer(rtmpChunkSize);

			byte outBuf[] = new byte[5];
			int outBufOffset = 0;
			
			int chunkHeaderValues[] = new int[5];
			chunkHeaderValues[1] = 0;
			chunkHeaderValues[2] = timecode;
			chunkHeaderValues[0] = 9;
			
			outBuf[0] = (byte)(0x10 | videoCodec);
			outBuf[1] = 2;
			outBuf[2] = 0;
			outBuf[3] = 0;
			outBuf[4] = 0;

			chunkHeaderValues[1] = 5;
			int c = directOutputBuf(chunkHeaderValues, sendAbsTC, stream.getSrc(), outStream, amfObj, chunkWorkBuffer, rtmpChunkSize, outBuf);
			cnt += c;
			data[2] += c;
			data[3]++;
			break;
		}
		default:
			break;
		}
		
		return cnt;
	}

	/**
	 * Walks moov, trak, mdia, minf and stbl for the chosen video track and returns the codec bytes
	 * for the sample description index. Any missing level gives null. The container must be set.
	 */
	protected byte[] getVideoCodecConfig(long sampleDesc)
	{
		byte videoDecoderConfig[] = null;

		QTAtommoov moov = container.getMoovAtom();
		if (moov != null)
		{
			QTAtomtrak videoTrak = moov.getVideoTrack(trackIndexVideo);
			if (videoTrak != null)
			{
				QTAtommdia videoTrackMdiaAtom = videoTrak.getMdiaAtom();
				if (videoTrackMdiaAtom != null)
				{
					QTAtomminf videoTrackMinfAtom = videoTrackMdiaAtom.getMinfAtom();
					if (videoTrackMinfAtom != null)
					{
						QTAtomstbl videoPacketsSTBLAtom = videoTrackMinfAtom.getStblAtom();
						if (videoPacketsSTBLAtom != null)
						{
							IQTCodecData videoDataAtom = videoPacketsSTBLAtom.getCodecSpecificData((int)sampleDesc);

							if (videoDataAtom != null)
							{
								videoDecoderConfig = videoDataAtom.getCodecSpecificBytes();
							}
						}
					}
				}
			}
		}
		
		return videoDecoderConfig;
	}

	/**
	 * Sends the video decoder config as a five-byte header (key-frame nibble with videoCodec,
	 * packet-type 0, zero composition time) followed by the config bytes. A null config sends
	 * nothing and returns 0. The bytes are counted as video in data[2] and data[3].
	 */
	public int sendVideoTrakData(int timecode, boolean sendAbsTC, IMediaStream stream, OutputStream outStream, AMFObj amfObj, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, boolean forceZeroTC, byte videoDecoderConfig[])
	{
			int cnt=0;
			
            int frameType = 0x10;
              	
			int rtmpChunkSize = cursor.getWriteControl().getChunkSize();
			checkWorkBuffer(rtmpChunkSize);

			byte outBuf[] = new byte[5 + (videoDecoderConfig == null ? 0 : videoDecoderConfig.length)];
			int outBufOffset = 0;
			
			int chunkHeaderValues[] = new int[5];
			chunkHeaderValues[1] = 0;
			chunkHeaderValues[2] = timecode;
			chunkHeaderValues[0] = 9;
			
			if (videoDecoderConfig != null)
			{
				outBuf[0] = (byte)(videoCodec | frameType);
				outBuf[1] = 0;
				outBuf[2] = 0;
				outBuf[3] = 0;
				outBuf[4] = 0;

				System.arraycopy(videoDecoderConfig, 0, outBuf, 5, videoDecoderConfig.length);
			
				chunkHeaderValues[1] = videoDecoderConfig.length + 5;

				// The message timecode is forced to 0, and the absolute form is used only when
				// amfObj is new. The loop runs exactly once because moreCookies stays false.
				chunkHeaderValues[2] = 0;
				boolean moreCookies = false;
			
				for (int i = 0; i < (moreCookies?2:1); ++i)
				{
					int c = directOutputBuf(chunkHeaderValues, moreCookies, stream.getSrc(), outStream, amfObj, chunkWorkBuffer, rtmpChunkSize, outBuf);
					cnt += c;
					data[2] += c;
					data[3]++;
				}
			}
	
		return cnt;
	}

	/**
	 * Same walk as getVideoCodecConfig on the chosen audio track, returning the esds config bytes
	 * or null.
	 */
	protected byte[] getAudioCodecConfig(long sampleDesc)
	{
		byte audioDecoderConfig[] = null;
		ESDSData audioDataAtom = null;

		QTAtommoov moov = container.getMoovAtom();
		if (moov != null)
		{
			QTAtomtrak audioTrak = moov.getAudioTrack(trackIndexAudio);
			if (audioTrak != null)
			{
				QTAtommdia audioTrackMdiaAtom = audioTrak.getMdiaAtom();
				if (audioTrackMdiaAtom != null)
				{
					QTAtomminf audioTrackMinfAtom = audioTrackMdiaAtom.getMinfAtom();
					if (audioTrackMinfAtom != null)
					{
						QTAtomstbl audioPacketsSTBLAtom = audioTrackMinfAtom.getStblAtom();
						if (audioPacketsSTBLAtom != null)
						{
							audioDataAtom = audioPacketsSTBLAtom.getESDSData((int)sampleDesc);
							if (audioDataAtom != null)
								audioDecoderConfig = audioDataAtom.specData;
						}
					}
				}
			}
		}

		
		return audioDecoderConfig;
	}

	/**
	 * Sends the audio decoder config after the bytes 0xAF (stored as -81) and 0, counted as audio
	 * in data[0] and data[1]. A null config sends nothing and returns 0.
	 */
	public int sendAudioTrakData(int timecode, boolean sendAbsTC, IMediaStream stream, OutputStream outStream, AMFObj amfObj, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, boolean forceZeroTC, byte audioDecoderConfig[])
	{
			int cnt=0;
			
			if (audioDecoderConfig != null)
			{
				int rtmpChunkSize = cursor.getWriteControl().getChunkSize();
				checkWorkBuffer(rtmpChunkSize);

				int chunkHeaderValues[] = new int[5];
				chunkHeaderValues[1] = 0;
				chunkHeaderValues[2] = timecode;
				chunkHeaderValues[0] = 8;
				
				byte outBuf[] = new byte[2 + audioDecoderConfig.length];
				outBuf[0] = -81;
				outBuf[1] = 0;
				System.arraycopy(audioDecoderConfig, 0, outBuf, 2, audioDecoderConfig.length);

				chunkHeaderValues[1] = 2 + audioDecoderConfig.length;

				int c = directOutputBuf(chunkHeaderValues, sendAbsTC, stream.getSrc(), outStream, amfObj, chunkWorkBuffer, rtmpChunkSize, outBuf);
				cnt=cnt+c;
				data[0] += c;
				data[1]++;
				
			}
		
		return cnt;
	}	

	/**
	 * Fast-play settings with a positive direction go to writePacketsFastPlay. A negative
	 * direction, or no settings at all, uses normal writePackets. Without a container nothing is
	 * written.
	 */
	public int writePackets(IMediaStream stream, OutputStream outStream, AMFObj amfObjAudio, AMFObj amfObjVideo, AMFObj amfObjData, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, FastPlaySettings fastPlay, boolean forceZeroTC)
	{
		if (container == null)
			return 0;
		if (fastPlay != null)
		{
			if (fastPlay.getDirection() < 0)
				return this.writePackets(stream, outStream, amfObjAudio, amfObjVideo, amfObjData, cursor, control, results, data, forceZeroTC);
			return this.writePacketsFastPlay(stream, outStream, amfObjAudio, amfObjVideo, amfObjData, cursor, control, results, data, fastPlay, forceZeroTC);
		}
		else
		{
			return this.writePackets(stream, outStream, amfObjAudio, amfObjVideo, amfObjData, cursor, control, results, data, forceZeroTC);
		}
	}

	static long lastTimecode = -1;
	
	/**
	 * Writes samples in file order as RTMP or session messages. Audio, video and data each send
	 * their first message absolute (with the start offset) and later ones as deltas from that
	 * track's last timecode. It stops at maxTC, at the end of the file, when the playlist cursor
	 * asks for a break, or, with maxTC 0, after the first video frame or about 21 samples. The
	 * PlaylistCursor parameter shadows the H264Cursor field.
	 */
	public int writePackets(IMediaStream stream, OutputStream outStream, AMFObj amfObjAudio, AMFObj amfObjVideo, AMFObj amfObjData, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, boolean forceZeroTC)
	{	
		int totalSize = 0;

		boolean returnAudio = false;
		boolean returnVideo = false;
		int returnCnt = 0;
		long maxTC = control.getMaxTC();
		
		videoFileStream.setDirecton(1);

		int rtmpChunkSize = cursor.getWriteControl().getChunkSize();
		checkWorkBuffer(rtmpChunkSize);
		
		long lastFilePos = 0;
		long lastFileSize = 0;
		
		while(true)
		{
			synchronized(lock)
			{
				if (cursor.isBreakLoop() == true)
					break;

				if (this.cursor.isAtEnd() == false)
				{
					chunkHeaderValues[2] = (int)this.cursor.getTimeMillis();
					chunkHeaderValues[0] = (int)this.cursor.getCurrentType();
					chunkHeaderValues[3] = getFirstByte(this.cursor);
					
					long sample = this.cursor.getSample();
					long sampleDesc = getSampleDesc(this.cursor, sample, chunkHeaderValues[0]);

					int size = 0;
					long keyFrameFilePos = 0;
					
					long tc = (long)chunkHeaderValues[2] & 0xffffffffL;
					// A sample at or past maxTC is neither sent nor passed: the loop ends and the
					// cursor stays on it for the next call.
					if (maxTC <= 0 || tc < maxTC)
					{
						switch(chunkHeaderValues[0])					
						{
							case 8:
							{
		                    	if (stream.isReceiveAudio() == false)
		                    		break;
		                    	if (control.isSkipAudio() || control.isAudioFilter())
		                    		break;
	
		                    	boolean sendAbsAudioTC = cursor.isSendAbsAudioTC();
		                    	if (cursor.isSendAbsAudioTC())
		                    	{
		                    		chunkHeaderValues[2] += cursor.getStartTCOffset();
		                    		// A negative absolute audio time skips the sample without
		                    		// clearing the absolute flag, so the next audio sample tries
		                    		// the absolute form again.
		                    		if (chunkHeaderValues[2] < 0)
		                    			break;
		                    		cursor.setSendAbsAudioTC(false);
		                    	}
		                    	else
		                    	{
		                    		// Deltas are taken modulo 2^32. A last audio time of 1000 and
		                    		// a sample at 1023 send 23.
		                    		chunkHeaderValues[2] = (int)((tc - cursor.getLastAudioTC())&0xffffffffL);
		                    	}
		
		                    	if (chunkHeaderValues[2] >= 0)
		                    	{
		                    		if (forceZeroTC)
		                    			chunkHeaderValues[2] = 0;
		                    		// A changed sample description sends its audio config first
		                    		// unless the cursor already holds the same bytes. If the
		                    		// config was sent, the frame that follows uses a zero delta.
		                    		if (sampleDesc != cursor.getAudioSampleDesc())
		                            {
		            					byte[] audioDecoderConfig = getAudioCodecConfig(sampleDesc);
		            					if (!cursor.compareAndSetAudioCodecConfig(audioDecoderConfig))
		            					{
		            						int sentSize = sendAudioTrakData(chunkHeaderValues[2], sendAbsAudioTC, stream, outStream, amfObjAudio, cursor, control, results, data, forceZeroTC, audioDecoderConfig);
		            						if (sentSize > 0)
		            						{
									            sendAbsAudioTC = false;
									            chunkHeaderValues[2] = 0;
		            						}
		            					}
		                                cursor.setAudioSampleDesc(sampleDesc);
		                            }
	
		                        	cursor.setLastAudioTC(tc);
		                        	cursor.incAudioPacketCount();
		                        	long fixedTC = tc;
		                            int outSize = directOutput(chunkHeaderValues, sample, sendAbsAudioTC, stream.getSrc(), outStream, amfObjAudio, chunkWorkBuffer, rtmpChunkSize, this.cursor, false);
		                            totalSize += outSize;
		                            returnAudio = true;
		                            results.incAudioPackets();
		                            
			                        data[0] += outSize;
			                        data[1]++;
		                    	}
		
								break;
							}
	
							case 9:
							{
		                    	// When the client does not receive video, codecs other than 7 and
		                    	// 12 are skipped outright. Those two codecs still go through so
		                    	// that a header-only packet is sent.
		                    	if (!stream.isReceiveVideo())
		                    	{
		                    		if (videoCodec != 7 && videoCodec != 12)
		                    			break;
		                    	}
		                    	
		                    	// While waiting for a key frame, non-key frames are dropped until
		                    	// the first key frame clears the wait.
		                    	if (cursor.isWaitForKeyFrame())
		                    	{
			                    	if (FLVUtils.getFrameType(chunkHeaderValues[3]) != 1)
			                    		break;
			                    	
			                    	cursor.setWaitForKeyFrame(false);
		                    	}
		
		                    	boolean sendAbsVideoTC = cursor.isSendAbsVideoTC();
		                    	if (cursor.isSendAbsVideoTC())
		                    	{
		                    		// A forced video timecode replaces the sample time for the
		                    		// absolute packet and is cleared once used.
		                    		long forceVideoTC = cursor.getForceVideoTC();
		                    		if (forceVideoTC >= 0)
		                    		{
		                    			chunkHeaderValues[2] = (int)(forceVideoTC+cursor.getStartTCOffset());
		    							tc = forceVideoTC;
		                    		}
		                    		else
		                    		{
		                    			chunkHeaderValues[2] += cursor.getStartTCOffset();
		                    		}
		                    		if (chunkHeaderValues[2] < 0)
		                    			break;
		                    		cursor.setForceVideoTC(-1);
		                    		cursor.setSendAbsVideoTC(false);
		                    	}
		                    	else
		                    	{
		                    		chunkHeaderValues[2] = (int)((tc - cursor.getLastVideoTC())&0xffffffffL);
		                    	}
		
		                    	boolean sendPacket = true;
								// Frames that the write control rejects are counted as skipped
								// bytes in data[6] and as a skipped count in data[7].
								sendPacket = control.testVideoFrame(chunkHeaderValues[3]);
								if (chunkHeaderValues[2] >= 0 && sendPacket)
		                    	{
		                    		if (forceZeroTC)
		                    			chunkHeaderValues[2] = 0;
		                    		if (sampleDesc != cursor.getVideoSampleDesc())
		                            {
		            					byte[] videoDecoderConfig = getVideoCodecConfig(sampleDesc);
		            					if (!cursor.compareAndSetVideoCodecConfig(videoDecoderConfig))
		            					{
		                        			int sentSize = sendVideoTrakData(chunkHeaderValues[2], sendAbsVideoTC, stream, outStream, amfObjVideo, cursor, control, results, data, forceZeroTC, videoDecoderConfig);
		                        			if (sentSize > 0)
		                        			{
						                        sendAbsVideoTC = false;
						                        chunkHeaderValues[2] = 0;
		                        			}
		                        			totalSize += sentSize;
		            					}
		                                cursor.setVideoSampleDesc(sampleDesc);
		                            }
	
		                        	cursor.setLastVideoTC(tc);
		                        	cursor.incVideoPacketCount();
		                        	long fixedTC = tc;
		                        	
		                        	// the header is still sent when video is not received
		                        	boolean skipData = !stream.isReceiveVideo() && (videoCodec == 7 || videoCodec == 12);
		                            
		                            int outSize = directOutput(chunkHeaderValues,  sample, sendAbsVideoTC, stream.getSrc(), outStream, amfObjVideo, chunkWorkBuffer, rtmpChunkSize, this.cursor, skipData);
		                            totalSize += outSize;
		                            results.incVideoPackets();
		                            
		                            // The last video sample is followed by a second, header-only
		                            // copy of itself, counted as an extra video packet.
		                            if (videoSampleCount > 0 && sample == (videoSampleCount-1))
		                            {
		        	                    totalSize += directOutput(chunkHeaderValues,  sample, sendAbsVideoTC, stream.getSrc(), outStream, amfObjVideo, chunkWorkBuffer, rtmpChunkSize, this.cursor, true);
		        	                    results.incVideoPackets();
		                            }
		                            
		                            returnVideo = true;
					                        
					                data[2] += outSize;
					                data[3]++;
		                    	}
		                    	else
		                    	{
		                    		if (!sendPacket)
		                    		{
		                    			data[6] += chunkHeaderValues[1];
		                    			data[7] ++;
		                    		}
		                    	}
		
								break;
							}
	
							case 15:
							case 18:
							{
		                    	if (onMetadataSample >= 0)
		                    	{
		                    		if (sample == onMetadataSample)
		                    			break;
		                    	}

		                    	// Data samples use their own absolute flag and last timecode, just
		                    	// as audio and video do.
		                    	boolean sendAbsDataTC = cursor.isSendAbsBroadcastTC();	
		                    	if (cursor.isSendAbsBroadcastTC())
		                    	{
		                    		chunkHeaderValues[2] += cursor.getStartTCOffset();
		                    		if(chunkHeaderValues[2] < 0)
		                    			break;
		                    		cursor.setSendAbsBroadcastTC(false);
		                    	}
		                    	else
		                    	{
		                    		chunkHeaderValues[2] = (int)((tc - cursor.getLastBroadcastTC())&0xffffffffL);
		                    	}
		
		                    	cursor.setLastBroadcastTC(tc);
		                    	cursor.incDataPacketCount();
	                        	long fixedTC = tc;
		                		if (forceZeroTC)
		                			chunkHeaderValues[2] = 0;
	                            int outSize = directOutput(chunkHeaderValues,  sample, sendAbsDataTC, stream.getSrc(), outStream, amfObjData, chunkWorkBuffer, rtmpChunkSize, this.cursor, false);
	                            totalSize += outSize;
		
		                        data[4] += outSize;
		                        data[5]++;

		                    	returnAudio = true;
								break;
							}
							default:
								break;
						}
					
						// The last timecode and returnCnt are updated for every sample within the
						// limit, including samples that produced no output, and the cursor then
						// advances.
						results.setLastTC(tc);
						returnCnt++;
						
						this.cursor.moveNextSample();
						
						// With maxTC 0 the loop goes on until a video frame is sent or returnCnt
						// passes 20. With a positive maxTC it goes on while the sample time stays
						// below it. Any other path falls through to the break below.
						if (maxTC == 0)
						{
							if (returnVideo == false && returnCnt <= 20)
								continue;
						}
						else if (tc < maxTC)
						{
							continue;
						}
					}
				}
				else
				{
					results.setHitEnd(true);
				}
			}
			break;
		}
		
		results.setTotalSize(totalSize);
		return totalSize;
	}
	
	/**
	 * Sends key frames at a changed speed. Source time measured from startTC is divided by the
	 * multiplier, and the cursor steps backward when the direction is negative. Data samples are
	 * always sent with absolute, adjusted timecodes. The loop runs until a video frame is sent and
	 * the adjusted time reaches maxTC (or right after that first frame when maxTC is 0).
	 */
	public int writePacketsFastPlay(IMediaStream stream, OutputStream outStream, AMFObj amfObjAudio, AMFObj amfObjVideo, AMFObj amfObjData, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, FastPlaySettings fastPlay, boolean forceZeroTC)
	{
		int totalSize = 0;

		double playSpeed = fastPlay.getMultiplier();
		int playDir = fastPlay.getDirection();
		long frameDelta = Math.round(1000.0/fastPlay.getFps());
		long startTC = fastPlay.getStartTC();
		
		videoFileStream.setDirecton(playDir);
		// Reverse play turns off the cursor's D-frame and P-frame permissions before any frame is
		// sent.
		if (playDir < 0)
		{
			cursor.setVideoCanDFrame(false);
			cursor.setVideoCanPFrame(false);
		}
		
		int rtmpChunkSize = cursor.getWriteControl().getChunkSize();
		checkWorkBuffer(rtmpChunkSize);
		
		long lastFilePos = 0;
		
		boolean returnVideo = false;
		long maxTC = control.getMaxTC();
		long lastReadAhead = 0;
		
		while(true)
		{
			synchronized(lock)
			{
				if (cursor.isBreakLoop() == true)
					break;

				if (this.cursor.isAtEnd() == false)
				{
					this.chunkHeaderValues[2] = (int)this.cursor.getTimeMillis();
					this.chunkHeaderValues[0] = (int)this.cursor.getCurrentType();
					this.chunkHeaderValues[3] = getFirstByte(this.cursor);
					
					long sampleIndex = this.cursor.getSample();
					long sampleDesc = getSampleDesc(this.cursor, sampleIndex, this.chunkHeaderValues[0]);

					long keyFrameFilePos = 0;

					long tc = (long)this.chunkHeaderValues[2] & 0xffffffffL;

					if (maxTC <= 0 || tc < maxTC)
					{
						switch(this.chunkHeaderValues[0])					
						{
							case 9:
							{
		                		int frameType = FLVUtils.getFrameType(this.chunkHeaderValues[3]);
		                    	
		                    	if (cursor.isWaitForKeyFrame())
		                    	{
			                    	if (frameType != 1)
			                    		break;
			                    	
			                    	cursor.setWaitForKeyFrame(false);
		                    	}

			                   	boolean sendPacket = true;

			                   	boolean sendAbsVideoTC = cursor.isSendAbsVideoTC();	
			                   	boolean sendAbsVideoTCAll = cursor.isSendAbsVideoTC();	
		                    	if (sendAbsVideoTC)
		                    	{
		                    		long forceVideoTC = cursor.getForceVideoTC();
		                    		if (forceVideoTC >= 0)
		                    		{
		                    			this.chunkHeaderValues[2] = (int)(forceVideoTC+cursor.getStartTCOffset());
		                    			tc = forceVideoTC;
		                    		}
		                    		else
		                    		{
		                    			this.chunkHeaderValues[2] += cursor.getStartTCOffset();
		                    		}
		                    		
		                    		if(this.chunkHeaderValues[2] < 0)
		                    			break;
		                    		
		                    		cursor.setForceVideoTC(-1);
		                    		cursor.setSendAbsVideoTC(false);
		                    		cursor.setLastVideoFastTC(tc);
		                    	}
		                    	else
		                    	{
		                    		// Only key frames are sent after the first frame, with a delta
		                    		// equal to the scaled distance from startTC minus the output
		                    		// time used so far. With startTC 10000, speed 4 and key frames
		                    		// at 12000 and 14000, both deltas are 500 (2000/4 − 0, then
		                    		// 4000/4 − 500).
		                    		long adjTC = cursor.getLastVideoFastTC()-startTC;
		                    		long maxAdjTC = Math.abs(startTC-tc);
		                    		long trgAdjTC = Math.round(maxAdjTC / playSpeed);
		                    		long newAdjTC = trgAdjTC-adjTC;
		                    		sendPacket = frameType == 1;
		                    		if (sendPacket)
		                    		{
			                    		this.chunkHeaderValues[2] = (int)(newAdjTC&0xffffffffL);
			                    		cursor.incLastVideoFastTC(newAdjTC);
		                    		}
		                    	}

		                        if (sendPacket)
		                        {
			                		if (forceZeroTC)
			                			this.chunkHeaderValues[2] = 0;
		                        	if (sampleDesc != cursor.getVideoSampleDesc())
		                            {
	        							byte[] videoDecoderConfig = getVideoCodecConfig(sampleDesc);
	        							if (!cursor.compareAndSetVideoCodecConfig(videoDecoderConfig))
	        							{
		                        			// The config and the frame use the absolute flag
		                        			// copied before any change, and sending a config
		                        			// clears it for the frame.
		                        			int sentSize = sendVideoTrakData(chunkHeaderValues[2], sendAbsVideoTCAll, stream, outStream, amfObjVideo, cursor, control, results, data, forceZeroTC, videoDecoderConfig);
		                        			if (sentSize > 0)
		                        			{
									            sendAbsVideoTCAll = false;
									            this.chunkHeaderValues[2] = 0;
		                        			}
	        							}
		                                cursor.setVideoSampleDesc(sampleDesc);
		                            }
	            					
		                        	cursor.setLastVideoTC(tc);
		                        	cursor.incVideoPacketCount();
	                        		long fixedTC = tc;
		                            
		                            int outSize = directOutput(this.chunkHeaderValues,  sampleIndex, sendAbsVideoTCAll, stream.getSrc(), outStream, amfObjVideo, chunkWorkBuffer, rtmpChunkSize, this.cursor, false);
		                            totalSize += outSize;
									returnVideo = true;

				                    data[2] += outSize;
				                    data[3]++;
				                    results.incVideoPackets();
				                    
		                        	boolean isKeyFrame = frameType == 1;
		                        	// In forward play a sent frame allows P-frames, and a sent key
		                        	// frame also allows D-frames. Dropped frames remove the same
		                        	// permissions.
		                        	if (playDir > 0)
		                        	{
		                        		cursor.setVideoCanPFrame(true);
		                        		if (isKeyFrame)
		                        			cursor.setVideoCanDFrame(true);
		                        	}
		                        }
		                    	else
		                    	{
		                    		if (playDir > 0)
		                    		{
			                    		cursor.setVideoCanPFrame(false);
				                    	boolean isKeyFrame = frameType == 1;
				                    	if (isKeyFrame)
				                    		cursor.setVideoCanDFrame(false);
		                    		}
		                    	}
			                    
								break;
							}
	
							case 15:
							case 18:
							{
		                    	if (onMetadataSample >= 0)
		                    	{
		                    		if (sampleIndex == onMetadataSample)
		                    			break;
		                    	}
		                    	
		                    	// Data messages in fast play always use the absolute form with the
		                    	// cursor's adjusted timecode. Negative adjusted times are skipped.
		                    	boolean sendAbsDataTC = true;

		                 		long dataTC = ((long)this.chunkHeaderValues[2] & 0xffffffffL) + cursor.getStartTCOffset();
	                    		if(dataTC < 0)
	                    			break;

	                    		this.chunkHeaderValues[2] = (int)(cursor.calcTCAdj(dataTC)&0xffffffffL);

			                    if (forceZeroTC)
			                    	this.chunkHeaderValues[2] = 0;
		                    	int outSize = directOutput(this.chunkHeaderValues,  sampleIndex, sendAbsDataTC, stream.getSrc(), outStream, amfObjData, chunkWorkBuffer, rtmpChunkSize, this.cursor, false);
		                    	totalSize += outSize;

		                    	cursor.setLastBroadcastTC(tc);
		                    	cursor.incDataPacketCount();
	                        	long fixedTC = tc;
		
	                            data[4] += outSize;
	                            data[5]++;
								break;
							}
							default:
								break;
						}

						results.setLastTC(tc);
											
						// The cursor moves in the play direction. The reader's direction was set
						// to match at the start of the method.
						if (playDir < 0)
							this.cursor.movePrevSample();
						else
							this.cursor.moveNextSample();
						
						// The loop continues until a video frame has been sent. With a positive
						// maxTC it also continues while the adjusted time of the last sample stays
						// below maxTC.
						if (returnVideo == false || (maxTC != 0 && cursor.calcTCAdj(tc) < maxTC))
							continue;
					}
				}
				else
				{
					results.setHitEnd(true);
				}
			}
			break;
		}
		
		results.setTotalSize(totalSize);
		return totalSize;
	}

	/**
	 * Delegates with a zero composition-time offset.
	 */
	protected int directOutput(int chunkHeaderVals[], long sampleIndex,  boolean sendAbsTC, int src, OutputStream os, AMFObj amfObj, byte[] chunkWorkBuffer, int chunkSize, H264Cursor cursor, boolean skipData)
	{
		return directOutput(chunkHeaderVals, sampleIndex,  sendAbsTC, src, os, amfObj, chunkWorkBuffer, chunkSize, cursor, skipData, 0);
	}

	/**
	 * Writes one sample as a message. The payload comes from the read-ahead packet; a missing
	 * packet gives header bytes only. The per-type header bytes go first (one or two for audio;
	 * for video the first byte, packet type 1 and a 24-bit composition time). Output is split into
	 * chunkSize pieces with RTMP or session framing. It returns the bytes written, and errors are
	 * logged no more than once every 3000 ms.
	 */
	protected int directOutput(int chunkHeaderVals[], long sampleIndex,  boolean sendAbsTC, int src, OutputStream os, AMFObj amfObj, byte[] chunkWorkBuffer, int chunkSize, H264Cursor cursor, boolean skipData, long vCursorTSOffet)
	{
		int size = 0;

		try
		{
			long tc = (long)chunkHeaderVals[2];
			tc = tc & 0xffffffffL;
			int headerId = chunkHeaderVals[0];
			int payloadSize = 0;

			byte[] readAheadBuffer = null;
			int readAheadBufferOffset = 0;
			
			H264ReadAheadPacket readAheadPacket = getReadAheadPacket(headerId, sampleIndex);
			
			if (readAheadPacket != null)
			{
				readAheadBuffer = readAheadPacket.getBuffer();
				readAheadBufferOffset = readAheadPacket.getBufferOffet();
				payloadSize = (int)readAheadPacket.getSize();
				
				if (payloadSize > 0)
				{
					// A data sample whose first payload byte is 0 is sent with type 15 instead of
					// 18.
					if ((headerId == 18 || headerId == 15) && readAheadBuffer[readAheadBufferOffset] == (byte)0x00)
						headerId = 15;
				}
			}

			// skipData sends a zero-length sample body, but the per-type header bytes are still
			// written.
			if (skipData)
				payloadSize = 0;
			
			// Records the raw sample size without the header bytes. payloadSize then gains those
			// bytes, so it is the full message length.
			chunkHeaderVals[1] = payloadSize;

			int extraBytes = 0;

			if (headerId == 8)
				extraBytes = audioExtraSize;
			else if (headerId == 9)
				extraBytes = 5;
			
			payloadSize += extraBytes;
			
			int protocol = IFasterByteArrayOutputStream.getProtocol(os);
			int rtmpPkt = amfObj.getId();

			boolean isFirstPkt = amfObj.isNew();
			// The first message sent on an AMFObj is always absolute, whatever the caller asked
			// for.
			sendAbsTC |= isFirstPkt;

			boolean highOrderTC = false;
			
			amfObj.setNew(false);

			// Protocol 4 frames the message with a session header instead of RTMP chunk headers.
			// The payload still goes out in chunkSize pieces.
			if (protocol == 4)
			{
				WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(os);
				WOWZHeader wowzHeader = new WOWZHeader();
				wowzHeader.cid = rtmpPkt;
				wowzHeader.timecode = tc;
				wowzHeader.isTimecodeAbs = sendAbsTC;
				wowzHeader.size = payloadSize;
				wowzHeader.type = headerId;
				wowzHeader.src = src;
				wowzHeader.updateFlags();
				
				amfObj.setSize(payloadSize);
				amfObj.setType(headerId);
				amfObj.setTimecode(tc);
				amfObj.setLastSentAbsTimecode(isFirstPkt);
				amfObj.setSrc(src);
				
				size += wowzSession.sendStart(os);
				size += wowzSession.writeHeader(os, wowzHeader);
				
				if (payloadSize > 0)
				{
					int buffOffset = 0;
					byte[] packetBuffer = readAheadBuffer;
					int pktBuffIdx = readAheadBufferOffset;
					boolean firstPacket = true;
					
					do
					{
						int numBytes = chunkSize;
						
						if (numBytes > (payloadSize - buffOffset))
							numBytes = (payloadSize - buffOffset);

						try
						{
							if (extraBytes > 0 && firstPacket)
							{
								chunkWorkBuffer[0] = getFirstByte(cursor);
								chunkWorkBuffer[1] = 0x01;
								if (extraBytes >= 5 && cursor.getCurrentType() == 9)
								{
									// The composition time is the cursor's CTTS plus the offset,
									// written as three big-endian bytes, so only its low 24 bits
									// survive.
									int videoPTS = (int)(cursor.getCTTSMillis() + vCursorTSOffet);
									chunkWorkBuffer[2] = (byte)((videoPTS >> 16) & 0xff);
									chunkWorkBuffer[3] = (byte)((videoPTS >> 8) & 0xff);
									chunkWorkBuffer[4] = (byte)(videoPTS & 0xff);
								}
								os.write(chunkWorkBuffer, 0, extraBytes);
							}
								
							if (packetBuffer != null)
							{
								int dataBytes = firstPacket ? numBytes-extraBytes : numBytes;
				    			os.write(packetBuffer, pktBuffIdx, dataBytes);
								pktBuffIdx += dataBytes;
							}

							firstPacket = false;
						}
						catch(Exception e)
						{
							long currentTime = System.currentTimeMillis();
							if (reportDirectOutputError < 0 || (currentTime-reportDirectOutputError) >= 3000)
							{
								WMSLoggerFactory.getLogger(MediaReaderH264.class).error(JSON.substring("", 21 * 59) + this.getContextStr() + Base64.equals(-4 - -61, ""), e);
								reportDirectOutputError = currentTime;
							}
						}

						size += numBytes;
						buffOffset += numBytes;
					}
					while(buffOffset != payloadSize);
				}

				size += wowzSession.sendStop(os);				
			}
			else
			{
				// RTMP first chunk: a basic header holding the chunk stream id, a 3-byte
				// timestamp, a 3-byte length and a type byte (8 bytes), plus a 4-byte
				// little-endian stream id for the 12-byte form.
				int chunkHeaderSize = 0;

				int outBufferIndex=0;
				int size0 = (int) (0x000000FF & (payloadSize >> 16));
				int size1 = (int) (0x000000FF & (payloadSize >> 8));
				int size2 = (int) (0x000000FF & payloadSize);

				chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & rtmpPkt);
				
				// Timecodes from 0xFFFFFF upward put 0xFFFFFF in the header and carry the full
				// 32-bit value in an extended timestamp after it.
				if (tc >= 0xffffff)
				{
					highOrderTC = true;
					chunkWorkBuffer[outBufferIndex++]=(byte)0xff;
					chunkWorkBuffer[outBufferIndex++]=(byte)0xff;
					chunkWorkBuffer[outBufferIndex++]=(byte)0xff;
				}
				else
				{
					chunkWorkBuffer[outBufferIndex++]=(byte)(0xff & (tc >> 16));
					chunkWorkBuffer[outBufferIndex++]=(byte)(0xff & (tc >> 8));
					chunkWorkBuffer[outBufferIndex++]=(byte)(0xff & tc);
				}
				
				chunkWorkBuffer[outBufferIndex++]=(byte)size0;
				chunkWorkBuffer[outBufferIndex++]=(byte)size1;
				chunkWorkBuffer[outBufferIndex++]=(byte)size2;
				chunkWorkBuffer[outBufferIndex++]=(byte)headerId;
				chunkHeaderSize += 8;

				amfObj.setSize(payloadSize);
				amfObj.setType(headerId);
				amfObj.setTimecode(tc);
				
				// The 12-byte form with the stream id is used when the timecode is absolute or the
				// source changed. Otherwise the 8-byte form is used, which the 0x40 flag marks.
				if (sendAbsTC || amfObj.getSrc() != src)
				{
					chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & src);
					chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & (src >> 8));
					chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & (src >> 16));
					chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & (src >> 24));
					chunkHeaderSize += 4;
					amfObj.setSrc(src);
				}
				
				// Chunk stream ids of 64 and above take a 2-byte basic header, or 3 bytes above
				// 319. The first byte is 64 or 65 for the 8-byte form and 0 or 1 for the 12-byte
				// form, followed by the id minus 64, low byte first.
				if (rtmpPkt >= 64)
				{
					int pktID = (rtmpPkt - 64);
					int pktSize = 2;
					if (pktID > 255)
						pktSize = 3;
					byte[] pktData = new byte[pktSize];
					if (chunkHeaderSize < 12)
					{
						int val = 64+(pktSize-2);
						pktData[0] = (byte)val;
					}
					pktData[1] = (byte)(0x000000FF & pktID);
					
					if (pktSize == 3)
						pktData[2] = (byte)(0x000000FF & (pktID >> 8));
					
					os.write(pktData, 0, pktSize);
					// Byte 0 of the work buffer held the one-byte id and is replaced by the
					// multi-byte basic header, so only the remaining header bytes are copied.
					os.write(chunkWorkBuffer, 1, chunkHeaderSize-1);
					size += chunkHeaderSize+1;
				}
				else
				{
					if (chunkHeaderSize < 12)
					{
						chunkWorkBuffer[0] |= 0x40;
					}
					os.write(chunkWorkBuffer,0, chunkHeaderSize);
					size += chunkHeaderSize;  
				}
				
				// The extended timestamp follows the message header and is repeated on every
				// continuation chunk below.
				if (highOrderTC)
				{
					chunkWorkBuffer[0] = (byte)(0x000000FF & (tc >> 24));
					chunkWorkBuffer[1] = (byte)(0x000000FF & (tc >> 16));
					chunkWorkBuffer[2] = (byte)(0x000000FF & (tc >> 8));
					chunkWorkBuffer[3] = (byte)(0x000000FF & tc);
					os.write(chunkWorkBuffer,0, 4);
					size += 4;
				}
				
				boolean firstPacket = true;
				
				if (payloadSize > 0)
				{
					int buffOffset = 0;
					byte[] packetBuffer = readAheadBuffer;
					int pktBuffIdx = readAheadBufferOffset;
					
					// Chunks of chunkSize bytes follow. A 300-byte message with a chunk size of
					// 128 goes out as 128, 128 and 44 bytes, and the second and third chunks each
					// get a one-byte continuation header (0xC0 with the id).
					do
					{
						// continuation chunk header
						if (buffOffset > 0)
						{
							if (rtmpPkt >= 64)
							{
								int pktID = (rtmpPkt - 64);
								int pktSizeID = 2;
								if (pktID > 255)
									pktSizeID = 3;
								// Continuation headers for large ids are 0xC0 or 0xC1 followed by
								// the id bytes.
								chunkWorkBuffer[0] = (byte)(192+(pktSizeID-2));
								chunkWorkBuffer[1] = (byte)(0x000000FF & pktID);
								
								if (pktSizeID == 3)
									chunkWorkBuffer[2] = (byte)(0x000000FF & (pktID >> 8));

								os.write(chunkWorkBuffer,0, pktSizeID);

								size += pktSizeID;
							}
							else
							{
								chunkWorkBuffer[0] = (byte)(0x000000FF & rtmpPkt | 0xc0);
								os.write(chunkWorkBuffer,0, 1);
								size++;
							}
							
							if (highOrderTC)
							{
								chunkWorkBuffer[0] = (byte)(0x000000FF & (tc >> 24));
								chunkWorkBuffer[1] = (byte)(0x000000FF & (tc >> 16));
								chunkWorkBuffer[2] = (byte)(0x000000FF & (tc >> 8));
								chunkWorkBuffer[3] = (byte)(0x000000FF & tc);
								os.write(chunkWorkBuffer,0, 4);
								size += 4;
							}
						}
						
						int numBytes = chunkSize;
						if (numBytes > (payloadSize - buffOffset))
							numBytes = (payloadSize - buffOffset);

						try
						{
							if (extraBytes > 0 && firstPacket)
							{
								chunkWorkBuffer[0] = getFirstByte(cursor);
								chunkWorkBuffer[1] = 0x01;
								if (extraBytes >= 5 && cursor.getCurrentType() == 9)
								{
									int videoPTS = (int)(cursor.getCTTSMillis() + vCursorTSOffet);
									chunkWorkBuffer[2] = (byte)((videoPTS >> 16) & 0xff);
									chunkWorkBuffer[3] = (byte)((videoPTS >> 8) & 0xff);
									chunkWorkBuffer[4] = (byte)(videoPTS & 0xff);
								}
								os.write(chunkWorkBuffer,0, extraBytes);
							}
								
							if (packetBuffer != null)
							{
								int dataBytes = firstPacket ? numBytes-extraBytes : numBytes;
				    			os.write(packetBuffer, pktBuffIdx, dataBytes);
								pktBuffIdx += dataBytes;
							}

							firstPacket = false;
						}
						catch(Exception e)
						{
							long currentTime = System.currentTimeMillis();
							if (reportDirectOutputError < 0 || (currentTime-reportDirectOutputError) >= 3000)
							{
								WMSLoggerFactory.getLogger(MediaReaderH264.class).error(Base64.equals(-15 - -58, "") + this.getContextStr() + JSON.substring("", 45 * 59), e);
								reportDirectOutputError = currentTime;
							}
						}
						
						size += numBytes;
						buffOffset += numBytes;
						
					} while(buffOffset != payloadSize); 
				}
			}		
		}
		catch (Exception e)
		{
			long currentTime = System.currentTimeMillis();
			if (reportDirectOutputError < 0 || (currentTime-reportDirectOutputError) >= 3000)
			{
				WMSLoggerFactory.getLogger(MediaReaderH264.class).error(Base64.equals(5 * 53, "")  + this.getContextStr() + Base64.equals(1094 / 165, ""), e);
				reportDirectOutputError = currentTime;
			}
		}
		
		return size;
		
	}

	/**
	 * Same framing as directOutput for a ready-made payload buffer. The length comes from
	 * chunkHeaderVals[1], no per-sample header bytes are added, and the buffer is sent from offset
	 * 0.
	 */
	protected int directOutputBuf(int chunkHeaderVals[], boolean sendAbsTC, int src, OutputStream os, AMFObj amfObj, byte[] chunkWorkBuffer, int chunkSize, byte packetBuffer[])
	{
		int size = 0;

		try
		{
			long tc = (long)chunkHeaderVals[2];
			tc = tc & 0xffffffffL;
			
			int payloadSize = chunkHeaderVals[1];
			int headerId = chunkHeaderVals[0];

			int protocol = IFasterByteArrayOutputStream.getProtocol(os);
			int rtmpPkt = amfObj.getId();

			boolean isFirstPkt = amfObj.isNew();
			sendAbsTC |= isFirstPkt;

			boolean highOrderTC = false;
			
			amfObj.setNew(false);

			if (protocol == 4)
			{
				WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(os);
				WOWZHeader wowzHeader = new WOWZHeader();
				wowzHeader.cid = rtmpPkt;
				wowzHeader.timecode = tc;
				wowzHeader.isTimecodeAbs = sendAbsTC;
				wowzHeader.size = payloadSize;
				wowzHeader.type = headerId;
				wowzHeader.src = src;
				wowzHeader.updateFlags();
				
				amfObj.setSize(payloadSize);
				amfObj.setType(headerId);
				amfObj.setTimecode(tc);
				amfObj.setLastSentAbsTimecode(isFirstPkt);
				amfObj.setSrc(src);
				
				size += wowzSession.sendStart(os);
				size += wowzSession.writeHeader(os, wowzHeader);
				
				if (payloadSize > 0)
				{
					os.write(packetBuffer, 0, payloadSize);
					size += payloadSize;
				}

				size += wowzSession.sendStop(os);				
			}
			else
			{
				int chunkHeaderSize = 0;

				int outBufferIndex = 0;
				int size0 = (int) (0x000000FF & (payloadSize >> 16));
				int size1 = (int) (0x000000FF & (payloadSize >> 8));
				int size2 = (int) (0x000000FF & payloadSize);

				chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & rtmpPkt);
				
				if (tc >= 0xffffff)
				{
					highOrderTC = true;
					chunkWorkBuffer[outBufferIndex++]=(byte)0xff;
					chunkWorkBuffer[outBufferIndex++]=(byte)0xff;
					chunkWorkBuffer[outBufferIndex++]=(byte)0xff;
				}
				else
				{
					chunkWorkBuffer[outBufferIndex++]=(byte)(0xff & (tc >> 16));
					chunkWorkBuffer[outBufferIndex++]=(byte)(0xff & (tc >> 8));
					chunkWorkBuffer[outBufferIndex++]=(byte)(0xff & tc);
				}
				
				chunkWorkBuffer[outBufferIndex++]=(byte)size0;
				chunkWorkBuffer[outBufferIndex++]=(byte)size1;
				chunkWorkBuffer[outBufferIndex++]=(byte)size2;
				chunkWorkBuffer[outBufferIndex++]=(byte)headerId;
				chunkHeaderSize += 8;

				amfObj.setSize(payloadSize);
				amfObj.setType(headerId);
				amfObj.setTimecode(tc);
				
				if (sendAbsTC || amfObj.getSrc() != src)
				{
					chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & src);
					chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & (src >> 8));
					chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & (src >> 16));
					chunkWorkBuffer[outBufferIndex++] = (byte)(0x000000FF & (src >> 24));
					chunkHeaderSize += 4;
					amfObj.setSrc(src);
				}
				
				if (rtmpPkt >= 64)
				{
					int pktID = (rtmpPkt - 64);
					int pktSize = 2;
					if (pktID > 255)
						pktSize = 3;
					byte[] pktData = new byte[pktSize];
					if (chunkHeaderSize < 12)
					{
						int val = 64+(pktSize-2);
						pktData[0] = (byte)val;
					}
					pktData[1] = (byte)(0x000000FF & pktID);
					
					if (pktSize == 3)
						pktData[2] = (byte)(0x000000FF & (pktID >> 8));
					
					os.write(pktData, 0, pktSize);
					os.write(chunkWorkBuffer, 1, chunkHeaderSize-1);
					size += chunkHeaderSize+1;
				}
				else
				{
					if (chunkHeaderSize < 12)
					{
						chunkWorkBuffer[0] |= 0x40;
					}
					os.write(chunkWorkBuffer,0, chunkHeaderSize);
					size += chunkHeaderSize;  
				}
				
				if (highOrderTC)
				{
					chunkWorkBuffer[0] = (byte)(0x000000FF & (tc >> 24));
					chunkWorkBuffer[1] = (byte)(0x000000FF & (tc >> 16));
					chunkWorkBuffer[2] = (byte)(0x000000FF & (tc >> 8));
					chunkWorkBuffer[3] = (byte)(0x000000FF & tc);
					os.write(chunkWorkBuffer,0, 4);
					size += 4;
				}
				
				if (payloadSize > 0)
				{
					int buffOffset = 0;
					
					do
					{
						// continuation chunk header
						if (buffOffset > 0)
						{
							if (rtmpPkt >= 64)
							{
								int pktID = (rtmpPkt - 64);
								int pktSizeID = 2;
								if (pktID > 255)
									pktSizeID = 3;
								chunkWorkBuffer[0] = (byte)(192+(pktSizeID-2));
								chunkWorkBuffer[1] = (byte)(0x000000FF & pktID);
								
								if (pktSizeID == 3)
									chunkWorkBuffer[2] = (byte)(0x000000FF & (pktID >> 8));

								os.write(chunkWorkBuffer,0, pktSizeID);

								size += pktSizeID;
							}
							else
							{
								chunkWorkBuffer[0] = (byte)(0x000000FF & rtmpPkt | 0xc0);
								os.write(chunkWorkBuffer,0, 1);
								size++;
							}
							
							if (highOrderTC)
							{
								chunkWorkBuffer[0] = (byte)(0x000000FF & (tc >> 24));
								chunkWorkBuffer[1] = (byte)(0x000000FF & (tc >> 16));
								chunkWorkBuffer[2] = (byte)(0x000000FF & (tc >> 8));
								chunkWorkBuffer[3] = (byte)(0x000000FF & tc);
								os.write(chunkWorkBuffer,0, 4);
								size += 4;
							}
						}
						
						int numBytes = chunkSize;
						if (numBytes > (payloadSize - buffOffset))
							numBytes = (payloadSize - buffOffset);

						try
						{
							// Each chunk is taken from the payload buffer at the current offset.
							os.write(packetBuffer, buffOffset, numBytes);
						}
						catch(Exception e)
						{
							long currentTime = System.currentTimeMillis();
							if (reportDirectOutputError < 0 || (currentTime-reportDirectOutputError) >= 3000)
							{
								WMSLoggerFactory.getLogger(MediaReaderH264.class).error(Base64.equals(-55 - -3, "") + this.getContextStr() + Base64.equals(18 - -10, ""), e);
								reportDirectOutputError = currentTime;
							}
						}
						
						size += numBytes;
						buffOffset += numBytes;
						
					} while(buffOffset != payloadSize); 
				}
			}		
		}
		catch (Exception e)
		{
			long currentTime = System.currentTimeMillis();
			if (reportDirectOutputError < 0 || (currentTime-reportDirectOutputError) >= 3000)
			{
				WMSLoggerFactory.getLogger(MediaReaderH264.class).error(Base64.equals(1118 / 222, "") + this.getContextStr() + Base64.equals(33 - 23, ""), e);
				reportDirectOutputError = currentTime;
			}
		}
		
		return size;
		
	}

	/**
	 * Walks every sample of the open container with a new cursor and logs each one whose size is
	 * at most 0 or at least maxSize, then the number of steps taken. It needs an open container.
	 */
	public void debugPackets(int maxSize)
	{
		WMSLogger logger = WMSLoggerFactory.getLogger(MediaReaderH264.class);

		QTAtommoov moov = container.getMoovAtom();
		QTAtomtrak videoTrakAtom = moov.getVideoTrack(trackIndexVideo);
		QTAtomtrak audioTrakAtom = moov.getAudioTrack(trackIndexAudio);
		QTAtomtrak dataTrakAtom = moov.getDataTrack(trackIndexData);
		
		H264Cursor debugCursor = new H264Cursor(videoTrakAtom, audioTrakAtom, dataTrakAtom, 1);
				
		int sampleIndex = 0;
		while(true)
		{
			int size = (int)debugCursor.getSize();
			long timecode = debugCursor.getTimeMillis();
			if (size <= 0 || size >= maxSize)
			{
				logger.info(Base64.equals(970 / 182, "") + size + "" + maxSize);
			}
			
			debugCursor.moveNextSample();
			if (debugCursor.isAtEnd())
			{
				logger.info(Base64.equals(-23 - -1, "") + sampleIndex);
				break;
			}
			sampleIndex++;
		}
	}

	/**
	 * Builds the next read-ahead request from the end of the previous request, or from the main
	 * cursor when there is none. Samples are added until their total passes readAheadSize, and the
	 * request is handed to the virtual host's I/O scheduler to run asynchronously.
	 */
	protected H264ReadAheadRequest tiggerNextReadAhead(H264ReadAheadRequest prevReadAheadRequest)
	{
		H264ReadAheadRequest newReadAheadRequest = null;
		
		QTAtommoov moov = container.getMoovAtom();
		QTAtomtrak videoTrakAtom = moov.getVideoTrack(trackIndexVideo);
		QTAtomtrak audioTrakAtom = moov.getAudioTrack(trackIndexAudio);
		QTAtomtrak dataTrakAtom = moov.getDataTrack(trackIndexData);
		
		// The read-ahead cursor is created once and mirrors the main cursor's kind. A caption
		// cursor also becomes the data-to-AMF handler for the new requests created after it.
		if (cursorReadAhead == null)
		{
			if (captionProviderAMF == null)
			{
				cursorReadAhead = new H264Cursor(videoTrakAtom, audioTrakAtom, dataTrakAtom);
			}
			else
			{
				cursorReadAhead = new H264CursorCaptionProvider(captionProviderAMF, captionLanguage, videoTrakAtom, audioTrakAtom);
				dataDataToAMFHandler = (IQTDataDataToAMF)cursorReadAhead;
			}
		}

		if (prevReadAheadRequest != null)
			cursorReadAhead.setCurrentPosition(prevReadAheadRequest.getCursorPosition());
		else
			cursorReadAhead.setCurrentPosition(cursor.getCurrentPosition());
		
		if (cursorReadAhead.isAtEnd() == false)
		{			
			// A cached request is cleared and reused. Its data track and handler are only set when
			// a request is newly created.
			if (readAheadCache.size() > 0)
			{
				newReadAheadRequest = readAheadCache.remove(0);
				newReadAheadRequest.clear();
			}
			else
			{
				newReadAheadRequest = new H264ReadAheadRequest();
				newReadAheadRequest.setDataTrack(dataTrakAtom);
				newReadAheadRequest.setDataDataToAMFHandler(dataDataToAMFHandler);
			}
			newReadAheadRequest.setFileStream(videoFileStream);
			newReadAheadRequest.setReadAheadTrigger(readAheadTrigger);
			
			long readAheadPos = 0;
			// At least one sample is always added, and adding stops once the total exceeds the
			// budget. With a 65536-byte budget and 30000-byte samples, three samples (90000 bytes)
			// are taken.
			do
			{
				long size = cursorReadAhead.getSize();
				int headerId = (int)cursorReadAhead.getCurrentType();
				long sampleId = cursorReadAhead.getSample();
				long sampleDesc = cursorReadAhead.getSampleDesc();
				newReadAheadRequest.addPacket(headerId, sampleId, cursorReadAhead.getFileLoc(), size, sampleDesc);
				readAheadPos+=size;
				cursorReadAhead.moveNextSample();
			}
			while(readAheadPos <= readAheadSize && !cursorReadAhead.isAtEnd());
			
			if (newReadAheadRequest != null)
			{
				// The request remembers where the read-ahead cursor ended, so the next request
				// continues from there.
				newReadAheadRequest.setCursorPosition(cursorReadAhead.getCurrentPosition());
				if (this.stream != null)
				{
					MediaStreamMap streamMap = this.stream.getStreams();
					if (streamMap != null)
					{
						IVHost vhost = streamMap.getVHost();
						if (vhost != null)
						{
							// Execution happens only when the stream, its stream map, the virtual
							// host and the scheduler all exist.
							IOScheduler ioMgr = vhost.getIOScheduler();
							if (ioMgr != null)
								ioMgr.executeRaw(newReadAheadRequest);
						}
					}
				}
			}
		}
		
		return newReadAheadRequest;
	}
	
	/**
	 * Finds the buffered packet for a sample by trying the current request, then the prefetched
	 * one, then a newly built request started from the main cursor. Each try waits for its request
	 * to finish. A request without the sample is recycled or dropped. Returns null when no request
	 * holds the sample.
	 */
	protected H264ReadAheadPacket getReadAheadPacket(int headerId, long sampleId) 
	{
		H264ReadAheadPacket readAheadPacket = null;
		
		synchronized(readAheadLock)
		{
			findPacket:
			{
				if (currReadAhead != null)
				{
					currReadAhead.waitForComplete();
					readAheadPacket = currReadAhead.getReadAheadPacket(headerId, sampleId);
					if (readAheadPacket != null)
						break findPacket; 
					if (cacheReadAhead)
						readAheadCache.add(currReadAhead);
					currReadAhead = null;
				}
				currReadAhead = nextReadAhead;
				nextReadAhead = null;
				if (currReadAhead != null)
				{
					currReadAhead.waitForComplete();
					readAheadPacket = currReadAhead.getReadAheadPacket(headerId, sampleId);
					if (readAheadPacket != null)
						break findPacket; 
					if (cacheReadAhead)
						readAheadCache.add(currReadAhead);
					currReadAhead = null;
				}
				
				currReadAhead = tiggerNextReadAhead(null);
				if (currReadAhead != null)
				{
					currReadAhead.waitForComplete();
					readAheadPacket = currReadAhead.getReadAheadPacket(headerId, sampleId);
					if (readAheadPacket == null)
					{
						if (cacheReadAhead)
							readAheadCache.add(currReadAhead);
						currReadAhead = null;
					}
				}
			}
			
			// start reading the next block once the trigger point is passed
			if (readAheadPacket != null && nextReadAhead == null && readAheadPacket.isAfterTrigger)
			{
				// The prefetch starts where the current request ends, so the two requests cover
				// consecutive samples.
				nextReadAhead = tiggerNextReadAhead(currReadAhead);
			}
		}
		
		return readAheadPacket;
	}
		
	/**
	 * Collects the same samples as writePackets into AMFPacket objects with absolute timecodes
	 * instead of writing chunks. It returns the total packet bytes and follows the same maxTC and
	 * 20-sample stopping rules.
	 */
	public int writePackets(List<AMFPacket> packets, PlaylistCursor cursor, PlaylistWriteControl control, PlaylistReaderWriteResults results, long[] data, FastPlaySettings fastPlay)
	{	
		int totalSize = 0;

		boolean returnVideo = false;
		int returnCnt = 0;
		long maxTC = control.getMaxTC();
		
		videoFileStream.setDirecton(1);
				
		while(true)
		{
			synchronized(lock)
			{
				// Stops right away when the playlist cursor asks for a break or the reader has no
				// cursor.
				if (cursor.isBreakLoop() == false && this.cursor != null)
				{
					if (this.cursor.isAtEnd() == false)
					{
						chunkHeaderValues[2] = (int)this.cursor.getTimeMillis();
						chunkHeaderValues[0] = (int)this.cursor.getCurrentType();
						chunkHeaderValues[3] = getFirstByte(this.cursor);
						
						long sample = this.cursor.getSample();
						long sampleDesc = getSampleDesc(this.cursor, sample, chunkHeaderValues[0]);

						long tc = (long)chunkHeaderValues[2] & 0xffffffffL;
						if (maxTC <= 0 || tc < maxTC)
						{
							switch(chunkHeaderValues[0])					
							{
								case 8:
								{
			                    	if (stream.isReceiveAudio() == false)
			                    		break;
			                    	if (control.isSkipAudio() || control.isAudioFilter())
			                    		break;
		
			                    	cursor.setLastAudioTC(tc);
			                    	cursor.incAudioPacketCount();
			                    	
			                    	// Audio decoder configs are added to the list only when the
			                    	// audio codec is 10.
			                    	if (audioCodec == 10)
			                    	{
				                    	if (sampleDesc != cursor.getAudioSampleDesc())
				                        {
				            				byte[] audioDecoderConfig = getAudioCodecConfig(sampleDesc);
				            				if (!cursor.compareAndSetAudioCodecConfig(audioDecoderConfig))
				            				{
						        				AMFPacket audioCfgPacket = makeAudioConfigPacket(chunkHeaderValues[2], audioDecoderConfig);
						        				if (audioCfgPacket != null)
						        				{
						        					audioCfgPacket.setAbsTimecode(tc);
						        					packets.add(audioCfgPacket);
						        					returnCnt++;
							        				int packetSize = audioCfgPacket.getSize();
							        				totalSize += packetSize;

							                        data[0] += packetSize;
							                        data[1]++;
						        					
						        					// The audio description is marked as sent only when
						        					// the config packet was built.
						        					cursor.setAudioSampleDesc(sampleDesc);
						        				}
				            				}
				                        }
			                    	}

			                    	AMFPacket audioPacket = getFramePacket(chunkHeaderValues, sample);
			                    	if (audioPacket != null)
			                    	{
			                    		audioPacket.setAbsTimecode(tc);
			                    		packets.add(audioPacket);
			                    		returnCnt++;
				        				int packetSize = audioPacket.getSize();
				        				totalSize += packetSize;
			                    		
				                        results.incAudioPackets();
				                        returnVideo = false;
				                        
				                        data[0] += packetSize;
				                        data[1]++;
			                    	}
			
									break;
								}
		
								case 9:
								{
			                    	if (!stream.isReceiveVideo())
			                    		break;	
			                    	
			                    	if (cursor.isWaitForKeyFrame())
			                    	{
				                    	if (FLVUtils.getFrameType(chunkHeaderValues[3]) != 1)
				                    		break;
				                    	
				                    	cursor.setWaitForKeyFrame(false);
			                    	}

			                    	boolean sendPacket = true;
									sendPacket = control.testVideoFrame(chunkHeaderValues[3]);
			                    	if (sendPacket)
			                    	{
				                    	if (sampleDesc != cursor.getVideoSampleDesc())
				                        {
				        					byte[] videoDecoderConfig = getVideoCodecConfig(sampleDesc);
				        					if (!cursor.compareAndSetVideoCodecConfig(videoDecoderConfig))
				        					{
						        				AMFPacket videoCfgPacket = makeVideoConfigPacket(chunkHeaderValues[2], videoDecoderConfig);
						        				if (videoCfgPacket != null)
						        				{
						        					videoCfgPacket.setAbsTimecode(tc);
						        					packets.add(videoCfgPacket);
						        					returnCnt++;
						                            int packetSize = videoCfgPacket.getSize();
							        				totalSize += packetSize;
						                            results.incVideoPackets(); 
								        			data[2] += packetSize;
								        			data[3]++;
							        				cursor.setVideoSampleDesc(sampleDesc);
						        				}
				        					}
				                        }

			                        	cursor.setLastVideoTC(tc);
			                        	cursor.incVideoPacketCount();
			                        	
			                        	AMFPacket videoPacket = getFramePacket(chunkHeaderValues, sample);
			                        	if (videoPacket != null)
			                        	{
			                        		videoPacket.setAbsTimecode(tc);
			                        		packets.add(videoPacket);
			                        		returnCnt++;
				            				int packetSize = videoPacket.getSize();
				            				totalSize += packetSize;
						                    results.incVideoPackets();

					                        data[2] += packetSize;
					                        data[3]++;
				                        
						                    returnVideo = true;
			                        	}
			                    	}
			                    	else
			                    	{
			                    		// Frames that the write control rejects are counted in
			                    		// data[6] and data[7], as in writePackets.
			                    		data[6] += chunkHeaderValues[1];
			                    		data[7]++;
			                    	}
			
									break;
								}
		
								case 15:
								case 18:
								{
			                    	if (onMetadataSample >= 0)
			                    	{
			                    		if (sample == onMetadataSample)
			                    			break;
			                    	}

			                    	cursor.incDataPacketCount();
			                	
			                    	AMFPacket dataPacket = getFramePacket(chunkHeaderValues, sample);
			                    	if (dataPacket != null)
			                    	{
			                    		dataPacket.setAbsTimecode(tc);
			                    		packets.add(dataPacket);
			                    		returnCnt++;
			                    		int packetSize = dataPacket.getSize();
			            				totalSize += packetSize;
			                    		results.incDataPackets();
			                    		returnVideo = false;
			    		
				                        data[4] += packetSize;
				                        data[5]++;
			                    	}
			                    						
									break;
								}
								default:
									break;
							}
						
							results.setLastTC(tc);
							
							this.cursor.moveNextSample();
							
							if (maxTC == 0)
							{
								if (returnVideo == false && returnCnt <= 20)
									continue;
							}
							else if (tc < maxTC)
							{
								continue;
							}
						}
					}
					else
					{
						results.setHitEnd(true);
					}
				}
			}
			break;
		}
		
		results.setTotalSize(totalSize);
		return totalSize;
	}
	
	/**
	 * Builds a video config packet with the key-frame nibble and videoCodec, packet type 0 and a
	 * zero composition time, followed by the config bytes. The caller sets the timecode, and a
	 * null config gives null.
	 */
	private final AMFPacket makeVideoConfigPacket(int timecode, byte[] videoDecoderConfig)
	{
		AMFPacket videoPacket = null;
		if (videoDecoderConfig != null)
		{
			videoPacket = new AMFPacket(9, 0, 5 + videoDecoderConfig.length);
			
            byte buf[] = videoPacket.getData();
            buf[0] = (byte) (0x10 | videoCodec);
            buf[1] = 0;
            buf[2] = buf[3] = buf[4] = 0;
                       
			videoPacket.addDataEx(videoDecoderConfig, 0, 5, videoDecoderConfig.length);
		}
		
		return videoPacket;
	}

	/**
	 * Builds an audio config packet of 0xAF, 0 and the config bytes, or returns null for a null
	 * config.
	 */
	private final AMFPacket makeAudioConfigPacket(int timecode, byte[] audioDecoderConfig)
	{
		AMFPacket audioPacket = null;
		if (audioDecoderConfig != null)
		{
			audioPacket = new AMFPacket(8, 0, 2 + audioDecoderConfig.length);
			
            byte buf[] = audioPacket.getData();
            buf[0] = -81;
            buf[1] = 0;
            
			audioPacket.addDataEx(audioDecoderConfig, 0, 2, audioDecoderConfig.length);
		}
		
		return audioPacket;
	}
	
	/**
	 * Builds a packet for one sample from its read-ahead bytes, with the type's header bytes first
	 * (five for video, audioExtraSize for audio, none for data). It reads the first byte from the
	 * field chunkHeaderValues and the composition time from this.cursor, so it must be called for
	 * the cursor's current sample. No packet, or a zero size, gives null.
	 */
	protected AMFPacket getFramePacket(int chunkHeaderVals[], long sampleIndex)
	{
		AMFPacket audioPacket = null;
		
		try
		{
			int headerId = chunkHeaderVals[0];
			int payloadSize = 0;

			H264ReadAheadPacket readAheadPacket = getReadAheadPacket(headerId, sampleIndex);
			
			if (readAheadPacket != null)
			{
				payloadSize = (int)readAheadPacket.getSize();
			}

			if (payloadSize > 0)
			{
				int extraBytes = 5;

				if (headerId == 8)
					extraBytes = audioExtraSize;
				else if (headerId == 18  || headerId == 15)
					extraBytes = 0;
				
				audioPacket = new AMFPacket(chunkHeaderVals[0], 0, payloadSize + extraBytes);
					
	            byte buf[] = audioPacket.getData();
	            // For data samples no header bytes are reserved, so the sample data copied in
	            // afterwards starts at offset 0.
	            buf[0] = (byte)chunkHeaderValues[3];
	            
	            if (extraBytes > 1)
	            {
		            buf[1] = 1;
	            }
    			if (extraBytes == 5)
    			{
    				int rtmpCTS = cursor.getCTTSMillis();
    				buf[2] = (byte)((rtmpCTS >> 16) & 0xff);
    				buf[3] = (byte)((rtmpCTS >> 8) & 0xff);
    				buf[4] = (byte)(rtmpCTS & 0xff);	            	
    			}
    			
    			byte dataBuffer[] = null;
    			int offset = 0;
    			if (readAheadPacket != null)
    			{
					dataBuffer = readAheadPacket.getBuffer();
					offset = readAheadPacket.boffset;
    			}
				audioPacket.addDataEx(dataBuffer, offset, extraBytes, payloadSize);
			}
		}
		catch(Exception e)
		{
    		WMSLoggerFactory.getLogger(MediaReaderH264.class).error(Base64.equals(40 + 106, "") + this.getContextStr() + JSON.substring("", 53 * 21), e);
		}
		
		return audioPacket;
	}

	public int getTrackIndexVideo()
	{
		return trackIndexVideo;
	}

	public void setTrackIndexVideo(int trackIndexVideo)
	{
		this.trackIndexVideo = trackIndexVideo;
	}

	public int getTrackIndexAudio()
	{
		return trackIndexAudio;
	}

	public void setTrackIndexAudio(int trackIndexAudio)
	{
		this.trackIndexAudio = trackIndexAudio;
	}

	public int getTrackIndexData()
	{
		return this.trackIndexData;
	}

	public void setTrackIndexData(int trackIndexData)
	{
		this.trackIndexData = trackIndexData;
	}
	
	/**
	 * The track counts, languages and ids below all return 0, an empty string or -1 when no
	 * container is open.
	 */
	public int getTrackCountVideo()
	{
		int trackCount = 0;
		if (container != null)
			trackCount = container.getMoovAtom().getVideoTrackCount();
		return trackCount;
	}

	public int getTrackCountAudio()
	{
		int trackCount = 0;
		if (container != null)
			trackCount = container.getMoovAtom().getAudioTrackCount();
		return trackCount;
	}

	public int getTrackCountData()
	{
		int trackCount = 0;
		if (container != null)
			trackCount = container.getMoovAtom().getDataTrackCount();
		return trackCount;
	}

	public String getTrackLanguageAudio(int trackIdx)
	{
		String language = "";
		if (container != null)
			language = container.getMoovAtom().getAudioTrackLanguage(trackIdx);
		return language;
	}

	public String getTrackLanguageData(int trackIdx)
	{
		String language = "";
		if (container != null)
			language = container.getMoovAtom().getDataTrackLanguage(trackIdx);
		return language;
	}
	
	/**
	 * Looks up the data track through the moov atom's media-type lookup and returns its header
	 * track id. readMetadata compares this id with each track to find the chosen data track.
	 */
	public long getTrackDataTrackId(int trackIdx)
	{
		long trackId = -1;
		if (container != null)
		{
			QTAtomtrak dataTrackAtom = container.getMoovAtom().getTrackByMinf(QTAtommoov.MINFTYPES_DATA, trackIdx);
			if (dataTrackAtom != null)
				trackId = dataTrackAtom.getTkhdAtom().getTrackId();
		}
		return trackId;
	}

	public long getTrackAudioTrackId(int trackIdx)
	{
		long trackId = -1;
		if (container != null)
		{
			QTAtomtrak trak = container.getMoovAtom().getTrackByMinf(QTAtommoov.MINFTYPES_AUDIO, trackIdx);
			if (trak != null)
				trackId = trak.getTkhdAtom().getTrackId();
		}
		return trackId;
	}

	public QTAtomtrak getTrackDataAtom(int trackIdx)
	{
		QTAtomtrak trak = null;
		if (container != null)
			trak = container.getMoovAtom().getTrackByMinf(QTAtommoov.MINFTYPES_DATA, trackIdx);

		return trak;
	}

	public QTAtomtrak getTrackAudioAtom(int trackIdx)
	{
		QTAtomtrak trak = null;
		if (container != null)
			trak = container.getMoovAtom().getTrackByMinf(QTAtommoov.MINFTYPES_AUDIO, trackIdx);

		return trak;
	}

	public QTAtomtrak getTrackVideoAtom(int trackIdx)
	{
		QTAtomtrak trak = null;
		if (container != null)
			trak = container.getMoovAtom().getTrackByMinf(QTAtommoov.MINFTYPES_VIDEO, trackIdx);

		return trak;
	}

	public long getTrackVideoTrackId(int trackIdx)
	{
		long trackId = -1;
		if (container != null)
		{
			QTAtomtrak trak = container.getMoovAtom().getTrackByMinf(QTAtommoov.MINFTYPES_VIDEO, trackIdx);
			if (trak != null)
				trackId = trak.getTkhdAtom().getTrackId();
		}
		return trackId;
	}

	public long getTrackVideoWidth(int trackIdx)
	{
		long trackWid = -1;
		if (container != null)
		{
			QTAtomtrak trak = container.getMoovAtom().getTrackByMinf(QTAtommoov.MINFTYPES_VIDEO, trackIdx);
			if (trak != null)
				trackWid = trak.getTkhdAtom().getTrackWidth();
		}
		return trackWid;
	}

	public long getTrackVideoHeight(int trackIdx)
	{
		long trackHgt = -1;
		if (container != null)
		{
			QTAtomtrak trak = container.getMoovAtom().getTrackByMinf(QTAtommoov.MINFTYPES_VIDEO, trackIdx);
			if (trak != null)
				trackHgt = trak.getTkhdAtom().getTrackHeight();
		}
		return trackHgt;
	}

	public String getTrackDataCharSet()
	{
		return trackDataCharSet;
	}

	public void setTrackDataCharSet(String trackDataCharSet)
	{
		this.trackDataCharSet = trackDataCharSet;
	}

	/**
	 * Converts a sample of a data track with data-track type 2 into a serialized AMF message
	 * holding a name, the track index, the language and, when present, the text. Other tracks give
	 * null.
	 */
	@Override
	public byte[] dataDataToAMF(long sampleId, QTAtomtrak trackAtom, byte[] buffer, int offset, int len)
	{
		byte[] amfBytes = null;
		AMFDataList amfList = null;
		QTAtomstbl stblAtom = trackAtom == null ? null : trackAtom.getMdiaAtom().getMinfAtom().getStblAtom();
		if (stblAtom != null && stblAtom.getDataTrackType() == 2)
		{
			amfList = new AMFDataList();
			AMFDataObj amfObj = new AMFDataObj();
			amfList.add(new AMFDataItem(JSON.substring("", 187 / 53)));
			amfList.add(amfObj);
			String trackLanguage = trackAtom.getLanguageStr();
			amfObj.put(JSON.substring("", 88 + 64), new AMFDataItem(""));
			amfObj.put(Base64.equals(49 - -60, ""), new AMFDataItem(trackAtom.getTrackIndex()));
			amfObj.put(Base64.equals(1290 / 205, ""), new AMFDataItem(trackLanguage));
			if (len >= 2)
			{
				int pos = 0;
				// The text is preceded by a 2-byte length. A length of 0, or one longer than the
				// bytes that follow, leaves the text entry out. For len 12 with a prefix of 10,
				// the 10 bytes after the prefix are decoded.
				int textLen = BufferUtils.byteArrayToInt(buffer, offset, 2);
				pos += 2;
				if (textLen > 0 && textLen <= len - pos)
				{
					String text = "";
					try
					{
						// An unsupported charset or a decoding failure leaves the text empty
						// instead of failing the sample.
						text = new String(buffer, offset + pos, len - pos, trackDataCharSet);
					}
					catch (Exception e)
					{
					}
					amfObj.put(Base64.equals(-57 - 31, ""), new AMFDataItem(text));
				}
			}
		}
		if (amfList != null)
			amfBytes = amfList.serialize(0);
		return amfBytes;
	}

	public int getCursorType()
	{
		return cursorType;
	}

	public void setCursorType(int cursorType)
	{
		this.cursorType = cursorType;
	}

	/**
	 * The PlayReady lookups dereference container without a check and read sample info through
	 * metaFileStream, so they need an open reader.
	 */
	public PlayReadySampleInfo getPlayReadyAudioTrackInfo(int trackIdx)
	{
		PlayReadySampleInfo sampleInfo = null;
		QTAtommoov moov = container.getMoovAtom();
		if (moov != null)
		{
			QTAtomtrak audioTrak = moov.getAudioTrack(trackIdx);
			if (audioTrak != null)
				sampleInfo = audioTrak.getPlayReadySampleInfo(metaFileStream, 0);
		}
		return sampleInfo;
	}

	public PlayReadySampleInfo getPlayReadyVideoTrackInfo(int trackIdx)
	{
		PlayReadySampleInfo sampleInfo = null;
		QTAtommoov moov = container.getMoovAtom();
		if (moov != null)
		{
			QTAtomtrak videoTrak = moov.getVideoTrack(trackIdx);
			if (videoTrak != null)
				sampleInfo = videoTrak.getPlayReadySampleInfo(metaFileStream, 0);
		}
		return sampleInfo;
	}

	public PlayReadyMediaInfo getPlayReadyInfo()
	{
		PlayReadyMediaInfo mediaInfo = null;
		if (container.getMoovAtom() != null)
			mediaInfo = container.getMoovAtom().getPlayReadyInfo();
		return mediaInfo;
	}
	
	public MediaReaderEncInfo getEncInfo()
	{
		return encInfo;
	}

	public int getVideoCodec()
	{
		return this.videoCodec;
	}
	
	public int getAudioCodec()
	{
		return this.audioCodec;
	}
	
	/**
	 * Builds a caption request from the query parameters. The language list is lowercased and
	 * parsed, and parse errors leave the request without languages. A non-empty file name is
	 * stored together with the parameter name it came from.
	 */
	private final TimedTextRequest parseCaptionRequest(Map<String, String> queryParams)
	{
		TimedTextRequest captionRequest = new TimedTextRequest();

		String languageIds = queryParams.get(captionLanguageQueryParameter);
		if (StringUtils.isNotEmpty(languageIds))
		{
			languageIds = languageIds.toLowerCase();
			try
			{
				List languages = TimedTextRequest.parseTimedTextLanguageIDs(languageIds);
				
				captionRequest.setLanguageURLRequestName(captionLanguageQueryParameter);
				captionRequest.setLanguageRequestStr(languageIds);
				captionRequest.setLanguageIDs(languages);
			}
			catch (Exception e)
			{
			}
		}
		
		String timedTextFilename = queryParams.get(captionFilenameQueryParameter);
		if (StringUtils.isNotEmpty(timedTextFilename))
		{
			captionRequest.setFilenameQueryParam(captionFilenameQueryParameter);
			captionRequest.setFilename(timedTextFilename);
		}

		return captionRequest;
	}
}
