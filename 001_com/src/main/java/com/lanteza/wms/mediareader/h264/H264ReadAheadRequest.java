/*
 * Gathers packet descriptions per stream type, then reads all their bytes from a random-access
 * file into one shared buffer and wakes a waiting thread. Callers set the stream and trigger, call
 * addPacket for each sample, invoke run (directly or on another thread, as it is a Runnable), call
 * waitForComplete, and then fetch packets with getReadAheadPacket. Packets live in three arrays
 * indexed by sample number minus the first sample added of that type. Run merges them by file
 * offset and joins adjacent file ranges into single reads.
 */
package com.lanteza.wms.mediareader.h264;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;

public class H264ReadAheadRequest implements Runnable
{
	/**
	 * Packet arrays start with this many slots and grow by this many when a sample index reaches
	 * their end.
	 */
	public static final int BLOCKSIZE = 100;

	/**
	 * Slots are indexed by sample minus base sample; the count is the number of packets added
	 * since clear, and getReadAheadPacket serves only indexes below it.
	 */
	H264ReadAheadPacket videoPackets[] = null;
	long videoBaseSample = 0;
	int videoCount = 0;
	H264ReadAheadPacket audioPackets[] = null;
	long audioBaseSample = 0;
	int audioCount = 0;
	H264ReadAheadPacket dataPackets[] = null;
	long dataBaseSample = 0;
	int dataCount = 0;
   
	/**
	 * Kept across clear and reused by run when large enough, so running again overwrites bytes
	 * that earlier packets still reference.
	 */
	private byte[] buffer = null;
	private IRandomAccessReader fileStream = null;
	private boolean complete = false;
	private long readAheadTrigger = 0;
	private H264CursorPosition cursorPosition = null;
	private QTAtomtrak dataTrack = null;
	private IQTDataDataToAMF dataDataToAMFHandler = null;
   
	public H264CursorPosition getCursorPosition() {
		return cursorPosition;
	}

	public H264ReadAheadRequest()
	{
		super();
	}
   
	/**
	 * Resets counts, base samples and run state but keeps the packet arrays, buffer, data track
	 * and handler.
	 */
	public void clear()
	{
		videoBaseSample = 0;
		videoCount = 0;
		audioBaseSample = 0;
		audioCount = 0;		
		dataBaseSample = 0;
		dataCount = 0;
		fileStream = null;
		complete = false;
		readAheadTrigger = 0;
		cursorPosition = null;
	}

	public void setCursorPosition(H264CursorPosition cursorPosition) {
		this.cursorPosition = cursorPosition;
	}

	public void addPacket(int type, long sample, long foffset, long size, long desc)
	{
		H264ReadAheadPacket packet = new H264ReadAheadPacket(type, sample, foffset, size, desc);
		
		// Type 8 goes to the video arrays, type 9 to audio, and any other type to data; the first
		// packet of a type fixes its base sample.
		if(type == 8)
		{
			if(videoPackets == null)
				videoPackets = new H264ReadAheadPacket[BLOCKSIZE];
			
			if(videoCount == 0)
				videoBaseSample = sample;
				
			// Example: base sample 500 and sample 620 give index 120; with 100 slots the array
			// grows to 200 before the store.
			int insertPos = (int)(sample - videoBaseSample);
			if(insertPos >= videoPackets.length)
			{
				// re-size the array
				H264ReadAheadPacket[] newPackets = new H264ReadAheadPacket[videoPackets.length+BLOCKSIZE];
				System.arraycopy(videoPackets, 0, newPackets, 0, videoPackets.length);
				videoPackets = newPackets;
			}
				
			videoPackets[insertPos] = packet;
			videoCount++;
		}
		else if(type == 9)
		{
			if(audioPackets == null)
				audioPackets = new H264ReadAheadPacket[BLOCKSIZE];
			
			if(audioCount == 0)
				audioBaseSample = sample;
		
			int insertPos = (int)(sample - audioBaseSample);
			if(insertPos >= audioPackets.length)
			{
				// re-size the array
				H264ReadAheadPacket[] newPackets = new H264ReadAheadPacket[audioPackets.length+BLOCKSIZE];
				System.arraycopy(audioPackets, 0, newPackets, 0, audioPackets.length);
				audioPackets = newPackets;
			}
				
			audioPackets[insertPos] = packet;
			audioCount++;
		}
		else
		{
			if(dataPackets == null)
				dataPackets = new H264ReadAheadPacket[BLOCKSIZE];
			
			if(dataCount == 0)
				dataBaseSample = sample;
		
			int insertPos = (int)(sample - dataBaseSample);
			if(insertPos >= dataPackets.length)
			{
				// re-size the array
				H264ReadAheadPacket[] newPackets = new H264ReadAheadPacket[dataPackets.length+BLOCKSIZE];
				System.arraycopy(dataPackets, 0, newPackets, 0, dataPackets.length);
				dataPackets = newPackets;
			}
				
			dataPackets[insertPos] = packet;
			dataCount++;			
		}
	}
   
