/*
 * Walks EBML elements in a WebMRandomAccessReaderBuffer to find track entries and passes what each
 * one describes to the context's listener. parseTracks bounds the walk, and parseElements descends
 * into Segment and Tracks masters and hands each TrackEntry to parseTrackEntry. Every other
 * element is skipped by seeking past its end. parseTrackEntry collects the entry's values into
 * locals, then calls onTrack, and onTrackVideo or onTrackAudio when those groups were seen. All
 * positions are relative to the buffer window, as getFilePointer and seek use them.
 */
package com.lanteza.wms.mediareader.webm;

import com.lanteza.wms.media.webm.WebMConstants;
import com.lanteza.wms.mediareader.webm.util.WebMRandomAccessReaderBuffer;

public class WebMReaderParser
{
	// parses Tracks elements or track entries in the first len bytes and tells the context's listener about each track
	public static void parseTracks(WebMRandomAccessReaderBuffer reader, WebMReaderContext context, int len)
	{
		// The end is the current pointer plus len, clipped to the buffer length, and a negative
		// len adds 0. Example: pointer 10, len 100 and length 50 give an end of 50.
		long end = Math.min(reader.length(), reader.getFilePointer() + Math.max(0, len));
		// A len of zero or less means parse to the end of the buffer.
		if (len <= 0)
			end = reader.length();
		parseElements(reader, context, end);
	}

	private static void parseElements(WebMRandomAccessReaderBuffer reader, WebMReaderContext context, long end)
	{
		while (reader.getFilePointer() < end)
		{
			long id = reader.readId();
			// readId returns -1 when no bytes remain, so the walk stops there.
			if (id < 0)
				break;
			long size = reader.readSize();
			// An unknown size (-1) runs the element to the enclosing end. A size past the
			// enclosing end is clipped, so a child never reads beyond its parent.
			long elementEnd = size < 0 ? end : Math.min(end, reader.getFilePointer() + size);
			// Segment and Tracks are masters whose children are walked recursively with this same
			// loop.
			if (id == WebMConstants.MATROSKA_ID_TRACKS || id == WebMConstants.MATROSKA_ID_SEGMENT)
				parseElements(reader, context, elementEnd);
			else if (id == WebMConstants.MATROSKA_ID_TRACKENTRY)
				parseTrackEntry(reader, context, elementEnd);
			// Seeking to elementEnd after each element skips unhandled ids and realigns after a
			// child parser, however much that parser consumed.
			reader.seek(elementEnd);
		}
	}

	private static void parseTrackEntry(WebMRandomAccessReaderBuffer reader, WebMReaderContext context, long end)
	{
		long trackNumber = 0;
		long trackUid = 0;
		byte[] trackType = null;
		long defaultDuration = 0;
		String codecId = null;
		String codecName = null;
		byte[] codecPrivate = null;

		boolean hasVideo = false;
		long videoWidth = 0;
		long videoHeight = 0;
		long[] videoCrop = new long[4]; // top, bottom, left, right
		double videoFrameRate = 0;
		boolean hasStereo3D = false;

		boolean hasAudio = false;
		// These defaults are used when the Audio group omits them: a rate of 8000 and 1 channel.
		double sampleRate = 8000;
		// A value of 0 means no output rate was found, and onTrackAudio then receives sampleRate
		// in its place.
		double sampleRateOutput = 0;
		long channels = 1;
		long bitDepth = 0;

		while (reader.getFilePointer() < end)
		{
			long id = reader.readId();
			long size = reader.readSize();
			// Unlike parseElements, an unknown size also ends the entry, since a leaf value needs
			// a known length.
			if (id < 0 || size < 0)
				break;
			long elementEnd = Math.min(end, reader.getFilePointer() + size);
			// len is the element's data length after clipping to the entry's end. It fits an int
			// because the buffer window is indexed by int.
			int len = (int)(elementEnd - reader.getFilePointer());

			// the children of Video and Audio follow; this loop reads them
			if (id == WebMConstants.MATROSKA_ID_TRACKVIDEO)
			{
				hasVideo = true;
				// continue skips the seek to elementEnd below, which would jump over the Video
				// children.
				continue;
			}
			if (id == WebMConstants.MATROSKA_ID_TRACKAUDIO)
			{
				hasAudio = true;
				// The same applies to Audio, so a child id is matched the same way whether it sits
				// in a group or directly in the entry.
				continue;
			}

			// Each known leaf is decoded with the read matching its type. An unsigned value longer
			// than 8 bytes keeps only its low 64 bits, because of the shifting.
			if (id == WebMConstants.MATROSKA_ID_TRACKNUMBER)
				trackNumber = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_TRACKUID)
				trackUid = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_TRACKTYPE)
				trackType = reader.readBytes(len);
			else if (id == WebMConstants.MATROSKA_ID_TRACKDEFAULTDURATION)
				defaultDuration = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_CODECID)
				codecId = reader.readString(len);
			else if (id == WebMConstants.MATROSKA_ID_CODECNAME)
				codecName = reader.readString(len);
			else if (id == WebMConstants.MATROSKA_ID_CODECPRIVATE)
				codecPrivate = reader.readBytes(len);
			else if (id == WebMConstants.MATROSKA_ID_VIDEOPIXELWIDTH)
				videoWidth = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_VIDEOPIXELHEIGHT)
				videoHeight = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_VIDEOPIXELCROPT)
				videoCrop[0] = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_VIDEOPIXELCROPB)
				videoCrop[1] = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_VIDEOPIXELCROPL)
				videoCrop[2] = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_VIDEOPIXELCROPR)
				videoCrop[3] = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_VIDEOFRAMERATE)
				videoFrameRate = reader.readFloat(len);
			else if (id == WebMConstants.MATROSKA_ID_VIDEOSTEREOMODE)
				hasStereo3D = reader.readUnsigned(len) != 0;
			else if (id == WebMConstants.MATROSKA_ID_AUDIOSAMPLINGFREQ)
				sampleRate = reader.readFloat(len);
			else if (id == WebMConstants.MATROSKA_ID_AUDIOOUTSAMPLINGFREQ)
				sampleRateOutput = reader.readFloat(len);
			else if (id == WebMConstants.MATROSKA_ID_AUDIOCHANNELS)
				channels = reader.readUnsigned(len);
			else if (id == WebMConstants.MATROSKA_ID_AUDIOBITDEPTH)
				bitDepth = reader.readUnsigned(len);
			// The seek also passes over ids not listed above and over any bytes a read left
			// unconsumed.
			reader.seek(elementEnd);
		}

		WebMReaderParserNotifyBase listener = context.getParserListener();
		// With a null listener the entry is dropped after its bytes have been consumed.
		if (listener == null)
			return;
		// onTrack is called for every parsed entry, even one with no fields found, with 0 or null
		// for missing values.
		listener.onTrack(trackNumber, trackUid, trackType, defaultDuration, codecId, codecName, codecPrivate);
		if (hasVideo)
			listener.onTrackVideo(trackNumber, trackUid, videoWidth, videoHeight, videoCrop, videoFrameRate, hasStereo3D);
		// The output rate falls back to sampleRate when it is absent or not positive. onTrackAudio
		// gets no track number, so a listener pairs it with the preceding onTrack call.
		if (hasAudio)
			listener.onTrackAudio(sampleRate, sampleRateOutput > 0 ? sampleRateOutput : sampleRate, channels, bitDepth);
	}
}
