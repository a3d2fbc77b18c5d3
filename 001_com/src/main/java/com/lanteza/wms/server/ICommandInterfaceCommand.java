/*
 * Contract for a named command: canHandle is asked first, and invoke fills in the response.
 */
package com.lanteza.wms.server;

public interface ICommandInterfaceCommand
{
	public boolean canHandle(CommandInterfaceRequestMessage request);

	public void invoke(CommandInterfaceRequestMessage request, CommandInterfaceResponseMessage response);
}
