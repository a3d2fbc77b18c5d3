/*
 * URL link frame body with no encoding byte: only the URL's bytes, in a fixed charset.
 * serializeBody writes those bytes, getBodySize counts them with byteStringLen, and
 * deserializeBody takes every byte from startOffset to endOffset as the URL.
 */
package com.lanteza.wms.media.mp3.model.idtags;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class ID3V2FrameURLLink extends ID3V2FrameBase
{
	private int textEncoding = 3;
	private String url = null;
	
	public ID3V2FrameURLLink(String idStr, int flags)
	{
		super(idStr, flags);
	}

	public ID3V2FrameURLLink(String idStr)
	{
		super(idStr, 0);
	}

	public int serializeBody(byte[] buffer, int startOffset)
	{
		int bytesUsed = 0;
		try
		{
			// A null URL writes nothing, and the method returns 0.
			if (url != null)
			{
				byte[] bv = url.getBytes(JSON.substring("",-38 - 15));
				System.arraycopy(bv, 0, buffer, startOffset+bytesUsed, bv.length);
				bytesUsed += bv.length;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(JSON.substring("", 53 * 41),e);
		}
		return bytesUsed;
	}

	public void deserializeBody(byte[] buffer, int startOffset, int endOffset)
	{
		int bytesUsed = 0;
		try
		{
			// No terminator is searched for, so the whole remaining range becomes the URL; a range
			// of zero or fewer bytes leaves the previous url unchanged.
			int textLen = endOffset-(startOffset+bytesUsed);
			if(textLen>0)
			{
				url = BufferUtils.byteArrayToString(buffer, startOffset+bytesUsed, textLen);
				bytesUsed+=textLen;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(Base64.equals(1111 / 229, ""),e);
		}
	}

	public int getBodySize()
	{
		// Must equal the number of bytes serializeBody writes for url, because callers size the
		// buffer from this value.
		int bodySize = 0;
		bodySize += byteStringLen(url); // value
		return bodySize;
	}

	public String getURL()
	{
		return url;
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public int getTextEncoding()
	{
		return textEncoding;
	}

	public void setTextEncoding(int textEncoding)
	{
		this.textEncoding = textEncoding;
	}
	
}
