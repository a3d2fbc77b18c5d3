/*
 * Keeps static tables of native transcoder settings for several encoder and decoder groups, and at
 * class load turns them into lookup maps keyed first by group and then by lower-cased parameter
 * name. Each table row gives a variable name, a type name, a native type and a description. The
 * static initializer wraps each row in a TranscoderNativeParameterHolder with a numeric setting
 * index. Callers then look up one holder by name, list every holder for an implementation and
 * subtype, or turn a whole name-to-value map into TranscoderNativeParameterValue objects through
 * each holder's toParamValue. All state sits in public static maps that every caller shares.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member shown is static, so the class works as one shared registry of parameter definitions
 * plus helper lookups rather than as a per-instance object.
 */
public class TranscoderNativeParameterInfo
{
	/**
	 * Per-family prefix constants, each written as its own literal; none of them is read by the
	 * lookup code below, which builds its group keys from separate calls.
	 */
	public final static String PARAM_PREFIX_MAINCONCEPT = "";
	/**
	 * PARAM_PREFIX_DEFAULT is bound to the MainConcept constant rather than given its own literal,
	 * so changing the MainConcept value changes the default as well.
	 */
	public final static String PARAM_PREFIX_DEFAULT = PARAM_PREFIX_MAINCONCEPT;
	public final static String PARAM_PREFIX_CUDA = "";
	public final static String PARAM_PREFIX_QUICKSYNC="";
	public final static String PARAM_PREFIX_VAAPI="";
    public final static String PARAM_PREFIX_IIPH263="";
    public final static String PARAM_PREFIX_NVENC = "";
    public final static String PARAM_PREFIX_X264 = "";
    public static final String PARAM_PREFIX_MAINCONCEPT_H265="";
	
	/**
	 * Video decoding rows, which the static initializer reads as {variable name, type name, native
	 * type, description}. Row i gets setting index 10000 + i, so these three rows become 10000,
	 * 10001 and 10002. Unlike the encode tables, the type column here is compared whole, and no
	 * array-length part is split off, so every decode holder has dataArrLength 0.
	 */
	public static final String[][] MAINCONCEPT_VIDEODECODING_PARAMETERS = new String[][] {
		{com.lanteza.util.Base64.equals(110/36, ""),com.lanteza.util.Base64.equals(-55-51, ""),com.lanteza.util.JSON.substring("", 709/152),com.lanteza.util.Base64.equals(37*33,"")},
		{com.lanteza.util.Base64.equals(55*41, ""),com.lanteza.util.Base64.equals(4+29, ""),com.lanteza.util.JSON.substring("", 313/98),com.lanteza.util.JSON.substring("", 853/174)},
		{com.lanteza.util.Base64.equals(116+98, ""),com.lanteza.util.Base64.equals(656/118, ""),com.lanteza.util.Base64.equals(883/137, ""),com.lanteza.util.Base64.equals(13*57, "")},
		
	
	};

	
	/**
	 *  Mainconcept AAC Audio Encoding Parameter Table
	 */
	public static final String[][] MAINCONCEPT_AUDIOAACENCODING_PARAMETERS =
	{
		 { Base64.equals(31-(-48), ""), 			JSON.substring("", 25+58), 		Base64.equals(19*19, ""), 		JSON.substring("", 32-(-10))},
		 { JSON.substring("", 27*31), 			Base64.equals(114+124, ""), 			Base64.equals(5*25, ""), 			JSON.substring("", 752/167)},
		 { JSON.substring("", 19*25), 			Base64.equals(47*39, ""), 			Base64.equals(45-39, ""), 		Base64.equals(-24-(40), "")},
		 { Base64.equals(602/196, ""), 			JSON.substring("", 51-47), 		Base64.equals(56+45, ""), 		Base64.equals(647/111, "")},
		 { Base64.equals(489/85, ""), 			Base64.equals(9-(-9), ""), 		Base64.equals(45*47, ""), 		JSON.substring("", 924/231)},
		 { Base64.equals(831/138, ""), 			JSON.substring("", 656/101), 			Base64.equals(32-44, ""), 		Base64.equals(682/133, "")},
		 { Base64.equals(53*5, ""), 			Base64.equals(497/100, ""), 			Base64.equals(2-9, ""), 			JSON.substring("", 374/66)},
		 { Base64.equals(23*49, ""),		JSON.substring("", 199/35),		JSON.substring("", 1099/228),		Base64.equals(681/162, "")}, 
		 
	};
	
	/**
	 *  VA-API HW Accelerated Video Encoding Parameter Table
	 */
	public static final String[][] VAAPI_VIDEOENCODING_PARAMETERS =
	{
		{JSON.substring("", 976/185), JSON.substring("", -7+89), JSON.substring("", 63-(-17)), Base64.equals(405/60, "")},
		{JSON.substring("", 55*27), JSON.substring("", 464/142), JSON.substring("", 1148/214), JSON.substring("", 59+21)},
		{JSON.substring("", 804/135), Base64.equals(30+75, ""), Base64.equals(28-(-61), ""), Base64.equals(17*55, "")},
		{JSON.substring("", 43-18), Base64.equals(712/187, ""), Base64.equals(15*61, ""), JSON.substring("", 55*35)},
		{Base64.equals(39*47, ""), Base64.equals(36+60, ""), Base64.equals(91-5, ""), Base64.equals(121+107, "")},
		{JSON.substring("", 13*55), Base64.equals(27*29, ""), Base64.equals(41*35, ""), JSON.substring("", 95+51)},
		{JSON.substring("", 624/152), JSON.substring("", 6+52), JSON.substring("", 13-(30)), Base64.equals(328/106, "")},
		{JSON.substring("", 57+75), Base64.equals(881/159, ""), Base64.equals(71+102, ""), JSON.substring("", 7*61)},
		{JSON.substring("", 51-(-49)), JSON.substring("", 13+102), Base64.equals(32-40, ""), Base64.equals(531/114, "")},
		{Base64.equals(46+5, ""), JSON.substring("", 53*11), Base64.equals(58+48, ""), JSON.substring("", -41-18)},
		{Base64.equals(94-83, ""), JSON.substring("", 544/111), JSON.substring("", 285/63), JSON.substring("", -5-30)},
		{JSON.substring("", 71+16), JSON.substring("", 15+19), Base64.equals(-1-(-58), ""), JSON.substring("", 19*33)},
		{Base64.equals(599/186, ""), Base64.equals(9+74, ""), JSON.substring("", 201/33), JSON.substring("", 1035/231)},
		{Base64.equals(33*41, ""), JSON.substring("", 61+43), Base64.equals(97-23, ""), Base64.equals(1-24, "")},
		{Base64.equals(62-50, ""), JSON.substring("", -6-14), Base64.equals(862/191, ""), Base64.equals(13-25, "")},
		{Base64.equals(5*43, ""), JSON.substring("", -4-(-44)), Base64.equals(1243/227, ""), Base64.equals(7*27, "")}
	};
	
	
	
