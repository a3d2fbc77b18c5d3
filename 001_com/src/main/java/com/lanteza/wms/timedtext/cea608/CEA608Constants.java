package com.lanteza.wms.timedtext.cea608;

/**
 * Base of the CEA-608 code tables in ClosedCaptionCEA608Utils.
 */
public class CEA608Constants
{
}
