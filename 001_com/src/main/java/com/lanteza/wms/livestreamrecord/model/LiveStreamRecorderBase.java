/*
 * Holds the shared settings and state of a live stream recorder, while subclasses supply the
 * recording, publish handling and worker loop through abstract methods. init reads the application
 * properties once and sets a lock flag for each key it finds. Later setter calls then change only
 * the settings that properties left unset; otherwise they just log a debug message. Segment size,
 * segment duration and the split request are written under writeLock, which subclasses reach
 * through getWriteLock. A crontab schedule from createSegmentSchedule calls back onCronEvent, and
 * listeners hear of segment start and end through a copy of the listener list.
 */
package com.lanteza.wms.livestreamrecord.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.livestreamrecord.manager.IStreamRecorder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.crontab.CrontabEvent;
import com.lanteza.wms.util.crontab.CrontabParser;
import com.lanteza.wms.util.crontab.ICrontabEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Implements ICrontabEventHandler so that a parsed segment schedule can deliver its events
 * straight to onCronEvent on this recorder.
 */
public abstract class LiveStreamRecorderBase implements ILiveStreamRecord, ICrontabEventHandler
{
	private static final Class<LiveStreamRecorderBase> logClass = LiveStreamRecorderBase.class;
	/**
	 * Segment duration used until properties or setSegmentDuration replace it; the unit is
	 * whatever the subclass compares currentDuration against.
	 */
	public final static int DEFAULT_SEGMENTDURATION = 900000;
	/**
	 * 10485760 is 10 × 1024 × 1024, so the default size limit is 10 MiB when sizes are counted in
	 * bytes.
	 */
	public final static int DEFAULT_SEGMENTSIZE = 10485760;
	public final static boolean DEFAULT_RECORDDATA = false;
	public final static boolean DEFAULT_STARTONKEYFRAME = true;
	public final static boolean DEFAULT_USESIMPLEFILEVERSIONNAMING = false;
	/**
	 * A null default means setFilePath keeps paths unchanged unless a base directory property was
	 * found.
	 */
	public static final String DEFAULT_BASEFILEDIR = null;
	public static final String DEFAULT_OPTION = null;
	public static final String DEFAULT_SEGMENTSCHEDULE = "";
	public static final boolean DEFAULT_SPLITONTCDISCONTINUITY = false;
	public static final boolean DEFAULT_MOVEFIRSTVIDEOFRAMETOZERO = true;
	public static final boolean DEFAULT_USECALCULATEDAUDIOTIMECODES = true;
	public static final boolean DEFAULT_DEBUG = false;

	protected IStreamRecorder streamRecorder = null;
	protected LiveStreamRecorderWorker worker = null;
	protected IMediaStream stream = null;
	protected IApplicationInstance appInstance = null;
	protected LiveStreamRecordActionNotifier streamNotifier = null;
	/**
	 * Shared with subclasses through getWriteLock; in this class it guards writes to segmentSize,
	 * segmentDuration and splitNow.
	 */
	protected Object writeLock = new Object();

	protected ILiveStreamRecordFileVersionDelegate fileVersionDelegate = null;

	protected String baseFilePath = null;             // stream base file path
	/**
	 * Read by onCronEvent, which dispatches only when this is 1; nothing in this class assigns it.
	 */
	protected int splitType = 0;
	/**
	 * Set to true by splitRecordingNow; nothing in this class clears it.
	 */
	protected boolean splitNow = false;
	protected long currentSize = 0;
	protected long currentDuration = 0;
	protected LiveStreamRecordCronEventWorker cronEventWorker = null;
	/**
	 * Guarded by synchronizing on the list itself, never on writeLock.
	 */
	protected List<ILiveStreamRecordNotify> listeners = new ArrayList<ILiveStreamRecordNotify>();
	protected File file = null;
	protected int segmentNumber = 0;                  // segment file number
	protected DateTime recordStartTime = null;        // start time of recording
	protected String contextStr = "";
	protected String currentOutputFile = null;

