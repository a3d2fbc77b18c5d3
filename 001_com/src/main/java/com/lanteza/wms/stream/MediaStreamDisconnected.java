package com.lanteza.wms.stream;

/**
 * A stream that belongs to no client and carries no live packets: it gives media readers and
 * writers a name, an extension and an application to resolve their files against.
 */
public class MediaStreamDisconnected extends MediaStream
{
	/**
	 * Both do nothing, since this stream carries no live packets.
	 */
	public void publish()
	{
	}

	public void trim()
	{
	}
}
