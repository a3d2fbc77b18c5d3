/*
 * Converts AC-3 and E-AC-3 header data between several forms: parsed AC3Frame objects, the bare
 * bit-packed dac3/dec3 box payload, that payload behind an 8-byte length-and-type header (the
 * codec config), Smooth Streaming private data and a 10-byte Apple HLS header. decodeAC3Frame
 * parses a raw frame that starts at its 0x0B77 sync word. boxToAC3Frame and codecConfigToAC3Frame
 * parse the box forms, and ac3FrameToBox writes them back, so field widths on both sides must stay
 * in step. Static tables map header codes to sample rates, bitrates, frame sizes, channel counts
 * and CHANMAP_* layout masks, and the chanLoc/chanMap helpers count and translate channel bits.
 */
package com.lanteza.wms.media.ac3;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BitWriter;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

public class AC3Utils
{
	/**
	 * Size of the codec config prefix: a 4-byte total length followed by a 4-byte box type.
	 */
	public static final int HEADERSIZE=8;
	
	/**
	 * Six blocks of 256 samples, the block count assumed when a frame does not give one.
	 */
	public static final int SAMPLESPERFRAME=1536;

	/**
	 * The box types written after the length, matching the 'dac3' and 'dec3' labels used where
	 * ac3FrameToBox writes them; only HEADER_DEC3 is ever tested, so any other type reads as plain
	 * AC-3.
	 */
	public static final int HEADER_DAC3=0x64616333;
	public static final int HEADER_DEC3=0x64656333;

        public static final int AC3_CHMODE_DUALMONO = 0;
        public static final int AC3_CHMODE_MONO     = 1;
        public static final int AC3_CHMODE_STEREO   = 2;
        public static final int AC3_CHMODE_3F       = 3;
        public static final int AC3_CHMODE_2F1R     = 4;
        public static final int AC3_CHMODE_3F1R     = 5;
        public static final int AC3_CHMODE_2F2R     = 6;
        public static final int AC3_CHMODE_3F2R     = 7;
	
	/**
	 * Single-bit speaker flags OR-ed together into AC3Frame.channelLayout; pair flags stand for
	 * two speakers and are counted as 2 by chanMap2NumChannels.
	 */
	public static final int CHANMAP_NONE=0x0000;
	public static final int CHANMAP_L=0x0001; 				// Left 
	public static final int CHANMAP_C=0x0002; 				// Center
	public static final int CHANMAP_R=0x0004;				// Right
	public static final int CHANMAP_LS=0x0008;				// Left Surround
	public static final int CHANMAP_RS=0x0010;				// Right Surround
	public static final int CHANMAP_LC_RC_PAIR=0x0020;		// Left Center, Right Center Pairs
	public static final int CHANMAP_LRS_RRS_PAIR=0x0040;    // Left Rear Center, Right Rear Center Pairs
	public static final int CHANMAP_CRS=0x0080;				// Center Rear Surround
	public static final int CHANMAP_TOP_CS=0x0100;			// Top Center Surround / Vertical Height
	public static final int CHANMAP_LSD_RSD_PAIR=0x0200;	// Left Surround Direct, Right Surround Direct Pairs
	public static final int CHANMAP_LW_RW_PAIR=0x0400; 		// Left Wide, Right Wide Pairs
	public static final int CHANMAP_LVH_RVH_PAIR=0x0800;	// Left Vertical Height, Right Vertical Height Pairs
	
	public static final int CHANMAP_CVH=0x0100;				// Center Vertical Height
	public static final int CHANMAP_LTS_RTS_PAIR=0x0200;	// Left Total Surround, Right Total Surround Pairs
	public static final int CHANMAP_LOW_FREQ_2=0x0400;		// Low Frequency 2
	
	public static final int CHANMAP_LOW_FREQ=0x0800;		// Low Frequency 
	
	public static final int CHAN_LAYOUT_DUAL_MONO = 0;
	public static final int CHAN_LAYOUT_MONO = (CHANMAP_C);
	public static final int CHAN_LAYOUT_STEREO = (CHANMAP_L | CHANMAP_R);
	public static final int CHAN_LAYOUT_2_1 = (CHANMAP_L | CHANMAP_R | CHANMAP_CRS);
	public static final int CHAN_LAYOUT_SURROUND = (CHANMAP_C | CHANMAP_L | CHANMAP_R);
	public static final int CHAN_LAYOUT_4POINT0 = (CHANMAP_C | CHANMAP_L | CHANMAP_R | CHANMAP_CRS);
	public static final int CHAN_LAYOUT_QUAD = (CHANMAP_L | CHANMAP_R | CHANMAP_LS | CHANMAP_RS);
	public static final int CHAN_LAYOUT_5POINT0_BACK = (CHANMAP_L | CHANMAP_R | CHANMAP_C | CHANMAP_LS | CHANMAP_RS); 
	public static final int CHAN_LAYOUT_5POINT1_BACK = (CHANMAP_LOW_FREQ | CHANMAP_L | CHANMAP_R | CHANMAP_C | CHANMAP_LS | CHANMAP_RS);
	public static final int CHAN_LAYOUT_HEXAGONAL = (CHANMAP_L | CHANMAP_R | CHANMAP_C | CHANMAP_LS | CHANMAP_RS | CHANMAP_CRS);
	public static final int CHAN_LAYOUT_6POINT1_BACK = (CHANMAP_L | CHANMAP_R | CHANMAP_C | CHANMAP_LOW_FREQ | CHANMAP_CRS | CHANMAP_LS | CHANMAP_RS);
	public static final int CHAN_LAYOUT_7POINT1_WIDE_BACK = (CHANMAP_L | CHANMAP_R | CHANMAP_C | CHANMAP_LOW_FREQ | CHANMAP_LS | CHANMAP_RS | CHANMAP_LC_RC_PAIR);

