/*
 * Static helpers for an HTTP live-streaming packetizer. They hold playlist tag text and
 * filename/URL templates built from {token} placeholders, map chunk filenames to an index or a
 * stream mode and back, round durations to whole seconds, and build CODECS and RESOLUTION
 * attribute values from audio and video codec info. getEncInfo reads a per-stream key file into a
 * CupertinoEncInfo. encryptChunk2 uses that info to replace a chunk's block list with ciphertext,
 * while encryptChunk hands the blocks to an ICupertinoEncryptor instead. The only shared mutable
 * state is the static initProvider flag, which encryptChunk2 reads and clears.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.drm.playready.PlayReadyUtils;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamingCupertinoBlock;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LiveStreamPacketizerCupertinoUtils
{
	
	/**
	 * Stays true until the first encryptChunk2 call with non-null encInfo. That call tries to
	 * register the Bouncy Castle provider and then sets this to false whether or not the attempt
	 * threw, so no later call retries.
	 */
	public static boolean initProvider = true;
	
	public static final String CODEC_H264_ID = "";
	
	public static final String CRLF_STR = "\n";
	public static final String EMPTYPLAYLISTSTR = "";
	
	public static final String PLAYLISTSTARTSTR = "";

	public static final String EXTXVERSIONPLACEHOLDER = "{ext-x-version}";
	/**
	 * Callers substitute the version number for the {ext-x-version} token held in
	 * EXTXVERSIONPLACEHOLDER.
	 */
	public static final String EXTXVERSIONSTR = "#EXT-X-VERSION:{ext-x-version}";
	
	public static final String PLAYLISTSTOPSTR = "#EXT-X-ENDLIST";
	public static final String PLAYLISTTARGETDURATIONSTR = "#EXT-X-TARGETDURATION";
	public static final String PLAYLISTIFRAMESONLY = "#EXT-X-I-FRAMES-ONLY";
	public static final String PLAYLISTMEDIASEQSTR = "#EXT-X-MEDIA-SEQUENCE";
	public static final String PLAYLISTITEMSTR = "#EXTINF";
	public static final String CACHECONTROLSTR = "#EXT-X-ALLOW-CACHE";
	
	public static final String AVAILABILITYSTR = "";
	public static final String PLAYLISTPLAYLISTTYPESTR = "#EXT-X-PLAYLIST-TYPE";
	
	public static final String PLAYLISTSTART = "";
	public static final String PLAYLISTBYTERANGE = "#EXT-X-BYTERANGE";
	public static final String PLAYLISTSTREAMINF = "";
	public static final String PLAYLISTIFRAMESTREAMINF = "#EXT-X-I-FRAME-STREAM-INF";
	public static final String PLAYLISTMEDIA = "";

	public static final String PLAYLIST_GROUPID_AUDIO = "audioGroup";
	public static final String PLAYLIST_GROUPID_VIDEO = "videoGroup";

	public static final String DOMAINPLACHOLDER = "{domain}";
	public static final String APPLICATIONPLACHOLDER = "{application}";
	public static final String APPINSTANCEPLACHOLDER = "{appInstance}";
	public static final String STREAMPLACHOLDER = "{stream}";
	public static final String FILENAMEPLACHOLDER = "{filename}";
	public static final String INDEXPLACHOLDER = "{index}";
	public static final String EXTPLACEHOLDER = "";
	public static final String QUERYSTRPLACHOLDER = "{query}";
	
	public static final String RESOLUTIONPLACEHOLDER = "{resolution}";
	
	public static final String RESOLUTIONWIDTHPLACEHOLDER = "{resolution-width}";
	public static final String RESOLUTIONHEIGHTPLACEHOLDER = "{resolution-height}";
	
	public static final String RENDITIONPLACHOLDER = "{rendition}";
	public static final String LANGUAGEPLACHOLDER = "{language}";
	public static final String TITLEPLACHOLDER = "{title}";
	
	public static final String PLAYSTARTPLACEHOLDER = "{playStart}";
	public static final String PLAYDURATIONPLACEHOLDER = "{playDuration}";
	public static final String PLAYSEEKPLACEHOLDER = "{playSeek}";

	public static final String NGRPEPLACHOLDER = "";
	
	public static final String ENCKEYPLACEHOLDERPLACHOLDER = "{enckeyurl}";
	public static final String ENCMETHODPLACEHOLDERPLACHOLDER = "{encmethod}";
	public static final String ENCIVPLACEHOLDER = "";
	public static final String ENCPLAYREADYHEADERPLACEHOLDER = "{playReadyHeader}";
	
	public static final String SESSIONIDPLACEHOLDER = "{sessionid}";
	public static final String DVRPLACEHOLDER = "";

	/**
	 * In MEDIAFILENAMEPATTERN the same character comes before {index}. chunkFilenameToIndex
	 * searches for the last one, so earlier underscores inside parameter segments do not affect
	 * the parsed index.
	 */
	public static final String PARAMETERDELIMITERKEY = "_";
	
	public static final String DVRKEY = "";
	public static final String PLAYSTARTKEY = "";
	public static final String PLAYDURATIONKEY = "";
	public static final String PLAYSEEKKEY = "";
	public static final String SESSIONIDKEY = "";
	public static final String BITRATEKEY = "";

	public static final String NGRPKEY = "";
	
	public static final String AUDIOONLYKEY = "";
	public static final String VIDEOONLYKEY = "";
	public static final String KEYFRAMEONLYKEY = "";

	public static final String LANGUAGEIDKEY = "";
	public static final String SYSTEMLANGUAGEIDKEY = "";
	public static final String TITLEKEY = "";

	/**
	 * {encmethod} and {enckeyurl} are replaced per stream. The IV variant below also carries an
	 * {encIV} token, which has no constant of its own here.
	 */
	public static final String ENCKEYSTR = "#EXT-X-KEY:METHOD={encmethod},URI=\""+ENCKEYPLACEHOLDERPLACHOLDER+"\"";
	public static final String ENCKEYSTRWITHIV = "#EXT-X-KEY:METHOD={encmethod},URI=\""+ENCKEYPLACEHOLDERPLACHOLDER+"\",IV=\"{encIV}\"";
	public static final String ENCKEYONLYSTR = "";
	
	public static final String ENCKEYURLSESSIONIDPLACEHOLDER = "{encKeySessionid}";
	
	public static final String ENCPLAYREADYHEADER = "#EXT-X-INI-PRHDR:" + ENCPLAYREADYHEADERPLACEHOLDER;
	
	public static final String DISCONTINUITYSTR = "#EXT-X-DISCONTINUITY";
	
	/**
	 * Substituting a width of 1280 and a height of 720 gives ",RESOLUTION=1280x720", which is
	 * appended to a stream-info line.
	 */
	public static final String RESOLUTIONSTR = ",RESOLUTION=" + RESOLUTIONWIDTHPLACEHOLDER + "x" + RESOLUTIONHEIGHTPLACEHOLDER;
	
	public static final String CHUNKLISTNAMEPLACEHOLDER = "{chunklistName}";
	public static final String MEDIANAMEPLACEHOLDER = "{mediaName}";
	public static final String BITRATEPLACEHOLDER = "{bitrate}";
	
	/**
	 * Tokens follow one another with no separators. Each is replaced by its own parameter segment,
	 * or removed when that parameter is absent.
	 */
	public static final String FILENAMEBASEPATTERN = "{sessionid}{bitrate}{playStart}{playDuration}{playSeek}{dvr}{rendition}{language}{title}{ngrp}";

	/**
	 * The name ends in "_{index}{ext}", which is the shape chunkFilenameToIndex and
	 * chunkFilenameToStreamMode parse back. For example, "media_42.ts" gives index 42.
	 */
	public static final String MEDIAFILENAMEPATTERN = "{mediaName}{sessionid}{bitrate}{playStart}{playDuration}{playSeek}{dvr}{rendition}{language}{title}{ngrp}_{index}{ext}";

	public static final String CHUNKLISTFILENAMEPATTERN = "{chunklistName}{sessionid}{bitrate}{playStart}{playDuration}{playSeek}{dvr}{rendition}{language}{title}{ngrp}";

	/**
	 * Absolute form: domain/application/appInstance/stream/filename?query. URLPATTERN_RELATIVE
	 * keeps only the last part.
	 */
	public static final String URLPATTERN = DOMAINPLACHOLDER+"/"+APPLICATIONPLACHOLDER+"/"+APPINSTANCEPLACHOLDER+"/"+STREAMPLACHOLDER+"/"+FILENAMEPLACHOLDER+"?"+QUERYSTRPLACHOLDER;

	// URLPATTERN_RELATIVE - outgoing URLs relative to the incoming URL's base
	public static final String URLPATTERN_RELATIVE = FILENAMEPLACHOLDER+"?"+QUERYSTRPLACHOLDER;

	public static final String ENCMETHOD_DEFAULT = "AES-128";
	
	public static final String SUBTITLELISTNAMEPLACEHOLDER = "{subtitlelistName}";
	
	/**
	 * Subtitle names use only the first six tokens of the chunklist pattern, with no rendition,
	 * language, title or ngrp segments.
	 */
	public static final String SUBTITLEBASEPATTERN = "{sessionid}{bitrate}{playStart}{playDuration}{playSeek}{dvr}";

	public static final String SUBTITLELISTFILENAMEPATTERN = "{subtitlelistName}{sessionid}{bitrate}{playStart}{playDuration}{playSeek}{dvr}";
	
	public static final String DEFAULT_MEDIANAME = "media";
	public static final String DEFAULT_CHUNKLISTNAME = "chunklist";
	public static final String DEFAULT_EXT = "";
	
	/**
	 * Callers must replace each token exactly as it is spelled here, including
	 * {captoion_is_default}.
	 */
	public static final String PLAYLISTMEDIASUBTITLES = "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"{caption_group}\",NAME=\"{caption_name}\",DEFAULT={captoion_is_default},FORCED=NO,URI=\"{caption_url}\",LANGUAGE=\"{caption_language_id}\"";
	
	public static final String DEFAULT_SUBTITLELISTNAME = "subtitlelist";
	public static final String DEFAULT_SUBTITLECHUNKLISTNAME = "subtitlechunk";
	public static final String DEFAULT_SUBTITLEGROUPNAME = "subs";

	/**
	 * Starts from a default extension and overrides it only for modes 2, 3 and 4. Any other mode,
	 * including 1, which chunkFilenameToStreamMode returns when nothing matches, keeps the
	 * default.
	 */
	public static String streamModeToFileExtension(int streamMode) {
		String ext = Base64.equals(104 - 32, "");
		switch(streamMode) {
			case 2:
				ext = JSON.substring("", 57 - -53);
				break;
			case 3:
				ext = Base64.equals(11 * 3, "");
				break;
			case 4:
				ext = JSON.substring("", -20 - -33);
				break;
		}
		return ext;
	}

	/**
	 * Takes the text between the last underscore and the last dot. For "media_w9_42.ts" that is
	 * "42", giving 42. The result is -1 when there is no underscore, no dot, the dot comes before
	 * the underscore, or the text is not a long, as in "media_.ts" or "media_abc.ts".
	 */
	public static long chunkFilenameToIndex(String filename) {
		long index = -1;
		int i1 = filename.lastIndexOf("_");
		if (i1 >= 0) {
			int i2 = filename.lastIndexOf(".");
			// Requiring i1 < i2 rejects names such as "a.b_c", where substring would otherwise get
			// a start index past its end.
			if (i2 >= 0 && i1 < i2)
			{
				String s = filename.substring(i1 + 1, i2);
				try
				{
					index = Long.parseLong(s);
				}
				catch(Exception e) {}
			}
		}
		
		return index;
	}

	/**
	 * When the encryptor is null or not a chunk encryptor, the chunk is left untouched.
	 */
	public static void encryptChunk(LiveStreamPacketizerCupertinoChunk chunk, ICupertinoEncryptor encryptor) {
		// Check that the encryptor is configured to encrypt the whole chunk buffer
		if (encryptor != null && encryptor.isChunkEncryptor())
		{
			List<LiveStreamingCupertinoBlock> blockList = chunk.getBlockList();
			List<LiveStreamingCupertinoBlock> blockListEnc = new ArrayList<LiveStreamingCupertinoBlock>();
			int blockCnt = blockList.size();
			for (int j = 0; j < blockCnt; j++)
			{
				LiveStreamingCupertinoBlock block = blockList.get(j);
				
				// Blocks are passed in list order, and the final-block flag is true only for the
				// last one.
				byte[] encBuf = encryptor.encryptChunk(block.getBuffer(), block.getOffset(), block.getLen(), (j== blockCnt-1));
				// A null result drops that block, so the new list can hold fewer blocks than the
				// input.
				if (encBuf != null)
				{
					LiveStreamingCupertinoBlock blockEnc = new LiveStreamingCupertinoBlock(encBuf, 0, encBuf.length);
					blockListEnc.add(blockEnc);
				}
			}
			
			// The list is replaced even when every result was null or the input was empty, in
			// which case the chunk ends up with an empty list.
			chunk.setBlockList(blockListEnc);
		}
	}

	/**
	 * Does nothing when encInfo is null. Otherwise the chunk's whole block list is treated as one
	 * cipher stream: blocks in, ciphertext blocks out.
	 */
	public static void encryptChunk2(LiveStreamPacketizerCupertinoChunk chunk, CupertinoEncInfo encInfo) {
		if (encInfo != null)
		{
			if (initProvider)
			{
				try
				{
					SystemUtils.addBouncyCastleSecurityProvider();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(37 - 8, "")+e.toString());
				}
				
				initProvider = false;
			}
			
			try
			{
				// SecretKeySpec throws IllegalArgumentException for a null or empty key. The catch
				// below then leaves the chunk with no blocks.
				SecretKeySpec sks = new SecretKeySpec(encInfo.getEncKeyBytes(), Base64.equals(348 / 106, ""));
	
				long chunkIndex = chunk.getChunkIndexForPlaylist();

				// IV is the chunk index in the low 8 bytes
				byte[] ivBytes = new byte[16];
				// The IV depends only on getChunkIndexForPlaylist. IV bytes that getEncInfo may
				// have stored in encInfo are not read here.
				BufferUtils.longToByteArray(chunkIndex, ivBytes, 8, 8);
				
				IvParameterSpec iv = new IvParameterSpec(ivBytes);
				
				Cipher cipher = Cipher.getInstance(Base64.equals(20 + 57, ""), "");
				// A fresh cipher is created and initialised for every chunk, so no cipher state
				// carries over between chunks.
				cipher.init(Cipher.ENCRYPT_MODE, sks, iv);
				
				List<LiveStreamingCupertinoBlock> blockList = chunk.getBlockList();
				List<LiveStreamingCupertinoBlock> blockListEnc = new ArrayList<LiveStreamingCupertinoBlock>();
				int blockCnt = blockList.size();
				byte[] encBuf=null;
				
				int offsetIn = 0;
				int offsetOut = 0;
				for (int j = 0; j < blockCnt; j++)
				{
					LiveStreamingCupertinoBlock block = blockList.get(j);
					offsetIn += block.getLen();
					encBuf=null;
					// update is used for every block but the last, so cipher state carries across
					// block boundaries. doFinal runs once, on the last block, to finish the
					// stream. With an empty list doFinal is never called and the chunk gets an
					// empty list.
					if (j == blockCnt - 1)
					{
						encBuf = cipher.doFinal(block.getBuffer(), block.getOffset(),block.getLen());
					}
					else
					{
						encBuf = cipher.update(block.getBuffer(), block.getOffset(),block.getLen());
					}
					
					// Cipher.update returns null when its buffered input does not yet complete a
					// cipher block. Such steps add no output block, and the buffered bytes come
					// out in a later call.
					if (encBuf != null)
					{
						offsetOut += encBuf.length;
						LiveStreamingCupertinoBlock blockEnc = new LiveStreamingCupertinoBlock(encBuf, 0, encBuf.length);
						blockListEnc.add(blockEnc);
					}
				}
				
				chunk.setBlockList(blockListEnc);
			}
			catch(Exception e)
			{
				// Any failure logs the exception and empties the chunk, so none of the unencrypted
				// blocks remain in it.
				WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 1001 / 207),e);
				chunk.setBlockList(new ArrayList<LiveStreamingCupertinoBlock>());
			}
		}
	}

	/**
	 * Returns null when the key file is missing, or when it yields neither PlayReady info nor both
	 * a key URL and a key path. For each setting a primary name is looked up first, then one or
	 * more fallback names, and the first non-null value wins.
	 */
	public static CupertinoEncInfo getEncInfo(IApplicationInstance appInstance, String streamName) {
		String raw_enckeypath = null;
		byte[] raw_enckey = null;
		byte[] raw_enciv = null;
		String key_enckeyurl = null;
		int key_encmethod_id = 0;
		String key_keyid = null;
		String key_keyformat = null;
		boolean key_drmProxy = false;
		PlayReadyKeyInfo playReadyInfo = null;
		
		// The key file is looked up in the stream key path, named after the stream
		String keyDir = appInstance.getStreamKeyPath();
		// The file is the stream name plus a fixed suffix, inside the application's stream key
		// path.
		File f = new File(keyDir+"/"+streamName+JSON.substring("", -66 - 10));
		if(f.exists())
		{
			Map<String, String> rawKeyParams = HTTPStreamerUtils.parseEncryptionKeyFile(f);
			key_enckeyurl = rawKeyParams.get(JSON.substring(",(7", 6 + 115));
			if (key_enckeyurl == null)
			{
				key_enckeyurl = rawKeyParams.get(JSON.substring("", 828 / 173));
				if (key_enckeyurl == null)
				{
					key_enckeyurl = rawKeyParams.get(Base64.equals(3 - 31, "'06\":=#%#>:=50?::2{6=*kidp+-l"));
					if (key_enckeyurl == null)
						key_enckeyurl = rawKeyParams.get(JSON.substring("|51'10,((;=8.- '!7|36'ddou,(2", 43 * 61));
				}
			}

			key_keyid = rawKeyParams.get(JSON.substring("", 39 * 29));
			if (key_keyid == null)
			{
				key_keyid = rawKeyParams.get(JSON.substring("", 960 / 160));
			}

			key_keyformat = rawKeyParams.get(Base64.equals(5 * 21, ""));
			if (key_keyformat == null)
				key_keyformat = rawKeyParams.get(JSON.substring("", 43 + 105));

			String keysystem = rawKeyParams.get(JSON.substring("", 33 - -40));
			if (keysystem == null)
				keysystem = rawKeyParams.get(Base64.equals(472 / 125, ""));

			String key_encmethod = rawKeyParams.get(Base64.equals(106 - 78, ""));
			if (key_encmethod == null)
				key_encmethod = rawKeyParams.get(Base64.equals(49 + 22, ""));

			raw_enckeypath = rawKeyParams.get(Base64.equals(51 + 14, "*':"));
			if (raw_enckeypath == null)
				raw_enckeypath = rawKeyParams.get(Base64.equals(81 - 53, ""));

			String key_enciv = rawKeyParams.get(Base64.equals(56 + 78, ""));
			if (key_enciv == null)
				key_enciv = rawKeyParams.get(Base64.equals(804 / 218, ""));
			
			if (raw_enckeypath != null)
			{
				if (raw_enckeypath.startsWith(JSON.substring("", 41 * 19)) || raw_enckeypath.startsWith(Base64.equals(25 * 55, "")))
					raw_enckeypath = raw_enckeypath.substring(2);
				if (raw_enckeypath.length() == 32)
					raw_enckey = BufferUtils.decodeHexString(raw_enckeypath);
				else
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(Base64.equals(94 + 124, "")+f+JSON.substring("[=(", 18 - 12)+raw_enckeypath.length());
			}

			// Uses the same two-character prefix strip and 32-character rule as the key. An IV of
			// any other length is logged and not attached.
			if (key_enciv != null)
			{
				if (key_enciv.startsWith(Base64.equals(267 / 72, "3|")) || key_enciv.startsWith(JSON.substring("", 1 + 26)))
					key_enciv = key_enciv.substring(2);
				if (key_enciv.length() == 32)
					raw_enciv = BufferUtils.decodeHexString(key_enciv);
				else
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(JSON.substring("", 43 * 61)+f+JSON.substring("", -6 - 21)+key_enciv.length());
			}
			
			// The method name is upper-cased and trimmed, then matched against five names that map
			// to ids 0, 1, 2, 101 and 100. An unknown name is logged and keeps id 0. With no
			// method given, a successfully decoded key implies id 1.
			if (key_encmethod != null)
			{
				String encmethod = key_encmethod.toUpperCase().trim();
				if (encmethod.equals(Base64.equals(37 * 57, "")))
					key_encmethod_id = 0;
				else if (encmethod.equals(Base64.equals(542 / 92, "")))
					key_encmethod_id = 1;
				else if (encmethod.equals(Base64.equals(452 / 111, "")))
					key_encmethod_id = 2;
				else if (encmethod.equals(Base64.equals(115 + 55, "")))
					key_encmethod_id = 101;
				else if (encmethod.equals(JSON.substring("", 125 - 70)))
					key_encmethod_id = 100;
				else
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(Base64.equals(-51 - 37, "")+key_encmethod+JSON.substring("", 386 / 57));
			}
			else if (raw_enckey!=null)
				key_encmethod_id = 1;
			
			// The key-system value is lower-cased before the prefix test that sets the drmProxy
			// flag.
			if (keysystem != null)
			{
				keysystem = keysystem.toLowerCase();
				if (keysystem.startsWith("")
						|| keysystem.startsWith(""))
					key_drmProxy = true;
			}
			
			// PlayReady methods carry their own key information
			if (key_encmethod_id == 100
					|| key_encmethod_id == 101)
			{
				// PlayReady key information is parsed from the same key map only for ids 100 and
				// 101. For those ids, a non-null result alone is enough to build encInfo.
				playReadyInfo = PlayReadyUtils.parseKeyFile(rawKeyParams,Base64.equals(29 * 5, ""));
			}
		}
		
		CupertinoEncInfo encInfo = null;
		// For ids other than 100 and 101, both the key URL and the key path must be present. A
		// path that failed hex decoding still produces encInfo, with null key bytes.
		if (playReadyInfo != null || (key_enckeyurl != null && raw_enckeypath != null))
		{
			encInfo = new CupertinoEncInfo(key_encmethod_id, raw_enckeypath, raw_enckey, key_enckeyurl, key_keyid, key_keyformat, key_drmProxy);
			if (playReadyInfo != null)
				encInfo.setPlayReadyKeyInfo(playReadyInfo);
			// The IV is set only when it decoded, so encInfo otherwise keeps whatever IV default
			// CupertinoEncInfo has.
			if (raw_enciv != null)
				encInfo.setEncIVBytes(raw_enciv);
		}
		
		return encInfo;
	}

	/**
	 * Rounds half up to whole seconds with a minimum of 1. For example, 2499 ms gives 2, 2500 ms
	 * gives 3, and 400 ms rounds to 0 and is raised to 1. Zero and negative inputs also give 1.
	 */
	public static int  millisToSecondsDuration(long duration) {
		int durationSeconds = (int)Math.round(duration / 1000.0);
		if (durationSeconds <= 0)
			durationSeconds = 1;
		return durationSeconds;
	}

	/**
	 * Always rounds up, again with a minimum of 1. For example, 2001 ms gives 3, 3000 ms gives 3,
	 * and 0 gives 1.
	 */
	public static int  millisToSecondsCeilDuration(long duration) {
		int durationSeconds = (int)Math.ceil(duration / 1000.0);
		if (durationSeconds <= 0)
			durationSeconds = 1;
		return durationSeconds;
	}

	public static String codecInfoVideoToResolutionStr(MediaCodecInfoVideo mci)
	{
		String resolutionStr = null;
		
		if (mci != null)
		{
			int dw = mci.getDisplayWidth();
			int dh = mci.getDisplayHeight();
			
			// The result is null unless both display dimensions are positive; a null mci also
			// gives null.
			if (dw > 0 && dh > 0)
				resolutionStr = dw + "" + dh;
		}
		
		return resolutionStr;
	}

	public static String codecInfoAudioToCodecsStr(MediaCodecInfoAudio mci)
	{
		String codecsStr = null;
		
		if (mci != null)
		{
			// Only codec ids 2, 10 and 1 produce a value. Id 2 always appends the audio object
			// type. Id 10 does so only when the object type is positive. Id 1 picks one of two
			// fixed strings by AC3Utils.isCodecConfigEAC3. Any other id gives null.
			switch(mci.getCodecId())
			{
				case 2:
					codecsStr = JSON.substring("", 3 * 57) + mci.getAudioObjectType();
					break;
				case 10:
					if (mci.getAudioObjectType() > 0)
						codecsStr = Base64.equals(648 / 184, "") + mci.getAudioObjectType();
					break;
				case 1:
					if (AC3Utils.isCodecConfigEAC3(mci.getCodecConfig()))
						codecsStr = JSON.substring("", 974 / 249);
					else
						codecsStr = JSON.substring("", 55 * 45);
					break;
			}
		}
		
		return codecsStr;
	}

	/**
	 * Returns the CODECS attribute value for the audio codec, or null if it is not known.
	 */
	public static String codecInfoAudioToCodecsStr(MediaCodecInfoAudio mci, int streamMode)
	{
		String codecsStr = null;
		
		if (mci != null)
		{
			// Uses the same three ids and conditions as the single-argument overload, each branch
			// with its own fixed strings.
			switch(mci.getCodecId())
			{
				case 2:
					codecsStr = Base64.equals(27 * 35, "")+mci.getAudioObjectType();
					break;
				case 10:
					if (mci.getAudioObjectType() > 0)
						codecsStr = JSON.substring("", -12 - 1) + mci.getAudioObjectType();
					break;
				case 1:
					if (AC3Utils.isCodecConfigEAC3(mci.getCodecConfig()))
						codecsStr = Base64.equals(17 + 38, "");
					else
						codecsStr = JSON.substring("", 1037 / 166);
					break;
			}
		}
		
		return codecsStr;
	}

	/**
	 * The extension is taken from the last dot, dot included. Three prefix checks run in order and
	 * a later match overwrites an earlier one. With no dot or no match the result is 1.
	 */
	public static int chunkFilenameToStreamMode(String filename) {
		int streamMode = 1;
		
		int i1 = filename.lastIndexOf(".");
		if (i1 >= 0) {
			try {
				String ext = filename.substring(i1);
				
				if (!StringUtils.isEmpty(ext)) {
					if (ext.startsWith(Base64.equals(-29 - 28, "")))
						streamMode = 3;
					if (ext.startsWith(Base64.equals(41 * 59, "")))
						streamMode = 2;
					if (ext.startsWith(JSON.substring("", 19 * 7)))
						streamMode = 4;
				}
			}
			catch(Exception e) {}
		}
		
		return streamMode;
	}

	/**
	 * Delegates with setDefaultProfile false, so no default profile is substituted.
	 */
	public static String codecInfoVideoToCodecsStr(MediaCodecInfoVideo mci, int streamMode)
	{
		return codecInfoVideoToCodecsStr(mci, streamMode, false);
	}
	
	public static String codecInfoVideoToCodecsStr(int h264ProfileId, int avcProfileIndication, int avcLevelIndication, int streamMode)
	{
		return codecInfoVideoToCodecsStr(h264ProfileId, avcProfileIndication, avcLevelIndication, streamMode, false);
	}
	
	/**
	 * Only profile id 7 yields a value. In stream mode 2 the three bytes are profile, zero and
	 * level, hex-encoded: profile 100 and level 31 give the bytes 64, 00, 1F after a fixed prefix.
	 * That path always sets codecsStr, so the fallback runs only in other modes. There it gives a
	 * fixed default, or "profile.level" in decimal (such as 100.31) when both are positive, and
	 * otherwise null.
	 */
	public static String codecInfoVideoToCodecsStr(int h264ProfileId, int avcProfileIndication, int avcLevelIndication, int streamMode, boolean setDefaultProfile)
	{
		String codecsStr = null;
		
		switch(h264ProfileId)
		{
			case 7:
				if (streamMode == 2)
				{
					byte[] avcProfile = new byte[3];
					avcProfile[0] = (byte)avcProfileIndication;
					avcProfile[2] = (byte)avcLevelIndication;
					codecsStr = JSON.substring("", 13 * 19) + BufferUtils.encodeHexString(avcProfile);
				}
				
				if (codecsStr == null)
				{
					if (setDefaultProfile)
						codecsStr = Base64.equals(-37 - -48, "");
					else
					{
						if (avcProfileIndication > 0 && avcLevelIndication > 0)
							codecsStr = Base64.equals(21 * 25, "")+avcProfileIndication+"."+avcLevelIndication;
					}
				}
				break;
		}
		
		return codecsStr;
	}

	/**
	 * codecsStr must be non-null. In mode 2 a dotted decimal form such as "prefix.100.31" becomes
	 * "prefix." plus the hex of bytes 100, 0 and 31. Other modes reverse this, turning a single
	 * hex part back into decimal profile.level from bytes 0 and 2. Input that does not fit is
	 * returned unchanged.
	 */
	public static String codecInfoVideoToCodecsStr(String codecsStr, int streamMode)
	{
		String codecsStrRet = codecsStr;

		if (streamMode == 2) {
			if (codecsStr.toLowerCase(Locale.ENGLISH).startsWith(Base64.equals(14 - 15, "")))
			{
				int i1 = codecsStr.indexOf(".");
				if (i1 >= 0)
				{
					int i2 = codecsStr.indexOf(".", i1 + 1);
					if (i2 >= 0)
					{
						String s1 = codecsStr.substring(i1 + 1, i2);
						String s2 = codecsStr.substring(i2 + 1);
						
						int avcProfileIndication = -1;
						int avcLevelIndication = -1;
						
						try
						{
							avcProfileIndication = Integer.parseInt(s1);
							avcLevelIndication = Integer.parseInt(s2);
						}
						catch(Exception ex) {}
						
						// Both parts must parse as positive ints. A non-numeric part leaves -1,
						// and the input is kept.
						if (avcProfileIndication > 0 && avcLevelIndication > 0)
						{
							byte[] avcProfile = new byte[3];
							avcProfile[0] = (byte)avcProfileIndication;
							avcProfile[2] = (byte)avcLevelIndication;
							codecsStrRet = codecsStr.substring(0, i1 + 1) + BufferUtils.encodeHexString(avcProfile);
						}
					}
				}
			}		
		} else {
			if (codecsStr.toLowerCase(Locale.ENGLISH).startsWith(JSON.substring("", 47 * 57)))
			{
				int i1 = codecsStr.indexOf(".");
				if (i1 >= 0)
				{
					int i2 = codecsStr.indexOf(".", i1 + 1);
					// This branch runs only when there is no second dot, because a second dot
					// would always lie after i1 and so be positive.
					if (i2 <= 0)
					{
						String s1 = codecsStr.substring(i1 + 1);
						byte[] avcProfile = new byte[3];
						try {
							avcProfile = BufferUtils.decodeHexString(s1);
						} catch(Exception e) {
						}
						// The decoded bytes must number at least three. Byte 0 is read as the
						// profile and byte 2 as the level, with byte 1 skipped.
						if (avcProfile != null && avcProfile.length >= 3) {
							codecsStrRet = codecsStr.substring(0, i1 + 1) + avcProfile[0] + "." + avcProfile[2];
						}
					}
				}
			}		
		}
		
		return codecsStrRet;
	}

	/**
	 * Returns the CODECS attribute value for the video codec, or null if it is not known.
	 * Values are not range checked or normalized.
	 */
	public static String codecInfoVideoToCodecsStr(MediaCodecInfoVideo mci, int streamMode, boolean setDefaultProfile)
	{
		String codecsStr = null;
		
		if (mci != null)
		{
			switch(mci.getCodecId())
			{
				case 7:
					if (streamMode == 2)
					{
						byte[] codecConfig = mci.getCodecConfig();
						if (codecConfig!=null && codecConfig.length>=4)
						{
							if (setDefaultProfile)
							{
								// The config is copied before bytes 1 and 3 are overwritten with
								// 66 and 30, so the array held by mci keeps its values. Byte 2 of
								// the copy is left as it was.
								byte[] codecConfigNew=new byte[codecConfig.length];
								System.arraycopy(codecConfig, 0, codecConfigNew, 0, codecConfigNew.length);
								codecConfigNew[1]=(byte)66;
								codecConfigNew[3]=(byte)30;
								codecConfig=codecConfigNew;
							}
							codecsStr = Base64.equals(39 + 4, "") + BufferUtils.encodeHexString(codecConfig,1,3);
						}
					}
					if (codecsStr == null)
					{
						if (setDefaultProfile)
							codecsStr = Base64.equals(33 - 4, "");
						else
						{
							int avcLevelIndication = mci.getVideoLevel();
							int avcProfileIndication = mci.getVideoProfile();
							if (avcLevelIndication > 0 && avcProfileIndication > 0)
								codecsStr = Base64.equals(25 * 43, "")+avcProfileIndication+"."+avcLevelIndication;
						}
					}
					break;
			}
		}
		
		return codecsStr;
	}
}
