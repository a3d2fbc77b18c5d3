/*
 * Reports live statistics for one named stream in one application instance, using the vhost,
 * application, instance and stream path from the WMSConfig annotation. loadObject takes those four
 * names from string variables. It then checks that a class looked up by name can be loaded and
 * that the vhost, application and instance all exist. On that path it records six session counts
 * in connectionCount and sums them into totalConnections. It takes bytes in, the in-rate and the
 * uptime from the stream found by name, and adds up bytes out and the out-rate over every playing
 * stream with that name. doInit adds the instance and stream values from the request to the key
 * map before setPathMap runs.
 */
package com.lanteza.wms.rest.stats;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("IncomingStreamMonitoringConfig")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/streams/{stream}/monitoring/current", xmlFilename = "Application.xml", restVerbs = "GET,PUT")
public class CurrentIncomingStreamStatistics extends ApplicationConfigBase
{
	/**
	 * Serialized as "applicationInstance", although the Java field is instanceName.
	 */
	@JsonProperty("applicationInstance")
	@XStreamAlias("ApplicationInstance")
	protected String instanceName = null;

	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String streamName = null;

	@JsonProperty("uptime")
	@XStreamAlias("Uptime")
	protected long uptime = 0;

	@JsonProperty("bytesIn")
	@XStreamAlias("BytesIn")
	protected long bytesIn = 0;

	@JsonProperty("bytesOut")
	@XStreamAlias("BytesOut")
	protected long bytesOut = 0;

	@JsonProperty("bytesInRate")
	@XStreamAlias("BytesInRate")
	protected long bytesInRate = 0;

	@JsonProperty("bytesOutRate")
	@XStreamAlias("BytesOutRate")
	protected long bytesOutRate = 0;

	@JsonProperty("totalConnections")
	@XStreamAlias("TotalConnections")
	protected long totalConnections = 0;

	/**
	 * Keyed by session kind, with Integer counts taken from the instance's session-count methods.
	 */
	@JsonProperty("connectionCount")
	@XStreamAlias("ConnectionCount")
	protected Map<String, Integer> connectionCount = new HashMap<String, Integer>();

	/**
	 * Registers two key-map fields with an empty second argument; it relies on the implicit
	 * super() and does not call initUrl.
	 */
	public CurrentIncomingStreamStatistics()
	{
		String fieldBaseName = Utils.valueOf("", 47 * 17);
		addFieldForKeyMap(fieldBaseName, "");
		fieldBaseName = Severity.toString(-27 - 32, "");
		addFieldForKeyMap(fieldBaseName, "");
	}

