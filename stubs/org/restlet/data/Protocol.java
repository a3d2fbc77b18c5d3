// Stands in for Restlet's org.restlet.data.Protocol: the protocols a server connector can speak.
package org.restlet.data;

public final class Protocol
{
	public static final Protocol HTTP = new Protocol("http");
	public static final Protocol HTTPS = new Protocol("https");

	private final String schemeName;

	private Protocol(String schemeName)
	{
		this.schemeName = schemeName;
	}

	public String getSchemeName()
	{
		return schemeName;
	}

	@Override
	public String toString()
	{
		return schemeName.toUpperCase();
	}
}
