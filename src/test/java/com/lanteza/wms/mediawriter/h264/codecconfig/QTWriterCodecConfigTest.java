/*
 * Feeds FLV sequence headers and an MP3 packet to the H.264, AAC and MP3 codec config classes. It
 * checks what they record on writer tracks: size, sample type, config bytes, rate and channels. It
 * also checks when a new sample description is added, and the layout of the esds that the AAC
 * config builds.
 */
package com.lanteza.wms.mediawriter.h264.codecconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContext;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContextTrack;

import java.util.Arrays;

import org.junit.Test;

public class QTWriterCodecConfigTest
{
	// High profile 1920x1088 cropped to 1080, SAR 4:3, 29.97 fps
	private static final byte[] SPS = {0x67, 0x64, 0x00, 0x28, (byte)0xac, (byte)0xd9, 0x40, 0x78, 0x02, 0x27, (byte)0xe5, (byte)0xff, (byte)0xc0, 0x01, 0x00, 0x00, (byte)0xc4, 0x00, 0x00, 0x0f, (byte)0xa4, 0x00, 0x03, (byte)0xa9, (byte)0x82, 0x10};
	private static final byte[] PPS = {0x68, (byte)0xeb, (byte)0xe3, (byte)0xcb, 0x22, (byte)0xc0};

	/**
	 * Builds an avcC record: version 1; profile, compatibility and level from SPS bytes 1 to 3;
	 * 0xff for four-byte NAL lengths; 0xe1 for one SPS; a two-byte SPS length and the SPS; one PPS
	 * with its two-byte length and the PPS. Only the low length byte is set, so the SPS must stay
	 * under 256 bytes.
	 */
	private static byte[] avcC(byte[] sps)
	{
		byte[] avcc = new byte[11 + sps.length + PPS.length];
		avcc[0] = 1;
		System.arraycopy(sps, 1, avcc, 1, 3);
		avcc[4] = (byte)0xff;
		avcc[5] = (byte)0xe1;
		avcc[7] = (byte)sps.length;
		System.arraycopy(sps, 0, avcc, 8, sps.length);
		avcc[8 + sps.length] = 1;
		avcc[10 + sps.length] = (byte)PPS.length;
		System.arraycopy(PPS, 0, avcc, 11 + sps.length, PPS.length);
		return avcc;
	}

	/**
	 * The data is the FLV tag header bytes followed by the payload, with timecode 0.
	 */
	private static AMFPacket packet(int type, byte[] header, byte[] body)
	{
		byte[] data = Arrays.copyOf(header, header.length + body.length);
		System.arraycopy(body, 0, data, header.length, body.length);
		return new AMFPacket(type, 0, data);
	}

	@Test
	public void sequenceHeadersOfTheStreamConfigureTheRecordedTracks()
	{
		QTWriterContext context = new QTWriterContext();
		QTWriterContextTrack video = context.getVideoTrack();
		QTWriterContextTrack audio = context.getAudioTrack();

		// 0x17 with AVC packet type 0 marks an AVC key-frame sequence header; 0xaf with 0 marks an
		// AAC sequence header.
		QTWriterCodecConfigH264.extractH264CodecInfoFromStream(null, video, 0, packet(9, new byte[] {0x17, 0, 0, 0, 0}, avcC(SPS)));
		QTWriterCodecConfigAAC.extractAACCodecInfoFromStream(null, audio, 0, packet(8, new byte[] {(byte)0xaf, 0}, new byte[] {0x12, 0x10}));

		assertEquals(1920, video.getWidth());
		// The SPS codes 1088 lines, and its cropping brings the height down to 1080.
		assertEquals(1080, video.getHeight());
		assertEquals(QTWriterContextTrack.SAMPLE_H264, video.getSampleType());
		QTWriterCodecConfigH264 h264 = (QTWriterCodecConfigH264)video.getCodecConfigs().get(0);
		assertArrayEquals(avcC(SPS), h264.getH264CodecConfig());

		QTWriterCodecConfigAAC aac = (QTWriterCodecConfigAAC)audio.getCodecConfigs().get(0);
		// AudioSpecificConfig 0x12 0x10 gives AAC LC, sampling index 4 (44100 Hz) and two
		// channels.
		assertEquals(44100, aac.getAudioSampleRate());
		assertEquals(2, aac.getAudioChannelCount());
		assertEquals(QTWriterContextTrack.SAMPLE_AAC, audio.getSampleType());
	}

