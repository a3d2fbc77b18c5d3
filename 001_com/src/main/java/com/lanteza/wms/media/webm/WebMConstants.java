/*
 * Collects, as static constants, the numeric element IDs of the EBML header and of the
 * Matroska/WebM segment tree, along with track type codes, crop side indices and a few header
 * values used when reading or writing WebM data. The only state is these final fields, which are
 * set once when the class is initialized. The single method, idToName, finds an element ID's
 * position in ALLIDS and returns the string at the same position in ALLNAMES, so the two arrays
 * must stay in matching order. ALLNAMES is filled during class initialization by calls into Base64
 * and JSON.
 */
package com.lanteza.wms.media.webm;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

/**
 * The primitive and String fields set from literals are compile-time constants that Java copies
 * into calling classes, so changing one of them means recompiling its users; the array fields are
 * not copied this way.
 */
public class WebMConstants {
	
	public static final String DOCTYPE_WEBM = "";         // DocType utilizzato da Matroska
	public static final int DOCTYPE_VERSION = 2;      // DocTypeVersion utilizzato da Matroska
	/**
	 * Under EBML the read version must not exceed DOCTYPE_VERSION, and here both are 2.
	 */
	public static final int DOCTYPE_READVERSION = 2;  // DocTypeReadVersion utilizzato da Matroska
	
	/**
	 * Equals 2^56 − 1 (0x00FFFFFFFFFFFFFF), the largest number the 56 value bits of an eight-byte
	 * EBML size field can hold.
	 */
	public static final long MAXEBMLGROUPSIZE = 72057594037927935L;
	
	/**
	 * Nanoseconds per second. For example, in long arithmetic 1500000000 / NANOSECONDS gives 1, so
	 * the half second is dropped.
	 */
	public static final long NANOSECONDS = 1000000000L;
	
	// Audio/Video Track
	
	public static final int TRACKTYPE_UNKNOWN       = 0x00;
	/**
	 * Matroska TrackType codes. The gaps (0x03, then 0x10, then 0x20) mean these values cannot
	 * index a dense array directly.
	 */
	public static final int TRACKTYPE_VIDEO         = 0x01;
	public static final int TRACKTYPE_AUDIO         = 0x02;
	public static final int TRACKTYPE_COMPLEX       = 0x03;
	public static final int TRACKTYPE_LOGO          = 0x10;
	public static final int TRACKTYPE_SUBTITLE      = 0x11;
	public static final int TRACKTYPE_BUTTONS       = 0x12;
	public static final int TRACKTYPE_CONTROL       = 0x20;
	
	// Codec Name
	
	public static final String CODECID_VIDEO_VP8 = "";			// VP8 Video Codec
	public static final String CODECID_AUDIO_VORBIS = "";	// Vorbis Audio Codec

	// Track Name

	public static final String TRACKNAME_VIDEO	= "";
	public static final String TRACKNAME_AUDIO	= "";

	// Pixel Crop
	
	public static final int PIXELCROP_BOTTOM = 0x00;
	public static final int PIXELCROP_TOP = 0x01;
	public static final int PIXELCROP_LEFT = 0x02;
	public static final int PIXELCROP_RIGHT = 0x03;
	/**
	 * One past PIXELCROP_RIGHT, so it equals the number of crop sides and can serve as the length
	 * of an array indexed by the four PIXELCROP values.
	 */
	public static final int PIXELCROP_TOTAL = 0x04;
	
	// EBML defines
	
	public static final long LENGTH_DESCRIPTOR[] = {
	};
	
	public static final long VALUE_MASK[] = {
	};
	
	/**
	 * Value for the EBMLVersion element, whose ID is EBML_ID_EBMLVERSION below.
	 */
	public static final long EBML_VERSION = 0x01L;
	
