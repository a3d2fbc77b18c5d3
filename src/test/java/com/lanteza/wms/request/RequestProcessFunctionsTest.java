package com.lanteza.wms.request;

import static org.junit.Assert.assertEquals;

import com.lanteza.util.FasterByteArrayOutputStream;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.application.Application;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.module.IModuleCallResult;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.module.ModuleFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.apache.mina.common.ByteBuffer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls between a connected client and the server's application, served by RTMPRequestAdapter as for
 * a session past its handshake and connect (which the license check and hidden strings hold back).
 */
public class RequestProcessFunctionsTest
{
	private static IVHost vhost = null;
	private static IApplicationInstance appInstance = null;

	public static class EchoModule
	{
		public void echo(IClient client, RequestFunction function, AMFDataList params)
		{
			ModuleBase.sendResult(client, params, "echo " + params.getString(3));
		}
	}

	private static class Results implements IModuleCallResult
	{
		public void onResult(IClient client, RequestFunction function, AMFDataList params)
		{
		}
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		Server.getInstance().startServer();
		vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		// the response buffer class the virtual host's config names (its name is hidden in the code)
		((VHost)vhost).setByteArrayOutputStreamBaseClassPath(FasterByteArrayOutputStream.class.getName());
		appInstance = new Application("live", vhost).getAppInstance("_definst_");
		// registered as ModuleUtils.addModuleToApp registers a module's client methods
		appInstance.getModFunctions().add("echo", new ModuleFunction(EchoModule.class,
				EchoModule.class.getMethod("echo", IClient.class, RequestFunction.class, AMFDataList.class), "echo", new EchoModule()));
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
		client.setHandshake(3);
		return client;
	}

	private static byte[] serve(Client client, int type, byte[] data)
	{
		RtmpRequestMessage request = new RtmpRequestMessage(new RtmpSessionInfo(false, "127.0.0.1"), IVHost.VHOST_DEFAULT, 1, false);
		request.setType(type);
		request.setClientId(client.getClientId());
		request.setBody(ByteBuffer.wrap(data));
		request.setContentLength(data.length);
		RtmpResponseMessage response = new RtmpResponseMessage(IVHost.VHOST_DEFAULT);
		RTMPRequestAdapter.service(request, response);
		return ((IFasterByteArrayOutputStream)response.getOutputStream()).toByteArray();
	}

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
		Client client = connectedClient();

		byte[] answer = serve(client, 2, command("echo", 7.0, "hi"));

		assertEquals(3, answer[0]);
		assertEquals(20, answer[7]);
		assertEquals(answer.length - 12, ((answer[4] & 0xFF) << 16) | ((answer[5] & 0xFF) << 8) | (answer[6] & 0xFF));
		AMFDataList result = message(answer, 12);
		// the answer's name is a hidden string
		assertEquals("", result.getString(0));
		assertEquals(7.0, result.getDouble(1), 0.0);
		assertEquals(5, result.getType(2));
		assertEquals("echo hi", result.getString(3));
	}

	// the answers' names are hidden strings, the same as the connect command's, which is checked first:
	// an answer is taken for a connect and never reaches the call's handler
	@Test
	public void serversCallIsSent()
	{
		Client client = connectedClient();
		client.call("getName", new Results(), "q");

		byte[] call = serve(client, 3, new byte[0]);
		assertEquals(4, call[0]);
		AMFDataList sent = message(call, 12);
		assertEquals("getName", sent.getString(0));
		assertEquals("q", sent.getString(3));
		assertEquals(5, sent.getType(2));
	}

	@Test
	public void amf3ClientsCommandIsReadAndAnsweredInAMF3Messages()
	{
		Client client = connectedClient();
		client.setObjectEncoding(3);
		byte[] body = {0, 2, 0, 4, 'e', 'c', 'h', 'o', 0, 0x40, 0x20, 0, 0, 0, 0, 0, 0, 5, 0x11, 0x06, 0x09, 'a', 'm', 'f', '3'};
		byte[] data = new byte[12 + body.length];
		data[0] = 3;
		data[6] = (byte)body.length;
		data[7] = 17;
		System.arraycopy(body, 0, data, 12, body.length);

		byte[] answer = serve(client, 2, data);

		assertEquals(17, answer[7]);
		assertEquals(0, answer[12]);
		AMFDataList result = message(answer, 13);
		assertEquals("", result.getString(0));
		assertEquals(8.0, result.getDouble(1), 0.0);
		assertEquals("echo amf3", result.getString(3));
	}
}
