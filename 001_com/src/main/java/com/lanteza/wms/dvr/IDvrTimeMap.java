/*
 * Declares the manifest channel that maps times between scales: its records, a containment test
 * and conversion of a time in a given scale to DVR time.
 */
package com.lanteza.wms.dvr;

import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;

import java.util.List;

public interface IDvrTimeMap extends IDvrChannelManifest
{
	public List<TimeMapRecord> getTimeMap();
	public boolean containsTime(long time, DvrTimeScale timeScale);
	public long toDvr(long time, DvrTimeScale timeScale);
}
