/*
 * Holds one incoming stream's configuration, live statistics and, if there is one, its recorder
 * settings for the stream details page. loadRESTObjects fetches any of these that the constructor
 * did not supply. setUIData then flattens them into display strings, with recorder values
 * overriding the stream's name, state and recording flag. The no-argument constructor serves
 * request binding, the recorder-only and stream-plus-recorder constructors skip statistics, and
 * the named constructor fetches everything.
 */
package com.lanteza.wms.webapp.application.streams;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.instance.IncomingStreamConfig;
import com.lanteza.wms.rest.application.livestreamrecord.RecorderConfig;
import com.lanteza.wms.rest.stats.CurrentIncomingStreamStatistics;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.List;
import java.util.ResourceBundle;

import javax.validation.Valid;

public class IncomingStreamModel extends ApplicationModelBase implements Comparable<IncomingStreamModel> {
	protected String instanceName = null;
	protected String streamName = null;
	protected String sourceIp = null;
	protected String streamState = "";
	protected String errorString = null;
	protected String recorderInfo = "";
	protected String recorderInfoDetails = "";
	protected String recorderName = null;
	protected String segmentationType = null;
	protected String option = "";
	protected String outputPath = "";
	protected String baseFile = "";
	protected String fileTemplate = "";
	protected boolean recordData = true;
	protected boolean startOnKeyFrame = true;
	protected String fileFormat = "";
	protected String fileVersionDelegateName = "";
	protected String currentFile = "";
	protected String currentDuration = "";
	protected long currentSize = 0;
	protected String recordingStartTime = "";
	protected boolean recordingSet = false;
	protected boolean managedStream = false;
	/**
	 * Cleared by the constructors that receive ready-made configs, so that loadRESTObjects does
	 * not fetch statistics for them.
	 */
	private boolean loadStats = true;

	@Valid
	protected IncomingStreamConfig streamConfig = null;

	@Valid
	protected RecorderConfig recorderConfig = null;

	@Valid
	protected CurrentIncomingStreamStatistics streamStats = null;

	public IncomingStreamModel() {
	}

	public IncomingStreamModel(RecorderConfig recorderConfig) {
		this.recorderConfig = recorderConfig;
		loadStats = false;
	}

	public IncomingStreamModel(IncomingStreamConfig streamConfig, RecorderConfig recorderConfig) {
		this.streamConfig = streamConfig;
		this.recorderConfig = recorderConfig;
		loadStats = false;
	}

	public IncomingStreamModel(String vhost, String uiAppName, String appType, String section, String instanceName, String streamName) {
		super(vhost, uiAppName, appType, section);
		this.streamName = streamName;
		this.instanceName = instanceName;
	}

	public String getInstanceName() {
		return this.instanceName;
	}

	public String getStreamName() {
		return this.streamName;
	}
	
	public String getRecorderName() {
		return this.recorderName;
	}

	public String getSegmentationType() {
		return this.segmentationType;
	}

	public String getSourceIp() {
		return this.sourceIp;
	}

	public String getStreamState() {
		return this.streamState;
	}

	public String getErrorString() {
		return this.errorString;
	}
	
	public String getRecorderInfo() {
		return this.recorderInfo;
	}

	public String getRecorderInfoDetails() {
		return this.recorderInfoDetails;
	}

	public String getCurrentFile() {
		return this.currentFile;
	}

	public RecorderConfig getRecorderConfig() {
		return this.recorderConfig;
	}

	public IncomingStreamConfig getStreamConfig() {
		return this.streamConfig;
	}

	public CurrentIncomingStreamStatistics getStreamStats() {
		return this.streamStats;
	}

	public String getOutputPath() {
		return this.outputPath;
	}

	public String getBaseFile() {
		return this.baseFile;
	}

	public String getFileTemplate() {
		return this.fileTemplate;
	}

	public boolean isRecordData() {
		return this.recordData;
	}

