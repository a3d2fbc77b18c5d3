package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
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
	public static final String JAVA_SETTINGS = "server/performance/javasettings/index";
	public static final String MEDIA_CACHE_TUNING = "server/performance/mediacachetuning/index";
	public static final String THREAD_POOL_SIZES = "server/performance/threadpoolsizes/index";

	@Autowired
	private Validator validator;

	@Override
	public void setValidator(Validator validator)
	{
		this.validator = validator;
	}

	private static String show(String view, ModelBase formData, ModelMap model, String mode, String genericMessage)
	{
		String retVal = view;
		try
		{
			formData.loadUIData();
			formData.hasWarnings();
			if (genericMessage != null)
				formData.addGenericMessage(genericMessage);
			model.put("formData", formData);
			model.put("mode", mode);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	public static String getJavaSettings(ModelMap model, String genericMessage)
	{
		return show(JAVA_SETTINGS, new ServerTuneModel(), model, "view", genericMessage);
	}

	public static String getMediaCacheTuning(ModelMap model, String genericMessage)
	{
		return show(MEDIA_CACHE_TUNING, new MediaCacheModel(), model, "view", genericMessage);
	}

	public static String getThreadPoolSizes(ModelMap model, String genericMessage)
	{
		return show(THREAD_POOL_SIZES, new ServerModel(""), model, "view", genericMessage);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/performance/javasettings/view.htm")
	public String viewJavaSettings(ModelMap model)
	{
		return getJavaSettings(model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/performance/javasettings/edit.htm")
	public String editJavaSettings(ModelMap model)
	{
		return show(JAVA_SETTINGS, new ServerTuneModel(), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/performance/javasettings/edit.htm")
	public String saveJavaSettings(@ModelAttribute("formData") ServerTuneModel formData, BindingResult result, ModelMap model)
	{
		if (!formData.commitUIData())
			return dataMismatch(JAVA_SETTINGS, result, model);
		formData.setFieldsToSave();
		String retVal = save(JAVA_SETTINGS, formData, result, model);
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
		return show(MEDIA_CACHE_TUNING, new MediaCacheModel(), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/performance/mediacachetuning/edit.htm")
	public String saveMediaCacheTuning(@ModelAttribute("formData") MediaCacheModel formData, BindingResult result, ModelMap model)
	{
		if (!formData.commitUIData())
			return dataMismatch(MEDIA_CACHE_TUNING, result, model);
		formData.setFieldsToSaveMediaCacheTuning();
		String retVal = save(MEDIA_CACHE_TUNING, formData, result, model);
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
		return show(THREAD_POOL_SIZES, new ServerModel(""), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/performance/threadpoolsizes/edit.htm")
	public String saveThreadPoolSizes(@ModelAttribute("formData") ServerModel formData, BindingResult result, ModelMap model)
	{
		if (!formData.commitUIData())
			return dataMismatch(THREAD_POOL_SIZES, result, model);
		formData.setFieldsToSaveThreadPoolSizes();
		String retVal = save(THREAD_POOL_SIZES, formData, result, model);
		return retVal != null ? retVal : getThreadPoolSizes(model, "{serversetup.formSaved}");
	}

	private static String dataMismatch(String view, BindingResult result, ModelMap model)
	{
		result.rejectValue("errorMessage", "common.formErrorDataMismatch");
		model.put("mode", "edit");
		return view;
	}

	/**
	 * Validates and saves; returns the view to show again when that fails, null after a save.
	 */
	private String save(String view, ModelBase formData, BindingResult result, ModelMap model)
	{
		try
		{
			model.put("mode", "edit");
			validator.validate(formData, result);
			if (result.hasErrors())
			{
				if (!result.hasFieldErrors("errorMessage"))
					result.rejectValue("errorMessage", "common.formError");
				return view;
			}
			WMSResponse resp = formData.saveData(result, model);
			if (resp == null || !resp.isSuccess())
			{
				formData.setErrorMessage(resp == null ? null : resp.message);
				return view;
			}
		}
		catch (Exception ex)
		{
			return GetErrorMsg(ex, model);
		}
		return null;
	}
}
