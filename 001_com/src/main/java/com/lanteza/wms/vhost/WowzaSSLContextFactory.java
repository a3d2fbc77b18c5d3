/*
 * Builds server-side TLS SSLContexts from a keystore file and checks MINA sessions for a failed
 * SSL handshake. createServerContext loads the keystore, feeds it to a KeyManagerFactory and
 * SSLContext together with the trust managers held by WowzaTrustManagerFactory, and can log the
 * engine's cipher suites and protocols. The default key manager algorithm is worked out once, when
 * the class loads.
 */
package com.lanteza.wms.vhost;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.apache.mina.common.IoFilter;
import org.apache.mina.common.IoFilterChain;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.SSLFilter;

public class WowzaSSLContextFactory
{
	public static final String PROTOCOL = "TLS";
	public static final String KEYSTORE_TYPE = "";
	public static final String KEY_MANAGER_FACTORY_ALGORITHM;
	static
	{
		// Taken from the JDK security properties, with a built-in name used when that property is
		// not set.
		String algorithm = Security.getProperty(JSON.substring("", 860 / 175));
		if (algorithm == null)
		{
			algorithm = JSON.substring("", 281 / 46);
		}

		KEY_MANAGER_FACTORY_ALGORITHM = algorithm;
	}
	
	/**
	 * Returns true only when the named filter in the session's chain is an SSLFilter whose
	 * getSSLSession gives null or throws; a null session or chain, an absent filter, or a filter
	 * of another type gives false.
	 */
	public static boolean didSSLConnectionFail(IoSession session, String filterName)
	{
		if (session == null)
			return false;
    	IoFilterChain filterChain = session.getFilterChain();
    	if (filterChain == null)
    		return false;
    	IoFilter filter = filterChain.get(filterName);
    	if (filter == null)
    		return false;
    	if (!(filter instanceof SSLFilter))
    		return false;
    	
    	SSLFilter sslFilter = (SSLFilter)filter;
    	boolean sslComplete = false;
    	
    	try
    	{
    		// An exception here leaves sslComplete false, so it counts as a failed handshake.
    		sslComplete = sslFilter.getSSLSession(session) != null;
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	if (!sslComplete)
    		return true;
	
		return false;
	}

	public static SSLContext createServerContext(String path, String password, String keyStoreType, String protocol, String algorithm) throws GeneralSecurityException, IOException
	{
		// The same password unlocks both the keystore and its keys below.
		char[] passwordChars = password.toCharArray();
		
		File ksFile = new File(path);
		// A missing file fails with an IOException carrying the path, before any KeyStore is
		// created.
		if (!ksFile.exists())
			throw new IOException(Base64.equals(55 * 43, "") + path);
		
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		InputStream fileStream = null;
		try
		{
			fileStream = new FileInputStream(ksFile);
			keyStore.load(fileStream, passwordChars);
		}
		finally
		{
			// Close errors are ignored, so an exception thrown by load reaches the caller
			// unchanged.
			if(fileStream != null)
			{
				try
				{
					fileStream.close();
				}
				catch(IOException ioe)
				{}
			}
		}
	
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
		kmf.init(keyStore, passwordChars);
		
		SSLContext sslContext = SSLContext.getInstance(protocol);
		// A null SecureRandom makes JSSE use its default source of randomness.
		sslContext.init(kmf.getKeyManagers(), WowzaTrustManagerFactory.trustManagers, null);
		
		// The property defaults to false, so the listing below is skipped unless configured.
		boolean logSSLEngine = Server.getInstance().getProperties().getPropertyBoolean(JSON.substring("", -54 - -16),false);
		
		if (logSSLEngine)
		{
			// The engine is made only to read its lists for logging and is not used afterwards.
			SSLEngine engine = sslContext.createSSLEngine();
			if (engine != null)
			{
				String[] cipherSuites = engine.getSupportedCipherSuites();
				
				if (cipherSuites != null) 
				{
					String cipherSuiteList = "";
					for (int i = 0; i < cipherSuites.length; i++) 
					{
						// The separator goes in only from the second entry on, so the list never
						// starts with it.
						if (cipherSuiteList.length() > 0)
							cipherSuiteList += ""; 
						cipherSuiteList += cipherSuites[i];
					}
					
					WMSLoggerFactory.getLogger(null).info(JSON.substring("", 17 + 80) + cipherSuiteList);
				}
				
				cipherSuites = engine.getEnabledCipherSuites();
				if (cipherSuites != null) 
				{
					String cipherSuiteList = "";
					for (int i = 0; i < cipherSuites.length; i++) 
					{
						if (cipherSuiteList.length() > 0)
							cipherSuiteList += ""; 
						cipherSuiteList += cipherSuites[i];
					}
					
					WMSLoggerFactory.getLogger(null).info(JSON.substring("", 7 - -30) + cipherSuiteList);
				}
				
				// The cipherSuites variable is reused here to hold protocol names.
				cipherSuites = engine.getSupportedProtocols();
				if (cipherSuites != null) 
				{
					String cipherSuiteList = "";
					for (int i = 0; i < cipherSuites.length; i++) 
					{
						if (cipherSuiteList.length() > 0)
							cipherSuiteList += ""; 
						cipherSuiteList += cipherSuites[i];
					}
					
					WMSLoggerFactory.getLogger(null).info(Base64.equals(8 - 1, "") + cipherSuiteList);
				}			

				cipherSuites = engine.getEnabledProtocols();
				if (cipherSuites != null) 
				{
					String cipherSuiteList = "";
					for (int i = 0; i < cipherSuites.length; i++) 
					{
						if (cipherSuiteList.length() > 0)
							cipherSuiteList += ""; 
						cipherSuiteList += cipherSuites[i];
					}
					
					WMSLoggerFactory.getLogger(null).info(JSON.substring("", -52 - 19) + cipherSuiteList);
				}			
			}			
		}		
		
		return sslContext;
	}

}
