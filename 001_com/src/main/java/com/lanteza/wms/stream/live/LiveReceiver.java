/*
 * Builds complete audio, video and data packets from chunks passed to the add*Data methods, stamps
 * each with an absolute timecode and a delta, and keeps codec config packets in timecode-keyed
 * maps for later lookup. Each finished packet goes to pendingPackets (or to a
 * LiveReceiverPacketSorter when sorting is on), and checkFlush, under flushLock, moves them into a
 * fresh playPackets list once flushInterval of media time or wall time has passed; trim then drops
 * packets more than maxLatency behind the newest one. Finished packets are also forwarded through
 * newPacket to packetizer, transcoder and DVR runners, which are created lazily; while the stream
 * has no name, such calls are queued in delayedCalls and replayed later. The first add*Data call
 * of any kind registers a license, and while that license is invalid every chunk is dropped. init
 * must run first, and resetTimecodes and close clear the timing state.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.amf.IAMFPacketExtraData;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.LicenseCounter;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264SEIMessages;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigInfo;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.media.mpeg2.MPEG2CodecConfigInfo;
import com.lanteza.wms.media.mpeg2.MPEG2Utils;
import com.lanteza.wms.media.mpeg4.MPEG4CodecConfigInfo;
import com.lanteza.wms.media.mpeg4.MPEG4Utils;
import com.lanteza.wms.media.webm.WebMUtils;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.livedvr.DvrRecorderList;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorder;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerList;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderFactory;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderItem;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderList;
import com.lanteza.wms.transcoder.model.LiveStreamTranscoder;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.ThreadPool;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

/**
 * Default {@link ILiveReceiver} for media streams.
 */
public class LiveReceiver implements IMediaStreamMetaDataProvider, ILiveReceiver
{
	/**
	 * Records one deferred runner call for processDelayedCalls, which dispatches on type: 1
	 * metadata, 2 packet, 3 timecode reset, 4 close, 5 shutdown. Fields a type does not use keep
	 * their defaults of -1, null or false.
	 */
	private class PacketizerDelayHolder
	{
		private int type = -1;
		private AMFPacket packet = null;
		private long timecode = -1;
		private boolean flag = false;

		private PacketizerDelayHolder(int type)
		{
			this.type = type;
		}

		private PacketizerDelayHolder(int type, AMFPacket packet)
		{
			this.type = type;
			this.packet = packet;
		}

		private PacketizerDelayHolder(int type, AMFPacket packet, long timecode, boolean flag)
		{
			this.type = type;
			this.packet = packet;
			this.timecode = timecode;
			this.flag = flag;
		}
	}

	/**
	 * Set by init; nearly every method dereferences it, so init has to run before any other call.
	 */
	private IMediaStream stream = null;
	/**
	 * Finished packets waiting for the next flush when sorting is off; flushPackets appends them
	 * to playPackets and clears this list.
	 */
	private List pendingPackets = new ArrayList();
	/**
	 * Newest key frame added to pendingPackets since the last flush; flushPackets publishes it as
	 * lastKeyFramePacket and clears it.
	 */
	private AMFPacket pendingKeyFrame = null;
	/**
	 * Packets being assembled from chunks; each is null between packets and is set back to null
	 * once its last chunk has been processed.
	 */
	private AMFPacket videoPacket = null;
	private AMFPacket audioPacket = null;
	private AMFPacket dataPacket = null;
	/**
	 * inputSeq counts every packet accepted for sending, across audio, video and data; it becomes
	 * the packet sequence when unsorted and drives the maxTimecodeSeq rule. outputSeq numbers
	 * packets leaving the sorter.
	 */
	private long inputSeq = 0;
	private long outputSeq = 0;
	/**
	 * Milliseconds; trim removes packets whose absolute timecode is more than this behind the
	 * newest packet in the list.
	 */
	private int maxLatency = 8000;
	/**
	 * Together with maxLatency it caps the list on a full trim: 200 * 8000 / 1000 gives 1600
	 * packets.
	 */
	private int maxPacketsPerSec = 200;
	private int src = 0;
	/**
	 * Added to incoming audio and video timecodes before anything else uses them; data timecodes
	 * get no offset.
	 */
	private int audioOffset = 0;
	private int videoOffset = 0;

	/**
	 * Per kind: lastRecv is the absolute timecode of the last packet sent, lastFlush copies
	 * lastRecv at each flush, and lastSent copies lastFlush whenever a reader calls
	 * getPlayPackets; -1 means none yet.
	 */
	private long lastRecvAudioTC = -1;
	private long lastRecvVideoTC = -1;
	private long lastRecvDataTC = -1;
	private long lastSentAudioTC = -1;
	private long lastSentVideoTC = -1;
	private long lastSentDataTC = -1;
	private long lastFlushAudioTC = -1;
	private long lastFlushVideoTC = -1;
	private long lastFlushDataTC = -1;

	private ThreadPool threadPool = null;
	private boolean threadedNotifyEnabled = false;

	/**
	 * When true, init creates packetSorter and flushPackets asks it for packets using
	 * sortBufferSize; otherwise packets go through pendingPackets in arrival order.
	 */
	private boolean sortPackets = false;
	private int sortBufferSize = 250;
	private LiveReceiverPacketSorter packetSorter = null;

	/**
	 * Milliseconds of media time or of wall time that must pass before a non-forced checkFlush
	 * publishes packets.
	 */
	private int flushInterval = 50;
	/**
	 * maxReceivedTC is the highest timecode seen by non-forced checkFlush calls, lastFlushTC its
	 * value at the last flush, lastReceiveTime the wall clock of the latest such call, and
	 * lastFlushRTTC the wall clock at the last flush.
	 */
	private long maxReceivedTC = -1;
	private long lastFlushTC = -1;
	private long lastReceiveTime = -1;
	private long lastFlushRTTC = -1;

	private boolean debugEnabled = false;
	/**
	 * Wall time and maxReceivedTC captured at the first flush after a reset; timecodeOffset is
	 * measured against this pair.
	 */
	private long baseTC = -1;
	private long baseRTTime = -1;
	private long lastFlushTime = -1;
	private long lastQueueTime = -1;
	private boolean debugPacketTimecodes = false;
	private long timecodeOffset = 0;

	/**
	 * trimCount counts consecutive trims that removed nothing and triggers a full trim at 3;
	 * hasTrimmed records that some trim removed packets.
	 */
	private int trimCount = 0;
	private boolean hasTrimmed = false;

	/**
	 * Highest received audio or video timecode and the inputSeq at which it was set; see the
	 * update rule in addVideoData.
	 */
	private AtomicLong maxTimecode = new AtomicLong(-1);
	private AtomicLong maxTimecodeSeq = new AtomicLong(-1);

	/**
	 * The list readers get is replaced as a whole on every flush: flushPackets builds and trims a
	 * copy, then sets it, so this class never changes a list after publishing it.
	 */
	private AtomicReference<List> playPackets = new AtomicReference<List>(new ArrayList());
	private AtomicReference<List> retainedPackets = new AtomicReference<List>(new ArrayList());
	private AtomicReference<AMFPacket> lastKeyFramePacket = new AtomicReference<AMFPacket>(null);
	private AtomicReference<AMFPacket> metadataPacket = new AtomicReference<AMFPacket>(null);

	/**
	 * Set by the two-byte video command packets in addVideoData; while holdTimecodes is true,
	 * finished video packets are neither timestamped, queued nor forwarded.
	 */
	private boolean holdTimecodes = false;
	private boolean releaseTimecodes = false;

	/**
	 * Audio codec config packets keyed by the absolute timecode at which they arrived; a null
	 * value marks a switch to a codec without a config. The map itself is the lock for these
	 * fields and for audioCodecId.
	 */
	private SortedMap<Long, AMFPacket> audioCodecConfigs = new TreeMap<Long, AMFPacket>();
	private int audioCodecConfigCount = 0;
	/**
	 * Cleared once listeners have been told about the audio codec, so codecs without config
	 * packets report only once.
	 */
	private boolean firstAudioConfig = true;

	private boolean firstVideoConfig = true;
	private AtomicReference<AMFPacket> lastAudioCodecConfig = new AtomicReference<AMFPacket>(null);

	/**
	 * Video counterpart of audioCodecConfigs; also locked on itself, together with videoCodecId.
	 */
	private SortedMap<Long, AMFPacket> videoCodecConfigs = new TreeMap<Long, AMFPacket>();
	private int videoCodecConfigCount = 0;
	private AtomicReference<AMFPacket> lastVideoCodecConfig = new AtomicReference<AMFPacket>(null);

	private LiveStreamPacketizerRunner packetizerRunner = null;
	private LiveStreamTranscoderRunner transcoderRunner = null;
	private LiveStreamDvrRunner dvrRunner = null;
	/**
	 * Each start method runs once; initPacketizers clears these flags and neither close nor
	 * resetTimecodes sets them again.
	 */
	private boolean packetizersPending = true;
	private boolean dvrPending = true;
	private boolean transcodersPending = true;
	private List<PacketizerDelayHolder> delayedCalls = new ArrayList<PacketizerDelayHolder>();
	/**
	 * True until the first runner call made with a named stream, or with more than 100 calls
	 * queued; after that it stays false.
	 */
	private boolean delaying = true;
	private int videoCodecId = -1;
	private int audioCodecId = -1;

	private boolean logKeyFrameTC = false;

	private ThreadedNotify threadedNotify = null;

	/**
	 * Options read by init that let addVideoData rewrite H.264 or H.265 video payloads before they
	 * are queued.
	 */
	private boolean fixFrameType = false;
	private boolean fixNalStartcodes = false;
	private int nalFixValue = 3;
	private boolean rebuildParamSets = false;

	/**
	 * Registered by the first add*Data call; while it is non-null and invalid, every add*Data call
	 * returns without using its chunk.
	 */
	private LicenseHolder licenseHolder = null;
	/**
	 * Read and cleared under licenseLock so that only one of the three add*Data methods performs
	 * the license registration.
	 */
	private boolean firstLicenseCheck = true;
	private Object licenseLock = new Object();
	/**
	 * Serialises checkFlush, and with it flushPackets, trim and the shared flush counters.
	 */
	private Object flushLock = new Object();

	/**
	 * Non-null only when init enabled timecode logging; timecodeDebugStream, when set, limits that
	 * logging to one stream name.
	 */
	private PacketTimecodeDebug timecodeDebug = null;
	private String timecodeDebugStream = null;
	/**
	 * Whether a data packet led by the name that addDataData strips is still queued and forwarded
	 * after being merged into the stored metadata.
	 */
	private boolean keepMetadataFlag = false;
	private boolean replaceMetadataBuffer = false;
	private boolean logDataPackets = false;

	/**
	 * Extra data waiting for the next packet of each kind; ensure*Packet moves it into the new
	 * packet and drops the map, so it applies to one packet only.
	 */
	private Map<String, IAMFPacketExtraData> audioExtraData = null;
	private Map<String, IAMFPacketExtraData> videoExtraData = null;
	private Map<String, IAMFPacketExtraData> dataExtraData = null;

	public static final int DEFAULT_SORTBUFFERSIZE = 250;
	public static final boolean DEFAULT_SORTPACKETS = false;

	/**
	 * Runnable that, for each queued entry, calls doIdle on every play stream client of this
	 * stream's name and on every RTP session playing that name. processingCompleted is true when
	 * no run is scheduled; queueNotify schedules a run only then, so at most one run drains the
	 * queue at a time.
	 */
	class ThreadedNotify implements Runnable
	{
		private IMediaStream stream = null;
		private IApplicationInstance appInstance = null;
		public List notifyQueue = new ArrayList();
		public boolean processingCompleted = true;

		ThreadedNotify(IMediaStream stream)
		{
			this.stream = stream;
			this.appInstance = stream.getStreams().getAppInstance();
		}

		public void run()
		{
			while (true)
			{
				// The empty check and the reset of processingCompleted share the notifyQueue lock
				// with queueNotify, so an entry added after the last check sees
				// processingCompleted true and schedules a new run instead of being lost.
				synchronized (notifyQueue)
				{
					if (notifyQueue.size() == 0)
					{
						processingCompleted = true;
						return;
					}
					notifyQueue.remove(0);
				}

				List playStreamsByName = appInstance.getPlayStreamsByName(stream.getName());
				if (playStreamsByName != null)
				{
					// Each play stream's client is cast to Client; a client of another type would
					// throw and end this run.
					for (IMediaStream playStream : (List<IMediaStream>) playStreamsByName)
					{
						((Client) playStream.getClient()).doIdle();
					}
				}

				List rtpSessions = appInstance.getRTPSessions();
				if (rtpSessions.size() > 0)
				{
					String name = stream.getName();
					for (RTPSession rtpSession : (List<RTPSession>) rtpSessions)
					{
						RTPStream rtpStream = rtpSession.getRTSPStream();
						// Only RTP sessions in play mode whose stream name equals this stream's
						// name are woken.
						if (rtpStream == null || !rtpStream.isModePlay())
							continue;
						String streamName = rtpStream.getStreamName();
						if (streamName == null || !streamName.equals(name))
							continue;

						rtpSession.doIdle();
					}
				}
			}
		}
	}

