package com.lanteza.wms.webapp.application;

import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.ModelBaseAdv;
import com.lanteza.wms.webapp.application.drm.DRMModel;
import com.lanteza.wms.webapp.application.drm.DRMModelAdv;
import com.lanteza.wms.webapp.application.dvr.DVRModel;
import com.lanteza.wms.webapp.application.dvr.DVRModelAdv;
import com.lanteza.wms.webapp.application.publishers.PublishersModel;
import com.lanteza.wms.webapp.application.security.IncomingSecurityModel;
import com.lanteza.wms.webapp.application.security.OutgoingSecurityModel;
import com.lanteza.wms.webapp.application.streams.IncomingStreamsModel;
import com.lanteza.wms.webapp.application.transcoder.TranscoderAppModel;
import com.lanteza.wms.webapp.application.transcoder.TranscoderAppModelAdv;

import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;

/**
 * Builds the pages of one application. Each page section has its form model (formData), the
 * sections with advanced properties also have formDataAdv, and the main section has the module
 * list (formDataMod). Every page of a section is rendered by that section's index view.
 */
public class ApplicationHelper
{
	public static boolean isLiveApp(String appType)
	{
		return "live".equalsIgnoreCase(appType);
	}

	public static boolean isVODApp(String appType)
	{
		return "vod".equalsIgnoreCase(appType);
	}

	public static boolean isLiveEdgeApp(String appType)
	{
		return "liveedge".equalsIgnoreCase(appType);
	}

	public static boolean isVODEdgeApp(String appType)
	{
		return "vodedge".equalsIgnoreCase(appType);
	}

	public static boolean isLiveHTTPOriginApp(String appType)
	{
		return "livehttporigin".equalsIgnoreCase(appType);
	}

	public static boolean isVODHTTPOriginApp(String appType)
	{
		return "vodhttporigin".equalsIgnoreCase(appType);
	}

	public static String getIndexPath(String appType, String appSection)
	{
		// appType does not affect the path, so every application type shares the same section
		// views.
		return "applications/common/" + appSection + "/index";
	}

	/**
	 * The form model of a page section; an unknown section gets the application's main model.
	 */
	public static ModelBase getAppData(String vhost, String appName, String appType, String appSection)
	{
		// A null section means the main page.
		String section = appSection == null ? "main" : appSection;
		if (section.equals("securityplayback"))
			return new OutgoingSecurityModel(vhost, appName, appType, section);
		if (section.equals("securitypub") || section.equals("securitypublishing"))
			return new IncomingSecurityModel(vhost, appName, appType, section);
		if (section.equals("ndvr"))
			return new DVRModel(vhost, appName, appType, section);
		if (section.equals("transcoder"))
			return new TranscoderAppModel(vhost, appName, appType, section);
		// This is a prefix test, so every section starting with "drm" gets the DRM model. The
		// exact-name tests above it run first.
		if (section.startsWith("drm"))
			return new DRMModel(vhost, appName, appType, section);
		if (section.equals("incomingstreams"))
			return new IncomingStreamsModel(vhost, appName, appType, section);
		if (section.equals("publishers"))
			return new PublishersModel(vhost, appName, appType, section);
		// Any other section, main included, gets ApplicationModel, which is what brings the module
		// list onto the page.
		return new ApplicationModel(vhost, appName, appType, section);
	}

	/**
	 * The advanced-properties model of a page section, or null when the section has none.
	 */
	public static ModelBaseAdv getAppDataAdv(String vhost, String appName, String appType, String appSection, String advSection)
	{
		String section = appSection == null ? "main" : appSection;
		// Sections without advanced properties get null, so callers check the result before use.
		if (section.equals("main"))
			return new ApplicationModelAdv(vhost, appName, appType, section, advSection);
		if (section.equals("ndvr"))
			return new DVRModelAdv(vhost, appName, appType, section, advSection);
		if (section.equals("transcoder"))
			return new TranscoderAppModelAdv(vhost, appName, appType, section, advSection);
		if (section.startsWith("drm"))
			return new DRMModelAdv(vhost, appName, appType, section, advSection);
		return null;
	}

	private static void putPageAttributes(String vhost, String appName, String appType, String appSection, ModelMap model, String mode)
	{
		model.put("vhost", vhost);
		model.put("appName", appName);
		// The type is lowercased for the views, and a null type stays null.
		model.put("appType", appType == null ? null : appType.toLowerCase());
		model.put("uiAppType", ApplicationModelBase.fixAppType(appType));
		model.put("appSection", appSection);
		model.put("mode", mode);
	}

	public static String showApp(String vhost, String appName, String appType, String appSection, ModelMap model)
	{
		return showApp(vhost, appName, appType, appSection, model, null);
	}

