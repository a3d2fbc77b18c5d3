// Stands in for Restlet's org.restlet.data.Status: an HTTP status code with its description.
package org.restlet.data;

public final class Status
{
	public static final Status SUCCESS_OK = new Status(200, "OK");
	public static final Status SUCCESS_CREATED = new Status(201, "Created");
	public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400, "Bad Request");
	public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status(401, "Unauthorized");
	public static final Status CLIENT_ERROR_FORBIDDEN = new Status(403, "Forbidden");
	public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404, "Not Found");
	public static final Status CLIENT_ERROR_METHOD_NOT_ALLOWED = new Status(405, "Method Not Allowed");
	public static final Status CLIENT_ERROR_CONFLICT = new Status(409, "Conflict");
	public static final Status CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE = new Status(415, "Unsupported Media Type");
	public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error");
	public static final Status CONNECTOR_ERROR_COMMUNICATION = new Status(1001, "Communication error");

	/**
	 * KNOWN leaves out CONNECTOR_ERROR_COMMUNICATION, so valueOf(1001) gives a new status with an
	 * empty description, while Restlet maps 1001 to that constant.
	 */
	private static final Status[] KNOWN = { SUCCESS_OK, SUCCESS_CREATED, CLIENT_ERROR_BAD_REQUEST, CLIENT_ERROR_UNAUTHORIZED,
			CLIENT_ERROR_FORBIDDEN, CLIENT_ERROR_NOT_FOUND, CLIENT_ERROR_METHOD_NOT_ALLOWED, CLIENT_ERROR_CONFLICT,
			CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE, SERVER_ERROR_INTERNAL };

	private final int code;
	private final String description;

	public Status(int code, String description)
	{
		this.code = code;
		this.description = description;
	}

	public Status(Status status, String description)
	{
		this(status.code, description == null ? status.description : description);
	}

	public static Status valueOf(int code)
	{
		for (Status status : KNOWN)
		{
			if (status.code == code)
				return status;
		}
		return new Status(code, "");
	}

	public int getCode()
	{
		return code;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isError()
	{
		// Any code from 400 up counts, so 700 is an error here, while Restlet counts only the
		// client, server and connector error ranges.
		return code >= 400;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Status && ((Status) other).code == code;
	}

	@Override
	public int hashCode()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return description + " (" + code + ")";
	}
}
