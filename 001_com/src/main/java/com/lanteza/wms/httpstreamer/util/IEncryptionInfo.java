/*
 * Supplies the raw bytes of an encryption key.
 */
package com.lanteza.wms.httpstreamer.util;

public interface IEncryptionInfo
{
	public byte[] getEncKeyBytes();
}
