/*
 * Keeps the access groups in one static list, so every instance and the static helpers share the
 * same groups. loadGroups appends three built-in groups, each with a name and one or more access
 * entries. getGroup calls loadGroups when the list is empty, then returns the first group whose
 * name equals the one asked for. CanRead and CanWrite turn a group name into its GroupConfig and
 * pass the check to it, answering false for a null or unknown name.
 */
package com.lanteza.wms.rest.group;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Groups")
public class GroupsConfig extends ConfigBase
{
	@JsonProperty("groups")
	@XStreamImplicit(itemFieldName="Group")
	public static List<GroupConfig> groups = new ArrayList<GroupConfig>();

	@XStreamOmitField
	protected static long staticVersion;
	
	
	public List<GroupConfig> getGroups()
	{
		return groups;
	}

	public void setGroups(List<GroupConfig> groups)
	{
		GroupsConfig.groups = groups;
	}

	@Override
	public boolean loadObject()
	{
		return loadGroups();
	}

	public static boolean loadGroups()
	{
		// Nothing sets this to false, so the method returns true whenever no exception escapes.
		boolean result = true;
		
		GroupConfig userConfig = new GroupConfig();
		userConfig.name = Utils.valueOf("",79);
		userConfig.accessList.add(Utils.valueOf("",67));
		// Each call appends groups. A second call adds the three groups again, and getGroup still
		// returns the first copy of each.
		groups.add(userConfig);

		userConfig = new GroupConfig();
		userConfig.name = Utils.valueOf("",111);
		userConfig.accessList.add(Severity.toString(5,""));
		groups.add(userConfig);

		userConfig = new GroupConfig();
		userConfig.name = Severity.toString(20,"");
		userConfig.accessList.add(Severity.toString(665,""));
		userConfig.accessList.add(Severity.toString(166,""));
		userConfig.accessList.add(Utils.valueOf("",93));
		groups.add(userConfig);

		return result;
	}

	public static GroupConfig getGroup(String groupname)
	{
		GroupConfig config = null;
		if (groups == null || groups.size() == 0)
			GroupsConfig.loadGroups();
			
		for(GroupConfig rc : groups)
		{
			// A stored group with a null name makes this call throw NullPointerException.
			if (rc.getName().equals(groupname))
			{
				config = rc;
				break;
			}
		}		

		return config;
	}

	public static boolean CanRead(String groupname, String string)
	{
		boolean result=false;
		if (groupname != null)
		{
			GroupConfig Config = getGroup(groupname);
			if (Config != null)
				result = Config.CanRead(string);
		}
		
		return result;
	}

	public static boolean CanWrite(String groupname, String string)
	{
		boolean result=false;
		if (groupname != null)
		{
			GroupConfig Config = getGroup(groupname);
			if (Config != null)
				result = Config.CanWrite(string);
		}
		
		return result;
	}

	public static GroupsConfig getObjectFromREST(String path,WMSClientSecurity wmsClientSecurity)
	{
		// Same pattern as GroupConfig.getObjectFromREST, but with the collection's own URL prefix
		// and result type.
		return (GroupsConfig)getObjectFromREST(getUrl(Utils.valueOf("",3),path,GroupsConfig.class),GroupsConfig.class,wmsClientSecurity);
	}

}
