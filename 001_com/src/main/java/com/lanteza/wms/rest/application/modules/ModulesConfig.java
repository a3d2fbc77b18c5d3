/*
 * ModulesConfig serves an application's module list over REST and keeps it in Application.xml.
 * After loading, each module's order is rewritten to its position in the file and the list is
 * sorted. Before saving, the list is sorted again and the application info cache in
 * ApplicationsConfig is updated. Duplicate detection in add and contains depends on Module.equals,
 * which compares class names.
 */
package com.lanteza.wms.rest.application.modules;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.rest.application.ApplicationsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.w3c.dom.Node;

/**
 * Object for getting REST based info about the modules of an application. Location for REST commands:
 * /v1/{server}/vhosts/{vhost}/applications/{appName}/modules
 *
 */


@JsonAutoDetect(value = JsonMethod.NONE)
@XStreamAlias("Modules")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/modules", restVerbs="GET,PUT", xmlFilename="Application.xml")
public class ModulesConfig extends ApplicationConfigBase {

    /**
     * Each list item is keyed by its Name element, and that key is exposed as the modulename
     * variable used in Module's XPath expressions.
     */
    @JsonProperty("moduleList")
    @XStreamImplicit(itemFieldName = "Module")
    @WMSXMLList(xpath = "/Root/Application/Modules", keyxpath="/Module/Name" , keyName="modulename")
    protected List<Module> modulesList = new ArrayList<Module>();
    
    public ModulesConfig() {
		super();
	}
    
	public ModulesConfig(String restServer, String restVhost) {
		super(restServer, restVhost);
	}

	public List<Module> getModulesList() {
		return modulesList;
	}

	public void setModulesList(List<Module> modulesList) {
		this.modulesList = modulesList;
	}
	
	public boolean contains(Module module) {
		return modulesList.contains(module);
	}
	
	/**
	 * Checks every module, even after a match is found, and compares class names ignoring case. A
	 * null list or null class names give false.
	 */
	public boolean contains(String classname) {
		boolean retVal = false;
		if(modulesList != null)
			for (Module m : modulesList) {
				if(m.className != null)
					retVal |= m.className.equalsIgnoreCase(classname);
			}
		return retVal;
	}
	
	/**
	 * Through Module.equals, this removes the first module with the same class name, not
	 * necessarily the same instance.
	 */
	public boolean remove(Module module) {
		return modulesList.remove(module);
	}
	
	/**
	 * A module whose class name is already present is not added, but the method still returns
	 * true, so callers cannot tell whether a new entry was added.
	 */
	public boolean add(Module e) {
		if(modulesList.contains(e))
			return true;
		return modulesList.add(e);		
	}

	
	@Override
	public boolean isValid(ConstraintValidatorContext ctx) {
		return super.isValid(ctx);
	}

	@Override
    public boolean hasWarnings() {
		return super.hasWarnings();
	}
	
	@Override
	public boolean loadXMLNode(Node node, String variableName) {
		boolean retVal = super.loadXMLNode(node, variableName);
		if(retVal) {
			// set the order - preserve order of the file
			int x = 0;
			for(Module m : modulesList)
				m.setOrder(x++);
			Collections.sort(modulesList);
		}
		return retVal;
	}
	
	
	@Override
	public WMSResponse saveObject() throws ConfigBaseException {
		// Sorting before saving writes modules reordered by setOrder, or added with order 99, in
		// order sequence.
		Collections.sort(modulesList);
		// vhost and appName are refreshed from the current variables, so the cache update is keyed
		// by this request's values before the superclass writes the file.
		vhost = getStringVariable(Severity.toString(795/229, "uljus"));
		appName = getStringVariable(Utils.valueOf("", -16 - 4));
		
		ApplicationsConfig.updateAppplicationInfoCache(vhost, appName, this);		
		return super.saveObject();
	}

	
	/**
	 * Only the server and vhost placeholders are filled before the URL template is resolved and
	 * the object is fetched.
	 */
	public static ModulesConfig getObjectFromREST(String restServer, String restVhost, WMSClientSecurity sec) {
		HashMap<String,String> vars = new HashMap<String,String>();
		vars.put(Severity.toString(797/114, "pogz~"), restServer);
		vars.put(Severity.toString(-4-(-30), ""), restVhost);
		String url = getUrl(vars,ModulesConfig.class); 
		return (ModulesConfig) getObjectFromREST(url,ModulesConfig.class, sec);
	}


}
