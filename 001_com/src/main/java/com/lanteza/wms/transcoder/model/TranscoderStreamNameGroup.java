/*
 * Builds a named group of transcoded output streams and registers it in the application's stream
 * map once the group is active and has members. init expands the stream name, drops members whose
 * destinations are disabled or missing, and marks the group active. send then rechecks member
 * codecs, registers a MediaStreamMapGroup that carries the shared media list, and records that it
 * was sent; shutdown unregisters it. One lock object guards membership, lifecycle and the sent
 * flag, and addMember hands it to each member. Member renditions live in the media list's single
 * segment, so adding or removing members changes what a registered group advertises.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamMapGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores configuration information necessary to create the NameGroup and assigns that information to the stream names that make up the NameGroup.
 */
public class TranscoderStreamNameGroup
{
	/**
	 * Has not been initialized yet.
	 */
	public static final int STATE_PREINIT=1;
	/**
	 * Is initialized and ready to be used.
	 */
	public static final int STATE_ACTIVE=2;
	/**
	 * Has been shutdown.
	 */
	public static final int STATE_SHUTDOWN=3;

	/**
	 * Calls into the stream map, the transcoder and members run outside this lock, on snapshot
	 * copies of the member list, so the lock is held only for short field updates.
	 */
	protected Object lock = new Object();

	protected String name = "";
	protected String streamName = "";
	protected List<TranscoderStreamNameGroupMember> members = new ArrayList<TranscoderStreamNameGroupMember>();
	protected MediaList mediaList = new MediaList();
	protected MediaStreamMapGroup nameGroup=null;
	protected MediaListSegment mediaListSegment=new MediaListSegment();
	protected LiveStreamTranscoder liveStreamTranscoder=null;
	protected TranscoderStream transcodingStream=null;

	/**
	 * Goes from PREINIT to ACTIVE in init and to SHUTDOWN in shutdown; send does nothing unless
	 * the state is ACTIVE.
	 */
	protected int lifecycle = STATE_PREINIT;
	/**
	 * Set after a registration that survived a concurrent shutdown; it blocks repeat sends and
	 * further readiness checks, and tells shutdown there is a group to unregister.
	 */
	protected boolean isSent = false;
	
	public TranscoderStreamNameGroup()
	{
		// This is the only segment; addMember and removeMember edit it, so the mediaList handed to
		// registered groups follows the current members.
		mediaList.addSegment(mediaListSegment);
	}
	
	public void send(LiveStreamTranscoder liveStreamTranscoder)
	{
		synchronized (lock)
		{
			if (isSent)
				return;
			if (lifecycle != STATE_ACTIVE)
				return;
		}

		// The codec check can remove members, so the member count is read after it; if every
		// member was removed, the group is not registered and only a warning is logged.
		validateMemberCodec(liveStreamTranscoder, liveStreamTranscoder.getTranscodingStream());
		
		boolean remove = false;
		int membersSize = 0;
		synchronized (lock)
		{
			membersSize = members.size();
		}

		if (membersSize > 0)
		{
			addInternal(liveStreamTranscoder);

			// State is read again because shutdown may run while addInternal registers outside the
			// lock; shutdown then saw isSent false and removed nothing, so this call must undo its
			// own registration.
			synchronized (lock)
			{
				if (lifecycle == STATE_ACTIVE)
					isSent = true;
				else
					remove = true;
			}

			// shut down while registering: undo the registration
			if (remove)
				removeInternal(liveStreamTranscoder);
		}
		else
		{
			WMSLoggerFactory.getLogger(TranscoderStreamNameGroup.class).warn(JSON.substring("", 49 - 36) + liveStreamTranscoder.getContextStr() + JSON.substring("", 576 / 179) + this.getName());
		}
	}
	

	/**
	 * Publishes the group in the map before storing it in nameGroup, so removeInternal can only
	 * unregister a group that was actually added.
	 */
	protected void addInternal(LiveStreamTranscoder liveStreamTranscoder)
	{
		MediaStreamMap map = liveStreamTranscoder.getAppInstance().getStreams();

		MediaStreamMapGroup newNameGroup = new MediaStreamMapGroup();
		newNameGroup.setTranscodeResult(true);
		newNameGroup.setName(this.streamName);
		newNameGroup.setMediaList(mediaList);
		List<TranscoderStreamNameGroupMember> memberList = new ArrayList<TranscoderStreamNameGroupMember>();
		
		synchronized(lock)
		{
			memberList.addAll(members);
		}
		
		for (TranscoderStreamNameGroupMember member : memberList)
		{
			newNameGroup.add(member.getName());
		}
		
		map.addNameGroup(newNameGroup);
		
		synchronized (lock)
		{
			nameGroup=newNameGroup;			
		}

		liveStreamTranscoder.notifyRegisterStreamNameGroup(this);

		WMSLoggerFactory.getLogger(TranscoderStreamNameGroup.class).info(JSON.substring("", 11 * 21) + liveStreamTranscoder.getContextStr() + JSON.substring("", -11 - -57) + newNameGroup.getName());

	}
	

