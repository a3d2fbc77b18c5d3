/*
 * Serves the admin web UI pages that view, edit, create, copy, restart and delete streaming
 * applications, handing most rendering and saving to ApplicationHelper. GET toggle handlers follow
 * one sequence: load the section's model, flip a flag, commitUIData, setFieldsToSave, saveData,
 * then show the section or fall back to its index view. POST edit handlers receive a Spring-bound
 * model, commit it, and pass it to ApplicationHelper.saveForm along with the shared validator
 * field. Restart, copy and delete send REST requests built from a parameter map, and new
 * applications get a name check, a uniqueness check, and optional HTTP cache settings after
 * creation.
 */
package com.lanteza.wms.webapp.application;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.ApplicationAction;
import com.lanteza.wms.rest.application.ApplicationConfig;
import com.lanteza.wms.rest.application.ApplicationConfigAdv;
import com.lanteza.wms.rest.server.ServerStatusConfig;
import com.lanteza.wms.webapp.AdminUIHelper;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.application.drm.DRMModel;
import com.lanteza.wms.webapp.application.drm.DRMModelAdv;
import com.lanteza.wms.webapp.application.dvr.DVRModel;
import com.lanteza.wms.webapp.application.dvr.DVRModelAdv;
import com.lanteza.wms.webapp.application.security.IncomingSecurityModel;
import com.lanteza.wms.webapp.application.security.OutgoingSecurityModel;
import com.lanteza.wms.webapp.application.transcoder.TranscoderAppModel;
import com.lanteza.wms.webapp.application.transcoder.TranscoderAppModelAdv;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.restlet.resource.ResourceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApplicationController extends ControllerBase {
	/**
	 * Spring injects this validator, and setValidator can replace it. getNewAppNameJSON uses it
	 * directly, and every POST edit handler passes it on to ApplicationHelper.saveForm, so a
	 * change here affects all of those checks.
	 */
	@Autowired 
	private Validator validator;						  
	
	@Override
	public void setValidator(Validator validator) {
		// Every later request on this controller instance uses the replaced validator, because the
		// field is read fresh on each request rather than copied at startup.
		this.validator = validator;
	}

	/**
	 * The mapping matches only when both the vhost and appName query parameters are present.
	 * appSection picks the tab that ApplicationHelper.showApp renders.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/view.htm", params = { "vhost", "appName" })
    public String initViewForm(@RequestParam String vhost, @RequestParam String appName, 
    		@PathVariable("appType") String appType, @PathVariable("appSection") String appSection,
    		ModelMap model, HttpServletRequest request)
    {
		return ApplicationHelper.showApp(vhost,appName,appType,appSection,model); 
    }
 
	/*
	 * Displays the test player template for the application
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/players.htm", params = { "vhost", "appName" })
    public String getPlayerHtml(
    		@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, @RequestParam String vhost, @RequestParam String appName, 
    		@RequestParam(value="streamName", required=false) String streamName, @RequestParam(value="instanceName", required=false) String instanceName,  
    		ModelMap model) 
	{
		// Lower-casing lets the template see one spelling whatever case the URL used. For example,
		// a path segment "Live" is stored as "live".
		model.put("appType", appType.toLowerCase());
		model.put("appName", appName);
		// The basic config is loaded first, so the DVR and DRM models below are built from the
		// same loaded config object that getAppConfig returns.
		ApplicationModel config = new ApplicationModel(vhost, appName, appType, "basic");
		config.loadUIData();
		
		DVRModel dvr = new DVRModel(config.getAppConfig(), vhost, appName, appType, "dvr");
		// setUIData fills the DVR model from the shared config. isEnablenDVR, read below, reflects
		// the loaded values only after this call.
		dvr.setUIData();
	
		DRMModel drm = new DRMModel(config.getAppConfig(), vhost, appName, appType, "drm");
		drm.setUIData();   
	
		model.put("config", config);
		model.put("ndvrEnabled", dvr.isEnablenDVR());
		model.put("drmEnabled", drm.isDRMEnabled());
		
	  // Both streamName and instanceName are optional request parameters, so these entries are
	  // null when the URL omits them.
	  model.put("streamName", streamName); 
		model.put("instanceName", instanceName);
		
		return "applications/test/testplayer";

}

	/**
	 * This handler covers all three DRM types, chosen by the drmType path segment. The type
	 * selects both the config section that is loaded and the flag that is cleared.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/disableDRM_{drmType}.htm", params = { "vhost", "appName" })
	public String initDisableBuyDRMForm(@RequestParam String vhost, @RequestParam String appName, 
			@PathVariable("drmType") String drmType, @PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model)
	{
		// The section key is "drm_" plus the lower-cased type. For example, drmType "EZDRM" loads
		// section "drm_ezdrm".
		ModelBase appConfigData = ApplicationHelper.getAppData(vhost, appName, appType, "drm_"+drmType.toLowerCase());

		// saveData records any failures in this binding result. The object name has no meaning
		// elsewhere in this file.
		BindingResult result = new BeanPropertyBindingResult(appConfigData, "foobar");
		// The current values are loaded before one flag is changed, so the save carries the stored
		// values of the other fields along with it.
		appConfigData.loadUIData();

		// The type match is case-sensitive. A drmType such as "ezdrm" matches no branch, so msg
		// stays null, no flag changes, and the loaded values are still saved. Each cast requires
		// getAppData to return a DRMModel for a drm section; any other type throws
		// ClassCastException.
		String msg = null;
		if (drmType.equals("BuyDRM"))
		{
			msg = "{appconfig.drm_buydrm.disabled.message}";
			((DRMModel)appConfigData).setBuyDRMEnabled(false);
		}
		else if (drmType.equals("EZDRM"))
		{
			msg = "{appconfig.drm_ezdrm.disabled.message}";
			((DRMModel)appConfigData).setEzDRMEnabled(false);
		}
		else if (drmType.equals("Verimatrix"))
		{
			msg = "{appconfig.drm_verimatrix.disabled.message}";
			((DRMModel)appConfigData).setVerimatrixEnabled(false);
		}
		
		// The commit step copies UI values into the config before setFieldsToSave marks what is
		// sent. Every save path in this class uses this order.
		appConfigData.commitUIData();
		appConfigData.setFieldsToSave();

		WMSResponse resp = appConfigData.saveData(result, model);
		// If the save fails, the handler returns the section's index view. That view uses the
		// model that saveData filled, instead of redirecting through showApp.
		if (!resp.isSuccess())
		{
			return "applications/" + appType + "/" + appSection + "/index";	
		}
		return ApplicationHelper.showApp(vhost, appName, appType, appSection, model, msg);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/enableTranscoder.htm", params = { "vhost", "appName" })
	public String initEnableTranscoderForm(@RequestParam String vhost, @RequestParam String appName, 
			@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model)
	{
		// appSection is passed through unchanged. The cast below therefore needs this section to
		// map to a TranscoderAppModel.
		ModelBase appConfigData = ApplicationHelper.getAppData(vhost, appName, appType, appSection);

		BindingResult result = new BeanPropertyBindingResult(appConfigData, "foobar");
		appConfigData.loadUIData();
		
		((TranscoderAppModel)appConfigData).setEnableTranscoder(true);
		appConfigData.commitUIData();
		appConfigData.setFieldsToSave();
		// Warnings are ignored only on the transcoder toggles and on new-application saves. The
		// DVR and DRM toggles leave this setting untouched.
		appConfigData.setIgnoreWarnings(true);
		
		WMSResponse resp = appConfigData.saveData(result, model);
		if (!resp.isSuccess())
		{
			return "applications/" + appType + "/" + appSection + "/index";	
		}
		return ApplicationHelper.showApp(vhost, appName, appType, appSection, model, "{appconfig.transcoder.enableTranscoder.message}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/disableTranscoder.htm", params = { "vhost", "appName" })
	public String initDisableTranscoderForm(@RequestParam String vhost, @RequestParam String appName, 
			@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model)
	{
		ModelBase appConfigData = ApplicationHelper.getAppData(vhost, appName, appType, appSection);

		BindingResult result = new BeanPropertyBindingResult(appConfigData, "foobar");
		appConfigData.loadUIData();
		
		((TranscoderAppModel)appConfigData).setEnableTranscoder(false);
		appConfigData.commitUIData();
		appConfigData.setFieldsToSave();
		appConfigData.setIgnoreWarnings(true);
		
		WMSResponse resp = appConfigData.saveData(result, model);
		if (!resp.isSuccess())
		{
			return "applications/" + appType + "/" + appSection + "/index";	
		}
		return ApplicationHelper.showApp(vhost, appName, appType, appSection, model, "{appconfig.transcoder.disableTranscoder.message}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/enableDVR.htm", params = { "vhost", "appName" })
	public String initEnableDVRForm(@RequestParam String vhost, @RequestParam String appName, 
			@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model)
	{
		// Enabling DVR also turns on the media cache flag in the same save. The disable handler
		// below clears both flags together.
		ModelBase appConfigData = ApplicationHelper.getAppData(vhost, appName, appType, appSection);

		BindingResult result = new BeanPropertyBindingResult(appConfigData, "foobar");
		appConfigData.loadUIData();
		
		((DVRModel)appConfigData).setEnablenDVR(true);
		((DVRModel)appConfigData).setMediaCacheEnabled(true);
		appConfigData.commitUIData();
		appConfigData.setFieldsToSave();
		
		WMSResponse resp = appConfigData.saveData(result, model);
		if (!resp.isSuccess())
		{
			return "applications/" + appType + "/" + appSection + "/index";	
		}
		return ApplicationHelper.showApp(vhost, appName, appType, appSection, model, "{appconfig.ndvr.enableDVR.message}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/disableDVR.htm", params = { "vhost", "appName" })
	public String initDisableDVRForm(@RequestParam String vhost, @RequestParam String appName, 
			@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model)
	{
		ModelBase appConfigData = ApplicationHelper.getAppData(vhost, appName, appType, appSection);

		BindingResult result = new BeanPropertyBindingResult(appConfigData, "foobar");
		appConfigData.loadUIData();
		
		((DVRModel)appConfigData).setEnablenDVR(false);
		((DVRModel)appConfigData).setMediaCacheEnabled(false);
		appConfigData.commitUIData();
		appConfigData.setFieldsToSave();
		
		WMSResponse resp = appConfigData.saveData(result, model);
		if (!resp.isSuccess())
		{
			return "applications/" + appType + "/" + appSection + "/index";	
		}
		return ApplicationHelper.showApp(vhost, appName, appType, appSection, model, "{appconfig.ndvr.disableDVR.message}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/edit.htm", params = { "vhost", "appName" })
	public String initEditForm(@RequestParam String vhost, @RequestParam String appName, 
			@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model)
	{
		// When the URL has no action parameter, this mapping applies and forwards the fixed action
		// "noaction". When an action parameter is present, the more specific mapping below wins.
		return initEditForm(vhost, appName, "noaction", appType, appSection, model);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/edit.htm", params = { "vhost", "appName", "action" })
	public String initEditForm(@RequestParam String vhost, @RequestParam String appName, 
			@RequestParam String action,
			@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model)
	{
		return ApplicationHelper.showAppEdit(vhost, appName, appType, appSection, model, action);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/edit_adv.htm", params = { "vhost", "appName", "advSection" })
	public String initEditMainFormAdv(@RequestParam String vhost, @RequestParam String appName,
			@RequestParam String advSection,
			@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model) 
	{
		// advSection is a required parameter, so a request without it does not match this mapping.
		return ApplicationHelper.showAppEditAdv(vhost, appName, appType, appSection, advSection, model);
	}      
	
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/edit_mod.htm", params = { "vhost", "appName" })
	public String initEditMainFormMod(@RequestParam String vhost, @RequestParam String appName,
			@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, 
			ModelMap model) 
	{
		return ApplicationHelper.showAppEditMod(vhost, appName, appType, appSection, model);
	}
	
	
	/**
	 * The form fields are bound into formData. A false result from commitUIData sends the request
	 * to formDataMismatch without saving. The vhost and application name come from the bound
	 * model, not from the URL, and the section is always "main".
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/main/edit.htm")
    public String saveBasicForm(@PathVariable("appType") String appType, @ModelAttribute("formData") ApplicationModel appConfigData, BindingResult result, ModelMap model)
    {
		if (!appConfigData.commitUIData())
		{
			return ApplicationHelper.formDataMismatch(appConfigData, result, model);
		}
        appConfigData.setFieldsToSave();

    	return ApplicationHelper.saveForm(appConfigData.vhost, appType, "main", appConfigData, appConfigData.uiAppName, result, model, validator);
    }    
	
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/main/edit_adv.htm")
    public String saveAdvForm(@PathVariable("appType") String appType, @ModelAttribute("formDataAdv") ApplicationModelAdv appConfigDataAdv, BindingResult result, ModelMap model)
    {
		// The advanced forms do not check the result of commitUIData, so the save always proceeds
		// to saveForm.
		appConfigDataAdv.commitUIData();
		appConfigDataAdv.setFieldsToSave();
		
		return ApplicationHelper.saveForm(appConfigDataAdv.vhost, appType, "main", appConfigDataAdv, appConfigDataAdv.uiAppName, result, model, validator);
    }
	
	/**
	 * The module list is bound under formDataMod. A false result from commitUIData stops the save,
	 * the same way as on the basic form.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/main/edit_mod.htm")
    public String saveModForm(@PathVariable("appType") String appType, @ModelAttribute("formDataMod") ApplicationModulesModel appModules, BindingResult result, ModelMap model)
    {
		if (!appModules.commitUIData())
		{
			return ApplicationHelper.formDataMismatch(appModules, result, model);
		}

		appModules.setFieldsToSave();
		
		return ApplicationHelper.saveForm(appModules.vhost, appType, "main", appModules, appModules.uiAppName, result, model, validator);
    }
	
	/**
	 * The playback security form saves to section "securityplayback" after the same commit check
	 * as the other basic forms.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/securityplayback/edit.htm")
    public String saveBasicSecurityPlaybackForm(@PathVariable("appType") String appType, @ModelAttribute("formData") OutgoingSecurityModel appConfigData, BindingResult result, ModelMap model)
    {
		if (!appConfigData.commitUIData())
		{
			return ApplicationHelper.formDataMismatch(appConfigData, result, model);
		}

        appConfigData.setFieldsToSave();

    	return ApplicationHelper.saveForm(appConfigData.vhost, appType, "securityplayback", appConfigData, appConfigData.uiAppName, result, model, validator);
    }    
	
	/**
	 * The publishing security form saves to section "securitypub" after the same commit check.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/securitypub/edit.htm")
    public String saveBasicSecurityPubForm(@PathVariable("appType") String appType, @ModelAttribute("formData") IncomingSecurityModel appConfigData, BindingResult result, ModelMap model)
    {
		if (!appConfigData.commitUIData())
		{
			return ApplicationHelper.formDataMismatch(appConfigData, result, model);
		}

        appConfigData.setFieldsToSave();

    	return ApplicationHelper.saveForm(appConfigData.vhost, appType, "securitypub", appConfigData, appConfigData.uiAppName, result, model, validator);
    }
    
	/**
	 * The DVR settings form saves to section "ndvr", the same section name that its advanced form
	 * below uses.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/ndvr/edit.htm")
    public String saveBasicnDVRForm(@PathVariable("appType") String appType, @ModelAttribute("formData") DVRModel appConfigData, BindingResult result, ModelMap model)
    {
		if (!appConfigData.commitUIData())
		{
			return ApplicationHelper.formDataMismatch(appConfigData, result, model);
		}

        appConfigData.setFieldsToSave();

    	return ApplicationHelper.saveForm(appConfigData.vhost, appType, "ndvr", appConfigData, appConfigData.uiAppName, result, model, validator);
    }
	
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/transcoder/edit.htm")
    public String saveTranscoderForm(@PathVariable("appType") String appType, @ModelAttribute("formData") TranscoderAppModel appConfigData, BindingResult result, ModelMap model)
    {
		if (!appConfigData.commitUIData())
		{
			return ApplicationHelper.formDataMismatch(appConfigData, result, model);
		}

        appConfigData.setFieldsToSave();

    	return ApplicationHelper.saveForm(appConfigData.vhost, appType, "transcoder", appConfigData, appConfigData.uiAppName, result, model, validator);
    }

	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/ndvr/edit_adv.htm")
    public String saveDVRAdvForm(@PathVariable("appType") String appType, @ModelAttribute("formDataAdv") DVRModelAdv appConfigDataAdv, BindingResult result, ModelMap model)
    {
		appConfigDataAdv.commitUIData();
		appConfigDataAdv.setFieldsToSave();
		
		return ApplicationHelper.saveForm(appConfigDataAdv.vhost, appType, "ndvr", appConfigDataAdv, appConfigDataAdv.uiAppName, result, model, validator);
    }
	
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/transcoder/edit_adv.htm")
    public String saveTranscoderAdvForm(@PathVariable("appType") String appType, @ModelAttribute("formDataAdv") TranscoderAppModelAdv appConfigDataAdv, BindingResult result, ModelMap model)
    {
		appConfigDataAdv.commitUIData();
		appConfigDataAdv.setFieldsToSave();
		
		return ApplicationHelper.saveForm(appConfigDataAdv.vhost, appType, "transcoder", appConfigDataAdv, appConfigDataAdv.uiAppName, result, model, validator);
    }

	
	/**
	 * The URL segment drm_{appSection} yields only the suffix, so the prefix is added back when
	 * saving. For example, path drm_verimatrix gives appSection "verimatrix" and saves section
	 * "drm_verimatrix".
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/drm_{appSection}/edit.htm")
    public String saveBasicDRMForm(@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, @ModelAttribute("formData") DRMModel appConfigData, BindingResult result, ModelMap model)
    {
		if (!appConfigData.commitUIData())
		{
			return ApplicationHelper.formDataMismatch(appConfigData, result, model);
		}

        appConfigData.setFieldsToSave();

    	return ApplicationHelper.saveForm(appConfigData.vhost, appType, "drm_"+appSection, appConfigData, appConfigData.uiAppName, result, model, validator);
    }
	
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/drm_{appSection}/edit_adv.htm")
    public String saveDRMAdvForm(@PathVariable("appType") String appType, @PathVariable("appSection") String appSection, @ModelAttribute("formDataAdv") DRMModelAdv appConfigDataAdv, BindingResult result, ModelMap model)
    {
		appConfigDataAdv.commitUIData();
		appConfigDataAdv.setFieldsToSave();
		
		return ApplicationHelper.saveForm(appConfigDataAdv.vhost, appType, "drm_"+appSection, appConfigDataAdv, appConfigDataAdv.uiAppName, result, model, validator);
    }

	
	@RequestMapping(method = RequestMethod.POST, value = "/applications/delete.htm", params = {"vhostName", "appName"})
    public String deleteForm(@RequestParam String vhostName, @RequestParam String appName, @ModelAttribute("formData") ApplicationModel appConfigData, BindingResult result, ModelMap model)
    {
		// The application to delete comes from the vhostName and appName parameters. Its type is
		// set to "unknown" because only the name and vhost locate the application.
		ApplicationModel deleteApp = new ApplicationModel(vhostName, appName, "unknown", "main");
		deleteApp.appConfig = new ApplicationConfig(vhostName, appName);
		WMSClientSecurity sec = deleteApp.getClientSecurity();
		// The relative REST URI is prefixed with the server URL from the client security. For
		// example, a server URL joined with the application's config path gives the full address
		// that deleteData calls.
		deleteApp.appConfig.setRestURI(sec.getServerURL() + deleteApp.appConfig.getRestURI());
		WMSResponse resp = deleteApp.deleteData(result, model);
		
		// The generic WMSResponse view is returned whether or not the delete succeeded. The
		// reloadApplciations flag lets that view refresh the application list.
		model.put("response", resp);
		model.put("reloadApplciations", true);
        return "WMSResponse";
    }

	
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/{appSection}/restart.htm", params = {"vhostName", "appName"})
    public String restartForm(@RequestParam String vhostName, @RequestParam String appName, @PathVariable String appType, @PathVariable String appSection, @ModelAttribute("formData") ApplicationModel appConfigData, BindingResult result, ModelMap model)
    {
		WMSResponse wmsResp = restartApplication(vhostName, appName, appType);
		model.put("response", wmsResp);
		// A null response or a failure falls through to the WMSResponse view. Only a successful
		// restart re-shows the application page.
		if (wmsResp != null && wmsResp.isSuccess())
		{
			// The "incomingstreams_details" section is shown as "incomingstreams" after a restart.
			// All other sections are shown unchanged.
			if (appSection.equals("incomingstreams_details"))
				appSection="incomingstreams";
			
			return ApplicationHelper.showApp(vhostName,appName,appType,appSection,model, "{appconfig.restarted}");
		}
        return "WMSResponse";
    }

	/**
	 * The restart request is built as a map of action, vhost, appName and appType.
	 * ConfigBase.getUrl turns this map into an ApplicationAction URI, which execAction then runs
	 * with the admin client security. The method is static, so it needs none of this controller's
	 * state.
	 */
	public static WMSResponse restartApplication(String vhostName, String appName, String appType)
	{
		WMSResponse wmsResp = new WMSResponse();

		HashMap<String, String> newMap = new HashMap<String, String>();
		newMap.put("action", "restart");
		newMap.put("vhost", vhostName);
		newMap.put("appName", appName);
		newMap.put("appType", appType);
		String baseURI = ConfigBase.getUrl(newMap, ApplicationAction.class);
		wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());

		return wmsResp;
	}

    
    /**
     * The mapping needs a "new" query parameter. The form starts from an empty model whose
     * {appName} URL variable is "_default_".
     */
    @RequestMapping(method = RequestMethod.GET, value = "/applications/new.htm", params="new")
    public String initializeForm(ModelMap model)
    {
    	ApplicationModel appConfigData = new ApplicationModel("","","","");
    	appConfigData.urlVariables.put("{appName}", "_default_");
    	
		// HttpOriginAvailable defaults to false before the server status call. Any exception from
		// that call is swallowed and leaves the false value, so the new-application form still
		// renders.
		model.put("HttpOriginAvailable", false);
        try {
        	ServerStatusConfig srvStatus = ServerStatusConfig.getObjectFromREST(AdminUIHelper.getClientSecurity());
        	model.put("HttpOriginAvailable", srvStatus.isHttpOriginAvailable());
        }  
        catch(Exception ex) {
        }
				
    	model.put("formData", appConfigData);
        return "applications/new";
    }
    
    /**
     * The result is returned as the response body, built by createJSONMessage with a status of
     * "valid" or "invalid" and a message text. The handler first validates the name, and only a
     * valid name is then checked for existence.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/NewAppName.jsdata", params = {"vhost", "appName"})
    public @ResponseBody String getNewAppNameJSON(@RequestParam String vhost, @RequestParam String appName) 
    {
      	String retVal="{";
      	retVal+="\"status\":";

    	// first check the app name to make sure it is valid
		ApplicationModel check = new ApplicationModel(vhost,appName,"","");
		check.appConfig = new ApplicationConfig(vhost,appName);
		// Only the "name" field is added to the config's save field list before validation. The
		// {appName} URL variable then points the lookup at the candidate name.
		check.appConfig.addToSaveFieldList("name");
    	check.urlVariables.put("{appName}", appName);
		BindingResult result = new BeanPropertyBindingResult(check, "foobar");
		validator.validate(check.appConfig, result);
    	if (result.hasErrors())
    	{
  			// A validation error reports the name field's default message as the reason the name
  			// is invalid.
  			retVal = createJSONMessage("invalid", result.getFieldError("name").getDefaultMessage());
    	}
    	else
    	{
    		// now check to see if it already exists
    		boolean ok=false;
	    	try {
		    	// The check tries to load the application. A successful load means the name is
		    	// taken, so ok becomes true and the result below is "invalid".
		    	ok = check.loadUIData();
		    }
		    catch(ResourceException ex) {
		    	// A 404 from the REST lookup is the only outcome treated as a free name. Any other
		    	// status code, or any non-REST exception, reports "invalid" with the exception
		    	// message.
		    	if (ex.getStatus().getCode() == 404)
		    	{
		    		retVal = createJSONMessage("valid", "Valid new application name");
		    	}
		    	else
					retVal = createJSONMessage("invalid", ex.getMessage());
		    }
	    	catch(Exception ex) {
				retVal = createJSONMessage("invalid", ex.getMessage());
	    	}
	    	if (ok)
	    		retVal = createJSONMessage("invalid", "Application Name Already Exists");
    	}
    	
    	return retVal;
    }
    
    @RequestMapping(method = RequestMethod.POST, value = "/applications/new.htm", params = {"vhost", "appType", "primaryURL"})
    public String saveNewForm(@RequestParam String vhost, @RequestParam String appType, @RequestParam String primaryURL, @ModelAttribute("formData") ApplicationModel appModelData, BindingResult result, ModelMap model)
    {
		// The application name comes from the bound form data. The vhost and appType come from the
		// required request parameters.
		String appName = appModelData.getUiAppName();

		// check that the application name is unique
		ApplicationModel check = new ApplicationModel(vhost, appName, appType, "");
    	check.urlVariables.put("{appName}", appName);
    	boolean ok=false;
    	try {
	    	// Any exception during this uniqueness check leaves ok false, so the creation
	    	// proceeds. A rejection happens only when the load actually succeeds.
	    	ok = check.loadUIData();
	    }
		catch(Exception ex) {}
    	if (ok)
    	{
			// The error is recorded on the "name" field, and the new-application form is shown
			// again with no data saved.
			result.rejectValue("name", "", "Application Name Already Exists");
	    	return "applications/new"; 
    	}
	    

    	// Defaults are applied before primaryURL is set as the repeater origin URL. Warnings are
    	// ignored so that saveNewData creates the application in one request.
    	appModelData.setDefaults();
    	appModelData.appConfig.setRepeaterOriginURL(primaryURL);
    	appModelData.urlVariables.put("{appName}", appName);
    	appModelData.setIgnoreWarnings(true);
    	
        WMSResponse resp = appModelData.saveNewData(result, model);
        // A null response counts as failure, the same as an unsuccessful one, and either returns
        // the new-application form.
        if (resp != null && resp.isSuccess())
        {
            // set HTTPCacheOrigin TTLs for HTTP origin apps
        	if (appModelData.isLiveHTTPOriginApp() || appModelData.isVODHTTPOriginApp())
            {
	        	ApplicationConfigAdv appAdv = new ApplicationConfigAdv(vhost, appName);
	        	appAdv.update("HTTPCacheOrigin", "httpOriginMode", "on");
	        	appAdv.update("HTTPCacheOrigin", "cupertinoCacheControlPlaylist","max-age=1");
	        	appAdv.update("HTTPCacheOrigin", "cupertinoCacheControlMediaChunk","max-age=3600");
	        	appAdv.update("HTTPCacheOrigin", "smoothCacheControlPlaylist","max-age=1");
	        	appAdv.update("HTTPCacheOrigin", "smoothCacheControlMediaChunk","max-age=3600");
	        	appAdv.update("HTTPCacheOrigin", "smoothCacheControlDataChunk","max-age=3600");
	        	appAdv.update("HTTPCacheOrigin", "smoothStreamingEncryptionRandomIV","false");
	        	appAdv.update("HTTPCacheOrigin", "sanjoseCacheControlPlaylist","max-age=1");
	        	appAdv.update("HTTPCacheOrigin", "sanjoseCacheControlMediaChunk","max-age=3600");
	        	appAdv.update("HTTPCacheOrigin", "mpegdashCacheControlPlaylist","max-age=1");
	        	appAdv.update("HTTPCacheOrigin", "mpegdashCacheControlMediaChunk","max-age=3600");
	        	// Adding "advancedSettings" to the save field list limits the PUT to the advanced
	        	// settings that were just updated.
	        	appAdv.addToSaveFieldList("advancedSettings");
	        	appAdv.putObjectToREST(AdminUIHelper.getClientSecurity());
            }
        	
    		model.put("reloadApplciations", true);
    		
    		// show the applications/{type}/main screen
    		model.put("response", resp);
    		// After creation, the handler opens the new application's main edit page with action
    		// "new". The success response is kept in the model for that page.
    		String retVal =ApplicationHelper.showAppEdit(vhost, appName, appType, "main", model, "new");
            return retVal; 
        }
    	return "applications/new"; 
    }
    
	/**
	 * This handler copies srcApp to dstApp through the "copy" action. It builds the request from
	 * the same kind of parameter map as restartApplication.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/applications/copy.htm", params = {"vhostName", "srcApp", "dstApp", "appType"})
    public String deleteAppForm(@RequestParam String vhostName, @RequestParam String srcApp, @RequestParam String dstApp, @RequestParam String appType, ModelMap model)
    {
		WMSResponse wmsResp = new WMSResponse();
		
		HashMap<String, String> newMap = new HashMap<String, String>();
		newMap.put("action", "copy");
		newMap.put("vhost", vhostName);
		newMap.put("appName", srcApp);
	  newMap.put("appType", appType);
		String baseURI = ConfigBase.getUrl(newMap, ApplicationAction.class);
		try {
			// The destination name is URL-encoded and appended as the query string. For example,
			// dstApp "my app" becomes "?my+app". UTF-8 is a charset every Java platform must
			// support.
			baseURI+="?"+URLEncoder.encode(dstApp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// do nothing
		}
		wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());
		
		model.put("response", wmsResp);
		// On success, the page shows the destination application's main section and sets the
		// reload flag. Otherwise the raw response is shown in the WMSResponse view.
		if (wmsResp != null && wmsResp.isSuccess())
		{
			model.put("reloadApplciations", true);
			return ApplicationHelper.showApp(vhostName,dstApp,appType,"main",model);
		}
        return "WMSResponse";
    }
}
