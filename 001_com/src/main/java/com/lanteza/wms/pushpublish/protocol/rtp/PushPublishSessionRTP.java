/*
 * A push publish session whose protocol type is fixed at 2.
 */
package com.lanteza.wms.pushpublish.protocol.rtp;

import com.lanteza.wms.pushpublish.model.PushPublishSessionBase;

public class PushPublishSessionRTP extends PushPublishSessionBase
{
	public PushPublishSessionRTP()
	{
		super(2);
	}
}
