/*
 * Wraps one MINA session and its RTPUDPHandler so RTP code can send datagrams through it; init
 * must supply both before write does anything.
 */
package com.lanteza.wms.rtp.transport;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.SocketAddress;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.BroadcastIoSession;

public class RTPUDPTransportMinaSession implements IUDPTransportSession
{
	public IoSession session = null;
	public RTPUDPHandler udpHandler = null;
	
	public RTPUDPTransportMinaSession()
	{}
	
	public void init(IoSession session, RTPUDPHandler udpHandler)
	{
		this.session=session;
		this.udpHandler=udpHandler;
	}

    /**
     * Sends size bytes from off; the target address is honoured only by broadcast sessions, and
     * other sessions send to their own peer. The sent counter rises only after write returns, and
     * a thrown exception is logged instead.
     */
    public void write(byte[] outbuf, int off, int size, SocketAddress address)
    {
    	try
    	{
	    	if (session != null)
	    	{
	    	    if (address != null && session instanceof BroadcastIoSession)
	    	    	((BroadcastIoSession)session).write(ByteBuffer.wrap(outbuf, off, size), address);
	    	    else
	    	    	session.write(ByteBuffer.wrap(outbuf, off, size));
	    	 
	    	    if (udpHandler != null)
	    	    	udpHandler.incSentPacketCount();
	    	}
    	}
    	catch(Exception e)
    	{
    		WMSLoggerFactory.getLogger(RTPUDPTransportMinaSession.class).error(JSON.substring("", -19 - 42),e);
    	}
    	
    }
}
