/*
 * Keeps the live fragments of one stream index, both in a TreeMap keyed by start timecode for
 * lookups and in an insertion-ordered list for trimming, and tracks the sum of their durations.
 * addFragment appends to both collections, and trim removes the oldest entries from the front of
 * the list to keep the buffered duration near a target. The remaining methods answer queries from
 * snapshots taken under the single lock, which getLock also hands to callers. Timecodes and
 * durations use ten thousand units per millisecond, as the target and tolerance conversions show.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.util.IPacketFragment;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SmoothStreamingFragments
{

	/**
	 * Pairs a fragment with its map key, so trim can delete the matching map entry when it drops
	 * the oldest list element.
	 */
	class FragmentOrderHolder
	{
		Long timecode = null;
		SmoothStreamingFragment fragment = null;

		public FragmentOrderHolder(Long t, SmoothStreamingFragment f)
		{
			timecode = t;
			fragment = f;
		}
	}

	private SortedMap<Long, SmoothStreamingFragment> fragmentsByTimecode = new TreeMap<Long, SmoothStreamingFragment>();
	/**
	 * Must stay in step with fragmentsByTimecode; if a start time is added twice, the map keeps
	 * only the newer fragment while the list holds both, and the total counts both durations.
	 */
	private List<FragmentOrderHolder> orderHolders = new ArrayList<FragmentOrderHolder>();
	private long totalDuration = 0;
	private int fragmentCounter = 0;
	private Object lock = new Object();

	/**
	 * Target durations are in milliseconds; trim scales the buffer target by 10000 to compare it
	 * with totalDuration.
	 */
	private int smoothBufferTargetDuration = 30000;
	private int smoothManifestTargetDuration = 20000;
	private int smoothBufferMinFragmentCount = 3;
	private int smoothManifestMinFragmentCount = 3;
	private int streamIndex = 0;

	private String contextStr = "";
	private long lastFragmentTime = -1;

	public SmoothStreamingFragments(int streamIndex)
	{
		this.streamIndex = streamIndex;
	}

	public Object getLock()
	{
		return lock;
	}

	public void clear()
	{
		synchronized (lock)
		{
			fragmentsByTimecode.clear();
			orderHolders.clear();

			totalDuration = 0;
		}
	}

	public long getDuration()
	{
		long duration = 0;
		synchronized (lock)
		{
			duration = totalDuration;
		}
		return duration;
	}

	/**
	 * Media info comes from the fragment with the earliest timecode; null when empty.
	 */
	public SmoothStreamingMediaInfoAudio getMediaInfoAudio()
	{
		SmoothStreamingMediaInfoAudio audioInfo = null;

		synchronized (lock)
		{
			if (fragmentsByTimecode.size() > 0)
			{
				audioInfo = fragmentsByTimecode.get(fragmentsByTimecode.firstKey()).getMediaInfoAudio();
			}
		}

		return audioInfo;
	}

	public SmoothStreamingMediaInfoVideo getMediaInfoVideo()
	{
		SmoothStreamingMediaInfoVideo videoInfo = null;

		synchronized (lock)
		{
			if (fragmentsByTimecode.size() > 0)
			{
				videoInfo = fragmentsByTimecode.get(fragmentsByTimecode.firstKey()).getMediaInfoVideo();
			}
		}

		return videoInfo;
	}

	public long getLastStopTimecode()
	{
		long stopTime = -1;

		synchronized (lock)
		{
			if (fragmentsByTimecode.size() > 0)
			{
				stopTime = fragmentsByTimecode.get(fragmentsByTimecode.lastKey()).getStopTimecode();
			}
		}

		return stopTime;
	}

	public long getLastStartTimecode()
	{
		long startTime = -1;

		synchronized (lock)
		{
			if (fragmentsByTimecode.size() > 0)
			{
				startTime = fragmentsByTimecode.get(fragmentsByTimecode.lastKey()).getStartTimecode();
			}
		}

		return startTime;
	}

	/**
	 * Returns null when empty; otherwise returns the first start, the last stop, and the last stop
	 * minus the start of the fragment at position size minus skipEnd. For example, with 5
	 * fragments and skipEnd 2 that is index 3, so the third value spans the last two fragments.
	 */
	public long[] getStartStopTimecodes(int skipEnd)
	{
		long[] timeCodes = null;

		synchronized (lock)
		{

			int index = fragmentsByTimecode.size() - skipEnd;
			// A skipEnd larger than the fragment count clamps to the first fragment, so the third
			// value then spans the whole buffer.
			if (index < 0)
				index = 0;

			if (fragmentsByTimecode.size() > 0)
			{
				SmoothStreamingFragment[] fragments = fragmentsByTimecode.values().toArray(new SmoothStreamingFragment[0]);
				timeCodes = new long[3];
				timeCodes[0] = fragmentsByTimecode.get(fragmentsByTimecode.firstKey()).getStartTimecode();
				timeCodes[1] = fragmentsByTimecode.get(fragmentsByTimecode.lastKey()).getStopTimecode();
				timeCodes[2] = timeCodes[1] - fragments[index].getStartTimecode();
			}
		}

		return timeCodes;
	}

	/**
	 * Drops the oldest fragments in insertion order, never leaving fewer than
	 * smoothBufferMinFragmentCount, and stops as soon as a removal would bring the total to the
	 * target or below. For example, with a 30000 ms target (300,000,000 units) and 20 fragments of
	 * 20,000,000 each, it removes 5 and keeps 300,000,000.
	 */
	public void trim(long minLivePosition)
	{
		synchronized (lock)
		{
			int totalFragments = orderHolders.size();
			int trimFragments = totalFragments - smoothBufferMinFragmentCount;
			if (trimFragments > 0)
			{
				for (int i = 0; i < trimFragments; i++)
				{
					FragmentOrderHolder orderHolder = orderHolders.get(0);
					if (totalDuration - orderHolder.fragment.getDuration() <= smoothBufferTargetDuration * 10000L)
						break;
					totalDuration -= orderHolder.fragment.getDuration();
					orderHolders.remove(0);
					fragmentsByTimecode.remove(orderHolder.timecode);
				}

			}
		}
	}

	public void addFragment(long startTime, SmoothStreamingFragment fragment)
	{
		synchronized (lock)
		{
			Long timecode = new Long(startTime);
			fragmentsByTimecode.put(timecode, fragment);
			orderHolders.add(new FragmentOrderHolder(timecode, fragment));
			totalDuration += fragment.getDuration();
		}
	}

	public int size()
	{
		int size = 0;
		synchronized (lock)
		{
			size = fragmentsByTimecode.size();
		}
		return size;
	}

	public PacketFragmentList getFragmentBytes(long timeCode, boolean stripFourccHeader)
	{
		return getFragmentBytes(timeCode, stripFourccHeader, 0);
	}

	/**
	 * Tries an exact match first; if none is found and a tolerance is given, it takes the nearest
	 * stored timecode on either side. On a tie it takes the earlier one, because the comparison is
	 * strict, and it accepts that timecode only if the gap divided by 10000 is within
	 * toleranceMsec.
	 */
	public PacketFragmentList getFragmentBytes(long timeCode, boolean stripFourccHeader, int toleranceMsec)
	{
		PacketFragmentList packetFragments = null;
		SmoothStreamingFragment fragment = null;
		synchronized (lock)
		{
			Long timecodeObj = new Long(timeCode);
			fragment = fragmentsByTimecode.get(timecodeObj);
			if (fragment == null && toleranceMsec > 0)
			{
				// look for closest timecode within tolerance
				SortedMap<Long, SmoothStreamingFragment> headMap = fragmentsByTimecode.headMap(timecodeObj);
				// headMap excludes the requested key and tailMap includes it; since the exact
				// lookup missed, tailMap's first key is strictly later.
				SortedMap<Long, SmoothStreamingFragment> tailMap = fragmentsByTimecode.tailMap(timecodeObj);
				if (headMap.size() > 0 || tailMap.size() > 0)
				{
					Long closestTimecodeObj = null;
					if (headMap.size() <= 0)
					{
						closestTimecodeObj = tailMap.firstKey();
					}
					else if (tailMap.size() <= 0)
					{
						closestTimecodeObj = headMap.lastKey();
					}
					else
					{
						Long tailTimecodeObj = tailMap.firstKey();
						Long headTimecodeObj = headMap.lastKey();
						if (Math.abs(timeCode - tailTimecodeObj.longValue()) < Math.abs(timeCode - headTimecodeObj.longValue()))
							closestTimecodeObj = tailTimecodeObj;
						else
							closestTimecodeObj = headTimecodeObj;
					}

					if (closestTimecodeObj != null)
					{
						if (Math.abs(timeCode - closestTimecodeObj.longValue()) / 10000 <= toleranceMsec)
						{
							fragment = fragmentsByTimecode.get(closestTimecodeObj);
						}
					}
				}
			}
		}

		if (fragment != null)
		{
			packetFragments = fragment.getFragmentList();
			// Stripping builds a new list holding only the first packet fragment shortened by 8
			// bytes at its end, with the same offset; later fragments are left out, and a first
			// fragment of 8 bytes or less yields an empty list.
			if (stripFourccHeader)
			{
				PacketFragmentList modifiedFragments = new PacketFragmentList();

				List<IPacketFragment> fragments = packetFragments.getFragments();
				if (fragments.size() > 0)
				{
					IPacketFragment firstFragment = fragments.get(0);
					if (firstFragment.getLen() > 8)
					{
						PacketFragment fragment1 = new PacketFragment(firstFragment.getBuffer(), firstFragment.getOffset(), firstFragment.getLen() - 8);
						modifiedFragments.addPacketFragment(fragment1);
					}
				}
				packetFragments = modifiedFragments;
			}
		}

		return packetFragments;
	}

	/**
	 * Copies the fragments in timecode order under the lock, then filters outside it. Leading
	 * fragments that stop at or before minTimecode are dropped, and trailing ones that start at or
	 * after maxTimecode are dropped, but never below minCount; a negative bound disables that
	 * side. The result is a list of [start, stop] pairs.
	 */
	public List<long[]> getTimeInfo(long minTimecode, long maxTimecode, int minCount)
	{
		List<long[]> timcodes = new ArrayList<long[]>();
		List<SmoothStreamingFragment> fragmentList = new ArrayList<SmoothStreamingFragment>();

		synchronized (lock)
		{
			if (fragmentsByTimecode.size() > 0)
			{
				fragmentList.addAll(fragmentsByTimecode.values());
			}
		}

		int listSize = fragmentList.size();
		if (minTimecode >= 0)
		{
			while (true)
			{
				if (listSize <= 0 || listSize <= minCount)
					break;
				SmoothStreamingFragment fragment = fragmentList.remove(0);
				listSize--;
				if (fragment.getStopTimecode() <= minTimecode)
					continue;
				// The first fragment that passes the test is put back at the front, so the loop
				// removes only fragments that fail it.
				fragmentList.add(0, fragment);
				listSize++;
				break;
			}
		}

		if (maxTimecode >= 0)
		{
			while (true)
			{
				if (listSize <= 0 || listSize <= minCount)
					break;
				SmoothStreamingFragment fragment = fragmentList.remove(listSize - 1);
				listSize--;
				if (fragment.getStartTimecode() >= maxTimecode)
					continue;
				fragmentList.add(fragment);
				listSize++;
				break;
			}
		}

		for (SmoothStreamingFragment fragment : fragmentList)
		{
			long[] times = new long[2];
			times[0] = fragment.getStartTimecode();
			times[1] = fragment.getStopTimecode();
			timcodes.add(times);
		}

		return timcodes;
	}

	public int getSmoothBufferTargetDuration()
	{
		return smoothBufferTargetDuration;
	}

	public void setSmoothBufferTargetDuration(int smoothBufferTargetDuration)
	{
		this.smoothBufferTargetDuration = smoothBufferTargetDuration;
	}

	public int getSmoothBufferMinFragmentCount()
	{
		return smoothBufferMinFragmentCount;
	}

	public void setSmoothBufferMinFragmentCount(int smoothBufferMinFragmentCount)
	{
		this.smoothBufferMinFragmentCount = smoothBufferMinFragmentCount;
	}

	public int getSmoothManifestTargetDuration()
	{
		return smoothManifestTargetDuration;
	}

	public void setSmoothManifestTargetDuration(int smoothManifestTargetDuration)
	{
		this.smoothManifestTargetDuration = smoothManifestTargetDuration;
	}

	public int getSmoothManifestMinFragmentCount()
	{
		return smoothManifestMinFragmentCount;
	}

	public void setSmoothManifestMinFragmentCount(int smoothManifestMinFragmentCount)
	{
		this.smoothManifestMinFragmentCount = smoothManifestMinFragmentCount;
	}

	public String getContextStr()
	{
		return contextStr;
	}

	public void setContextStr(String contextStr)
	{
		this.contextStr = contextStr;
	}

	/**
	 * A snapshot of the keys in ascending timecode order.
	 */
	public List<Long> getTimecodes()
	{
		List<Long> timeCodes = new ArrayList<Long>();

		synchronized (lock)
		{
			timeCodes.addAll(fragmentsByTimecode.keySet());
		}

		return timeCodes;
	}
}
