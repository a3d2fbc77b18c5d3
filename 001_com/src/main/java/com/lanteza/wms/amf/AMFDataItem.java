/*
 * Scalar AMF value (number, boolean, string, date, XML text, null or undefined) held as one Object
 * whose class follows the type code each constructor sets. The typed getters convert between kinds
 * without throwing on bad text, and serialize picks the AMF0 or AMF3 form from the context's
 * current object encoding.
 */
package com.lanteza.wms.amf;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class AMFDataItem extends AMFData
{
	private Object value = null;

	public AMFDataItem()
	{
		super.type = 5;
	}

	public AMFDataItem(String value)
	{
		// A null string or date makes a null item (type 5), not a typed item without a value.
		super.type = (value == null) ? 5 : 2;
		this.value = value;
	}

	public AMFDataItem(double value)
	{
		super.type = 0;
		this.value = new Double(value);
	}

	public AMFDataItem(int value)
	{
		// Ints and longs are stored as doubles, so a long whose magnitude is above 2^53 may lose
		// its lowest digits.
		this((double)value);
	}

	public AMFDataItem(long value)
	{
		this((double)value);
	}

	public AMFDataItem(Date value)
	{
		super.type = (value == null) ? 5 : 11;
		this.value = value;
	}

	public AMFDataItem(boolean value)
	{
		super.type = 1;
		this.value = Boolean.valueOf(value);
	}

	public Object getValue()
	{
		return value;
	}

	public double doubleValue()
	{
		switch (type)
		{
			case 0:
				return ((Double)value).doubleValue();
			case 1:
				return ((Boolean)value).booleanValue() ? 1.0 : 0.0;
			case 11:
				return ((Date)value).getTime();
			case 2:
			case 15:
			case 34:
				// Strings and both XML kinds are parsed as numbers after trimming, so "12 " gives
				// 12.0; text that is not a number gives 0.0.
				try
				{
					return Double.parseDouble(((String)value).trim());
				}
				catch (NumberFormatException e)
				{
					return 0.0;
				}
		}
		return 0.0;
	}

	public long longValue()
	{
		// Dates bypass the double, so their milliseconds convert exactly.
		if (type == 11)
			return ((Date)value).getTime();
		return (long)doubleValue();
	}

	public int intValue()
	{
		return (int)longValue();
	}

	public float floatValue()
	{
		return (float)doubleValue();
	}

	public short shortValue()
	{
		return (short)longValue();
	}

	public byte byteValue()
	{
		return (byte)longValue();
	}

	public boolean booleanValue()
	{
		switch (type)
		{
			case 1:
				return ((Boolean)value).booleanValue();
			case 0:
				return ((Double)value).doubleValue() != 0.0;
			case 2:
				// Only "true", in any letter case, gives true.
				return Boolean.parseBoolean(((String)value).trim());
		}
		return false;
	}

	public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		// Reads a whole value, marker included; a non-scalar result is logged and this item keeps
		// its old type and value.
		AMFData data = AMFData.deserializeInnerObject(buffer, context);
		if (data instanceof AMFDataItem)
		{
			this.type = data.getType();
			this.value = data.getValue();
		}
		else
			WMSLoggerFactory.getLogger(AMFDataItem.class).error("AMFDataItem.deserialize: not a simple value: " + data);
	}

	public void serialize(DataOutputStream out, AMFDataContextSerialize context)
	{
		try
		{
			if (context.isAMF0())
				serializeAMF0(out);
			else
				serializeAMF3(out, context);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFDataItem.class).error("AMFDataItem.serialize: ", e);
		}
	}

	private void serializeAMF0(DataOutputStream out) throws Exception
	{
		switch (type)
		{
			case 0:
				out.write(0);
				out.writeDouble(((Double)value).doubleValue());
				break;
			case 1:
				out.write(1);
				out.write(((Boolean)value).booleanValue() ? 1 : 0);
				break;
			case 2:
			{
				byte[] bytes = ((String)value).getBytes(StandardCharsets.UTF_8);
				// A string of more than 65535 UTF-8 bytes does not fit a 16-bit length, so it goes
				// out as an AMF0 long string (marker 12, 32-bit length).
				if (bytes.length > 0xFFFF)
				{
					out.write(12);
					out.writeInt(bytes.length);
				}
				else
				{
					out.write(2);
					out.writeShort(bytes.length);
				}
				out.write(bytes);
				break;
			}
			case 11:
				out.write(11);
				out.writeDouble(((Date)value).getTime());
				// Zero fills the time-zone field that deserializeInnerObject skips.
				out.writeShort(0);
				break;
			case 15:
			case 34:
			{
				byte[] bytes = ((String)value).getBytes(StandardCharsets.UTF_8);
				// Both XML kinds go out as AMF0 XML (marker 15), so type 34 reads back as 15.
				out.write(15);
				out.writeInt(bytes.length);
				out.write(bytes);
				break;
			}
			case 6:
				out.write(6);
				break;
			default:
				out.write(5);
				break;
		}
	}

	private void serializeAMF3(DataOutputStream out, AMFDataContextSerialize context) throws Exception
	{
		switch (type)
		{
			case 0:
				// Numbers always go out as AMF3 doubles (marker 5), never as the 29-bit integer of
				// marker 4.
				out.write(5);
				out.writeDouble(((Double)value).doubleValue());
				break;
			case 1:
				out.write(((Boolean)value).booleanValue() ? 3 : 2);
				break;
			case 2:
				out.write(6);
				context.writeString(out, (String)value);
				break;
			case 11:
			{
				out.write(8);
				int ref = context.getObjectReference(this);
				if (ref >= 0)
					AMF3Utils.serializeInt(out, ref << 1);
				else
				{
					// Header 1 marks an inline date, which carries no length.
					AMF3Utils.serializeInt(out, 1);
					out.writeDouble(((Date)value).getTime());
				}
				break;
			}
			case 15:
			case 34:
			{
				out.write(type == 15 ? 7 : 11);
				int ref = context.getObjectReference(this);
				if (ref >= 0)
					AMF3Utils.serializeInt(out, ref << 1);
				else
				{
					byte[] bytes = ((String)value).getBytes(StandardCharsets.UTF_8);
					AMF3Utils.serializeInt(out, (bytes.length << 1) | 1);
					out.write(bytes);
				}
				break;
			}
			case 6:
				out.write(0);
				break;
			default:
				out.write(1);
				break;
		}
	}

	/**
	 * A null or undefined value gives null, so a list's getString() reports the value as missing.
	 */
	public String toString()
	{
		if (value == null)
			return null;
		if (type == 0)
		{
			double d = ((Double)value).doubleValue();
			// Whole numbers below 1e15 print without a fraction: 3.0 gives "3", while 2.5 gives
			// "2.5".
			if (d == Math.rint(d) && Math.abs(d) < 1.0E15)
				return Long.toString((long)d);
		}
		return value.toString();
	}
}
