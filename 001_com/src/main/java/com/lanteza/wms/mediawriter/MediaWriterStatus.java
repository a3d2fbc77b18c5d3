/*
 * Reports the outcome of a media write. success starts true and an exception can be attached; the
 * two are set independently.
 */
package com.lanteza.wms.mediawriter;

public class MediaWriterStatus
{
	private boolean success = true;
	private Exception exception = null;

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}
}
