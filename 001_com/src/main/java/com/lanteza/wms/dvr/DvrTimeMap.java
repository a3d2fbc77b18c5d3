package com.lanteza.wms.dvr;

public class DvrTimeMap extends DvrChannelManifest implements IDvrTimeMap
{
	public DvrTimeMap()
	{
		super(998, false, 10, 0);
	}
}
