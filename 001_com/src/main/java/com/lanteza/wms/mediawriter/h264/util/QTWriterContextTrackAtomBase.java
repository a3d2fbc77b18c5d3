/*
 * Builds a sample table as fixed-size rows in an in-memory block. Subclasses write rows into the
 * block and call flushBlock when it is full. flushBlock appends the block to the context's shared
 * temp file behind an 8-byte header (a 4-byte type, then a 4-byte size) and records where the data
 * sits. getBlock returns saved blocks read back from that file, or a copy of the partly filled
 * current block, in the order they were written.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class QTWriterContextTrackAtomBase
{
	/**
	 * List position equals block order; getBlock(pos) relies on this order.
	 */
	protected List<QTWriterTmpItem> savedBlocks = new ArrayList<QTWriterTmpItem>();
	protected QTWriterContextTrack track = null;
	protected int rowsPerBlock = 0;
	protected int bytesPerRow = 0;
	protected byte[] block = null;
	protected int currRow = 0;
	protected int count = 0;
	protected int appendCount = 0;
	protected int appendBlockCount = 0;
	
	public QTWriterContextTrackAtomBase(QTWriterContextTrack track, int rowsPerBlock, int bytesPerRow)
	{
		this.track = track;
		this.rowsPerBlock = rowsPerBlock;
		this.bytesPerRow = bytesPerRow;
		this.block = new byte[rowsPerBlock*bytesPerRow];
	}
	
	/**
	 * Registers a block that already exists at the given location without writing anything, and
	 * shifts later blocks up by one.
	 */
	public void insertBlock(int pos, String bType, long bLoc, int bSize)
	{
		QTWriterTmpItem savedBlock = new QTWriterTmpItem(bType, bLoc, bSize);
		savedBlocks.add(pos, savedBlock);
	}
	
	protected void flushBlock(byte[] block, String bType, int bSize)
	{
		try
		{
			byte[] bh = new byte[8];
			// Only the first four bytes of the type string are copied, so it must encode to at
			// least four bytes.
			System.arraycopy(bType.getBytes(), 0, bh, 0, 4);
			BufferUtils.intToByteArray(bSize, bh, 4, 4);

			long loc = 0;
			
			RandomAccessFile rFile = track.getContext().getTmpOut();
			
			// Every track shares one temp file, so the seek and the writes are locked together to
			// keep blocks from interleaving.
			synchronized(rFile)
			{
				rFile.seek(rFile.length());
				rFile.write(bh);
				// The location is taken after the header, so the saved offset points at the row
				// data, not the header.
				loc = rFile.getFilePointer();
				rFile.write(block, 0, bSize);
				rFile.getFD().sync();
			}
			
			QTWriterTmpItem savedBlock = new QTWriterTmpItem(bType, loc, bSize);
			savedBlocks.add(savedBlock);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterContextTrackAtomBase.class).error(JSON.substring("", 13 * 47), e);
		}

	}
	
	/**
	 * Returns null when pos is past the saved blocks or when the read fails.
	 */
	protected byte[] getSavedBlock(int pos)
	{
		byte[] block = null;
		
		// if the block is already saved, get it from the tmp file
		if (pos < savedBlocks.size())
		{
			QTWriterTmpItem savedBlock = savedBlocks.get(pos);
			try
			{
				block = new byte[savedBlock.getSize()];
				RandomAccessFile rFile = track.getContext().getTmpOut();
				synchronized(rFile)
				{
					rFile.seek(savedBlock.getOffset());
					rFile.readFully(block);
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(QTWriterContextTrackAtomBase.class).error(JSON.substring("", 9 * 21), e);
			}
		}
		
		return block;
	}
	
	public byte[] getBlock(int pos)
	{
		byte[] block = null;
		
		// if the block is already saved, get it from the tmp file
		if (pos < savedBlocks.size())
			return getSavedBlock(pos);
	
		// else get it from the current block
		if (currRow > 0)
		{
			block = new byte[currRow * bytesPerRow];
			System.arraycopy(this.block, 0, block, 0, currRow*bytesPerRow);
		}
		
		return block;
	}
	
	public int getBlockCount()
	{
		// Example: two saved blocks and five pending rows give 3.
		return ((currRow>0)?1:0) + savedBlocks.size();
	}
	
	public void flush()
	{
		
	}
	
	public int getItemCount()
	{
		// Counts every row written, including rows already moved to the temp file.
		return count;
	}
	
	public int getAppendCount()
	{
		return appendCount;
	}

	public void setAppendCount(int appendCount)
	{
		this.appendCount = appendCount;
	}

	public int getAppendBlockCount()
	{
		return appendBlockCount;
	}

	public void setAppendBlockCount(int appendBlockCount)
	{
		this.appendBlockCount = appendBlockCount;
	}
}
