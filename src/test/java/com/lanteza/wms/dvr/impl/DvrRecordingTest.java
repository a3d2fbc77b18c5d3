/*
 * Checks DVR stores against a running server. Covered here are the repeater path that takes an
 * origin's manifest to an edge store, licence refusal of the recorder, the binary form of an
 * onMetaData entry, purging of old chunks, and writing and reading a chunk through the default
 * file system. DvrTestStores starts the server with the DVR packetizer registered, gives
 * application instances in temporary folders and fills stores with manifest entries.
 */
package com.lanteza.wms.dvr.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrChunkArtifact;
import com.lanteza.wms.dvr.DvrManifestEntryFactory;
import com.lanteza.wms.dvr.DvrManifestOnMetadataEntry;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.impl.io.DvrDefaultChunkReader;
import com.lanteza.wms.dvr.impl.io.DvrDefaultChunkWriter;
import com.lanteza.wms.dvr.impl.io.DvrDefaultFileSystem;
import com.lanteza.wms.dvr.io.DvrChunkReaderFactory;
import com.lanteza.wms.dvr.io.DvrChunkReaderUtils;
import com.lanteza.wms.dvr.io.DvrChunkWriterFactory;
import com.lanteza.wms.dvr.io.DvrFileSystemFactory;
import com.lanteza.wms.dvr.io.IDvrChunkWriter;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.httpstreamer.dvrrepeater.DvrRepeaterHolder;
import com.lanteza.wms.httpstreamer.dvrrepeater.DvrRepeaterHolderSerialized;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.request.LicenceRefusal;
import com.lanteza.wms.stream.livedvr.DvrRecorderItem;
import com.lanteza.wms.stream.livedvr.LiveStreamDvrRecorderBase;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DvrRecordingTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static IApplicationInstance appInstance;

	@BeforeClass
	public static void startServer() throws Exception
	{
		appInstance = DvrTestStores.startServer(folder.newFolder("dvr"));
	}

	@AfterClass
	public static void stopServer()
	{
		DvrTestStores.stopServer();
	}

	@Test
	public void theManifestOfAnOriginStoreReachesAnEdgeStoreThroughTheBinaryRepeaterMessagesButNotItsEntries() throws Exception
	{
		// Two video (9) and two audio (8) chunks of 2 s each, starting at DVR time 0 and packet
		// time 5000.
		IDvrStreamStore origin = DvrTestStores.fillStore(appInstance, "cam.0", DvrTestStores.recordedEntries(2, 0, 5000, 1700000000000L));
		// The edge uses its own application folder, so its store is separate from the origin's.
		IDvrStreamManager edgeManager = DvrStreamManagerUtils.getStreamManager(DvrTestStores.appInstance(folder.newFolder("edge")), DvrTestStores.PACKETIZER, "cam.0", true);
		// The origin context is the server GUID followed by the manager's context string.
		String originContext = LiveRepeaterKey.getServerGUID() + origin.getDvrManager().getContextStr();

		List<DvrRepeaterHolder> messages = new ArrayList<DvrRepeaterHolder>();
		origin.getDvrManager().getInitialRepeaterItems(messages);
		for (DvrRepeaterHolder message : messages)
		{
			// Each message is serialized with the repeater key and rebuilt from its header bytes,
			// as it would cross the wire.
			DvrRepeaterHolderSerialized sent = message.serialize(null, "repeater-key", originContext);
			DvrRepeaterHolder received = DvrRepeaterHolder.deserialize(sent.getHeader(), sent.getHoffset(), sent.getHlen(), null, "repeater-key");
			// as the repeater's receiver hands them on
			switch (received.getRepeaterType())
			{
				case DvrRepeaterHolder.REPEATER_INITIAL_MANIFEST:
					edgeManager.initialManifest("cam.0", received.getManifest());
					break;
				case DvrRepeaterHolder.REPEATER_ADD_MANIFEST_ENTRIES:
					edgeManager.addManifestEntries("cam.0", received.getManifestEntries(), received.getOriginRepeaterContext());
					break;
				case DvrRepeaterHolder.REPEATER_INITIAL_MANIFEST_END:
					edgeManager.initialManifestEnd("cam.0");
					break;
				// Other message types carry nothing this test hands on.
				default:
					break;
			}
		}

		IDvrStreamStore edge = edgeManager.getStreamStore("cam.0");
		assertNotSame(origin, edge);
		assertTrue(edge.isLoaded());
		// the entries go encrypted with the repeater key and do not arrive
		assertEquals(4000, origin.getManifest().getRecordedDuration(9));
		assertEquals(-1, edge.getManifest().getRecordedDuration(9));
		assertFalse(edge.hasVideo() || edge.hasAudio());
	}

	@Test
	public void creatingTheRecorderOfAStreamIsRefusedWithoutALicence() throws Exception
	{
		// A recorder definition named "dvrrecorder" is registered so getDvrRecorder can find the
		// class, and the finally block removes it so later tests do not see it.
		VHostSingleton.getInstance(IVHost.VHOST_DEFAULT).getDvrRecorderList().getDvrRecorderDefs().put("dvrrecorder", new DvrRecorderItem("dvrrecorder", LiveStreamDvrRecorder.class.getName()));
		try
		{
			// Creation is refused, so getDvrRecorder returns null instead of a recorder.
			assertNull(appInstance.getStreams().getDvrRecorder("cam", "dvrrecorder", true));
		}
		finally
		{
			VHostSingleton.getInstance(IVHost.VHOST_DEFAULT).getDvrRecorderList().getDvrRecorderDefs().remove("dvrrecorder");
		}
		try
		{
			new LiveStreamDvrRecorder();
			fail("recorder created without a licence");
		}
		catch (NumberFormatException refused)
		{
			// The refusal is checked to come from the licence check in the base recorder class.
			LicenceRefusal.assertThrownByTheLicenceCheckOf(LiveStreamDvrRecorderBase.class, refused);
		}
	}

	@Test
	public void anOnMetadataEntryKeepsItsTimesAndDataThroughItsBinaryForm()
	{
		byte[] amfData = {2, 0, 10, 'o', 'n', 'M', 'e', 't', 'a', 'D', 'a', 't', 'a'};
		// Index 3, start timecode 4500, packet start 9500, a UTC start, the artifact c0/m3 of 13
		// bytes, and the AMF bytes of "onMetaData".
		DvrManifestOnMetadataEntry entry = new DvrManifestOnMetadataEntry(3, 4500, 9500, 1700000004500L, new DvrChunkArtifact("c0", "m3", 13), amfData);

		// The factory chooses the entry class from the serialized bytes, so the cast checks the
		// type survives.
		DvrManifestOnMetadataEntry copy = (DvrManifestOnMetadataEntry)DvrManifestEntryFactory.deserialize(entry.serialize());

		assertEquals(3, copy.getIndex());
		assertEquals(4500, copy.getStartTimecode());
		assertEquals(9500, copy.getPacketStartTime());
		assertEquals(1700000004500L, copy.getUtcStartTime());
		assertEquals("c0/m3", copy.getDvrArtifact().getPath());
		assertArrayEquals(amfData, copy.getData());
	}

	@Test
	public void purgingTheWindowDropsOnlyTheChunksKeptLongEnoughBehindTheLiveStart()
	{
		// Fifteen chunks per type with no gap: chunk i starts at i × 2000 ms.
		IDvrStreamStore store = DvrTestStores.fillStore(appInstance, "purged.0", DvrTestStores.recordedEntries(15, 0, 0, 1700000000000L));
		IDvrManifest manifest = store.getManifest();

		// chunks 0 to 12 end before 27 s: the live window starts at chunk 13, the ten chunks behind it stay
		store.getDvrManager().purgeManifestEntries("purged.0", manifest.getEntriesToPurge(27000));

		for (int type = 8; type <= 9; type++)
		{
			// Index 3 is dropped and 4 kept, for types 8 and 9 alike.
			assertNull(manifest.getRecordedEntryByIndex(type, 3));
			assertNotNull(manifest.getRecordedEntryByIndex(type, 4));
			// 26000 is chunk 13's start, 13 × 2000.
			assertEquals(26000, manifest.getFirstEntry(type).getStartTimecode());
		}
	}

	@Test
	public void aChunkWrittenIntoAContainerOfTheStoreFileSystemReadsBack() throws Exception
	{
		// the file system, chunk writer and reader classes are settings whose names are hidden: given here as the defaults
		IDvrFileSystem fileSystem = DvrFileSystemFactory.createInstance(appInstance, DvrDefaultFileSystem.class.getName(), folder.newFolder("store").getAbsolutePath(), "cam");
		// The file system does not exist until createFileSystem makes it.
		assertFalse(fileSystem.doesFileSystemExist());
		assertTrue(fileSystem.createFileSystem());
		assertTrue(fileSystem.createContainer("0"));
		// A 16-byte chunk whose first four bytes give its size, 16, big-endian, before the MP4 box
		// type "moof".
		byte[] chunk = {0, 0, 0, 16, 'm', 'o', 'o', 'f', 1, 2, 3, 4, 5, 6, 7, 8};

		// The chunk path names the container "0" and the file "v0".
		IDvrChunkWriter writer = DvrChunkWriterFactory.createInstance(appInstance, null, DvrDefaultChunkWriter.class.getName(), fileSystem, "0/v0");
		writer.open();
		writer.write(chunk, 0, chunk.length);
		writer.close();

		assertArrayEquals(new String[] {"0"}, fileSystem.listContainers());
		assertEquals(16, fileSystem.getSize("0/v0"));
		// readChunkFile returns the whole file, so it must equal the 16 bytes written.
		assertArrayEquals(chunk, DvrChunkReaderUtils.readChunkFile(DvrChunkReaderFactory.createInstance(appInstance, null, DvrDefaultChunkReader.class.getName(), fileSystem, "0/v0")));
		// delete takes the container and file name apart, not the joined path.
		assertTrue(fileSystem.delete("0", "v0"));
		assertFalse(fileSystem.exists("0", "v0"));
	}
}