	public void setReadAheadTrigger(long readAheadTrigger)
	{
		this.readAheadTrigger = readAheadTrigger;
	}

	public void setFileStream(IRandomAccessReader fileStream)
	{
		this.fileStream = fileStream;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}
   
	/**
	 * Uses the same base-relative index as addPacket and returns null when that index is negative
	 * or not below that type's count.
	 */
	public H264ReadAheadPacket getReadAheadPacket(int type, long sample)
	{
		if(type == 8)
		{
			int insertPos = (int)(sample - videoBaseSample);
			if(insertPos >= 0 && insertPos < videoCount)
				return videoPackets[insertPos];
		}
		else if(type == 9)
		{
			int insertPos = (int)(sample - audioBaseSample);
			if(insertPos >= 0 && insertPos < audioCount)
				return audioPackets[insertPos];			
		}
		else
		{
			int insertPos = (int)(sample - dataBaseSample);
			if(insertPos >= 0 && insertPos < dataCount)
			{
				H264ReadAheadPacket packet = dataPackets[insertPos];
				// With a handler set, the stored data bytes are converted; a non-null result goes
				// into a clone with its own buffer at offset 0, leaving the stored packet intact,
				// while a null result returns the stored packet.
				if(dataDataToAMFHandler != null)
				{
					byte[] data = dataDataToAMFHandler.dataDataToAMF(sample, dataTrack, dataPackets[insertPos].getBuffer(), dataPackets[insertPos].getBufferOffet(), (int)dataPackets[insertPos].getSize());
					if(data != null)
					{
						packet = packet.clone();
						packet.buffer = data;
						packet.boffset = 0;
						packet.size = data.length;
					}
				}
				
				return packet;
			}
		}
		
		return null;
	}
   
	/**
	 * Rechecks complete under the monitor that run holds, so a caller cannot start waiting after
	 * run has already notified; run uses notify, which wakes only one waiter.
	 */
	public void waitForComplete()
	{
		if(complete)
			return;
		
		synchronized(this)
		{
			if(!complete)
			{
				try
				{
					this.wait();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(H264ReadAheadRequest.class).error(Base64.equals(-20 - 59, ""), e);
				}
			}
		}
	}
   
