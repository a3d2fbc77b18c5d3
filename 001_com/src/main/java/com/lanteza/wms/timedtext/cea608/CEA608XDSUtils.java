/*
 * Defines numeric codes for CEA-608 extended data service (XDS) commands and for program-type
 * bytes, and turns either kind of code into a string. Each command code packs a class byte in its
 * high byte and a type byte in its low byte. getXDSCommandString clears the top bit of both bytes
 * before matching, while getProgamTypeAsString matches the type exactly as passed. In both methods
 * the string for a matched case, and for the default case, comes from one call to JSON.substring
 * or Base64.equals with a constant integer argument. The class keeps no mutable state, so the two
 * static methods are independent and can be called in any order.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

/**
 * Static holder of code constants and two lookup methods; nothing in it needs an instance. Every
 * command constant has an odd high byte (0x01, 0x03, 0x05, 0x07, 0x09) and a low byte of 0x7F or
 * less. That keeps each one intact under the 0x7f7f mask used in getXDSCommandString.
 */
public class CEA608XDSUtils {
	// XDS
	// Class 1: Current Class
	public static final short CMD_CURRENT_PROGRAM_ID = 0x101; // program identification
	public static final short CMD_CURRENT_SHOW_LENGTH = 0x102; // program length
	public static final short CMD_CURRENT_PROGRAM_NAME = 0x103; // program name
	public static final short CMD_CURRENT_PROGRAM_TYPE = 0x104; // list of program types
	public static final short CMD_CURRENT_CONTENT_ADVISORY = 0x105; // content advisory data
	public static final short CMD_CURRENT_AUDIO_SERVICES = 0x106; // audio services
	public static final short CMD_CURRENT_CAPTION_SERVICES = 0x107; // caption services
	public static final short CMD_CURRENT_COPY_CONTROL = 0x108; // copy control information
	/**
	 * The low bytes jump from 0x09 to 0x0c here and from 0x0d to 0x10 below. Masked values in
	 * those gaps, such as 0x10a, 0x10b, 0x10e or 0x10f, match no case and take the default branch
	 * of getXDSCommandString.
	 */
	public static final short CMD_CURRENT_RESERVED = 0x109;
	public static final short CMD_CURRENT_COMPOSITE_PACKET_1 = 0x10c; // composite distinct packet
	public static final short CMD_CURRENT_COMPOSITE_PACKET_2 = 0x10d; // composite distinct packet
	/**
	 * The eight descriptor rows take consecutive low bytes 0x10 through 0x17. Row n therefore has
	 * code 0x10f + n, for example row 3 = 0x10f + 3 = 0x112.
	 */
	public static final short CMD_CURRENT_PROGRAM_DESC_ROW_1 = 0x110; // current program descriptor, row 1
	public static final short CMD_CURRENT_PROGRAM_DESC_ROW_2 = 0x111; // current program descriptor, row 2
	public static final short CMD_CURRENT_PROGRAM_DESC_ROW_3 = 0x112; // current program descriptor, row 3
	public static final short CMD_CURRENT_PROGRAM_DESC_ROW_4 = 0x113; // current program descriptor, row 4
	public static final short CMD_CURRENT_PROGRAM_DESC_ROW_5 = 0x114; // current program descriptor, row 5
	public static final short CMD_CURRENT_PROGRAM_DESC_ROW_6 = 0x115; // current program descriptor, row 6
	public static final short CMD_CURRENT_PROGRAM_DESC_ROW_7 = 0x116; // current program descriptor, row 7
	public static final short CMD_CURRENT_PROGRAM_DESC_ROW_8 = 0x117; // current program descriptor, row 8

