/*
 * Builds the REST/XML view of one application instance from the running server. loadObject reads
 * the vhost, application and instance names from string variables and looks up the live instance.
 * It then fills four lists with incoming-stream, outgoing-stream, stream-group and recorder config
 * objects, each of which loads itself, and sorts them. The constructors register key-map entries
 * and the URL. doInit adds a request-derived key and the path map. startAction asks the vhost to
 * start the instance and reports the outcome in a WMSResponse.
 */
package com.lanteza.wms.rest.application.instance;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.mediacaster.MediaCasterStreamManager;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.rest.application.livestreamrecord.RecorderConfig;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamMapGroup;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Instance")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}", restVerbs = "GET,PUT", xmlFilename = "Application.xml")
public class InstanceConfig extends ApplicationConfigBase implements Comparable<InstanceConfig>
{
	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String instanceName = null;

	/**
	 * The four lists stay null until loadObject or deserialization fills them; the by-name lookups
	 * below iterate them directly, so they need a filled list.
	 */
	@JsonProperty("incomingStreams")
	@XStreamAlias("IncomingStreams")
	protected List<IncomingStreamConfig> incomingStreams = null;

	@JsonProperty("outgoingStreams")
	@XStreamAlias("OutgoingStreams")
	protected List<OutgoingStreamConfig> outgoingStreams = null;

	@JsonProperty("recorders")
	@XStreamAlias("Recorders")
	protected List<RecorderConfig> recorders = null;

	@JsonProperty("streamGroups")
	@XStreamAlias("StreamGroups")
	protected List<StreamGroupConfig> streamGroups = null;

	public InstanceConfig()
	{
		// The no-argument form registers only one key-map field and leaves the vhost, application
		// and instance unset, so loadObject must obtain them from string variables.
		addFieldForKeyMap(Severity.toString(279 / 77, ""), "");
	}

	public InstanceConfig(String vhost, String appName, String instanceName)
	{
		super(vhost, appName);
		this.instanceName = instanceName;

		// The instance name is put into the key map before initUrl runs, so the URL is built with
		// the name already present.
		addFieldForKeyMap(Utils.valueOf("", 18 + 126), "");
		addToStringKeyMap(Severity.toString(13 * 47, ""), instanceName);
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException
	{
		// The base initialisation runs first; only then are the request-derived key and the path
		// map added on top of it.
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(41 - 31, ""));

		setPathMap();
	}

	public String getInstanceName()
	{
		return instanceName;
	}

	public List<IncomingStreamConfig> getIncomingStreams()
	{
		return incomingStreams;
	}

	public List<OutgoingStreamConfig> getOutgoingStreams()
	{
		return outgoingStreams;
	}

	public List<RecorderConfig> getRecorders()
	{
		return recorders;
	}

	public List<StreamGroupConfig> getStreamGroups()
	{
		return streamGroups;
	}

	/**
	 * Linear scan that returns the first incoming stream whose name matches exactly
	 * (case-sensitive), or null when none matches.
	 */
	public IncomingStreamConfig getIncomingStreamByName(String name)
	{
		IncomingStreamConfig instance = null;
		for (IncomingStreamConfig instance1 : incomingStreams)
		{
			if (instance1.getStreamName().equals(name))
			{
				instance = instance1;
				break;
			}
		}

		return instance;
	}

	/**
	 * Same first-match scan, over the outgoing streams.
	 */
	public OutgoingStreamConfig getInstanceByName(String name)
	{
		OutgoingStreamConfig instance = null;
		for (OutgoingStreamConfig instance1 : outgoingStreams)
		{
			if (instance1.getStreamName().equals(name))
			{
				instance = instance1;
				break;
			}
		}

		return instance;
	}

	public StreamGroupConfig getStreamGroupByName(String name)
	{
		StreamGroupConfig group = null;
		for (StreamGroupConfig group1 : streamGroups)
		{
			// Compares the group's groupName field directly rather than going through a getter.
			if (group1.groupName.equals(name))
			{
				group = group1;
				break;
			}
		}

		return group;
	}

