/*
 * Top-level container that holds the movie box, a fragmented flag and one fragment data object per
 * track id. Fragment parsing collects sample tables through getFragmentTrakData, and flush then
 * writes each into the sample table box of the matching track.
 */
package com.lanteza.wms.mediareader.h264.atom;

import java.util.LinkedHashMap;
import java.util.Map;

public class QTMediaContainer extends QTAtom
{
	private QTAtommoov moovAtom = null;
	private boolean fragmented = false;
	private Map<Integer, QTFragmentTrakData> fragmentTrakData = new LinkedHashMap<Integer, QTFragmentTrakData>();

	public QTMediaContainer(String type, long offset, long size, long headerSize)
	{
		super(type, offset, size, headerSize);
	}

	public QTAtommoov getMoovAtom()
	{
		return moovAtom;
	}

	public void setMoovAtom(QTAtommoov moovAtom)
	{
		this.moovAtom = moovAtom;
	}

	public void setFragmented(boolean fragmented)
	{
		this.fragmented = fragmented;
	}

	/**
	 * Creates and stores the entry on first use, so callers never get null; entries keep their
	 * creation order.
	 */
	public QTFragmentTrakData getFragmentTrakData(int trakId)
	{
		QTFragmentTrakData data = fragmentTrakData.get(trakId);
		if (data == null)
		{
			data = new QTFragmentTrakData(trakId);
			fragmentTrakData.put(trakId, data);
		}
		return data;
	}

	// puts the sample tables gathered from the movie fragments into the tracks of the movie box
	public void flush()
	{
		// Without a movie box nothing is written. Tracks missing from it, or lacking media, media
		// info or sample table boxes, are skipped.
		if (moovAtom == null)
			return;
		for (QTFragmentTrakData data : fragmentTrakData.values())
		{
			QTAtomtrak trak = moovAtom.getTrackById(data.getTrakId());
			if (trak == null || trak.getMdiaAtom() == null || trak.getMdiaAtom().getMinfAtom() == null)
				continue;
			QTAtomstbl stbl = trak.getMdiaAtom().getMinfAtom().getStblAtom();
			if (stbl != null)
				data.flush(stbl);
		}
	}
}
