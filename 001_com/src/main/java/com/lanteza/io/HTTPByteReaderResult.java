package com.lanteza.io;

/**
 * The answer to one HTTP request: the received bytes (header, then content), the length of each
 * part, and the status code.
 */
public class HTTPByteReaderResult
{
	public byte[] buffer = null;
	public long contentLength = 0;
	public long headerLength = 0;
	/**
	 * Stays 500 until a response sets its own status.
	 */
	public int status = 500;
}
