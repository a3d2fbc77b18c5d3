/*
 * Listener that is handed each parsed Session Announcement Protocol event.
 */
package com.lanteza.wms.rtp.module;

public interface IRTPSAPEvent
{
	public void onRTPSAPEvent(RTPSAPEvent event);
}
