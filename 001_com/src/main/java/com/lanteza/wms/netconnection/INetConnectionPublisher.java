package com.lanteza.wms.netconnection;

import java.io.OutputStream;

/**
 * Feeds outgoing media for a net connection straight into its stream.
 */
public interface INetConnectionPublisher
{
	/**
	 * Writes the media that is due and returns the count of bytes written.
	 */
	public int play(INetConnection netConnection, OutputStream out, long[] bytesRead);
}