	@Test
	public void aRepeatedSequenceHeaderAddsNoSampleDescriptionButAChangedOneDoes()
	{
		QTWriterContextTrack video = new QTWriterContext().getVideoTrack();
		AMFPacket config = packet(9, new byte[] {0x17, 0, 0, 0, 0}, avcC(SPS));
		QTWriterCodecConfigH264.extractH264CodecInfoFromStream(null, video, 0, config);
		QTWriterCodecConfigH264.extractH264CodecInfoFromStream(null, video, 0, config);
		// An identical config keeps one description. Changing the SPS level byte, which avcC
		// copies to its byte 3, adds a second.
		assertEquals(1, video.getCodecConfigCount());

		byte[] otherLevel = SPS.clone();
		otherLevel[3] = 0x1f;
		QTWriterCodecConfigH264.extractH264CodecInfoFromStream(null, video, 0, packet(9, new byte[] {0x17, 0, 0, 0, 0}, avcC(otherLevel)));
		assertEquals(2, video.getCodecConfigCount());
	}

	@Test
	public void theEsdsCarriesTheAudioSpecificConfigInNestedDescriptors()
	{
		QTWriterCodecConfigAAC aac = new QTWriterCodecConfigAAC();
		aac.setAACCodecConfig(new byte[] {0x11, (byte)0x90});
		assertEquals(48000, aac.getAudioSampleRate());
		assertEquals(2, aac.getAudioChannelCount());

		byte[] esds = aac.getESDSData(2);
		// After four version and flag bytes comes an ES descriptor (tag 3, length 25, with byte 7
		// holding the 2 passed in). Inside it are a DecoderConfig (tag 4, length 17, object type
		// 0x40), a DecoderSpecificInfo (tag 5) with the two config bytes, and an SLConfig (tag 6,
		// length 1, value 2). In all, 6 + 25 = 31 bytes.
		assertEquals(31, esds.length);
		assertEquals(3, esds[4]);
		assertEquals(esds.length - 6, esds[5]);
		assertEquals(2, esds[7]);
		assertEquals(4, esds[9]);
		assertEquals(17, esds[10]);
		assertEquals(0x40, esds[11]);
		assertEquals(5, esds[24]);
		assertEquals(2, esds[25]);
		assertArrayEquals(new byte[] {0x11, (byte)0x90, 6, 1, 2}, Arrays.copyOfRange(esds, 26, 31));
	}

	@Test
	public void anMp3PacketGivesRateAndChannelsOfItsFrameHeader()
	{
		QTWriterContextTrack audio = new QTWriterContext().getAudioTrack();
		// After the FLV byte 0x2e comes the MPEG header: its rate bits give 48 kHz, and channel
		// mode 11 gives mono.
		QTWriterCodecConfigMP3.extractMP3CodecInfoFromPacket(new byte[] {0x2e, (byte)0xff, (byte)0xfb, (byte)0x94, (byte)0xc0, 0, 0}, audio);
		QTWriterCodecConfigMP3 mp3 = (QTWriterCodecConfigMP3)audio.getCodecConfigs().get(0);
		assertEquals(48000, mp3.getAudioSampleRate());
		assertEquals(1, mp3.getAudioChannelCount());
		assertEquals(QTWriterContextTrack.SAMPLE_MP3, audio.getSampleType());
	}

	@Test
	public void anAacConfigWithoutConfigBytesDiffersFromOneWithThem()
	{
		QTWriterCodecConfigAAC aac = new QTWriterCodecConfigAAC();
		aac.setAACCodecConfig(new byte[] {0x12, 0x10});
		assertFalse(new QTWriterCodecConfigAAC().equals(aac));
	}
}