	/**
	 * Indexed by the 3-bit acmod (0 to 7), so all eight entries are needed; for example acmod 7
	 * gives L|R|C|LS|RS = 0x1F, and callers OR in CHANMAP_LOW_FREQ when lfeon is set.
	 */
	public static final int ACMOD_TO_CH_LAYOUT[]= {
									CHAN_LAYOUT_DUAL_MONO,
									CHAN_LAYOUT_MONO,
									CHAN_LAYOUT_STEREO,
									CHAN_LAYOUT_SURROUND,
									CHAN_LAYOUT_2_1,
									CHAN_LAYOUT_4POINT0, 
									CHAN_LAYOUT_QUAD,
									CHAN_LAYOUT_5POINT0_BACK,
									
	};
	
	/**
	 * Bits of the 9-bit chan_loc field read from a dec3 box; chanLoc2ChanMap shifts 0x01 to 0x40
	 * left by 5, so they land on CHANMAP_LC_RC_PAIR (0x20) through CHANMAP_LVH_RVH_PAIR (0x800).
	 */
	public static final int CHANLOC_NONE=0;
	public static final int CHANLOC_LC_RC_PAIR=0x01;		// Left Center, Right Center Pairs
	public static final int CHANLOC_LRS_RRS_PAIR=0x02;   	// Left Rear Center, Right Rear Center Pairs
	public static final int CHANLOC_CRS=0x04;				// Center Rear Surround
	public static final int CHANLOC_TOP_CS=0x08;			// Top Center Surround / Vertical Height
	public static final int CHANLOC_LSD_RSD_PAIR=0x10;	// Left Surround Direct, Right Surround Direct Pairs
	public static final int CHANLOC_LW_RW_PAIR=0x20; 		// Left Wide, Right Wide Pairs
	public static final int CHANLOC_LVH_RVH_PAIR=0x40;	// Left Vertical Height, Right Vertical Height Pairs
	
	public static final int CHANLOC_CVH=0x0080;				// Center Vertical Height
	public static final int CHANLOC_LOW_FREQ_2=0x0100;	    // Low Frequency 2
	
	/**
	 * Bitrates in kbit/s, indexed by frameSizeIndex >> 1; the 19 entries cover frame size indices
	 * 0 to 37.
	 */
	public static final int TABLE_BITRATES[]=
	{
		32, 	40, 	48, 	56, 	64,
		80, 	96, 	112, 	128, 	160,
		192, 	224, 	256, 	320, 	384,
		448, 	512, 	576, 	640
	};
	
	/**
	 * Indexed by the 2-bit sample rate code, so entry 3 keeps a lookup with code 3 inside the
	 * array.
	 */
	public static final int TABLE_SAMPLERATE[]=
	{
		48000, 44100, 32000, 48000
	};

	/**
	 * Full-range channel count for each acmod, without LFE; acmod 7 gives 5, and adding lfeon 1
	 * gives 6.
	 */
	public static final int TABLE_ACMOD_CHANNELS[]=
	{
		2,1,2,3,3,4,4,5
        };
	
	/* EAC3 */
	public static final int TABLE_CHAN_LOC_CHANNELS[]=
	{
		2,1,2,3,3,4,4,5
	};
	
	/**
	 * 38 rows indexed by frameSizeIndex, with columns for srCode 0, 1 and 2; callers double the
	 * stored value to get frameSize, so row 0 at srCode 0 gives 128. Each pair of rows shares a
	 * bitrate and differs only in the srCode 1 column.
	 */
	public static final int TABLE_FRAMSIZE[][]=
	{
		{	64,	69,	96	},
		{	64,	70	,96	},
		{	80,	87,	120	},
		{	80,	88,	120	},
		{	96,	104,	144	},
		{	96,	105,	144	},
		{	112,	121,	168	},
		{	112,	122,	168	},
		{	128,	139,	192	},
		{	128,	140,	192	},
		{	160,	174,	240	},
		{	160,	175,	240	},
		{	192,	208,	288	},
		{	192,	209,	288	},
		{	224,	243,	336	},
		{	224,	244,	336	},
		{	256,	278,	384	},
		{	256,	279,	384	},
		{	320,	348,	480	},
		{	320,	349,	480	},
		{	384,	417,	576	},
		{	384,	418,	576	},
		{	448,	487,	672	},
		{	448,	488,	672	},
		{	512,	557,	768	},
		{	512,	558,	768	},
		{	640,	696,	960	},
		{	640,	697,	960	},
		{	768,	835,	1152	},
		{	768,	836,	1152	},
		{	896,	975,	1344	},
		{	896,	976,	1344	},
		{	1024,	1114,	1536	},
		{	1024,	1115,	1536	},
		{	1152,	1253,	1728	},
		{	1152,	1254,	1728	},
		{	1280,	1393,	1920	},
		{	1280,	1394,	1920	}
	};
	
