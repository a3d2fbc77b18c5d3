package com.lanteza.wms.stream.livetranscoder;

public abstract class LiveStreamTranscoderBase implements ILiveStreamTranscoder
{
}