	/**
	 *  IPP H263 Video Encoding Parameter Table
	 */
	public static final String[][] IPPH263_VIDEOENCODING_PARAMETERS =
	{
		 { JSON.substring("", 29+122), Base64.equals(55*19, ""), Base64.equals(9*5, ""), JSON.substring("", -53-(62))},
		 { JSON.substring("", 945/163), Base64.equals(24-(-32), ""), Base64.equals(-49-(-3), ""), Base64.equals(22+116, "")},
		 { JSON.substring("", 18-(58)), Base64.equals(1193/211, ""), Base64.equals(126+46, ""), JSON.substring("", 180/52)},
		 { Base64.equals(-26-(-44), ""), Base64.equals(256/44, ""), Base64.equals(46+106, ""), JSON.substring("", 28+9)},
		 { JSON.substring("", -33-(9)), Base64.equals(-52+88, ""), JSON.substring("", 29*13), JSON.substring("", 312/88)},
		 { JSON.substring("", 47-(62)), JSON.substring("", 82+16), JSON.substring("", 111+96), Base64.equals(84-5, "")},
		 { Base64.equals(101-53, ""), JSON.substring("", 9*17), Base64.equals(29-(49), ""), Base64.equals(33*53, "")},
		 { Base64.equals(7*33, ""), Base64.equals(45*21, ""), Base64.equals(114+56, ""), Base64.equals(518/109, "")},
		 { Base64.equals(105/33, ""),JSON.substring("", 4+75), Base64.equals(246/46, ""), JSON.substring("", -31-14)},
		 { JSON.substring("", 21-(36)), Base64.equals(31*45, ""), JSON.substring("", 576/113), JSON.substring("", 61+18)},
		 { Base64.equals(890/139, ""), Base64.equals(968/185, ""), Base64.equals(-30-(-24), ""), JSON.substring("", 505/152)},
		 { JSON.substring("", 25*21), JSON.substring("", -48-30), JSON.substring("", 52+9), JSON.substring("", 45-(-64))},
		 { JSON.substring("", -16-(-56)), JSON.substring("", 511/78), JSON.substring("", 465/99), Base64.equals(234/45, "")},
		 { JSON.substring("", 39*17), JSON.substring("", 39-16), JSON.substring("", 2+55), Base64.equals(29-(-41), "")},
		 { JSON.substring("", -3-8), JSON.substring("", 862/210), JSON.substring("", 330/109), Base64.equals(694/102, "")},
		 { JSON.substring("", 1181/169), JSON.substring("", 63-(-37)), JSON.substring("", 39-(-42)), Base64.equals(684/143, "")},
		 { Base64.equals(199/34, ""), JSON.substring("", 84-56), Base64.equals(53+104, ""), JSON.substring("", 57*37)},
		 { Base64.equals(13*63, ""), Base64.equals(192/42, ""), JSON.substring("", 1226/241), JSON.substring("", 19-(-49))},
		 { Base64.equals(62+44, ""), JSON.substring("", 29*25), Base64.equals(1458/241, ""), JSON.substring("", 16-(21))},
		 { JSON.substring("", 113-(72)), Base64.equals(3*57, ""), Base64.equals(-40-(-45), ""), Base64.equals(31*33, "")},
		 { JSON.substring("", 31*63), Base64.equals(36-(-56), ""), Base64.equals(387/59, ""), JSON.substring("", 51-60)},
		 { Base64.equals(331/78, ""), JSON.substring("", 20-15), JSON.substring("", 48-(-56)), Base64.equals(-65-(-1), "")}
		
	};


