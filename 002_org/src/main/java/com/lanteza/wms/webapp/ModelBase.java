package com.lanteza.wms.webapp;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidatorContext;

import org.restlet.resource.ResourceException;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;

/**
 * Base of the web manager's form models. A model wraps the REST config objects named by
 * getAllConfigBaseObjects: loadUIData fetches them and copies them into the form fields,
 * commitUIData fetches them again and checks that the version the form was loaded with is still
 * current, and saveData, saveNewData and deleteData send them back through the REST API.
 */
@ModelBaseValid
public class ModelBase
{
	private static final WMSLogger LOG = WMSLoggerFactory.getLogger(ModelBase.class);

	private static final Pattern MESSAGE_KEY = Pattern.compile("\\{([^{}\\s]+)\\}");

	/**
	 * Daemon threads do not keep the JVM from exiting. The cached pool makes threads as tasks need
	 * them and reuses idle ones.
	 */
	private static final ExecutorService executorService = Executors.newCachedThreadPool(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "ModelBaseREST");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * This is static, so one locale serves every model and request, and changing it changes
	 * message lookup everywhere.
	 */
	public static Locale currentLocale = Locale.ENGLISH;

	protected List<String> saveFieldList = null;
	protected boolean ignoreWarnings = false;
	protected String action = null;
	protected long version = 0;
	protected String errorMessage = null;
	protected List<String> genericMessages = new ArrayList<String>();
	protected Map<String, String> warningMessages = new LinkedHashMap<String, String>();

	public Locale getCurrentLocale()
	{
		return currentLocale;
	}

	public boolean isIgnoreWarnings()
	{
		return ignoreWarnings;
	}