	/**
	 * 16 bytes copied unchanged into the Smooth Streaming private data, right after the channel
	 * layout.
	 */
	public static final byte[] AC3_WAVEFORMAT_GUID=
        {03,(byte)0xf8,(byte)0x58,(byte)0xf3,(byte)0xda,(byte)0xd7,0x3f,(byte)0xf7,(byte)0x92,0x31,
		(byte)0xaa,0x10,0x38,(byte)0xc0,0x04,04
        };
			
	public static final int AUDIO_PURPOSE_TERMID_AUDIO_UNKNOWN = 0;
	public static final int AUDIO_PURPOSE_TERMID_AUDIO_VISUALLY_IMPAIRED = 1;
	public static final int AUDIO_PURPOSE_TERMID_AUDIO_HEARING_IMPAIRED = 2;
	public static final int AUDIO_PURPOSE_TERMID_AUDIO_SUPP_COMMENTARY = 3;
	public static final int AUDIO_PURPOSE_TERMID_AUDIO_DIR_COMMENTARY = 4;
	public static final int AUDIO_PURPOSE_TERMID_AUDIO_EDU_NOTES = 5;
	public static final int AUDIO_PURPOSE_TERMID_AUDIO_MAIN = 6;
	public static final int AUDIO_PURPOSE_TERMID_AUDIO_CLEAN = 7;
	/**
	 * 16 entries indexed by bsmod; the E-AC-3 box path reads bsmod as 5 bits (0 to 31), which is
	 * why getAudioPurposeCSTermID checks the range before indexing.
	 */
	public static final int BSMOD_TO_TERMID[] =
	{
    	AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN,
        AUDIO_PURPOSE_TERMID_AUDIO_CLEAN,
        AUDIO_PURPOSE_TERMID_AUDIO_VISUALLY_IMPAIRED, 
        AUDIO_PURPOSE_TERMID_AUDIO_HEARING_IMPAIRED, 
        AUDIO_PURPOSE_TERMID_AUDIO_EDU_NOTES, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN, 
        AUDIO_PURPOSE_TERMID_AUDIO_MAIN
        };

	public AC3Utils()
	{
		
	}
	
	/**
	 * Returns the box payload behind the 8-byte length and 'dac3'/'dec3' header, the form
	 * codecConfigToAC3Frame reads.
	 */
	public static byte[] getCodecConfig(AC3Frame ac3frame)
	{
		return ac3FrameToBox(ac3frame, true);
	}
	
	/**
	 * Returns null unless the bytes hold a 4-byte length, a 4-byte type and boxLen - 8 payload
	 * bytes; the stored length counts the header itself, hence the subtraction.
	 */
	public static AC3Frame codecConfigToAC3Frame(byte[] configBytes)
	{
		AC3Frame ac3frame=null;

		// read box header, then decode the box contents into an AC3Frame
		{
			int iOffset=0;
			if((iOffset+4)<=configBytes.length)
			{
				int boxLen=BufferUtils.byteArrayToInt(configBytes, iOffset,4);
				iOffset+=4;
				if((iOffset+4)<=configBytes.length)
				{
					int headerType=BufferUtils.byteArrayToInt(configBytes, iOffset,4);
					iOffset+=4;
					
					boolean eac3=false;
					if(headerType==HEADER_DEC3)
					{
						eac3=true;
					}

					if((iOffset+(boxLen-8))<=configBytes.length)
					{
						ac3frame=boxToAC3Frame(configBytes,iOffset,boxLen-8,eac3);
					}
				}
			}
		
		}
		
		return ac3frame;
	}
	
	/**
	 * The written length is the full array including the 8-byte header, which is what
	 * codecConfigToAC3Frame expects to subtract.
	 */
	public static byte[] boxToCodecConfig(byte[] boxBytes, boolean eac3)
	{
		byte[] ac3configBytes=new byte[8+boxBytes.length];
		
		int iOffset=0;
		BufferUtils.intToByteArray(ac3configBytes.length, ac3configBytes,iOffset,4);
        iOffset+=4;
        
        BufferUtils.intToByteArray(eac3?HEADER_DEC3:HEADER_DAC3, ac3configBytes, iOffset, 4);
        iOffset+=4;

        System.arraycopy(boxBytes, 0, ac3configBytes, iOffset, boxBytes.length);
        iOffset+=boxBytes.length;
        
		return ac3configBytes;
	}
	
	/**
	 * Strips the HEADERSIZE prefix and copies the rest; an empty array gives null instead of a
	 * zero-length box.
	 */
	public static byte[] codecConfigToBox(byte[] configBytes)
	{
		byte[] boxBytes=null;
		if(configBytes.length>0)
		{
			boxBytes=new byte[configBytes.length - HEADERSIZE];
			System.arraycopy(configBytes, HEADERSIZE, boxBytes, 0, boxBytes.length);
		}
		return boxBytes;
	}
	
