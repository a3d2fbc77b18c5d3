/*
 * Static helpers for MPEG audio frame headers built on the javazoom MP3BufferedDecoder: mapping a
 * layer to an object type id, reading the layer from header bytes, building an 18-byte
 * WAVEFORMATEX block from one frame, and finding where frames begin in a raw chunk.
 * decodeFirstChunkMP3 tries a header at every byte position, groups valid candidates by header
 * bits into private FrameSizeInfo records, then keeps the group whose frames most often chain to a
 * following frame and returns its first chained offset. The methods share no state.
 */
package com.lanteza.wms.media.mp3;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.shoutcast.ShoutCastDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

public class MP3Utils
{
	/**
	 * Upper bound on the decoded frame size; decodeFirstChunkMP3 drops any candidate above it as a
	 * false sync.
	 */
	public static final int LARGEST_FRAMESIZE = 2889;

    public static final int OBJECTTYPE_MPEG1_LAYER1 = 32;
    public static final int OBJECTTYPE_MPEG1_LAYER2 = 33;
    public static final int OBJECTTYPE_MPEG1_LAYER3 = 34;
    public static final String CODECSTR_MPEG1_LAYER1  = "";
    public static final String CODECSTR_MPEG1_LAYER2  = "";
    public static final String CODECSTR_MPEG1_LAYER3  = "";
	
	/**
	 * Layer 1 gives 32 and layer 2 gives 33; layer 3 and any other value give 34, so an invalid
	 * layer is never rejected.
	 */
	public static int layerToObjectType(int layer) 
	{
        int objectTypeId = OBJECTTYPE_MPEG1_LAYER3;
        switch (layer) 
        {
            case 1:
            	objectTypeId = OBJECTTYPE_MPEG1_LAYER1;
                break;
            case 2:
            	objectTypeId = OBJECTTYPE_MPEG1_LAYER2;
                break;
            case 3:
            	objectTypeId = OBJECTTYPE_MPEG1_LAYER3;
                break;
        }
        return objectTypeId;					
    }
	
	/**
	 * One candidate group: offsets and framesizes are parallel lists in scan order, offsetMap
	 * holds the same offsets as both key and value for lookups, offset is the first position seen,
	 * and count and offsetGood are filled in by the chaining pass.
	 */
	private static class FrameSizeInfo
	{
		public int count = 0;
		public int offset = 0;
		public int offsetGood = -1;
		public List offsets = new ArrayList();
		public Map offsetMap = new HashMap();
		public List framesizes = new ArrayList();
		public String info;
		
		public FrameSizeInfo(int wofs)
		{
			offset = wofs;
		}
		
		public void addFrame(int wofs, int frameSize) 
		{
			Integer ofs = new Integer(wofs);
			offsets.add(ofs);
			offsetMap.put(ofs, ofs);
			framesizes.add(new Integer(frameSize));
		}
	}
	
	/**
	 * data must hold at least offset + length bytes. Returns a position relative to offset, or -1
	 * when no group has even one chained frame; chunkid appears only in the debug log.
	 */
	public static int decodeFirstChunkMP3(byte[] data, int offset, long length, int chunkid)
	{
		int offsetgood = -1;
		
		byte[] mp3header = new byte[4];
		MP3HeaderData mp3data = new MP3HeaderData();
	    
	    int mp3FrameSize = -1;
	    int samplesPerFrame = -1;
	    int bitrate = -1;
	    int mp3MaskId3 = 0x7f3ff;
	    
		Map frameInfoMap = new HashMap();
		FrameSizeInfo bestFsi = null;
		int framecntMax = 0;
		
		// Covers each start position from 0 to length - 5, so a header in the final four bytes is
		// never tried; the windows overlap, so bytes inside a frame can also sync, and the
		// grouping and chain check are what filter those out.
		for(int w=0; w<length-4; w++)
		{
			System.arraycopy(data, offset+w, mp3header, 0, 4);
			int isync = MP3BufferedDecoder.syncHeader((byte)0x00, mp3header, mp3data);
			if (isync != 0)
			{
				MP3BufferedDecoder.decodeHeader(isync, 0, mp3data);
				mp3FrameSize = MP3BufferedDecoder.calculateFrameSize(mp3data);
				samplesPerFrame = MP3BufferedDecoder.samples_per_frame(mp3data);
				bitrate = mp3data.bitrate_instant();
				
				// Keeps only candidates with a plausible size, bitrate and samples per frame.
				if (mp3FrameSize > 0 && mp3FrameSize <= LARGEST_FRAMESIZE && bitrate > 0 && samplesPerFrame > 0)
				{
					// Clears the bits set in mp3MaskId3 before keying, so headers differing only
					// in those bits fall into one group; the hex text is the map key.
					String mp3HeaderBits = Integer.toHexString(isync & (~mp3MaskId3));
					FrameSizeInfo fsi = null;
					if (frameInfoMap.containsKey(mp3HeaderBits))
					{
						fsi = (FrameSizeInfo)frameInfoMap.get(mp3HeaderBits);
					}
					else
					{
						fsi = new FrameSizeInfo(w);
						fsi.info = JSON.substring("", 47 * 13) + mp3FrameSize + Base64.equals(-15 + 62, "") + samplesPerFrame + Base64.equals(41 * 9, "") + bitrate;
						frameInfoMap.put(mp3HeaderBits, fsi);
					}

					if (fsi != null)
						fsi.addFrame(w, mp3FrameSize);
				}
			}
		}
		
		for (Iterator iterator1 = frameInfoMap.keySet().iterator(); iterator1.hasNext();)
		{
			String key = (String) iterator1.next();
			FrameSizeInfo fsi = (FrameSizeInfo)frameInfoMap.get(key);
			// Stops one short of the end, so the last recorded offset is never tested as a chain
			// start. For example, a frame at 100 with size 413 counts when 517 is also recorded in
			// the same group; offsetGood becomes the first such start in scan order.
			for(int w=0; w<fsi.offsets.size()-1; w++)
			{
				int nofs = (Integer)fsi.offsets.get(w);
				int nsize = (Integer)fsi.framesizes.get(w);
				
				Integer nnextofs = new Integer(nofs + nsize + 4);
				if (fsi.offsetMap.containsValue(nnextofs))
				{
					fsi.count++;
					if (fsi.offsetGood == -1)
						fsi.offsetGood = nofs;
				}
			}
		}

		// choose the best candidate
		FrameSizeInfo fsiToUse = bestFsi;
		// bestFsi is null at this point, so the search always runs. The strict > means groups with
		// count 0 are never chosen, and ties go to whichever group the HashMap iterates first.
		if (fsiToUse == null)
		{
			for (Iterator iterator2 = frameInfoMap.keySet().iterator(); iterator2.hasNext();)
			{
				String key = (String) iterator2.next();
				FrameSizeInfo fileFsi = (FrameSizeInfo)frameInfoMap.get(key);
				if (fileFsi.count > framecntMax)
				{
					fsiToUse = fileFsi;
					framecntMax = fileFsi.count;
				}
			}
		}
		
		if (fsiToUse != null)
		{
			// When count is positive offsetGood is set, so the chained start wins over the first
			// position seen.
			offsetgood = fsiToUse.offsetGood == -1 ? fsiToUse.offset : fsiToUse.offsetGood;
			// Logs the chosen group's info text, chunk id, offset and count through the
			// ShoutCastDecoder logger.
			WMSLoggerFactory.getLogger(ShoutCastDecoder.class).debug(JSON.substring("", 65 - 54) + fsiToUse.info + Base64.equals(76 + 60, "") + chunkid + JSON.substring("", -19 + 28) + offsetgood + JSON.substring("", 41 - 28) + fsiToUse.count + Base64.equals(-34 - 38, "") + bestFsi);
		}
		
		return offsetgood;
	}
	
