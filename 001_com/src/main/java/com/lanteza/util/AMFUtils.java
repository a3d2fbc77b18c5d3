/*
 * Turns plain Java call parameters into AMF values, one per parameter, recursing into maps,
 * collections and arrays so nested structures convert too.
 */
package com.lanteza.util;

import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataArray;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataObj;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class AMFUtils
{
	/**
	 * Call parameters as AMF values: AMF values stay as they are, maps become objects, collections
	 * and arrays become arrays, and strings, numbers and booleans become items.
	 */
	public static AMFData[] convertParams(Object[] params)
	{
		// A null parameter list gives an empty array, not null.
		if (params == null)
			return new AMFData[0];
		AMFData[] ret = new AMFData[params.length];
		for (int i = 0; i < params.length; i++)
			ret[i] = convertParam(params[i]);
		return ret;
	}

	private static AMFData convertParam(Object param)
	{
		// A null element becomes an item made with the no-argument constructor.
		if (param == null)
			return new AMFDataItem();
		// AMF values come back as the same object, not wrapped again.
		if (param instanceof AMFData)
			return (AMFData)param;
		if (param instanceof String)
			return new AMFDataItem((String)param);
		if (param instanceof Boolean)
			return new AMFDataItem(((Boolean)param).booleanValue());
		// Every number becomes a double, so a long such as 9007199254740993 is stored as
		// 9007199254740992.
		if (param instanceof Number)
			return new AMFDataItem(((Number)param).doubleValue());
		if (param instanceof Map)
		{
			AMFDataObj obj = new AMFDataObj();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>)param).entrySet())
				obj.put(String.valueOf(entry.getKey()), convertParam(entry.getValue()));
			return obj;
		}
		if (param instanceof Collection || param instanceof Object[])
		{
			AMFDataArray array = new AMFDataArray();
			for (Object item : param instanceof Object[] ? Arrays.asList((Object[])param) : (Collection<?>)param)
				array.add(convertParam(item));
			return array;
		}
		// Any other type is stored as its toString() text.
		return new AMFDataItem(param.toString());
	}
}