	/**
	 * Needs more than HEADERSIZE bytes, reads the type word at offset 4, and returns false for
	 * null or short input.
	 */
	public static boolean isCodecConfigEAC3(byte[] initBytes)
	{
		boolean eac3=false;
		if(initBytes!=null && initBytes.length>HEADERSIZE)
		{
			int headerType=BufferUtils.byteArrayToInt(initBytes,4,4);
			if(headerType==HEADER_DEC3)
			{
				eac3=true;
			}
		}
		return eac3;
	}
	
    /**
     * Layout: a 2-byte value 6, the 4-byte channel layout written with the extra true flag, the
     * 16-byte GUID, then the box payload. With a null box it builds one without a header, so an
     * AC-3 frame gives 2 + 4 + 16 + 3 = 25 bytes.
     */
    public static final byte[] ac3FrameToSmoothPrivateData(AC3Frame ac3frame,byte[] boxBytes)
    {
    	int iOffset=0;
    	if(boxBytes==null)
    		boxBytes=ac3FrameToBox(ac3frame);
    	
        byte smoothBytes[]=new byte[2+4+AC3_WAVEFORMAT_GUID.length+boxBytes.length];
        
        int type=6;                                    
        BufferUtils.intToByteArray(type, smoothBytes, iOffset, 2);
        iOffset+=2;
        
        BufferUtils.intToByteArray(ac3frame.channelLayout, smoothBytes, iOffset, 4, true);
        iOffset+=4;

        System.arraycopy(AC3_WAVEFORMAT_GUID, 0, smoothBytes, iOffset, AC3_WAVEFORMAT_GUID.length);
        iOffset+=AC3_WAVEFORMAT_GUID.length;
        
        System.arraycopy(boxBytes, 0, smoothBytes, iOffset, boxBytes.length);
        iOffset+=boxBytes.length;

        return smoothBytes;                                                   
    }

    
	/**
	 * Parses a header-less dac3 or dec3 payload of size bytes starting at offset; eac3 picks the
	 * layout, since the two differ in field order and width.
	 */
	public static AC3Frame boxToAC3Frame(byte[] boxBytes, int offset, int size, boolean eac3)
	{
		AC3Frame ac3frame=new AC3Frame();
		int chan_loc=0;
		
		BitReader br = new BitReader(boxBytes, offset, size);
		
		if (eac3)
		{
			ac3frame.eac3=true;
			
			// The 13-bit data rate is in kbit/s.
			int data_rate=br.getInt(13); 
			ac3frame.bitrate=data_rate*1000;
			
			int num_ind_sub=br.getInt(3);
			num_ind_sub+=1;
			// Only the first independent substream is parsed; a larger count is just reported on
			// standard output.
			if(num_ind_sub>1)
				System.out.println(Base64.equals(29 * 49, "")+num_ind_sub+JSON.substring("", 31 * 25));
			
			ac3frame.srCode=br.getInt(2);
            // Word 2
			int bit_stream_id=br.getInt(5);
			ac3frame.bsid=bit_stream_id;
			
			ac3frame.bsmod = br.getInt(5);
			ac3frame.acmod = br.getInt(3);
			
            int low_freq=br.getInt(1);
            ac3frame.lfeon=low_freq;

            // The 3 skipped bits sit before the 4-bit dependent-substream count held in wask; a
            // nonzero count is followed by the 9-bit chan_loc, otherwise by one bit that is
            // skipped.
            br.skip(3);
            int wask = br.getInt(4);

            // dependent substream channel locations
            if (wask > 0)        
            	chan_loc = br.getInt(9);
            else
            	br.skip(1);
            
			ac3frame.sampleRate=TABLE_SAMPLERATE[ac3frame.srCode];
			// srShift still holds its default 0 on this path, so the table rate is used unshifted.
			ac3frame.sampleRate>>=ac3frame.srShift;	
			
		}
		else 
		{
			ac3frame.srCode = br.getInt(2);
			
			int bit_stream_id = br.getInt(5);
			ac3frame.bsid=bit_stream_id;
			
			ac3frame.bsmod = br.getInt(3);
			ac3frame.acmod = br.getInt(3);
			
            int lif = br.getInt(1);
            ac3frame.lfeon=lif;
            
			// The box holds a 5-bit bitrate code, and the frame size table has two rows per
			// bitrate, so doubling gives the even row; code 8 becomes index 16.
			ac3frame.frameSizeIndex=(br.getInt(5)<<1);

			// A bsid above 8 shifts the rate down by bsid - 8, so bsid 9 turns 48000 into 24000;
			// bsid 8 or lower leaves it.
			ac3frame.srShift=Math.max(bit_stream_id, 8) - 8; 	
			
			ac3frame.sampleRate=TABLE_SAMPLERATE[ac3frame.srCode];
			ac3frame.sampleRate>>=ac3frame.srShift;	
			
			// A 5-bit code can reach index 62, past the 38 rows, so frameSize and bitrate stay 0
			// then. Index 16 at srCode 0 gives 256 << 1 = 512 bytes and 128 * 1000 = 128000 bit/s.
			if(ac3frame.frameSizeIndex<TABLE_FRAMSIZE.length && ac3frame.srCode<TABLE_FRAMSIZE[ac3frame.frameSizeIndex].length)
			{
				ac3frame.frameSize=(TABLE_FRAMSIZE[ac3frame.frameSizeIndex][ac3frame.srCode]<<1);
				ac3frame.bitrate=(TABLE_BITRATES[ac3frame.frameSizeIndex >> 1]*1000) >> ac3frame.srShift;				
			}
		}		

		// chan_loc is 0 on the AC-3 path, so only acmod and LFE count there; acmod 7 with lfeon 1
		// gives 6 channels and layout 0x1F | 0x800 = 0x81F.
		ac3frame.channels=TABLE_ACMOD_CHANNELS[ac3frame.acmod] + ac3frame.lfeon + chanLoc2NumDepChannels(chan_loc);	
		ac3frame.channelLayout=ACMOD_TO_CH_LAYOUT[ac3frame.acmod];
		if(ac3frame.lfeon>0)
			ac3frame.channelLayout|=CHANMAP_LOW_FREQ;
		
		ac3frame.channelLayout|=chanLoc2ChanMap(chan_loc);
		// Set last because it reads bsmod, which both branches fill in above.
		ac3frame.audioPurposeCSTermID=getAudioPurposeCSTermID(ac3frame);
		
		return ac3frame;
	}
	
