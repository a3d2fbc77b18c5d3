/*
 * Serves view and edit pages for a virtual host's performance settings and thread pool sizes, plus
 * a view-only ports page. GET handlers build a fresh model and pass it to showForm in "view" or
 * "edit" mode. POST handlers commit the bound form data, mark the fields to save, then call
 * validateAndSave. Both edit pages share VhostPerformanceModel but mark fields differently,
 * through setFieldsToSave or setFieldsToSaveThreadPool. The ports page uses VhostModel, whose host
 * port list it shows.
 */
package com.lanteza.wms.webapp.vhost;

import com.lanteza.wms.webapp.ControllerBase;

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
	/**
	 * View names; each handler passes its page's name to showForm, dataMismatch and
	 * validateAndSave.
	 */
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

	/**
	 * genericMessage is passed through to showForm: the save handlers give
	 * "{vhostsetup.formSaved}" and the GET handlers give null.
	 */
	public static String getVhostPerformance(String vhost, ModelMap model, String genericMessage)
	{
		return showForm(PERFORMANCE, vhost, new VhostPerformanceModel(vhost), model, "view", genericMessage);
	}

	public static String getVhostPerformanceThreadPool(String vhost, ModelMap model, String genericMessage)
	{
		return showForm(THREAD_POOL_SIZES, vhost, new VhostPerformanceModel(vhost), model, "view", genericMessage);
	}

	public static String getVhostPerformancePorts(String vhost, ModelMap model, String genericMessage)
	{
		return showForm(PORTS, vhost, new VhostModel(vhost), model, "view", genericMessage);
	}

	/**
	 * params = "vhost" makes the mapping match only when a vhost parameter is present.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostperformance/view.htm", params = "vhost")
	public String viewPerformance(@RequestParam String vhost, ModelMap model)
	{
		return getVhostPerformance(vhost, model, null);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostperformance/edit.htm", params = "vhost")
	public String editPerformance(@RequestParam String vhost, ModelMap model)
	{
		return showForm(PERFORMANCE, vhost, new VhostPerformanceModel(vhost), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/vhostperformance/edit.htm")
	public String savePerformance(@ModelAttribute("formData") VhostPerformanceModel formData, BindingResult result, ModelMap model)
	{
		// A failed commit goes to dataMismatch without validating or saving.
		if (!formData.commitUIData())
			return dataMismatch(PERFORMANCE, formData.getVhost(), result, model);
		// The save list is set after the commit and before validation; the models shown here check
		// fields only once that list exists.
		formData.setFieldsToSave();
		String retVal = validateAndSave(validator, PERFORMANCE, formData.getVhost(), formData, result, model);
		// A non-null result from validateAndSave is returned as the view; null leads back to the
		// view page with the saved message.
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
		return showForm(THREAD_POOL_SIZES, vhost, new VhostPerformanceModel(vhost), model, "edit", null);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/server/vhostperformance/threadpoolsizes/edit.htm")
	public String saveThreadPool(@ModelAttribute("formData") VhostPerformanceModel formData, BindingResult result, ModelMap model)
	{
		if (!formData.commitUIData())
			return dataMismatch(THREAD_POOL_SIZES, formData.getVhost(), result, model);
		// Same flow as savePerformance, but the fields are marked through
		// setFieldsToSaveThreadPool.
		formData.setFieldsToSaveThreadPool();
		String retVal = validateAndSave(validator, THREAD_POOL_SIZES, formData.getVhost(), formData, result, model);
		return retVal != null ? retVal : getVhostPerformanceThreadPool(formData.getVhost(), model, "{vhostsetup.formSaved}");
	}

	/**
	 * Ports are only viewed through this controller.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/server/vhostperformance/ports/view.htm", params = "vhost")
	public String viewPorts(@RequestParam String vhost, ModelMap model)
	{
		return getVhostPerformancePorts(vhost, model, null);
	}
}
