package com.lanteza.wms.transcoder.model;

public class TranscoderLogStatement
{
	// level: 1 debug, 2 info, 3 warn, 4 error, 5 fatal
	public int level = 0;
	/**
	 * contextType -1 and contextIndex 0 are the defaults before they are set.
	 */
	public int contextType = -1;
	public int contextIndex = 0;
	public String statement = null;
}
