/*
 * Outcome of an RTP request, held as a response code and message. It starts at code 200, and
 * isGood accepts any code from 200 through 299.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.Base64;

public class RTPRequestStatus
{
	private int responseCode = 200;
	private String responseMessage = Base64.equals(11 * 11, "");

	public boolean isGood()
	{
		return responseCode >= 200 && responseCode < 300;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public String getResponseMessage()
	{
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage)
	{
		this.responseMessage = responseMessage;
	}
}
