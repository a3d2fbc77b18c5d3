// Stands in for org.apache.mina.transport.socket.nio.FastMinaMessage of the server's own MINA build, which MINA 1.1.7 lacks: several buffers sent as one message.
package org.apache.mina.transport.socket.nio;

import java.util.List;

import org.apache.mina.common.ByteBuffer;

/**
 * A message made of several buffers that are sent one after the other, without being copied into
 * one, and their total size.
 */
public class FastMinaMessage
{
	private final List<ByteBuffer> buffers;
	private final int size;

	public FastMinaMessage(List<ByteBuffer> buffers, int size)
	{
		this.buffers = buffers;
		this.size = size;
	}

	public List<ByteBuffer> getBuffers()
	{
		return buffers;
	}

	public int getSize()
	{
		return size;
	}
}
