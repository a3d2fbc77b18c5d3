/*
 * Receives each ByteBuffer message that MediaCasterSessionHandler gets on a caster's connection.
 */
package com.lanteza.wms.mediacaster;

import org.apache.mina.common.ByteBuffer;

public interface IMediaCasterDataReceiver
{
	public void onData(ByteBuffer data);
}