	/**
	 * IDs are kept with their EBML length marker bits. The leading zero bits of the first byte
	 * give the ID's size: 0x1A is 0001 1010, so the header ID is four bytes, while 0x42 is 0100
	 * 0010, so 0x4286 is two bytes.
	 */
	public static final long EBML_ID_HEADER						= 0x1A45DFA3L;
	public static final long EBML_ID_EBMLVERSION				= 0x4286L;
	public static final long EBML_ID_EBMLREADVERSION			= 0x42F7L;
	public static final long EBML_ID_EBMLMAXIDLENGTH			= 0x42F2L;
	public static final long EBML_ID_EBMLMAXSIZELENGTH			= 0x42F3L;
	public static final long EBML_ID_DOCTYPE					= 0x4282L;
	public static final long EBML_ID_DOCTYPEVERSION				= 0x4287L;
	public static final long EBML_ID_DOCTYPEREADVERSION			= 0x4285L;
	
	/**
	 * Void and CRC-32 may appear inside any master element. Their first bytes, 0xEC and 0xBF, have
	 * the top bit set, so each ID is a single byte.
	 */
	public static final long EBML_ID_VOID					= 0xECL;
	public static final long EBML_ID_CRC32					= 0xBFL;
	
	// Matroska/WebM Defines
	
	public static final long MATROSKA_ID_SEGMENT				= 0x18538067L;		// Segment
	public static final long MATROSKA_ID_INFO					= 0x1549A966L;		// Segment Information
	public static final long MATROSKA_ID_TRACKS				= 0x1654AE6BL;		// Tracks
	public static final long MATROSKA_ID_CUES					= 0x1C53BB6BL;		// Cues
	public static final long MATROSKA_ID_TAGS					= 0x1254C367L;		// Tags
	public static final long MATROSKA_ID_SEEKHEAD				= 0x114D9B74L;		// Seek Header
	public static final long MATROSKA_ID_ATTACHMENTS			= 0x1941A469L;		// Attachments
	public static final long MATROSKA_ID_CLUSTER				= 0x1F43B675L;		// Cluster
	public static final long MATROSKA_ID_CHAPTERS				= 0x1043A770L;		// Chapters
	
	/**
	 * Children of Segment Information. With a Timecode Scale of 1000000, one tick is a
	 * millisecond, so NANOSECONDS / 1000000 gives 1000 ticks per second.
	 */
	public static final long MATROSKA_ID_TIMECODESCALE			= 0x2AD7B1L;		// Timecode Scale
	public static final long MATROSKA_ID_DURATION				= 0x4489L;			// Duration
	public static final long MATROSKA_ID_TITLE					= 0x7BA9L;			// Title
	public static final long MATROSKA_ID_WRITINGAPP			= 0x5741L;			// Writing Application
	public static final long MATROSKA_ID_MUXINGAPP				= 0x4D80L;			// Muxing Application
	public static final long MATROSKA_ID_DATEUTC				= 0x4461L;			// Date
	
	public static final long MATROSKA_ID_SEGMENTUID			= 0x73A4L;			// Segment Uid

	/**
	 * Children of a Track Entry, each written inside a MATROSKA_ID_TRACKENTRY element under
	 * MATROSKA_ID_TRACKS.
	 */
	public static final long MATROSKA_ID_TRACKENTRY			= 0xAEL;			// Track Entry
	public static final long MATROSKA_ID_TRACKNUMBER			= 0xD7L;			// Track Number
	public static final long MATROSKA_ID_TRACKUID				= 0x73C5L;			// Track Uid
	public static final long MATROSKA_ID_TRACKTYPE				= 0x83L;			// Track Type
	public static final long MATROSKA_ID_TRACKAUDIO			= 0xE1L;			// Track Audio Information
	public static final long MATROSKA_ID_TRACKVIDEO			= 0xE0L;			// Track Video Information
	public static final long MATROSKA_ID_CODECID				= 0x86L;			// CodecId
	public static final long MATROSKA_ID_CODECPRIVATE			= 0x63A2L;			// CodecPrivate
	public static final long MATROSKA_ID_CODECNAME				= 0x258688L;		// CodecName
	public static final long MATROSKA_ID_CODECINFOURL			= 0x3B4040L;		// CodecInfoUrl
	public static final long MATROSKA_ID_CODECDOWNLOADURL		= 0x26B240L;		// CodecDownloadUrl
	public static final long MATROSKA_ID_CODECDECODEALL		= 0xAAL;
	public static final long MATROSKA_ID_TRACKNAME				= 0x536EL;			// Track Name
	public static final long MATROSKA_ID_TRACKLANGUAGE			= 0x22B59CL;		// Track Language
	public static final long MATROSKA_ID_TRACKFLAGENABLED		= 0xB9L;
	public static final long MATROSKA_ID_TRACKFLAGDEFAULT		= 0x88L;
	public static final long MATROSKA_ID_TRACKFLAGFORCED		= 0x55AAL;
	public static final long MATROSKA_ID_TRACKFLAGLACING		= 0x9CL;
	public static final long MATROSKA_ID_TRACKMINCACHE			= 0x6DE7L;
	public static final long MATROSKA_ID_TRACKMAXCACHE			= 0x6DF8L;
	public static final long MATROSKA_ID_TRACKDEFAULTDURATION	= 0x23E383L;
	
