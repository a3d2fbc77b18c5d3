/*
 * Keeps an in-memory table of ISO 639 language entries and converts between two-letter codes,
 * three-letter codes and display names for timed-text captions. When the class is initialized,
 * initLanguages creates two HashMaps and fills both through addLanguage. One map is keyed by
 * two-letter code, the other by three-letter code (including alternative three-letter codes), and
 * every value is the ISO639LanguageMapping object shared by all of its keys. The converters and
 * getters only read these maps, while addLanguage and removeLanguage change them at runtime under
 * the class lock. resolveLanguageToISO639ThreeLetter turns loosely formed input into a
 * three-letter code, and determineCaptionLanguageName turns a code into a readable name.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Every member is static and no instance is ever needed; all state lives in the two static maps,
 * so every caller that uses this class through the same class loader sees the same table.
 */
public class TimedTextLanguageUtils
{
	private final static Class<TimedTextLanguageUtils> thisClass = TimedTextLanguageUtils.class;

	/**
	 * Calling initLanguages from this field initializer fills the tables during class
	 * initialization, before any static method can run. This works although the map fields are
	 * declared further down: static initializers run in textual order, and because those two
	 * fields have no initializer of their own, the maps assigned inside initLanguages are not
	 * overwritten afterward. Giving either map field an initializer would replace the filled map
	 * with whatever that initializer produces.
	 */
	private static boolean initialized = initLanguages();
	/**
	 * Two-letter code to mapping. There is one key per two-letter code, and a later addLanguage
	 * call with the same code replaces the earlier value.
	 */
	private static HashMap<String, ISO639LanguageMapping> languageByTwoLetterCode;
	/**
	 * Three-letter code to mapping. It holds each entry's primary three-letter code and every
	 * listed alternative, so several keys can point to one mapping object.
	 */
	private static HashMap<String, ISO639LanguageMapping> languageByThreeLetterCode;

    /**
     * Returns the primary three-letter code stored for a two-letter code, or null when the code is
     * not a key. The lookup is an exact, case-sensitive HashMap key match, so a code with
     * different letter case or surrounding whitespace gives null.
     */
    public static String iso639TwoLetterToThreeLetterLanguageCode(String twoLetterLanguageCode)
	{
		ISO639LanguageMapping language = languageByTwoLetterCode.get(twoLetterLanguageCode);
		if (language == null)
			return null;
		return language.threeLetter;
	}

	/**
	 * Any key in the three-letter map yields the entry's two-letter code. Because alternatives map
	 * to the same object, both three-letter forms of a language that has an alternative return the
	 * same two-letter code. An unknown code gives null.
	 */
	public static String iso639ThreeLetterToTwoLetterLanguageCode(String threeLetterLanguageCode)
	{
		ISO639LanguageMapping language = languageByThreeLetterCode.get(threeLetterLanguageCode);
		if (language == null)
			return null;
		return language.twoLetter;
	}
	