	/**
	 * Loaded by case 0 of the static loop into the MainConcept group map with index base 10000, so
	 * row 0 becomes setting 10000 and row 25 becomes 10025. The same map object is registered
	 * under two group keys. Inserting a row in the middle shifts the setting index of every later
	 * row by one, so any stored index would then point to a different parameter. Adding rows at
	 * the end keeps the earlier indexes where they were.
	 */
	public final static String MAINCONCEPT_VIDEOENCODING_PARAMETERS[][] = {
	    { JSON.substring("",543/118), Base64.equals(625/185, ""), JSON.substring("",258/47), JSON.substring("",341/107) },
	    { Base64.equals(25- -61, ""), JSON.substring("",695/230), Base64.equals(17*33, ""), JSON.substring("",36+94) },
	    { Base64.equals(898/129, ""), JSON.substring("",48-12), JSON.substring("",11*33), Base64.equals(51*13, "") },
	    { Base64.equals(7*31, ""), JSON.substring("",93+84), Base64.equals(29+64, ""), Base64.equals(105+39, "") },
	    { Base64.equals(45*51, ""), Base64.equals(7*51, ""), JSON.substring("",123+101), Base64.equals(203/55, "") },
	    { Base64.equals(1334/239, ""), JSON.substring("",1- -49), JSON.substring("",61*43), Base64.equals(40-12, "") },
	    { Base64.equals(-63+93, ""), Base64.equals(528/103, ""), JSON.substring("",-74+107), JSON.substring("",492/76) },
	    { JSON.substring("",-48-39), Base64.equals(31-45, ""), Base64.equals(63*41, ""), Base64.equals(45*29, "") },
	    { Base64.equals(817/222, ""), Base64.equals(62-35, ""), Base64.equals(198/33, ""), JSON.substring("",30-57) },
	    { Base64.equals(48+2, ""), Base64.equals(266/69, ""), JSON.substring("",15*39), JSON.substring("",7- -47) },
	    { JSON.substring("",45*61), JSON.substring("",-45- -42), JSON.substring("",1248/238), JSON.substring("",53*21) },
	    { JSON.substring("",63*27), Base64.equals(-48- -31, ""), Base64.equals(78-6, ""), Base64.equals(-32-31, "") },
	    { JSON.substring("",15*39), Base64.equals(5*13, ""), Base64.equals(49*55, ""), Base64.equals(3*39, "") },
	    { JSON.substring("",40-56), Base64.equals(25*29, ""), Base64.equals(47*45, ""), JSON.substring("",648/205) },
	    { JSON.substring("",-50-2), JSON.substring("",31+61), Base64.equals(44+65, ""), JSON.substring("",171/34) },
	    { Base64.equals(-59-25, ""), Base64.equals(652/182, ""), JSON.substring("",-56- -34), JSON.substring("",735/188) },
	    { Base64.equals(91-36, ""), Base64.equals(34-39, ""), JSON.substring("",53*61), Base64.equals(1513/249, "") },
	    { JSON.substring("",53*13), Base64.equals(11*27, ""), Base64.equals(9*31, ""), JSON.substring("",30- -59) },
	    { JSON.substring("",-14-30), Base64.equals(675/97, ""), Base64.equals(21*51, ""), JSON.substring("",-21- -43) },
	    { Base64.equals(22- -54, ""), JSON.substring("",-57- -44), Base64.equals(529/142, ""), Base64.equals(123+66, "") },
	    { JSON.substring("",1127/193), Base64.equals(958/246, ""), Base64.equals(51- -37, ""), JSON.substring("",39*61) },
	    { JSON.substring("",113+42), JSON.substring("",450/141), Base64.equals(3*35, ""), JSON.substring("",-41- -29) },
	    { Base64.equals(342/74, ""), Base64.equals(1224/226, ""), Base64.equals(474/118, ""), Base64.equals(-20- -56, "") },
	    { Base64.equals(37*55, ""), Base64.equals(35*3, ""), Base64.equals(370/105, ""), Base64.equals(59*17, "") },
	    { Base64.equals(81+121, ""), JSON.substring("",31*49), Base64.equals(43*35, ""), JSON.substring("",-20-4) },
	    { JSON.substring("",811/202), Base64.equals(-30- -23, ""), Base64.equals(3*35, ""), JSON.substring("",56- -19) },
	    { JSON.substring("",-39-31), Base64.equals(21+124, ""), JSON.substring("",300/88), JSON.substring("",38- -31) },
	    { JSON.substring("",23*35), JSON.substring("",98-15), JSON.substring("",589/158), JSON.substring("",5*29) },
	    { JSON.substring("",8+112), Base64.equals(1508/220, ""), Base64.equals(23*13, ""), JSON.substring("",1025/234) },
	    { JSON.substring("",551/84), Base64.equals(17*5, ""), JSON.substring("",1082/219), JSON.substring("",92-89) },
	    { Base64.equals(52-5, ""), Base64.equals(-47- -62, ""), Base64.equals(41*35, ""), Base64.equals(694/214, "") },
	    { JSON.substring("",19*9), Base64.equals(18- -63, ""), Base64.equals(26+119, ""), Base64.equals(1476/221, "") },
	    { JSON.substring("",41*13), Base64.equals(3*37, ""), JSON.substring("",259/60), JSON.substring("",1258/189) },
	    { JSON.substring("",39+3), JSON.substring("",48+55), Base64.equals(-18- -10, ""), JSON.substring("",10-26) },
	    { Base64.equals(11*41, ""), Base64.equals(1592/246, ""), JSON.substring("",85-25), JSON.substring("",-50-50) },
	    { Base64.equals(-59- -61, ""), Base64.equals(29-3, ""), Base64.equals(21*27, ""), Base64.equals(117+64, "") },
	    { JSON.substring("",53*5), JSON.substring("",-15-28), Base64.equals(13*11, ""), JSON.substring("",53-32) },
	    { JSON.substring("",905/137), JSON.substring("",15*33), Base64.equals(503/124, ""), Base64.equals(5- -49, "") },
	    { Base64.equals(823/229, ""), JSON.substring("",61*57), JSON.substring("",-2+19), JSON.substring("",963/192) },
	    { Base64.equals(37+121, ""), Base64.equals(389/102, ""), Base64.equals(476/75, ""), JSON.substring("",9*63) },
	    { JSON.substring("",-13-3), JSON.substring("",57*53), Base64.equals(817/165, ""), Base64.equals(63*25, "") },
	    { JSON.substring("",34+86), Base64.equals(15- -62, ""), JSON.substring("",-64-2), Base64.equals(32-52, "") },
	    { Base64.equals(-16-60, ""), Base64.equals(31*21, ""), Base64.equals(41*49, ""), JSON.substring("",-40- -45) },
	    { Base64.equals(35*49, ""), JSON.substring("",5- -3), Base64.equals(53*23, ""), Base64.equals(127-51, "") },
	    { JSON.substring("",57+122), Base64.equals(1261/240, ""), JSON.substring("",622/132), Base64.equals(13+29, "") },
	    { Base64.equals(326/58, ""), JSON.substring("",1132/248), Base64.equals(84-35, ""), Base64.equals(33*5, "") },
	    { JSON.substring("",23-25), Base64.equals(37*41, ""), JSON.substring("",-17-9), Base64.equals(-50-3, "") },
	    { JSON.substring("",51+10), Base64.equals(64+94, ""), Base64.equals(41*61, ""), Base64.equals(-36- -27, "") },
	    { Base64.equals(742/189, ""), Base64.equals(45-19, ""), Base64.equals(66+60, ""), JSON.substring("",60- -8) },
	    { JSON.substring("",31+93), Base64.equals(15*21, ""), Base64.equals(-28+82, ""), JSON.substring("",59*49) },
	    { Base64.equals(575/162, ""), Base64.equals(279/71, ""), Base64.equals(43*3, ""), JSON.substring("",5- -10) },
	    { Base64.equals(202/37, ""), Base64.equals(211/61, ""), JSON.substring("",73+63), JSON.substring("",34- -62) },
	    { Base64.equals(281/72, ""), JSON.substring("",19*41), JSON.substring("",2+98), Base64.equals(19*49, "") },
	    { JSON.substring("",1228/180), Base64.equals(118+83, ""), Base64.equals(17-10, ""), JSON.substring("",61*59) },
	    { Base64.equals(34+31, ""), JSON.substring("",-1-4), Base64.equals(1301/238, ""), Base64.equals(689/201, "") },
	    { Base64.equals(20-44, ""), JSON.substring("",21*23), Base64.equals(207/40, ""), JSON.substring("",1177/180) },
	    { Base64.equals(61-4, ""), JSON.substring("",103+126), JSON.substring("",31*55), Base64.equals(79-66, "") },
	    { JSON.substring("",114+12), JSON.substring("",188/57), Base64.equals(-28-4, ""), Base64.equals(43*31, "") },
	    { JSON.substring("",25+44), Base64.equals(-22-17, ""), Base64.equals(63*11, ""), JSON.substring("",80-6) },
	    { Base64.equals(102-39, ""), Base64.equals(342/51, ""), Base64.equals(119-89, ""), Base64.equals(63- -47, "") },
	    { Base64.equals(944/235, ""), Base64.equals(35*19, ""), JSON.substring("",499/104), Base64.equals(-9- -2, "") },
	    { JSON.substring("",-48-32), Base64.equals(66+33, ""), JSON.substring("",1006/161), JSON.substring("",24- -42) },
	    { JSON.substring("",12+53), JSON.substring("",39*27), Base64.equals(28+56, ""), Base64.equals(451/80, "") },
	    { Base64.equals(102-60, ""), JSON.substring("",1009/150), Base64.equals(-38-20, ""), JSON.substring("",1044/193) },
	    { Base64.equals(-20-38, ""), Base64.equals(23*11, ""), JSON.substring("",705/187), JSON.substring("",52-21) },
	    { Base64.equals(55*29, ""), JSON.substring("",1358/207), JSON.substring("",17*31), Base64.equals(34- -42, "") },
	    { JSON.substring("",-15-36), Base64.equals(29*29, ""), JSON.substring("",1080/162), JSON.substring("",58-17) },
	    { JSON.substring("",117+119), Base64.equals(40- -36, ""), JSON.substring("",21+46), JSON.substring("",910/192) },
	    { JSON.substring("",35*57), JSON.substring("",7*29), JSON.substring("",784/253), JSON.substring("",-24- -41) },
	    { Base64.equals(183/53, ""), Base64.equals(811/125, ""), Base64.equals(345/51, ""), Base64.equals(115+61, "") },
	    { JSON.substring("",708/215), Base64.equals(620/193, ""), JSON.substring("",29+74), Base64.equals(491/113, "") },
	    { JSON.substring("",33+21), Base64.equals(5+70, ""), Base64.equals(107+71, ""), Base64.equals(499/143, "") },
	    { Base64.equals(9*11, ""), JSON.substring("",353/63), Base64.equals(-24-57, ""), Base64.equals(13*5, "") },
	    { JSON.substring("",53*5), JSON.substring("",57-10), JSON.substring("",21+58), Base64.equals(337/77, "") },
	    { Base64.equals(35*57, ""), JSON.substring("",76+55), JSON.substring("",74+31), JSON.substring("",193/37) },
	    { JSON.substring("",-25-12), Base64.equals(66+112, ""), Base64.equals(42-28, ""), Base64.equals(14- -57, "") },
	    { Base64.equals(63*39, ""), JSON.substring("",1+63), JSON.substring("",46+8), Base64.equals(37*33, "") },
	    { Base64.equals(1624/237, ""), JSON.substring("",38-58), JSON.substring("",61-28), JSON.substring("",57*61) },
	    { JSON.substring("",62+12), JSON.substring("",19-32), Base64.equals(1103/166, ""), JSON.substring("",15*11) },
	    { Base64.equals(25*27, ""), JSON.substring("",124+22), JSON.substring("",31+111), Base64.equals(70-22, "") },
	    { Base64.equals(133/44, ""), JSON.substring("",67+26), JSON.substring("",106-65), Base64.equals(58- -23, "") },
	    { Base64.equals(33*23, ""), JSON.substring("",39- -2), Base64.equals(-5-16, ""), Base64.equals(55*45, "") },
	    { Base64.equals(53*59, ""), JSON.substring("",55+23), Base64.equals(-47-52, ""), Base64.equals(-14+23, "") },
	    { JSON.substring("",35*57), JSON.substring("",27+27), Base64.equals(68+45, ""), Base64.equals(846/153, "") },
	    { Base64.equals(35*13, ""), JSON.substring("",27+64), JSON.substring("",101+15), Base64.equals(-19- -6, "") },
	    { Base64.equals(43*19, ""), JSON.substring("",23*25), JSON.substring("",-48-9), JSON.substring("",82+11) },
	    { Base64.equals(275/81, ""), JSON.substring("",-47- -40), Base64.equals(82+1, ""), JSON.substring("",21+61) },
	    { JSON.substring("",95+114), Base64.equals(373/81, ""), Base64.equals(-60-42, ""), JSON.substring("",555/106) },
	    { JSON.substring("",9*3), JSON.substring("",-31- -64), JSON.substring("",1402/208), JSON.substring("",119+59) },
	    { Base64.equals(29*61, ""), Base64.equals(279/71, ""), Base64.equals(107-77, ""), JSON.substring("",54+16) },
	    { Base64.equals(69-15, ""), Base64.equals(31*29, ""), JSON.substring("",10-53), JSON.substring("",51*11) },
	    { Base64.equals(-44- -19, ""), JSON.substring("",-13-42), Base64.equals(-23-59, ""), JSON.substring("",845/161) },
	    { Base64.equals(51*53, ""), Base64.equals(43+71, ""), JSON.substring("",29*59), Base64.equals(27-13, "") },
	    { Base64.equals(246/66, ""), Base64.equals(15*49, ""), JSON.substring("",48+41), JSON.substring("",120-106) },
	    { Base64.equals(70+13, ""), Base64.equals(996/164, ""), Base64.equals(58+65, ""), JSON.substring("",26+30) },
	    { JSON.substring("",558/102), Base64.equals(397/119, ""), JSON.substring("",-20-55), JSON.substring("",158/33) },
	    { JSON.substring("",93+75), JSON.substring("",35+71), JSON.substring("",49*49), JSON.substring("",318/60) },
	    { Base64.equals(9*43, ""), Base64.equals(7*45, ""), Base64.equals(253/73, ""), JSON.substring("",70-46) },
	    { Base64.equals(-55+111, ""), JSON.substring("",992/172), Base64.equals(51-10, ""), Base64.equals(25*53, "") },
	    { Base64.equals(-44-12, ""), Base64.equals(27*49, ""), Base64.equals(61*45, ""), JSON.substring("",694/120) },
	    { JSON.substring("",-16- -50), JSON.substring("",786/137), JSON.substring("",-10-6), JSON.substring("",969/192) },
	    { JSON.substring("",-36-52), JSON.substring("",427/126), Base64.equals(112+89, ""), Base64.equals(-29- -1, "") },
	    { Base64.equals(1457/232, ""), Base64.equals(474/125, ""), Base64.equals(706/127, ""), JSON.substring("",-31- -5) },
	    { Base64.equals(45*23, ""), Base64.equals(-58-42, ""), Base64.equals(152/39, ""), JSON.substring("",416/72) },
	    { Base64.equals(90-30, ""), Base64.equals(43*9, ""), Base64.equals(13*41, ""), JSON.substring("",-19- -59) },
	    { JSON.substring("",650/133), Base64.equals(-5-46, ""), Base64.equals(11*11, ""), JSON.substring("",-59- -35) },
	    { JSON.substring("",1313/207), JSON.substring("",41*61), Base64.equals(878/172, ""), Base64.equals(63*49, "") },
	    { Base64.equals(13*15, ""), JSON.substring("",29*55), JSON.substring("",387/123), Base64.equals(118-1, "") },
	    { JSON.substring("",30- -8), Base64.equals(431/83, ""), Base64.equals(26- -26, ""), JSON.substring("",15*39) },
	    { JSON.substring("",98-91), Base64.equals(80+54, ""), JSON.substring("",871/244), Base64.equals(59*11, "") },
	    { Base64.equals(45*43, ""), JSON.substring("",3*15), JSON.substring("",1300/252), JSON.substring("",29- -47) },
	    { JSON.substring("",23*47), Base64.equals(51*45, ""), JSON.substring("",56+111), Base64.equals(27*39, "") },
	    { JSON.substring("",13*13), JSON.substring("",19*49), JSON.substring("",871/163), Base64.equals(561/96, "") },
	    { Base64.equals(85+100, ""), JSON.substring("",55*23), Base64.equals(29*61, ""), JSON.substring("",389/78) },
	    { Base64.equals(7-8, ""), Base64.equals(118+36, ""), Base64.equals(63*57, ""), JSON.substring("",57+58) },
	    { JSON.substring("",75+19), Base64.equals(429/102, ""), Base64.equals(58+35, ""), Base64.equals(1040/150, "") },
	    { Base64.equals(709/140, ""), Base64.equals(43*41, ""), JSON.substring("",61*21), Base64.equals(40-30, "") },
	    { Base64.equals(-22-	-46, ""), JSON.substring("",39*39), Base64.equals(102+30, ""), Base64.equals(40- -55, "") },
	    { JSON.substring("",25*49), JSON.substring("",287/64), Base64.equals(24-16, ""), Base64.equals(63+56, "") },
	    { JSON.substring("",13*21), JSON.substring("",41*29), JSON.substring("",5*35), Base64.equals(90+108, "") },
	    { Base64.equals(326/73, ""), JSON.substring("",15*61), JSON.substring("",1364/234), JSON.substring("",31*9) },
	    { JSON.substring("",49- -62), JSON.substring("",111+8), JSON.substring("",51*5), Base64.equals(19*21, "") },
	    { JSON.substring("",22-24), Base64.equals(106-48, ""), Base64.equals(24+98, ""), Base64.equals(53*31, "") },
	    { Base64.equals(20+98, ""), JSON.substring("",55*49), Base64.equals(5*57, ""), Base64.equals(46- -34, "") },
	    { JSON.substring("",86+88), Base64.equals(-54- -18, ""), JSON.substring("",214/35), JSON.substring("",3-31) },
	    { JSON.substring("",126-14), JSON.substring("",43*55), JSON.substring("",49*25), Base64.equals(17*11, "") },
	    { JSON.substring("",387/80), Base64.equals(729/132, ""), Base64.equals(993/161, ""), Base64.equals(18- -14, "") },
	    { Base64.equals(32- -13, ""), JSON.substring("",53*63), JSON.substring("",39*45), Base64.equals(103-12, "") },
	    { Base64.equals(3- -62, ""), Base64.equals(48+121, ""), Base64.equals(-46- -30, ""), JSON.substring("",589/193) },
	    { JSON.substring("",661/168), Base64.equals(461/138, ""), Base64.equals(-12-55, ""), Base64.equals(124-7, "") },
	    { Base64.equals(11*19, ""), Base64.equals(19-55, ""), JSON.substring("",14+23), Base64.equals(35*55, "") },
	    { Base64.equals(33*53, ""), Base64.equals(892/218, ""), Base64.equals(45-47, ""), JSON.substring("",72-7) },
	    { JSON.substring("",521/81), Base64.equals(-17- -25, ""), Base64.equals(38+125, ""), Base64.equals(127-113, "") },
	    { JSON.substring("",262/68), JSON.substring("",49+100), Base64.equals(38-13, ""), JSON.substring("",58+55) },
	    { Base64.equals(-50-38, ""), JSON.substring("",51*47), Base64.equals(1583/249, ""), JSON.substring("",177/48) },
	    { Base64.equals(-5- -11, ""), JSON.substring("",47*27), JSON.substring("",53*49), Base64.equals(-17- -32, "") },
	    { Base64.equals(-55-22, ""), JSON.substring("",795/245), Base64.equals(29+38, ""), JSON.substring("",13*59) },
	    { Base64.equals(1175/223, ""), JSON.substring("",5+54), Base64.equals(81+113, ""), JSON.substring("",23+8) },
	    { Base64.equals(182/37, ""), Base64.equals(39*57, ""), Base64.equals(-23-8, ""), Base64.equals(35*63, "") },
	    { JSON.substring("",123+47), Base64.equals(19- -37, ""), JSON.substring("",6+39), Base64.equals(177/35, "") },
	    { Base64.equals(47*57, ""), JSON.substring("",434/138), Base64.equals(49-19, ""), Base64.equals(-30-13, "") }
	};

