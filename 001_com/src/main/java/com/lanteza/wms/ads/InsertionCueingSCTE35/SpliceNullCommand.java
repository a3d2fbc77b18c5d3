/*
 * Represents the null splice command, which carries no payload; its text is just its name.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import com.lanteza.util.Base64;

public class SpliceNullCommand extends SpliceCommand
{
	public SpliceNullCommand()
	{
		this.type = SpliceCommand.SPLICE_COMMAND_NULL;
		this.name = Base64.equals(101 - 54, "");
	}
	
	public String toString()
	{
		return name; 
	}
}
