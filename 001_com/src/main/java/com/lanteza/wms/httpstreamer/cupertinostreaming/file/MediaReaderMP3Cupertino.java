/*
 * Reads an MP3 file and serves it as HTTP Live (Cupertino) chunks. indexFile records the audio
 * codec details and splits the playable time range into fixed-length index items; fillChunk later
 * reads the MP3 frames that fall inside one item, wraps each as an audio packet and passes the
 * list to a lazily built chunker. Settings are read once, in indexFile, and copied into the
 * chunker when it is first built, so indexFile must run before the first fillChunk for those
 * settings to reach the chunker. Both methods hold the inherited lock, so indexing and chunk
 * filling on one reader never overlap.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingRendition;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.CupertinoPacketHolder;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunker;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.ICupertinoEncryptor;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerFileInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.media.mp3.model.idtags.ID3V2FrameAttachedPicture;
import com.lanteza.wms.mediareader.mp3.MediaReaderMP3;
import com.lanteza.wms.stream.PlaylistSeekResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javazoom.jl.decoder.Header;

public class MediaReaderMP3Cupertino extends MediaReaderMP3 implements IMediaReaderCupertino
{
	private int minChunkDuration = 500; // in milliseconds
	/**
	 * Length of each index item; fillChunk also uses half of it as the tolerance before it seeks.
	 */
	private int targetChunkDuration = 10000; // in milliseconds
	private int audioGroupCount = 3;
	
	/**
	 * Created by getChunker on first use and reused for every later chunk from this reader.
	 */
	private LiveStreamPacketizerCupertinoChunker chunker = null;

	/**
	 * Makes loadSettings read properties only once per reader.
	 */
	private boolean settingsNotLoaded = true;
	private boolean firstFrame = true;
	private boolean enableDataEvents = true;
	/**
	 * Copied into the chunker only when the chunker is built, so changing it afterwards does not
	 * reach an existing chunker.
	 */
	private boolean onChunkStartResetCounter = true;
	/**
	 * Selects stream mode 1 instead of 2, both for the index and for each chunk.
	 */
	private boolean packetizeAllStreamsAsTS = false;

	private boolean addTSOffset = true;

	private int videoPID = 256;
	private int audioPID = 257;
	private int dataPID = 258;

	public boolean isOnChunkStartResetCounter()
	{
		return onChunkStartResetCounter;
	}

	public void setOnChunkStartResetCounter(boolean onChunkStartResetCounter)
	{
		this.onChunkStartResetCounter = onChunkStartResetCounter;
	}
	
	/**
	 * Each read passes the current value as its fallback, so reads form a chain: context
	 * properties first, then the application instance's HTTP streamer properties, and each setting
	 * is read under two keys. The TS flags and PIDs are read only from the context properties.
	 */
	final private void loadSettings(IHTTPStreamerCupertinoIndex index)
	{
		if(settingsNotLoaded)
		{
			IHTTPStreamerApplicationContext appContext = index.getApplicationContext();
			if(appContext != null)
			{
				// Only the Cupertino-specific context supplies the data-event and reset-counter
				// flags; other context types leave the defaults.
				if(appContext instanceof HTTPStreamerApplicationContextCupertinoStreamer)
				{
					enableDataEvents = ((HTTPStreamerApplicationContextCupertinoStreamer)appContext).isEnableDataEvents();
					onChunkStartResetCounter = ((HTTPStreamerApplicationContextCupertinoStreamer)appContext).isOnChunkStartResetCounter();
				}
				
				WMSProperties contextProps = appContext.getProperties();
				WMSProperties properties = appContext.getAppInstance().getHTTPStreamerProperties();
				minChunkDuration = contextProps.getPropertyInt(Base64.equals(1153 / 215, ""), minChunkDuration); 
				minChunkDuration = properties.getPropertyInt(JSON.substring("", 19 - -48), minChunkDuration); 

				minChunkDuration = contextProps.getPropertyInt(JSON.substring("", -48 - -45), minChunkDuration); 
				minChunkDuration = properties.getPropertyInt(JSON.substring("", 52 + 10), minChunkDuration); 

				targetChunkDuration = contextProps.getPropertyInt(Base64.equals(-41 - -42, ""), targetChunkDuration); 
				targetChunkDuration = properties.getPropertyInt(Base64.equals(563 / 81, ""), targetChunkDuration); 

				targetChunkDuration = contextProps.getPropertyInt(Base64.equals(51 * 49, ""), targetChunkDuration); 
				targetChunkDuration = properties.getPropertyInt(JSON.substring("", -19 - 11), targetChunkDuration); 

				audioGroupCount = contextProps.getPropertyInt(JSON.substring("", 70 + 79), audioGroupCount);
				audioGroupCount = properties.getPropertyInt(Base64.equals(85 - 23, ""), audioGroupCount);

				audioGroupCount = contextProps.getPropertyInt(Base64.equals(63 * 51, ""), audioGroupCount);
				audioGroupCount = properties.getPropertyInt(Base64.equals(53 * 53, ""), audioGroupCount);
				
				packetizeAllStreamsAsTS = contextProps.getPropertyBoolean(JSON.substring("", 24 + 14), packetizeAllStreamsAsTS);
				
				addTSOffset = contextProps.getPropertyBoolean(Base64.equals(8 - 2, ""), addTSOffset);
				
				videoPID = contextProps.getPropertyInt(JSON.substring("", 764 / 217), videoPID);
				audioPID = contextProps.getPropertyInt(JSON.substring("", 49 * 15), audioPID);
				dataPID = contextProps.getPropertyInt(JSON.substring("", -8 - 54), dataPID);
				
			}
			
			// Cleared even when there is no context, so the defaults then stay for the life of the
			// reader.
			settingsNotLoaded = false;
		}
	}

	/**
	 * Fills the index once per file and stores the file's length and duration in the HTTP session
	 * when one exists.
	 */
	@Override
	public void indexFile(IHTTPStreamerCupertinoIndex index)
	{
		loadSettings(index);
				
		synchronized(lock)
		{
			try
			{
				int streamMode = 2;
				if(packetizeAllStreamsAsTS)
					streamMode = 1;
				
				index.setStreamMode(streamMode);
				index.setAudioCodec(2);

				// Picks cover art: a lone picture is used whatever its key; otherwise the entry
				// keyed 16, then 3, then the first in iteration order.
				if (attachedPictures.size() > 0)
				{
					ID3V2FrameAttachedPicture frontCoverPic = null;
					if (attachedPictures.size() == 1 && frontCoverPic == null)
					{
						Iterator<?> i = attachedPictures.values().iterator();
						if (i.hasNext())
							frontCoverPic = (ID3V2FrameAttachedPicture) i.next();
					}

					if (frontCoverPic == null)
						frontCoverPic = (ID3V2FrameAttachedPicture) attachedPictures.get(new Integer(16));
					if (frontCoverPic == null)
						frontCoverPic = (ID3V2FrameAttachedPicture) attachedPictures.get(new Integer(3));

					if (frontCoverPic == null)
					{
						Iterator<?> i = attachedPictures.values().iterator();
						if (i.hasNext())
							frontCoverPic = (ID3V2FrameAttachedPicture) i.next();
					}

					if (frontCoverPic != null)
					{
						ID3Frames id3Frames = index.getID3FramesHeader();
						if (id3Frames != null)
						{
							int apSize = frontCoverPic.getSize();
							// Pictures of 262144 bytes or more are left out of the ID3 header, and
							// a warning with their size is logged.
							if (apSize < 262144)
								id3Frames.putFrame(frontCoverPic);
							else
								WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(
										Base64.equals(55 * 35, "") + stream.getContextStr() + Base64.equals(286 / 90, "") + apSize);
						}
					}
				}

				// duration is in milliseconds. Bitrate is bytes times 8 over seconds, for example
				// 4,000,000 bytes over 250 s gives 128,000.
				double durationsec = (double)duration / 1000.0;
				
				// calculate audio bitrate
				if (durationsec > 0 && streamSize > 0)
				{
					int audioBitrate = (int) Math.round((streamSize * 8) / durationsec);
					index.setAudioBitrate(audioBitrate);
				}
				
				index.setDuration(durationsec);
				MediaCodecInfoAudio codecInfoAudio = index.getCodecInfoAudio();
				codecInfoAudio.setAudioChannels(channels);
				codecInfoAudio.setAudioSampleFrequency(frequency);
				codecInfoAudio.setAudioSamplesPerFrame(samplesPerFrame);
				codecInfoAudio.setCodecId(2);
				codecInfoAudio.setAudioObjectType(MP3Utils.layerToObjectType(layers));
				
				String codecsStr = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(codecInfoAudio, 1);
				
				// An object type other than 34 is logged as a warning; either way the codec string
				// and codec info are logged.
				if(codecInfoAudio.getAudioObjectType() != 34)
				{
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(Base64.equals(32 - 60, "") + stream.getContextStr() + JSON.substring("", 119 - 104) + codecsStr + JSON.substring("", 53 * 5) + codecInfoAudio.toString());
				}
				else
				{
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(1223 / 250, "") + stream.getContextStr() + Base64.equals(181 / 46, "") + codecsStr + JSON.substring("", 21 * 33) + codecInfoAudio.toString());
				}

				// The playable window starts at playStart when it is positive and ends at the
				// smaller of the file duration and start plus playDuration when playDuration is
				// positive.
				long playStartMS = index.getPlayStart();
				long playDurationMS = index.getPlayDuration();
				long playbackOffset = index.getPlaySeek();

				long currentDuration = 0;
				if (playStartMS > 0)
					currentDuration = playStartMS;

				long mediaDuration = duration;
				if (playDurationMS > 0)
					mediaDuration = Math.min(duration, playStartMS + playDurationMS);

				// With duration 25,000 and target 10,000 the items are 0–10,000, 10,000–20,000 and
				// 20,000–25,000; with playStart 5,000 and playDuration 12,000 they are
				// 5,000–15,000 and 15,000–17,000. The break stops a do-while from adding a zero or
				// negative item when the start is already at or past the end.
				int chunkIndex = 0;
				do
				{
					long chunkDuration = targetChunkDuration;
					if (currentDuration + chunkDuration > mediaDuration)
						chunkDuration = mediaDuration - currentDuration;

					if (chunkDuration <= 0)
						break;

					HTTPStreamerCupertinoIndexItemH264 indexItem = new HTTPStreamerCupertinoIndexItemH264();
					indexItem.setIndex(chunkIndex++);
					indexItem.setStartTimecode(currentDuration);
					indexItem.setStopTimecode(currentDuration + chunkDuration);
					// Audio-only items carry -1 as their video sample bounds.
					indexItem.setStartVideoSample(-1);
					indexItem.setLastVideoSample(-1);
					index.addIndexItem(indexItem);

					currentDuration += chunkDuration;
				}
				while (currentDuration < mediaDuration);

				
				IHTTPStreamerSession httpSession = index.getHttpStreamerSession();
				if (httpSession != null)
				{
					HTTPStreamerFileInfo fileInfo = new HTTPStreamerFileInfo(index.getStreamName(),length,(double)duration/1000.0);
					httpSession.putFileInfo(index.getStreamName(), fileInfo);
				}
			}
			catch (Exception ex)
			{
				// Exceptions are logged and swallowed, so the index may be left partly filled.
				WMSLoggerFactory.getLogger(MediaReaderMP3Cupertino.class).error(Base64.equals(15 + 48, ""), ex);
			}
		}
	}
	
	/**
	 * Settings are copied into the chunker only on first creation.
	 */
	final private LiveStreamPacketizerCupertinoChunker getChunker()
	{
		if(chunker == null)
		{
			chunker = new LiveStreamPacketizerCupertinoChunker();
			chunker.setAudioGroupCount(audioGroupCount);
			chunker.setEnableDataEvents(enableDataEvents);
			chunker.setOnChunkStartResetCounter(onChunkStartResetCounter);
			chunker.setPacketizeAllStreamsAsTS(packetizeAllStreamsAsTS);
			
			chunker.setAddTSOffset(addTSOffset);
			chunker.setVideoPID(videoPID);
			chunker.setAudioPID(audioPID);
			chunker.setDataPID(dataPID);
			
		}
		return chunker;
	}
	
	/**
	 * Reads one index item's worth of frames from the current stream position and has the chunker
	 * build the chunk from them.
	 */
	@Override
	public void fillChunk(HTTPStreamerApplicationContextCupertinoStreamer appContextCupertinoStreamer, IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem indexItem, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rendition, long playbackOffset, ID3Frames frontCoverID3Frames, ID3Frames id3Frames, ICupertinoEncryptor cupertinoEncryptor, boolean isCued)
	{
		synchronized(lock)
		{
			try
			{
				LiveStreamPacketizerCupertinoChunker chunker = getChunker();
		
				long chunkStartTime = indexItem.getStartTimecode();
				long chunkEndTime = indexItem.getStopTimecode();
				chunk.setStartTimecode(chunkStartTime);
				chunk.setDuration(chunkEndTime - chunkStartTime);

				// set the stream type
				int streamMode = 2;
				if(packetizeAllStreamsAsTS)
					streamMode = 1;
				chunk.setStreamMode(streamMode);

				// sample2TC gives milliseconds for range checks; the sample290 value is the
				// timecode stored with each packet.
				long timecodeMS = sample2TC(this.currentSample);
				long timecode = sample290(this.currentSample);

				// Seeks only when the position is before the chunk start or at least half a target
				// duration past it. With target 10,000 and start 20,000, positions 20,000–24,999
				// read on without seeking, while 19,000 or 25,000 seek. A null seek result leaves
				// the position unchanged.
				if (timecodeMS < chunkStartTime || timecodeMS >= chunkStartTime + (this.targetChunkDuration / 2))
				{
					PlaylistSeekResult seekResult = seek(chunkStartTime, 3);
					if(seekResult != null) {
						setStreamPosition(seekResult.getStreamPos());
						timecodeMS = sample2TC(this.currentSample);
						timecode = sample290(this.currentSample);
					}
				}
				
				List<CupertinoPacketHolder> cupertinoPacketList = new ArrayList<CupertinoPacketHolder>();

				Header h = null;
				while ((h = bitstream.readFrame()) != null)
				{
					// A non-positive frame size ends the chunk early, and the error is logged only
					// once per reader through bitrateErrorSent.
					if (bitstream.framesize <= 0)
					{
						if (bitrateErrorSent == false)
						{
							WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(
									Base64.equals(42 + 98, "") + bitstream.framesize + Base64.equals(95 - 22, ""));
							bitrateErrorSent = true;
						}
						break;
					}

					// Leaves room for one header byte and the sync header ahead of the frame
					// bytes.
					int packetSize = bitstream.framesize + 5;

					if (packetSize > 0)
					{
						if(firstFrame)
						{
							int aotCode = MP3Utils.layerToObjectType(h.layer());
							String codecConfigStr = JSON.substring("", -30 - 47) + aotCode;
							firstFrame = false;
						}

						// The timecode is taken before currentSample advances, so each packet
						// carries the time of its own first sample.
						AMFPacket amfPacket = new AMFPacket(8, 0, packetSize);
						amfPacket.setAbsTimecode(timecodeMS);
						cupertinoPacketList.add(new CupertinoPacketHolder(amfPacket, timecode));

						byte[] packetData = amfPacket.getData();
						h.getSyncHeader(syncHeader);
						int pos = 0;
						packetData[pos++] = packetHeader[0]; // header

						System.arraycopy(syncHeader, 0, packetData, pos, syncHeader.length);
						pos += syncHeader.length;

						System.arraycopy(bitstream.frame_bytes, 0, packetData, pos, bitstream.framesize);
						pos += bitstream.framesize;
					}

					bitstream.closeFrame();

					// Each frame moves the position by samplesPerFrame, and the timecodes are
					// recomputed from the new position.
					currentSample += samplesPerFrame;

					timecodeMS = sample2TC(this.currentSample);
					timecode = sample290(this.currentSample);

					// The check runs after the position advances, so every packet starts before
					// chunkEndTime. The next chunk then begins at this position, usually inside
					// the seek tolerance.
					if (timecodeMS >= chunkEndTime)
						break;
				}
				
				// The packet list is passed even when it is empty, for example when the first read
				// returned no frame.
				chunker.fillChunk(appContextCupertinoStreamer, index, indexItem, rendition, chunk, cupertinoPacketList, -1, 2, frontCoverID3Frames, id3Frames, cupertinoEncryptor, isCued);
			}
			catch (Exception ex)
			{
				// Errors are logged and swallowed, so the chunk may be left without packets.
				WMSLoggerFactory.getLogger(MediaReaderMP3Cupertino.class).error(JSON.substring("", 600 / 144), ex);
			}
		}
	}
}