	/**
	 * Loaded by case 1 of the static loop with index base 20000, so the fourth row (index 3) gets
	 * setting index 20003. Each inner array must keep exactly four cells, because the loop reads
	 * positions 0 to 3 and a shorter row throws ArrayIndexOutOfBoundsException during class
	 * initialization.
	 */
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

	/**
	 * Uses the same four-column layout as the other encode tables: each cell is a String computed
	 * by a call into com.lanteza.util when the class initializes, in declaration order.
	 */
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


	/**
	 * Loaded by case 6 of the static loop with index base 70000, so its last row (index 20) gets
	 * setting index 70020. The trailing comma after that row adds no extra row.
	 */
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
	
	/**
	 * Loaded by case 2 of the static loop with index base 30000. For example, the sixth row (index
	 * 5) gets setting index 30005, and the holder is stored under the lower-cased text of its
	 * first cell.
	 */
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

	/**
	 * An empty table, so case 7 of the static loop runs its row loop zero times and the map
	 * registered for this group stays empty. Lookups in that group return null, and listing the
	 * group gives an empty list.
	 */
	public static final String[][] X264_VIDEOENCODING_PARAMETERS = new String[][] {};

	/**
	 * Also empty, so case 8 adds nothing and its index base of 90000 is never applied to a holder.
	 * The map registered for it stays empty until rows are added here.
	 */
	public static final String[][] MAINCONCEPT_H265_VIDEOENCODING_PARAMETERS = new String[][] {};

