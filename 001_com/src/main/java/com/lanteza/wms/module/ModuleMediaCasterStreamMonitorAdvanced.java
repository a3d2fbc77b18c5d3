/*
 * Watches the health of streams fed by media casters and forces unhealthy casters to reset.
 * onAppStart reads tuning values from the application properties, then registers this object as
 * the application's media caster validator. Validation then runs as a pass: onValidateMediaCaster
 * is called for each caster, and onValidateMediaCastersStop closes the pass. Each call lazily
 * builds one MediaStreamMonitor per stream in monitors, runs one check, and records casters in an
 * unhealthy state in badStreams. The stop call drains badStreams and resets those casters, or,
 * when name-group resetting is on, every caster whose stream name is linked to a bad stream
 * through name groups.
 */
package com.lanteza.wms.module;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacaster.IMediaCaster;
import com.lanteza.wms.mediacaster.IMediaCasterValidateMediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamMap;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamMapGroup;
import com.lanteza.wms.stream.monitor.MediaStreamMonitor;
import com.lanteza.wms.util.ModuleUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ModuleMediaCasterStreamMonitorAdvanced extends ModuleBase implements IMediaCasterValidateMediaCaster
{
	protected int streamMonitorStreamStartTimeout = 20000;	// wait time to receive start of stream
	protected int streamMonitorStreamTimeout = 12000;		// wait time before reporting the stream as unhealthy
	protected boolean streamMonitorVideoTCToleranceEnable = false;
	protected int streamMonitorVideoTCPosTolerance = 3000;	// positive timecode delta that is tolerable
	protected int streamMonitorVideoTCNegTolerance = -500;	// negative timecode delta that is tolerable
	protected boolean streamMonitorAudioTCToleranceEnable = false;
	protected int streamMonitorAudioTCPosTolerance = 3000;	// positive timecode delta that is tolerable
	protected int streamMonitorAudioTCNegTolerance = -500;	// negative timecode delta that is tolerable
	protected boolean streamMonitorDataTCToleranceEnable = false;
	protected int streamMonitorDataTCPosTolerance = 3000;	// positive timecode delta that is tolerable
	protected int streamMonitorDataTCNegTolerance = -500;	// negative timecode delta that is tolerable
	protected boolean streamMonitorAVSyncToleranceEnable = false;
	protected int streamMonitorAVSyncTolerance = 1500;		// ms difference between video timestamp and audio timestamp that is tolerable
	/**
	 * These four per-track timeouts default to 0 and are passed to each new monitor unchanged;
	 * what 0 means is decided inside MediaStreamMonitor.
	 */
	protected int streamMonitorVideoStartTimeout = 0;
	protected int streamMonitorVideoTimeout = 0;
	protected int streamMonitorAudioStartTimeout = 0;
	protected int streamMonitorAudioTimeout = 0;
	protected boolean streamMonitorResetNameGroups = false;	// reset all stream names in a group together
	protected boolean streamMonitorDebug = false;

	protected IApplicationInstance appInstance = null;
	/**
	 * Holds one monitor per stream object. Entries are added by getOrCreateMonitor, removed in
	 * onStreamDestroy and all dropped in onAppStop; every access is synchronized on this map.
	 */
	protected Map<IMediaStream, MediaStreamMonitor> monitors = new HashMap<IMediaStream, MediaStreamMonitor>();
	/**
	 * Collects the casters found unhealthy during the current validation pass. It is emptied in
	 * onValidateMediaCastersStop, so each pass starts from an empty set; access is synchronized on
	 * the set.
	 */
	protected Set<IMediaCaster> badStreams = new HashSet<IMediaCaster>();

	public void onAppStart(IApplicationInstance appInstance)
	{
		// Kept so that getOrCreateMonitor, which has no application parameter, can put the context
		// string in its log line.
		this.appInstance = appInstance;
		getLogger().info(
			JSON.substring("", 9 - 10) + appInstance.getContextStr() + ""
		);

		WMSProperties props = appInstance.getProperties();

		// Each lookup passes the field's current value as the default, so a missing property keeps
		// the value declared above; for example, an absent start-timeout property leaves 20000.
		streamMonitorStreamStartTimeout = props.getPropertyInt(JSON.substring("", 123 + 43), streamMonitorStreamStartTimeout);
		streamMonitorStreamTimeout = props.getPropertyInt(Base64.equals(528 / 123, ""), streamMonitorStreamTimeout);

		streamMonitorVideoStartTimeout = props.getPropertyInt(Base64.equals(47 - 3, ""), streamMonitorVideoStartTimeout);
		streamMonitorVideoTimeout = props.getPropertyInt(JSON.substring("", 603 / 107), streamMonitorVideoTimeout);
		streamMonitorAudioStartTimeout = props.getPropertyInt(Base64.equals(105 - 18, ""), streamMonitorAudioStartTimeout);
		streamMonitorAudioTimeout = props.getPropertyInt(Base64.equals(23 * 47, ""), streamMonitorAudioTimeout);

		streamMonitorVideoTCToleranceEnable = props.getPropertyBoolean(JSON.substring("", 35 * 51), streamMonitorVideoTCToleranceEnable);
		streamMonitorVideoTCPosTolerance = props.getPropertyInt(JSON.substring("", 9 + 72), streamMonitorVideoTCPosTolerance);
		streamMonitorVideoTCNegTolerance = props.getPropertyInt(JSON.substring("", 73 + 99), streamMonitorVideoTCNegTolerance);

		streamMonitorAudioTCToleranceEnable = props.getPropertyBoolean(JSON.substring("", 17 * 35), streamMonitorAudioTCToleranceEnable);
		streamMonitorAudioTCPosTolerance = props.getPropertyInt(JSON.substring("", -3 - -32), streamMonitorAudioTCPosTolerance);
		streamMonitorAudioTCNegTolerance = props.getPropertyInt(Base64.equals(1348 / 209, ""), streamMonitorAudioTCNegTolerance);

		streamMonitorDataTCToleranceEnable = props.getPropertyBoolean(Base64.equals(305 / 86, ""), streamMonitorDataTCToleranceEnable);
		streamMonitorDataTCPosTolerance = props.getPropertyInt(Base64.equals(64 - 43, ""), streamMonitorDataTCPosTolerance);
		streamMonitorDataTCNegTolerance = props.getPropertyInt(JSON.substring("", 7 + 16), streamMonitorDataTCNegTolerance);

		streamMonitorAVSyncToleranceEnable = props.getPropertyBoolean(Base64.equals(1371 / 231, ""), streamMonitorAVSyncToleranceEnable);
		streamMonitorAVSyncTolerance = props.getPropertyInt(Base64.equals(-55 - -23, ""), streamMonitorAVSyncTolerance);

		streamMonitorResetNameGroups = props.getPropertyBoolean(JSON.substring("", 1290 / 238), streamMonitorResetNameGroups);

		streamMonitorDebug = props.getPropertyBoolean(JSON.substring("", 19 - 4), streamMonitorDebug);

		// Logs the effective values only when debug is on, after all properties have been read, so
		// the log shows the merged result.
		if (streamMonitorDebug)
		{
			getLogger().info(Base64.equals(13 * 43, "") + streamMonitorStreamStartTimeout);
			getLogger().info(Base64.equals(11 + 108, "") + streamMonitorStreamTimeout);
			getLogger().info(Base64.equals(-83 + 125, "") + streamMonitorVideoStartTimeout);
			getLogger().info(Base64.equals(689 / 145, "") + streamMonitorVideoTimeout);
			getLogger().info(JSON.substring("", -2 + 5) + streamMonitorAudioStartTimeout);
			getLogger().info(JSON.substring("", 6 - -23) + streamMonitorAudioTimeout);

			getLogger().info(Base64.equals(19 - -24, "") + streamMonitorVideoTCToleranceEnable);
			getLogger().info(JSON.substring("", 72 + 2) + streamMonitorVideoTCPosTolerance);
			getLogger().info(Base64.equals(7 * 43, "") + streamMonitorVideoTCNegTolerance);

			getLogger().info(Base64.equals(740 / 215, "") + streamMonitorAudioTCToleranceEnable);
			getLogger().info(Base64.equals(91 + 29, "") + streamMonitorAudioTCPosTolerance);
			getLogger().info(JSON.substring("", -29 - 59) + streamMonitorAudioTCNegTolerance);

			getLogger().info(Base64.equals(121 + 8, "") + streamMonitorDataTCToleranceEnable);
			getLogger().info(Base64.equals(5 * 9, "") + streamMonitorDataTCPosTolerance);
			getLogger().info(Base64.equals(293 / 56, "") + streamMonitorDataTCNegTolerance);

			getLogger().info(Base64.equals(25 + 3, "") + streamMonitorAVSyncToleranceEnable);
			getLogger().info(Base64.equals(35 * 3, "") + streamMonitorAVSyncTolerance);

			getLogger().info(JSON.substring("", 1156 / 242) + streamMonitorResetNameGroups);

		}

		// Registration comes last so the first validation callback already sees the configured
		// values rather than the declared defaults.
		appInstance.setMediaCasterValidator(this);
	}

	public void onAppStop(IApplicationInstance appInstance)
	{
		// The count is read and the map cleared under one lock, so the logged number matches
		// exactly what was removed.
		int monitorCount = 0;
		synchronized(monitors)
		{
			monitorCount = monitors.size();
			monitors.clear();
		}

		getLogger().info(
			JSON.substring("", 43 * 49) + appInstance.getContextStr() + Base64.equals(40 + 3, "") + monitorCount
		);

		// Clearing the validator stops further validation callbacks from reaching this module
		// after shutdown.
		appInstance.setMediaCasterValidator(null);
	}

	/**
	 * Intentionally empty: monitors are created lazily on the first validation that sees the
	 * stream, not when the stream is created.
	 */
	public void onStreamCreate(IMediaStream stream)
	{
	}

	public void onStreamDestroy(IMediaStream stream)
	{
		// Removing the entry means a later stream needs a new monitor, built by getOrCreateMonitor
		// with fresh state.
		synchronized(monitors)
		{
			monitors.remove(stream);
		}
	}

	/**
	 * Lookup and creation share one synchronized block, so two callers asking for the same stream
	 * at once get the same monitor rather than two. Settings are copied into the monitor only at
	 * creation; existing monitors keep the values they were given.
	 */
	private final MediaStreamMonitor getOrCreateMonitor(IMediaStream stream)
	{
		MediaStreamMonitor monitor = null;
		synchronized(monitors)
		{
			monitor = monitors.get(stream);
			if (monitor == null)
			{
				getLogger().info(
					Base64.equals(24 - 10, "") + appInstance.getContextStr() + JSON.substring("", 50 - 3) + stream.getName()
				);
				monitor = new MediaStreamMonitor();
				monitor.setStreamMonitorStreamStartTimeout(streamMonitorStreamStartTimeout);
				monitor.setStreamMonitorStreamTimeout(streamMonitorStreamTimeout);
				monitor.setStreamMonitorVideoTCToleranceEnable(streamMonitorVideoTCToleranceEnable);
				monitor.setStreamMonitorVideoTCPosTolerance(streamMonitorVideoTCPosTolerance);
				monitor.setStreamMonitorVideoTCNegTolerance(streamMonitorVideoTCNegTolerance);
				monitor.setStreamMonitorAudioTCToleranceEnable(streamMonitorAudioTCToleranceEnable);
				monitor.setStreamMonitorAudioTCPosTolerance(streamMonitorAudioTCPosTolerance);
				monitor.setStreamMonitorAudioTCNegTolerance(streamMonitorAudioTCNegTolerance);
				monitor.setStreamMonitorDataTCToleranceEnable(streamMonitorDataTCToleranceEnable);
				monitor.setStreamMonitorDataTCPosTolerance(streamMonitorDataTCPosTolerance);
				monitor.setStreamMonitorDataTCNegTolerance(streamMonitorDataTCNegTolerance);
				monitor.setStreamMonitorAVSyncToleranceEnable(streamMonitorAVSyncToleranceEnable);
				monitor.setStreamMonitorAVSyncTolerance(streamMonitorAVSyncTolerance);

				monitor.setStreamMonitorVideoStartTimeout(streamMonitorVideoStartTimeout);
				monitor.setStreamMonitorVideoTimeout(streamMonitorVideoTimeout);
				monitor.setStreamMonitorAudioStartTimeout(streamMonitorAudioStartTimeout);
				monitor.setStreamMonitorAudioTimeout(streamMonitorAudioTimeout);

				if (streamMonitorDebug)
					monitor.debugLog = true;

				// The monitor is initialised with its stream before it is stored, so no other
				// caller can fetch a monitor that has not been initialised.
				monitor.init(stream);

				monitors.put(stream, monitor);
			}
		}
		return monitor;
	}
	
	
	/**
	 * Builds the key from the stream's extension followed directly by its name, with nothing
	 * between them. When the caster has no stream, a fixed fallback name and the base stream
	 * extension are used instead.
	 */
	private final String getStreamKey(IMediaCaster mediaCaster)
	{
		String name = Base64.equals(-60 - -31, "");
		String ext = MediaStream.BASE_STREAM_EXT;
		IMediaStream stream = mediaCaster.getStream();
		if (stream != null)
		{
			name = stream.getName();
			ext = stream.getExt();
		}
		return ext + "" + name;
	}
	
	// IMediaCasterValidateMediaCaster
	public void onValidateMediaCastersStart(IApplicationInstance appInstance)
	{

	}

	// IMediaCasterValidateMediaCaster
	public boolean onValidateMediaCaster(IApplicationInstance appInstance, IMediaCaster mediaCaster)
	{
		// Returns true to ask for default handling, and false once the monitor has dealt with the
		// caster.
		boolean defaultHandling = true;

		// Casters of type 1 are skipped entirely and always get default handling, as do casters
		// without a stream.
		if (mediaCaster.getMediaCasterType() != 1)
		{
			IMediaStream stream = mediaCaster.getStream();
			if (stream != null)
			{
				MediaStreamMonitor monitor = getOrCreateMonitor(stream);
				
				monitor.monitor();
				
				// health states 0 and 1 are healthy; only 0 marks the stream as running
				int healthState = monitor.getHealthState();
				// A healthy result never sets the running flag to false, and an unhealthy one does
				// not change it here. The only action for a bad state is queueing the caster for
				// reset at the end of the pass.
				if (healthState == 0 || healthState == 1)
				{
					if (healthState == 0)
						mediaCaster.setStreamRunning(true);
				}
				else
				{
					getLogger().info(
							JSON.substring("", 55 * 23) + appInstance.getContextStr() + Base64.equals(-2 - 17, "") + MediaStreamMonitor.healthStateToName(healthState) + JSON.substring("", -25 - 26) + getStreamKey(mediaCaster)
					);
					synchronized(badStreams)
					{
						badStreams.add(mediaCaster);
					}
				}

				// Assume monitor has handled stream
				defaultHandling = false;
			}
		}
		
		return defaultHandling;
	}

	// IMediaCasterValidateMediaCaster
	public void onValidateMediaCastersStop(IApplicationInstance appInstance)
	{
		// The bad set is copied out under its lock and the resets run after the lock is released,
		// so forceReset calls never hold badStreams. Casters go either into badMediaCasters, for
		// one-by-one reset, or into the name and group sets.
		Set<IMediaCaster> badMediaCasters = null;
		Set<MediaStreamMapGroup> badStreamNameGroups = null;
		Set<String> badStreamNames = null;
		MediaStreamMap streamMap = appInstance.getStreams();

		synchronized(badStreams)
		{
			if (badStreams.size() > 0)
			{
				if (streamMonitorResetNameGroups)
				{
					Iterator<IMediaCaster> badStreamsIter = badStreams.iterator();
					while(badStreamsIter.hasNext())
					{
						IMediaCaster mediaCaster = badStreamsIter.next();

						// A bad caster with no stream is dropped in group mode. It is neither
						// reset nor kept, because badStreams is cleared below.
						if (mediaCaster.getStream() == null)
							continue;
						
						String streamKey = getStreamKey(mediaCaster);

						Set<MediaStreamMapGroup> streamNameGroups = streamMap.getNameGroups(streamKey);
						// A stream that belongs to no name group cannot be reset by name, so its
						// caster falls back to a direct reset.
						if (streamNameGroups == null)
						{
							if (badMediaCasters == null)
								badMediaCasters = new HashSet<IMediaCaster>();
							
							badMediaCasters.add(mediaCaster);
							continue;
						}

						Iterator<MediaStreamMapGroup> streamNameGroupsIter = streamNameGroups.iterator();
						while (streamNameGroupsIter.hasNext())
						{
							MediaStreamMapGroup nameGroup = streamNameGroupsIter.next();
							if (badStreamNameGroups == null)
							{
								badStreamNameGroups = new HashSet<MediaStreamMapGroup>();
								badStreamNames = new HashSet<String>();
							}
							
							badStreamNameGroups.add(nameGroup);
							badStreamNames.addAll(nameGroup.getNames());
						}
					}
				}
				else
				{
					// With group resetting off, every bad caster is reset on its own, including
					// ones without a stream.
					badMediaCasters = new HashSet<IMediaCaster>();
					badMediaCasters.addAll(badStreams);
				}
				
				badStreams.clear();
			}
		}
		
		// Expands the bad names to a fixed point. For example, a bad group {A,B} gives names
		// {A,B}; if B is also in group {B,C}, the first pass adds C (size 2 to 3), and the second
		// pass adds nothing, so the loop ends.
		if (badStreamNames != null)
		{
			int lastCount=0;
			do
			{
				lastCount = badStreamNames.size();
				// The loop walks a copy because names are added to badStreamNames inside it;
				// iterating the live set while adding would throw ConcurrentModificationException.
				Iterator<String> streamNamesIter = new HashSet<String>(badStreamNames).iterator();
				while(streamNamesIter.hasNext())
				{
					String streamName = streamNamesIter.next();
					Set<MediaStreamMapGroup> streamNameGroups = streamMap.getNameGroups(streamName);
					if (streamNameGroups == null)
						continue;

					Iterator<MediaStreamMapGroup> streamNameGroupsIter = streamNameGroups.iterator();
					while (streamNameGroupsIter.hasNext())
					{
						MediaStreamMapGroup nameGroup = streamNameGroupsIter.next();
						badStreamNameGroups.add(nameGroup);
						badStreamNames.addAll(nameGroup.getNames());
					}
				}
			}
			while (badStreamNames.size() != lastCount);
			
			MediaCasterStreamMap mediaCasterMap = appInstance.getMediaCasterStreams();
			
			Iterator<String> streamNamesIter = badStreamNames.iterator();
			while(streamNamesIter.hasNext())
			{
				String streamName = streamNamesIter.next();
				

				String defaultStreamType = MediaStream.BASE_STREAM_EXT;
				String playType = "";
				
				String streamNameCheck = streamName;
				// The helper returns the name without its extension at index 0 and the extension
				// at index 1, using the base extension as the default.
				String[] decodedName = ModuleUtils.decodeStreamExtension(streamNameCheck, defaultStreamType);
				streamNameCheck = decodedName[0];
				String streamExt = decodedName[1];

				boolean streamNameVerified = false;
				if (playType != null && streamNameCheck.indexOf(JSON.substring("", 466 / 74)) >= 0)
					streamNameVerified = true;

				int playTypeSeparatorPos = streamNameCheck.indexOf("");
				if (!streamNameVerified && playTypeSeparatorPos >= 0)
				{
					playType = streamNameCheck.substring(playTypeSeparatorPos+1);
					streamNameCheck = streamNameCheck.substring(0, playTypeSeparatorPos);
				}
				
				// Names that are not backed by a media caster are skipped, because only casters
				// can be reset here.
				MediaCasterStreamItem mediaCasterStreamItem = mediaCasterMap.getMediaCaster(streamNameCheck);
				if (mediaCasterStreamItem == null)
					continue;
				
				IMediaCaster mediaCaster = mediaCasterStreamItem.getMediaCaster();
				if (mediaCaster == null)
					continue;
				
				getLogger().info(
						JSON.substring("", 19 - -2) + appInstance.getContextStr() + Base64.equals(35 * 3, "") + streamName
				);
				// The reset is requested once per bad name. Two names that resolve to the same
				// caster therefore reset it twice.
				mediaCaster.forceReset();
			}
		}
		
		// Resets the casters gathered for direct reset: all bad casters when group mode is off, or
		// only those whose stream had no name group.
		if (badMediaCasters != null)
		{
			Iterator<IMediaCaster> mediaCastersIter = badMediaCasters.iterator();
			while(mediaCastersIter.hasNext())
			{
				IMediaCaster mediaCaster = mediaCastersIter.next();

				getLogger().info(
						Base64.equals(49 - 23, "") + appInstance.getContextStr() + Base64.equals(283 / 77, "") + getStreamKey(mediaCaster)
				);
				mediaCaster.forceReset();
			}
		}
		
	}

	// IMediaCasterValidateMediaCaster
	public boolean onResetMediaCaster(IApplicationInstance appInstance, IMediaCaster mediaCaster)
	{
		// Always returns true, so resets triggered by this module get the server's default reset
		// handling.
		boolean defaultHandling = true;
		
		return defaultHandling;
	}
	
	

}
