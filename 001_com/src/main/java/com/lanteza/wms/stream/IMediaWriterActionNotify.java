/*
 * Callbacks for a finished file write, and for adding extra FLV metadata through a map.
 */
package com.lanteza.wms.stream;

import java.io.File;
import java.util.Map;

public interface IMediaWriterActionNotify
{
	public void onWriteComplete(IMediaStream stream, File file);
	public void onFLVAddMetadata(IMediaStream stream, Map<String, Object> extraMetadata);
}
