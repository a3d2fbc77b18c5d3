package com.lanteza.wms.httpstreamer.model;

/**
 * A media sample read from a file and held until it is encrypted: where it was read from,
 * the NAL unit length size of its data, and the bytes themselves.
 **/
public class HTTPCryptoHolder
{
	public long fileLoc = -1L;
	public int nalLength = 4;
	public byte[] sample = null;
	public int sampleOffset = 0;
	public int sampleSize = 0;

	/**
	 * The constructor sets every field, so the defaults above never show; the sample array is
	 * held, not copied, and only sampleSize bytes from sampleOffset belong to the sample.
	 */
	public HTTPCryptoHolder(long fileLoc, int nalLength, byte[] sample, int sampleOffset, int sampleSize)
	{
		this.fileLoc = fileLoc;
		this.nalLength = nalLength;
		this.sample = sample;
		this.sampleOffset = sampleOffset;
		this.sampleSize = sampleSize;
	}
}