	/**
	 * Shows a section in view mode with all its models loaded; genericMessage, when given, is
	 * shown as a notice on the page.
	 */
	public static String showApp(String vhost, String appName, String appType, String appSection, ModelMap model, String genericMessage)
	{
		String retVal = getIndexPath(appType, appSection);
		try
		{
			ModelBase data = getAppData(vhost, appName, appType, appSection);
			// The result is ignored here. A refused load still shows what was loaded, while a 404
			// is thrown and shows the error page.
			data.loadUIData();
			data.hasWarnings();
			if (genericMessage != null)
				data.addGenericMessage(genericMessage);
			model.put("formData", data);

			// The view page always loads every advanced section.
			ModelBaseAdv dataAdv = getAppDataAdv(vhost, appName, appType, appSection, "*");
			if (dataAdv != null)
			{
				dataAdv.loadUIData();
				dataAdv.hasWarnings();
				model.put("formDataAdv", dataAdv);
			}

			if (data instanceof ApplicationModel)
			{
				ApplicationModulesModel dataMod = new ApplicationModulesModel(vhost, appName, appType, appSection);
				dataMod.loadUIData();
				model.put("formDataMod", dataMod);
			}

			putPageAttributes(vhost, appName, appType, appSection, model, "view");
		}
		catch (Exception ex)
		{
			retVal = ControllerBase.GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Shows a section's basic form in edit mode; action ("new" after an application is created)
	 * is kept on the form.
	 */
	public static String showAppEdit(String vhost, String appName, String appType, String appSection, ModelMap model, String action)
	{
		String retVal = getIndexPath(appType, appSection);
		try
		{
			ModelBase data = getAppData(vhost, appName, appType, appSection);
			// Unlike the view page, editing refuses a form whose data could not be loaded.
			if (!data.loadUIData())
				return ControllerBase.GetErrorMsg(new IllegalStateException("Unable to load the form data"), model);
			data.hasWarnings();
			data.setAction(action);
			model.put("formData", data);

			// The advanced and module models are put unloaded, since this page edits only the
			// basic form.
			ModelBaseAdv dataAdv = getAppDataAdv(vhost, appName, appType, appSection, "*");
			if (dataAdv != null)
				model.put("formDataAdv", dataAdv);
			if (data instanceof ApplicationModel)
				model.put("formDataMod", new ApplicationModulesModel(vhost, appName, appType, appSection));

			putPageAttributes(vhost, appName, appType, appSection, model, "edit");
			model.put("action", action);
		}
		catch (Exception ex)
		{
			retVal = ControllerBase.GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Shows one advanced section of a page for editing.
	 */
	public static String showAppEditAdv(String vhost, String appName, String appType, String appSection, String advSection, ModelMap model)
	{
		String retVal = getIndexPath(appType, appSection);
		try
		{
			ModelBaseAdv dataAdv = getAppDataAdv(vhost, appName, appType, appSection, advSection);
			if (dataAdv == null)
				dataAdv = new ApplicationModelAdv(vhost, appName, appType, appSection, advSection);
			dataAdv.loadUIData();
			dataAdv.hasWarnings();
			model.put("formDataAdv", dataAdv);

			ModelBase data = getAppData(vhost, appName, appType, appSection);
			// This is left unloaded, as only the advanced form is edited.
			model.put("formData", data);
			if (data instanceof ApplicationModel)
				model.put("formDataMod", new ApplicationModulesModel(vhost, appName, appType, appSection));

			putPageAttributes(vhost, appName, appType, appSection, model, "edit");
		}
		catch (Exception ex)
		{
			retVal = ControllerBase.GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Shows the module list of an application for editing.
	 */
	public static String showAppEditMod(String vhost, String appName, String appType, String appSection, ModelMap model)
	{
		String retVal = getIndexPath(appType, appSection);
		try
		{
			ApplicationModulesModel dataMod = new ApplicationModulesModel(vhost, appName, appType, appSection);
			dataMod.loadUIData();
			model.put("formDataMod", dataMod);
			model.put("formData", getAppData(vhost, appName, appType, appSection));
			ModelBaseAdv dataAdv = getAppDataAdv(vhost, appName, appType, appSection, "*");
			if (dataAdv != null)
				model.put("formDataAdv", dataAdv);

			putPageAttributes(vhost, appName, appType, appSection, model, "edit");
		}
		catch (Exception ex)
		{
			retVal = ControllerBase.GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * The form was edited against data that has changed since: the edit page is shown again with
	 * the submitted values and a data-mismatch error.
	 */
	public static String formDataMismatch(ModelBase formData, BindingResult result, ModelMap model)
	{
		result.rejectValue("errorMessage", "common.formErrorDataMismatch");
		String vhost = null;
		String appName = null;
		String appType = null;
		String section = null;
		// Only an application model carries the page identity. For any other form the attributes
		// stay null.
		if (formData instanceof ApplicationModelBase)
		{
			ApplicationModelBase data = (ApplicationModelBase) formData;
			vhost = data.getVhost();
			appName = data.getUiAppName();
			appType = data.getAppType();
			section = data.getSection();
		}
		putPageAttributes(vhost, appName, appType, section, model, "edit");
		return getIndexPath(appType, section);
	}

	/**
	 * Validates and saves a section's form. Errors keep the edit page; after a save the section
	 * is shown again, loaded from the server, with a saved notice.
	 */
	public static String saveForm(String vhost, String appType, String appSection, ModelBase formData, String appName, BindingResult result, ModelMap model, Validator validator)
	{
		// These are set before saving so that a view shown again for errors has the page
		// attributes. validateAndSave gets a null vhost, so it leaves the vhost put here.
		putPageAttributes(vhost, appName, appType, appSection, model, "edit");
		String retVal = ControllerBase.validateAndSave(validator, getIndexPath(appType, appSection), null, formData, result, model);
		// After a save, showApp reloads from the server and switches the page to view mode. The
		// braces make getMessage look up the saved notice.
		return retVal != null ? retVal : showApp(vhost, appName, appType, appSection, model, "{appconfig.formSaved}");
	}
}
