/*
 * Holds the fields decoded from one H.263 picture header, zero until set.
 */
package com.lanteza.wms.media.h263;

public class H263Frame
{
	public int temporalReference = 0;
	public int sourceFormat = 0;
	public int width = 0;
	public int height = 0;
	public int pictureCodingType = 0;
	public int frameType = 2;
}
