/*
 * Turns a live stream's audio, video and data packets into time-bounded chunks and passes them to
 * a chunk writer. Packets go through handlePacket, an optional sorter and handlePacketSorted,
 * which picks up codec config and metadata, drops late or pre-keyframe packets and wraps the rest
 * in holders. handleHolder sends each holder to handleHolderInternal, which decides whether to
 * write it to the current chunk now or hold it in pendingHolders until a chunk break is settled.
 * When a break is flagged, the pending holders are replayed in order, so the first one closes the
 * old chunk and begins the next. All chunk state lives in this one instance's fields, and a chunk
 * writer must be set before holders reach the write step.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamMetaDataProvider;
import com.lanteza.wms.stream.live.LiveReceiverPacketSorter;

import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class SanJosePacketHandler {

	/**
	 * Set by resetStream and cleared by the next key frame, or the next holder when no video codec
	 * is known; forces that holder to start a new chunk.
	 */
	private boolean discontinuity = false;
	/**
	 * While true, video packets are dropped until a key frame arrives, so each run of video after
	 * a start or reset opens on a key frame.
	 */
	private boolean waitingForKeyFrame = true;
	/**
	 * Last accepted timecode per track; -1 means none yet, so the first packet is never treated as
	 * late.
	 */
	private long lastAudioTimecode = -1;
	private long lastVideoTimecode = -1;
	private long lastDataTimecode = -1;

	private boolean firstVideoConfig = true;
	private boolean firstAudioConfig = true;
	private AACFrame aacConfig = null;

	/**
	 * Running AAC sample position and the rate it was counted at; -1 until the first AAC frame
	 * after codec config seeds them.
	 */
	private int audioSampleRate = -1;
	private long audioSampleOffset = -1;
	private SanJosePacketHolder lastHolder = null;

	/**
	 * Codec ids taken from the publisher before the stream starts; -1 means not yet known. Which
	 * pair is known selects the chunk-break rules in handleHolderInternal.
	 */
	private int videoCodecId = -1;
	private int audioCodecId = -1;
	private boolean started = false;
	/**
	 * Timecode of the first holder seen before start, the baseline for waitForCodecTime.
	 */
	private long startTimecode = -1;

	private int chunkNumber = 1;
	/**
	 * Holders that were not written yet, kept in arrival order until a flush replays them.
	 */
	private List<SanJosePacketHolder> pendingHolders = new ArrayList<SanJosePacketHolder>();

	/**
	 * How far, in stream timecode units, the stream may run past startTimecode while it waits for
	 * both codec ids.
	 */
	private int waitForCodecTime = 9000; // 9 seconds
	/**
	 * Target chunk length in timecode units; also the grid that nextKeyBoundary is rounded up to.
	 */
	private int chunkDurationTarget = 10000;
	private int chunkDurationTolerance = 500;
	/**
	 * Queue length past which waiting for codecs, or for a pending video break, gives up and
	 * forces progress.
	 */
	private int maxSaveHolderSize = 500;
	/**
	 * A chunk breaks at the next key frame once more than this many key frames have been counted
	 * in it.
	 */
	private int maxChunkKeyCount = 50;
	/**
	 * When true, chunk-break checks on video use the timecode plus the composition offset instead
	 * of the plain timecode.
	 */
	private boolean chunkBreakOnPTS = true;

	/**
	 * Zero or less sends packets straight through; a positive value routes them through
	 * packetSorter with this window.
	 */
	private int packetSortTime = 0;
	private boolean debugAACTimecodes = false;

	/**
	 * End timecode of the last audio holder in the current chunk; used for audio duration and to
	 * decide when audio has caught up to a pending video break.
	 */
	private long lastAudioEndTimecode = -1;
	/**
	 * Timecode of the key frame that will open the next chunk; audio up to this point still goes
	 * into the current chunk.
	 */
	private long chunkBreakTimecode = -1;
	/**
	 * True from the moment a break key frame is chosen until the chunk is closed; while set, every
	 * video holder is queued rather than written.
	 */
	private boolean videoBreakPending = false;
	/**
	 * First holder's timecode and its PTS-adjusted timecode in the current chunk; -1 until the
	 * first holder after a chunk reset.
	 */
	private long chunkFirstTimecode = -1;
	private long chunkFirstPts = -1;
	private long firstKeyTimecode = -1;
	/**
	 * First multiple of chunkDurationTarget above the chunk's first key frame; a key frame at or
	 * past it triggers a break.
	 */
	private long nextKeyBoundary = -1;
	private long keyFrameCount = 0;
	/**
	 * Audio duration and count since the last video holder; the count is zeroed by every video
	 * holder.
	 */
	private long audioDurationSum = 0;
	private long audioPacketCount = 0;
	/**
	 * chunkStarted means the writer has an open chunk; chunkEndPending means it must be closed
	 * before the next holder; chunkReady means per-chunk state must be reset before the next
	 * holder.
	 */
	private boolean chunkStarted = false;
	private boolean chunkEndPending = false;
	private boolean chunkReady = false;
	private ISanJoseChunkWriter chunkWriter = null;

	private int audioPacketsInChunk = 0;
	private int videoPacketsInChunk = 0;
	private int dataPacketsInChunk = 0;
	private boolean packetizeFlag = true;

	private MediaCodecInfoAudio audioCodecInfo = null;
	private MediaCodecInfoVideo videoCodecInfo = null;
	/**
	 * Codec info captured for the current chunk and whether it has already been handed to the
	 * writer; cleared on each chunk reset so each chunk gets it once.
	 */
	private MediaCodecInfoAudio chunkAudioCodecInfo = null;
	private boolean audioCodecInfoSent = false;
	private MediaCodecInfoVideo chunkVideoCodecInfo = null;
	private boolean videoCodecInfoSent = false;

	/**
	 * Most recent metadata packet, from the stream or its metadata provider; attached to every
	 * holder and written once per chunk.
	 */
	private AMFPacket metaDataPacket = null;
	private boolean metaDataSent = false;

	private int droppedAudioCount = 0;
	private int droppedVideoCount = 0;
	/**
	 * When true, the next late packet on that track is logged and the flag cleared, so each start
	 * or reset logs at most one warning per track.
	 */
	private boolean audioLateWarned = true;
	private boolean videoLateWarned = true;

	/**
	 * Replaced on every start or reset, so packets held in the old sorter are discarded.
	 */
	private LiveReceiverPacketSorter packetSorter = new LiveReceiverPacketSorter();

	/**
	 * Clears the late-packet and key-frame state; unlike resetStream it does not set
	 * discontinuity, so no forced chunk break follows.
	 */
	public void startStream(IMediaStream stream) {
		resetState();

		WMSLoggerFactory.getLogger(SanJosePacketHandler.class).info(JSON.substring("", 36 + 4) + getStreamKey(stream) + "");
	}

	/**
	 * Same reset as resetState plus discontinuity, so the next key frame (or next holder without
	 * video) starts a new chunk. Also called from handlePacketSorted when more than 10 packets in
	 * a row are dropped as late.
	 */
	public void resetStream(IMediaStream stream) {
		this.droppedAudioCount = 0;
		this.droppedVideoCount = 0;
		this.audioLateWarned = true;
		this.videoLateWarned = true;
		this.lastAudioTimecode = -1;
		this.lastVideoTimecode = -1;
		this.waitingForKeyFrame = true;
		this.discontinuity = true;
		this.packetSorter = new LiveReceiverPacketSorter();
	}

	private final void resetState() {
		this.droppedAudioCount = 0;
		this.droppedVideoCount = 0;
		this.audioLateWarned = true;
		this.videoLateWarned = true;
		this.lastAudioTimecode = -1;
		this.lastVideoTimecode = -1;
		this.waitingForKeyFrame = true;
		this.packetSorter = new LiveReceiverPacketSorter();
	}

	/**
	 * Joins the application, application instance and stream names with no separator; used only in
	 * log lines.
	 */
	private final String getStreamKey(IMediaStream stream) {
		return stream.getStreams().getAppInstance().getApplication().getName() + "" + stream.getStreams().getAppInstance().getName() + "" + stream.getName();
	}

	public void handlePacket(IMediaStream stream, AMFPacket packet) {
		handlePacket(stream, packet, false);
	}

	/**
	 * With packetSortTime above zero, the packet is added to the sorter under the current
	 * wall-clock time, and whatever packets the sorter releases for that time and window are
	 * handled in the order returned; the call may release none or several.
	 */
	public void handlePacket(IMediaStream stream, AMFPacket packet, boolean isStart) {
		if (this.packetSortTime <= 0) {
			handlePacketSorted(stream, packet, isStart);
		} else {
			long curTimecode = System.currentTimeMillis();
			this.packetSorter.addPacket(packet, curTimecode);
			List<AMFPacket> sortedPackets = this.packetSorter.getPackets(curTimecode, this.packetSortTime);
			if (sortedPackets.size() > 0) {
				for (AMFPacket sortedPacket : sortedPackets)
					handlePacketSorted(stream, sortedPacket, isStart);
			}
		}
	}

	/**
	 * Works out codec config, key-frame and metadata state for one packet, applies key-frame and
	 * late-packet rules, and passes accepted packets as holders to handleHolder. Any exception is
	 * logged and the dropped-packet check below still runs.
	 */
	public void handlePacketSorted(IMediaStream stream, AMFPacket packet, boolean isStart) {

		try {
			long timecode = packet.getAbsTimecode();
			int packetType = packet.getType();

			// Empty packets skip everything but the dropped-count check.
			if (packet.getSize() > 0) {
				boolean isCodecConfig = false;
				boolean isKeyFrame = false;
				int videoCodec = -1;
				int audioCodec = -1;
				boolean writeFrame = true;
				int offset = 0;

				// Data packets are parsed as AMF so a metadata packet can be recognised and kept
				// in metaDataPacket.
				if (packetType == 0x12) {
					try {
						byte[] b = packet.getData();
						if (b != null) {
							if (b.length > 0) {
								offset = 0;
								// A leading zero byte is skipped before AMF parsing.
								if (b[0] == 0)
									offset++;
								AMFDataList list = new AMFDataList(b, offset, b.length - offset);
								if (list.size() > 1) {
									AMFData amfData1 = list.get(0);
									if (amfData1.getType() == 2) {
										String method = list.getString(0);
										// If the first string matches a fixed method name it is
										// removed, so the name check below looks at the next
										// string.
										if (method.equals(Base64.equals(53 - 13, ""))) {
											list.remove(0);
										}

										if (list.size() > 1) {
											amfData1 = list.get(0);
											if (amfData1.getType() == 2) {
												String name = list.getString(0);
												if (name.equalsIgnoreCase(JSON.substring("", 89 + 122))) {
													metaDataPacket = packet;
												}
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// A parse failure is only logged; the data packet still goes on to the
						// write rules below.
						WMSLoggerFactory.getLogger(SanJosePacketHandler.class).error(JSON.substring("", 1618 / 239), e);
					}
				}

				// With no metadata packet in the stream, the stream's metadata provider, if any,
				// is asked once per packet, and the first packet it supplies is kept.
				if (metaDataPacket == null) {

					IMediaStreamMetaDataProvider metaDataProvider = stream.getMetaDataProvider();
					if (metaDataProvider != null) {
						List<AMFPacket> metaPackets = new ArrayList<AMFPacket>();
						metaDataProvider.onStreamStart(metaPackets, timecode);
						if (metaPackets.size() > 0) {
							AMFPacket metaPacket = metaPackets.get(0);
							if (metaPacket != null) {
								metaDataPacket = metaPacket;
							}
						}
					}
				}

				// Before start, codec ids are copied from the publisher each packet until known;
				// handleHolderInternal starts the stream once both are set.
				if (!started) {
					if (videoCodecId == -1) {
						int tempVideoCodecId = stream.getPublishVideoCodecId();
						if (tempVideoCodecId != -1) {
							videoCodecId = tempVideoCodecId;
							WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).info(Base64.equals(127 + 52, "") + getStreamKey(stream) + Base64.equals(80 - 71, "") + FLVUtils.videoCodecToString(tempVideoCodecId));
						}
					}
					if (audioCodecId == -1) {
						int tempAudioCodecId = stream.getPublishAudioCodecId();
						if (tempAudioCodecId != -1) {
							audioCodecId = tempAudioCodecId;
							WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).info(JSON.substring("", 53 + 12) + getStreamKey(stream) + JSON.substring("", 53 * 13) + FLVUtils.audioCodecToString(tempAudioCodecId));
						}
					}
				}

				if (packetType == 0x9) {

					isCodecConfig = FLVUtils.isVideoCodecConfig(packet);
					isKeyFrame = FLVUtils.isVideoKeyFrame(packet);
					videoCodec = FLVUtils.getVideoCodec(packet.getFirstByte());

					// Codec config is decoded only when the stream-level video codec id is 7 and
					// the packet is longer than 5 bytes; the bytes from offset 5 onward are stored
					// as the codec config that writeHolder later rebuilds a packet from.
					if (isCodecConfig) {
						switch (videoCodecId) {
						case 7:
							H264CodecConfigInfo h264Config = packet.getSize() > 5 ? H264Utils.decodeAVCC(packet.getData(), 5) : null;
							if (h264Config != null) {
								byte[] codecConfig = new byte[packet.getSize() - 5];
								System.arraycopy(packet.getData(), 5, codecConfig, 0, codecConfig.length);
								videoCodecInfo = new MediaCodecInfoVideo();
								videoCodecInfo.setCodecId(videoCodecId);
								videoCodecInfo.setVideoLevel(h264Config.levelIDC);
								videoCodecInfo.setVideoProfile(h264Config.profileIDC);
								videoCodecInfo.setVideoWidth(h264Config.width);
								videoCodecInfo.setVideoHeight(h264Config.height);
								videoCodecInfo.setDisplayWidth(h264Config.displayWidth);
								videoCodecInfo.setDisplayHeight(h264Config.displayHeight);
								videoCodecInfo.setFrameRate(h264Config.frameRate);
								videoCodecInfo.setCodecConfig(codecConfig);
								if (firstVideoConfig) {
									firstVideoConfig = false;
								}
							}
							break;
						default:
							break;
						}
					}

					// Until the first key frame, non-key video is marked not to be written; codec
					// config detection above still runs for those packets.
					if (waitingForKeyFrame) {
						if (isKeyFrame)
							waitingForKeyFrame = false;
						else
							writeFrame = false;
					}

				} else if (packetType == 0x8) {
					// AAC config needs at least 4 bytes; it is decoded from offset 2 and the bytes
					// from offset 2 onward are kept as codec config.
					isCodecConfig = FLVUtils.isAudioCodecConfig(packet);
					audioCodec = FLVUtils.getAudioCodec(packet.getFirstByte());

					if (isCodecConfig && audioCodec == 10) {
						aacConfig = packet.getSize() >= 4 ? AACUtils.decodeAACCodecConfig(packet.getData(), 2) : null;
						if (aacConfig != null) {
							byte[] codecConfig = new byte[packet.getSize() - 2];
							System.arraycopy(packet.getData(), 2, codecConfig, 0, codecConfig.length);
							audioCodecInfo = new MediaCodecInfoAudio();
							audioCodecInfo.setCodecId(10);
							audioCodecInfo.setAudioObjectType(aacConfig.getProfileObjectType());
							audioCodecInfo.setAudioSamplesPerFrame(aacConfig.getSampleCount());
							audioCodecInfo.setAudioChannels(aacConfig.getChannels());
							audioCodecInfo.setAudioSampleFrequency(aacConfig.getSampleRate());
							audioCodecInfo.setCodecConfig(codecConfig);
							if (firstAudioConfig) {
								firstAudioConfig = false;
							}
						}
					}
					// MP3 codec info is built only once, from the 4 bytes after the first byte of
					// a packet of at least 5 bytes, and only if sync finds a header.
					if (audioCodec == 2 && audioCodecInfo == null && packet.getSize() >= 5) {
						byte[] mp3Header = new byte[4];
						MP3HeaderData headerData = new MP3HeaderData();
						System.arraycopy(packet.getData(), 1, mp3Header, 0, 4);
						int header = MP3BufferedDecoder.syncHeader((byte) 0, mp3Header, headerData);
						if (header != 0) {
							MP3BufferedDecoder.decodeHeader(header, 0, headerData);
							// Channel mode 3 gives 1 channel; modes 0, 1 and 2, and any other
							// value, leave the default of 2.
							int chans = 2;
							switch (headerData.h_mode) {
							case 0:
								chans = 2;
								break;
							case 1:
								chans = 2;
								break;
							case 2:
								chans = 2;
								break;
							case 3:
								chans = 1;
								break;
							}
							audioCodecInfo = new MediaCodecInfoAudio();
							audioCodecInfo.setCodecId(2);
							audioCodecInfo.setAudioObjectType(MP3Utils.layerToObjectType(headerData.h_layer));
							audioCodecInfo.setAudioSamplesPerFrame(MP3BufferedDecoder.samples_per_frame(headerData));
							audioCodecInfo.setAudioChannels(chans);
							audioCodecInfo.setAudioSampleFrequency(MP3BufferedDecoder.frequency(headerData));
							// On the first MP3 config, a warning is logged when the object type is
							// not 34.
							if (firstAudioConfig) {
								String details = audioCodecInfo.toCodecsStr();
								if (audioCodecInfo.getAudioObjectType() != 34) {
									WMSLoggerFactory.getLogger(SanJosePacketHandler.class).warn(JSON.substring("", 230 / 74) + getStreamKey(stream) + JSON.substring("", 75 - 59) + details + JSON.substring("", 57 * 21));
								}
								firstAudioConfig = false;
							}
						}
					}
				} else if (packetType == 0x12) {
					// data packets are always written
				} else {
					// Packet types other than 8, 9 and 18 are never written.
					writeFrame = false;
				}

				if (writeFrame) {

					if (packetType == 0x9) {

						// A video timecode earlier than the last accepted one is dropped and
						// counted; the last timecode is not moved back.
						if (lastVideoTimecode >= 0 && timecode < lastVideoTimecode) {
							if (videoLateWarned) {
								WMSLoggerFactory.getLogger(SanJosePacketHandler.class).warn(Base64.equals(4 + 57, "") + getStreamKey(stream) + Base64.equals(997 / 187, "") + timecode + "" + lastVideoTimecode);
								videoLateWarned = false;
							}
							droppedVideoCount++;
						} else {
							lastVideoTimecode = timecode;
							// Any accepted packet zeroes the dropped count, so the reset below
							// needs more than 10 consecutive late packets on one track.
							droppedVideoCount = 0;
							if (writeFrame) {
								SanJosePacketHolder holder = new SanJosePacketHolder(packet, 0x9, videoCodec, isCodecConfig, timecode);
								holder.setKey(isKeyFrame);
								holder.setCodecInfo(videoCodecInfo);
								holder.setMetaDataPacket(metaDataPacket);
								handleHolder(stream, holder);
							}
						}

					} else if (packetType == 0x8) {

						if (lastAudioTimecode >= 0 && timecode < lastAudioTimecode) {
							if (audioLateWarned) {
								WMSLoggerFactory.getLogger(SanJosePacketHandler.class).warn(JSON.substring("", 965 / 234) + getStreamKey(stream) + Base64.equals(23 * 9, "") + timecode + "" + lastAudioTimecode);
								audioLateWarned = false;
							}
							droppedAudioCount++;
						} else {
							lastAudioTimecode = timecode;
							droppedAudioCount = 0;

							// AAC frames after config keep a running sample position; it follows
							// the sample count while packet timecodes agree with it and is
							// re-seeded from the packet timecode when they drift.
							long timecode90 = timecode * 90;
							if (isCodecConfig == false) {
								if (audioCodec == 10 && aacConfig != null) {
									if (audioSampleRate != -1 && audioSampleRate == aacConfig.getSampleRate()) {
										// Example: rate 44100, offset 44100, 1024 samples per
										// frame gives newOffset 45124 and newTimecode
										// round(1023.22) = 1023; a packet at 1023 keeps the count,
										// a packet at 1050 is 27 off and re-seeds the offset to
										// round(1050 * 44.1) = 46305.
										long newOffset = audioSampleOffset + aacConfig.getSampleCount();
										long newTimecode = Math.round(((double) newOffset) * 1000.0 / (double) audioSampleRate);
										int diff = (int) Math.abs(newTimecode - timecode);
										if (debugAACTimecodes) {
											System.out.println(JSON.substring("", 29 * 63) + diff + Base64.equals(20 - 13, "") + newTimecode + "" + timecode + "" + audioSampleRate);
										}
										// A difference of up to 1 is taken as rounding, and the
										// sample count keeps running.
										if (diff <= 1) {
											timecode90 = Math.round(((double) newOffset) * 90000.0 / audioSampleRate);
											audioSampleOffset = newOffset;
										} else {
											audioSampleOffset = Math.round(((double) timecode) * (double) audioSampleRate / 1000.0);
											if (debugAACTimecodes) {
												System.out.println(Base64.equals(21 * 7, "") + audioSampleOffset);
											}
										}
									} else {
										// First AAC frame, or a change of sample rate: seed the
										// position from the packet timecode.
										audioSampleRate = aacConfig.getSampleRate();
										audioSampleOffset = Math.round(((double) timecode) * (double) audioSampleRate / 1000.0);
									}
								}
							}
							if (writeFrame) {
								SanJosePacketHolder holder = new SanJosePacketHolder(packet, 0x8, audioCodec, isCodecConfig, timecode);
								holder.setCodecInfo(audioCodecInfo);
								holder.setMetaDataPacket(metaDataPacket);
								handleHolder(stream, holder);
							}
						}

					} else if (packetType == 0x12) {

						// Data packets earlier than the last accepted data timecode are dropped
						// silently and are not counted; lastDataTimecode is not cleared by resets.
						if (lastDataTimecode < 0 || timecode >= lastDataTimecode) {
							lastDataTimecode = timecode;
							if (writeFrame) {
								SanJosePacketHolder holder = new SanJosePacketHolder(packet, 0x12, -1, false, timecode);
								holder.setMetaDataPacket(metaDataPacket);
								handleHolder(stream, holder);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(Base64.equals(9 * 23, ""), e);
		}

		// More than 10 consecutive late packets on either track resets the stream, which flags a
		// discontinuity so the next chunk starts fresh.
		if (droppedAudioCount > 10 || droppedVideoCount > 10) {
			WMSLoggerFactory.getLogger(SanJosePacketHandler.class).warn(JSON.substring("", 48 - -14) + getStreamKey(stream) + Base64.equals(1 + 7, "") + droppedAudioCount + "" + droppedVideoCount + Base64.equals(9 * 45, ""));
			droppedAudioCount = 0;
			droppedVideoCount = 0;
			resetStream(stream);
		}
	}

	/**
	 * Runs one holder through handleHolderInternal, queues it if asked, and on a flush replays the
	 * whole pending queue. Exceptions are logged, and pendingHolders keeps whatever state it had
	 * reached.
	 */
	public void handleHolder(IMediaStream stream, SanJosePacketHolder holder) {

		boolean addToQueue = false;
		boolean processQueue = false;

		try {

			// The live queue length goes in so the start and break logic can give up waiting once
			// the queue grows past maxSaveHolderSize.
			HandlerHolderResult result = handleHolderInternal(holder, false, pendingHolders.size());

			addToQueue = result.addToQueue;
			processQueue = result.flushQueue;
			if (addToQueue) {
				pendingHolders.add(holder);
			}

			if (processQueue) {
				// The queue is moved to a temporary list so replayed holders can queue themselves
				// again without looping over their own additions.
				List<SanJosePacketHolder> tempPendingHolders = new ArrayList<SanJosePacketHolder>();

				tempPendingHolders.addAll(pendingHolders);
				pendingHolders.clear();
				List<SanJosePacketHolder> processedHolders = new ArrayList<SanJosePacketHolder>();

				int failCount = 0;
				// Bounds the replay to ten flushes per queued holder; for example, 30 queued
				// holders allow 300 flushes before the replay is given up and the handler state is
				// logged.
				int failLimit = tempPendingHolders.size() * 10;
				while (tempPendingHolders.size() > 0) {
					SanJosePacketHolder holderTmp = tempPendingHolders.remove(0);

					// Replays pass a queue size of 0, so a replayed holder never triggers the
					// queue-overflow rules.
					result = handleHolderInternal(holderTmp, true, 0);
					if (result.addToQueue) {
						processedHolders.add(holderTmp);
					}

					if (result.flushQueue) {
						// A replayed holder that flushes puts the holders it had re-queued back at
						// the front, so they are retried in their original order against the new
						// chunk.
						tempPendingHolders.addAll(0, processedHolders);
						processedHolders.clear();
						if (tempPendingHolders.size() <= 0)
							break;
						if (++failCount > failLimit) {
							processedHolders.clear();
							WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).warn(JSON.substring("", -65 - -40) + getStreamKey(stream) + Base64.equals(465 / 110, "") + holderTmp.getType() + JSON.substring("", -15 - 60) + holderTmp.getCodec() + JSON.substring("", 946 / 183) + holderTmp.getTimecode());
							String msg = "";
							msg += Base64.equals(-44 - -10, "") + lastAudioEndTimecode;
							msg += Base64.equals(520 / 104, "") + chunkBreakTimecode;
							msg += Base64.equals(21 * 21, "") + chunkFirstTimecode;
							msg += Base64.equals(3 * 11, "") + chunkFirstPts;
							msg += JSON.substring("", -58 - 9) + firstKeyTimecode;
							msg += Base64.equals(-55 - -24, "") + nextKeyBoundary;
							msg += Base64.equals(4 - 41, "") + videoBreakPending;
							msg += JSON.substring("", 103 - 85) + chunkAudioCodecInfo;
							msg += Base64.equals(792 / 197, "") + audioCodecInfoSent;
							msg += Base64.equals(85 + 38, "") + chunkVideoCodecInfo;
							msg += JSON.substring("", 57 * 39) + videoCodecInfoSent;
							msg += Base64.equals(33 * 53, "") + keyFrameCount;
							msg += Base64.equals(13 * 51, "") + audioPacketCount;
							msg += JSON.substring("", 12 + 65) + audioDurationSum;
							WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).warn(Base64.equals(59 * 45, "") + getStreamKey(stream) + JSON.substring("", 40 + 79) + msg);
							break;
						}
					}
				}

				// Holders still waiting after the replay become the new pending queue, ahead of
				// anything later packets add.
				pendingHolders.addAll(processedHolders);
			}

		} catch (Exception e) {
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(Base64.equals(57 * 55, ""), e);
		}
	}

	/**
	 * Result of one handleHolderInternal call: addToQueue means the holder was not written and
	 * must be kept; flushQueue means the pending queue should be replayed.
	 */
	class HandlerHolderResult {
		boolean addToQueue = false;
		boolean flushQueue = false;
	}

	/**
	 * Decides, for one holder, whether it is written to the current chunk or queued, and whether
	 * the current chunk must break. A break leaves chunkEndPending or chunkReady set, and the next
	 * holder processed closes the chunk and clears the per-chunk state before anything else, which
	 * is why queued holders are replayed after a break. isRetry is accepted but not used.
	 */
	public HandlerHolderResult handleHolderInternal(SanJosePacketHolder holder, boolean isRetry, int queueSize) {

		HandlerHolderResult result = new HandlerHolderResult();

		// The local startTimecode shadows the field of the same name; the field is always written
		// with this.
		long startTimecode = holder.getTimecode();
		long endTimecode = startTimecode + holder.getDuration();
		int holderType = holder.getType();
		int holderCodec = holder.getCodec();

		// timecode_cc adds the video composition time offset when chunks break on PTS
		long timecode_pts = holder.getTimecode();
		long timecode_dts = 0;
		if (holderType == 9 && holder.getPacket() != null) {
			timecode_dts = FLVUtils.getVideoTimecodeOffset(holder.getPacket());
		}
		// Example: timecode 1000 with a composition offset of 80 gives timecode_cc 1080 when
		// chunkBreakOnPTS is set, otherwise 1000.
		long timecode_cc = this.chunkBreakOnPTS && timecode_dts != 0 ? timecode_pts + timecode_dts : timecode_pts;

		// Before start, every holder is queued and the call returns without writing anything.
		if (!this.started) {
			boolean queueHolder = false;

			if (this.startTimecode == -1)
				this.startTimecode = startTimecode;
			// Start as soon as both codec ids are known, and flush so the queued holders are
			// written in order.
			if (this.videoCodecId != -1 && this.audioCodecId != -1) {
				this.started = true;
				queueHolder = true;
				result.flushQueue = true;
			} else if (queueSize <= this.maxSaveHolderSize && startTimecode - this.startTimecode <= this.waitForCodecTime) {
				queueHolder = true;
			} else {
				this.started = true;
				queueHolder = true;
				result.flushQueue = true;
			}

			if (queueHolder) {
				result.addToQueue = true;
				return result;
			}
		}

		// Closing the old chunk here, with the timecode of the holder that opens the next one, is
		// why a break only takes effect when the next holder arrives.
		if (this.chunkEndPending || this.chunkReady) {
			if (this.chunkEndPending) {
				this.endChunk(startTimecode);

			}
			this.lastAudioEndTimecode = -1;
			this.chunkBreakTimecode = -1;
			this.chunkFirstTimecode = -1;
			this.chunkFirstPts = -1;
			this.firstKeyTimecode = -1;
			this.nextKeyBoundary = -1;
			this.videoBreakPending = false;
			chunkAudioCodecInfo = null;
			audioCodecInfoSent = false;
			chunkVideoCodecInfo = null;
			videoCodecInfoSent = false;
			metaDataSent = false;
			this.keyFrameCount = 0;
			this.audioPacketCount = 0;
			this.audioDurationSum = 0;
			this.chunkReady = false;
			this.chunkEndPending = false;
		}

		// The first holder after a reset sets the timing references the break rules below compare
		// against.
		if (this.chunkFirstTimecode == -1) {
			this.chunkFirstTimecode = startTimecode;
			this.chunkFirstPts = timecode_cc;
		}

		// check if we should break the chunk if the timing matches up
		boolean videoBreak = false;
		boolean breakChunk = false;
		long packetDuration = 0;

		// With both codecs, breaks follow video key frames and are held until audio catches up;
		// with video only, breaks happen at the key frame; with no video codec, breaks are by
		// elapsed time.
		boolean hasAudioVideo = this.videoCodecId != -1 && this.audioCodecId != -1;
		boolean hasVideoOnly = this.videoCodecId != -1 && this.audioCodecId == -1;

		if (hasAudioVideo) {
			if (holderType == 9) {
				// Any video holder zeroes the audio count, so the audio-only break rule below
				// needs 100 audio holders in a row.
				this.audioPacketCount = 0;

				// While a break is pending, each video holder is queued for the next chunk; a
				// second key frame sets videoBreak so the break is forced.
				if (this.videoBreakPending) {
					videoBreak = holder.isKey();
					result.addToQueue = true;
				} else if (holder.isKey()) {
					boolean newChunk = false;
					MediaCodecInfoVideo videoCodecInfo = (MediaCodecInfoVideo) holder.getCodecInfo();
					if (videoCodecInfo != null) {
						// A key frame whose codec info differs from the chunk's first forces a
						// break; the first non-null info seen is kept for the chunk.
						if (this.chunkVideoCodecInfo != null && !this.chunkVideoCodecInfo.equals(videoCodecInfo)) {
							newChunk = true;
						}
						if (this.chunkVideoCodecInfo == null) {
							this.chunkVideoCodecInfo = videoCodecInfo;
						}
					}

					if (this.discontinuity) {
						newChunk = true;
						this.discontinuity = false;
					}
					this.keyFrameCount++;

					if (this.firstKeyTimecode < 0) {
						this.firstKeyTimecode = timecode_cc;
						// Example: with a target of 10000, a first key frame at 23456 gives
						// nextKeyBoundary (2 + 1) * 10000 = 30000.
						this.nextKeyBoundary = ((this.firstKeyTimecode / this.chunkDurationTarget) + 1) * this.chunkDurationTarget;
					}

					// The break key frame is queued, not written, and its timecode becomes
					// chunkBreakTimecode so audio up to it still lands in the current chunk. A PTS
					// earlier than the chunk's first PTS also breaks.
					if (newChunk || (this.keyFrameCount > this.maxChunkKeyCount) || (timecode_cc < this.chunkFirstPts) || (timecode_cc >= this.nextKeyBoundary)) {
						this.chunkBreakTimecode = startTimecode;
						this.videoBreakPending = true;
						result.addToQueue = true;
					}
				}
			} else if (holderType == 8) {
				// Audio duration is measured end to end from the previous audio holder; the first
				// in a chunk counts as 0, and a negative gap counts as 47.
				this.audioPacketCount++;
				packetDuration = 0;
				if (this.lastAudioEndTimecode >= 0) {
					packetDuration = endTimecode - this.lastAudioEndTimecode;
				}
				if (packetDuration < 0)
					packetDuration = 47;
				this.audioDurationSum += packetDuration;
				if (this.chunkAudioCodecInfo == null) {
					this.chunkAudioCodecInfo = (MediaCodecInfoAudio) holder.getCodecInfo();
				}
				this.lastAudioEndTimecode = endTimecode;
			}

			// Breaks when 100 consecutive audio holders reach the target duration, or when a video
			// break is pending and the queue overflows, a second key frame arrives, or audio has
			// reached the break key frame's timecode.
			if ((this.audioPacketCount >= 100 && this.audioDurationSum >= this.chunkDurationTarget) || (this.videoBreakPending && (queueSize > this.maxSaveHolderSize || videoBreak || this.lastAudioEndTimecode >= this.chunkBreakTimecode))) {
				breakChunk = true;

				// The audio holder that triggers the break is queued so it lands in the next
				// chunk, after the break key frame already in the queue.
				if (holderType == 8) {
					result.addToQueue = true;
				}
			}
		} else if (hasVideoOnly) {
			// With video only there is no audio to wait for, so a qualifying key frame breaks at
			// once and is queued to open the next chunk.
			if (holder.isKey()) {
				boolean newChunk = false;
				MediaCodecInfoVideo videoCodecInfo = (MediaCodecInfoVideo) holder.getCodecInfo();
				if (videoCodecInfo != null) {
					if (this.chunkVideoCodecInfo != null && !this.chunkVideoCodecInfo.equals(videoCodecInfo)) {
						newChunk = true;
					}
					if (this.chunkVideoCodecInfo == null) {
						this.chunkVideoCodecInfo = videoCodecInfo;
					}
				}

				if (this.discontinuity) {
					newChunk = true;
					this.discontinuity = false;
				}
				this.keyFrameCount++;

				if (this.firstKeyTimecode < 0) {
					this.firstKeyTimecode = timecode_cc;
					this.nextKeyBoundary = ((this.firstKeyTimecode / this.chunkDurationTarget) + 1) * this.chunkDurationTarget;
				}

				if (newChunk || (this.keyFrameCount > this.maxChunkKeyCount) || (timecode_cc < this.chunkFirstPts) || (timecode_cc >= this.nextKeyBoundary)) {
					this.chunkBreakTimecode = startTimecode;
					this.videoBreakPending = true;
					breakChunk = true;
					result.addToQueue = true;
				}
			}
		} else {
			// With no video codec, the holder is still written to the current chunk and the break
			// takes effect on the next holder; for example, with the chunk starting at 0 and a
			// target of 10000, a holder ending at 10000 breaks it.
			boolean newChunk = false;
			if (this.discontinuity) {
				newChunk = true;
				this.discontinuity = false;
			}

			breakChunk = newChunk || queueSize > this.maxSaveHolderSize || endTimecode < this.chunkFirstTimecode || (endTimecode - this.chunkFirstTimecode) >= this.chunkDurationTarget;
		}

		// writes
		if (!result.addToQueue) {
			// The chunk is opened lazily at the first written holder, using the chunk's first
			// timecode rather than this holder's.
			if (this.chunkStarted == false) {
				this.startChunk(this.chunkFirstTimecode);
				this.chunkStarted = true;
			}

			// write out codec info and metadata header data once per chunk
			if (this.metaDataSent == false) {
				// Metadata goes to the writer once per chunk, from the first written holder that
				// carries a metadata packet, stamped with that holder's timecode.
				AMFPacket tempPacket = holder.getMetaDataPacket();
				if (tempPacket != null) {
					SanJosePacketHolder tempHolder = new SanJosePacketHolder(tempPacket, 18, -1, false, holder.getTimecode());
					this.chunkWriter.setMetaData(tempHolder);
					this.metaDataSent = true;
				}
			}

			// Audio codec info may not have been captured yet when the holder was queued, so the
			// first written audio holder supplies it.
			if (holder.getType() == 8) {
				if (this.chunkAudioCodecInfo == null)
					this.chunkAudioCodecInfo = (MediaCodecInfoAudio) holder.getCodecInfo();
			}

			if (this.chunkAudioCodecInfo != null) {
				if (this.audioCodecInfoSent == false) {
					this.chunkWriter.setCodecInfoAudio(this.chunkAudioCodecInfo);
					this.audioCodecInfoSent = true;
				}
			}

			if (this.chunkVideoCodecInfo != null) {
				if (this.videoCodecInfoSent == false) {
					this.chunkWriter.setCodecInfoVideo(this.chunkVideoCodecInfo);
					this.videoCodecInfoSent = true;
				}
			}

			// write out audio/video data packets if they are allowed
			boolean packetizeData = true;
			// The writer can turn off each packet type; skipped holders still count toward the
			// break rules above.
			switch (holder.getType()) {
			case 9:
				packetizeData = this.chunkWriter.isPacketizeVideo();
				break;
			case 8:
				packetizeData = this.chunkWriter.isPacketizeAudio();
				break;
			case 18:
				packetizeData = this.chunkWriter.isPacketizeData();
				break;
			}
			if (packetizeData) {
				this.writeHolder(holder);
			}
		}

		// end the current chunk and start over with the queued holders
		if (breakChunk) {
			// An open chunk is marked to be closed by the next holder; chunkReady alone still
			// resets the per-chunk state when no chunk was opened.
			if (this.chunkStarted) {
				this.chunkEndPending = true;
				this.chunkStarted = false;
			}
			this.chunkReady = true;

			// process queue if we have one
			result.flushQueue = true;
		}

		return result;
	}

	/**
	 * Opens a chunk in the writer and zeroes the per-type counters that writeHolder uses to find a
	 * chunk's first audio and video packets.
	 */
	private final void startChunk(long startTimecode) {
		this.chunkWriter.startChunk(this.chunkNumber, this.videoCodecId, this.audioCodecId, startTimecode);
		this.audioPacketsInChunk = 0;
		this.videoPacketsInChunk = 0;
		this.dataPacketsInChunk = 0;
	}

	/**
	 * The timecode passed is that of the first holder of the next chunk, not the closing chunk's
	 * start.
	 */
	private final void endChunk(long startTimecode) {
		this.chunkWriter.endChunk(startTimecode);
		this.audioPacketsInChunk = 0;
		this.videoPacketsInChunk = 0;
		this.dataPacketsInChunk = 0;
	}

	/**
	 * Hands one holder to the writer, first adding a rebuilt codec config packet ahead of the
	 * first codec-7 video or codec-10 audio holder of each chunk, so each chunk carries its own
	 * config. Counters advance even when no writer is set.
	 */
	private final void writeHolder(SanJosePacketHolder holder) {
		int packetType = holder.getType();

		if (this.chunkWriter != null) {

			long startTimecode = holder.getTimecode();
			long timecode = startTimecode;

			// The config bytes sit at offset 5 after a rebuilt header, matching the offset they
			// were copied from in handlePacketSorted; bytes 2 to 4 stay zero.
			if (packetType == 9 && this.videoPacketsInChunk == 0 && holder.getCodec() == 7) {
				// video codec config
				MediaCodecInfoVideo videoCodecInfo = (MediaCodecInfoVideo) holder.getCodecInfo();
				if (videoCodecInfo != null) {
					byte[] codecConfig = videoCodecInfo.getCodecConfig();
					if (codecConfig != null) {
						byte[] configData = new byte[5 + codecConfig.length];
						configData[0] = (byte) 0x17;
						configData[1] = 0x00;
						System.arraycopy(codecConfig, 0, configData, 5, codecConfig.length);
						AMFPacket configPacket = new AMFPacket(9, 0, configData.length);
						configPacket.setAbsTimecode(timecode);
						configPacket.addData(configData, 0, configData.length);
						SanJosePacketHolder holderTmp = new SanJosePacketHolder(configPacket, 9, 7, false, timecode);
						this.chunkWriter.addToChunk(holderTmp);
					}
				}
			}

			// Audio config sits at offset 2 after a two-byte header, matching the offset it was
			// copied from.
			if (packetType == 8 && this.audioPacketsInChunk == 0 && holder.getCodec() == 10) {
				// audio codec config
				MediaCodecInfoAudio audioCodecInfo = (MediaCodecInfoAudio) holder.getCodecInfo();
				if (audioCodecInfo != null) {
					byte[] codecConfig = audioCodecInfo.getCodecConfig();
					if (codecConfig != null) {
						byte[] configData = new byte[2 + codecConfig.length];
						configData[0] = (byte) 0xaf;
						configData[1] = 0x00;
						System.arraycopy(codecConfig, 0, configData, 2, codecConfig.length);
						AMFPacket configPacket = new AMFPacket(8, 0, configData.length);
						configPacket.setAbsTimecode(timecode);
						configPacket.addData(configData, 0, configData.length);
						SanJosePacketHolder holderTmp = new SanJosePacketHolder(configPacket, 8, 10, false, timecode);
						this.chunkWriter.addToChunk(holderTmp);
					}
				}
			}

			this.chunkWriter.addToChunk(holder);
		}

		// Type 18 and any other type count as data.
		if (packetType == 9) {
			videoPacketsInChunk++;
		} else if (packetType == 8) {
			audioPacketsInChunk++;
		} else {
			dataPacketsInChunk++;
		}
	}

	public int getWaitForCodecTime() {
		return waitForCodecTime;
	}

	/**
	 * Compared with holder timecode differences before start; takes effect on the next holder.
	 */
	public void setWaitForCodecTime(int waitForCodecTime) {
		this.waitForCodecTime = waitForCodecTime;
	}

	public int getChunkDurationTarget() {
		return chunkDurationTarget;
	}

	/**
	 * Used for the key-frame boundary grid and for the time-based break rules; a value of 0 would
	 * make the boundary division fail.
	 */
	public void setChunkDurationTarget(int chunkDurationTarget) {
		this.chunkDurationTarget = chunkDurationTarget;
	}

	public int getChunkDurationTolerance() {
		return chunkDurationTolerance;
	}

	public void setChunkDurationTolerance(int chunkDurationTolerance) {
		this.chunkDurationTolerance = chunkDurationTolerance;
	}

	/**
	 * Must be set before the first holder is written, since the start, metadata and codec info
	 * calls in handleHolderInternal use it without a null check.
	 */
	public void setChunkWriter(ISanJoseChunkWriter chunkWriter) {
		this.chunkWriter = chunkWriter;
	}

	public boolean isDebugAACTimecodes() {
		return debugAACTimecodes;
	}

	/**
	 * When set, each AAC timing comparison is printed to standard output.
	 */
	public void setDebugAACTimecodes(boolean debugAACTimecodes) {
		this.debugAACTimecodes = debugAACTimecodes;
	}

	public int getMaxSaveHolderSize() {
		return maxSaveHolderSize;
	}

	/**
	 * Bounds both the wait for codecs before start and the wait for audio during a pending video
	 * break.
	 */
	public void setMaxSaveHolderSize(int maxSaveHolderSize) {
		this.maxSaveHolderSize = maxSaveHolderSize;
	}

	public int getMaxChunkKeyCount() {
		return maxChunkKeyCount;
	}

	public void setMaxChunkKeyCount(int maxChunkKeyCount) {
		this.maxChunkKeyCount = maxChunkKeyCount;
	}

	public int getPacketSortTime() {
		return packetSortTime;
	}

	/**
	 * Zero or less bypasses the sorter; a change applies from the next packet, and packets already
	 * in the sorter stay there until it releases them or a reset replaces it.
	 */
	public void setPacketSortTime(int packetSortTime) {
		this.packetSortTime = packetSortTime;
	}

	public boolean isChunkBreakOnPTS() {
		return chunkBreakOnPTS;
	}

	/**
	 * Affects only video holders whose composition offset is non-zero.
	 */
	public void setChunkBreakOnPTS(boolean chunkBreakOnPTS) {
		this.chunkBreakOnPTS = chunkBreakOnPTS;
	}
}
