/*
 * Turns RTMP chunk bytes into decoded messages through RequestProcessData.processNextRequest, for
 * a client of the live application's default instance. Chunks assembles headers byte by byte, so a
 * test can choose the header format, chunk stream id, timestamps and how each payload is split.
 * ResponseFunction writes the same kind of bytes from the server side. A module function
 * registered under the name collect gathers every complete collect command into static lists in
 * Results. connectedClient empties those lists, so each test sees only its own messages, and all
 * tests share one server started in startServer.
 */
package com.lanteza.wms.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.Application;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.module.ModuleFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.common.ByteBuffer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's RTMP chunk streams as the server reads them (RequestProcessData) and writes them
 * (ResponseFunction). Complete messages are seen as calls of the application's module method collect.
 */
public class RequestProcessDataTest
{
	private static IVHost vhost = null;
	private static IApplicationInstance appInstance = null;

	public static class Results
	{
		/**
		 * The lists are static so the Results instance held by the module function and the test
		 * methods read and write the same lists.
		 */
		static List<RequestFunction> functions = new ArrayList<RequestFunction>();
		static List<String> values = new ArrayList<String>();

		public void collect(IClient client, RequestFunction function, AMFDataList params)
		{
			functions.add(function);
			// Index 3 holds the value because collect(double, String) builds the list as name,
			// transaction id, an empty item, then value.
			values.add(params.getString(3));
		}
	}

	private static class Chunks
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so callers can pass 0xC5 or
		 * 300 >> 8 without casting.
		 */
		Chunks b(int... values)
		{
			for (int value : values)
				out.write(value);
			return this;
		}

		Chunks int24(int value)
		{
			// Writes a big-endian 24-bit field, as chunk headers use for timestamps and lengths.
			// For example, 1000 gives 0x00, 0x03, 0xE8.
			return b(value >> 16, value >> 8, value);
		}

		Chunks data(byte[] data, int offset, int length)
		{
			out.write(data, offset, length);
			return this;
		}

		byte[] bytes()
		{
			return out.toByteArray();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		Server.getInstance().startServer();
		vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		appInstance = new Application("live", vhost).getAppInstance("_definst_");
		// Registers Results.collect on the application instance, so any complete command message
		// named collect ends up in Results.
		appInstance.getModFunctions().add("collect", new ModuleFunction(Results.class,
				Results.class.getMethod("collect", IClient.class, RequestFunction.class, AMFDataList.class), "collect", new Results()));
	}

	@AfterClass
	public static void stopServer()
	{
		Server.getInstance().stopServer();
	}

	private static Client connectedClient()
	{
		Client client = (Client)vhost.getClient(-1, true);
		client.init(appInstance);
		// The lists are cleared here as well as the client being initialised, so results from an
		// earlier test never show up in the next one.
		Results.functions.clear();
		Results.values.clear();
		return client;
	}

	private static byte[] collect(double id, String value)
	{
		AMFDataList list = new AMFDataList();
		list.add("collect");
		list.add(id);
		list.add(new AMFDataItem());
		list.add(value);
		return list.serialize();
	}

	private static String text(int length)
	{
		char[] chars = new char[length];
		Arrays.fill(chars, 'x');
		return new String(chars);
	}

	private static void feed(Client client, byte[] data, int from, int to)
	{
		byte[] part = Arrays.copyOfRange(data, from, to);
		// Each call gets only a copied slice, so data that ends inside a header or a payload must
		// be kept by the client until the next call.
		RequestProcessData.processNextRequest(vhost, client, ByteBuffer.wrap(part), 0, part.length, new ArrayList());
	}

	private static long absTimecode(Client client, int cid)
	{
		// The state of each chunk stream is kept per chunk stream id in the client's request
		// objects. getAbsTimecode is the running timestamp after any delta headers have been
		// added.
		return ((AMFObj)client.getReqAMFObjs().get(cid)).getAbsTimecode();
	}

	@Test
	public void messageWrittenInChunksIsReadBackAcrossReads()
	{
		Client client = connectedClient();
		String value = text(300);
		ResponseFunction resp = new ResponseFunction(client);
		resp.createDefaultMessage("collect", 1.0);
		resp.addBody(new AMFDataItem(value));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int written = resp.write(out, 128);
		byte[] data = out.toByteArray();
		assertEquals(data.length, written);
		// The 323-byte body is the AMF name collect (10 bytes), the id (9), an empty item (1) and
		// the 300-character string (303). At chunk size 128 it goes out as 128 + 128 + 67 bytes
		// behind one 12-byte header and two one-byte headers, giving 337.
		assertEquals(12 + 323 + 2, data.length);
		// The byte at 12 + 128 = 140 is the first continuation header: format 3 on chunk stream 3.
		assertEquals((byte)0xC3, data[140]);

		// the reads end inside a header, inside a payload, after a one-byte header and at the end
		feed(client, data, 0, 5);
		feed(client, data, 5, 100);
		feed(client, data, 100, 270);
		// Nothing is delivered until the last slice completes the 323-byte body.
		assertEquals(0, Results.values.size());
		feed(client, data, 270, data.length);

		assertEquals(Arrays.asList(value), Results.values);
		// Type 20 is the message type that each command header in this class carries, and the
		// written message keeps it.
		assertEquals(20, Results.functions.get(0).getType());
	}

