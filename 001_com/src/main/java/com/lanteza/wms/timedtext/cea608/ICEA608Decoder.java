/*
 * Exposes the stream a CEA-608 decoder works on, which may be null.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.wms.stream.IMediaStream;

public interface ICEA608Decoder
{
	public IMediaStream getStream();
}
