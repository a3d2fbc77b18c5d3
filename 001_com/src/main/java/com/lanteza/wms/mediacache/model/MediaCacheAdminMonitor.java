package com.lanteza.wms.mediacache.model;

/**
 * The name under which the media cache's management objects log.
 */
public class MediaCacheAdminMonitor
{
}
