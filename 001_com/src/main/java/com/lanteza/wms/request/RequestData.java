/*
 * Bundles a buffer, its count of valid bytes, an int bc and a response list, all set only in the
 * constructor; only the buffer and byte count can be read back.
 */
package com.lanteza.wms.request;

import java.util.List;

import org.apache.mina.common.ByteBuffer;

/**
 * Bytes read from a client, queued for its worker.
 */
public class RequestData
{
	private ByteBuffer buffer = null;
	private int bufferBytes = 0;
	private int bc = 0;
	private List responses = null;

	public RequestData(ByteBuffer buffer, int bufferBytes, int bc, List responses)
	{
		this.buffer = buffer;
		this.bufferBytes = bufferBytes;
		this.bc = bc;
		this.responses = responses;
	}

	public ByteBuffer getBuffer()
	{
		return buffer;
	}

	public int getBufferBytes()
	{
		return bufferBytes;
	}
}
