package com.lanteza.wms.drm.module.ezdrm;

public class EZDRMUtils
{
}
