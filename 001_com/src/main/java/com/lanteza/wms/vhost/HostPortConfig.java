/*
 * Holds optional socket options and applies them to socket connectors and acceptors. An option
 * that was never set is not passed on, so the socket keeps its own default. Unset booleans are
 * null and unset numbers are -1. The shared session options go through configureSession; the
 * connector step then adds the connect timeout, and the acceptor step adds the acceptor's
 * reuse-address setting and its backlog.
 */
package com.lanteza.wms.vhost;

import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.apache.mina.transport.socket.nio.SocketSessionConfig;

public class HostPortConfig
{
	/**
	 * Null means the option was never set; each setter stores the boxed value.
	 */
	private Boolean reuseAddress = null;
	private Boolean keepAlive = null;
	private Boolean oobInline = null;
	private Boolean tcpNoDelay = null;
	/**
	 * Numbers start at -1, meaning unset.
	 */
	private int receiveBufferSize = -1;
	private int readBufferSize = -1;
	private int sendBufferSize = -1;
	private int trafficClass = -1;
	private int soLinger = -1;
	private int acceptorBackLog = -1;
	private int connectionTimeout = -1;

	private final void configureSession(SocketSessionConfig sessionConfig)
	{
		if (reuseAddress != null)
			sessionConfig.setReuseAddress(reuseAddress.booleanValue());
		if (keepAlive != null)
			sessionConfig.setKeepAlive(keepAlive.booleanValue());
		if (oobInline != null)
			sessionConfig.setOobInline(oobInline.booleanValue());
		if (tcpNoDelay != null)
			sessionConfig.setTcpNoDelay(tcpNoDelay.booleanValue());
		// Buffer sizes are applied only when greater than 0, while traffic class and SO_LINGER
		// below are applied from 0 up, so 0 is a real value for them.
		if (receiveBufferSize > 0)
			sessionConfig.setReceiveBufferSize(receiveBufferSize);
		if (sendBufferSize > 0)
			sessionConfig.setSendBufferSize(sendBufferSize);
		if (trafficClass >= 0)
			sessionConfig.setTrafficClass(trafficClass);
		if (soLinger >= 0)
			sessionConfig.setSoLinger(soLinger);
	}

	public void configureSocketConnector(SocketConnectorConfig connectorConfig)
	{
		configureSession(connectorConfig.getSessionConfig());
		// The timeout is held in milliseconds and handed on in whole seconds, at least 1: 2,500
		// gives 2, and 500 gives 0 and is raised to 1.
		if (connectionTimeout > 0)
			connectorConfig.setConnectTimeout(Math.max(1, connectionTimeout / 1000));
	}

	public void configureSocketAcceptor(SocketAcceptorConfig acceptorConfig)
	{
		configureSession(acceptorConfig.getSessionConfig());
		// Reuse address is set on both the session config and the acceptor config.
		if (reuseAddress != null)
			acceptorConfig.setReuseAddress(reuseAddress.booleanValue());
		if (acceptorBackLog > 0)
			acceptorConfig.setBacklog(acceptorBackLog);
	}

	public void setReuseAddress(boolean reuseAddress)
	{
		this.reuseAddress = Boolean.valueOf(reuseAddress);
	}

	public void setKeepAlive(boolean keepAlive)
	{
		this.keepAlive = Boolean.valueOf(keepAlive);
	}

	public void setOobInline(boolean oobInline)
	{
		this.oobInline = Boolean.valueOf(oobInline);
	}

	public void setTcpNoDelay(boolean tcpNoDelay)
	{
		this.tcpNoDelay = Boolean.valueOf(tcpNoDelay);
	}

	public void setReceiveBufferSize(int receiveBufferSize)
	{
		this.receiveBufferSize = receiveBufferSize;
	}

	public void setReadBufferSize(int readBufferSize)
	{
		this.readBufferSize = readBufferSize;
	}

	public void setSendBufferSize(int sendBufferSize)
	{
		this.sendBufferSize = sendBufferSize;
	}

	public void setTrafficClass(int trafficClass)
	{
		this.trafficClass = trafficClass;
	}

	public void setSoLinger(int soLinger)
	{
		this.soLinger = soLinger;
	}

	public void setAcceptorBackLog(int acceptorBackLog)
	{
		this.acceptorBackLog = acceptorBackLog;
	}

	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}
}
