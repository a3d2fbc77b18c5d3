/*
 * Serves the server setup, about and invalid-license pages, and the restart and stop actions.
 * Setup GET handlers build three form models for a vhost (basic, advanced and listeners) and load
 * the one being viewed or edited. They put all three under the keys formData, formDataAdv and
 * formDataListeners, plus vhost and a view/edit mode, for the shared index view. The three setup
 * POST handlers commit the bound form, mark its fields to save and hand it to saveForm, which
 * validates, saves and on success rebuilds the page through getSetup. Restart and stop build a
 * ServerAction REST URI and run it with the admin client security.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.server.ServerAction;
import com.lanteza.wms.webapp.AdminUIHelper;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.ModelBaseAdv;
import com.lanteza.wms.webapp.mediacache.MediaCacheController;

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

@Controller
public class ServerController extends ControllerBase
{
	/**
	 * Shared by saveForm and postInvalidLicensePage to validate bound forms before saving;
	 * setValidator lets it be replaced after injection.
	 */
	@Autowired
	private Validator validator;
	
	@Override
	public void setValidator(Validator validator) 
	{
		this.validator = validator;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/serversetup/view.htm", params = { "vhost" })
	public String getSetup(@RequestParam String vhost, ModelMap model)
	{
		return getSetup(vhost, model, null);
	}
	
	/**
	 * Shared by the GET route, saveForm (after a successful save) and restartForm (to show a
	 * restarted notice); genericMessage, when not null, is added to the basic model only.
	 */
	public String getSetup(String vhost, ModelMap model, String genericMessage)
	{
		String retVal = "server/serversetup/index";
		
		ServerModel serverData = new ServerModel(vhost);
		ServerModelAdv serverDataAdv = new ServerModelAdv(vhost);
		ServerListenersModel listeners = new ServerListenersModel(vhost);
		try 
		{
			// The three models load in order, and the model entries are only put after all loads
			// succeed, so a failure in any load leaves none of the form keys set.
			serverData.loadUIData();
			serverData.hasWarnings();
			if(genericMessage != null)
				serverData.addGenericMessage(genericMessage);

			
			serverDataAdv.loadUIData();
			serverDataAdv.hasWarnings();
			
			listeners.loadUIData();
			listeners.hasWarnings();
		
			model.put("formData", serverData);
			model.put("formDataAdv", serverDataAdv);
			model.put("formDataListeners", listeners);
			model.put("vhost", vhost);
			model.put("mode", "view");
		}
		catch (Exception ex)
		{
			// The error page named by GetErrorMsg replaces the index view.
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/about/view.htm")
	public String getAbout(ModelMap model)
	{
		String retVal = "server/about/index";
		try
		{
			AboutModel about = new AboutModel();
			about.loadUIData();
			model.put("formData", about);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	@RequestMapping(method = RequestMethod.GET, value = "server/serversetup/invalidLicense.htm")
	public String getInvalidLicensePage(ModelMap model)
	{
		String retVal = "server/serversetup/InvalidLicense"; // Page to go back to, error or not
				
		try 
		{
			InvalidServerLicenseModel license = new InvalidServerLicenseModel();
			license.loadUIData();
			
			model.put("formData", license);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}

		return retVal;
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/server/serversetup/edit.htm", params = { "vhost" })
	public String getSetupEdit(@RequestParam String vhost, ModelMap model)
	{
		// Only the basic model is loaded; the advanced and listener models go into the model
		// unloaded so the index view can still reference all three keys.
		ServerModel serverData = new ServerModel(vhost);
		ServerModelAdv serverDataAdv = new ServerModelAdv(vhost);
		ServerListenersModel listeners = new ServerListenersModel(vhost);
		String retVal = "server/serversetup/index";
		
		try 
		{
			serverData.loadUIData();
			
			model.put("formData", serverData);
			model.put("formDataAdv", serverDataAdv);
			model.put("formDataListeners", listeners);
			model.put("vhost", vhost);
			model.put("mode", "edit");			
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}
		
	@RequestMapping(method = RequestMethod.GET, value = "/server/serversetup/edit_adv.htm", params = { "vhost", "advSection" })
	public String getSetupEditAdv(@RequestParam String vhost, @RequestParam String advSection, ModelMap model)
	{
		ServerModel serverData = new ServerModel(vhost);
		// advSection is passed to the advanced model so it knows which section is being edited;
		// only that model is loaded.
		ServerModelAdv serverDataAdv = new ServerModelAdv(vhost, advSection);
		ServerListenersModel listeners = new ServerListenersModel(vhost);
		String retVal = "server/serversetup/index";
		
		try 
		{
			serverDataAdv.loadUIData();
			serverDataAdv.hasWarnings();
			
			model.put("formData", serverData);
			model.put("formDataAdv", serverDataAdv);
			model.put("formDataListeners", listeners);
			model.put("vhost", vhost);
			model.put("mode", "edit");			
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/serversetup/edit_listeners.htm", params = { "vhost"})
	public String getSetupEditListener(@RequestParam String vhost, ModelMap model)
	{
		ServerModel serverData = new ServerModel(vhost);
		ServerModelAdv serverDataAdv = new ServerModelAdv(vhost);
		ServerListenersModel listeners = new ServerListenersModel(vhost);
		String retVal = "server/serversetup/index";
		
		try 
		{
			// Only the listener model is loaded; the other two are placed unloaded for the shared
			// view.
			listeners.loadUIData();
			listeners.hasWarnings();
			
			model.put("formData", serverData);
			model.put("formDataAdv", serverDataAdv);
			model.put("formDataListeners", listeners);
			model.put("vhost", vhost);
			model.put("mode", "edit");			
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/serversetup/edit.htm")
	public String saveBasicForm(@ModelAttribute("formData") ServerModel serverData, BindingResult result, ModelMap model)
	{
		String retVal = ""; // Page to go back to, error or not
		
		try 
		{
			// When the submitted data cannot be committed, an errorMessage field error is added
			// and the edit page is shown again; formData is already in the model as the bound
			// attribute, so only the other keys are added.
			if(!serverData.commitUIData())
			{
				String vhost = serverData.vhost;
				
				result.rejectValue("errorMessage", "common.formErrorDataMismatch");
				ServerModelAdv serverDataAdv = new ServerModelAdv(vhost);
				ServerListenersModel listeners = new ServerListenersModel(vhost);
				
				model.put("formDataAdv", serverDataAdv);
				model.put("formDataListeners", listeners);
				model.put("vhost", vhost);
				model.put("mode", "edit");
				
				return "server/serversetup/index";
			}
		
			// Marks which fields the save sends before saveForm validates and saves.
			serverData.setFieldsToSave();

			retVal = saveForm(serverData.vhost, serverData, result, model);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/server/serversetup/edit_adv.htm")
	public String saveAdvForm(@ModelAttribute("formDataAdv") ServerModelAdv serverDataAdv, BindingResult result, ModelMap model)
	{
		String retVal = ""; // Page to go back to, error or not
		
		try 
		{
			serverDataAdv.commitUIData();
			serverDataAdv.setFieldsToSave();
			
			// The vhost comes from the bound form, so saveForm rebuilds the page models for the
			// same host.
			retVal = saveForm(serverDataAdv.vhost, serverDataAdv, result, model);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/serversetup/edit_listeners.htm")
	public String saveListenersForm(@ModelAttribute("formDataListeners") ServerListenersModel serverListenerData, BindingResult result, ModelMap model)
	{
		String retVal = ""; // Page to go back to, error or not
		
		try 
		{
			serverListenerData.commitUIData();
			serverListenerData.setFieldsToSave();
			
			retVal = saveForm(serverListenerData.vhost, serverListenerData, result, model);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	// Note: Used for invalid licenses only 
	@RequestMapping(method = RequestMethod.POST, value = "server/serversetup/invalidLicense.htm")
	public String postInvalidLicensePage(@ModelAttribute("formData") InvalidServerLicenseModel license, BindingResult result, ModelMap model)
	{
		String retVal = "server/serversetup/InvalidLicense"; // Page to go back to, error or not
		
		try 
		{
			// A failed commit re-shows the InvalidLicense page with the mismatch error and the
			// submitted form.
			if(!license.commitUIData())
			{
				result.rejectValue("errorMessage", "common.formErrorDataMismatch");
				model.put("formData", license);
				
				return retVal;
			}
			
			license.setFieldsToSave();
			
			// Validation runs after the fields to save are marked; a generic form error is added
			// only when errorMessage has no field error yet, so it is never reported twice.
			validator.validate(license, result);
			if (result.hasErrors())
			{
				if(!result.hasFieldErrors("errorMessage"))
					result.rejectValue("errorMessage", "common.formError");
				return retVal;
			}
			
			// A failed save keeps the user on the InvalidLicense page with the server's message; a
			// successful save triggers a server restart and redirects to the login page whatever
			// the restart returns.
			WMSResponse resp = license.saveData(result, model);
			
			if(!resp.isSuccess())
			{
				license.setErrorMessage(resp.message);
			}
			else
			{
				WMSResponse wmsResp = new WMSResponse();
				HashMap<String, String> newMap = new HashMap<String, String>();
				newMap.put("action", "restart");

				// Build the base REST URI for the object
				String baseURI = ConfigBase.getUrl(newMap, ServerAction.class);
				wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());
				
				retVal = "redirect:/login.htm"; // Go back to the login page
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	/**
	 * Validates and saves one of the three setup forms, then either re-shows the edit page or, on
	 * success, reloads everything in view mode.
	 */
	public String saveForm(String vhost, ModelBase formData, BindingResult result, ModelMap model)
	{
		String retVal = "server/serversetup/index"; // Page to go back to, error or not
		
		try 
		{	
			ServerModel serverData = new ServerModel(vhost);
			ServerModelAdv serverDataAdv = new ServerModelAdv(vhost);
			ServerListenersModel listeners = new ServerListenersModel(vhost);
			
			// Puts only the two models not being saved, since the submitted one is already in the
			// model as its bound attribute; for a ServerListenersModel submission, formData and
			// formDataAdv are added. The ModelBase check matches any ModelBase subclass, so the
			// narrower checks must come first.
			if(ServerListenersModel.class.isAssignableFrom(formData.getClass()))
			{
				model.put("formData", serverData);
				model.put("formDataAdv", serverDataAdv);
			}
			else if(ModelBaseAdv.class.isAssignableFrom(formData.getClass()))
			{
				model.put("formData", serverData);
				model.put("formDataListeners", listeners);
			}
			else if(ModelBase.class.isAssignableFrom(formData.getClass()))
			{
				model.put("formDataAdv", serverDataAdv);
				model.put("formDataListeners", listeners);
			}

			model.put("vhost", vhost);
			model.put("mode", "edit");
			
			validator.validate(formData, result);
			// On validation errors the edit page is returned with mode edit; errorMessage receives
			// the generic form error only if nothing else set it.
			if (result.hasErrors())
			{
				if(!result.hasFieldErrors("errorMessage"))
					result.rejectValue("errorMessage", "common.formError");
				return retVal;
			}
			
			WMSResponse resp = formData.saveData(result, model);
			
			// A failed save records the server's message on the form and stays on the edit page.
			if(!resp.isSuccess())
			{
				formData.setErrorMessage(resp.message);
			}
			else
			{
				// getSetup reloads all three models from the server and replaces the submitted
				// ones in the model; the casts below rely on it having put all three keys.
				retVal = getSetup(vhost, model);
				
				ModelBase newData = (ModelBase)model.get("formData");
				// Each reloaded model gets the saved notice and has warnings re-enabled.
				newData.addGenericMessage("{serversetup.formSaved}");		
				newData.setIgnoreWarnings(false);
				
				ModelBase newDataAdv = (ModelBase)model.get("formDataAdv");
				newDataAdv.addGenericMessage("{serversetup.formSaved}");
				newDataAdv.setIgnoreWarnings(false);
				
				ServerListenersModel newListeners = (ServerListenersModel)model.get("formDataListeners");
				newListeners.addGenericMessage("{serversetup.formSaved}");
				newListeners.setIgnoreWarnings(false);
				
				model.put("mode", "view");
				// Reset to the index view after getSetup so the page is the setup index in view
				// mode.
				retVal = "server/serversetup/index";
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/server/restart.htm", params = { "returnPage" })
	public String restartForm(@RequestParam String returnPage, 
			@ModelAttribute("formData") AboutModel monitorData, BindingResult result, ModelMap model)
	{
		// Asks the server to restart through the ServerAction REST endpoint, then chooses which
		// page to rebuild from returnPage.
		WMSResponse wmsResp = new WMSResponse();
		HashMap<String, String> newMap = new HashMap<String, String>();
		newMap.put("action", "restart");

		// Build the base REST URI for the object
		String baseURI = ConfigBase.getUrl(newMap, ServerAction.class);
		wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());

		model.put("response", wmsResp);
		if(wmsResp != null && wmsResp.isSuccess())
		{
			// The first three names and mediaCache are matched ignoring case; the prefix checks
			// below are case sensitive.
			if (returnPage.equalsIgnoreCase("serverPerformance.javaSettings")) 
			{
				return PerformanceController.getJavaSettings(model,"{serversetup.restarted}");
			} 
			else if (returnPage.equalsIgnoreCase("serverPerformance.mediaCacheTuning")) 
			{
				return PerformanceController.getMediaCacheTuning(model,"{serversetup.restarted}");
			} 
			else if (returnPage.equalsIgnoreCase("serverPerformance.threadPoolSizes")) 
			{
				return PerformanceController.getThreadPoolSizes(model,"{serversetup.restarted}");
			} 
			else if (returnPage.equalsIgnoreCase("mediaCache")) 
			{
				return MediaCacheController.getMediaCacheSetup(model,"{serversetup.restarted}");
			} 
			else if (returnPage.startsWith("mediaCacheStore")) 
			{
				// Takes the text after the first dot as the store name, e.g.
				// mediaCacheStore.store1 gives store1; with no dot, indexOf returns -1 and the
				// whole returnPage is used.
				int idx = returnPage.indexOf(".");
				String store = returnPage.substring(idx+1);
				return MediaCacheController.getMediaCacheStoreSetup(store,model,"{serversetup.restarted}");
			} 
			else if (returnPage.startsWith("mediaCacheSource")) 
			{
				int idx = returnPage.indexOf(".");
				String source = returnPage.substring(idx+1);
				return MediaCacheController.getMediaCacheSourceSetup(source,model,"{serversetup.restarted}");
			}
			else
			{
				// Any other returnPage falls back to the setup page with an empty vhost.
				return getSetup("", model, "{serversetup.restarted}");
			}
		}
		else
			return "WMSResponse";
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/server/stop.htm")
	public String stopForm(
			@ModelAttribute("formData") AboutModel monitorData, BindingResult result, ModelMap model)
	{
		WMSResponse wmsResp = new WMSResponse();
		// Same REST call pattern as restart, with the action set to stop.
		HashMap<String, String> newMap = new HashMap<String, String>();
		newMap.put("action", "stop");

		// Build the base REST URI for the object
		String baseURI = ConfigBase.getUrl(newMap, ServerAction.class);
		wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());		

		// Always report the stop request as successful
		wmsResp.success = true;
		model.put("response", wmsResp);
		
		return "WMSResponse";
	}

}