	public String getCurrentDuration() {
		return this.currentDuration;
	}

	public long getCurrentSize() {
		return this.currentSize;
	}

	public String getRecordingStartTime() {
		return this.recordingStartTime;
	}

	public boolean isRecordingSet() {
		return this.recordingSet;
	}

	public void setRecordingSet(boolean recordingSet) {
		this.recordingSet = recordingSet;
	}

	public boolean isManagedStream() {
		return this.managedStream;
	}

	public void setManagedStream(boolean managedStream) {
		this.managedStream = managedStream;
	}
	
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects() {
		List<ConfigBase> retVal;
		retVal = super.getAllConfigBaseObjects();
		retVal.add(this.streamConfig);
		return retVal;
	}

	public String getFileVersionDelegateName() {
		return fileVersionDelegateName;
	}

	public void setFileVersionDelegateName(String fileVersionDelegateName) {
		this.fileVersionDelegateName = fileVersionDelegateName;
	}

	@Override
	public boolean loadRESTObjects() {
		boolean streamFound = true;
		boolean recorderFound = true;

		if (streamConfig == null) {
			try {
				streamConfig = IncomingStreamConfig.getObjectFromREST(vhost, uiAppName, instanceName, streamName, getClientSecurity());
			} catch (Exception e) {
				streamFound = false;
			}
		}
		
		if((streamConfig==null || (streamConfig!=null && streamConfig.isRecordingSet())) && recorderConfig == null) {
			try {
				recorderConfig = RecorderConfig.getObjectFromREST(vhost, uiAppName, instanceName, streamName, getClientSecurity());
			} catch (Exception e){
				recorderFound = false;
			}
		}
		
		if(loadStats)
			streamStats = CurrentIncomingStreamStatistics.getObjectFromREST(vhost, uiAppName, instanceName, streamName, getClientSecurity());

		return streamFound | recorderFound;
	}

	@Override
	public boolean loadUIData() {
		boolean retVal = false;
		
		if (super.loadUIData()) {
			loadOptions();
			retVal = setUIData();
		}

		return retVal;
	}

	public boolean setUIData() {
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);
		boolean retVal = false;

		if (streamConfig != null) {
			this.streamName = streamConfig.getStreamName();
			this.sourceIp = streamConfig.getSourceIp();
			// An empty source address is shown as "none", while a null one stays null.
			if (this.sourceIp != null && this.sourceIp.isEmpty()) {
				this.sourceIp = "none";
			}

			if (streamConfig.isConnected()) {
				this.streamState = "Active";
			} else {
				this.streamState = "Waiting for Stream";
			}

			this.managedStream = streamConfig.isManagedStream();
			this.recordingSet = streamConfig.isRecordingSet();
			retVal = true;
		}
		
