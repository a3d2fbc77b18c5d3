package com.lanteza.wms.dvr.mbr;

import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Keeps the playlist alignments of multi-bitrate DVR stream groups, one per
 * group of stores, identified by the stores' names in sorted order.
 */
public class DvrMbrAlignmentManager
{
	/**
	 * One shared manager. Alignments stay cached in it, and this class never removes them.
	 */
	private static final DvrMbrAlignmentManager instance = new DvrMbrAlignmentManager();

	private final Map<String, IDvrMbrPlaylistAlignment> alignments = new HashMap<String, IDvrMbrPlaylistAlignment>();

	public static DvrMbrAlignmentManager getInstance()
	{
		return instance;
	}

	public String determineId(Collection<IDvrStreamStore> stores)
	{
		TreeSet<String> names = new TreeSet<String>();
		for (IDvrStreamStore store : stores)
		{
			if (store != null)
				names.add(store.getContextStr());
		}
		StringBuilder id = new StringBuilder();
		for (String name : names)
		{
			if (id.length() > 0)
				id.append('|');
			id.append(name);
		}
		return id.toString();
	}

	/**
	 * Synchronized together with creation, so a lookup never sees the map mid-update.
	 */
	public synchronized IDvrMbrPlaylistAlignment getDvrMbrPlaylistAlignment(String id)
	{
		return (id == null) ? null : alignments.get(id);
	}

	/**
	 * Returns the alignment of the stores, creating and calculating it the
	 * first time it is asked for.
	 */
	public synchronized IDvrMbrPlaylistAlignment getDvrMbrPlaylistAlignment(IHTTPStreamerApplicationContext appContext, List<Long> bitrates, List<IDvrStreamStore> stores)
	{
		// bitrates and stores are used only when the alignment is first created. A later call for
		// the same stores gets the cached alignment even if its bitrates differ.
		String id = determineId(stores);
		IDvrMbrPlaylistAlignment alignment = alignments.get(id);
		if (alignment == null)
		{
			DvrMbrSimplePlaylistAlignment simpleAlignment = new DvrMbrSimplePlaylistAlignment(bitrates, stores);
			// Calculated while holding the lock, so concurrent first requests for one group build
			// it only once.
			simpleAlignment.recalculateAlignment(true);
			alignment = simpleAlignment;
			alignments.put(id, alignment);
		}
		return alignment;
	}
}
