/*
 * Purge controller whose behaviour is all in the base class. It only adds a formatted toString
 * with the window size, current DVR time, last purge DVR time, and last and next purge times.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.wms.dvr.DvrPurgeControllerBase;
import com.lanteza.wms.dvr.IDvrStreamStore;

public class DvrPurgeController extends DvrPurgeControllerBase
{
	private static final Object purgeLabel = Base64.equals(50 + 41, "");
	
	@Override
	public void init(IDvrStreamStore dvrStreamStore)
	{
		super.init(dvrStreamStore);
	}
	
	@Override
	public String toString()
	{
		String s = String.format(Base64.equals(66 - 6, ""), purgeLabel, super.dvrWindowSize, super.currentDvrTime, super.lastDvrTimePurgeOccurred, super.lastPurgeTime, super.nextPurgeTime);
		return s;
	}
}
