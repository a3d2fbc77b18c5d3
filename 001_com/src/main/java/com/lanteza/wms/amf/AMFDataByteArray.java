/*
 * AMF3 byte-array value that keeps the byte array it is given and returns that same array from
 * getValue. Reading takes a U29 header, either left in the context by AMFData or read here, whose
 * upper bits are the byte count; writing uses the reference table of the context.
 */
package com.lanteza.wms.amf;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.DataOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AMFDataByteArray extends AMFData
{
	private byte[] data = new byte[0];

	public AMFDataByteArray()
	{
		super.type = 12;
	}

	public AMFDataByteArray(byte[] data)
	{
		super.type = 12;
		this.data = data;
	}

	public AMFDataByteArray(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		super.type = 12;
		deserialize(buffer, context);
	}

	public Object getValue()
	{
		return data;
	}

	public void deserialize(ByteBuffer buffer)
	{
		AMFDataContextDeserialize context = AMFData.createContextDeserialize();
		// Read without a context, the bytes are taken as AMF3, because a byte array has no AMF0
		// form.
		context.setObjectEncoding(3);
		deserialize(buffer, context);
	}

	public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		try
		{
			int header = context.isIntData() ? context.clearIntData() : AMF3Utils.deserializeInt(buffer);
			// The length is checked before allocating, so a bad header never allocates an
			// oversized array; e.g. header 0x0B means 5 inline bytes.
			if ((header >> 1) > buffer.remaining())
				throw new BufferUnderflowException();
			data = new byte[header >> 1];
			buffer.get(data);
			// The array joins the object table only after its bytes are read; if reading fails it
			// is never registered.
			context.addObject(this);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFDataByteArray.class).error("AMFDataByteArray.deserialize: ", e);
		}
	}

	public void serialize(DataOutputStream out)
	{
		serialize(out, AMFData.createContextSerialize(3));
	}

	/**
	 * A byte array exists only in AMF3, so in an AMF0 context it goes behind the AMF3 switch marker.
	 */
	public void serialize(DataOutputStream out, AMFDataContextSerialize context)
	{
		try
		{
			// When serializeInAMF0 has already switched the context, this sees AMF3 and writes no
			// second 17 marker.
			boolean switched = context.isAMF0();
			if (switched)
			{
				out.write(17);
				context.setObjectEncoding(3);
			}
			out.write(12);
			int ref = context.getObjectReference(this);
			if (ref >= 0)
				AMF3Utils.serializeInt(out, ref << 1);
			else
			{
				AMF3Utils.serializeInt(out, (data.length << 1) | 0x01);
				out.write(data);
			}
			if (switched)
				context.setObjectEncoding(0);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFDataByteArray.class).error("AMFDataByteArray.serialize: ", e);
		}
	}

	public String toString()
	{
		return "{ByteArray[" + data.length + "]}";
	}
}
