package com.lanteza.wms.pushpublish.protocol.rtmp;

public interface IPushPublishRTMPNotify
{
}
