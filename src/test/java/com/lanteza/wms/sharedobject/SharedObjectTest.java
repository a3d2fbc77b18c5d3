/*
 * Tests shared objects against one running test server that all tests share, so each test uses its
 * own object name. soMessage builds a client's shared object message with a 12-byte header, serve
 * hands it to the server for a connected client, and readUpdateHeader checks the start of each
 * reply before the test reads its events byte by byte. Two tests need no messages: one builds a
 * SharedObject and a slot directly. The last writes a persistent object through SharedObjects into
 * a temporary folder and reads the file back as text lines.
 */
package com.lanteza.wms.sharedobject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.Base64;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.request.RTMPTestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Shared object messages of connected clients, served by RTMPRequestAdapter as for sessions past
 * their handshake and connect, and a persistent shared object's file.
 */
public class SharedObjectTest
{
	/**
	 * Set once in startServer and shared by every test, so objects made by one test stay in the
	 * server while the later tests run.
	 */
	private static ApplicationInstance appInstance = null;

	/**
	 * Gives each test a new empty folder, which the persistence test uses as its storage
	 * directory.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer()
	{
		appInstance = (ApplicationInstance)RTMPTestServer.start();
	}

	@AfterClass
	public static void stopServer()
	{
		RTMPTestServer.stop();
	}

	private static Client connectedClient()
	{
		return RTMPTestServer.connectedClient(appInstance);
	}

	/**
	 * Wraps the reply bytes the server produces for this client, so a test can read the header and
	 * events in order.
	 */
	private static DataInputStream serve(Client client, int type, byte[] data) throws Exception
	{
		return new DataInputStream(new ByteArrayInputStream(RTMPTestServer.serve(client, type, data)));
	}

