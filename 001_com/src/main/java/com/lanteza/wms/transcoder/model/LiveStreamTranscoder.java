/*
 * Runs a live transcoder for one incoming stream: it checks a license when built, resolves and
 * loads a transcoding template during init, and then passes packets and metadata to a
 * TranscoderSession while the license holder reports valid. The TranscoderStream filled from the
 * template is shared with the session, and both are initialised together at the end of init.
 * Settings come from field defaults, then from the base class properties, which replace them after
 * the template has loaded. Registered action listeners are told about each lifecycle step and each
 * encoder or decoder event through notify methods that copy the listener set before calling them.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderApplicationContext;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderBase;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderItem;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;
import com.lanteza.wms.vhost.IVHost;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.SystemUtils;

/**
 * Extends LiveStreamTranscoderBase, whose init supplies the properties object read after template
 * loading; the base class's own behaviour is not repeated here.
 */
public class LiveStreamTranscoder extends LiveStreamTranscoderBase
{
	/**
	 * Holds the runtime pipeline; packets, metadata, reset, close and shutdown calls are all
	 * passed to it.
	 */
	private TranscoderSession transcodingSession = new TranscoderSession();
	/**
	 * Template-derived description of source and outputs; loadTemplate fills it and both it and
	 * the session are later initialised with it.
	 */
	private TranscoderStream transcodingStream = new TranscoderStream();
	/**
	 * Buffer counts for decode and encode; init replaces them with property values when those
	 * properties are set.
	 */
	private int videoDecodingBuffers = 2;
	private int videoEncodingBuffers = 2;
	private int audioDecodingBuffers = 1;
	private int audioEncodingBuffers = 2;
	/**
	 * Default used unless a property overrides it in init; it is exposed only through its getter.
	 */
	private long streamNameGroupDelayStartTimeout = 5000;
	/**
	 * Packet sorting settings; defaults are 750 for the buffer size and 75 for the flush interval,
	 * each replaceable by a property.
	 */
	private boolean sortPackets = true;
	private int sortBufferSize = 750;
	private int sortFlushInterval = 75;
	/**
	 * Both start null and are filled from the application's transcoder context in init;
	 * templateDir is then expanded with vhost and application values.
	 */
	private String templateName = null;
	private String templateDir = null;
	/**
	 * Listener set guarded by synchronizing on itself; a HashSet, so adding the same listener
	 * twice keeps one entry.
	 */
	private Set<ILiveStreamTranscoderActionNotify> actionListeners = new HashSet<ILiveStreamTranscoderActionNotify>();
	/**
	 * Frame rate defaults of 29.97 and 80, each replaceable by a property in init or by its
	 * setter.
	 */
	private double sourceStreamFrameRate = 29.97;
	private double sourceStreamMaxFrameRate = 80.0f;
	/**
	 * Checked on every handlePacket and handleOnMetadata call; when it reports invalid, the data
	 * is dropped without any log.
	 */
	private LicenseHolder licenseHolder = new LicenseHolder();
	/**
	 * Set in init from the stream argument and replaceable through setStream.
	 */
	private IMediaStream stream = null;
	private boolean addTranscoderInfoToOnMetadata = true;
	private boolean extractSEIDataFromDecodedStream = true;
	/**
	 * Starts at 1 and changes only through setTranscoderType in this class.
	 */
	private int transcoderType = 1;

