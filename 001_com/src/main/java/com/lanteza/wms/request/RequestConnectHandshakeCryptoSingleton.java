/*
 * Keeps a stack of spare RequestConnectHandshakeCrypto objects under the list's own lock.
 * getCrypto pops the most recently released one or builds a new one, releaseCrypto pushes one
 * back, and init drops all spares.
 */
package com.lanteza.wms.request;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class RequestConnectHandshakeCryptoSingleton
{
	private static List<RequestConnectHandshakeCrypto> pool = new ArrayList<RequestConnectHandshakeCrypto>();

	/**
	 * Empties the pool, so crypto objects made from now on use the current handshake keys.
	 */
	public static void init()
	{
		synchronized (pool)
		{
			pool.clear();
		}
	}

	public static RequestConnectHandshakeCrypto getCrypto()
	{
		synchronized (pool)
		{
			if (pool.size() > 0)
				return pool.remove(pool.size() - 1);
		}
		// Built outside the lock; if the constructor throws, the error is logged and null is
		// returned, so callers must check.
		try
		{
			return new RequestConnectHandshakeCrypto();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RequestConnectHandshakeCryptoSingleton.class).error("RequestConnectHandshakeCryptoSingleton.getCrypto: ", e);
		}
		return null;
	}

	public static void releaseCrypto(RequestConnectHandshakeCrypto crypto)
	{
		synchronized (pool)
		{
			pool.add(crypto);
		}
	}
}
