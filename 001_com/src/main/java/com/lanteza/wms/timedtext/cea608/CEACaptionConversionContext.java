package com.lanteza.wms.timedtext.cea608;

import java.util.HashMap;
import java.util.Map;

/**
 * The character replacements that a virtual host applies when it encodes text as CEA-608 captions.
 */
public class CEACaptionConversionContext
{
	private Map<Character, CEAUTF8CharacterMapping> characterMapping = new HashMap<Character, CEAUTF8CharacterMapping>();

	/**
	 * Returns the map itself, so entries put into it apply to later conversions.
	 */
	public Map<Character, CEAUTF8CharacterMapping> getCharacterMapping()
	{
		return characterMapping;
	}
}
