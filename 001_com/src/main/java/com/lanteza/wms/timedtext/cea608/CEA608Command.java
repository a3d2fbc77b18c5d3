/*
 * Holds one two-byte CEA-608 code and the field it arrived on. It derives the parity-free bytes
 * and the channel and service numbers from that code.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.JSON;

public class CEA608Command
{
	public short command = 0x0000;
	public short field = (short)0;
	
	public CEA608Command(short field, short command)
	{
		this.field = field;
		this.command = command;
	}
	
	public short getField()
	{
		return field;
	}
	
	public byte getHighByteNoParity()
	{
		// Masking with 0x7f00 drops the parity bit of the high byte before the shift; e.g. 0x9420
		// becomes 0x1400, then 0x14.
		short value = (short) (0x7f00 & command);
		return (byte)(value >> 8);		// Short to byte
	}
	
	public byte getLowByteNoParity()
	{
		short value = (short) (0x007f & command);
		return (byte)value;
	}
	
	public short getCommandNoParity()
	{
		return (short) (0x7f7f & command);
	}
	
	public short getCCChannel()
	{
		return (short) ((getHighByteNoParity() & 0x08) >> 3);
	}
	
	public short getCCService()
	{
		// Field 1 adds 2, so field 0 yields services 0-1 and field 1 yields 2-3.
		short ccService = (short) ((getHighByteNoParity() & 0x08) >> 3);
		if (field == 1)
		{
			ccService += 2;
		}
		return ccService;
	}
	
	public String toString()
	{
		return String.format(
				JSON.substring("", 21 - 38),
				field + 1,
				command);
	}
}
