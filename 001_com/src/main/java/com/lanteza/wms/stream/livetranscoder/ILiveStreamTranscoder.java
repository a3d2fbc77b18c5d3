/*
 * Contract of a transcoder for one source stream, created by LiveStreamTranscoderFactory, which
 * sets the transcoder type before init. After init it receives the stream's packets and metadata
 * and is reset, closed or shut down per stream. LiveStreamTranscoderBase provides init and the
 * stream name, application and property getters.
 */
package com.lanteza.wms.stream.livetranscoder;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.stream.IMediaStream;

public interface ILiveStreamTranscoder
{
	public void init(String streamName, IMediaStream stream, String sessionName, IApplicationInstance appInstance, LiveStreamTranscoderItem transcoderItem);
	public void setTranscoderType(int transcoderType);
	public boolean isTemplateLoaded();
	public LicenseHolder getLicenseHolder();
	public WMSProperties getProperties();
	public IApplicationInstance getAppInstance();
	public String getStreamName();
	public String getContextStr();
	public void handlePacket(IMediaStream stream, AMFPacket packet);
	public void handleOnMetadata(IMediaStream stream, AMFPacket packet, long timecode, boolean writeTimecodes);
	public void resetStream(IMediaStream stream);
	public void close(IMediaStream stream);
	public void shutdown(IMediaStream stream);
}
