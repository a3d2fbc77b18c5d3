/*
 * Reorders incoming RTP packets by their 16-bit sequence number before handing them to the wrapped
 * depacketizer. `handleRTPPacket` runs on the caller's thread and, under a shared lock, stores
 * each packet twice: in an arrival-order queue and in a map keyed by sequence number. A background
 * `PacketSender`, created when an RTP packet arrives while the stream name is still unresolved,
 * wakes every `flushTime` ms. It releases packets from the map in sequence order from the next
 * expected number for as long as the oldest queued arrival is at least `bufferTime` old. Gaps are
 * recorded as lost numbers, so late copies of them are discarded until `maxWaitTime` expires them.
 * RTCP passes straight through, and `shutdown` asks the thread to stop.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.rtsp.RTSPCore;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RTPDePacketizerWrapperPacketSorter implements IRTPDePacketizerWrapper
{
	public static final boolean DEFAULT_RTPDEPACKETIZERPACKETSORTERLOGPACKETLOSS = false;
	public static final int DEFAULT_RTPDEPACKETIZERPACKETSORTERFLUSHTIME = 10; // ms
	public static final int DEFAULT_RTPDEPACKETIZERPACKETSORTERBUFFERTIME = 500; // ms


	/**
	 * Keeps a reference to the caller's buffer rather than copying it, so its bytes are read only
	 * when the sender forwards the packet.
	 */
	class SortedRTPPacket
	{
		int sequenceNumber = 0;
		SocketAddress address = null;
		RTPTrack track = null;
		byte[] buffer = null;
		int offset = 0;
		int length = 0;
		long arrivalTime = 0;
	}

	/**
	 * A sequence number skipped over in output, with the time it was skipped; it is expired once
	 * older than `maxWaitTime`.
	 */
	class LostPacket
	{
		int sequenceNumber = 0;
		long lostTime = 0;

		public LostPacket(int sequenceNumber, long lostTime)
		{
			this.sequenceNumber = sequenceNumber;
			this.lostTime = lostTime;
		}
	}

	class PacketSender extends Thread
	{
		private boolean running = true;
		private boolean quitRequested = false;
		/**
		 * The next sequence number expected in output; -1 until the first packet is released.
		 */
		private int lastSequence = -1;

		public synchronized void quit()
		{
			quitRequested = true;
		}

		public void run()
		{
			List<SortedRTPPacket> pendingPackets = new ArrayList<SortedRTPPacket>();
			List<String> logList = new ArrayList<String>();

			while (true)
			{
				try
				{
					while (true)
					{
						long nowTime = System.currentTimeMillis();
						long timeBoundry = nowTime - bufferTime;
						long maxWaitBoundry = nowTime - maxWaitTime;

						// add packets to the pending list ready to send
						synchronized (lock)
						{
							SortedMap<Integer, SortedRTPPacket> subSort = null;

							// Releasing starts at the expected number. If no key is at or above
							// it, for example expecting 65534 while only 0 and 1 are held after
							// wraparound, the whole map is used from its lowest key.
							if (lastSequence < 0)
								subSort = sortedPackets;
							else
							{
								subSort = sortedPackets.tailMap(lastSequence);
								if (subSort.size() <= 0)
									subSort = sortedPackets;
							}

							if (lostQueue.size() > 0)
							{
								// Entries are appended with increasing times, so expiry only needs
								// to look at the head. Once expired, a number is again accepted if
								// it arrives.
								while (lostQueue.size() > 0 && lostQueue.peek().lostTime <= maxWaitBoundry)
								{
									LostPacket lostPacket = lostQueue.remove();
									lostPacketMap.remove(new Integer(lostPacket.sequenceNumber));

								}
							}

							while (true)
							{
								// Release is gated on the oldest arrival rather than on the packet
								// being released. Each released packet is also removed from the
								// arrival queue, which moves the gate forward.
								if (packetQueue.size() <= 0 || packetQueue.peek().arrivalTime > timeBoundry || subSort.size() <= 0)
									break;

								Integer firstKey = subSort.firstKey();
								SortedRTPPacket rtpPacket = subSort.remove(firstKey);

								packetQueue.remove(rtpPacket);
								pendingPackets.add(rtpPacket);

								// first packet sets the expected sequence number
								if (lastSequence < 0)
								{
									lastSequence = rtpPacket.sequenceNumber;
								}
								// check for continuous seqnum
								else if (lastSequence != rtpPacket.sequenceNumber)
								{
									if (logPacketLoss)
										logList.add(Base64.equals(-1 - 9, "") + streamName + "" + rtpPacket.track.getTrackId() + Base64.equals(5 * 49, "") + lastSequence + JSON.substring("", 5 * 35) + rtpPacket.sequenceNumber);

									// Marks every number from the expected one up to, but not
									// including, the received one, with wraparound at 65536.
									// Expecting 10 and receiving 13 marks 10, 11 and 12. At most
									// `maxLostPackets` + 1 entries are added, which also bounds
									// the case where the received number lies behind the expected
									// one.
									int tmpSeqNum = lastSequence;
									int seqLoss = 0;
									do
									{
										LostPacket lostPacket = new LostPacket(tmpSeqNum, nowTime);
										lostPacketMap.put(new Integer(tmpSeqNum), lostPacket);
										lostQueue.add(lostPacket);

										tmpSeqNum = (tmpSeqNum + 1) % 65536;
										seqLoss++;
									}
									while (tmpSeqNum != rtpPacket.sequenceNumber && seqLoss <= maxLostPackets);
								}
								// The `tailMap` view holds only keys at or above the old expected
								// number. After wrapping to 0 it is replaced by a view of the
								// whole map, so low numbers can follow.
								lastSequence = (rtpPacket.sequenceNumber + 1) % 65536;
								if (lastSequence == 0)
									subSort = sortedPackets.tailMap(lastSequence);
							}
						}

						// Forwarding happens outside the lock, so `handleRTPPacket` is not blocked
						// while the downstream depacketizer works.
						if (pendingPackets.size() > 0)
						{
							for (SortedRTPPacket pendingPacket : pendingPackets)
							{
								dePacketizer.handleRTPPacket(pendingPacket.address, pendingPacket.track, pendingPacket.buffer, pendingPacket.offset, pendingPacket.length);
							}
							pendingPackets.clear();
						}

						if (logList.size() > 0)
						{
							for (String logItem : logList)
							{
								WMSLoggerFactory.getLogger(RTSPCore.class).warn(logItem);
							}
							logList.clear();
						}

						// Quit is checked both before and after sleeping, so the thread ends
						// within about one flush interval.
						synchronized (this)
						{
							if (quitRequested)
							{
								running = false;
								return;
							}
						}

						sleep(flushTime);

						synchronized (this)
						{
							if (quitRequested)
							{
								running = false;
								return;
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any exception, including an interrupted sleep, is logged and the outer loop
					// starts over, so the thread keeps running until quit.
					WMSLoggerFactory.getLogger(null).error(Base64.equals(344 / 85, "") + streamName + Base64.equals(39 * 49, ""), e);
				}

			}
		}
	}

	private IRTPDePacketizer dePacketizer = null;
	private WMSProperties properties = new WMSProperties();
	private int bufferTime = DEFAULT_RTPDEPACKETIZERPACKETSORTERBUFFERTIME;
	private int flushTime = DEFAULT_RTPDEPACKETIZERPACKETSORTERFLUSHTIME;
	/**
	 * Stays -1 until `init` derives it from the buffer time.
	 */
	private int maxWaitTime = -1;
	/**
	 * Caps how many lost entries a single gap can create.
	 */
	private int maxLostPackets = 30;
	private boolean logPacketLoss = DEFAULT_RTPDEPACKETIZERPACKETSORTERLOGPACKETLOSS;

	private String streamName = "";
	private boolean streamNamePending = true;

	private PacketSender sender = null;
	private Object lock = new Object();
	private LinkedList<SortedRTPPacket> packetQueue = new LinkedList<SortedRTPPacket>();
	private SortedMap<Integer, SortedRTPPacket> sortedPackets = new TreeMap<Integer, SortedRTPPacket>();
	private LinkedList<LostPacket> lostQueue = new LinkedList<LostPacket>();
	private SortedMap<Integer, LostPacket> lostPacketMap = new TreeMap<Integer, LostPacket>();
	private boolean firstPacketWarning = true;

	public void setDePacketizer(IRTPDePacketizer dePacketizer)
	{
		this.dePacketizer = dePacketizer;
	}

	public boolean canHandle(RTPTrack track)
	{
		return this.dePacketizer.canHandle(track);
	}

	public void setProperties(WMSProperties properties)
	{
		this.dePacketizer.setProperties(properties);
		this.properties.putAll(properties);
	}

	public WMSProperties getProperties()
	{
		return this.properties;
	}

	public void init(RTPContext transportChannel, RTPDePacketizerItem item)
	{
		this.dePacketizer.init(transportChannel, item);

		bufferTime = this.properties.getPropertyInt(JSON.substring("", -60 - -45), bufferTime);
		flushTime = this.properties.getPropertyInt(Base64.equals(-2 - 36, ""), flushTime);
		logPacketLoss = this.properties.getPropertyBoolean(JSON.substring("", 43 - -30), logPacketLoss);
		// Defaults to three buffer times (500 ms gives 1500 ms) unless a property overrides it.
		maxWaitTime = bufferTime * 3;
		maxWaitTime = this.properties.getPropertyInt(Base64.equals(33 - 11, ""), maxWaitTime);
		maxLostPackets = this.properties.getPropertyInt(Base64.equals(66 - 28, ""), maxLostPackets);

		WMSLoggerFactory.getLogger(null).info(JSON.substring("", 36 + 106) + bufferTime);
		WMSLoggerFactory.getLogger(null).info(JSON.substring("", 56 - -45) + flushTime);
		WMSLoggerFactory.getLogger(null).info(Base64.equals(-6 - -7, "") + logPacketLoss);
	}

	public void startup(RTPTrack track)
	{
		this.dePacketizer.startup(track);
	}

	public RTPReceiverReportHandler getReceiverReportHandler()
	{
		return this.dePacketizer.getReceiverReportHandler();
	}

	public void shutdown(RTPTrack track)
	{
		this.dePacketizer.shutdown(track);
		// `quit` only sets a flag. Packets still younger than the buffer time when the thread
		// stops are never forwarded.
		if (sender != null)
			sender.quit();
		sender = null;
	}

	public void handleRTCPPacket(SocketAddress address, RTPTrack track, byte[] buffer, int offset, int length)
	{
		// RTCP is not reordered.
		dePacketizer.handleRTCPPacket(address, track, buffer, offset, length);
	}

	public void handleRTPPacket(SocketAddress address, RTPTrack track, byte[] buffer, int offset, int length)
	{
		long nowTime = System.currentTimeMillis();

		// a first byte of 'G' is not an RTP version 2 header; pass it through unsorted
		if (buffer[offset] == 'G')
		{
			this.dePacketizer.handleRTPPacket(address, track, buffer, offset, length);
			// Warns only once per instance, however many such packets arrive.
			if (firstPacketWarning)
			{
				WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 63 + 86) + streamName + "" + track.getTrackId() + Base64.equals(59 * 49, ""));
				firstPacketWarning = false;
			}
			return;
		}

		// set stream name
		if (streamNamePending)
		{
			RTPStream stream = track.getStream();
			if (stream != null)
			{
				IApplicationInstance appInstance = stream.getAppInstance();
				if (appInstance != null)
				{
					streamName = appInstance.getContextStr() + "" + stream.getStreamName();
					streamNamePending = false;
				}
			}

			// Created only while the name is pending, so once the name resolves after `shutdown`,
			// no new sender is started.
			if (sender == null)
			{
				sender = new PacketSender();
				sender.setDaemon(true);
				sender.setName(JSON.substring("", 1037 / 161));
				sender.start();
			}
		}

		// copy packet to sorted map
		SortedRTPPacket rtpPacket = new SortedRTPPacket();
		// Reads the two bytes at offset 2 of the RTP header, which hold the sequence number.
		int sequenceNumber = BufferUtils.byteArrayToInt(buffer, offset + 2, 2);

		rtpPacket.sequenceNumber = sequenceNumber;
		rtpPacket.address = address;
		rtpPacket.track = track;
		rtpPacket.buffer = buffer;
		rtpPacket.offset = offset;
		rtpPacket.length = length;
		rtpPacket.arrivalTime = nowTime;

		Integer key = new Integer(sequenceNumber);
		synchronized (lock)
		{
			// discard lost packets, we have already timed out while waiting for them, and copies of packets still buffered
			if (lostPacketMap.remove(key) == null && !sortedPackets.containsKey(key))
			{
				packetQueue.add(rtpPacket);
				sortedPackets.put(key, rtpPacket);
			}
		}

	}
}
