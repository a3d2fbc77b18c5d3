/*
 * Marker interface with no methods, so implementing it requires nothing.
 */
package com.lanteza.wms.stream;

public interface IMediaListProvider
{
}
