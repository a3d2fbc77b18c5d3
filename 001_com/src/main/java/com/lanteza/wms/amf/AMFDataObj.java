/*
 * Keeps named AMF values in a map for lookup and in a list for their first-insert order, and reads
 * and writes them as AMF0 or AMF3 objects. put() and remove() keep the map and the list in step.
 * size, index access, toString and both serializers walk the list, so members come out in the
 * order they first went in. deserialize() takes the AMF3 path unless the context reports AMF0, and
 * each path registers this object with the context before any member value is read. On the AMF3
 * path the context also stores each inline traits record, and a later header can select it by
 * index.
 */
package com.lanteza.wms.amf;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMFDataObj extends AMFData implements IAMFDataObj
{
	/**
	 * A key is added to order only on its first put, so it appears once in order however often its
	 * value is replaced.
	 */
	protected Map<String, AMFData> members = new HashMap<String, AMFData>();
	protected List<String> order = new ArrayList<String>();
	private String className = null;

	public AMFDataObj()
	{
		// Same value serialize() writes as the AMF0 marker when no class name is set.
		super.type = 3;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public Object getValue()
	{
		// Hands out the live map, so entries changed through it do not reach order, size() or
		// serialization.
		return members;
	}

	public int size()
	{
		return order.size();
	}

	public boolean containsKey(String name)
	{
		return members.containsKey(name);
	}

	public List<String> getKeys()
	{
		// A copy, so callers cannot reorder or shrink the key list.
		return new ArrayList<String>(order);
	}

	public String getKey(int index)
	{
		// Out of range gives null instead of an exception, and get(int) passes that null on.
		if (index < 0 || index >= order.size())
			return null;
		return order.get(index);
	}

	public AMFData get(String name)
	{
		return members.get(name);
	}

	public AMFData get(int index)
	{
		String key = getKey(index);
		return (key == null) ? null : members.get(key);
	}

	public AMFData remove(String name)
	{
		// Removing a name that is absent leaves both collections unchanged and returns null.
		order.remove(name);
		return members.remove(name);
	}

	public void put(String name, AMFData value)
	{
		// A null value is stored as an empty AMFDataItem, so serialize() never meets a null
		// member.
		if (value == null)
			value = new AMFDataItem();
		// Only a new key joins order: put a, put b, then put a again leaves order as [a, b], with
		// a holding its new value.
		if (members.put(name, value) == null)
			order.add(name);
	}

	public void put(String name, String value)
	{
		put(name, new AMFDataItem(value));
	}

	public void put(String name, int value)
	{
		put(name, new AMFDataItem(value));
	}

	public void put(String name, boolean value)
	{
		put(name, new AMFDataItem(value));
	}

	public String getString(String name)
	{
		AMFData data = get(name);
		return (data == null) ? null : data.toString();
	}

	public double getDouble(String name)
	{
		AMFData data = get(name);
		// Absent names and values that are not AMFDataItem both give 0.0, so a 0 here does not
		// prove the member exists; getInt() follows the same rule.
		return (data instanceof AMFDataItem) ? ((AMFDataItem)data).doubleValue() : 0.0;
	}

	public int getInt(String name)
	{
		AMFData data = get(name);
		return (data instanceof AMFDataItem) ? ((AMFDataItem)data).intValue() : 0;
	}

	public AMFDataObj getObject(String name)
	{
		AMFData data = get(name);
		return (data instanceof AMFDataObj) ? (AMFDataObj)data : null;
	}

	/**
	 * Consumes the object end marker that follows an empty member name.
	 */
	protected boolean isObjEnd(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		// The absolute get peeks without moving the position, so a zero-length name not followed
		// by 9 falls through and is read as an empty key.
		if (buffer.hasRemaining() && buffer.get(buffer.position()) == 9)
		{
			buffer.get();
			return true;
		}
		return false;
	}

	public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		try
		{
			if (!context.isAMF0())
			{
				deserializeAMF3(buffer, context);
				return;
			}

			context.addObject(this);
			// A member needs a two-byte name length plus at least one more byte, so fewer than 3
			// bytes left ends the loop even without an end marker.
			while (buffer.remaining() >= 3)
			{
				// Masked so the length reads as unsigned, 0 to 65535.
				int nameLength = buffer.getShort() & 0xFFFF;
				if (nameLength == 0 && isObjEnd(buffer, context))
					break;
				String name = AMF3Utils.readUTF(buffer, nameLength);
				AMFData value = AMFData.deserializeInnerObject(buffer, context);
				// A null value stops the loop, and members read before it are kept.
				if (value == null)
					break;
				put(name, value);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFDataObj.class).error("AMFDataObj.deserialize: " + buffer.position() + "/" + buffer.limit(), e);
		}
	}

	private void deserializeAMF3(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		// When the context already holds the header, its stored value is used instead of reading
		// the int from the buffer again.
		int header = context.isIntData() ? context.clearIntData() : AMF3Utils.deserializeInt(buffer);

		Object[] traits = null;
		// Bit 1 clear means a traits reference: header 0x05 selects stored traits record 5 >> 2 =
		// 1.
		if ((header & 0x02) == 0)
			traits = context.getTraits(header >> 2);
		else
		{
			boolean externalizable = (header & 0x04) != 0;
			boolean dynamic = (header & 0x08) != 0;
			String traitsClassName = AMF3Utils.deserializeString(buffer, context);
			// The sealed name count is header >> 4, so header 0x2B gives 2 sealed names with bit 3
			// set for dynamic. Each name takes at least one byte, so a count larger than the bytes
			// left is rejected before the array is made.
			if ((header >> 4) > buffer.remaining())
				throw new BufferUnderflowException();
			String[] sealedNames = new String[header >> 4];
			for (int i = 0; i < sealedNames.length; i++)
				sealedNames[i] = AMF3Utils.deserializeString(buffer, context);
			// Record layout read back below: [0] class name, [1] dynamic, [2] sealed names, [3]
			// externalizable.
			traits = new Object[] {traitsClassName, Boolean.valueOf(dynamic), sealedNames, Boolean.valueOf(externalizable)};
			context.addTraits(traits);
		}

		context.addObject(this);
		String traitsClassName = (String)traits[0];
		// An empty traits class name leaves any earlier className in place.
		if (traitsClassName.length() > 0)
			className = traitsClassName;

		if (((Boolean)traits[3]).booleanValue())
		{
			WMSLoggerFactory.getLogger(AMFDataObj.class).error("AMFDataObj.deserialize: externalizable class cannot be read: " + traitsClassName);
			// The body of an externalizable object cannot be parsed here, so the rest of the
			// buffer is skipped.
			buffer.position(buffer.limit());
			return;
		}

		for (String name : (String[])traits[2])
		{
			AMFData value = AMFData.deserializeInnerObject(buffer, context);
			// When the value is null, the name is not stored.
			if (value != null)
				put(name, value);
		}

		if (((Boolean)traits[1]).booleanValue())
		{
			while (true)
			{
				String name = AMF3Utils.deserializeString(buffer, context);
				// Dynamic members run until an empty name.
				if (name.length() == 0)
					break;
				AMFData value = AMFData.deserializeInnerObject(buffer, context);
				if (value != null)
					put(name, value);
			}
		}
	}

	public void serialize(DataOutputStream out, AMFDataContextSerialize context)
	{
		try
		{
			if (!context.isAMF0())
			{
				// 10 is written before either the reference form or the inline form.
				out.write(10);
				int ref = context.getObjectReference(this);
				if (ref >= 0)
				{
					// Bit 0 clear marks a reference, so reference 3 is written as 6.
					AMF3Utils.serializeInt(out, ref << 1);
					return;
				}
				// inline dynamic traits with no sealed members
				AMF3Utils.serializeInt(out, 0x0B);
				// A null class name goes out as the empty string, which deserializeAMF3() reads
				// back as no class name.
				context.writeString(out, (className == null) ? "" : className);
				for (String name : order)
				{
					context.writeString(out, name);
					members.get(name).serialize(out, context);
				}
				// The empty string ends the dynamic members, matching the loop that reads them.
				AMF3Utils.serializeZeroLengthString(out);
				return;
			}

			if (className != null)
			{
				// 16 starts a typed object that carries the class name, and 3 starts an untyped
				// one.
				out.write(16);
				writeUTF(out, className);
			}
			else
				out.write(3);
			for (String name : order)
			{
				writeUTF(out, name);
				AMFData.serializeInAMF0(out, context, members.get(name));
			}
			// A zero-length name followed by 9 is the end sequence that deserialize() stops on.
			out.writeShort(0);
			out.write(9);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFDataObj.class).error("AMFDataObj.serialize: ", e);
		}
	}

	static void writeUTF(DataOutputStream out, String value) throws IOException
	{
		// Writes standard UTF-8 with a two-byte byte count, not the modified UTF-8 of
		// DataOutputStream.writeUTF().
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.writeShort(bytes.length);
		out.write(bytes);
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("{Obj[]: ");
		for (int i = 0; i < order.size(); i++)
		{
			String name = order.get(i);
			if (i > 0)
				buffer.append(", ");
			buffer.append(name + ": " + members.get(name));
		}
		buffer.append("}");
		return buffer.toString();
	}
}
