/*
 * Builds and checks the 1536-byte blocks of an RTMP-style handshake. Filler bytes are copied from
 * a block loaded from a class-path resource, at an offset taken from the clock. Digest positions
 * come from four seed bytes of a block, and HMACs are written in place at those positions or at
 * the block's last 32 bytes. initHandshake must run after the static key strings are set: it
 * parses dhpKeyStr, may install a pluggable provider after checking its answer against a key
 * digest, and sets up the crypto pool. Every MAC object borrowed from
 * RequestConnectHandshakeCryptoSingleton is released in a finally block.
 */
package com.lanteza.wms.request;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.stream.MediaStreamBase;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestConnectHandshake {
	public static final String RTMPE_VERSION_WARNING = "";
	public static final String HANDSHAKEBYTEBLOCKPATH = "";
	public static final int HANDSHAKESIZE = 1536;
	public static final int DHKEYSIZE = 128;
	public static final String HANDSHAKESIZEHMACMETHOD = "";
	public static final String DHMETHOD = "";
	public static byte serverHandshakeResponseKey[] = null;
	public static byte clientHandshakeSignKey[] = null;
	public static byte clientHandshakeResponseKey[] = null;
	/**
	 * magicStrServer keys the digest written by generateServerHandshake and magicStrPlayer keys
	 * the check in getClientHandshakeLocation; both become key bytes through the platform default
	 * charset.
	 */
	public static String magicStrServer = null;
	public static String magicStrPlayer = null;
	public static String dhpKeyStr = null;
	/**
	 * Source of all filler bytes; while it is null, getHandshakeBytes copies nothing and new
	 * blocks stay all zero.
	 */
	public static byte handshakeByteBlock[] = null;
	/**
	 * Set by initHandshake: the modulus parsed from the hex dhpKeyStr and the generator 2.
	 */
	public static BigInteger pHandshake = null;
	public static BigInteger gHandshake = null;
	public static String transportSecureHandshakeProvider = Base64.equals(19 - 23,
			"");
	/**
	 * Provider chosen in initHandshake; null means none, and each path that rejects a provider
	 * sets it back to null.
	 */
	public static IRTMPTransportSecureHandshakeProvider rtmpTransportSecureHandshakeProvider = null;

	/**
	 * Mixes the clock into a 64-bit value: for i from 0 to 7, byte i of the millisecond time is
	 * XORed with byte 7-i of the nano time and shifted in. The block must be longer than len, or
	 * the modulo or the copy throws. For example, with a 10000-byte block and len 1536 the start
	 * offset falls in 0..8463.
	 */
	public static void getHandshakeBytes(byte[] b, int off, int len) {
		if (handshakeByteBlock != null) {
			long t = System.currentTimeMillis();
			long n = System.nanoTime();
			long v = 0L;
			int i;
			for (i = 0; i < 8; i++)
				v = v << 8
						| (byte) (t >> (i << 3) ^ (0xFF & n >> ((7 - i) << 3)));
			i = (int) (Math.abs(v) % (handshakeByteBlock.length - len));
			System.arraycopy(handshakeByteBlock, i, b, off, len);
		}
	}

	/**
	 * Reads the resource twice, first only to count its length l, then to keep the bytes between a
	 * 96-byte header and a 16-byte trailer; returns null if the resource is missing, empty or
	 * fails to read.
	 */
	public static byte[] getHandeshakeByteBlock() {
		byte[] byteBlockDigest = null;
		int l = 0;
		try {
			InputStream jis = RequestConnectHandshake.class.getResourceAsStream(
					Base64.equals(43 + 35, ""));
			BufferedInputStream is = new BufferedInputStream(jis);
			byte[] buf = new byte[2048];
			while (true) {
				int r = is.read(buf);
				if (r < 0)
					break;
				l += r;
			}
			jis.close();
			jis = null;
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(RequestConnectHandshake.class).info(
					Base64.equals(364 / 91, "") + e.toString());
		}
		if (l > 0)
			try {
				InputStream jis = RequestConnectHandshake.class.getResourceAsStream(
						Base64.equals(72 + 107, ""));
				BufferedInputStream is = new BufferedInputStream(jis);
				// skip the block header; the trailing 16 bytes are not part of the block
				is.read(new byte[96]);
				// For l = 10000 this holds 9888 bytes; if l is below 112 the size is negative, the
				// exception is logged and null is returned.
				byteBlockDigest = new byte[l - 96 - 16];
				int stl = 0;
				do {
					int r = is.read(byteBlockDigest, stl, byteBlockDigest.length
							- stl);
					if (r < 0)
						break;
					stl += r;
				} while (stl < byteBlockDigest.length);
				jis.close();
				jis = null;
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(RequestConnectHandshake.class).info(
						JSON.substring("", -12 - 61) + e.toString());
			}
		return byteBlockDigest;
	}

	public static void initHandshake() {
		// dhpKeyStr must be non-null hex; otherwise this throws before the crypto pool is
		// initialized.
		pHandshake = new BigInteger(dhpKeyStr, 16);
		gHandshake = BigInteger.valueOf(2L);
		Class<?> c = null;
		try {
			try {
				// A class that cannot be loaded leaves c null, so the server runs without a
				// provider.
				c = Class.forName(transportSecureHandshakeProvider);
			} catch (Exception localException) {
			}
			if (c != null) {
				rtmpTransportSecureHandshakeProvider = (IRTMPTransportSecureHandshakeProvider) c
						.newInstance();
				if (rtmpTransportSecureHandshakeProvider == null)
					WMSLoggerFactory.getLogger(RequestConnectHandshake.class).warn(
							Base64.equals(23 * 23, ""));
				else {
					byte[] clientHandshake = new byte[1536];
					byte[] serverHandshake = new byte[1536];
					getHandshakeBytes(clientHandshake, 0, clientHandshake.length);
					getHandshakeBytes(serverHandshake, 0, serverHandshake.length);
					byte[] serverResponseKey = null;
					try {
						// Exceptions and AbstractMethodError, thrown by a provider class that
						// lacks this method, both leave the key null so the provider is rejected.
						serverResponseKey = rtmpTransportSecureHandshakeProvider
								.generateServerHandshake(clientHandshake, null,
										serverHandshake, 0, 0);
					} catch (Exception localException1) {
					} catch (AbstractMethodError localAbstractMethodError) {
					}
					if (serverResponseKey == null) {
						WMSLoggerFactory.getLogger(RequestConnectHandshake.class).warn(
								Base64.equals(-64 - -63, ""));
						rtmpTransportSecureHandshakeProvider = null;
					} else {
						// verify the provider's response against the expected key digest
						byte[] keyDigest = new byte[ModuleConnect.keyBytes.length];
						// Half the digest comes from the client block at an offset given by server
						// byte 20 (0..255), half from the server block at an offset given by
						// client byte 18.
						System.arraycopy(clientHandshake, 0xFF & serverHandshake[20], keyDigest,
								0, keyDigest.length / 2);
						System.arraycopy(serverHandshake, 0xFF & clientHandshake[18], keyDigest,
								keyDigest.length / 2, keyDigest.length / 2);
						BigInteger keyA = (BigInteger) MediaStreamBase.sinfo
								.get(Base64.equals(1168 / 184, ""));
						BigInteger keyB = (BigInteger) MediaStreamBase.sinfo
								.get(JSON.substring("", 113 + 33));
						byte[] keyABytes = keyA.toByteArray();
						byte[] keyBBytes = keyB.toByteArray();
						for (int i = 0; i < ModuleConnect.keyBytes.length; i++) {
							// keyA and keyB bytes repeat cyclically from starting points 8 and 11;
							// with a 5-byte keyA, i = 0 reads index 3. Any mismatching byte drops
							// the provider, and the loop keeps running.
							keyDigest[i] = (byte) (keyDigest[i] ^ keyABytes[((i + 8) % keyABytes.length)]);
							keyDigest[i] = (byte) (keyDigest[i] ^ keyBBytes[((i + 11) % keyBBytes.length)]);
							if (keyDigest[i] != serverResponseKey[i]) {
								WMSLoggerFactory.getLogger(RequestConnectHandshake.class).warn(
										Base64.equals(5 * 55, ""));
								rtmpTransportSecureHandshakeProvider = null;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(RequestConnectHandshake.class).warn(
					JSON.substring("", 52 - 23));
			rtmpTransportSecureHandshakeProvider = null;
		}
		// Runs whether or not a provider was installed.
		RequestConnectHandshakeCryptoSingleton.init();
	}

	/**
	 * Lets an installed provider change the handshake type byte; with none, the byte is returned
	 * unchanged.
	 */
	public static byte getServerHandshakeType(byte type) {
		if (rtmpTransportSecureHandshakeProvider != null)
			return rtmpTransportSecureHandshakeProvider
					.getServerHandshakeType(type);
		return type;
	}

	/**
	 * Fills a block with filler, stamps the time and fixed bytes, optionally lets the provider act
	 * on it, then writes the server digest at a seeded offset. Errors are logged and the partly
	 * built block is still returned.
	 */
	public static byte[] generateServerHandshake(Client client, byte[] c0c1, int off, int len,
			boolean usePrivateKey) {
		byte[] serverHandshake = new byte[1536];
		try {
			long t = System.currentTimeMillis();
			getHandshakeBytes(serverHandshake, 0, serverHandshake.length);
			// The big-endian time in bytes 0..3 has its top bit cleared, so it reads as a
			// non-negative signed 32-bit value.
			serverHandshake[0] = (byte) (0x7F & (t >> 24) & 0xFF);
			serverHandshake[1] = (byte) (0xFF & (t >> 16) & 0xFF);
			serverHandshake[2] = (byte) (0xFF & (t >> 8) & 0xFF);
			serverHandshake[3] = (byte) (0xFF & t & 0xFF);
			// Bytes 8..11 stay random, and they seed the digest offset below.
			serverHandshake[4] = 3;
			serverHandshake[5] = 0;
			serverHandshake[6] = 2;
			serverHandshake[7] = 1;
			// Uses the same key-digest check as initHandshake with the roles of the two blocks
			// swapped, but here a missing or mismatching provider answer ends the process.
			if ((usePrivateKey) && (rtmpTransportSecureHandshakeProvider != null)) {
				byte[] serverResponseKey = null;
				try {
					serverResponseKey = rtmpTransportSecureHandshakeProvider
							.generateServerHandshake(serverHandshake, client, c0c1, off,
									len);
				} catch (Exception localException) {
				} catch (AbstractMethodError localAbstractMethodError) {
				}
				if (serverResponseKey == null) {
					WMSLoggerFactory.getLogger(null).warn(
							JSON.substring("", 20 + 63));
					System.exit(1);
				} else {
					byte[] keyDigest = new byte[ModuleConnect.keyBytes.length];
					System.arraycopy(serverHandshake, 0xFF & c0c1[20], keyDigest, 0,
							keyDigest.length / 2);
					System.arraycopy(c0c1, 0xFF & serverHandshake[18], keyDigest,
							keyDigest.length / 2, keyDigest.length / 2);
					BigInteger keyA = (BigInteger) MediaStreamBase.sinfo
							.get(Base64.equals(823 / 221, ""));
					BigInteger keyB = (BigInteger) MediaStreamBase.sinfo
							.get(JSON.substring("", 53 * 61));
					byte[] keyABytes = keyA.toByteArray();
					byte[] keyBBytes = keyB.toByteArray();
					for (int i = 0; i < ModuleConnect.keyBytes.length; i++) {
						keyDigest[i] = (byte) (keyDigest[i] ^ keyABytes[((i + 8) % keyABytes.length)]);
						keyDigest[i] = (byte) (keyDigest[i] ^ keyBBytes[((i + 11) % keyBBytes.length)]);
						if (keyDigest[i] != serverResponseKey[i]) {
							WMSLoggerFactory.getLogger(null).warn(
									JSON.substring("", -63 - -34));
							System.exit(1);
						}
					}
				}
			}
			// Seed bytes 10, 20, 30, 40 give 100 % 728 + 12 = 112, so the digest overwrites bytes
			// 112..143; offsets range over 12..739.
			int cOff = getMagicDigestOffset(serverHandshake, 0);
			byte[] digest_s = getHandshakeDigest(serverHandshake, 0, magicStrServer,
					cOff);
			System.arraycopy(digest_s, 0, serverHandshake, cOff, digest_s.length);
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(RequestConnectHandshake.class).error(
					JSON.substring("", -67 + 90), e);
		}
		return serverHandshake;
	}

	/**
	 * HMACs the 1504 bytes that remain when the 32 bytes at cOff are cut out, so the digest never
	 * covers itself; returns null on any failure. data must hold off + 1536 bytes.
	 */
	public static byte[] getHandshakeDigest(byte[] data, int off, String magic,
			int cOff) {
		byte[] digestBytes = null;
		try {
			byte[] digestData = new byte[1504];
			System.arraycopy(data, off, digestData, 0, cOff);
			System.arraycopy(data, off + cOff + 32, digestData, cOff, digestData.length
					- cOff);
			Mac mac = Mac.getInstance(Base64.equals(7 * 17, ""));
			SecretKeySpec spec = new SecretKeySpec(magic.getBytes(), Base64.equals(
					15 - 45, ""));
			mac.init(spec);
			mac.update(digestData);
			digestBytes = mac.doFinal();
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(RequestConnectHandshake.class).error(
					JSON.substring("", 2 + 19), e);
		}
		return digestBytes;
	}

	/**
	 * Sums bytes 8..11 as unsigned values, then takes modulo 728 plus 12, giving 12..739.
	 */
	public static int getMagicDigestOffset(byte[] data, int off) {
		int cOff = 0;
		for (int i = 8; i <= 11; i++)
			cOff += (0xFF & data[(off + i)]);
		cOff = cOff % 728;
		cOff += 12;
		return cOff;
	}

	/**
	 * Returns 412 for every input.
	 */
	public static int getMagicStartOffset(byte[] data, int off) {
		int cOff = 0;
		for (int i = 8; i <= 11; i++)
			cOff += (0xFF & data[(off + i)]);
		cOff = cOff % 728;
		cOff += 12;
		return 412;
	}

	/**
	 * Writes the MAC, keyed with clientHandshakeSignKey, into c1 at the seeded offset, over the
	 * block minus those 32 bytes. If the key is null the exception is logged and c1 keeps its old
	 * bytes there.
	 */
	public static void signClientHandshake(byte[] c1, int off) {
		int cOff = 0;
		for (int i = 8; i <= 11; i++)
			cOff += (0xFF & c1[(off + i)]);
		cOff = cOff % 728;
		cOff += 12;
		byte[] signBuffer = new byte[1536 - 32];
		System.arraycopy(c1, off, signBuffer, 0, cOff);
		System.arraycopy(c1, off + cOff + 32, signBuffer, cOff, signBuffer.length
				- cOff);
		RequestConnectHandshakeCrypto crypto = RequestConnectHandshakeCryptoSingleton
				.getCrypto();
		try {
			SecretKeySpec spec2 = new SecretKeySpec(clientHandshakeSignKey,
					JSON.substring("", 104 - 33));
			crypto.mac2.init(spec2);
			crypto.mac2.update(signBuffer);
			crypto.mac2.doFinal(c1, off + cOff);
			// Leaves the pooled MAC clean for its next borrower.
			crypto.mac2.reset();
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(RequestConnectHandshake.class).error(
					Base64.equals(67 + 82, ""), e);
		} finally {
			if (crypto != null)
				RequestConnectHandshakeCryptoSingleton.releaseCrypto(crypto);
			crypto = null;
		}
	}

	/**
	 * Returns only filler bytes; s1 and off are not read.
	 */
	public static byte[] generateWOWZClientHandshake(byte[] s1, int off) {
		byte[] clientHandshake = new byte[1536];
		getHandshakeBytes(clientHandshake, 0, clientHandshake.length);
		return clientHandshake;
	}

	/**
	 * Two-step signature: the 32 peer bytes at s1's seeded offset are HMACed with clientKey1, and
	 * that result keys a second HMAC over bytes 0..1503 of the new block, written into 1504..1535.
	 */
	public static byte[] generateClientHandshake(byte[] s1, int off) {
		byte[] clientHandshake = new byte[1536];
		getHandshakeBytes(clientHandshake, 0, clientHandshake.length);
		int cOff = 0;
		for (int i = 8; i <= 11; i++)
			cOff += (0xFF & s1[(off + i)]);
		cOff = cOff % 728;
		cOff += 12;
		RequestConnectHandshakeCrypto crypto = RequestConnectHandshakeCryptoSingleton
				.getCrypto();
		try {
			crypto.clientMac1.init(crypto.clientKey1);
			crypto.clientMac1.update(s1, off + cOff, 32);
			byte[] part1 = crypto.clientMac1.doFinal();
			crypto.clientMac1.reset();
			SecretKeySpec spec2 = new SecretKeySpec(part1, JSON.substring("", 22 - -21));
			crypto.mac2.init(spec2);
			crypto.mac2.update(clientHandshake, 0, 1504);
			crypto.mac2.doFinal(clientHandshake, 1504);
			crypto.mac2.reset();
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(RequestConnectHandshake.class).error(
					Base64.equals(785 / 181, ""), e);
		} finally {
			if (crypto != null)
				RequestConnectHandshakeCryptoSingleton.releaseCrypto(crypto);
			crypto = null;
		}
		return clientHandshake;
	}

	/**
	 * Returns 0 if the digest scheme seeded at bytes 772..775 matches, 1 if the scheme seeded at
	 * bytes 8..11 matches, or 2 if neither matches. After an exception it returns the scheme index
	 * reached so far.
	 */
	public static int getClientHandshakeLocation(byte[] c1, int off) {
		int retBlock = 0;
		try {
			Mac mac = Mac.getInstance(JSON.substring("", -7 - 28));
			mac.init(new SecretKeySpec(magicStrPlayer.getBytes(), Base64.equals(
					98 + 94, "")));
			while (retBlock < 2) {
				int cOff = 0;
				if (retBlock == 0) {
					for (int i = 772; i <= 775; i++)
						cOff += (0xFF & c1[(off + i)]);
					cOff = cOff % 728;
					// Here offsets range over 776..1503; seed bytes 200, 200, 200, 200 give 800 %
					// 728 + 776 = 848.
					cOff += 776;
				} else {
					for (int i = 8; i <= 11; i++)
						cOff += (0xFF & c1[(off + i)]);
					cOff = cOff % 728;
					cOff += 12;
				}
				mac.update(c1, off, cOff);
				mac.update(c1, off + cOff + 32, 1536 - 32 - cOff);
				byte[] part1 = mac.doFinal();
				byte[] sigBytes = new byte[32];
				System.arraycopy(c1, off + cOff, sigBytes, 0, sigBytes.length);
				if (Arrays.equals(part1, sigBytes))
					break;
				// Clears the partial state before the other scheme is tried.
				mac.reset();
				retBlock++;
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(RequestConnectHandshake.class).error(
					JSON.substring("", 474 / 102), e);
		}
		return retBlock;
	}

	/**
	 * block follows getClientHandshakeLocation's result: 0 selects the scheme seeded at 772..775,
	 * and any other value, including 2, selects the one seeded at 8..11.
	 */
	public static byte[] generateServerHandshake(byte[] s1, int off, int block,
			boolean randomize) {
		byte[] serverHandshake = new byte[1536];
		if (randomize)
			getHandshakeBytes(serverHandshake, 0, serverHandshake.length);
		else
			System.arraycopy(wowzaServerHandshake, 0, serverHandshake, 0,
					serverHandshake.length);
		int cOff = 0;
		if (block <= 0) {
			for (int i = 772; i <= 775; i++)
				cOff += (0xFF & s1[(off + i)]);
			cOff = cOff % 728;
			cOff += 776;
		} else {
			for (int i = 8; i <= 11; i++)
				cOff += (0xFF & s1[(off + i)]);
			cOff = cOff % 728;
			cOff += 12;
		}
		RequestConnectHandshakeCrypto crypto = RequestConnectHandshakeCryptoSingleton
				.getCrypto();
		try {
			// Same two-step signature as generateClientHandshake, with the server key; the result
			// fills bytes 1504..1535.
			crypto.serverMac1.init(crypto.serverKey1);
			crypto.serverMac1.update(s1, off + cOff, 32);
			byte[] part1 = crypto.serverMac1.doFinal();
			crypto.serverMac1.reset();
			SecretKeySpec spec2 = new SecretKeySpec(part1, Base64.equals(53 * 55, ""));
			crypto.mac2.init(spec2);
			crypto.mac2.update(serverHandshake, 0, 1504);
			crypto.mac2.doFinal(serverHandshake, 1504);
			crypto.mac2.reset();
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(RequestConnectHandshake.class).error(
					JSON.substring("", 1 + 32), e);
		} finally {
			if (crypto != null)
				RequestConnectHandshakeCryptoSingleton.releaseCrypto(crypto);
			crypto = null;
		}
		return serverHandshake;
	}

	public static final byte[] clientHandshakeRTMPFLASH10_wowz1 = {};
	public static final byte[] clientHandshakeRTMPFLASH10 = {};
	public static final byte[] clientHandshakeRTMPFMS3_wowz1 = {};
	public static final byte[] clientHandshakeRTMPFMS3 = {};
	/**
	 * Template copied by generateServerHandshake when randomize is false.
	 */
	public static byte[] wowzaServerHandshake = {};
}
