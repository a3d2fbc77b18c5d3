package com.lanteza.wms.httpstreamer.cupertinostreaming.util;

import com.lanteza.wms.httpstreamer.util.IEncryptionInfoPlayReady;

/**
 * Encrypts an HLS segment, either as a whole (isChunkEncryptor) or frame by frame (isSampleEncryptor).
 * The encrypt methods return null where they leave the data as it is.
 */
public interface ICupertinoEncryptor
{
	public void init(IEncryptionInfoPlayReady encInfo, long sequenceNumber);

	/**
	 * A segment may be passed in several pieces; isLast marks the final one.
	 */
	public byte[] encryptChunk(byte[] buffer, int offset, int len, boolean isLast);

	public byte[] encryptAudioFrame(int audioCodecId, byte[] buffer, int offset, int len, int headerLen);

	public byte[] encryptVideoNALUnit(byte[] buffer, int offset, int len);

	public boolean isChunkEncryptor();

	public boolean isSampleEncryptor();

	public void close();
}
