/*
 * Backs an application settings form by moving data between a REST-loaded ApplicationConfig and
 * flat UI fields. loadRESTObjects fetches appConfig, and loadUIData flattens it into booleans and
 * strings: playback types, stream type flags, storage directory option, connection limit, origin
 * URLs, media cache sources, caption providers and live caption mode. hasWarnings and isValid
 * check the edited values, and commitUIData writes them back into appConfig, clearing and
 * rebuilding the streamer and packetizer lists. setDefaults builds a fresh config for a new
 * application of the current type. Several choices are stored as entries of option lists filled by
 * loadOptions and read back by index, so loadOptions must run before any code that looks up those
 * entries.
 */
package com.lanteza.wms.webapp.application;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.application.ApplicationConfig;
import com.lanteza.wms.rest.application.modules.Module;
import com.lanteza.wms.rest.application.modules.ModulesConfig;
import com.lanteza.wms.rest.application.security.SecurityConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.rest.mediacache.MediaCacheSourcesConfig;
import com.lanteza.wms.webapp.application.transcoder.TranscoderAppModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

/**
 * Fields such as vhost, uiAppName, appType, section, saveFieldList, currentLocale, ignoreWarnings
 * and action are inherited, as are the app-type predicates like isLiveApp and isVODEdgeApp used
 * throughout.
 */
public class ApplicationModel extends ApplicationModelBase {
	protected String name;
	protected String description;
	protected boolean appleHLS;
	protected boolean msSmooth;
	protected boolean adobeHDS;
	protected boolean mpegDash;
	protected boolean adobeRTMP;
	protected boolean rtspRTP;
	protected String primaryOriginURL;
	protected String secondaryOriginURL;
	protected String storageDir;
	/**
	 * loadUIData derives this option from the stored directory, and commitUIData uses it to decide
	 * whether the typed storageDir is kept or replaced.
	 */
	protected int storageDirOption = 1; // 1=default, 2=app specific, 3=specify dir
	protected boolean limitConnections;
	/**
	 * Kept as text so the form can hold any input; isValid parses it through getInt, and
	 * commitUIData uses Integer.parseInt with a fallback of 0.
	 */
	protected String numberOfConnections;

	/**
	 * Template modules filled in by the constructor. setDefaults adds the first three to a new
	 * config, and commitUIData adds or removes the security and caption modules by passing these
	 * objects to the module list.
	 */
	Module baseModule = new Module();
	Module loggingModule = new Module();
	Module flvplaybackModule = new Module();
	Module coreSecurityModule = new Module();
	Module onTextDataModule = new Module();
	Module cea608Module = new Module();

	// UI related
	protected boolean lowLatency;
	protected boolean recordAllStreams;
	protected boolean useDefault;
	protected boolean useAppSpecific;
	protected boolean useCustomDir;
	protected String customDir;
	/**
	 * Holds one entry of mediaCacheSourcesOptions: index 0 means all sources, index 1 means the
	 * explicit mediaCacheSourcesList.
	 */
	protected String mediaCacheSources;
	protected List<String> mediaCacheSourcesOptions = new ArrayList<>();
	/**
	 * Selected source ids. loadUIData appends a "<b>*</b>" marker to any id that is not in
	 * mediaCacheSourcesListOptions, and commitUIData strips it again before saving.
	 */
	protected List<String> mediaCacheSourcesList = new ArrayList<>();
	/**
	 * For VOD edge apps, the sorted ids of the sources returned by MediaCacheSourcesConfig, filled
	 * by loadOptions.
	 */
	protected List<String> mediaCacheSourcesListOptions = new ArrayList<>();

	protected boolean cc_TXH3G;
	protected boolean cc_TimedText;
	protected boolean cc_SubRip;
	protected boolean cc_WebVTT;
	protected boolean cc_Scenarist;
	/**
	 * Holds one entry of cc_liveOptions, read by position: 0 none, 1 onTextData, 2 CEA-608 module,
	 * 3 onCaption ingest.
	 */
	protected String cc_live;
	protected List<String> cc_liveOptions = new ArrayList<>();

	/**
	 * Module class names that make hasWarnings add a message when any of them appears in the
	 * application's modules.
	 */
	private List<String> modulesToCheck = new ArrayList<>();

	@Valid
	protected ApplicationConfig appConfig = new ApplicationConfig();

	@Valid
	protected MediaCacheSourcesConfig mediaCacheSourcesConfig = new MediaCacheSourcesConfig();

	/**
	 * Placeholder values used when the framework creates the model without context; the section
	 * defaults to "main".
	 */
	public ApplicationModel() {
		this("unknown", "unknown", "unknown", "main");
	}

