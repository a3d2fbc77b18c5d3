/*
 * Edits one stream entry of a SMIL file, either through a basic form of source, language, bitrates
 * and size, or, when advMode is set, through a table of named advanced settings. loadRESTObjects
 * fetches the whole SMIL file and keeps the stream at position idx, or creates a blank stream when
 * idx is negative. loadUIData copies its values into the form fields and the advanced table, and
 * isValid checks the basic form. commitUIData writes back either the basic fields or the advanced
 * settings, never both. The caption ingest options built by loadOptions are needed by both loading
 * and committing, so each calls it first.
 */
package com.lanteza.wms.webapp.smilfiles;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.smil.SMILFileAppConfig;
import com.lanteza.wms.rest.vhost.smil.SMILFileConfig;
import com.lanteza.wms.rest.vhost.smil.SMILFileStreamConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class SMILFileStreamModel extends ModelBase 
{
	// path variables
	protected int idx;
	protected String vhost;
	protected String section;
	protected String appName;
	protected String appType;
	protected String smilName;
	/**
	 * Stream type; isValid compares it with "textstream" and commitUIData writes it to the config
	 * in either mode.
	 */
	protected String type;

	// model data
	protected String streamLang;
	protected String src;
	protected String systemBitrate;
	protected String videoBitrate;
	protected String videoCodec;
	protected String videoWidth;
	protected String videoHeight;
	protected String audioBitrate;
	protected String audioCodec;
	protected boolean audioOnly;
	protected boolean wowzaCaptionStream;
	protected String wowzaCaptionIngestType;
	/**
	 * Built by loadOptions; its first entry stands for an empty ingest type in the stored config.
	 */
	protected List<String> wowzaCaptionIngestTypeOptions;
	
	// advanced mode
	public boolean advMode = false;
	protected String advSection = "SMILStream";
	/**
	 * Keyed by section name; each constructor seeds an empty list under advSection so that addAdv
	 * and getAdvancedSetting find a list to work on.
	 */
	protected TreeMap<String, List<AdvancedSetting>> advancedTables = new TreeMap<String, List<AdvancedSetting>>();
	
	@Valid
	protected SMILFileStreamConfig smilFileStreamConfig = new SMILFileStreamConfig();

	public SMILFileStreamModel()
	{
		advancedTables.put(advSection, new ArrayList<AdvancedSetting>());
	}
	
	public SMILFileStreamModel(String vhost, String appName, String appType, String smilName, int idx, String smilType)
	{
		this.idx = idx;
		this.vhost = vhost;
		this.appName = appName;
		this.appType = appType;
		this.smilName = smilName;
		this.type = smilType;
		
		advancedTables.put(advSection, new ArrayList<AdvancedSetting>());
	}

	public int getIdx() 
	{
		return idx;
	}

	public void setIdx(int idx) 
	{
		this.idx = idx;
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

	public String getAppName() 
	{
		return appName;
	}

	public void setAppName(String appName) 
	{
		this.appName = appName;
	}

	public String getAppType() 
	{
		return appType;
	}

	public void setAppType(String appType) 
	{
		this.appType = appType;
	}

	public String getSmilName() 
	{
		return smilName;
	}

	public void setSmilName(String smilName) 
	{
		this.smilName = smilName;
	}
	
	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getStreamLang() 
	{
		return streamLang;
	}

	public void setStreamLang(String streamLang) 
	{
		this.streamLang = streamLang;
	}

	public String getSrc() 
	{
		return src;
	}

	public void setSrc(String src) 
	{
		this.src = src;
	}

	public String getSystemBitrate() 
	{
		return systemBitrate;
	}

	public void setSystemBitrate(String systemBitrate) 
	{
		this.systemBitrate = systemBitrate;
	}

	public String getVideoBitrate() 
	{
		return videoBitrate;
	}

	public void setVideoBitrate(String videoBitrate) 
	{
		this.videoBitrate = videoBitrate;
	}

	public String getVideoWidth() 
	{
		return videoWidth;
	}

	public void setVideoWidth(String videoWidth) 
	{
		this.videoWidth = videoWidth;
	}

	public String getVideoHeight() 
	{
		return videoHeight;
	}

	public void setVideoHeight(String videoHeight) 
	{
		this.videoHeight = videoHeight;
	}

	public String getAudioBitrate() 
	{
		return audioBitrate;
	}

	public void setAudioBitrate(String audioBitrate) 
	{
		this.audioBitrate = audioBitrate;
	}

	public boolean isWowzaCaptionStream() 
	{
		return wowzaCaptionStream;
	}

	public void setWowzaCaptionStream(boolean wowzaCaptionStream) 
	{
		this.wowzaCaptionStream = wowzaCaptionStream;
	}

	public String getWowzaCaptionIngestType() 
	{
		return wowzaCaptionIngestType;
	}

	public void setWowzaCaptionIngestType(String wowzaCaptionIngestType) 
	{
		this.wowzaCaptionIngestType = wowzaCaptionIngestType;
	}

	public SMILFileStreamConfig getSmilFileStreamConfig() 
	{
		return smilFileStreamConfig;
	}

	public void setSmilFileStreamConfig(SMILFileStreamConfig smilFileStreamConfig) 
	{
		this.smilFileStreamConfig = smilFileStreamConfig;
	}

	public boolean isAudioOnly() 
	{
		return audioOnly;
	}

	public void setAudioOnly(boolean audioOnly) 
	{
		this.audioOnly = audioOnly;
	}

	public String getVideoCodec() 
	{
		return videoCodec;
	}

	public void setVideoCodec(String videoCodec) 
	{
		this.videoCodec = videoCodec;
	}

	public String getAudioCodec() 
	{
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec) 
	{
		this.audioCodec = audioCodec;
	}

	public TreeMap<String, List<AdvancedSetting>> getAdvancedTables() 
	{
		return advancedTables;
	}

	public void setAdvancedTables(TreeMap<String, List<AdvancedSetting>> advancedTables) 
	{
		this.advancedTables = advancedTables;
	}

	public String getAdvSection() 
	{
		return advSection;
	}

	public void setAdvSection(String advSection) 
	{
		this.advSection = advSection;
	}

	public List<String> getWowzaCaptionIngestTypeOptions() 
	{
		return wowzaCaptionIngestTypeOptions;
	}

	public void setWowzaCaptionIngestTypeOptions(List<String> wowzaCaptionIngestTypeOptions) 
	{
		this.wowzaCaptionIngestTypeOptions = wowzaCaptionIngestTypeOptions;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context) 
	{
		boolean retVal = true;
		
		// In advanced mode nothing is checked here and true is returned.
		if(!advMode)
		{
			if(src==null || src.isEmpty())
			{
				addErrorMessage(context, "src", "{common.required}.");
				retVal = false;
			}
			else if(isValidStreamName(src)==false)
			{
				addErrorMessage(context, "src", "{common.invalidStreamName}");
				retVal = false;
			}
	
			// Accepts only letters, digits, commas, spaces and hyphens, e.g. "eng,fra" passes and
			// "en_US" fails; an empty value is accepted.
			if(streamLang!=null && !streamLang.isEmpty() && !streamLang.matches("^[A-Za-z0-9-\\,\\ ]+$"))
			{
				addErrorMessage(context, "streamLang", "{smilFiles.SMILFile.streamLang.invalid}");
				retVal = false;
			}
			
			// These stay 0 when a field is blank or not a number, so the missing-bitrates check
			// below fires; an out-of-range number still sets them and gets only the range error.
			int vbr = 0;
			int abr = 0;
			if(videoBitrate!=null && !videoBitrate.isEmpty())
			{
				try
				{
					vbr = Integer.parseInt(videoBitrate);
					// Accepted range is 10,000 to 24,000,000 inclusive, e.g. "5000" is rejected as
					// too low.
					if(10*1000>vbr || vbr>24*1000*1000)
					{
						addErrorMessage(context, "videoBitrate", "{smilFiles.SMILFile.videoBitrate.invalid}");
						retVal = false;
					}
						
				}
				catch(NumberFormatException ex)
				{
					addErrorMessage(context, "videoBitrate", "{common.invalidNumber}");
					retVal = false;
				}
			}
	
			if(audioBitrate!=null && !audioBitrate.isEmpty())
			{
				try
				{
					abr = Integer.parseInt(audioBitrate);
					// Accepted range is 3,000 to 1,000,000 inclusive, e.g. "128000" passes.
					if(3*1000>abr || abr>1000*1000)
					{
						addErrorMessage(context, "audioBitrate", "{smilFiles.SMILFile.audioBitrate.invalid}");
						retVal = false;
					}
						
				}
				catch(NumberFormatException ex)
				{
					addErrorMessage(context, "audioBitrate", "{common.invalidNumber}");
					retVal = false;
				}					
			}
	
			// A stream with neither bitrate is flagged on both fields unless its type is
			// "textstream", case ignored; an entered "0" also counts as missing here.
			if(vbr==0 && abr==0 && !type.equalsIgnoreCase("textstream"))
			{
				addErrorMessage(context, "videoBitrate", "{smilFiles.SMILFile.bitrates.missing}");
				addErrorMessage(context, "audioBitrate", "{smilFiles.SMILFile.bitrates.missing}");
				retVal = false;
			}
			
			if(this.videoWidth!=null && !videoWidth.isEmpty())
			{
				try
				{
					int width = Integer.parseInt(videoWidth);
					// Width and height must each be at least 16, e.g. "8" is rejected; no upper
					// limit is checked.
					if(width<16)
					{
						addErrorMessage(context, "videoWidth", "{smilFiles.SMILFile.videoWidth.invalid}");
						retVal = false;
					}
				}
				catch(NumberFormatException ex)
				{
					addErrorMessage(context, "videoWidth", "{common.invalidNumber}");
					retVal = false;				
				}
			}
			
			if(this.videoHeight!=null && !videoHeight.isEmpty())
			{
				try
				{
					int height = Integer.parseInt(videoHeight);
					if(height<16)
					{
						addErrorMessage(context, "videoHeight", "{smilFiles.SMILFile.videoHeight.invalid}");
						retVal = false;
					}
				}
				catch(NumberFormatException ex)
				{
					addErrorMessage(context, "videoHeight", "{common.invalidNumber}");
					retVal = false;				
				}
			}
		}
		return retVal;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects() 
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(this.smilFileStreamConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects() 
	{
		// A new stream gets a fresh config built from the virtual host, SMIL name and type, with
		// no fetch.
		if(idx<0)
		{
			smilFileStreamConfig = new SMILFileStreamConfig(vhost, smilName, type);
			return true;
		}
			
		if(appName != null && !appName.isEmpty())
		{
			SMILFileAppConfig smilFileConfig = SMILFileAppConfig.getObjectFromREST(vhost, appName, smilName, this.getClientSecurity() );
			// Fails when idx is past the end of the fetched stream list, e.g. idx 3 on a file with
			// three streams.
			if(idx>=smilFileConfig.getStreams().size())
				return false;
			
			// Keeps the stream object taken from the fetched file's list.
			smilFileStreamConfig = smilFileConfig.getStreams().get(idx);
		}
		else
		{
			SMILFileConfig smilFileConfig = SMILFileConfig.getObjectFromREST(vhost, smilName, this.getClientSecurity() );
			if(idx>=smilFileConfig.getStreams().size())
				return false;			
			smilFileStreamConfig = smilFileConfig.getStreams().get(idx);
		}
		return true;
	}

	@Override
	public void loadOptions() 
	{
		ResourceBundle.getBundle("messages", currentLocale);
		// Rebuilt on every call; the order matters because index 0 is treated as the default
		// ingest type.
		wowzaCaptionIngestTypeOptions = new ArrayList<String>();
		wowzaCaptionIngestTypeOptions.add("VOD captions");
		wowzaCaptionIngestTypeOptions.add("onTextData events in live streams");
		wowzaCaptionIngestTypeOptions.add("onCaptionInfo events in live streams");
	}

	@Override
	public boolean loadUIData() 
	{
		super.loadUIData();
		loadOptions();
		boolean retVal = false;
		
		if(smilFileStreamConfig!=null)
		{
			this.src = smilFileStreamConfig.getSrc();
			this.type = smilFileStreamConfig.getType();
			this.streamLang = smilFileStreamConfig.getSystemLanguage();
			this.systemBitrate = smilFileStreamConfig.getSystemBitrate();
			this.videoBitrate = smilFileStreamConfig.getVideoBitrate();
			this.videoCodec = smilFileStreamConfig.getVideoCodecId();
			this.videoHeight = smilFileStreamConfig.getHeight();
			this.videoWidth = smilFileStreamConfig.getWidth();

			this.audioBitrate = smilFileStreamConfig.getAudioBitrate();
			this.audioCodec = smilFileStreamConfig.getAudioCodecId();
			// Boolean flags arrive as strings; only "true" in any case sets the field, and a null
			// leaves the current value.
			if(smilFileStreamConfig.getIsWowzaCaptionStream()!=null)
				this.wowzaCaptionStream = smilFileStreamConfig.getIsWowzaCaptionStream().toLowerCase().equals("true");
			
			this.wowzaCaptionIngestType = smilFileStreamConfig.getWowzaCaptionIngestType();
			// A caption stream with no stored ingest type shows the first option, which
			// commitUIData turns back into "" on save.
			if((wowzaCaptionIngestType==null || wowzaCaptionIngestType.isEmpty()) && wowzaCaptionStream)
				wowzaCaptionIngestType = wowzaCaptionIngestTypeOptions.get(0);
			
			if(smilFileStreamConfig.getAudioOnly()!=null)
				this.audioOnly = smilFileStreamConfig.getAudioOnly().toLowerCase().equals("true");
			
			// file might have an empty system bitrate; derive it from the video and audio bitrates
			if(systemBitrate==null || systemBitrate.isEmpty())
			{
				// Long.parseLong throws NumberFormatException on null or non-numeric text, so a
				// missing part counts as 0; e.g. video "800000" and audio "128000" give "928000",
				// and both blank give "0".
				long videoBR = 0;
				try
				{
					videoBR = Long.parseLong(videoBitrate);
				}
				catch(NumberFormatException ex) {}
				
				long audioBR = 0;
				try
				{
					audioBR = Long.parseLong(audioBitrate);
				}
				catch(NumberFormatException ex) {}
				systemBitrate = videoBR + audioBR + "";
			}

			// Each call appends rows to the advSection table; these names match the ones read back
			// by getAdvancedSetting in commitUIData.
			addAdv("videoOnly", smilFileStreamConfig.getVideoOnly(), "Boolean");
			addAdv("audioOnly", smilFileStreamConfig.getAudioOnly(), "Boolean");
			addAdv("keyFrameOnly", smilFileStreamConfig.getKeyFrameOnly(), "Boolean");
			addAdv("videoCodecID", smilFileStreamConfig.getVideoCodecId(), "String");
			addAdv("audioCodecID", smilFileStreamConfig.getAudioCodecId(), "String");
			addAdv("begin", smilFileStreamConfig.getBegin(), "Integer");
			addAdv("dur", smilFileStreamConfig.getDur(), "Integer");
		}
		
		return retVal;
	}
	
	/**
	 * Builds one advanced-setting row in the advSection section and appends it to that table;
	 * always returns true.
	 */
	private boolean addAdv(String name, String value, String type)
	{
		AdvancedSetting adv = new AdvancedSetting();
		adv.sectionName = advSection;
		adv.name = name;
		adv.documented = true;
		adv.canRemove = true;
		adv.value = value;
		adv.type = type;
		
		try 
		{
			// parseBoolean gives true only for "true" ignoring case, and false for null or
			// anything else.
			adv.uiBooleanValue = Boolean.parseBoolean(adv.value);
		}
		catch (Exception ex) {}
		
		// A row starts enabled only when it has a non-empty value.
		adv.enabled = adv.value != null && !adv.value.isEmpty();
		 
		advancedTables.get(advSection).add(adv);
		
		return true;
	}

	@Override
	public boolean commitUIData() 
	{
		if(super.commitUIData()==false)
			return false;
		
		// Rebuilds the option list so the comparison below has it even on a model whose loadUIData
		// has not run.
		loadOptions();
		this.smilFileStreamConfig.setType(type);
		
		if(!advMode)
		{
			smilFileStreamConfig.setSrc(this.src);
			smilFileStreamConfig.setSystemLanguage(this.streamLang);
			smilFileStreamConfig.setVideoBitrate(this.videoBitrate);
			smilFileStreamConfig.setWidth(this.videoWidth);
			smilFileStreamConfig.setHeight(this.videoHeight);
			smilFileStreamConfig.setAudioBitrate(this.audioBitrate);
			
			// Null or the first option is stored as "", mirroring the mapping in loadUIData.
			if(wowzaCaptionIngestType==null || wowzaCaptionIngestType.equals(wowzaCaptionIngestTypeOptions.get(0)))
				wowzaCaptionIngestType="";
			smilFileStreamConfig.setWowzaCaptionIngestType(this.wowzaCaptionIngestType);
			
			if(wowzaCaptionStream)
				smilFileStreamConfig.setIsWowzaCaptionStream("true");
			else
				smilFileStreamConfig.setIsWowzaCaptionStream("false");
		}
		else
		{
			// Boolean rows yield "true" or "false" from their checkbox state; the others yield
			// their raw value.
			smilFileStreamConfig.setVideoOnly(getAdvancedSetting("videoOnly"));
			smilFileStreamConfig.setAudioOnly(getAdvancedSetting("audioOnly"));
			smilFileStreamConfig.setKeyFrameOnly(getAdvancedSetting("keyFrameOnly"));

			smilFileStreamConfig.setVideoCodecId(getAdvancedSetting("videoCodecID"));
			smilFileStreamConfig.setAudioCodecId(getAdvancedSetting("audioCodecID"));
			
			smilFileStreamConfig.setBegin(getAdvancedSetting("begin"));
			smilFileStreamConfig.setDur(getAdvancedSetting("dur"));
		}
		
		return true;
	}

	public String getAdvancedSetting(String name)
	{
		// Stays "" when no row has the given name; when several rows match, the last one wins.
		String retVal="";
		for(AdvancedSetting adv : advancedTables.get(advSection))
		{
			if(adv.name.equals(name))
			{
				// For Boolean rows the checkbox state decides, not the stored text.
				if(adv.type.toLowerCase().equals("boolean")==true)
				{
					retVal = adv.uiBooleanValue?"true":"false";
				}
				else
					retVal = adv.value;
			}
		}
		return retVal;
	}

	@Override
	public void setFieldsToSave() 
    {
    	// Names the six basic form fields; none of the advanced settings are listed.
    	saveFieldList = new ArrayList<String>();
    	
    	saveFieldList.add("src");
    	saveFieldList.add("streamLang");
    	saveFieldList.add("videoBitrate");
    	saveFieldList.add("videoWidth");
    	saveFieldList.add("videoHeight");
    	saveFieldList.add("audioBitrate");
    		
    }
}
