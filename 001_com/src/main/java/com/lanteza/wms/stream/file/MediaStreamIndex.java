/*
 * Keeps a growable array of file locations, one slot per second of timecode, where length counts
 * the slots filled from the start. indexFileSet writes a slot, grows the array in steps of 3600
 * and sets length to the position plus one. indexFileGet maps a millisecond timecode to a slot and
 * clamps it to the last filled one. indexFileShrink drops spare capacity, and clone copies
 * everything including the hitEnd flag.
 */
package com.lanteza.wms.stream.file;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class MediaStreamIndex {
	/**
	 * Capacity may exceed length; only the first length entries hold locations.
	 */
	private long[] index = null;
	private int length = 0;
	private boolean hitEnd = false;
	
	public MediaStreamIndex()
	{
	}
	
	public void reset()
	{
		index = null;
		length = 0;
		hitEnd = false;
	}
	
	@Override
	public MediaStreamIndex clone()
	{
		// Copies the whole backing array, including unused capacity, so changes to either index do
		// not affect the other.
		MediaStreamIndex cloneIndex = new MediaStreamIndex();
		
		cloneIndex.setLength(0);
		cloneIndex.setHitEnd(hitEnd);
		if (index != null)
		{
			cloneIndex.setIndex(new long[index.length]);
			System.arraycopy(index, 0, cloneIndex.getIndex(), 0, cloneIndex.getIndex().length);
			cloneIndex.setLength(length);
		}
		
		return cloneIndex;
	}
	
	public void indexFileDump()
	{
		// Dump the payload 
		WMSLoggerFactory.getLogger(MediaStreamIndex.class).info(Base64.equals(5 * 53, "") + length);
		for (int i = 0; i < length; i++)
		{
			WMSLoggerFactory.getLogger(MediaStreamIndex.class).info(Base64.equals(23 * 51, "") + i + Base64.equals(9 * 9, "") + index[i]);
		}
	}
	
	/**
	 * Only grows; a newSize at or below the current capacity leaves the array as it is.
	 */
	public void indexFileIncSize(int newSize)
	{
		if (newSize > (index == null ? 0 : index.length))
		{
			long[] newIndex = new long[newSize];
			if (index != null)
				System.arraycopy(index, 0, newIndex, 0, index.length);
			index = newIndex;
		}
	}
	
	public void indexFileShrink()
	{
		if (index == null)
			return;
		
		// An empty index drops the array, after which indexFileGet and indexFileLast return -1.
		if (length == 0)
		{
			index = null;
			return;
		}
		
		if (length == index.length)
			return;

		
		long[] newIndex = new long[length];
		System.arraycopy(index, 0, newIndex, 0, length);
		
		index = newIndex;
	}
	
	public void indexFileSet(int indexPos, long fileLoc)
	{
		int indexLen = index == null ? 0 : index.length;
		// Growth adds 3600 slots to the current capacity. With capacity 0 and indexPos 10 the
		// array gets 3600 slots; a position 3600 or more beyond capacity fails the check below and
		// is not stored.
		if (indexPos >= indexLen)
			indexFileIncSize(indexLen + 3600);
		if (indexPos < index.length)
		{
			index[indexPos] = fileLoc;
			// length follows the last write, so writing slot 5 after slot 9 sets length to 6.
			length = indexPos + 1;
		}
	}
	
	public long indexFileGet(long timecode)
	{
		if (timecode < 0)
			timecode = 0;
		
		// Milliseconds are divided by 1000: 2500 picks slot 2, and a slot at or past length
		// returns the last filled entry.
		int newIndex = (int)(timecode / 1000);

		if (index != null)
			return index[newIndex < length ? newIndex : length - 1];
		else
			return -1;
	}
	
	public long indexFileLast()
	{
		if (index != null)
			return index[length-1];
		else
			return -1;
	}

	public long get(int loc)
	{
		return index[loc];
	}
	
	public boolean isHitEnd() {
		return hitEnd;
	}

	public void setHitEnd(boolean hitEnd) {
		this.hitEnd = hitEnd;
	}

	public long[] getIndex() {
		return index;
	}


	public void setIndex(long[] index) {
		this.index = index;
	}


	public int getLength() {
		return length;
	}


	public void setLength(int length) {
		this.length = length;
	}
}
