/*
 * Converts single characters between Java text and CEA-608 caption byte codes, and holds the
 * constant tables that this conversion reads. charUTF8ToCAE608 encodes one character with the
 * given charset, optionally after swapping it for a replacement taken from a conversion context.
 * It packs the encoded bytes into an int and uses range arithmetic to pick a UTF8MAP entry: an
 * ASCII fallback byte, a two-byte extended code, or both. The reverse helpers cea608CharToCharUTF8
 * and cea608ExtendedCharacterToUTF8 turn a basic code or an extended byte pair back into a char,
 * through a switch and three extended maps. The parity methods use ODDPARITY to set or check the
 * odd-parity bit. Every member is static and the tables are shared, so the encoder returns a copy
 * instead of a table entry.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

/**
 * Static helper class. The methods read only ODDPARITY, UTF8MAP, the CEA608_ fallback arrays and
 * the three extended maps with their bounds. The other public constants are plain values with no
 * logic attached here.
 */
public class ClosedCaptionCEA608Utils extends CEA608Constants
{
	
	/**
	 * Fixed SEI header values. None of the methods in this class read them, so changing them has
	 * no effect on the conversions below.
	 */
	public static final byte SEI_PAYLOADTYPE = 4;
	public static final byte SEI_USERDATATYPECODE = 3;
	public static final byte[] SEI_STARTCODE = {(byte)0xB5,0x00,0x31,0x47,0x41,0x39,0x34};
	public static final int MAX_CCCOUNT = 31;

	/**
	 * Unicode code points for accented letters and symbols, stored as char despite the UTF8_
	 * prefix. They fill the three extended maps further down, so the map entries and these values
	 * must stay in step.
	 */
	public static final char UTF8_BULLET = (char)0x2022;
	public static final char UTF8_CLOSING_DOUBLE_QUOTE = (char)0x201D;
	public static final char UTF8_CLOSING_GUILLEMETS = (char)0xBB;
	public static final char UTF8_CONNECTING_VERTICAL_BAR = (char)0x2502;
	public static final char UTF8_COPYRIGHT = (char)0xA9;
	public static final char UTF8_CURRENCY = (char)0xA4;
	public static final char UTF8_DEGREE = (char)0xB0;
	public static final char UTF8_EM_DASH = (char)0x2014;
	public static final char UTF8_INVERTED_EXCLAMATION = (char)0xA1;
	public static final char UTF8_LEFT_SINGLE_QUOTATION = (char)0x2018;
	public static final char UTF8_OPENING_DOUBLE_QUOTE = (char)0x201C;
	public static final char UTF8_OPENING_GUILLEMETS = (char)0xAB;
	public static final char UTF8_REGISTERED_MARK = (char)0xAE;
	public static final char UTF8_SERVICE_MARK = (char)0x2120;
	public static final char UTF8_YEN = (char)0xA5;
	public static final char UTF8_LOWER_A_WITH_DIAERESIS = (char)0xE4;
	public static final char UTF8_LOWER_A_WITH_RING = (char)0xE5;
	public static final char UTF8_LOWER_A_WITH_TILDE = (char)0xE3;
	public static final char UTF8_LOWER_E_WITH_DIAERESIS = (char)0xEB;
	public static final char UTF8_LOWER_I_WITH_DIAERESIS = (char)0xEF;
	public static final char UTF8_LOWER_I_WITH_GRAVE = (char)0xEC;
	public static final char UTF8_LOWER_O_WITH_DIAERESIS = (char)0xF6;
	public static final char UTF8_LOWER_O_WITH_GRAVE = (char)0xF2;
	public static final char UTF8_LOWER_O_WITH_STROKE = (char)0xF8;
	public static final char UTF8_LOWER_O_WITH_TILDE = (char)0xF5;
	public static final char UTF8_LOWER_U_WITH_DIAERESIS = (char)0xFC;
	public static final char UTF8_LOWER_U_WITH_GRAVE = (char)0xF9;
	public static final char UTF8_UPPER_A_WITH_ACUTE = (char)0xC1;
	public static final char UTF8_UPPER_A_WITH_CURCUMFLEX = (char)0xC2;
	public static final char UTF8_UPPER_A_WITH_DIAERESIS = (char)0xC4;
	public static final char UTF8_UPPER_A_WITH_GRAVE = (char)0xC0;
	public static final char UTF8_UPPER_A_WITH_RING = (char)0xC5;
	public static final char UTF8_UPPER_A_WITH_TILDE = (char)0xC3;
	public static final char UTF8_UPPER_C_WITH_CEDILLA = (char)0xC7;
	public static final char UTF8_UPPER_E_WITH_ACUTE = (char)0xC9;
	public static final char UTF8_UPPER_E_WITH_CIRCUMFLEX = (char)0xCA;
	public static final char UTF8_UPPER_E_WITH_DIAERESIS = (char)0xCB;
	public static final char UTF8_UPPER_E_WITH_GRAVE = (char)0xC8;
	public static final char UTF8_UPPER_I_WITH_CIRCUMFLEX = (char)0xCE;
	public static final char UTF8_UPPER_I_WITH_DIAERESIS = (char)0xCF;
	public static final char UTF8_UPPER_I_WITH_GRAVE = (char)0xCC;
	public static final char UTF8_UPPER_I_WITH_TILDE = (char)0xCD;
	public static final char UTF8_UPPER_O_WITH_ACUTE = (char)0xD3;
	public static final char UTF8_UPPER_O_WITH_CIRCUMFLEX = (char)0xD4;
	public static final char UTF8_UPPER_O_WITH_DIAERESIS = (char)0xD6;
	public static final char UTF8_UPPER_O_WITH_GRAVE = (char)0xD2;
	public static final char UTF8_UPPER_O_WITH_STROKE = (char)0xD8;
	public static final char UTF8_UPPER_O_WITH_TILDE = (char)0xD5;
	public static final char UTF8_UPPER_U_WITH_ACUTE = (char)0xDA;
	public static final char UTF8_UPPER_U_WITH_CIRCUMFLEX = (char)0xDB;
	public static final char UTF8_UPPER_U_WITH_DIAERESIS = (char)0xDC;
	public static final char UTF8_UPPER_U_WITH_GRAVE = (char)0xD9;

	/**
	 * Even indices from 0 to 12, all within the 14 rows of COL0_LOWBYTE.
	 */
	public static final int COL0_WHITE = 0;
	public static final int COL0_GREEN = 2;
	public static final int COL0_BLUE = 4;
	public static final int COL0_CYAN = 6;
	public static final int COL0_RED = 8;
	public static final int COL0_YELLOW = 10;
	public static final int COL0_MAGENTA = 12;

	/**
	 * Indices 0 and 1. Every two-element CONTROLCODES_ and LANG_ array has exactly one entry for
	 * each.
	 */
	public static final int CHANNEL1 = 0;
	public static final int CHANNEL2 = 1;
	
