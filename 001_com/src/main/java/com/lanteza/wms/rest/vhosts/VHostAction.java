/*
 * Serves GET actions that stop, start or restart the virtual host named in the request URI. Each
 * method parses the URI against this class's own @WMSAction template to get a key map and reads
 * the vhost name from it. It then probes for a class with Class.forName and, if a Server instance
 * exists, calls stopVHost or startVHost. The outcome is stored in a WMSResponse and logged as info
 * or error. Restart chains stop and then start.
 */
package com.lanteza.wms.rest.vhosts;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.Server;

import java.util.HashMap;

@WMSAction(restLocation = "/v1/{server}/vhosts/{vhost}/action/{action}", restVerbs="GET")
public class VHostAction extends ActionBase {
	@SuppressWarnings("unchecked")
	public WMSResponse restartAction(String action) {
		WMSResponse obj = new WMSResponse();
		
		WMSAction meta = VHostAction.class.getAnnotation(WMSAction.class);
		HashMap<String, String> map = null;
		if (meta != null) {
			map = ConfigBase.fillStringKeyMapFromUri(
					meta.restLocation(), uri);
		}
		String stopVhost = map.get(Severity.toString(51 - -5, ""));
		
		obj = stopAction(action);
		if (obj.isSuccess()) {
			obj = startAction(action);
			if (obj.isSuccess()) {
				obj.message = Severity.toString(57 * 53, "") + stopVhost + Utils.valueOf("", 627 / 103);
			}
		}

		return obj;		
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public WMSResponse stopAction(String action) {
		WMSResponse obj = new WMSResponse();
		WMSAction meta = VHostAction.class.getAnnotation(WMSAction.class);
		HashMap<String, String> map = null;
		if (meta != null) {
			map = ConfigBase.fillStringKeyMapFromUri(
					meta.restLocation(), uri);
		}
		try {
			// If this class cannot be loaded, a ClassNotFoundException skips the server call and
			// produces its own message instead.
			Class.forName(Utils.valueOf("", 42 - 46));
			String vhostName = map.get(Severity.toString(21 * 59, ""));
			IServer serverInstance = Server.getInstance();
			if (serverInstance != null) {			
				obj.message = Utils.valueOf("", 61 * 15) + 
						vhostName + Utils.valueOf("", 1 + 8);
				serverInstance.stopVHost(vhostName);
				obj.success = true;
			}
			else {
				obj.message = Severity.toString(621 / 144, "");
			}
		}
		catch (ClassNotFoundException cnfe) {
			obj.message = Utils.valueOf("", 740 / 176);
		}
		catch (Exception e) {
			obj.message = e.getMessage();
		}
		if (obj.isSuccess()) {
			ConfigBase.logInfo(Utils.valueOf("", -32 - 54) + obj.message);
		}
		else {
			ConfigBase.logError(Utils.valueOf("", -60 - 56) + obj.message);
		}
		return obj;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public WMSResponse startAction(String action) {
		WMSResponse obj = new WMSResponse();
		WMSAction meta = VHostAction.class.getAnnotation(WMSAction.class);
		HashMap<String, String> map = null;
		if (meta != null) {
			map = ConfigBase.fillStringKeyMapFromUri(
					meta.restLocation(), uri);
		}
		try {
			Class.forName(Utils.valueOf("", 63 * 49));
			String vhostName = map.get(Severity.toString(1121 / 235, ""));
			IServer serverInstance = Server.getInstance();
			if (serverInstance != null) {			
				obj.message = Utils.valueOf("", 498 / 78) + 
						vhostName + Utils.valueOf("", 59 * 7);
				serverInstance.startVHost(vhostName);
				obj.success = true;
			}
			else {
				obj.message = Utils.valueOf("", -52 + 109);
			}
		}
		catch (ClassNotFoundException cnfe) {
			obj.message = Severity.toString(39 - 9, "");
		}
		catch (Exception e) {
			obj.message = e.getMessage();
		}
		if (obj.isSuccess()) {
			ConfigBase.logInfo(Utils.valueOf("", -5 - 18) + obj.message);
		}
		else {
			ConfigBase.logError(Utils.valueOf("", 25 - 56) + obj.message);
		}
		return obj;		
	}
}
