/*
 * Builds a Smooth Streaming index for one MP4 file and serves its audio and video fragments as MP4
 * moof/mdat byte lists. indexEntry walks the audio samples and the video keyframes once. It stores
 * sorted maps from relative timecode, in 100 ns units, to start sample, along with bitrate,
 * duration, codec and private-data details, in the index entry. getAudioFragment and
 * getVideoFragment look a fragment up by timecode, have the base reader fill a chunk of packets
 * and optionally encrypt them or attach per-sample PlayReady data. They then hand the frames to
 * createAudioFragment or createVideoFragment. File access happens under the shared lock, and
 * fragment requests return null until indexEntry has filled the maps.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.playready.PlayReadyEncryptionResult;
import com.lanteza.wms.drm.playready.PlayReadyEncryptor;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.drm.playready.PlayReadySampleData;
import com.lanteza.wms.drm.playready.PlayReadyUtils;
import com.lanteza.wms.httpstreamer.model.HTTPCryptoHolder;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerFileInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Chunk;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264HTTPBase;
import com.lanteza.wms.httpstreamer.model.MediaReaderH264Packet;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingMediaInfoAudio;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingMediaInfoVideo;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingMediaPacket;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingPendingFragment;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.media.mp4.fragment.IMP4MediaPacket;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriter;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterContext;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterMedia;
import com.lanteza.wms.mediareader.h264.atom.QTAtommoov;
import com.lanteza.wms.mediareader.h264.atom.QTAtomstbl;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.mediareader.h264.atom.QTMediaCursor;
import com.lanteza.wms.stream.MediaReaderEncInfo;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

/**
 * Extends the H.264 HTTP base reader, which supplies the container, cursor, file streams, track
 * indexes, codec flags and lock used here; this class adds the fragment index and the fragment
 * writers.
 */
public class MediaReaderH264SmoothStreamer extends MediaReaderH264HTTPBase implements IMediaReaderSmoothStreamer
{

	/**
	 * Crypto holder that also carries a sample description index, a keyframe flag and the Smooth
	 * Streaming packet the sample belongs to; -1 marks an unset sample description.
	 */
	class HTTPCryptoHolderSmooth extends HTTPCryptoHolder
	{
		public long sampleDesc = -1L;
		public boolean isKey = false;
		public SmoothStreamingMediaPacket pendingFrame = null;

		public HTTPCryptoHolderSmooth(long fileLoc, long sampleDesc, boolean isKey, int nalLength, byte[] smp, int smpOfs, int size, SmoothStreamingMediaPacket pending)
		{
			super(fileLoc, nalLength, smp, smpOfs, size);
			this.sampleDesc = sampleDesc;
			this.isKey = isKey;
			this.pendingFrame = pending;
		}
	}

	public static final int SORTBUFFERDURATION = 500;
	public static final int MAXCHUNKCOUNT = 10;
	public static final int PLAYLISTCHUNKCOUNT = 3;
	public static final int MINCHUNKDURATION = 10000;
	public static final int TARGETDURATION = 10000;
	public static final int ENCODINGSLOP = 100;

	private int minChunkDuration = MINCHUNKDURATION;
	private int sortBufferDuration = SORTBUFFERDURATION;
	private int encodingSlop = ENCODINGSLOP;
	private int maxChunkCount = MAXCHUNKCOUNT;
	private int playlistChunkCount = PLAYLISTCHUNKCOUNT;
	private int targetDuration = TARGETDURATION;

	private int playlistChunkMin = PLAYLISTCHUNKCOUNT;
	static final public int BITRATESAMPLES = 1000;

	/**
	 * With major version 2 or higher H.264 samples stay length-prefixed; below 2, getVideoFragment
	 * rewrites them into delimited NAL units.
	 */
	protected int smoothStreamingMediaMajorVersion = 2;
	protected int smoothStreamingMediaMinorVersion = 0;
	protected boolean isSmoothVideo = false;
	protected boolean isSmoothAudio = false;

	protected IHTTPStreamerSession httpStreamerSession = null;
	/**
	 * Milliseconds a video keyframe may sit away from the requested play start and still be taken
	 * as the first fragment, without also indexing the keyframe before it.
	 */
	protected int playStartTolerance = 500; // half a second

	/**
	 * Cleared by init once the file-read properties have been applied, so later index entries skip
	 * that lookup.
	 */
	protected boolean init = true;

	public static final int PLAYREADY_BUFFERSIZE = 2048;

	/**
	 * The Smooth video and audio flags are copied into the base reader's track-open flags, and
	 * cursor type 0 is set, before the base open runs.
	 */
	@Override
	public void open(String uniqueFileID, String saltKey)
	{
		openVideoTrack = isSmoothVideo;
		openAudioTrack = isSmoothAudio;
		setCursorType(0);
		super.open(uniqueFileID, saltKey);
	}

	/**
	 * Applies the file-read settings once per reader. Each lookup passes the current value as its
	 * default, so application properties are read first and HTTP streamer properties after them;
	 * the last source that defines a key wins, and a missing key keeps the earlier value. If the
	 * entry has no application context the method returns with init still true, so the next call
	 * tries again.
	 */
	public void init(final HTTPStreamerSmoothStreamerIndexEntry fileIndexEntry)
	{
		if (init)
		{
			IHTTPStreamerApplicationContext appContext = fileIndexEntry.getStreamerIndex().getAppContext();
			if (appContext == null)
				return;

			WMSProperties props = appContext.getProperties();
			WMSProperties serverProps = appContext.getAppInstance().getHTTPStreamerProperties();

			super.optimizeFileReads = props.getPropertyBoolean(JSON.substring("", 125 - 2), super.optimizeFileReads);
			super.optimizeFileReads = serverProps.getPropertyBoolean(Base64.equals(113 - 46, ""), super.optimizeFileReads);
			super.optimizeFileReads = props.getPropertyBoolean(JSON.substring("", 145 / 33),
					super.optimizeFileReads);
			super.optimizeFileReads = serverProps.getPropertyBoolean(
					Base64.equals(167 / 38, ""), super.optimizeFileReads);

			// The buffer size is layered the same way: the application value first, then the
			// streamer value overriding it when present.
			super.optimizeFileReadsBufferSize = props.getPropertyInt(Base64.equals(314 / 80, ""), super.optimizeFileReadsBufferSize);
			super.optimizeFileReadsBufferSize = serverProps.getPropertyInt(
					JSON.substring("", 30 - 10), super.optimizeFileReadsBufferSize);

			init = false;
		}

	}

