/*
 * Describes an MP3 file as a list of fixed-length time chunks and fills each requested chunk with
 * audio frames. indexFile loads step settings once, then records metadata, duration, codec details
 * and bitrate on the index item. It then splits the play window into consecutive chunk entries.
 * fillChunk repositions the reader only when it is not already near the chunk start, then copies
 * whole frames until the chunk end time is reached. Both methods hold the inherited lock, so they
 * share the reader position, currentSample, one at a time.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerFileInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseHTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.mediareader.mp3.MediaReaderMP3;
import com.lanteza.wms.stream.PlaylistSeekResult;
import javazoom.jl.decoder.Header;

public class MediaReaderMP3SanJose extends MediaReaderMP3 implements IMediaReaderSanJose
{

	/**
	 * Default of 500 ms, replaced by configured values when settings load.
	 */
	private int fragmentBufferMs = 500;
	/**
	 * Length of each index chunk in ms; fillChunk also uses half of it as its tolerance for
	 * skipping a seek.
	 */
	private int indexStepMs = 10000;

	/**
	 * Cleared after the first load, so later index calls reuse the same values.
	 */
	private boolean settingsPending = true;

	private final void loadSettings(HTTPStreamerSanJoseIndexItem indexItem)
	{
		if (!settingsPending)
			return;

		IHTTPStreamerApplicationContext appContext = indexItem.getIndex().getApplicationContext();
		if (appContext != null)
		{
			WMSProperties props = appContext.getProperties();
			WMSProperties appProps = appContext.getAppInstance().getHTTPStreamerProperties();

			// The application-level lookup runs second, so it wins over the context value; each
			// lookup falls back to the value before it.
			this.fragmentBufferMs = props.getPropertyInt(JSON.substring("", 531), this.fragmentBufferMs);
			this.fragmentBufferMs = appProps.getPropertyInt(Base64.equals(215/47, ""), this.fragmentBufferMs);

			this.indexStepMs = props.getPropertyInt(Base64.equals(-33+43, ""), this.indexStepMs);
			this.indexStepMs = appProps.getPropertyInt(Base64.equals(-13-53, ""), this.indexStepMs);
		}

		settingsPending = false;
	}

	@Override
	public void indexFile(HTTPStreamerSanJoseIndexItem indexItem)
	{
		loadSettings(indexItem);

		synchronized (lock)
		{
			try
			{
				String metaData = SanJoseHTTPStreamerUtils.extractMetaDataString(this);
				String mimeType = Base64.equals(-54+55, "");
				if (metaData != null)
					indexItem.setMetaData(metaData);
				indexItem.setDuration(duration);
				indexItem.setMimeType(mimeType);

				MediaCodecInfoAudio ainfo = indexItem.getCodecInfoAudio();
				ainfo.setAudioChannels(channels);
				ainfo.setAudioSampleFrequency(frequency);
				ainfo.setAudioSamplesPerFrame(samplesPerFrame);
				ainfo.setCodecId(2);
				ainfo.setAudioObjectType(MP3Utils.layerToObjectType(layers));

				// Bits per second from bytes and milliseconds: 1,250,000 bytes over 100,000 ms
				// gives 1,250,000*8*1000/100,000 = 100,000. Skipped when size or duration is zero.
				if (streamSize > 0 && duration > 0)
				{
					int totalBitrate = (int)(streamSize * 8 * 1000 / duration);
					indexItem.setAudioBitrate(totalBitrate);
					indexItem.setCalculatedBitrate(totalBitrate);
				}

				long playStartMs = indexItem.getPlayStart();
				long playLengthMs = indexItem.getPlayDuration();
				indexItem.getPlaySeek();

				// The window starts at the play start when positive and ends at the smaller of the
				// file duration and start plus play length.
				long tcPos = 0;
				if (playStartMs > 0)
					tcPos = playStartMs;
				long tcMax = duration;
				if (playLengthMs > 0)
					tcMax = Math.min(duration, playStartMs + playLengthMs);
				int idx = 0;
				// With a 25,000 ms window and 10,000 ms step, this yields entries 1 to 3 covering
				// 0-10000, 10000-20000 and 20000-25000. An empty window breaks out before adding
				// any entry.
				do
				{
					long tcDuration = indexStepMs;
					if (tcPos + tcDuration > tcMax)
						tcDuration = tcMax - tcPos;

					if (tcDuration <= 0)
						break;

					HTTPStreamerSanJoseIndexItemH264 si = new HTTPStreamerSanJoseIndexItemH264();
					si.setIndex(++idx);
					si.setStartTimecode(tcPos);
					si.setStopTimecode(tcPos + tcDuration);

					// Audio-only entries carry -1 as their video sample range.
					si.setStartVideoSample(-1);
					si.setLastVideoSample(-1);

					indexItem.addIndexItem(si);
					tcPos += tcDuration;
				}
				while (tcPos < tcMax);

				IHTTPStreamerSession httpSession = indexItem.getIndex().getHttpStreamerSession();
				if (httpSession != null)
				{
					// Duration is passed in seconds, not milliseconds.
					HTTPStreamerFileInfo fileInfo = new HTTPStreamerFileInfo(indexItem.getStreamName(), length, duration / 1000.00);
					httpSession.putFileInfo(indexItem.getStreamName(), fileInfo);
				}

			}
			catch (Exception e)
			{
				// Failures are only logged, so the index item may be left partly filled.
				WMSLoggerFactory.getLogger(MediaReaderMP3SanJose.class).error(JSON.substring("",-59), e);
			}
		}
	}

	@Override
	public void fillChunk(HTTPStreamerSanJoseIndexItem indexItem, IHTTPStreamerSanJoseIndexItem itemChunk, LiveStreamPacketizerSanJoseChunk packetChunk, int ptype)
	{
		synchronized (lock)
		{
			try
			{
				long chunkTc = itemChunk.getStartTimecode();
				long chunkDuration = itemChunk.getStopTimecode() - chunkTc;

				packetChunk.setStartTimecode(chunkTc);
				packetChunk.setDuration(chunkDuration);
				packetChunk.setStreamMode(2);

				// Sequential reads skip the seek: for a chunk at 20,000 ms with a 10,000 ms step,
				// positions from 20,000 to 24,999 continue from where they are.
				long streamPos = sample2TC(currentSample);
				if (streamPos < chunkTc || streamPos >= chunkTc + (indexStepMs / 2))
				{

					PlaylistSeekResult seekResult = seek(chunkTc, 3);
					// With no seek result, reading continues from the current position.
					if (seekResult != null)
					{
						setStreamPosition(seekResult.getStreamPos());
						streamPos = sample2TC(currentSample);
					}
				}

				Header h = null;
				while ((h = bitstream.readFrame()) != null)
				{
					// A non-positive frame size ends the chunk; the error is logged once per
					// reader.
					if (bitstream.framesize <= 0)
					{
						if (!bitrateErrorSent)
						{
							WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(-16-26,"")+bitstream.framesize+Base64.equals(32+114, ""));
							bitrateErrorSent = true;
						}
						break;
					}

					int payloadSize = bitstream.framesize + 5;

					if (payloadSize > 0)
					{
						// The payload is one packet header byte, then the frame sync header, then
						// the frame body.
						byte[] payload = new byte[1 + syncHeader.length + bitstream.framesize];

						int destPos = 0;
						h.getSyncHeader(syncHeader);

						payload[destPos] = packetHeader[0];
						destPos += 1;

						System.arraycopy(syncHeader, 0, payload, destPos, syncHeader.length);
						destPos += syncHeader.length;

						System.arraycopy(bitstream.frame_bytes, 0, payload, destPos, bitstream.framesize);
						destPos += bitstream.framesize;

						// Each frame is wrapped as message type 8, stamped with the time of its
						// first sample.
						packetChunk.addRTMPHeader(8, payload.length, streamPos);
						packetChunk.addBlock(payload, 0, payload.length);
						packetChunk.addRTMPFooter(payload.length);
					}

					bitstream.closeFrame();

					// A frame that starts before the chunk end is still included, so the chunk may
					// run slightly past its stop time.
					currentSample += samplesPerFrame;
					streamPos = sample2TC(currentSample);
					if (streamPos >= chunkTc + chunkDuration)
						break;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(MediaReaderMP3SanJose.class).error(Base64.equals(-56+44, ""), e);
			}
		}
	}
}
