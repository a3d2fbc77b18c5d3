/*
 * Holds one index range per manifest channel and converts the group to bytes and back. The layout
 * is a version byte of 1 and the range count, then each range's own serialized bytes with an int
 * length in front. deserialize parses each slice into a new range and collects the ranges in
 * order.
 */
package com.lanteza.wms.dvr;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The index ranges, one per manifest channel, of entries to purge.
 */
public class DvrManifestEntryRangeGroup
{
	private static final Class<DvrManifestEntryRangeGroup> logClass = DvrManifestEntryRangeGroup.class;

	public List<DvrManifestEntryRange> ranges = new ArrayList<DvrManifestEntryRange>();

	public void addRange(DvrManifestEntryRange range)
	{
		ranges.add(range);
	}

	/**
	 * Null ranges and empty ranges are skipped. A group with no ranges, or only null or empty
	 * ones, therefore counts as empty.
	 */
	public boolean isEmpty()
	{
		for (DvrManifestEntryRange range : ranges)
		{
			if (range != null && !range.isEmpty())
				return false;
		}
		return true;
	}

	public byte[] serialize()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			DataOutputStream out = new DataOutputStream(baos);
			out.writeByte(1); // version
			out.writeInt(ranges.size());
			for (DvrManifestEntryRange range : ranges)
			{
				byte[] data = range.serialize();
				out.writeInt(data.length);
				out.write(data);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error("DvrManifestEntryRangeGroup.serialize: ", e);
		}
		return baos.toByteArray();
	}

	public void deserialize(byte[] data)
	{
		// The list is replaced before parsing starts. If the data is short or malformed, the group
		// keeps the ranges read up to that point, and the error is logged.
		ranges = new ArrayList<DvrManifestEntryRange>();
		try
		{
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.get(); // version
			int count = bb.getInt();
			for (int i = 0; i < count; i++)
			{
				byte[] rangeData = new byte[bb.getInt()];
				bb.get(rangeData);
				DvrManifestEntryRange range = new DvrManifestEntryRange();
				range.deserialize(rangeData);
				ranges.add(range);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error("DvrManifestEntryRangeGroup.deserialize: ", e);
		}
	}

	@Override
	public String toString()
	{
		return "DvrManifestEntryRangeGroup" + ranges;
	}
}
