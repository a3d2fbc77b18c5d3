/*
 * Runs a daemon watcher thread that, on each pass, compares the application instance's published
 * streams with the module's own record of running streams and turns every difference into a start,
 * restart or stop of push-publish sessions. The sessions for a stream come from the entries of a
 * map file, which is reloaded when sessions are started. The same pass rebuilds adaptive group
 * playlists from the running sessions and hands any changed ones to the virtual host's thread
 * pool. syncLock serializes passes, session changes and shutdown, while streamsLock guards only
 * the runningStreams map. Stop times are kept so that a stream republished shortly after stopping
 * gets a reconnect delay.
 */
package com.lanteza.wms.pushpublish.module;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MultiMap;
import com.lanteza.util.SystemUtils;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.IMediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamMap;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.pushpublish.model.IPushPublish;
import com.lanteza.wms.pushpublish.model.IPushPublishSession;
import com.lanteza.wms.pushpublish.model.PushPublishContext;
import com.lanteza.wms.pushpublish.protocol.cupertino.IPushPublishHTTPCupertinoAdaptiveGroup;
import com.lanteza.wms.pushpublish.protocol.rtp.PushPublishRTP;
import com.lanteza.wms.pushpublish.protocol.rtp.PushPublishRTSPActionNotify;
import com.lanteza.wms.rtp.model.RTPDestination;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtsp.RTSPRequestMessage;
import com.lanteza.wms.rtsp.RTSPResponseMessages;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.util.PushPublishUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Watches the published streams of an application instance and starts, restarts
 * and stops push-publish sessions according to the entries of a map file.
 * The map file is reloaded whenever its modification time changes.
 */
public class ModulePushPublish extends ModuleBase 
{
	public static final Class<ModulePushPublish> CLASS = ModulePushPublish.class;
	public static final String CLASSNAME = "";
	/**
	 * Change kinds produced by checkStreams and dispatched by processChanges: NEWSTREAM starts
	 * sessions, kinds 2, 4, 5 and 6 restart them, STREAMNOLONGEREXISTS stops them, and UNKOWN is
	 * never dispatched.
	 */
	public static final int CHANGETYPE_UNKOWN = 0;
	public static final int CHANGETYPE_NEWSTREAM = 1;
	public static final int CHANGETYPE_IMEDIASTREAMCHANGE = 2;
	public static final int CHANGETYPE_STREAMNOLONGEREXISTS = 3;
	public static final int CHANGETYPE_ISMEDIACASTERCHANGE = 4;
	public static final int CHANGETYPE_ISMEDIACASTERRUNNINGCHANGE = 5;
	public static final int CHANGETYPE_MEDIACASTERRUNNINGINDEX = 6;
	public static final String QUERYSTRING_MULTICASTPLAY = "";
	
	/**
	 * Remembers when a stream's sessions were stopped, so startPublishSession can delay reconnects
	 * for a stream that comes back within stopHoldMillis.
	 */
	class PublishStopTime
	{
		private String streamName = null;
		private long stopTime = -1;
	}
	
	/**
	 * The module's snapshot of a stream it manages: the IMediaStream object and the caster state
	 * seen at the last start or restart, which checkStreams compares against on each pass, plus
	 * the sessions it owns.
	 */
	class RunningStream
	{
		private String streamName = null;
		private IMediaStream stream = null;
		private boolean casterAttached = false;
		private boolean casterRunning = false;
		/**
		 * Stays -1 when no caster is attached; compared to the caster's current running index to
		 * detect a caster restart.
		 */
		private long casterRunningIndex = -1;
		/**
		 * Set to true only after startSessions has been called for the current snapshot;
		 * getAdaptiveGroupSessions ignores streams where it is false.
		 */
		private boolean started = false;
		private List<IPushPublishSession> sessions = new ArrayList<IPushPublishSession>();
	}

	/**
	 * One pending action for one stream name within a single pass; checkStreams keeps at most one
	 * per name because it stores them in a map keyed by that name.
	 */
	class ChangeStream
	{
		private int changeType = CHANGETYPE_UNKOWN;
		private String streamName = null;
		private IMediaStream stream = null;
		private boolean hasCasterInfo = false;
		private boolean casterRunning = false;
		private long casterRunningIndex = -1;
		
		public ChangeStream(int changeType)
		{
			this.changeType = changeType;
		}
		
		public ChangeStream(int changeType, String streamName)
		{
			this.changeType = changeType;
			this.streamName = streamName;
		}
		
		/**
		 * Takes the caster values directly; attachedCaster becomes hasCasterInfo, which decides
		 * whether processChanges rebuilds a MediaCasterInfo.
		 */
		public ChangeStream(int changeType, String streamName, IMediaStream stream, boolean attachedCaster, boolean casterRunning, long runningIndex)
		{
			this.changeType = changeType;
			this.streamName = streamName;
			this.stream = stream;
			this.hasCasterInfo = attachedCaster;
			this.casterRunning = casterRunning;
			this.casterRunningIndex = runningIndex;
		}

		/**
		 * hasCasterInfo is true only when caster info is given; otherwise running stays false and
		 * the index stays -1, matching a stream without a caster.
		 */
		public ChangeStream(int changeType, String streamName, IMediaStream stream, MediaCasterInfo mediaCasterInfo)
		{
			this.changeType = changeType;
			this.streamName = streamName;
			this.stream = stream;
			this.hasCasterInfo = mediaCasterInfo != null;
			
			if (mediaCasterInfo != null)
			{
				this.casterRunning = mediaCasterInfo.running;
				this.casterRunningIndex = mediaCasterInfo.runningIndex;
			}
		}
	}

	/**
	 * Running flag and running index of a stream's media caster, read together under the caster's
	 * lock so the pair is consistent.
	 */
	class MediaCasterInfo
	{
		private boolean running = false;
		private long runningIndex = -1;
	}	

	class StreamWatcher extends Thread
	{
		/**
		 * Cleared by onAppStop; the loop checks it both before and after sleeping, so the thread
		 * ends within about one watch interval.
		 */
		private boolean running = true;
		private long lastRunTime = -1;
		