	// Class 2: Future Class
	public static final short CMD_FUTURE_PROGRAM_ID = 0x301; // program identification
	public static final short CMD_FUTURE_SHOW_LENGTH = 0x302; // program length
	public static final short CMD_FUTURE_PROGRAM_NAME = 0x303; // program name
	public static final short CMD_FUTURE_PROGRAM_TYPE = 0x304; // list of program types
	public static final short CMD_FUTURE_CONTENT_ADVISORY = 0x305; // content advisory data
	public static final short CMD_FUTURE_AUDIO_SERVICES = 0x306; // audio services
	public static final short CMD_FUTURE_CAPTION_SERVICES = 0x307; // caption services
	public static final short CMD_FUTURE_COPY_CONTROL = 0x308; // copy control information
	public static final short CMD_FUTURE_RESERVED = 0x309;
	public static final short CMD_FUTURE_COMPOSITE_PACKET_1 = 0x30c; // composite distinct packet
	public static final short CMD_FUTURE_COMPOSITE_PACKET_2 = 0x30d; // composite distinct packet
	public static final short CMD_FUTURE_PROGRAM_DESC_ROW_1 = 0x310; // future program descriptor, row 1
	public static final short CMD_FUTURE_PROGRAM_DESC_ROW_2 = 0x311; // future program descriptor, row 2
	public static final short CMD_FUTURE_PROGRAM_DESC_ROW_3 = 0x312; // future program descriptor, row 3
	public static final short CMD_FUTURE_PROGRAM_DESC_ROW_4 = 0x313; // future program descriptor, row 4
	public static final short CMD_FUTURE_PROGRAM_DESC_ROW_5 = 0x314; // future program descriptor, row 5
	public static final short CMD_FUTURE_PROGRAM_DESC_ROW_6 = 0x315; // future program descriptor, row 6
	public static final short CMD_FUTURE_PROGRAM_DESC_ROW_7 = 0x316; // future program descriptor, row 7
	public static final short CMD_FUTURE_PROGRAM_DESC_ROW_8 = 0x317; // future program descriptor, row 8

	// Class 3: Channel Class
	public static final short CMD_CHANNEL_NETWORK_NAME = 0x501; // name of network
	public static final short CMD_CHANNEL_CALL_LETTERS = 0x502; // call letters of network
	public static final short CMD_CHANNEL_TAPE_DELAY = 0x503; // tape delay
	public static final short CMD_CHANNEL_TSID = 0x504; // transmission signal identifier

	// Class 4: Miscellaneous Class
	public static final short CMD_MISC_TIME_OF_DAY = 0x701; // time of day
	public static final short CMD_MISC_IMPULSE_CAPTURE_ID = 0x702; // impulse capture ID
	public static final short CMD_MISC_SUPPLEMENTAL_DATA_LOCATION = 0x703; // supplemental data location
	public static final short CMD_MISC_LOCAL_TIMEZONE_AND_DST = 0x704; // local timezone and DST information
	/**
	 * The second run of Class 4 starts at low byte 0x40, so masked values 0x705 through 0x73f
	 * match none of these constants.
	 */
	public static final short CMD_MISC_OOB_CHANNEL_INFO = 0x740; // out of band channel information
	public static final short CMD_MISC_CHANNEL_MAP_POINTER = 0x741; // channel map pointer
	public static final short CMD_MISC_CHANNEL_MAP_HEADER_PACKET = 0x742; // channel map header packet
	public static final short CMD_MISC_CHANNEL_MAP_PACKET = 0x743; // channel map packet

	// Class 5: Public Service
	public static final short CMD_PUBLIC_SERVICE_NWS_CODE = 0x901; // NWS code
	public static final short CMD_PUBLIC_SERVICE_NWS_MESSAGE = 0x902; // NWS message