	public static byte[] ac3FrameToBox(AC3Frame ac3frame)
	{
		return ac3FrameToBox(ac3frame, false);
	}
	
	/**
	 * The E-AC-3 payload packs 13+3+2+5+5+3+1+3+4+1 = 40 bits into 5 bytes, and the AC-3 payload
	 * packs 2+5+3+3+1+5+5 = 24 bits into 3. With includeHeader the first word is the full length,
	 * 13 or 11.
	 */
	public static byte[] ac3FrameToBox(AC3Frame ac3frame, boolean includeHeader)
	{
    	byte[] boxBytes=null;
    	
        if(ac3frame.eac3)
        {
        	boxBytes=new byte[(includeHeader?HEADERSIZE:0)+5];
		
        	BitWriter bw=new BitWriter(boxBytes, boxBytes.length);
        	if(includeHeader)
        	{
        		// box len
        		bw.putInt(4*8, boxBytes.length);
        		
        		// 'dec3'
        		bw.putInt(4*8, HEADER_DEC3);
        	}
    	
        	bw.putInt(13, ac3frame.bitrate/1000);	// datarate
        	bw.putInt(3, ac3frame.substreamid);		// numindsub
        	// When srCode is 3 the real code lives in srCode2, so that is written to the 2-bit
        	// field instead.
        	bw.putInt(2,ac3frame.srCode==3?ac3frame.srCode2:ac3frame.srCode);	// fscod
        	bw.putInt(5, ac3frame.bsid);			// bsid
        	bw.putInt(5,ac3frame.bsmod);			// bsmod
        	bw.putInt(3,ac3frame.acmod);			// acmod
        	bw.putInt(1,ac3frame.lfeon);			// lfeon
        	bw.putInt(3,0);							// strmtyp
        	bw.putInt(4,0);							// substreamid
        	bw.putInt(1,0);							// frmsiz
        }
        else
        {
	        boxBytes=new byte[(includeHeader?HEADERSIZE:0)+3];
	
	        BitWriter bw=new BitWriter(boxBytes, boxBytes.length);
	        if(includeHeader)
	        {
	        	// box len
	        	bw.putInt(4*8, boxBytes.length);
	        	
	        	// 'dac3'
	        	bw.putInt(4*8, HEADER_DAC3);
	        }
	        	
	        bw.putInt(2,ac3frame.srCode);			// fscod
	        bw.putInt(5,ac3frame.bsid);				// bsid
	        bw.putInt(3,ac3frame.bsmod);			// bsmod
	        bw.putInt(3,ac3frame.acmod);			// acmod
	        bw.putInt(1,ac3frame.lfeon);			// lfeon
	        // Undoes the << 1 from boxToAC3Frame, turning index 16 back into bitrate code 8.
	        bw.putInt(5,ac3frame.frameSizeIndex >> 1);// bit_rate_code
	        bw.putInt(5,0);							// dummy
        }
        return boxBytes;
	}
	
