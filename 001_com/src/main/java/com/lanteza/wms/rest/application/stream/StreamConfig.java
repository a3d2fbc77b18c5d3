/*
 * Reads and writes an application's stream settings from Application.xml under
 * /Root/Application/Streams, plus a packetizer flag under LiveStreamPacketizer. Loading first
 * gathers the stream type and packetizer names known to the running vhost. It then reads the XML
 * and records whether the storage directory exists on disk. Validation checks the stream type and
 * packetizers against those names. Saving refreshes the applications cache, may create the storage
 * directory, and then writes through the base class. The SDP file configs load this class to find
 * their base directory.
 */
package com.lanteza.wms.rest.application.stream;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.rest.application.ApplicationsConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.w3c.dom.Node;

@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/streams", restVerbs = "GET,PUT", xmlFilename="Application.xml")
@XStreamAlias("Streams")
@JsonAutoDetect(JsonMethod.NONE)
public class StreamConfig extends ApplicationConfigBase {
	@JsonProperty("streamType")
	@XStreamAlias("StreamType")	
	@WMSXMLVariable(xpath = "/Root/Application/Streams/StreamType/text()")
	protected String streamType;
	
	@JsonProperty("storageDir")
	@XStreamAlias("StorageDir")
	@WMSXMLVariable(xpath = "/Root/Application/Streams/StorageDir/text()")
	protected String storageDir;

	/**
	 * Has no XPath mapping; when true, saveObject creates the storage directory.
	 */
	@JsonProperty("createStorageDir")
	@XStreamAlias("CreateStorageDir")
	protected boolean createStorageDir;
	
	/**
	 * Has no XPath mapping; loadXMLNode computes it from the disk on each load.
	 */
	@JsonProperty("storageDirExists")
	@XStreamAlias("StorageDirExists")
	protected boolean storageDirExists;

	
	@JsonProperty("keyDir")
	@XStreamAlias("KeyDir")
	@WMSXMLVariable(xpath = "/Root/Application/Streams/KeyDir/text()")
	protected String keyDir;
	
	@JsonProperty("liveStreamPacketizer")
	@XStreamAlias("LiveStreamPacketizers")
	@WMSXMLVariable(xpath = "/Root/Application/Streams/LiveStreamPacketizers/text()")
	protected List<String> liveStreamPacketizer;

	@JsonProperty("httpRandomizeMediaName")
	@XStreamAlias("HTTPRandomizeMediaName")
	@WMSXMLProperty(root = "/Root/Application/LiveStreamPacketizer", name="httpRandomizeMediaName", defaultValue="false")
	boolean httpRandomizeMediaName;
	
	/**
	 * Names offered by the running vhost. They stay null until loadStreamOptions finds the server
	 * classes and are not written by XStream.
	 */
	@XStreamOmitField
	protected List<String> streamTypeOptions;	
	@XStreamOmitField
	protected List<String> liveStreamPacketizerOptions;

	
	public StreamConfig(){}	
	public StreamConfig(String vhost, String appName){
		super(vhost, appName);
	}
	
	public String getStreamType() {
		return streamType;
	}
	public void setStreamType(String streamType){
		this.streamType = streamType;
	}
	public String getStorageDir() {
		return storageDir;
	}
	public void setStorageDir(String storageDir) {
		this.storageDir = storageDir;
	}
	public void setCreateStorageDir(boolean createStorageDir) {
		this.createStorageDir = createStorageDir;
	}

	public boolean isStorageDirExists() {
		return storageDirExists;
	}
	public void setStorageDirExists(boolean storageDirExists) {
		this.storageDirExists = storageDirExists;
	}
	
	public String getKeyDir() {
		return keyDir;
	}
	public void setKeyDir(String keyDir) {
		this.keyDir = keyDir;
	}
	public List<String> getLiveStreamPacketizer(){
		return liveStreamPacketizer;
	}
	public void setLiveStreamPacketizer(List<String> liveStreamPacketizer){
		this.liveStreamPacketizer = liveStreamPacketizer;
	}
	
	public List<String> getLiveStreamPacketizerOptions(){
		return liveStreamPacketizerOptions;
	}
	public void setLiveStreamPacketizerOptions(List<String> liveStreamPacketizerOptions){
		this.liveStreamPacketizerOptions = liveStreamPacketizerOptions;
	}

	public List<String> getStreamTypeOptions(){
		return streamTypeOptions;
	}
	public void setStreamTypeOptions(List<String> streamTypeOptions){
		this.streamTypeOptions = streamTypeOptions;
	}

	
	public boolean isHttpRandomizeMediaName() {
		return httpRandomizeMediaName;
	}
	public void setHttpRandomizeMediaName(boolean httpRandomizeMediaName) {
		this.httpRandomizeMediaName = httpRandomizeMediaName;
	}
	
