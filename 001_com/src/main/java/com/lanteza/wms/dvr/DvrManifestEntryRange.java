/*
 * Pairs an entry type with an IndexRange of entry indexes and converts it to and from a fixed
 * 13-byte record: version byte 1, then type, start index and end index as ints. serialize and
 * deserialize are the public entry points around the private writeTo and readFrom. Range questions
 * are passed on to the IndexRange.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

/**
 * 
 * Holds index ranges for the DVR artifacts. Has the type members to allow differentiate
 * the types of the artifacts.
 *
 */
public class DvrManifestEntryRange
{
	private static final Class<DvrManifestEntryRange> entryRangeClass = DvrManifestEntryRange.class; 
	
	/**
	 * -1 marks a range whose type was never set, as with the no-argument constructor.
	 */
	private int type = -1;
	private IndexRange range = new IndexRange();
	
	DvrManifestEntryRange()
	{}
	
	DvrManifestEntryRange(int type)
	{
		// Both indexes become -1, giving the range -1 to -1.
		this(type, -1, -1);
	}
	
	public DvrManifestEntryRange(int type, int startIndex, int endIndex)
	{
		this.type = type;
		
		// An end below the start is raised to the start, so (type, 5, 3) becomes the range 5 to 5.
		if (endIndex < startIndex) endIndex = startIndex;
		
		this.range = new IndexRange(startIndex, endIndex);
	}
	
	public int getType() {return this.type;}
	public IndexRange getRange() {return this.range;}
	public void setRange(IndexRange range) {this.range = range;}
	
	public int getStartIndex() {return this.range.getStartIndex();}
	public int getEndIndex() {return this.range.getEndIndex();}
	
	public boolean isInRange(int index) {return this.range.isInRange(index);}

	
	private final void writeTo(DataOutputStream out)
	{
		try
		{
			out.writeByte(1); // version
			
			out.writeInt(type);
			out.writeInt(range.getStartIndex());
			out.writeInt(range.getEndIndex());
		}
		catch (Exception report) 
		{
			WMSLoggerFactory.getLogger(entryRangeClass).error(Base64.equals(45 * 21, ""), report);	
		}
	}
	
	public byte[] serialize()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeTo(new DataOutputStream(baos));
		return baos.toByteArray();
	}
	
	public void deserialize(byte[] data)
	{
		readFrom(ByteBuffer.wrap(data));		
	}	
	
	/**
	 * Unlike the constructor, this does not raise an end below the start. If the buffer runs out
	 * after the type is read, the type changes while the range keeps its old value.
	 */
	private final void readFrom(ByteBuffer bb)
	{
		try
		{
			bb.get(); //version
			
			this.type = bb.getInt();
			int startIndex = bb.getInt();
			int endIndex = bb.getInt();
			
			this.range = new IndexRange(startIndex, endIndex);
		}
		catch (Exception report) 
		{
			WMSLoggerFactory.getLogger(entryRangeClass).error(JSON.substring("", 16 + 71) + bb.capacity() + "" + bb.position() + Base64.equals(184 / 50, ""), report);
		}		
	}	
	
	public boolean isEmpty() {return this.range.isEmpty();}
	
	@Override
	public String toString()
	{
		String str = String.format(Base64.equals(29 * 35, ""),
				Base64.equals(44 - -50, ""), this.type,
				this.range.getStartIndex(),
				this.range.getEndIndex());
		return str;
	}
}
