/*
 * Holds one message's header values with a payload array that can be filled in several pieces.
 * size is the declared payload length and filled counts the bytes written from the start. data may
 * be longer than size, and getMissing() reports how far filled falls short of size. addData() and
 * addDataEx() grow data as needed and raise size when more arrives than was declared.
 * serializePacket() and deserializePacket() write and read the header fields and the first size
 * bytes as one flat array, in a fixed field order.
 */
package com.lanteza.wms.amf;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * One media or data message: its type (8 audio, 9 video, 18 and 15 data), stream id, timecodes and
 * payload, which may arrive in parts.
 */
public class AMFPacket implements Cloneable
{
	private int type = 0;
	private int src = 0;
	/**
	 * Declared payload length. It may be smaller than data.length, and only the first size bytes
	 * are exposed by getDataBuffer() or serialized.
	 */
	private int size = 0;
	/**
	 * Bytes written so far, counted from the start of data; addDataEx() never lowers it, but
	 * truncatePacket() can.
	 */
	private int filled = 0;
	/**
	 * Never null: setDataBuffer() swaps a null for an empty array.
	 */
	private byte[] data = new byte[0];
	private long timecode = 0;
	private long absTimecode = 0;
	private long seq = 0;
	/**
	 * Created on the first putAllExtraData() with a non-null map; null means no extra data.
	 */
	private Map<String, IAMFPacketExtraData> extraData = null;

	public AMFPacket()
	{
	}

	public AMFPacket(int type, int src, int size)
	{
		this.type = type;
		this.src = src;
		this.size = size;
		// Room for the whole payload but nothing filled, so getMissing() starts at size.
		this.data = new byte[size];
	}

	public AMFPacket(int type, int src, byte[] data)
	{
		this.type = type;
		this.src = src;
		setDataBuffer(data);
	}

	public AMFPacket clone()
	{
		return clone(false);
	}

