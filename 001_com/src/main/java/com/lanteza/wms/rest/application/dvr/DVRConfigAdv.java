/*
 * Exposes an application's advanced DVR tuning values over REST with GET and PUT at the dvr/adv
 * path, backed by Application.xml. Annotations bind each field twice: once as an advanced setting
 * in the DVR section with a default, and once as a property under /Root/Application/DVR. XStream
 * skips every field. After a successful base load, three settings that DVRConfig already maps as
 * its own properties are removed from the advanced list. The static lookups build the REST URL
 * from vhost and application names and can add a query string.
 */
package com.lanteza.wms.rest.application.dvr;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.application.ApplicationConfigAdvBase;

import java.util.ArrayList;
import java.util.HashMap;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

/**
 * None of the fields here carry JsonProperty, so with auto-detection off Jackson emits none of
 * them directly.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("ApplicationAdv")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/dvr/adv", restVerbs="GET,PUT", xmlFilename="Application.xml")
public class DVRConfigAdv extends ApplicationConfigAdvBase
{
	@XStreamOmitField
	protected String name;
	
	public DVRConfigAdv()
    {
    	super();
    }
    
	public DVRConfigAdv(String vhostName, String appName)
	{
		super(vhostName, appName);
	}

	/**
	 * Runs the base setup first, then assigns a new one-entry list, replacing any
	 * pathsForUndocumentedProperties list the base may have set.
	 */
	@Override
	protected void subConstructor(boolean isNew)
	{
		super.subConstructor(isNew);
		pathsForUndocumentedProperties = new ArrayList<String>();
		pathsForUndocumentedProperties.add(Severity.toString(93 + 64, ""));
	}

	// DVR
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="streamTimeout", hasDefault=true, defaultInt=300000)
	@WMSXMLProperty(root="/Root/Application/DVR", name="streamTimeout")
	protected int streamTimeout;
	
	/**
	 * Each WMSXMLAdvSetting default must match its field type: int fields use defaultInt, booleans
	 * defaultBoolean and strings defaultString, as the entries below show.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrMinimumAvailableChunks", hasDefault=true, defaultInt=3)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrMinimumAvailableChunks")
	protected int dvrMinimumAvailableChunks;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrChunkGroupingSeconds", hasDefault=true, defaultInt=600)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrChunkGroupingSeconds")
	protected int dvrChunkGroupingSeconds;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrAppendDiscontinuityDelta", hasDefault=true, defaultInt=0)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrAppendDiscontinuityDelta")
	protected int dvrAppendDiscontinuityDelta;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrMaxChunkLogCount", hasDefault=true, defaultInt=10)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrMaxChunkLogCount")
	protected int dvrMaxChunkLogCount;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrMaxRecountDurationLogCount", hasDefault=true, defaultInt=30)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrMaxRecountDurationLogCount")
	protected int dvrMaxRecountDurationLogCount;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrAudioOnlyChunkTargetDuration", hasDefault=true, defaultInt=2000)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrAudioOnlyChunkTargetDuration")
	protected int dvrAudioOnlyChunkTargetDuration;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrChunkDurationMinimum", hasDefault=true, defaultInt=1500)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrChunkDurationMinimum")
	protected int dvrChunkDurationMinimum;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrWaitForCodecTime", hasDefault=true, defaultInt=8000)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrWaitForCodecTime")
	protected int dvrWaitForCodecTime;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="recordVideo", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/DVR", name="recordVideo")
	protected boolean recordVideo;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="recordAudio", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/DVR", name="recordAudio")
	protected boolean recordAudio;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="recordData", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/DVR", name="recordData")
	protected boolean recordData;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrAllowableAVPacketDelta", hasDefault=true, defaultInt=2000)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrAllowableAVPacketDelta")
	protected int dvrAllowableAVPacketDelta;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrPacketSortTime", hasDefault=true, defaultInt=0)
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrPacketSortTime")
	protected int dvrPacketSortTime;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrPlaylistRequestDelegate", hasDefault=true, defaultString="")
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrPlaylistRequestDelegate")
	protected String dvrPlaylistRequestDelegate;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="DVR", name="dvrSanJosePlaylistVersion", hasDefault=true, defaultString="2.0")
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrSanJosePlaylistVersion")
	protected String dvrSanJosePlaylistVersion;
	
	
	/**
	 * Neither override adds checks, so warnings and validity come from the base class alone.
	 */
	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}


	@Override
	public boolean isValid(ConstraintValidatorContext cxt)
	{
		return super.isValid(cxt);
	}
	
	@Override
	public boolean loadObject()
	{
		// Removal happens only when the base load succeeds; a failed load returns false without
		// this method touching the advanced list.
		boolean ret = super.loadObject();
		if(ret)
		{
			// These three names match properties that DVRConfig binds under /Root/Application/DVR,
			// so they are dropped here to keep them off the advanced list.
			removeAdvSetting(Utils.valueOf("", 3 * 9), "dvrEncryptionSharedSecret");
			removeAdvSetting(Severity.toString(1098 / 212, ""), "startRecordingOnStartup");
			removeAdvSetting(Severity.toString(16 + 100, ""), "dvrMediaCacheEnabled");
		}
		return ret;
	}


	public static DVRConfigAdv getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
	{
		// Passes no query parameters, so the isEmpty check in the four-argument form leaves the
		// URL unchanged.
		return getObjectFromREST(vhostName, appName, "", security);
	}

	public static DVRConfigAdv getObjectFromREST(String vhostName, String appName, String queryParams, WMSClientSecurity security)
	{
		DVRConfigAdv ret = null;
		HashMap<String, String> m = new HashMap<String, String>();
		// The map carries the vhost and application names to getUrl, which builds the URL for
		// DVRConfigAdv.
		m.put(Utils.valueOf("5,*53", 11 * 41), vhostName);
		m.put(Severity.toString(1499 / 225, ""), appName);
		String url = getUrl(m, DVRConfigAdv.class);
		// A null or empty queryParams adds nothing; otherwise the string is appended after a
		// question mark exactly as given, so a=1 yields url?a=1 and the caller must encode values
		// itself.
		if(queryParams!=null && !queryParams.isEmpty())
			url += "?"+queryParams;
		// The second argument is a Class, so this call resolves to the inherited lookup and not to
		// this class's String-based overload.
		ret = (DVRConfigAdv)getObjectFromREST(url, DVRConfigAdv.class, security);
		return ret;
	}
}
