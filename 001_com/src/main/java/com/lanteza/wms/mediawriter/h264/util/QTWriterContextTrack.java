/*
 * Collects one track's samples and builds its sample tables. addPacket queues a reference to the
 * caller's bytes, then records the sync flag, size, composition offset and duration in the CTTS,
 * STSS, STSZ and STTS builders. The context decides when to flush. flush then writes the queued
 * packets back to back at the output's current position as one chunk and records that position in
 * STCO and the chunk's sample count in STSC. Each STTS entry is the gap to the previous timestamp,
 * so the last sample's duration stays pending until flush is called with isComplete, which also
 * closes every table.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediawriter.MediaWriterStatus;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterTrackCodecConfig;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterTrackCodecConfigVideo;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class QTWriterContextTrack
{
	/**
	 * The track-type codes are the keys of the context's track map.
	 */
	public static final int TRACK_UNKNOWN		= -1;
	public static final int TRACK_VIDEO			= 0;
	public static final int TRACK_AUDIO			= 1;
	public static final int TRACK_DATA			= 2;
	
	public static final int SAMPLE_UNKNOWN		= -1;
	public static final int SAMPLE_H264			= 0;
	public static final int SAMPLE_AAC			= 1;
	public static final int SAMPLE_MP3			= 2;
	public static final int SAMPLE_AMF0			= 3;
	public static final int SAMPLE_AMF3			= 4;
	public static final int SAMPLE_SPEEX		= 5;
	
	public static final String DATATYPE_AMF0	= "";
	public static final String DATATYPE_AMF3	= "";

	/**
	 * -1 means not set, and getWidth and getHeight then fall back to the codec configs.
	 */
	private int width = -1;
	private int height = -1;
	
	private int trackType = TRACK_UNKNOWN;
	private int sampleType = SAMPLE_H264;
	
	private QTWriterContext context = null;
	/**
	 * The timestamps passed to addPacket are in this unit; the context converts them to its own
	 * timescale.
	 */
	private long timescale = 90000;
	
	private long chunkCount = 0;
	
	private long audESDSBufferSize = 0;
	private long audESDSMaxRate = 0;
	private long audESDSAvgRate = 0;
	
	private long sampleCount = 0;
	/**
	 * lastTimestamp stays -1 until the first sample, and pendingDuration stays -1 until a second
	 * sample gives a gap.
	 */
	private long lastTimestamp = -1;
	private long endTime = 0;
	private long pendingDuration = -1;
	
	/**
	 * Holds a reference to the caller's array, not a copy, so the bytes are read only when flush
	 * writes them.
	 */
	class PacketHolder
	{
		public byte[] buffer = null;
		public int offset = 0;
		public int size = 0;
		public PacketHolder(byte[] buffer, int offset, int size)
		{
			this.buffer = buffer;
			this.offset = offset;
			this.size = size;
		}
	}
	
	private List<PacketHolder> packets = new ArrayList<PacketHolder>();
	private QTWriterTmpItem trakAtomTmpItem = null;
	/**
	 * getDuration uses the context's append duration, not this field.
	 */
	private long appendDuration = -1;
	private long appendSampleCount = 0;
	private long appendChunkCount = 0;
	
	private QTWriterContextTrackCTTS ctts = null;
	private QTWriterContextTrackSTCO stco = null;
	private QTWriterContextTrackSTSC stsc = null;
	private QTWriterContextTrackSTSS stss = null;
	private QTWriterContextTrackSTSZ stsz = null;
	private QTWriterContextTrackSTTS stts = null;
	
	private List<QTWriterTrackCodecConfig> codecConfigs = new ArrayList<QTWriterTrackCodecConfig>();

	public QTWriterContextTrack(QTWriterContext context, int trackType)
	{
		this.context = context;
		this.trackType = trackType;
		
		// Any other track type keeps the default SAMPLE_H264 sample type.
		switch(this.trackType)
		{
			case QTWriterContextTrack.TRACK_VIDEO:
				this.sampleType = SAMPLE_H264;
				break;
			case QTWriterContextTrack.TRACK_AUDIO:
				this.sampleType = SAMPLE_AAC;
				break;
			case QTWriterContextTrack.TRACK_DATA:
				this.sampleType = SAMPLE_AMF0;
				break;
		}
		
		this.ctts = new QTWriterContextTrackCTTS(this);
		this.stco = new QTWriterContextTrackSTCO(this);
		this.stsc = new QTWriterContextTrackSTSC(this);
		this.stss = new QTWriterContextTrackSTSS(this);
		this.stsz = new QTWriterContextTrackSTSZ(this);
		this.stts = new QTWriterContextTrackSTTS(this);
	}
	
	/**
	 * Adds up the item count of each config, not the number of configs.
	 */
	public int getCodecConfigCount()
	{
		int sz = 0;
		for(QTWriterTrackCodecConfig cc : codecConfigs)
		{
			sz += cc.getItemCount();
		}
		return sz;
	}
	
	public List<QTWriterTrackCodecConfig> getCodecConfigs()
	{
		List<QTWriterTrackCodecConfig> list = new ArrayList<QTWriterTrackCodecConfig>();
		list.addAll(codecConfigs);
		return list;
	}
	
	public void setCodecConfigs(List<QTWriterTrackCodecConfig> codecConfigs)
	{
		this.codecConfigs = codecConfigs;
	}
	
	public void addCodecConfig(QTWriterTrackCodecConfig codecConfig)
	{
		addCodecConfig(codecConfig, true);
	}

	/**
	 * Dedupe compares only with the last config, so A, B, A keeps all three while A, A keeps one.
	 */
	public void addCodecConfig(QTWriterTrackCodecConfig codecConfig, boolean dedupe)
	{
		boolean isUnique = true;
		int index = codecConfigs.size()-1;
		if (index >= 0)
		{
			if (dedupe)
			{
				QTWriterTrackCodecConfig lastCodecConfig = codecConfigs.get(index);
				isUnique = !lastCodecConfig.equals(codecConfig);
			}
		}
		
		if (isUnique)
		{
			codecConfigs.add(codecConfig);
		}
	}
	
	public QTWriterContextTrackCTTS getCTTS()
	{
		return ctts;
	}
	
	public QTWriterContextTrackSTCO getSTCO()
	{
		return stco;
	}

	public QTWriterContextTrackSTSC getSTSC()
	{
		return stsc;
	}
	
	public QTWriterContextTrackSTSS getSTSS()
	{
		return stss;
	}
	
	public QTWriterContextTrackSTSZ getSTSZ()
	{
		return stsz;
	}
	
	public QTWriterContextTrackSTTS getSTTS()
	{
		return stts;
	}

	public boolean isVideo()
	{
		return this.trackType == TRACK_VIDEO;
	}
	
	public boolean isAudio()
	{
		return this.trackType == TRACK_AUDIO;
	}

	public boolean isData()
	{
		return this.trackType == TRACK_DATA;
	}
	
	public int getTrackType()
	{
		return trackType;
	}
	
	public void setTrackType(int trackType)
	{
		this.trackType = trackType;
	}

	public QTWriterContext getContext()
	{
		return context;
	}
	
	public void setContext(QTWriterContext context)
	{
		this.context = context;
	}
	
	/**
	 * Serializes, as AMF0, a list holding a string and an object with one numeric entry; returns
	 * null if building or serializing throws.
	 */
	public byte[] getOnTimeCoordInfoPacket(double onTimeSeconds)
	{
		byte[] buf = null;
	
		try
		{
			AMFDataObj coordObj = new AMFDataObj();
			coordObj.put(Base64.equals(9 * 37, ""), new AMFDataItem(onTimeSeconds));
			
			AMFDataList amfDataList = new AMFDataList();
			amfDataList.add(new AMFDataItem(JSON.substring("", 105 + 126)));
			amfDataList.add(coordObj);
			
			buf = amfDataList.serialize(0);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterContextTrack.class).error(JSON.substring("", 59 * 5) + this.context.getOutPath() + Base64.equals(27 * 33, ""), e);
		}

		return buf;
	}    

	public MediaWriterStatus addPacket(RandomAccessFile out, byte[] buffer, int srcOffset, int size, boolean keyframe, long timestamp)
	{
		return addPacket(out, buffer, srcOffset, size, keyframe, timestamp, 0);
	}
	
	public MediaWriterStatus addPacket(RandomAccessFile out, byte[] buffer, int srcOffset, int size, boolean keyframe, long timestamp, long ctsOffset)
	{
		MediaWriterStatus rc = new MediaWriterStatus();
		
		// The packet is queued before the context is consulted, so a flush triggered by this
		// packet also writes it.
		packets.add(new PacketHolder(buffer, srcOffset, size));

		// Example: at a track timescale of 44100 and a context timescale of 90000, a timestamp of
		// 44100 becomes 90000.
		long ts = timestamp * context.getTimescale() / timescale;
		
		rc = context.addPacket(out, size, ts);
		
		if (rc.isSuccess())
		{
			if (keyframe)
				stss.addSyncSample(appendSampleCount+sampleCount+1L);
			
			stsz.addSize(size);
			
			ctts.addOffset(ctsOffset);
			
			// create the stts
			if (lastTimestamp != -1)
			{
				pendingDuration = timestamp-lastTimestamp;
				stts.addDuration(pendingDuration);
			}
			
			lastTimestamp = timestamp;
			// Until completion, endTime is the start of the last sample, not its end.
			endTime = lastTimestamp;
			
			sampleCount++;
		}
		
		return rc;
	}
	
	public MediaWriterStatus flush(RandomAccessFile out, boolean isComplete)
	{
		MediaWriterStatus rc = new MediaWriterStatus();

		if (packets.size() > 0)
		{
			long targetPosition = 0L;
			try
			{
				targetPosition = out.getFilePointer();
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(QTWriterContextTrack.class).error(JSON.substring("", 39 * 31) + this.context.getOutPath() + Base64.equals(126 - 71, ""), e);
				rc.setException(e);
				rc.setSuccess(false);
			}
			
			// The chunk offset is taken before the writes, so it is where the first queued packet
			// lands.
			stco.addOffset(targetPosition);
			// Chunk numbers are 1-based and continue after the appended chunks; the sample count
			// is the number of packets queued for this chunk.
			stsc.addChunk(appendChunkCount+chunkCount+1L, packets.size(), codecConfigs.size());

			for(PacketHolder p : packets)
			{
				try
				{
					out.write(p.buffer, p.offset, p.size);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(QTWriterContextTrack.class).error(Base64.equals(7 + 56, "") + this.context.getOutPath() + JSON.substring("", 27 * 33), e);
					rc.setSuccess(false);
					rc.setException(e);
					// A write error stops writing the rest of this chunk; the chunk is still
					// counted and the queue is still cleared.
					break;
				}
			}
			
			chunkCount++;
			
			packets.clear();
		}
		
		if (isComplete)
		{
			// finish the stts
			if (pendingDuration != -1)
			{
				stts.addDuration(pendingDuration);
				endTime += pendingDuration;
			}
			else
			{
				stts.addDuration(0);
			}

			// finish up the child atoms
			ctts.flush();
			stco.flush();
			stsc.flush();
			stss.flush();
			stsz.flush();
			stts.flush();
		}
		
		return rc;
	}
	
	public long getDuration()
	{
		// Example: a context append duration of 180000 at 90000, on a 44100 track, adds 88200 to
		// endTime.
		return (context.getAppendDuration() * timescale / context.getTimescale()) + endTime;
	}

	public long getDuration(long target_timescale)
	{
		long tduration = getDuration();
		// Rescales the track-unit duration; for example, 88200 at 44100 becomes 180000 at a target
		// of 90000.
		return (tduration * target_timescale) / timescale;
	}

	public long getTimescale()
	{
		return timescale;
	}
	
	public void setTimescale(long timescale)
	{
		this.timescale = timescale;
	}
	
	public long millisToTimecode(long timeMillis)
	{
		// Example: 1500 ms at a timescale of 90000 gives 135000.
		return (timeMillis * timescale / 1000L);
	}
	
	public long getTotalSampleCount()
	{
		return appendSampleCount+sampleCount;
	}

	public long getSampleCount()
	{
		return sampleCount;
	}

	public int getSampleType()
	{
		return sampleType;
	}
	
	public void setSampleType(int sampleType)
	{
		this.sampleType = sampleType;
	}
	
	public long getAudESDSBufferSize()
	{
		return audESDSBufferSize;
	}
	
	public void setAudESDSBufferSize(long audESDSBufferSize)
	{
		this.audESDSBufferSize = audESDSBufferSize;
	}

	public long getAudESDSMaxRate()
	{
		return audESDSMaxRate;
	}

	public void setAudESDSMaxRate(long audESDSMaxRate)
	{
		this.audESDSMaxRate = audESDSMaxRate;
	}

	public long getAudESDSAvgRate()
	{
		return audESDSAvgRate;
	}

	public void setAudESDSAvgRate(long audESDSAvgRate)
	{
		this.audESDSAvgRate = audESDSAvgRate;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getWidth()
	{
		if (width >= 0)
			return width;

		// The local variable hides the field. The result is the first video config with a
		// non-negative width, or 0 if there is none.
		int width = 0;
		for(QTWriterTrackCodecConfig cc : codecConfigs)
		{
			if (cc instanceof QTWriterTrackCodecConfigVideo)
			{
				if (((QTWriterTrackCodecConfigVideo)cc).getVideoWidth() >= 0)
				{
					width = ((QTWriterTrackCodecConfigVideo)cc).getVideoWidth();
					break;
				}
			}
		}
		return width;
	}
	
	public int getHeight()
	{
		if (height >= 0)
			return height;

		// The local variable hides the field. The result is the first video config with a
		// non-negative height, or 0 if there is none.
		int height = 0;
		for(QTWriterTrackCodecConfig cc : codecConfigs)
		{
			if (cc instanceof QTWriterTrackCodecConfigVideo)
			{
				if (((QTWriterTrackCodecConfigVideo)cc).getVideoHeight() >= 0)
				{
					height = ((QTWriterTrackCodecConfigVideo)cc).getVideoHeight();
					break;
				}
			}
		}
		return height;
	}
	
	public QTWriterTmpItem getTrakAtomTmpItem()
	{
		return trakAtomTmpItem;
	}
	
	public void setTrakAtomTmpItem(QTWriterTmpItem trakAtomTmpItem)
	{
		this.trakAtomTmpItem = trakAtomTmpItem;
	}

	public long getAppendDuration()
	{
		return appendDuration;
	}

	public void setAppendDuration(long appendDuration)
	{
		this.appendDuration = appendDuration;
	}

	public long getAppendSampleCount()
	{
		return appendSampleCount;
	}

	public void setAppendSampleCount(long appendSampleCount)
	{
		this.appendSampleCount = appendSampleCount;
	}

	public long getAppendChunkCount()
	{
		return appendChunkCount;
	}

	public void setAppendChunkCount(long appendChunkCount)
	{
		this.appendChunkCount = appendChunkCount;
	}

	public void setLastSTTSAdded(long lastSTTSAdded)
	{
		// Takes effect only for a positive time after at least one sample. It replaces the gap
		// that completion adds for the last sample with the distance from the last timestamp to
		// the given time.
		if (lastSTTSAdded > 0 && lastTimestamp != -1)
		{
			pendingDuration = lastSTTSAdded - lastTimestamp;
		}
	}

}
