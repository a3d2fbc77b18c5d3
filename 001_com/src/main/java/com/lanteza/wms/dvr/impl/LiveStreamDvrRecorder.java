/*
 * Records a live stream into DVR chunks by feeding each incoming packet to a DvrPacketHandler,
 * which calls back into this object as its IDvrPacketWriter. Each chunk runs startChunk, then
 * addToChunk for each holder, then endChunk. These fill three per-chunk holders (audio, video,
 * data) that are shared state between the callbacks. endChunk checks each chunk's end offset,
 * replaces implausible ones with summed packet durations, hands the chunks to dvrManager and
 * clears the holders. init must run first, because it reads the settings and then pushes them into
 * the handler through configureHandler.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.dvr.DvrAMFPacket;
import com.lanteza.wms.dvr.DvrChunkStorageInfo;
import com.lanteza.wms.dvr.DvrPacketHolder;
import com.lanteza.wms.dvr.IDvrPacketWriter;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.IMediaCodecInfo;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livedvr.DvrRecorderItem;
import com.lanteza.wms.stream.livedvr.LiveStreamDvrRecorderBase;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own chunk writer, so the handler's chunk callbacks land on the startChunk,
 * addToChunk and endChunk methods of this same instance.
 */
public class LiveStreamDvrRecorder extends LiveStreamDvrRecorderBase implements IDvrPacketWriter
{
	private final static Class<LiveStreamDvrRecorder> ownClass = LiveStreamDvrRecorder.class;

	/**
	 * Static, so turning it on affects every recorder in the process; when true, metadata arrivals
	 * and chunk starts are logged at info level.
	 */
	private static boolean debugLogging = false;

	/**
	 * Successful chunk stores are logged while loggedChunkCount <= this limit, so the default of
	 * 10 gives 11 log lines (counts 0 through 10); 0 logs every chunk.
	 */
	private int logChunkLimit = 10;

	/**
	 * This value and the next five are only forwarded to the packet handler by configureHandler;
	 * their effect is decided there.
	 */
	private int chunkDurationMinimum = 1500;
	private int packetDurationMaximum = 5000;
	private int chunkTargetDuration = 2000;
	private int audioGroupCount = 3;
	private int waitForCodecTime = 8000;
	private int maxSaveHolderSize = 500;
	/**
	 * A chunk whose end offset from its first packet exceeds this value is repaired in endChunk.
	 */
	private int maxChunkDurationMs = 60000; // valid chunk setting must be less than this value set at 1 minute
	/**
	 * Compared with the absolute gap between the audio end time and the video end time in
	 * endChunk.
	 */
	private int avSyncToleranceMs = 500; // max tolerable delta between audio and video chunk timestamps before adjustment required.
	/**
	 * The limit only gates counting and the warning log in endChunk; the repaired value from
	 * adjustTimecode is used whether or not the limit is reached.
	 */
	private int maxTimecodeAdjustments = 30; // number of adjustments allowed before giving up. Set to 0 to disable, -1 for no limit
	/**
	 * Incremented only when a repair changes the value and canAdjustTimecode allows it;
	 * resetStream does not clear it.
	 */
	private int timecodeAdjustmentCount = 0; // used to track timecode adjustments that occurred.

	private boolean debugRawPackets = false;
	private boolean debugTossedHolders = false;
	private int debugRawPacketsLimit = 200;

	/**
	 * Forwarded to the handler; init logs it only when it is positive.
	 */
	private int packetSortTime = 0;

	/**
	 * internalResetStream replaces this with a fresh instance, which drops whatever the old
	 * handler had buffered.
	 */
	private DvrPacketHandler packetHandler = new DvrPacketHandler();

	private int loggedChunkCount = 0;
	private IDvrPacketWriter chunkWriter = this;

	// per chunk holders
	protected DvrPacketHolder pendingVideoPackets = null;
	/**
	 * Created lazily by startChunk, filled by addToChunk, and set back to null by endChunk and
	 * resetStream.
	 */
	protected DvrPacketHolder pendingAudioPackets = null;
	protected DvrPacketHolder pendingDataPackets = null;

	/**
	 * Makes codec details log once per recorder, on the first endChunk; resetStream does not set
	 * it back.
	 */
	private boolean firstChunk = true;