	/**
	 * A shared object message of the client on chunk stream 3, with the events given as type,
	 * slot name and AMF0 value (or null).
	 */
	private static byte[] soMessage(String name, Object... events) throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeUTF(name);
		// The server's replies carry the version in the first of these three ints, as
		// readUpdateHeader reads it; the client sends zeros in all three.
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		// Events are read in triples, so the array length must be a multiple of three.
		for (int i = 0; i < events.length; i += 3)
		{
			String slot = (String)events[i + 1];
			byte[] value = (events[i + 2] == null) ? new byte[0] : new AMFDataItem((String)events[i + 2]).serialize();
			out.writeByte((Integer)events[i]);
			// An event with no slot gets length 0 and no body; otherwise the length covers
			// writeUTF's 2-byte prefix, the name and the value, e.g. "msg" with "hi" gives 3 + 2 +
			// 5 = 10. slot.length() equals the UTF byte count only for ASCII names.
			out.writeInt(slot == null ? 0 : slot.length() + 2 + value.length);
			if (slot != null)
				out.writeUTF(slot);
			out.write(value);
		}
		byte[] payload = body.toByteArray();
		byte[] data = new byte[12 + payload.length];
		data[0] = 3;
		// Only the low byte of the three-byte length field is set, so the payload must stay under
		// 256 bytes.
		data[6] = (byte)payload.length;
		data[7] = 19;
		System.arraycopy(payload, 0, data, 12, payload.length);
		return data;
	}

	/**
	 * Reads the update message header up to its first slot event; a new client's update carries
	 * use-success and clear events first.
	 */
	private static int readUpdateHeader(DataInputStream in, String name) throws Exception
	{
		byte[] header = new byte[12];
		in.readFully(header);
		// Replies come on chunk stream 4 with a full 12-byte header, against chunk stream 3 for
		// the messages soMessage builds.
		assertEquals(4, header[0]);
		assertEquals(19, header[7]);
		assertEquals(name, in.readUTF());
		int version = in.readInt();
		in.readInt();
		in.readInt();
		return version;
	}

	@Test
	public void slotChangeOfOneClientIsAppliedAndSentToAnother() throws Exception
	{
		Client writer = connectedClient();
		Client reader = connectedClient();

		DataInputStream toWriter = serve(writer, 2, soMessage("chat", 1, null, null, 3, "msg", "hi"));
		// The reader joins after the writer set "msg", so its first reply must already carry that
		// slot.
		DataInputStream toReader = serve(reader, 2, soMessage("chat", 1, null, null));

		SharedObject so = (SharedObject)appInstance.getSharedObjects(false).get("chat");
		assertEquals("hi", so.getProperty("msg").toString());
		assertEquals(1, readUpdateHeader(toWriter, "chat"));
		assertEquals(1, readUpdateHeader(toReader, "chat"));
		assertEquals(0x0B, toReader.readByte());
		assertEquals(0, toReader.readInt());
		assertEquals(0x08, toReader.readByte());
		assertEquals(0, toReader.readInt());
		assertEquals(0x04, toReader.readByte());
		// The slot name takes 2 + 3 bytes and the AMF0 string "hi" takes 1 + 2 + 2, so the event
		// body is 10 bytes.
		assertEquals(5 + 5, toReader.readInt());
		assertEquals("msg", toReader.readUTF());
		byte[] value = new byte[5];
		toReader.readFully(value);
		assertArrayEquals(new AMFDataItem("hi").serialize(), value);
		assertEquals(0, toReader.available());
	}

	@Test
	public void deletedSlotIsSentOnlyToClientsThatHadIt() throws Exception
	{
		Client writer = connectedClient();
		Client reader = connectedClient();
		serve(writer, 2, soMessage("board", 1, null, null, 3, "note", "x"));
		serve(reader, 2, soMessage("board", 1, null, null));
		// After joining, the reader has nothing pending, so any later reply comes from the
		// deletion.
		assertEquals(0, serve(reader, 3, new byte[0]).available());

		// Deletion event with a slot and no value, so soMessage gives it a length of "note" plus
		// 2, i.e. 6.
		serve(writer, 2, soMessage("board", 10, "note", null));
		DataInputStream toReader = serve(reader, 3, new byte[0]);
		// A client that joins after the deletion never had the slot and must not be told of it.
		DataInputStream toLateReader = serve(connectedClient(), 2, soMessage("board", 1, null, null));

		assertFalse(((SharedObject)appInstance.getSharedObjects(false).get("board")).containsSlot("note"));
		assertEquals(2, readUpdateHeader(toReader, "board"));
		assertEquals(0x09, toReader.readByte());
		assertEquals(6, toReader.readInt());
		assertEquals("note", toReader.readUTF());
		assertEquals(0, toReader.available());
		readUpdateHeader(toLateReader, "board");
		// Skips the two bodyless events every new client gets, 5 bytes each, leaving nothing where
		// a deletion event would be.
		toLateReader.skipBytes(10);
		assertEquals(0, toLateReader.available());
	}

	@Test
	public void sharedObjectWithoutParentTakesAClient() throws Exception
	{
		SharedObject so = new SharedObject("lobby", false, null);
		Client client = connectedClient();

		so.addClient(client);

		assertEquals(1, so.getClients().size());
	}

	@Test
	public void slotLoadedFromItsElementKeepsItsLastClientId() throws Exception
	{
		// the slot's element names are hidden strings, empty at run time, so one child answers for each
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// Lets createElement accept the empty name, which strict DOM checking rejects.
		doc.setStrictErrorChecking(false);
		Element slotElement = doc.createElement("slot");
		slotElement.appendChild(doc.createElement("")).appendChild(doc.createTextNode("7"));

		SharedObjectSlot slot = SharedObjectSlot.load(slotElement);

		// The one child's text "7" fills both the version and the last client id.
		assertEquals(7, slot.getSlotVersion());
		assertEquals(7, slot.getLastClientId());
	}

	@Test
	public void persistentSharedObjectIsWrittenToItsFileWhenTheLastClientLeaves() throws Exception
	{
		SharedObjects objects = new SharedObjects(true);
		objects.setStorageDir(folder.getRoot().getPath());
		SharedObject so = (SharedObject)objects.getOrCreate("scores");
		Client client = connectedClient();
		so.addClient(client);
		so.setProperty("top", "ann");
		File file = new File(folder.getRoot(), "scores");
		// Nothing is written while a client still uses the object.
		assertFalse(file.exists());

		so.removeClient(client);

		// Removing the last client also drops the object from the collection.
		assertFalse(objects.exists("scores"));
		List<String> lines = Files.readAllLines(file.toPath());
		assertTrue(lines.contains("scores"));
		assertTrue(lines.contains("1"));
		assertTrue(lines.contains("top"));
		// The slot's serialized value, Base64-encoded, is expected as one line of the file.
		String data = Base64.encodeBytes(new byte[] {0x11, 0x06, 0x07, 'a', 'n', 'n'});
		assertTrue(lines + " has " + data, lines.contains(data));
	}
}
