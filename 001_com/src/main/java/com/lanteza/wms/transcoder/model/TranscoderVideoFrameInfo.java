package com.lanteza.wms.transcoder.model;

public class TranscoderVideoFrameInfo
{
}
