package com.lanteza.wms.dvr;

import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;

import java.util.ArrayList;
import java.util.List;

/**
 * The time map channel (type 998) of a manifest. Each record starts a segment
 * of the DVR timeline that runs until the next record; within a segment packet
 * and UTC times advance with the DVR time.
 */
public class DvrTimeMap extends DvrChannelManifest implements IDvrTimeMap
{
	public DvrTimeMap()
	{
		super(998, false, 10, 0);
	}

	@Override
	public synchronized List<TimeMapRecord> getTimeMap()
	{
		List<TimeMapRecord> records = new ArrayList<TimeMapRecord>();
		// Entries without a mapping are left out.
		for (DvrManifestEntry entry : indexMap.values())
		{
			if (entry instanceof DvrManifestTimeMapEntry && ((DvrManifestTimeMapEntry)entry).getTimeMapping() != null)
				records.add(((DvrManifestTimeMapEntry)entry).getTimeMapping());
		}
		return records;
	}

	@Override
	public boolean containsTime(long time, DvrTimeScale timeScale)
	{
		// Every DVR time counts as contained, even with an empty map.
		if (timeScale == DvrTimeScale.DVR_TIME)
			return true;
		return findSegment(getTimeMap(), time, timeScale) >= 0;
	}

	@Override
	public long toDvr(long time, DvrTimeScale timeScale)
	{
		if (timeScale == DvrTimeScale.DVR_TIME)
			return time;

		List<TimeMapRecord> records = getTimeMap();
		// With no records a time is returned unchanged.
		if (records.isEmpty())
			return time;

		int segment = findSegment(records, time, timeScale);
		if (segment >= 0)
		{
			TimeMapRecord record = records.get(segment);
			// A record at DVR 10000 and packet 500000 maps packet 503000 to DVR 13000.
			return record.dvrTime + (time - scaleTime(record, timeScale));
		}

		// in no segment: the start of the first segment that begins after the time
		TimeMapRecord next = null;
		for (TimeMapRecord record : records)
		{
			long start = scaleTime(record, timeScale);
			if (start > time && (next == null || start < scaleTime(next, timeScale)))
				next = record;
		}
		// Times in a gap map to the next segment's start; with no later start, the last record's
		// DVR time is used.
		return next != null ? next.dvrTime : records.get(records.size() - 1).dvrTime;
	}

	private static int findSegment(List<TimeMapRecord> records, long time, DvrTimeScale timeScale)
	{
		// Searches from the last record. A segment spans, in the chosen scale, the DVR distance to
		// the next record; the last has no end. Records at DVR 0/packet 1000 and DVR 5000/packet
		// 90000 hold packet 1000 to 5999 and 90000 on; 6000 to 89999 lie in neither.
		for (int i = records.size() - 1; i >= 0; i--)
		{
			TimeMapRecord record = records.get(i);
			long start = scaleTime(record, timeScale);
			if (time < start)
				continue;
			if (i == records.size() - 1 || time < start + (records.get(i + 1).dvrTime - record.dvrTime))
				return i;
		}
		return -1;
	}

	private static long scaleTime(TimeMapRecord record, DvrTimeScale timeScale)
	{
		switch (timeScale)
		{
			case PACKET_TIME:
				return record.packetTimecode;
			case UTC_TIME:
				return record.utcTimecode;
			default:
				// DVR_TIME falls here.
				return record.dvrTime;
		}
	}
}