	@Test
	public void headerTypesOneToThreeAddTimestampDeltasAndKeepTheRest()
	{
		Client client = connectedClient();
		byte[][] messages = new byte[4][];
		for (int i = 0; i < messages.length; i++)
			messages[i] = collect(i + 1, "m" + i);
		// The ids 1 to 4 and the values m0 to m3 encode to the same size, so the type 2 and type 3
		// headers can reuse the length carried by the earlier headers.
		int size = messages[0].length;

		// All four chunks are on chunk stream 5. The first is type 0 with timestamp 1000 and
		// stream id 1 written little-endian. The second is type 1 with a delta of 40, the third is
		// type 2 with a delta of 20, and the fourth is type 3 with no fields, so it repeats the
		// last delta. That gives 1000, 1040, 1060 and 1080.
		byte[][] chunks = {
				new Chunks().b(0x05).int24(1000).int24(size).b(20).b(1, 0, 0, 0).data(messages[0], 0, size).bytes(),
				new Chunks().b(0x45).int24(40).int24(size).b(20).data(messages[1], 0, size).bytes(),
				new Chunks().b(0x85).int24(20).data(messages[2], 0, size).bytes(),
				new Chunks().b(0xC5).data(messages[3], 0, size).bytes()};
		long[] timecodes = {1000, 1040, 1060, 1080};
		for (int i = 0; i < chunks.length; i++)
		{
			feed(client, chunks[i], 0, chunks[i].length);
			assertEquals(timecodes[i], absTimecode(client, 5));
		}

		assertEquals(Arrays.asList("m0", "m1", "m2", "m3"), Results.values);
		for (RequestFunction function : Results.functions)
			assertEquals(1, function.getSrc());
	}

	@Test
	public void setChunkSizeChangesHowFollowingChunksAreSplit()
	{
		Client client = connectedClient();
		byte[] first = collect(1, text(200));
		byte[] second = collect(2, text(220));

		// A type 1 message of length 4 on chunk stream 2 sets the chunk size to 0x00000100 = 256.
		// The 223-byte first message then arrives in one chunk on stream 3, which reads correctly
		// only if the new size already applies.
		byte[] data = new Chunks().b(0x02).int24(0).int24(4).b(1).b(0, 0, 0, 0).b(0, 0, 1, 0)
				.b(0x03).int24(0).int24(first.length).b(20).b(0, 0, 0, 0).data(first, 0, first.length).bytes();
		feed(client, data, 0, data.length);
		// The second message is 243 bytes, over the default 128 but under 256. Its type 1 header
		// takes the stream id from the type 0 header before it.
		data = new Chunks().b(0x43).int24(0).int24(second.length).b(20).data(second, 0, second.length).bytes();
		feed(client, data, 0, data.length);

		assertEquals(256, client.getReceiveChunkSize());
		assertEquals(Arrays.asList(text(200), text(220)), Results.values);
	}

	@Test
	public void writtenExtendedTimestampIsReadBack()
	{
		Client client = connectedClient();
		ResponseFunction resp = new ResponseFunction(client);
		resp.createDefaultMessage("collect", 1.0);
		resp.addBody(new AMFDataItem(text(200)));
		// 0x01000005 does not fit in 24 bits, so the writer has to use the 4-byte extended
		// timestamp.
		resp.setTimecode(0x01000005L);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		resp.write(out, 128);
		byte[] data = out.toByteArray();

		feed(client, data, 0, data.length);

		// The layout is a 12-byte header, a 4-byte extended timestamp and the first 128 body
		// bytes. Then comes a one-byte continuation header, the extended timestamp again, and the
		// remaining 223 - 128 = 95 bytes, for 244 in all.
		assertEquals(12 + 4 + 128 + 1 + 4 + (223 - 128), data.length);
		assertEquals(Arrays.asList(text(200)), Results.values);
		assertEquals(0x01000005L, absTimecode(client, 3));
	}

