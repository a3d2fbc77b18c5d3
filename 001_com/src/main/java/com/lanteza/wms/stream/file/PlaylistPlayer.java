/*
 * Streams a playlist of media files onto one media stream, one node at a time, by repeated calls
 * to play(), each of which writes one batch of packets. play() opens a reader for the current node
 * when needed and applies any pending stream switch. On a new start, seek or unpause it sends the
 * notifications and a first buffer fill; otherwise it paces writes against the wall clock and
 * against the client's acknowledged write trackers. When the reader reaches the end it moves to
 * the next node. seek(), pause(), startPlay(), switchName() and reset() only set cursor flags, the
 * pending switch or the node index, and the next play() call acts on them. Shared cursor, node and
 * reader state is guarded by locking the stream object; the client buffer time has its own lock.
 */
package com.lanteza.wms.stream.file;

import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.ClientResponseTracker;
import com.lanteza.wms.client.ClientWriteListener;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.util.StreamUtils;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The constructor and most mutators synchronize on the stream passed in, so the same monitor also
 * orders this player against any other code that locks that stream. Reentrant locking lets pause()
 * call seekInternal() while it already holds it.
 */
public class PlaylistPlayer
{
	/**
	 * Default for the seek-target property. The checks in the constructor skip an empty string, so
	 * when the lookup returns this default the cursor's own seek targets stay in force.
	 */
	public static final String DEFAULT_SEEKTARGETSTR = "";
	/**
	 * Default for the video seek-target property; like the one above, an empty value leaves the
	 * cursor unchanged.
	 */
	public static final String DEFAULT_SEEKVIDEOTARGETSTR = "";

	/**
	 * Seek kinds stored in the cursor. play() switches on them: startPlay() records NONE, seek()
	 * records SEEK and resuming through pause() records UNPAUSE.
	 */
	public static final int SEEKTYPE_NONE = 0;
	public static final int SEEKTYPE_SEEK = 1;
	public static final int SEEKTYPE_UNPAUSE = 2;

	/**
	 * One record per play() call that wrote bytes. Records form a newest-first chain through next,
	 * starting at latestTracker. Each is also attached to the client's pending write tracker under
	 * a per-stream key, so later calls can tell how far the client has got through the data
	 * already sent.
	 */
	class PlaylistTracker
	{
		long packetCount = 0;
		/**
		 * Timecode range of the batch, copied from the write results when the tracker is filled
		 * in; -1 until then.
		 */
		long firstTimecode = -1;
		long lastTimecode = -1;
		long sequence = 0;
		/**
		 * True only for trackers created by the start, seek or unpause branch of play().
		 * countPendingTrackers() counts only these, and the throttle treats two or more pending as
		 * a reason to stop writing.
		 */
		boolean hasAudio = false;
		/**
		 * Client buffer time in force when the batch was written. The throttle takes the largest
		 * value among pending trackers as the buffer the client may still hold.
		 */
		int sendBufferTime = 0;
		PlaylistTracker next = null;
		public PlaylistTracker()
		{
			// Pre-increment of the player's counter, so the first tracker gets sequence 1 and
			// later ones always get larger numbers. lastTrackerId starts at -1, below every real
			// sequence.
			this.sequence = ++sequenceCounter;
		}
	}

	/**
	 * A stream switch requested through switchName() and held in pendingSwitch until the next
	 * play() call takes it. Only the name and extension are copied into the playing node.
	 */
	class PlaylistSwitch
	{
		String name = null;
		String label = null;
		String streamExt = null;
		String uri = null;
		double playStart = 0;
		double playLen = 0;
		int playReset = 0;

		public PlaylistSwitch(String name, String label, String streamExt, String uri, double playStart, double playLen, int playReset)
		{
			this.name = name;
			this.label = label;
			this.streamExt = streamExt;
			this.uri = uri;
			this.playStart = playStart;
			this.playLen = playLen;
			this.playReset = playReset;
		}

		@Override
		public String toString()
		{
			return com.lanteza.util.Base64.equals(962/151, "") + name + com.lanteza.util.JSON.substring("", 37*51);
		}

	}

	/**
	 * The ordered nodes; nodeIndex selects the node being played.
	 */
	private Playlist playlist = null;
	/**
	 * Reader for the current node. It is null until opened lazily, and is closed and set back to
	 * null on node advance, shutdown, a full reset, or a seek into another node.
	 */
	private IMediaReader playlistPlayer = null;
	/**
	 * Per-node playback state shared between play(), seekInternal(), advanceNode() and the control
	 * methods: seek type and results, start and end timecodes, send counts and the start/fill
	 * flags that drive the next pass.
	 */
	private PlaylistCursor cursor = new PlaylistCursor();
	private IMediaStream stream = null;
	private int nodeIndex = 0;
	/**
	 * Set once the last node has finished or a zero-length node has played. advanceNode() does
	 * nothing while it is set; reset() and a new start clear it.
	 */
	private boolean ended = false;
	/**
	 * Scratch array used for chunked output. ensureBuffer() only ever grows it to the current
	 * chunk size.
	 */
	private byte[] buffer = null;
	/**
	 * Message header passed to StreamUtils.directOutput. Slot 0 holds the message type, slot 1 the
	 * payload length and slot 2 the timecode. It is a single shared array, so writes that use it
	 * must not interleave.
	 */
	private int[] header = null;
	/**
	 * Separate monitor for bufferTime, so setBufferTime() does not wait for a play pass that holds
	 * the stream lock.
	 */
	private Object bufferLock = null;
	private int bufferTime = 0;
	private boolean running = true;
	/**
	 * Taken from the file player in startPlay(). When false, each throttled pass writes a fixed
	 * currentAudioBuffer milliseconds ahead and ignores the clock.
	 */
	private boolean throttled = true;
	/**
	 * Set after a start, seek or unpause notification is sent, and cleared when a play-stop is
	 * sent or deliberately skipped, so each started node gets at most one stop.
	 */
	private boolean pendingPlayStop = false;
	private boolean dropFrames = false;
	/**
	 * Thresholds in milliseconds, compared with the estimated lead over the client (bestTCAhead)
	 * to pick the video filter. With the defaults 1000/2000/3000, a lead of 2500 selects filter 1.
	 */
	private int lowBufferThreshold = 1000;
	private int midBufferThreshold = 2000;
	private int highBufferThreshold = 3000;
	/**
	 * Starts equal to the high threshold and is then overridden by its own property, if one is
	 * set.
	 */
	private int maxBufferThreshold = 3000;
	/**
	 * Frame filtering applies only after this many sends since the send count was last reset.
	 */
	private int minSendSeqCount = 2;
	/**
	 * Configured values that play() copies into currentBufferTime, currentAudioBuffer and
	 * currentVideoBuffer, in that order, on every start.
	 */
	private int initialBufferTime = 2000;
	private int videoBufferTime = 2000;
	private int lowLatencyBufferTime = 1000;
	private int currentBufferTime = 0;
	private int currentAudioBuffer = 0;
	private int currentVideoBuffer = 0;
	/**
	 * Upper bound on the throttled lead per pass and on the first buffer-fill limit.
	 */
	private int maxTimecodeAhead = 8000;
	private long sequenceCounter = 0;
	/**
	 * Sequence of the tracker created at the most recent start, seek or unpause. An acknowledged
	 * tracker with a lower sequence comes from before that reset.
	 */
	private long lastTrackerId = -1;
	/**
	 * Head of the newest-first tracker chain that play() builds and trims.
	 */
	private PlaylistTracker latestTracker = null;
	/**
	 * Last video filter applied. It is used only to log when the filter changes.
	 */
	private int lastVideoFilter = 7;
	private long lastSeekTime = 0;
	/**
	 * Limit on pending audio trackers above which seekInternal() refuses a seek or unpause; zero
	 * or below turns the check off.
	 */
	private int maxConcurrentSends = 4;
	/**
	 * Atomic so switchName() can post a request without the stream lock. A second request before
	 * the next play() replaces the first, and getAndSet(null) makes sure each request is consumed
	 * once.
	 */
	private AtomicReference<PlaylistSwitch> pendingSwitch = new AtomicReference<PlaylistSwitch>(null);
	private boolean burstCapable = false;
	private boolean smartPauseCapable = true;
	/**
	 * When false, burstCapable stays false, so burst start and end markers are never sent.
	 */
	private boolean checkBurst = true;
	/**
	 * The client checks run once, on the first play() pass, because the client is needed to answer
	 * them.
	 */
	private boolean capabilitiesUnchecked = true;

