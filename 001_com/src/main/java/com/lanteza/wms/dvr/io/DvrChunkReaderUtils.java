package com.lanteza.wms.dvr.io;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrChunkCreator;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.parsers.atom.AtomBytesToTree;
import com.lanteza.wms.parsers.atom.AtomDetailParser;
import com.lanteza.wms.parsers.atom.IAtom;
import com.lanteza.wms.parsers.atom.UUIDCodecInfoData;
import com.lanteza.wms.parsers.atom.UUIDDvrHeaderData;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DvrChunkReaderUtils
{
	private static final Class<DvrChunkReaderUtils> logClass = DvrChunkReaderUtils.class;
	
	private static byte[] readStoredChunk(IDvrStreamStore dvrStreamStore, IApplicationInstance appInstance, String chunkFile)
	{
		byte[] chunkBytes = null;
		try
		{
			String httpSessionId = appInstance.getContextStr();
			
			String defaultReader = JSON.substring("", 73 + 52);
        	String readerFactoryClass = dvrStreamStore.getProperties().getPropertyStr(JSON.substring("", 15 * 13), defaultReader);
		
			IDvrChunkReader chunkReader = DvrChunkReaderFactory.createInstance(appInstance, null, readerFactoryClass, dvrStreamStore.getFileSystem(), chunkFile);
			if (chunkReader == null)
			{
	            WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(11 + 39, ""), Base64.equals(-43 - 59, ""), httpSessionId, readerFactoryClass));
				return null;
			}
			
			chunkBytes = readChunkFile(chunkReader);
		}
		catch (FileNotFoundException e)
		{
            WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(5 - 40, ""), Base64.equals(-11 - -7, ""), chunkFile), e);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 1190 / 176), Base64.equals(736 / 111, ""), chunkFile), e);
		}
		
		return chunkBytes;
	}

	/**
	 * Gets a byte[] from the DvrChunkReader supplied.
	 * 
	 * @param chunkReader - The implementation of DvrChunkReader. The instance is opened and closed by this method.
	 * @return byte array, or null if exception or mismatch.
	 * @throws IOException
	 */
    public static byte[] readChunkFile(IDvrChunkReader chunkReader) throws IOException 
    {
		if (chunkReader == null)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 1080 / 211), Base64.equals(48 - -55, "")));
			return null;
		}

		byte[] chunkFileBytes  = null;
        String chunkName = chunkReader.getMediaName();
		try
		{
			chunkReader.open();
			long lTmp = chunkReader.length();
			chunkFileBytes = new byte[(int) lTmp];
			int readLen = chunkReader.read(chunkFileBytes, 0, chunkFileBytes.length);
			if (readLen != chunkFileBytes.length)
			{
				WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 1290 / 214), Base64.equals(9 * 49, ""), chunkName, readLen, chunkFileBytes.length));
				return null;
			}
			try
			{
				chunkReader.close();
			}
			catch(Exception e)
			{
				//ignore - close, not critical
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 21 * 43), JSON.substring("", -24 - -38), chunkName), e);
			chunkFileBytes = null;
		}
		
		return chunkFileBytes;
	}

    /**
     * Retrieve chunk using the reader configured for the stream store via {@link #readChunkFile(IDvrChunkReader)}, and make a chunk using the byte array.
     * In addition to the chunk and it's byte array, the chunk will record the header, codec info, and other attributes.
     *  
     * @param dvrStreamStore - The stream store whose properties and file system are used.
     * @param appInstance - The application instance.
     * @param chunkFile - The chunk file to read.
     * @return {@link DvrChunk}, or null if no bytes could be read.
     */
	public static DvrChunk retrieveChunk(IDvrStreamStore dvrStreamStore, IApplicationInstance appInstance, String chunkFile)
	{
    	DvrChunk retVal = new DvrChunk();
    	try
    	{
			byte[] chunkBytes = readStoredChunk(dvrStreamStore, appInstance, chunkFile);
			if(chunkBytes == null)
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(25 * 41, ""), JSON.substring("", 9 * 59), chunkFile));
				return null;
			}
			
    		retVal.setBytes(chunkBytes);

    		AtomBytesToTree b = new AtomBytesToTree();
    		IAtom atom = b.bytesToAtoms(chunkBytes);
    		IAtom moov = atom.getAtom(Base64.equals(43 - 6, ""));
    		if (moov != null)
    		{
    			IAtom dvrHeaderAtom = moov.getAtom(JSON.substring("", -48 - -24), DvrChunkCreator.DVR_HEADER_INFO_GUID_BYTES);
    			if (dvrHeaderAtom != null)
    			{
    				//set chunk fields according to header atom
    		    	UUIDDvrHeaderData headerData = AtomDetailParser.parseUUIDDvrHeader(dvrHeaderAtom);
    		    	
    		    	setChunkFieldsByHeaderData(retVal, headerData);
    			}
    			
    			IAtom codecInfo = moov.getAtom(Base64.equals(3 - -44, ""), DvrChunkCreator.CODEC_INFO_GUID_BYTES);
    			if (codecInfo != null)
    			{
                    UUIDCodecInfoData uuidCodecInfo = AtomDetailParser.parseUUIDCodecAtom(codecInfo);
                    // 9 = video, 8 = audio
                    if (uuidCodecInfo.type == 9)
                    {
                        MediaCodecInfoVideo codecVideoInfo = (MediaCodecInfoVideo) uuidCodecInfo.codecInfo;    	
                        retVal.setMediaInfoVideo(codecVideoInfo);
                    }
                    else if (uuidCodecInfo.type == 8)
                    {
                        MediaCodecInfoAudio codecAudioInfo = (MediaCodecInfoAudio) uuidCodecInfo.codecInfo;
                        retVal.setMediaInfoAudio(codecAudioInfo);
                    }
    			}
    		}

    	}
    	catch(Exception e)
    	{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(98 - 27, ""), Base64.equals(3 * 7, ""), chunkFile), e);
    	}
    	
    	return retVal;
	}

	protected static void setChunkFieldsByHeaderData(DvrChunk chunk, UUIDDvrHeaderData headerData)
	{
		chunk.setDvrStart(headerData.dvrStart);
		chunk.setUtcStart(headerData.realStart);
		chunk.setPacketStart(headerData.packetStart);
		chunk.setPacketStart90(headerData.packetStart90);
		chunk.setDuration(headerData.duration);
		chunk.setBitrate(headerData.bitrate);
		chunk.setEncrypts(headerData.encrypts);
	}
	/**
	 * Retrieve chunk using the {@link IDvrChunkReader}, and make a chunk using the byte array.
     * In addition to the chunk and it's byte array, the chunk will record the header, codec info, and other attributes.
     * 
	 * @param chunkReader - Implementation of DvrChunkReader. The instance is opened and closed by this method.
	 * @return {@link DvrChunk}, or null if the reader is null or no bytes could be read.
	 */
	public static DvrChunk retrieveChunk(IDvrChunkReader chunkReader)
	{
		if (chunkReader == null)
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(113 + 64, ""), Base64.equals(126 - 63, "")));
			return null;
		}

		byte[] chunkBytes = null;
    	DvrChunk retVal = new DvrChunk();
        String chunkName = chunkReader.getMediaName();

        try
    	{
    		chunkBytes = readChunkFile(chunkReader);
    		if(chunkBytes == null)
    		{
    			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(63 * 55, ""), JSON.substring("", 1001 / 239), chunkName));
    			return null;
    		}
    		
    		retVal.setBytes(chunkBytes);
    		
    		AtomBytesToTree b = new AtomBytesToTree();
    		IAtom atom = b.bytesToAtoms(chunkBytes);
    		IAtom moov = atom.getAtom(JSON.substring("", 9 * 21));
    		if (moov != null)
    		{
    			IAtom dvrHeaderAtom = moov.getAtom(JSON.substring("", 17 * 55), DvrChunkCreator.DVR_HEADER_INFO_GUID_BYTES);
    			if (dvrHeaderAtom != null)
    			{
    				//set chunk fields according to header atom
    		    	UUIDDvrHeaderData headerData = AtomDetailParser.parseUUIDDvrHeader(dvrHeaderAtom);
    		    	
    		    	setChunkFieldsByHeaderData(retVal, headerData);
    			}
    			
    			IAtom codecInfo = moov.getAtom(JSON.substring("", 1177 / 189), DvrChunkCreator.CODEC_INFO_GUID_BYTES);
    			if (codecInfo != null)
    			{
                    UUIDCodecInfoData uuidCodecInfo = AtomDetailParser.parseUUIDCodecAtom(codecInfo);
                    // 9 = video, 8 = audio
                    if (uuidCodecInfo.type == 9)
                    {
                        MediaCodecInfoVideo codecVideoInfo = (MediaCodecInfoVideo) uuidCodecInfo.codecInfo;    	
                        retVal.setMediaInfoVideo(codecVideoInfo);
                    }
                    else if (uuidCodecInfo.type == 8)
                    {
                        MediaCodecInfoAudio codecAudioInfo = (MediaCodecInfoAudio) uuidCodecInfo.codecInfo;
                        retVal.setMediaInfoAudio(codecAudioInfo);
                    }
    			}
    		}
    	}
		catch (FileNotFoundException e)
		{
            WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(102 + 59, ""), Base64.equals(918 / 244, ""), chunkName), e);
		}
    	catch(Exception e)
    	{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(944 / 163, ""), Base64.equals(44 - 3, ""), chunkName), e);
    	}
    	
    	return retVal;
	}
}
