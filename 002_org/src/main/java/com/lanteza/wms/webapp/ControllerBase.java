package com.lanteza.wms.webapp;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSResponse;

import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;

/**
 * Base of the web manager's controllers: the REST credentials of the signed-in user, and the
 * error page that a failed request falls back to.
 */
public class ControllerBase
{
	private static final WMSLogger LOG = WMSLoggerFactory.getLogger(ControllerBase.class);

	private Validator validator;

	public void setValidator(Validator validator)
	{
		this.validator = validator;
	}

	public WMSClientSecurity getClientSecurity()
	{
		return AdminUIHelper.getClientSecurity();
	}

	/**
	 * Logs the failure and shows it through the response view.
	 */
	public static String GetErrorMsg(Exception ex, ModelMap model)
	{
		LOG.error("ControllerBase.GetErrorMsg", ex);
		// Exceptions such as a bare NullPointerException carry no message, so their toString
		// stands in for it.
		String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		WMSResponse response = new WMSResponse();
		response.success = false;
		response.message = message;
		model.put("response", response);
		model.put("error", message);
		// Every failure goes to the one WMSResponse view, whatever view the caller asked for.
		return "WMSResponse";
	}

	/**
	 * Loads a form model and shows it in the given mode; genericMessage, when given, is shown as a
	 * notice. A null vhost is left off the page.
	 */
	protected static String showForm(String view, String vhost, ModelBase formData, ModelMap model, String mode, String genericMessage)
	{
		String retVal = view;
		try
		{
			if (!formData.loadUIData())
				return GetErrorMsg(new IllegalStateException("Unable to load the form data"), model);
			// Called only for its side effect, which copies the REST objects' warnings into the
			// form.
			formData.hasWarnings();
			if (genericMessage != null)
				formData.addGenericMessage(genericMessage);
			model.put("formData", formData);
			putPageAttributes(vhost, mode, model);
		}
		catch (Exception ex)
		{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	protected static String dataMismatch(String view, String vhost, BindingResult result, ModelMap model)
	{
		result.rejectValue("errorMessage", "common.formErrorDataMismatch");
		putPageAttributes(vhost, "edit", model);
		return view;
	}

	/**
	 * Validates and saves a form in edit mode; returns the view to show again when that fails,
	 * null after a save.
	 */
	public static String validateAndSave(Validator validator, String view, String vhost, ModelBase formData, BindingResult result, ModelMap model)
	{
		try
		{
			putPageAttributes(vhost, "edit", model);
			validator.validate(formData, result);
			if (result.hasErrors())
			{
				// A rejection of errorMessage that the validator already made is kept rather than
				// doubled with the generic one.
				if (!result.hasFieldErrors("errorMessage"))
					result.rejectValue("errorMessage", "common.formError");
				return view;
			}
			WMSResponse resp = formData.saveData(result, model);
			if (resp == null || !resp.isSuccess())
			{
				// A null response clears the form's error message instead of setting one.
				formData.setErrorMessage(resp == null ? null : resp.message);
				return view;
			}
		}
		catch (Exception ex)
		{
			return GetErrorMsg(ex, model);
		}
		// Null tells the caller that the save went through, so the caller picks the next view.
		return null;
	}

	private static void putPageAttributes(String vhost, String mode, ModelMap model)
	{
		if (vhost != null)
			model.put("vhost", vhost);
		model.put("mode", mode);
	}

	public static String createJSONMessage(String status, String message)
	{
		return "{\"status\":\"" + jsonEscape(status) + "\",\"message\":\"" + jsonEscape(message) + "\"}";
	}

	private static String jsonEscape(String text)
	{
		// A null status or message is written as an empty JSON string.
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray())
		{
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
