/*
 * Contract of a packetizer bound to one stream name. It is initialized with its definition, driven
 * through startStream, resetStream and handlePacket while the stream runs, and ended with
 * shutdown. LiveStreamPacketizerBase implements its timeout, id, property and start stream parts.
 */
package com.lanteza.wms.stream.livepacketizer;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaStream;

public interface ILiveStreamPacketizer
{
	public void init(String streamName, String packetizerName, IApplicationInstance appInstance, LiveStreamPacketizerItem liveStreamPacketizerItem);
	public IMediaStream getAndSetStartStream(IMediaStream stream);
	public void startStream(IMediaStream stream);
	public void resetStream(IMediaStream stream);
	public void handlePacket(IMediaStream stream, AMFPacket packet);
	public void shutdown();
	public boolean isActive();
	public void touch(long now);
	public int getLiveStreamPacketizerId();
	public void setLiveStreamPacketizerId(int id);
	public WMSProperties getProperties();
	public long getRepeaterLastSeqence();
	public void setRepeaterEdge(boolean isRepeaterEdge);
	public String getContextStr();
}