		@Override
		public void run()
		{
			do 
			{
				long now = System.currentTimeMillis();
				
				// The first pass runs at once, because lastRunTime starts at -1. After that a pass
				// runs only when more than checkIntervalMillis has elapsed since the end of the
				// previous one. With the defaults of 250 and 1000 ms, that is after about four or
				// five sleeps.
				if (lastRunTime < 0 || (now-lastRunTime) > checkIntervalMillis)
				{
					boolean skipFirstTime = lastRunTime < 0 ? false : true;

					lastRunTime = now;

					// The lock is taken separately for each step, so onAppStop or a session change
					// can get in between them. Each step catches its own exceptions, so a failing
					// stream check neither skips the playlist push nor kills the thread.
					synchronized(syncLock)
					{
						try
						{
							// find new streams to publish 
							checkStreams();
						}
						catch(Exception e)
						{
							getLogger().error(JSON.substring("", 441 / 147), e);
						}
					}
							
					synchronized(syncLock)
					{
						try
						{
							// push sequence updates to adaptive group playlist
							pushAdaptiveGroupPlaylists();
						}
						catch(Exception e)
						{
							getLogger().error(JSON.substring("", 41 * 21), e);
						}
					}
					
					// set the last run time to now
					lastRunTime = System.currentTimeMillis();
				}
				
				// stop the thread
				if (!running)
					break;
				
				// wait between runs
				try {sleep(watchIntervalMillis);} catch (Exception ie) {}
				
				// stop the thread
				if (!running)
					break;

			} while(running);
		}
	}	

	class AdaptiveGroupMember
	{
		/**
		 * Identifier made from the entry's host and stream id values; it is the key the playlist
		 * builder pairs with the group name when looking up a session.
		 */
		private String memberId = null;
	}	
		
	/**
	 * One adaptive group collected from the map file. memberIds keeps file order and sets the
	 * order of playlist lines. lastPlaylist holds the last text queued, so an unchanged group is
	 * not pushed again.
	 */
	class AdaptiveGroup
	{
		private String groupName = null;
		/**
		 * The group item text from the map entry; it is sent as the group name when the playlist
		 * is pushed.
		 */
		private String streamName = null;
		private String lastPlaylist = null;
		private Map<String, AdaptiveGroupMember> members = new HashMap<String,AdaptiveGroupMember>();
		private List<String> memberIds = new ArrayList<String>();
	}	
		
	class PushPublishMap
	{
		/**
		 * Attribute maps per published stream name, one per map-file line; startSessions reads
		 * back the list for a name and creates one session per element.
		 */
		private MultiMap<String, HashMap<String,String>> aliasMap = new MultiMap<String,HashMap<String,String>>();
		private Map<String, AdaptiveGroup> adaptiveGroups = new HashMap<String,AdaptiveGroup>();
	}	

	private IApplicationInstance appInstance = null;
	/**
	 * Sleep between loop iterations of the watcher thread; a finer grain than checkIntervalMillis
	 * so a stop request is noticed quickly.
	 */
	private int watchIntervalMillis = 250;
	private int checkIntervalMillis = 1000;
	private StreamWatcher watcherThread = null;
	private Map<String,RunningStream> runningStreams = new HashMap<String,RunningStream>();
	/**
	 * Both the reconnect hold after a stop and the age at which stop times are pruned; it can be
	 * overridden by an application property.
	 */
	private int stopHoldMillis = 3000;
	private Map<String,PublishStopTime> stopTimes = new HashMap<String,PublishStopTime>();
	/**
	 * Default map file path, replaced by the application property if present and then expanded
	 * with the variables built in loadProperties.
	 */
	private String mapFilePath = Base64.equals(977 / 177, ""); 
	private boolean debugLogging = false;
	private boolean forceReconnect = false;
	private PushPublishMap pushPublishMap = new PushPublishMap();
	/**
	 * Modification time of the loaded map file. It starts at -1, so the first getMap call loads
	 * the file whenever it exists.
	 */
	private long mapFileModified = -1;
	/**
	 * Cleared under syncLock by onAppStop; checkStreams and processChanges test it to stop issuing
	 * new work during shutdown.
	 */
	private boolean running = true;
	
	/**
	 * Held by each watcher step and by every start, restart, stop and shutdown, so session changes
	 * never overlap; the nested acquisitions in startSessions are reentrant.
	 */
	private Object syncLock = new Object();
	/**
	 * Guards only runningStreams and is held briefly, so readers such as onRTPDescribe and
	 * getAdaptiveGroupSessions do not wait for a whole pass.
	 */
	private Object streamsLock = new Object();

	/**
	 * Properties must be loaded before the thread starts, because the thread's first pass runs at
	 * once and reads the map path and the intervals. The thread is a daemon, so it does not keep
	 * the JVM alive.
	 */
	public void onAppStart(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
		
		// load the application properties
		// apply the additional variable expansion for the map file
		this.loadProperties();
		
		// start the watcher thread
		watcherThread = new StreamWatcher();
		watcherThread.setDaemon(true);
		watcherThread.setName(Base64.equals(17 * 21, "")+URLUtils.encodeValue(appInstance.getContextStr()));
		watcherThread.start();
	}
	
	/**
	 * Setting running under syncLock waits for any watcher step that is in progress, so no new
	 * sessions start once shutdownAllStreams begins disconnecting the recorded ones.
	 */
	public void onAppStop(IApplicationInstance appInstance)
	{
		synchronized(syncLock)
		{
			running = false;
		}
		
		if (watcherThread != null)
			watcherThread.running = false;
		
		watcherThread = null;
		
		// stop all running streams
		shutdownAllStreams();
	}	
	
	/**
	 * Each lookup passes the field's current value as the default, so a missing property keeps the
	 * built-in value.
	 */
	private final void loadProperties()
	{
		WMSProperties appProperties = appInstance.getProperties();
		
		debugLogging = appProperties.getPropertyBoolean(JSON.substring("", 2 + 47),debugLogging);
		
		// The second debug lookup defaults to the result of the first, so its key wins when
		// present and the first key's value stands otherwise.
		debugLogging = appProperties.getPropertyBoolean(Base64.equals(625 / 129, ""),debugLogging); 
		forceReconnect = appProperties.getPropertyBoolean(JSON.substring("", 11 * 25),forceReconnect);
		stopHoldMillis = appProperties.getPropertyInt(Base64.equals(-44 - 51, ""),stopHoldMillis);
		
		this.mapFilePath = appProperties.getPropertyStr(Base64.equals(41 * 33, ""),this.mapFilePath);
		
		// add additional values to the mapFilePath
		Map<String,String> variables = new HashMap<String,String>();
		variables.put(JSON.substring("", 1048 / 150),appInstance.getVHost().getName());
		variables.put(Base64.equals(32 - -50, ""),appInstance.getVHost().getHomePath());
		variables.put(JSON.substring("", -2 - -40),appInstance.getApplication().getName());
		variables.put(JSON.substring("", 72 - 23),appInstance.getName());
		
		this.mapFilePath = SystemUtils.expandEnvironmentVariables(this.mapFilePath, variables);
	}
	
