/*
 * Builds the list of stream and SDP files for a virtual host, or for one application on it when an
 * application name is set. loadRESTObjects fetches both configs over REST, and loadUIData then
 * merges their IDs into one sorted list of names. The stream-file config, but not the SDP config,
 * is added to the base class's config list.
 */
package com.lanteza.wms.webapp.streamfiles;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.application.spdfiles.SDPFilesAppConfig;
import com.lanteza.wms.rest.application.streamfiles.StreamFilesAppConfig;
import com.lanteza.wms.rest.vhost.sdp.SDPFilesConfig;
import com.lanteza.wms.rest.vhost.streamfiles.StreamFilesConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;

public class StreamFilesModel extends ModelBase
{
	protected String vhost;
	protected String appName;
	protected List<String> streamFiles = new ArrayList<String>();
	
	@Valid
	protected SDPFilesConfig sdpFilesConfig = new SDPFilesConfig();
	protected StreamFilesConfig streamFilesConfig = new StreamFilesConfig();
	
	public StreamFilesModel()
	{
		
	}
	
	public StreamFilesModel(String vhost, String appName)
	{
		this.vhost = vhost;
		this.appName = appName;
	}
	
	public String getVhost()
	{
		return vhost;
	}
	
	public void setVhost(String vhost)
	{
		this.vhost = vhost;
	}
	
	public List<String> getStreamFiles()
	{
		return streamFiles;
	}
	
	public void setStreamFiles(List<String> streamFiles)
	{
		this.streamFiles = streamFiles;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(streamFilesConfig);
		
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		// A null or empty appName selects the vhost-level configs instead of the application-level
		// ones.
		if (appName != null && !appName.isEmpty())
		{
			streamFilesConfig = StreamFilesAppConfig.getObjectFromREST(vhost, appName, getClientSecurity());
			sdpFilesConfig = SDPFilesAppConfig.getObjectFromREST(vhost, appName, getClientSecurity());
		}
		else
		{
			streamFilesConfig = StreamFilesConfig.getObjectFromREST(vhost, getClientSecurity());
			sdpFilesConfig = SDPFilesConfig.getObjectFromREST(vhost, getClientSecurity());
		}
		
		return true;
	}

	@Override
	public void loadOptions()
	{

	}

	@Override
	public boolean loadUIData()
	{
		 // fill out the UI data
		 super.loadUIData();
		 this.loadOptions();
		 
		 boolean retVal = false;
		 
		 // If either config is null, the list is left as it was.
		 if (streamFilesConfig != null && sdpFilesConfig != null)
		 {
			for (ShortObject obj : streamFilesConfig.getStreamFiles())
	    	{
   				// Entries are appended to whatever the list already holds; for example, ID "cam1"
   				// becomes "cam1.stream".
   				this.streamFiles.add(obj.getId() + ".stream");
	    	}

			for (ShortObject obj : sdpFilesConfig.getSdpFiles())
	    	{
   				this.streamFiles.add(obj.getId() + ".sdp");
	    	}
	
			// Natural string order, so ".stream" and ".sdp" names interleave by ID, such as
			// "a.sdp" before "b.stream".
			Collections.sort(streamFiles);
		 }
		 
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		// A fresh list replaces any earlier one, so "name" is the only field marked for saving.
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("name");
	}
}
