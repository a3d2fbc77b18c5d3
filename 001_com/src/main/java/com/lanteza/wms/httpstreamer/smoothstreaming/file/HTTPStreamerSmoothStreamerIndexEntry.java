/*
 * Describes one entry of a smooth-streaming index (stream name, extension, bitrate, audio and
 * video flags, play window) and owns the media reader that serves its fragments. Callers set up
 * the entry and then call open. open builds a disconnected stream, asks the reader factory for a
 * reader by extension, configures it and hands it this entry through indexEntry. After that,
 * getAudioFragment and getVideoFragment delegate to the reader, and close releases it.
 * mediaReaderLock guards baseReader and mediaReader, so fragment reads and close see both set or
 * both cleared. When no smooth-streamer reader is found, the entry is marked as neither audio nor
 * video.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.playready.PlayReadyMediaInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingMediaInfoAudio;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingMediaInfoVideo;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

import java.util.List;
import java.util.SortedMap;

public class HTTPStreamerSmoothStreamerIndexEntry
{
	 protected boolean isVideo = false;
	 protected boolean isAudio = false;
	 
	 protected String streamName = null;
	 protected String streamExt = null;
	 protected String bitrate = null;
	 protected String playlistBitrate = null;	
	 
	 protected int entryBitrateAudio = 0;
	 protected int entryBitrateVideo = 0;
	 protected int entryBitrateTotal = 0;
	 protected int entryType = 9;
	 
	 /**
	  * These are created eagerly, so their getters return a usable object even if the reader never
	  * fills them, unless a setter replaces one with null.
	  */
	 protected SmoothStreamingMediaInfoVideo mediaInfoVideo = new SmoothStreamingMediaInfoVideo();
	 protected SmoothStreamingMediaInfoAudio mediaInfoAudio = new SmoothStreamingMediaInfoAudio();
	 protected MediaCodecInfoVideo codecInfoVideo = new MediaCodecInfoVideo();
	 protected MediaCodecInfoAudio codecInfoAudio = new MediaCodecInfoAudio();
	 
	 // video
	 protected SortedMap<Long, ? extends SmoothStreamerIndexBaseFrag> videoFrags = null;
	 
	 // audio
	 protected SortedMap<Long, ? extends SmoothStreamerIndexBaseFrag> audioFrags = null;
		
	 // media reader
	 protected IMediaStream stream = null;
	 /**
	  * Once open succeeds, baseReader and mediaReader refer to the same object. Both are only
	  * assigned or cleared while holding mediaReaderLock.
	  */
	 protected IMediaReader baseReader = null;
	 protected IMediaReaderSmoothStreamer mediaReader = null;
	 protected Object mediaReaderLock = new Object();
		
	 protected int index = 0;	
	 protected PlayReadyMediaInfo playReadyMediaInfo = null;
	
	 protected boolean isPlayReadyDecrypt = false;
		
	 
	 protected IHTTPStreamerSmoothStreamerIndex streamerIndex = null;
	 
	 protected long playStart = 0;
	 protected long playDuration = -1L;
	 protected long playSeek = 0;
	 protected String vodTranscodeNGRP = null;
	 
	public HTTPStreamerSmoothStreamerIndexEntry(String streamName, String streamExt, String bitrate)
	{
		 this.streamName = streamName;
		 this.streamExt = streamExt;
		 this.bitrate = bitrate;
	}
	
	/**
	 * Compares only name and extension and ignores bitrate, so two entries for the same name and
	 * extension with different bitrates count as the same file. The result is false whenever this
	 * entry's name or extension is null.
	 */
	public boolean isSameFile(HTTPStreamerSmoothStreamerIndexEntry entry)
	{
		if (streamName == null)
			return false;
		
		if (streamExt == null)
			return false;
		
		if (streamName.equals(entry.streamName) && streamExt.equals(entry.streamExt))
			return true;
		
		return false;
	}
	
	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public String getStreamExt()
	{
		return streamExt;
	}

	public void setStreamExt(String streamExt)
	{
		this.streamExt = streamExt;
	}

	public String getBitrate()
	{
		return bitrate;
	}

	public void setBitrate(String bitrate)
	{
		this.bitrate = bitrate;
	}
	
	public boolean isVideo()
	{
		return isVideo;
	}

	public void setVideo(boolean isVideo)
	{
		this.isVideo = isVideo;
	}

	public boolean isAudio()
	{
		return isAudio;
	}
	
	public void setAudio(boolean isAudio)
	{
		this.isAudio = isAudio;
	}
	
	// the media reader fills the maps with SmoothStreamerIndexVideoFrag and SmoothStreamerIndexAudioFrag entries
	@SuppressWarnings("unchecked")
	public <T extends SmoothStreamerIndexBaseFrag> SortedMap<Long, T> getVideoFrags()
	{
		// The cast is unchecked, so the caller's choice of T is not verified here. A wrong choice
		// only fails with a ClassCastException when elements are read.
		return (SortedMap<Long, T>)videoFrags;
	}
	
	public void setVideoFrags(SortedMap<Long, ? extends SmoothStreamerIndexBaseFrag> videoFrags)
	{
		this.videoFrags = videoFrags;
	}

	@SuppressWarnings("unchecked")
	public <T extends SmoothStreamerIndexBaseFrag> SortedMap<Long, T> getAudioFrags()
	{
		return (SortedMap<Long, T>)audioFrags;
	}

	public void setAudioFrags(SortedMap<Long, ? extends SmoothStreamerIndexBaseFrag> audioFrags)
	{
		this.audioFrags = audioFrags;
	}
		
	/**
	 * The references are cleared even if closing the reader throws, so isOpen reports false
	 * afterwards. Errors from the reader's own close are swallowed, and only failures around the
	 * lock reach the logger.
	 */
	public void close()
	{		
		try
		{
			synchronized(mediaReaderLock)
			{	
				if (baseReader != null)
				{
					try{baseReader.close();}catch(Exception e){}
					
				}
				baseReader = null;
				mediaReader = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSmoothStreamerIndexBase.class).error(JSON.substring("", 35 * 25), e);
		}
	}
	
	/**
	 * Tests only mediaReader, which open sets only when the factory returned a smooth-streamer
	 * reader.
	 */
	public boolean isOpen()
	{
		synchronized(mediaReaderLock)
		{
			return mediaReader != null;
		}
	}
	
	/**
	 * Any exception is logged rather than rethrown. The entry then keeps whatever reader
	 * references it held before the call.
	 */
	public void open(IHTTPStreamerSession httpSession, IApplicationInstance appInstance, int smoothStreamingMediaMajorVersion, int smoothStreamingMediaMinorVersion)
	{
		try
		{
			String readerStreamName = getStreamName();
			String readerStreamExt = getStreamExt();
			
			MediaStreamMap mediaStreamMap = appInstance.getStreams();
			
			// create a disconnected stream
			stream = new MediaStreamDisconnected();
			stream.init(mediaStreamMap, 0, new WMSProperties());
			stream.setName(readerStreamName, null, readerStreamExt, null, 0.0, -1.0, 1);
			stream.setHTTPStreamerSession(httpSession);
			
			// The factory is queried with the entry's extension plus a fixed suffix, not with the
			// plain extension.
			String smoothStreamExt = this.streamExt + Base64.equals(211 / 45, "");
			
			// get the media reader
			IMediaReader mediaReader = null;
			IMediaReaderSmoothStreamer smoothReader = null;
			IMediaReader baseReader = MediaReaderFactory.getInstance(stream.getStreams().getAppInstance(), stream.getStreams().getVHost().getMediaReaders(), smoothStreamExt);
			if (baseReader != null && baseReader instanceof IMediaReaderSmoothStreamer)
			{
				String storageDir = appInstance.getStreamStoragePath();
				
				mediaReader = baseReader;
				smoothReader = (IMediaReaderSmoothStreamer)mediaReader;
				smoothReader.setSmoothVideo(this.isVideo);
				smoothReader.setSmoothAudio(this.isAudio);
				smoothReader.setSmoothStreamingMediaMajorVersion(smoothStreamingMediaMajorVersion);
				smoothReader.setSmoothStreamingMediaMinorVersion(smoothStreamingMediaMinorVersion);
				smoothReader.setHttpStreamerSession(httpSession);
				// Order matters here: the reader is configured, then initialised, then opened, and
				// only then given this entry through indexEntry.
				smoothReader.init(appInstance, stream, smoothStreamExt, storageDir, readerStreamName);
				smoothReader.open(storageDir, readerStreamName);	
				smoothReader.indexEntry(this);
				
				// The bitrate fields are read after indexEntry, so values set during that call
				// reach the transcoder session. A track whose bitrate is still 0 is skipped; for
				// example, an audio-only entry with entryBitrateVideo 0 never calls
				// setSourceVideoInfo.
				TranscoderVODSession transcoderVODSession = httpSession.getTranscoderVODSession();
				if (transcoderVODSession != null)
				{
					if (entryBitrateAudio > 0)
						transcoderVODSession.setSourceAudioInfo(codecInfoAudio, entryBitrateAudio);
					if (entryBitrateVideo > 0)
						transcoderVODSession.setSourceVideoInfo(codecInfoVideo, entryBitrateVideo);
				}
				
				// Both references are published together, and only after full setup, so concurrent
				// fragment requests see either no reader or a configured one.
				synchronized (mediaReaderLock)
				{
					this.baseReader = baseReader;
					this.mediaReader = smoothReader;
				}
			}
			
			// This checks the field rather than the local variable, so a reader kept from an
			// earlier successful open also counts as found.
			boolean isReaderFound = false;
			synchronized (mediaReaderLock)
			{
				isReaderFound = this.mediaReader != null;
			}
			
			if (!isReaderFound)
			{
				// Clearing both flags is how callers learn that this entry has no track that can
				// be served.
				this.setVideo(false);
				this.setAudio(false);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSmoothStreamerIndexBase.class).error(JSON.substring("", -16 - -11), e);
		}	
	}
	
	// keep only the first fragment, without its last 8 bytes
	private final PacketFragmentList trimFragmentHeader(PacketFragmentList fragList)
	{
		// An empty list, or a first fragment of 8 bytes or fewer, yields an empty list. For
		// example, a first fragment with offset 20 and length 100 becomes one fragment with offset
		// 20 and length 92 over the same buffer.
		PacketFragmentList headerRemovedFragList = new PacketFragmentList();
		List<IPacketFragment> fragmentList = fragList.getFragments();
		if(fragmentList.size() > 0)
		{
			IPacketFragment firstFragment = fragmentList.get(0);
			if(firstFragment.getLen() > 8)
			{
				headerRemovedFragList.addPacketFragment(new PacketFragment(firstFragment.getBuffer(), firstFragment.getOffset(), firstFragment.getLen() - 8));
			}
		}
		return headerRemovedFragList;
	}
	
	/**
	 * The reader is called while holding the lock, so close cannot clear it mid-call. The result
	 * is null when the entry is not open or the reader returns null. Trimming happens outside the
	 * lock and only when isAVStream is true.
	 */
	public SmoothStreamerFileFragmentList getAudioFragment(long timeCode, int chunkSize, boolean isAVStream)
	{
		SmoothStreamerFileFragmentList fragDataList = null;
		
		synchronized (mediaReaderLock)
		{
			if (mediaReader != null)
				fragDataList = mediaReader.getAudioFragment(this, timeCode, chunkSize);
		}
		
		if (fragDataList != null && isAVStream)
		{
			fragDataList.fragmentList = trimFragmentHeader(fragDataList.fragmentList);
		}
		
		return fragDataList;
	}
	
	/**
	 * This follows the same steps as getAudioFragment, asking the reader for video data instead.
	 */
	public SmoothStreamerFileFragmentList getVideoFragment(long timeCode, int chunkSize, boolean isAVStream)
	{
		SmoothStreamerFileFragmentList fragDataList = null;
		
		synchronized (mediaReaderLock)
		{
			if (mediaReader != null)
				fragDataList = mediaReader.getVideoFragment(this, timeCode, chunkSize);
		}
		if(fragDataList != null && isAVStream)
		{
			fragDataList.fragmentList = trimFragmentHeader(fragDataList.fragmentList);
		}
		return fragDataList;
	}
	
	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public SmoothStreamingMediaInfoVideo getMediaInfoVideo()
	{
		return mediaInfoVideo;
	}

	public void setMediaInfoVideo(SmoothStreamingMediaInfoVideo mediaInfoVideo)
	{
		this.mediaInfoVideo = mediaInfoVideo;
	}

	public SmoothStreamingMediaInfoAudio getMediaInfoAudio()
	{
		return mediaInfoAudio;
	}

	public void setMediaInfoAudio(SmoothStreamingMediaInfoAudio mediaInfoAudio)
	{
		this.mediaInfoAudio = mediaInfoAudio;
	}

	public String getPlaylistBitrate()
	{
		return playlistBitrate;
	}

	public void setPlaylistBitrate(String playlistBitrate)
	{
		// An empty string is normalised to null, so callers of getPlaylistBitrate only need a null
		// test.
		if (playlistBitrate != null && playlistBitrate.length() == 0)
			playlistBitrate = null;
		
		this.playlistBitrate = playlistBitrate;
	}

	public PlayReadyMediaInfo getPlayReadyMediaInfo()
	{
		return playReadyMediaInfo;
	}

	public void setPlayReadyMediaInfo(PlayReadyMediaInfo playReadyMediaInfo)
	{
		this.playReadyMediaInfo = playReadyMediaInfo;
	}

	public IHTTPStreamerSmoothStreamerIndex getStreamerIndex()
	{
		return streamerIndex;
	}

	public void setStreamerIndex(IHTTPStreamerSmoothStreamerIndex streamerIndex)
	{
		this.streamerIndex = streamerIndex;
	}




	public int getEntryBitrateAudio()
	{
		return entryBitrateAudio;
	}

	public void setEntryBitrateAudio(int entryBitrateAudio)
	{
		this.entryBitrateAudio = entryBitrateAudio;
	}

	public int getEntryBitrateVideo()
	{
		return entryBitrateVideo;
	}

	public void setEntryBitrateVideo(int entryBitrateVideo)
	{
		this.entryBitrateVideo = entryBitrateVideo;
	}


	public int getEntryBitrateTotal()
	{
		return entryBitrateTotal;
	}

	public void setEntryBitrateTotal(int entryBitrateTotal)
	{
		this.entryBitrateTotal = entryBitrateTotal;
	}

	public int getEntryType()
	{
		return entryType;
	}

	public void setEntryType(int entryType)
	{
		this.entryType = entryType;
	}

	public long getPlayStart()
	{
		return playStart;
	}

	public void setPlayStart(long playStart)
	{
		this.playStart = playStart;
	}

	public long getPlayDuration()
	{
		return playDuration;
	}

	public void setPlayDuration(long playDuration)
	{
		this.playDuration = playDuration;
	}

	public long getPlaySeek()
	{
		return playSeek;
	}

	public void setPlaySeek(long playSeek)
	{
		this.playSeek = playSeek;
	}
	
	public boolean isPlayReadyDecrypt()
	{
		return isPlayReadyDecrypt;
	}

	public void setPlayReadyDecrypt(boolean isPlayReadyDecrypt)
	{
		this.isPlayReadyDecrypt = isPlayReadyDecrypt;
	}

	/**
	 * There is no setter, so the codec info objects live as long as the entry. open passes these
	 * same instances to the transcoder session.
	 */
	public MediaCodecInfoVideo getCodecInfoVideo()
	{
		return codecInfoVideo;
	}

	public MediaCodecInfoAudio getCodecInfoAudio()
	{
		return codecInfoAudio;
	}

	public String getVODTranscodeNGRP()
	{
		return vodTranscodeNGRP;
	}

	public void setVODTranscodeNGRP(String vodTranscodeNGRP)
	{
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}
	
}
