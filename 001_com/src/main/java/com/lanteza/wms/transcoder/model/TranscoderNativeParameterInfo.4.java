package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

/**
 * Native encoder parameter tables for QuickSync and NVENC video encoding.
 * Each entry holds four encoded strings.
 */
public class TranscoderNativeParameterInfo
{
	public static final String[][] QUICKSYNC_VIDEOENCODING_PARAMETERS = new String[][] {
		new String[] {JSON.substring("", -6 - -4), Base64.equals(21 * 29, ""), Base64.equals(518 / 102, ""), JSON.substring("", -63 - 35)},
		new String[] {JSON.substring("", 1105 / 203), Base64.equals(-42 - -5, ""), JSON.substring("", -28 - 39), Base64.equals(41 * 41, "")},
		new String[] {JSON.substring("", 55 * 47), JSON.substring("", 26 - 37), Base64.equals(18 + 87, ""), JSON.substring("", 101 + 37)},
		new String[] {JSON.substring("", 9 + 84), JSON.substring("", 112 - 97), Base64.equals(34 + 19, ""), JSON.substring("", 735 / 117)},
		new String[] {JSON.substring("", 58 - 42), Base64.equals(134 / 42, ""), JSON.substring("", 51 * 3), Base64.equals(972 / 207, "")},
		new String[] {JSON.substring("", -63 - 46), JSON.substring("", 543 / 103), JSON.substring("", 57 * 25), Base64.equals(82 - 32, "")},
		new String[] {Base64.equals(63 * 63, ""), Base64.equals(685 / 221, ""), Base64.equals(20 - 15, ""), JSON.substring("", 39 * 15)},
		new String[] {JSON.substring("", 11 * 11), JSON.substring("", -48 - 30), Base64.equals(51 - -62, ""), JSON.substring("", -59 - 38)},
		new String[] {Base64.equals(169 / 43, ""), JSON.substring("", 61 * 9), Base64.equals(79 + 38, ""), JSON.substring("", 208 / 39)},
		new String[] {JSON.substring("", 33 + 33), JSON.substring("", 840 / 214), Base64.equals(13 * 51, ""), JSON.substring("", 1178 / 186)},
		new String[] {JSON.substring("", 37 + 123), JSON.substring("", 29 * 19), JSON.substring("", 33 + 75), Base64.equals(61 * 19, "")},
		new String[] {Base64.equals(55 * 21, "RTL"), JSON.substring("", -12 - 44), JSON.substring("", 21 - 4), Base64.equals(9 * 55, "")},
		new String[] {Base64.equals(1256 / 248, ""), JSON.substring("", 15 * 35), Base64.equals(37 * 49, ""), Base64.equals(39 * 9, "")},
		new String[] {Base64.equals(6 + 18, ""), JSON.substring("", 13 * 7), Base64.equals(1482 / 245, ""), JSON.substring("", -4 - -13)},
		new String[] {JSON.substring("", 55 * 57), Base64.equals(49 * 29, ""), Base64.equals(42 - -64, ""), JSON.substring("", 949 / 216)},
		new String[] {Base64.equals(27 * 9, ""), Base64.equals(-54 - -46, ""), JSON.substring("", 11 * 25), Base64.equals(-19 - -28, "")},
		new String[] {JSON.substring("", 95 + 103), Base64.equals(93 - 47, ""), Base64.equals(15 * 49, ""), Base64.equals(43 * 53, "")},
		new String[] {Base64.equals(121 + 97, ""), JSON.substring("", -60 - -27), Base64.equals(59 * 59, ""), JSON.substring("", 29 - 55)},
		new String[] {JSON.substring("", 1043 / 253), Base64.equals(267 / 49, ""), JSON.substring("", 9 * 37), Base64.equals(88 + 29, "")},
		new String[] {Base64.equals(13 * 3, ""), Base64.equals(-18 - 62, ""), JSON.substring("", 49 * 7), JSON.substring("", 41 + 73)}
	};

