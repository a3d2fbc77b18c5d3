/*
 * Serves a stored media file as a segmented playlist with per-chunk filling and optional
 * encryption. init wraps the named file in a disconnected stream and reads the encryption
 * settings. open then finds a media reader for the file's extension and keeps it only if it
 * implements IMediaReaderCupertino. indexFile hands the index to that reader, reports source
 * bitrates to any VOD transcoder, and gives every segment and key-frame item its encryption info.
 * fillChunk later fills each requested chunk through the same reader, encrypting it when the item
 * carries encryption info. Every access to the reader reference goes through syncLock, so close
 * and open cannot clear it while a fill or an index is running.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingRendition;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerSessionCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncryptorFactory;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.ICupertinoEncryptor;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

public class HTTPStreamerCupertinoIndexFile extends HTTPStreamerCupertinoIndexBase
{
	/**
	 * Set only by open, and only to a reader implementing IMediaReaderCupertino; while it is null,
	 * indexFile and fillChunk skip the reader entirely and chunks stay unfilled.
	 */
	private IMediaReaderCupertino mediaReader = null;
	/**
	 * Guards every read and write of mediaReader.
	 */
	private Object syncLock = new Object();
	
	/**
	 * Key URL prefix; when set and doEncryption is false, indexFile builds encryption info from
	 * the virtual host's key for this stream.
	 */
	private String encUrlPrefix = null;
	private String encKeyFrameUrl = null;
	
	/**
	 * Header/footer frame pair used for renditions that are not audio-only; the two Audio fields
	 * below serve audio-only renditions in fillChunk and getID3Bitrate.
	 */
	private ID3Frames id3FramesHeader = new ID3Frames();
	private ID3Frames id3FramesFooter = new ID3Frames();
	
	private ID3Frames id3FramesHeaderAudio = new ID3Frames();
	private ID3Frames id3FramesFooterAudio = new ID3Frames();
	
	/**
	 * When true, the module hook onHTTPCupertinoEncryptionKeyVODChunk supplies encryption info at
	 * playlist, segment and chunk level instead of the built-in key.
	 */
	private boolean doEncryption = false;
	private String sessionSourceId = null;		
	
	public HTTPStreamerCupertinoIndexFile()
	{
		super();
 
	}
	/**
	 * Order: start listener, per-chunk key hook, encryptor setup, reader fill under the lock,
	 * optional whole-chunk encryption, encryptor close, end listener. An item without encryption
	 * info is filled unencrypted and the hook is not called.
	 */
	public void fillChunk(IHTTPStreamerCupertinoIndexItem item, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rendition, long segmentTime, boolean ignoreFailures)
	{
		boolean isAudioOnly = rendition.isAudioOnly();
		boolean isVideoOnly = rendition.isVideoOnly();
		boolean isKeyFrameOnly = rendition.isKeyFrameOnly();

		((HTTPStreamerApplicationContextCupertinoStreamer)appContext).notifyVODListenerOnFillChunkStart(this,item,chunk,rendition);
		
		ID3Frames thisID3FramesHeader = isAudioOnly?id3FramesHeaderAudio:id3FramesHeader;
		ID3Frames thisID3FramesFooter = isAudioOnly?id3FramesFooterAudio:id3FramesFooter;

        CupertinoEncInfo encInfo = item.getEncInfo();
		
        ICupertinoEncryptor encryptor = null;
        
		if (encInfo != null)
		{
			// The last hook argument is 6 for key-frame-only renditions and 3 otherwise; indexFile
			// passes 1 and 4 for the playlist-level calls and 2 and 5 per segment and key-frame
			// item. The hook runs before the encryptor is built from encInfo.
			if (doEncryption)
				appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyVODChunk((HTTPStreamerSessionCupertino) httpStreamerSession, this, encInfo, chunk.getChunkIndexForPlaylist(), isKeyFrameOnly?6:3);
			
			encryptor = CupertinoEncryptorFactory.createEncryptor(encInfo);
			// Initialised with the chunk's playlist index, the same index passed to the hook
			// above.
			encryptor.init(encInfo, chunk.getChunkIndexForPlaylist());
		}

		synchronized(syncLock)
		{
			if (mediaReader != null)
				mediaReader.fillChunk((HTTPStreamerApplicationContextCupertinoStreamer)appContext, this, item, chunk, rendition, segmentTime, thisID3FramesHeader, thisID3FramesFooter, encryptor, ignoreFailures);
		}
		
		// The reader already received the encryptor; encryptors that report isChunkEncryptor
		// additionally get the whole filled chunk encrypted here.
		if (encryptor != null && encryptor.isChunkEncryptor())
			LiveStreamPacketizerCupertinoUtils.encryptChunk(chunk, encryptor);
		
		// Closed even when no reader was present and nothing was filled.
		if (encryptor != null)
			encryptor.close();
		
		((HTTPStreamerApplicationContextCupertinoStreamer)appContext).notifyVODListenerOnFillChunkEnd(this,item,chunk,rendition);

	}
	public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpStreamerSession, String sessionSourceId, String streamExt, String streamName,long sessionStartTime, long playStart, long playDuration,TimedTextRequest captionRequest,String httpSessionKey)
	{
       super.init(appContext, httpStreamerSession, sessionSourceId, streamExt, streamName, sessionStartTime, playStart, playDuration,captionRequest,httpSessionKey);
		
		// The disconnected stream lets open reach the application instance and the virtual host's
		// media readers through stream.getStreams().
		MediaStreamMap streams = appInstance.getStreams();			
		
		stream = new MediaStreamDisconnected();
		stream.init(streams, 0, new WMSProperties());
		stream.setName(streamName, null, streamExt, null, 0.0, -1.0, 1);
		stream.setHTTPStreamerSession(httpStreamerSession);
		
		this.sessionSourceId = sessionSourceId;

		// Each setting is read first from the context properties, then from the application
		// properties with the context value as default, so an application property wins and the
		// field's initial value applies when neither is set.
		WMSProperties contextSessionProperties = appContext.getProperties();			
		WMSProperties appProperties = appInstance.getProperties();
		
		encUrlPrefix = contextSessionProperties.getPropertyStr(Base64.equals(28 - -39, ""),encUrlPrefix);
		encUrlPrefix = appProperties.getPropertyStr(Base64.equals(1058 / 154, ""),encUrlPrefix);

		encKeyFrameUrl = contextSessionProperties.getPropertyStr(JSON.substring("", -9 - 46),encKeyFrameUrl);
		encKeyFrameUrl = appProperties.getPropertyStr(Base64.equals(-48 - 62, ""),encKeyFrameUrl);

		doEncryption = contextSessionProperties.getPropertyBoolean(Base64.equals(584 / 91, ""),doEncryption);
		doEncryption = appProperties.getPropertyBoolean(JSON.substring("", -62 - 45),doEncryption);
	}
	/**
	 * The reader's indexing runs first, then playlist-level encryption is chosen from one of three
	 * sources, and finally each segment and key-frame item is given its encryption info.
	 */
	public void indexFile(IHTTPStreamerSession httpStreamerSession)
	{
		synchronized(syncLock)
		{
			if (mediaReader != null)
				mediaReader.indexFile(this);
		}
		
		// Used only in the log lines below.
		String streamContext = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamName;

		TranscoderVODSession transcoder = httpStreamerSession.getTranscoderVODSession();
		// Only tracks with a positive bitrate are reported to the transcoder.
		if (transcoder != null)
		{
			if (audioBitrate > 0)
				transcoder.setSourceAudioInfo(codecInfoAudio, audioBitrate);				
			if (videoBitrate > 0)
				transcoder.setSourceVideoInfo(codecInfoVideo, videoBitrate);				
		}

		// With the hook, playlist info is replaced only when the hook leaves it valid, and its
		// method is defaulted first; otherwise encInfo keeps whatever it held before.
		if (doEncryption)
		{			
			CupertinoEncInfo mainVODEncInfo = new CupertinoEncInfo();
			appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyVODChunk((HTTPStreamerSessionCupertino)httpStreamerSession, this, mainVODEncInfo, -1, 1);
			if (mainVODEncInfo.isValid())
			{
				mainVODEncInfo.setEncMethodIfNotSet();				
				this.encInfo = mainVODEncInfo;
			}
	
			if (isCreateKeyFrameOnlyPlaylist())
			{
				CupertinoEncInfo keyframeVODEncInfo = new CupertinoEncInfo();
				appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyVODChunk((HTTPStreamerSessionCupertino)httpStreamerSession, this, keyframeVODEncInfo, -1, 4);			
				if (keyframeVODEncInfo.isValid())
				{
					keyframeVODEncInfo.setEncMethodIfNotSet();				
					this.encKeyFrameInfo = keyframeVODEncInfo;
				}
			}
		}
		else if (encUrlPrefix != null)
		{
			// If the host has no key for this stream, this branch sets no encryption info.
			byte[] key = appInstance.getVHost().getHTTPStreamerContext().getEncKey(appInstance, streamName);
			if (key != null)
			{
				if (httpStreamerSession != null)
					appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyCreateVOD((HTTPStreamerSessionCupertino)httpStreamerSession, key);
				
				String url = encUrlPrefix;
				if (!url.endsWith(""))
					url += "";
				
				url += appInstance.getApplication().getName() + "" + appInstance.getName() + "" + httpStreamerSession.getStreamExt() + "" + httpStreamerSession.getStreamName() + JSON.substring("", 458 / 91) + Base64.equals(-17 - -55, "") + JSON.substring("", 77 + 66) + JSON.substring("", 1066 / 192);
				
				// Main and key-frame playlists share the same key and URL but get separate
				// CupertinoEncInfo objects, both marked internal.
				this.encInfo = new CupertinoEncInfo(BufferUtils.encodeHexString(key), key, url);
				this.encInfo.setInternal(true);
				
				this.encKeyFrameInfo = new CupertinoEncInfo(BufferUtils.encodeHexString(key), key, url);
				this.encKeyFrameInfo.setInternal(true);
			}
		}
		else
		{
			this.encInfo = LiveStreamPacketizerCupertinoUtils.getEncInfo(appInstance, streamName);
			this.encKeyFrameInfo = LiveStreamPacketizerCupertinoUtils.getEncInfo(appInstance, streamName);
		}
		
		// Logs the stream context and key URL when both key and URL exist, or only the method name
		// for methods 100 and 101.
		if (this.encInfo != null)
		{
			if (this.encInfo.getEncKey() != null && this.encInfo.getEncUrl() != null)
				WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(JSON.substring("", 146 / 32)+streamContext+JSON.substring("", 71 + 3)+this.encInfo.getEncKey().substring(28)+JSON.substring("", 110 - 25)+this.encInfo.getEncUrl());
			else if (this.encInfo.getEncMethod() == 100 || this.encInfo.getEncMethod() == 101)
				WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(JSON.substring("", 39 * 61)+streamContext+JSON.substring("", 1674 / 243)+CupertinoEncInfo.encMethodToString(this.encInfo.getEncMethod()));
		}		    
		
		// The local encInfo is the info currently in force and carries forward across segments.
		// Each hook call gets a clone of the playlist info (or a fresh one) plus the segment
		// index, and a valid result that differs from the current info becomes current. Example:
		// the playlist info comes back for segments 0 and 2 and a different key for 1. Segment 0
		// keeps the playlist info, 1 switches to the new key, and 2 switches back, because each
		// comparison is against the current info. Without the hook, every segment shares the
		// single playlist object, which may be null.
		CupertinoEncInfo encInfo = this.encInfo;
		long segmentIndex = 0;
		for(IHTTPStreamerCupertinoIndexItem segment : items)
		{
			if (doEncryption)
			{
				CupertinoEncInfo segmentEncInfo = null;
				
				if (this.encInfo == null)
					segmentEncInfo = new CupertinoEncInfo();
				else
					segmentEncInfo = this.encInfo.clone();						

				appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyVODChunk((HTTPStreamerSessionCupertino)httpStreamerSession, this, segmentEncInfo, segmentIndex++, 2);
				if (segmentEncInfo.isValid())
				{
					if (!segmentEncInfo.equals(encInfo))
					{
						segmentEncInfo.setEncMethodIfNotSet();	
						encInfo = segmentEncInfo;
					}
				}
			}
			segment.setEncInfo(encInfo);
		}
		
		// Same scheme for key-frame items, starting from encKeyFrameInfo with its own index
		// counter.
		if (isCreateKeyFrameOnlyPlaylist())
		{
			encInfo = this.encKeyFrameInfo;
			long chunkIndex = 0;
			for(IHTTPStreamerCupertinoIndexItem chunk : itemKeyFrames)
			{
				if (doEncryption)
				{
					CupertinoEncInfo segmentEncInfo = null;
					
					if (this.encKeyFrameInfo == null)
						segmentEncInfo = new CupertinoEncInfo();
					else
						segmentEncInfo = this.encKeyFrameInfo.clone();								
					
					appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyVODChunk((HTTPStreamerSessionCupertino)httpStreamerSession, this, segmentEncInfo,chunkIndex++, 5);
					if (segmentEncInfo.isValid())
					{
						if (!segmentEncInfo.equals(encInfo))
						{
							segmentEncInfo.setEncMethodIfNotSet();	
							encInfo = segmentEncInfo;
						}
					}
				}
				chunk.setEncInfo(encInfo);
			}
		}
	}
	/**
	 * The base close runs first; if the reader's close throws, the error is logged and not
	 * rethrown.
	 */
	public void close()
	{
		super.close();
 
		try
		{
			synchronized(syncLock)
			{
				if (mediaReader != null)
					mediaReader.close();
				mediaReader = null;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerCupertinoIndexFile.class).error(JSON.substring("", -48 - 57),e);
		}	
		
	}
	public void open()
	{
		super.open();
 
		synchronized(syncLock)
		{
			// Re-enters syncLock through close(), which Java monitors allow.
			if (mediaReader != null)
				close();
			mediaReader = null;
		}
		
		try
		{
			String fileExt = streamExt+Base64.equals(535 / 171, "");
			
			// Chosen by extension from the virtual host's readers; a null result leaves
			// mediaReader null.
			IMediaReader reader = MediaReaderFactory.getInstance(stream.getStreams().getAppInstance(),stream.getStreams().getVHost().getMediaReaders(),fileExt);
			
			if (reader != null)
			{
				IApplicationInstance appInstance = stream.getStreams().getAppInstance();
				String storagePath = appInstance.getStreamStoragePath();						
				
				reader.init(appInstance, stream, fileExt, storagePath, streamName);
				reader.open(storagePath, streamName);

				// A reader lacking the Cupertino interface is closed at once and an error logged,
				// so mediaReader stays null.
				if (reader instanceof IMediaReaderCupertino)
				{
					synchronized(syncLock)
					{
						mediaReader = (IMediaReaderCupertino)reader;
					}
				}
				else
				{
					reader.close();
					WMSLoggerFactory.getLogger(HTTPStreamerCupertinoIndexFile.class).error(Base64.equals(685 / 184, "")+streamExt+""+streamName);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerCupertinoIndexFile.class).error(JSON.substring("", 13 * 53),e);
		}
		
	}
	/**
	 * Adds the ID3 header and footer overhead as bytes × 8000 ÷ chunkDurationTarget, each term
	 * truncated on its own. Example: 100 and 50 bytes with a target of 10000 give 80 + 40 = 120. A
	 * target of zero or less gives 0.
	 */
	public int getID3Bitrate(CupertinoStreamingRendition rendition)
	{
		boolean isAudioOnly = rendition.isAudioOnly();
		boolean isVideoOnly = rendition.isVideoOnly();
		 
		ID3Frames thisID3FramesHeader = isAudioOnly?id3FramesHeaderAudio:id3FramesHeader;
		ID3Frames thisID3FramesFooter = isAudioOnly?id3FramesFooterAudio:id3FramesFooter;
		
		int bitrate = 0;
		
		if (chunkDurationTarget > 0)
		{
			bitrate += thisID3FramesHeader.getSize() * 8L * 1000L / chunkDurationTarget;
			bitrate += thisID3FramesFooter.getSize() * 8L * 1000L / chunkDurationTarget;
		}
		
		return bitrate;   
	}
	

	/**
	 * Returns the live frame set that fillChunk uses for renditions that are not audio-only.
	 */
	public ID3Frames getID3FramesHeader()
	{
		return id3FramesHeader;
	}
	public ID3Frames getID3FramesFooter()
	{
		return id3FramesFooter;
	}
	public ID3Frames getID3FramesHeaderAudio()
	{
		return id3FramesHeaderAudio;
	}

	public ID3Frames getID3FramesFooterAudio()
	{
		return id3FramesFooterAudio;
	}


}
