/*
 * Module holds one entry of an application's module list, mapped to Application.xml through XPath
 * expressions keyed by the module name. Instances are ordered by their order field and compared by
 * class name, which is how ModulesConfig finds, adds and removes entries. getFilename builds the
 * XML path under the virtual host directory from two request variables and rejects an application
 * name that could add path segments.
 */
package com.lanteza.wms.rest.application.modules;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(value = JsonMethod.NONE)
@XStreamAlias("Module")
@WMSConfig(xmlFilename="Application.xml")
public class Module  extends ConfigBase implements Comparable<Module> {
    
	@XStreamOmitField
    protected boolean removed;
	
    /**
     * The sort key used by compareTo; ModulesConfig renumbers it to the file position after
     * loading.
     */
    @JsonProperty("order")
    @XStreamAlias("Order")
    protected int order;

    /**
     * The {modulename} placeholder makes the XPath select the Module element whose Name child
     * matches this module.
     */
    @JsonProperty("name")
    @XStreamAlias("Name")
    @WMSXMLVariable(xpath="/Root/Application/Modules/Module[Name='{modulename}']/Name/text()")
    protected String name;

    @JsonProperty("description")
    @XStreamAlias("Description")
    @WMSXMLVariable(xpath="/Root/Application/Modules/Module[Name='{modulename}']/Description/text()")
    protected String description;

    @JsonProperty("class")
    @XStreamAlias("Class")
    @WMSXMLVariable(xpath="/Root/Application/Modules/Module[Name='{modulename}']/Class/text()")
    protected String className;

    
	public Module() {
		super();
		addFieldForKeyMap(Severity.toString(23*17, ""), "");
	}
    
	/**
	 * New modules get order 99, so they sort after loaded modules numbered 0 to 98 by
	 * ModulesConfig.loadXMLNode.
	 */
	public Module(String modulename,String desc,String type) {
		super();
		name = modulename;
		description = desc;
		className = type;
		order = 99;
		addFieldForKeyMap(Utils.valueOf("", 10 - 57), "");
	}

    
    public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
    public boolean hasWarnings() {
		return super.hasWarnings();
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext ctx) {
		return super.isValid(ctx);
	}

	@Override
	public String getFilename() {
		// Both the app name and the vhost name come from the object's variables. When the trimmed
		// app name equals the Severity.toString(28-38, "") string, the app name is left out of the
		// path. Otherwise it is inserted between a separator string and the XML file name.
		String appname = getStringVariable(Severity.toString(51 * 5, ""));
		String vhostname = getStringVariable(Utils.valueOf("", 13 * 53));
		// Rejecting names that contain a slash or backslash, or that are "..", stops the app name
		// from adding directories to the path or moving up a level.
		if(!isPlainName(appname))
			throw new IllegalArgumentException(appname);
		if(appname.trim().equals(Severity.toString(28-38, "")))
			return VHostsConfig.getVHostDir(vhostname)+Utils.valueOf("", -33 - 5)+getXMLFilename();
		else
		return VHostsConfig.getVHostDir(vhostname)+Utils.valueOf("", 24 - 12)+appname.trim()+""+getXMLFilename();
	}

	/**
	 * A null name counts as plain. For example, "app1" passes, "../x" fails on its slash, and " ..
	 * " fails after trimming.
	 */
	private static boolean isPlainName(String name) {
		return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.trim().equals(".."));
	}

	

	/**
	 * A Module matches another object of exactly class Module (not a subclass) when the class
	 * names are equal with case counted. It matches a String when the two are equal ignoring case.
	 * If either class name is null, the result is false. ModulesConfig.contains, add and remove
	 * depend on this rule.
	 */
	@Override
	public boolean equals(Object o) {
		boolean retVal = false;
	    
	    if(o.getClass() == Module.class) {
	      Module other = (Module)o;
	      if (this.className != null && other.className != null)
	    	  retVal = this.className.equals(other.className);
	    }
	    if(o.getClass() == String.class) {
	      String other = (String)o;
	      if (this.className != null && other != null)
	    	  retVal = this.className.equalsIgnoreCase(other);
	    }
	    
	    return retVal;
	}
	
	/**
	 * Sorts by ascending order. Equal orders return 0, and Collections.sort is stable, so ties
	 * keep their list position.
	 */
	public int compareTo(Module m) {
		if(order > m.order)
			return 1;
		else if(order < m.order)
			return -1;
		return 0;
	}
}
