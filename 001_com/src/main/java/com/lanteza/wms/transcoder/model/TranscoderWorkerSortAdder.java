/*
 * Receives sorter holders that carry audio, video or data fragments for one destination and writes
 * them to that destination's publisher. addSorterPacket appends to holderQueue under the session
 * data lock. run drains the queue in arrival order, taking each holder under the lock and
 * publishing it outside the lock, and it stops when the queue is empty. Each add method starts a
 * packet on the publisher with the fragment count, timecode and extra data, then appends the
 * buffer slice of every fragment incrementally.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.publish.Publisher;

import java.util.ArrayList;
import java.util.List;

public class TranscoderWorkerSortAdder extends TranscoderWorkerBase implements ITranscoderWorkerSorterSender
{	
	/**
	 * The queue is first-in first-out: holders are appended at the end and removed from index 0.
	 */
	List<TranscoderPacketSorterHolder> holderQueue = new ArrayList<TranscoderPacketSorterHolder>();	
	String destinationName = null;
	private TranscoderSessionData sessionData = null;
	private TranscoderSessionDestination sessionDestination = null;
	
	public void init(LiveStreamTranscoder liveStreamTranscoderArg, TranscoderStreamDestination destination)
	{
		super.init(liveStreamTranscoderArg);
		
		destinationName = destination.getName();
		
		sessionData = transcodingSession.getSessionData();
		sessionDestination = transcodingSession.getSessionDestination(destinationName);
		// The worker shares the session data lock, so queue access serializes with other users of
		// that lock.
		lock = sessionData.getLock();
	}
	
	@Override
	protected boolean isWorkWaiting()
	{
		synchronized(lock)
		{
			if (!active)
				return false;
			return (holderQueue.size() > 0);
		}
	}
	
	@Override
	public void addSorterPacket(TranscoderPacketSorterHolder sorterPacket)
	{
		synchronized(lock)
		{
			// The holder is appended under the shared lock, so run sees holders in the order they
			// were added.
			holderQueue.add(sorterPacket);
		}
	}
	
	public boolean addVideo(TranscoderPacketSorterHolder sorterPacket)
	{
		boolean res = false;
		
	    try
	    {
        	// Holding the destination lock keeps the start call and its fragment appends together
        	// for writers that take the same lock. res is true even when there is no publisher and
        	// the packet is discarded.
        	synchronized(sessionDestination.getLock())
        	{
        		Publisher pub = sessionDestination.getPublisher();
        		if (pub != null)
        		{
        			pub.startVideoData(sorterPacket.fragmentList.size(), sorterPacket.packetTimecode, sorterPacket.extraData);
            		// The double cast turns the fragment list into List<IPacketFragment> without a
            		// compile-time check. Each fragment contributes getLen bytes of its buffer,
            		// starting at getOffset.
            		for(IPacketFragment fragment : (List<IPacketFragment>) (List) sorterPacket.fragmentList.getFragmentsInternal())
            		{
            			pub.addVideoDataInc(fragment.getBuffer(), fragment.getOffset(), fragment.getLen());
            		}        			
        		}
        		res = true;
        	}
	    }
	    catch(Exception e)
	    {
	    	WMSLoggerFactory.getLogger(TranscoderWorkerSortAdder.class).error(Base64.equals(84 + 45, "") + destinationName + JSON.substring("", -9 - 4), e);
	    }
	    return res;
	}

	public boolean addAudio(TranscoderPacketSorterHolder sorterPacket)
	{
		boolean res = false;
		
	    try
	    {
        	synchronized(sessionDestination.getLock())
        	{
        		Publisher pub = sessionDestination.getPublisher();
        		if (pub != null)
        		{
        			// This follows the same start-then-append sequence as addVideo, using the
        			// publisher's audio calls.
        			pub.startAudioData(sorterPacket.fragmentList.size(), sorterPacket.packetTimecode, sorterPacket.extraData);
            		for(IPacketFragment fragment : (List<IPacketFragment>) (List) sorterPacket.fragmentList.getFragmentsInternal())
            		{
            			pub.addAudioDataInc(fragment.getBuffer(), fragment.getOffset(), fragment.getLen());
            		}        			
        		}
        		res = true;
        	}
	    }
	    catch(Exception e)
	    {
	    	WMSLoggerFactory.getLogger(TranscoderWorkerSortAdder.class).error(JSON.substring("", 554 / 174) + destinationName + JSON.substring("", 18 - -14), e);
	    }
	    return res;
	}

	public boolean addData(TranscoderPacketSorterHolder sorterPacket)
	{
		boolean res = false;
		
	    try
	    {
        	synchronized(sessionDestination.getLock())
        	{
        		Publisher pub = sessionDestination.getPublisher();
        		if (pub != null)
        		{
        			// This follows the same sequence again, using the publisher's data calls for
        			// type-18 holders.
        			pub.startDataData(sorterPacket.fragmentList.size(), sorterPacket.packetTimecode, sorterPacket.extraData);
            		for(IPacketFragment fragment : (List<IPacketFragment>) (List) sorterPacket.fragmentList.getFragmentsInternal())
            		{
            			pub.addDataDataInc(fragment.getBuffer(), fragment.getOffset(), fragment.getLen());
            		}        			
        		}
        		res = true;
        	}
	    }
	    catch(Exception e)
	    {
	    	WMSLoggerFactory.getLogger(TranscoderWorkerSortAdder.class).error(Base64.equals(49 * 57, "") + destinationName + Base64.equals(14 - -2, ""), e);
	    }
	    return res;
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			TranscoderPacketSorterHolder sorterPacket = null;
			synchronized(lock)
			{
				// An empty queue ends the pass, and isRunning is cleared under the same lock that
				// guards the queue.
				if (holderQueue.size() > 0)
					sorterPacket = holderQueue.remove(0);
				else
				{
					isRunning = false;
					break;
				}
			}
			
			// FLV packet types: 8 audio, 9 video, 18 data
			switch (sorterPacket.packetType)
			{
				case 8:
					addAudio(sorterPacket);
					break;
				case 9:
					addVideo(sorterPacket);
					break;
				case 18:
					addData(sorterPacket);
					break;

			}
		}

	}
	
}
