/*
 * Picks the packets to send on each play call, hands each one to the packetizer of its RTP track,
 * then flushes every track that took a packet. For a live stream it walks the play packets of the
 * same-named stream and remembers the last sequence number it has seen. For a file it reads from a
 * cursor up to a timecode that moves with the wall clock. The selection state is guarded by lock,
 * which setLock can replace with an object the caller shares; packetizing runs outside the lock.
 * reset clears all of this state, while the RTP stream's reset flag clears the sequence and the
 * VOD clock.
 */
package com.lanteza.wms.stream.rtp;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.rtp.packetizer.IRTPPacketizer;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends a stream to the RTP tracks of its RTSP session: the new packets of a live stream, or the
 * packets of a recorded file at the speed they were recorded.
 */
public class RTPPlayer
{
	private static final Class<RTPPlayer> CLASS = RTPPlayer.class;
	/**
	 * Milliseconds of file media let out ahead of the wall clock on each read.
	 */
	public static final int VOD_READAHEAD = 250;

	private IMediaStreamPlay stream = null;
	/**
	 * setLock can swap this for an object the caller also holds, so that selection and the
	 * caller's own changes exclude each other.
	 */
	private Object lock = new Object();

	/**
	 * -1 means the next live read must choose a starting point; otherwise it holds the highest
	 * sequence number already seen.
	 */
	private long lastSeq = -1;
	/**
	 * -1 means no target; packets of that type below a target sequence are never sent.
	 */
	private long targetAudioSeq = -1;
	private long targetVideoSeq = -1;

	/**
	 * Keeps the file read position between calls; reset replaces it with a fresh cursor.
	 */
	private PlaylistCursor vodCursor = new PlaylistCursor();
	/**
	 * Timecode that maps to vodStartTime on the wall clock; -1 makes the next read take the
	 * stream's VOD start timecode.
	 */
	private long vodStartTC = -1;
	private long vodStartTime = -1;
	/**
	 * Once true, file reads return nothing until a reset.
	 */
	private boolean vodEnded = false;

	public RTPPlayer(IMediaStreamPlay stream)
	{
		this.stream = stream;
	}

	public void setLock(Object lock)
	{
		this.lock = lock;
	}

	public void reset()
	{
		synchronized (lock)
		{
			lastSeq = -1;
			vodStartTC = -1;
			vodStartTime = -1;
			vodEnded = false;
			vodCursor = new PlaylistCursor();
		}
	}

	public void setTargetAudioSeq(long targetAudioSeq)
	{
		synchronized (lock)
		{
			this.targetAudioSeq = targetAudioSeq;
		}
	}

	public void setTargetVideoSeq(long targetVideoSeq)
	{
		synchronized (lock)
		{
			this.targetVideoSeq = targetVideoSeq;
		}
	}

	private RTPStream getRTPStream()
	{
		IMediaStream parent = stream.getParent();
		return parent == null ? null : parent.getRTPStream();
	}

	private int getNextSequence(RTPTrack track)
	{
		IRTPPacketizer packetizer = track == null ? null : track.getRTPPacketizer();
		// Without a track or a packetizer the next sequence is reported as 1.
		return packetizer == null ? 1 : packetizer.getNextSequence();
	}

	public int getNextVideoSequence()
	{
		RTPStream rtpStream = getRTPStream();
		return getNextSequence(rtpStream == null ? null : rtpStream.getVideoTrack());
	}

	public int getNextAudioSequence()
	{
		RTPStream rtpStream = getRTPStream();
		return getNextSequence(rtpStream == null ? null : rtpStream.getAudioTrack());
	}

	// the file packets of the next durationMS milliseconds, leaving the read position where it was
	public List<AMFPacket> peekVODPackets(RTPStream rtpStream, int durationMS)
	{
		List<AMFPacket> packets = new ArrayList<AMFPacket>();
		IMediaReader mediaReader = rtpStream.getMediaReader();
		if (mediaReader == null)
			return packets;

		synchronized (lock)
		{
			// The reader position is saved and restored, and a separate cursor is used, so the
			// peek leaves both the reader and vodCursor where they were.
			IMediaReaderStreamPosition position = mediaReader.getStreamPosition();
			PlaylistCursor peekCursor = new PlaylistCursor();
			PlaylistWriteControl writeControl = peekCursor.getWriteControl();
			// The window starts where the last real read stopped; for example, a last timecode of
			// 11250 with durationMS 500 reads up to 11750.
			writeControl.setMaxTC(rtpStream.getVODLastTimeTC() + durationMS);
			mediaReader.writePackets(packets, peekCursor, writeControl, peekCursor.getWriteResults(), new long[8], null);
			mediaReader.setStreamPosition(position);
		}
		return packets;
	}

	// file packets go out from firstPacketTC on, paced by the wall clock from now
	public void resetVODThrottling(long firstPacketTC)
	{
		synchronized (lock)
		{
			// Because this makes vodStartTC 0 or more, getVODPackets keeps this origin and does
			// not take the stream's VOD start timecode.
			vodStartTC = firstPacketTC;
			vodStartTime = System.currentTimeMillis();
		}
	}