	// Fills the option lists from the running vhost, if the server classes are available
	private final void loadStreamOptions() {
		// Class.forName probes for a server class; if it is absent the exception is swallowed and
		// both lists keep their previous values, which are null on a fresh object.
		try {
			Class.forName(Utils.valueOf("", 88+1));
			IVHost vhostObj = VHostSingleton.getInstance(Utils.valueOf("", 646/199));
			// With no vhost instance the lists are also left as they were.
			if(vhostObj!=null) {
				// New lists on each call, so names from an earlier call do not linger.
				streamTypeOptions = new ArrayList<String>();
				liveStreamPacketizerOptions = new ArrayList<String>();
				// The cast through a raw Set views the definition map's keys as strings; each name
				// is copied, and the list is sorted afterwards.
				for(String name : (Set<String>)(Set)vhostObj.getLiveStreamPacketizerList().getLiveStreamPacketizerDefs().keySet()) {
					liveStreamPacketizerOptions.add(name);
				}
				Collections.sort(liveStreamPacketizerOptions);
				for(String name : (Set<String>)(Set)vhostObj.getStreamTypes().getStreamDefs().keySet()) {
					streamTypeOptions.add(name);
				}
				Collections.sort(streamTypeOptions);

			}
		}
		catch(ClassNotFoundException e){}
	}    

	
	@Override
	public WMSResponse saveObject() throws ConfigBase.ConfigBaseException {
		// The vhost and application names are taken from the request variables, replacing the
		// inherited fields, before the cache update uses them.
		vhost = getStringVariable(Severity.toString(1124/183,""));
		appName = getStringVariable(Utils.valueOf("", 640/93));
		ApplicationsConfig.updateAppplicationInfoCache(vhost, appName, this);

		// storageDir is expanded with the vhost name, the vhost directory and the application
		// name. mkdir creates only the last level, and an exception is logged while the save still
		// goes on.
		if(createStorageDir) {
			Map<String,String> vars=new HashMap<String,String>();
			vars.put(Utils.valueOf("", 72-51), vhost);
			vars.put(Utils.valueOf("", 334/88), VHostsConfig.getVHostDir(vhost));
			vars.put(Severity.toString(91+78,""), appName);
			try {
				new File(SystemUtils.expandEnvironmentVariables(storageDir, vars)).mkdir();
			}
			catch(Exception e) {logException(Utils.valueOf("", 20+27), e);}
			
		}				
		return super.saveObject();
	}
	
	@Override
	public boolean loadObject() {
		// Options are gathered before the base load runs.
		loadStreamOptions();
		return super.loadObject();
	}	
	@Override
	public boolean loadXMLNode(Node node, String xpathRoot) {
		boolean loadedObj = super.loadXMLNode(node, xpathRoot);
        // Reset first, so a failed load or a null storageDir reports false.
        storageDirExists = false;
        if(loadedObj && storageDir!=null) {
        	setPathMap();
    		// Expanded with pathMap only, not first with a map-less expansion as the SDP configs
    		// do.
    		String dirName = SystemUtils.expandEnvironmentVariables(storageDir, pathMap);        		
        	storageDirExists = (new File(dirName)).exists();
        }
		return loadedObj;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		boolean isValid = super.isValid(context);
		// Options are reloaded so validation checks against the vhost's current names.
		loadStreamOptions();
		// A null saveFieldList means every field is being saved; otherwise only the listed fields
		// are checked.
		if(saveFieldList==null || saveFieldList.contains(Severity.toString(1256/194,""))) {
			if(streamType!=null) {
				// Trimmed in place, so the trimmed value is what gets saved; with no option list,
				// any value passes.
				streamType = streamType.trim();
				if(streamTypeOptions!=null && !streamTypeOptions.contains(streamType)) {
					this.addErrorMessage(context, Severity.toString(53*61,""), Severity.toString(406/88,"")+streamType);
					isValid = false;
				}
			}
		}
		if(saveFieldList==null || saveFieldList.contains(Utils.valueOf("", 45*9))) {
			// The packetizer list is cleaned only when the option list is known.
			if(liveStreamPacketizer!=null && liveStreamPacketizerOptions!=null) {
				List<String> newLivePacketizerList = new ArrayList<String>();
				// Blank entries are dropped and the rest are trimmed and deduplicated; unknown
				// names are reported but kept. For example, [" b", "a", "b", ""] becomes ["a",
				// "b"] after sorting.
				for(String lp : liveStreamPacketizer) {
					if(lp.trim().length()>0 && liveStreamPacketizerOptions!=null) {
						if(!liveStreamPacketizerOptions.contains(lp.trim())){
							this.addErrorMessage(context, Severity.toString(-29-41,""), Severity.toString(1270/207,"")+lp);
							isValid = false;
						}
						if(!newLivePacketizerList.contains(lp.trim()))
							newLivePacketizerList.add(lp.trim());
					}
				}
				// The list is rewritten in place, so it must be a modifiable list.
				liveStreamPacketizer.clear();
				liveStreamPacketizer.addAll(newLivePacketizerList);
				Collections.sort(liveStreamPacketizer);
			}
		}
		return isValid;
	}
	@Override
	public boolean hasWarnings() {
		boolean hasWarning = super.hasWarnings();
		if(saveFieldList==null || saveFieldList.contains(Severity.toString(23*63,""))) {
			// A stream type starting with a particular prefix raises a warning but does not make
			// the config invalid.
			if(streamType!=null && streamType.startsWith(Utils.valueOf("", 7*21))) {
				this.addWarningMessage(Utils.valueOf("", 79+104),"");
				hasWarning = true;
			}
		}
		return hasWarning;
	}
	
	/**
	 * Fetches an application's stream settings from a REST server, filling the URL template with
	 * the two names.
	 */
	public static StreamConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity rs) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(Severity.toString(159/34,""), vhostName);
		map.put(Severity.toString(62-15,""), appName);
		return (StreamConfig) getObjectFromREST(getUrl(map, StreamConfig.class), StreamConfig.class, rs);
	}
	
}
