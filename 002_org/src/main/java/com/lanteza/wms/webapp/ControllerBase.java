package com.lanteza.wms.webapp;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSResponse;

import org.springframework.ui.ModelMap;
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
		String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		WMSResponse response = new WMSResponse();
		response.success = false;
		response.message = message;
		model.put("response", response);
		model.put("error", message);
		return "WMSResponse";
	}

	public static String createJSONMessage(String status, String message)
	{
		return "{\"status\":\"" + jsonEscape(status) + "\",\"message\":\"" + jsonEscape(message) + "\"}";
	}

	private static String jsonEscape(String text)
	{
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
