/*
 * Every overridden accessor forwards to the wrapped packet, so size, type, source, sequence,
 * timecodes and data are read from and written to that packet; only the UTC time is held in this
 * object. The wrapped packet must not be null for any forwarded call to succeed. clone rebuilds
 * the wrapper around the inner packet's own clone, and toString combines the inner packet's fields
 * with the UTC time.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;

import java.nio.ByteBuffer;

/**
 * Wrapper for an {@link AMFPacket} with a UTC time attached to it. The class delegates its functionality to
 * the wrapped packet and additionally stores the UTC time.
 */
public class DvrAMFPacket extends AMFPacket {

    /**
     * Target of all delegation. Its null default is always replaced by the constructor argument.
     */
    private AMFPacket packet = null;
    /**
     * Not forwarded to the wrapped packet; it is used only by the accessors, clone and toString.
     */
    private long utcTime = 0;

    public DvrAMFPacket(AMFPacket packet, long utcTime) {
        super();
        this.packet = packet;
        this.utcTime = utcTime;
    }

    @Override
    public AMFPacket clone() {
        // The copy gets its own inner packet from packet.clone() and the same UTC time, so its
        // runtime type stays DvrAMFPacket.
        return new DvrAMFPacket(packet.clone(), utcTime);
    }

    public long getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    /**
     * Returns the same inner instance, so changes made through it are visible through this
     * wrapper.
     */
    public AMFPacket getPacket() {
        return packet;
    }

    @Override
    public int getSize() {
        return packet.getSize();
    }

    @Override
    public void setSize(int size) {
        // Changes the inner packet's size; the superclass fields set up by super() are not
        // touched.
        packet.setSize(size);
    }

    @Override
    public void truncatePacket(int len) {
        packet.truncatePacket(len);
    }

    @Override
    public int getMissing() {
        return packet.getMissing();
    }

    @Override
    public void setDataBuffer(ByteBuffer dataBuffer) {
        packet.setDataBuffer(dataBuffer);
    }

    @Override
    public void setDataBuffer(byte[] dataBuffer) {
        packet.setDataBuffer(dataBuffer);
    }

    @Override
    public int addData(byte[] data, int offset, int size) {
        return packet.addData(data, offset, size);
    }

    @Override
    public int getType() {
        return packet.getType();
    }

    @Override
    public void setType(int type) {
        packet.setType(type);
    }

    @Override
    public int getSrc() {
        return packet.getSrc();
    }

    @Override
    public void setSrc(int src) {
        packet.setSrc(src);
    }

    @Override
    public long getTimecode() {
        return packet.getTimecode();
    }

    @Override
    public void setTimecodes(long relativeTimecode, long absoluteTimecode) {
        packet.setTimecodes(relativeTimecode, absoluteTimecode);
    }

    @Override
    public void setTimecode(long timecode) {
        packet.setTimecode(timecode);
    }

    @Override
    public long getAbsTimecode() {
        return packet.getAbsTimecode();
    }

    @Override
    public void setAbsTimecode(long absTimecode) {
        packet.setAbsTimecode(absTimecode);
    }

    @Override
    public long getSeq() {
        return packet.getSeq();
    }

    @Override
    public void setSeq(long seq) {
        packet.setSeq(seq);
    }

    @Override
    public boolean isAudio() {
        return packet.isAudio();
    }

    @Override
    public boolean isVideo() {
        return packet.isVideo();
    }

    @Override
    public ByteBuffer getDataBuffer() {
        return packet.getDataBuffer();
    }

    @Override
    public byte[] getData() {
        return packet.getData();
    }

    @Override
    public int getFirstByte() {
        return packet.getFirstByte();
    }

    @Override
    public int getSecondByte() {
        return packet.getSecondByte();
    }

    @Override
    public int addDataEx(byte[] data, int offset, int size, int capacity) {
        return packet.addDataEx(data, offset, size, capacity);
    }

    @Override
    public String toString() {
        // All values except the last come from the inner packet, in the order size, type, source,
        // sequence, absolute timecode, timecode; the UTC time is last.
        return String.format(JSON.substring("",
                3 * 9),
                packet.getSize(),
                packet.getType(),
                packet.getSrc(),
                packet.getSeq(),
                packet.getAbsTimecode(),
                packet.getTimecode(),
                utcTime);
    }
}
