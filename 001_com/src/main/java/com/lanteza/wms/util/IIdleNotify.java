package com.lanteza.wms.util;

/**
 * Client of an idle worker, registered through IdleWorkersUtil.
 */
public interface IIdleNotify
{
	/**
	 * Called on an idle worker thread every poll period.
	 */
	public void onIdle(long currentTime);
}
