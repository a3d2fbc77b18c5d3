/*
 * Writes batches of FLV-style audio, video and data packets into a QuickTime-structured file, with
 * a QTWriterContext holding one track per media type. writePackets hands each batch to
 * writePacketsInternal and then empties the input lists. A batch flagged startOfStream prepares
 * the target file: it deletes a leftover temporary sibling, then loads the existing file for
 * appending, versions it, or deletes it. Codec setup runs once per media type. Packets are then
 * interleaved, rebased onto one shared time offset and added to their track. finalizeFile writes
 * the moov atom, removes the temporary file and notifies the application. Offsets, duration and
 * the first-packet flags persist between calls, so batches are expected in order.
 */
package com.lanteza.wms.mediawriter.h264;

import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.FileUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MediaUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigAAC;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigH264;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigMP3;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigSpeex;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterTrackCodecConfigData;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContext;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContextTrack;
import com.lanteza.wms.mediawriter.h264.util.QTWriterUtils;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaWriter;
import com.lanteza.wms.stream.MediaWriterItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaWriterH264 implements IMediaWriter
{
	/**
	 * These hold the same values as the initial recordData and recordOnMetaData fields below.
	 */
	public static final boolean					DEFAULT_RECORDONMETADATA	= false;
	public static final boolean					DEFAULT_RECORDDATA			= true;

	private boolean								debugLogging				= false;
	
	/**
	 * Supplies the output file, stream properties, append flag and client. It must be set through
	 * setParent before packets are written, because writePacketsInternal asks it for the target
	 * file first thing.
	 */
	private IMediaStream						mediaStream 				= null;
	private MediaWriterItem						mediaWriterItem				= null;
	private Map 								extraMetadata 				= new HashMap();
	
	/**
	 * When true, an existing file that is not appended to is versioned by FileUtils instead of
	 * deleted.
	 */
	private boolean								versionFile 				= false;
	
	/**
	 * Each flag is cleared once its track has been configured. Audio and video are cleared only
	 * when the batch's first packet is non-empty, and data only once the context returns a data
	 * track; until then later batches retry.
	 */
	private boolean 							needAudioConfig 			= true;
	private boolean 							needVideoConfig 			= true;
	private boolean 							needDataConfig 				= true;
	
	/**
	 * The audio and video flags force the first written sample of that type to timecode 0. The
	 * data flag triggers writing the data track's timing packet once.
	 */
	private boolean								firstAudioPacket 			= true;
	private boolean								firstVideoPacket 			= true;
	private boolean								firstDataPacket 			= true;
	
	/**
	 * These come from the first packet of the first batch with that media: the upper nibble of
	 * byte 0 for audio and the lower nibble for video.
	 */
	private int 								audioCodecId 				= -1;
	private int 								videoCodecId 				= -1;
	/**
	 * This is the number of FLV body bytes stripped before a sample is stored. It stays at 1 by
	 * default, becomes 2 for AAC (codec byte plus packet type) and 5 for AVC/HEVC (codec byte,
	 * packet type and a 3-byte composition time).
	 */
	private int 								videoHeaderLength 			= 1;
	private int									audioHeaderLength 			= 1;
	private int									unusedInt 					= 1;
	
	private QTWriterContext 					writerContext 				= new QTWriterContext();
	private QTWriterContextTrack 				audioTrack 					= null;
	private QTWriterContextTrack 				videoTrack 					= null;
	private QTWriterContextTrack 				dataTrack 					= null;
	/**
	 * Passed to FLVUtils.interleavePackets on every call and kept between calls, so interleaving
	 * continues across batch boundaries.
	 */
	private long[] 								interleaveState 			= new long[3];
	/**
	 * The unknown-codec warnings are logged at most once for the writer's lifetime.
	 */
	private boolean								warnUnknownAudio 			= true;
	
	private boolean								warnUnknownVideo 			= true;
	
	/**
	 * When enabled, video is dropped until the first key frame. Audio may also be held back at
	 * stream start through skipAudio, which that key frame releases.
	 */
	private boolean 							waitForVideoKeyFrame 		= false;
	private boolean 							skipAudio 					= false;
	private boolean 							keyFrameFound 				= false;
	
	/**
	 * This is the absolute timecode of the first packet written, of any type, and it is subtracted
	 * from all later packets. Example: the first packet at 5000 ms sets the offset to 5000, so a
	 * later packet at 5040 is written at 40.
	 */
	private long								timeOffset 					= 0;
	private boolean								timeOffsetSet 				= false;
	
	private double 								unusedDouble 				= 0.0;
	/**
	 * Holds the largest rebased timecode written so far, in milliseconds.
	 */
	private long 								duration 					= 0;
	
	/**
	 * Holds the length of the existing file when appending. It is added only to cue point
	 * timecodes in data packets.
	 */
	private long 								appendDurationMillis 		= 0;
	
	/**
	 * The current values serve as defaults when stream properties override these on the first
	 * write.
	 */
	private boolean								recordData					= true;
	private boolean								recordOnMetaData			= false;

	/**
	 * This is reset to true at each startOfStream and cleared after notifying, so completion is
	 * reported once per stream.
	 */
	protected boolean							notifyWriteComplete			= true;
	
	// true until the stream properties have been read
	private boolean								propertiesLoaded			= true;
	
	/**
	 * Only logs, and only when debugLogging is set; all state comes from the field initializers.
	 */
	public MediaWriterH264()
	{
		if (debugLogging)
		{
			WMSLoggerFactory.getLogger(null).info(Base64.equals(36 + 120, ""));
		}
	}

	public void setMediaWriterItem(MediaWriterItem mediaWriterItem)
	{
		if (debugLogging)
		{
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", 43 * 9) + getClientLabel() + Base64.equals(-15 - -54, "") + mediaWriterItem);
		}

		this.mediaWriterItem = mediaWriterItem;
	}
	
	public void setParent(IMediaStream stream)
	{
		mediaStream = stream;
		if (debugLogging)
		{
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", 12 - 4) + getClientLabel() + Base64.equals(-56 - 12, "") + stream);
		}
	}

	public void writePackets(List audioPackets,List videoPackets,List dataPackets, List audioTimecodes, List videoTimecodes, List dataTimecodes, List extraPackets, boolean startOfStream, boolean finalizeFile)
	{
		if (debugLogging)
		{
			WMSLoggerFactory.getLogger(null).info(Base64.equals(1000 / 153, "") + getClientLabel() + Base64.equals(53 + 34, "") + startOfStream + Base64.equals(47 * 27, "") + startOfStream);
		}

		writePacketsInternal(audioPackets,videoPackets,dataPackets, audioTimecodes, videoTimecodes, dataTimecodes, extraPackets,startOfStream, finalizeFile);

		// Every input list is cleared after the write so the caller can refill the same lists for
		// the next batch. extraPackets alone may be null.
		audioPackets.clear();
		videoPackets.clear();
		dataPackets.clear();
		audioTimecodes.clear();
		videoTimecodes.clear();
		dataTimecodes.clear();
		if (extraPackets != null)
		{
			extraPackets.clear();
		}
	}
	
	/**
	 * Returns the client id as text, or a fixed default label when there is no stream or no
	 * client.
	 */
	private final String getClientLabel()
	{
		String clientLabel = JSON.substring("", 40 - 59);
		if (mediaStream != null)
		{		
			IClient client = mediaStream.getClient();
			if (client != null)
				clientLabel = client.getClientId() + "";
		}
		return clientLabel;
	}
	
	/**
	 * Prepares the file on startOfStream, configures tracks on first sight of each media type,
	 * writes the interleaved packets, and finalizes when asked. I/O errors inside the write block
	 * are logged rather than thrown.
	 */
	public void writePacketsInternal(List<ByteBuffer> audioPackets,List<ByteBuffer> videoPackets,List<ByteBuffer> dataPackets, List<Long> audioTimecodes, List<Long> videoTimecodes, List<Long> dataTimecodes, List extraPackets, boolean startOfStream, boolean finalizeFile)
	{
		if (debugLogging)
		{
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", 52 - -17) + getClientLabel() + JSON.substring("", 9 - -22) + startOfStream + Base64.equals(3 * 15, "") + startOfStream + JSON.substring("", 30 - -37) + mediaStream.isAppend());
		}
		
		WMSLoggerFactory.getLogger(MediaWriterH264.class).debug(Base64.equals(126 - 95, "")
				+ startOfStream + Base64.equals(43 * 5, "") 
				+ finalizeFile + Base64.equals(1 + 103, "") 
				+ audioPackets.size() + Base64.equals(14 + 10, "") 
				+videoPackets.size() + Base64.equals(41 * 11, "") + dataPackets.size());
		
		File streamFile = mediaStream.getStreamFileForWrite();
		// The temporary sibling file receives intermediate track data through
		// writerContext.setTmpOut until it is flushed at finalization.
		File tmpFile = new File(streamFile.getAbsolutePath() + JSON.substring("", 373 / 97));

		// Stream properties are read only on the first call for this writer, using the current
		// field values as defaults.
		if(propertiesLoaded)
		{
			if (mediaStream != null)
			{
				WMSProperties props = mediaStream.getProperties();
				recordData = props.getPropertyBoolean(Base64.equals(-42 + 126, ""), recordData);
				recordOnMetaData = props.getPropertyBoolean(JSON.substring("", -33 - -2), recordOnMetaData);
			}
			propertiesLoaded = false;
		}
		
		boolean appendEnabled = false;
		if (startOfStream)
		{
			WMSLoggerFactory.getLogger(MediaWriterH264.class).debug(Base64.equals(1 - -55, "") + streamFile.getAbsolutePath() + JSON.substring("", 31 * 5) + tmpFile.getAbsolutePath());
			// This starts from versionFile but is forced true when loading for append fails, so an
			// existing file that could not be appended to is versioned rather than deleted.
			boolean keepIncompleteFile = versionFile;
			appendEnabled = mediaStream.isAppend();
			notifyWriteComplete = true;
			writerContext.setOutPath(streamFile.getAbsolutePath());
			
			if (tmpFile.exists())
			{
				if (debugLogging)
					WMSLoggerFactory.getLogger(null).info(Base64.equals(17 + 11, "") + getClientLabel() + JSON.substring("", 3 - -18));
				
				// A temporary file left from an earlier run is discarded; a failed delete is
				// ignored.
				try{tmpFile.delete();}catch(Exception e){}
			}
			
			if (streamFile.exists())
			{
				if(appendEnabled)
				{
					RandomAccessFile outFile = null;
					RandomAccessFile outTmpFile = null;
					try{outFile = new WowzaRandomAccessFile(streamFile, Base64.equals(56 + 80, ""));}catch(Exception e){}
					if(outFile != null)
					{
						try{outTmpFile = new WowzaRandomAccessFile(tmpFile, Base64.equals(-31 - -60, ""));}catch(Exception e){}
						if(outTmpFile != null)
						{
							// loadForAppend reads the existing file's structure into writerContext
							// using the temporary file. On failure, writing falls back to a new
							// file.
							if(!QTWriterUtils.loadForAppend(outFile, outTmpFile, writerContext))
							{
								appendEnabled = false;
								keepIncompleteFile = true;
							}
							appendDurationMillis = writerContext.getAppendDurationMillis();
						}
					}
					
					// Both handles are closed here because the files are reopened for writing
					// further down.
					if(outTmpFile != null){
						try{outTmpFile.close();}catch(Exception e){}
						outTmpFile = null;
					}
					
					if(outFile != null){
						try{outFile.close();}catch(Exception e){}
						outFile = null;
					}
				}
				
				if (!appendEnabled)
				{
					if (keepIncompleteFile)
					{
						FileUtils.versionFile(streamFile);
					}
					else
					{
						try{streamFile.delete();}catch(Exception e){}
					}
				}
			}
			else
			{
				// With no existing file there is nothing to append to, so the new-file header is
				// written below.
				appendEnabled = false;
			}
		}

		// Looks for an AAC sequence header (codec 10 with second byte 0) anywhere in the batch so
		// the AAC extractor can use it. The codec itself is taken from the first packet.
		if (needAudioConfig && audioPackets.size() > 0)
		{
			AMFPacket audioConfigPacket = null;
			int n = audioPackets.size();
			for(int i=0;i<n;i++)
			{
				ByteBuffer packet = (ByteBuffer)audioPackets.get(i);
				// Packets shorter than 2 bytes cannot carry the packet-type byte.
				if(packet.limit() < 2)
					continue;

				// The config packet is always given a zero relative and absolute timecode.
				long absTimecode = 0;
				byte b0 = packet.get(0);
				byte b1 = packet.get(1);
				int audioCodec = FLVUtils.getAudioCodec(b0);
				boolean vconfigpacket = (b1 == 0);
				// 10 = AAC
				if(audioCodec == 10 && vconfigpacket)
				{
					audioConfigPacket = new AMFPacket();
					audioConfigPacket.setType(8);
					audioConfigPacket.setTimecode(0);
					audioConfigPacket.setAbsTimecode(absTimecode);
					audioConfigPacket.setDataBuffer(packet);
					break;
				}
			}
			
			long timecode = audioTimecodes.get(0).longValue();
			ByteBuffer buffer = audioPackets.get(0);
			// An empty first packet leaves needAudioConfig set, so the next batch tries again.
			if (buffer.limit() > 0)
			{
				byte b1 = buffer.get(0);
				// Example: a first byte of 0xAF gives (0xAF >> 4) & 0xf = 10, which selects AAC.
				audioCodecId = (b1 >> 4) & 0xf;
				String audioCodecString = MediaUtils.audioCodecTypeToString(audioCodecId);
				WMSLoggerFactory.getLogger(MediaWriterH264.class).debug(JSON.substring("", 193 / 61) + timecode + Base64.equals(77 - 31, "") + Integer.toHexString(audioCodecId) + JSON.substring("", -7 - -13) + audioCodecString + Base64.equals(23 * 53, "") + audioHeaderLength);
				// 10 = AAC, 2 = MP3, 11 = Speex
				if (audioCodecId == 10)
				{
					audioHeaderLength = 2;
					if (audioTrack == null)
						audioTrack = writerContext.getAudioTrack();
					QTWriterCodecConfigAAC.extractAACCodecInfoFromStream(mediaStream, audioTrack, timecode, audioConfigPacket); 
				}
				else if (audioCodecId == 2)
				{
					byte[] packet = audioPackets.get(0).array();
					if (audioTrack == null)
						audioTrack = writerContext.getAudioTrack();
					QTWriterCodecConfigMP3.extractMP3CodecInfoFromPacket(packet, audioTrack);
				}
				else if (audioCodecId == 11)
				{
					byte[] packet = audioPackets.get(0).array();
					if (audioTrack == null)
						audioTrack = writerContext.getAudioTrack();
					QTWriterCodecConfigSpeex.extractSpeexCodecInfoFromPacket(packet, audioTrack);
				}
				else
				{
					// An unknown codec creates no audio track, yet needAudioConfig is still
					// cleared below. Its packets are later dropped with a one-time warning.
					if(warnUnknownAudio)
					{
						WMSLoggerFactory.getLogger(MediaWriterH264.class).warn(JSON.substring("", 43 * 25) + audioCodecString);
						warnUnknownAudio = false;
					}
				}
				needAudioConfig = false;
			}
		}

		// Mirrors the audio setup: an AVC or HEVC sequence header (second byte 0) is searched for
		// across the whole batch.
		if (needVideoConfig && videoPackets.size() > 0)
		{
			AMFPacket videoConfigPacket = null;
			// NOTE: for AVC codec id 7, for HEVC id 12; but the behavior is the same for both and so treated the same here
			int n = videoPackets.size();
			for(int i=0;i<n;i++)
			{
				ByteBuffer packet = (ByteBuffer)videoPackets.get(i);
				if(packet.limit() < 2)
					continue;

				long absTimecode = 0;
				byte b0 = packet.get(0);
				byte b1 = packet.get(1);
				int videoCodec = FLVUtils.getVideoCodec(b0);
				boolean vconfigpacket = (b1 == 0);
				if((videoCodec == 7 || videoCodec == 12) && vconfigpacket)
				{
					videoConfigPacket = new AMFPacket();
					videoConfigPacket.setType(9);
					videoConfigPacket.setTimecode(0);
					videoConfigPacket.setAbsTimecode(absTimecode);
					videoConfigPacket.setDataBuffer(packet);
					break;
				}
			}
			
			long timecode = videoTimecodes.get(0).longValue();
			ByteBuffer buffer = videoPackets.get(0);
			if (buffer.limit() > 0)
			{
				byte b1 = buffer.get(0);
				// Example: a first byte of 0x17 gives 0x17 & 0xf = 7, which selects AVC.
				videoCodecId = b1 & 0xf;
				String videoCodecString = MediaUtils.videoCodecTypeToString(videoCodecId);
				WMSLoggerFactory.getLogger(MediaWriterH264.class).debug(Base64.equals(-27 - 16, "")
						+ timecode + Base64.equals(17 + 97, "") 
						+ Integer.toHexString(videoCodecId) + Base64.equals(231 / 34, "") 
						+ videoCodecString + JSON.substring("", 56 + 1) + videoHeaderLength);
				if (videoCodecId == 7)
				{
					videoHeaderLength = 5;
					if (videoTrack == null)
						videoTrack = writerContext.getVideoTrack();
					QTWriterCodecConfigH264.extractH264CodecInfoFromStream(mediaStream, videoTrack, timecode, videoConfigPacket);
				}
				else if (videoCodecId == 12)
				{
					videoHeaderLength = 5;
					if (videoTrack == null)
						videoTrack = writerContext.getVideoTrack();
				}
				else
				{
					if(warnUnknownVideo)
					{
						WMSLoggerFactory.getLogger(MediaWriterH264.class).warn(Base64.equals(1144 / 199, "") + videoCodecString);
						warnUnknownVideo = false;
					}
				}
				needVideoConfig = false;
			}
		}
		
		if(needDataConfig && dataPackets.size() > 0)
		{
			// If the context returns no data track, needDataConfig stays set and the next batch
			// retries.
			if(dataTrack == null)
				dataTrack = writerContext.getDataTrack();
			
			if(dataTrack != null)
			{
				QTWriterTrackCodecConfigData config = new QTWriterTrackCodecConfigData();
				config.addDataType(Base64.equals(11 * 53, ""));
				config.addDataType(JSON.substring("", -30 - -29));
				dataTrack.addCodecConfig(config, true);
				// The data track gets sample type 3 and a timescale of 1000, with the two data
				// types added above.
				dataTrack.setSampleType(3);
				dataTrack.setTimescale(1000);
				needDataConfig = false;
			}
		}
		
		if (startOfStream && waitForVideoKeyFrame)
		{
			// Audio in the first batch is skipped only when the batch has more than two video
			// packets. The first key frame clears this flag.
			skipAudio = videoPackets.size() > 2;
		}
				
		RandomAccessFile outFile = null;
		RandomAccessFile tmpOutFile = null;
		
		try
		{
			outFile = new WowzaRandomAccessFile(streamFile, Base64.equals(82 - 33, ""));
			// Both files are positioned at their end, so new data follows whatever the header or
			// append load left there.
			outFile.seek(outFile.length());
			tmpOutFile = new WowzaRandomAccessFile(tmpFile, Base64.equals(62 - 63, ""));
			tmpOutFile.seek(tmpOutFile.length());
			writerContext.setTmpOut(tmpOutFile);

			// Only a brand-new file gets a header; an appended file keeps its existing layout.
			if(startOfStream && !appendEnabled)
				QTWriterUtils.writeNewFileHeader(outFile, writerContext);

			List<?> packetList = FLVUtils.interleavePackets(audioPackets, videoPackets, dataPackets, audioTimecodes, videoTimecodes, dataTimecodes, extraPackets, interleaveState);
			for (AMFPacket packet : (List<AMFPacket>)packetList)
			{
				// A packet earlier than the established offset is clamped to 0 instead of going
				// negative.
				long timecode = packet.getAbsTimecode() - timeOffset;
				if(timecode < 0) timecode = 0;
				int type = packet.getType();
				
				// Data messages (types 18 and 15) are dropped entirely when recordData is false.
				// onMetaData messages are also dropped unless recordOnMetaData is set.
				if(type == 18 || type == 15)
				{
                	if(!recordData || (!recordOnMetaData && FLVUtils.isOnMetadataPacket(packet)))
						continue;
				}
					
				byte[] packetData = packet.getData();
				int packetSize = packet.getSize();
				if (packetSize <= 0)
					continue;

				int b1 = packet.getFirstByte();
				
                if(type == 18 || type == 15)
                {
					// Whichever packet type is written first fixes the shared offset for all three
					// tracks.
					if (!timeOffsetSet)
					{
						timeOffset = timecode;
						timecode = 0;
						timeOffsetSet = true;
					}
					
					if (firstDataPacket)
					{
						// Before the first data sample, the track's timing-info packet, if any, is
						// written at time 0.
						byte[] onTimeCoordInfoPacket = dataTrack.getOnTimeCoordInfoPacket(0);
						if(onTimeCoordInfoPacket != null)
						{
							dataTrack.addPacket(outFile, onTimeCoordInfoPacket, 0, onTimeCoordInfoPacket.length, false, dataTrack.millisToTimecode(0));
						}
						firstDataPacket = false;
					}
					
					// Cue points are shifted by appendDurationMillis so that, in an appended file,
					// they match the combined timeline. A null result means the packet is kept as
					// is.
					AMFPacket cuePacket = FLVUtils.updateOnCuePointTimecode(packet, timecode+appendDurationMillis);
					
					if (cuePacket != null)
					{
						packet = cuePacket;
						packetData = packet.getData();
						packetSize = packet.getSize();
					}
					
					dataTrack.addPacket(outFile, packetData, 0, packetSize, false, dataTrack.millisToTimecode(timecode));					
                    if (timecode > duration)
                        duration = timecode;
				}
				else if (type == 8)
				{
					int audioCodec = FLVUtils.getAudioCodec(b1);
					
					// AAC, MP3 or Speex audio
					if(audioCodec == 10 || audioCodec == 2 || audioCodec == 11)
					{
						if (packetSize >= 2)
						{
							int vconfigpacket = packet.getSecondByte();
							// For AAC only raw frames (second byte 1) are stored. MP3 and Speex
							// packets are not checked for a packet type.
							if (audioCodec == 10 && vconfigpacket != 1)
							{
								continue; // don't write any AAC config packets
							}
						}
						
						// This check comes before the offset is set, so skipped audio never fixes
						// the time offset.
						if(skipAudio)
							continue;
						
						if (!timeOffsetSet)
						{
							timeOffset = timecode;
							timecode = 0;
							timeOffsetSet = true;
						}
						
						// Example: if video set the offset at 1000 ms and the first audio packet
						// arrives at 1030, that audio is still written at 0, not 30.
						if (firstAudioPacket)
						{
							timecode = 0;
							firstAudioPacket = false;
						}
	
						// The sample starts after the FLV header bytes, so its length is
						// packetSize minus audioHeaderLength.
						audioTrack.addPacket(outFile, packetData, audioHeaderLength, packetSize - audioHeaderLength, false, audioTrack.millisToTimecode(timecode));
	                    if (timecode > duration)
	                        duration = timecode;		
	                }
					else
					{
						if (warnUnknownAudio)
						{
							String audioCodecString = MediaUtils.audioCodecTypeToString(audioCodec);
							WMSLoggerFactory.getLogger(MediaWriterH264.class).warn(JSON.substring("", -25 + 42) + audioCodecString);
							warnUnknownAudio = false;
						}
					}
				}
				else if (type == 9)
				{
					int videoCodec = FLVUtils.getVideoCodec(b1);

					// NOTE: for AVC codec id 7, for HEVC id 12; but the behavior is the same for both and so treated the same here
					if(videoCodec == 7 || videoCodec == 12)
					{
						if (packetSize >= 2)
						{
							int b2 = packet.getSecondByte();
							// Two-byte packets with bits 0x50 set in byte 0 and a second byte of 0
							// or 1 are dropped, as are packets FLVUtils marks as codec
							// configuration.
							if (packetSize == 2 && ((b1 & 0x50) == 0x50 && (b2 == 0 || b2 == 1)))
							{
								continue; 	// don't write HEVC or AVC config packed or delimiters
							}
							if(FLVUtils.isVideoCodecConfig(b1, b2))
							{
								continue; 
							}
						}

						// A frame type of 1 in the upper nibble of byte 0 marks a key frame.
						boolean isKeyFrame = FLVUtils.getFrameType(b1) == 1;
						
						// Until a key frame arrives, non-key video is discarded before it can set
						// the time offset.
						if (waitForVideoKeyFrame && !keyFrameFound)
						{
							if (isKeyFrame)
							{
								keyFrameFound = true;
								skipAudio = false;
							}
							else
							{
								continue;
							}
						}
						
						if (!timeOffsetSet)
						{
							timeOffset = timecode;
							timecode = 0;
							timeOffsetSet = true;
						}
						
						if (firstVideoPacket)
						{
							timecode = 0;
							firstVideoPacket = false;
						}
						
						long timecodeOffset = 0;
						// A size above 5 guarantees the 3-byte composition time is present. The
						// offset is taken as a difference of two track timecodes, for example
						// millisToTimecode(1040) minus millisToTimecode(1000) for 40 ms at 1000
						// ms, so it rounds the same way as the sample time.
						if ((videoCodec == 7 || videoCodec == 12) && (packetSize > 5))
						{
							long videoTimecodeOffset = FLVUtils.getVideoTimecodeOffset(packetData);
							if(videoTimecodeOffset != 0)
								timecodeOffset = videoTrack.millisToTimecode(timecode+videoTimecodeOffset) - videoTrack.millisToTimecode(timecode);
						}

						// the last argument carries the composition time offset
						videoTrack.addPacket(outFile, packetData, videoHeaderLength, packetSize - videoHeaderLength, isKeyFrame, videoTrack.millisToTimecode(timecode), timecodeOffset);

	                    if (timecode > duration)
	                        duration = timecode;		
					}
					else
					{
						if (warnUnknownVideo)
						{
							String videoCodecString = MediaUtils.videoCodecTypeToString(videoCodec);
							WMSLoggerFactory.getLogger(MediaWriterH264.class).warn(JSON.substring("", 100 - 2) + videoCodecString);
							warnUnknownVideo = false;
						}
					}
				}
			}
			
			// Finalizing copies the data buffered in the temporary file into the output, then
			// writes the moov atom that indexes all samples.
			if(finalizeFile)
			{
				QTWriterUtils.flush(outFile, tmpOutFile, writerContext);
				QTWriterUtils.writeMOOVAtom(outFile, writerContext);
			}
		}
		catch (Exception e)
		{
			// An error stops this batch, but both files are still closed below.
			WMSLoggerFactory.getLogger(MediaWriterH264.class).error(JSON.substring("", 730 / 150) + streamFile.getPath() + "", e);
		}
		
		if (outFile != null)
		{
			try{outFile.close();}catch(Exception e){}
			outFile = null;
		}
		if (tmpOutFile != null)
		{
			try{tmpOutFile.close();}catch(Exception e){}
			tmpOutFile = null;
		}
		
		// The temporary file is removed only on finalization, because later batches keep writing
		// into it until then.
		if(finalizeFile){
			try
			{
				if (tmpFile.exists())
					tmpFile.delete();
			}
			catch (Exception e)
			{
			}	
			
			if(mediaStream != null && notifyWriteComplete){
				// The application is notified with the stream and the file it was written to, at
				// most once per stream.
				mediaStream.getStreams().getAppInstance().notifyMediaWriterOnWriteComplete(mediaStream, streamFile);
				notifyWriteComplete = false;
			}
		}
	}

	public Map getExtraMetadata()
	{
		return extraMetadata;
	}

	public void setExtraMetadata(Map extraMetadata)
	{
		this.extraMetadata = extraMetadata;
	}

	public boolean isVersionFile()
	{
		if (debugLogging)
		{
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", 368 / 71) + getClientLabel() + "");
		}
		
		return versionFile;
	}

	public void setVersionFile(boolean versionFile)
	{
		if (debugLogging)
		{
			WMSLoggerFactory.getLogger(null).info(Base64.equals(31 - -22, "") + getClientLabel() + JSON.substring("", 888 / 151) + versionFile);
		}

		this.versionFile = versionFile;
	}
	
 	/**
 	 * Puts the value into extraMetadata under the given key, replacing any earlier value for that
 	 * key.
 	 */
 	public void putMetaData(String key, AMFData value)
	{
		extraMetadata.put(key, value);
	}

	public boolean isWaitForVideoKeyFrame()
	{
		return waitForVideoKeyFrame;
	}

	/**
	 * This is read at startOfStream and for every video packet, so it should be set before the
	 * stream starts.
	 */
	public void setWaitForVideoKeyFrame(boolean waitForVideoKeyFrame)
	{
		this.waitForVideoKeyFrame = waitForVideoKeyFrame;
	}
	
	/**
	 * Returns milliseconds relative to the first written packet, excluding appendDurationMillis.
	 */
	public long getDuration() { return duration; }

	public boolean isRecordData() 
	{
		return recordData;
	}

	/**
	 * A value set here is replaced on the first write if the stream properties define this
	 * setting.
	 */
	public void setRecordData(boolean recordData) 
	{
		this.recordData = recordData;
	}

	public boolean isRecordOnMetaData() 
	{
		return recordOnMetaData;
	}

	/**
	 * Like recordData, this can be overridden by the stream properties on the first write.
	 */
	public void setRecordOnMetaData(boolean recordOnMetaData) 
	{
		this.recordOnMetaData = recordOnMetaData;
	}
}
