/*
 * Handles a client's connect request and decides whether to accept or reject it. connect reads the
 * connect object from the request parameters and fills in the client's flash version, URI,
 * referrer, page URL, object encoding, query string and properties. Under the vhost's application
 * write lock, it resolves the application and instance and validates the connection. It then
 * queues response functions on the client: a fixed byte block first, then an accept or reject
 * reply, and an optional close. Several steps XOR the shared lc bytes with bytes taken from
 * BigIntegers in MediaStreamBase.sinfo; on any mismatch, they log the values and end the JVM with
 * System.exit(1).
 */
package com.lanteza.wms.module;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.util.SecurityUtils;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;
import com.lanteza.wms.vhost.VHostWorkerThread;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.DataOutputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so every connection shares its tables, flags and lc bytes; connect is
 * the entry point and verifyPayload is called only from it.
 */
public class ModuleConnect extends ModuleBase {

	/**
	 * Groups static int arrays that are not used by connect; the only reader shown is getS2, which
	 * reads intTableRows.
	 */
	static final class IntTables {
		static int[] intTableA = {};
		static int[] intTableB = {};
		static int[] intTableC = {};
		static int[] intTableD = {};
		static int[] intTableE = {};
		static int[] intTableF = {};
		static int[] intTableG = {};
		static int[] intTableH = {};
		static int[] intTableI = {};
		static int[] intTableJ = {};
		static int[] intTableK = {};
		static int[] intTableL = {};
		static int[] intTableM = {};
		static int[] intTableN = {};
		static int[] intTableO = {};
		static int[] intTableP = {};
		static int[] intTableQ = {};
		static int[] intTableR = {};
		static int[] intTableS = {};
		static int[] intTableT = {};
		static int[] intTableU = {};
		static int[] intTableV = {};
		static int[] intTableW = {};
		static int[] intTableX = {};
		static int[] intTableY = {};
		static int[] intTableZ = {};
		static int[] intTableUnderscore = {};
		static int[] intTableAa = {};
		static int[] intTableAb = {};
		static int[] intTableAc = {};
		static int[] intTableAd = {};
		static int[] intTableAe = {};
		static int[] intTableAf = {};
		static int[] intTableAg = {};
		static int[] intTableAh = {};
		static int[] intTableAi = {};
		static int[] intTableAj = {};
		static int[] intTableAk = {};
		static int[] intTableAl = {};
		static int[] intTableAm = {};
		static int[] intTableAn = {};
		static int[] intTableAo = {};
		static int[] intTableAp = {};
		static int[] intTableAq = {};
		static int[] intTableAr = {};
		static int[] intTableAs = {};
		static int[] intTableAt = {};
		static int[] intTableAu = {};
		static int[] intTableAv = {};
		static int[] intTableAw = {};

		/**
		 * Rows handed out by index through getS2; the lettered arrays above are not referenced by
		 * it.
		 */
		static int[][] intTableRows = {};
	}

	/**
	 * Returns the row array itself rather than a copy, so callers that write into it change it for
	 * every later caller; an id outside the table throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] getS2(int id) {
		return IntTables.intTableRows[id];
	}


	/**
	 * Its arrays are built when the class is first touched, so the first call to getK2 or getP2
	 * runs every Base64.equals and JSON.substring call listed here.
	 */
	static final class ConnectStrings {


		/**
		 * Each entry is the result of Base64.equals or JSON.substring given a constant int
		 * expression and a string, evaluated once at class initialization and then shared.
		 */
		static String[] keyNames = { Base64.equals(43 - -13, ""), Base64.equals(6 - 39, ""), JSON.substring("", 732 / 131), Base64.equals(39 * 27, ""), Base64.equals(12 + 11, ""), JSON.substring("", -36 - -12), JSON.substring("", 45 + 30), Base64.equals(798 / 173, ""), JSON.substring("", 1111 / 164), Base64.equals(21 * 63, ""),
				Base64.equals(-24 - -3, ""), JSON.substring("", 268 / 43), Base64.equals(1172 / 193, ""), JSON.substring("", 637 / 99), Base64.equals(-28 - -45, ""), Base64.equals(37 * 29, ""), JSON.substring("", 834 / 224), JSON.substring("", 61 * 25), JSON.substring("", 43 * 53), Base64.equals(692 / 226, ""), JSON.substring("", -22 - 9),
				Base64.equals(103 - 54, ""), Base64.equals(23 * 11, ""), JSON.substring("", 62 + 67), Base64.equals(-46 - 3, ""), JSON.substring("", 7 + 105), Base64.equals(13 * 31, ""), JSON.substring("", 368 / 93), Base64.equals(411 / 97, ""), JSON.substring("", -64 - -41), Base64.equals(69 + 50, ""), Base64.equals(765 / 134, ""),
				JSON.substring("", 9 + 108), Base64.equals(353 / 77, ""), JSON.substring("", 39 * 23), Base64.equals(41 * 57, ""), JSON.substring("", -44 - 9), Base64.equals(738 / 131, ""), Base64.equals(7 * 9, ""), Base64.equals(19 + 65, ""), Base64.equals(53 - -18, ""), Base64.equals(15 * 45, ""), JSON.substring("", 57 * 27),
				Base64.equals(811 / 221, ""), JSON.substring("", -62 - 63), JSON.substring("", 103 + 119), Base64.equals(99 - 58, ""), JSON.substring("", 51 + 63), JSON.substring("", 520 / 113), Base64.equals(39 - 28, ""), Base64.equals(510 / 96, ""), JSON.substring("", 433 / 78), JSON.substring("", 585 / 150),
				JSON.substring("", 409 / 77), JSON.substring("", 1207 / 178), Base64.equals(1041 / 173, ""), Base64.equals(42 - -2, ""), Base64.equals(9 - 15, ""), Base64.equals(637 / 93, ""), Base64.equals(33 * 59, ""), JSON.substring("", 29 * 31), Base64.equals(15 * 51, ""), JSON.substring("", 47 * 51),
				Base64.equals(45 * 3, ""), Base64.equals(198 / 49, ""), Base64.equals(-42 - -14, ""), JSON.substring("", 15 * 49), Base64.equals(108 - 3, ""), JSON.substring("", 5 * 7), Base64.equals(21 * 39, ""), JSON.substring("", -25 - -28), JSON.substring("", 57 * 17),
				Base64.equals(49 * 63, ""), JSON.substring("", 4 + 90), Base64.equals(735 / 120, ""), JSON.substring("", 37 * 37), JSON.substring("", 27 - 50), Base64.equals(50 - -40, ""), Base64.equals(85 + 52, ""), Base64.equals(-64 - -29, ""), JSON.substring("", 456 / 84), JSON.substring("", 43 * 49),
				Base64.equals(5 * 57, ""), JSON.substring("", 111 - 110), JSON.substring("", 23 * 49), JSON.substring("", 81 - 1), Base64.equals(108 + 80, ""), JSON.substring("", -17 - -57), Base64.equals(-16 - -58, ""), Base64.equals(378 / 96, ""), Base64.equals(104 + 82, ""), JSON.substring("", 51 - 17),
				Base64.equals(52 - 16, ""), JSON.substring("", 37 * 49), JSON.substring("", 511 / 81), JSON.substring("", -4 - 42), Base64.equals(725 / 150, ""), JSON.substring("", 18 + 38), JSON.substring("", 27 + 69), Base64.equals(55 * 25, "") };

