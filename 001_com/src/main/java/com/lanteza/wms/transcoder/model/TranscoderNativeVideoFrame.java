/*
 * Carries a raw picture, its format code and timecode, and its overlay placement, as public fields
 * with accessors. isValid checks that the byte buffer is big enough for the declared size.
 */
package com.lanteza.wms.transcoder.model;

/**
 * A picture handed to and from the native engine: 4 bytes a pixel from frameStartOffset, stride bytes a row,
 * and the place (dstX, dstY, dstWidth, dstHeight, dstAlign) it is drawn at when used as an overlay.
 */
public class TranscoderNativeVideoFrame
{
	public byte[] bytes = null;
	public int width = 0;
	public int height = 0;
	public int stride = 0;
	public int frameStartOffset = 0;
	public long fourcc = 0;
	/**
	 * Stays -1 until set. The class has no setter for it, so only the public field can change it.
	 */
	public long timecode = -1;

	public int dstX = 0;
	public int dstY = 0;
	public int dstWidth = 0;
	public int dstHeight = 0;
	public int dstAlign = 0;

	/**
	 * Returns true as soon as any buffer is set, even one too short for the size. Only isValid
	 * checks the length.
	 */
	public boolean hasBytes()
	{
		return bytes != null;
	}

	public boolean isValid()
	{
		// Needs frameStartOffset plus row size times height bytes. The row size is stride, or
		// width*4 when stride is 0 or less. For example, width 100, height 50, stride 0 and offset
		// 16 need 16 + 400*50 = 20016 bytes. A width or height of 0 is never valid.
		return bytes != null && width > 0 && height > 0 && bytes.length >= frameStartOffset + (stride > 0 ? stride : width << 2) * height;
	}

	public void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setStride(int stride)
	{
		this.stride = stride;
	}

	public void setFrameStartOffset(int frameStartOffset)
	{
		this.frameStartOffset = frameStartOffset;
	}

	public void setFourcc(long fourcc)
	{
		this.fourcc = fourcc;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public int getDstX()
	{
		return dstX;
	}

	public void setDstX(int dstX)
	{
		this.dstX = dstX;
	}

	public int getDstY()
	{
		return dstY;
	}

	public void setDstY(int dstY)
	{
		this.dstY = dstY;
	}

	public int getDstWidth()
	{
		return dstWidth;
	}

	public void setDstWidth(int dstWidth)
	{
		this.dstWidth = dstWidth;
	}

	public int getDstHeight()
	{
		return dstHeight;
	}

	public void setDstHeight(int dstHeight)
	{
		this.dstHeight = dstHeight;
	}

	public int getDstAlign()
	{
		return dstAlign;
	}

	public void setDstAlign(int dstAlign)
	{
		this.dstAlign = dstAlign;
	}
}
