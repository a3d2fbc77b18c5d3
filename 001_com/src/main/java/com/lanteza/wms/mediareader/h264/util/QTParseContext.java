package com.lanteza.wms.mediareader.h264.util;

import com.lanteza.io.IRandomAccessReader;

public class QTParseContext
{
	private int clientId = -1;
	private int trackIndex = 0;
	private int indexBufferSize = 0;
	private IRandomAccessReader indexFilePtr = null;
	private int indexRefCount = 0;
	private boolean parseAudioTrack = true;
	private boolean parseVideoTrack = true;
	/**
	 * Reused by each atom read, and replaced only when a larger one is needed.
	 */
	private byte[] atomBuffer = null;

	public int getClientId()
	{
		return clientId;
	}

	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public int getAndIncTrackIndex()
	{
		// Returns the value before incrementing, so the first track gets 0.
		return trackIndex++;
	}

	// a buffer of at least size bytes, shared by the atoms that are read one after the other
	public byte[] getAtomBuffer(int size)
	{
		// Any earlier contents remain, so callers must not rely on its bytes or its exact length.
		if (atomBuffer == null || atomBuffer.length < size)
			atomBuffer = new byte[size];
		return atomBuffer;
	}

	public int getIndexBufferSize()
	{
		return indexBufferSize;
	}

	public void setIndexBufferSize(int indexBufferSize)
	{
		this.indexBufferSize = indexBufferSize;
	}

	// the reader that sample tables too large for memory are read from later
	public IRandomAccessReader getIndexFilePtr()
	{
		return indexFilePtr;
	}

	public void setIndexFilePtr(IRandomAccessReader indexFilePtr)
	{
		this.indexFilePtr = indexFilePtr;
	}

	// how many tables still read from the index reader
	public int getIndexRefCount()
	{
		return indexRefCount;
	}

	public void incIndexRefCount()
	{
		// Only ever counts up.
		indexRefCount++;
	}

	public boolean isParseAudioTrack()
	{
		return parseAudioTrack;
	}

	public void setParseAudioTrack(boolean parseAudioTrack)
	{
		this.parseAudioTrack = parseAudioTrack;
	}

	public boolean isParseVideoTrack()
	{
		return parseVideoTrack;
	}

	public void setParseVideoTrack(boolean parseVideoTrack)
	{
		this.parseVideoTrack = parseVideoTrack;
	}
}
