package com.lanteza.wms.drm.cenc;

public class CencInfo
{
}
