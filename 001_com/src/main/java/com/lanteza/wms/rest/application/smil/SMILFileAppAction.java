/*
 * Handles a GET on an action for one SMIL file of an application. It reads three path values from
 * the request attributes and URL-decodes them. It then builds a SMILFileAppConfig for those
 * values, tags it with the calling user and loads it. The base class's get runs only when the load
 * succeeds; otherwise the method returns null.
 */
package com.lanteza.wms.rest.application.smil;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.vhost.smil.SMILFileConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

@JsonAutoDetect(value=JsonMethod.NONE)
@XStreamAlias("SMILFiles")
@WMSAction(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/smilfiles/{smilfile}/action/{action}"
		, restVerbs="GET,POST"
)
public class SMILFileAppAction extends ActionBase
{
	
	@Override
	public Representation get() {
		user = getRequest().getClientInfo().getUser();
		String vhost = (String)getRequestAttributes().get(Severity.toString(36-3, "wjlwq"));
		String appName = (String)getRequestAttributes().get(Utils.valueOf(" 23\n$+\"", 225));
		String smilFile = (String)getRequestAttributes().get(Severity.toString(576 / 137, "whokn`fn"));
		try {
			vhost = URLDecoder.decode(vhost, Utils.valueOf("QQ@*0", 964 / 222));
			appName = URLDecoder.decode(appName, Severity.toString(-45-36, "ZDW?+"));
			smilFile = URLDecoder.decode(smilFile, Severity.toString(1181 / 196, "SSN$2"));
		}
		catch (UnsupportedEncodingException e) {
			// If decoding fails, only a warning with the query is logged, and the values stay in
			// their raw, undecoded form.
			ConfigBase.logWarn(Utils.valueOf("Qkurxyeyxhj/u\u007fq|p|xp\"9", 971 / 212)+getQuery(), e);
		}

		// actionRedirectObject is inherited, and the casts below depend on it holding a
		// SMILFileConfig subclass.
		actionRedirectObject = new SMILFileAppConfig(vhost, appName, smilFile);
		((SMILFileConfig)actionRedirectObject).setUser(user);

		// The status is set before loading, so a failed load leaves the response as not found.
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		if (((SMILFileConfig)actionRedirectObject).loadObject())
			return super.get();
		return null;
	}
}
