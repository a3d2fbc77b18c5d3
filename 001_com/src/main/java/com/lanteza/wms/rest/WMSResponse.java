package com.lanteza.wms.rest;

// The outcome of a save, delete or action, sent back to the REST client.
public class WMSResponse
{
	/**
	 * A response starts as a failure with an empty message, so success has to be set explicitly
	 * once the work is done.
	 */
	public boolean success = false;
	public String message = "";

	public WMSResponse()
	{
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
