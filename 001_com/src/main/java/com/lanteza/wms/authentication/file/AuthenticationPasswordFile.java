/*
 * Keeps a text file of users, passwords and groups in memory, and writes it back whenever a user
 * is added, updated or deleted. Each public read or change first calls reloadIfChanged, which
 * rereads the file when its modification time or length differs from what was last seen, so edits
 * made outside the program are picked up. write records the file's new time and length so its own
 * output is not reread. The maps keep file order, and the client, session and vhost setters only
 * store their values.
 */
package com.lanteza.wms.authentication.file;

import com.lanteza.util.FileUtils;
import com.lanteza.wms.authentication.IAuthenticateUsernamePasswordProvider;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.vhost.IVHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// a password file: one user a line, "name password group1,group2"; lines starting with # are comments
public class AuthenticationPasswordFile implements IAuthenticateUsernamePasswordProvider
{
	private File file = null;
	/**
	 * The file's modification time at the last read or write. Because -1 also stands for an absent
	 * file, a missing file matches the initial state and the first call loads only when the file
	 * exists.
	 */
	private long lastModified = -1;
	private long lastLength = -1;
	/**
	 * Password and group list per username, both replaced as a whole on each reload.
	 */
	private Map<String, String> passwordVals = new LinkedHashMap<String, String>();
	private Map<String, Collection<String>> groupVals = new LinkedHashMap<String, Collection<String>>();
	private IClient client = null;
	private RTPSession rtpSession = null;
	private IVHost vhost = null;

	public AuthenticationPasswordFile(File file)
	{
		this.file = file;
	}

	/**
	 * Compares the file's current time and length with the recorded ones; a change in either
	 * clears both maps and reparses the file. If the file has gone away, the maps stay empty. Read
	 * errors are logged, and lines parsed before the failure are kept.
	 */
	private final synchronized void reloadIfChanged()
	{
		long modified = file.exists() ? file.lastModified() : -1;
		long length = file.exists() ? file.length() : -1;
		if (modified == lastModified && length == lastLength)
			return;
		lastModified = modified;
		lastLength = length;
		passwordVals.clear();
		groupVals.clear();
		if (modified < 0)
			return;

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				// Fields are split on runs of whitespace. For example, "alice pw1 admins,ops"
				// gives user alice, password pw1 and groups admins and ops. A line holding only a
				// name is skipped, and fields past the third are ignored.
				String[] parts = line.split("\\s+");
				if (parts.length < 2)
					continue;
				// A repeated username keeps the password and groups from its last line.
				passwordVals.put(parts[0], parts[1]);
				List<String> groups = new ArrayList<String>();
				if (parts.length > 2)
				{
					for (String group : parts[2].split(","))
					{
						if (group.trim().length() > 0)
							groups.add(group.trim());
					}
				}
				groupVals.put(parts[0], groups);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AuthenticationPasswordFile.class).error("AuthenticationPasswordFile.reload: " + file, e);
		}
		finally
		{
			FileUtils.closeQuietly(reader);
		}
	}

	/**
	 * Rewrites the whole file from the maps in their order, one "name password groups" line per
	 * user, leaving out the group part when it is empty. Comment lines and skipped lines from the
	 * old file are not kept. Returns false when opening or writing fails.
	 */
	private final boolean write()
	{
		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			for (Map.Entry<String, String> entry : passwordVals.entrySet())
			{
				StringBuilder groups = new StringBuilder();
				Collection<String> userGroups = groupVals.get(entry.getKey());
				if (userGroups != null)
				{
					for (String group : userGroups)
						groups.append(groups.length() > 0 ? "," : "").append(group);
				}
				writer.println(entry.getKey() + " " + entry.getValue() + (groups.length() > 0 ? " " + groups : ""));
			}
			writer.close();
			// Recording the time and length just written stops the next reloadIfChanged from
			// rereading the file.
			lastModified = file.lastModified();
			lastLength = file.length();
			// PrintWriter swallows write errors, so checkError is the only way a failed write
			// shows in the result.
			return !writer.checkError();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AuthenticationPasswordFile.class).error("AuthenticationPasswordFile.write: " + file, e);
			if (writer != null)
				writer.close();
			return false;
		}
	}

	/**
	 * A name or password must be non-empty and hold no whitespace or #, since lines are split on
	 * whitespace and a line beginning with # is skipped on reading. (?s) lets .* run across line
	 * breaks, so the pattern matches anywhere in the value.
	 */
	private static final boolean isValidToken(String value)
	{
		return value != null && value.length() > 0 && !value.matches("(?s).*[\\s#].*");
	}

	// a line is split on whitespace and its groups on commas, so a group may hold no whitespace
	private static boolean isValidGroups(List<String> groups)
	{
		if (groups != null)
		{
			for (String group : groups)
			{
				if (group != null && group.matches("(?s).*\\s.*"))
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns null for an unknown user, and for every user while the file is missing.
	 */
	public synchronized String getPassword(String username)
	{
		reloadIfChanged();
		return passwordVals.get(username);
	}

	/**
	 * Returns a copy of the map, so callers can read it without holding the lock.
	 */
	public synchronized Map<String, String> getPasswordVals()
	{
		reloadIfChanged();
		return new LinkedHashMap<String, String>(passwordVals);
	}

	public synchronized Map<String, Collection<String>> getGroupVals()
	{
		reloadIfChanged();
		return new LinkedHashMap<String, Collection<String>>(groupVals);
	}

	/**
	 * Fails without writing for an invalid name or password, a group containing whitespace, or a
	 * name already present. A null group list is stored as empty.
	 */
	public synchronized boolean addUser(String username, String password, List<String> groups)
	{
		reloadIfChanged();
		if (!isValidToken(username) || !isValidToken(password) || !isValidGroups(groups) || passwordVals.containsKey(username))
			return false;
		passwordVals.put(username, password);
		groupVals.put(username, groups == null ? new ArrayList<String>() : new ArrayList<String>(groups));
		return write();
	}

	/**
	 * Fails for an unknown user. A null or empty password keeps the old one and null groups keep
	 * the old groups, so updateUser(name, null, null) only rewrites the file. A non-empty password
	 * containing whitespace or # fails before any change.
	 */
	public synchronized boolean updateUser(String username, String password, List<String> groups)
	{
		reloadIfChanged();
		if (!passwordVals.containsKey(username) || !isValidGroups(groups))
			return false;
		if (password != null && password.length() > 0)
		{
			if (!isValidToken(password))
				return false;
			passwordVals.put(username, password);
		}
		if (groups != null)
			groupVals.put(username, new ArrayList<String>(groups));
		return write();
	}

	/**
	 * Returns false, without writing, when the user is not listed.
	 */
	public synchronized boolean deleteUser(String username)
	{
		reloadIfChanged();
		if (passwordVals.remove(username) == null)
			return false;
		groupVals.remove(username);
		return write();
	}

	public void setClient(IClient client)
	{
		this.client = client;
	}

	public void setRTPSession(RTPSession rtpSession)
	{
		this.rtpSession = rtpSession;
	}

	public void setVHost(IVHost vhost)
	{
		this.vhost = vhost;
	}
}