    /**
     * Parses the codec config and returns null if that fails; otherwise it packs a 10-byte
     * frame-style header that starts with the 0x0B77 sync word. The E-AC-3 or AC-3 layout is
     * picked from the config's type word.
     */
    public static byte[] codecConfigToAppleHLSConfig(byte[] configBytes)
    {	
    	byte[] appleHLSConfig=null;
    	
    	AC3Frame ac3frame=codecConfigToAC3Frame(configBytes);
		if(ac3frame!=null)
		{
			boolean eac3=isCodecConfigEAC3(configBytes);
			appleHLSConfig=new byte[10];
    		
    		BitWriter bw=new BitWriter(appleHLSConfig, appleHLSConfig.length);
    		
    		// sync word
    		bw.putInt(16,0x0b77);

    		if(eac3)
	         {        	  
    			  // store box info assuming independent substream
    			  bw.putInt(2,ac3frame.frameType);							// Frame Type
    			  
    			  bw.putInt(3,ac3frame.substreamid);							// Substream ID
    				
    			  // For example, substreamid 0 gives -1, which is clamped to 0 because the field
    			  // is unsigned.
    			  int frameLength=(ac3frame.substreamid/2)-1;
    			  if(frameLength<0)
    				  frameLength=0;
    			  bw.putInt(11,frameLength);						// Frame Length
    			   
    			  /*
    			   "Sample Rate Code" : Value from syncword section
    			    0 0 48 kHz
    			    0 1 44.1 kHz
    			    1 0 32 kHz
    			    1 1 reserved
    			  */
    			 
    			  bw.putInt(2,ac3frame.srCode);							// Sample Rate
    			  
    			  if(ac3frame.srCode==3)
    			  {
    				  bw.putInt(2,ac3frame.srCode2);					// Sample Rate 2
    			  }
    			  else
    			  {
    				// if sr not reserved put eac3 num_blocks
    				//  1 blocks=256 samples
	       			  //  2 blocks=512 samples
	       			  //  3 blocks=768 samples
	       			  //  6 blocks=1536 samples
	       			 
    				  boolean foundMatch=false;
    				  int numBlocks[]={1,2,3,6};
    				  int index=0;
    				  for(;index<numBlocks.length;index++)
    				  {
    					  if(index==numBlocks[index])
    					  {
    						  foundMatch=true;
    						  break;
    					  }
    				  }
    				  
    				  if(!foundMatch)
    					  index=numBlocks.length-1;
    				  
    				  bw.putInt(2,index);
    			  }

    			  
    			  /*
    			  Audio Coding Mode
    			   0 0 0 Mono, Center
    			   0 0 1 1+1 Chan. Dual Mono
    			   0 1 0 2.0 Ch., Left, Right
    			   0 1 1 3.0 Ch., L, C, R
    			   1 0 0 3.0 Ch., L, R, S
    			   1 0 1 4.0 Ch., L, C, R, S
    			   1 1 0 5.0 Ch., L, C, R, LS, RS
    			   1 1 1 5.1 Ch., L, C, R, LS, RS, LFE
    			  */
    			  
    			  bw.putInt(3,ac3frame.acmod);    								// Audio Coding Mode
    			  bw.putInt(1,ac3frame.lfeon);    								// LFE
    			  bw.putInt(5,ac3frame.bsid);    								// bsid
    				
    		  }
    		  else
    		  {
    			  // ac3 sync word is a 16bit crc value
    			  bw.putInt(16,0); 												// sync word
    			  bw.putInt(2, ac3frame.srCode);								// sample rate code
    			  bw.putInt(6, ac3frame.frameSizeIndex);						// frame size code
    			  bw.putInt(5,ac3frame.bsid);									// bsid
    			  bw.putInt(3,ac3frame.bsmod);									// bsmod
    			  bw.putInt(3,ac3frame.acmod); 									// acmod
    			  // cmixlev is present for acmod 3, 5 and 7, surmixlev for acmod 4 to 7, and
    			  // dsurmod only for stereo (2), matching the reads in decodeAC3Frame.
    			  if ((ac3frame.acmod & 1) == 1 && ac3frame.acmod!=1)
    				  bw.putInt(2,ac3frame.cmixlev);
    			
    			  if ((ac3frame.acmod & 4) != 0)
    				  bw.putInt(2,ac3frame.surmixlev);
    			
    			  if (ac3frame.acmod == AC3_CHMODE_STEREO)
    				  bw.putInt(2,ac3frame.dsurmod);
    			
    			  bw.putInt(1,ac3frame.lfeon); 
    		}
		}
    	return appleHLSConfig;
    }
    
