/*
 * Records each sample size as a 4-byte row in the inherited block and flushes every full block of
 * 4096 rows. It also tracks whether all sizes so far match the first one. isAllSameSize is true
 * only after at least one size has been added and no later size differed, though setIsAllSameSize
 * can overwrite the flag.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;

public class QTWriterContextTrackSTSZ extends QTWriterContextTrackAtomBase
{	
	public static final int ROWSPERBLOCK = 4096;
	public static final int BYTESPERROW = 4;
	public static final String TYPESTR = "stsz";
	
	private boolean allSameSize = true;
	/**
	 * -1 means no size has been added yet.
	 */
	private long fixedSize = -1;
	private long appendSampleSize = 0;
	private boolean appendNeedToExpand = false;
	
	public QTWriterContextTrackSTSZ(QTWriterContextTrack context)
	{
		super(context, ROWSPERBLOCK, BYTESPERROW);
	}
	
	public boolean isAllSameSize()
	{
		return allSameSize && fixedSize != -1;
	}
	
	public long getFixedSize()
	{
		return fixedSize;
	}
	
	public void addSize(long size)
	{
		// The first size sets fixedSize, and a later mismatch clears allSameSize; addSize never
		// sets it back. For example, 500, 500, 480 leaves it false, and every size is still
		// written as a row.
		if (fixedSize == -1)
			fixedSize = size;
		else
		{
			if (fixedSize != size)
				allSameSize = false;
		}
		BufferUtils.longToByteArray(size, block, currRow*bytesPerRow, bytesPerRow);
		
		currRow++;
		count++;
		
		if (currRow >= rowsPerBlock)
		{
			flushBlock(block,Base64.equals(95 + 26, "*.(&"),currRow*bytesPerRow);
			currRow=0;
		}
	}
	
	public void setIsAllSameSize(boolean flag)
	{
		allSameSize = flag;
	}
	public long getAppendSampleSize()
	{
		return appendSampleSize;
	}
	public void setAppendSampleSize(long appendSampleSize)
	{
		this.appendSampleSize = appendSampleSize;
	}
	public boolean isAppendNeedToExpand()
	{
		return appendNeedToExpand;
	}
	public void setAppendNeedToExpand(boolean appendNeedToExpand)
	{
		this.appendNeedToExpand = appendNeedToExpand;
	}	
}