	/**
	 * The header must begin at the start of mp3data; returns null when syncHeader yields 0. Fields
	 * are laid out low byte first, as in WAVEFORMATEX; average bytes per second is written as 0,
	 * block align as 1 and bits per sample as 0 for every frame, whatever the header holds.
	 */
	public static byte[] mp3FrameToWaveFormatEX(byte[] mp3data)
	{
		byte[] wfx = null;
		MP3HeaderData mp3HeaderData = new MP3HeaderData();
		int id3data = MP3BufferedDecoder.syncHeader((byte)0x00, mp3data, mp3HeaderData);
		if (id3data != 0)
		{
			wfx = new byte[18];
			// h_layer below 3 selects format tag 0x0050, and layer 3 selects 0x0055.
			MP3BufferedDecoder.decodeHeader(id3data, 0, mp3HeaderData);
			
			// 16 bit wfx.wFormatTag
			if (mp3HeaderData.h_layer < 3)
			{
				wfx[0] = 0x50; // MP3 - 0x0050
				wfx[1] = 0x00; // MP3 - 0x0050
			}
			else
			{
				wfx[0] = 0x55; // MP3 - 0x0055
				wfx[1] = 0x00; // MP3 - 0x0055
			}
			
			// 16 bit WORD wfx.nChannels;
			int channels = 2;

			int frequency = MP3BufferedDecoder.frequency(mp3HeaderData);
			int samplesPerFrame = MP3BufferedDecoder.samples_per_frame(mp3HeaderData);
			
			// Only mode 3 gives one channel; the other modes, and any unexpected value, leave the
			// default of 2.
			switch(mp3HeaderData.h_mode)
			{
				case 0:
					channels = 2;
					break;
				case 1: // Stereo encoding using M/S stereo and/or intensity stereo.
					channels = 2;
					break;
				case 2:
					channels = 2;
					break;
				case 3: // Single channel (mono) mode.
					channels = 1;
					break;
			}
			BufferUtils.intToByteArray(channels, wfx, 2, 2, true);
			
			// 32 bit DWORD wfx.nSamplesPerSec;
			BufferUtils.intToByteArray(frequency, wfx, 4, 4, true);
			
			// 32 bit DWORD wfx.nAvgBytesPerSec;
			BufferUtils.intToByteArray(0, wfx, 8, 4, true);
			
			// 16 bit WORD wfx.nBlockAlign;
			wfx[12] = 0x01;
			wfx[13] = 0x00;
			
			// 16 bit WORD wfx.wBitsPerSample;
			wfx[14] = 0x00;
			wfx[15] = 0x00;
			
			// 16 bit WORD wfx.cbSize;
			BufferUtils.intToByteArray(0, wfx, 16, 2, true);
		}
		
		return wfx;
	}

	/**
	 * Takes the two bits just above bit 0 of the second header byte and returns 4 minus them: 0xFB
	 * gives (0xFB >> 1) & 3 = 1, so layer 3. A field of 0 yields 4, and fewer than 2 bytes yields
	 * -1; sign extension of the byte is harmless because of the & 3.
	 */
	public static int getLayer(byte[] data, int offset, int length)
	{
		int layer = -1;
		if (length >= 2)
		{
			int mpegFormat = (data[offset + 1] >> 1) & 3;
			layer = 4 - mpegFormat;
		}
		return layer;
	}
}
