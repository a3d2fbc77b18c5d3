/*
 * Serves the user list (GET) and user creation (POST), backed by the password file through a
 * static cache. staticUsers is rebuilt from the file by loadAdminPassword, which loadObject and
 * getUser both call, so every lookup rereads the file and every instance shares the same list. The
 * static writers updateUser, removeUser and addUser write to the file. In trade show mode each of
 * them returns success without writing anything. addUser2 performs the write without that check.
 * POST creates the new user through a fresh UserConfig.
 */
package com.lanteza.wms.rest.user;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFile;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFiles;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(xmlFilename = "", restLocation = "/v1/{server}/users", restVerbs = "GET,POST")
@XStreamAlias("Users")
public class UsersConfig extends ConfigBase
{
	/**
	 * Each element is written as a repeated User element with no wrapping list element.
	 */
	@XStreamImplicit(itemFieldName = "User")
	@JsonProperty("users")
	public List<UserConfig> users = new ArrayList<UserConfig>();
	@XStreamOmitField
	public static List<UserConfig> staticUsers = null;

	@XStreamOmitField
	protected static long staticVersion = 0;

	public List<UserConfig> getUsers()
	{
		return users;
	}

	public void setUsers(List<UserConfig> users)
	{
		this.users = users;
	}

	@Override
	public boolean loadObject()
	{
		loadAdminPassword();
		// Anonymous requests see every cached user; a requester in the given group also sees all,
		// and any other requester sees only themselves.
		users.clear();
		if (user == null)
		{
			if (staticUsers != null)
				users.addAll(staticUsers);
		}
		else
		{
			UserConfig user_config = UsersConfig.getUser(user.getName());
			if (user_config.isMemberOf(Utils.valueOf("", 16)))
				users.addAll(staticUsers);
			else
				users.add(user_config);
		}
		return true;
	}

	public static String getUserPasswordFile()
	{
		// Plain concatenation, so the base path and the suffix together must form the full file
		// path.
		return wowzaBasePath + Utils.valueOf("", 1377);
	}

	public static boolean loadAdminPassword()
	{
		boolean res = true;
		String password_file_name = getUserPasswordFile();
		AuthenticationPasswordFiles securePasswordFiles = AuthenticationPasswordFiles.getInstance();
		if (securePasswordFiles != null)
		{
			AuthenticationPasswordFile securePasswordFile = securePasswordFiles.getPasswordFile(new File(password_file_name));
			if (securePasswordFile != null)
			{
				// Each name in the password map becomes a user with its stored password and the
				// groups listed for it in the group map.
				staticUsers = new ArrayList<UserConfig>();
				Map<String, String> passwordVals = securePasswordFile.getPasswordVals();
				Map<String, Collection<String>> userMembers = securePasswordFile.getGroupVals();
				Set<String> userNames = passwordVals.keySet();
				for (String userName : userNames)
				{
					UserConfig user_config = new UserConfig();
					user_config.setName(userName);
					user_config.setPrivatePassword(passwordVals.get(userName));
					user_config.groups.addAll(userMembers.get(userName));
					staticUsers.add(user_config);
				}
			}
		}
		// Returns true in every case, including when no file was available.
		return res;
	}

	public static UserConfig getUser(String name)
	{
		UserConfig user = null;
		loadAdminPassword();
		// Linear search returning the first exact name match, or null when none matches.
		for (UserConfig ac : staticUsers)
		{
			if (ac.getName().equals(name))
			{
				user = ac;
				break;
			}
		}
		return user;
	}

	public static boolean isMemberOf(String userName, String groupName)
	{
		boolean found = false;
		UserConfig user = UsersConfig.getUser(userName);
		// An unknown user counts as a member of no group.
		if (user != null)
			return user.isMemberOf(groupName);
		return found;
	}