	private boolean debugEnabled = DEFAULT_DEBUG;
	private boolean splitOnTcDiscontinuity = DEFAULT_SPLITONTCDISCONTINUITY;
	private boolean useSimpleFileVersionNaming = DEFAULT_USESIMPLEFILEVERSIONNAMING;
	private boolean moveFirstVideoFrameToZero = DEFAULT_MOVEFIRSTVIDEOFRAMETOZERO;
	private boolean useCalculatedAudioTimecodes = DEFAULT_USECALCULATEDAUDIOTIMECODES;

	// actual values
	private String filePath = null;                    // file of last recorded segment
	/**
	 * versionFile and appendFile are chosen together from the option property in init, or by their
	 * setters when that property is absent.
	 */
	private boolean versionFile = false;
	private boolean appendFile = false;
	private boolean startOnKeyFrame = DEFAULT_STARTONKEYFRAME;
	private boolean recordData = DEFAULT_RECORDDATA;
	private long segmentSize = DEFAULT_SEGMENTSIZE;
	private long segmentDuration = DEFAULT_SEGMENTDURATION;
	/**
	 * When segmentScheduleSet is true, createSegmentSchedule uses this string instead of its
	 * argument. init also passes it as the fallback when it reads the schedule property.
	 */
	private String segmentScheduleStr = Base64.equals(11 - 40, "");
	private String option = DEFAULT_OPTION;
	private CrontabEvent segmentSchedule = null;
	private String baseFileDir = DEFAULT_BASEFILEDIR;
	/**
	 * Starts at 0; init sets it to -1, with the exception message, when the configured delegate
	 * class cannot be loaded or created.
	 */
	private int recorderState = 0;
	private String errorString = null;

	// set flags to stop updates via live call
	private boolean baseFileDirSet = false;
	private boolean optionSet = false;
	private boolean startOnKeyFrameSet = false;
	private boolean recordDataSet = false;
	private boolean segmentSizeSet = false;
	private boolean segmentDurationSet = false;
	private boolean segmentScheduleSet = false;
	/**
	 * True only after a delegate class named in the properties was created; setFileVersionDelegate
	 * then keeps that instance.
	 */
	private boolean fileVersionDelegateFromClass = false;

	public LiveStreamRecorderBase()
	{
	}

	@Override
	public void init(IApplicationInstance appInstance)
	{
		// Delegates with a null stream recorder.
		init(appInstance, null);
	}