	/**
	 * Content Encodings wraps one or more Content Encoding elements, and their fields are the
	 * ENCODING IDs further down.
	 */
	public static final long MATROSKA_ID_TRACKCONTENTENCODINGS	= 0x6D80L;
	public static final long MATROSKA_ID_TRACKCONTENTENCODING	= 0x6240L;
	
	public static final long MATROSKA_ID_TRACKTIMECODESCALE   = 0x23314FL ;
	public static final long MATROSKA_ID_TRACKMAXBLKADDID     	= 0x55EEL;
	
	/**
	 * These video fields go inside the MATROSKA_ID_TRACKVIDEO element of a track entry, not
	 * directly in the entry.
	 */
	public static final long MATROSKA_ID_VIDEOFRAMERATE		= 0x2383E3L;
	public static final long MATROSKA_ID_VIDEODISPLAYWIDTH		= 0x54B0L;
	public static final long MATROSKA_ID_VIDEODISPLAYHEIGHT	= 0x54BAL;
	public static final long MATROSKA_ID_VIDEOPIXELWIDTH		= 0xB0L;
	public static final long MATROSKA_ID_VIDEOPIXELHEIGHT		= 0xBAL;
	public static final long MATROSKA_ID_VIDEOPIXELCROPB		= 0x54AAL;
	public static final long MATROSKA_ID_VIDEOPIXELCROPT		= 0x54BBL;
	public static final long MATROSKA_ID_VIDEOPIXELCROPL		= 0x54CCL;
	public static final long MATROSKA_ID_VIDEOPIXELCROPR		= 0x54DDL;
	public static final long MATROSKA_ID_VIDEODISPLAYUNIT		= 0x54B2L;
	public static final long MATROSKA_ID_VIDEOFLAGINTERLACED	= 0x9AL;
	public static final long MATROSKA_ID_VIDEOSTEREOMODE		= 0x53B9L;
	public static final long MATROSKA_ID_VIDEOASPECTRATIO		= 0x54B3L;
	/**
	 * The hex digits are lowercase, but Java reads the literal the same as uppercase. The first
	 * byte 0x2e is 0010 1110, so this is a three-byte ID.
	 */
	public static final long MATROSKA_ID_VIDEOCOLORSPACE        = 0x2eb524L;

	/**
	 * These audio fields go inside the MATROSKA_ID_TRACKAUDIO element of a track entry.
	 */
	public static final long MATROSKA_ID_AUDIOSAMPLINGFREQ		= 0xB5L;
	public static final long MATROSKA_ID_AUDIOOUTSAMPLINGFREQ	= 0x78B5L;
	public static final long MATROSKA_ID_AUDIOBITDEPTH			= 0x6264L;
	public static final long MATROSKA_ID_AUDIOCHANNELS			= 0x9FL;

	/**
	 * Fields of one Content Encoding. The compression algorithm and its settings sit inside the
	 * ENCODINGCOMPRESSION element.
	 */
	public static final long MATROSKA_ID_ENCODINGORDER			= 0x5031L;
	public static final long MATROSKA_ID_ENCODINGSCOPE			= 0x5032L;
	public static final long MATROSKA_ID_ENCODINGTYPE			= 0x5033L;
	public static final long MATROSKA_ID_ENCODINGCOMPRESSION	= 0x5034L;
	public static final long MATROSKA_ID_ENCODINGCOMPALGO		= 0x4254L;
	public static final long MATROSKA_ID_ENCODINGCOMPSETTINGS	= 0x4255L;

