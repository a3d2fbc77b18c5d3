/*
 * Form model for editing an application's DVR settings: it loads an ApplicationConfig over REST,
 * copies its stream and DVR sub-configs into flat UI fields, validates the edits and writes them
 * back. The usual order is loadRESTObjects, then loadUIData/setUIData to fill the fields, then
 * setFieldsToSave, isValid and commitUIData on submit. loadOptions builds the option lists that
 * setUIData and commitUIData compare against by index. streamConfig and dvrConfig are taken from
 * appConfig, so changes made through them also change appConfig. Which fields are checked and
 * saved depends on whether the app is live, live edge or live HTTP origin.
 */
package com.lanteza.wms.webapp.application.dvr;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.ApplicationConfig;
import com.lanteza.wms.rest.application.dvr.DVRConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.webapp.application.ApplicationModel;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;

public class DVRModel extends ApplicationModelBase
{
	
	protected String licenseType;
	protected boolean inUse;
	
	protected boolean enablenDVR;
	protected String storageDir;
	protected String streamingInfo;
	/**
	 * Index 0 is the "both live and DVR" text and index 1 the "DVR only" text from the messages
	 * bundle; code matches entries by position, not by wording.
	 */
	protected List<String> streamingInfoOptions;
	protected boolean startRecordingOnStartup;
	protected String archiveMethod;
	protected List<String> archiveMethodOptions;
	/**
	 * Holds one entry of recordingWindowOptions: index 0 means no window (duration 0), index 1
	 * means a window built from the hour, minute and second fields.
	 */
	protected String recordingWindow;
	protected List<String> recordingWindowOptions;
	/**
	 * Window length in seconds as read from dvrConfig; commitUIData does not read it back.
	 */
	protected int recordingWindowTotal;
	/**
	 * Hours are unpadded ("0" to "30") while minutes and seconds are two-digit ("00" to "59"),
	 * matching the option lists built in loadOptions.
	 */
	protected String recordingWindowHours;
	protected List<String> recordingWindowHoursOptions;
	protected String recordingWindowMinutes;
	protected List<String> recordingWindowMinutesOptions;
	protected String recordingWindowSeconds;
	protected List<String> recordingWindowSecondsOptions;
	/**
	 * Used only as the field name that isValid attaches window-duration errors to.
	 */
	protected String windowDurationErrorPlaceholder;
	
	protected boolean mediaCacheEnabled;
	
	@Valid
	protected ApplicationConfig appConfig;
	@Valid
	protected DVRConfig dvrConfig;
	@Valid
	protected StreamConfig streamConfig;
	
	public DVRModel()
	{
		// Passes "unknown" for the host, app name and type, with section "dvr".
		this("unknown", "unknown", "unknown", "dvr");
	}

	public DVRModel(String vhost, String uiAppName, String appType, String section)
	{
		super(vhost, uiAppName, appType, section);

		// Empty configs keep the fields non-null until loadRESTObjects or the next constructor
		// replaces them.
		appConfig = new ApplicationConfig();
		dvrConfig = new DVRConfig();
		streamConfig = new StreamConfig();
	}
	
	public DVRModel(ApplicationConfig appConfig, String vhost, String uiAppName, String appType, String section)
	{
		this(vhost, uiAppName, appType, section);

		this.appConfig = appConfig;

		// The stream and DVR configs become appConfig's own sub-objects, so edits made through
		// them reach appConfig.
		streamConfig = appConfig.getStreamConfig();
		dvrConfig = appConfig.getDvrConfig();
	}

	public String getLicenseType()
	{
		return licenseType;
	}

	public void setLicenseType(String licenseType)
	{
		this.licenseType = licenseType;
	}

	public boolean isInUse()
	{
		return inUse;
	}

	public void setInUse(boolean inUse)
	{
		this.inUse = inUse;
	}

	public DVRConfig getDvrConfig()
	{
		return dvrConfig;
	}

	public void setDvrConfig(DVRConfig dvrConfig)
	{
		this.dvrConfig = dvrConfig;
	}

