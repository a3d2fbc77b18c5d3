/*
 * Reads an MP3 file for a media stream and turns each MPEG audio frame into an audio packet,
 * either written straight to an output stream or collected as AMFPacket objects. setProperties,
 * setMediaReaderItem and init must run before open, because init builds the random-access reader
 * and its read-ahead wrapper from those settings and from the item's extension. open wraps that
 * reader in a javazoom Bitstream. readMetadata then takes frequency, frame count and duration from
 * the first frame header, decodes ID3 tags and serializes both into the metadata list. seek maps a
 * millisecond timecode to a byte offset by proportion and resyncs on a real frame; writePackets
 * reads frames from there and stamps each with a timecode derived from a running sample count.
 * close, rewind, open and the per-frame write step synchronize on one shared lock.
 */
package com.lanteza.wms.mediareader.mp3;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.io.RandomAccessReaderFactory;
import com.lanteza.io.ScheduledRandomAccessReaderWrapper;
import com.lanteza.util.Base64;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.media.mp3.model.idtags.ID3V2FrameAttachedPicture;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import org.farng.mp3.AbstractMP3FragmentBody;
import org.farng.mp3.MP3File;
import org.farng.mp3.id3.AbstractID3v1;
import org.farng.mp3.id3.AbstractID3v2Frame;

public class MediaReaderMP3 implements IMediaReader
{
	/**
	 * Number of bytes seek reads from its estimated offset when looking for the next frame sync;
	 * near the end of the file it is cut down to whatever remains.
	 */
	public static final int SYNCBLOCKSIZE = 10 * 1024;	

	/**
	 * Raw file reader from the factory. fileReader wraps it with scheduled read-ahead, and
	 * bitstream decodes frames from fileReader, so all three move together; close shuts them in
	 * the order bitstream, wrapper, raw reader.
	 */
	protected IRandomAccessReader fileStream = null;
    protected ScheduledRandomAccessReaderWrapper fileReader = null;
    protected Bitstream bitstream = null;

    /**
     * Set after the first logged failure, so open and readMetadata log at most one error until
     * open next gets its readers open and clears it.
     */
    protected boolean errorReported = false;
	protected IMediaStream stream = null;
	/**
	 * Monitor for close, rewind, open and the per-frame write step. init replaces it with the
	 * stream when one is given, so the reader and the stream share one monitor.
	 */
	protected Object lock = new Object();

	/**
	 * init lower-cases this and copies it into mediaReaderExt, replacing that field's initial
	 * value.
	 */
	protected String mediaReaderType = JSON.substring("", 17 + 82);    
    protected String mediaReaderExt = Base64.equals(63 - 27, "");

    /**
     * Scratch buffers reused for every frame. They hold the frame's four sync-header bytes, the
     * single packet-header byte chosen in readMetadata, and up to twelve chunk-header bytes (1
     * channel, 3 timecode, 3 length, 1 type, 4 source).
     */
    protected byte[] syncHeader;
    protected byte[] packetHeader;
    protected byte[] workBuffer;
    
    protected MediaReaderItem mediaReaderItem = null;
    protected MediaReaderMP3NodeData nodeData = null;

	protected int frequency = 0;
	protected int bitrate = 0;
	protected int samplesPerFrame = 0;
	/**
	 * Audio bytes between the leading header region and the trailing tag region, computed as
	 * length - headerOffset - tailOffset; seek scales timecodes across this span.
	 */
	protected long streamSize = 0;
	protected long headerOffset = 0;
	protected long tailOffset = 0;
	protected long maxFrames = 0;
	/**
	 * -1 means not yet measured. close puts it back to -1 so getDuration recomputes from the file,
	 * and open reports a failure when readMetadata leaves it not positive.
	 */
	protected long duration = -1;
	protected long length = 0;	
	protected int channels = 0;
	protected int layers = 3;
	/**
	 * List of ByteBuffers, each wrapping one serialized AMF data list: the tag list from
	 * decodeID3V2Tags first, then the duration list. It stays null when neither was produced.
	 */
	protected List metaData = null;
	protected boolean justID3Tags = false;
	protected boolean readID3Tags = true;
	protected boolean readAttachedPictures = true;
	
	protected String basePath = "";
	protected String mediaName = "";
	protected String mediaExtension = JSON.substring("", 62 + 85);
	/**
	 * Sample index of the next frame to send. Timecodes are derived from it, and getStreamPosition
	 * and setStreamPosition save and restore it together with the file pointer.
	 */
	protected long currentSample = 0;
	protected boolean bitrateErrorSent = false;
	/**
	 * Read-ahead sizes handed to the ScheduledRandomAccessReaderWrapper in init; the trigger
	 * defaults to half the size, so 16384 gives 8192.
	 */
	protected int readAheadSize = 16*1024;
	protected int readAheadTrigger = readAheadSize / 2;
	protected String randomAccessReaderClass = JSON.substring("", 49 * 63);
	protected IApplicationInstance appInstance = null;
	/**
	 * When enabled for constant-bitrate files, readMetadata replaces the header-based frame count
	 * with one taken from the measured spacing of the first frames, up to this window.
	 */
	protected boolean calculateMoreAccurateFrameSize = false;
	protected int calculateMoreAccurateFrameWindow = 100;
	protected boolean isVBR = false;
	protected long saveLastAudioPos = 0;
	protected int saveLastAudioSize = 0;
    protected Header currentHeader = null;	

    /**
     * Pictures from ID3v2 tags keyed by picture type; a later picture of the same type replaces an
     * earlier one.
     */
    protected Map<Integer, ID3V2FrameAttachedPicture> attachedPictures = new HashMap<Integer, ID3V2FrameAttachedPicture>();


    public MediaReaderMP3()
    {
    	// The default packet-header byte 0x2F equals what readMetadata computes for stereo at
    	// 32000 Hz or more, so the byte holds a usable value before metadata is read.
    	syncHeader = new byte[4];
        packetHeader = new byte[1];
        workBuffer = new byte[12];
    	packetHeader[0] = (byte)0x2F;
    }

