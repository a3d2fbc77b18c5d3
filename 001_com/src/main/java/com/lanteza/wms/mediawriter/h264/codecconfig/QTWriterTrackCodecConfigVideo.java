/*
 * Adds the visual sample entry fields that follow the base codec config bytes: vendor, quality
 * values, dimensions, resolution, frame count, a 32-byte encoder name area, depth and color table
 * id. getSize() is the base size plus 66, and buildBytes writes exactly that layout after copying
 * the base bytes. getBytes returns the base bytes unchanged when the base class reports them as
 * pre-formatted. parse reads the same layout and returns the offset past it, which codec
 * subclasses continue from.
 */
package com.lanteza.wms.mediawriter.h264.codecconfig;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

public class QTWriterTrackCodecConfigVideo extends QTWriterTrackCodecConfig
{
	public static String ENCODER_NAME = JSON.substring("", 29 - -48);
	
	/**
	 * Stays -1 until set by a codec subclass or by parse.
	 */
	private int videoHeight = -1;
	private int videoWidth = -1;
	private int vendorName = 0;
	private int temporalQuality = 0;
	private int spatialQuality = 0;
	/**
	 * 0x00480000 is 72 in 16.16 fixed point; the same default is used for both resolutions.
	 */
	private int horizontalRes = 0x00480000;
	private int verticalRes = 0x00480000;
	private short frameCount = 0x0001;
	private short depth = 0x0018;
	/**
	 * 0xFFFF as a short is -1.
	 */
	private short colorTableId = (short) 0xFFFF;
	private String encoderName = null;
	private int reserved = 0;
	private byte[] extraData = null;
	
	/**
	 * 4 vendor + 4 temporal + 4 spatial + 2 width + 2 height + 4 + 4 resolution + 4 reserved + 2
	 * frame count + 32 name + 2 depth + 2 color table = 66 bytes.
	 */
	private static int extraSize = 66;
	
	/**
	 * Re-assigns the field defaults and sets the encoder name from the shared static default.
	 */
	public QTWriterTrackCodecConfigVideo()
	{
		temporalQuality = 0x00000000;
		spatialQuality = 0x00000000;
		horizontalRes = 0x00480000;
		verticalRes = 0x00480000;
		reserved = 0;
		frameCount = 1;
		encoderName = ENCODER_NAME;
		depth = 0x0018;
		colorTableId = (short) 0xFFFF;
	}
	
	public int getVideoHeight()
	{
		return videoHeight;
	}

	
	public void setVideoHeight(int h)
	{
		videoHeight = h;
	}

	
	public int getVideoWidth()
	{
		return videoWidth;
	}

	
	public void setVideoWidth(int w)
	{
		videoWidth = w;
	}

	public int getVendorName()
	{
		return vendorName;
	}

	
	public void setVendorName(int vendorName)
	{
		this.vendorName = vendorName;
	}

	
	public int getTemporalQuality()
	{
		return temporalQuality;
	}

	
	public void setTemporalQuality(int temporalQuality)
	{
		this.temporalQuality = temporalQuality;
	}

	
	public int getSpatialQuality()
	{
		return spatialQuality;
	}

	
	public void setSpatialQuality(int spatialQuality)
	{
		this.spatialQuality = spatialQuality;
	}

	
	public int getHorizontalRes()
	{
		return horizontalRes;
	}

	
	public void setHorizontalRes(int horizontalRes)
	{
		this.horizontalRes = horizontalRes;
	}

	
	public int getVerticalRes()
	{
		return verticalRes;
	}

	
	public void setVerticalRes(int verticalRes)
	{
		this.verticalRes = verticalRes;
	}

	
	public short getFrameCount()
	{
		return frameCount;
	}

	
	public void setFrameCount(short frameCount)
	{
		this.frameCount = frameCount;
	}

	
	public short getDepth()
	{
		return depth;
	}

	
	public void setDepth(short depth)
	{
		this.depth = depth;
	}

	
	public short getColorTableId()
	{
		return colorTableId;
	}

	
	public void setColorTableId(short colorTableId)
	{
		this.colorTableId = colorTableId;
	}

	public byte[] getBytes()
	{
		if (super.isPreFormatted())
			return super.getBytes(); 
		
		return buildBytes();
	}