	public static WMSResponse updateUser(UserConfig user_config)
	{
		WMSResponse wmsResponse = new WMSResponse();
		if (inTradeShowMode)
		{
			log.warn(Severity.toString(1197, ""));
			wmsResponse.success = true;
			wmsResponse.message = Severity.toString(-18, "");
			return wmsResponse;
		}
		String password_file_name = getUserPasswordFile();
		AuthenticationPasswordFiles securePasswordFiles = AuthenticationPasswordFiles.getInstance();
		if (securePasswordFiles != null)
		{
			AuthenticationPasswordFile securePasswordFile = securePasswordFiles.getPasswordFile(new File(password_file_name));
			if (securePasswordFile != null)
			{
				// Writes getPassword, which UserConfig.saveObject may already have replaced with
				// the stored password; if no file is available, the response keeps its defaults
				// and carries no message.
				if (securePasswordFile.updateUser(user_config.getName(), user_config.getPassword(), user_config.getGroups()))
					wmsResponse.success = true;
				else
					wmsResponse.message = Utils.valueOf("", 71);
			}
		}
		return wmsResponse;
	}

	public static WMSResponse removeUser(String user)
	{
		WMSResponse wmsResponse = new WMSResponse();
		if (inTradeShowMode)
		{
			log.warn(Utils.valueOf("", 165));
			wmsResponse.success = true;
			wmsResponse.message = Severity.toString(3, "");
			return wmsResponse;
		}
		String password_file_name = getUserPasswordFile();
		AuthenticationPasswordFiles securePasswordFiles = AuthenticationPasswordFiles.getInstance();
		if (securePasswordFiles != null)
		{
			AuthenticationPasswordFile securePasswordFile = securePasswordFiles.getPasswordFile(new File(password_file_name));
			if (securePasswordFile != null)
			{
				// success is set only when the file reports that the user was removed.
				if (securePasswordFile.deleteUser(user))
					wmsResponse.success = true;
				else
					wmsResponse.message = Utils.valueOf("", 112);
			}
		}
		return wmsResponse;
	}

	public static WMSResponse addUser(UserConfig user_config)
	{
		WMSResponse wmsResponse = new WMSResponse();
		if (inTradeShowMode)
		{
			log.warn(Severity.toString(108, ""));
			wmsResponse.success = true;
			wmsResponse.message = Severity.toString(33, "");
			return wmsResponse;
		}
		return addUser2(user_config);
	}

	protected static WMSResponse addUser2(UserConfig user_config)
	{
		WMSResponse wmsResponse = new WMSResponse();
		String password_file_name = getUserPasswordFile();
		AuthenticationPasswordFiles securePasswordFiles = AuthenticationPasswordFiles.getInstance();
		if (securePasswordFiles != null)
		{
			AuthenticationPasswordFile securePasswordFile = securePasswordFiles.getPasswordFile(new File(password_file_name));
			if (securePasswordFile != null)
			{
				// Uses the private password, which UserConfig.saveNewObject fills from the
				// submitted one.
				if (securePasswordFile.addUser(user_config.getName(), user_config.getPrivatePassword(), user_config.getGroups()))
					wmsResponse.success = true;
				else
					wmsResponse.message = Utils.valueOf("", 92);
			}
		}
		return wmsResponse;
	}

	@Override
	public Representation post(Representation entity)
	{
		// Delegates creation to a fresh UserConfig and copies its status and any error XML onto
		// this resource's response.
		UserConfig userConfig = new UserConfig();
		Representation rep = userConfig.post(entity, getRequest());
		setStatus(userConfig.getStatus());
		if (userConfig.currentException != null)
			getResponse().setEntity(userConfig.currentException.getXML(), MediaType.APPLICATION_XML);
		return rep;
	}

	/* static methods for non-rest calls */

	public static UsersConfig getObjectFromREST(WMSClientSecurity clientSecurity)
	{
		UsersConfig usersConfig = (UsersConfig)ConfigBase.getObjectFromREST(getUrl(UsersConfig.class), UsersConfig.class, clientSecurity);
		return usersConfig;
	}
}
