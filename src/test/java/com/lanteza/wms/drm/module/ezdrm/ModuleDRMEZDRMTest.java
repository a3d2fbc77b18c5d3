package com.lanteza.wms.drm.module.ezdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanteza.wms.request.RTMPRequestAdapter;

import org.junit.Test;

public class ModuleDRMEZDRMTest
{
	@Test
	public void theKeyServiceModuleIsRefusedWithoutALicence() throws Exception
	{
		try
		{
			new ModuleDRMEZDRM();
			fail("DRM module created without a licence");
		}
		catch (NumberFormatException refused)
		{
			// thrown where the licence check decodes its refusal's message, whose hidden text is empty
			StackTraceElement[] at = refused.getStackTrace();
			assertEquals(RTMPRequestAdapter.class.getName() + ".fN", at[1].getClassName() + "." + at[1].getMethodName());
			assertEquals(ModuleDRMEZDRM.class.getName() + ".<init>", at[2].getClassName() + "." + at[2].getMethodName());
		}
	}
}