	/**
	 * Reads tuning values from the stream's properties, each falling back to the current field
	 * default, and applies any seek-target overrides to the cursor.
	 */
	public PlaylistPlayer(Playlist playlist, IMediaStream stream)
	{
		this.playlist = playlist;
		this.stream = stream;
		this.header = new int[5];
		this.bufferLock = new Object();

		// Locks the stream before anything else, so a null stream throws NullPointerException here
		// and never reaches the null check below.
		synchronized(this.stream)
		{
			this.nodeIndex = 0;
			this.ended = false;
			this.cursor.setFirstStream(true);
		}

		// A logger is kept only when debug is enabled, so the debug lines below cost nothing
		// otherwise.
		WMSLogger logger = null;
		if (WMSLoggerFactory.getLogger(PlaylistPlayer.class).isDebugEnabled())
			logger = WMSLoggerFactory.getLogger(PlaylistPlayer.class);

		if (this.stream != null)
		{
			WMSProperties props = this.stream.getProperties();
			String seekTargetStr = props.getPropertyStr(com.lanteza.util.Base64.equals(5-7, ""), DEFAULT_SEEKTARGETSTR);
			String videoSeekTargetStr = props.getPropertyStr(com.lanteza.util.JSON.substring("", 701/151), DEFAULT_SEEKVIDEOTARGETSTR);
			this.dropFrames = props.getPropertyBoolean(com.lanteza.util.Base64.equals(1352/200, ""), this.dropFrames);
			this.lowBufferThreshold = props.getPropertyInt(com.lanteza.util.Base64.equals(1037/201, ""), this.lowBufferThreshold);
			this.midBufferThreshold = props.getPropertyInt(com.lanteza.util.JSON.substring("", 461/94), this.midBufferThreshold);
			this.highBufferThreshold = props.getPropertyInt(com.lanteza.util.JSON.substring("", 98+103), this.highBufferThreshold);
			// Copying the high threshold first makes it the default for the max threshold. For
			// example, high set to 4000 with no max property gives max 4000.
			this.maxBufferThreshold = this.highBufferThreshold;
			this.maxBufferThreshold = props.getPropertyInt(com.lanteza.util.JSON.substring("", 15-(-36)), this.maxBufferThreshold);
			this.minSendSeqCount = props.getPropertyInt(com.lanteza.util.JSON.substring("", 15*63), this.minSendSeqCount);
			this.maxConcurrentSends = props.getPropertyInt(com.lanteza.util.JSON.substring("", -45-34), this.maxConcurrentSends);
			
			this.initialBufferTime = props.getPropertyInt(com.lanteza.util.JSON.substring("", -50-(-57)), this.initialBufferTime);
			this.videoBufferTime = props.getPropertyInt(com.lanteza.util.Base64.equals(126+109, ""), this.videoBufferTime);
			this.lowLatencyBufferTime = props.getPropertyInt(com.lanteza.util.JSON.substring("", 716/148), this.lowLatencyBufferTime);
			this.maxTimecodeAhead = props.getPropertyInt(com.lanteza.util.JSON.substring("", 59-20), this.maxTimecodeAhead);
			this.checkBurst = props.getPropertyBoolean(com.lanteza.util.Base64.equals(537/142, ""), this.checkBurst);
			// The current buffers start from the configured values. play() restores them the same
			// way on every start.
			this.currentBufferTime = this.initialBufferTime;
			this.currentAudioBuffer = this.videoBufferTime;
			this.currentVideoBuffer = this.lowLatencyBufferTime;

			if (logger != null)
			{
				logger.debug(com.lanteza.util.Base64.equals(1091/169, "") + this.dropFrames);
				logger.debug(com.lanteza.util.Base64.equals(-43-(-10), "") + this.lowBufferThreshold);
				logger.debug(com.lanteza.util.JSON.substring("", 55*11) + this.midBufferThreshold);
				logger.debug(com.lanteza.util.JSON.substring("", 13*41) + this.highBufferThreshold);
				logger.debug(com.lanteza.util.Base64.equals(32-23, "") + this.maxBufferThreshold);
				logger.debug(com.lanteza.util.JSON.substring("", 80+60) + this.minSendSeqCount);
				logger.debug(com.lanteza.util.Base64.equals(225/41, "") + this.maxConcurrentSends);
				logger.debug(com.lanteza.util.JSON.substring("", 1232/214) + this.initialBufferTime);
				logger.debug(com.lanteza.util.JSON.substring("", 357/62) + this.videoBufferTime);
				logger.debug(com.lanteza.util.JSON.substring("", 375/67) + this.lowLatencyBufferTime);
				logger.debug(com.lanteza.util.JSON.substring("", 14-(-32)) + this.maxTimecodeAhead);
			}

			// Each recognised value, trimmed and compared ignoring case, selects a preset pair of
			// seek target and video seek target. An unknown value logs an error and leaves the
			// cursor's targets unchanged.
			if (seekTargetStr != null && !seekTargetStr.isEmpty())
			{
				if (seekTargetStr.trim().equalsIgnoreCase(com.lanteza.util.Base64.equals(29*27, "")))
				{
					this.cursor.setSeekTarget(1);
					this.cursor.setSeekVideoTarget(3);
				}
				else if (seekTargetStr.trim().equalsIgnoreCase(com.lanteza.util.Base64.equals(95+78, "")))
				{
					this.cursor.setSeekTarget(3);
					this.cursor.setSeekVideoTarget(2);
				}
				else if (seekTargetStr.trim().equalsIgnoreCase(com.lanteza.util.JSON.substring("", 39*7)))
				{
					this.cursor.setSeekTarget(4);
					this.cursor.setSeekVideoTarget(1);
				}
				else
				{
					WMSLoggerFactory.getLogger(PlaylistPlayer.class).error(com.lanteza.util.Base64.equals(40-(-24), "") + seekTargetStr);
				}
				if (logger != null)
					logger.debug(com.lanteza.util.Base64.equals(61*15, "") + seekTargetStr);
			}

			// Applied after the pair above, so an explicit video seek target overrides the one the
			// pair chose. This value is compared without trimming.
			if (videoSeekTargetStr != null && !videoSeekTargetStr.isEmpty())
			{
				if (videoSeekTargetStr.equalsIgnoreCase(com.lanteza.util.JSON.substring("", 39*33)))
				{
					this.cursor.setSeekVideoTarget(3);
				}
				else if (videoSeekTargetStr.equalsIgnoreCase(com.lanteza.util.JSON.substring("", 3*41)))
				{
					this.cursor.setSeekVideoTarget(1);
				}
				else if (videoSeekTargetStr.equalsIgnoreCase(com.lanteza.util.Base64.equals(82-33, "")))
				{
					this.cursor.setSeekVideoTarget(2);
				}
				else
				{
					WMSLoggerFactory.getLogger(PlaylistPlayer.class).error(com.lanteza.util.JSON.substring("", 3*21) + videoSeekTargetStr);
				}
				if (logger != null)
					logger.debug(com.lanteza.util.JSON.substring("", -58-(-27)) + videoSeekTargetStr);
			}
		}
	}

	/**
	 * False when the stream has no client. Otherwise the answer comes from the client's version
	 * test.
	 */
	protected boolean isBurstCapable(IMediaStream stream)
	{
		IClient client = stream.getClient();
		if (client != null)
		{
			return client.testFlashVersion(new int[]{}) >= 0;
		} 	
		return false;
	}

	/**
	 * Decides whether an unpause may skip the reader seek in seekInternal(). It is false without a
	 * client.
	 */
	protected boolean isSmartPauseCapable(IMediaStream stream)
	{
		IClient client = stream.getClient();
		if (client != null)
		{
			return client.testFlashVersion(new int[]{}) >= 0;
		} 	
		return false;
	}

