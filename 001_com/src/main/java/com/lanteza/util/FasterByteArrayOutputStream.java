/*
 * Collects written bytes as an ordered list of fragments instead of one growing array. Copied
 * writes fill blocks of blockSize bytes, and a new block is added when the current one is full, so
 * earlier bytes are never moved again. A write by reference adds the caller's array as its own
 * fragment. toByteArray, getBuffers and encrypt all walk that same list in order, and size always
 * equals the sum of the fragment lengths.
 */
package com.lanteza.util;

import com.lanteza.wms.request.IRTMPEncrypt;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.ByteBuffer;

/**
 * Gathers written bytes in blocks that are never copied again when the stream grows, and can
 * take arrays by reference instead of copying them.
 */
public class FasterByteArrayOutputStream extends IFasterByteArrayOutputStream implements IFasterByteArrayWriteReference
{
	private static final int DEFAULTBLOCKSIZE = 4096;

	private int blockSize = DEFAULTBLOCKSIZE;
	/**
	 * Owned blocks and referenced caller arrays, in write order; the output is their
	 * concatenation.
	 */
	private List<PacketFragment> fragments = new ArrayList<PacketFragment>();
	/**
	 * The owned block that copied writes go into, or null when the next copied write must start a
	 * new block.
	 */
	private PacketFragment currentBlock = null;
	private int size = 0;

	public FasterByteArrayOutputStream()
	{
	}

	public FasterByteArrayOutputStream(int blockSize)
	{
		// The minimum of 1 keeps newBlock from making an empty array, which would stop the loop in
		// write(byte[], int, int) from making progress.
		this.blockSize = Math.max(1, blockSize);
	}

	@Override
	public void write(int b)
	{
		if (currentBlock == null || currentBlock.getLen() >= currentBlock.getBuffer().length)
			newBlock();
		currentBlock.getBuffer()[currentBlock.getLen()] = (byte)b;
		currentBlock.setLen(currentBlock.getLen() + 1);
		size++;
	}

	@Override
	public void write(byte[] buffer, int offset, int len)
	{
		while (len > 0)
		{
			if (currentBlock == null || currentBlock.getLen() >= currentBlock.getBuffer().length)
				newBlock();
			// Copy only what fits in the current block; for example, with 4096-byte blocks, 4000
			// used and 200 to write, 96 bytes go here and the other 104 go into a new block on the
			// next pass.
			int n = Math.min(len, currentBlock.getBuffer().length - currentBlock.getLen());
			System.arraycopy(buffer, offset, currentBlock.getBuffer(), currentBlock.getLen(), n);
			currentBlock.setLen(currentBlock.getLen() + n);
			offset += n;
			len -= n;
			size += n;
		}
	}

	public void write(byte[] buffer, int offset, int len, boolean reference)
	{
		if (!reference)
		{
			write(buffer, offset, len);
			return;
		}
		// A zero-length reference adds no fragment, so every referenced fragment has at least one
		// byte.
		if (len <= 0)
			return;
		fragments.add(new PacketFragment(buffer, offset, len));
		// Dropping currentBlock makes the next copied write start a fresh block after this
		// fragment, so byte order is kept and bytes are never written into the caller's array.
		currentBlock = null;
		size += len;
	}

	private void newBlock()
	{
		currentBlock = new PacketFragment(new byte[blockSize], 0, 0);
		fragments.add(currentBlock);
	}

	@Override
	public int size()
	{
		return size;
	}

	@Override
	public void reset()
	{
		fragments.clear();
		currentBlock = null;
		size = 0;
	}

	@Override
	public byte[] toByteArray()
	{
		byte[] ret = new byte[size];
		int pos = 0;
		for (PacketFragment fragment : fragments)
		{
			System.arraycopy(fragment.getBuffer(), fragment.getOffset(), ret, pos, fragment.getLen());
			pos += fragment.getLen();
		}
		return ret;
	}

	@Override
	public ByteBuffer toByteBuffer()
	{
		return ByteBuffer.wrap(toByteArray());
	}

	@Override
	public List<ByteBuffer> getBuffers()
	{
		List<ByteBuffer> ret = new ArrayList<ByteBuffer>(fragments.size());
		for (PacketFragment fragment : fragments)
		{
			if (fragment.getLen() > 0)
				ret.add(ByteBuffer.wrap(fragment.getBuffer(), fragment.getOffset(), fragment.getLen()));
		}
		return ret;
	}

	@Override
	public void encrypt(IRTMPEncrypt encrypt, boolean skipFirstByte)
	{
		// The number of leading bytes still to leave plain; for example, a first fragment of 10
		// bytes with skipFirstByte is encrypted from offset+1 for 9 bytes.
		int skip = skipFirstByte ? 1 : 0;
		for (PacketFragment fragment : fragments)
		{
			int n = Math.min(skip, fragment.getLen());
			skip -= n;
			if (fragment.getLen() > n)
				encrypt.encrypt(fragment.getBuffer(), fragment.getOffset() + n, fragment.getLen() - n);
		}
	}
}
