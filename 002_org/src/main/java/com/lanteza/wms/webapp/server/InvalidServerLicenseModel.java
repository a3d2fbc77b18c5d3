/*
 * Checks a license key typed on the invalid-license page and writes it into the server's license
 * list. loadRESTObjects fetches the list, isValid checks the key, commitUIData swaps every key
 * line for the new one, and setFieldsToSave marks the key and the list for saving. setFieldsToSave
 * needs the list already loaded.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.server.ServerLicensesConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

/**
 * Form model of the page shown when the server's license is not valid: a new license key
 * replaces the keys in the license file, whose comment lines are kept.
 */
public class InvalidServerLicenseModel extends ModelBase
{
	protected String licenseKey = "";

	@Valid
	protected ServerLicensesConfig serverLicenses = null;

	public String getLicenseKey()
	{
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey)
	{
		this.licenseKey = licenseKey;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(serverLicenses);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		serverLicenses = ServerLicensesConfig.getObjectFromREST(getClientSecurity());
		return serverLicenses != null;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean retVal)
	{
		// A null saveFieldList means the key is checked in every case.
		if (saveFieldList == null || saveFieldList.contains("licenseKey"))
		{
			String key = licenseKey == null ? "" : licenseKey.trim();
			if (key.isEmpty())
			{
				addErrorMessage(context, "licenseKey", "{serversetup.licenseFile.empty}");
				retVal = false;
			}
			else if (key.startsWith("#") || !ServerModel.validLicenseFormat(key))
			{
				// A key starting with "#" would read as a comment line, and commitUIData keeps
				// those lines rather than treating them as keys.
				addErrorMessage(context, "licenseKey", "{serversetup.licenseFile.wrongFormat}");
				retVal = false;
			}
		}
		return super.isValid(context, retVal);
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		if (serverLicenses == null)
			return false;
		Iterator<String> it = serverLicenses.getLicenseList().iterator();
		while (it.hasNext())
		{
			// Blank and "#" lines stay and all others go: "# note", "KEY-A" and "" with the key "
			// KEY-B " end as "# note", "" and "KEY-B".
			String line = it.next().trim();
			if (!line.isEmpty() && !line.startsWith("#"))
				it.remove();
		}
		if (licenseKey != null && !licenseKey.trim().isEmpty())
			serverLicenses.getLicenseList().add(licenseKey.trim());
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("licenseKey");
		serverLicenses.addToSaveFieldList("licenseList");
	}
}
