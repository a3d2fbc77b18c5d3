/*
 * Backs the edit form for one media cache source, moving data between a MediaCacheSourceConfig
 * fetched over REST and flat form fields. The expected flow is loadRESTObjects fetching the config
 * by sourceName, then loadUIData copying it into fields. loadUIData also splits each time-to-live
 * from milliseconds into day, hour, minute and second dropdown strings plus a readable summary. On
 * submit, commitUIData parses those dropdown strings back into milliseconds and writes every field
 * into the config. setFieldsToSave fills saveFieldList, which decides which checks isValid runs
 * and which config fields are marked for saving.
 */
package com.lanteza.wms.webapp.mediacache;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.mediacache.MediaCacheSourceConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;

public class MediaCacheSourceModel extends ModelBase
{
	

	/**
	 * Also the key passed to MediaCacheSourceConfig.getObjectFromREST, so it must be set before
	 * loadRESTObjects runs.
	 */
	protected String sourceName;
	protected String sourceType;
	/**
	 * Rebuilt by loadOptions with the three entries File, HTTP and AmazonS3.
	 */
	protected List<String> sourceTypeOptions;
	protected String description;
	protected String prefix;
	protected String basePath;
	/**
	 * Copied to and from the config's S3BucketNameInDomain flag.
	 */
	protected boolean useS3BucketName;
	
	// AWS setting fields.
	protected String awsAccessKeyID;
	/**
	 * Marked for saving and validated only when sourceType is AmazonS3, as chosen in
	 * setFieldsToSave.
	 */
	protected String awsSecretAccessKey;
	

	/**
	 * Not a stable total: loadUIData sets it to whole seconds, then subtracts each unit so it ends
	 * holding the leftover seconds (0 to 59). commitUIData sets it to milliseconds.
	 */
	protected long minTTL;
	protected long maxTTL;
	
	/**
	 * Readable summary built by loadUIData, for example "1 day 2:03:04 hh:mm:ss".
	 */
	protected String minTTLstr;
	protected String maxTTLstr;
	
	/**
	 * Selected dropdown value. commitUIData parses it with Integer.parseInt, so it must hold a
	 * numeric string.
	 */
	protected String minTTLDays;
	/**
	 * Filled with "0" to "60", giving 61 choices.
	 */
	protected List<String> minTTLDaysOptions;

	protected String minTTLHours;
	protected List<String> minTTLHoursOptions;
	
	/**
	 * Kept zero-padded to two digits ("00" to "59") so it matches an entry in
	 * minTTLMinutesOptions.
	 */
	protected String minTTLMinutes;
	protected List<String> minTTLMinutesOptions;

	protected String minTTLSeconds;
	protected List<String> minTTLSecondsOptions;

	/**
	 * Gives the TTL range error a field to attach to, since the TTL is entered through four
	 * separate dropdowns.
	 */
	protected String minTTLErrorPlaceholder;
	
	protected String maxTTLDays;
	protected List<String> maxTTLDaysOptions;

	protected String maxTTLHours;
	protected List<String> maxTTLHoursOptions;
	
	protected String maxTTLMinutes;
	protected List<String> maxTTLMinutesOptions;

	protected String maxTTLSeconds;
	protected List<String> maxTTLSecondsOptions;
	
	protected String maxTTLErrorPlaceholder;
	
	@Valid
	protected MediaCacheSourceConfig sourceConfig = new MediaCacheSourceConfig();
	
	public MediaCacheSourceModel()
	{
	}
	
	/**
	 * Only records the name; the config itself stays the empty default until loadRESTObjects
	 * replaces it.
	 */
	public MediaCacheSourceModel(String name)
	{
		this.sourceName = name;
	}
	
	/**
	 * @return the sourceName
	 */
	public String getSourceName() {
		return sourceName;
	}



