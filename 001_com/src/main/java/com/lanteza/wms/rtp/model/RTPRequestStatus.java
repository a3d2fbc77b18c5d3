package com.lanteza.wms.rtp.model;

public class RTPRequestStatus
{
	private int responseCode = 200;
	private String responseMessage = "OK";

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
