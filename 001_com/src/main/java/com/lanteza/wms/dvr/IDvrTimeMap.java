package com.lanteza.wms.dvr;

public interface IDvrTimeMap extends IDvrChannelManifest
{
}
