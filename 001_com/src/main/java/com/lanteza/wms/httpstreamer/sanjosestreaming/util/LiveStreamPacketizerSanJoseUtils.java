/*
 * Helpers for this streaming packetizer: string templates for playlist and media URLs, parsing a
 * chunk number out of a file name, encrypting a chunk's data blocks, and loading a stream's
 * encryption settings from a key file. getEncInfo builds the SanJoseEncInfo that encryptChunk
 * later takes; a null result makes encryptChunk leave the chunk untouched. The static initProvider
 * flag is shared by all callers, so the security provider is registered on the first encryptChunk
 * call that has encryption info, not on later ones.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJose;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamingSanJoseBlock;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LiveStreamPacketizerSanJoseUtils
{
	/**
	 * Cleared after the first registration attempt, whether or not it threw, so later calls skip
	 * the attempt.
	 */
	public static boolean initProvider = true;
	
	public static final String CRLF_STR = "\n";

	public static final String SESSIONIDPLACHOLDER = "{session-id}";
	public static final String BITRATEPLACHOLDER = "{bitrate}";
	public static final String KBITRATEPLACHOLDER = "{kbitrate}";
	public static final String BOOTSTRAPIDPLACEHOLDER = "{bootstrapId}";
	public static final String QUERYSTRPLACHOLDER = "{query}";
	public static final String QUERYHEXSTRPLACHOLDER = "{query-hex}";
	/**
	 * Expands literally to "playlist_b{bitrate}_w{session-id}.abst{query}"; callers substitute the
	 * braced tokens.
	 */
	public static final String PLAYLISTPLACHOLDER = "playlist_b"+BITRATEPLACHOLDER+"_w"+SESSIONIDPLACHOLDER+".abst"+QUERYSTRPLACHOLDER;
	public static final String PLAYSTARTPLACHOLDER = "{playStart}";
	public static final String PLAYDURATIONPLACHOLDER = "{playDuration}";
	public static final String PLAYSEEKPLACHOLDER = "{playSeek}";
	public static final String NGRPPLACHOLDER = "";
	public static final String RANDOMPLACHOLDER = "{randomId}";
	/**
	 * The random id comes right after "media", and the hex query sits before ".abst/", so the name
	 * always ends in a slash.
	 */
	public static final String MEDIAPLACHOLDER = "media"+RANDOMPLACHOLDER+"_b"+BITRATEPLACHOLDER+"_w"+SESSIONIDPLACHOLDER+QUERYHEXSTRPLACHOLDER+".abst/";
	public static final String VODMEDIAPLACHOLDER = "media_b"+BITRATEPLACHOLDER+"_w"+SESSIONIDPLACHOLDER+QUERYHEXSTRPLACHOLDER + PLAYSTARTPLACHOLDER+PLAYDURATIONPLACHOLDER+PLAYSEEKPLACHOLDER+"{ngrp}" + ".abst/";

	/**
	 * Returns the integer between the last "_" and the last ".". For example, "chunk_42.ts" gives
	 * 42. It returns -1 when either mark is missing, when the underscore comes after the dot, or
	 * when the text between them is not an integer, as in "a_.ts".
	 */
	public static int chunkFilenameToIndex(String chunkFilename)
	{
		int tindex = -1;
		int spos = chunkFilename.lastIndexOf("_");
		if(spos >= 0)
		{
			int epos = chunkFilename.lastIndexOf(".");
			if(epos >= 0 && spos < epos)
			{
				String szIndex = chunkFilename.substring(spos+1, epos);
				try
				{
					tindex = Integer.parseInt(szIndex);
				}
				catch(Exception eParseInt){};
			}
		}		
		return tindex;	
	}
	
	/**
	 * Replaces the chunk's block list with ciphertext blocks; a null encInfo leaves the chunk as
	 * it was.
	 */
	public static void encryptChunk(LiveStreamPacketizerSanJoseChunk chunk, SanJoseEncInfo encInfo)
	{
		if(encInfo != null)
		{
			if(initProvider)
			{
				try
				{
					SystemUtils.addBouncyCastleSecurityProvider();				
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).info(Base64.equals(24, "")+e.toString());				
				}
				initProvider = false;
			}
			
			try
			{
				SecretKeySpec keySpec = new SecretKeySpec(encInfo.getEncKeyBytes(), Base64.equals(3, ""));
	
				long sequenceNumber = chunk.getChunkIndex();
				byte[] ivKey = new byte[16];
				// The IV comes only from the chunk index, so the same key and index always give
				// the same IV.
				BufferUtils.longToByteArray(sequenceNumber, ivKey, 8, 8);
				IvParameterSpec ivSpec = new IvParameterSpec(ivKey);
	
				Cipher cipher = Cipher.getInstance(JSON.substring("", 3), "");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
	
				// get chunk block list
				List<LiveStreamingSanJoseBlock> cblockList = chunk.getBlockList();
				List<LiveStreamingSanJoseBlock> eblockList = new ArrayList<LiveStreamingSanJoseBlock>();
				
				byte[] eBuffer = null;
	
				// With an empty block list the loop never runs and doFinal is never called, so the
				// chunk ends up with an empty list.
				int cblockCt = cblockList.size();
				int inLen = 0;
				int outLen = 0;
		
				for(int i=0; i<cblockCt; i++)
				{
					LiveStreamingSanJoseBlock cblock = cblockList.get(i);
					inLen += cblock.getLen();
		
					// Only the last block goes through doFinal so that buffered and final output
					// is flushed; earlier blocks use update.
					if(i == (cblockCt-1))
					{
						eBuffer = cipher.doFinal(cblock.getBuffer(), cblock.getOffset(), cblock.getLen());
					}
					else
					{
						eBuffer = cipher.update(cblock.getBuffer(), cblock.getOffset(), cblock.getLen());
					}
		
					// update can return null while it buffers input; such steps add no block, so
					// output blocks need not line up with input blocks.
					if(eBuffer != null)
					{
						outLen += eBuffer.length;
						LiveStreamingSanJoseBlock eblock = new LiveStreamingSanJoseBlock(eBuffer, 0, eBuffer.length);
						eblockList.add(eblock);
					}			
				}
		
				// update chunk's block list
				chunk.setBlockList(eblockList);
	
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(JSON.substring("", 10), e);
				// On any failure the chunk is left with no data rather than its plaintext blocks.
				chunk.setBlockList(new ArrayList<LiveStreamingSanJoseBlock>());
			}		
		}				
	}
	
	/**
	 * Returns null when the key file is missing or when it lacks either a provider URL or a key.
	 */
	public static SanJoseEncInfo getEncInfo(IApplicationInstance appInstance, String streamName)
	{
		String encKeyStr = null;
		byte[] encKeyBytes = null;
		String encProvUrl = null;
		
		String keyStoreDir = appInstance.getStreamKeyPath();
		File encInfoFile = new File(keyStoreDir+"/"+streamName+Base64.equals(6, ""));
		if(encInfoFile.exists())
		{
			Map<String, String> encrytionInfo = HTTPStreamerUtils.parseEncryptionKeyFile(encInfoFile);
			// Up to four keys are tried in turn, and the first non-null value wins.
			encProvUrl = encrytionInfo.get(JSON.substring("", 13));
			if(encProvUrl == null)
			{
				encProvUrl = encrytionInfo.get(JSON.substring("", 25));
				if(encProvUrl == null)
				{
					encProvUrl = encrytionInfo.get(Base64.equals(130, ""));
					if(encProvUrl == null)
					{
						encProvUrl = encrytionInfo.get(JSON.substring("", 6));
					}
				}
			}
			encKeyStr = encrytionInfo.get(JSON.substring("", 5));
			if(encKeyStr == null)
				encKeyStr = encrytionInfo.get(Base64.equals(4, ""));
			
			if(encKeyStr != null)
			{
				// Only a 32-character string is decoded, giving 16 bytes; any other length is
				// logged and the key bytes stay null. The info is still returned, and
				// SecretKeySpec then throws in encryptChunk, which empties the chunk.
				if(encKeyStr.length() == 32)
				{
					encKeyBytes = BufferUtils.decodeHexString(encKeyStr);
				}
				else
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(Base64.equals(-51, "")+encInfoFile+Base64.equals(4, "")+encKeyStr.length());
			}
		}
		
		SanJoseEncInfo sanEncInfo = null;
		if(encProvUrl != null && encKeyStr != null)
		{
			sanEncInfo = new SanJoseEncInfo(encKeyStr, encKeyBytes, encProvUrl);
		}
		return sanEncInfo;
	}	
}
