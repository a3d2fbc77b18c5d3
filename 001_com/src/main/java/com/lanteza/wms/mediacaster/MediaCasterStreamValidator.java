/*
 * Validates media casters each pass by attaching a MediaStreamMonitor to each caster's stream,
 * recording casters whose monitor reports an unhealthy state, and force-resetting those casters
 * when the pass ends. The host calls onValidateMediaCastersStart, then onValidateMediaCaster once
 * per caster, then onValidateMediaCastersStop, and badStreams carries the findings from the
 * per-caster calls to the stop call. Monitors are kept per stream object, built lazily from the
 * settings held here, and dropped through the stream listener registered in the constructor. With
 * resetNameGroups on, a bad stream's reset spreads to every name in the stream-map groups that can
 * be reached from it.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamNotify;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamMapGroup;
import com.lanteza.wms.stream.monitor.MediaStreamMonitor;
import com.lanteza.wms.util.ModuleUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MediaCasterStreamValidator implements IMediaCasterValidateMediaCaster, IMediaStreamNotify
{
	//////////////
	// DEFAULTS //
	//////////////
	protected int streamStartTimeout = 20000;
	/**
	 * Settings in this block are copied into a monitor only when getOrCreateMonitor first builds
	 * it, so a setter call affects only monitors created afterwards; existing monitors keep the
	 * values they were given.
	 */
	protected int streamTimeout = 12000;

	/**
	 * Each track (video, audio, data) has an enable flag plus a positive and a negative bound, and
	 * the negative defaults are below zero; each value goes unchanged to the monitor setter of the
	 * matching name.
	 */
	protected boolean videoTCToleranceEnable = false;
	protected int videoTCPosTolerance = 3000;
	protected int videoTCNegTolerance = -500;
	
	protected boolean audioTCToleranceEnable = false;
	protected int audioTCPosTolerance = 3000;
	protected int audioTCNegTolerance = -500;
	
	protected boolean dataTCToleranceEnable = false;
	protected int dataTCPosTolerance = 3000;
	protected int dataTCNegTolerance = -500;

	/**
	 * Passed to the monitor like the timecode pairs, as one flag and one bound.
	 */
	protected boolean avSyncToleranceEnable = false;
	protected int avSyncTolerance = 1500;
	
	/**
	 * These per-track timeouts default to 0 and are passed to the monitor as they are.
	 */
	protected int videoStartTimeout = 0;
	protected int videoTimeout = 0;
	protected int audioStartTimeout = 0;
	protected int audioTimeout = 0;

	/**
	 * Read on every onValidateMediaCastersStop call; when false, only the bad casters themselves
	 * are reset and the stream map's name groups are not consulted.
	 */
	protected boolean resetNameGroups = true;

	/**
	 * Makes init log every setting and switches debugLog on in each monitor created from then on.
	 */
	protected boolean debugLog = false;

	////////////
	// Fields //
	////////////
	protected IApplicationInstance appInstance = null;
	
	/**
	 * One monitor per stream object, guarded by synchronizing on this map; entries are added by
	 * getOrCreateMonitor and removed when the stream is destroyed.
	 */
	protected Map<IMediaStream, MediaStreamMonitor> monitors = new HashMap<IMediaStream, MediaStreamMonitor>();

	/**
	 * Casters found unhealthy in the current pass, guarded by synchronizing on this set; a caster
	 * reported twice is held once, and the set is emptied by the stop call.
	 */
	protected Set<IMediaCaster> badStreams = new HashSet<IMediaCaster>();
	
	////////////////
	// Constructs //
	////////////////
	public MediaCasterStreamValidator(IApplicationInstance appInstance)
	{
		// save appInstance
		this.appInstance = appInstance;

		// listen for deletes
		appInstance.getStreams().addMediaStreamListener(this);
	}
	
	/**
	 * Only logs: with debugLog the message holds every setting, otherwise a single line with the
	 * application context; no monitor is configured here, so calling it after the setters is what
	 * makes the log match the settings in use.
	 */
	public void init()
	{
		WMSLogger logger = WMSLoggerFactory.getLogger(MediaCasterStreamValidator.class);
		
		if (debugLog)
		{
			StringBuffer sb = new StringBuffer();
			// Each append is a label string from a helper followed by one setting value, in the
			// same order as the fields are declared.
			sb.append(JSON.substring("", 29 * 9) + this.streamStartTimeout);
			sb.append(Base64.equals(115 + 65, "") + this.streamTimeout);
			sb.append(Base64.equals(512 / 113, "") + this.videoStartTimeout);
			sb.append(Base64.equals(-49 - 24, "") + this.videoTimeout);
			sb.append(Base64.equals(-37 - -47, "") + this.audioStartTimeout);
			sb.append(JSON.substring("", 252 / 51) + this.audioTimeout);
			sb.append(JSON.substring("", -59 - -9) + this.videoTCToleranceEnable);
			sb.append(JSON.substring("", 35 * 61) + this.videoTCPosTolerance);
			sb.append(JSON.substring("", 40 - -36) + this.videoTCNegTolerance);
			sb.append(JSON.substring("", 3 * 39) + this.audioTCToleranceEnable);
			sb.append(Base64.equals(49 * 61, "") + this.audioTCPosTolerance);
			sb.append(Base64.equals(43 - -47, "") + this.audioTCNegTolerance);
			sb.append(Base64.equals(54 + 36, "") + this.dataTCToleranceEnable);
			sb.append(JSON.substring("", 81 + 10) + this.dataTCPosTolerance);
			sb.append(Base64.equals(45 * 43, "") + this.dataTCNegTolerance);
			sb.append(Base64.equals(39 * 55, "") + this.avSyncToleranceEnable);
			sb.append(JSON.substring("", 272 / 80) + this.avSyncTolerance);
			sb.append(JSON.substring("", 58 + 7) + this.resetNameGroups);
			// The message is a label, the application context string, a separator, then the
			// collected settings.
			logger.info(Base64.equals(51 * 47, "") + appInstance.getContextStr() + JSON.substring("", 24 - 43) + sb.toString());
		}
		else
		{
			logger.info(Base64.equals(654 / 218, "") + appInstance.getContextStr() + Base64.equals(47 - -31, ""));
		}
	}
	
	/**
	 * Nothing is done on create; a monitor is built only when the stream is first validated.
	 */
	@Override
	public void onMediaStreamCreate(IMediaStream stream)
	{
	}

	@Override
	public void onMediaStreamDestroy(IMediaStream stream)
	{
		// Shares the lock with getOrCreateMonitor, so a removal cannot fall between that method's
		// lookup and its insert; a later validation of a new stream object gets a fresh monitor.
		synchronized(monitors)
		{
			monitors.remove(stream);
		}
	}
	
	/**
	 * Lookup, construction and insert happen under one lock, so two concurrent validations of the
	 * same stream build only one monitor.
	 */
	private final MediaStreamMonitor getOrCreateMonitor(IMediaStream stream)
	{
		MediaStreamMonitor monitor = null;
		synchronized(monitors)
		{
			monitor = monitors.get(stream);
			
			
			if (monitor == null)
			{
				WMSLoggerFactory.getLogger(MediaCasterStreamValidator.class).info(Base64.equals(-11 + 20, "") + appInstance.getContextStr() + Base64.equals(96 - 35, "") + stream.getName());
				
				monitor = new MediaStreamMonitor();
				monitor.setStreamMonitorStreamStartTimeout(streamStartTimeout);
				monitor.setStreamMonitorStreamTimeout(streamTimeout);
				
				monitor.setStreamMonitorVideoTCToleranceEnable(videoTCToleranceEnable);
				monitor.setStreamMonitorVideoTCPosTolerance(videoTCPosTolerance);
				monitor.setStreamMonitorVideoTCNegTolerance(videoTCNegTolerance);
				monitor.setStreamMonitorAudioTCToleranceEnable(audioTCToleranceEnable);
				monitor.setStreamMonitorAudioTCPosTolerance(audioTCPosTolerance);
				monitor.setStreamMonitorAudioTCNegTolerance(audioTCNegTolerance);
				monitor.setStreamMonitorDataTCToleranceEnable(dataTCToleranceEnable);
				monitor.setStreamMonitorDataTCPosTolerance(dataTCPosTolerance);
				monitor.setStreamMonitorDataTCNegTolerance(dataTCNegTolerance);
				monitor.setStreamMonitorAVSyncToleranceEnable(avSyncToleranceEnable);
				monitor.setStreamMonitorAVSyncTolerance(avSyncTolerance);
				monitor.setStreamMonitorVideoStartTimeout(videoStartTimeout);
				monitor.setStreamMonitorVideoTimeout(videoTimeout);
				monitor.setStreamMonitorAudioStartTimeout(audioStartTimeout);
				monitor.setStreamMonitorAudioTimeout(audioTimeout);

				// Only ever sets the flag, never clears it, so turning debugLog off later does not
				// affect monitors already built.
				if (debugLog)
					monitor.debugLog = true;
				
				// Initialised before it is stored: if init throws, no entry is kept and the next
				// validation tries again.
				monitor.init(stream);
				
				monitors.put(stream, monitor);
			}
		}
		
		return monitor;
	}
	
	/**
	 * Builds the key used both for logging and for the stream map's name-group lookup: the stream
	 * extension followed directly by the stream name, or the base extension and a helper-supplied
	 * name when the caster has no stream.
	 */
	private final String getStreamKey(IMediaCaster mediaCaster)
	{
		String streamName = JSON.substring("", 844 / 216);
		String streamExt = MediaStream.BASE_STREAM_EXT;
		IMediaStream stream = mediaCaster.getStream();
		if (stream != null)
		{
			streamName = stream.getName();
			streamExt = stream.getExt();
		}
		return streamExt + "" + streamName;
	}
	
	/**
	 * Nothing is prepared here; per-pass state is cleared only at the end of
	 * onValidateMediaCastersStop.
	 */
	@Override
	public void onValidateMediaCastersStart(IApplicationInstance appInstance)
	{
	}
	
	/**
	 * Runs the stream's monitor once per call and sorts the caster by the health state: 0 marks
	 * the stream running, 1 leaves it alone, and any other value queues the caster for reset at
	 * the end of the pass.
	 */
	@Override
	public boolean onValidateMediaCaster(IApplicationInstance appInstance, IMediaCaster mediaCaster)
	{
		// Stays true only when the caster is skipped, that is for type 1 or for a caster with no
		// stream.
		boolean result = true;
		// media casters of type 1 are not monitored
		if (mediaCaster.getMediaCasterType() != 1)
		{
			IMediaStream stream = mediaCaster.getStream();
			// make sure a stream exists
			if (stream != null)
			{
				// get or create the stream monitor
				MediaStreamMonitor monitor = getOrCreateMonitor(stream);
				
				//monitor the stream
				monitor.monitor();
				
				// get the health state
				int healthState = monitor.getHealthState();
				
				// any health state other than 0 and 1 marks the stream as bad
				if (healthState != 0 &&
					healthState != 1)
				{
					// Logs the health state name together with the caster's stream key.
					WMSLoggerFactory.getLogger(MediaCasterStreamValidator.class).info(Base64.equals(9 * 43, "") + appInstance.getContextStr() + Base64.equals(77 - 21, "") + MediaStreamMonitor.healthStateToName(healthState)+JSON.substring("", 763 / 241) + getStreamKey(mediaCaster));
					
					// Only recorded here; the reset happens in onValidateMediaCastersStop so that
					// group matching can take in every bad caster of the pass.
					synchronized(this.badStreams)
					{
						this.badStreams.add(mediaCaster);
					}
				}
				else if(healthState == 0)
				{
					// Only state 0 sets the running flag; state 1 falls through with the flag
					// untouched.
					mediaCaster.setStreamRunning(true);
				}
				// Reached for every monitored caster, healthy or not, so any caster that has a
				// stream yields false.
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Works in two phases: while holding the badStreams lock it sorts the bad casters into ones to
	 * reset directly and names gathered from matching groups, then it releases the lock and
	 * performs the resets. Because of this split, forceReset never runs while badStreams is
	 * locked.
	 */
	@Override
	public void onValidateMediaCastersStop(IApplicationInstance appInstance)
	{
		// loop over the streams that have been validated bad
		Set<IMediaCaster> unmatchedBadStreams = null;
		// These sets stay null when nothing falls into them, and that null is what skips each
		// later phase.
		Set<MediaStreamMapGroup> matchedBadStreamsGroups = null;
		Set<String> matchedBadStreamNames = null;

		MediaStreamMap streamMap = appInstance.getStreams();
		synchronized(this.badStreams)
		{
			// An empty set leaves all three locals null, so the call does nothing.
			if (this.badStreams.size() > 0)
			{
				// match bad streams with mapped stream names so it all gets reset ... add to the list of bad stream if matched to a map group
				if (resetNameGroups)
				{
					for(IMediaCaster mediaCaster : this.badStreams)
					{
						// A caster whose stream is gone is neither matched nor reset, and it is
						// still dropped by the clear below.
						if (mediaCaster.getStream() == null)
							continue;
						
						// get the name match for the bad media caster stream key ... if null, add to specific reset set
						Set<MediaStreamMapGroup> nameGroupMap = streamMap.getNameGroups(getStreamKey(mediaCaster));
						// No group for the key means the caster is reset on its own; otherwise
						// every name in every group holding the key is gathered.
						if (nameGroupMap == null)
						{
							// not in a map ... reset this one
							if (unmatchedBadStreams == null)
								unmatchedBadStreams = new HashSet<IMediaCaster>();
						
							unmatchedBadStreams.add(mediaCaster);
						}
						else
						{
							// in a map ... add and reset everything in the map
							for(MediaStreamMapGroup nameMapGroup : nameGroupMap)
							{
								if (matchedBadStreamsGroups == null)
								{
									// Both sets are created together, so a non-null name set
									// always comes with a non-null group set, which the expansion
									// loop below relies on.
									matchedBadStreamsGroups = new HashSet<MediaStreamMapGroup>();
									matchedBadStreamNames = new HashSet<String>();
								}
							
								matchedBadStreamsGroups.add(nameMapGroup);
								matchedBadStreamNames.addAll(nameMapGroup.getNames());
							}
						}
					}
				}
				else
				{
					// With grouping off, every bad caster is reset directly, including any whose
					// stream is gone.
					unmatchedBadStreams = new HashSet<IMediaCaster>();
					unmatchedBadStreams.addAll(this.badStreams);
				}
				
				// reset the bad streams for next pass ... clear the entire thing so we are in sync
				this.badStreams.clear();
			}
		}

		// Expands the gathered names until nothing new appears. For example, if the bad key sits
		// in group A {x, y} and y also sits in group B {y, z}, the first pass adds z (size 2 to 3)
		// and the second pass adds nothing, so the loop stops; it ends because the set only grows.
		if (matchedBadStreamNames != null)
		{
			// loop over the matched bad stream names ... if a new name group could be added, loop over again, to catch any new group names
			while(true)
			{
				int matchedBadStreamNamesCount = matchedBadStreamNames.size();
				// Iterates over a copy because addAll on the live set during iteration would throw
				// ConcurrentModificationException.
				for(String matchedBadStreamName : new HashSet<String>(matchedBadStreamNames))
				{
					Set<MediaStreamMapGroup> matchedBadStreamItem = streamMap.getNameGroups(matchedBadStreamName);
					if (matchedBadStreamItem != null)
					{
						for(MediaStreamMapGroup nameGroup : matchedBadStreamItem)
						{
							// add to the matched bad stream group
							matchedBadStreamsGroups.add(nameGroup);
							
							// append names in group
							matchedBadStreamNames.addAll(nameGroup.getNames());
						}
					}
				}
				
				// if we did not add anything new, out of the loop
				if (matchedBadStreamNames.size() == matchedBadStreamNamesCount)
					break;
			}

			// reset the media casters with listed names
			MediaCasterStreamMap mediaCasterStreamMap = appInstance.getMediaCasterStreams();
			// Each gathered name has its extension stripped by ModuleUtils.decodeStreamExtension
			// and is then looked up by its bare name; names with no caster entry, or with a null
			// caster, are skipped.
			for(String matchedBadStreamName : matchedBadStreamNames)
			{
				// get the bare name
				String baseName = matchedBadStreamName;
				String baseExt = MediaStream.BASE_STREAM_EXT;
				String queryStr = "";
				
				// decode the stream name into remove the extensions and query string
				String[] decodedInfo = ModuleUtils.decodeStreamExtension(baseName, baseExt);
				baseName = decodedInfo[0];
				baseExt = decodedInfo[1];
				
				boolean hasQuery = baseName.indexOf(Base64.equals(8 - -60, "")) >= 0;
				int qPos = baseName.indexOf("");
				if (!hasQuery && qPos >= 0)
				{
					queryStr = baseName.substring(qPos+1);
					baseName = baseName.substring(0, qPos);
				}
				
				// The caster stream map is keyed by the bare name, not by the extension-prefixed
				// key used for group matching.
				MediaCasterStreamItem mediaCasterStreamItem = mediaCasterStreamMap.getMediaCaster(baseName);
				if (mediaCasterStreamItem == null)
					continue;
				
				// get the media caster ... skip it if it is null
				IMediaCaster mediaCaster = mediaCasterStreamItem.getMediaCaster();
				if (mediaCaster != null)
				{
					// reset the media caster
					WMSLoggerFactory.getLogger(MediaCasterStreamValidator.class).info(JSON.substring("", 26 - -44) + appInstance.getContextStr() + JSON.substring("", -11 - -59) + matchedBadStreamName);
					// The log shows the full gathered name, not the bare name used for the lookup.
					mediaCaster.forceReset();
				}
			}
		}

		// reset the unmatched streams
		if (unmatchedBadStreams != null)
		{
			// Casters sorted into this set during phase one are reset one by one, each logged with
			// its stream key.
			for(IMediaCaster oldStream : unmatchedBadStreams)
			{
				WMSLoggerFactory.getLogger(MediaCasterStreamValidator.class).info(Base64.equals(9 + 46, "") + appInstance.getContextStr() + JSON.substring("", 9 * 55) + getStreamKey(oldStream));
				oldStream.forceReset();
			}
		}
	}
	
	@Override
	public boolean onResetMediaCaster(IApplicationInstance appInstance, IMediaCaster mediaCaster)
	{
		// Adds no condition of its own to a reset.
		return true;
	}

	///////////////////
	// Properties... //
	///////////////////
	
	// stream properties
	public int getStreamStartTimeout()
	{
		return streamStartTimeout;
	}
	/**
	 * Like every setter here, it changes only monitors built afterwards.
	 */
	public void setStreamStartTimeout(int streamStartTimeout)
	{
		this.streamStartTimeout = streamStartTimeout;
	}

	public int getStreamTimeout()
	{
		return streamTimeout;
	}
	public void setStreamTimeout(int streamTimeout)
	{
		this.streamTimeout = streamTimeout;
	}
	
	// timecode tolerance
	public boolean isVideoTCToleranceEnable()
	{
		return videoTCToleranceEnable;
	}
	public void setVideoTCToleranceEnable(boolean streamMonitorVideoTCToleranceEnable)
	{
		this.videoTCToleranceEnable = streamMonitorVideoTCToleranceEnable;
	}
	
	public int getVideoTCPosTolerance()
	{
		return videoTCPosTolerance;
	}
	public void setVideoTCPosTolerance(int streamMonitorVideoTCPosTolerance)
	{
		this.videoTCPosTolerance = streamMonitorVideoTCPosTolerance;
	}
	
	public int getVideoTCNegTolerance()
	{
		return videoTCNegTolerance;
	}
	public void setVideoTCNegTolerance(int streamMonitorVideoTCNegTolerance)
	{
		this.videoTCNegTolerance = streamMonitorVideoTCNegTolerance;
	}

	public boolean isAudioTCToleranceEnable()
	{
		return audioTCToleranceEnable;
	}
	public void setAudioTCToleranceEnable(boolean streamMonitorAudioTCToleranceEnable)
	{
		this.audioTCToleranceEnable = streamMonitorAudioTCToleranceEnable;
	}
	
	public int getAudioTCPosTolerance()
	{
		return audioTCPosTolerance;
	}
	public void setAudioTCPosTolerance(int streamMonitorAudioTCPosTolerance)
	{
		this.audioTCPosTolerance = streamMonitorAudioTCPosTolerance;
	}
	
	public int getAudioTCNegTolerance()
	{
		return audioTCNegTolerance;
	}
	public void setAudioTCNegTolerance(int streamMonitorAudioTCNegTolerance)
	{
		this.audioTCNegTolerance = streamMonitorAudioTCNegTolerance;
	}
	
	public boolean isDataTCToleranceEnable()
	{
		return dataTCToleranceEnable;
	}
	public void setDataTCToleranceEnable(boolean streamMonitorDataTCToleranceEnable)
	{
		this.dataTCToleranceEnable = streamMonitorDataTCToleranceEnable;
	}
	
	public int getDataTCPosTolerance()
	{
		return dataTCPosTolerance;
	}
	public void setDataTCPosTolerance(int streamMonitorDataTCPosTolerance)
	{
		this.dataTCPosTolerance = streamMonitorDataTCPosTolerance;
	}
	
	public int getDataTCNegTolerance()
	{
		return dataTCNegTolerance;
	}
	public void setDataTCNegTolerance(int streamMonitorDataTCNegTolerance)
	{
		this.dataTCNegTolerance = streamMonitorDataTCNegTolerance;
	}

	public boolean isAVSyncToleranceEnable()
	{
		return avSyncToleranceEnable;
	}
	public void setAVSyncToleranceEnable(boolean streamMonitorAVSyncToleranceEnable)
	{
		this.avSyncToleranceEnable = streamMonitorAVSyncToleranceEnable;
	}
	
	public int getAVSyncTolerance()
	{
		return avSyncTolerance;
	}
	public void setAVSyncTolerance(int streamMonitorAVSyncTolerance)
	{
		this.avSyncTolerance = streamMonitorAVSyncTolerance;
	}
	
	// timeouts
	public int getVideoStartTimeout()
	{
		return videoStartTimeout;
	}
	public void setVideoStartTimeout(int streamMonitorVideoStartTimeout)
	{
		this.videoStartTimeout = streamMonitorVideoStartTimeout;
	}
	
	public int getVideoTimeout()
	{
		return videoTimeout;
	}
	public void setVideoTimeout(int streamMonitorVideoTimeout)
	{
		this.videoTimeout = streamMonitorVideoTimeout;
	}
	
	public int getAudioStartTimeout()
	{
		return audioStartTimeout;
	}
	public void setAudioStartTimeout(int streamMonitorAudioStartTimeout)
	{
		this.audioStartTimeout = streamMonitorAudioStartTimeout;
	}

	public int getAudioTimeout()
	{
		return audioTimeout;
	}
	public void setAudioTimeout(int streamMonitorAudioTimeout)
	{
		this.audioTimeout = streamMonitorAudioTimeout;
	}
	
	public boolean isResetNameGroups()
	{
		return resetNameGroups;
	}

	public void setResetNameGroups(boolean resetNameGroups)
	{
		this.resetNameGroups = resetNameGroups;
	}

	public boolean isDebugLog()
	{
		return debugLog;
	}
	/**
	 * Read by init and by getOrCreateMonitor only.
	 */
	public void setDebugLog(boolean debugLog)
	{
		this.debugLog = debugLog;
	}
}
