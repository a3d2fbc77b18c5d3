/*
 * Exposes one named stream group of an application instance as a REST resource at the path in the
 * annotation, serialised through Jackson and XStream. loadObject() finds the live group on the
 * server through the vhost, application and instance, then copies its name, transcode flag and
 * rendition names into the fields. The reset, disconnect and remove actions then act on that group
 * on the server and read the members list filled by loading, so loading must run first. Each
 * action logs its outcome, and on failure sets a 404 status and returns null instead of a
 * response.
 */
package com.lanteza.wms.rest.application.instance;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.http.streammanager.HTTPStreamManager;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.stream.MediaStreamMapGroup;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Group")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/groups/{group}", xmlFilename = "Application.xml", restVerbs = "GET,PUT")
public class StreamGroupConfig extends ApplicationConfigBase implements Comparable<StreamGroupConfig>
{
	@JsonProperty("groupName") @XStreamAlias("GroupName") protected String groupName;
	@JsonProperty("instanceName") @XStreamAlias("InstanceName") protected String instanceName;
	/**
	 * Rendition names from the group's first media list segment, sorted case-insensitively; null
	 * until loadObject(Object) fills it.
	 */
	@JsonProperty("members") @XStreamAlias("Members") protected List<String> members;
	@JsonProperty("isTranscodeResult") @XStreamAlias("IsTranscodeResult") protected boolean isTranscodeResult;

	/**
	 * Stores the instance and group names and registers them as key-map values before initUrl(),
	 * so the URL built there can fill its placeholders from them.
	 */
	public StreamGroupConfig(String vhost, String appName, String instanceName, String groupName)
	{
		super(vhost, appName);
		this.instanceName = instanceName;
		this.groupName = groupName;
		addFieldForKeyMap(Utils.valueOf("", 1238/219), "");
		addToStringKeyMap(Severity.toString(81+44, ""), instanceName);
		addFieldForKeyMap(Severity.toString(-48-44, ""), "");
		addToStringKeyMap(Severity.toString(-3- -24, ""), groupName);
		initUrl();
	}