	@Test
	public void laterMessagesOfAChunkStreamUseTheShortHeaderAndKeepItsStreamId()
	{
		Client client = connectedClient();
		// Both writes share one request object for chunk stream 8, so the second write knows what
		// the first one sent.
		AMFObj amfObj = new AMFObj(8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 2; i++)
		{
			ResponseFunction resp = new ResponseFunction(client, amfObj);
			resp.createDefaultMessage("collect", 1.0);
			resp.addBody(new AMFDataItem("m" + i));
			resp.setSrc(3);
			resp.write(out, 128);
		}
		byte[] data = out.toByteArray();

		feed(client, data, 0, data.length);

		assertEquals(0x08, data[0]);
		// The first message takes 12 + 25 bytes, since collect with "m0" encodes to 25. The next
		// header byte, 0x48, is format 1 on stream 8 and has no stream id field, so the reader
		// must carry src 3 over from the first header.
		assertEquals(0x48, data[12 + 25]);
		assertEquals(Arrays.asList("m0", "m1"), Results.values);
		assertEquals(3, Results.functions.get(1).getSrc());
	}

	@Test
	public void chunkStreamIdsFrom64UseTwoAndThreeByteForms()
	{
		Client client = connectedClient();
		// Ids 64 to 319 use the two-byte form: the first byte carries 0, and the second byte
		// carries 74 - 64 = 10. From 320 up, the three-byte form is used: the first byte carries
		// 1, followed by 364 - 64 = 300 low byte first, which is 44, then 1.
		int[] cids = {74, 364};
		byte[][] firstBytes = {{0x00, 10}, {0x01, 44, 1}};
		for (int i = 0; i < cids.length; i++)
		{
			ResponseFunction resp = new ResponseFunction(client, new AMFObj(cids[i]));
			resp.createDefaultMessage("collect", 1.0);
			resp.addBody(new AMFDataItem("cid" + cids[i] + text(150)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			resp.write(out, 128);
			byte[] data = out.toByteArray();
			assertArrayEquals(firstBytes[i], Arrays.copyOf(data, firstBytes[i].length));
			feed(client, data, 0, data.length);
		}

		assertEquals(Arrays.asList("cid74" + text(150), "cid364" + text(150)), Results.values);
		assertNotNull(client.getReqAMFObjs().get(74));
		assertNotNull(client.getReqAMFObjs().get(364));
	}

	@Test
	public void chunksOfInterleavedStreamsAreJoinedPerStream()
	{
		Client client = connectedClient();
		byte[] longMessage = collect(1, text(160));
		byte[] shortMessage = collect(2, "short");

		// The first 128 bytes of the 183-byte long message go on stream 5. The whole short message
		// then goes on stream 7. Finally a type 3 chunk carries the last 55 bytes of stream 5, so
		// the short message completes first.
		byte[] data = new Chunks().b(0x05).int24(0).int24(longMessage.length).b(20).b(0, 0, 0, 0).data(longMessage, 0, 128)
				.b(0x07).int24(0).int24(shortMessage.length).b(20).b(0, 0, 0, 0).data(shortMessage, 0, shortMessage.length)
				.b(0xC5).data(longMessage, 128, longMessage.length - 128).bytes();
		feed(client, data, 0, data.length);

		assertEquals(Arrays.asList("short", text(160)), Results.values);
	}

	@Test(timeout = 10000)
	public void requestDataQueuedOnTheClientIsReadByItsWorker() throws Exception
	{
		Client client = connectedClient();
		// a set chunk size message of 256 on chunk stream 2
		byte[] data = {0x02, 0, 0, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0, 0, 1, 0};

		// The data is only queued here and is read by the client's worker, so the test polls. The
		// test's 10-second timeout bounds the wait.
		client.addRequestData(ByteBuffer.wrap(data), data.length, 0, null);

		while (client.getReceiveChunkSize() != 256)
			Thread.sleep(10);
		// Once the data has been read, nothing may be left in the client's queue.
		assertEquals(0, client.getRequestDataSize());
	}

	@Test
	public void setBufferLengthOfStreamZeroSetsTheClientsBufferTime()
	{
		Client client = (Client)vhost.getClient(-1, true);

		// A user control message (type 4) of 10 bytes carries event 3 with stream id 0 and length
		// 0x0BB8. That is 3000, the buffer time the assertion reads. The client here is never
		// initialised with the application.
		byte[] data = new Chunks().b(0x02).int24(0).int24(10).b(4).b(0, 0, 0, 0).b(0, 3).b(0, 0, 0, 0).b(0, 0, 0x0B, 0xB8).bytes();
		feed(client, data, 0, data.length);

		assertEquals(3000, client.getBufferTime());
	}

	@Test
	public void emptyCommandMessageDropsTheClient()
	{
		Client client = (Client)vhost.getClient(-1, true);
		int clientId = client.getClientId();
		assertNotNull(vhost.getClient(clientId));

		// This is a command message (type 20) whose header gives a length of 0, so no body
		// follows.
		byte[] data = new Chunks().b(0x03).int24(0).int24(0).b(20).b(0, 0, 0, 0).bytes();
		feed(client, data, 0, data.length);

		assertNull(vhost.getClient(clientId));
	}
}
