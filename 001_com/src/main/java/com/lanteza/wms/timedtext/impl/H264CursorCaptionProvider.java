/*
 * Presents one language's captions from an AMF caption provider as the data track of an H.264
 * cursor, merged in time order with the video and audio samples that the superclass walks. Each
 * overridden accessor first asks isCaptionCurrent: while a caption is current it answers for that
 * caption (its index, its start time, zero size, not a key frame), and otherwise it falls through
 * to the superclass. captionSample and dataAtEnd are the shared state, and every move, position
 * restore and data-sample setter keeps dataAtEnd true whenever the index is out of range.
 * dataDataToAMF builds the AMF text message for a caption index.
 */
package com.lanteza.wms.timedtext.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.mediareader.h264.H264Cursor;
import com.lanteza.wms.mediareader.h264.H264CursorPosition;
import com.lanteza.wms.mediareader.h264.IQTDataDataToAMF;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.mediareader.h264.atom.QTMediaCursor;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMF;
import com.lanteza.wms.timedtext.amf.TimedTextLanguageRenditionAMF;
import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * An H264Cursor whose data track is the captions of one language of a caption provider: each
 * caption is a data sample at its start time, with no bytes in the file (its file location is
 * -1), and dataDataToAMF gives the text data message that the sample stands for.
 */
public class H264CursorCaptionProvider extends H264Cursor implements IQTDataDataToAMF
{
	/**
	 * Caption index order is the order the provider's rendition gives.
	 */
	private List<TimedTextEntry> captions = new ArrayList<TimedTextEntry>();
	private String languageId = null;
	/**
	 * Kept at this default when there is no provider or no rendition for the language.
	 */
	private int trackIndex = 99;
	/**
	 * Index into captions of the next caption to deliver.
	 */
	private long captionSample = 0;

	public H264CursorCaptionProvider(ITimedTextProviderAMF captionProvider, String languageId, QTAtomtrak videoTrackAtom, QTAtomtrak audioTrackAtom)
	{
		this(captionProvider, languageId, videoTrackAtom, audioTrackAtom, QTMediaCursor.TYPE_FULL);
	}

	public H264CursorCaptionProvider(ITimedTextProviderAMF captionProvider, String languageId, QTAtomtrak videoTrackAtom, QTAtomtrak audioTrackAtom, int cursorType)
	{
		super(videoTrackAtom, audioTrackAtom, null, cursorType);
		this.languageId = languageId;

		// A null provider or a missing rendition leaves an empty caption list, so the data track
		// starts out already at its end.
		TimedTextLanguageRenditionAMF rendition = captionProvider == null ? null : captionProvider.getLanguageRenditionAMF(languageId);
		if (rendition != null)
		{
			captions = rendition.getTimedText();
			trackIndex = rendition.getTrackIndex();
		}
		dataType = TYPE_DATA;
		dataAtEnd = captions.isEmpty();
	}

	private final boolean isCaptionSampleValid(long sample)
	{
		return sample >= 0 && sample < captions.size();
	}

	// a caption goes before video and audio samples of the same time
	private final boolean isCaptionCurrent()
	{
		if (dataAtEnd || !isCaptionSampleValid(captionSample))
			return false;
		QTMediaCursor cursor = getCurrentCursor();
		// With no video or audio cursor left, a remaining caption always comes next.
		if (cursor == null)
			return true;
		long captionTime = captions.get((int)captionSample).getStartTime();
		long time = cursor.getTimeMillis();
		// In reverse the comparison flips, so the later of the two goes first; going forward, a
		// caption at 4000 goes before a video sample at 4000.
		return reverse ? captionTime >= time : captionTime <= time;
	}

	@Override
	public int getCurrentType()
	{
		return isCaptionCurrent() ? TYPE_DATA : super.getCurrentType();
	}

	@Override
	public boolean isAtEnd()
	{
		return !isCaptionCurrent() && super.isAtEnd();
	}

	@Override
	public boolean moveNextSample()
	{
		// The direction is set first because isCaptionCurrent compares differently forward and in
		// reverse.
		reverse = false;
		if (!isCaptionCurrent())
			return super.moveNextSample();
		// For example, with 3 captions at index 2, the step reaches 3, which is clamped back to 2
		// with dataAtEnd set, and the method returns false.
		captionSample++;
		if (captionSample >= captions.size())
		{
			captionSample = captions.size() - 1;
			dataAtEnd = true;
			return false;
		}
		return true;
	}

	@Override
	public boolean movePrevSample()
	{
		reverse = true;
		if (!isCaptionCurrent())
			return super.movePrevSample();
		// Stepping back from index 0 clamps to 0, marks the data track ended and returns false.
		captionSample--;
		if (captionSample < 0)
		{
			captionSample = 0;
			dataAtEnd = true;
			return false;
		}
		return true;
	}

	@Override
	public long getSample()
	{
		return isCaptionCurrent() ? captionSample : super.getSample();
	}

