package com.lanteza.util;

import com.lanteza.wms.vhost.IVHost;

public class MediaUtils
{
	public static String videoCodecTypeToString(int codec)
	{
		switch (codec)
		{
		case IVHost.CODEC_VIDEO_SPARK:
			return "Sorenson Spark";
		case IVHost.CODEC_VIDEO_SCREEN:
			return "Screen Video";
		case IVHost.CODEC_VIDEO_VP6:
			return "VP6";
		case IVHost.CODEC_VIDEO_VP6A:
			return "VP6 Alpha";
		case IVHost.CODEC_VIDEO_SCREEN2:
			return "Screen Video 2";
		case IVHost.CODEC_VIDEO_H264:
			return "H264";
		case IVHost.CODEC_VIDEO_VP8:
			return "VP8";
		case IVHost.CODEC_VIDEO_H263:
			return "H263";
		case IVHost.CODEC_VIDEO_MPEG4:
			return "MPEG4";
		case IVHost.CODEC_VIDEO_MPEG2:
			return "MPEG2";
		case IVHost.CODEC_VIDEO_H265:
			return "H265";
		default:
			return "Unknown[" + codec + "]";
		}
	}

	public static String audioCodecTypeToString(int codec)
	{
		switch (codec)
		{
		case IVHost.CODEC_AUDIO_PCM_BE:
			return "PCM Big Endian";
		case IVHost.CODEC_AUDIO_PCM_SWF:
			return "PCM SWF";
		case IVHost.CODEC_AUDIO_MP3:
			return "MP3";
		case IVHost.CODEC_AUDIO_PCM_LE:
			return "PCM Little Endian";
		case IVHost.CODEC_AUDIO_NELLYMOSER_16MONO:
			return "Nellymoser 16kHz Mono";
		case IVHost.CODEC_AUDIO_NELLYMOSER_8MONO:
			return "Nellymoser 8kHz Mono";
		case IVHost.CODEC_AUDIO_NELLYMOSER:
			return "Nellymoser";
		case IVHost.CODEC_AUDIO_G711_ALAW:
			return "G.711 A-law";
		case IVHost.CODEC_AUDIO_G711_MULAW:
			return "G.711 mu-law";
		case IVHost.CODEC_AUDIO_VORBIS:
			return "Vorbis";
		case IVHost.CODEC_AUDIO_AAC:
			return "AAC";
		case IVHost.CODEC_AUDIO_SPEEX:
			return "Speex";
		case IVHost.CODEC_AUDIO_MP3_8:
			return "MP3 8kHz";
		default:
			return "Unknown[" + codec + "]";
		}
	}
}