	/**
	 * Packets and metadata are dropped unless this holder reports valid.
	 */
	private LicenseHolder licenseHolder = new LicenseHolder();

	private boolean chunkBreakOnPTS = true;

	public LiveStreamDvrRecorder() throws LicensingException
	{
		super();
	}

	@Override
	public void init(String streamName, String recordingName, IApplicationInstance appInstance, DvrRecorderItem dvrRecorderItem)
	{
		// Settings are read only after super.init, since getProperties supplies them; each lookup
		// falls back to the field's current value, so the defaults above survive absent keys.
		super.init(streamName, recordingName, appInstance, dvrRecorderItem);

		WMSProperties props = getProperties();

		logChunkLimit = props.getPropertyInt(JSON.substring("", 63 + 123), logChunkLimit);
		packetSortTime = props.getPropertyInt(JSON.substring("", -32 - 36), packetSortTime);
		chunkDurationMinimum = props.getPropertyInt(JSON.substring("", 725 / 126), chunkDurationMinimum);
		packetDurationMaximum = props.getPropertyInt(Base64.equals(199 / 62, ""), packetDurationMaximum);
		chunkTargetDuration = props.getPropertyInt(JSON.substring("", 817 / 154), chunkTargetDuration);
		waitForCodecTime = props.getPropertyInt(JSON.substring("", 57 - -41), waitForCodecTime);
		maxSaveHolderSize = props.getPropertyInt(Base64.equals(-15 - -19, ""), maxSaveHolderSize);
		maxChunkDurationMs = props.getPropertyInt(Base64.equals(-18 + 75, ""), maxChunkDurationMs);
		avSyncToleranceMs = props.getPropertyInt(JSON.substring("", 33 * 13), avSyncToleranceMs);
		maxTimecodeAdjustments = props.getPropertyInt(Base64.equals(27 * 7, ""), maxTimecodeAdjustments);

		// These three capability flags are inherited fields; the values read here are later passed
		// to the handler's initCapabilities.
		canRecordAudio = props.getPropertyBoolean(JSON.substring("", 665 / 148), canRecordAudio);
		canRecordVideo = props.getPropertyBoolean(JSON.substring("", 937 / 151), canRecordVideo);
		canRecordData = props.getPropertyBoolean(Base64.equals(-16 - 10, ""), canRecordData);

		// warn when neither audio nor video can be recorded
		if (!canRecordAudio && !canRecordVideo)
			WMSLoggerFactory.getLogger(ownClass).error(String.format(Base64.equals(-52 - 4, ""), this.getContextStr()));

		// When set, this pattern narrows raw-packet debugging to the streams it matches.
		String debugStreamPattern = props.getPropertyStr(JSON.substring("", 121 + 119), null);
		debugRawPackets = props.getPropertyBoolean(Base64.equals(53 * 5, ""), debugRawPackets);
		// The pattern is applied only when raw debugging is on and the pattern is non-empty;
		// otherwise the boolean setting stands for every stream.
		if (debugRawPackets && !StringUtils.isEmpty(debugStreamPattern))
			debugRawPackets = this.matchesStreamPattern(streamName, debugStreamPattern);
		debugRawPacketsLimit = props.getPropertyInt(Base64.equals(365 / 81, ""), debugRawPacketsLimit);
		debugTossedHolders = props.getPropertyBoolean(Base64.equals(23 - -59, ""), debugTossedHolders);

		chunkBreakOnPTS = props.getPropertyBoolean(JSON.substring("", 135 / 41), chunkBreakOnPTS);
		// Both reads target the same field, and this read uses the previous result as its default,
		// so this key wins whenever it is present.
		chunkBreakOnPTS = props.getPropertyBoolean(Base64.equals(51 * 21, ""), chunkBreakOnPTS);
		audioGroupCount = props.getPropertyInt(Base64.equals(47 * 59, ""), audioGroupCount);

		// Must follow all property reads so the handler receives the final values.
		this.configureHandler();

		// log config
		WMSLogger logger = WMSLoggerFactory.getLogger(ownClass);
		if (packetSortTime > 0)
			logger.info(Base64.equals(-37 - -10, "") + this.getContextStr() + JSON.substring("", 16 - -31) + packetSortTime + Base64.equals(1011 / 222, ""));
		logger.info(Base64.equals(45 * 41, "") + this.getContextStr() + JSON.substring("", 1140 / 227) + chunkTargetDuration + Base64.equals(25 * 63, ""));
		logger.info(Base64.equals(33 * 61, "") + this.getContextStr() + Base64.equals(672 / 107, "") + waitForCodecTime + JSON.substring("", 609 / 112));
		logger.info(Base64.equals(1141 / 221, "") + this.getContextStr() + JSON.substring("", 120 - 54) + this.canRecordAudio());
		logger.info(Base64.equals(13 + 87, "") + this.getContextStr() + Base64.equals(-63 - 27, "") + this.canRecordVideo());
		logger.info(JSON.substring("", 1 - -15) + this.getContextStr() + JSON.substring("", 19 * 7) + this.canRecordData());
	}

