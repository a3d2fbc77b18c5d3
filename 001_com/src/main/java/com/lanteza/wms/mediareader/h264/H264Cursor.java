/*
 * Merges up to three tracks (video, audio and data) into one sample stream ordered by time. Each
 * track has its own QTMediaCursor and an at-end flag. getCurrentCursor picks among the tracks that
 * are not at end, and every per-sample getter and move call goes through that pick, so only the
 * chosen track advances. A track leaves the merge when its cursor cannot move, and the whole walk
 * ends when all three flags are true. Positions can be saved and restored with H264CursorPosition,
 * and close drops every cursor.
 */
package com.lanteza.wms.mediareader.h264;

import com.lanteza.util.JSON;
import com.lanteza.wms.mediareader.h264.atom.QTAtomstbl;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.mediareader.h264.atom.QTMediaCursor;

// walks the samples of a video, an audio and a data track together, in time order
public class H264Cursor
{
	/**
	 * Codes returned by getCurrentType; a result of -1 there means no track is left.
	 */
	public static final int TYPE_AUDIO = 8;
	public static final int TYPE_VIDEO = 9;
	public static final int TYPE_DATA_AMF3 = 15;
	public static final int TYPE_DATA = 18;

	public QTAtomtrak videoTrackAtom = null;
	public QTAtomtrak audioTrackAtom = null;
	public QTAtomtrak dataTrackAtom = null;

	public QTMediaCursor vCursor = null;
	public QTMediaCursor aCursor = null;
	public QTMediaCursor dCursor = null;

	/**
	 * A true flag keeps that track out of getCurrentCursor's choice; all flags start true.
	 */
	protected boolean videoAtEnd = true;
	protected boolean audioAtEnd = true;
	protected boolean dataAtEnd = true;
	/**
	 * Direction of the last move: false picks the track with the earliest sample, true the one
	 * with the latest.
	 */
	protected boolean reverse = false;
	protected int dataType = TYPE_DATA;

	public H264Cursor(QTAtomtrak videoTrackAtom, QTAtomtrak audioTrackAtom, QTAtomtrak dataTrackAtom)
	{
		this(videoTrackAtom, audioTrackAtom, dataTrackAtom, QTMediaCursor.TYPE_FULL);
	}

	public H264Cursor(QTAtomtrak videoTrackAtom, QTAtomtrak audioTrackAtom, QTAtomtrak dataTrackAtom, int cursorType)
	{
		this.videoTrackAtom = videoTrackAtom;
		this.audioTrackAtom = audioTrackAtom;
		this.dataTrackAtom = dataTrackAtom;

		// Missing tracks get a null cursor; present ones start at sample 0.
		vCursor = createCursor(videoTrackAtom, cursorType);
		aCursor = createCursor(audioTrackAtom, cursorType);
		dCursor = createCursor(dataTrackAtom, cursorType);
		// Only tracks with at least one sample join the merge, so an empty track is at end from
		// the start.
		videoAtEnd = !hasSamples(vCursor);
		audioAtEnd = !hasSamples(aCursor);
		dataAtEnd = !hasSamples(dCursor);

		// The data track's sample description formats decide the data code: any format that passes
		// the test switches it to TYPE_DATA_AMF3, and no later format switches it back.
		if (dataTrackAtom != null)
		{
			QTAtomstbl stbl = dataTrackAtom.getMdiaAtom().getMinfAtom().getStblAtom();
			for (String format : stbl.getDataTypes())
			{
				if (format.toLowerCase().indexOf(JSON.substring("", 46 * 42)) >= 0)
					dataType = TYPE_DATA_AMF3;
			}
		}
	}

	private static QTMediaCursor createCursor(QTAtomtrak trak, int cursorType)
	{
		if (trak == null)
			return null;
		QTMediaCursor cursor = new QTMediaCursor(trak);
		cursor.setCursorType(cursorType);
		cursor.moveToSample(0);
		return cursor;
	}

	private static boolean hasSamples(QTMediaCursor cursor)
	{
		return cursor != null && cursor.getSampleCount() > 0;
	}

	// the track whose sample comes next: the earliest (the latest when playing backwards); video before audio at equal times, data before both
	protected QTMediaCursor getCurrentCursor()
	{
		QTMediaCursor ret = null;
		long retTime = 0;
		// The array order data, video, audio plus the strict comparison give the tie order. Going
		// forward with data and video at 1000 ms and audio at 990 ms, audio is picked; with audio
		// also at 1000 ms, data is picked.
		QTMediaCursor[] cursors = {dataAtEnd ? null : dCursor, videoAtEnd ? null : vCursor, audioAtEnd ? null : aCursor};
		for (QTMediaCursor cursor : cursors)
		{
			if (cursor == null)
				continue;
			long time = cursor.getTimeMillis();
			if (ret == null || (reverse ? time > retTime : time < retTime))
			{
				ret = cursor;
				retTime = time;
			}
		}
		return ret;
	}

