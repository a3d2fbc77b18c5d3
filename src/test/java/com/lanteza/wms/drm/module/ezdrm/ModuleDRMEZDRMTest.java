package com.lanteza.wms.drm.module.ezdrm;

import static org.junit.Assert.fail;

import org.junit.Test;

public class ModuleDRMEZDRMTest
{
	@Test
	public void theKeyServiceModuleIsRefusedWithoutALicence()
	{
		try
		{
			new ModuleDRMEZDRM();
			fail("DRM module created without a licence");
		}
		catch (Exception refused)
		{
		}
	}
}
