/*
 * Edits one SMIL file's title and stream list, fetched at application level when an application
 * name is given and at virtual-host level otherwise. loadRESTObjects fetches the config and stamps
 * each stream with its position. loadUIData copies the streams and title into page fields, and
 * commitUIData rebuilds the config's stream list from the page list, dropping entries marked
 * removed. The page list and the config hold the same stream objects after loading, and the orgIdx
 * stamped at load time ties a page entry back to its loaded stream, so loading must run before
 * committing.
 */
package com.lanteza.wms.webapp.smilfiles;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.smil.SMILFileAppConfig;
import com.lanteza.wms.rest.vhost.smil.SMILFileConfig;
import com.lanteza.wms.rest.vhost.smil.SMILFileStreamConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.Valid;

public class SMILFileModel extends ModelBase 
{
	// path variables
	protected String vhost;
	protected String section;
	protected String appName;
	protected String appType;
	protected String smilName;
	
	// page variables
	protected String title;
	/**
	 * Page-side stream list; after loadUIData it holds the same objects as the config's list,
	 * which the page may reorder or flag as removed.
	 */
	protected List<SMILFileStreamConfig> streams = new ArrayList<SMILFileStreamConfig>();

	// model data
	@Valid
	protected SMILFileConfig smilFileConfig = new SMILFileConfig();

	public SMILFileModel()
	{
	}
	
	public SMILFileModel(String vhost, String appName, String appType, String smilName)
	{
		this.vhost = vhost;
		this.appName = appName;
		this.appType = appType;
		this.smilName = smilName;
		
		// A non-empty appName selects the application-scoped config type; null or "" falls back to
		// the virtual-host config.
		if(appName != null && !appName.isEmpty())
			this.smilFileConfig = new SMILFileAppConfig(this.vhost, this.appName, smilName);
		else
			this.smilFileConfig = new SMILFileConfig(this.vhost, smilName);
		
		smilFileConfig.setTitle("");
	}

	public String getVhost() 
	{
		return vhost;
	}

	public void setVhost(String vhost) 
	{
		this.vhost = vhost;
	}

	public String getSection() 
	{
		return section;
	}

	public void setSection(String section) 
	{
		this.section = section;
	}

	public String getAppName() 
	{
		return appName;
	}

	public void setAppName(String appName) 
	{
		this.appName = appName;
	}

	public String getAppType() 
	{
		return appType;
	}

	public void setAppType(String appType) 
	{
		this.appType = appType;
	}

	public String getSmilName() 
	{
		return smilName;
	}

	public void setSmilName(String smilName) 
	{
		this.smilName = smilName;
	}

	public SMILFileConfig getSmileFileConfig() 
	{
		return smilFileConfig;
	}

	public void setSmileFileConfig(SMILFileConfig smilFileConfig) 
	{
		this.smilFileConfig = smilFileConfig;
	}

	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		this.title = title;
	}

	public List<SMILFileStreamConfig> getStreams() 
	{
		return streams;
	}

	public void setStreams(List<SMILFileStreamConfig> streams) 
	{
		this.streams = streams;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects() 
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		// Appends the SMIL file config to the parent's list so it is handled along with the base
		// objects.
		retVal.add(this.smilFileConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects() 
	{
		if(appName != null && !appName.isEmpty())
			smilFileConfig = SMILFileAppConfig.getObjectFromREST(vhost, appName, smilName, this.getClientSecurity() );
		else
			smilFileConfig = SMILFileConfig.getObjectFromREST(vhost, smilName, this.getClientSecurity() );
		
		// save values in the stream configs that might change
		if(smilFileConfig.getStreams() != null)
		{
			// Both indexes start equal to list position, e.g. the third stream gets idx 2 and
			// orgIdx 2; idx may later follow the page order while orgIdx stays the key that
			// getOriginalStream matches on.
			int i = 0;
			for(SMILFileStreamConfig stream : smilFileConfig.getStreams())
			{
				stream.setIdx(i);
				stream.setOrgIdx(i++);
			}
		}
		
		return true;
	}

	@Override
	public void loadOptions() 
	{
		ResourceBundle.getBundle("messages", currentLocale);
	}

	@Override
	public boolean loadUIData() 
	{
		super.loadUIData();
		loadOptions();
		boolean retVal = false;
		
		if(this.smilFileConfig != null)
		{
			this.streams.clear();
			// addAll puts the config's own stream objects in the page list, so field edits on them
			// reach the config directly.
			this.streams.addAll(this.smilFileConfig.getStreams());
			this.title = smilFileConfig.getTitle();
		}
		
		return retVal;
	}

	@Override
	public boolean commitUIData() 
	{
		if(super.commitUIData()==false)
			return false;
		
		// Built before the config's list is cleared because getOriginalStream searches that list;
		// for loaded orgIdx 0,1,2 with page order 2,0,1 and stream 1 removed, the result is
		// [stream 2, stream 0].
		List<SMILFileStreamConfig> newStreams = new ArrayList<SMILFileStreamConfig>();
		for(SMILFileStreamConfig stream : streams)
		{
			if(stream.isRemoved())
				continue;
			
			newStreams.add(getOriginalStream(stream.getOrgIdx()));
		}
		smilFileConfig.setTitle(title);
		smilFileConfig.getStreams().clear();
		smilFileConfig.getStreams().addAll(newStreams);
		
		return true;
	}

	public boolean removeStream(int idx) 
	{
		boolean retVal=false;
		if(smilFileConfig!=null && smilFileConfig.getStreams()!=null)
		{
			// Only positions below the list size are removed; otherwise the list is left unchanged
			// and false is returned.
			if(smilFileConfig.getStreams().size()>idx)
			{
				smilFileConfig.getStreams().remove(idx);
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Linear search of the config's streams for the first one whose orgIdx equals idx; returns
	 * null when none matches.
	 */
	private SMILFileStreamConfig getOriginalStream(int idx)
	{
		SMILFileStreamConfig retVal = null;
		for(SMILFileStreamConfig stream : smilFileConfig.getStreams())
		{
			if(stream.getOrgIdx()==idx)
			{
				retVal = stream;
				break;
			}
		}
		return retVal;
	}

	@Override
	public void setFieldsToSave() 
    {
    	saveFieldList = new ArrayList<String>();
    	saveFieldList.add("name");    		
    }
}
