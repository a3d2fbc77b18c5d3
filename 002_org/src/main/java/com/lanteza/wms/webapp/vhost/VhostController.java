/*
 * Spring MVC controller that lists, views, edits, saves, starts, stops and restarts vhosts in the
 * admin UI. Each page uses a basic VhostModel and an advanced VhostModelAdv, put under "formData"
 * and "formDataAdv", and renders the shared "server/vhostsetup/index" view with "mode" set to view
 * or edit. The POST form handlers commit the bound data and then pass it to saveVhostForm. That
 * method validates, saves through the model and, on success, re-renders the page through
 * getVhostSetup with a message. The lifecycle handlers build a VHostAction URL and execute it,
 * then show either the raw "WMSResponse" view or a reloaded page.
 */
package com.lanteza.wms.webapp.vhost;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.server.ServerStatusConfig;
import com.lanteza.wms.rest.vhosts.VHostAction;
import com.lanteza.wms.rest.vhosts.VHostShortObject;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.webapp.AdminUIHelper;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class VhostController extends ControllerBase {
	/**
	 * Injected by Spring; in this controller it is used only by saveVhostForm.
	 */
	@Autowired
	private Validator validator;
	
	public void setValidator(Validator validator) {this.validator = validator;}
	
    /**
     * Builds the JSON by string concatenation. Every field, including the port and the SSL flag,
     * is written as a quoted JSON string.
     */
    @RequestMapping(method=RequestMethod.GET, value="/VHosts.jsdata")
    public @ResponseBody String getVHostsJSON() {

		String retVal="";
		VHostsConfig vhostList = new VHostsConfig();

		vhostList = VHostsConfig.getObjectFromREST(AdminUIHelper.getClientSecurity());
		
		String jsonStr = "{";
		// A null list returns a plain-text error string, not JSON, so callers must handle a
		// non-JSON body.
		if(vhostList!=null)
		{
			jsonStr += "\"vhosts\":[";		

			int idx=0;
			for(VHostShortObject so:vhostList.getVhosts2())
			{
				retVal+=",";
				retVal+=so.getId();
				// idx counts the entries already written, so a comma separates entries but never
				// comes before the first one.
				if(idx!=0){
					jsonStr += ",";
				}
				jsonStr += "{";
				jsonStr += "\"name\":\""+so.getId()+"\",";			
				jsonStr += "\"connectionIPAddress\":\""+so.getConnectingIPAddress()+"\",";
				jsonStr += "\"connectionPort\":\""+so.getConnectingPort()+"\",";
				jsonStr += "\"connectionSSLEnable\":\""+so.isConnectingSSLEnable()+"\"";
				jsonStr += "}";
				idx++;
			}
			jsonStr += "]";
			
			// A second REST call adds the transcoder flag and closes the object, giving
			// {"vhosts":[...], "transcoderAvail":"true"} or "false".
			ServerStatusConfig status = new ServerStatusConfig();
			status = ServerStatusConfig.getObjectFromREST(AdminUIHelper.getClientSecurity());
			jsonStr += ", \"transcoderAvail\":\"" + status.isTranscoderAvailable() + "\"";
			jsonStr += "}";
			
			retVal=jsonStr;
		}
		else
			retVal="Error:Can't get application list";
		
        return retVal;
		
    }
	
	/**
	 * The plain view request has no status message to show, so it passes null.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostsetup/view.htm", params="vhost")
    public String getVhostSetup(@RequestParam String vhost, ModelMap model) {
		return getVhostSetup(vhost, model, null);
	}

    /**
     * Both models are loaded here, and any exception during loading or reading switches the result
     * to the GetErrorMsg view. The models are already in the map when genericMessage is added, and
     * the map holds references to them. The message therefore still reaches the rendered page.
     */
    public String getVhostSetup(String vhost, ModelMap model, String genericMessage) {
        String retVal="server/vhostsetup/index";

        VhostModel vhostData = new VhostModel(vhost);
        VhostModelAdv vhostDataAdv =  new VhostModelAdv(vhost);

        try{
            vhostData.loadUIData();
            vhostData.hasWarnings();//this just checks if there are any warnings

            vhostDataAdv.loadUIData();
            vhostDataAdv.hasWarnings();//this just checks if there are any warnings

            model.put("formData", vhostData);
            model.put("formDataAdv", vhostDataAdv);
            model.put("vhost", vhost);
            model.put("mode", "view");
            model.put("running", vhostData.isRunning());
            
           // The same message is attached to both models so it shows on whichever section the page
           // renders.
           if(genericMessage!=null){
        	   vhostData.addGenericMessage(genericMessage);
        	   vhostDataAdv.addGenericMessage(genericMessage);
           }

            model.put("connectionIPAddress", vhostData.getConnectionIPAddress());
            model.put("connectionPort", vhostData.getConnectionPort());
            model.put("connectionSSLEnable", vhostData.getConnectionSSLEnable());            

        }catch(Exception ex)    {
            retVal= GetErrorMsg(ex, model);
        }

        return retVal;
    }

    /**
     * Only the basic model is loaded for this edit page; the advanced model goes into the view
     * unloaded.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/server/vhostsetup/edit.htm", params="vhost")
    public String getVhostSetupEdit(@RequestParam String vhost, ModelMap model) {

        VhostModel vhostData = new VhostModel(vhost);
        VhostModelAdv vhostDataAdv =  new VhostModelAdv(vhost);

        String retVal="server/vhostsetup/index";
        try{
            vhostData.loadUIData();
            model.put("formData", vhostData);
            model.put("formDataAdv", vhostDataAdv);
            model.put("vhost", vhost);
            model.put("mode", "edit");

        }catch(Exception ex)    {
            retVal= GetErrorMsg(ex, model);
        }

        return retVal;
    }

    /**
     * advSection is passed to the advanced model's constructor. Only that model is loaded, and the
     * basic model is put in unloaded.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/server/vhostsetup/edit_adv.htm", params={"vhost","advSection"})
    public String getVhostSetupEditAdv(@RequestParam String vhost, @RequestParam String advSection, ModelMap model) {

        VhostModel vhostData = new VhostModel(vhost);
        VhostModelAdv vhostDataAdv =  new VhostModelAdv(vhost,advSection);


        String retVal="server/vhostsetup/index";
        try{
            vhostDataAdv.loadUIData();
            vhostDataAdv.hasWarnings();//this just checks if there are any warnings
            model.put("formData", vhostData);
            model.put("formDataAdv", vhostDataAdv);
            model.put("vhost", vhost);
            model.put("mode", "edit");

        }catch(Exception ex)    {
            retVal= GetErrorMsg(ex, model);
        }

        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhostsetup/edit.htm")
    public String saveVhostBasicForm(@ModelAttribute("formData") VhostModel vhostData, BindingResult result, ModelMap model) {
        String retVal="";
        try{
            // When commitUIData reports false, an errorMessage field error with
            // "common.formErrorDataMismatch" is recorded. The edit page is re-rendered with a
            // fresh advanced model, and nothing is saved.
            if(vhostData.commitUIData()==false){
                String vhost=vhostData.vhost;
                result.rejectValue("errorMessage", "common.formErrorDataMismatch");

                VhostModelAdv vhostDataAdv =  new VhostModelAdv(vhost);
                model.put("formDataAdv", vhostDataAdv);
                model.put("vhost", vhost);
                model.put("mode", "edit");

                return "server/vhostsetup/index";
            }
            // setFieldsToSave runs after a successful commit and before the save, preparing the
            // data that saveData sends.
            vhostData.setFieldsToSave();
            retVal = saveVhostForm(vhostData.vhost,vhostData,result,model);
        }catch(Exception ex)    {
            retVal= GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhostsetup/edit_adv.htm")
    public String saveAdvForm(@ModelAttribute("formDataAdv") VhostModelAdv vhostDataAdv, BindingResult result, ModelMap model) {
        String retVal="";
        try{
            // The return value of commitUIData is not checked here, so the flow always continues
            // to setFieldsToSave and saveVhostForm.
            vhostDataAdv.commitUIData();
            vhostDataAdv.setFieldsToSave();
            retVal = saveVhostForm(vhostDataAdv.vhost,vhostDataAdv,result,model);
        }catch(Exception ex)    {
            retVal= GetErrorMsg(ex, model);
        }
        return retVal;
    }

    public String saveVhostForm(String vhost, ModelBase formData,BindingResult result, ModelMap model) {
        String retVal="server/vhostsetup/index";

        try{
            VhostModel vhostData = new VhostModel(vhost);
            VhostModelAdv vhostDataAdv =  new VhostModelAdv(vhost);

            // An advanced form (ModelBaseAdv) gets a fresh basic model under "formData". Any other
            // ModelBase gets a fresh advanced model under "formDataAdv".
            if(ModelBaseAdv.class.isAssignableFrom(formData.getClass()))
                model.put("formData", vhostData);
            else if(ModelBase.class.isAssignableFrom(formData.getClass()))
                model.put("formDataAdv", vhostDataAdv);

            model.put("vhost", vhost);
            model.put("mode", "edit");

            validator.validate(formData, result);
            // On validation errors the generic "common.formError" is added only if no errorMessage
            // error exists yet. A mismatch message set earlier is therefore not doubled, and the
            // edit view is returned.
            if (result.hasErrors()){
                if(!result.hasFieldErrors("errorMessage"))
                    result.rejectValue("errorMessage", "common.formError");
            }
            else{
                // A failed save copies the response message into the form's errorMessage and stays
                // on the edit view. Success reloads the page in view mode with the
                // "{vhostsetup.formSaved}" message.
                WMSResponse resp = formData.saveData(result,model);
                if (resp.isSuccess())
                {
                    retVal = getVhostSetup(vhost,model,"{vhostsetup.formSaved}");
                }
                else
                    formData.setErrorMessage(resp.message);
            }
        }catch(Exception ex)    {
            retVal= GetErrorMsg(ex, model);
        }
        return retVal;
    }



    /**
     * action=start and the vhost name are turned into a VHostAction URL by ConfigBase.getUrl and
     * executed with the admin client security. A null or unsuccessful response shows the
     * "WMSResponse" view. Success reloads the setup page with "VHost started".
     */
    @RequestMapping(method = RequestMethod.POST, value = "/vhost/start.htm", params="vhost")
    public String startVHostForm(@RequestParam String vhost, @ModelAttribute("formData") VhostModel vhostData, BindingResult result, ModelMap model) {
        WMSResponse wmsResp = new WMSResponse();

		HashMap<String, String>	newMap = new HashMap<String, String>();
		newMap.put("action", "start");
		newMap.put("vhost", vhost);
		String baseURI = ConfigBase.getUrl(newMap,VHostAction.class);
		
		wmsResp = ActionBase.execAction(baseURI,AdminUIHelper.getClientSecurity());
        model.put("response", wmsResp);

        if (wmsResp == null || !wmsResp.isSuccess())
            return "WMSResponse";
        else
            return getVhostSetup(vhost, model, "VHost started");
    }

    /**
     * Same flow as start with action=stop; on success the setup page shows "VHost stopped".
     */
    @RequestMapping(method = RequestMethod.POST, value = "/vhost/stop.htm", params="vhost")
    public String stopVHostForm(@RequestParam String vhost, @ModelAttribute("formData") VhostModel vhostData, BindingResult result, ModelMap model) {
		WMSResponse wmsResp = new WMSResponse();

		HashMap<String, String>	newMap = new HashMap<String, String>();
		newMap.put("action", "stop");
		newMap.put("vhost", vhost);
		String baseURI = ConfigBase.getUrl(newMap,VHostAction.class);
		
		wmsResp = ActionBase.execAction(baseURI,AdminUIHelper.getClientSecurity());
        model.put("response", wmsResp);

        if (wmsResp == null || !wmsResp.isSuccess())
            return "WMSResponse";
        else
            return getVhostSetup(vhost, model,"VHost stopped");
    }

    /**
     * Same action flow with action=restart. On success, returnPage, compared case-insensitively,
     * chooses the page to reload. For example, "VHOSTPERFORMANCE.PORTS" goes to
     * getVhostPerformancePorts, and any unmatched value falls back to the setup page.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/vhost/restart.htm", params={"vhost","returnPage"})
    public String restartVHostForm(@RequestParam String vhost, @RequestParam String returnPage, @ModelAttribute("formData") VhostModel vhostData, BindingResult result, ModelMap model) {
        WMSResponse wmsResp = new WMSResponse();

		HashMap<String, String>	newMap = new HashMap<String, String>();
		newMap.put("action", "restart");
		newMap.put("vhost", vhost);
		String baseURI = ConfigBase.getUrl(newMap,VHostAction.class);
		
		wmsResp = ActionBase.execAction(baseURI,AdminUIHelper.getClientSecurity());
        model.put("response", wmsResp);

        if (wmsResp == null || !wmsResp.isSuccess()){
            return "WMSResponse";
        }else{
        	// These are static calls on VhostPerformanceController, so the restart reply can
        	// render that controller's pages with the "{vhostsetup.restarted}" message.
        	if(returnPage.equalsIgnoreCase("vhostPerformance"))
        		return VhostPerformanceController.getVhostPerformance(vhost, model, "{vhostsetup.restarted}");
        	else if(returnPage.equalsIgnoreCase("vhostPerformance.threadPoolSizes"))
        		return VhostPerformanceController.getVhostPerformanceThreadPool(vhost, model, "{vhostsetup.restarted}");
        	else if(returnPage.equalsIgnoreCase("vhostPerformance.ports"))
        		return VhostPerformanceController.getVhostPerformancePorts(vhost, model, "{vhostsetup.restarted}");
        	else
        		return getVhostSetup(vhost, model,"{vhostsetup.restarted}");
        }
    }
  
}