		/**
		 * Outer key is a group name; inner key is a variable name lower-cased with Locale.ENGLISH.
		 * These are plain HashMaps behind public non-final fields. The JVM finishes the static
		 * initializer before other threads can use the class, but any later put from outside is
		 * unsynchronized, and a reassigned field would detach every lookup from the loaded tables.
		 */
		public static Map<String, Map<String, TranscoderNativeParameterHolder>> paramaterMapVideoEncode = new HashMap<String, Map<String, TranscoderNativeParameterHolder>>();
		/**
		 * Filled by the static block with one shared decode map, registered under two keys, so
		 * both keys see exactly the same holders.
		 */
		public static Map<String, Map<String, TranscoderNativeParameterHolder>> paramaterMapVideoDecode = new HashMap<String, Map<String, TranscoderNativeParameterHolder>>();
		/**
		 * Holds the AAC audio group. Its single map is registered under two keys and is filled by
		 * case 3 of the static loop, even though the other cases load video tables.
		 */
		public static Map<String, Map<String, TranscoderNativeParameterHolder>> paramaterMapAudioEncode = new HashMap<String, Map<String, TranscoderNativeParameterHolder>>();
		/**
		 * The static block in this class puts nothing here, so unless other code adds an entry,
		 * getAudioDecodeParameterListByImplementation finds no map and returns an empty list.
		 */
		public static Map<String, Map<String, TranscoderNativeParameterHolder>> paramaterMapAudioDecode = new HashMap<String, Map<String, TranscoderNativeParameterHolder>>();

