/*
 * Binds one application's transcoder settings to the Transcoder section of Application.xml through
 * XPath, to JSON and to XStream, served at a REST location that accepts GET and PUT. The
 * constructors and doInit register key-map entries whose names come from Severity.toString and
 * Utils.valueOf. Saving refreshes the applications info cache and can create the template
 * directory before the superclass save runs. Loading caches the template directory in a per-thread
 * map and builds and loads a child TranscoderTemplatesAppConfig. The static getTemplateDir reads
 * that same per-thread map and loads a fresh config when its key is absent.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.application.ApplicationsConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Node;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Transcoder")
@WMSConfig (
restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder",    
restVerbs = "GET,PUT",
xmlFilename = "Application.xml"
)
public class TranscoderAppConfig extends TranscoderConfig
{
	
	// Left out of XStream output; it is set by the two-argument constructor or the setter, and
	// saveObject overwrites it from a string variable.
	protected @XStreamOmitField String appName;
	
	public @JsonProperty("liveStreamTranscoder") @XStreamAlias("LiveStreamTranscoder")
		@WMSXMLVariable (xpath = "/Root/Application/Transcoder/LiveStreamTranscoder/text()")
		String liveStreamTranscoder;
	protected @JsonProperty("templatesInUse") @XStreamAlias("TemplatesInUse")
		@WMSXMLVariable (xpath = "/Root/Application/Transcoder/Templates/text()")
		String templatesInUse;
	protected @JsonProperty("profileDir") @XStreamAlias("ProfileDir")
		@WMSXMLVariable (xpath = "/Root/Application/Transcoder/ProfileDir/text()")
		String profileDir;
	// May hold placeholders: saveObject here and the encode classes' getBaseDir expand it with the
	// vhost name, the vhost directory and the app name.
	protected @JsonProperty("templateDir") @XStreamAlias("TemplatesDir")
		@WMSXMLVariable (xpath = "/Root/Application/Transcoder/TemplateDir/text()")
		String templateDir;
	
	// Has no WMSXMLVariable XPath, unlike the fields above, so it is not read from
	// Application.xml; when true, saveObject creates the template directory.
	protected @JsonProperty("createTemplateDir") @XStreamAlias("CreateTemplateDir")
	boolean createTemplateDir = false;
	
	public TranscoderAppConfig()
	{
		// The same string serves as both the key and the value of the registered field.
		String fieldName = Severity.toString(-17 - 56, "");
		addFieldForKeyMap(fieldName, fieldName);
	}
	
	public TranscoderAppConfig(String vhost, String appName)
	{
		super(vhost);
		this.appName = appName;
		// The app name goes into the string key map before initUrl runs, and the field key is
		// registered only after that.
		this.addToStringKeyMap(Severity.toString(62 - 51, ""), appName);
		initUrl();	
		
		String fieldName = Severity.toString(-47 - -27, "");
		this.addFieldForKeyMap(fieldName, fieldName);
	}

	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Adds one more string key, whose value is taken from the incoming request, after the
		// superclass has initialised.
		this.addToStringKeyMapFromRequest(Severity.toString(19 + 23, ""));
		
		String fieldName = Utils.valueOf("", 61 * 49);
		this.addFieldForKeyMap(fieldName, fieldName);
	}
	
	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getLiveStreamTranscoder()
	{
		return liveStreamTranscoder;
	}

	public void setLiveStreamTranscoder(String liveStreamTranscoder)
	{
		this.liveStreamTranscoder = liveStreamTranscoder;
	}

	public String getTemplatesInUse()
	{
		return templatesInUse;
	}

	public void setTemplatesInUse(String templatesInUse)
	{
		this.templatesInUse = templatesInUse;
	}

	public String getProfileDir()
	{
		return profileDir;
	}

	public void setProfileDir(String profileDir)
	{
		this.profileDir = profileDir;
	}

	public String getTemplateDir()
	{
		return templateDir;
	}

	public void setTemplateDir(String templateDir)
	{
		this.templateDir = templateDir;
	}

	public void setCreateTemplateDir(boolean createTemplateDir)
	{
		this.createTemplateDir = createTemplateDir;
	}

	public boolean isValid(ConstraintValidatorContext constraintValidatorContext)
	{
		return super.isValid(constraintValidatorContext);
	}

	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}

	public String getFilename()
	{
		// configDir is trimmed without a null check, so that variable must be set before this is
		// called.
		String serverName = this.getStringVariable(Severity.toString(46 + 106, ""));
		String configDir = this.getStringVariable(Utils.valueOf("", 41 * 43));
		// When the trimmed config dir equals the marker string, the path is the vhost dir, a fixed
		// piece and the XML filename; otherwise the trimmed config dir is placed between the fixed
		// piece and the filename.
		if (configDir.trim().equals(Severity.toString(301 / 50, "")))
			return VHostsConfig.getVHostDir(serverName)+Utils.valueOf("", 29 + 64)+getXMLFilename();
		return VHostsConfig.getVHostDir(serverName)+Utils.valueOf("", 42 + 7)+configDir.trim()+""+getXMLFilename();
	}

	public WMSResponse saveObject()	throws ConfigBase.ConfigBaseException
	{
		// Both fields are overwritten from string variables before use, so what the constructor
		// set does not count at save time.
		this.vhostName = this.getStringVariable(Utils.valueOf("", 23 * 7));
		this.appName = this.getStringVariable(Severity.toString(21 * 53, ""));
		
		// The info cache is updated before the directory step and before the superclass save, so
		// it changes even if a later step fails.
		ApplicationsConfig.updateAppplicationInfoCache(vhostName, appName, this);
		
		if (this.createTemplateDir)
		{
			// These three entries are the substitutions expandEnvironmentVariables applies to
			// templateDir.
			Map<String, String> toArg = new HashMap<String, String>();
			toArg.put(Utils.valueOf("", 13 * 49), vhostName);
			toArg.put(Severity.toString(1363 / 233, ""), VHostsConfig.getVHostDir(vhostName));
			toArg.put(Severity.toString(13 * 41, ""), appName);

			try
			{
				File tplDir = new File(SystemUtils.expandEnvironmentVariables(this.templateDir, toArg));
				// mkdir creates only the last path element, so its parent must already exist; any
				// exception is logged and the save still goes ahead.
				tplDir.mkdir();
			}
			catch (Exception e)
			{
				logException(Utils.valueOf("", 16 - -40), e);
			}
		}
		return super.saveObject();
	}
	
	public boolean loadXMLNode(Node node, String propertyPrefix)
	{
		// The caching and child-template work below runs only when the superclass load succeeds.
		boolean result = super.loadXMLNode(node, propertyPrefix);

		if (result)
		{
			// Cache the template dir for this thread
			@SuppressWarnings("unchecked")
			HashMap<String, String> tempTplDirMap = (HashMap<String, String>)getUserthreadlocal().get();
			if (tempTplDirMap==null)
			{
				tempTplDirMap = new HashMap<String, String>();
				getUserthreadlocal().set(tempTplDirMap);
				// The map is read back from the thread local after set, so the code keeps working
				// with the map that the thread holds.
				tempTplDirMap = (HashMap<String, String>)getUserthreadlocal().get();
			}
			// The key is a prefix, vhostName, appName and a suffix; because of containsKey, the
			// first template dir cached on a thread is kept and later loads on that thread do not
			// replace it.
			String key = Severity.toString(743 / 158, "")+vhostName+""+appName+Utils.valueOf("", 35 * 61);
			if (!tempTplDirMap.containsKey(key))
				tempTplDirMap.put(key, templateDir);

			// The new templates object gets templateDir before its URI is set and before
			// loadObject is called.
			templates = new TranscoderTemplatesAppConfig(vhostName, appName);
			((TranscoderTemplatesAppConfig)templates).setTemplateDir(templateDir);

			// Point the templates object at its own REST location
			WMSConfig wmsConfig = TranscoderTemplatesAppConfig.class.getAnnotation(WMSConfig.class);
			String newURI = this.resolveVariables(this.getServerFromUri(this.restURI)+wmsConfig.restLocation());
			// loadObject runs only after the URI is set, so the templates load from their own
			// location.
			templates.setRestURI(newURI);
			templates.loadObject();
		}
			
		return result;
	}
	
	public static TranscoderAppConfig getObjectFromREST(String vhost, String appName, WMSClientSecurity wmsClientSecurity)
	{
	    // The two entries fill the variables in this class's REST location when getUrl builds the
	    // address.
	    Map<String, String> toArg = new HashMap<String, String>();
	    toArg.put(Utils.valueOf("", 9 * 29), vhost);
	    toArg.put(Severity.toString(27 * 39, ""), appName);
		
		String url = getUrl(toArg, TranscoderAppConfig.class);
		return (TranscoderAppConfig)getObjectFromREST(url, TranscoderAppConfig.class, wmsClientSecurity);
	}
	
	// Returns the template dir for a vhost and app from the current thread's cache, filling the
	// cache on a miss.
	public static String getTemplateDir(String vhost, String app)
	{
		@SuppressWarnings("unchecked")
		HashMap<String, String> tempTplDirMap = (HashMap<String, String>)getUserthreadlocal().get();
		if (tempTplDirMap==null)
		{
			tempTplDirMap = new HashMap<String, String>();
			getUserthreadlocal().set(tempTplDirMap);
			tempTplDirMap = (HashMap<String, String>)getUserthreadlocal().get();
		}
		// The prefix and suffix here come from Utils.valueOf, whereas loadXMLNode builds its key
		// with Severity.toString.
		String key = Utils.valueOf("", 15 + 43)+vhost+""+app+Utils.valueOf("", 5 * 43);
		if (!tempTplDirMap.containsKey(key))
		{
			// On a miss a full config is built and loaded, and its template dir is stored under
			// the key; if that dir is null, the null is cached and later calls return it without
			// reloading.
			TranscoderAppConfig appConfig = new TranscoderAppConfig(vhost, app);
			appConfig.loadObject();
			tempTplDirMap.put(key, appConfig.getTemplateDir());
		}
		return tempTplDirMap.get(key);
	}
	
}
