/*
 * Stack of atom start offsets. Each push must be matched by one pop, and nested atoms close in the
 * reverse of their opening order.
 */
package com.lanteza.wms.media.mp4.fragment;

public class MP4FragmentWriterContext
{
	private int[] startLocs = new int[16];
	private int depth = 0;

	public void pushStartLoc(int startLoc)
	{
		// Doubles capacity when full; for example, the 17th push grows 16 slots to 32.
		if (depth >= startLocs.length)
		{
			int[] locs = new int[startLocs.length * 2];
			System.arraycopy(startLocs, 0, locs, 0, depth);
			startLocs = locs;
		}
		startLocs[depth++] = startLoc;
	}

	public int popStartLoc()
	{
		if (depth <= 0)
			throw new IllegalStateException("MP4FragmentWriterContext: no atom started");
		return startLocs[--depth];
	}
}
