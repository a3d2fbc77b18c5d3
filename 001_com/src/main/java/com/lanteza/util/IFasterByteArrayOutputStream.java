package com.lanteza.util;

import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.request.IRTMPEncrypt;

import java.io.OutputStream;
import java.util.List;

import org.apache.mina.common.ByteBuffer;

/**
 * An output stream that gathers a response in memory and hands it on as buffers. It carries the
 * protocol of the connection it is written for (1, RTMP, unless set) and its WOWZ session.
 */
public abstract class IFasterByteArrayOutputStream extends OutputStream
{
	/**
	 * 1 is also what getProtocol gives for any stream that is not of this type.
	 */
	private int protocol = 1;
	private WOWZSession wowzSession = null;

	public abstract int size();

	public abstract void reset();

	public abstract byte[] toByteArray();

	public abstract ByteBuffer toByteBuffer();

	/**
	 * The content as buffers in order, in a new list that the caller may change.
	 */
	public abstract List<ByteBuffer> getBuffers();

	/**
	 * Encrypts the content in place. With skipFirstByte the first byte, the poll byte of a tunnelled
	 * response, stays plain.
	 */
	public abstract void encrypt(IRTMPEncrypt encrypt, boolean skipFirstByte);

	/**
	 * These are static so that a caller holding a plain OutputStream can use them. Other streams
	 * read as 1 and null, and the setters ignore them.
	 */
	public static int getProtocol(OutputStream out)
	{
		return out instanceof IFasterByteArrayOutputStream ? ((IFasterByteArrayOutputStream)out).protocol : 1;
	}

	public static void setProtocol(OutputStream out, int protocol)
	{
		if (out instanceof IFasterByteArrayOutputStream)
			((IFasterByteArrayOutputStream)out).protocol = protocol;
	}

	public static WOWZSession getWOWZSession(OutputStream out)
	{
		return out instanceof IFasterByteArrayOutputStream ? ((IFasterByteArrayOutputStream)out).wowzSession : null;
	}

	public static void setWOWZSession(OutputStream out, WOWZSession wowzSession)
	{
		if (out instanceof IFasterByteArrayOutputStream)
			((IFasterByteArrayOutputStream)out).wowzSession = wowzSession;
	}
}
