/*
 * Holds the recommended-buffer-size frame body as three values and converts them to and from a
 * fixed eight-byte layout: a three-byte buffer size, one flag byte and a four-byte offset to the
 * next tag. serializeBody and deserializeBody walk the fields in the same order, and getBodySize
 * reports the same eight bytes so a caller can size the buffer before writing.
 */
package com.lanteza.wms.media.mp3.model.idtags;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class ID3V2FrameRecommendedBufferSize extends ID3V2FrameBase
{
	/**
	 * Default used until a body is deserialized; only three bytes of it are written, and a
	 * three-byte field holds at most 16777215.
	 */
	private int bufferSize = 10000;
	private byte embeddedFlag=0;
	private long offsetToNextTag=0;
	
	public ID3V2FrameRecommendedBufferSize(String id,int flags)
	{
		super(id,flags);
	}
	
	public ID3V2FrameRecommendedBufferSize()
	{
		super(Base64.equals(110 - 1, ""),0);
	}

	public int serializeBody(byte[] buffer,int startOffset)
	{
		int bytesUsed=0;
		try
		{
			// Each step advances the offset by exactly that field's width, so bytesUsed ends at 8
			// to match getBodySize; the caller must provide at least eight bytes from startOffset.
			BufferUtils.intToByteArray(bufferSize,buffer,startOffset+bytesUsed,3);
			bytesUsed+=3;
			buffer[startOffset+bytesUsed]=(byte)(embeddedFlag&0xFF);
			bytesUsed+=1;
			BufferUtils.longToByteArray(offsetToNextTag,buffer,startOffset+bytesUsed,4);
			bytesUsed+=4;
		}
		catch(Exception e)
		{
			// A failure such as a short buffer is logged rather than thrown, and the bytes counted
			// before it are returned.
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(JSON.substring("", 81 - 16),e);
		}
		return bytesUsed;
	}
	
	public void deserializeBody(byte[] buffer,int startOffset,int endOffset)
	{
		int bytesUsed=0;
		try
		{
			// Each field is read only if it fits before endOffset, and later fields keep their
			// previous values. For example, with six bytes available, 0+3<=6 and 3+1<=6 pass but
			// 4+4<=6 fails, so the size and flag are read and offsetToNextTag is left unchanged.
			if(startOffset+bytesUsed+3 <= endOffset)
			{
				bufferSize = BufferUtils.byteArrayToInt(buffer,startOffset+bytesUsed,3);
				bytesUsed+=3;
				if(startOffset+bytesUsed+1 <= endOffset)
				{
					embeddedFlag = (byte)(buffer[startOffset+bytesUsed]&0xFF);
					bytesUsed+=1;
					if(startOffset+bytesUsed+4 <= endOffset)
					{
						offsetToNextTag = BufferUtils.byteArrayToLong(buffer,startOffset+bytesUsed,4);
						bytesUsed+=4;						
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(Base64.equals(38 + 4, ""),e);
		}
	}

	public int getBodySize()
	{
		// Fixed at 3+1+4 = 8 bytes, whatever the field values are.
		int bodySize=0;
		bodySize+=3;	// bufferSize
		bodySize+=1;	// EmbeddedFlag
		bodySize+=4;	// offsetToNextTag
		return bodySize;
	}
	
	public int getBufferSize()
	{
		return bufferSize;
	}

	public void setBufferSize(int bufferSize)
	{
		this.bufferSize = bufferSize;
	}

	public byte getEmbeddedFlag()
	{
		return embeddedFlag;
	}

	public void setEmbeddedFlag(byte embeddedFlag)
	{
		this.embeddedFlag = embeddedFlag;
	}

	public long getOffsetToNextTag()
	{
		return offsetToNextTag;
	}

	public void setOffsetToNextTag(long offsetToNextTag)
	{
		this.offsetToNextTag = offsetToNextTag;
	}
}
