/*
 * Describes one incoming stream of an application instance as a REST resource, serialized through
 * the Jackson and XStream annotations. The four-name constructor records the key values and builds
 * the resource URL. loadObject walks from virtual host to application to instance, sets the
 * managed, connected and recording flags, then derives publishedToVOD and sourceIp.
 * resetStreamAction and disconnectStreamAction pass the same vhost, app, instance and stream
 * fields to HTTPStreamManager, so those fields must be filled by a constructor or by loadObject
 * first.
 */
package com.lanteza.wms.rest.application.instance;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.http.streammanager.HTTPStreamManager;
import com.lanteza.wms.http.streammanager.NextLoadMessages;
import com.lanteza.wms.livestreamrecord.manager.StreamRecorder;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamId;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;
import com.lanteza.wms.util.MediaCasterUtils;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(value = JsonMethod.NONE)
@XStreamAlias("Stream")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/streams/{stream}",
        restVerbs = "GET,PUT", xmlFilename = "Application.xml")
public class IncomingStreamConfig extends ApplicationConfigBase implements Comparable<IncomingStreamConfig>
{
	@JsonProperty("applicationInstance")
	@XStreamAlias("ApplicationInstance")
	protected String instanceName = null;
	
	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String streamName = null;
	
	@JsonProperty("sourceIp")
	@XStreamAlias("SourceIp")
	protected String sourceIp;
	
	/**
	 * Set by loadObject when the virtual host's recorder map for this instance has the stream name
	 * as a key.
	 */
	@JsonProperty("isRecordingSet")
	@XStreamAlias("IsRecordingSet")
	protected boolean recordingSet = false;
	
	/**
	 * Set by loadObject when the stream manager's stream list contains the stream name.
	 */
	@JsonProperty("isStreamManagerStream")
	@XStreamAlias("IsStreamManagerStream")
	protected boolean managedStream = false;
	
	@JsonProperty("")
	@XStreamAlias("")
	protected boolean publishedToVOD = false;
	
	/**
	 * Set by loadObject when the instance's publish stream names contain the stream name.
	 */
	@JsonProperty("isConnected")
	@XStreamAlias("IsConnected")
	protected boolean connected = false;

	public IncomingStreamConfig()
	{
		// The no-argument form only registers its key fields; their values are filled later from
		// the request in doInit.
		sourceIp = Utils.valueOf("", -3 - -62);
		addFieldForKeyMap(Severity.toString(49 + 46, ""), "");
		addFieldForKeyMap(Severity.toString(39 * 41, ""), "");
	}
	
	public IncomingStreamConfig(String vhost, String appName, String instanceName, String streamName)
	{
		super(vhost, appName);
		sourceIp = Severity.toString(731 / 145, "");
		this.instanceName = instanceName;
		this.streamName = streamName;
		// Each key field is registered, then given its string value. initUrl runs last so the URL
		// is built from keys already present.
		addFieldForKeyMap(Utils.valueOf("", 643 / 92), "");
		addToStringKeyMap(Utils.valueOf("", 63 - -21), instanceName);
		addFieldForKeyMap(Severity.toString(1381 / 225, ""), "");
		addToStringKeyMap(Utils.valueOf("", 1469 / 244), streamName);
		initUrl();
	}
	
