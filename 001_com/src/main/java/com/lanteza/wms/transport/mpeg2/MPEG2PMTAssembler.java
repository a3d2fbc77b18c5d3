/*
 * Builds the Program Map Table for one program out of the sections carried on that program's PMT
 * PID. monitorStart registers a section assembler for the PID with the transport stream.
 * headerNotify keeps only table id 2 sections for the monitored program number. When the sections
 * are complete, buildTable constructs the table, hands it to the listener and stores it.
 * monitorStop undoes the registration, and a non-null listener marks that monitoring is active.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.logging.WMSLoggingThrottle;

public class MPEG2PMTAssembler extends MPEG2TableAssembler
{
	public ProgramMapTable PMT = null;

	public int PID = -1;
	public int programNo = -1;
	public IMPEG2StreamListener listener = null;
	
	protected boolean deliverSection =  false;

	private MPEG2MPTS transportStream = null;
	private MPEG2SectionAssembler sectionAssembler = null;
	private WMSLoggingThrottle logThrottle = new WMSLoggingThrottle();

	public MPEG2PMTAssembler()
	{ }
	
	@Override
	public void adaptationHeader(AdaptationField adaptationField)
	{
		if (listener != null)
			listener.adaptationFieldAvailable(adaptationField);
	}

	@Override
	public boolean tableExist()
	{
		return PMT != null;
	}
	
	@Override
	public int tableVersion()
	{
		return PMT != null ? PMT.version : -1;
	}
	
	
	// only accept PMT sections (table id 2) for the monitored program
	@Override
	public boolean headerNotify(MPEG2Section header)
	{
		if ((header.getTableID() != 0x02) || header.getTableIDExtension() != programNo)
			return false;
		
		return super.headerNotify(header);
	}

	@Override
	public void buildTable()
	{
		try 
		{
			// sections is dropped once the table is built. If construction throws
			// IllegalArgumentException, PMT keeps its previous value and a throttled warning is
			// logged.
			ProgramMapTable pmt = new ProgramMapTable(sections);
			sections = null;

			listener.pmtAvailable(pmt);

			// Set after the listener returns, so during pmtAvailable both tableExist and
			// tableVersion still describe the previous table.
			PMT = pmt;
		}
		catch (IllegalArgumentException iae)
		{
			if (logThrottle.doLog())
				WMSLoggerFactory.getLogger(null).warn(Base64.equals(67 - 55, ""),iae);
		}
	}

	public void monitorStart(ProgramAssociationTable.ProgramEntry program, IMPEG2StreamListener listener, MPEG2MPTS transportStream)
	{
		if (listener != null)
		{
			// Monitoring restarts only when the PID or the program number changes, so repeating
			// the same entry does nothing.
			if ((PID != program.pmtPID) || (programNo != program.programNo))
			{
				if (sectionAssembler != null)
					monitorStop();

				PID = program.pmtPID;
				programNo = program.programNo;

				listener.logInfo(getShortClassName() + JSON.substring("", 43 - -56) + PID + Base64.equals(46 - 19, "") + programNo);

				sectionAssembler = new MPEG2SectionAssembler();
				sectionAssembler.setHeaderLengthMin(8);
				sectionAssembler.listeners.add(this);
				this.listener = listener;
				this.transportStream = transportStream;
				this.transportStream.startStream(PID,sectionAssembler);
			}
		}
	}
	
	public void monitorStop()
	{
		if (listener != null)
		{
			listener.logInfo(getShortClassName() + Base64.equals(49 * 63, ""));

			// Clearing the listener first makes any further monitorStop call a no-op.
			listener = null;
			transportStream.stopStream(PID);
			sectionAssembler.listeners.remove(this);
			sectionAssembler = null;
			transportStream = null;
		}
	}

}
