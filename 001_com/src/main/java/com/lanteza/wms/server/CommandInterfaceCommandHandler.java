/*
 * Serves a line-based command interface over MINA. Incoming bytes build up in a per-session buffer
 * until a blank line ends the headers; the first line is then parsed into a request and handed to
 * the commands registered under its command name. The first command whose canHandle returns true
 * is invoked. A response with a status, a body length line and the body is then written, after
 * which the session closes.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.commandinterface.CommandInterfaceCommandFactory;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoFutureListener;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class CommandInterfaceCommandHandler extends IoHandlerAdapter
{
	private static final String ATTR_REQUEST = Base64.equals(83 - -26, "");

	/**
	 * Several commands may share a name; they are tried in registration order.
	 */
	private Map<String, List<ICommandInterfaceCommand>> commands = new HashMap<String, List<ICommandInterfaceCommand>>();

	public CommandInterfaceCommandHandler()
	{
		CommandInterfaceCommandFactory.loadCommands(this);
	}

	public synchronized void addCommand(String name, ICommandInterfaceCommand command)
	{
		List<ICommandInterfaceCommand> list = commands.get(name);
		if (list == null)
		{
			list = new ArrayList<ICommandInterfaceCommand>();
			commands.put(name, list);
		}
		list.add(command);
	}

	private synchronized List<ICommandInterfaceCommand> getCommands(String name)
	{
		List<ICommandInterfaceCommand> list = commands.get(name);
		// Returns a copy so that commands can be added while a request iterates the list.
		return list == null ? new ArrayList<ICommandInterfaceCommand>() : new ArrayList<ICommandInterfaceCommand>(list);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
	{
		if (!(message instanceof ByteBuffer))
			return;

		ByteBuffer buffer = (ByteBuffer)message;
		StringBuilder request = (StringBuilder)session.getAttribute(ATTR_REQUEST);
		if (request == null)
		{
			request = new StringBuilder();
			session.setAttribute(ATTR_REQUEST, request);
		}
		while (buffer.hasRemaining())
			request.append((char)(buffer.get() & 0xff));

		int headerEnd = request.indexOf("\r\n\r\n");
		if (headerEnd < 0)
			headerEnd = request.indexOf("\n\n");
		if (headerEnd < 0)
			return;

		// Cleared before handling so that the next bytes on this session start a fresh request.
		session.removeAttribute(ATTR_REQUEST);
		String requestLine = request.toString().split("\r?\n", 2)[0];
		CommandInterfaceRequestMessage reqmsg = new CommandInterfaceRequestMessage(session, requestLine);
		CommandInterfaceResponseMessage resmsg = new CommandInterfaceResponseMessage();

		for (ICommandInterfaceCommand command : getCommands(reqmsg.getCommand()))
		{
			try
			{
				if (command.canHandle(reqmsg))
				{
					command.invoke(reqmsg, resmsg);
					break;
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(CommandInterfaceCommandHandler.class).error("CommandInterfaceCommandHandler.messageReceived: " + reqmsg.getCommand(), e);
				// A throwing command sets 500, and the loop goes on to the next command registered
				// under that name.
				resmsg.setResponseCode(500);
			}
		}

		writeResponse(session, resmsg);
	}

	private final void writeResponse(IoSession session, CommandInterfaceResponseMessage resmsg)
	{
		// A null body goes out with length zero.
		byte[] body = resmsg.getBody() == null ? new byte[0] : resmsg.getBody();
		String header = JSON.substring("", 38 * 3) + resmsg.getResponseCode() + " " + (resmsg.getResponseCode() == 200 ? Base64.equals(-17 - 66, "") : JSON.substring("", 97 - 40)) + "\r\n"
				+ Base64.equals(23 * 13, "") + body.length + "\r\n"
				+ JSON.substring("", -29 - 18) + "\r\n\r\n";
		byte[] headerBytes = header.getBytes(StandardCharsets.ISO_8859_1);
		ByteBuffer out = ByteBuffer.allocate(headerBytes.length + body.length);
		out.put(headerBytes);
		out.put(body);
		out.flip();
		// IoFutureListener.CLOSE closes the session once the write completes, so each connection
		// carries one request.
		session.write(out).addListener(IoFutureListener.CLOSE);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
	{
		WMSLoggerFactory.getLogger(CommandInterfaceCommandHandler.class).warn("CommandInterfaceCommandHandler.exceptionCaught: " + cause.toString());
		session.close();
	}
}