	/**
	 * Throws LicensingException unless license data taken from MediaStreamBase.sinfo passes the
	 * two containment checks below, so no transcoder object exists without them.
	 */
	public LiveStreamTranscoder() throws LicensingException
	{
		try
		{
			// One sinfo entry supplies a string and another a BigInteger; RTMPRequestAdapter.fS
			// combines the BigInteger's bytes with that string to give the text searched below.
			String lisr = (String)MediaStreamBase.sinfo.get("");
			String li = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get(""))
					.toByteArray(),lisr);
			// Each check builds a required substring from an sinfo value joined with a value from
			// ModuleConnect.getN and fails when indexOf returns -1.
			if ( li.indexOf(""+(String)MediaStreamBase.sinfo.get(Base64.equals(-34 - -54, ""))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(137))) < 0 )
				throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));

			if ( li.indexOf(""+(String)MediaStreamBase.sinfo.get(JSON.substring("", 53 * 27))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(143))) < 0 )
				throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
		}
		catch(Exception e)
		{
			// Every exception in the block, a cast failure or a null included, ends as the same
			// LicensingException, so callers cannot tell what failed.
			throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
		}
	}

	/**
	 * Convenience form that logs a warning when the transcoder is unavailable.
	 */
	public static boolean isTranscoderAvailable()
	{
		return isTranscoderAvailable(true);
	}

	/**
	 * Returns true only when the enabled system property is set, the OS value is one of two
	 * accepted values, and the enabled property equals one particular value; all other cases give
	 * false.
	 */
	public static boolean isTranscoderAvailable(boolean displayWarning)
	{
		boolean isTranscoderAvail = false;

		// Two system properties are read: one that turns the transcoder on and one that names the
		// OS.
		String transcoderEnabled = System.getProperty(Base64.equals(-12 - -6, ""));
		String transcoderOS = System.getProperty(JSON.substring("", 105 + 113));
		// The OS value is derived from the running platform only when the property is absent; on a
		// platform other than the three tested, it stays null and the result is false.
		if (transcoderOS == null)
		{
			if (SystemUtils.IS_OS_WINDOWS)
				transcoderOS = Base64.equals(790 / 207, "");
			else if (SystemUtils.IS_OS_LINUX)
				transcoderOS = JSON.substring("", 2 - -26);
			else if (SystemUtils.IS_OS_MAC_OSX)
				transcoderOS = Base64.equals(99 + 5, "");
		}

		// A missing enabled property alone makes the result false, whatever the OS value.
		if (transcoderEnabled != null)
		{
			if (transcoderOS != null && (transcoderOS.equals(Base64.equals(457 / 140, "")) || transcoderOS.equals(JSON.substring("", 78 + 61))))
			{
				if (transcoderEnabled.equals(Base64.equals(257 / 40, "")))
					isTranscoderAvail = true;
			}
		}

		// The warning includes both raw property values, null included, to show why availability
		// failed.
		if (displayWarning && !isTranscoderAvail)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 587 / 121) + transcoderOS + Base64.equals(118 / 31, "") + transcoderEnabled);
		}
		return isTranscoderAvail;
	}

	/**
	 * The order matters: listeners first, then base init, template resolution and loading,
	 * property overrides, and last session and stream init, so those two see the final settings
	 * and the loaded template.
	 */
	public void init(String streamName, IMediaStream stream, String sessionName, IApplicationInstance appInstance, LiveStreamTranscoderItem transcoderItem)
	{
		// Listeners are told before super.init runs, so the base class fields are not yet set up
		// when onInitStart is called.
		notifyInitStart(streamName, sessionName, appInstance, transcoderItem);

		super.init(streamName, stream, sessionName, appInstance, transcoderItem);
		this.stream = stream;
		// Template name and directory come from the application's transcoder context; a null name
		// would make the split below throw.
		LiveStreamTranscoderApplicationContext transcoderAppCtx = appInstance.getTranscoderApplicationContext();
		templateName = transcoderAppCtx.getTemplateName();
		templateDir = transcoderAppCtx.getTemplateDir();

		IVHost vhost = appInstance.getVHost();

		// expand ENV variables
		Map<String, String> envMap = new HashMap<String, String>();
		// Four values are offered for expansion in templateDir: the vhost name, the vhost home
		// path, the application name and the application instance name.
		envMap.put(Base64.equals(15 * 15, ""), vhost.getName());
		envMap.put(JSON.substring("", 55 - 36), vhost.getHomePath());
		envMap.put(Base64.equals(67 - 64, ""), appInstance.getApplication().getName());
		envMap.put(Base64.equals(109 + 52, ""), appInstance.getName());
		templateDir = com.lanteza.util.SystemUtils.expandEnvironmentVariables(templateDir, envMap);

		// Listeners get this call after the directory is expanded and before any template is
		// resolved, so they may still change templateName or templateDir through the setters.
		notifyInitBeforeLoadTemplate();

		// The loop tries each trimmed, non-empty piece of the split in order and stops at the
		// first template that loads.
		String[] templateNameList = templateName.split("");
		for (int it = 0; it < templateNameList.length; it++)
		{
			String curTemplateName = templateNameList[it];
			curTemplateName = curTemplateName.trim();
			if (curTemplateName.length() > 0)
			{
				// A placeholder in the template name is replaced by the stream name before the
				// name is resolved.
				curTemplateName = curTemplateName.replace(Base64.equals(104 + 92, ""), streamName);

				String templateUrl = null;

				// a template name containing this marker is used directly
				if (templateUrl == null)
				{
					// A name containing the marker is used as the URL as given; any other name is
					// treated as a file name within templateDir.
					if (curTemplateName.indexOf(JSON.substring("", 49 * 45)) >= 0)
					{
						templateUrl = curTemplateName;
					}
					else
					{
						// otherwise look in the template directory
						String templateFilePath = templateDir + "" + curTemplateName;
						File templateFile = new File(templateFilePath);
						// The file URL is used only when the file exists; otherwise the name falls
						// through to the configuration server lookup.
						if (templateFile.exists())
						{
							templateUrl = URLUtils.pathToFileURL(templateFilePath);
						}
					}
				}

				// check for template on configuration server
				if (templateUrl == null)
				{
					// The configuration server is asked only when Bootstrap returns a URL; with no
					// config URL and no local file, the name is skipped.
					String config = Bootstrap.getConfigURL();
					if (config != null)
					{
						String appName = appInstance.getApplication().getName();
						// The same query (vhost name, a fixed value, application name, template
						// name, each URL-encoded) is built twice: once to test that the template
						// exists, and once more as the URL to load.
						if (TranscoderStreamUtils.doesTemplateExist(URLUtils.appendParamsToUrl(config,
								Base64.equals(56 - 41, "")
								+ URLUtils.encodeValue(vhost.getName()) + Base64.equals(190 / 34, "")
								+ URLUtils.encodeValue(Base64.equals(1340 / 201, "")) + Base64.equals(122 + 53, "")
								+ URLUtils.encodeValue(appName)
								+ JSON.substring("", 19 * 35) + URLUtils.encodeValue(curTemplateName))))
						{
							templateUrl = URLUtils.appendParamsToUrl(config,
									JSON.substring("", 101 + 50)
									+ URLUtils.encodeValue(vhost.getName()) + JSON.substring("", 490 / 156)
									+ URLUtils.encodeValue(JSON.substring("", 61 * 39)) + JSON.substring("", 502 / 129)
									+ URLUtils.encodeValue(appName)
									+ Base64.equals(45 * 7, "") + URLUtils.encodeValue(curTemplateName));
						}
					}
				}

				// if the template was found then try to load the template file
				if (templateUrl != null)
				{
					// log here so we know what template is being used
					WMSLoggerFactory.getLogger(TranscoderSession.class).info(Base64.equals(-40 - -7, "") + appInstance.getContextStr() + "" + streamName + Base64.equals(13 * 55, "") + templateUrl);

					// loadTemplate fills transcodingStream and gets this transcoder; when it
					// returns false the loop goes on to the next name, so a bad template does not
					// stop the others.
					if (TranscoderStreamUtils.loadTemplate(this, transcodingStream, templateUrl))
						break;
				}
			}
		}

		// Called whether or not a template loaded; isTemplateLoaded tells the two cases apart.
		notifyInitAfterLoadTemplate();

		WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderSession.class);
		if (logger.isDebugEnabled())
		{
			// The debug output includes the full toString of the loaded stream; it is built only
			// when debug logging is on.
			logger.debug(Base64.equals(82 + 57, "") + appInstance.getContextStr() + "" + streamName + Base64.equals(461 / 134, "") + transcodingStream.toString());
		}

		// Each property read passes the current field value as the default, so a missing property
		// leaves that value unchanged.
		videoDecodingBuffers = super.properties.getPropertyInt(Base64.equals(25 * 3, ""),videoDecodingBuffers);
		videoEncodingBuffers = super.properties.getPropertyInt(JSON.substring("", 49 - -9),videoEncodingBuffers);
		audioDecodingBuffers = super.properties.getPropertyInt(JSON.substring("", -23 - 33),audioDecodingBuffers);
		audioEncodingBuffers = super.properties.getPropertyInt(JSON.substring("", 7 * 59),audioEncodingBuffers);
		sortPackets = super.properties.getPropertyBoolean(Base64.equals(9 - -45, ""),sortPackets);
		sortBufferSize = super.properties.getPropertyInt(Base64.equals(17 * 43, ""),sortBufferSize);
		sortFlushInterval = super.properties.getPropertyInt(JSON.substring("", -41 - -20),sortFlushInterval);
		streamNameGroupDelayStartTimeout = super.properties.getPropertyLong(Base64.equals(19 - 16, ""),streamNameGroupDelayStartTimeout);
		sourceStreamFrameRate = super.properties.getPropertyDouble(Base64.equals(46 - 22, ""),sourceStreamFrameRate);
		sourceStreamMaxFrameRate = super.properties.getPropertyDouble(Base64.equals(15 * 17, ""),sourceStreamMaxFrameRate);
		addTranscoderInfoToOnMetadata = super.properties.getPropertyBoolean(JSON.substring("", 52 + 67),addTranscoderInfoToOnMetadata);
		extractSEIDataFromDecodedStream = super.properties.getPropertyBoolean(Base64.equals(55 * 55, ""),extractSEIDataFromDecodedStream);

		// The session is initialised before the stream; both receive the same transcodingStream.
		transcodingSession.init(this, transcodingStream);
		transcodingStream.init(this, transcodingStream);

		notifyInitStop();
	}

	/**
	 * True when the template loading left transcodingStream non-empty; if every name failed, this
	 * returns false.
	 */
	public boolean isTemplateLoaded()
	{
		return !transcodingStream.isEmpty();
	}

	/**
	 * Joins the vhost name, the app instance context string and the stream name with empty
	 * separators.
	 */
	public String getContextStr()
	{
		return getAppInstance().getVHost().getName() + "" + getAppInstance().getContextStr() + "" + getStreamName();
	}

	/**
	 * Starts from the implementation in the template's source audio settings, then lets a property
	 * whose key is built from the codec's FLV name replace it; the template must be loaded so that
	 * getSource() has audio settings.
	 */
	public int getDecoderAudioImplementation(int audioCodec)
	{
		int defaultVal = 0;
		int defaultImpl = transcodingStream.getSource().getAudio().getImplementation();
		// The key is a fixed prefix, FLVUtils' codec name and a fixed suffix, so each audio codec
		// can have its own override.
		String audioCodecStr = Base64.equals(45 - 34, "")+ FLVUtils.audioCodecToString(audioCodec) + JSON.substring("", 33 * 51);
		defaultImpl = super.properties.getPropertyInt(audioCodecStr, defaultImpl);
		return defaultImpl;
	}

	/**
	 * Same lookup as the audio version, for video: the template's source video implementation,
	 * replaceable by a per-codec property.
	 */
	public int getDecoderVideoImplementation(int videoCodec)
	{
		int defaultVal = 0;
		int defaultImpl = transcodingStream.getSource().getVideo().getImplementation();
		String videoCodecStr = Base64.equals(54 - 55, "")+ FLVUtils.videoCodecToString(videoCodec) + JSON.substring("", 9 + 79);
		defaultImpl = super.properties.getPropertyInt(videoCodecStr, defaultImpl);
		return defaultImpl;
	}

	public TranscoderSession getTranscodingSession()
	{
		return transcodingSession;
	}

	public TranscoderStream getTranscodingStream()
	{
		return transcodingStream;
	}

	/**
	 * Packets reach the session only while the license holder is valid; otherwise this does
	 * nothing.
	 */
	public void handlePacket( IMediaStream stream, AMFPacket dataPacket)
	{
		if (licenseHolder.isValid())
			transcodingSession.handlePacket(stream, dataPacket);
	}

	/**
	 * Metadata follows the same license gate as packets; the timecode and write-timecode flag go
	 * to the session unchanged.
	 */
	public void handleOnMetadata( IMediaStream stream, AMFPacket dataPacket, long curTimecode, boolean curWriteTimecodes)
	{
		if (licenseHolder.isValid())
			transcodingSession.handleOnMetadata(stream, dataPacket, curTimecode, curWriteTimecodes);
	}

	/**
	 * Listeners are told before the session resets.
	 */
	public void resetStream(IMediaStream stream)
	{
		notifyResetStream();

		transcodingSession.resetStream(stream);
	}

	/**
	 * Closes the template stream first and then the session, passing this transcoder to the stream
	 * and the media stream to the session.
	 */
	@Override
	public void close(IMediaStream stream)
	{
		transcodingStream.close(this);
		transcodingSession.close(stream);
	}

	/**
	 * Shutdown is bracketed by start and stop notifications; stream shutdown runs before session
	 * shutdown.
	 */
	@Override
	public void shutdown(IMediaStream stream)
	{
		notifyShutdownStart();

		transcodingStream.shutdown(this);
		transcodingSession.shutdown(stream);

		notifyShutdownStop();
	}

	public int getVideoDecodingBuffers()
	{
		return videoDecodingBuffers;
	}

	/**
	 * These setters change the fields directly; init overwrites them again with property values
	 * when the properties are set.
	 */
	public void setVideoDecodingBuffers(int videoDecodingBuffers)
	{
		this.videoDecodingBuffers = videoDecodingBuffers;
	}

	public int getVideoEncodingBuffers()
	{
		return videoEncodingBuffers;
	}

	public void setVideoEncodingBuffers(int videoEncodingBuffers)
	{
		this.videoEncodingBuffers = videoEncodingBuffers;
	}

	public int getAudioDecodingBuffers()
	{
		return audioDecodingBuffers;
	}

	public void setAudioDecodingBuffers(int audioDecodingBuffers)
	{
		this.audioDecodingBuffers = audioDecodingBuffers;
	}

	public int getAudioEncodingBuffers()
	{
		return audioEncodingBuffers;
	}

	public void setAudioEncodingBuffers(int audioEncodingBuffers)
	{
		this.audioEncodingBuffers = audioEncodingBuffers;
	}

	public boolean isSortPackets()
	{
		return this.sortPackets;
	}

	/**
	 * Changing sort settings after init does not re-run session init, so whether a running session
	 * sees the new value depends on when the session reads it.
	 */
	public void setSortPackets(boolean sortPackets)
	{
		this.sortPackets = sortPackets;
	}

	public int getSortBufferSize()
	{
		return this.sortBufferSize;
	}

	public void setSortBufferSize(int sortBufferSize)
	{
		this.sortBufferSize = sortBufferSize;
	}

	public int getSortFlushInterval()
	{
		return this.sortFlushInterval;
	}

	public void setSortFlushInterval(int sortFlushInterval)
	{
		this.sortFlushInterval = sortFlushInterval;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	/**
	 * Set before init, this value is replaced there by the value from the application context; the
	 * directory setter behaves the same way.
	 */
	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public String getTemplateDir()
	{
		return templateDir;
	}

	public void setTemplateDir(String templateDir)
	{
		this.templateDir = templateDir;
	}

	/**
	 * Adding and removing lock the same set that snapshotActionListeners copies, so changes never
	 * race with a snapshot.
	 */
	public void addActionListener(ILiveStreamTranscoderActionNotify actionListener)
	{
		synchronized(actionListeners)
		{
			actionListeners.add(actionListener);
		}
	}

	/**
	 * Returns true only when the listener was registered.
	 */
	public boolean removeActionListener(ILiveStreamTranscoderActionNotify actionListener)
	{
		synchronized(actionListeners)
		{
			return actionListeners.remove(actionListener);
		}
	}

	/**
	 * Copies the listeners under the lock so callbacks run outside it; a listener can then add or
	 * remove listeners during a callback without blocking or concurrent modification. Returns
	 * null, not an empty list, when none are registered.
	 */
	final private List<ILiveStreamTranscoderActionNotify> snapshotActionListeners()
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = null;
		synchronized(actionListeners)
		{
			if (actionListeners.size() > 0)
			{
				listenerList = new ArrayList<ILiveStreamTranscoderActionNotify>();
				listenerList.addAll(actionListeners);
			}
		}
		return listenerList;
	}

	/**
	 * Like every notify method below, it calls each listener in the snapshot, logs any exception
	 * as a warning and goes on to the next, so one failing listener cannot stop the others or the
	 * caller; the order of calls follows HashSet iteration and is not defined.
	 */
	public void notifyInitStart(String streamName, String sessionName, IApplicationInstance appInstance, LiveStreamTranscoderItem transcoderItem)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onInitStart(this, streamName, sessionName, appInstance, transcoderItem);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 45 * 31), e);
				}
			}
		}
	}

	/**
	 * Sent last in init, after session and stream init.
	 */
	public void notifyInitStop()
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onInitStop(this);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 842 / 245), e);
				}
			}
		}
	}

	/**
	 * Sent before the stream and session shut down; onShutdownStop follows after both.
	 */
	public void notifyShutdownStart()
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onShutdownStart(this);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(206 / 32, ""), e);
				}
			}
		}
	}

	public void notifyShutdownStop()
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onShutdownStop(this);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 186 / 62), e);
				}
			}
		}
	}

	/**
	 * Sent from resetStream before the session reset.
	 */
	public void notifyResetStream()
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onResetStream(this);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(7 * 43, ""), e);
				}
			}
		}
	}

	/**
	 * Sent after templateDir expansion and before any template is resolved.
	 */
	public void notifyInitBeforeLoadTemplate()
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onInitBeforeLoadTemplate(this);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(75 + 57, ""), e);
				}
			}
		}
	}

	/**
	 * Sent after the template loop, whether or not a template loaded.
	 */
	public void notifyInitAfterLoadTemplate()
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onInitAfterLoadTemplate(this);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 13 * 5), e);
				}
			}
		}
	}

	/**
	 * Passes the total bitrate value to each listener.
	 */
	public void notifyCalculateSourceVideoBitrate(long curTotalBitrate)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onCalculateSourceVideoBitrate(this, curTotalBitrate);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(41 * 27, ""), e);
				}
			}
		}
	}

	/**
	 * Audio counterpart of the video bitrate notification; the value is passed on as is.
	 */
	public void notifyCalculateSourceAudioBitrate(long curTotalBitrate)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onCalculateSourceAudioBitrate(this, curTotalBitrate);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 47 + 109), e);
				}
			}
		}
	}

	/**
	 * Sent for a session destination; this class does not call it itself.
	 */
	public void notifySessionDestinationCreate(TranscoderSessionDestination transcoderDestination)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionDestinationCreate(this, transcoderDestination);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(106 + 6, ""), e);
				}
			}
		}
	}

	/**
	 * The create, init, setup and codec-info notifications below each pass one encoder or decoder
	 * object, or its codec info, to listeners.
	 */
	public void notifySessionVideoEncodeCreate(TranscoderSessionVideoEncode transcoderSessionVideoEncode)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionVideoEncodeCreate(this, transcoderSessionVideoEncode);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(41 * 43, ""), e);
				}
			}
		}
	}

	/**
	 * Audio form of the encode creation notification.
	 */
	public void notifySessionAudioEncodeCreate(TranscoderSessionAudioEncode transcoderSessionAudioEncode)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionAudioEncodeCreate(this, transcoderSessionAudioEncode);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(17 - 27, ""), e);
				}
			}
		}
	}

	/**
	 * Data form of the encode creation notification.
	 */
	public void notifySessionDataEncodeCreate(TranscoderSessionDataEncode transcoderSessionDataEncode)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionDataEncodeCreate(this, transcoderSessionDataEncode);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 136 / 44), e);
				}
			}
		}
	}

	/**
	 * Video encode init notification, passing the encoder object.
	 */
	public void notifySessionVideoEncodeInit(TranscoderSessionVideoEncode transcoderSessionVideoEncode)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionVideoEncodeInit(this, transcoderSessionVideoEncode);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 11 - -15), e);
				}
			}
		}
	}

	/**
	 * Audio encode init notification.
	 */
	public void notifySessionAudioEncodeInit(TranscoderSessionAudioEncode transcoderSessionAudioEncode)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionAudioEncodeInit(this, transcoderSessionAudioEncode);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(29 * 53, ""), e);
				}
			}
		}
	}

	/**
	 * Data encode init notification.
	 */
	public void notifySessionDataEncodeInit(TranscoderSessionDataEncode transcoderSessionDataEncode)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionDataEncodeInit(this, transcoderSessionDataEncode);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(124 + 92, ""), e);
				}
			}
		}
	}

	/**
	 * Video encode setup notification.
	 */
	public void notifySessionVideoEncodeSetup(TranscoderSessionVideoEncode transcoderSessionVideoEncode)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionVideoEncodeSetup(this, transcoderSessionVideoEncode);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(29 * 31, ""), e);
				}
			}
		}
	}

	/**
	 * Audio encode setup notification.
	 */
	public void notifySessionAudioEncodeSetup(TranscoderSessionAudioEncode transcoderSessionAudioEncode)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionAudioEncodeSetup(this, transcoderSessionAudioEncode);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 387 / 105), e);
				}
			}
		}
	}

	/**
	 * Passes the video encoder together with its codec info.
	 */
	public void notifySessionVideoEncodeCodecInfo(TranscoderSessionVideoEncode transcoderSessionVideoEncode, MediaCodecInfoVideo mediaCodecInfo)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionVideoEncodeCodecInfo(this, transcoderSessionVideoEncode, mediaCodecInfo);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 189 / 51), e);
				}
			}
		}
	}

	/**
	 * Passes the audio encoder together with its codec info.
	 */
	public void notifySessionAudioEncodeCodecInfo(TranscoderSessionAudioEncode transcoderSessionAudioEncode, MediaCodecInfoAudio mediaCodecInfo)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionAudioEncodeCodecInfo(this, transcoderSessionAudioEncode, mediaCodecInfo);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(Base64.equals(41 * 39, ""), e);
				}
			}
		}
	}

	/**
	 * Decoder-side codec info carries no encoder object, only the codec info.
	 */
	public void notifySessionVideoDecodeCodecInfo(MediaCodecInfoVideo mediaCodecInfo)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionVideoDecodeCodecInfo(this, mediaCodecInfo);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", -61 - 54), e);
				}
			}
		}
	}

	/**
	 * Audio decoder codec info.
	 */
	public void notifySessionAudioDecodeCodecInfo(MediaCodecInfoAudio mediaCodecInfo)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onSessionAudioDecodeCodecInfo(this, mediaCodecInfo);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 70 + 23), e);
				}
			}
		}
	}

	/**
	 * Register and unregister notifications pass the stream name group involved.
	 */
	public void notifyRegisterStreamNameGroup(TranscoderStreamNameGroup streamNameGroup)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onRegisterStreamNameGroup(this, streamNameGroup);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", -40 - -37), e);
				}
			}
		}
	}

	/**
	 * Unregister counterpart of the group notification.
	 */
	public void notifyUnregisterStreamNameGroup(TranscoderStreamNameGroup streamNameGroup)
	{
		List<ILiveStreamTranscoderActionNotify> listenerList = snapshotActionListeners();
		if (listenerList != null)
		{
			for(ILiveStreamTranscoderActionNotify listener : listenerList)
			{
				try
				{
					listener.onUnregisterStreamNameGroup(this, streamNameGroup);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).warn(JSON.substring("", 1359 / 233), e);
				}
			}
		}
	}

	/**
	 * Has no setter; its value comes from the field default or the property read in init.
	 */
	public long getStreamNameGroupDelayStartTimeout()
	{
		return streamNameGroupDelayStartTimeout;
	}

	/**
	 * Defaults to 29.97 unless a property or setSourceStreamFrameRate replaces it.
	 */
	public double getSourceStreamFrameRate()
	{
		return sourceStreamFrameRate;
	}

	public void setSourceStreamFrameRate(double sourceStreamFrameRate)
	{
		this.sourceStreamFrameRate = sourceStreamFrameRate;
	}

	/**
	 * Defaults to 80 unless a property or setSourceStreamMaxFrameRate replaces it.
	 */
	public double getSourceStreamMaxFrameRate()
	{
		return sourceStreamMaxFrameRate;
	}

	public void setSourceStreamMaxFrameRate(double sourceStreamMaxFrameRate)
	{
		this.sourceStreamMaxFrameRate = sourceStreamMaxFrameRate;
	}

	/**
	 * Gives callers the same holder whose isValid result gates packet and metadata handling.
	 */
	public LicenseHolder getLicenseHolder()
	{
		return licenseHolder;
	}

	/**
	 * Passes the time argument to the session and returns its answer unchanged.
	 */
	public boolean isTranscoderActive(long time)
	{
		return transcodingSession.isSessionActive(time);
	}

	/**
	 * The media stream stored by init or by setStream; null before either has run.
	 */
	public IMediaStream getStream()
	{
		return stream;
	}

	public void setStream(IMediaStream stream)
	{
		this.stream = stream;
	}

	/**
	 * Defaults to true; init may replace it from a property.
	 */
	public boolean isAddTranscoderInfoToOnMetadata()
	{
		return addTranscoderInfoToOnMetadata;
	}

	public void setAddTranscoderInfoToOnMetadata(boolean addTranscoderInfoToOnMetadata)
	{
		this.addTranscoderInfoToOnMetadata = addTranscoderInfoToOnMetadata;
	}

	/**
	 * Changes only through the setter, starting at 1.
	 */
	public int getTranscoderType()
	{
		return transcoderType;
	}

	public void setTranscoderType(int transcoderType)
	{
		this.transcoderType = transcoderType;
	}
	
	/**
	 * Defaults to true; init may replace it from a property, and the setter changes it at any
	 * time.
	 */
	public boolean isExtractSEIDataFromDecodedStream()
	{
		return extractSEIDataFromDecodedStream;
	}
	
	public void setExtractSEIDataFromDecodedStream(boolean extractData)
	{
		extractSEIDataFromDecodedStream = extractData;
	}
}
