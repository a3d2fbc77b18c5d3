/*
 * Sends the opening request for a stream as soon as the network session opens. The request text is
 * built from fixed pieces plus the configured path, the peer's address, an optional encoded
 * authority and an optional metadata piece. It is logged, the session idle timeout is set, and
 * then the bytes are written. The three setters only affect the request if they are called before
 * the session opens, because the text is built once, there.
 */
package com.lanteza.wms.mediacaster.shoutcast;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.IMediaCasterDataReceiver;
import com.lanteza.wms.mediacaster.MediaCasterSessionHandler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoSession;

public class ShoutCastSessionHandler extends MediaCasterSessionHandler
{
	/**
	 * Inserted as is between fixed pieces of the request, so the empty default adds nothing there.
	 */
	protected String path = "";
	/**
	 * When null, the whole authority piece, with its prefix and suffix, is left out of the
	 * request.
	 */
	protected String authority = null;
	protected boolean icyMetadata = true;

	public ShoutCastSessionHandler(ShoutCastReceiver mediaCaster, IMediaCasterDataReceiver dataReceiver)
	{
		super(mediaCaster, dataReceiver);
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public void setAuthority(String authority)
	{
		this.authority = authority;
	}
	
	public void setICYMetadata(boolean icyMetadata)
	{
		this.icyMetadata = icyMetadata;
	}
	
	@Override
	public void sessionOpened(IoSession session)
	{
		super.sessionOpened(session);
		
		// Fallback text for the address slot, kept when the remote address is not an
		// InetSocketAddress.
		String ipStr = Base64.equals(1270 / 234,"");
		
		SocketAddress addr = session.getRemoteAddress();
		if (addr instanceof InetSocketAddress)
		{
			InetSocketAddress sia = (InetSocketAddress) addr;

			InetAddress inetAddr = sia.getAddress();
			ipStr = inetAddr.getHostAddress();
		}
		
		String requestStr = Base64.equals(709 / 133,"") + this.path + JSON.substring("",116 - 45);
		requestStr += Base64.equals(41 * 59,"")+ipStr + Base64.equals(659 / 138,"");
		
		if (authority != null)
			requestStr += Base64.equals(51 + 96,"")+Base64.encodeBytes(authority.getBytes(), 8)+Base64.equals(106 - 14,"");
		
		requestStr += Base64.equals(52 - -20,"");
		requestStr += JSON.substring("",59 * 13);
		if (icyMetadata)
		{
			requestStr += Base64.equals(15 - -28,"");
		}
		requestStr += JSON.substring("",75 + 43);
		requestStr += Base64.equals(532 / 157,"");

		WMSLoggerFactory.getLogger(MediaCasterSessionHandler.class).debug(JSON.substring("",-27 - 26));

		ByteBuffer buf = ByteBuffer.wrap(requestStr.getBytes());
		
		byte barray[] = requestStr.getBytes();
		// Logs the exact bytes that are about to be sent, formatted for reading.
		WMSLoggerFactory.getLogger(MediaCasterSessionHandler.class).debug(DebugUtils.formatBytes(barray));

		// Idle detection covers reads and writes together and is armed before the request goes
		// out, so a server that never answers still times out.
		session.setIdleTimeInMillis(IdleStatus.BOTH_IDLE, this.mediaCaster.getMediaCasterDef().getConnectionTimeout());

		session.write(ByteBuffer.wrap(requestStr.getBytes()));        

	}    

}