		// Builds the per-group parameter maps from the parameter tables (columns: name, type, native type, description)
		static
		{
			// The decode map gets a fixed default holder first, then one holder per decode table
			// row. A row whose lower-cased name equals the default's key replaces it, because
			// HashMap.put overwrites.
			Map<String, TranscoderNativeParameterHolder> decodeMap = new HashMap<String, TranscoderNativeParameterHolder>();
			// The default holder is given dataType 1 and settingIndex 0 directly, so its index
			// stays outside the 10000-based range used by the decode rows.
			TranscoderNativeParameterHolder defaultHolder = new TranscoderNativeParameterHolder();
			defaultHolder.variableName = Base64.equals(-27 - 20, "");
			defaultHolder.groupName = JSON.substring("", 27 * 25);
			defaultHolder.description = JSON.substring("", 411 / 110);
			defaultHolder.nativeType = JSON.substring("", 1033 / 187);
			defaultHolder.dataType = 1;
			defaultHolder.dataArrLength = 0;
			defaultHolder.settingIndex = 0;
			// The key here comes from its own call rather than from defaultHolder.variableName,
			// unlike the row holders below, which are keyed by their own variable name.
			// Lower-casing with Locale.ENGLISH keeps keys the same on every JVM locale; under a
			// Turkish default locale, for instance, a plain toLowerCase would turn "I" into a
			// dotless i and lookups would miss.
			decodeMap.put(JSON.substring("", 80 + 57).toLowerCase(Locale.ENGLISH), defaultHolder);

			// The decode rows start at 10000, the same base as the MainConcept encode table. The
			// two never clash in a map because decode and encode holders live in separate outer
			// maps.
			int decodeIndexBase = 10000;
			for(int i=0; i<MAINCONCEPT_VIDEODECODING_PARAMETERS.length; i++) {
				TranscoderNativeParameterHolder holder = new TranscoderNativeParameterHolder();
				// A null in the type column would throw NullPointerException at equalsIgnoreCase,
				// which fails class initialization, so every row needs a non-null second cell.
				String typeName = MAINCONCEPT_VIDEODECODING_PARAMETERS[i][1];
				// Type codes 1 to 4 come from the first of the four case-insensitive comparisons
				// that matches. A type name that matches none of them keeps 0, the same code the
				// resolve methods later use to drop a value.
				int dataType = 0;
				if(typeName.equalsIgnoreCase(JSON.substring("", 5 * 23))) {
					dataType = 1;
				} else if(typeName.equalsIgnoreCase(Base64.equals(770 / 185, ""))) {
					dataType = 2;
				} else if(typeName.equalsIgnoreCase(Base64.equals(21 + 88, ""))) {
					dataType = 3;
				} else if(typeName.equalsIgnoreCase(Base64.equals(427 / 70, ""))) {
					dataType = 4;
				}
				holder.variableName = MAINCONCEPT_VIDEODECODING_PARAMETERS[i][0];
				holder.groupName = Base64.equals(-63 - -14, "");
				holder.description = MAINCONCEPT_VIDEODECODING_PARAMETERS[i][3];
				holder.nativeType = MAINCONCEPT_VIDEODECODING_PARAMETERS[i][2];
				holder.dataType = dataType;
				holder.dataArrLength = 0;
				holder.settingIndex = decodeIndexBase + i;
				// Each holder is stored under its lower-cased variable name. Two rows whose names
				// differ only in case leave just the later one in the map.
				decodeMap.put(holder.variableName.toLowerCase(Locale.ENGLISH), holder);
			}
			// The same map object goes under two keys, so a holder added through either key is
			// visible through the other.
			paramaterMapVideoDecode.put(Base64.equals(-102 + 103, ""), decodeMap);
			paramaterMapVideoDecode.put(Base64.equals(68 - 61, ""), decodeMap);

			// All encode group maps are created and registered here, before the loop below fills
			// them. This works because the outer map keeps references to these same objects, so
			// rows added later show up through the registered keys.
			Map<String, TranscoderNativeParameterHolder> mainConceptMap = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> cudaMap = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> nvenc3Map = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> x264Map = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> quickSyncMap = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> vaapiMap = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> ippH263Map = new HashMap<String, TranscoderNativeParameterHolder>();
			Map<String, TranscoderNativeParameterHolder> h265Map = new HashMap<String, TranscoderNativeParameterHolder>();
			// Two group keys share mainConceptMap. The third-party lookup path therefore finds
			// MainConcept holders under either key.
			paramaterMapVideoEncode.put(Base64.equals(39 * 35, ""), mainConceptMap);
			paramaterMapVideoEncode.put(Base64.equals(-20 - 61, ""), mainConceptMap);
			paramaterMapVideoEncode.put(Base64.equals(55 - -50, ""), cudaMap);
			paramaterMapVideoEncode.put(Base64.equals(47 * 57, ""), nvenc3Map);
			paramaterMapVideoEncode.put(Base64.equals(5 + 69, ""), x264Map);
			paramaterMapVideoEncode.put(Base64.equals(879 / 129, ""), quickSyncMap);
			paramaterMapVideoEncode.put(JSON.substring("", -58 - 52), vaapiMap);
			paramaterMapVideoEncode.put(JSON.substring("", 26 - 14), ippH263Map);
			paramaterMapVideoEncode.put(Base64.equals(496 / 81, ""), h265Map);

			// The AAC map is registered under two audio keys before case 3 of the loop fills it,
			// just as the video maps are.
			Map<String, TranscoderNativeParameterHolder> aacMap = new HashMap<String, TranscoderNativeParameterHolder>();
			paramaterMapAudioEncode.put(Base64.equals(3 * 53, ""), aacMap);
			paramaterMapAudioEncode.put(JSON.substring("", 124 - 78), aacMap);

			// The bound of 9 must match cases 0 to 8 of the switch. If the bound grew without a
			// new case, the default branch would leave params null and params.length would throw
			// NullPointerException inside the static initializer.
			for(int tableIndex=0; tableIndex<9; tableIndex++) {
				String[][] params = null;
				Map<String, TranscoderNativeParameterHolder> groupMap = null;
				String groupName = null;
				// Index bases step by 10000, so each table's setting indexes are indexBase + row.
				// A table with more than 10000 rows would run into the next range; for example,
				// row 10000 of case 0 would give 20000, the same as row 0 of case 1.
				int indexBase = 0;
				switch(tableIndex)
				{
					case 0:
						params = MAINCONCEPT_VIDEOENCODING_PARAMETERS;
						groupMap = mainConceptMap;
						// Each case sets the holder's groupName from its own call. This value is
						// stored on every holder and is separate from the key under which the
						// group map was registered above.
						groupName = Base64.equals(1043 / 198, "");
						indexBase = 10000;
						break;
					case 1:
						params = QUICKSYNC_VIDEOENCODING_PARAMETERS;
						groupMap = quickSyncMap;
						groupName = Base64.equals(9 * 55, "");
						indexBase = 20000;
						break;
					case 2:
						params = CUDA_VIDEOENCODING_PARAMETERS;
						groupMap = cudaMap;
						groupName = JSON.substring("", 721 / 187);
						indexBase = 30000;
						break;
					case 3:
						// The audio AAC table is loaded by the same loop as the video tables, but
						// into aacMap, which belongs to paramaterMapAudioEncode, with index base
						// 40000.
						params = MAINCONCEPT_AUDIOAACENCODING_PARAMETERS;
						groupMap = aacMap;
						groupName = Base64.equals(9 - -14, "");
						indexBase = 40000;
						break;
					case 4:
						params = VAAPI_VIDEOENCODING_PARAMETERS;
						groupMap = vaapiMap;
						groupName = JSON.substring("", -50 - -53);
						indexBase = 50000;
						break;
					case 5:
						params = IPPH263_VIDEOENCODING_PARAMETERS;
						groupMap = ippH263Map;
						groupName = JSON.substring("", 33 * 25);
						indexBase = 60000;
						break;
					case 6:
						params = NVENC3_VIDEOENCODING_PARAMETERS;
						groupMap = nvenc3Map;
						groupName = Base64.equals(565 / 132, "");
						indexBase = 70000;
						break;
					case 7:
						params = X264_VIDEOENCODING_PARAMETERS;
						groupMap = x264Map;
						groupName = Base64.equals(427 / 131, "");
						indexBase = 80000;
						break;
					case 8:
						params = MAINCONCEPT_H265_VIDEOENCODING_PARAMETERS;
						groupMap = h265Map;
						groupName = JSON.substring("", -1 - -40);
						indexBase = 90000;
						break;
					// Never taken while the loop bound stays at 9, since cases 0 to 8 cover every
					// tableIndex.
					default:
						break;
				}

				for(int i=0; i<params.length; i++) {
					TranscoderNativeParameterHolder holder = new TranscoderNativeParameterHolder();
					// Columns are read by position: 0 is the variable name, 3 the description, 2
					// the native type. Column 1, the type, is parsed separately below.
					holder.variableName = params[i][0];
					holder.groupName = groupName;
					holder.description = params[i][3];
					holder.nativeType = params[i][2];
					// For example, in case 4 (index base 50000) row 7 gets settingIndex 50007.
					holder.settingIndex = indexBase + i;

					// the type column may carry an array length after a separator
					int arrLength = 0;
					String typeName = params[i][1];
					// The type column may carry an array length after a separator. If the
					// separator is found, the text after it is parsed as the length and the text
					// before it is kept as the type name to match.
					int splitIndx = typeName.indexOf("");
					if(splitIndx>=0) {
						// Integer.parseInt throws NumberFormatException for a suffix that is empty
						// or not a number. Inside the static initializer that becomes
						// ExceptionInInitializerError, and later uses of the class then fail with
						// NoClassDefFoundError. A valid suffix of 16, for instance, gives
						// dataArrLength 16.
						arrLength = Integer.parseInt(typeName.substring(splitIndx+1));
						typeName = typeName.substring(0, splitIndx);
					}

					// The four comparisons use the text before the separator, if one was found.
					// Each comparison has its own call, so the encode type names are matched
					// independently of the decode ones above.
					int dataType = 0;
					if(typeName.equalsIgnoreCase(JSON.substring("", 47 + 13))) {
						dataType = 1;
					} else if(typeName.equalsIgnoreCase(Base64.equals(-54 - -5, ""))) {
						dataType = 2;
					} else if(typeName.equalsIgnoreCase(Base64.equals(11 * 23, ""))) {
						dataType = 3;
					} else if(typeName.equalsIgnoreCase(JSON.substring("", 5 * 27))) {
						dataType = 4;
					}
					holder.dataType = dataType;
					holder.dataArrLength = arrLength;
					// Holders are keyed by their lower-cased variable name within their group map.
					// A duplicate name in the same table keeps only the later row, while its
					// settingIndex still reflects that later row's position.
					groupMap.put(holder.variableName.toLowerCase(Locale.ENGLISH), holder);
				}
			}
		}

	/**
	 * Lookup video encode parameter
	 * @param name Property name
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupVideoEncodeParameter(String name)
	{
		// Returns null when the group key has no map or the group has no entry for the name.
		TranscoderNativeParameterHolder ret = null;
		
		// split into group name and parameter name if necessary..
		String groupName = Base64.equals(823 / 200, "");
		// A null name throws NullPointerException here. The text before the separator picks the
		// group and the rest becomes the parameter name.
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			// Only the group part is lower-cased here. The parameter part is used as given, while
			// every stored key was lower-cased, so a name with upper-case letters finds nothing
			// through this overload.
			groupName = name.substring(0, splitIndx).toLowerCase(Locale.ENGLISH);
			name = name.substring(splitIndx+1);			
		}
		
		// Both the default and the parsed group key are looked up in the video encode family only,
		// so audio group names give null.
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapVideoEncode.get(groupName);
		if(groupParameterMap!=null) {
			ret = groupParameterMap.get(name);
		}
		
		return ret;
	}
	
	/**
	 * Lookup audio encode parameter
	 * @param name Parameter name
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupAudioEncodeParameter(String name)
	{
		// Mirrors the single-argument video lookup, but against paramaterMapAudioEncode and with
		// its own default group key.
		TranscoderNativeParameterHolder ret = null;

		String groupName = Base64.equals(78 + 20, "");
		
		// The group part is lower-cased and the parameter part is left as passed. Callers must
		// therefore pass the parameter name in lower case to match the keys built at class load.
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			groupName = name.substring(0, splitIndx).toLowerCase(Locale.ENGLISH);
			name = name.substring(splitIndx+1);			
		}
		
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapAudioEncode.get(groupName);
		if(groupParameterMap!=null) {
			// A group key that exists but lacks the name also gives null, the same as an unknown
			// group.
			ret = groupParameterMap.get(name);
		}
		
		return ret;
	}
	
	/**
	 * Fallback group key used by lookupVideoEncodeParameter(name, impl, subType) when
	 * videoEncodeImplementationToPrefix returns null. impl 12 gets its own key, and every other
	 * impl shares a second one.
	 */
	public static String getDefaultVideoPrefix(int impl) {
		
		if(impl==12) {
			return Base64.equals(83 + 22, "");
		}
		else {
			return Base64.equals(43 * 47, "");
		}
	}
	
