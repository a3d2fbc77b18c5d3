/*
 * Empty interface declaring no methods, usable only as a marker type.
 */
package com.lanteza.wms.stream.file;

public interface PlaylistParser
{
}
