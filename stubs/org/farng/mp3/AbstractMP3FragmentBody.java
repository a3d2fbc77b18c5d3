// Stands in for jid3lib's frame body (org.farng.mp3), which no registry serves: the decoded fields of one ID3v2 frame.
package org.farng.mp3;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is concrete and is built from a ready description. jid3lib's fragment body is
 * abstract, and its frame body subclasses fill it from tag bytes.
 */
public class AbstractMP3FragmentBody
{
	public static final String OBJ_TEXT_ENCODING = "Text Encoding";
	public static final String OBJ_PICTURE_TYPE = "Picture Type";
	public static final String OBJ_MIME_TYPE = "MIME Type";
	public static final String OBJ_DESCRIPTION = "Description";
	public static final String OBJ_PICTURE_DATA = "Picture Data";
	public static final String OBJ_TEXT = "Text";
	public static final String OBJ_LANGUAGE = "Language";

	private final Map<String, Object> objects = new HashMap<String, Object>();
	private String briefDescription = null;

	public AbstractMP3FragmentBody(String briefDescription)
	{
		this.briefDescription = briefDescription;
	}

	public void setObject(String key, Object value)
	{
		objects.put(key, value);
	}

	public Object getObject(String key)
	{
		return objects.get(key);
	}

	public String getBriefDescription()
	{
		return briefDescription;
	}
}