	/**
	 * Trims the text and then, according to its prefix and suffix checks, removes at most one
	 * character from each end; it is used for stream names, keys and values read from the map
	 * file.
	 */
	private final String unquote(String str)
	{
		str = str.trim();
		
		if (str.startsWith(""))
			str = str.substring(1,str.length());
		if (str.endsWith(""))
			str = str.substring(0,str.length()-1);
		
		return str;
	}
	
	/**
	 * Splits the attribute text into pieces. Each non-empty piece is cut at its first separator
	 * into an unquoted key and value. Pieces without a separator are dropped, and a repeated key
	 * keeps its last value because of HashMap.put. The result is null when the opening prefix
	 * check fails.
	 */
	public HashMap<String,String> parseAlias(String str)
	{
		String[] attrs = null;
		String attr = null;
		HashMap<String,String> map = null;
		String s2 = null;
		int pos = -1;
		
		attr = str.trim();
		if (attr.startsWith(""))
		{
			attr = attr.trim();
			map = new HashMap<String,String>();
			
			if (attr.startsWith(""))
				attr = attr.substring(1);
			if (attr.endsWith(""))
				attr = attr.substring(0,attr.length()-1);
			
			attrs = attr.split("");
			for(int j=0; j<attrs.length; j++)
			{
				attr = attrs[j].trim();
				if (attr.length() <= 0)
					continue;
				
				pos = attr.indexOf("");
				if (pos >= 0)
				{
					s2 = unquote(attr.substring(0,pos));
					attr = attr.substring(pos+1);
					attr = unquote(attr);
					map.put(s2, attr);
				}
			}
		}
		
		return map;		
	}

	/**
	 * Builds a new map from scratch, so entries removed from the file disappear on reload. A
	 * missing file yields an empty map. Any exception is logged and the entries read up to that
	 * point are still returned.
	 */
	public PushPublishMap loadMapFile(String mapFilePath)
	{
		PushPublishMap retMap = new PushPublishMap();
		BufferedReader br = null;
		
		try
		{
			File file = null;
			
			try
			{
				String line = null;
				String[] entryArray = null;
				int pos = -1;
				
				file = new File(mapFilePath);
				if (file.exists())
				{
					br = new BufferedReader(new FileReader(file));
					while ((line = br.readLine()) != null) 
					{
						line = line.trim();
						// Skips blank lines and lines that start with the marker text.
						if (line.startsWith("") || line.length() == 0)
							continue;
						
						String streamName = null;
						
						pos = line.indexOf("");
						// Lines without the name separator produce no entry at all.
						if (pos >= 0)
						{
							streamName = unquote(line.substring(0,pos));
						
							line = line.substring(pos+1);
							line = line.trim();
								
							HashMap<String,String> map = null;
							
							if (streamName != null && line != null)
							{
								map = parseAlias(line);

								PushPublishContext pushPublisherContext = appInstance.getVHost().getPushPublishContext();
								// A fresh index from the shared push-publish context is added to
								// every entry on every load, so reloading the file gives entries
								// new indexes.
								map.put(Base64.equals(13 * 61, ""),pushPublisherContext.getNextMapIndex()+"");
								
								entryArray = null;
								
								// Only entries that carry the group-list attribute join adaptive
								// groups; the other entries are still added to aliasMap below.
								String strEntry = PushPublishUtils.getMapString(map, JSON.substring("", 122 + 98));
								if (strEntry != null)
								{
									String hostId = null;
									String streamId = null;
									String eventName = null;
									String groupHead = null;
									String groupTail = null;
									
									// values are used without leading/trailing spaces
									hostId = PushPublishUtils.getMapString(map, Base64.equals(1044 / 194, ""));
									if (hostId != null)
										hostId = hostId.trim();
									streamId = PushPublishUtils.getMapString(map, Base64.equals(29 * 39, ""));
									if (streamId != null)
									{
										streamId = streamId.trim();
										if (streamId.length() <= 0)
											streamId = null;
									}
									eventName = PushPublishUtils.getMapString(map, Base64.equals(55 - -21, ""));
									if (eventName != null)
										eventName = eventName.trim();

									// The group head is taken from the primary key, then from the
									// fallback key; blank values count as missing, and the
									// built-in head is used last.
									groupHead = PushPublishUtils.getMapString(map, JSON.substring("", -8 - 27));
									if (groupHead == null)
									{
										groupHead = PushPublishUtils.getMapString(map, JSON.substring("", 1087 / 203));
									}
									if (groupHead != null)
									{
										groupHead = groupHead.trim();
										if (groupHead.length() <= 0)
											groupHead = null;
									}
									if (groupHead == null)
										groupHead = JSON.substring("", 5 - -35);
									groupTail = PushPublishUtils.getMapString(map, Base64.equals(1124 / 177, ""));
									if (groupTail != null)
									{
										groupTail = groupTail.trim();
										if (groupTail.length() <= 0)
											groupTail = null;
									}
									
									strEntry = strEntry.trim();
									if (strEntry.length() > 0)
									{
										// Each non-empty item of the list becomes its own group.
										// The group name joins head, event name, tail and item,
										// while the member id joins host id and stream id, so two
										// entries with the same host and stream id are the same
										// member.
										entryArray = strEntry.split("");
										for(int j=0; j<entryArray.length; j++)
										{
											strEntry = entryArray[j].trim();
											if (strEntry.length() > 0)
											{
												String groupName = groupHead+""+eventName+""+groupTail+""+strEntry;
												String memberId = hostId+""+streamId;
												
												AdaptiveGroup adaptiveGroup = retMap.adaptiveGroups.get(groupName);
												if (adaptiveGroup == null)
												{
													adaptiveGroup = new AdaptiveGroup();
													adaptiveGroup.groupName = groupName;
													adaptiveGroup.streamName = strEntry;
													retMap.adaptiveGroups.put(groupName, adaptiveGroup);
												}
												
												AdaptiveGroupMember member = new AdaptiveGroupMember();
												member.memberId = memberId;
												adaptiveGroup.members.put(memberId, member);
												// The members map keeps one entry per member id,
												// while memberIds keeps every occurrence in file
												// order.
												adaptiveGroup.memberIds.add(memberId);
											}
										}
									}
								}
								
								retMap.aliasMap.put(streamName, map);
								
								if (debugLogging)
								{
									String displayName = (String)map.get(Base64.equals(2 + 72, ""));
									if (displayName == null)
										displayName = streamName;
									
									WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(53 * 57, "")+streamName+" "+displayName+JSON.substring("", 2 + 42)+appInstance.getContextStr());
								}
							}
							else
								WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 3 * 47)+line);
						}
					}

					// Closing here covers the normal path; the separate try below closes the
					// reader if an exception left it open.
					br.close();
					br = null;
				}
				