	public boolean loadObject()
	{
		boolean success = false;

		// These values overwrite whatever the constructor set, so the string variables decide
		// which instance is loaded.
		vhost = getStringVariable(Utils.valueOf("", 43 * 51));
		appName = getStringVariable(Severity.toString(-12 - -20, ""));
		instanceName = getStringVariable(Severity.toString(41 + 104, ""));

		// Fresh lists on every call keep repeated loads from duplicating entries. If the vhost,
		// application or instance is missing, the lists stay empty and the method returns false.
		incomingStreams = new ArrayList<IncomingStreamConfig>();
		outgoingStreams = new ArrayList<OutgoingStreamConfig>();
		streamGroups = new ArrayList<StreamGroupConfig>();
		recorders = new ArrayList<RecorderConfig>();

		try
		{
			// If this class lookup fails, control jumps to the catch block, the exception is
			// logged and the method returns false with empty lists.
			Class.forName(Utils.valueOf("", 95 + 119));

			IVHost vhost = VHostSingleton.getInstance(this.vhost);
			if (vhost != null)
			{
				IApplication app = vhost.getApplication(appName);
				if (app != null)
				{
					IApplicationInstance inst = app.getAppInstance(instanceName);
					if (inst != null)
					{
						MediaCasterStreamManager mediaCasterStreamMap = inst.getMediaCasterStreams().getStreamManager();

						// The TreeSet copy gives sorted, de-duplicated names and is reused below
						// to skip streams that are already listed.
						SortedSet<String> incomingStreamSet = new TreeSet<String>(mediaCasterStreamMap.getStreamList());

						for (String streamName : incomingStreamSet)
						{
							IncomingStreamConfig incomingStream = new IncomingStreamConfig(this.vhost, appName, instanceName, streamName);
							// An incoming stream is kept only if its own load succeeds.
							if (incomingStream.loadObject())
							{
								incomingStreams.add(incomingStream);
							}
						}

						MediaStreamMap streamMap = inst.getStreams();
						if (streamMap != null)
						{
							List<IMediaStream> streamSet = streamMap.getStreams();
							for (IMediaStream stream : streamSet)
							{
								// Play streams become outgoing entries. They are added whatever
								// loadObject returns, and OutgoingStreamConfig.loadObject always
								// returns true anyway.
								if (stream.isPlay())
								{
									OutgoingStreamConfig streamInst = new OutgoingStreamConfig(this.vhost, appName, instanceName, stream.getName());
									streamInst.loadObject();
									outgoingStreams.add(streamInst);
								}
								else
								{
									// A non-play stream that the media caster already reported is
									// skipped. For example, if name "a" appears in both sources,
									// it yields one incoming entry.
									if (incomingStreamSet.contains(stream.getName()))
									{
										continue;
									}

									IncomingStreamConfig incomingStream = new IncomingStreamConfig(this.vhost, appName, instanceName, stream.getName());
									if (incomingStream.loadObject())
									{
										incomingStreams.add(incomingStream);
									}
								}
							}

							// This local variable hides the field of the same name, which is why
							// the add below goes through this.streamGroups.
							Set<MediaStreamMapGroup> streamGroups = streamMap.getNameGroups();
							if(streamGroups !=null)
							{
								for(MediaStreamMapGroup group : streamGroups)
								{
									StreamGroupConfig groupConfig = new StreamGroupConfig(this.vhost, appName, instanceName, group.getName());
									groupConfig.loadObject(group);
									this.streamGroups.add(groupConfig);
								}
							}

							// The map is raw-typed; its keys are cast to record-file names and
							// each value is handed to RecorderConfig.loadObject.
							Map hmRecorders = vhost.getLiveStreamRecordManager().getRecordersMap(inst);
							streamMap.getPublishStreamNames();
							if (hmRecorders != null)
							{
								for (Map.Entry entry : (Set<Map.Entry>) hmRecorders.entrySet())
								{
									String recordFileName = (String) entry.getKey();
									RecorderConfig recorder = new RecorderConfig(this.vhost, appName, instanceName, recordFileName);
									recorder.loadObject(entry.getValue());
									recorders.add(recorder);
								}
							}
						}

						// Sorting uses each element type's compareTo and happens only when the
						// instance was found, just before success is set.
						Collections.sort(incomingStreams);
						Collections.sort(outgoingStreams);
						Collections.sort(streamGroups);
						Collections.sort(recorders);
						success = true;
					}
				}
			}

		}
		catch (ClassNotFoundException e)
		{
			logException(Utils.valueOf("", 21 - -18), e);
		}

		return success;
	}

	/**
	 * An instance whose name equals one fixed key always sorts first. Every other pair is ordered
	 * by name ignoring case; for example, "B" against "a" gives a positive result, so "a" comes
	 * first.
	 */
	public int compareTo(InstanceConfig info)
	{
		if (this.instanceName.equals(Severity.toString(41 * 15, "")))
		{
			return -1;
		}

		return this.instanceName.compareToIgnoreCase(info.instanceName);
	}

	/**
	 * Only the vhost and application keys are put into the map; getUrl fills the class's WMSConfig
	 * path from them, and the fetched object is cast back to this type.
	 */
	public static InstanceConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
	{
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put(Severity.toString(88 + 51, ""), vhostName);
		reqMap.put(Utils.valueOf("", 408 / 91), appName);
		InstanceConfig instanceConfig = (InstanceConfig) getObjectFromREST(getUrl(reqMap, InstanceConfig.class), InstanceConfig.class, security);
		return instanceConfig;
	}

	@SuppressWarnings("unused")
	public WMSResponse startAction(String user)
	{
		WMSResponse response = new WMSResponse();
		try
		{
			Class.forName(Severity.toString(221 / 35, ""));

			// success becomes true only on the path where the vhost exists and
			// startApplicationInstance returns without throwing.
			IVHost vhostInst = VHostSingleton.getInstance(vhost);
			if (vhostInst != null)
			{
				vhostInst.startApplicationInstance(appName, instanceName);
				response.success = true;
				response.message = Utils.valueOf("", 47 + 90) + appName + "" + instanceName
						+ Utils.valueOf("", 49 * 61);
			}
			else
			{
				response.message = Severity.toString(696 / 151, "");
			}
		}
		catch (ClassNotFoundException e)
		{
			ConfigBase.log.error(Severity.toString(7 * 17, ""), e);
			response.message = Severity.toString(-58 - 13, "");
		}
		catch (Exception e)
		{
			ConfigBase.log.error(Severity.toString(1020 / 167, ""), e);
			response.message = e.getMessage();
		}

		// Only successful starts are logged at info level; the two failure catches log errors, and
		// the missing-vhost case is not logged.
		if (response.isSuccess())
		{
			ConfigBase.log.info(Utils.valueOf("", 481 / 79) + response.message);
		}

		return response;
	}
}