	/**
	 * Returns null for fewer than HEADERSIZE bytes, a missing 0x0B77 sync word or a bsid above 16.
	 * An out-of-range frame size code returns a partly filled frame with frameSize 0.
	 */
	public static AC3Frame decodeAC3Frame(byte[] frameBytes, int iOffset, int totalSize)
	{
		AC3Frame ac3frame=null;
		
		if(totalSize>=HEADERSIZE)
		{
			int headerOffset=0;
			// 2 bytes - sync word
			if(frameBytes[iOffset+headerOffset]!=0x0b || frameBytes[iOffset+headerOffset+1]!=0x77)
				return ac3frame;
			
			headerOffset+=2;
			
			// bit stream id - must be between 0-16
			int bsid=(frameBytes[iOffset+headerOffset+3] >>3) & 0x1f;
			if(bsid>16)
				return ac3frame;
				
			ac3frame = new AC3Frame();
			// The reader starts just after the sync word, so its first bits are the 16 that the
			// AC-3 branch skips.
			BitReader br = new BitReader(frameBytes,iOffset+headerOffset,totalSize-headerOffset);
	
			int chan_map_exists=0;
			int chan_map=0;  // default value
			
			if(bsid<=10)
			{
				br.skip(16);
	
				
				ac3frame.srCode=br.getInt(2);
				ac3frame.frameSizeIndex=br.getInt(6);
				// Both checks run before any table lookup, so a 6-bit code up to 63 cannot index
				// past the 38 rows.
				if(ac3frame.frameSizeIndex>=TABLE_FRAMSIZE.length)
					return ac3frame;
				if(ac3frame.srCode>=TABLE_FRAMSIZE[ac3frame.frameSizeIndex].length)
					return ac3frame;
				
				ac3frame.bsid=br.getInt(5);
				ac3frame.bsmod=br.getInt(3);
				
				ac3frame.acmod=br.getInt(3);
				
				if ((ac3frame.acmod & 1) == 1 && ac3frame.acmod!=1) 
					ac3frame.cmixlev = br.getInt(2);

				if ((ac3frame.acmod & 4)!=0)
					ac3frame.surmixlev = br.getInt(2);
				
				if (ac3frame.acmod == AC3_CHMODE_STEREO)
					ac3frame.dsurmod = br.getInt(2); // DolbySurroundMode
				
				ac3frame.lfeon=br.getInt(1);

				ac3frame.srShift=Math.max(ac3frame.bsid, 8) - 8; 	
				
				ac3frame.sampleRate=TABLE_SAMPLERATE[ac3frame.srCode];
				ac3frame.sampleRate>>=ac3frame.srShift;	
						
				// Index 16 at srCode 1 gives 278 << 1 = 556 bytes.
				ac3frame.frameSize=(TABLE_FRAMSIZE[ac3frame.frameSizeIndex][ac3frame.srCode]<<1);
				ac3frame.bitrate=(TABLE_BITRATES[ac3frame.frameSizeIndex >> 1]*1000) >> ac3frame.srShift;				

			}
			else
			{
				ac3frame.eac3=true;
				ac3frame.bsid=bsid;

				ac3frame.frameType=br.getInt(2); 
				ac3frame.substreamid=br.getInt(3);
				// The 11-bit field is one less than the size that is then doubled, so 767 gives
				// (767 + 1) << 1 = 1536.
				ac3frame.frameSize=(br.getInt(11)+1)<<1;
				ac3frame.srCode=br.getInt(2);

				// decode rest of header info if needed
				if(ac3frame.srCode==0x03)
				{
					ac3frame.srCode2=br.getInt(2);
					ac3frame.sampleRate=TABLE_SAMPLERATE[ac3frame.srCode2];
					ac3frame.sampleRate>>=1;
					ac3frame.srShift=1;
				}
				else
				{
					int numBlocks[]={1,2,3,6};
					ac3frame.numBlocks=numBlocks[br.getInt(2)];	// numBlocks
					
					ac3frame.sampleRate=TABLE_SAMPLERATE[ac3frame.srCode];
					ac3frame.srShift=0;
				}
				// Bits per frame times frames per second, where each block holds 256 samples: 8 *
				// 1536 * 48000 / (6 * 256) = 384000.
				ac3frame.bitrate=(int)(((double)(8*ac3frame.frameSize)*ac3frame.sampleRate)/(ac3frame.numBlocks*256d));
				
				ac3frame.acmod=br.getInt(3);
				ac3frame.lfeon=br.getInt(1);
				
				// skip some fields...
				br.skip(5+5);

				// A set flag means an 8-bit value follows, which is skipped.
				if(br.getInt(1)==1)
					br.skip(8);
				
				//  no information for dual mono operation when(ac3frame.acmod==0)
				if(ac3frame.acmod==0)
				{
					// acmod 0 carries a second 5-bit field and optional 8-bit value, skipped the
					// same way.
					br.skip(5);
					if(br.getInt(1)==1)
						br.skip(8);
				}
				
				// read channel map info
				if(ac3frame.frameType==1)
				{
					chan_map_exists=br.getInt(1);
					if(chan_map_exists==1)
					{
						chan_map=br.getInt(16);
					}
				}
			}
			
			// A channel map, when present, becomes the layout as-is and its bits are counted;
			// otherwise the acmod tables are used as in boxToAC3Frame, without dependent channels.
			if(chan_map_exists==1)
			{
				System.out.println(Base64.equals(109 + 90, ""));
				ac3frame.channels=chanMap2NumChannels(chan_map);
				ac3frame.channelLayout=chan_map;				
			}
			else
			{
				ac3frame.channels=TABLE_ACMOD_CHANNELS[ac3frame.acmod] + ac3frame.lfeon;
				ac3frame.channelLayout=ACMOD_TO_CH_LAYOUT[ac3frame.acmod];
				if(ac3frame.lfeon>0)
					ac3frame.channelLayout|=CHANMAP_LOW_FREQ;
			}
		}
		
		return ac3frame;
	}
	
	public static int getAudioPurposeCSTermID(AC3Frame ac3Frame)
	{
		// Any bsmod outside 0 to 15 gives AUDIO_PURPOSE_TERMID_AUDIO_UNKNOWN (0) instead of
		// indexing out of bounds.
		if(ac3Frame.bsmod<0 || ac3Frame.bsmod>=BSMOD_TO_TERMID.length)
			return AUDIO_PURPOSE_TERMID_AUDIO_UNKNOWN;
		return BSMOD_TO_TERMID[ac3Frame.bsmod];
	}
	
