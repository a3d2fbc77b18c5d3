/*
 * Passes MINA events for one caster connection on: opening and closing go to the caster's abstract
 * session methods, and buffers go to the data receiver. Both idleness and errors close the
 * session, and MINA then reports the close through sessionClosed.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.wms.logging.WMSLoggerFactory;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

// the connection handler of a media caster: session events go to the caster, received bytes to its data receiver
public class MediaCasterSessionHandler extends IoHandlerAdapter
{
	protected MediaCaster mediaCaster = null;
	protected IMediaCasterDataReceiver dataReceiver = null;

	public MediaCasterSessionHandler(MediaCaster mediaCaster, IMediaCasterDataReceiver dataReceiver)
	{
		this.mediaCaster = mediaCaster;
		this.dataReceiver = dataReceiver;
	}

	@Override
	public void sessionOpened(IoSession session)
	{
		mediaCaster.sessionOpened(session);
	}

	@Override
	public void sessionClosed(IoSession session)
	{
		mediaCaster.sessionClosed(session);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
	{
		// Messages that are not ByteBuffers are dropped silently; which type arrives depends on
		// the session's filter chain.
		if (message instanceof ByteBuffer)
			dataReceiver.onData((ByteBuffer)message);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
	{
		// Fires only if an idle time was configured for the session; closing here ends the
		// caster's connection.
		WMSLoggerFactory.getLogger(MediaCasterSessionHandler.class).info("MediaCasterSessionHandler.sessionIdle[" + mediaCaster.getContextStr() + "]: closing idle connection");
		session.close();
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
	{
		// Logs the error with the caster's context string and closes the session, so an I/O error
		// ends the connection instead of leaving it open.
		WMSLoggerFactory.getLogger(MediaCasterSessionHandler.class).error("MediaCasterSessionHandler.exceptionCaught[" + mediaCaster.getContextStr() + "]: ", cause);
		session.close();
	}
}