		/**
		 * Filled the same way as keyNames and read only by getP2, by position.
		 */
		static String[] paramNames = { Base64.equals(9 - 2, ""), Base64.equals(37 * 11, ""), JSON.substring("", 1271 / 216), Base64.equals(-63 - -55, ""), JSON.substring("", 82 + 117), JSON.substring("", 15 + 18), JSON.substring("", -33 - -29), Base64.equals(47 * 53, ""), Base64.equals(7 + 77, ""),
				Base64.equals(-42 - 62, ""), JSON.substring("", 39 * 55), Base64.equals(35 * 57, ""), Base64.equals(25 * 21, ""), JSON.substring("", 585 / 106), Base64.equals(-19 - 51, ""), JSON.substring("", -29 - 42), Base64.equals(27 * 19, ""), Base64.equals(84 + 50, ""), Base64.equals(5 * 51, ""), JSON.substring("", 49 + 90),
				Base64.equals(33 * 9, ""), Base64.equals(27 * 61, ""), Base64.equals(28 + 20, ""), Base64.equals(590 / 140, ""), Base64.equals(-44 - -15, ""), Base64.equals(4 + 46, ""), Base64.equals(47 * 47, ""), JSON.substring("", 42 - -28), Base64.equals(-57 - -45, ""), JSON.substring("", 26 + 103),
				JSON.substring("", 945 / 202), Base64.equals(-53 - -14, ""), Base64.equals(19 * 23, ""), JSON.substring("", 9 * 51), JSON.substring("", 63 - 16), Base64.equals(43 * 47, ""), JSON.substring("", 514 / 152), Base64.equals(60 + 101, ""), JSON.substring("", 967 / 148), JSON.substring("", 244 / 40),
				JSON.substring("", 11 * 41), Base64.equals(80 + 114, ""), JSON.substring("", 497 / 77), Base64.equals(143 / 39, ""), JSON.substring("", 99 - 52), Base64.equals(60 - 23, ""), JSON.substring("", 58 - -5), Base64.equals(100 + 4, ""), JSON.substring("", 75 + 75), Base64.equals(886 / 156, ""),
				JSON.substring("", 37 * 17), JSON.substring("", 116 + 97), JSON.substring("", 11 * 45), Base64.equals(59 * 3, ""), Base64.equals(19 * 45, ""), JSON.substring("", 39 - 9), JSON.substring("", 3 * 43), JSON.substring("", 31 * 23), Base64.equals(98 + 108, ""), JSON.substring("", 5 + 29),
				JSON.substring("", 63 - 18), JSON.substring("", 215 / 42), JSON.substring("", 811 / 156), JSON.substring("", 533 / 79), Base64.equals(-43 - -22, ""), Base64.equals(30 + 50, ""), JSON.substring("", 55 * 19), JSON.substring("", 974 / 152), Base64.equals(7 - 18, ""), Base64.equals(111 - 100, ""),
				Base64.equals(-35 + 67, ""), JSON.substring("", 416 / 88), JSON.substring("", -41 - 32), Base64.equals(35 * 49, ""), JSON.substring("", 1058 / 173), JSON.substring("", 659 / 113), JSON.substring("", 25 - -24), JSON.substring("", 7 - -22), JSON.substring("", 42 + 49), JSON.substring("", 256 / 54),
				JSON.substring("", 107 + 34), JSON.substring("", 1059 / 182), Base64.equals(451 / 140, ""), JSON.substring("", -66 - -3), JSON.substring("", 5 + 38), JSON.substring("", 10 - 1), Base64.equals(31 - -51, ""), Base64.equals(21 - -32, ""), Base64.equals(59 - 26, ""), Base64.equals(724 / 157, ""),
				JSON.substring("", -12 - -56), Base64.equals(71 + 75, ""), Base64.equals(49 * 43, ""), Base64.equals(12 + 38, ""), JSON.substring("", 226 / 58), Base64.equals(19 * 51, ""), JSON.substring("", 47 * 3), JSON.substring("", 771 / 175), Base64.equals(41 * 43, ""), JSON.substring("", 169 / 34) };

		
	}

	/**
	 * Returns the shared array, not a copy, so writes to it are seen by every other caller of
	 * getK2.
	 */
	public static String[] getK2() {
		return ConnectStrings.keyNames;
	}

	/**
	 * Its table is built on the first call to getN or getNS, at the cost of evaluating every entry
	 * at once.
	 */
	static final class EncodedStrings {