	public void run()
	{
		synchronized(this)
		{
			// sort the combined array of audio and video packets as they are read from the file in the order that they appear
			H264ReadAheadPacket allPackets[] = new H264ReadAheadPacket[videoCount+audioCount+dataCount];
			{
				int vpos = 0;
				int apos = 0;
				int dpos = 0;
				int pos = 0;
				
				long availableSize = 0;
				
				do
				{
					long avof = apos < audioCount ? audioPackets[apos].foffset : Long.MAX_VALUE;
					long vvof = vpos < videoCount ? videoPackets[vpos].foffset : Long.MAX_VALUE;
					long dvof = dpos < dataCount ? dataPackets[dpos].foffset : Long.MAX_VALUE;
					
					// Each step takes the head packet with the lowest file offset, with ties going
					// to video, then audio, then data; an exhausted type reports Long.MAX_VALUE so
					// it loses to any real offset.
					if(vvof <= avof && vvof <= dvof)
					{
						allPackets[pos] = videoPackets[vpos];
						vpos++;					
					}
					else if(avof <= vvof && avof <= dvof)
					{
						allPackets[pos] = audioPackets[apos];
						apos++;
					}
					else
					{
						allPackets[pos] = dataPackets[dpos];
						dpos++;
					}
					
					// This total, which includes packets with negative offsets, sizes the buffer.
					availableSize+= allPackets[pos].size;
					pos++;
				}
				while(pos < allPackets.length);
			
				WMSLogger logger = WMSLoggerFactory.getLogger(H264ReadAheadRequest.class);

				byte[] buff = this.buffer;
				if(buff == null)
				{
					buff = new byte[(int)availableSize];
				}

				if(buff.length < availableSize)
				{
					buff = new byte[(int)availableSize];
				}
				this.buffer = buff;

				int position = 0;
				
				class LastBlock
				{
					public long fileOffset = -1;
					public long size = 0;
					public int bufferPosition = 0;
					public int type = 0;
					public long sample = -1;
					
					@Override
					public String toString()
					{
						return String.format(Base64.equals(49 - 29, ""), sample, type, size, fileOffset, bufferPosition);
					}

				}
				LastBlock lb = null;
				
				// read in the data in optimized fashion, trying to read as much as at a time as possible from the file stream
				for(int i = 0; i < allPackets.length; i++)
				{
					H264ReadAheadPacket packet = allPackets[i];
					
					// Packets with a negative file offset get no buffer position and do not
					// advance it.
					if(packet.foffset < 0)
						continue;
					
					if(lb == null)
					{
						lb = new LastBlock();
						lb.fileOffset = packet.foffset;
						lb.size = packet.size;
						lb.bufferPosition = 0;
						lb.type = packet.type;
						lb.sample = packet.sample;
					}
					else if(packet.foffset == (lb.fileOffset+lb.size))
					{
						lb.size+= packet.size;
					}
					else
					{
						try
						{
							// Seek and read happen under the stream's lock, so another thread
							// holding that lock cannot move the position between them.
							synchronized(fileStream)
							{
								fileStream.seek(lb.fileOffset);
								fileStream.read(buff, lb.bufferPosition, (int)lb.size);
							}
						}
						catch(Exception e)
						{
							logger.error(Base64.equals(1736 / 254, ""), e);
						}
						
						lb.fileOffset = packet.foffset;
						lb.bufferPosition+= lb.size;
						lb.size = packet.size;
					}
								
					try
					{
						// Packets are laid out back to back in merged order, which matches the
						// block layout. With a trigger of 400, buffer offsets 0 and 200 fall
						// before it and 500 falls after.
						packet.boffset = position;
						packet.isAfterTrigger = position >= readAheadTrigger;
						packet.buffer = buff;
						position+= packet.size;
					}
					catch(Exception e)
					{
						logger.error(Base64.equals(1308 / 204, ""), e);
					}
				}
				
				// Reads the final pending block, which the loop leaves unread.
				if(lb != null)
				{
					try
					{
						fileStream.seek(lb.fileOffset);
						fileStream.read(buff, lb.bufferPosition, (int)lb.size);
					}
					catch(Exception e)
					{
						logger.error(Base64.equals(265 / 70, ""), e);
					}
				}
				
				this.complete = true;
				
				try
				{
					this.notify();
				}
				catch (Exception e)
				{
					logger.error(JSON.substring("", 37 * 37), e);
				}
			}
		}
	}

	public QTAtomtrak getDataTrack() {
		return dataTrack;
	}

	public void setDataTrack(QTAtomtrak dataTrack) {
		this.dataTrack = dataTrack;
	}


	public IQTDataDataToAMF getDataDataToAMFHandler() {
		return dataDataToAMFHandler;
	}

	public void setDataDataToAMFHandler(IQTDataDataToAMF dataDataToAMFHandler) {
		this.dataDataToAMFHandler = dataDataToAMFHandler;
	}
}
