package com.lanteza.wms.webapp.application.streams;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.instance.IncomingStreamConfig;
import com.lanteza.wms.rest.application.instance.InstanceConfig;
import com.lanteza.wms.rest.application.instance.StreamGroupConfig;
import com.lanteza.wms.rest.application.livestreamrecord.RecorderConfig;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.validation.Valid;

/**
 * Data Model for one application instance in the Incoming Streams tab
 * 
 * extends ApplicationModelBase to inherit the common app configuration data
 * 
 */

public class InstanceModel extends ApplicationModelBase
{
    protected String                        instanceName = null;
    /**
     * Keys ignore case, so stream names that differ only in case share one entry and the later put
     * wins. Values come out sorted by name.
     */
    protected Map<String, IncomingStreamModel> 		streamList = new TreeMap<String, IncomingStreamModel>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Starts as a copy of streamList; each group removes its members, so what is left is the
     * streams in no group.
     */
    protected Map<String, IncomingStreamModel> 		ungroupedList= new TreeMap<String, IncomingStreamModel>(String.CASE_INSENSITIVE_ORDER);
    protected List<RecorderConfig>			recorderList = new ArrayList<RecorderConfig>();
    protected List<StreamGroupModel> 		groupList = new ArrayList<StreamGroupModel>();
    
	// REST CONFIG DATA
    @Valid
	protected InstanceConfig    			instanceConfig	= null;

	/**
	 * Default constructor
	 */
	
	public InstanceModel()
	{
		this("unknown", "unknown", "unknown", "main");
	}
	
	/**
	 * Constructor with config data
	 */
	
	public InstanceModel(String vhost, String uiAppName, String appType, String section)
	{
		super(vhost, uiAppName, appType, section);
	}

	public void setInstanceConfig(InstanceConfig instance)
	{
		instanceConfig = instance;
	}
	
    public String getInstanceName()
    {
    	return instanceName;
    }

    public void setInstanceName(String instanceName)
    {
    	this.instanceName = instanceName;
    }

    public Collection<IncomingStreamModel> getStreamList()
    {
    	return streamList.values();
    }

    public Collection<IncomingStreamModel> getUngroupedList()
    {
    	return ungroupedList.values();
    }

    public List<RecorderConfig> getRecorderList()
    {
    	return recorderList;
    }

    public List<StreamGroupModel> getGroupList()
    {
    	return groupList;
    }    
    
	// Methods which process data between the View/UI and the Model
	
	// Retrieve all the REST Config objects from this data model
	
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();


		retVal.add(instanceConfig);
		
		return retVal;
	}
	
	// Retrieve and set all the REST config objects from the Web Server URI	
	
	public boolean loadRESTObjects()
	{
	    // Get the live stream instance configuration data. It will be a single object
		if (instanceConfig == null)
			instanceConfig = InstanceConfig.getObjectFromREST(vhost, this.uiAppName, getClientSecurity());
	    
	    return true;
	}

	// Get the application configuration data from the REST objects and load into this Data Model
	
	public boolean loadUIData()
	{
		super.loadUIData();
		boolean retVal = setUIData();
		return retVal;
	}

	public boolean setUIData()
	{
	    boolean retVal = false;
	    
	    if (instanceConfig != null)
	    {
	    	instanceName = instanceConfig.getInstanceName();
	    	
	    	// initialize Recorder objects
	    	
	    	for (RecorderConfig recorder : instanceConfig.getRecorders())
	    	{
	    		// A recorder waiting for a stream has no incoming stream yet, so it is listed as a
	    		// stream of its own. If an incoming stream of the same name exists, the put in the
	    		// next loop replaces this entry.
	    		if (recorder.getRecorderState().equals("Waiting for stream"))
	    		{
	    			// Waiting for stream - no stream description
					IncomingStreamModel stream = new IncomingStreamModel(recorder);
					stream.setUIData();
					streamList.put(stream.streamName, stream);
	    		}
	    		// Every recorder is kept, so getRecorderByName below can find it whatever its
	    		// state is.
	    		recorderList.add(recorder);
	    	}

	    	// -------------------------
	    	
	    	// Working with IS Config is the master, 
	    	// so add Stream and attach any Recorder state to it
	    	
	    	for (IncomingStreamConfig isConfig : instanceConfig.getIncomingStreams())
	    	{
		    	// Needs recorderList to be filled first, so the recorder loop must run before this
		    	// one. Gives null when the stream has no recorder.
		    	RecorderConfig recorder = getRecorderByName(isConfig.getStreamName());
		    	
	    		IncomingStreamModel stream = new IncomingStreamModel(isConfig, recorder);
	    		stream.setUIData();
	    		streamList.put(stream.streamName, stream);
	    	}

	    	// initialize all streams as Ungrouped
	    	ungroupedList.putAll(streamList);
	    	
	    	// Initialize Groups and take groups out of Ungrouped
	    	
	    	for (StreamGroupConfig groupConfig : instanceConfig.getStreamGroups())
	    	{
	    		StreamGroupModel group = new StreamGroupModel();
	    		group.groupName = groupConfig.getGroupName();
	    		group.transcodeResult = groupConfig.isTranscodeResult();
	    		
	    		for( String member : groupConfig.getMembers())
	    		{
	    			// Group members may carry an "mp4:" or "flv:" prefix that stream names lack;
	    			// for example "mp4:cam1" is matched as "cam1". The prefix is 4 characters
	    			// long.
	    			if( member.startsWith("mp4:") || member.startsWith("flv:") )
	    				member = member.substring(4);
	    			
	    			// Members with no live stream are dropped, so a group may list fewer streams
	    			// than it has members. A stream in two groups shows in both.
	    			if(streamList.containsKey(member) )
	    			{
	    				group.streamList.add(streamList.get(member));
	    				ungroupedList.remove(member);
	    			}
	    		}
	    		
	    		groupList.add(group);
	    	}

		    retVal = true;
	    }
	        
		return retVal;
	}

	private RecorderConfig getRecorderByName(String name)
	{
		RecorderConfig retVal = null;
		
		for (RecorderConfig recorder : recorderList)
		{
			// Exact, case-sensitive match, unlike the case-insensitive stream maps; the first
			// recorder with that name wins.
			if (recorder.getRecorderName().equals(name))
			{
				retVal = recorder;
				break;
			}
		}
	
		return retVal;
	}
	
}