	public int play(OutputStream outStream, long[] packetCounts)
	{
		RTPStream rtpStream = getRTPStream();
		// A paused stream sends nothing and returns 0 without touching the selection state.
		if (rtpStream == null || rtpStream.isPaused())
			return 0;

		List<AMFPacket> packets = null;
		synchronized (lock)
		{
			// The flag is consumed here, so a request to reset the play stream restarts selection
			// exactly once.
			if (rtpStream.isResetPlayStream())
			{
				rtpStream.setResetPlayStream(false);
				lastSeq = -1;
				vodStartTC = -1;
				vodEnded = false;
			}
			packets = rtpStream.isLive() ? getLivePackets() : getVODPackets(rtpStream);
		}

		int totalSize = 0;
		Set<RTPTrack> usedTracks = new HashSet<RTPTrack>();
		for (AMFPacket packet : packets)
		{
			RTPTrack track = null;
			// MPEG-TS output sends every packet to the single stream track; otherwise type 8 goes
			// to the audio track and type 9 to the video track.
			if (rtpStream.isMPEGTSOut())
				track = rtpStream.getStreamTrack();
			else if (packet.getType() == 8)
				track = rtpStream.getAudioTrack();
			else if (packet.getType() == 9)
				track = rtpStream.getVideoTrack();

			// A packet with no matching track or packetizer is dropped, and it is neither counted
			// nor flushed.
			IRTPPacketizer packetizer = track == null ? null : track.getRTPPacketizer();
			if (packetizer == null)
				continue;

			try
			{
				// An exception here is logged and the loop moves on to the next packet, so one bad
				// packet does not stop the rest.
				totalSize += packetizer.handleAMFPacket(outStream, stream.getParent(), track, packet, packet.getAbsTimecode());
				usedTracks.add(track);
				// packetCounts[0] adds up packet sizes and packetCounts[1] counts packets, but
				// only when the array has at least two slots.
				if (packetCounts != null && packetCounts.length > 1)
				{
					packetCounts[0] += packet.getSize();
					packetCounts[1]++;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error("RTPPlayer.play: " + stream.getParent().getContextStr(), e);
			}
		}

		// The set flushes each track once; every track in it got there after its packetizer was
		// found non-null.
		for (RTPTrack track : usedTracks)
			totalSize += track.getRTPPacketizer().flushPackets(outStream, stream.getParent(), track);

		return totalSize;
	}

	private List<AMFPacket> getLivePackets()
	{
		List<AMFPacket> ret = new ArrayList<AMFPacket>();
		IMediaStream parent = stream.getParent();
		// The live source is found in the parent's stream map under the parent's own name.
		IMediaStream liveStream = parent.getStreams().getStream(parent.getName());
		if (liveStream == null)
			return ret;

		List<AMFPacket> playPackets = liveStream.getPlayPackets();
		if (playPackets == null || playPackets.isEmpty())
			return ret;

		// Start point: the lower of the set targets, or else the last key frame, or else the
		// newest packet. For example, audio target 120 and video target 118 give startSeq 118 and
		// lastSeq 117.
		if (lastSeq < 0)
		{
			long startSeq = -1;
			if (targetAudioSeq >= 0 || targetVideoSeq >= 0)
				startSeq = targetAudioSeq < 0 ? targetVideoSeq : (targetVideoSeq < 0 ? targetAudioSeq : Math.min(targetAudioSeq, targetVideoSeq));
			else
			{
				AMFPacket keyFrame = liveStream.getLastKeyFrame();
				startSeq = keyFrame == null ? playPackets.get(playPackets.size() - 1).getSeq() : keyFrame.getSeq();
			}
			lastSeq = startSeq - 1;
		}

		for (AMFPacket packet : playPackets)
		{
			long seq = packet.getSeq();
			// lastSeq moves forward before the target filter runs, so packets that were filtered
			// out are not looked at again on later calls.
			if (seq <= lastSeq)
				continue;
			lastSeq = seq;

			// With the targets above, audio packets 118 and 119 are skipped, while video packets
			// from 118 on go out.
			if (packet.getType() == 8 && seq < targetAudioSeq)
				continue;
			if (packet.getType() == 9 && seq < targetVideoSeq)
				continue;
			ret.add(packet);
		}
		return ret;
	}

	private List<AMFPacket> getVODPackets(RTPStream rtpStream)
	{
		List<AMFPacket> ret = new ArrayList<AMFPacket>();
		IMediaReader mediaReader = rtpStream.getMediaReader();
		if (mediaReader == null || vodEnded)
			return ret;

		long now = System.currentTimeMillis();
		// The first read pins the stream's VOD start timecode to the current wall-clock time.
		if (vodStartTC < 0)
		{
			vodStartTC = rtpStream.getVODStartTimeTC();
			vodStartTime = now;
		}

		// For example, with start timecode 10000 and 1000 ms elapsed, maxTC is 10000 + 1000 + 250
		// = 11250.
		long maxTC = vodStartTC + (now - vodStartTime) + VOD_READAHEAD;
		// If the last read already reached this timecode there is nothing new yet, and the cursor
		// stays untouched.
		if (maxTC <= rtpStream.getVODLastTimeTC())
			return ret;

		PlaylistWriteControl writeControl = vodCursor.getWriteControl();
		PlaylistReaderWriteResults writeResults = vodCursor.getWriteResults();
		writeControl.setMaxTC(maxTC);
		mediaReader.writePackets(ret, vodCursor, writeControl, writeResults, new long[8], null);
		// Recording maxTC as the last timecode makes the next read, and peekVODPackets, start from
		// here.
		rtpStream.setVODLastTimeTC(maxTC);

		long playLen = rtpStream.getVODPlayLen();
		// Packets whose absolute timecode goes past the play length are cut, and the file is
		// marked as ended after this batch.
		if (playLen > 0)
		{
			for (int i = ret.size() - 1; i >= 0; i--)
			{
				if (ret.get(i).getAbsTimecode() > playLen)
				{
					ret.remove(i);
					vodEnded = true;
				}
			}
		}

		if (writeResults.isHitEnd())
			vodEnded = true;
		return ret;
	}
}
