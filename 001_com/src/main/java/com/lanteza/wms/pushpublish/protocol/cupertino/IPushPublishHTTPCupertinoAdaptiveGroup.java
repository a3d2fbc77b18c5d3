package com.lanteza.wms.pushpublish.protocol.cupertino;

public interface IPushPublishHTTPCupertinoAdaptiveGroup
{
}
