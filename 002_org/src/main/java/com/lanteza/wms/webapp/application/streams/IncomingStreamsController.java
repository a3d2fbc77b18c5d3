/*
 * Turns the reset, disconnect and remove buttons for a stream group into calls on the server's
 * stream group action resource. Each of the three POST handlers puts the action name and the
 * request's identifiers into a map. ConfigBase.getUrl turns that map into the REST URI for
 * StreamGroupAction. The handler then passes that URI and the same identifiers to
 * IncomingStreamDetailsController.doStreamAction, which returns the view.
 */
package com.lanteza.wms.webapp.application.streams;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.instance.StreamGroupAction;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.application.ApplicationModel;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/***************************************************************************************
 *
 * Controller for the stream group actions of the Incoming Streams tab in an Application
 * 
 ***************************************************************************************/

@Controller
public class IncomingStreamsController extends ControllerBase
{
	@Autowired
	private Validator validator;
	
	public IncomingStreamsController()
	{
		super();
	}
	
	public void setValidator(Validator validator)
	{
	    this.validator = validator;
	}
	
    /**
     * Spring routes a POST here only when all seven listed parameters are present. The {page}
     * segment lets any page post to this handler.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/groups/{page}/resetGroup.htm", params = { "vhost", "appName", "appType", "appSection", "instanceName", "group", "returnPage" })	
    public String resetGroupForm(	@PathVariable String page, 
							    	@RequestParam String vhost, 
							    	@RequestParam String appName, 
							    	@RequestParam String appType,
							    	@RequestParam String appSection,
							    	@RequestParam String instanceName, 
							    	@RequestParam String group,
							    	@RequestParam String returnPage,
							    	@ModelAttribute(value="formData")ApplicationModel appConfigData,
							    	BindingResult result,
							    	ModelMap model)
    {
    	// The map holds the values that ConfigBase.getUrl puts into the StreamGroupAction URI. The
    	// key is "instance" even though the request parameter is instanceName. appSection and
    	// returnPage do not go into the map; they are only passed on to doStreamAction.
    	HashMap<String, String> newMap = new HashMap<String, String>();
    	// This must be the same name as the one passed to doStreamAction below; both are
    	// "resetGroup".
    	newMap.put("action", "resetGroup");
        newMap.put("vhost", vhost);
        newMap.put("appName", appName);
        newMap.put("appType", appType);
        newMap.put("instance", instanceName);
        newMap.put("group", group);
		String baseURI = ConfigBase.getUrl(newMap, StreamGroupAction.class);

		// The group name sits in the argument position where StartRecordingController passes a
		// recorder name, so one doStreamAction serves both group and recorder actions.
		return(IncomingStreamDetailsController.doStreamAction("resetGroup", baseURI, vhost, appName, appType, appSection, instanceName, group, returnPage, null, model));
    }

    @RequestMapping(method = RequestMethod.POST, value = "/groups/{page}/disconnectGroup.htm", params = { "vhost", "appName", "appType", "appSection", "instanceName", "group", "returnPage" })	
    public String disconnectGroupForm(	@PathVariable String page, 
							    		@RequestParam String vhost, 
							    		@RequestParam String appName, 
							    		@RequestParam String appType,
							    		@RequestParam String appSection,
							    		@RequestParam String instanceName, 
							    		@RequestParam String group,
							    		@RequestParam String returnPage,
							    		@ModelAttribute(value="formData")ApplicationModel appConfigData,
							    		BindingResult result,
							    		ModelMap model)
    {
    	HashMap<String, String> newMap = new HashMap<String, String>();
    	// The action name in the URI and the one given to doStreamAction are both
    	// "disconnectGroup".
    	newMap.put("action", "disconnectGroup");
        newMap.put("vhost", vhost);
        newMap.put("appName", appName);
        newMap.put("appType", appType);
        newMap.put("instance", instanceName);
        newMap.put("group", group);
		// Only the action value differs from resetGroupForm, so both handlers produce URIs of the
		// same shape for the same group.
		String baseURI = ConfigBase.getUrl(newMap, StreamGroupAction.class);

		return(IncomingStreamDetailsController.doStreamAction("disconnectGroup", baseURI, vhost, appName, appType, appSection, instanceName, group, returnPage, null, model));
    }

    @RequestMapping(method = RequestMethod.POST, value = "/groups/{page}/removeGroup.htm", params = { "vhost", "appName", "appType", "appSection", "instanceName", "group", "returnPage" })	
    public String removeGroupForm(	@PathVariable String page, 
							    	@RequestParam String vhost, 
							    	@RequestParam String appName, 
							    	@RequestParam String appType,
							    	@RequestParam String appSection,
							    	@RequestParam String instanceName, 
							    	@RequestParam String group,
							    	@RequestParam String returnPage,
							    	@ModelAttribute(value="formData")ApplicationModel appConfigData,
							    	BindingResult result,
							    	ModelMap model)
    {
    	HashMap<String, String> newMap = new HashMap<String, String>();
    	// The action name in the URI and the one given to doStreamAction are both "removeGroup".
    	newMap.put("action", "removeGroup");
        newMap.put("vhost", vhost);
        newMap.put("appName", appName);
        newMap.put("appType", appType);
        newMap.put("instance", instanceName);
        newMap.put("group", group);
		String baseURI = ConfigBase.getUrl(newMap, StreamGroupAction.class);

		// doStreamAction picks the returned view from returnPage, just as in the two handlers
		// above.
		return(IncomingStreamDetailsController.doStreamAction("removeGroup", baseURI, vhost, appName, appType, appSection, instanceName, group, returnPage, null, model));
    }
}
