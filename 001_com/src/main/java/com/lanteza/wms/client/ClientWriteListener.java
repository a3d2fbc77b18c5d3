/*
 * Moves the info gathered for the next response into a tracker tied to that response as its write
 * begins, and marks that tracker fully sent when the write ends.
 */
package com.lanteza.wms.client;

import com.lanteza.wms.server.IResponseListener;
import com.lanteza.wms.server.RtmpResponseMessage;

public class ClientWriteListener implements IResponseListener
{
	private Client client = null;
	private ClientResponseTracker pendingTracker = new ClientResponseTracker();
	private ClientResponseTracker lastTracker = null;

	public ClientWriteListener(Client client)
	{
		this.client = client;
	}

	public synchronized ClientResponseTracker getPendingTracker()
	{
		return pendingTracker;
	}

	public synchronized ClientResponseTracker getLastTracker()
	{
		return lastTracker;
	}

	@Override
	public void onResponseWriteStart(RtmpResponseMessage response)
	{
		synchronized(this)
		{
			// A response with no info on the pending tracker is not tracked, and the pending
			// tracker waits for the next response.
			if (pendingTracker.isEmpty())
				return;
			// Setting the size here lets onResponseWriteStop copy it into sent, since setSent is
			// capped by size.
			pendingTracker.setSize(response.getContentLength());
			lastTracker = pendingTracker;
			pendingTracker = new ClientResponseTracker();
		}
	}

	@Override
	public void onResponseWriteStop(RtmpResponseMessage response)
	{
		ClientResponseTracker tracker = getLastTracker();
		if (tracker != null)
			tracker.setSent(tracker.getSize());
	}
}
