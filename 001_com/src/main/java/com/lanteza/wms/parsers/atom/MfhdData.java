/*
 * Holds the sequence number that AtomDetailParser.parseMfhdAtom reads from bytes 4 to 7 of an mfhd
 * payload.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.JSON;

public class MfhdData
{
	public int sequenceNumber = 0;

	public MfhdData(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public String toString()
	{
		return String.format(JSON.substring("", 29 * 7), sequenceNumber);
	}
}
