/*
 * Decodes one splice event from a buffer positioned at its first byte, reading fields strictly in
 * wire order. The spliceInsert flag picks the insert layout, which has splice_immediate and
 * buffer-read splice times, or the schedule layout, which has four-byte times.
 */
package com.lanteza.wms.ads.InsertionCueingSCTE35;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class SpliceEvent
{
	public class BreakDuration
	{
		boolean autoReturn = false;
		long duration = 0;
		
		public BreakDuration(ByteBuffer bb)
		{
			int b1 = bb.get(); // 8 bits
			autoReturn = (b1 & 0x80) == 0x80;
			
			// Bit 0 of the first byte is bit 32 of the 33-bit duration; for a first byte 0x81 and
			// a next int of 0x10, autoReturn is true and duration is 2^32 + 16.
			duration = (b1&0x01L)<<32;
			duration += bb.getInt() & 0xFFFFFFFFL;
		}
	}
	
	public class ComponentSpliceTime
	{
		public int componentTag = 0; // 8 bits
		public SpliceTime spliceTime = null;	
		
		public ComponentSpliceTime(ByteBuffer bb, boolean spliceInsert)
		{
			componentTag = bb.get();
			
			if(spliceInsert)
				spliceTime = new SpliceTime(bb);
			else
				spliceTime = new SpliceTime(bb.getInt());
		}	
	}
	
	public int eventID = 0; // 32 bits
	public boolean cancel = false; // 1 bit

	public boolean outOfNetwork = false; // 1 bit
	public boolean programSplice = false; // 1 bit
	public boolean durationFlag = false; // 1 bit
	public boolean spliceImmediate = false; // 1 bit
	public SpliceTime spliceTime;
	
	public Map<Integer,ComponentSpliceTime> componentSplices = new HashMap<Integer,ComponentSpliceTime>();
	
	public BreakDuration breakDuration = null;
	
	public int programID = -1; // 16 bits
	public int availNum = 0; // 8 bits
	public int availsExpected = 0; // 8 bits
			
	public SpliceEvent(ByteBuffer bb, boolean spliceInsert)
	{
		eventID = bb.getInt();
		int b1 = bb.get();
		cancel = (b1 & 0x80) == 0x80;

		// When the cancel bit is set, nothing more is read and the remaining fields keep their
		// defaults.
		if(!cancel)
		{
			int b2 = bb.get();
			outOfNetwork = (b2 & 0x80) == 0x80;
			programSplice = (b2 & 0x40) == 0x40;
			durationFlag = (b2 & 0x20) == 0x20;
			if(spliceInsert)
			{
				spliceImmediate = (b2 & 0x10) == 0x10;
				if(programSplice && !spliceImmediate)
					spliceTime = new SpliceTime(bb);
			}
			else
			{
				if(programSplice)
					spliceTime = new SpliceTime(bb.getInt());
			}

			if(!programSplice)
			{
				int componentCount = bb.get();
				for(int i=0;i<componentCount;i++)
				{
					ComponentSpliceTime cst = new ComponentSpliceTime(bb, spliceInsert);
					// Entries are keyed by component tag, so a repeated tag keeps only the last
					// entry.
					componentSplices.put(cst.componentTag, cst);
				}
			}
		
			if(durationFlag)
				breakDuration = new BreakDuration(bb);

			programID = bb.getShort();
			availNum = bb.get();
			availsExpected = bb.get();
		}
	}
}
