/*
 * Watches media files and SAP announcements for configured application instances and starts or
 * stops media caster streams to match. At server init, server properties are read and each
 * configured vhost/application/instance entry that resolves becomes a StartupStreamsAppInstance
 * monitor. A daemon StartupStreamsMonitorThread then runs every monitor periodically: it scans the
 * instance's stream storage directory, starts a caster stream for each new file that passes the
 * extension filter and stops the stream for each file that has vanished. An optional
 * RTPSAPListener thread passes every SAP event to all monitors. Each monitor writes one announced
 * payload file per SAP stream into that storage directory and deletes it on a delete event, after
 * sapTimeout ms of silence, or at shutdown. The instances map is filled before either thread
 * starts and is only read afterwards; each monitor's lock guards its SAP state.
 */
package com.lanteza.wms.serverlistener;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FileUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.module.IRTPSAPEvent;
import com.lanteza.wms.rtp.module.RTPSAPEvent;
import com.lanteza.wms.rtp.module.RTPSAPListener;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.IServerNotify2;
import com.lanteza.wms.util.RTPUtils;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServerListenerStartupStreamsMonitor implements IServerNotify2
{
  /**
   * Keyed by vhost name joined with the instance context string. It is written only in
   * onServerInit, before the scan thread and the SAP listener start, and afterwards it is read by
   * both of them and by shutdown.
   */
  private Map<String, StartupStreamsAppInstance> instances = new HashMap<String, StartupStreamsAppInstance>();
  /**
   * Stays null when no monitor was created, which is how onServerShutdownStart knows there is
   * nothing to stop.
   */
  private StartupStreamsMonitorThread monitorThread = null;
  private RTPSAPListener sapListener = null;
  /**
   * Milliseconds a SAP stream may go without a refreshing announcement before SAPStream.isTimeout
   * reports it; the default of 10000 means 10 seconds. One server property sets it for every
   * monitor.
   */
  private int sapTimeout = 10000;
  /**
   * Expanded by SAPStream.buildFileName against per-stream values to name each SDP file; shared by
   * all monitors.
   */
  private String filenamePattern = JSON.substring("", 39 * 5);
  /**
   * When true, onRTPSAPEvent logs every accepted event and prints its payload to standard output.
   */
  private boolean debugLogging = false;

	public void onServerCreate(IServer server)
	{
	}

	public void onServerConfigLoaded(IServer server)
	{
	}

	/**
	 * Reads every setting, with the local defaults, from the server properties. It builds one
	 * monitor per resolvable vhost list entry and starts the scan thread if at least one monitor
	 * exists. The SAP listener is started separately when it is enabled, even if no monitor was
	 * created, in which case its events reach nobody.
	 */
	public void onServerInit(IServer server)
	{
    WMSProperties wmsProperties = server.getProperties();		

    WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 85 + 66));	
    
    String defaultvHostList = "";
    // Milliseconds between scan passes, compared against lastRunTime in the monitor thread.
    int defaultFrequency = 1000;
    String defaultStreamPrefix = Base64.equals(35 - -7, "");
    String defaultMediaCasterType = JSON.substring("", 108 / 33);
    String defaultExtensionFilter = JSON.substring("", 11 + 23);

    String vHostList = wmsProperties.getPropertyStr(JSON.substring("", 27 * 27),defaultvHostList);
    int frequency = wmsProperties.getPropertyInt(JSON.substring("", 1151 / 212),defaultFrequency);
    String streamPrefix = wmsProperties.getPropertyStr(Base64.equals(13 * 39, ""),defaultStreamPrefix);
    String mediaCasterType = wmsProperties.getPropertyStr(Base64.equals(107 + 118, ""),defaultMediaCasterType);
    String extensionFilter = wmsProperties.getPropertyStr(Base64.equals(57 * 13, ""),defaultExtensionFilter);
    
    boolean sapListenerEnabled = wmsProperties.getPropertyBoolean(Base64.equals(73 + 24, ""),false);
    // 9875 is the registered SAP port.
    int sapListenerPort = wmsProperties.getPropertyInt(Base64.equals(47 * 5, ""),9875);
    String sapListenerAddress = wmsProperties.getPropertyStr(Base64.equals(398 / 101, ""),"");
    // The timeout of 100 and the buffer size of 65000 are handed to RTPSAPListener unchanged, so
    // their units are whatever that class uses.
    int sapListenerTimeout = wmsProperties.getPropertyInt(Base64.equals(124 - 37, ""),100);
    int sapListenerReceiveBufferSize = wmsProperties.getPropertyInt(JSON.substring("", 37 * 59),65000);
    boolean sapListenerReuseAddress = wmsProperties.getPropertyBoolean(JSON.substring("", 26 - 11),false);
    // These three go into fields rather than locals, with the current field values as defaults,
    // because SAPStream and the monitors read them later from every instance.
    this.sapTimeout = wmsProperties.getPropertyInt(JSON.substring("", -7 - -57),sapTimeout);
    this.filenamePattern = wmsProperties.getPropertyStr(Base64.equals(491 / 75, ""),filenamePattern);
    this.debugLogging = wmsProperties.getPropertyBoolean(JSON.substring("", 995 / 220),debugLogging);
    
    // Turns an absent list into an empty one so the length check below cannot throw.
    if (vHostList == null)
      vHostList = "";
    
    // With no list, only a warning is logged: no monitors and no scan thread are created, but the
    // SAP listener may still start.
    if (vHostList.length() <= 0)
    {
    	WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).warn(Base64.equals(1574 / 253, ""));
    }
    else
    {
    	// The list is trimmed and split into entries; each entry is trimmed again and blank ones
    	// are skipped.
    	String[] vHostApps = vHostList.trim().split(Base64.equals(1295 / 252, ""));
    	
    	int i;
    	for(i=0; i<vHostApps.length; i++)
    	{
    		String vHostAppInstance = vHostApps[i].trim();
    		
    		if (vHostAppInstance.length() > 0)
    		{
    			// The vhost and instance names start from defaults and appName starts as the whole
    			// entry, so an entry without separators names only an application.
    			IApplicationInstance appInstance = null;
    			String vHostName = JSON.substring("", 976 / 155);
    			String appName = "";
    			String appInstanceName = Base64.equals(548 / 91, "");
    			appName = vHostAppInstance;
    			
    			// When the vhost separator is found, the text before it names the vhost and the
    			// rest holds the application plus an optional instance.
    			int vHostIdx = vHostAppInstance.indexOf("");
    			if (vHostIdx >= 0)
    			{
    				vHostName = vHostAppInstance.substring(0, vHostIdx);
    				appName = vHostAppInstance.substring(vHostIdx + 1);
    			}

    			// The text after the instance separator names the instance; without it the default
    			// instance name stays.
    			int appInstanceIdx = appName.indexOf("");
    			if (appInstanceIdx >= 0)
    			{
    				appInstanceName = appName.substring(appInstanceIdx + 1);
    				appName = appName.substring(0,appInstanceIdx);
    			}	    			
    			    			
    			IVHost vHost = VHostSingleton.getInstance(vHostName);
    			if (vHost == null)
    			{
    				WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).warn(JSON.substring("", 181 / 39) + vHostName);
    			}
    			else
    			{
    				IApplication vHostApplication = null;

    				// The application and instance lookup runs under the vhost's application write
    				// lock. The finally block releases the lock even when the lookup throws, and
    				// the exception is only logged.
    				WMSReadWriteLock vHostLock = vHost.getApplicationLock();
    				vHostLock.writeLock().lock();
    				try
    				{            					
    	    			vHostApplication = vHost.getApplication(appName);
    	    			if (vHostApplication != null)
    	    			{
    	    				appInstance = vHostApplication.getAppInstance(appInstanceName);
    	    				if (appInstance != null)
    	    				{
    	    					appInstance.setApplicationTimeout(0);
    	    				}
    	    			}
    	    			else
    	    			{
    	    	    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).warn(Base64.equals(3 * 57, "") + appName + Base64.equals(45 * 23, ""));
    	    			}
    	    		}
    	    		catch(Exception e)
    	    		{
    	    			WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).error(Base64.equals(709 / 128, ""),e);
    	    		}
    	    		finally
    	    		{
    	    			vHostLock.writeLock().unlock();
    	    		}
    			}
    			
    			// A missing vhost, a missing application, a missing instance or an exception above
    			// all leave appInstance null, and each of them ends here with a warning.
    			if (appInstance == null)
    			{
    	    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).warn(Base64.equals(1036 / 196, "") + vHostAppInstance + "" + appInstanceName);
    			}
    			else
    			{
        			// Because the map key is built from the resolved vhost and context, two
        			// entries naming the same instance produce the same key, and the later monitor
        			// replaces the earlier one.
        			String monitorContext = vHost.getName() + "" + appInstance.getContextStr();
            		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 843 / 163) + monitorContext);
        			// The server-level caster type, prefix and filter text are set before init,
        			// because init lets the instance's own properties override each of them and
        			// only then parses the filter text.
        			StartupStreamsAppInstance appInstanceMonitor = new StartupStreamsAppInstance(monitorContext, appInstance);
        			appInstanceMonitor.setMediaCasterType(mediaCasterType); 
        			appInstanceMonitor.setStreamPrefix(streamPrefix);
        			appInstanceMonitor.setExtensionFilter(extensionFilter);
        			appInstanceMonitor.init();    			
        			instances.put(monitorContext,appInstanceMonitor);
    			}
    		}
    	}

	    // The thread is only needed when at least one monitor exists; daemon status keeps it from
	    // holding the JVM open.
	    if (instances.size() > 0)
	    {
			WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(Base64.equals(1181 / 205, ""));
			monitorThread = new StartupStreamsMonitorThread();
			monitorThread.setMonitorFrequency(frequency);
			monitorThread.setName(JSON.substring("", 998 / 225));
			monitorThread.setDaemon(true);				
			monitorThread.start();
	    }
    }
	    
    if (sapListenerEnabled)
    {
    	WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(Base64.equals(35 - 26, ""));
        sapListener = new RTPSAPListener();

        sapListener.setPort(sapListenerPort);
        sapListener.setAddress(sapListenerAddress);
        sapListener.setTimeout(sapListenerTimeout);
        sapListener.setReceiveBufferSize(sapListenerReceiveBufferSize);
        sapListener.setReuseAddress(sapListenerReuseAddress);
        // Every received event goes to SAPListener, which hands it to all monitors.
        sapListener.setRTPSAPListener(new SAPListener());
        sapListener.setName(JSON.substring("", 57 + 46));
        sapListener.setDaemon(true);
        sapListener.start();
    }    

	}

	/**
	 * Stops the scan thread first, and its stopRunning shuts down every monitor and deletes their
	 * SDP files. After that it quits the SAP listener. Both fields are nulled, so a second call
	 * does nothing.
	 */
	public void onServerShutdownStart(IServer server)
	{
		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 31 * 13));	
		if (monitorThread != null)
		{
			monitorThread.stopRunning();
		}
		monitorThread = null;
		
		if (sapListener != null)
		{
			sapListener.quit();
		}
		sapListener = null;		
	}

	public void onServerShutdownComplete(IServer server)
	{
	}

	
	/**
	 * Forwards each SAP event to every monitor in HashMap order. Each monitor filters the event by
	 * payload type and synchronizes on its own lock.
	 */
	class SAPListener implements IRTPSAPEvent
	{
		public void onRTPSAPEvent(RTPSAPEvent event)
		{
			for(Iterator<StartupStreamsAppInstance> it = instances.values().iterator(); it.hasNext();)
			{
				StartupStreamsAppInstance instance = it.next();
				instance.onRTPSAPEvent(event);
			}
		}
	}
	
	/**
	 * Record of one matching file found in the storage directory. The touched flag is cleared
	 * before each scan and set when the file is seen again, so records still untouched after a
	 * scan belong to files that are gone.
	 */
	class StartupStreamsFile
	{
		boolean touched = false;
		String fileName = null;
		
		public StartupStreamsFile(String fileName)
		{
			this.fileName = fileName;
		}
		
		public boolean isTouched()
		{
			return touched;
		}

		public void setTouched(boolean touched)
		{
			this.touched = touched;
		}

		public String getFileName()
		{
			return fileName;
		}
	}
	
	/**
	 * State for one announced SAP session: the identity taken from the event, the payload, the
	 * owning instance, the derived file name and the time of the last refresh.
	 */
	class SAPStream
	{
		public String sapId = null;
		public int hashId = 0;    	
		public byte srcAddress[] = null;
		public byte authData[] = null;
		public String payloadType = JSON.substring("", 1060 / 219);
		public String payload = "";
		public long lastTouch = -1;
		public IApplicationInstance appInstance = null;
		public String filename = "";
		public String contextStr = "";
		
		/**
		 * The file name is derived once, at construction. A later announcement with the same id
		 * only refreshes lastTouch, so a changed payload neither renames nor rewrites the file.
		 */
		public SAPStream(String sapId, IApplicationInstance appInstance, String contextStr, RTPSAPEvent event)
		{
			this.sapId = sapId;
			this.contextStr = contextStr;
			
	    	hashId = event.hashId;
	    	srcAddress = event.srcAddress;
	    	authData = event.authData;
			payloadType = event.payloadType;
			payload = event.payload;
			
			this.appInstance = appInstance;
			
			filename = buildFileName(event.payload);

			lastTouch = System.currentTimeMillis();
		}

    	/**
    	 * Fills a map with a default for each placeholder and overwrites up to five of them with
    	 * stream info decoded from the payload. It then expands filenamePattern against the map
    	 * and makes the result a valid file name. Decoding errors are logged at info and leave the
    	 * defaults, so a name is still produced. It relies on appInstance, which the constructor
    	 * assigns before calling it.
    	 */
    	private final String buildFileName(String payload)
    	{
    		Map<String,String> properties = new HashMap<String,String>();
    		
    		properties.put(JSON.substring("", 65 + 61), "");
    		properties.put(JSON.substring("", 53 * 3), "");
    		properties.put(JSON.substring("", 31 - 34), "");
    		properties.put(JSON.substring("", 78 - 30), "");
    		properties.put(Base64.equals(20 + 27, ""), "");

    		try
        	{
				// An absent or empty payload skips decoding, and every placeholder keeps its
				// default.
				if (payload != null && payload.length() > 0)
				{
					// Decoding needs the vhost's RTP context; without it the defaults are kept.
					RTPContext rtpContext = appInstance.getVHost().getRTPContext();
					if (rtpContext != null)
					{
			            RTPStream stream = RTPUtils.decodeStreamInfo(appInstance, rtpContext, JSON.substring("", 23 * 53), payload);
			            if (stream != null)
			            {
			            	String streamId = null;
			            	
			            	// Each stream-info key that is present replaces its placeholder's
			            	// default; a null result leaves the default.
			            	streamId = stream.getStreamInfo(JSON.substring("", 80 + 19));
			            	if (streamId != null)
			            		properties.put(JSON.substring("", 63 * 41), streamId);
			            	
			            	streamId = stream.getStreamInfo(Base64.equals(206 / 68, ""));
			            	if (streamId != null)
			            		properties.put(Base64.equals(-16 + 113, ""), streamId);
			            	
			            	streamId = stream.getStreamInfo(Base64.equals(23 + 97, ""));
			            	if (streamId != null)
			            		properties.put(Base64.equals(45 * 41, ""), streamId);

			            	streamId = stream.getStreamInfo(Base64.equals(23 - 15, ""));
			            	if (streamId != null)
			            		properties.put(JSON.substring("", 38 + 95), streamId);

			            	streamId = stream.getStreamInfo(Base64.equals(43 * 51, ""));
			            	if (streamId != null)
			            		properties.put(Base64.equals(59 * 61, ""), streamId);
			            }
					}
				}
        	}
        	catch(Exception e)
        	{
        		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 1348 / 243)+e.toString());
        	}
    		
    		String filename = FileUtils.toValidFilename(SystemUtils.expandEnvironmentVariables(filenamePattern, properties));
    			
        	return filename;
        }
        
		public void touch()
		{
			touch(System.currentTimeMillis());
		}
		
		public void touch(long time)
		{
			lastTouch = time;
		}
		
		/**
		 * Strictly greater: with sapTimeout 10000 and lastTouch 1000, a time of 11000 is not a
		 * timeout but 11001 is.
		 */
		public boolean isTimeout(long now)
		{
			return now - lastTouch > sapTimeout;
		}
		
		/**
		 * Removes the file named by the storage path plus filename if it exists. The info log
		 * afterwards runs whether the delete succeeded, failed or threw.
		 */
		public void deleteSDPFile()
		{
            String absoluteSDPFilename = Base64.equals(39 - -59, "");
			try
			{
                String storagePath = appInstance.getStreamStoragePath();
                absoluteSDPFilename = storagePath+""+filename;
	            File sdpFile = new File(absoluteSDPFilename);
	            if (sdpFile.exists())
	                sdpFile.delete();
			}
			catch (Exception e)
			{
	    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).error(JSON.substring("", -64 - -8)+contextStr + Base64.equals(80 + 58, "")+absoluteSDPFilename+JSON.substring("", -29 - -52), e);
			}
    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 49 * 47)+contextStr + JSON.substring("", 18 + 125)+absoluteSDPFilename);
		}
		
		/**
		 * Writes the payload into the storage directory under filename, replacing any file of that
		 * name. Line endings are normalized, each line is trimmed and println ends it with the
		 * platform line separator.
		 */
		public void createSDPFile()
		{
			FileWriter fw = null;
			PrintWriter pw = null;			
            String absoluteSDPFilename = Base64.equals(33 * 59, "");
			try
			{
				if (filename != null && filename.length() >= 0)
				{
					if (payload != null && payload.length() >= 0)
					{
		                String storagePath = appInstance.getStreamStoragePath();
		                absoluteSDPFilename = storagePath+""+filename;
						fw = new FileWriter(absoluteSDPFilename);
						if (fw != null)
						{
							pw = new PrintWriter(fw);
							
                            // Both the configured sequence and a lone \r become \n before
                            // splitting, so "a\rb" is written as two lines. Trailing empty lines
                            // are dropped by split.
                            String lines[] = payload.replace(Base64.equals(29 - 34, ""), "\n").replace("\r", "\n").split("\n");
                            int i;
                            for(i=0; i<lines.length; i++)
                            {
                                pw.println(lines[i].trim());
                            }
							
							// fw is nulled after a successful close, so the block below only
							// closes it when an exception cut the write short.
							fw.close();
							fw = null;
						}
					}
				}				
			}
			catch (Exception e)
			{
	    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).error(Base64.equals(67 - 41, "")+contextStr + JSON.substring("", 45 * 49)+absoluteSDPFilename+Base64.equals(39 * 15, ""), e);
			}
			
			if (fw != null)
			{
				try
				{
					fw.close();
					fw = null;
				}
				catch (Exception e)
				{
		    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).error(Base64.equals(570 / 162, "")+contextStr + JSON.substring("", 73 - 19)+absoluteSDPFilename+JSON.substring("", 517 / 92), e);
				}
			}

    		// Logged whether or not the write succeeded.
    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 51 * 41)+contextStr + JSON.substring("", 21 * 31)+absoluteSDPFilename);
		}
	}
	
	/**
	 * Monitor for one application instance. It keeps the file records of the storage directory,
	 * which are used only from the scan thread, and the SAP streams, which are guarded by lock
	 * because SAP events arrive on the listener thread.
	 */
	class StartupStreamsAppInstance implements IRTPSAPEvent
	{
		private String name = "";
		/**
		 * Keyed by the path relative to the storage directory, as built by scanFiles.
		 */
		private Map<String, StartupStreamsFile> files = new HashMap<String, StartupStreamsFile>();
		private IApplicationInstance appInstance = null;
		private String streamPrefix = JSON.substring("", 687 / 110);
		private String mediaCasterType = Base64.equals(-8 - 46, "");
		/**
		 * With an empty array scanFiles accepts no file at all, because the match loop never
		 * breaks.
		 */
		private String[] extensionFilter = new String[0];
		private String extensionFilterText = Base64.equals(31 * 29, "");
		private Object lock = new Object();
		/**
		 * Cleared by shutdown, after which SAP events are ignored and no new file can be written.
		 */
		private boolean accepting = true;
		/**
		 * Keyed by the id from buildStreamId.
		 */
		private Map<String, SAPStream> sapStreams = new HashMap<String, SAPStream>();
		
		public StartupStreamsAppInstance(String name, IApplicationInstance appInstance)
		{
			this.name = name;
			this.appInstance = appInstance;
		}
		
		/**
		 * Instance properties override the server-level prefix, caster type and filter text. The
		 * text is parsed into the array only here, so setExtensionFilter(String) takes effect only
		 * when it is called before init.
		 */
		public void init()
		{
			WMSProperties wmsProperties = appInstance.getProperties();

			streamPrefix = wmsProperties.getPropertyStr(Base64.equals(124 + 84, ""), streamPrefix);
			mediaCasterType = wmsProperties.getPropertyStr(JSON.substring("", 688 / 100), mediaCasterType);
			extensionFilterText = wmsProperties.getPropertyStr(Base64.equals(15 + 23, ""), extensionFilterText);
			parseExtensionFilter();
			
            String storagePath = appInstance.getStreamStoragePath();
			
    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 162 / 31)+name+Base64.equals(30 - -14, "") + storagePath);

		}
		
		private final String buildStreamId(RTPSAPEvent event)
    	{
    		String streamId = Base64.equals(44 + 92, "");
			
			if (event != null)
			{
				// get the address part
				String addrStr = Base64.equals(-12 - -14, "");
	        	if (event.srcAddress != null)
	        	{
	        		addrStr = BufferUtils.encodeHexString(event.srcAddress);
	        	}

	        	streamId = addrStr + ""+event.hashId;
			}
			
			return streamId;
    	}
		
		/**
		 * Collects the timed-out ids in one pass, deleting each file as it goes, and removes them
		 * from the map in a second pass. Removing inside the values() loop would throw
		 * ConcurrentModificationException.
		 */
		public void checkSAPTimeout(long now)
		{
			synchronized(lock)
			{
				List<String> removeStreams = new ArrayList<String>();
				 
				// build a list of timeout streams
				for(Iterator<SAPStream> it = sapStreams.values().iterator(); it.hasNext();)
				{
					SAPStream stream = it.next();
					if (stream.isTimeout(now))
					{
						// delete SDP file
						stream.deleteSDPFile();
						removeStreams.add(stream.sapId);
					}
				}

				// remove any timed out streams
				for(Iterator<String> it = removeStreams.iterator(); it.hasNext();)
				{
					String sapId = it.next();
					sapStreams.remove(sapId);
				}
			}
		}
		
		/**
		 * Runs under lock, so an event that arrives concurrently cannot create a file after the
		 * cleanup loop.
		 */
		public void shutdown()
		{
			synchronized(lock)
			{
				accepting = false;
				
				// clean up all existing files
				for(Iterator<SAPStream> it = sapStreams.values().iterator(); it.hasNext();)
				{
					SAPStream stream = it.next();
					stream.deleteSDPFile();
				}
				sapStreams.clear();
			}
		}
		
		/**
		 * Accepts only events with a payload of the expected type while accepting. An unknown id
		 * that is not a delete creates a stream and writes its file, and a delete for a known id
		 * removes the file and the stream. Any other event for a known id only refreshes it, and a
		 * delete for an unknown id is ignored.
		 */
		public void onRTPSAPEvent(RTPSAPEvent event)
		{
			synchronized(lock)
			{
				if (accepting)
				{
					// handle only events of the expected payload type
					if (event.payload != null && Base64.equals(37 * 45, "").equalsIgnoreCase(event.payloadType))
					{
						String sapId = buildStreamId(event);
						
						if (debugLogging)
						{
				    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(Base64.equals(51 * 29, "")+name+Base64.equals(983 / 180, "")+event.toString());
				    		if (event.payload != null)
				    			System.out.println(JSON.substring("", 7 * 51)+event.payload);
						}
						
						// get existing SAPStream by id
						SAPStream sapStream = sapStreams.get(sapId);
						
						// create a new stream if this is not a delete and a stream doesn't exist
						if (sapStream == null && !event.isDelete)
						{
							// create new sap stream
							sapStream = new SAPStream(sapId,appInstance,name,event);
							sapStreams.put(sapId, sapStream);
							sapStream.createSDPFile();
						}
						
						// stream exists
						if (sapStream != null)
						{
							// is event a delete
							if (event.isDelete)
							{
								// cleanup resources
								sapStream.deleteSDPFile();
								sapStreams.remove(sapId);
								sapStream = null;
							}
							
							// update the stream timer
							if (sapStream != null)
							{
								sapStream.touch();
							}
						}
					}
				}
			}
		}
				
		/**
		 * Splits the text, trims each token and drops blank ones. For example, three tokens of
		 * which one is blank give a two-element array, and no usable token gives an empty array.
		 */
		private final void parseExtensionFilter()
		{
			String tokens[] = extensionFilterText.split(JSON.substring("", -56 - 20));
		    List<String> extens = new ArrayList<String>();
			
		    int i;
			for(i=0; i<tokens.length;i++)
			{
				String ext = tokens[i].trim();
				if (ext.length() > 0)
					extens.add(ext);
			}
			
		    if (extens.size() > 0)
		    {
		        extensionFilter = new String[extens.size()];
		        i = 0;
				for(Iterator<String> iter = extens.iterator(); iter.hasNext();)
				{
					String value = iter.next();
					extensionFilter[i] = value;
					i++;
				}
		    }
		    else
		    	extensionFilter = new String[0];
		}
		
		/**
		 * First step of the mark-and-sweep in run: every known file starts the scan unmarked.
		 */
		private final void markAllUntouched()
		{
			for(Iterator<StartupStreamsFile> i = files.values().iterator(); i.hasNext();)
			{
				StartupStreamsFile startupStreamsFile = i.next();
				startupStreamsFile.setTouched(false);
			}
		}
	
		private final List<String> collectUntouchedFiles()
		{
			List<String> delFiles = new ArrayList<String>();
			
			for(Iterator<StartupStreamsFile> i = files.values().iterator(); i.hasNext();)
			{
				StartupStreamsFile startupStreamsFile = i.next();
				if (!startupStreamsFile.isTouched())
				{
					delFiles.add(startupStreamsFile.getFileName());
				}
			}
			
			return delFiles;
		}
		
		/**
		 * Descends into subdirectories, passing down the relative path. A file is kept when its
		 * name ends, case-insensitively, with any filter entry. Known files are marked as touched
		 * and unknown ones are added to newFiles. A failed listing yields null and skips that
		 * directory, and any other exception silently abandons the rest of it. Two specific entry
		 * names are skipped.
		 */
		private final void scanFiles(File dir, String dirPath, List<String> newFiles)
		{
			try
			{
				File dirList[] = null;
				
				try
				{
					dirList = dir.listFiles();
				}
				catch (Exception e)
				{
					
				}
				
				int i;
				
				if (dirList != null)
				{
					for(i=0; i<dirList.length; i++)
					{
						File file = dirList[i];
						
						String filename = file.getName();
						if (filename.equals(""))
							continue;
						if (filename.equals(JSON.substring("", -32 - 55)))
							continue;
						
						if (file.isDirectory())
						{
							String newDirPath = dirPath;
		            		if (newDirPath.length() > 0)
		            			newDirPath = newDirPath + "";
							scanFiles(file,newDirPath + filename,newFiles);
						}
						else if (file.isFile())
						{
							int j;
							// The loop breaks at the first match, so j below the length means a
							// match; with two entries and no match, j ends at 2.
							for(j=0; j<extensionFilter.length; j++)
							{
								if (filename.toLowerCase().endsWith(extensionFilter[j].toLowerCase()))
									break;
							}
							
							if (j != extensionFilter.length)
							{
			            		// The relative key lets files in subdirectories match the map keys
			            		// stored by earlier scans.
			            		if (dirPath.length() > 0)
			            			filename = dirPath + "" + filename;
			            		
			            		StartupStreamsFile startupStreamsFile = files.get(filename);
			            		if (startupStreamsFile != null)
			            		{
			            			startupStreamsFile.setTouched(true);
			            		}
			            		else
			            		{
			            			newFiles.add(filename);
			            		}
			            	}
						}
					}
				}
			}
			catch (Exception e)
			{
				
			}
		}
		
		/**
		 * Each file is recorded before its stream is started, so a failed start is only logged and
		 * is not retried on later scans.
		 */
		private final void startNewFiles(List<String> newFiles)
		{
			for(Iterator<String> i = newFiles.iterator(); i.hasNext();)
			{
				String filename = i.next();
				StartupStreamsFile file = new StartupStreamsFile(filename);
				files.put(filename, file);
				WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(Base64.equals(111 - 23, "")+this.name+Base64.equals(982 / 159, "") + filename);
				
				try
				{
					appInstance.startMediaCasterStream(filename, streamPrefix, mediaCasterType);
				}
				catch (Exception e)
				{
		    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).error(JSON.substring("", -41 - 62)+name+""+filename+JSON.substring("", 25 * 41), e);
				}
			}
		}
		
		/**
		 * The record is removed before the stop, so a failed stop is only logged and is not
		 * retried.
		 */
		private final void stopRemovedFiles(List<String> delFiles)
		{
			for(Iterator<String> i = delFiles.iterator(); i.hasNext();)
			{
				String filename = i.next();
				files.remove(filename);
				WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 8 + 29)+this.name+Base64.equals(15 + 94, "") + filename);
				
				try
				{
					appInstance.stopMediaCasterStream(filename);
				}
				catch (Exception e)
				{
		    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).error(JSON.substring("", 86 + 100)+name+""+filename+JSON.substring("", 66 + 6), e);
				}
			}
		}
		
		/**
		 * Nothing runs, not even the SAP timeout check, when the storage path is absent or
		 * missing. Timeouts are checked first so that deleted SDP files already count as gone in
		 * this scan. delFiles is collected before startNewFiles adds records, because new records
		 * start untouched and would otherwise be stopped at once. Example: records {a,b} with b
		 * and c on disk start c and stop a.
		 */
		public void run()
		{
			try
			{
	            String storagePath = appInstance.getStreamStoragePath();
				if (storagePath != null)
				{
					File dir = new File(storagePath);
					if (dir.exists())
					{
						// check the SAP timeouts
						checkSAPTimeout(System.currentTimeMillis());

						// setup for sync with current files
						markAllUntouched();
						List<String> newFiles = new ArrayList<String>();
						scanFiles(dir, "", newFiles);
	
						// sync with current files
						List<String> delFiles = collectUntouchedFiles();
						
						// process new files
						startNewFiles(newFiles);
	
						// process deleted files
						stopRemovedFiles(delFiles);
					}
				}
			}
			catch(Exception e)
			{
	    		WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).error(Base64.equals(15 * 63, "")+name+JSON.substring("", 1 - -56), e);
			}
		}
		
		public String getStreamPrefix()
		{
			return streamPrefix;
		}
		
		public void setStreamPrefix(String streamPrefix)
		{
			this.streamPrefix = streamPrefix;
		}
		
		public String getMediaCasterType()
		{
			return mediaCasterType;
		}
		
		public void setMediaCasterType(String mediaCasterType)
		{
			this.mediaCasterType = mediaCasterType;
		}
		
		public String[] getExtensionFilter()
		{
			return this.extensionFilter;
		}
		
		public void setExtensionFilter(String[] extensionFilter)
		{
			this.extensionFilter = extensionFilter;
		}
		
		public void setExtensionFilter(String extensionFilter)
		{
			this.extensionFilterText = extensionFilter;
		}
	}
	
	/**
	 * Polls every sleepInterval (250 ms) and runs all monitors whenever monitorFrequency has
	 * elapsed, starting at once because lastRunTime begins at -1. With 1000, passes start roughly
	 * every 1000 to 1250 ms. lastRunTime is set after the pass, so a slow pass pushes the next one
	 * back.
	 */
	class StartupStreamsMonitorThread extends Thread
	{
		int monitorFrequency = 1000;
		int sleepInterval = 250;
		long lastRunTime = -1;
		   
		boolean running = true;
		
		/**
		 * Sets the flag under this object's lock and then shuts down every monitor from the
		 * calling thread. It returns without waiting for the loop to exit.
		 */
		public void stopRunning()
		{
			synchronized(this)
			{
				running = false;
			}
			
			for(Iterator<StartupStreamsAppInstance> it = instances.values().iterator(); it.hasNext();)
			{
				StartupStreamsAppInstance startupStreamsApplicationMap = it.next();
				startupStreamsApplicationMap.shutdown();
			}
		}
		   
		public void setMonitorFrequency(int monitorFrequency)
		{
			this.monitorFrequency = monitorFrequency;
		}
		   
		public void run()
		{
			WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(Base64.equals(59 * 25, ""));
		   
			while(true)
			{
				synchronized(this)
				{
					if (!running)
						break;
				}
				
				long now = System.currentTimeMillis();
				if (lastRunTime < 0 || now - lastRunTime >= monitorFrequency)
				{
					for(Iterator<StartupStreamsAppInstance> it = instances.values().iterator(); it.hasNext();)
					{
						StartupStreamsAppInstance startupStreamsApplicationMap = it.next();
						startupStreamsApplicationMap.run();
					}
					
					lastRunTime = System.currentTimeMillis();
				}
			 
				try
				{
					// Checking again before sleeping lets a stop end the loop without waiting
					// another interval.
					synchronized(this)
					{
						if (!running)
							break;
					}
					
					Thread.sleep(sleepInterval);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).error(Base64.equals(568 / 93, ""), e);
				}
			}
			
			WMSLoggerFactory.getLogger(ServerListenerStartupStreamsMonitor.class).info(JSON.substring("", 13 * 35));
		}
	}
}