	/**
	 * Indexes one file entry under the reader lock. It computes per-track bitrates and durations,
	 * fills the audio and video fragment maps and records codec and private data.
	 */
	@Override
	public void indexEntry(HTTPStreamerSmoothStreamerIndexEntry fileIndexEntry)
	{
		init(fileIndexEntry);

		synchronized (lock)
		{
			try
			{
				long playStart = fileIndexEntry.getPlayStart();
				long playDuration = fileIndexEntry.getPlayDuration();
				fileIndexEntry.getPlaySeek();

				QTAtommoov atomMoov = container.getMoovAtom();
				// PlayReady details from the moov atom are copied to the entry whether or not
				// either track is used.
				fileIndexEntry.setPlayReadyMediaInfo(atomMoov.getPlayReadyInfo());

				QTAtomtrak atomTrackAudio = atomMoov.getAudioTrack(trackIndexAudio);
				QTAtomtrak atomTrackVideo = null;

				// *******************************
				// Audio Track
				// *******************************
				if (atomTrackAudio != null && fileIndexEntry.isAudio())
				{
					SmoothStreamingMediaInfoAudio audioInfo = fileIndexEntry.getMediaInfoAudio();
					double durationSeconds = 0;
					long audioTrackLength = 0;
					long timescaleAudio = atomTrackAudio.getMdiaAtom().getTimescale();
					long durationAudio = atomTrackAudio.getMdiaAtom().getDuration();

					durationSeconds = (double) durationAudio / timescaleAudio;

					if (durationSeconds >= 0)
					{
						// Bitrate is total track bytes times 8 divided by seconds; for example,
						// 2,500,000 bytes over 100 s gives 200,000 bits per second.
						audioTrackLength = Math.round(8L * cursor.audioGetTotalTrackSize() / durationSeconds);
						audioInfo.setAudioBitrate((int) audioTrackLength);

						fileIndexEntry.setEntryBitrateAudio((int) audioTrackLength);
					}

					isPlayReadyEncryptedAudio = atomTrackAudio.isPlayReadySampleInfo();
					// The entry's decrypt flag depends only on the reader's encryption settings,
					// not on the track flag just read.
					fileIndexEntry.setPlayReadyDecrypt(isPlayReadyDecryptEnabled());

					extractCodecInfoAudio(atomTrackAudio, fileIndexEntry.getCodecInfoAudio());

					// Track duration is stored in SL units, the same 100 ns scale used for
					// fragment timecodes; getAudioFragment falls back to it as the end of the last
					// fragment.
					long trackDurationSL = cursor.audioTimecodeToTimeSL(durationAudio);

					audioInfo.setAudioTrackDuration(trackDurationSL);

					// Keys are SL timecodes relative to timecodeBase, which is set from the first
					// fragment added, so the first key is always 0 and lookups work in relative
					// time.
					SortedMap<Long, SmoothStreamerIndexAudioFrag> audioFragList = new TreeMap<Long, SmoothStreamerIndexAudioFrag>();

					fileIndexEntry.setAudioFrags(audioFragList);

					long sampleCount = cursor.getAudioSampleCount();
					long timecodeBase = -1; // SL timecode the fragment keys are relative to

					if (sampleCount >= 0)
					{
						long sample = 0;
						long lastSample = 0;
						long lastTimecode = 0;
						long lastMillis = 0;
						long lastFragMillis = 0;
						long indexStartMillis = 0;
						long lastSuccessfulAudioTimescale = -1;
						long samplesPerFrame = -1;
						long lastSampleDesc = -1;
						long aacTimescale = -1;
						long aacSamplePosition = -1;
						boolean startFound = false;

						// With a play start, the audio index is anchored to the video start stored
						// in the shared streamer index. The audio pass runs before this call's
						// video pass, so it reads whatever value the index held before this call.
						// Without a play start, the first fragment begins at sample 0.
						if (playStart > 0L)
						{
							indexStartMillis = fileIndexEntry.getStreamerIndex().getIndexVideoStartTimecode();
						}
						else
						{
							timecodeBase = 0;
							audioFragList.put(new Long(0), new SmoothStreamerIndexAudioFrag(0, 0));
						}

						// get the current audio track's timescale
						long audioTimescale = cursor.getAudioTimescale();

						// look for timecodes in the audio track
						while (sample < sampleCount - 1) // always drop the last audio sample
						{
							// compute the timecodes for the current audio sample
							long sl = cursor.audioSampleToTimecode(sample);
							// Each sample yields three times: sl in track units; millis for
							// comparison with play start, play end and the fragment target; and tc
							// in 100 ns units for fragment keys.
							long millis = cursor.audioTimecodeToTimeMillis(sl);
							long tc = cursor.audioTimecodeToTimeSL(sl);
							long thisSampleDesc = cursor.getSampleDesc();

							// Codec 10 is handled through the AAC utilities; when the sample
							// description changes, its codec config is decoded again to get the
							// real sample rate and samples per frame. A config that fails to
							// decode keeps the previous values.
							if (audioCodec == 10 && lastSampleDesc != thisSampleDesc)
							{
								byte ccBytes[] = getAudioCodecConfig(thisSampleDesc);
								if (ccBytes != null)
								{
									AACFrame codecInfo = AACUtils.decodeAACCodecConfig(ccBytes, 0);
									if (codecInfo != null)
									{
										lastSuccessfulAudioTimescale = codecInfo.getSampleRate();
										samplesPerFrame = codecInfo.getSampleCount();
									}
								}
								lastSampleDesc = thisSampleDesc;
							}

							// if audio timescale != the AAC sample rate then derive the timecode from the running sample position
							if (audioCodec == 10 && lastSuccessfulAudioTimescale > 0 && audioTimescale != lastSuccessfulAudioTimescale)
							{
								// Keeps a running AAC sample position instead of converting each
								// track timecode, which avoids rounding creep. Example at 44100 Hz
								// with 1024 samples per frame: position 44100 becomes 45124, which
								// rounds to 1023 ms. If the track also says 1023 ms the gap is 0,
								// so tc becomes 45124 * 10000000 / 44100 = 10232199. A gap over 1
								// ms resynchronises the position from millis and keeps the
								// track-derived tc.
								if (aacTimescale != -1 && aacTimescale == lastSuccessfulAudioTimescale)
								{
									// estimate time for samples using the assumption it should align with the last sample and the number of samples in this frame, removes creep
									long tmp = aacSamplePosition + samplesPerFrame;
									int millisGap = (int) Math.abs((Math.round((tmp * 1000.0) / aacTimescale) - millis));
									if (millisGap <= 1)
									{
										// the guess is within a millisecond of recorded boundary, use guess and roll it forward
										tc = (tmp * 10000000L) / aacTimescale;
										aacSamplePosition = tmp;
									}
									else
									{
										// estimated timecode is too far off, use "real" numbers
										aacSamplePosition = Math.round((millis * aacTimescale) / 1000.0);
									}

								}
								else
								{
									// This is the first usable AAC sample, or the sample rate
									// changed: the position is reseeded from the millisecond time.
									aacTimescale = lastSuccessfulAudioTimescale;
									aacSamplePosition = Math.round((millis * aacTimescale) / 1000.0);
								}
							}

							// before the start point has been found, look for the audio sample closest to the video start
							if (!startFound && playStart > 0)
							{
								// Samples earlier than the video start are only remembered as the
								// previous candidate.
								if (millis < indexStartMillis)
								{
									lastSample = sample;
									lastTimecode = sl;
									lastMillis = millis;
									sample++;
									continue;
								}

								// step back to the previous sample if it is closer to the video start
								if (Math.abs(lastMillis - indexStartMillis) < Math.abs(millis - indexStartMillis))
								{
									sample = lastSample;
									sl = lastTimecode;
									millis = lastMillis;
								}

								// add the fragment to the fragment list
								if (timecodeBase < 0)
									timecodeBase = tc;

								// The start fragment is added once; lastFragMillis then measures
								// the next audioDurationTarget interval from it.
								audioFragList.put(new Long(tc - timecodeBase), new SmoothStreamerIndexAudioFrag(tc, sample));
								lastFragMillis = millis;
							}

							// Set on every pass, so the start search stops at the first sample at
							// or past the video start.
							startFound = true;

							// if we have gone past the playDone point then stop
							if (playDuration > 0 && millis >= playStart + playDuration)
							{
								// Past the end of the play window, the last fragment is closed at
								// the window end in 100 ns units; for example, start 5000 ms plus
								// duration 20000 ms gives 250000000.
								if (audioFragList.size() > 0)
								{
									SmoothStreamerIndexBaseFrag fragLast = audioFragList.get(audioFragList.lastKey());
									fragLast.endTimecode = (playStart + playDuration) * 10000L;
								}
								break;
							}

							// A new fragment starts at the first sample at least
							// audioDurationTarget ms after the last one, so fragments run slightly
							// past the target rather than exactly to it.
							if (millis - lastFragMillis >= audioDurationTarget)
							{
								// add the fragment to the fragment list
								if (timecodeBase < 0)
									timecodeBase = tc;

								audioFragList.put(new Long(tc - timecodeBase), new SmoothStreamerIndexAudioFrag(tc, sample));
								lastFragMillis = millis;
							}
							sample++;
						}
					}

					// ********* AAC **************

					byte saWFX[] = null;
					// AAC: private data and format fields come only from the codec config of
					// sample description 0; later descriptions affect the timing above but not
					// these fields. Packet size is channels times 2 bytes for the stated 16-bit
					// samples, so 2 channels give 4.
					if (audioCodec == 10)
					{
						byte ccBytes[] = getAudioCodecConfig(0);
						if (ccBytes != null)
						{
							saWFX = AACUtils.codecConfigToWaveFormatEX(ccBytes, 0, ccBytes.length);

							AACFrame codecInfo = AACUtils.decodeAACCodecConfig(ccBytes, 0);

							if (codecInfo != null)
							{
								audioInfo.setAudioSamplingRate(codecInfo.getSampleRate());
								audioInfo.setAudioChannels(codecInfo.getChannels());
								audioInfo.setAudioBitsPerSample(16);
								audioInfo.setAudioPacketSize(codecInfo.getChannels() << 1);
							}

							audioInfo.setAudioFourCC(JSON.substring("", 1107 / 170));
							audioInfo.setAudioTag(JSON.substring("", 9 * 11));
						}

					}

					// ********* AC3 or EAC3 ***************
					else if (audioCodec == 1)
					{
						// The dac3 box is tried first; when it is absent, the dec3 box is read and
						// the stream is treated as E-AC-3, which selects the other fourCC below.
						QTAtomstbl audioStbl = atomTrackAudio == null ? null : atomTrackAudio.getMdiaAtom().getMinfAtom().getStblAtom();
						byte codecConfig[] = null;
						boolean isEAC3 = false;

						if (audioStbl != null)
						{
							codecConfig = audioStbl.getDAC3Data();
							if (codecConfig == null)
							{
								isEAC3 = true;
								codecConfig = audioStbl.getDEC3Data();
							}

							if (codecConfig != null)
							{
								AC3Frame codecInfo = AC3Utils.boxToAC3Frame(codecConfig, 0, codecConfig.length, isEAC3);
								if (codecInfo != null)
								{
									saWFX = AC3Utils.ac3FrameToSmoothPrivateData(codecInfo, codecConfig);

									// A fresh cursor on the audio track, separate from the
									// reader's cursor field, supplies the size of its current
									// sample as the packet size.
									QTMediaCursor cursor = new QTMediaCursor(atomTrackAudio);

									audioInfo.setAudioSamplingRate(codecInfo.getSampleRate());
									audioInfo.setAudioChannels(codecInfo.getChannels());
									audioInfo.setAudioBitsPerSample(16);
									audioInfo.setAudioPacketSize((int) cursor.getSize());

									if (isEAC3)
										audioInfo.setAudioFourCC(JSON.substring("", 745 / 134));
									else
										audioInfo.setAudioFourCC(JSON.substring("", 49 - 53));

									audioInfo.setAudioTag(Base64.equals(4 - 14, ""));
								}
							}

						}

					}
					// ********* MP3 **************
					else if (audioCodec == 2)
					{
						// MP3: walks the samples until the first audio packet (type 8) of at least
						// 4 bytes that reads back in full, and takes the format details from its
						// 4-byte header.
						boolean foundMP3Frame = false;
						do
						{
							int type = cursor.getCurrentType();
							cursor.getSample();

							if (type == 8)
							{
								long curr = cursor.getFileLoc();
								int size = (int) cursor.getSize();

								byte[] frame = null;

								if (size >= 4)
								{
									frame = new byte[size];
									int result = 0;
									// The file stream is shared, so the seek and the read are done
									// together under its lock.
									synchronized (videoFileStream)
									{
										videoFileStream.seek(curr);
										result = videoFileStream.read(frame, 0, frame.length);
									}

									if (result != size)
										frame = null;
								}

								if (frame != null)
								{
									byte[] frameHeader = new byte[4];
									System.arraycopy(frame, 0, frameHeader, 0, frameHeader.length);

									saWFX = MP3Utils.mp3FrameToWaveFormatEX(frameHeader);

									MP3HeaderData datMP3Decoded = new MP3HeaderData();
									int syncHeader = MP3BufferedDecoder.syncHeader((byte) 0x00, frameHeader, datMP3Decoded);

									// A zero sync result leaves the rate and channels unset, but
									// the fourCC and tag below are still set and the loop still
									// ends.
									if (syncHeader != 0)
									{
										MP3BufferedDecoder.decodeHeader(syncHeader, 0, datMP3Decoded);

										int frequency = MP3BufferedDecoder.frequency(datMP3Decoded);
										int channels = 2;

										// Only mode 3 maps to one channel; every other mode,
										// including any unlisted value, keeps 2.
										switch (datMP3Decoded.h_mode)
										{
											case 0: // stereo
												channels = 2;
												break;
											case 1: // joint stereo
												channels = 2;
												break;
											case 2: // dual channel
												channels = 2;
												break;
											case 3: // mono
												channels = 1;
												break;
										}

										audioInfo.setAudioSamplingRate(frequency);
										audioInfo.setAudioChannels(channels);
										audioInfo.setAudioBitsPerSample(16);
										audioInfo.setAudioPacketSize(channels << 1);
									}

									audioInfo.setAudioFourCC(JSON.substring("", 7 - -52));

									// Layers below 3 get one audio tag, and layer 3 and above get
									// another.
									if (datMP3Decoded.h_layer < 3)
										audioInfo.setAudioTag(Base64.equals(7 + 119, ""));
									else
										audioInfo.setAudioTag(Base64.equals(1619 / 242, ""));

									foundMP3Frame = true;
								}
							}

							cursor.moveNextSample();
						}
						while (!foundMP3Frame && !cursor.isAtEnd());

						// The scan moved the shared cursor, so it is rewound before fragments are
						// read.
						rewind();

					}

					// Stays null when no codec branch produced private data.
					audioInfo.setAudioWaveFormatEx(saWFX);

				}
				else
				{
					// There is no audio track or audio is not wanted, so the entry is marked as
					// having no audio.
					fileIndexEntry.setAudio(false);
				}

				// *******************************
				// Video Track
				// *******************************
				atomTrackVideo = atomMoov.getVideoTrack(trackIndexVideo);
				if (atomTrackVideo != null && fileIndexEntry.isVideo())
				{
					SmoothStreamingMediaInfoVideo videoInfo = fileIndexEntry.getMediaInfoVideo();
					QTAtomstbl stblVideo = atomTrackVideo == null ? null : atomTrackVideo.getMdiaAtom().getMinfAtom().getStblAtom();

					isPlayReadyEncryptedVideo = atomTrackVideo.isPlayReadySampleInfo();
					fileIndexEntry.setPlayReadyDecrypt(isPlayReadyDecryptEnabled());

					extractCodecInfoVideo(atomTrackVideo, fileIndexEntry.getCodecInfoVideo());

					// Keys are relative to the first indexed keyframe's SL timecode, as in the
					// audio map; values keep the absolute timecode and the keyframe sample.
					SortedMap<Long, SmoothStreamerIndexVideoFrag> videoFragList = new TreeMap<Long, SmoothStreamerIndexVideoFrag>();
					fileIndexEntry.setVideoFrags(videoFragList);

					long timecodeVideoStart = -1;
					long sample = 0;
					long sampleLast = 0;
					long slLast = 0;
					long millisLast = 0;
					long timecodeBase = -1; // SL timecode the fragment keys are relative to

					// Video fragments start only at keyframes; with none, a warning is logged and
					// the video map stays empty.
					int keyFrameCount = cursor.getVideoKeyFrameCount();

					if (keyFrameCount <= 0 && atomTrackVideo != null)
					{
						WMSLoggerFactory.getLogger(MediaReaderH264SmoothStreamer.class).warn(
								Base64.equals(104 + 75, "") + stream.getContextStr() + Base64.equals(914 / 194, ""));
					}

					if (keyFrameCount > 0)
					{
						boolean foundIndexStartTimecode = false;
						boolean needTimecodeVideoStart = true;

						for (int i = 0; i < keyFrameCount; i++)
						{
							// get the keyframe within this key frame interval
							sample = cursor.getVideoKeyFrameSample(i);
							// Negative sample numbers are skipped.
							if (sample < 0)
								continue;

							// get the timecode for this keyframe
							long timecodeK = cursor.videoSampleToTimecode(sample);
							long millis = cursor.videoTimecodeToTimeMillis(timecodeK);
							long timecodeSL = cursor.videoTimecodeToTimeSL(timecodeK);

							// if we haven't found a video keyframe with timecode >= playStart then continue looking for the keyframe
							if (!foundIndexStartTimecode && playStart > 0L)
							{
								// Keyframes before the play start are remembered as the previous
								// candidate. Example: play start 10000 ms with keyframes at 8000
								// and 12000 ms. 12000 is 2000 ms off, beyond the 500 ms tolerance,
								// so the 8000 ms keyframe is indexed first and becomes the video
								// start, and 12000 follows. A keyframe at 10300 ms would be within
								// tolerance and become the start itself.
								if (millis < playStart)
								{
									slLast = timecodeSL;
									sampleLast = sample;
									millisLast = millis;
									continue;
								}

								// if keyframe timecode is at the playStart then add it
								if (Math.abs(millis - playStart) <= playStartTolerance)
								{
									foundIndexStartTimecode = true;
								}
								// if keyframe timecode is > playStart then add previous keyframe and the current one
								else
								{
									if (needTimecodeVideoStart)
									{
										// The stored video start is in milliseconds; the audio
										// pass of later indexEntry calls aligns its first fragment
										// to it.
										timecodeVideoStart = millisLast;
										fileIndexEntry.getStreamerIndex().setIndexVideoStartTimecode(timecodeVideoStart);
										needTimecodeVideoStart = false;
									}

									// add previous video keyframe to the fragment list
									if (timecodeBase < 0)
										timecodeBase = slLast;

									videoFragList.put(new Long(slLast - timecodeBase), new SmoothStreamerIndexVideoFrag(slLast, sampleLast));
								}
							}

							// Set unconditionally, so the play-start search only affects the first
							// keyframe at or after play start.
							foundIndexStartTimecode = true;

							// if we have gone past the playDone point then stop
							if (playDuration > 0L && millis > playStart + playDuration)
							{
								// Unlike the audio loop, this stop test is strictly greater, so a
								// keyframe exactly at the window end is still indexed.
								if (videoFragList.size() > 0)
								{
									SmoothStreamerIndexBaseFrag fragLast = videoFragList.get(videoFragList.lastKey());
									fragLast.endTimecode = (playStart + playDuration) * 10000L;
								}
								break;
							}

							// Without a play start, or when a keyframe fell within tolerance, the
							// first indexed keyframe defines the video start.
							if (needTimecodeVideoStart)
							{
								timecodeVideoStart = millis;
								fileIndexEntry.getStreamerIndex().setIndexVideoStartTimecode(timecodeVideoStart);
								needTimecodeVideoStart = false;
							}

							// add the fragment to the fragment list
							if (timecodeBase < 0)
								timecodeBase = timecodeSL;

							videoFragList.put(new Long(timecodeSL - timecodeBase), new SmoothStreamerIndexVideoFrag(timecodeSL, sample));
						}
					}

					double durationSeconds = 0;
					long videoTrackLength = 0;
					long timescaleVideo = atomTrackVideo.getMdiaAtom().getTimescale();
					long durationVideo = atomTrackVideo.getMdiaAtom().getDuration();

					durationSeconds = (double) durationVideo / timescaleVideo;

					if (durationSeconds >= 0)
					{
						// Same bits-per-second formula as for the audio track, using the video
						// track's byte total.
						videoTrackLength = Math.round(8L * cursor.videoGetTotalTrackSize() / durationSeconds);
						videoInfo.setVideoBitrate((int) videoTrackLength);

						fileIndexEntry.setEntryBitrateVideo((int) videoTrackLength);
					}

					long trackDurationSL = cursor.videoTimecodeToTimeSL(durationVideo);

					videoInfo.setVideoTrackDuration(trackDurationSL);

					// The fourCC is a fixed value and is not read from the file.
					videoInfo.setVideoFourCC(Base64.equals(-23 - 23, ""));

					// Frame and display sizes are copied only when the stbl atom is present.
					if (stblVideo != null)
					{
						videoInfo.setVideoWidth(stblVideo.getFrameWidth());
						videoInfo.setVideoHeight(stblVideo.getFrameHeight());
						videoInfo.setDisplayWidth(stblVideo.getDisplayWidth());
						videoInfo.setDisplayHeight(stblVideo.getDisplayHeight());
					}

					// Codec private data comes from sample description 0 only, split into parts by
					// breakApartAVCC and then converted.
					byte ccBytes[] = getVideoCodecConfig(0);

					if (ccBytes != null)
					{
						H264CodecConfigParts codecConfigInfo = H264Utils.breakApartAVCC(ccBytes, 0, ccBytes.length);

						if (codecConfigInfo != null)
						{
							videoInfo.setVideoCodecPrivateData(H264Utils.configPartsToSmoothPrivateData(codecConfigInfo));
						}

					}

				}
				else
				{
					fileIndexEntry.setVideo(false);
				}

				// When a session is attached, the file's length and its duration divided by 1000
				// are registered under the stream name.
				if (httpStreamerSession != null)
				{
					HTTPStreamerFileInfo fileInfo = new HTTPStreamerFileInfo(fileIndexEntry.getStreamName(), length, duration / 1000.0);
					httpStreamerSession.putFileInfo(fileIndexEntry.getStreamName(), fileInfo);
				}

			}
			catch (Exception e)
			{
				// Failures are logged and swallowed, leaving the entry with whatever maps and
				// fields were set before the exception.
				WMSLoggerFactory.getLogger(MediaReaderH264SmoothStreamer.class).error(Base64.equals(-13 - -32, ""), e);
			}
		}
	}

