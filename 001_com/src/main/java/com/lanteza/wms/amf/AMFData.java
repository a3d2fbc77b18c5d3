/*
 * Base of the AMF value tree and the reader that builds it: deserializeInnerObject reads one
 * marker byte, creates an item, object, array or byte array, and recurses through the subclasses'
 * deserialize methods with one shared context. In AMF0 a marker 17 switches that context to AMF3
 * for a single value and back, which empties the AMF3 reference tables; serializeInAMF0 does the
 * same on output for values that triggerAMF3Switch flags. An unknown marker is logged and the rest
 * of the buffer is skipped.
 */
package com.lanteza.wms.amf;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public abstract class AMFData
{
	/**
	 * Type codes mostly match the AMF0 markers (0 number, 1 boolean, 2 string, 11 date, 5 null),
	 * with 12 for byte arrays and 34 for the AMF3 E4X kind; the default 6 means undefined.
	 */
	protected int type = 6;

	public int getType()
	{
		return type;
	}

	public abstract Object getValue();

	public void deserialize(ByteBuffer buffer)
	{
		deserialize(buffer, createContextDeserialize());
	}

	public abstract void deserialize(ByteBuffer buffer, AMFDataContextDeserialize context);

	public void serialize(DataOutputStream out)
	{
		serialize(out, createContextSerialize(0));
	}

	public void serialize(DataOutputStream out, int encoding)
	{
		// The encoding is only stored as the context's target encoding; the object encoding still
		// starts at AMF0, so isAMF0() holds until a switch.
		serialize(out, createContextSerialize(encoding));
	}

	public abstract void serialize(DataOutputStream out, AMFDataContextSerialize context);

	public byte[] serialize()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serialize(new DataOutputStream(baos));
		return baos.toByteArray();
	}

	public static AMFDataContextSerialize createContextSerialize(int encoding)
	{
		return new AMFDataContextSerialize(encoding);
	}

	public static AMFDataContextDeserialize createContextDeserialize()
	{
		return new AMFDataContextDeserialize();
	}

	/**
	 * Values that AMF0 cannot carry (byte arrays, E4X XML) need the switch to AMF3; so do objects
	 * and arrays that hold such values.
	 */
	public static boolean triggerAMF3Switch(AMFData data)
	{
		if (data == null)
			return false;
		// Objects (3), mixed arrays (8) and strict arrays (10) are searched recursively: one
		// nested byte array or E4X value at any depth forces the switch for the whole container.
		switch (data.getType())
		{
			case 12:
			case 34:
				return true;
			case 3:
			case 8:
				AMFDataObj obj = (AMFDataObj)data;
				for (Object key : obj.getKeys())
				{
					if (triggerAMF3Switch(obj.get((String)key)))
						return true;
				}
				return false;
			case 10:
				if (data instanceof AMFDataArray)
				{
					AMFDataArray array = (AMFDataArray)data;
					for (int i = 0; i < array.size(); i++)
					{
						if (triggerAMF3Switch(array.get(i)))
							return true;
					}
				}
				return false;
		}
		return false;
	}

	/**
	 * Writes a value inside AMF0 data; a value that AMF0 cannot carry switches to AMF3 for itself.
	 */
	static void serializeInAMF0(DataOutputStream out, AMFDataContextSerialize context, AMFData value) throws IOException
	{
		if (triggerAMF3Switch(value))
		{
			// Marker 17 announces one AMF3 value; going back to encoding 0 afterwards clears the
			// AMF3 reference tables, so no reference spans two switched values.
			out.write(17);
			context.setObjectEncoding(3);
			value.serialize(out, context);
			context.setObjectEncoding(0);
		}
		else
			value.serialize(out, context);
	}

	public static AMFData deserializeInnerObject(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		if (!buffer.hasRemaining())
			return null;
		// Once a marker 17 has switched the context to AMF3, every nested value at any depth is
		// read with AMF3 markers until the switch is undone.
		if (!context.isAMF0())
			return deserializeAMF3(buffer, context);

		int marker = buffer.get() & 0xFF;
		switch (marker)
		{
			case 0:
				return new AMFDataItem(buffer.getDouble());
			case 1:
				return new AMFDataItem(buffer.get() != 0);
			// Marker 2 carries a 16-bit unsigned length, marker 12 (long string) a 32-bit one.
			case 2:
				return new AMFDataItem(AMF3Utils.readUTF(buffer, buffer.getShort() & 0xFFFF));
			case 12:
				return new AMFDataItem(AMF3Utils.readUTF(buffer, buffer.getInt()));
			case 15:
				AMFDataItem xml = new AMFDataItem(AMF3Utils.readUTF(buffer, buffer.getInt()));
				xml.type = 15;
				return xml;
			case 3:
			{
				AMFDataObj obj = new AMFDataObj();
				obj.deserialize(buffer, context);
				return obj;
			}
			case 16:
			{
				AMFDataObj obj = new AMFDataObj();
				obj.setClassName(AMF3Utils.readUTF(buffer, buffer.getShort() & 0xFFFF));
				obj.deserialize(buffer, context);
				return obj;
			}
			case 8:
				return new AMFDataMixedArray(buffer, context);
			case 10:
				return new AMFDataArray(buffer, context);
			case 11:
			{
				double time = buffer.getDouble();
				// The 16-bit time-zone field is read and discarded; the date keeps only the
				// milliseconds.
				buffer.getShort();
				return new AMFDataItem(new Date((long)time));
			}
			case 5:
				return new AMFDataItem();
			case 6:
			case 13:
				AMFDataItem undefined = new AMFDataItem();
				undefined.type = 6;
				return undefined;
			case 7:
				// AMF0 references index the objects and arrays registered through addObject, in
				// the order they first appeared.
				return context.getObject(buffer.getShort() & 0xFFFF);
			case 17:
				context.setObjectEncoding(3);
				AMFData data = deserializeAMF3(buffer, context);
				context.setObjectEncoding(0);
				return data;
		}
		WMSLoggerFactory.getLogger(AMFData.class).error("AMFData.deserializeInnerObject: unknown AMF0 marker: " + marker);
		// Moving to the limit ends the callers' hasRemaining loops instead of decoding the
		// remaining bytes as values.
		buffer.position(buffer.limit());
		return null;
	}

	private static AMFData deserializeAMF3(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		int marker = buffer.get() & 0xFF;
		switch (marker)
		{
			case 0:
			{
				AMFDataItem undefined = new AMFDataItem();
				undefined.type = 6;
				return undefined;
			}
			case 1:
				return new AMFDataItem();
			case 2:
				return new AMFDataItem(false);
			case 3:
				return new AMFDataItem(true);
			case 4:
				int value = AMF3Utils.deserializeInt(buffer);
				// Sign-extends the 29-bit integer: bit 28 set means negative, e.g. 0x1FFFFFFF
				// becomes -1.
				if ((value & 0x10000000) != 0)
					value |= 0xF0000000;
				return new AMFDataItem((double)value);
			case 5:
				return new AMFDataItem(buffer.getDouble());
			case 6:
				return new AMFDataItem(AMF3Utils.deserializeString(buffer, context));
			case 7:
			case 11:
			{
				int ref = AMF3Utils.deserializeInt(buffer);
				// For each by-reference kind below, low bit 0 means the rest is an index into the
				// AMF3 object table, and low bit 1 means an inline value; e.g. header 7 is a
				// 3-byte XML string.
				if ((ref & 0x01) == 0)
					return context.getObject(ref >> 1);
				AMFDataItem xml = new AMFDataItem(AMF3Utils.readUTF(buffer, ref >> 1));
				xml.type = (marker == 7) ? 15 : 34;
				context.addObject(xml);
				return xml;
			}
			case 8:
			{
				int ref = AMF3Utils.deserializeInt(buffer);
				if ((ref & 0x01) == 0)
					return context.getObject(ref >> 1);
				AMFDataItem date = new AMFDataItem(new Date((long)buffer.getDouble()));
				context.addObject(date);
				return date;
			}
			case 9:
			{
				int ref = AMF3Utils.deserializeInt(buffer);
				if ((ref & 0x01) == 0)
					return context.getObject(ref >> 1);
				// Hands the header already read to the array's deserialize through the context, so
				// that it is not read a second time.
				context.setIntData(ref);
				// an empty associative part (0x01 is the empty string) makes a plain array
				if (buffer.hasRemaining() && (buffer.get(buffer.position()) & 0xFF) == 0x01)
					return new AMFDataArray(buffer, context);
				return new AMFDataMixedArray(buffer, context);
			}
			case 10:
			{
				int ref = AMF3Utils.deserializeInt(buffer);
				if ((ref & 0x01) == 0)
					return context.getObject(ref >> 1);
				context.setIntData(ref);
				AMFDataObj obj = new AMFDataObj();
				obj.deserialize(buffer, context);
				return obj;
			}
			case 12:
			{
				int ref = AMF3Utils.deserializeInt(buffer);
				if ((ref & 0x01) == 0)
					return context.getObject(ref >> 1);
				context.setIntData(ref);
				return new AMFDataByteArray(buffer, context);
			}
		}
		WMSLoggerFactory.getLogger(AMFData.class).error("AMFData.deserializeInnerObject: unknown AMF3 marker: " + marker);
		buffer.position(buffer.limit());
		return null;
	}
}