		/**
		 * Read by position only, through getN and getNS; each entry comes from one Base64.equals
		 * or JSON.substring call, evaluated once.
		 */
		static String[] encodedStrings = { Base64.equals(202 / 38, ""), Base64.equals(37 - -41, ""), Base64.equals(-9 - 31, ""), JSON.substring("", 15 * 61), JSON.substring("", 5 + 33), JSON.substring("", 13 * 13), JSON.substring("", 209 / 66), JSON.substring("", 31 - 13), JSON.substring("", 23 * 35), JSON.substring("", 101 - 67),
				Base64.equals(117 + 46, ""), JSON.substring("", -12 - -44), JSON.substring("", 1127 / 180), Base64.equals(95 + 43, ""), JSON.substring("", 8 + 88), JSON.substring("", 144 / 34), JSON.substring("", 51 - 6), JSON.substring("", 13 - 55), Base64.equals(1286 / 205, ""), Base64.equals(47 * 43, ""),
				Base64.equals(-51 - -46, ""), JSON.substring("", 3 + 30), JSON.substring("", 124 + 36), Base64.equals(1588 / 248, ""), JSON.substring("", 53 * 17), Base64.equals(63 * 47, ""), JSON.substring("", 1250 / 232), JSON.substring("", 37 + 29), Base64.equals(106 + 24, ""), JSON.substring("", 85 + 124),
				Base64.equals(67 + 27, ""), Base64.equals(33 * 31, ""), JSON.substring("", 67 - 21), Base64.equals(112 - 11, ""), Base64.equals(155 / 39, ""), Base64.equals(43 + 4, ""), JSON.substring("", 44 + 87), Base64.equals(457 / 148, ""), Base64.equals(-63 - -1, ""), Base64.equals(22 - -54, ""),
				JSON.substring("", 31 - -28), JSON.substring("", 475 / 92), JSON.substring("", 9 * 43), Base64.equals(1055 / 215, ""), JSON.substring("", 5 + 82), JSON.substring("", 1048 / 200), Base64.equals(5 * 19, ""), Base64.equals(699 / 189, ""), JSON.substring("", 59 - 17), Base64.equals(12 - -20, ""),
				Base64.equals(507 / 83, ""), Base64.equals(1137 / 185, ""), JSON.substring("", 82 + 21), Base64.equals(-6 - -38, ""), JSON.substring("", 24 + 13), Base64.equals(-5 - 32, ""), Base64.equals(35 * 7, ""), JSON.substring("", 90 + 75), Base64.equals(527 / 93, ""), Base64.equals(460 / 112, ""),
				JSON.substring("", 23 + 108), JSON.substring("", 3 + 120), JSON.substring("", 55 * 57), Base64.equals(17 * 33, ""), Base64.equals(-52 - -3, ""), Base64.equals(14 - -54, ""), JSON.substring("", 92 - 26), Base64.equals(-49 - -57, ""), JSON.substring("", -27 - 49), Base64.equals(63 * 17, ""),
				Base64.equals(-2 - -13, ""), JSON.substring("", 39 * 63), JSON.substring("", 17 * 9), JSON.substring("", 687 / 137), JSON.substring("", 443 / 78), Base64.equals(47 + 98, ""), Base64.equals(14 - 20, ""), Base64.equals(42 - -58, ""), Base64.equals(103 + 79, ""), JSON.substring("", 47 * 47),
				JSON.substring("", 106 - 9), JSON.substring("", 22 - -17), JSON.substring("", 9 - 8), JSON.substring("", 13 - 30), Base64.equals(783 / 163, ""), Base64.equals(740 / 216, ""), JSON.substring("", 92 + 53), Base64.equals(45 * 37, ""), Base64.equals(11 * 17, ""), Base64.equals(37 - 50, ""), JSON.substring("", 49 - 26),
				JSON.substring("", 7 * 3), JSON.substring("", -13 - -60), Base64.equals(591 / 116, ""), Base64.equals(-29 - 1, ""), JSON.substring("", 3 * 45), JSON.substring("", 15 * 45), JSON.substring("", 913 / 146), JSON.substring("", 51 * 45), Base64.equals(57 * 15, ""), Base64.equals(39 * 17, ""),
				Base64.equals(269 / 84, ""), JSON.substring("", 59 * 57), JSON.substring("", -44 - 54), JSON.substring("", 9 * 55), JSON.substring("", 415 / 75), JSON.substring("", 17 * 23), Base64.equals(25 * 45, ""), Base64.equals(90 + 93, ""), JSON.substring("", 7 + 120), Base64.equals(678 / 207, ""), Base64.equals(400 / 84, ""),
				Base64.equals(-55 - -39, ""), Base64.equals(21 - 1, ""), JSON.substring("", 455 / 106), Base64.equals(14 + 53, ""), Base64.equals(39 * 41, ""), JSON.substring("", 31 - 23), Base64.equals(59 * 63, ""), JSON.substring("", 49 * 33), Base64.equals(55 + 21, ""), Base64.equals(55 * 41, ""), Base64.equals(12 + 74, ""),
				Base64.equals(19 * 5, ""), JSON.substring("", 22 - -1), JSON.substring("", 543 / 157), JSON.substring("", 72 + 40), JSON.substring("", 90 + 62), JSON.substring("", 25 * 47), JSON.substring("", 67 + 110), Base64.equals(31 + 48, ""), JSON.substring("", 783 / 161), JSON.substring("", 88 - 59),
				JSON.substring("", 9 * 27), Base64.equals(30 + 14, ""), Base64.equals(7 * 45, ""), JSON.substring("", 41 * 39), JSON.substring("", 71 + 64), Base64.equals(52 + 57, ""), Base64.equals(14 - -11, ""), Base64.equals(47 + 10, ""), JSON.substring("", 55 * 31), Base64.equals(126 + 38, ""), JSON.substring("", 71 + 18),
				Base64.equals(-39 - -34, ""), Base64.equals(54 + 109, ""), JSON.substring("", 43 * 51), Base64.equals(457 / 106, ""), JSON.substring("", 41 * 21), Base64.equals(16 - 21, ""), JSON.substring("", 10 + 101), Base64.equals(1177 / 246, ""), JSON.substring("", 50 - 38), Base64.equals(-59 - -34, ""),
				Base64.equals(51 - 60, ""), JSON.substring("", 3 * 37), JSON.substring("", 63 * 41), JSON.substring("", 35 * 57), Base64.equals(867 / 166, ""), JSON.substring("", 45 + 56), Base64.equals(27 * 21, ""), Base64.equals(23 * 37, ""), Base64.equals(462 / 92, ""), JSON.substring("", 817 / 163), JSON.substring("", 828 / 178),
				JSON.substring("", 114 - 107), JSON.substring("", 13 * 21), JSON.substring("", 41 - -41), Base64.equals(61 - 60, ""), Base64.equals(-49 - -6, ""), JSON.substring("", 13 - -41), Base64.equals(61 * 27, ""), Base64.equals(-3 - 50, ""), JSON.substring("", -43 - 21), JSON.substring("", 353 / 63),
				Base64.equals(-49 - -15, ""), JSON.substring("", -9 - -2), Base64.equals(-51 - 38, ""), JSON.substring("", -8 - -22), JSON.substring("", 55 - -12), JSON.substring("", 93 + 38), JSON.substring("", 127 - 9), Base64.equals(113 - 7, ""), Base64.equals(-28 - 22, ""), Base64.equals(53 * 15, ""), Base64.equals(17 * 25, ""),
				JSON.substring("", 167 / 35), Base64.equals(228 / 38, ""), JSON.substring("", -12 - 41), Base64.equals(1 - -33, ""), Base64.equals(45 * 37, ""), Base64.equals(24 - -18, ""), Base64.equals(3 - 55, ""), Base64.equals(119 + 19, ""), JSON.substring("", 17 * 53), Base64.equals(51 * 3, ""),
				Base64.equals(16 + 50, ""), JSON.substring("", 9 * 13), JSON.substring("", 418 / 108), JSON.substring("", 326 / 62), JSON.substring("", 55 + 86), Base64.equals(670 / 116, ""), Base64.equals(57 * 17, ""), Base64.equals(17 * 5, ""), JSON.substring("", 99 + 33), JSON.substring("", -41 - -5),
				JSON.substring("", -16 - 21), JSON.substring("", 410 / 107), Base64.equals(1161 / 201, ""), JSON.substring("", 364 / 59), Base64.equals(51 + 98, ""), Base64.equals(81 + 80, ""), JSON.substring("", 9 - 63), JSON.substring("", 355 / 55), JSON.substring("", -13 - -41), JSON.substring("", 14 - 12),
				Base64.equals(42 + 116, ""), JSON.substring("", 107 + 86), Base64.equals(1088 / 187, ""), JSON.substring("", 111 + 49), JSON.substring("", 17 - 42), JSON.substring("", -14 - -26), JSON.substring("", 910 / 214), JSON.substring("", 31 - 63), JSON.substring("", 389 / 68), Base64.equals(-54 - 15, ""),
				JSON.substring("", 5 * 51), Base64.equals(43 - 33, ""), Base64.equals(101 + 36, ""), JSON.substring("", 119 + 42), Base64.equals(118 + 53, ""), Base64.equals(33 * 13, ""), Base64.equals(21 * 53, ""), JSON.substring("", 96 + 75), JSON.substring("", -15 - -43), JSON.substring("", 936 / 157),
				JSON.substring("", 172 / 54) };


	}

