package com.lanteza.wms.rest.vhost.pushpublish;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSJSONVariable;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.util.PushPublishUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.restlet.resource.ResourceException;

@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/pushpublish/sourcestreams/{sourceStreamName}", restVerbs = "GET,POST,PUT,DELETE", xmlFilename = "PushPublishMap.txt")
@JsonAutoDetect(JsonMethod.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@XStreamAlias("SourceStream")
public class PushPublishStreamConfig extends ConfigBase implements Comparable<PushPublishStreamConfig> {
	@XStreamOmitField
	protected String vhostName;
	
	@JsonProperty("sourceStreamName")
	@XStreamAlias("SourceStreamName")
	protected String sourceStreamName;

	@JsonProperty("profile")
	@XStreamAlias("Profile")
	@WMSJSONVariable(name = "profile")
	protected String profile;

	@JsonProperty("streamName")
	@XStreamAlias("StreamName")
	@WMSJSONVariable(name = "streamName")
	protected String streamName;
	
	@JsonProperty("host")
	@XStreamAlias("Host")
	@WMSJSONVariable(name = "host")
	protected String host;
	
	@JsonProperty("port")
	@XStreamAlias("Port")
	@WMSJSONVariable(name = "port")
	protected String port;
	
	@JsonProperty("application")
	@XStreamAlias("Application")
	@WMSJSONVariable(name = "application")
	protected String applicationName;
	
	@JsonProperty("applicationInstance")
	@XStreamAlias("ApplicationInstance")
	@WMSJSONVariable(name = "applicationInstance")
	protected String applicationInstance;
	
	@JsonProperty("userName")
	@XStreamAlias("UserName")
	@WMSJSONVariable(name = "userName")
	protected String userName;
	
	@JsonProperty("password")
	@XStreamAlias("Password")
	@WMSJSONVariable(name = "password")
	protected String password;
	
	@JsonProperty("akamai.network")
	@XStreamAlias("Akamai.Network")
	@WMSJSONVariable(name = "akamai.network")
	protected String akamai_network;
	
	@JsonProperty("akamai.streamId")
	@XStreamAlias("Akamai.StreamId")
	@WMSJSONVariable(name = "akamai.streamId")
	protected String akamai_streamId;
	
	@JsonProperty("akamai.sendToBackupServer")
	@XStreamAlias("Akamai.SendToBackupServer")
	@WMSJSONVariable(name = "akamai.sendToBackupServer", hasDefault = true, defaultBoolean = false)
	protected boolean akamai_sendToBackupServer = false;
	
	@JsonProperty("akamai.HDNetwork")
	@XStreamAlias("Akamai.HDNetwork")
	@WMSJSONVariable(name = "akamai.HDNetwork", hasDefault = true, defaultBoolean = true)
	protected boolean akamai_HDNetwork = true;
	
	@JsonProperty("akamai.hostId")
	@XStreamAlias("Akamai.hostId")
	@WMSJSONVariable(name = "akamai.hostId")
	protected String akamai_hostId;
	
	@JsonProperty("akamai.eventName")
	@XStreamAlias("Akamai.eventName")
	@WMSJSONVariable(name = "akamai.eventName")
	protected String akamai_eventName;
	
	@JsonProperty("adaptiveGroups")
	@XStreamAlias("AdaptiveGroups")
	@WMSJSONVariable(name = "adaptiveGroups")
	protected String adaptiveGroups;
	
	@JsonProperty("cupertino.renditions")
	@XStreamAlias("Cupertino.renditions")
	@WMSJSONVariable(name = "cupertino.renditions")
	protected String cupertino_renditions;
	
	@JsonProperty("sendStreamCloseCommands")
	@XStreamAlias("SendStreamCloseCommands")
	@WMSJSONVariable(name = "sendStreamCloseCommands", hasDefault = true, defaultBoolean = false)
	protected boolean sendStreamCloseCommands = false;

	@JsonProperty("sendOriginalTimecodes")
	@XStreamAlias("SendOriginalTimecodes")
	@WMSJSONVariable(name = "sendOriginalTimecodes", hasDefault = true, defaultBoolean = false)
	protected boolean sendOriginalTimecodes = false;

	@JsonProperty("originalTimecodeThreshold")
	@XStreamAlias("OriginalTimecodeThreshold")
	@WMSJSONVariable(name = "originalTimecodeThreshold")
	protected String originalTimecodeThreshold;
	
	@JsonProperty("videoPort")
	@XStreamAlias("VideoPort")
	@WMSJSONVariable(name = "videoPort")
	protected String videoPort;
	
	@JsonProperty("audioPort")
	@XStreamAlias("AudioPort")
	@WMSJSONVariable(name = "audioPort")
	protected String audioPort;
	
	@JsonProperty("streamWaitTimeout")
	@XStreamAlias("StreamWaitTimeout")
	@WMSJSONVariable(name = "streamWaitTimeout")
	protected String streamWaitTimeout;
		
	@JsonProperty("rtpWrap")
	@XStreamAlias("RTPWrap")
	@WMSJSONVariable(name = "rtpWrap")
	protected String rtpWrap;

	@JsonProperty("timeToLive")
	@XStreamAlias("TimeToLive")
	@WMSJSONVariable(name = "timeToLive", hasDefault = true, defaultInt = 63)
	protected int timeToLive = 63;

	@JsonProperty("extraOptions")
	@XStreamAlias("ExtraOptions")
	protected HashMap<String, Object> extraOptions;

	@JsonProperty("debugLog")
	@XStreamAlias("DebugLog")
	@WMSJSONVariable(name = "debugLog", hasDefault = true, defaultBoolean = false)
	protected boolean debugLog = false;

	@JsonProperty("debugPackets")
	@XStreamAlias("DebugPackets")
	@WMSJSONVariable(name = "debugPackets", hasDefault = true, defaultBoolean = false)
	protected boolean debugPackets = false;

	public PushPublishStreamConfig()
	{
		addFieldForKeyMap(Severity.toString(-61 - 59, "~aexx"), "vhostName");

		String streamKey = Severity.toString(1093 / 172, "uh}{in_y|jq|\\ryp");
		addFieldForKeyMap(streamKey, streamKey);
	}

	public PushPublishStreamConfig(String vhostName, String sourceStreamName)
	{
		this.vhostName = vhostName;
		this.sourceStreamName = sourceStreamName;
		addToStringKeyMap(Severity.toString(33 + 37, "0/':>"), vhostName);
		addToStringKeyMap(Utils.valueOf("orkmcdQwv`gjFhgn", -62 - 38), sourceStreamName);
		initUrl();
		
		addFieldForKeyMap(Severity.toString(53 * 21, "/24/)"), "vhostName");

		String streamKey = Utils.valueOf("uh}{in_y|jq|\\ryp", 81 + 85);
		addFieldForKeyMap(streamKey, streamKey);
	}

	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getSourceStreamName() {
		return sourceStreamName;
	}
	public void setSourceStreamName(String streamName) {
		this.sourceStreamName = streamName;
	}
	public String getStreamName() {
		return streamName;
	}
	public void setStreamName(String targetName) {
		this.streamName = targetName;
	}
	public String getApplicationName() {
		return applicationName;
	}
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getVideoPort() {
		return videoPort;
	}
	public void setVideoPort(String videoPort) {
		this.videoPort = videoPort;
	}
	public String getAudioPort() {
		return audioPort;
	}
	public void setAudioPort(String audioPort) {
		this.audioPort = audioPort;
	}
	public String getRtpWrap() {
		return rtpWrap;
	}
	public void setRtpWrap(String rtpWrap) {
		this.rtpWrap = rtpWrap;
	}
	public String getApplicationInstance() {
		return applicationInstance;
	}
	public void setApplicationInstance(String applicationInstance) {
		this.applicationInstance = applicationInstance;
	}
	public String getAkamai_network() {
		return akamai_network;
	}
	public void setAkamai_network(String akamai_network) {
		this.akamai_network = akamai_network;
	}
	public String getAkamai_streamId() {
		return akamai_streamId;
	}
	public void setAkamai_streamId(String akamai_streamId) {
		this.akamai_streamId = akamai_streamId;
	}
	public boolean isAkamai_sendToBackupServer() {
		return akamai_sendToBackupServer;
	}
	public void setAkamai_sendToBackupServer(boolean akamai_sendToBackupServer) {
		this.akamai_sendToBackupServer = akamai_sendToBackupServer;
	}
	public boolean isAkamai_HDNetwork() {
		return akamai_HDNetwork;
	}
	public void setAkamai_HDNetwork(boolean akamai_HDNetwork) {
		this.akamai_HDNetwork = akamai_HDNetwork;
	}
	public boolean isSendStreamCloseCommands() {
		return sendStreamCloseCommands;
	}
	public void setSendStreamCloseCommands(boolean sendStreamCloseCommands) {
		this.sendStreamCloseCommands = sendStreamCloseCommands;
	}
	public boolean isSendOriginalTimecodes() {
		return sendOriginalTimecodes;
	}
	public void setSendOriginalTimecodes(boolean sendOriginalTimecodes) {
		this.sendOriginalTimecodes = sendOriginalTimecodes;
	}
	public String getOriginalTimecodeThreshold() {
		return originalTimecodeThreshold;
	}
	public void setOriginalTimecodeThreshold(String originalTimecodeThreshold) {
		this.originalTimecodeThreshold = originalTimecodeThreshold;
	}
	public String getStreamWaitTimeout() {
		return streamWaitTimeout;
	}
	public void setStreamWaitTimeout(String streamWaitTimeout) {
		this.streamWaitTimeout = streamWaitTimeout;
	}	
	public int getTimeToLive() {
		return timeToLive;
	}
	public void setTimeToLive(int timeToLive) {
		this.timeToLive = timeToLive;
	}
	public HashMap<String, Object> getExtraOptions() {
		return extraOptions;
	}
	public void setExtraOptions(HashMap<String, Object> extraOptions) {
		this.extraOptions = extraOptions;
	}
	public boolean isDebugLog() {
		return debugLog;
	}
	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}
	public boolean isDebugPackets() {
		return debugPackets;
	}
	public void setDebugPackets(boolean debugPackets) {
		this.debugPackets = debugPackets;
	}
	public String getAkamai_hostId() {
		return akamai_hostId;
	}
	public void setAkamai_hostId(String akamai_hostId) {
		this.akamai_hostId = akamai_hostId;
	}
	public String getAkamai_eventName() {
		return akamai_eventName;
	}
	public void setAkamai_eventName(String akamai_eventName) {
		this.akamai_eventName = akamai_eventName;
	}

	public String getAdaptiveGroups() {
		return adaptiveGroups;
	}
	public void setAdaptiveGroups(String adaptiveGroups) {
		this.adaptiveGroups = adaptiveGroups;
	}
	public String getCupertino_renditions() {
		return cupertino_renditions;
	}
	public void setCupertino_renditions(String cupertino_renditions) {
		this.cupertino_renditions = cupertino_renditions;
	}
	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(441 / 111, "uljus"));
		addToStringKeyMapFromRequest(Severity.toString(72 + 113, "junn~{L43'\")\u000b'*-"));
	}
	
	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	protected String getBaseDir()
	{
		this.vhostName = getStringVariable(Severity.toString(69+87, "juqlt"));
		String vhostDir = VHostsConfig.getVHostDir(this.vhostName);
		return vhostDir+Utils.valueOf("pcnle", -41-(2-42));
	}
	
	public String getFilename()
	{
		return getBaseDir()+"/"+getXMLFilename();
	}

	@Override
	protected boolean exists() {
		boolean result = false;
		PushPublishStreamsConfig streamList = new PushPublishStreamsConfig(this.vhostName);
		
		if( (result = streamList.loadObject()) )
		{
			result = false;
			if(streamList.getSourceStreams() != null)
			{
				for(ShortObject streamName : streamList.getSourceStreams())
					result |= (streamName.getId().equals(this.sourceStreamName));
			}
		}
		
		return result;
	}

	@Override
	protected boolean loadObjectFromFile(String filePath)
	{
		loadExtraOptions(filePath);
		
		try
		{
			for (Field field : getDeclaredFields())
			{
				Object fieldObj = null;
				WMSJSONVariable wmsProp = null;

				if ((wmsProp = field.getAnnotation(WMSJSONVariable.class)) != null)
				{
					String propName = wmsProp.name();
					String fieldName = field.getName().replace(".", "_");
					if (propName.isEmpty())
						propName = fieldName;
					
					String keyStr = PushPublishUtils.GetMapStringKey(extraOptions.keySet(), propName);
					Object valueObj = null;
					if(keyStr != null)
						valueObj = extraOptions.remove(keyStr);
					
					if (valueObj != null)
					{
						String value = valueObj + ""; 
						if(field.getType() == int.class)
							field.setInt(this, Integer.parseInt(value));
						else if(field.getType() == long.class)
							field.setLong(this, Long.parseLong(value));
						else if(field.getType() == String.class)
							field.set(this, value);
						else if(field.getType() == boolean.class)
							field.setBoolean(this, Boolean.parseBoolean(value));
						
						extraOptions.remove(propName);
					} 
					else
						missingVariables.add(fieldName);
				}
			}
			
			if(extraOptions.size() == 0)
				extraOptions = null;
			
		} 
		catch (Exception e)
		{
			this.logException(Severity.toString(-24 - -54, "rpaeMan`esN{efJdbj"), e);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private final void loadExtraOptions(String filePath)
	{
		try
		{
			File file = new File(filePath);
			if(file.exists())
			{
				this.version = file.lastModified() + "";
				FileInputStream fstream = new FileInputStream(filePath);
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				
				String strLine;
				while ((strLine = br.readLine()) != null)
				{
					strLine = strLine.trim();
					if (strLine.length() == 0 || strLine.charAt(0) == '-'
							|| strLine.charAt(0) == '#')
						continue;

					String[] strAr = strLine.split("=", 2);
					if (strAr.length > 1)
						if (strAr[0].equals(this.sourceStreamName))
						{
							ObjectMapper mapper = new ObjectMapper();
							mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
							mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
							this.extraOptions = mapper.readValue(strAr[1], HashMap.class);
						}
				}
				br.close();
			}
		}
		catch (Exception e)
		{
			this.logException(Utils.valueOf("mmb`@~szhE{xdaac", 63*63), e);
		}
	}

	@Override
	public WMSResponse saveNewObject()
			throws ConfigBaseException
	{
		return super.saveNewObject();
	}
	
	@Override
	protected WMSResponse saveObjectToFile(String filePath)
	{
		WMSResponse rc = new WMSResponse();

		if (inTradeShowMode)
		{
			log.warn(Severity.toString(1136/235, "V@US(HZB6-]nfx|t4=") + filePath+ Utils.valueOf("td\u007fIo\"wvdbb(zbd{-c`tt<34[yc8zuvqtjkioe#gmgioly%", 41*53));
			rc.success = true;
			rc.message = Severity.toString(514/136, "Pescc");
			return rc;
		}

		this.vhostName = getStringVariable(Utils.valueOf("{f`ce", 110 + 63));
		this.sourceStreamName = getStringVariable(Utils.valueOf("orkmcdQwv`gjFhgn", 2+26));
		this.extraOptions = new HashMap<String, Object>();
		this.loadExtraOptions(filePath);
		this.extraOptions.remove(Utils.valueOf("uh}{in_y|jq|\\ryp", 1547/227));
		
		ObjectMapper mapper = new ObjectMapper();

		try
		{
			for (Field field : getDeclaredFields())
			{
				Object fieldObj = null;
				WMSJSONVariable wmsProp = null;

				if ((wmsProp = field.getAnnotation(WMSJSONVariable.class)) != null)
				{
					String fieldName = field.getName();
					String propName = wmsProp.name();
					if(propName.isEmpty())
						propName = fieldName;
					
					if(saveFieldList == null || saveFieldList.contains(fieldName))
					{
						String val = null;
						if(field.get(this) != null)
							val = field.get(this).toString();
						if(val != null)
							this.extraOptions.remove(PushPublishUtils.GetMapStringKey(this.extraOptions.keySet(), propName));
						if(val != null && !val.isEmpty())
						{
							// Fields with a default are only saved when they differ from it
							boolean saveValue = !wmsProp.hasDefault();
							if(!saveValue)
							{
								if(field.getType() == int.class)
									saveValue = (wmsProp.defaultInt() != field.getInt(this));
								else if(field.getType() == boolean.class)
									saveValue = (wmsProp.defaultBoolean() != field.getBoolean(this));
							}
							
							if(saveValue)
								this.extraOptions.put(propName, val);
						}
					}
				}
			}
			
	        String line = this.sourceStreamName + "=" + mapper.writeValueAsString(this.extraOptions);
	        String newline = System.getProperty(Severity.toString(-39 - -33, "6228p,eqcqeqiu"));

	        String outData = "";
	        
	        boolean found = false;
	        File file = new File(filePath);
	    	if (!file.exists())
	    	{
	    		file.createNewFile();
		        outData = line;
	    	}
	    	else
	    	{
	    		FileInputStream fstream;
	    		fstream = new FileInputStream(filePath);
	    		DataInputStream in = new DataInputStream(fstream);
	    		BufferedReader br = new BufferedReader(new InputStreamReader(in));

	    		String strLine;
	    		while ((strLine = br.readLine()) != null)
	    		{
	    			String strLineTrim = strLine.trim();
	    			if (strLineTrim.length() == 0
	    					|| strLineTrim.charAt(0) == '-'
	    					|| strLineTrim.charAt(0) == '#')
	    			{
	    				outData += strLineTrim + newline;
	    				continue;
	    			}

	    			String[] strAr = strLineTrim.split("=");
	    			if (strAr.length > 1)
	    				if (strAr[0].equals(this.sourceStreamName))
	    				{
	    					strLineTrim = line;
	    					found = true;
	    				}
	    			outData += strLineTrim + newline;
	    		}
	    		br.close();
	    		if(!found)
	    			outData += line;
	    	}
	        
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(filePath), false));
			out.write(outData);
			out.close();

			rc.success = true;
		}
		catch (Exception e)
		{
			log.error(Severity.toString(27*21, "Gjvxwyp>l!7+-#e2(h/#')wn") + filePath, e);
		}
		return rc;
	}

	public WMSResponse deleteObject()
	{
		WMSResponse rc = new WMSResponse();

		if (inTradeShowMode)
		{
			this.logWarn(Severity.toString(-46-(-15), "\u0005'/!1/)/ib") + this.sourceStreamName + Utils.valueOf(",<'Ag*\u007f~ljj0bz|c5{x||4;<Sqk egoaqoio)ydy\u007fmjCe`vux8", 1198/222));
			rc.success = true;
			rc.message = Severity.toString(113+26, "Oiak{uu");
			return rc;
		}
		
		synchronized (readWriteLockObj)
		{
			try
			{
				String newline = System.getProperty(Utils.valueOf("jnfl$xi}o}qe}a", 1558/239));
				String outData = "";
				FileInputStream fstream = new FileInputStream(this.getFilename());
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
	
				String strLine;
				String outLine;
				while ((strLine = br.readLine()) != null)
				{
					String strLineTrim = strLine.trim();
					outLine = strLineTrim;
					if (strLineTrim.length() != 0
							&& strLineTrim.charAt(0) != '-'
							&& strLineTrim.charAt(0) != '#')
					{
						String[] strAr = strLineTrim.split("=");
						if (strAr.length > 1)
							if (strAr[0].equals(this.sourceStreamName)) 
								outLine = null;
					}
					
					if (outLine != null)
						outData += outLine + newline;
				}
				br.close();
	
				BufferedWriter out = new BufferedWriter(new FileWriter(new File(this.getFilename()), false));
				out.write(outData);
				out.close();
				
				rc.success = true;
			}
			catch (Exception e)
			{
				log.error(Severity.toString(43-44, "\u000frn`oah&cmeo\u007feci/c~gawpEcj|{v&=") + this.sourceStreamName, e);
			}
		}
		return rc;
	}
	
	public static PushPublishStreamConfig getObjectFromREST(String vhostName, String sourceStreamName, WMSClientSecurity clientSecurity)
	{
		HashMap<String, String> varsMap = new HashMap<String, String>();
		varsMap.put(Severity.toString(45*21, "gz|ga"), vhostName);
		varsMap.put(Utils.valueOf("vrumhgEm`k", 1517/254), sourceStreamName);
		return (PushPublishStreamConfig)getObjectFromREST(getUrl(varsMap, PushPublishStreamConfig.class), PushPublishStreamConfig.class, clientSecurity);
	}

	public int compareTo(PushPublishStreamConfig obj) {
		return this.sourceStreamName.compareTo(obj.sourceStreamName);
	}
	
	public boolean equals(Object obj)
	{
		if(obj.getClass() == PushPublishStreamConfig.class)
			return this.sourceStreamName.equals(((PushPublishStreamConfig)obj).sourceStreamName);
		else if(obj.getClass() == String.class)
			return this.sourceStreamName.equals((String)obj);

		return false;
	}
}
