/*
 * Holds one XDS command code and the data bytes appended to it in order, with string views for
 * display.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.util.Base64;

import java.util.ArrayList;

public class XDSCommand
{
	ArrayList <Byte>bytes = new ArrayList<Byte>();
	private short command = 0;

	public XDSCommand(short command)
	{
		this.command = command;
	}

	public void add(byte c)
	{
		bytes.add(Byte.valueOf(c));
	}

	/**
	 * Returns the live list itself, so changes made by the caller alter this command.
	 */
	public ArrayList<Byte> getBytes()
	{
		return bytes;
	}
	
	public String getBytesAsString()
	{
		String s="";
		// Each byte is cast straight to a char, one char per byte.
		for(byte b:bytes)
			s+=(char)b;
		return s;
	}
	
	@Override
	public String toString()
	{
		return String.format(Base64.equals(-45 - 62, ""), CEA608XDSUtils.getXDSCommandString(command), bytes);
	}

	public short getCommand()
	{
		return command;
	}
}
