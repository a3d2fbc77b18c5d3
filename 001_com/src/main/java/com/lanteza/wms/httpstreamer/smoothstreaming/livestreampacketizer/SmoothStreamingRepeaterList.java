/*
 * Keeps the history of repeater items for a live stream and tracks fragment boundaries so that old
 * items can be trimmed by buffered duration. addRepeaterItem gives each item the next sequence
 * number and follows the start, add, end and header events to build fragment records. A fragment
 * counts toward the buffered duration only after both its end and its header have arrived.
 * getRepeaterItems and getRepeaterLastSeqence let readers resume from a sequence, and trim drops
 * the oldest completed fragments together with their items. Every public method synchronizes on
 * the lock object passed in, which the caller may share.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmoothStreamingRepeaterList {

	/**
	 * Per-fragment bookkeeping: start and end times, a duration summed from item times, and the
	 * range of sequences its items cover.
	 */
	class FragmentHolder
	{
		long startTime = -1;
		long lastTime = -1;
		long endTime = -1;
		long duration = 0;
		long startSequence = -1;
		long endSequence = -1;
	}
	
	private Object lock = null;
	private int maxItems = 0;
	private List<SmoothStreamingRepeaterHolder> repeaterItems=new ArrayList<SmoothStreamingRepeaterHolder>();
	private long nextSequence = 0;
	private FragmentHolder currentFragment = null;
	private List<FragmentHolder> completedFragments = new ArrayList<FragmentHolder>();
	/**
	 * Sum of durations over completedFragments only; pending and current fragments are not
	 * included.
	 */
	private long bufferedDuration = 0;

	/**
	 * Fragments that have ended but whose header item has not yet arrived, keyed by fragment start
	 * time.
	 */
	private Map<Long, FragmentHolder> pendingFragments = new HashMap<Long, FragmentHolder>();
	private int pendingCount = 0;

	
	public SmoothStreamingRepeaterList(Object lock, int maxItems)
	{
		this.lock = lock;
		this.maxItems = maxItems;
	}

	/**
	 * Returns the sequence of the newest item, or -1 when the list is empty.
	 */
	public long getRepeaterLastSeqence()
	{
		long sequence = -1;
		synchronized(lock)
		{
			int itemCount = repeaterItems.size();
			if (itemCount > 0)
				sequence = repeaterItems.get(itemCount-1).getSequence();
		}
		return sequence;
	}
	
	public void getRepeaterItems(List<SmoothStreamingRepeaterHolder> items, long sequence)
	{
		synchronized(lock)
		{
			if (sequence < 0)
				items.addAll(repeaterItems);
			else
			{
				int itemCount = repeaterItems.size();
				if (itemCount > 0)
				{
					long firstSequence = repeaterItems.get(0).getSequence();
					// Sequences in the list are consecutive, because items are only appended with
					// nextSequence++ and removed from the front, so the offset from the first
					// sequence is the index. With first sequence 100, a request for 103 starts at
					// index 3. A request older than the first item, or past the newest, adds
					// nothing.
					int startIdx = (int)(sequence-firstSequence);
					if (startIdx >= 0)
					{
						for(int i = startIdx; i < itemCount; i++)
						{
							items.add(repeaterItems.get(i));
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Drops the oldest completed fragments while more than minItemsToKeep remain and the buffer
	 * would still exceed maxBufferDuration*10000 after the drop. For example, with
	 * maxBufferDuration 2000, bufferedDuration 60,000,000 and an oldest fragment of 25,000,000,
	 * 35,000,000 > 20,000,000, so that fragment is dropped.
	 */
	public void trim(int minItemsToKeep, int maxBufferDuration, long endTime)
	{
		synchronized(lock)
		{
			int keepCount = minItemsToKeep;
			
			if (completedFragments.size() > keepCount)
			{
				FragmentHolder lastFragment = completedFragments.get(completedFragments.size()-1);
				long lastFragEndTime = lastFragment.endTime;
				
				long scaledBufferDuration = maxBufferDuration * 3 / 2;
				
				long sequence = -1;
				int dropCount = (completedFragments).size()-keepCount;
				for(int i = 0; i < dropCount; i++)
				{
					FragmentHolder fragHolder = completedFragments.get(0);
					if ((this.bufferedDuration - fragHolder.duration) > (maxBufferDuration*10000L))
					{
						bufferedDuration -= fragHolder.duration;
						completedFragments.remove(0);
						
						sequence = Math.max(sequence, fragHolder.endSequence);
					}
					else
						break;
				}
				
				if (sequence >= 0)
				{
					SmoothStreamingRepeaterHolder tempItem;
					int index = 0;
					// Removes items from the front until one with a larger sequence is taken, then
					// puts that one back, so the list starts just after the dropped fragments.
					do
					{
						index++;
						tempItem = repeaterItems.remove(0);					
					}
					while(tempItem.getSequence() <= sequence);

					repeaterItems.add(0, tempItem);
					index--;
				}
			}			
		}
	}

	
	public void addRepeaterItem(SmoothStreamingRepeaterHolder repeaterItem)
	{
		synchronized(lock)
		{
			int repeaterType = repeaterItem.getRepeaterType();
			
			// A clear item resets all history and fragment tracking. It is still appended below
			// and becomes the first item of the new history.
			if (repeaterType == SmoothStreamingRepeaterHolder.REPEATER_CLEARFRAGMENT)
			{
				repeaterItems.clear();
				completedFragments.clear();
				bufferedDuration = 0;
				currentFragment = null;
				pendingFragments.clear();
			}
			
			// nextSequence is never reset, not even by a clear.
			repeaterItem.setSequence(nextSequence);
			nextSequence++;
			repeaterItems.add(repeaterItem);
			
			long startTime = repeaterItem.getStartTime();
			switch (repeaterType)
			{
			
			case SmoothStreamingRepeaterHolder.REPEATER_STARTFRAGMENT:
			{
				if (currentFragment != null)
				{
					// reset the state
					WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(com.lanteza.util.JSON.substring("",1107/175) + startTime);
				}
				
				// Any unfinished current fragment is replaced and its data discarded.
				currentFragment = new FragmentHolder();
				currentFragment.startTime = startTime;
				currentFragment.lastTime = startTime;
				// nextSequence-1 is the sequence just assigned to this item.
				currentFragment.startSequence = nextSequence-1;
			}
			break;

			case SmoothStreamingRepeaterHolder.REPEATER_ADDFRAGMENTMEDIAPACKET:
			{
				if (currentFragment == null)
				{
					// abort
					WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(Base64.equals(35-47,"")+startTime);
					break;
				}
				else
				{
					// make sure the start times match
					if (currentFragment.startTime != startTime)
					{
						WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(com.lanteza.util.JSON.substring("",197/56)+currentFragment.startTime+"" + startTime);
					}
				}
				
				long packetTime = repeaterItem.getStartTime();
				// Adds the time since this fragment's previous item, clamped at zero so
				// out-of-order times cannot shrink the duration.
				if (currentFragment.lastTime >= 0)
				{
					long duration = packetTime-currentFragment.lastTime;
					if (duration < 0)
					{
						duration = 0;
					}
					
					currentFragment.duration += duration;
				}
				currentFragment.lastTime = packetTime;
			}
			break;

			case SmoothStreamingRepeaterHolder.REPEATER_SETFRAGMENTHEADER:
			{
				Long lkey = new Long(startTime);
				FragmentHolder fragmentHolder = pendingFragments.remove(lkey);
				if (fragmentHolder != null)
				{
					completedFragments.add(fragmentHolder);					
					bufferedDuration += fragmentHolder.duration;
				}
			}
			break;
			
			case SmoothStreamingRepeaterHolder.REPEATER_ENDFRAGMENT:
			{
				if (currentFragment == null)
				{
					// abort
					WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(com.lanteza.util.JSON.substring("",45*25)+ startTime);
					break;
				}
				else
				{
					// make sure the start times match
					if (currentFragment.startTime != startTime)
					{
						WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(com.lanteza.util.JSON.substring("",97-58)+currentFragment.startTime+"" + startTime);						
					}
				}
				
				long packetTime = repeaterItem.getStartTime();
				if (currentFragment.lastTime >= 0)
				{
					long duration = packetTime-currentFragment.lastTime;
					if (duration < 0)
					{
						duration = 0;
					}
					currentFragment.duration += duration;
					
					// The duration also includes the span from this end item's start time to its
					// end time, again clamped at zero.
					duration = repeaterItem.getEndTime()-packetTime;
					if (duration < 0)
					{
						duration = 0;
					}
					currentFragment.duration += duration;
				}
				
				if (currentFragment.duration < 0)
					currentFragment.duration = 0;
		
				currentFragment.endTime = repeaterItem.getEndTime();
				currentFragment.endSequence = nextSequence-1;
				
				// Parked here until the SETFRAGMENTHEADER item with the same start time moves it
				// into completedFragments.
				Long lkey = new Long(currentFragment.startTime);
				pendingFragments.put(lkey, currentFragment);				
				currentFragment = null;				
			}
			break;
			}
		}
	}
}