	/**
	 * 0x8080 equals calcParity((short)0) and 0x80 equals ODDPARITY[0], so these are the zero code
	 * with its odd-parity bit set.
	 */
	public static final short DONOTHING_SHORT = (short)0x8080;
	public static final byte DONOTHING_BYTE = (byte)0x80;

	
	/**
	 * In each pair, the second code is the first plus 0x0800 (high byte 0x14 becomes 0x1C). That
	 * is the same +0x08 shift the decoderStyle branch of charUTF8ToCAE608 applies to 0x11, 0x12
	 * and 0x13. The codes are stored without parity: calcParity((short)0x1420) gives 0x9420.
	 */
	public static final short CONTROLCODES_RCL[] = { 0x1420, 0x1C20 };
    public static final short CONTROLCODES_BS[] = { 0x1421, 0x1C21 };
    public static final short CONTROLCODES_AOF[] = { 0x1422, 0x1C22 };
    public static final short CONTROLCODES_AON[] = { 0x1423, 0x1C23 };
    public static final short CONTROLCODES_DER[] = { 0x1424, 0x1C24 };
    public static final short CONTROLCODES_RU2[] = { 0x1425, 0x1C25 };
    public static final short CONTROLCODES_RU3[] = { 0x1426, 0x1C26 };
    public static final short CONTROLCODES_RU4[] = { 0x1427, 0x1C27 };
    public static final short CONTROLCODES_FON[] = { 0x1428, 0x1C28 };
    public static final short CONTROLCODES_RDC[] = { 0x1429, 0x1C29 };
    public static final short CONTROLCODES_TR[] = { 0x142A, 0x1C2A };
    public static final short CONTROLCODES_RTD[] = { 0x142B, 0x1C2B };
    public static final short CONTROLCODES_EDM[] = { 0x142C, 0x1C2C };
    public static final short CONTROLCODES_CR[] = { 0x142D, 0x1C2D };
    public static final short CONTROLCODES_ENM[] = { 0x142E, 0x1C2E };
    public static final short CONTROLCODES_EOC[] = { 0x142F, 0x1C2F };
    
    /**
     * Same pairing rule, with high bytes 0x17 and 0x1F.
     */
    public static final short CONTROLCODES_TO1[] = { 0x1721, 0x1F21 };
    public static final short CONTROLCODES_TO2[] = { 0x1722, 0x1F22 };
    public static final short CONTROLCODES_TO3[] = { 0x1723, 0x1F23 };
    
    /**
     * Same pairing rule, with high bytes 0x10 and 0x18.
     */
    public static final short CONTROLCODES_BWO[] = { 0x1020, 0x1820 };
    public static final short CONTROLCODES_BWS[] = { 0x1021, 0x1821 };
    public static final short CONTROLCODES_BGO[] = { 0x1022, 0x1822 };
    public static final short CONTROLCODES_BGS[] = { 0x1023, 0x1823 };
    public static final short CONTROLCODES_BBO[] = { 0x1024, 0x1824 };
    public static final short CONTROLCODES_BBS[] = { 0x1025, 0x1825 };
    public static final short CONTROLCODES_BCO[] = { 0x1026, 0x1826 };
    public static final short CONTROLCODES_BCS[] = { 0x1027, 0x1827 };
    public static final short CONTROLCODES_BRO[] = { 0x1028, 0x1828 };
    public static final short CONTROLCODES_BRS[] = { 0x1029, 0x1829 };
    public static final short CONTROLCODES_BYO[] = { 0x102A, 0x182A };
    public static final short CONTROLCODES_BYS[] = { 0x102B, 0x182B };
    public static final short CONTROLCODES_BMO[] = { 0x102C, 0x182C };
    public static final short CONTROLCODES_BMS[] = { 0x102D, 0x182D };
    public static final short CONTROLCODES_BAO[] = { 0x102E, 0x182E };
    public static final short CONTROLCODES_BAS[] = { 0x102F, 0x182F };
    public static final short CONTROLCODES_BT[] = { 0x172D, 0x1F2D };
    public static final short CONTROLCODES_FA[] = { 0x172E, 0x1F2E };
    public static final short CONTROLCODES_FAU[] = { 0x172F, 0x1F2F };

    /**
     * Same two-entry layout as the control codes, again with high bytes 0x17 and 0x1F.
     */
    public static final short LANG_ASCII[] = { 0x1724, 0x1F24 };
	public static final short LANG_ASCII_DBL[] = { 0x1725, 0x1F25 };
	public static final short LANG_PRIV1[] = { 0x1726, 0x1F26 };
	public static final short LANG_PRIV2[] = { 0x1727, 0x1F27 };
	public static final short LANG_GB231280[] = { 0x1728, 0x1F28 };
	public static final short LANG_KSC56011987[] = { 0x1729, 0x1F29 };
	public static final short LANG_REG1[] = { 0x172A, 0x1F2A };

	/**
	 * 15 matches the length of every inner array in COL0_HIBYTE, COL0_LOWBYTE and COLN_LOWBYTE.
	 */
	public static final int COUNT_ROWS = 15;
	public static final int COUNT_COLS = 31;

	/**
	 * Two rows of 15 values, each with its byte already in the upper eight bits, so an entry can
	 * be combined by OR with a low byte from the tables below.
	 */
	public static final short COL0_HIBYTE[][] = {
	    { (short)0x9100, (short)0x9100, (short)0x9200, (short)0x9200, (short)0x1500, (short)0x1500, (short)0x1600, (short)0x1600, (short)0x9700, (short)0x9700, (short)0x1000, (short)0x1300, (short)0x1300, (short)0x9400, (short)0x9400 },
	    { (short)0x1900, (short)0x1900, (short)0x1A00, (short)0x1A00, (short)0x1D00, (short)0x1D00, (short)0x1E00, (short)0x1E00, (short)0x1F00, (short)0x1F00, (short)0x1800, (short)0x1B00, (short)0x1B00, (short)0x1C00, (short)0x1C00 }
	};
	
	/**
	 * 14 rows of 15 low bytes. The even COL0_ values 0 to 12 fall inside this row range.
	 */
	public static final short COL0_LOWBYTE[][] = {
	    { (short)0x40, (short)0x60, (short)0x40, (short)0x60, (short)0x40, (short)0x60, (short)0x40, (short)0x60, (short)0x40, (short)0x60, (short)0x40, (short)0x40, (short)0x60, (short)0x40, (short)0x60 },
	    { (short)0x51, (short)0xF1, (short)0x51, (short)0xF1, (short)0x51, (short)0xF1, (short)0x51, (short)0xF1, (short)0x51, (short)0xF1, (short)0x51, (short)0x51, (short)0xF1, (short)0x51, (short)0xF1 },
	    { (short)0xC2, (short)0x62, (short)0xC2, (short)0x62, (short)0xC2, (short)0x62, (short)0xC2, (short)0x62, (short)0xC2, (short)0x62, (short)0xC2, (short)0xC2, (short)0x62, (short)0xC2, (short)0x62 },
	    { (short)0x43, (short)0xE3, (short)0x43, (short)0xE3, (short)0x43, (short)0xE3, (short)0x43, (short)0xE3, (short)0x43, (short)0xE3, (short)0x43, (short)0x43, (short)0xE3, (short)0x43, (short)0xE3 },
	    { (short)0xC4, (short)0x64, (short)0xC4, (short)0x64, (short)0xC4, (short)0x64, (short)0xC4, (short)0x64, (short)0xC4, (short)0x64, (short)0xC4, (short)0xC4, (short)0x64, (short)0xC4, (short)0x64 },
	    { (short)0x45, (short)0xE5, (short)0x45, (short)0xE5, (short)0x45, (short)0xE5, (short)0x45, (short)0xE5, (short)0x45, (short)0xE5, (short)0x45, (short)0x45, (short)0xE5, (short)0x45, (short)0xE5 },
	    { (short)0x46, (short)0xE6, (short)0x46, (short)0xE6, (short)0x46, (short)0xE6, (short)0x46, (short)0xE6, (short)0x46, (short)0xE6, (short)0x46, (short)0x46, (short)0xE6, (short)0x46, (short)0xE6 },
	    { (short)0xC7, (short)0x67, (short)0xC7, (short)0x67, (short)0xC7, (short)0x67, (short)0xC7, (short)0x67, (short)0xC7, (short)0x67, (short)0xC7, (short)0xC7, (short)0x67, (short)0xC7, (short)0x67 },
	    { (short)0xC8, (short)0x68, (short)0xC8, (short)0x68, (short)0xC8, (short)0x68, (short)0xC8, (short)0x68, (short)0xC8, (short)0x68, (short)0xC8, (short)0xC8, (short)0x68, (short)0xC8, (short)0x68 },
	    { (short)0x49, (short)0xE9, (short)0x49, (short)0xE9, (short)0x49, (short)0xE9, (short)0x49, (short)0xE9, (short)0x49, (short)0xE9, (short)0x49, (short)0x49, (short)0xE9, (short)0x49, (short)0xE9 },
	    { (short)0x4A, (short)0xEA, (short)0x4A, (short)0xEA, (short)0x4A, (short)0xEA, (short)0x4A, (short)0xEA, (short)0x4A, (short)0xEA, (short)0x4A, (short)0x4A, (short)0xEA, (short)0x4A, (short)0xEA },
	    { (short)0xCB, (short)0x6B, (short)0xCB, (short)0x6B, (short)0xCB, (short)0x6B, (short)0xCB, (short)0x6B, (short)0xCB, (short)0x6B, (short)0xCB, (short)0xCB, (short)0x6B, (short)0xCB, (short)0x6B },
	    { (short)0x4C, (short)0xEC, (short)0x4C, (short)0xEC, (short)0x4C, (short)0xEC, (short)0x4C, (short)0xEC, (short)0x4C, (short)0xEC, (short)0x4C, (short)0x4C, (short)0xEC, (short)0x4C, (short)0xEC },
	    { (short)0xCD, (short)0x6D, (short)0xCD, (short)0x6D, (short)0xCD, (short)0x6D, (short)0xCD, (short)0x6D, (short)0xCD, (short)0x6D, (short)0xCD, (short)0xCD, (short)0x6D, (short)0xCD, (short)0x6D }
	};