	protected void removeInternal(LiveStreamTranscoder liveStreamTranscoder)
	{
		MediaStreamMap map = liveStreamTranscoder.getAppInstance().getStreams();
		MediaStreamMapGroup oldNameGroup = null;

		synchronized (lock)
		{
			// Swapping the group out under the lock means two concurrent removals unregister it at
			// most once, since the second one finds null.
			oldNameGroup=nameGroup;
			nameGroup=null;
		}
		
		if (oldNameGroup!=null)
		{
			map.removeNameGroup(oldNameGroup);
			
			liveStreamTranscoder.notifyUnregisterStreamNameGroup(this);

			WMSLoggerFactory.getLogger(TranscoderStreamNameGroup.class).info(JSON.substring("", 127 - 24) + 
					liveStreamTranscoder.getContextStr() + JSON.substring("", 13 * 11) + 
							oldNameGroup.getName());
		}
	}
	
	public void init(LiveStreamTranscoder liveStreamTranscoder, TranscoderStream transcodingStream)
	{
		this.liveStreamTranscoder = liveStreamTranscoder;
		this.transcodingStream = transcodingStream;
		
		Map<String, String> variables = new HashMap<String, String>();
		variables.put(Base64.equals(584 / 173, ""),
				liveStreamTranscoder.getStreamName());
		
		// Expands the configured name with one variable set to the transcoder's stream name; this
		// must happen before send, which uses streamName as the registered group's name.
		streamName=SystemUtils.expandEnvironmentVariables(streamName, variables);
		
		// Members are pruned before the state becomes ACTIVE, so send never sees unvalidated
		// members.
		validateMembers(liveStreamTranscoder,transcodingStream);
		
		synchronized (lock)
		{
			lifecycle = STATE_ACTIVE;
		}
	}
	
	public void shutdown(LiveStreamTranscoder liveStreamTranscoder)
	{
		boolean remove = false;
		synchronized (lock)
		{
			// SHUTDOWN is set in the same locked block that reads isSent, so an in-flight send
			// either is seen here as sent or sees the shutdown and undoes its own registration.
			lifecycle = STATE_SHUTDOWN;
			if (isSent)
			{
				remove = true;
				isSent = false;
			}
		}
		
		if (remove)
			removeInternal(liveStreamTranscoder);
	}

	public void checkRediness(TranscoderStreamNameGroupRediness redinessResults)
	{
		List<TranscoderStreamNameGroupMember> memberList = null;
		synchronized (lock)
		{
			// Once the group is sent, readiness is no longer checked.
			if (isSent)
				return;
			memberList = new ArrayList<TranscoderStreamNameGroupMember>();
			memberList.addAll(members);
		}
		
		if (memberList != null && memberList.size() > 0)
		{
			for (TranscoderStreamNameGroupMember member : memberList)
				member.checkRediness(redinessResults, liveStreamTranscoder, transcodingStream);
		}
	}

	public void validateMemberCodec(LiveStreamTranscoder liveStreamTranscoder, TranscoderStream transcodingStream)
	{
		List<TranscoderStreamNameGroupMember> memberList = new ArrayList<TranscoderStreamNameGroupMember>();
		synchronized (lock)
		{
			memberList.addAll(members);
		}

		for (TranscoderStreamNameGroupMember member : memberList)
		{
			boolean removeMember = false;

			// An audio member is kept only when the source codec is 10, or is 2 and the exported
			// codec id equals one fixed string; a null exported id is first replaced by a default
			// string for the comparison and the log message.
			if (member.isAudio)
			{
				int sourceAudioCodec = member.getAudioCodec(liveStreamTranscoder, transcodingStream);
				String exportMLCodecId = member.getMediaListRendition().getAudioCodecId();
				if (exportMLCodecId == null)
					exportMLCodecId = Base64.equals(880 / 253, "");
				
				if (sourceAudioCodec != 10 && sourceAudioCodec != 2)
				{
					WMSLoggerFactory.getLogger(TranscoderStreamNameGroup.class).warn(Base64.equals(40 - 12, "") + liveStreamTranscoder.getContextStr() + Base64.equals(634 / 117, "") + member.getName() + Base64.equals(1143 / 188, "") +
							FLVUtils.audioCodecToString(sourceAudioCodec)
							+ JSON.substring("", 14 + 110) + exportMLCodecId
								+ "");
					removeMember = true;
				}
				
				if (sourceAudioCodec == 2 && !JSON.substring("", 63 * 23).equals(exportMLCodecId))
				{
					WMSLoggerFactory.getLogger(TranscoderStreamNameGroup.class).warn(JSON.substring("", 5 * 15) + liveStreamTranscoder.getContextStr() + JSON.substring("", 17 * 55) + member.getName() + JSON.substring("", 17 - 31) +
							FLVUtils.audioCodecToString(sourceAudioCodec)
							+ Base64.equals(167 / 52, "") + exportMLCodecId
								+ "");
					removeMember = true;
				}
			}
			
			if (member.isVideo)
			{
				int sourceVideoCodec = member.geVideoCodec(liveStreamTranscoder, transcodingStream);
				String exportMLCodecId = member.getMediaListRendition().getVideoCodecId();
				if (exportMLCodecId == null)
					exportMLCodecId = Base64.equals(-20 - -63, "");
				
				// A video member is kept only when the source video codec is 7.
				if (sourceVideoCodec != 7)
				{
					WMSLoggerFactory.getLogger(TranscoderStreamNameGroup.class).warn(JSON.substring("", -53 - 51) + liveStreamTranscoder.getContextStr() + JSON.substring("", 36 - 12) + member.getName() + Base64.equals(56 - 46, "") +
							FLVUtils.videoCodecToString(sourceVideoCodec)
							+ JSON.substring("", 55 + 95) + exportMLCodecId
								+ "");
					removeMember = true;
				}
				
			}
			
			// A member that fails both the audio and the video check is still removed only once.
			if (removeMember)
				removeMember(member);
		}
	}