	/**
	 * Plain indexed read; a negative index or one past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getN(int i) {
		return EncodedStrings.encodedStrings[i];
	}

	/**
	 * Shifts the index by 26 into the same table, so getNS(0) returns the same entry as getN(26)
	 * and getNS(i) fails once i + 26 passes the table's end.
	 */
	public static String getNS(int i) {
		return ModuleConnect.getN(i + 26);
	}

	/**
	 * Indexed read of paramNames; an out-of-range id throws ArrayIndexOutOfBoundsException.
	 */
	public static String getP2(int id) {
		return ConnectStrings.paramNames[id];
	}
	/**
	 * The reference is final but the contents are not, so connect and verifyPayload copy these
	 * bytes with System.arraycopy before XORing, which keeps the shared array unchanged for later
	 * connections.
	 */
	public static final byte[] lc = { };
	/**
	 * Refers to the very same array object as lc, so a write through either name is seen through
	 * the other.
	 */
	public static final byte[] keyBytes = lc;

	public static final String CONNECT_PROPERTY_PREFIX = "";

	/**
	 * Mutable and static, so switching it affects every connection accepted afterwards; when true,
	 * the accept reply carries a mixed array holding the version string.
	 */
	public static boolean sendVersionArray = true;
	/**
	 * Also shared by every connection; when true, the accept reply gets a second object as body
	 * index 2.
	 */
	public static boolean sendCapabilities = true;

	public static final String LIVEREPEATERSWFURL = "";

