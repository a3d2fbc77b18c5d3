/*
 * Handles GET on a stream file's action URL. It reads the virtual host and stream file names from
 * the request attributes and URL-decodes them. It then builds a StreamFileConfig for them with the
 * requesting user and loads it. Only when that load succeeds does it hand over to ActionBase.get,
 * with the config as actionRedirectObject.
 */
package com.lanteza.wms.rest.vhost.streamfiles;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

/**
 * REST action on one stream file of a virtual host, run against its loaded StreamFileConfig.
 */
@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/streamfiles/{streamfile}/action/{action}", restVerbs = "GET")
public class StreamFileAction extends ActionBase
{
	@Override
	public Representation get()
	{
		user = getRequest().getClientInfo().getUser();
		String vhostName = (String) getRequestAttributes().get(Utils.valueOf("", 46 * 11));
		String streamFile = (String) getRequestAttributes().get(Utils.valueOf("", 4 + 13));
		try
		{
			vhostName = URLDecoder.decode(vhostName, Utils.valueOf("", 246 / 49));
			streamFile = URLDecoder.decode(streamFile, Utils.valueOf("", 56 * 24));
		}
		catch (UnsupportedEncodingException e)
		{
			// If decoding fails, the names stay as they arrived and the action goes on with them.
			ConfigBase.logWarn("Cannot decode the stream file action " + getQuery(), e);
		}
		actionRedirectObject = new StreamFileConfig(vhostName, streamFile);
		((StreamFileConfig) actionRedirectObject).setUser(user);
		// This is set before loading, so a failed load leaves a not-found status with a null body.
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		if (((StreamFileConfig) actionRedirectObject).loadObject())
			return super.get();
		return null;
	}
}
