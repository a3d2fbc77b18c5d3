/*
 * Dense array value: items stay in order, a null added becomes a null item, and get and remove
 * return null outside the range. Reading handles the AMF0 strict array and the AMF3 array, whose
 * associative part is read and discarded.
 */
package com.lanteza.wms.amf;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AMFDataArray extends AMFData
{
	private List<AMFData> items = new ArrayList<AMFData>();

	public AMFDataArray()
	{
		super.type = 10;
	}

	public AMFDataArray(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		super.type = 10;
		deserialize(buffer, context);
	}

	public Object getValue()
	{
		return items;
	}

	public int size()
	{
		return items.size();
	}

	public void add(AMFData value)
	{
		items.add((value == null) ? new AMFDataItem() : value);
	}

	public AMFData get(int index)
	{
		if (index < 0 || index >= items.size())
			return null;
		return items.get(index);
	}

	public AMFData remove(int index)
	{
		if (index < 0 || index >= items.size())
			return null;
		return items.remove(index);
	}

	public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		try
		{
			int count = 0;
			if (context.isAMF0())
			{
				// Registered before its items are read, so a nested reference to this array
				// resolves; the context's encoding picks the AMF0 or AMF3 table.
				context.addObject(this);
				count = buffer.getInt();
			}
			else
			{
				int header = context.isIntData() ? context.clearIntData() : AMF3Utils.deserializeInt(buffer);
				count = header >> 1;
				context.addObject(this);
				// Key/value pairs of the associative part are consumed up to the empty key, and
				// their values are not kept.
				while (AMF3Utils.deserializeString(buffer, context).length() > 0)
					AMFData.deserializeInnerObject(buffer, context);
			}
			// Stops early when the buffer runs out; an exception is only logged and leaves the
			// items read so far.
			for (int i = 0; i < count && buffer.hasRemaining(); i++)
				add(AMFData.deserializeInnerObject(buffer, context));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFDataArray.class).error("AMFDataArray.deserialize: " + buffer.position() + "/" + buffer.limit(), e);
		}
	}

	public void serialize(DataOutputStream out, AMFDataContextSerialize context)
	{
		try
		{
			if (!context.isAMF0())
			{
				out.write(9);
				int ref = context.getObjectReference(this);
				if (ref >= 0)
				{
					// Low bit 0: a reference to this array, already written in the current AMF3
					// run.
					AMF3Utils.serializeInt(out, ref << 1);
					return;
				}
				AMF3Utils.serializeInt(out, (items.size() << 1) | 0x01);
				// An empty associative part, so a reader takes every item as dense.
				AMF3Utils.serializeZeroLengthString(out);
				for (AMFData item : items)
					item.serialize(out, context);
				return;
			}

			out.write(10);
			out.writeInt(items.size());
			for (AMFData item : items)
				AMFData.serializeInAMF0(out, context, item);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFDataArray.class).error("AMFDataArray.serialize: ", e);
		}
	}

	public String toString()
	{
		return "{Array[" + items.size() + "]: " + items + "}";
	}
}
