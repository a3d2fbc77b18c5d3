/*
 * Carries a command's response code and body; the code starts at 404, which is what goes out when
 * no command handles the request.
 */
package com.lanteza.wms.server;

public class CommandInterfaceResponseMessage
{
	private int responseCode = 404;
	private byte[] body = null;

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public byte[] getBody()
	{
		return body;
	}

	public void setBody(byte[] body)
	{
		this.body = body;
	}
}
