/*
 * Opens outgoing RTMP socket connections for a virtual host using Apache MINA. Connectors are
 * built on first use and cached per key: one key for plain connections and one per secure
 * configuration. Each connector uses the host's processor count, thread pool and socket settings,
 * gets a client-mode SSL filter when secure, and gets an RTMP codec filter. connect picks or
 * builds the connector, converts the timeout, optionally binds a local address, and blocks until
 * the attempt ends, returning the session or null.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpServerProtocolCodecFactory;
import com.lanteza.wms.vhost.HostPortSSLConfig;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.WowzaSSLContextFactory;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.RuntimeIOException;
import org.apache.mina.filter.SSLFilter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

public class NetConnectionConnection
{
	public static final String SSLFILTER_NAME = "";
	private VHost vhost = null;
	/**
	 * Guards every read and write of connections.
	 */
	private Object lock = new Object();
	private Map<String, InternalConnection> connections = new HashMap<String, InternalConnection>();
	
	public NetConnectionConnection(VHost vhost)
	{
		this.vhost = vhost;
	}
	
	/**
	 * Pairs a connector with the config used for every connect that shares its key.
	 */
	class InternalConnection
	{
		private SocketConnector connector = null;
		private SocketConnectorConfig connectorConfig = null;
	}

	/**
	 * Plain and secure keys differ. A secure key also includes the SSL config's unique id when one
	 * is given, so secure configurations with different ids get separate connectors.
	 */
	private final InternalConnection getInternalConnection(boolean isSecure, HostPortSSLConfig sslConfig)
	{
 		String key = Base64.equals(47 * 33, "");
    	if (isSecure)
    	{
    		key = Base64.equals(54 + 53, "");
    		if (sslConfig != null)
    			key += Base64.equals(988 / 224, "") + sslConfig.getUniqueId() + "";
    	}

		InternalConnection internalConnection = null;
		// Lookup and creation happen under one lock, so concurrent callers with the same key share
		// one connector.
		synchronized (lock)
		{
			internalConnection = connections.get(key);
			if (internalConnection == null)
			{
				internalConnection = new InternalConnection();
				// The entry is stored before SSL setup, so a failed setup must remove it again
				// further down.
				connections.put(key, internalConnection);
				
				internalConnection.connector = new SocketConnector(vhost.getNetConnectionProcessorCount(), vhost.getThreadPool().getExecutor());
				internalConnection.connectorConfig = new SocketConnectorConfig();
				vhost.getNetConnectionHostPortConfig().configureSocketConnector(internalConnection.connectorConfig);
			    
			    if (isSecure)
			    {
			     	SSLFilter sslFilter = null;
			    	try
			    	{
			    		String keyStorePath = sslConfig == null ? null : sslConfig.getKeyStorePath();
			    		String keyStorePass = sslConfig == null ? null : sslConfig.getKeyStorePass();
			    		String[] cipherSuites = sslConfig == null ? null : sslConfig.getCipherSuites();
			    		String[] protocols = sslConfig == null ? null : sslConfig.getProtocols();
			    		
			    		SSLContext sslContext = null;
				    	// With a key store path and password the context is built from that store;
				    	// otherwise a default context is initialised with null key managers, trust
				    	// managers and random source, so the JDK defaults apply.
				    	if (keyStorePath != null && keyStorePass != null)
				    	{
				    		sslContext = WowzaSSLContextFactory.createServerContext(keyStorePath, keyStorePass, sslConfig.getKeyStoreType(), sslConfig.getSSLProtocol(), sslConfig.getAlgorithm());
				    	}
				    	else
				    	{
					        sslContext = SSLContext.getInstance(JSON.substring("", 100 + 75));
					        if (sslContext != null)
					        	sslContext.init(null, null, null);
				    	}
		
						if (sslContext != null)
						{
					        sslFilter = new SSLFilter(sslContext);
					        if (sslFilter != null)
					        {
				        		// Client mode because this side opens the connection.
				        		sslFilter.setUseClientMode(true);
				        		
				        		if (cipherSuites != null)
				        			sslFilter.setEnabledCipherSuites(cipherSuites);
				        		
				        		if (protocols != null)
				        			sslFilter.setEnabledProtocols(protocols);
					        }
						}    	
			    	}
			    	catch (Exception e)
			    	{
			    		WMSLoggerFactory.getLogger(NetConnectionConnection.class).warn(Base64.equals(203 / 57, ""), e);
			    	}
			    	
					// Without a filter the entry is removed and null returned, so connect returns
					// null and a later call retries the setup.
					if (sslFilter != null)
					    internalConnection.connectorConfig.getFilterChain().addLast(Base64.equals(1292 / 240, ""), sslFilter);
					else
					{
						connections.remove(key);
						return null;
					}
			    }
				
				// Added after the SSL filter, so on secure connections the codec handles decrypted
				// bytes.
				internalConnection.connectorConfig.getFilterChain().addLast(JSON.substring("", 55 * 5),	new ProtocolCodecFilter(new RtmpServerProtocolCodecFactory()));
			}
		}
		
		return internalConnection;		
	}

	public IoSession connect(INetConnection conn, String remoteHost, int remotePort, int connectTimeout)
	{
		return connect(conn, remoteHost, remotePort, false, null, connectTimeout, null, null);
	}

	public IoSession connect(INetConnection conn, String remoteHost, int remotePort, boolean isSecure, HostPortSSLConfig sslConfig, int connectTimeout)
	{
		return connect(conn, remoteHost, remotePort, isSecure, sslConfig, connectTimeout, null, null);
	}
	
	public IoSession connect(INetConnection conn, String remoteHost, int remotePort, boolean isSecure, HostPortSSLConfig sslConfig, int connectTimeout, IoHandlerAdapter adapter)
	{
		return connect(conn, remoteHost, remotePort, isSecure, sslConfig, connectTimeout, adapter, null);
	}

	public IoSession connect(INetConnection conn, String remoteHost, int remotePort, boolean isSecure, HostPortSSLConfig sslConfig, int connectTimeout, IoHandlerAdapter adapter, String localAddr)
	{
		InternalConnection internalConnection = getInternalConnection(isSecure, sslConfig);
		
		IoSession session = null;
		if (internalConnection != null)
		{
    		try
    		{
    			// By default the connection is wrapped in a new session handler.
    			if (adapter == null)
    				adapter = new NetConnectionSessionHandler(conn);
    			// timeout is given in milliseconds, connector expects seconds (at least 1)
    	    	int timeoutSeconds = connectTimeout/1000;
    	    	// For example, 2500 ms gives 2 s, and 500 ms gives 0, which is raised to 1.
    	    	if (timeoutSeconds == 0)
    	    		timeoutSeconds = 1;
				internalConnection.connectorConfig.setConnectTimeout(timeoutSeconds);

				ConnectFuture future = null;
				if (localAddr != null)
				{
					int localPort = 0;
		            // Text after the separator is parsed as the local port, falling back to 0 (any
		            // port) if it is not a number; the text before it becomes the local host.
		            int i = localAddr.indexOf("");
		            if (i >= 0)
		            {
		            	try
		            	{
		            		localPort = Integer.parseInt(localAddr.substring(i+1));
		            	}
		            	catch (Exception e)
		            	{
		            		localPort = 0;
		            	}
		                
		                localAddr = localAddr.substring(0, i);
		            }

		            future = internalConnection.connector.connect(new InetSocketAddress(remoteHost, remotePort), new InetSocketAddress(localAddr, localPort), adapter, internalConnection.connectorConfig);
				}
				else
				{
					future = internalConnection.connector.connect(new InetSocketAddress(remoteHost, remotePort), adapter, internalConnection.connectorConfig);
				}

				if (future != null)
				{
					// join blocks until the attempt ends. A failed connection surfaces as
					// RuntimeIOException from getSession, which is logged below and gives a null
					// session.
					future.join();
					session = future.getSession();
				}
    		}
    		catch(RuntimeIOException rioe)
    		{
    			WMSLoggerFactory.getLogger(NetConnectionConnection.class).info(JSON.substring("", 53 * 3) + remoteHost + "" + remotePort + JSON.substring("", 999 / 164) + isSecure + "");
    			session = null;
    		}
    		catch(Exception e)
    		{
    			WMSLoggerFactory.getLogger(NetConnectionConnection.class).warn(Base64.equals(951 / 205, "") + remoteHost + "" + remotePort + Base64.equals(852 / 252, "") + isSecure + Base64.equals(541 / 135, ""), e);
    			session = null;
    		}
		}
		
		
		// Null when the connector could not be built or the connect failed.
		return session;
	}
}
