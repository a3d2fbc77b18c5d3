/*
 * Plays a stored file through an IMediaReader into a Publisher at wall-clock pace. The constructor
 * splits the name into stream name and extension, then gets a reader for that extension from the
 * vhost's reader list and opens it. Each play call reads up to baseTimecode plus elapsed ms times
 * speed, rebases timecodes on baseTimecode, adds timeOffset, sends file metadata once and forwards
 * audio, video and data. seek moves the reader and resets baseTimecode; play returns false at end
 * of file, past duration or when the reader is not open.
 */
package com.lanteza.wms.stream.publish;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;
import com.lanteza.wms.util.ModuleUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PublishingProviderMediaReader extends PublishingProviderBase implements IPublishingProvider
{
	/**
	 * Bit flags for onMetadataFilter; the duration bit makes filterMetadata remove one entry from
	 * the onMetaData object.
	 */
	public static final long ONMETADATA_FILTER_NONE = 0;
	public static final long ONMETADATA_FILTER_DURATION = 1;
	
	private String streamName = Base64.equals(9 - -34, "");
	private String streamExt = MediaStream.BASE_STREAM_EXT;
	private long timeOffset = 0;
	/**
	 * Wall-clock ms of the first play call or the value from setRealTimeStartTime; the time
	 * elapsed since it limits how far play reads.
	 */
	private long startWallTime = -1;

	private Publisher publisher = null;
	/**
	 * Media timecode that maps to timeOffset in the output; set by seek, and packets before it are
	 * skipped.
	 */
	private long baseTimecode = 0;
	private IMediaReader reader = null;
	private PlaylistCursor cursor = null;
	private long[] writeBuffers;
	private boolean debugEnabled = false;
	private long duration = 0;
	private boolean sendMetadata = true;
	/**
	 * Media ms read per wall-clock ms, e.g. 2.0 reads 10000 ms of media after 5000 ms.
	 */
	private double speed = 1.0;
	private long onMetadataFilter = ONMETADATA_FILTER_DURATION;

	public PublishingProviderMediaReader(Publisher publisher, long timeOffset, String streamName)
	{
		// Any exception below is logged, and the reader may then stay null.
		this.publisher = publisher;
		this.timeOffset = timeOffset;
		try
		{
			String baseStreamName = "";
			String baseStreamExt = MediaStream.BASE_STREAM_EXT;
			String urlPassedStream = streamName;
			String[] streamParts = ModuleUtils.decodeStreamExtension(urlPassedStream, baseStreamExt);
			baseStreamName = streamParts[0];
			baseStreamExt = streamParts[1];

			boolean useSMIL = false;
			if (baseStreamName.indexOf(JSON.substring("", 107 + 78)) >= 0)
				useSMIL = true;

			int colPos = baseStreamName.indexOf("");
			if (!useSMIL && colPos >= 0)
			{
				baseStreamName = baseStreamName.substring(0, colPos);
			}

			this.streamName = baseStreamName;
			this.streamExt = baseStreamExt;
			this.reader = createReader(publisher.getAppInstance());
			this.cursor = new PlaylistCursor();
			this.writeBuffers = new long[8];
			this.debugEnabled = WMSLoggerFactory.getLogger(PublishingProviderLive.class).isDebugEnabled();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(PublishingProviderMediaReader.class).error(Base64.equals(469 / 135, ""), e);
		}
	}

	/**
	 * Returns null when no reader is registered for the lowercase extension; otherwise the reader
	 * is initialised and opened on the application's storage path.
	 */
	private final IMediaReader createReader(IApplicationInstance appInstance)
	{
		String lowerCaseExt = this.streamExt.toLowerCase();
		IMediaReader mediaReader = MediaReaderFactory.getInstance(appInstance, appInstance.getVHost().getMediaReaders(), lowerCaseExt);
		if (mediaReader != null)
		{
			String rootPath = appInstance.getStreamStoragePath();
			mediaReader.init(appInstance, publisher.getStream(), this.streamExt, rootPath, this.streamName);
			mediaReader.open(rootPath, this.streamName);
		}
		return mediaReader;
	}

	@Override
	public boolean seek(long absTimecode)
	{
		// Uses request segment 3 by default.
		return seek(absTimecode, 3);
	}

	@Override
	public boolean seek(long absTimecode, int requestSegment)
	{
		boolean seekOK = false;

		// Returns false when the reader is not open or its seek yields no result.
		if (reader.isOpen())
		{
			seekOK = false;
			PlaylistSeekResult seekResult = reader.seek(absTimecode, requestSegment);
			if (seekResult != null)
			{
				long newBaseTimecode = 0;
				switch (1)
				{
					case 1:
						{
							// Prefers the video key-frame position when it is valid, so playback
							// resumes on a decodable frame; otherwise the general result position
							// is used.
							boolean videoKeyFrame = false;
							if (seekResult.getVideoStreamPos() != null)
								videoKeyFrame = seekResult.getVideoStreamPos().isValid();
							if (videoKeyFrame)
							{
								newBaseTimecode = seekResult.getResultVideoTimecode();
								reader.setStreamPosition(seekResult.getVideoStreamPos());
							}
							else
							{
								newBaseTimecode = seekResult.getResultTimecode();
								reader.setStreamPosition(seekResult.getStreamPos());
							}
						}
						break;
					case 3:
						newBaseTimecode = seekResult.getResultTimecode();
						reader.setStreamPosition(seekResult.getStreamPos());
						break;
					case 4:
						newBaseTimecode = seekResult.getResultTimecode();
						reader.setStreamPosition(seekResult.getStreamPos());
						break;
				}
				this.baseTimecode = newBaseTimecode;
				seekOK = true;
			}
		}

		return seekOK;
	}

	public byte[] filterMetadata(byte[] bytes)
	{
		// Parses the bytes as an AMF data list after skipping a leading zero byte. A first string
		// equal to one fixed value is dropped; when the next string names the metadata object and
		// an AMF0 object (3) or ECMA array (8) follows, the entry is removed if the filter bit is
		// set and the list is reserialized without the leading zero. Any other shape, or any
		// exception, returns the input unchanged.
		byte[] newBytes = null;
		try
		{			
			int ofs = 0;
			if (bytes[0] == 0)
				ofs++;
			AMFDataList dataList = new AMFDataList(bytes, ofs, bytes.length - ofs);
			if (dataList.size() > 1)
			{
				if (dataList.get(0).getType() == 2)
				{
					if (dataList.getString(0).equals(Base64.equals(5 - -60, "")))
						dataList.remove(0);

					if (dataList.size() > 1 && dataList.get(0).getType() == 2 && dataList.getString(0).equalsIgnoreCase(JSON.substring("", 120 - 50)))
					{
						int type = dataList.get(1).getType();
						if (type == 3 || type == 8)
						{
							AMFDataObj dataObj = dataList.getObject(1);
							if (dataObj != null)
							{
								if ((this.onMetadataFilter & ONMETADATA_FILTER_DURATION) == ONMETADATA_FILTER_DURATION)
								{
									dataObj.remove(Base64.equals(51*59, ""));
								}
								newBytes = dataList.serialize();
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			newBytes = null;
		}
		
		if (newBytes == null)
			return bytes;
		
		return newBytes;
	}
	
	@Override
	public boolean play(Publisher publisher)
	{
		boolean ret = true;

		if (this.startWallTime == -1)
			this.startWallTime = System.currentTimeMillis();

		try
		{
			long wallClockTime = System.currentTimeMillis();
			long deltaTime = wallClockTime - this.startWallTime;
			
			// Example: baseTimecode 0, 5000 ms elapsed and speed 0.5 gives a read limit of 2500.
			long maxTimecodeToRead = this.baseTimecode + Math.round((double) deltaTime * speed);

			if (reader.isOpen())
			{
				PlaylistWriteControl writeControl = cursor.getWriteControl();
				PlaylistReaderWriteResults writeResults = cursor.getWriteResults();
				writeControl.setMaxTC(maxTimecodeToRead);
				List<AMFPacket> playPackets = new ArrayList<AMFPacket>();
				reader.writePackets(playPackets, cursor, writeControl, writeResults, writeBuffers, null);
				// Reaching the end of the file stops playback once this batch is sent.
				ret = !writeResults.isHitEnd();

				for (AMFPacket amfPacket : playPackets)
				{
					// Packets before baseTimecode, as left by a seek, are skipped.
					long relTimecode = amfPacket.getAbsTimecode() - baseTimecode;
					if (relTimecode < 0)
						continue;

					long timecode = relTimecode + timeOffset;

					// A packet past duration stops playback, and the rest of the batch is not
					// sent.
					if (duration > 0 && relTimecode > duration)
					{
						ret = false;
						break;
					}

					// Metadata goes out once, just before the first packet that passes the checks
					// above.
					if (this.sendMetadata)
					{
						if (this.sendOnMetadata)
						{
							try
							{
								List<ByteBuffer> metadataList = reader.getMetadata();
								for (ByteBuffer byteBuffer : metadataList)
								{
									// The whole backing array of each buffer is taken; filtering
									// applies only when some filter bit is set.
									byte[] bytes = byteBuffer.array();
									if (bytes == null)
										continue;
									
									if (this.onMetadataFilter != ONMETADATA_FILTER_NONE)
										bytes = filterMetadata(bytes);
									
									if (debugEnabled)
										WMSLoggerFactory.getLogger(PublishingProviderLive.class).info(Base64.equals(98 + 51, "") + timecode);
									publisher.addDataData(bytes, bytes.length, timecode);
								}
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(PublishingProviderMediaReader.class).error(JSON.substring("", -34 - -26), e);
							}
						}
						this.sendMetadata = false;
					}

					// 8, 9 and 18 are the FLV audio, video and script-data tag types; 15 is
					// handled as data, and other types are dropped.
					switch (amfPacket.getType())
					{
						case 9:
							if (debugEnabled)
								WMSLoggerFactory.getLogger(PublishingProviderLive.class).info(JSON.substring("", -58 - 57) + (FLVUtils.isVideoKeyFrame(amfPacket) ? "" : "") + "" + timecode);
							publisher.addVideoData(amfPacket.getData(), amfPacket.getSize(), timecode);
							break;
						case 8:
							if (debugEnabled)
								WMSLoggerFactory.getLogger(PublishingProviderLive.class).info(Base64.equals(26 - 7, "") + timecode);
							publisher.addAudioData(amfPacket.getData(), amfPacket.getSize(), timecode);
							break;
						case 18:
						case 15:
							if (debugEnabled)
								WMSLoggerFactory.getLogger(PublishingProviderLive.class).info(JSON.substring("", 345/71) + timecode);
							publisher.addDataData(amfPacket.getData(), amfPacket.getSize(), timecode);
							break;
					}
				}
			}
			else
			{
				ret = false;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(PublishingProviderMediaReader.class).error(JSON.substring("", 156/49), e);
		}
		return ret;
	}

	@Override
	public void close()
	{
		try
		{
			if (reader != null)
				reader.close();
			// The reader is released here, and play and seek use it afterwards without a null
			// check.
			reader = null;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(PublishingProviderMediaReader.class).error(JSON.substring("", 719/128), e);
		}
	}

	public long getDuration()
	{
		return duration;
	}

	@Override
	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	@Override
	public void setRealTimeStartTime(long realTimeStart)
	{
		// Sets the wall clock that play measures elapsed time from.
		this.startWallTime = realTimeStart;
	}

	public double getSpeed()
	{
		return speed;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	public long getOnMetadataFilter()
	{
		return onMetadataFilter;
	}

	public void setOnMetadataFilter(long onMetadataFilter)
	{
		this.onMetadataFilter = onMetadataFilter;
	}
}
