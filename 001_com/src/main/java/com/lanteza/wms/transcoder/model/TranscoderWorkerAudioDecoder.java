/*
 * Decodes incoming audio packets for one transcoding session with a native decoder and hands each
 * decoded frame to the session's audio encoder workers. Packets enter the shared session audio
 * queue through handlePacket. run pops them one at a time under the session lock and calls
 * decodePacket outside it. decodePacket first feeds pass-through encoders, then derives codec info
 * from a config packet or the first media packet and creates the native decoder and the encoders
 * once. It then primes the decoder with a first frame to learn channels and rate, and decodes each
 * later packet into ring slot decoderNextFrame modulo the total frame count. init must run first,
 * since it supplies the session audio and the lock every other method uses.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.media.speex.SpeexUtils;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.util.List;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class TranscoderWorkerAudioDecoder extends TranscoderWorkerBase
{

	/**
	 * Audio source for this worker; used here only to set its log-stop flag once the decoder has
	 * been created.
	 */
	private TranscoderStreamSourceAudio streamSourceAudio = null;
	private TranscoderWorkerAudioEncoder audioEncoder = null;
	/**
	 * Session audio state: packet queue, decoder and encoder frame counters, codec info, and the
	 * lock shared with the other workers.
	 */
	private TranscoderSessionAudio sessionAudio = null;
	/**
	 * Stays true until createDecoder has run while at least one encoder exists; no packet is
	 * decoded while it is set.
	 */
	private boolean decoderSetupPending = true;
	/**
	 * Stays true until setupEncoder has been called on every audio encoder worker, which happens
	 * once codec info is first known.
	 */
	private boolean encoderSetupPending = true;
	/**
	 * Cleared only when createDecoder rejects an MP3 stream; after that this worker never decodes
	 * again.
	 */
	private boolean decodeEnabled = true;
	/**
	 * Layer from the last parsed MP3 header; for codec 2, createDecoder uses it in place of the
	 * configured decoder implementation.
	 */
	private int mp3Layer = 3;
	/**
	 * Rate from the last parsed MP3 header; the starting -1 fails isSupportedSampleRate.
	 */
	private int mp3SampleRate = -1;
	/**
	 * Counts packets rejected by isValidPacket and throttles the warning for them.
	 */
	private long skippedFrameCount = 0;

	public TranscoderWorkerAudioDecoder()
	{
		super();
	}

	/**
	 * The session audio is read from transcodingSession after super.init has run, and its lock is
	 * adopted so this worker and the encoders synchronize on the same object.
	 */
	public void init(LiveStreamTranscoder liveStreamTranscoder, TranscoderStreamSourceAudio streamSourceAudio)
	{
		contextStr = liveStreamTranscoder.getContextStr();
		super.init(liveStreamTranscoder);
		sessionAudio = transcodingSession.getSessionAudio();
		lock = sessionAudio.getLock();
		this.streamSourceAudio = streamSourceAudio;
	}

	/**
	 * Creates the native frame ring sized to the session's total decoder frames, then sizes every
	 * buffer for samplesPerFrame samples at the given channels and rate. Allocation is skipped if
	 * creation fails, and failures are logged with the native return code rather than thrown.
	 */
	private final void allocateDecoderBuffers(int codecId, int audioChannels, int sampleFrequency)
	{
		try
		{
			long ret = 0;

			ret = nativeSession.audioDecoderBuffersCreate(nativeObj, sessionAudio.getDecoderTotalFrames());
			doNativeLogging();
			if (ret != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
						JSON.substring("", 29 * 57) + getContextStr() + JSON.substring("", 19 * 3) + ret);
			}
			else
			{
				// Codec 10 and unknown ids keep 1024 samples per frame; codecs 1, 2, 7, 8 and 11
				// get 2048.
				long samplesPerFrame = 1024;
				switch (codecId)
				{
					case 1:
						samplesPerFrame = 2048;
						break;
					case 2:
						samplesPerFrame = 2048;
						break;
					case 7:
					case 8:
						samplesPerFrame = 2048;
						break;
					case 10:
						samplesPerFrame = 1024;
						break;
					case 11:
						samplesPerFrame = 2048;
						break;
					default:
						break;
				}
				ret = nativeSession.audioDecoderBuffersAllocate(nativeObj, samplesPerFrame, audioChannels, sampleFrequency);
				doNativeLogging();
				if (ret != 0)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
							JSON.substring("", -30 - -51) + getContextStr() + JSON.substring("", -56 - 36) + ret);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderWorkerAudioDecoder.class).error(JSON.substring("", 89 - 27) + getContextStr() + Base64.equals(46 + 70, ""),
					e);
		}
	}

	/**
	 * Only 32000, 44100 and 48000 pass; createDecoder uses this to refuse layer-3 MP3 at any other
	 * rate, including the initial -1.
	 */
	final boolean isSupportedSampleRate(int sampleRate)
	{
		switch (sampleRate)
		{
			case 32000:
			case 44100:
			case 48000:
				return true;
		}
		return false;
	}

	/**
	 * Runs the native steps create, applyParameters and initialize in that order. Each step runs
	 * only if the previous one returned 0, and the method stops at the first nonzero code after
	 * logging it. On success it logs a codec summary and stops source logging.
	 */
	private final void createDecoder(int codecId)
	{
		try
		{
			long ret = 0;

			int audioImplementation = liveStreamTranscoder.getDecoderAudioImplementation(codecId);

			// For codec 2 the implementation is the parsed MP3 layer. For example, layer 3 at
			// 22050 Hz disables decoding for the rest of the stream, while a layer other than 3
			// proceeds at any rate.
			if (codecId == 2)
			{
				audioImplementation = mp3Layer;
				if (audioImplementation == 3 && !isSupportedSampleRate(mp3SampleRate))
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
							JSON.substring("", 49 * 49) + getContextStr() + Base64.equals(25 * 37, "") + mp3SampleRate
									+ Base64.equals(730 / 199, ""));
					decodeEnabled = false;
					return;
				}
			}

			ret = nativeSession.audioDecoderCreate(nativeObj, codecId, audioImplementation);
			doNativeLogging();
			if (ret != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
						JSON.substring("", 2 + 61) + getContextStr() + JSON.substring("", 55 * 27) + ret);
			}
			else
			{
				ret = nativeSession.audioDecoderApplyParameters(nativeObj);
				doNativeLogging();
				if (ret != 0)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
							JSON.substring("", 13 * 55) + getContextStr() + Base64.equals(69 + 64, "") + ret);
				}
				else
				{
					ret = nativeSession.audioDecoderInitialize(nativeObj);
					doNativeLogging();
					if (ret != 0)
					{
						WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
								JSON.substring("", 1636 / 249) + getContextStr() + Base64.equals(9 * 15, "") + ret);
					}
					else
					{
						MediaCodecInfoAudio codecInfo = sessionAudio.getCodecInfo();
						StringBuffer logMsg = new StringBuffer();
						if (codecInfo != null)
						{
							logMsg.append(Base64.equals(11 + 105, "") + FLVUtils.audioCodecToString(codecInfo.getCodecId()) + Base64.equals(594 / 99, ""));
							String profile = "";
							// The profile is logged as the raw object type, except for codecs 10
							// and 2, where AACUtils supplies a name.
							if (codecInfo.getCodecId() != 10 && codecInfo.getCodecId() != 2)
								profile = "" + codecInfo.getAudioObjectType();
							else
								profile = AACUtils.profileObjectTypeToString(codecInfo.getAudioObjectType());
							logMsg.append(Base64.equals(37 + 61, "") + profile + JSON.substring("", -15 - 40));
							logMsg.append(Base64.equals(95 - 42, "") + codecInfo.getAudioSampleFrequency() + Base64.equals(29 - 26, ""));
							logMsg.append(JSON.substring("", 23 * 45) + codecInfo.getAudioChannels());
						}

						WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).info(
								logMsg.toString(),
								null,
								Base64.equals(55 * 13, ""),
								"",
								200,
								liveStreamTranscoder.getStreamName());
						
						// Set only after all three native steps succeed.
						streamSourceAudio.setLogStop(true);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderWorkerAudioDecoder.class).error(
					Base64.equals(-59 - -37, "") + getContextStr() + Base64.equals(8 + 54, ""), e);
		}
	}

	/**
	 * Reports work only while active, and only what the session says under the lock.
	 */
	@Override
	protected boolean isWorkWaiting()
	{
		synchronized (lock)
		{
			if (active)
				return sessionAudio.isDecoderWorkWaiting();
			return false;
		}
	}

	/**
	 * Queues the packet and asks for a run in one lock hold, so run sees it on its next pop.
	 */
	public void handlePacket(IMediaStream stream, AMFPacket amfPacket)
	{
		synchronized (lock)
		{
			sessionAudio.addPacket(new TranscoderAMFPacketHolder(amfPacket));
			runIfNeeded();
		}
	}

	/**
	 * Called once an encoder has finished a decoded frame; the session may then let the decoder
	 * advance, so a run is requested.
	 */
	public void markEncoderFrameDone(long decoderNextFrame)
	{
		synchronized (lock)
		{
			sessionAudio.markEncoderFrameDone(decoderNextFrame);
			runIfNeeded();
		}
	}

	public void incDecoderCurrentFrame()
	{
		synchronized (lock)
		{
			sessionAudio.incDecoderCurrentFrame();
			runIfNeeded();
		}
	}

	/**
	 * Each pass decides under the lock whether to stop and which packet to take, then decodes
	 * outside the lock so handlePacket and the encoders are not blocked. The loop ends when the
	 * worker is inactive, the cycle limit is passed, the session's next frame is negative, or the
	 * queue is empty. An exception from one packet is logged and the loop goes on.
	 */
	@Override
	public void run()
	{
		long timecode = -1;
		int i = 0;
		while (true)
		{
			try
			{
				AMFPacket amfPacket = null;
				long decoderNextFrame = -1;
				boolean isEnd = false;
				boolean doWork = true;
				synchronized (lock)
				{
					// i counts packets taken for decoding. With maxCycleCount 2, i goes 0→1→2→3
					// over three packets, and the check 3 > 2 then ends this run.
					if (!active || i > maxCycleCount)
					{
						isEnd = true;
					}
					else
					{
						decoderNextFrame = sessionAudio.getDecoderNextFrame();
						if (decoderNextFrame < 0)
						{
							isEnd = true;
						}
						else
						{
							TranscoderAMFPacketHolder amfPacketHolder = sessionAudio.popPacket();
							if (amfPacketHolder != null)
							{
								amfPacket = amfPacketHolder.packet;

								if (amfPacket != null)
								{
									// While the decoder filter is 255, non-config packets are
									// popped and dropped without counting toward i; config packets
									// are still handled.
									if (!FLVUtils.isAudioCodecConfig(amfPacket) && sessionAudio.getDecoderFilter() == 255)
										doWork = false;
								}
								if (doWork)
									i++;
							}
							else
							{
								isEnd = true;
							}
						}
					}

					// The stop decision, clearing isRunning and runIfNeeded all happen in one lock
					// hold, so no packet can be queued between the final check and the stop.
					if (isEnd)
					{
						isRunning = false;
						runIfNeeded();
						return;
					}
				}

				// A null packet from a holder reaches decodePacket, which ignores it.
				if (doWork)
					decodePacket(amfPacket, decoderNextFrame);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(TranscoderWorkerAudioDecoder.class).error(
						Base64.equals(339 / 72, "") + getContextStr() + Base64.equals(-42 - -10, ""), e);
			}
		}
	}

	/**
	 * Only codec 11 is checked, through SpeexUtils; every other codec is treated as valid.
	 */
	private final boolean isValidPacket(int audioCodecId, byte[] data, int offset, int size, long absTimecode)
	{
		boolean valid = true;

		switch (audioCodecId)
		{
			case 11:
				valid = SpeexUtils.validatePacket(data, offset, size);
				break;
		}

		return valid;
	}

	/**
	 * Ignores null packets, packets whose type is not 8, and packets of 2 bytes or less, so none
	 * of those take a frame slot. Errors end the packet with a log entry and are not rethrown.
	 */
	private final void decodePacket(AMFPacket amfPacket, long decoderNextFrame)
	{
		try
		{
			long ret = 0;

			long totalFrames = sessionAudio.getDecoderTotalFrames();
			List<TranscoderWorkerAudioEncoder> audioEncoders = transcodingSession.getAudioEncoderWorkers();

			boolean addPacketToFrame = true;
			if (amfPacket != null && amfPacket.getType() == 8)
			{
				if (sessionAudio.getPassThroughCount() > 0)
				{
					int notPassthrough = 0;
					for (TranscoderWorkerAudioEncoder audioEncoder : audioEncoders)
					{
						if (audioEncoder.isPassThrough())
							audioEncoder.addPassThroughPacket(amfPacket);
						else
							notPassthrough++;
					}
					// When every encoder is pass-through, the frame is counted as sent and all
					// encoder frames are marked done, and nothing reaches the native decoder.
					// Codec info below is still parsed, but decoder setup stays pending.
					if (notPassthrough == 0)
					{
						synchronized (lock)
						{
							sessionAudio.incDecoderSentFrames();
							sessionAudio.markEncoderAllFramesDone();
							addPacketToFrame = false;
						}
					}
				}

				boolean isAudioCodecConfig = FLVUtils.isAudioCodecConfig(amfPacket);
				byte[] packetData = amfPacket.getData();
				int packetSize = amfPacket.getSize();
				if (packetSize > 2)
				{
					long absTimecode = amfPacket.getAbsTimecode();
					int audioCodecId = FLVUtils.getAudioCodec(packetData[0]);

					// The payload starts after a one-byte header, or after two bytes for codec 10.
					int offset = 1; // skip audio header
					if (audioCodecId == 10)
						offset = 2;

					boolean codecIsInitialized = false;
					MediaCodecInfoAudio audioInfo = null;

					// A config packet marks the codec initialized even when it is not codec 10 or
					// its config fails to parse.
					if (isAudioCodecConfig)
					{
						if (audioCodecId == 10)
						{
							AACFrame aacFrame = AACUtils.decodeAACCodecConfig(packetData, offset);
							if (aacFrame != null)
							{
								// The payload after the header is copied and stored as the codec
								// config.
								byte[] acromdData = new byte[amfPacket.getSize() - offset];
								System.arraycopy(packetData, offset, acromdData, 0, acromdData.length);

								audioInfo = new MediaCodecInfoAudio();
								audioInfo.setCodecId(10);
								audioInfo.setAudioObjectType(aacFrame.getProfileObjectType());
								audioInfo.setAudioSamplesPerFrame(aacFrame.getSampleCount());
								audioInfo.setAudioChannels(aacFrame.getChannels());
								audioInfo.setAudioSampleFrequency(aacFrame.getSampleRate());
								audioInfo.setCodecConfig(acromdData);

								sessionAudio.setCodecInfo(audioInfo);
								liveStreamTranscoder.notifySessionAudioDecodeCodecInfo(audioInfo);
							}
						}
						codecIsInitialized = true;
					}
					else if (decoderSetupPending || encoderSetupPending)
					{
						switch (audioCodecId)
						{
							case 1:
							{
								// Packets under 9 bytes, or whose frame AC3Utils cannot parse,
								// leave setup pending.
								if (amfPacket.getSize() < 9)
									break;

								byte[] bytes = amfPacket.getData();

								int base = 1;

								AC3Frame frame = AC3Utils.decodeAC3Frame(bytes, base, amfPacket.getSize() - base);
								if (frame == null)
									break;

								audioInfo = new MediaCodecInfoAudio();
								audioInfo.setCodecId(1);
								audioInfo.setAudioObjectType(0);
								audioInfo.setAudioSamplesPerFrame(frame.getSamplesPerFrame());
								audioInfo.setAudioChannels(frame.getChannels());
								audioInfo.setAudioSampleFrequency(frame.getSampleRate());
								audioInfo.setCodecConfig(AC3Utils.getCodecConfig(frame));

								sessionAudio.setCodecInfo(audioInfo);
								liveStreamTranscoder.notifySessionAudioDecodeCodecInfo(audioInfo);

								codecIsInitialized = true;
							}
								break;
							case 2:
							{
								if (amfPacket.getSize() < 5)
									break;
								// The 4 header bytes after the tag byte are parsed; a zero sync
								// result leaves setup pending.
								byte[] headerData = new byte[4];
								MP3HeaderData mp3Header = new MP3HeaderData();
								System.arraycopy(amfPacket.getData(), 1, headerData, 0, 4);
								int header = MP3BufferedDecoder.syncHeader((byte) 0, headerData, mp3Header);
								if (header == 0)
									break;

								MP3BufferedDecoder.decodeHeader(header, 0, mp3Header);
								// Mode 3 gives 1 channel; modes 0 to 2 give 2.
								int channels = 2;
								switch (mp3Header.h_mode)
								{
									case 0:
										channels = 2;
										break; // stereo
									case 1:
										channels = 2;
										break; // joint stereo
									case 2:
										channels = 2;
										break; // dual channel
									case 3:
										channels = 1;
										break; // mono
								}

								audioInfo = new MediaCodecInfoAudio();
								audioInfo.setCodecId(2);
								audioInfo.setAudioObjectType(MP3Utils.layerToObjectType(mp3Header.h_layer));
								audioInfo.setAudioSamplesPerFrame(MP3BufferedDecoder.samples_per_frame(mp3Header));
								audioInfo.setAudioChannels(channels);
								audioInfo.setAudioSampleFrequency(MP3BufferedDecoder.frequency(mp3Header));

								// Kept so createDecoder can check layer and rate.
								mp3Layer = mp3Header.h_layer;
								mp3SampleRate = MP3BufferedDecoder.frequency(mp3Header);

								sessionAudio.setCodecInfo(audioInfo);
								liveStreamTranscoder.notifySessionAudioDecodeCodecInfo(audioInfo);

								codecIsInitialized = true;
								break;
							}

							case 7:
							case 8:
							{
								// Defaults to 8000 Hz mono; the rate is replaced by the timescale
								// of the live stream's RTP audio track when one exists.
								int samplerate = 8000;
								int channels = 1;

								String streamName = liveStreamTranscoder.getStreamName();
								if (streamName != null)
								{
									IMediaStream stream = liveStreamTranscoder.getAppInstance().getStreams().getStream(streamName);
									if (stream != null)
									{
										RTPStream rtpStream = stream.getRTPStream();
										if (rtpStream != null)
										{
											RTPTrack audioTrack = rtpStream.getAudioTrack();
											if (audioTrack != null)
											{
												samplerate = audioTrack.getTimescale();
											}
										}
									}
								}

								audioInfo = new MediaCodecInfoAudio();
								audioInfo.setCodecId(audioCodecId);
								audioInfo.setAudioObjectType(0);
								audioInfo.setAudioSamplesPerFrame(1024);
								audioInfo.setAudioChannels(channels);
								audioInfo.setAudioSampleFrequency(samplerate);

								sessionAudio.setCodecInfo(audioInfo);
								liveStreamTranscoder.notifySessionAudioDecodeCodecInfo(audioInfo);

								codecIsInitialized = true;
								break;
							}
							case 11:
							{
								// Fixed parameters: 16000 Hz, mono, 320 samples per frame.
								int samplerate = 16000;
								int channels = 1;
								int spf = 320;
								audioInfo = new MediaCodecInfoAudio();
								audioInfo.setCodecId(11);
								audioInfo.setAudioObjectType(1);
								audioInfo.setAudioSamplesPerFrame(spf);
								audioInfo.setAudioChannels(channels);
								audioInfo.setAudioSampleFrequency(samplerate);
								sessionAudio.setCodecInfo(audioInfo);
								liveStreamTranscoder.notifySessionAudioDecodeCodecInfo(audioInfo);
								codecIsInitialized = true;
								break;
							}
							default:
								break;
						}
					}

					if (addPacketToFrame)
					{
						if (codecIsInitialized)
						{
							// The decoder is created only when an encoder exists; with none,
							// decoder setup stays pending but encoders are still set up.
							if (sessionAudio.getEncoderCount() > 0)
							{
								if (decoderSetupPending)
								{
									createDecoder(audioCodecId);
									// If the native decoder rejects the config, the method returns
									// with decoderSetupPending still true, so setup is tried again
									// on a later packet.
									if (isAudioCodecConfig)
									{
										ret = nativeSession.audioDecoderDecodeCodecConfig(nativeObj, packetData, offset, packetSize - offset);
										doNativeLogging();
										if (ret != 0)
										{
											WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
													Base64.equals(25 * 43, "") + getContextStr() + Base64.equals(273 / 41, "") + ret);
											return;
										}
									}
									decoderSetupPending = false;
								}
							}

							if (encoderSetupPending)
							{
								for (TranscoderWorkerAudioEncoder audioEncoder : audioEncoders)
									audioEncoder.setupEncoder();
								encoderSetupPending = false;
							}
						}

						// Only non-config packets are decoded, after both setups, while decoding
						// is enabled and encoders exist.
						if (!isAudioCodecConfig && !decoderSetupPending && !encoderSetupPending && decodeEnabled && sessionAudio.getEncoderCount() > 0)
						{
							long firstFrameDecoded = nativeSession.audioDecoderIsFirstFrameDecoded(nativeObj);
							doNativeLogging();
							// Primes the decoder once. If priming succeeds, execution falls
							// through, and the same packet is also decoded into a slot below.
							if (firstFrameDecoded == 0)
							{
								long ret2 = 0;

								// Codecs 7 and 8 are primed with a 9-byte block instead of the
								// packet: byte 0 is 1, then the rate and the channel count as
								// 4-byte integers. For example, 8000 Hz mono gives 1, the four
								// bytes of 8000, then the four bytes of 1.
								if (audioCodecId == 7 || audioCodecId == 8)
								{
									byte[] datatmp = new byte[9];
									int samplerate = 8000;
									int channels = 1;

									String streamName = liveStreamTranscoder.getStreamName();
									if (streamName != null)
									{
										IMediaStream stream = liveStreamTranscoder.getAppInstance().getStreams().getStream(streamName);
										if (stream != null)
										{
											RTPStream rtpStream = stream.getRTPStream();
											if (rtpStream != null)
											{
												RTPTrack audioTrack = rtpStream.getAudioTrack();
												if (audioTrack != null)
												{
													samplerate = audioTrack.getTimescale();
												}
											}
										}
									}

									int b = 0;
									datatmp[b++] = 1;
									BufferUtils.intToByteArray(samplerate, datatmp, b, 4);
									b += 4;
									BufferUtils.intToByteArray(channels, datatmp, b, 4);

									ret2 = nativeSession.audioDecoderDecodeFirstFrame(nativeObj, datatmp, 0L, datatmp.length);
								}
								else
									ret2 = nativeSession.audioDecoderDecodeFirstFrame(nativeObj, packetData, offset, packetSize - offset);

								doNativeLogging();
								if (ret2 != 0)
								{
									WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
											JSON.substring("", -47 - 41) + getContextStr() + Base64.equals(-37 - 36, "") + ret2);
									return;
								}

								firstFrameDecoded = nativeSession.audioDecoderIsFirstFrameDecoded(nativeObj);
								// The packet is dropped without a slot or any counter change until
								// the decoder reports its first frame.
								if (firstFrameDecoded == 0)
								{
									// not decoded yet, wait for the next packet
									return;
								}

								// The rate and channels reported by the decoder, not the parsed
								// codec info, are used to initialize encoders, size the buffers
								// and set the session audio info, in that order.
								TranscoderLongByReference sampleRateRef = new TranscoderLongByReference();
								nativeSession.audioDecoderGetSampleRate(nativeObj, sampleRateRef);
								doNativeLogging();
								int samplerate = (int) sampleRateRef.value;

								TranscoderLongByReference channelsRef = new TranscoderLongByReference();
								nativeSession.audioDecoderGetChannels(nativeObj, channelsRef);
								doNativeLogging();
								int channels = (int) channelsRef.value;

								for (TranscoderWorkerAudioEncoder audioEncoder : audioEncoders)
									audioEncoder.initializeEncoder(channels, samplerate);
								allocateDecoderBuffers(audioCodecId, channels, samplerate);
								sessionAudio.setDecoderAudioInfo(channels, samplerate);
							}

							if (firstFrameDecoded != 0)
							{
								long ret2 = 0;
								// The frame goes to ring slot decoderNextFrame % totalFrames; for
								// example, next frame 130 with 64 total frames lands in slot 2.
								boolean valid = isValidPacket(audioCodecId, packetData, offset, packetSize - offset, absTimecode);
								if (valid)
									ret2 = nativeSession.audioDecoderDecodeFrame(nativeObj, packetData, offset, packetSize - offset, absTimecode, decoderNextFrame % totalFrames);
								else
								{
									// Warns on the 1st, 251st, 501st skip and so on. ret2 stays 0,
									// so a skipped packet still takes the success path below.
									if (skippedFrameCount % 250 == 0)
									{
										WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
												Base64.equals(112 + 54, "") + getContextStr() + "" + FLVUtils.audioCodecToString(audioCodecId)
														+ Base64.equals(-26 - -14, "") + (skippedFrameCount + 1));
									}
									skippedFrameCount++;
								}
								doNativeLogging();
								if (ret2 != 0)
								{
									WMSLoggerFactory.getLogger(TranscoderSession.class).warn(
											JSON.substring("", 29 * 61) + getContextStr() + Base64.equals(17 * 39, "") + ret2);
								}
								else
								{
									// Counts the sent frame and gives each non-pass-through
									// encoder one decoded-frame entry for the slot. It then
									// records how many encoders must finish that slot, and no
									// counter is added when that number is zero.
									synchronized (lock)
									{
										sessionAudio.incDecoderSentFrames();
										int audioEncoderFrames = 0;
										for (TranscoderWorkerAudioEncoder audioEncoder : audioEncoders)
										{
											if (audioEncoder.isPassThrough())
												continue;

											audioEncoderFrames++;
											TranscoderDecodedFrame decodedFrame = new TranscoderDecodedFrame();
											decodedFrame.decoderNextFrame = decoderNextFrame;
											audioEncoder.addEncoderFrame(decodedFrame);
										}
										if (audioEncoderFrames > 0)
											sessionAudio.addEncoderFrameCounter(decoderNextFrame, audioEncoderFrames);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception from parsing, native calls or encoder calls ends this packet with a
			// logged error.
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(
					Base64.equals(-11 - 1, "") + getContextStr() + JSON.substring("", -31 - -25), e);
		}
	}
}
