/*
 * Loads, saves, copies and connects one stream file, which is kept on disk as a lenient JSON map.
 * Loading reads the whole map into extraOptions with readOptions; each field marked
 * WMSJSONVariable then takes its entry out by name, so what remains are the extras. Saving reads
 * the file again and overwrites only the marked fields' entries before writeOptions writes the map
 * back. The names come from the constructor or, for a REST request, from doInit, and getBaseDir
 * and setPathMap borrow their values from a StreamFilesConfig built from one of this object's
 * string variables.
 */
package com.lanteza.wms.rest.vhost.streamfiles;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.http.streammanager.HTTPStreamManager;
import com.lanteza.wms.http.streammanager.NextLoadMessages;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSJSONVariable;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.restlet.resource.ResourceException;

/**
 * One stream file of a virtual host: a JSON map whose source entry is what the server pulls; the
 * other entries are its extra options.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("StreamFile")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/streamfiles/{streamfile}", restVerbs = "GET,DELETE,PUT,POST", xmlFilename = "{streamfile}.stream")
public class StreamFileConfig extends ConfigBase
{
	/**
	 * Excluded from XML; the constructor or doInit sets it.
	 */
	@XStreamOmitField
	protected String vhostName;

	@XStreamOmitField
	protected String streamFile;

	/**
	 * Taken from a StreamFilesConfig in setPathMap rather than built here.
	 */
	@XStreamOmitField
	protected Map<String, String> pathMap;

	/**
	 * Filled on load from the JSON entry of the same name and written back on save. It is kept as
	 * text, so a number in the file arrives in its toString form.
	 */
	@JsonProperty("uri")
	@XStreamAlias("URI")
	@WMSJSONVariable(name = "uri")
	protected String uri;

	/**
	 * Starts empty. After a load it holds only the entries that no marked field claimed.
	 */
	@XStreamOmitField
	protected TreeMap<String, Object> extraOptions = new TreeMap<String, Object>();

	public StreamFileConfig()
	{
	}

	/**
	 * Used outside a REST request, as by StreamFileAction. The key map gets both names before
	 * initUrl is called.
	 */
	public StreamFileConfig(String vhostName, String streamFile)
	{
		this.vhostName = vhostName;
		this.streamFile = streamFile;
		addToStringKeyMap(Utils.valueOf("", 57 + 69), vhostName);
		addToStringKeyMap(Utils.valueOf("", 28 * 4), streamFile);
		initUrl();
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Request path values go into the key map before setPathMap, which reads a string
		// variable.
		vhostName = addToStringKeyMapFromRequest(Utils.valueOf("", 13 - 28));
		streamFile = addToStringKeyMapFromRequest(Utils.valueOf("", 19 + 42));
		setPathMap();
	}

	// The same path variables as the virtual host's list of stream files.
	public void setPathMap()
	{
		StreamFilesConfig streamFiles = new StreamFilesConfig(getStringVariable(Utils.valueOf("", -52 + 7)));
		streamFiles.setPathMap();
		pathMap = streamFiles.pathMap;
	}

	protected String getBaseDir()
	{
		// Builds a new StreamFilesConfig on every call; getFilename and copyAction both go through
		// here.
		return new StreamFilesConfig(getStringVariable(Utils.valueOf("", -10 + 79))).getBaseDir();
	}

	@Override
	public String getFilename()
	{
		// The parts are joined with no separator added, so the result depends on getBaseDir ending
		// in one.
		return getBaseDir() + getXMLFilename();
	}

	@Override
	protected boolean loadObjectFromFile(String filePath)
	{
		File file = new File(filePath);
		// File.lastModified gives 0 for a missing file, so version then becomes "0".
		version = file.lastModified() + "";
		// This must run before the loop, which removes claimed entries from the map it fills.
		loadExtraOptions(filePath);
		try
		{
			for (Field field : getDeclaredFields())
			{
				WMSJSONVariable variable = field.getAnnotation(WMSJSONVariable.class);
				if (variable == null)
					continue;
				// Removing the entry rather than reading it leaves only the unclaimed entries in
				// extraOptions.
				Object value = extraOptions.remove(variable.name());
				field.setAccessible(true);
				// An absent or null entry records the field in missingVariables and leaves the
				// field as it was.
				if (value != null)
					field.set(this, value.toString());
				else
					missingVariables.add(field.getName());
			}
		}
		catch (IllegalAccessException e)
		{
			// Fields set before the failure keep their new values.
			logException("Cannot load stream file " + filePath, e);
			return false;
		}
		return true;
	}

	// Reads the whole map of the stream file into extraOptions; the fields take their entries out of it.
	protected void loadExtraOptions(String filePath)
	{
		try
		{
			extraOptions = readOptions(filePath);
		}
		catch (IOException e)
		{
			logException("Cannot read stream file " + filePath, e);
			// A read or parse failure is logged and treated as an empty file, so every marked
			// field then counts as missing.
			extraOptions = new TreeMap<String, Object>();
		}
	}

	// Writes the fields into the map already in the file, so the options it holds stay.
	@Override
	protected WMSResponse saveObjectToFile(String filePath)
	{
		WMSResponse response = new WMSResponse();
		// Reports success without touching the file.
		if (inTradeShowMode)
		{
			logWarn("Trade show mode: " + filePath + " is not saved");
			response.success = true;
			return response;
		}
		// Serializes this read-modify-write with every other block that synchronizes on
		// readWriteLockObj.
		synchronized (readWriteLockObj)
		{
			try
			{
				// The file is read again so that entries this class does not model survive; a
				// missing or blank file starts an empty map.
				TreeMap<String, Object> options = readOptions(filePath);
				for (Field field : getDeclaredFields())
				{
					WMSJSONVariable variable = field.getAnnotation(WMSJSONVariable.class);
					// When saveFieldList is set, only the fields it names are written.
					if (variable == null || (saveFieldList != null && !saveFieldList.contains(field.getName())))
						continue;
					field.setAccessible(true);
					Object value = field.get(this);
					// A null field leaves any existing entry in the file in place instead of
					// removing it.
					if (value != null)
						options.put(variable.name(), value.toString());
				}
				writeOptions(filePath, options);
				response.success = true;
			}
			catch (Exception e)
			{
				// Any exception, whether from JSON, file access or reflection, ends with success
				// false and its message.
				response.message = e.getMessage();
				logException("Cannot save stream file " + filePath, e);
			}
		}
		return response;
	}

	/**
	 * A missing file or whitespace-only content gives an empty map rather than an error.
	 */
	static TreeMap<String, Object> readOptions(String filePath) throws IOException
	{
		File file = new File(filePath);
		if (!file.exists())
			return new TreeMap<String, Object>();
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
		if (text.isEmpty())
			return new TreeMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();
		// Accepts unquoted keys and single-quoted strings. ObjectMapper writes quoted JSON, so a
		// save rewrites such a file in strict form.
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		@SuppressWarnings("unchecked")
		TreeMap<String, Object> options = mapper.readValue(text, TreeMap.class);
		return options;
	}

	static void writeOptions(String filePath, Map<String, Object> options) throws IOException
	{
		// Replaces the whole file. It takes no lock itself; both save methods call it inside their
		// synchronized block.
		Files.write(new File(filePath).toPath(), new ObjectMapper().writeValueAsString(options).getBytes(StandardCharsets.UTF_8));
	}

	public static StreamFileConfig getObjectFromREST(String vhostName, String streamFile, WMSClientSecurity security)
	{
		HashMap<String, String> variables = new HashMap<String, String>();
		variables.put(Utils.valueOf("", 30 - -98), vhostName);
		variables.put(Utils.valueOf("", 17 * 20), streamFile);
		// Builds the resource URL from the two path variables and fetches it with the given
		// credentials.
		return (StreamFileConfig) getObjectFromREST(getUrl(variables, StreamFileConfig.class), StreamFileConfig.class, security);
	}

	// Copies this stream file to the name given in the query.
	public WMSResponse copyAction(String name)
	{
		WMSResponse response = new WMSResponse();
		try
		{
			// The name arrives URL-encoded from the query.
			name = URLDecoder.decode(name, Utils.valueOf("", 37 * 47));
			String baseDir = getBaseDir();
			File baseDirFile = new File(baseDir);
			File oldFile = new File(baseDir + streamFile + Utils.valueOf("", 81 + 73));
			File newFile = new File(baseDir + name + Utils.valueOf("", 69 + 30));
			// Both paths are compared after canonicalizing, so a name with ../ that leaves baseDir
			// is refused before any existence test.
			if (!isInsideDir(baseDirFile, newFile) || !isInsideDir(baseDirFile, oldFile))
				response.message = "Invalid stream file name: " + name;
			else if (newFile.exists())
				response.message = "Stream file " + name + " already exists";
			else if (!oldFile.exists())
				response.message = "Stream file " + streamFile + " not found";
			else
			{
				// Reached only when both files stay inside baseDir, the source exists and the
				// target does not.
				copyFile(oldFile.getPath(), newFile.getPath());
				response.success = true;
				response.message = "Stream file " + streamFile + " copied to " + name;
			}
		}
		catch (IOException e)
		{
			response.message = e.getMessage();
			logException("Cannot copy stream file " + streamFile, e);
		}
		// Success is logged at info, any failure at error.
		if (response.isSuccess())
			logInfo(response.message);
		else
			logError(response.message);
		return response;
	}

	private static boolean isInsideDir(File baseDir, File file) throws IOException
	{
		// Example: base /a/b becomes /a/b/, and a file /a/b/../c.stream resolves to /a/c.stream
		// and is refused. The appended separator also refuses /a/bc.
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	// Connects this stream file to an application instance through the media caster type given in the query.
	public WMSResponse connectAction(String queryString)
	{
		WMSResponse response = new WMSResponse();
		try
		{
			// The query is parsed into the base class's parameter map before the three values are
			// read.
			setQueryParam(queryString);
			Map<String, String> query = getQueryParamMap();
			// String.valueOf turns an absent parameter into the text null, which is then looked up
			// like any other name.
			String applicationName = URLDecoder.decode(String.valueOf(query.get(Utils.valueOf("", 8 * 59))), Utils.valueOf("", 43 + 12));
			String instanceName = URLDecoder.decode(String.valueOf(query.get(Utils.valueOf("", 28 * 4))), Utils.valueOf("", 19 + 85));
			String mediaCasterType = URLDecoder.decode(String.valueOf(query.get(Utils.valueOf("", -49 + 25))), Utils.valueOf("", 70 + 17));
			IVHost vhost = VHostSingleton.getInstance(vhostName);
			// The checks run host, then application, then instance, and the first one missing sets
			// the message.
			IApplication application = vhost == null ? null : vhost.getApplication(applicationName);
			if (vhost == null)
				response.message = "Virtual host not found: " + vhostName;
			else if (application == null)
				response.message = "Application not found: " + applicationName;
			else if (application.getAppInstance(instanceName) == null)
				response.message = "Application instance not found: " + instanceName;
			else
			{
				// The stream name passed is the stream file name plus a suffix string.
				NextLoadMessages messages = HTTPStreamManager.connectStream(vhost, applicationName, instanceName, streamFile + Utils.valueOf("", 25 * 10), mediaCasterType);
				// A non-null error message means failure, even if an info message is also set.
				if (messages.getErrorMsg() != null)
					response.message = messages.getErrorMsg();
				else
				{
					response.message = messages.getInfoMsg();
					response.success = true;
					logInfo("Stream file " + streamFile + " connected");
				}
			}
		}
		catch (Exception e)
		{
			response.message = e.getMessage();
			logException("Cannot connect stream file " + streamFile, e);
		}
		// Only failures are logged here; success was logged in its own branch.
		if (!response.isSuccess())
			logError(response.message);
		return response;
	}
}
