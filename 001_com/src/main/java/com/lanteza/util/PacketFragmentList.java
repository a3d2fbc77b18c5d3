package com.lanteza.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments of one packet in order. size() is the sum of their lengths.
 */
public class PacketFragmentList
{
	private List<IPacketFragment> fragments = new ArrayList<IPacketFragment>();
	private long startTime = 0;
	private long duration = 0;

	public void addPacketFragment(IPacketFragment fragment)
	{
		fragments.add(fragment);
	}

	/**
	 * Appends the other list's fragments, in order.
	 */
	public void addPacketFragments(PacketFragmentList fragmentList)
	{
		if (fragmentList == null)
			return;
		// The fragments are shared, not copied, so trimming one also changes the other list.
		for (IPacketFragment fragment : fragmentList.getFragments())
			addPacketFragment(fragment);
	}

	public List<IPacketFragment> getFragments()
	{
		// This is the live list, so changes to it change this packet.
		return fragments;
	}

	public List<IPacketFragment> getFragmentsInternal()
	{
		return fragments;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public int size()
	{
		int size = 0;
		// The sum is worked out again on each call.
		for (IPacketFragment fragment : fragments)
			size += fragment.getLen();
		return size;
	}

	public byte[] toByteArray()
	{
		return toByteArray(true);
	}

	/**
	 * The bytes of all fragments in one array. Without forceCopy, a list that is one fragment
	 * covering a whole array gives that array itself.
	 */
	public byte[] toByteArray(boolean forceCopy)
	{
		if (!forceCopy && fragments.size() == 1)
		{
			IPacketFragment fragment = fragments.get(0);
			// Only offset 0 with the full length can give the array itself. The caller then shares
			// it with the fragment.
			if (fragment.getOffset() == 0 && fragment.getLen() == fragment.getBuffer().length)
				return fragment.getBuffer();
		}
		byte[] ret = new byte[size()];
		int pos = 0;
		for (IPacketFragment fragment : fragments)
		{
			System.arraycopy(fragment.getBuffer(), fragment.getOffset(), ret, pos, fragment.getLen());
			pos += fragment.getLen();
		}
		return ret;
	}
}
