/*
 * Builds STUN messages and recognizes them in a received buffer. A message gets a random 12-byte
 * transaction id unless one is given, and collects attributes in the order the add methods are
 * called. serialize writes the 20-byte header, then each attribute with its 4-byte type and length
 * header and zero padding to a 4-byte boundary. The integrity and fingerprint values are computed
 * during serialize over the bytes written before them, so the order of the add calls decides what
 * each one covers.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class STUNMessage
{
	/**
	 * Written at bytes 4-7 of the header and checked there by isSTUNMessage. Its top 16 bits also
	 * mask the port of an XOR address.
	 */
	public static final int MAGIC_COOKIE = 0x2112A442;
	public static final int HEADER_SIZE = 20;

	public static final int ATTR_MAPPED_ADDRESS = 0x0001;
	public static final int ATTR_USERNAME = 0x0006;
	public static final int ATTR_MESSAGE_INTEGRITY = 0x0008;
	public static final int ATTR_XOR_MAPPED_ADDRESS = 0x0020;
	public static final int ATTR_PRIORITY = 0x0024;
	public static final int ATTR_FINGERPRINT = 0x8028;
	public static final int ATTR_ICE_CONTROLLED = 0x8029;

	private static final int FINGERPRINT_XOR = 0x5354554e;
	private static final SecureRandom random = new SecureRandom();

	class Attribute
	{
		int type;
		byte[] value;

		Attribute(int type, byte[] value)
		{
			this.type = type;
			this.value = value;
		}
	}

	private int messageType = 0;
	/**
	 * Always 12 bytes; it forms bytes 4-15 of the XOR address mask.
	 */
	private byte[] transactionId = new byte[12];
	private List<Attribute> attributes = new ArrayList<Attribute>();

	public STUNMessage(int messageType)
	{
		this.messageType = messageType;
		random.nextBytes(transactionId);
	}

	public STUNMessage(int messageType, byte[] transactionId)
	{
		this.messageType = messageType;
		// A shorter id leaves trailing zeros, and any bytes beyond 12 are ignored.
		System.arraycopy(transactionId, 0, this.transactionId, 0, Math.min(12, transactionId.length));
	}

	public static boolean isSTUNMessage(byte[] buffer, int offset, int length)
	{
		if (length < HEADER_SIZE)
			return false;
		// The top two bits of the first byte must be zero.
		if ((buffer[offset] & 0xc0) != 0)
			return false;
		int messageLength = BufferUtils.byteArrayToInt(buffer, offset+2, 2);
		// The body length must be a multiple of 4 and must fit within the given length.
		if ((messageLength & 0x03) != 0 || messageLength + HEADER_SIZE > length)
			return false;
		return BufferUtils.byteArrayToInt(buffer, offset+4) == MAGIC_COOKIE;
	}

	public void addAttributeUsername(String userName)
	{
		attributes.add(new Attribute(ATTR_USERNAME, userName.getBytes(StandardCharsets.UTF_8)));
	}

	public void addAttributeICEControlled(byte[] tieBreaker)
	{
		byte[] value = new byte[8];
		int len = Math.min(8, tieBreaker.length);
		// Right-aligns the tie breaker in 8 bytes: a shorter one is zero-padded in front, and a
		// longer one keeps only its last 8 bytes.
		System.arraycopy(tieBreaker, tieBreaker.length - len, value, 8 - len, len);
		attributes.add(new Attribute(ATTR_ICE_CONTROLLED, value));
	}

	public void addAttributePriority(int priority)
	{
		attributes.add(new Attribute(ATTR_PRIORITY, BufferUtils.intToByteArray(priority)));
	}

	public void addAttributeMessageIntegrity(byte[] key)
	{
		// Holds the key until serialize replaces it with the computed MAC.
		attributes.add(new Attribute(ATTR_MESSAGE_INTEGRITY, key));
	}

	public void addAttributeFingerprint()
	{
		// A null placeholder; serialize computes the CRC value.
		attributes.add(new Attribute(ATTR_FINGERPRINT, null));
	}

	public void addAttributeMappedAddress(SocketAddress socketAddress, boolean xor)
	{
		// Addresses of any other kind add nothing.
		if (!(socketAddress instanceof InetSocketAddress))
			return;

		InetSocketAddress inetAddress = (InetSocketAddress)socketAddress;
		byte[] address = inetAddress.getAddress().getAddress();
		int port = inetAddress.getPort();

		byte[] value = new byte[4 + address.length];
		// Byte 0 stays zero; byte 1 is 1 for a 4-byte address and 2 otherwise.
		value[1] = (byte)(address.length == 4 ? 0x01 : 0x02);
		if (xor)
		{
			port ^= (MAGIC_COOKIE >>> 16);
			// The mask is the cookie followed by the transaction id, so a 4-byte address is XORed
			// with the cookie alone and a 16-byte one with all of it.
			byte[] mask = new byte[16];
			BufferUtils.intToByteArray(MAGIC_COOKIE, mask, 0, 4);
			System.arraycopy(transactionId, 0, mask, 4, 12);
			for (int i = 0; i < address.length; i++)
				address[i] ^= mask[i];
		}
		value[2] = (byte)((port >> 8) & 0xff);
		value[3] = (byte)(port & 0xff);
		System.arraycopy(address, 0, value, 4, address.length);
		attributes.add(new Attribute(xor ? ATTR_XOR_MAPPED_ADDRESS : ATTR_MAPPED_ADDRESS, value));
	}

	public byte[] serialize()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = new byte[HEADER_SIZE];
		// Only the low 14 bits of the type are kept, which gives the zero top bits that
		// isSTUNMessage checks. The length bytes stay zero until the end.
		BufferUtils.intToByteArray(messageType & 0x3fff, header, 0, 2);
		BufferUtils.intToByteArray(MAGIC_COOKIE, header, 4, 4);
		System.arraycopy(transactionId, 0, header, 8, 12);
		out.write(header, 0, header.length);

		for (Attribute attribute : attributes)
		{
			byte[] value = attribute.value;
			// The length field is set as if this 24-byte attribute (4 header bytes plus 20 value
			// bytes) were already the last one, and the MAC then covers everything written so far.
			if (attribute.type == ATTR_MESSAGE_INTEGRITY)
				value = hmacSHA1(attribute.value, withLength(out.toByteArray(), out.size() - HEADER_SIZE + 24));
			else if (attribute.type == ATTR_FINGERPRINT)
			{
				CRC32 crc = new CRC32();
				// Works the same way for the 8-byte fingerprint attribute, with a CRC32 over all
				// the bytes before it.
				crc.update(withLength(out.toByteArray(), out.size() - HEADER_SIZE + 8));
				value = BufferUtils.intToByteArray((int)crc.getValue() ^ FINGERPRINT_XOR);
			}

			byte[] attrHeader = new byte[4];
			BufferUtils.intToByteArray(attribute.type, attrHeader, 0, 2);
			BufferUtils.intToByteArray(value.length, attrHeader, 2, 2);
			out.write(attrHeader, 0, 4);
			out.write(value, 0, value.length);
			// For example, a 5-byte username gets 3 zero bytes, while its length field still says
			// 5.
			int padding = (4 - (value.length % 4)) % 4;
			out.write(new byte[padding], 0, padding);
		}

		// The final length excludes the 20-byte header.
		return withLength(out.toByteArray(), out.size() - HEADER_SIZE);
	}

	private static byte[] withLength(byte[] message, int length)
	{
		// Overwrites bytes 2-3 of the given array in place and returns that same array.
		BufferUtils.intToByteArray(length, message, 2, 2);
		return message;
	}

	private static byte[] hmacSHA1(byte[] key, byte[] data)
	{
		try
		{
			Mac mac = Mac.getInstance(Base64.equals(64 + 27, ""));
			// An empty key is replaced by one zero byte, since SecretKeySpec refuses an empty key.
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, JSON.substring("", 7 * 47)));
			return mac.doFinal(data);
		}
		catch (Exception e)
		{
			// Any failure yields 20 zero bytes instead of an exception.
			return new byte[20];
		}
	}
}
