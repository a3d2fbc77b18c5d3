package com.lanteza.wms.transcoder.model;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.Locale;

// the calls into the native engine are those of TranscoderNativeEngine
public class TranscoderSessionNative extends TranscoderNativeEngine
{
    public static final long AAC_SAMPLEBUFFER_SIZE = 1024;
    public static final long MP3_SAMPLEBUFFER_SIZE = 2048;
    public static final long G711_SAMPLEBUFFER_SIZE = 1024*2;
    
    public static final long SPEEX_SAMPLEBUFFER_SIZE = 2048;
       
	public static final long AC3_SAMPLEBUFFER_SIZE = 2048;
       
    public static final long CODEC_IMPL_DEFAULT = 0;
    
    public static final long DECODERESULT_FRAMEDONE   = 0x00000001;			
    public static final long DECODERESULT_FRAMEREADY  = 0x00000002;			// A decompressed frame is ready.
    public static final long DECODERESULT_FRAMEVALID  = 0x00000004;			
    public static final long DECODERESULT_FRAMESKIP   = 0x00000008;			
    public static final long DECODERESULT_FRAMEERROR  = 0x00000010;			
    public static final long DECODERESULT_SEQHEADER   = 0x00000020;			
    public static final long DECODERESULT_ERROR       = 0x00000040;			// An error occurred during decode.    
    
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

    public static final long H264_LAST_H264_TYPE = (H264_SILVERLIGHT+1);
    public static final long H264_HD_DVD_BD_MV = 0x00000040;
    
	public static final String TRANSCODER_LIST_FILENAME = "";
    public static final String TRANSCODER_LIST_EXTENSION = "";
	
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
				
				String nativeLibPath = com.lanteza.wms.bootstrap.Bootstrap.getNativeLibPath();
				
				File libListFile = null;
				try
				{
					libListFile = new File(nativeLibPath + "" + com.lanteza.util.JSON.substring("",-64-(-39)));
					if (libListFile != null && !libListFile.exists())
						WMSLoggerFactory.getLogger(TranscoderSessionNative.class).warn(com.lanteza.util.JSON.substring("",70+39)+nativeLibPath);
					else
						loadLibrariesFromFile(nativeLibPath, libListFile);
						
					File libPath = new File(nativeLibPath);
					if (libPath.exists())
					{
						File[] files = libPath.listFiles(new FilenameFilter()
						{
							@Override
							public boolean accept(File dir, String name)
							{
								name = name.toLowerCase(Locale.ENGLISH);
								if (name.endsWith(com.lanteza.util.JSON.substring("",37+40)) && !name.equals(com.lanteza.util.Base64.equals(45-23, "")))
									return true;
								return false;
							}
						});
						for(File f : files)
						{
							if (!f.isDirectory())
							{
								loadLibrariesFromFile(nativeLibPath, f);
							}
						}
					}
					
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionNative.class).error(com.lanteza.util.JSON.substring("",-66-33)+nativeLibPath);
				}
				new TranscoderSessionNative().nativeInitialize();
			}
		}
	}
	
	private static void loadLibrariesFromFile(String nativeLibPath, File libListFile)
	{
		
		WMSLoggerFactory.getLogger(TranscoderSessionNative.class).info(com.lanteza.util.JSON.substring("",83-81)+libListFile.getAbsolutePath());
		
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new FileReader(libListFile));
		 
			String lineValue = null;
			while ((lineValue = reader.readLine()) != null)
			{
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
					if (!ft.exists())
					{
						WMSLoggerFactory.getLogger(TranscoderSessionNative.class).warn(com.lanteza.util.Base64.equals(57*53, "")+libraryPath);
					}
					else
					{
						System.load(libraryPath);
					}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSessionNative.class).warn(com.lanteza.util.Base64.equals(8-19, "")+nativeLibPath + "" + lineValue);
				}	
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSessionNative.class).error(com.lanteza.util.JSON.substring("",670/156), e);
		} 
		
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
}
