/*
 * Extends the H.264 MP4 reader with segment reads for the HTTP streamers. Each fill method builds
 * a fresh H264Cursor over the chosen tracks of the moov atom and walks it one sample at a time. It
 * appends MediaReaderH264Packet objects to the chunk: a codec config packet whenever the sample
 * description changes, then one packet per sample read from the file. fillChunk selects samples by
 * time, and by video sample number where given; fillChunkAudio and fillChunkVideo select a sample
 * range of one track. The packets then pass through the session's VOD transcoder when a rendition
 * matches the chunk's bitrate. readSample keeps a block buffer in fields between calls.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.mediareader.h264.H264Cursor;
import com.lanteza.wms.mediareader.h264.MediaReaderH264;
import com.lanteza.wms.mediareader.h264.atom.AVCCData;
import com.lanteza.wms.mediareader.h264.atom.ESDSData;
import com.lanteza.wms.mediareader.h264.atom.HVCCData;
import com.lanteza.wms.mediareader.h264.atom.QTAtommoov;
import com.lanteza.wms.mediareader.h264.atom.QTAtomstbl;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.transcoder.vod.TranscoderVODChunkContext;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

import java.util.List;

/**
 * The MP4 reader of the HTTP streamers: it describes the codecs of a file and reads the packets of one segment, by time
 * (fillChunk) or by the samples of one track (fillChunkAudio, fillChunkVideo), without moving the playback cursor.
 */
public abstract class MediaReaderH264HTTPBase extends MediaReaderH264
{
	private static final Class<MediaReaderH264HTTPBase> CLASS = MediaReaderH264HTTPBase.class;

	/**
	 * Multiplies milliseconds into a 90 kHz clock: 1 ms is 90 ticks, so 40 ms becomes 3600.
	 */
	public static final int TIMESCALE_90K = 90;

	protected boolean optimizeFileReads = false;
	/**
	 * Block size in bytes for buffered reads; a sample larger than this is read directly.
	 */
	protected int optimizeFileReadsBufferSize = 65536;
	protected boolean debugAACTimecodes = false;
	protected boolean debugMP3Timecodes = false;
	/**
	 * Byte length of the NAL unit length prefix. It is 4 by default and is updated from the AVC or
	 * HEVC configuration record when video codec info is extracted.
	 */
	protected int nalUnitLen = 4;
	protected boolean isPlayReadyEncryptedAudio = false;
	protected boolean isPlayReadyEncryptedVideo = false;

	/**
	 * Block buffer state: readBufferPos is the file offset of readBuffer[0], or -1 when the buffer
	 * is empty, and readBufferLen is the number of valid bytes from there.
	 */
	private byte[] readBuffer = null;
	private long readBufferPos = -1;
	private int readBufferLen = 0;

	protected void extractCodecInfoVideo(QTAtomtrak trak, MediaCodecInfoVideo codecInfo)
	{
		QTAtomstbl stbl = trak.getMdiaAtom().getMinfAtom().getStblAtom();
		codecInfo.setCodecId(videoCodec);
		codecInfo.setVideoWidth(stbl.getFrameWidth());
		codecInfo.setVideoHeight(stbl.getFrameHeight());
		// A display size of zero or less falls back to the coded frame size.
		codecInfo.setDisplayWidth(stbl.getDisplayWidth() > 0 ? stbl.getDisplayWidth() : stbl.getFrameWidth());
		codecInfo.setDisplayHeight(stbl.getDisplayHeight() > 0 ? stbl.getDisplayHeight() : stbl.getFrameHeight());

		double frameRate = stbl.getFrameRate();
		long timescale = trak.getMdiaAtom().getTimescale();
		long duration = trak.getMdiaAtom().getDuration();
		// When the sample table gives no frame rate, it is derived as samples per second of track
		// duration. For example, 250 samples over a duration of 900000 at timescale 90000 (10 s)
		// give 25 fps. If any input is missing, the non-positive rate is stored as it is.
		if (frameRate <= 0 && timescale > 0 && duration > 0 && stbl.getSampleCount() > 0)
			frameRate = stbl.getSampleCount() / ((double)duration / timescale);
		codecInfo.setFrameRate(frameRate);

		AVCCData avcc = stbl.getAVCCData();
		HVCCData hvcc = stbl.getHVCCData();
		if (avcc != null)
		{
			byte[] config = avcc.getCodecSpecificBytes();
			codecInfo.setCodecConfig(config);
			codecInfo.setVideoProfile(avcc.getProfile());
			codecInfo.setVideoLevel(avcc.getLevel());
			// The low two bits of byte 4 of an AVC decoder configuration record hold the NAL
			// length size minus one, so 0x03 gives 4 bytes and 0x01 gives 2.
			if (config != null && config.length > 4)
				nalUnitLen = (config[4] & 0x03) + 1;
		}
		else if (hvcc != null)
		{
			byte[] config = hvcc.getCodecSpecificBytes();
			codecInfo.setCodecConfig(config);
			codecInfo.setVideoProfile(hvcc.getProfile());
			codecInfo.setVideoLevel(hvcc.getLevel());
			// In an HEVC configuration record the same two bits sit in byte 21, so the record must
			// be at least 22 bytes long.
			if (config != null && config.length > 21)
				nalUnitLen = (config[21] & 0x03) + 1;
		}
	}

