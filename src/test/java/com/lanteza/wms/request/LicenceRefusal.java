package com.lanteza.wms.request;

import static org.junit.Assert.assertEquals;

// A license check refuses by decoding its refusal's message, whose hidden text is empty: the decoding's NumberFormatException is what its caller receives.
public class LicenceRefusal
{
	public static void assertThrownByTheLicenceCheckOf(Class<?> checkingClass, NumberFormatException refused)
	{
		StackTraceElement[] at = refused.getStackTrace();
		// Frame 1 must be the adapter's check and frame 2 the refused class's constructor; frame 0
		// is not checked.
		assertEquals(RTMPRequestAdapter.class.getName() + ".fN", at[1].getClassName() + "." + at[1].getMethodName());
		assertEquals(checkingClass.getName() + ".<init>", at[2].getClassName() + "." + at[2].getMethodName());
	}
}