	public void validateMembers(LiveStreamTranscoder liveStreamTranscoder, TranscoderStream transcodingStream)
	{
		List<TranscoderStreamNameGroupMember> memberList = new ArrayList<TranscoderStreamNameGroupMember>();
		synchronized (lock)
		{
			memberList.addAll(members);
		}
		
		for (TranscoderStreamNameGroupMember member : memberList)
		{
			String streamName = member.getName();

			TranscoderStreamDestination streamDestination = transcodingStream.getDestination(streamName);
			
			TranscoderSessionDestination sessionDestination = liveStreamTranscoder.getTranscodingSession().getSessionDestination(streamName);
			
			// A disabled destination removes the member. If the name exists as both a stream
			// destination and a session destination, the member stays but loses its audio or video
			// flag when that track is disabled. Any other case logs a warning and removes it.
			if (streamDestination != null && streamDestination.isEnable() != true)
				removeMember(member);
			else if (streamDestination != null && sessionDestination != null)
			{
				synchronized (lock)
				{
					if (streamDestination.isAudioDisable())
						member.isAudio=false;
					if (streamDestination.isVideoDisable())
						member.isVideo=false;
				}
			}
			else
			{
				WMSLoggerFactory.getLogger(TranscoderStreamNameGroup.class).warn(JSON.substring("", -49 - -35) + liveStreamTranscoder.getContextStr() + Base64.equals(-36 - -16, "") + streamName);
				removeMember(member);
			}
		}
	}
	
	public Object getLock()
	{
		return lock;
	}
	
	/**
	 * Call this before addMember, because each member keeps the lock object that was in place when
	 * it was added.
	 */
	public void setLock(Object lock)
	{
		this.lock=lock;
	}
	
	public int getMemberCount()
	{
		synchronized (lock)
		{
			return members.size();
		}
	}

	public String getName()
	{
		synchronized (lock)
		{
			return name;
		}
	}

	public void setName(String name)
	{
		synchronized (lock)
		{
			this.name = name;			
		}
	}
	
	public String getStreamName()
	{
		synchronized (lock)
		{
			return streamName;
		}
	}

	public void setStreamName(String streamName)
	{
		synchronized (lock)
		{
			this.streamName = streamName;			
		}
	}
	
	public void addMember(TranscoderStreamNameGroupMember member)
	{
		synchronized (lock)
		{
			members.add(member);
			// Members share the group's lock, so the flag changes made in validateMembers are
			// guarded by the same monitor.
			member.setLock(lock);
			// Keeps the media list segment in step with the member list, so a registered group's
			// renditions match its members.
			mediaListSegment.addRendition(member.getMediaListRendition());
		}
	}
	
	public TranscoderStreamNameGroupMember removeMember(TranscoderStreamNameGroupMember memberToRemove)
	{
		TranscoderStreamNameGroupMember removedMember = null;
		synchronized(lock)
		{
			members.remove(memberToRemove);
			mediaListSegment.removeRendition(memberToRemove.getMediaListRendition());
		}
		return removedMember;
	}
	
	/**
	 * Returns a copy, so changes to the returned list do not alter the group.
	 */
	public List<TranscoderStreamNameGroupMember> getMembers()
	{
		List<TranscoderStreamNameGroupMember> list = new ArrayList<TranscoderStreamNameGroupMember>();
		synchronized(lock)
		{
			list.addAll(members);
		}
		return list;
	}
}
