/*
 * Checks how a stream's push publish settings are read from and written to a map file whose lines
 * hold a stream name, an equals sign and a JSON object of settings.
 */
package com.lanteza.wms.rest.vhost.pushpublish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PushPublishStreamConfigTest
{
	/**
	 * Builds a config for stream myStream on the default vhost and fills it from the file, so each
	 * test's line must use that stream name to be picked up.
	 */
	private static PushPublishStreamConfig loadFrom(File file)
	{
		PushPublishStreamConfig config = new PushPublishStreamConfig("_defaultVHost_", "myStream");
		config.loadObjectFromFile(file.getPath());
		return config;
	}

	@Test
	public void aStoredPasswordWithAnEqualsSignIsRead() throws Exception
	{
		File file = File.createTempFile("PushPublishMap", ".txt");
		try
		{
			// The password holds its own equals sign, so the test passes only if reading keeps
			// everything after the stream name's equals sign as the JSON value.
			Files.write(file.toPath(), "myStream={\"profile\":\"rtmp\",\"password\":\"pass=word\"}\n".getBytes());
			assertEquals("pass=word", loadFrom(file).getPassword());
		}
		finally
		{
			file.delete();
		}
	}

	@Test
	public void aFlagSetBackToItsDefaultIsSaved() throws Exception
	{
		File file = File.createTempFile("PushPublishMap", ".txt");
		try
		{
			Files.write(file.toPath(), "myStream={\"profile\":\"rtmp\",\"akamai.sendToBackupServer\":\"true\"}\n".getBytes());
			// A freshly made config, with the flag at its default, is saved over a file that had
			// the flag set to true; reading back must show false and the profile rtmp.
			new PushPublishStreamConfig("_defaultVHost_", "myStream").saveObjectToFile(file.getPath());
			PushPublishStreamConfig config = loadFrom(file);
			assertFalse(config.isAkamai_sendToBackupServer());
			assertEquals("rtmp", config.getProfile());
		}
		finally
		{
			file.delete();
		}
	}
}
