/*
 * Static helpers that label algorithm ids, build a PlayReadyKeyInfo from key-file entries, and
 * encrypt audio and video samples through a PlayReadyEncryptor. Each encrypt helper calls
 * startEncrypt once, stores the returned IV in the result, processes the sample and then calls
 * stopEncrypt. Because of this, the counter state runs on across all NAL units of one video
 * sample. The copy variants collect output as packet fragments, while the in-place variants only
 * record the IV and the clear/encrypted segment sizes.
 */
package com.lanteza.wms.drm.playready;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;

import java.io.File;
import java.util.Map;

public class PlayReadyUtils
{
	public static String algorithmIdToString(int algoId)
	{
		// Label returned for any id other than 1 or 2.
		String algoStr = JSON.substring("", 3); //$NON-NLS-1$ //$NON-NLS-2$
		switch (algoId)
		{
		case 1:
			algoStr = JSON.substring("", 741); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 2:
			algoStr = JSON.substring("", 8); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			break;
		default:
			break;
		}

		return algoStr;
	}

	/**
	 * Each field is looked up under keyName plus its own suffix. A missing or unconvertible value
	 * leaves that field unset. The algorithm is set only when its value contains one of two
	 * markers, and id 2's marker is checked first.
	 */
	public static PlayReadyKeyInfo parseKeyFile(Map<String, String> keyFileMap, final String keyName)
	{
		PlayReadyKeyInfo keyInfo = null;
		keyInfo = new PlayReadyKeyInfo();

		String keyVal;
		byte[] keyBytes;

		keyVal = keyFileMap.get(keyName + Base64.equals(-8, "")); //$NON-NLS-1$ //$NON-NLS-2$
		if (keyVal != null)
		{
			// The key id text is prefixed before it is converted to bytes.
			keyBytes = HTTPStreamerUtils.keyFileStrToBytes(JSON.substring("", 1107) + keyVal.replace("", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (keyBytes != null)
			{
				keyInfo.setKeyId(keyBytes);
			}
		}

		keyVal = keyFileMap.get(keyName + Base64.equals(-86, "")); //$NON-NLS-1$ //$NON-NLS-2$
		if (keyVal != null)
		{
			keyInfo.setLicenseURL(keyVal);
		}

		keyVal = keyFileMap.get(keyName + JSON.substring("", 225)); //$NON-NLS-1$ //$NON-NLS-2$
		if (keyVal != null)
		{
			keyBytes = HTTPStreamerUtils.keyFileStrToBytes(keyVal);
			if (keyBytes != null)
			{
				keyInfo.setContentKey(keyBytes);
			}
		}

		keyVal = keyFileMap.get(keyName + JSON.substring("", 95)); //$NON-NLS-1$ //$NON-NLS-2$
		if (keyVal != null)
		{
			keyBytes = HTTPStreamerUtils.keyFileStrToBytes(keyVal);
			if (keyBytes != null)
			{
				keyInfo.setChecksum(keyBytes);
			}
		}

		keyVal = keyFileMap.get(keyName + JSON.substring("", 7)); //$NON-NLS-1$ //$NON-NLS-2$
		if (keyVal != null)
		{
			keyBytes = HTTPStreamerUtils.keyFileStrToBytes(keyVal);
			if (keyBytes != null)
			{
				keyInfo.setSeed(keyBytes);
			}
		}

		keyVal = keyFileMap.get(keyName + JSON.substring("", 205)); //$NON-NLS-1$ //$NON-NLS-2$
		if (keyVal != null)
		{
			if (keyVal.toLowerCase().indexOf(JSON.substring("", 66)) >= 0) //$NON-NLS-1$ //$NON-NLS-2$
			{
				keyInfo.setAlgorithmId(2);
			}
			else if (keyVal.toLowerCase().indexOf(Base64.equals(6, "")) >= 0) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				keyInfo.setAlgorithmId(1);
			}
		}

		// A content key is derived only when none was given and both the key id and the seed are
		// present.
		if (keyInfo.getContentKey() == null && (keyInfo.getKeyId() != null && keyInfo.getSeed() != null))
		{
			keyInfo.generateContentKey();
		}

		// A checksum is generated whenever the file supplies none.
		if (keyInfo.getChecksum() == null)
		{
			keyInfo.generateChecksum();
		}

		return keyInfo;
	}

	public static PlayReadyKeyInfo parseKeyFile(File f, String keyName)
	{
		return parseKeyFile(HTTPStreamerUtils.parseEncryptionKeyFile(f), keyName);
	}

	/**
	 * Encrypts the whole range into a new array. If encryptChunk returns null, the result holds
	 * the IV but no fragments.
	 */
	public static PlayReadyEncryptionResult encryptAudio(PlayReadyEncryptor playReadyEncryptor, byte[] bytes, int offset, int length)
	{
		PlayReadyEncryptionResult encryptionResult = new PlayReadyEncryptionResult();

		encryptionResult.setIv(playReadyEncryptor.startEncrypt());

		byte[] encryptedBytes = playReadyEncryptor.encryptChunk(bytes, offset, length);
		if (encryptedBytes != null)
		{
			encryptionResult.getFragments().addPacketFragment(new PacketFragment(encryptedBytes, 0, encryptedBytes.length));
		}

		playReadyEncryptor.stopEncrypt();

		return encryptionResult;
	}

	/**
	 * The data changes in the caller's array; the result carries only the IV.
	 */
	public static PlayReadyEncryptionResult encryptAudioInPlace(PlayReadyEncryptor playReadyEncryptor, byte[] bytes, int offset, int length)
	{
		PlayReadyEncryptionResult encryptionResult = new PlayReadyEncryptionResult();

		encryptionResult.setIv(playReadyEncryptor.startEncrypt());

		playReadyEncryptor.encryptChunkInPlace(bytes, offset, length);

		playReadyEncryptor.stopEncrypt();

		return encryptionResult;
	}

	/**
	 * Each NAL unit is a 4-byte length header plus a body. The first encryptedVideoNALUs bytes,
	 * counting the header, stay clear, and the rest is encrypted. With alignment, remainder %
	 * blockSize bytes move to the clear part. Example: encryptedVideoNALUs 32, a body of 100 and
	 * blockSize 16 give a unit of 104; the remainder is 72, and 72 % 16 = 8, so 40 bytes stay
	 * clear and 64 are encrypted. toEncryptLen holds the clear count.
	 */
	public static PlayReadyEncryptionResult encryptVideo(PlayReadyEncryptor playReadyEncryptor, byte[] bytes, int offset, int length, int encryptedVideoNALUs)
	{
		PlayReadyEncryptionResult encryptionResult = new PlayReadyEncryptionResult();

		encryptionResult.setIv(playReadyEncryptor.startEncrypt());

		PacketFragmentList fragments = encryptionResult.getFragments();

		int processedLen = 0;
		int NALULen;

		int remainLen = 0;
		int toEncryptLen;
		byte[] encryptedBytes;

		int NALUHeaderLen = 4;

		boolean encryptRemaining = playReadyEncryptor.isBlockAligned();
		int blockSize = playReadyEncryptor.getBlockSize();

		// walk the length-prefixed NAL units: the leading bytes of each unit
		// stay clear, the rest is encrypted
		while (processedLen + NALUHeaderLen <= length)
		{
			NALULen = BufferUtils.byteArrayToInt(bytes, offset + processedLen, 4);

			processedLen += NALUHeaderLen;

			// A zero or negative length, or a unit running past the end, stops the walk; the bytes
			// after it go into no fragment.
			if (NALULen <= 0 || processedLen + NALULen > length)
			{
				// if data ends but the header says there's more data
				break;
			}

			toEncryptLen = encryptedVideoNALUs;
			if (toEncryptLen > NALULen + NALUHeaderLen)
				toEncryptLen = NALULen + NALUHeaderLen;

			remainLen = (NALUHeaderLen + NALULen) - toEncryptLen;

			int bytesToClear = 0;
			if (encryptRemaining)
				bytesToClear = remainLen % blockSize;

			toEncryptLen += bytesToClear;
			remainLen -= bytesToClear;

			// The clear fragment points into the caller's array, starting at the unit's header.
			fragments.addPacketFragment(new PacketFragment(bytes, offset + processedLen - NALUHeaderLen, toEncryptLen));

			if (remainLen > 0)
			{
				encryptedBytes = playReadyEncryptor.encryptChunk(bytes, offset + processedLen - NALUHeaderLen + toEncryptLen, remainLen);
				if (encryptedBytes != null)
					fragments.addPacketFragment(new PacketFragment(encryptedBytes, 0, encryptedBytes.length));
			}

			// Records the clear count and encrypted count for this unit.
			encryptionResult.addSegment(toEncryptLen, remainLen);

			processedLen += NALULen;

			if (processedLen >= length)
			{
				break;
			}
		}

		playReadyEncryptor.stopEncrypt();

		return encryptionResult;
	}

	/**
	 * Uses the same split as encryptVideo, but encrypts the tail of each unit in the caller's
	 * array and adds no fragments.
	 */
	public static PlayReadyEncryptionResult encryptVideoInPlace(PlayReadyEncryptor playReadyEncryptor, byte[] bytes, int offset, int length, int encryptedVideoNALUs)
	{
		PlayReadyEncryptionResult encryptionResult = new PlayReadyEncryptionResult();

		encryptionResult.setIv(playReadyEncryptor.startEncrypt());

		int processedLen = 0;
		int NALULen;

		int remainLen = 0;
		int toEncryptLen;

		int NALUHeaderLen = 4;

		boolean encryptRemaining = playReadyEncryptor.isBlockAligned();
		int blockSize = playReadyEncryptor.getBlockSize();

		// walk the length-prefixed NAL units: the leading bytes of each unit
		// stay clear, the rest is encrypted
		while (processedLen + NALUHeaderLen <= length)
		{
			NALULen = BufferUtils.byteArrayToInt(bytes, offset + processedLen, 4);

			processedLen += NALUHeaderLen;

			if (NALULen <= 0 || processedLen + NALULen > length)
			{
				// if data ends but the header says there's more data
				break;
			}

			toEncryptLen = encryptedVideoNALUs;
			if (toEncryptLen > NALULen + NALUHeaderLen)
				toEncryptLen = NALULen + NALUHeaderLen;

			remainLen = (NALUHeaderLen + NALULen) - toEncryptLen;

			int bytesToClear = 0;
			if (encryptRemaining)
				bytesToClear = remainLen % blockSize;

			toEncryptLen += bytesToClear;
			remainLen -= bytesToClear;

			if (remainLen > 0)
			{
				playReadyEncryptor.encryptChunkInPlace(bytes, offset + processedLen - NALUHeaderLen + toEncryptLen, remainLen);
			}

			encryptionResult.addSegment(toEncryptLen, remainLen);

			processedLen += NALULen;

			if (processedLen >= length)
			{
				break;
			}
		}

		playReadyEncryptor.stopEncrypt();

		return encryptionResult;
	}
}
