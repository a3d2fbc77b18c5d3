/*
 * Declares encryption details for a store that can be cloned and serialized to bytes.
 */
package com.lanteza.wms.dvr;

public interface IDvrEncryptionInfo extends Cloneable
{
	public int getEncryptionType();
	public int getSerializeSize();
	public byte[] serialize();
	/**
	 * Writes into the given buffer at the offset. The return value is an int whose meaning the
	 * declaration does not fix.
	 */
	public int serialize(byte[] buffer, int offset);
	public Object clone() throws CloneNotSupportedException;
}