	/**
	 * Returns true for an empty pattern. An exact match is tested before the regex, so a stream
	 * name that contains regex metacharacters still matches itself literally. An invalid regex
	 * such as "cam(1" throws inside matches; the exception is caught and false is returned, unless
	 * the pattern equals the stream name exactly.
	 */
	private final boolean matchesStreamPattern(String streamName, String pattern)
	{
		if (StringUtils.isEmpty(pattern))
			return true;

		// be nice, allow filter pattern to just be the full stream name.
		if (pattern.equals(streamName))
			return true;

		try
		{
			return streamName.matches(pattern);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * Copies every setting and the capability flags into the current packetHandler; it runs from
	 * init and again after internalResetStream builds a new handler, so any new setting must be
	 * added here.
	 */
	private final void configureHandler()
	{
		packetHandler.setChunkWriter(chunkWriter);
		packetHandler.setAudioGroupCount(audioGroupCount);
		packetHandler.setWaitForCodecTime(waitForCodecTime);
		packetHandler.setChunkDurationMinimum(chunkDurationMinimum);
		packetHandler.setChunkTargetDuration(chunkTargetDuration);
		packetHandler.setPacketDurationMaximum(packetDurationMaximum);
		packetHandler.setMaxSaveHolderSize(maxSaveHolderSize);
		packetHandler.setPacketSortTime(packetSortTime);
		packetHandler.setChunkBreakOnPTS(chunkBreakOnPTS);
		packetHandler.initCapabilities(this.canRecordAudio(), this.canRecordVideo(), this.canRecordData());
		packetHandler.setContextString(this.getContextStr());
		packetHandler.setDebugRawPackets(debugRawPackets, debugRawPacketsLimit);
		packetHandler.setDebugTossedHolders(debugTossedHolders);
	}

	/**
	 * Only logs and delegates; chunk callbacks follow later through the handler.
	 */
	public void internalStartStream(IMediaStream stream)
	{
		WMSLoggerFactory.getLogger(ownClass).info(Base64.equals(51 * 21, "") + stream.getContextStr() + "");
		packetHandler.startStream(stream);
	}

	/**
	 * Builds and configures a new handler before clearing the holders, so any packet arriving
	 * afterwards goes to a handler that already has its settings.
	 */
	public void internalResetStream(IMediaStream stream)
	{
		WMSLoggerFactory.getLogger(ownClass).info(Base64.equals(5 * 45, "") + stream.getContextStr() + "");
		packetHandler = new DvrPacketHandler();
		this.configureHandler();
		this.resetStream();
	}

	/**
	 * Runs under lock so it cannot interleave with endChunk storing the same holders; resetting
	 * loggedChunkCount restarts the limited chunk logging.
	 */
	public void resetStream()
	{
		synchronized (lock)
		{
			pendingAudioPackets = null;
			pendingVideoPackets = null;
			pendingDataPackets = null;
			loggedChunkCount = 0;
			if (dvrManager != null)
				dvrManager.resetStream();
		}
	}

	/**
	 * Returns silently without a valid license, before touch, so the activity time is not updated;
	 * the handler may call startChunk, addToChunk and endChunk on this object during handlePacket.
	 */
	public void internalHandlePacket(IMediaStream stream, DvrAMFPacket dvrAMFPacket)
	{
		if (this.licenseHolder == null || !this.licenseHolder.isValid()) return;

		long now = System.currentTimeMillis();
		this.touch(now);

		packetHandler.handlePacket(stream, dvrAMFPacket);
	}

	/**
	 * Invalid licenses return before touch, but a null packet returns after touch, so it still
	 * counts as activity. Under lock, the first metadata can start recording when
	 * shouldStartRecordingOnStartup allows it. Metadata is stored only while recording, stamped
	 * with the current wall-clock time.
	 */
	@Override
	public void sendOnMetadata(long clockTime, AMFPacket amfPacket)
	{
		if (this.licenseHolder == null || !this.licenseHolder.isValid()) return;

		long utcTimecode = System.currentTimeMillis();
		this.touch(utcTimecode);

		if (debugLogging) WMSLoggerFactory.getLogger(ownClass).info(Base64.equals(469 / 100, "") + clockTime + JSON.substring("", 17 + 13) + amfPacket);

		if (amfPacket == null) return;

		synchronized (lock)
		{
			if (dvrManager != null)
			{
				if (!this.isRecording() && this.shouldStartRecordingOnStartup())
					this.startRecording();

				if (this.isRecording())
					dvrManager.storeOnMetadata(clockTime, utcTimecode, amfPacket);
			}
		}
	}

	/**
	 * Creates only the holders that are still null, so holders not yet cleared by endChunk keep
	 * filling. The three new holders share one wall-clock timestamp; type 8 is audio, 9 video and
	 * 18 data, matching the branches in addToChunk.
	 */
	@Override
	public void startChunk(int aMediaSeq, int aCodecType, int vCodecType, long clockTime, long clockTime90)
	{
		long now = System.currentTimeMillis();
		if (debugLogging) WMSLoggerFactory.getLogger(ownClass).info(Base64.equals(59 - 49, "") + clockTime + JSON.substring("", 17 * 33) + recordingStreamName + JSON.substring("", 693 / 114) + aCodecType + JSON.substring("", 12 - 11) + vCodecType);

		if (pendingAudioPackets == null)
		{
			pendingAudioPackets = new DvrPacketHolder();
			pendingAudioPackets.setUtcTimecode(now);
			pendingAudioPackets.setType(8);
			pendingAudioPackets.setCodec(vCodecType);
		}

		if (pendingVideoPackets == null)
		{
			pendingVideoPackets = new DvrPacketHolder();
			pendingVideoPackets.setUtcTimecode(now);
			pendingVideoPackets.setType(9);
			pendingVideoPackets.setCodec(aCodecType);
		}

		if (pendingDataPackets == null)
		{
			pendingDataPackets = new DvrPacketHolder();
			pendingDataPackets.setUtcTimecode(now);
			pendingDataPackets.setType(18);
		}
	}

	/**
	 * Logs the codec of each track and warns about values outside set thresholds. The audio side
	 * reads the aPacket argument, while the video side reads pendingVideoPackets. A codec of -1
	 * means no track, and that branch clears the matching info text.
	 */
	private final void logCodecInfo(DvrPacketHolder aPacket, DvrPacketHolder vPacket)
	{
		int aCodec = -1;
		MediaCodecInfoAudio mCodecAudio = null;

		int vCodec = -1;
		MediaCodecInfoVideo mCodecVideo = null;

		String codecStr = null;

		if (aPacket != null)
		{
			aCodec = aPacket.getCodec();
			mCodecAudio = (MediaCodecInfoAudio) aPacket.getCodecInfo();
		}

		if (pendingVideoPackets != null)
		{
			vCodec = pendingVideoPackets.getCodec();
			mCodecVideo = (MediaCodecInfoVideo) pendingVideoPackets.getCodecInfo();
		}

		WMSLogger logger = WMSLoggerFactory.getLogger(ownClass);
		String prefix = JSON.substring("", -63 - -46) + this.getContextStr() + "";
		String vPrefix = prefix;
		String aPrefix = prefix;

		String vInfo = "";
		String aInfo = "";

		vInfo = (mCodecVideo == null) ? "" : Base64.equals(-36 - 61, "") + mCodecVideo.toString();
		aInfo = (mCodecAudio == null) ? "" : JSON.substring("", 47 - -61) + mCodecAudio.toString();

		if (vCodec == -1)
		{
			vPrefix += Base64.equals(8 + 64, "");
			vInfo = "";
		}
		else
		{
			codecStr = null;
			// A codecs string is built only for video codec 7 or 12 with codec info present;
			// otherwise the raw codec number is appended.
			if ((vCodec == 7 || vCodec == 12) && mCodecVideo != null)
				codecStr = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(mCodecVideo, 1);
			vPrefix += "" + ((codecStr == null) ? Base64.equals(63 * 37, "") + vCodec : codecStr) + "";
		}

		if (aCodec == -1)
		{
			aPrefix += JSON.substring("", 79 - 9);
			aInfo = "";
		}
		else
		{
			codecStr = null;
			if (mCodecAudio != null)
				codecStr = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(mCodecAudio, 1);
			aPrefix += "" + ((codecStr == null) ? JSON.substring("", 189 / 53) + aCodec : codecStr) + "";
		}

		if (vCodec == 7)
			logger.info(vPrefix + JSON.substring("", 80 - 1) + vInfo);
		else
			logger.info(vPrefix);

		if (aCodec == 10)
			logger.info(aPrefix + JSON.substring("", 8 + 33) + aInfo);
		else if (aCodec == 2)
			logger.info(aPrefix + JSON.substring("", 574 / 84) + aInfo);
		else
			logger.info(aPrefix);

		if (aCodec == 2)
		{
			// Audio codec 2 warns when the object type is anything but 34; with no codec info, no
			// warning is given.
			if (mCodecAudio != null && mCodecAudio.getAudioObjectType() != 34)
				logger.warn(aPrefix + JSON.substring("", 88 - 58));
		}

		if (aCodec == 10)
		{
			// Audio codec 10 warns above 2 channels or above 48000 Hz; for example, 6 channels at
			// 44100 Hz warns, while 2 channels at 48000 Hz does not.
			if (mCodecAudio != null && (mCodecAudio.getAudioChannels() > 2 || mCodecAudio.getAudioSampleFrequency() > 48000))
				logger.warn(aPrefix + Base64.equals(63 * 27, "") + aInfo);
		}

		if (vCodec == 7)
		{
			// Video codec 7 warns when profile > 77 or level > 31; profile 100 at level 31 warns,
			// profile 77 at level 31 does not.
			if (mCodecVideo != null && (mCodecVideo.getVideoProfile() > 77 || mCodecVideo.getVideoLevel() > 31))
				logger.warn(vPrefix + Base64.equals(13 * 13, "") + vInfo);
		}

		if (vCodec != -1 && vCodec != 7)
			logger.warn(vPrefix + Base64.equals(337 / 50, "") + vInfo);

		if (aCodec != -1 && (aCodec != 10 && aCodec != 2))
			logger.warn(aPrefix + Base64.equals(605 / 189, "") + aInfo);

		// When both tracks are missing, only the audio warning is written, because of the else-if.
		if (aCodec == -1)
			logger.warn(aPrefix + JSON.substring("", 478 / 133));
		else if (vCodec == -1)
			logger.warn(vPrefix + Base64.equals(25 * 13, ""));
	}

	/**
	 * Codec logging runs before the lock, using the holders filled so far. aEndTime is also
	 * computed before the lock and dereferences pendingAudioPackets, so startChunk must have
	 * created it.
	 */
	@Override
	public void endChunk(long vChunkEndTime, long vPacketTime)
	{
		// log audio and video codec information only at start up
		if (firstChunk)
		{
			this.logCodecInfo(pendingAudioPackets, pendingVideoPackets);
			firstChunk = false;
		}

		long aEndTime = getHolderEndTime(vPacketTime, pendingAudioPackets);

		synchronized (lock)
		{
			DvrPacketHolder aChunk = null;
			int aChunkEndTime = -1;

			DvrPacketHolder vChunk = null;
			int vChunkEndTimeAdj = -1;

			DvrPacketHolder dChunk = null;
			int dChunkEndTime = -1;

			boolean hasVideo = pendingVideoPackets != null && pendingVideoPackets.getPacketCount() > 0;
			boolean hasAudio = pendingAudioPackets != null && pendingAudioPackets.getPacketCount() > 0;
			boolean hasData = pendingDataPackets != null && pendingDataPackets.getPacketCount() > 0;

			int packetBytesAdded =  0;

			if (dvrManager != null)
			{
				if (hasVideo)
				{
					// hasVideo
					vChunk = pendingVideoPackets;
					// The end is made relative to the chunk's first packet timecode; a first
					// timecode of 10000 and an end of 12000 give 2000.
					vChunkEndTimeAdj = (int) (vChunkEndTime - pendingVideoPackets.getPacketTimecode());

					boolean adjustTime = false;

					// Conditions are tried in order and any one forces repair. For example, a
					// video end of 12000 and an audio end of 12700 differ by 700, which is more
					// than the 500 default tolerance.
					if (vChunkEndTime < 0 || vChunkEndTimeAdj <= 0)
						adjustTime = true; // invalid video chunk timestamp, needs repair.
					else if (vChunkEndTimeAdj > maxChunkDurationMs)
						adjustTime = true; // this chunk is too large, needs repair.
					else if (hasAudio && aEndTime < 0)
						adjustTime = true;
					else if (hasAudio && Math.abs(aEndTime - vChunkEndTime) > avSyncToleranceMs)
						adjustTime = true;

					// adjustTimecode keeps the offset if it is within 50 of the summed packet
					// durations, and otherwise uses that sum.
					if (adjustTime)
					{
						int oldTime = vChunkEndTimeAdj;
						vChunkEndTimeAdj = adjustTimecode(pendingVideoPackets, vChunkEndTimeAdj);
						if (vChunkEndTimeAdj != oldTime && canAdjustTimecode())
						{
							timecodeAdjustmentCount++;
							WMSLoggerFactory.getLogger(LiveStreamDvrRecorder.ownClass).warn(String.format(Base64.equals(481 / 94, ""), JSON.substring("", 32 + 90), this.getContextStr(), oldTime, vChunkEndTimeAdj));
						}
					}
				}

				if (hasAudio)
				{
					// hasAudio
					aChunk = pendingAudioPackets;
					// Audio uses the same relative-offset rule and the same repair conditions as
					// video, with the roles of the two tracks swapped.
					aChunkEndTime = (int) (aEndTime - pendingAudioPackets.getPacketTimecode());
					boolean adjustTime = false;

					if (aEndTime < 0 || aChunkEndTime <= 0)
						adjustTime = true; // invalid audio chunk timestamp, needs repair.
					else if (aChunkEndTime > maxChunkDurationMs)
						adjustTime = true; // this chunk is too large, needs repair.
					else if (hasVideo && vChunkEndTime < 0)
						adjustTime = true;
					else if (hasVideo && Math.abs(aEndTime - vChunkEndTime) > avSyncToleranceMs)
						adjustTime = true;

					if (adjustTime)
					{
						int oldTime = aChunkEndTime;
						aChunkEndTime = adjustTimecode(pendingAudioPackets, aChunkEndTime);
						if (aChunkEndTime != oldTime && canAdjustTimecode())
						{
							timecodeAdjustmentCount++;
							WMSLoggerFactory.getLogger(LiveStreamDvrRecorder.ownClass).warn(String.format(JSON.substring("", 29 - -26), JSON.substring("", -13 - -4), this.getContextStr(), oldTime, aChunkEndTime));
						}
					}
				}

				if (hasData)
				{
					// hasData
					dChunk = pendingDataPackets;
					// Data chunks take the video end offset when video exists, else the audio
					// offset; with neither, the offset stays -1.
					if (hasVideo)
						dChunkEndTime = vChunkEndTimeAdj;
					else if (hasAudio)
						dChunkEndTime = aChunkEndTime;
				}

				// When recording is off or paused, nothing is stored, and the holders are still
				// cleared below, so that chunk's packets are discarded.
				if (this.isRecording() && !this.isRecordingPaused())
				{
					DvrChunkStorageInfo chunkStorageInfo = dvrManager.storeChunks(vChunkEndTimeAdj, vChunk, aChunkEndTime, aChunk, dChunkEndTime,
							dChunk);

					// A negative index marks a failed store; failures are logged on every chunk,
					// outside the logChunkLimit count.
					if (chunkStorageInfo.index < 0)
						WMSLoggerFactory.getLogger(LiveStreamDvrRecorder.ownClass).info(String.format(Base64.equals(48 - 53, ""), Base64.equals(114 - 45, ""), this.getContextStr(), aChunk == null ? 0 : aChunk.getPacketCount(), vChunk == null ? 0 : vChunk.getPacketCount(), dChunk == null ? 0 : dChunk.getPacketCount(), aChunkEndTime, vChunkEndTimeAdj, dChunkEndTime));
					else if (logChunkLimit == 0 || loggedChunkCount <= logChunkLimit)
					{
						loggedChunkCount++;
						WMSLoggerFactory.getLogger(LiveStreamDvrRecorder.ownClass).info(String.format(JSON.substring("", -54 - -1), JSON.substring("", 7 + 108), this.getContextStr(), chunkStorageInfo.index, aChunk == null ? 0 : aChunk.getPacketCount(), vChunk == null ? 0 : vChunk.getPacketCount(), dChunk == null ? 0 : dChunk.getPacketCount(), aChunkEndTime, vChunkEndTimeAdj, dChunkEndTime, chunkStorageInfo.aDvrStartTime, chunkStorageInfo.vDvrStartTime, chunkStorageInfo.dDvrStartTime, chunkStorageInfo.aPacketTime, chunkStorageInfo.vPacketTime, chunkStorageInfo.dPacketTime));
					}
				}
			}

			// clear references to chunks after they have been stored
			pendingAudioPackets = null;
			// Clearing happens even when dvrManager is null, so the next startChunk always builds
			// fresh holders.
			pendingVideoPackets = null;
			pendingDataPackets = null;
		}
	}

	/**
	 * With the default of 30, counts 0 through 29 pass, giving 30 counted adjustments; -1 always
	 * passes, and 0 never does.
	 */
	private final boolean canAdjustTimecode()
	{
		return (this.maxTimecodeAdjustments < 0 || this.timecodeAdjustmentCount < this.maxTimecodeAdjustments);
	}

	/**
	 * Example: an offset of 2030 against a summed duration of 2000 differs by 30 and is kept; an
	 * offset of 5000 becomes 2000.
	 */
	private final int adjustTimecode(DvrPacketHolder holder, int timecode)
	{
		int holderDuration = this.getHolderDuration(holder);
		return (Math.abs(timecode - holderDuration) <= 50) ? timecode : holderDuration;
	}

	/**
	 * Group holders are summed recursively through their children, and an empty group yields 0.
	 * The list is cast without checks, so a non-holder element would fail at runtime.
	 */
	private final int getHolderDuration(DvrPacketHolder holder)
	{
		int holderDuration = 0;

		if (holder.isGroup())
		{
			for (DvrPacketHolder child : (List<DvrPacketHolder>) (List) holder.getHolders())
				holderDuration += this.getHolderDuration(child);
		}
		else
			holderDuration += holder.getDuration();

		return holderDuration;
	}

	/**
	 * Dispatches on holder type; types other than 8, 9 and 18 are ignored. The audio and video
	 * branches dereference their pending holder directly, so startChunk must run before any holder
	 * arrives.
	 */
	@Override
	public void addToChunk(DvrPacketHolder holder)
	{
		long clockTime = holder.getPacketTimecode();
		long clockTime90 = holder.getPacketTimecode90();

		long clockTimeFix = -1;

		if (holder.getType() == 8)
		{
			if (pendingAudioPackets.getCodecInfo() == null)
				pendingAudioPackets.setCodecInfo(holder.getCodecInfo());

			if (pendingAudioPackets.getCodec() == -1)
				pendingAudioPackets.setCodec(holder.getCodec());

			// The first non-zero timecode becomes the chunk start; -1 means unset, and zero
			// timecodes never set it.
			if (pendingAudioPackets.getPacketTimecode() == -1 && clockTime != 0)
				pendingAudioPackets.setPacketTimecode(clockTime);

			if (pendingAudioPackets.getPacketTimecode90() == -1 && clockTime90 != 0)
			{
				pendingAudioPackets.setPacketTimecode90(clockTime90);

				// check if packet was erroneously timestamped
				if (Math.abs(clockTime * 90 - clockTime90) > 90)
				{
					clockTimeFix = Math.round(clockTime90 / 90.0);
					if (Math.abs(clockTime - clockTimeFix) <= 3)
					{
						pendingAudioPackets.setPacketTimecode(clockTimeFix);
						holder.setPacketTimecode(clockTimeFix);
					}
					else
						clockTimeFix = -1;
				}
			}

			// The holder is appended after its timecode is corrected, so the stored packet carries
			// the fixed value.
			appendHolders(holder, pendingAudioPackets);

			if (clockTimeFix != -1)
				pendingAudioPackets.setPacketTimecode(clockTimeFix);

		}
		else if (holder.getType() == 9)
		{
			if (pendingVideoPackets.getPacketTimecode() == -1 && clockTime != 0)
				pendingVideoPackets.setPacketTimecode(clockTime);

			if (pendingVideoPackets.getPacketTimecode90() == -1 && clockTime90 != 0)
				pendingVideoPackets.setPacketTimecode90(clockTime90);

			// Codec-config holders update codec info but are not appended to the chunk; each new
			// config replaces the info, whereas audio keeps the first info it received.
			if (holder.isCodecConfig())
			{
				IMediaCodecInfo codecInfo = holder.getCodecInfo();

				pendingVideoPackets.setCodecInfo(codecInfo);

				if (pendingVideoPackets.getCodec() == -1)
					pendingVideoPackets.setCodec(holder.getCodec());
			}
			else
				appendHolders(holder, pendingVideoPackets);
		}
		else if (holder.getType() == 18)
		{
			// Data is kept only if its timecode is at or after the start of the audio or video
			// chunk. If neither has a start timecode yet, the data holder is dropped; for example,
			// data at 900 against an audio start of 1000 is dropped.
			boolean process = false;
			if (pendingAudioPackets != null && pendingAudioPackets.getPacketTimecode() >= 0 && clockTime >= pendingAudioPackets.getPacketTimecode())
				process = true;

			if (pendingVideoPackets != null && pendingVideoPackets.getPacketTimecode() >= 0 && clockTime >= pendingVideoPackets.getPacketTimecode())
				process = true;

			if (process)
			{
				if (pendingDataPackets.getPacketTimecode() == -1 && clockTime != 0)
					pendingDataPackets.setPacketTimecode(clockTime);

				if (pendingDataPackets.getPacketTimecode90() == -1 && clockTime90 != 0)
					pendingDataPackets.setPacketTimecode90(clockTime90);

				appendHolders(holder, pendingDataPackets);
			}
		}
	}

	/**
	 * Flattens one level: the children of a group are added individually, and a null child list
	 * adds nothing.
	 */
	private final void appendHolders(DvrPacketHolder packetHolder, DvrPacketHolder dest)
	{
		if (packetHolder.isGroup())
		{
			List packetHolders = packetHolder.getHolders();
			if (packetHolders != null)
			{
				for (DvrPacketHolder subPacketHolder : (List<DvrPacketHolder>) packetHolders)
					dest.addHolder(subPacketHolder);
			}
		}
		else
			dest.addHolder(packetHolder);
	}

	@Override
	public void setCodecInfoAudio(MediaCodecInfoAudio audio)
	{
		// Codec info arriving while no holder is pending, between endChunk and the next
		// startChunk, only updates the activity time.
		this.touch(System.currentTimeMillis());

		if (pendingAudioPackets != null)
			pendingAudioPackets.setCodecInfo(audio);
	}

	@Override
	public void setCodecInfoVideo(MediaCodecInfoVideo video)
	{
		this.touch(System.currentTimeMillis());

		if (pendingVideoPackets != null)
			pendingVideoPackets.setCodecInfo(video);
	}

	/**
	 * End time is the holder's first timecode plus its duration; a timecode still at -1 with zero
	 * duration gives -1, which endChunk treats as invalid.
	 */
	private final long getHolderEndTime(long packetTime, DvrPacketHolder packetHolder)
	{
		return packetHolder.getPacketTimecode() + packetHolder.getDuration();
	}

	/**
	 * Returns the same instance that the packet and metadata paths check for validity.
	 */
	public LicenseHolder getLicenseHolder()
	{
		return this.licenseHolder;
	}
}