	/**
	 * appType must be non-null because it is lower-cased here; uiAppType is whatever fixAppType
	 * returns for the lower-cased type.
	 */
	public ApplicationModel(String vhost, String uiAppName, String appType, String section) {
		super(vhost, uiAppName, appType, section);
		this.vhost = vhost;
		this.uiAppName = uiAppName;
		this.uiAppType = fixAppType(appType.toLowerCase());
		this.appType = appType.toLowerCase();
		this.section = section;

		// The base, logging and playback modules get orders 1 to 3, and the three optional modules
		// share order 999.
		baseModule.setName("base");
		baseModule.setOrder(1);
		baseModule.setDescription("Base");
		baseModule.setClassName("com.lanteza.wms.module.ModuleCore");

		loggingModule.setName("logging");
		loggingModule.setOrder(2);
		loggingModule.setDescription("Client Logging");
		loggingModule.setClassName("com.lanteza.wms.module.ModuleClientLogging");

		flvplaybackModule.setName("flvplayback");
		flvplaybackModule.setOrder(3);
		flvplaybackModule.setDescription("FLVPlayback");
		flvplaybackModule.setClassName("com.lanteza.wms.module.ModuleFLVPlayback");

		coreSecurityModule.setName("ModuleCoreSecurity");
		coreSecurityModule.setOrder(999);
		coreSecurityModule.setDescription("Core Security Module for Applications");
		coreSecurityModule.setClassName("com.lanteza.wms.security.ModuleCoreSecurity");

		onTextDataModule.setName("ModuleOnTextDataToCEA608");
		onTextDataModule.setOrder(999);
		onTextDataModule.setDescription("ModuleOnTextDataToCEA608");
		onTextDataModule.setClassName("com.lanteza.wms.timedtext.live.module.ModuleOnTextDataToCEA608");

		cea608Module.setName("ModuleCEA608ToOnTextData");
		cea608Module.setOrder(999);
		cea608Module.setDescription("ModuleCEA608ToOnTextData");
		cea608Module.setClassName("com.lanteza.wms.timedtext.live.module.ModuleCEA608ToOnTextData");

		// Class names are matched exactly against the module list, so a name differing in case or
		// package is not flagged.
		modulesToCheck.add("com.lanteza.wms.plugin.collection.module.ModuleBlockDuplicateStreamNames");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.module.ModuleNoDuplicatePublishStreamname");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.module.ModuleOverridePlayBlackListIP");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.module.ModuleOverridePlayRestrictIP");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.module.ModuleOverridePublishRestrictIP");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.module.ModuleOverrideReleaseStream");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.module.ModuleRequireSecureConnection");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.modules.ModuleLimitStreamViewers");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.modules.ModuleOnConnectAuthenticate");
		modulesToCheck.add("com.lanteza.wms.plugin.collection.modules.ModuleRequireSecureConnection");
		modulesToCheck.add("com.lanteza.wms.plugin.test.module.ModuleLimitConnectionsToStream");
		modulesToCheck.add("com.lanteza.wms.security.ModuleOnConnectAuthenticate");
		modulesToCheck.add("com.lanteza.wms.security.ModuleRequireSecureConnection");
		modulesToCheck.add("com.lanteza.wms.security.ModuleRTMPAuthenticate.ModuleRTMPAuthenticate");
		modulesToCheck.add("com.lanteza.wms.security.ModuleSecureToken");
		modulesToCheck.add("com.lanteza.wms.security.ModuleSecureToken2");

	}

	@Override
	public String getVhost() {
		return vhost;
	}

	@Override
	public void setVhost(String vhost) {
		this.vhost = vhost;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getSection() {
		return section;
	}

	@Override
	public void setSection(String section) {
		this.section = section;
	}

	public boolean isAdobeRTMP() {
		return adobeRTMP;
	}

	public void setAdobeRTMP(boolean adobeRTMP) {
		this.adobeRTMP = adobeRTMP;
	}

	public boolean isMpegDash() {
		return mpegDash;
	}

	public void setMpegDash(boolean mpegDash) {
		this.mpegDash = mpegDash;
	}

	public boolean isRtspRTP() {
		return rtspRTP;
	}

	public void setRtspRTP(boolean rtspRTP) {
		this.rtspRTP = rtspRTP;
	}

	public boolean isLowLatency() {
		return lowLatency;
	}

	public void setLowLatency(boolean lowLatency) {
		this.lowLatency = lowLatency;
	}

	public boolean isRecordAllStreams() {
		return recordAllStreams;
	}

	public void setRecordAllStreams(boolean recordAllStreams) {
		this.recordAllStreams = recordAllStreams;
	}

	public boolean isUseDefault() {
		return useDefault;
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}

	public boolean isUseAppSpecific() {
		return useAppSpecific;
	}

	public void setUseAppSpecific(boolean useAppSpecific) {
		this.useAppSpecific = useAppSpecific;
	}

	public String getPrimaryOriginURL() {
		return primaryOriginURL;
	}

	public void setPrimaryOriginURL(String primaryOriginURL) {
		this.primaryOriginURL = primaryOriginURL;
	}

	public String getSecondaryOriginURL() {
		return secondaryOriginURL;
	}

	public void setSecondaryOriginURL(String secondaryOriginURL) {
		this.secondaryOriginURL = secondaryOriginURL;
	}

	public boolean isUseCustomDir() {
		return useCustomDir;
	}

	public void setUseCustomDir(boolean useCustomDir) {
		this.useCustomDir = useCustomDir;
	}

	public String getCustomDir() {
		return customDir;
	}

	public void setCustomDir(String customDir) {
		this.customDir = customDir;
	}

	public boolean isCc_TXH3G() {
		return cc_TXH3G;
	}

	public void setCc_TXH3G(boolean cc_TXH3G) {
		this.cc_TXH3G = cc_TXH3G;
	}

	public boolean isCc_TimedText() {
		return cc_TimedText;
	}

	public void setCc_TimedText(boolean cc_TimedText) {
		this.cc_TimedText = cc_TimedText;
	}

	public boolean isCc_SubRip() {
		return cc_SubRip;
	}

	public void setCc_SubRip(boolean cc_SubRip) {
		this.cc_SubRip = cc_SubRip;
	}

	public boolean isCc_WebVTT() {
		return cc_WebVTT;
	}

	public void setCc_WebVTT(boolean cc_WebVTT) {
		this.cc_WebVTT = cc_WebVTT;
	}

	public boolean isCc_Scenarist() {
		return cc_Scenarist;
	}

	public void setCc_Scenarist(boolean cc_Scenarist) {
		this.cc_Scenarist = cc_Scenarist;
	}

	public String getCc_live() {
		return cc_live;
	}

	public void setCc_live(String cc_live) {
		this.cc_live = cc_live;
	}

	public List<String> getCc_liveOptions() {
		return cc_liveOptions;
	}

	public void setCc_liveOptions(List<String> cc_liveOptions) {
		this.cc_liveOptions = cc_liveOptions;
	}

	public ApplicationConfig getAppConfig() {
		return appConfig;
	}

	@Override
	public String getAppType() {
		return appType;
	}

	@Override
	public void setAppType(String appType) {
		this.appType = appType;
	}

	@Override
	public String getUiAppName() {
		return uiAppName;
	}

	@Override
	public void setUiAppName(String uiAppName) {
		this.uiAppName = uiAppName;
	}

	@Override
	public String getUiAppType() {
		return uiAppType;
	}

	@Override
	public void setUiAppType(String uiAppType) {
		this.uiAppType = uiAppType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isAppleHLS() {
		return appleHLS;
	}

	public void setAppleHLS(boolean appleHLS) {
		this.appleHLS = appleHLS;
	}

	public boolean isMsSmooth() {
		return msSmooth;
	}

	public void setMsSmooth(boolean msSmooth) {
		this.msSmooth = msSmooth;
	}

	public boolean isAdobeHDS() {
		return adobeHDS;
	}

	public void setAdobeHDS(boolean adobeHDS) {
		this.adobeHDS = adobeHDS;
	}

	public String getStorageDir() {
		return storageDir;
	}

	public void setStorageDir(String storageDir) {
		this.storageDir = storageDir;
	}

	public int getStorageDirOption() {
		return storageDirOption;
	}

	public void setStorageDirOption(int storageDirOption) {
		this.storageDirOption = storageDirOption;
	}

	public boolean isLimitConnections() {
		return limitConnections;
	}

	public void setLimitConnections(boolean limitConnections) {
		this.limitConnections = limitConnections;
	}

	public String getNumberOfConnections() {
		return numberOfConnections;
	}

	public void setNumberOfConnections(String numberOfConnections) {
		this.numberOfConnections = numberOfConnections;
	}

	/**
	 * Returns false when the config has no streamer list; otherwise it checks for an exact match
	 * of the given name.
	 */
	public boolean hasHttpStreamer(String streamer) {
		boolean retVal = false;
		if (appConfig.getHttpStreamers() != null) {
			retVal = appConfig.getHttpStreamers().contains(streamer);
		}
		return retVal;
	}

	/**
	 * Both the stream config and its packetizer list may be null, and either one gives false.
	 */
	public boolean hasLiveStreamPacketizer(String liveStreamPacktizer) {
		boolean retVal = false;
		if (appConfig.getStreamConfig() != null) {
			if (appConfig.getStreamConfig().getLiveStreamPacketizer() != null) {
				retVal = appConfig.getStreamConfig().getLiveStreamPacketizer().contains(liveStreamPacktizer);
			}
		}
		return retVal;
	}

	public String getMediaCacheSources() {
		return mediaCacheSources;
	}

	public void setMediaCacheSources(String mediaCacheSources) {
		this.mediaCacheSources = mediaCacheSources;
	}

	public List<String> getMediaCacheSourcesOptions() {
		return mediaCacheSourcesOptions;
	}

	public void setMediaCacheSourcesOptions(List<String> mediaCacheSourcesOptions) {
		this.mediaCacheSourcesOptions = mediaCacheSourcesOptions;
	}

	public List<String> getMediaCacheSourcesList() {
		return mediaCacheSourcesList;
	}

	public void setMediaCacheSourcesList(List<String> mediaCacheSourcesList) {
		this.mediaCacheSourcesList = mediaCacheSourcesList;
	}

	public List<String> getMediaCacheSourcesListOptions() {
		return mediaCacheSourcesListOptions;
	}

	public void setMediaCacheSourcesListOptions(List<String> mediaCacheSourcesListOptions) {
		this.mediaCacheSourcesListOptions = mediaCacheSourcesListOptions;
	}

	/**
	 * All parameter warnings are grouped under this prefix; hasWarnings also adds a message under
	 * the same key when any field warning is raised.
	 */
	@Override
	public String getWarningsParameterName() {
		// setting the prefix all parameter warnings will use
		return "main.generic";
	}

	/**
	 * Collects form warnings without blocking a save. Field warnings are skipped when
	 * ignoreWarnings is set, but the base class check still runs at the end either way.
	 */
	@Override
	public boolean hasWarnings() {
		boolean retVal = false;

		if (!ignoreWarnings) {
			// The captions bundle is used only to format the outdated-module message further down.
			ResourceBundle captions = ResourceBundle.getBundle("ValidationMessages", currentLocale);

			// This will check saveFieldList and see if there is at least one
			// playback type selected
			if (saveFieldList == null || saveFieldList.contains("appleHLS") || saveFieldList.contains("adobeHDS") || saveFieldList.contains("msSmooth")
					|| saveFieldList.contains("rtspRTP") || saveFieldList.contains("adobeRTMP") || saveFieldList.contains("mpegDash")) {
				// HTTP origin apps count only the four HTTP playback types, so RTSP or RTMP alone
				// still warns there; both branches attach the message to the rtspRTP field.
				if (isLiveHTTPOriginApp() || isVODHTTPOriginApp()) {
					// HTTP origin apps only count the HTTP playback types
					if (!appleHLS && !adobeHDS && !msSmooth && !mpegDash) {
						addWarningMessage("rtspRTP", "You should select at least one playback type");
						retVal = true;
					}
				} else {
					if (!appleHLS && !adobeHDS && !msSmooth && !rtspRTP && !adobeRTMP && !mpegDash) {
						addWarningMessage("rtspRTP", "You should select at least one playback type");
						retVal = true;
					}
				}
			}

			// This step requires loadOptions to have run, since it reads index 1. For example, a
			// list of [a, x<b>*</b>] with options [a] raises one warning; addedWarn keeps further
			// unknown sources from repeating it.
			if (isVODEdgeApp()) {
				boolean addedWarn = false;
				if (mediaCacheSources.equals(mediaCacheSourcesOptions.get(1))) {
					for (String source : mediaCacheSourcesList) {
						if (!mediaCacheSourcesListOptions.contains(source)) {
							if (!addedWarn) {
								addWarningMessage("mediaCacheSourcesList", "{appconfig.mediaCache.source.missing}");
								retVal = true;
								addedWarn = true;
							}
						}
					}
				}
			}

			// A missing directory is reported as a storage dir for live and live HTTP origin apps,
			// and as a content dir for VOD and VOD HTTP origin apps.
			if (appConfig.getStreamConfig() != null) {
				if (!appConfig.getStreamConfig().isStorageDirExists()) {
					if (isLiveApp() || isLiveHTTPOriginApp()) {
						addWarningMessage("storageDir", "{appconfig.main.storageDir.notexists}", false, true);
						retVal = true;
					}
					if (isVODApp() || isVODHTTPOriginApp()) {
						addWarningMessage("storageDir", "{appconfig.main.contentDir.notexists}", false, true);
						retVal = true;
					}
				}
			}

			if (isLiveEdgeApp()) {
				if (primaryOriginURL != null && !primaryOriginURL.isEmpty()) {
					if (!primaryOriginURL.startsWith("wowz://") && !primaryOriginURL.startsWith("wowzs://") && !primaryOriginURL.startsWith("rtmp://") && !primaryOriginURL.startsWith("rtmps://")) {
						addWarningMessage("primaryOriginURL", "{appconfig.main.originURL.warning}", false, true);
						retVal = true;
					}
				}
				if (secondaryOriginURL != null && !secondaryOriginURL.isEmpty()) {
					if (!secondaryOriginURL.startsWith("wowz://") && !secondaryOriginURL.startsWith("wowzs://") && !secondaryOriginURL.startsWith("rtmp://") && !secondaryOriginURL.startsWith("rtmps://")) {
						addWarningMessage("secondaryOriginURL", "{appconfig.main.originURL.warning}", false, true);
						retVal = true;
					}
				}
			}

			// The two summary messages appear once, whichever of the checks above fired.
			if (retVal) {
				addWarningMessage("main.generic", "{appconfig.formWarning}", false, false);
				addWarningMessage("generic", "{appconfig.main.formWarning}", false, true);
			}

			// warn only about the first outdated module found
			checkModules: if (appConfig.getModules() != null) {
				for (String modClass : modulesToCheck) {
					if (appConfig.getModules().contains(modClass)) {
						String warning = MessageFormat.format(captions.getString("appconfig.main.oldModuleWarning"), modClass);
						addWarningMessage("generic", warning, false, true);
						retVal = true;
						break checkModules;
					}
				}
			}

			// Transcoder warnings are copied from a TranscoderAppModel built on the same config,
			// and their outcome is not folded into retVal here.
			if (isLiveApp() || isLiveEdgeApp()) {
				TranscoderAppModel trans = new TranscoderAppModel(appConfig.getTranscoderConfig());
				setGenericWarningFromModel(trans);
			}

		}
		// The base class result is ORed in, so a warning from either level makes the method return
		// true.
		retVal |= super.hasWarnings();

		return retVal;
	}

	/**
	 * Validates only the fields named in saveFieldList, which setFieldsToSave fills. A null list
	 * skips all per-field checks, but the media cache check and the base class check still run.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean validState) {
		boolean retVal = validState;

		boolean playbackTypesChecked = false;
		boolean connectionCountChecked = false;

		if (saveFieldList != null) {
			for (String field : saveFieldList) {
				if (field.equals("name")) {
					// Whether the name is acceptable is decided by isValidFileName, and the error
					// key makes the message read as an invalid file name.
					if (!isValidFileName(name)) {
						addErrorMessage(context, "name", "Application Name {common.invalidFileName}");
						retVal = false;
					}
				} else if (field.equals("storageDir")) {
					// An empty path is reported as required. A non-empty path goes on to the
					// path-name check.
					if (storageDir == null || storageDir.isEmpty()) {
						retVal = false;
						addErrorMessage(context, "storageDir", "{common.required}.");
					} else {
						if (!isValidPath(storageDir)) {
							addErrorMessage(context, "storageDir", "{common.invalidPathName}");
							retVal = false;
						}
					}
				} else if (!connectionCountChecked) {
					// This branch is only reached while connectionCountChecked is false. Once a
					// connection field is seen it is set, and later fields fall through to the
					// playback branch.
					if (field.equals("numberOfConnections") || field.equals("limitConnections")) {
						if (limitConnections) {
							boolean parsed = true;
							int conLimit = 0;
							// Non-numeric text like "abc" is reported as a format error. Parsed
							// values of 0 or less, such as "-5", are reported as too small; parsed
							// stops the second message from appearing after a parse failure.
							try {
								conLimit = getInt(numberOfConnections);

							} catch (NumberFormatException nfe) {
								parsed = false;
								addErrorMessage(context, "numberOfConnections", "{appconfig.connectionLimit} {Integer.AllowedFormat}.");
								retVal = false;
							}
							if (parsed && conLimit <= 0) {
								addErrorMessage(context, "numberOfConnections", "{appconfig.connectionLimit} {Integer.tooSmall} 1.");
								retVal = false;
							}
						}
						// The flag is set even when limitConnections is false, so the limit is
						// examined at most once per call.
						connectionCountChecked = true;
					}
				} else if (!playbackTypesChecked) {
					// The playback branch runs once: playbackTypesChecked is set on the first
					// field that reaches it, whether or not that field matches the list. This is
					// only a warning and leaves retVal unchanged.
					if ((field.equals("appleHSL") || field.equals("msSmooth") || field.equals("adobeHDS") || field.equals("mpegDash") || field.equals("adobeRTMP") || field.equals("rtspRTP"))
							&& !(appleHLS | msSmooth | adobeHDS | mpegDash | adobeRTMP | rtspRTP)) {
						addWarningMessage("{appconfig.formPlaybackTypes}");
					}
					playbackTypesChecked = true;
				}
			}
		}

		if (isLiveEdgeApp()) {
		}

		// Choosing the explicit source list (option index 1) with a null list is a hard error,
		// unlike the softer unknown-source warning in hasWarnings.
		if (mediaCacheSources != null && mediaCacheSources.equals(mediaCacheSourcesOptions.get(1)) && mediaCacheSourcesList == null) {
			addErrorMessage(context, "mediaCacheSourcesList", "{appconfig.mediaCache.source.empty}");
			retVal = false;
		}

		// The current result is passed to the base class and ANDed with its answer, so a failure
		// at either level makes the form invalid.
		retVal &= super.isValid(context, retVal);

		return retVal;
	}

	@Override
	public void loadOptions() {
		// The entries are appended in a fixed order, and other methods read them by position.
		// Changing this order changes what each stored index means.
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);

		mediaCacheSourcesOptions.add(messages.getString("appconfig.mediaCacheSources.all"));
		mediaCacheSourcesOptions.add(messages.getString("appconfig.mediaCacheSources.list"));

		cc_liveOptions.add(messages.getString("appconfig.cc_none"));
		cc_liveOptions.add(messages.getString("appconfig.cc_onTextData"));
		cc_liveOptions.add(messages.getString("appconfig.cc_cea608"));
		cc_liveOptions.add(messages.getString("appconfig.cc_onCaptionInfo"));

		if (isVODEdgeApp()) {
			// For VOD edge apps the selectable source ids come from REST. They are sorted so the
			// form lists them in alphabetical order.
			mediaCacheSourcesConfig = MediaCacheSourcesConfig.getObjectFromREST(getClientSecurity());
			for (ShortObject so : mediaCacheSourcesConfig.getSources()) {
				mediaCacheSourcesListOptions.add(so.getId());
			}
			Collections.sort(mediaCacheSourcesListOptions);
		}

	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects() {
		// appConfig is added to the base class's list so that it takes part in whatever the base
		// does with every config object.
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(appConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects() {
		// Replaces appConfig with the server copy and always reports success.
		appConfig = ApplicationConfig.getObjectFromREST(vhost, uiAppName, getClientSecurity());
		return true;
	}

	@Override
	public boolean loadUIData() {
		boolean retVal = false;

		// loadOptions has to run before the index lookups below, such as
		// mediaCacheSourcesOptions.get(0) and cc_liveOptions.get(2).
		super.loadUIData();
		loadOptions();

		if (appConfig != null) {
			description = appConfig.getDescription();
			// Each UI playback flag maps to one streamer name in the config's HTTP streamer list.
			appleHLS = hasHttpStreamer("cupertinostreaming");
			msSmooth = hasHttpStreamer("smoothstreaming");
			adobeHDS = hasHttpStreamer("sanjosestreaming");
			mpegDash = hasHttpStreamer("mpegdashstreaming");

			if (appConfig.getStreamConfig() != null) {
				storageDir = appConfig.getStreamConfig().getStorageDir();
			}
			// storageDir must be non-null here. The comparison ignores case: for app "myApp", a
			// stored path ending "/content/MYAPP" under the vhost config home gives option 2, and
			// any other path gives option 3.
			if (storageDir.toLowerCase().equals("${com.lanteza.wms.context.vhostconfighome}/content")) {
				// default
				storageDirOption = 1;
			} else if (storageDir.toLowerCase().equals("${com.lanteza.wms.context.vhostconfighome}/content/" + uiAppName.toLowerCase())) {
				// application specific
				storageDirOption = 2;
			} else {
				// custom dir
				storageDirOption = 3;
			}
			// A stored maximum of 0 or less means no limit, and the number field is shown empty;
			// for example, 25 becomes limitConnections true with "25".
			if (appConfig.getSecurityConfig().getPlayMaximumConnections() > 0) {
				limitConnections = true;
				numberOfConnections = appConfig.getSecurityConfig().getPlayMaximumConnections() + "";
			} else {
				limitConnections = false;
				numberOfConnections = "";
			}

			// Only the value "none" turns the flag on. Any other method leaves it at its previous
			// value.
			if (appConfig.getSecurityConfig().getPlayAuthenticationMethod() != null) {
				if (appConfig.getSecurityConfig().getPlayAuthenticationMethod().equals("none")) {
					rtspRTP = true;
				}
			}

			// RTMP playback is treated as on only when read access is exactly "*".
			if (appConfig.getClientStreamReadAccess() != null) {
				adobeRTMP = appConfig.getClientStreamReadAccess().equals("*");
			}

			// The type is matched by substring. For a live app, "live-record-lowlatency" sets both
			// lowLatency and, in the next block, recordAllStreams.
			if (isLiveApp()) {
				if (appConfig.getStreamConfig().getStreamType().toLowerCase().contains("-lowlatency")) {
					lowLatency = true;
				}
			}

			if (isLiveApp() || isLiveHTTPOriginApp()) {
				if (appConfig.getStreamConfig().getStreamType().toLowerCase().contains("-record")) {
					recordAllStreams = true;
				}
			}

			if (isLiveEdgeApp()) {
				if (appConfig.getStreamConfig().getStreamType().toLowerCase().equals("liverepeater-edge-lowlatency")) {
					lowLatency = true;
				}
				if (appConfig.getRepeaterOriginURL() != null) {
					String[] splits = appConfig.getRepeaterOriginURL().split("\\|");
					if (splits.length > 0) {
						primaryOriginURL = splits[0];
					}
					if (splits.length > 1) {
						secondaryOriginURL = splits[1];
					}
				}
			}

			// The default is "all" unless the stored list starts with something other than "*".
			// For example, stored [x, b] with options [a, b] gives [b, x<b>*</b>] after sorting.
			if (isVODEdgeApp()) {
				mediaCacheSources = mediaCacheSourcesOptions.get(0);
				if (appConfig.getMediaCacheSourceList() != null && appConfig.getMediaCacheSourceList().size() > 0) {
					if (appConfig.getMediaCacheSourceList().get(0).equals("*")) {
						mediaCacheSources = mediaCacheSourcesOptions.get(0);
					} else {
						mediaCacheSources = mediaCacheSourcesOptions.get(1);
						for (String source : appConfig.getMediaCacheSourceList()) {
							if (mediaCacheSourcesListOptions.contains(source)) {
								mediaCacheSourcesList.add(source);
							} else {
								mediaCacheSourcesList.add(source + "<b>*</b>");
							}
						}
						Collections.sort(mediaCacheSourcesList);
					}
				}
			}

			// Each caption checkbox maps to one provider name in the config's VOD timed text
			// providers.
			if (appConfig.getVodTimedTextProviders() != null) {
				cc_TXH3G = appConfig.getVodTimedTextProviders().contains("vodcaptionprovidermp4_3gpp");
				cc_TimedText = appConfig.getVodTimedTextProviders().contains("vodcaptionproviderttml");
				cc_SubRip = appConfig.getVodTimedTextProviders().contains("vodcaptionprovidersrt");
				cc_WebVTT = appConfig.getVodTimedTextProviders().contains("vodcaptionproviderwebvtt");
				cc_Scenarist = appConfig.getVodTimedTextProviders().contains("vodcaptionproviderscc");
			}

			// Precedence runs from lowest to highest: none first, then CEA-608 if that module is
			// present, then the ingest type, which overrides both (onTextData gives 1, onCaption
			// gives 3).
			cc_live = cc_liveOptions.get(0);
			if (appConfig.getModules() != null && appConfig.getModules().contains(cea608Module)) {
				cc_live = cc_liveOptions.get(2);
			}
			if (appConfig.getCaptionLiveIngestType() != null) {
				if (appConfig.getCaptionLiveIngestType().equals("onTextData")) {
					cc_live = cc_liveOptions.get(1);
				}
				if (appConfig.getCaptionLiveIngestType().equals("onCaption")) {
					cc_live = cc_liveOptions.get(3);
				}
			}

			// The result is false only when appConfig is null, in which case none of the UI fields
			// are touched.
			retVal = true;
		}
		return retVal;

	}

	@Override
	public long getDataVersion() {
		long retVal = 0;

		try {
			// Any failure, including a null or non-numeric version, yields 0.
			retVal = Long.parseLong(appConfig.getVersion());
		} catch (Exception ex) {
			// swallow
		}

		return retVal;
	}

	@Override
	public boolean commitUIData() {

		// action is blanked while the base commit runs and put back afterwards, so the base class
		// sees no pending action.
		String oldAction = action;
		action = ""; // clear action while the super method runs
		if (!super.commitUIData()) {
			return false;
		}
		action = oldAction; // restore action

		// loadOptions runs again so that the index lookups below work when the model is committed
		// without a prior loadUIData.
		loadOptions();

		appConfig.setDescription(description);

		if (appConfig.getHttpStreamers() == null) {
			appConfig.setHttpStreamers(new ArrayList<String>());
		}
		if (appConfig.getStreamConfig().getLiveStreamPacketizer() == null) {
			appConfig.getStreamConfig().setLiveStreamPacketizer(new ArrayList<String>());
		}

		// Both lists are emptied and rebuilt from the UI flags below, so any streamer or
		// packetizer the update calls do not add again is dropped.
		appConfig.getHttpStreamers().clear();
		appConfig.getStreamConfig().getLiveStreamPacketizer().clear();

		// Suffixes are added in a fixed order. Recording plus low latency gives
		// "live-record-lowlatency", which loadUIData reads back by substring.
		if (isLiveApp()) {
			String streamType = "live";
			if (recordAllStreams) {
				streamType += "-record";
			}
			if (lowLatency) {
				streamType += "-lowlatency";
			}
			appConfig.getStreamConfig().setStreamType(streamType);
		}

		// HTTP origin apps only get the record suffix; lowLatency is not saved for them, matching
		// setFieldsToSave.
		if (isLiveHTTPOriginApp()) {
			String streamType = "live";
			if (recordAllStreams) {
				streamType += "-record";
			}
			appConfig.getStreamConfig().setStreamType(streamType);

		}

		if (isLiveEdgeApp()) {
			if (lowLatency) {
				appConfig.getStreamConfig().setStreamType("liverepeater-edge-lowlatency");
			} else {
				appConfig.getStreamConfig().setStreamType("liverepeater-edge");
			}
		}

		/*
		 * These will update the required lists in the ApplicationConfig
		 * object and add supporting live stream packetizers
		 */
		updateAppleHLS(appleHLS);
		// The HTTP update calls run after the clears above. Each adds its streamer and then its
		// packetizer, which depends on the streamer already being in the list.
		updateMSSmooth(msSmooth);
		updateAdobeHDS(adobeHDS);
		updateMPEGDash(mpegDash);

		updateAdobeRTMP(adobeRTMP);
		updateRTSPRTP(rtspRTP);

		/*
		 * This will put the DVR live stream packetizers based on the type of
		 * app.
		 */
		addDVRLiveStreamPacketizer(appConfig);
		// The DVR packetizer and chunk streamer follow the DVR config's enable flag, not a UI
		// field; getDvrConfig must be non-null at this point.
		updateDVRHTTPStreamers(appConfig);

		if (isLiveEdgeApp()) {
			// The inverse of the split in loadUIData: a non-empty secondary is appended after "|",
			// and otherwise the primary alone is stored.
			appConfig.setRepeaterOriginURL(primaryOriginURL);
			if (secondaryOriginURL != null && secondaryOriginURL.length() > 0) {
				appConfig.setRepeaterOriginURL(primaryOriginURL + "|" + secondaryOriginURL);
			}
		}

		storageDir = fixFilePathSlashes(storageDir);

		// For options 1 and 2 the directory typed by the user is replaced. For app "myApp" with
		// option 2 the result is "${com.lanteza.wms.context.VHostConfigHome}/content/myApp". Option
		// 3, and any other value, keeps the slash-fixed storageDir.
		if (storageDirOption == 1) {
			storageDir = "${com.lanteza.wms.context.VHostConfigHome}/content";
		} else if (storageDirOption == 2) {
			storageDir = "${com.lanteza.wms.context.VHostConfigHome}/content/" + uiAppName;
		}

		appConfig.getStreamConfig().setStorageDir(storageDir);
		// The directory is marked as existing, so hasWarnings on this object no longer reports a
		// missing storage directory until the config is reloaded.
		appConfig.getStreamConfig().setStorageDirExists(true);

		if (limitConnections) {
			try {
				// Text that fails to parse stores 0, which loadUIData later shows as no limit;
				// "40" is stored as 40.
				appConfig.getSecurityConfig().setPlayMaximumConnections(Integer.parseInt(numberOfConnections));
			} catch (Exception e) {
				appConfig.getSecurityConfig().setPlayMaximumConnections(0);
			}
		} else {
			appConfig.getSecurityConfig().setPlayMaximumConnections(0);
		}

		// "All" and an empty explicit list both save ["*"]. Marked entries lose their suffix, so
		// "x<b>*</b>" is saved as "x".
		if (isVODEdgeApp()) {
			List<String> newList = new ArrayList<>();
			if (mediaCacheSources.equals(mediaCacheSourcesOptions.get(0))) {
				newList.add("*");
			} else {
				// attach the list if it is not empty
				if (mediaCacheSourcesList != null && !mediaCacheSourcesList.isEmpty()) {
					for (String source : mediaCacheSourcesList) {
						newList.add(source.endsWith("<b>*</b>") ? source.substring(0, source.length() - "<b>*</b>".length()) : source);
					}
				} else {
					newList.add("*");
				}
			}
			appConfig.setMediaCacheSourceList(newList);
		}

		// The provider list is replaced with a new one each time, so unchecked providers disappear
		// from the config.
		appConfig.setVodTimedTextProviders(new ArrayList<String>());
		if (cc_TXH3G) {
			appConfig.getVodTimedTextProviders().add("vodcaptionprovidermp4_3gpp");
		}
		if (cc_TimedText) {
			appConfig.getVodTimedTextProviders().add("vodcaptionproviderttml");
		}
		if (cc_SubRip) {
			appConfig.getVodTimedTextProviders().add("vodcaptionprovidersrt");
		}
		if (cc_WebVTT) {
			appConfig.getVodTimedTextProviders().add("vodcaptionproviderwebvtt");
		}
		if (cc_Scenarist) {
			appConfig.getVodTimedTextProviders().add("vodcaptionproviderscc");
		}

		// Both caption modules are removed first, so exactly the module for the chosen option
		// remains. Index 1 and index 3 both use the onTextData module and differ only in the
		// ingest type, while index 0 leaves neither module and an empty ingest type.
		if (cc_live != null) {
			appConfig.getModules().remove(onTextDataModule);
			appConfig.getModules().remove(cea608Module);
			appConfig.setCaptionLiveIngestType("");
			if (cc_live.equals(cc_liveOptions.get(1))) {
				appConfig.getModules().add(onTextDataModule);
				appConfig.setCaptionLiveIngestType("onTextData");
			}
			if (cc_live.equals(cc_liveOptions.get(2))) {
				appConfig.getModules().add(cea608Module);
			}
			if (cc_live.equals(cc_liveOptions.get(3))) {
				appConfig.getModules().add(onTextDataModule);
				appConfig.setCaptionLiveIngestType("onCaption");
			}
		}

		// The security config decides whether the core security module is kept, independent of the
		// caption choice above.
		if (appConfig.getSecurityConfig().useCoreSecurityModule()) {
			appConfig.getModules().add(coreSecurityModule);
		} else {
			appConfig.getModules().remove(coreSecurityModule);
		}

		return true;
	}

	/**
	 * Builds a new config for an application being created. Every save-field entry marks a
	 * property to be sent when the config is stored, so a value set here without its entry is not
	 * persisted.
	 */
	public void setDefaults() {
		appConfig = new ApplicationConfig(vhost, uiAppName);
		appConfig.setAppType(appType);
		appConfig.setHttpStreamers(new ArrayList<String>());
		appConfig.setStreamConfig(new StreamConfig());
		appConfig.setSecurityConfig(new SecurityConfig());
		appConfig.getStreamConfig().setLiveStreamPacketizer(new ArrayList<String>());
		appConfig.setAppType(appType);
		appConfig.stringKeyMap.put("appName", uiAppName);
		appConfig.stringKeyMap.put("appType", appType);
		appConfig.addToSaveFieldList("name");
		appConfig.addToSaveFieldList("appType");
		appConfig.addToSaveFieldList("httpStreamers");
		appConfig.addToSaveFieldList("streamConfig");
		appConfig.getStreamConfig().addToSaveFieldList("streamType");
		appConfig.getStreamConfig().addToSaveFieldList("liveStreamPacketizer");
		appConfig.addToSaveFieldList("clientStreamReadAccess");
		appConfig.addToSaveFieldList("securityConfig");
		appConfig.getSecurityConfig().addToSaveFieldList("playAuthenticationMethod");
		appConfig.setModules(new ModulesConfig());
		appConfig.getModules().add(baseModule);
		appConfig.getModules().add(loggingModule);
		appConfig.getModules().add(flvplaybackModule);
		appConfig.addToSaveFieldList("modules");

		// All six playback types start enabled. For any of the six known app types this adds four
		// HTTP streamers, sets read access to "*" and play authentication to "none".
		updateAdobeHDS(true);
		updateAdobeRTMP(true);
		updateAppleHLS(true);
		updateMSSmooth(true);
		updateRTSPRTP(true);
		updateMPEGDash(true);

		// The per-type settings differ mainly by stream type. The three live-style branches also
		// require digest publishing with a password and add the core security module, and only the
		// edge branch saves the repeater origin URL.
		if (isVODApp()) {
			appConfig.getStreamConfig().setStreamType("default");
		} else if (isVODEdgeApp()) {
			appConfig.setMediaReaderRandomAccessReaderClass("com.lanteza.wms.mediacache.impl.MediaCacheRandomAccessReaderVODEdge");
			appConfig.setMediaReaderBufferSeekIO(true);
			appConfig.setHttpOptimizeFileReads(true);
			List<String> newList = new ArrayList<>();
			newList.add("*");
			appConfig.setMediaCacheSourceList(newList);
			appConfig.getStreamConfig().setStreamType("default");
			appConfig.addToSaveFieldList("mediaCacheSourceList");
			appConfig.addToSaveFieldList("mediaReaderRandomAccessReaderClass");
			appConfig.addToSaveFieldList("mediaReaderBufferSeekIO");
			appConfig.addToSaveFieldList("httpOptimizeFileReads");
		} else if (isLiveApp()) {
			appConfig.getStreamConfig().setStreamType("live");
			appConfig.getSecurityConfig().setClientStreamWriteAccess("*");
			appConfig.getSecurityConfig().setPublishAuthenticationMethod("digest");
			appConfig.getSecurityConfig().setPublishRequirePassword(true);
			appConfig.getModules().add(coreSecurityModule);
			appConfig.addToSaveFieldList("secuirtyConfig");
			appConfig.getSecurityConfig().addToSaveFieldList("clientStreamWriteAccess");
			appConfig.getSecurityConfig().addToSaveFieldList("publishRequirePassword");
			appConfig.getSecurityConfig().addToSaveFieldList("publishAuthenticationMethod");
		} else if (isLiveEdgeApp()) {
			appConfig.getStreamConfig().setStreamType("liverepeater-edge");
			appConfig.getSecurityConfig().setClientStreamWriteAccess("*");
			appConfig.getSecurityConfig().setPublishAuthenticationMethod("digest");
			appConfig.getSecurityConfig().setPublishRequirePassword(true);
			appConfig.getModules().add(coreSecurityModule);
			appConfig.addToSaveFieldList("secuirtyConfig");
			appConfig.addToSaveFieldList("repeaterOriginURL");
			appConfig.getSecurityConfig().addToSaveFieldList("clientStreamWriteAccess");
			appConfig.getSecurityConfig().addToSaveFieldList("publishRequirePassword");
			appConfig.getSecurityConfig().addToSaveFieldList("publishAuthenticationMethod");
		} else if (isLiveHTTPOriginApp()) {
			appConfig.getStreamConfig().setStreamType("live");
			appConfig.getStreamConfig().setHttpRandomizeMediaName(true);
			appConfig.getSecurityConfig().setClientStreamWriteAccess("*");
			appConfig.getSecurityConfig().setPublishAuthenticationMethod("digest");
			appConfig.getSecurityConfig().setPublishRequirePassword(true);
			appConfig.getModules().add(coreSecurityModule);
			appConfig.getStreamConfig().addToSaveFieldList("httpRandomizeMediaName");
			appConfig.addToSaveFieldList("secuirtyConfig");
			appConfig.getSecurityConfig().addToSaveFieldList("clientStreamWriteAccess");
			appConfig.getSecurityConfig().addToSaveFieldList("publishRequirePassword");
			appConfig.getSecurityConfig().addToSaveFieldList("publishAuthenticationMethod");
		} else if (isVODHTTPOriginApp()) {
			appConfig.getStreamConfig().setStreamType("default");
			appConfig.getStreamConfig().setHttpRandomizeMediaName(true);
			appConfig.getStreamConfig().addToSaveFieldList("httpRandomizeMediaName");
		}

	}

	@Override
	public void setFieldsToSave() {
		// Names the UI fields that isValid and hasWarnings inspect, and marks the appConfig
		// properties that are written on save. The live branches below extend both sets according
		// to app type.
		saveFieldList = new ArrayList<>();

		saveFieldList.add("adobeRTMP");
		saveFieldList.add("rtspRTP");
		saveFieldList.add("description");
		saveFieldList.add("appleHLS");
		saveFieldList.add("msSmooth");
		saveFieldList.add("adobeHDS");
		saveFieldList.add("mpegDash");
		saveFieldList.add("storageDir");
		saveFieldList.add("limitConnections");
		saveFieldList.add("numberofConnections");

		appConfig.addToSaveFieldList("description");
		appConfig.addToSaveFieldList("httpStreamers");
		appConfig.addToSaveFieldList("clientStreamReadAccess");
		appConfig.addToSaveFieldList("maxApplicationConnections");
		appConfig.addToSaveFieldList("streamConfig");
		appConfig.addToSaveFieldList("securityConfig");
		appConfig.addToSaveFieldList("captionLiveIngestType");
		appConfig.addToSaveFieldList("vodTimedTextProviders");
		appConfig.addToSaveFieldList("modules");

		appConfig.getStreamConfig().addToSaveFieldList("liveStreamPacketizer");
		appConfig.getStreamConfig().addToSaveFieldList("storageDir");
		appConfig.getSecurityConfig().addToSaveFieldList("playAuthenticationMethod");
		appConfig.getSecurityConfig().addToSaveFieldList("playMaximumConnections");

		// Live apps fall into both of the next blocks, so streamType is added to the stream config
		// save list from either path.
		if (isLiveApp() || isLiveEdgeApp()) {
			saveFieldList.add("lowLatency");
			appConfig.getStreamConfig().addToSaveFieldList("streamType");
		}

		if (isLiveApp() || isLiveHTTPOriginApp()) {
			saveFieldList.add("recordAllStreams");
			appConfig.getStreamConfig().addToSaveFieldList("streamType");
		}

		if (isLiveEdgeApp()) {
			appConfig.addToSaveFieldList("repeaterOriginURL");
		}

		if (isVODEdgeApp()) {
			appConfig.addToSaveFieldList("mediaCacheSourceList");
		}

	}

	/**
	 * This method adds an http streamer (cupertinostreaming). It then adds
	 * packetizer if needed.
	 * 
	 * @param enabled
	 * @return
	 */
	public boolean updateAppleHLS(boolean enabled) {

		// Only adds the streamer, and only for the six listed app types; disabling relies on
		// commitUIData clearing the list first. The return value is always true.
		if (enabled) {
			if ((isLiveApp() || isVODApp() || isVODEdgeApp() || isLiveEdgeApp() || isLiveHTTPOriginApp() || isVODHTTPOriginApp())) {
				appConfig.getHttpStreamers().add("cupertinostreaming");
			}
		}

		addAppleHLSLiveStreamPacketizer(appConfig);

		return true;
	}

	/**
	 * Adds a packetizer only when the streamer is present and DVR is not set to DVR-only
	 * streaming. Live and live HTTP origin apps get the packetizer, live edge gets the repeater,
	 * and other types get nothing; a null DVR config counts as not DVR-only.
	 */
	public static void addAppleHLSLiveStreamPacketizer(ApplicationConfig aConfig) {
		if (aConfig.getHttpStreamers() != null && aConfig.getHttpStreamers().contains("cupertinostreaming")
				&& (aConfig.getDvrConfig() == null || !aConfig.getDvrConfig().isDvrOnlyStreaming())) {
			if (ApplicationHelper.isLiveApp(aConfig.getAppType()) || ApplicationHelper.isLiveHTTPOriginApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("cupertinostreamingpacketizer");
			} else if (ApplicationHelper.isLiveEdgeApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("cupertinostreamingrepeater");
			}
		}
	}

	/**
	 * This method adds an http streamer (smoothstreaming). It then adds
	 * packetizer if needed.
	 * 
	 * @param enabled
	 * @return
	 */
	public boolean updateMSSmooth(boolean enabled) {

		// Same pattern as updateAppleHLS, using the smoothstreaming streamer name.
		if (enabled) {
			if ((isLiveApp() || isVODApp() || isVODEdgeApp() || isLiveEdgeApp() || isLiveHTTPOriginApp() || isVODHTTPOriginApp())) {
				appConfig.getHttpStreamers().add("smoothstreaming");
			}
		}

		addMSSmoothLiveStreamPacketizer(appConfig);

		return true;
	}

	/**
	 * Same rules as the HLS helper: a packetizer for live and live HTTP origin, a repeater for
	 * live edge, and nothing when DVR-only streaming is set.
	 */
	public static void addMSSmoothLiveStreamPacketizer(ApplicationConfig aConfig) {
		if (aConfig.getHttpStreamers() != null && aConfig.getHttpStreamers().contains("smoothstreaming")
				&& (aConfig.getDvrConfig() == null || !aConfig.getDvrConfig().isDvrOnlyStreaming())) {
			if (ApplicationHelper.isLiveApp(aConfig.getAppType()) || ApplicationHelper.isLiveHTTPOriginApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("smoothstreamingpacketizer");
			} else if (ApplicationHelper.isLiveEdgeApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("smoothstreamingrepeater");
			}
		}
	}

	/**
	 * This method adds an http streamer (sanjosestreaming). It then adds
	 * packetizer if needed.
	 * 
	 * @param enabled
	 * @return
	 */
	public boolean updateAdobeHDS(boolean enabled) {

		// Same pattern as updateAppleHLS, using the sanjosestreaming streamer name.
		if (enabled) {
			if ((isLiveApp() || isVODApp() || isVODEdgeApp() || isLiveEdgeApp() || isLiveHTTPOriginApp() || isVODHTTPOriginApp())) {
				appConfig.getHttpStreamers().add("sanjosestreaming");
			}
		}

		addAdobeHDSLiveStreamPacketizer(appConfig);

		return true;
	}

	/**
	 * Same rules as the HLS helper, using the sanjosestreaming packetizer and repeater names.
	 */
	public static void addAdobeHDSLiveStreamPacketizer(ApplicationConfig aConfig) {
		if (aConfig.getHttpStreamers() != null && aConfig.getHttpStreamers().contains("sanjosestreaming")
				&& (aConfig.getDvrConfig() == null || !aConfig.getDvrConfig().isDvrOnlyStreaming())) {
			if (ApplicationHelper.isLiveApp(aConfig.getAppType()) || ApplicationHelper.isLiveHTTPOriginApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("sanjosestreamingpacketizer");
			} else if (ApplicationHelper.isLiveEdgeApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("sanjosestreamingrepeater");
			}
		}
	}

	/**
	 * This method adds an http streamer (mpegdashstreaming). It then adds
	 * packetizer if needed.
	 * 
	 * @param enabled
	 * @return
	 */
	public boolean updateMPEGDash(boolean enabled) {

		// Same pattern as updateAppleHLS, using the mpegdashstreaming streamer name.
		if (enabled) {
			if ((isLiveApp() || isVODApp() || isVODEdgeApp() || isLiveEdgeApp() || isLiveHTTPOriginApp() || isVODHTTPOriginApp())) {
				appConfig.getHttpStreamers().add("mpegdashstreaming");
			}
		}

		addMPEGDashLiveStreamPacketizer(appConfig);

		return true;
	}

	/**
	 * Same rules as the HLS helper, using the mpegdashstreaming packetizer and repeater names.
	 */
	public static void addMPEGDashLiveStreamPacketizer(ApplicationConfig aConfig) {
		if (aConfig.getHttpStreamers() != null && aConfig.getHttpStreamers().contains("mpegdashstreaming")
				&& (aConfig.getDvrConfig() == null || !aConfig.getDvrConfig().isDvrOnlyStreaming())) {
			if (ApplicationHelper.isLiveApp(aConfig.getAppType()) || ApplicationHelper.isLiveHTTPOriginApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("mpegdashstreamingpacketizer");
			} else if (ApplicationHelper.isLiveEdgeApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("mpegdashstreamingrepeater");
			}
		}
	}

	/**
	 * This will add the packetizer for the live DVR
	 * 
	 * @param aConfig
	 */
	public static void addDVRLiveStreamPacketizer(ApplicationConfig aConfig) {
		// Unlike the streamer helpers, this one dereferences getDvrConfig without a null check, so
		// the DVR config must exist. Live and live HTTP origin both get the DVR packetizer, and
		// live edge gets the repeater.
		if (aConfig.getDvrConfig().isDvrEnable()) {
			if (ApplicationHelper.isLiveApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("dvrstreamingpacketizer");
			}
			if (ApplicationHelper.isLiveEdgeApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("dvrstreamingrepeater");
			}
			if (ApplicationHelper.isLiveHTTPOriginApp(aConfig.getAppType())) {
				aConfig.getStreamConfig().getLiveStreamPacketizer().add("dvrstreamingpacketizer");
			}
		}
	}

	public static void updateDVRHTTPStreamers(ApplicationConfig aConfig) {
		// When DVR is enabled, "dvrchunkstreaming" is added once for live and live HTTP origin
		// apps, creating the list if needed. When it is disabled, it is removed for any app type.
		if (aConfig.getDvrConfig().isDvrEnable()) {
			if (ApplicationHelper.isLiveApp(aConfig.getAppType()) || ApplicationHelper.isLiveHTTPOriginApp(aConfig.getAppType())) {
				if (aConfig.getHttpStreamers() == null) {
					aConfig.setHttpStreamers(new ArrayList<String>());
				}
				if (!aConfig.getHttpStreamers().contains("dvrchunkstreaming")) {
					aConfig.getHttpStreamers().add("dvrchunkstreaming");
				}
			}
		} else {
			if (aConfig.getHttpStreamers() != null) {
				if (aConfig.getHttpStreamers().contains("dvrchunkstreaming")) {
					aConfig.getHttpStreamers().remove("dvrchunkstreaming");
				}
			}
		}
	}

	/*
	 * This will update ClientStreamReadAccess to allow or block RTMP playback.
	 */
	public boolean updateAdobeRTMP(boolean enabled) {

		// "*" allows RTMP playback to every client and "" gives no read access; loadUIData treats
		// only "*" as enabled.
		if (enabled) {
			appConfig.setClientStreamReadAccess("*");
		} else {
			appConfig.setClientStreamReadAccess("");
		}

		return true;
	}

	public boolean updateRTSPRTP(boolean enabled) {

		// "none" lets RTSP/RTP clients play without authentication, and "block" refuses them;
		// loadUIData maps "none" back to the rtspRTP flag.
		if (enabled) {
			appConfig.getSecurityConfig().setPlayAuthenticationMethod("none");
		} else {
			appConfig.getSecurityConfig().setPlayAuthenticationMethod("block");
		}

		return true;
	}

}
