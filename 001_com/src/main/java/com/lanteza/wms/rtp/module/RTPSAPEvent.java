/*
 * Plain holder whose public fields are set by the reader: the header flags, hash id, source
 * address, authentication data, payload type and payload.
 */
package com.lanteza.wms.rtp.module;

// one Session Announcement Protocol packet (RFC 2974) as read by RTPSAPListener
public class RTPSAPEvent
{
	public int version = 0;
	public boolean isIPV6 = false;
	public boolean isDelete = false;
	public boolean isEncrypt = false;
	public boolean isCompress = false;
	public int hashId = 0;
	public byte[] srcAddress = null;
	public byte[] authData = null;
	public String payloadType = null;
	public String payload = null;

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{version:").append(version);
		sb.append(" hashId:").append(hashId);
		if (srcAddress != null)
		{
			sb.append(" srcAddress:");
			// IPv4 addresses print as dotted decimal bytes and IPv6 addresses as colon-separated
			// hex bytes, each byte first masked to 0 to 255; bytes 10,0,0,1 print as 10.0.0.1.
			// Auth data and payload are not printed.
			for (int i = 0; i < srcAddress.length; i++)
				sb.append(i > 0 ? (isIPV6 ? ":" : ".") : "").append(isIPV6 ? Integer.toHexString(srcAddress[i] & 0xff) : Integer.toString(srcAddress[i] & 0xff));
		}
		sb.append(" delete:").append(isDelete);
		sb.append(" encrypt:").append(isEncrypt);
		sb.append(" compress:").append(isCompress);
		sb.append(" payloadType:").append(payloadType);
		sb.append("}");
		return sb.toString();
	}
}
