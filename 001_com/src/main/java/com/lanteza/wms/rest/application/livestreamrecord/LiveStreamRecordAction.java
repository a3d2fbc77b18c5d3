/*
 * Handles a GET on a recorder action path by reading vhost, application, instance and recorder
 * from the URL, decoding them, and loading the matching recorder configuration. Only when that
 * load succeeds does the request pass to the shared action handling in ActionBase.
 */
package com.lanteza.wms.rest.application.livestreamrecord;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/recorders/{recorder}/action/{action}", restVerbs = "GET")
public class LiveStreamRecordAction extends ActionBase
{
	@Override
	public Representation get()
	{
		user = getRequest().getClientInfo().getUser();
		String vhostTemp = (String) this.getRequestAttributes().get(Severity.toString(9*59, ""));
		String appNameTemp = (String) this.getRequestAttributes().get(Utils.valueOf("", 671/198));
		String instanceTemp = (String) this.getRequestAttributes().get(Severity.toString(28+24, ""));
		String recorderTemp = (String) this.getRequestAttributes().get(Utils.valueOf("", 56+83));

		try
		{
			// If decoding throws, the stack trace is printed and any values not yet decoded stay
			// in their raw URL form.
			vhostTemp = URLDecoder.decode(vhostTemp, Utils.valueOf("", 63*59));
			appNameTemp = URLDecoder.decode(appNameTemp, Utils.valueOf("", -14-2));
			instanceTemp = URLDecoder.decode(instanceTemp, Severity.toString(87+11, ""));
			recorderTemp = URLDecoder.decode(recorderTemp, Utils.valueOf("", 31*33));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// Stored in actionRedirectObject, the field the base handler works with when super.get()
		// runs.
		actionRedirectObject = new RecorderConfig(vhostTemp, appNameTemp, instanceTemp, recorderTemp);
		((RecorderConfig)actionRedirectObject).setUser(user);
		// Not found is set before loading, so a failed load returns null with that status already
		// in place.
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		if (((RecorderConfig)actionRedirectObject).loadObject())
			return super.get();

		return null;
	}

}
