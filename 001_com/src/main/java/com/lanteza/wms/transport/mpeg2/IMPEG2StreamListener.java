/*
 * Declares the callbacks a transport stream reader reports to. These cover leveled logging with a
 * throttle check, the program association and program map tables, SCTE-35 splice tables,
 * adaptation fields, and video and audio packets with their payload length and PES header.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.wms.ads.InsertionCueingSCTE35.SpliceInformationTable;

public interface IMPEG2StreamListener
{
	public boolean logThrottleDoLog();
	public void logFatal(String msg);
	public void logError(String msg);
	public void logError(String msg, Exception e);
	public void logWarn(String msg);
	public void logInfo(String msg);
	public void logDebug(String msg);

	public void patAvailable(ProgramAssociationTable pat);
	public void pmtAvailable(ProgramMapTable pmt);
	public void sitAvailable(SpliceInformationTable sit);
	public void adaptationFieldAvailable(AdaptationField adaptationField);
	public void videoAvailable(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet packet, int len, MPEG2PESPacket.PESHeader pesHeader);
	public void audioAvailable(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet packet, int len, MPEG2PESPacket.PESHeader pesHeader);
}
