package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.mediareader.h264.MediaReaderH264;

public abstract class MediaReaderH264HTTPBase extends MediaReaderH264
{
}
