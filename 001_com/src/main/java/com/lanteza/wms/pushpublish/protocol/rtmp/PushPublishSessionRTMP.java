/*
 * A push publish session whose protocol type is fixed at 1.
 */
package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.wms.pushpublish.model.PushPublishSessionBase;

public class PushPublishSessionRTMP extends PushPublishSessionBase
{
	public PushPublishSessionRTMP()
	{
		super(1);
	}
}
