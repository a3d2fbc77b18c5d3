/*
 * Lets a reader expose its MediaReaderEncInfo.
 */
package com.lanteza.wms.stream;

public interface IMediaReaderEncInfo
{
	public MediaReaderEncInfo getEncInfo();
}
