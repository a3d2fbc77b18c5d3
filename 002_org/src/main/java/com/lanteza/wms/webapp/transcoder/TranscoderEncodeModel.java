/*
 * Backs the web form for one encode entry inside a transcoder template, at either virtual-host or
 * application level, depending on whether appName is non-empty. The usual edit path has four
 * steps. loadRESTObjects fetches the template and picks the encode whose name matches encodeName.
 * setUIData then flattens that encode config into form fields. isValid checks the submitted
 * fields, including duplicate checks against the other encodes and stream-name groups in the
 * loaded template. commitUIData writes the fields back into the encode config. The option lists
 * built by loadOptions are compared by position, so loadOptions must run before setUIData, isValid
 * and commitUIData read those lists.
 */
package com.lanteza.wms.webapp.transcoder;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.transcoder.TranscoderEncodeAppConfig;
import com.lanteza.wms.rest.application.transcoder.TranscoderTemplateAppConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderEncodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderOverlayEncodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderStreamNameGroupConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplateConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class TranscoderEncodeModel extends ModelBase
{
	protected boolean removed;
	protected boolean enable;
	protected String vhost;
	protected String appType;
	protected String appName;
	protected String section;
	protected String templateName;
	protected String encodeName;
	protected String streamName;
	protected String description;
	protected String videoCodec;
	/**
	 * Filled by loadOptions in the order H.263, H.264, PassThru, Disable; isValid picks out the
	 * transcoding codecs by index 0 and 1.
	 */
	protected List<String> videoCodecOptions;
	protected String implementation;
	protected List<String> implementationOptions;
	/**
	 * A value of -1 stands for the first GPUIDList option; any other value goes with the
	 * specific-GPU option.
	 */
	protected int GPUID;
	/**
	 * Holds one of the two localized labels in GPUIDListOptions rather than a number, so it must
	 * be compared against that list.
	 */
	protected String GPUIDList;
	protected List<String> GPUIDListOptions;
	protected String profile;
	protected List<String> profileOptions;
	protected int videoBitrate;
	/**
	 * Holds one of the two localized labels in followSourceOptions; index 0 means follow the
	 * source, index 1 means use interval.
	 */
	protected String followSource;
	protected List<String> followSourceOptions;
	protected int interval;
	protected String fitMode;
	protected List<String> fitModeOptions;
	protected int height;
	protected int width;
	protected int cropTop;
	protected int cropBottom;
	protected int cropLeft;
	protected int cropRight;
	protected String audioCodec;
	protected List<String> audioCodecOptions;
	protected int audioBitrate;
	/**
	 * Working copy of the encode's overlays; commitUIData copies entries not marked removed back
	 * into the encode config.
	 */
	protected List<TranscoderOverlayEncodeConfig> overlaysList = new ArrayList<TranscoderOverlayEncodeConfig>();
	
	/**
	 * The full template the encode belongs to. It is used only as the source of sibling encodes
	 * and stream-name groups for duplicate checks.
	 */
	@Valid
	protected TranscoderTemplateConfig transcoderTemplateConfig = new TranscoderTemplateConfig();
	
	/**
	 * The encode config that setUIData reads from and commitUIData writes to;
	 * getAllConfigBaseObjects also hands it to the base class.
	 */
	@Valid
	protected TranscoderEncodeConfig transcoderEncodeConfig = new TranscoderEncodeConfig();
	
	public TranscoderEncodeModel()
	{
		super();
	}
	
	/**
	 * Wraps an existing encode config and fills the form fields from it at once, which also builds
	 * the option lists.
	 */
	public TranscoderEncodeModel(TranscoderEncodeConfig encodeConfig)
	{
		super();
		transcoderEncodeConfig = encodeConfig;
		setUIData();
	}
	
	/**
	 * Builds an empty config with the given identifiers but does not fill any form fields. An
	 * application-level config is chosen only when appName is non-null and non-empty.
	 */
	public TranscoderEncodeModel(String vhost, String appName, String appType, String templateName, String encodeName)
	{
		this.vhost = vhost;
		this.appName = appName;
		this.appType = appType;
		this.templateName = templateName;
		this.encodeName = encodeName;
		
		if (appName != null && !appName.isEmpty())
			transcoderEncodeConfig = new TranscoderEncodeAppConfig(vhost, appName, templateName, encodeName);
		else
			transcoderEncodeConfig = new TranscoderEncodeConfig(vhost, templateName, encodeName);
	}
	
	public String getVhost()
	{
		return vhost;
	}

	public void setVhost(String vhost)
	{
		this.vhost = vhost;
	}

	public String getSection()
	{
		return section;
	}

	public void setSection(String section)
	{
		this.section = section;
	}
	
	public String getAppType()
	{
		return appType;
	}

	public void setAppType(String appType)
	{
		this.appType = appType;
	}

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public boolean isRemoved()
	{
		return removed;
	}

	public void setRemoved(boolean removed)
	{
		this.removed = removed;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getEncodeName() {
		return encodeName;
	}

	public void setEncodeName(String encodeName) {
		this.encodeName = encodeName;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	public void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}

	public List<String> getVideoCodecOptions() {
		return videoCodecOptions;
	}

	public void setVideoCodecOptions(List<String> videoCodecOptions) {
		this.videoCodecOptions = videoCodecOptions;
	}
	
	public String getImplementation() {
		return implementation;
	}

	public void setImplementation(String implementation) {
		this.implementation = implementation;
	}

	public List<String> getImplementationOptions() {
		return implementationOptions;
	}

	public void setImplementationOptions(List<String> implementationOptions) {
		this.implementationOptions = implementationOptions;
	}
	
	public int getGPUID() {
		return GPUID;
	}

	public void setGPUID(int gPUID) {
		GPUID = gPUID;
	}
	
	public String getGPUIDList() {
		return GPUIDList;
	}

	public void setGPUIDList(String gPUIDList) {
		GPUIDList = gPUIDList;
	}

	public List<String> getGPUIDListOptions() {
		return GPUIDListOptions;
	}

	public void setGPUIDListOptions(List<String> gPUIDListOptions) {
		GPUIDListOptions = gPUIDListOptions;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public List<String> getProfileOptions() {
		return profileOptions;
	}

	public void setProfileOptions(List<String> profileOptions) {
		this.profileOptions = profileOptions;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public String getFollowSource() {
		return followSource;
	}

	public void setFollowSource(String followSource) {
		this.followSource = followSource;
	}

	public List<String> getFollowSourceOptions()
	{
		return followSourceOptions;
	}

	public void setFollowSourceOptions(List<String> followSourceOptions) {
		this.followSourceOptions = followSourceOptions;
	}
	
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getFitMode() {
		return fitMode;
	}

	public void setFitMode(String fitMode) {
		this.fitMode = fitMode;
	}

	public List<String> getFitModeOptions() {
		return fitModeOptions;
	}

	public void setFitModeOptions(List<String> fitModeOptions) {
		this.fitModeOptions = fitModeOptions;
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}

	public List<String> getAudioCodecOptions() {
		return audioCodecOptions;
	}

	public void setAudioCodecOptions(List<String> audioCodecOptions) {
		this.audioCodecOptions = audioCodecOptions;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public List<TranscoderOverlayEncodeConfig> getOverlaysList() {
		return overlaysList;
	}

	public void setOverlaysList(List<TranscoderOverlayEncodeConfig> overlaysList) {
		this.overlaysList = overlaysList;
	}

	public int getCropTop()
	{
		return cropTop;
	}

	public void setCropTop(int cropTop)
	{
		this.cropTop = cropTop;
	}

	public int getCropBottom()
	{
		return cropBottom;
	}

	public void setCropBottom(int cropBottom)
	{
		this.cropBottom = cropBottom;
	}

	public int getCropLeft()
	{
		return cropLeft;
	}

	public void setCropLeft(int cropLeft)
	{
		this.cropLeft = cropLeft;
	}

	public int getCropRight()
	{
		return cropRight;
	}

	public void setCropRight(int cropRight)
	{
		this.cropRight = cropRight;
	}

	/**
	 * No encode-specific warnings are checked, so the result always equals the base-class result.
	 */
	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;
		if (!ignoreWarnings)
		{
		}
		retVal |= super.hasWarnings();
		return retVal;
	}
	
	/**
	 * Each failed check adds a field-specific message key and clears retVal, so every problem is
	 * reported rather than stopping at the first. The encodeNameValid and streamNameValid flags
	 * stop a field from being checked further once it has already failed.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;
		
		boolean encodeNameValid = true;
		boolean streamNameValid = true;
		
		if (encodeName != null && !encodeName.isEmpty())
		{
			if (!isValidFileName(encodeName))
			{
				addErrorMessage(context, "encodeName", "{transcoder.template.encodeName.invalid}");
				encodeNameValid = false;
				retVal = false;
			}
		}
		else
		{
			addErrorMessage(context, "encodeName", "{transcoder.template.encodeName.empty}");
			encodeNameValid = false;
			retVal = false;
		}
		
		if (streamName != null && !streamName.isEmpty())
		{
			if (!isValidStreamName(streamName))
			{
				addErrorMessage(context, "streamName", "{common.invalidStreamName}");
				streamNameValid = false;
				retVal = false;
			}

			// The stream name may carry a prefix (e.g. "mp4:"); check the part after it
			String[] splits = streamName.split(":");
			// For "mp4:${SourceStreamName}" the split gives ["mp4", "${SourceStreamName}"], so the
			// part after the colon is tested; a name with no colon is tested whole.
			String checkStr = splits[0];
			if (splits.length > 1)
				checkStr = splits[1];
			
			// The comparison is lower-cased, so the source-name placeholder is rejected in any
			// letter case.
			if (checkStr.toLowerCase().equals("${sourcestreamname}"))
			{
				addErrorMessage(context, "streamName", "{transcoder.template.streamName.invalid}");
				streamNameValid = false;
				retVal = false;
			}
		}
		else
		{
			addErrorMessage(context, "streamName", "{transcoder.template.streamName.empty}");
			streamNameValid = false;
			retVal = false;
		}
		
		// Duplicate checks only run when the loaded template has encodes; with no template data
		// loaded, these checks are skipped.
		List<TranscoderEncodeConfig> encodes = transcoderTemplateConfig.getEncodes();
		if (encodes != null && encodes.size() > 0)
		{
			// Only a new encode is checked for a clashing encode name. When editing, the entry
			// with the same name is this encode itself.
			boolean newEncode = action != null && action.equals("new");
			
			boolean bad = false;
			// The loop ends early once both names have been flagged, so each field gets at most
			// one duplicate message.
			for(int i=0; i<encodes.size() && (encodeNameValid || streamNameValid); i++)
			{
				TranscoderEncodeConfig encode = encodes.get(i);
				
				if (encodeNameValid && newEncode && encode.encodeName.equals(encodeName))
				{
					addErrorMessage(context, "encodeName", "{transcoder.template.encodeName.dup}");
					bad = true;
					encodeNameValid = false;
				}
				
				// When editing, the entry with this encode's own name is skipped, so keeping the
				// stream name unchanged is not flagged as a duplicate.
				if (streamNameValid && (newEncode || !encode.encodeName.equals(encodeName)) && encode.streamName.equals(streamName))
				{
					addErrorMessage(context, "streamName", "{transcoder.template.streamName.dup}");
					bad = true;
					streamNameValid = false;
				}
				
				if (bad)
					retVal = false;
			}
		}

		if (streamNameValid)
		{
			// Stream-name groups share the output name space with encode stream names, so a group
			// with the same name is also a duplicate. The loop stops at the first match.
			List<TranscoderStreamNameGroupConfig> sngs = transcoderTemplateConfig.getStreamNameGroups();
			if (sngs != null && sngs.size() > 0)
			{
				boolean bad = false;
				for(int i=0; i<sngs.size() && !bad; i++)
				{
					TranscoderStreamNameGroupConfig sng = sngs.get(i);
					
					if (streamNameValid && sng.streamName.equals(streamName))
					{
						addErrorMessage(context, "streamName", "{transcoder.template.streamName.dup}");
						bad = true;
					}
					
					if (bad)
						retVal = false;
				}
			}
		}

		// Indexes 0 and 1 are H.263 and H.264, so these checks apply only when the video is
		// actually transcoded. The bitrate range is inclusive: 10000 and 24000000 pass, 9999
		// fails.
		if (videoCodecOptions != null && (videoCodec.equals(videoCodecOptions.get(0)) || videoCodec.equals(videoCodecOptions.get(1))) )
		{
			if (videoBitrate < 10000 || videoBitrate > 24000000)
			{
				addErrorMessage(context, "videoBitrate", "{transcoder.template.encode.videoBitrate.invalid}");
				retVal = false;
			}

			// Applies only to H.264 with the specific-GPU label (index 1) chosen. In that case, a
			// negative GPU ID such as -1 is rejected.
			if (videoCodec.equals(videoCodecOptions.get(1)) && GPUIDList != null && GPUIDList.equals(GPUIDListOptions.get(1)) && GPUID < 0)
			{
				addErrorMessage(context, "GPUID", "{transcoder.template.encode.gpuid.invalid}");
				retVal = false;
			}
			
			// Index 1 is the "do not follow source" label, which makes interval required; 1 to
			// 10000 passes and 0 fails.
			if (followSource.equals(followSourceOptions.get(1)) && (interval < 1 || interval > 10000))
			{
				addErrorMessage(context, "interval", "{transcoder.template.encode.interval.invalid}");
				retVal = false;
			}
			
			// Width is not needed for match-source (index 0) or fit-height (index 3); for every
			// other fit mode it must be at least 16.
			if (!fitMode.equals(fitModeOptions.get(0)) && !fitMode.equals(fitModeOptions.get(3)))
			{		
				if (width < 16)
				{
					addErrorMessage(context, "width", "{transcoder.template.encode.frameWidth.invalid}");
					retVal = false;
				}
			}
			// Height is not needed for match-source (index 0) or fit-width (index 2); otherwise it
			// must be at least 16, so 15 is rejected.
			if (!fitMode.equals(fitModeOptions.get(0)) && !fitMode.equals(fitModeOptions.get(2)))
			{				
				if (height < 16)
				{
					addErrorMessage(context, "height", "{transcoder.template.encode.frameHeight.invalid}");
					retVal = false;
				}
			}
			
			// Each crop edge is checked separately and may be zero; only negative values are
			// rejected.
			if (cropTop < 0)
			{
				addErrorMessage(context, "cropTop", "{transcoder.template.encode.crop.invalid}");
				retVal = false;
			}			
			if (cropBottom < 0)
			{
				addErrorMessage(context, "cropBottom", "{transcoder.template.encode.crop.invalid}");
				retVal = false;
			}			
			if (cropLeft < 0)
			{
				addErrorMessage(context, "cropLeft", "{transcoder.template.encode.crop.invalid}");
				retVal = false;
			}			
			if (cropRight < 0)
			{
				addErrorMessage(context, "cropRight", "{transcoder.template.encode.crop.invalid}");
				retVal = false;
			}
			
		}
		
		// Index 0 is AAC, the only audio codec that carries its own bitrate; 3000 to 1000000
		// passes inclusive.
		if (audioCodecOptions != null && audioCodec.equals(audioCodecOptions.get(0)))
		{
			if (audioBitrate < 3000 || audioBitrate > 1000000)
			{
				addErrorMessage(context, "audioBitrate", "{transcoder.template.encode.audioBitrate.invalid}");
				retVal = false;
			}
		}
		
		// The local result is passed into the base check and combined with its answer, so either
		// side can fail the form.
		retVal &= super.isValid(context, retVal);
		return retVal;
	}
	
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		// Extends the base list with the encode config, so anything the base class does across
		// config objects includes this encode.
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(transcoderEncodeConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		// The template is fetched at the same level (application or virtual host) as the
		// constructor chose for the encode.
		if (appName != null && !appName.isEmpty())
			transcoderTemplateConfig = TranscoderTemplateAppConfig.getObjectFromREST(vhost, appName, templateName, getClientSecurity());
		else
			transcoderTemplateConfig = TranscoderTemplateConfig.getObjectFromREST(vhost, templateName, getClientSecurity());
		
		List<TranscoderEncodeConfig> encodes = transcoderTemplateConfig.getEncodes();
		// If no encode name matches, transcoderEncodeConfig keeps whatever the constructor set.
		// The method reports true in every case.
		for(int i=0; i<encodes.size(); i++)
		{
			if (encodes.get(i).encodeName.equals(encodeName))
			{
				transcoderEncodeConfig = encodes.get(i);
				break;
			}
		}
		
		return true;
	}
	
	@Override
	public void loadOptions()
	{
		// The bundle locale sets the GPU and follow-source labels, so the stored GPUIDList and
		// followSource labels only match options built under the same locale.
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);

		// The order of each list below is fixed; isValid and commitUIData refer to entries by
		// index.
		videoCodecOptions = new ArrayList<String>();
		videoCodecOptions.add("H.263");
		videoCodecOptions.add("H.264");
		videoCodecOptions.add("PassThru");
		videoCodecOptions.add("Disable");
		
		implementationOptions = new ArrayList<String>();
		implementationOptions.add("default");
		implementationOptions.add("QuickSync");
		implementationOptions.add("CUDA");
		implementationOptions.add("NVENC");

		GPUIDListOptions = new ArrayList<String>();
		// Index 0 is the first-GPU label and index 1 the specific-GPU label.
		GPUIDListOptions.add(messages.getString("transcoder.template.encode.GPUIDList.first"));
		GPUIDListOptions.add(messages.getString("transcoder.template.encode.GPUIDList.specific"));

		profileOptions = new ArrayList<String>();
		profileOptions.add("baseline");
		profileOptions.add("main");
		profileOptions.add("high");
		
		followSourceOptions = new ArrayList<String>();
		// Index 0 is the follow-source label; index 1 selects a fixed interval.
		followSourceOptions.add(messages.getString("transcoder.template.encode.followSource.true"));
		followSourceOptions.add(messages.getString("transcoder.template.encode.followSource.false"));

		// Positions 0, 2 and 3 (match-source, fit-width, fit-height) decide which of width and
		// height are used.
		fitModeOptions = new ArrayList<String>();
		fitModeOptions.add("match-source");
		fitModeOptions.add("letterbox");
		fitModeOptions.add("fit-width");
		fitModeOptions.add("fit-height");
		fitModeOptions.add("crop");
		fitModeOptions.add("stretch");

		audioCodecOptions = new ArrayList<String>();
		audioCodecOptions.add("AAC");
		audioCodecOptions.add("PassThru");
		audioCodecOptions.add("Disable");
	}
	
	@Override
	public boolean loadUIData()
	{
		// The base result is returned, while setUIData's own result, always true, is ignored.
		boolean retVal = super.loadUIData();

		setUIData();
		
		return retVal;
	}
	
	public boolean setUIData()
	{
		// The options must exist before this point, since GPUIDList and followSource are set to
		// list entries below.
		loadOptions();
		
		if (transcoderEncodeConfig != null)
		{
			enable = transcoderEncodeConfig.isEnable();
			encodeName = transcoderEncodeConfig.getEncodeName();
			description = transcoderEncodeConfig.getDescription();
			streamName = transcoderEncodeConfig.getStreamName();
			videoCodec = transcoderEncodeConfig.getVideoCodec();
			implementation = transcoderEncodeConfig.getImplementation();
			GPUID = transcoderEncodeConfig.getGPUID();
			// Turns the -1 sentinel into the first-GPU label; any other ID, including other
			// negatives, maps to the specific-GPU label.
			if (GPUID == -1)
				GPUIDList = GPUIDListOptions.get(0);
			else
				GPUIDList = GPUIDListOptions.get(1);
			profile = transcoderEncodeConfig.getProfile();
			try
			{
				// The bitrate is stored as a string. A stored placeholder such as
				// "${SourceVideoBitrate}" fails to parse and becomes -1.
				videoBitrate = Integer.parseInt(transcoderEncodeConfig.getVideoBitrate());
			}
			catch(NumberFormatException ex)
			{
				videoBitrate = -1;
			}
			if (transcoderEncodeConfig.isFollowSource())
				followSource = followSourceOptions.get(0);
			else
				followSource = followSourceOptions.get(1);
			interval = transcoderEncodeConfig.getInterval();
			fitMode = transcoderEncodeConfig.getFitMode();
			height = transcoderEncodeConfig.getHeight();
			width = transcoderEncodeConfig.getWidth();
			if (transcoderEncodeConfig.getCrop() != null)
			{
				// Crop is stored as "left,right,top,bottom"
				String[] splits = transcoderEncodeConfig.getCrop().split(",");
				// Anything other than exactly four parts is ignored. An empty crop string, as
				// written for pass-through video, splits to one part and leaves the crop fields
				// unchanged.
				if (splits.length == 4)
				{
					cropLeft = Integer.parseInt(splits[0]);
					cropRight = Integer.parseInt(splits[1]);
					cropTop = Integer.parseInt(splits[2]);
					cropBottom = Integer.parseInt(splits[3]);
				}
			}
			audioCodec = transcoderEncodeConfig.getAudioCodec();
			try
			{
				audioBitrate = Integer.parseInt(transcoderEncodeConfig.getAudioBitrate());
			}
			catch(NumberFormatException ex)
			{
				audioBitrate = -1;
			}
			
			// The existing list is cleared and refilled rather than replaced, so references to
			// overlaysList held elsewhere see the new contents.
			overlaysList.clear();
			overlaysList.addAll(transcoderEncodeConfig.getEncodeOverlays());
		}
		return true;
	}
	
	/**
	 * Starts a new encode with both codecs set to pass-through, which skips the video and audio
	 * bitrate checks in isValid.
	 */
	public boolean setDefaults()
	{
		this.loadOptions();

		videoCodec = "PassThru";
		audioCodec = "PassThru";
		
		return true;
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		
		// A new encode gets a fresh config object and a freshly fetched template instead of the
		// ones loaded earlier.
		if (action != null && action.equals("new"))
		{
			if (appName != null && !appName.isEmpty())
			{
				transcoderEncodeConfig = new TranscoderEncodeAppConfig(vhost, appName, templateName, encodeName);
				transcoderTemplateConfig = TranscoderTemplateAppConfig.getObjectFromREST(vhost, appName, templateName, getClientSecurity());
			}
			else
			{
				transcoderEncodeConfig = new TranscoderEncodeConfig(vhost, templateName, encodeName);
				transcoderTemplateConfig = TranscoderTemplateConfig.getObjectFromREST(vhost, templateName, getClientSecurity());
			}
		}
		
		// The option lists are rebuilt here because the writes below compare GPUIDList,
		// followSource and fitMode against them by index.
		loadOptions();

		transcoderEncodeConfig.enable = enable;
		
		// Null codecs fall back to Disable, so the lower-case comparisons below always have a
		// value to work with.
		if (audioCodec == null)
			audioCodec = "Disable";
		if (videoCodec == null)
			videoCodec = "Disable";
		
		transcoderEncodeConfig.setTemplateName(templateName);
		transcoderEncodeConfig.setEncodeName(encodeName);
		transcoderEncodeConfig.setDescription(description);
		transcoderEncodeConfig.setStreamName(streamName);
		transcoderEncodeConfig.setVideoCodec(videoCodec);
		// Pass-through or disabled video clears every setting that only applies to transcoding and
		// resets GPUID to the -1 sentinel.
		if (videoCodec.toLowerCase().equals("passthru") | videoCodec.toLowerCase().equals("disable"))
		{
			transcoderEncodeConfig.setImplementation("");
			transcoderEncodeConfig.setGPUID(-1);
			transcoderEncodeConfig.setProfile("");
			transcoderEncodeConfig.setCrop("");
			transcoderEncodeConfig.setFitMode("");
		}
		else
		{
			transcoderEncodeConfig.setImplementation(implementation);
			// H.263 always stores the default implementation, whatever was chosen on the form.
			if (videoCodec.toLowerCase().equals("h.263"))
				transcoderEncodeConfig.setImplementation("default");
			
			// Only the specific-GPU label stores the entered GPU ID; a null or first-GPU selection
			// stores -1.
			if (GPUIDList != null && !GPUIDList.equals(GPUIDListOptions.get(0)))
				transcoderEncodeConfig.setGPUID(GPUID);
			else
				transcoderEncodeConfig.setGPUID(-1);
			
			transcoderEncodeConfig.setProfile(profile);
			transcoderEncodeConfig.setFitMode(fitMode);

			// Built in left,right,top,bottom order to match the parsing in setUIData. For example,
			// left 0, right 0, top 8, bottom 8 gives "0,0,8,8".
			String cropStr = "";
			cropStr = cropLeft + ",";
			cropStr = cropStr + cropRight + ",";
			cropStr = cropStr + cropTop + ",";
			cropStr = cropStr + cropBottom + "";
			
			transcoderEncodeConfig.setCrop(cropStr);;
		}
		// Following the source forces interval to 0. Any other or null selection stores the
		// entered interval.
		if (followSource != null && followSource.equals(followSourceOptions.get(0)))
		{
			transcoderEncodeConfig.setFollowSource(true);
			transcoderEncodeConfig.setInterval(0);
		}
		else
		{
			transcoderEncodeConfig.setFollowSource(false);
			transcoderEncodeConfig.setInterval(interval);
		}
		// Width and height are written only for fit modes that use them, using the same index
		// rules as isValid; otherwise the config keeps its earlier value.
		if (fitMode != null && !fitMode.equals(fitModeOptions.get(0)) && !fitMode.equals(fitModeOptions.get(3)))
		{		
			transcoderEncodeConfig.setWidth(width);
		}
		if (fitMode != null && !fitMode.equals(fitModeOptions.get(0)) && !fitMode.equals(fitModeOptions.get(2)))
		{				
			transcoderEncodeConfig.setHeight(height);
		}
		transcoderEncodeConfig.setAudioCodec(audioCodec);

		// Surviving overlays are renumbered from zero in list order. Three overlays with the
		// middle one removed end up with indexes 0 and 1.
		int index = 0;
		if (transcoderEncodeConfig.getEncodeOverlays() != null)
		{
			transcoderEncodeConfig.getEncodeOverlays().clear();
		}
		for(TranscoderOverlayEncodeConfig overlay: overlaysList)
		{
			if (!overlay.isRemoved())
			{
				overlay.index = index++;
				if (transcoderEncodeConfig.getEncodeOverlays() == null)
					transcoderEncodeConfig.setEncodeOverlays(new ArrayList<TranscoderOverlayEncodeConfig>());
				transcoderEncodeConfig.getEncodeOverlays().add(overlay);
			}
		}		

		// Pass-through stores the source-bitrate placeholder instead of a number; any other codec
		// stores the entered value as text, even -1.
		if (videoCodec.toLowerCase().equals("passthru"))
			transcoderEncodeConfig.setVideoBitrate("${SourceVideoBitrate}");
		else
			transcoderEncodeConfig.setVideoBitrate(videoBitrate+"");

		if (audioCodec.toLowerCase().equals("passthru"))
			transcoderEncodeConfig.setAudioBitrate("${SourceAudioBitrate}");
		else
			transcoderEncodeConfig.setAudioBitrate(audioBitrate+"");

		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		// Names config properties rather than form fields; "crop" is the single combined string
		// and "encodeOverlays" is the overlay list written in commitUIData.
		saveFieldList = new ArrayList<String>();

		saveFieldList.add("encodeName");
		saveFieldList.add("enable");
		saveFieldList.add("description");
		saveFieldList.add("streamName");
		saveFieldList.add("videoCodec");
		saveFieldList.add("videoBitrate");
		saveFieldList.add("implementation");
		saveFieldList.add("GPUID");
		saveFieldList.add("profile");
		saveFieldList.add("followSource");
		saveFieldList.add("interval");
		saveFieldList.add("fitMode");
		saveFieldList.add("width");
		saveFieldList.add("height");
		saveFieldList.add("crop");
		saveFieldList.add("audioCodec");
		saveFieldList.add("audioBitrate");
		
		saveFieldList.add("encodeOverlays");
	}
}
