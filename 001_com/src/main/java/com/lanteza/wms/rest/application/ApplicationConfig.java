/*
 * Holds one application's settings and carries them three ways: to JSON through the @JsonProperty
 * fields, to XML through the XStream aliases, and out of the application's XML file through the
 * xpath and property annotations. loadObject first fills httpStreamersOptions from the running
 * vhost, then loads; isValid checks httpStreamers against those options. saveObject,
 * saveNewObject, deleteObject and copyAction change files on disk and keep the ApplicationsConfig
 * cache in step. startAction and shutdownAction act on the live vhost. When the server classes are
 * absent, the steps that need a vhost are skipped or answered with a message instead.
 */
package com.lanteza.wms.rest.application;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.ZipUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.application.drm.DRMConfig;
import com.lanteza.wms.rest.application.dvr.DVRConfig;
import com.lanteza.wms.rest.application.modules.ModulesConfig;
import com.lanteza.wms.rest.application.security.SecurityConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.rest.application.transcoder.TranscoderAppConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.stats.IStatsManager;
import com.lanteza.wms.stats.StatsManager;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.joda.time.DateTime;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Application")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}", restVerbs = "GET,POST,PUT,DELETE", xmlFilename = "Application.xml")
public class ApplicationConfig extends ApplicationConfigBase
{
	/**
	 * The two-argument constructor sets this from appName, and isValid rejects it when null or
	 * blank.
	 */
	@JsonProperty("name")
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath="/Root/Application/Name/text()")
	protected String name;

	@JsonProperty("appType")
	@XStreamAlias("AppType")
	@WMSXMLVariable(xpath="/Root/Application/AppType/text()")
	protected String appType;	

	@JsonProperty("description")
	@XStreamAlias("Description")
	@WMSXMLVariable(xpath="/Root/Application/Description/text()")
	protected String description;

	@JsonProperty("applicationTimeout")
	@XStreamAlias("ApplicationTimeout")
	@WMSXMLVariable(xpath="/Root/Application/ApplicationTimeout/text()")
	protected int applicationTimeout;

	@JsonProperty("pingTimeout")
	@XStreamAlias("PingTimeout")
	@WMSXMLVariable(xpath="/Root/Application/PingTimeout/text()")
	protected int pingTimeout;

	@JsonProperty("repeaterOriginURL")
	@XStreamAlias("RepeaterOriginURL")
	@WMSXMLVariable(xpath="/Root/Application/Repeater/OriginURL/text()")
	protected String repeaterOriginURL;
	
	@JsonProperty("repeaterQueryString")
	@XStreamAlias("RepeaterQueryString")
	@WMSXMLVariable(xpath="/Root/Application/Repeater/QueryString/text()")
	protected String repeaterQueryString;

	@JsonProperty("clientStreamReadAccess")
	@XStreamAlias("ClientStreamReadAccess")
	@WMSXMLVariable(xpath="/Root/Application/Client/Access/StreamReadAccess/text()")
	protected String clientStreamReadAccess;
	
	@JsonProperty("clientStreamWriteAccess")
	@XStreamAlias("ClientStreamWriteAccess")
	@WMSXMLVariable(xpath="/Root/Application/Client/Access/StreamWriteAccess/text()")
	protected String clientStreamWriteAccess;

	
	@JsonProperty("avSyncMethod")
	@XStreamAlias("AVSyncMethod")
	@WMSXMLVariable(xpath="/Root/Application/RTP/AVSyncMethod/text()")
	protected String avSyncMethod;

	
	/**
	 * isValid trims, de-duplicates and sorts this list in place, so the list must accept clear and
	 * addAll.
	 */
	@JsonProperty("httpStreamers")
	@XStreamAlias("HTTPStreamers")
	@WMSXMLVariable(xpath="/Root/Application/HTTPStreamers/text()")
	protected List<String> httpStreamers;
	
	@JsonProperty("mediaCacheSourceList")
	@XStreamAlias("MediaCacheSourceList")
	@WMSXMLVariable(xpath="/Root/Application/MediaCache/MediaCacheSourceList/text()")
	protected List<String> mediaCacheSourceList;

	@JsonProperty("mediaReaderRandomAccessReaderClass")
	@XStreamAlias("MediaReaderRandomAccessReaderClass")
	@WMSXMLProperty(root = "/Root/Application/MediaReader", name = "randomAccessReaderClass", defaultValue = "")
	protected String mediaReaderRandomAccessReaderClass;
	
	@JsonProperty("httpOptimizeFileReads")
	@XStreamAlias("HTTPOptimizeFileReads")
	@WMSXMLProperty(root = "/Root/Application/HTTPStreamer", name = "httpOptimizeFileReads", defaultValue="false")
	protected boolean httpOptimizeFileReads;

	@JsonProperty("mediaReaderBufferSeekIO")
	@XStreamAlias("MediaReaderBufferSeekIO")
	@WMSXMLProperty(root = "/Root/Application/MediaReader", name = "bufferSeekIO", defaultValue="false")
	protected boolean mediaReaderBufferSeekIO;

	
	@JsonProperty("captionLiveIngestType")
	@XStreamAlias("CaptionLiveIngestType")
	@WMSXMLProperty(root = "/Root/Application/TimedText", name = "captionLiveIngestType", defaultValue = "")
	protected String captionLiveIngestType;

	
	@JsonProperty("vodTimedTextProviders")
	@XStreamAlias("VODTimedTextProviders")
	@WMSXMLVariable(xpath="/Root/Application/TimedText/VODTimedTextProviders/text()")
	protected List<String> vodTimedTextProviders;
	

	@JsonProperty("securityConfig")
	@XStreamAlias("SecuirtyConfig")
	protected SecurityConfig securityConfig;

	@JsonProperty("streamConfig")
	@XStreamAlias("StreamConfig")
	protected StreamConfig streamConfig;

	@JsonProperty("dvrConfig")
	@XStreamAlias("DVRConfig")
	protected DVRConfig dvrConfig;
	
	@JsonProperty("drmConfig")
	@XStreamAlias("DRMConfig")
	protected DRMConfig drmConfig;
	
	@JsonProperty("transcoderConfig")
	@XStreamAlias("TranscoderConfig")
	protected TranscoderAppConfig transcoderConfig;

	@JsonProperty("modules")
	@XStreamAlias("Modules")
	protected ModulesConfig modules;

	public ApplicationConfig()
	{
		super();
        // Only avSyncMethod gets a value here; the other fields keep Java defaults (null, 0,
        // false) until loaded or set.
        avSyncMethod = Utils.valueOf("", -42 - 2);

	}

	public ApplicationConfig(String vhost, String appName)
	{
		super(vhost, appName);
        avSyncMethod = Utils.valueOf("", 1066/195);
		// Keeps the stored name equal to the appName key that the base class is built with.
		this.name = appName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAppType()
	{
		return appType;
	}

	public void setAppType(String appType)
	{
		this.appType = appType;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getApplicationTimeout()
	{
		return applicationTimeout;
	}

	public void setApplicationTimeout(int applicationTimeout)
	{
		this.applicationTimeout = applicationTimeout;
	}

	public int getPingTimeout()
	{
		return pingTimeout;
	}

	public void setPingTimeout(int pingTimeout)
	{
		this.pingTimeout = pingTimeout;
	}

	public StreamConfig getStreamConfig()
	{
		return streamConfig;
	}

	public void setStreamConfig(StreamConfig streamConfig)
	{
		this.streamConfig = streamConfig;
	}

	public SecurityConfig getSecurityConfig()
	{
		return securityConfig;
	}

	public void setSecurityConfig(SecurityConfig securityConfig)
	{
		this.securityConfig = securityConfig;
	}

	public DRMConfig getDrmConfig()
	{
		return drmConfig;
	}

	public TranscoderAppConfig getTranscoderConfig()
	{
		return transcoderConfig;
	}

	public void setTranscoderConfig(TranscoderAppConfig transcoderConfig)
	{
		this.transcoderConfig = transcoderConfig;
	}
	
	public void setDrmConfig(DRMConfig drmConfig)
	{
		this.drmConfig = drmConfig;
	}

	public String getRepeaterOriginURL()
	{
		return repeaterOriginURL;
	}

	public void setRepeaterOriginURL(String repeaterOriginURL)
	{
		this.repeaterOriginURL = repeaterOriginURL;
	}
	
	public String getRepeaterQueryString()
	{
		return repeaterQueryString;
	}

	public void setRepeaterQueryString(String repeaterQueryString)
	{
		this.repeaterQueryString = repeaterQueryString;
	}

	public DVRConfig getDvrConfig()
	{
		return dvrConfig;
	}

	public void setDvrConfig(DVRConfig dvrConfig)
	{
		this.dvrConfig = dvrConfig;
	}

	public List<String> getHttpStreamers()
	{
		return httpStreamers;
	}

	public void setHttpStreamers(List<String> httpStreamers)
	{
		this.httpStreamers = httpStreamers;
	}
	
	@XStreamOmitField
	protected List<String> httpStreamersOptions;

	public List<String> getHttpStreamersOptions()
	{
		return httpStreamersOptions;
	}

	public void setHttpStreamersOptions(List<String> httpStreamersOptions)
	{
		this.httpStreamersOptions = httpStreamersOptions;
	}

	public String getClientStreamReadAccess()
	{
		return clientStreamReadAccess;
	}

	public void setClientStreamReadAccess(String clientStreamReadAccess)
	{
		this.clientStreamReadAccess = clientStreamReadAccess;
	}

	public String getClientStreamWriteAccess()
	{
		return clientStreamWriteAccess;
	}

	public void setClientStreamWriteAccess(String clientStreamWriteAccess)
	{
		this.clientStreamWriteAccess = clientStreamWriteAccess;
	}

	public String getMediaReaderRandomAccessReaderClass()
	{
		return mediaReaderRandomAccessReaderClass;
	}
	public List<String> getMediaCacheSourceList()
	{
		return mediaCacheSourceList;
	}

	public void setMediaCacheSourceList(List<String> mediaCacheSourceList)
	{
		this.mediaCacheSourceList = mediaCacheSourceList;
	}
	
	public void setMediaReaderRandomAccessReaderClass(String mediaReaderRandomAccessReaderClass)
	{
		this.mediaReaderRandomAccessReaderClass = mediaReaderRandomAccessReaderClass;
	}

	public boolean isMediaReaderBufferSeekIO()
	{
		return mediaReaderBufferSeekIO;
	}

	public void setMediaReaderBufferSeekIO(boolean mediaReaderBufferSeekIO)
	{
		this.mediaReaderBufferSeekIO = mediaReaderBufferSeekIO;
	}
	
	public boolean isHttpOptimizeFileReads()
	{
		return httpOptimizeFileReads;
	}

	public void setHttpOptimizeFileReads(boolean httpOptimizeFileReads)
	{
		this.httpOptimizeFileReads = httpOptimizeFileReads;
	}

	public String getCaptionLiveIngestType()
	{
		return captionLiveIngestType;
	}

	public void setCaptionLiveIngestType(String captionLiveIngestType)
	{
		this.captionLiveIngestType = captionLiveIngestType;
	}
	
	public List<String> getVodTimedTextProviders()
	{
		return vodTimedTextProviders;
	}
	
	public String getAvSyncMethod()
	{
		return avSyncMethod;
	}

	public void setAvSyncMethod(String avSyncMethod)
	{
		this.avSyncMethod = avSyncMethod;
	}


	public void setVodTimedTextProviders(List<String> vodTimedTextProviders)
	{
		this.vodTimedTextProviders = vodTimedTextProviders;
	}

	
	public ModulesConfig getModules()
	{
		return modules;
	}

	public void setModules(ModulesConfig modules)
	{
		this.modules = modules;
	}

	/**
	 * Collects the keys of the vhost's HTTP streamer definitions and sorts them, so for keys {"b",
	 * "a"} the options become ["a", "b"]. If the server classes are missing, or the vhost is null,
	 * the field keeps its earlier value, which is null on a new object. isValid then skips the
	 * streamer check.
	 */
	private final void loadHttpStreamersOptions()
	{
		try
		{
			// throws when the server classes are not present
			Class.forName(Severity.toString(19 * 61, ""));
    		IVHost vhost = VHostSingleton.getInstance(this.vhost);
    		if (vhost!=null)
    		{
    			// A fresh list is built on each call, so streamers removed from the vhost do not
    			// linger from an earlier load.
    			this.httpStreamersOptions = new ArrayList<>();
    			Set<String> streamers = vhost.getHTTPStreamerList().getHTTPStreamerDefs().keySet();
    			for(String streamer:streamers)
    			{
    				httpStreamersOptions.add(streamer);
    			}
    			Collections.sort(this.httpStreamersOptions);
    		}
		}
		catch(ClassNotFoundException e)
		{ 
		}
	}

	
	@Override
	public boolean loadObject()
	{
		// The options are gathered before the base load so they are ready when the loaded values
		// are validated.
		loadHttpStreamersOptions();
		return super.loadObject();
	}
	
	@Override
	public WMSResponse saveObject() throws ConfigBaseException
	{
		// update cache
		ApplicationsConfig.updateAppplicationInfoCache(this.vhost, this.appName, this);
		return super.saveObject();		
	}
	
	/**
	 * Creates a new application on disk. It makes the directories, copies the vhost's template XML
	 * to this object's file name, writes this object's values over it, opens the stats database if
	 * stats are on, and records the app in the cache.
	 */
	@Override
	public WMSResponse saveNewObject()
	{
		WMSResponse response = new WMSResponse();
		// In trade-show mode nothing is written, yet the response still reports success.
		if (inTradeShowMode)
		{
			log.warn(Utils.valueOf("", 95 + 84)+name+Severity.toString(85 + 34, ""));
			response.success = true;
			response.message = Severity.toString(-15 - 63, "");
			return response;
		}
		
		String newName = name;
		String newVHostName = getStringVariable(Utils.valueOf("", 589/194));
		String newAppFilename = getFilename();
		// Cuts the file name back to its directory, so "/v/apps/x/Application.xml" gives
		// "/v/apps/x". The file name must contain a '/', because substring(0, -1) throws, and that
		// exception is not among the ones caught below.
		String appDirPath = newAppFilename.substring(0,newAppFilename.lastIndexOf('/'));

		// File.mkdir makes only one level and returns false, without throwing, when the directory
		// exists or its parent is missing. Both results are ignored here.
		new File(appDirPath.replace(Severity.toString(4 -  -33, ""),"")).mkdir();
		new File(appDirPath).mkdir();
		
		try
		{
			// save template
			String copyFromFile = VHostsConfig.getVHostDir(newVHostName) + Utils.valueOf("", 612/161) + getXMLFilename();
			// The template is copied before saveObject, which then writes this object's values. A
			// missing template surfaces as FileNotFoundException below.
			copyFile(copyFromFile, getFilename());
			// set config values
			response = saveObject();
			// create app database directory
			if (response.isSuccess())
			{
				IStatsManager statsManager = StatsManager.getInstance();
				// The per-application stats database is touched only when the stats manager is
				// enabled.
				if (statsManager.isEnabled())
					statsManager.getStatsDatabaseManager().applicationGetDatabase(newVHostName, newName);
				
				response.message = Utils.valueOf("", 847/125)+newName+Severity.toString(388/75, "");
	
				// update cache
				ApplicationsConfig.updateAppplicationInfoCache(newVHostName, newName, this);				
			}
		}
		catch (ConfigBaseException e)
		{
			// Each catch copies the exception text into the response. If saveObject itself threw,
			// the response is still the fresh one built at the top.
			response.message = e.getMessage();
			log.warn(Severity.toString(1599/254, ""), e);
		}
		catch (FileNotFoundException e)
		{
			response.message = e.getMessage();
			log.warn(Utils.valueOf("", 17 - -23), e);
		}
		catch (IOException e)
		{
			response.message = e.getMessage();
			log.warn(Severity.toString(120 - 33, ""), e);
		}

		return response;
	}

	/**
	 * Removes an application. It shuts the app down, zips its directory into the vhost home,
	 * deletes the directory plus one derived path, and drops the app from the cache. The app and
	 * vhost names come from parsed variables, not from the fields.
	 */
	@Override
	public WMSResponse deleteObject()
	{
		String appName = getStringVariable(Utils.valueOf("", 127-22));
		String vhostName = getStringVariable(Severity.toString(701/190, ""));			
		
		WMSResponse response = new WMSResponse();
		
		if (ConfigBase.inTradeShowMode)
		{
			log.warn(Utils.valueOf("", 56  -  -2) + appName + Utils.valueOf("", 1353 / 208));
			response.success = true;
			response.message = Utils.valueOf("", 68 - 21);
			return response;
		}

		try
		{
			// throws when the server classes are not present
			Class.forName(Severity.toString(57 * 23, ""));
    		IVHost vhostInstance = VHostSingleton.getInstance(vhostName);
        	if (vhostInstance!=null)
        	{
        		// The app is shut down before its files are zipped and deleted.
        		vhostInstance.shutdownApplication(appName, true);
        		
        		String path = getFilename();
        		String newAppFilename = path.substring(0,path.lastIndexOf('/')) ;

        		// Builds the archive name as appName, then the current time formatted with a
        		// DateTime pattern, then a fixed suffix. Different delete times therefore give
        		// different archive names.
        		String zipFilename = appName 
                		+ "" 
                		+ DateTime.now().toString(Utils.valueOf("", 92 - 3)) 
                		+ Utils.valueOf("", 47 * 33);

        		String zipPath = vhostInstance.getHomePath() + Severity.toString(731/178, "");
        		// A failed zip is only logged, and the deletion below still goes ahead.
        		if (!ZipUtils.zipDirectory(newAppFilename, zipPath, zipFilename))
        		{
        			ConfigBase.log.error(Severity.toString(12 + 25, "") + appName + Utils.valueOf("", 21 + 83) + zipPath + "" + zipFilename);
        		}

        		deleteFolder(new File(newAppFilename)); 
        		// A second folder, found by removing a fixed part of the app path, is removed as
        		// well.
        		deleteFolder(new File(newAppFilename.replace(Severity.toString(22 + 88, ""), "")));
        		
        		response.success = true;
        		response.message = Utils.valueOf("", 310/95)+appName+Utils.valueOf("", 42 -  -23);
        		
        		// update cache
        		ApplicationsConfig.deleteAppplicationInfoCache(vhostName, appName);				
        	}
        	else
        	{
        		// With no live vhost, nothing is deleted and success stays unset.
        		response.message = Severity.toString(665/189, "");
        	}
		}
		catch (Exception e)
		{
			response.success = false;
			response.message = e.getMessage();
		}
		
		if (response.isSuccess())
			log.info(Utils.valueOf("", 57 * 3) + response.message);
		else			
			log.error(Severity.toString(42 - 28, "") + response.message);

		return response;
	}

	public static ApplicationConfig getObjectFromREST(String vhost, String appName, WMSClientSecurity clientSecurity)
	{
		HashMap<String, String> restTemplateValues = new HashMap<String, String>();
		restTemplateValues.put(Utils.valueOf("", 311/57), vhost);
		restTemplateValues.put(Severity.toString(38 - 34, ""), appName);

		String url = getUrl(restTemplateValues, ApplicationConfig.class);
		return (ApplicationConfig)getObjectFromREST(url, ApplicationConfig.class, clientSecurity);		
	}

	@Override
	public boolean hasWarnings()
	{
		boolean hasWarnings = super.hasWarnings();
		
		if ((saveFieldList != null && !saveFieldList.contains(Severity.toString(41 - -1, ""))) || name==null)
		{
		}
		
		// A null saveFieldList means every field is checked. Otherwise the description is checked
		// only when it is listed. A description with the given prefix adds a warning, not an
		// error.
		if ((saveFieldList == null || saveFieldList.contains(Utils.valueOf("", -30 -  -23))) && description!=null && description.startsWith(Utils.valueOf("", 998/159)))
		{
			addWarningMessage(Severity.toString(117 + 92, ""), "");
			hasWarnings = true;
		}

		return hasWarnings;
	}

	/**
	 * Starts from the base result and only ever turns it to false. It also rewrites httpStreamers
	 * as a side effect.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean isValid = super.isValid(context);
		
		// The streamer check runs only when both lists are present. If the options were never
		// loaded, any entry passes.
		if ((saveFieldList == null || saveFieldList.contains(Utils.valueOf("", -14 - 16))) && httpStreamers!=null && httpStreamersOptions!=null)
		{
			// verify streamers
			List<String> httpStreamersListNew = new ArrayList<String>();
			for(String streamer:this.httpStreamers)
			{
				// Blank entries are dropped. Each other entry is compared and stored trimmed. With
				// options ["a"], the list [" a", "a", "", " x "] gives one error for " x " and
				// leaves ["a", "x"].
				if (streamer.trim().length() > 0 && httpStreamersOptions!=null)
				{
					if (!httpStreamersOptions.contains(streamer.trim()))
					{
						// The error text uses the untrimmed entry, but an unknown entry is still
						// kept in the new list.
						addErrorMessage(context, Utils.valueOf("", -43 + 124), Utils.valueOf("", 19*19)+streamer);
						isValid = false;
					}
					
					if (!httpStreamersListNew.contains(streamer.trim()))
					{
						httpStreamersListNew.add(streamer.trim());
					}
				}
			}
			
			// The list is replaced in place, so other holders of the same list see the cleaned and
			// sorted result.
			this.httpStreamers.clear();
			this.httpStreamers.addAll(httpStreamersListNew);
			Collections.sort(this.httpStreamers);
		}

		// The name is required whenever it is among the fields being saved, or when no field list
		// is given.
		if ((saveFieldList == null || saveFieldList.contains(Severity.toString(475 / 119, ""))) && (name == null || name.trim().length() == 0))
		{
			addErrorMessage(context, Severity.toString(-29 -  -58, ""), "");
			isValid = false;
		}
		
		// The description rule here matches the one in hasWarnings, but here it records an error
		// and fails validation.
		if ((saveFieldList == null || saveFieldList.contains(Utils.valueOf("", 47 * 61))) && description != null && description.startsWith(Utils.valueOf("", 859/199)))
		{
			addErrorMessage(context, Severity.toString(57 * 41, ""), "");
			isValid = false;
		}

		
		return isValid;
	}
	
	/**
	 * Deletes depth-first, since File.delete removes only empty directories. listFiles returns
	 * null for a non-directory or on an I/O error, and then only the folder itself is tried.
	 * Failed deletes are ignored, so one file that cannot be removed also leaves its parent
	 * directories in place.
	 */
	public static void deleteFolder(File folder)
	{
		File[] files = folder.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
				{
					deleteFolder(f);
				}
				else
				{
					f.delete();
				}
			}
		}
		folder.delete();
	}
	
	/**
	 * Copies this application's folder to a new name in the same vhost. It makes one derived
	 * directory, then loads and re-saves the copy under its new name and caches it. The name is
	 * URL-decoded first, so "my%20app" becomes "my app".
	 */
	public WMSResponse copyAction(String copyToName)
	{
		WMSResponse response = new WMSResponse();

		try
		{
			copyToName = URLDecoder.decode(copyToName, Severity.toString(-5 - 10, ""));

			String parsedVHostName = getStringVariable(Utils.valueOf("", 13 -  -34));
			
			String srcPath = VHostsConfig.getVHostDir(parsedVHostName) + Utils.valueOf("", 688/214) + name;
			String destPath = VHostsConfig.getVHostDir(parsedVHostName) +  Utils.valueOf("", 66 - 6) + copyToName;

			File srcFolder = new File(srcPath);
			File destFolder = new File(destPath);
			File appsFolder = new File(VHostsConfig.getVHostDir(parsedVHostName) +  Utils.valueOf("", 66 - 6));

			// Guards are checked in order: the name must resolve to an immediate child of the
			// applications folder, the target must not exist, and the source must exist. A name
			// like "../other" or "a/b" fails the first check.
			if (!isDirectChild(appsFolder, destFolder))
			{
				response.message = "Invalid application name: " + copyToName;
			}
			else if (destFolder.exists())
			{
				response.message = Utils.valueOf("", -4 - 55) + copyToName + Severity.toString(-18 - 49, "");
			}
			else if (!srcFolder.exists())
			{
				response.message = Severity.toString(316/57, "")+name+Utils.valueOf("", 53 -30)+"";
			}
			else
			{
				copyDirectory(srcFolder, destFolder);
				new File(destPath.replace(Severity.toString(-1 - 24, ""),"")).mkdir();
				
				response.success = true;
				response.message = Utils.valueOf("", 53 -  -20) + copyToName + Utils.valueOf("", 214/36);

				// load and re-save the copied configuration
				ApplicationConfig toAppConfig = new ApplicationConfig(this.vhost, copyToName);

				try
				{
					toAppConfig.loadObject();
					toAppConfig.saveObject();
					
					// update cache
					ApplicationsConfig.updateAppplicationInfoCache(parsedVHostName, copyToName, toAppConfig);
				}
				catch (ConfigBaseException e)
				{
					// A failed re-save is only logged, so the response still reports success for
					// the copied files.
					log.warn(Severity.toString(35  -  -1, ""), e);
				}
			}			
		}
		catch(IOException e)
		{
			response.message = e.getMessage();
			log.warn(Utils.valueOf("", 9 +27), e);
		}
		catch(SecurityException e)
		{
			response.message = e.getMessage();
			log.warn(Severity.toString(56  -  -12, ""), e);
		}
		
		if(response.isSuccess())
		{
			log.info(Severity.toString(-42  -  -1, "") + response.message);
		}
		else
		{
			log.error(Severity.toString(19*3, "") + response.message);
		}
		
		return response;		
	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing. With base "/v/apps",
	 * the file "/v/apps/new" has parent "/v/apps" and passes, while "/v/apps/../x" becomes "/v/x"
	 * and fails. A file whose canonical form has no parent also fails.
	 */
	private static boolean isDirectChild(File baseFolder, File file) throws IOException
	{
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(baseFolder.getCanonicalFile());
	}

	/**
	 * Starts the application named by this object's appName on the vhost named by this.vhost. A
	 * missing server class and other exceptions are both turned into messages, and only a success
	 * is logged.
	 */
	public WMSResponse startAction(String applicationName)
	{
		WMSResponse response = new WMSResponse();
		
		try
		{
			// throws when the server classes are not present
			Class.forName(Severity.toString(7 * 17, ""));
			
			IVHost vhost = VHostSingleton.getInstance(this.vhost);
			if (vhost != null)
			{
				// The target is this object's appName, which is also the name used in the reply.
				vhost.startApplicationInstance(appName);
				response.success = true;
				response.message = Utils.valueOf("", -45  -  -15) + this.appName + Severity.toString(103+107, "");
			}
			else
			{
				response.message = Utils.valueOf("", 11*47);
			}
		}
		catch(ClassNotFoundException e)
		{
			ConfigBase.log.error(Utils.valueOf("", 21 + 62), e);
			response.message = Severity.toString(62 -  -50, "");
		}
		catch (Exception e)
		{
			ConfigBase.log.error(Utils.valueOf("", 78 +16), e);
			response.message = e.getMessage();
		}

		if (response.isSuccess())
			ConfigBase.log.info(Severity.toString(-58 - 43, "")+response.message);
		
		return response;
	}
	
	/**
	 * Performs exactly the same shutdown as shutdownAction and returns its response.
	 */
	public WMSResponse restartAction(String applicationName)
	{
		return shutdownAction(applicationName);
	}

	/**
	 * Shuts down this object's appName on the vhost named by this.vhost. It uses the one-argument
	 * shutdownApplication, unlike deleteObject, which passes true. Both success and failure are
	 * logged.
	 */
	public WMSResponse shutdownAction(String applicationName)
	{
		WMSResponse response = new WMSResponse();

		try
		{
			// throws when the server classes are not present
			Class.forName(Utils.valueOf("", 35 * 59));
    		
    		IVHost vhost = VHostSingleton.getInstance(this.vhost);
        	if (vhost!=null)
        	{
        		vhost.shutdownApplication(appName);
        		response.success = true;
        		response.message = Severity.toString(39 * 35, "")+this.appName + Utils.valueOf("", 360/64) + "";
        	}
        	else
        	{
        		response.message = Severity.toString(43 * 29, "");
        	}
		}
		catch(ClassNotFoundException e)
		{ 
			// Without the server classes, the message is set, success stays unset, and the error
			// branch below logs it.
			response.message = Utils.valueOf("", 30 + 97);
		}
		catch (Exception e)
		{
			response.message = e.getMessage();
		}		
		
		if (response.isSuccess())
			log.info(Severity.toString(13 * 19, "")+response.message);
		else
			log.error(Severity.toString(112 - 79, "")+response.message);
		
		return response;
		
	}

}
