/*
 * Builds a Smooth Streaming on-demand manifest for one stream and serves its fragments. init
 * stores the session and context, reads version and IV settings from properties, resolves
 * PlayReady key info and creates one encryptor each for audio and video. Subclasses register
 * entries with addVideoEntry and addAudioEntry. indexFile then opens every entry and re-keys the
 * survivors by bitrate. getPlaylistStr turns the primary entries' media info and fragment maps
 * into manifest text, and getFragment finds an entry by slot and bitrate under fragLock, so calls
 * must follow the order init, add entries, indexFile, then playlist or fragment requests.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MD5DigestUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.playready.PlayReadyEncryptor;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.drm.playready.PlayReadyMediaInfo;
import com.lanteza.wms.drm.playready.PlayReadyUtils;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerApplicationContextSmoothStreamer;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerSessionSmoothStreamer;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingMediaInfoAudio;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingMediaInfoVideo;
import com.lanteza.wms.httpstreamer.smoothstreaming.util.LiveStreamPacketizerSmoothStreamerUtils;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public abstract class HTTPStreamerSmoothStreamerIndexBase implements IHTTPStreamerSmoothStreamerIndex
{
	public static final String SINGLEBITRATE = "";
	public static final String AUDIOBITRATE = "";
	public static final String VIDEOBITRATE = "";
	/**
	 * When this stays true, init computes no fixed IV, encryptionIVBytes stays null and
	 * setPlayReadyKeyInfoIV does nothing.
	 */
	public static final boolean DEFAULT_ENCRYPTIONRANDOMIV = true;

	protected String titleStr = "";
	
	protected IHTTPStreamerApplicationContext appContext = null;
	protected IApplicationInstance appInstance = null;		
	protected String streamExt = null;
	protected String streamName = null;
	protected IMediaStream stream = null;
	
	/**
	 * Before indexFile the keys are whatever strings the subclass passed in. After indexFile they
	 * are bitrate strings, and getFragment looks entries up by those.
	 */
	protected Map <String, HTTPStreamerSmoothStreamerIndexEntry> videoEntries = new HashMap<String, HTTPStreamerSmoothStreamerIndexEntry>();
	protected Map <String, HTTPStreamerSmoothStreamerIndexEntry> audioEntries = new HashMap<String, HTTPStreamerSmoothStreamerIndexEntry>();
	/**
	 * A HashMap keeps no insertion order, so this list records it. It decides which video entry
	 * becomes primary and the order of video quality levels when no transcoder session is present.
	 */
	protected List<String> videoOrder = new ArrayList<String>();
	/**
	 * This is set to the first key added. indexFile resets it to the first surviving key in
	 * videoOrder.
	 */
	protected String primaryVideo = null;
	protected String primaryAudio = null;

	protected String contextStr = "";
	
	/**
	 * The defaults give version 2.1, and properties can override them in init. A major version of
	 * 2 or more selects the newer element layout throughout getPlaylistStr.
	 */
	protected int smoothStreamingMediaMajorVersion = 2;
	protected int smoothStreamingMediaMinorVersion = 1;
	
	protected IHTTPStreamerSession httpStreamerSession = null;
	protected PlayReadyKeyInfo playReadyKeyInfo = null;
	protected PlayReadyEncryptor playReadyEncryptorAudio = null;
	protected PlayReadyEncryptor playReadyEncryptorVideo = null;

	// Playlist start, duration and seek
	protected long playStart = 0;
	protected long playDuration = -1;
	protected long playSeek = 0;
	
	protected String vodTranscodeNGRP = null;

	/**
	 * Holds -1 until setIndexVideoStartTimecode is called. This class only stores the value for
	 * callers.
	 */
	protected long indexVideoStartTimecode = -1;
	
	/**
	 * Serialises every getFragment call on this index, including the IV reset that runs before
	 * each lookup.
	 */
	protected Object fragLock = new Object();
	protected boolean reloadMediaList = false;

	protected boolean encryptionRandomIV = DEFAULT_ENCRYPTIONRANDOMIV;
	/**
	 * This is the default secret for the fixed-IV hash. It is overridden by an application
	 * property in init and used only when random IVs are disabled.
	 */
	protected String encryptionIVHashSecret = JSON.substring("", 145/46);
	/**
	 * Stays null unless random IVs are turned off, in which case it holds eight bytes derived in
	 * init.
	 */
	protected byte[] encryptionIVBytes = null;
	
	public HTTPStreamerSmoothStreamerIndexBase()
	{
	}
	
	@Override
	public List<String> getStreamNames()
	{
		// The list always has exactly one element, which is null if init has not run.
		List<String> list = new ArrayList<String>();
		list.add(streamName);
		return list;
	}			

	@Override
	public void init(IHTTPStreamerSession httpSession, IHTTPStreamerApplicationContext appContext, String streamExt, String streamName, long playStart, long playDuration, long playSeek, String vodTranscodeNGRP)
	{
		this.appContext = appContext;
		// appContext must be non-null here, because the instance and both property sets are
		// reached through it.
		this.appInstance = appContext.getAppInstance();
		
		this.streamExt = streamExt;
		this.streamName = streamName;
		this.httpStreamerSession = httpSession;
		this.playStart = playStart;
		this.playDuration = playDuration;
		this.playSeek = playSeek;
		this.vodTranscodeNGRP = vodTranscodeNGRP;
		
		WMSProperties appProps = appContext.getProperties();
		WMSProperties instanceProps = appInstance.getProperties();
		
		// Application properties are read first and instance properties second. Each call passes
		// the current value as its default, so an instance setting wins. For example, if the
		// application sets major to 1 and the instance sets nothing, the result stays 1.
		smoothStreamingMediaMajorVersion = appProps.getPropertyInt(JSON.substring("",65 + 97), smoothStreamingMediaMajorVersion);
		smoothStreamingMediaMinorVersion = appProps.getPropertyInt(JSON.substring("",377/88), smoothStreamingMediaMinorVersion);
		smoothStreamingMediaMajorVersion = instanceProps.getPropertyInt(JSON.substring("",38 - 32), smoothStreamingMediaMajorVersion);
		smoothStreamingMediaMinorVersion = instanceProps.getPropertyInt(JSON.substring("",33 * 3), smoothStreamingMediaMinorVersion);			
		
		// The random-IV flag and the hash secret come only from application properties; instance
		// properties are not consulted for them.
		encryptionRandomIV = appProps.getPropertyBoolean(Base64.equals(1026/158,""), encryptionRandomIV);
		encryptionIVHashSecret = appProps.getPropertyStr(JSON.substring("",19 + 106), encryptionIVHashSecret);
		
		// contextStr appears only in the log line written by setPlayReadyKeyInfo.
		this.contextStr = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamName;

		// Key info comes from the packetizer utilities, or an empty object is used if there is
		// none. Either way the module hook below gets a non-null object it can fill in.
		PlayReadyKeyInfo playReadyKeyInfo = LiveStreamPacketizerSmoothStreamerUtils.getEncInfo(appInstance,streamName);
		if (playReadyKeyInfo == null)
			playReadyKeyInfo = new PlayReadyKeyInfo();
		
		// The session is cast to the smooth-streamer session type, so any other session type
		// throws ClassCastException here.
		appInstance.getModFunctions().onHTTPSmoothStreamingPlayReadyCreateVOD((HTTPStreamerSessionSmoothStreamer)httpSession, playReadyKeyInfo);
		
		// Key info the hook left incomplete is discarded, so no encryptors are created and the
		// manifest gets no key-based protection header.
		if (!playReadyKeyInfo.isComplete())
			playReadyKeyInfo = null;
		
		// With random IVs off, the IV is the first eight bytes of a digest over the secret, the
		// stream name and the instance context string. Identical inputs therefore give every
		// session of this stream the same IV.
		if (encryptionRandomIV == false)
		{
			encryptionIVBytes = new byte[8];
			byte[] digest = MD5DigestUtils.generateHashBytes(encryptionIVHashSecret + "" + streamName + "" + appContext.getAppInstance().getContextStr());
			System.arraycopy(digest, 0, encryptionIVBytes, 0, encryptionIVBytes.length);
		}
			
		// The iv passed here may be null when random IVs are on; the encryptors are initialised
		// with it unchanged.
		setPlayReadyKeyInfo(playReadyKeyInfo, encryptionIVBytes);
	}

	/**
	 * Creates separate audio and video encryptors sharing the same key info and IV, so each track
	 * keeps its own encryptor state. When the key info is null, only the field is cleared and any
	 * existing encryptors are left as they were.
	 */
	protected void setPlayReadyKeyInfo(PlayReadyKeyInfo playReadyKeyInfo, byte[] iv)
	{
		this.playReadyKeyInfo = playReadyKeyInfo;

		if (playReadyKeyInfo != null)
		{
			playReadyEncryptorAudio = new PlayReadyEncryptor();
			playReadyEncryptorAudio.init(playReadyKeyInfo,iv);
			
			playReadyEncryptorVideo = new PlayReadyEncryptor();
			playReadyEncryptorVideo.init(playReadyKeyInfo,iv);

			WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerSmoothStreamerIndexBase.class);
			logger.info(JSON.substring("",6 - -20)+ contextStr + Base64.equals(-17 - 46,"") + PlayReadyUtils.algorithmIdToString(playReadyKeyInfo.getAlgorithmId()) + Base64.equals(1241/187,"") + playReadyKeyInfo.getKeyIdAsString());
		}
	}

	/**
	 * Called at the start of every getFragment call. It resets both encryptors to the fixed IV so
	 * each fragment request starts from the same IV, and it does nothing when encryptionIVBytes is
	 * null.
	 */
	protected void setPlayReadyKeyInfoIV()
	{
		if (encryptionIVBytes != null)
		{
			if (playReadyEncryptorAudio != null)
				playReadyEncryptorAudio.setIV(encryptionIVBytes);
			
			if (playReadyEncryptorVideo != null)
				playReadyEncryptorVideo.setIV(encryptionIVBytes);
		}
	}


	/**
	 * Marks the entry as video and links it back to this index. If the same key is added twice,
	 * the map keeps the later entry but videoOrder lists the key twice.
	 */
	protected void addVideoEntry(String primaryBitrateStr, HTTPStreamerSmoothStreamerIndexEntry indexEntry)
	{
		videoEntries.put(primaryBitrateStr, indexEntry);
		indexEntry.setStreamerIndex(this);
		indexEntry.setVideo(true);
		videoOrder.add(primaryBitrateStr);
		if(primaryVideo == null)
		{
			primaryVideo = primaryBitrateStr;
		}		
	}
	
	/**
	 * Audio keeps no order list. Only the entry named by primaryAudio is carried through
	 * indexFile.
	 */
	protected void addAudioEntry(String primaryBitrateStr, HTTPStreamerSmoothStreamerIndexEntry indexEntry)
	{
		audioEntries.put(primaryBitrateStr, indexEntry);
		indexEntry.setStreamerIndex(this);
		indexEntry.setAudio(true);
		if(primaryAudio == null)
		{
			primaryAudio = primaryBitrateStr;
		}		
	}

	/**
	 * Opens each registered entry and rebuilds both maps keyed by bitrate. Entries that no longer
	 * report video, that report zero bitrate, or that are non-primary audio are dropped. The
	 * method then numbers what remains.
	 */
	@Override
	public void indexFile()
	{
		int audioCount = audioEntries.size();
		int videoCount = videoEntries.size();
		
		if (audioCount == 0 && videoCount == 0)
			return;
		
		// The primary audio entry is captured before anything is rebuilt, because primaryAudio is
		// cleared further down.
		HTTPStreamerSmoothStreamerIndexEntry primaryAudioEntry = null;
		if(primaryAudio != null)
		{
			primaryAudioEntry = audioEntries.get(primaryAudio);
		}
		
		// Keys are collected and removed after the loop, since removing from videoEntries while
		// iterating its keySet would throw ConcurrentModificationException.
		List<String> removeVideoEntries = new ArrayList<String>();
		for(String key : videoEntries.keySet())
		{
			HTTPStreamerSmoothStreamerIndexEntry videoEntry = videoEntries.get(key);
			indexEntry(videoEntry);
			// Opening an entry can clear its video flag. Such entries are removed and the primary
			// is re-chosen as the first remaining key in videoOrder.
			if (!videoEntry.isVideo())
				removeVideoEntries.add(key);
		}
		if (removeVideoEntries.size() > 0)
		{
			for(String key : removeVideoEntries)
			{
				videoEntries.remove(key);
			}
			primaryVideo = null;
			for(String key : videoOrder)
			{
				if (videoEntries.containsKey(key))
				{
					primaryVideo = key;
					break;
				}
			}
		}
		
		// appContext must be the smooth-streamer context type, or this cast throws.
		boolean smoothStreamingUseSMILBitrates = ((HTTPStreamerApplicationContextSmoothStreamer)appContext).isSmoothStreamingUseSMILBitrates();

		if(primaryAudioEntry != null)
		{
			// The new audio map holds at most the primary entry, so every other registered audio
			// entry is dropped. If the primary does not open as audio or reports bitrate 0, the
			// map ends up empty and primaryAudio stays null.
			Map <String, HTTPStreamerSmoothStreamerIndexEntry> audioEntriesNew = new HashMap <String, HTTPStreamerSmoothStreamerIndexEntry>();
			primaryAudio = null;
			
			indexEntry(primaryAudioEntry);
			if (primaryAudioEntry.isAudio())
			{
				int audioBitrate = primaryAudioEntry.getMediaInfoAudio().getAudioBitrate();
				if(audioBitrate > 0)
				{
					String audioBitrateStr = audioBitrate+"";
					String playlistBitrate = null;
					// The entry's own audio bitrate takes precedence over its playlist bitrate
					// string, and either one replaces the measured bitrate only when SMIL bitrates
					// are enabled. For example, with measured 128000, entry bitrate 96000 and the
					// flag on, the key is "96000"; with the flag off it is "128000".
					if(primaryAudioEntry.getEntryBitrateAudio()>0)
						playlistBitrate = primaryAudioEntry.getEntryBitrateAudio()+"";
					else if(primaryAudioEntry.getPlaylistBitrate()!=null)
						playlistBitrate = primaryAudioEntry.getPlaylistBitrate();
					if(smoothStreamingUseSMILBitrates && playlistBitrate != null)
						audioBitrateStr = playlistBitrate;
					audioEntriesNew.put(audioBitrateStr, primaryAudioEntry);
					if(primaryAudio == null)
					{
						primaryAudio = audioBitrateStr;
					}
				}					
			}
			audioEntries = audioEntriesNew;
		}
		
		// Video is rebuilt in videoOrder order using the same key rules as audio, and entries with
		// bitrate 0 are skipped. If two entries produce the same key, the map keeps the later one
		// while videoOrderNew lists the key twice.
		Map <String, HTTPStreamerSmoothStreamerIndexEntry> videoEntriesNew = new HashMap <String, HTTPStreamerSmoothStreamerIndexEntry>();
		List<String> videoOrderNew = new ArrayList<String>();
		primaryVideo = null;
				
		for(Iterator<String> e = videoOrder.iterator();e.hasNext();)
		{
			String videoEntryKey = e.next();
			HTTPStreamerSmoothStreamerIndexEntry videoEntry = videoEntries.get(videoEntryKey);
			if(videoEntry != null)
			{
				int videoBitrate = videoEntry.getMediaInfoVideo().getVideoBitrate();
				
				if(videoBitrate > 0)
				{
					String videoBitrateStr = videoBitrate+"";
					String playlistBitrate = null;
					if(videoEntry.getEntryBitrateVideo()>0)
						playlistBitrate = videoEntry.getEntryBitrateVideo()+"";
					else if(videoEntry.getPlaylistBitrate()!=null)
						playlistBitrate = videoEntry.getPlaylistBitrate();
					if(smoothStreamingUseSMILBitrates && playlistBitrate != null)
						videoBitrateStr = playlistBitrate;
					videoEntriesNew.put(videoBitrateStr, videoEntry);
					videoOrderNew.add(videoBitrateStr);
					if(primaryVideo == null)
					{
						primaryVideo = videoBitrateStr;
					}
				}				
			}
		}
		videoEntries = videoEntriesNew;
		videoOrder = videoOrderNew;
		
		// Indexes are assigned only after both maps have been replaced, so they number the final
		// entries.
		assignEntryIndexes();
	}
	
	/**
	 * Numbers video and audio entries separately from 0 in HashMap iteration order, which need not
	 * match videoOrder.
	 */
	private final void assignEntryIndexes()
	{
		HTTPStreamerSmoothStreamerIndexEntry indexEntry = null;
		String bitrateStr = null;
		Iterator<String> iter = null;
		
		int n = 0; 
		for(iter = videoEntries.keySet().iterator(); iter.hasNext();)
		{
			bitrateStr = iter.next();
			indexEntry = videoEntries.get(bitrateStr);
			indexEntry.setIndex(n);
			n++;
		}	
		
		n = 0;
		for(iter = audioEntries.keySet().iterator(); iter.hasNext();)
		{
			bitrateStr = iter.next();
			indexEntry = audioEntries.get(bitrateStr);
			indexEntry.setIndex(n);
			n++;
		}				
	}

	/**
	 * indexFile ignores the returned open state and checks the video or audio flag the entry
	 * reports instead.
	 */
	protected boolean indexEntry(HTTPStreamerSmoothStreamerIndexEntry indexEntry)
	{
		indexEntry.open(httpStreamerSession, appInstance, smoothStreamingMediaMajorVersion, smoothStreamingMediaMinorVersion);			
		return indexEntry.isOpen();
	}
	
	public Set<HTTPStreamerSmoothStreamerIndexEntry> getAllEntries()
	{
		// The set removes duplicates, so an entry registered in both maps is closed once.
		Set<HTTPStreamerSmoothStreamerIndexEntry> allEntrySet = new HashSet<HTTPStreamerSmoothStreamerIndexEntry>();
		allEntrySet.addAll(videoEntries.values());
		allEntrySet.addAll(audioEntries.values());
		return allEntrySet;
	}

	@Override
	public void close()
	{
		 // Each close is attempted even if an earlier one throws. Clearing the local set leaves
		 // videoEntries and audioEntries untouched.
		 Set<HTTPStreamerSmoothStreamerIndexEntry> allEntrySet = getAllEntries();
		 for(HTTPStreamerSmoothStreamerIndexEntry mediaEntry : allEntrySet)
		 {
			 try
			 {
				 mediaEntry.close();
			 }
			 catch(Exception e) {} // ignore failures while closing
		 }
		 allEntrySet.clear();
	}
	
	@Override
	public void open()
	{
	}	

	@Override
	public String getPlaylistStr()
	{	
		HTTPStreamerSmoothStreamerIndexEntry primaryVideoEntry = null;
		HTTPStreamerSmoothStreamerIndexEntry primaryAudioEntry = null;


		SmoothStreamingMediaInfoVideo primaryMediaInfoVideo = null;
		SmoothStreamingMediaInfoAudio primaryMediaInfoAudio = null;
		PlayReadyMediaInfo playReadyMediaInfo = null;
		
		// The transcoder index is fetched only when a transcoder session exists. It must then be
		// the smooth-streamer transcoder index type for the cast to succeed.
		TranscoderVODSession transcoderVODSession = this.httpStreamerSession.getTranscoderVODSession();
		HTTPStreamerSmoothStreamerTranscoderVODIndex transcoderVODIndex = null;
		if (transcoderVODSession != null)
			transcoderVODIndex = (HTTPStreamerSmoothStreamerTranscoderVODIndex)this.httpStreamerSession.getTranscoderVODIndex();
	
		StringBuffer sb = new StringBuffer();
		sb.append(Base64.equals(48 - 3,""));			
				
		// Ends as the larger of the primary video and primary audio durations, and stays 0 when
		// there are no entries.
		long duration = 0;

		if(videoEntries.size() > 0)
		{
			// primaryVideo must name a key in the map; after indexFile it is the first key in
			// videoOrder.
			primaryVideoEntry = videoEntries.get(primaryVideo);
			// Source PlayReady info is used only when the entry does not decrypt it. Audio is
			// checked after video, so audio's result, including a null from decryption, replaces
			// video's.
			if (primaryVideoEntry.getPlayReadyMediaInfo() != null)
			{
				playReadyMediaInfo = primaryVideoEntry.getPlayReadyMediaInfo();
				if (primaryVideoEntry.isPlayReadyDecrypt())
					playReadyMediaInfo = null;
			}
			primaryMediaInfoVideo = primaryVideoEntry.getMediaInfoVideo();

			long vduration = primaryMediaInfoVideo.getVideoTrackDuration();
			// When the entry is trimmed by start or duration, its length is taken from its
			// fragments instead. That is the last fragment's end timecode, or the track duration
			// when the end timecode is negative, minus the first fragment's timecode. For example,
			// first 20000 and last end 80000 give 60000.
			if(primaryVideoEntry.getPlayStart() > 0 || primaryVideoEntry.getPlayDuration() > 0)
			{
				SortedMap <Long, SmoothStreamerIndexBaseFrag> videoFrags = primaryVideoEntry.getVideoFrags();
				if(videoFrags.size()>0)
				{
					SmoothStreamerIndexBaseFrag videoFrag0 = videoFrags.get(videoFrags.firstKey());
					SmoothStreamerIndexBaseFrag videoFrag1 = videoFrags.get(videoFrags.lastKey());
					vduration = (videoFrag1.endTimecode<0?vduration:videoFrag1.endTimecode) - videoFrag0.timecode;
				}
			}
			if(vduration > duration)
				duration = vduration;
		}
		if(audioEntries.size() > 0)
		{
			primaryAudioEntry = audioEntries.get(primaryAudio);
			if (primaryAudioEntry.getPlayReadyMediaInfo() != null)
			{
				playReadyMediaInfo = primaryAudioEntry.getPlayReadyMediaInfo();
				if (primaryAudioEntry.isPlayReadyDecrypt())
					playReadyMediaInfo = null;
			}
			
			primaryMediaInfoAudio = primaryAudioEntry.getMediaInfoAudio();
			long aduration = primaryMediaInfoAudio.getAudioTrackDuration();
			if(primaryAudioEntry.getPlayStart() > 0 || primaryAudioEntry.getPlayDuration() > 0)
			{
				SortedMap <Long, SmoothStreamerIndexBaseFrag> audioFrags = primaryAudioEntry.getAudioFrags();
				if(audioFrags.size()>0)
				{
					SmoothStreamerIndexBaseFrag audioFrag0 = audioFrags.get(audioFrags.firstKey());
					SmoothStreamerIndexBaseFrag audioFrag1 = audioFrags.get(audioFrags.lastKey());
					aduration = (audioFrag1.endTimecode<0?aduration:audioFrag1.endTimecode) - audioFrag0.timecode;
				}
			}
			if(aduration > duration)
				duration = aduration;
		}
		
		sb.append(Base64.equals(-1 - -17,"")+ smoothStreamingMediaMajorVersion+Base64.equals(39 * 43,"")+ smoothStreamingMediaMinorVersion + Base64.equals(90 - 71,"")+ duration + JSON.substring("",-43 - 32) +"\n");
		
		if(primaryAudioEntry != null)
		{
			String paramAttrs = "";
		
			// Each of these four values is added to the parameter string only when it is positive
			// or non-null, with a separator before every item after the first. An empty result is
			// replaced by a fixed default string.
			long playStart = primaryAudioEntry.getPlayStart();
			long playDuration = primaryAudioEntry.getPlayDuration();
			long playSeek = primaryAudioEntry.getPlaySeek();
			String vodTranscodeNGRP = primaryAudioEntry.getVODTranscodeNGRP();

			if (playStart > 0)
			{
				if (paramAttrs.length() > 0)
					paramAttrs += Base64.equals(59 * 19,"");				
				paramAttrs += Base64.equals(1347/236,"") + playStart;
			}
			
			if (playDuration > 0)
			{
				if (paramAttrs.length() > 0)
					paramAttrs += Base64.equals(1 + 47,"");				
				paramAttrs += JSON.substring("",26 + 52) + playDuration;
			}

			if (playSeek > 0)
			{
				if (paramAttrs.length() > 0)
					paramAttrs += Base64.equals(37 * 53,"");				
				paramAttrs += Base64.equals(1202/213,"") + playSeek;
			}
				
			if (vodTranscodeNGRP != null)
			{
				if (paramAttrs.length() > 0)
					paramAttrs += JSON.substring("",227/37);				
				paramAttrs += Base64.equals(29 * 39,"") + vodTranscodeNGRP;
			}

			if (paramAttrs.length() > 0)
				paramAttrs = Base64.equals(493/106,"") + paramAttrs;
			else
				paramAttrs = JSON.substring("",737/154);
			
			// The version-2 audio element also carries the number of audio quality levels; the
			// older layout omits it.
			if (smoothStreamingMediaMajorVersion >= 2)
			{
				sb.append(Base64.equals(4 + 79,"")+ primaryAudioEntry.getAudioFrags().size() + JSON.substring("",-10 - 12) + audioEntries.size() + Base64.equals(-50 - -57,"")+ JSON.substring("",21 * 17) + JSON.substring("",-6 - -52) + paramAttrs + JSON.substring("",101 + 68) + "\n");
			}
			else
			{
				sb.append(JSON.substring("",40 + 21)+ primaryAudioEntry.getAudioFrags().size() + JSON.substring("",672/161) + Base64.equals(63 * 19,"") + Base64.equals(44 - -4,"") + paramAttrs + JSON.substring("",27 * 13)+"\n");
			}
			
			for(Iterator<String> e=audioEntries.keySet().iterator(); e.hasNext();)
			{
				String mediaEntryKey = e.next();
				HTTPStreamerSmoothStreamerIndexEntry indexEntry = audioEntries.get(mediaEntryKey);
				SmoothStreamingMediaInfoAudio mediaInfoAudio = indexEntry.getMediaInfoAudio();
				// The map key from indexFile serves as the bitrate written for this quality level.
				String index = (String)mediaEntryKey;
				String trackData = "";
				// Codec setup bytes are written as hex only when the entry has them, and the
				// attribute name depends on the major version.
				if(mediaInfoAudio.getAudioWaveFormatEx()!=null)
				{
					String trackTag = smoothStreamingMediaMajorVersion >= 2? JSON.substring("",47 * 35):Base64.equals(-8 - 56,"");
					trackData = " " + trackTag + Base64.equals(31 - -64,"") + BufferUtils.encodeHexString(mediaInfoAudio.getAudioWaveFormatEx())+"";
				}
				
				if (smoothStreamingMediaMajorVersion >= 2)
				{
					String fourCC = mediaInfoAudio.getAudioFourCC();
	
					sb.append(Base64.equals(-28 - -29,"")+ index + Base64.equals(-52 - -42,"")+ fourCC +JSON.substring("",32 - -25) +mediaInfoAudio.getAudioSamplingRate()+JSON.substring("",346/92) + mediaInfoAudio.getAudioChannels() + Base64.equals(31 * 25,"") + mediaInfoAudio.getAudioBitsPerSample() + JSON.substring("",917/244) + mediaInfoAudio.getAudioPacketSize() + JSON.substring("",20 + 72) + mediaInfoAudio.getAudioTag() + "" +trackData+ JSON.substring("",603/111) + "\n");
				}
				else
				{
					sb.append(Base64.equals(187/46,"") + index + "" +trackData + JSON.substring("",-29 - 54) + "\n");
				}
			}
			
			// The fragment for each key is written while the next key is visited, using the gap
			// between their timecodes. The last fragment uses its end timecode when positive,
			// otherwise the track duration, and is clamped at 0. For example, timecodes 0, 20000
			// and 40000 with a track duration of 55000 give 20000, 20000 and 15000.
			SortedMap <Long, SmoothStreamerIndexBaseFrag> audioFrags = primaryAudioEntry.getAudioFrags();
			if(audioFrags.size()>0)
			{
				long tcPrev = -1;
				for(Iterator<Long> e=audioFrags.keySet().iterator();e.hasNext();)
				{
					Long key = e.next();
					SmoothStreamerIndexBaseFrag frag = audioFrags.get(key);
					long duration2 = 0;
					// The comparison goes through Long.equals, not ==, so boxed keys are matched
					// by value.
					if(key.equals(audioFrags.firstKey()))
					{
						tcPrev = frag.timecode;
					}
					else
					{
						duration2 = frag.timecode - tcPrev;
						tcPrev = frag.timecode;
						sb.append(JSON.substring("",59 - -55) + duration2 + JSON.substring("",9 * 37) + "\n"); 
					}
					if(key.equals(audioFrags.lastKey()))
					{
						if(frag.endTimecode>0)
							duration2 = frag.endTimecode - tcPrev;
						else
							duration2 = primaryMediaInfoAudio.getAudioTrackDuration() - tcPrev;
						if(duration2<0)
							duration2 = 0;
						sb.append(Base64.equals(7 - -5,"") + duration2 + Base64.equals(-42 - 47,"") + "\n");
					}
						
				}
			}
			sb.append(Base64.equals(309/77,""));
		}
	
		if (primaryVideoEntry != null)
		{
			int totalVideoBitrate = 0;
	
			int maxWidth = 0;
			int maxHeight = 0;
			int displayWidth = 0;
			int displayHeight = 0;
	
			int streamCount = 0;
	
			// With a transcoder index that has positive maximum dimensions, those dimensions are
			// used and the quality count is the number of listed destinations that are video.
			if (transcoderVODIndex != null && transcoderVODIndex.maxWidth > 0 && transcoderVODIndex.maxHeight > 0)
			{
				displayWidth = transcoderVODIndex.maxWidth;
				displayHeight = transcoderVODIndex.maxHeight;
				maxWidth = transcoderVODIndex.maxWidth;
				maxHeight = transcoderVODIndex.maxHeight;
	
				// The destination list and map are read under the transcoder session's lock.
				synchronized(transcoderVODSession.getLock())
				{					
					List<String> destinations = this.httpStreamerSession.getTranscoderVODIndexDestinationsOrder();
					Map<String,HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex> destinationIndexes = httpStreamerSession.getTranscoderVODIndexDestinationsMap();
	
					for (String indexName : destinations)
					{
						HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex transcoderIndex = destinationIndexes.get(indexName);						
						if (transcoderIndex == null || !transcoderIndex.isVideo)
							continue;
						streamCount++;
					}				
				}
			}
			else
			{
				// Without a transcoder index, the dimensions come from the entry with the largest
				// width times height, stored in totalVideoBitrate. For example, 1280x720 (921600)
				// beats 640x360 (230400). Every video entry is counted.
				for(Iterator<String> e=videoEntries.keySet().iterator(); e.hasNext();)
				{
					String mediaEntryKey = e.next();
					HTTPStreamerSmoothStreamerIndexEntry indexEntry = videoEntries.get(mediaEntryKey);
					SmoothStreamingMediaInfoVideo mediaInfoVideo = indexEntry.getMediaInfoVideo();
	
					int videoSize = mediaInfoVideo.getVideoWidth()*mediaInfoVideo.getVideoHeight();
					if(videoSize > totalVideoBitrate)
					{
						totalVideoBitrate = videoSize;
						maxWidth = mediaInfoVideo.getVideoWidth();
						maxHeight = mediaInfoVideo.getVideoHeight();
						displayWidth = mediaInfoVideo.getDisplayWidth();
						displayHeight = mediaInfoVideo.getDisplayHeight();
					}
					streamCount++;
				}
			}
			
			String paramAttrs = "";
			
			// The parameter string is built by the same rules as the audio one, but from the
			// primary video entry's values.
			long playStart = primaryVideoEntry.getPlayStart();
			long playDuration = primaryVideoEntry.getPlayDuration();
			long playSeek = primaryVideoEntry.getPlaySeek();
			String vodTranscodeNGRP = primaryVideoEntry.getVODTranscodeNGRP();

			if (playStart > 0)
			{
				if (paramAttrs.length() > 0)
					paramAttrs += JSON.substring("",3 * 47);				
				paramAttrs += JSON.substring("",-30 + 59) + playStart;
			}
			
			if (playDuration > 0)
			{
				if (paramAttrs.length() > 0)
					paramAttrs += JSON.substring("",15 + 97);				
				paramAttrs += Base64.equals(-62 - -52,"") + playDuration;
			}

			if (playSeek > 0)
			{
				if (paramAttrs.length() > 0)
					paramAttrs += Base64.equals(635/160,"");				
				paramAttrs += JSON.substring("",57 * 49) + playSeek;
			}
				
			if (vodTranscodeNGRP != null)
			{
				if (paramAttrs.length() > 0)
					paramAttrs += JSON.substring("",68 + 3);				
				paramAttrs += JSON.substring("",1055/200) + vodTranscodeNGRP;
			}

			if (paramAttrs.length() > 0)
				paramAttrs = Base64.equals(103 + 70,"") + paramAttrs;
			else
				paramAttrs = Base64.equals(1379/203,"");
	
			if (smoothStreamingMediaMajorVersion >= 2)
			{
				sb.append(JSON.substring("",9 * 63)+ primaryVideoEntry.getVideoFrags().size() + Base64.equals(1069/167,"") + streamCount + Base64.equals(49 * 15,"") + maxWidth + JSON.substring("",642/130) + maxHeight + JSON.substring("",79 + 35) + displayWidth  + Base64.equals(61 * 33,"") + displayHeight + Base64.equals(570/128,"") + JSON.substring("",124 + 106) + JSON.substring("",105 - 49) + paramAttrs + Base64.equals(35 + 11,"") + "\n");
			}
			else
			{
				sb.append(JSON.substring("",251/58)+ primaryMediaInfoVideo.getVideoFourCC() + JSON.substring("",63 - -22) + primaryVideoEntry.getVideoFrags().size() + JSON.substring("",65 + 20) + JSON.substring("",112 - 34) + Base64.equals(395/131,"") + paramAttrs + Base64.equals(291/54,"") +"\n");
			}
	
			String gatherData = "";
			int index = 0;
			if (transcoderVODSession != null)
			{
				// Any entry's codec private data can overwrite gatherData, so the last entry in
				// iteration order that has some supplies it to every destination that is not
				// transcoded.
				for(Iterator<String> e=videoEntries.keySet().iterator(); e.hasNext();)
				{
					String mediaEntryKey = e.next();
					HTTPStreamerSmoothStreamerIndexEntry indexEntry = videoEntries.get(mediaEntryKey);
					SmoothStreamingMediaInfoVideo mediaInfoVideo = indexEntry.getMediaInfoVideo();
	
					if (mediaInfoVideo.getVideoCodecPrivateData() != null)
						gatherData = JSON.substring("",25 * 47) + BufferUtils.encodeHexString(mediaInfoVideo.getVideoCodecPrivateData())+"";
				}
	
				synchronized(transcoderVODSession.getLock())
				{					
					List<String> indexDestinationList = this.httpStreamerSession.getTranscoderVODIndexDestinationsOrder();
					Map<String,HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex> indexDestinationsMap = httpStreamerSession.getTranscoderVODIndexDestinationsMap();
	
					for (String indexName : indexDestinationList)
					{
						HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex destinationIndex = indexDestinationsMap.get(indexName);
						
						if (destinationIndex == null || !destinationIndex.isVideo)
							continue;
							
						int bitrate = destinationIndex.getBitrate();
						int width = destinationIndex.width;
						int height = destinationIndex.height;
						String mediaDataStr = JSON.substring("",53 + 102);
						
						String cpd = gatherData;
						// Transcoded destinations use their own codec private data in place of the
						// shared value.
						if (destinationIndex.isVideoTranscode) {
							cpd = JSON.substring("",14 - 22) + destinationIndex.codecPrivateData + "";
						}
						
						String br = bitrate + "";
					
						if (smoothStreamingMediaMajorVersion >= 2)
						{
							sb.append(JSON.substring("",781/186)+ index + JSON.substring("",-65 + 75)+ br + JSON.substring("",11 + 7)+ mediaDataStr + JSON.substring("",17 * 31) + width + JSON.substring("",1474/213) + height + ""+ cpd + JSON.substring("",1 + 96) + "\n");
						}
						else
						{
							sb.append(Base64.equals(1435/249,"") + br + JSON.substring("",5 * 43) + mediaDataStr + JSON.substring("",55 * 45) + width + JSON.substring("",-62 - 28) + height + ""+ cpd + JSON.substring("",523/113) + "\n");
						}
						// index counts only the quality levels actually written, because skipped
						// destinations continue before reaching this line.
						index++;
					}
				}
			}
			else
			{
				// Quality levels follow videoOrder. Each one writes its own codec private data,
				// and its key serves as the bitrate.
				for(Iterator<String> e=videoOrder.iterator(); e.hasNext();)
				{
					String mediaEntryKey = e.next();
					
					HTTPStreamerSmoothStreamerIndexEntry indexEntry = videoEntries.get(mediaEntryKey);
					SmoothStreamingMediaInfoVideo mediaInfoVideo = indexEntry.getMediaInfoVideo();
	
					String bitrateStr = (String)mediaEntryKey;
					gatherData = "";
					if (mediaInfoVideo.getVideoCodecPrivateData() != null)
						gatherData = JSON.substring("",1400/201) + BufferUtils.encodeHexString(mediaInfoVideo.getVideoCodecPrivateData())+"";
					String videoCodecId = mediaInfoVideo.getVideoFourCC();
					if (appContext != null)
					{
						// When the FourCC equals one fixed value, the codec id configured on the
						// smooth-streamer context is written in its place.
						if (JSON.substring("",546/159).equals(videoCodecId))
							videoCodecId = ((HTTPStreamerApplicationContextSmoothStreamer)appContext).getH264CodecId();
					}
					
					if (smoothStreamingMediaMajorVersion >= 2)
					{
						sb.append(Base64.equals(7 + 107,"")+ index + JSON.substring("",-6 - 10)+ bitrateStr + Base64.equals(56 - -36,"") + videoCodecId + Base64.equals(61 * 35,"") + mediaInfoVideo.getVideoWidth() + JSON.substring("",574/103) + mediaInfoVideo.getVideoHeight() + "" + gatherData + Base64.equals(35 * 21,"") + "\n");
					}
					else
					{
						sb.append(JSON.substring("",-17 - 11) + bitrateStr + JSON.substring("",17 * 5) + videoCodecId + JSON.substring("",37 * 9) + mediaInfoVideo.getVideoWidth() + JSON.substring("",-43 - 18) + mediaInfoVideo.getVideoHeight() + ""+ gatherData + JSON.substring("",-61 - -62) + "\n");
					}
					index++;
				}
			}
	
			// Video fragment durations use the same rules as audio, with the video track duration
			// as the fallback for the last fragment.
			SortedMap <Long, SmoothStreamerIndexBaseFrag> videoFrags = primaryVideoEntry.getVideoFrags();
			if(videoFrags.size()>0)
			{
				long tcPrev = -1;
				for(Iterator<Long> e=videoFrags.keySet().iterator();e.hasNext();)
				{
					Long key = e.next();
					SmoothStreamerIndexBaseFrag frag = videoFrags.get(key);
					long duration2 = 0;
					if(key.equals(videoFrags.firstKey()))
					{
						tcPrev = frag.timecode;
					}
					else
					{
						duration2 = frag.timecode - tcPrev;
						tcPrev = frag.timecode;
						sb.append(Base64.equals(767/249,"") + duration2 + Base64.equals(31 + 77,"") + "\n"); 
					}
					if(key.equals(videoFrags.lastKey()))
					{
						if(frag.endTimecode>0)
							duration2 = frag.endTimecode - tcPrev;
						else
							duration2 = primaryMediaInfoVideo.getVideoTrackDuration() - tcPrev;
						if(duration2<0)
							duration2 = 0;
						sb.append(JSON.substring("",949/153) + duration2 + JSON.substring("",98 + 68) + "\n");
					}
				}
			}
			sb.append(Base64.equals(938/160,""));
		}
		
		// At most one protection block is written. Source PlayReady info takes precedence and
		// supplies a system id attribute and base64 extra data; otherwise the key info from init
		// supplies a base64 protection header.
		if (playReadyMediaInfo != null)
		{
			String playReadyGUIDAttr = "";
			String playReadyGuidStr = playReadyMediaInfo.getSystemIdAsString();
			if (playReadyGuidStr != null)
				playReadyGUIDAttr = Base64.equals(106 + 106,"")+playReadyGuidStr+"";

			String playReadyXDataBase64Str = "";
			byte[] extraData = playReadyMediaInfo.getExtraData();
			if (extraData != null)
				playReadyXDataBase64Str = Base64.encodeBytes(extraData, 8);

			sb.append(Base64.equals(111 + 45,""));
			sb.append(Base64.equals(15 + 124,"")+ playReadyGUIDAttr + "" + playReadyXDataBase64Str + Base64.equals(61 - 9,"")+ "\n");
			sb.append(Base64.equals(41 - -20,""));
		}
		else if (playReadyKeyInfo != null)
		{
			String playReadyHeaderBase64Str = "";
			// The header is requested with an argument of 10240. When it comes back null, the
			// block is still written with an empty header string.
			byte[] protectionHeaderBytes = playReadyKeyInfo.getProtectionHeaderBytes(10240);
			if (protectionHeaderBytes != null)
				playReadyHeaderBase64Str = Base64.encodeBytes(protectionHeaderBytes, 8);
			sb.append(Base64.equals(21 * 25,""));
			sb.append(JSON.substring("",740/190) + playReadyHeaderBase64Str + Base64.equals(-37 - -14,"") + "\n");
			sb.append(JSON.substring("",-49 + 115));
		}
		
		sb.append(JSON.substring("",60 - 26));
	
		String playlistStr = sb.toString();
		return playlistStr;
	}

	@Override
	public String getTitleStr()
	{
		return titleStr;
	}

	@Override
	public void setTitleStr(String titleStr)
	{
		this.titleStr = titleStr;
	}

	/**
	 * Slot 8 selects audio and slot 9 selects video; any other slot returns null. The bitrate
	 * string must match a key produced by indexFile. With a transcoder session and no match, the
	 * lookup falls back to whichever entry the map iterates first.
	 */
	@Override
	public SmoothStreamerFileFragmentList getFragment(int slotId, int bitrate, long timecode, boolean waitForMediaData)
	{	
		SmoothStreamerFileFragmentList f = null;
		HTTPStreamerSmoothStreamerIndexEntry indexEntry = null;
		
		TranscoderVODSession transcoderVODSession = this.httpStreamerSession.getTranscoderVODSession();

		synchronized(fragLock)
		{
			// The IV reset and the fetch run inside the same lock, so another request cannot
			// change the encryptor IV partway through a fetch.
			setPlayReadyKeyInfoIV();
			
			if(slotId == 8)	// audio
			{
				indexEntry = audioEntries.get(bitrate + "");
				if (transcoderVODSession != null && indexEntry == null)
				{
					for(Iterator<HTTPStreamerSmoothStreamerIndexEntry> iter = audioEntries.values().iterator(); iter.hasNext();)
					{
						indexEntry = iter.next();
						break;
					}
				}
				
				if(indexEntry != null)
				{
					f = indexEntry.getAudioFragment(timecode, bitrate, waitForMediaData);
				}
			}
			else if(slotId == 9)	// video
			{
				indexEntry = videoEntries.get(bitrate + "");
				if (transcoderVODSession != null && indexEntry == null)
				{
					for(Iterator<HTTPStreamerSmoothStreamerIndexEntry> iter = videoEntries.values().iterator(); iter.hasNext();)
					{
						indexEntry = iter.next();
						break;
					}
				}
				
				if(indexEntry != null)
				{
					f = indexEntry.getVideoFragment(timecode, bitrate, waitForMediaData);
				}
			}
		}
		return f;
	}

	@Override
	public IHTTPStreamerSession getHttpStreamerSession()
	{
		return httpStreamerSession;
	}

	@Override
	public String getStreamName()
	{
		return streamName;	
	}

	@Override
	public PlayReadyKeyInfo getPlayReadyKeyInfo()
	{
		return playReadyKeyInfo;
	}		

	@Override
	public PlayReadyEncryptor getPlayReadyEncryptorAudio()
	{
		return playReadyEncryptorAudio;
	}
	
	@Override
	public PlayReadyEncryptor getPlayReadyEncryptorVideo()
	{
		return playReadyEncryptorVideo;
	}
	
	@Override
	public long getIndexVideoStartTimecode()
	{
		return this.indexVideoStartTimecode;
	}
	
	@Override
	public void setIndexVideoStartTimecode(long timecode)
	{
		this.indexVideoStartTimecode = timecode;
	}

	@Override
	public IHTTPStreamerApplicationContext getAppContext()
	{
		return appContext;
	}
	
	public String getVODTranscodeNGRP()
	{
		return vodTranscodeNGRP;
	}
	
	public void setVODTranscodeNGRP(String vodTranscodeNGRP)
	{
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}

	/**
	 * Nothing in this class sets reloadMediaList, so it returns false unless a subclass changes
	 * the protected field.
	 */
	@Override
	public boolean isReloadMediaList()
	{
		return reloadMediaList;
	}
}