	protected void extractCodecInfoAudio(QTAtomtrak trak, MediaCodecInfoAudio codecInfo)
	{
		QTAtomstbl stbl = trak.getMdiaAtom().getMinfAtom().getStblAtom();
		codecInfo.setCodecId(audioCodec);
		// When the table gives no sample rate, the track's media timescale is used instead.
		codecInfo.setAudioSampleFrequency(stbl.getSampleRate() > 0 ? stbl.getSampleRate() : (int)trak.getMdiaAtom().getTimescale());
		codecInfo.setAudioChannels(stbl.getAudioChannels());
		codecInfo.setAudioObjectType(stbl.getAacAOT());
		int samplesPerFrame = stbl.getFramesPerSample();
		// With no frame size in the table, codec 10 gets 1024 samples per frame and any other
		// codec gets 1152.
		if (samplesPerFrame <= 0)
			samplesPerFrame = audioCodec == 10 ? 1024 : 1152;
		codecInfo.setAudioSamplesPerFrame(samplesPerFrame);

		ESDSData esds = stbl.getESDSData();
		if (esds != null)
			codecInfo.setCodecConfig(esds.specData);
	}

	/**
	 * Reads the packets of a segment by time: audio and data from timecodeStart up to timecodeStart+timecodeDuration,
	 * video by its sample range where there is one. Timecodes of the packets are in milliseconds, the alternate ones at 90 kHz.
	 * The packets go through the session's VOD transcoder when the chunk's bitrate names one of its renditions.
	 */
	protected void fillChunk(IHTTPStreamerSession httpStreamerSession, MediaReaderH264Chunk chunk)
	{
		// The chunk object is reused, so earlier packets are dropped first; successful is set on
		// every path out of the method.
		chunk.packets.clear();
		H264Cursor chunkCursor = createChunkCursor(chunk.includeVideo, chunk.includeAudio, chunk.includeData);
		if (chunkCursor == null)
		{
			// With no open container, no file stream or no moov atom, nothing is read and the
			// chunk is marked unsuccessful.
			chunk.successful = false;
			return;
		}

		long endTime = chunk.timecodeStart + chunk.timecodeDuration;
		// An explicit sampleVideoStart takes precedence over the start time. Otherwise the video
		// position is the sample found for timecodeStart after it is converted from milliseconds
		// to the track's timecode.
		if (chunkCursor.containsVideo())
			chunkCursor.setVideoSample(chunk.sampleVideoStart >= 0 ? chunk.sampleVideoStart : chunkCursor.videoTimecodeToSample(chunkCursor.videoTimeMillisToTimecode(chunk.timecodeStart)));
		// Audio starts at the sample that audioTimecodeToSample gives for timecodeStart; any
		// earlier samples the cursor still yields are skipped in the loop.
		if (chunkCursor.containsAudio())
			chunkCursor.setAudioSample(chunkCursor.audioTimecodeToSample(chunkCursor.audioTimeMillisToTimecode(chunk.timecodeStart)));

		// Last sample description seen per track. It starts at -1, so the first sample of each
		// track always gets a config packet.
		long lastVideoDesc = -1;
		long lastAudioDesc = -1;
		boolean successful = true;
		// The cursor yields samples of the included tracks interleaved. A sample past the segment
		// ends its own track, and the loop stops once every track is at its end.
		while (!chunkCursor.isAtEnd())
		{
			int type = chunkCursor.getCurrentType();
			long time = chunkCursor.getTimeMillis();
			long sample = chunkCursor.getSample();
			boolean inChunk;
			// Video with a stop sample is bounded by sample number, where -2 means no bound;
			// everything else is bounded by time. With timecodeStart 10000 and duration 2000,
			// audio at 11990 is inside the segment and audio at 12000 is outside it.
			if (type == H264Cursor.TYPE_VIDEO && chunk.sampleVideoStop != -1)
				inChunk = chunk.sampleVideoStop == -2 || sample < chunk.sampleVideoStop;
			else
				inChunk = time < endTime;

			if (!inChunk)
			{
				// Moving only this track to its end, instead of breaking out, lets the other
				// tracks keep filling up to their own end.
				endTrack(chunkCursor, type);
				continue;
			}

			// Only audio and data are trimmed at the start. Video keeps whatever its start sample
			// gives, so its first frame may lie before timecodeStart.
			if (type != H264Cursor.TYPE_VIDEO && time < chunk.timecodeStart)
			{
				chunkCursor.moveNextSample();
				continue;
			}

			// In key frame only mode, non-key video samples are skipped completely.
			if (type == H264Cursor.TYPE_VIDEO && chunk.keyFrameOnly && !chunkCursor.isKeyFrame())
			{
				chunkCursor.moveNextSample();
				continue;
			}

			long sampleDesc = chunkCursor.getSampleDesc();
			// A config packet comes before the first video sample and before every change of
			// sample description. Audio gets one only for codec 10.
			if (type == H264Cursor.TYPE_VIDEO && sampleDesc != lastVideoDesc)
			{
				addConfigPacket(chunk.packets, makeConfigPacket(type, getVideoCodecConfig(sampleDesc)), time, time * TIMESCALE_90K, sampleDesc);
				lastVideoDesc = sampleDesc;
			}
			else if (type == H264Cursor.TYPE_AUDIO && audioCodec == 10 && sampleDesc != lastAudioDesc)
			{
				addConfigPacket(chunk.packets, makeConfigPacket(type, getAudioCodecConfig(sampleDesc)), time, time * TIMESCALE_90K, sampleDesc);
				lastAudioDesc = sampleDesc;
			}

			// A failed read marks the chunk unsuccessful, but the loop goes on, so the chunk still
			// holds every sample that could be read.
			if (!addFramePacket(chunk.packets, chunkCursor, type, time, time * TIMESCALE_90K))
				successful = false;
			chunkCursor.moveNextSample();
		}

		// Transcoding runs before captions are inserted, so caption packets are not transcoded.
		transcodeChunk(httpStreamerSession, chunk);
		insertCaptions(chunk.packets, chunk);
		chunk.successful = successful;
	}

