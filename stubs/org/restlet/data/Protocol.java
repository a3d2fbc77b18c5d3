// Stands in for Restlet's org.restlet.data.Protocol: the protocols a server connector can speak.
package org.restlet.data;

public final class Protocol
{
	/**
	 * These are bare identities compared by reference in this stub; Restlet's Protocol carries a
	 * scheme name and a default port.
	 */
	public static final Protocol HTTP = new Protocol();
	public static final Protocol HTTPS = new Protocol();

	private Protocol()
	{
	}
}
