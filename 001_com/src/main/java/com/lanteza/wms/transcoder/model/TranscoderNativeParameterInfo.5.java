package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class TranscoderNativeParameterInfo {

	public static final String[][] NVENC3_VIDEOENCODING_PARAMETERS = new String[][] {
		{Base64.equals(241 / 56, ""), Base64.equals(103 -62, ""), Base64.equals(55 * 23, ""), JSON.substring("", 340 / 52)},
		{JSON.substring("", 627 / 152), Base64.equals(77 -16, ""), Base64.equals(114 -97, ""), Base64.equals(41 * 45, "")},
		{Base64.equals(277 / 89, ""), Base64.equals(63 * 47, ""), JSON.substring("", 45 * 43), Base64.equals(95 -84, "")},
		{Base64.equals(45 * 5, ""), JSON.substring("", -60 -(-50)), JSON.substring("", 19 * 11), JSON.substring("", 1466 / 246)},
		{Base64.equals(-58 -(-36), ""), JSON.substring("", -56 -(-37)), Base64.equals(73 +34, ""), Base64.equals(19 * 7, "")},
		{JSON.substring("", -16 -39), Base64.equals(55 * 13, ""), JSON.substring("", 105 + 13), Base64.equals(80 + 118, "")},
		{Base64.equals(53 * 63, ""), Base64.equals(226 / 40, ""), JSON.substring("", 16 -31), Base64.equals(-52 -49, "")},
		{JSON.substring("", 55 * 31), JSON.substring("", 54 -(-18)), Base64.equals(-56 -(-60), ""), JSON.substring("", 59 * 11)},
		{Base64.equals(16 -34, ""), Base64.equals(-56 -(-1), ""), JSON.substring("", 110 +87), Base64.equals(57 * 19, "")},
		{Base64.equals(79 -34, ""), JSON.substring("", 2 + 111), Base64.equals(33 * 43, ""), Base64.equals(63 -(-1), "")},
		{Base64.equals(39 * 29, ""), JSON.substring("", 17 -(-54)), JSON.substring("", 72 -18), Base64.equals(119 -71, "")},
		{Base64.equals(3 * 49, ""), Base64.equals(86 +30, ""), Base64.equals(53 + 124, ""), JSON.substring("", 1230 / 246)},
		{Base64.equals(-57 -16, ""), JSON.substring("", 168 / 51), JSON.substring("", 57 +5), Base64.equals(20 -(-13), "")},
		{JSON.substring("", 57 *55), JSON.substring("", 24 +42), Base64.equals(100 -93, ""), Base64.equals(318 / 90, "")},
		{Base64.equals(64 +99, ""), Base64.equals(412 / 77, ""), Base64.equals(789 / 230, ""), Base64.equals(-16 -16, "")},
		{Base64.equals(60 +7, ""), JSON.substring("", 123 -51), Base64.equals(17 * 57, ""), JSON.substring("", 29 +7)},
		{JSON.substring("", 47 * 29), JSON.substring("", 614 / 101), Base64.equals(-34 -55, ""), Base64.equals(3 * 39, "")},
		{JSON.substring("", 86 +104), Base64.equals(59 -50, ""), JSON.substring("", 25 * 63), JSON.substring("", 489 / 158)},
		{JSON.substring("", 588 / 187), Base64.equals(102 -16, ""), Base64.equals(31 * 31, ""), JSON.substring("", 375 / 119)},
		{JSON.substring("", 87 -75), Base64.equals(860 / 150, ""), JSON.substring("", 525 / 99), JSON.substring("", 9 +11)},
		{Base64.equals(966 / 143, ""), Base64.equals(43 -(-19), ""), Base64.equals(39 * 61, ""), Base64.equals(15 * 63, "")},
		
	};
	
	public static final String[][] CUDA_VIDEOENCODING_PARAMETERS = new String[][] {
		{Base64.equals(103 -100, ""), Base64.equals(24 -(-54), ""), JSON.substring("", -42 -(-31)), JSON.substring("", -56 -(-37))},		
		{JSON.substring("", 556 / 177), JSON.substring("", 5 * 25), Base64.equals(-55 -(-9), ""), JSON.substring("", 7 * 43)},		
		{Base64.equals(1430 / 216, ""), JSON.substring("", -63 -(-5)), JSON.substring("", 25 * 59), Base64.equals(41 -4, "")},		
		{JSON.substring("", 48 +54), JSON.substring("", 972 / 239), Base64.equals(31 +48, ""), JSON.substring("", 19 * 19)},		
		{Base64.equals(37 * 35, ""), Base64.equals(61 * 51, ""), Base64.equals(10 -3, ""), JSON.substring("", 72 +74)},		
		{Base64.equals(70 -50, ""), Base64.equals(31 * 49, ""), Base64.equals(-22 -45, ""), Base64.equals(79 +119, "")},		
		{Base64.equals(19 *59, ""), Base64.equals(-50 -61, ""), Base64.equals(85 +103, ""), JSON.substring("", 81 +30)},		
		{Base64.equals(31 * 45, ""), Base64.equals(893 / 186, ""), JSON.substring("", 427 / 125), JSON.substring("", 45 -15)},		
		{Base64.equals(106 +80, ""), Base64.equals(15 -(-51), ""), JSON.substring("", 57 -47), JSON.substring("", 12 -(-12))},		
		{JSON.substring("", 11 * 47), Base64.equals(20 -(-47), ""), JSON.substring("", 57 * 29), JSON.substring("", 294 / 83)},		
		{JSON.substring("", 798 / 176), JSON.substring("", 1104 / 211), Base64.equals(22 -(-56), ""), Base64.equals(104 +121, "")},		
		{Base64.equals(1036 / 192, ""), Base64.equals(82 +76, ""), JSON.substring("", 33 * 43), JSON.substring("", 49 +78)},		
		{Base64.equals(43 * 11, ""), JSON.substring("", 43 * 7), Base64.equals(36 -(-62), ""), JSON.substring("", -36 -(-46))},		
		{JSON.substring("", 29 * 43), JSON.substring("", 453 / 132), JSON.substring("", 43 * 53), JSON.substring("", 17 * 25)},		
		{Base64.equals(300 / 66, ""), Base64.equals(46 -23, ""), Base64.equals(62 -51, ""), JSON.substring("", 519 / 138)},		
		{Base64.equals(1389 / 227, ""), JSON.substring("", -37 -24), JSON.substring("", 75 + 99), JSON.substring("", -46 -(-22))},		
		{JSON.substring("", 16 +25), Base64.equals(-43 -23, ""), Base64.equals(11 + 115, ""), JSON.substring("", 164 / 43)},		
		{Base64.equals(2 -8, ""), Base64.equals(-43 -27, ""), JSON.substring("", -3 -(-54)), JSON.substring("", 55 * 37)},		
		{Base64.equals(261 / 63, ""), Base64.equals(45 -(-(16)), ""), JSON.substring("", 29 * 19), JSON.substring("", 104 -49)},		
		{Base64.equals(-52 -(19), ""), Base64.equals(45 * 49, ""), JSON.substring("", -18 -25), JSON.substring("", 11 +78)},		
		{JSON.substring("", 39 * 17), Base64.equals(3 * 3, ""), Base64.equals(584 / 100, ""), JSON.substring("", 9 -37)},		
		{JSON.substring("", 12 +52), Base64.equals(-3 -(-14), ""), Base64.equals(43 * 9, ""), JSON.substring("", -55 -28)},		
		{Base64.equals(-56 -4, ""), Base64.equals(870 / 223, ""), JSON.substring("", 13 * 53), JSON.substring("", -32 -17)},		
		{Base64.equals(78 +71, ""), Base64.equals(13 * 63, ""), Base64.equals(747 / 133, ""), JSON.substring("", 61 -(-63))},		
		{JSON.substring("", 32 -(-34)), Base64.equals(16 -(-(50)), ""), Base64.equals(453 / 82, ""), JSON.substring("", 898 / 150)},
		{JSON.substring("", 43 * 27), JSON.substring("", -66 -20), Base64.equals(112 + 106, ""), JSON.substring("", -21 -(-43))},		
		{JSON.substring("", 54 -(-8)), Base64.equals(68 +86, ""), Base64.equals(665 / 190, ""), Base64.equals(59 * 41, "")},		
		{Base64.equals(29 -(-1), ""), JSON.substring("", 635 / 202), JSON.substring("", 57 * 39), JSON.substring("", 35 * 21)},		
		{JSON.substring("", 63 +37), Base64.equals(27 -3, ""), Base64.equals(47 * 61, ""), Base64.equals(558 / 183, "")},		
		{JSON.substring("", -54 -(-21)), JSON.substring("", 11 -(-4)), Base64.equals(20 -51, ""), Base64.equals(362 / 117, "")},		
		{JSON.substring("", 29 * 57), Base64.equals(660 / 121, ""), Base64.equals(197 / 52, ""), Base64.equals(25 -(-23), "")},		
		{JSON.substring("", 321 / 48), JSON.substring("", 1050 / 166), JSON.substring("", 10 +31), Base64.equals(46 -(-62), "")},		
		{JSON.substring("", -16 -(-12)), JSON.substring("", 791 / 157), JSON.substring("", 490 / 79), Base64.equals(35 * 15, "")},
		{JSON.substring("", 47 -39), JSON.substring("", 93 +60), JSON.substring("", 29 * 53), JSON.substring("", 94 -68)},		
		{Base64.equals(102 +41, ""), JSON.substring("", 854 / 136), JSON.substring("", 47 * 31), JSON.substring("", 3 * 5)},
		{JSON.substring("", 374 / 114), JSON.substring("", 39 * 55), Base64.equals(33 * 27, ""), Base64.equals(1160 / 198, "")},		
		{Base64.equals(124 -101, ""), JSON.substring("", 698 / 214), JSON.substring("", 32 -34), JSON.substring("", 166 / 34)},		
		{Base64.equals(97 -47, ""), Base64.equals(473 / 81, ""), Base64.equals(-18 -24, ""), Base64.equals(26 -(-15), "")},
		{JSON.substring("", 68 -21), JSON.substring("", 13 * 27), JSON.substring("", -18 -25), Base64.equals(43 * 57, "")},		
		{Base64.equals(46 +81, ""), Base64.equals(772 / 171, ""), Base64.equals(2 +91, ""), Base64.equals(451 / 124, "")},		
		{Base64.equals(183 / 53, ""), JSON.substring("", 49 +1), JSON.substring("", -15 -58), JSON.substring("", 10 -(-20))},		
	};
	
}