	/**
	 * Reads the audio samples from chunk.startSample up to chunk.endSample (-1: to the end), timecodes in 100 ns units.
	 */
	protected void fillChunkAudio(IHTTPStreamerSession httpStreamerSession, MediaReaderH264Chunk chunk)
	{
		fillChunkTrack(httpStreamerSession, chunk, H264Cursor.TYPE_AUDIO);
	}

	/**
	 * Reads the video samples from chunk.startSample up to chunk.endSample (-1: to the end), timecodes in 100 ns units.
	 */
	protected void fillChunkVideo(IHTTPStreamerSession httpStreamerSession, MediaReaderH264Chunk chunk)
	{
		fillChunkTrack(httpStreamerSession, chunk, H264Cursor.TYPE_VIDEO);
	}

	private void fillChunkTrack(IHTTPStreamerSession httpStreamerSession, MediaReaderH264Chunk chunk, int trackType)
	{
		chunk.packets.clear();
		boolean isVideo = trackType == H264Cursor.TYPE_VIDEO;
		// The include flags are overwritten to describe the single track being read, and callers
		// see them changed afterwards.
		chunk.includeVideo = isVideo;
		chunk.includeAudio = !isVideo;
		chunk.includeData = false;
		H264Cursor chunkCursor = createChunkCursor(isVideo, !isVideo, false);
		// Fails when the requested track is not open, as well as when no cursor can be made.
		if (chunkCursor == null || (isVideo ? !chunkCursor.containsVideo() : !chunkCursor.containsAudio()))
		{
			chunk.successful = false;
			return;
		}

		// A negative startSample, such as the default -1, starts at sample 0.
		long startSample = Math.max(chunk.startSample, 0);
		if (isVideo)
			chunkCursor.setVideoSample(startSample);
		else
			chunkCursor.setAudioSample(startSample);

		long lastDesc = -1;
		boolean successful = true;
		while (!chunkCursor.isAtEnd())
		{
			long sample = chunkCursor.getSample();
			// endSample is exclusive: with startSample 10 and endSample 15, samples 10 through 14
			// are read. A negative endSample reads to the end of the track.
			if (chunk.endSample >= 0 && sample >= chunk.endSample)
				break;
			long time = chunkCursor.getTimeMillis();
			// The alternate timecode here comes from the track's own sample timecode converted by
			// timecodeToTimeSL, not from milliseconds times 90 as in fillChunk.
			long timeSL = isVideo ? chunkCursor.videoTimecodeToTimeSL(chunkCursor.videoSampleToTimecode(sample)) : chunkCursor.audioTimecodeToTimeSL(chunkCursor.audioSampleToTimecode(sample));
			long sampleDesc = chunkCursor.getSampleDesc();
			// Same config rule as fillChunk: video on every change of description, audio only for
			// codec 10.
			if (sampleDesc != lastDesc && (isVideo || audioCodec == 10))
			{
				addConfigPacket(chunk.packets, makeConfigPacket(trackType, isVideo ? getVideoCodecConfig(sampleDesc) : getAudioCodecConfig(sampleDesc)), time, timeSL, sampleDesc);
				lastDesc = sampleDesc;
			}
			if (!addFramePacket(chunk.packets, chunkCursor, trackType, time, timeSL))
				successful = false;
			chunkCursor.moveNextSample();
		}

		transcodeChunk(httpStreamerSession, chunk);
		// insertCaptions is not called here, so only segments read by time get captions.
		chunk.successful = successful;
	}

