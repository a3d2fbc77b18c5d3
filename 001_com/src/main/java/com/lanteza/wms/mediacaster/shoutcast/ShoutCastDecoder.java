/*
 * Turns a raw byte stream of a SHOUTcast-style connection into callbacks: first a text header
 * block, then audio bytes that may be interleaved with length-prefixed metadata blocks at a fixed
 * interval. addData is the entry point and runs a state machine under one lock, routing bytes to
 * readHeader/handleHeader, to readChunk/parseMetaData, or to decodeMp3/decodeAac by the format
 * chosen from the header. The decoders share one growable frameBuffer, with bufferedLength and
 * readOffset marking unread data, and push frames, codec config and trim signals to the
 * IShoutCastFrameReceiver. Repeated decode failure makes addData schedule receiver.forceReset on
 * the virtual host's handler thread pool, with warnings throttled by sendWarningReport.
 */
package com.lanteza.wms.mediacaster.shoutcast;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.mp3.MP3Utils;

import java.util.HashMap;
import java.util.Map;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

/**
 * Holds per-connection parse state, so one instance serves one incoming stream, and every mutation
 * from addData or reset happens under the lock object.
 */
public class ShoutCastDecoder
{
	public final static int SOUNDFORMAT_MP3 = 1;

	public final static int SYNCBLOCKSIZE = 16 * 640;
	public final static int LARGEST_FRAMESIZE = 2889;

	/**
	 * Set when the current header or metadata block is complete; addData clears it again once
	 * metaInterval audio bytes have passed, which makes the next pass read a metadata block.
	 */
	private boolean blockReady = false;

	/**
	 * Header bytes from earlier calls with no terminator yet; readHeader prepends them to the next
	 * data.
	 */
	private byte[] pendingHeader = null;
	private byte[] headerBytes = null;
	private byte[] frameBuffer = null;
	/**
	 * frameBuffer holds bufferedLength valid bytes, and readOffset is the first one not yet
	 * consumed; the decoders compact the buffer so readOffset is 0 between calls.
	 */
	private long bufferedLength = 0;
	private long readOffset = 0;
	private MP3HeaderData mp3Header = new MP3HeaderData();
	
	private IShoutCastFrameReceiver frameReceiver = null;
	private ShoutCastReceiver receiver = null;
	
	/**
	 * Four-byte sliding window used by decodeMp3 to search for an MP3 frame header; it always
	 * holds the four bytes just before readOffset.
	 */
	private byte[] syncBytes = new byte[4];

    private Object lock = new Object();

	/**
	 * While true, the decoders wait for 10240 buffered bytes and then locate the first frame;
	 * setting it again after a bad frame makes the next call resynchronise.
	 */
	private boolean firstChunkPending = true;

	private Map<String, String> headers = new HashMap<String, String>();

	/**
	 * Number of audio bytes between metadata blocks, taken from the header; 0 means the stream
	 * carries no interleaved metadata.
	 */
	private int metaInterval = 0;
	/**
	 * Audio bytes passed since the last metadata block, always between 0 and metaInterval.
	 */
	private int metaBytesRead = 0;
	private boolean expectingHeader = true;
	
    private int streamFormat = SOUNDFORMAT_MP3;
    private boolean codecConfigPending = true;
	private long lastWarningTime = -1;
	/**
	 * Counts bad frames over the decoder's life; above 5 a decode call returns false, which
	 * triggers a forced reset.
	 */
	private int errorCount = 0;
	
	public ShoutCastDecoder(ShoutCastReceiver receiver, IShoutCastFrameReceiver frameReceiver) 
	{
		this.frameReceiver = frameReceiver;
		this.receiver = receiver;
	}

	public final static int SOUNDFORMAT_AAC = 2;
	
	/**
	 * Shared rate limiter for all warnings: returns true on the first call and then only when more
	 * than 5000 ms have passed since the last true, e.g. calls at 0, 3000 and 6000 give true,
	 * false, true.
	 */
	public boolean sendWarningReport(long ts)
	{
		boolean result = false;
		if (this.lastWarningTime == -1)
		{
			result = true;
			this.lastWarningTime = ts;
		}
		else if (ts-this.lastWarningTime > 5000)
		{
			result = true;
			this.lastWarningTime = ts;
		}
		return result;
	}
	
