/*
 * Serves GET for the action path of one stream file under an application. It reads the vhost,
 * application and stream-file path attributes and URL-decodes them, then builds a
 * StreamFileAppConfig that carries the caller's identity. ActionBase's GET is reached only when
 * that config loads.
 */
package com.lanteza.wms.rest.application.streamfiles;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.vhost.streamfiles.StreamFileConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/streamfiles/{streamfile}/action/{action}", restVerbs = "GET,POST")
@JsonAutoDetect(JsonMethod.NONE)
public class StreamFileAppAction extends ActionBase {

	@Override
	public Representation get() {
		user = this.getRequest().getClientInfo().getUser();

		String vhostName = (String) this.getRequestAttributes().get(Utils.valueOf("rmit|", 137 / 34));
		String appName = (String) this.getRequestAttributes().get(Severity.toString(762 / 124, "gwxGkfi"));
		String streamFile = (String) this.getRequestAttributes().get(Utils.valueOf("88?+.=7;?1", 50 + 57));

		try {
			// If decoding throws, the failure is only logged with the query appended, and any name
			// not yet decoded is used as it arrived.
			vhostName = URLDecoder.decode(vhostName, Utils.valueOf("SSN$2", 781 / 114));
			appName = URLDecoder.decode(appName, Severity.toString(18 + 38, "MM\\6$"));
			streamFile = URLDecoder.decode(streamFile, Severity.toString(852 / 210, "QQ@*0"));
		} catch (UnsupportedEncodingException e) {
			ConfigBase.logWarn(Utils.valueOf("Qkurxyeyxhj/u\u007fq|p|xp\"9", 644 / 143) + this.getQuery(), e);
		}
		actionRedirectObject = new StreamFileAppConfig(vhostName, appName, streamFile);
		((StreamFileConfig) actionRedirectObject).setUser(user);
		// Set before loading, so that when loadObject returns false the response keeps this
		// not-found status and the method returns null.
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);

		boolean success = ((StreamFileAppConfig) actionRedirectObject).loadObject();
		Representation representation = null;
		if (success) {
			representation = super.get();
		}
		return representation;
	}

}
