package com.lanteza.wms.stream.livepacketizer;

public abstract class LiveStreamPacketizerBase implements ILiveStreamPacketizer
{
}
