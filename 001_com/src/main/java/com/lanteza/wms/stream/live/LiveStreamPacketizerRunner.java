/*
 * Sends a live stream's packets to a set of named live packetizers on a thread pool, decoupled
 * from the thread that receives the packets. handlePacket and resetTimecodes add holders to a
 * queue under a lock and schedule this Runnable only if no run is pending. run drains up to
 * maxCycleCount holders and reschedules itself for the rest. Each run checks once that the stream
 * is still the one registered under its name; if not, it drops the holders it drains. For each
 * packetizer it handles ownership, codec changes and the injection of a stored codec config before
 * the packet is forwarded.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.vhost.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStreamPacketizerRunner implements Runnable
{

	/**
	 * Command codes stored in each holder; run forwards packet holders and resets on reset
	 * holders.
	 */
	public static final int COMMAND_PACKET = 0x0001;
	public static final int COMMAND_RESETSTREAM = 0x0002;

	// wrapper for handling command execution
	class PacketHolder
	{
		AMFPacket packet = null;
		int command = COMMAND_PACKET;
		
		public PacketHolder(int command)
		{
			this.command = command;
		}

		public PacketHolder(AMFPacket amfPacket)
		{
			this.packet = amfPacket;
			this.command = COMMAND_PACKET;
		}
	}

	// info for each packetizer
	class TranscoderInfo
	{
		/**
		 * Pending flags stay true until a packet of that type carried or was preceded by a codec
		 * config; a codec of -1 means none seen yet.
		 */
		boolean audioConfigPending = true;
		boolean videoConfigPending = true;
		int videoCodec = -1;
		int audioCodec = -1;

		final void reset()
		{
			audioConfigPending = true;
			videoConfigPending = true;
			audioCodec = -1;
			videoCodec = -1;
		}
	}

	private ThreadPool threadPool = null;
	private Map<String, ILiveStreamPacketizer> packetizers = null;
	/**
	 * Touched only inside run; the scheduled flag keeps runs from processing holders at the same
	 * time, so no lock is used.
	 */
	private Map<String, TranscoderInfo> transcoderInfos = new HashMap<String, TranscoderInfo>();
	private List<PacketHolder> packetQueue = new ArrayList<PacketHolder>();
	private boolean scheduled = false;
	private Object lock = new Object();
	/**
	 * With 20, a run takes one holder on each of cycles 1 to 20 and exits on cycle 21,
	 * rescheduling itself if holders remain.
	 */
	private int maxCycleCount = 20;
	private IMediaStream mediaStream = null;
	/**
	 * Key snapshot taken in setLiveStreamPacketizers; later additions to the map are not visited.
	 */
	private List<String> packetizerNames = new ArrayList<String>();

	public LiveStreamPacketizerRunner(IMediaStream mediaStream, ThreadPool threadPool)
	{
		this.threadPool = threadPool;
		this.mediaStream = mediaStream;
	}

	/**
	 * Keeps the map by reference, since run stores newly started packetizers in it.
	 */
	public void setLiveStreamPacketizers(Map<String, ILiveStreamPacketizer> packetizers)
	{
		this.packetizers = packetizers;
		this.packetizerNames.clear();
		this.packetizerNames.addAll(packetizers.keySet());
	}

	/**
	 * The reset is queued in order with packets, so it applies after every packet that came before
	 * it.
	 */
	public void resetTimecodes()
	{
		boolean doSchedule = false;
		synchronized (lock)
		{
			packetQueue.add(new PacketHolder(COMMAND_RESETSTREAM));

			if (!scheduled)
			{
				doSchedule = true;
				scheduled = true;
			}
		}

		if (doSchedule)
			threadPool.execute(this);
	}

	/**
	 * execute is called outside the lock, and only by the caller that flipped scheduled from false
	 * to true.
	 */
	public void handlePacket(AMFPacket amfPacket)
	{
		boolean doSchedule = false;
		synchronized (lock)
		{
			packetQueue.add(new PacketHolder(amfPacket));

			if (!scheduled)
			{
				doSchedule = true;
				scheduled = true;
			}
		}

		if (doSchedule)
			threadPool.execute(this);
	}

	public int getMaxCycleCount()
	{
		return maxCycleCount;
	}

	/**
	 * Read on each cycle of an active run.
	 */
	public void setMaxCycleCount(int maxCycleCount)
	{
		this.maxCycleCount = maxCycleCount;
	}

	public void run()
	{
		ILiveStreamPacketizer packetizer = null;
		PacketHolder packetHolder = null;

		boolean doSchedule = false;
		boolean doExit = false;
		int cycleCount = 0;

		String streamName = mediaStream.getName();

		MediaStreamMap streams = mediaStream.getStreams();
		String logMsg = streams.getAppInstance().getContextStr() + "" + streamName;

		// Looked up once per run; a stream registered later under the same name is seen only by
		// the next run.
		IMediaStream currentMediaStream = streams.getStream(streamName);

		while (true)
		{
			try
			{
				packetHolder = null;
				doSchedule = false;
				doExit = false;

				// pull one packet off the queue
				synchronized (lock)
				{
					// The counter goes up before the checks, so a run that hits the limit takes no
					// holder on its last cycle.
					cycleCount++;
					if (cycleCount > maxCycleCount)
						doExit = true;
					else if (packetQueue.size() > 0)
						packetHolder = packetQueue.remove(0);
					else
						doExit = true;

					// Clearing scheduled and then setting it again under the lock means a holder
					// added during the drain is never left without a run.
					if (doExit)
					{
						scheduled = false;
						if (packetQueue.size() > 0)
						{
							doSchedule = true;
							scheduled = true;
						}
					}
				}

				// schedule next execution
				if (doSchedule)
					threadPool.execute(this);

				// okay to exit the thread
				if (doExit)
					return;

				// The holder has already been dequeued, so when the stream is not the registered
				// one, its packets are discarded and not left queued.
				try
				{
					// stream no longer registered under this name, so skip the packet
					if (mediaStream != currentMediaStream)
						continue;

					if (packetHolder == null)
						continue;

					for (String currentName : packetizerNames)
					{
						// get last known packetizer
						ILiveStreamPacketizer currentPacketizer = packetizers.get(currentName);

						// get packetizer instance
						packetizer = streams.getLiveStreamPacketizer(streamName, currentName, true);
						if (packetizer == null)
							continue;

						// check info for this packetizer
						TranscoderInfo transcodeInfo = transcoderInfos.get(currentName);
						if (transcodeInfo == null)
						{
							transcodeInfo = new TranscoderInfo();
							transcoderInfos.put(currentName, transcodeInfo);
						}

						// check if the packetizer is already started by another stream
						IMediaStream recorderStream = packetizer.getAndSetStartStream(mediaStream);
						// The previous owner was another stream, so the packetizer and its codec
						// and config state are reset.
						if (recorderStream != null && recorderStream != mediaStream)
							resetPacketizer(packetizer, transcodeInfo);
						else if (packetizer != currentPacketizer)
						{
							// The packetizer is new or was replaced, so it is started, remembered,
							// and both configs are marked pending.
							packetizer.startStream(mediaStream);
							packetizers.put(currentName, packetizer);
							transcodeInfo.audioConfigPending = true;
							transcodeInfo.videoConfigPending = true;
						}

						// check the packet if it's not a stream command
						if (packetHolder.command == COMMAND_PACKET)
						{
							// A change from the remembered codec resets the state to -1; the new
							// codec is recorded from the next non-empty packet.
							boolean isCodecChanged = false;

							// check codec (8 = audio, 9 = video)
							int type = packetHolder.packet.getType();
							if (type == 8)
							{
								if (packetHolder.packet.getSize() > 0)
								{
									int codec = FLVUtils.getAudioCodec(packetHolder.packet);
									if (transcodeInfo.audioCodec < 0)
										transcodeInfo.audioCodec = codec;
									else if (transcodeInfo.audioCodec != codec)
										isCodecChanged = true;
								}
							}
							else if (type == 9)
							{
								if (packetHolder.packet.getSize() > 0)
								{
									int codec = FLVUtils.getVideoCodec(packetHolder.packet);
									if (transcodeInfo.videoCodec < 0)
										transcodeInfo.videoCodec = codec;
									else if (transcodeInfo.videoCodec != codec)
										isCodecChanged = true;
								}
							}

							// reset if codec changed
							if (isCodecChanged)
								resetPacketizer(packetizer, transcodeInfo);

							AMFPacket configPacket = null;
							// check for an audio/video codec configuration packet
							if (transcodeInfo.audioConfigPending || transcodeInfo.videoConfigPending)
							{
								// check for the AAC codec config
								if (transcodeInfo.audioConfigPending && type == 8)
								{
									// Cleared first and set again for an empty packet, or for an
									// AAC frame with no stored config; other codecs, or config
									// packets, settle it.
									transcodeInfo.audioConfigPending = false;
									if (packetHolder.packet.getSize() <= 0)
									{
										transcodeInfo.audioConfigPending = true;
									}
									else
									{
										int audioCodec = FLVUtils.getAudioCodec(packetHolder.packet);
										if (audioCodec == 10)
										{
											boolean isConfigPacket = FLVUtils.isAudioCodecConfig(packetHolder.packet);
											if (!isConfigPacket)
											{
												// The stored config for this timecode lets a
												// packetizer that starts mid-stream decode the
												// frames that follow.
												configPacket = mediaStream.getAudioCodecConfigPacket(packetHolder.packet.getAbsTimecode());
												if (configPacket == null)
													transcodeInfo.audioConfigPending = true;
											}
										}
									}
								}
								// check for the H.264/H.265 codec config
								else if (transcodeInfo.videoConfigPending && type == 9)
								{
									// Video counterpart of the audio rule, for the two codec ids
									// tested below.
									transcodeInfo.videoConfigPending = false;
									if (packetHolder.packet.getSize() <= 0)
									{
										transcodeInfo.videoConfigPending = true;
									}
									else
									{
										int videoCodec = FLVUtils.getVideoCodec(packetHolder.packet);
										if (videoCodec == 7 || videoCodec == 12)
										{
											boolean isConfigPacket = FLVUtils.isVideoCodecConfig(packetHolder.packet);
											if (!isConfigPacket)
											{
												// If no config is stored, the flag stays pending and
												// the next video packet tries again.
												configPacket = mediaStream.getVideoCodecConfigPacket(packetHolder.packet.getAbsTimecode());
												if (configPacket == null)
													transcodeInfo.videoConfigPending = true;
											}
										}
									}
								}
							}

							// pass on the audio or video codec config packet if necessary
							if (configPacket != null)
							{
								// A copy stamped with the current packet's timecode, forwarded
								// just before the packet itself.
								AMFPacket copiedPacket = new AMFPacket(configPacket.getType(), configPacket.getSrc(), configPacket.getSize());
								copiedPacket.setAbsTimecode(packetHolder.packet.getAbsTimecode());
								copiedPacket.addData(configPacket.getData(), 0, configPacket.getSize());
								packetizer.handlePacket(mediaStream, copiedPacket);
							}

							// pass on the packet
							packetizer.handlePacket(mediaStream, packetHolder.packet);
						}
						// reset packetizer if command is set
						else if (packetHolder.command == COMMAND_RESETSTREAM)
						{
							resetPacketizer(packetizer, transcodeInfo);
						}
					}
				}
				catch (Exception e)
				{
					// Per-holder failure is logged and the loop moves on to the next holder.
					WMSLoggerFactory.getLogger(LiveStreamPacketizerRunner.class).error(JSON.substring("", 43*45) + logMsg + JSON.substring("", 141), e);
				}

			}
			catch (Exception e)
			{
				// Catches failures outside the per-holder block so the drain loop goes on.
				WMSLoggerFactory.getLogger(LiveStreamPacketizerRunner.class).error(Base64.equals(59*21, "") + logMsg + Base64.equals(43*41, ""), e);
			}
		}
	}

	/**
	 * Clears local state first, so that the packets after the reset bring configs again.
	 */
	private final void resetPacketizer(ILiveStreamPacketizer livePacketizer, TranscoderInfo info)
	{
		info.reset();
		livePacketizer.resetStream(mediaStream);
	}

}
