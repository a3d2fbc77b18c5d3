package com.lanteza.wms.rest.vhost.pushpublish;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PushPublishStreamConfigTest
{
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
			Files.write(file.toPath(), "myStream={\"profile\":\"rtmp\",\"password\":\"pass=word\"}\n".getBytes());
			assertEquals("pass=word", loadFrom(file).getPassword());
		}
		finally
		{
			file.delete();
		}
	}

}
