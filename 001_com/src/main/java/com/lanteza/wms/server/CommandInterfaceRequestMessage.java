/*
 * Parses one request line into a command name and decoded query parameters, and keeps the MINA
 * session for commands that need it.
 */
package com.lanteza.wms.server;

import com.lanteza.util.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.common.IoSession;

public class CommandInterfaceRequestMessage
{
	private IoSession ioSession = null;
	private String command = "";
	private Map<String, String> queryParams = new HashMap<String, String>();

	// parses a request line: the method, the command path with its query, the protocol
	public CommandInterfaceRequestMessage(IoSession ioSession, String requestLine)
	{
		this.ioSession = ioSession;
		String[] parts = requestLine.trim().split("\\s+");
		// For 'GET /stats?x=1 HTTP/1.0' the URI is '/stats?x=1'; a single token is itself taken as
		// the URI, and an empty line gives an empty command.
		String uri = parts.length > 1 ? parts[1] : (parts.length > 0 ? parts[0] : "");
		int qpos = uri.indexOf('?');
		String path = qpos >= 0 ? uri.substring(0, qpos) : uri;
		while (path.startsWith("/"))
			path = path.substring(1);
		command = decode(path);
		if (qpos >= 0)
		{
			for (String pair : uri.substring(qpos + 1).split("&"))
			{
				if (pair.length() == 0)
					continue;
				int epos = pair.indexOf('=');
				String name = decode(epos >= 0 ? pair.substring(0, epos) : pair);
				String value = epos >= 0 ? decode(pair.substring(epos + 1)) : "";
				// A name without '=' maps to an empty string, and a repeated name keeps its last
				// value.
				queryParams.put(name, value);
			}
		}
	}

	private static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, JSON.substring("", 3 - -95));
		}
		catch (UnsupportedEncodingException e)
		{
			// If the decoder rejects the charset name, the raw text is used.
			return value;
		}
	}

	public IoSession getIoSession()
	{
		return ioSession;
	}

	public String getCommand()
	{
		return command;
	}

	public String getQueryParam(String name)
	{
		return queryParams.get(name);
	}
}
