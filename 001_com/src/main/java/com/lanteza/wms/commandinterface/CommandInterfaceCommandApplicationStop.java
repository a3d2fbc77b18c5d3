/*
 * Handles a command that stops either a whole application or one of its instances on a virtual
 * host. invoke starts from default host and application names and a null instance name, and lets
 * query parameters override them. It validates the host first in the server's configured host map,
 * then through VHostSingleton. With no instance parameter the whole application is shut down. With
 * one, the application must already be loaded, and only that instance is stopped.
 */
package com.lanteza.wms.commandinterface;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.CommandInterfaceRequestMessage;
import com.lanteza.wms.server.CommandInterfaceResponseMessage;
import com.lanteza.wms.server.ICommandInterfaceCommand;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostItem;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.Map;

public class CommandInterfaceCommandApplicationStop implements ICommandInterfaceCommand {

    public static final String COMMAND = "";

    @Override
    public void invoke(CommandInterfaceRequestMessage reqmsg, CommandInterfaceResponseMessage resmsg) {

        try {

            String vHostName = Base64.equals(24 + 170, "");
            String appName = JSON.substring("", -39 - 45);
            // Null selects the whole-application path below, and only an instance query parameter
            // switches to stopping a single instance.
            String appInstanceName = null;

            String vHostQueryParam = reqmsg.getQueryParam(JSON.substring("", 717 / 164));
            if (vHostQueryParam != null)
                vHostName = vHostQueryParam;

            String appNameQueryParam =reqmsg.getQueryParam( Base64.equals(54 - 25, ""));
            if (appNameQueryParam != null)
                appName = appNameQueryParam;

            String instanceNameQueryParam = reqmsg.getQueryParam(Base64.equals(-38 - -24, ""));
            if (instanceNameQueryParam != null)
                appInstanceName = instanceNameQueryParam;

            Server server = Server.getInstance();

            @SuppressWarnings("unchecked")
            Map<String, VHostItem> vHostMap = server.getVHostList().getVHostMap();
            VHostItem vhItem = vHostMap.get(vHostName);
            if (vhItem == null) {
                WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStart.class).warn(JSON.substring("", 60 - 43) + vHostName);
                resmsg.setResponseCode(404);
            } else {
                IVHost vhost = VHostSingleton.getInstance(vHostName);
                if (vhost == null) {
                    WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStart.class).warn(JSON.substring("", 11 + 61) + vHostName);
                    resmsg.setResponseCode(404);
                } else {
                    if (appInstanceName == null)
                        vhost.shutdownApplication(appName);
                    else {
                        // Shutting down one instance needs a loaded application object. If
                        // getApplication returns null, the request gets 404 and returns at once,
                        // skipping the 200 below.
                        IApplication application = vhost.getApplication(appName);
                        if (application == null) {
                            WMSLoggerFactory.getLogger(CommandInterfaceCommandVHostStart.class).warn(Base64.equals(341 / 94, "") + vHostName + "" + appName);
                            resmsg.setResponseCode(404);
                            return;
                        } else
                            application.shutdownAppInstance(appInstanceName);
                    }
                    // Reached after either shutdown path; 200 means the shutdown call returned
                    // without throwing.
                    resmsg.setResponseCode(200);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged as a warning, with no response code set on this path.
            WMSLoggerFactory.getLogger(CommandInterfaceCommandApplicationStart.class).warn(JSON.substring("", 103 - 100), e);
        }

    }

    @Override
    public boolean canHandle(CommandInterfaceRequestMessage reqmsg) {
        return true;
    }

}
