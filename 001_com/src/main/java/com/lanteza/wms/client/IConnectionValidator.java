/*
 * Decides whether a connection, given its key bytes, may be accepted.
 */
package com.lanteza.wms.client;

public interface IConnectionValidator
{
	public boolean validateConnection(ConnectionCounter counter, ConnectionHolder holder, byte[] key);
}