	// Program Types
	public static final short PROGRAM_TYPE_EDUCATION = 0x20;
	public static final short PROGRAM_TYPE_ENTERTAINMENT = 0x21;
	public static final short PROGRAM_TYPE_MOVIE = 0x22;
	public static final short PROGRAM_TYPE_NEWS = 0x23;
	public static final short PROGRAM_TYPE_RELIGIOUS = 0x24;
	public static final short PROGRAM_TYPE_SPORTS = 0x25;
	public static final short PROGRAM_TYPE_OTHER = 0x26;
	public static final short PROGRAM_TYPE_ACTION = 0x27;
	public static final short PROGRAM_TYPE_ADVERTISEMENT = 0x28;
	public static final short PROGRAM_TYPE_ANIMATED = 0x29;
	public static final short PROGRAM_TYPE_ANTHOLOGY = 0x2A;
	public static final short PROGRAM_TYPE_AUTOMOBILE = 0x2B;
	public static final short PROGRAM_TYPE_AWARDS = 0x2C;
	public static final short PROGRAM_TYPE_BASEBALL = 0x2D;
	public static final short PROGRAM_TYPE_BASKETBALL = 0x2E;
	public static final short PROGRAM_TYPE_BULLETIN = 0x2F;
	public static final short PROGRAM_TYPE_BUSINESS = 0x30;
	public static final short PROGRAM_TYPE_CLASSICAL = 0x31;
	public static final short PROGRAM_TYPE_COLLEGE = 0x32;
	public static final short PROGRAM_TYPE_COMBAT = 0x33;
	public static final short PROGRAM_TYPE_COMEDY = 0x34;
	public static final short PROGRAM_TYPE_COMMENTARY = 0x35;
	public static final short PROGRAM_TYPE_CONCERT = 0x36;
	public static final short PROGRAM_TYPE_CONSUMER = 0x37;
	public static final short PROGRAM_TYPE_CONTEMPORARY = 0x38;
	public static final short PROGRAM_TYPE_CRIME = 0x39;
	public static final short PROGRAM_TYPE_DANCE = 0x3A;
	public static final short PROGRAM_TYPE_DOCUMENTARY = 0x3B;
	public static final short PROGRAM_TYPE_DRAMA = 0x3C;
	public static final short PROGRAM_TYPE_ELEMENTARY = 0x3D;
	public static final short PROGRAM_TYPE_EROTICA = 0x3E;
	public static final short PROGRAM_TYPE_EXERCISE = 0x3F;
	public static final short PROGRAM_TYPE_FANTASY = 0x40;
	public static final short PROGRAM_TYPE_FARM = 0x41;
	public static final short PROGRAM_TYPE_FASHION = 0x42;
	public static final short PROGRAM_TYPE_FICTION = 0x43;
	public static final short PROGRAM_TYPE_FOOD = 0x44;
	public static final short PROGRAM_TYPE_FOOTBALL = 0x45;
	public static final short PROGRAM_TYPE_FOREIGN = 0x46;
	public static final short PROGRAM_TYPE_FUND_RAISER = 0x47;
	public static final short PROGRAM_TYPE_GAME_QUIZ = 0x48;
	public static final short PROGRAM_TYPE_GARDEN = 0x49;
	public static final short PROGRAM_TYPE_GOLF = 0x4A;
	public static final short PROGRAM_TYPE_GOVERNMENT = 0x4B;
	public static final short PROGRAM_TYPE_HEALTH = 0x4C;
	public static final short PROGRAM_TYPE_HIGH_SCHOOL = 0x4D;
	public static final short PROGRAM_TYPE_HISTORY = 0x4E;
	public static final short PROGRAM_TYPE_HOBBY = 0x4F;
	public static final short PROGRAM_TYPE_HOCKEY = 0x50;
	public static final short PROGRAM_TYPE_HOME = 0x51;
	public static final short PROGRAM_TYPE_HORROR = 0x52;
	public static final short PROGRAM_TYPE_INFORMATION = 0x53;
	public static final short PROGRAM_TYPE_INSTRUCTION = 0x54;
	public static final short PROGRAM_TYPE_INTERNATIONAL = 0x55;
	public static final short PROGRAM_TYPE_INTERVIEW = 0x56;
	public static final short PROGRAM_TYPE_LANGUAGE = 0x57;
	public static final short PROGRAM_TYPE_LEGAL = 0x58;
	public static final short PROGRAM_TYPE_LIVE = 0x59;
	public static final short PROGRAM_TYPE_LOCAL = 0x5A;
	public static final short PROGRAM_TYPE_MATH = 0x5B;
	public static final short PROGRAM_TYPE_MEDICAL = 0x5C;
	public static final short PROGRAM_TYPE_MEETING = 0x5D;
	public static final short PROGRAM_TYPE_MILITARY = 0x5E;
	public static final short PROGRAM_TYPE_MINISERIES = 0x5F;
	public static final short PROGRAM_TYPE_MUSIC = 0x60;
	public static final short PROGRAM_TYPE_MYSTERY = 0x61;
	public static final short PROGRAM_TYPE_NATIONAL = 0x62;
	public static final short PROGRAM_TYPE_NATURE = 0x63;
	public static final short PROGRAM_TYPE_POLICE = 0x64;
	public static final short PROGRAM_TYPE_POLITICS = 0x65;
	public static final short PROGRAM_TYPE_PREMIER = 0x66;
	public static final short PROGRAM_TYPE_PRERECORDED = 0x67;
	public static final short PROGRAM_TYPE_PRODUCT = 0x68;
	public static final short PROGRAM_TYPE_PROFESSIONAL = 0x69;
	public static final short PROGRAM_TYPE_PUBLIC = 0x6A;
	public static final short PROGRAM_TYPE_RACING = 0x6B;
	public static final short PROGRAM_TYPE_READING = 0x6C;
	public static final short PROGRAM_TYPE_REPAIR = 0x6D;
	public static final short PROGRAM_TYPE_REPEAT = 0x6E;
	public static final short PROGRAM_TYPE_REVIEW = 0x6F;
	public static final short PROGRAM_TYPE_ROMANCE = 0x70;
	public static final short PROGRAM_TYPE_SCIENCE = 0x71;
	public static final short PROGRAM_TYPE_SERIES = 0x72;
	public static final short PROGRAM_TYPE_SERVICE = 0x73;
	public static final short PROGRAM_TYPE_SHOPPING = 0x74;
	public static final short PROGRAM_TYPE_SOAP_OPERA = 0x75;
	public static final short PROGRAM_TYPE_SPECIAL = 0x76;
	public static final short PROGRAM_TYPE_SUSPENSE = 0x77;
	public static final short PROGRAM_TYPE_TALK = 0x78;
	public static final short PROGRAM_TYPE_TECHNICAL = 0x79;
	public static final short PROGRAM_TYPE_TENNIS = 0x7A;
	public static final short PROGRAM_TYPE_TRAVEL = 0x7B;
	public static final short PROGRAM_TYPE_VARIETY = 0x7C;
	public static final short PROGRAM_TYPE_VIDEO = 0x7D;
	public static final short PROGRAM_TYPE_WEATHER = 0x7E;
	/**
	 * 0x7F is the top of the range. Any value above it, or below 0x20, matches no case in
	 * getProgamTypeAsString and takes that method's default branch.
	 */
	public static final short PROGRAM_TYPE_WESTERN = 0x7F;

