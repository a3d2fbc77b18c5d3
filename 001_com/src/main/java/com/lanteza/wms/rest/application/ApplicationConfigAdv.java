/*
 * Models an application's advanced settings for a REST configuration layer, with one field per XML
 * property under /Root/Application of Application.xml. Each field's annotations give its
 * advanced-settings section name and its XML location, and most also give a default. XStream
 * serialization skips every field except the modules list. A static fetch builds a request URL
 * from a virtual host and application name, optionally appends a subsection, and returns the
 * object read back. useSection filters which sections apply, using the query parameter held in the
 * base class.
 */
package com.lanteza.wms.rest.application;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.application.modules.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE) 
@XStreamAlias("ApplicationAdv")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/adv", restVerbs="GET,PUT,POST", xmlFilename="Application.xml")
public class ApplicationConfigAdv extends ApplicationConfigAdvBase
{
	@XStreamOmitField
	protected String name;

	///// Advanced REST Properties /////
	
	///// cupertinostreamingpacketizer /////

	// LiveStreamPacketizer.debugAACTimecodes
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="debugAACTimecodes", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="debugAACTimecodes")
	protected boolean debugAACTimecodes;

	/** LiveStreamPacketizer.debugMP3Timecodes */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="")
	protected boolean debugMP3Timecodes;

	// LiveStreamPacketizer.cupertinoChunkDurationTarget
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="cupertinoChunkDurationTarget", hasDefault=true, defaultInt=10000)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="cupertinoChunkDurationTarget")
	protected int cupertinoChunkDurationTarget;

	// LiveStreamPacketizer.cupertinoMaxChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="cupertinoMaxChunkCount", hasDefault=true, defaultInt=10)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="cupertinoMaxChunkCount")
	protected int cupertinoMaxChunkCount;

	// LiveStreamPacketizer.cupertinoPlaylistChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="cupertinoPlaylistChunkCount", hasDefault=true, defaultInt=3)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="cupertinoPlaylistChunkCount")
	protected int cupertinoPlaylistChunkCount;

	// LiveStreamPacketizer.cupertinoRepeaterChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="cupertinoRepeaterChunkCount", hasDefault=true, defaultInt=3)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="cupertinoRepeaterChunkCount")
	protected int cupertinoRepeaterChunkCount;

	// LiveStreamPacketizer.cupertinoEnableDataEvents
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="cupertinoEnableDataEvents", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="cupertinoEnableDataEvents")
	protected boolean cupertinoEnableDataEvents;

	// LiveStreamPacketizer.cupertinoPacketizeAllStreamsAsTS
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="cupertinoPacketizeAllStreamsAsTS", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="cupertinoPacketizeAllStreamsAsTS")
	protected boolean cupertinoPacketizeAllStreamsAsTS;

	// LiveStreamPacketizer.cupertinoCreateAudioOnlyRendition
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="cupertinoCreateAudioOnlyRendition", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="cupertinoCreateAudioOnlyRendition")
	protected boolean cupertinoCreateAudioOnlyRendition;

	// LiveStreamPacketizer.cupertinoAlwaysSendZeroPacketLen
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="cupertinostreamingpacketizer", name="cupertinoAlwaysSendZeroPacketLen", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="cupertinoAlwaysSendZeroPacketLen")
	protected boolean cupertinoAlwaysSendZeroPacketLen;
	
	/////////////////////////////////
	
	// LiveStreamPacketizer.smoothPacketSortTime
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="smoothstreamingpacketizer", name="smoothPacketSortTime", hasDefault=true, defaultInt=0)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="smoothPacketSortTime")
	protected int smoothPacketSortTime;

	// smoothAlignAudioWithVideo
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="smoothstreamingpacketizer", name="smoothAlignAudioWithVideo", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="smoothAlignAudioWithVideo")
	protected boolean smoothAlignAudioWithVideo;

	// smoothBufferMinFragmentCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="smoothstreamingpacketizer", name="smoothBufferMinFragmentCount", hasDefault=true, defaultInt=4)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="smoothBufferMinFragmentCount")
	protected int smoothBufferMinFragmentCount;

	// smoothManifestTargetDuration
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="smoothstreamingpacketizer", name="smoothManifestTargetDuration", hasDefault=true, defaultInt=24000)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="smoothManifestTargetDuration")
	protected int smoothManifestTargetDuration;

	// smoothManifestMinFragmentCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="smoothstreamingpacketizer", name="smoothManifestMinFragmentCount", hasDefault=true, defaultInt=4)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="smoothManifestMinFragmentCount")
	protected int smoothManifestMinFragmentCount;

	// smoothRepeaterTargetDuration
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="smoothstreamingpacketizer", name="smoothRepeaterTargetDuration", hasDefault=true, defaultInt=24000)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="smoothRepeaterTargetDuration")
	protected int smoothRepeaterTargetDuration;

	// smoothRepeaterMinFragmentCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="smoothstreamingpacketizer", name="smoothRepeaterMinFragmentCount", hasDefault=true, defaultInt=4)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="smoothRepeaterMinFragmentCount")
	protected int smoothRepeaterMinFragmentCount;

	// LiveStreamPacketizer.smoothFragmentTargetAudioDuration
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="smoothstreamingpacketizer", name="smoothFragmentTargetAudioDuration", hasDefault=true, defaultInt=2000)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="smoothFragmentTargetAudioDuration")
	protected int smoothFragmentTargetAudioDuration;
	
	/////////////////////////////////
	
	// LiveStreamPacketizer.sanjoseChunkDurationTarget
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="sanjosestreamingpacketizer", name="sanjoseChunkDurationTarget", hasDefault=true, defaultInt=10000)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="sanjoseChunkDurationTarget")
	protected int sanjoseChunkDurationTarget;

	// LiveStreamPacketizer.sanjoseMaxChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="sanjosestreamingpacketizer", name="sanjoseMaxChunkCount", hasDefault=true, defaultInt=10)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="sanjoseMaxChunkCount")
	protected int sanjoseMaxChunkCount;

	// LiveStreamPacketizer.sanjosePlaylistChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="sanjosestreamingpacketizer", name="sanjosePlaylistChunkCount", hasDefault=true, defaultInt=4)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="sanjosePlaylistChunkCount")
	protected int sanjosePlaylistChunkCount;

	// LiveStreamPacketizer.sanjoseRepeaterChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="sanjosestreamingpacketizer", name="sanjoseRepeaterChunkCount", hasDefault=true, defaultInt=4)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="sanjoseRepeaterChunkCount")
	protected int sanjoseRepeaterChunkCount;

	/////////////////////////////////

	// LiveStreamPacketizer.mpegdashChunkDurationTarget
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mpegdashstreamingpacketizer", name="mpegdashChunkDurationTarget", hasDefault=true, defaultInt=10000)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="mpegdashChunkDurationTarget")
	protected int mpegdashChunkDurationTarget;

	// LiveStreamPacketizer.mpegdashMaxChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mpegdashstreamingpacketizer", name="mpegdashMaxChunkCount", hasDefault=true, defaultInt=5)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="mpegdashMaxChunkCount")
	protected int mpegdashMaxChunkCount;

	// LiveStreamPacketizer.mpegdashPlaylistChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mpegdashstreamingpacketizer", name="mpegdashPlaylistChunkCount", hasDefault=true, defaultInt=5)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="mpegdashPlaylistChunkCount")
	protected int mpegdashPlaylistChunkCount;

	// LiveStreamPacketizer.mpegdashRepeaterChunkCount
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="mpegdashstreamingpacketizer", name="mpegdashRepeaterChunkCount", hasDefault=true, defaultInt=5)
	@WMSXMLProperty(root="/Root/Application/LiveStreamPacketizer", name="mpegdashRepeaterChunkCount")
	protected int mpegdashRepeaterChunkCount;
	
	/////////////////////////////////
	
	// TimedText.captionUndefinedLanguageId
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="captionUndefinedLanguageId")
	@WMSXMLProperty(root="/Root/Application/TimedText", name="captionUndefinedLanguageId")
	protected String captionUndefinedLanguageId;

	// TimedText.captionLanguages
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="captionLanguages", hasDefault=true, defaultString="*")
	@WMSXMLProperty(root="/Root/Application/TimedText", name="captionLanguages")
	protected String captionLanguages;

	// TimedText.cea608CaptionConverterColor
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="cea608CaptionConverterColor", hasDefault=true, defaultInt=0)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="cea608CaptionConverterColor")
	protected int cea608CaptionConverterColor;

	// TimedText.maximumCaptionDuration
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="maximumCaptionDuration", hasDefault=true, defaultInt=5000)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="maximumCaptionDuration")
	protected int maximumCaptionDuration;

	// TimedText.cupertinoVODCaptionsUseWebVTT
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="cupertinoVODCaptionsUseWebVTT", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="cupertinoVODCaptionsUseWebVTT")
	protected boolean cupertinoVODCaptionsUseWebVTT;

	// TimedText.debugVODCaptionLanguageSelection
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="debugVODCaptionLanguageSelection", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="debugVODCaptionLanguageSelection")
	protected boolean debugVODCaptionLanguageSelection;

	// TimedText.debugVODCaptionProviderDetermination
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="debugVODCaptionProviderDetermination", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="debugVODCaptionProviderDetermination")
	protected boolean debugVODCaptionProviderDetermination;

	// TimedText.debugVODCaptionFileDetermination
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="debugVODCaptionFileDetermination", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="debugVODCaptionFileDetermination")
	protected boolean debugVODCaptionFileDetermination;

	// TimedText.debugTTMLCaptionParser
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="debugTTMLCaptionParser", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="debugTTMLCaptionParser")
	protected boolean debugTTMLCaptionParser;

	// TimedText.debugTTMLVODCaptionFileDetermination
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="debugTTMLVODCaptionFileDetermination", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="debugTTMLVODCaptionFileDetermination")
	protected boolean debugTTMLVODCaptionFileDetermination;

	// TimedText.debug3GPPCaptionParser
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="debug3GPPCaptionParser", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="debug3GPPCaptionParser")
	protected boolean debug3GPPCaptionParser;

	// TimedText.closedCaptionLiveMaxDisplayTime
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="closedCaptionLiveMaxDisplayTime", hasDefault=true, defaultInt=10000)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="closedCaptionLiveMaxDisplayTime")
	protected int closedCaptionLiveMaxDisplayTime;

	// TimedText.ccIngestCEA608EnableField1
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="ccIngestCEA608EnableField1", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="ccIngestCEA608EnableField1")
	protected boolean ccIngestCEA608EnableField1;

	// TimedText.ccIngestCEA608EnableField2
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="ccIngestCEA608EnableField2", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="ccIngestCEA608EnableField2")
	protected boolean ccIngestCEA608EnableField2;

	// TimedText.ccIngestCEA608LogCaptions
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="ccIngestCEA608LogCaptions", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="ccIngestCEA608LogCaptions")
	protected boolean ccIngestCEA608LogCaptions;

	// TimedText.ccIngestCEA608VerboseLogging
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="ccIngestCEA608VerboseLogging", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="ccIngestCEA608VerboseLogging")
	protected boolean ccIngestCEA608VerboseLogging;

	// TimedText.ccIngestCEA608MaxWarnMessages
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="ccIngestCEA608MaxWarnMessages", hasDefault=true, defaultInt=20)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="ccIngestCEA608MaxWarnMessages")
	protected int ccIngestCEA608MaxWarnMessages;

	// TimedText.cupertinoLiveCaptionsUseWebVTT
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="cupertinoLiveCaptionsUseWebVTT", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/TimedText", name="cupertinoLiveCaptionsUseWebVTT")
	protected boolean cupertinoLiveCaptionsUseWebVTT;

	// TimedText.captionLiveIngestLanguages
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="TimedText", name="captionLiveIngestLanguages")
	@WMSXMLProperty(root="/Root/Application/TimedText", name="captionLiveIngestLanguages")
	protected String captionLiveIngestLanguages;
	
	/////////////////////////////////
	
	// HTTPStreamer.httpOriginMode
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="httpOriginMode", hasDefault=true, defaultString="")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="httpOriginMode")
	protected String httpOriginMode;

	// HTTPStreamer.cupertinoCacheControlPlaylist
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="cupertinoCacheControlPlaylist", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoCacheControlPlaylist")
	protected String cupertinoCacheControlPlaylist;

	// HTTPStreamer.cupertinoCacheControlMediaChunk
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="cupertinoCacheControlMediaChunk", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoCacheControlMediaChunk")
	protected String cupertinoCacheControlMediaChunk;

	// HTTPStreamer.smoothCacheControlPlaylist
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="smoothCacheControlPlaylist", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="smoothCacheControlPlaylist")
	protected String smoothCacheControlPlaylist;

	// smoothCacheControlMediaChunk
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="smoothCacheControlMediaChunk", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="smoothCacheControlMediaChunk")
	protected String smoothCacheControlMediaChunk;

	// smoothCacheControlDataChunk
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="smoothCacheControlDataChunk", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="smoothCacheControlDataChunk")
	protected String smoothCacheControlDataChunk;

	// smoothStreamingEncryptionRandomIV
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="smoothStreamingEncryptionRandomIV", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="smoothStreamingEncryptionRandomIV")
	protected boolean smoothStreamingEncryptionRandomIV;

	// sanjoseCacheControlPlaylist
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="sanjoseCacheControlPlaylist", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="sanjoseCacheControlPlaylist")
	protected String sanjoseCacheControlPlaylist;

	// sanjoseCacheControlMediaChunk
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="sanjoseCacheControlMediaChunk", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="sanjoseCacheControlMediaChunk")
	protected String sanjoseCacheControlMediaChunk;

	// mpegdashCacheControlPlaylist
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="mpegdashCacheControlPlaylist", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="mpegdashCacheControlPlaylist")
	protected String mpegdashCacheControlPlaylist;

	// mpegdashCacheControlMediaChunk
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPCacheOrigin", name="mpegdashCacheControlMediaChunk", hasDefault=true, defaultString="no-cache")
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="mpegdashCacheControlMediaChunk")
	protected String mpegdashCacheControlMediaChunk;
	
	/////////////////////////////////
	
	// RTSP/RTP Properties
	
	// RTP.rtspSessionName
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="RTSPRTPWindowTitle", name="rtspSessionName", hasDefault=true, defaultString="")
	@WMSXMLProperty(root="/Root/Application/RTP", name="rtspSessionName")
	protected String rtspSessionName;
	
	/////////////////////////////////
	
	//// Cupertino Streaming HTTP MPEG2-TS Packetizer Properties ////
	
	// HTTPStreamer.cupertinoExtXVersion
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoExtXVersion", hasDefault=true, defaultInt=3)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoExtXVersion")
	protected int cupertinoExtXVersion;
	
	// HTTPStreamer.cupertinoFloatingPointDurations
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoFloatingPointDurations", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoFloatingPointDurations")
	protected boolean cupertinoFloatingPointDurations;
	
	// HTTPStreamer.cupertinoCodecStringFormatId
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoCodecStringFormatId", hasDefault=true, defaultInt=1)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoCodecStringFormatId")
	protected int cupertinoCodecStringFormatId;

	// HTTPStreamer.cupertinoAutoCreateMultibitratePlaylist
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoAutoCreateMultibitratePlaylist", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoAutoCreateMultibitratePlaylist")
	protected boolean cupertinoAutoCreateMultibitratePlaylist;

	// HTTPStreamer.cupertinoUseCalculatedVideoBitrate
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoUseCalculatedVideoBitrate", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoUseCalculatedVideoBitrate")
	protected boolean cupertinoUseCalculatedVideoBitrate;

	// HTTPStreamer.cupertinoUseCalculatedAudioBitrate
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoUseCalculatedAudioBitrate", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoUseCalculatedAudioBitrate")
	protected boolean cupertinoUseCalculatedAudioBitrate;

	// HTTPStreamer.cupertinoDefaultVideoBitrate
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoDefaultVideoBitrate", hasDefault=true, defaultInt=250000)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoDefaultVideoBitrate")
	protected int cupertinoDefaultVideoBitrate;

	// HTTPStreamer.cupertinoMaxCalculatedVideoBitrate
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoMaxCalculatedVideoBitrate", hasDefault=true, defaultInt=0)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoMaxCalculatedVideoBitrate")
	protected int cupertinoMaxCalculatedVideoBitrate;

	// HTTPStreamer.cupertinoDefaultAudioBitrate
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoDefaultAudioBitrate", hasDefault=true, defaultInt=64000)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoDefaultAudioBitrate")
	protected int cupertinoDefaultAudioBitrate;

	// HTTPStreamer.cupertinoMaxCalculatedAudioBitrate
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoMaxCalculatedAudioBitrate", hasDefault=true, defaultInt=0)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoMaxCalculatedAudioBitrate")
	protected int cupertinoMaxCalculatedAudioBitrate;

	// HTTPStreamer.cupertinoBitrateAdjustmentFactor
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoBitrateAdjustmentFactor", hasDefault=true, defaultInt=110)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoBitrateAdjustmentFactor")
	protected int cupertinoBitrateAdjustmentFactor;

	// HTTPStreamer.cupertinoRelativePlaylistPlaylists
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoRelativePlaylistPlaylists", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoRelativePlaylistPlaylists")
	protected boolean cupertinoRelativePlaylistPlaylists;

	// HTTPStreamer.cupertinoCalculateCodecs
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoCalculateCodecs", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoCalculateCodecs")
	protected boolean cupertinoCalculateCodecs;

	// HTTPStreamer.cupertinoCalculateResolution
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoCalculateResolution", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoCalculateResolution")
	protected boolean cupertinoCalculateResolution;

	/**
	 * This field is bound under the HTTPStreamer root, not the LiveStreamPacketizer root, so it is
	 * a separate XML property from the packetizer's cupertinoEnableDataEvents even though the XML
	 * name is the same. Its advanced-setting name carries a VOD suffix so the two entries stay
	 * distinct. Both default to true.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoEnableDataEventsVOD", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoEnableDataEvents")
	protected boolean cupertinoEnableDataEventsVOD;
	
	/**
	 * This field mirrors cupertinoPacketizeAllStreamsAsTS in the same way as the VOD data-events
	 * field above. It uses the HTTPStreamer root with the unsuffixed XML name and the suffixed
	 * advanced-setting name. The default is false, the same as the packetizer version.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="HTTPStreamersCupertinoSettings", name="cupertinoPacketizeAllStreamsAsTSVOD", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/HTTPStreamer", name="cupertinoPacketizeAllStreamsAsTS")
	protected boolean cupertinoPacketizeAllStreamsAsTSVOD;
	
	/////////////////////////////////////////////
	
	//// RTP De Jitter Buffer ////
	
	// RTP.rtpDePacketizerWrapper
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="RTPJitterBuffer", name="rtpDePacketizerWrapper", hasDefault=true, defaultString="")
	@WMSXMLProperty(root="/Root/Application/RTP", name="rtpDePacketizerWrapper")
	protected String rtpDePacketizerWrapper;

	// RTP.rtpDePacketizerPacketSorterBufferTime
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="RTPJitterBuffer", name="rtpDePacketizerPacketSorterBufferTime", hasDefault=true, defaultInt=500)
	@WMSXMLProperty(root="/Root/Application/RTP", name="rtpDePacketizerPacketSorterBufferTime")
	protected int rtpDePacketizerPacketSorterBufferTime;

	// RTP.rtpDePacketizerPacketSorterFlushTime
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="RTPJitterBuffer", name="rtpDePacketizerPacketSorterFlushTime", hasDefault=true, defaultInt=10)
	@WMSXMLProperty(root="/Root/Application/RTP", name="rtpDePacketizerPacketSorterFlushTime")
	protected int rtpDePacketizerPacketSorterFlushTime;

	// RTP.rtpDePacketizerPacketSorterLogPacketLoss
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="RTPJitterBuffer", name="rtpDePacketizerPacketSorterLogPacketLoss", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/RTP", name="rtpDePacketizerPacketSorterLogPacketLoss")
	protected boolean rtpDePacketizerPacketSorterLogPacketLoss;

	// RTP.mpegtsLogIncompleteVideoFrames
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="RTPJitterBuffer", name="mpegtsLogIncompleteVideoFrames", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/RTP", name="mpegtsLogIncompleteVideoFrames")
	protected boolean logIncompleteMPEGTSVideoFrames;

	// RTP.mpegtsVideoIsAligned
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="RTPJitterBuffer", name="mpegtsVideoIsAligned", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/RTP", name="mpegtsVideoIsAligned")
	protected boolean mpegtsVideoIsAligned;

	// RTP.mpegtsAudioIsAligned
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="RTPJitterBuffer", name="mpegtsAudioIsAligned", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/RTP", name="mpegtsAudioIsAligned")
	protected boolean mpegtsAudioIsAligned;
	
	////// Stream Packet Sorting //////
	
	// Streams.sortPackets
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="Streams", name="sortPackets", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/Streams", name="sortPackets")
	protected boolean sortPackets;

	// Streams.sortBufferSize
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="Streams", name="sortBufferSize", hasDefault=true, defaultInt=250)
	@WMSXMLProperty(root="/Root/Application/Streams", name="sortBufferSize")
	protected int sortBufferSize;

	////// Other Stream Properties //////
	
	// Streams.seekTarget
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="Streams", name="seekTarget", hasDefault=true, defaultString="")
	@WMSXMLProperty(root="/Root/Application/Streams", name="seekTarget")
	protected String seekTarget;

	// Streams.mp4WriterRecordData
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="Streams", name="mp4WriterRecordData", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/Streams", name="mp4WriterRecordData")
	protected boolean mp4WriterRecordData;

	/**
	 * This flag shares the Streams section and root with mp4WriterRecordData, but it defaults to
	 * false where that one defaults to true. A fresh default configuration therefore has one
	 * enabled and the other disabled.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="Streams", name="mp4WriterRecordOnMetaData", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/Streams", name="mp4WriterRecordOnMetaData")
	protected boolean mp4WriterRecordOnMetaData;
	
	////// Stream Monitor Properties //////

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="enable")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/Enable/text()")
	protected boolean streamMonitorEnable;

	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="resetNameGroups")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/ResetNameGroups/text()")
	protected boolean resetNameGroups;

	/**
	 * This int is read from the StreamStartTimeout element's text. It pairs with streamTimeout
	 * below, the same way the video and audio fields form start and running timeout pairs.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="streamStartTimeout")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/StreamStartTimeout/text()")
	protected int streamStartTimeout;

	/**
	 * The running-stream counterpart of streamStartTimeout, bound to the StreamTimeout element's
	 * text.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="streamTimeout")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/StreamTimeout/text()")
	protected int streamTimeout;

	/**
	 * This is the video start timeout, taken from the VideoStartTimeout text node. It forms a pair
	 * with videoTimeout, just as the audio fields further down do.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="videoStartTimeout")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/VideoStartTimeout/text()")
	protected int videoStartTimeout;

	/**
	 * The running video timeout, bound to the VideoTimeout element.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="videoTimeout")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/VideoTimeout/text()")
	protected int videoTimeout;

	/**
	 * This is the audio start timeout from the AudioStartTimeout text node. It completes the start
	 * and running pattern shared with the stream and video fields.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="audioStartTimeout")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/AudioStartTimeout/text()")
	protected int audioStartTimeout;

	/**
	 * The running audio timeout, bound to the AudioTimeout element.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="audioTimeout")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/AudioTimeout/text()")
	protected int audioTimeout;

	/**
	 * This flag opens the video timecode tolerance group, which has one enable flag followed by a
	 * positive bound and a negative bound. The audio and data groups below repeat the same
	 * three-field shape.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="videoTCToleranceEnable")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/VideoTCToleranceEnable/text()")
	protected boolean videoTCToleranceEnable;

	/**
	 * Positive timecode tolerance for video, read from VideoTCPosTolerance. It is kept as a
	 * separate int from the negative bound, so the two can be set independently.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="videoTCPosTolerance")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/VideoTCPosTolerance/text()")
	protected int videoTCPosTolerance;

	/**
	 * Negative timecode tolerance for video, read from VideoTCNegTolerance.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="videoTCNegTolerance")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/VideoTCNegTolerance/text()")
	protected int videoTCNegTolerance;

	/**
	 * This flag enables the audio timecode tolerance group, with the same layout as the video
	 * group above.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="audioTCToleranceEnable")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/AudioTCToleranceEnable/text()")
	protected boolean audioTCToleranceEnable;

	/**
	 * Positive audio timecode tolerance, bound to AudioTCPosTolerance.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="audioTCPosTolerance")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/AudioTCPosTolerance/text()")
	protected int audioTCPosTolerance;

	/**
	 * Negative audio timecode tolerance, bound to AudioTCNegTolerance.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="audioTCNegTolerance")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/AudioTCNegTolerance/text()")
	protected int audioTCNegTolerance;

	/**
	 * This flag enables the data timecode tolerance group, which is the third group with the
	 * enable, positive and negative layout.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="dataTCToleranceEnable")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/DataTCToleranceEnable/text()")
	protected boolean dataTCToleranceEnable;

	/**
	 * Positive data timecode tolerance, bound to DataTCPosTolerance.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="dataTCPosTolerance")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/DataTCPosTolerance/text()")
	protected int dataTCPosTolerance;

	/**
	 * Negative data timecode tolerance, bound to DataTCNegTolerance.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="dataTCNegTolerance")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/DataTCNegTolerance/text()")
	protected int dataTCNegTolerance;

	/**
	 * This flag enables the audio-video sync check. Unlike the timecode groups, it pairs with a
	 * single tolerance value instead of separate positive and negative bounds.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="avSyncToleranceEnable")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/AVSyncToleranceEnable/text()")
	protected boolean avSyncToleranceEnable;

	/**
	 * The one sync tolerance value, read from the AVSyncTolerance element. Note that the XML
	 * element name capitalizes AV.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="avSyncTolerance")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/AVSyncTolerance/text()")
	protected int avSyncTolerance;

	/**
	 * The last stream-monitor field, bound to the DebugLog element's text. Like the other fields
	 * in this block, it has no declared default.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="MediaCasterStreamMonitor", name="debugLog")
	@WMSXMLVariable(xpath="/Root/Application/MediaCaster/StreamValidator/DebugLog/text()")
	protected boolean debugLog;
	
	////// Custom Modules //////

	@JsonProperty("modules")
	@XStreamAlias("Modules")
	@WMSXMLList(xpath="/Root/Application/Modules", keyxpath="/Module/Name", keyName="modulename")
	protected List<Module> modules = new ArrayList<Module>();

	
	/**
	 * The stream-recorder fields from here on are property-backed again, under
	 * /Root/Application/StreamRecorder. Most declare a default, and this debug flag starts at
	 * false.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderDebugEnable", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderDebugEnable")
	protected boolean streamRecorderDebugEnable;

	/**
	 * This flag sits in the same StreamRecorder section and defaults to false.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderUseSimpleFileVersionNaming", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderUseSimpleFileVersionNaming")
	protected boolean streamRecorderUseSimpleFileVersionNaming;

	/**
	 * This flag defaults to true, so a default configuration has recording start on a key frame
	 * unless it is set otherwise.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderStartOnKeyFrame", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderStartOnKeyFrame")
	protected boolean streamRecorderStartOnKeyFrame;

	// StreamRecorder.streamRecorderRecordData
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderRecordData", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderRecordData")
	protected boolean streamRecorderRecordData;

	// StreamRecorder.streamRecorderMoveFirstVideoFrameToZero
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderMoveFirstVideoFrameToZero", hasDefault=true, defaultBoolean=true)
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderMoveFirstVideoFrameToZero")
	protected boolean streamRecorderMoveFirstVideoFrameToZero;

	// StreamRecorder.streamRecorderSplitOnTcDiscontinuity
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderSplitOnTcDiscontinuity", hasDefault=true, defaultBoolean=false)
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderSplitOnTcDiscontinuity")
	protected boolean streamRecorderSplitOnTcDiscontinuity;

	// StreamRecorder.streamRecorderSegmentSize
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderSegmentSize", hasDefault=true, defaultInt=10485760)
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderSegmentSize")
	protected int streamRecorderSegmentSize;

	// StreamRecorder.streamRecorderSegmentDuration
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderSegmentDuration", hasDefault=true, defaultInt=900000)
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderSegmentDuration")
	protected int streamRecorderSegmentDuration;

	// StreamRecorder.streamRecorderSegmentSchedule
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderSegmentSchedule", hasDefault=true, defaultString="0 * * * * *")
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderSegmentSchedule")
	protected String streamRecorderSegmentSchedule;

	// StreamRecorder.streamRecorderOutputPath
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderOutputPath")
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderOutputPath")
	protected String streamRecorderOutputPath;

	// StreamRecorder.streamRecorderOutputFile
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderOutputFile")
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderOutputFile")
	protected String streamRecorderOutputFile;

	// StreamRecorder.streamRecorderSegmentationType
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderSegmentationType", hasDefault=true, defaultString="none")
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderSegmentationType")
	protected String streamRecorderSegmentationType;

	// StreamRecorder.streamRecorderFileFormat
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderFileFormat", hasDefault=true, defaultString="mp4")
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderFileFormat")
	protected String streamRecorderFileFormat;

	// StreamRecorder.streamRecorderVersioningOption
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderVersioningOption", hasDefault=true, defaultString="version")
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderVersioningOption")
	protected String streamRecorderVersioningOption;

	// StreamRecorder.streamRecorderNotifyListener
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderNotifyListener")
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderNotifyListener")
	protected String streamRecorderNotifyListener;

	// StreamRecorder.streamRecorderFileVersionDelegate
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName="StreamRecorder", name="streamRecorderFileVersionDelegate", hasDefault=true, defaultString="com.lanteza.wms.livestreamrecord.model.LiveStreamRecordFileVersionDelegate")
	@WMSXMLProperty(root="/Root/Application/StreamRecorder", name="streamRecorderFileVersionDelegate")
	protected String streamRecorderFileVersionDelegate;

	
	/**
	 * The no-argument constructor only runs the implicit base constructor. Every field keeps its
	 * Java default (false, 0 or null), except modules, which its initializer sets to an empty
	 * list.
	 */
	public ApplicationConfigAdv() {}
	
	/**
	 * Passes the virtual host and application names to the base constructor, which keeps them for
	 * later use by this object.
	 */
	public ApplicationConfigAdv(String vhostName, String appName) {
		super(vhostName, appName);
	}

	/**
	 * Each base-class setup step runs first, and then this class installs its own list of property
	 * paths. The order matters because the fresh list assigned below replaces whatever the field
	 * held before, so this list is the one left in place.
	 */
	@Override
	protected void subConstructor(boolean getDefaults) {
		super.subConstructor(getDefaults);
		
		// A new list is created on each call, so calling this method repeatedly rebuilds the same
		// ten entries instead of adding duplicates to an existing list.
		pathsForUndocumentedProperties = new ArrayList<String>();
		// Each entry comes from a helper that takes an integer computed from a constant
		// expression. Severity.toString takes the number first and a string second, while
		// Utils.valueOf takes them in the reverse order.
		pathsForUndocumentedProperties.add(Severity.toString(58 - -63, ""));
		pathsForUndocumentedProperties.add(Severity.toString(57 * 11, ""));
		// This entry and the other Utils.valueOf entries put the string argument first and the
		// computed integer second, the reverse of the Severity.toString calls around them.
		pathsForUndocumentedProperties.add(Utils.valueOf("", 25 * 57));
		pathsForUndocumentedProperties.add(Severity.toString(35 * 57, ""));
		pathsForUndocumentedProperties.add(Severity.toString(-40 - 43, ""));
		pathsForUndocumentedProperties.add(Utils.valueOf("", 457 / 137));
		pathsForUndocumentedProperties.add(Severity.toString(999 / 196, ""));
		pathsForUndocumentedProperties.add(Utils.valueOf("", 57 * 17));
		pathsForUndocumentedProperties.add(Severity.toString(14 - -24, ""));
		// This is the tenth and last entry, so the finished list always holds exactly ten paths,
		// in the order they are added here.
		pathsForUndocumentedProperties.add(Utils.valueOf("", 82 + 69));
	}
	

	/**
	 * The result is exactly the base class's; this override adds no warning checks of its own.
	 */
	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}

	/**
	 * Validation is handed to the base class unchanged, with the same validator context passed
	 * through. Any advanced-setting check added here would need to combine its result with the
	 * base result.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext cvc)
	{
		return super.isValid(cvc);
	}

	/**
	 * This convenience overload passes an empty subsection. The four-argument version treats an
	 * empty string like null, so the URL is used exactly as getUrl builds it.
	 */
	public static ApplicationConfigAdv getObjectFromREST(String vhostName, String appName, WMSClientSecurity wms) {
		return getObjectFromREST(vhostName, appName, "", wms);
	}
	
	/**
	 * Builds the request URL, optionally extends it, and returns the fetched object cast to this
	 * class. A null or empty subSection leaves the URL unchanged.
	 */
	public static ApplicationConfigAdv getObjectFromREST(String vhostName, String appName, String subSection, WMSClientSecurity wms) {
		// The raw HashMap carries the path parameters. Its keys are strings produced by
		// Severity.toString, and its values are the caller's virtual host and application names.
		HashMap params = new HashMap();
		params.put(Severity.toString(-43 - -51, ""), vhostName);
		params.put(Severity.toString(39 + 9, ""), appName);
		// Passing this class lets getUrl work from this type, whose @WMSConfig annotation carries
		// the REST path template.
		String cmdUrl = getUrl(params, ApplicationConfigAdv.class);
		
		// The subsection is appended directly with no separator added; for example, a built URL U
		// with subsection S becomes US. A separator, if needed, must already be in S.
		if (subSection != null && !subSection.isEmpty())
			cmdUrl += "" + subSection;
		
		// The generic fetch is given the class to read the response into. The cast throws
		// ClassCastException if the returned object is of any other type.
		return (ApplicationConfigAdv)getObjectFromREST(cmdUrl, ApplicationConfigAdv.class, wms);
	}
	
	/**
	 * Decides whether a named section applies, based on queryParam from the base class. With no
	 * query, or with no qualifying token in it, every section applies.
	 */
	@Override
	protected boolean useSection(String section) {
		// This flag records whether any qualifying token has matched so far, and it stays true
		// once set, even if a later token does not match.
		boolean foundVal = false; 
		
		// A null or empty query means no filtering, so every section is accepted.
		if (queryParam == null || queryParam.isEmpty())
			return true;
		
		// Splits the query into the tokens scanned below.
		String[] paramList = queryParam.split("");
		// If the split yields no tokens there is nothing to filter on, so the section is accepted.
		if (paramList.length == 0)
			return true;
		// qsec keeps only the remainder of the last qualifying token. It is used after the loop
		// only to tell whether any non-empty section filter was given.
		String qsec = "";
		for(String curParam : paramList) {
			// Only tokens that start with the prefix returned by Utils.valueOf take part in the
			// filter; all other tokens are ignored.
			if (curParam.startsWith(Utils.valueOf("", 609 / 138))) {
				// The first two characters are dropped and the rest is treated as a section name.
				// A token of fewer than two characters would throw StringIndexOutOfBoundsException
				// here.
				qsec = curParam.substring(2);
				// The comparison ignores case by lowercasing both sides: a remainder of timedtext
				// matches a section of TimedText. section must not be null once a qualifying token
				// is reached.
				if (qsec.toLowerCase().equals(section.toLowerCase()))
					foundVal = true;
			}
		}
		
		// If no qualifying token was seen, or the last one had nothing after its first two
		// characters, qsec is empty and the section is accepted.
		if (qsec.isEmpty())
			return true;
		
		// Otherwise the section applies only if at least one qualifying token named it. For
		// example, with tokens naming Streams and TimedText, the section TimedText gives true and
		// the section RTP gives false.
		return foundVal;
	}

}