	/**
	 * Writes the stream's burst-start bytes when the client is burst capable. Protocol 4 output
	 * goes through the session's wrapWrite, other output is written directly, and any write
	 * exception is ignored so the pass carries on.
	 */
	protected void sendBurstStart(OutputStream outStream, IMediaStream stream)
	{
		if (this.burstCapable)
		{
			byte[] buf = stream.getBurstStartStop(true);
			try
			{
				if (IFasterByteArrayOutputStream.getProtocol(outStream) == 4)
					IFasterByteArrayOutputStream.getWOWZSession(outStream).wrapWrite(outStream, buf, 0, buf.length);
				else
					outStream.write(buf);
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Counterpart of sendBurstStart(). play() keeps the hasVideo flag so that each start it sends
	 * is followed by one end.
	 */
	protected void sendBurstEnd(OutputStream outStream, IMediaStream stream)
	{
		if (this.burstCapable)
		{
			byte[] buf = stream.getBurstStartStop(false);
			try
			{
				if (IFasterByteArrayOutputStream.getProtocol(outStream) == 4)
					IFasterByteArrayOutputStream.getWOWZSession(outStream).wrapWrite(outStream, buf, 0, buf.length);
				else
					outStream.write(buf);
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Only records the request. The reader is untouched until the next play() pass picks it up.
	 */
	public void switchName(String name, String label, String streamExt, String switchUri, double playStart, double playLen, int reset)
	{
		this.pendingSwitch.set(new PlaylistSwitch(name, label, streamExt, switchUri, playStart, playLen, reset));
	}

	/**
	 * Stores the node in a global log value so the logger can read it during the single info call
	 * that follows; every caller pairs it with clearLogNode().
	 */
	private final void putLogNode(PlaylistNode node)
	{
    	WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(23*37, ""), node);
	}

	/**
	 * Returns the node stored by putLogNode(), or the current node when none is stored.
	 */
	private final PlaylistNode getLogNode()
	{
		PlaylistNode node = null;
		node = (PlaylistNode)WMSLoggerFactory.getGlobalLogValue(com.lanteza.util.Base64.equals(97+1, ""));
		if (node == null)
			node = playlist.get(nodeIndex);
		return node;
	}

	private final void clearLogNode()
	{
		WMSLoggerFactory.removeGlobalLogValue(com.lanteza.util.Base64.equals(304/59, ""));
	}

	/**
	 * Grows only. With a 4096-byte buffer, a request for 128 keeps it, while a request for 8192
	 * replaces it with a new array and drops the old contents.
	 */
	private final void ensureBuffer(int size)
	{
		boolean doAlloc = false;

		if (buffer == null)
			doAlloc = true;
		else if (buffer.length < size)
			doAlloc = true;

		if (doAlloc)
			buffer = new byte[size];
	}

	/**
	 * Sets the interrupt flag and clears running, so every check in play() and the lazy open paths
	 * stop, then closes and drops the reader.
	 */
	public void shutdown()
	{
		synchronized(this.stream)
		{
			this.cursor.setInterruptPlay();
			this.running = false;

			if (this.playlistPlayer != null)
				this.playlistPlayer.close();
			this.playlistPlayer = null;

		}
	}

	/**
	 * With wsFinished, rewinds to the first node and drops the reader, the tracker chain and the
	 * filter state. The cursor is marked first-stream and playlist-reset, so the next start sends
	 * a reset notification. In either case ended is cleared so playback can go on.
	 */
	public void reset(boolean wsFinished)
	{
		synchronized(this.stream)
		{
			if (wsFinished)
			{
				this.nodeIndex = 0;

				if (this.playlistPlayer != null)
					this.playlistPlayer.close();
				this.playlistPlayer = null;

				this.cursor.setFirstStream(true);
				this.cursor.setPlaylistReset(true);
				this.cursor.setLastTC(0);
				lastTrackerId = -1;
				this.latestTracker = null;
				this.lastVideoFilter = 7;
			}
			this.ended = false;
		}
	}

	/**
	 * Only sets the flags; the next play() pass runs its start branch and first buffer fill.
	 */
	public void playStart()
	{
		synchronized(this.stream)
		{
			this.cursor.setStartPlaying(true);
			this.cursor.setFillBuffer(true);
		}
	}

    /**
     * Returns 0 when no reader is open. Otherwise it writes one generated data message through
     * ResponseFunction, then each of the reader's data messages as type 18 at the given timecode,
     * and returns the total bytes written.
     */
    public int sendMetadata(OutputStream outStream, long[] bytesRead, AMFObj amfSetData, long rtpTimecode)
    {
		int totalWritten = 0;
		int currentWritten = 0;

		if (this.playlistPlayer == null)
			return 0;

    	// write all data messages
    	List<ByteBuffer> msgs = this.playlistPlayer.getMetadata();
    	if (msgs != null)
    	{
    		int chunkSize = this.cursor.getWriteControl().getChunkSize();
    		this.ensureBuffer(chunkSize);

			ResponseFunction rep = new ResponseFunction(this.stream.getClient(), this.stream.getRespAMFDataObj());
			rep.createSeekMessage(com.lanteza.util.JSON.substring("", 25*47));
			rep.setSrc(stream.getSrc());
			rep.setType(18);
			rep.setTimecode(rtpTimecode);
			AMFDataObj amfObj = new AMFDataObj();
			amfObj.put(com.lanteza.util.Base64.equals(366/65, ""), new AMFDataItem(com.lanteza.util.JSON.substring("", 544/163)));
			rep.addBody(amfObj);
			currentWritten = rep.write(outStream, true, chunkSize);
			totalWritten += currentWritten;
    		
    		for(ByteBuffer msg : msgs)
    		{
    			byte[] amf = msg.array();
    			this.header[0] = 18;
    			this.header[1] = amf.length;
    			// Only the low 32 bits of the timecode go into the header; values at or above 2^31
    			// become negative ints.
    			this.header[2] = (int)(rtpTimecode & 0xFFFFFFFFL);
    			currentWritten = StreamUtils.directOutput(amf, this.header, true, stream.getSrc(), outStream, amfSetData, this.buffer, chunkSize);
    			totalWritten += currentWritten;
				// Slots 4 and 5 of the caller's counter array receive the bytes and the message
				// count, so the array needs at least six elements.
				bytesRead[4] += currentWritten;
				bytesRead[5] += 1;
    		}
    	}
    	return totalWritten;
    }

	/**
	 * The only caller path that advances to the next node; play() uses it when a reader hits the
	 * end or cannot be opened.
	 */
	private final int advanceNodeAndSend(OutputStream outStream, PlaylistNode node) {
		return advanceNode(outStream, node, true);
	}

	/**
	 * With send true, this logs a pending stop event and moves to the next node. Past the last
	 * node it writes an empty audio packet at the final timecode, sends status 2 and a stop if a
	 * stop is pending, pins nodeIndex to the last node and sets ended. Otherwise it writes the
	 * packet and status 1, closes the reader and resets the cursor for the next node. With send
	 * false, only a pending stop is sent and the cursor is reset.
	 */
	private final int advanceNode(OutputStream outStream, PlaylistNode node, boolean send)
	{
		String contextStr = node.getName();
		int totalWritten = 0;

		if (!this.ended)
		{
			WMSLogger logger = WMSLoggerFactory.getLogger(PlaylistPlayer.class);
			if (!logger.isDebugEnabled())
				logger = null;

			if (send)
			{
				if (stream.isSendPlayStopLogEvent())
				{
					this.putLogNode(node);
					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, 
							stream, 
							com.lanteza.util.JSON.substring("", 3*59), 
							"", 
							200, 
							contextStr);
					this.clearLogNode();
					stream.notifyActionStop();
					stream.setSendPlayStopLogEvent(false);
				}

				int chunkSize = cursor.getWriteControl().getChunkSize();
				this.ensureBuffer(chunkSize);
				this.nodeIndex++;
				if (this.nodeIndex >= playlist.size())
				{
					// Adds the node's start offset to get a playlist-wide timecode. For example,
					// lastTC 4500 with offset 10000 gives 14500.
					long lastVideoTC = cursor.getLastTC() + cursor.getStartTCOffset();
					boolean sendPlayStop = this.pendingPlayStop;
					this.pendingPlayStop = false;

					if (logger != null)
						logger.debug(com.lanteza.util.JSON.substring("", 17*31) + cursor.getLastTC() + com.lanteza.util.Base64.equals(15*49, "") + lastVideoTC);

					// send an empty audio packet at the final timecode
					this.header[0] = 8;
					this.header[1] = 0;
					this.header[2] = (int)(lastVideoTC & 0xFFFFFFFFL);
					totalWritten += StreamUtils.directOutput((byte[])null, this.header, true, stream.getSrc(), outStream, stream.getRespAMFAudioObj(), this.buffer, chunkSize);
					if (sendPlayStop)
					{
						totalWritten += stream.sendPlayStatus(outStream, lastVideoTC, 2, 0, 0);
						if (logger != null)
							logger.debug(com.lanteza.util.JSON.substring("", 24-(-59)) + cursor.getLastTC() + com.lanteza.util.Base64.equals(26+13, "") + lastVideoTC);
						totalWritten += stream.sendPlayStop(outStream, lastVideoTC, contextStr);
					}

					// Pinning to the last index keeps later playlist.get(nodeIndex) calls in range
					// after the playlist has ended.
					this.nodeIndex = this.playlist.size() - 1;
					this.ended = true;
				}
				else
				{
					long lastVideoTC = cursor.getLastTC() + cursor.getStartTCOffset();
					// Cleared without sending a stop, so the next node's start branch does not
					// send a stop for this node; status 1 marks the change of node instead.
					this.pendingPlayStop = false;

					if (logger != null)
						logger.debug(com.lanteza.util.JSON.substring("", 49*27) + cursor.getLastTC() + com.lanteza.util.JSON.substring("", 20-(-59)) + lastVideoTC);

					// send an empty audio packet at the final timecode
					this.header[0] = 8;
					this.header[1] = 0;
					this.header[2] = (int)(lastVideoTC & 0xFFFFFFFFL);
					totalWritten += StreamUtils.directOutput((byte[])null, this.header, true, stream.getSrc(), outStream, stream.getRespAMFAudioObj(), this.buffer, chunkSize);
					// send play status
					totalWritten += stream.sendPlayStatus(outStream, lastVideoTC, 1, 0, 0);

					// close the current reader
					if (playlistPlayer != null)
						playlistPlayer.close();
					playlistPlayer = null;

					// A reset cursor flagged to start playing, with absolute timecodes requested,
					// makes the next play() open the next node's reader and run the full start
					// branch.
					cursor.reset();
					cursor.setStartPlaying(true);
					cursor.setSendAbsAudioTC(true);
					cursor.setSendAbsVideoTC(true);
					cursor.setSendAbsBroadcastTC(true);
				}
			}
			else
			{
				long lastVideoTC = this.cursor.getLastTC() + this.cursor.getStartTCOffset();
				boolean sendPlayStop = this.pendingPlayStop;
				this.pendingPlayStop = false;
				if (sendPlayStop)
				{
					if (logger != null)
						logger.debug(com.lanteza.util.Base64.equals(16-41, "") + cursor.getLastTC() + com.lanteza.util.JSON.substring("", 69+40) + lastVideoTC);
					totalWritten += stream.sendPlayStop(outStream, lastVideoTC, contextStr);
				}
				cursor.reset();
			}
		}
		return totalWritten;
	}

	/**
	 * Creates and initialises the reader without opening it, so play() can open it itself and
	 * report a missing stream.
	 */
	private final IMediaReader openReader(PlaylistNode node)
	{
		return createReader(node, false);
	}

	/**
	 * Chooses a reader from the factory by the lowercased extension and returns null when there is
	 * none. init gets the extension as written on the node, and open is called only when asked.
	 */
	private final IMediaReader createReader(PlaylistNode node, boolean open)
	{
		String streamExt = node.getStreamExt().toLowerCase();
		IMediaReader mediaReader = null;
		IApplicationInstance appInstance = null;

		mediaReader = MediaReaderFactory.getInstance(stream.getStreams().getAppInstance(), stream.getStreams().getVHost().getMediaReaders(), streamExt);
			
		if (mediaReader != null)
		{
			appInstance = stream.getStreams().getAppInstance();
			String streamStoragePath = appInstance.getStreamStoragePath();
			mediaReader.init(appInstance, stream, node.getStreamExt(), streamStoragePath, node.getName());
			if (open)
				mediaReader.open(streamStoragePath, node.getName());
		}
		return mediaReader;
	}

	/**
	 * Works out the node's start and stop timecodes lazily, caches them on the node, and returns
	 * their difference, never negative. Each missing value opens and closes its own reader. If the
	 * seeks return the requested times, playStart 2000.4 with playLen 5000 gives start 2000, stop
	 * 7000 and length 5000. Without a positive playLen the stop is the file's duration.
	 */
	private final long getNodeLength(PlaylistNode node)
	{
		long startTC = 0;
		long stopTC = 0;
		IMediaReader reader = null;

		if (!node.isStartTCValid())
		{
			startTC = 0;
			if (node.getPlayStart() > 0) 
			{
				startTC = Math.round(node.getPlayStart());

				if (reader == null)
					reader = this.createReader(node, true);

				// Seek target 1 aligns the start. The stop below uses target 4, the same pair
				// play() and seekInternal() use for start and end.
				PlaylistSeekResult seekResult = reader.seek(startTC, 1);
				if (seekResult != null)
					startTC = seekResult.getResultTimecode();

				if (reader != null)
					reader.close();
				reader = null;
			}
			node.setStartTC(startTC);
		}

		if (!node.isStopTCValid())
		{
			stopTC = 0;
			if (node.getPlayLen() > 0) 
			{
				stopTC = 0;
				if (node.getPlayStart() > 0)
					stopTC = Math.round(node.getPlayStart());
				stopTC += Math.round(node.getPlayLen());

				if (reader == null)
					reader = this.createReader(node, true);

				PlaylistSeekResult seekResult = reader.seek(stopTC, 4);
				if (seekResult != null)
					stopTC = seekResult.getResultTimecode();

				if (reader != null)
					reader.close();
				reader = null;
			}
			else
			{
				String streamStoragePath = stream.getStreams().getAppInstance().getStreamStoragePath();
				if (reader == null)
					reader = this.createReader(node, true);

				stopTC = reader.getDuration();

				if (reader != null)
					reader.close();
				reader = null;
			}
			node.setStopTC(stopTC);
		}

		long nodeLen = node.getStopTC() - node.getStartTC();
		if (nodeLen < 0)
			nodeLen = 0;

		return nodeLen;
	}

	/**
	 * Sums the lengths of the nodes before nodeIndex, then subtracts this node's start timecode,
	 * so adding the result to a timecode inside the node's file gives a playlist-wide position.
	 * With lengths 10000 and 8000 and a third node starting at 2000, the offset is 16000, so file
	 * time 2000 maps to 18000. Nodes without cached timecodes open readers here.
	 */
	public long getNodeOffset(Playlist playlist, int nodeIndex)
	{
		long offsetTC = 0;
		
		for(int i = 0; i < nodeIndex; i++)
		{
			long nodeLen = this.getNodeLength(this.playlist.get(i));
			offsetTC += nodeLen;
		}
		
		PlaylistNode node = this.playlist.get(nodeIndex);

		return offsetTC - node.getStartTC();
	}

	/**
	 * Keeps a tracker that already exists, so hasAudio is fixed by whichever call creates it. In
	 * play(), the start branch (true) comes before the end-of-pass call (false).
	 */
	private final PlaylistTracker getOrCreateTracker(PlaylistTracker tracker, boolean hasAudio)
	{
		if (tracker == null)
		{
			tracker = new PlaylistTracker();
			tracker.hasAudio = hasAudio;
		}
		return tracker;
	}

	/**
	 * Looks up the tracker attached to the client's last write tracker, which shows how far the
	 * client has got, then walks the chain counting audio trackers whose sequence is at least that
	 * one's. The walk starts at latestTracker.next. With no acknowledged tracker the id stays -1
	 * and every tracker on the walk qualifies. Exceptions are logged and the count reached so far
	 * is returned.
	 */
	private final int countPendingTrackers(IMediaStream stream)
	{
		int cnt = 0;

		try
		{
			long trackerId = -1;
			if (stream != null)
			{
				String src = com.lanteza.util.Base64.equals(449/82, "") + stream.getSrc();

				Client client = (Client)stream.getClient();
				if (client != null)
				{
					ClientWriteListener writeListener = client.getWriteListener();
					if (writeListener != null)
					{
						ClientResponseTracker tracker = writeListener.getLastTracker();
						if (tracker != null)
						{
							PlaylistTracker pltracker = (PlaylistTracker)tracker.getInfo(src);
							if (pltracker != null)
								trackerId = pltracker.sequence;
						}
					}
				}
			}
			if (this.latestTracker != null)
			{
				PlaylistTracker tracker = this.latestTracker.next;
				while(tracker != null && tracker.sequence >= trackerId)
				{
					if (tracker.hasAudio)
						cnt++;
					
					tracker = tracker.next;
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(PlaylistPlayer.class).error(com.lanteza.util.Base64.equals(85+77, ""), e);
		}

		return cnt;
	}

	/**
	 * Runs one pass and returns the bytes written; callers invoke it repeatedly. The body is a
	 * do/while(false), so each break jumps to the shared exit that leaves the reader and records a
	 * tracker for the pass.
	 */
	public int play(IMediaStream stream, OutputStream outStream, AMFObj amfAudio, AMFObj amfVideo, AMFObj amfSetData, long[] bytesRead)
	{
		int totalWritten = 0;

		// A missing or empty playlist returns before enterReader(), so no leaveReader() is needed.
		if (this.playlist == null)
			return 0;

		if (this.playlist.size() <= 0)
			return 0;
		
		WMSLogger playlistPlayerLogger = WMSLoggerFactory.getLogger(PlaylistPlayer.class);
		if (!playlistPlayerLogger.isDebugEnabled())
			playlistPlayerLogger = null;

		synchronized(this.stream)
		{
			// enterReader() is matched by leaveReader() after the loop; returning here before it
			// keeps that pairing.
			if (this.cursor.isBreakLoop() || !this.running)
				return 0;
			this.cursor.enterReader();
		}

		Client client = (Client)stream.getClient();
		// The chunk size is taken from the client on each pass, so a change in chunk size applies
		// to the next write.
		this.cursor.getWriteControl().setChunkSize(client.getSendChunkSize());

		boolean hasVideo = false;
		int lastVideoFilter = -1;
		long availTime = -1;
		long videoFilterLimit = -1;
		long sendSeqCount = -1;
		PlaylistTracker tracker = null;
		PlaylistReaderWriteResults writeResults = null;
		ClientWriteListener clientWriteListener = client.getWriteListener();
		String src = com.lanteza.util.Base64.equals(822/251, "") + stream.getSrc();

		PlaylistNode node = this.playlist.get(this.nodeIndex);

		do
		{
			if (node == null)
				break;

			if (this.playlistPlayer == null)
				this.playlistPlayer = this.openReader(node);

			if (this.playlistPlayer == null)
				break;

			// A failed open sends stream-not-found only once per node, using the node's flag, and
			// then advances to the next node within the same pass.
			if (!this.playlistPlayer.isOpen())
			{
				synchronized(this.stream)
				{
					if (this.cursor.isBreakLoop() || !this.running)
						break;

					this.cursor.reset();

					String streamStoragePath = this.stream.getStreams().getAppInstance().getStreamStoragePath();
					try
					{
						this.playlistPlayer.open(streamStoragePath, node.getName());
						this.cursor.setStartPlaying(true);

						if (!this.playlistPlayer.isOpen() && !node.isSentStreamNotFound())
						{
							totalWritten += this.stream.sendStreamNotFound(node.getName());
							node.setSentStreamNotFound(true);
						}
					}
					catch(Exception e)
					{
						WMSLoggerFactory.getLogger(PlaylistPlayer.class).error(com.lanteza.util.JSON.substring("", 813/164) + streamStoragePath + "" + node.getName() + com.lanteza.util.Base64.equals(27+105, ""), e);
					}

					if (!this.playlistPlayer.isOpen())
					{
						totalWritten += this.advanceNodeAndSend(outStream, node);
						break;
					}
				}
			}

		  	// Write limits and filters are cleared each pass; every branch below sets what it
		  	// needs.
		  	PlaylistWriteControl writeControl = this.cursor.getWriteControl();
		  	writeControl.reset();

			writeResults = this.cursor.getWriteResults();

			FastPlaySettings fastPlaySettings = this.stream.getFastPlaySettings();
			boolean fastPlayMode = false;
			if (fastPlaySettings != null)
				fastPlayMode = true;
			
			// Any play-reset value above 1 is passed to the writer as a playlist reset.
			boolean isPlaylistReset = node.getPlayReset() > 1;

			boolean isRTMP = this.stream.getClient().getProtocol() == 1 || this.stream.getClient().getProtocol() == 4;
			
			// Burst and smart-pause support are read from the client once, on the first pass.
			if (this.capabilitiesUnchecked)
			{
				if (this.checkBurst)
					this.burstCapable = isBurstCapable(this.stream);
				this.smartPauseCapable = isSmartPauseCapable(this.stream);
				this.capabilitiesUnchecked = false;
			}

			// getAndSet(null) takes the switch request exactly once. If nothing has been written
			// yet (lastTC 0 or below), the new reader simply replaces the old. If audio has been
			// written but no video, the request is dropped. Otherwise the new reader seeks to the
			// last video timecode; the old reader is written up to the result before the swap.
			PlaylistSwitch playlistSwitch = pendingSwitch.getAndSet(null);
			if (playlistSwitch != null)
			{
				PlaylistNode switchNode = new PlaylistNode();
				switchNode.setName(playlistSwitch.name);
				switchNode.setStreamExt(playlistSwitch.streamExt);
				IMediaReader switchReader = this.createReader(switchNode, true);
				
				if (switchReader != null)
				{
					long templastTC = this.cursor.getLastTC();
					long lastVideoTC = this.cursor.getLastVideoTC();

					boolean seekVideo = false;
					
					if (templastTC > 0 && lastVideoTC <= 0)
						seekVideo = true;
	
					if (templastTC <= 0)
					{						
						// Overwriting the node's name and extension makes any later reopen or log
						// of this node use the switched stream.
						node.setName(playlistSwitch.name);
						node.setStreamExt(playlistSwitch.streamExt);
						// close the current reader
						if (this.playlistPlayer != null)
							this.playlistPlayer.close();
						this.playlistPlayer = switchReader;
						switchReader = null;
					}
					else if (!seekVideo)
					{
						if (playlistPlayerLogger != null)
							playlistPlayerLogger.debug(com.lanteza.util.Base64.equals(18+41, "") + lastVideoTC);
	
						PlaylistSeekResult seekResult = switchReader.seek(lastVideoTC, 2);
						if (seekResult != null)
						{
							IMediaReaderStreamPosition streamPos = seekResult.getVideoStreamPos();
							if (streamPos != null)
							{
								long resultTimecode = seekResult.getResultVideoTimecode();
	
								if (playlistPlayerLogger != null)
									playlistPlayerLogger.debug(com.lanteza.util.Base64.equals(1380/249, "") + lastVideoTC + "" + resultTimecode);
								
								// Limiting the old reader to the new reader's resume timecode
								// keeps playback of the old stream going right up to where the new
								// one starts.
								writeControl.setMaxTC(resultTimecode);
								totalWritten += this.playlistPlayer.writePackets(stream, outStream, amfAudio, amfVideo, amfSetData, this.cursor, writeControl, writeResults, bytesRead, fastPlaySettings, isPlaylistReset);
	
								this.cursor.incSendSeqCount();
								if (writeControl.getVideoFilter() != 7)
									this.cursor.setWaitForKeyFrame(true);
								if (this.cursor.isDelayedFillBuffer())
									this.cursor.setDelayedFillBuffer(false);
	
								if (playlistPlayerLogger != null)
									playlistPlayerLogger.debug(com.lanteza.util.Base64.equals(459/126, ""));
								
								node.setName(playlistSwitch.name);
								node.setStreamExt(playlistSwitch.streamExt);
		
								// close the current reader
								if (this.playlistPlayer != null)
									this.playlistPlayer.close();
	
								this.playlistPlayer = switchReader;
								switchReader = null;
								
								this.playlistPlayer.setStreamPosition(streamPos);
								
								this.stream.sendVODPlaySwitch(outStream, playlistSwitch.name, resultTimecode);
								
								// Cleared so the cursor does not carry the old reader's sample
								// descriptions into packets from the new reader.
								this.cursor.resetSampleDesc();
							}
						}
					}					
					// Closes the new reader in every path that did not adopt it, including a null
					// seek result or a missing video position.
					if (switchReader != null)
						switchReader.close();
					switchReader = null;
				}

			}

			boolean foundPacket = false;
			int maxAudioTC = 0;
			boolean endOfNode = false;
			IMediaReaderStreamPosition seekVideoPos = null;
			// Start, seek or unpause branch: sends the notifications, resets the cursor to the new
			// position, and prepares the first buffer-fill write.
			if (this.cursor.isStartPlaying())
			{
				synchronized(this.stream)
				{
					if (this.cursor.isBreakLoop() || !this.running)
						break;

					this.cursor.setFastPlaySettings(fastPlaySettings);

					if (this.cursor.isPlaylistReset())
					{
						totalWritten += this.stream.sendPlayReset(outStream, node.getName());
						this.cursor.setPlaylistReset(false);
					}

					long baseTC = 0;
					long requestedTC = -1;
					int seekType = this.cursor.getSeekType();
					switch(seekType)
					{
						// A fresh start seeks to the node's play start, or does so even from 0
						// when the duration is 0. With target 1 a valid video position is
						// preferred; targets 3 and 4 use the overall position and keep the video
						// position for a generated key frame. A null seek result rewinds to 0.
						case SEEKTYPE_NONE:
							baseTC = 0;
							if (node.getPlayStart() > 0 || node.getDuration() == 0)
							{
								baseTC = Math.round(node.getPlayStart());

								long seekStartTime = System.currentTimeMillis();

								PlaylistSeekResult seekResults = this.playlistPlayer.seek(baseTC, 1);

								long seekEndTime = System.currentTimeMillis();
								if (seekResults == null)
								{
									baseTC = 0;
									this.playlistPlayer.rewind();
								}
								else
								{
									IMediaReaderStreamPosition streamPos = null;
									switch(this.cursor.getSeekTarget())
									{
										case 1:
											IMediaReaderStreamPosition tempPos = seekResults.getVideoStreamPos();
											if (tempPos == null ? false : tempPos.isValid())
											{
												baseTC = seekResults.getResultVideoTimecode();
												this.playlistPlayer.setStreamPosition(seekResults.getVideoStreamPos());
												streamPos = tempPos;
											}
											else
											{
												baseTC = seekResults.getResultTimecode();
												this.playlistPlayer.setStreamPosition(seekResults.getStreamPos());
											}
											
											// With target 1 the video position is used for a
											// generated key frame only when playLen is 0.
											if (node.getPlayLen() == 0)
												seekVideoPos = streamPos;
											break;
										case 3:
										case 4:
											baseTC = seekResults.getResultTimecode();
											seekVideoPos = seekResults.getVideoStreamPos();
											this.playlistPlayer.setStreamPosition(seekResults.getStreamPos());
											break;
									}
								}
								if (playlistPlayerLogger != null)
									playlistPlayerLogger.debug(com.lanteza.util.Base64.equals(580/84, "") + (seekEndTime-seekStartTime) + com.lanteza.util.Base64.equals(-13-(-61), "") + baseTC);

								this.cursor.setSeekReqLocation(baseTC);
								this.cursor.setSeekResLocation(baseTC);
							}
							// Keeps the playlist-wide timecode from going negative. With offset
							// -2000, a baseTC of 500 is raised to 2000 so the sum is 0.
							if (baseTC + cursor.getStartTCOffset() < 0)
								baseTC = -cursor.getStartTCOffset();
							this.cursor.setFillBuffer(true);
							// Storing the start actually reached makes getNodeOffset() subtract
							// it, so positions after it line up across nodes.
							node.setStartTC(baseTC);
							this.cursor.setEndTC(-1);
							// The end is playStart plus playLen, aligned with seek target 4; for
							// example, start 3000 and length 10000 seek to 13000. A length of 0
							// marks the node as zero-length, and a negative length leaves endTC at
							// -1 so the node plays to the file's end.
							if (node.getPlayLen() > 0)
							{
								long endTC = 0;
								if (node.getPlayStart() > 0)
									endTC = Math.round(node.getPlayStart());
								endTC += Math.round(node.getPlayLen());
								PlaylistSeekResult seekResults = this.playlistPlayer.seek(endTC, 4);
								if (seekResults != null)
									endTC = seekResults.getResultTimecode();
								this.cursor.setEndTC(endTC);
								node.setStopTC(endTC);
							}
							else if (node.getPlayLen() == 0)
							{
								endOfNode = true;
							}
							this.cursor.setSendAbsVideoTC(true);
							this.cursor.setSendAbsBroadcastTC(true);
							this.cursor.setSendAbsAudioTC(true);
							// Computed after the node's start timecode is stored, because the
							// offset subtracts it.
							this.cursor.setStartTCOffset(this.getNodeOffset(this.playlist, this.nodeIndex));

							if (fastPlaySettings != null)
							{
								fastPlaySettings.setStartTC(baseTC);
								fastPlaySettings.setStartTCOffset(cursor.getStartTCOffset());
							}

							PlaylistNode node2 = null;
							// A stop still pending from the previous node is sent before this
							// node's start, together with that node's log event.
							if (this.pendingPlayStop)
							{
								node2 = this.cursor.getNode();
								if (node2 != null)
								{
									totalWritten += this.stream.sendPlayStop(outStream, -1, node2.getName());
									this.putLogNode(node2);
									WMSLoggerFactory.getLogger(ModuleCore.class).info(null, 
											stream, 
											com.lanteza.util.Base64.equals(53+27, ""), 
											"", 
											200, 
											node2.getName());
									this.clearLogNode();
									stream.notifyActionStop();
								}
								this.pendingPlayStop = false;
							}
							long activeTC = baseTC + cursor.getStartTCOffset();
							// Every start except the first carries a flag derived from the
							// cursor's first-stream state.
							totalWritten += this.stream.sendPlayStart(outStream, node.getName(), !this.cursor.isFirstStream(), activeTC, this.cursor.getSeekTypes());
							// Marks a stop as owed once this node finishes.
							this.pendingPlayStop = true;
							break;
						// Seek and unpause use the location seekInternal() stored. Negative values
						// are clamped to 0, then raised so the playlist-wide timecode stays at or
						// above 0.
						case SEEKTYPE_SEEK:
							baseTC = this.cursor.getSeekResLocation();
							seekVideoPos = this.cursor.getSeekVideoStreamPos();
							if (baseTC < 0)
								baseTC = 0;
							if (baseTC + cursor.getStartTCOffset() < 0)
								baseTC = -cursor.getStartTCOffset();

							activeTC = baseTC + cursor.getStartTCOffset();
	
							if (fastPlaySettings != null)
							{
								fastPlaySettings.setStartTC(baseTC);
								fastPlaySettings.setStartTCOffset(cursor.getStartTCOffset());
							}
	
							totalWritten += this.stream.sendPlaySeek(outStream, this.cursor.getSeekReqLocation(), activeTC, node.getName(), this.cursor.getSeekTypes());
							this.pendingPlayStop = true;
							break;
						case SEEKTYPE_UNPAUSE:
							baseTC = this.cursor.getSeekResLocation();
							seekVideoPos = this.cursor.getSeekVideoStreamPos();
							if (baseTC < 0)
								baseTC = 0;
							if (baseTC + cursor.getStartTCOffset() < 0)
								baseTC = -cursor.getStartTCOffset();

							activeTC = baseTC + cursor.getStartTCOffset();

							if (fastPlaySettings != null)
							{
								fastPlaySettings.setStartTC(baseTC);
								fastPlaySettings.setStartTCOffset(cursor.getStartTCOffset());
							}
	
							totalWritten += this.stream.sendUnpauseNotify(outStream, activeTC, node.getName(), this.cursor.getSeekTypes());
							this.pendingPlayStop = true;
							break;
					}

					// The play log event and notification fire only for fresh starts: when no seek
					// type is recorded or NONE is among them.
					List<Integer> seekTypes = this.cursor.getSeekTypes(); 
					if (seekTypes.size() == 0 || seekTypes.contains(new Integer(SEEKTYPE_NONE)))
					{
						stream.notifyActionPlay(node.getName(), node.getPlayStart(), node.getPlayLen(), node.getPlayReset());
						stream.setSendPlayStopLogEvent(true);
						
						WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(3*25, ""), new Long(baseTC));

						this.putLogNode(node);
						WMSLoggerFactory.getLogger(ModuleCore.class).info(null, 
								stream, 
								com.lanteza.util.JSON.substring("", 11*57), 
								"", 
								200, 
								node.getName());
						this.clearLogNode();
					}

					// if the client is disconnected exit now
					if (!client.isConnected())
						break;

					// Buffers are restored on every start. If the client's buffer time is 0 or
					// below, fixed values of 1000, 1000 and 500 ms are used.
					this.currentBufferTime = this.initialBufferTime;
					this.currentAudioBuffer = this.videoBufferTime;
					this.currentVideoBuffer = this.lowLatencyBufferTime;
					if (this.getBufferTime() <= 0)
					{
						this.currentBufferTime = 1000;
						this.currentAudioBuffer = 1000;
						this.currentVideoBuffer = 500;
						WMSLoggerFactory.getLogger(ModuleCore.class).debug(com.lanteza.util.JSON.substring("", 668/121));
					}
					// The cursor is rebased to baseTC, and all per-node send state, codec configs
					// and seek bookkeeping are cleared.
					this.cursor.setLastAudioWasZero(false);
					this.cursor.resetPacketCounts();
					this.cursor.setNode(node);
					this.cursor.setLastAudioTC(baseTC);
					this.cursor.setLastVideoTC(baseTC);
					this.cursor.setLastBroadcastTC(baseTC);
					this.cursor.setLastVideoFastTC(baseTC);
					this.cursor.setLastTC(baseTC);
					this.cursor.setStartTC(baseTC);
					this.cursor.setFirstStream(false);
					this.cursor.setSeekType(0);
					this.cursor.clearSeekTypes();
					this.cursor.setDelayedFillBuffer(false);
					this.cursor.setWaitForKeyFrame(false);
					this.cursor.setForceVideoTC(-1);
					this.cursor.setLastSendBufferTime(0);
					this.cursor.setSendSeqCount(0);
					this.cursor.setAudioSampleDesc(-1);
					this.cursor.setVideoSampleDesc(-1);
					this.cursor.setLastAudioCodecConfig(null);
					this.cursor.setLastVideoCodecConfig(null);

					this.ended = false;

					// Created with hasAudio, and its sequence becomes the reset point that the
					// throttle and countPendingTrackers() compare against.
					tracker = this.getOrCreateTracker(tracker, true);
					this.lastTrackerId = tracker.sequence;

					this.playlistPlayer.startPlayback();

					// Sends an empty audio packet carrying the absolute timecode: baseTC plus the
					// node offset, clamped to 0. For example, baseTC 2000 with offset 16000 gives
					// 18000.
					if (this.cursor.isSendAbsAudioTC())
					{
						if (!fastPlayMode && this.stream.isReceiveAudio())
						{
							int chunkSize = this.cursor.getWriteControl().getChunkSize();
							this.ensureBuffer(chunkSize);
							this.header[0] = 8;
							this.header[1] = 0;
							this.header[2] = (int)(baseTC & 0xFFFFFFFFL);
							this.header[2] += this.cursor.getStartTCOffset(); 
							if (this.header[2] < 0)
								this.header[2] = 0;
							totalWritten += StreamUtils.directOutput((byte[])null, this.header, true, stream.getSrc(), outStream, amfAudio, this.buffer, chunkSize);
							writeResults.incAudioPackets();
						}
						this.cursor.setLastAudioTC(baseTC);
						this.cursor.setSendAbsAudioTC(false);
					}

    				// write any data messages
    				if (!fastPlayMode)
    				{
    					// Data messages go out at the playlist-wide timecode, clamped to 0.
    					long activeTC = baseTC + cursor.getStartTCOffset();
    					if (activeTC < 0)
    						activeTC = 0;
    					totalWritten += this.sendMetadata(outStream, bytesRead, amfSetData, activeTC);
    				}

					// clamp the buffer time to the client's maximum
					int sendBuf = 0;
					// For example, a buffer time of 5000 with a client maximum of 3000 sends 3000.
					// The clamped value is stored in the cursor as the last send buffer time.
					synchronized(this.bufferLock)
					{
						sendBuf = this.getBufferTime();
						int maxBufferTime = client.getMaximumSetBufferTime();
						if (maxBufferTime > 0 && sendBuf > maxBufferTime)
							sendBuf = maxBufferTime;
						this.cursor.setLastSendBufferTime(sendBuf);
					}
    				int bufferExtra = this.currentBufferTime;
    				// When playing a node that has length, the first write covers the larger of
    				// sendBuf and currentBufferTime beyond baseTC, stops one millisecond before
    				// endTC, and is capped at maxTimecodeAhead. For example, baseTC 0, sendBuf
    				// 3000 and endTC 2500 give a limit of 2499.
    				if (this.cursor.isFillBuffer())
    				{
    					writeControl.setVideoFilter(7);
						writeControl.setAudioFilter(false);
						if (this.stream.isPlaying() && !endOfNode)
    					{
    						long lastTC = baseTC + Math.max(sendBuf, bufferExtra);
    						if (this.cursor.getEndTC() >= 0)
    						{
    							if (lastTC > this.cursor.getEndTC())
    							{
    								lastTC = this.cursor.getEndTC();
    								if (lastTC > 0)
    									lastTC--;
    							}
    						}
    						if (lastTC > this.maxTimecodeAhead)
    							lastTC = this.maxTimecodeAhead;
    						writeControl.setMaxTC(lastTC);
    					}
    					else
    					{
    						// When paused or zero-length, the limit is 0 and audio is skipped.
    						writeControl.setMaxTC(0);
    						writeControl.setSkipAudio(true);
    					}

    					// A seek while playing defers the fill to the throttled passes and sets
    					// the client to immediate idle.
    					if (seekType == SEEKTYPE_SEEK && this.stream.isPlaying())
    					{
    						writeControl.setMaxTC(0);
    						writeControl.setSkipAudio(true);
    						this.cursor.setDelayedFillBuffer(true);
    						((Client)this.stream.getClient()).setImmediateIdle(true);
    					}
    					
    					// A seek while paused asks the writer to send the seek frame along with
    					// the generated key frame.
    					if (seekType == SEEKTYPE_SEEK && !this.stream.isPlaying())
    						writeControl.setWriteGeneratedKeyFrameSendSeekFrame(true);
    				}

    				// The fill flag set above decides whether the immediate first write below
    				// happens.
    				foundPacket = this.cursor.isFillBuffer();
    			}
    		}

			if (foundPacket)
			{
				// The real start time and start timecode anchor the clock comparison that the
				// throttled passes use.
				this.cursor.setRealStartTC(this.cursor.getStartTC());
				this.cursor.setRealStartTime(System.currentTimeMillis());
				
				lastVideoFilter = writeControl.getVideoFilter();

				videoFilterLimit = 0;
				sendSeqCount = this.cursor.getSendSeqCount();

				long firstVideoFilterLimit = writeControl.getMaxTC();
				IMediaReaderStreamPosition currentPos = this.playlistPlayer.getStreamPosition();
				boolean writePacketPos = false;

				// With a valid video seek position, the reader is moved there temporarily and a
				// key frame is written at the start timecode with limit 0. The original position
				// and limit are then restored, and the next frames wait for a key frame unless the
				// seek target is 4.
				if (seekVideoPos != null && seekVideoPos.isValid())
				{
					writePacketPos = true;
					if (!hasVideo)
					{
						sendBurstStart(outStream, stream);
						hasVideo = true;
					}

					this.playlistPlayer.setStreamPosition(seekVideoPos);

					writeControl.setMaxTC(0);
					this.cursor.setForceVideoTC(this.cursor.getStartTC());
					this.cursor.setSeekStartStreamPos(currentPos);
					totalWritten += this.playlistPlayer.writeGeneratedKeyFrame(stream, outStream, amfAudio, amfVideo, amfSetData, this.cursor, writeControl, writeResults, bytesRead, fastPlaySettings, isPlaylistReset);
					writeControl.setSkipAudio(false);
					this.cursor.setSeekStartStreamPos(null);
					this.playlistPlayer.setStreamPosition(currentPos);
					writeControl.setMaxTC(firstVideoFilterLimit);
					this.cursor.setWaitForKeyFrame((this.cursor.getSeekTarget() != 4));
				}
				// Regular packets follow unless a key frame was generated with a limit of 0. In
				// that case a zero-length node gets a zero-length video packet instead.
				if (!writePacketPos || (writePacketPos && firstVideoFilterLimit > 0))
				{
					if (!hasVideo)
					{
						sendBurstStart(outStream, stream);
						hasVideo = true;
					}

					totalWritten += this.playlistPlayer.writePackets(stream, outStream, amfAudio, amfVideo, amfSetData, this.cursor, writeControl, writeResults, bytesRead, fastPlaySettings, isPlaylistReset);
					writeControl.setSkipAudio(false);
				}
				else if (endOfNode)
				{
					if (!hasVideo)
					{
						sendBurstStart(outStream, stream);
						hasVideo = true;
					}

					totalWritten += this.playlistPlayer.sendZeroLengthPacket(9, 0, false, stream, outStream, amfVideo, this.cursor, writeControl, writeResults, bytesRead, false);
				}
				
				// count the send unless the buffer fill is delayed
				if (!this.cursor.isDelayedFillBuffer())
					this.cursor.incSendSeqCount();
			}

			if (this.cursor.isStartPlaying())
			{
				synchronized(this.stream)
				{
					if (this.cursor.isBreakLoop() || !this.running)
						break;

					// When the write results show exactly one audio packet and the stream is
					// paused or the node is zero-length, empty audio and, where video was written,
					// empty video packets are added. Control bytes are also sent when paused.
					if (foundPacket && writeResults.getAudioPackets() == 1 && (!this.stream.isPlaying() || endOfNode))
					{
						int chunkSize = this.cursor.getWriteControl().getChunkSize();
						this.ensureBuffer(chunkSize);
						if (!fastPlayMode && this.stream.isReceiveAudio())
						{
							this.header[0] = 8;
							this.header[1] = 0;
							this.header[2] = 0;
							totalWritten += StreamUtils.directOutput((byte[])null, this.header, false, stream.getSrc(), outStream, amfAudio, this.buffer, chunkSize);
						}
						if (writeResults.getVideoPackets() > 0 && this.stream.isReceiveVideo())
							totalWritten += this.playlistPlayer.sendZeroLengthPacket(9, 0, false, stream, outStream, amfVideo, this.cursor, writeControl, writeResults, bytesRead, false);
						if (!this.stream.isPlaying())
							totalWritten += stream.sendControlBytes(1, outStream);
					}
					
					// Clearing these flags sends the next passes through the throttled branch.
					this.cursor.setFillBuffer(false);
					this.cursor.setStartPlaying(false);

					// A zero-length node finishes in the same pass: the stop event is logged,
					// status 2 and a stop are sent if one is pending, and ended is set.
					if (endOfNode)
					{
						boolean sendPlayStop = this.pendingPlayStop;
						this.pendingPlayStop = false;
						long lastVideoTC = this.cursor.getLastTC() + cursor.getStartTCOffset();
						if (stream.isSendPlayStopLogEvent())
						{
							this.putLogNode(node);
							WMSLoggerFactory.getLogger(ModuleCore.class).info(null, 
									stream, 
									com.lanteza.util.JSON.substring("", 63*29), 
									"", 
									200, 
									node.getName());
							this.clearLogNode();
							
							stream.setSendPlayStopLogEvent(false);
							stream.notifyActionStop();
						}
						if (sendPlayStop)
						{
							totalWritten += this.stream.sendPlayStatus(outStream, lastVideoTC, 2, 0, 0);
							totalWritten += this.stream.sendPlayStop(outStream, lastVideoTC, node.getName());
						}
						
						this.cursor.reset();
						this.ended = true;
					}	   
					else
					{
						if (writeResults.isHitEnd())
						{
							totalWritten += this.advanceNodeAndSend(outStream, node);
						}
					}

				}
			}

			// Closes the burst opened for the fill writes.
			if (foundPacket)
			{
				if (hasVideo)
				{
					sendBurstEnd(outStream, stream);
					hasVideo = false;
				}
			}
			else
			{
				// Throttled continuation: works out how far ahead to write, picks frame filters
				// from the client's progress, writes one batch, and advances if the node ends.
				if (!this.ended)
				{
					long bufferTime = 0;
					long timeAhead;

					synchronized(this.stream)
					{
						if (this.cursor.isBreakLoop() || !this.running)
							break;

						// Nothing is written while paused.
						if (!this.stream.isPlaying())
							break;					

						int lastSendBuf;
						synchronized(this.bufferLock)
						{
							bufferTime = getBufferTime();
							int maxBufferTime = client.getMaximumSetBufferTime();
							if (maxBufferTime > 0 && bufferTime > maxBufferTime)
								bufferTime = maxBufferTime;
							lastSendBuf = this.cursor.getLastSendBufferTime();
							this.cursor.setLastSendBufferTime((int)bufferTime);
						}

						long clockTime = System.currentTimeMillis();

						int bufferExtra = Math.max(this.currentBufferTime, (int)bufferTime);
						boolean pauseThrottle = false;
						// A delayed fill, or a buffer-time increase such as 1000 to 3000, resets
						// the send count, so filtering stays off until minSendSeqCount sends have
						// happened again.
						if (this.cursor.isDelayedFillBuffer() || bufferTime > lastSendBuf)
						{
							this.cursor.setSendSeqCount(0);
							if (bufferTime > lastSendBuf)
								pauseThrottle = true;
						} 

						// Lead equals wall-clock time elapsed minus media time elapsed, plus
						// buffer. For example, 10000 ms elapsed, 9000 ms of timecode and
						// bufferExtra 2000 give timeAhead 3000.
						long msElapsed = clockTime - this.cursor.getRealStartTime();
						long tcElapsed = this.cursor.getLastTCAdj() - this.cursor.getStartTC();
						timeAhead = msElapsed - tcElapsed;
						// account for buffer delays
						timeAhead += bufferExtra;

						boolean lastTooClose = false;
						boolean isBufferLow = false;
						int filter = 7;
						boolean audioFilter = false;
						int trackerBufferLen = 0;
						long bestTCAhead = 0;

						// estimate how far ahead of the client the sent data is
						ClientResponseTracker latestWriteTracker = clientWriteListener.getLastTracker();
						if (latestWriteTracker != null)
						{
							PlaylistTracker pltracker = (PlaylistTracker)latestWriteTracker.getInfo(src);
							if (pltracker != null)
							{
								trackerBufferLen = this.latestTracker.sendBufferTime;
								PlaylistTracker lasttracker = null;
								PlaylistTracker iter = this.latestTracker.next;
								boolean foundReset = false;
								int audioTracks = 0;

								// An acknowledged tracker older than the last reset is replaced by
								// the reset tracker, if the walk finds it.
								if (pltracker.sequence < this.lastTrackerId)
									foundReset = true;

								while(iter != null)
								{
									if (iter.sendBufferTime > trackerBufferLen)
										trackerBufferLen = iter.sendBufferTime;
									
									// The chain is cut after the first tracker older than the
									// acknowledged one, so older records drop out of the list.
									if (iter.sequence < pltracker.sequence)
									{
										iter.next = null;
										break;
									}
									if (foundReset && iter.sequence == this.lastTrackerId)
										lasttracker = iter;
									
									if (iter.hasAudio)
										audioTracks++;
									
									iter = iter.next;
								}
								
								if (lasttracker != null)
									pltracker = lasttracker;

								if (pltracker.sequence >= this.lastTrackerId)
								{
									long sent = latestWriteTracker.getSent();
									long size = latestWriteTracker.getSize();
									long sendTime = (pltracker.firstTimecode + ((pltracker.lastTimecode-pltracker.firstTimecode) * sent / size));
									bestTCAhead = this.latestTracker.lastTimecode - sendTime - trackerBufferLen - this.currentAudioBuffer;

									// Two or more pending audio trackers, or a lead above the
									// larger of the max and high thresholds, set the flag that
									// stops this throttled pass.
									if (audioTracks >= 2 || (bestTCAhead > Math.max(this.maxBufferThreshold, this.highBufferThreshold)))
										isBufferLow = true;

									// Filters are picked only after more than one send: above high
									// gives 0, above mid gives 1, above low gives 3, otherwise 7.
									// Any value other than 7 makes the next write wait for a key
									// frame.
									if (this.cursor.getSendSeqCount() > 1)
									{
										if (bestTCAhead > this.maxBufferThreshold)
											lastTooClose = true;
										
										if (bestTCAhead > this.highBufferThreshold)
											filter = 0;
										else if (bestTCAhead > this.midBufferThreshold)
											filter = 1;
										else if (bestTCAhead > this.lowBufferThreshold)
											filter = 3;
									}
								}
							}
						}

						if (this.lastVideoFilter != filter)
							WMSLoggerFactory.getLogger(PlaylistPlayer.class).debug(com.lanteza.util.JSON.substring("", 17+52) + src + com.lanteza.util.JSON.substring("", -28-(-8)) + this.lastVideoFilter + "" + filter + com.lanteza.util.JSON.substring("", 456/71) + bestTCAhead + com.lanteza.util.Base64.equals(57*43, "") + trackerBufferLen);

						// The filters take effect only outside fast play, with dropFrames false
						// and enough sends counted. The audio filter follows lastTooClose;
						// otherwise both are cleared to 7 and false.
						if (!fastPlayMode && !this.dropFrames && this.cursor.getSendSeqCount() >= this.minSendSeqCount)
						{
							audioFilter = lastTooClose;
						}
						else
						{
							filter = 7;
							audioFilter = false;
						}

						// Receive-FPS values below -1 raise the filter: -2 changes 7 to 3, and -3
						// changes 7 or 3 to 1 and also waits for a key frame.
						int receiveVideoFPS = this.stream.getReceiveVideoFPS();
						if (receiveVideoFPS < -1)
						{
							if (receiveVideoFPS == -2 && filter == 7)
								filter = 3;
							else if (receiveVideoFPS == -3 && (filter == 7 || filter == 3))
							{
								filter = 1;
								this.cursor.setWaitForKeyFrame(true);
							}
						}

						writeControl.setVideoFilter(filter);
						writeControl.setAudioFilter(audioFilter);
						this.lastVideoFilter = filter;

						lastVideoFilter = writeControl.getVideoFilter();
						videoFilterLimit = msElapsed - tcElapsed;
						sendSeqCount = this.cursor.getSendSeqCount();
						availTime = timeAhead;

						if (this.cursor.isBreakLoop() || !this.running)
							break;

						if (this.throttled)
						{
							// Throttled rules: a pass that is too far behind is skipped, the lead
							// is at least currentAudioBuffer, a flagged buffer stops the pass, and
							// the lead is capped at maxTimecodeAhead.
							if (timeAhead < -currentVideoBuffer)
								break;

							if (timeAhead < currentAudioBuffer)
								timeAhead = currentAudioBuffer;

							if (isBufferLow)
							{
								// Moving the real start makes msElapsed equal tcElapsed minus
								// bufferExtra, so an immediate next pass computes timeAhead of 0.
								this.cursor.setRealStartTime(clockTime - tcElapsed + bufferExtra);
								break;
							}
							
							if (timeAhead > this.maxTimecodeAhead)
								timeAhead = this.maxTimecodeAhead;
						}
						else
						{
							timeAhead = currentAudioBuffer;
						}
					}

					long lastTime = 0;
					// The write limit is the adjusted last timecode plus the lead, held one
					// millisecond before endTC. For example, last 9000, lead 3000 and end 10000
					// give 9999 and mark the node as ending.
					lastTime = this.cursor.getLastTCAdj() + timeAhead;
					boolean atEndOfNode = false;


					if (this.cursor.getEndTC() >= 0)
					{
						if (lastTime > this.cursor.getEndTC())
						{
							atEndOfNode = true;
							lastTime = this.cursor.getEndTC();
							if (lastTime > 0)
								lastTime--;
						}
					}

					writeControl.setMaxTC(lastTime);

					if (!hasVideo)
					{
						sendBurstStart(outStream, stream);
						hasVideo = true;
					}

					int written = (int)this.playlistPlayer.writePackets(stream, outStream, amfAudio, amfVideo, amfSetData, this.cursor, writeControl, writeResults, bytesRead, fastPlaySettings, isPlaylistReset);
					sendBurstEnd(outStream, stream);
					hasVideo = false;
					totalWritten += written;
					this.cursor.incSendSeqCount();
					// A non-7 filter may drop frames, so the next batch has to start from a key
					// frame.
					if (writeControl.getVideoFilter() != 7)
						this.cursor.setWaitForKeyFrame(true);
					if (this.cursor.isDelayedFillBuffer())
						this.cursor.setDelayedFillBuffer(false);

					synchronized(this.stream)
					{
						if (!this.cursor.isBreakLoop() && this.running)
						{
							if (atEndOfNode)
								writeResults.setHitEnd(true);
							if (writeResults.isHitEnd())
							{
								// If the stop timecode is not known yet, the last timecode written
								// becomes the node's stop. Later length and offset sums then use
								// it.
								if (writeControl.getMaxTC() != 0 && !node.isStopTCValid())
									node.setStopTC(this.cursor.getLastTC());

								totalWritten += this.advanceNodeAndSend(outStream, node);
							}
						}
					}
				}
			}
		}
		while(false);


		synchronized(this.stream)
		{
			// Runs after every break, so enterReader() is always matched.
			this.cursor.leaveReader();
		}
		
		if (totalWritten > 0 && playlistPlayerLogger != null)
		{
			String str = com.lanteza.util.Base64.equals(12-53, "") + lastVideoFilter;
			str = str + com.lanteza.util.Base64.equals(-1-16, "") + availTime;
			str = str + com.lanteza.util.Base64.equals(32-36, "") + videoFilterLimit + "" + this.lowBufferThreshold + "" + this.midBufferThreshold + "" + this.highBufferThreshold + "" + this.maxBufferThreshold + "";
			str = str + com.lanteza.util.Base64.equals(189/40, "") + sendSeqCount + "" + this.minSendSeqCount + "";
			playlistPlayerLogger.debug(com.lanteza.util.JSON.substring("", 37-(-60)) + totalWritten + com.lanteza.util.Base64.equals(409/63, "") + this.cursor.getLastTC() + com.lanteza.util.JSON.substring("", 55*23) + (this.cursor.getLastTC() + this.cursor.getStartTCOffset()));
			playlistPlayerLogger.debug(str);
		}
		// Each pass that wrote bytes pushes a tracker holding the write results' timecode range
		// and the buffer time onto the chain. It is attached to the client's pending write tracker
		// for later acknowledgement lookups, and packetCount holds the pass's byte total.
		if (writeResults != null && totalWritten > 0)
		{
			tracker = this.getOrCreateTracker(tracker, false);
			tracker.packetCount = totalWritten;		
			tracker.firstTimecode = writeResults.getFirstTC();
			tracker.lastTimecode = writeResults.getLastTC();
			tracker.sendBufferTime = this.cursor.getLastSendBufferTime();
			tracker.next = this.latestTracker;
			this.latestTracker = tracker;

        	ClientResponseTracker clientTracker = clientWriteListener.getPendingTracker();
        	clientTracker.putInfo(src, tracker);

		}
		return totalWritten;
	}

	/**
	 * Maps a playlist-wide timecode to a node and a file timecode, opens and seeks the reader, and
	 * stores the result in the cursor for the next play() pass. It also sets the end timecode, the
	 * node offset and the log events. Seeks and unpauses are refused while too many audio trackers
	 * are pending.
	 */
	private final void seekInternal(long seekTC, int seekType)
	{
		if (this.playlist == null)
			return;

		if (this.playlist.size() <= 0)
			return;

		PlaylistNode node = this.playlist.get(this.nodeIndex);

		if (node == null)
			return;

		synchronized(this.stream)
		{
			// check the active pending tracked packets
			if ((seekType == SEEKTYPE_SEEK || seekType == SEEKTYPE_UNPAUSE) && this.maxConcurrentSends > 0)
			{
				int activeSends = this.countPendingTrackers(this.stream);
				if (activeSends > this.maxConcurrentSends)
				{
		    		WMSLoggerFactory.getLogger(ModuleCore.class).warn(com.lanteza.util.Base64.equals(332/106, "") + activeSends + "" + this.maxConcurrentSends + "", 
		    				stream, 
		    				com.lanteza.util.JSON.substring("", 114-95), 
		    				"", 
		    				500, 
		    				node.getName());
					return;
				}
			}

			// find the node that contains the seek position
			int newIndex = -1;
			int playlistSize = this.playlist.size();
			// Picks the first node whose cumulative end reaches seekTC, or the last node, and
			// makes seekTC relative to it. With lengths 10000, 8000 and 6000, a seek to 15000
			// picks index 1 at 5000.
			if (playlistSize > 1)
			{
				long startTC = 0;
				for(int i = 0; i < playlistSize; i++)
				{
					long nodeLen = this.getNodeLength(this.playlist.get(i));
					if (seekTC <= startTC + nodeLen || i == playlistSize-1)
					{
						newIndex = i;
						seekTC -= startTC;
						break;
					}
					else
					{
						startTC += nodeLen;
					}
				}
				// Moving to another node drops the current reader so the new node's file is opened
				// below.
				if (this.nodeIndex != newIndex)
				{
					// close the current reader
					if (this.playlistPlayer != null)
						this.playlistPlayer.close();
					this.playlistPlayer = null;
					this.nodeIndex = newIndex;
					node = this.playlist.get(this.nodeIndex);
				}
			}

			if (this.playlistPlayer == null)
				this.playlistPlayer = this.openReader(node);

			if (this.playlistPlayer == null)
				return;

			if (!this.playlistPlayer.isOpen())
			{
				String streamStoragePath = stream.getStreams().getAppInstance().getStreamStoragePath();
				try
				{
					this.playlistPlayer.open(streamStoragePath, node.getName());
					this.cursor.setStartPlaying(true);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(PlaylistPlayer.class).error(com.lanteza.util.JSON.substring("", 33*61) + streamStoragePath + "" + node.getName() + com.lanteza.util.JSON.substring("", 33*17), e);
				}
			}

			if (this.playlistPlayer.isOpen())
			{
				// The seeking and interrupt flags are set on the cursor before the reader is
				// repositioned.
				this.cursor.setSeeking(true);
				this.cursor.setInterruptPlay();

				if (!node.isStartTCValid())
					this.getNodeLength(node);

				// Converts a node-relative time to file time. For example, startTC 2000 and 5000
				// give 7000.
				seekTC += node.getStartTC();
				
				int nextVideoTarget = 0;

				long originalTC = seekTC;
				long newTC = seekTC;
				IMediaReaderStreamPosition seekStreamPos = null;
				nextVideoTarget = this.cursor.getSeekVideoTarget();
				// An unpause with seek target 1 always seeks with video target 1.
				if (this.cursor.getSeekTarget() == 1 && seekType == SEEKTYPE_UNPAUSE)
					nextVideoTarget = 1;
				// A smart-pause-capable unpause skips the reader seek, so the result is the
				// requested time with no video position.
				if (seekType != SEEKTYPE_UNPAUSE || !this.smartPauseCapable) 
				{		
					PlaylistSeekResult seekResult = this.playlistPlayer.seek(seekTC, nextVideoTarget);

					if (seekResult == null)
					{
						newTC = 0;
						this.playlistPlayer.rewind();
					}
					else
					{
						switch(this.cursor.getSeekTarget())
						{
							case 1:
								if (seekResult.getVideoStreamPos() == null ? false : seekResult.getVideoStreamPos().isValid())
								{
									newTC = seekResult.getResultVideoTimecode();
									this.playlistPlayer.setStreamPosition(seekResult.getVideoStreamPos());
									seekStreamPos = seekResult.getVideoStreamPos();
								}
								else
								{
									newTC = seekResult.getResultTimecode();
									this.playlistPlayer.setStreamPosition(seekResult.getStreamPos());
								}
								break;
							case 3:
							case 4:
								newTC = seekResult.getResultTimecode();
								seekStreamPos = seekResult.getVideoStreamPos();
								this.playlistPlayer.setStreamPosition(seekResult.getStreamPos());
								break;
							}
					}
				}
				
				this.cursor.setSeekType(seekType);
				this.cursor.addSeekType(seekType);
				this.cursor.setSeekReqLocation(originalTC);
				this.cursor.setSeekResLocation(newTC);
				this.cursor.setSeekVideoStreamPos(seekStreamPos);
				this.cursor.setSendAbsVideoTC(true);
				this.cursor.setSendAbsBroadcastTC(true);
				this.cursor.setSendAbsAudioTC(true);
				this.cursor.setStartPlaying(true);
				this.cursor.setFillBuffer(true);
				long endTC = -1;
				// The end uses the cached stop when there is one; otherwise playStart plus playLen
				// is aligned with seek target 4 and cached.
				if (node.getPlayLen() > 0)
				{
					if (node.getStopTC() == -1)
					{
						endTC = 0;
						if (node.getPlayStart() > 0)
							endTC = Math.round(node.getPlayStart());
						endTC += Math.round(node.getPlayLen());
						PlaylistSeekResult seekResults = this.playlistPlayer.seek(endTC, 4);
						if (seekResults != null)
							endTC = seekResults.getResultTimecode();
						node.setStopTC(endTC);
					}
					else
					{
						endTC = node.getStopTC();
					}
				}
				this.cursor.setEndTC(endTC);
				this.cursor.setStartTCOffset(this.getNodeOffset(this.playlist, this.nodeIndex));

				this.cursor.setSeeking(false);

				WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.JSON.substring("", 37*11), new Long(newTC));

				// An unpause re-enables the stop log event, because the pause logged its own
				// event; other seeks log a different event.
				if (seekType == SEEKTYPE_UNPAUSE)
				{
					this.stream.setSendPlayStopLogEvent(true);
					this.putLogNode(node);
					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, 
							stream, 
							com.lanteza.util.JSON.substring("", 49*35), 
							"", 
							200, 
							node.getName());
					this.clearLogNode();
				}
				else
				{
					this.putLogNode(node);
					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, 
							stream, 
							com.lanteza.util.Base64.equals(55+11, ""), 
							"", 
							200, 
							node.getName());
					this.clearLogNode();
				}
			}
		}
	}

	/**
	 * The timecode is playlist-wide; see seekInternal().
	 */
	public void seek(long seekTC)
	{
		seekInternal(seekTC, SEEKTYPE_SEEK);
	}

    public void pauseRaw(int pause, long timecode)
    {
    	
    }

	/**
	 * pause -1 toggles the current state, 1 pauses and any other value resumes. Pausing sends a
	 * notification and logs; resuming seeks to the timecode as an unpause, with the lock
	 * re-entered.
	 */
	public void pause(int pause, long timecode)
	{
		synchronized(this.stream)
		{
			boolean last;
			if (pause == -1)
				last = this.stream.isPlaying();
			else
				last = pause == 1 ? true : false;

			this.stream.setIsPlaying(!last);

			if (last)
			{
				PlaylistNode node = this.playlist.get(nodeIndex);
				this.stream.sendPauseNotify(timecode, node == null ? this.stream.getName() : node.getName());
				if (node != null)
					this.putLogNode(node);
				WMSLoggerFactory.getLogger(ModuleCore.class).info(null, 
						stream, 
						com.lanteza.util.JSON.substring("", 274/49), 
						"", 
						200, 
						(node == null ? this.stream.getName() : node.getName()));
				if (node != null)
					this.clearLogNode();
			}
			else
			{
				seekInternal(timecode, SEEKTYPE_UNPAUSE);
			}
		}
	}

	/**
	 * True when the playlist has at least one node.
	 */
	public boolean play()
	{
		return this.playlist.size() > 0;
	}

	public void setBufferTime(int bufferSize)
	{
		synchronized(this.bufferLock)
		{
			this.bufferTime = bufferSize;
		}
	}

	public int getBufferTime()
	{
		return this.getBufferTime(false);
	}

	/**
	 * Reads the buffer time under bufferLock, the same lock setBufferTime() writes under.
	 */
	public int getBufferTime(boolean seeking)
	{
		synchronized(this.bufferLock)
		{
			return bufferTime;
		}
	}

	/**
	 * Sets the cursor's interrupt flag under the stream lock.
	 */
	public void interruptPlay()
	{
		synchronized(this.stream)
		{
			this.cursor.setInterruptPlay();
		}
	}

	/**
	 * Marks a fresh start for the next play() pass and reads the throttling mode. The stream's
	 * player must be a MediaStreamFilePlay, or the cast throws.
	 */
	public void startPlay()
	{
		synchronized(this.stream)
		{
			this.cursor.setSeekType(SEEKTYPE_NONE);
			this.cursor.addSeekType(SEEKTYPE_NONE);
			this.cursor.setStartPlaying(true);
			this.cursor.setFillBuffer(true);
			this.throttled = ((MediaStreamFilePlay)stream.getPlayer()).isThrottled();
		}
	}

	public void switchPlay()
	{
	}

	/**
	 * Returns the current node's file duration in seconds, for example 90500 ms as 90.5, opening
	 * the reader lazily. It returns 0 when there is no node, no reader or the open fails.
	 */
	public double length()
	{
		double len = 0;
		
		PlaylistNode node = this.playlist.get(this.nodeIndex);

		if (node != null)
		{
			if (this.playlistPlayer == null)
				this.playlistPlayer = this.openReader(node);

			if (this.playlistPlayer == null)
				return len;

			if (!this.playlistPlayer.isOpen())
			{
				synchronized(this.stream)
				{
					if (this.cursor.isBreakLoop() || !this.running)
						return len;				

					String streamStoragePath = this.stream.getStreams().getAppInstance().getStreamStoragePath();
					try
					{
						this.playlistPlayer.open(streamStoragePath, node.getName());
					}
					catch(Exception e)
					{

					}
				}
			}

			if (this.playlistPlayer.isOpen())
			{
				String streamStoragePath = this.stream.getStreams().getAppInstance().getStreamStoragePath();
				len = this.playlistPlayer.getDuration() / 1000.0;
			}
		}
		
		return len;
	}

	/**
	 * Same lazy open as length(), returning the reader's length value, or 0 when nothing can be
	 * opened.
	 */
	public long size()
	{
		long size = 0;

		PlaylistNode node = this.playlist.get(this.nodeIndex);

		if (node != null)
		{
			if (this.playlistPlayer == null)
				this.playlistPlayer = this.openReader(node);

			if (this.playlistPlayer == null)
				return size;

			if (!this.playlistPlayer.isOpen())
			{
				synchronized(this.stream)
				{
					if (this.cursor.isBreakLoop() || !this.running)
						return size;				

					String streamStoragePath = this.stream.getStreams().getAppInstance().getStreamStoragePath();
					try
					{
						this.playlistPlayer.open(streamStoragePath, node.getName());
					}
					catch(Exception e)
					{

					}
				}
			}

			if (this.playlistPlayer.isOpen())
			{
				String streamStoragePath = this.stream.getStreams().getAppInstance().getStreamStoragePath();
				size = this.playlistPlayer.getLength();
			}
		}
		return size;
	}

	/**
	 * Publishes the current or logged node's reader path, extension, length, duration, name and
	 * play request as global log values. Query-string values are set or removed to match the node.
	 */
	public void updateLoggingValues()
	{
		PlaylistNode node = this.getLogNode();
		if (node != null)
		{
			if (this.playlistPlayer == null)
				this.playlistPlayer = this.openReader(node);

			if (this.playlistPlayer == null)
				return;

			if (!this.playlistPlayer.isOpen())
			{
				synchronized(this.stream)
				{
					if (this.cursor.isBreakLoop() || !this.running)
						return;				

					String streamStoragePath = this.stream.getStreams().getAppInstance().getStreamStoragePath();
					try
					{
						this.playlistPlayer.open(streamStoragePath, node.getName());
					}
					catch(Exception e)
					{

					}
				}
			}
						
			if (this.playlistPlayer.isOpen())
			{
				String streamStoragePath = this.stream.getStreams().getAppInstance().getStreamStoragePath();
				
				WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(60+22, ""), this.playlistPlayer.getPath());
				WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.JSON.substring("", 972/211), this.playlistPlayer.getMediaExtension());

				WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(59*53, ""), new Long(this.playlistPlayer.getLength()));
				WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.JSON.substring("", 27*5), new Double(this.playlistPlayer.getDuration() / 1000.0));
				WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(-30-(-59), ""), node.getName());
				
