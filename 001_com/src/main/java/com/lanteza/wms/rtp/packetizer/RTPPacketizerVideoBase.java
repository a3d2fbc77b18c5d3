/*
 * Video packetizer base that only sets the inherited baseType from a fixed string.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;

public abstract class RTPPacketizerVideoBase extends RTPPacketizerBase
{
	public RTPPacketizerVideoBase()
	{
		super();
		baseType = Base64.equals(71 + 49, ".0>");
	}
}
