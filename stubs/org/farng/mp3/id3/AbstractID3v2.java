// Stands in for jid3lib's ID3v2 tag (org.farng.mp3.id3), which no registry serves: the frames of an ID3v2.2, 2.3 or 2.4 tag.
package org.farng.mp3.id3;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.farng.mp3.AbstractMP3FragmentBody;

/**
 * This one concrete class handles ID3v2.2, 2.3 and 2.4 by branching on the version byte. jid3lib's
 * AbstractID3v2 is abstract and has one subclass per major version.
 */
public class AbstractID3v2
{
	private final List<AbstractID3v2Frame> frames = new ArrayList<AbstractID3v2Frame>();

	// tag: the whole tag, its 10 byte header included
	public AbstractID3v2(byte[] tag)
	{
		int majorVersion = tag[3] & 0xff;
		int flags = tag[5] & 0xff;
		byte[] data = new byte[tag.length - 10];
		System.arraycopy(tag, 10, data, 0, data.length);
		if ((flags & 0x80) != 0 && majorVersion < 4)
			data = removeUnsynchronisation(data, 0, data.length);

		int pos = 0;
		if ((flags & 0x40) != 0 && majorVersion >= 3 && data.length >= 4)
		{
			int extSize = majorVersion == 4 ? syncSafe(data, 0) : readInt(data, 0, 4) + 4;
			pos = extSize;
		}

		int idLen = majorVersion == 2 ? 3 : 4;
		int headerLen = majorVersion == 2 ? 6 : 10;
		while (pos + headerLen <= data.length && data[pos] != 0)
		{
			String id = new String(data, pos, idLen, StandardCharsets.ISO_8859_1);
			int size;
			int frameFlags = 0;
			if (majorVersion == 2)
				size = readInt(data, pos + 3, 3);
			else
			{
				size = majorVersion == 4 ? syncSafe(data, pos + 4) : readInt(data, pos + 4, 4);
				frameFlags = readInt(data, pos + 8, 2);
			}
			pos += headerLen;
			if (size <= 0 || pos + size > data.length)
				break;

			byte[] body = data;
			int bodyPos = pos;
			int bodyLen = size;
			if (majorVersion == 4 && (frameFlags & 0x0002) != 0)
			{
				body = removeUnsynchronisation(data, pos, size);
				bodyPos = 0;
				bodyLen = body.length;
			}
			if ((frameFlags & (majorVersion == 4 ? 0x000c : 0x00c0)) == 0) // compressed or encrypted frames are skipped
				frames.add(new AbstractID3v2Frame(id, decodeBody(id, body, bodyPos, bodyLen)));
			pos += size;
		}
	}

	/**
	 * Frames come back in the order they appear in the tag, with repeated identifiers kept.
	 * jid3lib holds its frames in a map keyed by frame identifier.
	 */
	public Iterator<AbstractID3v2Frame> iterator()
	{
		return frames.iterator();
	}

	private static int readInt(byte[] b, int pos, int len)
	{
		int ret = 0;
		for (int i = 0; i < len; i++)
			ret = (ret << 8) | (b[pos + i] & 0xff);
		return ret;
	}

	static int syncSafe(byte[] b, int pos)
	{
		return ((b[pos] & 0x7f) << 21) | ((b[pos + 1] & 0x7f) << 14) | ((b[pos + 2] & 0x7f) << 7) | (b[pos + 3] & 0x7f);
	}

	private static byte[] removeUnsynchronisation(byte[] src, int pos, int len)
	{
		byte[] dst = new byte[len];
		int dp = 0;
		for (int i = 0; i < len; i++)
		{
			dst[dp++] = src[pos + i];
			if ((src[pos + i] & 0xff) == 0xff && i + 1 < len && src[pos + i + 1] == 0)
				i++;
		}
		byte[] ret = new byte[dp];
		System.arraycopy(dst, 0, ret, 0, dp);
		return ret;
	}

	private static Charset charset(int encoding)
	{
		switch (encoding)
		{
			case 1:
				return StandardCharsets.UTF_16;
			case 2:
				return StandardCharsets.UTF_16BE;
			case 3:
				return StandardCharsets.UTF_8;
			default:
				return StandardCharsets.ISO_8859_1;
		}
	}

	// end of a string that starts at pos, terminated by one (two for UTF-16) zero bytes
	private static int stringEnd(byte[] b, int pos, int end, int encoding)
	{
		if (encoding == 1 || encoding == 2)
		{
			for (int i = pos; i + 1 < end; i += 2)
			{
				if (b[i] == 0 && b[i + 1] == 0)
					return i;
			}
			return end;
		}
		for (int i = pos; i < end; i++)
		{
			if (b[i] == 0)
				return i;
		}
		return end;
	}

	private static int terminatorLen(int encoding)
	{
		return (encoding == 1 || encoding == 2) ? 2 : 1;
	}