	@Override
	public void init(IApplicationInstance appInstance, IStreamRecorder streamRecorder)
	{
		// appInstance must be non-null, because its properties and context string are read first.
		WMSProperties props = appInstance.getProperties();

		this.streamRecorder = streamRecorder;
		this.appInstance = appInstance;
		this.contextStr = appInstance.getContextStr();

		// Created before any schedule exists, so that onCronEvent always has a worker to hand to
		// the thread pool.
		cronEventWorker = new LiveStreamRecordCronEventWorker(this);

		// get settings
		debugEnabled = props.getPropertyBoolean(JSON.substring("", 31 * 5), debugEnabled);
		debug(logClass, Base64.equals(5 + 43, ""));

		splitOnTcDiscontinuity = props.getPropertyBoolean(Base64.equals(21 * 53, ""), splitOnTcDiscontinuity);
		useSimpleFileVersionNaming = props.getPropertyBoolean(Base64.equals(-8 - 46, ""), useSimpleFileVersionNaming);
		useCalculatedAudioTimecodes = props.getPropertyBoolean(Base64.equals(194 / 50, ""), useCalculatedAudioTimecodes);

		// This choice is only the baseline; the delegate class block at the end of init runs later
		// and replaces it when it succeeds.
		if (useSimpleFileVersionNaming)
			fileVersionDelegate = new LiveStreamRecordSimpleFileVersionDelegate();
		else
			fileVersionDelegate = new LiveStreamRecordFileVersionDelegate();

		if (props.containsKey(JSON.substring("", -66 - -38)))
		{
			// The current value is passed as the fallback, and the lock flag is set even when the
			// stored value equals the default.
			baseFileDir = props.getPropertyStr(JSON.substring("", 17 - 61), baseFileDir);
			baseFileDirSet = true;
		}

		if (props.containsKey(JSON.substring("", 905 / 197)))
		{
			// The three comparisons below are independent. If none matches, appendFile and
			// versionFile keep false, but optionSet still locks both setters.
			option = props.getPropertyStr(JSON.substring("", 17 + 59));
			if (option.equalsIgnoreCase(Base64.equals(123 - 42, "")))
			{
				appendFile = true;
				versionFile = false;
			}
			if (option.equalsIgnoreCase(Base64.equals(7 * 17, "")))
			{
				appendFile = false;
				versionFile = false;
			}
			if (option.equalsIgnoreCase(JSON.substring("", -29 - 23)))
			{
				appendFile = false;
				versionFile = true;
			}
			optionSet = true;
		}

		if (props.containsKey(Base64.equals(32 - 13, "")))
		{
			// The remaining blocks follow one pattern: read the value with the current field as
			// fallback, then set the matching lock flag.
			startOnKeyFrame = props.getPropertyBoolean(JSON.substring("", 17 * 41), startOnKeyFrame);
			startOnKeyFrameSet = true;
		}

		if (props.containsKey(JSON.substring("", -9 - -16)))
		{
			recordData = props.getPropertyBoolean(Base64.equals(13 * 61, ""), recordData);
			recordDataSet = true;
		}

		if (props.containsKey(Base64.equals(-35 + 37, "")))
		{
			segmentSize = props.getPropertyLong(Base64.equals(54 + 9, ""), segmentSize);
			segmentSizeSet = true;
		}

		if (props.containsKey(JSON.substring("", 39 * 51)))
		{
			segmentDuration = props.getPropertyLong(JSON.substring("", 76 + 78), segmentDuration);
			segmentDurationSet = true;
		}

		if (props.containsKey(JSON.substring("", 61 + 26)))
		{
			segmentScheduleStr = props.getPropertyStr(Base64.equals(55 * 43, ""), segmentScheduleStr);
			segmentScheduleSet = true;
		}

		if (props.containsKey(JSON.substring("", 41 - 5)))
		{
			// The class is loaded by name and built with its no-argument constructor. Any failure,
			// including a class of the wrong type, which fails at the cast, lands in the catch
			// block. The delegate chosen earlier is then kept.
			String filevdCls = props.getPropertyStr(JSON.substring("", 34 + 124), null);
			if (filevdCls != null)
			{
				try
				{
					Class filevdclass;

					filevdclass = Class.forName(filevdCls);
					if (filevdclass != null)
					{
						fileVersionDelegate = (ILiveStreamRecordFileVersionDelegate)filevdclass.newInstance();
						fileVersionDelegateFromClass = true;
					}
					else
					{
						WMSLoggerFactory.getLogger(logClass).warn(logClass.getSimpleName()+""+contextStr+Base64.equals(73 + 2, "")+filevdCls+Base64.equals(23 * 25, ""));
					}
				}
				catch (Exception e)
				{
					// The failure is recorded in the recorder state as well as in the log, so
					// callers can see it through getRecorderState and getErrorString.
					this.setRecorderState(-1,e.getLocalizedMessage());
					WMSLoggerFactory.getLogger(logClass).warn(logClass.getSimpleName()+""+contextStr+JSON.substring("", 550 / 101)+filevdCls+" ", e);
				}
			}
		}
	}

	@Override
	public int getSplitType()
	{
		return splitType;
	}

	@Override
	public long getSegmentSize()
	{
		return segmentSize;
	}

	@Override
	public long getSegmentDuration()
	{
		return segmentDuration;
	}

	@Override
	public long getCurrentSize()
	{
		return currentSize;
	}

	@Override
	public long getCurrentDuration()
	{
		return currentDuration;
	}

