/*
 * Describes the advanced DRM settings of one application as a REST resource that supports GET and
 * PUT, bound to the application's Application.xml. Each setting field carries its XML location
 * under /Root/Application, a typed default and a section name through the WMS annotations, and is
 * left out of XStream output. Callers obtain a populated instance through getObjectFromREST, which
 * fills the vhost and application placeholders of the class's restLocation and delegates the
 * request to the inherited loader. Validation and warning checks add nothing beyond the base
 * class.
 */
package com.lanteza.wms.rest.application.drm;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.application.ApplicationConfigAdvBase;

import java.util.HashMap;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

/**
 * With detection set to NONE, Jackson does not pick up fields or accessors on its own, and none of
 * the fields declared in this class carry a Jackson property annotation.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("ApplicationAdv")
@WMSConfig(restVerbs = "GET,PUT", restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/drm/adv", xmlFilename = "Application.xml")
public class DRMConfigAdv extends ApplicationConfigAdvBase 
{
	/**
	 * A no-argument constructor lets the object be created reflectively before its fields are
	 * filled from XML or a REST body.
	 */
	public DRMConfigAdv()
	{
		super();
	}

	/**
	 * Keeps the application name in the local name field as well as passing it to the base class.
	 */
	public DRMConfigAdv(String vhostName, String appName)
	{
		super(vhostName, appName);
		this.name = appName;
	}
	
	/**
	 * The result is exactly the base class's answer, because no DRM-specific warning checks are
	 * made here.
	 */
	@Override
	public boolean hasWarnings()
	{
		boolean valid = super.hasWarnings();

	    return valid;
	}
	
	/**
	 * Validity is decided entirely by the base class, and this override adds no constraint of its
	 * own.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean valid = super.isValid(context);
	    
	    return valid;
	}

    /**
     * Passes an empty suffix, which the four-argument overload treats the same as no suffix.
     */
    public static DRMConfigAdv getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
    {
    	return getObjectFromREST(vhostName, appName, "", security);
    }
    
    /**
     * Builds the URI template variables from the vhost and application names under keys returned
     * by Severity.toString, then resolves them against this class's restLocation through getUrl.
     * The suffix is appended verbatim, without URL encoding. The cast holds only if the inherited
     * loader returns an instance of the class it is given.
     */
    public static DRMConfigAdv getObjectFromREST(String vhostName, String appName, String suffix, WMSClientSecurity security)
    {
    	HashMap<String, String> uriTemplateVars = new HashMap<String, String>();
    	uriTemplateVars.put(Severity.toString(-10-6, ""), vhostName);
    	uriTemplateVars.put(Severity.toString(115-84, ""), appName);
    	String urlWithVars = getUrl(uriTemplateVars, DRMConfigAdv.class);
    	// A null suffix and an empty suffix both leave the resolved URL unchanged.
    	if (suffix != null && !suffix.isEmpty())
    		urlWithVars += "" + suffix;
    	return (DRMConfigAdv) getObjectFromREST(urlWithVars, DRMConfigAdv.class, security);
    }
    

	/**
	 * Kept out of XStream output, so it travels neither in the serialized form nor in the
	 * annotated XML mapping.
	 */
	@XStreamOmitField
	protected String name;
	
		/**
		 * Like every setting below, this field is excluded from XStream. WMSXMLAdvSetting supplies
		 * its default value and its section, and WMSXMLProperty ties it to the /Root/Application
		 * element.
		 */
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="", hasDefault=true, sectionName="DRM-EZDRM")
		@WMSXMLProperty(root="/Root/Application", name="")
		protected boolean drmEZDRMDebugLog;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmBuyDRMDebugLog", hasDefault=true, sectionName="DRM-BuyDRM")
		@WMSXMLProperty(root="/Root/Application", name="drmBuyDRMDebugLog")
		protected boolean drmBuyDRMDebugLog;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmBuyDRMActionLog", hasDefault=true, sectionName="DRM-BuyDRM")
		@WMSXMLProperty(root="/Root/Application", name="drmBuyDRMActionLog")
		protected boolean drmBuyDRMActionLog;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultString="", name="drmBuyDRMStreamNameMapFile", hasDefault=true, sectionName="DRM-BuyDRM")
		@WMSXMLProperty(root="/Root/Application", name="drmBuyDRMStreamNameMapFile")
		protected String drmBuyDRMStreamNameMapFile;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmVerimatrixDebugLog", hasDefault=true, sectionName="DRM-Verimatrix-Common")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixDebugLog")
		protected boolean drmVerimatrixDebugLog;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmVerimatrixUseBackdoorURL", hasDefault=true, sectionName="DRM-Verimatrix-Common")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixUseBackdoorURL")
		protected boolean drmVerimatrixUseBackdoorURL;
		
		/**
		 * The ping interval and the ping timeout are plain ints that share the same default of
		 * 4000.
		 */
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultInt=4000, name="drmVerimatrixPingInterval", hasDefault=true, sectionName="DRM-Verimatrix-Common")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixPingInterval")
		protected int drmVerimatrixPingInterval;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultInt=4000, name="drmVerimatrixPingTimeout", hasDefault=true, sectionName="DRM-Verimatrix-Common")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixPingTimeout")
		protected int drmVerimatrixPingTimeout;
		
		/**
		 * The default contains a ${...} placeholder. VerimatrixStreamMapsConfig reads this same
		 * XML property and expands such placeholders with SystemUtils.expandEnvironmentVariables
		 * before it opens the file.
		 */
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultString="${com.lanteza.wms.context.VHostConfigHome}/conf/verimatrixstreammap.txt", name="drmVerimatrixStreamToResourceMapperPath", hasDefault=true, sectionName="DRM-Verimatrix-Common")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixStreamToResourceMapperPath")
		protected String drmVerimatrixStreamToResourceMapperPath;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmVerimatrixCupertinoCallCreate", hasDefault=true, sectionName="DRM-Verimatrix-AppleHLS")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixCupertinoCallCreate")
		protected boolean drmVerimatrixCupertinoCallCreate;
		
		/**
		 * Defaults to 0, while the position count below defaults to 1.
		 */
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultInt=0, name="drmVerimatrixCupertinoKeyRotateInterval", hasDefault=true, sectionName="DRM-Verimatrix-AppleHLS")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixCupertinoKeyRotateInterval")
		protected int drmVerimatrixCupertinoKeyRotateInterval;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultInt=1, name="drmVerimatrixCupertinoDefaultPositionCount", hasDefault=true, sectionName="DRM-Verimatrix-AppleHLS")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixCupertinoDefaultPositionCount")
		protected int drmVerimatrixCupertinoDefaultPositionCount;
		
		/**
		 * String setting whose default names a packetizer, kept in the AppleHLS section together
		 * with the other Cupertino keys.
		 */
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultString="cupertinostreamingpacketizer", name="drmVerimatrixCupertinoLiveStreamPacketizer", hasDefault=true, sectionName="DRM-Verimatrix-AppleHLS")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixCupertinoLiveStreamPacketizer")
		protected String drmVerimatrixCupertinoLiveStreamPacketizer;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmVerimatrixCupertinoKeyServerSecure", hasDefault=true, sectionName="DRM-Verimatrix-AppleHLS")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixCupertinoKeyServerSecure")
		protected boolean drmVerimatrixCupertinoKeyServerSecure;
		
		/**
		 * The AppleHLS request timeout and the Smooth request timeout both default to 5000.
		 */
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultInt=5000, name="drmVerimatrixCupertinoRequestTimeout", hasDefault=true, sectionName="DRM-Verimatrix-AppleHLS")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixCupertinoRequestTimeout")
		protected int drmVerimatrixCupertinoRequestTimeout;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmVerimatrixCupertinoIfFailFakeKey", hasDefault=true, sectionName="DRM-Verimatrix-AppleHLS")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixCupertinoIfFailFakeKey")
		protected boolean drmVerimatrixCupertinoIfFailFakeKey;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultString="http://localhost", name="drmVerimatrixCupertinoFailLicenseURL", hasDefault=true, sectionName="DRM-Verimatrix-AppleHLS")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixCupertinoFailLicenseURL")
		protected String drmVerimatrixCupertinoFailLicenseURL;
		
		/**
		 * The Smooth section repeats the AppleHLS key-server, timeout, fake-key and fail-URL
		 * settings under its own names, but has no create, rotate, position-count or packetizer
		 * settings.
		 */
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmVerimatrixSmoothKeyServerSecure", hasDefault=true, sectionName="DRM-Verimatrix-Smooth")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixSmoothKeyServerSecure")
		protected boolean drmVerimatrixSmoothKeyServerSecure;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultInt=5000, name="drmVerimatrixSmoothRequestTimeout", hasDefault=true, sectionName="DRM-Verimatrix-Smooth")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixSmoothRequestTimeout")
		protected int drmVerimatrixSmoothRequestTimeout;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultBoolean=false, name="drmVerimatrixSmoothIfFailFakeKey", hasDefault=true, sectionName="DRM-Verimatrix-Smooth")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixSmoothIfFailFakeKey")
		protected boolean drmVerimatrixSmoothIfFailFakeKey;
		
		@XStreamOmitField
	    @WMSXMLAdvSetting(defaultString="http://localhost", name="drmVerimatrixSmoothFailLicenseURL", hasDefault=true, sectionName="DRM-Verimatrix-Smooth")
		@WMSXMLProperty(root="/Root/Application", name="drmVerimatrixSmoothFailLicenseURL")
		protected String drmVerimatrixSmoothFailLicenseURL;
		
	}
