package com.lanteza.wms.transcoder.vod;

public class TranscoderVODDestination
{
}
