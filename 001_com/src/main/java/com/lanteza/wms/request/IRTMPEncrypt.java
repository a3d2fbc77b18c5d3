/*
 * In-place transform of len bytes of buffer, starting at offset.
 */
package com.lanteza.wms.request;

public interface IRTMPEncrypt
{
	public void encrypt(byte[] buffer, int offset, int len);
}
