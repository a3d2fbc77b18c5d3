package com.lanteza.wms.pushpublish.model;

public interface IPushPublishSessionNotify
{
}
