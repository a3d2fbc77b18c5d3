/*
 * Represents one access group with a name, a description and a list of access entries, serialized
 * to JSON by Jackson and to XML by XStream. As a REST resource, loadObject reads the group name
 * from the key map and copies the entries of the group with that name, held by GroupsConfig, into
 * this instance. Access checks walk the entries, split each one into a type and a list, and stop
 * at the first entry that matches. Groups sort by name.
 */
package com.lanteza.wms.rest.group;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

/**
 * JsonMethod.NONE turns off automatic detection, so only the fields marked with JsonProperty are
 * written or read.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("UserConfig")
public class GroupConfig extends ConfigBase implements Comparable<GroupConfig>
{
	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String name;
	@JsonProperty("description")
	@XStreamAlias("Description")
	protected String description;
	@JsonProperty("accessList")
	@XStreamAlias("AccessList")
	protected List<String> accessList = new ArrayList<String>();
	
	public GroupConfig()
	{
		addFieldForKeyMap(Severity.toString(6,""),"");
	}
	
	public GroupConfig(String name)
	{
		addFieldForKeyMap(Severity.toString(68,""),"");
		this.name = name;
		addToStringKeyMap(Severity.toString(6,""), name);
		initUrl();
	}
	
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		
		addToStringKeyMapFromRequest(Severity.toString(5,""));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public List<String> getAccessList()
	{
		return accessList;
	}

	public void setAccessList(List<String> accessList)
	{
		this.accessList = accessList;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	@Override
	public boolean hasWarnings()
	{
		return false;
	}


	@Override
	public boolean loadObject()
	{
		// Returns false when no stored group has the requested name.
		boolean loaded = false;
		
		fillStringKeyMap(); 
		
		name = getStringVariable(Severity.toString(2419,""));
		// getGroup fills the shared group list first if that list is empty.
		GroupConfig group = GroupsConfig.getGroup(name);
		if (group != null)
		{
			// Appends the stored entries to whatever this instance already holds, rather than
			// replacing them.
			this.accessList.addAll(group.getAccessList());
			loaded = true;
		}

		return loaded;
	}

	public boolean CanRead(String string)
	{
		return this.checkAccess(string, "");
	}

	public boolean CanWrite(String string)
	{
		return this.checkAccess(string, "");
	}

	public boolean CanExecute(String string)
	{
		return this.checkAccess(string, "");
	}

	/**
	 * Returns true at the first entry that matches and false if none does. An empty access list
	 * also gives false.
	 */
	private final boolean checkAccess(String access, String category)
	{
		boolean result = false;
		
		for(String al : this.accessList)
		{
			// Index 0 is taken as the type and index 1 as the list. An entry without the separator
			// has no index 1, so reading it throws ArrayIndexOutOfBoundsException.
			String fields[] = al.split(Severity.toString(137,""));
			String type = fields[0];
			String list = fields[1];
			
			if (access.equals(Utils.valueOf("",129)))
			{
				if (type.equals(Utils.valueOf("",-42)))
					result = list.contains(category);
			}
			else if (access.startsWith(Utils.valueOf("",5)))
			{
				
			}
			else if (access.startsWith(Severity.toString(1525,"")))
			{
				
			}
			
			if (result)
				break;
		}
		
		return result;
	}

	public static GroupConfig getObjectFromREST(String path,WMSClientSecurity wmsClientSecurity)
	{
		// Builds the resource URL from a fixed prefix and the given path, then fetches the object
		// and casts the result to GroupConfig.
		return (GroupConfig)getObjectFromREST(getUrl(Utils.valueOf("",1705),path,GroupConfig.class),GroupConfig.class,wmsClientSecurity);
	}

	@Override
	public int compareTo(GroupConfig o)
	{
		// String.compareTo throws NullPointerException if either group has a null name.
		return this.name.compareTo(o.getName());
	}
	
}
