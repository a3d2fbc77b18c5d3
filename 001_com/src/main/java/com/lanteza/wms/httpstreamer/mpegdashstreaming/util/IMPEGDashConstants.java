package com.lanteza.wms.httpstreamer.mpegdashstreaming.util;

public interface IMPEGDashConstants
{
}