	/**
	 * A cue point holds a CueTime and one or more CueTrackPositions, and each CueTrackPositions
	 * holds the track, the cluster position and the block number.
	 */
	public static final long MATROSKA_ID_POINTENTRY			= 0xBBL;
	public static final long MATROSKA_ID_CUETIME				= 0xB3L;
	public static final long MATROSKA_ID_CUETRACKPOSITION		= 0xB7L;
	public static final long MATROSKA_ID_CUETRACK				= 0xF7L;
	public static final long MATROSKA_ID_CUECLUSTERPOSITION	= 0xF1L;
	public static final long MATROSKA_ID_CUEBLOCKNUMBER		= 0x5378L;

	/**
	 * A Tag groups Targets, which hold the type and UID fields, and SimpleTag entries, which hold
	 * name, string, language and default.
	 */
	public static final long MATROSKA_ID_TAG			        = 0x7373L;
	public static final long MATROSKA_ID_SIMPLETAG				= 0x67C8L;
	public static final long MATROSKA_ID_TAGNAME				= 0x45A3L;
	public static final long MATROSKA_ID_TAGSTRING				= 0x4487L;
	public static final long MATROSKA_ID_TAGLANG				= 0x447AL;
	public static final long MATROSKA_ID_TAGDEFAULT			= 0x44B4L;
	public static final long MATROSKA_ID_TAGTARGETS			= 0x63C0L;
	public static final long MATROSKA_ID_TAGTARGETS_TYPE		= 0x63CAL;
	public static final long MATROSKA_ID_TAGTARGETS_TYPEVALUE	= 0x68CAL;
	public static final long MATROSKA_ID_TAGTARGETS_TRACKUID	= 0x63C5L;
	public static final long MATROSKA_ID_TAGTARGETS_CHAPTERUID	= 0x63C4L;
	public static final long MATROSKA_ID_TAGTARGETS_ATTACHUID	= 0x63C6L;

	/**
	 * Each seek entry pairs a SeekID, holding the target element's ID, with a SeekPosition giving
	 * where that element starts.
	 */
	public static final long MATROSKA_ID_SEEKENTRY				= 0x4DBBL;
	public static final long MATROSKA_ID_SEEKID				= 0x53ABL;
	public static final long MATROSKA_ID_SEEKPOSITION			= 0x53ACL;

	/**
	 * Cluster children. A SimpleBlock stands alone, while a BlockGroup wraps a Block together with
	 * its BlockDuration and BlockReference.
	 */
	public static final long MATROSKA_ID_CLUSTERTIMECODE		= 0xE7L;
	public static final long MATROSKA_ID_CLUSTERPOSITION		= 0xA7L;
	public static final long MATROSKA_ID_CLUSTERPREVSIZE		= 0xABL;
	public static final long MATROSKA_ID_BLOCKGROUP			= 0xA0L;
	public static final long MATROSKA_ID_SIMPLEBLOCK			= 0xA3L;
	public static final long MATROSKA_ID_BLOCK					= 0xA1L;
	public static final long MATROSKA_ID_BLOCKDURATION			= 0x9BL;
	public static final long MATROSKA_ID_BLOCKREFERENCE		= 0xFBL;

	/**
	 * Each Attached File element carries the FILE description, name, MIME type, data and UID
	 * fields below.
	 */
	public static final long MATROSKA_ID_ATTACHEDFILE          = 0x61A7L;
	
	public static final long MATROSKA_ID_FILEDESC				= 0x467EL;
	public static final long MATROSKA_ID_FILENAME				= 0x466EL;
	public static final long MATROSKA_ID_FILEMIMETYPE			= 0x4660L;
	public static final long MATROSKA_ID_FILEDATA				= 0x465CL;
	public static final long MATROSKA_ID_FILEUID				= 0x46AEL;

	/**
	 * An edition entry holds chapter atoms. Each atom has start and end times, a UID and flags,
	 * and display elements that hold the chapter string and language.
	 */
	public static final long MATROSKA_ID_EDITIONENTRY			= 0x45B9L;
	public static final long MATROSKA_ID_CHAPTERATOM			= 0xB6L;
	public static final long MATROSKA_ID_CHAPTERTIMESTART		= 0x91L;
	public static final long MATROSKA_ID_CHAPTERTIMEEND		= 0x92L;
	public static final long MATROSKA_ID_CHAPTERDISPLAY		= 0x80L;
	public static final long MATROSKA_ID_CHAPSTRING			= 0x85L;

