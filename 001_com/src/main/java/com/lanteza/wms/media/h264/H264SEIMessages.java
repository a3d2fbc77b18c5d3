/*
 * Parses SEI messages out of length-prefixed H.264 frames, lets callers inspect or remove them,
 * and writes them back. Extraction walks the NAL units, unescapes each SEI unit and splits it into
 * messages tagged with a per-instance unit counter. Injection regroups the messages into SEI units
 * by that tag and drops the SEI units it walks, and the packet overload then clears the modified
 * flag. Messages point into the unescaped copies, so the source frame can change after extraction.
 */
package com.lanteza.wms.media.h264;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.amf.AMFPacket;

public class H264SEIMessages
{
	public static final int NAL_TYPE_SEI = 6;

	private List<H264SEIMessage> messages = new ArrayList<H264SEIMessage>();
	private boolean modified = false;
	private int seiUnitCount = 0;

	public static H264SEIMessages extractSEIMessages(AMFPacket packet, int nalUnitLen)
	{
		// The first 5 bytes of the packet data are skipped, and only the rest is scanned as NAL
		// units.
		if (packet == null || packet.getSize() <= 5)
			return null;
		return extractSEIMessages(packet.getData(), 5, packet.getSize() - 5, nalUnitLen);
	}

	public static H264SEIMessages extractSEIMessages(byte[] buffer, int offset, int len, int nalUnitLen)
	{
		if (buffer == null || len <= nalUnitLen)
			return null;

		H264SEIMessages ret = new H264SEIMessages();
		int pos = 0;
		// Stops at the first zero or overrunning length and keeps the messages found so far; e.g.
		// with 4-byte prefixes, a len of 10 whose prefix reads 8 stops because 4 + 8 > 10.
		while (pos + nalUnitLen < len)
		{
			int nalLen = BufferUtils.byteArrayToInt(buffer, offset + pos, nalUnitLen);
			pos += nalUnitLen;
			if (nalLen <= 0 || pos + nalLen > len)
				break;
			int nalType = buffer[offset + pos] & 0x1f;
			if (nalType == NAL_TYPE_SEI)
				extractSEIMessagesFromSEIUnit(ret, nalType, buffer, offset + pos, nalLen);
			pos += nalLen;
		}
		return ret;
	}

	public static void extractSEIMessagesFromSEIUnit(H264SEIMessages seiMessages, int nalUnitType, byte[] buffer, int offset, int len)
	{
		if (len <= 1)
			return;

		// the SEI unit starts with its one byte NAL header
		byte[] rbsp = H264Utils.nalUnescape(buffer, offset + 1, len - 1);
		// Each SEI unit parsed into this instance takes the next ID, so buildSEIUnits can put its
		// messages back together.
		int unitID = seiMessages.seiUnitCount++;
		int pos = 0;
		while (pos < rbsp.length)
		{
			// rbsp trailing bits
			if (pos == rbsp.length - 1 && (rbsp[pos] & 0xff) == 0x80)
				break;

			// Type and size are each coded as a run of 0xff bytes worth 255 apiece, then one final
			// byte; e.g. FF FF 05 gives 515.
			int payloadType = 0;
			while (pos < rbsp.length && (rbsp[pos] & 0xff) == 0xff)
			{
				payloadType += 255;
				pos++;
			}
			if (pos >= rbsp.length)
				break;
			payloadType += rbsp[pos++] & 0xff;

			int payloadSize = 0;
			while (pos < rbsp.length && (rbsp[pos] & 0xff) == 0xff)
			{
				payloadSize += 255;
				pos++;
			}
			if (pos >= rbsp.length)
				break;
			payloadSize += rbsp[pos++] & 0xff;

			// A payload running past the unit ends parsing of this unit, and the messages already
			// added remain.
			if (pos + payloadSize > rbsp.length)
				break;

			// The message references the unescaped rbsp array, not the caller's buffer.
			H264SEIMessage message = new H264SEIMessage(payloadType, rbsp, pos, payloadSize);
			message.setSEIUnitID(unitID);
			seiMessages.messages.add(message);
			pos += payloadSize;
		}
	}

	public void addMessage(H264SEIMessage message)
	{
		messages.add(message);
	}

	public H264SEIMessage getMessage(int index)
	{
		return messages.get(index);
	}

	public H264SEIMessage removeMessage(int index)
	{
		modified = true;
		return messages.remove(index);
	}

	public int getMessageCount()
	{
		return messages.size();
	}

