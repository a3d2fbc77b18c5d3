package com.lanteza.wms.webapp.vhost;

import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * A virtual host's performance pages: the processor counts and idle frequencies, the thread pool
 * sizes, and its host ports.
 */
@Controller
public class VhostPerformanceController extends ControllerBase
{
	public static final String PERFORMANCE = "server/vhostperformance/index";
	public static final String THREAD_POOL_SIZES = "server/vhostperformance/threadpoolsizes/index";
	public static final String PORTS = "server/vhostperformance/ports/index";

	@Autowired
	private Validator validator;

	@Override
	public void setValidator(Validator validator)
	{
		this.validator = validator;
	}

	private static String show(String view, String vhost, ModelBase formData, ModelMap model, String mode, String genericMessage)
	{
		String retVal = view;
		try
		{
			formData.loadUIData();
			formData.hasWarnings();
			if (genericMessage != null)
				formData.addGenericMessage(genericMessage);
			model.put("formData", formData);
			model.put("vhost", vhost);
			model.put("mode", mode);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	public static String getVhostPerformance(String vhost, ModelMap model, String genericMessage)
	{
		return show(PERFORMANCE, vhost, new VhostPerformanceModel(vhost), model, "view", genericMessage);
	}

	public static String getVhostPerformanceThreadPool(String vhost, ModelMap model, String genericMessage)
	{
		return show(THREAD_POOL_SIZES, vhost, new VhostPerformanceModel(vhost), model, "view", genericMessage);
	}

	public static String getVhostPerformancePorts(String vhost, ModelMap model, String genericMessage)
	{
		return show(PORTS, vhost, new VhostModel(vhost), model, "view", genericMessage);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostperformance/view.htm", params = "vhost")
	public String viewPerformance(@RequestParam String vhost, ModelMap model)
	{
		return getVhostPerformance(vhost, model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostperformance/edit.htm", params = "vhost")
	public String editPerformance(@RequestParam String vhost, ModelMap model)
	{
		return show(PERFORMANCE, vhost, new VhostPerformanceModel(vhost), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/vhostperformance/edit.htm")
	public String savePerformance(@ModelAttribute("formData") VhostPerformanceModel formData, BindingResult result, ModelMap model)
	{
		if (!formData.commitUIData())
			return dataMismatch(PERFORMANCE, formData.getVhost(), result, model);
		formData.setFieldsToSave();
		String retVal = save(PERFORMANCE, formData.getVhost(), formData, result, model);
		return retVal != null ? retVal : getVhostPerformance(formData.getVhost(), model, "{vhostsetup.formSaved}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostperformance/threadpoolsizes/view.htm", params = "vhost")
	public String viewThreadPool(@RequestParam String vhost, ModelMap model)
	{
		return getVhostPerformanceThreadPool(vhost, model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostperformance/threadpoolsizes/edit.htm", params = "vhost")
	public String editThreadPool(@RequestParam String vhost, ModelMap model)
	{
		return show(THREAD_POOL_SIZES, vhost, new VhostPerformanceModel(vhost), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/vhostperformance/threadpoolsizes/edit.htm")
	public String saveThreadPool(@ModelAttribute("formData") VhostPerformanceModel formData, BindingResult result, ModelMap model)
	{
		if (!formData.commitUIData())
			return dataMismatch(THREAD_POOL_SIZES, formData.getVhost(), result, model);
		formData.setFieldsToSaveThreadPool();
		String retVal = save(THREAD_POOL_SIZES, formData.getVhost(), formData, result, model);
		return retVal != null ? retVal : getVhostPerformanceThreadPool(formData.getVhost(), model, "{vhostsetup.formSaved}");
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostperformance/ports/view.htm", params = "vhost")
	public String viewPorts(@RequestParam String vhost, ModelMap model)
	{
		return getVhostPerformancePorts(vhost, model, null);
	}

	private static String dataMismatch(String view, String vhost, BindingResult result, ModelMap model)
	{
		result.rejectValue("errorMessage", "common.formErrorDataMismatch");
		model.put("vhost", vhost);
		model.put("mode", "edit");
		return view;
	}

	/**
	 * Validates and saves; returns the view to show again when that fails, null after a save.
	 */
	private String save(String view, String vhost, ModelBase formData, BindingResult result, ModelMap model)
	{
		try
		{
			model.put("vhost", vhost);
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