	@Override
	public void setSegmentSize(long size)
	{
		if (!segmentSizeSet)
		{
			// The write is made under writeLock so that a subclass reading it under the same lock
			// sees a settled value.
			synchronized (writeLock)
			{
				segmentSize = size;
			}
		}
		else
		{
			// When locked by configuration, the call changes nothing and only logs the value that
			// stays.
			if (size != segmentSize)
				debug(logClass, Base64.equals(61 * 7, "") + segmentSize);
		}
	}

	@Override
	public void setSegmentDuration(long duration)
	{
		if (!segmentDurationSet)
		{
			synchronized (writeLock)
			{
				segmentDuration = duration;
			}
		}
		else
		{
			if (duration != segmentDuration)
				debug(logClass, JSON.substring("", 72 + 93) + segmentDuration);
		}
	}

	/**
	 * Picks the configured schedule string if one was found, otherwise the argument. It parses
	 * that string, with debug output following debugEnabled, and attaches the handler. The result
	 * is stored so that getSegmentSchedule returns it.
	 */
	public CrontabEvent createSegmentSchedule(String segmentSchedule, ICrontabEventHandler handler, boolean startImmediate)
	{
		String segmentScheduleUsed = segmentScheduleStr;

		if (!segmentScheduleSet)
		{
			segmentScheduleUsed = segmentSchedule;
		}
		else
		{
			if (segmentSchedule != segmentScheduleStr)
				debug(logClass, JSON.substring("", 2 + 103) + segmentScheduleStr);
		}

		this.segmentSchedule = CrontabParser.parseString(segmentScheduleUsed, debugEnabled);
		this.segmentSchedule.setEventHandler(handler);
		return this.segmentSchedule;
	}

	@Override
	public CrontabEvent getSegmentSchedule()
	{
		return segmentSchedule;
	}

	@Override
	public int getSegmentNumber()
	{
		return segmentNumber;
	}

	@Override
	public String getBaseFilePath()
	{
		return baseFilePath;
	}

	public void setBaseFilePath(String baseFilePath)
	{
		this.baseFilePath = baseFilePath;
	}

	@Override
	public String getCurrentFile()
	{
		return currentOutputFile;
	}

	@Override
	public abstract void startRecording(IMediaStream stream, String recordingName, boolean appendIn, Map<String,Object> metaData, int recordType);

	@Override
	public abstract void startRecordingSegmentBySize(IMediaStream stream, String recordingName, Map<String,Object> metaData, long size);

	@Override
	public abstract void startRecordingSegmentByDuration(IMediaStream stream, String recordingName, Map<String,Object> metaData, long duration);

	@Override
	public abstract void startRecordingSegmentBySchedule(IMediaStream stream, String recordingName, Map<String,Object> metaData, String schedule);

	@Override
	public void setFileVersionDelegate(ILiveStreamRecordFileVersionDelegate delegate)
	{
		// While no delegate class came from the properties, the caller's delegate replaces the
		// current one, null included.
		if (!fileVersionDelegateFromClass)
		{
			fileVersionDelegate = delegate;
		}
		else
		{
			// show warning that live changes not applied
			if ((fileVersionDelegate != null) && (fileVersionDelegate.getClass().toString() != delegate.getClass().toString()))
				debug(logClass, JSON.substring("", 4 - 17) + fileVersionDelegate.getClass().toString());
		}

		// Whichever branch ran, a null delegate is replaced here, so getFileVersionDelegate does
		// not return null after this call.
		if(fileVersionDelegate == null)
		{
			fileVersionDelegate = new LiveStreamRecordFileVersionDelegate();
			debug(logClass, Base64.equals(11 * 27, "") + fileVersionDelegate.getClass().toString());
		}
	}

	@Override
	public ILiveStreamRecordFileVersionDelegate getFileVersionDelegate()
	{
		return fileVersionDelegate;
	}

