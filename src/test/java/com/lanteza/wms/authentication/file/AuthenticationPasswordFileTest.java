/*
 * Checks the password file: lines of user, password and optional comma-separated groups are read,
 * later edits and deletion of the file are seen by an existing object, and users are added,
 * updated and deleted through it. Each test writes a file in its own temporary folder, gets an
 * object for it from AuthenticationPasswordFiles, then rereads the file with a new
 * AuthenticationPasswordFile to confirm what was written.
 */
package com.lanteza.wms.authentication.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuthenticationPasswordFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String text) throws Exception
	{
		// The same name is safe in each test because the rule gives each test a new folder.
		File file = new File(folder.getRoot(), "publish.password");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void passwordsAreReadFromTheFileTheCallersName() throws Exception
	{
		// The comment line and blank line yield no user, and bob's padded line with runs of spaces
		// still gives "pw2".
		File file = write("# user password groups\n\nalice secret1 admin,users\n  bob   pw2  \n");
		AuthenticationPasswordFile passwords = AuthenticationPasswordFiles.getInstance().getPasswordFile(file);
		assertEquals("secret1", passwords.getPassword("alice"));
		assertEquals("pw2", passwords.getPassword("bob"));
		assertNull(passwords.getPassword("#"));
		assertNull(passwords.getPassword("carol"));
		assertEquals(Arrays.asList("admin", "users"), passwords.getGroupVals().get("alice"));
	}

	@Test
	public void changesToTheFileAreSeenAndAMissingFileHoldsNoUsers() throws Exception
	{
		File file = write("alice secret1\n");
		AuthenticationPasswordFile passwords = AuthenticationPasswordFiles.getInstance().getPasswordFile(file);
		assertEquals("secret1", passwords.getPassword("alice"));
		// Rewriting the file is enough: the same object returns the new password on its next
		// lookup.
		write("alice changedSecret\n");
		assertEquals("changedSecret", passwords.getPassword("alice"));
		assertTrue(file.delete());
		// Once the file is deleted, the object holds no users.
		assertNull(passwords.getPassword("alice"));
	}

	@Test
	public void addedUsersAreWrittenToTheFileAndBadOrDuplicateOnesRefused() throws Exception
	{
		File file = write("alice secret1\n");
		AuthenticationPasswordFile passwords = AuthenticationPasswordFiles.getInstance().getPasswordFile(file);
		assertTrue(passwords.addUser("bob", "pw2", Arrays.asList("users")));
		// A name already present is refused, as is a password containing a space.
		assertFalse(passwords.addUser("alice", "other", null));
		assertFalse(passwords.addUser("carol", "two words", null));
		assertFalse(passwords.addUser("", "pw", null));
		// A new object reads the file, proving addUser wrote bob and kept alice.
		AuthenticationPasswordFile reread = new AuthenticationPasswordFile(file);
		assertEquals("pw2", reread.getPassword("bob"));
		assertEquals("secret1", reread.getPassword("alice"));
		assertNull(reread.getPassword("carol"));
		assertTrue(passwords.deleteUser("bob"));
		assertNull(new AuthenticationPasswordFile(file).getPassword("bob"));
	}

	@Test
	public void aGroupNameWithASpaceIsRefused() throws Exception
	{
		File file = write("alice secret1 admin\n");
		AuthenticationPasswordFile passwords = AuthenticationPasswordFiles.getInstance().getPasswordFile(file);
		assertFalse(passwords.addUser("bob", "pw2", Arrays.asList("stream users")));
		// With a null password, updateUser still refuses groups containing a space and leaves
		// alice's groups as they were.
		assertFalse(passwords.updateUser("alice", null, Arrays.asList("stream users")));
		AuthenticationPasswordFile reread = new AuthenticationPasswordFile(file);
		assertNull(reread.getPassword("bob"));
		assertEquals(Arrays.asList("admin"), reread.getGroupVals().get("alice"));
	}
}