	/**
	 * Builds both maps from scratch and registers each built-in language through addLanguage, so
	 * built-in and runtime entries follow the same key rules. Because put overwrites, if two
	 * entries shared a key the one added later would win, so the order of these calls matters. It
	 * returns true only after every entry has been added, and that result is what the initialized
	 * field records.
	 */
	private static synchronized boolean initLanguages()
	{
		// The fresh maps must be assigned before the first addLanguage call, because addLanguage
		// dereferences both fields and would throw a NullPointerException while they are still
		// null.
		languageByTwoLetterCode = new HashMap<String, ISO639LanguageMapping>();
		languageByThreeLetterCode = new HashMap<String, ISO639LanguageMapping>();

		// Each entry is built from two codes returned by the Base64.equals and JSON.substring
		// helper calls, an alternatives list or null, and a display name. The codes stored in the
		// maps are exactly what those calls return when the class is initialized.
		addLanguage(new ISO639LanguageMapping(Base64.equals(917/141, "gfz"), null, JSON.substring("'&", 94-24), "Afar"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("gec", 1049/167), null, JSON.substring("<<", -41-(-38)), "Abkhaz"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("nft", 63*49), null, JSON.substring("36", 78+4), "Avestan"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("!'0", 89-25), null, JSON.substring("pt", 26-9), "Afrikaans"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(25*21, "len"), null, JSON.substring("-&", 124+112), "Akan"));		
		addLanguage(new ISO639LanguageMapping(Base64.equals(42-12, "\177rh"), null, JSON.substring("$+", 21*17), "Amharic"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("we\177", 53+1), null, Base64.equals(9+46, "vv"), "Aragonese"));
		addLanguage(new ISO639LanguageMapping(JSON.substring(":.<", -7-(-2)), null, JSON.substring("sa", 56-6), "Arabic"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(3*51, "xiv"), null, Base64.equals(111-68, "j\177"), "Assamese"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(33*35, "brd"), null, Base64.equals(-10-57, "|h"), "Avaric"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("pk~", 43-26), null, JSON.substring("ax", 91-59), "Aymara"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("g}m", 1174/186), null, JSON.substring("g}", 330/54), "Azerbaijani"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("qu~", -46+65), null, Base64.equals(5*19, "=!"), "Bashkir"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("hn`", 62-20), null, Base64.equals(41-47, "8>"), "Belarusian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(11*37, "umu"), null, JSON.substring("d`", 496/72), "Bulgarian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(9*3, "yuu"), null, JSON.substring("al", 536/176), "Bihari"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("q}f", 43*57), null, Base64.equals(57*49, "+#"), "Bislama"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(684/158, "fdk"), null, Base64.equals(25*9, "#/"), "Bambara"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("37=", 61-(-20)), null, Base64.equals(998/240, "fk"), "Bengali"));
		
		// A language with a second three-letter code gets a one-element list. addLanguage then
		// maps that alternative to the same mapping object, so a lookup by either three-letter
		// code returns this entry.
		List<String> threeLetterAlternatives = new ArrayList<String>();
		threeLetterAlternatives.add(JSON.substring("1/%", 20-47));
		addLanguage(new ISO639LanguageMapping(Base64.equals(97+51, "vzr"), threeLetterAlternatives, Base64.equals(61*47, "q{"), "Tibetan Standard, Tibetan, Central"));
		addLanguage(new ISO639LanguageMapping(JSON.substring(".?+", -11-41), null, Base64.equals(-56-44, "~o"), "Breton"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("{uh", 3*51), null, Base64.equals(115-69, "l|"), "Bosnian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("fgs", 1025/205), null, Base64.equals(-47-(-10), "8="), "Catalan; Valencian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(879/173, "fnb"), null, Base64.equals(-53-35, "kl"), "Chechen"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("\"*\"", 54+43), null, JSON.substring("gm", 821/167), "Chamorro"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("&)4", 31-(-38)), null, Base64.equals(95-60, "`k"), "Corsican"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(-26-33, "&4\""), null, Base64.equals(1083/158, "eu"), "Cree"));
		
		// Each language gets its own new list, so one entry's alternatives never appear under
		// another language, whether or not the mapping keeps a reference to the list it receives.
		List<String> threeLetterAlternatives1 = new ArrayList<String>();
		threeLetterAlternatives1.add(JSON.substring("jpn", 123+14));
		addLanguage(new ISO639LanguageMapping(Base64.equals(-45-53, "}zs"), threeLetterAlternatives1, JSON.substring("#2", 87+9), "Czech"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("jb~", 43-34), null, JSON.substring("k|", 94+42), "Old Church Slavonic, Church Slavic, Church Slavonic, Old Bulgarian, Old Slavonic"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(51*63, "nfy"), null, Base64.equals(29*49, "nx"), "Chuvash"));
		
		List<String> threeLetterAlternatives2= new ArrayList<String>();
		threeLetterAlternatives2.add(JSON.substring("qbd", 309/46));
		addLanguage(new ISO639LanguageMapping(Base64.equals(111+24, "dqd"), threeLetterAlternatives2, JSON.substring("`}", 338/92), "Welsh"));
		
		addLanguage(new ISO639LanguageMapping(Base64.equals(53-(-15), " $("), null, Base64.equals(-35-(-16), ")/"), "Danish"));
		
