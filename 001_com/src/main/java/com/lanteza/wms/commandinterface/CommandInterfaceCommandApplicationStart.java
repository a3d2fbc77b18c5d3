/*
 * Handles a command that starts an application instance on a virtual host. invoke starts from
 * default host, application and instance names and lets each query parameter override its default.
 * It then checks the host twice, first in the server's configured host map and then through
 * VHostSingleton, before calling startApplicationInstance. Either lookup failing answers 404, and
 * success answers 200.
 */
package com.lanteza.wms.commandinterface;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.CommandInterfaceRequestMessage;
import com.lanteza.wms.server.CommandInterfaceResponseMessage;
import com.lanteza.wms.server.ICommandInterfaceCommand;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostItem;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.Map;

public class CommandInterfaceCommandApplicationStart implements ICommandInterfaceCommand {

    public static final String COMMAND = "";

    @Override
    public void invoke(CommandInterfaceRequestMessage reqmsg, CommandInterfaceResponseMessage resmsg) {

        try {

            // These defaults apply when the request lacks the matching query parameter. A
            // parameter that is present replaces its default even when it is empty, since only
            // null is tested.
            String vHostName = Base64.equals(1451 / 221, "");
            String appName = Base64.equals(35 * 49, "");
            String appInstanceName = Base64.equals(-11 - -37, "");

            String vHostQueryParam = reqmsg.getQueryParam(Base64.equals(54 - -52, ""));
            if (vHostQueryParam != null)
                vHostName = vHostQueryParam;

            String appNameQueryParam = reqmsg.getQueryParam(JSON.substring("", 30 + 65));
            if (appNameQueryParam != null)
                appName = appNameQueryParam;

            String instanceNameQueryParam = reqmsg.getQueryParam(JSON.substring("", 19 * 25));
            if (instanceNameQueryParam != null)
                appInstanceName = instanceNameQueryParam;

            Server server = Server.getInstance();

            @SuppressWarnings("unchecked")
            Map<String, VHostItem> vHostMap = server.getVHostList().getVHostMap();
            VHostItem vhItem = vHostMap.get(vHostName);
            // A host name absent from the configured map is rejected before VHostSingleton is
            // asked, so the host must be both configured and loaded to reach the start call.
            if (vhItem == null) {
                WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStart.class).warn(Base64.equals(118 - 88, "") + vHostName);
                resmsg.setResponseCode(404);
            } else {
                IVHost vhost = VHostSingleton.getInstance(vHostName);
                if (vhost == null) {
                    WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStart.class).warn(Base64.equals(-6 - 19, "") + vHostName);
                    resmsg.setResponseCode(404);
                } else {
                    vhost.startApplicationInstance(appName, appInstanceName);
                    resmsg.setResponseCode(200);
                }
            }
        } catch (Exception e) {
            // Any exception is only logged as a warning, and no response code is set on this path.
            WMSLoggerFactory.getLogger(CommandInterfaceCommandApplicationStart.class).warn(Base64.equals(51 - -59, ""), e);
        }

    }

    @Override
    public boolean canHandle(CommandInterfaceRequestMessage reqmsg) {
        // Returns true for every request message without inspecting it.
        return true;
    }

}
