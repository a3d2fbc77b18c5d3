package com.lanteza.wms.request;

import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataContextDeserialize;
import com.lanteza.wms.amf.AMFDataList;

import java.nio.ByteBuffer;

/**
 * A message received from the other side: its header values and its payload, which may come in
 * several chunks. Command and data messages are read as a list of AMF values.
 */
public class RequestFunction
{
	private int size = 0;
	private int src = 0;
	private int type = 0;
	private long timecode = 0;
	private int wmsNumber = 0;
	private int headerSize = 0;
	private byte[] data = null;
	private int dataLen = 0;
	private AMFDataList message = null;

	public void setSize(int size)
	{
		this.size = size;
	}

	public int getSrc()
	{
		return src;
	}

	public void setSrc(int src)
	{
		this.src = src;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	/**
	 * The chunk stream id the message came on.
	 */
	public int getWmsNumber()
	{
		return wmsNumber;
	}

	public void setWmsNumber(int wmsNumber)
	{
		this.wmsNumber = wmsNumber;
	}

	public void setHeaderSize(int headerSize)
	{
		this.headerSize = headerSize;
	}

	/**
	 * The first chunk allocates the announced size, or the chunk's length if bigger, so later
	 * chunks copy in without growing. The array only grows when bytes pass size, and then to the
	 * exact new length.
	 */
	public void addData(byte[] buffer, int offset, int len)
	{
		if (data == null)
			data = new byte[Math.max(size, len)];
		else if (dataLen + len > data.length)
		{
			byte[] newData = new byte[dataLen + len];
			System.arraycopy(data, 0, newData, 0, dataLen);
			data = newData;
		}
		System.arraycopy(buffer, offset, data, dataLen, len);
		dataLen += len;
		// Dropping the cached list makes getMessage parse again with the new bytes.
		message = null;
	}

	/**
	 * Returns the internal array itself when it is exactly full, so callers must not change it.
	 * Otherwise it returns a trimmed copy, or an empty array before any data.
	 */
	public byte[] getData()
	{
		if (data == null)
			return new byte[0];
		if (dataLen == data.length)
			return data;
		byte[] bytes = new byte[dataLen];
		System.arraycopy(data, 0, bytes, 0, dataLen);
		return bytes;
	}

	public boolean isPartial()
	{
		// With size 0 a message is never partial.
		return dataLen < size;
	}

	/**
	 * AMF3 command (17) and data (15) messages may start with a zero format byte before AMF0 values
	 * that switch to AMF3 where needed.
	 */
	public AMFDataList getMessage()
	{
		// Null while no data has arrived; the parsed list is cached until the next addData.
		if (message == null && dataLen > 0)
		{
			int offset = ((type == 17 || type == 15) && data[0] == 0) ? 1 : 0;
			AMFDataContextDeserialize context = AMFData.createContextDeserialize();
			message = new AMFDataList(ByteBuffer.wrap(data, offset, dataLen - offset), context);
		}
		return message;
	}
}
