/*
 * Supplies a getNALUnitLen of 0 for video configs that don't override it, such as
 * MPEG2CodecConfigInfo.
 */
package com.lanteza.wms.media.model;

public abstract class CodecConfigInfoVideoBase implements ICodecConfigInfoVideo
{
	@Override
	public int getNALUnitLen()
	{
		return 0;
	}
}
