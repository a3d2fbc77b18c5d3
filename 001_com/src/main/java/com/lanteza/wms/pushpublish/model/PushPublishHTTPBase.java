package com.lanteza.wms.pushpublish.model;

public abstract class PushPublishHTTPBase extends PushPublishBase
{
}