	/**
	 * Called with the packets of each segment read by time; readers that carry captions in the media add them here.
	 */
	protected void insertCaptions(List<MediaReaderH264Packet> packets, MediaReaderH264Chunk chunk)
	{
	}

	private H264Cursor createChunkCursor(boolean includeVideo, boolean includeAudio, boolean includeData)
	{
		// videoFileStream is required even for audio or data alone, because every sample is read
		// from it.
		if (container == null || videoFileStream == null)
			return null;
		QTAtommoov moov = container.getMoovAtom();
		if (moov == null)
			return null;
		// A track is used only when it is requested and open, or for data when an index is set;
		// otherwise the cursor gets null for it.
		QTAtomtrak videoTrak = (includeVideo && openVideoTrack) ? moov.getVideoTrack(trackIndexVideo) : null;
		QTAtomtrak audioTrak = (includeAudio && openAudioTrack) ? moov.getAudioTrack(trackIndexAudio) : null;
		QTAtomtrak dataTrak = (includeData && trackIndexData >= 0) ? moov.getDataTrack(trackIndexData) : null;
		return new H264Cursor(videoTrak, audioTrak, dataTrak);
	}

	private static void endTrack(H264Cursor chunkCursor, int type)
	{
		switch (type)
		{
			case H264Cursor.TYPE_VIDEO:
				// Setting the sample to the sample count places the track just past its last
				// sample.
				chunkCursor.setVideoSample(chunkCursor.getVideoSampleCount());
				break;
			case H264Cursor.TYPE_AUDIO:
				chunkCursor.setAudioSample(chunkCursor.getAudioSampleCount());
				break;
			default:
				chunkCursor.setDataAtEnd();
				break;
		}
	}

