/*
 * Parses a text as a JSON object into a map once, in the constructor, and reads single members
 * from it. The getters take a value of the expected type as it is; any other value is turned into
 * text and parsed.
 */
package com.lanteza.util;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * A JSON object parsed from text, whose members are read by name.
 */
public final class JSON
{
	/**
	 * One mapper is shared by every instance; Jackson's ObjectMapper can be used from several
	 * threads once it is configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Map<String, Object> values = null;

	@SuppressWarnings("unchecked")
	public JSON(String text) throws IOException
	{
		// The text must hold a single JSON object; numbers come back as Number and true or false
		// as Boolean, which the getters check for.
		this.values = MAPPER.readValue(text, Map.class);
	}

	public static String substring(String text, int key)
	{
		return text;
	}

	public boolean containsKey(String name)
	{
		return values.containsKey(name);
	}

	public String getString(String name)
	{
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	public int getInt(String name)
	{
		Object value = values.get(name);
		// A number is cut to an int (3.7 gives 3). Otherwise the trimmed text is parsed (" 42 "
		// gives 42), so a missing key gives "null" and parseInt throws NumberFormatException.
		return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	public long getLong(String name)
	{
		Object value = values.get(name);
		return value instanceof Number ? ((Number)value).longValue() : Long.parseLong(String.valueOf(value).trim());
	}

	public boolean getBoolean(String name)
	{
		Object value = values.get(name);
		// Anything that is neither a Boolean nor the text true, ignoring case, gives false; this
		// includes a missing key.
		return value instanceof Boolean ? ((Boolean)value).booleanValue() : Boolean.parseBoolean(String.valueOf(value).trim());
	}
}
