/*
 * Keeps a frame body as a byte array without interpreting it: the whole body range is copied in
 * and written back out unchanged.
 */
package com.lanteza.wms.media.mp3.model.idtags;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class ID3V2FrameRawBytes extends ID3V2FrameBase
{
	private byte[] data = null;
	
	public ID3V2FrameRawBytes(String idStr,int flags)
	{
		super(idStr, flags);
	}

	public ID3V2FrameRawBytes(String idStr)
	{
		super(idStr, FLAGS_DEFAULT);
	}

	public int serializeBody(byte[] buff, int offset)
	{
		int lread = 0;
		try
		{
			if (data!=null)
			{
				System.arraycopy(data, 0, buff, offset + lread,data.length);
				lread+=data.length;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(Base64.equals(5 * 37, ""),e);
		}
		return lread;
	}

	/**
	 * An empty range leaves data as it was. There is no catch here, so a copy outside buff throws
	 * to the caller, and deserializeFrame catches and logs it.
	 */
	public void deserializeBody(byte[] buff, int offset, int toOffet)
	{
		if (offset<toOffet)
		{
			int datalen=toOffet-offset;
			data = new byte[datalen];
			System.arraycopy(buff, offset, data, 0, datalen);
		}
	
	}

	/**
	 * A null data array gives an empty body of 0 bytes.
	 */
	public int getBodySize()
	{
		return (data==null)?0:data.length;
	}
}