	public boolean isEmpty()
	{
		return messages.isEmpty();
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	private List<byte[]> buildSEIUnits()
	{
		// A LinkedHashMap keeps the units in the order their first message appears; messages added
		// without a unit ID all share the -1 unit.
		Map<Integer, ByteArrayOutputStream> units = new LinkedHashMap<Integer, ByteArrayOutputStream>();
		for (H264SEIMessage message : messages)
		{
			ByteArrayOutputStream unit = units.get(message.getSEIUnitID());
			if (unit == null)
			{
				unit = new ByteArrayOutputStream();
				units.put(message.getSEIUnitID(), unit);
			}
			// Writes the type back in the 0xff-run form, e.g. 300 becomes FF 2D.
			int value = message.getPayloadType();
			while (value >= 255)
			{
				unit.write(0xff);
				value -= 255;
			}
			unit.write(value);
			value = message.getPayloadLen();
			while (value >= 255)
			{
				unit.write(0xff);
				value -= 255;
			}
			unit.write(value);
			unit.write(message.getPayloadBuffer(), message.getPayloadOffset(), message.getPayloadLen());
		}

		List<byte[]> ret = new ArrayList<byte[]>();
		for (ByteArrayOutputStream unit : units.values())
		{
			// 0x80 is the rbsp stop bit. Escaping comes after it so that emulation prevention
			// covers the whole payload.
			unit.write(0x80);
			byte[] rbsp = unit.toByteArray();
			byte[] escaped = H264Utils.nalEscape(rbsp, 0, rbsp.length);
			byte[] nal = new byte[escaped.length + 1];
			// Header byte 6 gives nal_ref_idc 0 and type SEI.
			nal[0] = NAL_TYPE_SEI;
			System.arraycopy(escaped, 0, nal, 1, escaped.length);
			ret.add(nal);
		}
		return ret;
	}

	public PacketFragmentList injectSEIMessages(byte[] buffer, int offset, int len, int nalUnitLen)
	{
		PacketFragmentList ret = new PacketFragmentList();
		// An empty message list yields no units, so the frame is rebuilt with its walked SEI units
		// removed.
		List<byte[]> seiUnits = buildSEIUnits();
		boolean injected = false;
		int pos = 0;
		while (pos + nalUnitLen < len)
		{
			int nalLen = BufferUtils.byteArrayToInt(buffer, offset + pos, nalUnitLen);
			if (nalLen <= 0 || pos + nalUnitLen + nalLen > len)
				break;
			int nalType = buffer[offset + pos + nalUnitLen] & 0x1f;
			boolean isVCL = nalType >= 1 && nalType <= 5;
			// New units go in once, before the first SEI or slice unit (types 1 to 5), so leading
			// delimiters or parameter sets stay in front.
			if (!injected && (nalType == NAL_TYPE_SEI || isVCL))
			{
				for (byte[] nal : seiUnits)
				{
					ret.addPacketFragment(new PacketFragment(BufferUtils.intToByteArray(nal.length, nalUnitLen)));
					ret.addPacketFragment(new PacketFragment(nal));
				}
				injected = true;
			}
			// Old SEI units are left out because their messages are already in seiUnits.
			if (nalType != NAL_TYPE_SEI)
				ret.addPacketFragment(new PacketFragment(buffer, offset + pos, nalUnitLen + nalLen));
			pos += nalUnitLen + nalLen;
		}
		if (pos < len)
			ret.addPacketFragment(new PacketFragment(buffer, offset + pos, len - pos));
		// With no SEI or slice unit found, the new units are appended after everything else.
		if (!injected)
		{
			for (byte[] nal : seiUnits)
			{
				ret.addPacketFragment(new PacketFragment(BufferUtils.intToByteArray(nal.length, nalUnitLen)));
				ret.addPacketFragment(new PacketFragment(nal));
			}
		}
		return ret;
	}

	public void injectSEIMessages(AMFPacket packet, int nalUnitLen)
	{
		if (packet == null || packet.getSize() <= 5)
			return;
		byte[] data = packet.getData();
		PacketFragmentList fragments = injectSEIMessages(data, 5, packet.getSize() - 5, nalUnitLen);
		ByteArrayOutputStream out = new ByteArrayOutputStream(packet.getSize() + 64);
		out.write(data, 0, 5);
		for (IPacketFragment fragment : fragments.getFragments())
			out.write(fragment.getBuffer(), fragment.getOffset(), fragment.getLen());
		packet.setDataBuffer(out.toByteArray());
		// Cleared because the packet now matches the message list.
		modified = false;
	}
}
