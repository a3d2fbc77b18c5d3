/*
 * Checks CencInfo against a running server. A key file that names a key ID without a key gives no
 * key and no encryption, and serializing for a repeater edge keeps the key settings but drops the
 * key bytes. The class setup starts the server, creates an application in a temporary folder, and
 * points its stream key directory there so the tests can write key files.
 */
package com.lanteza.wms.drm.cenc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashUtils;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CencInfoTest
{
	private static final String PREFIX = "mpegdashstreaming-";
	private static final String KID = "0a1b2c3d-4e5f-6071-8293-a4b5c6d7e8f9";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static IApplicationInstance appInstance;

	@BeforeClass
	public static void startServer() throws Exception
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		Server.getInstance().startServer();
		IVHost vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		// an application exists where its folder is: the host's home path followed by the application's name
		Path home = new File(vhost.getHomePath()).getAbsoluteFile().toPath();
		// The path of the new folder relative to the vhost home, with a leading "/", is used as
		// the application name.
		appInstance = vhost.getApplication("/" + home.relativize(folder.newFolder("drm").toPath())).getAppInstance("_definst_");
		appInstance.setStreamKeyDir(folder.newFolder("keys").getAbsolutePath());
	}

	@AfterClass
	public static void stopServer()
	{
		Server.getInstance().stopServer();
	}

	private static void writeKeyFile(String name, String... lines) throws Exception
	{
		// The key file is the stream name plus KEYFILE_EXTENSION in the stream key path, its lines
		// joined by newlines.
		Files.write(new File(appInstance.getStreamKeyPath(), name + CencInfo.KEYFILE_EXTENSION).toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void aStreamsKeyFileGivesNoKeySoItsChunksGoUnencrypted() throws Exception
	{
		writeKeyFile("myStream", "# keys of myStream", PREFIX + ": " + KID);
		CencInfo cencInfo = new CencInfo();

		// The file has only a comment and the prefixed key ID line, so loading returns false and
		// both the key ID and key bytes stay null.
		assertFalse(CencInfo.loadFromKeyFile(appInstance, "myStream", cencInfo, -1, 2000, PREFIX));
		assertNull(cencInfo.getKID());
		assertNull(cencInfo.getEncKeyBytes());
		// A stream with no key file also gives false.
		assertFalse(CencInfo.loadFromKeyFile(appInstance, "otherStream", new CencInfo(), -1, 2000, PREFIX));
		assertNull(MPEGDashUtils.getCencInfo(appInstance, "myStream", null, null, -1, null));
	}

	@Test
	public void aRepeaterEdgeGetsTheKeySettingsButNotTheKey()
	{
		CencInfo cencInfo = new CencInfo();
		cencInfo.setKID(KID);
		cencInfo.setEncKeyBytes(new byte[16]);
		cencInfo.setKeyRotationType(CencInfo.KEYROTATION_EXTERNAL);
		cencInfo.setEncRepeaterBytes(new byte[] {9, 8, 7});

		// Algorithm AES-CTR comes back though it was never set, while the 16-byte encryption key
		// does not cross the round trip.
		CencInfo edge = CencInfo.deserialize(cencInfo.serialize());

		assertEquals(KID, edge.getKID());
		assertEquals(CencInfo.ALGORITHM_AESCTR, edge.getAlgorithm());
		assertEquals(CencInfo.KEYROTATION_EXTERNAL, edge.getKeyRotationType());
		assertArrayEquals(new byte[] {9, 8, 7}, edge.getEncRepeaterBytes());
		assertNull(edge.getEncKeyBytes());
	}
}