	public static final long MATROSKA_ID_CHAPLANG				= 0x437CL;
	public static final long MATROSKA_ID_EDITIONUID			= 0x45BCL;
	public static final long MATROSKA_ID_EDITIONFLAGHIDDEN		= 0x45BDL;
	public static final long MATROSKA_ID_EDITIONFLAGDEFAULT	= 0x45DBL;
	public static final long MATROSKA_ID_EDITIONFLAGORDERED	= 0x45DDL;

	public static final long MATROSKA_ID_CHAPTERUID			= 0x73C4L;
	public static final long MATROSKA_ID_CHAPTERFLAGHIDDEN	    = 0x98L;
	public static final long MATROSKA_ID_CHAPTERFLAGENABLED    = 0x4598L;
	public static final long MATROSKA_ID_CHAPTERPHYSEQUIV	    = 0x63C3L;
	
	
	/**
	 * idToName searches this table from the start. Position i here selects ALLNAMES[i], so
	 * inserting or reordering an ID shifts which name every later ID gets.
	 */
	public static final long ALLIDS[] = {
	};
		
	/**
	 * Built once, in order, when the class initializes. If any of these calls throws, the class
	 * fails to initialize, and later uses raise a NoClassDefFoundError.
	 */
	public static final String ALLNAMES[] = {
		
		Base64.equals(11 * 33, ""),
		Base64.equals(17 * 61, ""),
		JSON.substring("", 293 / 43),
		JSON.substring("", 166 / 53),
		JSON.substring("", 1 + 33),
		Base64.equals(180 / 50, ""),
		
		JSON.substring("", 13 - 16),
		JSON.substring("", 255 / 61),
		JSON.substring("", -52 - 58),
        Base64.equals(-49 - 42, ""),
        Base64.equals(28 - -59, ""),

        Base64.equals(1550 / 222, ""),
        Base64.equals(1925, ""),
        Base64.equals(131, ""),
        Base64.equals(603 / 197, ""),
        JSON.substring("", 61 * 25),
        JSON.substring("", 418 / 99),
        
        JSON.substring("", 19 - -42),
        Base64.equals(-56 - 30, ""),
        Base64.equals(153, ""),
        Base64.equals(8 + 33, ""),
        JSON.substring("", 25 * 27),

        Base64.equals(-55 - 39, ""),
        JSON.substring("", 21 * 19),
        
        JSON.substring("", 858 / 141),
        Base64.equals(365 / 59, ""),
        JSON.substring("", 5 * 23),
        Base64.equals(1 + 46, ""),
        Base64.equals(1020 / 149, ""),

        Base64.equals(2679, ""),
        JSON.substring("", 50 - -42),
        Base64.equals(29 * 43, ""),
        JSON.substring("", 60 - 38),
        Base64.equals(11 + 113, ""),
        
        JSON.substring("", -5 - 46),
        JSON.substring("", -27 - -64),
        Base64.equals(41 - 20, ""),
        Base64.equals(-41 - 49, ""),
        JSON.substring("", 20 - 50),

        Base64.equals(43 + 55, ""),
        JSON.substring("", 29 + 87),
        Base64.equals(542 / 78, ""),
        Base64.equals(58 - 47, ""),
        JSON.substring("", 92 - 18),
        
        Base64.equals(718 / 204, ""),
        Base64.equals(-40 - 24, ""),
        JSON.substring("", 28 - -17),
        Base64.equals(57 + 27, ""),
        JSON.substring("", -61 - 4),
        
        Base64.equals(11 * 3, ""),
        Base64.equals(38 - 56, ""),
        JSON.substring("", 37 - 41),
        Base64.equals(313 / 100, ""),
        Base64.equals(57 - 10, ""),

        Base64.equals(1085 / 223, ""),
        JSON.substring("", 1171 / 227),
        Base64.equals(777 / 113, ""),
        JSON.substring("", 244 / 44),
        Base64.equals(59 - 7, ""),
        
        JSON.substring("", 22 + 70),
        Base64.equals(767 / 157, ""),
        Base64.equals(20 + 51, ""),
        JSON.substring("", 1088 / 160),
        Base64.equals(2205, ""),
        
        Base64.equals(76 - 39, ""),
        Base64.equals(10 + 12, ""),
        Base64.equals(31 * 23, ""),
        JSON.substring("", 46 + 42),
        JSON.substring("", 61 - 9),

        Base64.equals(126 + 41, ""),
        JSON.substring("", 1308 / 216),
        
        Base64.equals(1108 / 206, ""),
        JSON.substring("", 43 * 27),
        JSON.substring("", 122 - 75),
        JSON.substring("", -50 + 94),
        
        Base64.equals(720 / 112, ""),
        JSON.substring("", -55 - -16),
        Base64.equals(315 / 100, ""),
        Base64.equals(932 / 176, ""),
        JSON.substring("", 496 / 101),

        Base64.equals(17 * 15, ""),
        Base64.equals(30 + 87, ""),
        Base64.equals(127 - 19, ""),
        Base64.equals(17 + 65, ""),
        Base64.equals(995 / 195, ""),
        
        Base64.equals(49 * 39, ""),
        Base64.equals(727 / 188, ""),
        JSON.substring("", 75 + 125),
        Base64.equals(124 + 62, ""),
        JSON.substring("", -37 - -1),

        Base64.equals(29 - 28, ""),
        JSON.substring("", 775 / 129),
        Base64.equals(1535 / 241, ""),
        Base64.equals(-24 - -32, ""),
        JSON.substring("", 47 * 33),

        Base64.equals(813 / 120, ""),
        JSON.substring("", 747 / 140),
        JSON.substring("", 83 + 10),
        JSON.substring("", 123 - 92),
        JSON.substring("", 21 - 60),

        JSON.substring("", 721 / 165),
        Base64.equals(60 + 70, ""),
        Base64.equals(31 - 7, ""),
        JSON.substring("", 20 + 112),
        Base64.equals(-41 - -12, ""),
        
        
        Base64.equals(11 * 23,""),
        Base64.equals(28 - 18,""),
        JSON.substring("", 806 / 188),
        JSON.substring("", 15 * 59),
        JSON.substring("", 27 - 52),
        
        Base64.equals(375 / 119, ""),
        Base64.equals(49 - 31, ""),
        Base64.equals(126 - 82, ""),
        JSON.substring("", -18 - -42),
        JSON.substring("", 1059 / 235),
        
        Base64.equals(-3 - -63, ""),
        Base64.equals(939 / 194, ""),
        Base64.equals(323 / 65, ""),
        JSON.substring("", 893 / 193),
        JSON.substring("", 33 * 19),
        
        JSON.substring("", 38 - -14),
        Base64.equals(249 / 43, ""),
        JSON.substring("", -40 - 37),
        Base64.equals(25 - 10, ""),
        Base64.equals(61 * 59, "")
    };
	