	/**
	 * Even values 0 to 14, all within the 16 rows of COLN_LOWBYTE.
	 */
	public static final int COL_0 = 0;
	public static final int COL_4 = 2;
	public static final int COL_5 = 4;
	public static final int COL_12 = 6;
	public static final int COL_16 = 8;
	public static final int COL_20 = 10;
	public static final int COL_24 = 12;
	public static final int COL_28 = 14;

	/**
	 * 16 rows of 15 low bytes, laid out like COL0_LOWBYTE, so the same column position lines up
	 * with a COL0_HIBYTE entry.
	 */
	public static final short COLN_LOWBYTE[][] = {
	    { (short)0xD0, (short)0x70, (short)0xD0, (short)0x70, (short)0xD0, (short)0x70, (short)0xD0, (short)0x70, (short)0xD0, (short)0x70, (short)0xD0, (short)0xD0, (short)0x70, (short)0xD0, (short)0x70 },
	    { (short)0x51, (short)0xF1, (short)0x51, (short)0xF1, (short)0x51, (short)0xF1, (short)0x51, (short)0xF1, (short)0x51, (short)0xF1, (short)0x51, (short)0x51, (short)0xF1, (short)0x51, (short)0xF1 },
	    { (short)0x52, (short)0xF2, (short)0x52, (short)0xF2, (short)0x52, (short)0xF2, (short)0x52, (short)0xF2, (short)0x52, (short)0xF2, (short)0x52, (short)0x52, (short)0xF2, (short)0x52, (short)0xF2 },
	    { (short)0xD3, (short)0x73, (short)0xD3, (short)0x73, (short)0xD3, (short)0x73, (short)0xD3, (short)0x73, (short)0xD3, (short)0x73, (short)0xD3, (short)0xD3, (short)0x73, (short)0xD3, (short)0x73 },
	    { (short)0x54, (short)0xF4, (short)0x54, (short)0xF4, (short)0x54, (short)0xF4, (short)0x54, (short)0xF4, (short)0x54, (short)0xF4, (short)0x54, (short)0x54, (short)0xF4, (short)0x54, (short)0xF4 },
	    { (short)0xD5, (short)0x75, (short)0xD5, (short)0x75, (short)0xD5, (short)0x75, (short)0xD5, (short)0x75, (short)0xD5, (short)0x75, (short)0xD5, (short)0xD5, (short)0x75, (short)0xD5, (short)0x75 },
	    { (short)0xD6, (short)0x76, (short)0xD6, (short)0x76, (short)0xD6, (short)0x76, (short)0xD6, (short)0x76, (short)0xD6, (short)0x76, (short)0xD6, (short)0xD6, (short)0x76, (short)0xD6, (short)0x76 },
	    { (short)0x57, (short)0xF7, (short)0x57, (short)0xF7, (short)0x57, (short)0xF7, (short)0x57, (short)0xF7, (short)0x57, (short)0xF7, (short)0x57, (short)0x57, (short)0xF7, (short)0x57, (short)0xF7 },
	    { (short)0x58, (short)0xF8, (short)0x58, (short)0xF8, (short)0x58, (short)0xF8, (short)0x58, (short)0xF8, (short)0x58, (short)0xF8, (short)0x58, (short)0x58, (short)0xF8, (short)0x58, (short)0xF8 },
	    { (short)0xD9, (short)0x79, (short)0xD9, (short)0x79, (short)0xD9, (short)0x79, (short)0xD9, (short)0x79, (short)0xD9, (short)0x79, (short)0xD9, (short)0xD9, (short)0x79, (short)0xD9, (short)0x79 },
	    { (short)0xDA, (short)0x7A, (short)0xDA, (short)0x7A, (short)0xDA, (short)0x7A, (short)0xDA, (short)0x7A, (short)0xDA, (short)0x7A, (short)0xDA, (short)0xDA, (short)0x7A, (short)0xDA, (short)0x7A },
	    { (short)0x5B, (short)0xFB, (short)0x5B, (short)0xFB, (short)0x5B, (short)0xFB, (short)0x5B, (short)0xFB, (short)0x5B, (short)0xFB, (short)0x5B, (short)0x5B, (short)0xFB, (short)0x5B, (short)0xFB },
	    { (short)0xDC, (short)0x7C, (short)0xDC, (short)0x7C, (short)0xDC, (short)0x7C, (short)0xDC, (short)0x7C, (short)0xDC, (short)0x7C, (short)0xDC, (short)0xDC, (short)0x7C, (short)0xDC, (short)0x7C },
	    { (short)0x5D, (short)0xFD, (short)0x5D, (short)0xFD, (short)0x5D, (short)0xFD, (short)0x5D, (short)0xFD, (short)0x5D, (short)0xFD, (short)0x5D, (short)0x5D, (short)0xFD, (short)0x5D, (short)0xFD },
	    { (short)0x5E, (short)0xFE, (short)0x5E, (short)0xFE, (short)0x5E, (short)0xFE, (short)0x5E, (short)0xFE, (short)0x5E, (short)0xFE, (short)0x5E, (short)0x5E, (short)0xFE, (short)0x5E, (short)0xFE },
	    { (short)0xDF, (short)0x7F, (short)0xDF, (short)0x7F, (short)0xDF, (short)0x7F, (short)0xDF, (short)0x7F, (short)0xDF, (short)0x7F, (short)0xDF, (short)0xDF, (short)0x7F, (short)0xDF, (short)0x7F }
	};
	
	
	/**
	 * Fourteen codes stored with parity already applied. For example, 0x91A1 is
	 * calcParity((short)0x1121), because ODDPARITY maps 0x11 to 0x91 and 0x21 to 0xA1.
	 */
	public static final short FORMAT_COLOR[] = {(short)0x9120, (short)0x91A1, (short)0x91A2, (short)0x9123, (short)0x91A4, (short)0x9125, (short)0x9126, (short)0x91A7, (short)0x91A8, (short)0x9129, (short)0x912A, (short)0x91AB, (short)0x912C, (short)0x91AD};
	/**
	 * Also stored with parity. For example, FORMAT_FLASH 0x94A8 is calcParity((short)0x1428),
	 * which is CONTROLCODES_FON[0] with its parity bits.
	 */
	public static final short FORMAT_ITALICS = (short)0x91AE;
	public static final short FORMAT_ITALICS_UNDERLINE = (short)0x912F;
	public static final short FORMAT_FLASH = (short)0x94A8;
	
	
	/**
	 * Shared one-byte fallback for characters that have no CEA-608 form. charUTF8ToCAE608 copies
	 * it before returning, so callers never hold this array itself.
	 */
	public static final byte[] UTF8_NOTMATCH = {0x2E};
	/**
	 * Single ASCII byte values. UTF8MAP entries use them as the plain first byte placed before an
	 * optional two-byte extended code.
	 */
	public static final byte UTF8_PERIOD = 0x2E;
	public static final byte UTF8_SINGLEQUOTE = 0x27;
	public static final byte UTF8_DOUBLEQUOTE = 0x22;
	public static final byte UTF8_DASH = 0x2D;
	public static final byte UTF8_UNDERSCORE = 'T';
	public static final byte UTF8_LEFTPAREN = 0x28;	
	public static final byte UTF8_RIGHTPAREN = 0x29;
	public static final byte UTF8_SPACE = 0x20;
	public static final byte UTF8_EXCLAMATION = 0x21;
	public static final byte UTF8_QUESTION = 0x3F;
	public static final byte UTF8_LESSTHAN = 0x3C;
	public static final byte UTF8_GREATERTHAN = 0x3E;
	public static final byte UTF8_MINUSHYPHEN = 0x2D;
	public static final byte UTF8_PIPE = 0x7C;
	