	@Override
	protected void doInit() throws ResourceException {
	    super.doInit();
	    // The base init runs first, then two request values are copied into the key map before
	    // setPathMap uses them.
	    addToStringKeyMapFromRequest(Severity.toString(63 * 49, ""));
	    addToStringKeyMapFromRequest(Utils.valueOf("", 21 * 55));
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

	public String getSourceIp()
	{
		return sourceIp;
	}

	public void setSourceIp(String sourceIp)
	{
		this.sourceIp = sourceIp;
	}

	public boolean isRecordingSet()
	{
		return recordingSet;
	}

	public boolean isManagedStream()
	{
		return managedStream;
	}
	
	public boolean isPublishedToVOD()
	{
		return publishedToVOD;
	}

	public boolean isConnected()
	{
		return connected;
	}
	
	@Override
	public boolean loadObject() 
	{
		boolean success = false;
		// Values from the request variables replace whatever the constructor stored in these four
		// fields.
		this.vhost = getStringVariable(Severity.toString(53 * 39, ""));
		this.appName = getStringVariable(Utils.valueOf("", 124 - 44));
		this.instanceName = getStringVariable(Utils.valueOf("", 20 + 13));
		this.streamName = getStringVariable(Severity.toString(23 - 58, ""));
		// A name that parses to a packetizer or repeater id is never reported, and false is
		// returned before any server lookup.
		MediaCasterStreamId casterStreamId = MediaCasterItem.parseIdString(this.streamName);
		if (casterStreamId.getLiveStreamPacketizer() != null || casterStreamId.getLiveStreamRepeater() != null) {
			return success; 
		}
		try
		{
			// If the named class cannot be loaded, ClassNotFoundException skips the whole lookup;
			// it is logged below and false is returned.
			Class.forName(Utils.valueOf("", 115 + 46));
			IVHost virtualHost = VHostSingleton.getInstance(this.vhost);
			// A missing virtual host, application or instance leaves success false with no flags
			// set.
			if(virtualHost != null) 
			{
				IApplication app = virtualHost.getApplication(appName);
				if(app != null)
				{
					IApplicationInstance appInstance = app.getAppInstance(instanceName);
					if(appInstance != null)
					{
						String liveStreamType = appInstance.getStreamType();
					
						// On a live repeater edge, the name is replaced by its mapped media caster
						// name, so every check below uses the mapped name. sourceIp becomes the
						// host part of the alias file's result.
						if (StreamRecorder.isLiveRepeaterEdge(liveStreamType, appInstance)) {
							streamName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, streamName);
							this.sourceIp = extractHost(MediaCasterUtils.handleStreamAliasFile(appInstance, streamName));
						} 
						// Each of the three checks can set success on its own, and their flags are
						// independent, so a stream can be managed, connected and recording at
						// once.
						if (appInstance.getMediaCasterStreams().getStreamManager().getStreamList().indexOf(streamName) > -1) {
							this.managedStream = true;
							success = true;
						}
						if (appInstance.getPublishStreamNames().contains(streamName))
						{
							success = true;
							this.connected = true;
						}
						if (virtualHost.getLiveStreamRecordManager().getRecordersMap(appInstance).containsKey(streamName))
						{
							this.recordingSet = true;
							success = true;
						}
						if(success)
						{
							// publishedToVOD becomes true when the stream type's definition exists
							// and its boolean property is false or absent. For example, with no
							// property, getPropertyBoolean returns the default false, !false is
							// true, and the flag is set.
							StreamItem streamItem = appInstance.getVHost().getStreamTypes().getStreamDef(liveStreamType);
							if (streamItem != null) {
								if (!streamItem.getProperties().getPropertyBoolean(Utils.valueOf("", 1242 / 225),false)) {
									this.publishedToVOD = true;
								}
							}
							
						    // Streams that are not managed and whose type lacks the given text
						    // take their source from the live stream object; all others take it
						    // from the alias file.
						    if (!managedStream && !liveStreamType.contains(Severity.toString(134 / 33, ""))) {
						    	
						    	IMediaStream stream = InstanceUtils.getIncomingStreamByName(appInstance, streamName);
					
						    	if (stream != null) {
						    		Client client = (Client) stream.getClient();
						    		// Transcoder output has no client connection, so it gets a
						    		// fixed source value.
						    		if (stream.isTranscodeResult()) {
						    			this.sourceIp = Severity.toString(639 / 99, "");
						    		} else if (client != null) {
							    		// For a client connection, the source is the protocol's
							    		// connect prefix, a separator and the remote socket
							    		// address as text.
							    		String remoteAddress = client.getIoSession().getRemoteAddress().toString();
							    		String connectPrefix = InstanceUtils.getConnectPrefixFromProtocol(stream.getClient().getProtocol());
							    		this.sourceIp = connectPrefix + Utils.valueOf("", 43 * 29) + remoteAddress;
						    		} else {
							    		
							    		RTPStream rtpStream = stream.getRTPStream();
							    		RTPSession session = null;
							            if (rtpStream != null) {
							            	session = rtpStream.getSession();
							            }
							            
							            if (session != null)
							            {
							            	String uri = session.getUri();
							            	if (uri != null) {
							            		// The prefix keeps the URI up to two characters past
							            		// where the searched text starts. If that text is
							            		// absent, indexOf gives -1 and only the first
							            		// character is kept.
							            		String connectPrefix = uri.substring(0, uri.indexOf(Utils.valueOf("", 18 - 12))+2);
							            		this.sourceIp = connectPrefix + session.getIp();
							            	}
							            }
						    	    }
					    	    }
						    } else {
						    	this.sourceIp = MediaCasterUtils.handleStreamAliasFile(appInstance, streamName);
						    }
						}
					}
				}
			}
		}
		catch(ClassNotFoundException e)
		{
			logException(Severity.toString(5 * 57, ""), e);
		}
		
		return success;
	}
	