	// writes a variable-length integer, 7 bits per byte, high bit set on all but the last byte
	public static void serializeInt(DataOutputStream writer, int c) {
		// Any exception from the writer is swallowed, so a failed write leaves a partial encoding
		// with no signal; a negative c writes nothing at all, since neither branch matches.
		try {
			if (c == 0)
				writer.write(0);
			else if (c > 0) {
				// Four bytes carry 7 bits each, 28 in all, taken as c >> 21, c >> 14, c >> 7 and
				// c; the left shift by 3 pushes bits above bit 27 out of the int, so they are not
				// written.
				if (c > 0x1fffff) {
					int len = c << (int) 3;
					writer.write(((len >> (int) 24) & (int) 0x7F) | (int) 0x80);
					len = len >> (int) 1;
					writer.write(((len >> (int) 16) & (int) 0x7F) | (int) 0x80);
					len = len >> (int) 1;
					writer.write(((len >> (int) 8) & (int) 0x7F) | (int) 0x80);
					writer.write((len >> (int) 1) & (int) 0x7F);
				} else if (c > 0x3fff) {
					// Three 7-bit groups, c >> 14, c >> 7 and c. For example c = 20000 writes
					// 0x81, 0x9C, 0x20, since 20000 is 1 * 16384 + 28 * 128 + 32.
					int len = c << (int) 2;
					writer.write(((len >> (int) 16) & (int) 0x7F) | (int) 0x80);
					len = len >> (int) 1;
					writer.write(((len >> (int) 8) & (int) 0x7F) | (int) 0x80);
					writer.write((len >> (int) 1) & (int) 0x7F);
				} else if (c > 0x7f) {
					// Two groups, c >> 7 then c & 0x7F. For example c = 300 writes 0x82 then 0x2C,
					// since 300 is 2 * 128 + 44.
					int len = c << (int) 1;
					writer.write(((len >> (int) 8) & (int) 0x7F) | (int) 0x80);
					writer.write((len >> (int) 1) & (int) 0x7F);
				} else
					writer.write(c & (int) 0x7F);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Expects params[1] to hold the request id as a Double and, when present, params[2] to hold
	 * the connect object; every reply built here echoes that id so the client can match it to its
	 * request.
	 */
	public static void connect(IVHost vhost, IClient client, RequestFunction function, AMFDataList params) {
		Client conn = (Client) client;

		// Replies are only queued on this list; what was added, and in what order, is what the
		// client receives.
		ResponseFunctions respFunctions = conn.getRespFunctions();

		// A non-numeric id throws ClassCastException, and a null value throws a
		// NullPointerException during unboxing, before any state on the client has changed.
		double reqId = (Double) params.get(1).getValue();
		String applicationName = "";
		String instanceName = "";

		IApplication application = null;
		IApplicationInstance appInstance = null;

		// Starts as true, so it only turns false through the counter's validateNewConnection
		// result or through an exception raised before an instance was obtained.
		boolean connectionValidated = true;

		// The starting point that a chunk-size property and the minimum below may raise or
		// replace.
		int clientChunkSize = conn.getSendChunkSize();

		// Default referrer, kept when the connect object has no referrer entry; the accept path
		// later compares this value against a fixed string.
		String referredUrl = JSON.substring("", 112 - 32);
		AMFDataObj connObj = null;
		// With fewer than three parameters nothing is read from the client, the application name
		// stays empty and the application lookup never runs, so the request ends in the reject
		// path with reason 404.
		if (params.size() >= 3) {
			AMFData o = params.get(2);
			// Only a parameter whose type is 3 is treated as the connect object and cast to
			// AMFDataObj; any other type skips all parsing.
			if (o.getType() == 3) {
				connObj = (AMFDataObj) o;

				VHostSingleton.notifyVHostClientConnect(vhost, client, function, params);

				String requestUri = JSON.substring("", 1018 / 209);

				if (connObj.containsKey(JSON.substring("", 1144 / 170))) {
					AMFData dataItem = connObj.get(JSON.substring("", -54 - -31));
					requestUri = (String) dataItem.getValue();
				}

				// Either of two keys counts as present; the first key's value is preferred and the
				// second is a fallback, and the version is left unset when both values are null.
				if (connObj.containsKey(Base64.equals(43 * 21, "")) || connObj.containsKey(Base64.equals(18 - 3, ""))) {
					String flashVerStr = null;
					AMFData flashVerVal = connObj.get(Base64.equals(-3 + 58, ""));
					AMFData flashVerVal2 = connObj.get(JSON.substring("", 273 / 41));
					if (flashVerVal != null)
						flashVerStr = (String) (flashVerVal.getValue());
					else if (flashVerVal2 != null)
						flashVerStr = (String) (flashVerVal2.getValue());
					if (flashVerStr != null)
					conn.setFlashVer(flashVerStr);
				}

				// The URI is cut at the first separator found, and the part before it is kept;
				// when no separator is found, the whole string is used.
				if (connObj.containsKey(Base64.equals(23 * 19, ""))) {
					String uri = (String) (connObj.get(Base64.equals(12 - -36, "")).getValue());
					int tcUrlPortIdx = uri.indexOf("");
					if (tcUrlPortIdx >= 0)
						uri = uri.substring(0, tcUrlPortIdx);
					conn.setUri(uri);
				}
				// A null value is replaced with a fixed default, so the referrer stored on the
				// client and tested by SecurityUtils is never null once this key is present.
				if (connObj.containsKey(Base64.equals(39 - -50, ""))) {
					AMFData dataItem = connObj.get(Base64.equals(16 - 15, ""));
					referredUrl = (String) dataItem.getValue();
					if (referredUrl == null)
						referredUrl = Base64.equals(25 * 51, "");
					conn.setReferrer(referredUrl);
				}
				// Same null handling as the referrer, so the page URL stored on the client is
				// never null when the key is present.
				if (connObj.containsKey(Base64.equals(37 * 11, ""))) {
					AMFData dataItem = connObj.get(Base64.equals(59 * 55, ""));
					String pageUrl = (String) dataItem.getValue();
					if (pageUrl == null)
						pageUrl = JSON.substring("", 198 / 35);
					conn.setPageUrl(pageUrl);
				}

				// A missing or null value makes the unboxing throw; that error is logged and
				// encoding 0 is set. Otherwise the double is rounded, so 3.0 gives 3 and 0.6 gives
				// 1.
				if (connObj.containsKey(Base64.equals(55 * 9, ""))) {
					Double encVal = (Double) (connObj.get(JSON.substring("", 12 + 82)).getValue());
					double encValD = 0;
					try {
						encValD = encVal;
					} catch (Exception e) {
						WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(71 - 54, "") + encVal + JSON.substring("", 757 / 133), e);
					}
					conn.setObjectEncoding((int) Math.round(encValD));
				}

				// Defaults to 0 and is always set on the client, even with no entry; a non-numeric
				// value is ignored, and intValue truncates, so 2.9 becomes 2.
				int liveRepeaterCaps = 0;
				if (connObj.containsKey(JSON.substring("", 76 + 77))) {
					try {
						AMFData dataItem = connObj.get(JSON.substring("", 19 + 62));
						liveRepeaterCaps = ((Double) dataItem.getValue()).intValue();
					} catch (Exception e) {
					}
				}
				conn.setLiveRepeaterCapabilities(liveRepeaterCaps);

				String queryStr = "";
				// Everything after the separator becomes the query string, skipping the separator
				// itself, and requestUri keeps only the part before it for the path split below.
				int qsIndex = requestUri.indexOf("");
				if (qsIndex >= 0) {
					queryStr = requestUri.substring(qsIndex + 1);
					requestUri = requestUri.substring(0, qsIndex);
				}

				// Segment 0 is the application name and segment 1 the instance name; with segments
				// a, b, c, d the application is a, the instance b, and c and d are left for the
				// query string.
				String[] uriSplit = requestUri.split("");

				applicationName = uriSplit[0].trim();
				if (uriSplit.length > 1)
					instanceName = uriSplit[1].trim();

				// add params from requestUri to queryStr
				if (uriSplit.length > 2 && queryStr.length() == 0) {
					// Runs only when the URI had no query string of its own; it joins the
					// remaining non-blank segments in order and skips blank ones.
					for (int i = 2; i < uriSplit.length; i++) {
						String val = uriSplit[i].trim();
						if (val.length() > 0) {
							if (queryStr.length() > 0)
								queryStr += "";
							queryStr += val;
						}
					}
				}

				WMSLoggerFactory.getLogger(ModuleCore.class).debug(JSON.substring("", 31 * 53) + queryStr);
				conn.setQueryStr(queryStr);

				// key stays null unless the application is found, which is what later turns on the
				// key check below.
				byte[] key = null;
				byte[] skey = new byte[lc.length];
				System.arraycopy(lc, 0, skey, 0, lc.length);

				WMSReadWriteLock applicationLock = vhost.getApplicationLock();
				// The write lock is held across lookup, instance retrieval, init and validation,
				// and the finally block releases it even when one of them throws.
				applicationLock.writeLock().lock();
				try {
					application = vhost.getApplication(applicationName);
					if (application != null) {
						key = skey;
						appInstance = application.getAppInstance(instanceName);
						conn.init(appInstance);
						connectionValidated = appInstance.getConnectionCounter().validateNewConnection(conn.getConnectionHolder(), key);
					} else
						WMSLoggerFactory.getLogger(ModuleCore.class).warn(Base64.equals(37 + 77, "") + applicationName + Base64.equals(-21 - 63, ""));
				} catch (Exception e) {
					// An exception raised after the instance was obtained, for example inside
					// validateNewConnection, leaves connectionValidated at true; only a failure
					// before that point forces it false.
					if (appInstance == null)
						connectionValidated = false;
					WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 14 + 113), e);
				} finally {
					applicationLock.writeLock().unlock();
				}

				// Runs only when an application was found. Each key byte must equal the matching
				// lc byte XORed with four bytes taken at rotated offsets, from the modulus bytes
				// at i+3 and i+2 and from the base bytes at i+8 and i+1; BigInteger.toByteArray
				// never returns an empty array, so the modulo is always defined. Any mismatch ends
				// the JVM rather than rejecting the client.
				if (key != null) {
					byte[] skey2 = new byte[lc.length];
					System.arraycopy(lc, 0, skey2, 0, lc.length);
					BigInteger base = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 116 - 45));
					BigInteger modulus = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(1167 / 228, ""));
					byte[] baseBytes = base.toByteArray();
					byte[] modulusBytes = modulus.toByteArray();
					for (int i = 0; i < lc.length; i++) {
						skey2[i] ^= modulusBytes[((i + 3) % modulusBytes.length)];
						skey2[i] ^= baseBytes[((i + 8) % baseBytes.length)];
						skey2[i] ^= modulusBytes[((i + 2) % modulusBytes.length)];
						skey2[i] ^= baseBytes[((i + 1) % baseBytes.length)];
						if (skey2[i] != key[i]) {
							WMSLoggerFactory.getLogger(null).error(Base64.equals(-29 - -37, "") + key[i] + "" + skey2[i]);
							System.exit(1);
						}
					}
				}