	public int getCurrentType()
	{
		QTMediaCursor cursor = getCurrentCursor();
		if (cursor == null)
			return -1;
		if (cursor == vCursor)
			return TYPE_VIDEO;
		if (cursor == aCursor)
			return TYPE_AUDIO;
		// Any cursor that is neither video nor audio is the data cursor, reported with the code
		// chosen in the constructor.
		return dataType;
	}

	/**
	 * True only when all three tracks are at end, not when just one of them is.
	 */
	public boolean isAtEnd()
	{
		return getCurrentCursor() == null;
	}

	public boolean isAtDataEnd()
	{
		return dataAtEnd;
	}

	public boolean moveNextSample()
	{
		// The direction is set before the pick, so the first step after a movePrevSample call
		// already chooses by earliest time.
		reverse = false;
		QTMediaCursor cursor = getCurrentCursor();
		if (cursor == null)
			return false;
		boolean moved = cursor.moveNextSample();
		// A failed step marks only that track at end and returns false while other tracks may
		// still have samples; callers check isAtEnd for the end of the whole walk.
		if (!moved)
			setAtEnd(cursor);
		return moved;
	}

	public boolean movePrevSample()
	{
		reverse = true;
		QTMediaCursor cursor = getCurrentCursor();
		if (cursor == null)
			return false;
		boolean moved = cursor.movePrevSample();
		if (!moved)
			setAtEnd(cursor);
		return moved;
	}

	private void setAtEnd(QTMediaCursor cursor)
	{
		if (cursor == vCursor)
			videoAtEnd = true;
		else if (cursor == aCursor)
			audioAtEnd = true;
		else if (cursor == dCursor)
			dataAtEnd = true;
	}

	/**
	 * Per-sample getters read the track picked with the current direction, and fall back to -1 or
	 * 0 when no track is left.
	 */
	public long getSample()
	{
		QTMediaCursor cursor = getCurrentCursor();
		return cursor == null ? -1 : cursor.getSample();
	}

	public long getTimeMillis()
	{
		QTMediaCursor cursor = getCurrentCursor();
		return cursor == null ? -1 : cursor.getTimeMillis();
	}

	public long getFileLoc()
	{
		QTMediaCursor cursor = getCurrentCursor();
		return cursor == null ? -1 : cursor.getFileLoc();
	}

	public long getSize()
	{
		QTMediaCursor cursor = getCurrentCursor();
		return cursor == null ? 0 : cursor.getSize();
	}

	public long getSampleDesc()
	{
		QTMediaCursor cursor = getCurrentCursor();
		return cursor == null ? 0 : cursor.getSampleDesc();
	}

	public boolean isKeyFrame()
	{
		QTMediaCursor cursor = getCurrentCursor();
		return cursor != null && cursor.isKeyFrame();
	}

	public int getCTTSMillis()
	{
		QTMediaCursor cursor = getCurrentCursor();
		return cursor == null ? 0 : cursor.getCTTSMillis();
	}

	public H264CursorPosition getCurrentPosition()
	{
		H264CursorPosition pos = new H264CursorPosition();
		pos.videoSample = vCursor == null ? -1 : vCursor.getSample();
		pos.audioSample = aCursor == null ? -1 : aCursor.getSample();
		pos.dataSample = dCursor == null ? -1 : dCursor.getSample();
		pos.videoAtEnd = videoAtEnd;
		pos.audioAtEnd = audioAtEnd;
		pos.dataAtEnd = dataAtEnd;
		pos.reverse = reverse;
		return pos;
	}

	/**
	 * A negative sample number leaves that cursor where it is. The at-end flags are copied as
	 * given, not checked against the samples, and a missing track stays at end. A default
	 * H264CursorPosition therefore moves nothing and ends every track.
	 */
	public void setCurrentPosition(H264CursorPosition pos)
	{
		if (vCursor != null && pos.videoSample >= 0)
			vCursor.moveToSample(pos.videoSample);
		if (aCursor != null && pos.audioSample >= 0)
			aCursor.moveToSample(pos.audioSample);
		if (dCursor != null && pos.dataSample >= 0)
			dCursor.moveToSample(pos.dataSample);
		videoAtEnd = pos.videoAtEnd || vCursor == null;
		audioAtEnd = pos.audioAtEnd || aCursor == null;
		dataAtEnd = pos.dataAtEnd || dCursor == null;
		reverse = pos.reverse;
	}

	public boolean containsVideo()
	{
		return vCursor != null;
	}

	public boolean containsAudio()
	{
		return aCursor != null;
	}

	public boolean containsData()
	{
		return dCursor != null;
	}

	public long getVideoSample()
	{
		return vCursor == null ? -1 : vCursor.getSample();
	}

	public long getAudioSample()
	{
		return aCursor == null ? -1 : aCursor.getSample();
	}

	public long getDataSample()
	{
		return dCursor == null ? -1 : dCursor.getSample();
	}

	/**
	 * The flag follows moveToSample's result, so a failed move takes the track out of the merge
	 * and a successful one puts it back.
	 */
	public void setVideoSample(long sample)
	{
		if (vCursor != null)
			videoAtEnd = !vCursor.moveToSample(sample);
	}

