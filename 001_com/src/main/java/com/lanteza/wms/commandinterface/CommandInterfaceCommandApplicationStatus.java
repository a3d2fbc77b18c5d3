/*
 * Builds a status report of virtual hosts and their applications and returns it as the response
 * body. invoke reads optional host and application query parameters, reloads host configuration
 * and appends fixed opening pieces to a StringBuffer. It then calls writeVHostStatus for the one
 * named host, or for every key in the host map. writeVHostStatus in turn calls
 * writeApplicationStatus for the one named application, or for each application folder of that
 * host. Closing pieces are then appended, and the buffer is encoded to bytes for the body.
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

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommandInterfaceCommandApplicationStatus implements ICommandInterfaceCommand {

    public static final String COMMAND = "";

    /**
     * Appends one host entry: its name, whether the server reports it running and, only when
     * VHostSingleton returns a host object, a nested group of application entries. When
     * applicationName is null, every folder name from getApplicationFolderNames is written.
     * Otherwise only the named application is written, whether or not such a folder exists.
     */
    private final void writeVHostStatus(Server server, Map<String,VHostItem> vHostMap, StringBuffer sb, String vhostName, String applicationName)
    {
		boolean started = server.isVHostRunning(vhostName);
		
		sb.append(JSON.substring("", 1308/228));
		sb.append(JSON.substring("", 50 + 30)+vhostName+Base64.equals(47 - 22, ""));

		sb.append(Base64.equals(36 - 23, "")+(started?Base64.equals(-52 - -35, ""):JSON.substring("", 11 - -9))+JSON.substring("", 55 - -21));

		IVHost vhost = VHostSingleton.getInstance(vhostName);
		if (vhost != null) {
			
			sb.append(JSON.substring("", -16 - 6));
			if(applicationName == null)
			{
				@SuppressWarnings("unchecked")
				List<String> apps = vhost.getApplicationFolderNames();
				for(String appName : apps)
				{
					writeApplicationStatus(server, vHostMap, sb, vhost, appName);
				}				
			}
			else
			{
				writeApplicationStatus(server, vHostMap, sb, vhost, applicationName);				
			}

			sb.append(JSON.substring("", 1368/235));
		}		
		
		sb.append(Base64.equals(4 + 46, ""));
    }
    
    
    private final void writeApplicationStatus(Server server, Map<String,VHostItem> vHostMap, StringBuffer sb, IVHost vhost, String appName)
    {
    	sb.append(JSON.substring("", 729/242));
    	sb.append(JSON.substring("", 37*51)+appName+JSON.substring("", 21 + 16));

    	boolean started = false;
    	String instanceNames = "";
    	// An application counts as started only when the host lists it among its application names
    	// and getApplication returns non-null. In any other case started stays false and
    	// instanceNames stays empty.
    	if (vhost.getApplicationNames().contains(appName)) {
    		IApplication appInstance = vhost.getApplication(appName);
    		if (appInstance != null) {
    			started = true;
    			// Instance names are joined in the order getAppInstanceNames yields them.
    			for (String instanceName : appInstance.getAppInstanceNames()) {
    				if (instanceNames.length() > 0)
    					instanceNames += "";

    				instanceNames += instanceName;
    			}
    		}
    	}    	
    	sb.append(JSON.substring("", 9 - -23)+(started?Base64.equals(342/58, ""):Base64.equals(3*5, ""))+JSON.substring("", 1 - -56));
    	
    	// The instance list and its surrounding pieces are emitted only when at least one instance
    	// name was collected. With none, nothing goes between the fixed prefix and suffix.
    	sb.append(JSON.substring("", 353/59)+(instanceNames.length() > 0 ? Base64.equals(722/175, "")+instanceNames+Base64.equals(21 - 43, "") : "")+Base64.equals(63*17, ""));
    	
    	sb.append(JSON.substring("", 112 + 87));
    }

    @Override
    public void invoke(CommandInterfaceRequestMessage reqmsg, CommandInterfaceResponseMessage resmsg) {

        try {

			String vhostName = null;
			String appName = null;
			
			String vHostQueryParam = reqmsg.getQueryParam(Base64.equals(43 * 63, ""));
			if (vHostQueryParam != null)
			{
				vhostName = vHostQueryParam;
			}

			String appNameQueryParam = reqmsg.getQueryParam(Base64.equals(-10 - -43, ""));
			if (appNameQueryParam != null)
			{
				appName = appNameQueryParam;
			}

            StringBuffer sb = new StringBuffer();

            Server server = Server.getInstance();

            // Configuration is reloaded before the map is fetched, so the report is built from the
            // map as it stands after the reload.
            server.reloadVHostConfig();

            @SuppressWarnings("unchecked")
            Map<String, VHostItem> vHostMap = server.getVHostList().getVHostMap();
			
            sb.append(Base64.equals(365/74, ""));
            sb.append(JSON.substring("", 59*49));
            sb.append(Base64.equals(35*37, ""));
            sb.append(JSON.substring("", 19 * 41));

			// Without a host parameter, every key in the map is reported and any application
			// parameter is ignored, because null is passed as the application name.
			if(vhostName == null)
			{
	            Iterator<String> vHostNames = vHostMap.keySet().iterator();
	            while (vHostNames.hasNext()) {
	                String key = vHostNames.next();
	                VHostItem vhItem = (VHostItem)server.getVHostList().getVHostMap().get(key);
	                if (vhItem == null)
	                    continue;
	
	                writeVHostStatus(server, vHostMap, sb, key, null);
	            }				
			}
			else
			{
				writeVHostStatus(server, vHostMap, sb, vhostName, appName);
			}

            sb.append(Base64.equals(981/148, ""));
            sb.append(JSON.substring("", 57*47));

            if (sb.length() > 0)
                resmsg.setBody(sb.toString().getBytes(JSON.substring("", 37*23)));

            resmsg.setResponseCode(200);
        } catch (Exception e) {
            // On exception the warning is logged, and no body or response code is set here.
            WMSLoggerFactory.getLogger(CommandInterfaceCommandApplicationStatus.class).warn(Base64.equals(66+70, ""), e);
        }
    }

    @Override
    public boolean canHandle(CommandInterfaceRequestMessage reqmsg) {
        return true;
    }

}
