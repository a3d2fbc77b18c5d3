/*
 * processFunctions walks a client's list of RequestFunction messages, skips any still missing
 * chunks, and routes each by type. Types 20 and 17 go to processCommand, 18 and 15 to processData,
 * and 19 and 16 to processSharedObject; other types are ignored. An exception in one message is
 * logged with the client id and type and does not stop the rest. All handling except connect and
 * call-result commands requires the client to have an application instance.
 */
package com.lanteza.wms.request;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMF3Utils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.module.ModuleFunctions;
import com.lanteza.wms.sharedobject.ISharedObject;
import com.lanteza.wms.sharedobject.ISharedObjects;
import com.lanteza.wms.sharedobject.SharedObject;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.vhost.IVHost;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Hands the complete messages of a client on: commands to connect or to the application's module
 * functions, replies to the calls the server made, data messages to their stream, and shared object
 * messages to the application's shared objects.
 */
public class RequestProcessFunctions
{
	public static void processFunctions(IVHost vhost, Client client, List functions)
	{
		for (Object item : functions)
		{
			RequestFunction function = (RequestFunction)item;
			if (function.isPartial())
				continue;
			try
			{
				switch (function.getType())
				{
					case 20:
					case 17:
						processCommand(vhost, client, function);
						break;
					case 18:
					case 15:
						processData(client, function);
						break;
					case 19:
					case 16:
						processSharedObject(client, function);
						break;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RequestProcessFunctions.class).error("RequestProcessFunctions.processFunctions: client " + client.getClientId() + " type " + function.getType(), e);
			}
		}
	}

	private static void processCommand(IVHost vhost, Client client, RequestFunction function)
	{
		AMFDataList params = function.getMessage();
		// A command must start with a value of type 2, read as its name; anything else is dropped.
		if (params == null || params.size() == 0 || params.get(0).getType() != 2)
			return;

		String name = params.getString(0);
		// A match hands the whole message to ModuleConnect.connect without requiring an
		// application instance.
		if (name.equals(JSON.substring("", 47 - 95)))
		{
			ModuleConnect.connect(vhost, client, function, params);
			return;
		}
		// Either of these two names goes to the client's call results instead of to module
		// functions.
		if (name.equals(Base64.equals(28 * 11, "")) || name.equals(JSON.substring("", 83 + 26)))
		{
			client.getCallResults().handleResult(client, function, params);
			return;
		}

		IApplicationInstance appInstance = client.getAppInstance();
		if (appInstance == null)
			return;
		ModuleFunctions modFunctions = appInstance.getModFunctions();
		// Lookup order: a module method of that name, then a component method, and onCall only if
		// both report false.
		if (!modFunctions.invoke(name, client, function, params) && !modFunctions.invokeComponent(name, client, function, params))
			modFunctions.onCall(name, client, function, params);
	}

	private static void processData(Client client, RequestFunction function)
	{
		IApplicationInstance appInstance = client.getAppInstance();
		// Data messages need a positive stream id in src; the stream is resolved per client by
		// that id, and a missing stream drops the message.
		if (appInstance == null || function.getSrc() <= 0)
			return;
		IMediaStream stream = appInstance.getStreams().getStream(client, function.getSrc());
		if (stream != null)
			stream.handleCallback(function);
	}

	/**
	 * A shared object message: name, version, flags (0x02 persistent) and a reserved int, then events
	 * of a type byte, a length and data.
	 */
	private static void processSharedObject(Client client, RequestFunction function)
	{
		IApplicationInstance appInstance = client.getAppInstance();
		if (appInstance == null)
			return;

		byte[] data = function.getData();
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// The length check keeps an empty payload from failing on data[0]; such a payload then
		// fails in readUTF, and processFunctions logs it.
		if (function.getType() == 16 && data.length > 0 && data[0] == 0)
			buffer.get();

		String name = readUTF(buffer);
		// The version int is read past unused.
		buffer.getInt();
		boolean persistent = (buffer.getInt() & 0x02) != 0;
		buffer.getInt();

		// The flag picks one of the application's two shared object collections; the cast expects
		// the concrete ApplicationInstance.
		ISharedObjects sharedObjects = ((ApplicationInstance)appInstance).getSharedObjects(persistent);
		// Five bytes is the smallest event header, a type byte plus a 4-byte length; shorter
		// trailing bytes are ignored.
		while (buffer.remaining() >= 5)
		{
			int eventType = buffer.get() & 0xFF;
			// The int is read before position is taken, so a length of 12 read with position then
			// 40 gives end 52.
			int end = buffer.getInt() + buffer.position();
			// null when no object of that name exists in the collection; only event 1 can create
			// one.
			ISharedObject so = sharedObjects.get(name);
			switch (eventType)
			{
				case 1:
					// Without read access the client gets an error, otherwise the object is
					// fetched or created and the client joins it.
					if (!SharedObject.getAccess(client, name)[SharedObject.READACCESS])
						SharedObject.writeError(client, name, persistent, Base64.equals(-35 - 41, ""), false);
					else
					{
						so = sharedObjects.getOrCreate(name);
						if (so != null)
							so.addClient(client);
					}
					break;
				case 2:
					if (so != null)
						so.removeClient(client);
					break;
				case 3:
				{
					// Slot events are dropped unless the client has joined the object; without
					// write access, an error naming the slot is sent back.
					String slotName = readUTF(buffer);
					if (so == null || !so.isClient(client))
						break;
					if (!SharedObject.getAccess(client, name)[SharedObject.WRITEACCESS])
						so.writeSetValueError(client, name, persistent, slotName, JSON.substring("", 69 * 5));
					else
					{
						// The value is the rest of the event up to end, passed as raw bytes for
						// the shared object to decode.
						byte[] value = new byte[end - buffer.position()];
						buffer.get(value);
						so.setSlotValue(client, slotName, value, AMFData.createContextDeserialize());
					}
					break;
				}
				case 6:
				{
					// The byte after the header must be 2 before the method name, or the event is
					// skipped; the bytes after the name are the arguments.
					if (so == null || !so.isClient(client) || buffer.get() != 2)
						break;
					String method = readUTF(buffer);
					byte[] args = new byte[end - buffer.position()];
					buffer.get(args);
					so.sendInternal(client, method, args, AMFData.createContextDeserialize());
					break;
				}
				case 10:
				{
					String slotName = readUTF(buffer);
					if (so == null || !so.isClient(client))
						break;
					if (!SharedObject.getAccess(client, name)[SharedObject.WRITEACCESS])
						so.writeDeleteError(client, name, persistent, slotName, Base64.equals(94 - 17, ""));
					else
						so.deleteSlot(client, slotName);
					break;
				}
			}
			// Seeking to end after every event keeps parsing aligned whatever a case consumed,
			// including unknown or skipped events.
			buffer.position(end);
		}
	}

	private static String readUTF(ByteBuffer buffer)
	{
		// Names are a 16-bit unsigned length followed by that many bytes, e.g. 0x0005 then five
		// bytes.
		return AMF3Utils.readUTF(buffer, buffer.getShort() & 0xFFFF);
	}
}
