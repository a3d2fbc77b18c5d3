package com.lanteza.wms.amf;

import java.util.ArrayList;
import java.util.List;

public class AMFDataContextDeserialize
{
	private int objectEncoding = 0;
	/**
	 * The AMF0 table is never cleared by setObjectEncoding, so AMF0 references stay valid across
	 * AMF3 switches.
	 */
	private List<AMFData> amf0Objects = new ArrayList<AMFData>();
	private List<AMFData> objects = new ArrayList<AMFData>();
	private List<String> strings = new ArrayList<String>();
	private List<Object[]> traits = new ArrayList<Object[]>();
	private boolean intData = false;
	private int intDataValue = 0;

	public int getObjectEncoding()
	{
		return objectEncoding;
	}

	/**
	 * AMF3 reference tables last for one AMF3 value: going back to AMF0 clears them.
	 */
	public void setObjectEncoding(int objectEncoding)
	{
		this.objectEncoding = objectEncoding;
		if (objectEncoding == 0)
		{
			objects.clear();
			strings.clear();
			traits.clear();
		}
	}

	public boolean isAMF0()
	{
		return objectEncoding == 0;
	}

	public void addObject(AMFData data)
	{
		if (isAMF0())
			amf0Objects.add(data);
		else
			objects.add(data);
	}

	/**
	 * Reads from the table of the current encoding. An index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public AMFData getObject(int index)
	{
		List<AMFData> table = isAMF0() ? amf0Objects : objects;
		return table.get(index);
	}

	public void addString(String value)
	{
		strings.add(value);
	}

	public String getString(int index)
	{
		return strings.get(index);
	}

	/**
	 * Traits of an AMF3 object: class name, dynamic flag and sealed member names.
	 */
	public void addTraits(Object[] objectTraits)
	{
		traits.add(objectTraits);
	}

	public Object[] getTraits(int index)
	{
		return traits.get(index);
	}

	/**
	 * Holds a header already read from the stream for the value about to be read.
	 */
	public void setIntData(int value)
	{
		intData = true;
		intDataValue = value;
	}

	public boolean isIntData()
	{
		return intData;
	}

	/**
	 * Resets the flag, so the next value reads its own header from the stream.
	 */
	public int clearIntData()
	{
		intData = false;
		return intDataValue;
	}
}
