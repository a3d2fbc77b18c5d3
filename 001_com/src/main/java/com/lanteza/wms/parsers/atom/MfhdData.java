package com.lanteza.wms.parsers.atom;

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
		return "[mfhd sequenceNumber:" + sequenceNumber + "]";
	}
}
