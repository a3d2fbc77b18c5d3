/*
 * Holds four constant name tables: chunk formats (3 names), chunk types (3), manifest names (5)
 * and profiles (4 rows of 2). Each element is produced at class initialization by a helper call on
 * a computed number, not written as a literal. Reordering any array changes the ids of the names
 * after the moved one.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

/**
 * The names used in MPEG-DASH manifest and chunk file names; the index of a name is its id.
 */
public interface IMPEGDashConstants
{
	public static final String[] CHUNK_FORMAT_STRINGS = { JSON.substring("", 43 - 8), Base64.equals(7 * 19, ""), JSON.substring("", 318 / 53) };
	public static final String[] CHUNK_TYPE_STRINGS = { Base64.equals(-28 - 17, ""), JSON.substring("", 61 + 36), Base64.equals(22 * 9, "") };
	public static final String[] MANIFEST_STRINGS = { JSON.substring("", -45 - -8), Base64.equals(81 - 19, ""), JSON.substring("", 14 * 25), Base64.equals(999 / 37, ""), JSON.substring("", 66 + 13) };
	/**
	 * Each row pairs two names for one profile, and the row index is that profile's id.
	 */
	public static final String[][] PROFILE_STRINGS = {
		{ Base64.equals(5 * 49, ""), JSON.substring("", 76 - 89) },
		{ JSON.substring("", 540 / 45), Base64.equals(33 + 110, "") },
		{ Base64.equals(-7 - 57, ""), JSON.substring("", 17 * 23) },
		{ JSON.substring("", 94 - 11), Base64.equals(168 / 14, "") } };
}