	/**
	 * @param sourceName the sourceName to set
	 */
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}



	/**
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}



	/**
	 * @param sourceType the sourceType to set
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}



	/**
	 * @return the sourceTypeOptions
	 */
	public List<String> getSourceTypeOptions() {
		return sourceTypeOptions;
	}



	/**
	 * @param sourceTypeOptions the sourceTypeOptions to set
	 */
	public void setSourceTypeOptions(List<String> sourceTypeOptions) {
		this.sourceTypeOptions = sourceTypeOptions;
	}



	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}



	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}



	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}



	/**
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}



	/**
	 * @return the basePath
	 */
	public String getBasePath() {
		return basePath;
	}



	/**
	 * @param basePath the basePath to set
	 */
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}



	/**
	 * @return the useS3BucketName
	 */
	public boolean isUseS3BucketName() {
		return useS3BucketName;
	}



	/**
	 * @param useS3BucketName the useS3BucketName to set
	 */
	public void setUseS3BucketName(boolean useS3BucketName) {
		this.useS3BucketName = useS3BucketName;
	}



	/**
	 * @return the awsAccessKeyID
	 */
	public String getAwsAccessKeyID() {
		return awsAccessKeyID;
	}



	/**
	 * @param awsAccessKeyID the awsAccessKeyID to set
	 */
	public void setAwsAccessKeyID(String awsAccessKeyID) {
		this.awsAccessKeyID = awsAccessKeyID;
	}



	/**
	 * @return the awsSecretAccessKey
	 */
	public String getAwsSecretAccessKey() {
		return awsSecretAccessKey;
	}



	/**
	 * @param awsSecretAccessKey the awsSecretAccessKey to set
	 */
	public void setAwsSecretAccessKey(String awsSecretAccessKey) {
		this.awsSecretAccessKey = awsSecretAccessKey;
	}



	/**
	 * @return the minTTL
	 */
	public long getMinTTL() {
		return minTTL;
	}



	/**
	 * @param minTTL the minTTL to set
	 */
	public void setMinTTL(long minTTL) {
		this.minTTL = minTTL;
	}



	/**
	 * @return the maxTTL
	 */
	public long getMaxTTL() {
		return maxTTL;
	}



	/**
	 * @param maxTTL the maxTTL to set
	 */
	public void setMaxTTL(long maxTTL) {
		this.maxTTL = maxTTL;
	}



	/**
	 * @return the minTTLstr
	 */
	public String getMinTTLstr() {
		return minTTLstr;
	}



	/**
	 * @param minTTLstr the minTTLstr to set
	 */
	public void setMinTTLstr(String minTTLstr) {
		this.minTTLstr = minTTLstr;
	}



	/**
	 * @return the maxTTLstr
	 */
	public String getMaxTTLstr() {
		return maxTTLstr;
	}



	/**
	 * @param maxTTLstr the maxTTLstr to set
	 */
	public void setMaxTTLstr(String maxTTLstr) {
		this.maxTTLstr = maxTTLstr;
	}



	/**
	 * @return the minTTLHours
	 */
	public String getMinTTLHours() {
		return minTTLHours;
	}



	/**
	 * @param minTTLHours the minTTLHours to set
	 */
	public void setMinTTLHours(String minTTLHours) {
		this.minTTLHours = minTTLHours;
	}



	/**
	 * @return the minTTLHoursOptions
	 */
	public List<String> getMinTTLHoursOptions() {
		return minTTLHoursOptions;
	}



	/**
	 * @param minTTLHoursOptions the minTTLHoursOptions to set
	 */
	public void setMinTTLHoursOptions(List<String> minTTLHoursOptions) {
		this.minTTLHoursOptions = minTTLHoursOptions;
	}



	/**
	 * @return the minTTLMinutes
	 */
	public String getMinTTLMinutes() {
		return minTTLMinutes;
	}



	/**
	 * @param minTTLMinutes the minTTLMinutes to set
	 */
	public void setMinTTLMinutes(String minTTLMinutes) {
		this.minTTLMinutes = minTTLMinutes;
	}



	/**
	 * @return the minTTLMinutesOptions
	 */
	public List<String> getMinTTLMinutesOptions() {
		return minTTLMinutesOptions;
	}



	/**
	 * @param minTTLMinutesOptions the minTTLMinutesOptions to set
	 */
	public void setMinTTLMinutesOptions(List<String> minTTLMinutesOptions) {
		this.minTTLMinutesOptions = minTTLMinutesOptions;
	}



	/**
	 * @return the minTTLSeconds
	 */
	public String getMinTTLSeconds() {
		return minTTLSeconds;
	}



	/**
	 * @param minTTLSeconds the minTTLSeconds to set
	 */
	public void setMinTTLSeconds(String minTTLSeconds) {
		this.minTTLSeconds = minTTLSeconds;
	}



	/**
	 * @return the minTTLSecondsOptions
	 */
	public List<String> getMinTTLSecondsOptions() {
		return minTTLSecondsOptions;
	}



	/**
	 * @param minTTLSecondsOptions the minTTLSecondsOptions to set
	 */
	public void setMinTTLSecondsOptions(List<String> minTTLSecondsOptions) {
		this.minTTLSecondsOptions = minTTLSecondsOptions;
	}



	/**
	 * @return the minTTLErrorPlaceholder
	 */
	public String getMinTTLErrorPlaceholder() {
		return minTTLErrorPlaceholder;
	}



	/**
	 * @param minTTLErrorPlaceholder the minTTLErrorPlaceholder to set
	 */
	public void setMinTTLErrorPlaceholder(String minTTLErrorPlaceholder) {
		this.minTTLErrorPlaceholder = minTTLErrorPlaceholder;
	}



	/**
	 * @return the maxTTLHours
	 */
	public String getMaxTTLHours() {
		return maxTTLHours;
	}



	/**
	 * @param maxTTLHours the maxTTLHours to set
	 */
	public void setMaxTTLHours(String maxTTLHours) {
		this.maxTTLHours = maxTTLHours;
	}



	/**
	 * @return the maxTTLHoursOptions
	 */
	public List<String> getMaxTTLHoursOptions() {
		return maxTTLHoursOptions;
	}



	/**
	 * @param maxTTLHoursOptions the maxTTLHoursOptions to set
	 */
	public void setMaxTTLHoursOptions(List<String> maxTTLHoursOptions) {
		this.maxTTLHoursOptions = maxTTLHoursOptions;
	}



	/**
	 * @return the maxTTLMinutes
	 */
	public String getMaxTTLMinutes() {
		return maxTTLMinutes;
	}



	/**
	 * @param maxTTLMinutes the maxTTLMinutes to set
	 */
	public void setMaxTTLMinutes(String maxTTLMinutes) {
		this.maxTTLMinutes = maxTTLMinutes;
	}



	/**
	 * @return the maxTTLMinutesOptions
	 */
	public List<String> getMaxTTLMinutesOptions() {
		return maxTTLMinutesOptions;
	}



	/**
	 * @param maxTTLMinutesOptions the maxTTLMinutesOptions to set
	 */
	public void setMaxTTLMinutesOptions(List<String> maxTTLMinutesOptions) {
		this.maxTTLMinutesOptions = maxTTLMinutesOptions;
	}



	/**
	 * @return the maxTTLSeconds
	 */
	public String getMaxTTLSeconds() {
		return maxTTLSeconds;
	}



	/**
	 * @param maxTTLSeconds the maxTTLSeconds to set
	 */
	public void setMaxTTLSeconds(String maxTTLSeconds) {
		this.maxTTLSeconds = maxTTLSeconds;
	}



	/**
	 * @return the maxTTLSecondsOptions
	 */
	public List<String> getMaxTTLSecondsOptions() {
		return maxTTLSecondsOptions;
	}



	/**
	 * @param maxTTLSecondsOptions the maxTTLSecondsOptions to set
	 */
	public void setMaxTTLSecondsOptions(List<String> maxTTLSecondsOptions) {
		this.maxTTLSecondsOptions = maxTTLSecondsOptions;
	}



	/**
	 * @return the maxTTLErrorPlaceholder
	 */
	public String getMaxTTLErrorPlaceholder() {
		return maxTTLErrorPlaceholder;
	}



	/**
	 * @param maxTTLErrorPlaceholder the maxTTLErrorPlaceholder to set
	 */
	public void setMaxTTLErrorPlaceholder(String maxTTLErrorPlaceholder) {
		this.maxTTLErrorPlaceholder = maxTTLErrorPlaceholder;
	}



	/**
	 * @return the minTTLDays
	 */
	public String getMinTTLDays() {
		return minTTLDays;
	}



	/**
	 * @param minTTLDays the minTTLDays to set
	 */
	public void setMinTTLDays(String minTTLDays) {
		this.minTTLDays = minTTLDays;
	}



	/**
	 * @return the minTTLDaysOptions
	 */
	public List<String> getMinTTLDaysOptions() {
		return minTTLDaysOptions;
	}



	/**
	 * @param minTTLDaysOptions the minTTLDaysOptions to set
	 */
	public void setMinTTLDaysOptions(List<String> minTTLDaysOptions) {
		this.minTTLDaysOptions = minTTLDaysOptions;
	}



	/**
	 * @return the maxTTLDays
	 */
	public String getMaxTTLDays() {
		return maxTTLDays;
	}



	/**
	 * @param maxTTLDays the maxTTLDays to set
	 */
	public void setMaxTTLDays(String maxTTLDays) {
		this.maxTTLDays = maxTTLDays;
	}



	/**
	 * @return the maxTTLDaysOptions
	 */
	public List<String> getMaxTTLDaysOptions() {
		return maxTTLDaysOptions;
	}



	/**
	 * @param maxTTLDaysOptions the maxTTLDaysOptions to set
	 */
	public void setMaxTTLDaysOptions(List<String> maxTTLDaysOptions) {
		this.maxTTLDaysOptions = maxTTLDaysOptions;
	}



	/**
	 * The result comes only from super.hasWarnings(); nothing in this class adds a warning.
	 */
	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;
		
		if(!ignoreWarnings)
		{;}
			
		retVal |= super.hasWarnings();
		
		return retVal;
	}	
	
	// Checks if the model is valid.
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;

		// Only fields named in saveFieldList are checked. With a null list none of these checks
		// run, and super.isValid alone decides.
		if(saveFieldList != null)
		{
			for(String field : saveFieldList)
			{
				if (field.equals("sourceName"))
				{
					if(sourceName == null || sourceName.isEmpty())
					{
						retVal = false;
						// Braced keys are message keys that the validation framework interpolates;
						// the trailing text is appended as written.
						addErrorMessage(context, "sourceName", "{common.required}.");
					}
					else if (!isValidFileName(sourceName))
					{
						retVal = false;
						addErrorMessage(context, "sourceName", "{meidacache.source.name.invalid} {common.invalidFileName}");
					}
				}
				else if (field.equals("prefix"))
				{
					if(prefix == null || prefix.isEmpty())
					{
						retVal = false;
						addErrorMessage(context, "prefix", "{common.required}.");
					}
					else if (!isValidPath(prefix))
					{
						retVal = false;
						addErrorMessage(context, "prefix", "{meidacache.source.prefix.invalid} {common.invalidPathName}");
					}
				}
				else if (field.equals("basePath"))
				{
					if(basePath == null || basePath.isEmpty())
					{
						retVal = false;
						addErrorMessage(context, "basePath", "{common.required}.");
					}
					else if (!isValidPath(basePath))
					{
						retVal = false;
						addErrorMessage(context, "basePath", "{common.invalidPathName}");
					}
				}
				else if (field.equals("minTTL") || field.equals("maxTTL"))
				{
					// The field values are compared in whatever unit they currently hold. After
					// commitUIData both are milliseconds, so 60000 against 30000 fails here.
					if(maxTTL < minTTL)
					{
						retVal = false;
						// The same error goes to both placeholders so each TTL group on the form
						// shows it.
						addErrorMessage(context, "minTTLErrorPlaceholder", "{mediacache.source.TTL.invalid}.");
						addErrorMessage(context, "maxTTLErrorPlaceholder", "{mediacache.source.TTL.invalid}.");
					}
				}
				else if (field.equals("awsAccessKeyId"))
				{
					// A null or empty key passes; only a value containing a space is rejected.
					if(awsAccessKeyID != null && !awsAccessKeyID.isEmpty())
					{
						if(awsAccessKeyID.contains(" "))
						{
							retVal = false;
							addErrorMessage(context, "awsAccessKeyID", "{mediacache.source.awsAccessKeyID.mayNotContain}.");
						}
					}
				}
				else if (field.equals("awsSecretAccessKey"))
				{
					if(awsSecretAccessKey != null && !awsSecretAccessKey.isEmpty())
					{
						if(awsSecretAccessKey.contains(" "))
						{
							retVal = false;
							addErrorMessage(context, "awsSecretAccessKey", "{mediacache.source.awsSecretAccessKey.mayNotContain}.");
						}
					}
				}
			}
		}
		// The local result is handed to the base check, and &= keeps a false from either side.
		retVal &= super.isValid(context, retVal);
		return retVal;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		// The source config is appended to the base list so that processing which walks this list
		// also covers it.
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(sourceConfig);
		return retVal;
	}
	
	// Loads the source config from REST
	@Override
	public boolean loadRESTObjects() 
	{
		// Replaces whatever config was held, including the default, with the one fetched by
		// sourceName. Returns true regardless of what the fetch produced.
		sourceConfig = MediaCacheSourceConfig.getObjectFromREST(this.sourceName, getClientSecurity());
		
		return true;
	}
	
	@Override
	public void loadOptions()
	{
		ResourceBundle.getBundle("messages", this.currentLocale);
		// A fresh list is built on each call, so repeated calls from loadUIData and commitUIData
		// don't pile up duplicate entries.
		sourceTypeOptions = new ArrayList<>();
		sourceTypeOptions.add("File");
		sourceTypeOptions.add("HTTP");
		sourceTypeOptions.add("AmazonS3");
		
		minTTLDaysOptions = new ArrayList<>();
		// 0 to 60 inclusive gives 61 day choices. The hour options below are unpadded, "0" to
		// "23".
		for(int day=0; day <= 60; day++)
		{
			minTTLDaysOptions.add(day+"");
		}

		minTTLHoursOptions = new ArrayList<>();
		for(int hr=0; hr <= 23; hr++)
		{
			minTTLHoursOptions.add(hr+"");
		}
		
		minTTLMinutesOptions = new ArrayList<>();
		// Zero-padded "00" to "09" followed by "10" to "59" gives 60 entries, matching the leftPad
		// format loadUIData uses.
		for(int min=0; min <= 9; min++)
		{
			minTTLMinutesOptions.add("0"+min);
		}
		for(int min=10; min <= 59; min++)
		{
			minTTLMinutesOptions.add(min+"");
		}
		
		minTTLSecondsOptions = new ArrayList<>();
		// The trailing + "" has no effect; the values are "00" to "09", the same format as the
		// minute options.
		for(int sec=0; sec <= 9; sec++)
		{
			minTTLSecondsOptions.add("0"+sec+"");
		}
		for(int sec=10; sec <= 59; sec++)
		{
			minTTLSecondsOptions.add(sec+"");
		}

		maxTTLDaysOptions = new ArrayList<>();
		for(int day=0; day <= 60; day++)
		{
			maxTTLDaysOptions.add(day+"");
		}

		maxTTLHoursOptions = new ArrayList<>();
		for(int hr=0; hr <= 23; hr++)
		{
			maxTTLHoursOptions.add(hr+"");
		}
		
		maxTTLMinutesOptions = new ArrayList<>();
		for(int min=0; min <= 9; min++)
		{
			maxTTLMinutesOptions.add("0"+min);
		}
		for(int min=10; min <= 59; min++)
		{
			maxTTLMinutesOptions.add(min+"");
		}
		
		maxTTLSecondsOptions = new ArrayList<>();
		for(int sec=0; sec <= 9; sec++)
		{
			maxTTLSecondsOptions.add("0"+sec+"");
		}
		for(int sec=10; sec <= 59; sec++)
		{
			maxTTLSecondsOptions.add(sec+"");
		}
	}
	
	// Loads UI data from the source config
	@Override
	public boolean loadUIData()
	{
		// The base load runs first and its result is returned, and the option lists are filled
		// even when sourceConfig is null.
		boolean retVal = super.loadUIData();

		loadOptions();
		
		if (sourceConfig != null)
		{
			this.sourceName = sourceConfig.getName();
			this.sourceType = sourceConfig.getType();
			this.description = sourceConfig.getDescription();
			this.prefix = sourceConfig.getPrefix();
			this.basePath = sourceConfig.getBasePath();
			this.useS3BucketName = sourceConfig.isS3BucketNameInDomain();
			this.awsAccessKeyID = sourceConfig.getAwsAccessKeyId();
			this.awsSecretAccessKey = sourceConfig.getAwsSecretAccessKey();
			
			// The config stores milliseconds; integer division drops any sub-second part, so
			// 93784500 ms becomes 93784 s.
			this.minTTL = sourceConfig.getMinTimeToLive() / 1000;
			this.maxTTL = sourceConfig.getMaxTimeToLive() / 1000;
			
			long days = 0, hours = 0, mins = 0, secs = 0;
			// Defaults for the dropdowns. They stay in place for any unit the breakdown below
			// skips because the remaining value is too small.
			this.minTTLDays = "0";
			this.minTTLHours = "0";
			this.minTTLMinutes = "00";
			this.minTTLSeconds = "00";
			
			this.minTTLstr = "";
			
			// For example, 93784 s is at least 86400, so days = 1. The text gets "1 day " (only
			// values above 1 are pluralised), and 7384 s remain. A zero-day value writes "0 days
			// ".
			if (this.minTTL >= (60*60*24))
			{
				days = this.minTTL / (60*60*24);
				this.minTTLDays = days + "";
				this.minTTLstr += days;
				if (days > 1)
				{
					this.minTTLstr += " days ";
				}
				else
					this.minTTLstr += " day ";
				this.minTTL -= (days * 60 * 60 * 24);
			}
			else
				this.minTTLstr += "0 days ";

			// Continuing the example, 7384 s gives hours = 2, adds "2:", and leaves 184 s. Hours
			// are not padded, matching the hour options.
			if (this.minTTL >= (60*60))
			{
				hours = this.minTTL / (60*60);
				this.minTTLHours = hours + "";
				this.minTTLstr += hours + ":";
				this.minTTL -= (hours*60*60);
			}
			else
				this.minTTLstr += "0:";
			
			// Continuing, 184 s gives mins = 3, written as "03:", and leaves 4 s. The padding
			// keeps the value equal to an option string.
			if (this.minTTL >= 60)
			{
				mins = this.minTTL / 60;
				this.minTTLstr += StringUtils.leftPad(mins + "", 2, '0') + ":";
				this.minTTLMinutes = StringUtils.leftPad(mins + "", 2, '0');
				this.minTTL -= (mins*60);
			}
			else
				this.minTTLstr += "00:";
			
			// Whatever is left, 0 to 59 seconds, is padded to two digits. The example ends as "1
			// day 2:03:04 hh:mm:ss" with dropdowns "1", "2", "03" and "04".
			secs = this.minTTL;
			this.minTTLstr += StringUtils.leftPad(secs + "", 2, '0');
			this.minTTLSeconds = StringUtils.leftPad(secs + "", 2, '0');
			this.minTTLstr += " hh:mm:ss";

			// The locals and dropdown defaults are reset so no value from the min breakdown leaks
			// into the max breakdown, which follows the same steps.
			days = 0; hours = 0; mins = 0; secs = 0;
			this.maxTTLDays = "0";
			this.maxTTLHours = "0";
			this.maxTTLMinutes = "00";
			this.maxTTLSeconds = "00";
			
			this.maxTTLstr = "";

			// Same day split as for min: 172800 s gives days = 2, the text "2 days ", and 0 s left
			// over.
			if (this.maxTTL >= (60*60*24))
			{
				days = this.maxTTL / (60*60*24);
				this.maxTTLDays = days + "";
				this.maxTTLstr += days;
				if (days > 1)
				{
					this.maxTTLstr += " days ";
				}
				else
					this.maxTTLstr += " day ";
				this.maxTTL -= (days * 60 * 60 * 24);
			}
			else
				this.maxTTLstr += "0 days ";
			
			if (this.maxTTL >= (60*60))
			{
				hours = this.maxTTL / (60*60);
				this.maxTTLHours = hours + "";
				this.maxTTLstr += hours + ":";
				this.maxTTL -= (hours*60*60);
			}
			else
				this.maxTTLstr += "0:";
			
			if (this.maxTTL >= 60)
			{
				mins = this.maxTTL / 60;
				this.maxTTLstr += StringUtils.leftPad(mins + "", 2, '0') + ":";
				this.maxTTLMinutes = StringUtils.leftPad(mins + "", 2, '0');
				this.maxTTL -= (mins*60);
			}
			else
				this.maxTTLstr += "00:";
			
			secs = this.maxTTL;
			this.maxTTLstr += StringUtils.leftPad(secs + "", 2, '0');
			this.maxTTLSeconds = StringUtils.leftPad(secs + "", 2, '0');
			this.maxTTLstr += " hh:mm:ss";

		}
		
		return retVal;
	}

	/**
	 * Reports success without changing any field.
	 */
	public boolean setDefaults()
	{
		return true;
	}
	
	// Commits UI data to the model objects.
	@Override
	public boolean commitUIData()
	{
		// If the base commit fails, nothing is written to the config.
		if( !super.commitUIData())
			return false;
		
		// For a new source, a fresh config named after sourceName replaces the loaded or default
		// one before any setter runs.
		if (action != null && action.equals("new"))
			this.sourceConfig = new MediaCacheSourceConfig(sourceName);
		
		// Options are rebuilt so the lists exist if the form is shown again after the commit.
		loadOptions();
		
		sourceConfig.setName(sourceName);
		sourceConfig.setType(sourceType);
		sourceConfig.setDescription(description);
		// Paths are normalised with fixFilePathSlashes and written back to the model fields as
		// well, so the form and the config hold the same value.
		prefix = fixFilePathSlashes(prefix);
		basePath = fixFilePathSlashes(basePath);
		sourceConfig.setPrefix(prefix);
		sourceConfig.setBasePath(basePath);
		sourceConfig.setS3BucketNameInDomain(useS3BucketName);
		sourceConfig.setAwsAccessKeyId(awsAccessKeyID);
		sourceConfig.setAwsSecretAccessKey(awsSecretAccessKey);
		
		int days = 0;
		int hours = 0;
		int mins = 0;
		int secs = 0;
		
		// Integer.parseInt throws NumberFormatException on null or non-numeric text; padded
		// options such as "05" parse to 5.
		days = Integer.parseInt(this.minTTLDays);
		hours = Integer.parseInt(this.minTTLHours);
		mins = Integer.parseInt(this.minTTLMinutes);
		secs = Integer.parseInt(this.minTTLSeconds);
		
		// The unit products are computed in int and added into the long field. With 1 day, 2 h, 3
		// min and 4 s this is 86400 + 7200 + 180 + 4 = 93784.
		this.minTTL = (days * 60 * 60 * 24);
		this.minTTL += (hours * 60 * 60);
		this.minTTL += (mins * 60);
		this.minTTL += (secs );
		
		// The multiply happens on the long field, so 60 days (5,184,000 s) becomes 5,184,000,000
		// ms without int overflow. The result is milliseconds, mirroring the /1000 in loadUIData.
		this.minTTL *= 1000;
		
		sourceConfig.setMinTimeToLive(this.minTTL);
		
		// The max TTL goes through the same parse, sum and scale steps with its own dropdown
		// values.
		days = Integer.parseInt(this.maxTTLDays);
		hours = Integer.parseInt(this.maxTTLHours);
		mins = Integer.parseInt(this.maxTTLMinutes);
		secs = Integer.parseInt(this.maxTTLSeconds);
		
		this.maxTTL = (days * 60 * 60 * 24);
		this.maxTTL += (hours * 60 * 60);
		this.maxTTL += (mins * 60);
		this.maxTTL += (secs );
		
		this.maxTTL *= 1000;
		
		sourceConfig.setMaxTimeToLive(this.maxTTL);

		
		return true;
	}
	
	// Sets the fields to be saved.
	@Override
	public void setFieldsToSave()
	{
		// Replaces any earlier list. These names are the ones isValid matches against, so adding a
		// check there needs its name here.
		saveFieldList = new ArrayList<>();
		saveFieldList.add("sourceName");
		saveFieldList.add("description");
		saveFieldList.add("prefix");
		saveFieldList.add("basePath");
		saveFieldList.add("minTTL");
		saveFieldList.add("maxTTL");
		
		// The config uses its own field names (name, minTimeToLive), which differ from the model's
		// names (sourceName, minTTL).
		sourceConfig.addToSaveFieldList("name");
		sourceConfig.addToSaveFieldList("type");
		sourceConfig.addToSaveFieldList("description");
		sourceConfig.addToSaveFieldList("prefix");
		sourceConfig.addToSaveFieldList("minTimeToLive");
		sourceConfig.addToSaveFieldList("maxTimeToLive");
		sourceConfig.addToSaveFieldList("basePath");

		// Requires sourceType to be set. The lower-case comparison matches the "AmazonS3" option;
		// only for that type are the S3 flag and AWS keys saved and the key checks in isValid
		// enabled.
		if (sourceType.toLowerCase().equals("amazons3"))
		{
			sourceConfig.addToSaveFieldList("s3BucketNameInDomain");
			sourceConfig.addToSaveFieldList("awsAccessKeyId");
			sourceConfig.addToSaveFieldList("awsSecretAccessKey");
			saveFieldList.add("awsAccessKeyId");
			saveFieldList.add("awsSecretAccessKey");
		}
	}
	
}
