/*
 * One server and application instance are started for the class and shared by every test, with a
 * module method registered on it. Each test makes a connected client, hands
 * RTMPRequestAdapter.service one request, and reads the RTMP chunk written back: a 12-byte header,
 * then the AMF body. The tests cover a client's call answered by the module, a call the server
 * queues for the client, and an AMF3 client's command.
 */
package com.lanteza.wms.request;

import static org.junit.Assert.assertEquals;

import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.module.IModuleCallResult;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.module.ModuleFunction;
import com.lanteza.wms.response.ResponseFunction;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls between a connected client and the server's application, served by RTMPRequestAdapter as for
 * a session past its handshake and connect (which the license check and hidden strings hold back).
 */
public class RequestProcessFunctionsTest
{
	private static IApplicationInstance appInstance = null;

	/**
	 * Replies with the value at params index 3, the first argument after the three values that
	 * open every command.
	 */
	public static class EchoModule
	{
		public void echo(IClient client, RequestFunction function, AMFDataList params)
		{
			ModuleBase.sendResult(client, params, "echo " + params.getString(3));
		}
	}

	/**
	 * Does nothing, since the test only checks that the call is written.
	 */
	private static class Results implements IModuleCallResult
	{
		public void onResult(IClient client, RequestFunction function, AMFDataList params)
		{
		}
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		appInstance = RTMPTestServer.start();
		// registered as ModuleUtils.addModuleToApp registers a module's client methods
		appInstance.getModFunctions().add("echo", new ModuleFunction(EchoModule.class,
				EchoModule.class.getMethod("echo", IClient.class, RequestFunction.class, AMFDataList.class), "echo", new EchoModule()));
	}

	@AfterClass
	public static void stopServer()
	{
		RTMPTestServer.stop();
	}

	/**
	 * Writes an AMF0 command made of the name, the transaction id and one string argument, using a
	 * chunk size of 128.
	 */
	private static byte[] command(String name, double id, String value)
	{
		ResponseFunction function = new ResponseFunction((IClient)null);
		function.setForceAMF0(true);
		function.createDefaultMessage(name, id);
		function.addBody(new AMFDataItem(value));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		function.write(out, 128);
		return out.toByteArray();
	}

	private static AMFDataList message(byte[] data, int offset)
	{
		return new AMFDataList(Arrays.copyOfRange(data, offset, data.length));
	}

	@Test
	public void clientsCallRunsTheModuleMethodAndItsResultIsWritten()
	{
		Client client = RTMPTestServer.connectedClient(appInstance);

		byte[] answer = RTMPTestServer.serve(client, 2, command("echo", 7.0, "hi"));

		assertEquals(3, answer[0]);
		assertEquals(20, answer[7]);
		// Bytes 4 to 6 hold the body length. It equals the rest of the answer, so the reply fits
		// in one chunk.
		assertEquals(answer.length - 12, ((answer[4] & 0xFF) << 16) | ((answer[5] & 0xFF) << 8) | (answer[6] & 0xFF));
		AMFDataList result = message(answer, 12);
		// the answer's name is a hidden string
		assertEquals("", result.getString(0));
		assertEquals(7.0, result.getDouble(1), 0.0);
		// The reply sits at index 3, as echo wrote it, and the transaction id 7.0 is sent back
		// unchanged.
		assertEquals(5, result.getType(2));
		assertEquals("echo hi", result.getString(3));
	}

	// the answers' names are hidden strings, the same as the connect command's, which is checked first:
	// an answer is taken for a connect and never reaches the call's handler
	@Test
	public void serversCallIsSent()
	{
		Client client = RTMPTestServer.connectedClient(appInstance);
		// client.call queues the call. Serving a later request of the client, here an empty
		// message of type 3, writes it out.
		client.call("getName", new Results(), "q");

		byte[] call = RTMPTestServer.serve(client, 3, new byte[0]);
		// The first header byte is 4, where the echo answer's is 3.
		assertEquals(4, call[0]);
		AMFDataList sent = message(call, 12);
		assertEquals("getName", sent.getString(0));
		assertEquals("q", sent.getString(3));
		assertEquals(5, sent.getType(2));
	}

	@Test
	public void amf3ClientsCommandIsReadAndAnsweredInAMF3Messages()
	{
		Client client = RTMPTestServer.connectedClient(appInstance);
		client.setObjectEncoding(3);
		// The body opens with a zero byte, followed by the name, the id 8.0 that the answer
		// repeats, and a null. Last comes the argument in AMF3 behind its switch marker 0x11.
		byte[] body = {0, 2, 0, 4, 'e', 'c', 'h', 'o', 0, 0x40, 0x20, 0, 0, 0, 0, 0, 0, 5, 0x11, 0x06, 0x09, 'a', 'm', 'f', '3'};
		byte[] data = new byte[12 + body.length];
		data[0] = 3;
		// The body is shorter than 256 bytes, so its length fits in the low byte of the 3-byte
		// length field. 17 is the AMF3 command type.
		data[6] = (byte)body.length;
		data[7] = 17;
		System.arraycopy(body, 0, data, 12, body.length);

		byte[] answer = RTMPTestServer.serve(client, 2, data);

		assertEquals(17, answer[7]);
		// The answer comes back as type 17 with the same leading zero byte, so its AMF values
		// start at offset 13.
		assertEquals(0, answer[12]);
		AMFDataList result = message(answer, 13);
		assertEquals("", result.getString(0));
		assertEquals(8.0, result.getDouble(1), 0.0);
		assertEquals("echo amf3", result.getString(3));
	}
}
