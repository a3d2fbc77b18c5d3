/*
 * Registers the seven command-interface commands with a CommandInterfaceCommandHandler, each under
 * its own key, grouped as server, virtual-host and application commands.
 */
package com.lanteza.wms.commandinterface;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.CommandInterfaceCommandHandler;

public class CommandInterfaceCommandFactory {

    /**
     * Each call creates a fresh command object for every registration.
     */
    public static void loadCommands(CommandInterfaceCommandHandler handler) {
        // All registrations share one try block. If any addCommand call throws, the commands after
        // it are not registered, and the failure is logged as an error.
        try {
            // server
            handler.addCommand(Base64.equals(-29 - -49, ""), new CommandInterfaceCommandServerStop());

            // vhost
            handler.addCommand(JSON.substring("", 41 * 57), new CommandInterfaceCommandVHostStart());
            handler.addCommand(JSON.substring("", 21 + 2), new CommandInterfaceCommandVHostStatus());
            handler.addCommand(JSON.substring("", 121 + 8), new CommandInterfaceCommandVHostStop());

            // application
            handler.addCommand(Base64.equals(57 * 63, ""), new CommandInterfaceCommandApplicationStart());
            handler.addCommand(Base64.equals(25 + 280, ""), new CommandInterfaceCommandApplicationStatus());
            handler.addCommand(JSON.substring("", -23 - -34), new CommandInterfaceCommandApplicationStop());
        } catch (Exception e) {
            WMSLoggerFactory.getLogger(CommandInterfaceCommandFactory.class).error(JSON.substring("", 43 * 5), e);
        }
    }

}