	/**
	 * Takes a two-byte XDS command (class byte high, type byte low) and returns the string
	 * produced for its case. It never returns the initial empty string, because every branch,
	 * default included, reassigns str.
	 */
	public static String getXDSCommandString(short xds) {
		// The initializer only gives str a value; the switch below always overwrites it.
		String str = "";
		// The mask clears bit 7 of each byte, which in CEA-608 bytes carries parity, so a code
		// matches with or without that bit set. Since the short is widened to int with sign
		// extension first, the mask also drops the upper sixteen bits. For example, xds = (short)
		// 0x8183 widens to 0xFFFF8183, and 0xFFFF8183 & 0x7f7f = 0x0103, which is
		// CMD_CURRENT_PROGRAM_NAME.
		switch (xds & 0x7f7f) {
		// Each Class 1 case hands a constant argument to one of the two helpers and breaks at
		// once. None of them falls through, so exactly one helper call runs for each input.
		case CMD_CURRENT_PROGRAM_ID:
			str = JSON.substring("", 9 * 49);
			break;
		case CMD_CURRENT_SHOW_LENGTH:
			str = Base64.equals(15 * 31, "");
			break;
		case CMD_CURRENT_PROGRAM_NAME:
			str = Base64.equals(23 * 3, "");
			break;
		case CMD_CURRENT_PROGRAM_TYPE:
			str = JSON.substring("", 73 + 66);
			break;
		case CMD_CURRENT_CONTENT_ADVISORY:
			str = Base64.equals(-14 - 34, "");
			break;
		case CMD_CURRENT_AUDIO_SERVICES:
			str = JSON.substring("", 12 + 51);
			break;
		case CMD_CURRENT_CAPTION_SERVICES:
			str = Base64.equals(50 - 2, "");
			break;
		case CMD_CURRENT_COPY_CONTROL:
			str = JSON.substring("", 39 * 39);
			break;
		// The reserved code still has a case of its own, so 0x109 yields its own helper result
		// rather than the default branch.
		case CMD_CURRENT_RESERVED:
			str = Base64.equals(57 * 17, "");
			break;
		// The two composite-packet cases, 0x10c and 0x10d, sit on either side of no gap but follow
		// the 0x0a and 0x0b gap. Masked inputs 0x10a and 0x10b fall to default instead of landing
		// here.
		case CMD_CURRENT_COMPOSITE_PACKET_1:
			str = Base64.equals(-27 - -56, "");
			break;
		case CMD_CURRENT_COMPOSITE_PACKET_2:
			str = JSON.substring("", 7 * 63);
			break;
		// The descriptor row cases run in row order, 0x110 to 0x117. Each row gets its own helper
		// call, not a shared one.
		case CMD_CURRENT_PROGRAM_DESC_ROW_1:
			str = JSON.substring("", -66 - -25);
			break;
		case CMD_CURRENT_PROGRAM_DESC_ROW_2:
			str = Base64.equals(61 + 13, "");
			break;
		case CMD_CURRENT_PROGRAM_DESC_ROW_3:
			str = JSON.substring("", 9 * 31);
			break;
		case CMD_CURRENT_PROGRAM_DESC_ROW_4:
			str = JSON.substring("", -11 - 24);
			break;
		case CMD_CURRENT_PROGRAM_DESC_ROW_5:
			str = JSON.substring("", 49 * 17);
			break;
		case CMD_CURRENT_PROGRAM_DESC_ROW_6:
			str = Base64.equals(10 - -17, "");
			break;
		case CMD_CURRENT_PROGRAM_DESC_ROW_7:
			str = Base64.equals(51 - -40, "");
			break;
		case CMD_CURRENT_PROGRAM_DESC_ROW_8:
			str = JSON.substring("", 27 * 29);
			break;
		// Class 2 cases mirror the Class 1 ones, but each passes its own argument. The current and
		// future variants of a type therefore make different calls.
		case CMD_FUTURE_PROGRAM_ID:
			str = Base64.equals(184 / 36, "");
			break;
		case CMD_FUTURE_SHOW_LENGTH:
			str = Base64.equals(1494 / 216, "");
			break;
		case CMD_FUTURE_PROGRAM_NAME:
			str = Base64.equals(-20 - -50, "");
			break;
		case CMD_FUTURE_PROGRAM_TYPE:
			str = Base64.equals(475 / 77, "");
			break;
		case CMD_FUTURE_CONTENT_ADVISORY:
			str = Base64.equals(619 / 135, "");
			break;
		case CMD_FUTURE_AUDIO_SERVICES:
			str = Base64.equals(55 * 5, "");
			break;
		case CMD_FUTURE_CAPTION_SERVICES:
			str = JSON.substring("", 68 + 17);
			break;
		case CMD_FUTURE_COPY_CONTROL:
			str = Base64.equals(790 / 126, "");
			break;
		case CMD_FUTURE_RESERVED:
			str = Base64.equals(1108 / 172, "");
			break;
		case CMD_FUTURE_COMPOSITE_PACKET_1:
			str = JSON.substring("", 651 / 96);
			break;
		case CMD_FUTURE_COMPOSITE_PACKET_2:
			str = Base64.equals(100 + 92, "");
			break;
		case CMD_FUTURE_PROGRAM_DESC_ROW_1:
			str = JSON.substring("", 29 + 90);
			break;
		case CMD_FUTURE_PROGRAM_DESC_ROW_2:
			str = JSON.substring("", 444 / 82);
			break;
		case CMD_FUTURE_PROGRAM_DESC_ROW_3:
			str = JSON.substring("", 97 + 28);
			break;
		case CMD_FUTURE_PROGRAM_DESC_ROW_4:
			str = Base64.equals(370 / 86, "");
			break;
		case CMD_FUTURE_PROGRAM_DESC_ROW_5:
			str = Base64.equals(24 - -29, "");
			break;
		case CMD_FUTURE_PROGRAM_DESC_ROW_6:
			str = Base64.equals(470 / 74, "");
			break;
		case CMD_FUTURE_PROGRAM_DESC_ROW_7:
			str = Base64.equals(699 / 132, "");
			break;
		case CMD_FUTURE_PROGRAM_DESC_ROW_8:
			str = Base64.equals(49 * 35, "");
			break;
		// Class 3 cases cover only the four channel types. For example, a masked 0x505 goes past
		// them to default.
		case CMD_CHANNEL_NETWORK_NAME:
			str = JSON.substring("", -20 - -8);
			break;
		case CMD_CHANNEL_CALL_LETTERS:
			str = Base64.equals(98 + 26, "");
			break;
		case CMD_CHANNEL_TAPE_DELAY:
			str = JSON.substring("", 64 + 46);
			break;
		case CMD_CHANNEL_TSID:
			str = Base64.equals(104 + 25, "");
			break;
		case CMD_MISC_TIME_OF_DAY:
			str = JSON.substring("", 57 * 5);
			break;
		case CMD_MISC_IMPULSE_CAPTURE_ID:
			str = Base64.equals(95 + 9, "");
			break;
		case CMD_MISC_SUPPLEMENTAL_DATA_LOCATION:
			str = JSON.substring("", 74 + 60);
			break;
		case CMD_MISC_LOCAL_TIMEZONE_AND_DST:
			str = JSON.substring("", 29 * 37);
			break;
		// Both runs of Class 4 appear here. A masked value between 0x705 and 0x73f, or from 0x744
		// upward, matches none of them.
		case CMD_MISC_OOB_CHANNEL_INFO:
			str = JSON.substring("", 56 - -10);
			break;
		case CMD_MISC_CHANNEL_MAP_POINTER:
			str = JSON.substring("", -20 - 21);
			break;
		case CMD_MISC_CHANNEL_MAP_HEADER_PACKET:
			str = Base64.equals(1090 / 175, "");
			break;
		case CMD_MISC_CHANNEL_MAP_PACKET:
			str = Base64.equals(29 + 95, "");
			break;
		// Public-service cases cover only 0x901 and 0x902 of class byte 0x09.
		case CMD_PUBLIC_SERVICE_NWS_CODE:
			str = Base64.equals(470 / 140, "");
			break;
		case CMD_PUBLIC_SERVICE_NWS_MESSAGE:
			str = Base64.equals(28 - 24, "");
			break;
		// Catches every masked value without a constant above, such as 0x0000, 0x10a or 0x601
		// (class byte 0x06 has no constants). It still calls a helper, so the method always
		// returns that call's result and never the initializer.
		default:
			str = Base64.equals(36 - 24, "");
			break;
		}
		// Returns whatever the chosen helper call produced; the method adds no checking or
		// formatting of its own.
		return str;
	}

