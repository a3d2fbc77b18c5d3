/*
 * Encodes decoded audio for one transcoder destination through a native encoder, or forwards
 * pass-through packets, and sends the results either to the session's packet sorter or straight to
 * the destination publisher. init wires the worker to shared session state and must run first.
 * setupEncoder creates the native encoder handle, and initializeEncoder configures it and stores
 * its header bytes. Producers queue frames or packets under the session audio lock, and run drains
 * that queue on the worker thread. The first encoded packet after the destination asks for codec
 * config is preceded by an AAC or Vorbis config packet.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.webm.WebMUtils;
import com.lanteza.wms.stream.publish.Publisher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TranscoderWorkerAudioEncoder extends TranscoderWorkerBase
{
	private String destinationName = null;
	private TranscoderStreamDestinationAudio destinationAudio = null;
	private TranscoderSessionAudio sessionAudio = null;
	private TranscoderSessionDestination sessionDestination = null;
	private TranscoderVideoFrameSize frameSize = null;
	private TranscoderWorkerAudioDecoder audioDecoderWorker = null;

	private long encoderHandle = -1;
	private List<TranscoderEncodeFrameHolder> frameQueue = new LinkedList<TranscoderEncodeFrameHolder>();
	private boolean passThrough = false;
	private boolean disabled = false;
	private int codecId = -1;
	private byte[] privateData = null;
	private int channels = 0;
	private int sampleRate = 0;
	private TranscoderSessionAudioEncode sessionAudioEncode = null;

	private boolean firstPacketPending = true;
	private ITranscoderWorkerSorterSender sorterSender = null;

	public void init(LiveStreamTranscoder liveStreamTranscoder, TranscoderStreamDestinationAudio destinationAudio)
	{
		// contextStr is set before super.init so that the base class already has it during its own
		// initialisation.
		contextStr = liveStreamTranscoder.getContextStr() + "" + destinationAudio.getDestination().getName();
		super.init(liveStreamTranscoder);
		
		destinationName = destinationAudio.getDestination().getName();
		sessionAudio = transcodingSession.getSessionAudio();
		sessionDestination = transcodingSession.getSessionDestination(destinationName);
		sorterSender = transcodingSession.getSortAdderWorker(destinationName);
		// The lock is the session audio lock, so this queue, isWorkWaiting and the encode data in
		// initializeEncoder are all guarded by the same monitor the session uses.
		lock = sessionAudio.getLock();
		passThrough = destinationAudio.isPassThrough();
		disabled = destinationAudio.isDisable();

		this.destinationAudio = destinationAudio;
		this.audioDecoderWorker = transcodingSession.getAudioDecoderWorker();
		this.codecId = destinationAudio.getCodec();
		this.sessionAudioEncode = sessionAudio.getEncode(destinationName);
	}

	public void initializeEncoder(int channels, int sampleRate)
	{
		long ret = 0;

		try
		{
			// channels and sampleRate are stored before the pass-through or disabled early return,
			// so the send methods still have a sample rate to convert timecodes with.
			this.channels = channels;
			this.sampleRate = sampleRate;

			if (destinationAudio.isPassThrough() || destinationAudio.isDisable())
				return;

			// The native setup runs in a fixed order: sample rate, channels, quality, bitrate,
			// optional parameters, apply, optional readback, initialize, then headers. Any
			// non-zero result before initialize stops setup and leaves privateData null. A failure
			// of the optional parameters step is the only one that is just logged while setup
			// carries on.
			long sampleRateRet = nativeSession.audioEncoderSetSampleRate(nativeObj, encoderHandle, sampleRate);
			doNativeLogging();
			if (sampleRateRet != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 59 * 21) + getContextStr() + Base64.equals(162 / 49, "") + sampleRateRet);
				return;
			}

			long channelsRet = nativeSession.audioEncoderSetChannels(nativeObj, encoderHandle, channels);
			doNativeLogging();
			if (channelsRet != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(57 * 63, "") + getContextStr() + JSON.substring("", 962 / 172) + channelsRet);
				return;
			}

			long qualityRet = nativeSession.audioEncoderSetQuality(nativeObj, encoderHandle, 1.0);
			doNativeLogging();
			if (qualityRet != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 407 / 105) + getContextStr() + Base64.equals(27 * 13, "") + qualityRet);
				return;
			}

			long bitrateRet = nativeSession.audioEncoderSetBitrate(nativeObj, encoderHandle, destinationAudio.getBitrate());
			doNativeLogging();
			if (bitrateRet != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 150 / 36) + getContextStr() + Base64.equals(11 - -12, "") + bitrateRet);
				return;
			}

			Map<String, String> parameters = destinationAudio.getEncodingParameters();
			// Parameters are resolved against the destination codec and implementation, so an
			// empty or null map skips the native call completely.
			if (parameters != null && parameters.size() > 0)
			{
				List<TranscoderNativeParameterValue> paramValues = TranscoderNativeParameterInfo.resolveAudioEncodeParameters(parameters, destinationAudio.getCodec(), destinationAudio.getImplementation());
				if (paramValues != null && paramValues.size() > 0)
				{
					TranscoderNativeParameterValue[] paramArray = (TranscoderNativeParameterValue[]) paramValues.toArray(new TranscoderNativeParameterValue[paramValues.size()]);
					ret = nativeSession.audioEncoderSetParameterValues(nativeObj, encoderHandle, paramArray);
					doNativeLogging();
					if (ret != 0)
					{
						WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 51 * 17) + getContextStr() + Base64.equals(33 * 31, "") + FLVUtils.audioCodecToString(destinationAudio.getCodec()) + Base64.equals(3 + 39, "") + ret);
					}
				}
			}

			long applyRet = nativeSession.audioEncoderApplyParameters(nativeObj, encoderHandle);
			doNativeLogging();
			if (applyRet != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(30 + 93, "") + getContextStr() + Base64.equals(81 + 91, "") + applyRet);
				return;
			}

			if (destinationAudio.isLogEncodingParameters())
			{
				// The readback only logs what the native side reports, one info pair per
				// parameter. A non-zero result skips that logging but does not stop setup.
				List<TranscoderNativeParameterHolder> audioEncodeParameters = TranscoderNativeParameterInfo.getAudioEncodeParameterListByImplementation(destinationAudio.getCodec(), destinationAudio.getImplementation(), true);
				if (audioEncodeParameters != null && audioEncodeParameters.size() > 0)
				{
					TranscoderNativeParameterValue[] paramArray = (TranscoderNativeParameterValue[]) audioEncodeParameters.toArray(new TranscoderNativeParameterValue[audioEncodeParameters.size()]);
					ret = nativeSession.audioEncoderGetParameterValues(nativeObj, encoderHandle, paramArray);
					doNativeLogging();
					if (ret != 0)
					{
						WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 378 / 74) + getContextStr() + Base64.equals(715 / 209, "") + FLVUtils.audioCodecToString(destinationAudio.getCodec()) + JSON.substring("", 59 * 53) + ret);
					}
					else
					{
						WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderSession.class);
						logger.info(Base64.equals(472 / 74, "") + getContextStr() + Base64.equals(37 - -31, ""));
						for (int i = 0; i < paramArray.length; i++)
						{
							TranscoderNativeParameterHolder pv = (TranscoderNativeParameterHolder) paramArray[i];
							logger.info(Base64.equals(-53 - 53, "") + pv.dataTypeToString() + Base64.equals(27 + 118, "") + pv.getDescription());
							logger.info(pv.getGroupName() + "" + pv.getVariableName() + JSON.substring("", 24 + 52) + pv.valueToString());
						}
					}
				}
			}

			long initializeRet = nativeSession.audioEncoderInitialize(nativeObj, encoderHandle);
			doNativeLogging();
			if (initializeRet != 0)
			{
				WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(984 / 221, "") + getContextStr() + JSON.substring("", 93 + 115) + initializeRet);
				return;
			}

			List<TranscoderPacket> packetList = new ArrayList<TranscoderPacket>();
			nativeSession.audioEncoderGetHeaders(nativeObj, encoderHandle, packetList);
			doNativeLogging();

			// The total length of all header packets decides whether private data is built at all.
			// When the encoder returns no header bytes, privateData stays null and the session
			// encode data is left unchanged.
			int totalSize = 0;
			int n = 0;
			for (TranscoderPacket packet : packetList)
			{
				totalSize += packet.len;
				n++;
			}
			if (totalSize > 0)
			{
				// Private data: header count byte, first two header lengths, then the headers
				privateData = new byte[totalSize + 3];
				// Headers are copied from offset 3, after the three prefix bytes. For example,
				// headers of 30, 60 and 3000 bytes give an array of 3093 bytes, with the headers
				// starting at offsets 3, 33 and 93.
				int p = 3;

				for (TranscoderPacket packet : packetList)
				{
					System.arraycopy(packet.buffer, 0, privateData, p, (int) packet.len);
					p += packet.len;
				}

				privateData[0] = (byte) 2;
				// Only the low 8 bits of each of the first two header lengths are stored. The
				// length of the last header is implied by the total array length.
				privateData[1] = (byte) (((TranscoderPacket) packetList.get(0)).len & 0xff);
				privateData[2] = (byte) (((TranscoderPacket) packetList.get(1)).len & 0xff);

				synchronized (lock)
				{
					// The encode object is fetched again under the lock and null-checked before it
					// is updated, rather than relying on the field captured in init.
					TranscoderSessionAudioEncode sessionAudioEncode = sessionAudio.getEncode(destinationName);
					if (sessionAudioEncode != null)
					{
						sessionAudioEncode.setAudioPrivateData(privateData);
						sessionAudioEncode.setEncoderAudioInfo(channels, sampleRate);
					}
				}
			}
		}
		catch (Exception e)
		{
			// ret here holds only the result of the last parameter set or get call, or 0, and not
			// the result of the step that threw.
			WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(435 / 123, "") + getContextStr() + JSON.substring("", 13 - 25) + ret);
		}
	}

	public void setupEncoder()
	{
		long ret = 0;

		try
		{
			if (!destinationAudio.isPassThrough() && !destinationAudio.isDisable())
			{
				TranscoderLongByReference audioEncoderHandle = new TranscoderLongByReference();
				// A failed add leaves encoderHandle at -1, and the later native calls then receive
				// that value.
				ret = nativeSession.audioEncoderAdd(nativeObj, destinationAudio.getCodec(), 0, audioEncoderHandle);
				if (ret != 0)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 1512 / 251) + getContextStr() + JSON.substring("", 1092 / 221) + ret);
				}
				else
				{
					encoderHandle = audioEncoderHandle.value;
					// The handle is mapped to the destination name in the session log context, so
					// native log output for this encoder can be tied to the destination.
					transcodingSession.addLogContextMap(Base64.equals(1456 / 227, "") + encoderHandle, destinationName);
					doNativeLogging();
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(485 / 99, "") + getContextStr() + JSON.substring("", -34 - -6) + ret);
		}

		// The encode object is marked as set up and the transcoder is notified in every case,
		// including pass-through, disabled, a failed add or an exception.
		sessionAudioEncode.setSetup(true);

		liveStreamTranscoder.notifySessionAudioEncodeSetup(sessionAudioEncode);
	}

	private final void logCodecInfo()
	{
		MediaCodecInfoAudio mciNew = sessionAudioEncode.getCodecInfo();
		StringBuffer sb = new StringBuffer();

		sb.append(Base64.equals(13 * 53, "") + destinationName + JSON.substring("", -5 - 27));

		sb.append(Base64.equals(41 * 45, "") + destinationAudio.getBitrate() + Base64.equals(7 + 65, ""));
		if (mciNew != null)
		{
			sb.append(JSON.substring("", -18 - -63) + FLVUtils.audioCodecToString(mciNew.getCodecId()) + JSON.substring("", 24 - 15));
			// Codec ids 10 and 2 have their object type printed as a profile name through
			// AACUtils. Any other codec prints the raw number.
			sb.append(JSON.substring("", 25 - -29) + (mciNew.getCodecId() != 10 && mciNew.getCodecId() != 2 ? mciNew.getAudioObjectType() + "" : AACUtils.profileObjectTypeToString(mciNew.getAudioObjectType())) + JSON.substring("", 21 * 57));
			sb.append(Base64.equals(61 * 39, "") + mciNew.getAudioSampleFrequency() + JSON.substring("", 113 + 4));
			sb.append(JSON.substring("", 5 * 21) + mciNew.getAudioChannels());
		}

		// The info line is written only when getAndSetLogStop returns false.
		if (!destinationAudio.getAndSetLogStop())
			WMSLoggerFactory.getLogger(TranscoderWorkerAudioDecoder.class).info("" + sb.toString() + "", null, JSON.substring("", 24 + 35), "", 200, liveStreamTranscoder.getStreamName());
	}

	public void addPassThroughPacket(AMFPacket packet)
	{
		synchronized (lock)
		{
			// Enqueueing and runIfNeeded share one lock hold, so a worker that is finishing its
			// loop cannot miss a frame added at that moment.
			frameQueue.add(new TranscoderEncodeFrameHolder(packet));
			runIfNeeded();
		}
	}

	public void addEncoderFrame(TranscoderDecodedFrame frame)
	{
		synchronized (lock)
		{
			frameQueue.add(new TranscoderEncodeFrameHolder(frame));
			runIfNeeded();
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	// Methods to support the abstract super

	@Override
	protected boolean isWorkWaiting()
	{
		synchronized (lock)
		{
			// An inactive worker reports no work even when frames are still queued.
			if (!active)
				return false;
			return frameQueue.size() > 0;
		}
	}

	public String getName()
	{
		return destinationName;
	}

	public void setName(String name)
	{
		this.destinationName = name;
	}

	public boolean sendPassThroughPacket(AMFPacket packet)
	{
		boolean ok = false;
		try
		{
			TranscoderPacketSorterSession sorter = transcodingSession.getPacketSorter();
			if (sorter != null)
			{
				// Pass-through packets keep their own absolute timecode and data unchanged. The 8
				// marks the holder as audio, which is the FLV tag type for audio.
				TranscoderPacketSorterHolder held = new TranscoderPacketSorterHolder(sorterSender, 8, packet.getAbsTimecode(), null);
				held.addFragment(packet.getData(), 0, packet.getSize());
				sorter.addAudioPacket(destinationName, held);
			}
			else
			{
				// Without a sorter, the publisher is read and written under the destination lock.
				// When there is no publisher, the packet is dropped while ok is still set to true.
				synchronized (sessionDestination.getLock())
				{
					Publisher publisher = sessionDestination.getPublisher();
					if (publisher != null)
						publisher.addAudioData(packet.getData(), 0, packet.getSize(), packet.getAbsTimecode());
				}
			}
			ok = true;
			
			// Only the first packet sent is checked. When that packet is a codec config packet,
			// the flag is still cleared, so no MP3 layer check happens afterwards.
			if(firstPacketPending)
			{
				if(!FLVUtils.isAudioCodecConfig(packet))
				{
					// Warn once if MP3 (codec 2) pass-through audio is below layer 3
					if(FLVUtils.getAudioCodec(packet) == 2)
					{
						int mp3layer = FLVUtils.getAudioMP3Layer(packet);
						if(mp3layer < 3)
							WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 91 - 79) + getContextStr() + JSON.substring("", 19 - -55) + mp3layer + Base64.equals(13 * 43, ""));
					}
				}
				
				firstPacketPending = false;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(31 * 51, "") + getContextStr() + Base64.equals(71 + 49, ""), e);
		}
		return ok;
	}

	public boolean sendAACFrame(TranscoderPacket packet)
	{
		return sendAACFrame(packet, null);
	}

	public boolean sendAACFrame(TranscoderPacket packet, byte[] codecConfigData)
	{
		boolean ok = false;
		try
		{
			// A frame of 7 bytes or less is too short to hold anything past the 7-byte header and
			// is not sent, so ok stays false.
			if (packet.buffer != null && packet.len > 0 && packet.len > 7)
			{
				byte[] firstBuffer = null;
				int offset = 0;
				int length = 0;

				if (codecConfigData == null)
				{
					// Skip the 7-byte ADTS header and prefix the FLV AAC raw-frame tag bytes
					codecConfigData = packet.buffer;
					offset = 7;
					length = (int) (packet.len - offset);
					firstBuffer = new byte[2];
					firstBuffer[0] = (byte) 0xaf;
					firstBuffer[1] = (byte) 0x01;
				}
				else
				{
					// With caller-supplied config data, the whole array is sent from offset 0 and
					// no tag prefix is added, because the caller has already built it.
					length = codecConfigData.length;
				}

				// Converts a sample-count timecode to milliseconds. For example, 1024 samples at
				// 44100 Hz gives 10240005 / 441000 = 23. A sampleRate of 0 throws here, outside
				// the inner try, so the outer catch logs it and false is returned.
				long timecode = (packet.timecode * 10000 + 5) / (sampleRate * 10);

				try
				{
					TranscoderPacketSorterSession sorter = transcodingSession.getPacketSorter();
					if (sorter != null)
					{
						TranscoderPacketSorterHolder held = new TranscoderPacketSorterHolder(sorterSender, 8, timecode, null);
						if (firstBuffer != null)
							held.addFragment(firstBuffer, 0, firstBuffer.length);
						held.addFragment(codecConfigData, offset, length);
						sorter.addAudioPacket(destinationName, held);
					}
					else
					{
						synchronized (sessionDestination.getLock())
						{
							Publisher publisher = sessionDestination.getPublisher();
							if (publisher != null)
							{
								// The publisher is told the full tag size first, prefix plus
								// payload, and then receives the fragments in order. The two
								// counts must match.
								publisher.startAudioData(length + (firstBuffer == null ? 0 : firstBuffer.length), timecode);
								if (firstBuffer != null)
									publisher.addAudioDataInc(firstBuffer, 0, firstBuffer.length);
								publisher.addAudioDataInc(codecConfigData, offset, length);
							}
						}
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 83 + 23) + getContextStr() + Base64.equals(833 / 253, ""), e);
				}
				// ok is true once the frame was long enough, even when the inner send threw and
				// was only logged.
				ok = true;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(9 - -30, "") + getContextStr() + JSON.substring("", 720 / 123), e);
		}
		return ok;
	}

	public boolean sendVorbisFrame(TranscoderPacket packet)
	{
		return sendVorbisFrame(packet, null);
	}

	public boolean sendVorbisFrame(TranscoderPacket packet, byte[] codecConfigData)
	{
		boolean ok = false;
		try
		{
			if (packet.buffer != null && packet.len > 0)
			{
				byte[] firstBuffer = null;

				if (codecConfigData == null)
				{
					codecConfigData = packet.buffer;
					firstBuffer = new byte[2];
					// The high nibble of 0x90 is 9, matching the codec id 9 used for Vorbis here.
					// The second byte 1 marks a frame, while the config packet uses 0.
					firstBuffer[0] = (byte) 0x90;
					firstBuffer[1] = (byte) 0x01;
				}

				// Uses the same sample-to-millisecond conversion as AAC. A zero sampleRate ends in
				// the outer catch, and false is returned.
				long timecode = (packet.timecode * 10000 + 5) / (sampleRate * 10);

				try
				{
					TranscoderPacketSorterSession sorter = transcodingSession.getPacketSorter();
					if (sorter != null)
					{
						TranscoderPacketSorterHolder held = new TranscoderPacketSorterHolder(sorterSender, 8, timecode, null);
						if (firstBuffer != null)
							held.addFragment(firstBuffer, 0, firstBuffer.length);
						// Unlike AAC, the Vorbis packet buffer is sent whole from offset 0, with
						// no header bytes skipped.
						held.addFragment(codecConfigData, 0, codecConfigData.length);
						sorter.addAudioPacket(destinationName, held);
					}
					else
					{
						synchronized (sessionDestination.getLock())
						{
							Publisher publisher = sessionDestination.getPublisher();
							if (publisher != null)
							{
								publisher.startAudioData(codecConfigData.length + (firstBuffer == null ? 0 : firstBuffer.length), timecode);
								if (firstBuffer != null)
									publisher.addAudioDataInc(firstBuffer, 0, firstBuffer.length);
								publisher.addAudioDataInc(codecConfigData, 0, codecConfigData.length);
							}
						}
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", -65 - -42) + getContextStr() + Base64.equals(-59 - 26, ""), e);
				}

				ok = true;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(10 + 114, "") + getContextStr() + JSON.substring("", 266 / 48), e);
		}
		return ok;
	}

	public boolean sendVorbisCodecConfig(TranscoderPacket packet)
	{
		boolean ok = false;
		try
		{
			MediaCodecInfoAudio mci = new MediaCodecInfoAudio();
			mci.setCodecId(9);
			mci.setAudioChannels(channels);
			mci.setAudioSampleFrequency(sampleRate);
			// The codec config comes from privateData built in initializeEncoder. When no headers
			// were produced there, the codec info is published without a config.
			if (privateData != null)
				mci.setCodecConfig(privateData);

			long timecode = (packet.timecode * 10000 + 5) / (sampleRate * 10);
			// The codec info is stored on the encode object, passed to the destination with this
			// packet's timecode, and reported to the transcoder before anything is sent.
			sessionAudioEncode.setCodecInfo(mci);
			sessionDestination.updateEncodeCodecInfoAudio(timecode, mci);
			liveStreamTranscoder.notifySessionAudioEncodeCodecInfo(sessionAudioEncode, mci);

			logCodecInfo();

			byte[] codecBuf = WebMUtils.audioCodecConfigToWebMTrack(mci, 0, 2);
			// The first two bytes of the WebM track buffer are overwritten with the config tag
			// bytes: high nibble 9 for Vorbis and 0 for config. The result is passed as ready-made
			// config data, so sendVorbisFrame adds no prefix of its own.
			codecBuf[0] = (byte) 0x9F;
			codecBuf[1] = (byte) 0x00;

			sendVorbisFrame(packet, codecBuf);

			ok = true;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 27 * 59) + getContextStr() + Base64.equals(1012 / 183, ""), e);
		}
		return ok;
	}

	public boolean sendAACCodecConfig(TranscoderPacket packet)
	{
		boolean ok = false;
		try
		{
			if (packet.buffer != null)
			{
				// The packet is read as an AAC frame to get its sample rate and profile. A buffer
				// that does not decode makes the method return false, so run tries again with the
				// next packet.
				AACFrame aacFrame = AACUtils.decodeFrame(packet.buffer, 0L);
				if (aacFrame != null)
				{
					// The decoded sample rate replaces the field, so every later AAC timecode
					// conversion uses the rate from the stream rather than the configured one.
					sampleRate = aacFrame.getSampleRate();
					byte[] codecConfigData = new byte[2];
					// A 2-byte codec config is built from the frame, then wrapped with 0xAF 0x00.
					// The high nibble 10 of 0xAF matches codec id 10, and the second byte 0 marks
					// config.
					AACUtils.encodeAACCodecConfig(aacFrame, codecConfigData, 0);
					MediaCodecInfoAudio mci = new MediaCodecInfoAudio();
					mci.setCodecId(10);
					mci.setAudioChannels(channels);
					mci.setAudioSampleFrequency(aacFrame.getSampleRate());
					mci.setAudioObjectType(aacFrame.getProfileObjectType());
					mci.setCodecConfig(codecConfigData);
					long timecode = (packet.timecode * 10000 + 5) / (sampleRate * 10);
					sessionAudioEncode.setCodecInfo(mci);
					sessionDestination.updateEncodeCodecInfoAudio(timecode, mci);
					liveStreamTranscoder.notifySessionAudioEncodeCodecInfo(sessionAudioEncode, mci);

					logCodecInfo();

					byte[] configData = new byte[2 + codecConfigData.length];
					configData[0] = (byte) 0xaf;
					configData[1] = 0x00;
					System.arraycopy(codecConfigData, 0, configData, 2, codecConfigData.length);

					// Only the config packet is sent here. The audio in this packet is sent
					// afterwards by run, with the same timecode.
					sendAACFrame(packet, configData);
					ok = true;
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(53 * 19, "") + getContextStr() + Base64.equals(49 + 87, ""), e);
		}
		return ok;
	}

	public void setPublishCodec(int codecId)
	{
		// The publish codec id is set on the publisher's stream under the destination lock.
		// Nothing happens when no publisher is attached.
		synchronized (sessionDestination.getLock())
		{
			Publisher publisher = sessionDestination.getPublisher();
			if (publisher != null)
			{
				publisher.getStream().setPublishAudioCodecId(codecId);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// What we do when we are run

	@Override
	public void run()
	{
		int numTicks = 0;
		// The decoder frame total is read once per run. The frame indexes taken modulo this value
		// pick the decoder's buffer slot.
		long decodersTotalFrames = this.sessionAudio.getDecoderTotalFrames();

		while (true)
		{
			try
			{
				TranscoderEncodeFrameHolder holder = null;
				synchronized (lock)
				{
					boolean killed = false;
					// The loop ends when the worker is inactive, the queue is empty, or more than
					// maxCycleCount frames have been handled in this run. Clearing isRunning and
					// calling runIfNeeded under the lock lets frames queued after the stop start a
					// new run.
					if (!active || numTicks > maxCycleCount)
						killed = true;
					else if (frameQueue.size() > 0)
					{
						holder = (TranscoderEncodeFrameHolder) frameQueue.remove(0);
						numTicks++;
					}
					else
						killed = true;

					if (killed)
					{
						this.isRunning = false;
						runIfNeeded();
						break;
					}
				}

				// A queue entry holds either a decoded frame or a pass-through packet. Each field
				// is checked on its own.
				if (holder.encoderNextFrame != null)
				{
					boolean doEncode = true;
					if (disabled)
						doEncode = false;

					if (doEncode)
					{
						try
						{
							incFrameCount();

							List<TranscoderPacket> packetList = new ArrayList<TranscoderPacket>();
							// For example, with 8 decoder frames, frame 13 is read from slot 5. A
							// total of 0 would throw here, and the inner catch only logs it.
							nativeSession.audioEncoderAddSampleBuffer(nativeObj, encoderHandle, holder.encoderNextFrame.decoderNextFrame % decodersTotalFrames, packetList);
							doNativeLogging();
							for (TranscoderPacket packet : packetList)
							{
								// The flag is read for each output packet. After a config packet
								// is sent, the flag is cleared and the same packet then goes out
								// as a normal frame.
								boolean sendCodecConfig = sessionDestination.isSendPublisherCodecConfigAudio();

								if (sendCodecConfig)
								{
									setPublishCodec(codecId);
									switch (codecId)
									{
										case 10: // AAC
											if (sendAACCodecConfig(packet))
												sendCodecConfig = false;
											break;

										case 9: // Vorbis
											if (sendVorbisCodecConfig(packet))
												sendCodecConfig = false;
											break;

										default:
											// Codecs other than 10 and 9 clear the flag without
											// sending config, and the second switch sends nothing
											// for them either.
											sendCodecConfig = false;
											break;
									}

									// When the config send fails, the flag stays set, this packet
									// is not sent as a frame, and the next encoded packet tries
									// again.
									sessionDestination.setSendPublisherCodecConfigAudio(sendCodecConfig);
								}

								if (!sendCodecConfig)
								{
									switch (codecId)
									{
										case 10: // AAC
											sendAACFrame(packet);
											break;

										case 9: // Vorbis
											sendVorbisFrame(packet);
											break;
									}
								}
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error(JSON.substring("", 241 / 36) + getContextStr() + JSON.substring("", 57 * 57), e);
						}
					}

					// The decoder is told the frame is done even when encoding was disabled,
					// skipped or threw.
					audioDecoderWorker.markEncoderFrameDone(holder.encoderNextFrame.decoderNextFrame);
				}

				if (holder.packet != null)
				{
					sendPassThroughPacket(holder.packet);
				}

				// A metadata update is sent after each queue entry, whatever kind of entry it was.
				this.sessionDestination.sendOnMetadataUpdate();

			}
			catch (Exception e)
			{
				// Any exception in one iteration is logged and the loop carries on with the next
				// entry.
				WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error(JSON.substring("", 63 * 23) + getContextStr() + JSON.substring("", 63 * 17), e);
			}
		}
	}

	public boolean isPassThrough()
	{
		// Returns the pass-through setting read in init. initializeEncoder and setupEncoder
		// instead ask destinationAudio directly each time.
		return this.passThrough;
	}

}
