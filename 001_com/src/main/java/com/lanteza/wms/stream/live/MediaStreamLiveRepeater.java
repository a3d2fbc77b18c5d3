package com.lanteza.wms.stream.live;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.vhost.IVHost;

/**
 * Live stream of a repeater edge. It receives like any live stream until live stream repeating is
 * set up; then the receiver class of the repeater's definition takes over, and hands the origin's
 * repeater messages to the edge's packetizer.
 */
public class MediaStreamLiveRepeater extends MediaStreamLiveAbstract
{
	public MediaStreamLiveRepeater()
	{
		liveReceiver = new LiveReceiver();
	}

	@Override
	public void initLiveStreamRepeating(String liveStreamPacketizer, String liveStreamRepeater)
	{
		// The base class sets up repeating first; the receiver is replaced only after that.
		super.initLiveStreamRepeating(liveStreamPacketizer, liveStreamRepeater);

		IVHost vhost = getStreams().getVHost();
		// Without a vhost, a repeater name, a definition, or a receiver class in that definition,
		// the current receiver stays.
		LiveStreamPacketizerItem repeaterItem = vhost == null || liveStreamRepeater == null ? null : vhost.getLiveStreamPacketizerList().getLiveStreamPacketizerDef(liveStreamRepeater);
		String receiverClass = repeaterItem == null ? null : repeaterItem.getLiveRepeaterReceiverClass();
		if (receiverClass == null || receiverClass.length() == 0)
			return;

		try
		{
			ILiveReceiver repeaterReceiver = (ILiveReceiver)Class.forName(receiverClass).newInstance();
			// The new receiver gets the stream and the source before it is put in place.
			repeaterReceiver.init(this);
			repeaterReceiver.setSrc(getSrc());
			ILiveReceiver oldReceiver = liveReceiver;
			liveReceiver = repeaterReceiver;
			// The old receiver is shut down only after the new one is in place. If building or
			// initialising the new one throws, the old receiver stays in use.
			oldReceiver.shutdown();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamLiveRepeater.class).error("MediaStreamLiveRepeater.initLiveStreamRepeating: " + receiverClass, e);
		}
	}
}