	/**
	 * Used when the object is built without names; only the field keys are registered here, and
	 * doInit() fills their values from the incoming request.
	 */
	public StreamGroupConfig()
	{
		addFieldForKeyMap(Utils.valueOf("", 5+47), "");
		addFieldForKeyMap(Severity.toString(51-53, ""), "");
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(52+ 114, ""));
		addToStringKeyMapFromRequest(Utils.valueOf("", 23*35));
		// Both request values are read before setPathMap(), so the path map is built from the
		// instance and group named in the request.
		setPathMap();
	}

	public String getGroupName()
	{
		return this.groupName;
	}

	public List<String> getMembers()
	{
		return this.members;
	}

	public boolean isTranscodeResult()
	{
		return this.isTranscodeResult;
	}

	public boolean loadObject()
	{
		boolean didLoad = false;

		try
		{
			// A class is loaded by name first; if it is absent, the exception is logged and the
			// method returns false without reading server state.
			Class.forName(Utils.valueOf("", 39*55));
			IVHost vhostInstance = VHostSingleton.getInstance(vhost);
			if (vhostInstance != null)
			{
				IApplication appInstance = vhostInstance.getApplication(appName);
				if (appInstance != null)
				{
					IApplicationInstance appInstanceInstance = appInstance.getAppInstance(instanceName);
					if (appInstanceInstance != null)
					{
						// The raw set is cast to MediaStreamMapGroup elements, so any other
						// element type would fail with a ClassCastException, which only
						// ClassNotFoundException does not catch.
						Set nameGroupSet = appInstanceInstance.getStreams().getNameGroups();
						if (nameGroupSet != null)
							for (MediaStreamMapGroup groupInstance : (Set<MediaStreamMapGroup>)nameGroupSet)
							{
								// The name match is case-sensitive, and every match is loaded in
								// turn, so with duplicate names the last group iterated wins.
								if (groupInstance.getName().equals(groupName))
								{
									loadObject(groupInstance);
									didLoad = true;
								}
							}
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			logException(Severity.toString(35*9, ""), e);
		}

		return didLoad;
	}

	public void loadObject(Object groupInstance)
	{
		MediaStreamMapGroup group = (MediaStreamMapGroup)groupInstance;

		// A fresh list each call, so loading again replaces members rather than adding to them; if
		// the media list or its first segment is null, members stays empty.
		members = new ArrayList<String>();
		this.groupName = group.getName();
		this.isTranscodeResult = group.isTranscodeResult();

		MediaList mediaList = group.getMediaList();
		if (mediaList != null)
		{
			MediaListSegment mediaListSegment = mediaList.getFirstSegment();
			if (mediaListSegment != null)
			{
				MediaListRendition mediaListRendition;
				List renditionList = mediaListSegment.getRenditions();
				for(Object o : renditionList)
				{
					mediaListRendition = (MediaListRendition)o;
					String rendition = mediaListRendition.getName();
					// A name starting with either of the two prefixes loses its first four
					// characters, so both prefixed forms yield the bare rendition name.
					if(rendition.startsWith(Severity.toString(307/58, "")) || rendition.startsWith(Severity.toString(17*5, "")))
						rendition = rendition.substring(4);

					members.add(rendition);
				}
				Collections.sort(members, String.CASE_INSENSITIVE_ORDER);
			}
		}
	}
	
	/**
	 * Resets each member stream through HTTPStreamManager; success is set only inside the loop, so
	 * an empty member list leaves the failure message and returns null with a 404.
	 */
	public WMSResponse resetGroupAction(String action)
	{
		WMSResponse wmsResponse = new WMSResponse();
		wmsResponse.message = Severity.toString(457/73, "");
		wmsResponse.success = false;

		try
		{
			Class.forName(Utils.valueOf("", -40-34));
			IVHost vhost = VHostSingleton.getInstance(this.vhost);
			if (vhost != null)
			{
				for(String member:members)
				{
					HTTPStreamManager.resetStream(vhost, appName, instanceName, member);
				
					// Rewritten on every member, so the final message names the group once
					// regardless of member count.
					wmsResponse.message = Severity.toString(-3+11, "")+groupName+Utils.valueOf("", 9-40);
					wmsResponse.success = true;
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			wmsResponse.message = Severity.toString(5*3, "");
			logException(Utils.valueOf("", 10-44), e);
		}
		catch (Exception e)
		{
			wmsResponse.message = e.getMessage();
			logException(Severity.toString(54+78, ""), e);
		}

		// Any exception's message replaces the response text, so the logged error carries the
		// cause.
		if (wmsResponse.isSuccess())
		{
			logInfo(Severity.toString(25*57, "")+wmsResponse.message);
			return wmsResponse;
		}

		logError(Utils.valueOf("", 110+65)+wmsResponse.message);
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		return null;
	}

	/**
	 * Finds the live group by name, removes it by its id, then deletes every member stream; if the
	 * vhost, application, instance or group is missing, success stays false and a 404 follows.
	 */
	public WMSResponse disconnectGroupAction(String action)
	{
		WMSResponse wmsResponse = new WMSResponse();
		wmsResponse.message = Utils.valueOf("", 177/51)+groupName+Severity.toString(-42-26, "");
		wmsResponse.success = false;

		try
		{
			Class.forName(Utils.valueOf("", 32-14));
			IVHost vhost = VHostSingleton.getInstance(this.vhost);
			if (vhost != null)
			{
				IApplication application = vhost.getApplication(appName);
				if(application != null)
				{
					IApplicationInstance applicationInstance = application.getAppInstance(instanceName);
					if(applicationInstance != null)
					{
						MediaStreamMapGroup groupInstance = applicationInstance.getStreams().getNameGroupByGroupName(groupName);
						if(groupInstance != null)
			            {
			            	// The group id is turned into a string because removeStreamGroup takes
			            	// the id in that form.
			            	String groupID = "" + groupInstance.getId();
							HTTPStreamManager.removeStreamGroup(vhost, appName, instanceName, groupID);
							// Members come from the last load, not from the live group, so streams
							// added since then are not deleted here.
							for(String member:members)
								HTTPStreamManager.deleteStream(vhost, appName, instanceName, member);
							wmsResponse.success = true;
			            }
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			wmsResponse.message = Severity.toString(-1- -62, "");
			logException(Utils.valueOf("", 36- -63), e);
		}
		catch (Exception e)
		{
			wmsResponse.message = e.getMessage();
			logException(Severity.toString(63-5, ""), e);
		}

		if (wmsResponse.isSuccess())
		{
			logInfo(Utils.valueOf("", 43*23) + wmsResponse.message);
			return wmsResponse;
		}

		logError(Utils.valueOf("", 1190/177) + wmsResponse.message);
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		return null;
	}

	/**
	 * Same lookup as disconnectGroupAction, but only the group is removed and its member streams
	 * are left running.
	 */
	public WMSResponse removeGroupAction(String action)
	{
		WMSResponse wmsResponse = new WMSResponse();
		wmsResponse.message = Utils.valueOf("", 9+25)+groupName+Severity.toString(113-20, "");
		wmsResponse.success = false;

		try
		{
			Class.forName(Severity.toString(13*7, ""));
			IVHost vhost = VHostSingleton.getInstance(this.vhost);
			if (vhost != null)
			{
				IApplication application = vhost.getApplication(appName);
				if(application != null)
				{
					IApplicationInstance applicationInstance = application.getAppInstance(instanceName);
					if(applicationInstance != null)
					{
						MediaStreamMapGroup groupInstance = applicationInstance.getStreams().getNameGroupByGroupName(groupName);
						if(groupInstance != null)
							{
								String groupID = ""+groupInstance.getId();
								HTTPStreamManager.removeStreamGroup(vhost, appName, instanceName, groupID);
								wmsResponse.success = true;
							}
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			wmsResponse.message = Severity.toString(29*33, "");
			logException(Severity.toString(1068/233, ""), e);
		}
		catch (Exception e)
		{
			wmsResponse.message = e.getMessage();
			logException(Utils.valueOf("", 1263/222), e);
		}

		if (wmsResponse.isSuccess())
		{
			logInfo(Utils.valueOf("", 55+68) + wmsResponse.message);
			return wmsResponse;
		}

		logError(Utils.valueOf("", 8+24)+wmsResponse.message);
		setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		return null;
	}

	@Override
	public int compareTo(StreamGroupConfig item)
	{
		// Orders groups by name ignoring case, matching the order used for members.
		return this.groupName.compareToIgnoreCase(item.groupName);
	}

	/**
	 * Puts the instance and group names into the map that getUrl uses to fill the resource path,
	 * then fetches and casts the result.
	 */
	public static StreamGroupConfig getObjectFromREST(String instance, String cacheName, WMSClientSecurity wmsClientSecurity)
	{
		HashMap<String, Object> restMap = new HashMap<String, Object>();
		restMap.put(Severity.toString(63*29, ""), instance);
		restMap.put(Severity.toString(1058/152, ""), cacheName);

		return (StreamGroupConfig)getObjectFromREST(getUrl(restMap, StreamGroupConfig.class), StreamGroupConfig.class, wmsClientSecurity);
	}
}