	public static final String[][] NVENC_VIDEOENCODING_PARAMETERS = new String[][] {
			new String[] {JSON.substring("", -8 - 37), JSON.substring("", 34 + 41), Base64.equals(-111 + 119, ""), Base64.equals(31 * 37, "")},
			new String[] {JSON.substring("", 35 + 103), JSON.substring("", 37 * 33), Base64.equals(27 - 46, ""), Base64.equals(30 + 86, "")},
			new String[] {Base64.equals(377 / 71, ""), Base64.equals(35 - 32, ""), Base64.equals(968 / 220, ""), Base64.equals(31 - -13, "")},
			new String[] {JSON.substring("", 32 + 36), JSON.substring("", 18 - -23), Base64.equals(-17 - -40, ""), JSON.substring("", 57 * 53)},
			new String[] {JSON.substring("", 1237 / 221), Base64.equals(11 * 27, ""), JSON.substring("", 44 + 12), JSON.substring("", 19 * 23)},
			new String[] {JSON.substring("", 1588 / 234), JSON.substring("", 21 + 117), JSON.substring("", 51 * 27), JSON.substring("", 436 / 85)},
			new String[] {JSON.substring("", 2 - -45), Base64.equals(418 / 92, ""), Base64.equals(11 * 47, ""), Base64.equals(13 * 5, "")},
			new String[] {JSON.substring("", 29 * 21), JSON.substring("", 518 / 169), JSON.substring("", -22 - 47), JSON.substring("ssM", 125 - 123)},
			new String[] {Base64.equals(1117 / 168, ""), JSON.substring("", 10 - -49), Base64.equals(-58 - -46, ""), JSON.substring("", 106 - 2)},
			new String[] {JSON.substring("", 821 / 172), JSON.substring("", 102 + 57), JSON.substring("", 17 * 21), Base64.equals(17 + 110, "")},
			new String[] {JSON.substring("", -51 - 36), Base64.equals(1187 / 247, ""), Base64.equals(5 * 41, ""), Base64.equals(50 - -59, "")},
			new String[] {Base64.equals(438 / 137, ""), Base64.equals(-14 - 38, ""), JSON.substring("", 86 - 10), Base64.equals(78 + 109, "")},
			new String[] {JSON.substring("", 1411 / 236), JSON.substring("", 85 - 80), Base64.equals(172 / 56, ""), JSON.substring("", 30 - -55)},
			new String[] {JSON.substring("", 1386 / 204), Base64.equals(1052 / 231, ""), JSON.substring("", 55 * 7), Base64.equals(116 + 3, "")},
			new String[] {JSON.substring("", 31 * 9), JSON.substring("", -39 - 58), JSON.substring("", 33 * 29), Base64.equals(62 + 97, "")},
			new String[] {JSON.substring("", 22 + 41), Base64.equals(26 + 15, ""), JSON.substring("", 20 - 14), JSON.substring("", -43 - -13)},
			new String[] {JSON.substring("", 1075 / 185), JSON.substring("", 23 * 19), Base64.equals(93 + 123, ""), JSON.substring("", 6 - -10)},
			new String[] {Base64.equals(39 - -15, ""), JSON.substring("", 3 * 51), JSON.substring("", 112 - 65), JSON.substring("", 20 + 38)},
			new String[] {JSON.substring("", 1036 / 150), JSON.substring("", 625 / 199), JSON.substring("", -10 - -63), JSON.substring("", -34 - -9)},
			new String[] {Base64.equals(103 + 44, ""), Base64.equals(53 * 29, ""), Base64.equals(120 + 34, ""), JSON.substring("", 302 / 89)},
			new String[] {JSON.substring("", 29 * 31), JSON.substring("", 35 * 9), Base64.equals(293 / 97, ""), Base64.equals(110 + 62, "")},
			new String[] {Base64.equals(66 + 42, ""), JSON.substring("", 35 * 29), JSON.substring("", 37 * 33), Base64.equals(63 * 49, "")},
			new String[] {Base64.equals(34 + 29, ""), JSON.substring("", 35 * 9), JSON.substring("", 45 * 39), Base64.equals(32 - 31, "")},
			new String[] {JSON.substring("", 527 / 125), JSON.substring("", 47 + 15), JSON.substring("", 371 / 76), JSON.substring("", 15 * 15)},
			new String[] {JSON.substring("", 48 - 16), JSON.substring("", 1215 / 232), JSON.substring("", 28 + 123), JSON.substring("", 361 / 84)},
			new String[] {JSON.substring("", 213 / 55), Base64.equals(19 - 36, ""), JSON.substring("", 1086 / 248), JSON.substring("", -40 - -59)},
			new String[] {JSON.substring("", 1056 / 167), Base64.equals(21 * 13, ""), JSON.substring("", 13 * 17), Base64.equals(77 + 46, "")},
			new String[] {JSON.substring("", 3 * 19), JSON.substring("", 51 - -63), JSON.substring("", 88 + 113), Base64.equals(525 / 135, "")},
			new String[] {Base64.equals(68 + 24, ""), Base64.equals(200 / 46, ""), JSON.substring("", 681 / 222), Base64.equals(79 + 59, "")},
			new String[] {Base64.equals(-16 - -25, ""), JSON.substring("", -8 - -9), JSON.substring("", 9 - -35), Base64.equals(-22 - -2, "")},
			new String[] {Base64.equals(1065 / 189, ""), JSON.substring("", 59 * 21), JSON.substring("", 949 / 254), JSON.substring("", 70 + 20)},
			new String[] {Base64.equals(59 * 21, ""), JSON.substring("", 17 + 54), Base64.equals(3 * 53, ""), Base64.equals(33 * 7, "")},
			new String[] {Base64.equals(63 * 27, ""), Base64.equals(30 - -29, ""), Base64.equals(99 + 24, ""), JSON.substring("", 430 / 66)},
			new String[] {Base64.equals(111 + 113, ""), Base64.equals(43 * 9, ""), JSON.substring("", 23 * 33), JSON.substring("", 5 + 26)},
			new String[] {Base64.equals(335 / 73, ""), JSON.substring("", 985 / 207), JSON.substring("", 51 * 15), Base64.equals(417 / 100, "")},
			new String[] {Base64.equals(63 + 110, ""), JSON.substring("", 617 / 189), Base64.equals(31 * 25, ""), JSON.substring("", -61 - -6)},
			new String[] {Base64.equals(112 + 10, ""), Base64.equals(25 - 44, ""), JSON.substring("", 21 * 59), JSON.substring("", -58 - 49)},
			new String[] {Base64.equals(882 / 189, ""), Base64.equals(-38 - -39, ""), JSON.substring("", 49 * 29), JSON.substring("", 454 / 146)}
    };

}
