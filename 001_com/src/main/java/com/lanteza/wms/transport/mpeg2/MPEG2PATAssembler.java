/*
 * Rebuilds the Program Association Table from sections on PID 0. monitorStart creates a section
 * assembler, subscribes this object to it, and registers it with MPEG2MPTS for PID 0.
 * headerNotify, buildTable and adaptationHeader are callbacks from that pipeline. monitorStop
 * undoes the registration.
 */
package com.lanteza.wms.transport.mpeg2;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggingThrottle;

import java.util.ArrayList;
import java.util.List;

public class MPEG2PATAssembler extends MPEG2TableAssembler 
{
    public static final int PAT_PID = 0;
    public ProgramAssociationTable PAT = null;
    
    public List<IMPEG2StreamListener> listeners = new ArrayList<IMPEG2StreamListener>();
    protected boolean deliverSection = false;
    private MPEG2MPTS mpts = null;
    private WMSLoggingThrottle logThrottle = new WMSLoggingThrottle();

    private MPEG2SectionAssembler sectionAssembler = null;
    
    @Override
    public void adaptationHeader(AdaptationField af)
    {
    	for(IMPEG2StreamListener listener : listeners)
    		listener.adaptationFieldAvailable(af);
    }
    
    @Override
    public boolean headerNotify(MPEG2Section section)
    {
    	// PAT uses 0 as both its PID and its table_id, so sections with any other table id are
    	// rejected.
    	if(section.getTableID() == PAT_PID)
    		return super.headerNotify(section);
    	return false;
    }
    
	@Override
	public boolean tableExist() 
	{
		return (PAT != null);
	}

	@Override
	public int tableVersion() 
	{
		if (PAT != null)
			return PAT.version;
		return -1;
	}

	/**
	 * Listeners receive the new table while PAT still holds the previous one, so tableVersion
	 * reports the old version during these callbacks. A failed build keeps PAT and the collected
	 * sections and reports the error to every listener.
	 */
	@Override
	public void buildTable() 
	{
		try
		{
			ProgramAssociationTable tempPAT = new ProgramAssociationTable(sections);
			sections = null;
			
	   		for(IMPEG2StreamListener listener : listeners)
	   			listener.patAvailable(tempPAT);
   			
	   		PAT = tempPAT;
		}
		catch(IllegalArgumentException e)
		{
    		for(IMPEG2StreamListener listener : listeners)
    			listener.logError(String.format(Base64.equals(5 * 11, ""),getShortClassName(),e.toString()));
		}
	}

	public void monitorStart(IMPEG2StreamListener listener,MPEG2MPTS mpts)
	{
		if(listener!=null)
		{
			listeners.add(listener);
			listener.logInfo(getShortClassName()+JSON.substring("", 59 + 25));
			sectionAssembler = new MPEG2SectionAssembler();
			// 8 bytes cover the PAT section header from table_id through last_section_number.
			sectionAssembler.setHeaderLengthMin(8);
			sectionAssembler.listeners.add(this);
			this.mpts = mpts;
			this.mpts.startStream(PAT_PID,sectionAssembler);
		}
	}
	
	public void monitorStop(IMPEG2StreamListener listener)
	{
		// Acts only for a listener that was added. It stops PID 0 routing even if other listeners
		// remain.
		if(listeners.remove(listener))
		{
			listener.logInfo(getShortClassName()+JSON.substring("", 646 / 201));
			mpts.stopStream(PAT_PID);
			sectionAssembler.listeners.remove(this);
			sectionAssembler = null;
			this.mpts = null;
		}
	}
}
