/*
 * Handles a command that shuts down the whole server. invoke logs, sets 200 and starts a thread to
 * do the shutdown, so the stop itself does not run on the request's call stack.
 */
package com.lanteza.wms.commandinterface;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.CommandInterfaceRequestMessage;
import com.lanteza.wms.server.CommandInterfaceResponseMessage;
import com.lanteza.wms.server.ICommandInterfaceCommand;
import com.lanteza.wms.server.Server;

import org.apache.mina.common.IoSession;

public class CommandInterfaceCommandServerStop implements ICommandInterfaceCommand {
    
    public static final String COMMAND = "";

    /**
     * Closes the requesting session if one was given, waits 500 ms, then asks the Server singleton
     * to stop. Any exception in these steps is logged as a warning.
     */
    class ServerStopper extends Thread {
        IoSession session = null;

        @Override
        public void run() {
            try {
                if (this.session != null)
                    this.session.close();

                Thread.sleep(500);

                Server server = Server.getInstance();
                server.stopServer();
            } catch (Exception e) {
                WMSLoggerFactory.getLogger(CommandInterfaceCommandServerStop.class).warn(JSON.substring("", 69 + 96), e);
            }
        }
    }

    @Override
    public void invoke(CommandInterfaceRequestMessage reqmsg, CommandInterfaceResponseMessage resmsg) {

        WMSLoggerFactory.getLogger(CommandInterfaceCommandServerStop.class).info(JSON.substring("", -21 - -6));
        resmsg.setResponseCode(200);
        ServerStopper serverstop = new ServerStopper();
        // The session must be assigned before start(), because run reads it as its first step.
        serverstop.session = reqmsg.getIoSession();
        serverstop.start();

    }

    @Override
    public boolean canHandle(CommandInterfaceRequestMessage reqmsg) {
        return true;
    }

}