	/**
	 * ASCII letter bytes used as fallback first bytes in UTF8MAP, for example UTF8_UPPER_A before
	 * the code for an accented A.
	 */
	public static final byte UTF8_LOWER_A = 0x61;
	public static final byte UTF8_LOWER_B = 0x62;
	public static final byte UTF8_LOWER_C = 0x63;
	public static final byte UTF8_LOWER_D = 0x64;
	public static final byte UTF8_LOWER_E = 0x65;
	public static final byte UTF8_LOWER_F = 0x66;
	public static final byte UTF8_LOWER_G = 0x67;
	public static final byte UTF8_LOWER_H = 0x68;
	public static final byte UTF8_LOWER_I = 0x69;
	public static final byte UTF8_LOWER_J = 0x6A;
	public static final byte UTF8_LOWER_K = 0x6B;
	public static final byte UTF8_LOWER_L = 0x6C;
	public static final byte UTF8_LOWER_M = 0x6D;
	public static final byte UTF8_LOWER_N = 0x6E;
	public static final byte UTF8_LOWER_O = 0x6F;
	public static final byte UTF8_LOWER_P = 0x70;
	public static final byte UTF8_LOWER_Q = 0x71;
	public static final byte UTF8_LOWER_R = 0x72;
	public static final byte UTF8_LOWER_S = 0x73;
	public static final byte UTF8_LOWER_T = 0x74;
	public static final byte UTF8_LOWER_U = 0x75;
	public static final byte UTF8_LOWER_V = 0x76;
	public static final byte UTF8_LOWER_W = 0x77;
	public static final byte UTF8_LOWER_X = 0x78;
	public static final byte UTF8_LOWER_Y = 0x79;
	public static final byte UTF8_LOWER_Z = 0x7A;
	public static final byte UTF8_UPPER_A = 0x41;
	public static final byte UTF8_UPPER_B = 0x42;
	public static final byte UTF8_UPPER_C = 0x43;
	public static final byte UTF8_UPPER_D = 0x44;
	public static final byte UTF8_UPPER_E = 0x45;
	public static final byte UTF8_UPPER_F = 0x46;
	public static final byte UTF8_UPPER_G = 0x47;
	public static final byte UTF8_UPPER_H = 0x48;
	public static final byte UTF8_UPPER_I = 0x49;
	public static final byte UTF8_UPPER_J = 0x4A;
	public static final byte UTF8_UPPER_K = 0x4B;
	public static final byte UTF8_UPPER_L = 0x4C;
	public static final byte UTF8_UPPER_M = 0x4D;
	public static final byte UTF8_UPPER_N = 0x4E;
	public static final byte UTF8_UPPER_O = 0x4F;
	public static final byte UTF8_UPPER_P = 0x50;
	public static final byte UTF8_UPPER_Q = 0x51;
	public static final byte UTF8_UPPER_R = 0x52;
	public static final byte UTF8_UPPER_S = 0x53;
	public static final byte UTF8_UPPER_T = 0x54;
	public static final byte UTF8_UPPER_U = 0x55;
	public static final byte UTF8_UPPER_V = 0x56;
	public static final byte UTF8_UPPER_W = 0x57;
	public static final byte UTF8_UPPER_X = 0x58;
	public static final byte UTF8_UPPER_Y = 0x59;
	public static final byte UTF8_UPPER_Z = 0x5A;
	
	/**
	 * More code points, read by CEA608_EXTENDED_NA_MAP.
	 */
	public static final char UTF8_LOWER_A_WITH_CIRCUMFLEX = (char)0xE2;
	public static final char UTF8_LOWER_E_WITH_CIRCUMFLEX = (char)0xEA;
	public static final char UTF8_LOWER_I_WITH_CIRCUMFLEX = (char)0xEE;
	public static final char UTF8_LOWER_O_WITH_CIRCUMFLEX = (char)0xF4;
	public static final char UTF8_LOWER_U_WITH_CIRCUMFLEX = (char)0xFB;
	public static final char UTF8_LOWER_A_WITH_GRAVE = (char)0xE0;
	public static final char UTF8_LOWER_E_WITH_GRAVE = (char)0xE8;
	
	/**
	 * Symbol code points placed in CEA608_EXTENDED_NA_MAP.
	 */
	public static final char UTF8_NBSP = (char)0xA0;
	public static final char UTF8_MUSICAL_NOTE = (char)0x266A;
	public static final char UTF8_BRITISH_POUND = (char)0xA3;
	public static final char UTF8_CENTS = (char)0xA2;
	public static final char UTF8_TRADEMARK = (char)0x2122;
	public static final char UTF8_REVERSE_QUERY = (char)0xBF;
	public static final char UTF8_ONE_HALF = (char)0xBD;

	/**
	 * Fallback byte 0x23 followed by the extended pair 0x11 0x37.
	 * cea608ExtendedCharacterToUTF8((short)0x1137) returns UTF8_MUSICAL_NOTE, so this pair
	 * round-trips. The array is picked directly for U+266A and then copied before it is returned.
	 */
	public static byte CEA608_MUSICAL_NOTE[] = {0x23,0x11,0x37};
	public static byte CEA608_SOLID_BLOCK[] = {0x7F};
	
    /**
     * Subtracted from every packed value in charUTF8ToCAE608 because UTF8MAP starts at U+0020, not
     * at zero. UTF8MAP entries take three forms: a fallback ASCII byte followed by a
     * 0x11/0x12/0x13 pair, a bare pair, or one or two replacement bytes.
     */
    public static final int UTF8MAP_INDEX_OFFSET = 0x20; 

