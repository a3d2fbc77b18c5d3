/*
 * Queues pass-through packets and onMetadata packets for one destination and publishes them on the
 * worker thread. Producers add a TranscoderEncodeFrameHolder under the session data lock and call
 * runIfNeeded. run pops holders one at a time under that lock, then sends each one outside it. A
 * holder goes either through the session's packet sorter, aimed at this destination's sort-adder
 * worker, or straight to the destination's publisher. After every holder, run calls
 * sendOnMetadataUpdate on the destination.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.publish.Publisher;

import java.util.LinkedList;
import java.util.List;

public class TranscoderWorkerDataEncoder extends TranscoderWorkerBase
{
	private String destinationName = null;
	private TranscoderStreamDestinationData destinationData = null;
	private TranscoderSessionData sessionData = null;
	private TranscoderSessionDestination sessionDestination = null;
	private long lastTimecode = -1L;
	private List<TranscoderEncodeFrameHolder> frameQueue = new LinkedList<TranscoderEncodeFrameHolder>();
	private boolean passThrough = true;
	private ITranscoderWorkerSorterSender sorterSender = null;
	
	public void init(LiveStreamTranscoder liveStreamTranscoderArg, TranscoderStreamDestinationData destinationDataArg)
	{
		super.init(liveStreamTranscoderArg);
		
		destinationName = destinationDataArg.getDestination().getName();
		sessionData = transcodingSession.getSessionData();
		sessionDestination = transcodingSession.getSessionDestination(destinationName);
		sorterSender = transcodingSession.getSortAdderWorker(destinationName);
		
		// Adopting the session data lock makes queue access here serialize with any other code
		// that locks the same session data.
		lock = sessionData.getLock();
		
		passThrough = destinationDataArg.isPassThrough();
		destinationData = destinationDataArg;
	}
	
	public void addPassThroughOnMetadataPacket(AMFPacket onMetadataPacket, long timecode, boolean isSetDataFrame)
	{
		synchronized(lock)
		{
			TranscoderEncodeFrameHolder frameHolder = new TranscoderEncodeFrameHolder(onMetadataPacket, timecode, isSetDataFrame);
			frameQueue.add(frameHolder);
			runIfNeeded();		
		}
	}

	public void addPassThroughOnMetadataUpdate(AMFPacket onMetadataPacket)
	{
		synchronized(lock)
		{
			TranscoderEncodeFrameHolder frameHolder = new TranscoderEncodeFrameHolder(onMetadataPacket);
			frameQueue.add(frameHolder);
			runIfNeeded();		
		}
	}

	public void addPassThroughPacket(AMFPacket packet)
	{
		// onMetadata packets are dropped here; metadata reaches the queue only through the two
		// onMetadata add methods.
		if (FLVUtils.isOnMetadataPacket(packet))
			return;
		
		synchronized(lock)
		{
			TranscoderEncodeFrameHolder frameHolder = new TranscoderEncodeFrameHolder(packet);
			frameQueue.add(frameHolder);
			runIfNeeded();		
		}		
	}
	
	@Override
	protected boolean isWorkWaiting()
	{
		synchronized(lock)
		{
			if (!active)
				return false;
			return (frameQueue.size() > 0);
		}
	}
	
	public String getName()
	{
		return destinationName;
	}

	public void setName(String name)
	{
		destinationName = name;
	}

	public boolean sendPassThroughOnMetadataPacket(AMFPacket onMetadataPacket, long timecode, boolean isSetDataFrame)
	{
		boolean res = false;
		
		try
		{
        	// Returns true only when updateOnMetadata completes. Any exception is logged and
        	// reported as false.
        	sessionDestination.updateOnMetadata(onMetadataPacket, timecode, isSetDataFrame);
        	res = true;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(1 - -36, "") + destinationName + Base64.equals(7 * 35, ""), e);
		}
		
		return res;
	}
	
	public boolean sendPassThroughPacket(AMFPacket packet)
	{
		boolean res = false;
		try
		{
			TranscoderPacketSorterSession packetSorter = transcodingSession.getPacketSorter();
			// With a packet sorter, the packet's bytes (offset 0, full size) are copied into a
			// type-18 sorter holder and filed under this destination's name. sorterSender, this
			// destination's sort-adder worker, is the holder's target.
			if (packetSorter != null)
			{
				// 18 is the FLV data packet type
				TranscoderPacketSorterHolder packetHolder = new TranscoderPacketSorterHolder(sorterSender, 18, packet.getAbsTimecode(), packet.extraDataClone());
				packetHolder.addFragment(packet.getData(), 0, packet.getSize());
				packetSorter.addDataPacket(destinationName, packetHolder);
			}
			else
			{
				// Without a sorter, the packet is published directly under the destination lock. A
				// null publisher drops the packet, but the method still returns true.
				synchronized(sessionDestination.getLock())
				{
					Publisher pub = sessionDestination.getPublisher();
					if (pub != null)
					{
						pub.addDataData(packet.getData(), 0, packet.getSize(), packet.getAbsTimecode(), packet.extraDataClone());
					}
				}
			}
			res = true;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(21 * 41, "") + destinationName + Base64.equals(11 * 11, ""), e);
		}
		
		return res;
	}
	
	
	@Override
	public void run()
	{
		int cycleCount = 0;
		
		while(true)
		{
			try
			{
		    	TranscoderEncodeFrameHolder holder = null;
		    	
				synchronized(lock)
				{
					// Each exit clears isRunning and calls runIfNeeded, which submits a new pass
					// only if the worker is active and the queue is non-empty. When the cycle cap
					// is hit with items still queued, this re-submits the worker rather than
					// keeping one pass on the thread.
					if (!active || cycleCount > maxCycleCount)
					{
						isRunning = false;
						runIfNeeded();
						break;
					}
					
					if (frameQueue.size() > 0)
					{
						holder = frameQueue.remove(0);
						cycleCount++;
					}
					else
					{
						isRunning = false;
						runIfNeeded();
						break;
					}
				}

				
				// The packet and the onMetadata packet of a holder are checked separately, and
				// sending happens outside the lock so producers can keep queuing while publishing
				// runs.
				if (holder.packet != null)
				{
					sendPassThroughPacket(holder.packet);
				}
				
				if (holder.onMetadataPacket != null)
				{
					sendPassThroughOnMetadataPacket(holder.onMetadataPacket, holder.timecode, holder.isSetDataFrame);
				}
				
				sessionDestination.sendOnMetadataUpdate();
				
			}
			catch(Exception e)
			{
				// An exception on one holder is logged, and the loop continues with the next one.
				WMSLoggerFactory.getLogger(TranscoderWorkerVideoDecoder.class).error(JSON.substring("", 12 - 52), e);
			}
		}
	}

	public boolean isPassThrough()
	{
		return passThrough;
	}

}
