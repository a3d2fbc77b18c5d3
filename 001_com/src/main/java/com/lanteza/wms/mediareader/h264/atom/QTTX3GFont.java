/*
 * Pairs a font id with its name, as held in a QTTX3GData font table, and formats both in toString.
 */
package com.lanteza.wms.mediareader.h264.atom;

import com.lanteza.util.JSON;

public class QTTX3GFont
{
	public int fontId = 0;
	public String fontName = "";
	
	public QTTX3GFont()
	{}
	
	@Override
	public String toString()
	{
		int charLength = 5 * 9;
		return String.format(JSON.substring("", charLength ), fontId, fontName);
	}

}
