/*
 * Spring MVC controller for the admin pages that show, create, copy, edit and delete transcoder
 * templates, their encodes and their stream name groups, either at virtual host level or under one
 * application. Most GET screens come in pairs of mapped overloads that pass to one worker
 * overload, with null appName, appType and genericMessage for the server route. Each worker builds
 * a model object, puts it under "formData" with navigation keys and returns a view name, sending
 * exceptions to GetErrorMsg. Changing handlers delete or save through the model objects or a REST
 * call, re-render through a worker, then add a message key to the new "formData"; failed responses
 * go to the "WMSResponse" view.
 */
package com.lanteza.wms.webapp.transcoder;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.transcoder.TranscoderEncodeAppConfig;
import com.lanteza.wms.rest.application.transcoder.TranscoderTemplateAppAction;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderEncodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderOverlayEncodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplateAction;
import com.lanteza.wms.webapp.AdminUIHelper;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.application.ApplicationController;
import com.lanteza.wms.webapp.application.ApplicationHelper;
import com.lanteza.wms.webapp.application.ApplicationModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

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

@Controller
public class TranscoderController extends ControllerBase
{
	/**
	 * Injected by Spring and used by saveTemplate, saveEncode and saveStreamNameGroup to check the
	 * submitted form before any save is sent, so replacing it changes what blocks a save.
	 */
	@Autowired
	private Validator validator;

	/**
	 * Replaces the injected validator; every later save path reads this field at call time, so the
	 * supplied validator takes effect on the next request.
	 */
	@Override
	public void setValidator(Validator validator)
	{
		this.validator = validator;
	}