	public void setIgnoreWarnings(boolean ignoreWarnings)
	{
		this.ignoreWarnings = ignoreWarnings;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public long getVersion()
	{
		return version;
	}

	public void setVersion(long version)
	{
		this.version = version;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = getMessage(errorMessage);
	}

	public List<String> getGenericMessages()
	{
		return genericMessages;
	}

	public void addGenericMessage(String message)
	{
		genericMessages.add(getMessage(message));
	}

	public Map<String, String> getWarningMessages()
	{
		return warningMessages;
	}

	public List<String> getSaveFieldList()
	{
		return saveFieldList;
	}

	public WMSClientSecurity getClientSecurity()
	{
		return AdminUIHelper.getClientSecurity();
	}

	public ExecutorService getExecutorService()
	{
		return executorService;
	}

	/**
	 * Name of the warning entry that holds this model's form-wide warnings.
	 */
	public String getWarningsParameterName()
	{
		return "generic";
	}

	/**
	 * Version of the loaded REST objects; a model whose objects carry a version overrides this.
	 */
	public long getDataVersion()
	{
		return 0;
	}

	/**
	 * The version a REST object carries; 0 when it has none or is missing.
	 */
	protected static long parseVersion(ConfigBase config)
	{
		try
		{
			// A missing config and a version that is not a number both give 0.
			return Long.parseLong(config.getVersion());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		return new ArrayList<ConfigBase>();
	}

	public boolean loadRESTObjects()
	{
		return true;
	}

	public void loadOptions()
	{
	}

	/**
	 * Loads the REST objects. A refusal of the REST API leaves the objects it did not hand back as
	 * they were and returns false; a 404 is thrown on to the callers that look for it.
	 */
	public boolean loadUIData()
	{
		boolean retVal = false;
		try
		{
			retVal = loadRESTObjects();
		}
		catch (ResourceException e)
		{
			if (e.getStatus().getCode() == 404)
				throw e;
			LOG.warn("ModelBase.loadUIData: " + e.getMessage());
		}
		// This is set even when the load failed, so the form carries the version of whatever was
		// loaded.
		version = getDataVersion();
		return retVal;
	}

	/**
	 * Fetches the REST objects again so the form's values go onto the current server state. A new
	 * object has nothing to fetch. False means the objects changed since the form was loaded.
	 */
	public boolean commitUIData()
	{
		if (action != null && action.equals("new"))
			return true;
		// version holds the value submitted with the form, while getDataVersion reflects the
		// reload below.
		long formVersion = version;
		loadRESTObjects();
		// A form version of 0 means the form carried no version, so no check is made. A
		// ResourceException from the reload is not caught here.
		return formVersion == 0 || formVersion == getDataVersion();
	}

	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
	}

	public boolean isValid(ConstraintValidatorContext context)
	{
		return isValid(context, true);
	}

	public boolean isValid(ConstraintValidatorContext context, boolean validState)
	{
		boolean retVal = validState;
		for (ConfigBase config : getAllConfigBaseObjects())
		{
			if (config != null)
				retVal &= config.isValid(context);
		}
		return retVal;
	}

	public boolean hasWarnings()
	{
		// With warnings ignored nothing is collected, and the warning map stays as it was.
		if (ignoreWarnings)
			return false;
		boolean retVal = false;
		for (ConfigBase config : getAllConfigBaseObjects())
		{
			if (config != null && config.hasWarnings())
			{
				retVal = true;
				for (Map.Entry<String, String> warning : config.getWarningMessages().entrySet())
					addWarningMessage(warning.getKey(), warning.getValue());
			}
		}
		return retVal;
	}

	public void addErrorMessage(ConstraintValidatorContext context, String node, String message)
	{
		// A null context, as outside bean validation, records nothing.
		if (context != null)
			context.buildConstraintViolationWithTemplate(message).addNode(node).addConstraintViolation();
	}

	public void addWarningMessage(String message)
	{
		addWarningMessage(getWarningsParameterName(), message, false, true);
	}

	public void addWarningMessage(String node, String message)
	{
		addWarningMessage(node, message, false, false);
	}

	/**
	 * Stores a warning for a form field. With append set, a second warning for the same field is
	 * added on a new line instead of replacing the first; with escapeHtml set, the text is shown
	 * as plain text.
	 */
	public void addWarningMessage(String node, String message, boolean escapeHtml, boolean append)
	{
		String text = getMessage(message);
		if (escapeHtml)
			text = org.apache.commons.lang.StringEscapeUtils.escapeHtml(text);
		String existing = warningMessages.get(node);
		// For example, "A" then "B" gives "A<br/>B", and adding "A" again changes nothing because
		// the text is already there. The check runs on the escaped text.
		if (append && existing != null && !existing.contains(text))
			text = existing + "<br/>" + text;
		warningMessages.put(node, text);
	}

	/**
	 * Copies another model's form-wide warning into this model's form-wide warning.
	 */
	public void setGenericWarningFromModel(ModelBase other)
	{
		// Calling hasWarnings on the other model collects its warnings first. A model that ignores
		// warnings gives nothing.
		if (other == null || !other.hasWarnings())
			return;
		String warning = other.getWarningMessages().get("generic");
		if (warning != null)
			addWarningMessage("generic", warning, false, true);
	}

	public WMSResponse saveData(BindingResult result, ModelMap model)
	{
		return sendToREST(0);
	}

	/**
	 * Sends a new object; a refused one leaves the REST API's message on the form.
	 */
	public WMSResponse saveNewData(BindingResult result, ModelMap model)
	{
		WMSResponse retVal = sendToREST(1);
		if (retVal != null && !retVal.isSuccess())
			setErrorMessage(retVal.message);
		return retVal;
	}

	public WMSResponse deleteData(BindingResult result, ModelMap model)
	{
		return sendToREST(2);
	}

	/**
	 * Called on each REST object before it is sent, so a model can fill in its URL.
	 */
	protected void prepareForREST(ConfigBase config)
	{
	}

	private WMSResponse sendToREST(int mode)
	{
		WMSResponse retVal = new WMSResponse();
		retVal.success = true;
		WMSClientSecurity security = getClientSecurity();
		for (ConfigBase config : getAllConfigBaseObjects())
		{
			if (config == null)
				continue;
			prepareForREST(config);
			try
			{
				// Mode 0 puts, 1 posts, and any other value deletes.
				if (mode == 0)
					retVal = config.putObjectToREST(security);
				else if (mode == 1)
					retVal = config.postObjectToREST(security);
				else
					retVal = config.deleteObjectToREST(security);
			}
			catch (ResourceException e)
			{
				LOG.warn("ModelBase.sendToREST: " + config.getRestURI(), e);
				retVal = new WMSResponse();
				retVal.success = false;
				retVal.message = e.getMessage();
				// When the error list of the config's last exception has entries, its message
				// replaces the ResourceException's.
				if (config.currentException != null && !config.currentException.errors.isEmpty())
					retVal.message = config.currentException.getMessage();
			}
			// This stops at the first failure or null response: objects already sent stay sent,
			// and later ones are not sent. An empty list returns success.
			if (retVal == null || !retVal.isSuccess())
				break;
		}
		return retVal;
	}

	public int getInt(String value)
	{
		// A null value reaches parseInt as null and throws NumberFormatException, as a blank or
		// non-numeric value does.
		return Integer.parseInt(value == null ? null : value.trim());
	}

	public boolean isValidFileName(String name)
	{
		// Names may not contain \ / : * ? " < > |. Paths allow the separators and the colon, and
		// stream names allow / and : but not \.
		return name != null && !name.trim().isEmpty() && !name.matches(".*[\\\\/:*?\"<>|].*");
	}

	public boolean isValidPath(String path)
	{
		return path != null && !path.trim().isEmpty() && !path.matches(".*[*?\"<>|].*");
	}

	public boolean isValidStreamName(String name)
	{
		return name != null && !name.trim().isEmpty() && !name.matches(".*[\\\\*?\"<>|].*");
	}

	/**
	 * Returns the trimmed address when it is an IPv4 address, where any part may be the "*"
	 * wildcard, or an IPv6 address; returns null otherwise.
	 */
	public String isValidIP(String ip)
	{
		if (ip == null)
			return null;
		String addr = ip.trim();
		// Each of the four parts is 0 to 255 or "*", as in "192.168.*.*".
		if (addr.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d|\\*)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d|\\*)"))
			return addr;
		// Anything with a colon, made only of hex digits, colons and dots, with at most seven
		// colons, is taken as IPv6. For example, "::1" passes.
		if (addr.contains(":") && addr.matches("[0-9A-Fa-f:.]+") && addr.split(":", -1).length <= 8)
			return addr;
		return null;
	}

