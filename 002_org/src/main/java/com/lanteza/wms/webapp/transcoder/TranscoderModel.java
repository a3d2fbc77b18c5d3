/*
 * Backs a web page about the transcoder on one virtual host. The constructor records the vhost,
 * and loadRESTObjects replaces the default TranscoderConfig with one fetched over REST for that
 * vhost. loadUIData then copies the availability flag, licensing counts and template names from
 * that config into plain fields that the page reads. Validation and saving are left to ModelBase,
 * with this config added to the objects it gathers.
 */
package com.lanteza.wms.webapp.transcoder;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class TranscoderModel extends ModelBase
{      
	protected String vhost;
	protected String section;
	protected String appName;
	protected String appType;
	

	/**
	 * Both flags start true and keep that value until loadUIData copies the fetched config's
	 * values over them.
	 */
	protected boolean available = true;
	protected boolean licensed = true;
	
	protected int licenses;
	protected int licensesInUse;
	
	
	/**
	 * Template ids shown to the user; loadUIData appends to this list and puts the built-in names
	 * first.
	 */
	protected List<String> templates = new ArrayList<String>();
	
	@Valid
	protected TranscoderConfig transcoderConfig = new TranscoderConfig();
	


	
	public TranscoderModel(String vhost)
	{
		this.vhost = vhost;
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
	

	public TranscoderConfig getTranscoderConfig() {
		return transcoderConfig;
	}
	public void setTranscoderConfig(TranscoderConfig transcoderConfig) {
		this.transcoderConfig = transcoderConfig;
	}

	/*
	 * data  
	 */
	public boolean isAvailable() {
		return available;
	}
	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	public boolean isLicensed()
	{
		return licensed;
	}
	public void setLicensed(boolean licensed)
	{
		this.licensed = licensed;
	}
	
	public int getLicenses()
	{
		return licenses;
	}
	public void setLicenses(int licenses)
	{
		this.licenses = licenses;
	}

	public int getLicensesInUse()
	{
		return licensesInUse;
	}
	public void setLicensesInUse(int licensesInUse)
	{
		this.licensesInUse = licensesInUse;
	}
	
	public List<String> getTemplates()
	{
		return templates;
	}
	public void setTemplates(List<String> templates)
	{
		this.templates = templates;
	}

	
	
	
	/*
	 * Validation
	 */
	public boolean hasWarnings()
	{
		boolean retVal = false;

		if (!ignoreWarnings)
		{
   		}
		
		retVal |= super.hasWarnings();
		return retVal;
	}

	/**
	 * No checks of its own: the result is whatever ModelBase's isValid returns when given true as
	 * the prior result.
	 */
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;
		
		retVal &= super.isValid(context, retVal);
		return retVal;
	}
	
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();

		// Appends this page's config to the list ModelBase gathers, so it is included wherever
		// that list is used.
		retVal.add(transcoderConfig);
		
		return retVal;
	}
	
	/**
	 * Fetches the vhost-level config using the caller's client security and always reports
	 * success; the default config built at construction is replaced.
	 */
	public boolean loadRESTObjects()
	{
		transcoderConfig = TranscoderConfig.getObjectFromREST(vhost, getClientSecurity());
		
		return true;
	}

	public void loadOptions()
	{
	}	

	public boolean loadUIData()
	{
		super.loadUIData();

		loadOptions();
		
		boolean retVal = false;
		

		// Skipped when the REST fetch left no config, in which case the fields keep their
		// defaults.
		if (transcoderConfig != null)
		{
			available = transcoderConfig.isAvailable();
			licensed = transcoderConfig.isLicensed();
			licenses = transcoderConfig.getLicenses();
			licensesInUse = transcoderConfig.getLicensesInUse();
			
			List<String> rest = new ArrayList<String>();
			for (ShortObject obj : transcoderConfig.getTemplates().getTemplates())
			{
				String tempName = obj.getId();
					
				// Ids equal to transcode, transrate or audioonly in any letter case go into
				// templates, and all others go into rest; each group is then sorted and rest is
				// appended. For ids zeta, Transrate, alpha, transcode the result is Transrate,
				// transcode, alpha, zeta, because the sort is case-sensitive and uppercase letters
				// sort first.
				if (tempName.toLowerCase().equals("transcode"))
					templates.add(tempName);
				else if (tempName.toLowerCase().equals("transrate"))
					templates.add(tempName);
				else if (tempName.toLowerCase().equals("audioonly"))
					templates.add(tempName);
				else
					rest.add(tempName);
					
			}

			Collections.sort(templates);
			Collections.sort(rest);
			templates.addAll(rest);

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
		// Only the name field is listed for saving.
		saveFieldList = new ArrayList<String>();
		
		saveFieldList.add("name");

	}
	
	
}