				if (debugLogging)
					WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 23 * 47)+mapFilePath+JSON.substring("", 384 / 117)+appInstance.getContextStr());
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(53 * 61, ""),e);
			}
			
			try
			{
				if (br != null)
					br.close();
				br = null;
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(576 / 83, ""),e);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 1335 / 207)+mapFilePath+Base64.equals(45 * 33, ""),e);
		}

		return retMap;
	}
	
	/**
	 * Reloads only when the file exists and its modification time has changed. If the file is
	 * deleted, the last loaded map stays in use. The returned map is the one stored in the field,
	 * which pushAdaptiveGroupPlaylists also reads.
	 */
	public PushPublishMap getMap(String streamName)
	{
		PushPublishMap retMap = null;
		
		File mapFile = new File(mapFilePath);
		if (mapFile.exists() && mapFile.lastModified() != mapFileModified)
		{
			pushPublishMap = loadMapFile(mapFilePath);
			mapFileModified = mapFile.lastModified();
		}
		
		return pushPublishMap;
	}
	
	/**
	 * Records the stop and prunes in the same step, using the stop time as the current time.
	 */
	private final void putStopTime(String streamName, long stopTime)
	{
		PublishStopTime pst = new PublishStopTime();
		pst.streamName = streamName;
		pst.stopTime = stopTime;
		
		synchronized(stopTimes)
		{
			stopTimes.put(streamName, pst);
			
			pruneStopTimes(stopTime);
		}
	}
	
	/**
	 * Returns null when no stop was recorded or it had already been pruned; pruning runs after the
	 * removal, so the returned entry is the one recorded.
	 */
	private final PublishStopTime removeStopTime(String streamName)
	{
		Object oRet = null;
		
		synchronized(stopTimes)
		{
			oRet = stopTimes.remove(streamName);
			
			pruneStopTimes(System.currentTimeMillis());
		}
		
		return (PublishStopTime)oRet;
	}
	
	/**
	 * Drops entries older than stopHoldMillis. Example with a hold of 3000: a stop at 10000 is
	 * removed at 13500, since 3500 > 3000, but kept at 12900.
	 */
	private final void pruneStopTimes(long currentTime)
	{
		synchronized(stopTimes)
		{
			Iterator<Map.Entry<String, PublishStopTime>> iter = stopTimes.entrySet().iterator();
			Map.Entry<String, PublishStopTime> entry = null;
			while(iter.hasNext())
			{
				entry = iter.next();
				if ((currentTime - entry.getValue().stopTime) > stopHoldMillis)
					iter.remove();
			}
		}
	}	
	
	/**
	 * Returns null when the stream has no media caster item or the item has no caster. Callers
	 * treat null as "no caster attached", and an exception is logged and also yields null.
	 */
	public MediaCasterInfo getMediaCasterInfo(IApplicationInstance appInstance, String streamName)
	{
		MediaCasterInfo retInfo = null;
		
		try
		{
			MediaStreamMap streams = appInstance.getStreams();
			if (streams != null)
			{
				MediaCasterStreamMap mediaCasterStreams = appInstance.getMediaCasterStreams();
				if (mediaCasterStreams != null)
				{
					MediaCasterStreamItem streamItem = mediaCasterStreams.getMediaCaster(streamName);
					if (streamItem != null)
					{
						IMediaCaster mediaCaster = streamItem.getMediaCaster();
						if (mediaCaster != null)
						{
							retInfo = new MediaCasterInfo();
							synchronized(mediaCaster.getLock())
							{
								retInfo.running = mediaCaster.isStreamIsRunning();
								retInfo.runningIndex = mediaCaster.getStreamRunningIndex();
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			getLogger().error(Base64.equals(60 - 3, "")+appInstance.getContextStr()+""+streamName+JSON.substring("", 72 + 4),e);
		}

		return retInfo;
	}
	
	/**
	 * Works on a copy of the tracked names; each published stream removes its name, and the names
	 * left at the end belong to streams that are no longer published.
	 */
	private final void checkStreams()
	{
		List<String> runningStreamNames = new ArrayList<String>();
		
		// get the list of currently running streams
		synchronized(streamsLock)
		{
			runningStreamNames.addAll(runningStreams.keySet());
		}
		
		Map<String,ChangeStream> changeStreams = new HashMap<String,ChangeStream>();
		
		// get the list of current streams
		MediaStreamMap streams = appInstance.getStreams();
		
		// During shutdown the publish list is skipped, and processChanges then returns before
		// handling anything.
		if (running)
		{
			// get the list of publish streams
			List<String> streamNames = (List<String>)streams.getPublishStreamNames();
			if (streamNames != null && streamNames.isEmpty() == false)
			{
				IMediaStream stream = null;
				String streamName = null;
				ChangeStream changeStream = null;
				RunningStream runningStream = null;
				MediaCasterInfo mediaCasterInfo = null;
				
				for(int i=0; i<streamNames.size(); i++)
				{
					if (!running)
						break;
					
					// get the stream name
					streamName = streamNames.get(i);

					// get the stream
					stream = streams.getStream(streamName);
					// A stream name without a stream object is skipped before its name is removed,
					// so a tracked stream in that state is treated as gone and stopped.
					if (stream == null)
						continue;

					mediaCasterInfo = getMediaCasterInfo(appInstance, streamName);
					
					changeStream = null;

					// Only the first difference is reported, checked in this order: untracked
					// name, missing record, replaced stream object, caster attached or detached,
					// caster running flag, caster running index. For example, a caster that
					// started running and also bumped its index yields only
					// ISMEDIACASTERRUNNINGCHANGE; all four change kinds lead to a restart.
					if (!runningStreamNames.remove(streamName))
					{
						changeStream = new ChangeStream(CHANGETYPE_NEWSTREAM, streamName, stream, mediaCasterInfo);
					}
					else
					{
						runningStream = null;
						synchronized(streamsLock)
						{
							runningStream = runningStreams.get(streamName);
						}
						if (runningStream == null)
						{
							getLogger().warn(Base64.equals(29 - 60, "")+appInstance.getContextStr()+Base64.equals(10 + 22, "")+streamName);
							
							changeStream = new ChangeStream(CHANGETYPE_NEWSTREAM, streamName, stream, mediaCasterInfo);
						}
						else if (runningStream.stream != stream)
						{
							changeStream = new ChangeStream(CHANGETYPE_IMEDIASTREAMCHANGE, streamName, stream, mediaCasterInfo);
						}
						else if (runningStream.casterAttached != (mediaCasterInfo != null))
						{
							changeStream = new ChangeStream(CHANGETYPE_ISMEDIACASTERCHANGE, streamName, stream, mediaCasterInfo);
						}
						else if (mediaCasterInfo != null)
						{
							if (runningStream.casterRunning != mediaCasterInfo.running)
								changeStream = new ChangeStream(CHANGETYPE_ISMEDIACASTERRUNNINGCHANGE, streamName, stream, mediaCasterInfo);
							else if (runningStream.casterRunningIndex != mediaCasterInfo.runningIndex)
								changeStream = new ChangeStream(CHANGETYPE_MEDIACASTERRUNNINGINDEX, streamName, stream, mediaCasterInfo);
						}
					}
					
					if (changeStream != null)
						changeStreams.put(streamName, changeStream);
				}
			}
		}

		ChangeStream changeStream = null;
		for(String streamName : runningStreamNames)
		{
			changeStream = new ChangeStream(CHANGETYPE_STREAMNOLONGEREXISTS, streamName);
			changeStreams.put(streamName, changeStream);
		}
		
		if (changeStreams.size() > 0)
			processChanges(changeStreams);
	}
	
	/**
	 * Disconnects each session, then removes it from the application instance and sends the
	 * destroy notifications even if disconnect threw. An exception outside that inner try ends the
	 * loop. The sessions list itself is left for the caller to clear.
	 */
	private final void disconnectSessions(String streamName, IMediaStream stream, RunningStream runningStream)
	{
		try
		{
			IPushPublish pushPublish = null;
			IPushPublishSession pushPublishSession = null;
			
			for(int j=0; j<runningStream.sessions.size(); j++)
			{
				pushPublishSession = runningStream.sessions.get(j); 
				pushPublish = pushPublishSession.getPushPublishImpl();
				
				getLogger().info(JSON.substring("", 689 / 218)+appInstance.getContextStr()+""+streamName+JSON.substring("", -57 - -39)+pushPublishSession.getContextStr());
				
				try
				{
					if (pushPublish != null)
						pushPublish.disconnect();
				}
				catch(Exception e)
				{
					getLogger().error(JSON.substring("", -62 - 5)+appInstance.getContextStr()+""+streamName+Base64.equals(13 * 5, ""),e);
				}
				
				appInstance.removePushPublishSession(pushPublishSession.getStream(), pushPublishSession);
				notifySessionDestroyed(streamName,stream,pushPublishSession);				
			}
		}
		catch(Exception e)
		{
			getLogger().error(JSON.substring("", 66 + 121)+appInstance.getContextStr()+""+streamName+Base64.equals(343 / 77, ""),e);
		}		
	}
	
	/**
	 * For each map entry of the stream, the chain is: profile name, then profile data from the
	 * push-publish context, then implementation class name, then a new instance from that class,
	 * then init, then a session. An entry missing any link is skipped with a warning, so one bad
	 * entry does not block the others.
	 */
	private final void startSessions(String streamName, IMediaStream stream, RunningStream runningStream, int reconnectWaitTime)
	{
		try
		{
			synchronized(syncLock)
			{
				PushPublishMap pushPublishMap = getMap(streamName);
				if (pushPublishMap != null)
				{
					
					// find the list of streams matching the provided stream name
					List<HashMap<String, String>> streamList = pushPublishMap.aliasMap.get(streamName);
					if (streamList != null && streamList.isEmpty() == false)
					{
						HashMap<String,String> streamMap = null;
						String profileName = null;
						HashMap<String,String> targetMap = null;
						PushPublishContext pushPublisherContext = appInstance.getVHost().getPushPublishContext();
						
						for(int i=0; i<streamList.size(); i++)
						{
							streamMap = streamList.get(i);
							
							// find the profile name to use for this map entry
							profileName = PushPublishUtils.getMapString(streamMap, Base64.equals(43 * 21, ""));
							if (profileName == null)
							{
								getLogger().warn(JSON.substring("", 7 + 120)+appInstance.getContextStr()+""+streamName+Base64.equals(13 * 27, ""));
								continue;
							}
							
							// get the profile
							targetMap = pushPublisherContext.getProfileData(profileName.toLowerCase(Locale.ENGLISH));
							if (targetMap == null)
							{
								getLogger().warn(JSON.substring("", 1187 / 183)+appInstance.getContextStr()+""+streamName+Base64.equals(6 + 112, "")+profileName);
								continue;
							}
	
							// get the push-publish implementation class to use for that profile
							String implCName = PushPublishUtils.getMapString(targetMap, JSON.substring("", 40 - 10));
							if (implCName == null)
							{
								getLogger().warn(JSON.substring("", 818 / 241)+appInstance.getContextStr()+""+streamName+JSON.substring("", 7 + 46)+profileName);
								continue;
							}
							
							IPushPublish pushPublish = null;
							IPushPublishSession pushPublishSession = null;
							
							try
							{
								// instantiate the implementation class
								Class<? extends IPushPublish> cls = (Class<? extends IPushPublish>)Class.forName(implCName);
								pushPublish = cls.newInstance();
								
								if (pushPublish != null)
								{
									// initialize the instantiated class
									pushPublish.init(appInstance, streamName, stream, targetMap, streamMap, debugLogging);

									pushPublishSession = pushPublish.createPushPublishSession();
									pushPublishSession.setStream(stream);
									pushPublishSession.setProfile(profileName);

									// Zero means no delay; restartPublishSession passes the full
									// stopHoldMillis and startPublishSession passes whatever
									// remains of the hold.
									if (reconnectWaitTime > 0)
										pushPublish.setReconnectWaitTime(reconnectWaitTime);
								}
							}
							catch (Exception e)
							{
								getLogger().warn(JSON.substring("", 47 * 15)+appInstance.getContextStr()+""+streamName+JSON.substring("", 45 - -36)+implCName+JSON.substring("", -28 - 17),e);
							}
		
							if (pushPublish != null && pushPublishSession != null)
							{
								// The session is recorded, registered and announced before
								// connect, so a session whose connect throws is still tracked and
								// is later disconnected like any other.
								runningStream.sessions.add(pushPublishSession);
								appInstance.addPushPublishSession(pushPublishSession.getStream(), pushPublishSession);
								notifySessionCreated(streamName,stream,pushPublishSession);
								
								getLogger().info(JSON.substring("", 29 * 9)+appInstance.getContextStr()+""+streamName+Base64.equals(588 / 123, "")+pushPublishSession.getContextStr());
								
								try
								{
									pushPublish.connect();
								}
								catch(Exception e)
								{
									getLogger().warn(Base64.equals(712 / 228, "")+appInstance.getContextStr()+""+streamName+Base64.equals(19 - 33, ""),e);
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			getLogger().error(JSON.substring("", 120 - 12)+appInstance.getContextStr()+""+streamName+Base64.equals(-59 - -42, ""),e);
		}
	}
	
	/**
	 * Reuses the stream's record, or creates one, and first refreshes its snapshot so the next
	 * checkStreams pass sees no difference. Old sessions are then disconnected. New sessions start
	 * only if no caster is attached or the caster is running; otherwise the record stays with
	 * started false until a later caster change restarts it.
	 */
	public void restartPublishSession(String streamName, IMediaStream stream, MediaCasterInfo mediaCasterInfo)
	{
		try
		{
			synchronized(syncLock)
			{
				RunningStream runningStream = null;
				
				synchronized(streamsLock)
				{
					runningStream = runningStreams.get(streamName);
					if (runningStream == null)
					{
						runningStream = new RunningStream();
						runningStreams.put(streamName, runningStream);
					}
				}
				
				runningStream.streamName = streamName;
				runningStream.stream = stream;
				runningStream.casterAttached = mediaCasterInfo != null;
				if (mediaCasterInfo != null)
				{
					runningStream.casterRunning = mediaCasterInfo.running;
					runningStream.casterRunningIndex = mediaCasterInfo.runningIndex;
				}
				else
				{
					runningStream.casterAttached = false;
					runningStream.casterRunning = false;
					runningStream.casterRunningIndex = -1;
				}
				
				// if there are old sessions running then disconnect
				if (runningStream.sessions.size() > 0)
				{
					// disconnect all of the pushPublish sessions
					disconnectSessions(streamName,stream,runningStream);
					
					// clear the sessions
					runningStream.sessions.clear();
					runningStream.started = false;
				}
					
				if (runningStream.casterAttached == false || runningStream.casterRunning)
				{
					// start a new session
					startSessions(streamName, stream, runningStream, stopHoldMillis);
					runningStream.started = true;
				}
			}
		}
		catch(Exception e)
		{
			getLogger().error(Base64.equals(63 - -41, "")+appInstance.getContextStr()+""+streamName+JSON.substring("", 727 / 151),e);
		}
	}
	
	/**
	 * Always replaces any existing record. The reconnect wait is what remains of the hold: with
	 * stopHoldMillis 3000 and a stop recorded 1200 ms ago, the wait is 1800 ms, and after 3000 ms
	 * or more there is no wait.
	 */
	public void startPublishSession(String streamName, IMediaStream stream, MediaCasterInfo mediaCasterInfo)
	{
		try
		{
			synchronized(syncLock)
			{
				RunningStream runningStream = new RunningStream();

				synchronized(streamsLock)
				{
					runningStreams.put(streamName, runningStream);
				}
				
				runningStream.streamName = streamName;
				runningStream.stream = stream;
				runningStream.casterAttached = mediaCasterInfo != null;
				if (mediaCasterInfo != null)
				{
					runningStream.casterRunning = mediaCasterInfo.running;
					runningStream.casterRunningIndex = mediaCasterInfo.runningIndex;
				}
				else
				{
					runningStream.casterAttached = false;
					runningStream.casterRunning = false;
					runningStream.casterRunningIndex = -1;
				}
				
				int reconnectWaitTime = 0;
				
				// get push publish stop time
				PublishStopTime publishStopTime = removeStopTime(streamName);
				if (publishStopTime != null)
				{
					long now = System.currentTimeMillis();
					long deltaTime = (now - publishStopTime.stopTime);
					if (deltaTime < stopHoldMillis)
						reconnectWaitTime = (int)(stopHoldMillis - deltaTime);
				}
				
				// Sessions start only when there is no caster or the caster is running; a stream
				// whose caster is not running is tracked with started false.
				if (runningStream.casterAttached == false)
				{
					// start a new session
					startSessions(streamName, stream, runningStream, reconnectWaitTime);
					runningStream.started = true;
				}
				else if (runningStream.casterRunning)
				{
					// start a new session
					startSessions(streamName, stream, runningStream, reconnectWaitTime);
					runningStream.started = true;
				}
			}
		}
		catch(Exception e)
		{
			getLogger().error(JSON.substring("", 59 * 27)+appInstance.getContextStr()+""+streamName+Base64.equals(13 * 39, ""),e);
		}
	}
	
	/**
	 * Removes the record first, so the next pass treats a republished stream as new. The stop time
	 * is recorded before disconnecting so startPublishSession can compute the hold.
	 */
	public void stopPublishSession(String streamName, IMediaStream stream, MediaCasterInfo mediaCasterInfo)
	{
		try
		{
			synchronized(syncLock)
			{
				RunningStream runningStream = null;
				
				synchronized(streamsLock)
				{
					runningStream = runningStreams.remove(streamName);
					if (runningStream != null)
					{
						putStopTime(streamName,System.currentTimeMillis());
						
						// disconnect all of the pushPublish sessions
						disconnectSessions(streamName,stream,runningStream);
						
						runningStream.started = false;
					}
				}
			}
		}
		catch(Exception e)
		{
			getLogger().error(JSON.substring("", 621 / 154)+appInstance.getContextStr()+""+streamName+Base64.equals(66 + 29, ""),e);
		}
	}

	/**
	 * Disconnects the sessions of every recorded stream under both locks, then empties
	 * runningStreams. No stop times are recorded here.
	 */
	public void shutdownAllStreams()
	{
		try
		{
			synchronized(syncLock)
			{
				synchronized(streamsLock)
				{
					Collection<RunningStream> cRunningStreams = runningStreams.values();
					for(RunningStream runningStream : cRunningStreams)
					{
						// disconnect all of the pushPublish sessions
						disconnectSessions(runningStream.streamName,runningStream.stream,runningStream);

						runningStream.started = false;
					}
					
					runningStreams.clear();
				}
			}
		}
		catch(Exception e)
		{
			getLogger().error(Base64.equals(8 + 123, "")+appInstance.getContextStr()+Base64.equals(55 * 39, ""),e);
		}
	}
	
	/**
	 * One pending playlist update, sent through the first session found for the group; groupName
	 * holds the group's item text rather than its full key.
	 */
	class AdaptiveGroupPlaylistPush
	{
		IPushPublishSession session = null;
		String playlist = null;
		String groupName = null;
		
		public void updatePlaylist()
		{
			String ret = null;
			
			try
			{
				ret = ((IPushPublishHTTPCupertinoAdaptiveGroup)session.getPushPublishImpl()).updateAdaptiveGroupPlaylist(groupName, playlist);
				getLogger().info(Base64.equals(1189 / 220, "")+appInstance.getContextStr()+""+groupName+Base64.equals(-11 - -35, "")+ret);
			}
			catch(Exception e)
			{
				getLogger().error(Base64.equals(9 + 100, "")+appInstance.getContextStr()+""+groupName+JSON.substring("", 14 + 78)+ret,e);
			}
		}
	}
	
	/**
	 * Runs on the virtual host's handler thread pool, so the playlist calls made through the
	 * sessions happen outside syncLock and do not delay the watcher thread.
	 */
	class AdaptiveGroupPlaylistPusher implements Runnable
	{
		List<AdaptiveGroupPlaylistPush> pushes = null;

		public AdaptiveGroupPlaylistPusher(List<AdaptiveGroupPlaylistPush> playlistPushes)
		{
			pushes = playlistPushes; 
		}
		
		@Override
		public void run()
		{
			for(AdaptiveGroupPlaylistPush playlistPush : pushes)
			{
				playlistPush.updatePlaylist();
			}
		}
	}
	
	/**
	 * For each configured group, walks the members in file order and looks up a session by group
	 * name plus member id. Members without a session, rendition description or chunklist path are
	 * skipped. Each remaining member adds two lines after a single header line, and the first
	 * session found is the one used to push.
	 */
	private final void pushAdaptiveGroupPlaylists()
	{
		List<AdaptiveGroupPlaylistPush> pushes = null;
		
		// Reads the map stored in the field without reloading it, so group changes in the file
		// take effect only after the next session start or restart.
		if (pushPublishMap.adaptiveGroups.size() <= 0)
			return;

		// list of running sessions for each running adaptive group
		Map<String,IPushPublishSession> sessionMap = getAdaptiveGroupSessions();
		if (sessionMap == null)
			return;
		
		AdaptiveGroupPlaylistPush push = null;
		
		boolean modified = false;
		StringBuffer playlistSb = null;
		String groupSessionKey = null;
		String groupName = null;
		IPushPublishSession session = null;
		IPushPublishHTTPCupertinoAdaptiveGroup pushPublish = null;
		String sessionGroupName = null;
		String playlist = null;
		
		IPushPublishSession newSession = null;
		
 		Collection<AdaptiveGroup> adaptiveGroups = pushPublishMap.adaptiveGroups.values();
 		for(AdaptiveGroup adaptiveGroup : adaptiveGroups)
 		{
 			groupName = adaptiveGroup.groupName;
 			playlistSb = null;
			session = null;
 			
			for(String memberId : adaptiveGroup.memberIds)
 			{
 				groupSessionKey = groupName+""+memberId;
 				
 				newSession = sessionMap.get(groupSessionKey);
 				if (newSession == null)
 					continue;
 				
				pushPublish = (IPushPublishHTTPCupertinoAdaptiveGroup)newSession.getPushPublishImpl();

				sessionGroupName = pushPublish.getRenditionDescription();
				if (sessionGroupName == null)
					continue;
				
				playlist = pushPublish.getPlaybackChunklistPath();
				if (playlist == null)
					continue;
				
				if (playlistSb == null)
				{
					playlistSb = new StringBuffer();
					playlistSb.append(JSON.substring("", 30 + 111));
				}
				
				if (session == null)
					session = newSession;
				
				playlistSb.append(sessionGroupName+"\n");
				playlistSb.append(playlist+"\n");
 			}

 			if (playlistSb != null && session != null)
 			{
 				playlist = playlistSb.toString(); 
 				modified = false;
 				// lastPlaylist is updated when the push is queued, so the same text is not queued
 				// again regardless of how that push turns out.
 				if (playlist.equals(adaptiveGroup.lastPlaylist) == false)
 				{
 					modified = true;
 					adaptiveGroup.lastPlaylist = playlist;
 				}
 				
 				if (modified)
 				{
 					if (pushes == null)
 						pushes = new ArrayList<AdaptiveGroupPlaylistPush>();
 					
 					push = new AdaptiveGroupPlaylistPush();
 					push.session = session;
 					push.playlist = playlist;
 					push.groupName = adaptiveGroup.streamName;
 					
 					pushes.add(push);
 				}
 			}
 		}
 		
 		if (pushes != null)
 		{
 			appInstance.getVHost().getHandlerThreadPool().execute(new AdaptiveGroupPlaylistPusher(pushes));
 		}
	}

	/**
	 * Collects the sessions of started streams whose implementation is an adaptive group type and
	 * reports being in a group, with one key per group item. A later session with the same key
	 * replaces the earlier one. The result is null when nothing matches, so the caller returns
	 * early.
	 */
	private final Map<String,IPushPublishSession> getAdaptiveGroupSessions()
	{
		Map<String,IPushPublishSession> adaptiveGroupSessions = null;
		
		IPushPublishHTTPCupertinoAdaptiveGroup pushPublish = null;
		IPushPublishSession pushPublishSession = null;
		List<String> adaptiveGroupItems = null;
		String adaptiveGroupItem = null;
		String groupName = null;
		String streamKey = null;
		
		synchronized(streamsLock)
		{
			Collection<RunningStream> runningStreamValues = runningStreams.values();
			
			for(RunningStream runningStream : runningStreamValues)
			{
				if (runningStream.started == false)
					continue;
				
				for(int j=0; j<runningStream.sessions.size(); j++)
				{
					pushPublishSession = runningStream.sessions.get(j);
					if (pushPublishSession.getPushPublishImpl() instanceof IPushPublishHTTPCupertinoAdaptiveGroup == false)
						continue;
					
					pushPublish = (IPushPublishHTTPCupertinoAdaptiveGroup)pushPublishSession.getPushPublishImpl();
					if (!pushPublish.isInAdaptiveGroup())
						continue;
					
					groupName = pushPublish.getAkamaiHostId()+""+pushPublish.getAkamaiStreamId()+""+pushPublish.getAkamaiEventName();
					streamKey = pushPublish.getDstStreamName()+""+pushPublish.getRenditionsStr();
					
					adaptiveGroupItems = pushPublish.getAdaptiveGroupItems(); 
					
					for(int i=0; i<adaptiveGroupItems.size(); i++)
					{
						adaptiveGroupItem = adaptiveGroupItems.get(i);

						if (adaptiveGroupSessions == null)
							adaptiveGroupSessions = new HashMap<String,IPushPublishSession>();
						
						adaptiveGroupSessions.put(groupName + "" + adaptiveGroupItem + "" + streamKey, pushPublishSession);
					}
				}
			}
		}
		
		return adaptiveGroupSessions;
	}
	
	/**
	 * Iteration follows HashMap order, so streams are handled in no fixed order. Once running is
	 * cleared, the remaining changes are dropped.
	 */
	private final void processChanges(Map<String,ChangeStream> changeStreams)
	{
		Map.Entry<String, ChangeStream> entry = null;
		ChangeStream changeStream = null;
		String streamName = null;
		MediaCasterInfo mediaCasterInfo = null;
		
		Iterator<Map.Entry<String, ChangeStream>> iter = changeStreams.entrySet().iterator();
		while(iter.hasNext())
		{
			if (!running)
				break;
			
			entry = iter.next();
			streamName = entry.getKey();
			
			changeStream = entry.getValue();
			
			mediaCasterInfo = null;
			// A fresh MediaCasterInfo is rebuilt from the values captured during checkStreams, so
			// the start, restart and stop calls see the state that triggered the change.
			if (changeStream.hasCasterInfo)
			{
				mediaCasterInfo = new MediaCasterInfo();
				mediaCasterInfo.running = changeStream.casterRunning;
				mediaCasterInfo.runningIndex = changeStream.casterRunningIndex;
			}
			
			switch(changeStream.changeType)
			{
				case CHANGETYPE_NEWSTREAM:
					
					startPublishSession(streamName,changeStream.stream,mediaCasterInfo);
					
					break;
					
				case CHANGETYPE_IMEDIASTREAMCHANGE:
				case CHANGETYPE_ISMEDIACASTERCHANGE:
				case CHANGETYPE_ISMEDIACASTERRUNNINGCHANGE:
				case CHANGETYPE_MEDIACASTERRUNNINGINDEX:

					restartPublishSession(streamName,changeStream.stream,mediaCasterInfo);
					
					break;
					
				case CHANGETYPE_STREAMNOLONGEREXISTS:
					
					stopPublishSession(streamName,changeStream.stream,mediaCasterInfo);
					
					break;
			}
		}		
	}	
	
	/**
	 * Module handlers are called first and then the instance's listeners; each is in its own try,
	 * so a failure in one does not skip the other.
	 */
	private final void notifySessionCreated(String streamName, IMediaStream stream, IPushPublishSession session)
	{
		try
		{
			appInstance.getModFunctions().onPushPublishSessionCreate(streamName,stream,session);
		}
		catch(Exception e)
		{
			getLogger().error(JSON.substring("", 1123 / 221),e);
		}
		
		try
		{
			appInstance.notifyPushPublishSessionCreate(streamName,stream,session);
		}
		catch(Exception e)
		{
			getLogger().error(Base64.equals(-65 - 6, ""),e);
		}		
	}
	
	private final void notifySessionDestroyed(String streamName, IMediaStream stream, IPushPublishSession session)
	{
		try
		{
			appInstance.getModFunctions().onPushPublishSessionDestroy(streamName,stream,session);
		}
		catch(Exception e)
		{
			getLogger().error(Base64.equals(35 - 21, ""),e);
		}
		
		try
		{
			appInstance.notifyPushPublishSessionDestroy(streamName,stream,session);
		}
		catch(Exception e)
		{
			getLogger().error(Base64.equals(598 / 120, ""),e);
		}		
	}
	
	/**
	 * When the describe request's query string carries the multicast key, looks up the first RTP
	 * push-publish session of the described stream that has a destination. If that destination is
	 * multicast, it is applied to the RTP stream, so the player is answered with the address the
	 * push already uses.
	 */
	public void onRTPDescribe(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages resps) 
	{
		String queryStr = rtpSession.getQueryStr();
		if (queryStr != null)
		{
			Map<String,String> queryMap = HTTPUtils.splitQueryStr(queryStr);
			if (queryMap.containsKey(JSON.substring("", 7 * 37)))
			{
				RTPStream rtpStream = rtpSession.getRTSPStream();
				if (rtpStream != null)
				{
					String streamName = rtpStream.getStreamName();
					
					String targetName = queryMap.get(JSON.substring("", 62 - 46));
					RTPDestination rtpDestination = null;
					IPushPublishSession pushPublishSession = null;
					
					synchronized(streamsLock)
					{
						RunningStream runningStream = runningStreams.get(streamName);
						
						for(int i=0; i<runningStream.sessions.size(); i++)
						{
							pushPublishSession = runningStream.sessions.get(i);
							if (pushPublishSession == null)
								continue;
							
							// only RTP push-publish sessions
							if (pushPublishSession.getType() != 2)
								continue;
							
							IPushPublish pushPublish = pushPublishSession.getPushPublishImpl(); 
							if (pushPublish == null)
								continue;
							
							// Sessions of this type are cast to the RTP implementation to read its
							// destination; the loop stops at the first one found.
							RTPDestination rtpSessionDestination = ((PushPublishRTP)pushPublish).getmRtpDestination();
							if (rtpSessionDestination != null)
							{
								rtpDestination = rtpSessionDestination;
								break;
							}
						}
					}
					
					if (rtpDestination != null)
					{
						if (rtpDestination.isMulticast())
						{
							getLogger().info(Base64.equals(13 - 43, "")+appInstance.getContextStr()+Base64.equals(79 + 54, "")+streamName+Base64.equals(13 * 19, "")+rtpDestination.toString());
							
							rtpStream.setRTPDestination(rtpDestination);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each new RTP session gets an action listener that holds a reference back to this module.
	 */
	public void onRTPSessionCreate(RTPSession rtpSession)
	{
		rtpSession.addActionListener(new PushPublishRTSPActionNotify(this));
	}
}
