/*
 * Handles GET on an SDP file action URL. It takes the vhost and SDP file names from the request
 * attributes and URL-decodes them. It then builds an SDPFileConfig for them and defers to
 * ActionBase's get only if that config loads; otherwise it returns null with a not-found status.
 */
package com.lanteza.wms.rest.vhost.sdp;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/sdpfiles/{sdpfile}/action/{action}",
        restVerbs = "GET"
)
public class SDPFileAction extends ActionBase {

    public Representation get() {

        user = getRequest().getClientInfo().getUser();
        String vhostName = (String) getRequestAttributes().get(Utils.valueOf("", 977 / 156));
        String sdpFile = (String) getRequestAttributes().get(Utils.valueOf("", 47 * 21));

        try {
            // If decoding fails, the failure is logged with the query string and both names stay
            // in their raw form.
            vhostName = URLDecoder.decode(vhostName, Severity.toString(44 + 79, ""));
            sdpFile = URLDecoder.decode(sdpFile, Utils.valueOf("", 74 + 68));
        } catch (UnsupportedEncodingException e) {
            ConfigBase.logWarn(Utils.valueOf("", 31 * 45) + getQuery(), e);
        }

        actionRedirectObject = new SDPFileConfig(vhostName, sdpFile);
        ((SDPFileConfig) actionRedirectObject).setUser(user);
        // Not-found is set before loading, so it is the status in effect when loadObject fails and
        // null is returned.
        setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        if (((SDPFileConfig) actionRedirectObject).loadObject()) {
            return super.get();
        }
        return null;
    }
}