	public StreamConfig getStreamConfig()
	{
		return streamConfig;
	}

	public void setStreamConfig(StreamConfig streamConfig)
	{
		this.streamConfig = streamConfig;
	}

	public String getStorageDir()
	{
		return storageDir;
	}

	public void setStorageDir(String storageDir)
	{
		this.storageDir = storageDir;
	}

	public String getStreamingInfo()
	{
		return streamingInfo;
	}

	public void setStreamingInfo(String streamingInfo)
	{
		this.streamingInfo = streamingInfo;
	}

	public List<String> getStreamingInfoOptions()
	{
		return streamingInfoOptions;
	}

	public void setStreamingInfoOptions(List<String> streamingInfoOptions)
	{
		this.streamingInfoOptions = streamingInfoOptions;
	}

	public boolean isEnablenDVR()
	{
		return enablenDVR;
	}

	public void setEnablenDVR(boolean enablenDVR)
	{
		this.enablenDVR = enablenDVR;
	}

	public boolean isStartRecordingOnStartup()
	{
		return startRecordingOnStartup;
	}

	public void setStartRecordingOnStartup(boolean startRecordingOnStartup)
	{
		this.startRecordingOnStartup = startRecordingOnStartup;
	}

	public String getArchiveMethod()
	{
		return archiveMethod;
	}

	public void setArchiveMethod(String archiveMethod)
	{
		this.archiveMethod = archiveMethod;
	}

	public List<String> getArchiveMethodOptions()
	{
		return archiveMethodOptions;
	}

	public void setArchiveMethodOptions(List<String> archiveMethodOptions)
	{
		this.archiveMethodOptions = archiveMethodOptions;
	}

	public String getRecordingWindow()
	{
		return recordingWindow;
	}

	public void setRecordingWindow(String recordingWindow)
	{
		this.recordingWindow = recordingWindow;
	}

	public List<String> getRecordingWindowOptions()
	{
		return recordingWindowOptions;
	}

	public void setRecordingWindowOptions(List<String> recordingWindowOptions)
	{
		this.recordingWindowOptions = recordingWindowOptions;
	}

	public int getRecordingWindowTotal()
	{
		return recordingWindowTotal;
	}

	public void setRecordingWindowTotal(int recordingWindowTotal)
	{
		this.recordingWindowTotal = recordingWindowTotal;
	}

	public String getRecordingWindowHours()
	{
		return recordingWindowHours;
	}

	public void setRecordingWindowHours(String recordingWindowHours)
	{
		this.recordingWindowHours = recordingWindowHours;
	}

	public List<String> getRecordingWindowHoursOptions()
	{
		return recordingWindowHoursOptions;
	}

	public void setRecordingWindowHoursOptions(List<String> recordingWindowHoursOptions)
	{
		this.recordingWindowHoursOptions = recordingWindowHoursOptions;
	}

	public String getRecordingWindowMinutes()
	{
		return recordingWindowMinutes;
	}

	public void setRecordingWindowMinutes(String recordingWindowMinutes)
	{
		this.recordingWindowMinutes = recordingWindowMinutes;
	}

	public String getRecordingWindowSeconds()
	{
		return recordingWindowSeconds;
	}

	public void setRecordingWindowSeconds(String recordingWindowSeconds)
	{
		this.recordingWindowSeconds = recordingWindowSeconds;
	}

	public List<String> getRecordingWindowMinutesOptions()
	{
		return recordingWindowMinutesOptions;
	}

	public void setRecordingWindowMinutesOptions(List<String> recordingWindowMinutesOptions)
	{
		this.recordingWindowMinutesOptions = recordingWindowMinutesOptions;
	}

	public List<String> getRecordingWindowSecondsOptions()
	{
		return recordingWindowSecondsOptions;
	}

	public void setRecordingWindowSecondsOptions(List<String> recordingWindowSecondsOptions)
	{
		this.recordingWindowSecondsOptions = recordingWindowSecondsOptions;
	}
	
	public String getWindowDurationErrorPlaceholder()
	{
		return windowDurationErrorPlaceholder;
	}