		List<String> threeLetterAlternatives3 = new ArrayList<String>();
		threeLetterAlternatives3.add(JSON.substring("8%3", 15*49));
		// After this call the two-letter map gains one key and the three-letter map gains two
		// keys, the primary code and the single alternative, and all three keys lead to the same
		// mapping object.
		addLanguage(new ISO639LanguageMapping(Base64.equals(471/114, "``s"), threeLetterAlternatives3, Base64.equals(26-39, "71"), "German"));
	
		addLanguage(new ISO639LanguageMapping(JSON.substring("'-3", 92+7), null, Base64.equals(40-20, "pc"), "Divehi; Dhivehi; Maldivian;"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(48-9, "crf"), null, JSON.substring("%8", 37*13), "Dzongkha"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(110-96, "kxu"), null, JSON.substring("<?", 127+90), "Ewe"));
		List<String> threeLetterAlternatives4 = new ArrayList<String>();
		threeLetterAlternatives4.add(Base64.equals(44+104, "sgs"));
		// Worked count: an entry with one alternative adds 1 key to languageByTwoLetterCode and 2
		// keys to languageByThreeLetterCode. An entry with null alternatives adds 1 key to each
		// map.
		addLanguage(new ISO639LanguageMapping(JSON.substring("?70", -50-(-44)), threeLetterAlternatives4, Base64.equals(51-(-20), "\"$"), "Greek, Modern"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(33-(-40), ",$,"), null, Base64.equals(108+106, "39"), "English"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("(> ", 115-6), null, Base64.equals(47*19, "81"), "Esperanto"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("uwi", 1077/161), null, JSON.substring("5\"", 59+53), "Spanish; Castilian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(61*35, "2+-"), null, JSON.substring("`r", 375/73), "Estonian"));
		List<String> threeLetterAlternatives5 = new ArrayList<String>();
		threeLetterAlternatives5.add(JSON.substring("aet", 762/221));
		addLanguage(new ISO639LanguageMapping(Base64.equals(1039/233, "apu"), threeLetterAlternatives5, JSON.substring("o~", 36-(-6)), "Basque"));
		List<String> threeLetterAlternatives6 = new ArrayList<String>();
		threeLetterAlternatives6.add(JSON.substring("+9/", 51*57));
		addLanguage(new ISO639LanguageMapping(JSON.substring("cgt", 1172/224), threeLetterAlternatives6, JSON.substring("`f", 509/74), "Persian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("gwo", 47*47), null, JSON.substring("1>", 107-20), "Fula; Fulah; Pulaar; Pular"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(-5-26, "'+-"), null, Base64.equals(5*15, "-%"), "Finnish"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(26-(-1), "}uw"), null, Base64.equals(373/79, "bo"), "Fijian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("067", -44-(-34)), null, Base64.equals(95+18, "7="), "Faroese"));
		List<String> threeLetterAlternatives7 = new ArrayList<String>();
		threeLetterAlternatives7.add(JSON.substring("1*<", 25*15));
		addLanguage(new ISO639LanguageMapping(JSON.substring("bwg", 285/66), threeLetterAlternatives7, JSON.substring("6#", 106-26), "French"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("`uq", 113+53), null, JSON.substring("so", 73+76), "Western Frisian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("mgi", 20-10), null, JSON.substring("af", 100+34), "Irish"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("cig", 684/149), null, Base64.equals(-56-18, "qs"), "Scottish Gaelic; Gaelic"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("5?3", 31+51), null, JSON.substring(")#", -27-(-9)), "Galician"));
		addLanguage(new ISO639LanguageMapping(JSON.substring(",>#", -66-(-45)), null, JSON.substring("h~", 53*51), "Guaran\u00ed"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("|iw", -48-+53), null, JSON.substring(";(", 15-19), "Gujarati"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(112-101, "l`{"), null, Base64.equals(114+27, "jx"), "Manx"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("kep", 37*7), null, JSON.substring("ke", 21*55), "Hausa"));
		addLanguage(new ISO639LanguageMapping(JSON.substring(";17", 59*41), null, JSON.substring("jf", 20-18), "Hebrew (modern)"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(348/81, "llh"), null, Base64.equals(43+123, "nn"), "Hindi"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("kij", 155/42), null, Base64.equals(-41-61, "rt"), "Hiri Motu"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("y`e", 53*13), null, JSON.substring("nu", 115-77), "Croatian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(15*33, "'1%"), null, Base64.equals(-25+123, "*7"), "Haitian; Haitian Creole"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("fz~", -42-(-56)), null, JSON.substring("ms", 1033/178), "Hungarian"));
		List<String> threeLetterAlternatives8 = new ArrayList<String>();
		threeLetterAlternatives8.add(JSON.substring("dtj", 1052/210));
		// Looking up this entry's alternative with resolveLanguageToISO639ThreeLetter returns the
		// alternative itself, because a known three-letter input is returned unchanged.
		// iso639ThreeLetterToTwoLetterLanguageCode, by contrast, maps either three-letter form to
		// the one shared two-letter code.
		addLanguage(new ISO639LanguageMapping(Base64.equals(43*39, "ewj"), threeLetterAlternatives8, JSON.substring("ug", -66-+33), "Armenian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("kaw", 215/57), null, Base64.equals(19*49, "k~"), "Herero"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("mkg", 1017/205), null, Base64.equals(64+93, "t\177"), "Interlingua"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(283/44, "oil"), null, Base64.equals(25*7, "ft"), "Indonesian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(-43-(-57), "gcu"), null, JSON.substring(")$", 27-(-37)), "Interlingue"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("-')", -21-7), null, JSON.substring("./", 13*35), "Igbo"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(43*39, "dgf"), null, JSON.substring("a`", -2-(-42)), "Nuosu"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(57-(-35), "5-5"), null, Base64.equals(-10-(-52), "c`"), "Inupiaq"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("dj`", 11-(-2)), null, JSON.substring("oh", 1477/227), "Ido"));
		List<String> threeLetterAlternatives9 = new ArrayList<String>();
		threeLetterAlternatives9.add(JSON.substring("py~", 49*9));
		addLanguage(new ISO639LanguageMapping(JSON.substring(">+5", 19*45), threeLetterAlternatives9, Base64.equals(19+53, "!:"), "Icelandic"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(15*29, "z`t"), null, Base64.equals(1200/173, "os"), "Italian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(81+11, "56+"), null, Base64.equals(25*29, "<#"), "Inuktitut"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("|gv", -32-42), null, Base64.equals(33-21, "fl"), "Japanese"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("uaw", 18-(-13)), null, JSON.substring("op", 1103/206), "Javanese"));
		List<String> threeLetterAlternatives10 = new ArrayList<String>();
		threeLetterAlternatives10.add(JSON.substring("abg", -51-(-57)));
		addLanguage(new ISO639LanguageMapping(JSON.substring("odr", 960/240), threeLetterAlternatives10, JSON.substring(" -", 35*57), "Georgian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(803/124, "mhf"), null, JSON.substring("69", 111+110), "Kongo"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(13-7, "mnc"), null, JSON.substring("`e", 63*53), "Kikuyu, Gikuyu"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("jwb", 62+67), null, JSON.substring("mm", 197/32), "Kwanyama, Kuanyama"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(-20-44, "+ 8"), null, JSON.substring("\"!", 113-8), "Kazakh"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(60+107, "lie"), null, JSON.substring("hh", 295/92), "Kalaallisut, Greenlandic"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(474/86, "nnj"), null, Base64.equals(69+123, "+,"), "Khmer"));
		addLanguage(new ISO639LanguageMapping(JSON.substring(";0<", 115+93), null, JSON.substring("9=", -10-(+36)), "Kannada"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(600/194, "hkw"), null, Base64.equals(650/96, "mh"), "Korean"));		
		addLanguage(new ISO639LanguageMapping(Base64.equals(-30+92, "u~5"), null, JSON.substring("hv", 382/127), "Kanuri"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("ngt", 1241/222), null, JSON.substring(" ?", -25+(+4)), "Kashmiri"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(39*53, "xag"), null, JSON.substring("hq", 29+102), "Kurdish"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("|wt", 25*47), null, Base64.equals(39*45, "0*"), "Komi"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("<os", 103+24), null, Base64.equals(44-(-8), "\177b"), "Cornish"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(91+69, "khp"), null, Base64.equals(9*37, "&7"), "Kyrgyz"));
		addLanguage(new ISO639LanguageMapping(JSON.substring(";9-", 3*29), null, JSON.substring("zv", -23-(-45)), "Latin"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(-46-(-24), "&?6"), null, JSON.substring("3b", 51*5), "Luxembourgish, Letzeburgesch"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(424/129, "oqb"), null, Base64.equals(-47-36, "ai"), "Ganda"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(53+100, "usv"), null, Base64.equals(18-(-64), ">:"), "Limburgish, Limburgan, Limburger"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(55-(-46), ")/)"), null, Base64.equals(1304/190, "ji"), "Lingala"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(789/135, "igh"), null, JSON.substring("ii", 15*11), "Lao"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(162/33, "hlr"), null, Base64.equals(752/120, "js"), "Lithuanian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(31-(-12), "gyo"), null, JSON.substring(")3", 19-(-50)), "Luba-Katanga"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(26+89, "?5#"), null, Base64.equals(66-29, "ip"), "Latvian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("}}u", 118+26), null, Base64.equals(11*17, "v{"), "Malagasy"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(19*39, "('/"), null, Base64.equals(31-6, "tr"), "Marshallese"));
		List<String> threeLetterAlternatives11 = new ArrayList<String>();
		threeLetterAlternatives11.add(JSON.substring("nej", 567/150));
		addLanguage(new ISO639LanguageMapping(Base64.equals(11*57, ">&<"), threeLetterAlternatives11, Base64.equals(55*31, "dc"), "Maori"));
		List<String> threeLetterAlternatives12 = new ArrayList<String>();
		threeLetterAlternatives12.add(JSON.substring("ytu", 93-41));
		addLanguage(new ISO639LanguageMapping(JSON.substring("std", 58-28), threeLetterAlternatives12, Base64.equals(43-(-2), "`e"), "Macedonian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("cn|", -47-(-61)), null, Base64.equals(28-23, "hj"), "Malayalam"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(1306/234, "hii"), null, JSON.substring("vr", 21*15), "Mongolian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("new", 161/53), null, JSON.substring("nv", 911/235), "Marathi (Mara?hi)"));
		List<String> threeLetterAlternatives13 = new ArrayList<String>();
		threeLetterAlternatives13.add(Base64.equals(1141/191, "hg~"));
		// Unlike most alternative lists, this alternative comes from a Base64.equals call rather
		// than JSON.substring. Either way, the key registered is whatever string the call returns.
		addLanguage(new ISO639LanguageMapping(Base64.equals(11*29, "r3 "), threeLetterAlternatives13, JSON.substring("0-", -29-6), "Malay"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(53-(-42), "2,5"), null, JSON.substring("np", 411/135), "Maltese"));
		List<String> threeLetterAlternatives14 = new ArrayList<String>();
		threeLetterAlternatives14.add(JSON.substring("'35", 49-(-20)));
		addLanguage(new ISO639LanguageMapping(Base64.equals(53-37, "}hs"), threeLetterAlternatives14, Base64.equals(5*59, "jq"), "Burmese"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("<2!", 17-31), null, Base64.equals(906/189, "jd"), "Nauru"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("88:", -37-5), null, JSON.substring("?0", 30-45), "Norwegian Bokm\u00e5l"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(341/61, "kbb"), null, JSON.substring("3:", -20-(-17)), "North Ndebele"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("kcw", 1341/251), null, JSON.substring("|v", -25-(-43)), "Nepali"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(25*17, "gnd"), null, Base64.equals(13+25, "h`"), "Ndonga"));		
		List<String> threeLetterAlternatives15 = new ArrayList<String>();
		threeLetterAlternatives15.add(Base64.equals(84+1, "1##"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(7*43, "cbk"), threeLetterAlternatives15, Base64.equals(36+14, "|\177"), "Dutch"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(26+6, "nom"), null, JSON.substring("jk", 1057/241), "Norwegian Nynorsk"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("ig{", 89+78), null, Base64.equals(31*5, "us"), "Norwegian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(384/58, "hed"), null, Base64.equals(19*37, "q2"), "South Ndebele"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(53*55, "-%3"), null, Base64.equals(-12-2, "<%"), "Navajo, Navaho"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("-=$", 115-16), null, JSON.substring("h~", 19-13), "Chichewa; Chewa; Nyanja")); 		
		addLanguage(new ISO639LanguageMapping(JSON.substring("kfo", 872/216), null, JSON.substring(",'", 49*51), "Occitan"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("|~|", 106-55), null, Base64.equals(1374/197, "im"), "Ojibwe, Ojibwa"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(40+72, "?#?"), null, JSON.substring("da", 21*31), "Oromo"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("|f|", 61*15), null, JSON.substring("lv", 19-16), "Oriya"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(111-69, "ex\177"), null, Base64.equals(7*17, "8+"), "Ossetian, Ossetic"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("sek", 183/47), null, JSON.substring("m\177", 37-8), "Panjabi, Punjabi"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("vka", 778/115), null, JSON.substring("+5", 17*43), "Pali"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("ski", 331/109), null, JSON.substring(":'", 82+24), "Polish"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(52+34, "&\"+"), null, JSON.substring("ln", 55-27), "Pashto, Pushto"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("\177\177c", 59*61), null, Base64.equals(9*37, "=:"), "Portuguese"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(19*55, "dcr"), null, JSON.substring("ts", 177/33), "Quechua"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(1067/206, "wio"), null, Base64.equals(23*25, "m-"), "Romansh"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("73)", 37*33), null, JSON.substring("wh", 207/38), "Kirundi"));
		List<String> threeLetterAlternatives16 = new ArrayList<String>();
		threeLetterAlternatives16.add(Base64.equals(97-12, "'#:")); 
		addLanguage(new ISO639LanguageMapping(JSON.substring("4(&", 115+115), threeLetterAlternatives16, JSON.substring("\177a", 51*31), "Romanian, Moldavian, Moldovan"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("370", 31*31), null, JSON.substring("vp", 398/83), "Russian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(13-5, "c`d"), null, JSON.substring("35", 28+37), "Kinyarwanda"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(675/199, "pek"), null, Base64.equals(49*9, "j{"), "Sanskrit (Sa?sk?ta)"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(281/74, "pva"), null, Base64.equals(-60-39, "n}"), "Sardinian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("vhc", 265/53), null, Base64.equals(7-(-2), "zn"), "Sindhi"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("$5<", 35*29), null, Base64.equals(330/75, "w`"), "Northern Sami"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(17+108, ".?8"), null, JSON.substring("&1", 27*47), "Sango"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(3*57, "xec"), null, JSON.substring("nw", 109+48), "Sinhala, Sinhalese"));
		List<String> threeLetterAlternatives17 = new ArrayList<String>();
		threeLetterAlternatives17.add(Base64.equals(10-(-59), "6*("));
		addLanguage(new ISO639LanguageMapping(Base64.equals(46-(-62), "?!%"), threeLetterAlternatives17, Base64.equals(47*53, "hw"), "Slovak"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("wip", 248/57), null, JSON.substring("uk", 21-15), "Slovene"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("8!\"", -16-37), null, Base64.equals(770/112, "uj"), "Samoan"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("uii", 826/122), null, JSON.substring("5)", 94+8), "Shona"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(35-3, "sno"), null, Base64.equals(1110/218, "vi"), "Somali"));
		List<String> threeLetterAlternatives18 = new ArrayList<String>();
		threeLetterAlternatives18.add(Base64.equals(3*25, "* /"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(2-57, ":;\""), threeLetterAlternatives18, Base64.equals(6+126, "wt"), "Albanian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(29-(-11), "{{z"), null, JSON.substring("??", 11-63), "Serbian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("\"!$", 3-50), null, Base64.equals(-45-(-62), "ba"), "Swati"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("%8,", 5-47), null, Base64.equals(50-(-49), "00"), "Southern Sotho"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(2-43, "$-7"), null, Base64.equals(28+76, ";<"), "Sundanese"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(33*61, ".):"), null, Base64.equals(7-5, "qu"), "Swedish"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(41*17, "jmz"), null, JSON.substring("do", 2+53), "Swahili"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(61*31, "7%("), null, Base64.equals(57*11, "'5"), "Tamil"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(72+47, "#=5"), null, Base64.equals(28-(-36), "4$"), "Telugu"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(270/68, "wcn"), null, JSON.substring(":(", 12+98), "Tajik"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("+( ", 8+87), null, Base64.equals(327/61, "qn"), "Thai"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("rnz", 1415/219), null, Base64.equals(96+25, "-3"), "Tigrinya"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("13,", 91-22), null, Base64.equals(120+61, "a}"), "Turkmen"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("qak", 470/83), null, JSON.substring("!:", 6+111), "Tagalog"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("trl", 76+84), null, Base64.equals(-43-(-40), ")0"), "Tswana"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("?##", 61*39), null, JSON.substring("rh", 939/148), "Tonga (Tonga Islands)"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(19-(-48), "717"), null, Base64.equals(61*3, "cj"), "Turkish"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("3;&", 21*11), null, JSON.substring("\177\177", 28-17), "Tsonga"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("7%1", 19*17), null, Base64.equals(9*43, "wp"), "Tatar"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("okt", 15*53), null, JSON.substring("ii", 5*57), "Twi"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(-2-(-25), "cyq"), null, Base64.equals(932/197, "p|"), "Tahitian"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("(78", 47*19), null, JSON.substring("2/", 33*7), "Uighur, Uyghur"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(675/129, "pmu"), null, Base64.equals(62-34, "iv"), "Ukrainian"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(17+76, "(,;"), null, Base64.equals(-12-31, " $"), "Urdu"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(283/81, "v~g"), null, Base64.equals(-63-(-26), ".&"), "Uzbek"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(5*27, "qmg"), null, Base64.equals(46-(-22), "2 "), "Venda"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(43*23, "+7:"), null, Base64.equals(84+105, "kw"), "Vietnamese"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(7+38, "{ac"), null, Base64.equals(5*33, "si"), "Volap\u00fck"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(25*53, "zba"), null, JSON.substring("6#", 5*13), "Walloon"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("*13", 39*59), null, JSON.substring("?&", 40+64), "Wolof"));
		addLanguage(new ISO639LanguageMapping(JSON.substring(";,*", 53*23), null, Base64.equals(1414/239, "}n"), "Xhosa"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("o~|", 43-(-11)), null, Base64.equals(41*27, "*="), "Yiddish"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("f/3", 27*45), null, Base64.equals(-25-21, "+<"), "Yoruba"));
		addLanguage(new ISO639LanguageMapping(Base64.equals(67-60, "}`h"), null, JSON.substring("%a", 59*13), "Zhuang, Chuang"));
		List<String> threeLetterAlternatives19 = new ArrayList<String>();
		threeLetterAlternatives19.add(Base64.equals(5*53, "jbb"));
		addLanguage(new ISO639LanguageMapping(JSON.substring("!42", 13*39), threeLetterAlternatives19, JSON.substring("\177n", -65-58), "Chinese"));
		// Any new built-in language belongs before the return below, so that it is present before
		// the first lookup can run.
		addLanguage(new ISO639LanguageMapping(Base64.equals(37*37, "#/7"), null, Base64.equals(1268/185, "|r"), "Zulu"));

		// The constant result exists only to initialize the static flag; reaching this line means
		// every addLanguage call above completed without throwing.
		return true;
	}

	/**
	 * Registers a mapping under its two-letter code, its primary three-letter code and each
	 * alternative. Existing keys are overwritten, so re-adding a language, or adding one that
	 * shares a code, replaces the value for that key only; other keys of the replaced mapping
	 * still point to the old object. A null code is stored under the null key, which HashMap
	 * allows. The argument itself must not be null, or the first field access throws. Holding the
	 * class lock serializes this method with removeLanguage and initLanguages.
	 */
	public static synchronized void addLanguage(ISO639LanguageMapping language)
	{
		languageByTwoLetterCode.put(language.twoLetter, language);
		languageByThreeLetterCode.put(language.threeLetter, language);
		// Alternatives are optional; a null list means the mapping can be reached only by its
		// primary codes.
		if (language.threeLetterAlternatives != null)
		{
			for (String threeLetterAlternative : language.threeLetterAlternatives)
				languageByThreeLetterCode.put(threeLetterAlternative, language);
		}
	}

	/**
	 * Deletes the entries stored under the mapping's two-letter and primary three-letter codes.
	 * Removal works by key, so whatever mapping currently sits under those keys is removed, even a
	 * different object that replaced this one. Removing a code that is not present changes
	 * nothing.
	 */
	public static synchronized void removeLanguage(ISO639LanguageMapping language)
	{
		languageByTwoLetterCode.remove(language.twoLetter);
		languageByThreeLetterCode.remove(language.threeLetter);
	}

	/**
	 * The lookup is a direct key match against the three-letter map, so alternative codes are
	 * found too. It returns null for an unknown code.
	 */
	public static ISO639LanguageMapping getLanguageByIso639ThreeLetterCode(String languageCode3Letter)
	{
		return languageByThreeLetterCode.get(languageCode3Letter);
	}

	/**
	 * The lookup is a direct key match against the two-letter map and returns null for an unknown
	 * code.
	 */
	public static ISO639LanguageMapping getLanguageByIso639TwoLetterCode(String languageCode2Letter)
	{
		return languageByTwoLetterCode.get(languageCode2Letter);
	}

	/**
	 * Normalizes a code to a three-letter code, or returns null. The branch is chosen by input
	 * length: a known three-letter code is returned as given, a known two-letter code is
	 * translated to its primary three-letter code, and a longer hyphenated tag falls back to its
	 * first two characters.
	 */
	public static String resolveLanguageToISO639ThreeLetter(String isoLanguageCode)
	{
		// Null and empty input return null immediately, so the length checks below never see null.
		if (StringUtils.isEmpty(isoLanguageCode))
			return null;

		// A three-letter input counts as resolved only if it is a key in the three-letter map. An
		// unknown three-letter code skips both later branches, because its length is neither 2 nor
		// more than 3, and ends at null; for example an unrecognised "abc" gives null.
		if (isoLanguageCode.length() == 3)
		{
			ISO639LanguageMapping mapping = getLanguageByIso639ThreeLetterCode(isoLanguageCode);
			if (mapping != null)
				return isoLanguageCode;
		}
		
		// The mapping's primary three-letter code is returned. An unknown two-letter code cannot
		// match the hyphen branch, because its length is not more than 3, so it also ends at null.
		if (isoLanguageCode.length() == 2)
		{
			ISO639LanguageMapping mapping = getLanguageByIso639TwoLetterCode(isoLanguageCode);
			if (mapping != null)
				return mapping.threeLetter;
		}
		
		// language tags such as "xx-YY": resolve by the leading two-letter code
		if (isoLanguageCode.length() > 3 && isoLanguageCode.contains("-"))
		{
			// Only the first two characters are used, whatever follows them. "ab-CD" looks up
			// "ab", and a tag with a three-letter prefix such as "abc-DE" also looks up "ab", not
			// "abc". The hyphen may sit anywhere, as long as the string is longer than three
			// characters.
			String shortLanguageCode = isoLanguageCode.substring(0, 2);
			ISO639LanguageMapping mapping = getLanguageByIso639TwoLetterCode(shortLanguageCode);
			if (mapping != null)
				return mapping.threeLetter;
		}

		// This is reached for unknown codes, for strings longer than three characters that have no
		// hyphen, and for hyphenated tags whose first two characters are not a known two-letter
		// code.
		return null;
	}


	/**
	 * Produces a display name for a caption track. The code is tried first as a three-letter key
	 * and then as a two-letter key, so the parameter accepts either form despite its name. For
	 * example, a known two-letter code misses the three-letter map, hits the two-letter map and
	 * yields that entry's name.
	 */
	public static String determineCaptionLanguageName(String isoLanguageCode3) 
	{
		// Starting from the input means an unknown code is returned as its own name. A null code
		// with no entry stored under the null key returns null.
		String captionLanguageName = isoLanguageCode3;
		ISO639LanguageMapping mapping = getLanguageByIso639ThreeLetterCode(isoLanguageCode3);
		if (mapping == null)
			mapping = getLanguageByIso639TwoLetterCode(isoLanguageCode3);
		if (mapping != null)
			captionLanguageName = mapping.name;
		// If a mapping's name is null or empty, the method falls back to the code, so callers
		// never get an empty name when they passed a non-empty code.
		if (StringUtils.isEmpty(captionLanguageName))
			captionLanguageName = isoLanguageCode3;
		return captionLanguageName;
	}
}
