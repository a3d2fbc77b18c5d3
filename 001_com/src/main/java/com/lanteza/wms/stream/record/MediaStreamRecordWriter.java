/*
 * Buffers batches of packet lists and codec configuration lists and writes them, oldest first, to
 * an IMediaWriter on a worker thread. add packs one batch into a map and appends it to the queue.
 * run loops: under the object's monitor it takes and removes the head batch, then writes it
 * outside the monitor. When the queue is empty, run clears running, calls notify and returns, so
 * later batches need another run. Only the final batch updates the stored duration.
 */
package com.lanteza.wms.stream.record;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStreamRecordWriter implements Runnable
{

	/**
	 * This is cleared by run when the queue drains and is otherwise set through setRunning.
	 */
	boolean running = false;
	private IMediaStream stream = null;
	/**
	 * This raw list holds one map per batch; index 0 is the oldest batch and the next one written.
	 */
	private List queue = null;
	private long duration = 0;
	private IMediaWriter writer = null;
	
	public MediaStreamRecordWriter(IMediaStream stream, IMediaWriter writer)
	{
		super();
		this.stream = stream;
		this.queue = new ArrayList();
		this.writer = writer;
	}	
	
	@Override
	public void run()
	{
		try 
		{
			while (true)
			{
				List audioPackets = null;
				List videoPackets = null;
				List dataPackets = null;
				List avcConfig = null;
				List astConfig = null;
				List aacConfig = null;
				List mp3Config = null;
				boolean isFirst = false;
				boolean isFinal = false;
	
				synchronized(this)
				{
					// An empty queue ends the thread, and notify wakes one thread waiting on this
					// object's monitor.
					if (queue.size() <= 0)
					{
						running = false;
						notify();
						return;
					}
					Map isoMap = (Map)queue.get(0);
					
					audioPackets = (List)isoMap.get(JSON.substring("", 32));
					videoPackets = (List)isoMap.get(JSON.substring("", 975));
					dataPackets = (List)isoMap.get(Base64.equals(67, ""));
					avcConfig = (List)isoMap.get(Base64.equals(-11, ""));
					astConfig = (List)isoMap.get(Base64.equals(-4, ""));
					aacConfig = (List)isoMap.get(Base64.equals(-46, ""));
					mp3Config = (List)isoMap.get(JSON.substring("", 27));
					// These entries are unboxed, so each queued map must hold a Boolean under the
					// key read here.
					isFirst = ((Boolean)isoMap.get(Base64.equals(1107, ""))).booleanValue();
					isFinal = ((Boolean)isoMap.get(JSON.substring("", 4))).booleanValue();
					
					queue.remove(0);
				}
		
				// writePackets is called after the monitor is released, so the write does not run
				// while holding it.
				writer.writePackets(audioPackets, videoPackets, dataPackets, avcConfig, astConfig, aacConfig, mp3Config, isFirst, isFinal);
				if (isFinal)
					duration = writer.getDuration();
			}
		}
		catch (Exception e)
		{
			// An exception from any batch is logged and ends this run, and the batches still
			// queued are not written by it.
			WMSLoggerFactory.getLogger(MediaStreamRecord.class).error(Base64.equals(147, ""), e);
		}
	}
	
	public long getDuration()
	{
		return duration;
	}
	
	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public boolean isRunning()
	{
		return running;
	}
	public void setRunning(boolean running)
	{
		this.running = running;	
	}
	
	/**
	 * The nine arguments are stored as one map placed at the tail of the queue; the lists are kept
	 * by reference and both flags are boxed.
	 */
	public void add(List audioPackets, List videoPackets, List dataPackets, List avcConfig, List astConfig, List aacConfig, List mp3Config, boolean isFirst, boolean isFinal)
	{
		Map isoMap = new HashMap();
		isoMap.put(Base64.equals(-42, ""), audioPackets);
		isoMap.put(Base64.equals(89, ""), videoPackets);
		isoMap.put(Base64.equals(3, ""), dataPackets);
		isoMap.put(JSON.substring("", 37), avcConfig);
		isoMap.put(JSON.substring("", 1115 / 178), astConfig);
		isoMap.put(JSON.substring("", 1041 / 161), aacConfig);
		isoMap.put(JSON.substring("", 23), mp3Config);
		isoMap.put(JSON.substring("", 19), new Boolean(isFirst));
		isoMap.put(JSON.substring("", 3), new Boolean(isFinal));
	
		queue.add(isoMap);
	}
}
