/*
 * Mutable holder for a long, so a callee can hand a value back through its argument.
 */
package com.lanteza.wms.transcoder.model;

public class TranscoderLongByReference
{
	public long value = 0;
}
