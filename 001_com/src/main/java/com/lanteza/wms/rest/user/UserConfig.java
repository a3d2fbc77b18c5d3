/*
 * Represents one user as a REST resource whose reads and writes go through the static helpers of
 * UsersConfig, which work on the shared password file. exists combines "the user is in the file"
 * with a visibility rule for the requesting user. saveObject keeps the stored password unless the
 * password field is in the saved field list. It also undoes group changes made by a requester
 * outside the privileged group. CanRead and CanWrite grant a path when any of the user's groups
 * grants it. privatePassword holds the stored password and never appears in the serialized form.
 */
package com.lanteza.wms.rest.user;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.group.GroupsConfig;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("UserConfig")
@WMSConfig(xmlFilename = "", restLocation = "/v1/{server}/users/{user}", restVerbs = "GET,PUT,POST,DELETE")
public class UserConfig extends ConfigBase implements Comparable<UserConfig>
{
	@XStreamAlias("Name")
	@JsonProperty("name")
	protected String name;
	@XStreamAlias("Description")
	@JsonProperty("description")
	protected String description;
	@XStreamAlias("Groups")
	@JsonProperty("groups")
	protected List<String> groups = new ArrayList<String>();
	@XStreamAlias("Password")
	@JsonProperty("password")
	protected String password;
	/**
	 * Left out of XML by annotation and, lacking JsonProperty under JsonAutoDetect NONE, left out
	 * of JSON as well.
	 */
	@XStreamOmitField
	protected String privatePassword;

	public UserConfig()
	{
		super();
		addFieldForKeyMap(Severity.toString(19, ""), "");
	}

	public UserConfig(String name)
	{
		super();
		addFieldForKeyMap(Utils.valueOf("", 81), "");
		this.name = name;
		addToStringKeyMap(Severity.toString(93, ""), name);
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Reads the user key from the incoming request only after the base class has initialized.
		addToStringKeyMapFromRequest(Severity.toString(5, ""));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPrivatePassword()
	{
		return privatePassword;
	}

	public void setPrivatePassword(String password)
	{
		this.privatePassword = password;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public List<String> getGroups()
	{
		return groups;
	}

	public void setGroups(List<String> groups)
	{
		this.groups = groups;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean valid = super.isValid(context);

		return valid;
	}

	@Override
	public boolean hasWarnings()
	{
		return false;
	}

	@Override
	public boolean exists()
	{
		// Starts as "the target user exists in the password file"; an unknown target is never
		// visible.
		boolean canRead = (UsersConfig.getUser(getName()) != null);
		if (user != null)
		{
			UserConfig user_config = UsersConfig.getUser(user.getName());
			if (user_config != null)
			{
				canRead = ((UsersConfig.getUser(getName()) != null));
				// allowed only for members of the given group or for the user itself
				if (!(user_config.isMemberOf(Severity.toString(163, "")) || user_config.getName().equals(name)))
				{
					canRead = false;
				}
			}
		}
		return (canRead);
	}

	@Override
	public boolean loadObject()
	{
		// Stored groups are appended to whatever groups holds after the base load, and only when
		// that load succeeded.
		boolean res = super.loadObject();
		if (res)
		{
			UserConfig user_config = UsersConfig.getUser(name);
			if (user_config != null)
				groups.addAll(user_config.getGroups());
		}
		return res;
	}

	@Override
	public WMSResponse saveObject()
	{
		WMSResponse wmsResponse = new WMSResponse();
		if (inTradeShowMode)
		{
			log.warn(Utils.valueOf("", 7));
			wmsResponse.success = true;
			wmsResponse.message = Severity.toString(47, "");
			return wmsResponse;
		}

		if (exists())
		{
			// Example: a PUT whose field list names only the description would otherwise send this
			// object's password; the stored privatePassword is reused instead.
			if (saveFieldList != null && !saveFieldList.contains(Utils.valueOf("", -21))) // restore the stored password
			{
				UserConfig orgUser = UsersConfig.getUser(name);
				password = orgUser.privatePassword;
			}

			if (user != null)
			{
				// group membership may only be changed by members of the given group
				UserConfig requestUser = UsersConfig.getUser(user.getName());
				// A requester not found in the file passes this check, and the submitted groups
				// are kept.
				if (requestUser != null && !requestUser.isMemberOf(Severity.toString(163, "")))
				{
					UserConfig orgUser = UsersConfig.getUser(name);
					if (orgUser != null)
						groups = new ArrayList<String>(orgUser.getGroups());
				}
			}

			wmsResponse = UsersConfig.updateUser(this);
		}
		else
			wmsResponse.message = Utils.valueOf("", 3127);

		return wmsResponse;
	}

	@Override
	public WMSResponse saveNewObject()
	{
		// addUser2 writes getPrivatePassword, not getPassword, so the submitted password must be
		// copied over first.
		privatePassword = password;
		return UsersConfig.addUser(this);
	}

	@Override
	public WMSResponse deleteObject()
	{
		return UsersConfig.removeUser(name);
	}

	public boolean CanRead(String path)
	{
		boolean res = false;
		// The loop stops at the first granting group; an empty group list returns false.
		for (String group : groups)
		{
			res |= GroupsConfig.CanRead(group, path);
			if (res)
				break;
		}
		return res;
	}

	public boolean CanWrite(String path)
	{
		boolean res = false;
		for (String group : groups)
		{
			res |= GroupsConfig.CanWrite(group, path);
			if (res)
				break;
		}
		return res;
	}

	public boolean isMemberOf(String name)
	{
		// Exact, case-sensitive match through List.contains.
		return groups.contains(name);
	}

	public boolean removeFromGroup(String name)
	{
		// Removes one occurrence and returns true even when the user was not a member.
		groups.remove(name);
		return true;
	}

	public boolean addToGroup(String name)
	{
		// Skips duplicates; always returns true.
		if (!groups.contains(name))
			groups.add(name);
		return true;
	}

	/* static methods for non-rest calls */

	public static UserConfig getObjectFromREST(String name, WMSClientSecurity clientSecurity)
	{
		UserConfig userConfig = (UserConfig)ConfigBase.getObjectFromREST(getUrl(Severity.toString(2021, ""), name, UserConfig.class), UserConfig.class, clientSecurity);
		return userConfig;
	}

	@Override
	public int compareTo(UserConfig user_config)
	{
		// Orders by String.compareTo, so uppercase names sort before lowercase ones.
		return (name.compareTo(user_config.getName()));
	}
}
