package com.lanteza.wms.mediareader.mp3;

// the type of MediaReaderMP3.nodeData; nothing sets or reads that field
public class MediaReaderMP3NodeData
{
}
