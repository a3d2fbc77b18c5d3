/*
 * Watches one stream of an MPEG-2 transport through a section assembler, tells the assembler by
 * table id which sections are splice tables, parses delivered sections into SpliceInformationTable
 * objects and hands them, along with adaptation fields, to a stream listener. monitorStart must
 * run before monitorStop, because stop uses the transport and assembler that start stores.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import com.lanteza.util.Base64;
import com.lanteza.wms.transport.mpeg2.AdaptationField;
import com.lanteza.wms.transport.mpeg2.IMPEG2SectionListener;
import com.lanteza.wms.transport.mpeg2.IMPEG2StreamListener;
import com.lanteza.wms.transport.mpeg2.MPEG2MPTS;
import com.lanteza.wms.transport.mpeg2.MPEG2Section;
import com.lanteza.wms.transport.mpeg2.MPEG2SectionAssembler;

public class SITAssembler implements IMPEG2SectionListener
{
	private MPEG2SectionAssembler sectionAssembler = null;
	
	private int streamPid = -1;
	private MPEG2MPTS mpts = null;
	
	protected boolean deliverSection = false;

	public IMPEG2StreamListener listener = null;
	public SpliceInformationTable sit = null;
	
	public void adaptationHeader(AdaptationField ad){
		if(listener != null)
			listener.adaptationFieldAvailable(ad);		
	}
	
	public boolean headerNotify(MPEG2Section section){
		// The answer depends only on the table id and is true just for 0xFC.
		return  section.getTableID() == SpliceInformationTable.SIT_TABLE_ID;
	}
	
	public void sectionNotify(MPEG2Section section, boolean dataIsInvalid) {
		if(dataIsInvalid){
			if(listener != null && listener.logThrottleDoLog())
				listener.logInfo(Base64.equals(1216 / 177, ""));
		}else{
			// Parse errors from the table constructor are caught and logged instead of reaching
			// the assembler.
			try{
				if(listener != null)
					listener.sitAvailable(new SpliceInformationTable(section));
			}catch(Exception e){
				if(listener != null)
					listener.logError(Base64.equals(1024 / 171, ""), e);
			}
		}		
	}
	
	public void monitorStart(int streamPid, IMPEG2StreamListener listener, MPEG2MPTS mpts){
		this.sectionAssembler = new MPEG2SectionAssembler();
		this.sectionAssembler.setHeaderLengthMin(3);
		this.sectionAssembler.listeners.add(this);
		this.listener = listener;
		this.mpts = mpts;
		this.streamPid = streamPid;
		this.mpts.startStream(streamPid, this.sectionAssembler);		
	}
	
	public void monitorStop(){
		// The listener is cleared first, so any section delivered while stopping finds it null and
		// is dropped.
		this.listener = null;
		this.mpts.stopStream(this.streamPid);
		
		this.sectionAssembler.listeners.remove(this);
		this.sectionAssembler = null;
		this.mpts = null;
	}
}
