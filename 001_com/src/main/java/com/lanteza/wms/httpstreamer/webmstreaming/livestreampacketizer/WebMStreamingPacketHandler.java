package com.lanteza.wms.httpstreamer.webmstreaming.livestreampacketizer;

/**
 * Handles the packets of a live stream packaged as WebM. WebMUtils logs its header-building
 * failures under this class.
 **/
public class WebMStreamingPacketHandler
{
}
