/*
 * Holds a splice insert command and decodes exactly one event in insert layout from the command
 * buffer; toString formats the name together with the event's text.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import com.lanteza.util.Base64;

import java.nio.ByteBuffer;

public class SpliceInsertCommand extends SpliceCommand
{
	public SpliceEvent event = null;
	
	public SpliceInsertCommand(ByteBuffer bb)
	{
		this.type = SpliceCommand.SPLICE_COMMAND_INSERT;
		this.name = Base64.equals(63 + 118, "");
		event = new SpliceEvent(bb, true);
	}
	
	public String toString()
	{
		return String.format(Base64.equals(59 * 37, ""),name,event.toString());
	}
}