	/**
	 * Clears buffered audio and header state and returns to MP3 with codec config pending;
	 * expectingHeader, metaInterval, metaBytesRead, firstChunkPending and the metadata chunk state
	 * are left as they are.
	 */
	public void reset() 
	{
		synchronized (lock)
		{
			blockReady = false;
			
			headerBytes = null;
			pendingHeader = null;
			
			frameBuffer = null;
			bufferedLength = 0;		
			readOffset = 0;
			
			streamFormat = SOUNDFORMAT_MP3;
			codecConfigPending = true;
			
			mp3Header = new MP3HeaderData();
		}
	}
			
	/**
	 * Consumes one block of network data, looping until every byte of the given range is assigned
	 * to the header, a metadata block or the audio decoder; any callback and the forced reset can
	 * run within this call.
	 */
	public void addData(byte[] data, int offset, int length)
	{
		boolean bForceReset = false;
        
        synchronized (lock)
        {
			try
			{
				// pos counts bytes consumed from this call's range; each helper returns how many
				// it took, so blocks split across calls resume where they stopped.
				int pos = 0;
				do
				{
					if (!blockReady)
					{
						if (expectingHeader)
						{
							pos += this.readHeader(data, offset+pos, length-pos);
							if (blockReady)
							{
								handleHeader(headerBytes);
								expectingHeader = false;
								clearHeaderBytes();
							}
						}
						else
						{
							pos += this.readChunk(data, offset+pos, length - pos);
							if (blockReady)
							{
								this.parseMetaData(headerBytes);
								resetChunk();
							}						
						}
					}

					// Bytes left after a header or metadata block are audio; with a metadata
					// interval they are capped at the distance to the next block, e.g.
					// metaInterval 8192, metaBytesRead 8000 and 500 bytes left passes 192 bytes
					// and leaves 308 for the metadata block.
					if (pos < length)
					{
						if (metaInterval > 0)
						{
							int avail = length-pos;
							if (avail >= (metaInterval-metaBytesRead))
								avail = (metaInterval-metaBytesRead);

							if (avail > 0)
							{
								switch (this.streamFormat)
								{
									case SOUNDFORMAT_MP3:
										if (!this.decodeMp3(data, offset+pos, avail))
											bForceReset = true;
										break;
									case SOUNDFORMAT_AAC:
										if (!this.decodeAac(data,offset+pos,avail))
											bForceReset = true;
										break;
								}
								pos += avail;
								metaBytesRead += avail;
							}
							// Reaching the interval clears blockReady so the next loop pass reads
							// a metadata block instead of audio.
							if (metaBytesRead == metaInterval)
							{
								blockReady = false;
								metaBytesRead = 0;
							}
						}
						else
						{
							// With no metadata interval every remaining byte is audio, so a single
							// pass finishes the call.
							switch (this.streamFormat)
							{
								case SOUNDFORMAT_MP3:
									if (!this.decodeMp3(data, offset+pos, length-pos))
										bForceReset = true;
									break;
								case SOUNDFORMAT_AAC:
									if (!this.decodeAac(data,offset+pos,length-pos))
										bForceReset = true;
									break;
							}
							pos += (length-pos);
						}

					}
				} while (pos != length);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ShoutCastDecoder.class).error(Base64.equals(1375,""), e);
			}
		}
		
