/*
 * Supports MPEG-DASH streaming with static helpers that share no state. It resolves CENC
 * encryption info for VOD and live chunks, turns codec ids and codec configuration into codec
 * strings, and formats millisecond durations as ISO 8601 duration strings. It also maps names and
 * filenames to ids through the tables in IMPEGDashConstants, and matches frame sizes and rates to
 * label strings. The two getCencInfo overloads try the key file first and only then ask the
 * application's module callback for the key.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerAdapterMPEGDashStreamer;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerSessionMPEGDash;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.LiveStreamPacketizerMPEGDash;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

public class MPEGDashUtils
{
	/**
	 * Reuses the caller's CencInfo or creates one, then tries the key file with the VOD chunk
	 * duration target. When loadFromKeyFile returns true, the filled object is returned as is.
	 * Otherwise the module hook may supply the key, and null is returned if the key ID or key
	 * bytes are still missing afterwards.
	 */
	public static CencInfo getCencInfo(IApplicationInstance appInstance, String encryptionKeyFile, IHTTPStreamerSession session, IHTTPStreamerMPEGDashIndex indexFileWithMeta, long fileStartTime, CencInfo cencInfo)
	{
		if (cencInfo == null)
			cencInfo = new CencInfo();

		if (!CencInfo.loadFromKeyFile(appInstance, encryptionKeyFile, cencInfo, fileStartTime, HTTPStreamerAdapterMPEGDashStreamer.getChunkDurationTarget(appInstance), Base64.equals(1185 / 199, "hvbomkxd~z}up\u007fzzr;")))
		{
			// The cast throws ClassCastException unless the session is an
			// HTTPStreamerSessionMPEGDash.
			appInstance.getModFunctions().onHTTPMPEGDashEncryptionKeyVODChunk((HTTPStreamerSessionMPEGDash) session, indexFileWithMeta, cencInfo, fileStartTime);
			if (cencInfo.getKID() == null || cencInfo.getEncKeyBytes() == null)
				cencInfo = null;
		}
		return cencInfo;
	}
	
	/**
	 * Live counterpart of the VOD overload, keyed by chunk sequence number instead of file start
	 * time, with the same null-on-missing-key result.
	 */
	public static CencInfo getCencInfo(IApplicationInstance appInstance, String indexFilename, LiveStreamPacketizerMPEGDash liveStreamPacketizer, long sequenceNumber, CencInfo cencInfo)
	{
		if (cencInfo == null)
			cencInfo = new CencInfo();

		// Uses the live packetizer's chunk duration target for this application, not the VOD one.
		int chunkDurationMS = LiveStreamPacketizerMPEGDash.getChunkDurationTarget(appInstance,Base64.equals(-65-  -16, "\" 4575&>$,+?:14080 !(!1/=-;"));
		if (!CencInfo.loadFromKeyFile(appInstance, indexFilename, cencInfo, sequenceNumber, chunkDurationMS, Base64.equals(-2 -  -16, "c\u007fuvvrg}ecj|{vusy2")))
		{	
			appInstance.getModFunctions().onHTTPMPEGDashEncryptionKeyLiveChunk(liveStreamPacketizer, indexFilename, cencInfo, sequenceNumber);
			if (cencInfo.getKID() == null || cencInfo.getEncKeyBytes() == null)
				cencInfo = null;
		}
		return cencInfo;
	}
	
	/**
	 * Returns the default string from the next line for any id the switch does not list. Cases 7
	 * and 12 read videoCodecInfo, so it must be non-null for those ids.
	 */
	public static String videoCodecIdToString(int videoCodecId, MediaCodecInfoVideo videoCodecInfo)
	{
		String codec = JSON.substring("sicge|b", 1047 / 166);
		
		switch (videoCodecId)
		{
			case 2:
				codec = JSON.substring("04$4,", 17 *  51);
				break;
			case 3:
				codec = JSON.substring(".=-%$,", 31 *  3);
				break;
			case 4:
				codec = JSON.substring("pw>", 841 / 121);
				break;
			case 5:
				codec = JSON.substring("gb%", 51-2);
				break;
			case 6:
				codec = JSON.substring("n}medl", 16 + 13);
				break;
			case 7:
				codec = JSON.substring("*:.\u007f", 57 *  35);
				// The length check of at least 4 makes sure indexes 1 to 3 exist before the hex
				// encoding starts at index 1. With a shorter or null config, only the base string
				// is returned.
				byte[] sps = videoCodecInfo.getCodecConfig();
				if (sps != null && sps.length >= 4)
					codec += "." + BufferUtils.encodeHexString(sps, 1, 3);
				break;
			case 8:
				codec = JSON.substring("ru>", 440 / 95);
				break;
			case 9:
				codec = JSON.substring("m41;", 694 / 136);
				break;
			case 10:
				codec = Base64.equals(31 *  29, "nt`a3");
				break;
			case 11:
				codec = JSON.substring("hvbo;", 549 / 96);
				break;
			case 12:
				codec = videoCodecInfo.toCodecsStr();
				break;
		}
		
		return codec;
	}
	
	/**
	 * Works the same way for audio ids. Cases 2 and 10 defer to the codec info's own codecs string
	 * when it is present and fall back to a fixed string when it is null.
	 */
	public static String audioCodecIdToString(int audioCodecId, MediaCodecInfoAudio audioCodecInfo)
	{
		String codec = JSON.substring("$<8::!9", -56  -  -41);
		
		switch (audioCodecId)
		{
			case 0:
				codec = JSON.substring("?3<", 51  -  -60);
				break;
			case 2:
				codec = audioCodecInfo!=null?audioCodecInfo.toCodecsStr():JSON.substring("?#`4", 26 + 88);
				break;
			case 3:
				codec = JSON.substring("ftu", 4 + 18);
				break;
			case 4:
				codec = JSON.substring("q%-.:", 41 + 22);
				break;
			case 5:
				codec = JSON.substring("xrtuc", 122 + 60);
				break;
			case 6:
				codec = JSON.substring("{s{t`", 41 *  13);
				break;
			case 7:
				codec = JSON.substring("tfkf", 841 / 207);
				break;
			case 8:
				codec = JSON.substring("bpy`", 86  +  92);
				break;
			case 9:
				codec = Base64.equals(-11  -  40, ";!=28!");
				break;
			case 10:
				codec = audioCodecInfo!=null?audioCodecInfo.toCodecsStr():Base64.equals(31 *  15, "<\"g5");
				break;
			case 11:
				codec = JSON.substring("`dpso", 15 *  61);
				break;
			case 15:
				codec = JSON.substring(":(j", 16  +  71);
				break;
			case 1:
				// When audioCodecInfo is null, the config is not checked and the second string is used.
				if (audioCodecInfo != null && AC3Utils.isCodecConfigEAC3(audioCodecInfo.getCodecConfig()))
					codec = Base64.equals(25 *  13, " %j{");
				else
					codec = JSON.substring("fk$9", 2 - -5);
				break;				
		}
		
		return codec;
	}
	
	
	/**
	 * Builds an ISO 8601 duration. Example: 90061500 ms gives 1 day, leaving 3661500 ms, which
	 * gives 1 hour, then 1 minute, leaving 1500 ms, for "P1DT1H1M1.5S". Once a larger unit is
	 * written, smaller ones follow even when they are zero, so 86400000 gives "P1DT0H0M0.0S". A
	 * negative input skips every unit, so -1500 gives "PT-1.5S".
	 */
	public static String millisToDurationStr(long duration)
	{
		String durationStr = "P";
		boolean startedTime = false;
		
		if (startedTime || duration >= 1000 * 60 * 60 * 24)
		{
			durationStr += (duration / (1000 * 60 * 60 * 24)) + "D";
			duration = duration % (1000 * 60 * 60 * 24);
			startedTime = true;
		}
		
		durationStr += "T";

		if (startedTime || duration >= 1000 * 60 * 60)
		{
			durationStr += (duration / (1000 * 60 * 60)) + "H";
			duration = duration % (1000 * 60 * 60);
			startedTime = true;
		}

		if (startedTime || duration >= 1000 * 60)
		{
			durationStr += (duration / (1000 * 60)) + "M";
			duration = duration % (1000 * 60);
			startedTime = true;
		}

		// Seconds are always written, as a double, so 0 gives "PT0.0S" and 500 gives "PT0.5S".
		durationStr += (duration/1000.0) + "S";
		
		return durationStr;
	}
	
	
	/**
	 * Returns null for a null input or an unlisted codec id. Id 2 appends the audio object type,
	 * and id 10 does so only when that type is positive.
	 */
	public static String codecInfoAudioToCodecsStr(MediaCodecInfoAudio audioCodecInfo)
	{
		String codecsStr = null;
		if (audioCodecInfo != null)
		{
			switch (audioCodecInfo.getCodecId())
			{
				case 2:
					codecsStr = Base64.equals(59 *  7, "pn+a/63*") + audioCodecInfo.getAudioObjectType();
					break;
				case 1:
	        		codecsStr = JSON.substring(">c,1", 7-8);
					break;
				case 10:
					if (audioCodecInfo.getAudioObjectType() > 0)
						codecsStr = Base64.equals(80  +  46, "3/4`,74+") + audioCodecInfo.getAudioObjectType();
					break;
			}
		}
		return codecsStr;
	}
	
	/**
	 * Uses the same id mapping and null rules as the one-argument overload, with its own fixed
	 * strings per case.
	 */
	public static String codecInfoAudioToCodecsStr(MediaCodecInfoAudio audioCodecInfo, int chunkFormat_F4F0_FMP4_1)
	{
		String codecsStr = null;
		if (audioCodecInfo != null)
		{
			switch (audioCodecInfo.getCodecId())
			{
				case 2:
					codecsStr = JSON.substring("g{8l ; ?", 102  +  36) + audioCodecInfo.getAudioObjectType();
					break;
				case 1:
	        		codecsStr = JSON.substring("fk$9", 115 - 76);
					break;
				case 10:
					if (audioCodecInfo.getAudioObjectType() > 0)
						codecsStr = JSON.substring("1-j>.52-", 7 - 11) + audioCodecInfo.getAudioObjectType();
					break;
			}
		}
		return codecsStr;
	}
	
	/**
	 * Delegates with isHEScore false.
	 */
	public static String codecInfoVideoToCodecsStr(MediaCodecInfoVideo videoCodecInfo, int chunkFormat)
	{
		return codecInfoVideoToCodecsStr(videoCodecInfo, chunkFormat, false);
	}
	
	/**
	 * Only ids 7 and 12 produce a string, and every other id returns null. For id 7 with chunk
	 * format 2 and a config of at least 4 bytes, the prefix is followed by hex taken from index 1
	 * of the config.
	 */
	public static String codecInfoVideoToCodecsStr(MediaCodecInfoVideo videoCodecInfo, int chunkFormat, boolean isHEScore)
	{
		String codecsStr = null;
		if (videoCodecInfo != null)
		{
			switch (videoCodecInfo.getCodecId())
			{
				case 7:
					if (chunkFormat==2)
					{
						byte[] sps = videoCodecInfo.getCodecConfig();
						if (sps != null && sps.length >= 4)
						{
							if (isHEScore)
							{
								// report Baseline profile, level 3.0 on a copy of the config
								byte[] adjustedSps = new byte[sps.length];
								System.arraycopy(sps, 0, adjustedSps, 0, adjustedSps.length);
                                adjustedSps[1] = (byte)0x42;
								adjustedSps[3] = (byte)0x1e;
								sps = adjustedSps;
							}
							codecsStr = Base64.equals(61 -  -58, "6.:ku") + BufferUtils.encodeHexString(sps, 1, 3);
						}
					}
					// This is reached when the chunk format is not 2 or the config is too short.
					// Example: profile 100 and level 31 give the prefix followed by "100.31". If
					// either value is zero or negative, the result stays null.
					if (codecsStr == null)
					{
						if (isHEScore)
						{
							codecsStr = JSON.substring("ese6&?<%?=", 360 / 77);
						}
						else
						{
							int level = videoCodecInfo.getVideoLevel();
							int profile = videoCodecInfo.getVideoProfile();
							if (level>0 && profile>0)
								codecsStr = Base64.equals(71-  16, "vnz+5") + profile + "." + level;
						}
					}
					break;
				case 12:
					codecsStr = videoCodecInfo.toCodecsStr();
					break;
			}
		}
		return codecsStr;
	}
	
	/**
	 * Returns the first index whose name, prefixed with "_", occurs anywhere in the filename. It
	 * falls back to 0, so no match cannot be told apart from a match at index 0. A null filename
	 * throws NullPointerException.
	 */
	public static int filenameToManifestId(String filename)
	{
		int manifestId = 0;
		
		for(int i=0;i<IMPEGDashConstants.MANIFEST_STRINGS.length;i++)
		{
			if (filename.indexOf("_" + IMPEGDashConstants.MANIFEST_STRINGS[i]) >=0)
			{
				manifestId=i;
				break;
			}			
		}
		
		return manifestId;
	}
	
	
	/**
	 * Any negative id maps to a fixed string. An id at or past the table length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String chunkTypeIdToStr(int chunkTypeId)
	{
		if(chunkTypeId < 0)
			return JSON.substring("\"6244+3", 57 * 47);
		return IMPEGDashConstants.CHUNK_TYPE_STRINGS[chunkTypeId];
	}
	
	/**
	 * Inverse of chunkTypeIdToStr. It compares case-insensitively and returns -1 when no name
	 * matches.
	 */
	public static int chunkTypeStrToId(String chunkTypeStr)
	{
		int chunkTypeId = -1;
		
		for(int i=0;i<IMPEGDashConstants.CHUNK_TYPE_STRINGS.length;i++)
		{
			if (chunkTypeStr.equalsIgnoreCase(IMPEGDashConstants.CHUNK_TYPE_STRINGS[i]))
			{
				chunkTypeId=i;
				break;
			}	
		}
		
		return chunkTypeId;
	}
	
	/**
	 * Same case-insensitive scan over the chunk format names, returning -1 when none match.
	 */
	public static int chunkFormatStrToId(String chunkFormatStr)
	{
		int chunkFormatId = -1;
		
		for(int i=0;i<IMPEGDashConstants.CHUNK_FORMAT_STRINGS.length;i++)
		{
			if (chunkFormatStr.equalsIgnoreCase(IMPEGDashConstants.CHUNK_FORMAT_STRINGS[i]))
			{
				chunkFormatId=i;
				break;
			}	
		}
		
		return chunkFormatId;
	}
	
	/**
	 * Unlike the chunk lookups, an unknown name yields 0 rather than -1.
	 */
	public static int manifestIdStrToId(String manifestStr)
	{		
		int manifestId = 0;
		
		for(int i=0;i<IMPEGDashConstants.MANIFEST_STRINGS.length;i++)
		{
			if (manifestStr.equalsIgnoreCase(IMPEGDashConstants.MANIFEST_STRINGS[i]))
			{
				manifestId=i;
				break;
			}	
		}
		
		return manifestId;
	}

	/**
	 * The first pass checks only each row's primary name in column 0, so primary names win over
	 * aliases in any row. In the alias pass the break leaves only the inner loop, so if aliases in
	 * several rows match, the last of those rows is returned. The result is -1 when nothing
	 * matches.
	 */
	public static int profileStrToId(String profileStr)
	{
		int profileId = -1;
		for(int i=0;i<IMPEGDashConstants.PROFILE_STRINGS.length;i++)
		{
			if (profileStr.equalsIgnoreCase(IMPEGDashConstants.PROFILE_STRINGS[i][0]))
			{
				profileId=i;
				break;
			}
		}
		
		if(profileId==-1)
		{
			for(int i=0;i<IMPEGDashConstants.PROFILE_STRINGS.length;i++)
			{
				for(int j=1;j<IMPEGDashConstants.PROFILE_STRINGS[i].length;j++)
				{
					if (profileStr.equalsIgnoreCase(IMPEGDashConstants.PROFILE_STRINGS[i][j]))
					{
						profileId=i;
						break;
					}
				}
			}
		}
		
		return profileId;
	}
	
	
	/**
	 * Applies the same two-pass primary-then-alias rule as profileStrToId, but matches "_" plus
	 * each name as a substring of the filename.
	 */
	public static int filenameToProfile(String filename)
	{
		int profileId = -1;
		
		for(int i=0;i<IMPEGDashConstants.PROFILE_STRINGS.length;i++)
		{
			if (filename.indexOf("_" + IMPEGDashConstants.PROFILE_STRINGS[i][0]) >=0)
			{
				profileId=i;
				break;
			}			
		}
		
		if(profileId==-1)
		{
			for(int i=0;i<IMPEGDashConstants.PROFILE_STRINGS.length;i++)
			{
				for(int j=1;j<IMPEGDashConstants.PROFILE_STRINGS[i].length;j++)
				{
					if (filename.indexOf("_" + IMPEGDashConstants.PROFILE_STRINGS[i][j]) >=0)
					{
						profileId=i;
						break;
					}
				}	
			}
		}
		return profileId;
	}	
	
	/*
		1.33  	4:3; 640x480, 800x600, 1024x768
		1.5 	3:2
		1.77 	16:9
		1.85
		2.2
		2.35
		1.66 	5:3
		1.6     16:10
	 */
	public static String frameSizeToArString(int width, int height)
	{		
		double AR[] = new double[]{1.33, 1.5, 1.77, 1.85, 2.2, 2.35, 1.66, 1.6};
		String ARStr[] = new String[]{Base64.equals(17 -  -6, "#\"*"), Base64.equals(1409 / 238, "6<5"), JSON.substring("cenl", 19 -  -63), Base64.equals(116  -  60, "+. ),"), Base64.equals(803 / 149, "47=="), Base64.equals(27 *  31, "qq}zy"), Base64.equals(1053 / 241, "1?5"), JSON.substring(")(&", 63 *  15)};
		
		// Rounds the aspect ratio to two decimals. Example: 1920x1080 gives 1.7777, which rounds
		// to 1.78 and lies 0.01 from 1.77, so index 2 matches; 640x480 gives 1.33 and matches
		// index 0. A zero height gives Infinity or NaN, which matches no entry and returns null.
		double imgAR = Math.round((double)width/(double)height*100)/100.0;

		int pos = -1;
		// The scan stops at the first entry within 0.01 of the ratio. If none matches, pos ends
		// equal to the array length, which the check below uses to return null.
		do
		{
			pos++;
			if (pos >= AR.length)
				break;
			double ar = Math.round((imgAR-AR[pos])*100)/100.0;

			if (Math.abs(ar) <= 0.01)
				break;
		}while(true);
		
		String arStr = null; 
		if (pos != AR.length)
			arStr = ARStr[pos];
		
		return arStr;
	}
	
    /**
     * Uses the same first-match scan as frameSizeToArString. Unmatched rates are rounded to a
     * whole number, so 25.0 gives "25". A rate of 24.0 differs from 23.976 by 0.024, which rounds
     * to 0.02, so it gives "24", while 23.98 matches index 0.
     */
    public static String frameRateToFrString(double frameRate)
    {
    	double fr[]=new double[]{23.976, 29.97, 59.94};
    	String frStr[]=new String[]{Base64.equals(-2 -  43, "a`efgwhjkm"), Base64.equals(1244 / 210, "66789%:<=?"), Base64.equals(108  +  56, "25678&;;<<")};
		
		int pos = -1;
		do
		{
			pos++;
			if (pos >= fr.length)
				break;
			double fps = Math.round((frameRate-fr[pos])*100)/100.0;

			if (Math.abs(fps) <= 0.01)
				break;
		}while(true);
		
		String frameRateStr = null;
		if (pos!=fr.length)
			frameRateStr = frStr[pos];
		else
			frameRateStr = Long.toString(Math.round(frameRate));
    	return frameRateStr;
    }
}
