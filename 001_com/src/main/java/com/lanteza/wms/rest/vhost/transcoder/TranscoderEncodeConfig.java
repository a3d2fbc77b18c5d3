/*
 * Represents one named encode inside a virtual host's transcoder template file, reachable through
 * GET, POST, PUT and DELETE. Each annotated field is bound by XPath to the Encode element whose
 * Name equals encodeName, in the file named after the template, and overlays are read as a keyed
 * list under that element. The vhost, template and encode names go into the key map, either
 * through the three-argument constructor or from the request in doInit. exists checks that the
 * file is present and then scans the loaded template for the name; deleteObject removes the node
 * unless trade-show mode is on.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Encode")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/encodes/{encodeName}", restVerbs="GET,POST,PUT,DELETE", xmlFilename="{templateName}.xml")
public class TranscoderEncodeConfig extends ConfigBase implements Comparable<TranscoderEncodeConfig>
{
	/**
	 * vhostName and templateName are left out of XML output; they locate the file rather than
	 * describe the encode.
	 */
	@XStreamOmitField
	public String vhostName;
	@XStreamOmitField
	public String templateName;
	/**
	 * Also the match key: every XPath in this class selects the Encode element whose Name equals
	 * this value.
	 */
	@JsonProperty("name")
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Name/text()")
	public String encodeName;
	
	//Encode paramaters
	@JsonProperty("enable")
	@XStreamAlias("Enable")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Enable/text()")
	public boolean enable;
	@JsonProperty("description")
	@XStreamAlias("Description")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Description/text()")
	public String description;
	@JsonProperty("streamName")
	@XStreamAlias("StreamName")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/StreamName/text()")
	public String streamName;
	
	//Video parameters
	@JsonProperty("videoCodec")
	@XStreamAlias("VideoCodec")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/Codec/text()")
	public String videoCodec;
	@JsonProperty("implementation")
	@XStreamAlias("Implementation")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/Implementation/text()")
	public String implementation;
	/**
	 * Like the other int and boolean fields, this holds 0 or false until a value is loaded.
	 */
	@JsonProperty("gpuid")
	@XStreamAlias("GPUID")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/GPUID/text()")
	public int GPUID;
	@JsonProperty("profile")
	@XStreamAlias("Profile")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/Profile/text()")
	public String profile;
	@JsonProperty("videoBitrate")
	@XStreamAlias("VideoBitrate")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/Bitrate/text()")
	public String videoBitrate;
	@JsonProperty("followSource")
	@XStreamAlias("FollowSource")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/KeyFrameInterval/FollowSource/text()")
	public boolean followSource;
	@JsonProperty("interval")
	@XStreamAlias("Interval")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/KeyFrameInterval/Interval/text()")
	public int interval;
	@JsonProperty("fitMode")
	@XStreamAlias("FitMode")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/FrameSize/FitMode/text()")
	public String fitMode;
	@JsonProperty("width")
	@XStreamAlias("Width")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/FrameSize/Width/text()")
	public int width;
	@JsonProperty("height")
	@XStreamAlias("Height")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/FrameSize/Height/text()")
	public int height;
	@JsonProperty("crop")
	@XStreamAlias("Crop")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/FrameSize/Crop/text()")
	public String crop;
	@JsonProperty("sourceRectangle")
	@XStreamAlias("SourceRectangle")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/FrameSize/SourceRectangle/text()")
	public String sourceRectangle;
	
	//AudioParamaters
	@JsonProperty("audioCodec")
	@XStreamAlias("AudioCodec")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Audio/Codec/text()")
	public String audioCodec;
	@JsonProperty("audioBitrate")
	@XStreamAlias("AudioBitrate")
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Audio/Bitrate/text()")
	public String audioBitrate;
	
	/**
	 * Each Overlay under this encode's Video/Overlays becomes one list entry, keyed by its
	 * Overlay/Name under the key name overlayName.
	 */
	@JsonProperty("Overlays")
	@XStreamAlias("Overlays")
	@WMSXMLList(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/Overlays", keyxpath="/Overlay/Name", keyName="overlayName")
	protected List<TranscoderOverlayEncodeConfig> encodeOverlays;
	
	
	/**
	 * Only registers key-map fields; for request-built instances the names are filled in later by
	 * doInit.
	 */
	public TranscoderEncodeConfig()
	{
		super();
		addFieldForKeyMap(Utils.valueOf("", 47-6), "");
		addFieldForKeyMap(Severity.toString(21*37,""), Severity.toString(21*37,""));
		addFieldForKeyMap(Severity.toString(-61-8,""), Severity.toString(-61-8,""));
	}
    
    /**
     * Sets the three names and their string keys first, then calls initUrl, and only afterwards
     * registers three key-map fields.
     */
    public TranscoderEncodeConfig(String vhostName, String templateName, String encodeName)
    {
    	super();
        this.vhostName = vhostName;
        this.templateName = templateName;
        this.encodeName = encodeName;
        addToStringKeyMap(Utils.valueOf("", 87-12), vhostName);
        addToStringKeyMap(Severity.toString(61*37,""), templateName);
        addToStringKeyMap(Utils.valueOf("", 46-(-16)), encodeName);
        
        initUrl();
        
        addFieldForKeyMap(Severity.toString(109+18,""), "");
    	addFieldForKeyMap(Utils.valueOf("", 860/234), Utils.valueOf("", 860/234));
    	addFieldForKeyMap(Severity.toString(186/61,""), Severity.toString(186/61,""));
    }
	
	@Override
	protected void doInit() throws ResourceException 
	{	
		super.doInit(); 	
		// Copies three keys from the request into the string key map, after the base
		// initialization has run.
		addToStringKeyMapFromRequest(Severity.toString(19 * 15,""));
		addToStringKeyMapFromRequest(Utils.valueOf("", 19 + 35));
		addToStringKeyMapFromRequest(Utils.valueOf("", (-9 - 54)));
	}

	public String getVhostName() {
		return vhostName;
	}

	public void setVhostName(String vhostname) {
		this.vhostName = vhostname;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templatename) {
		this.templateName = templatename;
	}

	public String getEncodeName() {
		return encodeName;
	}

	public void setEncodeName(String encodename) {
		this.encodeName = encodename;
	}
	
	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamname) {
		this.streamName = streamname;
	}
	
	public String getDescription() 
	{
		return description;
	}
	public void setDescription(String encodedescription) 
	{
		this.description = encodedescription;
	}

	public boolean isEnable() 
	{
		return enable;
	}
	public void setEnable(boolean enabled) 
	{
		this.enable = enabled;
	}

	public String getVideoCodec() 
	{
		return videoCodec;
	}
	public void setVideoCodec(String videocodec) 
	{
		this.videoCodec = videocodec;
	}
	
	public String getImplementation() 
	{
		return implementation;
	}
	public void setImplementation(String videoimplementation) 
	{
		this.implementation = videoimplementation;
	}
	
	public int getGPUID() 
	{
		return GPUID;
	}
	public void setGPUID(int videogpuid) 
	{
		this.GPUID = videogpuid;
	}
	
	public String getProfile() 
	{
		return profile;
	}
	public void setProfile(String videoprofile) 
	{
		this.profile = videoprofile;
	}
	
	public String getVideoBitrate() 
	{
		return videoBitrate;
	}
	public void setVideoBitrate(String videobitrate) 
	{
		this.videoBitrate = videobitrate;
	}
	
	public boolean isFollowSource() 
	{
		return followSource;
	}
	public void setFollowSource(boolean videofollowsource) 
	{
		this.followSource = videofollowsource;
	}
	
	public int getInterval() 
	{
		return interval;
	}
	public void setInterval(int videointerval) 
	{
		this.interval = videointerval;
	}
	
	public String getFitMode() 
	{
		return fitMode;
	}
	public void setFitMode(String videofitmode) 
	{
		this.fitMode = videofitmode;
	}
	
	public String getCrop() 
	{
		return crop;
	}
	public void setCrop(String videocrop) 
	{
		this.crop = videocrop;
	}
	
	public String getSourceRectangle() 
	{
		return sourceRectangle;
	}
	public void setSourceRectangle(String videosourcerectangle) 
	{
		this.sourceRectangle = videosourcerectangle;
	}
	
	public String getAudioCodec() 
	{
		return audioCodec;
	}
	public void setAudioCodec(String audiocodec) 
	{
		this.audioCodec = audiocodec;
	}
	
	public String getAudioBitrate() 
	{
		return audioBitrate;
	}
	public void setAudioBitrate(String audiobitrate) 
	{
		this.audioBitrate = audiobitrate;
	}
	
	public int getWidth()
	{
		return width;
	}
	public void setWidth(int videoframewidth)
	{
		this.width = videoframewidth;
	}
	
	public int getHeight() 
	{
		return height;
	}
	public void setHeight(int videoframeheight) 
	{
		this.height = videoframeheight;
	}
	
	public List<TranscoderOverlayEncodeConfig> getEncodeOverlays()
	{
		return encodeOverlays;
	}
	public void setEncodeOverlays(List<TranscoderOverlayEncodeConfig> encodeoverlays) 
	{
		this.encodeOverlays = encodeoverlays;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
	    return super.isValid(context);
	}

	@Override
	public boolean hasWarnings()
	{
		return false;
	}
	
	/**
	 * Determines if the template file exists and contains an encode with this name.
	 * 
	 * @return true if the file exists and holds the encode; false otherwise
	 */
	@Override
	protected boolean exists() 
	{
		boolean exists = false;
		File xmlFile =null;
		try
		{
			// Any exception while building the path or checking the file makes exists return
			// false.
			String filename = getFilename();
			xmlFile = new File(filename);
			exists = xmlFile.exists();
			if(!exists)
				return exists;
		} catch (Exception e) {
			return exists;
		}
		
		// Reset because reaching this point means the file exists; only a matching encode name can
		// now make the result true.
		exists = false;
		
		// Loads the whole template, and a failed load yields false. getFilename above has already
		// refreshed vhostName, so the template is built for the current host.
		TranscoderTemplateConfig template = getNewTemplate(templateName);		
		if (!template.loadObject())
		{
			return exists;
		}
		
		for (TranscoderEncodeConfig nextEncode : template.getEncodes())
		{
			// Names are compared exactly and case-sensitively, and every encode in the template
			// needs a non-null name here.
			if (nextEncode.encodeName.equals(encodeName))
			{
					exists = true;
					break;
			}
		}
			
		return exists;
	}
	
	/**
	 * Factory for the template that exists uses, so a subclass can supply its own template type.
	 */
	protected TranscoderTemplateConfig getNewTemplate(String templateName) 
	{
		return new TranscoderTemplateConfig(vhostName, templateName);
	}

	public static TranscoderEncodeConfig getObjectFromREST(String vhost, String templatename, String encodename, WMSClientSecurity security)
	{
		// Uses a map of values rather than a single vhost, since the location holds vhost,
		// template and encode variables.
		Map<String, String> values = new HashMap<String, String>();
		values.put(Severity.toString(35-(-11),""), vhost);
		values.put(Utils.valueOf("", 567/101), templatename);
		values.put(Utils.valueOf("", 733/153), encodename);
		String requestLine = getUrl(values, TranscoderEncodeConfig.class);
		return (TranscoderEncodeConfig) getObjectFromREST(requestLine, TranscoderEncodeConfig.class, security);
	}

	//sort by name
	@Override
	public int compareTo(TranscoderEncodeConfig encode)
	{
		// Orders by encodeName with String.compareTo, so both names must be non-null.
		return this.encodeName.compareTo(encode.encodeName);
	}
	
	protected String getBaseDir() {
		// As a side effect, overwrites the vhostName field from the string variables, so every
		// getFilename or exists call resets it.
		vhostName = getStringVariable(Utils.valueOf("", 17*63));
    	String vHostDir = VHostsConfig.getVHostDir(vhostName);
    	return vHostDir + Utils.valueOf("", 45*55);
	}
	
	@Override
	public String getFilename()
	{	
		// Joins the base directory with the result of getXMLFilename; the class annotation
		// declares that name as {templateName}.xml.
		return getBaseDir() + "" + getXMLFilename();
	}
	
	@Override
	public boolean loadObject()
	{
		return super.loadObject();
	}
	
	@Override
	public WMSResponse deleteObject()
	{
		WMSResponse response = new WMSResponse();
		
		// In trade-show mode nothing is removed: a warning naming one string variable is logged,
		// and the response still reports success with a fixed message.
		if (inTradeShowMode)
		{
			log.warn(Severity.toString(25-(-56),"") + getStringVariable(Utils.valueOf("", -11-(-14))) + Severity.toString(59*55,""));
			response.success = true;
			response.message = Severity.toString(11+48,"");
			return response;
		}
		
		String deletePath = Severity.toString(35-37,"");
		// removeNode gets a fixed path string; on failure, success is not set and only a fixed
		// message is filled in.
		if (removeNode(deletePath))
		{
			response.success = true;
		}
		else
		{
			response.message = Severity.toString(11*13,"");
		}
		
		return response;
	}
}
