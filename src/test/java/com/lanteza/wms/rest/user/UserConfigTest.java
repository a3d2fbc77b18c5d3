/*
 * Checks how UserConfig saves and finds users against a one-line password file in a temporary
 * folder. Before each test the static base path is pointed at that file, and after each test it is
 * restored. UserConfig objects are built from JSON the way a PUT body would be, then saved or
 * checked for existence.
 */
package com.lanteza.wms.rest.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.rest.ConfigBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

public class UserConfigTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The value is captured when each test instance is built, so restoreBasePath can put back
	 * whatever the static field held before this test changed it.
	 */
	private final String basePath = ConfigBase.wowzaBasePath;

	// The password file's name is hidden (""), so it is the base path itself.
	@Before
	public void passwordFileWithAdmin() throws Exception
	{
		File passwords = folder.newFile();
		// The first two fields of the line are the user name and the password that the second test
		// expects to be kept.
		Files.write(passwords.toPath(), "admin secret admin\n".getBytes(StandardCharsets.UTF_8));
		ConfigBase.wowzaBasePath = passwords.getAbsolutePath();
	}

	@After
	public void restoreBasePath()
	{
		ConfigBase.wowzaBasePath = basePath;
	}

	// A user as the body of a PUT hands it in, with no authenticated user behind the request.
	private static UserConfig put(String json) throws Exception
	{
		return (UserConfig)ConfigBase.getObject(new StringRepresentation(json, MediaType.APPLICATION_JSON), UserConfig.class);
	}

	@Test
	public void aUserNotInThePasswordFileIsNotFound() throws Exception
	{
		UserConfig unknown = put("{\"name\":\"nobody\",\"description\":\"new\",\"saveFieldList\":[\"description\"]}");
		// Saving a user who is not in the file fails and does not add them. The same existence
		// check finds admin.
		assertFalse(unknown.saveObject().success);
		assertFalse(unknown.exists());
		assertTrue(put("{\"name\":\"admin\"}").exists());
	}

	@Test
	public void aUserSavedWithoutAFieldListKeepsItsPassword() throws Exception
	{
		assertTrue(put("{\"name\":\"admin\",\"description\":\"Administrator\",\"groups\":[\"admin\"]}").saveObject().success);
		// The JSON names no password and no saveFieldList, yet the stored password is still
		// "secret" after the save.
		assertEquals("secret", UsersConfig.getUser("admin").getPrivatePassword());
	}
}
