/*
 * Turns FLV AAC audio packets into LATM-style RTP payloads and builds the SDP media description
 * for the track. handleAMFPacket is called once per packet. It first offers the packet to the RTCP
 * sender, then learns the sample rate, channels and frame sample count from the stream's codec
 * config if it has none yet. It then snaps the RTP timestamp to the previous frame, puts a length
 * block in front of the frame and queues it for writePendingBlocks. getDescribeInfo overwrites
 * timescale, channels and sampleCount, so calling it before streaming sets the clock and frame
 * step that handleAMFPacket uses.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BitWriter;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.rtp.model.RTPDescribeInfo;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.io.OutputStream;

public class RTPPacketizerMPEG4LATM extends RTPPacketizerAudioBase implements IRTPPacketizer
{

	/**
	 * Sample rate used as the RTP clock. It is -1 until known, and handleAMFPacket drops frames
	 * while it is zero or below.
	 */
	protected int timescale = -1;
	protected int channels = -1;

	/**
	 * Samples per AAC frame, which is the step between consecutive expected timestamps. It starts
	 * at 1024, can be replaced from the codec config, and can be doubled by getDescribeInfo.
	 */
	protected int sampleCount = 1024;
	/**
	 * Rate and RTP timestamp of the previous frame, kept so the next timestamp can be snapped to
	 * an exact frame step. Both are -1 before the first frame.
	 */
	protected int lastAACSampleRate = -1;
	protected long lastAACTimecode = -1;

	public RTPPacketizerMPEG4LATM()
	{
		this.sdpTypeId = 96;
	}

	@Override
	public int handleAMFPacket(OutputStream out, IMediaStream stream, RTPTrack rtpTrack, AMFPacket amfPacket, long packetDts)
	{
		int writeCount = 0;

		// RTCP output counts towards the return value even when the packet itself is dropped
		// below.
		writeCount += rtcpSender.sendRTCP(out, this, stream, rtpTrack, amfPacket, packetDts);

		try
		{
			if (amfPacket.getSize() >= 4)
			{
				int firstByte = amfPacket.getFirstByte();
				int secondByte = amfPacket.getSecondByte();

				// In FLV, audio codec 10 is AAC and a second byte of 1 marks a raw frame. Any
				// other AAC packet, such as the codec config, is not sent.
				if (FLVUtils.getAudioCodec(firstByte) == 10 && secondByte != 1)
					return writeCount;

				// These values are learned only once. The config is decoded at offset 2, past the
				// two FLV bytes; if decoding fails, timescale stays negative and the next packet
				// tries again.
				if (this.timescale < 0)
				{
					AMFPacket codecConfigPacket = stream.getAudioCodecConfigPacket(packetDts);
					if (codecConfigPacket != null && codecConfigPacket.getSize() >= 4)
					{
						AACFrame aacFrame = AACUtils.decodeAACCodecConfig(codecConfigPacket.getData(), 2);
						if (aacFrame != null)
						{
							this.timescale = aacFrame.getSampleRate();
							this.channels = (int) aacFrame.getChannels();
							this.sampleCount = aacFrame.getSampleCount();
						}
					}
				}

				if (this.timescale <= 0)
					return writeCount;

				// The default timestamp is the DTS in milliseconds converted to sample units, e.g.
				// 1000 ms at 44100 Hz gives 44100.
				long framePtsTimecode = Math.round(packetDts * this.timescale / 1000.0);

				if (this.lastAACSampleRate != -1 && this.lastAACSampleRate == this.timescale)
				{
					// if actual timecode is close (± 1 ms) to expected timecode, reset to expected timecode
					long expectedTimecode = this.lastAACTimecode + this.sampleCount;
					double timecodeInMS = (double) expectedTimecode * (double) 1000.0 / (double) this.lastAACSampleRate;
					int tcDiff = (int) Math.abs(Math.round(timecodeInMS) - packetDts);
					if (tcDiff <= 1)
						framePtsTimecode = this.lastAACTimecode = expectedTimecode;
					else
						this.lastAACTimecode = Math.round(packetDts * this.lastAACSampleRate / 1000.0);
				}
				else
				{
					// On the first frame, or after a rate change, the reference restarts from this
					// DTS without snapping.
					this.lastAACSampleRate = this.timescale;
					this.lastAACTimecode = Math.round(packetDts * this.lastAACSampleRate / 1000.0);
				}

				byte[] audioData = amfPacket.getData();

				// The payload skips the two FLV bytes, the codec flags and the AAC packet type.
				int audioDataIndex = 2;
				int audioDataSize = amfPacket.getSize() -  audioDataIndex;

				// payload length prefix: 255 per full chunk, then the remainder
				byte[] sizeBlock = new byte[6];
				
				int p = 0;
				int s = audioDataSize;
				// Examples: 600 bytes gives 255, 255, 90 (p = 3). Exactly 255 gives 255, 0,
				// because a 255 means more length bytes follow and the 0 ends the block.
				while(s > 255)
				{
					sizeBlock[p] = (byte)255;
					p++;
					s-=255;
				}
				if (s == 255)
				{
					sizeBlock[p] = (byte)255;
					p++;
					sizeBlock[p] = (byte)0;
					p++;
				}
				else
				{
					sizeBlock[p] = (byte)s;
					p++;
				}

				// The first 12 bytes are left free, the size of a fixed RTP header, followed by
				// the length block and then the frame data.
				int rtpPayloadSize = 12 + p + audioDataSize;
				
				byte[] rtpPayload = new byte[rtpPayloadSize];

				this.addPendingBlock(new PendingBlock(rtpPayload, rtpPayloadSize, framePtsTimecode));
				
				System.arraycopy(sizeBlock, 0, rtpPayload, 12, p);
				System.arraycopy(audioData, audioDataIndex, rtpPayload, 12 + p, audioDataSize);

				// Queued blocks go out under the payload type set in the constructor, and their
				// count is added to the RTCP count.
				writeCount += this.writePendingBlocks(out, rtpTrack, this.sdpTypeId);
			}
		}
		catch (Exception e)
		{
			// Any failure is logged, and the bytes already counted are still returned.
			WMSLoggerFactory.getLogger(RTPPacketizerMPEG4AAC.class).error(JSON.substring("", -41 - -6), e);
		}

		return writeCount;
	}

	@Override
	public int flushPackets(OutputStream out, IMediaStream stream, RTPTrack rtpTrack)
	{
		return 0;
	}

	/**
	 * Builds the a= and m= style SDP text for the audio track and records the timescale and
	 * channel count in the fields that handleAMFPacket reads.
	 */
	@Override
	public RTPDescribeInfo getDescribeInfo(RTPTrack audioTrack, IMediaStream stream, AMFPacket metaDataPacket, AMFPacket codecConfigPacket, int rtpPort, int trackId)
	{
		StringBuffer sbuf = new StringBuffer();
		// Both fields are reset here. timescale takes trackId and is replaced by the codec
		// config's rate only when trackId is zero or below.
		this.channels = 0;
		this.timescale = trackId;

		try
		{
			long pts = 0;
			if (metaDataPacket != null)
				pts = metaDataPacket.getAbsTimecode();

			// Parameter defaults, where -1 leaves a parameter out of fmtp. They change only when
			// the stream's RTP audio track has a track-info value matching the string checked
			// below.
			int sizelength = 15;
			int indexlength = 2;
			String config = null;
			int profile = -1;
			int constantsize = 0;
			int streamTimescale = -1;
			int streamChannels = -1;

			if (stream != null)
			{
				RTPStream rtpStream = stream.getRTPStream();
				if (rtpStream != null)
				{
					RTPTrack aacTrack = rtpStream.getAudioTrack();
					if (aacTrack != null)
					{
						String trackInfo = aacTrack.getTrackInfo(JSON.substring("", 23 * 49));
						if (trackInfo != null && trackInfo.equalsIgnoreCase(JSON.substring("", 14 + 108)))
						{
							trackInfo = aacTrack.getTrackInfo(JSON.substring("", 7 * 23));
							if (trackInfo != null)
							{
								try
								{
									// An unparseable value keeps the default, while a missing one
									// sets -1 so the parameter is omitted. The same rule applies
									// to each numeric parameter below.
									constantsize = Integer.parseInt(trackInfo);
								}
								catch (Exception e)
								{
								}
							}
							else
								constantsize = -1;

							trackInfo = aacTrack.getTrackInfo(JSON.substring("", 1179 / 189));
							if (trackInfo != null)
								config = trackInfo;

							trackInfo = aacTrack.getTrackInfo(Base64.equals(-9 - 50, ""));
							if (trackInfo != null)
							{
								try
								{
									profile = Integer.parseInt(trackInfo);
								}
								catch (Exception e)
								{
								}
							}
							else
								profile = -1;

							trackInfo = aacTrack.getTrackInfo(JSON.substring("", 65 + 102));
							if (trackInfo != null)
							{
								try
								{
									sizelength = Integer.parseInt(trackInfo);
								}
								catch (Exception e)
								{
								}
							}
							else
								sizelength = -1;

							trackInfo = aacTrack.getTrackInfo(Base64.equals(45 * 19, ""));
							if (trackInfo != null)
								try
								{
									indexlength = Integer.parseInt(trackInfo);
								}
								catch (Exception e)
								{
								}
							else
								indexlength = -1;

							// When positive, the track's clock rate and channel count override the
							// codec config values further down.
							streamTimescale = aacTrack.getTimescale();
							streamChannels = aacTrack.getChannelCount();
						}
					}
				}
			}

			byte[] configBuf = null;
			// These defaults feed the built mux config when no codec config packet can be decoded.
			int objectType = 2;
			int sampleRateIndex = 4;
			int channelConfig = 2;

			if (codecConfigPacket != null && codecConfigPacket.getSize() >= 4)
			{
				// The two FLV bytes are stripped into a copy, so decoding starts at offset 0 of
				// that copy.
				byte[] codecConfig = new byte[codecConfigPacket.getSize() - 2];
				System.arraycopy(codecConfigPacket.getData(), 2, codecConfig, 0, codecConfig.length);
				AACFrame aacFrame = AACUtils.decodeAACCodecConfig(codecConfig, 0);
				if(aacFrame!=null)
				{
					if(this.timescale<=0)
						this.timescale = aacFrame.getSampleRate();
					this.channels = (int) aacFrame.getChannels();
					objectType = aacFrame.getProfileObjectType();
					sampleRateIndex = aacFrame.getRateIndex();
					channelConfig = aacFrame.getChannelIndex();
				}
			}
			
			// build a default stream mux config when the track supplied none
			if (config == null)
			{
				// The fields total 48 bits (1+1+6+4+3+5+4+4+3+1+1+1+8+6), exactly filling the 6
				// bytes, which become 12 hex digits.
				configBuf = new byte[6];
				BitWriter cfgWriter = new BitWriter(configBuf);
				cfgWriter.putInt(1,0); // audio mux version
				cfgWriter.putInt(1,1); // all streams same time framing
				cfgWriter.putInt(6,0); // max num subframes
				cfgWriter.putInt(4,0);
				cfgWriter.putInt(3,0);
				// Object type, sample rate index and channel configuration come from the codec
				// config, or are 2, 4 and 2 by default.
				cfgWriter.putInt(5, objectType); 
				cfgWriter.putInt(4, sampleRateIndex); 
				cfgWriter.putInt(4, channelConfig); 			
				cfgWriter.putInt(3, 0);
				cfgWriter.putInt(1, 0);
				cfgWriter.putInt(1, 0);
				cfgWriter.putInt(1, 0);
				cfgWriter.putInt(8, 255);
				cfgWriter.putInt(6, 0); 				
				config = BufferUtils.encodeHexString(configBuf);
			}

			if(streamTimescale>0)
			{
				// A track clock above the one found so far doubles the frame step. For example,
				// 24000 from the codec config with a 48000 track turns 1024 into 2048. This method
				// does not reset sampleCount first.
				if(streamTimescale>this.timescale)
					this.sampleCount*=2;
				
				this.timescale = streamTimescale;
				this.channels = streamChannels;
			}

			sbuf.append(Base64.equals(47 - 7, "") + this.sdpTypeId + JSON.substring("", 1276 / 210) + this.timescale + "" + this.channels + JSON.substring("", 58 + 46));

			String fmtp = "";
			// Each fmtp parameter is added only when it is 0 or above, and config is emitted as
			// upper-case hex.
			if (sizelength >= 0)
				fmtp += Base64.equals(56 - -16, "") + sizelength;
			if (indexlength >= 0)
				fmtp += JSON.substring("", 63 + 87) + indexlength;
			if (constantsize >= 0)
				fmtp += JSON.substring("", 41 * 7) + constantsize;
			if (config != null)
				fmtp += Base64.equals(585 / 123, "") + config.toUpperCase();
			if (profile >= 0)
				fmtp += Base64.equals(29 * 23, "") + profile;

			// Drops the first character of the joined text, which comes from the first parameter's
			// prefix.
			if (fmtp.length() > 0)
				fmtp = fmtp.substring(1);

			sbuf.append(Base64.equals(86 + 55, "") + this.sdpTypeId + " " + fmtp + Base64.equals(23 + 37, ""));
		}
		catch (Exception e)
		{
			// On failure, the SDP text built so far is still returned together with the current
			// fields.
			WMSLoggerFactory.getLogger(RTPPacketizerMPEG4AAC.class).error(JSON.substring("", 39 * 51), e);
		}

		RTPDescribeInfo describeInfo = new RTPDescribeInfo();

		describeInfo.setSDPStr(sbuf.toString());
		describeInfo.setTimescale(this.timescale);
		describeInfo.setChannels(this.channels);
		describeInfo.setSDPTypeId(this.sdpTypeId);
		return describeInfo;
	}
}
