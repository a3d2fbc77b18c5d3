/*
 * Run-length encodes sample durations into 8-byte stts rows, each a 4-byte sample count followed
 * by a 4-byte duration. addDuration extends the current run or writes it out when the duration
 * changes. flush must be called after the last sample to write the run still pending.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

public class QTWriterContextTrackSTTS extends QTWriterContextTrackAtomBase
{	
	public static final int ROWSPERBLOCK = 4096;
	public static final int BYTESPERROW = 8;
	public static final String TYPESTR = "stts";

	private boolean empty = true;
	private long duration = 0;
	private long sampleCount = 0;

	public QTWriterContextTrackSTTS(QTWriterContextTrack context)
	{
		super(context, ROWSPERBLOCK, BYTESPERROW);
	}
	
	/**
	 * Writes the pending run as a row, then marks the state empty so the next addDuration starts a
	 * fresh run.
	 */
	@Override
	public void flush()
	{
		BufferUtils.longToByteArray(sampleCount, block, currRow*bytesPerRow+0, 4);
		BufferUtils.longToByteArray(duration, block, currRow*bytesPerRow+4, 4);
		
		currRow++;
		count++;
		
		if (currRow >= rowsPerBlock)
		{
			flushBlock(block,JSON.substring("#%& ", 7 + 73),currRow*bytesPerRow);
			currRow=0;
		}
		
		empty = true;
	}
	
	/**
	 * For example, durations 3000, 3000, 3000, 1500 write row (3, 3000) when 1500 arrives, and
	 * leave (1, 1500) pending until the next change or flush.
	 */
	public void addDuration(long sampleDuration)
	{
		if (empty)
		{
			duration = sampleDuration;
			sampleCount = 1;
			empty = false;
		}
		else
		{
			// A changed duration closes the previous run as a row before starting a new run with a
			// count of 1.
			if (sampleDuration != duration)
			{				
				BufferUtils.longToByteArray(sampleCount, block, currRow*bytesPerRow+0, 4);
				BufferUtils.longToByteArray(duration, block, currRow*bytesPerRow+4, 4);

				currRow++;
				count++;
				
				if (currRow >= rowsPerBlock)
				{
					flushBlock(block,JSON.substring("t|}y", 45 * 3),currRow*bytesPerRow);
					currRow=0;
				}
				
				duration = sampleDuration;
				sampleCount = 1;
			}
			else
			{
				sampleCount++;
			}
		}
	}
}
