/*
 * Holds a frame whose body is a zero-terminated owner identifier followed by raw data up to the
 * end of the body. The owner string is written through serializeString and read through
 * deserializeString, and getBodySize counts the same two parts.
 */
package com.lanteza.wms.media.mp3.model.idtags;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class ID3V2FramePrivate extends ID3V2FrameBase
{
	private String ownerIdentifier=null;
	private byte[] data=null;		
	
	public ID3V2FramePrivate(String idStr,int flags)
	{
		super(idStr, flags);
	}

	public ID3V2FramePrivate()
	{
		super(JSON.substring("", 26 - -62), FLAGS_DEFAULT);
	}

	public int serializeBody(byte[] buff, int offset)
	{
		int lread = 0;
		try
		{
			lread += serializeString(ownerIdentifier, buff, offset + lread);
			
			if (data!=null)
			{
				System.arraycopy(data, 0, buff, offset + lread,data.length);
				lread+= data.length;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(JSON.substring("", 516 / 93),e);
		}
		return lread;
	}

	/**
	 * If no zero terminator lies in range, both fields keep their previous values. Otherwise every
	 * byte after the terminator becomes data, and data stays unchanged when none remain.
	 */
	public void deserializeBody(byte[] buff, int offset, int toOffet)
	{
		try
		{
			String tmp=deserializeString(buff,offset,toOffet);
			if (tmp!=null)
			{
				ownerIdentifier=tmp;
				offset+=ownerIdentifier.length()+1;
				
				int remaining=toOffet-offset;
				if (remaining>0)
				{
					data = new byte[remaining];
					System.arraycopy(buff,offset, data, 0, remaining);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ID3V2FrameBase.class).error(JSON.substring("", 46 - 44),e);
		}
	}

	public int getBodySize()
	{
		// Example: a null owner identifier and 4 data bytes give 1 + 4 = 5, where the single byte
		// is the lone terminator.
		return serializeStringLen(ownerIdentifier) + (data==null?0:data.length);
	}

	
	public String getOwnerIdentifier()
	{
		return ownerIdentifier;
	}



	public void setOwnerIdentifier(String ownerIdentfier)
	{
		this.ownerIdentifier = ownerIdentfier;
	}



	public byte[] getData()
	{
		return data;
	}



	public void setData(byte[] data)
	{
		this.data = data;
	}
	
}
