/*
 * Runs a stream's live transcoders on a thread pool, one queued entry at a time. Callers on any
 * thread add packets, metadata, reset, close and shutdown commands to one list under a lock, and
 * only a caller that finds no run scheduled submits this runner. The run loop takes entries in
 * order and hands each one to every named transcoder still attached to the stream. After a bounded
 * number of passes it gives up its pool thread and resubmits itself if work remains.
 * Per-transcoder state follows codec changes and whether a codec config packet still has to be
 * sent ahead of media, and each transcoder call requires a present, valid license holder.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;
import com.lanteza.wms.vhost.ThreadPool;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStreamTranscoderRunner implements Runnable {

	/**
	 * Command codes stored in PacketHolder.type; run() chooses its branch by comparing against
	 * them.
	 */
	public static final int COMMAND_PACKET = 1;
	public static final int COMMAND_RESETSTREAM = 2;
	public static final int COMMAND_CLOSE = 3;
	public static final int COMMAND_ONMETADATA = 4;
	public static final int COMMAND_SHUTDOWN = 5;

	/**
	 * One queue entry: a media packet (COMMAND_PACKET), an onMetaData packet with its timecode and
	 * playthrough flag (COMMAND_ONMETADATA), or a bare command with a null packet.
	 */
	class PacketHolder
	{
		AMFPacket packet = null;
		long timecode = 0;
		boolean flag = false;
		int type = COMMAND_PACKET;
		public PacketHolder(int type)
		{
			this.type = type;
		}
		public PacketHolder(AMFPacket packet)
		{
			this.packet = packet;
			this.type = COMMAND_PACKET;
		}
		public PacketHolder(AMFPacket packet, long timecode, boolean flag)
		{
			this.packet = packet;
			this.timecode = timecode;
			this.flag = flag;
			this.type = COMMAND_ONMETADATA;
		}
	}

	/**
	 * Per-transcoder state used by run(). Each codec stays -1 until the first non-empty packet of
	 * that media type sets it. Each pending flag stays true until that media type's config
	 * question has been settled for this transcoder.
	 */
	class TranscoderInfo
	{
		boolean audioConfigPending = true;
		boolean videoConfigPending = true;
		int videoCodec = -1;
		int audioCodec = -1;
		
		final void reset()
		{
			this.audioConfigPending = true;
			this.videoConfigPending = true;
			this.audioCodec = -1;
			this.videoCodec = -1;
		}
	}
	
	private ThreadPool threadPool = null;
	/**
	 * Only its key set is read here. run() fetches each transcoder from the stream by name for
	 * every entry, so a name the stream no longer returns is skipped.
	 */
	private Map<String,ILiveStreamTranscoder> transcoders = null;
	/**
	 * Read and written only inside run(). The scheduled flag ensures only one run does transcoder
	 * work at a time, so no lock is taken here.
	 */
	private Map<String,TranscoderInfo> transcoderInfos = new HashMap<String,TranscoderInfo>();
	
	private List<PacketHolder> packetQueue = new ArrayList<PacketHolder>();
	/**
	 * True from the moment a caller decides to submit this runner until a run finds nothing left
	 * to do. Guarded by lock together with packetQueue.
	 */
	private boolean scheduled = false;
	private Object lock = new Object();
	/**
	 * Passes allowed per run() before the thread is released. A pass that exceeds the limit
	 * processes nothing, so 20 allows up to 20 entries per submission.
	 */
	private int maxCycleCount = 20;
	private IMediaStream stream = null;
	private List<String> transcoderNames = new ArrayList<String>();
	
	public LiveStreamTranscoderRunner(IMediaStream withStream, ThreadPool withThreadPool)
	{
		this.threadPool = withThreadPool;
		this.stream = withStream;
	}
	
	/**
	 * Copies the map's names so run() walks its own list. While this list is empty, run() still
	 * removes entries but passes none of them on.
	 */
	public void setLiveStreamTranscoders(Map<String,ILiveStreamTranscoder> withTranscoders)
	{
		transcoders = withTranscoders;
		transcoderNames.clear();
		transcoderNames.addAll(transcoders.keySet());
	}
	
	/**
	 * Every enqueue method follows the same pattern. It appends under the lock and claims the
	 * scheduled flag if it is clear. It then submits outside the lock, so the pool call never runs
	 * while the lock is held.
	 */
	public void resetTimecodes()
	{
		boolean scheduleStream = false;
		synchronized(lock)
		{
			packetQueue.add(new PacketHolder(COMMAND_RESETSTREAM));
			if (!scheduled)
			{
				scheduled = true;
				scheduleStream = true;
			}
		}
		if (scheduleStream)
			threadPool.execute(this);
	}
	
	/**
	 * Queued in arrival order with media packets, so transcoders receive the metadata at the same
	 * point in the packet sequence where it arrived.
	 */
	public void handleOnMetadata(AMFPacket packet, long r_timecode, boolean forPlaythrough)
	{
		boolean scheduleStream = false;
		synchronized(lock)
		{
			packetQueue.add(new PacketHolder(packet, r_timecode, forPlaythrough));
			if (!scheduled)
			{
				scheduled = true;
				scheduleStream = true;
			}
		}
		if (scheduleStream)
			threadPool.execute(this);	
	}

	public void handlePacket(AMFPacket packet)
	{
		boolean scheduleStream = false;
		synchronized(lock)
		{
			packetQueue.add(new PacketHolder(packet));
			if (!scheduled)
			{
				scheduled = true;
				scheduleStream = true;
			}
		}
		if (scheduleStream)
			threadPool.execute(this);	
	}
	
	/**
	 * Queued behind any pending packets, so each transcoder gets all earlier media before it is
	 * closed.
	 */
	public void close()
	{
		boolean scheduleStream = false;
		synchronized(lock)
		{
			packetQueue.add(new PacketHolder(COMMAND_CLOSE));
			if (!scheduled)
			{
				scheduled = true;
				scheduleStream = true;
			}
		}

		if (scheduleStream)
			threadPool.execute(this);		
	}
	
	/**
	 * When this entry is taken off the queue, each transcoder's license counter is released, the
	 * transcoder is unregistered, and then it is shut down.
	 */
	public void shutdown()
	{
		boolean scheduleStream = false;
		synchronized(lock)
		{
			packetQueue.add(new PacketHolder(COMMAND_SHUTDOWN));
			if (!scheduled)
			{
				scheduled = true;
				scheduleStream = true;
			}
		}

		if (scheduleStream)
			threadPool.execute(this);		
	}

	public int getMaxCycleCount() {
		return maxCycleCount;
	}

	public void setMaxCycleCount(int maxCycleCount) {
		this.maxCycleCount = maxCycleCount;
	}

	@Override
	public void run()
	{
		int cycleCount = 0;
		String streamName = stream.getName();
		
		MediaStreamMap streams = stream.getStreams();
		IApplicationInstance appInstance = streams.getAppInstance();
		String contextStr = appInstance.getContextStr();
		String liveStreamStr = contextStr+streamName;
		
		while(true)
		{
			PacketHolder packetHolder = null;
			boolean rechedule = false;
			boolean close = false;
			
			try
			{
				synchronized(lock)
				{
					// Example with maxCycleCount 20 and 25 queued entries: passes 1 to 20 each
					// remove one entry. Pass 21 closes with 5 left, so the runner resubmits
					// itself, and the next run counts again from zero.
					cycleCount++;
					if (cycleCount > maxCycleCount)
					{
						close = true;
					}
					else if (packetQueue.size() > 0)
					{
						packetHolder = packetQueue.remove(0);
					}
					else
					{
						close = true;
					}
					
					if (close)
					{
						// Clearing the flag and checking the queue under the same lock means an
						// entry added just before cannot be stranded. Either this run resubmits,
						// or the adding thread finds scheduled false and submits the runner
						// itself.
						scheduled = false;
						if (packetQueue.size() > 0)
						{
							scheduled = true;
							rechedule = true;
						}
					}
				}
				
				// Submitted outside the lock, as in the enqueue methods.
				if (rechedule)
					threadPool.execute(this);
				
				if (close)
					return;

				
				try
				{
					if (packetHolder != null)
					{
						for(String transcoderName: transcoderNames)
						{
							ILiveStreamTranscoder transcoder = stream.getLiveStreamTranscoder(transcoderName);
							if (transcoder == null)
								continue;
							
							// State is created on the first entry seen for a name and kept across
							// runs until it is reset.
							TranscoderInfo transcoderInfo = transcoderInfos.get(transcoderName);
							if (transcoderInfo == null)
							{
								transcoderInfo = new TranscoderInfo();
								transcoderInfos.put(transcoderName, transcoderInfo);
							}
							
							if (packetHolder.type == COMMAND_PACKET)
							{
								AMFPacket packet = null;

								boolean resetTranscoder = false;
	
								int packetType = packetHolder.packet.getType();
								// Types 8 and 9 are the FLV audio and video tag types. Empty
								// packets are left out of codec tracking.
								if (packetType == 8)
								{
									if (packetHolder.packet.getSize() > 0)
									{
										int codecId = FLVUtils.getAudioCodec(packetHolder.packet);
	
										// The first non-empty packet fixes the codec. A later
										// packet with a different codec id resets the transcoder
										// and its state, and the next audio packet then records
										// the new codec.
										if (transcoderInfo.audioCodec < 0)
										{
											transcoderInfo.audioCodec = codecId;
										}
										else if (transcoderInfo.audioCodec != codecId)
										{
											resetTranscoder = true;
										}
									}
								}
								else if (packetType == 9)
								{
									if (packetHolder.packet.getSize() > 0)
									{
										int codecId = FLVUtils.getVideoCodec(packetHolder.packet);
														
										if (transcoderInfo.videoCodec < 0)
										{
											transcoderInfo.videoCodec = codecId;
										}
										else if (transcoderInfo.videoCodec != codecId)
										{
											resetTranscoder = true;
										}
									}
								}
								
								if (resetTranscoder)
								{
									//Resets any pending config flags
									resetTranscoder(transcoder,transcoderInfo);
								}
	
								//Fetches the codec config packet while one is still pending
								if (transcoderInfo.audioConfigPending || transcoderInfo.videoConfigPending)
								{
									// Only a packet of the pending type settles the flag. For AAC
									// audio that is not itself a config packet, the stream's
									// config packet for this timecode is fetched. If none exists,
									// the flag stays pending and the next audio packet tries
									// again. Non-AAC audio clears the flag with nothing to send.
									if (transcoderInfo.audioConfigPending && packetType==8)
									{
										transcoderInfo.audioConfigPending = false;
										if (packetHolder.packet.getSize() > 0)
										{
											if (FLVUtils.getAudioCodec(packetHolder.packet) == FLVUtils.AUDIOCODEC_AAC)
											{
												if (!FLVUtils.isAudioCodecConfig(packetHolder.packet))
												{
													packet = stream.getAudioCodecConfigPacket(packetHolder.packet.getAbsTimecode());
													if (packet == null)
														transcoderInfo.audioConfigPending = true;
												}
											}
										}
										else
										{
											// An empty packet cannot be inspected, so the check is
											// left pending for the next audio packet.
											transcoderInfo.audioConfigPending = true;
										}

									}
									else if (transcoderInfo.videoConfigPending && packetType==9)
									{
										transcoderInfo.videoConfigPending = false;
										if (packetHolder.packet.getSize() > 0)
										{
											int videoCodecId = FLVUtils.getVideoCodec(packetHolder.packet);
											// Only video codec ids 7 and 12 look for a stored
											// config packet. Any other id clears the flag with
											// nothing to send.
											if (videoCodecId == 7 || videoCodecId == 12)
											{
												if (!FLVUtils.isVideoCodecConfig(packetHolder.packet))
												{
													packet = stream.getVideoCodecConfigPacket(packetHolder.packet.getAbsTimecode());
													if (packet == null)
														transcoderInfo.videoConfigPending = true;
												}
											}
										}
										else
										{
											transcoderInfo.videoConfigPending = true;
										}
									}
								}

								LicenseHolder licenseHolder = transcoder.getLicenseHolder();
								if (packet != null)
								{
									// The config packet's data goes into a new packet stamped with
									// the current packet's timecode. It is handed to the
									// transcoder just before the media it configures.
									AMFPacket aPacket = new AMFPacket(packet.getType(),packet.getSrc(),packet.getSize());
									aPacket.setAbsTimecode(packetHolder.packet.getAbsTimecode());
									aPacket.addData(packet.getData(), 0, packet.getSize());
									if (licenseHolder != null && licenseHolder.isValid())
										transcoder.handlePacket(stream, aPacket);
								}
								
								// The license is checked on each call. Without a valid license the
								// packet is dropped for this transcoder, but its codec state above
								// has already been updated.
								if (licenseHolder != null && licenseHolder.isValid())
									transcoder.handlePacket(stream, packetHolder.packet);
							}
							else if (packetHolder.type == COMMAND_ONMETADATA)
							{
								LicenseHolder licenseHolder = transcoder.getLicenseHolder();
								if (licenseHolder != null && licenseHolder.isValid())
									transcoder.handleOnMetadata(stream,packetHolder.packet, packetHolder.timecode, packetHolder.flag);
							}
							else if (packetHolder.type == COMMAND_RESETSTREAM)
							{
								// Clears codec state and the config flags, so the next audio and
								// video packets fetch config again.
								resetTranscoder(transcoder,transcoderInfo);
							}
							else if (packetHolder.type == COMMAND_CLOSE)
							{
								try
								{
									// State is reset before the license check, so it is cleared
									// even when the transcoder is not closed. An exception is
									// logged and the loop moves on to the next transcoder.
									transcoderInfo.reset();
									LicenseHolder licenseHolder = transcoder.getLicenseHolder();
									if (licenseHolder != null && licenseHolder.isValid())
										transcoder.close(stream);
								}
								catch(Exception e)
								{
									WMSLoggerFactory.getLogger(LiveStreamTranscoderRunner.class).error(JSON.substring("", 42 - -43),e);
								}
							}
							else if (packetHolder.type == COMMAND_SHUTDOWN)
							{
								// License validity is recorded before the release steps below,
								// because the final shutdown call depends on it.
								boolean licenseValid = false;
								try
								{
									transcoderInfo.reset();
		
									LicenseHolder licenseHolder = transcoder.getLicenseHolder();
															
									if (licenseHolder != null && licenseHolder.isValid())
										licenseValid = true;
								}
								catch(Exception e)
								{
									WMSLoggerFactory.getLogger(LiveStreamTranscoderRunner.class).error(JSON.substring("", 86 + 1),e);
								}
								
								// Releases the transcoder's license slot and verifies the license key
								LicenseHolder licenseHolder = transcoder.getLicenseHolder();
								// Builds a key from stored values and releases license counter
								// slot 1 for this holder while holding the server's counter for
								// that slot. It then rebuilds the key, compares it byte by byte,
								// and on any mismatch logs and exits the process. Any exception in
								// this block is ignored.
								if (licenseHolder != null)
								{
									try
									{
										IApplicationInstance appi = stream.getStreams().getAppInstance();
										int connSlot = 1;
									
										BigInteger v2i = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(81 + 68, "")));
										BigInteger v3i = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(21 + 44, "")));
										byte[] v2b = v2i.toByteArray();
										byte[] v3b = v3i.toByteArray();
										
										byte[] vb1 = null;
										vb1 = new byte[ModuleConnect.lc.length];
										System.arraycopy(ModuleConnect.lc, 0, vb1, 0, ModuleConnect.lc.length);
										
										for(int i=0;i<vb1.length;i++) vb1[i] = (byte)((byte)vb1[i] ^ (byte)(v2b[(11+i)%v2b.length]));
										synchronized(Server.getInstance().getLicenseCounter(connSlot))
										{
											((ApplicationInstance)appi).getLicenseCounter(connSlot).disconnect(licenseHolder, vb1);
										}
										
										byte[] vb2 = null;
										vb2 = new byte[ModuleConnect.lc.length];
										System.arraycopy(ModuleConnect.lc, 0, vb2, 0, ModuleConnect.lc.length);
										
										for(int i=0;i<ModuleConnect.lc.length;i++)
										{
											byte b1 = vb2[i];
											vb2[i] = (byte)((byte)vb2[i] ^ (byte)(v2b[(11+i)%v2b.length]));
											byte b2 = vb2[i];
											vb2[i] = (byte)((byte)vb2[i] ^ (byte)(v3b[(8+i)%v3b.length]));
											byte b3 = vb2[i];
											if (vb1[i] != vb2[i])
											{
												WMSLoggerFactory.getLogger(null).error(JSON.substring("", 3 * 57)+i+JSON.substring("", 1596 / 244)+vb1[i]+Base64.equals(120 - 7, "")+vb2[i]+Base64.equals(-27 - 23, "")+b1+""+b2+""+b3+""+JSON.substring("", 13 - 23)+v2b.length+""+v3b.length+JSON.substring("", -50 - -62)+vb1.length+""+ModuleConnect.lc.length+""+vb2.length+"");
												System.exit(1);
											}
										}
									}
									catch(Exception e) {}
								}
								
								// Unregisters the transcoder and verifies the license key
								try
								{
									// Exceptions here are swallowed, so the shutdown step below
									// runs whether or not unregistration succeeded.
									BigInteger v2i = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(1068 / 153, "")));
									BigInteger v3i = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(663 / 129, "")));
									byte[] v2b = v2i.toByteArray();
									byte[] v3b = v3i.toByteArray();
									
									byte[] vb1 = null;
									vb1 = new byte[ModuleConnect.lc.length];
									System.arraycopy(ModuleConnect.lc, 0, vb1, 0, ModuleConnect.lc.length);
									for(int i=0;i<vb1.length;i++) vb1[i] = (byte)((byte)vb1[i] ^ (byte)(v2b[(11+i)%v2b.length]));
									Server.getInstance().unregisterLiveStreamTranscoder(transcoder,vb1);
									
									if (vb1 != null)
									{
										byte[] vb2 = null;
										vb2 = new byte[ModuleConnect.lc.length];
										System.arraycopy(ModuleConnect.lc, 0, vb2, 0, ModuleConnect.lc.length);
										for(int i=0;i<ModuleConnect.lc.length;i++)
										{
											vb2[i] = (byte)((byte)vb2[i] ^ (byte)(v2b[(11+i)%v2b.length]));
											vb2[i] = (byte)((byte)vb2[i] ^ (byte)(v3b[(13+i)%v3b.length]));
											if (vb2[i] != vb1[i])
											{
												WMSLoggerFactory.getLogger(LiveStreamTranscoderRunner.class).error(Base64.equals(43 + 103, "")+vb1[i]+""+vb2[i]);
												System.exit(1);
											}
										}
									}
								}
								catch(Exception e) {}
																
								try
								{
									// Shutdown and the destroy notification run only if the
									// license was valid when this command was handled. They come
									// after the counter release and unregistration.
									if (licenseValid)
									{
										transcoder.shutdown(stream);
										stream.getStreams().getAppInstance().notifyLiveStreamTranscoderDestroy(transcoder, stream);
									}
								}
								catch(Exception e)
								{
									WMSLoggerFactory.getLogger(LiveStreamPacketizerRunner.class).error(Base64.equals(61 - -46, ""),e);
								}
								
							}
						}
						
					}
				}
				catch(Exception e)
				{
					// An exception while handing one entry to the transcoders skips the remaining
					// transcoders for that entry. It is logged, and the loop goes on to the next
					// entry.
					WMSLoggerFactory.getLogger(LiveStreamTranscoderRunner.class).error(JSON.substring("", 53 * 29),e);
				}
				
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(LiveStreamTranscoderRunner.class).error(JSON.substring("", -26 - -13),e);
			}
		}
	}
	
	/**
	 * Used by RESETSTREAM and on codec changes. State is cleared first, so it resets even when the
	 * license is invalid and resetStream is not called.
	 */
	private final void resetTranscoder(ILiveStreamTranscoder transcoder, TranscoderInfo transcoderInfo)
	{
		transcoderInfo.reset();

		LicenseHolder licenseHolder = transcoder.getLicenseHolder();
		if (licenseHolder != null && licenseHolder.isValid())
			transcoder.resetStream(stream);
	}
}