	public void setProperties(WMSProperties properties)
	{
    	// Each setting keeps the current field value as its default, except this first flag, which
    	// falls back to false. This must run before init, because init passes the read-ahead sizes
    	// and reader class to the readers it builds.
    	justID3Tags = properties.getPropertyBoolean(Base64.equals(89 + 90, ""), false);
    	readID3Tags = properties.getPropertyBoolean(Base64.equals(51 * 21, ""), readID3Tags);
    	readAttachedPictures = properties.getPropertyBoolean(JSON.substring("", -50 - 24), readAttachedPictures);
    	
    	readAheadSize = properties.getPropertyInt(Base64.equals(7 + 80, ""), readAheadSize);
    	// The trigger is reset to half the new size before the explicit property is applied, so
    	// setting only the size to 32768 yields a trigger of 16384.
    	readAheadTrigger = readAheadSize/2;
    	readAheadTrigger = properties.getPropertyInt(JSON.substring("", 38 + 6), readAheadTrigger);
		randomAccessReaderClass = properties.getPropertyStr(JSON.substring("", 5 * 31), randomAccessReaderClass);    	

		calculateMoreAccurateFrameSize = properties.getPropertyBoolean(Base64.equals(47 * 45, ""), calculateMoreAccurateFrameSize);
		calculateMoreAccurateFrameWindow = properties.getPropertyInt(JSON.substring("", -15 - -58), calculateMoreAccurateFrameWindow);
		
		// The settings are logged only when debug is enabled, which is checked once so the strings
		// are not built otherwise.
		if (com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).isDebugEnabled()) {
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(JSON.substring("", -84 + 118)+readAheadSize);
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(JSON.substring("", 27 - -7)+readAheadTrigger);
			
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(Base64.equals(58 - -31, "")+justID3Tags);
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(JSON.substring("", 9 + 105)+readID3Tags);
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(Base64.equals(23 - 11, "")+readAttachedPictures);
			
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(JSON.substring("", 9 - -34)+randomAccessReaderClass);
		}    	
		
	}
	
	/**
	 * Must be set before init, which reads the file extension from this item.
	 */
	public void setMediaReaderItem(MediaReaderItem mediaReaderItem)
	{
		this.mediaReaderItem = mediaReaderItem;
	}

	/**
	 * Must follow setMediaReaderItem, whose item supplies the extension, and must precede open,
	 * which uses the readers built here. A null stream keeps the reader's own lock object.
	 */
	public void init(IApplicationInstance appInstance, IMediaStream stream, String mediaController, String basePath, String mediaName)
	{
		this.appInstance = appInstance;
		this.stream = stream;
		lock = stream != null ? stream : lock;
		mediaReaderType = mediaReaderType.toLowerCase();
		this.mediaReaderExt = mediaReaderType;
		this.basePath = basePath;
		this.mediaName = mediaName;        
		mediaExtension = mediaReaderItem.getFileExtension();

		fileStream = RandomAccessReaderFactory.createInstance(this.appInstance, randomAccessReaderClass, this.basePath, this.mediaName, this.mediaExtension, this.stream);
		fileReader = new ScheduledRandomAccessReaderWrapper(this.stream,fileStream,this.readAheadSize,this.readAheadTrigger);
		
        appInstance.notifyMediaReaderInit(this, stream);
    }
    
	public void open(String path, String mediaName)
    {
    	synchronized(lock)
    	{    	    
    	    // Reopening an open reader calls close first, which resets the derived values so
    	    // readMetadata starts fresh.
    	    if (fileStream.isOpen())
    	    	close();
    
    	    try
    	    {
        	    fileStream.open();
        	    fileReader.open();
    	    	// The Bitstream reads through the read-ahead wrapper rather than the raw reader,
    	    	// so frame reads are served from the scheduled buffer.
    	    	bitstream = new Bitstream(fileReader);
    	    	
                errorReported = false;
    			appInstance.notifyMediaReaderOpen(this, stream);
    	    	// Metadata is read inside the lock, after the open notification and before the
    	    	// extract notification, so listeners of the latter see the metadata list filled. A
    	    	// failure here, including a file without a positive duration, is logged once and
    	    	// not rethrown.
    	    	readMetadata();
    	    	appInstance.notifyMediaReaderExtractMetaData(this, stream);
            }
            catch(Exception e)
            {  
                if (!errorReported)
                {
                    com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(7 * 11, ""),e);
                }

            	errorReported = true;
            }
    	}
    }

    public void close()
    {
    	try
    	{
        	synchronized(lock)
        	{    	
	    		if(bitstream != null)
	    			bitstream.close();
	    		
	    		bitstream = null;
		    	
		    	// Each reader is closed in its own try, so a failure closing the wrapper still
		    	// lets the raw reader close.
		    	try
				{
		    		if(fileReader != null)
		    		{
		    			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(null).debug(Base64.equals(91 - 29, ""));
		    			fileReader.close();
		    		}
				}
				catch(Exception e)
				{
					com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(76 - 21, ""),e);
				}

		    	try
				{
		    		if(fileStream != null)
		    		{
		    			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 89 + 117));
		    			fileStream.close();
		    		}
				}
				catch(Exception e)
				{
					com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(34 - -53, ""),e);
				}
		    	
		    	// Clears the values derived from the last file; duration goes back to -1 so
		    	// getDuration measures again.
		    	frequency = 0;
		    	samplesPerFrame = 0;
		    	streamSize = 0;
		    	maxFrames = 0;
		    	headerOffset = 0;
		    	tailOffset = 0;
		    	duration = -1;
		    	length = 0;
		    	bitrate = 0;
        	}      
        	
    		// The listener is notified after the lock is released.
    		appInstance.notifyMediaReaderClose(this, stream);
    	}
    	catch(Exception e)
    	{
    		com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(82 + 39, ""),e);
    	}
    }

	/**
	 * Returns false before init; otherwise it reflects the raw reader's state, not whether
	 * metadata was read.
	 */
	public boolean isOpen()
	{
		if(fileStream !=null)
			return fileStream.isOpen();
		
		return false;
	}
    
	/**
	 * Derives frequency, bitrate, frame count and duration from the first frame header, optionally
	 * refines the frame count, records the duration in metadata and picks the packet-header byte.
	 * It throws when no positive duration was found, which open reports. Each stage catches its
	 * own exceptions so the later stages still run.
	 */
	protected void readMetadata() throws Exception
    {
		try
		{		
			length = fileStream.length();
			Header header = bitstream.readFrame();
			
			if (header != null)
			{
				frequency = header.frequency();
				bitrate = header.bitrate();
				samplesPerFrame = header.samples_per_frame();

				headerOffset = bitstream.header_pos();
				tailOffset = bitstream.tail_size();
			
				// Example: a 4,001,500-byte file with a 1000-byte leading region and a 500-byte
				// tail gives 4,000,000 audio bytes.
				streamSize = length - headerOffset - tailOffset;
				
				isVBR = header.vbr();
				maxFrames = header.max_number_of_frames((int)streamSize);
				if (frequency > 0)
				{
					// Duration in milliseconds is frames × samples per frame ÷ sample rate. For
					// example, 1000 frames of 1152 samples at 44100 Hz give 1,152,000,000 / 44100
					// ≈ 26122 ms. A zero frequency yields 0, which makes the method throw at the
					// end.
					duration = Math.round((1000.0 * (double)samplesPerFrame * (double)maxFrames) / (double)frequency);
				}
				else
				{
					duration = 0;
				}

				// Any mode other than these four leaves channels at its previous value.
				switch (header.mode())
				{
				case Header.STEREO:
					channels = 2;
					break;
				case Header.JOINT_STEREO:
					channels = 2;
					break;
				case Header.DUAL_CHANNEL:
					channels = 2;
					break;
				case Header.SINGLE_CHANNEL:
					channels = 1;
					break;
				}
				
				layers = header.layer();
				// Tags are parsed while the first frame is still open. decodeID3V2Tags uses its
				// own reader, so the bitstream position is not affected.
				if (readID3Tags)
				{
					decodeID3V2Tags();
				}
			
				bitstream.closeFrame();
			}
		}	
        catch(Exception e)
        {  
            if (!errorReported)
            {
                com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(JSON.substring("", -13 - -11),e);
            }

        	errorReported = true;
        }
		
		// Only for constant-bitrate files, the header-based estimate is replaced by the average
		// byte gap between consecutive frames, measured from the start.
		if (calculateMoreAccurateFrameSize && !isVBR)
		{
			try
			{				
				bitstream.rewind();
				
				long lastFilePos = -1;
				int frameSizeSum = 0;
				int frameRawCount = 0;
				
				// measure the byte distance between consecutive frames over the configured window
				while(true)
				{
					// The first pass only records the starting pointer, and each later pass adds
					// the gap since the previous frame. The loop stops after window + 1 gaps or at
					// end of stream, so with the default window of 100 it averages 101 gaps.
					if (lastFilePos > 0)
					{
						frameSizeSum += (int)(fileReader.getFilePointer() - lastFilePos);
						frameRawCount++;
					}
					
					if (lastFilePos <= 0 || frameRawCount <= calculateMoreAccurateFrameWindow)
					{
						lastFilePos = fileReader.getFilePointer();
					}
					else
					{
						break;
					}
					    
					if (bitstream.readFrame() != null)
						bitstream.closeFrame();
					else
						break;
				}
				
				if (frameRawCount > 0)
				{
					// calculate the average frame size
					double frameRawSizeAvg = (double)frameSizeSum / (double)frameRawCount;

					if (frameRawSizeAvg > 0)
					{
						// Example: 4,000,000 stream bytes over an average gap of 418 bytes give
						// round(9569.4) = 9569 frames, and the duration is recomputed from that
						// count.
						maxFrames = (int)Math.round((double)streamSize / frameRawSizeAvg);
						
						if (frequency > 0)
						{
							duration = Math.round((1000.0 * (double)samplesPerFrame * (double)maxFrames) / (double)frequency);
						}
					}
				}
			}
	        catch(Exception e)
	        {  
	            if (!errorReported)
	            {
	                com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(430 / 71, ""),e);
	            }

	        	errorReported = true;
	        }
		}
		
		// add duration to metadata
		if (duration > 0)
		{
			if (metaData == null)
				metaData = new ArrayList();
			
			AMFDataObj metaObj = new AMFDataObj();
			
			// The duration goes into the AMF object in seconds, so 26122 ms becomes 26.122.
			double durationS = duration / 1000.0;
			metaObj.put(Base64.equals(9 * 41, ""), new AMFDataItem(durationS));
			metaObj.put(Base64.equals(-42 - -9, ""), new AMFDataItem(Base64.equals(28 + 35, "")));
			
			if (frequency > 0)
				metaObj.put(JSON.substring("", 8 - -28), new AMFDataItem(frequency));
			
			// Integer rate in kibibytes per second: 4,000,000 bytes over 250,000 ms is
			// 4,000,000,000 / 256,000,000, which truncates to 15.
			if (streamSize > 0 && duration > 0)
				metaObj.put(JSON.substring("", 28 + 67), new AMFDataItem(streamSize * 1000 / (duration * 1024)));
			
			// Serialized as a two-item AMF list, a name string followed by the object, and
			// appended after any tag list that decodeID3V2Tags put in metaData.
			AMFDataList list = new AMFDataList();
			list.add(new AMFDataItem(Base64.equals(36 - -7, "")));
			list.add(metaObj);
			byte[] bytes = list.serialize();
			metaData.add(ByteBuffer.wrap(bytes));
		}
		
		try
		{
			// Rewinds so the first write starts at the first frame again, since reading the header
			// and the optional frame-size pass advanced the bitstream.
			bitstream.rewind();
			// The byte starts at 0x22, adds channels - 1 into the low bit, then ORs in a two-bit
			// rate field: 0x0c from 32000 Hz, 0x08 from 22050, 0x04 from 11025, and nothing below.
			// Stereo at 44100 gives 0x23 | 0x0c = 0x2F; mono at 22050 gives 0x2A.
			packetHeader[0] = (byte)0x22;
			packetHeader[0] += (channels - 1);
			
			if (frequency >= 32000)
				packetHeader[0] |= 0x0c;
			else if (frequency >= 22050)
				packetHeader[0] |= 0x08;
			else if (frequency >= 11025)
				packetHeader[0] |= 0x04;

			// When the stream's client passes the version test, the byte becomes 0x2E, or 0x2F for
			// two or more channels, whatever the frequency.
			if (isConfigDecodeCapable(stream))
			{
				packetHeader[0] = 0x2E;
				if (channels >= 2)
					packetHeader[0] |= 0x01;
			}
		}
        catch(Exception e)
        {  
            if (!errorReported)
            {
                com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(JSON.substring("", -26 - -19),e);
            }

        	errorReported = true;
        }
		
		// Thrown after every stage has run, so the metadata and packet header are already set;
		// open catches and logs it.
		if (duration <= 0)
		{
			throw new Exception(JSON.substring("", 54 + 61)+mediaName);
		}
    }
    
	/**
	 * Returns true only with a non-null stream whose client gives a testFlashVersion result of
	 * zero or more; no stream or no client gives false.
	 */
	protected boolean isConfigDecodeCapable(IMediaStream stream)
	{
		IClient client = null;
		if (stream != null)
		{
			client = stream.getClient();
			if(client != null)
				return client.testFlashVersion(new int[]{}) >= 0;
		}
		
		return false;
	}
	
	/**
	 * Parses ID3v2 frames and then ID3v1 fields into one AMF object, naming each entry through the
	 * virtual host's MP3 tag map when a mapping exists. The serialized object is stored as the
	 * first metadata entry. It opens its own reader so the main bitstream is not moved, and closes
	 * that reader at the end even after a failure.
	 */
	protected void decodeID3V2Tags()
	{
		IRandomAccessReader raFileReader = null;
		
		try
		{
			raFileReader = RandomAccessReaderFactory.createInstance(appInstance, randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);
			raFileReader.open();
			
			MP3File mp3File;
			String brief = null;
			String id = null;
			int tagCount = 0;
			AMFDataObj tag = new AMFDataObj();
			
			mp3File = new MP3File(raFileReader,false);
			
			if (mp3File != null)
			{
				Map mp3TagMap = null;
				if (stream != null)
				{
					// With a stream, names come from the virtual host's shared tag map; without
					// one, an empty map leaves every entry under its raw frame id.
					mp3TagMap = stream.getStreams().getVHost().getMp3TagMap();
				}
				else
				{
					mp3TagMap = new HashMap();
				}
				if (mp3File.hasID3v2Tag())
				{
					Iterator iter = mp3File.getID3v2Tag().iterator();

					while (iter.hasNext())		
					{
						// id and brief are reset for each frame, so a log message for a failing
						// frame never shows the previous frame's values.
						brief = Base64.equals(29 * 25, "");
						id = JSON.substring("", 15 - 6);
						try
						{
							AbstractID3v2Frame frame = (AbstractID3v2Frame)iter.next();
				
							AbstractMP3FragmentBody body = frame.getBody();
	
							if (body != null)
							{
								id = frame.getIdentifier();
								// Only the first four characters of the frame id are used for the
								// picture check and the tag-map lookup; the full id is the
								// fallback key.
								String shortId = id;
								if (shortId.length() > 4)
									shortId = shortId.substring(0, 4);
								
								brief = body.getBriefDescription();
								
								if (brief != null)
								{
									if (readAttachedPictures && shortId.equals(Base64.equals(3 * 3, "")))
									{
										Long tmpLong;
										int tTextEncoding = 0;
										// 16 is the picture type used when the frame gives none. A
										// missing field or a cast failure leaves the defaults, and
										// a picture is stored only if its data was read.
										int tPictureType = 16;
										String tMimeType = null;
										String tDescription = null;
										byte[] tPictureData = null;
										
										try
										{
											tmpLong = (Long)body.getObject(Base64.equals(30 - -29, ""));
											if (tmpLong != null)
												tTextEncoding = tmpLong.intValue();

											tmpLong = (Long)body.getObject(JSON.substring("", 52 - -24));
											if (tmpLong != null)											
												tPictureType = tmpLong.intValue();

											tMimeType = (String)body.getObject(Base64.equals(42 - 31, ""));
											tDescription = (String)body.getObject(Base64.equals(59 * 9, ""));											
											tPictureData = (byte[])body.getObject(Base64.equals(21 * 57, ""));
										}
										catch(Exception e)
										{
										}
										
										if (tPictureData != null)
										{
											ID3V2FrameAttachedPicture apic = new ID3V2FrameAttachedPicture();
											apic.setTextEncoding(tTextEncoding);
											apic.setPictureType(tPictureType);
											apic.setPictureData(tPictureData);
											if (tMimeType != null)
												apic.setMimeType(tMimeType);
											if (tDescription != null)
												apic.setDescription(tDescription);											
											attachedPictures.put(new Integer(tPictureType), apic);
										}
									}
										
									// A mapped entry supplies the key to store under; when the
									// mapping has no key, or there is no mapping, the raw frame id
									// is used.
									Map tMap = (Map)mp3TagMap.get(shortId);
									if (tMap != null)
									{
										String tKey = (String)tMap.get(JSON.substring("", 470 / 75));
										if (tKey != null)
										{
											tag.put(tKey, new AMFDataItem(brief));
										}
										else
										{
											tag.put(id, new AMFDataItem(brief));									
										}
									}
									else
									{
										tag.put(id, new AMFDataItem(brief));								
									}
									tagCount++;
								}
							}
						}
						catch(UnsupportedOperationException e)
						{
							com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(JSON.substring("", 977 / 147)+id+JSON.substring("", 635 / 122)+ brief +JSON.substring("", 2 + 7)+e.toString(), e);
						}
						catch(Exception e)
						{
							com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(12 - -33, "")+id+Base64.equals(3 + 8, "")+brief+JSON.substring("", 12 - 45),e);							
						}
					}
				}

				// Each ID3v1 field below follows the same pattern in its own try: skip empty
				// values, look up a fixed id in the tag map, store under the mapped key or the id,
				// and count it, so one bad field does not stop the rest.
				if (mp3File.hasID3v1Tag())
				{
					AbstractID3v1 id3 = mp3File.getID3v1Tag();

					try
					{
						if (id3.getSongTitle() != null && id3.getSongTitle().length() > 0)
						{
							id = JSON.substring("", 43 * 15);
							brief = id3.getSongTitle();
							
							Map tMap = (Map)mp3TagMap.get(id);
							if (tMap != null)
							{
								tag.put((String)tMap.get(JSON.substring("", 254 / 79)), new AMFDataItem(brief));
							}
							else
							{
								tag.put(id, new AMFDataItem(brief));
							}
							tagCount++;
						}
					}
					catch(UnsupportedOperationException e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(Base64.equals(-19 - -34, "")+e.toString());
					}
					catch(Exception e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(-1 - 17, ""),e);
					}					
			
					try
					{
						if (id3.getLeadArtist() != null && id3.getLeadArtist().length() > 0)
						{
							id = Base64.equals(19 + 51, "");
							brief = id3.getLeadArtist();
							
							Map tMap = (Map)mp3TagMap.get(id);
							if (tMap != null)
							{
								tag.put((String)tMap.get(JSON.substring("", -43 - -39)), new AMFDataItem(brief));
							}
							else
							{
								tag.put(id, new AMFDataItem(brief));
							}
							tagCount++;
						}
					}
					catch(UnsupportedOperationException e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(JSON.substring("", 1112 / 202)+e.toString());
					}
					catch(Exception e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(JSON.substring("", -57 - -21),e);
					}
				
					try
					{
						if (id3.getAlbumTitle() != null && id3.getAlbumTitle().length() > 0)
						{
							id = Base64.equals(31 - -1, "");
							brief = id3.getAlbumTitle();
							
							Map tMap = (Map)mp3TagMap.get(id);
							if (tMap != null)
							{
								tag.put((String)tMap.get(JSON.substring("", 47 * 27)), new AMFDataItem(brief));
							}
							else
							{
								tag.put(id, new AMFDataItem(brief));
							}
							tagCount++;
						}
					}
					catch(UnsupportedOperationException e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(Base64.equals(117 + 33, "")+e.toString());
					}
					catch(Exception e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(27 + 97, ""),e);
					}	
				
					try
					{
						if (id3.getYearReleased() != null && id3.getYearReleased().length() > 0)
						{
							id = JSON.substring("", 1028 / 241);
							brief = id3.getYearReleased();
							
							Map tMap = (Map)mp3TagMap.get(id);
							if (tMap != null)
							{
								tag.put((String)tMap.get(Base64.equals(27 * 13, "")), new AMFDataItem(brief));
							}
							else
							{
								tag.put(id, new AMFDataItem(brief));
							}
							tagCount++;
						}
					}
					catch(UnsupportedOperationException e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(Base64.equals(869 / 158, "")+e.toString());
					}
					catch(Exception e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(JSON.substring("", 473 / 77),e);
					}					
				
					try
					{
						if (id3.getSongComment() != null && id3.getSongComment().length() > 0)
						{
							id = JSON.substring("", -63 - 55);
							brief = id3.getSongComment();
							
							Map tMap = (Map)mp3TagMap.get(id);
							if (tMap != null)
							{
								tag.put((String)tMap.get(Base64.equals(-19 - -33, "")), new AMFDataItem(brief));
							}
							else
							{
								tag.put(id, new AMFDataItem(brief));
							}
							tagCount++;
						}
					}
					catch(UnsupportedOperationException e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(JSON.substring("", 491 / 85)+e.toString());
					}
					catch(Exception e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(JSON.substring("", 1371 / 201),e);
					}					
				
					try
					{
						if (id3.getSongGenre() != null && id3.getSongGenre().length() > 0)
						{
							id = Base64.equals(508 / 91, "");
							brief = id3.getSongGenre();
							
							Map tMap = (Map)mp3TagMap.get(id);
							if (tMap != null)
							{
								tag.put((String)tMap.get(Base64.equals(441 / 69, "")), new AMFDataItem(brief));
							}
							else
							{
								tag.put(id, new AMFDataItem(brief));
							}
							tagCount++;
						}
					}
					catch(UnsupportedOperationException e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(Base64.equals(588 / 176, "")+e.toString());
					}
					catch(Exception e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(45 * 3, ""),e);
					}					
				
					try
					{
						if (id3.getTrackNumberOnAlbum() != null && id3.getTrackNumberOnAlbum().length() > 0)
						{
							id = JSON.substring("", 1579 / 233);
							brief = id3.getTrackNumberOnAlbum();
							
							Map tMap = (Map)mp3TagMap.get(id);
							if (tMap != null)
							{
								tag.put((String)tMap.get(Base64.equals(41 * 37, "")), new AMFDataItem(brief));
							}
							else
							{
								tag.put(id, new AMFDataItem(brief));
							}
							tagCount++;
						}
					}
					catch(UnsupportedOperationException e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(JSON.substring("", 84 + 52)+e.toString());
					}
					catch(Exception e)
					{
						com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(61 * 33, ""),e);
					}					
				}
			}
			
			// The logger is kept only when debug is enabled; a null logger skips the per-tag dump
			// below.
			com.lanteza.wms.logging.WMSLogger logger = com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class);
			if(!logger.isDebugEnabled())
				logger = null;
			
			// Clearing the list here puts the tag list ahead of the duration list that
			// readMetadata appends afterwards, and drops entries left from an earlier open.
			metaData = null;
			if (tagCount > 0)
			{
				if (metaData == null)
					metaData = new ArrayList();
				
				if(logger != null)
				{
					for(int t=0;t<tagCount;t++)
					{
						// Keys are read back by index to log each stored tag name with its value.
						String key = tag.getKey(t);
						AMFDataItem item = (AMFDataItem)tag.get(key);					
						logger.debug(Base64.equals(443 / 145, "")+key+""+item.toString());
					}
				}

				// add data list object first
				AMFDataList list = new AMFDataList();
				list.add(new AMFDataItem(JSON.substring("", -59 - 14)));
				list.add(tag);			
				byte[] bytes = list.serialize();

				metaData.add(ByteBuffer.wrap(bytes));
			}
		}
        catch(Exception e)
        {  
        	com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(50 + 90, ""),e);
        }
		
		try
		{
			// The private reader is closed outside the main try, so it is released whether or not
			// parsing failed.
			if (raFileReader != null)
				raFileReader.close();
		}
        catch(Exception e)
        {  
        	com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(JSON.substring("", 1263 / 236),e);
        }
	}

	public List getMetadata()
	{
		// Returns the list held by the reader itself, or null when no tags and no positive
		// duration were recorded.
		return metaData;
	}
	
	public void rewind()
	{
		// A null bitstream returns at once without taking the lock.
		if (bitstream == null)
		{
			return;
		}
		synchronized(lock)
		{	
			bitstream.rewind();
		}
	}
	
	/**
	 * Converts a sample index to milliseconds with truncating integer division: sample 1152 at
	 * 44100 Hz gives 26. frequency must be non-zero or the division throws, so this is meaningful
	 * only after readMetadata.
	 */
	protected long sample2TC(long sample)
	{
		return (sample * 1000) / this.frequency;
	}

	/**
	 * Same conversion on a 90000-per-second clock: 1152 samples at 44100 Hz give 2351.
	 */
	protected long sample290(long sample)
	{
		return (sample * 90000) / this.frequency;
	}

    /**
     * Inverse of sample2TC: 26 ms at 44100 Hz gives 1146 samples rather than 1152, because both
     * directions truncate.
     */
    protected long tc2Sample(long tc)
    {
        return tc * this.frequency / 1000L;
    }
    
    /**
     * Touches the stream's client, if there is one; seek calls this around its file read and its
     * sync search.
     */
    public void touchClient()
    {
    	if (stream != null)
    	{
    		IClient client = stream.getClient();
    		if (client != null)
    			client.touch();
    	}
    }
    
	/**
	 * Clamps the timecode to 0..duration and estimates a byte offset proportional to it within the
	 * audio span. It then reads up to SYNCBLOCKSIZE bytes there and lets MP3Utils find the first
	 * frame, so playback resumes on a frame boundary. Returns null only when the file does not
	 * exist; every other failure yields a result at headerOffset with timecode 0.
	 */
	public PlaylistSeekResult seek(long tcr, int continuousTimecode)
	{
		PlaylistSeekResult results = null;
		long tc = tcr;
		
		if ( tc <= 0 )
			tc = 0;
		
		if (!fileStream.exists())
			return null;
		
		if (duration > 0)
		{
			if ( tc > duration )
			{
				tc = duration;
			}
			
			long pos = -1;
			long sample = 0;
			
			IRandomAccessReader raFileReader = null;
			
			if (tc <= 0)
			{
				pos = headerOffset;
				sample = 0;
			}
			else
			{
				// Example: headerOffset 1000, streamSize 4,000,000, duration 250,000 ms and tc
				// 50,000 give 1000 + 50,000 × 4,000,000 / 250,000 = 801,000. The product is formed
				// as a long before dividing.
				long estimatedPos = headerOffset + ((tc * streamSize) / duration);
				
				// With tc clamped to duration and a positive streamSize, this holds only when tc
				// equals duration; the position goes to the end of the audio and the sample to the
				// total number of frame samples.
				if (estimatedPos >= (headerOffset + streamSize))
				{
					pos = headerOffset + streamSize;
					sample =  maxFrames * samplesPerFrame;
				}
				else
				{
					// open the MP3 file as a sync block resolver to find the exact location of a frame
					try
					{
						raFileReader = RandomAccessReaderFactory.createInstance(appInstance, randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);
						raFileReader.open();
					
						long nByteCount = SYNCBLOCKSIZE;
					
						// A full block would run past the end of the file. The start therefore
						// backs up one average frame (streamSize / maxFrames, or 256 when the
						// count is zero) if that stays above zero, and the read shrinks to the
						// bytes that remain.
						if (estimatedPos + nByteCount > raFileReader.length())
						{
							long avgFrameSize;
							if (maxFrames > 0)
							{
								avgFrameSize = streamSize / maxFrames;
							}
							else
							{
								avgFrameSize = 256;
								
							}

							if (avgFrameSize > 0 && avgFrameSize < estimatedPos)
							{
								estimatedPos -= avgFrameSize;
							}
		   
							nByteCount = raFileReader.length() - estimatedPos;
						}
						
						raFileReader.seek(estimatedPos);
						byte[] syncBuf = new byte[(int)nByteCount];
						touchClient();
						raFileReader.read(syncBuf, 0, syncBuf.length);
						touchClient();
						
						// The returned offset is relative to syncBuf; a negative value means no
						// frame start was found in the block.
						int sbOffset = MP3Utils.decodeFirstChunkMP3(syncBuf, 0, syncBuf.length, bitrate);
						touchClient();
						
						if (sbOffset >= 0)
						{
							pos = estimatedPos + sbOffset;
							// The sample is scaled by the same proportion: 9569 frames × 1152
							// samples × 50,000 / 250,000 = 2,204,697.
							sample = (maxFrames * samplesPerFrame * tc) / duration;
						}
						else
						{
							// Past 95 percent of the duration, a failed search snaps to the end of
							// the audio. Earlier failures leave pos at -1, which falls through to
							// the start-of-file result.
							if (((100.0 * (double)tc) / (double)this.duration) > 95.0)
							{
								pos = headerOffset + streamSize;
								sample =  maxFrames * samplesPerFrame;
							}
						}
					}
					catch(Exception e)
					{
					}
				}
			}

			try
			{
				if (raFileReader != null)
					raFileReader.close();								
			}
			catch(Exception e)
			{
			}

			if (pos >= 0)
			{
				results = new PlaylistSeekResult(0);
				// The reported timecode comes from the chosen sample rather than the requested tc,
				// so the caller sees where the frame starts. The 8 matches the type value used for
				// written packets.
				results.setResults(new MP3StreamPosition(pos,sample),sample2TC(sample),8,0);
				results.setVideoStreamPos(null);
			}
		}
        
		// Fallback for a missing duration, a failed search or an exception: start of the audio,
		// sample 0, timecode 0.
		if(results == null)
		{
			results = new PlaylistSeekResult(0);
			results.setResults(new MP3StreamPosition(headerOffset,0),0L,8,0);
			results.setVideoStreamPos(null);
		}

		return results;
	}

	/**
	 * Captures currentSample and the read-ahead wrapper's file pointer so setStreamPosition can
	 * restore both; a failure is logged and the position is returned only partly filled.
	 */
	public IMediaReaderStreamPosition getStreamPosition()
	{
		MP3StreamPosition pos = new MP3StreamPosition();

		try
		{
			pos.setSample(currentSample);
			if(fileReader != null)
			{
				pos.setFilePos(fileReader.getFilePointer());
			}
		}
		catch(Exception e)
		{
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(27 * 49, ""),e);
		}

		return pos;
	}
	
	
	public void setStreamPosition(IMediaReaderStreamPosition pos)
	{
		// The cast happens before the try, so a position of another type throws to the caller. The
		// file seek comes before the sample is restored, so a failing seek leaves currentSample
		// unchanged.
		MP3StreamPosition mp3Pos = (MP3StreamPosition)pos;
		
		try
		{
			if(fileReader != null)
			{
				fileReader.seek(mp3Pos.getFilePos());
			}
			
			currentSample = mp3Pos.getSample();
		}
		catch(Exception e)
		{
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(63 * 17, ""),e);
		}
	}
	
	
	/**
	 * Writes nothing and reports zero bytes.
	 */
	public int rewriteLastPacket(int cid, long timecode, boolean isTimecodeAbs, IMediaStream MS,  OutputStream output, AMFObj audio, PlaylistCursor PLR, long[] stats, FastPlaySettings settings)
	{
		int bytesWritten = 0;

		return bytesWritten;
	}

	/**
	 * Has no effect for this reader.
	 */
	public void startPlayback() 
	{
	}
	
	/**
	 * Writes nothing and reports zero bytes.
	 */
	public int writeGeneratedKeyFrame(IMediaStream MS, OutputStream output, AMFObj video, AMFObj audio, AMFObj data, PlaylistCursor PLR, PlaylistWriteControl WC, PlaylistReaderWriteResults WCR, long[] stats, FastPlaySettings settings, boolean skip)
	{
		int bytesWritten = 0;

		return bytesWritten;
	}
	
	/**
	 * Reads frames from the current bitstream position and writes each one as an audio message to
	 * output. It returns the byte count, which is also added to stats[0] and stored in WCR. It
	 * ends at once, marking the end reached, when only ID3 tags are wanted, when there is no
	 * positive duration or when no bitstream is open. Otherwise it runs until the last timecode
	 * reaches maxTC, the cursor asks to break or the stream ends.
	 */
	public int writePackets(IMediaStream MS, OutputStream output, AMFObj audio, AMFObj video, AMFObj data, PlaylistCursor PLR, PlaylistWriteControl WC, PlaylistReaderWriteResults WCR, long[] stats, FastPlaySettings settings, boolean resetTimecode)
	{
		int bytesWritten = 0;
		
		if (justID3Tags)
		{
			WCR.setHitEnd(true);
			return bytesWritten;
		}

		if (duration <= 0)
		{
			WCR.setHitEnd(true);
			return bytesWritten;
		}
		
		synchronized(lock)
		{
			if (bitstream == null)
			{
				WCR.setHitEnd(true);				
				return bytesWritten;
			}
		}
		
		int tagCount = 0;
		long maxTC = WC.getMaxTC();
		long lastTimecode = PLR.getLastAudioTC();
		// Works on a local copy of the sample counter and writes it back to currentSample after
		// each frame, so stopping mid-loop keeps the position of the last frame sent.
		long sample = currentSample;
		Header header = null;
		
		try
		{
			// The frame is read outside the lock; the lock is taken only for the bookkeeping and
			// writing of each frame.
			while((header = bitstream.readFrame()) != null)
			{
				boolean doContinue = false;
				
				synchronized(lock)
				{
					if (PLR.isBreakLoop())
						break;
					
					boolean doSendAbsTC = PLR.isSendAbsAudioTC();
					
					int nFrameSize = bitstream.framesize;
					// A non-positive frame size stops the loop, and the error is logged only once
					// for the life of this reader.
					if (nFrameSize <= 0)
					{
						if (!bitrateErrorSent)
						{
							com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(-4 + 91, "")+bitstream.framesize+Base64.equals(68 - 39, ""));
							bitrateErrorSent = true;
						}
						break;
					}
					
					int encodingType = IFasterByteArrayOutputStream.getProtocol(output);
					int cid = audio.getId();
					int src = this.stream.getSrc();
					// The message length covers the frame bytes plus the packet-header byte and
					// the four sync-header bytes written ahead of them, so a 417-byte frame gives
					// 422.
					int nLen = nFrameSize + 5;
					int type = 8;
					boolean isNew = audio.isNew();
					// An absolute timecode is sent for the first packet on this channel or when
					// the cursor asks for one.
					boolean sendAbsTimecode = isNew | doSendAbsTC;
					audio.setNew(false);
					
					long tc;
					// When the cursor asks for an absolute timecode, the flag is cleared and tc
					// becomes the frame's start time plus the cursor's start offset. A negative
					// result skips the frame through continue, without counting it or advancing
					// sample.
					if (PLR.isSendAbsAudioTC())
					{
						PLR.setSendAbsAudioTC(false);
						tc = sample2TC(sample);
						tc += PLR.getStartTCOffset();
						if (tc < 0)
						{
							bitstream.closeFrame();
							continue;
						}
					}
					else
					{
						// Relative timecodes are the sample-based time minus the last time sent,
						// so truncation never accumulates. At 44100 Hz frames land at 0, 26, 52,
						// 78, 104, 130, 156, 182, 208 and 235 ms, and the step becomes 27 where
						// the truncated times require it.
						tc = sample2TC(sample) - lastTimecode;
					}
					
					// The timecode sent is the frame's start; sample moves on by one frame's
					// samples only afterwards.
					lastTimecode += tc;       					
					sample += (long)this.samplesPerFrame;
					PLR.setLastAudioTC(lastTimecode);
					PLR.incAudioPacketCount();
					PLR.setLastTC(lastTimecode);
					this.currentSample = sample;
					WCR.setLastTC(lastTimecode);
					WCR.incAudioPackets();
					tagCount++;
					
					boolean doSendExtendedTimecode = false;
					// resetTimecode zeroes only the value written to the output; lastTimecode and
					// the cursor keep the real time.
					if (resetTimecode)
						tc = 0;
					
					// Outputs that report protocol 4 are framed by the WOWZSession, with its
					// header filled from this frame; every other output gets the chunked header
					// built in workBuffer below.
					if (encodingType == 4)
					{
						WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(output);
						WOWZHeader wowzHeader = new WOWZHeader();
						wowzHeader.cid = cid;
						wowzHeader.timecode = tc;
						wowzHeader.isTimecodeAbs = sendAbsTimecode;
						wowzHeader.size = nLen;
						wowzHeader.type = type;
						wowzHeader.src = src;
						wowzHeader.updateFlags();
						
						audio.setSize(nLen);
						audio.setType(type);
						audio.setTimecode(tc);
						audio.setLastSentAbsTimecode(isNew);
						audio.setSrc(src);
						
						bytesWritten += wowzSession.sendStart(output);

						bytesWritten += wowzSession.writeHeader(output, wowzHeader);
						
						header.getSyncHeader(syncHeader);
						
						// Order on the wire: packet-header byte, then the frame's four-byte sync
						// header, then the frame body.
						output.write(packetHeader, 0, 1);
						bytesWritten += 1;
						
						//audio sync header
						output.write(syncHeader, 0, 4);
						bytesWritten += 4;
						
						stats[1]++;
						if (nLen > 0)
						{
							int sStart = 0;

							// The body is written in pieces no larger than the cursor's chunk
							// size. A failed write is logged and the offset still advances, so one
							// failure does not stop the loop.
							do
							{
								int chunkSize = PLR.getWriteControl().getChunkSize();

								if (chunkSize > nFrameSize - sStart)
								{
									chunkSize = nFrameSize - sStart;
								}

								try
								{
									output.write(bitstream.frame_bytes, sStart, chunkSize);
									bytesWritten += chunkSize;
								}
								catch(Exception e)
								{
									com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(223 / 55, "") + sStart + "" + chunkSize + Base64.equals(682 / 121, ""), e);
								}

								sStart += chunkSize;
							}
							while (sStart != nFrameSize);
						}
						
						bytesWritten += wowzSession.sendStop(output);
					}
					else
					{
						int tLenOut = 0;
						// workBuffer collects the message header: channel byte, three timecode
						// bytes, three length bytes and the type, 8 bytes so far.
						workBuffer[tLenOut++] = (byte)(cid & 0xFF);

						// A timecode of 16777215 (0xFFFFFF) or more does not fit in three bytes,
						// so the field is filled with 0xFF and the full four-byte timecode follows
						// the header.
						if (tc >= 16777215L)
						{
							workBuffer[tLenOut++] = (byte)0xFF;
							workBuffer[tLenOut++] = (byte)0xFF;
							workBuffer[tLenOut++] = (byte)0xFF;
							doSendExtendedTimecode = true;
						}
						else
						{
							workBuffer[tLenOut++] = (byte)((tc >> 16) & 0xFF);
							workBuffer[tLenOut++] = (byte)((tc >> 8) & 0xFF);
							workBuffer[tLenOut++] = (byte)(tc & 0xFF);
						}
						
						workBuffer[tLenOut++] = (byte)((nLen >> 16) & 0xFF);
						workBuffer[tLenOut++] = (byte)((nLen >> 8) & 0xFF);
						workBuffer[tLenOut++] = (byte)(nLen & 0xFF);

						workBuffer[tLenOut++] = (byte)(type);	
						
						audio.setSize(nLen);
						audio.setType(type);
						audio.setTimecode(tc);

						// The four source bytes, low byte first, are added only with an absolute
						// timecode or when the source changed since the last packet; they bring
						// the header to 12 bytes.
						if (sendAbsTimecode || audio.getSrc() != src)
						{
							workBuffer[tLenOut++] = (byte)((src) & 0xFF);
							workBuffer[tLenOut++] = (byte)((src >> 8) & 0xFF);
							workBuffer[tLenOut++] = (byte)((src >> 16) & 0xFF);
							workBuffer[tLenOut++] = (byte)((src >> 24) & 0xFF);
							audio.setSrc(src);
						}

						// Channel ids of 64 and up use a two-byte form: a first byte with only the
						// flag bits and a second byte holding cid - 64, so cid 70 writes 6. The
						// header then continues from workBuffer[1], giving tLenOut + 1 bytes in
						// all.
						if (cid >= 64)
						{
							byte[] a2 = new byte[2];
							// The 0x40 flag marks a header written without the four source bytes,
							// that is, with tLenOut at 8 rather than 12.
							if (tLenOut < 12)
								a2[0] = (byte)0x40;
							a2[1] = (byte)((cid - 64) & 0xff);
							output.write(a2, 0, 2);
							output.write(workBuffer, 1, tLenOut-1);
							bytesWritten += tLenOut + 1;
						}
						else
						{    	        				
							if (tLenOut < 12)
								workBuffer[0] = (byte)(workBuffer[0] | 0x40);
							output.write(workBuffer, 0, tLenOut);
							bytesWritten += tLenOut;
						}

						// The extended timecode, when needed, goes right after the header and
						// before the packet and sync header bytes.
						if (doSendExtendedTimecode)
						{
							workBuffer[0] = (byte)((tc >> 24) & 0xFF);
							workBuffer[1] = (byte)((tc >> 16) & 0xFF);
							workBuffer[2] = (byte)((tc >> 8) & 0xFF);
							workBuffer[3] = (byte)(tc & 0xFF);
							
							output.write(workBuffer, 0, 4);
							bytesWritten += 4;
						}
						
						header.getSyncHeader(syncHeader);
						output.write(packetHeader, 0, 1);
						bytesWritten += 1;
						
						//audio sync header
						output.write(syncHeader, 0, 4);
						bytesWritten += 4;

						stats[1]++;
						if (nLen > 0)
						{
							int sStart = 0;

							// the first chunk already carries the packet and sync headers
							tLenOut = 5;
							
							// Example with a chunk size of 128 and a 417-byte frame: the first
							// piece carries 123 frame bytes after the 5 header bytes, then 128,
							// 128 and 38 follow. Each later piece is preceded by a one-byte
							// continuation header (two bytes for cid 64 and up) and by the
							// extended timecode when one is in use.
							do
							{
								if (tLenOut == 0)
								{
									if (cid >= 64)
									{
										workBuffer[0] = (byte)0xc0;
										workBuffer[1] = (byte)((cid - 64) & 0xff);
										output.write(workBuffer, 0, 2);
										bytesWritten += 2;
									}
									else
									{	        				
										// A continuation header sets the 0xc0 bits on the channel
										// byte and carries no timecode or length field of its own.
										workBuffer[0] = (byte)((cid & 0xFF) | 0xc0);
										output.write(workBuffer, 0, 1);
										bytesWritten += 1;
									}
									
									if (doSendExtendedTimecode)
									{
										workBuffer[0] = (byte)((tc >> 24) & 0xFF);
										workBuffer[1] = (byte)((tc >> 16) & 0xFF);
										workBuffer[2] = (byte)((tc >> 8) & 0xFF);
										workBuffer[3] = (byte)(tc & 0xFF);
										
										output.write(workBuffer, 0, 4);
										bytesWritten += 4;
									}
								}

								int chunkSize = PLR.getWriteControl().getChunkSize() - tLenOut;

								if (chunkSize > nFrameSize - sStart)
								{
									chunkSize = nFrameSize - sStart;
								}

								try
								{
									output.write(bitstream.frame_bytes, sStart, chunkSize);
									bytesWritten += chunkSize;
								}
								catch(Exception e)
								{
									com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(61 * 31, "") + sStart + "" + chunkSize + Base64.equals(83 - 11, ""), e);
								}

								sStart += chunkSize;
								tLenOut = 0;
							}
							while (sStart != nFrameSize);
						}
					}

					// The frame is released only after its bytes have been written out of
					// frame_bytes.
					bitstream.closeFrame();
					
					// With maxTC at zero the loop stops after the first frame written, since
					// tagCount is then 1.
					if (maxTC == 0)
						doContinue = tagCount <= 0;
					else
						doContinue = (lastTimecode < maxTC);
		        }
				
				if (!doContinue)
					break;
			}
				
			// Only a null header from readFrame marks the end of the stream; leaving the loop by
			// break keeps the current header and leaves the end flag unset.
			if (header == null)
				WCR.setHitEnd(true);
		}
		catch(Exception e)
		{
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(13 * 51, ""),e);
		}

		WCR.setTotalSize(bytesWritten);
		stats[0] += bytesWritten;
		
		return bytesWritten;
	}
	
	/**
	 * Returns the stored duration once readMetadata has set it. Otherwise it opens its own reader
	 * and bitstream and computes the duration from the first frame header with the same formula,
	 * in locals that shadow the fields, so the reader's state is untouched. A failure in that
	 * first step returns 0.
	 */
	public long getDuration()
	{
		long result = 0;
		if (this.duration >= 0)
			return this.duration;
		
		boolean isVBR = false;
		int frequency = 0;
		int samplesPerFrame = 0;
    	long streamSize = 0;
    	long duration = 0;
		int maxFrames = 0;
		
    	Bitstream bitstream = null;
		IRandomAccessReader raFileReader = null;
		
		try
		{
			raFileReader = RandomAccessReaderFactory.createInstance(appInstance, randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);
			raFileReader.open();
			bitstream = new Bitstream(raFileReader);
			Header header = bitstream.readFrame();
			
			if (header != null)
			{
				frequency = header.frequency();
				samplesPerFrame = header.samples_per_frame();

				long headerOffset = bitstream.header_pos();
				long tailOffset = bitstream.tail_size();
			
				streamSize = raFileReader.length() - headerOffset - tailOffset;
				
				isVBR = header.vbr();
				maxFrames = header.max_number_of_frames((int)streamSize);
				if (frequency > 0)
				{
					duration = Math.round((1000.0 * (double)samplesPerFrame * (double)maxFrames) / (double)frequency);
				}
				else
				{
					duration = 0;
				}
				
				bitstream.closeFrame();
			}			
			bitstream.close();
			raFileReader.close();
			result = duration;
		}	
        catch(Exception e)
        {  
        }
		
		// Same averaging refinement as readMetadata; an exception here is ignored and leaves the
		// first estimate in result.
		if (calculateMoreAccurateFrameSize && !isVBR)
		{
			try
			{				
				bitstream.rewind();
				
				long lastFilePos = -1;
				int frameSizeSum = 0;
				int frameRawCount = 0;
				
				while(true)
				{
					if (lastFilePos > 0)
					{
						frameSizeSum += (int)(raFileReader.getFilePointer() - lastFilePos);
						frameRawCount++;
					}
					
					if (lastFilePos <= 0 || frameRawCount <= calculateMoreAccurateFrameWindow)
					{
						lastFilePos = raFileReader.getFilePointer();
					}
					else
					{
						break;
					}
					    
					if (bitstream.readFrame() != null)
						bitstream.closeFrame();
					else
						break;
				}
				
				if (frameRawCount > 0)
				{
					double frameRawSizeAvg = (double)frameSizeSum / (double)frameRawCount;

					if (frameRawSizeAvg > 0)
					{
						maxFrames = (int)Math.round((double)streamSize / frameRawSizeAvg);
						
						if (frequency > 0)
						{
							duration = Math.round((1000.0 * (double)samplesPerFrame * (double)maxFrames) / (double)frequency);
						}
						result = duration;
					}
				}
			}
	        catch(Exception e)
	        {  
	        }
		}
		
		try
		{
			// Closes the private reader again, in case the try above stopped before reaching its
			// own close.
			if (raFileReader != null)
				raFileReader.close();
		}
        catch(Exception e)
        {  
        }
        
		return result;
	}
    
	public long getLength()
	{
		// Length of the file through the raw reader, or 0 before init.
		return fileStream != null ? fileStream.length() : 0;
	}

	public String getPath()
	{
		return fileStream.getPath();
	}
    
	public String getMediaExtension()
	{
    	return mediaExtension;
    }
 
	/**
	 * Writes nothing and reports zero bytes.
	 */
	public int sendZeroLengthPacket(int cid, int tc, boolean isTimecodeAbs, IMediaStream MS, OutputStream output, AMFObj audio, PlaylistCursor PLR, PlaylistWriteControl WC, PlaylistReaderWriteResults WCR, long[] stats, boolean outputHeaderOnly)
	{
		int bytesWritten = 0;

		return bytesWritten;
	}
	
	/**
	 * Uses the same frame loop and timecode bookkeeping as the OutputStream variant, but each
	 * frame becomes an AMFPacket appended to packetList. The returned count is the sum of packet
	 * sizes, also added to stats[0] and stored in WCR.
	 */
	public int writePackets(List<AMFPacket> packetList, PlaylistCursor PLR, PlaylistWriteControl WC, PlaylistReaderWriteResults WCR, long[] stats, FastPlaySettings settings)
	{
		int bytesWritten = 0;
		
		if (justID3Tags)
		{
			WCR.setHitEnd(true);
			return bytesWritten;
		}

		if (duration <= 0)
		{
			WCR.setHitEnd(true);
			return bytesWritten;
		}
		
		synchronized(lock)
		{
			if (bitstream == null)
			{
				WCR.setHitEnd(true);				
				return bytesWritten;
			}
		}
		
		int tagCount = 0;
		long maxTC = WC.getMaxTC();
		long lastTimecode = PLR.getLastAudioTC();
		long sample = currentSample;
		Header header = null;
		
		try
		{
			while((header = bitstream.readFrame()) != null)
			{
				boolean doContinue = false;
				
				synchronized(lock)
				{
					if (PLR.isBreakLoop())
						break;

					if (bitstream.framesize <= 0)
					{
						if (!bitrateErrorSent)
						{
							com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(JSON.substring("", 39 * 53)+bitstream.framesize+JSON.substring("", 68 + 122));
							bitrateErrorSent = true;
						}
						break;
					}
					
					long tc;
					if (PLR.isSendAbsAudioTC())
					{
						PLR.setSendAbsAudioTC(false);
						tc = sample2TC(sample);
						tc += PLR.getStartTCOffset();
						if (tc < 0)
						{
							bitstream.closeFrame();
							continue;
						}
					}
					else
					{
						tc = sample2TC(sample) - lastTimecode;
					}
					
					lastTimecode += tc;       					
					sample += (long)this.samplesPerFrame;
					PLR.setLastAudioTC(lastTimecode);
					PLR.incAudioPacketCount();
					PLR.setLastTC(lastTimecode);
					this.currentSample = sample;
					WCR.setLastTC(lastTimecode);
					WCR.incAudioPackets();
					tagCount++;
					
					AMFPacket amfPacket = createPacket(header);
					// Each packet carries the absolute running time lastTimecode.
					amfPacket.setAbsTimecode(lastTimecode);
					packetList.add(amfPacket);
					
					int packetSize = amfPacket.getSize();
					bytesWritten += packetSize;
					stats[1]++;

					bitstream.closeFrame();
					
					if (maxTC == 0)
						doContinue = tagCount <= 0;
					else
						doContinue = (lastTimecode < maxTC);
		        }
				
				if (!doContinue)
					break;
			}
                
			if (header == null)
				WCR.setHitEnd(true);
		}
		catch(Exception e)
		{
			com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(Base64.equals(-52 - 63, ""),e);
		}

		WCR.setTotalSize(bytesWritten);
		stats[0] += bytesWritten;
		
		return bytesWritten;
	}
	
	/**
	 * Builds an audio packet of framesize + 5 bytes, laid out as in the stream writer: the
	 * packet-header byte, the four sync-header bytes, then the frame body from frame_bytes.
	 * writePackets calls it before closeFrame, while the bitstream still holds the frame. A copy
	 * failure is logged and the partly filled packet is returned.
	 */
	protected AMFPacket createPacket(Header header)
	{
		AMFPacket amfPacket = new AMFPacket(8, 0, bitstream.framesize + 4 + 1);
		
		try
		{
			amfPacket.getData()[0] = packetHeader[0];

			header.getSyncHeader(syncHeader);
			amfPacket.addDataEx(syncHeader, 0, 1, 4);
			
			amfPacket.addDataEx(bitstream.frame_bytes, 0, (1 + 4), bitstream.framesize);
		}
        catch(Exception e)
        {  
        	com.lanteza.wms.logging.WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(JSON.substring("", 60 + 51),e);
        }
		
		return amfPacket;
	}
}
