package com.lanteza.wms.dvr;

/**
 * The UTC times of the video, audio and data tracks of one chunk.
 */
public class DvrRelatedTimecodes
{
	public long v = -1;
	public long a = -1;
	public long d = -1;

	/**
	 * All three are set together, so the -1 defaults never stay.
	 */
	public DvrRelatedTimecodes(long v, long a, long d)
	{
		this.v = v;
		this.a = a;
		this.d = d;
	}
}