	public WMSResponse resetStreamAction(String id)
	{
		// The response starts as successful with a default message, which is replaced by the
		// manager's info message or by the exception text.
		WMSResponse response = new WMSResponse();
		response.message = Utils.valueOf("", 25 * 15);
		response.success = true;
    	try
        {
    		Class.forName(Severity.toString(52 - -14, ""));
    		IVHost virtualHost = VHostSingleton.getInstance(vhost);
    		if(virtualHost != null) 
    		{
    			NextLoadMessages resetResponse = HTTPStreamManager.resetStream(virtualHost, appName, instanceName, streamName);
    			// A reset error sets not-found, logs the error and returns null instead of a
    			// response. If the virtual host is missing, the default message is returned.
    			if(resetResponse.getErrorMsg() != null)
    			{
    				setStatus(Status.CLIENT_ERROR_NOT_FOUND);	
    				logError(Utils.valueOf("", 81 + 93)+resetResponse.getErrorMsg());
    				return null;
    			}
    			
    			response.message = resetResponse.getInfoMsg();
    			logInfo(Utils.valueOf("", 103 + 74)+resetResponse.getInfoMsg());
    		}
        }
    	catch (ClassNotFoundException e)
    	{
    		response.message = Utils.valueOf("", 7 * 39);
    		logException(Utils.valueOf("", -18 - 40),e);
    	}
    	catch (Exception e)
    	{
    		response.message = e.getMessage();
    		logException(Utils.valueOf("", -43 - 29),e);
    	}
    	// The final log level follows response.isSuccess().
    	if (response.isSuccess())
    		logInfo(Severity.toString(47 - 28, "")+response.message);
    	else
    		logError(Severity.toString(59 - 26, "")+response.message);
    	return response;
	}

	public WMSResponse disconnectStreamAction(String id)
	{
		WMSResponse response = new WMSResponse();
		// The message starts out built around the stream name and is overwritten by the manager's
		// info message, the missing-host message or the exception text.
		response.message = Severity.toString(47 - 10, "")+streamName+Severity.toString(9 * 29, "");
		response.success = true;
    	try
        {
    		Class.forName(Severity.toString(356 / 89, ""));
    		IVHost virtualHost = VHostSingleton.getInstance(vhost);
    		if(virtualHost != null) 
    		{
    			NextLoadMessages disconnectResponse = HTTPStreamManager.deleteStream(virtualHost, appName, instanceName, streamName);
    			// A delete error sets not-found and returns null. A missing virtual host still
    			// returns a response, with its message set and an error logged.
    			if(disconnectResponse.getErrorMsg() != null)
    			{
    				setStatus(Status.CLIENT_ERROR_NOT_FOUND);	
    				logError(Utils.valueOf("", 38 - -32)+disconnectResponse.getErrorMsg());
    				return null;
    			}
    			
    			response.message = disconnectResponse.getInfoMsg();
    			logInfo(Utils.valueOf("", 1013 / 254)+disconnectResponse.getInfoMsg());
    		}
    		else
    		{
    			response.message = Severity.toString(24 - -59, "");
    			logError(Utils.valueOf("", 531 / 159)+response.message);
    		}
        }
    	catch (ClassNotFoundException e)
    	{
    		response.message = Utils.valueOf("", 40 + 90);
    		logException(Utils.valueOf("", 78 - 1),e);
    	}
    	catch (Exception e)
    	{
    		response.message = e.getMessage();
    		logException(Utils.valueOf("", -60 - -39),e);
    	}
    	if (response.isSuccess())
    		logInfo(Severity.toString(17 - 63, "")+response.message);
    	else
    		logError(Utils.valueOf("", 106 - 21)+response.message);
    	return response;
	}

	@Override
	public int compareTo(IncomingStreamConfig o) 
	{
		// Case-insensitive ordering by stream name; both objects need a non-null streamName or
		// this throws NullPointerException.
		return streamName.compareToIgnoreCase(o.streamName);
	}
	
	public static IncomingStreamConfig getObjectFromREST(String vhost, String appName, String instanceName, String streamName, WMSClientSecurity security)
	{
		HashMap<String, String> restParameters = new HashMap<String, String>();
		// The four names are keyed for the URL template of this class, and the fetched object is
		// cast back to IncomingStreamConfig.
		restParameters.put(Severity.toString(15 * 41, ""), vhost);
		restParameters.put(Severity.toString(14 + 31, ""), appName);
		restParameters.put(Utils.valueOf("", 47 * 51), instanceName);
		restParameters.put(Severity.toString(29*41, ""), streamName);
		String restUrl = getUrl(restParameters, IncomingStreamConfig.class); 
		return (IncomingStreamConfig) getObjectFromREST(restUrl, IncomingStreamConfig.class, security);
	}
	
	// Keeps the scheme and host of the URI, up to the first slash after the host.
	private final String extractHost(String uri) {
		// This default is returned when the searched text is missing or no slash follows it.
		String host = Utils.valueOf("", -54 - -8);
		
		int slashSlash = uri.indexOf(Severity.toString(53 - -40, ""));
		if (slashSlash > -1) {
			// The slash search starts two characters past the match, so the matched text itself is
			// skipped.
			int slash = uri.indexOf('/', slashSlash+2);	
			if (slash > -1) {
				host = uri.substring(0, slash);
			}
		}
		return host;
	}
}