	/**
	 * A deep clone has its own copy of the payload; otherwise the two share it.
	 */
	public AMFPacket clone(boolean deep)
	{
		AMFPacket packet = new AMFPacket();
		packet.type = type;
		packet.src = src;
		packet.size = size;
		if (deep)
		{
			// Copies the whole array, including any bytes past size.
			packet.data = new byte[data.length];
			System.arraycopy(data, 0, packet.data, 0, data.length);
		}
		else
			packet.data = data;
		packet.filled = filled;
		packet.timecode = timecode;
		packet.absTimecode = absTimecode;
		packet.seq = seq;
		// The map is copied, but its values are shared between the two packets.
		packet.extraData = extraDataClone();
		return packet;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setType(byte type)
	{
		// Masked so a byte of 0x89 becomes 137, not -119.
		this.type = type & 0xFF;
	}

	public boolean isAudio()
	{
		return type == 8;
	}

	public boolean isVideo()
	{
		return type == 9;
	}

	public int getSrc()
	{
		return src;
	}

	public void setSrc(int src)
	{
		this.src = src;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		// Growing keeps the first filled bytes; lowering size leaves data and filled as they are.
		if (size > data.length)
		{
			byte[] newData = new byte[size];
			System.arraycopy(data, 0, newData, 0, filled);
			data = newData;
		}
		this.size = size;
	}

	public long getSeq()
	{
		return seq;
	}

	public void setSeq(long seq)
	{
		this.seq = seq;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	public long getAbsTimecode()
	{
		return absTimecode;
	}

	public void setAbsTimecode(long absTimecode)
	{
		this.absTimecode = absTimecode;
	}

	public void setTimecodes(long timecode, long absTimecode)
	{
		this.timecode = timecode;
		this.absTimecode = absTimecode;
	}

	/**
	 * Bytes still to come before the packet is whole.
	 */
	public int getMissing()
	{
		// Clamped at 0, so size 10 with filled 12 gives 0, not -2.
		return Math.max(size - filled, 0);
	}

	/**
	 * Appends payload bytes and returns the bytes still missing; 0 means the packet is whole.
	 */
	public int addData(byte[] buffer, int offset, int len)
	{
		return addDataEx(buffer, offset, filled, len);
	}

	/**
	 * Copies len bytes of buffer from offset into the packet's data at dataOffset; the packet may grow past its size.
	 */
	public int addDataEx(byte[] buffer, int offset, int dataOffset, int len)
	{
		// Worked case: size 20, filled 10, and addData of 15 bytes gives needed 25, so data grows
		// to 25, filled and size become 25, and 0 is returned. Only the first filled bytes move to
		// the new array, so a gap between filled and dataOffset reads as zeros.
		int needed = dataOffset + len;
		if (needed > data.length)
		{
			byte[] newData = new byte[needed];
			System.arraycopy(data, 0, newData, 0, filled);
			data = newData;
		}
		System.arraycopy(buffer, offset, data, dataOffset, len);
		if (needed > filled)
			filled = needed;
		if (filled > size)
			size = filled;
		return getMissing();
	}

	public void truncatePacket(int len)
	{
		// Only shrinks; a len at or above size does nothing.
		if (len < size)
		{
			size = len;
			filled = Math.min(filled, len);
		}
	}

	public byte[] getData()
	{
		return data;
	}

	public ByteBuffer getDataBuffer()
	{
		// Wraps without copying, limited to the first size bytes.
		return ByteBuffer.wrap(data, 0, size);
	}

	public void setDataBuffer(byte[] dataBuffer)
	{
		// The array is taken as is, not copied, and size and filled both become its length.
		data = (dataBuffer == null) ? new byte[0] : dataBuffer;
		size = data.length;
		filled = size;
	}

	public void setDataBuffer(ByteBuffer dataBuffer)
	{
		if (dataBuffer == null)
		{
			setDataBuffer((byte[])null);
			return;
		}
		// Reads from index 0 up to the limit whatever the source position is, through a duplicate
		// so the caller's position does not move.
		byte[] bytes = new byte[dataBuffer.limit()];
		ByteBuffer copy = dataBuffer.duplicate();
		copy.position(0);
		copy.get(bytes);
		setDataBuffer(bytes);
	}

	public int getFirstByte()
	{
		// Gives 0 for an empty payload, otherwise the first byte as 0 to 255; getSecondByte()
		// follows the same rule.
		return (size > 0) ? (data[0] & 0xFF) : 0;
	}

	public int getSecondByte()
	{
		return (size > 1) ? (data[1] & 0xFF) : 0;
	}

	public boolean isExtraData()
	{
		return extraData != null && extraData.size() > 0;
	}

	public void putAllExtraData(Map<String, IAMFPacketExtraData> extraData)
	{
		if (extraData == null)
			return;
		if (this.extraData == null)
			this.extraData = new HashMap<String, IAMFPacketExtraData>();
		// Entries whose keys are already present are replaced.
		this.extraData.putAll(extraData);
	}

	public Map<String, IAMFPacketExtraData> extraDataClone()
	{
		return extraDataClone(extraData);
	}

	public static Map<String, IAMFPacketExtraData> extraDataClone(Map<String, IAMFPacketExtraData> extraData)
	{
		if (extraData == null)
			return null;
		// Shallow: the keys and values are the same objects.
		return new HashMap<String, IAMFPacketExtraData>(extraData);
	}

	/**
	 * Header fields and payload as bytes, read back by deserializePacket(); extra data is not kept.
	 */
	public byte[] serializePacket()
	{
		try
		{
			// 33 is the header size: 1 + 4 + 8 + 8 + 8 + 4 bytes for type, src, the two timecodes,
			// seq and size.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(size + 33);
			DataOutputStream out = new DataOutputStream(baos);
			// Only the low 8 bits of type are written.
			out.writeByte(type);
			out.writeInt(src);
			out.writeLong(timecode);
			out.writeLong(absTimecode);
			out.writeLong(seq);
			out.writeInt(size);
			// The first size bytes of data go out, so data must hold at least size bytes.
			out.write(data, 0, size);
			return baos.toByteArray();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFPacket.class).error("AMFPacket.serializePacket: ", e);
		}
		// Any failure is logged and gives null.
		return null;
	}

	public static AMFPacket deserializePacket(byte[] buffer)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
			// Fields are read in the same order serializePacket() writes them.
			int type = in.readUnsignedByte();
			int src = in.readInt();
			long timecode = in.readLong();
			long absTimecode = in.readLong();
			long seq = in.readLong();
			int length = in.readInt();
			// The length is checked against the bytes left before allocating, so a wrong length
			// gives a logged EOFException and null instead of a huge array.
			if (length > in.available())
				throw new EOFException();
			byte[] payload = new byte[length];
			in.readFully(payload);
			// size and filled both become length, so the rebuilt packet is whole.
			AMFPacket packet = new AMFPacket(type, src, payload);
			packet.setTimecodes(timecode, absTimecode);
			packet.setSeq(seq);
			return packet;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AMFPacket.class).error("AMFPacket.deserializePacket: ", e);
		}
		return null;
	}

	public String toString()
	{
		return "{AMFPacket: type:" + type + " src:" + src + " size:" + size + " seq:" + seq + " absTimecode:" + absTimecode + " timecode:" + timecode + "}";
	}
}
