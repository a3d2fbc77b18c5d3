/*
 * Builds the platform's default trust managers once, when the class loads. A null key store makes
 * the factory use the default trust store. On any failure the error is logged and the field is
 * null.
 */
package com.lanteza.wms.vhost;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class WowzaTrustManagerFactory
{
	public static final TrustManager[] trustManagers = createTrustManagers();

	private static final TrustManager[] createTrustManagers()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore)null);
			return factory.getTrustManagers();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(WowzaTrustManagerFactory.class).error("WowzaTrustManagerFactory.createTrustManagers: ", e);
			return null;
		}
	}
}