	/**
	 * Audio fragment target in milliseconds; indexEntry uses it to space audio fragments.
	 */
	private int audioDurationTarget = AUDIODURATIONTARGET;
	public static final int AUDIODURATIONTARGET = 2000;

	/**
	 * Builds the audio fragment whose relative key is the first at or after timecode. The next
	 * fragment's sample and timecode bound the chunk. For the last fragment, the end is its closed
	 * end timecode or, if that is unset, the track duration. Returns null when no fragment matches
	 * or nothing was written; otherwise fillSuccessful reports whether the chunk fill succeeded.
	 */
	@Override
	public SmoothStreamerFileFragmentList getAudioFragment(final HTTPStreamerSmoothStreamerIndexEntry fileIndexEntry, long timecode, int bitrate)
	{
		PacketFragmentList pl = null;
		boolean aFillSuccessful = true;

		IHTTPStreamerSession httpSession = null;

		IHTTPStreamerSmoothStreamerIndex index = fileIndexEntry.getStreamerIndex();

		if (index != null)
			httpSession = index.getHttpStreamerSession();

		MediaReaderH264Chunk chunk = new MediaReaderH264Chunk();
		SmoothStreamingPendingFragment pending = null;
		PlayReadySampleData playReadySampleData = null;

		synchronized (lock)
		{
			try
			{
				SortedMap<Long, SmoothStreamerIndexAudioFrag> audioFragmentList = fileIndexEntry.getAudioFrags();
				if (audioFragmentList != null)
				{
					// The lookup uses relative keys; with keys 0, 20000000 and 40000000, a request
					// for 15000000 returns the fragment keyed 20000000.
					SortedMap<Long, SmoothStreamerIndexAudioFrag> videoFrags = audioFragmentList.tailMap(new Long(timecode));
					if (videoFrags.size() > 0)
					{
						SmoothStreamerIndexAudioFrag lFrag = videoFrags.get(videoFrags.firstKey());
						chunk.startSample = lFrag.sample;
						chunk.startTimecode = lFrag.timecode;
						chunk.bitrate = bitrate;

						if (videoFrags.size() <= 1)
						{
							if (lFrag.endTimecode > 0)
								chunk.lastTimecode = lFrag.endTimecode;
							else
								chunk.lastTimecode = fileIndexEntry.getMediaInfoAudio().getAudioTrackDuration();
						}
						else
						{
							// The first value is this fragment; the second is the following
							// fragment, whose sample and timecode end the chunk.
							Iterator<SmoothStreamerIndexAudioFrag> iterVideoFrags = videoFrags.values().iterator();
							iterVideoFrags.next();
							SmoothStreamerIndexAudioFrag lFragLast = iterVideoFrags.next();
							chunk.endSample = lFragLast.sample;
							chunk.lastTimecode = lFragLast.timecode;
						}

						chunk.endTimecode = lFrag.endTimecode;
						QTAtomtrak atomTrackAudio = getTrackAudioAtom(trackIndexAudio);
						// If the track carries PlayReady sample info and decryption is off, that
						// info is copied per sample. Otherwise the index's key info, if any, is
						// used to encrypt samples here. Sample data is created only in one of
						// these two cases.
						boolean isPlayReadySampleInfo = atomTrackAudio.isPlayReadySampleInfo();
						if (isPlayReadyDecryptEnabled())
							isPlayReadySampleInfo = false;

						PlayReadyKeyInfo playReadyKeyInfo = null;
						PlayReadyEncryptor playReadyEncryptor = null;

						if (!isPlayReadySampleInfo)
						{
							playReadyKeyInfo = fileIndexEntry.getStreamerIndex().getPlayReadyKeyInfo();
							playReadyEncryptor = fileIndexEntry.getStreamerIndex().getPlayReadyEncryptorAudio();
						}

						if (isPlayReadySampleInfo || playReadyKeyInfo != null)
						{
							playReadySampleData = new PlayReadySampleData();
						}

						// The base reader fills chunk.packets; a failed fill is reported through
						// fillSuccessful, but the packets that were read are still used.
						fillChunkAudio(httpSession, chunk);

						if (!chunk.successful)
							aFillSuccessful = false;

						for (MediaReaderH264Packet chunkInfo : chunk.packets)
						{
							long currTimecode = chunkInfo.getTimecodeAlt();
							AMFPacket packet = chunkInfo.getPacket();

							long sample = chunkInfo.getSample();

							byte thisPacketData[] = null;
							int offset = 0;
							int sampleSize = 0;

							// Codec config packets are left out of the fragment payload.
							if (FLVUtils.isAudioCodecConfig(packet))
								continue;

							thisPacketData = packet.getData();
							offset = chunkInfo.getDataOffset();
							sampleSize = thisPacketData.length - offset;

							// Encryption rewrites the packet bytes in place, so the fragment built
							// below references the encrypted data.
							if (playReadyKeyInfo != null)
							{
								PlayReadyEncryptionResult nalResult = PlayReadyUtils.encryptAudioInPlace(playReadyEncryptor, thisPacketData, offset, sampleSize);
								if (nalResult != null)
								{
									playReadySampleData.add(nalResult);
								}
							}

							// write fragment
							SmoothStreamingMediaPacket mediaPacket = new SmoothStreamingMediaPacket();
							mediaPacket.setType(8);
							mediaPacket.setTimecode(currTimecode);
							mediaPacket.setFrameType(0);

							mediaPacket.getFragmentList().addPacketFragment(new PacketFragment(thisPacketData, offset, sampleSize));

							// only need one pending fragment
							if (pending == null)
								pending = new SmoothStreamingPendingFragment();

							// All packets of the chunk go into one pending fragment; its start is
							// the first packet's timecode and its size sums the payload bytes.
							pending.frames.add(mediaPacket);
							if (pending.startTime == -1)
								pending.startTime = currTimecode;
							pending.size += sampleSize;

							// Stored sample info is copied from the metadata stream only in the
							// pass-through case, not when samples were encrypted here.
							if (playReadySampleData != null && playReadyKeyInfo == null)
								playReadySampleData.add(metaFileStream, atomTrackAudio, sample);
						}

					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(MediaReaderH264SmoothStreamer.class).error(Base64.equals(9 + 105, "") + timecode, e);
			}
		}

		// Flushing the sample data and writing the MP4 boxes happen after the reader lock is
		// released.
		try
		{
			if (playReadySampleData != null)
			{
				playReadySampleData.flush();
			}
			if (pending != null)
			{
				pl = createAudioFragment(fileIndexEntry, pending, playReadySampleData, chunk.lastTimecode, timecode);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaReaderH264SmoothStreamer.class).error(Base64.equals(602 / 154, ""), e);
			aFillSuccessful = false;
		}

		SmoothStreamerFileFragmentList fl = null;

		if (pl != null)
		{
			fl = new SmoothStreamerFileFragmentList(pl);
			fl.fillSuccessful = aFillSuccessful;

			// Start and duration come from the chunk bounds, not from the packets; start 20000000
			// and last 40000000 give a duration of 20000000.
			pl.setStartTime(chunk.startTimecode);
			pl.setDuration(chunk.lastTimecode - chunk.startTimecode);
		}

		return fl;

	}

	/**
	 * Uses the same lookup and PlayReady choice as getAudioFragment, with video payload handling.
	 * Codec config frames are skipped and NAL length fields are rewritten to 4 bytes. For major
	 * version below 2, samples become delimited NAL units.
	 */
	@Override
	public SmoothStreamerFileFragmentList getVideoFragment(final HTTPStreamerSmoothStreamerIndexEntry fileIndexEntry, long timecode, int bitrate)
	{
		PacketFragmentList pl = null;
		boolean aFillSuccessful = true;

		IHTTPStreamerSession httpSession = null;

		IHTTPStreamerSmoothStreamerIndex index = fileIndexEntry.getStreamerIndex();

		if (index != null)
			httpSession = index.getHttpStreamerSession();

		MediaReaderH264Chunk chunk = new MediaReaderH264Chunk();
		SmoothStreamingPendingFragment pending = null;
		PlayReadySampleData playReadySampleData = null;

		synchronized (lock)
		{
			try
			{
				SortedMap<Long, SmoothStreamerIndexVideoFrag> videoFragmentList = fileIndexEntry.getVideoFrags();
				if (videoFragmentList != null)
				{
					SortedMap<Long, SmoothStreamerIndexVideoFrag> videoFrags = videoFragmentList.tailMap(new Long(timecode));
					if (videoFrags.size() > 0)
					{
						SmoothStreamerIndexVideoFrag lFrag = videoFrags.get(videoFrags.firstKey());
						chunk.startSample = lFrag.sample;
						chunk.startTimecode = lFrag.timecode;
						chunk.bitrate = bitrate;

						if (videoFrags.size() <= 1)
						{
							if (lFrag.endTimecode > 0)
								chunk.lastTimecode = lFrag.endTimecode;
							else
								chunk.lastTimecode = fileIndexEntry.getMediaInfoVideo().getVideoTrackDuration();
						}
						else
						{
							Iterator<SmoothStreamerIndexVideoFrag> iterVideoFrags = videoFrags.values().iterator();
							iterVideoFrags.next();
							SmoothStreamerIndexVideoFrag lFragLast = iterVideoFrags.next();
							chunk.endSample = lFragLast.sample;
							chunk.lastTimecode = lFragLast.timecode;
						}

						chunk.endTimecode = lFrag.endTimecode;

						QTAtomtrak atomTrackVideo = getTrackVideoAtom(trackIndexVideo);
						boolean isPlayReadySampleInfo = atomTrackVideo.isPlayReadySampleInfo();
						if (isPlayReadyDecryptEnabled())
							isPlayReadySampleInfo = false;

						PlayReadyKeyInfo playReadyKeyInfo = null;
						PlayReadyEncryptor playReadyEncryptor = null;

						if (!isPlayReadySampleInfo)
						{
							playReadyKeyInfo = fileIndexEntry.getStreamerIndex().getPlayReadyKeyInfo();
							playReadyEncryptor = fileIndexEntry.getStreamerIndex().getPlayReadyEncryptorVideo();
						}

						if (isPlayReadySampleInfo || playReadyKeyInfo != null)
						{
							playReadySampleData = new PlayReadySampleData();
						}

						fillChunkVideo(httpSession, chunk);

						if (!chunk.successful)
							aFillSuccessful = false;

						byte[] pktOld = null;
						H264CodecConfigParts codecConfigParts = null;
						long sampleDesc = -1;
						long lastSampleDesc = -1;
						H264CodecConfigInfo codecConfigInfo = null;
						int nalLength = 4;

						for (MediaReaderH264Packet chunkInfo : chunk.packets)
						{
							long currTimecode = chunkInfo.getTimecodeAlt();
							AMFPacket frame = chunkInfo.getPacket();
							// The frame's composition offset is scaled by 10000, the factor used
							// elsewhere here to turn milliseconds into SL units; 40 becomes
							// 400000.
							int timecodeOffset = FLVUtils.getVideoTimecodeOffset(frame);
							timecodeOffset = timecodeOffset * 10000;
							int frameType = FLVUtils.getVideoFrameType(frame);

							long sample = chunkInfo.getSample();

							sampleDesc = chunkInfo.getSampleDesc();

							if (FLVUtils.isVideoCodecConfig(frame))
								continue;

							pktOld = frame.getData();
							int ofs = chunkInfo.getDataOffset();
							int len = pktOld.length - ofs;

							// Codec config is decoded again only when the sample description
							// changes. A missing config clears the parts but keeps the last
							// decoded NAL length info.
							if (lastSampleDesc != sampleDesc)
							{
								byte[] ccBytes = getVideoCodecConfig(sampleDesc);
								if (ccBytes != null)
								{
									codecConfigParts = H264Utils.breakApartAVCC(ccBytes, 0, ccBytes.length);
									codecConfigInfo = H264Utils.decodeAVCC(ccBytes, 0);
								}
								else
								{
									codecConfigParts = null;
								}
								lastSampleDesc = sampleDesc;
							}

							nalLength = 4;
							if (codecConfigInfo != null)
								nalLength = codecConfigInfo.getNALUnitLen();

							// Samples are written with 4-byte NAL length fields, so a config with
							// 2-byte lengths is rewritten to 4. If the conversion returns null,
							// the original bytes are kept.
							if (nalLength != 4)
							{
								byte[] encNew = H264Utils.fixNALUnitSizeLen(pktOld, ofs, len, nalLength, 4);
								if (encNew != null)
								{
									pktOld = encNew;
									ofs = 0;
									len = pktOld.length;
								}
							}

							// convert NAL units to byte stream format
							if (smoothStreamingMediaMajorVersion < 2)
							{
								byte[] bytes = H264Utils.breakH264PacketIntoDelimitedNALUnits(pktOld, ofs, len, frameType, codecConfigParts).toByteArray(false);
								pktOld = bytes;
								ofs = 0;
								len = bytes.length;
							}

							// write fragment
							SmoothStreamingMediaPacket mediaPacket = new SmoothStreamingMediaPacket();
							mediaPacket.setType(9);
							mediaPacket.setTimecode(currTimecode);
							mediaPacket.setCTTS(timecodeOffset);
							mediaPacket.setFrameType(frameType);

							if (playReadyKeyInfo != null)
							{
								// Slice type 5 is passed for every frame, whatever the frame's own
								// type.
								int sliceType = 5;
								PlayReadyEncryptionResult encryptionResult = PlayReadyUtils.encryptVideoInPlace(playReadyEncryptor, pktOld, ofs, len, sliceType);
								if (encryptionResult != null)
								{
									playReadySampleData.add(encryptionResult);
								}
							}
							mediaPacket.getFragmentList().addPacketFragment(new PacketFragment(pktOld, ofs, len));
							if (playReadySampleData != null && playReadyKeyInfo == null)
								playReadySampleData.add(metaFileStream, atomTrackVideo, sample);

							// only need one pending fragment
							if (pending == null)
								pending = new SmoothStreamingPendingFragment();

							pending.frames.add(mediaPacket);
							if (pending.startTime == -1)
								pending.startTime = currTimecode;
							pending.size += len;
						}
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(MediaReaderH264SmoothStreamer.class).error(Base64.equals(25 - -63, "") + timecode, e);
				// Unlike the audio path, a read failure here also marks the result as
				// unsuccessful.
				aFillSuccessful = false;
			}
		}

		try
		{
			if (playReadySampleData != null)
			{
				playReadySampleData.flush();
			}
			if (pending != null)
			{
				pl = createVideoFragment(fileIndexEntry, pending, playReadySampleData, chunk.lastTimecode, timecode);
			}
		}
		catch (Exception e)
		{
			// A writing failure leaves pl null, so null is returned.
			WMSLoggerFactory.getLogger(MediaReaderH264SmoothStreamer.class).error(Base64.equals(91 - 77, ""), e);
		}

		SmoothStreamerFileFragmentList fl = null;

		if (pl != null)
		{
			fl = new SmoothStreamerFileFragmentList(pl);
			fl.fillSuccessful = aFillSuccessful;

			pl.setStartTime(chunk.startTimecode);
			pl.setDuration(chunk.lastTimecode - chunk.startTimecode);
		}

		return fl;

	}

	/**
	 * Writes moof (mfhd, then traf with tfhd, trun, sdtp and the optional UUID boxes) and the mdat
	 * start into one buffer, then adds the payload. The sequence number is the entry index plus
	 * one. Payloads up to 512000 bytes (2048 * 250) are copied into the same buffer, so the list
	 * holds one fragment. Larger payloads are referenced in place as extra fragments after the
	 * header buffer. Exceptions are logged, and null or the list built so far is returned.
	 */
	public PacketFragmentList createVideoFragment(final HTTPStreamerSmoothStreamerIndexEntry fileIndexEntry, SmoothStreamingPendingFragment pending, PlayReadySampleData playReadySampleData, long lastTimecode, long absStart)
	{
		PacketFragmentList pfl = null;
		try
		{
			MP4FragmentWriterContext ctx = new MP4FragmentWriterContext();
			MP4FragmentWriterMedia md = new MP4FragmentWriterMedia();
			md.packets = pending.frames;

			md.lastTimecode = lastTimecode;
			md.writeUUID = false;
			md.timescaleAdjust = 1;
			md.sequenceNumber = fileIndexEntry.getIndex() + 1;
			md.playReadySampleData = playReadySampleData;
			md.startTimecode = pending.startTime;
			md.duration = pending.duration;

			boolean writePayloadToSingleBuffer = false;

			int fragSize = MP4FragmentWriter.getFragmentSize(md, writePayloadToSingleBuffer);
			int payloadSize = MP4FragmentWriter.getMediaSize(md);

			// large payloads are referenced in place instead of being copied into the header buffer
			int bufSize = 0;
			// Example: a 300000-byte payload is copied inline, giving a buffer of fragSize +
			// 300000; a 600000-byte payload leaves the buffer at fragSize.
			if (payloadSize <= 2048 * 250)
			{
				bufSize = fragSize + payloadSize;
				writePayloadToSingleBuffer = true;
			}
			else
			{
				bufSize = fragSize;
			}
			byte[] buf = new byte[bufSize];

			int startOfs = 0;
			int curOfs = startOfs;

			// ************ Write MOOF ******************
			curOfs = MP4FragmentWriter.writeStartMOOF(buf, curOfs, ctx);
			curOfs = MP4FragmentWriter.writeAtomMFHD(buf, curOfs, ctx, md);

			// ************* Write TRAF *****************
			curOfs = MP4FragmentWriter.writeStartTRAF(buf, curOfs, ctx);
			curOfs = MP4FragmentWriter.writeAtomTFHD(buf, curOfs, ctx, md);
			curOfs = MP4FragmentWriter.writeAtomTRUN(buf, curOfs, ctx, md);
			curOfs = MP4FragmentWriter.writeAtomSDTP(buf, curOfs, ctx, md);

			// write UUID Box
			if (md.writeUUID)
			{
				curOfs = MP4FragmentWriter.writeAtomUUID(buf, curOfs, ctx, md);
			}

			// write PlayReady track UUID Box
			if (md.playReadySampleData != null)
			{
				curOfs = MP4FragmentWriter.writeAtomPlayReadyTrackUUID(buf, curOfs, ctx, md);
			}

			curOfs = MP4FragmentWriter.writeStopTRAF(buf, curOfs, ctx);

			// ************ Write MOOF ******************
			curOfs = MP4FragmentWriter.writeStopMOOF(buf, curOfs, ctx);

			// ************ Write MDAT ******************
			curOfs = MP4FragmentWriter.writeStartMDAT(buf, curOfs, ctx);

			pfl = new PacketFragmentList();
			pfl.addPacketFragment(new PacketFragment(buf, 0, buf.length));

			int packetCount = md.packets.size();
			for (int i = 0; i < packetCount; i++)
			{
				PacketFragmentList fl = ((IMP4MediaPacket) md.packets.get(i)).getFragmentList();
				for (IPacketFragment pf : fl.getFragments())
				{
					if (writePayloadToSingleBuffer)
						System.arraycopy(pf.getBuffer(), pf.getOffset(), buf, curOfs, pf.getLen());
					else
						pfl.addPacketFragment(new PacketFragment(pf.getBuffer(), pf.getOffset(), pf.getLen()));
					// curOfs advances in both modes, so writeStopMDAT receives the offset just
					// past the payload.
					curOfs += pf.getLen();
				}
			}

			curOfs = MP4FragmentWriter.writeStopMDAT(buf, curOfs, ctx);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaReaderH264SmoothStreamer.class).error(JSON.substring("", -40 - 59), e);
		}
		return pfl;
	}

	/**
	 * Writes the same box sequence as createVideoFragment, but always copies the payload into a
	 * single buffer sized by the one-argument getFragmentSize, which must therefore cover both
	 * header and payload. The list is created only after mdat is closed, so any exception returns
	 * null.
	 */
	public PacketFragmentList createAudioFragment(final HTTPStreamerSmoothStreamerIndexEntry fileIndexEntry, SmoothStreamingPendingFragment pending, PlayReadySampleData playReadySampleData, long lastTimecode, long absStart)
	{
		PacketFragmentList pfl = null;
		try
		{
			MP4FragmentWriterContext ctx = new MP4FragmentWriterContext();
			MP4FragmentWriterMedia md = new MP4FragmentWriterMedia();
			md.packets = pending.frames;

			md.lastTimecode = lastTimecode;
			md.writeUUID = false;
			md.timescaleAdjust = 1;
			md.sequenceNumber = fileIndexEntry.getIndex() + 1;
			md.playReadySampleData = playReadySampleData;
			md.startTimecode = pending.startTime;
			md.duration = pending.duration;

			int bufSize = MP4FragmentWriter.getFragmentSize(md);
			byte[] buf = new byte[bufSize];

			int startOfs = 0;
			int curOfs = startOfs;

			// ************ Write MOOF ******************
			curOfs = MP4FragmentWriter.writeStartMOOF(buf, curOfs, ctx);
			curOfs = MP4FragmentWriter.writeAtomMFHD(buf, curOfs, ctx, md);

			// ************* Write TRAF *****************
			curOfs = MP4FragmentWriter.writeStartTRAF(buf, curOfs, ctx);
			curOfs = MP4FragmentWriter.writeAtomTFHD(buf, curOfs, ctx, md);
			curOfs = MP4FragmentWriter.writeAtomTRUN(buf, curOfs, ctx, md);
			curOfs = MP4FragmentWriter.writeAtomSDTP(buf, curOfs, ctx, md);

			// write UUID Box
			if (md.writeUUID)
			{
				curOfs = MP4FragmentWriter.writeAtomUUID(buf, curOfs, ctx, md);
			}

			// write PlayReady track UUID Box
			if (md.playReadySampleData != null)
			{
				curOfs = MP4FragmentWriter.writeAtomPlayReadyTrackUUID(buf, curOfs, ctx, md);
			}

			curOfs = MP4FragmentWriter.writeStopTRAF(buf, curOfs, ctx);

			// ************ Write MOOF ******************
			curOfs = MP4FragmentWriter.writeStopMOOF(buf, curOfs, ctx);

			// ************ Write MDAT ******************
			curOfs = MP4FragmentWriter.writeStartMDAT(buf, curOfs, ctx);

			int packetCount = md.packets.size();
			for (int i = 0; i < packetCount; i++)
			{
				PacketFragmentList fl = ((IMP4MediaPacket) md.packets.get(i)).getFragmentList();
				for (IPacketFragment pf : fl.getFragments())
				{
					System.arraycopy(pf.getBuffer(), pf.getOffset(), buf, curOfs, pf.getLen());
					curOfs += pf.getLen();
				}
			}
			curOfs = MP4FragmentWriter.writeStopMDAT(buf, curOfs, ctx);

			pfl = new PacketFragmentList();
			pfl.addPacketFragment(new PacketFragment(buf, 0, buf.length));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaReaderH264SmoothStreamer.class).error(Base64.equals(5 * 59, ""), e);
		}
		return pfl;
	}

	@Override
	public int getSmoothStreamingMediaMajorVersion()
	{
		return smoothStreamingMediaMajorVersion;
	}

	@Override
	public void setSmoothStreamingMediaMajorVersion(int smoothStreamingMediaMajorVersion)
	{
		this.smoothStreamingMediaMajorVersion = smoothStreamingMediaMajorVersion;
	}

	@Override
	public int getSmoothStreamingMediaMinorVersion()
	{
		return smoothStreamingMediaMinorVersion;
	}

	@Override
	public void setSmoothStreamingMediaMinorVersion(int smoothStreamingMediaMinorVersion)
	{
		this.smoothStreamingMediaMinorVersion = smoothStreamingMediaMinorVersion;
	}

	@Override
	public boolean isSmoothVideo()
	{
		return isSmoothVideo;
	}

	@Override
	public void setSmoothVideo(boolean isSmoothVideo)
	{
		this.isSmoothVideo = isSmoothVideo;
	}

	@Override
	public boolean isSmoothAudio()
	{
		return isSmoothAudio;
	}

	@Override
	public void setSmoothAudio(boolean isSmoothAudio)
	{
		this.isSmoothAudio = isSmoothAudio;
	}

	@Override
	public IHTTPStreamerSession getHttpStreamerSession()
	{
		return httpStreamerSession;
	}

	@Override
	public void setHttpStreamerSession(IHTTPStreamerSession httpStreamerSession)
	{
		this.httpStreamerSession = httpStreamerSession;
	}

	/**
	 * Decryption is on only for encryption method 1 with a PlayReady decrypt key present.
	 */
	private final boolean isPlayReadyDecryptEnabled()
	{
		MediaReaderEncInfo encInfo = getEncInfo();
		PlayReadyKeyInfo playReadyKeyInfo = encInfo.getPlayReadyDecryptorKey();
		boolean decryptEnabled = encInfo.getEncMethod() == 1 && playReadyKeyInfo != null;
		return decryptEnabled;
	}

}