    // Index ranges: 0-95 U+0020..U+007F, 96-159 U+0080..U+00BF, 160-223 U+00C0..U+00FF,
    // 224-271 U+2000..U+202F, 272-287 U+2120..U+212F, 288-319 U+2500..U+251F.
    // A null entry keeps the original UTF-8 bytes.
    public static final byte UTF8MAP[][] = {
    	// U+0020..U+007F
    	null, null, null, null, null, null, null, null, null, null,
    	{UTF8_PERIOD,0x12,0x28},
    	null, null, null, null, null, null, null, null, null, null,
    	null, null, null, null, null, null, null, null, null, null,
    	null, null, null, null, null, null, null, null, null, null,
    	null, null, null, null, null, null, null, null, null, null,
    	null, null, null, null, null, null, null, null, null,
    	{UTF8_PERIOD,0x13,0x2B},
    	null,
    	{UTF8_SINGLEQUOTE,0x13,0x2C},
    	{UTF8_MINUSHYPHEN,0x13,0x2D},
    	{UTF8_SINGLEQUOTE,0x12,0x26},
    	null, null, null, null, null, null, null, null, null, null,
    	null, null, null, null, null, null, null, null, null, null,
    	null, null, null, null, null, null,
    	{UTF8_LEFTPAREN,0x13,0x29},
    	{UTF8_PERIOD,0x13,0x2E},
    	{UTF8_RIGHTPAREN,0x13,0x2A},
    	{UTF8_MINUSHYPHEN,0x13,0x2F},
    	{UTF8_SINGLEQUOTE,0x12,0x26},

    	// U+0080..U+009F
    	{UTF8_SINGLEQUOTE,0x12,0x29},
    	{UTF8_UNDERSCORE,0x12,0x2A},
    	{UTF8_PERIOD,0x12,0x2C},
    	{UTF8_PERIOD,0x12,0x2D},
    	{UTF8_DOUBLEQUOTE,0x12,0x2E},
    	{UTF8_DOUBLEQUOTE,0x12,0x2F},
    	{UTF8_PIPE,0x13,0x3C},
    	{UTF8_PIPE,0x13,0x3D},
    	{UTF8_PIPE,0x13,0x3E},
    	{UTF8_PIPE,0x13,0x3F},
    	{0x11,0x34},
    	{0x11,0x37},
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,

    	// U+00A0..U+00BF
    	{0x11,0x39},
    	{UTF8_EXCLAMATION,0x12,0x27},
    	{0x11,0x35},
    	{0x11,0x36},
    	{UTF8_LOWER_O,0x13,0x36},
    	{UTF8_UPPER_Y,0x13,0x35},
    	{UTF8_EXCLAMATION,0x13,0x37},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_LOWER_C,0x12,0x2B},
    	UTF8_NOTMATCH,
    	{UTF8_LESSTHAN,0x12,0x3E},
    	UTF8_NOTMATCH,
    	{UTF8_MINUSHYPHEN},
    	{0x11,0x30},
    	UTF8_NOTMATCH,
    	{0x11,0x31},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_SINGLEQUOTE},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_GREATERTHAN,0x12,0x3F},
    	UTF8_NOTMATCH,
    	{0x11,0x32},
    	UTF8_NOTMATCH,
    	{0x11,0x33},

    	// U+00C0..U+00FF
    	{UTF8_UPPER_A,0x12,0x30},
    	{UTF8_UPPER_A,0x12,0x20},
    	{UTF8_UPPER_A,0x12,0x31},
    	{UTF8_UPPER_A,0x13,0x20},
    	{UTF8_UPPER_A,0x13,0x30},
    	{UTF8_UPPER_A,0x13,0x38},
    	{UTF8_UPPER_A,UTF8_UPPER_E},
    	{UTF8_UPPER_C,0x12,0x32},
    	{UTF8_UPPER_E,0x12,0x33},
    	{UTF8_UPPER_E,0x12,0x21},
    	{UTF8_UPPER_E,0x12,0x34},
    	{UTF8_UPPER_E,0x12,0x35},
    	{UTF8_UPPER_I,0x13,0x23},
    	{UTF8_UPPER_I,0x13,0x22},
    	{UTF8_UPPER_I,0x12,0x37},
    	{UTF8_UPPER_I,0x12,0x38},
    	UTF8_NOTMATCH,
    	{0x7D},
    	{UTF8_UPPER_O,0x13,0x25},
    	{UTF8_UPPER_O,0x12,0x22},
    	{UTF8_UPPER_O,0x12,0x3A},
    	{UTF8_UPPER_O,0x13,0x27},
    	{UTF8_UPPER_O,0x13,0x32},
    	{UTF8_UPPER_X},
    	{UTF8_UPPER_O,0x13,0x3A},
    	{UTF8_UPPER_U,0x12,0x3B},
    	{UTF8_UPPER_U,0x12,0x23},
    	{UTF8_UPPER_U,0x12,0x3D},
    	{UTF8_UPPER_U,0x12,0x24},
    	{UTF8_UPPER_Y},
    	{UTF8_UPPER_P},
    	{UTF8_UPPER_B,0x13,0x34},
    	{0x11,0x38},
    	{0x2A},
    	{0x11,0x3B},
    	{UTF8_LOWER_A,0x13,0x21},
    	{UTF8_LOWER_A,0x13,0x31},
    	{UTF8_LOWER_A,0x13,0x39},
    	{UTF8_LOWER_A,UTF8_LOWER_E},
    	{0x7B},
    	{0x11,0x3A},
    	{0x5C},
    	{0x11,0x3C},
    	{UTF8_LOWER_E,0x12,0x36},
    	{UTF8_LOWER_I,0x13,0x24},
    	{0x5E},
    	{0x11,0x3D},
    	{UTF8_LOWER_I,0x12,0x39},
    	UTF8_NOTMATCH,
    	{0x7E},
    	{UTF8_LOWER_O,0x13,0x26},
    	{0x5F},
    	{0x11,0x3E},
    	{UTF8_LOWER_O,0x13,0x28},
    	{UTF8_LOWER_O,0x13,0x33},
    	{0x7C},
    	{UTF8_LOWER_O,0x13,0x3B},
    	{UTF8_LOWER_U,0x12,0x3C},
    	{0x60},
    	{0x11,0x3F},
    	{UTF8_LOWER_U,0x12,0x25},
    	{UTF8_LOWER_Y},
    	{UTF8_LOWER_B},
    	{UTF8_LOWER_Y},

    	// U+2000..U+202F
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	{UTF8_MINUSHYPHEN,0x12,0x2A},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_SINGLEQUOTE,0x12,0x26},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_DOUBLEQUOTE,0x12,0x2E},
    	{UTF8_DOUBLEQUOTE,0x12,0x2F},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_PERIOD,0x12,0x2D},
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,

    	// U+2120..U+212F
    	{UTF8_PERIOD,0x12,0x2C},
    	UTF8_NOTMATCH,
    	{UTF8_PERIOD,0x11,0x34},
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,
    	UTF8_NOTMATCH, UTF8_NOTMATCH, UTF8_NOTMATCH,

    	// U+2500..U+251F
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_EXCLAMATION,0x13,0x37},
    	{UTF8_EXCLAMATION,0x13,0x37},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_EXCLAMATION,0x13,0x37},
    	{UTF8_EXCLAMATION,0x13,0x37},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	{UTF8_EXCLAMATION,0x13,0x37},
    	{UTF8_EXCLAMATION,0x13,0x37},
    	{UTF8_PERIOD,0x13,0x3C},
    	{UTF8_PERIOD,0x13,0x3C},
    	{UTF8_PERIOD,0x13,0x3C},
    	{UTF8_PERIOD,0x13,0x3C},
    	{UTF8_PERIOD,0x13,0x3D},
    	{UTF8_PERIOD,0x13,0x3D},
    	{UTF8_PERIOD,0x13,0x3D},
    	{UTF8_PERIOD,0x13,0x3D},
    	{UTF8_PERIOD,0x13,0x3E},
    	{UTF8_PERIOD,0x13,0x3E},
    	{UTF8_PERIOD,0x13,0x3E},
    	{UTF8_PERIOD,0x13,0x3E},
    	{UTF8_PERIOD,0x13,0x3F},
    	{UTF8_PERIOD,0x13,0x3F},
    	{UTF8_PERIOD,0x13,0x3F},
    	{UTF8_PERIOD,0x13,0x3F},
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH,
    	UTF8_NOTMATCH
    };

    
    public static byte[] charUTF8ToCAE608(CEACaptionConversionContext conversionContext,String originalText,int offset, String charSet, int decoderStyle)
    {
    	// Stays null if substring or getBytes throws, for example when offset lies outside the
    	// text or the charset is unknown. Unless a replacement succeeds, that case ends as
    	// UTF8_NOTMATCH.
    	byte utf8[] = null;
		char ch = 0;
		try
		{
			// Only one UTF-16 unit is encoded. With UTF-8 this gives one to three bytes, which are
			// the forms the range checks below cover.
			utf8 = originalText.substring(offset, offset+1).getBytes(charSet);
			
			// Runs after getBytes, so if encoding throws, ch stays 0 and the mapping lookup below
			// uses 0 as its key.
			ch = originalText.charAt(offset);
			
		}
		catch(Exception e){}
		Object enumKey = null;
		
		// With a null context, as the four-argument overload passes, no substitution takes place.
		if(conversionContext != null)
		{
			// ch is boxed to a Character for the lookup. On a hit, the replacement's encoded bytes
			// take the place of the original bytes and then go through the same range lookup as
			// any other character.
			CEAUTF8CharacterMapping charMap = (CEAUTF8CharacterMapping)conversionContext.getCharacterMapping().get(ch);
			if(charMap != null)
			{
				try
				{
					// Concatenating with an empty string turns the replacement into text before it
					// is encoded with the same charset.
					String utf8Replacement = "" + charMap.getReplacement();
					utf8 = utf8Replacement.getBytes(charSet);
				}
				catch(Exception e){}
			}
		}

		// Reached when encoding failed and no replacement succeeded, so the character is treated
		// as unmatched.
		if(utf8 == null)
		{
			utf8 = UTF8_NOTMATCH;
		}
    	// The range checks below compare u with the encoded bytes read with the first byte most
    	// significant. For example, U+00E9 in UTF-8 is C3 A9 and compares as 0xC3A9.
    	int u = BufferUtils.byteArrayToInt(utf8,0,utf8.length);
    	
		byte b[] = null;
		int znum = -1;
		String zstr = null;
		
    	// Each range subtracts the packed value of its first code point and adds that block's
    	// start index in UTF8MAP; both are folded into one offset plus UTF8MAP_INDEX_OFFSET.
    	// Worked cases: 0x41 gives 0x41-0x20 = 33. 0xC3A9 gives 0xC3A9-0xC2C0-0x20 = 201 =
    	// 160+0x29. U+2014 (E2 80 94) gives 0xE28094-0xE27F80-0x20 = 244 = 224+20, whose entry
    	// holds the pair 0x12 0x2A; CEA608_EXTENDED_FR_SP_MAP[10] maps that pair back to
    	// UTF8_EM_DASH. Values below 0x20 are control characters and become UTF8_NOTMATCH.
    	if(u < 0x20)
    		b = UTF8_NOTMATCH;
    	else if(u >= 0x20 && u <= 0x7F)
    		b = UTF8MAP[u-UTF8MAP_INDEX_OFFSET];
    	else if(u >= 0xc280 && u <= 0xc2bf)
    		b = UTF8MAP[u-0xc200-UTF8MAP_INDEX_OFFSET];
    	else if(u >= 0xc380 && u <= 0xc3bf)
    		b = UTF8MAP[u-0xc2c0-UTF8MAP_INDEX_OFFSET];
    	else if(u >= 0xe28080 && u <= 0xe280af)
    		b = UTF8MAP[u-0xe27f80-UTF8MAP_INDEX_OFFSET];
    	else if(u >= 0xe284a0 && u <= 0xe284af)
    		b = UTF8MAP[u-0xe28370-UTF8MAP_INDEX_OFFSET];
    	else if(u >= 0xe29480 && u <= 0xe2949f)
    		b = UTF8MAP[u-0xe29340-UTF8MAP_INDEX_OFFSET];
    	else
    	{
    		// Handles packed values that fall outside every UTF8MAP block.
    		switch(u)
    		{
    		// U+266A encodes in UTF-8 as E2 99 AA, which lies outside the table ranges above.
    		case 0xe299aa:
    			{
    				b = CEA608_MUSICAL_NOTE;
    				break;
    			}
    		// U+2588 encodes in UTF-8 as E2 96 88.
    		case 0xe29688:
    			{
    				b = CEA608_SOLID_BLOCK;
    				break;
    			}
    		// Any other value goes here. That includes two-byte characters whose lead byte is not
    		// C2 or C3, such as U+0100 packed as 0xC480.
    		default:
    			{
    				b = UTF8_NOTMATCH;
    			}
    		}
    	}
    	
    	// b is null only for a null UTF8MAP entry, and those occur only in the U+0020..U+007F
    	// block. In that case the encoded bytes are kept, so plain ASCII passes through as itself.
    	if(b != null)
    		utf8 = b;
    	
    	// The copy keeps the decoderStyle rewrite below, and any caller changes to the result,
    	// from altering UTF8MAP rows or the shared CEA608_ and UTF8_NOTMATCH arrays.
    	byte c608[] = new byte[utf8.length];
    	System.arraycopy(utf8, 0, c608, 0, utf8.length);
    	
    	 // A positive decoderStyle moves each extended-code prefix up by 0x08 (0x11 to 0x19, 0x12
    	 // to 0x1A, 0x13 to 0x1B). That is the same offset that separates the two entries of each
    	 // CONTROLCODES_ pair. Single-byte results are never changed.
    	 if(c608.length > 1 && decoderStyle > 0)
         {
         	// The last byte is skipped. In the table entries, a 0x11-0x13 byte is always followed
         	// by a second byte, and fallback bytes are ASCII at or above 0x20, so only pair
         	// prefixes change. Example: U+00C9 gives {0x45,0x12,0x21}, which becomes
         	// {0x45,0x1A,0x21}.
         	for(int i = 0;i<c608.length-1;i++)
         	{
         		// Masking with 0xff compares the byte as an unsigned value, so the hex case labels
         		// match directly.
         		switch(c608[i] & 0xff)
         		{
         		case 0x11:
         			{
         				c608[i] = 0x19;
         				break;
         			}
         		case 0x12:
         			{
         				c608[i] = 0x1a;
         				break;
         			}
         		case 0x13:
         			{
         				c608[i] = 0x1b;
         				break;
         			}
         		
         		default:
         			{
         				break;
         			}
         		}
         	}
         }
         	

    	String dbgstr1 = "";
		for(int i=0;i<c608.length;i++)
		{
			dbgstr1 += String.format(JSON.substring("!54\u007f", 825 / 170), c608[i]);
		}
		
		String dbgstr2 = "";
		for(int i=0;i<c608.length;i++)
		{
			if(dbgstr2.length() > 0)
				dbgstr2 += "-";
			dbgstr2 += Integer.toHexString(c608[i]);
		}
    	
    	// Returns a fresh array that the caller owns; its length is that of the chosen entry or of
    	// the kept encoded bytes.
    	return c608;
    }
    
    /**
     * Same conversion with no conversion context, so no character replacement is ever applied.
     */
    public static byte[] charUTF8ToCAE608(String originalText,int offset, String charSet, int decoderStyle)    	
    {
    	return charUTF8ToCAE608(null, originalText, offset, charSet, decoderStyle);
    	
    }
    
    
    /**
     * Maps one basic CEA-608 code to a char. The listed codes return the accented letters and
     * block that the basic set places at those positions; every other value is returned as the
     * char with the same number.
     */
    public static char cea608CharToCharUTF8(short c608)
    {
    	char c = 0;
    	Object utf8Str = null; 
    	switch(c608)
    	{
    	
	    	// 0x2A is the byte UTF8MAP assigns to U+00E1, so this case inverts that entry.
	    	case 0x2A:											
	    	{
	    		c = '\u00e1';
	    		break;
	    	}
	    	case 0x5C:											
	    	{
	    		c = '\u00e9';
	    		break;
	    	}
	    	case 0x5E:											
	    	{
	    		c = '\u00ed';
	    		break;
	    	}
	    	case 0x5F:
	    	{
	    		c = '\u00f3';
	    		break;					   
	    	}
	    	case 0x60:	   							
	    	{
	    		c = '\u00fa';
	    		break;					   
	    	}
	    	case 0x7B:	   							
	    	{
	    		c = '\u00e7';
	    		break;
	    	}
	    	case 0x7C:	   							
	    	{
	    		c = '\u00f7';
	    		break;
	    	}
	    	case 0x7D:	   							
	    	{
	    		c = '\u00d1';
	    		break;
	    	}    	
	    	case 0x7E:	   							
	    	{
	    		c = '\u00f1';
	    		break;
	    	}    	
	    	case 0x7F:	   							
	    	{
	    		c = '\u2588';
	    		break;
	    	}    	
	    	default:
	    	{
	    		// The input must already have its parity bit removed. 'A' with parity is 0xC1, and
	    		// that would come back as U+00C1 instead of 'A'.
	    		c = (char)c608;
	    		break;
	    	}
    	}
    	return c;
    }
    
    
    
    
    /**
     * Bit 7 of v is discarded and recomputed from the table, so 0x20 and 0xA0 both give 0x20.
     */
    public static byte calcParity(byte v)
    {
    	return (byte)(ODDPARITY[v&0x7f]&0xff);
    }

    /**
     * Applies parity to both bytes independently; for example 0x1420 becomes 0x9420. The table
     * values are signed bytes, so the shifted high part can carry sign bits above bit 15, and the
     * cast to short drops them.
     */
    public static short calcParity(short v)
    {
    	return (short)((ODDPARITY[(v>>8)&0x7f]<<8)|(ODDPARITY[v&0x7f]&0xff));
    }

    /**
     * True only when bit 7 of v already equals the odd-parity bit for its low seven bits. Both
     * sides are signed bytes, so 0x94 matches ODDPARITY[0x14] while 0x14 does not.
     */
    public static boolean checkParity(byte v)
    {
    	return ODDPARITY[v&0x7f] == v;
    }
    
    /**
     * Both bytes must pass independently, so 0x9420 gives true while 0x1420 gives false because of
     * its high byte.
     */
    public static boolean checkParity(short v)
    {
    	// The cast keeps the low eight bits of the shifted value and drops any sign bits the shift
    	// brought in.
    	byte v1 = (byte)(v>>8);
    	byte v2 = (byte)(v&0xff);
    	
    	return (ODDPARITY[v1&0x7f] == v1 && ODDPARITY[v2&0x7f] == v2);
    }
    
    
    /**
     * Second-byte range for first byte 0x11 is 0x30..0x3F. These 16 codes match the 16 entries of
     * CEA608_EXTENDED_NA_MAP.
     */
    private static int extendedNaMapStart = 0x30;
    private static int extendedNaMapEnd = 0x3f;

    /**
     * Indexed by second byte minus 0x30. For example, 0x37 gives index 7, UTF8_MUSICAL_NOTE, which
     * is how CEA608_MUSICAL_NOTE's pair decodes.
     */
    public static final char CEA608_EXTENDED_NA_MAP[] = {
    	UTF8_REGISTERED_MARK, UTF8_DEGREE, UTF8_ONE_HALF, UTF8_REVERSE_QUERY, 
    	UTF8_TRADEMARK, UTF8_CENTS, UTF8_BRITISH_POUND, UTF8_MUSICAL_NOTE, 
    	UTF8_LOWER_A_WITH_GRAVE, ' ', UTF8_LOWER_E_WITH_GRAVE, UTF8_LOWER_A_WITH_CIRCUMFLEX,
    	UTF8_LOWER_E_WITH_CIRCUMFLEX, UTF8_LOWER_I_WITH_CIRCUMFLEX, UTF8_LOWER_O_WITH_CIRCUMFLEX, UTF8_LOWER_U_WITH_CIRCUMFLEX};

    /**
     * Second-byte range for first byte 0x12 is 0x20..0x3F, 32 codes for the 32-entry map below.
     */
    private static int extendedFrSpMapStart = 0x20;
    private static int extendedFrSpMapEnd = 0x3f;

    /**
     * Indexed by second byte minus 0x20. For example, pair 0x12 0x20 gives index 0,
     * UTF8_UPPER_A_WITH_ACUTE, the character that UTF8MAP encodes with that same pair.
     */
    public static final char CEA608_EXTENDED_FR_SP_MAP[] = {
    	UTF8_UPPER_A_WITH_ACUTE, UTF8_UPPER_E_WITH_ACUTE, UTF8_UPPER_O_WITH_ACUTE, UTF8_UPPER_U_WITH_ACUTE, 
    	UTF8_UPPER_U_WITH_DIAERESIS, UTF8_LOWER_U_WITH_DIAERESIS, UTF8_LEFT_SINGLE_QUOTATION, UTF8_INVERTED_EXCLAMATION,
    	(char)0x2A, (char)0x27, UTF8_EM_DASH, UTF8_COPYRIGHT,
    	UTF8_SERVICE_MARK, UTF8_BULLET, UTF8_OPENING_DOUBLE_QUOTE, UTF8_CLOSING_DOUBLE_QUOTE, 
    	
    	UTF8_UPPER_A_WITH_GRAVE, UTF8_UPPER_A_WITH_CURCUMFLEX, UTF8_UPPER_C_WITH_CEDILLA, UTF8_UPPER_E_WITH_GRAVE, 
    	UTF8_UPPER_E_WITH_CIRCUMFLEX, UTF8_UPPER_E_WITH_DIAERESIS, UTF8_LOWER_E_WITH_DIAERESIS, UTF8_UPPER_I_WITH_CIRCUMFLEX, 
    	UTF8_UPPER_I_WITH_DIAERESIS, UTF8_LOWER_I_WITH_DIAERESIS, UTF8_UPPER_O_WITH_CIRCUMFLEX, UTF8_UPPER_U_WITH_GRAVE, 
    	UTF8_LOWER_U_WITH_GRAVE, UTF8_UPPER_U_WITH_CIRCUMFLEX, UTF8_OPENING_GUILLEMETS, UTF8_CLOSING_GUILLEMETS};

    /**
     * Second-byte range for first byte 0x13 is also 0x20..0x3F, covering all 32 entries of the map
     * below.
     */
    private static int extendedPortGermanDanishMapStart = 0x20;
    private static int extendedPortGermanDanishMapEnd = 0x3f;

    /**
     * Indexed by second byte minus 0x20. For example, pair 0x13 0x38, which UTF8MAP uses for
     * U+00C5, gives index 24, UTF8_UPPER_A_WITH_RING.
     */
    public static final char CEA608_EXTENDED_PORT_GERMAN_DANISH_MAP[] = {
    	UTF8_UPPER_A_WITH_TILDE, UTF8_LOWER_A_WITH_TILDE, UTF8_UPPER_I_WITH_TILDE, UTF8_UPPER_I_WITH_GRAVE, 
    	UTF8_LOWER_I_WITH_GRAVE, UTF8_UPPER_O_WITH_GRAVE, UTF8_LOWER_O_WITH_GRAVE, UTF8_UPPER_O_WITH_TILDE,
    	UTF8_LOWER_O_WITH_TILDE, '{', '}', '\\',
    	'^', '_', '|', '~',

    	UTF8_UPPER_A_WITH_DIAERESIS, UTF8_LOWER_A_WITH_DIAERESIS, UTF8_UPPER_O_WITH_DIAERESIS, UTF8_LOWER_O_WITH_DIAERESIS,
    	(char)0xdf, UTF8_YEN, UTF8_CURRENCY, UTF8_CONNECTING_VERTICAL_BAR,
    	UTF8_UPPER_A_WITH_RING, UTF8_LOWER_A_WITH_RING, UTF8_UPPER_O_WITH_STROKE, UTF8_LOWER_O_WITH_STROKE,
    	(char)0x250c, (char)0x2510, (char)0x2514, (char)0x2518};

    
    
    /**
     * Decodes a two-byte extended code into a char. The first byte chooses one of three maps, and
     * the second byte, after subtracting that map's start, indexes into it. Parity bits and the
     * 0x08 second-channel bit are masked off, so both channels and parity-carrying input decode
     * alike.
     */
    public static Character cea608ExtendedCharacterToUTF8(short c608)
    {
    	// Stays 0 when the first byte is not 0x11-0x13 or the second byte is outside that set's
    	// range. A return of 0 therefore means that no extended character was found.
    	Character c = 0;
    	// The mask 0x77 clears bit 7 and bit 3 of the high byte. For example, 0x9A becomes 0x12,
    	// so the parity-applied second-channel prefix lands in the same branch as 0x12.
    	byte b0 = (byte)((c608 & 0x7700) >> 8);
    	// Clearing bit 7 removes parity and keeps b1 between 0 and 0x7F, so the range tests below
    	// always see a non-negative value.
    	byte b1 = (byte)(c608 & 0x7f);
    
    	if(b0 == 0x11)
    	{
    		if(b1 >= extendedNaMapStart && b1 <= extendedNaMapEnd)
    		{
    			int i1 = b1 - extendedNaMapStart;
    			c = CEA608_EXTENDED_NA_MAP[i1];
    		}
    	}
    	else if(b0 == 0x12)
    	{
    		if(b1 >= extendedFrSpMapStart && b1 <= extendedFrSpMapEnd)
    		{
    			int i1 = b1 - extendedFrSpMapStart;
    			c = CEA608_EXTENDED_FR_SP_MAP[i1];
    		}
    	}
    	else if(b0 == 0x13)
    	{
    		if(b1 >= extendedPortGermanDanishMapStart && b1 <= extendedPortGermanDanishMapEnd)
    		{
    			int i1 = b1 - extendedPortGermanDanishMapStart;
    			c = CEA608_EXTENDED_PORT_GERMAN_DANISH_MAP[i1];
    		}
    	}
    	
    	return c;
    }
    
    
     
     /**
      * Entry i is i with bit 7 set exactly when the low seven bits hold an even number of ones,
      * which makes the total count odd. For example, 0x00 gives 0x80, 0x01 gives 0x01 and 0x03
      * gives 0x83. Indices run 0..127, and every caller masks with 0x7f first.
      */
     public final static byte[] ODDPARITY = 
     { 
	     (byte)0x80,    (byte)0x01,    (byte)0x02,    (byte)0x83,    (byte)0x04,    (byte)0x85,    (byte)0x86,    (byte)0x07,
		 (byte)0x08,    (byte)0x89,    (byte)0x8A,    (byte)0x0B,    (byte)0x8C,    (byte)0x0D,    (byte)0x0E,    (byte)0x8F,
		 (byte)0x10,    (byte)0x91,    (byte)0x92,    (byte)0x13,    (byte)0x94,    (byte)0x15,    (byte)0x16,    (byte)0x97,
		 (byte)0x98,    (byte)0x19,    (byte)0x1A,    (byte)0x9B,    (byte)0x1C,    (byte)0x9D,    (byte)0x9E,    (byte)0x1F,
		 (byte)0x20,    (byte)0xA1,    (byte)0xA2,    (byte)0x23,    (byte)0xA4,    (byte)0x25,    (byte)0x26,    (byte)0xA7,
		 (byte)0xA8,    (byte)0x29,    (byte)0x2A,    (byte)0xAB,    (byte)0x2C,    (byte)0xAD,    (byte)0xAE,    (byte)0x2F,
		 (byte)0xB0,    (byte)0x31,    (byte)0x32,    (byte)0xB3,    (byte)0x34,    (byte)0xB5,    (byte)0xB6,    (byte)0x37,
		 (byte)0x38,    (byte)0xB9,    (byte)0xBA,    (byte)0x3B,    (byte)0xBC,    (byte)0x3D,    (byte)0x3E,    (byte)0xBF,		 
		 (byte)0x40,    (byte)0xC1,    (byte)0xC2,    (byte)0x43,    (byte)0xC4,    (byte)0x45,    (byte)0x46,    (byte)0xC7,
		 (byte)0xC8,    (byte)0x49,    (byte)0x4A,    (byte)0xCB,    (byte)0x4C,    (byte)0xCD,    (byte)0xCE,    (byte)0x4F,
		 (byte)0xD0,    (byte)0x51,    (byte)0x52,    (byte)0xD3,    (byte)0x54,    (byte)0xD5,    (byte)0xD6,    (byte)0x57,
		 (byte)0x58,    (byte)0xD9,    (byte)0xDA,    (byte)0x5B,    (byte)0xDC,    (byte)0x5D,    (byte)0x5E,    (byte)0xDF,		 
		 (byte)0xE0,    (byte)0x61,    (byte)0x62,    (byte)0xE3,    (byte)0x64,    (byte)0xE5,    (byte)0xE6,    (byte)0x67,
		 (byte)0x68,    (byte)0xE9,    (byte)0xEA,    (byte)0x6B,    (byte)0xEC,    (byte)0x6D,    (byte)0x6E,    (byte)0xEF,
		 (byte)0x70,    (byte)0xF1,    (byte)0xF2,    (byte)0x73,    (byte)0xF4,    (byte)0x75,    (byte)0x76,    (byte)0xF7,
		 (byte)0xF8,    (byte)0x79,    (byte)0x7A,    (byte)0xFB,    (byte)0x7C,    (byte)0xFD,    (byte)0xFE,    (byte)0x7F
	 };
    
}
