/*
 * Keeps stream-name groups keyed by name and sends each group once its readiness check passes.
 * init initializes every group, sends the groups that are already ready, and passes the rest to a
 * daemon DelayStart thread. That thread polls, sends groups as they become ready, and after the
 * timeout either sends groups whose bitrate is known or logs the groups still waiting. shutdown
 * signals the thread to stop and shuts down every group. One lock guards the map and is handed to
 * each group that is added.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TranscoderStreamNameGroups
{
	/**
	 * Polling thread that owns the list of waiting groups and removes each group from it once
	 * sent.
	 */
	class DelayStart extends Thread
	{
		List<TranscoderStreamNameGroup> groups = null;
		int sleepMillis = 75;
		long timeoutMillis = 5000;
		LiveStreamTranscoder liveStreamTranscoder = null;
		boolean running = true;

		@Override
		public void run()
		{
			// Stays -1 until the source is flowing. It is set when audio and video have each
			// processed more than 2 packets, or when either has processed more than 15, so a
			// stream with only one media type still starts the clock.
			long firstPacketTime = -1;
			
			do
			{
				long checkTime = System.currentTimeMillis();
				
				if (firstPacketTime < 0)
				{
					TranscoderSession transcoderSession = liveStreamTranscoder.getTranscodingSession();
					if (transcoderSession != null)
					{
						if (transcoderSession.getMediaPacketsAudioProcessed() > 2 && transcoderSession.getMediaPacketsVideoProcessed() > 2)
							firstPacketTime = checkTime;
						else if (transcoderSession.getMediaPacketsAudioProcessed() > 15 || transcoderSession.getMediaPacketsVideoProcessed() > 15)
							firstPacketTime = checkTime;
					}
				}

				// Iterates over a copy because sent groups are removed from groups inside the
				// loop.
				List<TranscoderStreamNameGroup> groupsTemp = new ArrayList<TranscoderStreamNameGroup>();
				groupsTemp.addAll(groups);
				
				for(TranscoderStreamNameGroup group : groupsTemp)
				{

					TranscoderStreamNameGroupRediness rediness = new TranscoderStreamNameGroupRediness();
					group.checkRediness(rediness);

					// Example: with a 5000 ms timeout, a group still missing codec info 6000 ms
					// after firstPacketTime is sent anyway if its bitrate is known.
					if (rediness.isAllReady() || (firstPacketTime >= 0 && checkTime-firstPacketTime > timeoutMillis && rediness.isBitrateReady()))
					{
						group.send(liveStreamTranscoder);
						groups.remove(group);
					}					
					
					if (!running)
						break;
				}
				
				// Past the timeout, the groups still listed are only logged with their gaps, and
				// the thread ends without sending them.
				if (firstPacketTime >= 0 && checkTime-firstPacketTime > timeoutMillis)
				{
					for(TranscoderStreamNameGroup group : groups)
					{
						TranscoderStreamNameGroupRediness rediness = new TranscoderStreamNameGroupRediness();
						group.checkRediness(rediness);
						WMSLoggerFactory.getLogger(TranscoderStreamNameGroup.class).warn(Base64.equals(2 + 7, "") + liveStreamTranscoder.getContextStr() + Base64.equals(126 + 32, "") + group.getName() + Base64.equals(16 + 57, "") + rediness + "");					
					}
					break;
				}
				
				// Stops once every group is sent or shutdown clears running; running is also
				// checked between groups.
				if (groups.size() <= 0 || !running)
					break;
				try
				{
					Thread.sleep(sleepMillis);
				}
				catch(Exception e){}
			}
			while (running);
			// Clears the container's reference when the thread ends.
			delayStart = null;
		}
	}
	
	protected Object lock = new Object();
	/**
	 * Keyed by group name; adding a group under an existing name replaces the earlier entry.
	 */
	protected Map<String, TranscoderStreamNameGroup> members = new HashMap<String, TranscoderStreamNameGroup>();
	protected DelayStart delayStart = null;

	public void init(LiveStreamTranscoder liveStreamTranscoder,TranscoderStream transcoderStream)
	{
		List<TranscoderStreamNameGroup> groupsTemp = new ArrayList<TranscoderStreamNameGroup>();

		synchronized(lock)
		{
			// Takes a snapshot under the lock, so group init, checks and sends run without holding
			// it.
			groupsTemp.addAll(members.values());
		}	

		List<TranscoderStreamNameGroup> groupsToSend = new ArrayList<TranscoderStreamNameGroup>();
		
		for(TranscoderStreamNameGroup group : groupsTemp)
		{
			group.init(liveStreamTranscoder, transcoderStream);

			TranscoderStreamNameGroupRediness rediness = new TranscoderStreamNameGroupRediness();
			group.checkRediness(rediness);
			
			// A group with no members is neither sent nor handed to the thread.
			if (group.getMemberCount() > 0)
			{
				if (rediness.isAllReady())
				{
					group.send(liveStreamTranscoder);
				}
				else
					groupsToSend.add(group);
			}
		}
		
		if (groupsToSend.size() > 0)
		{
			// The thread is created only when at least one group is still waiting. The
			// transcoder's timeout replaces the 5000 ms default.
			delayStart = new DelayStart();
			delayStart.setName(JSON.substring("", 104 - 18) + liveStreamTranscoder.getContextStr() + "");
			delayStart.setDaemon(true);
			delayStart.groups = groupsToSend;
			delayStart.timeoutMillis = liveStreamTranscoder.getStreamNameGroupDelayStartTimeout();
			delayStart.liveStreamTranscoder = liveStreamTranscoder;
			delayStart.start();
		}
	}
	
	public void shutdown(LiveStreamTranscoder liveStreamTranscoder)
	{
		if (delayStart != null)
		{
			// The thread sees this flag only at its next check, so a send already in progress
			// still finishes.
			delayStart.running=false;
		}
		delayStart = null;

		List<TranscoderStreamNameGroup> groupsTemp = new ArrayList<TranscoderStreamNameGroup>();

		synchronized(lock)
		{
			groupsTemp.addAll(members.values());
		}	

		for(TranscoderStreamNameGroup group : groupsTemp)
		{
			group.shutdown(liveStreamTranscoder);
		}
	} 
	
	public void addNameGroup(TranscoderStreamNameGroup transcoderStreamNameGroup)
	{
		synchronized(lock)
		{
			members.put(transcoderStreamNameGroup.getName(), transcoderStreamNameGroup);
			// The group adopts this container's lock, so the group and the container synchronize
			// on one monitor.
			transcoderStreamNameGroup.setLock(lock);
		}
	}
	
	public TranscoderStreamNameGroup removeNameGroup(TranscoderStreamNameGroup transcoderStreamNameGroup)
	{
		TranscoderStreamNameGroup removedGroup = null;
		synchronized(lock)
		{
			// Removes by the group's current name; returns null when no entry has that name.
			removedGroup = members.remove(transcoderStreamNameGroup.getName());
		}
		return removedGroup;
	}

	public TranscoderStreamNameGroup removeNameGroup(String transcoderStreamNameGroupName)
	{
		TranscoderStreamNameGroup removedGroup = null;
		synchronized(lock)
		{
			removedGroup = members.remove(transcoderStreamNameGroupName);
		}
		return removedGroup;
	}

	public TranscoderStreamNameGroup getNameGroup(String nameGroupName)
	{
		TranscoderStreamNameGroup nameGroup = null;
		synchronized(lock)
		{
			nameGroup = members.get(nameGroupName);
		}
		return nameGroup;
	}
	
	public Set<String> getNameGroupNames()
	{
		// Returns a copy, so callers can iterate while groups are added or removed.
		Set<String> names = new HashSet<String>();
		synchronized(lock)
		{
			names.addAll(members.keySet());
		}
		return names;
	}
	
	public List<TranscoderStreamNameGroup> getNameGroups()
	{
		List<TranscoderStreamNameGroup> nameGroups = new ArrayList<TranscoderStreamNameGroup>();
		synchronized(lock)
		{
			nameGroups .addAll(members.values());
		}
		return nameGroups;
	}
	
}