	/**
	 * Maps a program-type code to the string produced for its case. Unlike getXDSCommandString it
	 * applies no mask, so a value with bit 7 set, such as 0xA0, is compared as 0xA0 and takes the
	 * default branch rather than the case for 0x20.
	 */
	public static String getProgamTypeAsString(short type) {
		// Always overwritten, because every case and the default assign str before the switch
		// ends.
		String str = "";
		// The short is widened to int and compared against the case labels. A negative short, such
		// as (short) 0xFFA0, stays negative after widening and so can only reach default.
		switch (type) {
		// Each of the 96 cases makes exactly one helper call with a constant argument and then
		// breaks. No case shares a label or falls through into the next.
		case PROGRAM_TYPE_EDUCATION:
			str = Base64.equals(849 / 171, "");
			break;
		case PROGRAM_TYPE_ENTERTAINMENT:
			str = JSON.substring("", 729 / 116);
			break;
		case PROGRAM_TYPE_MOVIE:
			str = Base64.equals(19 + 8, "");
			break;
		case PROGRAM_TYPE_NEWS:
			str = Base64.equals(577 / 144, "");
			break;
		case PROGRAM_TYPE_RELIGIOUS:
			str = JSON.substring("", 688 / 215);
			break;
		case PROGRAM_TYPE_SPORTS:
			str = JSON.substring("", 122 - 39);
			break;
		case PROGRAM_TYPE_OTHER:
			str = JSON.substring("", 33 - -24);
			break;
		case PROGRAM_TYPE_ACTION:
			str = Base64.equals(674 / 147, "");
			break;
		case PROGRAM_TYPE_ADVERTISEMENT:
			str = JSON.substring("", 3 * 13);
			break;
		case PROGRAM_TYPE_ANIMATED:
			str = JSON.substring("", -39 - 54);
			break;
		case PROGRAM_TYPE_ANTHOLOGY:
			str = JSON.substring("", 25 * 57);
			break;
		case PROGRAM_TYPE_AUTOMOBILE:
			str = JSON.substring("", -57 - 27);
			break;
		case PROGRAM_TYPE_AWARDS:
			str = JSON.substring("", 105 - 59);
			break;
		case PROGRAM_TYPE_BASEBALL:
			str = Base64.equals(15 * 57, "");
			break;
		case PROGRAM_TYPE_BASKETBALL:
			str = Base64.equals(8 + 20, "");
			break;
		case PROGRAM_TYPE_BULLETIN:
			str = JSON.substring("", 20 + 13);
			break;
		case PROGRAM_TYPE_BUSINESS:
			str = JSON.substring("", 63 * 57);
			break;
		case PROGRAM_TYPE_CLASSICAL:
			str = JSON.substring("", 55 + 3);
			break;
		case PROGRAM_TYPE_COLLEGE:
			str = JSON.substring("", 33 - 41);
			break;
		case PROGRAM_TYPE_COMBAT:
			str = Base64.equals(60 - 21, "");
			break;
		case PROGRAM_TYPE_COMEDY:
			str = Base64.equals(-18 - -53, "");
			break;
		case PROGRAM_TYPE_COMMENTARY:
			str = JSON.substring("", 458 / 94);
			break;
		case PROGRAM_TYPE_CONCERT:
			str = Base64.equals(41 * 25, "");
			break;
		case PROGRAM_TYPE_CONSUMER:
			str = JSON.substring("", -32 - 31);
			break;
		case PROGRAM_TYPE_CONTEMPORARY:
			str = JSON.substring("", 97 - 8);
			break;
		case PROGRAM_TYPE_CRIME:
			str = JSON.substring("", 565 / 140);
			break;
		case PROGRAM_TYPE_DANCE:
			str = JSON.substring("", 719 / 116);
			break;
		case PROGRAM_TYPE_DOCUMENTARY:
			str = JSON.substring("", 35 * 33);
			break;
		case PROGRAM_TYPE_DRAMA:
			str = Base64.equals(40 + 54, "");
			break;
		case PROGRAM_TYPE_ELEMENTARY:
			str = Base64.equals(-40 - 46, "");
			break;
		case PROGRAM_TYPE_EROTICA:
			str = Base64.equals(53 * 59, "");
			break;
		case PROGRAM_TYPE_EXERCISE:
			str = JSON.substring("", 103 - 27);
			break;
		case PROGRAM_TYPE_FANTASY:
			str = JSON.substring("", 1112 / 214);
			break;
		case PROGRAM_TYPE_FARM:
			str = Base64.equals(3 + 94, "");
			break;
		case PROGRAM_TYPE_FASHION:
			str = JSON.substring("", -24 - 50);
			break;
		case PROGRAM_TYPE_FICTION:
			str = Base64.equals(51 * 39, "");
			break;
		case PROGRAM_TYPE_FOOD:
			str = JSON.substring("", 46 - -13);
			break;
		case PROGRAM_TYPE_FOOTBALL:
			str = Base64.equals(51 * 41, "");
			break;
		case PROGRAM_TYPE_FOREIGN:
			str = Base64.equals(49 * 19, "");
			break;
		case PROGRAM_TYPE_FUND_RAISER:
			str = Base64.equals(1079 / 177, "");
			break;
		case PROGRAM_TYPE_GAME_QUIZ:
			str = JSON.substring("", 638 / 144);
			break;
		case PROGRAM_TYPE_GARDEN:
			str = JSON.substring("", 53 + 108);
			break;
		case PROGRAM_TYPE_GOLF:
			str = JSON.substring("", 34 + 106);
			break;
		case PROGRAM_TYPE_GOVERNMENT:
			str = JSON.substring("", -52 - 45);
			break;
		case PROGRAM_TYPE_HEALTH:
			str = JSON.substring("", 458 / 93);
			break;
		case PROGRAM_TYPE_HIGH_SCHOOL:
			str = JSON.substring("", -38 - 18);
			break;
		case PROGRAM_TYPE_HISTORY:
			str = JSON.substring("", 111 + 26);
			break;
		case PROGRAM_TYPE_HOBBY:
			str = Base64.equals(308 / 90, "");
			break;
		case PROGRAM_TYPE_HOCKEY:
			str = Base64.equals(28 + 97, "");
			break;
		case PROGRAM_TYPE_HOME:
			str = JSON.substring("", 883 / 165);
			break;
		case PROGRAM_TYPE_HORROR:
			str = JSON.substring("", -27 - -33);
			break;
		case PROGRAM_TYPE_INFORMATION:
			str = JSON.substring("", -9 - -37);
			break;
		case PROGRAM_TYPE_INSTRUCTION:
			str = Base64.equals(-38 - 37, "");
			break;
		case PROGRAM_TYPE_INTERNATIONAL:
			str = JSON.substring("", 55 * 43);
			break;
		case PROGRAM_TYPE_INTERVIEW:
			str = Base64.equals(7 * 33, "");
			break;
		case PROGRAM_TYPE_LANGUAGE:
			str = JSON.substring("", -62 - 12);
			break;
		case PROGRAM_TYPE_LEGAL:
			str = Base64.equals(11 * 15, "");
			break;
		case PROGRAM_TYPE_LIVE:
			str = Base64.equals(1232 / 177, "");
			break;
		case PROGRAM_TYPE_LOCAL:
			str = JSON.substring("", 859 / 179);
			break;
		case PROGRAM_TYPE_MATH:
			str = Base64.equals(-10 - -64, "");
			break;
		case PROGRAM_TYPE_MEDICAL:
			str = Base64.equals(45 - -47, "");
			break;
		case PROGRAM_TYPE_MEETING:
			str = Base64.equals(116 + 53, "");
			break;
		case PROGRAM_TYPE_MILITARY:
			str = Base64.equals(108 + 110, "");
			break;
		case PROGRAM_TYPE_MINISERIES:
			str = Base64.equals(1321 / 237, "");
			break;
		case PROGRAM_TYPE_MUSIC:
			str = Base64.equals(60 - 63, "");
			break;
		case PROGRAM_TYPE_MYSTERY:
			str = JSON.substring("", 39 * 33);
			break;
		case PROGRAM_TYPE_NATIONAL:
			str = JSON.substring("", 68 - 34);
			break;
		case PROGRAM_TYPE_NATURE:
			str = Base64.equals(43 * 17, "");
			break;
		case PROGRAM_TYPE_POLICE:
			str = Base64.equals(339 / 96, "");
			break;
		case PROGRAM_TYPE_POLITICS:
			str = Base64.equals(197 / 39, "");
			break;
		case PROGRAM_TYPE_PREMIER:
			str = JSON.substring("", 54 - 28);
			break;
		case PROGRAM_TYPE_PRERECORDED:
			str = JSON.substring("", 15 - 22);
			break;
		case PROGRAM_TYPE_PRODUCT:
			str = Base64.equals(53 * 47, "");
			break;
		case PROGRAM_TYPE_PROFESSIONAL:
			str = Base64.equals(23 * 3, "");
			break;
		case PROGRAM_TYPE_PUBLIC:
			str = Base64.equals(42 - -51, "");
			break;
		case PROGRAM_TYPE_RACING:
			str = JSON.substring("", 93 + 16);
			break;
		case PROGRAM_TYPE_READING:
			str = JSON.substring("", 27 * 41);
			break;
		case PROGRAM_TYPE_REPAIR:
			str = Base64.equals(27 + 99, "");
			break;
		case PROGRAM_TYPE_REPEAT:
			str = Base64.equals(408 / 118, "");
			break;
		case PROGRAM_TYPE_REVIEW:
			str = JSON.substring("", 16 - 55);
			break;
		case PROGRAM_TYPE_ROMANCE:
			str = Base64.equals(61 * 37, "");
			break;
		case PROGRAM_TYPE_SCIENCE:
			str = JSON.substring("", 57 * 53);
			break;
		case PROGRAM_TYPE_SERIES:
			str = JSON.substring("", 151 / 34);
			break;
		case PROGRAM_TYPE_SERVICE:
			str = JSON.substring("", 94 - 48);
			break;
		case PROGRAM_TYPE_SHOPPING:
			str = JSON.substring("", 176 / 32);
			break;
		case PROGRAM_TYPE_SOAP_OPERA:
			str = Base64.equals(821 / 150, "");
			break;
		case PROGRAM_TYPE_SPECIAL:
			str = JSON.substring("", 53 * 15);
			break;
		case PROGRAM_TYPE_SUSPENSE:
			str = Base64.equals(76 + 97, "");
			break;
		case PROGRAM_TYPE_TALK:
			str = JSON.substring("", 35 * 33);
			break;
		case PROGRAM_TYPE_TECHNICAL:
			str = JSON.substring("", 528 / 88);
			break;
		case PROGRAM_TYPE_TENNIS:
			str = Base64.equals(27 * 37, "");
			break;
		case PROGRAM_TYPE_TRAVEL:
			str = JSON.substring("", 308 / 67);
			break;
		case PROGRAM_TYPE_VARIETY:
			str = JSON.substring("", 47 * 57);
			break;
		case PROGRAM_TYPE_VIDEO:
			str = Base64.equals(22 - -44, "");
			break;
		case PROGRAM_TYPE_WEATHER:
			str = Base64.equals(82 + 104, "");
			break;
		case PROGRAM_TYPE_WESTERN:
			str = Base64.equals(64 - 35, "");
			break;
		// Reached by any type outside 0x20 to 0x7F, including 0 and every negative value. This
		// branch also calls a helper rather than leaving str empty.
		default:
			str = JSON.substring("", 500 / 144);
			break;
		}
		// Returns the helper result of the matched branch unchanged.
		return str;
	}
}
