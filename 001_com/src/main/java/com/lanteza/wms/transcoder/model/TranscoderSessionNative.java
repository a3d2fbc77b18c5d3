/*
 * Binds Java to a native transcoding library through a static initializer and a large set of
 * native methods. When the class loads, the initializer loads the native libraries named in list
 * files under the bootstrap native library folder, then calls nativeInitialize. Every native call
 * below relies on that block having run. A failure there is logged, not thrown, and
 * nativeInitialize is still attempted. The native methods pass handles and indexes as long values,
 * hand scalar results back through TranscoderLongByReference holders, and take arrays and Lists of
 * packets, frames and parameter values.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Locale;

/**
 * All native entry points are instance methods, so callers need an object; the static block builds
 * a throwaway one just to reach nativeInitialize.
 */
public class TranscoderSessionNative
{
    public static final long AAC_SAMPLEBUFFER_SIZE = 1024;
    public static final long MP3_SAMPLEBUFFER_SIZE = 2048;
    /**
     * Written as 1024*2, so it equals 2048, the same as the MP3, SPEEX and AC3 sizes; only AAC
     * uses 1024.
     */
    public static final long G711_SAMPLEBUFFER_SIZE = 1024*2;
    
    public static final long SPEEX_SAMPLEBUFFER_SIZE = 2048;
       
	public static final long AC3_SAMPLEBUFFER_SIZE = 2048;
       
    /**
     * Holds 0, a value of the long type that the codecImpl parameters of audioDecoderCreate,
     * videoDecoderCreate and audioEncoderAdd take.
     */
    public static final long CODEC_IMPL_DEFAULT = 0;
    
    /**
     * Each DECODERESULT value is a distinct single bit from 0x01 to 0x40, so one result word can
     * carry several and be tested with bitwise AND; for example a result of 0x06 has FRAMEREADY
     * (0x02) and FRAMEVALID (0x04) set and FRAMEERROR (0x10) clear.
     */
    public static final long DECODERESULT_FRAMEDONE   = 0x00000001;			
    public static final long DECODERESULT_FRAMEREADY  = 0x00000002;			// A decompressed frame is ready.
    public static final long DECODERESULT_FRAMEVALID  = 0x00000004;			
    public static final long DECODERESULT_FRAMESKIP   = 0x00000008;			
    public static final long DECODERESULT_FRAMEERROR  = 0x00000010;			
    public static final long DECODERESULT_SEQHEADER   = 0x00000020;			
    public static final long DECODERESULT_ERROR       = 0x00000040;			// An error occurred during decode.    
    
    /**
     * Each H264 code is the previous one plus 1, starting at 0, so BASELINE is 0, MAIN is 2, HIGH
     * is 5 and SILVERLIGHT is 26; inserting a name in the chain shifts every code after it.
     */
    public static final long H264_BASELINE      = 0;
    public static final long H264_CIF           = (H264_BASELINE + 1);
    public static final long H264_MAIN          = (H264_CIF + 1);
    public static final long H264_SVCD          = (H264_MAIN + 1);
    public static final long H264_D1            = (H264_SVCD + 1);
    public static final long H264_HIGH          = (H264_D1 + 1);
    public static final long H264_DVD           = (H264_HIGH + 1);
    public static final long H264_HD_DVD        = (H264_DVD + 1);
    public static final long H264_BD            = (H264_HD_DVD + 1);
    public static final long H264_BD_HDMV       = (H264_BD + 1);
    public static final long H264_PSP           = (H264_BD_HDMV + 1);
    public static final long H264_HDTV_720p     = (H264_PSP + 1);
    public static final long H264_HDTV_1080i    = (H264_HDTV_720p + 1);
    public static final long H264_iPOD          = (H264_HDTV_1080i + 1);
    public static final long H264_AVCHD         = (H264_iPOD + 1);
    public static final long H264_iPOD_640x480  = (H264_AVCHD + 1);
    public static final long H264_1SEG          = (H264_iPOD_640x480 + 1);    
    public static final long H264_INTRA_HIGH_10 = (H264_1SEG+1);
    public static final long H264_INTRA_CLASS_50= (H264_INTRA_HIGH_10+1);
    public static final long H264_INTRA_CLASS_100= (H264_INTRA_CLASS_50+1);
    public static final long H264_PSP_480x270   = (H264_INTRA_CLASS_100+1);
    public static final long H264_PSP_640x480   = (H264_PSP_480x270+1);
    public static final long H264_DIVX  		= (H264_PSP_640x480+1);
    public static final long H264_FLASH_LOWRES  = (H264_DIVX+1);
    public static final long H264_FLASH_HIGHRES = (H264_FLASH_LOWRES+1);    
    public static final long H264_3GP      	    = (H264_FLASH_HIGHRES+1);    
    public static final long H264_SILVERLIGHT   = (H264_3GP+1);