	/**
	 * Server-level entry: the params condition makes this mapping match only when a vhost query
	 * parameter is present, and the null message means nothing extra is shown.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcoder/view.htm", params = { "vhost" })
	public String getSetup(@RequestParam(value = "vhost", required = true) String vhost, ModelMap model)
	{
		return getSetup(vhost, model, null);
	}

	/**
	 * Shared by the mapped GET and by deleteTranscoderTemplateForm and addTemplateForm, which read
	 * "formData" back from the model after this returns, so the keys put here must stay.
	 */
	public String getSetup(String vhost, ModelMap model, String genericMessage)
	{
		String retVal = "server/transcoder/index";
		TranscoderModel transcoder = new TranscoderModel(vhost);
		try
		{
			// The message is added before loadUIData, so a caller's message is already on the
			// object when the view reads it.
			if (genericMessage != null)
				transcoder.addGenericMessage(genericMessage);
			transcoder.loadUIData();
			transcoder.hasWarnings();
			// "formData" is the key the callers cast to ModelBase; on an exception it is never
			// put, and the error view from GetErrorMsg is returned instead.
			model.put("formData", transcoder);
			model.put("vhost", vhost);
			model.put("mode", "view");
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Deletes a template: an empty appType means a vhost-level template, any other value an
	 * application-level one whose view comes from ApplicationHelper.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/transcoder/deletetemplate.htm", params = { "vhost", "appName", "appType", "templateName" })
	public String deleteTranscoderTemplateForm(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@RequestParam(value = "appType", required = true) String appType, @RequestParam(value = "templateName", required = true) String templateName, ModelMap model)
	{

		TranscoderTemplateModel transcoderTemplateData = new TranscoderTemplateModel(vhost, appName, appType, templateName);
		String retVal;
		if (appType.isEmpty())
		{

			String retValIndex = "server/transcoder/index";
		}
		else
		{
			// Application case: the index view for the app type's transcoder section is chosen,
			// and the app keys let that view show the application's navigation with the
			// template-file section selected.
			retVal = ApplicationHelper.getIndexPath(appType, "transcoder");
			model.put("appName", appName);
			model.put("appType", appType);
			model.put("appSection", "templatefile");
			model.put("uiAppType", ApplicationModel.fixAppType(appType));
		}

		try
		{
			// The template is loaded before deleteData is called, so the delete works on the
			// stored template rather than on an empty object.
			transcoderTemplateData.loadUIData();

			// This GET has no bound form, so a binding result is built by hand for deleteData to
			// record errors in; "foobar" only names the object in those errors.
			BindingResult result = new BeanPropertyBindingResult(transcoderTemplateData, "foobar");
			WMSResponse resp = transcoderTemplateData.deleteData(result, model);
			// A null response is treated the same as a failed one.
			if (resp != null && resp.isSuccess())
			{

				// After a delete the list page is rebuilt fresh: vhost level through getSetup,
				// application level through ApplicationHelper.showApp.
				if (appType.isEmpty())
				{
					retVal = getSetup(vhost, model);
				}
				else
				{
					retVal = ApplicationHelper.showApp(vhost, appName, appType, "transcoder", model);
				}
				// The cast relies on whichever call ran having put a ModelBase under "formData";
				// the braced message key is added to that new object, not to the deleted one.
				ModelBase newData = (ModelBase) model.get("formData");
				newData.addGenericMessage("{transcoder.template.deleted}");
			}
			else
			{
				// The response goes under "response" so the "WMSResponse" view can show why the
				// delete failed.
				model.put("response", resp);
				retVal = "WMSResponse";
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Copies a template through a REST action: the map gives the action URL with action "copy" and
	 * the source as templateName, and the destination name becomes the whole query string.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/transcoder/copy.htm", params = { "vhost", "appName", "appType", "srcTemplate", "dstTemplate" })
	public String copyTemplateForm(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@RequestParam(value = "appType", required = true) String appType, @RequestParam(value = "srcTemplate", required = true) String srcTemplate,
			@RequestParam(value = "dstTemplate", required = true) String dstTemplate, ModelMap model)
	{

		WMSResponse wmsResp = new WMSResponse();
		HashMap<String, String> newMap = new HashMap<String, String>();
		newMap.put("vhost", vhost);
		newMap.put("appName", appName);
		newMap.put("appType", appType);
		newMap.put("action", "copy");
		newMap.put("templateName", srcTemplate);
		String baseURI;
		// An empty appType picks the vhost-level action class for building the URL, any other
		// value the application-level one.
		if (appType.isEmpty())
		{
			baseURI = ConfigBase.getUrl(newMap, TranscoderTemplateAction.class);
		}
		else
		{
			baseURI = ConfigBase.getUrl(newMap, TranscoderTemplateAppAction.class);
		}
		try
		{
			// The destination is URL-encoded, so "my copy" is sent as "?my+copy"; the exception is
			// a checked one, and if it were thrown the URI would go out with no destination name.
			baseURI += "?" + URLEncoder.encode(dstTemplate, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			WMSLoggerFactory.getLogger(TranscoderController.class).debug("Unsupported encoding", e);
		}

		// The request is run with the client security from AdminUIHelper, and its response is
		// stored in the model for both outcomes.
		wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());
		model.put("response", wmsResp);
		if (wmsResp != null && wmsResp.isSuccess())
		{
			// This flag is put in the model only on a successful copy.
			model.put("reloadApplciations", true);
		}
		else
		{
			// On failure the copy's page is not built; the "WMSResponse" view shows the response
			// put above.
			return "WMSResponse";
		}

		// On success the page shown is the new copy, dstTemplate, with the copied message added
		// before loading.
		return getTemplateSetup(vhost, appName, appType, dstTemplate, model, "{transcoder.template.copied}");
	}

	/**
	 * Creates a template named dstTemplate with defaults; the view choice and app keys mirror
	 * deleteTranscoderTemplateForm.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/transcoder/new.htm", params = { "vhost", "appName", "appType", "dstTemplate" })
	public String addTemplateForm(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@RequestParam(value = "appType", required = true) String appType, @RequestParam(value = "dstTemplate", required = true) String dstTemplate, ModelMap model)
	{

		TranscoderTemplateModel transcoderTemplateData = new TranscoderTemplateModel(vhost, appName, appType, dstTemplate);
		String retVal;
		if (appType.isEmpty())
		{
			retVal = "server/transcoder/index";
		}
		else
		{
			retVal = ApplicationHelper.getIndexPath(appType, "transcoder");
			model.put("appName", appName);
			model.put("appType", appType);
			model.put("appSection", "templatefile");
			model.put("uiAppType", ApplicationModel.fixAppType(appType));
		}

		try
		{
			// Defaults are set first and setUIData after, so the UI fields reflect the default
			// values when saveNewData sends them.
			transcoderTemplateData.setDefaults();
			transcoderTemplateData.setUIData();

			BindingResult result = new BeanPropertyBindingResult(transcoderTemplateData, "foobar");
			WMSResponse resp = transcoderTemplateData.saveNewData(result, model);
			// On a failed save, including a null response, the response is shown on the
			// "WMSResponse" view.
			if (resp != null && resp.isSuccess())
			{
				// As in the delete handler, the list page is rebuilt and the added message is put
				// on the new "formData" object.
				if (appType.isEmpty())
				{
					retVal = getSetup(vhost, model);
				}
				else
				{
					retVal = ApplicationHelper.showApp(vhost, appName, appType, "transcoder", model);
				}
				ModelBase newData = (ModelBase) model.get("formData");
				newData.addGenericMessage("{transcoder.template.added}");
			}
			else
			{
				model.put("response", resp);
				retVal = "WMSResponse";
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Vhost-level template view; null appName and appType make the worker skip the application
	 * keys.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcodertemplate/view.htm", params = { "vhost", "templateName" })
	public String getTemplateSetup(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "templateName", required = true) String templateName, ModelMap model)
	{
		return getTemplateSetup(vhost, null, null, templateName, model, null);
	}

	/**
	 * Application-level template view; appType comes from the path, e.g.
	 * "/applications/live/transcodertemplate/view.htm" gives appType "live".
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/transcodertemplate/view.htm", params = { "vhost", "appName", "templateName" })
	public String getTemplateSetup(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable(value = "appType") String appType, @RequestParam(value = "templateName", required = true) String templateName, ModelMap model)
	{
		return getTemplateSetup(vhost, appName, appType, templateName, model, null);
	}

	/**
	 * Worker used by the mapped views and after copy, delete, restart and save; it always sets
	 * mode "view" and leaves "formData" as a TranscoderTemplateModel.
	 */
	public String getTemplateSetup(String vhost, String appName, String appType, String templateName, ModelMap model, String genericMessage)
	{
		String retVal = "server/transcodertemplate/index";
		TranscoderTemplateModel templateData = new TranscoderTemplateModel(vhost, appName, appType, templateName);
		try
		{
			if (genericMessage != null)
				templateData.addGenericMessage(genericMessage);
			templateData.loadUIData();
			templateData.hasWarnings();
			model.put("formData", templateData);
			model.put("vhost", vhost);
			// The name keys come from the loaded object's getTemplateName rather than the raw
			// parameter, with the display name derived from it.
			model.put("templateName", templateData.getTemplateName());
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateData.getTemplateName()));
			// Both null, from the vhost route, and an empty string skip the app keys; appSection
			// gets the template name as suffix, so template "trans" gives "templatefile_trans".
			if (appName != null && !appName.isEmpty())
			{
				model.put("appName", appName);
				model.put("appType", appType);
				model.put("appSection", "templatefile_" + templateName);
				model.put("uiAppType", ApplicationModel.fixAppType(appType));
			}
			model.put("mode", "view");
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Both appType and templateName are taken from the path, so
	 * "/applications/live/templatefile_trans/restart.htm" restarts the app of type "live" and
	 * returns to template "trans".
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/templatefile_{templateName}/restart.htm", params = { "vhostName", "appName" })
	public String restartAppFromTemplate(@RequestParam(value = "vhostName", required = true) String vhostName, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable String appType, @PathVariable String templateName, @ModelAttribute(value = "formData") ApplicationModel appConfigData, BindingResult result, ModelMap model)
	{

		// The restart is done by ApplicationController.restartApplication; the bound form data and
		// result are not passed to it.
		WMSResponse wmsResp = ApplicationController.restartApplication(vhostName, appName, appType);
		model.put("response", wmsResp);
		if (wmsResp != null && wmsResp.isSuccess())
		{
			// On success the template page is rebuilt with the restarted message; on failure the
			// response is shown on the "WMSResponse" view.
			return getTemplateSetup(vhostName, appName, appType, templateName, model, "{appconfig.restarted}");
		}
		else
		{
			return "WMSResponse";
		}
	}

	/**
	 * Vhost-level decode edit form; passes nulls for the application fields and message.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcodertemplate/edit_decode.htm", params = { "vhost", "templateName" })
	public String getDecodeEdit(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "templateName", required = true) String templateName, ModelMap model)
	{
		return getDecodeEdit(vhost, null, null, templateName, model, null);
	}

	/**
	 * Application-level decode edit form, with appType taken from the path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/transcodertemplate/edit_decode.htm", params = { "vhost", "appName", "templateName" })
	public String getDecodeEdit(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable(value = "appType") String appType, @RequestParam(value = "templateName", required = true) String templateName, ModelMap model)
	{
		return getDecodeEdit(vhost, appName, appType, templateName, model, null);
	}

	/**
	 * Same steps as the template view worker, but with mode "edit", the raw templateName parameter
	 * for the name keys and appSection "templatefile" without a suffix.
	 */
	public String getDecodeEdit(String vhost, String appName, String appType, String templateName, ModelMap model, String genericMessage)
	{
		TranscoderTemplateModel templateData = new TranscoderTemplateModel(vhost, appName, appType, templateName);
		String retVal = "server/transcodertemplate/index";
		try
		{
			if (genericMessage != null)
				templateData.addGenericMessage(genericMessage);
			templateData.loadUIData();
			templateData.hasWarnings();
			model.put("formData", templateData);
			model.put("vhost", vhost);
			model.put("templateName", templateName);
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
			if (appName != null && !appName.isEmpty())
			{
				model.put("appName", appName);
				model.put("appType", appType);
				model.put("appSection", "templatefile");
				model.put("uiAppType", ApplicationModel.fixAppType(appType));
			}
			model.put("mode", "edit");
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Deletes one encode from a template; success rebuilds the template page through the mapped
	 * five-argument getTemplateSetup, which passes a null message, then adds the deleted message.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcodertemplate/delete_encode.htm", params = { "vhost", "appName", "appType", "templateName", "encodeName" })
	public String deleteEncode(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@RequestParam(value = "appType", required = true) String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, ModelMap model)
	{
		String retVal = "server/transcodertemplate/index";
		try
		{
			// The model is built inside the try, so a failing constructor also ends in GetErrorMsg
			// rather than escaping the handler.
			TranscoderEncodeModel encode = new TranscoderEncodeModel(vhost, appName, appType, templateName, encodeName);
			BindingResult result = new BeanPropertyBindingResult(encode, "foobar");
			WMSResponse resp = encode.deleteData(result, model);
			if (resp != null && resp.isSuccess())
			{
				retVal = getTemplateSetup(vhost, appName, appType, templateName, model);
				ModelBase newData = (ModelBase) model.get("formData");
				newData.addGenericMessage("{transcoder.template.encode.deleted}");
			}
			else
			{
				model.put("response", resp);
				retVal = "WMSResponse";
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Vhost-level encode view; nulls select the server layout in the worker.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcoderencode/view.htm", params = { "vhost", "templateName", "encodeName" })
	public String getEncodeSetup(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, ModelMap model)
	{
		return getEncodeSetup(vhost, null, null, templateName, encodeName, model, null);
	}

	/**
	 * Application-level encode view, with appType taken from the path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/transcoderencode/view.htm", params = { "vhost", "appName", "templateName", "encodeName" })
	public String getEncodeSetup(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable(value = "appType") String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, ModelMap model)
	{
		return getEncodeSetup(vhost, appName, appType, templateName, encodeName, model, null);
	}

	/**
	 * Worker for the encode page, also used after enable, disable and save; it reads the encode
	 * through loadUIData before putting it under "formData".
	 */
	public String getEncodeSetup(String vhost, String appName, String appType, String templateName, String encodeName, ModelMap model, String genericMessage)
	{
		String retVal = "server/transcoderencode/index";
		TranscoderEncodeModel templateData = new TranscoderEncodeModel(vhost, appName, appType, templateName, encodeName);
		try
		{
			if (genericMessage != null)
				templateData.addGenericMessage(genericMessage);
			templateData.loadUIData();
			templateData.hasWarnings();
			model.put("formData", templateData);
			model.put("vhost", vhost);
			model.put("templateName", templateData.getTemplateName());
			// The display name is derived from the templateName parameter, while the
			// "templateName" key uses the loaded object's value.
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
			model.put("encodeName", templateData.getEncodeName());
			// "encodeEnabled" is read after loading, so it reflects the stored state of the
			// encode.
			model.put("encodeEnabled", templateData.isEnable());
			if (appName != null && !appName.isEmpty())
			{
				model.put("appName", appName);
				model.put("appType", appType);
				model.put("appSection", "templatefile_" + templateName);
				model.put("uiAppType", ApplicationModel.fixAppType(appType));
			}
			model.put("mode", "view");
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Vhost-level enable link; it saves immediately on a GET rather than showing a form.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcoderencode/enable.htm", params = { "vhost", "templateName", "encodeName" })
	public String getEncodeEnable(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, ModelMap model)
	{
		return getEncodeEnable(vhost, null, null, templateName, encodeName, model, null);
	}

	/**
	 * Application-level enable link, with appType taken from the path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/transcoderencode/enable.htm", params = { "vhost", "appName", "templateName", "encodeName" })
	public String getEncodeEnable(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable(value = "appType") String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, ModelMap model)
	{
		return getEncodeEnable(vhost, appName, appType, templateName, encodeName, model, null);
	}

	/**
	 * Loads the encode, sets enable to true, commits the UI data, picks the fields to save and
	 * saves; this method has no try, so an exception here leaves the controller.
	 */
	public String getEncodeEnable(String vhost, String appName, String appType, String templateName, String encodeName, ModelMap model, String genericMessage)
	{
		TranscoderEncodeModel templateData = new TranscoderEncodeModel(vhost, appName, appType, templateName, encodeName);

		BindingResult result = new BeanPropertyBindingResult(templateData, "foobar");
		templateData.loadUIData();
		// The flag is set after loadUIData, which would otherwise give the stored value, and
		// before commitUIData and setFieldsToSave, so the change is in place when the save is
		// built.
		templateData.setEnable(true);
		templateData.commitUIData();
		templateData.setFieldsToSave();
		WMSResponse resp = templateData.saveData(result, model);
		// On failure only the encode view name is returned; the encode page worker is not called,
		// so no "formData" is put by this method.
		if (resp.isSuccess() == false)
		{
			return "server/transcoderencode/index";
		}

		// On success the encode page is rebuilt from the server with the enabled message added.
		return getEncodeSetup(vhost, appName, appType, templateName, encodeName, model, "{transcoder.template.encode.enabled}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/transcoderencode/disable.htm", params = { "vhost", "templateName", "encodeName" })
	public String getEncodeDisable(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, ModelMap model)
	{
		return getEncodeDisable(vhost, null, null, templateName, encodeName, model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/transcoderencode/disable.htm", params = { "vhost", "appName", "templateName", "encodeName" })
	public String getEncodeDisable(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable(value = "appType") String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, ModelMap model)
	{
		return getEncodeDisable(vhost, appName, appType, templateName, encodeName, model, null);
	}

	/**
	 * Mirror of getEncodeEnable with enable set to false and the disabled message.
	 */
	public String getEncodeDisable(String vhost, String appName, String appType, String templateName, String encodeName, ModelMap model, String genericMessage)
	{
		TranscoderEncodeModel templateData = new TranscoderEncodeModel(vhost, appName, appType, templateName, encodeName);

		BindingResult result = new BeanPropertyBindingResult(templateData, "foobar");
		templateData.loadUIData();
		templateData.setEnable(false);
		templateData.commitUIData();
		templateData.setFieldsToSave();
		WMSResponse resp = templateData.saveData(result, model);
		if (resp.isSuccess() == false)
		{
			return "server/transcoderencode/index";
		}

		return getEncodeSetup(vhost, appName, appType, templateName, encodeName, model, "{transcoder.template.encode.disabled}");
	}

	/**
	 * Vhost-level encode edit form; the action parameter is required for this mapping to match.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcoderencode/edit.htm", params = { "vhost", "templateName", "encodeName", "action" })
	public String getEncodeEdit(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, @RequestParam(value = "action", required = true) String action, ModelMap model)
	{
		return getEncodeEdit(vhost, null, null, templateName, encodeName, action, model, null);
	}

	/**
	 * Application-level encode edit form, with appType taken from the path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/transcoderencode/edit.htm", params = { "vhost", "appName", "templateName", "encodeName", "action" })
	public String getEncodeEdit(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable(value = "appType") String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "encodeName", required = true) String encodeName, @RequestParam(value = "action", required = true) String action, ModelMap model)
	{
		return getEncodeEdit(vhost, appName, appType, templateName, encodeName, action, model, null);
	}

	/**
	 * Builds the encode form: action "new" starts from defaults under the name "[new]" without
	 * loading, any other action loads the named encode first.
	 */
	public String getEncodeEdit(String vhost, String appName, String appType, String templateName, String encodeName, String action, ModelMap model, String genericMessage)
	{
		String retVal = "server/transcoderencode/index";
		TranscoderEncodeModel templateData = new TranscoderEncodeModel(vhost, appName, appType, templateName, encodeName);
		try
		{
			model.put("action", action);
			if (action.equals("new"))
			{
				model.put("encodeName", "[new]");
				templateData.setDefaults();
			}
			else
			{
				templateData.loadUIData();
				templateData.hasWarnings();
				model.put("encodeName", encodeName);
			}
			// The action is stored on the form object as well as in the model; saveEncode later
			// branches on getAction of the posted form, where "new" selects saveNewData and
			// "quickEdit" returns to the template page.
			templateData.setAction(action);
			model.put("formData", templateData);
			model.put("vhost", vhost);
			model.put("templateName", templateName);
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
			if (appName != null && !appName.isEmpty())
			{
				model.put("appName", appName);
				model.put("appType", appType);
				model.put("appSection", "templatefile");
				model.put("uiAppType", ApplicationModel.fixAppType(appType));
			}
			model.put("mode", "edit");
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Vhost-level stream name group view; nulls select the server layout.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcoderstreamnamegroup/view.htm", params = { "vhost", "templateName", "streamNameGroup" })
	public String getStreamNameGroupSetup(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "streamNameGroup", required = true) String streamNameGroup, ModelMap model)
	{
		return getStreamNameGroupSetup(vhost, null, null, templateName, streamNameGroup, model, null);
	}

	/**
	 * Application-level stream name group view, with appType taken from the path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/transcoderstreamnamegroup/view.htm", params = { "vhost", "appName", "templateName", "streamNameGroup" })
	public String getStreamNameGroupSetup(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable(value = "appType") String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "streamNameGroup", required = true) String streamNameGroup, ModelMap model)
	{
		return getStreamNameGroupSetup(vhost, appName, appType, templateName, streamNameGroup, model, null);
	}

	/**
	 * The whole template is loaded and the group is taken from it, rather than loading the group
	 * on its own, so its encodes can be listed alongside the group.
	 */
	public String getStreamNameGroupSetup(String vhost, String appName, String appType, String templateName, String streamNameGroup, ModelMap model, String genericMessage)
	{
		String retVal = "server/transcoderstreamnamegroup/index";
		try
		{
			TranscoderTemplateModel trans = new TranscoderTemplateModel(vhost, appName, appType, templateName);
			trans.loadUIData();
			TranscoderStreamNameGroupModel templateData = new TranscoderStreamNameGroupModel(trans.getStreamNameGroupModel(streamNameGroup));
			// The identity fields are set directly after the copy so the view and later POST carry
			// the vhost, application, template and group names.
			templateData.vhost = vhost;
			templateData.appName = appName;
			templateData.appType = appType;
			templateData.templateName = templateName;
			templateData.groupName = streamNameGroup;
			// "[new]" is the name used for a group not yet saved, so setUIData is skipped for it.
			if (!streamNameGroup.equals("[new]"))
				templateData.setUIData();

			// The encode names are rebuilt from the template in getEncodesList order, e.g. encodes
			// "720p" and "360p" give ["720p", "360p"], replacing whatever the copy held.
			templateData.encodes = new ArrayList<String>();
			for (TranscoderEncodeModel en : trans.getEncodesList())
			{
				templateData.encodes.add(en.getEncodeName());
			}

			templateData.hasWarnings();
			model.put("formData", templateData);
			model.put("vhost", vhost);
			model.put("templateName", templateData.getTemplateName());
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
			if (appName != null && !appName.isEmpty())
			{
				model.put("appName", appName);
				model.put("appType", appType);
				model.put("appSection", "templatefile_" + templateName);
				model.put("uiAppType", ApplicationModel.fixAppType(appType));
			}
			model.put("mode", "view");
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/transcoderstreamnamegroup/edit.htm", params = { "vhost", "templateName", "streamNameGroup", "action" })
	public String getStreamNameGroupEditSetup(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "streamNameGroup", required = true) String streamNameGroup, @RequestParam(value = "action", required = true) String action, ModelMap model)
	{
		return getStreamNameGroupEditSetup(vhost, null, null, templateName, streamNameGroup, action, model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/transcoderstreamnamegroup/edit.htm", params = { "vhost", "appName", "templateName", "streamNameGroup",
			"action" })
	public String getStreamNameGroupEditSetup(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@PathVariable(value = "appType") String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "streamNameGroup", required = true) String streamNameGroup, @RequestParam(value = "action", required = true) String action, ModelMap model)
	{
		return getStreamNameGroupEditSetup(vhost, appName, appType, templateName, streamNameGroup, action, model, null);
	}

	/**
	 * Reuses the view worker, then switches the model to edit mode and sets the action on the
	 * "formData" object that worker put.
	 */
	public String getStreamNameGroupEditSetup(String vhost, String appName, String appType, String templateName, String streamNameGroup, String action, ModelMap model, String genericMessage)
	{
		String retVal = "";
		try
		{
			// The null message is passed on; the returned view name stays
			// "server/transcoderstreamnamegroup/index" unless the worker fails.
			retVal = getStreamNameGroupSetup(vhost, appName, appType, templateName, streamNameGroup, model, null);
			// If the view worker failed it put no "formData", so this cast or setAction can fail
			// and the error view from GetErrorMsg replaces the result.
			ModelBase newData = (ModelBase) model.get("formData");
			newData.setAction(action);
			model.put("action", action);
			model.put("mode", "edit");
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Deletes one stream name group from a template; the layout branching mirrors
	 * deleteTranscoderTemplateForm.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/transcodertemplate/delete_streamnamegroups.htm", params = { "vhost", "appName", "appType", "templateName",
			"streamNameGroup" })
	public String deleteStreamNameGroupForm(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@RequestParam(value = "appType", required = true) String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "streamNameGroup", required = true) String streamNameGroup, ModelMap model)
	{

		String retVal;
		if (appType.isEmpty())
		{
			String retValIndex = "server/transcodertemplate/index";
		}
		else
		{
			retVal = ApplicationHelper.getIndexPath(appType, "transcoder");
			model.put("appName", appName);
			model.put("appType", appType);
			model.put("appSection", "templatefile");
			model.put("uiAppType", ApplicationModel.fixAppType(appType));
		}
		try
		{
			// The group model is built from names only, with no load, before deleteData is called.
			TranscoderStreamNameGroupModel sng = new TranscoderStreamNameGroupModel(vhost, appName, appType, templateName, streamNameGroup);
			BindingResult result = new BeanPropertyBindingResult(sng, "foobar");
			WMSResponse resp = sng.deleteData(result, model);
			if (resp != null && resp.isSuccess())
			{
				// Success goes back to the template page through the mapped overload, then adds
				// the deleted message.
				retVal = getTemplateSetup(vhost, appName, appType, templateName, model);
				ModelBase newData = (ModelBase) model.get("formData");
				newData.addGenericMessage("{transcoder.template.streamNameGroup.deleted}");
			}
			else
			{
				model.put("response", resp);
				retVal = "WMSResponse";
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Saves the decode settings of a template; the model keys are set first so the edit view has
	 * them on every early return.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/server/transcodertemplate/edit_decode.htm", params = { "appType" })
	public String saveDecodeForm(@RequestParam(value = "appType", required = true) String appType, @ModelAttribute(value = "formData") TranscoderTemplateModel templateData,
			BindingResult result, ModelMap model)
	{
		String retVal = "";
		try
		{
			model.put("mode", "edit");
			model.put("vhost", templateData.getVhost());
			model.put("appName", templateData.getAppName());
			model.put("appType", appType);
			model.put("uiAppType", ApplicationModel.fixAppType(appType));
			model.put("templateName", templateData.getTemplateName());
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateData.getTemplateName()));
			// The UI data is committed only when the posted template name is non-empty; a failed
			// commit puts a form-level error on "errorMessage" and returns the template edit view.
			if (!templateData.templateName.isEmpty())
			{
				if (!templateData.commitUIData())
				{
					result.rejectValue("errorMessage", "common.formErrorDataMismatch");
					model.put("mode", "edit");
					return "server/transcodertemplate/index";
				}
			}
			// These four property names are added to the save field list before saveTemplate sends
			// the data.
			templateData.transcoderTemplateConfig.addToSaveFieldList("description");
			templateData.transcoderTemplateConfig.addToSaveFieldList("deinterlace");
			templateData.transcoderTemplateConfig.addToSaveFieldList("implementation");
			templateData.transcoderTemplateConfig.addToSaveFieldList("decodeOverlays");
			// saveTemplate gets the identity fields from the posted object, while appType for the
			// model keys above comes from the request parameter.
			retVal = saveTemplate(templateData.vhost, templateData.appName, templateData.appType, templateData.templateName, templateData, result, model);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Saves a stream name group from its dialog; the posted object is put under "formData" first
	 * so saveStreamNameGroup can read it back.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/server/transcodertemplate/edit_streamnamegroup.htm", params = { "appType" })
	public String saveStreamNameGroupsForm(@RequestParam(value = "appType", required = true) String appType,
			@ModelAttribute(value = "formData") TranscoderStreamNameGroupModel templateData, BindingResult result, ModelMap model)
	{
		String retVal = "";
		try
		{
			model.put("formData", templateData);
			model.put("action", templateData.getAction());
			model.put("mode", "edit");
			model.put("vhost", templateData.getVhost());
			model.put("appName", templateData.getAppName());
			model.put("appType", appType);
			model.put("uiAppType", ApplicationModel.fixAppType(appType));
			model.put("templateName", templateData.getTemplateName());
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateData.getTemplateName()));
			// The commit runs only when the template name is non-empty; a failed commit returns
			// the dialog view "EditBasic" with the mismatch error.
			if (!templateData.templateName.isEmpty())
			{
				if (!templateData.commitUIData())
				{
					result.rejectValue("errorMessage", "common.formErrorDataMismatch");
					model.put("mode", "edit");
					return "server/transcoderstreamnamegroup/EditBasic";
				}
			}

			retVal = saveStreamNameGroup(templateData.vhost, templateData.appName, templateData.appType, templateData.templateName, templateData.groupName, templateData, result, model);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Saves a posted encode; the model keys are set first so every early return has them.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/server/transcoderencode/edit.htm", params = { "appType" })
	public String saveEncodeForm(@RequestParam(value = "appType", required = true) String appType, @ModelAttribute(value = "formData") TranscoderEncodeModel templateData, BindingResult result,
			ModelMap model)
	{
		String retVal = "";
		try
		{
			model.put("mode", "edit");
			model.put("vhost", templateData.getVhost());
			model.put("appName", templateData.getAppName());
			model.put("appType", appType);
			model.put("uiAppType", ApplicationModel.fixAppType(appType));
			model.put("templateName", templateData.getTemplateName());
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateData.getTemplateName()));
			model.put("encodeData", templateData.getEncodeName());
			// Here the check is on the encode name: an empty name skips commitUIData and goes on
			// to setFieldsToSave.
			if (!templateData.encodeName.isEmpty())
			{
				if (!templateData.commitUIData())
				{
					result.rejectValue("errorMessage", "common.formErrorDataMismatch");
					model.put("mode", "edit");
					return "server/transcoderencode/index";
				}
			}
			// The fields to save are chosen after the commit and before saveEncode validates and
			// sends them.
			templateData.setFieldsToSave();
			retVal = saveEncode(templateData.vhost, templateData.appName, templateData.appType, templateData.templateName, templateData.encodeName, templateData, result, model);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Copies an encode within one template: it reads the source from REST, renames it and posts it
	 * as the new encode.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/transcoderencode/copy.htm", params = { "vhost", "appName", "appType", "templateName", "srcEncode", "dstEncode" })
	public String copyEncodeForm(@RequestParam(value = "vhost", required = true) String vhost, @RequestParam(value = "appName", required = true) String appName,
			@RequestParam(value = "appType", required = true) String appType, @RequestParam(value = "templateName", required = true) String templateName,
			@RequestParam(value = "srcEncode", required = true) String srcEncode, @RequestParam(value = "dstEncode", required = true) String dstEncode,
			@ModelAttribute(value = "formData") TranscoderTemplateModel ignoreThis, ModelMap model, BindingResult result)
	{
		String retVal = "server/transcodertemplate/index";
		try
		{
			TranscoderEncodeConfig encode;
			// A non-empty appName reads the encode from the application's template, otherwise from
			// the vhost-level template.
			if (appName != null && !appName.isEmpty())
			{
				encode = TranscoderEncodeAppConfig.getObjectFromREST(vhost, appName, templateName, srcEncode, AdminUIHelper.getClientSecurity());
			}
			else
			{
				encode = TranscoderEncodeConfig.getObjectFromREST(vhost, templateName, srcEncode, AdminUIHelper.getClientSecurity());
			}
			// The copy is renamed and every occurrence of the source name in its stream name is
			// replaced, e.g. source "720p" and destination "720p_copy" turn "stream_720p" into
			// "stream_720p_copy".
			encode.encodeName = dstEncode;
			encode.templateName = templateName;
			encode.setDescription("Copy of: " + srcEncode);
			encode.streamName = encode.streamName.replace(srcEncode, dstEncode);
			// initUrl runs only after the key map holds the destination names for all five keys.
			encode.addToStringKeyMap("vhost", vhost);
			encode.addToStringKeyMap("appName", appName);
			encode.addToStringKeyMap("appType", appType);
			encode.addToStringKeyMap("templateName", templateName);
			encode.addToStringKeyMap("encodeName", dstEncode);
			encode.initUrl();
			// Each overlay URI gets the encode path segment swapped, e.g.
			// "/encodes/720p/overlays/" becomes "/encodes/720p_copy/overlays/".
			for (TranscoderOverlayEncodeConfig overlay : encode.getEncodeOverlays())
			{
				String oldStr = "/encodes/" + srcEncode + "/overlays/";
				String newStr = "/encodes/" + dstEncode + "/overlays/";
				overlay.setRestURI(overlay.getRestURI().replace(oldStr, newStr));
			}
			// Only the encode's own URI gets the server URL put in front before the POST; the
			// overlay URIs keep only the swapped segment.
			encode.setRestURI(AdminUIHelper.getClientSecurity().getServerURL() + encode.getRestURI());
			WMSResponse resp = encode.postObjectToREST(AdminUIHelper.getClientSecurity());
			// Either way the template page is rebuilt; on failure the response message is passed
			// as the page's generic message instead of the copied key.
			if (resp.isSuccess())
			{
				retVal = getTemplateSetup(vhost, appName, appType, templateName, model, "{transcoder.template.encode.copied}");
			}
			else
			{
				retVal = getTemplateSetup(vhost, appName, appType, templateName, model, resp.message);
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Validates and saves a template form; on validation or save failure it returns the template
	 * edit view, where the posted object is still under "formData" from Spring's model attribute
	 * binding.
	 */
	public String saveTemplate(String vhost, String appName, String appType, String templateName, ModelBase formData, BindingResult result, ModelMap model)
	{
		String retVal = "server/transcodertemplate/index";
		try
		{
			// A fresh model is built only to read getTemplateName for the name keys.
			TranscoderTemplateModel templateData = new TranscoderTemplateModel(vhost, appName, appType, templateName);
			model.put("action", formData.getAction());
			model.put("vhost", vhost);
			model.put("appName", appName);
			model.put("appType", appType);
			model.put("uiAppType", ApplicationModel.fixAppType(appType));
			model.put("templateName", templateData.getTemplateName());
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateData.getTemplateName()));
			model.put("mode", "edit");
			// Validation runs before any save; a general form error is added only when none is
			// already on "errorMessage", so a single message is shown.
			validator.validate(formData, result);
			if (result.hasErrors())
			{
				if (!result.hasFieldErrors("errorMessage"))
					result.rejectValue("errorMessage", "common.formError");
				return retVal;
			}
			WMSResponse resp = formData.saveData(result, model);
			// A failed save puts the response message on the form object and returns the edit view
			// without reloading.
			if (!resp.isSuccess())
			{
				formData.setErrorMessage(resp.message);
				return retVal;
			}
			// On success the page is rebuilt from the server, then the saved message is added,
			// warnings are no longer ignored and the keys are reset to view mode.
			retVal = getTemplateSetup(vhost, appName, appType, templateName, model);
			ModelBase newData = (ModelBase) model.get("formData");
			newData.addGenericMessage("{transcoder.template.formSaved}");
			newData.setIgnoreWarnings(false);
			model.put("vhost", vhost);
			model.put("templateName", templateName);
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
			model.put("mode", "view");
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Validates and saves an encode form, with action "new" creating it and any other action
	 * updating it.
	 */
	public String saveEncode(String vhost, String appName, String appType, String templateName, String encodeName, ModelBase formData, BindingResult result, ModelMap model)
	{
		String retVal = "server/transcoderencode/index";
		try
		{
			// The posted object is put under "formData" so the edit view can show it again on any
			// failure below.
			model.put("formData", formData);
			model.put("action", formData.getAction());
			model.put("vhost", vhost);
			model.put("appName", appName);
			model.put("appType", appType);
			model.put("uiAppType", ApplicationModel.fixAppType(appType));
			model.put("templateName", templateName);
			model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
			model.put("encodeName", encodeName);
			model.put("mode", "edit");
			// A null action counts as not "new"; the name key is overwritten with "[new]" only for
			// a new encode.
			if (formData.getAction() != null && formData.getAction().equals("new"))
			{
				model.put("encodeName", "[new]");
			}
			validator.validate(formData, result);
			if (result.hasErrors())
			{
				// loadOptions runs before the edit view is returned again after validation errors.
				formData.loadOptions();
				if (!result.hasFieldErrors("errorMessage"))
					result.rejectValue("errorMessage", "common.formError");
				return retVal;
			}
			// For a new encode the response is null-checked; success goes to the template page
			// with the added message.
			if (formData.getAction() != null && formData.getAction().equals("new"))
			{
				WMSResponse resp = formData.saveNewData(result, model);
				if (resp != null && resp.isSuccess())
				{
					retVal = getTemplateSetup(vhost, appName, appType, templateName, model);
					ModelBase newData = (ModelBase) model.get("formData");
					newData.addGenericMessage("{transcoder.template.encode.added}");
				}
				else
				{
					formData.setErrorMessage(resp.message);
					return retVal;
				}
			}
			else
			{
				WMSResponse resp = formData.saveData(result, model);
				if (resp.isSuccess())
				{
					// After a plain save, "quickEdit" returns to the template page and any other
					// action to the encode page; both replace "formData" before the message is
					// added.
					if (formData.getAction().equals("quickEdit"))
						retVal = getTemplateSetup(vhost, appName, appType, templateName, model);
					else
						retVal = getEncodeSetup(vhost, appName, appType, templateName, encodeName, model);
					ModelBase newData = (ModelBase) model.get("formData");
					newData.addGenericMessage("{transcoder.template.encode.formSaved}");
					newData.setIgnoreWarnings(false);
					model.put("vhost", vhost);
					model.put("templateName", templateName);
					model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
					model.put("encodeName", encodeName);
					model.put("mode", "view");
				}
				else
				{
					formData.setErrorMessage(resp.message);
					return retVal;
				}
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Validates and saves a stream name group; the dialog view "EditBasic" is returned in every
	 * case but an exception, with "closeDialog" true only after a successful save.
	 */
	public String saveStreamNameGroup(String vhost, String appName, String appType, String templateName, String streamNameGroup, ModelBase formData, BindingResult result, ModelMap model)
	{
		String retVal = "server/transcoderstreamnamegroup/EditBasic";
		try
		{
			validator.validate(formData, result);
			if (result.hasErrors())
			{
				formData.loadOptions();
				if (!result.hasFieldErrors("errorMessage"))
					result.rejectValue("errorMessage", "common.formError");
				return retVal;
			}
			// A null action counts as an update; "new" calls saveNewData and any other action
			// calls saveData.
			if (formData.getAction() != null && formData.getAction().equals("new"))
			{
				WMSResponse resp = formData.saveNewData(result, model);
				if (resp != null && resp.isSuccess())
				{
					// "formData" here is the posted object put by saveStreamNameGroupsForm, so the
					// message goes on the same object the dialog shows.
					ModelBase newData = (ModelBase) model.get("formData");
					newData.addGenericMessage("{transcoder.template.streamNameGroup.added}");
					model.put("closeDialog", true);
					model.put("vhost", vhost);
					model.put("templateName", templateName);
					model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
					model.put("mode", "view");
				}
				else
				{
					formData.setErrorMessage(resp.message);
					return retVal;
				}
			}
			else
			{
				// On a failed update the response message is put on the form object and the dialog
				// stays open.
				WMSResponse resp = formData.saveData(result, model);
				if (resp.isSuccess())
				{
					ModelBase newData = (ModelBase) model.get("formData");
					newData.addGenericMessage("transcoder.template.streamNameGroup.saved");
					model.put("closeDialog", true);
					model.put("vhost", vhost);
					model.put("templateName", templateName);
					model.put("templateDisplayName", TranscoderTemplateModel.getTemplateDisplayName(templateName));
					model.put("mode", "view");
				}
				else
				{
					formData.setErrorMessage(resp.message);
					return retVal;
				}
			}
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

}
