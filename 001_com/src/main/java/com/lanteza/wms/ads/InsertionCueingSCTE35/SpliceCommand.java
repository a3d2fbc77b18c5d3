/*
 * Base for splice commands: holds a type code, INVALID until set, and a display name. Subclasses
 * fill in both in their constructors, and toString joins the name and type with a separator.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import com.lanteza.util.Base64;

public class SpliceCommand
{
	public static final int INVALID = -1;
	
	public static final byte SPLICE_COMMAND_NULL = 0x00;
	public static final byte SPLICE_COMMAND_SCHEDULE = 0x04;
	public static final byte SPLICE_COMMAND_INSERT = 0x05;
	public static final byte SPLICE_COMMAND_TIME_SIGNAL = 0x06;
	public static final byte SPLICE_COMMAND_BANDWIDTH_RES = 0x07;
	
	public int type = INVALID;
	public String name = Base64.equals(23 - -13, "");
	
	public String toString()
	{
		return name + Base64.equals(53 * 19, "") + type;
	}
}