	/**
	 * For each name in the stream's transcoder list, a transcoder is created only when the
	 * application's control allows it, the vhost has a definition, and transcoding is available.
	 * Transcoders that carry a license holder go through license validation and vhost
	 * registration, then every created transcoder is stored on the stream and in the map handed to
	 * a new LiveStreamTranscoderRunner.
	 */
	private final void startTranscoders()
	{
		int count = 0;
		IVHost vhost = null;
		Map transcoders = new HashMap();
		String liveConfig = stream.getLiveStreamTranscoderList();
		if (liveConfig != null && liveConfig.length() > 0)
		{
			IApplicationInstance appInstance = stream.getStreams().getAppInstance();
			if (appInstance != null)
			{
				appInstance.getStreams();
				stream.getName();
				vhost = appInstance.getVHost();
				LiveStreamTranscoderList liveStreamTranscoderList = vhost.getLiveStreamTranscoderList();

				// Splits the configured list on a fixed separator; blank entries after trimming
				// are skipped.
				String[] tTypes = liveConfig.replace("", "").replace("", "").split(JSON.substring("", -30 - 58));
				for (int i = 0; i < tTypes.length; i++)
				{
					String tType = tTypes[i].trim();
					if (tType.length() > 0)
					{
						if (!appInstance.getLiveStreamTranscoderControl().isLiveStreamTranscode(tType, stream))
							continue;

						LiveStreamTranscoderItem liveStreamTranscoderDefinition = liveStreamTranscoderList.getLiveStreamTranscoderDef(tType);
						if (liveStreamTranscoderDefinition == null)
							continue;

						if (!LiveStreamTranscoder.isTranscoderAvailable())
							continue;

						ILiveStreamTranscoder transcoder = LiveStreamTranscoderFactory.createInstance(stream, liveStreamTranscoderDefinition, 1);
						if (transcoder != null)
						{
							LicenseHolder lh = transcoder.getLicenseHolder();
							if (lh != null)
							{
								boolean validLicense = false;
								if (transcoder.isTemplateLoaded())
								{
									// r1key is a copy of ModuleConnect.lc and r2key is that copy
									// XORed byte by byte with the sinfo bytes at index (j + 11)
									// mod their length. Both arrays go to the application's type 1
									// license counter, and validLicense becomes true only if
									// validateNewConnection accepts. Any exception in this block
									// is swallowed and leaves validLicense false.
									try
									{
										BigInteger sinfo = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(15 * 57, ""));
										BigInteger sinfo2 = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 15 * 53));
										byte[] sinfoBytes = sinfo.toByteArray();
										byte[] sinfoBytes2 = sinfo2.toByteArray();

										boolean validateOK = false;
										byte[] r1key = new byte[ModuleConnect.lc.length];
										byte[] r2key = new byte[ModuleConnect.lc.length];

										System.arraycopy(ModuleConnect.lc, 0, r1key, 0, ModuleConnect.lc.length);
										System.arraycopy(ModuleConnect.lc, 0, r2key, 0, ModuleConnect.lc.length);

										for (int j = 0; j < r2key.length; j++)
										{
											r2key[j] = (byte) (r2key[j] ^ sinfoBytes[((j + 11) % sinfoBytes.length)]);
										}

										int connectionType = 0;
										LicenseCounter serverLC = Server.getInstance().getLicenseCounter(1);
										LicenseCounter appInstLC = ((ApplicationInstance) appInstance).getLicenseCounter(1);
										// Validation and the following accept or reject run while
										// holding the server's license counter, so no other holder
										// of that lock can interleave between them.
										synchronized (serverLC)
										{
											if ((validateOK = appInstLC.validateNewConnection(lh, r1key)))
											{
												appInstLC.acceptConnection(lh, r2key);
												validLicense = true;
											}
											else
											{
												appInstLC.rejectConnection(lh, 0, r2key);
											}
										}

										// verify the key material after the license call
										if (r1key != null)
										{
											byte[] r1key2 = new byte[ModuleConnect.lc.length];
											System.arraycopy(ModuleConnect.lc, 0, r1key2, 0, ModuleConnect.lc.length);
											for (int k = 0; k < ModuleConnect.lc.length; k++)
											{
												r1key2[k] = (byte) (r1key2[k] ^ sinfoBytes2[((k + 3) % sinfoBytes2.length)]);
												r1key2[k] = (byte) (r1key2[k] ^ sinfoBytes[((k + 8) % sinfoBytes.length)]);
												r1key2[k] = (byte) (r1key2[k] ^ sinfoBytes2[((k + 2) % sinfoBytes2.length)]);
												r1key2[k] = (byte) (r1key2[k] ^ sinfoBytes[((k + 1) % sinfoBytes.length)]);

												if (r1key2[k] != r1key[k])
												{
													WMSLoggerFactory.getLogger(LiveReceiver.class).error(JSON.substring("", -57 - -28) + r1key[k]
															+ "" + r1key2[k]);
													System.exit(1);
												}
											}
										}

										if (r2key != null)
										{
											byte[] r2key2 = new byte[ModuleConnect.lc.length];
											System.arraycopy(ModuleConnect.lc, 0, r2key2, 0, ModuleConnect.lc.length);
											for (int k = 0; k < ModuleConnect.lc.length; k++)
											{
												byte d13 = r2key2[k];
												r2key2[k] = (byte) (r2key2[k] ^ sinfoBytes[((k + 11) % sinfoBytes.length)]);
												byte d12 = r2key2[k];
												r2key2[k] = (byte) (r2key2[k] ^ sinfoBytes2[((k + 8) % sinfoBytes2.length)]);
												byte d11 = r2key2[k];

												if (r2key[k] != r2key2[k])
												{
													WMSLoggerFactory.getLogger(null).error(
															JSON.substring("", 45 * 49) + k + Base64.equals(795 / 161, "") + r2key[k] + Base64.equals(659 / 100, "") + r2key2[k] + Base64.equals(37 * 7, "") + d13 + "" + d12 + "" + d11 + ""
																	+ JSON.substring("", 6 + 33) + sinfoBytes.length + "" + sinfoBytes2.length
																	+ JSON.substring("", 405 / 100) + r2key.length + "" + ModuleConnect.lc.length
																	+ "" + r2key2.length + "");
													System.exit(1);
												}
											}
										}

										if (!validateOK)
										{
											WMSLoggerFactory.getLogger(LiveReceiver.class).warn(
													RTMPRequestAdapter.fN(ModuleConnect.getN(146)).replace(JSON.substring("", 1286 / 211),
															appInstance.getContextStr() + "" + stream.getName()));
										}
									}
									catch (Exception e)
									{
									}
								}

								// Without a valid license the transcoder is shut down and the
								// application is told it was destroyed; exceptions here are
								// ignored.
								if (!validLicense)
								{
									try
									{
										transcoder.shutdown(stream);
										stream.getStreams().getAppInstance().notifyLiveStreamTranscoderDestroy(transcoder, stream);
									}
									catch (Exception e)
									{
									}
								}

								// Registers the transcoder with the server using a key derived the
								// same way, then checks the key against a rebuilt copy and exits
								// the process on any mismatch; exceptions are swallowed.
								try
								{
									BigInteger sinfo2 = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", -26 - -62));
									BigInteger sinfo4 = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(527 / 129, ""));
									byte[] sinfoBytes = sinfo2.toByteArray();
									byte[] sinfoBytes2 = sinfo4.toByteArray();
									byte[] r3key = new byte[ModuleConnect.lc.length];
									System.arraycopy(ModuleConnect.lc, 0, r3key, 0, ModuleConnect.lc.length);

									for (int j = 0; j < r3key.length; j++)
									{
										r3key[j] = (byte) (r3key[j] ^ sinfoBytes[((j + 11) % sinfoBytes.length)]);
									}
									Server.getInstance().registerLiveStreamTranscoder(transcoder, r3key);

									if (r3key != null)
									{
										byte[] r3key2 = new byte[ModuleConnect.lc.length];
										System.arraycopy(ModuleConnect.lc, 0, r3key2, 0, ModuleConnect.lc.length);
										for (int k = 0; k < ModuleConnect.lc.length; k++)
										{
											r3key2[k] = (byte) (r3key2[k] ^ sinfoBytes[((k + 11) % sinfoBytes.length)]);
											r3key2[k] = (byte) (r3key2[k] ^ sinfoBytes2[((k + 13) % sinfoBytes2.length)]);

											if (r3key2[k] != r3key[k])
											{
												WMSLoggerFactory.getLogger(LiveReceiver.class).error(Base64.equals(1115 / 239, "") + r3key[k] + "" + r3key2[k]);
												System.exit(1);
											}
										}
									}
								}
								catch (Exception regLiveStreamTranscoderException)
								{
								}

								stream.putLiveStreamTranscoder(tType, transcoder);
								transcoders.put(tType, transcoder);
								count++;
							}
						}
					}
				}
			}
		}

		// count is above zero only if appInstance was found, so vhost is set whenever the runner
		// is built.
		if (count > 0)
		{
			transcoderRunner = new LiveStreamTranscoderRunner(stream, vhost.getHandlerThreadPool());
			transcoderRunner.setLiveStreamTranscoders(transcoders);
		}
	}

	/**
	 * Collects packetizer names in the same way as startTranscoders but creates no packetizers:
	 * each allowed name maps to null, and only these names reach the LiveStreamPacketizerRunner.
	 * Definitions that are missing, are repeaters, or have a certain boolean property set to true
	 * are skipped.
	 */
	private final void startPacketizers()
	{
		int count = 0;
		IVHost vhost = null;
		Map packetizers = new HashMap();
		String liveConfig = stream.getLiveStreamPacketizerList();
		if (liveConfig != null && liveConfig.length() > 0)
		{
			IApplicationInstance appInstance = stream.getStreams().getAppInstance();
			if (appInstance != null)
			{
				appInstance.getStreams();
				stream.getName();
				vhost = appInstance.getVHost();
				LiveStreamPacketizerList liveStreamPacketizerList = vhost.getLiveStreamPacketizerList();

				String[] tTypes = liveConfig.replace("", "").replace("", "").split(Base64.equals(274 / 64, ""));
				for (int i = 0; i < tTypes.length; i++)
				{
					String tType = tTypes[i].trim();
					if (tType.length() > 0)
					{
						if (!appInstance.getLiveStreamPacketizerControl().isLiveStreamPacketize(tType, stream))
							continue;

						LiveStreamPacketizerItem liveStreamPacketizerDefinition = liveStreamPacketizerList.getLiveStreamPacketizerDef(tType);
						if (liveStreamPacketizerDefinition == null || liveStreamPacketizerDefinition.isRepeater() || liveStreamPacketizerDefinition.getProperties().getPropertyBoolean(Base64.equals(1203 / 197, ""), false))
							continue;

						packetizers.put(tType, (ILiveStreamPacketizer) null);
						count++;
					}
				}
			}
		}

		if (count > 0)
		{
			packetizerRunner = new LiveStreamPacketizerRunner(stream, vhost.getHandlerThreadPool());
			packetizerRunner.setLiveStreamPacketizers(packetizers);
		}
	}

	/**
	 * For each allowed name that has a DVR definition, asks the streams object for a recorder for
	 * this stream's name and stores any it returns on the stream and in the map given to a new
	 * LiveStreamDvrRunner.
	 */
	private final void startDvrRecorders()
	{
		int count = 0;
		IVHost vhost = null;
		Map dvrRecorders = new HashMap();
		String recorderConfig = stream.getDvrRecorderList();
		if (recorderConfig != null && recorderConfig.length() > 0)
		{
			IApplicationInstance appInstance = stream.getStreams().getAppInstance();
			if (appInstance != null)
			{
				vhost = appInstance.getVHost();
				DvrRecorderList dvrRecorderList = vhost.getDvrRecorderList();

				String[] tTypes = recorderConfig.replace("", "").replace("", "").split(JSON.substring("", 49 * 19));
				for (int i = 0; i < tTypes.length; i++)
				{
					String tType = tTypes[i].trim();
					if (tType.length() > 0)
					{
						if (!appInstance.getLiveStreamDvrRecorderControl().shouldDvrRecord(tType, stream))
							continue;

						if (dvrRecorderList.getDvrRecorderDef(tType) == null)
							continue;

						ILiveStreamDvrRecorder recorder = stream.getStreams().getDvrRecorder(stream.getName(), tType, true);
						if (recorder != null)
						{
							stream.putDvrRecorder(tType, recorder);
							dvrRecorders.put(tType, recorder);
							count++;
						}
					}
				}
			}
		}

		if (count > 0)
		{
			dvrRunner = new LiveStreamDvrRunner(stream, vhost.getHandlerThreadPool());
			dvrRunner.setLiveStreamDvrs(dvrRecorders);
		}
	}

	/**
	 * Adds a marker to the notify queue and submits ThreadedNotify to the vhost thread pool only
	 * if no run was pending; the execute call happens outside the lock.
	 */
	private final void queueNotify()
	{
		boolean queueEvent = false;
		synchronized (threadedNotify.notifyQueue)
		{
			threadedNotify.notifyQueue.add(null);
			if (threadedNotify.processingCompleted)
			{
				threadedNotify.processingCompleted = false;
				queueEvent = true;
			}
		}

		if (queueEvent)
		{
			threadPool.execute(threadedNotify);
		}

		if (debugEnabled)
		{
			long curTime = System.currentTimeMillis();
			long diff = lastQueueTime == -1 ? 0 : curTime - lastQueueTime;
			lastQueueTime = curTime;
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 48 + 50) + stream.getContextStr() + JSON.substring("", 63 - 55) + playPackets.get().size() + Base64.equals(316 / 72, "") + diff);
		}
	}

	/**
	 * Wires the receiver to its stream and thread pool and reads optional tuning properties,
	 * keeping each field's default when a property is absent. The sorter is created here only when
	 * sorting is on, so packetSorter stays null until resetTimecodes otherwise.
	 */
	public void init(IMediaStream stream)
	{
		this.stream = stream;
		this.threadedNotify = new ThreadedNotify(this.stream);
		this.threadPool = this.stream.getStreams().getVHost().getThreadPool();

		debugEnabled = WMSLoggerFactory.getLogger(LiveReceiver.class).isDebugEnabled();

		WMSProperties props = this.stream.getProperties();
		if (props != null)
		{
			threadedNotifyEnabled = props.getPropertyBoolean(Base64.equals(251 / 43, ""), threadedNotifyEnabled);
			flushInterval = props.getPropertyInt(Base64.equals(49 - 37, ""), flushInterval);
			debugPacketTimecodes = props.getPropertyBoolean(JSON.substring("", 109 + 48), debugPacketTimecodes);
			sortPackets = props.getPropertyBoolean(JSON.substring("", 793 / 115), sortPackets);
			sortBufferSize = props.getPropertyInt(Base64.equals(31 * 39, ""), sortBufferSize);

			audioOffset = props.getPropertyInt(Base64.equals(1015 / 225, ""), audioOffset);
			videoOffset = props.getPropertyInt(JSON.substring("", 379 / 75), videoOffset);
			logKeyFrameTC = props.getPropertyBoolean(Base64.equals(51 - 46, ""), logKeyFrameTC);

			fixFrameType = props.getPropertyBoolean(Base64.equals(-39 - -61, ""), fixFrameType);
			fixNalStartcodes = props.getPropertyBoolean(Base64.equals(51 * 55, ""), fixNalStartcodes);
			nalFixValue = props.getPropertyInt(JSON.substring("", 7 - -13), nalFixValue);
			rebuildParamSets = props.getPropertyBoolean(Base64.equals(53 * 11, ""), rebuildParamSets);

			keepMetadataFlag = props.getPropertyBoolean(JSON.substring("", 101 - 93), keepMetadataFlag);
			replaceMetadataBuffer = props.getPropertyBoolean(Base64.equals(98 - 48, ""), replaceMetadataBuffer);
			logDataPackets = props.getPropertyBoolean(JSON.substring("", 33 - -63), logDataPackets);

			// Timecode logging is enabled by one property alone, or by debug logging combined with
			// debugPacketTimecodes.
			if (props.getPropertyBoolean(JSON.substring("", 7 * 53), false) || (debugEnabled && debugPacketTimecodes))
			{
				timecodeDebug = new PacketTimecodeDebug();
				timecodeDebugStream = props.getPropertyStr(Base64.equals(27 - -20, ""), null);
			}

			if (audioOffset != 0)
			{
				WMSLoggerFactory.getLogger(LiveReceiver.class).info(JSON.substring("", 51 * 29) + this.stream.getSrc() + Base64.equals(814 / 136, "") + audioOffset);
			}
			if (videoOffset != 0)
			{
				WMSLoggerFactory.getLogger(LiveReceiver.class).info(Base64.equals(694 / 166, "") + this.stream.getSrc() + JSON.substring("", 55 + 95) + videoOffset);
			}

			if (sortPackets)
			{
				packetSorter = new LiveReceiverPacketSorter();
				WMSLoggerFactory.getLogger(LiveReceiver.class).info(JSON.substring("", 47 * 7) + this.stream.getSrc() + Base64.equals(9 + 32, "") + sortBufferSize);
			}
		}

		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(LiveReceiver.class).debug(JSON.substring("", 38 - 2) + stream.getContextStr() + JSON.substring("", 31 * 55) + threadedNotifyEnabled);
			WMSLoggerFactory.getLogger(LiveReceiver.class).debug(Base64.equals(-8 - -63, "") + stream.getContextStr() + Base64.equals(-66 - -16, "") + flushInterval);
			WMSLoggerFactory.getLogger(LiveReceiver.class).debug(Base64.equals(21 + 33, "") + stream.getContextStr() + Base64.equals(24 - -35, "") + debugPacketTimecodes);
		}
	}

	/**
	 * Builds the packetizer, DVR and transcoder runners, each at most once; it is called before
	 * every direct runner call, so runners appear on the first call that gets past the delay gate.
	 */
	protected void initPacketizers()
	{
		if (packetizersPending)
		{
			startPacketizers();
			packetizersPending = false;
		}

		if (dvrPending)
		{
			startDvrRecorders();
			dvrPending = false;
		}

		if (transcodersPending)
		{
			startTranscoders();
			transcodersPending = false;
		}
	}

	private final void addDelayed(PacketizerDelayHolder p)
	{
		this.delayedCalls.add(p);
	}

	/**
	 * Replays queued calls in the order they were queued. An exception from one call is logged and
	 * the rest still run, and the queue is emptied afterwards. Close and shutdown entries reach
	 * only the transcoder runner.
	 */
	private final void processDelayedCalls()
	{
		PacketizerDelayHolder p = null;

		if (this.delayedCalls.size() > 0)
		{
			Iterator<PacketizerDelayHolder> iter = this.delayedCalls.iterator();
			while (iter.hasNext())
			{
				p = iter.next();
				try
				{
					switch (p.type)
					{
						case 1: // onMetaData
							if (this.transcoderRunner != null)
								this.transcoderRunner.handleOnMetadata(p.packet, p.timecode, p.flag);
							break;
						case 2: // new packet
							if (this.packetizerRunner != null)
								this.packetizerRunner.handlePacket(p.packet);
							if (transcoderRunner != null)
								transcoderRunner.handlePacket(p.packet);
							if (this.dvrRunner != null)
								this.dvrRunner.handlePacket(p.packet);
							break;
						case 3: // reset timecode
							if (this.packetizerRunner != null)
								this.packetizerRunner.resetTimecodes();
							if (transcoderRunner != null)
								transcoderRunner.resetTimecodes();
							if (this.dvrRunner != null)
								this.dvrRunner.resetTimecodes();
							break;
						case 4: // close
							if (transcoderRunner != null)
								transcoderRunner.close();
							break;
						case 5: // shutdown
							if (transcoderRunner != null)
								transcoderRunner.shutdown();
							break;
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", -2 - 50) + stream.getContextStr() + "" + p.type + JSON.substring("", 29 - -27), e);
				}
			}
			this.delayedCalls.clear();
		}

	}

	/**
	 * Delay gate shared by every runner entry point: while delaying, a call on a stream with an
	 * empty name is queued as long as at most 100 calls are already waiting. A call on a named
	 * stream, or one arriving with 101 calls waiting (which also logs a warning), first builds the
	 * runners, replays the queue, turns delaying off for good, and is then handled directly.
	 */
	protected void newOnMetadata(AMFPacket metaDataPacket, long timecode, boolean isModified)
	{
		boolean delayFlag = true;

		if (delaying)
		{
			if (this.stream.getName().length() <= 0 && this.delayedCalls.size() <= 100)
			{
				addDelayed(new PacketizerDelayHolder(1, metaDataPacket, timecode, isModified));
				delayFlag = false;
			}
			else
			{
				if (this.delayedCalls.size() > 100)
				{
					WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 333 / 101) + stream.getContextStr() + Base64.equals(34 + 4, ""));
				}

				if (this.delayedCalls.size() > 0)
				{
					initPacketizers();
					processDelayedCalls();
				}
				delaying = false;
			}
		}

		if (delayFlag)
		{
			initPacketizers();
			if (this.transcoderRunner != null)
				this.transcoderRunner.handleOnMetadata(metaDataPacket, timecode, isModified);
		}
	}

	protected void newPacket(AMFPacket packet)
	{
		// Live packet listeners are told about every packet right away, even while runner calls
		// are still being queued.
		stream.notifyLivePacket(packet);

		boolean delayFlag = true;
		if (delaying)
		{
			if (this.stream.getName().length() <= 0 && this.delayedCalls.size() <= 100)
			{
				addDelayed(new PacketizerDelayHolder(2, packet));
				delayFlag = false;
			}
			else
			{
				if (this.delayedCalls.size() > 100)
				{
					WMSLoggerFactory.getLogger(null).warn(Base64.equals(52 - 49, "") + stream.getContextStr() + Base64.equals(-3 + 82, ""));
				}

				if (this.delayedCalls.size() > 0)
				{
					initPacketizers();
					processDelayedCalls();
				}
				delaying = false;
			}
		}
		if (delayFlag)
		{
			initPacketizers();
			if (this.packetizerRunner != null)
				this.packetizerRunner.handlePacket(packet);
			if (this.transcoderRunner != null)
				this.transcoderRunner.handlePacket(packet);
			if (this.dvrRunner != null)
				this.dvrRunner.handlePacket(packet);
		}
	}

	protected void resetTimecodePacketizer()
	{
		boolean delayFlag = true;
		if (delaying)
		{
			if (this.stream.getName().length() <= 0 && this.delayedCalls.size() <= 100)
			{
				addDelayed(new PacketizerDelayHolder(3));
				delayFlag = false;
			}
			else
			{
				if (this.delayedCalls.size() > 100)
				{
					WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 47 - -9) + stream.getContextStr() + JSON.substring("", 576 / 131));
				}

				if (this.delayedCalls.size() > 0)
				{
					initPacketizers();
					processDelayedCalls();
				}
				delaying = false;
			}
		}

		if (delayFlag)
		{
			initPacketizers();
			if (this.packetizerRunner != null)
				this.packetizerRunner.resetTimecodes();
			if (this.transcoderRunner != null)
				this.transcoderRunner.resetTimecodes();
			if (this.dvrRunner != null)
				this.dvrRunner.resetTimecodes();
		}
	}

	/**
	 * Publishes whatever is pending with a forced flush so nothing queued is lost, then clears all
	 * timing, sorting, codec config and debug state and forwards the reset to the runners through
	 * the delay gate. Unlike close, inputSeq and outputSeq keep counting.
	 */
	public void resetTimecodes()
	{
		WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 111 + 49) + stream.getContextStr() + Base64.equals(43 - 50, ""));
		checkFlush(0, true);
		pendingPackets.clear();
		packetSorter = new LiveReceiverPacketSorter();
		pendingKeyFrame = null;
		maxReceivedTC = -1;
		lastFlushTC = -1;
		lastFlushRTTC = -1;
		lastReceiveTime = -1;
		lastQueueTime = -1;
		lastFlushTime = -1;
		lastFlushAudioTC = -1;

		lastRecvAudioTC = -1;
		lastRecvVideoTC = -1;
		lastRecvDataTC = -1;
		lastSentAudioTC = -1;
		lastSentVideoTC = -1;
		lastSentDataTC = -1;

		lastFlushVideoTC = -1;
		lastFlushDataTC = -1;
		timecodeOffset = 0;
		maxTimecode.set(-1);
		maxTimecodeSeq.set(-1);
		trimCount = 0;
		hasTrimmed = false;
		holdTimecodes = false;
		releaseTimecodes = false;
		videoCodecId = -1;
		audioCodecId = -1;
		baseTC = -1;
		baseRTTime = -1;

		playPackets.set(new ArrayList());
		lastKeyFramePacket.set(null);
		metadataPacket.set(null);
		videoCodecConfigs.clear();
		videoCodecConfigCount = 0;
		lastVideoCodecConfig.set(null);

		audioCodecConfigs.clear();
		audioCodecConfigCount = 0;
		lastAudioCodecConfig.set(null);

		firstAudioConfig = true;
		firstVideoConfig = true;

		if (timecodeDebug != null)
			timecodeDebug = new PacketTimecodeDebug();

		resetTimecodePacketizer();
	}

	/**
	 * A packet exists only between its first chunk and its completion; with no packet in progress,
	 * the caller's fillerByte is returned.
	 */
	public int getVideoMissing(int fillerByte)
	{
		if (videoPacket != null)
			return videoPacket.getMissing();
		return fillerByte;
	}

	public int getDataMissing(int fillerByte)
	{
		if (dataPacket != null)
			return dataPacket.getMissing();
		return fillerByte;
	}

	public int getAudioMissing(int fillerByte)
	{
		if (audioPacket != null)
			return audioPacket.getMissing();
		return fillerByte;
	}

	/**
	 * Creates the audio packet on the first chunk, sized from that chunk's size argument, and
	 * later chunks of the same packet reuse it.
	 */
	private final void ensureAudioPacket(int size)
	{
		if (audioPacket == null)
		{
			audioPacket = new AMFPacket(8, src, size);
			if (audioExtraData != null)
			{
				audioPacket.putAllExtraData(audioExtraData);
				audioExtraData = null;
			}
		}
	}

	private final void ensureVideoPacket(int size)
	{
		if (videoPacket == null)
		{
			videoPacket = new AMFPacket(9, src, size);
			if (videoExtraData != null)
			{
				videoPacket.putAllExtraData(videoExtraData);
				videoExtraData = null;
			}
		}
	}

	private final void ensureDataPacket(int size)
	{
		if (dataPacket == null)
		{
			dataPacket = new AMFPacket(stream.getDataType(), src, size);
			if (dataExtraData != null)
			{
				dataPacket.putAllExtraData(dataExtraData);
				dataExtraData = null;
			}
		}
	}

	/**
	 * A packet still in progress when a new one starts is incomplete; it is dropped with a warning
	 * so the next chunk begins a fresh packet.
	 */
	public void startVideoPacket()
	{
		if (videoPacket != null)
		{
			WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 859 / 254) + stream.getContextStr() + Base64.equals(762 / 199, ""));
			videoPacket = null;
		}
	}

	/**
	 * Appends one chunk to the video packet; when addData returns 0 the packet is finished and is
	 * parsed, possibly rewritten, timestamped, queued, forwarded and flushed. Whether or not
	 * processing throws, videoPacket is cleared afterwards, so a failed packet is dropped.
	 */
	public void addVideoData(byte[] videoData, int d, int acc, int size, long timecode)
	{
		boolean firstLicenseCheckN = false;
		// The first add*Data call of any kind, whether audio, video or data, claims the license
		// check; all later calls skip it.
		synchronized (licenseLock)
		{
			if (firstLicenseCheck)
			{
				firstLicenseCheckN = true;
			}
			firstLicenseCheck = false;
		}

		if (firstLicenseCheckN)
		{
			IApplicationInstance appInstance = stream.getStreams().getAppInstance();
			int type = 0;
			if (stream.isTranscodeResult())
			{
				// a transcode result with a matching stream signature uses license type 8
				BigInteger sinfo = (BigInteger) MediaStreamBase.sinfo.get("");
				byte[] sinfoBytes = sinfo.toByteArray();
				String is = stream.getExt() + "" + stream.getName() + "" + BufferUtils.encodeHexString(sinfoBytes) + Base64.equals(-8 + 56, "");
				byte[] C3 = is.getBytes();
				// A starts at 0x7FFFFFFF and for each byte becomes A shifted left by 24, 8, 7, 4
				// and 1, plus A itself, XORed with the byte; + binds tighter than ^, and the int
				// arithmetic wraps. A match of the low 31 bits with the stream's getTss value
				// selects license type 8, otherwise type 0.
				int A1 = 0x7FFFFFFF;
				for (int i = 0; i < C3.length; i++)
				{
					A1 = (A1 << 24) + (A1 << 8) + (A1 << 7) + (A1 << 4) + (A1 << 1) + A1 ^ (C3[i]);
				}
				if ((A1 & 0x7fffffff) == ((MediaStream) stream).getTss())
				{
					type = 8;
				}
			}
			licenseHolder = stream.getStreams().addLicense(stream, type);
			if (licenseHolder != null)
			{
				if (!licenseHolder.isValid())
				{
					WMSLoggerFactory.getLogger(LiveReceiver.class).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(145)).replace(Base64.equals(33 * 35, ""), appInstance.getContextStr() + "" + stream.getName()));
				}
			}
		}

		// While the license holder is invalid the chunk is discarded before assembly, so no video
		// reaches the stream.
		if (licenseHolder != null && !licenseHolder.isValid())
		{
			return;
		}

		ensureVideoPacket(size);

		if (videoPacket.addData(videoData, d, acc) == 0)
		{
			try
			{
				// Absolute timecode after the configured offset; for example, 1000 with a
				// videoOffset of 200 becomes 1200.
				long sTimecode = timecode + videoOffset;
				long outTimecode = 0;

				int videoCodecIdInt = -1;
				boolean sendFlag = true;

				int videoDataTagType2 = 0;
				int Na = 0;
				int byte0 = 0;
				int byte1 = 0;

				if (size >= 1)
				{
					byte0 = videoPacket.getFirstByte();
					// FLV video tags keep the codec id in the low nibble of the first byte; the
					// second byte is the packet type, where 0 marks a codec config and 1 a NAL
					// unit packet for the AVC layout.
					videoCodecIdInt = byte0 & 15;
				}

				if (size >= 2)
				{
					byte1 = videoPacket.getSecondByte();
					videoDataTagType2 = byte1;

				}

				// two-byte command packets bracket a span whose timecodes are held back
				if (size == 2 && (byte0 & 0x50) == 0x50 && (byte1 == 0x0 || byte1 == 0x01))
				{
					boolean isPacketBegin = byte1 == 0x00;
					boolean isPacketEnd = byte1 == 0x01;
					// Marks a command packet so the config and NAL unit branches below leave it
					// alone.
					Na = 3;

					if (isPacketBegin)
					{
						holdTimecodes = true;
						releaseTimecodes = false;
					}
					else if (isPacketEnd)
					{
						releaseTimecodes = true;
					}
				}

				if (holdTimecodes)
				{
					sendFlag = false;
				}

				if (releaseTimecodes)
				{
					// one more packet till we can release the sending of timecodes
					holdTimecodes = false;
				}

				if (videoCodecIdInt != -1)
				{
					// videoCodecId is read under the same lock in getVideoCodecId.
					synchronized (this.videoCodecConfigs)
					{
						this.videoCodecId = videoCodecIdInt;
					}
				}

				if (size >= 2 && videoCodecIdInt != -1)
				{
					if (videoCodecIdInt == 7 || videoCodecIdInt == 12)
					{
						// Length-prefix size of each NAL unit, taken from the codec config in
						// effect at this timecode and 4 if there is none.
						int nalUnitSizeLength = getNALUnitSizeLength(sTimecode, videoCodecIdInt);
						if (Na == 0 && videoDataTagType2 == 1 && size > 13)
						{
							// fix the AVCC data in case the encoder writes the NALU incorrectly
							byte[] videoPacketData = videoPacket.getData();
							int len = 5;
							int curNaluLen = BufferUtils.byteArrayToInt(videoPacketData, len, nalUnitSizeLength);
							len += nalUnitSizeLength;
							if (curNaluLen == (size - len))
							{
								if (videoPacketData[len + 0] == 0 && videoPacketData[len + 1] == 0 && videoPacketData[len + 2] == 0 && videoPacketData[len + 3] == 1)
								{
									byte[] videoPacketData2 = new byte[size - nalUnitSizeLength];
									System.arraycopy(videoPacketData, 0, videoPacketData2, 0, 5);
									System.arraycopy(videoPacketData, 5 + nalUnitSizeLength, videoPacketData2, 5, size - (5 + nalUnitSizeLength));
									videoPacket.setDataBuffer(videoPacketData2);

									int lastPos = 5;
									// Each start code found at i closes the NAL unit starting at
									// lastPos, whose size is i - lastPos - 4; after the loop, the
									// last unit runs to the end of the buffer.
									for (int i = 9; i < videoPacketData2.length - 4; i++)
									{
										if (videoPacketData2[i + 0] == 0 && videoPacketData2[i + 1] == 0 && videoPacketData2[i + 2] == 0 && videoPacketData2[i + 3] == 1)
										{
											int nalType = videoPacketData2[i + 4] & 0x1f;
											int naluSize = i - lastPos - 4;
											BufferUtils.intToByteArray(naluSize, videoPacketData2, lastPos, 4);
											lastPos = i;

											if (nalType == 1 || nalType == 5)
												break;
										}
									}

									int lastNaluSize = videoPacketData2.length - lastPos - 4;
									BufferUtils.intToByteArray(lastNaluSize, videoPacketData2, lastPos, 4);
								}
							}

							// replace start codes mixed into the data with 4-byte NALU length prefixes
							int dataLen = videoPacket.getSize();
							// Start-code replacement runs only when the lengths are 4 bytes, there
							// is payload beyond the 5-byte header, and fixNalStartcodes is set;
							// nalFixValue is passed through to H264Utils.
							if (nalUnitSizeLength == 4 && fixNalStartcodes && dataLen > 5)
							{
								try
								{
									byte[] videoData1 = H264Utils.fixH264VideoNALLenStartcodeMix(videoPacket.getData(), 5, videoPacket.getSize() - 5, nalFixValue);
									videoPacket.setDataBuffer(videoData1);
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(null).error(Base64.equals(19 + 26, ""), e);
								}

								dataLen = videoPacket.getSize();
							}

							// When the frame type derived from the NAL units and the one in the
							// header differ but both lie in 1..3, the header's high nibble is
							// replaced; for example, 0x27 with a derived type of 1 becomes 0x17.
							// byte0 is updated too, so rebuildParamSets sees the new type.
							if (fixFrameType && dataLen > 5)
							{
								int frameTypeFLV = -1;
								try
								{
									frameTypeFLV = H264Utils.extractFrameType(videoPacket.getData(), 5, videoPacket.getSize() - 5, nalUnitSizeLength);
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(null).error(Base64.equals(14 + 82, ""), e);
								}

								int frameType = FLVUtils.getFrameType(byte0);
								if (frameType != frameTypeFLV)
								{
									if (frameType >= 1 && frameType <= 3 && frameTypeFLV >= 1 && frameTypeFLV <= 3)
									{
										byte frameData[] = videoPacket.getData();

										// replace the frame type bits
										byte0 = frameData[0] = (byte) (frameData[0] & 0xF | frameTypeFLV << 4);
									}
								}
							}

							// Rebuilds the NAL unit list: an access unit delimiter (type 9) is
							// prepended when missing, and a key frame (frame type 1) lacking SPS
							// (7) or PPS (8) gets them copied from the codec config in effect,
							// inserted at list positions 1 and 2. The payload is rewritten only if
							// something was added.
							if (rebuildParamSets && dataLen > 5)
							{
								byte[] videoData1 = videoPacket.getData();

								int frameType = FLVUtils.getFrameType(byte0);
								int posAUD = -1; // access unit delimiter
								int posSPS = -1;
								int posPPS = -1;
								int lenAUD = 2;
								boolean dataModified = false;

								// build list of NALUs
								class TmpNalPtr
								{
									byte buf[] = null;
									int off = 0;
									int len = 0;

									public TmpNalPtr(byte[] buf, int off, int len)
									{
										this.buf = buf;
										this.off = off;
										this.len = len;
									}
								}
								;
								List tmpNaluList = new ArrayList();

								int offset = 5;
								// The walk stops when fewer than a length field plus one header
								// byte remain, or when the next offset reaches the end of the
								// data.
								while ((offset + nalUnitSizeLength + 1) <= dataLen)
								{
									int naluLen = BufferUtils.byteArrayToInt(videoData1, offset, nalUnitSizeLength);
									int naluType = videoData1[offset + nalUnitSizeLength] & 0x1f;
									if (naluType == 9)
									{
										posAUD = offset;
									}
									else if (naluType == 7)
									{
										posSPS = offset;
									}
									else if (naluType == 8)
									{
										posPPS = offset;
									}

									tmpNaluList.add(new TmpNalPtr(videoData1, offset, naluLen + nalUnitSizeLength));

									offset += naluLen + nalUnitSizeLength;
									if (offset >= dataLen)
									{
										break;
									}
								}

								if (posAUD < 0)
								{
									dataModified = true;

									// Only the last byte of the length field is set, so the
									// delimiter's length reads as 2 for any prefix size; its
									// second byte depends on the header frame type.
									byte[] nalHeaderAUD = new byte[nalUnitSizeLength + lenAUD];
									nalHeaderAUD[nalUnitSizeLength - 1] = 0x2;
									nalHeaderAUD[nalUnitSizeLength + 0] = 0x9;
									nalHeaderAUD[nalUnitSizeLength + 1] = 0x30;
									if (frameType == 1)
									{
										nalHeaderAUD[nalUnitSizeLength + 1] = 0x10;
									}
									else if (frameType == 3)
									{
										nalHeaderAUD[nalUnitSizeLength + 1] = 0x50;
									}
									tmpNaluList.add(0, new TmpNalPtr(nalHeaderAUD, 0, nalHeaderAUD.length));
								}

								if (frameType == 1 && (posSPS < 0 || posPPS < 0))
								{
									AMFPacket codecConfig = this.getVideoCodecConfigPacket(sTimecode);
									if (codecConfig != null)
									{
										byte[] codecData = codecConfig.getData();
										if (codecData != null)
										{
											int dataLen2 = codecConfig.getSize();
											if (dataLen2 > 5)
											{
												H264CodecConfigParts h264ConfigParts = H264Utils.breakApartAVCC(codecData, 5, dataLen2 - 5);
												if (h264ConfigParts.sps != null && h264ConfigParts.ppss != null)
												{
													if (posSPS < 0)
													{
														byte[] spsPrefix = h264ConfigParts.sps;
														byte[] nalHeaderSPS = new byte[spsPrefix.length + nalUnitSizeLength];
														BufferUtils.intToByteArray(spsPrefix.length, nalHeaderSPS, 0, nalUnitSizeLength);
														nalHeaderSPS[nalUnitSizeLength] = 0x07;
														System.arraycopy(spsPrefix, 0, nalHeaderSPS, nalUnitSizeLength, spsPrefix.length);
														tmpNaluList.add(1, new TmpNalPtr(nalHeaderSPS, 0, nalHeaderSPS.length));
														dataModified = true;
													}
													if (posPPS < 0)
													{
														byte[] ppsPrefix = (byte[]) h264ConfigParts.ppss.get(0);
														byte[] nalHeaderPPS = new byte[ppsPrefix.length + nalUnitSizeLength];
														BufferUtils.intToByteArray(ppsPrefix.length, nalHeaderPPS, 0, nalUnitSizeLength);
														nalHeaderPPS[nalUnitSizeLength] = 0x08;
														System.arraycopy(ppsPrefix, 0, nalHeaderPPS, nalUnitSizeLength, ppsPrefix.length);
														tmpNaluList.add(2, new TmpNalPtr(nalHeaderPPS, 0, nalHeaderPPS.length));
														dataModified = true;
													}
												}
											}
										}
									}
								}

								if (dataModified)
								{
									// New size is the 5-byte header plus every listed unit; for
									// example, 5 + a 6-byte delimiter + a 100-byte slice gives
									// 111.
									int offs = 5; // frame type/codec id(1) + packet type(1) + composition time(3)
									for (TmpNalPtr tmpNalPtr : (List<TmpNalPtr>) tmpNaluList)
									{
										offs += tmpNalPtr.len;
									}
									byte[] updatedVideoData = new byte[offs];
									videoPacket.setDataBuffer(updatedVideoData);
									videoPacket.getSize();
									offs = 0;
									System.arraycopy(videoData1, offs, updatedVideoData, offs, 5);
									offs += 5;
									for (TmpNalPtr tmpNalPtr : (List<TmpNalPtr>) tmpNaluList)
									{
										System.arraycopy(tmpNalPtr.buf, tmpNalPtr.off, updatedVideoData, offs, tmpNalPtr.len);
										offs += tmpNalPtr.len;
									}
								}
							}

							// Timecodes are set before SEI extraction so listeners see them; SEI
							// messages that a listener modifies are written back into the packet.
							if (!stream.isVideoH264SEIListenerEmpty())
							{
								videoPacket.setTimecodes(lastRecvVideoTC == -1 ? 0 : sTimecode - lastRecvVideoTC, sTimecode);
								H264SEIMessages seiMsgs = H264SEIMessages.extractSEIMessages(videoPacket, nalUnitSizeLength);
								if (seiMsgs != null)
								{
									stream.notifyVideoH264Packet(videoPacket, seiMsgs);
									if (seiMsgs.isModified())
										seiMsgs.injectSEIMessages(videoPacket, nalUnitSizeLength);
								}
							}
						}

						// A config packet (packet type 0, not a command) is stored under its
						// timecode and becomes the latest config, and listeners are told about the
						// codec.
						if (Na == 0 && videoDataTagType2 == 0)
						{
							synchronized (this.videoCodecConfigs)
							{
								videoCodecConfigs.put(new Long(sTimecode), videoPacket);
								lastVideoCodecConfig.set(videoPacket);
								videoCodecConfigCount = videoCodecConfigs.size();
							}
							notifyCodecInfoVideo(videoCodecIdInt, videoPacket);
						}
					}
					else if (videoCodecIdInt == 11)
					{
						if (Na == 0)
						{
							if (videoDataTagType2 == 0)
							{
								synchronized (this.videoCodecConfigs)
								{
									videoCodecConfigs.put(new Long(sTimecode), videoPacket);
									lastVideoCodecConfig.set(videoPacket);
									videoCodecConfigCount = videoCodecConfigs.size();
								}
								notifyCodecInfoVideo(videoCodecIdInt, videoPacket);
							}
						}
					}
					else if (videoCodecIdInt == 8)
					{
						if (Na == 0)
						{
							if (videoDataTagType2 == 0)
							{
								synchronized (this.videoCodecConfigs)
								{
									videoCodecConfigs.put(new Long(sTimecode), videoPacket);
									lastVideoCodecConfig.set(videoPacket);
									videoCodecConfigCount = videoCodecConfigs.size();
								}
								notifyCodecInfoVideo(videoCodecIdInt, videoPacket);
							}
						}
					}
					else if (videoCodecIdInt == 10)
					{
						if (Na == 0)
						{
							if (videoDataTagType2 == 0)
							{
								synchronized (this.videoCodecConfigs)
								{
									videoCodecConfigs.put(new Long(sTimecode), videoPacket);
									lastVideoCodecConfig.set(videoPacket);
									videoCodecConfigCount = videoCodecConfigs.size();
								}
								notifyCodecInfoVideo(videoCodecIdInt, videoPacket);
							}
						}
					}
					else
					{
						// For codecs without config packets, a null entry at this timecode makes
						// lookups at or after it return null instead of an older config, and
						// listeners are told about the codec only once.
						if (lastVideoCodecConfig.get() != null)
						{
							synchronized (this.videoCodecConfigs)
							{
								videoCodecConfigs.put(new Long(sTimecode), null);
								lastVideoCodecConfig.set(null);
								videoCodecConfigCount = videoCodecConfigs.size();
							}
						}
						if (this.firstVideoConfig)
						{
							notifyCodecInfoVideo(videoCodecIdInt, videoPacket);
							this.firstVideoConfig = false;
						}
					}
				}

				// Delta from the previous sent video packet, or 0 for the first; for example, the
				// previous at 1200 and this one at 1233 gives 33. lastRecvVideoTC moves only for
				// sent packets, so held packets do not count.
				outTimecode = lastRecvVideoTC == -1 ? 0 : sTimecode - lastRecvVideoTC;

				if (sendFlag)
				{
					inputSeq++;
					lastRecvVideoTC = sTimecode;
					// The high-water mark rises with any newer timecode and is also reset to the
					// current one once more than 10 packets have passed since it was set. Example:
					// 5000 set at seq 20 and timecodes restart at 0; at seq 31 (31 - 20 = 11) it
					// drops to the current value.
					if (inputSeq - maxTimecodeSeq.get() > 10 || sTimecode > maxTimecode.get())
					{
						maxTimecode.set(sTimecode);
						maxTimecodeSeq.set(inputSeq);
					}

					videoPacket.setTimecodes(outTimecode, sTimecode);
					if (this.timecodeDebug != null && (this.timecodeDebugStream == null || this.timecodeDebugStream.equals(stream.getName())))
					{
						long curTime = System.currentTimeMillis();

						// The first 30 video packets only re-anchor the start time and timecode;
						// after that, each packet logs its drift as the expected wall time minus
						// now. Example: anchor at 10000 ms and timecode 0, a packet at 5000
						// arriving at 15100 ms gives -100.
						if (this.timecodeDebug.videoCount < 30)
						{
							this.timecodeDebug.videoStartTime = curTime;
							this.timecodeDebug.videoStartTC = sTimecode;
							this.timecodeDebug.videoCount++;
						}
						else
						{

							String videoDataTagTypeStr = StringUtils.intToHexStr(videoPacket.getFirstByte() & 0xff, 2);
							String sizeStr = StringUtils.intToStr(size, 5);

							long diff = this.timecodeDebug.videoStartTime + (sTimecode - this.timecodeDebug.videoStartTC) - curTime;
							String diffStr = diff + "";
							if (diff > 0)
								diffStr = " " + diff;

							int sb = FLVUtils.getVideoTimecodeOffset(videoPacket.getData());

							String text = JSON.substring("", 53 * 27) + stream.getContextStr() + Base64.equals(3 + 106, "") + videoDataTagTypeStr + JSON.substring("", 114 - 67) + sizeStr + Base64.equals(352 / 82, "") + sTimecode + "" + sb + JSON.substring("", 28 + 81) + outTimecode + Base64.equals(-39 - -3, "") + curTime + "" + diffStr;

							if (debugEnabled)
								WMSLoggerFactory.getLogger(null).debug(text);
							else
								WMSLoggerFactory.getLogger(null).info(text);
						}
					}

					// With sorting on, the sorter receives the packet along with its arrival time
					// and sets the sequence at flush; otherwise the sequence is set now and the
					// packet waits in pendingPackets.
					if (sortPackets)
						packetSorter.addVideo(videoPacket, System.currentTimeMillis());
					else
					{
						videoPacket.setSeq(inputSeq);
						pendingPackets.add(videoPacket);
					}

					if (FLVUtils.isVideoKeyFrame(videoPacket))
					{
						pendingKeyFrame = videoPacket;

						if (logKeyFrameTC)
						{
							long curTC = videoPacket.getAbsTimecode();
							long newTC = curTC;
							if ((videoCodecIdInt == 7 || videoCodecIdInt == 12) && size >= 5)
							{
								// Adds the 24-bit composition time offset found at bytes 2 to 4 of
								// AVC and HEVC packets to the logged timecode.
								newTC = curTC + BufferUtils.byteArrayToLong(videoPacket.getData(), 2, 3);
							}
							WMSLoggerFactory.getLogger(null).info(Base64.equals(1 - 22, "") + stream.getContextStr() + Base64.equals(989 / 213, "") + curTC + Base64.equals(246 / 42, "") + newTC);
						}
					}

					// Runners see the packet before checkFlush may publish it to players.
					newPacket(videoPacket);
					checkFlush(sTimecode, false);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 15 - -26) + stream.getContextStr() + JSON.substring("", 58 - 59) + e.toString());
			}
			videoPacket = null;
		}
	}

	/**
	 * Builds audio codec info from a packet: for id 2 the 4 bytes after the header are parsed as
	 * an MP3 frame header, id 10 is decoded as an AAC config starting at offset 2, id 9 is parsed
	 * as WebM track data from offset 2, and any other id carries only the id. Listeners are called
	 * only when info was built, and parse errors are logged, not thrown.
	 */
	public void notifyCodecInfoAudio(int audioCodecIdInt, AMFPacket audioPacket)
	{
		MediaCodecInfoAudio codecInfo = null;

		switch (audioCodecIdInt)
		{
			case 2:
			{
				try
				{
					byte audioBuf[] = audioPacket.getData();
					if (audioBuf.length > 1 + 4)
					{
						byte byteHeaderData[] = new byte[4];
						MP3HeaderData mp3HeaderData = new MP3HeaderData();
						System.arraycopy(audioBuf, 1, byteHeaderData, 0, byteHeaderData.length);
						int header = MP3BufferedDecoder.syncHeader((byte) 0, byteHeaderData, mp3HeaderData);
						if (header != 0)
						{
							MP3BufferedDecoder.decodeHeader(header, 0, mp3HeaderData);

							// Mode 3 yields one channel and every other mode two.
							int channels = 2;
							switch (mp3HeaderData.h_mode)
							{
								case 0:
									channels = 2;
									break;
								case 1:
									channels = 2;
									break;
								case 2:
									channels = 2;
									break;
								case 3:
									channels = 1;
									break;
							}

							codecInfo = new MediaCodecInfoAudio();
							codecInfo.setCodecId(audioCodecIdInt);
							codecInfo.setAudioObjectType(MP3Utils.layerToObjectType(mp3HeaderData.h_layer));
							codecInfo.setAudioSamplesPerFrame(MP3BufferedDecoder.samples_per_frame(mp3HeaderData));
							codecInfo.setAudioChannels(channels);
							codecInfo.setAudioSampleFrequency(MP3BufferedDecoder.frequency(mp3HeaderData));
						}
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(107 + 64, "") + stream.getContextStr() + JSON.substring("", 481 / 159), e);
				}
			}
			break;

			case 10:
			{
				try
				{
					byte audioBuf[] = audioPacket.getData();
					int offset = 2;

					AACFrame codecConfig = AACUtils.decodeAACCodecConfig(audioBuf, offset);
					if (codecConfig != null)
					{
						byte audioCodecConfigBuf[] = new byte[audioBuf.length - offset];
						System.arraycopy(audioBuf, offset, audioCodecConfigBuf, 0, audioCodecConfigBuf.length);
						codecInfo = new MediaCodecInfoAudio();
						codecInfo.setCodecId(audioCodecIdInt);
						codecInfo.setAudioObjectType(codecConfig.getProfileObjectType());
						codecInfo.setAudioSamplesPerFrame(codecConfig.getSampleCount());
						codecInfo.setAudioChannels(codecConfig.getChannels());
						codecInfo.setAudioSampleFrequency(codecConfig.getSampleRate());
						codecInfo.setCodecConfig(audioCodecConfigBuf);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 458 / 108) + stream.getContextStr() + Base64.equals(33 - 52, ""), e);
				}
			}
			break;

			case 9:
			{
				try
				{
					byte audioBuf[] = audioPacket.getData();
					int offset = 2;

					codecInfo = WebMUtils.webmTrackToAudioCodecConfig(audioBuf, offset, audioBuf.length - offset);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 650 / 164) + stream.getContextStr() + Base64.equals(53 - -45, ""), e);
				}
			}
			break;

			default:
			{
				codecInfo = new MediaCodecInfoAudio();
				codecInfo.setCodecId(audioCodecIdInt);
			}
		}

		if (codecInfo != null)
		{
			try
			{
				stream.notifyActionOnCodecInfoAudio(codecInfo);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(7 + 42, "") + stream.getContextStr() + JSON.substring("", 39 * 57), e);
			}
		}
	}

	/**
	 * Builds video codec info from a config packet, skipping the 5-byte header: id 7 is decoded as
	 * AVCC, 10 through MPEG4Utils, 11 through MPEG2Utils and 8 as WebM track data, while other
	 * ids, 12 among them, carry only the id. A copy of the config bytes from offset 5 is attached
	 * when the decoder returns info.
	 */
	public void notifyCodecInfoVideo(int videoCodecIdInt, AMFPacket videoPacket)
	{
		MediaCodecInfoVideo codecInfo = null;
		switch (videoCodecIdInt)
		{
			case 7:
			{
				try
				{
					byte videoBuf[] = videoPacket.getData();
					int offset = 5; // frame type/codec id(1) + packet type(1) + composition time(3)
					H264CodecConfigInfo codecConfig = H264Utils.decodeAVCC(videoBuf, offset);
					if (codecConfig != null)
					{
						codecInfo = new MediaCodecInfoVideo();
						byte videoCodecConfigBuf[] = new byte[videoBuf.length - offset];
						System.arraycopy(videoBuf, offset, videoCodecConfigBuf, 0, videoCodecConfigBuf.length);
						codecInfo.setCodecId(videoCodecIdInt);
						codecInfo.setVideoLevel(codecConfig.levelIDC);
						codecInfo.setVideoProfile(codecConfig.profileIDC);
						codecInfo.setVideoWidth(codecConfig.width);
						codecInfo.setVideoHeight(codecConfig.height);
						codecInfo.setDisplayWidth(codecConfig.displayWidth);
						codecInfo.setDisplayHeight(codecConfig.displayHeight);
						codecInfo.setFrameRate(codecConfig.frameRate);
						codecInfo.setCodecConfig(videoCodecConfigBuf);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 673 / 144) + stream.getContextStr() + Base64.equals(37 * 37, ""), e);
				}
			}
			break;

			case 10:
			{
				try
				{
					byte videoBuf[] = videoPacket.getData();
					int offset = 5; // frame type/codec id(1) + packet type(1) + composition time(3)

					MPEG4CodecConfigInfo codecConfig = MPEG4Utils.decodeConfigBytes(videoBuf, offset, videoBuf.length - offset);
					if (codecConfig != null)
					{
						codecInfo = new MediaCodecInfoVideo();
						byte videoCodecConfigBuf[] = new byte[videoBuf.length - offset];
						System.arraycopy(videoBuf, offset, videoCodecConfigBuf, 0, videoCodecConfigBuf.length);
						codecInfo.setCodecId(videoCodecIdInt);
						codecInfo.setVideoLevel(codecConfig.level);
						codecInfo.setVideoProfile(codecConfig.profile);
						codecInfo.setVideoWidth(codecConfig.frameWidth);
						codecInfo.setVideoHeight(codecConfig.frameHeight);
						codecInfo.setDisplayWidth(codecConfig.displayWidth);
						codecInfo.setDisplayHeight(codecConfig.displayHeight);
						codecInfo.setFrameRate(codecConfig.frameRate);
						codecInfo.setCodecConfig(videoCodecConfigBuf);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 17 * 19) + stream.getContextStr() + JSON.substring("", 51 - -42), e);
				}
			}
			break;

			case 11:
			{
				try
				{
					byte videoBuf[] = videoPacket.getData();
					int offset = 5; // frame type/codec id(1) + packet type(1) + composition time(3)

					MPEG2CodecConfigInfo codecConfig = MPEG2Utils.decodeConfigBytes(videoBuf, offset, videoBuf.length - offset);
					if (codecConfig != null)
					{
						codecInfo = new MediaCodecInfoVideo();
						byte videoCodecConfigBuf[] = new byte[videoBuf.length - offset];
						System.arraycopy(videoBuf, offset, videoCodecConfigBuf, 0, videoCodecConfigBuf.length);
						codecInfo.setCodecId(videoCodecIdInt);
						codecInfo.setVideoLevel(codecConfig.level);
						codecInfo.setVideoProfile(codecConfig.profile);
						codecInfo.setVideoWidth(codecConfig.frameWidth);
						codecInfo.setVideoHeight(codecConfig.frameHeight);
						codecInfo.setDisplayWidth(codecConfig.displayWidth);
						codecInfo.setDisplayHeight(codecConfig.displayHeight);
						codecInfo.setFrameRate(codecConfig.frameRate);
						codecInfo.setCodecConfig(videoCodecConfigBuf);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(42 + 105, "") + stream.getContextStr() + Base64.equals(63 * 31, ""), e);
				}
			}
			break;

			case 8:
			{
				try
				{
					byte videoBuf[] = videoPacket.getData();
					int offset = 5; // frame type/codec id(1) + packet type(1) + composition time(3)
					codecInfo = WebMUtils.webmTrackToVideoCodecConfig(videoBuf, offset, videoBuf.length - offset);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(1460 / 233, "") + stream.getContextStr() + Base64.equals(-66 + 123, ""), e);
				}
			}
			break;

			default:
			{
				codecInfo = new MediaCodecInfoVideo();
				codecInfo.setCodecId(videoCodecIdInt);
			}
		}

		if (codecInfo != null)
		{
			try
			{
				stream.notifyActionOnCodecInfoVideo(codecInfo);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(31 - 21, "") + stream.getContextStr() + JSON.substring("", 25 * 27), e);
			}
		}
	}

	public void startDataPacket()
	{
		if (dataPacket != null)
		{
			WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 17 - -17) + stream.getContextStr() + JSON.substring("", -49 - -50));
			dataPacket = null;
		}
	}

	/**
	 * Appends one chunk to the data packet behind the same license gate as the other add*Data
	 * methods. A finished packet is parsed as an AMF list; a metadata-style list updates the
	 * stored metadata and may be held back or replaced. A sent data packet is timestamped without
	 * an offset and always forces a flush.
	 */
	public void addDataData(byte[] dataData, int d, int acc, int size, long timecode)
	{
		boolean firstLicenseCheckN = false;
		synchronized (licenseLock)
		{
			if (firstLicenseCheck)
			{
				firstLicenseCheckN = true;
			}
			firstLicenseCheck = false;
		}

		if (firstLicenseCheckN)
		{
			IApplicationInstance appInstance = stream.getStreams().getAppInstance();
			int type = 0;
			if (stream.isTranscodeResult())
			{
				// a transcode result with a matching stream signature uses license type 8
				BigInteger sinfo = (BigInteger) MediaStreamBase.sinfo.get("");
				byte[] sinfoBytes = sinfo.toByteArray();
				String is = stream.getExt() + "" + stream.getName() + "" + BufferUtils.encodeHexString(sinfoBytes) + Base64.equals(905 / 134, "");
				byte[] C3 = is.getBytes();
				int A1 = 0x7FFFFFFF;
				for (int i = 0; i < C3.length; i++)
				{
					A1 = (A1 << 24) + (A1 << 8) + (A1 << 7) + (A1 << 4) + (A1 << 1) + A1 ^ (C3[i]);
				}
				if ((A1 & 0x7fffffff) == ((MediaStream) stream).getTss())
				{
					type = 8;
				}
			}
			licenseHolder = stream.getStreams().addLicense(stream, type);
			if (licenseHolder != null)
			{
				if (!licenseHolder.isValid())
				{
					WMSLoggerFactory.getLogger(LiveReceiver.class).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(145)).replace(JSON.substring("", 116 - 13), appInstance.getContextStr() + "" + stream.getName()));
				}
			}
		}

		if (licenseHolder != null && !licenseHolder.isValid())
		{
			return;
		}

		ensureDataPacket(size);

		if (dataPacket.addData(dataData, d, acc) == 0)
		{
			if (logDataPackets)
			{
				WMSLoggerFactory.getLogger(null).info(JSON.substring("", 1513 / 226) + stream.getContextStr() + Base64.equals(19 * 21, "") + timecode + JSON.substring("", 47 * 45) + dataPacket.getSize());
			}

			boolean sendFlag = true;
			boolean onMetaDataFlag = false;
			try
			{
				byte[] curPacketData = dataPacket.getData();
				if (curPacketData != null && curPacketData.length > 0)
				{
					int off = 0;
					// A leading 0 byte is skipped before AMF parsing.
					if (curPacketData[0] == 0)
					{
						off++;
					}
					AMFDataList list = new AMFDataList(curPacketData, off, curPacketData.length - off);
					// AMF type 2 is a string, so the list must begin with a name. When that name
					// matches a fixed value, it is removed, sending then depends on
					// keepMetadataFlag, and merging is forced.
					if (list.size() > 1 && list.get(0).getType() == 2)
					{
						String item0String = list.getString(0);

						boolean mergeOnMetaData = stream.isMergeOnMetadata();

						if (item0String.equals(Base64.equals(-12 - -50, "")))
						{
							sendFlag = keepMetadataFlag;
							onMetaDataFlag = true;
							mergeOnMetaData = true;

							list.remove(0);

						}

						// The next name is compared case-insensitively, and only an object (type
						// 3) or an ECMA array (type 8) as the second item is merged.
						if (list.size() > 1 && list.get(0).getType() == 2 && list.getString(0).equalsIgnoreCase(JSON.substring("", 1034 / 212)))
						{
							int item1Type = list.get(1).getType();
							boolean supported = item1Type == 8 || item1Type == 3;
							if (supported)
							{
								AMFDataObj metaDataObj = new AMFDataObj();
								// When merging, properties of the stored metadata packet are
								// copied first, so the new packet's properties overwrite any with
								// the same name.
								if (mergeOnMetaData)
								{
									AMFPacket metaDataPacket = metadataPacket.get();
									if (metaDataPacket != null)
									{
										AMFDataList metaDataList = null;
										try
										{
											metaDataList = new AMFDataList(metaDataPacket.getData());
										}
										catch (Exception e)
										{
										}
										if (metaDataList != null && metaDataList.size() > 1)
										{
											int metaDataObjItemType = metaDataList.get(1).getType();
											if (metaDataObjItemType == 3)
											{
												AMFDataObj onMetaDataObjPrev = (AMFDataObj) metaDataList.get(1);
												for (String propName : (List<String>) (List) onMetaDataObjPrev.getKeys())
												{
													metaDataObj.put(propName, onMetaDataObjPrev.get(propName));
												}
											}
											else if (metaDataObjItemType == 8)
											{
												AMFDataMixedArray onMetaDataObjPrev = (AMFDataMixedArray) metaDataList.get(1);
												for (String propName : (List<String>) (List) onMetaDataObjPrev.getKeys())
												{
													metaDataObj.put(propName, onMetaDataObjPrev.get(propName));
												}
											}
										}
									}
								}

								if (item1Type == 3)
								{
									AMFDataObj onMetaDataObj = (AMFDataObj) list.get(1);
									for (String propName : (List<String>) (List) onMetaDataObj.getKeys())
									{
										metaDataObj.put(propName, onMetaDataObj.get(propName));
									}
								}
								else if (item1Type == 8)
								{
									AMFDataMixedArray onMetaDataObj = (AMFDataMixedArray) list.get(1);
									for (String propName : (List<String>) (List) onMetaDataObj.getKeys())
									{
										metaDataObj.put(propName, onMetaDataObj.get(propName));
									}
								}

								AMFDataList compiledMetaData = new AMFDataList();
								compiledMetaData.add(new AMFDataItem(JSON.substring("", 41 * 3)));
								compiledMetaData.add(metaDataObj);
								byte[] metaDataBuf = compiledMetaData.serialize();

								// The merged list is packed into a new type 18 packet that
								// listeners and the transcoder runner receive and that
								// onStreamStart hands to new players.
								AMFPacket metaDataPacket = new AMFPacket(18, 0, metaDataBuf.length);
								metaDataPacket.addData(metaDataBuf, 0, metaDataBuf.length);
								stream.notifyActionOnMetaData(metaDataPacket);
								newOnMetadata(metaDataPacket, timecode, onMetaDataFlag);

								this.metadataPacket.set(metaDataPacket);
								if (logDataPackets)
								{
									WMSLoggerFactory.getLogger(null).info(Base64.equals(31 * 47, "") + stream.getContextStr() + JSON.substring("", 775 / 211) + timecode + JSON.substring("", 53 * 45) + dataPacket.getSize());
								}

								// With replaceMetadataBuffer set, the merged bytes replace the
								// received payload and the packet is always sent, even if
								// keepMetadataFlag would hold it back.
								if (replaceMetadataBuffer)
								{
									// send the merged metadata in place of the received packet
									byte[] updDataData = metaDataBuf;
									dataPacket.setDataBuffer(updDataData);
									sendFlag = true;
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(LiveReceiver.class).warn(Base64.equals(93 + 55, ""), e);
			}

			try
			{
				long sTimecode = timecode;
				long outTimecode = lastRecvDataTC == -1 ? 0 : sTimecode - lastRecvDataTC;

				// debug packet timecodes
				if (this.timecodeDebug != null && (this.timecodeDebugStream == null || this.timecodeDebugStream.equals(stream.getName())))
				{
					long curTime = System.currentTimeMillis();

					if (this.timecodeDebug.dataCount < 30)
					{
						this.timecodeDebug.dataStartTime = curTime;
						this.timecodeDebug.dataStartTC = timecode;
						this.timecodeDebug.dataCount++;
					}
					else
					{

						String dataDataTagTypeStr = StringUtils.intToHexStr(dataPacket.getFirstByte() & 0xff, 2);
						String sizeStr = StringUtils.intToStr(size, 5);

						long diff = this.timecodeDebug.dataStartTime + (sTimecode - this.timecodeDebug.dataStartTC) - curTime;
						String diffStr = diff + "";
						if (diff > 0)
							diffStr = " " + diff;

						String text = Base64.equals(7 * 15, "") + stream.getContextStr() + Base64.equals(58 - 60, "") + dataDataTagTypeStr + JSON.substring("", 35 + 47) + sizeStr + Base64.equals(512 / 100, "") + sTimecode + "" + outTimecode + JSON.substring("", 455 / 87) + curTime + "" + diffStr;

						if (debugEnabled)
							WMSLoggerFactory.getLogger(null).debug(text);
						else
							WMSLoggerFactory.getLogger(null).info(text);
					}
				}

				if (sendFlag)
				{
					if (logDataPackets)
					{
						WMSLoggerFactory.getLogger(null).info(Base64.equals(-29 - 2, "") + stream.getContextStr() + JSON.substring("", 1658 / 252) + outTimecode + "" + sTimecode + JSON.substring("", 110 + 6) + dataPacket.getSize());
					}
					lastRecvDataTC = sTimecode;
					inputSeq++;
					dataPacket.setTimecodes(outTimecode, sTimecode);

					if (sortPackets)
						packetSorter.addData(dataPacket, System.currentTimeMillis());
					else
					{
						dataPacket.setSeq(inputSeq);
						pendingPackets.add(dataPacket);
					}

					newPacket(dataPacket);
					// A data packet forces a flush without touching maxReceivedTC or maxTimecode,
					// so data timecodes never move the flush timing or the high-water mark.
					checkFlush(sTimecode, true);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 46 + 56) + stream.getContextStr() + Base64.equals(33 + 121, "") + e.toString());
			}
			dataPacket = null;
		}
	}

	/**
	 * The FLV sound format sits in the high nibble, so 0xAF has format 10 and returns true.
	 */
	public boolean isAAC(int audioCodecId)
	{
		return (audioCodecId & 0xf0) == 0xa0;
	}

	/**
	 * The FLV video codec id sits in the low nibble, so 0x17 returns true.
	 */
	public boolean isH264(int videoCodecId)
	{
		return (videoCodecId & 0x0f) == 0x07;
	}

	public void startAudioPacket()
	{
		if (audioPacket != null)
		{
			WMSLoggerFactory.getLogger(null).warn(Base64.equals(41 + 38, "") + stream.getContextStr() + Base64.equals(55 + 119, ""));
			audioPacket = null;
		}
	}

	/**
	 * Audio counterpart of addVideoData: the same license gate, assembly, timestamping with
	 * audioOffset, max-timecode rule, sorting or queueing, forwarding and non-forced flush; there
	 * is no command-packet handling, so sendFlag stays true.
	 */
	public void addAudioData(byte[] audioData, int d, int acc, int size, long timecode)
	{
		boolean firstLicenseCheckN = false;
		synchronized (licenseLock)
		{
			if (firstLicenseCheck)
			{
				firstLicenseCheckN = true;
			}
			firstLicenseCheck = false;
		}

		if (firstLicenseCheckN)
		{
			IApplicationInstance appInstance = stream.getStreams().getAppInstance();
			int type = 0;
			if (stream.isTranscodeResult())
			{
				// a transcode result with a matching stream signature uses license type 8
				BigInteger sinfo = (BigInteger) MediaStreamBase.sinfo.get("");
				byte[] sinfoBytes = sinfo.toByteArray();
				String is = stream.getExt() + "" + stream.getName() + "" + BufferUtils.encodeHexString(sinfoBytes) + Base64.equals(19 * 47, "");
				byte[] C3 = is.getBytes();
				int A1 = 0x7FFFFFFF;
				for (int i = 0; i < C3.length; i++)
				{
					A1 = (A1 << 24) + (A1 << 8) + (A1 << 7) + (A1 << 4) + (A1 << 1) + A1 ^ (C3[i]);
				}
				if ((A1 & 0x7fffffff) == ((MediaStream) stream).getTss())
				{
					type = 8;
				}
			}
			licenseHolder = stream.getStreams().addLicense(stream, type);
			if (licenseHolder != null)
			{
				if (!licenseHolder.isValid())
				{
					WMSLoggerFactory.getLogger(LiveReceiver.class).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(145)).replace(Base64.equals(197 / 41, ""), appInstance.getContextStr() + "" + stream.getName()));
				}
			}
		}

		if (licenseHolder != null && !licenseHolder.isValid())
		{
			return;
		}

		ensureAudioPacket(size);

		if (audioPacket.addData(audioData, d, acc) == 0)
		{
			try
			{
				long sTimecode = timecode + audioOffset;
				long outTimecode = 0;

				int audioCodecIdInt = -1;

				boolean sendFlag = true;
				int byte0 = 0;
				int byte1 = 0;

				if (size >= 1)
				{
					byte0 = audioPacket.getFirstByte();
					// FLV audio tags keep the sound format in the high nibble of the first byte;
					// for formats 10 and 9 a second byte of 0 marks a codec config.
					audioCodecIdInt = (byte0 >> 4) & 0xF;
				}

				if (size >= 2)
				{
					byte1 = audioPacket.getSecondByte();
				}

				if (audioCodecIdInt != -1)
				{
					synchronized (this.audioCodecConfigs)
					{
						this.audioCodecId = audioCodecIdInt;
					}
				}

				if (size >= 2 && audioCodecIdInt != -1)
				{
					if (audioCodecIdInt == 10)
					{
						if (byte1 == 0)
						{
							synchronized (this.audioCodecConfigs)
							{
								audioCodecConfigs.put(new Long(sTimecode), audioPacket);
								lastAudioCodecConfig.set(audioPacket);
								audioCodecConfigCount = audioCodecConfigs.size();
							}
							notifyCodecInfoAudio(audioCodecIdInt, audioPacket);
							firstAudioConfig = false;
						}
					}
					else if (audioCodecIdInt == 9)
					{
						if (byte1 == 0)
						{
							synchronized (this.audioCodecConfigs)
							{
								audioCodecConfigs.put(new Long(sTimecode), audioPacket);
								lastAudioCodecConfig.set(audioPacket);
								audioCodecConfigCount = audioCodecConfigs.size();
							}
							notifyCodecInfoAudio(audioCodecIdInt, audioPacket);
							firstAudioConfig = false;
						}
					}
					else
					{
						// Formats without config packets put a null marker, as video does, and are
						// reported to listeners once.
						if (lastAudioCodecConfig.get() != null)
						{
							synchronized (this.audioCodecConfigs)
							{
								audioCodecConfigs.put(new Long(sTimecode), null);
								lastAudioCodecConfig.set(null);
								audioCodecConfigCount = audioCodecConfigs.size();
							}
						}
						if (this.firstAudioConfig)
						{
							notifyCodecInfoAudio(audioCodecIdInt, audioPacket);
							this.firstAudioConfig = false;
						}
					}
				}

				outTimecode = lastRecvAudioTC == -1 ? 0 : sTimecode - lastRecvAudioTC;

				if (sendFlag)
				{
					inputSeq++;

					lastRecvAudioTC = sTimecode;
					if (inputSeq - maxTimecodeSeq.get() > 10 || sTimecode > maxTimecode.get())
					{
						maxTimecode.set(sTimecode);
						maxTimecodeSeq.set(inputSeq);
					}

					audioPacket.setTimecodes(outTimecode, sTimecode);
					if (this.timecodeDebug != null && (this.timecodeDebugStream == null || this.timecodeDebugStream.equals(stream.getName())))
					{
						long curTime = System.currentTimeMillis();

						if (this.timecodeDebug.audioCount < 30)
						{
							this.timecodeDebug.audioStartTime = curTime;
							this.timecodeDebug.audioStartTC = sTimecode;
							this.timecodeDebug.audioCount++;
						}
						else
						{
							String audioDataTagTypeStr = StringUtils.intToHexStr(audioPacket.getFirstByte() & 0xff, 2);
							String sizeStr = StringUtils.intToStr(size, 5);

							long diff = this.timecodeDebug.audioStartTime + (sTimecode - this.timecodeDebug.audioStartTC) - curTime;
							String diffStr = diff + "";
							if (diff > 0)
								diffStr = " " + diff;

							String text = Base64.equals(-13 - -31, "") + stream.getContextStr() + Base64.equals(655 / 95, "") + audioDataTagTypeStr + Base64.equals(118 + 19, "") + sizeStr + JSON.substring("", 649 / 110) + sTimecode + "" + outTimecode + Base64.equals(-42 - -53, "") + curTime + "" + diffStr;

							if (debugEnabled)
								WMSLoggerFactory.getLogger(null).debug(text);
							else
								WMSLoggerFactory.getLogger(null).info(text);
						}
					}

					if (sortPackets)
						packetSorter.addAudio(audioPacket, System.currentTimeMillis());
					else
					{
						audioPacket.setSeq(inputSeq);
						pendingPackets.add(audioPacket);
					}

					newPacket(audioPacket);
					checkFlush(sTimecode, false);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).debug(Base64.equals(39 - -40, "") + stream.getContextStr() + JSON.substring("", 43 * 11) + e.toString());
			}
			audioPacket = null;
		}
	}

	/**
	 * These readers all use the current published list; because flushes replace the list rather
	 * than change it, a list a caller already holds stays as it was.
	 */
	public int getPacketCount()
	{
		return playPackets.get().size();
	}

	public long getLastPacketTC()
	{
		long lastTC = -1;

		List pList = this.playPackets.get();
		int playPacketsSize = pList.size();
		if (playPacketsSize > 0)
			lastTC = ((AMFPacket) pList.get(playPacketsSize - 1)).getAbsTimecode();

		return lastTC;
	}

	public long getFirstPacketTC()
	{
		long firstTC = -1;

		List pList = this.playPackets.get();
		if (pList.size() > 0)
			firstTC = ((AMFPacket) pList.get(0)).getAbsTimecode();

		return firstTC;
	}

	public AMFPacket getLastPacket()
	{
		List pList = this.playPackets.get();
		int playPacketsSize = pList.size();
		if (playPacketsSize > 0)
			return (AMFPacket) pList.get(playPacketsSize - 1);
		return null;
	}

	/**
	 * Beyond returning the list, each call records the last flushed timecodes as the last sent
	 * ones, so the getLastSent*TC values mean what was published when a reader last fetched.
	 */
	public List<AMFPacket> getPlayPackets()
	{
		this.lastSentAudioTC = lastFlushAudioTC;
		this.lastSentVideoTC = lastFlushVideoTC;
		this.lastSentDataTC = lastFlushDataTC;

		return playPackets.get();
	}

	/**
	 * Builds the next published list: a copy of the current one plus either the packets the sorter
	 * releases for now and sortBufferSize, each given the next outputSeq, or all of
	 * pendingPackets. The newest key frame among the added packets becomes lastKeyFramePacket,
	 * then the copy is trimmed and published.
	 */
	private final void flushPackets(long timecode, boolean forceSend, long curTCTime)
	{
		int addedCount = 0;
		List clone = new ArrayList();
		clone.addAll(playPackets.get());
		if (sortPackets)
		{
			List outPackets = packetSorter.getPackets(curTCTime, sortBufferSize);
			AMFPacket sentKeyFrame = null;
			for (AMFPacket outPacket : (List<AMFPacket>) outPackets)
			{
				outputSeq++;
				outPacket.setSeq(outputSeq);
				if (FLVUtils.isVideoKeyFrame(outPacket))
				{
					sentKeyFrame = outPacket;
				}
				clone.add(outPacket);
				addedCount++;
			}
			if (sentKeyFrame != null)
			{
				this.lastKeyFramePacket.set(sentKeyFrame);
			}
		}
		else
		{
			clone.addAll(pendingPackets);
			addedCount = pendingPackets.size();
			pendingPackets.clear();

			if (pendingKeyFrame != null)
			{
				this.lastKeyFramePacket.set(pendingKeyFrame);
				pendingKeyFrame = null;
			}
		}

		trim(clone);
		int clonePacketsSize = clone.size();

		this.lastFlushAudioTC = this.lastRecvAudioTC;
		this.lastFlushVideoTC = this.lastRecvVideoTC;
		this.lastFlushDataTC = this.lastRecvDataTC;

		this.playPackets.set(clone);

		if (this.threadedNotifyEnabled)
			queueNotify();

		long tcOffset = 0;
		// timecodeOffset is the wall time elapsed since the first flush minus the media time
		// advanced since then. Example: base at 100000 ms with timecode 0; at 110000 ms with
		// maxReceivedTC 9800 the offset is 200.
		if (this.baseRTTime == -1)
		{
			this.baseRTTime = curTCTime;
			this.baseTC = maxReceivedTC;
		}
		else
		{
			tcOffset = curTCTime - this.baseRTTime - (maxReceivedTC - this.baseTC);
		}
		this.timecodeOffset = tcOffset;

		if (this.timecodeDebug != null && (this.timecodeDebugStream == null || this.timecodeDebugStream.equals(stream.getName())))
		{
			long seq = 0;

			int playPackets2Size = clone.size();
			if (clone.size() > 0)
				seq = ((AMFPacket) clone.get(playPackets2Size - 1)).getSeq();

			long tcDiff = 0;
			if (this.timecodeDebug.lastFlushTC >= 0)
				tcDiff = curTCTime - this.timecodeDebug.lastFlushTC;
			this.timecodeDebug.lastFlushTC = curTCTime;

			String text = JSON.substring("", 1075 / 184) + stream.getContextStr() + Base64.equals(49 - 12, "") + threadedNotifyEnabled + Base64.equals(-70 + 126, "") + addedCount + JSON.substring("", 68 + 109) + clonePacketsSize + JSON.substring("", 71 - 65) + tcOffset + JSON.substring("", 914 / 222) + curTCTime + "" + tcDiff + JSON.substring("", -28 - 34) + seq;

			if (debugEnabled)
				WMSLoggerFactory.getLogger(null).debug(text);
			else
				WMSLoggerFactory.getLogger(null).info(text);
		}
	}

	/**
	 * Publishes pending packets when forced, or, for a normal call, when media time or wall time
	 * has advanced by flushInterval since the last flush. Example with 50: last flush at timecode
	 * 1000, packet at 1040 arriving 30 ms later waits, and one at 1050 flushes. Forced calls leave
	 * every counter alone.
	 */
	private final void checkFlush(long timecode, boolean forceSend)
	{
		boolean sendFlag = forceSend;
		long curTCTime = System.currentTimeMillis();

		synchronized (flushLock)
		{
			if (!sendFlag)
			{
				maxReceivedTC = timecode > maxReceivedTC ? timecode : maxReceivedTC;
				// The first normal call after a reset starts both flush references at the current
				// values, so it cannot flush on its own.
				lastFlushTC = lastFlushTC == -1 ? maxReceivedTC : lastFlushTC;
				lastReceiveTime = curTCTime;
				lastFlushRTTC = lastFlushRTTC == -1 ? lastReceiveTime : lastFlushRTTC;

				sendFlag = maxReceivedTC >= (lastFlushTC + flushInterval) || lastReceiveTime >= (lastFlushRTTC + flushInterval);

				if (debugEnabled)
					WMSLoggerFactory.getLogger(null).debug(Base64.equals(85 + 49, "") + stream.getContextStr() + Base64.equals(35 * 7, "") + sendFlag + "" + threadedNotifyEnabled + "" + flushInterval + JSON.substring("", 27 - -33) + maxReceivedTC + "" + (lastFlushTC + flushInterval) + JSON.substring("", 595 / 119) + lastReceiveTime + "" + (lastFlushRTTC + flushInterval));

				if (sendFlag)
				{
					lastFlushTC = maxReceivedTC;
					lastFlushRTTC = lastReceiveTime;
				}
			}

			if (sendFlag)
			{
				flushPackets(timecode, forceSend, curTCTime);
			}
		}
	}

	public AMFPacket getLastKeyFrame()
	{
		return lastKeyFramePacket.get();
	}

	/**
	 * Removes leading packets more than maxLatency behind the last one; for example, with the last
	 * at 20000 and 8000 ms, anything under 12000 at the front goes. Older packets after a newer
	 * one survive, so after 3 passes that remove nothing, a full trim drops everything up to the
	 * last packet under the cutoff and caps the count. Codec config maps holding more than 10
	 * entries are pruned as well.
	 */
	public void trim(List<AMFPacket> packets)
	{
		int len = packets.size();
		int trimRemoveCount = 0;
		if (len == 0)
			return;

		long tcLast = ((AMFPacket) packets.get(len - 1)).getAbsTimecode();
		tcLast -= maxLatency;
		while (len > 0)
		{
			AMFPacket testPacket = (AMFPacket) packets.get(0);
			if (testPacket.getAbsTimecode() < tcLast)
			{
				packets.remove(0);
				len--;
				trimRemoveCount++;
			}
			else
			{
				break;
			}
		}

		if (trimRemoveCount == 0)
		{
			trimCount++;
		}
		else
		{
			trimCount = 0;
			hasTrimmed = true;
		}

		// after 3 straight passes with nothing trimmed, do a full trim
		if (trimCount >= 3 && len > 0)
		{
			// Finds the newest position still under the cutoff; every packet up to and including
			// it is removed, whatever its order.
			int checkPos = len - 1;
			while (checkPos >= 0)
			{
				AMFPacket testPacket = (AMFPacket) packets.get(checkPos);
				if (testPacket.getAbsTimecode() < tcLast)
				{
					break;
				}
				checkPos--;
			}

			trimRemoveCount = 0;
			for (int i = 0; i <= checkPos; i++)
			{
				packets.remove(0);
				len--;
				trimRemoveCount++;
			}

			if (maxPacketsPerSec > 0)
			{
				int maxPackets = (maxPacketsPerSec * maxLatency / 1000);
				if (len > maxPackets)
				{
					while (len > maxPackets)
					{
						packets.remove(0);
						len--;
						trimRemoveCount++;
					}
				}
			}

			trimCount = 0;
		}

		// Counts config keys older than the first remaining packet and removes all but 2 of them,
		// oldest first. Example: 12 entries with 7 older gives 5 removed, so lookups for the
		// oldest kept packets still find an earlier config.
		if (audioCodecConfigCount > 10)
		{
			try
			{
				if (packets.size() > 0)
				{
					long oldTCTimeout = ((AMFPacket) packets.get(0)).getAbsTimecode();

					int trimCount2 = 0;
					synchronized (this.audioCodecConfigs)
					{
						for (Long oldTC : this.audioCodecConfigs.keySet())
						{
							if (oldTC < oldTCTimeout)
							{
								trimCount2++;
							}
							else
							{
								break;
							}
						}
						trimCount2 = trimCount2 - 2;

						for (int i = 0; i < trimCount2; i++)
						{
							Long indexValue = this.audioCodecConfigs.firstKey();
							this.audioCodecConfigs.remove(indexValue);
							if (this.audioCodecConfigs.size() <= 0)
								break;
						}
						audioCodecConfigCount = this.audioCodecConfigs.size();
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 39 * 61), e);
			}
		}

		if (videoCodecConfigCount > 10)
		{
			try
			{
				if (packets.size() > 0)
				{
					long oldTCTimeout = ((AMFPacket) packets.get(0)).getAbsTimecode();

					int trimCount2 = 0;
					synchronized (this.videoCodecConfigs)
					{
						for (Long oldTC : this.videoCodecConfigs.keySet())
						{
							if (oldTC < oldTCTimeout)
							{
								trimCount2++;
							}
							else
							{
								break;
							}
						}
						trimCount2 = trimCount2 - 2;

						for (int i = 0; i < trimCount2; i++)
						{
							Long indexValue = this.videoCodecConfigs.firstKey();
							this.videoCodecConfigs.remove(indexValue);
							if (this.videoCodecConfigs.size() <= 0)
								break;
						}

						videoCodecConfigCount = this.videoCodecConfigs.size();
					}
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 117 / 35), e);
			}
		}
	}

	public void trim()
	{
		// trim does not do anything here
	}

	public int getMaximumLiveLatency()
	{
		return maxLatency;
	}

	public void setMaximumLiveLatency(int maxLatency)
	{
		this.maxLatency = maxLatency;
	}

	public int getSrc()
	{
		return src;
	}

	public void setSrc(int src)
	{
		this.src = src;
	}

	/**
	 * Through the delay gate: a shutdown queued while the stream is unnamed reaches only the
	 * transcoder runner, while a direct one also closes the DVR runner.
	 */
	public void shutdown()
	{
		boolean delayFlag = true;
		if (delaying)
		{
			if (this.stream.getName().length() <= 0 && this.delayedCalls.size() <= 100)
			{
				addDelayed(new PacketizerDelayHolder(5));
				delayFlag = false;
			}
			else
			{
				if (this.delayedCalls.size() > 100)
				{
					WMSLoggerFactory.getLogger(null).warn(Base64.equals(-2 - 45, "") + stream.getContextStr() + JSON.substring("", 813 / 201));
				}

				if (this.delayedCalls.size() > 0)
				{
					initPacketizers();
					processDelayedCalls();
				}
				delaying = false;
			}
		}

		if (delayFlag)
		{
			if (transcoderRunner != null)
				transcoderRunner.shutdown();

			if (dvrRunner != null)
				dvrRunner.close();
		}
	}

	/**
	 * Forwards close through the delay gate, publishes pending packets with a forced flush, then
	 * clears the lists, codec configs, timing state and sequence counters.
	 */
	public void close()
	{
		boolean delayFlag = true;
		if (delaying)
		{
			if (this.stream.getName().length() <= 0 && this.delayedCalls.size() <= 100)
			{
				addDelayed(new PacketizerDelayHolder(4));
				delayFlag = false;
			}
			else
			{
				if (this.delayedCalls.size() > 100)
				{
					WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 27 + 73) + stream.getContextStr() + JSON.substring("", 90 + 71));
				}

				if (this.delayedCalls.size() > 0)
				{
					initPacketizers();
					processDelayedCalls();
				}
				delaying = false;
			}
		}

		if (delayFlag)
		{
			if (transcoderRunner != null)
				transcoderRunner.close();
		}

		checkFlush(0, true);

		playPackets.set(new ArrayList());
		retainedPackets.set(new ArrayList());
		lastKeyFramePacket.set(null);
		metadataPacket.set(null);
		videoCodecConfigs.clear();
		videoCodecConfigCount = 0;
		lastVideoCodecConfig.set(null);

		audioCodecConfigs.clear();
		audioCodecConfigCount = 0;
		lastAudioCodecConfig.set(null);

		pendingKeyFrame = null;
		pendingPackets.clear();
		inputSeq = 0;
		outputSeq = 0;

		lastRecvAudioTC = -1;
		lastRecvVideoTC = -1;
		lastRecvDataTC = -1;
		lastSentAudioTC = -1;
		lastSentVideoTC = -1;
		lastSentDataTC = -1;

		lastFlushAudioTC = -1;
		lastFlushVideoTC = -1;
		lastFlushDataTC = -1;
		holdTimecodes = false;
		releaseTimecodes = false;
		baseTC = -1;
		baseRTTime = -1;
		lastFlushTime = -1;
		lastQueueTime = -1;
		maxReceivedTC = -1;
		lastFlushTC = -1;
		timecodeOffset = 0;
		maxTimecode.set(-1);
		maxTimecodeSeq.set(-1);
		trimCount = 0;
		hasTrimmed = false;

		if (this.timecodeDebug != null)
			timecodeDebug = new PacketTimecodeDebug();
	}

	public long getMaxTimecode()
	{
		return maxTimecode.get();
	}

	public long getTimecodeOffset()
	{
		return timecodeOffset;
	}

	/**
	 * Takes the highest last-received timecode of any kind, floored at 0, and stores it as a
	 * global log value only if that value has not been set yet.
	 */
	public void updateLoggingValues()
	{
		long noConMaxTC = Math.max(this.lastRecvAudioTC, Math.max(this.lastRecvVideoTC, this.lastRecvDataTC));
		if (noConMaxTC < 0)
			noConMaxTC = 0;

		if (!WMSLoggerFactory.isGlobalLogValueSet(JSON.substring("", 575 / 125)))
		{
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(279 / 85, ""), new Long(noConMaxTC));
		}
	}

	public long getLastReceivedAudioTC()
	{
		return lastRecvAudioTC;
	}

	public long getLastReceivedVideoTC()
	{
		return lastRecvVideoTC;
	}

	public long getLastReceivedDataTC()
	{
		return lastRecvDataTC;
	}

	public long getLastSentAudioTC()
	{
		return lastSentAudioTC;
	}

	public long getLastSentVideoTC()
	{
		return lastSentVideoTC;
	}

	public long getLastSentDataTC()
	{
		return lastSentDataTC;
	}

	public long getLastFlushAudioTC()
	{
		return lastFlushAudioTC;
	}

	public long getLastFlushVideoTC()
	{
		return lastFlushVideoTC;
	}

	public long getLastFlushDataTC()
	{
		return lastFlushDataTC;
	}

	public long getLastFlushTimecode()
	{
		return lastFlushTC;
	}

	public long getLastFlushRTTimecode()
	{
		return lastFlushRTTC;
	}

	public long getLastFlushTime()
	{
		return lastFlushTime;
	}

	// IMediaStreamMetaDataProvider
	public AMFPacket getAudioCodecConfigPacket(long rtTime)
	{
		AMFPacket response = null;
		Long timecode = new Long(rtTime);
		synchronized (this.audioCodecConfigs)
		{
			if (this.audioCodecConfigs.size() > 0)
			{
				SortedMap<Long, AMFPacket> tailMap = this.audioCodecConfigs.tailMap(timecode);
				Long firstKey = null;
				if (tailMap.size() > 0 && (firstKey = tailMap.firstKey()).longValue() == rtTime)
				{
					response = tailMap.get(firstKey);
				}
				else
				{
					SortedMap<Long, AMFPacket> headMap = this.audioCodecConfigs.headMap(timecode);
					if (headMap.size() > 0)
					{
						response = headMap.get(headMap.lastKey());
					}
					else
					{
						response = this.audioCodecConfigs.get(this.audioCodecConfigs.firstKey());
					}
				}
			}
		}
		return response;
	}

	public void addAudioCodecConfigPacket(long rtTime, AMFPacket audioConfigPacket)
	{
		synchronized (this.audioCodecConfigs)
		{
			audioCodecConfigs.put(new Long(rtTime), audioConfigPacket);
			lastAudioCodecConfig.set(audioConfigPacket);
			audioCodecConfigCount = audioCodecConfigs.size();
		}
	}

	/**
	 * Reads the NAL length-prefix size from the AVCC (id 7) or HVCC (id 12) config in effect at
	 * the timecode; any other id, a missing config, or one of 5 bytes or fewer leaves 4.
	 */
	public int getNALUnitSizeLength(long timecode, int videoCodecIdInt)
	{
		int nalUnitSizeLength = 4;
		AMFPacket videoCodecConfigPacket = getVideoCodecConfigPacket(timecode);
		if (videoCodecConfigPacket != null)
		{
			byte[] codecData = videoCodecConfigPacket.getData();
			int dataLen = videoCodecConfigPacket.getSize();
			if (codecData != null && dataLen > 5)
			{
				if (videoCodecIdInt == 7)
				{
					H264CodecConfigInfo h264ConfigInfo = H264Utils.decodeAVCC(codecData, 5);
					if (h264ConfigInfo != null)
					{
						nalUnitSizeLength = h264ConfigInfo.getNALUnitLen();
					}
				}
				else if (videoCodecIdInt == 12)
				{
					H265CodecConfigInfo h265ConfigInfo = H265Utils.decodeHVCC(codecData, 5, codecData.length - 5);
					if (h265ConfigInfo != null)
					{
						nalUnitSizeLength = h265ConfigInfo.getNALUnitLen();
					}
				}
			}
		}
		return nalUnitSizeLength;
	}

	public AMFPacket getVideoCodecConfigPacket(long rtTime)
	{
		AMFPacket response = null;
		Long timecode = new Long(rtTime);
		synchronized (this.videoCodecConfigs)
		{
			if (this.videoCodecConfigs.size() > 0)
			{
				SortedMap<Long, AMFPacket> tailMap = this.videoCodecConfigs.tailMap(timecode);
				Long firstKey = null;
				if (tailMap.size() > 0 && (firstKey = tailMap.firstKey()).longValue() == rtTime)
				{
					response = tailMap.get(firstKey);
				}
				else
				{
					SortedMap<Long, AMFPacket> headMap = this.videoCodecConfigs.headMap(timecode);
					if (headMap.size() > 0)
					{
						response = headMap.get(headMap.lastKey());
					}
					else
					{
						response = this.videoCodecConfigs.get(this.videoCodecConfigs.firstKey());
					}
				}
			}
		}
		return response;
	}

	public void addVideoCodecConfigPacket(long rtTime, AMFPacket videoConfigPacket)
	{
		synchronized (this.videoCodecConfigs)
		{
			videoCodecConfigs.put(new Long(rtTime), videoConfigPacket);
			lastVideoCodecConfig.set(videoConfigPacket);
			videoCodecConfigCount = videoCodecConfigs.size();
		}
	}

	/**
	 * Gives a new player the latest merged metadata packet, if any, before the media.
	 */
	public void onStreamStart(List list, long rtTime)
	{
		AMFPacket metaDataPacket = metadataPacket.get();
		if (metaDataPacket != null)
		{
			list.add(metaDataPacket);
		}
	}

	/**
	 * Only pendingPackets is checked, so the forced flush happens only when unsorted packets are
	 * waiting.
	 */
	public void flush()
	{
		if (pendingPackets.size() > 0)
			checkFlush(0, true);
	}

	public ILiveStreamPacketizer getLiveStreamPacketizer(String id)
	{
		return stream.getStreams().getLiveStreamPacketizer(stream.getName(), id, false);
	}

	/**
	 * Per-kind anchors for the drift logging: start wall time, start timecode, and the count of
	 * packets used so far as anchors, plus the last flush wall time.
	 */
	private class PacketTimecodeDebug
	{
		long videoStartTime = -1;
		long videoStartTC = -1;
		int videoCount = 0;
		long audioStartTime = -1;
		long audioStartTC = -1;
		int audioCount = 0;
		long dataStartTime = -1;
		long dataStartTC = -1;
		int dataCount = 0;
		long lastFlushTC = -1;
	}

	public int getVideoCodecId()
	{
		synchronized (this.videoCodecConfigs)
		{
			return videoCodecId;
		}
	}

	public int getAudioCodecId()
	{
		synchronized (this.audioCodecConfigs)
		{
			return audioCodecId;
		}
	}

	public void setVideoCodecId(int videoCodecId)
	{
		synchronized (this.audioCodecConfigs)
		{
			this.videoCodecId = videoCodecId;
		}
	}

	public void setAudioCodecId(int audioCodecId)
	{
		synchronized (this.audioCodecConfigs)
		{
			this.audioCodecId = audioCodecId;
		}
	}

	/**
	 * Ready means, for each enabled kind, the codec id is known, AAC (10) or H.264/H.265 (7, 12)
	 * has at least one stored config, and the published list holds a non-config packet of that
	 * kind with at least 2 bytes. Going through getPlayPackets, it also updates the last-sent
	 * timecodes.
	 */
	public boolean isPublishStreamReady(boolean audioEnabled, boolean videoEnabled)
	{
		boolean isReady = true;

		AMFPacket audioIframePacket = null;
		AMFPacket videoIframePacket = null;

		List playPacketList = getPlayPackets();

		if (playPacketList != null && playPacketList.size() > 0)
		{
			AMFPacket lastPacket = null;

			// scan back for the newest non-config audio and video packets
			for (int i = playPacketList.size() - 1; i >= 0; i--)
			{
				AMFPacket p = (AMFPacket) playPacketList.get(i);

				int type = p.getType();
				if (type == 8)
				{
					if (audioIframePacket == null && p.getSize() >= 2 && !FLVUtils.isAudioCodecConfig(p))
					{
						audioIframePacket = p;
					}
				}
				else if (type == 9)
				{
					if (videoIframePacket == null && p.getSize() >= 2 && !FLVUtils.isVideoCodecConfig(p))
					{
						videoIframePacket = p;
					}
				}

				if (videoIframePacket != null && audioIframePacket != null)
					break;
			}
		}

		if (audioEnabled)
		{
			int audioCodec = getAudioCodecId();
			if (audioCodec != -1)
			{
				if (audioCodec == 10)
				{
					int audioCodecConfigCountInt = 0;
					synchronized (this.audioCodecConfigs)
					{
						audioCodecConfigCountInt = audioCodecConfigs.size();
					}
					if (audioCodecConfigCountInt <= 0)
						isReady = false;
				}
			}
			else
			{
				isReady = false;
			}

			if (audioIframePacket == null)
				isReady = false;
		}

		if (videoEnabled)
		{
			int videoCodec = getVideoCodecId();
			if (videoCodec != -1)
			{
				if (videoCodec == 7 || videoCodec == 12)
				{
					int videoCodecConfigCountInt = 0;
					synchronized (this.videoCodecConfigs)
					{
						videoCodecConfigCountInt = videoCodecConfigs.size();
					}
					if (videoCodecConfigCountInt <= 0)
						isReady = false;
				}
			}
			else
			{
				isReady = false;
			}

			if (videoIframePacket == null)
				isReady = false;
		}

		return isReady;
	}

	public int getMaximumPacketsPerSecond()
	{
		return maxPacketsPerSec;
	}

	public void setMaximumPacketsPerSecond(int maxPacketsPerSec)
	{
		this.maxPacketsPerSec = maxPacketsPerSec;
	}

	/**
	 * Merges into the extra data waiting for the next audio packet, with later keys overwriting
	 * earlier ones; a null map is ignored.
	 */
	public void addAudioExtraData(Map<String, IAMFPacketExtraData> map)
	{
		if (map != null)
		{
			if (audioExtraData == null)
				audioExtraData = new HashMap<String, IAMFPacketExtraData>();

			audioExtraData.putAll(map);
		}
	}

	public void addVideoExtraData(Map<String, IAMFPacketExtraData> map)
	{
		if (map != null)
		{
			if (videoExtraData == null)
				videoExtraData = new HashMap<String, IAMFPacketExtraData>();

			videoExtraData.putAll(map);
		}
	}

	public void addDataExtraData(Map<String, IAMFPacketExtraData> map)
	{
		if (map != null)
		{
			if (dataExtraData == null)
				dataExtraData = new HashMap<String, IAMFPacketExtraData>();

			dataExtraData.putAll(map);
		}
	}

}
