/*
 * Holds the decoded fields of an MPEG-2 transport stream adaptation field: its flag bits, the PCR
 * and OPCR values in two forms each, the splice countdown, private data and extension fields.
 * Clock and DTS fields stay -1 until read.
 */
package com.lanteza.wms.transport.mpeg2;

public class AdaptationField
{
	public boolean discontinuity = false;
	public boolean randomAccess = false;
	public boolean streamPriority = false;
	public boolean pcrFlag = false;
	public boolean opcrFlag = false;
	public boolean splicingPoint = false;
	public boolean privateDataFlag = false;
	public boolean extension = false;

	public long pcrClock90 = -1;
	public long pcrClock27 = -1;
	public long opcrClock90 = -1;
	public long opcrClock27 = -1;

	public int splicCountdown = 0;

	public int privateDataLength = 0;
	public byte[] privateData = null;

	public boolean ltwFlag = false;
	public boolean piecewiseRateFlag = false;
	public boolean seemlessSpliceFlag = false;
	public boolean ltwValidFlag = false;
	public int ltwOffset = 0;
	public int piecewiseRate = 0;
	public int spliceType = 0;
	public long dtsNextAU = -1;
}
