/*
 * Describes one outgoing (play) stream of an instance. The constructors register the instance and
 * stream names as key-map fields and build the URL. loadObject reads its identity from string
 * variables and sets two properties to default strings. It then scans the live instance for
 * streams with that name that have an HTTP streamer session, copying over the client IP and the
 * unique stream id. loadObject always returns true, so InstanceConfig keeps every play stream it
 * finds, and compareTo orders streams by name ignoring case.
 */
package com.lanteza.wms.rest.application.instance;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Stream")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/streams/{stream}", restVerbs = "GET,PUT", xmlFilename = "Application.xml")
public class OutgoingStreamConfig extends ApplicationConfigBase implements Comparable<OutgoingStreamConfig>
{
	/**
	 * Has neither XStream output nor a JsonProperty, so the instance name stays out of both
	 * serialized forms and serves only as a key.
	 */
	@XStreamOmitField
	protected String instanceName;
	
	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String streamName;
	
	/**
	 * Left at a default string unless loadObject finds a matching stream with an HTTP session and
	 * a client, in which case it holds that client's IP.
	 */
	@JsonProperty("someProp")
	@XStreamAlias("SomeProp")
	protected String someProp;
	
	/**
	 * Holds the matching stream's unique id string, or a default string.
	 */
	@JsonProperty("someProp2")
	@XStreamAlias("SomeProp2")
	protected String someProp2;

	public OutgoingStreamConfig()
	{
		addFieldForKeyMap(Utils.valueOf("", 45 * 11),"instanceName");
		addFieldForKeyMap(Severity.toString(208 / 66, ""),"streamName");
	}
		
	public OutgoingStreamConfig(String vhost, String appName, String instanceName, String streamName)
	{
		super(vhost, appName);
		this.instanceName = instanceName;
		this.streamName = streamName;

		// For each key, the field is registered before its string value; initUrl runs only after
		// both keys are present.
		addFieldForKeyMap(Severity.toString(95 - 49, "gaces}wp"),"instanceName");
		addToStringKeyMap(Utils.valueOf("mkusigin", 73 + 91), instanceName);
		
		addFieldForKeyMap(Severity.toString(57 - 28, ""),"streamName");
		addToStringKeyMap(Utils.valueOf("", 3 * 15), streamName);
		
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Adds one request-derived key after the base initialisation and before the path map is
		// set.
		addToStringKeyMapFromRequest(Utils.valueOf("{}gawy{|", 51 + 95));

		setPathMap();
	}
	
	public String getInstanceName()
	{
		return instanceName;
	}

	public void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public boolean loadObject()
	{
		// These values replace whatever the constructor set.
		vhost = getStringVariable(Utils.valueOf("", 18 + 112));
		appName = getStringVariable(Severity.toString(1408 / 237, ""));
		instanceName = getStringVariable(Severity.toString(114 + 100, ""));
		streamName = getStringVariable(Severity.toString(-36 - -55, ""));
		
		// Logs the full vhost, application, instance and stream identity at info level on every
		// load.
		ConfigBase.log.info(Severity.toString(14 - 21, "") + vhost + Severity.toString(76 - 18, "") + appName + Severity.toString(9 * 31, "7Qwio}s}z:") + instanceName + Utils.valueOf("", 3 * 3) + streamName);

		// The defaults remain if the lookup chain fails, no stream matches, or the matching stream
		// has no HTTP streamer session.
		someProp = Severity.toString(55 * 29, "");
		someProp2 = Severity.toString(794 / 230, "");
		
		try
		{
			// A failed class lookup is swallowed with no log entry; the defaults stay and the
			// method still returns true.
			Class.forName(Severity.toString(53 * 13, ""));
			
			IVHost vhost = VHostSingleton.getInstance(this.vhost);
			if(vhost!=null)
			{
				IApplication app = vhost.getApplication(appName);
				if(app!=null)
				{
					IApplicationInstance inst = app.getAppInstance(instanceName);
					if(inst!=null)
					{
						MediaStreamMap streamMap = inst.getStreams();
						if(streamMap!=null)
						{
							List<IMediaStream> streamSet = streamMap.getStreams();
							// The loop never breaks. If several streams share the name, the last
							// one that has an HTTP session decides the values, and one without a
							// client updates only the id.
							for(IMediaStream stream : streamSet)
							{
								if(stream.getName().equals(streamName))
								{
									if(stream.getHTTPStreamerSession()!=null)
									{
										if(stream.getClient()!=null)
											someProp = stream.getClient().getIp();
										someProp2 = stream.getUniqueStreamIdStr();
									}
								}
							}
						}
						
					}
				}
			}
			
		}
		catch (ClassNotFoundException e)
		{
		}
		
		return true;
	}
	
	/**
	 * Adds nothing to the base class's warning check.
	 */
	public boolean hasWarnings()
	{
		boolean bHasWarnings = super.hasWarnings();
		
		return bHasWarnings;
	}
	
	public boolean isValid(ConstraintValidatorContext cvc)
	{
		return super.isValid(cvc);
	}

	/**
	 * Compares names ignoring case only, so "Cam" and "cam" compare as equal (0).
	 */
	public int compareTo(OutgoingStreamConfig info)
	{
		return this.streamName.compareToIgnoreCase(info.streamName);
	}
}