	@Override
	public long getTimeMillis()
	{
		return isCaptionCurrent() ? captions.get((int)captionSample).getStartTime() : super.getTimeMillis();
	}

	@Override
	public long getFileLoc()
	{
		return isCaptionCurrent() ? -1 : super.getFileLoc();
	}

	@Override
	public long getSize()
	{
		return isCaptionCurrent() ? 0 : super.getSize();
	}

	@Override
	public long getSampleDesc()
	{
		return isCaptionCurrent() ? 0 : super.getSampleDesc();
	}

	@Override
	public boolean isKeyFrame()
	{
		return !isCaptionCurrent() && super.isKeyFrame();
	}

	@Override
	public int getCTTSMillis()
	{
		return isCaptionCurrent() ? 0 : super.getCTTSMillis();
	}

	@Override
	public H264CursorPosition getCurrentPosition()
	{
		H264CursorPosition pos = super.getCurrentPosition();
		// The caption index and end flag travel with the saved position, so setCurrentPosition can
		// restore them.
		pos.dataSample = captionSample;
		pos.dataAtEnd = dataAtEnd;
		return pos;
	}

	@Override
	public void setCurrentPosition(H264CursorPosition pos)
	{
		super.setCurrentPosition(pos);
		// A negative saved index leaves the current caption index as it is.
		if (pos.dataSample >= 0)
			captionSample = pos.dataSample;
		dataAtEnd = pos.dataAtEnd || !isCaptionSampleValid(captionSample);
	}

	@Override
	public boolean containsData()
	{
		return !captions.isEmpty();
	}

	@Override
	public long getDataSample()
	{
		// -1 marks a cursor that has no captions.
		return captions.isEmpty() ? -1 : captionSample;
	}

	@Override
	public void setDataSample(long sample)
	{
		captionSample = sample;
		// An index out of range, such as -1 or the caption count, marks the data track as ended.
		dataAtEnd = !isCaptionSampleValid(sample);
	}

	@Override
	public void resetDataAtEnd()
	{
		dataAtEnd = !isCaptionSampleValid(captionSample);
	}

	@Override
	public long getDataSampleCount()
	{
		return captions.size();
	}

	@Override
	public boolean getDataSampleValid(long sample)
	{
		return isCaptionSampleValid(sample);
	}

	// caption timecodes are milliseconds
	@Override
	public long dataSampleToTimecode(long sample)
	{
		return isCaptionSampleValid(sample) ? captions.get((int)sample).getStartTime() : 0;
	}

	// the first caption that starts at or after the timecode
	@Override
	public long dataTimecodeToSample(long timecode)
	{
		// With captions starting at 0, 2000 and 5000, timecode 3000 gives index 2 and timecode
		// 6000 gives -1.
		for (int i = 0; i < captions.size(); i++)
		{
			if (captions.get(i).getStartTime() >= timecode)
				return i;
		}
		return -1;
	}

	@Override
	public long dataTimeMillisToTimecode(long millis)
	{
		// Timecodes and milliseconds are the same thing here, so both conversions return their
		// input.
		return millis;
	}

	@Override
	public long dataTimecodeToTimeMillis(long timecode)
	{
		return timecode;
	}

	@Override
	public void close()
	{
		super.close();
		// An emptied list makes every later caption check fail, so the cursor answers only from
		// the superclass.
		captions = new ArrayList<TimedTextEntry>();
	}

	@Override
	public byte[] dataDataToAMF(long sampleId, QTAtomtrak trackAtom, byte[] buffer, int offset, int len)
	{
		// An index outside the caption list gives null instead of a message.
		if (!isCaptionSampleValid(sampleId))
			return null;

		TimedTextEntry caption = captions.get((int)sampleId);
		String textType = TimedTextAMF.TEXTTYPE_ONTEXTDATA;
		String language = languageId;
		// An AMF caption's own text type and language, when not null, replace the default type and
		// the cursor's language.
		if (caption instanceof TimedTextAMF)
		{
			TimedTextAMF captionAMF = (TimedTextAMF)caption;
			if (captionAMF.getTextType() != null)
				textType = captionAMF.getTextType();
			if (captionAMF.getLanguageId() != null)
				language = captionAMF.getLanguageId();
		}

		// The message is the text type name followed by an object holding the caption text (null
		// becomes empty), the track index and the language, serialized with 0 passed to serialize.
		AMFDataList amfList = new AMFDataList();
		AMFDataObj amfObj = new AMFDataObj();
		amfList.add(new AMFDataItem(textType));
		amfList.add(amfObj);
		amfObj.put(Base64.equals(6 * 37, ""), new AMFDataItem(caption.getText() == null ? "" : caption.getText()));
		amfObj.put(JSON.substring("", 81 - 26), new AMFDataItem(trackIndex));
		amfObj.put(Base64.equals(-4 - 49, ""), new AMFDataItem(language));
		return amfList.serialize(0);
	}
}
