/*
 * Serves three server performance forms, each with a GET view page, a GET edit page and a POST
 * save. Every page is drawn by showForm with a newly built model and a mode of "view" or "edit". A
 * save runs in a fixed order: commitUIData applies the bound form fields to the model, a
 * setFieldsToSave variant picks which fields go out, then validateAndSave checks and saves them.
 * The static getters show the view page with an optional message, as each save does on success.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.mediacache.MediaCacheModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The server's performance pages: Java settings, media cache tuning and thread pool sizes. Each
 * is shown in view or edit mode and saved like the other server setup forms.
 */
@Controller
public class PerformanceController extends ControllerBase
{
	/**
	 * View names shared by the GET and POST handlers of each form and passed on to dataMismatch
	 * and validateAndSave.
	 */
	public static final String JAVA_SETTINGS = "server/performance/javasettings/index";
	public static final String MEDIA_CACHE_TUNING = "server/performance/mediacachetuning/index";
	public static final String THREAD_POOL_SIZES = "server/performance/threadpoolsizes/index";

	/**
	 * Injected by Spring and also settable through the override below; each save passes it to
	 * validateAndSave.
	 */
	@Autowired
	private Validator validator;

	@Override
	public void setValidator(Validator validator)
	{
		this.validator = validator;
	}

	/**
	 * Shows the Java settings page in view mode; genericMessage is null on a plain view and a
	 * message key after a save.
	 */
	public static String getJavaSettings(ModelMap model, String genericMessage)
	{
		return showForm(JAVA_SETTINGS, null, new ServerTuneModel(), model, "view", genericMessage);
	}

	public static String getMediaCacheTuning(ModelMap model, String genericMessage)
	{
		return showForm(MEDIA_CACHE_TUNING, null, new MediaCacheModel(), model, "view", genericMessage);
	}

	public static String getThreadPoolSizes(ModelMap model, String genericMessage)
	{
		// The thread pool sizes form is backed by a ServerModel built with an empty string.
		return showForm(THREAD_POOL_SIZES, null, new ServerModel(""), model, "view", genericMessage);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/performance/javasettings/view.htm")
	public String viewJavaSettings(ModelMap model)
	{
		return getJavaSettings(model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/performance/javasettings/edit.htm")
	public String editJavaSettings(ModelMap model)
	{
		return showForm(JAVA_SETTINGS, null, new ServerTuneModel(), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/performance/javasettings/edit.htm")
	public String saveJavaSettings(@ModelAttribute("formData") ServerTuneModel formData, BindingResult result, ModelMap model)
	{
		// A false result means the bound data could not be applied to the model, so the form goes
		// to dataMismatch and nothing is saved.
		if (!formData.commitUIData())
			return dataMismatch(JAVA_SETTINGS, null, result, model);
		// Must follow commitUIData and come before validation, since the field list decides what
		// is checked: ServerTuneModel requires the heap size only when it is listed.
		formData.setFieldsToSave();
		String retVal = validateAndSave(validator, JAVA_SETTINGS, null, formData, result, model);
		// A non-null result is the view validateAndSave picked, returned as is; null leads back to
		// the view page with the saved message.
		return retVal != null ? retVal : getJavaSettings(model, "{serversetup.formSaved}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/performance/mediacachetuning/view.htm")
	public String viewMediaCacheTuning(ModelMap model)
	{
		return getMediaCacheTuning(model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/performance/mediacachetuning/edit.htm")
	public String editMediaCacheTuning(ModelMap model)
	{
		return showForm(MEDIA_CACHE_TUNING, null, new MediaCacheModel(), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/performance/mediacachetuning/edit.htm")
	public String saveMediaCacheTuning(@ModelAttribute("formData") MediaCacheModel formData, BindingResult result, ModelMap model)
	{
		if (!formData.commitUIData())
			return dataMismatch(MEDIA_CACHE_TUNING, null, result, model);
		// The media cache model marks its fields for this page through its own method rather than
		// setFieldsToSave.
		formData.setFieldsToSaveMediaCacheTuning();
		String retVal = validateAndSave(validator, MEDIA_CACHE_TUNING, null, formData, result, model);
		return retVal != null ? retVal : getMediaCacheTuning(model, "{serversetup.formSaved}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/performance/threadpoolsizes/view.htm")
	public String viewThreadPoolSizes(ModelMap model)
	{
		return getThreadPoolSizes(model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/performance/threadpoolsizes/edit.htm")
	public String editThreadPoolSizes(ModelMap model)
	{
		return showForm(THREAD_POOL_SIZES, null, new ServerModel(""), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/performance/threadpoolsizes/edit.htm")
	public String saveThreadPoolSizes(@ModelAttribute("formData") ServerModel formData, BindingResult result, ModelMap model)
	{
		if (!formData.commitUIData())
			return dataMismatch(THREAD_POOL_SIZES, null, result, model);
		// Marks the thread pool fields through ServerModel's method for this page.
		formData.setFieldsToSaveThreadPoolSizes();
		String retVal = validateAndSave(validator, THREAD_POOL_SIZES, null, formData, result, model);
		return retVal != null ? retVal : getThreadPoolSizes(model, "{serversetup.formSaved}");
	}
}
