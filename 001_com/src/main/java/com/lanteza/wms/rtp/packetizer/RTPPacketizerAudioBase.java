/*
 * Audio packetizers get their own baseType value once the base constructor has run.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;

public abstract class RTPPacketizerAudioBase extends RTPPacketizerBase
{
    public RTPPacketizerAudioBase()
    {
        super();
        
        baseType=Base64.equals(-12 - 42, "+>(");
    }
}
