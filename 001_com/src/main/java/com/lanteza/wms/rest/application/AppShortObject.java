/*
 * Describes one application as a summary entry in list responses, serialized under the names given
 * by the JSON and XStream annotations. The three-argument constructor derives its flags from an
 * ApplicationConfig. DRM is on when the module list contains any of three DRMConfig module
 * constants, transcoding when the live transcoder setting equals a fixed value after lower-casing,
 * and DVR when the live packetizer setting contains any of three fixed substrings. Equality uses
 * the inherited fields and appType only.
 */
package com.lanteza.wms.rest.application;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.application.drm.DRMConfig;

import org.codehaus.jackson.annotate.JsonProperty;

public class AppShortObject extends ShortObject
{
	@JsonProperty("appType")
	@XStreamAlias("AppType")
	protected String appType;
	
	@JsonProperty("dvrEnabled")
	@XStreamAlias("DVREnabled")
	protected Boolean dvrEnabled;
	
	@JsonProperty("drmEnabled")
	@XStreamAlias("DRMEnabled")
	protected Boolean drmEnabled;
	
	@JsonProperty("transcoderEnabled")
	@XStreamAlias("TranscoderEnabled")
	protected Boolean transcoderEnabled;

	public AppShortObject() {
		super();
	}

	/**
	 * appDetails must not be null; each flag starts at false, so a missing modules, transcoder or
	 * stream section yields false rather than null.
	 */
	public AppShortObject(String appName, ApplicationConfig appDetails, String restURI) {
		super(appName, restURI);
		this.appType = appDetails.appType; 

		drmEnabled=false;
		if(appDetails.getModules() != null){
			// With |=, a single matching module keeps the flag true whatever later checks return.
			drmEnabled |= appDetails.getModules().contains(DRMConfig.drmEZDRMMod);
			drmEnabled |= appDetails.getModules().contains(DRMConfig.drmBUYDRMMod);
			drmEnabled |= appDetails.getModules().contains(DRMConfig.drmVerimatrixMod);
		}

		transcoderEnabled=false;
		if(appDetails.transcoderConfig != null && appDetails.transcoderConfig.getLiveStreamTranscoder() != null)
			transcoderEnabled= appDetails.transcoderConfig.getLiveStreamTranscoder().toLowerCase().equals(Utils.valueOf("", 18 - -4));
		
		dvrEnabled=false;
		if(appDetails.streamConfig != null && appDetails.streamConfig.getLiveStreamPacketizer() != null){
			// contains is a substring test on the whole packetizer setting, so a match anywhere in
			// it is enough.
			dvrEnabled |= appDetails.streamConfig.getLiveStreamPacketizer().contains(Utils.valueOf("", -23 - -42));
			dvrEnabled |= appDetails.streamConfig.getLiveStreamPacketizer().contains(Severity.toString(1467 / 223, ""));
			dvrEnabled |= appDetails.streamConfig.getLiveStreamPacketizer().contains(Utils.valueOf("", 33 * 53));
		}
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public Boolean getDvrEnabled() {
		return dvrEnabled;
	}

	public void setDvrEnabled(Boolean dvrEnabled) {
		this.dvrEnabled = dvrEnabled;
	}
	
	public Boolean getDrmEnabled() {
		return drmEnabled;
	}

	public void setDrmEnabled(Boolean drmEnabled) {
		this.drmEnabled = drmEnabled;
	}
	
	public Boolean getTranscoderEnabled() {
		return transcoderEnabled;
	}

	public void setTranscoderEnabled(Boolean transcoderEnabled) {
		this.transcoderEnabled = transcoderEnabled;
	}
	
	@Override
	public boolean equals(Object obj) {
		// The three flags are ignored, so two entries with the same base fields and appType
		// compare equal even if their DVR, DRM or transcoder state differs.
		return obj instanceof AppShortObject && super.equals(obj) && (appType == null ? ((AppShortObject)obj).appType == null : appType.equals(((AppShortObject)obj).appType));
	}
}