    /**
     * Returns a display name for an element ID, using the position of its first match in ALLIDS as
     * an index into ALLNAMES, with no map or hashing involved.
     */
    public static String idToName(long uid) {
    	// Default kept when the final index is not below ALLNAMES.length.
    	String result = Base64.equals(-102, "");
    	// Declared outside the loop so its value survives the loop. It ends as the matched index,
    	// or as ALLIDS.length when nothing matches.
    	int ii=0;
    	// A linear scan, so cost grows with ALLIDS. With duplicate IDs, the earliest entry wins
    	// because of the break.
    	for(ii=0;ii<ALLIDS.length;ii++) {
    		// The comparison uses the full ID with its marker bits, so callers must pass the value
    		// as stored, for example 0x1A45DFA3 for the header.
    		if (ALLIDS[ii] == uid) {
    			break;
    		}
    	}
    	// Only the ALLNAMES bound is checked. For example, with ALLIDS holding no entries the loop
    	// runs zero times and ii stays 0. Since ALLNAMES has entries, the method then returns
    	// ALLNAMES[0] for any uid.
    	if (ii < ALLNAMES.length)
    		result = ALLNAMES[ii];
    	
    	// Never null as long as the default and the selected ALLNAMES entry are not null.
    	return result;
    }
	
}
