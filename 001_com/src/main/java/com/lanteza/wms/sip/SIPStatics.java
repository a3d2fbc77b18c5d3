package com.lanteza.wms.sip;

import com.lanteza.wms.rtp.model.RTPRequestStatus;

public class SIPStatics
{
	// SIP status codes and their reason phrases (RFC 3261)
	public static final String statusCodes[][] =
	{
		{"100", "Trying"},
		{"180", "Ringing"},
		{"200", "OK"},
		{"400", "Bad Request"},
		{"401", "Unauthorized"},
		{"403", "Forbidden"},
		{"404", "Not Found"},
		{"405", "Method Not Allowed"},
		{"408", "Request Timeout"},
		{"415", "Unsupported Media Type"},
		{"481", "Call/Transaction Does Not Exist"},
		{"486", "Busy Here"},
		{"488", "Not Acceptable Here"},
		{"500", "Server Internal Error"},
		{"501", "Not Implemented"},
		{"503", "Service Unavailable"}
	};

	public static void setStatus(RTPRequestStatus status, int code)
	{
		String description = "Unknown";
		for (String[] statusCode : statusCodes)
		{
			if (statusCode[0].equals(Integer.toString(code)))
			{
				description = statusCode[1];
				break;
			}
		}
		status.setResponseCode(code);
		status.setResponseMessage(description);
	}
}
