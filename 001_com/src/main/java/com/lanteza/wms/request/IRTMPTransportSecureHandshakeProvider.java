package com.lanteza.wms.request;

import com.lanteza.wms.client.Client;

/**
 * Loaded by class name (RequestConnectHandshake.transportSecureHandshakeProvider) to take part in
 * encrypted handshakes.
 */
public interface IRTMPTransportSecureHandshakeProvider
{
	/**
	 * Takes the handshake type byte and returns the one the server's reply uses.
	 */
	public byte getServerHandshakeType(byte type);

	public byte[] generateServerHandshake(byte[] serverHandshake, Client client, byte[] c0c1, int offset, int len);
}