	private AMFPacket makeConfigPacket(int type, byte[] config)
	{
		if (config == null)
			return null;
		// Config packets carry a 5-byte video or 2-byte audio header before the config bytes. Only
		// the first header byte is set; the rest stay zero.
		int headerLen = type == H264Cursor.TYPE_VIDEO ? 5 : 2;
		byte[] buf = new byte[headerLen + config.length];
		// Video uses a high nibble of 1 with the codec id in the low nibble, so codec 7 gives
		// 0x17; audio uses the stored audioType byte.
		buf[0] = (byte)(type == H264Cursor.TYPE_VIDEO ? (0x10 | videoCodec) : audioType);
		System.arraycopy(config, 0, buf, headerLen, config.length);
		return new AMFPacket(type, 0, buf);
	}

	private static void addConfigPacket(List<MediaReaderH264Packet> packets, AMFPacket packet, long time, long timecodeAlt, long sampleDesc)
	{
		if (packet == null)
			return;
		packet.setAbsTimecode(time);
		// Config packets get sample -1 and the config flag set, unlike frames, which keep their
		// real sample number.
		MediaReaderH264Packet configPacket = new MediaReaderH264Packet(packet, timecodeAlt, -1, packet.getType() == H264Cursor.TYPE_VIDEO ? 5 : 2, true);
		configPacket.setSampleDesc(sampleDesc);
		packets.add(configPacket);
	}

	/**
	 * Reads the cursor's current sample into an FLV style packet: a video packet has a 5 byte header (frame type and codec,
	 * packet type, composition time), an audio packet its audio header (2 bytes for AAC), a data packet its AMF data.
	 */
	private boolean addFramePacket(List<MediaReaderH264Packet> packets, H264Cursor chunkCursor, int type, long time, long timecodeAlt)
	{
		// The header length is reserved at the front of buf and the sample bytes are read in
		// behind it.
		int size = (int)chunkCursor.getSize();
		long sample = chunkCursor.getSample();
		int headerLen = 0;
		// Video headers are 5 bytes and audio headers take audioExtraSize bytes; data samples have
		// no header.
		if (type == H264Cursor.TYPE_VIDEO)
			headerLen = 5;
		else if (type == H264Cursor.TYPE_AUDIO)
			headerLen = audioExtraSize;

		byte[] buf = new byte[headerLen + size];
		if (!readSample(chunkCursor.getFileLoc(), buf, headerLen, size))
			return false;

		switch (type)
		{
			case H264Cursor.TYPE_VIDEO:
			{
				buf[0] = getFirstByte(chunkCursor);
				// Coded frames get packet type 1. Config packets leave this byte at 0.
				buf[1] = 1;
				// The composition offset in milliseconds is stored as a 24-bit big-endian value,
				// so 1500 becomes 0x00, 0x05, 0xDC.
				int cts = chunkCursor.getCTTSMillis();
				buf[2] = (byte)((cts >> 16) & 0xFF);
				buf[3] = (byte)((cts >> 8) & 0xFF);
				buf[4] = (byte)(cts & 0xFF);
				break;
			}
			case H264Cursor.TYPE_AUDIO:
			{
				buf[0] = getFirstByte(chunkCursor);
				// The second byte is set to 1 only when the audio header has at least 2 bytes.
				if (headerLen > 1)
					buf[1] = 1;
				if ((debugAACTimecodes && audioCodec == 10) || (debugMP3Timecodes && audioCodec == 2))
					WMSLoggerFactory.getLogger(CLASS).info("audio timecode: " + getContextStr() + " sample:" + sample + " time:" + time + " alt:" + timecodeAlt);
				break;
			}
			default:
			{
				// The handler converts the data sample to AMF. A null result drops the sample
				// without failing the chunk.
				buf = dataDataToAMFHandler.dataDataToAMF(sample, chunkCursor.dataTrackAtom, buf, 0, size);
				if (buf == null)
					return true;
				break;
			}
		}
		AMFPacket packet = new AMFPacket(type, 0, buf);
		packet.setAbsTimecode(time);

		MediaReaderH264Packet readerPacket = new MediaReaderH264Packet(packet, timecodeAlt, sample, headerLen, false);
		readerPacket.setSampleDesc(chunkCursor.getSampleDesc());
		packets.add(readerPacket);
		return true;
	}

