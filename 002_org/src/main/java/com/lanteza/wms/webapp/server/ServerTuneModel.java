/*
 * Form model for the server's Java heap size and garbage collector. loadRESTObjects fetches the
 * tune config, loadUIData copies its configured and running values into the form, commitUIData
 * writes the edited values back, and setFieldsToSave marks both fields in the form and in the
 * config. isValid then requires a heap size only when it is marked.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.server.ServerTuneConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

/**
 * Form model of the server's Java settings: the heap size and garbage collector it is set to
 * start with, and the values it is running with.
 */
public class ServerTuneModel extends ModelBase
{
	/**
	 * Editable values sent back on save; the two Current fields are shown only and have no
	 * setters.
	 */
	protected String javaHeapSize;
	protected String javaHeapSizeCurrent;
	protected String javaGarbageCollection;
	protected String javaGarbageCollectionCurrent;

	/**
	 * Starts as an empty config, so commitUIData on a posted form has an object to write into;
	 * loadRESTObjects replaces it and can leave it null.
	 */
	@Valid
	protected ServerTuneConfig serverTuneConfig = new ServerTuneConfig();

	public String getJavaHeapSize()
	{
		return javaHeapSize;
	}

	public void setJavaHeapSize(String javaHeapSize)
	{
		this.javaHeapSize = javaHeapSize;
	}

	public String getJavaHeapSizeCurrent()
	{
		return javaHeapSizeCurrent;
	}

	public String getJavaGarbageCollection()
	{
		return javaGarbageCollection;
	}

	public void setJavaGarbageCollection(String javaGarbageCollection)
	{
		this.javaGarbageCollection = javaGarbageCollection;
	}

	public String getJavaGarbageCollectionCurrent()
	{
		return javaGarbageCollectionCurrent;
	}

	@Override
	public String getWarningsParameterName()
	{
		return "serversetup.generic";
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean retVal)
	{
		// With no field list an empty heap size passes; once it is marked, null or blank gives the
		// required error.
		if (saveFieldList != null && saveFieldList.contains("javaHeapSize") && (javaHeapSize == null || javaHeapSize.trim().isEmpty()))
		{
			addErrorMessage(context, "javaHeapSize", "{common.required}");
			retVal = false;
		}
		return super.isValid(context, retVal);
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(serverTuneConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		serverTuneConfig = ServerTuneConfig.getObjectFromREST(getClientSecurity());
		return serverTuneConfig != null;
	}

	@Override
	public long getDataVersion()
	{
		// The data version comes from parseVersion on the tune config, so it follows whichever
		// config is loaded.
		return parseVersion(serverTuneConfig);
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		if (serverTuneConfig == null)
			return false;
		javaHeapSize = serverTuneConfig.getHeapSize();
		// The running heap size gets an "M" suffix: 2048 shows as "2048M".
		javaHeapSizeCurrent = serverTuneConfig.getHeapSizeCurrent() + "M";
		javaGarbageCollection = serverTuneConfig.getGarbageCollector();
		javaGarbageCollectionCurrent = serverTuneConfig.getGarbageCollectorCurrent();
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		// The heap size is trimmed, so " 4G " is stored as "4G"; the garbage collector is passed
		// unchanged.
		serverTuneConfig.setHeapSize(javaHeapSize == null ? null : javaHeapSize.trim());
		serverTuneConfig.setGarbageCollector(javaGarbageCollection);
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("javaHeapSize");
		saveFieldList.add("javaGarbageCollection");
		// Config field names differ from the form's, so both lists are filled: javaHeapSize pairs
		// with heapSize and javaGarbageCollection with garbageCollector.
		serverTuneConfig.addToSaveFieldList("heapSize");
		serverTuneConfig.addToSaveFieldList("garbageCollector");
	}
}
