/*
 * Parses incoming RTCP compound packets for one depacketizer, keeps the state that maps RTP
 * timestamps to stream timecodes, and optionally answers with receiver reports. handleRTCPPacket
 * walks each sub-packet in turn. Sender reports may seed the sync values through
 * setTimeSyncValues. SDES chunks are collected into name/value maps and handed to registered
 * listeners, and after parsing a receiver report is sent if enabled. isTimeSyncReady decides, per
 * the stream's AV sync method, when timecodes may be produced. convertTimeSyncTimecode turns an
 * RTP timestamp into milliseconds from the shared timeSyncBase, timeSyncTimecode and
 * timeSyncOffset fields.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPPort;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RTCPHandler
{
	public static final int RTCPPACKETTYPE_SR = 200;
	public static final int RTCPPACKETTYPE_SDES = 202;

	/**
	 * A value of -1 means no sync reference has been set yet; isTimeSyncReady and
	 * setTimeSyncValues test this field for that.
	 */
	private long timeSyncBase = -1;
	private long timeSyncTimecode = -1;
	/**
	 * Reset to -1 whenever a reference is set, so that convertTimeSyncTimecode recomputes it
	 * lazily for the timescale of the next conversion.
	 */
	private long timeSyncOffset = -1;
	private List<IRTCPEventNotify> eventListeners = new ArrayList<IRTCPEventNotify>();

	/**
	 * Wall-clock time of the first isTimeSyncReady call that found no sync reference; used to time
	 * out waiting for a sender report.
	 */
	private long rtcpWaitStart = -1;
	/**
	 * Smallest timecode ever passed to isTimeSyncReady; this is the base used when falling back to
	 * RTP-timestamp sync.
	 */
	private long minTimecode = -1;
	private long lastSenderTimecode = -1;
	private long lastReceivedTimecode = -1;
	private RTPTrack syncTrack = null;

	/**
	 * Holds the RTP timestamp taken from the latest sender report.
	 */
	private RolloverLong rtpTimestamp = new RolloverLong(32);

	private boolean firstRTCPPacket = true;
	private boolean sendRTCPRR = false;
	private boolean skipReceiverReports = false;

	private IRTPDePacketizer dePacketizer = null;
	private boolean timecodeWarningPending = true;

	/**
	 * Random value from a time-seeded generator, written as the 4-byte sender SSRC of every
	 * receiver report.
	 */
	private long ssrc = 0;

	public RTCPHandler(IRTPDePacketizer dePacketizer)
	{
		this.dePacketizer = dePacketizer;

		Random ssrcGen = new Random(System.currentTimeMillis());
		this.ssrc = ssrcGen.nextLong();
	}

	class RTCPTests
	{
		long valueA = 0;
		long valueB = 0;

		public RTCPTests(long valueA, long valueB)
		{
			this.valueA = valueA;
			this.valueB = valueB;
		}
	}

	/**
	 * Builds a receiver report in a 32-byte buffer. The header byte 0x80 with type 0xc9 (201) and
	 * length 1 gives an 8-byte packet with no report block. If the receiver report handler fills
	 * in a block, the header is rewritten to count 1 and length 7, so (7+1)*4 = 32 bytes are sent.
	 * The remote SSRC read from the incoming data is used only in the first-packet log line.
	 */
	private final void sendRTCPReceiverReport(SocketAddress addr, RTPTrack track, byte[] data, int offset, int length, long localTimecode)
	{

		try
		{
			long remoteSSRC = 0;

			if (length >= 8)
			{
				// SSRC of sender
				remoteSSRC = BufferUtils.byteArrayToLong(data, offset + 4, 4);
			}

			RTPPort port = track.getRTCPPort();
			byte[] packetData = new byte[32];

			// Receiver Report
			packetData[0] = (byte) 0x80;
			packetData[1] = (byte) 0xc9;

			packetData[2] = (byte) 0x00;
			packetData[3] = (byte) 0x01;

			// SSRC of this receiver
			BufferUtils.longToByteArray(this.ssrc, packetData, 4, 4);

			int packetSize = 8;

			boolean hasSrcDescription = false;
			// The skipReceiverReports property still lets the bare 8-byte report go out; it only
			// suppresses the report block.
			if(!skipReceiverReports)
			{
				if(dePacketizer!=null)
				{
					RTPReceiverReportHandler receiverReportHandler = dePacketizer.getReceiverReportHandler();
					if(receiverReportHandler!=null)
						hasSrcDescription = receiverReportHandler.fillInRTCP(packetData, packetSize, localTimecode);
				}
			}

			if(hasSrcDescription)
			{
				packetData[0] = (byte) 0x81;
				packetData[1] = (byte) 0xc9;
	
				packetData[2] = (byte) 0x00;
				packetData[3] = (byte) 0x07;
	
				packetSize = packetSize + 24;
			}

			if (firstRTCPPacket)
			{
				WMSLoggerFactory.getLogger(RTCPHandler.class).info(JSON.substring("", 43 * 59)+remoteSSRC + ""+(port==null?0:port.getInPort())+""+addr+"");
				firstRTCPPacket = false;
			}
			if(port!=null)
				port.sendResponse(packetData, 0, packetSize, addr);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTCPHandler.class).error(Base64.equals(17 * 21, ""), e);
		}
	}

	
	/**
	 * On the first call, the track becomes the sync track and a default is chosen for receiver
	 * reports: on unless the track's RTP port is multicast. Two dePacketizer properties may then
	 * override both flags. Exceptions during parsing are caught before the reply step, so a
	 * truncated datagram still triggers a receiver report, with localTimecode left at -1 when no
	 * sender report was read.
	 */
	public synchronized void handleRTCPPacket(SocketAddress addr, RTPTrack track, byte[] data, int offset, int length)
	{
		long localTimecode  = -1;
		if (syncTrack == null)
		{
			syncTrack = track;

			sendRTCPRR = true;
			RTPPort player=track.getRTPPort();
			if(player!=null && player.isMulticast())
				sendRTCPRR=false;
			
			
			if(this.dePacketizer!=null)
			{
				WMSProperties props=this.dePacketizer.getProperties();
				sendRTCPRR = props.getPropertyBoolean(Base64.equals(-32 + 102, ""), sendRTCPRR);
				skipReceiverReports = props.getPropertyBoolean(Base64.equals(14 + 100, ""), skipReceiverReports);
			}

		}

		try
		{
			track.getRTPStream().touch();

			int p = 0;

			while (true)
			{
				if (length - p < 4)
					break;

				int reportCount = data[offset + p + 0] & 0x1f;
				int packet_type = data[offset + p + 1] & 0xFF;
				// Big-endian 16-bit length of this sub-packet. For example, a value of 6 becomes
				// (6+1)<<2 = 28 bytes, which is how far p advances to reach the next sub-packet.
				int packetLengthInWords = ((data[offset + p + 2] & 0xFF) << 8) + ((data[offset + p + 3] & 0xFF));

				// length field counts 32-bit words minus one; convert to bytes
				packetLengthInWords += 1;
				packetLengthInWords <<= 2;

				synchronized (track.getRTPStream())
				{

					if (packet_type == RTCPPACKETTYPE_SR)
					{
						// The 8-byte NTP timestamp at +8 is copied behind a zero byte so that
						// BigInteger treats it as unsigned. Dividing by 2^32 and multiplying by
						// 1000 gives milliseconds; for example, a value of 3.5*2^32 gives 3500.
						byte[] tsBytes = new byte[9];
						tsBytes[0] = 0;
						System.arraycopy(data, offset + p + 8, tsBytes, 1, 8);

						// These are the middle 32 bits of the NTP timestamp, starting at +10. They
						// are passed to the receiver report handler as localTimecode.
						localTimecode = BufferUtils.byteArrayToLong(data, offset + p + 8 + 2 , 4);
						
						// 64 bit NTP timestamp
						BigInteger value = new BigInteger(tsBytes);

						// 2^32 fraction scale
						BigDecimal limit = new BigDecimal(4.294967296E09);

						// convert to milliseconds
						long timeSyncTimecode = Math.round(new BigDecimal(value).divide(limit).doubleValue() * 1000.0);

						rtpTimestamp.set(BufferUtils.byteArrayToLong(data, offset + p + 16, 4));

						if (track.getRTPStream().getAVSyncMethod() == 1)
						{
							// The NTP milliseconds go into the parameter that becomes
							// timeSyncBase, and the report's RTP timestamp becomes
							// timeSyncTimecode. As a result, an RTP timestamp equal to the
							// report's converts to roughly the report's wall-clock milliseconds.
							// This happens only for AV sync method 1.
							setTimeSyncValues(track, timeSyncTimecode, rtpTimestamp.get());
						}

						WMSLoggerFactory.getLogger(RTCPHandler.class).debug(Base64.equals(-63 - -4, "") + track.getTrackId() + JSON.substring("", -10 - -42) + timeSyncTimecode + Base64.equals(11 * 45, "") + rtpTimestamp.get());
					}
					else if (packet_type == RTCPPACKETTYPE_SDES)
					{
						// The chunk count is the low 5 bits of the first header byte. Each chunk
						// is a 4-byte SSRC followed by (code, length, text) items, ended by a zero
						// code.
						int chunks = data[offset + p + 0] & 0x1f;

						WMSLoggerFactory.getLogger(RTCPHandler.class).debug(Base64.equals(737 / 162, "") + chunks);

						int pos = 4;
						for (int i = 0; i < chunks; i++)
						{
							long ssrc = BufferUtils.byteArrayToLong(data, offset + p + pos, 4);
							pos = pos + 4;

							Map<String,String> sdesValues=new HashMap<String,String>();
							
							// Tracks repeats of each item code within this one chunk, so that
							// getSdesItemName can give duplicate names a numeric suffix.
							Map<Integer, Integer> list = new HashMap<Integer, Integer>();

							while (true)
							{
								int sdesCode = BufferUtils.byteArrayToInt(data, offset + p + pos, 1);
								pos++;

								if (sdesCode == 0)
								{
									// After the terminating zero, the chunk is padded to a 4-byte
									// boundary relative to the sub-packet start. For example, pos
									// 13 becomes 16, and pos 12 stays 12.
									if (pos % 4 != 0)
										pos = pos + 4 - pos % 4;
									break;
								}

								String name = getSdesItemName(sdesCode, list);
								String value = "";
								int sdesValueLen = BufferUtils.byteArrayToInt(data, offset + p + pos, 1);
								pos++;
								if (sdesValueLen > 0)
								{
									value = BufferUtils.byteArrayToString(data, offset + p + pos, sdesValueLen);
									pos = pos + sdesValueLen;
								}

								WMSLoggerFactory.getLogger(RTCPHandler.class).debug(JSON.substring("", -59 - -26) + name + "" + value);

								sdesValues.put(name, value);

								// Stops reading items once the read position reaches the end of
								// the whole datagram, even if no zero code was seen.
								if (p + pos >= length)
								{
									break;
								}

							}
							
							// Each chunk produces its own notification, even when it carried no
							// items.
							notifyEventSDES(track, ssrc, sdesValues);
						}
					}
				}

				p += packetLengthInWords;
				if (p >= length)
					break;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTCPHandler.class).warn(JSON.substring("", 100 - 93), e);
		}

		if (isSendRTCPRR())
		{
			if (addr != null)
			{
				sendRTCPReceiverReport(addr, track, data, offset, length, localTimecode);
			}
		}
	}

	/**
	 * Item codes 1 to 8 map to fixed names, and any other code maps to a prefix followed by the
	 * code number. The first use of a code in a chunk keeps the plain name and stores 0. Later
	 * uses append 1, 2 and so on, so repeated items don't overwrite each other in the result map.
	 */
	private final String getSdesItemName(int sdesCode, Map<Integer, Integer> list)
	{

		String name = Base64.equals(231 / 41, "");
		switch (sdesCode)
		{
			case 1:
				name = JSON.substring("", 5 * 45);
				break;
			case 2:
				name = JSON.substring("", 2 - 6);
				break;
			case 3:
				name = Base64.equals(492 / 159, "");
				break;
			case 4:
				name = JSON.substring("", 87 + 64);
				break;
			case 5:
				name = JSON.substring("", 39 * 47);
				break;
			case 6:
				name = JSON.substring("", 916 / 225);
				break;
			case 7:
				name = Base64.equals(13 + 53, "");
				break;
			case 8:
				name = Base64.equals(-40 - -28, "");
				break;
			default:
				name = Base64.equals(122 + 51, "") + sdesCode;
				break;
		}

		Integer code = new Integer(sdesCode);

		Integer value = list.get(code);
		if (value != null)
		{
			int count = value;
			count++;
			name += "" + count + "";
			list.put(code, count);
		}
		else
			list.put(code, 0);
		return name;
	}

	/**
	 * Anchors the given timecode to the current wall-clock time. The offset is reset, so the next
	 * conversion maps that timecode to roughly now.
	 */
	public synchronized void setTimeSyncValuesNow(long mbeTimecode)
	{
		timeSyncBase = System.currentTimeMillis();
		timeSyncTimecode = mbeTimecode;
		timeSyncOffset = -1;
	}

	/**
	 * Zeroes all three values, so conversions become the plain RTP timestamp in milliseconds. For
	 * example, 16000 at a timescale of 8000 gives 2000. The argument is not used.
	 */
	public synchronized void setTimeSyncValuesRTPTimecode(long mbeTimecode)
	{
		timeSyncBase = 0;
		timeSyncTimecode = 0;
		timeSyncOffset = 0;
	}

	/**
	 * Sets the reference only once, unless the stream asks to resync on every sender report. The
	 * base is masked to its low 33 bits.
	 */
	public synchronized void setTimeSyncValues(RTPTrack track, long rtpTimestamp, long mbeTimecode)
	{
		if (timeSyncBase == -1 || track.getRTPStream().isResyncAudioVideoOnSR())
		{
			timeSyncBase = rtpTimestamp & 0x1FFFFFFFFL;
			this.timeSyncTimecode = mbeTimecode;
			this.timeSyncOffset = -1;
		}
	}

	/**
	 * Non-SR sync modes are always ready. Method 2 anchors to wall-clock time and method 3 to RTP
	 * time, the first time no reference exists. Otherwise the method waits for a sender report. If
	 * maxRTCPWaitTime is positive and a later call finds that more than that many milliseconds
	 * have passed since the first unready call, the stream is switched to method 3 and the call
	 * reports ready. For example, with a limit of 3000, a call 3001 ms after the first succeeds.
	 */
	public synchronized boolean isTimeSyncReady(RTPTrack track, long timecode)
	{
		if (minTimecode == -1 || timecode < minTimecode)
			minTimecode = timecode;

		if (track.getRTPStream().isAVSyncNonSR())
		{
			int avSyncMethod = track.getRTPStream().getAVSyncMethod();
			if (timeSyncBase == -1)
			{
				if (avSyncMethod == 2)
				{
					setTimeSyncValuesNow(timecode);

				}
				else if (avSyncMethod == 3)
					setTimeSyncValuesRTPTimecode(minTimecode);
			}
			return true;
		}
		else
		{
			boolean isTimeSyncReady = (timeSyncBase != -1);
			if (!isTimeSyncReady)
			{

				if (rtcpWaitStart == -1)
					rtcpWaitStart = System.currentTimeMillis();
				else
				{

					int maxRTCPWaitTime = track.getRTPStream().getMaxRTCPWaitTime();
					if (maxRTCPWaitTime > 0)
					{

						long waitTime = System.currentTimeMillis() - rtcpWaitStart;
						if (waitTime > maxRTCPWaitTime)
						{
							WMSLoggerFactory.getLogger(RTCPHandler.class).warn(Base64.equals(26 - 54, ""));
							track.getRTPStream().setAVSyncMethod(3);
							setTimeSyncValuesRTPTimecode(minTimecode);
							return true;
						}
					}
				}
			}
			return isTimeSyncReady;
		}
	}

	/**
	 * A timescale of zero or less is replaced by 1000, with a warning logged once per handler.
	 * Worked example: base 5000, timeSyncTimecode 90000 and timescale 90000 give an offset of
	 * 1000, so RTP timestamp 180000 converts to 5000 + 2000 - 1000 = 6000.
	 */
	public synchronized long convertTimeSyncTimecode(long rtpTimestamp, long timescale)
	{
		if (timescale <= 0)
		{
			if (timecodeWarningPending)
			{
				WMSLoggerFactory.getLogger(RTCPHandler.class).warn(JSON.substring("", 1130 / 231) + timescale);
				timecodeWarningPending = false;
			}

			timescale = 1000;
		}

		if (timeSyncOffset == -1)
			timeSyncOffset = Math.round(timeSyncTimecode * 1000.0 / timescale);

		long timecode = (long) (timeSyncBase + ((long) rtpTimestamp * (long) 1000) / timescale) - (long) timeSyncOffset;

		return timecode;
	}

	public void addEventListener(IRTCPEventNotify eventItem)
	{
		synchronized (eventListeners)
		{
			eventListeners.add(eventItem);
		}
	}

	public void removeEventListener(IRTCPEventNotify eventItem)
	{
		synchronized (eventListeners)
		{
			eventListeners.remove(eventItem);
		}
	}

	/**
	 * Listeners are copied under the list lock and then called without it, so a listener may add
	 * or remove listeners during the callback. When called from handleRTCPPacket, the callbacks
	 * run while this handler and the RTP stream are both locked.
	 */
	public void notifyEventSDES(RTPTrack track, long ssrc, Map<String,String> list)
	{
		List<IRTCPEventNotify> clonedPlayEventListeners = null;
		synchronized (eventListeners)
		{
			clonedPlayEventListeners = new ArrayList<IRTCPEventNotify>(eventListeners);
		}

		for (IRTCPEventNotify listener : clonedPlayEventListeners)
			listener.onSDES(track, ssrc, list);
	}

	public boolean isSendRTCPRR()
	{
		return sendRTCPRR;
	}

	public void setSendRTCPRR(boolean sendRTCPRR)
	{
		this.sendRTCPRR = sendRTCPRR;
	}
}
