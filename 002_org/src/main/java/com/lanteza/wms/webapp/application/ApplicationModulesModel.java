/*
 * Edits an application's module list. loadRESTObjects fetches the application configuration,
 * loadUIData copies its modules into a sorted working list for the form, and commitUIData filters
 * that list and writes it back. The data version comes from the same configuration.
 */
package com.lanteza.wms.webapp.application;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.ApplicationConfig;
import com.lanteza.wms.rest.application.modules.Module;
import com.lanteza.wms.rest.application.modules.ModulesConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;

/**
 * The modules of an application, edited as a list: a module marked removed is dropped, and the
 * list is stored in module order.
 */
public class ApplicationModulesModel extends ApplicationModelBase
{
	protected List<Module> modules = new ArrayList<Module>();

	@Valid
	protected ApplicationConfig appConfig = new ApplicationConfig();

	public ApplicationModulesModel()
	{
		this("unknown", "unknown", "unknown", "main");
	}

	public ApplicationModulesModel(String vhost, String uiAppName, String appType, String section)
	{
		super(vhost, uiAppName, appType, section);
	}

	public List<Module> getModules()
	{
		return modules;
	}

	public void setModules(List<Module> modules)
	{
		this.modules = modules;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(appConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		appConfig = ApplicationConfig.getObjectFromREST(vhost, uiAppName, getClientSecurity());
		return appConfig != null;
	}

	@Override
	public long getDataVersion()
	{
		return parseVersion(appConfig);
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		// Cleared first so a repeated load does not duplicate rows; with no configuration or no
		// module list the form shows an empty list.
		modules.clear();
		if (appConfig != null && appConfig.getModules() != null && appConfig.getModules().getModulesList() != null)
		{
			modules.addAll(appConfig.getModules().getModulesList());
			Collections.sort(modules);
		}
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		List<Module> kept = new ArrayList<Module>();
		for (Module module : modules)
		{
			// A row is dropped if it is marked removed or its name is null, empty or only spaces.
			if (!module.isRemoved() && module.getName() != null && !module.getName().trim().isEmpty())
				kept.add(module);
		}
		Collections.sort(kept);
		// An application without a modules block gets a new one, so the kept list has somewhere to
		// go.
		if (appConfig.getModules() == null)
			appConfig.setModules(new ModulesConfig());
		appConfig.getModules().setModulesList(kept);
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("modules");
		// Both the form field and the configuration's field are named modules.
		appConfig.addToSaveFieldList("modules");
	}
}
