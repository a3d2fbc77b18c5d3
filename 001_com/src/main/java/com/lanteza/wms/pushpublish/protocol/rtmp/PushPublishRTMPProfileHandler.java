package com.lanteza.wms.pushpublish.protocol.rtmp;

public abstract class PushPublishRTMPProfileHandler
{
}
