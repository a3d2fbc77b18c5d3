/*
 * Contract for an MPEG-DASH index over one or more streams. init receives the application context,
 * session, stream identity, file extension, play window, caption request and a vodNGRP string;
 * indexFile builds the index for a named stream; and getChunk returns a segment for a chunk id.
 * The remaining methods report stream names, bitrates as numbers and as strings, and per-stream
 * manifests. They also give getter and setter access to the play window, caption request and
 * vodNGRP value.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.MPEGDashChunkId;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashProfileManifest;
import com.lanteza.wms.timedtext.model.TimedTextRequest;

import java.util.List;

public interface IHTTPStreamerMPEGDashIndex
{
    /**
     * The play window and caption values passed here can be changed later through the setter pairs
     * declared further down.
     */
    public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String streamName, String streamId, String fileExt, long playStart, long playDuration, long playSeek, TimedTextRequest timedTextRequest, String vodNGRP);
    
    public boolean indexFile(IHTTPStreamerSession httpSession, String streamName);
    
	public void close();
	public void open();
	
	public MPEGDashDashChunk getChunk(MPEGDashChunkId chunkId);
	
	public IHTTPStreamerApplicationContext getApplicationContext();
	public IHTTPStreamerSession getHttpStreamerSession();
	public int getNumStreams();
	public String getStreamName();
	public List<String> getStreamNames();
	public List<String> getStreamNamesRaw();
	public List<Long> getBitratesLongs();
	public List<String> getBitratesStrings();
	public List<String> getBitratesAudio();
	public List<String> getBitratesVideo();
    public MPEGDashProfileManifest getManifest(int streamIndex, int httpSession);
    public String bitrateStrToStreamName(String bitrateStr);
    public String bitrateAudioStrToStreamName(String bitrateStr);
    public String bitrateVideoStrToStreamName(String bitrateStr);
    
    public long getPlayStart();
    public void setPlayStart(long playStart);
    public long getPlayDuration();
    public void setPlayDuration(long playDuration);
    public long getPlaySeek();
    public void setPlaySeek(long playSeek);
    public TimedTextRequest getCaptionRequest();
    public void setCaptionRequest(TimedTextRequest captionRequest);
    public String getVODTranscodeNGRP();
    public void setVODTranscodeNGRP(String vodNGRP);
	public boolean isReloadMediaList();
	
	public WMSProperties getProperties();
}
