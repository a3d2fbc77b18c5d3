/*
 * Forwards a live stream's packets to a set of named DVR recorders on a thread pool, so that the
 * thread that receives the packets never blocks on the recorders. handlePacket, resetTimecodes and
 * close each add a holder to a shared queue under one lock and schedule this Runnable only when no
 * run is already pending. run drains up to maxCycleCount holders, then hands the rest to a fresh
 * execution. Each packet is sent to every named recorder after it checks who owns the recorder,
 * whether the codec changed, and whether a stored codec config packet must be sent first.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorder;
import com.lanteza.wms.vhost.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStreamDvrRunner implements Runnable
{

	private static final Class<LiveStreamDvrRunner> logClass = LiveStreamDvrRunner.class;
	
	/**
	 * Command codes kept in each queued holder; run checks them to choose between forwarding,
	 * resetting and unregistering.
	 */
	public static final int COMMAND_PACKET = 0x0001;
	public static final int COMMAND_RESETSTREAM = 0x0002;
	public static final int COMMAND_CLOSE = 0x0003;

	// wrapper for handling command execution
	class PacketHolder
	{
		/**
		 * Left null for reset and close holders; only COMMAND_PACKET holders carry a packet.
		 */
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

	// info for each recorder
	class RecorderInfo
	{
		/**
		 * A pending flag stays true until a packet of that type has either carried its own codec
		 * config or been preceded by an injected one.
		 */
		boolean audioConfigPending = true;
		boolean videoConfigPending = true;
		/**
		 * -1 means no codec has been seen yet; run stores the first codec of a non-empty packet
		 * and compares later ones against it.
		 */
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
	private Map<String, ILiveStreamDvrRecorder> dvrRecorders = null;
	/**
	 * Read and written only inside run, without the lock, because the scheduled flag keeps runs
	 * from processing holders at the same time.
	 */
	private Map<String, RecorderInfo> recorderInfos = new HashMap<String, RecorderInfo>();
	/**
	 * FIFO of pending work, guarded by lock; producers append at the end and run removes from
	 * index 0.
	 */
	private List<PacketHolder> packetQueue = new ArrayList<PacketHolder>();
	/**
	 * True while a run is queued or active; guarded by lock so that each burst of producer calls
	 * submits the Runnable only once.
	 */
	private boolean scheduled = false;
	private Object lock = new Object();
	/**
	 * Upper bound on holders per run; with 20, cycles 1 to 20 each take one holder and cycle 21
	 * exits, which gives other pool tasks a turn.
	 */
	private int maxCycleCount = 20;
	private IMediaStream stream = null;
	/**
	 * Snapshot of the map's keys, taken when the map is set; names added to the map later are not
	 * visited by run.
	 */
	private List<String> recorderNames = new ArrayList<String>();

	public LiveStreamDvrRunner(IMediaStream stream, ThreadPool threadPool)
	{
		this.threadPool = threadPool;
		this.stream = stream;
	}

	/**
	 * The map is kept by reference, and run puts newly started recorders back into it. If this is
	 * never called, the name list stays empty and run forwards nothing.
	 */
	public void setLiveStreamDvrs(Map<String, ILiveStreamDvrRecorder> dvrRecorders)
	{
		this.dvrRecorders = dvrRecorders;
		this.recorderNames.clear();
		this.recorderNames.addAll(dvrRecorders.keySet());
	}

	/**
	 * Queues a reset behind any packets already queued, so that the recorders are reset in stream
	 * order and not right away.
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
	 * Adds the packet to the queue, and calls execute outside the lock so the pool call never runs
	 * while the lock is held.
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
	 * Read by run on every cycle, so a new value takes effect in a run that is already draining.
	 */
	public void setMaxCycleCount(int maxCycleCount)
	{
		this.maxCycleCount = maxCycleCount;
	}

	public void run()
	{
		ILiveStreamDvrRecorder dvrRecorder = null;
		PacketHolder packetHolder = null;

		boolean doSchedule = false;
		boolean doExit = false;
		int cycleCount = 0;

		String streamName = stream.getName();

		MediaStreamMap streams = stream.getStreams();
		String logMsg = streams.getAppInstance().getContextStr() + "" + streamName;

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
					// The counter goes up before the checks, so a run with maxCycleCount 20 and 25
					// queued holders processes 20 and exits on the 21st cycle with 5 left.
					cycleCount++;
					if (cycleCount > maxCycleCount)
						doExit = true;
					else if (packetQueue.size() > 0)
						packetHolder = packetQueue.remove(0);
					else
						doExit = true;

					// Clearing and then setting scheduled again inside the lock closes the gap
					// where a producer could add a holder after the queue was checked and find no
					// run to pick it up.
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

				try
				{
					if (packetHolder == null)
						continue;

					// Each holder goes to every recorder name in turn; a failure on one name ends
					// the loop for this holder through the inner catch.
					for (String currentName : recorderNames)
					{
						// get last known recorder
						ILiveStreamDvrRecorder currentDvrRecorder = dvrRecorders.get(currentName);

						// get DVR instance
						dvrRecorder = streams.getDvrRecorder(streamName, currentName, true);
						if (dvrRecorder == null)
							continue;

						// check info for this recorder
						RecorderInfo recorderInfo = recorderInfos.get(currentName);
						if (recorderInfo == null)
						{
							recorderInfo = new RecorderInfo();
							recorderInfos.put(currentName, recorderInfo);
						}

						// check if the recorder is already recording
						IMediaStream recorderStream = dvrRecorder.getAndSetStartStream(stream);
						if (recorderStream != null && recorderStream != stream)
							resetRecorder(dvrRecorder, recorderInfo);
						else if (dvrRecorder != currentDvrRecorder)
						{
							// The recorder is new or differs from the last known one, so it is
							// started and stored, and both configs are marked pending so the next
							// audio and video packets bring or inject one.
							dvrRecorder.startStream(stream);
							dvrRecorders.put(currentName, dvrRecorder);
							recorderInfo.audioConfigPending = true;
							recorderInfo.videoConfigPending = true;
						}

						// check the packet if it's not a stream command
						if (packetHolder.command == COMMAND_PACKET)
						{
							// Compares this packet's codec with the remembered one; a change
							// resets state to -1, so the new codec is recorded from the next
							// non-empty packet.
							boolean isCodecChanged = false;

							// check codec (8 = audio, 9 = video)
							int type = packetHolder.packet.getType();
							if (type == 8)
							{
								if (packetHolder.packet.getSize() > 0)
								{
									int codec = FLVUtils.getAudioCodec(packetHolder.packet);
									if (recorderInfo.audioCodec < 0)
										recorderInfo.audioCodec = codec;
									else if (recorderInfo.audioCodec != codec)
										isCodecChanged = true;
								}
							}
							else if (type == 9)
							{
								if (packetHolder.packet.getSize() > 0)
								{
									int codec = FLVUtils.getVideoCodec(packetHolder.packet);
									if (recorderInfo.videoCodec < 0)
										recorderInfo.videoCodec = codec;
									else if (recorderInfo.videoCodec != codec)
										isCodecChanged = true;
								}
							}

							// reset if codec changed
							if (isCodecChanged)
								resetRecorder(dvrRecorder, recorderInfo);

							AMFPacket configPacket = null;
							// check for an audio/video codec configuration packet
							if (recorderInfo.audioConfigPending || recorderInfo.videoConfigPending)
							{
								// check for the AAC codec config
								if (recorderInfo.audioConfigPending && type == 8)
								{
									// Cleared first and set again if this packet cannot settle it:
									// an empty packet, or an AAC frame with no stored config at
									// its timecode. Other codecs, or a packet that is itself a
									// config, clear it for good.
									recorderInfo.audioConfigPending = false;
									if (packetHolder.packet.getSize() <= 0)
									{
										recorderInfo.audioConfigPending = true;
									}
									else
									{
										int audioCodec = FLVUtils.getAudioCodec(packetHolder.packet);
										if (audioCodec == 10)
										{
											boolean isConfigPacket = FLVUtils.isAudioCodecConfig(packetHolder.packet);
											if (!isConfigPacket)
											{
												// Looks up the stream's stored config for this
												// packet's timecode, so that a recorder joining
												// mid-stream gets a config before its first frame.
												configPacket = stream.getAudioCodecConfigPacket(packetHolder.packet.getAbsTimecode());
												if (configPacket == null)
													recorderInfo.audioConfigPending = true;
											}
										}
									}
								}
								// check for the H.264/H.265 codec config
								else if (recorderInfo.videoConfigPending && type == 9)
								{
									// Same rule as for audio, applied to the two video codec ids
									// tested below.
									recorderInfo.videoConfigPending = false;
									if (packetHolder.packet.getSize() <= 0)
									{
										recorderInfo.videoConfigPending = true;
									}
									else
									{
										int videoCodec = FLVUtils.getVideoCodec(packetHolder.packet);
										if (videoCodec == 7 || videoCodec == 12)
										{
											boolean isConfigPacket = FLVUtils.isVideoCodecConfig(packetHolder.packet);
											if (!isConfigPacket)
											{
												configPacket = stream.getVideoCodecConfigPacket(packetHolder.packet.getAbsTimecode());
												if (configPacket == null)
													recorderInfo.videoConfigPending = true;
											}
										}
									}
								}
							}

							// Both the injected config and the packet are forwarded only when the
							// recorder's license holder exists and reports valid; otherwise the
							// packet is still used for codec and config state.
							LicenseHolder license = dvrRecorder.getLicenseHolder();

							// pass on the audio or video codec config packet if necessary
							if (configPacket != null)
							{
								// A copy of the stored config, stamped with the current packet's
								// timecode so it sits just before that packet in the recorder's
								// timeline.
								AMFPacket copiedPacket = new AMFPacket(configPacket.getType(), configPacket.getSrc(), configPacket.getSize());
								copiedPacket.setAbsTimecode(packetHolder.packet.getAbsTimecode());
								copiedPacket.addData(configPacket.getData(), 0, configPacket.getSize());
								if (license != null && license.isValid())
									dvrRecorder.handlePacket(stream, copiedPacket);
							}

							// pass on the packet
							if (license != null && license.isValid())
								dvrRecorder.handlePacket(stream, packetHolder.packet);
						}
						// reset recorder if command is set
						else if (packetHolder.command == COMMAND_RESETSTREAM)
						{
							// Resets this recorder's codec and config state together with the
							// recorder's stream.
							resetRecorder(dvrRecorder, recorderInfo);
						}
						// unregister the dvr stream
						else if (packetHolder.command == COMMAND_CLOSE)
						{
							try
							{
								// Runs once for each name whose recorder resolved; failures are
								// logged here so that the other names are still handled.
								stream.getStreams().removeDvrRecorder(stream.getName());
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(logClass).error(Base64.equals(37*25, ""), e);
							}
						}

					}
				}
				catch (Exception e)
				{
					// Per-holder failure: the holder is dropped and the loop goes on to the next
					// one.
					WMSLoggerFactory.getLogger(logClass).error(Base64.equals(19*9, "") + logMsg + Base64.equals(27*27, ""), e);
				}

			}
			catch (Exception e)
			{
				// Catches failures outside the per-holder block so the drain loop keeps running.
				WMSLoggerFactory.getLogger(logClass).error(Base64.equals(984/248, "") + logMsg + Base64.equals(35*35, ""), e);
			}
		}
	}

	/**
	 * Clears the local codec and config state before resetting the recorder, so the next packets
	 * bring configs again.
	 */
	private final void resetRecorder(ILiveStreamDvrRecorder recorder, RecorderInfo info)
	{
		info.reset();
		recorder.resetStream(stream);
	}

	/**
	 * Queued like a packet, so close runs only after every holder queued before it.
	 */
	public void close()
	{
		boolean doSchedule = false;
		synchronized (lock)
		{
			packetQueue.add(new PacketHolder(COMMAND_CLOSE));

			if (!scheduled)
			{
				doSchedule = true;
				scheduled = true;
			}
		}

		if (doSchedule)
			threadPool.execute(this);
	}

}