	private static String decodeString(byte[] b, int pos, int end, int encoding)
	{
		int stop = stringEnd(b, pos, end, encoding);
		return new String(b, pos, stop - pos, charset(encoding));
	}

	private static AbstractMP3FragmentBody decodeBody(String id, byte[] b, int pos, int len)
	{
		int end = pos + len;
		if (len < 1)
			return null;

		if (id.startsWith("T") && !id.equals("TXXX") && !id.equals("TXX"))
		{
			int encoding = b[pos] & 0xff;
			String text = decodeString(b, pos + 1, end, encoding);
			AbstractMP3FragmentBody body = new AbstractMP3FragmentBody(text);
			body.setObject(AbstractMP3FragmentBody.OBJ_TEXT_ENCODING, Long.valueOf(encoding));
			body.setObject(AbstractMP3FragmentBody.OBJ_TEXT, text);
			return body;
		}
		if (id.equals("TXXX") || id.equals("TXX") || id.equals("WXXX") || id.equals("WXX"))
		{
			int encoding = b[pos] & 0xff;
			int descEnd = stringEnd(b, pos + 1, end, encoding);
			String description = new String(b, pos + 1, descEnd - (pos + 1), charset(encoding));
			int valuePos = Math.min(end, descEnd + terminatorLen(encoding));
			String value = id.startsWith("W") ? decodeString(b, valuePos, end, 0) : decodeString(b, valuePos, end, encoding);
			AbstractMP3FragmentBody body = new AbstractMP3FragmentBody(value);
			body.setObject(AbstractMP3FragmentBody.OBJ_TEXT_ENCODING, Long.valueOf(encoding));
			body.setObject(AbstractMP3FragmentBody.OBJ_DESCRIPTION, description);
			body.setObject(AbstractMP3FragmentBody.OBJ_TEXT, value);
			return body;
		}
		if (id.startsWith("W"))
		{
			String url = decodeString(b, pos, end, 0);
			return new AbstractMP3FragmentBody(url);
		}
		if ((id.equals("COMM") || id.equals("COM") || id.equals("USLT") || id.equals("ULT")) && len >= 4)
		{
			int encoding = b[pos] & 0xff;
			String language = new String(b, pos + 1, 3, StandardCharsets.ISO_8859_1);
			int descEnd = stringEnd(b, pos + 4, end, encoding);
			String description = new String(b, pos + 4, descEnd - (pos + 4), charset(encoding));
			String text = decodeString(b, Math.min(end, descEnd + terminatorLen(encoding)), end, encoding);
			AbstractMP3FragmentBody body = new AbstractMP3FragmentBody(text);
			body.setObject(AbstractMP3FragmentBody.OBJ_TEXT_ENCODING, Long.valueOf(encoding));
			body.setObject(AbstractMP3FragmentBody.OBJ_LANGUAGE, language);
			body.setObject(AbstractMP3FragmentBody.OBJ_DESCRIPTION, description);
			body.setObject(AbstractMP3FragmentBody.OBJ_TEXT, text);
			return body;
		}
		if ((id.equals("APIC") || id.equals("PIC")) && len >= 4)
		{
			int encoding = b[pos] & 0xff;
			int p = pos + 1;
			String mimeType;
			if (id.equals("PIC"))
			{
				mimeType = "image/" + new String(b, p, 3, StandardCharsets.ISO_8859_1).toLowerCase();
				p += 3;
			}
			else
			{
				int mimeEnd = stringEnd(b, p, end, 0);
				mimeType = new String(b, p, mimeEnd - p, StandardCharsets.ISO_8859_1);
				p = Math.min(end, mimeEnd + 1);
			}
			if (p >= end)
				return null;
			int pictureType = b[p++] & 0xff;
			int descEnd = stringEnd(b, p, end, encoding);
			String description = new String(b, p, descEnd - p, charset(encoding));
			p = Math.min(end, descEnd + terminatorLen(encoding));
			byte[] pictureData = new byte[end - p];
			System.arraycopy(b, p, pictureData, 0, pictureData.length);

			AbstractMP3FragmentBody body = new AbstractMP3FragmentBody(description + " (" + mimeType + ", " + pictureData.length + " bytes)");
			body.setObject(AbstractMP3FragmentBody.OBJ_TEXT_ENCODING, Long.valueOf(encoding));
			body.setObject(AbstractMP3FragmentBody.OBJ_PICTURE_TYPE, Long.valueOf(pictureType));
			body.setObject(AbstractMP3FragmentBody.OBJ_MIME_TYPE, mimeType);
			body.setObject(AbstractMP3FragmentBody.OBJ_DESCRIPTION, description);
			body.setObject(AbstractMP3FragmentBody.OBJ_PICTURE_DATA, pictureData);
			return body;
		}
		// Any other frame type gets a null body here. jid3lib keeps the raw bytes of such frames
		// in an unsupported-frame body.
		return null;
	}
}
