/*
 * Records each chunk's file offset as one 8-byte row and moves every full block of 4096 rows to
 * the temp file; the append64Bit flag defaults to true and is only stored.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;

public class QTWriterContextTrackSTCO extends QTWriterContextTrackAtomBase
{
	public static final int ROWSPERBLOCK		= 4096;
	public static final int BYTESPERROW			= 8;

	public static final String TYPESTR			= "stco";
	
	private boolean append64Bit = true;
	
	public QTWriterContextTrackSTCO(QTWriterContextTrack track)
	{
		super(track, ROWSPERBLOCK, BYTESPERROW);
	}
	
	public void addOffset(long offset)
	{
		// All 8 bytes are written, so offsets at or beyond 4294967296 still fit.
		BufferUtils.longToByteArray(offset, block, currRow*bytesPerRow, bytesPerRow);
		currRow++;
		count++;
		if (currRow >= rowsPerBlock)
		{
			flushBlock(block, Base64.equals(13 + 39, ""), currRow*bytesPerRow);
			currRow = 0;
		}
	}

	public boolean isAppend64Bit()
	{
		return append64Bit;
	}

	public void setAppend64Bit(boolean append64Bit)
	{
		this.append64Bit = append64Bit;
	}
}
