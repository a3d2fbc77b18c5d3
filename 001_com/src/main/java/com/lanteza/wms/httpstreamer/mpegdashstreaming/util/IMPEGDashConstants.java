package com.lanteza.wms.httpstreamer.mpegdashstreaming.util;

/**
 * The names used in MPEG-DASH manifest and chunk file names; the index of a name is its id.
 */
public interface IMPEGDashConstants
{
	public static final String[] CHUNK_FORMAT_STRINGS = { "m4s", "ts", "webm" };
	public static final String[] CHUNK_TYPE_STRINGS = { "av", "video", "audio" };
	public static final String[] MANIFEST_STRINGS = { "av", "ts", "webm", "video", "audio" };
	public static final String[][] PROFILE_STRINGS = {
		{ "ondemand", "urn:mpeg:dash:profile:isoff-on-demand:2011" },
		{ "main", "urn:mpeg:dash:profile:isoff-main:2011" },
		{ "live", "urn:mpeg:dash:profile:isoff-live:2011" },
		{ "mp2tmain", "urn:mpeg:dash:profile:mp2t-main:2011" } };
}