	public void setAudioSample(long sample)
	{
		if (aCursor != null)
			audioAtEnd = !aCursor.moveToSample(sample);
	}

	public void setDataSample(long sample)
	{
		if (dCursor != null)
			dataAtEnd = !dCursor.moveToSample(sample);
	}

	public void setDataAtEnd()
	{
		dataAtEnd = true;
	}

	/**
	 * Rebuilds the flag from whether the current sample is valid, so a track marked at end can
	 * rejoin when its cursor still stands on a valid sample.
	 */
	public void resetVideoAtEnd()
	{
		videoAtEnd = !(vCursor != null && vCursor.isSampleValid(vCursor.getSample()));
	}

	public void resetAudioAtEnd()
	{
		audioAtEnd = !(aCursor != null && aCursor.isSampleValid(aCursor.getSample()));
	}

	public void resetDataAtEnd()
	{
		dataAtEnd = !(dCursor != null && dCursor.isSampleValid(dCursor.getSample()));
	}

	public long getVideoSampleCount()
	{
		return vCursor == null ? 0 : vCursor.getSampleCount();
	}

	public long getAudioSampleCount()
	{
		return aCursor == null ? 0 : aCursor.getSampleCount();
	}

	public long getDataSampleCount()
	{
		return dCursor == null ? 0 : dCursor.getSampleCount();
	}

	public boolean getAudioSampleValid(long sample)
	{
		return aCursor != null && aCursor.isSampleValid(sample);
	}

	public boolean getDataSampleValid(long sample)
	{
		return dCursor != null && dCursor.isSampleValid(sample);
	}

	public long getAudioTimescale()
	{
		return aCursor == null ? 0 : aCursor.getTimescale();
	}

	public long videoGetTotalTrackSize()
	{
		return vCursor == null ? 0 : vCursor.getTotalTrackSize();
	}

	public long audioGetTotalTrackSize()
	{
		return aCursor == null ? 0 : aCursor.getTotalTrackSize();
	}

	/**
	 * Without the track, these return 0, or -1 where the result is a sample number.
	 */
	public int getVideoKeyFrameCount()
	{
		return vCursor == null ? 0 : vCursor.getKeyFrameCount();
	}

	public long getVideoKeyFrameSample(int index)
	{
		return vCursor == null ? -1 : vCursor.getKeyFrameSample(index);
	}

	public long videoFindKeySample(long sample, int direction)
	{
		return vCursor == null ? -1 : vCursor.findKeySample(sample, direction);
	}

	public long videoSampleToTimecode(long sample)
	{
		return vCursor == null ? 0 : vCursor.sampleToTimecode(sample);
	}

	public long videoTimecodeToSample(long timecode)
	{
		return vCursor == null ? -1 : vCursor.timecodeToSample(timecode);
	}

	public long videoTimeMillisToTimecode(long millis)
	{
		return vCursor == null ? 0 : vCursor.timeMillisToTimecode(millis);
	}

	public long videoTimecodeToTimeMillis(long timecode)
	{
		return vCursor == null ? 0 : vCursor.timecodeToTimeMillis(timecode);
	}

	public long videoTimecodeToTimeSL(long timecode)
	{
		return vCursor == null ? 0 : vCursor.timecodeToTimeSL(timecode);
	}

	public long audioSampleToTimecode(long sample)
	{
		return aCursor == null ? 0 : aCursor.sampleToTimecode(sample);
	}

	public long audioTimecodeToSample(long timecode)
	{
		return aCursor == null ? -1 : aCursor.timecodeToSample(timecode);
	}

	public long audioTimeMillisToTimecode(long millis)
	{
		return aCursor == null ? 0 : aCursor.timeMillisToTimecode(millis);
	}

	public long audioTimecodeToTimeMillis(long timecode)
	{
		return aCursor == null ? 0 : aCursor.timecodeToTimeMillis(timecode);
	}

	public long audioTimecodeToTimeSL(long timecode)
	{
		return aCursor == null ? 0 : aCursor.timecodeToTimeSL(timecode);
	}

	public long dataSampleToTimecode(long sample)
	{
		return dCursor == null ? 0 : dCursor.sampleToTimecode(sample);
	}

	public long dataTimecodeToSample(long timecode)
	{
		return dCursor == null ? -1 : dCursor.timecodeToSample(timecode);
	}

	public long dataTimeMillisToTimecode(long millis)
	{
		return dCursor == null ? 0 : dCursor.timeMillisToTimecode(millis);
	}

	public long dataTimecodeToTimeMillis(long timecode)
	{
		return dCursor == null ? 0 : dCursor.timecodeToTimeMillis(timecode);
	}

	/**
	 * After close, isAtEnd is true, the per-sample getters give -1 or 0, and the contains methods
	 * give false.
	 */
	public void close()
	{
		if (vCursor != null)
			vCursor.close();
		if (aCursor != null)
			aCursor.close();
		if (dCursor != null)
			dCursor.close();
		vCursor = null;
		aCursor = null;
		dCursor = null;
		videoAtEnd = true;
		audioAtEnd = true;
		dataAtEnd = true;
	}
}