	public String fixFilePathSlashes(String path)
	{
		if (path == null)
			return null;
		String retVal = path.trim().replace('\\', '/');
		// For example, " C:\data\ " becomes "C:/data", while a lone "/" is kept.
		while (retVal.length() > 1 && retVal.endsWith("/"))
			retVal = retVal.substring(0, retVal.length() - 1);
		return retVal;
	}

	/**
	 * Replaces each {key} in the text with its entry in the ValidationMessages bundle; text that
	 * is itself a key is looked up whole. Keys without an entry are left as they are.
	 */
	public static String getMessage(String text)
	{
		if (text == null)
			return null;
		ResourceBundle messages;
		try
		{
			// When there is no bundle for the locale or a default, the text is left as it is.
			messages = ResourceBundle.getBundle("ValidationMessages", currentLocale);
		}
		catch (MissingResourceException e)
		{
			return text;
		}
		// The whole text is looked up as a key, e.g. "common.formError", before any {key} inside
		// it.
		if (messages.containsKey(text))
			return messages.getString(text);
		StringBuffer sb = new StringBuffer();
		Matcher matcher = MESSAGE_KEY.matcher(text);
		while (matcher.find())
		{
			String key = matcher.group(1);
			// quoteReplacement keeps $ and \ in bundle text literal. For example, "{a.b} is
			// required" with a.b = "Name" gives "Name is required".
			matcher.appendReplacement(sb, Matcher.quoteReplacement(messages.containsKey(key) ? messages.getString(key) : matcher.group()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