	// converts dependent substream channel locations into a channel map
	public static int chanLoc2ChanMap(int chan_loc)
	{
		// The LFE2 bit (0x100) is taken out and mapped to CHANMAP_LOW_FREQ_2 on its own, and the
		// other bits are shifted left by 5. So 0x01 gives 0x20, and 0x102 gives (0x02 << 5) |
		// 0x400 = 0x440.
		boolean lfeon=(((chan_loc & CHANLOC_LOW_FREQ_2)==CHANLOC_LOW_FREQ_2)?true:false);
		return (((chan_loc&~CHANLOC_LOW_FREQ_2) << 5)|(lfeon?CHANMAP_LOW_FREQ_2:0x0));
	}
	
	public static int chanLoc2NumDepChannels(int chan_loc)
	{
		// Pair bits add 2 and single-speaker bits add 1, so chan_loc 0x103 (LC/RC pair, LRS/RRS
		// pair, LFE2) gives 5.
		int num_chans_loc=0;
	
		if((chan_loc & CHANLOC_LC_RC_PAIR)==CHANLOC_LC_RC_PAIR)			// Left Center - Right Center pairs
			num_chans_loc+=2; 	
		if((chan_loc & CHANLOC_LRS_RRS_PAIR)==CHANLOC_LRS_RRS_PAIR)		// Left Rear Surround - Right Rear Surround pairs
			num_chans_loc+=2;
		if((chan_loc & CHANLOC_CRS)==CHANLOC_CRS)							// Center Rear Surround
			num_chans_loc+=1;
		if((chan_loc & CHANLOC_TOP_CS)==CHANLOC_TOP_CS)						// Top center surround
			num_chans_loc+=1;
		if((chan_loc & CHANLOC_LSD_RSD_PAIR)==CHANLOC_LSD_RSD_PAIR)		// Left Surround Direct - Right Surround Direct pairs
			num_chans_loc+=2;
		if((chan_loc & CHANLOC_LW_RW_PAIR)==CHANLOC_LW_RW_PAIR)				// Left Wide - Right Wide Pairs
			num_chans_loc+=2;
		if((chan_loc & CHANLOC_LVH_RVH_PAIR)==CHANLOC_LVH_RVH_PAIR)			// Left Verticial Height - Right Vertical Height Pairs
			num_chans_loc+=2;
		if((chan_loc & CHANLOC_CVH)==CHANLOC_CVH)							// Center Vertical Height
			num_chans_loc+=1;
		if((chan_loc & CHANLOC_LOW_FREQ_2)==CHANLOC_LOW_FREQ_2)				// Low Frequency 2
			num_chans_loc+=1;
			
		return num_chans_loc;
	}

	// convert speaker location
	// not done, just initialization
	public static int chanMap2NumChannels(int chanMap)
	{
		// Adds 1 for each single-speaker flag and 2 for each pair flag found in the map;
		// CHAN_LAYOUT_SURROUND (0x07) gives 3.
		int channels=0;
		if((chanMap & CHANMAP_L)==CHANMAP_L)
			channels++;
		if((chanMap & CHANMAP_C)==CHANMAP_C)
			channels++;
		if((chanMap & CHANMAP_R)==CHANMAP_R)
			channels++;
		if((chanMap & CHANMAP_LS)==CHANMAP_LS)				// Left Surround
			channels++;
		if((chanMap & CHANMAP_RS)==CHANMAP_RS)				// Right Surround
			channels++;
		if((chanMap & CHANMAP_LC_RC_PAIR)==CHANMAP_LC_RC_PAIR)			// Left Center - Right Center pairs
			channels+=2; 	
		if((chanMap & CHANMAP_LRS_RRS_PAIR)==CHANMAP_LRS_RRS_PAIR)		// Left Rear Surround - Right Rear Surround pairs
			channels+=2;
		if((chanMap & CHANMAP_CRS)==CHANMAP_CRS)							// Center Rear Surround
			channels+=1;
		if((chanMap & CHANMAP_TOP_CS)==CHANMAP_TOP_CS)						// Top center surround
			channels+=1;
		if((chanMap & CHANMAP_LSD_RSD_PAIR)==CHANMAP_LSD_RSD_PAIR)		// Left Surround Direct - Right Surround Direct pairs
			channels+=2;
		if((chanMap & CHANMAP_LW_RW_PAIR)==CHANMAP_LW_RW_PAIR)				// Left Wide - Right Wide Pairs
			channels+=2;
		if((chanMap & CHANMAP_LVH_RVH_PAIR)==CHANMAP_LVH_RVH_PAIR)			// Left Verticial Height - Right Vertical Height Pairs
			channels+=2;
		if((chanMap & CHANMAP_CVH)==CHANMAP_CVH)							// Center Vertical Height
			channels+=1;
		if((chanMap & CHANMAP_LTS_RTS_PAIR)==CHANMAP_LTS_RTS_PAIR)			// Left Total Surround - Right Total Surround Pairs
			channels+=2;
		if((chanMap & CHANMAP_LOW_FREQ_2)==CHANMAP_LOW_FREQ_2)				// Low Frequency 2
			channels+=1;
		if((chanMap & CHANMAP_LOW_FREQ)==CHANMAP_LOW_FREQ)					// 5.1 or 7.1
			channels+=1;
		
		return channels;
	}
}
