package com.lanteza.util;

import java.util.List;

/**
 * Reads the bytes of a list of fragments in order, as if they were one buffer of the given size.
 */
public class PacketFragmentListReader
{
	private List<IPacketFragment> fragments = null;
	private int size = 0;
	private int count = 0;
	private int fragmentIndex = 0;
	private int fragmentPos = 0;

	public PacketFragmentListReader(List<IPacketFragment> fragments, int size)
	{
		this.fragments = fragments;
		this.size = size;
	}

	public int remaining()
	{
		return size - count;
	}

	/**
	 * The number of bytes read or skipped so far.
	 */
	public int count()
	{
		return count;
	}

	public int get(byte[] buffer)
	{
		return get(buffer, 0, buffer.length);
	}

	public int get(byte[] buffer, int offset, int len)
	{
		return move(buffer, offset, len);
	}

	public int skip(int len)
	{
		return move(null, 0, len);
	}

	private int move(byte[] buffer, int offset, int len)
	{
		// len is clamped to the range 0 to remaining(), so reads never pass size even when the
		// fragments hold more. A negative len moves nothing.
		len = Math.max(0, Math.min(len, remaining()));
		int moved = 0;
		// This stops early when the fragments run out before size, and moved then comes up short.
		while (moved < len && fragmentIndex < fragments.size())
		{
			IPacketFragment fragment = fragments.get(fragmentIndex);
			int avail = fragment.getLen() - fragmentPos;
			// Empty and used-up fragments are stepped over.
			if (avail <= 0)
			{
				fragmentIndex++;
				fragmentPos = 0;
				continue;
			}
			int n = Math.min(avail, len - moved);
			// skip passes a null buffer, so the position moves without any copying.
			if (buffer != null)
				System.arraycopy(fragment.getBuffer(), fragment.getOffset() + fragmentPos, buffer, offset + moved, n);
			fragmentPos += n;
			moved += n;
		}
		count += moved;
		return moved;
	}

	/**
	 * Cuts the list down to its first len bytes: the fragment that holds the end is shortened and
	 * the ones after it are removed.
	 */
	public static void trim(List<IPacketFragment> fragments, int len)
	{
		int total = 0;
		int i = 0;
		for (; i < fragments.size(); i++)
		{
			IPacketFragment fragment = fragments.get(i);
			// Because of >=, a fragment that ends exactly at len is kept whole. With lengths 4, 4,
			// 4 and len 8, two fragments remain.
			if (total + fragment.getLen() >= len)
			{
				// With lengths 4, 4, 4 and len 6, the lengths become 4 and 2. The fragment object
				// is shortened in place.
				fragment.setLen(len - total);
				i++;
				break;
			}
			total += fragment.getLen();
		}
		// When len is more than the total, nothing is shortened and every fragment stays.
		while (fragments.size() > i)
			fragments.remove(fragments.size() - 1);
	}
}
