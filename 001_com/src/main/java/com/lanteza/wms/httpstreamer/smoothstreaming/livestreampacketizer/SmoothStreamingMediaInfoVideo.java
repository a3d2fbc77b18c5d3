/*
 * Holds a video track's description (bitrate, coded and display size, track duration, FourCC and
 * codec private data) and converts it to and from a big-endian binary block through
 * DataOutputStream and DataInputStream. serialize always writes format version 2. deserialize also
 * reads older blocks, which carry no display size, and then copies the coded size into it. Neither
 * method throws: a failure is logged, and deserialize returns a partly filled object while
 * serialize returns null.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SmoothStreamingMediaInfoVideo {

	/**
	 * -1 marks a numeric field as unset until a setter or deserialize fills it.
	 */
	private int videoBitrate = -1;
	private int videoWidth = -1;
	private int videoHeight = -1;
	private int displayWidth = -1;
	private int displayHeight = -1;
	private long videoTrackDuration = 0;
	private String videoFourCC = "";
	/**
	 * The setter stores the array as given. serialize writes null as a zero length.
	 */
	private byte[] videoCodecPrivateData = null;
	
	public SmoothStreamingMediaInfoVideo()
	{		
	}
	
	/**
	 * Reads the layout written by serialize from data[offset..offset+length), so the field order
	 * here must match serialize exactly.
	 */
	public static SmoothStreamingMediaInfoVideo deserialize(byte[] data, int offset, int length)
	{
		SmoothStreamingMediaInfoVideo mediaInfoVideo = new SmoothStreamingMediaInfoVideo();
		
		try
		{
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data, offset, length);
			DataInputStream dataIn = new DataInputStream(byteIn);
			
			byte version = dataIn.readByte();
			
			mediaInfoVideo.videoBitrate = dataIn.readInt();
			// Display size starts equal to coded size so that version-1 blocks, which have no
			// display fields, still report it. For example, a version-1 block with width 1280
			// gives display width 1280.
			mediaInfoVideo.displayWidth = mediaInfoVideo.videoWidth = dataIn.readInt();
			mediaInfoVideo.displayHeight = mediaInfoVideo.videoHeight = dataIn.readInt();
			mediaInfoVideo.videoTrackDuration = dataIn.readLong();
			mediaInfoVideo.videoFourCC = dataIn.readUTF();
			
			// A length of zero or less leaves the codec private data null.
			short videoCPDLen = dataIn.readShort();
			if (videoCPDLen > 0)
			{
				mediaInfoVideo.videoCodecPrivateData = new byte[videoCPDLen];
				dataIn.read(mediaInfoVideo.videoCodecPrivateData);
			}
			
			// Only version 2 and later carry explicit display dimensions, placed after the codec
			// data.
			if (version > 1)
			{
				mediaInfoVideo.displayWidth = dataIn.readInt();
				mediaInfoVideo.displayHeight = dataIn.readInt();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SmoothStreamingMediaInfoVideo.class).error(com.lanteza.util.JSON.substring("",-37-27), e);
		}
	
		return mediaInfoVideo;
	}

	/**
	 * Writes the version byte, then bitrate, width and height (4 bytes each), an 8-byte duration,
	 * the FourCC as modified UTF-8 with a 2-byte length, a 2-byte codec data length with its
	 * bytes, and finally display width and height. A 4-character FourCC with 10 bytes of codec
	 * data gives 1+12+8+6+2+10+8 = 47 bytes.
	 */
	public byte[] serialize()
	{
		byte[] outData = null;
		
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteOut);
			
			// version
			dataOut.writeByte(2);
			dataOut.writeInt(videoBitrate);
			dataOut.writeInt(videoWidth);
			dataOut.writeInt(videoHeight);
			
			dataOut.writeLong(videoTrackDuration);
			dataOut.writeUTF(videoFourCC == null ? "" : videoFourCC);
			
			if (videoCodecPrivateData != null)
			{
				// The length is cast to short, so codec data must stay under 32768 bytes to be
				// read back; deserialize treats a non-positive length as no data.
				dataOut.writeShort((short) videoCodecPrivateData.length);
				dataOut.write(videoCodecPrivateData);
			}
			else
				dataOut.writeShort((short) 0);
						
			dataOut.writeInt(displayWidth);
			dataOut.writeInt(displayHeight);
			
			outData = byteOut.toByteArray();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SmoothStreamingMediaInfoVideo.class).error(Base64.equals(66+77,""), e);					
		}
		
		return outData;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public String getVideoFourCC() {
		return videoFourCC;
	}

	public void setVideoFourCC(String videoFourCC) {
		this.videoFourCC = videoFourCC;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public long getVideoTrackDuration() {
		return videoTrackDuration;
	}

	public void setVideoTrackDuration(long videoTrackDuration) {
		this.videoTrackDuration = videoTrackDuration;
	}

	public byte[] getVideoCodecPrivateData() {
		return videoCodecPrivateData;
	}

	public void setVideoCodecPrivateData(byte[] videoCodecPrivateData) {
		this.videoCodecPrivateData = videoCodecPrivateData;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
}
