package com.lanteza.wms.pushpublish.protocol.rtp;

public class PushPublishSessionRTP
{
}
