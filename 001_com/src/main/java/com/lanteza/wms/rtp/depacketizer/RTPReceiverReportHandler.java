/*
 * Tracks the RTP packets of one sender to fill in an RTCP receiver report block. handleRTPPacket
 * reads each packet's sequence number, timestamp and SSRC, counts packets, follows sequence
 * wrap-arounds and keeps a running interarrival jitter. fillInRTCP turns that state into the
 * block's loss, highest sequence and jitter fields, and each call moves the baseline of the loss
 * fraction. Both methods synchronize on the handler.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.net.SocketAddress;

public class RTPReceiverReportHandler
{
	private boolean haveData = false;
	private long senderSSRC = 0;
	private int baseSeq = 0;
	private int maxSeq = 0;
	private long cycles = 0;
	private long received = 0;
	private long expectedPrior = 0;
	private long receivedPrior = 0;
	private long lastTransit = 0;
	private double jitter = 0.0;

	public synchronized void handleRTPPacket(SocketAddress address, RTPTrack track, byte[] buffer, int offset, int length)
	{
		if (length < 12)
			return;

		int seq = BufferUtils.byteArrayToInt(buffer, offset+2, 2);
		long timestamp = BufferUtils.byteArrayToLong(buffer, offset+4, 4);
		long ssrc = BufferUtils.byteArrayToLong(buffer, offset+8, 4);

		int timescale = track == null ? 0 : track.getTimescale();
		// Arrival is in timescale units: at 90000 units per second, 2000 ms gives 180000. With no
		// timescale, jitter is not tracked.
		long arrival = timescale > 0 ? (System.nanoTime() / 1000000L) * timescale / 1000L : 0;

		if (!haveData || ssrc != senderSSRC)
		{
			haveData = true;
			senderSSRC = ssrc;
			baseSeq = seq;
			maxSeq = seq;
			cycles = 0;
			received = 1;
			expectedPrior = 0;
			receivedPrior = 0;
			jitter = 0.0;
			lastTransit = arrival - timestamp;
			return;
		}

		// A packet counts as newer when it is less than half the sequence space ahead. For
		// example, max 65534 and seq 1 give delta 3, a wrap, so cycles grows by 65536.
		int delta = (seq - maxSeq) & 0xffff;
		if (delta < 0x8000)
		{
			if (seq < maxSeq)
				cycles += 0x10000;
			maxSeq = seq;
		}
		received++;

		if (timescale > 0)
		{
			long transit = arrival - timestamp;
			long d = Math.abs(transit - lastTransit);
			lastTransit = transit;
			jitter += (d - jitter) / 16.0;
		}
	}

	public synchronized boolean fillInRTCP(byte[] data, int offset, long lastSenderReport)
	{
		if (!haveData || data.length < offset + 24)
			return false;

		long extendedMax = cycles + maxSeq;
		long expected = extendedMax - baseSeq + 1;
		long lost = expected - received;
		lost = Math.max(Math.min(lost, 0x7fffffL), -0x800000L);

		long expectedInterval = expected - expectedPrior;
		long receivedInterval = received - receivedPrior;
		expectedPrior = expected;
		receivedPrior = received;
		long lostInterval = expectedInterval - receivedInterval;
		// The lost share of the interval, scaled to 256: 10 lost of 100 expected gives 25.
		int fraction = (expectedInterval == 0 || lostInterval <= 0) ? 0 : (int)((lostInterval << 8) / expectedInterval);

		BufferUtils.longToByteArray(senderSSRC, data, offset, 4);
		data[offset+4] = (byte)Math.min(fraction, 255);
		BufferUtils.longToByteArray(lost, data, offset+5, 3);
		BufferUtils.longToByteArray(extendedMax, data, offset+8, 4);
		BufferUtils.longToByteArray((long)jitter, data, offset+12, 4);
		BufferUtils.longToByteArray(lastSenderReport, data, offset+16, 4);
		BufferUtils.longToByteArray(0, data, offset+20, 4);
		return true;
	}
}
