package com.lanteza.wms.request;

import com.lanteza.util.FasterByteArrayOutputStream;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.wms.application.Application;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;

import org.apache.mina.common.ByteBuffer;

// the running server for the tests of RTMP clients: an application of its default vhost, and the messages of clients
// served by RTMPRequestAdapter as for sessions past their handshake and connect (which the license check and hidden
// strings hold back)
public class RTMPTestServer
{
	public static IApplicationInstance start()
	{
		// Must be set before the server starts; the working directory serves as the app home.
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		Server.getInstance().startServer();
		IVHost vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		// the response buffer class the virtual host's config names (its name is hidden in the code)
		((VHost)vhost).setByteArrayOutputStreamBaseClassPath(FasterByteArrayOutputStream.class.getName());
		return new Application("live", vhost).getAppInstance("_definst_");
	}

	public static void stop()
	{
		Server.getInstance().stopServer();
	}

	public static Client connectedClient(IApplicationInstance appInstance)
	{
		Client client = (Client)appInstance.getVHost().getClient(-1, true);
		client.init(appInstance);
		client.setHandshake(3);
		return client;
	}

	// the bytes written back to the client
	public static byte[] serve(Client client, int type, byte[] data)
	{
		RtmpRequestMessage request = new RtmpRequestMessage(new RtmpSessionInfo(false, "127.0.0.1"), IVHost.VHOST_DEFAULT, 1, false);
		request.setType(type);
		request.setClientId(client.getClientId());
		request.setBody(ByteBuffer.wrap(data));
		// The content length must equal the wrapped array's length, or the adapter reads a
		// different body.
		request.setContentLength(data.length);
		RtmpResponseMessage response = new RtmpResponseMessage(IVHost.VHOST_DEFAULT);
		RTMPRequestAdapter.service(request, response);
		// Only the bytes written for this one request.
		return ((IFasterByteArrayOutputStream)response.getOutputStream()).toByteArray();
	}
}
