/*
 * Gives access to the network connection a media caster works through.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.wms.netconnection.INetConnection;

public interface IMediaCasterNetConnection
{
	public INetConnection getNetConnection();
}
