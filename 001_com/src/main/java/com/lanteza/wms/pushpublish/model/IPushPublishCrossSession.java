package com.lanteza.wms.pushpublish.model;

// state a push publisher keeps across its sessions; dropped by the context once no longer valid
public interface IPushPublishCrossSession
{
	public boolean isSessionValid();
}
