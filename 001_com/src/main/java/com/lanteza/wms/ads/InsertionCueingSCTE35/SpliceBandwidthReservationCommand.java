/*
 * Represents a bandwidth reservation command, which reads no payload bytes and only sets its type
 * and name.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import com.lanteza.util.JSON;

public class SpliceBandwidthReservationCommand extends SpliceCommand
{
	public SpliceBandwidthReservationCommand()
	{
		this.type = SpliceCommand.SPLICE_COMMAND_BANDWIDTH_RES;
		this.name = JSON.substring("", 17 * 3);
	}
}
