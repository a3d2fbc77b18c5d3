/*
 * Checks that initProvider registers the Bouncy Castle provider again after it is removed from the
 * JCA list, with the initProvider flag set to true first.
 */
package com.lanteza.wms.drm.cenc;

import static org.junit.Assert.assertNotNull;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class CencEncryptorAESCTRTest
{
	@Test
	public void initProviderRegistersTheBouncyCastleProvider()
	{
		Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
		CencEncryptorAESCTR.initProvider = true;

		CencEncryptorAESCTR.initProvider();

		assertNotNull(Security.getProvider(BouncyCastleProvider.PROVIDER_NAME));
	}
}