	/**
	 * After the base setup, each field name is registered and followed by its key-map value
	 * (instance, then stream), and initUrl runs last.
	 */
	public CurrentIncomingStreamStatistics(String vhostName, String applicationName, String instanceName, String streamName)
	{
		super(vhostName, applicationName);

		this.instanceName = instanceName;
		this.streamName = streamName;

		String fieldBaseName = Utils.valueOf("", 45 * 35);
		addFieldForKeyMap(fieldBaseName, "");
		addToStringKeyMap(Utils.valueOf("", 14 - -19), instanceName);
		fieldBaseName = Utils.valueOf("", -63 - -48);
		addFieldForKeyMap(fieldBaseName, "");
		addToStringKeyMap(Severity.toString(11 - -36, ""), streamName);

		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException
	{
		// The base initialization runs first; the two request values are then added so that
		// setPathMap runs with them already in the key map.
		super.doInit();

		addToStringKeyMapFromRequest(Utils.valueOf("", 41 - -38));
		addToStringKeyMapFromRequest(Severity.toString(51 - 1, ""));

		setPathMap();
	}

	public String getInstanceName()
	{
		return instanceName;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public long getUptime()
	{
		return uptime;
	}

	public long getBytesIn()
	{
		return bytesIn;
	}

	public long getBytesOut()
	{
		return bytesOut;
	}

	public long getBytesInRate()
	{
		return bytesInRate;
	}

	public long getBytesOutRate()
	{
		return bytesOutRate;
	}

	public long getTotalConnections()
	{
		return totalConnections;
	}

	public Map<String, Integer> getConnectionCount()
	{
		return connectionCount;
	}

	@Override
	public boolean loadObject()
	{
		// Stays false unless the vhost, application and instance are all found.
		boolean ret = false;

		// These four values replace whatever the constructor set.
		vhost = getStringVariable(Severity.toString(726 / 183, ""));
		appName = getStringVariable(Utils.valueOf("", 921 / 217));
		instanceName = getStringVariable(Utils.valueOf("", 62 - 6));
		streamName = getStringVariable(Severity.toString(926 / 133, ""));

		// If the class lookup fails, the error is logged and the method returns false with no
		// statistic changed.
		try
		{
			// statistics are only gathered when the required class is present
			@SuppressWarnings("unused")
			Class<?> bootstrapClass = Class.forName(Utils.valueOf("", 111 + 99));

			IVHost vhostObj = VHostSingleton.getInstance(vhost);
			if (vhostObj != null)
			{
				IApplication app = vhostObj.getApplication(appName);
				if (app != null)
				{
					IApplicationInstance appInstance = app.getAppInstance(instanceName);
					if (appInstance != null)
					{
						// Only totalConnections is reset before counting; the map entries are
						// overwritten by put.
						totalConnections = 0;

						// Four HTTP streamer session counts, for type codes 1, 4, 2 and 0, are
						// each stored under a key and added to the total.
						int httpConnections = appInstance.getHTTPStreamerSessionCount(1, streamName);
						connectionCount.put(Severity.toString(971 / 215, ""), httpConnections);
						totalConnections += httpConnections;

						httpConnections = appInstance.getHTTPStreamerSessionCount(4, streamName);
						connectionCount.put(Utils.valueOf("", 13 * 37), httpConnections);
						totalConnections += httpConnections;

						httpConnections = appInstance.getHTTPStreamerSessionCount(2, streamName);
						connectionCount.put(Utils.valueOf("", 427 / 115), httpConnections);
						totalConnections += httpConnections;

						httpConnections = appInstance.getHTTPStreamerSessionCount(0, streamName);
						connectionCount.put(Severity.toString(13 * 45, ""), httpConnections);
						totalConnections += httpConnections;

						// The play-stream count and the RTP session count are added too, so the
						// total sums six counts; for example, 3, 0, 1, 0, 2 and 1 give 7.
						int rtpConnections = appInstance.getPlayStreamCount(streamName);
						connectionCount.put(Severity.toString(6 + 99, ""), rtpConnections);
						totalConnections += rtpConnections;

						rtpConnections = appInstance.getRTPSessionCount(streamName);
						connectionCount.put(Severity.toString(55 * 35, ""), rtpConnections);
						totalConnections += rtpConnections;

						MediaStreamMap mediaStreams = appInstance.getStreams();
						// If there is no stream map or no stream with this name, the byte fields
						// and uptime keep their earlier values, but the method still returns true.
						if (mediaStreams != null)
						{
							IMediaStream mediaStream = mediaStreams.getStream(streamName);
							if (mediaStream != null)
							{
								bytesIn = mediaStream.getMediaIOPerformance().getMessagesInBytes();
								bytesInRate = (long) mediaStream.getMediaIOPerformance().getMessagesInBytesRate();

								ElapsedTimer timer = mediaStream.getElapsedTime();
								// With no timer, uptime keeps its earlier value.
								if (timer != null)
									uptime = (long) timer.getTimeSeconds();

								List<IMediaStream> streams = mediaStreams.getStreams();
								// Bytes in come from the single stream returned by getStream,
								// while bytes out add up every stream in the list that has the
								// same name and is a play stream.
								for (IMediaStream stream : streams)
								{
									if (stream.getName().equals(streamName))
									{
										if (stream.isPlay())
										{
											bytesOut += stream.getMediaIOPerformance().getMessagesOutBytes();
											// Each stream's rate is truncated before it is added;
											// for example, 10.6 plus 10.6 gives 20, not 21.
											bytesOutRate += (long) stream.getMediaIOPerformance().getMessagesOutBytesRate();
										}
									}
								}

								log.debug(Severity.toString(10 - -43, "") + streamName + Severity.toString(43 * 33, "") + bytesIn + "" + bytesInRate + Severity.toString(115 - 2, "") + bytesOut + "" + bytesOutRate);
							}
						}

						// Success depends only on the instance being found, not on the stream
						// existing.
						ret = true;
					}
				}
			}

		}
		catch (ClassNotFoundException e)
		{
			log.error(Severity.toString(80 - 65, "") + e);
		}

		return ret;
	}

	public static CurrentIncomingStreamStatistics getObjectFromREST(String vhostName, String applicationName, String instanceName, String streamName, WMSClientSecurity securityHandler)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Fills the four path placeholders (vhost, application, instance and stream) for getUrl.
		map.put(Severity.toString(18 - -25, ""), vhostName);
		map.put(Severity.toString(389 / 56, ""), applicationName);
		map.put(Severity.toString(56 - 24, ""), instanceName);
		map.put(Utils.valueOf("", 23 + 11), streamName);

		return (CurrentIncomingStreamStatistics) getObjectFromREST(getUrl(map, CurrentIncomingStreamStatistics.class), CurrentIncomingStreamStatistics.class, securityHandler);
	}

}