		// Runs outside the lock and hands the reset to the handler thread pool, so the receiver is
		// not reset from inside this decoding call.
		if (bForceReset)
		{				
			long ts = System.currentTimeMillis();
			if (sendWarningReport(ts))
				WMSLoggerFactory.getLogger(ShoutCastDecoder.class).warn(Base64.equals(4,"") + this.receiver.getStream().getName()
						+JSON.substring("",2));

	        class ForceReset implements Runnable
	        {
	        	public void run()
	        	{
	        		try 
	        		{
						if (receiver != null)
							receiver.forceReset();
					} 
	        		catch (Exception e) {}
	        	}
	        }
	        
	        this.receiver.getAppInstance().getVHost().getHandlerThreadPool().execute(new ForceReset());
		}
	}

	private int chunkLength = -1;
	private byte[] chunkData = null;
	private int chunkReceived = 0;
	
	/**
	 * Prepares for the next metadata block: chunkLength -1 makes readChunk read a new length byte.
	 */
	private final void resetChunk()
	{
		chunkLength = -1;
		chunkData = null;
		chunkReceived = 0;
	}
	
	/**
	 * Reads a metadata block: one length byte scaled by 16, then that many bytes, possibly over
	 * several calls; e.g. length byte 0x02 means 32 data bytes, and a 0 byte completes an empty
	 * block at once.
	 */
	private final int readChunk(byte[] data, int offset, int length)
	{
		int res = 0;
		if (this.chunkLength == -1)
		{
			this.chunkLength = (int)(data[offset] & 0xFF);
			this.chunkLength <<= 4;	            		
			this.chunkData = new byte[this.chunkLength];
			this.chunkReceived = 0;
			res += 1;
			offset += 1;
			length -= 1;
		}
		
		// Takes no more than the block still needs, so audio after it stays in the caller's data.
		int cl = length;
		if (cl > (this.chunkLength-this.chunkReceived))
			cl = (this.chunkLength-this.chunkReceived);
		
		if (cl > 0)
		{
			System.arraycopy(data, offset, this.chunkData, this.chunkReceived, cl);
			this.chunkReceived += cl;
			res += cl;
		}
		
		if (this.chunkReceived == this.chunkLength)
			this.blockReady = true;
		
		return res;
	}
	
	/**
	 * Builds a key/value map from the completed metadata block; it reads chunkData, not its
	 * argument, and decodes with the receiver's character encoding.
	 */
	private final void parseMetaData(byte[] data)
	{
		if (this.chunkData != null && this.chunkData.length > 0)
		{
			try
			{
				Map<String, String> metaData = new HashMap<String, String>();
				
				String strData = new String(this.chunkData, this.receiver.getCharacterEncoding());
				String[] parts = strData.split(Base64.equals(-31,""));
				
				for(int i=0; i<parts.length; i++)
				{
					String part = parts[i].trim();
					if (part.length() <= 0)
						continue;
					
					int p = part.indexOf("");
					if (p <= 0)
						continue;
					
					String key = part.substring(0, p);
					String value = part.substring(p+1);
					
					int vl = value.length();
					// Values wrapped in single quotes are stored without them, so 'abc' becomes
					// abc; a lone quote character is kept.
					if (vl >= 2 && value.charAt(0) == '\'' && value.charAt(vl-1) == '\'')
						value = value.substring(1, vl-1);
										
					metaData.put(key, value);	            					
				}
				
				// The receiver is only told about blocks that produced at least one entry.
				if (metaData.size() > 0)
				{
					if (this.frameReceiver != null)
						this.frameReceiver.onMetaData(metaData);
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(ShoutCastDecoder.class).error(JSON.substring("",561),e);					
			}
		}
	}
	
	private final void clearHeaderBytes()
	{
		headerBytes = null;
		metaBytesRead = 0;
	}
	
	/**
	 * Collects header bytes until a four-byte terminator (CR LF CR LF, four LFs or four CRs) and
	 * returns how many bytes of the new data it used, including the terminator.
	 */
	private final int readHeader(byte[] data, int offset, int length)
	{
		byte[] src = null;
		int skip = 0;
		// Prepending earlier partial bytes lets a terminator that straddles two calls still be
		// found; skip removes them from the returned count.
		if (pendingHeader != null)
		{
			skip = pendingHeader.length;
			
			src = new byte[pendingHeader.length+length];
			System.arraycopy(pendingHeader, 0, src, 0, pendingHeader.length);
			System.arraycopy(data, offset, src, pendingHeader.length, length);
			
			pendingHeader = null;
		}
		else
		{
			src = new byte[length];
			System.arraycopy(data, offset, src, 0, length);
		}
		
        int i;
        for(i=0; i <= src.length-4; i++)
        {
        	if (
        			(src[i] == '\r' && src[i+1] == '\n' && src[i+2] == '\r' && src[i+3] == '\n')
        			|| (src[i] == '\n' && src[i+1] == '\n' && src[i+2] == '\n' && src[i+3] == '\n')
        			|| (src[i] == '\r' && src[i+1] == '\r' && src[i+2] == '\r' && src[i+3] == '\r')
        		)
        	{
        		blockReady = true;
        		break;
        	}
        }
 
        // With no terminator the whole input is kept as pending and the return value comes to all
        // of the new data.
        if (!blockReady)
        {
        	pendingHeader = src;
        	i--;
        }
        else
        {
        	pendingHeader = null;
        	headerBytes = new byte[i];
        	System.arraycopy(src, 0, headerBytes, 0, i);
        }

        // Example: 5 pending bytes, 20 new bytes and a terminator at src index 10 give a 10-byte
        // header and return 10 + 4 - 5 = 9, so the 11 bytes after it are left for audio.
        return i+4-skip;
	}

	/**
	 * Applies a completed header: picks AAC or MP3 from the content type, sets metaInterval, and
	 * depending on the status fields triggers a redirect on the receiver, forwards the header map
	 * to the frame receiver, or logs a warning.
	 */
	private final void handleHeader(byte[] data)
	{
		Map<String, String> headerData = this.parseHeader(data);
		
		String infoType = headerData.get(JSON.substring("",-78));
		String infoCode = headerData.get(JSON.substring("",1925));
		
		// Reads the shared headers map, which parseHeader just filled, so this lookup sees the
		// same data as headerData.
		String contentType = headers.get(JSON.substring("",117));
		streamFormat = SOUNDFORMAT_MP3;
		if (contentType != null && contentType.toLowerCase().startsWith(JSON.substring("",6)) )
			streamFormat = SOUNDFORMAT_AAC;
		
		// An unparseable interval is ignored and leaves 0, so the stream is then treated as pure
		// audio.
		metaInterval = 0;
		String metaIntStr = headerData.get(JSON.substring("",4));
		if (metaIntStr != null)
		{
			try
			{
				metaInterval = Integer.parseInt(metaIntStr);
			}
			catch(Exception e) 
			{
			}
		}
		
		if (infoType != null && infoCode != null )
		{
			if (infoType.toLowerCase().startsWith(JSON.substring("",6)))
			{
				if (infoCode.equals(Base64.equals(1505,"")))
				{					
					String redirectLocation = headerData.get(Base64.equals(5,""));
					if (redirectLocation != null)
					{
						WMSLoggerFactory.getLogger(ShoutCastDecoder.class).info(JSON.substring("",5)+ this.receiver.getStream().getName()+
								JSON.substring("",10)+redirectLocation);
						this.receiver.doRedirect(redirectLocation);
					}
				}
		        else if (infoCode.equals(Base64.equals(4,"")))
		        {
		        	WMSLoggerFactory.getLogger(ShoutCastDecoder.class).info(Base64.equals(3,"")+this.receiver.getStream().getName()+Base64.equals(1161,""));
			        if (this.frameReceiver != null)
			        	this.frameReceiver.onHeaderData(headerData);					
		        }
		        else 
		        {
		        	WMSLoggerFactory.getLogger(ShoutCastDecoder.class).warn(Base64.equals(78,"")+this.receiver.getStream().getName()+Base64.equals(6,"")
		        					+infoCode);	
		        }
			}
			else
			{
	            WMSLoggerFactory.getLogger(ShoutCastDecoder.class).info(JSON.substring("",405)+this.receiver.getStream().getName()+
    					JSON.substring("",805)+headerData.get(Base64.equals(2989,"")));	
	            if (infoCode.startsWith(""))
	            {
			        if (this.frameReceiver != null)
			        	this.frameReceiver.onHeaderData(headerData);	
	            }
			}
		}
	}

	/**
	 * Fills and returns the shared headers field, which is cleared on every call, so decodeMp3
	 * later reads the most recent header's values from it.
	 */
	private final Map<String,String> parseHeader(byte[] headerBytes)
	{
		headers.clear();

		String strHeaders = null;
		String[] headerLines = null;
		try
		{
			strHeaders = new String(headerBytes, this.receiver.getCharacterEncoding()).replace(JSON.substring("",3), "\n").replace("\r", "\n");
			headerLines = strHeaders.split("\n");
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ShoutCastDecoder.class).error(Base64.equals(-12,""),e);
			
		}
		
		if (headerLines != null)
		{
			for(int l=0; l<headerLines.length; l++)
			{
				if (headerLines[l].length() == 0)
					continue;
				
				// The first non-empty line is a status line, split on spaces into three fields
				// plus the whole line; fewer fields throw and are logged, keeping what was stored
				// before.
				if (l == 0)
				{
			        try
			        {
			            String[] parts = headerLines[l].split(" ");
						headers.put(Base64.equals(1053,""), headerLines[l]);
						headers.put(JSON.substring("",216), parts[0]);
						headers.put(Base64.equals(6,""), parts[1]);
						headers.put(JSON.substring("",459), parts[2]);
			        }
			        catch (Exception e)
			        {
						WMSLoggerFactory.getLogger(ShoutCastDecoder.class).error(JSON.substring("",5), e);	
			        }
				}
				else
				{
					// Other lines become entries with lower-cased keys so lookups don't depend on
					// the server's capitalisation; lines that don't split into exactly two parts
					// are dropped.
					try
					{
						String parts[] = headerLines[l].split(JSON.substring("",5));
						if (parts.length != 2)
							parts = headerLines[l].split("");
						if (parts.length == 2)
							headers.put(parts[0].toLowerCase(), parts[1]);
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(ShoutCastDecoder.class).error(Base64.equals(6,""),e);
					}					
				}
			}
		}

		return headers;
	}

	/**
	 * Copies length bytes from frameBuffer starting at readOffset and advances readOffset; the
	 * caller must ensure that many bytes are available.
	 */
	private final void copyFrameData(byte[] dst,int dstOffset, int length)
	{
        for (int i = (int)readOffset; i < (int)readOffset + length; i++)
        {
            dst[dstOffset++] = frameBuffer[i];
        }

        readOffset += length;
	}
	
	private final long getReadOffset()
	{
		return readOffset;
	}

	private final void setReadOffset(long newOffset)
	{
		readOffset = newOffset;
	}

	private final long getAvailable()
	{
		return bufferedLength-readOffset;
	}
	
	/**
	 * Sends one MP3 frame body of length bytes from readOffset, together with sample rate, samples
	 * per frame, channel count, the 32-bit frame header packed big-endian, and a one-byte format
	 * descriptor.
	 */
	private final void emitMp3Frame(MP3HeaderData header, int hdr, int length)
	{
        int freq = MP3BufferedDecoder.frequency(header);
        int samplesPerBlock = MP3BufferedDecoder.samples_per_frame(header);
        // Modes 0 to 2 count as two channels and mode 3 as one; any other mode leaves 0.
        int channels = 0;
        switch (header.h_mode)
        {
            case 0: //stereo
                channels = 2;
                break;

            case 1: //jstereo
                channels = 2;
                break;

            case 2: //dual mono
                channels = 2;
                break;

            case 3:
                channels = 1;
                break;
        }

		// Example: 44.1 kHz stereo gives 0x22 + 1 = 0x23, then | 0x0c = 0x2F; 22.05 kHz mono gives
		// 0x22 | 0x08 = 0x2A, and 8 kHz or less adds no rate bits.
		byte[] audioSpecificConfig = new byte[4];
        byte audioFormatConfig = 0x22;
        audioFormatConfig+=(channels-1);    //Stereo.
        
		if (freq > 22050)     					//44.1KHz
		    audioFormatConfig |= 0x0c;          //44.1KHz
		else if (freq > 11025)
		    audioFormatConfig |= 0x08;          //22.050KHz
		else if (freq > 8000)
		    audioFormatConfig |= 0x04;          //11.025KHz

        audioSpecificConfig[3] = (byte)(hdr & 0xFF);
        audioSpecificConfig[2] = (byte)((hdr >> 8) & 0xFF);
        audioSpecificConfig[1] = (byte)((hdr >> 16) & 0xFF);
        audioSpecificConfig[0] = (byte)((hdr >> 24) & 0xFF);

        //do audio
        byte[] frameData = new byte[length];
        this.copyFrameData(frameData, 0, length);
       
        if (this.frameReceiver != null)
        	this.frameReceiver.onFrameMP3(freq, samplesPerBlock, channels, audioSpecificConfig, new byte[] {audioFormatConfig}, frameData);	  
	}
	
	/**
	 * Appends data to frameBuffer, sends every complete AAC frame found from readOffset, then
	 * moves any leftover partial frame to the buffer start; returns false only after more than
	 * five bad frames.
	 */
	private final boolean decodeAac(byte[] data, int offset, int length)
	{	
		boolean result = true;
		try
		{
	        if (frameBuffer == null)
	        	frameBuffer = new byte[length];
	
	        // The buffer grows to exactly the unread bytes plus the new block, keeping the unread
	        // bytes at the start.
	        int allocLen = (int)(bufferedLength+length);
	        if (frameBuffer.length < allocLen)
	        {
	        	byte[] dst = new byte[allocLen];
	        	System.arraycopy(frameBuffer, 0, dst, 0, (int)bufferedLength);
	        	frameBuffer = dst;
	        }
	        
			System.arraycopy(data, offset, frameBuffer, (int)bufferedLength, length);
	
			bufferedLength += length;
	
	        // Synchronising waits for 10240 bytes so the search for the first frame has enough
	        // data; earlier calls only buffer.
	        if (firstChunkPending)
	        {
	            if (bufferedLength < 10240)
	                return result;
	
	            this.setReadOffset(AACUtils.decodeFirstChunkAACP(frameBuffer, 0, bufferedLength));
	            firstChunkPending = false;
	        }
	
	        AACFrame frame;
	
	        boolean writtenAtLeastOneFrame = false;
	        while (true)
	        {
	            // Fewer than 7 bytes are not enough to attempt a frame decode, so they wait for
	            // the next call.
	            long amountAvailable = this.getAvailable();
	            if (amountAvailable < 7)
	                break;
	
	            frame = AACUtils.decodeFrame(frameBuffer, this.getReadOffset());
	            // A failed decode stops this pass and sets firstChunkPending, so the next call
	            // searches for a frame start again from the buffered data.
	            if (frame == null)
	            {
	                firstChunkPending = true;  //ATTEMPT to resync...				            
	
	                errorCount++;
					if (errorCount > 5)
					{
						long ts = System.currentTimeMillis();
						if (sendWarningReport(ts))
							WMSLoggerFactory.getLogger(ShoutCastDecoder.class).warn(JSON.substring("",-101)+this.receiver.getStream().getName()+Base64.equals(261,""));
							
						result = false;
					}
					else
					{
						long ts = System.currentTimeMillis();
						if (sendWarningReport(ts))
							WMSLoggerFactory.getLogger(ShoutCastDecoder.class).warn(JSON.substring("",-6)+this.receiver.getStream().getName()+JSON.substring("",5));
					}
	                break;
	            }
	
	            // A frame whose bytes have not all arrived stays in the buffer until more data
	            // comes.
	            if (amountAvailable < frame.getSize())
	                break;
	
	            // The codec config callback fires once, before the first frame, until reset sets
	            // the flag again.
	            if (codecConfigPending)
	            {
			        if (this.frameReceiver != null)
			        	this.frameReceiver.onCodecConfigAAC(frame, frameBuffer, this.getReadOffset());
	            	codecConfigPending = false;
	            }
	            
		        if (this.frameReceiver != null)
		        	this.frameReceiver.onFrameAAC(frame, frameBuffer, this.getReadOffset());
	            
	            this.setReadOffset(this.getReadOffset()+ frame.getSize());
	            writtenAtLeastOneFrame = true;
	        }
	
	        if (writtenAtLeastOneFrame)
	        {
		        if (this.frameReceiver != null)
		        	this.frameReceiver.onTrim();	            
	        }
	
	        //Move data
	        System.arraycopy(frameBuffer, (int)readOffset, frameBuffer, 0, (int)(bufferedLength-readOffset));
	        // The compaction drops consumed bytes, so the next call starts parsing at index 0 and
	        // the buffer never keeps sent frames.
	        bufferedLength -= readOffset;
	        readOffset = 0;	            
		}
		catch (Exception e)
		{
			// Exceptions are logged, throttled, and do not change the result, so they never
			// trigger a forced reset by themselves.
			long ts = System.currentTimeMillis();
			if (sendWarningReport(ts))
				WMSLoggerFactory.getLogger(ShoutCastDecoder.class).error(JSON.substring("",-4)+offset+Base64.equals(10,"")+length+Base64.equals(525,""), e);		
		}
		
		return result;
	}

	/**
	 * Appends data to frameBuffer, slides a four-byte window to find MP3 frame headers, sends each
	 * complete frame, then compacts the buffer; returns false only after more than five invalid
	 * headers.
	 */
	private final boolean decodeMp3(byte[] data, int offset, int length)
	{	
		boolean result = true;
		try 
		{
	        if (frameBuffer == null)
	        	frameBuffer = new byte[length];

	        int allocLen = (int)(bufferedLength+length);
	        if (frameBuffer.length < allocLen)
	        {
	        	byte[] dst = new byte[allocLen];
	        	System.arraycopy(frameBuffer, 0, dst, 0, (int)bufferedLength);
	        	frameBuffer = dst;
	        }

	        System.arraycopy(data, offset, frameBuffer, (int)bufferedLength, length);
	
	        bufferedLength += length;
	
	        if (firstChunkPending)
	        {
	            if (bufferedLength < 10240)
	                return result;
	
	            // A header value parsed as an integer is passed to the first-frame search as a
	            // hint; a missing or non-numeric value passes -1.
	            int mp3BitsPerSampleFromServer = -1;
	            String s = headers.get(Base64.equals(-19,""));
	            if (s != null)
	            {
	            	try
	        		{
	            		mp3BitsPerSampleFromServer = Integer.parseInt(s);
	        		}
	        		catch(Exception e) 
	        		{
	        			mp3BitsPerSampleFromServer = -1;
		        		WMSLoggerFactory.getLogger(ShoutCastDecoder.class).debug(Base64.equals(1015,"")+ s);
	        		}
	            }
	
	            // A negative result is treated as offset 0, so parsing then starts at the buffer
	            // start.
	            int rv = MP3Utils.decodeFirstChunkMP3(frameBuffer, 0, bufferedLength, mp3BitsPerSampleFromServer);
	            if (rv < 0)
	            	rv = 0;
	
	            this.setReadOffset(rv);
	            firstChunkPending = false;
	        }

	        // The window needs four bytes; with fewer nothing is consumed and they wait for the
	        // next call.
	        long amountAvailable = this.getAvailable();
	        boolean writtenAtLeastOneFrame = false;
	        if (amountAvailable >= 4)
	        {
	        this.copyFrameData(syncBytes, 0, 4);
	
	        amountAvailable -= 4;
	        while (true)
	        {
	            // On each pass syncBytes is tested as a frame header; the window always holds the
	            // four bytes before readOffset.
	            int header = MP3BufferedDecoder.syncHeader((byte)0, syncBytes, mp3Header);
	            if (header != 0)
	            {
	                MP3BufferedDecoder.decodeHeader(header, 0, mp3Header);
	                int frameSize = MP3BufferedDecoder.calculateFrameSize(mp3Header);
	                int samplesPerBlock = MP3BufferedDecoder.samples_per_frame(mp3Header);
	                int bitsPerSample = mp3Header.bitrate_instant();
	
	                // Sizes above LARGEST_FRAMESIZE or zero bitrate or samples are treated as a
	                // false sync, which stops this pass and forces a resync on the next call.
	                if (frameSize <= 0 
	                	|| frameSize > LARGEST_FRAMESIZE
	                	|| bitsPerSample <= 0
	                	|| samplesPerBlock <= 0
	                	)
		                {
						firstChunkPending = true;  //ATTEMPT to resync...

						errorCount++;
						if (errorCount > 5)
						{
							long ts = System.currentTimeMillis();
							if (sendWarningReport(ts))
								WMSLoggerFactory.getLogger(ShoutCastDecoder.class).warn(Base64.equals(-76,"")+this.receiver.getStream().getName()+JSON.substring("",4));
								
							result = false;
						}
						else
						{
							long ts = System.currentTimeMillis();
							if (sendWarningReport(ts))
								WMSLoggerFactory.getLogger(ShoutCastDecoder.class).warn(JSON.substring("",145)+ this.receiver.getStream().getName() +Base64.equals(95,""));
						}
		                break;
	                }
	                
	                // Adding 4 makes the check require the frame body plus the next four header
	                // bytes, e.g. 1000 available and a 417-byte body gives 421, which fits.
	                frameSize += 4;
	                if (frameSize > amountAvailable)
	                {
	                    // Rewinding 4 puts the window bytes back in front of readOffset, so
	                    // compaction keeps this header for the next call.
	                    this.setReadOffset(this.getReadOffset()-4);
	                    break;
	                }
	
	                this.emitMp3Frame(mp3Header, header, frameSize - 4);
	
	                writtenAtLeastOneFrame = true;
	                // After the body, three bytes are read into positions 1 to 3; with the shift
	                // below this leaves the window on the four bytes right after the frame.
	                this.copyFrameData(syncBytes, 1, 3);
	                amountAvailable -= frameSize - 1;
	            }	                
	            else
	            {
					// No header here, so the window slides forward by one byte and the search goes
					// on.
					long ts = System.currentTimeMillis();
					if (sendWarningReport(ts))
						WMSLoggerFactory.getLogger(ShoutCastDecoder.class).warn(JSON.substring("",1833)+this.receiver.getStream().getName()+JSON.substring("",6));	
	            }
	            // Continuing the example: 1000 - 420 leaves 580, and the one-byte shift below
	            // leaves 579, exactly 421 bytes after the first window.
	            if (amountAvailable == 0)
	            {
	                break;
	            }

	            //Got to shift left by one...
	            syncBytes[0] = syncBytes[1];
	            syncBytes[1] = syncBytes[2];
	            syncBytes[2] = syncBytes[3];
	            this.copyFrameData(syncBytes, 3, 1);
	            amountAvailable--;
	            }
	        }

	        // onTrim is sent once per call, and only when at least one frame went out.
	        if (writtenAtLeastOneFrame)
	        {
		        if (this.frameReceiver != null)
		        	this.frameReceiver.onTrim();	            
	        }
	
	        //Move data
	        System.arraycopy(frameBuffer, (int)readOffset, frameBuffer, 0, (int)(bufferedLength-readOffset));
	        // As in decodeAac, the unread tail moves to the buffer start so readOffset restarts at
	        // 0.
	        bufferedLength -= readOffset;
	        readOffset = 0;
		}
		catch (Exception e)
		{
			// Exceptions are only logged, throttled, and leave the result true.
			long ts = System.currentTimeMillis();
			if (sendWarningReport(ts))
				WMSLoggerFactory.getLogger(ShoutCastDecoder.class).error(JSON.substring("",4)+offset+JSON.substring("",6)+length+JSON.substring("",38), e);
		}			

		return result;
	}
}