    /**
     * Equals 27, one past the highest code SILVERLIGHT (26), so the range 0 to H264_LAST_H264_TYPE
     * - 1 covers all chained codes.
     */
    public static final long H264_LAST_H264_TYPE = (H264_SILVERLIGHT+1);
    /**
     * Set to 0x40 (64) directly, outside the chained range 0 to 27, so it cannot collide with
     * those codes.
     */
    public static final long H264_HD_DVD_BD_MV = 0x00000040;
    
	public static final String TRANSCODER_LIST_FILENAME = "";
    public static final String TRANSCODER_LIST_EXTENSION = "";
	
	/**
	 * Starts true and is cleared under initLock on the first pass, so the loading body runs at
	 * most once.
	 */
	private static boolean initialized = true;
	private static Object initLock = new Object();
	
	// Loads the native libraries named in the list files of the native library folder, then initializes the native side
	static
	{
		synchronized(initLock)
		{
			if (initialized)
			{
				initialized=false;
				
				// Root folder for both passes below: the single list file path is built from it
				// and the folder itself is then scanned for more list files.
				String nativeLibPath = com.lanteza.wms.bootstrap.Bootstrap.getNativeLibPath();
				
				File libListFile = null;
				try
				{
					libListFile = new File(nativeLibPath + "" + com.lanteza.util.JSON.substring("",-64-(-39)));
					// A missing list file only logs a warning; the folder scan below still runs.
					if (libListFile != null && !libListFile.exists())
						WMSLoggerFactory.getLogger(TranscoderSessionNative.class).warn(com.lanteza.util.JSON.substring("",70+39)+nativeLibPath);
					else
						loadLibrariesFromFile(nativeLibPath, libListFile);
						
					File libPath = new File(nativeLibPath);
					if (libPath.exists())
					{
						// File.listFiles returns null when the path is not a directory or cannot
						// be read; the loop would then throw, which lands in the catch below
						// rather than escaping the initializer.
						File[] files = libPath.listFiles(new FilenameFilter()
						{
							@Override
							public boolean accept(File dir, String name)
							{
								// Lower-casing with Locale.ENGLISH keeps the suffix test
								// independent of the default locale's case rules.
								name = name.toLowerCase(Locale.ENGLISH);
								// Keeps names ending with one suffix, except one excluded name.
								if (name.endsWith(com.lanteza.util.JSON.substring("",37+40)) && !name.equals(com.lanteza.util.Base64.equals(45-23, "")))
									return true;
								return false;
							}
						});
						for(File f : files)
						{
							// Directories are skipped; each remaining accepted file is read as
							// another list of libraries.
							if (!f.isDirectory())
							{
								loadLibrariesFromFile(nativeLibPath, f);
							}
						}
					}
					
				}
				catch (Exception e)
				{
					// Logged and swallowed, so the class still finishes initializing and the call
					// below still happens.
					WMSLoggerFactory.getLogger(TranscoderSessionNative.class).error(com.lanteza.util.JSON.substring("",-66-33)+nativeLibPath);
				}
				// Sits after the try/catch, so it runs whether or not any library loaded.
				new TranscoderSessionNative().nativeInitialize();
			}
		}
	}
	
