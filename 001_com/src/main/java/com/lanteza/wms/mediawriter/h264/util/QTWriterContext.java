/*
 * Holds the state shared by every track while a QuickTime-style movie is written: the movie
 * timescale (90000 by default), the creation time in QuickTime seconds, the tracks keyed by type,
 * the temp file handle and the offsets found when appending to an existing file. Each track's
 * addPacket converts its timestamp to the movie timescale and calls addPacket here. Once that time
 * has moved at least flushInterval past the last flush, every track writes its buffered packets to
 * the output as one chunk. Calling flush(out) writes the last chunks and closes every track's
 * sample tables.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediareader.h264.atom.QTAtom;
import com.lanteza.wms.mediawriter.MediaWriterStatus;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class QTWriterContext
{
	/**
	 * Equals 4294967296, one more than the largest unsigned 32-bit value.
	 */
	public final static long MAXVERSIONZERO_VALUE	= 0xFFFFFFFFL+1L;
	
	/**
	 * One 64-byte scratch array; getWorkBuffer returns this same array on every call, so callers
	 * that share it must not use it at overlapping times.
	 */
	private byte workBuffer[] = new byte[64];
	private String majorBrand = JSON.substring("", 68 + 116);
	private int majorBrandVersion = 0;
	private String compatibleBrands[] = {JSON.substring("tmp-", 35 * 31), JSON.substring("sots", 105 - 43), JSON.substring("", 19 + 94)};
	private Map<Integer, QTWriterContextTrack> tracksByType = new HashMap<Integer, QTWriterContextTrack>();
	private List<QTWriterContextTrack> tracks = new ArrayList<QTWriterContextTrack>();
	private Stack<Long> startLocStack = new Stack<Long>();
	private long timescale = 90000;
	private long time = 0;
	private long mdatLocation = -1;
	private long lastPacketTime = -1;
	/**
	 * Copied from timescale when the field is set up (90000), so a later setTimescale does not
	 * change the flush interval.
	 */
	private long flushInterval = timescale;
	private RandomAccessFile tmpOut = null;
	private boolean isAppend = false;
	private QTWriterTmpItem moovAtomTmpItem = null;
	/**
	 * Stays -1 until an existing file's offsets are loaded; isAppendLoaded and isMoovAboveMDat
	 * test for this value.
	 */
	private long mdatAppendOffset = -1L;
	private QTAtom mdatAppendAtom = null;
	private long moovAppendOffset = -1L;
	private long appendDuration = 0;
	private boolean debugLog = false;
	private String outPath = "";
	private int highestAtomVersion = 0;
	
	public QTWriterContext()
	{
		debugLog = WMSLoggerFactory.getLogger(QTWriterContext.class).isDebugEnabled();

		// QuickTime time base: seconds since 1904-01-01
		time = new Date().getTime();
		// The milliseconds are cut to whole seconds and then shifted by 2082844800, the number of
		// seconds between the QuickTime epoch and the Unix epoch.
		time = (int)(time / 1000L) + 2082844800L;
	}
	
	/**
	 * Keeps the running maximum, so a lower version passed later never lowers it.
	 */
	public void updateHighestAtomVersion(int atomVersion)
	{
		if (atomVersion > highestAtomVersion)
			highestAtomVersion = atomVersion;
	}
	
	public void setIsAppend(boolean append)
	{
		isAppend = append;
	}
	
	public boolean isAppend()
	{
		return isAppend;
	}
	
	public void setTmpOut(RandomAccessFile tmpOut)
	{
		this.tmpOut = tmpOut;
	}
	
	public RandomAccessFile getTmpOut()
	{
		return tmpOut;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public byte[] getWorkBuffer()
	{
		return workBuffer;
	}
	
	public String[] getCompatibleBrands()
	{
		return compatibleBrands;
	}
	
	public String getMajorBrand()
	{
		return majorBrand;
	}
	
	public int getMajorBrandVersion()
	{
		return majorBrandVersion;
	}
	
	public QTWriterContextTrack getVideoTrack()
	{
		return getTrack(QTWriterContextTrack.TRACK_VIDEO);
	}
	
	public QTWriterContextTrack getAudioTrack()
	{
		return getTrack(QTWriterContextTrack.TRACK_AUDIO);
	}

	public QTWriterContextTrack getDataTrack()
	{
		return getTrack(QTWriterContextTrack.TRACK_DATA);
	}
	
	public List<QTWriterContextTrack> getTracks()
	{
		// Returns a copy, so a caller can iterate over it while getTrack adds new tracks.
		return new ArrayList<QTWriterContextTrack>(tracks);
	}
	
	public void addTrack(QTWriterContextTrack track)
	{
		// A second track of the same type replaces the map entry, so getTrack returns the newer
		// one, but the list keeps both.
		Integer key = new Integer(track.getTrackType());
		tracksByType.put(key, track);
		tracks.add(track);
	}
	
	/**
	 * Creates and registers a track on first request, so the video, audio and data getters never
	 * return null and the map holds at most one track per type.
	 */
	public QTWriterContextTrack getTrack(int trackType)
	{
		Integer key = new Integer(trackType);
		
		QTWriterContextTrack track = tracksByType.get(key);
		
		if (track == null)
		{
			track = new QTWriterContextTrack(this, trackType);
			tracksByType.put(key, track);
			tracks.add(track);
		}
		
		return track; 
	}
	
	public MediaWriterStatus addPacket(RandomAccessFile out, long size, long timestamp)
	{
		MediaWriterStatus rc = new MediaWriterStatus();
		
		// The first packet only sets the reference time. With flushInterval 90000, packets at 0
		// and 45000 cause no flush; the packet at 90000 gives d = 90000 and flushes every track.
		if (lastPacketTime < 0)
			lastPacketTime = timestamp;
		
		long d = timestamp-lastPacketTime;
		
		if (d >= flushInterval)
		{
			rc = flush(out, false);
			// The reference time moves only when the flush succeeds, so after a failure the next
			// packet tries again.
			if (rc.isSuccess())
				lastPacketTime = timestamp;
		}
		
		return rc;
	}
	
	public MediaWriterStatus flush(RandomAccessFile out)
	{
		return flush(out, true);
	}
	
	public MediaWriterStatus flush(RandomAccessFile out, boolean isComplete)
	{
		MediaWriterStatus rc = new MediaWriterStatus();
		
		// Tracks are visited in HashMap order, and that order is the order in which their chunks
		// land in the output.
		for(QTWriterContextTrack track : tracksByType.values())
		{
			rc=track.flush(out, isComplete);
		}
		
		return rc;
	}
	
	public void pushStartLoc(long startLoc)
	{
		startLocStack.push(startLoc);
	}
	
	public long popStartLoc()
	{
		return startLocStack.pop();
	}
	
	public long getTimescale()
	{
		return timescale;
	}
	
	public void setTimescale(long timescale)
	{
		this.timescale = timescale;
	}
	
	/**
	 * The longest track wins once each track's duration has been converted to the movie timescale.
	 */
	public long getDuration()
	{
		long duration = 0;
		
		for(QTWriterContextTrack track : tracksByType.values())
		{
			long t = track.getDuration(timescale);
			if (t > duration)
			{
				duration = t;
			}
		}
		
		return duration;
	}
	
	public int getNextTrackId()
	{
		// Ids follow the number of tracks in the map, so tracks created one after another get 1,
		// 2, 3.
		return tracksByType.size()+1;
	}
	
	public long getMdatLocation()
	{
		return mdatLocation;
	}

	public void setMdatLocation(long mdatLocation)
	{
		this.mdatLocation = mdatLocation;
	}

	public QTWriterTmpItem getMoovAtomTmpItem()
	{
		return moovAtomTmpItem;
	}
	
	public void setMoovAtomTmpItem(QTWriterTmpItem moovAtomTmpItem)
	{
		this.moovAtomTmpItem = moovAtomTmpItem;
	}

	public long getMdatAppendOffset()
	{
		return mdatAppendOffset;
	}

	public void setMdatAppendOffset(long mdatAppendOffset)
	{
		this.mdatAppendOffset = mdatAppendOffset;
	}

	public long getMoovAppendOffset()
	{
		return moovAppendOffset;
	}

	public void setMoovAppendOffset(long moovAppendOffset)
	{
		this.moovAppendOffset = moovAppendOffset;
	}
	
	public boolean isAppendLoaded()
	{
		return moovAppendOffset != -1 && mdatAppendOffset != -1;
	}
	
	/**
	 * True only when both offsets are loaded and moov starts before mdat.
	 */
	public boolean isMoovAboveMDat()
	{
		return moovAppendOffset != -1 && mdatAppendOffset != -1 && moovAppendOffset < mdatAppendOffset;
	}

	public long getAppendDuration()
	{
		return appendDuration;
	}
	
	public long getAppendDurationMillis()
	{
		// For example, an appendDuration of 180000 at a timescale of 90000 gives 2000 ms; a zero
		// timescale gives 0 and does not divide.
		if (timescale != 0)
			return appendDuration * 1000L / timescale;
		return 0;
	}

	public void setAppendDuration(long appendDuration)
	{
		this.appendDuration = appendDuration;
	}

	public QTAtom getMdatAppendAtom()
	{
		return mdatAppendAtom;
	}

	public void setMdatAppendAtom(QTAtom mdatAppendAtom)
	{
		this.mdatAppendAtom = mdatAppendAtom;
	}
	
	public boolean isDebugLog()
	{
		return debugLog;
	}
	
	public String getOutPath()
	{
		return outPath;
	}
	
	public void setOutPath(String outPath)
	{
		this.outPath = outPath;
	}

	public int getHighestAtomVersion()
	{
		return highestAtomVersion;
	}
}
