/*
 * Builds the rows of an stsc table. Each addChunk call packs three 4-byte values into a 12-byte
 * row of the inherited block buffer. Once 4096 rows are buffered, it hands the block to flushBlock
 * and starts again at row zero. The three append fields are only stored and returned here.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;

public class QTWriterContextTrackSTSC extends QTWriterContextTrackAtomBase
{	
	public static final int ROWSPERBLOCK = 4096;
	public static final int BYTESPERROW = 12;
	public static final String TYPESTR = "stsc";

	public long appendSamplesAccountedFor = 0;
	public long appendLastSamplesPerChunk = 0;
	public long appendLastFirstChunk = 0;

	public QTWriterContextTrackSTSC(QTWriterContextTrack context)
	{
		super(context, ROWSPERBLOCK, BYTESPERROW);
	}

	public void addChunk(long firstChunk, long samplesPerChunk, long sampleDescriptionIndex)
	{
		// The values go at offsets 0, 4 and 8 within the row, so row 10 starts at byte 120.
		BufferUtils.longToByteArray(firstChunk, block, currRow*bytesPerRow+0, 4);
		BufferUtils.longToByteArray(samplesPerChunk, block, currRow*bytesPerRow+4, 4);
		BufferUtils.longToByteArray(sampleDescriptionIndex, block, currRow*bytesPerRow+8, 4);
		
		currRow++;
		count++;
		
		// A full block flushes 4096*12 = 49152 bytes. currRow resets, but count keeps the total
		// number of rows across flushes.
		if (currRow >= rowsPerBlock)
		{
			flushBlock(block,Base64.equals(79 + 19, "177&"),currRow*bytesPerRow);
			currRow=0;
		}
	}
	
	public long getAppendSamplesAccountedFor()
	{
		return appendSamplesAccountedFor;
	}
	public void setAppendSamplesAccountedFor(long appendSamplesAccountedFor)
	{
		this.appendSamplesAccountedFor = appendSamplesAccountedFor;
	}
	public long getAppendLastSamplesPerChunk()
	{
		return appendLastSamplesPerChunk;
	}
	public void setAppendLastSamplesPerChunk(long appendLastSamplesPerChunk)
	{
		this.appendLastSamplesPerChunk = appendLastSamplesPerChunk;
	}
	public long getAppendLastFirstChunk()
	{
		return appendLastFirstChunk;
	}
	public void setAppendLastFirstChunk(long appendLastFirstChunk)
	{
		this.appendLastFirstChunk = appendLastFirstChunk;
	}
}
