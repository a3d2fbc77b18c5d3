/*
 * Shows the extra entries of a stream file's JSON map as undocumented advanced settings in one
 * fixed section, and writes them back. Loading checks that the file exists and calls
 * initAdvancedSettings; initUndocumentSettings reads the map through StreamFileConfig.readOptions.
 * Saving builds the map anew: it carries over one value from the file, then adds each enabled
 * undocumented setting except the one with a given name.
 */
package com.lanteza.wms.rest.vhost.streamfiles;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

/**
 * The extra options of one stream file, shown as advanced settings of its section; saving them
 * keeps the stream file's URI.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("StreamFile")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/streamfiles/{streamfile}/adv", restVerbs = "GET,PUT", xmlFilename = "{streamfile}.stream")
public class StreamFileConfigAdv extends ConfigBaseAdv
{
	/**
	 * Used as both the section id and its display name, and as the only entry of getAllSections.
	 */
	public static final String SECTION = Utils.valueOf("", 64 + 59);

	@XStreamOmitField
	protected String vhostName;

	@XStreamOmitField
	protected String streamFile;

	@XStreamOmitField
	protected Map<String, String> pathMap;

	public StreamFileConfigAdv()
	{
	}

	public StreamFileConfigAdv(String vhostName, String streamFile)
	{
		this.vhostName = vhostName;
		this.streamFile = streamFile;
		// Both names go into the string key map before initUrl is called.
		addToStringKeyMap(Utils.valueOf("", 665 / 224), vhostName);
		addToStringKeyMap(Utils.valueOf("", 99 + 4), streamFile);
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Request path values replace any that the constructor set.
		vhostName = addToStringKeyMapFromRequest(Utils.valueOf("", 9 + 93));
		streamFile = addToStringKeyMapFromRequest(Utils.valueOf("", 36 * 17));
		setPathMap();
	}

	public void setPathMap()
	{
		StreamFilesConfig streamFiles = new StreamFilesConfig(getStringVariable(Utils.valueOf("", -43 + 7)));
		streamFiles.setPathMap();
		pathMap = streamFiles.pathMap;
	}

	protected String getBaseDir()
	{
		// Uses the same base directory and filename pattern as StreamFileConfig, so both classes
		// address the same file for a stream file name.
		return new StreamFilesConfig(getStringVariable(Utils.valueOf("", 28 - -52))).getBaseDir();
	}

	@Override
	public String getFilename()
	{
		return getBaseDir() + getXMLFilename();
	}

	@Override
	public boolean loadObject()
	{
		// A missing file gives false, and no settings are built.
		if (!exists())
			return false;
		initAdvancedSettings();
		return true;
	}

	@Override
	public List<String> getAllSections()
	{
		List<String> sections = new ArrayList<String>();
		sections.add(SECTION);
		return sections;
	}

	// Every entry of the stream file but its URI is an undocumented setting.
	@Override
	protected void initUndocumentSettings()
	{
		// Nothing is listed when this variable is null or empty, or when this section is not in
		// use.
		String name = getStringVariable(Utils.valueOf("", 24 * 58));
		if (name == null || name.isEmpty() || !useSection(SECTION))
			return;
		String filename = getFilename();
		try
		{
			// Reads the file fresh, so entries come in key order from the TreeMap.
			for (Map.Entry<String, Object> option : StreamFileConfig.readOptions(filename).entrySet())
			{
				// Entries under this one key are not listed.
				if (option.getKey().equals(Utils.valueOf("", 15 * 49)))
					continue;
				AdvancedSetting setting = new AdvancedSetting();
				setting.section = SECTION;
				setting.sectionName = SECTION;
				setting.name = option.getKey();
				// Values that are not text become their String.valueOf form, so a nested object or
				// a number is stored back as text on save.
				setting.value = String.valueOf(option.getValue());
				setting.type = Utils.valueOf("", 60 - -77);
				setting.enabled = true;
				// Marked undocumented so that saveObjectToFile picks it up.
				setting.documented = false;
				setting.canRemove = true;
				advancedSettingsList.add(setting);
			}
		}
		catch (IOException e)
		{
			// Settings added before the error stay in the list.
			logException("Cannot read stream file " + filename, e);
		}
	}

	// Replaces the options of the file with the enabled settings; the URI stays.
	@Override
	protected WMSResponse saveObjectToFile(String filePath)
	{
		WMSResponse response = new WMSResponse();
		if (inTradeShowMode)
		{
			logWarn("Trade show mode: " + filePath + " is not saved");
			response.success = true;
			return response;
		}
		synchronized (readWriteLockObj)
		{
			try
			{
				// A fresh map, so any file entry that is not an enabled undocumented setting is
				// dropped on save, apart from the one value carried over below.
				TreeMap<String, Object> options = new TreeMap<String, Object>();
				// Read under the lock, so the kept value is the current file's.
				Object uri = StreamFileConfig.readOptions(filePath).get(Utils.valueOf("", 48 * 53));
				if (uri != null)
					options.put(Utils.valueOf("", -43 - 21), uri);
				for (AdvancedSetting setting : advancedSettingsList)
				{
					// Disabled and documented settings are skipped, as is any setting whose name
					// equals this string.
					if (setting.enabled && !setting.documented && !Utils.valueOf("", 19 - -36).equals(setting.name))
						options.put(setting.name, setting.value);
				}
				// Written through StreamFileConfig.writeOptions, which replaces the whole file.
				StreamFileConfig.writeOptions(filePath, options);
				response.success = true;
			}
			catch (IOException e)
			{
				response.message = e.getMessage();
				logException("Cannot save stream file " + filePath, e);
			}
		}
		return response;
	}

	public static StreamFileConfigAdv getObjectFromREST(String vhostName, String streamFile, String requestQuery, WMSClientSecurity security)
	{
		HashMap<String, String> variables = new HashMap<String, String>();
		variables.put(Utils.valueOf("", 51 * 16), vhostName);
		variables.put(Utils.valueOf("", 54 * 55), streamFile);
		String url = getUrl(variables, StreamFileConfigAdv.class);
		// The request query is appended after a ? only when it is non-empty.
		if (requestQuery != null && !requestQuery.isEmpty())
			url += "?" + requestQuery;
		return (StreamFileConfigAdv) getObjectFromREST(url, StreamFileConfigAdv.class, security);
	}
}