	/**
	 * Reads libListFile line by line and loads each listed library in file order with System.load.
	 * Per-line problems are logged and the loop continues. Open or read failures end the loop with
	 * an error log. The reader is closed afterwards in every case.
	 */
	private static void loadLibrariesFromFile(String nativeLibPath, File libListFile)
	{
		
		WMSLoggerFactory.getLogger(TranscoderSessionNative.class).info(com.lanteza.util.JSON.substring("",83-81)+libListFile.getAbsolutePath());
		
		BufferedReader reader = null;
		
		try
		{
			// FileReader decodes the list with the platform default charset.
			reader = new BufferedReader(new FileReader(libListFile));
		 
			String lineValue = null;
			while ((lineValue = reader.readLine()) != null)
			{
				// Trimming stops leading or trailing whitespace from becoming part of the library
				// path.
				lineValue = lineValue.trim();
				if (lineValue.startsWith("") || lineValue.length() == 0)
					continue;
				
				String libraryPath = lineValue;
				if (!lineValue.startsWith(""))
					libraryPath = nativeLibPath + "" + lineValue;
					
				WMSLoggerFactory.getLogger(TranscoderSessionNative.class).debug(com.lanteza.util.JSON.substring("",518/84)+libraryPath);
				
				File ft = new File(libraryPath);
				try
				{
					// A missing file is only warned about and skipped, so later lines are still
					// tried.
					if (!ft.exists())
					{
						WMSLoggerFactory.getLogger(TranscoderSessionNative.class).warn(com.lanteza.util.Base64.equals(57*53, "")+libraryPath);
					}
					else
					{
						// System.load takes a full path name, unlike System.loadLibrary, which
						// takes a bare library name.
						System.load(libraryPath);
					}
				}
				catch(Exception e)
				{
					// Catching per line keeps one failing entry from stopping the remaining
					// entries.
					WMSLoggerFactory.getLogger(TranscoderSessionNative.class).warn(com.lanteza.util.Base64.equals(8-19, "")+nativeLibPath + "" + lineValue);
				}	
			}
		}
		catch (Exception e)
		{
			// Reached when opening or reading the list fails; libraries loaded from earlier lines
			// stay loaded.
			WMSLoggerFactory.getLogger(TranscoderSessionNative.class).error(com.lanteza.util.JSON.substring("",670/156), e);
		} 
		
		// Closing sits after the first try rather than inside it, so it runs after both a normal
		// end and a read failure; reader stays null only when the FileReader could not be opened.
		try
		{
            if (reader != null)
                reader.close();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSessionNative.class).error(com.lanteza.util.Base64.equals(71+56, ""), e);			
		}	
	}
	
	public native long nativeInitialize();	
	public native long createInstance();
	public native long destroyInstance(long instance);    
	/**
	 * Java passes long by value, so the length comes back through the TranscoderLongByReference
	 * holder while the return value stays free.
	 */
	public native long getLicenseChallenge(long instance, TranscoderLongByReference challengeLength);
	public native long setLicenseResponse(long instance, long responseLength);
	public native long setNativeLibPath(long instance, String nativeLibPath);	
	public native long initInstance(long instance);	
	
	//VOD Transcoder
	public native long vodTranscoderTranscodeFrames(long hVODTranscoder, TranscoderNativeVODTranscoderSettings vodTranscoderSettings, TranscoderPacket[] sourcePackets, List<TranscoderPacket> destinationPackets);	
	public native long vodTranscoderGetCodecConfig(long hVODTranscoder, TranscoderNativeVODTranscoderSettings vodTranscoderSettings, TranscoderPacket codecPacket);
	public native long vodEncoderRun(long hVODTranscoder);

	//Video Decoder
	public native long videoDecoderCreate(long instance, long codecType, long codecImpl, long implFlags);
	/**
	 * Same as the four-argument form without the implFlags argument.
	 */
	public native long videoDecoderCreate(long instance, long codecType, long codecImpl);
	public native long videoDecoderBuffersCreate(long hVideoDecoder, long numOutputBuffers);
	public native long videoDecoderBufferGetVideoFrame(long hVideoDecoder, long bufferIndex, TranscoderNativeVideoFrame dstFrame);
	public native long videoDecoderBufferSetOverlayVideoFrame(long hVideoDecoder, long bufferIndex, TranscoderNativeVideoFrame overlayFrame);	
	public native long videoDecoderSetGPUID(long hVideoDecoder, long gpuID);
	public native long videoDecoderApplyParameters(long hVideoDecoder);
	public native long videoDecoderSetParameterValues(long hVideoDecoder, TranscoderNativeParameterValue[] parameterValues);
	public native long videoDecoderGetParameterValues(long hVideoDecoder, TranscoderNativeParameterValue[] parameterValues);
	public native long videoDecoderInitialize(long hVideoDecoder);
	public native long videoDecoderDecodeCodecConfig(long hVideoDecoder, byte[] codecConfig, long configLength, long frameSize);
	public native long videoDecoderAddFrame(long hVideoDecoder, byte[] frameData, long frameLength, long frameTime, long frameTimeScale, long decoderFlags);
	/**
	 * Reports two values besides its return, so both come back through holders; decodeResult is a
	 * long word of the kind the DECODERESULT bits describe.
	 */
	public native long videoDecoderDecode(long hVideoDecoder, long decoderFlags, TranscoderLongByReference decodeResult, TranscoderLongByReference outputBufferIndex);
	public native long videoDecoderTransferFrame(long hVideoDecoder, long source, long destination);
	public native long videoDecoderTransferFrameSingle(long hVideoDecoder, long source, long destination, long destinationIndex);
	
	//Video Encoder
	public native long videoEncoderBufferSetsCreate(long encoder, long numBufferSets);
	public native long videoEncoderBufferAdd(long encoder, long bufferSetId, long frameWidth, long frameHeight, long frameFormat, TranscoderLongByReference inputBufferIndex);
	/**
	 * Same as the six-argument form without frameFormat.
	 */
	public native long videoEncoderBufferAdd(long encoder, long bufferSetId, long frameWidth, long frameHeight, TranscoderLongByReference inputBufferIndex);
	public native long videoEncoderBufferGetVideoFrame(long encoder, long bufferSetId, long bufferIndex, TranscoderNativeVideoFrame dstFrame);
	public native long videoEncoderBufferSetOverlayVideoFrame(long encoder, long bufferSetId, long bufferIndex, TranscoderNativeVideoFrame overlayFrame);	
	/**
	 * Crop, source rect, padding and destination rect are all passed as long arrays rather than
	 * separate arguments.
	 */
	public native long videoEncoderBufferSetCrop(long encoder, long bufferSetId, long[] crop);
	public native long videoEncoderBufferSetSourceRect(long encoder, long bufferSetId, long[] sourceRect);
    public native long videoEncoderBufferSetPadding(long encoder, long bufferSetId, long[] padding);
    public native long videoEncoderBufferSetDestinationRect(long encoder, long bufferSetId, long[] destinationRect);
	public native long videoEncoderAdd(long encoder, long bufferSetId, long codecType, TranscoderLongByReference outputBufferIndex);
	public native long videoEncoderSetDefaults(long encoder, long outputBufferId, long frameSize, long frameRate);
	public native long videoEncoderSetBitrate(long encoder, long outputBufferId, long bitrate);
	public native long videoEncoderSetFrameSize(long encoder, long outputBufferId, long width, long height);
	public native long videoEncoderSetKeyFrameFollow(long encoder, long outputBufferId, long keyFrameFollow);
	/**
	 * Frame rate is a double here, while videoEncoderSetDefaults takes it as a long.
	 */
	public native long videoEncoderSetFrameRate(long encoder, long outputBufferId, double frameRate);
	public native long videoEncoderSetGPUID(long encoder, long outputBufferId, long gpuID);
	public native long videoEncoderApplyParameters(long encoder, long outputBufferId);
	public native long videoEncoderGetParameterValues(long encoder, long outputBufferId, TranscoderNativeParameterValue[] parameterValues);
	public native long videoEncoderSetParameterValues(long encoder, long outputBufferId, TranscoderNativeParameterValue[] parameterValues);
	public native long videoEncoderInitialize(long encoder, long outputBufferId);
	public native long videoEncoderPreprocessFrame(long encoder, long bufferSetId, long inputBufferIndex, long width);
	public native long videoEncoderAddFrame(long encoder, long outputBufferId, long inputBufferIndex, long frameTime, long frameFlags);
	public native long videoEncoderGetEncodedFrames(long encoder, long outputBufferId, List<TranscoderPacket> encodedFrames);

	//Audio Decoder
	public native long audioDecoderCreate(long instance, long codecType, long codecImpl, long implFlags);
	/**
	 * Same as the four-argument form without implFlags.
	 */
	public native long audioDecoderCreate(long instance, long codecType, long codecImpl);
	public native long audioDecoderApplyParameters(long hAudioDecoder);
	public native long audioDecoderSetParameterValues(long hAudioDecoder, TranscoderNativeParameterValue[] parameterValues);
	public native long audioDecoderGetParameterValues(long hAudioDecoder, TranscoderNativeParameterValue[] parameterValues);
	public native long audioDecoderInitialize(long hAudioDecoder);
	public native long audioDecoderDecodeCodecConfig(long hAudioDecoder, byte[] codecConfig, long configLength, long frameTime);
	public native long audioDecoderIsFirstFrameDecoded(long hAudioDecoder);
	/**
	 * Offset and length let the frame lie inside a larger byte array without copying it out first.
	 */
	public native long audioDecoderDecodeFirstFrame(long hAudioDecoder, byte[] inputFrame, long inputFrameOffset, long inputFrameLength);
	public native long audioDecoderDecodeFrame(long hAudioDecoder, byte[] inputFrame, long inputFrameOffset, long inputFrameLength, long frameTime, long decoderFlags);
	public native long audioDecoderResetDecodedFrameState(long hAudioDecoder);
	public native long audioDecoderGetSampleRate(long hAudioDecoder, TranscoderLongByReference sampleRate);
	public native long audioDecoderGetChannels(long hAudioDecoder, TranscoderLongByReference channels);
	public native long audioDecoderBuffersCreate(long hAudioDecoder, long numOutputBuffers);
	public native long audioDecoderBuffersAllocate(long hAudioDecoder, long bufferCount, long bufferSize, long channels);
	
	//Audio Encoder
	public native long audioEncoderAdd(long hAudioTranscoder, long codecType, long codecImpl, TranscoderLongByReference streamIndex);
	public native long audioEncoderSetSampleRate(long hAudioTranscoder, long streamIndex, long sampleRate);
	public native long audioEncoderSetChannels(long hAudioTranscoder, long streamIndex, long channels);
	/**
	 * Quality is a double, unlike bitrate, sample rate and channels.
	 */
	public native long audioEncoderSetQuality(long hAudioTranscoder, long streamIndex, double quality);
	public native long audioEncoderSetBitrate(long hAudioTranscoder, long streamIndex, long bitrate);
	public native long audioEncoderApplyParameters(long hAudioTranscoder, long streamIndex);
	public native long audioEncoderSetParameterValues(long hAudioEncoder, long streamIndex, TranscoderNativeParameterValue[] parameterValues);
	public native long audioEncoderGetParameterValues(long hAudioEncoder, long streamIndex, TranscoderNativeParameterValue[] parameterValues);
	public native long audioEncoderInitialize(long hAudioTranscoder, long streamIndex);
	public native long audioEncoderGetHeaders(long hAudioTranscoder, long streamIndex, List<TranscoderPacket> headers);
	public native long audioEncoderAddSampleBuffer(long hAudioTranscoder, long streamIndex, long pSamples, List<TranscoderPacket> encodedPackets);
	
	//Logging
	public native long getLogStatements(long instance, List<TranscoderLogStatement> logStatements);

}
