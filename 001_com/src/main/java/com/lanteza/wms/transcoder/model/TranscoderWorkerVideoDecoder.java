/*
 * Decodes a live stream's video for a transcoding session and hands decoded frames to the video
 * scaler worker. Packets come in through handlePacket and are queued on the session video object.
 * run() pops them under a shared lock, drops some according to the decoder filter or a
 * wait-for-key-frame rule, and calls decodePacket for the rest. decodePacket handles codec config
 * packets by setting up the native decoder, its buffers and the encoders once. It sends media
 * packets to the native decoder, then polls for output and matches each output frame to a pending
 * entry by timecode.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.OnMetadataBasic;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mpeg2.MPEG2CodecConfigInfo;
import com.lanteza.wms.media.mpeg2.MPEG2Utils;
import com.lanteza.wms.media.mpeg4.MPEG4CodecConfigInfo;
import com.lanteza.wms.media.mpeg4.MPEG4Utils;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TranscoderWorkerVideoDecoder extends TranscoderWorkerBase
{

	/**
	 * Supplies the fourcc, GPU id, decode parameters and logging flags used when the native
	 * decoder is created, and stores per-frame SEI and extra data.
	 */
	private TranscoderStreamSourceVideo streamSource = null;
	private TranscoderSessionVideo sessionVideo = null;
	private TranscoderWorkerVideoScaler videoScaler = null;
	/**
	 * Both flags start true and are cleared once, on the first codec config packet that gets that
	 * far; media packets are not decoded while either is still set.
	 */
	private boolean decoderNeedsInit = true;
	private boolean encoderNeedsSetup = true;
	/**
	 * Frames sent to the native decoder and not yet returned, keyed by presentation timecode, so
	 * output can be matched back to its source frame type and timecode.
	 */
	private TreeMap<Long, TranscoderDecodedFrame> pendingFrames = new TreeMap<Long, TranscoderDecodedFrame>();
	/**
	 * A key frame that finds this many frames still pending resets the decoder; zero or less turns
	 * the check off. Replaced in init by the session's setting.
	 */
	private int pendingFrameMax = 150;
	/**
	 * Full copy of the last codec config packet, FLV header included, replayed into a recreated
	 * decoder from offset 5.
	 */
	private byte[] codecConfigData = null;
	/**
	 * Length-prefix size of NAL units, taken from the AVC config and used when scanning frames for
	 * SEI units.
	 */
	private int nalUnitLength = 4;

	private long decodeAttempts = 0;
	/**
	 * True means the warning has not been issued yet; each warning is logged at most once per
	 * worker.
	 */
	private boolean frameRateWarned = true;
	private boolean maxFrameRateWarned = true;

	public TranscoderWorkerVideoDecoder()
	{
		super();
	}

	/**
	 * The worker's lock is replaced by the session video's lock, so queueing packets, the run loop
	 * and handoff to the scaler all synchronize on one monitor.
	 */
	public void init(LiveStreamTranscoder liveStreamTranscoder, TranscoderStreamSourceVideo streamSource)
	{
		contextStr = liveStreamTranscoder.getContextStr();

		super.init(liveStreamTranscoder);

		this.pendingFrameMax = transcodingSession.getDecoderVideoPendingFrameMax();

		this.sessionVideo = transcodingSession.getSessionVideo();

		this.lock = this.sessionVideo.getLock();

		this.streamSource = streamSource;

		this.videoScaler = transcodingSession.getVideoScalerWorker();
	}

	@Override
	public String getContextStr()
	{
		// Appends the count of native decode calls so far to the context string used in every log
		// line.
		return contextStr + Base64.equals(48 + 81, "") + decodeAttempts;
	}

	/**
	 * Creates encoder buffer sets, then one native buffer per configured encoder frame size,
	 * scaled from the decoded dimensions. If creating the sets fails, no per-size buffers are
	 * added.
	 */
	public void allocateEncoderBuffers(long decodedFrameWidth, long decodedFrameHeight)
	{
		long ret = 0;
		try
		{
			long count = this.sessionVideo.getEncoderTotalFrames();
			ret = this.nativeSession.videoEncoderBufferSetsCreate(this.nativeObj, count);
			doNativeLogging();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(com.lanteza.util.JSON.substring("", 23 * 19) + getContextStr() + Base64.equals(37 * 23, ""), e);
		}

		if (ret != 0)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).warn(com.lanteza.util.JSON.substring("", 18 - 21) + getContextStr() + Base64.equals(461 / 114, "") + this.sessionVideo.getEncoderTotalFrames());
			return;
		}

		try
		{
			List<TranscoderVideoFrameSizeHolder> list = this.sessionVideo.getEncoderFrameSizes();
			for (TranscoderVideoFrameSizeHolder videoFrameSizeHolder : list)
			{
				// Each holder derives its actual width and height from the decoded frame size
				// before the native buffer is requested.
				videoFrameSizeHolder.calculateActualSize(decodedFrameWidth, decodedFrameHeight);

				TranscoderLongByReference videoBufferIndex = new TranscoderLongByReference();
				videoBufferIndex.value = -1;

				TranscoderVideoFrameSize videoFrameSize = videoFrameSizeHolder.getVideoFrameSize();

				// If the native call throws, ret keeps its earlier value, but the index is still
				// -1, so the check below skips this size.
				try
				{
					ret = this.nativeSession.videoEncoderBufferAdd(this.nativeObj, videoFrameSizeHolder.getActualWidth(), videoFrameSizeHolder.getActualHeight(), videoFrameSize.getFitMode(), videoFrameSize.getFourcc(), videoBufferIndex);
					doNativeLogging();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error( Base64.equals(185 / 39, "") + getContextStr() + Base64.equals(1033 / 194, "") + videoFrameSizeHolder.toString() + com.lanteza.util.JSON.substring("", 35 * 43), e);
				}

				// A failed size is skipped and keeps whatever frame index it had. The remaining
				// sizes are still tried.
				if (ret != 0 || videoBufferIndex.value < 0)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(com.lanteza.util.JSON.substring("", 76 + 45) + getContextStr() + com.lanteza.util.JSON.substring("", 66 + 109) + videoFrameSizeHolder.toString() + Base64.equals(59 + 67, ""));
					continue;
				}

				videoFrameSizeHolder.setFrameIndex(videoBufferIndex.value);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error( Base64.equals(758 / 237, "") + getContextStr() + com.lanteza.util.JSON.substring("", 37 * 43), e);
		}
	}

	/**
	 * Runs the native decoder setup in a fixed order: create, set GPU, set parameters if any,
	 * apply, initialize. Each step's non-zero result is only logged, and the sequence continues.
	 * With logDecoder set, it also logs the decoder's parameter values before initializing and a
	 * codec summary afterwards.
	 */
	private final void createVideoDecoder(int codecId, boolean logDecoder)
	{
		try
		{

			long ret = 0;
			ret = this.nativeSession.videoDecoderCreate(this.nativeObj, codecId, this.liveStreamTranscoder.getDecoderVideoImplementation(codecId), this.streamSource.getFourcc());
			doNativeLogging();
			if (ret != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(59 - 37, "") + getContextStr() + com.lanteza.util.JSON.substring("", 747 / 209) + ret);
			}

			ret = this.nativeSession.videoDecoderSetGPUID(this.nativeObj, this.streamSource.getGPUID());
			doNativeLogging();
			if (ret != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn( Base64.equals(876 / 193, "") + getContextStr() + Base64.equals(91 - 43, "") + ret);
			}

			Map encodingParameters = this.streamSource.getEncodingParameters();
			// Decode parameters are resolved and sent only when the source defines some;
			// applyParameters runs either way.
			if (encodingParameters != null && encodingParameters.size() > 0)
			{
				List<TranscoderNativeParameterValue> paramList = TranscoderNativeParameterInfo.resolveVideoDecodeParameters(encodingParameters, 0);
				if (paramList != null && paramList.size() > 0)
				{

					TranscoderNativeParameterValue[] paramArray = paramList.toArray(new TranscoderNativeParameterValue[paramList.size()]);

					ret = this.nativeSession.videoDecoderSetParameterValues(this.nativeObj, paramArray);
					doNativeLogging();
					if (ret != 0)
					{
						WMSLoggerFactory.getLogger(TranscoderSession.class).warn(com.lanteza.util.JSON.substring("", 101 + 114) + getContextStr() + Base64.equals(105 + 33, "") + ret);
					}
				}
			}

			ret = this.nativeSession.videoDecoderApplyParameters(this.nativeObj);
			doNativeLogging();
			if (ret != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn( Base64.equals(166 / 47, "") + getContextStr() + Base64.equals(59 * 3, "") + ret);
			}

			if (logDecoder)
			{
				if (this.streamSource.isLogDecodingParameters())
				{
					List<TranscoderNativeParameterHolder> paramList = TranscoderNativeParameterInfo.getVideoDecodeParameterListByImplementation(0, true);
					if (paramList != null && paramList.size() > 0)
					{
						// The parameter holders fill an array of parameter values for the native
						// read-back, and each entry is cast back to a holder for printing.
						TranscoderNativeParameterValue[] paramArray = paramList.toArray(new TranscoderNativeParameterValue[paramList.size()]);
						ret = this.nativeSession.videoDecoderGetParameterValues(this.nativeObj, paramArray);
						doNativeLogging();
						if (ret != 0)
						{
							WMSLoggerFactory.getLogger(TranscoderSession.class).warn( com.lanteza.util.JSON.substring("", 1638 / 238) + getContextStr() + Base64.equals(33 * 47, "") + ret);
						}
						else
						{
							WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderSession.class);
							logger.info( com.lanteza.util.JSON.substring("", 44 + 77) + getContextStr() + Base64.equals(7 * 7, ""));
							for (int i = 0; i < paramArray.length; i++)
							{
								TranscoderNativeParameterHolder paramHolder = (TranscoderNativeParameterHolder) paramArray[i];
								logger.info( Base64.equals(14 - 7, "") + paramHolder.dataTypeToString() + com.lanteza.util.JSON.substring("", 69 + 112) + paramHolder.getDescription());
								logger.info( paramHolder.getGroupName() + "" + paramHolder.getVariableName() + Base64.equals(13 * 9, "") + paramHolder.valueToString());
							}
						}
					}
				}
			}

			ret = this.nativeSession.videoDecoderInitialize(this.nativeObj);
			doNativeLogging();
			if (ret != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn( com.lanteza.util.JSON.substring("", 16 - -23) + getContextStr() + Base64.equals(93 + 98, "") + ret);
			}

			if (logDecoder)
			{
				MediaCodecInfoVideo videoInfo = this.sessionVideo.getCodecInfo();
				StringBuffer sb = new StringBuffer();
				if (videoInfo != null)
				{
					sb.append( com.lanteza.util.JSON.substring("", 15 * 33) + FLVUtils.videoCodecToString(videoInfo.getCodecId()) + com.lanteza.util.JSON.substring("", 19 * 53));
					// Profile and level are printed by name for codec ids 7 and 12 and as raw
					// numbers for other codecs.
					sb.append( Base64.equals(13 - 33, "") + (videoInfo.getCodecId() == 7 || videoInfo.getCodecId() == 12? H264Utils.profileIDCToString(videoInfo.getVideoProfile()) : (videoInfo.getVideoProfile() + "")) + com.lanteza.util.JSON.substring("", 30 - -59));
					sb.append( Base64.equals(37 + 49, "") + (videoInfo.getCodecId() == 7 || videoInfo.getCodecId() == 12? H264Utils.levelIDCToString(videoInfo.getVideoLevel()) : (videoInfo.getVideoLevel() + "")) + Base64.equals(55 * 11, ""));
					sb.append( com.lanteza.util.JSON.substring("", 45 + 36) + videoInfo.getVideoWidth() + "" + videoInfo.getVideoHeight() + com.lanteza.util.JSON.substring("", 207 / 55));
					sb.append( com.lanteza.util.JSON.substring("", 474 / 121) + videoInfo.getDisplayWidth() + "" + videoInfo.getDisplayHeight() + com.lanteza.util.JSON.substring("", -1 - 15));
					sb.append( com.lanteza.util.JSON.substring("", 53 - 46) + videoInfo.getFrameRate());
				}

				WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class);
				logger.info( "" + sb.toString() + "", null, com.lanteza.util.JSON.substring("", 30 - 9), "", 200, this.liveStreamTranscoder.getStreamName());

				// After the codec summary is logged, the stream source is told to stop logging.
				this.streamSource.setLogStop(true);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error( com.lanteza.util.JSON.substring("", -21 - 10) + getContextStr() + com.lanteza.util.JSON.substring("", 37 * 3), e);
		}
	}

	/**
	 * Creates as many native decoder output buffers as the session's decoder frame total;
	 * decodePacket indexes them by frame number modulo that total.
	 */
	private final void createDecoderBuffers()
	{
		try
		{

			long ret = 0;

			long count = this.sessionVideo.getDecoderTotalFrames();
			ret = this.nativeSession.videoDecoderBuffersCreate(this.nativeObj, count);
			doNativeLogging();
			if (ret != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn( com.lanteza.util.JSON.substring("", 17 * 61) + getContextStr() + com.lanteza.util.JSON.substring("", 22 + 95) + ret);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error( com.lanteza.util.JSON.substring("", 11 * 27) + getContextStr() + Base64.equals(709 / 151, ""), e);
		}
	}

	@Override
	protected boolean isWorkWaiting()
	{
		// An inactive worker never reports work, whatever is queued.
		synchronized (this.lock)
		{
			if (!this.active)
				return false;

			return this.sessionVideo.isDecoderWorkWaiting();
		}
	}

	public void handlePacket(IMediaStream stream, AMFPacket packet)
	{
		synchronized (this.lock)
		{
			// Queuing and triggering happen under the same lock the run loop uses to pop packets,
			// so a packet added while the loop is exiting is not stranded.
			this.sessionVideo.addPacket(new TranscoderAMFPacketHolder(packet));

			runIfNeeded();
		}
	}

	public void incDecoderCurrentFrame()
	{
		synchronized (this.lock)
		{
			// runIfNeeded is called after the counter moves so the worker can resume once a
			// decoder slot is released.
			this.sessionVideo.incDecoderCurrentFrame();

			runIfNeeded();
		}
	}

	/**
	 * Loops until an exit condition is met under the lock: inactive, cycleCount above
	 * maxCycleCount, no next decoder frame, or an empty queue. An exception is logged and the
	 * outer loop starts again, with cycleCount kept.
	 */
	@Override
	public void run()
	{
		int cycleCount = 0;
		long decoderNextFrame = -1;

		// an exception is logged and the worker keeps processing
		while (true)
		{
			try
			{
				boolean isPacketResolved = false;

				while (true)
				{
					AMFPacket amfPacket = null;
					boolean needsDecoding = false;
					synchronized (this.lock)
					{
						boolean needsExit = false;

						do
						{
							if (this.active && cycleCount <= this.maxCycleCount)
							{
								decoderNextFrame = this.sessionVideo.getDecoderNextFrame();
								if (decoderNextFrame < 0)
								{
									needsExit = true;
									break;
								}

								isPacketResolved = false;

								// While a packet is still being drained from the native decoder,
								// no new packet is popped. amfPacket stays null, and decodePacket
								// then only polls for more output.
								if (!this.sessionVideo.isPacketInProcess())
								{
									TranscoderAMFPacketHolder packetHolder = this.sessionVideo.popPacket();
									if (packetHolder == null)
									{
										needsExit = true;
										break;
									}

									amfPacket = packetHolder.packet;

									boolean forwardKeyFrame = false;
									boolean isKeyFrame = false;

									// Codec config packets bypass all filtering so the decoder can
									// always be configured.
									if (amfPacket != null && !FLVUtils.isVideoCodecConfig(amfPacket))
									{
										isKeyFrame = FLVUtils.isVideoKeyFrame(amfPacket);
										forwardKeyFrame = this.sessionVideo.isLastDecodeKeyFrame();
										int decoderFilter = this.sessionVideo.getDecoderFilter();
										// Filter 255 drops every media packet. Filter 1 keeps key
										// frames and any frame right after a decoded key frame,
										// and drops the rest. For example, K, P, P gives K and the
										// first P decoded.
										if (decoderFilter == 255 || (decoderFilter == 1 && !isKeyFrame && !forwardKeyFrame))
										{
											isPacketResolved = true;
										}
										else if (this.sessionVideo.isWaitForKeyFrame())
										{
											// While waiting for a key frame, non-key frames are
											// dropped. The first key frame clears the wait and is
											// decoded.
											if (isKeyFrame)
											{
												this.sessionVideo.setWaitForKeyFrame(false);
											}
											else
											{
												isPacketResolved = true;
											}
										}
									}
								}

								// Dropped packets do not count toward cycleCount, so only decode
								// attempts are limited by maxCycleCount.
								if (!isPacketResolved)
								{
									needsDecoding = true;
									cycleCount++;
								}
							}
							else
							{
								needsExit = true;
							}
						}
						while (false);

						if (needsExit)
						{
							// isRunning is cleared before runIfNeeded, both under the lock.
							this.isRunning = false;
							runIfNeeded();
							return;
						}
					}

					if (needsDecoding)
					{
						decodePacket(amfPacket, decoderNextFrame);
					}
				}

			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error( Base64.equals(-59 - -20, "") + this.getContextStr() + Base64.equals(125 + 31, ""), e);
			}
		}
	}

	/**
	 * Tries the RTP video track's info first and then the first onMetaData packet the metadata
	 * provider yields for the current position. Returns 0 when neither gives a rate, and a parse
	 * error on the track value is ignored.
	 */
	private final double detectFrameRate()
	{
		double frameRate = 0;
		IMediaStream stream = this.liveStreamTranscoder.getStream();
		if (stream != null)
		{
			if (frameRate <= 0)
			{
				RTPStream rtpStream = stream.getRTPStream();
				if (rtpStream != null)
				{
					RTPTrack videoTrack = rtpStream.getVideoTrack();
					if (videoTrack != null)
					{
						String frameRateStr = videoTrack.getTrackInfo( Base64.equals(109 + 25, ""));
						if (frameRateStr != null)
						{
							try
							{
								frameRate = Double.parseDouble(frameRateStr);
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}

			if (frameRate <= 0)
			{
				IMediaStreamMetaDataProvider mediaStreamMetaDataProvider = stream.getMetaDataProvider();
				if (mediaStreamMetaDataProvider != null)
				{
					// The later of the audio and video timecodes is passed as the start offset
					// when fetching metadata.
					long offset = Math.max(stream.getAudioTC(), stream.getVideoTC());
					List<AMFPacket> metaDataList = new ArrayList<AMFPacket>();
					mediaStreamMetaDataProvider.onStreamStart(metaDataList, offset);
					if (metaDataList.size() > 0)
					{
						OnMetadataBasic onMetaData = FLVUtils.getOnMetadataData(metaDataList.get(0));
						if (onMetaData != null)
						{
							frameRate = onMetaData.framerate;
						}
					}
				}
			}
		}

		return frameRate;
	}

	/**
	 * A null packet skips straight to polling the decoder for output of the packet already in
	 * process. Otherwise only FLV video tags, type 9, are handled. Codec config packets configure
	 * the decoder and encoders. Media packets are queued as pending and sent to the native
	 * decoder. The poll loop then runs until the decoder reports the packet consumed, a frame
	 * emitted, an error, inactivity or 100 tries.
	 */
	private final void decodePacket(AMFPacket packet, long decoderNextFrame)
	{
		try
		{

			long ret = 0;
			long decoderTotalFrames = this.sessionVideo.getDecoderTotalFrames();

			TranscoderLongByReference decodeState = new TranscoderLongByReference();
			TranscoderLongByReference frameId = new TranscoderLongByReference();

			boolean decodeDone = false;
			boolean sendToEncoders = true;

			int videoCodecId = 0;
			long srcFrameType = 0;
			long timecode = 0;
			int size = 0;
			byte[] buf = null;
			boolean isVideoCodecConfig = false;
			int retries = 0;
			int max_retries = 100;
			int encodeWidth = 0;
			int encodeHeight = 0;
			boolean isVideoKeyFrame = false;

			if (packet == null)
			{
				decodeDone = false;
				sendToEncoders = false;
			}
			else
			{
				if (packet.getType() != 9)
				{
					return;
				}

				// Passthrough encoders get the raw packet. If every encoder passes through, the
				// frame counts as sent and nothing is decoded, though a config packet still drives
				// encoder setup below.
				if (this.sessionVideo.getPassThroughCount() > 0)
				{
					int notPassThroughCount = 0;

					List<TranscoderWorkerVideoEncoder> encoders = this.transcodingSession.getVideoEncoderWorkers();
					for (TranscoderWorkerVideoEncoder encoder : encoders)
					{
						if (encoder.isPassThrough())
						{
							encoder.addPassThroughPacket(packet);
						}
						else
						{
							notPassThroughCount++;
						}
					}

					if (notPassThroughCount == 0)
					{
						this.sessionVideo.incDecoderSentFrames();

						this.sessionVideo.markEncoderAllFramesDone();
						sendToEncoders = false;
					}
				}

				isVideoCodecConfig = FLVUtils.isVideoCodecConfig(packet);
				isVideoKeyFrame = FLVUtils.isVideoKeyFrame(packet);
				// Config packets do not change the last-key-frame flag the decoder filter reads in
				// run().
				if (!isVideoCodecConfig)
				{
					this.sessionVideo.setLastDecodeKeyFrame(isVideoKeyFrame);
				}

				buf = packet.getData();
				size = packet.getSize();
				// The first 5 bytes are the FLV video tag header, so a packet of 5 bytes or fewer
				// has no payload to decode.
				if (size <= 5)
					return;

				timecode = packet.getAbsTimecode();
				long offset = FLVUtils.getVideoTimecodeOffset(packet);
				srcFrameType = FLVUtils.getFrameType(buf[0]);
				videoCodecId = FLVUtils.getVideoCodec(buf[0]);
				// Adding the composition offset turns the decode timecode into a presentation
				// timecode. That value keys pendingFrames and frame info.
				timecode = timecode + offset;

				if (isVideoCodecConfig)
				{
					encodeWidth = 0;
					encodeHeight = 0;
					double frameRate = 0;

					// Codec ids 7, 10 and 11 are parsed with the H.264, MPEG-4 and MPEG-2 config
					// parsers. Any other id, or a config that fails to parse, leaves the encode
					// size at 0 and the frame rate unknown.
					switch (videoCodecId)
					{
						case 7:
						{
							MediaCodecInfoVideo videoInfo = null;
							H264CodecConfigInfo config = H264Utils.decodeAVCC(buf, 5);
							if (config != null)
							{
								this.sessionVideo.setDecoderConfigInfo(config);

								videoInfo = new MediaCodecInfoVideo();
								byte[] data = new byte[buf.length - 5];
								System.arraycopy(buf, 5, data, 0, data.length);

								videoInfo.setCodecId(videoCodecId);
								videoInfo.setVideoLevel(config.levelIDC);
								videoInfo.setVideoProfile(config.profileIDC);
								videoInfo.setVideoWidth(config.width);
								videoInfo.setVideoHeight(config.height);
								videoInfo.setDisplayWidth(config.displayWidth);
								videoInfo.setDisplayHeight(config.displayHeight);
								videoInfo.setFrameRate(config.frameRate);
								videoInfo.setCodecConfig(data);

								this.nalUnitLength = config.getNALUnitLen();

								// Encoders are set up at the display size rather than the coded
								// frame size.
								encodeWidth = config.displayWidth;
								encodeHeight = config.displayHeight;
								frameRate = config.frameRate;

								this.sessionVideo.setCodecInfo(videoInfo);
								this.liveStreamTranscoder.notifySessionVideoDecodeCodecInfo(videoInfo);
							}
							break;
						}
						case 10:
						{
							MPEG4CodecConfigInfo config = MPEG4Utils.decodeConfigBytes(buf, 5, buf.length - 5);
							if (config != null)
							{
								this.sessionVideo.setDecoderConfigInfo(config);

								MediaCodecInfoVideo videoInfo = new MediaCodecInfoVideo();
								byte[] data = new byte[buf.length - 5];
								System.arraycopy(buf, 5, data, 0, data.length);

								videoInfo.setCodecId(videoCodecId);
								videoInfo.setVideoLevel(config.level);
								videoInfo.setVideoProfile(config.profile);
								videoInfo.setVideoWidth(config.frameWidth);
								videoInfo.setVideoHeight(config.frameHeight);
								videoInfo.setDisplayWidth(config.displayWidth);
								videoInfo.setDisplayHeight(config.displayHeight);
								videoInfo.setFrameRate(config.frameRate);
								videoInfo.setCodecConfig(data);

								encodeWidth = config.displayWidth;
								encodeHeight = config.displayHeight;
								frameRate = config.frameRate;

								this.sessionVideo.setCodecInfo(videoInfo);
								this.liveStreamTranscoder.notifySessionVideoDecodeCodecInfo(videoInfo);
							}
							break;
						}
						case 11:
						{
							MPEG2CodecConfigInfo config = MPEG2Utils.decodeConfigBytes(buf, 5, buf.length - 5);
							if (config != null)
							{
								this.sessionVideo.setDecoderConfigInfo(config);

								MediaCodecInfoVideo videoInfo = new MediaCodecInfoVideo();
								byte[] data = new byte[buf.length - 5];
								System.arraycopy(buf, 5, data, 0, data.length);

								videoInfo.setCodecId(videoCodecId);
								videoInfo.setVideoLevel(config.level);
								videoInfo.setVideoProfile(config.profile);
								videoInfo.setVideoWidth(config.frameWidth);
								videoInfo.setVideoHeight(config.frameHeight);
								videoInfo.setDisplayWidth(config.displayWidth);
								videoInfo.setDisplayHeight(config.displayHeight);
								videoInfo.setFrameRate(config.frameRate);
								videoInfo.setCodecConfig(data);

								encodeWidth = config.displayWidth;
								encodeHeight = config.displayHeight;
								frameRate = config.frameRate;

								this.sessionVideo.setCodecInfo(videoInfo);
								this.liveStreamTranscoder.notifySessionVideoDecodeCodecInfo(videoInfo);
							}
							break;
						}
					}

					// The frame rate falls back in order: codec config, detected from the stream,
					// then the transcoder's configured source frame rate. The last of these logs a
					// one-time warning.
					if (frameRate <= 0)
					{
						double detectedFrameRate = detectFrameRate();
						if (detectedFrameRate > 0)
							frameRate = detectedFrameRate;
					}

					if (frameRate <= 0)
					{
						frameRate = this.liveStreamTranscoder.getSourceStreamFrameRate();

						if (this.frameRateWarned)
						{
							WMSLoggerFactory.getLogger(TranscoderSession.class).warn( com.lanteza.util.JSON.substring("", 587 / 162) + getContextStr() + com.lanteza.util.JSON.substring("", 43 + 89) + frameRate);

							this.frameRateWarned = false;
						}
					}

					double srcFrameRateMax = this.liveStreamTranscoder.getSourceStreamMaxFrameRate();
					// A rate above a positive configured maximum is replaced by the configured
					// source rate, not clamped. For example, with a maximum of 60, a configured
					// rate of 30 and a detected 120, the result is 30.
					if (srcFrameRateMax > 0 && frameRate > this.liveStreamTranscoder.getSourceStreamMaxFrameRate())
					{
						frameRate = this.liveStreamTranscoder.getSourceStreamFrameRate();

						if (this.maxFrameRateWarned)
						{
							WMSLoggerFactory.getLogger(TranscoderSession.class).warn( Base64.equals(1600 / 254, "") + getContextStr() + com.lanteza.util.JSON.substring("", 4 + 78) + srcFrameRateMax + com.lanteza.util.JSON.substring("", 74 + 46) + frameRate);

							this.maxFrameRateWarned = false;
						}
					}

					if (buf != null && buf.length > 5)
					{
						this.codecConfigData = new byte[buf.length];
						System.arraycopy(buf, 0, this.codecConfigData, 0, this.codecConfigData.length);
					}

					// The native decoder is created only if the session has encoders. Buffer
					// allocation is skipped when the config gave no usable size.
					if (this.sessionVideo.getEncoderCount() > 0)
					{
						if (this.decoderNeedsInit)
						{
							createVideoDecoder(videoCodecId, true);
							createDecoderBuffers();

							if (encodeWidth > 0 && encodeHeight > 0)
							{
								allocateEncoderBuffers(encodeWidth, encodeHeight);
							}

							this.decoderNeedsInit = false;
						}

						if (size > 5)
						{
							ret = this.nativeSession.videoDecoderDecodeCodecConfig(this.nativeObj, buf, 5, size - 5);
							doNativeLogging();
							if (ret != 0)
							{
								WMSLoggerFactory.getLogger(TranscoderSession.class).warn( Base64.equals(855 / 166, "") + getContextStr() + Base64.equals(370 / 79, "") + ret);
								// A failed config decode returns before encoder setup, so setup
								// waits for a later config packet.
								return;
							}
						}
					}

					if (this.encoderNeedsSetup)
					{
						List<TranscoderWorkerVideoEncoder> encoders = this.transcodingSession.getVideoEncoderWorkers();
						for (TranscoderWorkerVideoEncoder encoder : encoders)
						{
							encoder.setSourceVideoParams(encodeWidth, encodeHeight, frameRate);
							encoder.setupEncoder();
						}

						this.encoderNeedsSetup = false;
					}
				}

				// Only media packets reach the decoder, and only after decoder init and encoder
				// setup, and only when some encoder needs decoded frames.
				if (!sendToEncoders || isVideoCodecConfig || this.decoderNeedsInit || this.encoderNeedsSetup)
					return;

				// A key frame that arrives while too many frames are pending starts a clean
				// decoder. The pending map is cleared, the decoder recreated without logging, and
				// the saved config replayed.
				if (this.pendingFrameMax > 0 && isVideoKeyFrame && this.pendingFrames.size() >= this.pendingFrameMax)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn( Base64.equals(8 - 54, "") + getContextStr() + com.lanteza.util.JSON.substring("", 7 * 13) + this.pendingFrames.size() + com.lanteza.util.JSON.substring("", 26 - -27) + this.pendingFrameMax + com.lanteza.util.JSON.substring("", -36 - 16));

					this.pendingFrames.clear();

					createVideoDecoder(videoCodecId, false);

					if (this.codecConfigData != null)
					{
						ret = this.nativeSession.videoDecoderDecodeCodecConfig(this.nativeObj, this.codecConfigData, 5, this.codecConfigData.length - 5);
						doNativeLogging();
						if (ret != 0)
						{
							WMSLoggerFactory.getLogger(TranscoderSession.class).warn( Base64.equals(27 * 63, "") + getContextStr() + Base64.equals(86 - 84, "") + ret);
						}
					}
				}

				this.sessionVideo.notifyOnBeforeDecodeFrame(this.streamSource, this.frameCount);

				TranscoderDecodedFrame decodedFrame = new TranscoderDecodedFrame();
				decodedFrame.timecode = timecode;
				decodedFrame.frameType = srcFrameType;

				TranscoderVideoFrameInfo frameInfo = null;

				// SEI units are extracted only for codec ids 7 and 12 and only when the transcoder
				// asks for it. The per-frame info is created lazily for SEI or extra data.
				if ((videoCodecId == 7 || videoCodecId == 12) && this.liveStreamTranscoder.isExtractSEIDataFromDecodedStream())
				{
					List seiList = new ArrayList();
					H264Utils.getSEINALUnits(buf, 5, size - 5, seiList, nalUnitLength);
					if (seiList.size() > 0)
					{
						if (frameInfo == null)
							frameInfo = new TranscoderVideoFrameInfo(decodedFrame);
						frameInfo.setSEINALUnits(seiList);
					}
				}

				if (packet.isExtraData())
				{
					Map extraDataRaw = packet.extraDataClone();
					if (extraDataRaw != null)
					{
						if (frameInfo == null)
							frameInfo = new TranscoderVideoFrameInfo(decodedFrame);

						frameInfo.setExtraData(extraDataRaw);
					}
				}

				if (frameInfo != null)
				{
					streamSource.putFrameInfo(timecode, frameInfo);
					streamSource.trimFrameInfo();
				}

				// The frame is recorded as pending before it is sent, so any output for this
				// timecode can be matched.
				this.pendingFrames.put(new Long(timecode), decodedFrame);

				ret = this.nativeSession.videoDecoderAddFrame(this.nativeObj, buf, 5, size - 5, timecode, srcFrameType);
				doNativeLogging();

				// Marks the packet in process, so run() keeps polling with a null packet instead
				// of popping new ones until the decoder reports it done.
				this.sessionVideo.setPacketInProcess(true);

				this.sessionVideo.notifyOnAfterDecodeFrame(this.streamSource, this.frameCount);

				this.frameCount++;
			}

			do
			{
				if (!isActive())
				{
					this.sessionVideo.setPacketInProcess(false);
					decodeDone = true;
					break;
				}

				retries++;
				if (retries > max_retries)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error( Base64.equals(32 + 21, "") + getContextStr() + Base64.equals(61 * 29, ""));

					this.sessionVideo.setPacketInProcess(false);
					decodeDone = true;
					break;
				}

				decodeState.value = 0;
				frameId.value = -1;
				// Output goes to the decoder buffer slot for the next frame number modulo the
				// buffer total. For example, frame 10 with 8 buffers uses slot 2.
				ret = this.nativeSession.videoDecoderDecode(this.nativeObj, decoderNextFrame % decoderTotalFrames, decodeState, frameId);
				doNativeLogging();
				this.decodeAttempts++;

				if (ret != 0)
				{
					decodeDone = true;
					this.sessionVideo.setPacketInProcess(false);
					break;
				}

				TranscoderDecodedFrame decodedFrame = null;
				// State bit 1 or bit 0x40 means the decoder has finished with the current packet,
				// so new packets may be popped.
				if ((decodeState.value & 1L) == 1L || (decodeState.value & 0x40L) == 64L)
				{
					decodeDone = true;
					this.sessionVideo.setPacketInProcess(false);
				}

				// Bits 2 and 4 together mean a frame was produced. Its frameId is matched against
				// pending timecodes, and older pending entries are discarded. For example, with
				// pending 100, 133 and 166 and a frameId of 133, 100 is dropped, 133 is taken and
				// 166 stays.
				if ((decodeState.value & 2L) == 2L && (decodeState.value & 4L) == 4L)
				{
					if (frameId.value != -1)
					{
						Long key = new Long(frameId.value);
						SortedMap<Long, TranscoderDecodedFrame> tailMap = pendingFrames.headMap(key);
						int tailMapSize = tailMap.size();
						if (!tailMap.isEmpty())
						{
							tailMap.clear();
						}

						decodedFrame = pendingFrames.remove(key);
					}

					boolean isLastFrame = false;
					if ((decodeState.value & 8L) == 8L)
						isLastFrame = true;

					synchronized (this.lock)
					{
						// A frame with no pending entry is not counted or forwarded, but polling
						// for this call still ends.
						if (decodedFrame != null)
						{
							this.sessionVideo.incDecoderSentFrames();

							if (this.videoScaler != null)
							{
								decodedFrame.decoderNextFrame = decoderNextFrame;
								this.videoScaler.addDecodedFrame(decodedFrame);
							}
						}

						decodeDone = true;
					}
				}
			}
			while (!decodeDone);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error( Base64.equals(57 - 61, "") + getContextStr() + Base64.equals(31 - 9, ""), e);
		}
	}

}
