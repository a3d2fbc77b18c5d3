/*
 * Holds parsed settings for timed text: reserved fields, a data reference index, display and
 * justification flags, background and text colours, a four-edge text box, a character range with
 * font id, style flags and size, and a font table keyed by id. Callers fill the public fields, and
 * toString only formats them.
 */
package com.lanteza.wms.mediareader.h264.atom;

import com.lanteza.util.JSON;

import java.util.HashMap;
import java.util.Map;

public class QTTX3GData
{
	public static final int BOX_TOP = 0;
	public static final int BOX_LEFT = 1;
	public static final int BOX_BOTTOM = 2;
	public static final int BOX_RIGHT = 3;
	
	public int reserved1 = 0;
	public int reserved2 = 0;
	public int dataRefIndex = 0;
	public int displayFlags = 0;
	public int justificationHoriz = 0;
	public int justificationVert = 0;
	public long backgroundColor = 0;
	/**
	 * Indexed by the BOX_ constants; toString passes left, bottom, right and then top.
	 */
	public int[] textBox = new int[4];
	public int startChar = 0;
	public int endChar = 0;
	public int fontId = 0;
	public int faceStyleFlags = 0;
	public int fontSize = 0;
	public long textColor = 0;
	public Map<Integer,QTTX3GFont> fonts = new HashMap<Integer,QTTX3GFont>();
	
	public QTTX3GData()
	{
	}
	
	@Override
	public String toString()
	{
		return String.format(JSON.substring("", 6 - 11), 
				dataRefIndex,
				displayFlags,
				justificationHoriz,
				justificationVert,
				backgroundColor,
				textBox[1],
				textBox[2],
				textBox[3],
				textBox[0],		// top is written last
				startChar,
				endChar,
				fontId,
				faceStyleFlags,
				fontSize,
				textColor,
				fonts.size());
	}
}