	public void setWindowDurationErrorPlaceholder(String windowDurationErrorPlaceholder)
	{
		this.windowDurationErrorPlaceholder = windowDurationErrorPlaceholder;
	}

	public boolean isMediaCacheEnabled()
	{
		return this.mediaCacheEnabled;
	}
	
	public void setMediaCacheEnabled(boolean mediaCacheEnabled)
	{
		this.mediaCacheEnabled = mediaCacheEnabled;
	}
	
	/**
	 * Returns false whenever ignoreWarnings is set, whatever the superclass reports.
	 */
	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;
		
		if(!ignoreWarnings)
		{
			retVal |= super.hasWarnings();
		}
		
		return retVal;
	}
	
	/**
	 * Checks only the fields named in saveFieldList (filled by setFieldsToSave), then ANDs in the
	 * superclass result, so one failure makes the whole model invalid.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;
		
		if(saveFieldList!=null)
		{
			boolean recordingWindowChecked = false;
			for(String field : saveFieldList)
			{
				if(field.equals("storageDir"))
				{
					// An empty or null storageDir gets the required message; a non-empty one must
					// pass isValidPath.
					if(storageDir!=null && !storageDir.isEmpty())
					{
						if(!isValidPath(storageDir))
						{
							retVal = false;
							addErrorMessage(context, "storageDir", "{common.invalidPathName}");
						}
					}
					else
					{
						retVal = false;
						addErrorMessage(context, "storageDir", "{common.required}.");
					}
				}
				
				// The flag keeps the window from being checked, and its errors added, twice when
				// both field names are listed.
				if(!recordingWindowChecked && (field.equals("recordingWindow") || field.equals("recordingWindowOptions")))
				{
					// Needs loadOptions to have run. The hour, minute and second strings must
					// parse as integers, or parseInt throws NumberFormatException.
					if(recordingWindow!=null && recordingWindow.equals(recordingWindowOptions.get(1)))
					{
						int wdur = 0;
						int hours = Integer.parseInt(recordingWindowHours);
						int mins = Integer.parseInt(recordingWindowMinutes);
						int secs = Integer.parseInt(recordingWindowSeconds);
						wdur += hours * 60 * 60;
						wdur += mins * 60;
						wdur += secs;
						
						// 108000 seconds is 30 hours, the top of the hours list. For example,
						// 30:00:00 passes, while 30:00:01 gives 108001 and fails.
						if(wdur > 108000)
						{
							addErrorMessage(context, "windowDurationErrorPlaceholder", "{appconfig.ndvr.windowduration.toobig}");
							retVal = false;
						}
						
						// Seconds alone are not enough: 0:00:45 fails and 0:01:00 passes.
						if(hours==0 && mins==0)
						{
							addErrorMessage(context, "windowDurationErrorPlaceholder", "{appconfig.ndvr.windowduration.toosmall}");
							retVal = false;
						}

					}	
					recordingWindowChecked = true;
				}
			}
		}
		
		// The running result is passed in so the superclass checks can take it into account.
		retVal &= super.isValid(context, retVal);
		
		return retVal;
	}
	
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		// appConfig is appended to the config objects the superclass collects.
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();

		retVal.add(appConfig);
		
		return retVal;
	}
	
	@Override
	public boolean loadRESTObjects()
	{
		this.appConfig = ApplicationConfig.getObjectFromREST(vhost, uiAppName, getClientSecurity());
		this.streamConfig = appConfig.getStreamConfig();
		this.dvrConfig = appConfig.getDvrConfig();
		return true;
	}

	/**
	 * Rebuilds every list on each call. The window and streaming texts come from the "messages"
	 * bundle for currentLocale, so their order, not their text, is what the rest of the class
	 * relies on.
	 */
	public void loadOptions()
	{
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);
		
		archiveMethodOptions = new ArrayList<String>();
		archiveMethodOptions.add("append");
		archiveMethodOptions.add("version");
		archiveMethodOptions.add("delete");
		
		recordingWindowOptions = new ArrayList<String>();
		recordingWindowOptions.add(messages.getString("appconfig.ndvr.recordingWindowOptions.all"));
		recordingWindowOptions.add(messages.getString("appconfig.ndvr.recordingWindowOptions.window"));
		
		streamingInfoOptions = new ArrayList<String>();
		streamingInfoOptions.add(messages.getString("appconfig.ndvr.streamingInfoOptions.bothLive"));
		streamingInfoOptions.add(messages.getString("appconfig.ndvr.streamingInfoOptions.onlyDVR"));
		
		recordingWindowHoursOptions = new ArrayList<String>();
		// Thirty-one hour entries, "0" through "30", matching the 108000-second limit in isValid.
		for(int hr=0; hr<=30; hr++)
		{
			recordingWindowHoursOptions.add(hr + "");
		}
		recordingWindowMinutesOptions = new ArrayList<String>();
		// Values below ten are zero-padded, so entries match setUIData's leftPad formatting (for
		// example "05").
		for(int min=0; min<=9; min++)
		{
			recordingWindowMinutesOptions.add("0" + min);
		}
		for(int min=10; min<=59; min++)
		{
			recordingWindowMinutesOptions.add(min + "");
		}
		recordingWindowSecondsOptions = new ArrayList<String>();
		for(int sec=0; sec<=9; sec++)
		{
			recordingWindowSecondsOptions.add("0" + sec + "");
		}
		for(int sec=10; sec<=59; sec++)
		{
			recordingWindowSecondsOptions.add(sec + "");
		}
	}
	
	/**
	 * setUIData runs only when the superclass load succeeds.
	 */
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();

		if(retVal)
			retVal = setUIData();
		
		return retVal;
	}
	
	/**
	 * Returns false and leaves the fields as they were when either config is null. loadOptions
	 * runs first because the streaming and window fields are set from those lists.
	 */
	public boolean setUIData()
	{
		loadOptions();

		boolean retVal = false;

		if(streamConfig!=null && dvrConfig!=null)
		{
			// For a live app, DVR counts as enabled only when the packetizer list contains
			// "dvrstreamingpacketizer" and recorders and store are exactly "dvrrecorder" and
			// "dvrfilestorage". The null checks come first so the equals calls cannot throw.
			if(isLiveApp() && streamConfig.getLiveStreamPacketizer()!=null)
			{
				enablenDVR = streamConfig.getLiveStreamPacketizer().contains("dvrstreamingpacketizer");
				
				enablenDVR &= (dvrConfig.getRecorders()!=null);
				enablenDVR &= (dvrConfig.getStore()!=null);

				if(enablenDVR)
				{
					enablenDVR &= (dvrConfig.getRecorders().equals("dvrrecorder"));
					enablenDVR &= (dvrConfig.getStore().equals("dvrfilestorage"));
				}
				
			}

			// A live edge app counts as enabled only when the packetizer list contains
			// "dvrstreamingrepeater".
			if(isLiveEdgeApp() && streamConfig.getLiveStreamPacketizer()!=null)
			{
				enablenDVR = streamConfig.getLiveStreamPacketizer().contains("dvrstreamingrepeater");
			}

			if(isLiveHTTPOriginApp())
			{
				if(streamConfig.getLiveStreamPacketizer()!=null)
				{
					enablenDVR = streamConfig.getLiveStreamPacketizer().contains("dvrstreamingpacketizer");

					enablenDVR &= (dvrConfig.getRecorders()!=null);
					enablenDVR &= (dvrConfig.getStore()!=null);

					if(enablenDVR)
					{
						enablenDVR &= (dvrConfig.getRecorders().equals("dvrrecorder"));
						enablenDVR &= (dvrConfig.getStore().equals("dvrfilestorage"));
					}
				}

				// For HTTP origin apps this assignment decides the final value; commitUIData sets
				// httpRandomizeMediaName to true whenever DVR is enabled for such apps.
				enablenDVR = dvrConfig.isHttpRandomizeMediaName();
			}
			
			archiveMethod = dvrConfig.getArchiveStrategy();
			storageDir = dvrConfig.getStorageDir();
			
			if(dvrConfig.isDvrOnlyStreaming())
				streamingInfo = streamingInfoOptions.get(1);
			else
				streamingInfo = streamingInfoOptions.get(0);
			
			// Splits total seconds into fields. For example, 5025 gives hours 1 (leaving 1425),
			// minutes 23 (leaving 45) and seconds 45, shown as "1", "23", "45".
			recordingWindowTotal = dvrConfig.getWindowDuration();
			recordingWindowHours = "0";
			recordingWindowMinutes = "00";
			recordingWindowSeconds = "00";
			// Zero selects the "all" option and leaves the fields at their defaults of "0", "00"
			// and "00".
			if(recordingWindowTotal==0)
			{
				recordingWindow = recordingWindowOptions.get(0);
			}
			else
			{
				recordingWindow = recordingWindowOptions.get(1);
				
				int hours = 0;
				int mins = 0;
				int secs = 0;
				if(recordingWindowTotal >= 3600)
				{
					hours = recordingWindowTotal / 3600;
					recordingWindowHours = hours + "";
					// recordingWindowTotal serves as a running remainder during the split and is
					// restored from dvrConfig afterwards.
					recordingWindowTotal -= (hours * 60 * 60);
				}
				if(recordingWindowTotal >= 60)
				{
					mins = recordingWindowTotal / 60;
					recordingWindowMinutes = StringUtils.leftPad(mins + "", 2, '0');
					recordingWindowTotal -= (mins * 60); 
				}
				secs = recordingWindowTotal;
				recordingWindowSeconds = StringUtils.leftPad(secs + "", 2, '0');
				recordingWindowTotal = dvrConfig.getWindowDuration();
			}
				
			inUse = dvrConfig.isInUse();
			licenseType = dvrConfig.getLicenseType();
			
			startRecordingOnStartup = dvrConfig.isStartRecordingOnStartup();
			mediaCacheEnabled = dvrConfig.isDvrMediaCacheEnabled();
			retVal = true;
		}
		
		return retVal;
	}
	
	@Override
	public long getDataVersion()
	{
		long retVal = 0;

		try
		{
			retVal = Long.parseLong(streamConfig.getVersion());
		}
		catch(Exception ex)
		{}

		return retVal;
	}
	
	/**
	 * Returns false without changing anything if the superclass commit fails. The option lists are
	 * rebuilt because the comparisons below index into them.
	 */
	public boolean commitUIData()
	{
		if(!super.commitUIData())
		{
			return false;
		}
		
		loadOptions();
		
		// The list is made non-null before it is cleared through appConfig, which relies on
		// streamConfig being appConfig's own sub-object.
		if(streamConfig.getLiveStreamPacketizer()==null)
		{
			streamConfig.setLiveStreamPacketizer(new ArrayList<String>());
		}
		appConfig.getStreamConfig().getLiveStreamPacketizer().clear();
		
		dvrConfig.setDvrEnable(enablenDVR);
		
		// When enabled, live and HTTP origin apps get the recorder and store names that setUIData
		// checks for, and edge apps have them blanked. When disabled, every DVR link is cleared.
		if(enablenDVR)
		{
			// streamingInfo must be non-null here, or equals throws.
			if(streamingInfo.equals(streamingInfoOptions.get(1)))
				dvrConfig.setDvrOnlyStreaming(true);
			else
				dvrConfig.setDvrOnlyStreaming(false);
			
			if(isLiveApp())
			{
				dvrConfig.setRecorders("dvrrecorder");
				dvrConfig.setStore("dvrfilestorage");
			}
			
			if(isLiveEdgeApp())
			{
				dvrConfig.setRecorders("");
				dvrConfig.setStore("");
			}
			
			if(isLiveHTTPOriginApp())
			{
				dvrConfig.setRecorders("dvrrecorder");
				dvrConfig.setStore("dvrfilestorage");
				dvrConfig.setHttpRandomizeMediaName(true);
			}
		}
		else
		{
			dvrConfig.setDvrOnlyStreaming(false);
			dvrConfig.setRecorders("");
			dvrConfig.setStore("");
			dvrConfig.setHttpRandomizeMediaName(false);
		}

		// The packetizer list cleared above is refilled by these helpers, each given the updated
		// appConfig.
		ApplicationModel.updateDVRHTTPStreamers(appConfig);

		ApplicationModel.addAppleHLSLiveStreamPacketizer(appConfig);
		ApplicationModel.addMSSmoothLiveStreamPacketizer(appConfig);
		ApplicationModel.addAdobeHDSLiveStreamPacketizer(appConfig);
		ApplicationModel.addMPEGDashLiveStreamPacketizer(appConfig);
		ApplicationModel.addDVRLiveStreamPacketizer(appConfig);
		
		dvrConfig.setDvrMediaCacheEnabled(mediaCacheEnabled);
		
		// Only live and HTTP origin apps write the storage, archive, window and startup settings;
		// edge apps leave them as they are.
		if(isLiveApp() || isLiveHTTPOriginApp())
		{
			storageDir = fixFilePathSlashes(storageDir);
			
			dvrConfig.setStorageDir(storageDir);
			dvrConfig.setArchiveStrategy(archiveMethod);
						
			int wdur = 0;
			// This reverses setUIData's split: "1", "23", "45" gives 3600 + 1380 + 45 = 5025
			// seconds, while the "all" option stores 0.
			if(recordingWindow.equals(recordingWindowOptions.get(0)))
			{
				wdur = 0;
			}
			else
			{
				int hours = Integer.parseInt(recordingWindowHours);
				int mins = Integer.parseInt(recordingWindowMinutes);
				int secs = Integer.parseInt(recordingWindowSeconds);
				wdur += hours * 60 * 60;
				wdur += mins * 60;
				wdur += secs;
			}
			
			dvrConfig.setWindowDuration(wdur);
			
			dvrConfig.setStartRecordingOnStartup(startRecordingOnStartup);
		}
		
		return true;
	}
	
	/**
	 * Runs the superclass first, then appends. These names decide what isValid checks; for
	 * example, "recordingWindowOptions" triggers the window check. The nested addToSaveFieldList
	 * calls mark which config fields are saved.
	 */
	public void setFieldsToSave()
	{
		super.setFieldsToSave();
		
		saveFieldList.add("enablenDVR");
		
		appConfig.addToSaveFieldList("dvrConfig");
		appConfig.addToSaveFieldList("streamConfig");
		appConfig.addToSaveFieldList("httpStreamers");
		appConfig.getStreamConfig().addToSaveFieldList("liveStreamPacketizer");
		appConfig.getDvrConfig().addToSaveFieldList("dvrEnable");
		
		if(isLiveApp() || isLiveHTTPOriginApp())
		{
			saveFieldList.add("archiveMethod");
			saveFieldList.add("startRecordingOnStartup");
			saveFieldList.add("storageDir");
			saveFieldList.add("recordingWindowOptions");
			appConfig.getDvrConfig().addToSaveFieldList("storageDir");
			appConfig.getDvrConfig().addToSaveFieldList("recorders");
			appConfig.getDvrConfig().addToSaveFieldList("store");
			appConfig.getDvrConfig().addToSaveFieldList("archiveStrategy");
			appConfig.getDvrConfig().addToSaveFieldList("windowDuration");
			appConfig.getDvrConfig().addToSaveFieldList("startRecordingOnStartup");
			appConfig.getDvrConfig().addToSaveFieldList("dvrOnlyStreaming");
		}
		
		// Only edge apps mark the media-cache flag, and only HTTP origin apps mark the randomize
		// flag.
		if(isLiveEdgeApp())
		{
			appConfig.getDvrConfig().addToSaveFieldList("dvrMediaCacheEnabled");
		}
		
		if(isLiveHTTPOriginApp())
		{
			appConfig.getDvrConfig().addToSaveFieldList("httpRandomizeMediaName");
		}

	}
}
