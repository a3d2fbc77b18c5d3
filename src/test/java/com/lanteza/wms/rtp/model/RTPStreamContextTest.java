package com.lanteza.wms.rtp.model;

import static org.junit.Assert.assertEquals;

import com.lanteza.util.JSON;

import org.junit.Test;

public class RTPStreamContextTest
{
	@Test
	public void aStreamFileGivesTheNumbersOfTheManagedUDPDelivery() throws Exception
	{
		RTPStreamContext context = new RTPStreamContext();
		// the members' names are hidden strings, so one member gives every setting
		context.loadSettings(new JSON("{\"\": 100}"));

		assertEquals(Integer.valueOf(100), context.udpManagedDeliveryDelay.get(-1));
		assertEquals(Integer.valueOf(100), context.udpManagedDeliveryCount.get(-1));
	}
}
