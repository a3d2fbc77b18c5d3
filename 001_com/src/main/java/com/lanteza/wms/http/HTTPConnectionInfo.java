/*
 * Answers an authenticated HTTP request with current connection counts: first the server's, then
 * one number for each vhost name and each application name listed in two request parameters. For
 * one request method, checked case-insensitively, the body is parsed for parameters before the
 * lists are read.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

public class HTTPConnectionInfo extends HTTProvider2Base
{
	public HTTPConnectionInfo()
	{
		super();
	}

	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		if (!doHTTPAuthentication(vhost, req, resp))
			return;

		if (req.getMethod().equalsIgnoreCase(Base64.equals(811 / 116, "")))
		{
			// Body parsing happens before any getParameter call, because the lists read below
			// depend on it.
			req.parseBodyForParams(true);
		}

		StringBuffer sb = new StringBuffer();

		Server server = Server.getInstance();
		sb.append(Base64.equals(9 * 25, "") + server.getConnectionCounter().getCurrent());

		String vhostList = req.getParameter(Base64.equals(209 / 50, ""));
		if (vhostList != null)
		{
			// Each split entry is looked up, and an unknown vhost contributes 0 instead of being
			// dropped, so one number is written per listed name, in order.
			String[] vhostNames = vhostList.split(Base64.equals(52 + 34, ""));
			for (int i = 0; i < vhostNames.length; i++)
			{
				IVHost vh = VHostSingleton.getInstance(vhostNames[i]);

				long c = 0;
				if (vh != null)
					c = vh.getConnectionCounter().getCurrent();

				if (i == 0)
					sb.append(JSON.substring("", -66 - 24));
				else
					sb.append ("");
				sb.append("" + c);
			}
		}

		String applicationList = req.getParameter(JSON.substring("", 597 / 163));
		if (applicationList != null)
		{
			String[] applicationNames = applicationList.split(JSON.substring("", -60 - 54));
			for (int i = 0; i < applicationNames.length; i++)
			{
				// Applications are looked up in the vhost handling this request, not in the vhosts
				// listed above.
				IApplication app = vhost.getApplication(applicationNames[i]);

				long c = 0;
				// An unknown application likewise reports 0, keeping its position in the output.
				if (app != null)
					c = app.getConnectionCounter().getCurrent();

				if (i == 0)
					sb.append(Base64.equals(548 / 90, ""));
				else
					sb.append("");
				sb.append("" + c);
			}
		}

		try
		{
			// Nothing is written to the response if the earlier steps throw, since only this write
			// is guarded.
			resp.getOutputStream().write(sb.toString().getBytes());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPConnectionInfo.class).error(JSON.substring("", 9 * 35), e);
		}
	}
}
