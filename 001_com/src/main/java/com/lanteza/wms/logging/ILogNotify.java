package com.lanteza.wms.logging;

import com.lanteza.wms.stream.IMediaStream;

import org.apache.log4j.Level;

/**
 * Listener that sees every log record with its stream and event fields.
 */
public interface ILogNotify
{
	/**
	 * Called for each record that is written, after its log values are set and before the write.
	 */
	public void onLog(Level level, String message, IMediaStream stream, String event, String category, int status, String duration);
}
