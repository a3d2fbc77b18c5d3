/*
 * Passes MINA I/O events on an RTSP connection to the worker given at construction: open, close,
 * received data and idle each go to the worker's matching method. An exception is logged at debug
 * level and the session is closed. Received messages are cast to MINA ByteBuffer, so the session
 * must deliver raw buffers.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class RTPSessionDescriptionDataProviderBasicRTSPHandler extends IoHandlerAdapter
{

	RTPSessionDescriptionDataProviderBasicRTSPWorker worker = null;
	
	public RTPSessionDescriptionDataProviderBasicRTSPHandler(RTPSessionDescriptionDataProviderBasicRTSPWorker worker)
	{
		this.worker = worker;
	}
	
    /**
     * Deliberately empty; the worker is first told about a session in sessionOpened.
     */
    public void sessionCreated(IoSession session) { }
    
    @Override
	public void sessionOpened(IoSession session)
    {
    	worker.onOpen(session);
    }
    
    @Override
	public void sessionClosed(IoSession session)
    {
    	worker.onClose(session);
    }
    
    @Override
	public void messageReceived(IoSession session, Object message)
    {
    	worker.onMessage(session, (ByteBuffer)message);
    }
    
    @Override
	public void sessionIdle(IoSession session, IdleStatus status)
    {
    	worker.onIdle(session);
    }
    
    @Override
	public void exceptionCaught(IoSession session, Throwable cause)
    {
    	WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPHandler.class).debug(JSON.substring("", 1180/207)+cause.toString());
    	// Closing here makes MINA fire sessionClosed, so the worker still gets onClose after an
    	// error.
    	session.close();
    }

}
