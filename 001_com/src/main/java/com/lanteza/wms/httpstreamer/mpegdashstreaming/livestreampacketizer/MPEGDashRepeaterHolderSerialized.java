/*
 * Holds the wire form of one repeater event as two byte ranges, a header chunk and an optional
 * data payload, plus an output type code and timecode. MPEGDashRepeaterHolder.serialize() fills
 * the protected fields directly, and the accessors expose them to other callers.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer;

public class MPEGDashRepeaterHolderSerialized
{
	/**
	 * Set by serialize() to the whole chunk from offset 0, including its two-byte length prefix.
	 */
	protected byte[] header = null;
	protected int hoffset = 0;
	protected int hlen = 0;
	/**
	 * Null unless the event carries a packet; then it holds the serialized packet bytes.
	 */
	protected byte[] data = null;
	protected int doffset = 0;
	protected int dlen = 0;
	/**
	 * 9 for most events, or the repeater code itself for reset and message.
	 */
	protected int type = 0;
	protected long timecode = 0;
	
	// getters/setters
	public byte[] getHeader() {
		return header;
	}
	public void setHeader(byte[] header) {
		this.header = header;
	}
	public int getHoffset() {
		return hoffset;
	}
	public void setHoffset(int hoffset) {
		this.hoffset = hoffset;
	}
	public int getHlen() {
		return hlen;
	}
	public void setHlen(int hlen) {
		this.hlen = hlen;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public int getDoffset() {
		return doffset;
	}
	public void setDoffset(int doffset) {
		this.doffset = doffset;
	}
	public int getDlen() {
		return dlen;
	}
	public void setDlen(int dlen) {
		this.dlen = dlen;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getTimecode() {
		return timecode;
	}
	public void setTimecode(long timecode) {
		this.timecode = timecode;
	}
}