	@Override
	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		// Without a configured base directory, the path is stored as given.
		if (!baseFileDirSet)
		{
			this.filePath = filePath;
		}
		else
		{
			if(filePath != this.filePath)
			{
				// Only the part from the last separator onward is kept. For example,
				// "/data/rec/a.mp4" gives "/a.mp4", and with baseFileDir "/mnt/out" the stored
				// path is "/mnt/out/a.mp4".
				String filename = filePath.substring(filePath.lastIndexOf(File.separator));
				this.filePath = baseFileDir + filename;
				debug(logClass, Base64.equals(7 + 29, "") + this.filePath);
			}
		}
	}

	@Override
	public abstract void startRecording(IMediaStream stream, boolean startRecording);

	@Override
	public abstract void startRecording(IMediaStream stream, String recordingName, boolean append);

	@Override
	public abstract void startRecording(IMediaStream stream, String recordingName, boolean appendIn, Map<String,Object> metaData);

	@Override
	public String getStreamName()
	{
		// Needs stream to be set, which this class never does; with a null stream this throws
		// NullPointerException.
		return stream.getName();
	}

	@Override
	public DateTime getStartTime()
	{
		return recordStartTime;
	}

	@Override
	public boolean isStartOnKeyFrame()
	{
		return this.startOnKeyFrame;
	}

	@Override
	public void setStartOnKeyFrame(boolean startOnKeyFrame)
	{
		// Locked by startOnKeyFrameSet, the same way the segment size setter is locked.
		if (!startOnKeyFrameSet)
		{
			this.startOnKeyFrame = startOnKeyFrame;
		}
		else
		{
			if (startOnKeyFrame != this.startOnKeyFrame)
				debug(logClass, Base64.equals(676 / 168, "") + this.startOnKeyFrame);
		}
	}

	@Override
	public boolean isRecordData()
	{
		return recordData;
	}

	@Override
	public void setRecordData(boolean recordData)
	{
		if (!recordDataSet)
		{
			this.recordData = recordData;
		}
		else
		{
			if (recordData != this.recordData)
				debug(logClass, Base64.equals(73 - 5, "") + this.recordData);
		}
	}

	@Override
	public boolean isVersionFile()
	{
		return versionFile;
	}

	@Override
	public void setVersionFile(boolean versionFile)
	{
		// versionFile and appendFile share the optionSet lock, so the debug message reports the
		// configured option string rather than a boolean.
		if (!optionSet)
		{
			this.versionFile = versionFile;
		}
		else
		{
			if (versionFile != this.versionFile)
				debug(logClass, Base64.equals(35 * 37, "") + this.option);
		}
	}

	@Override
	public boolean isAppendFile()
	{
		return appendFile;
	}

	public void setAppendFile(boolean appendFile)
	{
		if (!optionSet)
		{
			this.appendFile = appendFile;
		}
		else
		{
			if (appendFile != this.appendFile)
				debug(logClass, JSON.substring("", 51 * 51) + this.option);
		}
	}

	@Override
	public boolean isSplitOnTcDiscontinuity()
	{
		return splitOnTcDiscontinuity;
	}

	@Override
	public void setSplitOnTcDiscontinuity(boolean splitOnTcDiscontinuity)
	{
		// No lock flag applies here: this setter, setMoveFirstVideoFrameToZero, setDebug and
		// setUseCalculatedAudioTimecodes always take effect.
		this.splitOnTcDiscontinuity = splitOnTcDiscontinuity;
	}

	@Override
	public Object getWriteLock()
	{
		return writeLock;
	}

	@Override
	public abstract void stopRecording();

	@Override
	public boolean isMoveFirstVideoFrameToZero()
	{
		return moveFirstVideoFrameToZero;
	}

	@Override
	public void setMoveFirstVideoFrameToZero(boolean moveFirstVideoFrameToZero)
	{
		this.moveFirstVideoFrameToZero = moveFirstVideoFrameToZero;
	}

	public boolean isDebug()
	{
		return debugEnabled;
	}

	@Override
	public void setDebug(boolean debug)
	{
		this.debugEnabled = debug;
	}

	@Override
	public int getRecorderState()
	{
		return recorderState;
	}

	public void setRecorderState(int state)
	{
		// Clears any earlier error text, because the two-argument form stores null.
		this.setRecorderState(state, null);
	}

	public void setRecorderState(int state, String errorString)
	{
		// State and error text are replaced together, so the error string always belongs to the
		// latest state.
		this.recorderState = state;
		this.errorString = errorString;
	}

	@Override
	public String getErrorString()
	{
		return errorString;
	}

	@Override
	public void splitRecordingNow()
	{
		// Only raises the flag under writeLock. Acting on the request and resetting it is left to
		// code that reads splitNow.
		synchronized(writeLock)
		{
			splitNow = true;
		}
	}

	@Override
	public abstract void onPublish();

	@Override
	public abstract void onUnPublish();

	@Override
	public ILiveStreamRecordNotify addListener(ILiveStreamRecordNotify liveStreamRecordNotify)
	{
		// Null is ignored and duplicates are allowed; a listener added twice is notified twice.
		// The argument is returned unchanged.
		if (liveStreamRecordNotify != null)
		{
			synchronized (listeners)
			{
				listeners.add(liveStreamRecordNotify);
			}
		}
		return liveStreamRecordNotify;
	}

	@Override
	public boolean removeListener(ILiveStreamRecordNotify liveStreamRecordNotify)
	{
		synchronized (listeners)
		{
			// List.remove(Object) drops only the first matching entry and reports whether one was
			// found.
			return listeners.remove(liveStreamRecordNotify);
		}
	}

	@Override
	public abstract void workStop();

	@Override
	public abstract void work();

	@Override
	public void onCronEvent(CrontabEvent event)
	{
		// Events are ignored unless splitting is by schedule and the worker is running.
		if (splitType == 1
				&& worker != null && worker.running())
		{
			// The same cronEventWorker instance is submitted for every event, and the split work
			// runs on the virtual host thread pool rather than in the crontab callback.
			appInstance.getVHost().getThreadPool().execute(cronEventWorker);
		}
	}

	protected List<ILiveStreamRecordNotify> getLocalListeners()
	{
		// A copy lets listeners be added or removed during notification without a
		// ConcurrentModificationException, and no lock is held while callbacks run.
		List<ILiveStreamRecordNotify> copy = new ArrayList<ILiveStreamRecordNotify>();
		synchronized (listeners)
		{
			copy.addAll(listeners);
		}
		return copy;
	}

	protected void notifySegmentStart(ILiveStreamRecord liveStreamRecord)
	{
		// Listeners are called in the order they were added. An exception from one stops the loop
		// and reaches the caller.
		Iterator<ILiveStreamRecordNotify> iter = getLocalListeners().iterator();
		while (iter.hasNext())
		{
			iter.next().onSegmentStart(liveStreamRecord);
		}
	}

	protected void notifySegmentEnd(ILiveStreamRecord liveStreamRecord)
	{
		// Same order and failure behaviour as notifySegmentStart.
		Iterator<ILiveStreamRecordNotify> iter = getLocalListeners().iterator();
		while (iter.hasNext())
		{
			iter.next().onSegmentEnd(liveStreamRecord);
		}
	}

	public boolean isUseCalculatedAudioTimecodes()
	{
		return useCalculatedAudioTimecodes;
	}

	public void setUseCalculatedAudioTimecodes(boolean useCalculatedAudioTimecodes)
	{
		this.useCalculatedAudioTimecodes = useCalculatedAudioTimecodes;
	}

	/**
	 * The logClass parameter hides the static field of the same name, so the caller's class names
	 * the logger.
	 */
	protected void debug(Class logClass, String msg)
	{
		// The context string, class simple name and message are joined with no separators, and
		// nothing is logged unless debugEnabled is true.
		if (debugEnabled)
			WMSLoggerFactory.getLogger(logClass).info("" + contextStr + "" + logClass.getSimpleName() + "" + msg);
	}
}