		// When a recorder is present its values take over the stream's name, state and error, and
		// mark the recording as set.
		if(recorderConfig!=null) {

			String type = recorderConfig.getSegmentationType();
			// If the type matches none of the three branches below, this "none" label is kept and
			// the info text is only the option string.
			this.segmentationType = messages.getString("startRecordingDialog.segmentationTypeNone");
			this.recorderName = recorderConfig.getRecorderName();
			
			String options = recorderConfig.getOption();
			
			if (recorderConfig.isRecordData())
				options += " | Record Data";

			if (recorderConfig.isStartOnKeyFrame())
				options += " | Start on KeyFrame";
			
			if (type.equals("SegmentBySchedule")) {
				this.segmentationType = messages.getString("startRecordingDialog.segmentationTypeSchedule");
				this.recorderInfo = "Segment Schedule = '" + recorderConfig.getSegmentSchedule() +"' | ";
				this.recorderInfoDetails = this.recorderInfo;
				
			} else if (type.equals("SegmentBySize")) {
				this.segmentationType = messages.getString("startRecordingDialog.segmentationTypeSize");
				long segmentSize = recorderConfig.getSegmentSize();
				// Integer division truncates the size. For example, 5242880 bytes shows "5MB" in
				// the summary and "5242880 Bytes" in the details, and 1.5 MB shows "1MB".
				this.recorderInfo = "Segment Size = " + segmentSize / (1024 * 1024) + "MB | ";
				this.recorderInfoDetails = "Segment Size = " + segmentSize + " Bytes | ";
				
			} else if (type.equals("SegmentByDuration")) {
				this.segmentationType = messages.getString("startRecordingDialog.segmentationTypeDuration");
				this.recorderInfo = "Segment Duration = " + IncomingStreamModel.millisecondsToString(recorderConfig.getSegmentDuration()) +" | ";;
				this.recorderInfoDetails = this.recorderInfo;
			}
			this.recorderInfo += options;
			this.recorderInfoDetails += options;

			this.streamState = recorderConfig.getRecorderState();
			this.errorString = recorderConfig.getRecorderErrorString();
			this.streamName = recorderConfig.getRecorderName();
			this.option = recorderConfig.getOption();
			this.fileFormat = recorderConfig.getFileFormat();
			
			if (recorderConfig.getOutputPath() != null) {
				// Windows backslashes become forward slashes so that paths look the same on every
				// platform.
				this.outputPath = recorderConfig.getOutputPath().replace('\\', '/');
			}
			
			this.baseFile = recorderConfig.getBaseFile();
			this.recordingStartTime = recorderConfig.getRecordingStartTime();
			if (recorderConfig.getCurrentFile() != null) {
				this.currentFile = recorderConfig.getCurrentFile().replace('\\', '/');
			} else {
				// no current file reported, so show the expected file path
				this.currentFile = this.outputPath + "/" + this.baseFile;
			}
			this.currentDuration = IncomingStreamModel.millisecondsToString(recorderConfig.getCurrentDuration());
			this.currentSize = recorderConfig.getCurrentSize();
			this.fileVersionDelegateName = recorderConfig.getFileVersionDelegateName();
			this.fileTemplate = recorderConfig.getFileTemplate();
			this.recordingSet = true;
			retVal = true;
		} 
		
		return retVal;
	}

	@Override
	public long getDataVersion() {
		// Returns 0 when streamConfig is null or its version is not a number, because every
		// exception is swallowed.
		long retVal = 0;

		try {
			retVal = Long.parseLong(streamConfig.getVersion());
		} catch (Exception ex) {
		}

		return retVal;
	}

	@Override
	public int compareTo(IncomingStreamModel stream) {
		// Sorts by stream name without regard to case. Both models need a non-null streamName.
		return this.streamName.compareToIgnoreCase(stream.streamName);
	}
	
	/**
	 * Formats a duration in milliseconds as HH:MM:SS.mmm. Zero or negative values give
	 * 00:00:00.000. For example, 3723004 leaves 123004 after 1 hour, then 3004 after 2 minutes,
	 * then 4 after 3 seconds, which gives 01:02:03.004. Hours above 99 simply print more digits.
	 */
	private static String millisecondsToString(long stamp) {
		
		String ret = "00:00:00.000";
		
		if(stamp>0L) {
			// hours
			long hours = stamp/(1000L*60L*60L);
			ret = String.format("%02d", hours);
			
			// minutes
			stamp-=hours*(1000L*60L*60L);
			long minutes = stamp/(1000L*60L);
			ret+=":";
			ret+=String.format("%02d", minutes);
			
			// seconds
			stamp-=minutes*(1000L*60L);
			long seconds = stamp/(1000L);
			ret+=":";
			ret+=String.format("%02d", seconds);
	
			// milliseconds
			stamp-=seconds*(1000L);
			long milliseconds = stamp;
			ret+=".";
			ret+=String.format("%03d", milliseconds);
		}
		
		return ret;
		
	}
	
}
