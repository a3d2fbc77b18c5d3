/*
 * Encryptor set up from encryption info; startEncryption begins a sample and returns its IV, and
 * encryptData encrypts byte ranges.
 */
package com.lanteza.wms.drm.cenc;

import com.lanteza.wms.httpstreamer.util.IEncryptionInfo;

public interface ICencEncryptor
{
	public void init(IEncryptionInfo encryptionInfo);
	// starts a sample: returns its IV
	public byte[] startEncryption();
	public byte[] encryptData(byte[] dataBytes, int offset, int length);
	public int getBlockSize();
}
