package com.lanteza.wms.timedtext.cea608;

/**
 * A decoded preamble address code: the row (1-15), the indent column, and the color and style
 * that the row starts with.
 */
public class PreambleAddressCode
{
	// rows 1 to 15 by the low three bits of the first byte, for the low and the high half of the second byte
	private static final int[][] ROWS = {
		{11, -1}, {1, 2}, {3, 4}, {12, 13}, {14, 15}, {5, 6}, {7, 8}, {9, 10}
	};

	/**
	 * These are the colors for attribute values 0 to 7.
	 */
	private static final long[] COLORS = {
		0xFFFFFFFFL, 0xFF00FF00L, 0xFF0000FFL, 0xFF00FFFFL, 0xFFFF0000L, 0xFFFFFF00L, 0xFFFF00FFL, 0xFFFFFFFFL
	};

	public short channel = 0;
	public int row = 0;
	public int column = 0;
	public long color = 0xFFFFFFFFL;
	public boolean underline = false;
	public boolean italics = false;

	public static PreambleAddressCode getPreambleAddressCode(CEA608Command cc)
	{
		byte highByte = cc.getHighByteNoParity();
		byte lowByte = cc.getLowByteNoParity();

		// Only high bytes 0x10 to 0x1F paired with low bytes 0x40 to 0x7F are preamble codes;
		// anything else returns null.
		if (highByte < 0x10 || highByte > 0x1F || lowByte < 0x40 || lowByte > 0x7F)
			return null;

		// For example, high byte 0x11 with low byte 0x60 gives index 1, high half, which is row 2.
		int row = ROWS[highByte & 0x07][(lowByte & 0x20) == 0 ? 0 : 1];
		// The one combination that has no row returns null.
		if (row < 0)
			return null;

		PreambleAddressCode pac = new PreambleAddressCode();
		pac.channel = cc.getCCChannel();
		pac.row = row;
		pac.underline = (lowByte & 0x01) == 0x01;

		// Bits 1 to 4 of the low byte form the attribute. Values 0 to 7 pick a color, and 7 also
		// sets italics. Values 8 to 15 indent 0 to 28 columns in steps of 4. For example, low byte
		// 0x54 gives attribute 10, which is column 8, and keeps the default color.
		int attribute = (lowByte & 0x1E) >> 1;
		if (attribute < 8)
		{
			pac.color = COLORS[attribute];
			pac.italics = attribute == 7;
		}
		else
			pac.column = (attribute - 8) * 4;

		return pac;
	}

	@Override
	public String toString()
	{
		return "PreambleAddressCode[channel:" + channel + " row:" + row + " column:" + column + " color:" + Long.toHexString(color) + " underline:" + underline + " italics:" + italics + "]";
	}
}
