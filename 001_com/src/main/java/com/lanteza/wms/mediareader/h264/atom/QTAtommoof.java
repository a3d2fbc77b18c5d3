package com.lanteza.wms.mediareader.h264.atom;

import java.util.LinkedHashMap;
import java.util.Map;

public class QTAtommoof extends QTAtom
{
	private long moofFileOffset = 0;
	/**
	 * Insertion order is the order tracks first appeared in this fragment, which setMdatFileOffset
	 * relies on.
	 */
	private Map<Integer, QTFragmentMfhdData> fragmentTrakData = new LinkedHashMap<Integer, QTFragmentMfhdData>();

	public QTAtommoof(QTAtom atom)
	{
		super(atom);
	}

	// file position just after the box header
	public long getMoofFileOffset()
	{
		return moofFileOffset;
	}

	public void setMoofFileOffset(long moofFileOffset)
	{
		this.moofFileOffset = moofFileOffset;
	}

	public QTFragmentMfhdData getFragmentTrakData(int trakId)
	{
		// Created on first request, so every track asked for takes part in setMdatFileOffset.
		QTFragmentMfhdData data = fragmentTrakData.get(trakId);
		if (data == null)
		{
			data = new QTFragmentMfhdData(trakId);
			fragmentTrakData.put(trakId, data);
		}
		return data;
	}

	// the runs of this fragment that gave no data offset lie one after the other from the start of the media data
	public void setMdatFileOffset(long mdatFileOffset, QTMediaContainer container)
	{
		long fileOffset = mdatFileOffset;
		// Tracks are laid out in map order, each starting where the previous one ended.
		for (QTFragmentMfhdData mfhdData : fragmentTrakData.values())
		{
			if (!mfhdData.doFileoffset)
				continue;
			fileOffset = container.getFragmentTrakData(mfhdData.trakId).resolveChunkFileOffsets(fileOffset);
			// Cleared so a second call does not place the same runs again.
			mfhdData.doFileoffset = false;
		}
	}
}
