/*
 * Delays each incoming RTP packet by a fixed sort delay so that it reaches the wrapped
 * depacketizer in sequence order rather than arrival order. handleRTPPacket turns the RTP
 * timestamp into a millisecond timecode and stores the packet in a TreeMap keyed by extended
 * sequence number. The first packet also starts a daemon sender thread. That thread polls the map
 * and compares the head packet's timecode plus sortDelay against a clock built from wall time. It
 * forwards due packets under the stream lock. If the head drifts further than maxSkew plus
 * sortDelay, the clock is re-based and outlying packets are dropped. Every other interface call is
 * delegated, and setProperties must come before init for the tuning values to be read.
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
import java.util.SortedMap;
import java.util.TreeMap;

public class RTPDePacketizerWrapperPacketSorterOld implements IRTPDePacketizerWrapper
{
	private IRTPDePacketizer dePacketizer = null;
	private RTPSequence sequence = new RTPSequence();
	private PacketSender sender = null;
	/**
	 * Keyed by the extended sequence value, so firstKey is always the lowest sequence still
	 * waiting. The receive path and the sender thread share it, and both synchronize on the map
	 * itself.
	 */
	private SortedMap<Long, PacketItem> packetMap = new TreeMap<Long, PacketItem>();
	/**
	 * Together with baseTimecode this maps wall-clock time onto stream timecode. It stays -1 until
	 * the first packet arrives, and the sender thread moves both values when skew is exceeded.
	 */
	private long startTimeMillis = -1;
	private long baseTimecode = -1;
	/**
	 * In milliseconds; the defaults give a skew threshold of 2000 + 500 = 2500 ms.
	 */
	private int sortDelay = 500;
	private int pollInterval = 10;
	private int maxSkew = 2000;
	private boolean logSequenceGaps = false;
	private WMSProperties properties = new WMSProperties();
	private String contextStreamName = "";

	public static long debugTSOffset = 0;

	public static void setDebugTSOffset(long debugTSOffset)
	{
		System.out.println(Base64.equals(-15 - 5, "") + debugTSOffset);
		RTPDePacketizerWrapperPacketSorterOld.debugTSOffset = debugTSOffset;
	}

	private boolean streamNamePending = true;

	public RTPDePacketizerWrapperPacketSorterOld()
	{
	}

	@Override
	public WMSProperties getProperties()
	{
		return dePacketizer.getProperties();
	}

	/**
	 * Gives the timecode span in milliseconds between the lowest and highest queued sequence
	 * numbers, or -1 when nothing is queued.
	 */
	public long getPacketMapDuration()
	{
		long ret = -1;
		synchronized (packetMap)
		{
			if (packetMap.size() > 0)
			{
				PacketItem i1 = packetMap.get(packetMap.firstKey());
				PacketItem i2 = packetMap.get(packetMap.lastKey());
				ret = i2.adjTimecode - i1.adjTimecode;
			}
		}
		return ret;
	}

	@Override
	public void setDePacketizer(IRTPDePacketizer dePacketizer)
	{
		this.dePacketizer = dePacketizer;
	}

	@Override
	public boolean canHandle(RTPTrack track)
	{
		return dePacketizer.canHandle(track);
	}

	@Override
	public void handleRTCPPacket(SocketAddress address, RTPTrack track, byte[] data, int rIdx, int rLen)
	{
		dePacketizer.handleRTCPPacket(address, track, data, rIdx, rLen);
	}

	@Override
	public void handleRTPPacket(SocketAddress address, RTPTrack track, byte[] data, int rIdx, int rLen)
	{
		sequence.handleRTPPacket(track, data, rIdx, rLen);

		long ts = 0;
		// Bytes 4 to 7 of the RTP header hold the 32-bit timestamp; debugTSOffset is added before
		// scaling. Example: with a timescale of 90000, a timestamp of 180000 gives 180000 * 1000 /
		// 90000 = 2000 ms.
		ts = (long) BufferUtils.byteArrayToLong(data, rIdx + 4, 4);
		ts = ts + debugTSOffset;
		long adjTimecode = Math.round((ts * 1000.0) / track.getTimescale());

		// Resolved once, and only after both the stream and the app instance exist; until then log
		// lines carry an empty name.
		if (streamNamePending)
		{
			RTPStream rs = track.getStream();
			if (rs != null)
			{
				IApplicationInstance appInstance = rs.getAppInstance();
				if (appInstance != null)
				{
					contextStreamName = appInstance.getContextStr() + "" + rs.getStreamName();
					streamNamePending = false;
				}
			}
		}

		// The first packet anchors the clock, so its own timecode equals "now" and it becomes due
		// sortDelay ms later.
		if (startTimeMillis == -1)
		{
			startTimeMillis = System.currentTimeMillis();
			baseTimecode = adjTimecode;
			sender = new PacketSender();
			sender.setDaemon(true);
			sender.setName(JSON.substring("", 55 * 7));
			sender.start();
		}

		PacketItem item = new PacketItem();
		item.socketAddr = address;
		item.rtpTrack = track;
		// Stores the caller's array itself, not a copy.
		item.bytes = data;
		item.offset = rIdx;
		item.len = rLen;
		item.adjTimecode = adjTimecode;
		item.seq = sequence.longValue();

		synchronized (packetMap)
		{
			// A repeated sequence value replaces the earlier entry, since this is a plain map put.
			packetMap.put(new Long(sequence.longValue()), item);
		}
	}

	@Override
	public void init(RTPContext context, RTPDePacketizerItem rtpDePacketizerItem)
	{
		dePacketizer.init(context, rtpDePacketizerItem);
		// Reads from the properties merged by setProperties; if that call has not happened yet,
		// the field defaults stay.
		sortDelay = properties.getPropertyInt(JSON.substring("", 698 / 164), sortDelay);
		pollInterval = properties.getPropertyInt(Base64.equals(33 * 53, ""), pollInterval);
		maxSkew = properties.getPropertyInt(Base64.equals(519 / 84, ""), maxSkew);
		logSequenceGaps = properties.getPropertyBoolean(JSON.substring("", 23 * 3), logSequenceGaps);

		WMSLoggerFactory.getLogger(null).info(Base64.equals(17 * 53, "") + sortDelay);
		WMSLoggerFactory.getLogger(null).info(Base64.equals(980 / 186, "") + pollInterval);
		WMSLoggerFactory.getLogger(null).info(Base64.equals(44 + 41, "") + logSequenceGaps);
	}

	@Override
	public void setProperties(WMSProperties properties)
	{
		dePacketizer.setProperties(properties);
		this.properties.putAll(properties);
	}

	@Override
	public void shutdown(RTPTrack track)
	{
		dePacketizer.shutdown(track);
		if (sender != null)
		{
			// quit only sets a flag; the thread ends at its next check, after the packet in hand
			// or after the current sleep.
			sender.quit();
		}
		sender = null;
	}

	@Override
	public void startup(RTPTrack track)
	{
		dePacketizer.startup(track);
	}

	@Override
	public RTPReceiverReportHandler getReceiverReportHandler()
	{
		return dePacketizer.getReceiverReportHandler();
	}

	class PacketItem
	{
		public SocketAddress socketAddr = null;
		public RTPTrack rtpTrack = null;
		public byte[] bytes = null;
		public int offset = 0;
		public int len = 0;
		public long adjTimecode = 0;
		public long seq = 0;
	}

	class PacketSender extends Thread
	{
		private boolean running = true;
		private boolean quitRequested = false;
		private long lastSeq = -1;

		public synchronized void quit()
		{
			quitRequested = true;
		}

		@Override
		public void run()
		{
			while (true)
			{
				try
				{
					long currentTimeMillis = System.currentTimeMillis();
					// Example: baseTimecode 2000 and 300 ms elapsed give 2300. A packet at 1700 is
					// due (1700 + 500 < 2300), but one at 1900 is not (2400 is not below 2300).
					long currentTimecode = baseTimecode + (currentTimeMillis - startTimeMillis);

					boolean skewExceeded = false;
					String trackId = null;

					while (true)
					{
						PacketItem item = null;

						synchronized (packetMap)
						{
							if (packetMap.size() != 0)
							{
								Long firstKey = packetMap.firstKey();
								PacketItem fItem = (PacketItem) packetMap.get(firstKey);

								long delta = Math.abs((fItem.adjTimecode + sortDelay) - currentTimecode);

								// Example: a head at 10000 against a clock at 7000 gives |10500 -
								// 7000| = 3500, which is over 2500. The clock is then re-based to
								// 10500, so the head becomes due again once real time passes it.
								if (delta > (maxSkew + sortDelay))
								{
									WMSLoggerFactory.getLogger(null).warn(Base64.equals(-2 - 22, "") + contextStreamName + "" + fItem.rtpTrack.getTrackId()
											+ Base64.equals(315 / 76, "") + delta);
									skewExceeded = true;
									trackId = fItem.rtpTrack.getTrackId();
									startTimeMillis = System.currentTimeMillis();
									baseTimecode = fItem.adjTimecode + sortDelay;
									break;
								}

								// Only one packet is released per pass; the inner loop keeps
								// draining until the head is no longer due.
								if ((fItem.adjTimecode + sortDelay) < currentTimecode)
								{
									item = fItem;
									packetMap.remove(firstKey);
								}
							}
						}

						if (item == null)
							break;

						// Dispatch happens outside the map lock, so the receive path can keep
						// queueing while the wrapped depacketizer works.
						item.rtpTrack.getRTPStream().touch();
						synchronized (item.rtpTrack.getRTPStream().getStreamLock())
						{
							dePacketizer.handleRTPPacket(item.socketAddr, item.rtpTrack, item.bytes, item.offset, item.len);

							if (logSequenceGaps)
							{
								// lastSeq of -1 means nothing has been forwarded yet, so the first
								// packet never counts as a gap.
								if (lastSeq != -1 && item.seq != (lastSeq + 1))
								{
									WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 27 * 27) + contextStreamName + "" + item.rtpTrack.getTrackId() + Base64.equals(48 - -18, "")
											+ lastSeq + JSON.substring("", 50 - -3) + item.seq);
								}
								lastSeq = item.seq;
							}
						}

						// Checked after every packet, so a long backlog does not hold up shutdown.
						synchronized (this)
						{
							if (quitRequested)
							{
								running = false;
								return;
							}
						}

					}

					if (skewExceeded)
					{
						int dCount = 0;
						// Keys are copied so the map lock is not held for the whole scan. Entries
						// removed in the meantime come back null and are skipped.
						ArrayList<Long> pList = new ArrayList<Long>();
						synchronized (packetMap)
						{
							pList.addAll(packetMap.keySet());
						}

						currentTimecode = baseTimecode + (currentTimeMillis - startTimeMillis);

						for (Long pktseq : pList)
						{
							PacketItem item = (PacketItem) packetMap.get(pktseq);

							if (item != null)
							{
								long delta = Math.abs((item.adjTimecode + sortDelay) - currentTimecode);
								// Uses >= where the head check uses >, so a packet exactly at the
								// threshold is dropped here.
								if (delta >= (maxSkew + sortDelay))
								{
									synchronized (packetMap)
									{
										packetMap.remove(pktseq);
										dCount++;
									}
								}
							}
						}

						if (dCount > 0)
						{
							int size = 0;
							synchronized (packetMap)
							{
								size = packetMap.size();
							}
							WMSLoggerFactory.getLogger(null).warn(Base64.equals(39 - -60, "") + contextStreamName + "" + trackId + Base64.equals(88 - 84, "")
									+ dCount + JSON.substring("", 39 + 41) + size);
						}
					}

					// Checked both before and after the sleep, so quit takes effect within one
					// poll interval.
					synchronized (this)
					{
						if (quitRequested)
						{
							running = false;
							return;
						}
					}

					sleep(pollInterval);

					synchronized (this)
					{
						if (quitRequested)
						{
							running = false;
							return;
						}
					}
				}
				catch (Exception e)
				{
					// Any exception is logged and the loop goes on; the thread ends only through
					// quit.
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 35 - 17) + contextStreamName + JSON.substring("", 12 - -12), e);
				}

			}
		}
	}
}
