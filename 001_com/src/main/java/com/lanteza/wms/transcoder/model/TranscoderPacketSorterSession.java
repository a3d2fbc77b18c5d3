/*
 * Puts packets from many streams into timecode order before sending them, and runs as its own
 * thread. Producers call the add*SubmitTimecode methods to record when each timecode was
 * submitted. They call the add*Packet methods to queue packets by stream and type, and each packet
 * is given a submit time looked up from the matching timecode map. The run loop calls flush every
 * flushInterval milliseconds. A flush drains packets whose submit time is more than bufferSize
 * milliseconds old, in packet-timecode order, sends them, and then lets the session's sort-adder
 * workers run. The stream map and addIndex are guarded by lock, and each timecode map by its own
 * mapLock.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TranscoderPacketSorterSession extends Thread
{
	/**
	 * Default upper bound on the entries kept in each timecode map; setTimcodeMapCount can change
	 * it.
	 */
	public static final int TIMECODEMAPCOUNT = 500;
	/**
	 * Default delay in milliseconds: a queued packet becomes due once its submit time is more than
	 * this far behind the wall clock.
	 */
	public static final int DEFAULTBUFFERSIZE = 750;
	/**
	 * Default sleep in milliseconds between flush passes in run.
	 */
	public static final int DEFAULTFLUSHINTERVAL = 75;
		
	/**
	 * Pairs one of a stream's queues with its list type, so flush can walk the data, audio and
	 * video queues of all streams as one flat list.
	 */
	class SorterListHolder
	{
		LinkedList<TranscoderPacketSorterHolder> packets = null;
		SorterStream stream = null;
		int listType = 0;
		
		public SorterListHolder(SorterStream _stream, int _listType, LinkedList<TranscoderPacketSorterHolder> _packets)
		{
			stream = _stream;
			listType = _listType;
			packets = _packets;
		}
	}
	
	/**
	 * One packet taken out of a queue during flush, kept with its source list until the whole
	 * batch is sent.
	 */
	class SorterItemHolder
	{
		SorterListHolder listHolder = null;
		TranscoderPacketSorterHolder packet = null;
		
		public SorterItemHolder(SorterListHolder _listHolder, TranscoderPacketSorterHolder _packet)
		{
			listHolder = _listHolder;
			packet = _packet;
		}
		
	}
	
	/**
	 * Queues of one stream. Each queue is created on the first packet of its type and stays null
	 * until then, and flush skips null queues.
	 */
	class SorterStream
	{
		LinkedList<TranscoderPacketSorterHolder> audioQueue = null;
		LinkedList<TranscoderPacketSorterHolder> videoQueue = null;
		LinkedList<TranscoderPacketSorterHolder> dataQueue = null;
		String streamName = null;
		
		SorterStream(String name)
		{
			streamName = name;
		}
		
		/**
		 * Copies each non-null queue into a new list that holds the same packet objects, so the
		 * copy can be walked while the original changes.
		 */
		@Override
		public SorterStream clone()
		{
			SorterStream clone = new SorterStream(streamName);
			
			if (audioQueue != null)
			{
				clone.audioQueue = new LinkedList<TranscoderPacketSorterHolder>();
				clone.audioQueue.addAll(audioQueue);
			}
			if (videoQueue != null)
			{
				clone.videoQueue = new LinkedList<TranscoderPacketSorterHolder>();
				clone.videoQueue.addAll(videoQueue);
			}
			if (dataQueue != null)
			{
				clone.dataQueue = new LinkedList<TranscoderPacketSorterHolder>();
				clone.dataQueue.addAll(dataQueue);
			}
			
			return clone;
		}
	}
	
	/**
	 * Records, for one packet type, the wall-clock millisecond at which each timecode was added,
	 * up to timcodeMapCount entries.
	 */
	class SorterTimecodeMap
	{
		/**
		 * Keeps keys in insertion order so the oldest-added timecode is evicted first; the TreeMap
		 * gives the sorted order that nearest lookups need.
		 */
		List<Long> timecodes = new ArrayList<Long>();
		SortedMap<Long, Long> timecodeMap = new TreeMap<Long, Long>();
		Object mapLock = new Object();
		boolean debug = false;
		
		final void addTimecode(long timecode)
		{
			Long lTimestamp = new Long(System.currentTimeMillis());
			Long lTimecode = new Long(timecode);
			
			if (debug)
			{
				System.out.println(Base64.equals(55*51, "")+lTimecode.longValue()+Base64.equals(61*3, "")+lTimestamp.longValue());
			}
			
			synchronized(mapLock)
			{
				timecodes.add(lTimecode);
				timecodeMap.put(lTimecode, lTimestamp);
				// Trims to the outer session's current limit, so a lowered limit shrinks the map
				// on the next add. Eviction follows insertion order, not timecode order.
				while (timecodeMap.size() > TranscoderPacketSorterSession.this.timcodeMapCount)
				{
					Long rm = timecodes.remove(0);
					timecodeMap.remove(rm);
				}
			}
		}
		
		final long findNearestTimecode(long timecode)
		{
			long retTimecode = -1;
			Long lTimecode = null;
			
			Long queryTimecode = new Long(timecode);
			
			synchronized(mapLock)
			{
				lTimecode = timecodeMap.get(queryTimecode);
				// With no exact key, this picks the closest key on either side; the method returns
				// -1 only when the map is empty.
				if (lTimecode == null && timecodeMap.size() > 0)
				{
					SortedMap<Long, Long> retTailMap = timecodeMap.tailMap(queryTimecode);
					SortedMap<Long, Long> retHeadMap = timecodeMap.headMap(queryTimecode);
					
					if (retHeadMap.size() <= 0)
					{
						lTimecode = retTailMap.firstKey();
					}
					else if (retTailMap.size() <= 0)
					{
						lTimecode = retHeadMap.lastKey();
					}
					else
					{
						Long l1 = retTailMap.firstKey();
						Long l2 = retHeadMap.lastKey();
						
						// On a tie the lower key wins: with keys 100 and 200, a query of 150 gives
						// 100 and a query of 160 gives 200.
						if (Math.abs(timecode-l1.longValue()) < Math.abs(timecode-l2.longValue()))
							lTimecode = l1;
						else
							lTimecode = l2;
					}
				}
			}
			
			if (lTimecode != null)
				retTimecode = lTimecode.longValue();

			return retTimecode;
		}
	}
	
	protected Map<String, SorterStream> sorterStreams = new HashMap<String, SorterStream>();
	
	protected SorterTimecodeMap videoTimecodeMap = new SorterTimecodeMap();
	protected SorterTimecodeMap audioTimecodeMap = new SorterTimecodeMap();
	protected SorterTimecodeMap dataTimecodeMap = new SorterTimecodeMap();
	
	protected Object lock = new Object();
	
	protected int timcodeMapCount = TIMECODEMAPCOUNT;
	protected int bufferSize = DEFAULTBUFFERSIZE;
	protected int flushInterval = DEFAULTFLUSHINTERVAL;
	protected boolean running = true;
	protected String sorterName = null;
	protected long addIndex = 0;
	
	protected TranscoderSession transcoderSession = null;
	
	
	public TranscoderPacketSorterSession(TranscoderSession _transcoderSession)
	{
		transcoderSession = _transcoderSession;
		videoTimecodeMap.debug = false;
	}
	
	
	/**
	 * Only clears the flag. Run stops at its next check, which comes after the current flush or
	 * sleep, and packets still queued are not drained.
	 */
	public void shutdown()
	{
		synchronized(lock)
		{
			running = false;
		}
	}

	
	public void addVideoSubmitTimecode(long timecode)
	{
		videoTimecodeMap.addTimecode(timecode);
	}

	
	public void addAudioSubmitTimecode(long timecode)
	{
		audioTimecodeMap.addTimecode(timecode);
	}
	
	
	public void addDataSubmitTimecode(long timecode)
	{
		dataTimecodeMap.addTimecode(timecode);
	}
	
	
	public void addVideoPacket(String streamName, TranscoderPacketSorterHolder holder)
	{
		//check to make sure submit timecode is set
		long videoSubmitTimecode = videoTimecodeMap.findNearestTimecode(holder.packetTimecode);
		// The lookup runs outside lock because the map has its own lock. If the video map is empty
		// it gives -1, and the holder keeps the submitTimecode it arrived with.
		if (videoSubmitTimecode >= 0)
			holder.submitTimecode = videoSubmitTimecode;
		
		synchronized(lock)
		{
			SorterStream stream = sorterStreams.get(streamName);
			if (stream == null)
			{
				stream = new SorterStream(streamName);
				sorterStreams.put(streamName, stream);
			}
			
			if (stream.videoQueue == null)
				stream.videoQueue = new LinkedList<TranscoderPacketSorterHolder>();
			
			// make sure submit timecodes are always increasing
			if (stream.videoQueue.size() > 0)
			{
				// Clamps to the tail's submit time so each queue stays ordered by submit time,
				// which lets flush test only the head. Example: tail 1000 and new 990 gives 990
				// raised to 1000.
				TranscoderPacketSorterHolder prevPacket = stream.videoQueue.get(stream.videoQueue.size()-1);
				
				if (holder.submitTimecode < prevPacket.submitTimecode)
					holder.submitTimecode = prevPacket.submitTimecode;
			}
			
			// Tags the packet with the current flush generation. Flush increments addIndex under
			// the same lock, so packets added after a flush's snapshot carry the next value.
			holder.addIndex = addIndex;
			
			stream.videoQueue.add(holder);
		}
	}
	
	
	/**
	 * Same steps as addVideoPacket, but against the audio timecode map and the stream's audio
	 * queue.
	 */
	public void addAudioPacket(String streamName, TranscoderPacketSorterHolder holder)
	{
		//check to make sure submit timecode is set
		long audioSubmitTimecode = audioTimecodeMap.findNearestTimecode(holder.packetTimecode);
		if (audioSubmitTimecode >= 0)
			holder.submitTimecode = audioSubmitTimecode;

		synchronized(lock)
		{
			SorterStream stream = sorterStreams.get(streamName);
			if (stream == null)
			{
				stream = new SorterStream(streamName);
				sorterStreams.put(streamName, stream);
			}
			
			if (stream.audioQueue == null)
				stream.audioQueue = new LinkedList<TranscoderPacketSorterHolder>();
			
			// make sure submit timecodes are always increasing
			if (stream.audioQueue.size() > 0)
			{
				TranscoderPacketSorterHolder prevPacket = stream.audioQueue.get(stream.audioQueue.size()-1);
				
				if (holder.submitTimecode < prevPacket.submitTimecode)
					holder.submitTimecode = prevPacket.submitTimecode;
			}	
			
			holder.addIndex = addIndex;
			
			stream.audioQueue.add(holder);
		}
	}
	
	
	/**
	 * Same steps as addVideoPacket, but against the data timecode map and the stream's data queue.
	 */
	public void addDataPacket(String streamName, TranscoderPacketSorterHolder holder)
	{
		//check to make sure submit timecode is set
		long dataSubmitTimecode = dataTimecodeMap.findNearestTimecode(holder.packetTimecode);
		if (dataSubmitTimecode >= 0)
			holder.submitTimecode = dataSubmitTimecode;

		synchronized(lock)
		{
			SorterStream stream = sorterStreams.get(streamName);
			if (stream == null)
			{
				stream = new SorterStream(streamName);
				sorterStreams.put(streamName, stream);
			}
			
			if (stream.dataQueue == null)
				stream.dataQueue = new LinkedList<TranscoderPacketSorterHolder>();
			
			// make sure submit timecodes are always increasing
			if (stream.dataQueue.size() > 0)
			{
				TranscoderPacketSorterHolder prevPacket = stream.dataQueue.get(stream.dataQueue.size()-1);
				
				if (holder.submitTimecode < prevPacket.submitTimecode)
					holder.submitTimecode = prevPacket.submitTimecode;
			}
			
			holder.addIndex = addIndex;
			stream.dataQueue.add(holder);
		}
	}

	
	public int getTimcodeMapCount()
	{
		return this.timcodeMapCount;
	}
	
	
	public void setTimcodeMapCount(int newCount)
	{
		this.timcodeMapCount = newCount;
	}


	public int getBufferSize()
	{
		return this.bufferSize;
	}
	
	
	public void setBufferSize(int newSize)
	{
		this.bufferSize = newSize;
	}
	
	
	public int getFlushInterval()
	{
		return this.flushInterval;
	}
	
	
	public void setFlushInterval(int newInterval)
	{
		this.flushInterval = newInterval;
	}
	
	
	public String getSorterName()
	{
		return this.sorterName;
	}
	
	
	public void setSorterName(String name)
	{
		this.sorterName = name;
	}
	
	
	/**
	 * Works in phases. It snapshots the queues under lock, then keeps pulling the packets with the
	 * lowest packet timecode while any queue head is due, then sends the batch outside the lock so
	 * producers are not held up by sending.
	 */
	public void flush()
	{
		// this time minus the buffer size is the cut off
		long flushCutoffMillis = System.currentTimeMillis()-bufferSize;
		
		long sortIndex = -1;		
		
		// With bufferSize 750 at wall time 10,000 the cutoff is 9,250, so a head whose submit time
		// is 9,200 is due.
		LinkedList<SorterListHolder> processingLists = new LinkedList<SorterListHolder>();
		
		// The snapshot refers to the live queues, not copies, so packets added later still reach
		// the loop below. Only streams or queue types created after this point wait for the next
		// pass.
		synchronized(lock)
		{
			for (SorterStream stream : sorterStreams.values())
			{
				// add streams in the order that they should be sorted (list types: 18 data, 8 audio, 9 video)
				if (stream.dataQueue != null)
				{
					processingLists.add(new SorterListHolder(stream, 18, stream.dataQueue));
				}
				
				if (stream.audioQueue != null)
				{
					processingLists.add(new SorterListHolder(stream, 8, stream.audioQueue));
				}
				
				if (stream.videoQueue != null)
				{
					processingLists.add(new SorterListHolder(stream, 9, stream.videoQueue));
				}
			}			
			
			sortIndex = addIndex;
			addIndex++;
		}
		
		if (processingLists.size() <= 0)
			return;
		
		LinkedList<SorterItemHolder> sortItems = new LinkedList<SorterItemHolder>();

		boolean hasNext = true;
		
		// while we can send another packet
		while (hasNext)
		{
			hasNext = false;
			
			// reset for lowest timecode
			long nextSendTimecode = -1;
			
			LinkedList<SorterListHolder> hasTimecode = new LinkedList<SorterListHolder>();
			
			// iterate through available lists and find lowest timecode
			synchronized(lock)
			{
				// One due head anywhere is enough to start a round; empty queues and heads not yet
				// past the cutoff are passed over.
				for (SorterListHolder listHolder : processingLists)
				{
					//check to make sure it is before flush cutoff
					if (listHolder.packets.size() <= 0 || listHolder.packets.peek().submitTimecode >= flushCutoffMillis)
						continue;
					
					hasNext = true;
					break;
				}				
			}
			
			// there is nothing in any queues or that needs to be flushed
			if (!hasNext)
				break;
			
			// now that we know we have to be sending another packet, find the next packet to send
			synchronized(lock)
			{
				// Finds the lowest packet timecode among all heads, due or not, so a due packet
				// never gets ahead of an earlier one in another queue. Every list whose head ties
				// that value is kept; for example, heads 40, 40 and 55 keep the first two.
				for (SorterListHolder listHolder : processingLists)
				{
					// check if this list even contains packets
					if (listHolder.packets.size() <= 0)
						continue;
					
					TranscoderPacketSorterHolder checkItem = listHolder.packets.peek();
					
					if (nextSendTimecode < 0 || checkItem.packetTimecode < nextSendTimecode)
					{
						nextSendTimecode = checkItem.packetTimecode;
						hasTimecode.clear();
					}
					
					if (checkItem.packetTimecode == nextSendTimecode)
						hasTimecode.add(listHolder);
				}
			}
			
			if (hasTimecode.size() <= 0)
				break;
			
			// even if there is another queued packet, to ensure that the correct data type 
			// always arrives first without interruption put all lists with the queue timecode 
			// in a structure to allow for sorting
			synchronized(lock)
			{
				// Removes one head from each tied list in snapshot order, so at equal timecodes a
				// stream's data goes before its audio, and its audio before its video.
				for (SorterListHolder listHolder : hasTimecode)
				{
					TranscoderPacketSorterHolder nameHolder = listHolder.packets.remove();
					
					sortItems.add(new SorterItemHolder(listHolder, nameHolder));
				}
				
				hasTimecode.clear();
			}			
		}
		
		// send the collected packets in the order they were collected
		if (sortItems.size() > 0)
		{
			// Sends in collection order without holding lock. An exception from send reaches run,
			// which logs it.
			for (SorterItemHolder sortItem : sortItems)
			{
				sortItem.packet.send();
			}
			
			// force a flush because we sent some packets
			for(TranscoderWorkerSortAdder adder : transcoderSession.getSortAdderWorkers())
			{
				adder.runIfNeeded();
			}
		}
	}
	
	
	@Override
	public void run()
	{
		// Loops until shutdown. A flush exception is logged and the loop goes on, and the running
		// flag is checked both after flush and after the sleep so a shutdown is seen without a
		// full extra cycle.
		while(true)
		{
			try
			{
				flush();
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(TranscoderPacketSorterSession.class).info(JSON.substring("", -75+116)+sorterName+Base64.equals(21*53, "")+e.toString());
			}
			
			synchronized(lock)
			{
				if (!running)
					break;
			}
			
			try
			{
				// An interrupted sleep is ignored; the loop ends only through the running flag.
				Thread.sleep(flushInterval);
			}
			catch(Exception e) {}
			
			synchronized(lock)
			{
				if (!running)
					break;
			}
		}
	}
}
