/*
 * Checks that creating the EZDRM module without a licence fails with the NumberFormatException
 * raised by its licence check.
 */
package com.lanteza.wms.drm.module.ezdrm;

import static org.junit.Assert.fail;

import com.lanteza.wms.request.LicenceRefusal;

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
			// Confirms the exception came from the licence check of this class, not from other
			// code.
			LicenceRefusal.assertThrownByTheLicenceCheckOf(ModuleDRMEZDRM.class, refused);
		}
	}
}