	/**
	 * Reads one sample into buffer at offset; with optimizeFileReads the file is read in blocks of optimizeFileReadsBufferSize bytes.
	 */
	private boolean readSample(long fileLoc, byte[] buffer, int offset, int size)
	{
		// A negative size or position fails at once, before any seek.
		if (size < 0 || fileLoc < 0)
			return false;
		try
		{
			videoFileStream.setDirecton(1);
			// Samples larger than the block size skip the buffer and are read straight into the
			// caller's array.
			if (optimizeFileReads && size <= optimizeFileReadsBufferSize)
			{
				// The buffer is recreated and marked empty if the configured block size has
				// changed since the buffer was made.
				if (readBuffer == null || readBuffer.length != optimizeFileReadsBufferSize)
				{
					readBuffer = new byte[optimizeFileReadsBufferSize];
					readBufferPos = -1;
				}
				// The buffer is refilled when the sample is not wholly inside the buffered range.
				// With a block at 100000 of 65536 bytes, a 300-byte sample at 165400 ends at
				// 165700, past 165536, so the block is reloaded starting at 165400.
				if (readBufferPos < 0 || fileLoc < readBufferPos || fileLoc + size > readBufferPos + readBufferLen)
				{
					videoFileStream.seek(fileLoc);
					readBufferPos = fileLoc;
					readBufferLen = readFully(readBuffer, 0, readBuffer.length);
					// A short block near the end of the file is accepted as long as it covers this
					// sample. readBufferLen holds the bytes actually read, so the range test above
					// stays correct.
					if (readBufferLen < size)
						return false;
				}
				System.arraycopy(readBuffer, (int)(fileLoc - readBufferPos), buffer, offset, size);
				return true;
			}
			videoFileStream.seek(fileLoc);
			return readFully(buffer, offset, size) == size;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error("readSample: " + getContextStr() + " at " + fileLoc, e);
			// After an error the buffer is marked empty, so the next read reloads from the file.
			readBufferPos = -1;
			return false;
		}
	}

	private int readFully(byte[] buffer, int offset, int len)
	{
		int total = 0;
		// Loops because one read may return fewer bytes than asked for. It stops on 0 or -1 and
		// returns the count so far, which callers compare with the length they wanted.
		while (total < len)
		{
			int read = videoFileStream.read(buffer, offset + total, len - total);
			if (read <= 0)
				break;
			total += read;
		}
		return total;
	}

	private void transcodeChunk(IHTTPStreamerSession httpStreamerSession, MediaReaderH264Chunk chunk)
	{
		if (httpStreamerSession == null)
			return;
		TranscoderVODSession vodSession = httpStreamerSession.getTranscoderVODSession();
		// Renditions are looked up by the chunk's bitrate as a decimal string.
		IHTTPStreamerTranscoderVODDestinationIndex destinationIndex = httpStreamerSession.getTranscoderVODIndex(String.valueOf(chunk.bitrate));
		// Without a transcoder session, a matching rendition or that rendition's destination, the
		// packets are left as they were read.
		if (vodSession == null || destinationIndex == null || destinationIndex.getTranscoderVODDestination() == null)
			return;
		TranscoderVODChunkContext chunkContext = vodSession.fillChunkStart(destinationIndex.getTranscoderVODDestination(), chunk);
		// fillChunkStop runs in finally, so the chunk context is closed even if transcoding
		// throws.
		try
		{
			vodSession.fillChunkTranscode(chunkContext, chunk.packets);
		}
		finally
		{
			vodSession.fillChunkStop(chunkContext);
		}
	}
}
