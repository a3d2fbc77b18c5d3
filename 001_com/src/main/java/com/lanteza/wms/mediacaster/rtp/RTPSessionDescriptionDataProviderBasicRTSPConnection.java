/*
 * Lazily builds one shared MINA SocketConnector and uses it to open outgoing TCP sessions.
 * getInstance hands out a single object created under a static lock, and the constructor turns on
 * address reuse and keep-alive in the host/port config. connect gets the connector, writes the
 * connect timeout into the shared connector config, and starts the connect, bound to the given
 * local source address with port 0 when one is given. It then waits for the attempt to finish and
 * returns the session, or logs and returns null if the attempt raises a RuntimeIOException.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.HostPortConfig;

import java.net.InetSocketAddress;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.RuntimeIOException;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

// singleton class to manage SocketConnector
public class RTPSessionDescriptionDataProviderBasicRTSPConnection
{
	/**
	 * Created on the first getInstance call and not replaced afterwards by the code shown.
	 */
	private static RTPSessionDescriptionDataProviderBasicRTSPConnection instance = null;
	private static Object lock = new Object();
	private SocketConnector connector = null;
	private SocketConnectorConfig connectorConfig = null;
    private HostPortConfig hostPortConfig = new HostPortConfig();


    public static RTPSessionDescriptionDataProviderBasicRTSPConnection getInstance()
	{
    	synchronized(lock)
    	{
			if (instance == null)
			{
				instance = new RTPSessionDescriptionDataProviderBasicRTSPConnection();
			}
			return instance;
    	}
	}
	
    public RTPSessionDescriptionDataProviderBasicRTSPConnection()
    {
		hostPortConfig.setReuseAddress(true);
		hostPortConfig.setKeepAlive(true);
    }
    
    /**
     * Synchronized so the connector and its config are created together, once; connect reads
     * connectorConfig right after this returns, which holds only because both are built in the
     * same step.
     */
    private final synchronized SocketConnector getConnector()
    {
    	if (connector == null)
    	{
			connector = new SocketConnector();
    	    connectorConfig = new SocketConnectorConfig();
    	    hostPortConfig.configureSocketConnector(connectorConfig);
    	}
    	return connector;
    }
    
    public IoSession connect(IoHandlerAdapter handler, String addr, int port, int connectionTimeout, String sourceAddress)
    {
        IoSession session = null;
        
        try
        {
	        SocketConnector connector = getConnector();
	        // Written before the connect starts, so the connector uses this call's timeout.
	        connectorConfig.setConnectTimeout(connectionTimeout);
	        ConnectFuture future = null;
			if (sourceAddress != null)
				future = connector.connect(new InetSocketAddress(addr, port),
							new InetSocketAddress(sourceAddress, 0), 
							handler, connectorConfig );
			else
				future = connector.connect(new InetSocketAddress(addr, port),
								handler, connectorConfig );
			// join blocks until the attempt completes; on a failed connect getSession throws
			// RuntimeIOException, which the catch turns into a null return.
			future.join();
			session = future.getSession();
        }
        catch(RuntimeIOException ex)
        {
        	WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPConnection.class).error(JSON.substring("", 61 - -22)+addr+""+port+Base64.equals(-20 - 11, ""), ex);
        }

       return session;
    }

}