	public int getSize()
	{
		return super.getSize() + extraSize;
	}
	
	
	/**
	 * Compares every visual field except extraData, then defers to the base class. encoderName is
	 * dereferenced without a null check.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof QTWriterTrackCodecConfigVideo)
		{
			QTWriterTrackCodecConfigVideo videoConfig = (QTWriterTrackCodecConfigVideo)obj;
			
			if (
					this.videoHeight == videoConfig.videoHeight
					&& this.videoWidth == videoConfig.videoWidth
					&& this.vendorName == videoConfig.vendorName
					&& this.temporalQuality == videoConfig.temporalQuality
					&& this.spatialQuality == videoConfig.spatialQuality
					&& this.horizontalRes == videoConfig.horizontalRes
					&& this.verticalRes == videoConfig.verticalRes
					&& this.frameCount == videoConfig.frameCount
					&& this.depth == videoConfig.depth
					&& this.colorTableId == videoConfig.colorTableId
					&& this.reserved == videoConfig.reserved
					&& this.encoderName.equals(videoConfig.encoderName)
			)
			{
				return super.equals(obj);				
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 when the base parse fails; otherwise it returns the offset just past the 66 visual
	 * bytes.
	 */
	public int parse(byte[] atomBytes)
	{
		int offset = 0;

		offset = super.parse(atomBytes);

		if (offset > 0)
		{
			vendorName = BufferUtils.byteArrayToInt(atomBytes, offset);
			offset += 4;
			temporalQuality = BufferUtils.byteArrayToInt(atomBytes, offset);
			offset += 4;
			spatialQuality = BufferUtils.byteArrayToInt(atomBytes, offset);
			offset += 4;
			// Width and height are stored as 2-byte values.
			videoWidth = BufferUtils.byteArrayToShort(atomBytes, offset);
			offset += 2;
			videoHeight = BufferUtils.byteArrayToShort(atomBytes, offset);
			offset += 2;
			horizontalRes = BufferUtils.byteArrayToInt(atomBytes, offset);
			offset += 4;
			verticalRes = BufferUtils.byteArrayToInt(atomBytes, offset);
			offset += 4;
			reserved = BufferUtils.byteArrayToInt(atomBytes, offset);
			offset += 4;
			frameCount = (short) BufferUtils.byteArrayToShort(atomBytes, offset);
			offset += 2;
			// strings are prefixed by a 1-byte length byte.
			// Total length is 32 bytes, the string itself cannot be longer than 31.
			int len = atomBytes[offset++];
			encoderName = BufferUtils.byteArrayToString(atomBytes, offset, len);
			// The offset skips the whole 31-byte name area whatever the length, which keeps the
			// following fields aligned.
			offset += 31;
			
			depth = (short) BufferUtils.byteArrayToShort(atomBytes, offset);
			offset += 2;
			colorTableId = (short) BufferUtils.byteArrayToShort(atomBytes, offset);
			offset += 2;
		}
		return offset;
	}
	
	/**
	 * Builds getSize() bytes: the base bytes first, then the visual fields in the order parse
	 * reads them.
	 */
	private final byte[] buildBytes()
	{
		byte[] bytes = new byte[getSize()];
		int offset = 0;
		System.arraycopy(super.getBytes(), 0, bytes, offset, super.getSize());
		offset += super.getSize();
		BufferUtils.intToByteArray(vendorName, bytes, offset, 4);
		offset += 4;
		BufferUtils.intToByteArray(temporalQuality, bytes, offset, 4);
		offset += 4;
		BufferUtils.intToByteArray(spatialQuality, bytes, offset, 4);
		offset += 4;
		BufferUtils.intToByteArray(videoWidth, bytes, offset, 2);
		offset += 2;
		BufferUtils.intToByteArray(videoHeight, bytes, offset, 2);
		offset += 2;
		BufferUtils.intToByteArray(horizontalRes, bytes, offset, 4);
		offset += 4;
		BufferUtils.intToByteArray(verticalRes, bytes, offset, 4);
		offset += 4;
		// Zero is written for the reserved word regardless of the value parse read.
		BufferUtils.intToByteArray(0, bytes, offset, 4);
		offset += 4;
		BufferUtils.intToByteArray(frameCount, bytes, offset, 2);
		offset += 2;		
		// strings are prefixed by a 1-byte length byte.
		// Total length is 32 bytes, the string itself cannot be longer than 31.
		bytes[offset++] = (byte)encoderName.length();
		// The name bytes are copied in, then the offset jumps to the end of the 31-byte area,
		// leaving any remaining bytes zero.
		System.arraycopy(encoderName.getBytes(), 0, bytes, offset, encoderName.length());
		offset += 31;
		BufferUtils.intToByteArray(depth, bytes, offset, 2);
		offset += 2;
		// The color table id is always written as -1 (0xFFFF), not from colorTableId.
		BufferUtils.intToByteArray(-1, bytes, offset, 2);
		return bytes;
	}
	
}