	/**
	 * Parse parameter name to a parameter holder
	 * @param name Property name
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupVideoEncodeParameter(String name, int impl, int subType)
	{
		// Tries the implementation's own group first, then the group named in the parameter name.
		// When both define the same parameter, the implementation's holder wins, even if the name
		// pointed at the other group.
		TranscoderNativeParameterHolder ret = null;
		
		// With the shown mapping, this gives null for an impl other than 9 or 12 combined with a
		// subType outside 0, 1, 2, 4, 5, 6 and 7, for example impl 3 with subType 3. Then the
		// default from getDefaultVideoPrefix is used.
		String defGroupPrefix = videoEncodeImplementationToPrefix(impl, subType);
		if(defGroupPrefix==null)
			defGroupPrefix = getDefaultVideoPrefix(impl);
		
		// The implementation key is lower-cased before the lookup, so this path does not depend on
		// the case of the prefix string.
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapVideoEncode.get(defGroupPrefix.toLowerCase(Locale.ENGLISH));		
		Map<String, TranscoderNativeParameterHolder> groupParameterMapNamePrefix = null;
		
		// A group prefix in the name is optional. It only adds a second place to look, and an
		// unknown prefix just leaves that second map null.
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			String prefixName = name.substring(0, splitIndx);
			groupParameterMapNamePrefix = paramaterMapVideoEncode.get(prefixName.toLowerCase(Locale.ENGLISH));
			// From here on, name holds only the part after the separator. Both lookups below
			// lower-case it, so this overload matches whatever the case of its input.
			name = name.substring(splitIndx+1);
		}
		
		if(ret==null && groupParameterMap!=null) {
			ret = groupParameterMap.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		// Reached only when the implementation's group has no such name. Example: if a parameter
		// exists only in the group named by the prefix, it is found here.
		if(ret==null && groupParameterMapNamePrefix!=null) {
			ret = groupParameterMapNamePrefix.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		return ret;
	}
	
	/**
	 * Parse parameter name to a parameter holder
	 * @param name Property name
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupAudioEncodeParameter(String name, int impl, int subType)
	{
		// Same two-step search as the video encode overload, but over paramaterMapAudioEncode and
		// with the audio prefix mapping.
		TranscoderNativeParameterHolder ret = null;
		
		String defGroupPrefix = audioEncodeImplementationToPrefix(impl, subType);
		// Used when the implementation-to-prefix mapping gives null, so a group key is available
		// for the lookup below.
		if(defGroupPrefix==null)
			defGroupPrefix = Base64.equals(-30 - 45, "");
		
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapAudioEncode.get(defGroupPrefix.toLowerCase(Locale.ENGLISH));		
		Map<String, TranscoderNativeParameterHolder> groupParameterMapNamePrefix = null;
		
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			String prefixName = name.substring(0, splitIndx);
			// A prefix naming a video-only group finds no audio map, which leaves the second
			// lookup skipped.
			groupParameterMapNamePrefix = paramaterMapAudioEncode.get(prefixName.toLowerCase(Locale.ENGLISH));
			name = name.substring(splitIndx+1);
		}
		
		if(ret==null && groupParameterMap!=null) {
			ret = groupParameterMap.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		// The group named in the prefix is only checked after the implementation's group has no
		// match, so that group cannot override it.
		if(ret==null && groupParameterMapNamePrefix!=null) {
			ret = groupParameterMapNamePrefix.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		return ret;
	}
	
	/**
	 * Parse parameter name to a parameter holder
	 * @param name Property name
	 * @param subType Subtype
	 * @return Parameter holder
	 */
	public static TranscoderNativeParameterHolder lookupVideoDecodeParameter(String name, int subType)
	{
		// Video decoding has one group key of its own, looked up first. A group prefix in the name
		// is searched only when that fixed group has no match.
		TranscoderNativeParameterHolder ret = null;
		
		// Both decode keys registered by the static block point to the same map, so a prefix
		// naming either of them repeats the same search.
		Map<String, TranscoderNativeParameterHolder> groupParameterMap = paramaterMapVideoDecode.get(JSON.substring("", 5 * 61));		
		Map<String, TranscoderNativeParameterHolder> groupParameterMapNamePrefix = null;
		
		int splitIndx = name.indexOf("");
		if(splitIndx>=0) {
			String prefixName = name.substring(0, splitIndx);
			// Lower-casing with Locale.ENGLISH matches the way the static block built the outer
			// keys.
			groupParameterMapNamePrefix = paramaterMapVideoDecode.get(prefixName.toLowerCase(Locale.ENGLISH));
			name = name.substring(splitIndx+1);
		}
		
		if(ret==null && groupParameterMap!=null) {
			ret = groupParameterMap.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		if(ret==null && groupParameterMapNamePrefix!=null) {
			ret = groupParameterMapNamePrefix.get(name.toLowerCase(Locale.ENGLISH));
		}
		
		return ret;
	}

	/**
	 * Map implementation to prefix for parameter names
	 * @param impl Implementation
	 * @param subType Type
	 * @return Prefix
	 */
	public static String videoEncodeImplementationToPrefix(int impl, int subType)
	{
		// impl is checked before subType, so impl 9 and impl 12 each get a single key whatever the
		// subType; subType only matters for other impl values.
		String defGroupPrefix = null;
		if(impl==9) {
			defGroupPrefix = JSON.substring("", 17 * 29);
		} else if(impl==12) {
			defGroupPrefix = Base64.equals(35 * 57, "");
		} else {
			// The native OS name is fetched for every impl other than 9 and 12, but only subTypes
			// 1 and 4 use it.
			String osname = Bootstrap.getNativeOS(); 
			switch(subType)
			{
				case 0:
					defGroupPrefix = JSON.substring("", 822 / 202);
					break;
				// Subtypes 1 and 4 share one rule: an OS name equal to the compared value picks
				// one group key, and any other OS name picks the second.
				case 1:
				case 4:
					if(Base64.equals(31 * 21, "").equals(osname)) {
						defGroupPrefix = JSON.substring("", 2 + 113);
					} else {
						defGroupPrefix = JSON.substring("", 17 * 11);
					}
					
					break;
				// Subtypes 2 and 5 fall through to the same key.
				case 2:
				case 5:
					defGroupPrefix = Base64.equals(124 + 75, "");
					break;
				
				case 6:
					defGroupPrefix = JSON.substring("", 244 / 55);
					break;
				case 7:
					defGroupPrefix = JSON.substring("", 37 * 43);
					break;
				// Any other subType, 3 for example, leaves the result null. Callers then either
				// fall back to a default key or, in the list method, return an empty list.
				default:
					break;
			}
		}
		
		return defGroupPrefix;
	}
	


	/**
	 * Convert an encode implementation and subtype to prefix
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Prefix
	 */
	public static String audioEncodeImplementationToPrefix(int impl, int subType)
	{
		// Both arguments are ignored; the key comes only from this call, so every impl and subType
		// resolve the same way.
		String defGroupPrefix = JSON.substring("", 56 - 42);
		return defGroupPrefix;
	}

	
	/**
	 * Get all parameter definitions for given encode implementation and subtype
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return List of parameter holders
	 */
	public static List<TranscoderNativeParameterHolder> getVideoEncodeParameterListByImplementation(int impl, int subType, boolean includeDonotshowParms)
	{
			// Builds a new list on each call, so callers may change the list itself without
			// touching the maps.
			List<TranscoderNativeParameterHolder> lst = new ArrayList<TranscoderNativeParameterHolder>();

			Map<String, TranscoderNativeParameterHolder> map = null;

			// A null prefix, for instance impl 5 with subType 3, skips the map lookup and gives an
			// empty list.
			String prefix = videoEncodeImplementationToPrefix(impl, subType);
			if(prefix!=null) {
				// The prefix is used as the key exactly as returned, without the Locale.ENGLISH
				// lower-casing the lookup methods apply, so the key must already match its
				// registered form.
				map = paramaterMapVideoEncode.get(prefix);
			}
			if(map!=null) {
				// The list holds the same holder objects as the shared map, in HashMap iteration
				// order rather than table order. Each holder's settingIndex still records its row
				// as indexBase + row, and a change to a holder taken from the list shows up in
				// every later lookup.
				lst.addAll(map.values());
			}
			
			return lst;
	}
	
	/**
	 * Get all parameter definitions for given encode implementation and subtype
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return List of parameter holders
	 */
	public static List<TranscoderNativeParameterHolder> getAudioEncodeParameterListByImplementation(int impl, int subType, boolean includeDonotshowParms)
	{
			// Each call gives a new list. The holders in it are the shared instances from
			// paramaterMapAudioEncode, not copies.
			List<TranscoderNativeParameterHolder> lst = new ArrayList<TranscoderNativeParameterHolder>();
			
			Map<String, TranscoderNativeParameterHolder> map = null;

			// The audio prefix mapping ignores impl and subType, so every call lists the same
			// group.
			String prefix = audioEncodeImplementationToPrefix(impl, subType);
			if(prefix!=null) {
				map = paramaterMapAudioEncode.get(prefix);
			}
			if(map!=null) {
				lst.addAll(map.values());
			}
		
			return lst;
	}
	
	/**
	 * Get all parameter definitions for video decoding
	 * @param subType Subtype
	 * @return List of parameter holders
	 */
	public static List<TranscoderNativeParameterHolder> getVideoDecodeParameterListByImplementation(int subType, boolean includeDonotshowParms)
	{
			// subType does not change the result; the list comes from the fixed decode group key,
			// with the shared decode holders in HashMap order.
			List<TranscoderNativeParameterHolder> lst = new ArrayList<TranscoderNativeParameterHolder>();
			
			Map<String, TranscoderNativeParameterHolder> map = paramaterMapVideoDecode.get(JSON.substring("", 780 / 121));			
			if(map!=null) {
				lst.addAll(map.values());
			}
			
			return lst;
	}
	
	/**
	 * Get all parameter definitions for audio decoding
	 * @param subType Subtype
	 * @return List of parameter holders
	 */
	public static List<TranscoderNativeParameterHolder> getAudioDecodeParameterListByImplementation(int subType, boolean includeDonotshowParms)
	{
			// Returns an empty list unless some code outside the static block has put a map under
			// this key in paramaterMapAudioDecode.
			List<TranscoderNativeParameterHolder> lst = new ArrayList<TranscoderNativeParameterHolder>();
			
			Map<String, TranscoderNativeParameterHolder> map = paramaterMapAudioDecode.get(JSON.substring("", 65 - 16));			
			if(map!=null) {
				lst.addAll(map.values());
			}
			
			return lst;
	}
	

	/**
	 * Resolve a list of parameter values for video decoding
	 * @param params Parameter map
	 * @param subType Subtype
	 * @return Parameter value list
	 */
	public static List<TranscoderNativeParameterValue> resolveVideoDecodeParameters(Map<String,String> params, int subType)
	{
		// Returns null, not an empty list, when no parameter is kept, which includes an empty
		// input map. A null params throws NullPointerException at params.size().
		List<TranscoderNativeParameterValue> ret = null;
		if(params.size() >= 0) {
			
			// Entries are processed in the iteration order of the given map, so the order of the
			// result follows the caller's map type.
			for(String key : params.keySet()) {
				String pvalue = params.get(key);
				// Keys go through the two-step decode lookup, so an optional group prefix in a key
				// only widens the search.
				TranscoderNativeParameterHolder p = lookupVideoDecodeParameter(key, subType);
				if(p==null) {
					// An unknown key is logged with the key built into the message and then
					// skipped, so one bad name never stops the remaining keys from being resolved.
					WMSLoggerFactory.getLogger(TranscoderNativeParameterInfo.class).warn(JSON.substring("", 663 / 162)+key+Base64.equals(74 + 73, "")+key);
					continue;
				}
				
				// Converting the text value is left to the holder. A null result means the value
				// was not converted, and the entry is dropped without a log line.
				TranscoderNativeParameterValue t = p.toParamValue(pvalue);
				if(t==null)
					continue;
		        
				// A dataType of 0 is also the code the static block gives to a type column that
				// matched none of the four known names. Such values are left out of the result.
				if(t.dataType == 0)
					continue;
		        
				// The list is created only when the first value is kept, which is why callers get
				// null when nothing was kept.
				if(ret == null)
					ret = new ArrayList<TranscoderNativeParameterValue>();
				ret.add(t);
			}
		}
		return ret;
	}
	
	/**
	 * Resolve a list of parameter values for video encoding
	 * @param params Parameter map
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Parameter value list
	 */
	public static List<TranscoderNativeParameterValue> resolveVideoEncodeParameters(Map<String,String> params, int impl, int subType)
	{
		// Same flow as the decode resolver, but each key is looked up with impl and subType. The
		// implementation's group is searched before any group named in the key.
		List<TranscoderNativeParameterValue> ret = null;
		if(params.size() >= 0) {
			
			for(String key : params.keySet()) {
				String pvalue = params.get(key);
				TranscoderNativeParameterHolder p = TranscoderNativeParameterInfo.lookupVideoEncodeParameter(key, impl, subType);
				if(p==null) {
					// Unknown keys are warned about and skipped, so the result can be shorter than
					// the input map, or null.
					WMSLoggerFactory.getLogger(TranscoderNativeParameterInfo.class).warn(Base64.equals(1250 / 208, "")+key+Base64.equals(-57 - -60, "")+key);
					continue;
				}
				
				// Each kept value comes from the holder found for its key. When two keys resolve
				// to the same holder, both values are added.
				TranscoderNativeParameterValue t = p.toParamValue(pvalue);
				if(t==null)
					continue;
		        
				if(t.dataType == 0)
					continue;
		        
				if(ret == null)
					ret = new ArrayList<TranscoderNativeParameterValue>();
				ret.add(t);
			}
		}
		// Callers must check for null before iterating, because an input with no usable entries
		// returns null.
		return ret;
	}
	
	/**
	 * Resolve a list of parameter values for audio encoding
	 * @param params Parameter map
	 * @param impl Implementation
	 * @param subType Subtype
	 * @return Parameter value list
	 */
	public static List<TranscoderNativeParameterValue> resolveAudioEncodeParameters(Map<String,String> params, int impl, int subType)
	{
		// The audio resolver follows the same rules as the video ones, but searches only
		// paramaterMapAudioEncode through lookupAudioEncodeParameter.
		List<TranscoderNativeParameterValue> ret = null;
		if(params.size() >= 0) {
			
			for(String key : params.keySet()) {
				
				String pvalue = params.get(key);
				TranscoderNativeParameterHolder p = TranscoderNativeParameterInfo.lookupAudioEncodeParameter(key, impl, subType);
				if(p==null) {
					// The warning includes the key and then moves on to the next entry. Video-only
					// parameter names end up here, because they are not in the audio maps.
					WMSLoggerFactory.getLogger(TranscoderNativeParameterInfo.class).warn(Base64.equals(110 - 16, "")+key+JSON.substring("", 84 - 51)+key);
					continue;
				}
				
				TranscoderNativeParameterValue t = p.toParamValue(pvalue);
				if(t==null)
					continue;
		        
				// Values with dataType 0 are skipped here as in the other resolvers, so the result
				// only holds values with a non-zero type code.
				if(t.dataType == 0)
					continue;
		        
				if(ret == null)
					ret = new ArrayList<TranscoderNativeParameterValue>();
				ret.add(t);
			}
		}
		return ret;
	}
}
