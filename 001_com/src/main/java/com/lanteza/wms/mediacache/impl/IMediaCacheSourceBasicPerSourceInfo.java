package com.lanteza.wms.mediacache.impl;

/**
 * What a MediaCacheSourceBasic keeps for each remote host that its items are read from.
 */
public interface IMediaCacheSourceBasicPerSourceInfo
{
	public String getName();

	public void setName(String name);
}