				if (WMSLoggerFactory.getGlobalLogValue(com.lanteza.util.Base64.equals(33*51, "")) != null)
					WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.JSON.substring("", 49*25), WMSLoggerFactory.getGlobalLogValue(""));
				else
					WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(9+113, ""), node.getName());
				
				// Only set when no value is already present, so a value published elsewhere is
				// kept.
				if (!WMSLoggerFactory.isGlobalLogValueSet(com.lanteza.util.Base64.equals(31+53, "")))
					WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(85+36, ""), new Long(this.cursor.getLastTC()));				
				
				String playRequest = this.stream.getClient().getUri()+"" + node.getName();
				WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(-27-(-43), ""), playRequest);
				String queryStr = node.getQueryStr();
				if (queryStr.length() > 0)
				{
					WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(-35-(-42), ""), queryStr);
					WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(-30-(26), ""), queryStr);
					playRequest = playRequest + "" + queryStr;
				}
				else
				{
					WMSLoggerFactory.removeGlobalLogValue(com.lanteza.util.Base64.equals(39*25, ""));
					WMSLoggerFactory.removeGlobalLogValue(com.lanteza.util.Base64.equals(49*11, ""));
				}
				
				WMSLoggerFactory.putGlobalLogValue(com.lanteza.util.Base64.equals(23+125, ""), playRequest);
			}
		}
	}

	/**
	 * Delegates to the cursor, which the constructor may have configured from properties.
	 */
	public int getSeekTarget()
	{
		return this.cursor.getSeekTarget();
	}

	/**
	 * Closes a reader that is still open when the player is collected, ignoring any exception from
	 * close.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			if (this.playlistPlayer != null)
				this.playlistPlayer.close();
			this.playlistPlayer = null;
		}
		catch (Exception e)
		{
		}
		super.finalize();
	}

}