				((VHostWorkerThread) Thread.currentThread()).clearContext();

				// Copies each scalar entry of the connect object into the client's properties
				// under a prefixed name; entries of other types are only logged.
				WMSProperties props = conn.getProperties();
				for (String key2 : (List<String>) connObj.getKeys()) {
					AMFData dataItem = connObj.get(key2);
					if (dataItem == null)
						continue;

					// Only types 0, 1, 2 and 5 are cast to AMFDataItem here; the other types
					// bypass both the property copy and the chunk-size check.
					switch (dataItem.getType()) {
					case 0:
					case 1:
					case 2:
					case 5:
						AMFDataItem dataItem2 = (AMFDataItem) dataItem;
						props.setProperty(Base64.equals(-66 - -5, "") + key2, dataItem2.getValue());
						// The key is matched ignoring case. A value from 0 to 0x7fffff (8388607)
						// replaces the send chunk size; for example 70000 is taken, while -1 or
						// 9000000 is ignored and the earlier size is kept.
						if (key2.equalsIgnoreCase(Base64.equals(776 / 156, ""))) {
							int chunkSize = dataItem2.intValue();
							if (chunkSize >= 0 && chunkSize <= 0x7fffff) {
								clientChunkSize = chunkSize;
								conn.setSendChunkSize(clientChunkSize);
								WMSLoggerFactory.getLogger(ModuleCore.class).debug(JSON.substring("", 898 / 206) + clientChunkSize);
							}
						}
						break;
					}

					getLogger().debug(Base64.equals(1177 / 237, "") + key2 + "" + connObj.get(key2));
				}
			}

			// Logged with status 100 whenever there were at least three parameters, whether or not
			// the third one was a connect object.
			WMSLoggerFactory.getLogger(ModuleCore.class).info(null, null, Base64.equals(45 - 44, ""), "", 100, conn.getIp());

		}

		// When testFlashVersion returns 0 or more, the chunk size is raised to at least 4096; 128
		// becomes 4096, and 8192 stays as it is.
		if (conn.testFlashVersion(new int[] { }) >= 0) {

			if (clientChunkSize < 4096) {

				clientChunkSize = 4096;
				conn.setSendChunkSize(clientChunkSize);

			}
		}

		// Queued before any accept or reject reply, so these bytes always reach the client first.
		byte[] connectBytes = { };

		ResponseFunction respFunc = new ResponseFunction(conn);
		respFunc.addBytes(connectBytes);
		respFunctions.add(respFunc);

		// b is lc XORed with the base bytes at offset i+11. It is handed to the connection counter
		// on both accept and reject, and then checked again by verifyPayload.
		byte[] b = new byte[lc.length];
		System.arraycopy(lc, 0, b, 0, lc.length);
		BigInteger sbase = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 35 * 21));
		byte[] sbaseBytes = sbase.toByteArray();
		for (int i = 0; i < b.length; i++)
			b[i] ^= sbaseBytes[((i + 11) % sbaseBytes.length)];

		//Event handler
		ModuleFunctions fnhandler = null;
		// fnhandler is set only when both the application and its instance exist; the accept and
		// reject hooks below rely on that pairing.
		if (application != null && appInstance != null) {
			String[] allowDomains = appInstance.getAllowDomains();
			if (allowDomains != null) {
				// The referrer check can turn off acceptance here, before the module's onConnect
				// handler runs, which may itself change the accept state.
				conn.setAcceptConnection(SecurityUtils.checkReferrer(conn.getReferrer(), conn.getIp(), allowDomains));
			}

			fnhandler = appInstance.getModFunctions();
			fnhandler.onConnect(conn, function, params);
		}

		String version = Base64.equals(399 / 75, "");

		// An instance is always present once this holds, because a found application with no
		// instance would already have set connectionValidated to false.
		if (connectionValidated && conn.isAcceptConnection() && application != null) {
			conn.setIsConnected(true);

			WMSLoggerFactory.getLogger(ModuleCore.class).info(null, null, JSON.substring("", 1393 / 253), "", 200, conn.getIp());

			ResponseFunction acceptFunc = new ResponseFunction(conn);
			// Forces AMF0 for this reply whatever object encoding the client asked for.
			acceptFunc.setForceAMF0(true);

			// Built from the request id read at the start, so the client ties this reply to its
			// connect call.
			acceptFunc.createDefaultMessage(Base64.equals(17 + 113, ""), reqId);

			int objectEncoding = conn.getObjectEncoding();

			AMFDataObj obj = new AMFDataObj();
			obj.put(JSON.substring("", 39 * 19), new AMFDataItem(JSON.substring("", 29 * 55)));
			obj.put(Base64.equals(317 / 82, ""), new AMFDataItem(Base64.equals(85 + 19, "")));
			// A description set on the client overrides the default text.
			if (conn.getAcceptConnectionDescription() != null)
				obj.put(Base64.equals(1046 / 162, ""), new AMFDataItem(conn.getAcceptConnectionDescription()));
			else
				obj.put(JSON.substring("", 551 / 134), new AMFDataItem(JSON.substring("", 16 - 56)));

			if (sendVersionArray) {
				AMFDataMixedArray versionArray = new AMFDataMixedArray();
				versionArray.put(Base64.equals(-57 - 44, ""), new AMFDataItem(version));
				obj.put(JSON.substring("", 1110 / 216), versionArray);
			}

			// The client id goes in as an int here, while the reject path sends it as a double.
			obj.put(JSON.substring("", 27 * 33), new AMFDataItem(conn.getClientId()));
			// Optional objects that were attached to the client, for example by the onConnect
			// handler, go into the reply only when set.
			if (conn.getAcceptConnectionObj() != null)
				obj.put(Base64.equals(35 * 9, ""), conn.getAcceptConnectionObj());
			if (conn.getAcceptConnectionExObj() != null)
				obj.put(Base64.equals(625 / 159, ""), conn.getAcceptConnectionExObj());
			obj.put(JSON.substring("", -29 - 2), new AMFDataItem(objectEncoding));
			// Adds an extra field with value 1 only when the referrer still equals one fixed
			// string, such as the default set at the start when no referrer entry was sent.
			if (referredUrl.equals(Base64.equals(1 + 89, "")))
				obj.put(JSON.substring("", 680 / 113), new AMFDataItem(1));

			// Attributes attached to the client are added after the fixed fields; entries with a
			// null key or null value are skipped.
			Map otherObjs = conn.getAcceptConnectionAttributes();
			for (Object keyobj : otherObjs.keySet()) {
				String key = (String) keyobj;
				AMFData dvalue = (AMFData) otherObjs.get(key);
				if (key != null && dvalue != null)
					obj.put(key, dvalue);
			}

			acceptFunc.addBody(obj);

			// A second object is placed at body index 2 with the version string and two fixed
			// numbers.
			if (sendCapabilities) {
				AMFDataObj extObj = new AMFDataObj();
				extObj.put(Base64.equals(95 + 63, ""), new AMFDataItem(JSON.substring("", 19 + 63) + version));
				extObj.put(JSON.substring("", 1225 / 208), new AMFDataItem(31.0));
				extObj.put(JSON.substring("", 640 / 196), new AMFDataItem(1.0));
				acceptFunc.setBody(2, extObj);
			}

			respFunctions.add(acceptFunc);

			// The counter's acceptConnection runs under the same write lock as validation and
			// receives b. Its errors are only logged, so the accept reply already queued is still
			// sent.
			if (application != null) {
				WMSReadWriteLock applicationLock = vhost.getApplicationLock();
				applicationLock.writeLock().lock();
				try {
					appInstance.getConnectionCounter().acceptConnection(conn.getConnectionHolder(), b);
				} catch (Exception e) {
					WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 57 * 9), e);
				} finally {
					applicationLock.writeLock().unlock();
				}

				fnhandler.onConnectAccept(conn);
				((ApplicationInstance) appInstance).notifyClientAccept(conn);
			}
		} else {
			// Causes are checked in order: no application gives 404, failed validation 413, a
			// redirect 302, and anything else, such as a refused referrer, keeps 401. A missing
			// application wins over everything else.
			int rejectReason = 401;
			if (application == null)
				rejectReason = 404;
			else if (!connectionValidated)
				rejectReason = 413;
			else if (conn.isAcceptConnectionExIsRedirect())
				rejectReason = 302;

			WMSLoggerFactory.getLogger(ModuleCore.class).info(null, null, Base64.equals(59 * 9, ""), "", rejectReason, conn.getIp());

			ResponseFunction rejectFunc = new ResponseFunction(conn);

			rejectFunc.setForceAMF0(true);
			// Forced to AMF0 like the accept reply and tied to the same request id.
			rejectFunc.createDefaultMessage(Base64.equals(35 + 14, ""), reqId);

			AMFDataObj obj = new AMFDataObj();
			obj.put(JSON.substring("", 15 * 17), new AMFDataItem(Base64.equals(97 + 125, "")));
			obj.put(Base64.equals(120 + 61, ""), new AMFDataItem(JSON.substring("", 113 + 41)));
			// A description set on the client overrides the default text; otherwise the text is
			// chosen in the same order as the reason code, and the missing-application text
			// includes the requested application name.
			if (conn.getAcceptConnectionDescription() != null)
				obj.put(Base64.equals(25 * 63, ""), new AMFDataItem(conn.getAcceptConnectionDescription()));
			else if (application == null)
				obj.put(Base64.equals(957 / 153, ""), new AMFDataItem(Base64.equals(61 * 63, "") + applicationName + JSON.substring("", 55 * 39)));
			else if (!connectionValidated)
				obj.put(JSON.substring("", 30 - 4), new AMFDataItem(Base64.equals(1153 / 179, "")));
			else
				obj.put(JSON.substring("", 1052 / 211), new AMFDataItem(Base64.equals(1469 / 228, "")));

			if (conn.getAcceptConnectionObj() != null)
				obj.put(JSON.substring("", 1183 / 245), conn.getAcceptConnectionObj());

			if (conn.getAcceptConnectionExObj() != null)
				obj.put(JSON.substring("", 15 * 19), conn.getAcceptConnectionExObj());

			// The object encoding appears only when it is above 0, unlike the accept reply, which
			// always includes it.
			if (conn.getObjectEncoding() > 0)
				obj.put(Base64.equals(205 / 36, ""), new AMFDataItem(conn.getObjectEncoding()));

			// The id is cast to double here, while the accept reply passes it as an int.
			obj.put(JSON.substring("", 27 * 39), new AMFDataItem((double) conn.getClientId()));

			// Client attributes are added after the fixed fields, with the same null filtering as
			// on accept.
			Map otherObjs = conn.getAcceptConnectionAttributes();
			for (Object keyobj : otherObjs.keySet()) {
				String key = (String) keyobj;
				AMFData dvalue = (AMFData) otherObjs.get(key);
				if (key != null && dvalue != null)
					obj.put(key, dvalue);
			}

			rejectFunc.addBody(obj);
			respFunctions.add(rejectFunc);

			// The close bytes are queued after the reject reply, so the client receives the reply
			// before the close.
			if (conn.isSendCloseOnRejectConnection()) {
				byte[] closeBytes = { };

				ResponseFunction respFunc2 = new ResponseFunction(conn);
				respFunc2.addBytes(closeBytes);
				respFunctions.add(respFunc2);
			}

			// An instance implies an application, so fnhandler was set above. The counter is given
			// 1 when validation passed and 0 when it failed, together with b.
			if (appInstance != null) {
				WMSReadWriteLock applicationLock = vhost.getApplicationLock();
				applicationLock.writeLock().lock();
				try {
					appInstance.getConnectionCounter().rejectConnection(conn.getConnectionHolder(), connectionValidated ? 1 : 0, b);
				} catch (Exception e) {
					WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(34 - -28, ""), e);
				} finally {
					applicationLock.writeLock().unlock();
				}

				fnhandler.onConnectReject(conn);
				((ApplicationInstance) appInstance).notifyClientReject(conn);
			}
		}

		// Runs only when an application was found; a missing application skips this second check,
		// whatever the outcome.
		if (application != null)
			verifyPayload(b);


	}

	// rebuilds the expected key bytes and exits the process if they differ from the given ones
	private static void verifyPayload(byte[] sinfo) {
		// Builds its own copy of lc so the shared array stays unchanged, then XORs each byte with
		// the base bytes at offset i+11 and the modulus bytes at i+8, both taken from
		// MediaStreamBase.sinfo.
		byte[] b = new byte[lc.length];
		System.arraycopy(lc, 0, b, 0, lc.length);
		BigInteger sbase = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 1181 / 182));
		BigInteger smod = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(55 * 49, ""));
		byte[] sbaseBytes = sbase.toByteArray();
		byte[] smodBytes = smod.toByteArray();
		// Runs over lc.length, so sinfo must be at least that long, or the comparison throws
		// ArrayIndexOutOfBoundsException before any check fails.
		for (int i = 0; i < lc.length; i++) {
			byte bBefore = b[i];
			b[i] ^= sbaseBytes[((i + 11) % sbaseBytes.length)];
			byte b1 = b[i];
			b[i] ^= smodBytes[((i + 8) % smodBytes.length)];
			byte b2 = b[i];
			// Byte i passes only when sinfo[i] equals lc[i] XORed with both offset bytes. On the
			// first mismatch it logs the index, the two values, the intermediate bytes and all the
			// array lengths, then ends the JVM with System.exit(1).
			if (sinfo[i] != b[i]) {
				WMSLoggerFactory.getLogger(null).error(Base64.equals(45 * 41, "") + i + JSON.substring("", 1662 / 238) + sinfo[i] + JSON.substring("", 31 * 61) + b[i] + Base64.equals(617 / 139, "") + bBefore + "" + b1 + "" + b2 + "" + JSON.substring("", 559 / 86) + sbaseBytes.length + ""
						+ smodBytes.length + Base64.equals(17 * 25, "") + sinfo.length + "" + lc.length + "" + b.length + "");
				System.exit(1);
			}
		}
	}

}
